package app.ui.party;

/** The search and member window fields of the group menu; the code declares them but calls nothing on them. */
public class PartyWindow {
}

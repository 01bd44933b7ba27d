package app.ui.party;

/** The member status panel field of the group menu's invite screen; the code declares it but calls nothing on it. */
public class StatusView {
}

package app.ui.party;

public class PartyWindow {
}

package app.ui.party;

public class HateBar {
}

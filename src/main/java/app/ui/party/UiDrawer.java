package app.ui.party;

public class UiDrawer {
}

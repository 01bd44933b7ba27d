package app.ui.party;

public class ButtonGroup {
}

package app.ui.party;

public class TextPopup {
}

package app.ui.party;

public class ScrollPosition {
}

package app.ui.party;

public class StatusView {
}

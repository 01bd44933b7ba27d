package app.ui.party;

public class SsaView {
}

package app.ui.party;

public class SsaImage {
}

package app.ui.party;

public class SsaSprite {
}

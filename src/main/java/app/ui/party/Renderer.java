package app.ui.party;

public class Renderer {
}

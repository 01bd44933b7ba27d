package app.ui.party;

public class RenderQueue {
}

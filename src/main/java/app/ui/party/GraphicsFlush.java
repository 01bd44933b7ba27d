package app.ui.party;

public class GraphicsFlush {
}

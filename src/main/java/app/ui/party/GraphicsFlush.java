package app.ui.party;

/**
 * The point in a frame where the layouts and text drawn so far are handed to the renderer. The
 * renderer stand-in records every part and text the moment it is drawn, so nothing is held back
 * here; the call keeps its place in the screens' draw order.
 */
public class GraphicsFlush {

    private static final GraphicsFlush instance = new GraphicsFlush();

    public static GraphicsFlush getInstance() {
        return instance;
    }

    public void flush() {
    }
}

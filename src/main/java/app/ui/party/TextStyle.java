package app.ui.party;

/**
 * A text style for Painter: the font size text is measured and drawn with. RichText resets the
 * painter to defaultStyle before it measures its lines.
 */
public class TextStyle {

    /** The painter's font size until a screen sets its own. */
    public static final int DEFAULT_FONT_SIZE = 16;

    public static final TextStyle defaultStyle = new TextStyle(DEFAULT_FONT_SIZE);

    public final int fontSize;

    public TextStyle(int fontSize) {
        this.fontSize = fontSize;
    }
}

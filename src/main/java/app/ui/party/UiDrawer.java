package app.ui.party;

import java.util.HashMap;
import java.util.Map;

/**
 * Tints whole SSA layouts and closes a layout batch (also called SsaSprite in older copies). A
 * screen sets a layout's tint (r, g, b, a, 255 = unchanged) after it picks the frame, and calls
 * draw() after drawing its layouts and before its text, so the text lands on top.
 */
public class UiDrawer {

    private final Map<String, int[]> tints = new HashMap<String, int[]>();

    public void setTint(String datFile, int r, int g, int b, int a) {
        this.tints.put(datFile, new int[]{r, g, b, a});
    }

    /** Ends the batch of layouts drawn so far. */
    public void draw() {
        GraphicsFlush.getInstance().flush();
    }
}

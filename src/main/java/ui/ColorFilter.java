package ui;

import app.math.Vector3;

/**
 * The full-screen colour filter scripts put over the field: a blackout, or a filter with a colour
 * per screen corner (r, g, b in x, y, z) and a blend mode.
 */
public class ColorFilter {

    private static final ColorFilter instance = new ColorFilter();

    private boolean enabled;
    private boolean blackout;
    /** Corner colours: top left, top right, bottom left, bottom right. */
    private final Vector3[] corners = new Vector3[4];
    private int mode;

    public static ColorFilter getInstance() {
        return instance;
    }

    public void setBlackout(boolean blackout) {
        this.blackout = blackout;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setColors(Vector3 topLeft, Vector3 topRight, Vector3 bottomLeft, Vector3 bottomRight, int mode) {
        this.corners[0] = topLeft;
        this.corners[1] = topRight;
        this.corners[2] = bottomLeft;
        this.corners[3] = bottomRight;
        this.mode = mode;
    }
}

package app.ui.party;

/**
 * A filled screen rectangle with a colour per corner (dim overlays, highlight boxes, gauges and
 * cursors; also called ShapeDrawer and CursorSprite in older copies). Drawn through Painter, so
 * the current clip applies; the renderer stand-in takes one colour, the top-left corner's.
 */
public class ColorRect {

    private int x;
    private int y;
    private int width;
    private int height;
    /** ARGB per corner: top left, top right, bottom left, bottom right. */
    private final int[] colors = {-1, -1, -1, -1};
    private int angle;

    public ColorRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** Corner colours as ARGB: top left, top right, bottom left, bottom right. */
    public void setColors(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.colors[0] = topLeft;
        this.colors[1] = topRight;
        this.colors[2] = bottomLeft;
        this.colors[3] = bottomRight;
    }

    public void setTopLeftColor(int a, int r, int g, int b) {
        this.colors[0] = argb(a, r, g, b);
    }

    public void setTopRightColor(int a, int r, int g, int b) {
        this.colors[1] = argb(a, r, g, b);
    }

    public void setBottomLeftColor(int a, int r, int g, int b) {
        this.colors[2] = argb(a, r, g, b);
    }

    public void setBottomRightColor(int a, int r, int g, int b) {
        this.colors[3] = argb(a, r, g, b);
    }

    private static int argb(int a, int r, int g, int b) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /** Rotation in degrees about the rect's centre. */
    public void setAngle(int degrees) {
        this.angle = degrees;
    }

    /** Takes a new position or size into use; the corners are computed when drawn, so nothing is cached. */
    public void rebuild() {
    }

    public void draw() {
        Painter.fillRect(this.x, this.y, this.x + this.width, this.y + this.height, this.colors[0]);
    }

    /** Nothing native is held by a rect; it is emptied so a stale reference draws nothing. */
    public void dispose() {
        this.width = 0;
        this.height = 0;
    }
}

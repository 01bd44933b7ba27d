package app.group;

import app.ui.party.Painter;

/**
 * A one-line text field whose text scrolls sideways when it is wider than its box (also called
 * ListCounter in older copies). Screens set the box and text each frame, ask isOverflowing with
 * the font size, and then either draw the text themselves or call draw, which shows the scrolled
 * text clipped to the box. update advances the scroll once per frame.
 */
public class DragHandler {

    /** Frames the text rests at its start before scrolling, and at its end before starting over. */
    private static final int PAUSE_FRAMES = 30;

    private int[] bounds = new int[4];
    private String text = "";
    private int textSize;
    private int speed = 1;
    private int offset;
    private int pause = PAUSE_FRAMES;

    /** The box as a part rectangle {x1, y1, x2, y2}. */
    public void setBounds(int[] rect) {
        if (rect != null) {
            System.arraycopy(rect, 0, this.bounds, 0, Math.min(4, rect.length));
        }
    }

    /** A new text starts scrolling from its beginning. */
    public void setText(String text) {
        String t = text == null ? "" : text;
        if (!t.equals(this.text)) {
            this.text = t;
            this.reset();
        }
    }

    /** Pixels the text moves per update. */
    public void setLines(int pixels) {
        this.speed = Math.max(1, pixels);
    }

    /** Back to the start of the text. */
    public void reset() {
        this.offset = 0;
        this.pause = PAUSE_FRAMES;
    }

    /** True when the text at this font size is wider than the box. */
    public boolean isOverflowing(int fontSize) {
        this.textSize = fontSize;
        return this.textWidth() > this.bounds[2] - this.bounds[0];
    }

    /** Advances the scroll: rest, move to the text's end, rest, start over. */
    public void update(int fontSize) {
        this.textSize = fontSize;
        int range = this.textWidth() - (this.bounds[2] - this.bounds[0]);
        if (range <= 0) {
            this.reset();
            return;
        }
        if (this.pause > 0) {
            this.pause--;
            if (this.pause == 0 && this.offset >= range) {
                this.offset = 0;
                this.pause = PAUSE_FRAMES;
            }
            return;
        }
        this.offset = Math.min(this.offset + this.speed, range);
        if (this.offset >= range) {
            this.pause = PAUSE_FRAMES;
        }
    }

    /** Draws the scrolled text clipped to the box; the clip is cleared afterwards. */
    public void draw() {
        Painter.setClip(this.clipRect(0));
        Painter.drawString(this.text, this.bounds[0] - this.offset, this.bounds[1]);
        Painter.clearClip();
    }

    /** Draws the text dy lower, clipped to both the box and the given clip (GL style), which the caller restores. */
    public void draw(int[] clip, int dy) {
        int[] own = this.clipRect(dy);
        int x1 = Math.max(own[0], clip[0]);
        int y1 = Math.max(own[1], clip[1]);
        int x2 = Math.min(own[0] + own[2], clip[0] + clip[2]);
        int y2 = Math.min(own[1] + own[3], clip[1] + clip[3]);
        Painter.setClip(new int[] { x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1) });
        Painter.drawString(this.text, this.bounds[0] - this.offset, this.bounds[1] + dy);
    }

    private int textWidth() {
        int old = Painter.getFontSize();
        if (this.textSize > 0) {
            Painter.setFontSize(this.textSize);
        }
        int w = (int) Painter.getStringWidth(this.text);
        Painter.setFontSize(old);
        return w;
    }

    /** The box, at least one text line high, as a GL style clip {x, y from the bottom, w, h}. */
    private int[] clipRect(int dy) {
        int h = Math.max(this.bounds[3] - this.bounds[1], Math.max(this.textSize, Painter.getFontSize()));
        int top = this.bounds[1] + dy;
        return new int[] { this.bounds[0], Painter.getScreenHeight() - (top + h), this.bounds[2] - this.bounds[0], h };
    }
}

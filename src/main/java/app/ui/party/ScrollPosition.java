package app.ui.party;

import app.input.TouchInput;
import app.math.TouchPoint;

/**
 * The back button at the top right of a full-screen menu (relic disassembly): a 64x32 icon scaled
 * to the screen. The screen places it at screen width - getMaxOffset(), draws it on top of
 * everything, and asks consumeBack() whether it was tapped this frame.
 */
public class ScrollPosition {

    private final ButtonGroup icon = new ButtonGroup();

    public ScrollPosition() {
        this.icon.load("ui.zip", "ui/icon/back.dat");
        this.icon.setSize((int) (64.0F * Painter.getScreenScale().getScaleX()), (int) (32.0F * Painter.getScreenScale().getScaleY()));
    }

    /** The button's width, how far from the right edge it has to start. */
    public int getMaxOffset() {
        return this.icon.getWidth();
    }

    public void setPosition(int x, int y) {
        this.icon.setPosition(x, y);
    }

    public void draw() {
        this.icon.draw();
    }

    /** True when the first pointer went down on the button this frame. */
    public boolean consumeBack() {
        if (TouchInput.getAction(0) != TouchInput.PointerAction.DOWN) {
            return false;
        }
        TouchPoint p = TouchInput.getPoint(0);
        return p.x >= (float) this.icon.getX() && p.x < (float) (this.icon.getX() + this.icon.getWidth())
                && p.y >= (float) this.icon.getY() && p.y < (float) (this.icon.getY() + this.icon.getHeight());
    }

    public void dispose() {
        this.icon.release();
    }
}

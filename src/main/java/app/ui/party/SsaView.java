package app.ui.party;

import app.math.TouchPoint;

/**
 * A tappable icon button drawn every tick (the chat buttons at the top right of the field and
 * the group menu). update() advances and draws it; contains() is the tap test.
 */
public class SsaView extends ButtonGroup {

    /** Advances the icon's animation and draws it, unless hidden. */
    @Override
    public void update() {
        super.update();
        this.draw();
    }

    public void hide() {
        this.setVisible(false);
    }

    /** Whether a touch point lies on the icon's area (a hidden icon's area is the group menu's back button). */
    public boolean contains(TouchPoint p) {
        return p.x >= (float) this.getX() && p.x < (float) (this.getX() + this.getWidth())
                && p.y >= (float) this.getY() && p.y < (float) (this.getY() + this.getHeight());
    }
}

package app.ui.party;

import app.math.Vector3;

/**
 * The field's move pad (shortcut menu 14 switches it on and off): the ground axes the player's
 * pad input is mapped onto, the pad cursor's current offset, and the screen fade level that the
 * script runner waits on.
 */
public class MenuController {

    private static final MenuController instance = new MenuController();

    /** The pad cursor's offset from its centre; cleared when the player is knocked down. */
    public static class Cursor {
        public static float dx = 0.0F;
        public static float dy = 0.0F;
    }

    /** Screen fade, 0 = clear .. 255 = fully faded. */
    private static int fadeLevel = 0;

    private boolean active;

    public static MenuController getInstance() {
        return instance;
    }

    public static int getFadeLevel() {
        return fadeLevel;
    }

    public boolean isActive() {
        return this.active;
    }

    public void toggle() {
        this.active = !this.active;
    }

    /** The map direction pad "up" moves along, on the x/y ground plane of moveVector (a new vector each call, callers scale it). */
    public Vector3 getVerticalAxis() {
        return new Vector3(0.0F, 1.0F, 0.0F);
    }

    /** The ground direction pad "right" moves along. */
    public Vector3 getHorizontalAxis() {
        return new Vector3(1.0F, 0.0F, 0.0F);
    }
}

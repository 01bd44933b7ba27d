package app.ui.party;

import app.math.Vector3;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating numbers and words at a world position: damage, heal/MP values and "MISS".
 * type tells whose number it is (1 own, 2 party, 15 others). Each request is kept as a pop-up
 * with the values it was asked to show.
 */
public class DamageEffect {

    /** One requested pop-up. */
    public static class Popup {
        public final Vector3 position;
        public final int value;
        public final String text;
        public final int color;
        public final int delay;
        public final byte type;
        public final boolean critical;
        public final boolean cleanHit;
        public final boolean multiHit;

        Popup(Vector3 position, int value, String text, int color, int delay, byte type,
                boolean critical, boolean cleanHit, boolean multiHit) {
            this.position = position == null ? null : position.clone();
            this.value = value;
            this.text = text;
            this.color = color;
            this.delay = delay;
            this.type = type;
            this.critical = critical;
            this.cleanHit = cleanHit;
            this.multiHit = multiHit;
        }
    }

    private static final List<Popup> popups = new ArrayList<Popup>();

    private static synchronized void add(Popup popup) {
        popups.add(popup);
    }

    /** A damage number shown after delay ms; critical and cleanHit pick the display style. */
    public static void showDamage(Vector3 position, int value, int delay, byte type, boolean critical, boolean cleanHit) {
        add(new Popup(position, value, null, 0, delay, type, critical, cleanHit, false));
    }

    /** One hit of a multi-hit skill. */
    public static void showMultiHit(Vector3 position, int value, int delay, byte type, boolean critical, boolean cleanHit, boolean multiHit) {
        add(new Popup(position, value, null, 0, delay, type, critical, cleanHit, multiHit));
    }

    /** A number in the given colour (green heal, blue MP ...), shown after delay ms. */
    public static void showColoredNumber(Vector3 position, int color, int value, int delay, byte type) {
        add(new Popup(position, value, null, color, delay, type, false, false, false));
    }

    public static void showColoredNumber(Vector3 position, int color, int value, byte type) {
        showColoredNumber(position, color, value, 0, type);
    }

    /** A word such as "MISS" in the given colour. */
    public static void showText(Vector3 position, int color, String text, byte type) {
        add(new Popup(position, 0, text, color, 0, type, false, false, false));
    }
}

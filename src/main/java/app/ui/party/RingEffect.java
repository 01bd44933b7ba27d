/*
 * Draws short-lived touch rings. Each added spot first grows while its size counter runs down,
 * then widens a little while it fades, and is dropped once faded. Spots live in one static map
 * keyed by position and are drawn each frame through one of two shared ring images, picked by
 * color. loadResources must run before any other call, since it creates the images and the map and
 * reads the stored preference that can disable new spots.
 */
package app.ui.party;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.R;

import app.core.FrameTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class RingEffect {

    /**
     * One image is shared by every white spot, so drawSpot sets alpha, size and position before
     * each draw.
     */
    private static ButtonGroup whiteRing;
    private static ButtonGroup blueRing;
    private static Map spots;
    /**
     * Blocks only new spots; spots already in the map still play out in update.
     */
    private static boolean disabled;

    public static void addWhiteSpot(int x, int y) {
        if (!disabled) {
            RingSpot spot = new RingSpot(x, y, RingSpot.RingColor.COLOR_WHITE);
            // A spot added at a point that already has one replaces it and restarts the animation.
            spots.put(makeKey(x, y), spot);
        }
    }

    public static void addBlueSpot(int x, int y) {
        if (!disabled) {
            RingSpot spot = new RingSpot(x, y, RingSpot.RingColor.COLOR_BLUE);
            spots.put(makeKey(x, y), spot);
        }
    }

    public static void clear() {
        spots.clear();
    }

    public static void update() {
        ArrayList removeKeys = null;
        Iterator iter = spots.keySet().iterator();
        RingEffect.RingSpot spot;
        while (iter.hasNext()) {
            Long key = (Long) iter.next();
            spot = (RingEffect.RingSpot) spots.get(key);
            if (spot.color == RingEffect.RingSpot.RingColor.COLOR_WHITE) {
                drawSpot(spot, whiteRing);
            } else {
                drawSpot(spot, blueRing);
            }
            // Alpha is read after drawSpot has lowered it. Faded keys are collected and removed
            // after the loop, because removing from a HashMap while iterating its key set throws
            // ConcurrentModificationException.
            if (spot.alpha < 32F) {
                if (removeKeys == null) {
                    removeKeys = new ArrayList();
                }
                removeKeys.add(key);
            }
        }
        if (removeKeys != null) {
            for (Iterator iterator = removeKeys.iterator(); iterator.hasNext(); ) {
                spots.remove((Long) iterator.next());
            }
        }
    }

    private static void drawSpot(RingEffect.RingSpot spot, ButtonGroup ringImage) {
        // size counts down from 255 at twice the frame delta, and while it stays at 32 or more the
        // drawn side is 255 - size, scaled so a 640-wide screen is 1:1. Example: size 155 on a
        // 1280-wide screen gives 100 * 2 = 200 pixels.
        spot.size = (float) ((double) spot.size - 2D * FrameTimer.getDeltaTime());
        if (spot.size < 32F) {
            // Below size 32, alpha fades at the frame delta and the side grows from 223 units at
            // alpha 255 to about 251 at alpha 32.
            spot.alpha = (float) ((double) spot.alpha - 1D * FrameTimer.getDeltaTime());
            if (spot.alpha < 32F) {
                // The image is shared, so alpha is restored to opaque here.
                ringImage.setAlpha(255);
                return;
            }
            ringImage.setAlpha((int) spot.alpha);
            ringImage.setSize(
                (int) (((255F - spot.alpha) / 8F + 223F) * Painter.getScreenWidth() / 640F),
                (int) (((255F - spot.alpha) / 8F + 223F) * Painter.getScreenWidth() / 640F));
            ringImage.setPosition(spot.x - ringImage.getWidth() / 2, spot.y - ringImage.getHeight() / 2);
            ringImage.draw();
        } else {
            ringImage.setAlpha(255);
            ringImage.setSize((int) ((255F - spot.size) * Painter.getScreenWidth() / 640F), (int) ((255F - spot.size) * Painter.getScreenWidth() / 640F));
            ringImage.setPosition(spot.x - ringImage.getWidth() / 2, spot.y - ringImage.getHeight() / 2);
            ringImage.draw();
        }
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static void loadResources() {
        whiteRing = new ButtonGroup();
        whiteRing.setImage(R.drawable.ring);
        // The starting size is scaled to a 960-wide base, but drawSpot sets its own size before
        // every draw.
        whiteRing.setSize((whiteRing.getWidth() * Painter.getScreenWidth()) / 960, (whiteRing.getHeight() * Painter.getScreenWidth()) / 960);
        blueRing = new ButtonGroup();
        blueRing.setImage(R.drawable.ring_b);
        blueRing.setSize((blueRing.getWidth() * Painter.getScreenWidth()) / 960, (blueRing.getHeight() * Painter.getScreenWidth()) / 960);
        spots = new HashMap();
        // A stored flag of 1 disables new spots; any other value, or no stored value, enables
        // them.
        if (ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("BUTTON_EFFECT_FLAG", 0) == 1) {
            disabled = true;
            return;
        } else {
            disabled = false;
            return;
        }
    }

    public static void setDisabled(boolean disabled) {
        RingEffect.disabled = disabled;
    }

    private static long makeKey(int x, int y) {
        // Folds x and y into one map key, so each key holds at most one spot.
        return (long) (x * 100000000 + y);
    }

    public static class RingSpot {

        int x;
        int y;
        /**
         * Both alpha and size start at 255 and only go down; update removes the spot once alpha
         * drops below 32.
         */
        float alpha = 255F;
        float size;
        RingEffect.RingSpot.RingColor color;

        RingSpot(int x, int y, RingEffect.RingSpot.RingColor color) {
            this.x = x;
            this.y = y;
            size = 255F;
            this.color = color;
        }

        public static enum RingColor {

            COLOR_WHITE, COLOR_BLUE
        }
    }
}

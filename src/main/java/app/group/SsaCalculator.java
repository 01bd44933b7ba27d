package app.group;

/**
 * Size helper for SSA previews: the side of the square a relic model preview gets inside a
 * viewport of the given size, less a margin on each side.
 */
public class SsaCalculator {

    private static final SsaCalculator instance = new SsaCalculator();

    public static SsaCalculator getInstance() {
        return instance;
    }

    /** Largest square side fitting width x height with `margin` on every side (slot is the relic's slot type). */
    public int calculate(int slot, int margin, int width, int height) {
        return Math.max(0, Math.min(width, height) - margin * 2);
    }
}

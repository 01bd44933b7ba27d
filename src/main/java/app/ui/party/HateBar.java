package app.ui.party;

/**
 * One hate bar of the party list (bars 0..2 at the parts hate_ber0..2). It holds the member's
 * raw hate against the hate it was bound with (setMax) and refresh() turns that into the bar
 * value on a 0..fullScale range (65535, so value / 257 is 0..255). The display value is the
 * number or flag the party list shows next to it.
 */
public class HateBar {

    private final int[] rect;
    private final int fullScale;
    private final int index;
    private boolean active;
    private int hate;
    private int max;
    private int value;
    private int display;

    public HateBar(int[] rect, int fullScale, int index) {
        this.rect = rect;
        this.fullScale = fullScale;
        this.index = index;
    }

    /** Unbinds the bar: empty and inactive. */
    public void reset() {
        this.active = false;
        this.hate = 0;
        this.max = 0;
        this.value = 0;
        this.display = 0;
    }

    public void setActive() {
        this.active = true;
    }

    /** Empties the bar; it stays bound. */
    public void clear() {
        this.hate = 0;
        this.value = 0;
        this.display = 0;
    }

    public void setValue(int hate) {
        this.hate = hate;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /** Recomputes the bar value from the hate and the bound maximum, capped at the full scale. */
    public void refresh() {
        if (this.max <= 0) {
            this.value = 0;
            return;
        }
        this.value = (int) Math.min((long) this.hate * this.fullScale / this.max, (long) this.fullScale);
    }

    public int getValue() {
        return this.value;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}

package app.ui.party;

import app.math.Vector3;
import java.util.ArrayList;
import java.util.List;

/**
 * A floating text over a character (e.g. the rage up/down pop-ups of skills), built as a chain
 * of timed steps. Each call adds a track to the current step: a visibility switch, a move by an
 * offset, a size change or an alpha change, each starting delay ms after the step starts and
 * taking duration ms. nextStep() starts the next step when the current one's longest track ends.
 */
public class TextPopup {

    /** One timed change. kind: 0 visible, 1 move, 2 size, 3 alpha. */
    public static class Track {
        public final int kind;
        public final float a;
        public final float b;
        public final int start;
        public final int duration;

        Track(int kind, float a, float b, int start, int duration) {
            this.kind = kind;
            this.a = a;
            this.b = b;
            this.start = start;
            this.duration = duration;
        }
    }

    private final Vector3 position;
    private final String text;
    private final int color;
    private final int size;
    private final List<Track> tracks = new ArrayList<Track>();
    /** Start time of the current step, ms from creation. */
    private int stepStart;
    /** Latest end time of the current step's tracks. */
    private int stepEnd;

    public TextPopup(Vector3 position, String text, int color, int size) {
        this.position = position;
        this.text = text;
        this.color = color;
        this.size = size;
    }

    private TextPopup add(int kind, float a, float b, int delay, int duration) {
        int start = this.stepStart + delay;
        this.tracks.add(new Track(kind, a, b, start, duration));
        this.stepEnd = Math.max(this.stepEnd, start + duration);
        return this;
    }

    public TextPopup setVisible(boolean visible, int delay) {
        return this.add(0, visible ? 1.0F : 0.0F, 0.0F, delay, 0);
    }

    public TextPopup moveBy(int dx, int dy, int delay, int duration) {
        return this.add(1, (float) dx, (float) dy, delay, duration);
    }

    public TextPopup setSize(int size, int delay, int duration) {
        return this.add(2, (float) size, 0.0F, delay, duration);
    }

    public TextPopup setAlpha(float alpha, int delay, int duration) {
        return this.add(3, alpha, 0.0F, delay, duration);
    }

    public TextPopup nextStep() {
        this.stepStart = this.stepEnd;
        return this;
    }
}

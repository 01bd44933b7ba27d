package app.group;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * Drag tracker on one hit part of an SSA layout: each update reads the frame's touches on the
 * part and getDelta gives how far the finger moved over it during that frame, {dx, dy}.
 */
public class ScrollArea {

    private String datFile;
    private String hitPart;
    private boolean dragging;
    private int lastX;
    private int lastY;
    private int[] delta = new int[2];

    public void attach(String datFile, String hitPart) {
        this.datFile = datFile;
        this.hitPart = hitPart;
        this.dragging = false;
        this.delta = new int[2];
    }

    /** Reads this frame's DOWN/MOVE/UP on the part and sums the finger movement. */
    public void update() {
        this.delta = new int[2];
        if (this.datFile == null) {
            return;
        }
        int n = NativeUImanager.collectTouchEvents(this.datFile);
        for (int i = 0; i < n; i += 2) {
            if (!NativeUImanager.touchEventNames[i].equals(this.hitPart)) {
                continue;
            }
            String ev = NativeUImanager.touchEventNames[i + 1];
            int x = NativeUImanager.touchEventCoords[i];
            int y = NativeUImanager.touchEventCoords[i + 1];
            if (ev.equals("DOWN")) {
                this.dragging = true;
            } else if (ev.equals("MOVE") && this.dragging) {
                this.delta[0] += x - this.lastX;
                this.delta[1] += y - this.lastY;
            } else if (ev.equals("UP")) {
                this.dragging = false;
            }
            this.lastX = x;
            this.lastY = y;
        }
    }

    /** Finger movement {dx, dy} over the part during the last update; reading it clears it. */
    public int[] getDelta() {
        int[] d = this.delta;
        this.delta = new int[2];
        return d;
    }
}

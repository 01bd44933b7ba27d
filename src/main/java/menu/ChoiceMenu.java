package menu;

import java.util.ArrayList;
import java.util.List;

import app.group.TouchState;
import app.input.TouchInput;
import app.math.TouchPoint;
import app.ui.party.Painter;

/**
 * The choice list a script shows while it waits for the player to pick one entry: labels added
 * with addItem are drawn as rows in the middle of the screen. A tap on a row moves the cursor
 * there and is reported once by getTouchedIndex; a tap on the row already under the cursor
 * chooses it (getChosenIndex). close() empties the list.
 */
public class ChoiceMenu {

    private static final int BACK_COLOR = 0xE0101828;
    private static final int CURSOR_COLOR = 0x60FFFFFF;

    private final List<String> items = new ArrayList<String>();
    private int cursorIndex = -1;
    private int touchedIndex = -1;
    private int chosenIndex = -1;
    private int[][] rowRects = new int[0][];
    /** Pointer 0's current DOWN was already taken. */
    private boolean downTaken;

    public void clear() {
        this.items.clear();
        this.cursorIndex = -1;
        this.touchedIndex = -1;
        this.chosenIndex = -1;
        this.refresh();
    }

    public void addItem(String label) {
        this.items.add(label == null ? "" : label);
        this.refresh();
    }

    public boolean isActive() {
        return !this.items.isEmpty();
    }

    public void close() {
        this.clear();
    }

    /** Takes the touch of pointer 0 (the script's list tap); the TouchState is the pointers' shared state. */
    public void onTouch(TouchState state) {
        if (TouchInput.getAction(0) != TouchInput.PointerAction.DOWN) {
            this.downTaken = false;
            return;
        }
        if (this.downTaken) {
            return;
        }
        this.downTaken = true;
        TouchPoint p = TouchInput.getPoint(0);
        for (int i = 0; i < this.rowRects.length; i++) {
            int[] r = this.rowRects[i];
            if (p.x >= r[0] && p.x < r[2] && p.y >= r[1] && p.y < r[3]) {
                if (i == this.cursorIndex) {
                    this.chosenIndex = i;
                }
                this.cursorIndex = i;
                this.touchedIndex = i;
                return;
            }
        }
    }

    /** Lays the rows out again for the current items and screen. */
    public void refresh() {
        int n = this.items.size();
        int rowHeight = Painter.getFontSize() * 2;
        int width = Painter.getScreenWidth() / 2;
        int x = (Painter.getScreenWidth() - width) / 2;
        int y = (Painter.getScreenHeight() - rowHeight * n) / 2;
        this.rowRects = new int[n][];
        for (int i = 0; i < n; i++) {
            this.rowRects[i] = new int[] { x, y + rowHeight * i, x + width, y + rowHeight * (i + 1) };
        }
    }

    /** The row touched since the last call, or -1; reading it clears it. */
    public int getTouchedIndex() {
        int t = this.touchedIndex;
        this.touchedIndex = -1;
        return t;
    }

    public int getCursorIndex() {
        return this.cursorIndex;
    }

    public int getChosenIndex() {
        return this.chosenIndex;
    }

    public void draw() {
        if (this.rowRects.length == 0) {
            return;
        }
        int old = Painter.getColor();
        int[] first = this.rowRects[0];
        int[] last = this.rowRects[this.rowRects.length - 1];
        Painter.fillRect(first[0], first[1], last[2], last[3], BACK_COLOR);
        for (int i = 0; i < this.rowRects.length; i++) {
            int[] r = this.rowRects[i];
            if (i == this.cursorIndex) {
                Painter.fillRect(r[0], r[1], r[2], r[3], CURSOR_COLOR);
            }
            Painter.setColor(-1);
            Painter.drawStringCenter(this.items.get(i), (r[0] + r[2]) / 2, r[1] + (r[3] - r[1]) / 4);
        }
        Painter.setColor(old);
    }
}

package app.group;

import app.input.TouchInput;
import app.math.TouchPoint;
import app.ui.party.Painter;

/**
 * A pull-down list: a box showing the chosen label; touching it opens the list of all labels
 * below it (in one or more columns, scrolled by dragging when it does not fit), and touching a
 * label chooses it and closes the list. Touches come from TouchInput for the pointer the screen
 * passes; handleTouch reports whether the touch was taken by the control.
 */
public class ChoiceList {

    private static final int BOX_COLOR = 0xC0000000;
    private static final int LIST_COLOR = 0xE0202020;
    private static final int MARK_COLOR = 0x60FFFFFF;

    private final String[] labels;
    private int[] values;
    private int x;
    private int y;
    private int width;
    private int height;
    private float scale = 1.0F;
    private int itemHeight;
    private int columns = 1;
    private int offset;
    private int selectedIndex;
    private boolean expanded;
    private boolean dragging;
    private boolean moved;
    private float lastY;
    /** The pointer's current DOWN was already taken (a DOWN is taken once, however often it is read). */
    private boolean downTaken;

    public ChoiceList(String[] labels) {
        this.labels = labels == null ? new String[0] : labels;
    }

    /** Values belonging to the labels, in label order (the screen maps the chosen index itself). */
    public void setValues(int[] values) {
        this.values = values;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Size of the box (and of one list cell); screens enlarge it while the list is open, which leaves the box as it was. */
    public void setSize(int width, int height) {
        this.width = width;
        if (!this.expanded) {
            this.height = height;
        }
    }

    /** Row spacing of the open list is the item height times this scale. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    /** Scroll offset of the open list in pixels. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < this.labels.length) {
            this.selectedIndex = index;
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /** Shows the closed box with the current choice. */
    public void show() {
        this.expanded = false;
        this.dragging = false;
    }

    /**
     * Handles the pointer's touch: a touch down on the closed box opens the list; on the open list a
     * release on a label (without dragging, and not a cancel) chooses it and closes the list, a drag
     * scrolls it, and a touch outside closes it. Returns true when the touch was taken by the control.
     */
    public boolean handleTouch(int pointer) {
        TouchInput.PointerAction action = TouchInput.getAction(pointer);
        TouchPoint p = TouchInput.getPoint(pointer);
        if (action != TouchInput.PointerAction.DOWN) {
            this.downTaken = false;
        } else if (this.downTaken) {
            return false;
        } else {
            this.downTaken = true;
        }
        if (!this.expanded) {
            if (action == TouchInput.PointerAction.DOWN && this.inBox(p)) {
                this.expanded = true;
                this.dragging = false;
                return true;
            }
            return false;
        }
        if (action == TouchInput.PointerAction.DOWN) {
            if (this.inList(p)) {
                this.dragging = true;
                this.moved = false;
                this.lastY = p.y;
                return false;
            }
            this.expanded = false;
            return true;
        }
        if (action == TouchInput.PointerAction.MOVE && this.dragging) {
            if (Math.abs(p.y - this.lastY) > 3) {
                this.moved = true;
            }
            if (this.moved) {
                this.offset += (int) (this.lastY - p.y);
                this.offset = Math.max(0, Math.min(this.offset, this.maxOffset()));
                this.lastY = p.y;
            }
            return false;
        }
        if (action == TouchInput.PointerAction.UP && this.dragging) {
            this.dragging = false;
            if (!this.moved && !TouchInput.isCancelled()) {
                int index = this.indexAt(p);
                if (index >= 0) {
                    this.selectedIndex = index;
                    this.expanded = false;
                    return true;
                }
            }
        }
        return false;
    }

    /** The box with the chosen label, and the list under it while open (in the Painter colour set by the screen). */
    public void draw() {
        int color = Painter.getColor();
        Painter.fillRect(this.x, this.y, this.x + this.width, this.y + this.height, BOX_COLOR);
        Painter.setColor(color);
        if (this.selectedIndex < this.labels.length) {
            Painter.drawString(this.labels[this.selectedIndex], this.x + 4, this.y + 4);
        }
        if (!this.expanded) {
            return;
        }
        int[] list = this.listRect();
        Painter.fillRect(list[0], list[1], list[2], list[3], LIST_COLOR);
        Painter.setClip(new int[] { list[0], Painter.getScreenHeight() - list[3], list[2] - list[0], list[3] - list[1] });
        int rh = this.rowHeight();
        int first = this.offset / rh * this.columns;
        for (int i = Math.max(0, first); i < this.labels.length; i++) {
            int row = i / this.columns;
            int cx = list[0] + (i % this.columns) * this.width;
            int cy = list[1] + row * rh - this.offset;
            if (cy > list[3]) {
                break;
            }
            if (i == this.selectedIndex) {
                Painter.fillRect(cx, cy, cx + this.width, cy + rh, MARK_COLOR);
            }
            Painter.setColor(-1);
            Painter.drawString(this.labels[i], cx + 4, cy + (rh - this.itemHeight) / 2);
        }
        Painter.clearClip();
        Painter.setColor(color);
    }

    private int rowHeight() {
        int rh = (int) (this.itemHeight * this.scale);
        return rh > 0 ? rh : Math.max(1, this.height);
    }

    private int rows() {
        return (this.labels.length + this.columns - 1) / this.columns;
    }

    /** The open list: below the box, as many rows as fit above the screen's bottom. */
    private int[] listRect() {
        int top = this.y + this.height;
        int room = Math.max(this.rowHeight(), Painter.getScreenHeight() - top);
        int h = Math.min(this.rows() * this.rowHeight(), room);
        return new int[] { this.x, top, this.x + this.width * this.columns, top + h };
    }

    private int maxOffset() {
        int[] list = this.listRect();
        return Math.max(0, this.rows() * this.rowHeight() - (list[3] - list[1]));
    }

    private boolean inBox(TouchPoint p) {
        return p.x >= this.x && p.x < this.x + this.width && p.y >= this.y && p.y < this.y + this.height;
    }

    private boolean inList(TouchPoint p) {
        int[] r = this.listRect();
        return p.x >= r[0] && p.x < r[2] && p.y >= r[1] && p.y < r[3];
    }

    private int indexAt(TouchPoint p) {
        if (!this.inList(p)) {
            return -1;
        }
        int[] r = this.listRect();
        int row = (int) ((p.y - r[1] + this.offset) / this.rowHeight());
        int col = (int) ((p.x - r[0]) / this.width);
        int index = row * this.columns + col;
        return index < this.labels.length ? index : -1;
    }
}

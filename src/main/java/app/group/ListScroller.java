package app.group;

import app.input.TouchInput;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * Vertical list scroller bound to the scroll parts of an SSA layout: a hit area over the rows, a
 * viewport (the clip rectangle rows are drawn in), a "singlesize" part giving one row's size, and
 * a scroll bar thumb in its holder with its own hit area. The list scrolls by dragging on the hit
 * area or on the bar; a touch released without dragging is a tap on the row under it. Screens
 * draw the rows themselves from getClipRect/getOrigin/getRowHeight/getScrollOffset/
 * getFirstVisibleIndex and read taps with isTapped/getSelectedIndex/getTapCount.
 */
public class ListScroller {

    /** The touch event on which a row tap is reported. */
    public enum ScrollEvent {
        TOUCH_UP
    }

    /** A drag shorter than this (pixels) still counts as a tap. */
    private static final int TAP_SLOP = 3;

    private String datFile;
    private String hitPart;
    private String barPart;
    private String barHitPart;
    private int[] viewport = new int[4];
    private int[] hitRect = new int[4];
    private int[] rowRect = new int[4];
    private int[] holderRect = new int[4];
    private int[] barRect = new int[4];

    private int visibleRows;
    private ScrollEvent event = ScrollEvent.TOUCH_UP;
    private int itemCount;
    private int contentHeight = -1;
    private int scrollOffset;
    private boolean bounce = true;

    private boolean touching;
    private boolean barDragging;
    private boolean moved;
    private boolean dragItem;
    private int downY;
    private int lastY;
    private int touchY;
    private long downTime;
    private int hitIndex = -1;
    /** The pointer whose DOWN began the touch: only its lift ends the touch. */
    private int pointer;

    private boolean tapped;
    private int selectedIndex = -1;
    private int tapCount;
    private int[] touchPoint = new int[2];

    /** Reads the part rectangles from the layout's current frame. */
    public void setup(String datFile, String hitPart, String viewportPart, String sizePart, String barPart,
            String holderPart, String barHitPart) {
        this.datFile = datFile;
        this.hitPart = hitPart;
        this.barPart = barPart;
        this.barHitPart = barHitPart;
        this.viewport = copy(NativeUImanager.getPartsPosition(datFile, viewportPart));
        this.hitRect = copy(NativeUImanager.getPartsPosition(datFile, hitPart));
        this.rowRect = copy(NativeUImanager.getPartsPosition(datFile, sizePart));
        this.holderRect = copy(NativeUImanager.getPartsPosition(datFile, holderPart));
        this.barRect = copy(NativeUImanager.getPartsPosition(datFile, barPart));
        this.scrollOffset = 0;
        this.updateBar();
    }

    public void setVisibleRows(int rows, ScrollEvent event) {
        this.visibleRows = rows;
        this.event = event;
    }

    public void setVisibleRows(int rows) {
        this.visibleRows = rows;
    }

    public int getVisibleRows() {
        return this.visibleRows;
    }

    /** Per-frame update without touches: takes the row count, keeps the offset in range, moves the bar. */
    public void update(int count) {
        this.itemCount = count;
        this.settle();
        this.updateBar();
    }

    /**
     * Reads this frame's touches on the list and bar hit parts: drags scroll the list (or, after
     * beginDrag, move the held row), a release without dragging taps the row under it. A finger
     * lifted off the list ends the touch without a tap (TouchInput shows the release).
     */
    public void handleTouch(int count) {
        this.itemCount = count;
        this.tapped = false;
        if (this.datFile != null) {
            int n = NativeUImanager.collectTouchEvents(this.datFile);
            for (int i = 0; i < n; i += 2) {
                String part = NativeUImanager.touchEventNames[i];
                String ev = NativeUImanager.touchEventNames[i + 1];
                int x = NativeUImanager.touchEventCoords[i];
                int y = NativeUImanager.touchEventCoords[i + 1];
                if ((part.equals(this.barHitPart) || part.equals(this.hitPart)) && ev.equals("DOWN") && !this.takePointer(x, y)) {
                    continue;
                }
                if (part.equals(this.barHitPart)) {
                    this.barTouch(ev, x, y);
                } else if (part.equals(this.hitPart)) {
                    this.listTouch(ev, x, y);
                }
            }
        }
        if ((this.touching || this.barDragging) && this.isReleased()) {
            this.endTouch();
        }
        if (!this.touching) {
            this.settle();
        }
        this.updateBar();
    }

    private void barTouch(String ev, int x, int y) {
        if (ev.equals("DOWN")) {
            this.touching = false;
            this.barDragging = this.hasOverflow();
        }
        if (this.barDragging && !ev.equals("UP")) {
            this.scrollToBar(y);
        } else if (ev.equals("UP")) {
            this.barDragging = false;
        }
    }

    private void listTouch(String ev, int x, int y) {
        if (ev.equals("DOWN")) {
            this.barDragging = false;
            this.touching = true;
            this.moved = false;
            this.dragItem = false;
            this.downY = y;
            this.lastY = y;
            this.touchY = y;
            this.downTime = System.currentTimeMillis();
            this.hitIndex = this.rowAt(y);
        } else if (ev.equals("MOVE") && this.touching) {
            if (Math.abs(y - this.downY) > TAP_SLOP) {
                this.moved = true;
            }
            if (this.moved && !this.dragItem) {
                this.scrollOffset += this.lastY - y;
                this.clampDrag();
            }
            this.lastY = y;
            this.touchY = y;
            this.hitIndex = this.rowAt(y);
        } else if (ev.equals("UP") && this.touching && this.isReleased()) {
            if (!this.moved && this.event == ScrollEvent.TOUCH_UP) {
                int row = this.rowAt(y);
                if (row >= 0) {
                    this.tapCount = row == this.selectedIndex ? this.tapCount + 1 : 1;
                    this.selectedIndex = row;
                    this.tapped = true;
                    this.touchPoint = new int[] { x, y + this.scrollOffset - row * this.getRowHeight() };
                }
            }
            this.endTouch();
        }
    }

    /**
     * The pointer that TouchInput shows going down at x, y in this event takes the touch; false for
     * a DOWN read again at a later event of the frame, whose touch has begun (or ended) already.
     */
    private boolean takePointer(int x, int y) {
        for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
            if (TouchInput.getAction(i) == TouchInput.PointerAction.DOWN && (int) TouchInput.getPoint(i).x == x && (int) TouchInput.getPoint(i).y == y) {
                this.pointer = i;
                return true;
            }
        }
        return false;
    }

    /** True when TouchInput shows the lift of the pointer that began the touch (another finger's lift leaves it). */
    private boolean isReleased() {
        return TouchInput.getAction(this.pointer) == TouchInput.PointerAction.UP;
    }

    private void endTouch() {
        this.touching = false;
        this.barDragging = false;
        this.dragItem = false;
        this.hitIndex = -1;
    }

    /** True when the last handleTouch reported a tap on a row. */
    public boolean isTapped() {
        return this.tapped;
    }

    /** The last tapped (or set) row, -1 when nothing is selected. */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /** Taps in a row on the selected row: 1 for a first tap, 2 for a second tap on it, ... */
    public int getTapCount() {
        return this.tapCount;
    }

    /** Position {x, y} of the last tap within its row, as if the row were the first one unscrolled (screens hit-test the row layout there). */
    public int[] getTouchPoint() {
        return this.touchPoint;
    }

    public void clearSelection() {
        this.selectedIndex = -1;
        this.tapCount = 0;
        this.tapped = false;
    }

    public void resetScroll() {
        this.scrollOffset = 0;
        this.touching = false;
        this.barDragging = false;
        this.dragItem = false;
        this.updateBar();
    }

    /** Row under the finger while a touch is held on the list, else -1. */
    public int getHitIndex() {
        return this.touching ? this.hitIndex : -1;
    }

    /** Milliseconds the current touch has been held without dragging, 0 when none. */
    public long getHoldTime() {
        if (!this.touching || this.moved) {
            return 0L;
        }
        return System.currentTimeMillis() - this.downTime;
    }

    /** From now until the finger lifts, dragging moves the held row instead of scrolling. */
    public void beginDrag() {
        this.dragItem = true;
        this.downY = this.touchY;
    }

    /** The held row's rectangle on screen at row 0 (the caller adds the row's place in the list): y follows the finger while dragged. */
    public int[] getSelectedBounds() {
        int dy = this.dragItem ? this.touchY - this.downY : 0;
        return new int[] { this.rowRect[0], this.rowRect[1] + dy, this.rowRect[2], this.rowRect[3] + dy };
    }

    public void scrollBy(int delta) {
        this.scrollOffset += delta;
        this.settle();
        this.updateBar();
    }

    public void setBounce(boolean bounce) {
        this.bounce = bounce;
    }

    /** The viewport as a clip rect for Painter.setClip, GL style {x, y from the bottom, width, height}. */
    public int[] getClipRect() {
        return new int[] { this.viewport[0], Painter.getScreenHeight() - this.viewport[3],
                this.viewport[2] - this.viewport[0], this.viewport[3] - this.viewport[1] };
    }

    /**
     * Origin {x, y} of the part coordinates the rows are drawn in. Row parts are read at their
     * layout positions and Painter draws at screen positions (its clip only masks), so this is
     * the layout's own origin, {0, 0}.
     */
    public int[] getOrigin() {
        return new int[] { 0, 0 };
    }

    public int getViewportHeight() {
        return this.viewport[3] - this.viewport[1];
    }

    public int getRowHeight() {
        return this.rowRect[3] - this.rowRect[1];
    }

    public int getRowWidth() {
        return this.rowRect[2] - this.rowRect[0];
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    /** Jumps to the offset, kept in range at once (callers read it back in the same frame). */
    public void setScrollOffset(int offset) {
        this.scrollOffset = Math.max(0, Math.min(offset, this.getMaxScroll()));
        this.updateBar();
    }

    public int getFirstVisibleIndex() {
        int h = this.getRowHeight();
        if (h <= 0 || this.scrollOffset <= 0) {
            return 0;
        }
        return this.scrollOffset / h;
    }

    /** Overrides the scrolled content height (by default item count times row height). */
    public void setContentSize(int height) {
        this.contentHeight = height;
    }

    /** True when the content is taller than the viewport. */
    public boolean hasOverflow() {
        return this.getMaxScroll() > 0;
    }

    private int getContentHeight() {
        int rows = this.itemCount * this.getRowHeight();
        return this.contentHeight > rows ? this.contentHeight : rows;
    }

    private int getMaxScroll() {
        return Math.max(0, this.getContentHeight() - this.getViewportHeight());
    }

    /** The row under y: rows start at the top of the list's hit area (which covers the viewport). */
    private int rowAt(int y) {
        int h = this.getRowHeight();
        if (h <= 0) {
            return -1;
        }
        int pos = y - this.hitRect[1] + this.scrollOffset;
        if (pos < 0) {
            return -1;
        }
        int row = pos / h;
        return row < this.itemCount ? row : -1;
    }

    /** While dragging, the list may go past its ends by a quarter viewport when bounce is on. */
    private void clampDrag() {
        int slack = this.bounce ? this.getViewportHeight() / 4 : 0;
        int max = this.getMaxScroll();
        if (this.scrollOffset < -slack) {
            this.scrollOffset = -slack;
        } else if (this.scrollOffset > max + slack) {
            this.scrollOffset = max + slack;
        }
    }

    /** Brings the offset back into range: at once without bounce, a third of the way per frame with it. */
    private void settle() {
        int max = this.getMaxScroll();
        int target = Math.max(0, Math.min(this.scrollOffset, max));
        if (target == this.scrollOffset) {
            return;
        }
        if (this.bounce && !this.touching) {
            int step = (target - this.scrollOffset) / 3;
            this.scrollOffset = step == 0 ? target : this.scrollOffset + step;
        } else {
            this.scrollOffset = target;
        }
    }

    private int getThumbLength() {
        int holder = this.holderRect[3] - this.holderRect[1];
        int content = this.getContentHeight();
        if (content <= 0) {
            return holder;
        }
        return Math.max(1, holder * this.getViewportHeight() / content);
    }

    private void scrollToBar(int y) {
        int holder = this.holderRect[3] - this.holderRect[1];
        int thumb = this.getThumbLength();
        int range = holder - thumb;
        if (range <= 0) {
            return;
        }
        int pos = y - this.holderRect[1] - thumb / 2;
        pos = Math.max(0, Math.min(pos, range));
        this.scrollOffset = pos * this.getMaxScroll() / range;
    }

    /** Scales the thumb to the visible share of the list and moves it along the holder; hidden when all rows fit. */
    private void updateBar() {
        if (this.datFile == null || this.barPart == null) {
            return;
        }
        int barHeight = this.barRect[3] - this.barRect[1];
        if (!this.hasOverflow() || barHeight <= 0) {
            NativeUImanager.changePosition(this.datFile, this.barPart, 0, 0);
            NativeUImanager.changeScale(this.datFile, this.barPart, 1.0F, 0.0F);
            return;
        }
        int thumb = this.getThumbLength();
        int range = (this.holderRect[3] - this.holderRect[1]) - thumb;
        int offset = Math.max(0, Math.min(this.scrollOffset, this.getMaxScroll()));
        int pos = range > 0 ? range * offset / this.getMaxScroll() : 0;
        NativeUImanager.changeScale(this.datFile, this.barPart, 1.0F, (float) thumb / barHeight);
        NativeUImanager.changePosition(this.datFile, this.barPart, 0, this.holderRect[1] - this.barRect[1] + pos);
    }

    private static int[] copy(int[] rect) {
        int[] out = new int[4];
        if (rect != null) {
            System.arraycopy(rect, 0, out, 0, Math.min(4, rect.length));
        }
        return out;
    }
}

package app.group;

import app.input.ChatInput;
import app.input.TouchInput;
import app.math.TouchPoint;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.ISFramework;

/**
 * The in-game message box (also called Dialog, DialogPanel and ItemClCam in older copies): a few
 * centred lines of text with up to three buttons, optionally a number field (with - and +, or
 * typed through the text input) or a text field. It is drawn with Painter in the middle of the
 * screen and takes touches from TouchInput (in update or handleTouch, each touch once); a touch on
 * a button decides the dialog, which then hides and keeps the pressed button's index for getResult
 * until close() or the next show.
 */
public class MessageDialog {

    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_CONFIRM = 3;
    public static final int TYPE_CHOICE = 4;
    public static final int TYPE_TEXT = 5;

    private static final int POINTER_COUNT = 15;
    private static final int BACK_COLOR = 0xE0101828;
    private static final int FRAME_COLOR = 0xFF8090B0;
    private static final int BUTTON_COLOR = 0xFF304068;
    private static final int FIELD_COLOR = 0xFF000000;

    /** The kind of the dialog last shown (TYPE_*). */
    public int dialogType;

    private String[] lines = new String[0];
    private int[] lineColors;
    private String[] buttons = new String[0];
    private boolean open;
    private int result = -1;
    private int flags;

    private int value;
    private int minValue;
    private int maxValue;
    private String inputText = "";
    private int maxLength;
    private boolean editing;
    /** Per pointer: its DOWN was already taken (a DOWN is taken once, however often it is read). */
    private final boolean[] downTaken = new boolean[POINTER_COUNT];

    private int[][] buttonRects = new int[0][];
    private int[] fieldRect;
    private int[] minusRect;
    private int[] plusRect;

    /** Resets the dialog to closed with no result. */
    public void init() {
        this.close();
    }

    public void showMessage(String[] lines) {
        this.show(TYPE_MESSAGE, lines, null, new String[0]);
    }

    public void showMessage(String[] lines, String button) {
        this.show(TYPE_MESSAGE, lines, null, new String[] { button });
    }

    public void showMessage(String text) {
        this.showMessage(splitText(text));
    }

    public void showMessage(String text, String button) {
        this.showMessage(splitText(text), button);
    }

    /** Yes/no with the standard "yes" and "no" labels. */
    public void showConfirm(String[] lines) {
        this.showConfirm(lines, ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    public void showConfirm(String[] lines, String yes, String no) {
        this.show(TYPE_CONFIRM, lines, null, new String[] { yes, no });
    }

    public void showConfirm(String text, String yes, String no) {
        this.showConfirm(splitText(text), yes, no);
    }

    /** Yes/no with one colour per line. */
    public void showConfirm(String[] lines, String yes, String no, int[] colors) {
        this.show(TYPE_CONFIRM, lines, colors, new String[] { yes, no });
    }

    public void showChoice(String title, String first, String second, String third) {
        this.showChoice(splitText(title), first, second, third, null);
    }

    public void showChoice(String[] lines, String first, String second, String third, int[] colors) {
        this.show(TYPE_CHOICE, lines, colors, new String[] { first, second, third });
    }

    /** A number field limited to min..max, starting at min, with confirm and cancel buttons. */
    public void showNumberInput(String title, String ok, String cancel, int min, int max) {
        this.showNumberInput(title, ok, cancel, min, max, min);
    }

    /** The same, starting at `initial` (kept within min..max). */
    public void showNumberInput(String title, String ok, String cancel, int min, int max, int initial) {
        this.minValue = min;
        this.maxValue = Math.max(min, max);
        this.setValue(initial);
        this.show(TYPE_NUMBER, splitText(title), null, new String[] { ok, cancel });
    }

    /** A text field of at most maxLength characters, typed through ChatInput. */
    public void showInput(String title, String text, int maxLength, String ok, String cancel) {
        this.inputText = text == null ? "" : text;
        this.maxLength = maxLength;
        this.show(TYPE_TEXT, splitText(title), null, new String[] { ok, cancel });
    }

    private void show(int type, String[] lines, int[] colors, String[] buttons) {
        this.dialogType = type;
        this.lines = lines == null ? new String[0] : lines;
        this.lineColors = colors;
        this.buttons = buttons;
        this.result = -1;
        this.editing = false;
        this.open = true;
        // A touch that is down while the dialog opens (usually the one that opened it) is not a press on it.
        for (int i = 0; i < POINTER_COUNT; i++) {
            this.downTaken[i] = TouchInput.getAction(i) == TouchInput.PointerAction.DOWN;
        }
        this.layout();
    }

    public boolean isOpen() {
        return this.open;
    }

    /** True once a button has been pressed (or the dialog cancelled). */
    public boolean isFinished() {
        return this.result >= 0;
    }

    /** Index of the pressed button (0 = first), -1 while undecided. */
    public int getResult() {
        return this.result;
    }

    public int getValue() {
        return this.value;
    }

    public String getInputText() {
        return this.inputText;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Answers with the last button (the cancel/no button); a dialog without buttons just closes. */
    public void cancel() {
        if (this.open && this.buttons.length > 0) {
            this.decide(this.buttons.length - 1);
        } else {
            this.close();
        }
    }

    public void close() {
        this.open = false;
        this.result = -1;
        this.editing = false;
    }

    public void release() {
        this.close();
        this.lines = new String[0];
        this.buttons = new String[0];
    }

    /** Takes this frame's touches, and the typed text once the text input started from the field has finished. */
    public void update() {
        this.handleTouch();
        if (!this.open || !this.editing || !ChatInput.hasText()) {
            return;
        }
        this.editing = false;
        String text = ChatInput.getText();
        if (this.dialogType == TYPE_TEXT) {
            this.inputText = text;
        } else if (this.dialogType == TYPE_NUMBER) {
            try {
                this.setValue(Integer.parseInt(text.trim()));
            } catch (NumberFormatException e) {
                // Not a number: the field keeps its value.
            }
        }
    }

    /** A touch down on a button decides the dialog; - and + step the number; the field opens the text input. */
    public void handleTouch() {
        if (!this.open || this.editing) {
            return;
        }
        for (int i = 0; i < POINTER_COUNT; i++) {
            if (TouchInput.getAction(i) != TouchInput.PointerAction.DOWN) {
                this.downTaken[i] = false;
                continue;
            }
            if (this.downTaken[i]) {
                continue;
            }
            this.downTaken[i] = true;
            TouchPoint p = TouchInput.getPoint(i);
            int x = (int) p.x;
            int y = (int) p.y;
            for (int b = 0; b < this.buttonRects.length; b++) {
                if (inside(this.buttonRects[b], x, y)) {
                    this.decide(b);
                    return;
                }
            }
            if (this.dialogType == TYPE_NUMBER) {
                if (inside(this.minusRect, x, y)) {
                    this.setValue(this.value - 1);
                    return;
                }
                if (inside(this.plusRect, x, y)) {
                    this.setValue(this.value + 1);
                    return;
                }
                if (inside(this.fieldRect, x, y)) {
                    this.editing = true;
                    ChatInput.open(String.valueOf(this.value), 0, 2, String.valueOf(this.maxValue).length());
                    return;
                }
            } else if (this.dialogType == TYPE_TEXT && inside(this.fieldRect, x, y)) {
                this.editing = true;
                ChatInput.open(this.inputText, 0, 1, this.maxLength);
                return;
            }
        }
    }

    public void draw() {
        if (!this.open) {
            return;
        }
        this.layout();
        int oldColor = Painter.getColor();
        int lineHeight = this.lineHeight();
        int sw = Painter.getScreenWidth();
        int w = sw * 2 / 3;
        int x1 = (sw - w) / 2;
        int y1 = this.top();
        int y2 = y1 + this.height();
        Painter.fillRect(x1 - 2, y1 - 2, x1 + w + 2, y2 + 2, FRAME_COLOR);
        Painter.fillRect(x1, y1, x1 + w, y2, BACK_COLOR);
        int cx = sw / 2;
        int y = y1 + lineHeight / 2;
        for (int i = 0; i < this.lines.length; i++) {
            int color = this.lineColors != null && i < this.lineColors.length ? this.lineColors[i] : -1;
            Painter.setColor(color);
            Painter.drawStringCenter(this.lines[i] == null ? "" : this.lines[i], cx, y);
            y += lineHeight;
        }
        Painter.setColor(-1);
        if (this.fieldRect != null) {
            Painter.fillRect(this.fieldRect, FIELD_COLOR);
            String text = this.dialogType == TYPE_NUMBER ? String.valueOf(this.value) : this.inputText;
            Painter.drawStringCenter(text, (this.fieldRect[0] + this.fieldRect[2]) / 2, this.fieldRect[1] + lineHeight / 4);
            if (this.dialogType == TYPE_NUMBER) {
                Painter.fillRect(this.minusRect, BUTTON_COLOR);
                Painter.drawStringCenter("-", (this.minusRect[0] + this.minusRect[2]) / 2, this.minusRect[1] + lineHeight / 4);
                Painter.fillRect(this.plusRect, BUTTON_COLOR);
                Painter.drawStringCenter("+", (this.plusRect[0] + this.plusRect[2]) / 2, this.plusRect[1] + lineHeight / 4);
            }
        }
        for (int b = 0; b < this.buttonRects.length; b++) {
            int[] r = this.buttonRects[b];
            Painter.fillRect(r, BUTTON_COLOR);
            Painter.drawStringCenter(this.buttons[b] == null ? "" : this.buttons[b], (r[0] + r[2]) / 2, r[1] + lineHeight / 4);
        }
        Painter.setColor(oldColor);
    }

    private void decide(int button) {
        this.result = button;
        this.open = false;
        this.editing = false;
    }

    private void setValue(int v) {
        this.value = Math.max(this.minValue, Math.min(v, this.maxValue));
    }

    private int lineHeight() {
        return Painter.getFontSize() * 3 / 2;
    }

    private boolean hasField() {
        return this.dialogType == TYPE_NUMBER || this.dialogType == TYPE_TEXT;
    }

    private int height() {
        int lh = this.lineHeight();
        int h = lh / 2 + this.lines.length * lh + lh / 2;
        if (this.hasField()) {
            h += lh * 2;
        }
        if (this.buttons.length > 0) {
            h += lh * 2;
        }
        return h;
    }

    private int top() {
        return (Painter.getScreenHeight() - this.height()) / 2;
    }

    /** Places the field and the buttons below the text lines. */
    private void layout() {
        int lh = this.lineHeight();
        int sw = Painter.getScreenWidth();
        int w = sw * 2 / 3;
        int x1 = (sw - w) / 2;
        int y = this.top() + lh / 2 + this.lines.length * lh + lh / 4;
        this.fieldRect = null;
        this.minusRect = null;
        this.plusRect = null;
        if (this.hasField()) {
            int fw = w / 2;
            int fx = (sw - fw) / 2;
            this.fieldRect = new int[] { fx, y, fx + fw, y + lh * 3 / 2 };
            if (this.dialogType == TYPE_NUMBER) {
                this.minusRect = new int[] { fx - lh * 2, y, fx - lh / 2, y + lh * 3 / 2 };
                this.plusRect = new int[] { fx + fw + lh / 2, y, fx + fw + lh * 2, y + lh * 3 / 2 };
            }
            y += lh * 2;
        }
        int n = this.buttons.length;
        this.buttonRects = new int[n][];
        if (n > 0) {
            int slot = w / n;
            for (int b = 0; b < n; b++) {
                int bx = x1 + slot * b + slot / 8;
                this.buttonRects[b] = new int[] { bx, y, bx + slot * 3 / 4, y + lh * 3 / 2 };
            }
        }
    }

    private static boolean inside(int[] r, int x, int y) {
        return r != null && x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    private static String[] splitText(String text) {
        return text == null ? new String[0] : text.split("\n");
    }
}

package app.group;

import app.math.TouchPoint;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * Factory of the small setting controls on the option screens (also called PickerFactory in
 * older copies): option buttons that pick one of two or three values (ColorOption, SliderButton),
 * a min/max range gauge (GaugeButton) and a one-number slot slider (SlotOption). Each control
 * keeps its value in a PlayerData setting, given by id, and is created with `menu.new X(...)`.
 */
public class ColorMenu {

    /** Option buttons: touching an option's hit part makes it the value, stored in PlayerData setting `key`. */
    public class ColorOption {

        /** The two bars behind the title box (left and right half), coloured by the screen. */
        public ColorRect[] shapes;

        private final String datFile;
        private final String[] hitParts;
        private final int key;
        private final String title;
        private final String[] labels;
        private final int[] center;
        private final int[] strPos;
        private final int[][] buttonCenters;
        private final int[][] buttonStrs;
        private int value;
        private int height;

        public ColorOption(String datFile, String hit0, String hit1, String hit2, int key, String title, String label0,
                String label1, String label2, int[] center, int[] strPos, int[][] buttonCenters, int[][] buttonStrs) {
            this(datFile, new String[] { hit0, hit1, hit2 }, key, title, new String[] { label0, label1, label2 }, center,
                    strPos, buttonCenters, buttonStrs);
        }

        ColorOption(String datFile, String[] hitParts, int key, String title, String[] labels, int[] center, int[] strPos,
                int[][] buttonCenters, int[][] buttonStrs) {
            this.datFile = datFile;
            this.hitParts = hitParts;
            this.key = key;
            this.title = title;
            this.labels = labels;
            this.center = center;
            this.strPos = strPos;
            this.buttonCenters = buttonCenters;
            this.buttonStrs = buttonStrs;
            this.shapes = new ColorRect[] { new ColorRect(0, 0, 0, 0), new ColorRect(0, 0, 0, 0) };
            this.height = center[3] - center[1];
        }

        /** Takes the stored value and lays out the title bars. */
        public void init() {
            this.value = PlayerData.getInstance().getSetting(this.key);
            this.update();
        }

        public void setValue(int value) {
            this.value = value;
        }

        /** Height of the title bars. */
        public void setHeight(int height) {
            this.height = height;
        }

        /** Lays the title bars out over the centre part, half the width each. */
        public void update() {
            int width = this.center[2] - this.center[0];
            int centerX = (this.center[0] + this.center[2]) / 2;
            this.shapes[0].setPosition(centerX - width / 2, this.center[1]);
            this.shapes[0].setSize(width / 2, this.height);
            this.shapes[1].setPosition(centerX, this.center[1]);
            this.shapes[1].setSize(width / 2, this.height);
            this.shapes[0].rebuild();
            this.shapes[1].rebuild();
        }

        /** A touch on an option's hit part selects and stores it; out gets that option's centre {x, y}. */
        public int[] onTouchDown(TouchPoint point, int[] out) {
            for (int i = 0; i < this.hitParts.length; i++) {
                if (this.hitParts[i] == null) {
                    continue;
                }
                int[] r = NativeUImanager.getPartsPosition(this.datFile, this.hitParts[i]);
                if (r != null && point.x >= r[0] && point.x < r[2] && point.y >= r[1] && point.y < r[3]) {
                    this.value = i;
                    PlayerData.getInstance().setSetting(this.key, i);
                    if (out != null && out.length >= 2) {
                        out[0] = (this.buttonCenters[i][0] + this.buttonCenters[i][2]) / 2;
                        out[1] = (this.buttonCenters[i][1] + this.buttonCenters[i][3]) / 2;
                    }
                    break;
                }
            }
            return out;
        }

        /** A move does not change the choice: the screens take the new value after a touch down only. */
        public int[] onTouchMove(TouchPoint point, int[] out) {
            return out;
        }

        /** Title bars and title, then the option labels, the chosen one in white. */
        public void draw() {
            this.shapes[0].draw();
            this.shapes[1].draw();
            int old = Painter.getColor();
            Painter.setColor(-1);
            Painter.drawStringCenter(this.title, (this.center[0] + this.center[2]) / 2, this.strPos[1]);
            for (int i = 0; i < this.labels.length; i++) {
                if (this.labels[i] == null || i >= this.buttonCenters.length) {
                    continue;
                }
                Painter.setColor(i == this.value ? -1 : -8947849);
                Painter.drawStringCenter(this.labels[i], (this.buttonCenters[i][0] + this.buttonCenters[i][2]) / 2,
                        this.buttonStrs[i][1]);
            }
            Painter.setColor(old);
        }

        public void drawRedBar(int color) {
            this.drawBar(0, color);
        }

        public void drawGreenBar(int color) {
            this.drawBar(1, color);
        }

        public void drawBlueBar(int color) {
            this.drawBar(2, color);
        }

        /** A bar in the option's colour along the bottom of its label; dimmed unless it is the chosen one. */
        private void drawBar(int index, int color) {
            if (index >= this.buttonStrs.length) {
                return;
            }
            int[] r = this.buttonStrs[index];
            int h = Math.max(2, (r[3] - r[1]) / 6);
            int c = index == this.value ? color : (color & 0x00FFFFFF) | 0x60000000;
            Painter.fillRect(r[0], r[3] - h, r[2], r[3], c);
        }

        public void release() {
            this.shapes[0].dispose();
            this.shapes[1].dispose();
        }
    }

    /** Two-option version of ColorOption. */
    public class SliderButton extends ColorOption {

        public SliderButton(String datFile, String hit0, String hit1, int key, String title, String label0, String label1,
                int[] center, int[] strPos, int[][] buttonCenters, int[][] buttonStrs) {
            super(datFile, new String[] { hit0, hit1 }, key, title, new String[] { label0, label1 }, center, strPos,
                    buttonCenters, buttonStrs);
        }
    }

    /**
     * A range gauge from 0 to maxValue with a min and a max handle inside the hit rectangle. A touch
     * grabs the nearer handle and moves it; releasing stores the bounds in PlayerData settings
     * minKey and maxKey.
     */
    public class GaugeButton {

        private final int minKey;
        private final int maxKey;
        private final int maxValue;
        private final int[] rect;
        private int min;
        private int max;
        private int[] fillColors;
        private int[] frameColors;
        private int grabbed = -1;

        public GaugeButton(int minKey, int maxKey, int maxValue, int[] rect, int min, int max, int[] fillColors,
                int[] frameColors) {
            this.minKey = minKey;
            this.maxKey = maxKey;
            this.maxValue = Math.max(1, maxValue);
            this.rect = rect;
            this.fillColors = fillColors;
            this.frameColors = frameColors;
            this.min = this.clamp(min);
            this.max = this.clamp(max);
        }

        public int getMin() {
            return this.min;
        }

        public int getMax() {
            return this.max;
        }

        public void setMinValue(int v) {
            this.min = Math.min(this.clamp(v), this.max);
        }

        public void setMaxValue(int v) {
            this.max = Math.max(this.clamp(v), this.min);
        }

        public void setFillColors(int[] colors) {
            this.fillColors = colors;
        }

        public void setFrameColors(int[] colors) {
            this.frameColors = colors;
        }

        /** Grabs the handle nearer to a touch inside the gauge and moves it there. */
        public void onTouchDown(TouchPoint point, int[] out) {
            if (point.x < this.rect[0] || point.x >= this.rect[2] || point.y < this.rect[1] || point.y >= this.rect[3]) {
                return;
            }
            int v = this.valueAt(point.x);
            // Bounds that meet (0..0) give the touch's side: left moves min, right moves max.
            this.grabbed = Math.abs(v - this.min) < Math.abs(v - this.max) || v < this.min ? 0 : 1;
            this.onTouchMove(point);
        }

        /** Moves the grabbed handle, keeping min at or below max. */
        public void onTouchMove(TouchPoint point) {
            if (this.grabbed == 0) {
                this.setMinValue(this.valueAt(point.x));
            } else if (this.grabbed == 1) {
                this.setMaxValue(this.valueAt(point.x));
            }
        }

        public void onTouchUp() {
            this.grabbed = -1;
        }

        /** Stores the bounds. */
        public void finishTouchUp() {
            PlayerData.getInstance().setSetting(this.minKey, this.min);
            PlayerData.getInstance().setSetting(this.maxKey, this.max);
        }

        public void update() {
            this.min = this.clamp(this.min);
            this.max = Math.max(this.clamp(this.max), this.min);
        }

        /** The frame, the selected range filled, and a handle at each bound. */
        public void draw() {
            int frame = this.frameColors != null && this.frameColors.length > 0 ? this.frameColors[0] : -1;
            int fill = this.fillColors != null && this.fillColors.length > 0 ? this.fillColors[0] : -1;
            int handle = this.fillColors != null && this.fillColors.length > 1 ? this.fillColors[1] : fill;
            Painter.fillRect(this.rect[0], this.rect[1], this.rect[2], this.rect[3], frame);
            int x1 = this.xAt(this.min);
            int x2 = this.xAt(this.max);
            Painter.fillRect(x1, this.rect[1] + 2, x2, this.rect[3] - 2, fill);
            Painter.fillRect(x1 - 2, this.rect[1], x1 + 2, this.rect[3], handle);
            Painter.fillRect(x2 - 2, this.rect[1], x2 + 2, this.rect[3], handle);
        }

        private int clamp(int v) {
            return Math.max(0, Math.min(v, this.maxValue));
        }

        private int valueAt(float x) {
            int w = this.rect[2] - this.rect[0];
            if (w <= 0) {
                return 0;
            }
            return this.clamp(Math.round((x - this.rect[0]) * this.maxValue / w));
        }

        private int xAt(int v) {
            return this.rect[0] + (this.rect[2] - this.rect[0]) * v / this.maxValue;
        }
    }

    /**
     * A number from min to max picked by touching or dragging across the hit rectangle (left end =
     * min, right end = max), stored in PlayerData setting `key` when released.
     */
    public class SlotOption {

        private final int key;
        private final int min;
        private final int max;
        private final int[] rect;
        private final int[] frameColors;
        private int value;
        private boolean held;

        public SlotOption(int key, int min, int max, int[] rect, int value, int[] frameColors) {
            this.key = key;
            this.min = min;
            this.max = Math.max(min, max);
            this.rect = rect;
            this.frameColors = frameColors;
            this.value = Math.max(this.min, Math.min(value, this.max));
        }

        public int getValue() {
            return this.value;
        }

        public void onTouchDown(TouchPoint point, int[] out) {
            if (point.x >= this.rect[0] && point.x < this.rect[2] && point.y >= this.rect[1] && point.y < this.rect[3]) {
                this.held = true;
                this.onTouchMove(point);
            }
        }

        public void onTouchMove(TouchPoint point) {
            if (!this.held) {
                return;
            }
            int w = this.rect[2] - this.rect[0];
            int steps = this.max - this.min + 1;
            int step = w <= 0 ? 0 : (int) ((point.x - this.rect[0]) * steps / w);
            this.value = this.min + Math.max(0, Math.min(step, steps - 1));
        }

        public void onTouchUp() {
            if (this.held) {
                this.held = false;
                PlayerData.getInstance().setSetting(this.key, this.value);
            }
        }

        public void update() {
            this.value = Math.max(this.min, Math.min(this.value, this.max));
        }

        /** The slider track, one cell per value, the chosen cell lit. */
        public void draw() {
            int steps = this.max - this.min + 1;
            int w = (this.rect[2] - this.rect[0]) / steps;
            int frame = this.frameColors != null && this.frameColors.length > 0 ? this.frameColors[0] : -8947849;
            int lit = this.frameColors != null && this.frameColors.length > 1 ? this.frameColors[1] : -1;
            for (int i = 0; i < steps; i++) {
                int x = this.rect[0] + w * i;
                Painter.fillRect(x + 1, this.rect[1], x + w - 1, this.rect[3], this.min + i == this.value ? lit : frame);
            }
        }
    }
}

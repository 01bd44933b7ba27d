/*
 * Holds the display settings of one speech bubble and splits its text into six line slots. limit
 * is derived from baseValue and scale by recalcLimit. The copy constructor draws a fresh random
 * seed and re-splits the source text. clone and copyFrom share the source's lines array instead of
 * copying it.
 */
package app.skill;

import java.util.Random;

public class SpeechBubble {

    private String[] lines;

    private String text;

    private int scale;

    private int kind;

    private int seed;

    private String label;

    private int baseValue;

    private int offset;

    private int gap;

    private int spacing;

    private int width;

    private boolean flagged;

    private int limit;

    public SpeechBubble() {}

    /**
     * Clamps baseValue*scale/100 to the range 1 to max(10, baseValue*4). baseValue 20 and scale
     * 150 give 30, within the cap of 80. baseValue 2 and scale 1000 give 20, capped to 10.
     * baseValue 0 gives 1.
     */
    public void recalcLimit() {
        this.limit = this.baseValue * this.scale / 100;
        if (this.limit < 1) this.limit = 1;
        int cap = this.baseValue * 4;
        if (cap < 10) cap = 10;
        if (this.limit > cap) this.limit = cap;
    }

    /**
     * text is not copied, so a bubble built from this clone through the copy constructor keeps the
     * shared lines array instead of re-splitting.
     */
    @Override
    public SpeechBubble clone() {
        SpeechBubble copy = new SpeechBubble();
        copy.kind        = this.kind;
        copy.seed        = this.seed;
        copy.label       = this.label;
        copy.baseValue   = this.baseValue;
        copy.scale       = this.scale;
        copy.offset      = this.offset;
        copy.gap         = this.gap;
        copy.spacing     = this.spacing;
        copy.width       = this.width;
        copy.lines       = this.lines;
        copy.flagged     = this.flagged;
        copy.limit       = this.limit;
        return copy;
    }

    public String[] getLines() {
        return this.lines;
    }

    public int getScale() {
        return this.scale;
    }

    public int getKind() {
        return this.kind;
    }

    public int getWidth() {
        return this.width;
    }

    public String getLabel() {
        return this.label;
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public int getSeed() {
        return this.seed;
    }

    public void copyFrom(SpeechBubble other) {
        this.kind        = other.kind;
        this.seed        = other.seed;
        this.label       = other.label;
        this.text        = other.text;
        this.baseValue   = other.baseValue;
        this.scale       = other.scale;
        this.offset      = other.offset;
        this.gap         = other.gap;
        this.spacing     = other.spacing;
        this.width       = other.width;
        this.lines       = other.lines;
        this.flagged     = other.flagged;
        this.limit       = other.limit;
    }

    public void splitLines(String text) {
        this.text = text;
        this.lines = new String[] { "", "", "", "", "", "" };
        String replaced = text.replace('　', ' ').replace('、', '､');
        int rLen = replaced.length();
        if (rLen == 0) {
            this.lines[0] = this.label;
            return;
        }
        if (replaced.charAt(0) == '@') {
            String body = replaced.substring(1);
            String[] parts = body.split("@");
            for (int i = 0; i < parts.length; i++) {
                int idx = i * 2;
                if (idx >= this.lines.length) break;
                this.lines[idx] = parts[i];
            }
        } else {
            this.lines[0] = replaced;
        }
    }

    /**
     * Only this setter recalculates limit, so setBaseValue must come before it for the new base to
     * count.
     */
    public void setScale(int v) {
        this.scale = v;
        recalcLimit();
    }

    public void setOffset(int v) {
        this.offset = v;
    }

    public void setBaseValue(int v) {
        this.baseValue = v;
    }

    public void setSpacing(int v) {
        this.spacing = v;
    }

    public void setGap(int v) {
        this.gap = v;
    }

    public void setWidth(int v) {
        this.width = v;
    }

    public void setLabel(String v) {
        this.label = v;
    }

    public void setSeed(int v) {
        this.seed = v;
    }

    /**
     * limit stays 0 until recalcLimit runs, for example through setScale.
     */
    public SpeechBubble(int kind, int seed, int scale) {
        this.kind = kind;
        this.seed = seed;
        this.scale = scale;
    }

    /**
     * Uses a new random seed from 0 to 999 instead of the source's. If the source has text, it is
     * re-split into a new lines array, otherwise the source's lines are shared.
     */
    public SpeechBubble(SpeechBubble src) {
        Random random = new Random();
        this.kind       = src.kind;
        this.seed       = random.nextInt(1000);
        this.label      = src.label;
        this.baseValue  = src.baseValue;
        this.scale      = src.scale;
        this.offset     = src.offset;
        this.gap        = src.gap;
        this.spacing    = src.spacing;
        this.width      = src.width;
        if (src.text != null) splitLines(src.text);
        else this.lines = src.lines;
        this.flagged    = src.isFlagged();
        recalcLimit();
    }
}

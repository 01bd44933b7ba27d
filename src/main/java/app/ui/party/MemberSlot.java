package app.ui.party;

import app.skill.IconCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The row of abnormal-status icons of one character (the player's status bar, each party list
 * member). Icons are ids: 1..12 are the abnormal icons abn_1..abn_12 of IconCache, larger ids are
 * item icons. Layout mode 0 shows every icon side by side from the start part; any other mode
 * shows one icon at a time and nextIcon() steps through them.
 */
public class MemberSlot {

    private int[] start = new int[4];
    private int mode;
    private int characterId;
    private List icons = new Vector();
    private final List abnormalList = new ArrayList();
    private int current;

    /** The start part's rect (left, top, right, bottom); its height is the icon size. */
    public void setLayout(int[] start, int mode) {
        this.start = start;
        this.mode = mode;
    }

    public void setCharacterId(int id) {
        this.characterId = id;
    }

    public void setAbnormalIcons(List icons) {
        this.icons = icons;
        if (this.current >= icons.size()) {
            this.current = 0;
        }
    }

    /** The item-effect ids the status bar keeps beside the icons. */
    public List getAbnormalList() {
        return this.abnormalList;
    }

    public void clear() {
        this.icons = new Vector();
        this.current = 0;
    }

    public void nextIcon() {
        if (this.icons.size() > 0) {
            this.current = (this.current + 1) % this.icons.size();
        }
    }

    public void draw() {
        int size = this.start[3] - this.start[1];
        if (this.mode == 0) {
            for (int i = 0; i < this.icons.size(); i++) {
                this.drawIcon(((Integer) this.icons.get(i)).intValue(), this.start[0] + size * i, this.start[1], size);
            }
        } else if (this.current < this.icons.size()) {
            this.drawIcon(((Integer) this.icons.get(this.current)).intValue(), this.start[0], this.start[1], size);
        }
    }

    private void drawIcon(int id, int x, int y, int size) {
        ButtonGroup icon = id <= 12 ? (ButtonGroup) IconCache.getInstance().getAbnormalIcons().get(Integer.valueOf(id))
                : IconCache.getInstance().getItemIcon(id);
        if (icon == null) {
            return;
        }
        icon.setPosition(x, y);
        icon.setSize(size, size);
        icon.draw();
    }
}

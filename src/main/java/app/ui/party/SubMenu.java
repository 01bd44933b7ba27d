package app.ui.party;

import app.input.TouchInput;
import java.util.ArrayList;
import java.util.List;

/**
 * A sub menu opened over another screen (the equipment preset menu of EquipMenu, button 2), and
 * the base of the script runner. The opener polls isClosed() each update and releases it when
 * it has closed. The presets (item uids kept in saved equipment sets) are static: EquipMenu drops
 * a destroyed item from them and saves them, then waits for isSaveFinished().
 */
public class SubMenu {

    private static boolean closed = true;
    private static boolean saveFinished = true;
    private static int mode;
    private static final List<Integer> presetItems = new ArrayList<Integer>();

    public void open() {
        closed = false;
    }

    /** 1 = opened from the equipment screen. */
    public static void setMode(int m) {
        mode = m;
    }

    public static boolean isClosed() {
        return closed;
    }

    public void update() {
    }

    public void draw() {
    }

    /** The code holds no layout for the preset menu's own buttons; a tap closes it, back to the opener. */
    public void handleTouch() {
        if (TouchInput.getAction(0) == TouchInput.PointerAction.DOWN) {
            closed = true;
        }
    }

    public void release() {
        closed = true;
    }

    public static void removePresetItem(int uid) {
        presetItems.remove(Integer.valueOf(uid));
    }

    /** Saves the presets; they are kept in memory, so the save is finished at once. */
    public static void savePresets() {
        saveFinished = true;
    }

    public static boolean isSaveFinished() {
        return saveFinished;
    }
}

package app.group;

import app.core.GameConfig;

/**
 * Shortcut bar slot layout values: the number of extra slots shown in sub mode 2 (at most the
 * five the bar loops over), and the first item id of the page icons.
 */
public class SkillSlotInfo {
    public static int extraSlotCount = 5;

    /**
     * Page icon ids start after the arrow ids: with pageArrows on, id 0 is next and id 1 is
     * previous, so pages start at 2; otherwise id 0 is next and pages start at 1.
     */
    public static int getPageIconBase() {
        return GameConfig.pageArrows == 1 ? 2 : 1;
    }
}

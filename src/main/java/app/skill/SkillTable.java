package app.skill;

import android.util.SparseArray;

/**
 * Skill icon table (singleton): one entry per skill id, made on first use, whose icon is
 * "icon/<id>.dat" in icon.zip like the other numbered icons (IconCache.getIconByFile).
 */
public class SkillTable {
    private static SkillTable instance = null;

    /** One skill's icon entry. */
    public static class RelicItem {
        private final int id;

        public RelicItem(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        public String getIconPath() {
            return "icon/" + this.id + ".dat";
        }
    }

    private final SparseArray<RelicItem> entries = new SparseArray<RelicItem>();

    private SkillTable() {
    }

    public static SkillTable getInstance() {
        if (instance == null) {
            instance = new SkillTable();
        }
        return instance;
    }

    public RelicItem get(int skillId) {
        RelicItem entry = this.entries.get(skillId);
        if (entry == null) {
            entry = new RelicItem(skillId);
            this.entries.put(skillId, entry);
        }
        return entry;
    }
}

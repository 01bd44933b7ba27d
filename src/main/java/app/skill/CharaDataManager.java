package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Character id display (singleton): the id shown next to a character name ("chara_id_format",
 * "chara_id_format_add_space"), and the way back from a typed id to the character id.
 * The shown id is the character id in decimal.
 */
public class CharaDataManager {
    private static CharaDataManager instance = null;

    /** Whether the id is shown beside names (GroupMenu tests it with GameConfig.charaIdFlag). */
    private boolean idVisible = true;

    private CharaDataManager() {
    }

    public static CharaDataManager getInstance() {
        if (instance == null) {
            instance = new CharaDataManager();
        }
        return instance;
    }

    public boolean isIdVisible() {
        return this.idVisible;
    }

    /** The id as shown to players. */
    public String getDisplayId(int charaId) {
        return String.valueOf(charaId);
    }

    /**
     * The name followed by the id (" (id)" style, from chara_id_format_add_space). An empty name
     * stays empty, as in AvatarNameCache.
     */
    public String getDisplayName(String name, int charaId) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return name + String.format(ISFramework.getString("chara_id_format_add_space"), getDisplayId(charaId));
    }

    /**
     * The character id for a typed id, or 0 when the text is not one (BlacklistScreen treats 0 or
     * below as not found). The only caller passes false for the flag, whose meaning is not
     * visible in the code; it is not used.
     */
    public int findCharacterId(String text, boolean flag) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

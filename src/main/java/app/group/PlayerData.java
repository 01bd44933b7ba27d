package app.group;

import android.content.SharedPreferences;

import app.skill.PlayerState;
import com.galnenia.iruna_alpha.ISFramework;

/**
 * The player's settings and points (singleton). Numbered settings (e.g. 44 auto-item unit,
 * 45 auto-item button state, 46/47 group colour and flags, 53 search colour, 56 compact slots)
 * and named values ("FRIEND_SORT_STATUS", KEYS[28] + character id ...) are ints kept in the
 * app's SharedPreferences "IRUNA_ALPHA", so they survive a restart; setting n is stored under
 * KEYS[n]. Relic destroy points are kept for the session. Whether group or party actions apply
 * (the blacklist kick) follows the player's current group and party. The auto-item option
 * screen also leaves its cursor position here.
 */
public class PlayerData {
    private static final String PREFS_NAME = "IRUNA_ALPHA";

    /** Preference key of each numbered setting. */
    public static final String[] KEYS = new String[64];
    static {
        for (int i = 0; i < KEYS.length; i++) {
            KEYS[i] = "SETTING_" + i;
        }
    }

    private static PlayerData instance = null;

    private int points = 0;

    /** Cursor position the auto-item option screen last touched or dragged to. */
    private int cursorX = 0;
    private int cursorY = 0;

    private PlayerData() {
    }

    public static PlayerData getInstance() {
        if (instance == null) {
            instance = new PlayerData();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return ISFramework.getInstance().getSharedPreferences(PREFS_NAME, 0);
    }

    /** A value never stored reads 0. */
    public int getInt(String key) {
        return getPreferences().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getSetting(int id) {
        return getInt(KEYS[id]);
    }

    public void setSetting(int id, int value) {
        putInt(KEYS[id], value);
    }

    public void setCursor(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    public boolean isGroupEnabled() {
        return PlayerState.getInstance().getPartyGroup().getMembers().size() > 0;
    }

    public boolean isPartyEnabled() {
        return PlayerState.getInstance().hasParty();
    }

    public int getPoints() {
        return this.points;
    }

    public void addPoints(int points) {
        this.points += points;
    }
}

package app.group;

import android.content.SharedPreferences;

import app.skill.ChatMacro;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * The player's fixed chat phrases (singleton), kept in the app's SharedPreferences "IRUNA_ALPHA"
 * under "FIXED_PHRASE" + index. The shortcut bar shows them after its menu entries and sends one
 * to the normal chat (channel 1) when tapped.
 */
public class FixedPhraseRegistry {
    private static final String KEY_PREFIX = "FIXED_PHRASE";

    private static FixedPhraseRegistry instance = null;

    private FixedPhraseRegistry() {
    }

    public static FixedPhraseRegistry getInstance() {
        if (instance == null) {
            instance = new FixedPhraseRegistry();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
    }

    /** The phrase at index, or "" when none is stored. */
    public String getText(int index) {
        return getPreferences().getString(KEY_PREFIX + index, "");
    }

    public boolean exists(int index) {
        return index >= 0 && getText(index).length() > 0;
    }

    /**
     * Sends the phrase to the normal chat; an empty slot sends nothing. Chat macros in it (@p, @eq,
     * @skill ...) are carried out by ChatMacro first and only the rest is sent.
     */
    public void send(int index) {
        if (exists(index)) {
            String text = ChatText.prepareMessage(ChatMacro.processChatMacros(getText(index)));
            if (text.length() > 0) {
                NativeConnection.sendChat(1, text);
            }
        }
    }
}

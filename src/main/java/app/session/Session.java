package app.session;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The login session (singleton): the user id and session id the island login authenticates
 * with ("GID" and "IID" in the app's SharedPreferences "IRUNA_ALPHA"); error logs name them.
 */
public class Session {
    private static Session instance = null;

    private Session() {
    }

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
    }

    public String getUserId() {
        return getPreferences().getString("GID", "");
    }

    public String getSessionId() {
        return getPreferences().getString("IID", "");
    }
}

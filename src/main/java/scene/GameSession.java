package scene;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * The running play session as event scripts see it: whether it is active (connected), whether
 * the chat buttons are on, the channel and member count, the NPC talk request, and the script
 * character's values (rank points and level, defined text variables, display mode, effect
 * files by model id).
 */
public class GameSession {
    private static GameSession instance;

    /** The character values event scripts read and set. */
    public static class Character {
        public int rankPoints;
        private int rankLevel;
        private int displayMode;
        private final Set<Integer> textVariables = new HashSet<Integer>();
        private final Map<Integer, String> effectFiles = new HashMap<Integer, String>();

        public int getRankLevel() {
            return this.rankLevel;
        }

        /** True when %id% in a script text is a defined variable. */
        public boolean isTextVariable(int id) {
            return this.textVariables.contains(id);
        }

        public void setDisplayMode(int mode) {
            this.displayMode = mode;
        }

        /** The effect model file for a model id (effect_<id>.d4d unless one is set). */
        public String getEffectFile(int modelId) {
            String file = this.effectFiles.get(modelId);
            return file != null ? file : "effect_" + modelId + ".d4d";
        }
    }

    private final Character character = new Character();
    private boolean chatEnabled = true;
    private boolean npcTalkRequested;
    private int channel;
    private int memberCount;

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }

    /** The session runs while the game server is connected. */
    public boolean isActive() {
        return NativeConnection.isConnected();
    }

    public boolean isChatEnabled() {
        return this.chatEnabled;
    }

    /** A tap on the NPC asks for its talk to open. */
    public void openNpcTalk() {
        this.npcTalkRequested = true;
    }

    public int getChannel() {
        return this.channel;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public Character getCharacter() {
        return this.character;
    }
}

package app.group;

/**
 * The player's reward progress (singleton): a count and flags whose low 15 bits PlayerActor
 * compares with GameConfig.rewardThreshold.
 */
public class ProfileStore {
    private static ProfileStore instance = null;

    private int count = 0;
    private int flags = 0;

    private ProfileStore() {
    }

    public static ProfileStore getInstance() {
        if (instance == null) {
            instance = new ProfileStore();
        }
        return instance;
    }

    public int getCount() {
        return this.count;
    }

    public int getFlags() {
        return this.flags;
    }
}

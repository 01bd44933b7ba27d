package app.group;

/**
 * Battle-side state the party list reads (singleton): the pending target that a tap on the
 * already locked party member carries out (types 1 and 2 move to targetX, targetY).
 */
public class BattleManager {
    private static BattleManager instance = null;

    /** Battle state types. */
    public static class BattleState {
        /** A target waiting to be carried out. An x of 0 means no position. */
        public static class PendingTarget {
            public int type;
            public int targetX;
            public int targetY;
        }
    }

    private BattleState.PendingTarget pendingTarget = null;

    private BattleManager() {
    }

    public static BattleManager getInstance() {
        if (instance == null) {
            instance = new BattleManager();
        }
        return instance;
    }

    /** Null when nothing is pending. */
    public BattleState.PendingTarget getPendingTarget() {
        return this.pendingTarget;
    }
}

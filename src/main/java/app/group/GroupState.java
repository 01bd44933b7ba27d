package app.group;

/**
 * The player's group status as the status bar reads it; summon buttons work only in status 1.
 */
public class GroupState {
    private static int groupStatus = 1;

    public static int getGroupStatus() {
        return groupStatus;
    }
}

package app.group;

import app.core.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * Group list request made at login (IslandConnectScene waits for it before entering the island).
 * The request and its state slot 1 are the ones the group search uses: 1 running, 2 result
 * ready, 3 handled.
 */
public class GroupManager {
    public static void requestGroupList() {
        if (GameConfig.newGroupMode == 1) {
            NativeConnection.requestGroupListNew((short) 0, (short) 0);
        } else {
            NativeConnection.requestGroupList((short) 0, (short) 0);
        }
    }

    /** Ready once the request is no longer running. */
    public static boolean isGroupReady() {
        return NativeConnection.getGroupChatState(1) != 1;
    }
}

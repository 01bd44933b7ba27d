/*
 * Keeps the player's single online status, stores a user-ordered lineup of the eight statuses with
 * a per-slot enabled flag in SharedPreferences, and sends status changes through NativeConnection.
 * The constructor first builds storage from the saved order, or from the default 0..7 order, and
 * only then applies the saved enabled flags, because the shortcut string is matched by position
 * against slots that already exist. cycleToNextStatus walks the lineup to the next enabled slot.
 * updateAwayTimer adds FrameTimer's delta on each call and switches to AWAY once the idle limit is
 * passed, and revertToSavedStatus later restores the earlier status. The status, saved status,
 * auto-away flag and timer are static, so every instance reached through getInstance shares them.
 */
package app.skill;

import android.content.SharedPreferences;
import android.util.Log;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * オンラインステータス（在席表示）の管理クラス。
 *
 * 【概要】
 *   ゲーム内オンラインステータスシステムのシングルトンマネージャ。
 *   8種のステータスタイプ（NONE/PARTY/BUSY/AWAY/GUILD/GROUP/COOP/FRIEND）をサポートし、
 *   以下の機能を提供する:
 *
 *   - ステータスの取得・設定: 現在のステータスをサーバに送信する。
 *   - ラインアップ（表示順序）管理: ステータスの並び順と有効状態を
 *     SharedPreferences に保存・復元する。
 *   - オートチェンジ機能: 一定時間が経過すると自動的に AWAY ステータスへ切り替え、
 *     元のステータスに戻すこともできる。
 *   - ショートカット: ステータスを順番にサイクルさせる便利機能もある。
 */
public class OnlineStatusManager {
    // ===== ステータス種別定数 =====
    public static final String[] statusNames = new String[8];
    /**
     * Shortcut icon paths, indexed 0..7 in the same order as statusNames and statusIconPaths.
     */
    public static final String[] statusShortcutIconPaths = new String[8];
    public static final String[] statusIconPaths = new String[8];
    /**
     * Idle limit compared against idleTimer, in the units FrameTimer.getDeltaTime returns; set to
     * minutes * 18000 by setAwayTimeoutMinutes, and 0 turns the automatic switch to AWAY off.
     */
    public static int awayTimeout;
    private static boolean changed;
    /**
     * Only stored by setPendingIndex and returned by getPendingIndex; nothing else in this class
     * reads it.
     */
    private static int pendingIndex;
    private static boolean first; // 初回設定フラグ
    /**
     * Status most recently applied, either locally or by sending it; setCurrentStatus sends only
     * when this differs from savedStatus or after an automatic switch to AWAY.
     */
    private static StatusType currentStatus; // 現在のステータス
    /**
     * Status to return to after an automatic switch to AWAY; cycleToNextStatus and
     * loadStatusFromServer keep it equal to currentStatus, so isStatusSynced is true after either
     * of them.
     */
    private static StatusType savedStatus; // 元に戻す先のステータス
    /**
     * Lazily created by getInstance; the constructor overwrites the static status fields, so a
     * second construction would reset them to NONE.
     */
    private static OnlineStatusManager instance;
    // ===== 内部状態 =====
    private static boolean shownOnMap;
    private static boolean shownOnChat;
    private static boolean shownOnList;
    private static boolean initialized; // 初期化済みフラグ
    /**
     * Accumulated idle time; reset to 0.001 rather than 0 at every reset point, and advanced only
     * by updateAwayTimer.
     */
    private static float idleTimer; // オートチェンジ用タイマー
    /**
     * Ordered lineup of LineupSlot objects; position in this list is the display order and also
     * the position used by the shortcut string and swapSlots.
     */
    public LinkedList storage; // ステータスのラインアップリスト

    static {
        // Index i in all three arrays is the same status, matching the StatusType order and the
        // numbers returned by statusToIndex, so a status index can be used directly as an array
        // index.
        statusNames[0] = ISFramework.getString("online_status_none");
        statusNames[1] = ISFramework.getString("online_status_party");
        statusNames[2] = ISFramework.getString("online_status_busy");
        statusNames[3] = ISFramework.getString("online_status_away");
        statusNames[4] = ISFramework.getString("online_status_guild");
        statusNames[5] = ISFramework.getString("online_status_group");
        statusNames[6] = ISFramework.getString("online_status_coop");
        statusNames[7] = ISFramework.getString("online_status_friend");
        statusIconPaths[0] = "ui/icon/online_status_none.dat";
        statusIconPaths[1] = "ui/icon/online_status_party.dat";
        statusIconPaths[2] = "ui/icon/online_status_busy.dat";
        statusIconPaths[3] = "ui/icon/online_status_away.dat";
        statusIconPaths[4] = "ui/icon/online_status_guild.dat";
        statusIconPaths[5] = "ui/icon/online_status_group.dat";
        statusIconPaths[6] = "ui/icon/online_status_coop.dat";
        statusIconPaths[7] = "ui/icon/online_status_friend.dat";
        statusShortcutIconPaths[0] = "ui/icon/online_status_shortcut_none.dat";
        statusShortcutIconPaths[1] = "ui/icon/online_status_shortcut_party.dat";
        statusShortcutIconPaths[2] = "ui/icon/online_status_shortcut_busy.dat";
        statusShortcutIconPaths[3] = "ui/icon/online_status_shortcut_away.dat";
        statusShortcutIconPaths[4] = "ui/icon/online_status_shortcut_guild.dat";
        statusShortcutIconPaths[5] = "ui/icon/online_status_shortcut_group.dat";
        statusShortcutIconPaths[6] = "ui/icon/online_status_shortcut_coop.dat";
        statusShortcutIconPaths[7] = "ui/icon/online_status_shortcut_friend.dat";
        // Stays true until loadStatusFromServer runs or setFirstSetup changes it.
        first = true;
        changed = false;
    }
    /**
     * Identity table 0..7 passed as types; because types[k] == k, each slot built from it gets a
     * serverId equal to its typeIndex.
     */
    private int[] ticker = new int[] {0, 1, 2, 3, 4, 5, 6, 7};
    ButtonGroup[] statusIcons;
    ButtonGroup defaultIcon;
    // ===== ラインアップ管理フィールド =====
    private String firstSettingKey = "FirstSettingOnlineStatus";
    /**
     * True only while the status was switched to AWAY automatically by updateAwayTimer; it lets
     * setCurrentStatus send a status equal to savedStatus and lets revertToSavedStatus act.
     */
    private boolean namespace = false;
    private boolean active = true;
    /**
     * Maps actor id (boxed int) to a Short status index received through setMultiStatus.
     */
    private HashMap setting;

    public OnlineStatusManager() {
        // Both statuses start as NONE and the timer at its reset value; the lineup must be loaded
        // before the shortcut flags, since loadShortcutLineup indexes into storage.
        currentStatus = savedStatus = StatusType.NONE;
        this.storage = new LinkedList();
        idleTimer = 0.001f;
        this.setting = new HashMap();
        initialized = false;
        // loadLineupFromPrefs returns false for an empty saved string or a parse exception, and in
        // those cases the default order is built here.
        if (!this.loadLineupFromPrefs(1, "OnlineStatus", this.ticker)) {
            this.initDefaultLineup(1, this.ticker);
        }

        // Reads the key "ShortCutLineUPOnlineStatus1"; the slot number 1 is appended to the
        // prefix, in the same way the lineup key becomes "OnlineStatus1".
        this.loadShortcutLineup(1, "ShortCutLineUPOnlineStatus", this.ticker);
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static OnlineStatusManager getInstance() {
        if (instance == null) {
            instance = new OnlineStatusManager();
        }

        return instance;
    }

    public void revertToSavedStatus() {
        // The timer is reset on every call, even when there is nothing to revert, so calling this
        // on user activity restarts the idle count.
        idleTimer = 0.001f;
        // Reverts only after an automatic AWAY switch; a status the user chose by hand is left
        // alone even if it differs from savedStatus.
        if (currentStatus != savedStatus && namespace) {
            // Here status equals savedStatus, so setCurrentStatus sends it only because namespace
            // is still true; namespace is cleared afterwards, and clearing it first would skip the
            // send.
            this.setCurrentStatus(savedStatus);
            currentStatus = savedStatus;
            String pattern = ISFramework.getString("online_status_change_reverse");
            String msg = String.format(pattern, statusNames[this.statusToIndex(currentStatus)]);
            ChatLog.getInstance().addMessage(7, 0, msg);
            namespace = false;
        }

    }

    /**
     * Writes serializeLineup's output under keyPrefix + slot, for example "OnlineStatus1", which
     * loadLineupFromPrefs reads back; any exception from preferences makes it return false.
     */
    public boolean saveLineupOrder(int slot, String keyPrefix) {
        try {
            SharedPreferences storage = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor e = storage.edit();
            String str = this.serializeLineup();
            if (str == null) {
                return false;
            }

            // commit writes synchronously and its boolean result is ignored, so true means only
            // that no exception was thrown.
            e.remove(keyPrefix + slot);
            e.putString(keyPrefix + slot, str);
            e.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same storage as saveLineupOrder but writes the enabled pattern from serializeShortcutLineup,
     * which loadShortcutLineup reads with the same key.
     */
    public boolean saveShortcutLineup(int slot, String keyPrefix) {
        try {
            SharedPreferences storage = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor e = storage.edit();
            String shortCutStr = this.serializeShortcutLineup();
            if (shortCutStr == null) {
                return false;
            }

            e.remove(keyPrefix + slot);
            e.putString(keyPrefix + slot, shortCutStr);
            e.commit();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Always updates currentStatus locally; the send to the server uses the player's target id and
     * the 0..7 index from statusToIndex.
     */
    public void setCurrentStatus(StatusType status) {
        currentStatus = status;
        // Picking the status that is already saved sends nothing, unless an automatic AWAY switch
        // is active, in which case the same value is sent to restore it.
        if (status != savedStatus) {
            NativeConnection.sendPlayerOnlineStatus(PlayerActor.getInstance().getTargetId(), this.statusToIndex(status));
        } else if (namespace) {
            NativeConnection.sendPlayerOnlineStatus(PlayerActor.getInstance().getTargetId(), this.statusToIndex(status));
        }

    }

    public void setPendingIndex(int index) {
        pendingIndex = index;
    }

    /**
     * When GameConfig.onlineStatusSetting is 0 the flag is forced off; otherwise state 0 means
     * shown and any other value means hidden. The chat and list setters below follow the same
     * rule.
     */
    public void setShownOnMap(int state) {
        if (GameConfig.onlineStatusSetting == 0) {
            shownOnMap = false;
        } else {
            shownOnMap = state == 0;
        }

    }

    public void setShownOnChat(int state) {
        if (GameConfig.onlineStatusSetting == 0) {
            shownOnChat = false;
        } else {
            shownOnChat = state == 0;
        }

    }

    public void setShownOnList(int state) {
        if (GameConfig.onlineStatusSetting == 0) {
            shownOnList = false;
        } else {
            shownOnList = state == 0;
        }

    }

    public void setFirstSetup(boolean arg) {
        first = arg;
    }

    /**
     * Actor id 0 is ignored; a later call for the same id replaces the earlier value.
     */
    public void setMultiStatus(int actorId, short newStatus) {
        if (actorId != 0) {
            this.setting.put(actorId, newStatus);
        }

    }

    /**
     * Makes the present status the one revertToSavedStatus would return to.
     */
    public void saveCurrentStatus() {
        savedStatus = currentStatus;
    }

    public void setInitialized(boolean yesno) {
        initialized = yesno;
    }

    public void setChanged(boolean arg) {
        changed = arg;
    }

    /**
     * Zero disables the auto switch and immediately restores the pre-AWAY status if one was
     * applied automatically.
     */
    public void setAwayTimeoutMinutes(int minutes) {
        if (minutes == 0) {
            awayTimeout = 0;
            this.revertToSavedStatus();
        } else if (minutes != 0) {
            // For example, 5 minutes gives 90000, and the timer restarts so the new limit counts
            // from now.
            awayTimeout = minutes * 18000;
            idleTimer = 0.001f;
        }

    }

    /**
     * Builds the order 0, 1, ..., types.length - 1, so with ticker the lineup is NONE, PARTY, ...,
     * FRIEND.
     */
    public void initDefaultLineup(int slot, int[] types) {
        ArrayList list = new ArrayList();
        list.clear();

        for (int i = 0; i < types.length; ++i) {
            list.add(i);
        }

        this.buildLineup(slot, types, list);
    }

    /**
     * For each position i, order.get(i) picks an index into types; the type value chooses the slot
     * class and the order value becomes the slot's serverId. For example, order [3, 0] with ticker
     * gives an AwaySlot with serverId 3 followed by a NoneSlot with serverId 0. An empty types
     * array leaves storage untouched.
     */
    public void buildLineup(int slot, int[] types, ArrayList order) {
        if (types.length != 0) {
            if (this.storage != null) {
                this.storage.clear();
            }

            // Holds the last created slot; a type outside 0..7 falls to the default branch and the
            // previous object is added again.
            LineupSlot entry = new LineupSlot();

            for (int i = 0; i < types.length; ++i) {
                // order must contain at least types.length entries, because positions up to
                // types.length - 1 are read.
                int item = types[(Integer) order.get(i)];
                String name = statusNames[item];
                switch (item) {
                    case 0:
                        entry = new NoneSlot((Integer) order.get(i));
                        break;
                    case 1:
                        entry = new PartySlot((Integer) order.get(i));
                        break;
                    case 2:
                        entry = new BusySlot((Integer) order.get(i));
                        break;
                    case 3:
                        entry = new AwaySlot((Integer) order.get(i));
                        break;
                    case 4:
                        entry = new GuildSlot((Integer) order.get(i));
                        break;
                    case 5:
                        entry = new GroupSlot((Integer) order.get(i));
                        break;
                    case 6:
                        entry = new CoopSlot((Integer) order.get(i));
                        break;
                    case 7:
                        entry = new FriendSlot((Integer) order.get(i));
                        break;
                    default:
                        break;
                }

                // Storage was cleared before the loop, so the result always has exactly
                // types.length entries.
                this.storage.add(entry);
            }

        }
    }

    /**
     * Inverse of statusToIndex; any index outside 1..7, including the -1 returned by
     * getMultiStatus, maps to NONE.
     */
    public StatusType indexToStatus(int index) {
        switch (index) {
            case 1:
                return StatusType.PARTY;
            case 2:
                return StatusType.BUSY;
            case 3:
                return StatusType.AWAY;
            case 4:
                return StatusType.GUILD;
            case 5:
                return StatusType.GROUP;
            case 6:
                return StatusType.COOP;
            case 7:
                return StatusType.FRIEND;
            default:
                return StatusType.NONE;
        }
    }

    /**
     * Same mapping as statusToIndex applied to currentStatus, giving an index usable with
     * statusNames and statusIcons.
     */
    public int getCurrentIndex() {
        switch (currentStatus) {
            case NONE:
                return 0;
            case PARTY:
                return 1;
            case BUSY:
                return 2;
            case AWAY:
                return 3;
            case GUILD:
                return 4;
            case GROUP:
                return 5;
            case COOP:
                return 6;
            case FRIEND:
                return 7;
            default:
                return 0;
        }
    }

    /**
     * Returns the 0..7 value sent to the server and used to index the name and icon arrays.
     */
    public short statusToIndex(StatusType statusType) {
        switch (statusType) {
            case NONE:
                return 0;
            case PARTY:
                return 1;
            case BUSY:
                return 2;
            case AWAY:
                return 3;
            case GUILD:
                return 4;
            case GROUP:
                return 5;
            case COOP:
                return 6;
            case FRIEND:
                return 7;
            default:
                return 0;
        }
    }

    public String getCurrentName() {
        return statusNames[this.getCurrentIndex()];
    }

    /**
     * Measures the name with a leading ":" so the caller can lay out a "label:status" string.
     */
    public float getCurrentNameWidth() {
        return Painter.getStringWidth(":" + statusNames[this.getCurrentIndex()]);
    }

    /**
     * Reads the names field directly, so the "???" replacement in the subclasses' getNames does
     * not apply here.
     */
    public String getSlotName(int index) {
        return ((LineupSlot) this.storage.get(index)).names[0];
    }

    /**
     * Writes the serverId for enabled slots and -1 for disabled ones, comma separated in lineup
     * order. For example, eight slots with position 1 disabled give "0,-1,2,3,4,5,6,7". An empty
     * lineup gives "".
     */
    public String serializeShortcutLineup() {
        String str = "";

        for (int i = 0; i < this.storage.size(); ++i) {
            if (((LineupSlot) this.storage.get(i)).isEnabled()) {
                if (i > 0) {
                    str = str + ",";
                }

                str = str + String.valueOf(((LineupSlot) this.storage.get(i)).getServerId());
            } else {
                if (i > 0) {
                    str = str + ",";
                }

                str = str + "-1";
            }
        }

        return str;
    }

    /**
     * Fetches the string again instead of using statusNames; an index outside 0..7 gets the
     * NoDisplay text.
     */
    public String getStatusDisplayName(int index) {
        String name;
        switch (index) {
            case 0:
                name = ISFramework.getString("online_status_none");
                break;
            case 1:
                name = ISFramework.getString("online_status_party");
                break;
            case 2:
                name = ISFramework.getString("online_status_busy");
                break;
            case 3:
                name = ISFramework.getString("online_status_away");
                break;
            case 4:
                name = ISFramework.getString("online_status_guild");
                break;
            case 5:
                name = ISFramework.getString("online_status_group");
                break;
            case 6:
                name = ISFramework.getString("online_status_coop");
                break;
            case 7:
                name = ISFramework.getString("online_status_friend");
                break;
            default:
                name = ISFramework.getString("online_status_NoDisplay");
        }

        // チャット表示が無効な場合は非表示扱い
        if (!this.isShownOnChat()) {
            name = ISFramework.getString("online_status_NoDisplay");
        }
        return name;
    }

    /**
     * Joins each slot's serverId in lineup order, for example "3,0,1,2,4,5,6,7" after moving AWAY
     * to the front; enabled flags are not included.
     */
    public String serializeLineup() {
        String str = "";

        for (int i = 0; i < this.storage.size(); ++i) {
            if (i > 0) {
                str = str + ",";
            }

            str = str + String.valueOf(((LineupSlot) this.storage.get(i)).getServerId());
        }

        return str;
    }

    /**
     * Swaps the two slots and returns true if both positions are below the lineup size; otherwise
     * the lineup is unchanged and false is returned.
     */
    public boolean swapSlots(int first, int second) {
        if (this.storage.size() > first && this.storage.size() > second) {
            LineupSlot a = (LineupSlot) this.storage.get(first);
            LineupSlot b = (LineupSlot) this.storage.get(second);
            this.storage.set(first, b);
            this.storage.set(second, a);
            return true;
        } else {
            return false;
        }
    }

    /**
     * False between an automatic AWAY switch and its revert, or after setCurrentStatus without
     * saveCurrentStatus.
     */
    public boolean isStatusSynced() {
        return currentStatus == savedStatus;
    }

    /**
     * Finds the current status's position in the lineup and moves forward, wrapping at 8, to the
     * first enabled slot. For example, with the current status at position 4, position 5 disabled
     * and position 6 enabled, it picks position 6. The new status becomes both current and saved.
     */
    public boolean cycleToNextStatus() {
        int current = this.getCurrentIndex();
        int slotIndex = this.findSlotIndex(current);
        ++slotIndex;
        // The wrap bound is statusNames.length (8), so the lineup is expected to hold eight slots.
        if (slotIndex >= statusNames.length) {
            slotIndex = 0;
        }

        int count = 0;
        boolean found = false;
        int failed = 0;

        // Checks the first candidate before counting; each disabled slot adds one to count, so
        // after eight disabled positions in a row the loop stops.
        while (!found) {
            if (((LineupSlot) this.storage.get(slotIndex)).isEnabled()) {
                found = true;
            } else {
                ++count;
                ++slotIndex;
                if (slotIndex >= statusNames.length) {
                    slotIndex = 0;
                }

                // Eight consecutive disabled positions means no slot is enabled; a chat message is
                // shown and the status is left unchanged.
                if (count >= statusNames.length) {
                    found = true;
                    failed = 1;
                }
            }
        }

        if (failed != 0) {
            ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("online_status_notlineup"));
            return false;
        }

        // The slot's serverId is turned back into a status; with the ticker table this equals the
        // slot's type.
        int serverId = ((LineupSlot) this.storage.get(slotIndex)).getServerId();
        currentStatus = this.indexToStatus(serverId);
        this.setCurrentStatus(currentStatus);
        // setCurrentStatus compared against the old savedStatus before this line, so a real change
        // is sent before the saved value catches up.
        savedStatus = currentStatus;
        return true;
    }

    /**
     * When awayTimeout is 0, idleTimer starts at 0.001, which is already above the limit, so
     * control goes straight to the early return and the timer never grows.
     */
    public void updateAwayTimer() {
        // Counts while the timer is at or below the limit; the switch happens on the first call
        // after it passes the limit.
        if (idleTimer <= awayTimeout) {
            // カウント処理
            idleTimer = (float) ((double) idleTimer + FrameTimer.getDeltaTime());
        } else {
            // Returns before the reset, so with the feature off idleTimer stays at its last value.
            if (awayTimeout == 0) {
                return;
            }
            // Already AWAY, whether set by hand or automatically, means no message and no send;
            // only the timer is reset.
            if (currentStatus != StatusType.AWAY) {
                savedStatus = currentStatus;
                currentStatus = StatusType.AWAY;
                this.setCurrentStatus(StatusType.AWAY);
                String msg = ISFramework.getString("online_status_change_away");
                ChatLog.getInstance().addMessage(7, 0, msg);
                namespace = true;
            }
            // Resetting here makes the idle count restart after each switch or each check while
            // already AWAY.
            idleTimer = 0.001f;
        }
    }

    /**
     * Does nothing until loadIcons has created the icon array.
     */
    public void updateIcons() {
        if (this.statusIcons != null) {
            for (int i = 0; i < this.statusIcons.length; ++i) {
                this.statusIcons[i].update();
            }
        }

    }

    public void drawStatusName(int x, int y, int color, short statusIndex) {
        String statusName = statusNames[statusIndex];
        // Keeps only the alpha byte of color and sets the RGB bits to white; for example
        // 0x80123456 becomes 0x80FFFFFF.
        int finalFlags = color & -16777216 | 16777215;
        Painter.setColor(finalFlags);
        Painter.drawString(statusName, x, y);
    }

    /**
     * The main-lineup branch needs loadIcons to have run and statusIndex in 0..7; the other branch
     * uses the single defaultIcon.
     */
    public void drawStatusIcon(int x, int y, int width, int height, short statusIndex, boolean isMainLineup) {
        if (!isMainLineup) {
            this.defaultIcon.setPosition(x, y);
            this.defaultIcon.setSize(width, height);
            this.defaultIcon.draw();
        } else {
            this.statusIcons[statusIndex].setPosition(x, y);
            this.statusIcons[statusIndex].setSize(width, height);
            this.statusIcons[statusIndex].draw();
        }

    }

    /**
     * Returns the serverId at a lineup position, which with ticker equals that slot's status
     * index.
     */
    public int getSlotId(int index) {
        return ((LineupSlot) this.storage.get(index)).getServerId();
    }

    public String getLineupInfo() {
        int current = this.getCurrentIndex();
        String name = statusNames[current];
        String pattern = ISFramework.getString("online_status_lineup_info");
        return String.format(pattern, name);
    }

    /**
     * A missing or empty saved string enables every slot. Otherwise each entry must be in
     * -1..types.length-1, and the entries are applied by position: "0,-1,2" enables positions 0
     * and 2, disables position 1, and leaves later positions unchanged.
     */
    public boolean loadShortcutLineup(int slot, String keyPrefix, int[] types) {
        String str;
        try {
            SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
            // Key is keyPrefix followed by slot, read from the same "IRUNA_ALPHA" file the save
            // methods write.
            str = prefs.getString(keyPrefix + slot, (String) null);
            ArrayList arrayList = new ArrayList();
            if (str == null) {
                for (int i = 0; i < this.storage.size(); ++i) {
                    ((LineupSlot) this.storage.get(i)).setEnabled(true);
                }

                return true;
            }

            if (str.equals("")) {
                for (int i = 0; i < this.storage.size(); ++i) {
                    ((LineupSlot) this.storage.get(i)).setEnabled(true);
                }

                return true;
            }

            // A non-numeric entry makes parseInt throw, and the catch below returns false with all
            // flags unchanged.
            String[] items = str.split(",");

            for (int i = 0; i < items.length; ++i) {
                arrayList.add(Integer.parseInt(items[i]));
            }

            // アイテムのインデックスチェック
            boolean error = false;
            int index = 0;
            while (index < arrayList.size()) {
                // -1 is allowed here because it marks a disabled slot; the order loader accepts
                // only 0 and up.
                if ((Integer) arrayList.get(index) < types.length && (Integer) arrayList.get(index) >= -1) {
                    ++index;
                    continue;
                }
                arrayList.remove(index);
                if (AssetPaths.getDebugMode() == 1) {
                    ISFramework.log("\u4e0d\u6b63\u30dc\u30bf\u30f3\u63cf\u753b\u914d\u5217(\u914d\u5217\u7bc4\u56f2\u5916)");
                }
                error = true;
            }

            if (error) {
                // エラー時は全ステータスを有効に設定
                for (int i = 0; i < this.storage.size(); ++i) {
                    ((LineupSlot) this.storage.get(i)).setEnabled(true);
                }
            } else {
                // -1 のスロットは無効、それ以外は有効に設定
                for (int i = 0; i < arrayList.size(); ++i) {
                    // Positions come from the string, not from the slots; a string longer than
                    // storage makes get throw, and the method returns false.
                    if ((Integer) arrayList.get(i) != -1) {
                        ((LineupSlot) this.storage.get(i)).setEnabled(true);
                    } else {
                        ((LineupSlot) this.storage.get(i)).setEnabled(false);
                    }
                }
            }

            // True also when out-of-range entries were found, after all slots were enabled.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    public boolean isShownOnMap() {
        return shownOnMap;
    }

    public boolean isShownOnChat() {
        return shownOnChat;
    }

    public boolean isShownOnList() {
        return shownOnList;
    }

    /**
     * Returns the first lineup position whose slot type matches; when no slot matches, it returns
     * 0, as if the status were at the first position.
     */
    public int findSlotIndex(int statusIndex) {
        for (int i = 0; i < this.storage.size(); ++i) {
            if (((LineupSlot) this.storage.get(i)).getTypeIndex() == statusIndex) {
                return i;
            }
        }

        // With an empty lineup this also returns 0.
        return 0;
    }

    public boolean isFirstSetup() {
        return first;
    }

    /**
     * Returns -1 both when the map is empty (logging that case) and when the actor has no entry;
     * indexToStatus turns -1 into NONE.
     */
    public short getMultiStatus(int actorId) {
        if (this.setting.isEmpty()) {
            Log.d("online_status", "multiOnlineStatus is Empty");
            return -1;
        } else {
            if (this.setting.containsKey(actorId)) {
                return (Short) this.setting.get(actorId);
            }
            return -1;
        }
    }

    public void loadStatusFromServer() {
        // Takes the player's own entry from the multi-status map, so with no entry the status
        // becomes NONE; current and saved are set together, so nothing is sent.
        savedStatus = currentStatus = this.indexToStatus(getInstance().getMultiStatus(PlayerActor.getInstance().getTargetId()));
        first = false;
    }

    /**
     * Requires loadIcons to have run; the index comes from getCurrentIndex and is always 0..7.
     */
    public ButtonGroup getCurrentIcon() {
        int idx = this.getCurrentIndex();
        return this.statusIcons[idx];
    }

    /**
     * Uses the raw names field of the slot at that lineup position, like getSlotName.
     */
    public String getSlotInfo(int arg) {
        String name = ((LineupSlot) this.storage.get(arg)).names[0];
        String pattern = ISFramework.getString("online_status_info");
        return String.format(pattern, name);
    }

    /**
     * statusIndex must be 0..7 to index statusNames.
     */
    public String getStatusInfo(int statusIndex) {
        String pattern = ISFramework.getString("online_status_info");
        return String.format(pattern, statusNames[statusIndex]);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isChanged() {
        return changed;
    }

    public float getIdleTimer() {
        return idleTimer;
    }

    /**
     * Creates one ButtonGroup per status, in the same index order as statusIconPaths, loaded from
     * "ui.zip".
     */
    public void loadIcons() {
        this.statusIcons = new ButtonGroup[statusIconPaths.length];

        for (int i = 0; i < statusIconPaths.length; ++i) {
            this.statusIcons[i] = new ButtonGroup();
            this.statusIcons[i].load("ui.zip", statusIconPaths[i]);
        }

    }

    /**
     * Parses the comma list of indices, drops out-of-range entries, removes repeats and appends
     * missing types before building the lineup. A null string builds the default and returns true,
     * and an empty string returns false so that the constructor builds the default.
     */
    public boolean loadLineupFromPrefs(int slot, String keyPrefix, int[] types) {
        String str;
        try {
            SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
            str = prefs.getString(keyPrefix + slot, (String) null);
            ArrayList lineup = new ArrayList();
            // No saved value yet: the default order is built here and true is returned.
            if (str == null) {
                this.initDefaultLineup(slot, types);
                return true;
            } else if (str.equals("")) {
                return false;
            } else {
                // 文字列をコンマで分割してアイテムリストを取得
                String[] items = str.split(",");

                // parseInt errors end in the catch, which returns false so the constructor falls
                // back to the default.
                for (int i = 0; i < items.length; ++i) {
                    lineup.add(Integer.parseInt(items[i]));
                }

                // インデックスチェック
                boolean error = false;
                int index = 0;
                while (index < lineup.size()) {
                    // Only 0..types.length-1 is valid; one bad entry sets error and skips the rest
                    // of the rebuild.
                    if ((Integer) lineup.get(index) < types.length && (Integer) lineup.get(index) >= 0) {
                        ++index;
                        continue;
                    }
                    lineup.remove(index);
                    if (AssetPaths.getDebugMode() == 1) {
                        ISFramework.log("\u4e0d\u6b63\u30dc\u30bf\u30f3\u914d\u5217(\u914d\u5217\u7bc4\u56f2\u5916)");
                    }
                    error = true;
                }

                // 重複チェック
                if (!error) {
                    // Keeps the first occurrence of each value and removes later ones; for example
                    // "3,1,3" becomes [3, 1].
                    for (int i = 0; i < lineup.size(); ++i) {
                        int j = i + 1;
                        while (j < lineup.size()) {
                            if (lineup.get(i) == lineup.get(j)) {
                                lineup.remove(j);
                                if (AssetPaths.getDebugMode() == 1) {
                                    ISFramework.log("\u4e0d\u6b63\u30dc\u30bf\u30f3\u914d\u5217(\u30dc\u30bf\u30f3\u91cd\u8907)");
                                }
                            } else {
                                ++j;
                            }
                        }
                    }

                    // 不足しているステータスを末尾に追加
                    if (types.length != lineup.size() && types.length >= lineup.size() && types.length > lineup.size()) {
                        Vector missing = new Vector();

                        int typeIndex = 0;
                        while (typeIndex < types.length) {
                            int j = 0;

                            while (true) {
                                if (j < lineup.size()) {
                                    // Compares type values through types, so two indices that map
                                    // to the same type count as a match.
                                    if (types[typeIndex] != types[(Integer) lineup.get(j)]) {
                                        ++j;
                                        continue;
                                    }
                                } else {
                                    missing.add(typeIndex);
                                }

                                ++typeIndex;
                                break;
                            }
                        }

                        for (int i = 0; i < missing.size(); ++i) {
                            lineup.add((Integer) missing.get(i));
                        }
                    }

                    // After dedupe and fill, the lineup has one entry per type, which buildLineup
                    // needs.
                    this.buildLineup(slot, types, lineup);
                    return true;
                } else {
                    // Out-of-range entries were found; true is returned without calling
                    // buildLineup, so storage keeps whatever it held before.
                    return true;
                }
            }
        } catch (Exception ex) {
            // Any exception returns false, and the constructor then builds the default order.
            return false;
        }
    }

    /**
     * Starts the native side and then marks the manager as initialized, in that order.
     */
    public void initNative() {
        NativeConnection.initOnlineStatus();
        this.setInitialized(true);
    }

    /**
     * The declaration order matches the 0..7 indices used by statusToIndex and the static arrays.
     */
    public enum StatusType {
        NONE,
        PARTY,
        BUSY,
        AWAY,
        GUILD,
        GROUP,
        COOP,
        FRIEND
    }

    /**
     * Base entry of the lineup; the private constructor fills placeholder values (-1 ids, "????"
     * name), which each subclass below replaces with real values.
     */
    public class LineupSlot {
        protected String[] names;
        protected int typeIndex;
        protected int serverId;
        protected int displayIndex;
        protected String iconPath;
        protected int state;
        protected boolean enabled;

        /**
         * Only the subclasses and buildLineup's placeholder use this; slots start enabled.
         */
        private LineupSlot() {
            this.names = new String[]{"????"};
            this.typeIndex = -1;
            this.serverId = -1;
            this.displayIndex = -1;
            this.iconPath = "";
            this.state = -1;
            this.enabled = true;
        }

        public int getTypeIndex() {
            return this.typeIndex;
        }

        public String[] getNames() {
            return this.names;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public int getServerId() {
            return this.serverId;
        }

        /**
         * Called by loadShortcutLineup to apply saved flags; the flags are written back only
         * through serializeShortcutLineup.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Flips the flag; serializeShortcutLineup then writes -1 for this position while it is
         * disabled.
         */
        public void toggleEnabled() {
            if (this.enabled) {
                this.enabled = false;
            } else {
                this.enabled = true;
            }

        }
    }

    /**
     * Each subclass sets typeIndex and displayIndex to its fixed status index and takes serverId
     * from buildLineup's order value; names come from the localized string split into lines.
     */
    public class NoneSlot extends LineupSlot {
        public NoneSlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_none"));
            this.typeIndex = 0;
            this.serverId = serverId;
            this.displayIndex = 0;
            this.iconPath = statusIconPaths[0];
            this.state = 1;
            this.enabled = true;
        }

        /**
         * While PlayerActor reports isRewardReady, the name is replaced by "???"; the same rule
         * applies in every subclass below.
         */
        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 1; otherwise identical in shape to NoneSlot.
     */
    public class PartySlot extends LineupSlot {
        public PartySlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_party"));
            this.typeIndex = 1;
            this.serverId = serverId;
            this.displayIndex = 1;
            this.iconPath = statusIconPaths[1];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 2.
     */
    public class BusySlot extends LineupSlot {
        public BusySlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_busy"));
            this.typeIndex = 2;
            this.serverId = serverId;
            this.displayIndex = 2;
            this.iconPath = statusIconPaths[2];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 3, the status updateAwayTimer switches to.
     */
    public class AwaySlot extends LineupSlot {
        public AwaySlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_away"));
            this.typeIndex = 3;
            this.serverId = serverId;
            this.displayIndex = 3;
            this.iconPath = statusIconPaths[3];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 4.
     */
    public class GuildSlot extends LineupSlot {
        public GuildSlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_guild"));
            this.typeIndex = 4;
            this.serverId = serverId;
            this.displayIndex = 4;
            this.iconPath = statusIconPaths[4];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 5.
     */
    public class GroupSlot extends LineupSlot {
        public GroupSlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_group"));
            this.typeIndex = 5;
            this.serverId = serverId;
            this.displayIndex = 5;
            this.iconPath = statusIconPaths[5];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 6.
     */
    public class CoopSlot extends LineupSlot {
        public CoopSlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_coop"));
            this.typeIndex = 6;
            this.serverId = serverId;
            this.displayIndex = 6;
            this.iconPath = statusIconPaths[6];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }

    /**
     * Status index 7, the last position before cycleToNextStatus wraps to 0.
     */
    public class FriendSlot extends LineupSlot {
        public FriendSlot(int serverId) {
            super();
            this.names = ISFramework.splitLines(ISFramework.getString("online_status_friend"));
            this.typeIndex = 7;
            this.serverId = serverId;
            this.displayIndex = 7;
            this.iconPath = statusIconPaths[7];
            this.state = 1;
            this.enabled = true;
        }

        @Override
        public String[] getNames() {
            boolean hidden = PlayerActor.getInstance().isRewardReady();
            if (hidden) {
                return new String[]{"???"};
            } else {
                return this.names;
            }
        }
    }
}

package app.group;

import app.actor.ActorRegistry;
import app.config.ConfigManager;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.input.ChatInput;
import app.item.ui.SceneManager;
import app.skill.CharaDataManager;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PartyMember;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

// Group menu screen: member list, invites, the member target menu and desired item assignment.
public class GroupMenu extends BaseScreen {
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};

    /**
     * Static, so it is shared by every instance.
     */
    public static boolean agencyPending = false;

    private Popup popup;

    private int cursorIndex;

    private ChatPanel chatPanel;

    private MenuState state, nextState;

    private int createState;

    public final String[] passLabels = {
            ISFramework.getString("group_pass_none"),
            ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only"), };

    public final String[] targetNames = {
        ISFramework.getString("party"),
        ISFramework.getString("friend"),
        ISFramework.getString("guild"),
        ISFramework.getString("targetmenu_target")
    };

    private int selectedIndex;

    private int selectedIndex2;

    /**
     * List tab index, always kept between 0 and 3 by the wraparound in handleInviteMenu.
     */
    private int inviteScroll;

    /**
     * Selected row in the invite list; -1 means none.
     */
    private int inviteIndex;

    private int cursorSide;

    /**
     * Cursor index for the equip picker, reset to 0 at the start of each assignment pass.
     */
    int cursorIndex3;

    private int lastIndex;

    /**
     * Agency slot being assigned: 0 to 4, and 5 means send.
     */
    private int itemStep;

    private List equipItems;

    private int equipIndex;

    private MessageDialog dialog;

    private boolean active;

    private GroupDraft setting;

    private ListScroller listView;

    private ListScroller memberCounter;

    private ListScroller inviteMenu;

    private String memoText;

    private List desiredItems;

    private final ConcurrentHashMap cacheMap;

    private final List groupMembers;

    private int ownerId;

    private ListScroller dialogView;

    /**
     * Values from 0 to 7 are set in handleTargetMenu, one per confirmation.
     */
    private int dialogAction;

    /**
     * Accumulated frame delta, compared against 10000 in checkChatTimeout.
     */
    private double chatTimeout;

    public class GroupDraft extends ComponentBase implements Cloneable {
        public final int slotCount;
        public short agencyIndex;
        public short orderIndex;
        public int mode;
        public List offerList;
        public List itemList;
        public int cursor;
        public int confirmCount;
        public int colorA;
        public int selectedIndex;
        public int flags;
        public List agencyItems;
        public List agencyCounts;
        public String message;
        public Item[] equipSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            super();
            this.slotCount = 4;
            this.agencyIndex = 0;
            this.orderIndex = 0;
            this.mode = 0;
            this.offerList = new ArrayList();
            this.itemList = new ArrayList();
            this.cursor = 0;
            this.confirmCount = 0;
            this.colorA = 1;
            // -1 means nothing is selected.
            this.selectedIndex = -1;
            this.flags = 0;
            this.agencyItems = new ArrayList();
            this.agencyCounts = new ArrayList();
            this.message = "";
            this.equipSlots = new Item[3];
            this.orderSlots = new Item[3];
        }

        @Override
        public void reset() {
            // Only message is cleared here on top of the base reset. Lists and slots keep their
            // contents.
            super.reset();
            this.message = "";
        }

        /**
         * Returns null when cloning is refused, so callers must check for it.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    private enum MenuState {
        S_INIT,
        S_NON_GROUP,
        S_CREATE_SETTING,
        S_CREATE_PASS,
        S_CREATE_MEMBER,
        S_DECISION,
        S_SETTING_CHECK,
        S_CREATE_SUCCESS,
        S_CREATE_FAIL,
        S_SEARCH,
        S_SEARCH_LIST,
        S_TRADE_NORMAL,
        S_TRADE_SELECT,
        S_TRADE_AGENCY,
        S_TRADE_ORDER,
        S_ENTER_ROOM,
        S_ENTER_INPUT_PASS,
        S_ENTER_CHECK,
        S_MEMBERLIST,
        S_SETTING_CHANGE,
        S_SETTING_PASS,
        S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET,
        S_INVITE_GROUP,
        S_TRADE_CONFIRM,
    }

    private void openGroupMenu() {
        // The sound plays and the scene switches before the state update.
        SceneManager.setMenu(4);

        SceneManager.changeScene(7);

        updateState();
    }

    private void handleInviteMenu() {
        // inviteScroll picks the list tab, 0 to 3. Tab 3 lists cacheMap, the others groupMembers,
        // and any other value leaves the count unchanged.
        switch (this.inviteScroll) {
            case 0:
            case 1:
                this.inviteMenu.handleTouch(this.groupMembers.size());
                break;
            case 2:
                this.inviteMenu.handleTouch(this.groupMembers.size());
                break;
            case 3:
                this.inviteMenu.handleTouch(this.cacheMap.size());
                break;
        }
        if (this.inviteMenu.isTapped()) {
            this.inviteIndex = this.inviteMenu.getSelectedIndex();
        }

        // Touch results come as pairs of object name and touch event
        int length = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        // Each touch takes two slots, so i always points at the object name, and that index is
        // what consumeTouch receives.
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {
                if (objName.equals("invite_anime_hit0")) {
                    // Tabs wrap both ways, 0 back to 3 and 3 on to 0. Scroll and selection reset
                    // because the list content changes.
                    if (--this.inviteScroll < 0) {
                        this.inviteScroll = 3;
                    }
                    refreshList();
                    this.inviteMenu.setScrollOffset(0);
                    this.inviteIndex = -1;
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("invite_anime_hit1")) {
                    if (++this.inviteScroll > 3) {
                        this.inviteScroll = 0;
                    }
                    refreshList();
                    this.inviteMenu.setScrollOffset(0);
                    this.inviteIndex = -1;
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("button_hit0")) {
                    // With nothing selected the touch is left unconsumed, and the return below
                    // still ends this poll.
                    if (this.inviteIndex != -1) {
                        ISFramework.consumeTouch(i);
                        PartyGroup pg = PlayerState.getInstance().getPartyGroup();

                        // A full group, where member count has reached rank, sends nothing and
                        // returns to the member list.
                        if (pg.getMembers().size() >= pg.rank) {
                            ChatLog.getInstance().addMessage(8, 0,
                                    ISFramework.getString("group_err_full"));
                            this.state = MenuState.S_MEMBERLIST;
                            return;
                        }

                        // sid 0 means no target was resolved. Only a positive sid is invited.
                        int sid = 0;
                        String name = "";

                        if (this.inviteScroll != 3) {
                            synchronized (this.groupMembers) {
                                // The selection can outlive a shrinking list, so the index is
                                // bounds-checked under the list's lock.
                                if (this.groupMembers.size() > this.inviteIndex) {
                                    sid = ((PartyMember) this.groupMembers
                                            .get(this.inviteIndex)).getId();
                                    name = ((PartyMember) this.groupMembers
                                            .get(this.inviteIndex)).getName();
                                }
                            }
                        } else {
                            synchronized (this.cacheMap) {
                                // Walks inviteIndex keys forward. If the map holds fewer keys, sid
                                // stays 0 and the lost-target message is shown.
                                Iterator it = this.cacheMap.keySet().iterator();
                                int d = 0;
                                while (d < this.inviteIndex && it.hasNext()) {
                                    it.next();
                                    d++;
                                }

                                if (it.hasNext()) {
                                    Integer next = (Integer) it.next();
                                    sid = ((Monster) this.cacheMap.get(next))
                                            .getCharaId();
                                    name = ((Monster) this.cacheMap.get(next))
                                            .getName();

                                    // The target is gone: reload the nearby list from the registry
                                    if (ActorRegistry.getInstance().findActor(sid) == null) {

                                        // Rebuilds the nearby list from the registry and zeroes
                                        // sid, so an actor that has left is reported as lost
                                        // instead of being invited.
                                        this.cacheMap.clear();

                                        ConcurrentHashMap monsters = ActorRegistry
                                                .getInstance().getActors();
                                        // Locks the registry map while copying its entries.
                                        synchronized (monsters) {
                                            Iterator<Integer> monsterIt = monsters
                                                    .keySet().iterator();
                                            Integer key;
                                            while (monsterIt.hasNext()) {
                                                key = monsterIt.next();
                                                this.cacheMap.put(key, (Monster) monsters
                                                        .get(key));
                                            }
                                        }
                                        sid = 0; 
                                    }
                                }
                            }
                        }

                        if (sid > 0) {
                            if (!PlayerState.getInstance().getPartyGroup()
                                    .hasMember(sid)) {

                                // newGroupInvite == 1 selects the newer invite request; any other
                                // value uses the older one.
                                if (GameConfig.newGroupInviteEnabled == 1) {
                                    NativeConnection.requestGroupInviteNew(sid);
                                } else {
                                    NativeConnection.requestGroupInvite(sid);
                                }
                                ChatLog.getInstance().addMessage(7, 0, String.format(
                                        ISFramework.getString("group_invite_target"),
                                        new Object[] { name }));
                            } else {
                                ChatLog.getInstance().addMessage(8, 0,
                                        ISFramework.getString("group_already_join"));
                            }
                        } else {
                            ChatLog.getInstance().addMessage(8, 0,
                                    ISFramework.getString("group_lost_target"));
                        }
                        this.state = MenuState.S_MEMBERLIST;
                    }
                    return;
                }
                if (objName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_MEMBERLIST;
                    return;
                }
            }
        }
    }

    /**
     * Adds each frame delta and fires once the total passes 10000, then starts again from 0 with
     * no carry-over. For example, deltas of 16 cross it on the 626th call, at 10016.
     */
    private void checkChatTimeout(int groupId) {
        this.chatTimeout += FrameTimer.getDeltaTime();

        if (this.chatTimeout > 10000.0D) {
            this.chatTimeout = 0.0D;

            NativeConnection.setGroupChatState(groupId, 0);

            ChatLog.getInstance()
                    .addMessage(8, 0,
                            ISFramework.getString("channel_scene_server_timeout"));
        }
    }

    private void handleMenu() {
        List entries;

        // An open dialog takes all input until it closes.
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }

        ChatLog chatlog = ChatLog.getInstance();
        entries = chatlog.getEntries();

        // Uses the same type index, 18, as the label passed to ChatInput below, so the list and
        // the input refer to the same entry type.
        entries = chatlog.filterByType(entries, 18);
        this.listView.handleTouch(entries.size());

        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        Vector members = PlayerState.getInstance().getPartyGroup()
                .getMembers();
        this.memberCounter.handleTouch(members.size());

        if (this.listView.isTapped()) {
            PartyGroup.GroupMember mem = group
                    .findMember(((ChatLog.LogEntry) entries.get(this.listView.getSelectedIndex())).getId());
            if (mem != null) {
                this.cursorIndex = mem.memberId;
                this.memoText = mem.memberName;
                // Scrolls the member list so the matched member's row sits at the top, at its
                // index times the row size.
                this.memberCounter
                        .setScrollOffset(group.indexOfMember(this.cursorIndex) *
                                this.memberCounter.getRowHeight());

                // Both autoTarget and targetMarker must be 1 before selection moves the field
                // target.
                if (GameConfig.autoTarget == 1 && GameConfig.targetMarker == 1) {
                    ActorRegistry.getInstance().selectActor(this.cursorIndex);
                }
            }
        }

        if (this.memberCounter.isTapped()) {
            int idx = this.memberCounter.getSelectedIndex();
            // The member at ownerId is excluded, so the target menu never opens on that entry. The
            // index is bounds-checked because the list can change between frames.
            if (members.size() > idx &&
                    ((PartyGroup.GroupMember) members.get(idx)).memberId != this.ownerId) {

                this.state = MenuState.S_MEMBER_TARGET;
                this.cursorIndex = ((PartyGroup.GroupMember) members.get(idx)).memberId;
                this.memoText = ((PartyGroup.GroupMember) members.get(idx)).memberName;

                if (GameConfig.autoTarget == 1 && GameConfig.targetMarker == 1) {
                    ActorRegistry.getInstance().selectActor(this.cursorIndex);
                }
            }
        }

        int length = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {
                if (objName.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_INVITE_GROUP;
                    return;
                }
                if (objName.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SETTING_CHANGE;
                    return;
                }
                if (objName.equals("menu_button_hit2")) {
                    ISFramework.consumeTouch(i);
                    this.dialog.showConfirm(new String[] { "",
                                    ISFramework.getString("group_dialog_remove"), "" },
                            ISFramework.getString("yes"), ISFramework.getString("no"));
                    return;
                }
                if (objName.equals("menu_button_hit3")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SETTING_CHECK;
                    return;
                }
                if (objName.equals("menu_button_hit4")) {
                    // Trade needs at least two members. Otherwise the touch stays unconsumed.
                    if (PlayerState.getInstance().getPartyGroup().getMembers()
                            .size() > 1) {
                        ISFramework.consumeTouch(i);
                        this.state = MenuState.S_TRADE_CONFIRM;
                    }
                    return;
                }
                if (objName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    openGroupMenu();
                    return;
                }
                if (objName.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open("", 0, 1, 26, ChatLog.LogEntry.labels[18]);
                    return;
                }
            }
        }
    }

    /**
     * Builds the desired-item list one agency slot per call: itemStep runs 0 to 4, and at 5 the
     * list is sent and reset. agencyItems must hold at least five lists, and offerList at least
     * itemStep + 1 entries. It runs only when the first member entry is not ownerId, and it sets
     * agencyPending even when it does nothing else.
     */
    private void assignDesiredItems() {
        PartyGroup group = PlayerState.getInstance().getPartyGroup();

        this.equipItems.clear();

        agencyPending = true;
        Vector members = group.getMembers();
        if (((PartyGroup.GroupMember) members.get(0)).memberId != this.ownerId) {
            this.cursorIndex3 = 0;
            this.lastIndex = 0;
            if (this.setting.agencyItems.size() > 0) {
                if (this.itemStep == 5) {
                    this.cursorSide = 0;
                    NativeConnection.sendDesiredClientItem();
                    NativeConnection.resetDesiredClientItem();
                    return;
                }

                List itemList = (List) this.setting.agencyItems.get(this.itemStep);
                // Several candidates for a non-consumable: let the player pick one from the equip list
                if (itemList.size() > 1 &&
                        ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                        !ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isConsumable()) {
                    NativeUImanager.loadSsaFileB(AssetPaths.basePath,
                            "/ui/equip3.dat", partsFiles[0], 1.0F);
                    NativeUImanager.AddBmpFile(AssetPaths.basePath,
                            "/ui/equip3.dat",
                            partsFiles[2]);
                    NativeUImanager.AddBmpFile(AssetPaths.basePath,
                            "/ui/equip3.dat",
                            partsFiles[1]);

                    NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
                    // Shifts the picker left by scale * equipIndex * 0.9, truncated to int. With
                    // scale 2 and equipIndex 3 that is 5.4, so the x offset is -5.
                    NativeUImanager.setPosition("/ui/equip3.dat",
                            -(int) (Painter.getScreenScale().getScale() * this.equipIndex * 0.9F), 0);

                    this.dialogView.setup("/ui/equip3.dat",
                            "scroll_hit", "scroll_viewport",
                            "scroll_singlesize", "scroll_icon",
                            "scroll_holder", "scroll_bar_hit");

                    this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);

                    this.equipItems.clear();
                    for (Iterator<Integer> iterator = itemList.iterator(); iterator.hasNext();) {
                        int item = ((Integer) iterator.next()).intValue();

                        boolean isExist = false;
                        // Candidates whose uid is already in desiredItems are left out of the
                        // picker.
                        for (Iterator iter = this.desiredItems.iterator(); iter.hasNext();) {
                            Item i = (Item) iter.next();
                            if (i.getUid() == item) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            this.equipItems.add(
                                    ItemManager.getInstance().getItemById(item));
                        }
                    }

                    // If no candidate is left, the placeholder keeps desiredItems aligned with
                    // itemStep.
                    if (this.equipItems.size() == 0) {
                        NativeConnection.addDesiredClientItem(0);
                        this.desiredItems.add(new Item());
                    }
                    this.itemStep++;
                    return;
                }

                // Each pass through this block adds exactly one server entry and one desiredItems
                // entry, with id 0 and a blank Item as the placeholder, so desiredItems stays
                // aligned with itemStep. It then advances and recurses until itemStep reaches 5.
                if (this.itemStep < 5) {
                    if (itemList.size() == 0) {
                        NativeConnection.addDesiredClientItem(0);
                        this.desiredItems.add(new Item());
                    } else if (ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                            ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isConsumable() &&
                            !ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isSpecialCategory()) {
                        // Stock left after covering this offer and every earlier offer with the
                        // same item id. For example, 10 in the bag with offers of 6 at steps 0 and
                        // 2 gives 10 - 6 - 6 = -2 at step 2, so a placeholder is sent. Exactly 0
                        // still counts as enough.
                        int itemCount = ItemManager
                                .getInstance()
                                .countItemCode(ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList.get(0)).intValue()).getItemId());
                        for (int i = 0; i < this.itemStep + 1; i++) {
                            if (((Item) this.setting.offerList.get(i)).getItemId() == ((Item) this.setting.offerList
                                    .get(this.itemStep)).getItemId()) {
                                itemCount -= ((Item) this.setting.offerList
                                        .get(i)).getSlotCount();
                            }
                        }
                        if (itemCount < 0) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            // Emptying this step's candidate list records that nothing was chosen
                            // for it.
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            NativeConnection.addDesiredClientItem(((Integer) itemList
                                    .get(0)).intValue());
                            this.desiredItems.add(ItemManager.getInstance()
                                    .findItemAny(((Integer) itemList.get(0)).intValue()));
                        }
                    } else if (ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()) != null &&
                            ItemManager.getInstance().getItemById(((Integer) itemList.get(0)).intValue()).isSpecialCategory()) {
                        // Special-category items are matched by item code plus atk. Earlier offers
                        // are subtracted whenever their atk matches h, whatever their item id.
                        short h = ((Item) this.setting.offerList
                                .get(this.itemStep)).getAtk();
                        int itemCount = ItemManager
                                .getInstance()
                                .countItemsByCodeAndAtk(ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList.get(0))
                                                .intValue()).getItemId(), h);
                        for (int i = 0; i < this.itemStep + 1; i++) {
                            if (((Item) this.setting.offerList.get(i))
                                    .getAtk() == h) {
                                itemCount -= ((Item) this.setting.offerList
                                        .get(i)).getSlotCount();
                            }
                        }

                        if (itemCount < 0) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            // Picks the first item from getLockedByFlag with the same item id and
                            // atk. If none matches, uid stays 0 and 0 is sent.
                            int uid = 0;
                            for (Iterator<Item> iterator1 = ItemManager
                                    .getInstance()
                                    .getLockedByFlag().iterator(); iterator1
                                    .hasNext();) {
                                Item item = (Item) iterator1.next();
                                if (item.getItemId() == ItemManager
                                        .getInstance()
                                        .getItemById(((Integer) itemList
                                                .get(0)).intValue())
                                        .getItemId() &&
                                        item.getAtk() == h) {
                                    uid = item.getUid();
                                    break;
                                }
                            }

                            NativeConnection.addDesiredClientItem(uid);
                            this.desiredItems.add(ItemManager.getInstance()
                                    .findItemAny(uid));
                        }
                    } else {
                        // A uid already chosen at an earlier step is not chosen again, so the same
                        // item is never desired twice.
                        boolean alreadyExist = false;
                        for (Iterator<Item> iterator1 = this.desiredItems
                                .iterator(); iterator1.hasNext();) {
                            Item item = (Item) iterator1.next();
                            if (item.getUid() == ((Integer) itemList
                                    .get(0)).intValue()) {
                                alreadyExist = true;
                                break;
                            }
                        }

                        if (ItemManager.getInstance().getItemById(
                                ((Integer) itemList.get(0))
                                        .intValue()) == null ||
                                alreadyExist) {
                            NativeConnection.addDesiredClientItem(0);
                            this.desiredItems.add(new Item());
                            this.setting.agencyItems.set(this.itemStep,
                                    new ArrayList());
                        } else {
                            NativeConnection.addDesiredClientItem(((Integer) itemList
                                    .get(0)).intValue());
                            this.desiredItems.add(ItemManager
                                    .getInstance().findItemAny(((Integer) itemList
                                            .get(0)).intValue()));
                        }
                    }
                    this.itemStep++;
                    assignDesiredItems();
                }
            }
        }
    }

    private void handleTargetMenu() {
        // An open private chat panel takes input first, then an open dialog.
        if (this.chatPanel != null) {
            this.chatPanel.update();
            return;
        }
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }
        int length = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        for (int i = 0; i < length; i += 2) {
            String objName = NativeUImanager.touchEventNames[i];
            String touch = NativeUImanager.touchEventNames[i + 1];
            if (touch.equals("DOWN")) {

                // dialogAction records which confirmation is open: 0 party, 1 friend, 2 guild, 3
                // trade, 4 master, 5 kick, 6 blacklist, 7 report.
                int tvid;
                PartyGroup group = PlayerState.getInstance().getPartyGroup();

                if (objName.equals("target_button_hit0")) {
                    // interactionMode 0 allows everyone, and 1 allows anyone not blacklisted; any
                    // other value blocks the action. Trade also requires the member to be present
                    // in the registry.
                    if ((GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(
                            this.cursorIndex))) &&
                            ActorRegistry.getInstance().findActor(this.cursorIndex) != null) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(String.format(
                                            ISFramework.getString("invite_group_trade_dialog"),
                                            new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 3;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit1")) {
                    // A disabled party invite returns without consuming the touch.
                    if (!ConfigManager.getInstance().isPartyAvailable())
                        return;
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_party_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 0;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit2")) {
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_friend_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 1;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit3")) {
                    if (GameConfig.interactionMode == 0 || (GameConfig.interactionMode == 1 && !ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        // The rank check uses the roster entry of PlayerActor's current target,
                        // not cursorIndex, and requires a rank above 1.
                        PartyMember pmem = PlayerState.getInstance()
                                .getRoster()
                                .findEntry(PlayerActor.getInstance().getTargetId());
                        if (pmem != null && 1 < pmem.getRank()) {
                            PartyGroup.GroupMember mem = group
                                    .findMember(this.cursorIndex);
                            if (mem != null) {
                                ISFramework.consumeTouch(i);
                                String playerName = CharaDataManager.getInstance()
                                        .getDisplayName(mem.memberName, mem.memberId);
                                String[] labels = ISFramework
                                        .splitLines(
                                                String.format(
                                                        ISFramework.getString("invite_group_guild_dialog"),
                                                        new Object[] { playerName }));
                                this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                                this.dialogAction = 2;
                            }
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit4")) {
                    // Negated form of the same interactionMode gate used by the other buttons.
                    if (GameConfig.interactionMode != 0 &&
                            (GameConfig.interactionMode != 1 || ActorRegistry.getInstance().isBlocked(this.cursorIndex))) {
                        return;
                    }
                    requestMemberAdd(this.cursorIndex);
                    ISFramework.consumeTouch(i);
                    return;
                }
                if (objName.equals("target_button_hit5")) {
                    // Only when ownerId is the group leader. The same gate applies to the kick
                    // button.
                    if (this.ownerId == group.getLeaderId()) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_master_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 4;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit6")) {
                    if (this.ownerId == group.getLeaderId()) {
                        PartyGroup.GroupMember mem = group
                                .findMember(this.cursorIndex);
                        if (mem != null) {
                            ISFramework.consumeTouch(i);
                            String playerName = CharaDataManager.getInstance()
                                    .getDisplayName(mem.memberName, mem.memberId);
                            String[] labels = ISFramework
                                    .splitLines(
                                            String.format(
                                                    ISFramework.getString("invite_group_kick_dialog"),
                                                    new Object[] { playerName }));
                            this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                            this.dialogAction = 5;
                        }
                    }
                    return;
                }

                if (objName.equals("target_button_hit7")) {
                    // A character already blacklisted, or one of the player's own, is refused with
                    // a message before any dialog opens.
                    if (ActorRegistry.getInstance().isBlocked(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("blacklist_fail"));
                        return;
                    }
                    if (hasMember(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("blacklist_my_chara_failed"));
                        return;
                    }
                    PartyGroup.GroupMember mem = group.findMember(this.cursorIndex);
                    if (mem != null) {
                        ISFramework.consumeTouch(i);
                        String playerName = CharaDataManager.getInstance()
                                .getDisplayName(mem.memberName, mem.memberId);
                        String[] labels = ISFramework
                                .splitLines(String.format(
                                        ISFramework.getString("acid_format_blacklist"),
                                        new Object[] { playerName,
                                                ActorRegistry.getInstance().getAccountId(mem.memberId) }));
                        this.dialog.showConfirm(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
                        this.dialogAction = 6;
                    }
                    return;
                }

                if (objName.equals("target_button_hit8")) {
                    if (hasMember(this.cursorIndex)) {
                        ISFramework.consumeTouch(i);
                        ChatLog.getInstance().addMessage(8, 0,
                                ISFramework.getString("report_my_chara_failed"));
                        return;
                    }
                    PartyGroup.GroupMember mem = group
                            .findMember(this.cursorIndex);
                    if (mem != null) {
                        ISFramework.consumeTouch(i);
                        // A fresh Popup is created for every report.
                        this.popup = new Popup();
                        this.popup.init();
                        tvid = mem.memberId;
                        String tvname = CharaDataManager.getInstance()
                                .getDisplayName(mem.memberName, mem.memberId);
                        this.popup.open(tvid, tvname, 5);
                        this.dialogAction = 7;
                    }
                    return;
                }

                if (objName.equals("target_button_hit9")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_MEMBERLIST;
                    // Both state and nextState are set, so a pending transition cannot override
                    // the return to the list.
                    this.nextState = MenuState.S_MEMBERLIST;
                    return;
                }

                // Only when privateChat is 1. This does not return, so later touches in the same
                // poll are still handled. From the next frame the panel takes all input.
                if (objName.equals("target_button_hit10") &&
                        GameConfig.privateChat == 1) {
                    ISFramework.consumeTouch(i);
                    this.chatPanel = new ChatPanel(this.cursorIndex);
                    this.chatPanel.open();
                }
            }
        }
    }
}

package app.group;

import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.ui.party.Painter;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.UiDrawer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.List;

public class GroupMenu extends BaseScreen {
    public static boolean agencyPending = false;

    private MenuState state;

    public final String[] categoryNames = {
        ISFramework.getString("group_category_all"),
        ISFramework.getString("group_category_idle"),
        ISFramework.getString("group_category_party"),
        ISFramework.getString("group_category_trade"),
        ISFramework.getString("group_category_guild")
    };
    private short categoryIndex;
    public final String[] passLabels = {
        ISFramework.getString("group_pass_none"),
        ISFramework.getString("group_pass_either"),
        ISFramework.getString("group_pass_only")
    };
    private short passIndex;
    private String inputText;
    private String memoText;
    private DragHandler cursorMenu = new DragHandler();
    private List memberList = new ArrayList<>();
    private int selectedIndex;
    private int listIndex;
    private int ownerId;
    private int actionCode;
    private int cursorSide;
    private List equipItems;
    private int equipIndex;
    private boolean cancelled;
    private boolean confirmFlag;
    private boolean active;
    private boolean extraPending;
    private boolean agencyToggled;
    private boolean pendingFlag;
    private boolean dirty;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupDraft setting;
    private GroupDraft currentTrade;
    private ListScroller listView;
    private UiDrawer ssaSprite;
    private ColorRect ssaDrawer;
    private final List roomList;
    private ItemMenuDialog agencyMenu;
    private int frameIndex;
    private ListScroller dialogView;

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

    /**
     * Editable room settings. equipSlots and orderSlots have 3 entries, indexed by agencyIndex and
     * orderIndex.
     */
    public class GroupDraft extends ComponentBase implements Cloneable  {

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
            // -1 marks no selection.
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
            // Clears the message as well as the base fields.
            super.reset();
            message = "";
        }

        public GroupDraft copy() {
            // GroupDraft implements Cloneable, so for GroupDraft itself the null return is not
            // reached. The clone is shallow.
            try {
                return (GroupDraft) this.clone();
            }
            catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * One room from a search result, copied field by field into the drafts when it is picked.
     */
    public class GroupSearchEntry extends ComponentBase {
        public Item agencyItem;
        public Item buyItem;
        public short minLevel;
        public short maxLevel;
        public int memberCount;
        public int cursor;
        public int confirmed;
        public int itemCount;
        public int groupId;
        public int flags;
        public List members;
        public List entries;
        public List blacklist;
        public List ids;
        public int count;
        public int capacity;
        public String name;
        public short currentMembers;
        public short entryState;

        public GroupSearchEntry() {
            super();
            this.minLevel = 0;
            this.maxLevel = 0;
            this.memberCount = 0;
            this.cursor = 0;
            this.confirmed = 0;
            this.itemCount = 1;
            // -1 until a group id is set.
            this.groupId = -1;
            this.flags = 0;
            this.members = new ArrayList();
            this.entries = new ArrayList();
            this.blacklist = new ArrayList();
            this.ids = new ArrayList();
            this.count = 0;
            this.capacity = 0;
            this.name = "";
            this.currentMembers = 0;
            this.entryState = 0;
        }
    }

    /**
     * Clears the per-screen flags. dirty and agencyPending are not touched here.
     */
    private void resetFlags() {
        this.cancelled = false;
        this.confirmFlag = false;
        this.active = false;
        this.extraPending = false;
        this.agencyToggled = false;
        this.pendingFlag = false;
    }

    private void drawSubMenu() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // Drawing the sub menu closes any open dialog, so the two are never shown together.
        if (this.dialog.isOpen()) {
            this.dialog.close();
        }
    }

    private void handleMenuInput() {
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        // The UI reports pairs: c[i] is a part id and c[i + 1] its event. So the loop steps by 2
        // and acts only on "DOWN".
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit0")) {
                    // ISFramework.consumeTouch(i) is called before acting on every handled press.
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.openGroupMenu();
                    return;
                }
            }
        }
    }

    private void openEquipList() {
        this.equipItems.clear();
        // agencyPending is static, so this flag is seen by every GroupMenu.
        agencyPending = true;
        this.dirty = true;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        this.dialogView.setup("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder",
            "scroll_bar_hit");
        this.dialogView.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
        this.equipItems.clear();
        final List<Item> list = new ArrayList<>();
        // Only equip slots 0, 1, 2 and 5 are offered. Empty slots (null) and items with more than
        // one slot are left out.
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(0)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(1)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(2)));
        list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipItemId(5)));
        for (final Item item : list) {
            if (item != null&&item.getSlotCount()<=1) {
                this.equipItems.add(item);
            }
        }
    }

    private void drawInputDialog() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // An empty entry shows the input prompt instead of blank text.
        if (this.inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat",
                "dialog_input_center");
        }
        else {
            Painter.drawPartTextCentered(this.inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat",
            "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat",
            "dialog_title_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // The delete button is drawn dimmed when there is nothing to delete. The color is reset
        // after it so later text is not dimmed.
        if (this.inputText.length() == 0) {
            Painter.setColor(-6515564);
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        Painter.setColor(-1);
    }

    private void handleCreateInput() {
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
                if (id.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    int act;
                    // Maps passIndex to the request value: 0 gives 1, 1 gives 0, 2 gives 2.
                    if (this.passIndex == 0) {
                        act = 1;
                    }
                    else if (this.passIndex == 1) {
                        act = 0;
                    }
                    else {
                        act = 2;
                    }
                    if (GameConfig.newGroupMode == 1) {
                        NativeConnection.requestGroupListNew((short)this.categoryIndex,
                            (short)act);
                    }
                    else {
                        NativeConnection.requestGroupList((short)this.categoryIndex,
                            (short)act);
                    }
                    // The search itself started above. The list screen shows rooms as they arrive
                    // in roomList.
                    this.state = MenuState.S_SEARCH_LIST;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.openGroupMenu();
                    return;
                }
                if (id.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    // Search categories cycle through all names, including index 0: 0 minus one
                    // gives 4 with 5 names.
                    if (--this.categoryIndex < 0) {
                        this.categoryIndex = (short)(this.categoryNames.length - 1);
                    }
                    return;
                }
                if (id.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (++this.categoryIndex >= this.categoryNames.length) {
                        this.categoryIndex = 0;
                    }
                    return;
                }
                if (id.equals("anime_hit2")) {
                    ISFramework.consumeTouch(i);
                    if (--this.passIndex < 0) {
                        this.passIndex = (short)(this.passLabels.length - 1);
                    }
                    return;
                }
                if (id.equals("anime_hit3")) {
                    ISFramework.consumeTouch(i);
                    if (++this.passIndex >= this.passLabels.length) {
                        this.passIndex = 0;
                    }
                    return;
                }
            }
        }
    }

    private void showTradeFrame() {
        // The trade frames are used only when the trade mode, the new group mode and category 3
        // all hold. Otherwise one fixed sub-menu frame is used.
        if (GameConfig.groupMenuMode == 1) {
            if (GameConfig.newGroupMode == 1 && this.setting.category == 3) {
                switch (this.setting.mode) {
                    case 0: {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                        break;
                    }
                    case 1: {
                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                        break;
                    }
                    case 2: {
                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                        break;
                    }
                    case 3: {
                        // Order view 0 and 2 also open their picker after choosing the frame.
                        switch (this.setting.orderIndex) {
                            case 0: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                this.openSlotPicker();
                                break;
                            }
                            case 1: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                break;
                            }
                            case 2: {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                this.openColorPicker();
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                        break;
                    }
                }
            }
            else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        }
        else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
        // The tint is reset to 255 on all channels on every call, so the sub menu never keeps an
        // earlier tint.
        this.ssaSprite.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }

    private void drawSettingMenu() {
        this.drawEntryMenu();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        this.ssaSprite.draw();
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu.dat", "setting_str2");
        if (this.currentTrade.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_setting"), "/ui/group_menu.dat",
                "setting_button_center0");
        }
        else {
            Painter.drawPartTextCentered(this.currentTrade.message, "/ui/group_menu.dat",
                "setting_button_center0");
        }
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu.dat", "setting_str3");
        // An empty name shows the input prompt in place of the name.
        if (this.currentTrade.text.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu.dat", "name_center");
        }
        else if (GameConfig.newGroupMode == 1) {
            final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_menu.dat",
                "name_str");
            this.cursorMenu.setBounds(partsPosition);
            this.cursorMenu.setText(this.currentTrade.text);
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            }
            else {
                Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu.dat", "name_center");
            }
        }
        else {
            Painter.drawPartTextCentered(this.currentTrade.text, "/ui/group_menu.dat", "name_center");
        }
        // category indexes categoryNames, so it must stay 0 to 4.
        Painter.drawPartTextCentered(this.categoryNames[this.currentTrade.category], "/ui/group_menu.dat",
            "category_center");
        // Shows the member limit against the maximum, e.g. limit 8 gives " 8 / 24".
        Painter.drawPartTextCentered(String.format("%1$2d / %2$2d", this.currentTrade.lineHeight, (short)24),
            "/ui/group_menu.dat", "people_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu.dat", "button_center1");
    }

    private void handleSearchListInput() {
        // While the dialog is open only the dialog gets input, and the list and buttons are
        // ignored this frame.
        if (this.dialog.isOpen()) {
            this.dialog.update();
            return;
        }
        // Refreshes the item count every frame so the scroller tracks the current size of
        // roomList.
        this.listView.handleTouch(this.roomList.size());
        if (this.listView.isTapped()) {
            final int selectedPosition = this.listView.getSelectedIndex();
            // The size check and the read happen under the roomList lock. The selected position
            // can be past the end, and that selection is then ignored.
            synchronized (this.roomList) {
                if (this.roomList.size() > selectedPosition) {
                    final GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(selectedPosition);
                    // lineHeight holds the room's capacity. A full room gives a chat error and
                    // leaves the state unchanged.
                    if (entry.currentMembers < entry.lineHeight) {
                        this.state = MenuState.S_ENTER_ROOM;
                        this.selectedIndex = selectedPosition;
                        if (GameConfig.newGroupMode == 1) {
                            this.currentTrade.text = entry.text;
                            this.currentTrade.category = entry.category;
                            this.setting.category = entry.category;
                            this.setting.agencyIndex = entry.minLevel;
                            this.setting.orderIndex = entry.maxLevel;
                            this.setting.mode = entry.memberCount;
                            this.setting.cursor = entry.cursor;
                            this.setting.confirmCount = entry.confirmed;
                            this.setting.colorA = entry.itemCount;
                            this.setting.selectedIndex = entry.groupId;
                            this.setting.flags = entry.flags;
                            this.setting.offerList = entry.members;
                            this.setting.itemList = entry.entries;
                            // minLevel and maxLevel are used as slot indexes, so they must be 0 to
                            // 2 for these 3-element arrays. The lists below are shared by
                            // reference with the entry.
                            this.setting.equipSlots[this.setting.agencyIndex] = entry.buyItem;
                            this.setting.orderSlots[this.setting.orderIndex] = entry.agencyItem;
                            this.setting.agencyItems = entry.blacklist;
                            // Stores colorA and flags under keys 46 and 47 for handleDialogInput
                            // to read back.
                            PlayerData.getInstance().setSetting(46, this.setting.colorA);
                            PlayerData.getInstance().setSetting(47, this.setting.flags);
                        }
                    }
                    else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                    }
                }
            }
        }
        final int size = NativeUImanager.collectTouchEvents("/ui/group_menu.dat");
        for (int i = 0; i < size; i += 2) {
            final String id = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                if (id.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                if (id.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_SEARCH;
                    return;
                }
                // Refreshes the list with the current filters and stays in S_SEARCH_LIST.
                if (id.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    int act;
                    if (this.passIndex == 0) {
                        act = 1;
                    }
                    else if (this.passIndex == 1) {
                        act = 0;
                    }
                    else {
                        act = 2;
                    }
                    if (GameConfig.newGroupMode == 1) {
                        NativeConnection.requestGroupListNew((short)this.categoryIndex,
                            (short)act);
                    }
                    else {
                        NativeConnection.requestGroupList((short)this.categoryIndex,
                            (short)act);
                    }
                    return;
                }
                if (id.equals("menu_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    this.state = MenuState.S_CREATE_SETTING;
                    return;
                }
            }
        }
    }

    private void loadRoomInfo() {
        final PartyGroup pg = PlayerState.getInstance().getPartyGroup();
        this.setting.text = pg.groupName;
        this.setting.lineHeight = pg.rank;
        this.setting.category = pg.flags;
        // Only the leader gets the saved chat password, and only if no message is set yet.
        // Everyone else has it cleared.
        if (PlayerActor.getInstance().getTargetId() == pg.getLeaderId()) {
            if (this.setting.message.length() == 0) {
                this.setting.message = this.getSavedChatPass();
            }
        }
        else {
            this.setting.message = "";
        }
        if (GameConfig.newGroupMode == 1 && pg.groupId != 0) {
            this.setting.agencyIndex = pg.lootRule;
            this.setting.orderIndex = pg.expRule;
            this.setting.category = pg.flags;
            this.setting.mode = pg.pendingId;
            this.setting.cursor = pg.joinTime;
            this.setting.confirmCount = pg.inviteTime;
            this.setting.colorA = pg.phase;
            this.setting.selectedIndex = pg.lastLeaderId;
            this.setting.flags = pg.count;
            this.setting.offerList = pg.slots;
            this.setting.itemList = pg.reserveSlots;
            this.setting.agencyCounts = pg.counters;
            // lootRule and expRule index the 3-element slot arrays, so they must be 0 to 2. With
            // no item, each array is replaced by three empty Items, so no slot is null.
            if (pg.leader != null&&pg.leader.getItemId()!=0) {
                this.setting.equipSlots[pg.lootRule] = pg.leader;
            }
            else {
                this.setting.equipSlots = new Item[3];
                for (int i = 0; i < 3; ++i) {
                    this.setting.equipSlots[i] = new Item();
                }
            }
            if (pg.subLeader != null&&pg.subLeader.getItemId()!=0) {
                this.setting.orderSlots[pg.expRule] = pg.subLeader;
            }
            else {
                this.setting.orderSlots = new Item[3];
                for (int i = 0; i < 3; ++i) {
                    this.setting.orderSlots[i] = new Item();
                }
            }
            // A new list, so edits to agencyItems do not change pg.pendingSlots. The other lists
            // are shared with pg.
            this.setting.agencyItems = new ArrayList(pg.pendingSlots);
        }
        // currentTrade is the editable copy and setting keeps the loaded values, which cancel
        // restores. The copy is shallow, so lists and arrays are shared.
        this.currentTrade = this.setting.copy();
        // inputText starts as its own String holding the current password.
        this.inputText = new String(this.currentTrade.message);
    }

    private void drawSubMenuOverlay() {
        this.drawSettingMenu();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // Same rule as drawSubMenu: an open dialog is closed when the sub menu is drawn.
        if (this.dialog.isOpen()) {
            this.dialog.close();
        }
    }

    private void handleDialogInput() {
        if (!this.isGroupChatActive()) {
            final int size = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
            for (int i = 0; i < size; i += 2) {
                final String id = NativeUImanager.touchEventNames[i];
                if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                    final int leaderId = PlayerState.getInstance().getLeaderId();
                    if (id.equals("dialog_button_hit0")) {
                        // Only the leader may apply changes. A non-leader's press returns without
                        // ISFramework.consumeTouch, so it is not consumed.
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // In the new group mode a trade room (category 3) sends no settings here;
                        // it goes straight to its trade screen below.
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.category != 3) {
                                // Values 46 and 47 were stored when a room was picked from the
                                // search list, and are read back here before sending.
                                this.setting.colorA = PlayerData.getInstance().getSetting(46);
                                this.setting.flags = PlayerData.getInstance().getSetting(47);
                                // An empty name is replaced by the default title built from the
                                // player's name, so an empty title is never sent.
                                if (this.currentTrade.text.length() == 0) {
                                    this.currentTrade.text = String.format(ISFramework.getString("group_title_default"),
                                        PlayerActor.getInstance().getPlayerName());
                                    // Sends a copy so later edits to currentTrade do not change
                                    // what was sent. The clone is shallow, so lists and slot
                                    // arrays stay shared.
                                    this.sendTradeSettings(this.currentTrade.copy());
                                }
                                else if (this.isValidName(this.currentTrade.text)) {
                                    this.sendTradeSettings(this.currentTrade.copy());
                                }
                                else {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                    this.state = MenuState.S_MEMBERLIST;
                                }
                            }
                        }
                        else if (this.isValidName(this.currentTrade.text)) {
                            this.sendTradeSettings(this.currentTrade.copy());
                        }
                        else {
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.category == 3) {
                                // Turns the trade mode into a state by offset from S_TRADE_NORMAL,
                                // so mode 0 to 3 gives S_TRADE_NORMAL, S_TRADE_SELECT,
                                // S_TRADE_AGENCY and S_TRADE_ORDER. Keep those four constants
                                // together and in this order. A mode above 3 lands on an unrelated
                                // state, and above 13 runs past the 25 constants and throws.
                                this.state = MenuState.values()[MenuState.S_TRADE_NORMAL
                                    .ordinal() + this.setting.mode];
                            }
                            else {
                                this.state = MenuState.S_MEMBERLIST;
                            }
                        }
                        else {
                            this.state = MenuState.S_MEMBERLIST;
                        }
                        return;
                    }
                    // Cancel: returns to the member list and, in the new group mode, puts
                    // currentTrade's category back to the saved one, choosing the frame that
                    // matches it.
                    if (id.equals("dialog_button_hit1")) {
                        ISFramework.consumeTouch(i);
                        this.state = MenuState.S_MEMBERLIST;
                        if ((GameConfig.newGroupMode == 1)&&this.currentTrade.category != this.setting.category) {
                            if (GameConfig.newGroupMode == 1) {
                                if (this.setting.category == 3) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    this.frameIndex = 4;
                                }
                                else if (GameConfig.groupMenuMode == 1) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                    this.frameIndex = 8;
                                }
                                else {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                    this.frameIndex = 4;
                                }
                            }
                            this.currentTrade.category = this.setting.category;
                        }
                        return;
                    }
                    else if (id.equals("anime_hit2")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // Category steps through 1 to categoryNames.length - 1 and never reaches
                        // index 0 here. With 5 names, 1 minus one wraps to 4.
                        --this.currentTrade.category;
                        if (this.currentTrade.category < 1) {
                            this.currentTrade.category = (short)(this.categoryNames.length - 1);
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.category == 3 && this.setting.mode != 0) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.frameIndex = 4;
                            }
                            else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.frameIndex = 8;
                            }
                            else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.frameIndex = 4;
                            }
                        }
                        return;
                    }
                    else if (id.equals("anime_hit3")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        ++this.currentTrade.category;
                        // With 5 names, 4 plus one wraps back to 1, skipping index 0.
                        if (this.currentTrade.category >= this.categoryNames.length) {
                            this.currentTrade.category = 1;
                        }
                        if (GameConfig.newGroupMode == 1) {
                            if (this.currentTrade.category == 3 && this.setting.mode != 0) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                this.frameIndex = 9;
                            }
                            else if (GameConfig.groupMenuMode == 1) {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                this.frameIndex = 8;
                            }
                            else {
                                NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                this.frameIndex = 4;
                            }
                        }
                        return;
                    }
                    else if (id.equals("minus_hit")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // lineHeight is the room's member limit and cycles through 1 to 24. 1
                        // minus one gives 0, which wraps to 24.
                        final short lineHeight = this.currentTrade.lineHeight;
                        this.currentTrade.lineHeight = (short)(lineHeight - 1);
                        if (this.currentTrade.lineHeight < 1) {
                            this.currentTrade.lineHeight = 24;
                            return;
                        }
                        return;
                    }
                    else if (id.equals("plus_hit")) {
                        if (this.ownerId != leaderId) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        final short lineHeight2 = this.currentTrade.lineHeight;
                        this.currentTrade.lineHeight = (short)(lineHeight2 + 1);
                        // 24 plus one gives 25, which wraps to 1.
                        if (this.currentTrade.lineHeight > 24) {
                            this.currentTrade.lineHeight = 1;
                            return;
                        }
                        return;
                    }
                    else {
                        if (id.equals("name_hit")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            // Opens text entry on the current name, with the height taken from
                            // computeHeight.
                            ChatInput.open(this.currentTrade.text, 0, 1, this.setting.computeHeight());
                            return;
                        }
                        if (id.equals("people_hit")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            this.state = MenuState.S_SETTING_CHANGE_MEMBER;
                            return;
                        }
                        else if (id.equals("setting_button_hit0")) {
                            if (this.ownerId != leaderId) {
                                return;
                            }
                            ISFramework.consumeTouch(i);
                            this.state = MenuState.S_SETTING_PASS;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared defaults for the drafts and search entries. lineHeight is the member limit and stays
     * between minCount and maxCount (1 to 24).
     */
    public abstract class ComponentBase {
        public final short minCount = 1;
        public final short maxCount = 24;
        private final int paddingX = 16;
        private final int paddingY = 16;
        public final int rowHeight = 20;
        private final int cellHeight = 32;
        public String text;
        public short category;
        public short lineHeight;

        public ComponentBase() {
            this.text = "";
            this.category = 1;
            this.lineHeight = 24;
        }

        /**
         * Sets the same values as the constructor, so keep the two in step.
         */
        public void reset() {
            this.text = "";
            this.category = 1;
            this.lineHeight = 24;
        }

        /**
         * 32 in the new group mode, otherwise 16.
         */
        public int computeHeight() {
            if (GameConfig.newGroupMode == 1) {
                return 32;
            }
            int layout = GameConfig.layoutMode;
            return 16;
        }
    }
}

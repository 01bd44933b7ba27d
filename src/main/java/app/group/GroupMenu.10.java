package app.group;

import app.core.GameConfig;
import app.input.ChatInput;
import app.skill.PartyMember;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.skill.ShopSubDialog;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import app.ui.party.SsaImage;
import app.ui.party.StatusView;
import app.ui.party.UiDrawer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;
import java.util.ArrayList;
import java.util.List;

public class GroupMenu extends BaseScreen {
    /**
     * Index 0 and 1 are the two states of the check icon.
     */
    static final String[] CHECK_ICONS = {"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};
    /**
     * Static, so it is shared by every GroupMenu instance.
     */
    public static boolean helpShown = false;
    private StatusView statusView;
    private MenuState state;
    private int selectedIndex;
    private int inviteIndex;
    private int inviteScroll;
    private int ownerId;
    private double chatTimeout;
    private ColorMenu.SlotOption callback;
    public final String[] categoryNames = {ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"),
            ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"),
            ISFramework.getString("group_category_guild")};
    public final String[] targetNames = {ISFramework.getString("party"), ISFramework.getString("friend"), ISFramework.getString("guild"),
            ISFramework.getString("targetmenu_target")};
    private DragHandler cursorMenu = new DragHandler();
    private int selectedIndex2;
    private int editIndex;
    private int subMode;
    private String lastHitName;
    private int tradeStep;
    private int cursorSide;
    private int listCount;
    private int waitCount;
    private int itemCount;
    private int agencyStep;
    private boolean inputLocked;
    private boolean pickingDesired;
    private boolean pickingReward;
    private boolean pickingAgency;
    private boolean pickingOrder;
    private int dialogCode;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupDraft setting;
    private ListScroller listView;
    private ListScroller inviteMenu;
    private UiDrawer uiDrawer;
    private ColorRect ssaDrawer;
    private final List roomList;
    private final List groupMembers;
    private List memberList2;
    private ItemSelectMenu itemMenu;
    private ItemMenuDialog agencyMenu;
    private SsaImage[] checkIcons;

    public class GroupDraft extends ComponentBase implements Cloneable {
        public final int slotCount;
        public short agencyIndex;
        public short orderIndex;
        public int mode;
        public List desiredList;
        public List offerList;
        public int cursor;
        public int confirmCount;
        public int colorA;
        public int selectedIndex;
        public int flags;
        public List updateTimer;
        public List stateItemList;
        public String message;
        public Item[] equipSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            super();
            this.slotCount = 4;
            this.agencyIndex = 0;
            this.orderIndex = 0;
            this.mode = 0;
            this.desiredList = new ArrayList<>();
            this.offerList = new ArrayList<>();
            this.cursor = 0;
            this.confirmCount = 0;
            this.colorA = 1;
            // -1 means no entry is selected yet.
            this.selectedIndex = -1;
            this.flags = 0;
            this.updateTimer = new ArrayList<>();
            this.stateItemList = new ArrayList<>();
            this.message = "";
            this.equipSlots = new Item[3];
            this.orderSlots = new Item[3];
        }

        @Override
        public void reset() {
            super.reset();
            // message is cleared in addition to whatever the base reset clears.
            this.message = "";
        }

        /**
         * Returns null only if clone throws CloneNotSupportedException.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) this.clone();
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
        S_TRADE_CONFIRM
    }

    public class GroupSearchEntry extends ComponentBase {
        public Item agencyItem;
        public Item buyItem;
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount = 0;
        public int capacity2 = 0;
        public int confirmed = 0;
        public int itemCount = 1;
        public int groupId = -1;
        public int countW = 0;
        public List members = new ArrayList<>();
        public List entries = new ArrayList<>();
        public List blacklist = new ArrayList<>();
        public List ids = new ArrayList<>();
        public int count = 0;
        public int capacity = 0;
        public String name = "";
        public short flagA = 0;
        public short entryState = 0;

        public GroupSearchEntry() {
            super();
        }
    }

    private void handleMemberListClick() {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            // Touch events come in pairs of part name and action, hence the step of 2. Only a DOWN
            // on button_hit1 returns to the member list.
            if (events[i + 1].equals("DOWN") && key.equals("button_hit1")) {
                ISFramework.consumeTouch(i);
                this.state = MenuState.S_MEMBERLIST;
                return;
            }
        }
    }

    /**
     * Linear scan by character id; an empty memberList2 gives false.
     */
    private boolean hasMember(int characterId) {
        for (NativeConnection.MemberEntry entry : (List<NativeConnection.MemberEntry>) this.memberList2) {
            if (entry.player.getCharacterId() == characterId) {
                return true;
            }
        }
        return false;
    }

    private void drawCreateMenu() {
        // The search list is drawn first so the sub menu and its labels cover it.
        this.drawSearchList();
        this.ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        this.uiDrawer.draw();
        Painter.setColor(-1);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        Painter.drawPartTextCentered(ISFramework.getString("group_enter_room"), "/ui/group_menu_sub.dat", "create_center");
        Painter.drawPartTextCentered(ISFramework.getString("group_enter"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        // selectedIndex is read under the roomList lock and is only used when it is below the list
        // size, so an empty list draws no room details.
        synchronized (this.roomList) {
            if (this.roomList.size() > this.selectedIndex) {
                GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(this.selectedIndex);

                if (GameConfig.newGroupMode == 1) {
                    int[] rect = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                    this.cursorMenu.setBounds(rect);
                    this.cursorMenu.setText(entry.title);
                    // Names too wide for the field scroll instead of being centered
                    if (!this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                        Painter.drawPartTextCentered(entry.title, "/ui/group_menu_sub.dat", "name_center");
                    } else {
                        this.cursorMenu.draw();
                    }
                } else {
                    Painter.drawPartTextCentered(entry.title, "/ui/group_menu_sub.dat", "name_center");
                }
                // categoryIndex must index categoryNames, which has five entries (0 to 4).
                Painter.drawPartTextCentered(this.categoryNames[entry.categoryIndex], "/ui/group_menu_sub.dat", "category_center");
                // entryState 0 is shown as having no password; any other value is shown as
                // password only.
                if (entry.entryState == 0) {
                    Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
                } else {
                    Painter.drawPartTextCentered(ISFramework.getString("group_pass_only"), "/ui/group_menu_sub.dat", "password_center");
                }
            }
        }
    }

    private void handleTradeInput2() {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        // slot is shared by both branches, but only one branch runs before the method returns, so
        // whichever loop uses it starts from 0.
        int slot = 0;
        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (!events[i + 1].equals("DOWN")) continue;
            if (key.equals("button_hit0")) {
                PartyGroup group = PlayerState.getInstance().getPartyGroup();
                // The branch depends on whether the first party member is ownerId. Each side
                // checks that it can pay its own spina and has room for the items it will receive.
                if (group.getMembers().size() > 0 && ((PartyGroup.GroupMember) group.getMembers().get(0)).memberId != this.ownerId) {
                    if (this.setting.mode == 1 && this.cursorSide != 0) {
                        return;
                    }

                    for (int index = 0; index < this.setting.desiredList.size(); ++index) {
                        // updateTimer is read by the same index as desiredList, so it needs at
                        // least as many entries. A desired item whose list is still empty blocks
                        // the trade.
                        if (((Item) this.setting.desiredList.get(index)).getItemId() != 0 && ((List) this.setting.updateTimer.get(index)).size() == 0) {
                            return;
                        }
                    }

                    // Not enough spina, or the resulting amount would overflow an int
                    if (PlayerActor.getInstance().getCooldown() < this.setting.cursor || (double) this.setting.confirmCount + PlayerActor.getInstance().getCooldown() - this.setting.cursor > 2.147483647E9D) {
                        return;
                    }

                    int usedSlots = 0;
                    // usedSlots carries the slots already claimed by earlier items into each
                    // getSlotsNeeded call. A result of -1 ends the attempt with nothing sent.
                    for (; slot < this.setting.offerList.size(); ++slot) {
                        if (((Item) this.setting.offerList.get(slot)).getItemId() != 0) {
                            int needed;
                            // Consumables are checked with their stack count; every other item
                            // counts as a single unit.
                            if (((Item) this.setting.offerList.get(slot)).isConsumable()) {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.offerList.get(slot)).getItemId(), ((Item) this.setting.offerList.get(slot)).getSlotCount(), usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            } else {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.offerList.get(slot)).getItemId(), 1, usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            }
                            usedSlots += needed;
                        }
                    }
                } else if (group.getMembers().size() > 0 && ((PartyGroup.GroupMember) group.getMembers().get(0)).memberId == this.ownerId) {
                    for (int index = 0; index < this.setting.offerList.size(); ++index) {
                        // An offered item blocks the trade when its uid is no longer found in the
                        // inventory, or when it is dirty and currently equipped. A uid of 0 is
                        // never checked.
                        if (((Item) this.setting.offerList.get(index)).getUid() != 0 && (ItemManager.getInstance().findItemAny(((Item) this.setting.offerList.get(index)).getUid()) != null && ItemManager.getInstance().findItemAny(((Item) this.setting.offerList.get(index)).getUid()).isDirty() && PlayerActor.getInstance().hasItemEquipped(((Item) this.setting.offerList.get(index)).getUid()) || ItemManager.getInstance().findItemAny(((Item) this.setting.offerList.get(index)).getUid()) == null)) {
                            return;
                        }
                    }

                    // Same spina check with the roles swapped: on this side confirmCount is the
                    // amount paid and cursor the amount received, the reverse of the check for the
                    // other member.
                    if (PlayerActor.getInstance().getCooldown() < this.setting.confirmCount || (double) this.setting.cursor + PlayerActor.getInstance().getCooldown() - this.setting.confirmCount > 2.147483647E9D) {
                        return;
                    }

                    int usedSlots = 0;
                    for (; slot < this.setting.desiredList.size(); ++slot) {
                        if (((Item) this.setting.desiredList.get(slot)).getItemId() != 0) {
                            int needed;
                            if (((Item) this.setting.desiredList.get(slot)).isConsumable()) {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.desiredList.get(slot)).getItemId(), ((Item) this.setting.desiredList.get(slot)).getSlotCount(), usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            } else {
                                needed = ItemManager.getInstance().getSlotsNeeded(((Item) this.setting.desiredList.get(slot)).getItemId(), 1, usedSlots);
                                if (needed == -1) {
                                    return;
                                }
                            }
                            usedSlots += needed;
                        }
                    }
                }

                // Flags are reset and the touch consumed before the trade request, so the same tap
                // is not handled twice.
                this.resetFlags();
                ISFramework.consumeTouch(i);
                NativeConnection.resetGroupTrade(PlayerState.getInstance().getPartyGroup().groupId);
                this.dialog.showMessage(ISFramework.getString("tradeing"), ISFramework.getString("cancel"));
                // Code 3 goes with the trading dialog; the item option dialog in handleItemClick
                // uses 0.
                this.dialogCode = 3;
                return;
            }

            if (key.equals("button_hit1")) {
                ISFramework.consumeTouch(i);
                if (((PartyGroup.GroupMember) PlayerState.getInstance().getPartyGroup().getMembers().get(0)).memberId != this.ownerId) {
                    if (this.setting.mode == 1) {
                        this.cursorSide = 1;
                        this.assignDesiredItems();
                    }

                    if (this.setting.mode == 2) {
                        // Only agencyIndex 0 to 2 open frame 13; 0 refreshes trade items with step
                        // 0, 1 and 2 open equipment lists with step 1. Any other value does
                        // nothing.
                        switch (this.setting.agencyIndex) {
                            case 0:
                                this.agencyStep = 0;
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.refreshTradeItems();
                                return;
                            case 1:
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.agencyStep = 1;
                                this.showAgencyEquips();
                                return;
                            case 2:
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                this.agencyStep = 1;
                                this.showEquipMenu();
                                return;
                            default:
                                return;
                        }
                    }

                    // Mode 1 assigns the desired items and then goes back to the member list.
                    this.state = MenuState.S_MEMBERLIST;
                    return;
                }
                // The owner always goes straight back to the member list.
                this.state = MenuState.S_MEMBERLIST;
                return;
            }
        }
    }

    private void drawMemberList2() {
        int[] bounds = this.inviteMenu.getClipRect();
        int scroll = this.inviteMenu.getScrollOffset();
        int itemSize = this.inviteMenu.getRowHeight();
        Painter.setClip(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] frame = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");
        // The size and get calls run under the list's lock, so they see the same list.
        synchronized (this.groupMembers) {
            int count = this.groupMembers.size();
            int firstIndex = this.inviteMenu.getFirstVisibleIndex();
            // firstIndex + count + 1 is never below count when firstIndex is 0 or more, so this
            // bound is just count. At most 7 rows are drawn from firstIndex. For example,
            // firstIndex 10 and count 12 draw rows 10 and 11.
            int lastIndex = Math.min(firstIndex + count + 1, count);
            for (int index = firstIndex; index < lastIndex && index < firstIndex + 7; ++index) {
                if (this.inviteIndex == index) {
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-6515564);
                }
                int x = frame[0];
                // Rows are placed at their full list position minus the scroll offset. For
                // example, row height 40, index 3, scroll 100 and frame y 20 give y = 40.
                int y = itemSize * index - scroll + frame[1];
                Painter.drawString(((PartyMember) this.groupMembers.get(index)).getName(), x, y);
            }
        }
        Painter.clearClip();
    }

    private void handleItemClick(String side) {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (events[i + 1].equals("DOWN")) {
                // Hit part names run from side + "_item1_hit" to "_item5_hit" and map to indices 0
                // to 4. desiredList must have an entry at the chosen index.
                for (int row = 1; row < 6; ++row) {
                    if (key.equals(side + "_item" + Integer.valueOf(row).toString() + "_hit")) {
                        ISFramework.consumeTouch(i);
                        this.selectedIndex2 = row - 1;
                        this.lastHitName = side + "_item" + Integer.valueOf(row).toString() + "_hit";

                        // A filled row opens the edit / take-off / back dialog; an empty row opens
                        // the item picker instead.
                        if (((Item) this.setting.desiredList.get(this.selectedIndex2)).getItemId() != 0) {
                            this.dialogCode = 0;
                            this.dialog.showChoice(((Item) this.setting.desiredList.get(this.selectedIndex2)).getNameWithRefine(), ISFramework.getString("edit"), ISFramework.getString("sc_take_off"), ISFramework.getString("back"));
                        } else {
                            this.itemMenu.clear();
                            this.itemMenu.show();
                        }
                        // Only the first matching row is handled for this event; the loop then
                        // goes on to the next event.
                        break;
                    }
                }

                if (key.equals(side + "_spina_hit")) {
                    ISFramework.consumeTouch(i);
                    // editIndex 0 ties the text input to the spina field.
                    this.editIndex = 0;
                    int spina = this.setting.cursor;
                    // The current amount is prefilled, and the field starts empty when it is zero.
                    ChatInput.open(spina > 0 ? Integer.valueOf(spina).toString() : "", 0, 2, 10);
                    this.lastHitName = side + "_spina_hit";
                    return;
                }
            }
        }

    }

    private void showTradeState() {
        // orderIndex 0, 1 and 2 select frames 4, 5 and 6; any other value leaves the frame as it
        // is.
        switch (this.setting.orderIndex) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 4);
                this.openSlotPicker();
                break;
            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 5);
                break;
            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 6);
                this.openColorPicker();
        }
    }

    private void drawLogList() {
        List entries = ChatLog.getInstance().getEntries();
        List filtered = ChatLog.getInstance().filterByType(entries, 18);
        int[] bounds = this.listView.getClipRect();
        int scroll = this.listView.getScrollOffset();
        int rowHeight = this.listView.getRowHeight();
        int count = filtered.size();
        int firstIndex = this.listView.getFirstVisibleIndex();
        int lastIndex = Math.min(firstIndex + count + 1, count);
        Painter.setClip(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 3);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] frame = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "log_str");

        // The log shows at most 13 rows, taken only from entries of type 18.
        for (int index = firstIndex; index < lastIndex && index < firstIndex + 13; ++index) {
            int x = frame[0];
            int y = rowHeight * index - scroll + frame[1];
            int color = ((ChatLog.LogEntry) filtered.get(index)).getColor();
            String text = ((ChatLog.LogEntry) filtered.get(index)).getText();
            Painter.setColor(color);
            Painter.drawString(text, x, y);
        }

        Painter.clearClip();
    }

    private void checkItemToggle(String side) {
        int length = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");

        for (int i = 0; i < length; i += 2) {
            String[] events = NativeUImanager.touchEventNames;
            String key = events[i];
            if (events[i + 1].equals("DOWN")) {
                for (int row = 1; row < 6; ++row) {
                    if (key.equals(side + "_item" + Integer.valueOf(row).toString() + "_hit")) {
                        ISFramework.consumeTouch(i);
                        int previous = this.selectedIndex2;
                        this.selectedIndex2 = row - 1;
                        this.lastHitName = side + "_item" + Integer.valueOf(row).toString() + "_hit";
                        int current = this.selectedIndex2;
                        // The new row is kept only when it is in range, holds an item, input is
                        // not locked and no desired-item picker is open yet. Otherwise the earlier
                        // selection is restored.
                        if (current != -1 && current < this.setting.desiredList.size() && ((Item) this.setting.desiredList.get(this.selectedIndex2)).getItemId() != 0 && !this.inputLocked) {
                            boolean picking = this.pickingDesired;
                            if (!picking) {
                                // picking is false here, so this opens the picker by setting
                                // pickingDesired to true.
                                this.pickingDesired = !picking;
                                continue;
                            }
                        }
                        this.selectedIndex2 = previous;
                    }
                }
            }
        }

    }

    private void sendTradeSettings(GroupDraft draft) {
        this.chatTimeout = 0.0;
        if (GameConfig.newGroupMode == 1) {
            // Staging runs in this order: reset, desired items, reward items, item flags,
            // settings, and the create request last. Keep the request after everything it goes
            // with.
            NativeConnection.resetGroupDataNew();

            int flagIndex = 0;
            for (int index = 0; index < this.setting.desiredList.size(); ++index) {
                NativeConnection.groupDesiredSetItem(((Item) this.setting.desiredList.get(index)).getItemId(), ((Item) this.setting.desiredList.get(index)).getSlots()[0], ((Item) this.setting.desiredList.get(index)).getSlots()[1], ((Item) this.setting.desiredList.get(index)).getSlotCount(), ((Item) this.setting.desiredList.get(index)).getAtk(), ((Item) this.setting.desiredList.get(index)).getDef(), ((Item) this.setting.desiredList.get(index)).getRefine(), ((Item) this.setting.desiredList.get(index)).getStars(), ((Item) this.setting.desiredList.get(index)).getFlags(), ((Item) this.setting.desiredList.get(index)).getCategory(), ((Item) this.setting.desiredList.get(index)).getLevel());
            }

            for (int index = 0; index < this.setting.offerList.size(); ++index) {
                NativeConnection.groupRewardSetItem(((Item) this.setting.offerList.get(index)).getUid(), ((Item) this.setting.offerList.get(index)).getLevel());
            }

            for (; flagIndex < this.setting.stateItemList.size(); ++flagIndex) {
                NativeConnection.groupSetItemFlagList((Integer) this.setting.stateItemList.get(flagIndex));
            }

            GroupDraft current = this.setting;
            short agency = current.agencyIndex;
            short order = current.orderIndex;
            // equipSlots and orderSlots hold three entries each, so agencyIndex and orderIndex
            // must be 0 to 2 here. The chosen slot must hold an Item, because the arrays start out
            // filled with null.
            NativeConnection.setGroupTradeSettings(agency, order, (short) current.mode, (short) current.selectedIndex, (short) current.colorA, (short) current.flags, current.cursor, current.confirmCount, current.equipSlots[agency].getUid(), this.setting.orderSlots[this.setting.orderIndex].getUid());
            // An order slot with an item id but no uid is also sent by item id, slot count and
            // atk.
            if (this.setting.orderSlots[this.setting.orderIndex].getUid() == 0 && this.setting.orderSlots[this.setting.orderIndex].getItemId() != 0) {
                NativeConnection.setOrderEquipCrystaItem(this.setting.orderSlots[this.setting.orderIndex].getItemId(), this.setting.orderSlots[this.setting.orderIndex].getSlotCount(), this.setting.orderSlots[this.setting.orderIndex].getAtk());
            }

            NativeConnection.requestGroupCreateNew(draft.categoryIndex, draft.title, draft.message, draft.password);
        } else {
            // Any other server mode sends only the basic create request, with no trade items or
            // settings.
            NativeConnection.requestGroupCreate(draft.categoryIndex, draft.title, draft.message, draft.password);
        }

    }

    private void drawInviteMenu() {
        this.drawMemberScreen();
        this.ssaDrawer.draw();
        Painter.setColor(-1);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        // The invite button is dimmed while no member is selected (inviteIndex -1).
        if (this.inviteIndex != -1) {
            Painter.setColor(-1);
        } else {
            Painter.setColor(-6515564);
        }

        Painter.drawPartTextCentered(ISFramework.getString("group_invite_group"), "/ui/group_menu_sub.dat", "button_center0");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "button_center1");
        // inviteScroll indexes targetNames and must be 0 to 3. Index 3 uses drawMemberList instead
        // of the groupMembers list.
        Painter.drawPartTextCentered(this.targetNames[this.inviteScroll], "/ui/group_menu_sub.dat", "info_center0");
        if (this.inviteScroll != 3) {
            this.drawMemberList2();
        } else {
            this.drawMemberList();
        }

    }

    private void updateItemFlags() {
        // Item flags are handled only when serverMode is 1; the mode picks which side toggles
        // which list.
        if (GameConfig.newGroupMode == 1) {
            if (this.setting.mode == 1) {
                this.checkItemToggle("r");
                this.toggleSelectedItem("l");
            } else if (this.setting.mode == 2) {
                this.checkItemToggle("r");
                this.toggleAgency();
            } else if (this.setting.mode == 3) {
                this.toggleSelectedItem("r");
                this.handleOrderToggle();
            }

            // Each open picker is closed by its own close-button hit, checked separately.
            if (this.pickingDesired && ShopSubDialog.getInstance().checkCloseHit()) {
                this.pickingDesired = false;
            }

            if (this.pickingReward && ShopSubDialog.getInstance().checkCloseHit()) {
                this.pickingReward = false;
            }

            if (this.pickingAgency && ShopSubDialog.getInstance().checkCloseHit()) {
                this.pickingAgency = false;
            }

            if (this.pickingOrder && ShopSubDialog.getInstance().checkCloseHit()) {
                this.pickingOrder = false;
            }

        }

    }

    private void requestJoin(int groupId, String password) {
        // chatTimeout is zeroed before each request, as in sendTradeSettings.
        this.chatTimeout = 0.0;

        if (GameConfig.newGroupMode == 1) {
            NativeConnection.requestGroupJoinNew(groupId, password);
        } else {
            NativeConnection.requestGroupJoin(groupId, password);
        }

    }
}

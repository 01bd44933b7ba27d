package app.group;

import app.actor.ActorRegistry;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.skill.CharaDataManager;
import app.skill.GuildProfile;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.config.ConfigManager;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import app.input.TouchInput;
import java.util.ArrayList;
import java.util.List;
import game.battle.PlayerActor;
import app.math.TouchPoint;

public class GroupMenu extends BaseScreen {
    private static final String[] menuFiles = {"/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"};
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    static final String[] checkIconFiles = {"ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat"};
    private MenuState state;
    private MenuState nextState;
    private int mode2;
    private ColorRect ssaDrawer;
    private int cursorIndex;
    private int ownerId;
    private ColorMenu.ColorOption colorButton;
    private ColorMenu.SlotOption callback;
    private ChatPanel chatPanel;
    /**
     * The order of these names matches the orderIndex branches for order_hit1: slot, extraction,
     * color.
     */
    public final String[] createMenuNames = {ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
    private DragHandler cursorMenu = new DragHandler();
    private int subIndex;
    private int actionCode;
    private String lastHitName;
    private int inputValue;
    private double timer;
    private int pendingIndex;
    private int pendingValue;
    private boolean active;
    private boolean extractionPendingB;
    private List inviteRows;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupDraft setting;
    private GroupDraft currentTrade;
    private ListScroller memberCounter;
    private ColorRect subSsaDrawer;
    private ItemMenuDialog agencyMenu;

    /**
     * Draft of the group and trade settings. orderIndex selects into orderSlots, and selectedIndex
     * is -1 until an extraction slot is picked.
     */
    public class GroupDraft extends ComponentBase implements Cloneable {
        public final int flags;
        public short menuIndex;
        public short orderIndex;
        public int mode;
        public List offerList;
        public List itemList;
        public int agencyIndex;
        public int confirmCount;
        public int colorA;
        public int selectedIndex;
        public int stage;
        public List agencyItems;
        public List agencyCounts;
        public String message;
        public Item[] equipSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            super();
            this.flags = 4;
            this.menuIndex = 0;
            this.orderIndex = 0;
            this.mode = 0;
            this.offerList = new ArrayList<>();
            this.itemList = new ArrayList<>();
            this.agencyIndex = 0;
            this.confirmCount = 0;
            this.colorA = 1;
            this.selectedIndex = -1;
            this.stage = 0;
            this.agencyItems = new ArrayList<>();
            this.agencyCounts = new ArrayList<>();
            this.message = "";
            // Both slot arrays hold three entries, matching the three createMenuNames that
            // orderIndex cycles over. Shrinking them breaks the arrow handling.
            this.equipSlots = new Item[3];
            this.orderSlots = new Item[3];
        }

        @Override
        public void reset() {
            // message is reset to empty after the base reset, so it is never left stale.
            super.reset();
            this.message = "";
        }

        /**
         * Returns null if cloning is refused, so callers must check before use.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * The trade arrows step through these states by ordinal ± 1, so S_TRADE_NORMAL,
     * S_TRADE_SELECT, S_TRADE_AGENCY and S_TRADE_ORDER must stay adjacent and in this order.
     * Inserting or reordering constants here changes where the arrows lead.
     */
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

    private void drawGroupMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("group_title"), "/ui/group_menu.dat", "menu_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_target_group"), "/ui/group_menu.dat", "menu_button_center0");
        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_setting"), "/ui/group_menu.dat", "menu_button_center1");
        Painter.drawPartText(ISFramework.getString("group_room") + ":", "/ui/group_menu.dat", "search_str0");
        if (GameConfig.newGroupMode == 1) {
            // With the trade flag on, the group name goes through cursorMenu's box. It is drawn
            // scrolling while isScrolling reports so. Otherwise it is static text.
            int[] positions = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "search_str1");
            this.cursorMenu.setBounds(positions);
            this.cursorMenu.setText(group.groupName);
            if (this.cursorMenu.isOverflowing(this.centerPartIndex)) {
                this.cursorMenu.draw();
            } else {
                Painter.drawPartText(group.groupName, "/ui/group_menu.dat", "search_str1");
            }
        } else {
            Painter.drawPartText(group.groupName, "/ui/group_menu.dat", "search_str1");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_menu_remove"), "/ui/group_menu.dat", "menu_button_center2");
        // Trade tips and request only appear with the trade flag on, currentTrade.count4 equal to
        // 3 and a nonzero setting mode.
        if (GameConfig.newGroupMode == 1 && this.currentTrade.count4 == 3 && this.setting.mode != 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_tips"), "/ui/group_menu.dat", "menu_button_center3");
            // The request button is greyed when the viewer is the leader and the group has fewer
            // than two members.
            if (this.ownerId == group.getLeaderId() && group.getMembers().size() < 2) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_menu_trade_request"), "/ui/group_menu.dat", "menu_button_center4");
            Painter.setColor(-1);
        }
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu.dat", "button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("chat"), "/ui/group_menu.dat", "button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_member"), "/ui/group_menu.dat", "member_center");
        // The count is drawn in the warning color once memberCount reaches rank. That color stays
        // set for the capacity text too.
        if (group.memberCount >= group.rank) {
            Painter.setColor(-65536);
        }
        // "%1$2d" pads to width 2, so 5 becomes " 5". Count and capacity are both drawn at
        // member_num_str. The leading spaces in the capacity string keep it from overlapping the
        // count.
        String numberOfMember = String.format("%1$2d", Short.valueOf(group.memberCount));
        Painter.drawPartText(numberOfMember, "/ui/group_menu.dat", "member_num_str");
        String capacity = "  /" + String.format("%1$2d", Short.valueOf(group.rank));
        Painter.drawPartText(capacity, "/ui/group_menu.dat", "member_num_str");
        int[] originalPositions = this.memberCounter.getClipRect();
        int offset = this.memberCounter.getScrollOffset();
        int scrollOffset = this.memberCounter.getRowHeight();
        int max = group.getMembers().size();
        int top = this.memberCounter.getFirstVisibleIndex();
        // For any top of 0 or more this is just max, so the loop never reads past the member list.
        // Example: top 3 with 10 members draws rows 3 to 8, six rows.
        int end = Math.min(top + max + 1, max);
        // The clip must be cleared after the rows so that later drawing is not trimmed.
        Painter.setClip(originalPositions);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 2);
        int yPos = 0;
        int i = top;
        // Draws at most six visible member rows
        while (i < end && i < top + 6) {
            // Rows are placed in list coordinates minus the scroll offset. Rows scrolled partly
            // out are trimmed by the clip set above. Example: row 4, row height 40, offset 100
            // gives y = 60.
            yPos = (i * scrollOffset) - offset;
            NativeUImanager.setPosition("/ui/group_menu_scroll.dat", (int) (0 * Painter.getScreenScale().getScaleX()), (int) (yPos * Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/group_menu_scroll.dat");
            if (max > i) {
                PartyGroup.GroupMember member = (PartyGroup.GroupMember) group.getMembers().get(i);
                // The blacklist color outranks the leader color for the name. Index 0 is treated
                // as the leader.
                if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                    Painter.setColor(-65536);
                } else if (i == 0) {
                    Painter.setColor(-10246974);
                } else {
                    Painter.setColor(-1);
                }
                Painter.drawPartText(member.memberName, "/ui/group_menu_scroll.dat", "member_name_str");
                // The color is reset here, so the blacklist color applies to the name only. The id
                // and level use the leader or normal color.
                if (i == 0) {
                    Painter.setColor(-10246974);
                } else {
                    Painter.setColor(-1);
                }
                if (GameConfig.charaIdFlag == 1 && CharaDataManager.getInstance().isIdVisible()) {
                    String user_id = String.format(ISFramework.getString("chara_id_format"), CharaDataManager.getInstance().getDisplayId(member.memberId));
                    Painter.drawPartText(user_id, "/ui/group_menu_scroll.dat", "member_id_str");
                }
                String lv = String.format("Lv%1$2d", Integer.valueOf(member.role));
                Painter.drawPartTextRight(lv, "/ui/group_menu_scroll.dat", "member_level_str");
                // cursorIndex is compared with a member id, not a row index. The cursor follows
                // the member when rows shift.
                if (member.memberId == this.cursorIndex) {
                    this.ssaDrawer.setPosition(0, yPos);
                    this.ssaDrawer.draw();
                }
            }
            i++;
        }
        Painter.clearClip();
        drawMenu();
        if (this.dialog.isOpen()) {
            this.dialog.draw();
        }
    }

    private void handleTradeButtons() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        // Hits are stored as name/event pairs
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN")) {
                if (button_hit_name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    validateSettings();
                    // Only the first matching DOWN hit is handled per call. Every branch returns
                    // right after changing state.
                    return;
                } else if (button_hit_name.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    // mode2 values 4, 7, 8 and 9 return to S_SETTING_CHANGE. Every other mode
                    // returns to S_CREATE_SETTING.
                    int i2 = this.mode2;
                    if (i2 != 4 && i2 != 7 && i2 != 8 && i2 != 9) {
                        this.state = MenuState.S_CREATE_SETTING;
                        return;
                    } else {
                        this.state = MenuState.S_SETTING_CHANGE;
                        return;
                    }
                } else if (button_hit_name.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    if (GameConfig.tradeSelectFlag == 1) {
                        // The left arrow reads nextState but writes state. With tradeSelectFlag
                        // set, it cycles over NORMAL and SELECT only. Otherwise it cycles over
                        // NORMAL through ORDER and wraps from NORMAL to ORDER. Example: with the
                        // flag off, nextState S_TRADE_AGENCY (ordinal 13) gives S_TRADE_SELECT
                        // (12).
                        if (this.nextState.ordinal() > MenuState.S_TRADE_NORMAL.ordinal()) {
                            this.state = MenuState.values()[this.nextState.ordinal() - 1];
                            return;
                        } else {
                            this.state = MenuState.S_TRADE_SELECT;
                            return;
                        }
                    } else if (this.nextState.ordinal() > MenuState.S_TRADE_NORMAL.ordinal()) {
                        this.state = MenuState.values()[this.nextState.ordinal() - 1];
                        return;
                    } else {
                        this.state = MenuState.S_TRADE_ORDER;
                        return;
                    }
                } else if (button_hit_name.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (GameConfig.tradeSelectFlag == 1) {
                        // The right arrow mirrors the left. Past the last trade state of the
                        // active range it wraps back to S_TRADE_NORMAL. With the flag set,
                        // S_TRADE_SELECT (12) fails the test and lands on NORMAL.
                        if (this.nextState.ordinal() < MenuState.S_TRADE_SELECT.ordinal()) {
                            this.state = MenuState.values()[this.nextState.ordinal() + 1];
                            return;
                        } else {
                            this.state = MenuState.S_TRADE_NORMAL;
                            return;
                        }
                    } else if (this.nextState.ordinal() < MenuState.S_TRADE_ORDER.ordinal()) {
                        this.state = MenuState.values()[this.nextState.ordinal() + 1];
                        return;
                    } else {
                        this.state = MenuState.S_TRADE_NORMAL;
                        return;
                    }
                }
            }
        }
    }

    private void drawTargetMenu() {
        // The group menu is drawn first, then shaded, so the target menu sits over it. Nothing
        // more is drawn if the cursor member is no longer in the group.
        drawGroupMenu();
        Painter.setFontSize(this.centerPartIndex);
        PartyGroup group = PlayerState.getInstance().getPartyGroup();
        PartyGroup.GroupMember member = group.findMember(this.cursorIndex);
        if (member != null) {
            this.subSsaDrawer.draw();
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(CharaDataManager.getInstance().getDisplayName(member.memberName, member.memberId), "/ui/group_menu_sub.dat", "target_title_center");
            if (GameConfig.reportFlag == 1) {
                Painter.drawPartTextCentered(String.format(ISFramework.getString("acid_format"), ActorRegistry.getInstance().getAccountId(member.memberId)), "/ui/group_menu_sub.dat", "target_acid_center");
            }
            // Trade is greyed when the target has no registered actor or is blacklisted while the
            // blacklist flag is on.
            if (ActorRegistry.getInstance().findActor(this.cursorIndex) == null || (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId))) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_trade"), "/ui/group_menu_sub.dat", "target_button_center0");
            // The party button is enabled only when parties are available and the target is not
            // blacklisted.
            if (ConfigManager.getInstance().isPartyAvailable() && !BlacklistScreen.containsEntry(member.memberId)) {
                Painter.setColor(-1);
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_party"), "/ui/group_menu_sub.dat", "target_button_center1");
            if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                Painter.setColor(-6515564);
            } else {
                Painter.setColor(-1);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_friend"), "/ui/group_menu_sub.dat", "target_button_center2");
            Painter.drawPartTextCentered(ISFramework.getString("group_target_mail"), "/ui/group_menu_sub.dat", "target_button_center4");
            GuildProfile guild = PlayerState.getInstance().getRoster().findGuild(PlayerActor.getInstance().getGuildId());
            // Guild invite needs a guild with more than one member and a target that is not
            // blacklisted.
            if (guild != null && 1 < guild.getMemberCount()) {
                if (GameConfig.blacklistFlag == 1 && BlacklistScreen.containsEntry(member.memberId)) {
                    Painter.setColor(-6515564);
                } else {
                    Painter.setColor(-1);
                }
            } else {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_guild"), "/ui/group_menu_sub.dat", "target_button_center3");
            Painter.setColor(-1);
            // Transferring leadership and kicking both share this color. Both are greyed unless
            // the viewer is the leader.
            if (this.ownerId != group.getLeaderId()) {
                Painter.setColor(-6515564);
            }
            Painter.drawPartTextCentered(ISFramework.getString("group_target_master"), "/ui/group_menu_sub.dat", "target_button_center5");
            Painter.drawPartTextCentered(ISFramework.getString("group_target_kick"), "/ui/group_menu_sub.dat", "target_button_center6");
            if (GameConfig.reportFlag == 1) {
                Painter.setColor(-1);
                Painter.drawPartTextCentered(ISFramework.getString("targetmenu_blacklist"), "/ui/group_menu_sub.dat", "target_button_center7");
                Painter.drawPartTextCentered(ISFramework.getString("targetmenu_report"), "/ui/group_menu_sub.dat", "target_button_center8");
            }
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "target_button_center9");
            if (GameConfig.profileFlag == 1) {
                Painter.setColor(-1);
                Painter.drawPartTextCentered(ISFramework.getString("chara_profile"), "/ui/group_menu_sub.dat", "target_button_center10");
            }
            if (this.dialog.isOpen()) {
                this.dialog.draw();
            }
            if (this.chatPanel != null) {
                this.chatPanel.draw();
            }
        }
    }

    private void handleTradeInput3() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN")) {
                if (button_hit_name.equals("arrow_hit1")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft = this.setting;
                    short s = groupDraft.orderIndex;
                    // orderIndex wraps within 0 to createMenuNames.length - 1. With three names, 2
                    // goes to 0 on this arrow. The opposite arrow takes 0 to 2.
                    if (s < this.createMenuNames.length - 1) {
                        groupDraft.orderIndex = (short) (s + 1);
                        showTradeState();
                        // break leaves only the hit loop. The touch loop below still runs this
                        // frame.
                        break;
                    }
                    groupDraft.orderIndex = 0;
                    showTradeState();
                    break;
                } else if (button_hit_name.equals("arrow_hit2")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft2 = this.setting;
                    short s2 = groupDraft2.orderIndex;
                    if (s2 > 0) {
                        groupDraft2.orderIndex = (short) (s2 - 1);
                        showTradeState();
                        break;
                    }
                    groupDraft2.orderIndex = (short) (this.createMenuNames.length - 1);
                    showTradeState();
                    break;
                } else if (button_hit_name.equals("order_hit1")) {
                    ISFramework.consumeTouch(i);
                    List invitedCharacterIds = new ArrayList<>();
                    // orderIndex 0 opens the equipment list. Index 1 opens EQUIP items with sort
                    // mode 6. Index 2 opens CRYSTA items with sort mode 4. Other values open
                    // nothing but still record actionCode and lastHitName.
                    short c = this.setting.orderIndex;
                    if (c == 0) {
                        openEquipList();
                    } else if (c != 1) {
                        if (c == 2) {
                            invitedCharacterIds.add(ItemMenuDialog.Category.CRYSTA);
                            this.agencyMenu.openWithCategories(true, invitedCharacterIds);
                            this.agencyMenu.setSortMode(4);
                        }
                    } else {
                        invitedCharacterIds.add(ItemMenuDialog.Category.EQUIP);
                        this.agencyMenu.openWithCategories(true, invitedCharacterIds);
                        this.agencyMenu.setSortMode(6);
                    }
                    this.actionCode = 2;
                    this.lastHitName = "order_hit1";
                } else if (button_hit_name.equals("extraction_hit1") || button_hit_name.equals("icon_hit0")) {
                    ISFramework.consumeTouch(i);
                    GroupDraft groupDraft3 = this.setting;
                    // orderSlots[orderIndex] must be non-null here. The draft constructor leaves
                    // every slot null. A slot is selectable only when its slot value is nonzero.
                    if (groupDraft3.orderSlots[groupDraft3.orderIndex].getSlots()[0] != 0) {
                        this.setting.selectedIndex = 0;
                    }
                } else if (button_hit_name.equals("extraction_hit2") || button_hit_name.equals("icon_hit1")) {
                    GroupDraft groupDraft4 = this.setting;
                    if (groupDraft4.orderSlots[groupDraft4.orderIndex].getSlots()[1] != 0) {
                        // Here the hit is accepted only when the slot value is nonzero.
                        ISFramework.consumeTouch(i);
                        this.setting.selectedIndex = 1;
                    }
                }
            }
        }
        // All 15 touch points are polled every frame. measure is a fresh scratch pair for each
        // point. UP is forwarded to callback only.
        for (int i2 = 0; i2 < 15; i2++) {
            TouchPoint tmpTouch = TouchInput.getPoint(i2);
            int[] measure = {0, 0};
            if (TouchInput.getAction(i2) == TouchInput.PointerAction.DOWN) {
                this.colorButton.onTouchDown(tmpTouch, measure);
                this.callback.onTouchDown(tmpTouch, measure);
            } else if (TouchInput.getAction(i2) == TouchInput.PointerAction.MOVE) {
                this.colorButton.onTouchMove(tmpTouch, measure);
                this.callback.onTouchMove(tmpTouch);
            } else if (TouchInput.getAction(i2) == TouchInput.PointerAction.UP) {
                this.callback.onTouchUp();
            }
        }
    }

    private void drawEntryMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("group_title"), "/ui/group_menu.dat", "menu_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_search"), "/ui/group_menu.dat", "menu_button_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu.dat", "menu_button_center1");
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu.dat", "button_center0");
    }

    private void handleOrderToggle() {
        int button_max_num = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < button_max_num; i += 2) {
            String button_hit_name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN") && button_hit_name.equals("order_hit1")) {
                ISFramework.consumeTouch(i);
                // Each DOWN on order_hit1 flips the flag, so two such hits in one frame cancel
                // out.
                this.extractionPendingB = !this.extractionPendingB;
                this.actionCode = 2;
                this.lastHitName = "order_hit1";
            }
        }
    }

    private void drawTradeItems(String prefix) {
        // inviteRows and the party group's items must hold at least as many entries as
        // setting.itemList, because both are indexed by the same i.
        for (int i = 0; i < this.setting.itemList.size(); i++) {
            // Part keys are 1-based. With prefix "a", item 0 uses "a_item1_name_str", and its
            // quantity uses "new_a_item1_qty_str".
            String tmpKey = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
            int[] measure = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", tmpKey);
            // An item id of 0 marks an empty slot.
            if (((Item) this.setting.itemList.get(i)).getItemId() != 0) {
                Painter.setColor(-1);
                PartyGroup partyTrade = PlayerState.getInstance().getPartyGroup();
                // Marks items the leader can no longer hand over
                if (partyTrade.getMembers().size() > 0 && ((PartyGroup.GroupMember) partyTrade.getMembers().get(0)).memberId == this.ownerId && ((Item) partyTrade.items.get(i)).getUid() != 0) {
                    // The warning color is used when the leader's item is still in the inventory
                    // but is dirty or currently equipped, or when it is gone from the inventory
                    // altogether.
                    if (ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(i)).getUid()) != null && (ItemManager.getInstance().findItemAny(((Item) partyTrade.items.get(i)).getUid()).isDirty() || PlayerActor.getInstance().hasItemEquipped(((Item) this.setting.itemList.get(i)).getUid()))) {
                        Painter.setColor(-65536);
                    } else if (ItemManager.getInstance().findItemAny(((Item) this.setting.itemList.get(i)).getUid()) == null) {
                        Painter.setColor(-65536);
                    }
                }
                ((DragHandler) this.inviteRows.get(i)).setBounds(measure);
                ((DragHandler) this.inviteRows.get(i)).setText(((Item) this.setting.itemList.get(i)).getNameWithMarks());
                if (((DragHandler) this.inviteRows.get(i)).isOverflowing(this.centerPartIndex)) {
                    ((DragHandler) this.inviteRows.get(i)).draw();
                } else {
                    ((Item) this.setting.itemList.get(i)).drawName(measure[0], measure[1]);
                }
                // Consumables show getLevel() as their quantity. Everything else shows a fixed
                // quantity of 1.
                if (((Item) this.setting.itemList.get(i)).isConsumable()) {
                    String tmpKey2 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText(Integer.valueOf(((Item) this.setting.itemList.get(i)).getLevel()).toString(), "/ui/group_trade_menu.dat", tmpKey2);
                } else {
                    String tmpKey3 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText("1", "/ui/group_trade_menu.dat", tmpKey3);
                    String tmpKey4 = "new_" + prefix + "_item" + Integer.valueOf(i + 1).toString() + "_qty_str";
                    Painter.drawPartText("1", "/ui/group_trade_menu.dat", tmpKey4);
                }
                Painter.setColor(-1);
            } else {
                Painter.setColor(-7829368);
                // In the review states, empty slots read as "none" instead of prompting a tap. The
                // check uses nextState, not state.
                if (this.nextState == MenuState.S_DECISION || this.nextState == MenuState.S_ENTER_ROOM || this.nextState == MenuState.S_SETTING_CHECK || this.nextState == MenuState.S_TRADE_CONFIRM) {
                    String tmpKey5 = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_non_item"), "/ui/group_trade_menu.dat", tmpKey5);
                } else {
                    String tmpKey6 = prefix + "_item" + Integer.valueOf(i + 1).toString() + "_name_str";
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", tmpKey6);
                }
                Painter.setColor(-1);
            }
        }
        int param = this.setting.confirmCount;
        int[] spinBoxPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_str1");
        Painter.drawString(ISFramework.getString("spina"), spinBoxPos[0], spinBoxPos[1]);
        int[] spinValuePos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value1");
        // A count of 0 or less counts as no spina. The early return also skips the region 0 money
        // line.
        if (this.setting.confirmCount <= 0) {
            Painter.setColor(-7829368);
            if (this.nextState == MenuState.S_DECISION || this.nextState == MenuState.S_ENTER_ROOM || this.nextState == MenuState.S_SETTING_CHECK || this.nextState == MenuState.S_TRADE_CONFIRM) {
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_non_spina"), spinValuePos[2], spinValuePos[1]);
            } else {
                Painter.drawStringRight(ISFramework.getString("group_menu_trade_create_spina_tap"), spinValuePos[2], spinValuePos[1]);
            }
            Painter.setColor(-1);
            return;
        }
        // "%,d" groups digits with the default locale's separator, so 1234567 becomes "1,234,567"
        // in an English locale.
        String tmpText = String.format("%1$,d", Integer.valueOf(param));
        // Outside mode2 6, the leader sees the amount in the warning color when getCooldown() is
        // below confirmCount.
        if (this.mode2 != 6) {
            PartyGroup partyTrade2 = PlayerState.getInstance().getPartyGroup();
            if (partyTrade2.getMembers().size() > 0 && ((PartyGroup.GroupMember) partyTrade2.getMembers().get(0)).memberId == this.ownerId) {
                Painter.setColor(-1);
                if (PlayerActor.getInstance().getCooldown() < this.setting.confirmCount) {
                    Painter.setColor(-65536);
                }
            }
        }
        Painter.drawStringRight(tmpText, spinValuePos[2], spinValuePos[1]);
        // Only region 0 gets the second, formatMoney line.
        if (AssetPaths.getLanguage() == 0) {
            String tmpText2 = formatMoney(param);
            int[] spinTextPosition = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value2");
            Painter.drawStringRight(tmpText2, spinTextPosition[2], spinTextPosition[1]);
        }
    }
}

package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.skill.Item;
import app.skill.PartyGroup;
import app.skill.PlayerState;
import app.ui.party.Painter;
import app.ui.party.ColorRect;
import app.ui.party.UiDrawer;
import app.input.ChatInput;
import java.util.ArrayList;
import java.util.List;
import game.battle.PlayerActor;

public class GroupMenu extends BaseScreen {
    private static final int[] frameColors = new int[] { -15638511, -15638511, -10420384, -10420384 };
    private MenuState nextState;
    private MenuState state;
    private int groupMode;
    private String inputText;
    private int ownerId;
    private double progressValue;
    private ColorMenu.ColorOption colorButton;
    private ColorMenu.SlotOption callback;
    public final String[] categoryNames = { ISFramework.getString("group_category_all"),
            ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"),
            ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild") };
    public final String[] tradeCreateTypes = { ISFramework.getString("group_menu_trade_create_slot"),
            ISFramework.getString("group_menu_trade_create_extraction"),
            ISFramework.getString("group_menu_trade_create_color") };
    private DragHandler cursorMenu = new DragHandler();
    private List groupMembers = new ArrayList<>();
    private int listIndex;
    private int scrollIndex;
    private int listCount;
    private int actionCode;
    private String lastHitName;
    private boolean pending;
    private boolean agencyToggled;
    private int changeMode;
    private List memberList;
    private List itemStack;
    private int centerPartIndex;
    private MessageDialog dialog;
    private GroupDraft currentTrade;
    private GroupDraft settingDraft;
    private UiDrawer sprite;
    private ColorRect ssaDrawer;
    private final List resultList;
    private ItemMenuDialog agencyMenu;

    public class GroupDraft extends ComponentBase implements Cloneable {
        public final int slotCount;
        public short orderIndex;
        public List agencyItems;
        public short agencyIndex;
        public List agencyCounts;
        public int confirmCount;
        public int flags;
        public String message;
        public int mode;
        public int selectedIndex;
        public int cursor;
        public List itemList;
        public int colorA;
        public List offerList;
        public Item[] equipSlots;
        public Item[] orderSlots;

        public GroupDraft() {
            slotCount = 4;
            agencyIndex = 0;
            orderIndex = 0;
            mode = 0;
            offerList = new ArrayList();
            itemList = new ArrayList();
            cursor = 0;
            confirmCount = 0;
            colorA = 0x1;
            selectedIndex = -1;
            flags = 0x0;
            agencyItems = new ArrayList();
            agencyCounts = new ArrayList();
            message = "";
            equipSlots = new Item[3];
            orderSlots = new Item[3];
        }

        @Override
        public void reset() {
            // super.reset() restores the shared fields first. Only message is added here, and the
            // trade lists and slots keep their contents.
            super.reset();
            message = "";
        }

        /**
         * Object.clone makes a shallow copy. The copy shares its lists and Item arrays with the
         * original and keeps the same enclosing GroupMenu, so clearing offerList on one also
         * clears it on the other. GroupDraft implements Cloneable, so Object.clone does not throw
         * here.
         */
        public GroupDraft copy() {
            try {
                return (GroupDraft) clone();
            } catch (CloneNotSupportedException e1) {
                return null;
            }
        }
    }

    private enum MenuState { S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, S_CREATE_FAIL, S_SEARCH, S_SEARCH_LIST, S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY, S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK, S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER, S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM }

    public abstract class ComponentBase {
        private final int paddingX;
        public final int rowHeight;
        public String text;
        public final short minCount;
        private final int cellHeight;
        public short memberLimit;
        public short category;
        public final short maxCount;
        private final int paddingY;

        /**
         * memberLimit starts at maxCount, 24, and minCount is 1.
         */
        public ComponentBase() {
            super();
            minCount = 1;
            maxCount = 24;
            paddingX = 16;
            paddingY = 16;
            rowHeight = 20;
            cellHeight = 32;
            text = "";
            category = 1;
            memberLimit = 24;
        }

        /**
         * reset restores only text, category and memberLimit. The final sizes and counts are set
         * once in the constructor.
         */
        public void reset() {
            text = "";
            category = 1;
            memberLimit = 24;
        }

        public int getCellSize() {
            // Returns 32 on the large layout, otherwise 16.
            if (GameConfig.newGroupMode == 1) {
                return 32;
            }
            int screenMode = GameConfig.layoutMode;
            return 16;
        }
    }

    /**
     * Not joined always selects frame 4. Joined selects frame 10, except on the large layout with
     * category 3, where the trade mode picks the frame. Mode 3 then branches again on orderIndex.
     */
    private void showTradeMenu() {
        if (GameConfig.groupSubEnabled != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else if (GameConfig.newGroupMode == 1 && currentTrade.category == 3) {
            switch (currentTrade.mode) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                break;
            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 17);
                break;
            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 18);
                break;
            case 3:

                // Order types 0 and 2 also build their pickers. Any other orderIndex changes no
                // frame.
                switch (currentTrade.orderIndex) {
                case 0:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 19);
                    openSlotPicker();
                    break;

                case 1:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 20);
                    break;

                case 2:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 21);
                    openColorPicker();
                    break;
                }
                break;
            default:
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                break;
            }
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        }
        // The sub menu sprite is drawn whatever frame was chosen above.
        sprite.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }

    private void drawSettingConfirm() {
        drawSettingMenu();
        ssaDrawer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        sprite.setTint("/ui/group_menu_sub.dat", 255, 255, 255, 255);
        sprite.draw();
        sprite.setTint("/ui/group_menu.dat", 255, 255, 255, 255);
        Painter.drawPartText(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        Painter.drawPartText(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        Painter.drawPartText(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        if (settingDraft.message.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
        } else {
            Painter.drawPartTextCentered(settingDraft.message, "/ui/group_menu_sub.dat", "password_center");
        }
        Painter.drawPartText(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        // An empty room name shows the default title filled with the player's name.
        if (settingDraft.text.length() == 0) {
            Painter.drawPartTextCentered(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName()), "/ui/group_menu_sub.dat", "name_center");
        } else if (GameConfig.newGroupMode == 1) {
            int[] position = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
            cursorMenu.setBounds(position);
            cursorMenu.setText(settingDraft.text);
            if (cursorMenu.isOverflowing(centerPartIndex)) {
                cursorMenu.draw();
            } else {
                Painter.drawPartTextCentered(settingDraft.text, "/ui/group_menu_sub.dat", "name_center");
            }
        } else {
            Painter.drawPartTextCentered(settingDraft.text, "/ui/group_menu_sub.dat", "name_center");
        }
        // category indexes categoryNames, which has five entries, so it must stay within 0 to 4.
        // reset returns it to 1.
        Painter.drawPartTextCentered(categoryNames[settingDraft.category], "/ui/group_menu_sub.dat", "category_center");
        Painter.drawPartTextCentered(settingDraft.memberLimit + ISFramework.getString("system_player"), "/ui/group_menu_sub.dat", "people_center");
        // Only the large layout with changeMode 1 labels the buttons for changing settings. Every
        // other case shows the create labels.
        if (GameConfig.newGroupMode == 1 && changeMode == 1) {
            Painter.drawPartTextCentered(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            Painter.drawPartTextCentered(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
        } else {
            Painter.drawPartTextCentered(ISFramework.getString("group_create"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            Painter.drawPartTextCentered(ISFramework.getString("group_create_info"), "/ui/group_menu_sub.dat", "create_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
    }

    private void handlePasswordInput() {
        // Hits are read with the password dialog frame (2) selected. Frame 5 is set again
        // afterwards, on every path out of the loop.
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_menu_sub.dat");
        int idx = 0;
        // hitCount is compared against the array index, so it counts entries, not pairs. Each step
        // reads one name and its event.
        while (idx < hitCount) {
            String name = NativeUImanager.touchEventNames[idx];
            String event = NativeUImanager.touchEventNames[idx + 1];
            if (event.equals("DOWN")) {
                if (name.equals("dialog_input_hit")) {
                    ISFramework.consumeTouch(idx);
                    // settingDraft.slotCount is final and always 4, and is passed as the last
                    // argument.
                    ChatInput.open(inputText, 0, 2, settingDraft.slotCount);
                    break;
                } else if (name.equals("dialog_button_hit0")) {
                    ISFramework.consumeTouch(idx);
                    // Confirming copies the typed text as is. An empty text stays empty, which
                    // drawSettingConfirm shows as "no password".
                    settingDraft.message = inputText;
                    // Setting state and nextState together leaves no transition pending.
                    state = nextState = MenuState.S_SETTING_CHANGE;
                    break;
                } else if (name.equals("dialog_button_hit1")) {
                    // The clear button consumes its hit only when there is text to clear. With
                    // empty input the hit is left in place, but the loop still stops.
                    if (inputText.length() != 0) {
                        ISFramework.consumeTouch(idx);
                        inputText = "";
                    }
                    break;
                }
            }
            idx += 2;
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }

    /**
     * Each list is refilled with exactly five entries, so drawItemList always walks rows item1 to
     * item5. The shown amount (cursor) and confirmCount also return to 0.
     */
    private void resetTradeLists() {
        currentTrade.offerList.clear();
        currentTrade.itemList.clear();
        currentTrade.agencyCounts.clear();
        int idx = 0;
        while (idx < 5) {
            currentTrade.offerList.add(new Item());
            currentTrade.itemList.add(new Item());
            currentTrade.agencyCounts.add(Integer.valueOf(0));
            idx++;
        }
        currentTrade.cursor = 0;
        currentTrade.confirmCount = 0;
    }

    private void drawItemList(String prefix) {
        int pos = 0;
        while (pos < currentTrade.offerList.size()) {
            int[] rect;
            // Row keys are 1-based. With prefix "p", pos 0 reads "p_item1_name_str", and its
            // quantity part is "new_p_item1_qty_str".
            String key = prefix + "_item"
                    + Integer.valueOf(pos + 1).toString() + "_name_str";
            rect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", key);
            // Item id 0 marks an empty slot. The read-only states (decision, enter room, setting
            // check, trade confirm) show a "no item" text, and every other state shows a tap
            // prompt.
            if (((Item) currentTrade.offerList.get(pos)).getItemId() == 0) {
                Painter.setColor(-7829368);
                if (state == MenuState.S_DECISION
                        || state == MenuState.S_ENTER_ROOM
                        || state == MenuState.S_SETTING_CHECK
                        || state == MenuState.S_TRADE_CONFIRM) {
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_non_item"),
                            "/ui/group_trade_menu.dat", (prefix + "_item")
                                    + Integer.valueOf(pos + 1).toString()
                                    + "_name_str");
                } else if (state != MenuState.S_ENTER_ROOM) {
                    Painter.drawPartText(ISFramework.getString("group_menu_trade_create_item_tap"),
                            "/ui/group_trade_menu.dat", (prefix + "_item")
                                    + Integer.valueOf(pos + 1).toString()
                                    + "_name_str");
                }
                Painter.setColor(-1);
            } else {
                PartyGroup party = PlayerState.getInstance().getPartyGroup();

                // groupMode 6 skips this coloring. Otherwise, when the party is empty or its first
                // member's id differs from ownerId, the row gets the other color unless
                // agencyItems has a non-empty list at this row. Once agencyItems is non-empty it
                // must hold at least one entry per offerList row, or get(pos) throws.
                if (groupMode != 6) {
                    if (party.getMembers().size() <= 0) {
                        Painter.setColor(-65536);
                        if (currentTrade.agencyItems.size() > 0
                                && ((List) currentTrade.agencyItems.get(pos)).size() > 0) {
                            Painter.setColor(-1);
                        }
                    } else if (((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                        Painter.setColor(-65536);
                        if (currentTrade.agencyItems.size() > 0
                                && ((List) currentTrade.agencyItems.get(pos)).size() > 0) {
                            Painter.setColor(-1);
                        }
                    }
                }

                // Only in the trade-confirm state, with a non-empty memberList and a first party
                // member other than ownerId, does a row show memberList's item at the same index.
                // That happens when the entry exists and its id is non-zero. Every other case
                // shows offerList's item.
                if (state == MenuState.S_TRADE_CONFIRM
                        && memberList.size() > 0
                        && party.getMembers().size() > 0
                        && ((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                    if (memberList.size() > 0
                            && memberList.size() > pos
                            && ((Item) memberList.get(pos)).getItemId() != 0) {
                        ((DragHandler) itemStack.get(pos)).setBounds(rect);
                        ((DragHandler) itemStack.get(pos)).setText(((Item) memberList.get(pos)).getNameWithMarks());
                        // When the handler reports overflow it is reset, and drawLabelWithMarks is
                        // skipped for this row. rect[0] and rect[1] are used as the label
                        // position.
                        if (((DragHandler) itemStack.get(pos)).isOverflowing(centerPartIndex)) {
                            ((DragHandler) itemStack.get(pos)).draw();
                        } else {
                            ((Item) memberList.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                        }
                        // Non-stackable items always show a quantity of 1.
                        if (((Item) memberList.get(pos)).isConsumable()) {
                            Painter.drawPartText(Integer.valueOf(((Item) currentTrade.offerList.get(pos)).getQuantity()).toString(),
                                    "/ui/group_trade_menu.dat", ("new_" + prefix)
                                            + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        } else {
                            Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                    ("new_" + prefix) + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        }
                    } else {
                        ((DragHandler) itemStack.get(pos)).setBounds(rect);
                        ((DragHandler) itemStack.get(pos)).setText(((Item) currentTrade.offerList.get(pos)).getNameWithMarks());
                        if (((DragHandler) itemStack.get(pos)).isOverflowing(centerPartIndex)) {
                            ((DragHandler) itemStack.get(pos)).draw();
                        } else {
                            ((Item) currentTrade.offerList.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                        }
                        if (((Item) currentTrade.offerList.get(pos)).isConsumable()) {
                            Painter.drawPartText(Integer.valueOf(((Item) currentTrade.offerList.get(pos)).getQuantity()).toString(),
                                    "/ui/group_trade_menu.dat", ("new_" + prefix)
                                            + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        } else {
                            Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                    ("new_" + prefix) + "_item"
                                            + Integer.valueOf(pos + 1).toString()
                                            + "_qty_str");
                        }
                    }
                } else {
                    ((DragHandler) itemStack.get(pos)).setBounds(rect);
                    ((DragHandler) itemStack.get(pos)).setText(((Item) currentTrade.offerList.get(pos)).getNameWithMarks());
                    if (((DragHandler) itemStack.get(pos)).isOverflowing(centerPartIndex)) {
                        ((DragHandler) itemStack.get(pos)).draw();
                    } else {
                        ((Item) currentTrade.offerList.get(pos)).drawLabelWithMarks(rect[0], rect[1]);
                    }
                    if (((Item) currentTrade.offerList.get(pos)).isConsumable()) {
                        Painter.drawPartText(Integer.valueOf(((Item) currentTrade.offerList.get(pos)).getQuantity()).toString(),
                                "/ui/group_trade_menu.dat", ("new_" + prefix)
                                        + "_item"
                                        + Integer.valueOf(pos + 1).toString()
                                        + "_qty_str");
                    } else {
                        Painter.drawPartText("1", "/ui/group_trade_menu.dat",
                                ("new_" + prefix) + "_item"
                                        + Integer.valueOf(pos + 1).toString()
                                        + "_qty_str");
                    }
                }
                Painter.setColor(-1);
            }
            pos++;
        }

        int objCursor = currentTrade.cursor;

        int[] labelRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_str1");

        Painter.drawString(ISFramework.getString("spina"), labelRect[0], labelRect[1]);

        int[] valueRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value1");

        // An amount of zero or less shows a placeholder instead of a number. The tap prompt
        // appears only outside the four read-only states.
        if (currentTrade.cursor <= 0) {
            Painter.setColor(-7829368);
            if (state != MenuState.S_DECISION
                    && state != MenuState.S_ENTER_ROOM
                    && state != MenuState.S_SETTING_CHECK
                    && state != MenuState.S_TRADE_CONFIRM) {
                // The value texts are placed at valueRect[2] and valueRect[1], unlike the item
                // rows, which use indexes 0 and 1.
                Painter.drawString(ISFramework.getString("group_menu_trade_create_spina_tap"), valueRect[0x2], valueRect[0x1]);
            } else {
                Painter.drawString(ISFramework.getString("group_menu_trade_create_non_spina"), valueRect[0x2], valueRect[0x1]);
            }
            Painter.setColor(-1);
        } else {
            if (groupMode != 6) {
                PartyGroup party = PlayerState.getInstance().getPartyGroup();

                if (party.getMembers().size() <= 0) {
                    Painter.setColor(-1);
                    // With no party, the player's spina is compared with the entered amount. When
                    // the first member is not ownerId, it is compared with party.tradeSpina
                    // instead.
                    if (PlayerActor.getInstance().getSpina() < currentTrade.cursor) {
                        Painter.setColor(-65536);
                    }
                } else if (((PartyGroup.GroupMember) party.getMembers().get(0)).memberId != ownerId) {
                    Painter.setColor(-1);
                    if (PlayerActor.getInstance().getSpina() < party.tradeSpina) {
                        Painter.setColor(-65536);
                    }
                }
            }

            // "%1$,d" groups digits with the default locale's separator, so 1234567 is drawn as
            // "1,234,567". objCursor was read before any drawing, so this shows the amount as it
            // stood when the method began.
            Painter.drawString(String.format("%1$,d", objCursor), valueRect[0x2], valueRect[0x1]);
            // Only region 0 draws the second, formatMoney line under the amount.
            if (AssetPaths.getLanguage() == 0x0) {
                String moneyStr = formatMoney(objCursor);
                int[] moneyRect = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", prefix + "_spina_value2");
                Painter.drawString(moneyStr, moneyRect[0x2], moneyRect[0x1]);
            }
        }
    }

    private void handleTradeInput() {
        int count = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        int index = 0x0;
        // hitNames holds name/event pairs, so index steps by 2 and index + 1 is the event. A
        // handled arrow press returns at once, so only one arrow per call takes effect.
        // agency_hit1 does not return, and later pairs are still scanned.
        do {
            if (index >= count)
                return;
            String name = NativeUImanager.touchEventNames[index];
            String status = NativeUImanager.touchEventNames[index + 1];
            if (status.equals("DOWN")) {
                if (name.equals("arrow_hit1")) {
                    ISFramework.consumeTouch(index);
                    // agencyIndex cycles through the indexes of tradeCreateTypes. With three
                    // types, pressing arrow_hit1 at 2 wraps to 0.
                    if (currentTrade.agencyIndex < tradeCreateTypes.length - 1) {
                        currentTrade.agencyIndex += 1;
                        return;
                    }

                    currentTrade.agencyIndex = 0;
                    return;
                }
                if (name.equals("arrow_hit2")) {
                    ISFramework.consumeTouch(index);
                    if (currentTrade.agencyIndex > 0) {
                        currentTrade.agencyIndex -= 1;
                        return;
                    }
                    // The cast is needed because agencyIndex is a short. Pressing arrow_hit2 at 0
                    // wraps to the last index, 2.
                    currentTrade.agencyIndex = (short) (tradeCreateTypes.length - 1);
                    return;
                }
                if (name.equals("agency_hit1")) {
                    ISFramework.consumeTouch(index);
                    List agencyList = new ArrayList();
                    // agencyIndex chooses the category list and sort mode for the picker. Cases 1
                    // and 2 both list CRYSTA items and differ only in sort mode. Any other value
                    // opens nothing but still sets lastHitName and actionCode.
                    switch (currentTrade.agencyIndex) {
                    case 0:
                        agencyList.add(ItemMenuDialog.Category.USE);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x1);
                        break;

                    case 1:
                        agencyList.add(ItemMenuDialog.Category.CRYSTA);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x2);
                        break;

                    case 2:
                        agencyList.add(ItemMenuDialog.Category.CRYSTA);
                        agencyMenu.openWithCategories(true, agencyList);
                        agencyMenu.setSortMode(0x3);
                        break;
                    }
                    lastHitName = "agency_hit1";
                    actionCode = 0x1;
                }
            }
            index += 0x2;
        } while (true);
    }

    private void openColorPicker() {
        ColorMenu colorMenu = new ColorMenu();
        int[] position = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_center");
        int[] labelPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_str");
        int[][] hitRegions = new int[3][4];
        hitRegions[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str0");
        hitRegions[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str1");
        hitRegions[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str2");
        int[][] cursorPos = new int[3][4];
        cursorPos[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center0");
        cursorPos[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center1");
        cursorPos[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center2");
        colorButton = colorMenu.new ColorOption("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 0x2f, ISFramework.getString("group_menu_trade_create_color_title"), ISFramework.getString("group_menu_trade_create_color_red"), ISFramework.getString("group_menu_trade_create_color_green"), ISFramework.getString("group_menu_trade_create_color_blue"), position, labelPos, cursorPos, hitRegions);
        colorButton.init();
        colorButton.setHeight(position[3] - position[1]);
        colorButton.setValue(PlayerData.getInstance().getSetting(0x2f));
    }

    private void showAgencyDialog() {
        drawCreateMenu();
        // The dialog overlay is drawn only while it is open. The frame is then set back to 4 or 10
        // by groupJoined, the same choice showTradeMenu makes when it is not on the large trade
        // layout.
        if (dialog.isOpen()) {
            ssaDrawer.draw();
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            dialog.draw();
            if (GameConfig.groupSubEnabled != 0x1) {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        }
    }

    private void toggleAgency() {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        int i = 0;
        while (i < hitCount) {
            String name = NativeUImanager.touchEventNames[i];
            String event = NativeUImanager.touchEventNames[i + 1];
            if (event.equals("DOWN") && name.equals("agency_hit1")) {
                ISFramework.consumeTouch(i);
                // Each DOWN on agency_hit1 flips the flag and the loop does not stop, so two such
                // hits in one call cancel out.
                agencyToggled = agencyToggled ^ true;
                lastHitName = "agency_hit1";
            }
            i += 2;
        }
    }

    private void openSlotPicker() {
        ColorMenu menu = new ColorMenu();
        int[] labelPos = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "slot_s_button_hit1");
        callback = menu.new SlotOption(0x2e, 0x1, 0x2, labelPos, currentTrade.colorA, frameColors);
    }

    private void showPasswordInput() {
        drawCreateMenu();
        ssaDrawer.draw();
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        Painter.setColor(-1);
        // Empty input shows a prompt in the field and draws the decide button in a different
        // color. The color is set back before the back button.
        if (inputText.length() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            Painter.drawPartTextCentered(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        Painter.drawPartTextCentered(ISFramework.getString("group_dialog_pass_enter"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        if (inputText.length() == 0) {
            Painter.setColor(-6515564);
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        Painter.setColor(-1);
        Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        if (GameConfig.groupSubEnabled != 0x1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        }
    }
}

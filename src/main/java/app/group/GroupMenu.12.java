package app.group;

import app.core.GameConfig;
import app.input.ChatInput;
import app.input.TouchInput;
import app.skill.CharaDataManager;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import app.ui.party.SsaView;
import app.ui.party.UiDrawer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GroupMenu extends BaseScreen {

    private static final String MENU_FILE = "/ui/group_menu.dat";
    private static final String MENU_SUB = "/ui/group_menu_sub.dat";
    private static final String MENU_SCROLL = "/ui/group_menu_scroll.dat";
    /**
     * drawMainMenu reads arrow positions from menuFiles[0], so MENU_FILE has to stay first in this
     * array.
     */
    private static final String[] menuFiles = {
        MENU_FILE, MENU_SUB, MENU_SCROLL,
        "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat",
        "/ui/group_trade_menu.dat"
    };
    private static final int[] frameColors = {
        -15638511, -15638511, -10420384, -10420384
    };
    public static boolean helpShown = false;
    /**
     * Set when an agency request for an item with a nonzero uid moves on to picking one of that
     * item's slots.
     */
    public static boolean agencyPending = false;
    
    private SsaView chatIcon;
    private MenuState state;
    private short categoryIndex;
    private short passIndex;
    private ColorMenu.SlotOption callback;
    public final String[] categoryNames = {ISFramework.getString("group_category_all"),
            ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"),
            ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};
    public final String[] passLabels = {ISFramework.getString("group_pass_none"),
            ISFramework.getString("group_pass_either"), ISFramework.getString("group_pass_only")};
    private List memberList = new ArrayList<>();
    private int selectedIndex2;
    private int cursorIndex2;
    private int editIndex;
    private int actionCode;
    private String lastHitName;
    private int cursorSide;
    private int itemStep;
    private List equipItems;
    private int equipIndex;
    int cursorIndex3;
    private int lastIndex;
    private int agencyStep;
    private boolean cancelled;
    private boolean confirmFlag;
    private boolean extraPending;
    private int dialogCode;
    private boolean dirty;
    private List desiredItems;
    private MessageDialog dialog;
    private GroupDraft setting;
    private ListScroller listView;
    private UiDrawer uiDrawer;
    private ColorRect ssaDrawer;
    private final List roomList;
    private ItemMenuDialog agencyMenu;
    private ListScroller dialogView;

    /**
     * Handles the five item slots and the count field of the trade menu. The hits array holds name
     * and state in pairs, so the loop steps by two, and only DOWN presses count. A slot holding an
     * item opens the edit, take off or back choice. An empty slot first copies levels onto the
     * inventory and then opens the agency item menu.
     */
    private void handleTradeItemHits(String prefix) {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < hitCount; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (!hitState.equals("DOWN")) {
                continue;
            }
            // Hit names item1 to item5 map to cursorIndex2 0 to 4, which index setting.itemList,
            // so that list must have an entry for every slot that can be tapped.
            for (int node = 1; node < 6; node++) {
                if (hitName.equals(prefix + "_item" + Integer.valueOf(node).toString() + "_hit")) {
                    ISFramework.consumeTouch(i);
                    this.cursorIndex2 = node - 1;
                    this.lastHitName = prefix + "_item" + Integer.valueOf(node).toString() + "_hit";
                    if (((Item) this.setting.itemList.get(this.cursorIndex2)).getItemId() != 0) {
                        this.dialogCode = 7;
                        this.dialog.showChoice(((Item) this.setting.itemList.get(this.cursorIndex2)).getNameWithRefine(), ISFramework.getString("edit"), ISFramework.getString("sc_take_off"), ISFramework.getString("back"));
                    } else {
                        // Copy the level of each offered item onto its matching inventory copy
                        ArrayList equippedItems = new ArrayList();
                        int duplicateCount = 0;
                        // Non-consumables are matched to their inventory copy by uid alone.
                        // Consumables can share an id, so the n-th entry of an id is paired with
                        // the n-th inventory copy of that id. For example, when two entries share
                        // id and atk, the second one counts one earlier match and updates
                        // matchingItems[1].
                        for (Item equippedItem : (List<Item>) this.setting.itemList) {
                            if (!equippedItem.isConsumable()) {
                                Item clientItem = ItemManager.getInstance().getItemById(equippedItem.getUid());
                                if (clientItem != null) {
                                    clientItem.setLevel(equippedItem.getLevel());
                                }
                            } else {
                                Item clientItem;
                                if (equippedItem.isSpecialCategory()) {
                                    Vector lockedItems = ItemManager.getInstance().getLockedByFlag();
                                    ArrayList matchingItems = new ArrayList();
                                    int idx = 0;
                                    while (idx < lockedItems.size()) {
                                        clientItem = (Item) lockedItems.get(idx++);
                                        if (equippedItem.getItemId() == clientItem.getItemId() && equippedItem.getAtk() == clientItem.getAtk()) {
                                            matchingItems.add(clientItem);
                                        }
                                    }
                                    // This counts earlier entries with the same id and atk. Only
                                    // entries with a uid above zero are added, so others are never
                                    // counted as earlier copies.
                                    idx = equippedItems.size();
                                    int idx2 = 0;
                                    while (idx2 < idx) {
                                        Item otherItem = (Item) equippedItems.get(idx2++);
                                        if (equippedItem.getItemId() == otherItem.getItemId() && equippedItem.getAtk() == otherItem.getAtk()) {
                                            duplicateCount++;
                                        }
                                    }
                                    if (equippedItem.getUid() > 0) {
                                        equippedItems.add(equippedItem);
                                    }
                                    // The duplicate count is only cleared once a copy was updated
                                    if (matchingItems.size() != 0 && ((Item) matchingItems.get(duplicateCount)).getItemId() != 0) {
                                        ((Item) matchingItems.get(duplicateCount)).setLevel(equippedItem.getLevel());
                                        duplicateCount = 0;
                                    }
                                } else {
                                    // Non-special consumables count earlier entries by uid rather
                                    // than by id and atk, and they look up copies by item code
                                    // instead of the locked list.
                                    int idx = equippedItems.size();
                                    int idx2 = 0;
                                    while (idx2 < idx) {
                                        Item otherItem = (Item) equippedItems.get(idx2++);
                                        if (equippedItem.getUid() == otherItem.getUid()) {
                                            duplicateCount++;
                                        }
                                    }
                                    if (equippedItem.getUid() > 0) {
                                        equippedItems.add(equippedItem);
                                    }
                                    Vector items = ItemManager.getInstance().getItemsByCode(equippedItem.getItemId());
                                    if (items != null && items.size() != 0 && ((Item) items.get(duplicateCount)).getItemId() != 0) {
                                        ((Item) items.get(duplicateCount)).setLevel(equippedItem.getLevel());
                                        duplicateCount = 0;
                                    }
                                }
                            }
                        }
                        this.agencyMenu.init();
                        this.agencyMenu.openWith(false);
                        this.agencyMenu.setDetailMode(true);
                        this.agencyMenu.setSortMode(7);
                        this.actionCode = 0;
                    }
                    // This break leaves only the slot loop. Later hits in the same frame are still
                    // handled.
                    break;
                }
            }
            // The count field is prefilled with its current value, or left blank while the value
            // is zero. editIndex 1 records that this field is being edited when the input returns.
            if (hitName.equals(prefix + "_spina_hit")) {
                ISFramework.consumeTouch(i);
                int currentCount = this.setting.confirmCount;
                String text = currentCount > 0 ? Integer.valueOf(currentCount).toString() : "";
                ChatInput.open(text, 0, 2, 10);
                this.editIndex = 1;
                this.lastHitName = prefix + "_spina_hit";
                // This break leaves the hit loop entirely, so hits after the count field are
                // ignored this frame.
                break;
            }
        }
    }

    /**
     * The two arrow animations serve two arrow pairs. Each pair is positioned and then drawn right
     * away, because the second setPosition moves the same animations. Layout coordinates are
     * scaled by the painter's scale to get screen coordinates.
     */
    private void drawMainMenu() {
        drawEntryMenu();
        this.uiDrawer.draw();
        int[] pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos0");
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos1");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos2");
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        pos1 = NativeUImanager.getPartsPosition(menuFiles[0], "anime_pos3");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) ((pos1[0]) * Painter.getScreenScale().getScaleX()), (int) ((pos1[1]) * Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        Painter.drawPartTextCentered(ISFramework.getString("group_search_start"), MENU_FILE, "button_center1");
        Painter.drawPartText(ISFramework.getString("group_category"), MENU_FILE, "setting_str0");
        Painter.drawPartTextCentered(this.categoryNames[this.categoryIndex], MENU_FILE, "category_center");
        Painter.drawPartText(ISFramework.getString("group_password"), MENU_FILE, "setting_str1");
        Painter.drawPartTextCentered(this.passLabels[this.passIndex], MENU_FILE, "password_center");
    }

    /**
     * This flips extraPending when a slot holding an item is tapped. Taps on an empty slot, or
     * past the end of itemList, put the cursor back where it was and leave the flag unchanged.
     */
    private void toggleSelectedItem(String prefix) {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/group_trade_menu.dat");
        for (int i = 0; i < hitCount; i += 2) {
            String hitName = NativeUImanager.touchEventNames[i];
            String hitState = NativeUImanager.touchEventNames[i + 1];
            if (!hitState.equals("DOWN")) {
                continue;
            }
            int node = 1;
            while (node < 6) {
                if (hitName.equals(prefix + "_item" + Integer.valueOf(node).toString() + "_hit")) {
                    ISFramework.consumeTouch(i);
                    int previousCursor = this.cursorIndex2;
                    this.cursorIndex2 = node - 1;
                    this.lastHitName = prefix + "_item" + Integer.valueOf(node).toString() + "_hit";
                    if (this.cursorIndex2 == -1 || this.cursorIndex2 >= this.setting.itemList.size() || ((Item) this.setting.itemList.get(this.cursorIndex2)).getItemId() == 0) {
                        this.cursorIndex2 = previousCursor;
                        break;
                    } else {
                        this.extraPending = !this.extraPending;
                    }
                    break;
                }
                node++;
            }
        }
    }

    /**
     * Draws the search result list. Rows are laid out by row height minus scroll offset and are
     * clipped to the list bounds. An open dialog is drawn over everything at the end.
     */
    private void drawSearchList() {
        int[] titlePos;
        int[] leaderPos;
        int[] categoryPos;
        int[] playerNumPos;
        drawEntryMenu();
        if (this.roomList.size() == 0) {
            Painter.drawPartTextCentered(ISFramework.getString("group_none_search"), MENU_FILE, "error_center");
        }
        Painter.drawPartTextCentered(ISFramework.getString("group_category") + ":", MENU_FILE, "search_center0");
        Painter.drawPartTextCentered(this.categoryNames[this.categoryIndex], MENU_FILE, "search_center1");
        Painter.drawPartTextCentered(ISFramework.getString("group_password") + ":", MENU_FILE, "search_center2");
        Painter.drawPartTextCentered(this.passLabels[this.passIndex], MENU_FILE, "search_center3");
        Painter.drawPartTextCentered(ISFramework.getString("group_uodate_search"), MENU_FILE, "button_center1");
        int[] listBounds = this.listView.getClipRect();
        int scrollY = this.listView.getScrollOffset();
        int rowStep = this.listView.getRowHeight();
        int listCount = this.roomList.size();
        int startRow = this.listView.getFirstVisibleIndex();
        // With a non-negative top row this always comes to listCount. The five-row limit in the
        // loop is what bounds drawing, so with 12 rooms and top row 3, rows 3 to 7 are drawn.
        int endRow = Math.min(startRow + listCount + 1, listCount);
        Painter.setClip(listBounds);
        NativeUImanager.setPosition(MENU_SCROLL, 0, 0);
        titlePos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_title_str");
        leaderPos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_leader_str");
        categoryPos = GameConfig.categoryAlignRight == 1 ? NativeUImanager.getPartsPosition(MENU_SCROLL, "search_category_right") : NativeUImanager.getPartsPosition(MENU_SCROLL, "search_category_str");
        playerNumPos = NativeUImanager.getPartsPosition(MENU_SCROLL, "search_num_str");
        // For scrolling titles the x values at [0] and [2] are moved by the list's left edge.
        if (GameConfig.scrollTitles == 1) {
            titlePos[0] += listBounds[0];
            titlePos[2] += listBounds[0];
        }
        // At most five rows are visible at once
        for (int i = startRow; i < endRow && i < startRow + 5; i++) {
            // For example, with a row height of 40, row 3 and a scroll of 100, the row is drawn at
            // y 20 before scaling.
            int rowY = rowStep * i - scrollY;
            NativeUImanager.setPosition(MENU_SCROLL, 0, (int) (rowY * Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne(MENU_SCROLL);
            // The size is checked again under the lock because endRow was taken outside it and the
            // list can shrink in between.
            synchronized (this.roomList) {
                if (this.roomList.size() > i) {
                    GroupSearchEntry entry = (GroupSearchEntry) this.roomList.get(i);
                    if (entry.entryState == 0) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-3644316);
                    }
                    if (GameConfig.scrollTitles == 1) {
                        ((DragHandler) this.memberList.get(i)).setBounds(titlePos);
                        ((DragHandler) this.memberList.get(i)).setText(entry.title);
                        ((DragHandler) this.memberList.get(i)).draw(listBounds, rowY);
                        // The clip is set again after each scrolling title so that the rest of the
                        // row stays inside the list.
                        Painter.setClip(listBounds);
                    } else {
                        Painter.drawString(entry.title, titlePos[0], rowY + titlePos[1]);
                    }
                    if (GameConfig.categoryAlignRight == 1) {
                        // entry.category must be a valid index into categoryNames, from 0 to 4.
                        Painter.drawStringRight(this.categoryNames[entry.category], categoryPos[0], rowY + categoryPos[1]);
                    } else {
                        Painter.drawString(this.categoryNames[entry.category], categoryPos[0], rowY + categoryPos[1]);
                    }
                    // Blacklisted leaders are shown in red
                    if (GameConfig.markBlacklisted == 1 && BlacklistScreen.containsEntry(entry.capacity)) {
                        Painter.setColor(-65536);
                    }
                    String leaderText = ISFramework.getString("group_leader") + "\uff1a%1$s";
                    Painter.drawString(String.format(leaderText, CharaDataManager.getInstance().getDisplayName(entry.name, entry.capacity)), leaderPos[0], leaderPos[1] + rowY);
                    // A full group shows its member count in the same color as a blacklisted
                    // leader. Otherwise the count uses the row's state color.
                    if (entry.flagA >= entry.maxMembers) {
                        Painter.setColor(-65536);
                    } else if (entry.entryState == 0) {
                        Painter.setColor(-1);
                    } else {
                        Painter.setColor(-3644316);
                    }
                    // Both strings start at the same point. The second one begins with spaces so
                    // it lands after the count, for example " 3" and then "  / 8".
                    Painter.drawString(String.format("%1$2d", entry.flagA), playerNumPos[0], playerNumPos[1] + rowY);
                    Painter.drawString("  /" + String.format("%1$2d", entry.maxMembers), playerNumPos[0], rowY + playerNumPos[1]);
                }
            }
        }
        Painter.clearClip();
        if (this.dialog.isOpen()) {
            this.ssaDrawer.draw();
            NativeUImanager.drawSsaOne(MENU_SUB);
            this.dialog.draw();
        }
    }

    /**
     * Handles one frame of input for the item picker in the current mode: 1 for desired items, 2
     * for agency, 3 for order slots. While either detail overlay is open, only its close hit is
     * processed.
     */
    private void handleTouchInput() {
        if (TouchInput.getAction(0) == TouchInput.PointerAction.DOWN
                && this.chatIcon.contains(TouchInput.getPoint(0))) {
            ISFramework.touchEffect((int) TouchInput.getPoint(0).x,
                    (int) TouchInput.getPoint(0).y);
            // Mode 3 clears dirty where modes 1 and 2 go to the member list instead.
            int mode1 = this.setting.mode;
            if (mode1 == 1) {
                this.state = MenuState.S_MEMBERLIST;
            } else if (mode1 == 2) {
                this.state = MenuState.S_MEMBERLIST;
            } else if (mode1 == 3) {
                this.dirty = false;
            }
        }
        if (this.cancelled) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.cancelled = false;
            }
        } else if (this.confirmFlag) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.confirmFlag = false;
            }
        } else {
            // The count is refreshed before the tap test so the selectable range follows
            // equipItems.
            this.dialogView.handleTouch(this.equipItems.size());
            if (this.dialogView.isTapped()) {
                // In every mode the first tap only moves cursorIndex3 and a second tap on the same
                // row acts. A return on an empty item skips the cursor update and this frame's hit
                // handling.
                int mode1 = this.setting.mode;
                if (mode1 == 1) {
                    if (this.cursorSide == 1) {
                        // A second tap on the same row confirms it
                        if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                            if (((Item) this.equipItems
                                    .get(this.cursorIndex3)).getItemId() != 0) {
                                NativeConnection.addDesiredClientItem(
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getUid());
                                this.desiredItems.add(
                                        (Item) this.equipItems.get(this.cursorIndex3));
                                assignDesiredItems();
                            } else {
                                return;
                            }
                        }
                        this.cursorIndex3 = this.dialogView.getSelectedIndex();
                    }
                } else if (mode1 == 2) {
                    if (this.agencyStep == 1) {
                        if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                            // agencyIndex 0 sends right away. Index 1 sends only for items whose
                            // uid is 0 and otherwise moves on to slot selection. Index 2 may
                            // reject the item first.
                            short agencyIndex = this.setting.agencyIndex;
                            if (agencyIndex == 0) {
                                this.agencyStep = 0;
                                NativeConnection.groupAgencyClientItem(
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getUid(),
                                        ((Item) this.equipItems.get(this.cursorIndex3))
                                                .getSlotCount());
                            } else if (agencyIndex == 1) {
                                if (((Item) this.equipItems
                                        .get(this.cursorIndex3))
                                                .getItemId() != 0) {
                                    if (((Item) this.equipItems
                                            .get(this.cursorIndex3)).getUid() == 0) {
                                        this.agencyStep = 0;
                                        NativeConnection
                                                .groupAgencyClientItem(
                                                        ((Item) this.equipItems
                                                                .get(this.cursorIndex3))
                                                                        .getUid(),
                                                        ((Item) this.equipItems
                                                                .get(this.cursorIndex3))
                                                                        .getSlotCount());
                                    } else {
                                        // Step 2 means a slot of the chosen item is picked next,
                                        // through the name_hit entries below.
                                        this.agencyStep = 2;
                                        refreshTradeItems();
                                        GroupMenu.agencyPending = true;
                                    }
                                } else {
                                    return;
                                }
                            } else if (agencyIndex == 2) {
                                if (((Item) this.equipItems
                                        .get(this.cursorIndex3))
                                                .getItemId() != 0) {
                                    // These items cannot be changed into the color they already have
                                    switch (this.setting.equipSlots[this.setting.agencyIndex].getItemId()) {

                                    case 8019:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 1) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            // agencyStep stays at 1 here, so after the message
                                            // another item can be picked.
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    case 8021:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 2) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    case 8020:
                                        if (((Item) equipItems.get(cursorIndex3)).getAtk() == 3) {
                                            dialog.showMessage(ISFramework.getString("apostoria_change_same_color"), ISFramework.getString("ok"));
                                            dialogCode = 1;
                                            break;
                                        }
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    default:
                                        agencyStep = 0;
                                        NativeConnection.groupAgencyClientItem(((Item) equipItems.get(cursorIndex3)).getUid(), ((Item) equipItems.get(cursorIndex3)).getSlotCount());
                                        break;
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                        this.cursorIndex3 = this.dialogView.getSelectedIndex();
                    }
                } else if (mode1 == 3) {
                    if (this.cursorIndex3 == this.dialogView.getSelectedIndex()) {
                        // orderIndex must be 0 to 2, the length of orderSlots.
                        this.setting.orderSlots[this.setting.orderIndex] =
                                (Item) this.equipItems.get(this.dialogView.getSelectedIndex());
                        this.dirty = false;
                    }
                    this.cursorIndex3 = this.dialogView.getSelectedIndex();
                }
            }
            int hitCount = NativeUImanager.collectTouchEvents("/ui/equip3.dat");
            for (int i = 0; i < hitCount; i += 2) {
                String hitName = NativeUImanager.touchEventNames[i];
                String hitState = NativeUImanager.touchEventNames[i + 1];
                if (!hitState.equals("DOWN")) {
                    continue;
                }
                if (hitName.equals("iw_desc_hit")) {
                    ISFramework.consumeTouch(i);
                    int mode1 = this.setting.mode;
                    if (mode1 == 1) {
                        // Each description hit toggles the overlay, and the next frame's close hit
                        // clears it again.
                        this.cancelled ^= true;
                    }
                    if (mode1 == 2) {
                        if (this.agencyStep == 1) {
                            if (this.cursorIndex3 != -1 && this.cursorIndex3 < this.equipItems.size()) {
                                this.cancelled ^= true;
                            }
                        } else if (this.agencyStep == 2) {
                            // In slot selection the overlay only opens when lastIndex names a
                            // nonempty slot of the selected item.
                            int[] slots = ((Item) this.equipItems.get(this.cursorIndex3)).getSlots();
                            if (this.lastIndex != -1 && this.lastIndex < slots.length
                                    && slots[this.lastIndex] != 0) {
                                this.confirmFlag ^= true;
                            }
                        }
                    } else if (mode1 == 3 && this.cursorIndex3 != -1
                            && this.cursorIndex3 < this.equipItems.size()) {
                        this.cancelled ^= true;
                    }
                } else {
                    // The first tap on a slot name only selects it. A second tap on the same one
                    // sends the agency request with that slot index, provided the slot is not
                    // empty, and returns agencyStep to 0.
                    for (int itemNum = 0; itemNum < 5; itemNum++) {
                        if (hitName.equals("name_hit" + itemNum)) {
                            if (this.lastIndex == itemNum) {
                                ISFramework.consumeTouch(i);
                                if (((Item) this.equipItems.get(this.cursorIndex3))
                                        .getSlots()[this.lastIndex] != 0) {
                                    this.agencyStep = 0;
                                    NativeConnection.groupAgencyClientItem(
                                            ((Item) this.equipItems.get(this.cursorIndex3)).getUid(),
                                            this.lastIndex);
                                }
                            } else {
                                this.lastIndex = itemNum;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One row of the group search list. entryState 0 is drawn in the default color and any other
     * value in the alternate color. flagA is compared against maxMembers to detect a full group.
     */
    public class GroupSearchEntry extends GameState {
        public short minLevel;
        public short maxLevel;
        public int memberCount;
        public int capacity2;
        public int confirmed;
        public int itemCount;
        public Item buyItem;
        public Item agencyItem;
        public int groupId;
        public int countW;
        public List members;
        public List entries;
        public List blacklist;
        public List ids;
        public int count;
        public int capacity;
        public String name;
        public short flagA;
        public short entryState;

        public GroupSearchEntry() {
            this.minLevel = 0;
            this.maxLevel = 0;
            this.memberCount = 0;
            this.capacity2 = 0;
            this.confirmed = 0;
            // Counts start at zero except itemCount, which starts at 1. groupId starts at -1.
            this.itemCount = 1;
            this.groupId = -1;
            this.countW = 0;
            this.members = new ArrayList();
            this.entries = new ArrayList();
            this.blacklist = new ArrayList();
            this.ids = new ArrayList();
            this.count = 0;
            this.capacity = 0;
            this.name = "";
            this.flagA = 0;
            this.entryState = 0;
        }
    }

    /**
     * The settings being edited for a group: its mode, offered and listed items, the agency and
     * order slots, and the confirm count shown in the count field.
     */
    public class GroupDraft extends GameState implements Cloneable {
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
            this.slotCount = 4;
            this.agencyIndex = 0;
            this.orderIndex = 0;
            this.mode = 0;
            this.offerList = new ArrayList();
            this.itemList = new ArrayList();
            this.cursor = 0;
            this.confirmCount = 0;
            this.colorA = 1;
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
            super.reset();
            this.message = "";
        }

        /**
         * Returns null only if clone throws, which the Cloneable declaration is there to avoid.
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

        S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS,
        S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK,
        S_CREATE_SUCCESS, S_CREATE_FAIL, S_SEARCH,
        S_SEARCH_LIST, S_TRADE_NORMAL, S_TRADE_SELECT,
        S_TRADE_AGENCY, S_TRADE_ORDER, S_ENTER_ROOM,
        S_ENTER_INPUT_PASS, S_ENTER_CHECK, S_MEMBERLIST,
        S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET, S_INVITE_GROUP, S_TRADE_CONFIRM;
    }
}

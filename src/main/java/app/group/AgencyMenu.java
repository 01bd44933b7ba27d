/*
 * Shows an item picker with five category tabs, a scrolling item list, a two-page description
 * panel and use, lock and back buttons, all drawn from one loaded dialog layout. A caller runs
 * init, then openWith or openWithCategories to choose the first tab, and each frame calls
 * handleInput, update and draw. While a tab is open, update rebuilds the item list through
 * loadItems using the current sortMode. A use action, a confirmed number input or the back button
 * sets the shared closing flag; the caller then reads getResult, takeSelected and getSameCount to
 * get the outcome and reset the menu.
 */
package app.group;
import app.item.ui.SceneManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.AssetPaths;
import app.core.GameConfig;
import app.relic.GameHolder;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog frame shown always equals the current Category ordinal, so NONE is the hidden state
 * and each tab has its own frame.
 */
public class AgencyMenu extends BaseScreen {
    /**
     * Key of the loaded dialog layout; every part lookup, frame change and touch query goes
     * through it.
     */
    private static String dialogPath;
    /**
     * Index into items of the highlighted row, or -1 when nothing is selected.
     */
    private int selectedIndex;
    private MessageDialog listView;
    private ListScroller scrollBar;
    private static final String[] partPaths;
    private List<Item> items;
    /**
     * Ordinal of the tab being shown, taken from pendingCategory inside update.
     */
    private int category;
    private int lineHeight;
    /**
     * How many earlier rows share the taken item's uid, worked out by takeSelected.
     */
    private int sameCount;
    /**
     * When true, useSelected closes at once even for consumables, skipping the quantity prompt.
     */
    private boolean skipConfirm;
    /**
     * Chooses the branch in loadItems; takeSelected and the back button set it back to 0.
     */
    private int sortMode;
    private boolean detailMode;
    private static final String[] actionKeys;
    /**
     * Tab that update will switch to; setting it to NONE is how every close path hides the menu.
     */
    private int pendingCategory;
    /**
     * Static, so callers can poll it through isClosing; set on every close and cleared only by
     * takeSelected.
     */
    private static boolean closing;
    /**
     * 1 after a direct use, or the number entered in the quantity prompt.
     */
    private int resultValue;
    /**
     * True while the shop preview popup for the selected item is showing; it then takes all input.
     */
    private boolean previewPending;
    /**
     * Description page, 0 for comments and 1 for info lines; toggled with a bit mask so it stays 0
     * or 1.
     */
    private int switchPage;
    /**
     * Tabs the player may open; draw greys out the others and handleInput ignores their hits.
     */
    List<Category> categories;

    /**
     * Picks a text colour from the item's state. When itemColorMode is 0 it returns without a
     * call, so the colour set before stays.
     */
    public static void setItemColor(final Item item) {
        if (GameConfig.itemColorMode == 0) {
            return;
        }
        // Dirty items are checked in order: many slots with multiSlotColoring on, then any slot,
        // then none. An item with two slots and the option off falls through to the second colour.
        if (item.isDirty()) {
            if (GameConfig.multiSlotColoring == 1 && item.getSlotCount() > 1) {
                Painter.setColor(-3966);
                return;
            }
            if (item.getSlotCount() > 0) {
                Painter.setColor(-14774017);
                return;
            }
            Painter.setColor(-65536);
        } else {
            // Clean items get one colour for category 6 and another for all the rest.
            if (item.getCategory() == 6) {
                Painter.setColor(-16711936);
                return;
            }
            Painter.setColor(-1);
        }
    }

    public static boolean isClosing() {
        return AgencyMenu.closing;
    }

    /**
     * Rebuilds items for the current tab; update calls it every frame while a tab is open, so the
     * list follows the live inventory. The filter values passed to getFilteredItems and the tab
     * index (category minus 1) pick the base list, and sortMode then narrows or extends it.
     */
    private void loadItems() {
        // Only cases 2 and 3 add to this list; they filter the full list into it and then make it
        // the shown list.
        final List<Item> items = new ArrayList<Item>();
        switch (this.sortMode) {
            // Mode 0 and any mode not listed show the filtered list for the tab as it is.
            default: {
                this.items = ItemManager.getInstance().getFilteredItems(this.category - 1, 386);
                break;
            }
            // Equipment in equip slots 0, 1, 2 and 5 is collected first, so it can be left out of
            // the list below.
            case 7: {
                final ArrayList<Item> list = new ArrayList<Item>();
                list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(0)));
                list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(1)));
                list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(2)));
                list.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(5)));
                final List<Item> filteredItems = ItemManager.getInstance().getFilteredItems(this.category - 1, 451);
                final List<Item> list2 = new ArrayList<Item>();
                this.items.clear();
                // sellable items that are not currently equipped
                nextItem:
                for (final Item item : filteredItems) {
                    if (!item.isSellable()) {
                        continue;
                    }
                    for (final Item item2 : list) {
                        // Matching is by uid; empty slots (null or item id 0) never exclude
                        // anything.
                        if (item2 != null && item2.getItemId() != 0 && item.getUid() == item2.getUid()) {
                            continue nextItem;
                        }
                    }
                    list2.add(item);
                }
                this.items = list2;
                break;
            }
            // Mode 6 lists the five node positions' items, then equipped items with a filled slot,
            // then items from group 3 with a filled slot.
            case 6: {
                this.items.clear();
                final List<Item> list3 = new ArrayList<Item>();
                final ArrayList<Item> list4 = new ArrayList<Item>();
                list4.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_UP.ordinal()).itemId)));
                list4.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_LEFT.ordinal()).itemId)));
                list4.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_CENTER.ordinal()).itemId)));
                list4.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_RIGHT.ordinal()).itemId)));
                list4.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_DOWN.ordinal()).itemId)));
                final int size2 = list4.size();
                int b = 0;
                int n3 = 0;
                // b and n3 move together, so n3 is the node position index of the entry being
                // checked.
                while (b < size2) {
                    final Item item3 = list4.get(b);
                    if (item3 != null && item3.getItemId() != 0) {
                        // These items are built from slot data rather than the inventory. uid 0
                        // makes draw mark them with E and hide their count. The slot count field
                        // holds the position index and atk holds the slot's value.
                        item3.setUid(0);
                        item3.setSlotCount((short)n3);
                        item3.setAtk((short)GameState.getInstance().getEquipSlots().getSlot(n3).atk);
                        list3.add(item3);
                    }
                    ++b;
                    ++n3;
                }
                final ArrayList<Item> list5 = new ArrayList<Item>();
                list5.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(0)));
                list5.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(1)));
                list5.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(2)));
                list5.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(5)));
                // equipped items with at least one filled slot
                for (final Item item4 : list5) {
                    if (item4 != null && item4.getSlotCount() > 0) {
                        final int[] slots = item4.getSlots();
                        for (int n4 = 0; n4 < slots.length; ++n4) {
                            if (slots[n4] != 0) {
                                list3.add(item4);
                                break;
                            }
                        }
                    }
                }
                // An item goes in once when any of its slot entries is non-zero; the inner break
                // stops it being added twice.
                for (final Item item5 : (List<Item>) ItemManager.getInstance().getFilteredItems(3, 450)) {
                    if (item5.getSlotCount() > 0) {
                        final int[] slots2 = item5.getSlots();
                        for (int n5 = 0; n5 < slots2.length; ++n5) {
                            if (slots2[n5] != 0) {
                                list3.add(item5);
                                break;
                            }
                        }
                    }
                }
                this.items = list3;
                break;
            }
            // Mode 1 passes the filtered list through the native sort.
            case 1: {
                this.items = NativeConnection.sortItems(this.items = ItemManager.getInstance().getFilteredItems(this.category - 1, 450));
                break;
            }
            // Mode 2 keeps only entries with item id 8012.
            case 2: {
                this.items = ItemManager.getInstance().getFilteredItems(this.category - 1, 450);
                for (final Item item6 : this.items) {
                    if (item6.getItemId() == 8012) {
                        items.add(item6);
                    }
                }
                this.items = items;
                break;
            }
            // Mode 3 keeps only entries with item ids 8019, 8020 or 8021.
            case 3: {
                this.items = ItemManager.getInstance().getFilteredItems(this.category - 1, 450);
                for (final Item item7 : this.items) {
                    if (item7.getItemId() == 8019 || item7.getItemId() == 8020 || item7.getItemId() == 8021) {
                        items.add(item7);
                    }
                }
                this.items = items;
                break;
            }
            // Mode 4 lists the five node positions' items, built the same way as in mode 6, then
            // adds the special category items from the filtered list.
            case 4: {
                this.items.clear();
                final ArrayList<Item> list6 = new ArrayList<Item>();
                list6.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_UP.ordinal()).itemId)));
                list6.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_LEFT.ordinal()).itemId)));
                list6.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_CENTER.ordinal()).itemId)));
                list6.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_RIGHT.ordinal()).itemId)));
                list6.add(new Item(NativeConnection.getItemInfo(GameState.getInstance().getEquipSlots().getSlot(GameState.NodePosition.POS_DOWN.ordinal()).itemId)));
                final int size3 = list6.size();
                int b2 = 0;
                int n6 = 0;
                while (b2 < size3) {
                    final Item item8 = list6.get(b2);
                    if (item8 != null && item8.getItemId() != 0) {
                        item8.setUid(0);
                        item8.setSlotCount((short)n6);
                        item8.setAtk((short)GameState.getInstance().getEquipSlots().getSlot(n6).atk);
                        this.items.add(item8);
                    }
                    ++b2;
                    ++n6;
                }
                final List<Item> filteredItems2 = ItemManager.getInstance().getFilteredItems(this.category - 1, 451);
                for (final Item item9 : filteredItems2) {
                    if (item9.isSpecialCategory()) {
                        this.items.add(item9);
                    }
                }
                break;
            }
            // Mode 5 lists equipped items with fewer than two slots, then group 3 items with fewer
            // than two slots that are not avatar items.
            case 5: {
                this.items.clear();
                final ArrayList<Item> list7 = new ArrayList<Item>();
                list7.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(0)));
                list7.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(1)));
                list7.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(2)));
                list7.add(ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getEquipSlot(5)));
                for (int size4 = list7.size(), i = 0; i < size4; ++i) {
                    final Item item10 = list7.get(i);
                    if (item10 != null && item10.getSlotCount() < 2) {
                        this.items.add(item10);
                    }
                }
                for (final Item item11 : (List<Item>) ItemManager.getInstance().getFilteredItems(3, 386)) {
                    if (item11.getSlotCount() < 2 && !item11.isAvatarCategory()) {
                        this.items.add(item11);
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts with an empty list, mode 0 and no preview; category, selection and tabs are set in
     * init.
     */
    public AgencyMenu() {
        this.listView = new MessageDialog();
        this.scrollBar = new ListScroller();
        this.items = new ArrayList<Item>();
        this.sameCount = 0;
        this.skipConfirm = false;
        this.sortMode = 0;
        this.detailMode = false;
        this.previewPending = false;
        this.categories = new ArrayList<Category>();
    }

    @Override
    public void dispose() {
        // Frees the dialog layout that init loaded and releases the prompt dialog.
        NativeUImanager.deleteSsaFile(AgencyMenu.dialogPath);
        this.listView.release();
    }

    /**
     * Opens on the first allowed tab. The change shows on the next update, and the allowed list
     * must not be empty.
     */
    public void openWith(final boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
        this.pendingCategory = ((Category)this.categories.get(0)).ordinal();
    }

    /**
     * Replaces the allowed tabs and opens on the first one. The list must hold only Category
     * values other than NONE, because draw indexes by ordinal minus 1.
     */
    public void openWithCategories(final boolean skipConfirm, final List mAllowedCategories) {
        this.skipConfirm = skipConfirm;
        this.categories = mAllowedCategories;
        this.pendingCategory = ((Category)this.categories.get(0)).ordinal();
    }

    /**
     * When a tab is open it draws the title, visible rows, description, counters, buttons, greyed
     * tabs and preview. The prompt dialog is always drawn last, so it shows on top.
     */
    public void draw() {
        if (this.category != Category.NONE.ordinal()) {
            final String[] array = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal") };
            final String[] array2 = { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
            NativeUImanager.drawSsaOne(AgencyMenu.dialogPath);
            // Tab title parts and strings are in HEAL..CRYSTA order, so index category minus 1
            // picks the current one.
            final int[] partsPosition = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, array2[this.category - 1]);
            Painter.setColor(-1);
            Painter.drawStringCenter(array[this.category - 1], (partsPosition[0] + partsPosition[2]) / 2, partsPosition[1]);
            final int[] t = this.scrollBar.getOrigin();
            final int[] x = this.scrollBar.getClipRect();
            final int n = this.scrollBar.getRowHeight();
            final int o = this.scrollBar.getScrollOffset();
            final int size = this.items.size();
            Painter.setClip(x);
            // Draws from the first visible row, at most 7 rows, one more than the 6 visible, so a
            // partly scrolled row shows too. n2 is the row's top inside the list and grows by one
            // row height per row.
            for (int i = this.scrollBar.getFirstVisibleIndex(), min = Math.min(i + 7, size), n2 = n * i, j = i; j < min; ++j, n2 += n) {
                final Item item = this.items.get(j);
                // Unselected rows are grey. Selected rows are white, or a warning tint when
                // locked. Unselected locked rows get a third tint.
                int p = -8947849;
                if (j == this.selectedIndex) {
                    p = (item.hasLockFlag() ? -39786 : -1);
                }
                else if (item.hasLockFlag()) {
                    p = -3644316;
                }
                Painter.setColor(p);
                final int[] partsPosition2 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "item1_name_str");
                final int n3 = partsPosition2[0] - t[0];
                final int n4 = partsPosition2[1] - t[1];
                // The name part's offset from the list origin, plus the row top, minus the scroll
                // offset. With row height 40, first visible row 3 and offset 130, row 3 draws 10
                // pixels above the part's own y.
                final int n5 = n4 + n2 - o;
                // Rows for items in equip slots 0, 1, 2 or 5, or with uid 0, are drawn as
                // equipped.
                if (item.getUid() == PlayerActor.getInstance().getEquipSlot(0) || item.getUid() == PlayerActor.getInstance().getEquipSlot(1) || item.getUid() == PlayerActor.getInstance().getEquipSlot(2) || item.getUid() == PlayerActor.getInstance().getEquipSlot(5) || item.getUid() == 0) {
                    // Two leading spaces leave room for the E and triangle markers drawn at the
                    // same x.
                    Painter.drawString("  " + item.getLabel(), n3, n5);
                    if (item.isSpecialCategory()) {
                        // The triangle's colour comes from atk values 1 to 3; any other value
                        // keeps the row colour.
                        switch (item.getAtk()) {
                            case 1: {
                                Painter.setColor(-65536);
                                break;
                            }
                            case 2: {
                                Painter.setColor(-16711936);
                                break;
                            }
                            case 3: {
                                Painter.setColor(-16776961);
                                break;
                            }
                        }
                        Painter.drawString("  \u25b2", n3, n5);
                        Painter.setColor(p);
                    }
                    Painter.setColor(-16711936);
                    Painter.drawString("E", n3, n5);
                    if (!item.isSpecialCategory()) {
                        int p2 = -8947849;
                        if (j == this.selectedIndex) {
                            p2 = (item.hasLockFlag() ? -39786 : -1);
                        }
                        else if (item.hasLockFlag()) {
                            p2 = -3644316;
                        }
                        Painter.setColor(p2);
                        final int[] partsPosition3 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "item1_qty_str");
                        final int n6 = partsPosition3[2] - t[0];
                        final int n7 = partsPosition3[1] - t[1] + n2 - o;
                        // Entries with item id 0 or uid 0, such as the node position items, show
                        // no count.
                        if (item.getItemId() != 0 && item.getUid() != 0) {
                            Painter.drawStringRight("" + item.getDisplayCount(), n6, n7);
                        }
                    }
                }
                else if (this.detailMode) {
                    if (j == this.selectedIndex) {
                        Painter.setColor(-16711681);
                    }
                    else {
                        Painter.setColor(-1);
                        setItemColor(item);
                    }
                    // Detail mode shows level and count, for example "3/10" for level 3 and count
                    // 10. Unselected rows may be recoloured by setItemColor.
                    item.drawFull(n3, n5);
                    final int[] partsPosition4 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "item1_qty_str");
                    final int n8 = partsPosition4[2] - t[0];
                    final int n9 = partsPosition4[1] - t[1] + n2 - o;
                    if (item.getItemId() != 0 && item.getUid() != 0) {
                        Painter.drawStringRight(String.format("%1$d/%2$d", item.getLevel(), item.getDisplayCount()), n8, n9);
                    }
                }
                else {
                    item.drawFull(n3, n5);
                    final int[] partsPosition5 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "item1_qty_str");
                    final int n10 = partsPosition5[2] - t[0];
                    final int n11 = partsPosition5[1] - t[1] + n2 - o;
                    if (item.getItemId() != 0 && item.getUid() != 0) {
                        Painter.drawStringRight("" + item.getDisplayCount(), n10, n11);
                    }
                }
            }
            Painter.clearClip();
            Painter.setColor(-1);
            // The description only draws for a selection inside the list, which guards the get
            // calls below.
            if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
                String[] array3;
                if (this.switchPage == 0) {
                    array3 = this.items.get(this.selectedIndex).getComments();
                }
                else {
                    array3 = this.items.get(this.selectedIndex).getInfoLines();
                }
                final int[] partsPosition6 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "iw_desc_str");
                if (GameConfig.detailPopupEnabled == 1) {
                    // With the popup option on, the sixth entry becomes an ellipsis; this needs at
                    // least six entries.
                    array3[5] = ISFramework.getString("three_dot");
                }
                // Entries come in pairs per line: even indexes left-aligned and odd right-aligned
                // on line k/2. Index 3, for example, goes right-aligned on the second line. The
                // loop stops after index 5, so at most three lines are drawn.
                for (int k = 0; k < array3.length; ++k) {
                    if (k % 2 == 0) {
                        Painter.drawString(array3[k], partsPosition6[0], partsPosition6[1] + k / 2 * this.lineHeight);
                    }
                    else {
                        Painter.drawStringRight(array3[k], partsPosition6[2], partsPosition6[1] + k / 2 * this.lineHeight);
                    }
                    if (k >= 5) {
                        break;
                    }
                }
                String s;
                if (GameConfig.detailPopupEnabled == 1) {
                    s = ISFramework.getString("three_dot");
                }
                else {
                    // The page indicator reads "1/2" or "2/2". With the popup option on, an
                    // ellipsis shows instead.
                    s = (this.switchPage + 1) + "/2";
                }
                // The switch label is right-aligned to the description's right edge, one line
                // above its bottom.
                Painter.drawString(ISFramework.getString("switching") + s, partsPosition6[2] - (int)Painter.getStringWidth(ISFramework.getString("switching") + s), partsPosition6[3] - this.lineHeight);
                if (this.switchPage == 1) {
                    // The info page also names the item's abilities on its third line.
                    GameHolder.getInstance().drawAbilityName(this.items.get(this.selectedIndex).getStars(), partsPosition6[0], partsPosition6[1] + this.lineHeight * 2);
                }
            }
            final int itemCount = ItemManager.getInstance().getItemCount();
            final int[] partsPosition7 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "iw_item_max");
            Painter.drawStringRight(itemCount + "/" + ItemManager.getInstance().getCapacity(), partsPosition7[2], partsPosition7[1]);
            // The use button is dimmed when no row is selected.
            Painter.setColor((this.selectedIndex != -1) ? -1 : -8947849);
            final int[] partsPosition8 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "iw_use_center");
            Painter.drawStringCenter(AgencyMenu.actionKeys[0], partsPosition8[0], partsPosition8[1]);
            final int[] partsPosition9 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "iw_lock_center");
            // The lock button reads unlock only for a locked selected item; otherwise, or with no
            // valid selection, it reads lock.
            if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
                Painter.drawStringCenter(AgencyMenu.actionKeys[3], partsPosition9[0], partsPosition9[1]);
            }
            else if (this.items.get(this.selectedIndex).hasLockFlag()) {
                Painter.drawStringCenter(AgencyMenu.actionKeys[4], partsPosition9[0], partsPosition9[1]);
            }
            else {
                Painter.drawStringCenter(AgencyMenu.actionKeys[3], partsPosition9[0], partsPosition9[1]);
            }
            Painter.setColor(-1);
            final int[] partsPosition10 = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "iw_back_center");
            Painter.drawStringCenter(AgencyMenu.actionKeys[2], partsPosition10[0], partsPosition10[1]);
            // grey out the tabs of categories that are not offered
            final boolean[] array4 = new boolean[Category.values().length - 1];
            // Ordinal minus 1 maps HEAL..CRYSTA to 0..4, so NONE in the allowed list would index
            // out of bounds.
            for (final Category category : this.categories) {
                array4[category.ordinal() - 1] = true;
            }
            if (!array4[0]) {
                Painter.fillRect(NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "sw_recovery_hit"), Integer.MIN_VALUE);
            }
            if (!array4[1]) {
                Painter.fillRect(NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "sw_consume_hit"), Integer.MIN_VALUE);
            }
            if (!array4[2]) {
                Painter.fillRect(NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "sw_collect_hit"), Integer.MIN_VALUE);
            }
            if (!array4[3]) {
                Painter.fillRect(NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "sw_equip_hit"), Integer.MIN_VALUE);
            }
            if (!array4[4]) {
                Painter.fillRect(NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "sw_ore_hit"), Integer.MIN_VALUE);
            }
            // The preview clears itself when the selection is no longer inside the rebuilt list.
            if (this.previewPending) {
                if (this.items.size() > this.selectedIndex && this.selectedIndex >= 0) {
                    final Item preview = this.items.get(this.selectedIndex);
                    ShopSubDialog.getInstance().drawDialog(preview);
                }
                else {
                    this.previewPending = false;
                }
            }
        }
        this.listView.draw();
    }

    /**
     * Loads the layout and two image sets, and sets up scrolling and text line height. It then
     * resets to the hidden state with all five tabs allowed and no selection.
     */
    public void init() {
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, AgencyMenu.dialogPath, AgencyMenu.partPaths[0], 2.0f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, AgencyMenu.dialogPath, AgencyMenu.partPaths[1]);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, AgencyMenu.dialogPath, AgencyMenu.partPaths[2]);
        // The list parts are measured with the HEAL frame showing, then the dialog goes back to
        // the NONE frame.
        NativeUImanager.gotoFrame(AgencyMenu.dialogPath, Category.HEAL.ordinal());
        final int[] partsPosition = NativeUImanager.getPartsPosition(AgencyMenu.dialogPath, "item1_name_str");
        // Line height is the name part's height; the description lines and switch label are spaced
        // by it.
        this.lineHeight = partsPosition[3] - partsPosition[1];
        this.scrollBar.setup(AgencyMenu.dialogPath, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        this.scrollBar.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
        NativeUImanager.gotoFrame(AgencyMenu.dialogPath, Category.NONE.ordinal());
        this.listView.close();
        this.listView.init();
        this.category = Category.NONE.ordinal();
        this.pendingCategory = Category.NONE.ordinal();
        this.selectedIndex = -1;
        this.categories.clear();
        this.categories.add(Category.HEAL);
        this.categories.add(Category.USE);
        this.categories.add(Category.COLLECT);
        this.categories.add(Category.EQUIP);
        this.categories.add(Category.CRYSTA);
        this.previewPending = false;
    }

    /**
     * The scroller is updated with the current list size before the list is rebuilt, so it works
     * on the previous frame's count.
     */
    public void update() {
        this.scrollBar.update(this.items.size());
        if (this.category != Category.NONE.ordinal()) {
            this.loadItems();
            // A finished prompt with result 0 closes the menu and keeps the entered number as the
            // result.
            if (this.listView.isFinished() && this.listView.getResult() == 0) {
                this.pendingCategory = Category.NONE.ordinal();
                AgencyMenu.closing = true;
                this.resultValue = this.listView.getValue();
                this.scrollBar.clearSelection();
                this.scrollBar.resetScroll();
            }
        }
        // The only place category changes; the frame follows, so opening or closing shows one
        // frame later.
        if (this.category != this.pendingCategory) {
            NativeUImanager.gotoFrame(AgencyMenu.dialogPath, this.category = this.pendingCategory);
        }
        this.listView.update();
    }

    /**
     * Also closes the prompt dialog as a side effect.
     */
    public int getSameCount() {
        this.listView.close();
        return this.sameCount;
    }

    /**
     * Hands back the selected item, or null when none is selected, and resets selection, list and
     * sort mode for the next opening.
     */
    public Item takeSelected() {
        AgencyMenu.closing = false;
        Item item = null;
        if (this.selectedIndex > -1) {
            item = this.items.get(this.selectedIndex);
        }
        // Counts earlier rows with the same uid so a caller can tell duplicates apart. For uids
        // [0, 0, 5, 0] with row 3 selected, sameCount is 2. With no selection the loop does not
        // run.
        int sameCount = 0;
        for (int i = 0; i < this.selectedIndex; ++i) {
            if (this.items.get(i).getUid() == this.items.get(this.selectedIndex).getUid()) {
                ++sameCount;
            }
        }
        this.sameCount = sameCount;
        this.selectedIndex = -1;
        this.items.clear();
        this.sortMode = 0;
        return item;
    }

    /**
     * Also closes the prompt dialog as a side effect.
     */
    public int getResult() {
        this.listView.close();
        return this.resultValue;
    }

    public boolean isOpen() {
        return this.category != Category.NONE.ordinal();
    }

    /**
     * Input goes to the first active layer: the preview popup, then the prompt dialog, then the
     * list and buttons. A hidden menu takes no input.
     */
    public void handleInput() {
        if (this.previewPending) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.previewPending = false;
            }
            return;
        }
        if (this.listView.isOpen()) {
            this.listView.handleTouch();
            return;
        }
        if (this.category == Category.NONE.ordinal()) {
            return;
        }
        this.scrollBar.handleTouch(this.items.size());
        if (this.scrollBar.isTapped()) {
            this.selectedIndex = this.scrollBar.getSelectedIndex();
            // A tap selects the row; an even tap count, such as a second tap, also uses it.
            if (this.scrollBar.getTapCount() % 2 == 0) {
                this.useSelected();
            }
        }
        final String[] array = { "sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit" };
        // hit results come as pairs of part name and touch state
        for (int d = NativeUImanager.collectTouchEvents(AgencyMenu.dialogPath), i = 0; i < d; i += 2) {
            final String s = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
                // Press events are ignored in scene 1; release events still go through.
                if (SceneManager.getSceneId() == 1) {
                    continue;
                }
                if (s.equals("iw_desc_hit")) {
                    ISFramework.consumeTouch(i);
                    if (GameConfig.detailPopupEnabled == 1) {
                        this.previewPending ^= true;
                        return;
                    }
                    // Adding 1 and masking with 1 flips the page between 0 and 1.
                    this.switchPage = (this.switchPage + 1 & 0x1);
                    return;
                }
                // Back hides the menu and empties the list, but does not return, so later events
                // in this batch still run.
                if (s.equals("iw_back_hit")) {
                    ISFramework.consumeTouch(i);
                    this.pendingCategory = Category.NONE.ordinal();
                    AgencyMenu.closing = true;
                    this.selectedIndex = -1;
                    this.scrollBar.clearSelection();
                    this.scrollBar.resetScroll();
                    this.items.clear();
                    this.sortMode = 0;
                }
                else {
                    // Only allowed tabs respond; hits on greyed tabs fall through without effect.
                    for (final Category category : this.categories) {
                        if (s.equals(array[category.ordinal() - 1])) {
                            ISFramework.consumeTouch(i);
                            this.pendingCategory = category.ordinal();
                            this.selectedIndex = -1;
                            this.scrollBar.clearSelection();
                            this.scrollBar.resetScroll();
                            return;
                        }
                    }
                }
            }
            else {
                if (!NativeUImanager.touchEventNames[i + 1].equals("UP")) {
                    continue;
                }
                // useSelected does nothing without a selection, so the touch is only consumed when
                // there is one.
                if (s.equals("iw_use_hit")) {
                    if (this.selectedIndex != -1) {
                        ISFramework.consumeTouch(i);
                    }
                    this.useSelected();
                }
                else if (s.equals("iw_lock_hit")) {
                    // Lock needs a selection inside the list; otherwise the event is skipped and
                    // not consumed.
                    if (this.selectedIndex >= this.items.size() || this.selectedIndex == -1) {
                        continue;
                    }
                    ISFramework.consumeTouch(i);
                    final Item item = this.items.get(this.selectedIndex);
                    // Sends 1 to lock an unlocked item and 0 to unlock a locked one. The selection
                    // is then cleared, and the next list rebuild shows the new lock state.
                    byte b = 1;
                    if (item.hasLockFlag()) {
                        b = 0;
                    }
                    NativeConnection.ItemLock(item.getUid(), b);
                    this.selectedIndex = -1;
                    this.scrollBar.clearSelection();
                }
            }
        }
    }

    /**
     * Takes effect on the next loadItems call; takeSelected and back reset it to 0, so callers set
     * it again before each opening.
     */
    public void setSortMode(final int sortMode) {
        this.sortMode = sortMode;
    }

    public void setDetailMode(final boolean detailMode) {
        this.detailMode = detailMode;
    }

    /**
     * Locked items only post a chat message. Non-consumables, or any item when skipConfirm is set,
     * close the menu with result 1. Consumables open a quantity prompt from 1 to the item's count,
     * and update handles its outcome.
     */
    public void useSelected() {
        if (this.selectedIndex != -1) {
            final Item item = this.items.get(this.selectedIndex);
            if (item != null) {
                if (item.hasLockFlag()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
                    return;
                }
                if (!item.isConsumable() || this.skipConfirm) {
                    AgencyMenu.closing = true;
                    this.pendingCategory = Category.NONE.ordinal();
                    this.resultValue = 1;
                    this.scrollBar.clearSelection();
                    this.scrollBar.resetScroll();
                }
                else {
                    this.listView.showNumberInput(ISFramework.getString("product_use"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, item.getDisplayCount());
                }
            }
            else {
                // A null entry clears the selection and scroll instead.
                this.selectedIndex = -1;
                this.scrollBar.clearSelection();
                this.scrollBar.resetScroll();
            }
        }
    }

    static {
        AgencyMenu.dialogPath = "/ui/item_menu_dialog.dat";
        partPaths = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat" };
        // Button labels by index: 0 use, 2 back, 3 lock, 4 unlock.
        actionKeys = new String[] { ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("close"), ISFramework.getString("lock"), ISFramework.getString("unlock") };
    }

    /**
     * Ordinals double as frame numbers, and ordinal minus 1 indexes the tab part and string
     * arrays.
     */
    public enum Category
    {
        NONE,
        HEAL,
        USE,
        COLLECT,
        EQUIP,
        CRYSTA;
    }
}

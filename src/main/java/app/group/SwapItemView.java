/*
 * Runs an exchange screen with two lists: up to four stack items from ItemManager's cram list, and
 * a scrollable item list filtered by one of five tabs. The player picks one entry from each by
 * touch, and the exchange button passes both to ItemManager.swapItems, after which the current
 * tab's list is reloaded. A tab touch only records pendingTab; the next update() moves the sheet
 * frame to it. selectMode tells draw() which list's selection to describe, while selectedStack and
 * selectedItem are kept separately so both can be set before an exchange. The MessageDialog blocks
 * input while open and update() closes it after a time. load() must run before draw(), update() or
 * handleInput(), since it fills the positions and stackItems.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.item.ui.FadeController;
import app.item.ui.SceneManager;
import app.relic.GameHolder;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import game.battle.PlayerActor;
import java.util.Vector;

public class SwapItemView extends BaseScreen {

    // selection modes
    private final int stateIdle = 0;
    private final int stateStack = 1;
    private final int stateItem = 2;

    /**
     * The tab chosen by the last touch, numbered 1..5; update() moves the sheet frame and tabIndex
     * to it.
     */
    private int pendingTab;
    /**
     * The tab shown, numbered 1..5. It is used as the frame number and, minus one, as the index of
     * its label position.
     */
    private int tabIndex;
    /**
     * The description page: 0 shows the item's comments and 1 shows its info lines and stars.
     */
    private int switchPage;
    /**
     * Height of the first stack name part, used as the font size and as the spacing of description
     * rows.
     */
    private int lineHeight;
    private int selectedStack;   // selected stack slot, -1 for none
    private int selectedItem;    // selected item list entry, -1 for none
    private int selectMode;       // which list the selection came from: 1=stack, 2=item, 0=none
    /**
     * Counts FrameTimer.getDeltaTime while the message dialog is open; update() closes the dialog
     * when it passes 5000.
     */
    private double scrollTimer;
    private Vector inventoryItems = new Vector(); // items of the current tab
    private Vector stackItems;    // items in the stack slots

    /**
     * Rows 0..3 hold the four button label areas, row 4 the description area and row 5 the page
     * label area, all filled in load().
     */
    private int[][] buttonPositions;
    /**
     * Label positions for the five tabs, in tab order.
     */
    private int[][] tabPositions;
    /**
     * An even row holds a stack slot's name position and the following odd row its quantity
     * position, four slots in all.
     */
    private int[][] itemPositions;

    /**
     * The message shown after the first button; while open it blocks handleInput().
     */
    private MessageDialog swapController;
    /**
     * Scrolls and selects within inventoryItems; its first visible index and offset decide which
     * rows draw() paints.
     */
    private ListScroller itemScroller;
    private boolean detailOpen = false;  // whether the item detail dialog is shown
    private static final String[] swapPaths = new String[]{"/ui/swap_scroll.dat", "/ui/swap_list.dat"};
    private static final String[] itemPartFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
    /**
     * Resolved once when the class is initialised; entry k is drawn centred in buttonPositions row
     * k.
     */
    private static final String[] buttonLabels = new String[]{ISFramework.getString("item_exchange"), ISFramework.getString("item_get"), ISFramework.getString("title_exit"), ISFramework.getString("exchange")};
    private static final String[] tabLabels = new String[]{ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")};

    /**
     * Each row array made here is replaced in load() by the one getPartsPosition returns, so only
     * the row counts matter.
     */
    public SwapItemView() {
        int medals = 6;
        int menuItems = 4;
        this.buttonPositions = new int[medals][menuItems];

        medals = 5;
        menuItems = 4;
        this.tabPositions = new int[medals][menuItems];

        medals = 8;
        menuItems = 4;
        this.itemPositions = new int[medals][menuItems];

        this.swapController = new MessageDialog();

        this.itemScroller = new ListScroller();
    }

    /**
     * Tab n loads filter n - 1. The item selection and scroll are cleared, but selectedStack is
     * kept, so a stack pick survives a tab change.
     */
    private void loadTab(int i) {
            selectMode = 0; // clear the selection when the tab changes
            selectedItem = -1;
            this.itemScroller.resetScroll();
            this.itemScroller.clearSelection();
            this.inventoryItems = ItemManager.getInstance().getFilteredItems(i, 26);
    }

    @Override
    public void release() {
        // The item flags are cleared before the sheets and dialog are unloaded.
        ItemManager.getInstance().clearAllFlags();
        this.unloadResources();
    }

    @Override
    public void unloadResources() {
        NativeUImanager.deleteSsaFile(swapPaths[0]);
        NativeUImanager.deleteSsaFile(swapPaths[1]);
        this.swapController.release();
        // This is set back on in load().
        GameHolder.getInstance().setSwapOpen(false);
        // Whether the player actor reports a cram decides if the list is refreshed or emptied.
        if(PlayerActor.getInstance().hasCram()){
            ItemManager.getInstance().refreshCramState();
        } else {
            ItemManager.getInstance().clearCramList();
        }
    }

    public void draw() {
        NativeUImanager.drawSsaOne(swapPaths[0]);
        Painter.setFontSize(this.lineHeight);
        Painter.setColor(-1);
        for(int i = 0; i < buttonLabels.length; i++){
            // The label is centred between the left and right coordinates. For example, left 100,
            // right 300 and width 80 give x = 100 + (200 - 80) / 2 = 160.
            Painter.drawString(buttonLabels[i], (int) (this.buttonPositions[i][0] + (this.buttonPositions[i][2] - this.buttonPositions[i][0] - Painter.getStringWidth(buttonLabels[i])) / 2.0f), this.buttonPositions[i][1]);
        }
        // Only the current tab's label is drawn.
        Painter.drawString(tabLabels[this.tabIndex - 1], this.tabPositions[this.tabIndex - 1][0], this.tabPositions[this.tabIndex - 1][1]);
        int i = 0;
        // At most four stack entries are shown, even if the cram list holds more.
        while(i < this.stackItems.size() && i < 4){
            Item item = (Item)this.stackItems.get(i);
            int slotIdx = i * 2; // name and quantity positions of stack slot i
            // Marked items and selected slots each get their own colour, so there are four
            // combinations of marked or not and selected or not.
            if(item.isMarked()){
                if(i == this.selectedStack){
                    Painter.setColor(-39786);
                } else {
                    Painter.setColor(-3644316);
                }
            } else if(i == this.selectedStack){
                Painter.setColor(-1);
            } else {
                Painter.setColor(-6515564);
            }
            if(GameConfig.useAltItemLayout == 1){
                item.drawFull(this.itemPositions[slotIdx][0], this.itemPositions[slotIdx][1]);
            } else {
                item.drawLabelWithMarks(this.itemPositions[slotIdx][0], this.itemPositions[slotIdx][1]);
            }
            if(GameConfig.useAltQtyLayout == 1){
                // This layout centres the count in the parts new_tw_item_qty_str1..4 instead of
                // using itemPositions.
                Painter.drawPartTextCentered("" + ((Item)this.stackItems.get(i)).getDisplayCount(), swapPaths[0], "new_tw_item_qty_str" + (i + 1));
            } else {
                String qty = Integer.toString(((Item)this.stackItems.get(i)).getDisplayCount());
                Painter.drawString(qty, this.itemPositions[slotIdx + 1][0], this.itemPositions[slotIdx + 1][1]);
            }
            i++;
        }
        int[] viewport = this.itemScroller.getClipRect();
        // Row height and scroll offset are both scaled by the screen's Y scale. For example, a
        // height of 40, a scale of 1.5 and an offset of 30 put row 3 at 3 * 60 - 45 = 135.
        float rowSize = (float)this.itemScroller.getRowHeight() * Painter.getScreenScale().getScaleY();
        int maxItems = this.inventoryItems.size();
        float mY = (float)this.itemScroller.getScrollOffset() * Painter.getScreenScale().getScaleY();
        int startIndex = this.itemScroller.getFirstVisibleIndex();
        // At most five rows, one more than the four visible rows set in load(); an index past the
        // list end is never reached.
        int endIndex = Math.min(startIndex + 5, maxItems);
        Painter.setClip(viewport);
        int[] item = NativeUImanager.getPartsPosition(swapPaths[1], "item_str");
        int textHeight = item[3] - item[1];
        Painter.setFontSize(textHeight);
        i = startIndex;
        // The loop runs to at least index 4, but indices at or beyond endIndex only get
        // positioned, not drawn.
        int length = Math.max(endIndex, 4);
        while(i < length) {
            // The list sheet is moved to each row's offset before its part positions are fetched.
            NativeUImanager.setPosition(swapPaths[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * rowSize - mY));
            if(i < endIndex){
                String[] names = new String[]{"item_str", "item_num_str"};
                int[][] positions = new int[names.length][4];
                positions[0] = NativeUImanager.getPartsPosition(swapPaths[1], names[0]);
                positions[1] = NativeUImanager.getPartsPosition(swapPaths[1], names[1]);
                // Only the scroller-chosen entry is drawn in the selected colour.
                if(i == this.selectedItem){
                    Painter.setColor(-1);
                } else {
                    Painter.setColor(-6515564);
                }
                Item selItem = (Item)this.inventoryItems.get(i);
                if(GameConfig.useAltItemLayout == 1){
                    selItem.drawFull(positions[0][0], positions[0][1]);
                } else {
                    selItem.drawLabelWithMarks(positions[0][0], positions[0][1]);
                }
                if(GameConfig.useAltQtyLayout == 1){
                    Painter.drawStringRight("" + selItem.getDisplayCount(), positions[1][2], positions[1][1]);
                } else {
                    Painter.drawString("" + selItem.getDisplayCount(), positions[1][0], positions[1][1]);
                }
            }
            i++;
        }
        // The list sheet offset and the clip are reset, so later drawing is not shifted or cut.
        NativeUImanager.setPosition(swapPaths[1], 0, 0);
        Painter.clearClip();
        Painter.setColor(-1);
        Item detailItem = null; // item whose details are shown, taken from the list named by selectMode
        if(selectMode == 2){
            // An index outside the current list gives no detail rather than reading past its end.
            if(this.selectedItem >= 0 && this.selectedItem < this.inventoryItems.size()){
                detailItem = (Item)this.inventoryItems.get(this.selectedItem);
            }
        } else if(selectMode == 1){
            if(this.selectedStack >= 0 && this.selectedStack < this.stackItems.size()){
                detailItem = (Item)this.stackItems.get(this.selectedStack);
            }
        }
        if(detailItem != null){
            Painter.setColor(-1);
            // Page 0 shows getComments() and page 1 shows getInfoLines().
            String[] desc = switchPage == 0 ? detailItem.getComments() : detailItem.getInfoLines();
            String pageText;
            // With the popup enabled, the label does not show a page count, and a touch on the
            // description toggles the popup instead of turning the page.
            if(GameConfig.detailPopupEnabled == 1){
                pageText = ISFramework.getString("three_dot");
            } else {
                pageText = ISFramework.getString("switching") + (switchPage + 1) + "/2";
            }
            // This is centred in row 5 the same way as the button labels.
            Painter.drawString(pageText, (int)((float)this.buttonPositions[5][0] + ((float)(this.buttonPositions[5][2] - this.buttonPositions[5][0]) - (float)Painter.getStringWidth(pageText)) / 2.0f), this.buttonPositions[5][1]);
            i = 0;
            while(i < desc.length){
                int lineY = this.buttonPositions[4][1] + this.lineHeight * (i / 2);
                if(i % 2 == 0){
                    Painter.drawString(desc[i], this.buttonPositions[4][0], lineY);
                } else {
                    Painter.drawStringRight(desc[i], this.buttonPositions[4][2], lineY);
                }
                // At most six strings, that is, three lines, are drawn whatever the array length.
                if(i >= 5)
                    break;
                i++;
            }
            // The stars are drawn only on the second page, at the page label's height.
            if(switchPage == 1)
                GameHolder.getInstance().drawAbilityName(detailItem.getStars(), this.buttonPositions[4][0], this.buttonPositions[5][1]);
            if(detailOpen){
                ShopSubDialog.getInstance().drawDialog(detailItem);
            }
        } else if(detailOpen){
            // Without a selection there is nothing to describe, so the popup is closed.
            detailOpen = false;
        }
        // The dialog is drawn last so it lies over the lists.
        this.swapController.draw();
    }

    public void load() {
        ItemManager.getInstance().clearLocked();
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, swapPaths[0], itemPartFiles[0], 0.0f);
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, swapPaths[1], itemPartFiles[0], 0.0f);
        for(int i = 1; i < itemPartFiles.length; i++){
            NativeUImanager.AddBmpFile(AssetPaths.basePath, swapPaths[0], itemPartFiles[i]);
        }
        // The screen always opens on tab 1.
        this.tabIndex = this.pendingTab = 1;
        NativeUImanager.gotoFrame(swapPaths[0], this.tabIndex);
        this.buttonPositions[0] = NativeUImanager.getPartsPosition(swapPaths[0], "text_str0");
        this.buttonPositions[1] = NativeUImanager.getPartsPosition(swapPaths[0], "text_str1");
        this.buttonPositions[2] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_button_str0");
        this.buttonPositions[3] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_button_str1");
        this.buttonPositions[4] = NativeUImanager.getPartsPosition(swapPaths[0], "iw_desc_str0");
        this.buttonPositions[5] = NativeUImanager.getPartsPosition(swapPaths[0], "iw_desc_str1");
        this.tabPositions[0] = NativeUImanager.getPartsPosition(swapPaths[0], "sw_recovery_str");
        this.tabPositions[1] = NativeUImanager.getPartsPosition(swapPaths[0], "sw_consume_str");
        this.tabPositions[2] = NativeUImanager.getPartsPosition(swapPaths[0], "sw_collect_str");
        this.tabPositions[3] = NativeUImanager.getPartsPosition(swapPaths[0], "sw_equip_str");
        this.tabPositions[4] = NativeUImanager.getPartsPosition(swapPaths[0], "sw_ore_str");
        this.itemPositions[0] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_name_str1");
        this.itemPositions[1] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_qty_str1");
        this.itemPositions[2] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_name_str2");
        this.itemPositions[3] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_qty_str2");
        this.itemPositions[4] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_name_str3");
        this.itemPositions[5] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_qty_str3");
        this.itemPositions[6] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_name_str4");
        this.itemPositions[7] = NativeUImanager.getPartsPosition(swapPaths[0], "tw_item_qty_str4");
        // The fourth coordinate minus the second of the first name part.
        this.lineHeight = this.itemPositions[0][3] - this.itemPositions[0][1];
        this.selectedStack = -1;
        this.selectedItem = -1;
        this.selectMode = 0;
        this.scrollTimer = 0.0;
        this.switchPage = 0;
        // Filter 0 belongs to tab 1, matching loadTab.
        this.inventoryItems = ItemManager.getInstance().getFilteredItems(0, 26);
        this.stackItems = ItemManager.getInstance().getCramItems();
        ItemManager.getInstance().clearAllFlags();
        NativeUImanager.gotoFrame(swapPaths[0], 1);
        NativeUImanager.gotoFrame(swapPaths[1], 1);
        this.itemScroller.setup(swapPaths[0], "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        this.itemScroller.setVisibleRows(4, ListScroller.ScrollEvent.TOUCH_UP);
        this.itemScroller.setBounce(false);
        this.swapController.init();
        // The dialog starts closed and opens only through the first button.
        this.swapController.close();
        GameHolder.getInstance().setSwapOpen(true);
        detailOpen = false;
    }

    public void update() {
        // A tab touch takes effect on the frame here, one update later.
        if(this.tabIndex != this.pendingTab){
            NativeUImanager.gotoFrame(swapPaths[0], this.pendingTab);
            this.tabIndex = this.pendingTab;
        }
        // nothing left to swap: leave the screen
        if(this.stackItems.size() == 0){
            // The rest of this update still runs after the screen is told to go back.
            SceneManager.setMenu(0);
            SceneManager.back();
            FadeController.startFade(0);
        }
        this.swapController.update();
        // The timer only runs while the dialog is open, so its time does not carry over after the
        // dialog closes.
        if(this.swapController.isOpen()){
            this.scrollTimer += FrameTimer.getDeltaTime();
            // The dialog closes by itself once more than 5000 of FrameTimer.getDeltaTime has built up
            // while it is open. The timer restarts only at that point and in load().
            if(this.scrollTimer > 5000.0){
                this.swapController.close();
                this.scrollTimer = 0.0;
            }
        }
        // The scroller needs the current list length to bound its scroll.
        this.itemScroller.update(this.inventoryItems.size());
    }

    public void handleInput() {
        // Every touch is ignored while the message dialog is open.
        if(this.swapController.isOpen()){
            return;
        }
        // While the popup is up, only its close hit is checked and every other touch is ignored.
        if(detailOpen){
            if(ShopSubDialog.getInstance().checkCloseHit()){
                detailOpen = false;
            }
            return;
        }
        // touchEventNames holds pairs of part name and action, so m counts both halves and the
        // loop steps by two.
        int m = NativeUImanager.collectTouchEvents(swapPaths[0]);
        // The scroller handles this frame's touches before the loop asks it isTapped().
        this.itemScroller.handleTouch(this.inventoryItems.size());
        int i = 0;
        while(i < m){
            String[] c = NativeUImanager.touchEventNames;
            String rctResults = c[i];
            // Tabs, buttons and stack slots react to DOWN; list selection reacts to UP.
            if(c[i + 1].equals("DOWN")){
                if(rctResults.equals("sw_recovery_hit")){
                    this.pendingTab = 1;
                    loadTab(0);
                } else if(rctResults.equals("sw_consume_hit")){
                    this.pendingTab = 2;
                    loadTab(1);
                } else if(rctResults.equals("sw_collect_hit")){
                    this.pendingTab = 3;
                    loadTab(2);
                } else if(rctResults.equals("sw_equip_hit")){
                    this.pendingTab = 4;
                    loadTab(3);
                } else if(rctResults.equals("sw_ore_hit")){
                    this.pendingTab = 5;
                    loadTab(4);
                } else if(rctResults.equals("iw_desc_hit0")){
                    if(GameConfig.detailPopupEnabled == 1){
                        // With the popup enabled, the description hit opens or closes it.
                        detailOpen ^= true;
                    } else {
                        // Without the popup, the page alternates 0, 1, 0.
                        this.switchPage = (this.switchPage + 1) % 2;
                    }
                } else if(rctResults.equals("tw_button_hit0")){
                    // The chat log is hidden and the cram state refreshed before the message is
                    // shown. The message then blocks input until update() closes it, and every
                    // selection is cleared.
                    ChatLog.getInstance().hide();
                    ItemManager.getInstance().refreshCramState();
                    this.swapController.setFlags(1);
                    this.swapController.showMessage(new String[]{ISFramework.getString("item_destroy"), ISFramework.getString("please_wait")});
                    this.selectedStack = -1;
                    this.selectedItem = -1;
                    this.selectMode = 0;
                } else if(rctResults.equals("tw_button_hit1") && this.selectedItem >= 0 && this.inventoryItems.size() > this.selectedItem && this.selectedStack >= 0 && this.stackItems.size() > this.selectedStack){
                    // Only this button consumes its touch.
                    ISFramework.consumeTouch(i);
                    ItemManager.getInstance().swapItems((Item)this.inventoryItems.get(this.selectedItem), (Item)this.stackItems.get(this.selectedStack));
                    this.selectedStack = -1;
                    this.selectedItem = -1;
                    this.selectMode = 0;
                    // reload the list of the current tab
                    switch(this.tabIndex){
                        case 1:{
                            this.inventoryItems = ItemManager.getInstance().getFilteredItems(0, 26);
                            break;
                        }
                        case 2:{
                            this.inventoryItems = ItemManager.getInstance().getFilteredItems(1, 26);
                            break;
                        }
                        case 3:{
                            this.inventoryItems = ItemManager.getInstance().getFilteredItems(2, 26);
                            break;
                        }
                        case 4:{
                            this.inventoryItems = ItemManager.getInstance().getFilteredItems(3, 26);
                            break;
                        }
                        case 5:
                            this.inventoryItems = ItemManager.getInstance().getFilteredItems(4, 26);
                    }
                }
                // A touch on stack_itemN_hit selects slot N - 1 if that many items exist,
                // otherwise -1. For example, with two stack items, stack_item3_hit gives -1.
                int sIdx = 1; // stack slot buttons 1..4
                while(sIdx < 5){
                    if(rctResults.equals("stack_item" + sIdx + "_hit")){
                        int stackCount = this.stackItems.size();
                        if(stackCount > sIdx - 1){
                            this.selectedStack = sIdx - 1;
                        } else {
                            this.selectedStack = -1;
                        }
                        // selectMode switches to the stack even when the slot is empty, so draw()
                        // then shows no detail.
                        this.selectMode = 1;
                    }
                    sIdx++;
                }
            } else if(c[i + 1].equals("UP") && this.itemScroller.isTapped()){
                // The scroller's chosen index becomes the item selection, and the detail switches
                // to the item list; selectedStack stays as it was.
                this.selectedItem = this.itemScroller.getSelectedIndex();
                this.selectMode = 2;
            }
            i += 2;
        }
    }
}

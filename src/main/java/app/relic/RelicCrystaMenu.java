/*
 * Runs a crafting menu with three modes (0, 1 and 2). Each mode reads its recipe records from
 * native byte data and turns them into a list of material rows. Picking a row (and, in mode 0, an
 * element) builds the required slot items and the candidate results. After the player confirms, a
 * generate request is sent through NativeConnection. load() must run before the per-frame calls to
 * processInput, updateAndGetResult and draw, and unloadAssets releases the layout files. The
 * shared state is mode/pendingMode, the recipes, materials, candidates and slots lists, and
 * confirmState, which switches input and drawing between the main menu and the confirm dialog.
 */
package app.relic;

import app.core.AssetPaths;
import app.core.ErrorLogger;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.Item;
import app.skill.ItemManager;

import app.ui.party.ChatLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.group.ChoiceList;
import app.group.ListScroller;

/**
 * Callers run load() once, then each frame call processInput(), updateAndGetResult() and draw().
 * updateAndGetResult returns -2 while the menu stays open and -1 once a close was requested
 * (resultCode 0).
 */
public class RelicCrystaMenu {
    /**
     * Index 0 is the base file passed to each loadSsaFile call. Every later entry is attached to
     * the same layout with AddBmpFile, so the order of this array matters.
     */
    private static final String[] PARTS_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    /**
     * The order must match the indexes that drawConfirmDialog reads from partPositions: 0 title, 1
     * yes label, 2 no label, 3 item column, 4 count column, 5 comment text.
     */
    private static final String[] CONFIRM_PART_NAMES = {"confirm_center", "confirm_yes_center", "confirm_no_center", "confirm_scroll_item_str", "confirm_scroll_num_str", "confirm_comment_center"};
    /**
     * Entry 0 is placed at anime_pos0 and entry 1 at anime_pos1. Their hit areas anime_hit0 and
     * anime_hit1 page the material list back and forward in handleMenuInput.
     */
    private static final String[] ARROW_ANIM_FILES = {"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
    /**
     * 1 while the confirm dialog is shown and 0 otherwise. processInput, draw and the back key all
     * branch on it.
     */
    int confirmState = 0;
    /**
     * Read only when an instance is built, through the initializer of pendingMode and mode.
     * Changing it later has no effect on an existing menu.
     */
    public static int initialMode = 0;
    /**
     * Static, so the last title set by any instance is shared. load() and the mode buttons assign
     * it, and draw() prints it at relic_title.
     */
    public static String title = "";
    /**
     * 0, 1 or 2. Picks the recipe source, the required slot counts, the element list and which
     * send call is used on confirm.
     */
    private int mode;
    private int fontSize;
    /**
     * Filled by loadAssets with the rectangles returned by getPartsPosition, which replace these
     * two-element rows. drawConfirmDialog reads element 3 of row 5, so the rows it gets must hold
     * a full rectangle.
     */
    private int[][] partPositions = new int[6][2];
    /**
     * Scrolls the slot rows inside the confirm dialog. Six rows are visible, and its touch
     * handling is limited to slots.size() rows.
     */
    private ListScroller confirmScroller;
    /**
     * Rebuilt by setupElementSelector on every mode change. In mode 0 its selected index picks one
     * of the seven recipes that belong to each material row.
     */
    ChoiceList elementSelector;
    /**
     * Scrolls the material rows, showing five at a time, which is why paging moves by five rows.
     */
    private ListScroller listScroller = new ListScroller();
    /**
     * Row index into materials. In modes 1 and 2 it is also the recipe index; in mode 0
     * updateCandidates multiplies it by seven.
     */
    private int selectedIndex;
    private app.ui.party.ColorRect background;
    private app.ui.party.ColorRect generateArea;
    private app.ui.party.ColorRect generateGlow;
    private app.ui.party.ColorRect getMaterialButton;
    private app.ui.party.ColorRect selectionHighlight;
    /**
     * -2 while open. Setting it to 0 asks to close, and updateAndGetResult reports that as -1.
     */
    int resultCode = -2;
    /**
     * Per-mode item and recipe lists. The refresh methods choose between loading from native data
     * and copying from these, depending on whether the item list is empty.
     */
    List commonItems = new CopyOnWriteArrayList();
    List namedItems = new CopyOnWriteArrayList();
    List fadedItems = new CopyOnWriteArrayList();
    List commonRecipes = new CopyOnWriteArrayList();
    List namedRecipes = new CopyOnWriteArrayList();
    List fadedRecipes = new CopyOnWriteArrayList();
    /**
     * Recipes of the current mode. mergeRecipes and the refresh methods replace this reference
     * rather than editing it in place.
     */
    private List recipes = new CopyOnWriteArrayList();
    /**
     * Item objects for every candidate id across all recipes of the current mode.
     */
    private List allItems = new CopyOnWriteArrayList();
    /**
     * One row per material shown in the scroll list. Common and faded materials are de-duplicated
     * by name; named materials are not.
     */
    private List materials = new CopyOnWriteArrayList();
    /**
     * Items the selected recipe can produce. chosenIndex indexes into this list when a request is
     * sent.
     */
    private List candidates = new CopyOnWriteArrayList();
    /**
     * Required items for the selected recipe, each carrying its required count as slot count. Slot
     * 0 is the page item and slot 1, absent in mode 2, is the material.
     */
    private List slots = new CopyOnWriteArrayList();
    /**
     * Cleared by load(); nothing else in this class reads it.
     */
    boolean pendingReload = false;
    boolean ready = false;
    /**
     * Holds the last element index seen, so candidates are rebuilt only when the selector's index
     * actually changes.
     */
    private int lastElement = 0;
    private int currentElement = 0;
    /**
     * In mode 0, 0 picks the result at random on confirm and 1 lets the player choose a candidate.
     * Modes 1 and 2 set it to -1.
     */
    private int subMode = 0;
    /**
     * True from sending a generate request until updateAndGetResult handles the reply. While it is
     * set, confirm taps are ignored.
     */
    private boolean confirming;
    /**
     * Candidate index sent with the request. It is set by the candidate hit areas, or randomly in
     * handleConfirmInput.
     */
    private int chosenIndex = 0;
    /**
     * Both start equal, so the first handleMenuInput does not reload. The mode buttons change only
     * pendingMode, and the switch is applied at the start of the next handleMenuInput.
     */
    private int pendingMode = mode = initialMode;
    /**
     * blinkFrame counts frames in the glow cycle, and blinkOffset is the step added to the glow
     * color.
     */
    private int blinkFrame = 0;
    private int blinkOffset = 0;
    /**
     * Recomputed by drawRequirements each frame and read by drawButtons, draw and handleMenuInput.
     * It becomes true whenever no shortage is counted, including when materialDisplayMode is not
     * 2. It is left unchanged when there are no slots.
     */
    private boolean hasEnoughMaterials = false;
    String[] labels;
    /**
     * Collapsed width and height of the element selector. The height is doubled while the selector
     * is expanded.
     */
    int[] elementBounds = new int[2];
    /**
     * Popup for generate results and the not-enough-material message. While it is open,
     * processInput hands all touches to it.
     */
    private app.group.MessageDialog dialog = new app.group.MessageDialog();

    /**
     * Builds only the dimming background. All layout-dependent parts are created in load(), which
     * has to run before draw.
     */
    public RelicCrystaMenu() {
        confirmScroller = new ListScroller();
        // Covers the whole screen and is drawn under the confirm dialog while confirmState is 1.
        background = new app.ui.party.ColorRect(0, 0, app.ui.party.Painter.getScreenWidth(), app.ui.party.Painter.getScreenHeight());
        background.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
    }

    /**
     * Keeps the first entry of each run of consecutive entries with the same page and drops the
     * rest. Each dropped entry adds only its first item id to the kept entry of its run. Example:
     * pages 5,5,7,7 with ids a,b,c,d give [page 5: a,b] and [page 7: c,d].
     * lastPage starts at 0, so a leading entry with page 0 is folded into the first kept entry.
     */
    private void mergeRecipes() {
        List merged = new CopyOnWriteArrayList();
        int lastPage = 0;
        List pendingIds = new LinkedList();
        Iterator iterator = recipes.iterator();
        while (iterator.hasNext()) {
            RecipeEntry rec = (RecipeEntry)iterator.next();
            if (lastPage == rec.page) {
                if (merged.size() == 0) {
                    pendingIds.add(rec.itemIds.get(0));
                } else {
                    ((RecipeEntry)merged.get(merged.size() - 1)).itemIds.add(rec.itemIds.get(0));
                }
                continue;
            }
            merged.add(rec);
            lastPage = rec.page;
        }
        if (pendingIds.size() != 0) {
            ((RecipeEntry)merged.get(0)).itemIds.addAll(pendingIds);
        }
        // Only the list reference is replaced. The kept RecipeEntry objects are the same ones held
        // before, now with longer itemIds lists.
        recipes = merged;
    }

    /**
     * Linear scan that treats two items as the same material when their getNameWithRefine strings
     * are equal. It keeps duplicate material rows out of the common and faded lists.
     */
    private boolean containsMaterial(Item item) {
        Iterator iterator = materials.iterator();
        while (iterator.hasNext()) {
            Item material = (Item)iterator.next();
            if (!material.getNameWithRefine().equals(item.getNameWithRefine())) continue;
            return true;
        }
        return false;
    }

    /**
     * Advances both arrow animations by the frame delta, places them at layout parts scaled to the
     * screen, and draws them. The element selector is drawn last and only in mode 0, using the
     * color chosen just before.
     */
    private void drawArrowAnim() {
        app.ui.party.Painter.setColor(-1);
        int idx = 0;
        while (idx < ARROW_ANIM_FILES.length) {
            NativeUImanager.addAnimTime(ARROW_ANIM_FILES[idx], (int)app.core.FrameTimer.getDeltaTime());
            ++idx;
        }
        int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "anime_pos0");
        // setPosition needs screen-scaled coordinates, while getPartsPosition gives layout
        // coordinates. Both axes are therefore multiplied by the screen scale.
        NativeUImanager.setPosition(ARROW_ANIM_FILES[0], (int)((float)pos[0] * app.ui.party.Painter.getScreenScale().getScaleX()), (int)((float)pos[1] * app.ui.party.Painter.getScreenScale().getScaleY()));
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "anime_pos1");
        NativeUImanager.setPosition(ARROW_ANIM_FILES[1], (int)((float)pos[0] * app.ui.party.Painter.getScreenScale().getScaleX()), (int)((float)pos[1] * app.ui.party.Painter.getScreenScale().getScaleY()));
        NativeUImanager.drawSsaOne(ARROW_ANIM_FILES[0]);
        NativeUImanager.drawSsaOne(ARROW_ANIM_FILES[1]);
        if (elementSelector.isExpanded()) {
            app.ui.party.Painter.setColor(-6515564);
        } else {
            app.ui.party.Painter.setColor(-1);
        }
        // Modes 1 and 2 still have an element selector for hit handling, but it is never drawn.
        if (mode != 0) return;
        elementSelector.draw();
    }

    /**
     * Draws the mode labels, the close label, the two mode-0 sub-mode labels and the generate
     * label. The current mode and sub-mode use the highlight color. The dimming color set after
     * each highlight wins while the selector is expanded.
     */
    private void drawButtons() {
        if (mode == 0) {
            app.ui.party.Painter.setColor(-16711681);
        } else {
            app.ui.party.Painter.setColor(-1);
        }
        if (elementSelector.isExpanded()) {
            app.ui.party.Painter.setColor(-7829368);
        }
        int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center0");
        app.ui.party.Painter.drawString(ISFramework.getString("common"), pos[0], pos[1]);
        if (mode == 1) {
            app.ui.party.Painter.setColor(-16711681);
        } else {
            app.ui.party.Painter.setColor(-1);
        }
        if (elementSelector.isExpanded()) {
            app.ui.party.Painter.setColor(-7829368);
        }
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center1");
        app.ui.party.Painter.drawString(ISFramework.getString("named"), pos[0], pos[1]);
        if (mode == 2) {
            app.ui.party.Painter.setColor(-16711681);
        } else {
            app.ui.party.Painter.setColor(-1);
        }
        if (elementSelector.isExpanded()) {
            app.ui.party.Painter.setColor(-7829368);
        }
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_center2");
        app.ui.party.Painter.drawString(ISFramework.getString("faded_memory"), pos[0], pos[1]);
        app.ui.party.Painter.setColor(-1);
        if (elementSelector.isExpanded()) {
            app.ui.party.Painter.setColor(-7829368);
        }
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_center1");
        app.ui.party.Painter.drawString(ISFramework.getString("close"), pos[0], pos[1]);
        if (mode == 0) {
            if (subMode == 0) {
                app.ui.party.Painter.setColor(-16711681);
            } else {
                app.ui.party.Painter.setColor(-1);
            }
            // The sub-mode labels exist only in mode 0, because subMode is -1 in the other modes.
            app.ui.party.Painter.drawPartTextCentered(ISFramework.getString("crysta_normal"), "/ui/newRelicCrystaMenu.dat", "normal_center");
            if (subMode == 1) {
                app.ui.party.Painter.setColor(-16711681);
            } else {
                app.ui.party.Painter.setColor(-1);
            }
            app.ui.party.Painter.drawPartTextCentered(ISFramework.getString("crysta_select"), "/ui/newRelicCrystaMenu.dat", "select_center");
        }
        // The generate label is dimmed when there is nothing to produce or a material is short.
        // hasEnoughMaterials here is the value drawRequirements left in the previous frame,
        // because draw calls this method first.
        if (candidates.size() == 0) {
            app.ui.party.Painter.setColor(-2004318072);
        } else if (hasEnoughMaterials) {
            app.ui.party.Painter.setColor(-1);
        } else {
            app.ui.party.Painter.setColor(-2004318072);
        }
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_center2");
        app.ui.party.Painter.drawString(ISFramework.getString("generate_relic_crysta"), pos[0], pos[1]);
    }

    /**
     * Draws the confirm dialog: a per-mode title, yes/no labels, a comment naming the result, and
     * one scrolled row per slot with owned/required counts.
     */
    private void drawConfirmDialog() {
        String title = "";
        String probability = "";
        NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
        app.ui.party.Painter.setColor(-1);
        if (mode == 0) {
            title = ISFramework.getString("relic_crysta_confirm_title_common");
        } else if (mode == 1) {
            title = ISFramework.getString("relic_crysta_confirm_title_named");
        } else if (mode == 2) {
            title = ISFramework.getString("relic_crysta_confirm_title_faded_memory");
        }
        app.ui.party.Painter.drawString(title, partPositions[0][0], partPositions[0][1]);
        app.ui.party.Painter.drawString(ISFramework.getString("storage_integration_determined"), partPositions[1][0], partPositions[1][1]);
        app.ui.party.Painter.drawString(ISFramework.getString("storage_integration_cancel"), partPositions[2][0], partPositions[2][1]);
        // The result name is hidden as "???" when the pick is random: mode 0 with sub-mode 0, or
        // mode 2 when slot 0's item id is 8039. Otherwise the chosen candidate's name is shown.
        probability = (mode == 0 && subMode == 0 || mode == 2 && ((Item)slots.get(0)).getItemId() == 8039) ? "???" : ((Item)candidates.get(chosenIndex)).getNameWithMarks();
        // getTextLines returns the formatted text as lines. At most two are drawn, and the second
        // is moved down by the height of part 5.
        String[] tokens = ISFramework.getTextLines("relic_crysta_confirm_generate", probability);
        app.ui.party.Painter.drawString(tokens[0], partPositions[5][0], partPositions[5][1]);
        int availableH = partPositions[5][3] - partPositions[5][1];
        if (tokens.length > 1) {
            app.ui.party.Painter.drawString(tokens[1], partPositions[5][0], partPositions[5][1] + availableH);
        }
        // Text scale mode 1 draws the rows at 90 percent of fontSize. The font size is not
        // restored at the end of this method.
        if (AssetPaths.getTextScaleMode() == 1) {
            app.ui.party.Painter.setFontSize((int)((float)fontSize * 0.9f));
        }
        int[] offset = confirmScroller.getOrigin();
        int[] clip = confirmScroller.getClipRect();
        int scroll = confirmScroller.getScrollOffset();
        int itemH = confirmScroller.getRowHeight();
        int total = slots.size();
        // At most seven rows are drawn from the first visible one. For example, first 2 and total
        // 4 draw rows 2 and 3.
        int first = confirmScroller.getFirstVisibleIndex();
        int last = Math.min(first + 7, total);
        app.ui.party.Painter.setClip(clip);
        int i = first;
        while (i < last) {
            List subItems;
            Item slot;
            if (slots.size() > i) {
                slot = (Item)slots.get(i);
            } else {
                slot = new Item();
                slot.setName("");
            }
            // Counts what the player holds of this item id. A consumable stack adds its display
            // count, and any other matching item adds one.
            subItems = ItemManager.getInstance().getItemsByCode(slot.getItemId());
            // stackable items count by quantity, others by one each
            int owned = 0;
            Iterator it = subItems.iterator();
            while (it.hasNext()) {
                Item it2 = (Item)it.next();
                if (it2.isConsumable()) {
                    owned += it2.getDisplayCount();
                    continue;
                }
                ++owned;
            }
            app.ui.party.Painter.setColor(-1);
            // A row uses the warning color when the required slot count is more than the owned
            // total, for example 10 required and 7 owned.
            if (slot.getSlotCount() > owned) {
                app.ui.party.Painter.setColor(-65536);
            }
            int dx = partPositions[3][0] - offset[0];
            // Row y is the part position minus the scroller origin plus the row offset. With itemH
            // 40, i 2 and scroll 30 that offset is 50.
            int dy = partPositions[3][1] - offset[1] + (itemH * i - scroll);
            slot.drawLabelWithMarks(dx, dy);
            int cx = partPositions[4][0] - offset[0];
            int cy = partPositions[4][1] - offset[1] + (itemH * i - scroll);
            app.ui.party.Painter.drawStringCenter(owned + "/" + (int)slot.getSlotCount(), cx, cy);
            int relY = itemH * i - scroll;
            // The row background strip moves by the same row offset, scaled to screen coordinates
            // because it is placed with setPosition.
            NativeUImanager.setPosition("ui/strage_scroll_parts.dat", (int)((float)0 * app.ui.party.Painter.getScreenScale().getScaleX()), (int)((float)relY * app.ui.party.Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
            ++i;
        }
        app.ui.party.Painter.setColor(-1);
        app.ui.party.Painter.clearClip();
    }

    /**
     * Draws the page indicator and up to six material names clipped to the list area. When the
     * list is empty it draws a per-mode not-found message instead.
     */
    private void drawMaterialPage() {
        int[] offset = listScroller.getOrigin();
        int[] clip = listScroller.getClipRect();
        int itemH = listScroller.getRowHeight();
        int scroll = listScroller.getScrollOffset();
        int total = materials.size();
        app.ui.party.Painter.setColor(-1);
        // Page count is the number of materials divided by five, rounded up. For example, 12
        // materials give 3 pages.
        int pages = total / 5;
        if (total % 5 > 0) {
            pages++;
        }
        // Page number follows from the scroll offset, at five rows per page. With itemH 40, a
        // scroll of 400 gives 400/200+1 = 3.
        int currentPage = scroll / (itemH * 5) + 1;
        // The last scroll position is (total-5)*itemH, which is not always a page boundary. With
        // 12 materials and itemH 40 it is 280, which would compute page 2, so it is forced to the
        // last page, 3.
        if (scroll == (total - 5) * itemH) {
            currentPage = pages;
        }
        int[] pgPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "page_center");
        // With showMinPage 1, an empty list reads "1/1". Otherwise it reads "1/0", because
        // currentPage is 1 at scroll 0.
        if (app.core.GameConfig.showMinPage == 1) {
            if (pages == 0) {
                pages = 1;
            }
            app.ui.party.Painter.drawString(currentPage + "/" + pages, pgPos[0], pgPos[1]);
        } else {
            app.ui.party.Painter.drawString(currentPage + "/" + pages, pgPos[0], pgPos[1]);
        }
        int first = listScroller.getFirstVisibleIndex();
        int last = Math.min(first + 6, total);
        int[] basePos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "item1_name_str");
        app.ui.party.Painter.setClip(clip);
        int col = first;
        while (col < last) {
            // The selected row uses the normal color and all others are dimmed.
            app.ui.party.Painter.setColor(col == selectedIndex ? -1 : -6515564);
            int px = basePos[0] - offset[0];
            int py = basePos[1] - offset[1] + (itemH * col - scroll);
            if (materials.size() != 0) {
                app.ui.party.Painter.drawString(((Item)materials.get(col)).getNameWithMarks(), px, py);
                app.ui.party.Painter.setFontSize(fontSize);
            }
            ++col;
        }
        // last is 0 only when there are no materials, because it is the smaller of first+6 and the
        // material count.
        if (last == 0) {
            app.ui.party.Painter.setColor(-6515564);
            int px = basePos[0] - offset[0];
            int py = basePos[1] - offset[1] + -scroll;
            if (AssetPaths.getTextScaleMode() == 1) {
                app.ui.party.Painter.setFontSize((int)((float)fontSize * 0.83f));
            }
            if (mode == 0) {
                app.ui.party.Painter.drawString(ISFramework.getString("not_found_common_relic_crysta"), px, py);
            } else if (mode == 1) {
                app.ui.party.Painter.drawString(ISFramework.getString("not_found_named_relic_crysta"), px, py);
            } else if (mode == 2) {
                app.ui.party.Painter.drawString(ISFramework.getString("faded_memory_relic_crysta_not_found"), px, py);
            }
            app.ui.party.Painter.setColor(-1);
            app.ui.party.Painter.setFontSize(fontSize);
        }
        app.ui.party.Painter.clearClip();
    }

    /**
     * Lists the candidates and the required slots with owned/required counts. As a side effect it
     * sets hasEnoughMaterials from the number of short slots.
     */
    private void drawRequirements() {
        int[] infoPos;
        app.ui.party.Painter.setColor(-1);
        int available = candidates.size();
        if (available == 0) {
            app.ui.party.Painter.setColor(-6515564);
            infoPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_str0");
            if (AssetPaths.getTextScaleMode() == 1) {
                app.ui.party.Painter.setFontSize((int)((float)fontSize * 0.83f));
            }
            app.ui.party.Painter.drawWrapped(ISFramework.getString("not_found_generate_relic_crysta"), infoPos, fontSize);
            app.ui.party.Painter.setColor(-1);
            app.ui.party.Painter.setFontSize(fontSize);
        } else {
            int row = 0;
            String candidateName = "";
            int idx = 0;
            while (idx < available) {
                // Part names are numbered by row rather than by candidate index, because mode 2
                // can put two candidates on one row.
                infoPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_str" + row);
                candidateName = ((Item)candidates.get(idx)).getNameWithMarks();
                // In mode 0 with player choice, every candidate except the chosen one is dimmed.
                if (mode == 0 && subMode == 1 && idx != chosenIndex) {
                    app.ui.party.Painter.setColor(-7829368);
                }
                // In mode 2 with the first material selected, two candidates are joined into one
                // row; the last row of an odd count takes the one left.
                if (mode == 2 && selectedIndex == 0 && idx + 1 < available) {
                    // Five candidates give the rows "a b", "c d" and "e" on parts reliccrysta_str0
                    // to reliccrysta_str2.
                    ++idx;
                    candidateName = candidateName + " " + ((Item)candidates.get(idx)).getNameWithMarks();
                }
                app.ui.party.Painter.drawWrapped(candidateName, infoPos, fontSize);
                app.ui.party.Painter.setColor(-1);
                ++row;
                ++idx;
            }
            // The highlight rectangle sits over the chosen candidate. Its position is set by the
            // candidate and sub-mode hit handlers.
            if (mode == 0 && subMode == 1) {
                selectionHighlight.draw();
            }
        }
        // With no slots the method returns early, so hasEnoughMaterials keeps its earlier value.
        if (slots.size() == 0) {
            app.ui.party.Painter.setColor(-6515564);
            infoPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material1_str");
            if (AssetPaths.getTextScaleMode() == 1) {
                app.ui.party.Painter.setFontSize((int)((float)fontSize * 0.83f));
            }
            app.ui.party.Painter.drawWrapped(ISFramework.getString("not_found_material"), infoPos, fontSize);
            app.ui.party.Painter.setColor(-1);
            app.ui.party.Painter.setFontSize(fontSize);
            return;
        }
        int shortage = 0;
        int i = 0;
        while (i < slots.size()) {
            // Slot i is drawn at part material(i+1)_str, so slots 0 and 1 use material1_str and
            // material2_str.
            infoPos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material" + (0+i+1) + "_str");
            Item slot = (Item)slots.get(i);
            // available is reused here as the owned count. It stays 0 unless materialDisplayMode
            // is 2, so other display modes show 0/required and never count a shortage.
            available = 0;
            if (app.core.GameConfig.materialDisplayMode == 2) {
                Iterator it = ItemManager.getInstance().getItemsByCode(slot.getItemId()).iterator();
                while (it.hasNext()) {
                    Item it2 = (Item)it.next();
                    if (it2.isConsumable()) {
                        available += it2.getDisplayCount();
                        continue;
                    }
                    ++available;
                }
                if (slot.getSlotCount() > available) {
                    app.ui.party.Painter.setColor(-65536);
                    ++shortage;
                }
            }
            app.ui.party.Painter.drawWrapped(slot.getNameWithMarks() + " " + available + "/" + (int)slot.getSlotCount(), infoPos, fontSize);
            app.ui.party.Painter.setColor(-1);
            ++i;
        }
        if (shortage > 0) {
            hasEnoughMaterials = false;
        } else {
            hasEnoughMaterials = true;
        }
    }

    /**
     * Looks up the recipe id whose page and material match, in the common or named list depending
     * on mode. It returns 0 when nothing matches and always in mode 2. handleConfirmInput passes
     * the slot 0 and slot 1 item ids, which updateCandidates took from rec.page and rec.material.
     */
    private int findRecipeId(int page, int material) {
        Iterator it;
        RecipeEntry rec;
        if (mode == 0) {
            it = commonRecipes.iterator();
            while (it.hasNext()) {
                rec = (RecipeEntry)it.next();
                if (rec.page != page || rec.material != material) continue;
                return rec.id;
            }
        } else if (mode == 1) {
            it = namedRecipes.iterator();
            while (it.hasNext()) {
                rec = (RecipeEntry)it.next();
                if (rec.page != page || rec.material != material) continue;
                return rec.id;
            }
        }
        return 0;
    }

    /**
     * Handles the confirm dialog. Yes sends the generate request for the current mode and hides
     * the dialog; no only hides it.
     */
    private void handleConfirmInput() {
        confirmScroller.handleTouch(slots.size());
        // hit events come as name/state pairs
        int count = NativeUImanager.collectTouchEvents("/ui/multi_items_confirm.dat");
        // Events come in pairs, so the index steps by two and idx+1 holds the state of the name at
        // idx.
        for (int idx = 0; idx < count; idx += 2) {
            String target = NativeUImanager.touchEventNames[idx];
            if (!NativeUImanager.touchEventNames[idx + 1].equals("DOWN")) continue;
            // Once a request is outstanding, the remaining events of this frame are not handled.
            if (confirming) break;
            if (target.equals("confirm_yes_hit")) {
                ISFramework.consumeTouch(idx);
                listScroller.clearSelection();
                int recipe = 0;
                if (mode == 0) {
                    recipe = findRecipeId(((Item)slots.get(0)).getItemId(), ((Item)slots.get(1)).getItemId());
                    if (subMode == 0) {
                        // Normal mode draws 0, 1 or 2 as the result index just before sending.
                        chosenIndex = new Random().nextInt(3);
                    }
                    NativeConnection.sendCommonRelicCrysta(recipe, ((Item)slots.get(0)).getItemId(), ((Item)slots.get(1)).getItemId(), ((Item)candidates.get(chosenIndex)).getItemId(), subMode);
                } else if (mode == 1) {
                    recipe = findRecipeId(((Item)slots.get(0)).getItemId(), ((Item)slots.get(1)).getItemId());
                    NativeConnection.sendNamedRelicCrysta(recipe, ((Item)slots.get(0)).getItemId(), ((Item)slots.get(1)).getItemId(), ((Item)candidates.get(chosenIndex)).getItemId());
                } else {
                    // Mode 2 picks at random among all candidates when there is more than one.
                    // With a single candidate, chosenIndex is sent as it stands.
                    if (candidates.size() > 1) {
                        chosenIndex = new Random().nextInt(candidates.size());
                    }
                    NativeConnection.sendFadedMemory(((Item)slots.get(0)).getItemId(), ((Item)candidates.get(chosenIndex)).getItemId());
                }
                // Stays true until updateAndGetResult sees connect state 2. The dialog closes now,
                // and the result popup comes later.
                confirming = true;
                NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
                confirmState = 0;
                // Mode 0 keeps chosenIndex. Modes 1 and 2 have subMode -1, so they reset it to 0.
                if (mode == 0 || subMode == 1) continue;
                chosenIndex = 0;
                continue;
            }
            // Hides the dialog without sending anything, and leaves the remaining events of this
            // frame unhandled.
            if (target.equals("confirm_no_hit")) {
                ISFramework.consumeTouch(idx);
                NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
                confirmState = 0;
                return;
            }
        }
    }

    /**
     * Resizes the selector when it opens or closes. It rebuilds slots and candidates only when the
     * selected element differs from the last one seen.
     */
    private void updateElementSelector() {
        if (elementSelector.handleTouch(0)) {
            if (elementSelector.isExpanded()) {
                elementSelector.setSize(elementBounds[0], elementBounds[1] * 2);
            } else {
                elementSelector.setSize(elementBounds[0], elementBounds[1]);
            }
            currentElement = elementSelector.getSelectedIndex();
            if (lastElement != currentElement) {
                lastElement = currentElement;
                updateCandidates();
            }
        }
    }

    /**
     * Loads the confirm dialog and the row strip, sets up the confirm scroller, and caches the six
     * confirm part rectangles.
     */
    private void loadAssets() {
        NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", PARTS_FILES[0], 2.0f);
        int i = 1;
        while (i < PARTS_FILES.length) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", PARTS_FILES[i]);
            ++i;
        }
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, "ui/strage_scroll_parts.dat", PARTS_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, "ui/strage_scroll_parts.dat", PARTS_FILES[1]);
        // Frame 1 is active while the part positions are read. Frame 0 is set at the end, matching
        // the closed state that confirmState 0 stands for.
        NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
        NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
        confirmScroller.setup("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
        // Six rows are visible in the confirm list, while drawConfirmDialog draws up to seven.
        confirmScroller.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
        int i2 = 0;
        while (i2 < 6) {
            partPositions[i2] = NativeUImanager.getPartsPosition("/ui/multi_items_confirm.dat", CONFIRM_PART_NAMES[i2]);
            ++i2;
        }
        confirmState = 0;
        NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
    }

    /**
     * Record layout: a count, then per record id, page, material, an id count and that many item
     * ids. Returns an empty list when the native side gives no bytes. If reading fails part way, the
     * records read so far are returned.
     */
    private List loadCommonRecipes(int accountId) {
        ArrayList recipes = new ArrayList();
        byte[] data = NativeConnection.getDBCommonRelicCrystaItemAll(accountId);
        if (data.length == 0) {
            return recipes;
        }
        ByteArrayInputStream bArray = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(bArray);
        try {
            int count = NativeConnection.readInt(dataIn);
            int idx = 0;
            while (idx < count) {
                RecipeEntry rec = new RecipeEntry();
                rec.id = NativeConnection.readInt(dataIn);
                rec.page = NativeConnection.readInt(dataIn);
                rec.material = NativeConnection.readInt(dataIn);
                int idCount = NativeConnection.readInt(dataIn);
                int i = 0;
                while (i < idCount) {
                    rec.itemIds.add(NativeConnection.readInt(dataIn));
                    ++i;
                }
                // Common records always get cost 10 and count 1; these are not read from the data.
                // updateCandidates uses its own constants for slot counts and does not read these
                // fields.
                rec.cost = 10;
                rec.count = 1;
                recipes.add(rec);
                ++idx;
            }
        }
        catch (IOException e) {
            // Read errors are logged only when the player flag is enabled. Either way the records
            // parsed so far are returned.
            if (game.battle.PlayerActor.getInstance().isFlagEnabled()) {
                ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e);
            }
        }
        finally {
            // Each stream is closed on its own, with close errors ignored, so one failure does not
            // skip the other close.
            try {
                dataIn.close();
            }
            catch (IOException e2) {
            }
            try {
                bArray.close();
            }
            catch (IOException e2) {
            }
        }
        return recipes;
    }

    /**
     * Faded records hold only a page id and one item id, with count first. id and material stay 0,
     * which is why findRecipeId has no mode-2 branch. mergeRecipes later folds records with equal
     * pages together.
     */
    private List loadFadedRecipes() {
        ArrayList recipes = new ArrayList();
        byte[] data = NativeConnection.getDBFadedMemoryItemAll();
        if (data.length == 0) {
            return recipes;
        }
        ByteArrayInputStream bArray = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(bArray);
        try {
            int count = NativeConnection.readInt(dataIn);
            int idx = 0;
            while (idx < count) {
                RecipeEntry rec = new RecipeEntry();
                rec.page = NativeConnection.readInt(dataIn);
                rec.itemIds.add(NativeConnection.readInt(dataIn));
                // Cost 40 matches the slot count updateCandidates requires for mode 2.
                rec.cost = 40;
                recipes.add(rec);
                ++idx;
            }
        }
        catch (IOException e) {
            if (game.battle.PlayerActor.getInstance().isFlagEnabled()) {
                ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e);
            }
        }
        finally {
            try {
                dataIn.close();
            }
            catch (IOException e2) {
            }
            try {
                bArray.close();
            }
            catch (IOException e2) {
            }
        }
        return recipes;
    }

    /**
     * Named records hold id, page, material and exactly one item id, unlike common records, which
     * carry a counted id list.
     */
    private List loadNamedRecipes(int accountId) {
        ArrayList recipes = new ArrayList();
        byte[] data = NativeConnection.getDBNamedRelicCrystaItemAll(accountId);
        if (data.length == 0) {
            return recipes;
        }
        ByteArrayInputStream bArray = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(bArray);
        try {
            int count = NativeConnection.readInt(dataIn);
            int idx = 0;
            while (idx < count) {
                RecipeEntry rec = new RecipeEntry();
                rec.id = NativeConnection.readInt(dataIn);
                rec.page = NativeConnection.readInt(dataIn);
                rec.material = NativeConnection.readInt(dataIn);
                rec.itemIds.add(NativeConnection.readInt(dataIn));
                // Named records get cost 30 and count 10, the same numbers updateCandidates uses
                // as the two slot counts in mode 1.
                rec.cost = 30;
                rec.count = 10;
                recipes.add(rec);
                ++idx;
            }
        }
        catch (IOException e) {
            if (game.battle.PlayerActor.getInstance().isFlagEnabled()) {
                ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e);
            }
        }
        finally {
            try {
                dataIn.close();
            }
            catch (IOException e2) {
            }
            try {
                bArray.close();
            }
            catch (IOException e2) {
            }
        }
        return recipes;
    }

    /**
     * Fills recipes from native data or from the common cache, then builds allItems from every
     * candidate id and adds each material not already listed.
     */
    private void refreshCommonItems() {
        if (commonItems.size() == 0) {
            recipes.clear();
            allItems.clear();
            materials.clear();
            recipes = loadCommonRecipes(app.account.AccountManager.accountId);
            // The caches are taken here, before the loop below adds items to allItems.
            commonItems = new CopyOnWriteArrayList(allItems);
            commonRecipes = new CopyOnWriteArrayList(recipes);
        } else {
            allItems = new CopyOnWriteArrayList(commonItems);
            recipes = new CopyOnWriteArrayList(commonRecipes);
        }
        int idx = 0;
        while (idx < recipes.size()) {
            List ids = ((RecipeEntry)recipes.get(idx)).itemIds;
            int j = 0;
            while (j < ids.size()) {
                Item c = new Item(NativeConnection.getItemInfo((Integer)ids.get(j)));
                allItems.add(c);
                ++j;
            }
            // Materials are de-duplicated by name. updateCandidates maps row r to recipe
            // r*7+element, so rows match recipes only when records arrive in groups of seven per
            // material, in this order.
            Item material = new Item(NativeConnection.getItemInfo(((RecipeEntry)recipes.get(idx)).material));
            if (!containsMaterial(material)) {
                materials.add(material);
            }
            ++idx;
        }
    }

    /**
     * Same flow as the common refresh, but recipes are merged by page first. Each page item,
     * rather than a material, becomes a row.
     */
    private void refreshFadedItems() {
        if (fadedItems.size() == 0) {
            recipes.clear();
            allItems.clear();
            materials.clear();
            recipes = loadFadedRecipes();
            fadedItems = new CopyOnWriteArrayList(allItems);
            fadedRecipes = new CopyOnWriteArrayList(recipes);
        } else {
            allItems = new CopyOnWriteArrayList(fadedItems);
            recipes = new CopyOnWriteArrayList(fadedRecipes);
        }
        mergeRecipes();
        int i = 0;
        while (i < recipes.size()) {
            List ids = ((RecipeEntry)recipes.get(i)).itemIds;
            int j = 0;
            while (j < ids.size()) {
                Item c = new Item(NativeConnection.getItemInfo((Integer)ids.get(j)));
                allItems.add(c);
                ++j;
            }
            // Faded records have no material field, so the page id is shown as the row item. Row i
            // then maps directly to merged recipe i.
            Item material = new Item(NativeConnection.getItemInfo(((RecipeEntry)recipes.get(i)).page));
            if (!containsMaterial(material)) {
                materials.add(material);
            }
            ++i;
        }
    }

    /**
     * Builds the element list for the current mode, with seven entries in mode 0 and one
     * otherwise. It sizes the selector from the element_type part and resets the selection to 0.
     */
    private void setupElementSelector() {
        List nameList = new ArrayList();
        if (mode == 0) {
            nameList.add(ISFramework.getString("crysta_element_memory"));
            nameList.add(ISFramework.getString("crysta_element_fire"));
            nameList.add(ISFramework.getString("crysta_element_water"));
            nameList.add(ISFramework.getString("crysta_element_wind"));
            nameList.add(ISFramework.getString("crysta_element_earth"));
            nameList.add(ISFramework.getString("crysta_element_shine"));
            nameList.add(ISFramework.getString("crysta_element_dark"));
        } else if (mode == 1) {
            nameList.add(ISFramework.getString("crysta_element_memory"));
        } else if (mode == 2) {
            nameList.add(ISFramework.getString("crysta_element_none"));
        }
        // Turns the name list into the String[] that ChoiceList takes.
        String[] names = Arrays.asList(nameList.toArray()).toArray(new String[nameList.toArray().length]);
        elementSelector = new ChoiceList(names);
        int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "element_type");
        elementSelector.setPosition(pos[0], pos[1]);
        // Adds 10 to the part's width and height to get the collapsed size.
        elementBounds[0] = pos[2] - pos[0] + 10;
        elementBounds[1] = pos[3] - pos[1] + 10;
        elementSelector.setSize(elementBounds[0], elementBounds[1]);
        elementSelector.setScale(2.0f);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "element_type_center");
        // The height of each list entry comes from the element_type_center part.
        elementSelector.setItemHeight(pos[3] - pos[1]);
        elementSelector.setSelectedIndex(0);
    }

    /**
     * Unlike the common and faded refreshes, every recipe adds its material without
     * de-duplication. This keeps material row i aligned with recipe i.
     */
    private void refreshNamedItems() {
        if (namedItems.size() == 0) {
            recipes.clear();
            allItems.clear();
            materials.clear();
            recipes = loadNamedRecipes(app.account.AccountManager.accountId);
            namedItems = new CopyOnWriteArrayList(allItems);
            namedRecipes = new CopyOnWriteArrayList(recipes);
        } else {
            allItems = new CopyOnWriteArrayList(namedItems);
            recipes = new CopyOnWriteArrayList(namedRecipes);
        }
        int i = 0;
        while (i < recipes.size()) {
            List ids = ((RecipeEntry)recipes.get(i)).itemIds;
            int j = 0;
            while (j < ids.size()) {
                Item c = new Item(NativeConnection.getItemInfo((Integer)ids.get(j)));
                allItems.add(c);
                ++j;
            }
            int materialId = ((RecipeEntry)recipes.get(i)).material;
            Item material = new Item(NativeConnection.getItemInfo(materialId));
            materials.add(material);
            ++i;
        }
    }

    /**
     * Rebuilds slots and candidates from the selected recipe. Both stay empty when there are no
     * items or the recipe index is out of range.
     */
    private void updateCandidates() {
        slots.clear();
        candidates.clear();
        if (allItems.size() == 0) {
            return;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        int idx = selectedIndex;
        if (mode == 0) {
            // common recipes are laid out seven elements per material
            idx = selectedIndex * 7 + elementSelector.getSelectedIndex();
        }
        // For example, row 2 with element 3 selects recipe 2*7+3 = 17 in mode 0.
        RecipeEntry rec = null;
        if (recipes.size() > idx) {
            rec = (RecipeEntry)recipes.get(idx);
        }
        if (rec == null) {
            return;
        }
        // Slot 0 is the page item. Its required count is 10 or 20 in mode 0 (normal or choose), 30
        // in mode 1 and 40 in mode 2.
        Item page = new Item(NativeConnection.getItemInfo(rec.page));
        if (mode == 0) {
            if (subMode == 0) {
                page.setSlotCount((short)10);
            } else {
                page.setSlotCount((short)20);
            }
        } else if (mode == 1) {
            page.setSlotCount((short)30);
        } else {
            page.setSlotCount((short)40);
        }
        slots.add(page);
        // Mode 2 needs only the page item. Modes 0 and 1 add the material with a required count of
        // 1, 3 or 10.
        if (mode != 2) {
            Item material = new Item(NativeConnection.getItemInfo(rec.material));
            if (mode == 0) {
                if (subMode == 0) {
                    material.setSlotCount((short)1);
                } else {
                    material.setSlotCount((short)3);
                }
            } else {
                material.setSlotCount((short)10);
            }
            slots.add(material);
        }
        int i = 0;
        while (i < rec.itemIds.size()) {
            Item c = new Item(NativeConnection.getItemInfo((Integer)rec.itemIds.get(i)));
            candidates.add(c);
            ++i;
        }
    }

    /**
     * Handles main-menu input. It returns false while the selector is expanded or a generate tap
     * is refused, and true otherwise.
     */
    private boolean handleMenuInput() {
        // A mode change is applied here, one call after the button sets pendingMode. It resets the
        // index, row and scroll, reloads the mode's data, then rebuilds candidates and the
        // selector.
        if (mode != pendingMode) {
            mode = pendingMode;
            chosenIndex = 0;
            selectedIndex = 0;
            listScroller.setScrollOffset(0);
            if (mode == 0) {
                refreshCommonItems();
                subMode = 0;
            } else if (mode == 1) {
                refreshNamedItems();
                subMode = -1;
            } else if (mode == 2) {
                refreshFadedItems();
                subMode = -1;
            }
            updateCandidates();
            setupElementSelector();
        }
        if (mode == 0) {
            updateElementSelector();
        }
        // An open selector takes all input, so list and button taps are ignored until it closes.
        if (elementSelector.isExpanded()) {
            return false;
        }
        listScroller.handleTouch(materials.size());
        // Tapping a row selects that material and rebuilds slots and candidates for it.
        if (listScroller.isTapped()) {
            selectedIndex = listScroller.getSelectedIndex();
            updateCandidates();
        }
        int total = materials.size();
        int itemH = listScroller.getRowHeight();
        int count = NativeUImanager.collectTouchEvents("/ui/newRelicCrystaMenu.dat");
        for (int idx = 0; idx < count; idx += 2) {
            String target = NativeUImanager.touchEventNames[idx];
            if (!NativeUImanager.touchEventNames[0+idx+1].equals("DOWN")) continue;
            if (target.equals("close_hit")) {
                ISFramework.consumeTouch(idx);
                resultCode = 0;
                return true;
            }
            if (target.equals("anime_hit0")) {
                // previous page, wrapping to the last one
                int scroll = listScroller.getScrollOffset();
                // With 12 materials and itemH 40, a scroll of 0 wraps to 280 and a scroll of 280
                // goes to 80. selectedIndex then becomes the top row, 7 or 2.
                int newOffset = scroll != 0 ? scroll - itemH * 5 : (total - 5) * itemH;
                listScroller.setScrollOffset(newOffset);
                selectedIndex = listScroller.getScrollOffset() / itemH;
                listScroller.setSelectedIndex(selectedIndex);
                ISFramework.consumeTouch(idx);
                updateCandidates();
                return true;
            }
            if (target.equals("anime_hit1")) {
                // next page, wrapping to the first one
                int scroll = listScroller.getScrollOffset();
                // With 12 materials and itemH 40, a scroll of 0 goes to 200 and a scroll of 280
                // wraps to 0. The top visible row becomes selected.
                scroll = scroll != (total - 5) * itemH ? scroll + itemH * 5 : 0;
                listScroller.setScrollOffset(scroll);
                selectedIndex = listScroller.getScrollOffset() / itemH;
                listScroller.setSelectedIndex(selectedIndex);
                ISFramework.consumeTouch(idx);
                updateCandidates();
                return true;
            }
            // Candidate taps count only in choose mode. Each moves the highlight onto the tapped
            // hit area, and the result is used by drawRequirements and on confirm.
            if (target.equals("reliccrysta_hit0") && subMode == 1) {
                chosenIndex = 0;
                int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                selectionHighlight.setPosition(pos[0], pos[1]);
                continue;
            }
            if (target.equals("reliccrysta_hit1") && subMode == 1) {
                chosenIndex = 1;
                int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit1");
                selectionHighlight.setPosition(pos[0], pos[1]);
                continue;
            }
            if (target.equals("reliccrysta_hit2") && subMode == 1) {
                chosenIndex = 2;
                int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit2");
                selectionHighlight.setPosition(pos[0], pos[1]);
                continue;
            }
            // Asks to close but keeps handling the remaining events. The close takes effect
            // through updateAndGetResult.
            if (target.equals("button_hit1")) {
                ISFramework.consumeTouch(idx);
                resultCode = 0;
                continue;
            }
            // Generate opens the confirm dialog only when there is a candidate and no shortage. A
            // shortage shows a popup instead.
            if (target.equals("button_hit2")) {
                ISFramework.consumeTouch(idx);
                if (candidates.size() == 0) {
                    return false;
                }
                if (!hasEnoughMaterials) {
                    dialog.close();
                    dialog.showMessage(new String[]{"", ISFramework.getString("generate_failure_not_enough_material")}, "OK");
                    return false;
                }
                NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
                confirmState = 1;
                continue;
            }
            // Switching between normal and choose rebuilds the slots, because their required
            // counts change (10 and 1 against 20 and 3).
            if (target.equals("normal_hit") && mode == 0) {
                subMode = 0;
                chosenIndex = 0;
                int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                selectionHighlight.setPosition(pos[0], pos[1]);
                updateCandidates();
                continue;
            }
            if (target.equals("select_hit") && mode == 0) {
                subMode = 1;
                chosenIndex = 0;
                int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
                selectionHighlight.setPosition(pos[0], pos[1]);
                updateCandidates();
                continue;
            }
            // Only pendingMode and the title change here. The data reload happens at the start of
            // the next handleMenuInput.
            if (target.equals("select_button_hit0")) {
                pendingMode = 0;
                title = ISFramework.getString("common_title");
                continue;
            }
            if (target.equals("select_button_hit1")) {
                pendingMode = 1;
                title = ISFramework.getString("named_title");
                continue;
            }
            if (!target.equals("select_button_hit2")) continue;
            pendingMode = 2;
            title = ISFramework.getString("faded_memory_title");
        }
        return true;
    }

    /**
     * Releases the menu layout, the confirm dialog, the row strip and both arrow animations.
     */
    public void unloadAssets() {
        NativeUImanager.deleteSsaFile("/ui/newRelicCrystaMenu.dat");
        NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
        NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
        NativeUImanager.deleteSsaFile(ARROW_ANIM_FILES[0]);
        NativeUImanager.deleteSsaFile(ARROW_ANIM_FILES[1]);
    }

    /**
     * Draws the whole menu each frame and handles the back key. drawRequirements runs after
     * drawButtons and after the glow check, so those read the previous frame's hasEnoughMaterials.
     */
    public void draw() {
        int[] pos;
        if (mode == 0) {
            // Layout frame 1 is used for mode 0 and frame 2 for modes 1 and 2.
            NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 1);
        } else {
            NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 2);
        }
        NativeUImanager.drawSsaOne("/ui/newRelicCrystaMenu.dat");
        app.ui.party.Painter.setColor(-1);
        app.ui.party.Painter.setFontSize(fontSize);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "relic_title");
        app.ui.party.Painter.drawString(title, pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "product_center");
        app.ui.party.Painter.drawString(ISFramework.getString("generate_title"), pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "relic_intro_str0");
        if (mode == 0) {
            if (subMode == 0) {
                app.ui.party.Painter.drawWrapped(ISFramework.getString("generate_normal_info"), pos, fontSize);
            } else if (subMode == 1) {
                app.ui.party.Painter.drawWrapped(ISFramework.getString("generate_select_info"), pos, fontSize);
            }
        } else if (mode == 2 && selectedIndex == 0) {
            app.ui.party.Painter.drawWrapped(ISFramework.getString("generate_normal_info"), pos, fontSize);
        } else {
            app.ui.party.Painter.drawWrapped(ISFramework.getString("generate_named_info"), pos, fontSize);
        }
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "material_intro_str");
        app.ui.party.Painter.drawWrapped(ISFramework.getString("generate_material_info"), pos, fontSize);
        generateArea.draw();
        if (hasEnoughMaterials) {
            // pulse the generate button while all materials are present
            ++blinkFrame;
            // The cycle lasts 61 frames. The offset rises to 15 by frame 16 and falls to 1 by
            // frame 30. Frame 31 draws the base color, then the offset rises to 15 by frame 45 and
            // falls to 0 by frame 60, before the reset.
            int glowColor = 16777215;
            if (blinkFrame > 16 && blinkFrame < 46) {
                if (blinkFrame > 31) {
                    ++blinkOffset;
                    glowColor = 16777215 + blinkOffset * 201326592;
                } else if (blinkFrame < 31) {
                    --blinkOffset;
                    glowColor = 16777215 + blinkOffset * 201326592;
                }
            } else if (blinkFrame >= 61) {
                blinkFrame = 0;
                blinkOffset = 0;
            } else if (blinkFrame >= 46) {
                --blinkOffset;
                glowColor = 16777215 + blinkOffset * 201326592;
            } else if (blinkFrame <= 1) {
                blinkOffset = 0;
            } else {
                ++blinkOffset;
                glowColor = 16777215 + blinkOffset * 201326592;
            }
            generateGlow.setColors(glowColor, glowColor, glowColor, glowColor);
            generateGlow.draw();
        } else {
            // Losing a material resets the cycle, so the glow starts again from frame 1 the next
            // time everything is present.
            blinkFrame = 0;
            blinkOffset = 0;
        }
        drawButtons();
        drawMaterialPage();
        drawRequirements();
        drawArrowAnim();
        if (confirmState == 1) {
            background.draw();
            drawConfirmDialog();
            app.ui.party.Painter.setColor(-1);
        }
        // The extra button exists only when the feature flag is on, because load() creates it
        // under the same check. It is hidden while confirming.
        if (app.core.FeatureFlags.getInstance().isEnabled() && confirmState != 1) {
            getMaterialButton.draw();
            app.ui.party.Painter.drawString("\u7d20\u6750\u53d6\u5f97", getMaterialButton.getX() + getMaterialButton.getWidth() / 2, getMaterialButton.getY() + 25);
        }
        if (dialog.isOpen()) {
            dialog.draw();
        }
        NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
        if (confirmState == 1) {
            // The escape label reads back while confirming and close otherwise, matching what the
            // back key does below.
            app.ui.party.Painter.drawPartText(ISFramework.getString("back"), "/ui/newRelicCrystaMenu.dat", "escape_str");
        } else {
            app.ui.party.Painter.drawPartText(ISFramework.getString("menu_button_close"), "/ui/newRelicCrystaMenu.dat", "escape_str");
        }
        app.input.InputLock.update();
        // Back first closes the confirm dialog. Only when that dialog is already closed does it
        // ask to close the menu.
        if (app.input.InputLock.isBackPressed()) {
            app.input.InputLock.consume();
            if (confirmState == 1) {
                NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
                confirmState = 0;
            } else {
                resultCode = 0;
                return;
            } 
        }
    }

    /**
     * Resets the result, loads the menu and arrow layouts, creates the rectangles from layout
     * parts, derives fontSize, loads the confirm assets, then fills the current mode's data and
     * title. It must run before the first draw or input call.
     */
    public void load() {
        resultCode = -2;
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/newRelicCrystaMenu.dat", PARTS_FILES[0], 1.0f);
        int idx2 = 1;
        while (idx2 < PARTS_FILES.length) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/newRelicCrystaMenu.dat", PARTS_FILES[idx2]);
            ++idx2;
        }
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, ARROW_ANIM_FILES[0], PARTS_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, ARROW_ANIM_FILES[0], PARTS_FILES[1]);
        NativeUImanager.loadSsaFileB(AssetPaths.basePath, ARROW_ANIM_FILES[1], PARTS_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(AssetPaths.basePath, ARROW_ANIM_FILES[1], PARTS_FILES[1]);
        NativeUImanager.gotoFrame("/ui/newRelicCrystaMenu.dat", 1);
        listScroller.setup("/ui/newRelicCrystaMenu.dat", "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        listScroller.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
        if (app.core.FeatureFlags.getInstance().isEnabled()) {
            int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "select_button_hit2");
            // The extra button copies the size of select_button_hit2 and sits 200 units below it.
            getMaterialButton = new app.ui.party.ColorRect(pos[0], pos[1] + 200, pos[2] - pos[0], pos[3] - pos[1]);
            getMaterialButton.setColors(-16777216, -16777216, -16777216, -16777216);
        }
        int[] pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_hit2");
        generateArea = new app.ui.party.ColorRect(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
        generateArea.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "button_hit2");
        generateGlow = new app.ui.party.ColorRect(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
        generateGlow.setColors(16777215, 16777215, 16777215, 16777215);
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "reliccrysta_hit0");
        selectionHighlight = new app.ui.party.ColorRect(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
        selectionHighlight.setColors(1895825407, 1895825407, 1895825407, 1895825407);
        dialog.close();
        dialog.close();
        setupElementSelector();
        pos = NativeUImanager.getPartsPosition("/ui/newRelicCrystaMenu.dat", "page_center");
        // The height of page_center sets the base font size used for all text in the menu.
        fontSize = pos[3] - pos[1];
        labels = new String[5];
        pendingReload = false;
        loadAssets();
        // mode here is whatever initialMode gave, or the last mode switched to if load() runs
        // again.
        if (mode == 0) {
            refreshCommonItems();
        } else if (mode == 1) {
            refreshNamedItems();
        } else if (mode == 2) {
            refreshFadedItems();
        }
        updateCandidates();
        dialog.close();
        if (mode == 0) {
            title = ISFramework.getString("common_title");
        } else if (mode == 1) {
            title = ISFramework.getString("named_title");
        } else {
            title = ISFramework.getString("faded_memory_title");
        }
    }

    /**
     * Polls the generate connection. State 2 means a reply arrived: result 0 is success, 1
     * failure, 2 not enough material and 3 too many items. The reply is shown, then the state
     * resets. The method returns -1 after a close request and resultCode otherwise.
     */
    public int updateAndGetResult() {
        dialog.update();
        if (NativeConnection.getCommonAndNamedRelicCrystaConnectState() == 2) {
            int result = NativeConnection.getCommonAndNamedRelicCrystaResult();
            switch (result) {
                case 3: {
                    dialog.close();
                    dialog.showMessage(new String[]{"", ISFramework.getString("generate_failure_excess_item")}, "OK");
                    break;
                }
                case 2: {
                    dialog.close();
                    dialog.showMessage(new String[]{"", ISFramework.getString("generate_failure_not_enough_material")}, "OK");
                    break;
                }
                case 1: {
                    dialog.close();
                    dialog.showMessage(new String[]{"", ISFramework.getString("generate_failure")}, "OK");
                    break;
                }
                case 0: {
                    dialog.close();
                    dialog.showMessage(new String[]{"", ISFramework.getString("generate_success")}, "OK");
                    byte[] data = NativeConnection.getCommonAndNamedRelicCrystaResultItem();
                    // On success with result bytes, the item's label goes into the chat log.
                    // Without bytes, a fixed message is logged instead.
                    if (data != null) {
                        try {
                            ByteArrayInputStream bArray = new ByteArrayInputStream(data);
                            DataInputStream dataIn = new DataInputStream(bArray);
                            Item c = NativeConnection.readItem(dataIn);
                            String message = String.format(ISFramework.getString("format_native_get"), "<" + c.getLabel() + ">");
                            ChatLog.getInstance().addMessage(11, 0, message);
                            // This break ends the switch, so the fixed message below is logged
                            // only when no result bytes came back.
                            break;
                        }
                        catch (IOException e) {
                            ErrorLogger.log(e);
                            e.printStackTrace();
                            break;
                        }
                    }
                    ChatLog.getInstance().addMessage(8, 0, "\u4f5c\u6210\u51fa\u6765\u306a\u304b\u3063\u305f\u30fb\u30fb\u30fb\u3002");
                    break;
                }
            }
            // Resetting the connect state to 0 keeps the same reply from being handled again on
            // the next frame. It also unblocks confirm taps.
            confirming = false;
            NativeConnection.setCommonAndNamedRelicCrystaConnectState(0);
            NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
            confirmState = 0;
        }
        // The list scroller is updated every frame with the current material count, even while a
        // dialog is open.
        listScroller.update(materials.size());
        if (resultCode == 0) {
            return -1;
        }
        return resultCode;
    }

    /**
     * Handles input in priority order: the escape hit, then any open popup, then the flagged extra
     * button, then either the confirm dialog or the main menu.
     */
    public boolean processInput() {
        int count = NativeUImanager.collectTouchEvents("/ui/newRelicCrystaMenu.dat");
        for (int idx = 0; idx < count; idx += 2) {
            String target = NativeUImanager.touchEventNames[idx];
            if (!NativeUImanager.touchEventNames[0+idx+1].equals("DOWN")) continue;
            if (target.equals("escape_hit")) {
                if (confirmState == 1) {
                    ISFramework.consumeTouch(idx);
                    NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
                    confirmState = 0;
                } else {
                    ISFramework.consumeTouch(idx);
                    resultCode = 0;
                }
                // Escape returns at once, so no other input is handled in the same frame.
                return true;
            }
        }
        if (dialog.isOpen()) {
            dialog.handleTouch();
            return true;
        }
        // A press of pointer 0 strictly inside the extra button's bounds, with slots present,
        // counts as a hit. The amounts sent match the required slot counts from updateCandidates,
        // for example 10 and 1 in normal mode 0.
        if (app.core.FeatureFlags.getInstance().isEnabled() && app.input.TouchInput.getAction(0) == app.input.TouchInput.PointerAction.DOWN && getMaterialButton.getX() < app.input.TouchInput.getPoint(0).x && getMaterialButton.getX() + getMaterialButton.getWidth() > app.input.TouchInput.getPoint(0).x && getMaterialButton.getY() < app.input.TouchInput.getPoint(0).y && getMaterialButton.getY() + getMaterialButton.getHeight() > app.input.TouchInput.getPoint(0).y && slots.size() != 0) {
            if (mode == 0) {
                String count1 = "";
                String count2 = "";
                if (subMode == 0) {
                    count1 = " 1 ";
                    count2 = " 10 ";
                } else if (subMode == 1) {
                    count1 = " 3 ";
                    count2 = " 20 ";
                }
                NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((Item)slots.get(0)).getItemId()).toString() + count2);
                NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((Item)slots.get(1)).getItemId()).toString() + count1);
            } else if (mode == 1) {
                NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((Item)slots.get(0)).getItemId()).toString() + " 30 ");
                NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((Item)slots.get(1)).getItemId()).toString() + " 10 ");
            } else if (mode == 2) {
                NativeConnection.sendChat(1, "#getitem " + Integer.valueOf(((Item)slots.get(0)).getItemId()).toString() + " 40 ");
            }
        }
        // While confirming, only the confirm dialog receives input, and the method reports true.
        if (confirmState == 1) {
            handleConfirmInput();
            return true;
        }
        return this.handleMenuInput();
    }

    /**
     * One recipe record. page is the item id used for slot 0, material the item id for slot 1, and
     * itemIds the possible results. id is what findRecipeId returns, and the loaders set count and
     * cost to fixed values per recipe kind.
     */
    public class RecipeEntry {
        public int id;
        public int page;
        public int material;
        public List itemIds = new ArrayList();
        public int count;
        public int cost;
    }

}

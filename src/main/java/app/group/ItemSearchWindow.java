/*
 * Drives an item search panel made of two native UI screens: an item editor (search_item.dat) and
 * a results list (search_window.dat) drawn over it. Touch handlers set target frames, an input
 * mode and open text input. update() applies finished text according to that mode, runs searches,
 * and switches native frames only when a target differs from the shown frame. draw() renders
 * whichever screens are shown. Searches query NativeConnection by name pattern, filter and
 * de-duplicate by item id, drop excluded ids and reorder same-named items. loadResources() must
 * run before input, update or draw, because they use the pulldown and color option it builds.
 */
package app.group;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.ui.party.Painter;
import app.ui.party.ColorRect;
import app.ui.party.UiDrawer;
import app.input.SearchText;
import app.input.ChatInput;
import app.input.TouchInput;
import app.skill.Item;
import app.skill.ShopSubDialog;
import app.relic.GameHolder;
import app.core.AssetPaths;
import app.core.GameConfig;
import app.math.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemSearchWindow extends BaseScreen {
    /**
     * Bitmap part files shared by both screens. Index 0 is loaded with each SSA file. The item
     * screen adds indexes 1 and 2 as extra bitmaps, while the window screen adds parts03 and index
     * 1.
     */
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};

    /**
     * Static, so every instance shares it. The item screen's confirm and cancel buttons set it,
     * only confirmSelection() clears it, and callers poll it through isConfirmed().
     */
    private static boolean confirmed = false;
    /**
     * Frame shown on the item screen: 0 hidden, 1 after showItemWindow(), 2 equipment editor, 3
     * other items, 4 special category. Input handlers write targetItemFrame, and update() copies
     * it here, calling gotoFrame only when the value changes.
     */
    private int itemFrame = 0;
    private int targetItemFrame = 0;
    /**
     * Frame of the results screen: 0 hidden, 1 once a search reaches the native lookup. While it
     * is nonzero, handleInput sends touches to the results screen instead of the item screen.
     */
    private int windowFrame = 0;
    private int targetWindowFrame = 0;
    /**
     * Last text entered for each search field. It is passed back as the prefill when input
     * reopens, and draw() quotes it in the results title.
     */
    private String searchText = "";
    private String crysta1Text = "";
    private String crysta2Text = "";
    /**
     * Field that the pending text input fills: 0 item name, 1 and 2 crysta slots, 3 atk, 4 def, 5
     * slot count, 6 refine, 7 desired count. update(), the results screen, scroll taps and the
     * title drawing all branch on it.
     */
    private int inputMode = 0;
    /**
     * Height returned by Painter.setPart for the search_item_str part. It sets the highlight
     * height, description line spacing and the drag overflow tests.
     */
    private int lineHeight = 0;
    /**
     * Highlighted row of results. It is reset to 0 whenever a text search opens, and it is
     * compared with the scroll list's pick to detect a second tap on the same row.
     */
    int selectedIndex = 0;
    private String spareText = "";
    private boolean descriptionOpen = false;
    /**
     * Bits from SearchText.parse. When bit 0x800 is set, SearchText.MARK in the query is replaced
     * before searching.
     */
    private short searchFlags = 0;
    private UiDrawer sprite = new UiDrawer();
    private ListScroller scrollList = new ListScroller();
    /**
     * Raw list holding Item objects. Each search rebuilds it, clear() and confirmSelection() empty
     * it, and searchResults() hands out this same object.
     */
    private List results = new ArrayList();
    private Item currentItem = new Item();
    /**
     * Clone taken by setCurrentItem(). The cancel button puts it back as currentItem, discarding
     * edits made since then.
     */
    private Item backupItem = new Item();
    /**
     * Items for the ids in currentItem's first and second slots, kept to draw their names. A
     * lookup that yields id 0 is replaced by a blank Item.
     */
    private Item crysta1Item = new Item();
    private Item crysta2Item = new Item();
    /**
     * Kept within 1 to 99. The plus, minus and number buttons only change it for consumables, but
     * MIN and MAX set it regardless of the item.
     */
    private int desiredCount = 1;
    /**
     * Scrolling text for a crysta name. draw() sets its bounds and text each frame and draws it
     * only when isOverflowing reports that the name does not fit.
     */
    private DragHandler slot1Drag = new DragHandler();
    private DragHandler slot2Drag = new DragHandler();
    /**
     * Star choices built in loadResources(). The list index minus one is the star value written to
     * currentItem, so index 0 gives -1 and index 1 gives 0.
     */
    private ChoiceList pulldown;
    /**
     * Three-button color control bound to player setting 53. It is touched and drawn only for
     * special-category items.
     */
    private ColorMenu.ColorOption colorOption;
    /**
     * Rows shown at once in the results list. draw() renders one row more than this so that a
     * partly scrolled row still shows.
     */
    private int visibleCount = 7;

    public static boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Recomputes searchFlags from searchText; neither argument is read.
     */
    void refreshFlags(boolean includeUnsellable, boolean crystaOnly) {
        this.searchFlags = SearchText.parse(this.searchText);
    }

    // Items sharing a display name are ordered by def, then atk, then upgrade order (stable sorts),
    // and every one after the first is renamed with its upgrade number.
    void sortDuplicateResults() {
        // The first pass groups result positions by refine-inclusive name, in list order. The
        // first item with a given name always starts the group. Later items whose ids appear in
        // the list below keep their places and take no part in the group.
        Map<String, List<Integer>> indexesByName = new HashMap<>();
        int index = 0;
        for (Item item : (List<Item>) this.results) {
            if (!indexesByName.containsKey(item.getNameWithRefine())) {
                indexesByName.put(item.getNameWithRefine(), new ArrayList<>());
                indexesByName.get(item.getNameWithRefine()).add(Integer.valueOf(index));
            } else {
                // these ids are never grouped with other items of the same name
                if (item.getItemId() == 3032 || item.getItemId() == 3082 || item.getItemId() == 3126
                        || item.getItemId() == 3165 || item.getItemId() == 3199 || item.getItemId() == 3213
                        || item.getItemId() == 3224 || item.getItemId() == 3231 || item.getItemId() == 3978
                        || item.getItemId() == 3981 || item.getItemId() == 10577) {
                    // index still advances so that later positions stay aligned with results.
                    index++;
                    continue;
                }
                indexesByName.get(item.getNameWithRefine()).add(Integer.valueOf(index));
            }
            index++;
        }

        // Groups are disjoint sets of positions, so the HashMap's visiting order does not change
        // the outcome.
        for (String name : indexesByName.keySet()) {
            List<Integer> indexes = indexesByName.get(name);
            // A name seen once needs neither reordering nor renaming.
            if (indexes.size() < 2) {
                continue;
            }

            // Each pass pairs positions with a key, sorts the pairs by key, and writes the items
            // back into the group's own positions in ascending order, so items outside the group
            // never move. Collections.sort is stable, so the last pass (cost) decides the final
            // order and earlier keys only break its ties. For example, an item with def 5, atk 2,
            // cost 1 ends before one with def 1, atk 9, cost 3.
            LinkedHashMap<Integer, Short> defByIndex = new LinkedHashMap<>();
            for (Integer position : indexes) {
                defByIndex.put(position, ((Item) this.results.get(position)).getDef());
            }
            List<Map.Entry<Integer, Short>> defEntries = new ArrayList<>(defByIndex.entrySet());
            Collections.sort(defEntries, new Comparator<Map.Entry<Integer, Short>>() {
                @Override
                public int compare(Map.Entry<Integer, Short> entry, Map.Entry<Integer, Short> other) {
                    return entry.getValue().compareTo(other.getValue());
                }
            });
            List<Item> sorted = new ArrayList<>();
            for (int i = 0; i < defEntries.size(); i++) {
                sorted.add((Item) this.results.get(defEntries.get(i).getKey().intValue()));
            }
            // Example: positions 2, 5 and 9 holding defs 10, 5 and 10 sort to 5, 2, 9. results[2]
            // gets the former results[5], results[5] gets the former results[2], and results[9]
            // keeps its item.
            int slot = 0;
            for (Integer position : indexes) {
                this.results.set(position, sorted.get(slot));
                slot++;
            }

            // Reads atk from the order the def pass left in place. sorted is reused and
            // overwritten index by index, since the group size is unchanged.
            LinkedHashMap<Integer, Short> atkByIndex = new LinkedHashMap<>();
            for (Integer position : indexes) {
                atkByIndex.put(position, ((Item) this.results.get(position)).getAtk());
            }
            List<Map.Entry<Integer, Short>> atkEntries = new ArrayList<>(atkByIndex.entrySet());
            Collections.sort(atkEntries, new Comparator<Map.Entry<Integer, Short>>() {
                @Override
                public int compare(Map.Entry<Integer, Short> entry, Map.Entry<Integer, Short> other) {
                    return entry.getValue().compareTo(other.getValue());
                }
            });
            for (int i = 0; i < atkEntries.size(); i++) {
                sorted.set(i, (Item) this.results.get(atkEntries.get(i).getKey()));
            }
            slot = 0;
            for (Integer position : indexes) {
                this.results.set(position, sorted.get(slot));
                slot++;
            }

            LinkedHashMap<Integer, Integer> orderByIndex = new LinkedHashMap<>();
            for (Integer position : indexes) {
                // getCost supplies the key for this final, dominant pass.
                orderByIndex.put(position, ((Item) this.results.get(position)).getCost());
            }
            List<Map.Entry<Integer, Integer>> orderEntries = new ArrayList<>(orderByIndex.entrySet());
            Collections.sort(orderEntries, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> entry, Map.Entry<Integer, Integer> other) {
                    return entry.getValue().compareTo(other.getValue());
                }
            });
            for (int i = 0; i < orderEntries.size(); i++) {
                sorted.set(i, (Item) this.results.get(orderEntries.get(i).getKey()));
            }
            slot = 0;
            // After the last pass, every member except the first is renamed to the
            // refine-inclusive group name plus the localized upgrade word and its slot number, so
            // the second and third of three items get suffixes 1 and 2.
            for (Integer position : indexes) {
                this.results.set(position, sorted.get(slot));
                if (slot != 0) {
                    ((Item) this.results.get(position)).setName(name + "(" + ISFramework.getString("upgrade") + slot + ")");
                }
                slot++;
            }
        }
    }

    /**
     * Rebuilds results for a typed query. When server search is enabled it first adds server
     * matches for the whole query. It then searches each SearchText.expand variant of the first
     * word and keeps items with new ids that pass the sellability, flag, category and crysta
     * filters. It ends by refreshing flags, dropping excluded ids and reordering same-named items.
     * update() calls it with (false, false) for item-name input and (true, true) for crysta input.
     */
    private void searchByWords(boolean includeUnsellable, boolean crystaOnly, String query) {
        this.results.clear();
        short flags;
        // Flags are parsed from the raw query before the mark replacement, so bit 0x800 is tested
        // on the original text.
        this.searchFlags = flags = SearchText.parse(query);
        if ((flags & 0x800) != 0) {
            query = query.replace(SearchText.MARK, "▲");
        }

        Item item;
        // Server matches pass only the crysta-flag test. They skip the sellability, sign-flag and
        // category tests applied below, and their ids are not put into idList.
        if (GameConfig.serverSearchEnabled == 1 && query.length() > 0) {
            byte[] data = NativeConnection.searchItemName(query);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);

            try {
                // The stream holds an int count, then for each item an int id and one value that
                // readValue reads and discards. Any exception ends the loop, and items added
                // before it stay in results.
                int count = NativeConnection.readInt(stream);

                for (int idx = 0; idx < count; ++idx) {
                    int itemId = NativeConnection.readInt(stream);
                    NativeConnection.readValue(stream);
                    item = new Item(NativeConnection.getItemInfo(itemId));

                    if (!crystaOnly || !item.isCategorySixFlagged()) {
                        this.results.add(item);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Full-width spaces become ASCII spaces before splitting, and only words[0] is searched. A
        // query of only spaces splits to an empty array, so results keep whatever the server step
        // added and are neither filtered nor sorted.
        String[] words = query.replaceAll("　", " ").split(" ");
        if (words.length != 0) {
            Iterator variants = SearchText.expand(words[0], this.searchFlags).iterator();
            // idList spans all variants, so an item matched by several variants is added once.
            List<Integer> idList = new ArrayList<Integer>();
            while (variants.hasNext()) {
                String variant = (String) variants.next();
                byte[] found;
                // "・" acts as a wildcard
                if (variant.indexOf("・") != -1) {
                    // Example: the variant ab・c becomes %ab%c%. A variant made only of wildcards
                    // becomes nothing but % signs, and the method returns at once, before the
                    // filtering and sorting below.
                    String pattern = "%" + variant.replaceAll("・", "%") + "%";
                    if (pattern.replaceAll("%", "").length() == 0) {
                        return;
                    }
                    found = NativeConnection.searchItemName(pattern);
                } else {
                    found = NativeConnection.searchItemName("%" + variant + "%");
                }

                // A search that reaches the native lookup opens the results screen on the next
                // update(), even when it finds nothing.
                targetWindowFrame = 1;
                ByteArrayInputStream byteStream = new ByteArrayInputStream(found);
                DataInputStream stream = new DataInputStream(byteStream);

                try {
                    int count = NativeConnection.readInt(stream);

                    for (int idx = 0; idx < count; ++idx) {
                        int itemId = NativeConnection.readInt(stream);
                        NativeConnection.readValue(stream);
                        item = new Item(NativeConnection.getItemInfo(itemId));

                        // An item is kept when unsellable items are allowed or it is sellable, it
                        // lacks the sign flag, it is not category ten, and its id is new. In
                        // crysta mode it must also not be category-six-flagged.
                        if ((includeUnsellable || item.isSellable())
                                && !item.hasSignFlag()
                                && !item.isCategoryTen()
                                && !idList.contains(item.getItemId())
                                && (!crystaOnly || !item.isCategorySixFlagged())) {
                            // In crysta mode only category-six items are added. Otherwise every
                            // surviving item is added, and only consumables whose category
                            // overlaps none of the listed masks keep their slot count.
                            if (crystaOnly) {
                                if (item.isCategorySix()) {
                                    this.results.add(item);
                                    idList.add(item.getItemId());
                                }
                            } else if (item.isConsumable() && (item.getCategory() & 0x14) == 0 && (item.getCategory() & 0x24) == 0 && (item.getCategory() & 0x34) == 0 && (item.getCategory() & 0x13) == 0
                                    && (item.getCategory() & 0x63) == 0 && (item.getCategory() & 0x73) == 0 && (item.getCategory() & 0x53) == 0 && (item.getCategory() & 0x83) == 0) {
                                this.results.add(item);
                                idList.add(item.getItemId());
                            } else {
                                // listed without slots
                                item.setSlotCount((short) 0);
                                this.results.add(item);
                                idList.add(item.getItemId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged only when debug mode is 1. Otherwise they pass silently,
                    // and items read before the error stay in the list.
                    if (AssetPaths.getDebugMode() == 1) {
                        Log.e("TEST", "ERR!" + String.valueOf(e));
                    }
                }
            }

            // Removal runs before sortDuplicateResults, whose group positions are only valid for
            // the list it scans.
            this.refreshFlags(includeUnsellable, crystaOnly);
            this.removeExcludedItems();
            this.sortDuplicateResults();
        }
    }

    /**
     * Phrase variant used only by searchResults(). It matches the whole query as one pattern, with
     * no server lookup, no word split, no expansion and no crysta-flag filter. It does not parse
     * the query, so it reuses searchFlags left by an earlier parse.
     */
    private void searchByPhrase(boolean includeUnsellable, boolean crystaOnly, String query) {
        this.results.clear();
        // The mark replacement depends on flags from a previous parse, not on this query.
        if ((this.searchFlags & 0x800) != 0) {
            query = query.replace(SearchText.MARK, "▲");
        }

        Item item;

        // idList removes duplicate ids within the single native result.
        ArrayList<Integer> idList = new ArrayList<Integer>();
        byte[] found;
        // "・" acts as a wildcard
        if (query.indexOf("・") != -1) {
            String pattern = "%" + query.replaceAll("・", "%") + "%";
            if (pattern.replaceAll("%", "").length() == 0) {
                return;
            }
            found = NativeConnection.searchItemName(pattern);
        } else {
            found = NativeConnection.searchItemName("%" + query + "%");
        }

        // Like the word search, reaching the lookup opens the results screen on the next update().
        this.targetWindowFrame = 1;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(found);
        DataInputStream stream = new DataInputStream(byteStream);

        try {
            int count = NativeConnection.readInt(stream);

            for (int idx = 0; idx < count; ++idx) {
                int itemId = NativeConnection.readInt(stream);
                NativeConnection.readValue(stream);
                item = new Item(NativeConnection.getItemInfo(itemId));
                if ((includeUnsellable || item.isSellable())
                        && !item.hasSignFlag()
                        && !item.isCategoryTen()
                        && !idList.contains(item.getItemId())) {
                    // The crysta and consumable branches match searchByWords, so both searches
                    // list the same items for the same pattern.
                    if (crystaOnly) {
                        if (item.isCategorySix()) {
                            this.results.add(item);
                            idList.add(Integer.valueOf(item.getItemId()));
                        }
                    } else if (item.isConsumable() && (item.getCategory() & 0x14) == 0 && (item.getCategory() & 0x24) == 0 && (item.getCategory() & 0x34) == 0 && (item.getCategory() & 0x13) == 0
                            && (item.getCategory() & 0x63) == 0 && (item.getCategory() & 0x73) == 0 && (item.getCategory() & 0x53) == 0 && (item.getCategory() & 0x83) == 0) {
                        this.results.add(item);
                        idList.add(item.getItemId());
                    } else {
                        // listed without slots
                        item.setSlotCount((short) 0);
                        this.results.add(item);
                        idList.add(item.getItemId());
                    }
                }
            }
        } catch (Exception e) {
            if (AssetPaths.getDebugMode() == 1) {
                Log.e("TEST", "ERR!" + String.valueOf(e));
            }
        }

        // Same tail as searchByWords: flag refresh, exclusion, then same-name reordering.
        this.refreshFlags(includeUnsellable, crystaOnly);
        this.removeExcludedItems();
        this.sortDuplicateResults();
    }

    /**
     * Loads both native screens, builds the star pulldown and the color option from part
     * positions, and resets all search state. The reset matches clear(), except that the pulldown
     * keeps its index and results are left untouched. Each gotoFrame call precedes the position
     * reads that follow it, so those positions are read while that frame is current. Both screens
     * end on frame 0.
     */
    public void loadResources() {
        String basePath = AssetPaths.basePath;
        String[] files = PART_FILES;
        NativeUImanager.loadSsaFileB(basePath, "/ui/search_item.dat", files[0], 3.0F);
        NativeUImanager.AddBmpFile(basePath, "/ui/search_item.dat", files[1]);
        NativeUImanager.AddBmpFile(basePath, "/ui/search_item.dat", files[2]);
        NativeUImanager.gotoFrame("/ui/search_item.dat", 2);
        // List order: index 0 is none, index 1 is no-select, and indexes 2 to 256 hold ability
        // names for stars 1 to 255. This matches the index-minus-one star mapping.
        List starNames = new ArrayList();
        starNames.add(ISFramework.getString("item_search_star_none"));
        starNames.add(ISFramework.getString("item_search_star_no_select"));

        for (int star = 1; star < 256; star++) {
            starNames.add(GameHolder.getInstance().getAbilityName((short) star));
        }

        // Converts the raw list into a String array of the same length for ChoiceList.
        String[] choices = (String[]) Arrays.asList(starNames.toArray()).toArray(new String[starNames.toArray().length]);
        this.pulldown = new ChoiceList(choices);
        int[] pulldownPosition = NativeUImanager.getPartsPosition("/ui/search_item.dat", "pulldown");
        this.pulldown.setPosition(pulldownPosition[0], pulldownPosition[1]);

        // Text scale mode 1 widens the pulldown by half: a part 100 wide gives (100 + 10) * 1.5 =
        // 165, against 110 otherwise. The height keeps the 10 px padding in both cases.
        if (AssetPaths.getTextScaleMode() == 1) {
            this.pulldown.setSize((int) ((float) (pulldownPosition[2] - pulldownPosition[0] + 10) * 1.5F), pulldownPosition[3] - pulldownPosition[1] + 10);
        } else {
            this.pulldown.setSize(pulldownPosition[2] - pulldownPosition[0] + 10, pulldownPosition[3] - pulldownPosition[1] + 10);
        }

        this.pulldown.setScale(2.0F);
        int[] itemStrPosition = NativeUImanager.getPartsPosition("/ui/search_item.dat", "search_item_str");
        // The same part fixes lineHeight and the pulldown's row height.
        this.lineHeight = Painter.setPart("/ui/search_item.dat", "search_item_str");
        this.pulldown.setItemHeight(itemStrPosition[3] - itemStrPosition[1]);
        this.pulldown.setOffset(0);
        String windowBasePath = AssetPaths.basePath;
        String[] windowFiles = PART_FILES;
        NativeUImanager.loadSsaFileB(windowBasePath, "/ui/search_window.dat", windowFiles[0], 3.0F);
        NativeUImanager.AddBmpFile(windowBasePath, "/ui/search_window.dat", "/ui/parts03.dat");
        NativeUImanager.AddBmpFile(windowBasePath, "/ui/search_window.dat", windowFiles[1]);
        NativeUImanager.gotoFrame("/ui/search_window.dat", 1);
        NativeUImanager.gotoFrame("/ui/scroll_parts.dat", 4);
        this.scrollList.setup("/ui/search_window.dat", "scroll_hit", "scroll_hit", "scroll_singlesize", "scroll_bar", "scroll_bar_holder", "scroll_bar_hit");
        // The list shows visibleCount rows and uses the TOUCH_UP scroll event.
        this.scrollList.setVisibleRows(this.visibleCount, ListScroller.ScrollEvent.TOUCH_UP);
        NativeUImanager.gotoFrame("/ui/search_window.dat", 0);
        NativeUImanager.gotoFrame("/ui/search_item.dat", 4);
        ColorMenu colorMenu = new ColorMenu();
        int[] colorCenter = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_option_center");
        int[] colorStr = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_option_str");
        int[][] buttonStrs = new int[3][4];
        buttonStrs[0] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str0");
        buttonStrs[1] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str1");
        buttonStrs[2] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_str2");
        int[][] buttonCenters = new int[3][4];
        buttonCenters[0] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center0");
        buttonCenters[1] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center1");
        buttonCenters[2] = NativeUImanager.getPartsPosition("/ui/search_item.dat", "color_s_button_center2");
        this.colorOption = colorMenu.new ColorOption("/ui/search_item.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 53, ISFramework.getString("group_menu_trade_create_color_title"), ISFramework.getString("group_menu_trade_create_color_red"), ISFramework.getString("group_menu_trade_create_color_green"), ISFramework.getString("group_menu_trade_create_color_blue"), colorCenter, colorStr, buttonCenters, buttonStrs);
        this.colorOption.init();
        this.colorOption.setHeight(colorCenter[3] - colorCenter[1]);
        this.colorOption.setValue(PlayerData.getInstance().getSetting(53));
        NativeUImanager.gotoFrame("/ui/search_item.dat", 0);
        // These defaults match clear(), so both entry points start the same search.
        this.itemFrame = 0;
        this.targetItemFrame = 0;
        this.windowFrame = 0;
        this.targetWindowFrame = 0;
        this.currentItem = new Item();
        this.backupItem = new Item();
        this.desiredCount = 1;
        this.crysta1Item = new Item();
        this.crysta2Item = new Item();
        this.searchText = "";
        this.crysta1Text = "";
        this.crysta2Text = "";
        this.inputMode = 0;
        this.descriptionOpen = false;
        this.selectedIndex = 0;
    }

    /**
     * Only the target changes; the frame switch happens on the next update().
     */
    public void showItemWindow() {
        this.targetItemFrame = 1;
    }

    /**
     * Starts a new search: a blank item, no crystas, no star pick, empty texts and results,
     * desired count 1. Shown frames are left as they are.
     */
    public void clear() {
        this.pulldown.setSelectedIndex(0);
        this.currentItem = new Item();
        this.backupItem = new Item();
        this.desiredCount = 1;
        this.crysta1Item = new Item();
        this.crysta2Item = new Item();
        this.searchText = "";
        this.crysta1Text = "";
        this.crysta2Text = "";
        this.inputMode = 0;
        this.descriptionOpen = false;
        this.selectedIndex = 0;
        // Shown frames stay as they are, so an open results screen now lists nothing.
        this.results.clear();
    }

    /**
     * Loads an existing item for editing. It keeps a clone for cancel, resolves the first two slot
     * ids into crysta items, and picks the item frame by category (2 equipment, 4 special, 3
     * otherwise) while closing the results screen. The item is held by reference, so edits also
     * change the caller's object.
     */
    public void setCurrentItem(Item item) {
        this.targetItemFrame = 1;
        this.currentItem = item;
        this.backupItem = item.clone();
        this.crysta1Item = new Item(NativeConnection.getItemInfo(this.currentItem.getSlots()[0]));
        this.crysta2Item = new Item(NativeConnection.getItemInfo(this.currentItem.getSlots()[1]));
        if (this.crysta1Item.getItemId() == 0) {
            this.crysta1Item = new Item();
        }

        if (this.crysta2Item.getItemId() == 0) {
            this.crysta2Item = new Item();
        }

        // This choice always overwrites the target of 1 set at the top.
        if (this.currentItem.isEquipment()) {
            this.targetItemFrame = 2;
            this.targetWindowFrame = 0;
        } else if (this.currentItem.isSpecialCategory()) {
            this.targetItemFrame = 4;
            this.targetWindowFrame = 0;
        } else {
            this.targetItemFrame = 3;
            this.targetWindowFrame = 0;
        }

    }

    /**
     * Deletes the three SSA files and releases the color option. The option is null if
     * loadResources() never ran.
     */
    @Override
    public void release() {
        NativeUImanager.deleteSsaFile("/ui/search_item.dat");
        NativeUImanager.deleteSsaFile("/ui/scroll_parts.dat");
        NativeUImanager.deleteSsaFile("/ui/search_window.dat");
        if (this.colorOption != null) {
            this.colorOption.release();
        }

    }

    /**
     * Handles touches on the item screen. Native hit events arrive as name/state pairs in
     * touchEventNames, so the loop steps by two and acts only on DOWN. Each handled button
     * consumes its touch and breaks, so at most one button acts per call. MIN and MAX are the
     * exceptions and let the loop continue.
     */
    private void handleItemInput() {
        int hitCount = NativeUImanager.collectTouchEvents("/ui/search_item.dat");
        int i;
        if (this.targetItemFrame == 2) {
            // The pulldown exists only on the equipment frame. A change writes the index minus one
            // as the star value, so index 3 gives 2. While the list is expanded it takes all
            // input, and the buttons below are skipped.
            if (this.pulldown.handleTouch(0)) {
                this.currentItem.setStars((short) (this.pulldown.getSelectedIndex() - 1));
            }

            if (this.pulldown.isExpanded()) {
                return;
            }
        }

        // Special-category items pass pointer indexes 0 to 14 to the color option. Each DOWN then
        // sets atk to stored setting 53 plus one, read after the option has handled the touch.
        if (this.currentItem.isSpecialCategory()) {
            for (i = 0; i < 15; ++i) {
                TouchPoint point = null;
                point = TouchInput.getPoint(i);
                int[] offset = new int[]{0, 0};
                if (TouchInput.getAction(i) == TouchInput.PointerAction.DOWN) {
                    this.colorOption.onTouchDown(point, offset);
                    this.currentItem.setAtk((short) (PlayerData.getInstance().getSetting(53) + 1));
                } else if (TouchInput.getAction(i) == TouchInput.PointerAction.MOVE) {
                    this.colorOption.onTouchMove(point, offset);
                }
            }
        }

        for (i = 0; i < hitCount; i += 2) {
            String name = NativeUImanager.touchEventNames[i];
            String state = NativeUImanager.touchEventNames[i + 1];
            if (state.equals("DOWN")) {
                Item item;
                if (name.equals("button_hit0"))//确认
                {
                    ISFramework.consumeTouch(i);
                    // Confirm and cancel both set the static flag and close the item screen on the
                    // next update(). Cancel also restores the clone taken in setCurrentItem().
                    confirmed = true;
                    this.targetItemFrame = 0;
                    break;
                }
                if (name.equals("button_hit1"))//取消
                {
                    ISFramework.consumeTouch(i);
                    this.targetItemFrame = 0;
                    this.currentItem = this.backupItem;
                    confirmed = true;
                    break;
                }

                if (name.equals("search_item_button_hit")) {
                    ISFramework.consumeTouch(i);
                    this.selectedIndex = 0;
                    // The search button and the search text both open input prefilled with the
                    // last item-name text. The finished text reaches update() under mode 0.
                    ChatInput.open(this.searchText, 0, 1, 10);
                    this.inputMode = 0;
                    break;
                }

                if (name.equals("search_str_hit")) {
                    ISFramework.consumeTouch(i);
                    this.selectedIndex = 0;
                    ChatInput.open(this.searchText, 0, 1, 10);
                    this.inputMode = 0;
                    break;
                }

                if (name.equals("atk_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    // atk and def steps stay within 0 to 999, the same range that update() clamps
                    // typed values to.
                    if (this.currentItem.getAtk() <= 0) {
                        break;
                    }

                    item = this.currentItem;
                    item.setAtk((short) (item.getAtk() - 1));
                    break;
                }

                if (name.equals("atk_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.getAtk() >= 999) {
                        break;
                    }

                    item = this.currentItem;
                    item.setAtk((short) (item.getAtk() + 1));
                    break;
                }

                if (name.equals("atk_number_hit")) {
                    ISFramework.consumeTouch(i);
                    // Number fields open input prefilled with the current value. Modes 3 to 7 tell
                    // update() which field receives the text.
                    ChatInput.open(Short.valueOf(this.currentItem.getAtk()).toString(), 0, 2, 3);
                    this.inputMode = 3;
                    break;
                }

                if (name.equals("def_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.getDef() <= 0) {
                        break;
                    }

                    item = this.currentItem;
                    item.setDef((short) (item.getDef() - 1));
                    break;
                }

                if (name.equals("def_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.getDef() >= 999) {
                        break;
                    }

                    item = this.currentItem;
                    item.setDef((short) (item.getDef() + 1));
                    break;
                }

                if (name.equals("def_number_hit")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open(Short.valueOf(this.currentItem.getDef()).toString(), 0, 2, 3);
                    this.inputMode = 4;
                    break;
                }

                if (name.equals("slot_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.getSlotCount() <= 0) {
                        break;
                    }

                    item = this.currentItem;
                    item.setSlotCount((short) (item.getSlotCount() - 1));
                    break;
                }

                if (name.equals("slot_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    // The slot count rises only up to the length of the slots array, while typed
                    // input is clamped to 2.
                    if (this.currentItem.getSlotCount() >= this.currentItem.getSlots().length) {
                        break;
                    }

                    item = this.currentItem;
                    item.setSlotCount((short) (item.getSlotCount() + 1));
                    break;
                }

                if (name.equals("slot_number_hit")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open(Short.valueOf(this.currentItem.getSlotCount()).toString(), 0, 2, 1);
                    this.inputMode = 5;
                    break;
                }

                if (name.equals("refining_minus_hit")) {
                    // Refine steps stay within 0 to 9, matching the clamp for typed refine.
                    if (this.currentItem.getRefine() > 0) {
                        item = this.currentItem;
                        item.setRefine((byte) (item.getRefine() - 1));
                    }

                    ISFramework.consumeTouch(i);
                    break;
                }

                if (name.equals("refining_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.getRefine() >= 9) {
                        break;
                    }

                    item = this.currentItem;
                    item.setRefine((byte) (item.getRefine() + 1));
                    break;
                }

                if (name.equals("refining_number_hit")) {
                    ISFramework.consumeTouch(i);
                    ChatInput.open(Short.valueOf((short) this.currentItem.getRefine()).toString(), 0, 2, 1);
                    this.inputMode = 6;
                    break;
                }

                if (name.equals("desired_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    // Desired count changes only for consumables, within 1 to 99; the number field
                    // likewise opens only for them.
                    if (!this.currentItem.isConsumable() || this.desiredCount <= 1) {
                        break;
                    }

                    --this.desiredCount;
                    break;
                }

                if (name.equals("desired_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (!this.currentItem.isConsumable() || this.desiredCount >= 99) {
                        break;
                    }

                    ++this.desiredCount;
                    break;
                }

                if (name.equals("desired_number_hit")) {
                    ISFramework.consumeTouch(i);
                    if (this.currentItem.isConsumable()) {
                        ChatInput.open(Integer.valueOf(this.desiredCount).toString(), 0, 2, 2);
                        this.inputMode = 7;
                        break;
                    }
                    break;

                }

                // Crysta buttons react only when enough slots are open: slot 1 needs a count of at
                // least 1 and slot 2 at least 2. Otherwise the event falls through to the MIN and
                // MAX checks, which do not match it.
                if (name.equals("crysta1_button_hit") && this.currentItem.getSlotCount() >= 1) {
                    ISFramework.consumeTouch(i);
                    this.selectedIndex = 0;
                    ChatInput.open(this.crysta1Text, 0, 1, 10);
                    this.inputMode = 1;
                    break;
                }

                if (name.equals("crysta2_button_hit") && this.currentItem.getSlotCount() >= 2) {
                    ISFramework.consumeTouch(i);
                    this.selectedIndex = 0;
                    ChatInput.open(this.crysta2Text, 0, 1, 10);
                    this.inputMode = 2;
                    break;
                }

                // MIN and MAX do not break, so later events in the same batch are still handled.
                if (name.equals("min_hit")) {
                    ISFramework.consumeTouch(i);
                    this.desiredCount = 1;
                } else if (name.equals("max_hit")) {
                    ISFramework.consumeTouch(i);
                    this.desiredCount = 99;
                }
            }
        }

    }

    /**
     * Handles the results screen. While the description dialog is open, only its close hit is
     * checked. Otherwise confirm applies the highlighted result according to the input mode,
     * cancel closes the screen, and the description hit toggles the dialog.
     */
    private void handleWindowInput() {
        int hitCount;
        if (this.descriptionOpen) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
                this.descriptionOpen = false;
            }
        } else {
            hitCount = NativeUImanager.collectTouchEvents("/ui/search_window.dat");

            for (int i = 0; i < hitCount; i += 2) {
                String name = NativeUImanager.touchEventNames[i];
                String state = NativeUImanager.touchEventNames[i + 1];
                if (state.equals("DOWN")) {
                    if (name.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        Item selected;
                        switch (this.inputMode) {
                            case 0:
                                if (this.results.size() > 0) {
                                    // Mode 0 replaces currentItem with the chosen result without
                                    // taking a backup, then picks the item frame by category as
                                    // setCurrentItem() does. With no results, confirm just closes
                                    // the screen.
                                    this.currentItem = (Item) this.results.get(this.selectedIndex);
                                    if (this.currentItem.isEquipment()) {
                                        this.targetItemFrame = 2;
                                        this.targetWindowFrame = 0;
                                    } else if (this.currentItem.isSpecialCategory()) {
                                        this.targetItemFrame = 4;
                                        this.targetWindowFrame = 0;
                                    } else {
                                        this.targetItemFrame = 3;
                                        this.targetWindowFrame = 0;
                                    }
                                } else {
                                    this.targetWindowFrame = 0;
                                }
                                break;
                            case 1:
                                if (this.results.size() > 0) {
                                    selected = (Item) this.results.get(this.selectedIndex);
                                    // The array from getSlots() is changed and handed back through
                                    // setSlots(), so the item gets the new id in either case. The
                                    // crysta item is looked up only to draw its name, and the
                                    // editor returns to the equipment frame.
                                    int[] slots = this.currentItem.getSlots();
                                    slots[0] = selected.getItemId();
                                    this.crysta1Item = new Item(NativeConnection.getItemInfo(slots[0]));
                                    this.currentItem.setSlots(slots);
                                    this.targetItemFrame = 2;
                                    this.targetWindowFrame = 0;
                                } else {
                                    this.targetWindowFrame = 0;
                                }
                                break;
                            case 2:
                                if (this.results.size() > 0) {
                                    selected = (Item) this.results.get(this.selectedIndex);
                                    int[] slots = this.currentItem.getSlots();
                                    slots[1] = selected.getItemId();
                                    this.crysta2Item = new Item(NativeConnection.getItemInfo(slots[1]));
                                    this.currentItem.setSlots(slots);
                                    this.targetItemFrame = 2;
                                    this.targetWindowFrame = 0;
                                } else {
                                    this.targetWindowFrame = 0;
                                }
                        }
                        // In modes 3 to 7, confirm only consumes the touch.
                        break;
                    }

                    if (name.equals("button_hit1")) {
                        ISFramework.consumeTouch(i);
                        this.targetWindowFrame = 0;
                        break;
                    }

                    if (name.equals("iw_desc_hit")) {
                        ISFramework.consumeTouch(i);
                        this.descriptionOpen = !this.descriptionOpen;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Sends touches to the results screen while it is shown and to the item screen otherwise. The
     * scroll list then handles touches for the current result count in every case.
     */
    public void handleInput() {
        if (this.windowFrame != 0) {
            this.handleWindowInput();
        } else {
            this.handleItemInput();
        }

        this.scrollList.handleTouch(this.results.size());
        // a second tap on the already selected row picks it
        if (this.scrollList.isTapped()) {
            switch (this.inputMode) {
                case 0:
                    // Example: tapping row 4 while row 2 is highlighted only moves the highlight
                    // to 4, and tapping row 4 again picks it. Modes 3 to 7 ignore taps.
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        this.currentItem = (Item) this.results.get(this.selectedIndex);
                        if (this.currentItem.isEquipment()) {
                            this.targetItemFrame = 2;
                            this.targetWindowFrame = 0;
                        } else if (this.currentItem.isSpecialCategory()) {
                            this.targetItemFrame = 4;
                            this.targetWindowFrame = 0;
                        } else {
                            this.targetItemFrame = 3;
                            this.targetWindowFrame = 0;
                        }
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
                    break;
                case 1:
                    // In crysta modes a picked row fills slot 0 or 1 exactly as the confirm button
                    // does.
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        Item selected = (Item) this.results.get(this.scrollList.getSelectedIndex());
                        int[] slots = this.currentItem.getSlots();
                        slots[0] = selected.getItemId();
                        this.crysta1Item = new Item(NativeConnection.getItemInfo(slots[0]));
                        this.currentItem.setSlots(slots);
                        this.targetItemFrame = 2;
                        this.targetWindowFrame = 0;
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
                    break;
                case 2:
                    if (this.selectedIndex == this.scrollList.getSelectedIndex()) {
                        Item selected = (Item) this.results.get(this.scrollList.getSelectedIndex());
                        int[] slots = this.currentItem.getSlots();
                        slots[1] = selected.getItemId();
                        this.crysta2Item = new Item(NativeConnection.getItemInfo(slots[1]));
                        this.currentItem.setSlots(slots);
                        this.targetItemFrame = 2;
                        this.targetWindowFrame = 0;
                    }

                    this.selectedIndex = this.scrollList.getSelectedIndex();
            }
        }

    }

    /**
     * Removes in place every result whose id appears in NativeConnection.getExcludedItemIds().
     * Stepping the index back after a removal rechecks the item that shifted into that slot. With
     * ids [7, 7, 8] and 7 excluded, index 0 is removed twice before 8 is kept.
     */
    void removeExcludedItems() {
        List excludedIds = NativeConnection.getExcludedItemIds();
        int index = 0;

        while (index < this.results.size()) {
            Item item = (Item) this.results.get(index);
            if (excludedIds.contains(item.getItemId())) {
                this.results.remove(index);
                --index;
            }

            ++index;
        }

    }

    /**
     * Runs once per frame. It advances the drag text, scroll list and color option, and applies
     * text finished in ChatInput to the field chosen by inputMode while the item screen is shown.
     * Then it applies the target frames, so input handlers only set targets and the switch happens
     * here.
     */
    public void update() {
        this.slot1Drag.update(this.lineHeight);
        this.slot2Drag.update(this.lineHeight);
        this.scrollList.update(this.results.size());

        this.colorOption.update();
        int value;
        // Text is read only while the item screen is shown, and empty text leaves every field
        // unchanged.
        if (this.itemFrame != 0 && ChatInput.hasText()) {
            String text;
            switch (this.inputMode) {
                case 0:
                    // Mode 0 searches sellable non-crysta items. Modes 1 and 2 allow unsellable
                    // items and keep only crystas.
                    this.searchText = ChatInput.getText();
                    text = this.searchText;
                    if (!text.equals("")) {
                        this.searchByWords(false, false, text);
                    }
                    break;
                case 1:
                    this.crysta1Text = ChatInput.getText();
                    text = this.crysta1Text;
                    if (!text.equals("")) {
                        this.searchByWords(true, true, text);
                    }
                    break;
                case 2:
                    this.crysta2Text = ChatInput.getText();
                    text = this.crysta2Text;
                    if (!text.equals("")) {
                        this.searchByWords(true, true, text);
                    }
                    break;
                case 3:
                    // Typed numbers are clamped per field: 1500 becomes 999 for atk or def, 5
                    // becomes 2 for slots, 12 becomes 9 for refine, and 0 becomes 1 for desired
                    // count.
                    text = ChatInput.getText();
                    if (!text.equals("")) {
                        value = Short.valueOf(text).shortValue();
                        if (value < 0) {
                            value = 0;
                        } else if (value > 999) {
                            value = 999;
                        }

                        this.currentItem.setAtk((short) value);
                    }
                    break;
                case 4:
                    text = ChatInput.getText();
                    if (!text.equals("")) {
                        value = Short.valueOf(text).shortValue();
                        if (value < 0) {
                            value = 0;
                        } else if (value > 999) {
                            value = 999;
                        }

                        this.currentItem.setDef((short) value);
                    }
                    break;
                case 5:
                    text = ChatInput.getText();
                    if (!text.equals("")) {
                        value = Short.valueOf(text).shortValue();
                        if (value < 0) {
                            value = 0;
                        } else if (value > 2) {
                            value = 2;
                        }

                        this.currentItem.setSlotCount((short) value);
                    }
                    break;
                case 6:
                    text = ChatInput.getText();
                    if (!text.equals("")) {
                        value = Short.valueOf(text).shortValue();
                        if (value < 0) {
                            value = 0;
                        } else if (value > 9) {
                            value = 9;
                        }

                        this.currentItem.setRefine((byte) value);
                    }
                    break;
                case 7:
                    text = ChatInput.getText();
                    if (!text.equals("")) {
                        value = Short.valueOf(text).shortValue();
                        if (value < 1) {
                            value = 1;
                        } else if (value > 99) {
                            value = 99;
                        }

                        this.desiredCount = value;
                    }
            }
        }

        if (this.itemFrame != this.targetItemFrame) {
            this.itemFrame = this.targetItemFrame;
            // Switching the item frame also resets the sprite tint to opaque white.
            NativeUImanager.gotoFrame("/ui/search_item.dat", this.itemFrame);
            this.sprite.setTint("/ui/search_item.dat", 255, 255, 255, 255);
        }

        if (this.windowFrame != this.targetWindowFrame) {
            this.windowFrame = this.targetWindowFrame;
            NativeUImanager.gotoFrame("/ui/search_window.dat", this.windowFrame);
        }

    }

    /**
     * Paints the item screen when its frame is nonzero, then paints the results screen over it
     * when shown. The color is reset to white first because the pulldown branch may leave it grey
     * from the previous frame.
     */
    public void draw() {
        Painter.setColor(-1);
        if (this.itemFrame != 0) {
            NativeUImanager.drawSsaOne("/ui/search_item.dat");
            this.sprite.draw();
            Painter.drawPartText(ISFramework.getString("item_search_confirm"), "/ui/search_item.dat", "button_center0");
            Painter.drawPartText(ISFramework.getString("item_search_cancel"), "/ui/search_item.dat", "button_center1");
            Painter.drawPartText(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "search_center_button");
            Painter.drawPartText(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "crysta1_button_center");
            Painter.drawPartText(ISFramework.getString("item_search_search"), "/ui/search_item.dat", "crysta2_button_center");
            Painter.drawPartTextCentered(ISFramework.getString("item_search_item_name"), "/ui/search_item.dat", "search_title_center");
            // Before an item is chosen (id 0), the field shows the typed search text; after that
            // it shows the item's name with marks.
            if (this.currentItem.getItemId() == 0) {
                Painter.drawPartText(this.searchText, "/ui/search_item.dat", "search_item_center");
            } else {
                Painter.drawPartText(this.currentItem.getNameWithMarks(), "/ui/search_item.dat", "search_item_center");
            }

            if (this.itemFrame == 2) {
                Painter.drawPartTextCentered(ISFramework.getString("item_search_atk"), "/ui/search_item.dat", "atk_center");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_def"), "/ui/search_item.dat", "def_center");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_slot"), "/ui/search_item.dat", "slot_center");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_refine"), "/ui/search_item.dat", "refining_center");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_star"), "/ui/search_item.dat", "star_ability_center");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_crysta1"), "/ui/search_item.dat", "crysta_center1");
                Painter.drawPartTextCentered(ISFramework.getString("item_search_crysta2"), "/ui/search_item.dat", "crysta_center2");
                int[] crysta1Position = NativeUImanager.getPartsPosition("/ui/search_item.dat", "crysta1_item_str");
                // A crysta name shows only when its slot is open. A name too long for the box is
                // drawn by the drag scroller; otherwise it is drawn directly at the part's
                // top-left.
                if (this.currentItem.getSlotCount() > 0) {
                    this.slot1Drag.setBounds(crysta1Position);
                    this.slot1Drag.setText(this.crysta1Item.getNameWithRefine());
                    if (this.slot1Drag.isOverflowing(this.lineHeight)) {
                        this.slot1Drag.draw();
                    } else {
                        this.crysta1Item.drawNameOnly(crysta1Position[0], crysta1Position[1]);
                    }
                } else {
                    // Closed slots show a dashed placeholder instead of a name.
                    Painter.drawPartText("-----------", "/ui/search_item.dat", "crysta1_item_center");
                }

                int[] crysta2Position = NativeUImanager.getPartsPosition("/ui/search_item.dat", "crysta2_item_str");
                if (this.currentItem.getSlotCount() > 1) {
                    this.slot2Drag.setBounds(crysta2Position);
                    this.slot2Drag.setText(this.crysta2Item.getNameWithRefine());
                    if (this.slot2Drag.isOverflowing(this.lineHeight)) {
                        this.slot2Drag.draw();
                    } else {
                        this.crysta2Item.drawNameOnly(crysta2Position[0], crysta2Position[1]);
                    }
                } else {
                    Painter.drawPartText("-----------", "/ui/search_item.dat", "crysta2_item_center");
                }

                Painter.drawPartText(Integer.valueOf(this.currentItem.getAtk()).toString(), "/ui/search_item.dat", "atk_number_center");
                Painter.drawPartText(Integer.valueOf(this.currentItem.getDef()).toString(), "/ui/search_item.dat", "def_number_center");
                Painter.drawPartText(Integer.valueOf(this.currentItem.getSlotCount()).toString(), "/ui/search_item.dat", "slot_number_center");
                Painter.drawPartText(Integer.valueOf(this.currentItem.getRefine()).toString(), "/ui/search_item.dat", "refining_number_center");
                // The pulldown is drawn in the color set here: grey while expanded, white
                // otherwise.
                if (this.pulldown.isExpanded()) {
                    Painter.setColor(-6515564);// 0x9c9c94
                } else {
                    Painter.setColor(-1);
                }

                this.pulldown.draw();
            } else if (this.itemFrame == 3 || this.itemFrame == 4) {
                Painter.drawPartTextCentered(ISFramework.getString("item_search_desired"), "/ui/search_item.dat", "desired_center");
                Painter.drawPartText(Integer.valueOf(this.desiredCount).toString(), "/ui/search_item.dat", "desired_number_center");
                int[] minPosition = NativeUImanager.getPartsPosition("/ui/search_item.dat", "min_hit");
                int[] maxPosition = NativeUImanager.getPartsPosition("/ui/search_item.dat", "max_hit");
                // MIN and MAX boxes are a white rect with a black rect inset by 2 px on every
                // side. A 40 by 20 hit box gets a black 36 by 16 rect at +2, +2, which leaves a 2
                // px border.
                ColorRect frame = new ColorRect(minPosition[0], minPosition[1], minPosition[2] - minPosition[0], minPosition[3] - minPosition[1]);
                frame.setColors(-1, -1, -1, -1);
                frame.draw();
                frame.setPosition(maxPosition[0], maxPosition[1]);
                frame.draw();
                frame.setColors(-16777216, -16777216, -16777216, -16777216);
                frame.setSize(minPosition[2] - minPosition[0] - 4, minPosition[3] - minPosition[1] - 4);
                frame.setPosition(minPosition[0] + 2, minPosition[1] + 2);
                frame.draw();
                frame.setPosition(maxPosition[0] + 2, maxPosition[1] + 2);
                frame.draw();
                Painter.drawPartText("MIN", "/ui/search_item.dat", "min_center");
                Painter.drawPartText("MAX", "/ui/search_item.dat", "max_center");
                // Only special-category items get the color option and its three bars.
                if (this.currentItem.isSpecialCategory()) {
                    this.colorOption.draw();
                    this.colorOption.drawRedBar(-65536);
                    this.colorOption.drawGreenBar(-16711936);
                    this.colorOption.drawBlueBar(-7829249);
                }
            }
        }

        if (this.windowFrame != 0) {
            // The refine number is drawn before the results screen, so the window is painted over
            // it.
            Painter.drawPartText(Integer.valueOf(this.currentItem.getRefine()).toString(), "/ui/search_item.dat", "refining_number_center");
            NativeUImanager.drawSsaOne("/ui/search_window.dat");
            // The title quotes the text of the field being searched; modes 3 to 7 draw no title.
            switch (this.inputMode) {
                case 0:
                    Painter.drawPartTextCentered(String.format(ISFramework.getString("item_search_search_res"), this.searchText), "/ui/search_window.dat", "title_str");
                    break;
                case 1:
                    Painter.drawPartTextCentered(String.format(ISFramework.getString("item_search_search_res"), this.crysta1Text), "/ui/search_window.dat", "title_str");
                    break;
                case 2:
                    Painter.drawPartTextCentered(String.format(ISFramework.getString("item_search_search_res"), this.crysta2Text), "/ui/search_window.dat", "title_str");
            }

            Painter.drawPartText(ISFramework.getString("item_search_confirm"), "/ui/search_window.dat", "button_center0");
            Painter.drawPartText(ISFramework.getString("item_search_cancel"), "/ui/search_window.dat", "button_center1");
            int[] offset = this.scrollList.getOrigin();
            int[] clip = this.scrollList.getClipRect();
            int scrollY = this.scrollList.getScrollOffset();
            int rowHeight = this.scrollList.getRowHeight();
            int count = this.results.size();
            int row = this.scrollList.getFirstVisibleIndex();
            // One row past visibleCount is drawn to cover partial scroll. With the first visible
            // row 3 and 20 results, rows 3 to 10 are drawn.
            int end = Math.min(this.visibleCount + row + 1, count);
            int[] linePosition = NativeUImanager.getPartsPosition("/ui/search_window.dat", "scroll_line_str");
            Painter.setClip(clip);

            for (; row < end; ++row) {
                int x = linePosition[0] - offset[0];
                // Rows sit at rowHeight steps from the list's line part, shifted by the scroll
                // offset and the list origin. The clip rect set above hides rows that fall partly
                // outside the list.
                int y = linePosition[1] - offset[1] + rowHeight * row - scrollY;
                Painter.drawString(((Item) this.results.get(row)).getNameWithRefine(), x, y);
                if (row == this.selectedIndex) {
                    int highlightX = (int) (x * 0.5F);
                    // The highlight starts at half the row's x and spans the scroll list's row
                    // width and lineHeight.
                    Painter.fillRect(highlightX, y, this.scrollList.getRowWidth() + highlightX, this.lineHeight + y, 1895825407);
                }
            }

            // The clip is cleared before the description so that text outside the list area still
            // shows.
            Painter.clearClip();

            if (this.descriptionOpen) {
                // A selection outside the list closes the description instead of drawing it.
                if (this.selectedIndex >= 0 && this.selectedIndex < this.results.size()) {
                    ShopSubDialog.getInstance().drawDialog((Item) this.results.get(this.selectedIndex));
                } else {
                    this.descriptionOpen = false;
                }
            } else {
                Painter.setColor(-1);
                if (this.selectedIndex >= 0 && this.selectedIndex < this.results.size()) {
                    Painter.setColor(-1);
                    String[] comments = ((Item) this.results.get(this.selectedIndex)).getComments();
                    int[] descPosition = NativeUImanager.getPartsPosition("/ui/search_window.dat", "iw_desc_str");
                    // With the detail popup enabled, the sixth entry is replaced by the localized
                    // three_dot string before drawing.
                    if (GameConfig.detailPopupEnabled == 1) {
                        comments[5] = ISFramework.getString("three_dot");
                    }

                    // even entries are left aligned, odd entries right aligned; at most six entries
                    for (int line = 0; line < comments.length; ++line) {
                        if (line % 2 == 0) {
                            // Entry n lands on row n / 2, so entries 0 and 1 share the first line
                            // and 2 and 3 the second.
                            Painter.drawString(comments[line], descPosition[0], descPosition[1] + this.lineHeight * (line / 2));
                        } else {
                            Painter.drawStringRight(comments[line], descPosition[2], descPosition[1] + this.lineHeight * (line / 2));
                        }

                        if (line >= 5) {
                            break;
                        }
                    }
                }
            }
        }
    }

    public int getDesiredCount() {
        return this.desiredCount;
    }

    /**
     * Runs the phrase search with unsellable items allowed and no crysta filter. It returns the
     * window's own list, which a later search or confirmSelection() clears.
     */
    public List searchResults(String name) {
        this.searchByPhrase(true, false, name);
        return this.results;
    }

    /**
     * Finishes a selection. It clears the static flag and sets the name to that of a fresh Item
     * built from the same id, which drops any upgrade suffix added by sortDuplicateResults. For
     * special-category items it recomputes atk from setting 53, then clears results and returns
     * currentItem itself.
     */
    public Item confirmSelection() {
        confirmed = false;
        this.currentItem.setName((new Item(NativeConnection.getItemInfo(this.currentItem
                .getItemId()))).getName());
        if (this.currentItem.isSpecialCategory()) {
            this.currentItem.setAtk((short) (PlayerData.getInstance()
                    .getSetting(53) + 1));
        }

        this.results.clear();
        return this.currentItem;
    }

    public boolean isItemFrameOpen() {
        return this.itemFrame != 0;
    }

    /**
     * Returns true when the pulldown sits on index 0 (star -1), and in that case also writes 0 to
     * the item's stars, so the check changes the item. A null currentItem returns false.
     */
    public boolean isUnsetStarSelected() {
        if (this.currentItem == null) {
            return false;
        } else if (this.pulldown.getSelectedIndex() - 1 == -1) {
            this.currentItem.setStars((short) 0);
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Keeps a paged shortcut bar: rows of five slots, each holding a typed entry that is drawn as an
 * icon, answers touches and runs an action when used. ShortcutManager is one static instance that
 * owns the rows, the page, the cursor and the touch state. At init it loads the grid from this
 * character's line in a local text backup, or from record 100 of the native client-data store, or
 * from defaults; save() writes it back when flush() finds the dirty flag set. ShortcutRow slides a
 * row sideways between two x limits read from layout sheets, driven by drags and by update() each
 * frame, while ShortcutSlot fills its icon and amount from inventory, skill and transform state
 * and dispatches activate() by type. onTouchDown must pick a row and slot before onTouchMove and
 * onTouchUp use them, and positions are read only while a sheet is loaded, so init loads the
 * sheets first and unloads them at the end.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.account.AccountManager;
import app.actor.ActorRegistry;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.config.ConfigManager;
import app.core.ActionTracker;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.help.HelpWindow;
import app.input.TouchInput;
import app.island.ItemWindow;
import app.item.ui.FadeController;
import app.item.ui.SceneManager;
import app.group.ShortcutManager.ShortcutRow.ShortcutSlot;
import app.skill.AutoItemLoader;
import app.skill.TriggerController;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.AlertCounter;
import app.skill.IconCache;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.OnlineStatusManager;
import app.skill.PlayerState;
import app.skill.SkillTable;
import app.skill.TransformManager;
import app.skill.TransformParams;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.MenuController;
import app.ui.party.Painter;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;
import game.battle.TargetRegistry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Singleton built in the static block. Rows 0 to 2 form page 0, row 3 is the extra row shown on
 * every page, and each further page adds three rows, so a flat slot index is row * 5 + column.
 */
public class ShortcutManager {
    /**
     * Text backup holding one comma-separated line per character id; saveLocal writes it and
     * loadSavedLines reads it.
     */
    private final String filePath;
    /**
     * Last auto-use target copied into the auto slot; update compares the current trigger target
     * with it by reference. It starts as a fresh Item, so the first real target always counts as a
     * change.
     */
    private Item lastItem;
    /**
     * Set once the auto-item loader's result has been applied; static, so the whole bar shares one
     * flag.
     */
    private static boolean ready;
    /**
     * Written by save() as the mode byte, so applyShortcutData takes the matching branch when the
     * data is read back: 7 when fixed phrases are off, 6 with page arrows, 4 otherwise.
     */
    private byte formatVersion;
    /**
     * When true and quick cast is allowed in the config, the first tap on a slot only moves the
     * cursor to it and a second tap on the same slot runs it.
     */
    private static boolean quickCast;
    /**
     * Row picked by the last onTouchDown. onTouchMove and onTouchUp act on this row, and update
     * leaves it out of its automatic sliding while a pointer owned by the bar is down.
     */
    private static int selectedRow;
    /**
     * Extra slot outside the grid for the auto-use item, created by init only when the auto-item
     * feature is on; the auto-item code paths give it cursor index 19.
     */
    private ShortcutSlot autoSlot;
    /**
     * Three rows per page plus the extra row: with 2 pages it is 7.
     */
    public static final int rowCount;
    private static ShortcutManager instance;
    /**
     * True from a touch-down on the auto slot until the matching touch-up. dragRowByTouch ignores
     * movement while it is set, and onTouchUp treats the release as a tap on the auto slot.
     */
    private static boolean dragging;
    private final String shortcutDir;
    /**
     * Background loader started by startAutoItemLoad; applyAutoItem polls its finished flag each
     * update and clears it once the result is used.
     */
    private AutoItemLoader loadThread;
    /**
     * Index 0 is the classic layout sheet and index 1 the second layout sheet; fileIndex and
     * subFileIndex choose between them.
     */
    private static final String[] sheetPaths;
    /**
     * Sheet that supplied the extra-row slot positions; updateSubLayout reads positions again only
     * when this choice changes.
     */
    private static int subFileIndex;
    /**
     * Layout stored with the shortcut data. layoutMode + 1 names the "sc" hit part whose x becomes
     * the right limit of the rows; without the second layout only 0 and 1 are kept.
     */
    private static int layoutMode;
    /**
     * Set to 1 when the auto-use item changes; flush sends the auto slot and puts it back to 0.
     */
    private static int sendPending;
    /**
     * Vertical distance between rows, 11/8 of the slot size: a 64-pixel slot gives 88.
     */
    private static int slotSpacing;
    /**
     * Mode byte of the last data read by applyShortcutData. setContent reads it for page-switch
     * slots, so it is stored before any slot is filled.
     */
    private static byte dataMode;
    /**
     * Midpoint of the two x limits; the snap and drag thresholds of the classic layouts are
     * measured against it.
     */
    private static int centerX;
    /**
     * Sheet chosen by setLayoutMode: 0 for layouts 0 and 1, and 1 for layouts 2 to 4 when the
     * second layout is on.
     */
    private static int fileIndex;
    /**
     * Page whose three rows are drawn and take touches, from 0 to pageCount - 1.
     */
    public static int page;
    /**
     * Largest horizontal step in pixels that a single drag event may move a row; bigger jumps are
     * ignored. A 640-wide screen gives 200.
     */
    private static final float scale;
    /**
     * 1 when slot contents changed since the last save; flush writes the data and resets it to 0.
     */
    private static int dataDirty;
    /**
     * The two x limits for the first slot of a sliding row: index 0 from sc5_hit, index 1 from the
     * part chosen by the layout. rowActive picks which one a row slides toward.
     */
    private static int[] hitPositions;
    /**
     * Flat index (row * 5 + column) of the slot under the cursor; the auto-item code treats 19 as
     * the auto slot.
     */
    public static int currentSlot;
    /**
     * Extra-row mode: 0 hides that row, 1 shows two slots, and 2 shows
     * SkillSlotInfo.extraSlotCount slots when the second layout is on.
     */
    private static int subMode;
    /**
     * Flat index of the slot under the current touch, or -1. It is cleared when a drag crosses a
     * threshold, so that releasing the finger does not use the slot.
     */
    public static int selectedSlot;
    public static final Boolean defaultFlag;
    /**
     * Indexed by row number and filled by init, so methods that index it need init to have run.
     */
    private final ShortcutRow[] rows;
    /**
     * Mirror the constants that applyShortcutData uses to get the row count from the stored
     * length, which is 105 * pages + 38.
     */
    private final int headerStep;
    private final int headerBase;

    /**
     * Only paths and the format version are fixed here; the rows are created later by init,
     * because their positions come from layout sheets that must be loaded first.
     */
    private ShortcutManager() {
        this.lastItem = new Item();
        this.headerBase = 38;
        this.headerStep = 105;
        this.shortcutDir = String.valueOf(AssetPaths.basePath) + "/shortcut";
        this.filePath = String.valueOf(this.shortcutDir) + "/shortcut.bin";
        hitPositions = new int[2];
        this.rows = new ShortcutRow[rowCount];
        ShortcutManager.subMode = 0;
        // The chosen version becomes the mode byte of every later save.
        if (GameConfig.noFixedPhrase == 1) {
            this.formatVersion = 7;
        }
        else if (GameConfig.pageArrows == 1) {
            this.formatVersion = 6;
        }
        else {
            this.formatVersion = 4;
        }
    }

    /**
     * Runs each update while auto items are on. It acts once per finished load, because it clears
     * the loader's flag before doing anything else.
     */
    private void applyAutoItem() {
        if (this.loadThread != null && this.loadThread.finished) {
            this.loadThread.finished = false;
            // A loader type of 0, or a slot already holding a system entry, puts system entry 17
            // with the auto-item caption and the 9001 item icon in the slot instead of an item.
            if (this.loadThread.getType() == 0 || this.autoSlot.type == 11) {
                this.autoSlot.text = ISFramework.getString("auto_item_icon");
                this.autoSlot.setContent(11, 17, 1);
                this.autoSlot.icon = IconCache.getInstance().getItemIcon(9001);
                if (this.autoSlot.icon != null) {
                    this.autoSlot.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                }
            }
            else {
                // Otherwise the slot takes the loaded type, id and amount as they are; setContent
                // may still recompute the amount for item types.
                this.autoSlot.setContent(this.loadThread.getType(), this.loadThread.getItemId(), this.loadThread.getAmount());
            }
            // Points the auto-use target at the first inventory item of the slot's group, or
            // clears the target when none is held.
            getInstance().syncAutoItem();
            // the loaded result is consumed here; from now on the auto item may be used
            this.setReady(true);
        }
    }

    /**
     * Draws the auto slot each frame, with the highlight behind it when the cursor index is 19.
     * Nothing is drawn when there is no auto slot, when setting 45 is 2, or when input is locked.
     */
    private void scrollToAutoItem() {
        if (this.autoSlot == null || PlayerData.getInstance().getSetting(45) == 2 || PlayerActor.getInstance().isInputLocked()) {
            return;
        }
        if (ShortcutManager.currentSlot == 19) {
            final int[] position = ShortcutSlot.getPosition(this.autoSlot);
            final int x = position[0];
            final int y = position[1];
            // Offset that centres the larger highlight over the frame: a 64-pixel frame and a
            // 72-pixel highlight give 4, so the highlight starts 4 pixels up and to the left of
            // the slot.
            final int n = (ShortcutSlot.highlightIcon.getWidth() - ShortcutSlot.frameIcon.getWidth()) / 2;
            ShortcutSlot.highlightIcon.setPosition(x - n, y - n);
            ShortcutSlot.highlightIcon.draw();
        }
        this.autoSlot.drawAtPosition();
    }

    /**
     * Release handler for the auto slot, following the same rules as tryUseRowSlot: the finger
     * must still be inside the enabled slot when it lifts.
     */
    private void onSlotTap(final int n) {
        if (this.autoSlot.handleTouchAt(n)) {
            // In quick-cast mode the first tap only moves the cursor to 19, calling canUseSkill
            // with the skill category for types 0 to 5, and a tap while the cursor is already on
            // 19 runs the slot.
            if (ShortcutManager.quickCast && GameConfig.quickCastEnabled == 1) {
                if (ShortcutManager.currentSlot == 19) {
                    this.autoSlot.activate();
                }
                else {
                    if (this.autoSlot.type == 0 || this.autoSlot.type == 1 || this.autoSlot.type == 2 || this.autoSlot.type == 3 || this.autoSlot.type == 4 || this.autoSlot.type == 5) {
                        GameController.getInstance().canUseSkill(NativeConnection.getSkillCategory(this.autoSlot.itemId));
                    }
                    ShortcutManager.currentSlot = 19;
                }
            }
            else {
                // Without quick cast a single tap both moves the cursor and runs the slot.
                ShortcutManager.currentSlot = 19;
                this.autoSlot.activate();
            }
        }
    }

    public static ShortcutManager getInstance() {
        return ShortcutManager.instance;
    }

    public static int getPage() {
        return ShortcutManager.page;
    }

    /**
     * Splits a flat index into row and column: 23 gives row 4, column 3.
     */
    private ShortcutSlot getSlotByIndex(final int n) {
        return this.getSlot(n / 5, n % 5);
    }

    /**
     * Switches to the scene with the given id after pointing every row back at limit 1. When not
     * connected the switch also starts fade mode 2.
     */
    private static void sendUseItem(final int n) {
        if (NativeConnection.isConnected()) {
            ShortcutRow.resetRowActive();
            SceneManager.changeScene(n);
        }
        else {
            ShortcutRow.resetRowActive();
            FadeController.startFade(2);
            FadeController.setFadeMode(2);
            SceneManager.changeScene(n);
        }
    }

    /**
     * Reads the backup file into one Integer array per non-empty line, split on commas. Returns
     * null when the file does not exist. A bad number ends parsing of that line but keeps the
     * values parsed before it; any other read error stops reading and returns the lines collected
     * so far.
     */
    private List loadSavedLines() {
        final File file = new File(this.filePath);
        if (!file.exists()) {
            return null;
        }
        final List<Integer[]> list = new ArrayList<Integer[]>();
        BufferedReader bufferedReader = null;
        Reader fileReader = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.equals("")) {
                    continue;
                }
                final String[] array = line.split(",");
                final List<Integer> list2 = new ArrayList<Integer>();
                try {
                    for (int length = array.length, i = 0; i < length; ++i) {
                        list2.add(Integer.parseInt(array[i]));
                    }
                }
                catch (NumberFormatException ex) {
                    if (AssetPaths.getDebugMode() == 1) {
                        ISFramework.log(String.valueOf(ex));
                    }
                }
                // The line is added even when parsing stopped early, so a stored line can be
                // shorter than the data it was written from.
                list.add((Integer[])list2.toArray(new Integer[0]));
            }
        }
        catch (Exception ex2) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log(String.valueOf(ex2));
            }
        }
        // Closing happens after the try block, so the reader is closed whether or not reading
        // failed.
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (fileReader != null) {
                fileReader.close();
            }
        }
        catch (IOException ex3) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log(String.valueOf(ex3));
            }
        }
        return list;
    }

    static int getSubFileIndex() {
        return ShortcutManager.subFileIndex;
    }

    static float getScale() {
        return ShortcutManager.scale;
    }

    static String[] getSheetPaths() {
        return ShortcutManager.sheetPaths;
    }

    static boolean isDragging() {
        return ShortcutManager.dragging;
    }

    static boolean isQuickCast() {
        return ShortcutManager.quickCast;
    }

    static byte getDataMode() {
        return ShortcutManager.dataMode;
    }

    static int getLayoutFlag() {
        return ShortcutManager.layoutMode;
    }

    static int getCenterX() {
        return ShortcutManager.centerX;
    }

    static int[] getHitPositions() {
        return ShortcutManager.hitPositions;
    }

    /**
     * Lets slot actions switch scenes through the private sendUseItem.
     */
    static void useItem(final int n) {
        sendUseItem(n);
    }

    public static void setPage(final int page) {
        if (page != ShortcutManager.page) {
            ShortcutManager.page = page;
        }
    }

    /**
     * Reads the limits again from the current layout sheet: left limit from sc5_hit, slot width as
     * the gap from sc5_hit to sc4_hit, right limit from sc1_hit, and their midpoint. With sc5 at
     * 100 and sc4 at 180 the slot width is 80. The sheet must be loaded, as setLayoutMode does
     * before calling it.
     */
    private void updateHitPositions() {
        final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc5_hit");
        ShortcutManager.hitPositions[0] = partsPosition[0];
        ShortcutRow.slotWidth = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc4_hit")[0] - partsPosition[0];
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc1_hit");
        ShortcutManager.hitPositions[1] = partsPosition2[0];
        ShortcutManager.centerX = (ShortcutManager.hitPositions[0] + ShortcutManager.hitPositions[1]) / 2;
    }

    /**
     * Parses a blob that starts at its 4-byte length field and fills the rows from it. Each slot
     * record is a type byte, a 4-byte id and a 2-byte amount. Returns false when the row count
     * exceeds rowCount, the mode byte is unknown or a read throws; in the last case rows read
     * before the failure stay filled.
     */
    private boolean applyShortcutData(final byte[] data) {
        try {
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            final DataInputStream stream = new DataInputStream(byteStream);
            // the stored data size tells how many rows the data holds
            final int rowsInData = (NativeConnection.readInt(stream) - 38) / 105 * 3 + 1;
            // Rejecting larger counts keeps the loops below inside the rows array. A length of 248
            // gives (248 - 38) / 105 = 2 pages, times 3 plus the extra row, so 7 rows.
            if (rowsInData > ShortcutManager.rowCount) {
                return false;
            }
            final byte mode = NativeConnection.readByte(stream);
            // Stored before any slot is filled, because setContent reads it for page-switch slots.
            ShortcutManager.dataMode = mode;
            // Mode 1 holds exactly three rows and no trailing bytes, so the layout and extra-row
            // mode keep their current values.
            if (mode == 1) {
                for (int row = 0; row < 3; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        final byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
            }
            else if (mode == 2) {
                for (int row = 0; row < 4; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        final byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                ShortcutManager.subMode = NativeConnection.readByte(stream);
            }
            else if (mode == 3) {
                for (int row = 0; row < rowsInData; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        // In mode 3 data an empty type-10 entry, id 0, is loaded as type 11 with
                        // id 0.
                        if (type == 10 && itemId == 0) {
                            type = 11;
                        }
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                ShortcutManager.subMode = NativeConnection.readByte(stream);
            }
            else if (mode == 4) {
                for (int row = 0; row < rowsInData; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        final byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        int amount = NativeConnection.readShort(stream);
                        // With page arrows on, page-switch amounts 1 to 3 in mode 4 data move up
                        // by one: 2 becomes 3, while 0 and values above 3 stay.
                        if (GameConfig.pageArrows == 1 && type == 8 && amount > 0 && amount <= 3) {
                            ++amount;
                        }
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                ShortcutManager.subMode = NativeConnection.readByte(stream);
            }
            else if (mode == 5) {
                for (int row = 0; row < rowsInData; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        final byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                final byte storedSubMode = NativeConnection.readByte(stream);
                ShortcutManager.subMode = storedSubMode;
                // Mode 5 stored the extra-row modes 0 and 1 the other way round, so they are
                // swapped here; 2 and other values stay as read.
                if (storedSubMode == 1) {
                    ShortcutManager.subMode = 0;
                }
                else if (storedSubMode == 0) {
                    ShortcutManager.subMode = 1;
                }
                // Extra-row positions depend on the sub mode just read, so they are refreshed
                // right after it.
                if (GameConfig.layoutVer2 == 1) {
                    this.updateSubLayout();
                }
            }
            else if (mode == 6) {
                for (int row = 0; row < rowsInData; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        byte type = NativeConnection.readByte(stream);
                        int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        // Under format 7 type-10 ids from the FIXED_PHRASE ordinal on become type
                        // 14: id 6 becomes id 0, which opens the phrase list, and id 9 becomes id
                        // 3, which sends phrase 2.
                        if (this.formatVersion == 7 && type == 10) {
                            final MenuCategory fixedPhrase = MenuCategory.FIXED_PHRASE;
                            if (itemId == fixedPhrase.ordinal()) {
                                itemId = 0;
                                type = 14;
                            }
                            else if (itemId > fixedPhrase.ordinal()) {
                                itemId -= fixedPhrase.ordinal();
                                type = 14;
                            }
                        }
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                ShortcutManager.subMode = NativeConnection.readByte(stream);
                if (GameConfig.layoutVer2 == 1) {
                    this.updateSubLayout();
                }
            }
            else {
                // Mode 7 is the last mode handled; any other byte rejects the whole blob before a
                // slot is touched.
                if (mode != 7) {
                    return false;
                }
                for (int row = 0; row < rowsInData; ++row) {
                    for (int col = 0; col < 5; ++col) {
                        final byte type = NativeConnection.readByte(stream);
                        final int itemId = NativeConnection.readInt(stream);
                        final short amount = NativeConnection.readShort(stream);
                        ShortcutRow.getSlots(this.rows[row])[col].setContent(type, itemId, amount);
                    }
                }
                this.setLayoutMode(NativeConnection.readByte(stream));
                ShortcutManager.subMode = NativeConnection.readByte(stream);
                if (GameConfig.layoutVer2 == 1) {
                    this.updateSubLayout();
                }
            }
            return true;
        }
        catch (Exception ex) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log("setShortCutData " + ex);
            }
            return false;
        }
    }

    /**
     * Rewrites the whole backup file with this character's line first and every other character's
     * line after it. The old lines are read before the output stream opens, because opening the
     * stream empties the file.
     */
    private void saveLocal(final byte[] data) {
        final File dir = new File(this.shortcutDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final List list = this.loadSavedLines();
        final File file = new File(this.filePath);
        FileOutputStream stream = null;
        OutputStreamWriter writer = null;
        PrintWriter printWriter = null;
        try {
            stream = new FileOutputStream(file);
            writer = new OutputStreamWriter(stream, "UTF-8");
            printWriter = new PrintWriter(writer);
            // one line per character: the character id followed by its shortcut bytes
            printWriter.print(PlayerActor.getInstance().getTargetId());
            for (final byte b : data) {
                printWriter.print(",");
                // Bytes are written as signed values from -128 to 127; loadShortcuts turns them
                // back into bytes with byteValue.
                printWriter.print(b);
            }
            printWriter.println();
            if (list != null) {
                for (final Integer[] values : (List<Integer[]>) list) {
                    // Leaves out the old line of this character and any empty line, so each
                    // character keeps one line in the file.
                    if (values.length > 0 && values[0].intValue() != PlayerActor.getInstance().getTargetId()) {
                        printWriter.print(values[0]);
                        for (int i = 1; i < values.length; ++i) {
                            printWriter.print(",");
                            printWriter.print(values[i]);
                        }
                        printWriter.println();
                    }
                }
            }
        }
        catch (Exception ex) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log(String.valueOf(ex));
            }
        }
        // Closing happens after the try block, so the file is released whether or not writing
        // failed.
        try {
            if (printWriter != null) {
                printWriter.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
        catch (IOException ex2) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log(String.valueOf(ex2));
            }
        }
    }

    /**
     * Waits for the native client-data store to report ready and returns record 100. Each attempt
     * polls in a busy loop for up to 5 seconds or until the check returns -1, then reinitialises,
     * reloads and tries again; after 5 attempts it returns null.
     */
    private byte[] fetchClientData(final int attempt) {
        if (attempt >= 5) {
            return null;
        }
        final int nextAttempt = attempt + 1;
        final long startTime = System.currentTimeMillis();
        do {
            // 1 means the data can be read now.
            if (NativeConnection.clientDataBinChecknet() == 1) {
                return NativeConnection.getclientDataBin(100);
            }
        } while (5000L >= System.currentTimeMillis() - startTime && NativeConnection.clientDataBinChecknet() != -1);
        NativeConnection.clientDataBinInitialize();
        NativeConnection.clientDataBinLoad();
        return this.fetchClientData(nextAttempt);
    }

    /**
     * Indexes outside the table give an empty string rather than throwing.
     */
    public static String getSheetPath(final int n) {
        if (ShortcutManager.sheetPaths.length > n && n >= 0) {
            return ShortcutManager.sheetPaths[n];
        }
        return "";
    }

    /**
     * Fills column 0 of rows 0, 1 and 2 (flat indexes 0, 5 and 10): type 1 with id 1, which
     * refreshSkillState turns into the type-0 attack entry, item 9001, and a type-6 entry with id
     * 0. Each call marks the data dirty.
     */
    public void setDefaultShortcuts() {
        this.setSlotContent(0, 0, 1, 1);
        this.setSlotContent(5, 3, 9001, 0);
        this.setSlotContent(10, 6, 0, 1);
    }

    /**
     * Per-frame step: keeps the extra row's positions current, slides every row except the dragged
     * one and the extra row, then applies auto-item changes.
     */
    public void update() {
        if (GameConfig.layoutVer2 == 1) {
            this.updateSubLayout();
        }
        int draggedRow = -1;
        // A pointer owned by the bar (owner 3) among pointers 0 to 14 freezes the selected row, so
        // the finger moves it instead of the animation.
        for (int i = 0; i < 15; ++i) {
            if (TouchState.owner[i] == 3) {
                draggedRow = ShortcutManager.selectedRow;
            }
        }
        for (int j = 0; j < ShortcutManager.rowCount; ++j) {
            // Row 3 never slides; its slots sit at fixed positions from the sheet.
            if (j != draggedRow && j != 3) {
                final ShortcutRow shortcutRow = this.rows[j];
                if (shortcutRow != null) {
                    shortcutRow.moveRow(j);
                }
            }
        }
        if (GameConfig.autoItemEnabled == 1) {
            this.applyAutoItem();
            final Item item = TriggerController.getInstance().getTarget();
            // Compared by reference, so any different target object schedules a send. lastItem is
            // only replaced when the new target is non-null and the auto slot has an icon.
            if (item != this.lastItem && this.autoSlot != null) {
                this.setSendPending(1);
                if (item != null && this.autoSlot.icon != null) {
                    this.autoSlot.text = "";
                    this.autoSlot.setContent(3, item.getItemId(), 1);
                    this.lastItem = item;
                }
            }
        }
    }

    /**
     * Re-evaluates only type-6 slots, whose enabled state follows the target registry.
     */
    public void refreshTargetSlots() {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            if (this.rows[i] != null) {
                for (int j = 0; j < 5; ++j) {
                    if (ShortcutRow.getSlots(this.rows[i])[j] != null && ShortcutRow.getSlots(this.rows[i])[j].type == 6) {
                        ShortcutSlot.refreshSlotType6(ShortcutRow.getSlots(this.rows[i])[j]);
                    }
                }
            }
        }
    }

    public boolean isReady() {
        return ShortcutManager.ready;
    }

    public int getSubMode() {
        return ShortcutManager.subMode;
    }

    /**
     * Reads the loader created by startAutoItemLoad, so that call must have happened first.
     */
    public boolean isAutoItemLoaded() {
        return this.loadThread.finished;
    }

    public ShortcutSlot getCurrentSlot() {
        return this.getSlotByIndex(ShortcutManager.currentSlot);
    }

    /**
     * Lookup that returns null for a row or column outside the grid; getSlotIcon has no such
     * check.
     */
    public ShortcutSlot getSlot(final int row, final int col) {
        if (row >= 0 && this.rows.length > row && col >= 0 && ShortcutRow.getSlots(this.rows[row]).length > col) {
            return ShortcutRow.getSlots(this.rows[row])[col];
        }
        return null;
    }

    public ButtonGroup getSlotIcon(final int row, final int col) {
        return ShortcutRow.getSlots(this.rows[row])[col].icon;
    }

    public int getLayoutMode() {
        return ShortcutManager.layoutMode;
    }

    /**
     * Offers the touch to the rows of the current page, then to the extra row, then to the auto
     * slot; the first that takes it claims the pointer. Returns false when nothing took it.
     */
    public boolean onTouchDown(final int n) {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            // (i - 1) / 3 truncates toward zero, so rows 0, 1 and 2 map to page 0, rows 4 to 6 to
            // page 1 and rows 7 to 9 to page 2.
            if (i != 3 && (i - 1) / 3 == ShortcutManager.page) {
                if (this.rows[i].tryPickRowSlot(n, i)) {
                    ShortcutManager.selectedRow = i;
                    return true;
                }
            }
            else if (i == 3 && this.rows[i].tryPickExtraSlot(n, i)) {
                ShortcutManager.selectedRow = i;
                return true;
            }
        }
        if (GameConfig.autoItemEnabled == 1) {
            // Setting 45 equal to 2 switches off touches on the auto slot.
            if (PlayerData.getInstance().getSetting(45) == 2) {
                return false;
            }
            if (this.autoSlot.isTouchedAt(n) && this.autoSlot.icon != null) {
                // Claiming the pointer makes update hold selectedRow still, and dragging marks
                // this press as one on the auto slot.
                TouchState.owner[n] = 3;
                TouchState.lastX[n] = TouchInput.getPoint(n).x;
                TouchState.lastY[n] = TouchInput.getPoint(n).y;
                ShortcutManager.dragging = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the row picked at touch-down, wherever the finger is now.
     */
    public void onTouchMove(final int n) {
        final int row = ShortcutManager.selectedRow;
        this.rows[row].dragRowByTouch(n, row);
    }

    /**
     * Snaps the row before anything else, because in the wide layouts a snap that flips the row
     * clears selectedSlot and so cancels the slot use below.
     */
    public boolean onTouchUp(final int n) {
        final int row = ShortcutManager.selectedRow;
        this.rows[row].snapRow(n, row);
        // A cancelled gesture uses no slot, as if nothing was picked.
        final int slot = TouchInput.isCancelled() ? -1 : ShortcutManager.selectedSlot;
        boolean used;
        // Only a slot picked at touch-down is used. Its row comes from the slot index, so slot 17
        // gives row 3, which takes the extra-row path.
        if (slot >= 0 && slot < ShortcutManager.rowCount * 5) {
            final int slotRow = slot / 5;
            if (slotRow != 3 ? this.rows[slotRow].tryUseRowSlot(n, slotRow) : this.rows[slotRow].tryUseExtraSlot(n, slotRow)) {
                used = true;
            }
            else {
                used = false;
            }
        }
        else {
            used = false;
        }
        if (GameConfig.autoItemEnabled == 1) {
            // An auto-slot press is released as a tap unless the gesture was cancelled, or setting
            // 45 is 2 while input is locked.
            if (ShortcutManager.dragging && !TouchInput.isCancelled() && (PlayerData.getInstance().getSetting(45) != 2 || !PlayerActor.getInstance().isInputLocked())) {
                this.onSlotTap(n);
            }
            ShortcutManager.dragging = false;
        }
        // Clearing the selection makes the next gesture start from no slot.
        ShortcutManager.selectedSlot = -1;
        return used;
    }

    /**
     * Only moves the cursor; activateSlot runs the slot. Slots with an id of 0 or less are ignored
     * unless they are type 6.
     */
    public void selectSlot(final int row, final int col) {
        if (ShortcutRow.getSlots(this.rows[row])[col].itemId <= 0 && ShortcutRow.getSlots(this.rows[row])[col].type != 6) {
            return;
        }
        ShortcutManager.currentSlot = row * 5 + col;
    }

    public void activateSlot(final int row, final int col) {
        if (ShortcutRow.getSlots(this.rows[row])[col].itemId <= 0 && ShortcutRow.getSlots(this.rows[row])[col].type != 6) {
            return;
        }
        ShortcutRow.getSlots(this.rows[row])[col].activate();
    }

    /**
     * Asks the native side to load auto-item data and starts the thread that waits for it;
     * applyAutoItem picks up the result during update.
     */
    public void startAutoItemLoad() {
        NativeConnection.loadAutoItemData();
        (this.loadThread = new AutoItemLoader()).start();
    }

    /**
     * Tries this character's line in the local backup first, then the server, then the defaults.
     */
    public void loadShortcuts() {
        if (GameConfig.localBackup == 1) {
            final List list = this.loadSavedLines();
            if (list != null) {
                for (final Integer[] values : (List<Integer[]>) list) {
                    if (values.length > 0 && values[0].intValue() == PlayerActor.getInstance().getTargetId()) {
                        // skip the character id and the four header bytes
                        final byte[] data = new byte[values.length - 5];
                        for (int i = 5; i < values.length; ++i) {
                            data[i - 5] = values[i].byteValue();
                        }
                        // A line that fails to parse falls through to the next line with the same
                        // id and finally to the server.
                        if (this.applyShortcutData(data)) {
                            return;
                        }
                    }
                }
            }
        }
        if (!this.loadFromServer()) {
            this.setDefaultShortcuts();
            // A read failure is counted for the alert only when the local backup is on and input
            // is not locked.
            if (GameConfig.localBackup == 1 && !PlayerActor.getInstance().isInputLocked()) {
                AlertCounter.getInstance().resolve(AlertCounter.AlertType.READ_SHORTCUT_DIALOG).increment();
            }
        }
    }

    /**
     * Sends the auto slot's content together with the trigger's area bounds, count and level; the
     * casts narrow type, count and level to a byte and the amount to a short.
     */
    public void sendAutoItem() {
        final ShortcutSlot slot = this.autoSlot;
        NativeConnection.sendChangeAutoItemData((byte)slot.type, slot.itemId, (short)slot.amount, TriggerController.getInstance().getMinX(), TriggerController.getInstance().getMinY(), TriggerController.getInstance().getMaxX(), TriggerController.getInstance().getMaxY(), (byte)TriggerController.getInstance().getCount(), (byte)TriggerController.getInstance().getLevel());
    }

    /**
     * Writes only when something has marked the data dirty, and sends the auto item only when a
     * change has set sendPending; both flags are reset afterwards, so repeated calls cost nothing.
     */
    public void flush() {
        if (ShortcutManager.dataDirty == 1) {
            this.save();
            this.setDataDirty(0);
        }
        if (ShortcutManager.sendPending == 1) {
            if (GameConfig.autoItemEnabled == 1) {
                this.sendAutoItem();
            }
            this.setSendPending(0);
        }
    }

    /**
     * Builds the blob [id 100][length][mode][rows of five slot records][layout][extra-row mode],
     * 11 bytes plus 35 per row, with all multi-byte fields big-endian. It then stores the blob in
     * the local backup when that is on and in the native client-data store, and returns true on
     * every path that completes.
     */
    public boolean save() {
        NativeConnection.clientDataBinInitialize();
        // Each row is five records of 7 bytes; the length field counts the mode byte, the records
        // and the two trailing bytes, so 7 rows give 7 * 35 + 3 = 248.
        final int bodySize = this.rows.length * 35;
        final int dataLength = bodySize + 3;
        final byte[] data = new byte[bodySize + 11];
        int pos = 0;
        // header: the data id 100 and the length, both big-endian
        for (int i = 0; i < 4; ++i) {
            data[pos++] = (byte)(100 >>> (3 - i) * 8 & 0xFF);
        }
        for (int i = 0; i < 4; ++i) {
            data[pos++] = (byte)(dataLength >>> (3 - i) * 8 & 0xFF);
        }
        data[pos++] = this.formatVersion;
        for (int row = 0; row < this.rows.length; ++row) {
            for (int col = 0; col < 5; ++col) {
                final byte type = (byte)ShortcutRow.getSlots(this.rows[row])[col].type;
                final int itemId = ShortcutRow.getSlots(this.rows[row])[col].itemId;
                final short amount = (short)ShortcutRow.getSlots(this.rows[row])[col].amount;
                data[pos++] = type;
                for (int i = 0; i < 4; ++i) {
                    data[pos++] = (byte)(itemId >>> (3 - i) * 8 & 0xFF);
                }
                for (int i = 0; i < 2; ++i) {
                    data[pos++] = (byte)(amount >>> (1 - i) * 8 & 0xFF);
                }
            }
        }
        // The two trailing bytes follow the last record; applyShortcutData reads them back as
        // layout and extra-row mode for modes 2 and up.
        data[pos] = (byte)ShortcutManager.layoutMode;
        data[pos + 1] = (byte)ShortcutManager.subMode;
        if (GameConfig.localBackup == 1) {
            this.saveLocal(data);
        }
        NativeConnection.setclientDataBin(data);
        NativeConnection.clientDataBinSave();
        NativeConnection.clientDataBinInitialize();
        return true;
    }

    public void setReady(final boolean ready) {
        ShortcutManager.ready = ready;
    }

    /**
     * Copies the trigger target into the auto slot as a type-3 item with amount 1; setContent then
     * recomputes the amount from the inventory. The target must not be null here.
     */
    public void setAutoItemFromSettings() {
        final Item item = TriggerController.getInstance().getTarget();
        this.autoSlot.setContent(3, item.getItemId(), 1);
    }

    /**
     * Looks up the inventory items that share the auto slot's group id and makes the first one the
     * trigger target; with none, the target is cleared.
     */
    public void syncAutoItem() {
        final Vector vector = ItemManager.getInstance().getItemsByCode(this.autoSlot.groupId);
        if (vector.size() != 0) {
            TriggerController.getInstance().setTarget((Item)vector.get(0));
            return;
        }
        TriggerController.getInstance().setTarget(null);
    }

    public void setSendPending(final int sendPending) {
        ShortcutManager.sendPending = sendPending;
    }

    public void setDataDirty(final int dataDirty) {
        ShortcutManager.dataDirty = dataDirty;
    }

    /**
     * Applies a layout: picks the sheet, loads it, moves the right limit to part sc<n>_hit for n =
     * mode + 1, resets every sliding row to that x and direction 1, moves the cursor and unloads
     * the sheets. With the second layout, modes above 4 are stored but change nothing else;
     * without it, modes above 1 are forced to 0.
     */
    public void setLayoutMode(int layoutMode) {
        ShortcutManager.layoutMode = layoutMode;
        if (GameConfig.layoutVer2 == 1) {
            final int mode = getInstance().getLayoutMode();
            if (mode == 0 || mode == 1) {
                ShortcutManager.fileIndex = 0;
            }
            else if (mode == 2 || mode == 3 || mode == 4) {
                ShortcutManager.fileIndex = 1;
            }
        }
        else if (ShortcutManager.layoutMode > 1) {
            ShortcutManager.layoutMode = 0;
            layoutMode = 0;
        }
        // Mode 2 gives 3 visible slots and reads part sc3_hit.
        final int visibleCount = layoutMode + 1;
        if (visibleCount >= 1 && 5 >= visibleCount) {
            NativeUImanager.loadSsaFile(AssetPaths.basePath, ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "/ui/parts01.dat", 2.0f);
            NativeUImanager.gotoFrame(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], 1);
            if (GameConfig.layoutVer2 == 1) {
                this.updateHitPositions();
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc" + visibleCount + "_hit");
            ShortcutManager.hitPositions[1] = partsPosition[0];
            // Row 3 keeps its positions from the sheet.
            for (int i = 0; i < ShortcutManager.rowCount; ++i) {
                if (i != 3) {
                    this.rows[i].position[0] = partsPosition[0];
                    ShortcutRow.rowActive[i] = 1;
                }
            }
            ShortcutManager.centerX = (ShortcutManager.hitPositions[0] + ShortcutManager.hitPositions[1]) / 2;
            final int current = ShortcutManager.currentSlot;
            final int row = current / 5;
            int col = current % 5;
            if (GameConfig.layoutVer2 == 1) {
                // Under the second layout the cursor goes to the first slot with an icon from the
                // current column on, or to the last visible column. currentSlot becomes that
                // column number itself, so the cursor lands in row 0.
                for (; col < visibleCount; ++col) {
                    if (ShortcutRow.getSlots(this.rows[row])[col].icon != null || col + 1 == visibleCount) {
                        ShortcutManager.currentSlot = col;
                        break;
                    }
                }
            }
            else if (ShortcutManager.layoutMode == 1 && col == 0 && ShortcutRow.getSlots(this.rows[row])[col].icon == null) {
                ShortcutManager.currentSlot = 1;
            }
            else {
                ShortcutManager.currentSlot = 0;
            }
            // The sheets are needed only while positions are read.
            this.unloadSheets();
        }
    }

    public void setSubMode(final int subMode) {
        ShortcutManager.subMode = subMode;
    }

    public void setQuickCast(final boolean quickCast) {
        ShortcutManager.quickCast = quickCast;
    }

    /**
     * Takes the extra-row positions from sheet 1 when the sub mode is 2 and from sheet 0
     * otherwise. It does nothing while that choice is unchanged, and unloads the sheets after
     * reading.
     */
    public void updateSubLayout() {
        final int index = (this.getSubMode() == 2) ? 1 : 0;
        if (ShortcutManager.subFileIndex == index) {
            return;
        }
        ShortcutManager.subFileIndex = index;
        NativeUImanager.loadSsaFile(AssetPaths.basePath, ShortcutManager.sheetPaths[ShortcutManager.subFileIndex], "/ui/parts01.dat", 2.0f);
        NativeUImanager.gotoFrame(ShortcutManager.sheetPaths[ShortcutManager.subFileIndex], 1);
        for (int i = 0; i < 5; ++i) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.subFileIndex], "exsc" + i + "_hit");
            ShortcutRow.getSlots(this.rows[3])[i].setPosition(partsPosition[0], partsPosition[1]);
        }
        this.unloadSheets();
    }

    /**
     * Flat-index setter used for edits: index 12 is row 2, column 2. It marks the data dirty, so
     * the next flush saves it.
     */
    public void setSlotContent(final int index, final int type, final int itemId, final int amount) {
        ShortcutRow.getSlots(this.rows[index / 5])[index % 5].setContent(type, itemId, amount);
        this.setDataDirty(1);
    }

    /**
     * Refreshes skill slots (types 1 and 2), then item and equipment slots, then transform slots.
     */
    public void refreshAll() {
        this.refreshSkills();
        this.refreshGroups();
        this.refreshTransforms();
    }

    /**
     * Recounts every item and equipment slot from the inventory, and the auto slot too when auto
     * items are on.
     */
    public void refreshGroups() {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                ShortcutSlot.refreshSlotState(ShortcutRow.getSlots(this.rows[i])[j]);
            }
        }
        if (GameConfig.autoItemEnabled == 1) {
            ShortcutSlot.refreshSlotState(this.autoSlot);
        }
    }

    /**
     * Both refreshers are called on every slot; each returns at once for slots of another type.
     */
    public void refreshSkills() {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                ShortcutSlot.refreshSlotType1(ShortcutRow.getSlots(this.rows[i])[j]);
                ShortcutSlot.refreshSlotType2(ShortcutRow.getSlots(this.rows[i])[j]);
            }
        }
    }

    public void refreshTransforms() {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                ShortcutSlot.refreshSlotType12(ShortcutRow.getSlots(this.rows[i])[j]);
            }
        }
    }

    /**
     * Frees the layout sheets, the shared frame and highlight, every slot icon and the auto slot
     * icon, and puts the cursor back on slot 0.
     */
    public void release() {
        this.unloadSheets();
        if (ShortcutSlot.frameIcon != null) {
            ShortcutSlot.frameIcon.release();
        }
        if (ShortcutSlot.highlightIcon != null) {
            ShortcutSlot.highlightIcon.release();
        }
        ShortcutManager.currentSlot = 0;
        if (this.rows != null) {
            for (int i = 0; i < ShortcutManager.rowCount; ++i) {
                final ShortcutRow shortcutRow = this.rows[i];
                if (shortcutRow != null) {
                    shortcutRow.releaseSlotIcons();
                }
            }
        }
        if (GameConfig.autoItemEnabled == 1 && this.autoSlot != null) {
            this.autoSlot.releaseIcon();
        }
    }

    /**
     * Sheet 1 is deleted only when the second layout is on, matching init, which loads it only
     * then.
     */
    public void unloadSheets() {
        if (GameConfig.layoutVer2 == 1) {
            NativeUImanager.deleteSsaFile(ShortcutManager.sheetPaths[1]);
        }
        NativeUImanager.deleteSsaFile(ShortcutManager.sheetPaths[0]);
    }

    /**
     * Centres the highlight on a slot with the same offset as the auto slot's highlight.
     */
    private void drawCursor(final ShortcutSlot slot) {
        final int[] position = ShortcutSlot.getPosition(slot);
        final int x = position[0];
        final int y = position[1];
        final int n = (ShortcutSlot.highlightIcon.getWidth() - ShortcutSlot.frameIcon.getWidth()) / 2;
        ShortcutSlot.highlightIcon.setPosition(x - n, y - n);
        ShortcutSlot.highlightIcon.draw();
    }

    /**
     * Draws the cursor highlight first, then all rows over it, then the auto slot. The highlight
     * is 18/16 of the slot size, so its rim shows around the slot drawn on top of it.
     */
    public void draw() {
        final int row = ShortcutManager.currentSlot / 5;
        final int col = ShortcutManager.currentSlot % 5;
        // In the wide layouts of the second layout the cursor shows only on a slot with an icon,
        // and never on the extra row while the sub mode hides it.
        if (GameConfig.layoutVer2 == 1 && (this.getLayoutMode() == 2 || this.getLayoutMode() == 3 || this.getLayoutMode() == 4)) {
            final ShortcutRow shortcutRow = this.rows[row];
            if (shortcutRow != null && ShortcutRow.getSlots(shortcutRow)[col] != null && ShortcutRow.getSlots(this.rows[row])[col].icon != null && (row != 3 || this.getSubMode() != 0)) {
                this.drawCursor(ShortcutRow.getSlots(this.rows[row])[col]);
            }
        }
        else {
            ShortcutRow shortcutRow;
            // In the other layouts the cursor is skipped on the hidden empty first slot of layout
            // 1 and on the extra row while the sub mode hides it.
            if ((row == 3 || ShortcutManager.layoutMode != 1 || col != 0 || (shortcutRow = this.rows[row]) == null || ShortcutRow.getSlots(shortcutRow)[col] == null || ShortcutRow.getSlots(this.rows[row])[col].icon != null) && (row != 3 || this.getSubMode() != 0)) {
                final ShortcutRow target = this.rows[row];
                if (target != null && ShortcutRow.getSlots(target)[col] != null) {
                    this.drawCursor(ShortcutRow.getSlots(this.rows[row])[col]);
                }
            }
        }
        // updateRowLayout itself skips rows of other pages, so every row can be passed here.
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            this.rows[i].updateRowLayout(i);
        }
        if (GameConfig.autoItemEnabled == 1) {
            this.scrollToAutoItem();
        }
    }

    /**
     * Swaps two slot objects between flat indexes and exchanges their screen positions, so each
     * keeps the place of the index it moves into: swapping 2 and 7 trades column 2 of rows 0 and
     * 1. Marks the data dirty.
     */
    public void swapSlots(final int from, final int to) {
        final int[] savedPosition = new int[2];
        final int fromRow = from / 5;
        final int fromCol = from % 5;
        final int toRow = to / 5;
        final int toCol = to % 5;
        final ShortcutSlot first = ShortcutRow.getSlots(this.rows[fromRow])[fromCol];
        final ShortcutSlot second = ShortcutRow.getSlots(this.rows[toRow])[toCol];
        savedPosition[0] = ShortcutSlot.getPosition(first)[0];
        savedPosition[1] = ShortcutSlot.getPosition(first)[1];
        first.setPosition(ShortcutSlot.getPosition(second)[0], ShortcutSlot.getPosition(second)[1]);
        second.setPosition(savedPosition[0], savedPosition[1]);
        ShortcutRow.getSlots(this.rows[fromRow])[fromCol] = second;
        ShortcutRow.getSlots(this.rows[toRow])[toCol] = first;
        this.setDataDirty(1);
    }

    /**
     * Builds the bar: loads the sheets, takes sizes and limits from the sheet parts, creates the
     * rows, loads icons and shortcut data, then unloads the sheets. Sizes are set before the icons
     * are loaded and the rows created, because both read them.
     */
    public void init() {
        ShortcutManager.layoutMode = 0;
        ShortcutManager.subMode = 0;
        if (GameConfig.layoutVer2 == 1) {
            NativeUImanager.loadSsaFile(AssetPaths.basePath, ShortcutManager.sheetPaths[1], "/ui/parts01.dat", 2.0f);
            NativeUImanager.gotoFrame(ShortcutManager.sheetPaths[1], 1);
        }
        NativeUImanager.loadSsaFile(AssetPaths.basePath, ShortcutManager.sheetPaths[0], "/ui/parts01.dat", 2.0f);
        NativeUImanager.gotoFrame(ShortcutManager.sheetPaths[0], 1);
        ShortcutManager.page = 0;
        ShortcutManager.selectedSlot = -1;
        ShortcutManager.fileIndex = 0;
        ShortcutManager.subFileIndex = 0;
        final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[0], "sc5_hit");
        ShortcutManager.hitPositions[0] = partsPosition[0];
        // ShortcutRow.slotSize is the touch area of a whole row, from sc5_hit to the screen's
        // right edge and as tall as the part; ShortcutSlot.slotSize below is one icon.
        ShortcutRow.slotSize[0] = Painter.getScreenWidth() - partsPosition[0];
        ShortcutRow.slotSize[1] = partsPosition[3] - partsPosition[1];
        // Icon size starts as the part's width. On compact layouts (setting 56 at 0) it is capped
        // at a tenth of the screen height, on large screens at a ninth: a 720-pixel-high screen
        // caps it at 72 or 80.
        int size = partsPosition[2] - partsPosition[0];
        if (GameConfig.compactSlots == 1 && PlayerData.getInstance().getSetting(56) == 0) {
            size = Math.min(size, Painter.getScreenHeight() / 10);
        }
        else if (ISFramework.largeScreen) {
            size = Math.min(size, Painter.getScreenHeight() / 9);
        }
        ShortcutSlot.slotSize[1] = size;
        ShortcutSlot.slotSize[0] = size;
        ShortcutManager.slotSpacing = size * 11 / 8;
        ShortcutRow.slotWidth = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc4_hit")[0] - partsPosition[0];
        final int[] partsPosition2 = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[ShortcutManager.fileIndex], "sc1_hit");
        ShortcutManager.hitPositions[1] = partsPosition2[0];
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            // rows after the extra row repeat the three line positions of each page
            final int line = (i > 3) ? ((i - 1) % 3) : i;
            this.rows[i] = new ShortcutRow(i, partsPosition2[0], partsPosition2[1] + ShortcutManager.slotSpacing * line);
        }
        ShortcutManager.centerX = (ShortcutManager.hitPositions[0] + ShortcutManager.hitPositions[1]) / 2;
        ShortcutSlot.loadBigIcons("/icon/38.dat");
        ShortcutSlot.loadHighlightIcon("/icon/38se.dat");
        if (GameConfig.autoItemEnabled == 1) {
            // The auto slot's position comes from the autoitem_hit part of sheet 1.
            final int[] partsPosition3 = NativeUImanager.getPartsPosition(ShortcutManager.sheetPaths[1], "autoitem_hit");
            this.autoSlot = new ShortcutSlot(partsPosition3[0], partsPosition3[1]);
            this.startAutoItemLoad();
        }
        // Loading may call setLayoutMode and updateSubLayout, which load and unload sheets on
        // their own.
        this.loadShortcuts();
        this.unloadSheets();
        // Loading fills slots through setContent, and the defaults through setSlotContent, so the
        // dirty and pending flags are cleared afterwards; nothing is written back until the player
        // changes something.
        this.setDataDirty(0);
        this.setSendPending(0);
    }

    /**
     * Fetches record 100, with retries when the local backup is on, and applies it; on success it
     * also stores the data locally. Returns false when no data came or it did not parse.
     */
    public boolean loadFromServer() {
        byte[] data;
        if (GameConfig.localBackup == 1) {
            data = this.fetchClientData(0);
        }
        else {
            data = NativeConnection.getclientDataBin(100);
        }
        if (data == null) {
            return false;
        }
        if (!this.applyShortcutData(data)) {
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log("setShortCutData failed");
            }
            return false;
        }
        // Prepends the 4-byte id 100, so the stored line has save()'s layout and loadShortcuts can
        // strip the same five leading values.
        if (GameConfig.localBackup == 1) {
            final int length = data.length + 4;
            final byte[] withHeader = new byte[length];
            int i = 0;
            for (; i < 4; ++i) {
                withHeader[i] = (byte)(100 >>> (3 - i) * 8 & 0xFF);
            }
            for (; i < length; ++i) {
                withHeader[i] = data[i - 4];
            }
            this.saveLocal(withHeader);
        }
        return true;
    }

    /**
     * Moves the cursor to the first slot of the current page: index 0 on page 0, otherwise page *
     * 15 + 5, so page 1 gives 20 (row 4) and page 2 gives 35 (row 7). Slots 15 and 16 of the extra
     * row keep the cursor, and so does 19 when auto items are on.
     */
    public void syncSlotToPage() {
        if (GameConfig.autoItemEnabled != 1 || ShortcutManager.currentSlot != 19) {
            if (ShortcutManager.currentSlot != 15 && ShortcutManager.currentSlot != 16) {
                if (ShortcutManager.page == 0) {
                    ShortcutManager.currentSlot = 0;
                    return;
                }
                ShortcutManager.currentSlot = ShortcutManager.page * 15 + 5;
            }
        }
    }

    /**
     * Runs refreshType5State on every grid slot; only equipment slots change.
     */
    public void refreshType5() {
        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
            for (int j = 0; j < 5; ++j) {
                ShortcutRow.getSlots(this.rows[i])[j].refreshType5State();
            }
        }
    }

    static {
        sheetPaths = new String[] { "/ui/shortcut.dat", "/ui/shortcut_ver2.dat" };
        // rowCount is set before the instance is built, because the constructor sizes the rows
        // array with it.
        rowCount = GameConfig.pageCount * 3 + 1;
        ShortcutManager.ready = false;
        ShortcutManager.instance = new ShortcutManager();
        defaultFlag = false;
        // A 1280-pixel-wide screen gives 400.
        scale = Painter.getScreenWidth() * 200 / 640.0f;
        ShortcutManager.quickCast = false;
    }

    /**
     * One row of five slots that slides sideways between the two x limits; row 3 is the extra row,
     * whose slots sit at fixed positions from the sheet.
     */
    public static class ShortcutRow {

        /**
         * x of the first slot and y of the row; the sliding rows lay their slots out from it one
         * slotWidth apart.
         */
        int[] position;
        private final ShortcutSlot[] slots;
        /**
         * 63/64 of the screen width; when slot 1 lies right of it, the row draws a frame at this
         * x.
         */
        static int maxX;
        /**
         * Set when a drag or snap crosses its threshold, so the same drag does not cancel again;
         * cleared when moveRow stops the row at a limit.
         */
        boolean atEdge;
        /**
         * Horizontal step between slot positions in a sliding row.
         */
        static int slotWidth;
        /**
         * Touch rectangle of a whole row: width, then height.
         */
        static int[] slotSize;
        /**
         * Per row, the limit it slides toward: 1 means hitPositions[1], 0 means hitPositions[0].
         */
        static int[] rowActive;

        /**
         * Arguments are the row index, the x and the y. The extra row reads its five slot
         * positions from parts exsc0_hit to exsc4_hit of the current sub sheet, which must be
         * loaded at this point.
         */
        public ShortcutRow(final int n, final int n2, final int n3) {
            this.position = new int[] { n2, n3 };
            this.slots = new ShortcutSlot[5];
            for (int i = 0; i < 5; ++i) {
                if (n != 3) {
                    this.slots[i] = new ShortcutSlot(ShortcutRow.slotWidth * i + n2, n3);
                }
                else {
                    final int[] partsPosition = NativeUImanager.getPartsPosition(ShortcutManager.getSheetPaths()[ShortcutManager.getSubFileIndex()], "exsc" + i + "_hit");
                    this.slots[i] = new ShortcutSlot(partsPosition[0], partsPosition[1]);
                }
            }
            ShortcutRow.rowActive[n] = 1;
            this.atEdge = false;
            ShortcutRow.maxX = Painter.getScreenWidth() * 63 / 64;
        }
        static ShortcutSlot[] getSlots(final ShortcutRow shortcutRow) {
            return shortcutRow.slots;
        }

        /**
         * Points every row at limit 1.
         */
        public static void resetRowActive() {
            for (int i = 0; i < ShortcutManager.rowCount; ++i) {
                ShortcutRow.rowActive[i] = 1;
            }
        }

        public void releaseSlotIcons() {
            if (this.slots != null) {
                for (final ShortcutSlot shortcutSlot : this.slots) {
                    if (shortcutSlot != null) {
                        shortcutSlot.releaseIcon();
                    }
                }
            }
        }

        /**
         * Draws this row when it belongs to the current page, or the extra row when its sub mode
         * shows it.
         */
        public void updateRowLayout(final int n) {
            if (n != 3 && (n - 1) / 3 == ShortcutManager.getPage()) {
                // n2 stays 1 until the first slot is drawn, so only leading empty slots among the
                // first layoutFlag are skipped; empty slots after a drawn one are still drawn.
                int n2 = 1;
                for (int i = 0; i < 5; ++i) {
                    if (GameConfig.layoutVer2 == 1) {
                        if (i < ShortcutManager.getLayoutFlag() && n2 != 0 && this.slots[i].icon == null) {
                            continue;
                        }
                        n2 = 0;
                    }
                    else if (ShortcutManager.getLayoutFlag() == 1 && i == 0 && this.slots[i].icon == null) {
                        continue;
                    }
                    this.slots[i].drawAtPosition();
                }
                // When slot 1 lies right of maxX, a frame is drawn at maxX on the row's y.
                if (ShortcutRow.maxX < ShortcutSlot.getPosition(this.slots[1])[0]) {
                    ShortcutSlot.drawHighlightAt(ShortcutRow.maxX, this.position[1]);
                }
            }
            else if (n == 3) {
                if (ShortcutManager.getInstance().getSubMode() == 1 || ShortcutManager.getInstance().getSubMode() == 2) {
                    int n5 = 0;
                    // Sub mode 1 shows two slots; sub mode 2 shows SkillSlotInfo.extraSlotCount
                    // slots with the second layout and none without it. No slot at or beyond
                    // extraSlotCount is drawn.
                    switch (ShortcutManager.getInstance().getSubMode()) {
                        case 1: {
                            n5 = 2;
                            break;
                        }
                        case 2: {
                            if (GameConfig.layoutVer2 == 1) {
                                n5 = SkillSlotInfo.extraSlotCount;
                            }
                            break;
                        }
                    }
                    for (int j = 0; j < n5; ++j) {
                        if (ShortcutManager.getInstance().getSubMode() != 0 && j < SkillSlotInfo.extraSlotCount) {
                            if (GameConfig.layoutVer2 == 1) {
                                if (this.slots[j].icon != null) {
                                    this.slots[j].drawAtPosition();
                                }
                            }
                            else {
                                this.slots[j].drawAtPosition();
                            }
                            if (ShortcutRow.maxX < ShortcutSlot.getPosition(this.slots[1])[0]) {
                                ShortcutSlot.drawHighlightAt(ShortcutRow.maxX, this.position[1]);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Slides the row toward the limit chosen by rowActive by the distance between the limits
         * per 200 units of frame delta, then clamps it and lays out the slots. With limits 100 and
         * 400, rowActive 1 and a delta of 16 the row moves 24 pixels right; with rowActive 0 it
         * moves 24 left.
         */
        public void moveRow(final int n) {
            final int[] position = this.position;
            final int n2 = 0;
            position[n2] += (int)((ShortcutManager.getHitPositions()[ShortcutRow.rowActive[n]] - ShortcutManager.getHitPositions()[ShortcutRow.rowActive[n] ^ 0x1]) * FrameTimer.getDeltaTime() / 200.0);
            // Stopping at a limit clears atEdge, so the next drag across the threshold can cancel
            // a slot use again.
            if (this.position[0] < ShortcutManager.getHitPositions()[0]) {
                this.position[0] = ShortcutManager.getHitPositions()[0];
                this.atEdge = false;
            }
            else if (ShortcutManager.getHitPositions()[1] < this.position[0]) {
                this.position[0] = ShortcutManager.getHitPositions()[1];
                this.atEdge = false;
            }
            for (int i = 0; i < 5; ++i) {
                this.slots[i].setPosition(this.position[n2] + ShortcutRow.slotWidth * i, this.position[1]);
            }
        }

        /**
         * Claims a touch inside the row's rectangle and records which visible slot it hit; the
         * second argument is the row index. Returns true for any touch in the rectangle, on a slot
         * or not, so the row can still be dragged.
         */
        public boolean tryPickRowSlot(final int n, final int selectedSlot) {
            int n3 = 0;
            if (GameConfig.layoutVer2 == 1 && (ShortcutManager.getInstance().getLayoutMode() == 2 || ShortcutManager.getInstance().getLayoutMode() == 3 || ShortcutManager.getInstance().getLayoutMode() == 4)) {
                // In the wide layouts each leading empty slot moves the touchable left edge right
                // by one slot width.
                for (int i = 0; i < ShortcutManager.getLayoutFlag() && this.slots[i].icon == null; ++i) {
                    ++n3;
                }
            }
            if (this.position[0] + n3 * ShortcutRow.slotWidth < TouchInput.getPoint(n).x && TouchInput.getPoint(n).x < this.position[0] + ShortcutRow.slotSize[0] && this.position[1] < TouchInput.getPoint(n).y && TouchInput.getPoint(n).y < this.position[1] + ShortcutRow.slotSize[1]) {
                TouchState.owner[n] = 3;
                TouchState.lastX[n] = TouchInput.getPoint(n).x;
                TouchState.lastY[n] = TouchInput.getPoint(n).y;
                for (int j = 0; j < 5; ++j) {
                    // A slot counts as visible when it has an icon in the wide layouts; in the
                    // others, unless it is the empty first slot of classic layout 1.
                    if ((GameConfig.layoutVer2 == 1 && (ShortcutManager.getInstance().getLayoutMode() == 2 || ShortcutManager.getInstance().getLayoutMode() == 3 || ShortcutManager.getInstance().getLayoutMode() == 4)) ? (this.slots[j].icon != null) : (ShortcutManager.getLayoutFlag() != 1 || j != 0 || this.slots[j].icon != null)) {
                        if (this.slots[j].isTouchedAt(n)) {
                            // Row 4, column 2 gives 22.
                            ShortcutManager.selectedSlot = 5 * selectedSlot + j;
                            return true;
                        }
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Checks the extra row's slots in order, stopping at SkillSlotInfo.extraSlotCount, or at
         * once while the sub mode is 0. With the second layout only slots with icons and below the
         * sub mode's count (2 for mode 1) take the touch; otherwise any touched slot below
         * extraSlotCount does.
         */
        public boolean tryPickExtraSlot(final int n, final int selectedSlot) {
            int n2;
            if (ShortcutManager.getInstance().getSubMode() != 1) {
                if (ShortcutManager.getInstance().getSubMode() != 2) {
                    n2 = 0;
                }
                else {
                    n2 = SkillSlotInfo.extraSlotCount;
                }
            }
            else {
                n2 = 2;
            }
            for (int i = 0; i < 5; ++i) {
                if (i >= SkillSlotInfo.extraSlotCount) {
                    return false;
                }
                if (ShortcutManager.getInstance().getSubMode() == 0) {
                    return false;
                }
                if (GameConfig.layoutVer2 == 1) {
                    if (i >= n2) {
                        return false;
                    }
                    if (this.slots[i].isTouchedAt(n) && this.slots[i].icon != null) {
                        TouchState.owner[n] = 3;
                        TouchState.lastX[n] = TouchInput.getPoint(n).x;
                        TouchState.lastY[n] = TouchInput.getPoint(n).y;
                        ShortcutManager.selectedSlot = 5 * selectedSlot + i;
                        return true;
                    }
                }
                else if (this.slots[i].isTouchedAt(n)) {
                    TouchState.owner[n] = 3;
                    TouchState.lastX[n] = TouchInput.getPoint(n).x;
                    TouchState.lastY[n] = TouchInput.getPoint(n).y;
                    ShortcutManager.selectedSlot = 5 * selectedSlot + i;
                    return true;
                }
            }
            return false;
        }

        /**
         * Moves the row by the finger's horizontal travel since the last event, clamped to the
         * limits. The extra row is skipped, and so is any drag while the auto slot is held.
         */
        public void dragRowByTouch(final int n, final int n2) {
            if (n2 != 3 && (GameConfig.autoItemEnabled != 1 || !ShortcutManager.isDragging())) {
                final float n3 = TouchInput.getPoint(n).x - TouchState.lastX[n];
                // A jump of scale pixels or more is ignored without updating the last point, so
                // such an event does not move the row.
                if (Math.abs(n3) >= ShortcutManager.getScale()) {
                    return;
                }
                this.position[0] = (int)(this.position[0] + n3);
                this.position[0] = Math.max(this.position[0], ShortcutManager.getHitPositions()[0]);
                this.position[0] = Math.min(this.position[0], ShortcutManager.getHitPositions()[1]);
                // Outside the wide layouts, coming within one slot width of centerX cancels the
                // pending slot use, once per drag.
                if (!this.atEdge && (GameConfig.layoutVer2 != 1 || (ShortcutManager.getInstance().getLayoutMode() != 2 && ShortcutManager.getInstance().getLayoutMode() != 3 && ShortcutManager.getInstance().getLayoutMode() != 4)) && Math.abs(this.position[0] - ShortcutManager.getCenterX()) < ShortcutRow.slotWidth) {
                    this.atEdge = true;
                    ShortcutManager.selectedSlot = -1;
                }
                for (int i = 0; i < 5; ++i) {
                    this.slots[i].setPosition(this.position[0] + ShortcutRow.slotWidth * i, this.position[1]);
                }
                TouchState.lastX[n] = TouchInput.getPoint(n).x;
                TouchState.lastY[n] = TouchInput.getPoint(n).y;
            }
        }

        /**
         * On release, flips the row's direction when the drag crossed the threshold; a row flipped
         * to 0 sends every other row back to 1, so at most one row points at limit 0. With centerX
         * 250 and slotWidth 80, a row at 1 released left of x 330 turns to 0, and a row at 0
         * released right of 170 turns back to 1.
         */
        public void snapRow(final int n, final int n2) {
            if (ShortcutRow.rowActive[n2] == 1) {
                // The wide layouts measure from the limits instead of the centre and also cancel
                // the slot use when the row flips.
                if (GameConfig.layoutVer2 == 1 && (ShortcutManager.getInstance().getLayoutMode() == 2 || ShortcutManager.getInstance().getLayoutMode() == 3 || ShortcutManager.getInstance().getLayoutMode() == 4)) {
                    if (this.position[0] - ShortcutManager.getHitPositions()[1] <= -ShortcutRow.slotWidth) {
                        for (int i = 0; i < ShortcutManager.rowCount; ++i) {
                            ShortcutRow.rowActive[i] = 1;
                        }
                        ShortcutRow.rowActive[n2] = 0;
                        this.atEdge = true;
                        ShortcutManager.selectedSlot = -1;
                    }
                }
                else if (this.position[0] - ShortcutManager.getCenterX() < ShortcutRow.slotWidth) {
                    for (int j = 0; j < ShortcutManager.rowCount; ++j) {
                        ShortcutRow.rowActive[j] = 1;
                    }
                    ShortcutRow.rowActive[n2] = 0;
                }
            }
            else if (GameConfig.layoutVer2 == 1 && (ShortcutManager.getInstance().getLayoutMode() == 2 || ShortcutManager.getInstance().getLayoutMode() == 3 || ShortcutManager.getInstance().getLayoutMode() == 4)) {
                if (ShortcutManager.getHitPositions()[0] - this.position[0] <= -ShortcutRow.slotWidth) {
                    ShortcutRow.rowActive[n2] = 1;
                    this.atEdge = true;
                    ShortcutManager.selectedSlot = -1;
                }
            }
            else if (ShortcutManager.getCenterX() - this.position[0] < ShortcutRow.slotWidth) {
                ShortcutRow.rowActive[n2] = 1;
            }
        }

        /**
         * Uses the slot picked at touch-down if the finger lifts inside the row. Returns true
         * whenever the release is inside the row, even when the slot was not used.
         */
        public boolean tryUseRowSlot(final int n, final int n2) {
            if (this.position[0] < TouchInput.getPoint(n).x && TouchInput.getPoint(n).x < this.position[0] + ShortcutRow.slotSize[0] && this.position[1] < TouchInput.getPoint(n).y && TouchInput.getPoint(n).y < this.position[1] + ShortcutRow.slotSize[1]) {
                // An empty slot in the wide layouts takes the release without acting.
                if (GameConfig.layoutVer2 != 0 && (ShortcutManager.getLayoutFlag() == 2 || ShortcutManager.getLayoutFlag() == 3 || ShortcutManager.getLayoutFlag() == 4) && this.slots[ShortcutManager.selectedSlot % 5].icon == null) {
                    return true;
                }
                if (this.slots[ShortcutManager.selectedSlot % 5].handleTouchAt(n)) {
                    // With quick cast, the first tap moves the cursor and a tap on the slot
                    // already under the cursor runs it; otherwise one tap does both.
                    if (ShortcutManager.isQuickCast() && GameConfig.quickCastEnabled == 1) {
                        if (ShortcutManager.currentSlot == ShortcutManager.selectedSlot) {
                            this.slots[ShortcutManager.currentSlot % 5].activate();
                        }
                        else {
                            final ShortcutSlot shortcutSlot = this.slots[ShortcutManager.selectedSlot % 5];
                            if (shortcutSlot.type == 0 || shortcutSlot.type == 1 || shortcutSlot.type == 2 || shortcutSlot.type == 3 || shortcutSlot.type == 4 || shortcutSlot.type == 5) {
                                GameController.getInstance().canUseSkill(NativeConnection.getSkillCategory(shortcutSlot.itemId));
                            }
                            ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                        }
                    }
                    else {
                        ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                        this.slots[ShortcutManager.selectedSlot % 5].activate();
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Same rules as tryUseRowSlot without the row-rectangle check; returns true only when the
         * slot itself was hit.
         */
        public boolean tryUseExtraSlot(final int n, final int n2) {
            if (this.slots[ShortcutManager.selectedSlot % 5].handleTouchAt(n)) {
                if (ShortcutManager.isQuickCast() && GameConfig.quickCastEnabled == 1) {
                    if (ShortcutManager.currentSlot == ShortcutManager.selectedSlot) {
                        this.slots[ShortcutManager.currentSlot % 5].activate();
                    }
                    else {
                        final ShortcutSlot shortcutSlot = this.slots[ShortcutManager.selectedSlot % 5];
                        if (shortcutSlot.type == 0 || shortcutSlot.type == 1 || shortcutSlot.type == 2 || shortcutSlot.type == 3 || shortcutSlot.type == 4 || shortcutSlot.type == 5) {
                            GameController.getInstance().canUseSkill(NativeConnection.getSkillCategory(shortcutSlot.itemId));
                        }
                        ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                    }
                }
                else {
                    ShortcutManager.currentSlot = ShortcutManager.selectedSlot;
                    this.slots[ShortcutManager.selectedSlot % 5].activate();
                }
                return true;
            }
            return false;
        }

        static {
            ShortcutRow.slotSize = new int[2];
            ShortcutRow.rowActive = new int[ShortcutManager.rowCount];
        }

        /**
         * One slot: type decides what itemId and amount mean, which icon and label are drawn and
         * what activate does. New slots have type -1, which no branch of setContent, activate or
         * drawSlot handles except the defaults.
         */
        public static class ShortcutSlot{

            /**
             * Icon from IconCache, sized to slotSize; when null only the frame is drawn.
             */
            ButtonGroup icon;
            public int itemId;
            /**
             * Item code of the slot's group, used to sum counts across items and to pick the
             * auto-use target.
             */
            public int groupId;
            /**
             * Meaning depends on type: item count for 3 and 4, a level compared with getSlot for 1
             * and 2, flag bits for 5 (value 1 set while the item is held, value 2 picking the
             * other equip path), and the transform level for 12.
             */
            public int amount;
            public int type;
            private final int[] position;
            static ButtonGroup frameIcon;
            static ButtonGroup highlightIcon;
            /**
             * Disabled slots draw at alpha 96 and ignore touches, since isTouchedAt and
             * handleTouchAt both require this flag.
             */
            boolean enabled;
            /**
             * Caption that, when not empty, is drawn instead of the type label.
             */
            public String text;
            /**
             * Width and height of one icon, set by init before any icon is sized.
             */
            static int[] slotSize;
            /**
             * Set to 1 by system entry 0 and to 2 by system entry 6.
             */
            public static int pendingAction;
            /**
             * Shared backgrounds: labelBackground sits behind text labels, cooldownBar behind the
             * number on item and skill slots.
             */
            static ColorRect labelBackground;
            static ColorRect cooldownBar;
            /**
             * Menu entries addressed by type-10 ids, built once; its size depends on the config,
             * which moves the first id that means a fixed phrase.
             */
            private static List menuItems;
            private static final String[] toolLabels;
            private static final String[] menuLabels;
            private static final String[] attackLabels;
            private static final String[] statusLabels;

            /**
             * Arguments are the x and y of the slot. The shared menu list is built on the first
             * construction.
             */
            public ShortcutSlot(final int n, final int n2) {
                this.text = "";
                this.position = new int[] { n, n2 };
                this.itemId = 0;
                this.amount = 0;
                this.type = -1;
                this.buildMenuItems();
            }

            /**
             * Each label lookup returns -- for ids outside its table.
             */
            private static String getToolLabel(final int n) {
                if (n >= 0 && n < ShortcutSlot.toolLabels.length) {
                    return ShortcutSlot.toolLabels[n];
                }
                return "--";
            }

            private static String getStatusLabel(final int n) {
                if (n >= 0 && n < ShortcutSlot.statusLabels.length) {
                    return ShortcutSlot.statusLabels[n];
                }
                return "--";
            }

            /**
             * Toggle entries 11, 12 and 14 show the log-off string while their feature is off;
             * entry 0 shows another screenshot string when screenshot mode is 0.
             */
            private static String getMenuLabel(final int n) {
                if (n >= 0 && n < ShortcutSlot.menuLabels.length) {
                    if (GameConfig.screenshotMode == 0 && n == 0) {
                        return ISFramework.getString("format_system_menu_screen_shot");
                    }
                    if (n == 11 && !PlayerActor.getInstance().isAutoAttackOn()) {
                        return ISFramework.getString("log_off");
                    }
                    if (n == 12 && !ActorRegistry.getInstance().isActive()) {
                        return ISFramework.getString("log_off");
                    }
                    if (n == 14 && !MenuController.getInstance().isActive()) {
                        return ISFramework.getString("log_off");
                    }
                    return ShortcutSlot.menuLabels[n];
                }
                else {
                    return "--";
                }
            }

            public static int[] getSlotSize() {
                return ShortcutSlot.slotSize;
            }
            static int[] getPosition(final ShortcutSlot shortcutSlot) {
                return shortcutSlot.position;
            }

            /**
             * These forwarders let the manager call the private refresh methods of a slot.
             */
            static void refreshSlotState(final ShortcutSlot shortcutSlot) {
                shortcutSlot.refreshGroupState();
            }

            static void refreshSlotType1(final ShortcutSlot shortcutSlot) {
                shortcutSlot.refreshSkillState();
            }

            static void refreshSlotType2(final ShortcutSlot shortcutSlot) {
                shortcutSlot.refreshItemState();
            }
            static void refreshSlotType12(final ShortcutSlot shortcutSlot) {
                shortcutSlot.refreshTransformState();
            }
            static void refreshSlotType6(final ShortcutSlot shortcutSlot) {
                shortcutSlot.refreshPhraseState();
            }

            /**
             * Types 3 and 4 recount from the inventory, type 5 checks again whether the equipment
             * can be used, and every other type is left unchanged.
             */
            private void refreshGroupState() {
                boolean enabled = false;
                if (this.type != 3 && this.type != 4) {
                    if (this.type == 5) {
                        // With equipment flags, bit value 1 of amount is rebuilt from whether a
                        // category-3 item has this uid. A held item is then disabled when it is
                        // flagged but not equipped, selectable but of another slot kind than the
                        // weapon, selectable and already the weapon, or unflagged and equal to
                        // slot 8.
                        if (GameConfig.equipFlags == 1) {
                            this.amount &= ~1;
                            final Vector category = ItemManager.getInstance().getItemsByCategory(3);
                            boolean found = false;
                            for (int i = 0; i < category.size(); ++i) {
                                final Item item = (Item)category.get(i);
                                if (this.itemId == item.getUid()) {
                                    this.amount |= 0x1;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                final Item item2 = ItemManager.getInstance().findItemAny(this.itemId);
                                if (item2 != null && this.isFlagged(item2) && !ItemManager.getInstance().isEquipped(item2)) {
                                    found = false;
                                }
                            }
                            if (found) {
                                final Item item3 = ItemManager.getInstance().findItemAny(this.itemId);
                                if (item3 != null && this.isSelectable(item3)) {
                                    final Item equipped = ItemManager.getInstance().findItemAny(PlayerActor.getInstance().getWeaponItemId());
                                    if (equipped != null && equipped.getSlotKind() != item3.getSlotKind()) {
                                        found = false;
                                    }
                                }
                            }
                            if (found) {
                                final Item item4 = ItemManager.getInstance().findItemAny(this.itemId);
                                if (item4 != null && this.isSelectable(item4) && this.itemId == PlayerActor.getInstance().getWeaponItemId()) {
                                    found = false;
                                }
                            }
                            Item item5;
                            if (!found || (item5 = ItemManager.getInstance().findItemAny(this.itemId)) == null || !this.isUnflagged(item5) || this.itemId != PlayerActor.getInstance().getSlot8()) {
                                enabled = found;
                            }
                            // setContent runs again only when the state changes, to reload the
                            // icon; it sets enabled to true, so the new state is assigned after
                            // it.
                            if (this.enabled != enabled) {
                                this.setContent(this.type, this.itemId, this.amount);
                                this.enabled = enabled;
                            }
                            return;
                        }
                        // Without flags the amount is 1 when a category-3 item has this uid and 0
                        // otherwise.
                        this.amount = 0;
                        final Vector category2 = ItemManager.getInstance().getItemsByCategory(3);
                        for (int j = 0; j < category2.size(); ++j) {
                            final Item item6 = (Item)category2.get(j);
                            if (this.itemId == item6.getUid()) {
                                this.amount = 1;
                                enabled = true;
                                break;
                            }
                        }
                        if (this.enabled != enabled) {
                            this.setContent(this.type, this.itemId, this.amount);
                            this.enabled = enabled;
                        }
                    }
                    return;
                }
                // Items sharing this code form a group whose counts are summed: counts 3 and 5
                // give 8.
                final Vector group = ItemManager.getInstance().getItemsByCode(this.itemId);
                if (group.size() != 0) {
                    this.groupId = this.itemId;
                    int amount = 0;
                    for (int k = 0; k < group.size(); ++k) {
                        amount += ((Item)group.get(k)).getSlotCount();
                    }
                    this.amount = amount;
                    if (amount > 0) {
                        this.enabled = true;
                        return;
                    }
                }
                else {
                    // Otherwise the slot is matched by uid or group within category type - 3 (0
                    // for type 3, 1 for type 4), and takes that item's id as both id and group.
                    final Vector category3 = ItemManager.getInstance().getItemsByCategory(this.type - 3);
                    for (int l = 0; l < category3.size(); ++l) {
                        final Item item7 = (Item)category3.get(l);
                        if (this.itemId == item7.getUid() || this.groupId == item7.getItemId()) {
                            this.groupId = item7.getItemId();
                            this.itemId = item7.getItemId();
                            this.amount = item7.getSlotCount();
                            if (item7.getSlotCount() > 0) {
                                this.enabled = true;
                                return;
                            }
                        }
                    }
                }
                // Reached when nothing matched or every match had a count of 0.
                this.amount = 0;
                this.enabled = false;
            }

            /**
             * A type-1 slot with id 1 becomes the type-0 attack entry. Otherwise it is enabled
             * only when an active skill matches its id, that skill is not sealed, and its getSlot
             * value is at least the slot's amount.
             */
            private void refreshSkillState() {
                if (this.type != 1) {
                    return;
                }
                if (this.itemId == 1) {
                    this.setContent(0, 1, 1);
                    return;
                }
                final Vector p = BattleEffectHandler.getInstance().getActiveSkills();
                for (int i = 0; i < p.size(); ++i) {
                    final CharacterStats characterStats = (CharacterStats)p.get(i);
                    if (this.itemId == characterStats.getLevel()) {
                        if (BattleEffectHandler.getInstance().isSkillSealed(characterStats.getLevel())) {
                            this.enabled = false;
                        }
                        else if (this.amount <= characterStats.getSlot()) {
                            this.enabled = true;
                        }
                        else {
                            this.enabled = false;
                        }
                        return;
                    }
                }
                this.enabled = false;
            }

            /**
             * Same rules as refreshSkillState, for type 2 and checked against the support skills.
             */
            private void refreshItemState() {
                if (this.type != 2) {
                    return;
                }
                if (this.itemId == 1) {
                    this.setContent(0, 1, 1);
                    return;
                }
                final Vector j6 = BattleEffectHandler.getInstance().getSupportSkills();
                for (int i = 0; i < j6.size(); ++i) {
                    final CharacterStats characterStats = (CharacterStats)j6.get(i);
                    if (this.itemId == characterStats.getLevel()) {
                        if (BattleEffectHandler.getInstance().isSkillSealed(characterStats.getLevel())) {
                            this.enabled = false;
                        }
                        else if (this.amount <= characterStats.getSlot()) {
                            this.enabled = true;
                        }
                        else {
                            this.enabled = false;
                        }
                        return;
                    }
                }
                this.enabled = false;
            }

            /**
             * Release entry 0 is always enabled; other transforms need an entry matching both id
             * and level.
             */
            private void refreshTransformState() {
                if (this.type == 12) {
                    if (this.itemId == 0) {
                        this.enabled = true;
                        return;
                    }
                    if (TransformManager.getInstance().findEntry(this.itemId, this.amount) != null) {
                        this.enabled = true;
                        return;
                    }
                    this.enabled = false;
                }
            }

            /**
             * Draws the frame, not the highlight, at the given point; updateRowLayout uses it for
             * the mark at maxX.
             */
            public static void drawHighlightAt(final int n, final int n2) {
                ShortcutSlot.frameIcon.setPosition(n, n2);
                ShortcutSlot.frameIcon.draw();
            }

            /**
             * Loads the frame and creates the two background rectangles, sized from slotSize,
             * which init sets first; the cooldown bar starts at a third of the slot each way.
             */
            public static void loadBigIcons(final String s) {
                ShortcutSlot.frameIcon = new ButtonGroup();
                ShortcutSlot.frameIcon.load("ui.zip", "ui" + s);
                ShortcutSlot.frameIcon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                ShortcutSlot.cooldownBar = new ColorRect(0, 0, ShortcutSlot.slotSize[0] / 3, ShortcutSlot.slotSize[1] / 3);
                ShortcutSlot.cooldownBar.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
                ShortcutSlot.labelBackground = new ColorRect(0, 0, 0, 0);
                ShortcutSlot.labelBackground.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
            }

            /**
             * The highlight is 18/16 of the slot: 64 gives 72.
             */
            public static void loadHighlightIcon(final String s) {
                ShortcutSlot.highlightIcon = new ButtonGroup();
                ShortcutSlot.highlightIcon.load("ui.zip", "ui" + s);
                ShortcutSlot.highlightIcon.setSize(ShortcutSlot.slotSize[0] * 18 / 16, ShortcutSlot.slotSize[1] * 18 / 16);
            }

            /**
             * A type-6 slot is enabled while the target registry reports its id usable.
             */
            private void refreshPhraseState() {
                if (this.type == 6) {
                    this.enabled = TargetRegistry.getInstance().isUsable(this.itemId);
                }
            }

            /**
             * Draws the caption centred on the icon's width at two thirds of the slot's height, in
             * a font a third of the slot's height, over the shared background. Returning true
             * tells drawSlot to skip the type label.
             */
            private boolean drawLabel(final int n, final int n2) {
                if (this.text == "") {
                    return false;
                }
                Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                final int n3 = (int)Painter.getStringWidth(this.text);
                ShortcutSlot.labelBackground.setSize(n3, ShortcutSlot.slotSize[1] / 3);
                ShortcutSlot.labelBackground.setPosition(n + this.icon.getWidth() / 2 - n3 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                ShortcutSlot.labelBackground.draw();
                Painter.setColor(-1);
                Painter.drawString(this.text, n + this.icon.getWidth() / 2 - n3 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                return true;
            }

            /**
             * The order sets the type-10 ids: 0 party through 5 target, then fixed phrase if
             * enabled, then online status if enabled; ids past the end of the list address fixed
             * phrases.
             */
            private void buildMenuItems() {
                if (ShortcutSlot.menuItems == null) {
                    ShortcutSlot.menuItems = new ArrayList();
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.PARTY, ISFramework.getString("han_party")));
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.GUILD, ISFramework.getString("guild")));
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.FRIEND_LIST, ISFramework.getString("han_friend_list")));
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.GROUP, ISFramework.getString("group")));
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.POST, ISFramework.getString("post")));
                    ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.TARGET, ISFramework.getString("han_target")));
                    if (GameConfig.noFixedPhrase == 0) {
                        ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.FIXED_PHRASE, ISFramework.getString("fixed_phrase")));
                    }
                    if (GameConfig.onlineStatus == 1) {
                        ShortcutSlot.menuItems.add(new MenuEntry(MenuCategory.ONLINE_STATUS, ISFramework.getString("online_status")));
                    }
                }
            }

            private static String getAttackLabel(final int n) {
                if (n >= 0 && n < ShortcutSlot.attackLabels.length) {
                    return ShortcutSlot.attackLabels[n];
                }
                return "--";
            }

            /**
             * Ids past the menu list are phrase numbers: with 7 menu entries id 9 is phrase 2. A
             * stored phrase is cut to 6 characters for language 1 and to 4 otherwise, so a
             * 10-character phrase shows its first 4.
             */
            private String getPhraseLabel(final int n) {
                if (n >= 0 && n < ShortcutSlot.menuItems.size()) {
                    return ((MenuEntry)ShortcutSlot.menuItems.get(n)).getLabel();
                }
                if (GameConfig.noFixedPhrase == 0) {
                    final int n2 = n - ShortcutSlot.menuItems.size();
                    if (FixedPhraseRegistry.getInstance().exists(n2)) {
                        final String q = FixedPhraseRegistry.getInstance().getText(n2);
                        int n3;
                        if (AssetPaths.getLanguage() == 1) {
                            n3 = 6;
                        }
                        else {
                            n3 = 4;
                        }
                        String substring = q;
                        if (q.length() > n3) {
                            substring = q.substring(0, n3);
                        }
                        return substring;
                    }
                    return ISFramework.getString("fixed_phrase") + (n - ShortcutSlot.menuItems.size());
                }
                else {
                    return "--";
                }
            }
            /**
             * The player's own target id shows the player's name, other ids the first parameter
             * name of their registry entry, else --.
             */
            private static String getPartyMemberName(final int n) {
                if (PlayerActor.getInstance().getTargetId() == n) {
                    return PlayerActor.getInstance().getName2();
                }
                final TargetRegistry.TargetEntry j = TargetRegistry.getInstance().find(n);
                if (j != null && j.getParam(0) != null) {
                    return j.getParam(0).name;
                }
                return "--";
            }

            /**
             * Id 0 names the phrase list; id n shows phrase n - 1, cut to the same length as in
             * getPhraseLabel.
             */
            private String getFixedPhraseLabel(final int n) {
                if (n == 0) {
                    return ISFramework.getString("fixed_phrase");
                }
                final int n2 = n - 1;
                if (FixedPhraseRegistry.getInstance().exists(n2)) {
                    final String q = FixedPhraseRegistry.getInstance().getText(n2);
                    int n3;
                    if (AssetPaths.getLanguage() == 1) {
                        n3 = 6;
                    } else {
                        n3 = 4;
                    }
                    String substring = q;
                    if (q.length() > n3) {
                        substring = q.substring(0, n3);
                    }
                    return substring;
                }
                return ISFramework.getString("fixed_phrase") + n2;
            }
            /**
             * True for flagged items and for category-8 items.
             */
            public boolean isSelectable(final Item item) {
                if (item == null) {
                    return false;
                }
                if (this.isFlagged(item)) {
                    return true;
                }
                if (this.isSpecialItem(item)) {
                    return true;
                }
                return false;
            }
            public boolean isSpecialItem(final Item item) {
                if (item == null) {
                    return false;
                }
                // Only the category modulo 16 counts: 24 gives 8.
                final int n = item.getCategory() % 16;
                return n == 8;
            }
            public boolean isFlagged(final Item item) {
                if (item == null) {
                    return false;
                }
                final int n = item.getCategory() % 16;
                // Category 3 with amount bit value 2 set; isUnflagged below is the same category
                // with that bit clear.
                return n == 3 && (this.amount & 0x2) == 0x2;
            }
            public boolean isUnflagged(final Item item) {
                if (item == null) {
                    return false;
                }
                final int n = item.getCategory() % 16;
                return n == 3 && (this.amount & 0x2) == 0x0;
            }
            /**
             * Strict inside test on an enabled slot; a point exactly on an edge does not count.
             */
            public boolean isTouchedAt(final int n) {
                return this.enabled && this.position[0] < TouchInput.getPoint(n).x && TouchInput.getPoint(n).x < this.position[0] + ShortcutSlot.slotSize[0] && this.position[1] < TouchInput.getPoint(n).y && TouchInput.getPoint(n).y < this.position[1] + ShortcutSlot.slotSize[1];
            }

            /**
             * Same test as isTouchedAt, and plays the touch effect at the point when it hits.
             */
            public boolean handleTouchAt(final int n) {
                if (this.enabled && this.position[0] < TouchInput.getPoint(n).x && TouchInput.getPoint(n).x < this.position[0] + ShortcutSlot.slotSize[0] && this.position[1] < TouchInput.getPoint(n).y && TouchInput.getPoint(n).y < this.position[1] + ShortcutSlot.slotSize[1]) {
                    ISFramework.touchEffect((int)TouchInput.getPoint(n).x, (int)TouchInput.getPoint(n).y);
                    return true;
                }
                return false;
            }

            /**
             * Sets type, id and amount, marks the slot enabled, then picks and resizes the icon
             * for the type. Several types rewrite the amount from the current state, so the amount
             * passed in is not always kept.
             */
            public void setContent(final int type, final int itemId, final int amount) {
                this.type = type;
                this.itemId = itemId;
                this.amount = amount;
                this.enabled = true;
                switch (type) {
                    case 0: {
                        // Only ids 1 to 5 choose a new icon here.
                        if (itemId == 1) {
                            this.icon = IconCache.getInstance().getSlot07Icon();
                        }
                        else if (itemId == 2) {
                            this.icon = IconCache.getInstance().getIconByIndex(49);
                        }
                        else if (itemId == 3) {
                            this.icon = IconCache.getInstance().getSlot07Icon();
                        }
                        else if (itemId == 4) {
                            this.icon = IconCache.getInstance().getIconByIndex(157);
                        }
                        else if (itemId == 5) {
                            this.icon = IconCache.getInstance().getIconByIndex(41);
                        }
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        this.icon = IconCache.getInstance().getIconByIndex(itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // Items fall back to a default icon. The count then comes from the whole
                        // group when items share this code, else from the single item found, else
                        // it is 0.
                        this.icon = IconCache.getInstance().getItemIcon(this.itemId);
                        if (this.icon == null) {
                            this.icon = IconCache.getInstance().getDefaultIcon();
                        }
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                        }
                        final Vector u = ItemManager.getInstance().getItemsByCode(this.itemId);
                        if (u.size() == 0) {
                            final Item t = ItemManager.getInstance().findItemAny(this.itemId);
                            if (t == null) {
                                this.amount = 0;
                                break;
                            }
                            this.groupId = t.getItemId();
                            this.amount = t.getSlotCount();
                            break;
                        }
                        else {
                            this.groupId = this.itemId;
                            int amount2 = 0;
                            for (int i = 0; i < u.size(); ++i) {
                                amount2 += ((Item)u.get(i)).getSlotCount();
                            }
                            this.amount = amount2;
                            break;
                        }
                    }
                    case 4: {
                        this.icon = IconCache.getInstance().getItemIcon(this.itemId);
                        if (this.icon == null) {
                            this.icon = IconCache.getInstance().getSlot08Icon();
                        }
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                        }
                        final Vector u2 = ItemManager.getInstance().getItemsByCode(this.itemId);
                        if (u2.size() == 0) {
                            final Item t2 = ItemManager.getInstance().findItemAny(this.itemId);
                            if (t2 == null) {
                                this.amount = 0;
                                break;
                            }
                            this.groupId = t2.getItemId();
                            this.amount = t2.getSlotCount();
                            break;
                        }
                        else {
                            this.groupId = this.itemId;
                            int amount3 = 0;
                            for (int i = 0; i < u2.size(); ++i) {
                                amount3 += ((Item)u2.get(i)).getSlotCount();
                            }
                            this.amount = amount3;
                            break;
                        }
                    }
                    case 5: {
                        // An empty inventory triggers a request for the item list; until it
                        // arrives the item is not found and the placeholder icon is used.
                        if (GameConfig.equipFlags == 1) {
                            if (ItemManager.getInstance().getItemCount() == 0) {
                                NativeConnection.requestItemList();
                            }
                            final Item t3 = ItemManager.getInstance().findItemAny(this.itemId);
                            if (t3 != null) {
                                // Amount bit value 2 picks an icon from the skill table instead of
                                // the item's own icon.
                                if ((this.amount & 0x2) == 0x0) {
                                    this.icon = IconCache.getInstance().getItemIcon(t3.getItemId());
                                }
                                else if ((this.amount & 0x2) == 0x2) {
                                    this.icon = IconCache.getInstance().getIconByFile(SkillTable.getInstance().get(24));
                                }
                            }
                            else {
                                this.icon = IconCache.getInstance().getSlot11Icon();
                            }
                            if (this.icon != null) {
                                this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                                break;
                            }
                            break;
                        }
                        else {
                            if (ItemManager.getInstance().getItemCount() == 0) {
                                NativeConnection.requestItemList();
                            }
                            final Item t4 = ItemManager.getInstance().findItemAny(this.itemId);
                            if (t4 != null) {
                                this.icon = IconCache.getInstance().getItemIcon(t4.getItemId());
                            }
                            else {
                                this.icon = IconCache.getInstance().getSlot11Icon();
                            }
                            if (this.icon != null) {
                                this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            }
                            // Without equipment flags the amount is always 1.
                            this.amount = 1;
                            break;
                        }
                    }
                    case 6: {
                        this.icon = IconCache.getInstance().getJobIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                        }
                        // Type-6 slots always hold amount 1.
                        this.amount = 1;
                        break;
                    }
                    case 7: {
                        this.icon = IconCache.getInstance().getIslandIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 8: {
                        // older data stored the page number in the amount field
                        if (ShortcutManager.getDataMode() <= 6) {
                            this.itemId = this.amount;
                        }
                        this.icon = IconCache.getInstance().getKiriIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 9: {
                        this.icon = IconCache.getInstance().getPetIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 10: {
                        // Ids past the menu list are fixed phrases and share the fixed-phrase
                        // icon.
                        if (ShortcutSlot.menuItems.size() <= this.itemId) {
                            this.icon = IconCache.getInstance().getTargetIcon(MenuCategory.FIXED_PHRASE);
                        }
                        else {
                            this.icon = IconCache.getInstance().getTargetIcon(((MenuEntry)ShortcutSlot.menuItems.get(this.itemId)).getCategory());
                        }
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        this.icon = IconCache.getInstance().getSystemIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 12: {
                        this.icon = IconCache.getInstance().getTransformIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 13: {
                        this.icon = IconCache.getInstance().getShortcutIcon(this.itemId);
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    case 14: {
                        this.icon = IconCache.getInstance().getFixedPhraseIcon();
                        if (this.icon != null) {
                            this.icon.setSize(ShortcutSlot.slotSize[0], ShortcutSlot.slotSize[1]);
                            break;
                        }
                        break;
                    }
                    // Unknown types, -1 included, empty the slot.
                    default: {
                        this.icon = null;
                        this.itemId = 0;
                        this.amount = 0;
                        break;
                    }
                }
            }

            /**
             * Records the use, then runs the action for the type. Many actions do nothing while
             * the native lock state is nonzero or the slot is disabled.
             */
            public void activate() {
                ActionTracker.getInstance().record(this.type, this.itemId, this.amount);
                switch (this.type) {
                    case 0: {
                        // Ids 1 and 2 act here; ids 3 to 5 change the target only when target
                        // shortcuts are configured.
                        if (this.itemId == 1) {
                            if (GameController.getInstance().canAct(1)) {
                                PlayerActor.getInstance().transformTo(1, 1);
                            }
                        }
                        else if (this.itemId == 2) {
                            if (NativeConnection.getLockState() != 0) {
                                break;
                            }
                            GameState.getInstance().getHandler().execute();
                        }
                        if (GameConfig.targetShortcut == 1) {
                            if (this.itemId == 3) {
                                final BattleSession r0 = GameController.getInstance().getEnemyTarget();
                                if (r0 != null) {
                                    GameController.getInstance().setTarget(r0.getId(), 1);
                                    break;
                                }
                                break;
                            }
                            else if (this.itemId == 4) {
                                GameController.getInstance().setTarget(PlayerActor.getInstance().getTargetId(), 10);
                                break;
                            }
                            else if (this.itemId == 5) {
                                final Monster s0 = GameController.getInstance().getPlayerTarget();
                                if (s0 != null) {
                                    GameController.getInstance().setTarget(s0.getId(), 2);
                                }
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (NativeConnection.getLockState() != 0) {
                            break;
                        }
                        if (this.itemId == 1) {
                            if (GameController.getInstance().canAct(1)) {
                                PlayerActor.getInstance().transformTo(1, 1);
                            }
                            break;
                        }
                        // Other skills run only when the slot is enabled and the skill's category
                        // can be used, passing the slot's id and amount.
                        if (this.enabled && GameController.getInstance().canUseSkill(NativeConnection.getSkillCategory(this.itemId))) {
                            PlayerActor.getInstance().transformTo(this.itemId, this.amount);
                        }
                        break;
                    }
                    case 2: {
                        // Type 2 needs no lock, an enabled slot and a usable skill category.
                        if (NativeConnection.getLockState() != 0 || !this.enabled || !GameController.getInstance().canUseSkill(NativeConnection.getSkillCategory(this.itemId))) {
                            break;
                        }
                        PlayerActor.getInstance().transformTo(this.itemId, this.amount);
                        break;
                    }
                    case 3:
                    case 4: {
                        // Item 10385 is not used from here.
                        if (NativeConnection.getLockState() != 0 || this.itemId == 10385 || !this.enabled) {
                            break;
                        }
                        // Any cast in progress is cancelled first. When a group exists its first
                        // item is used by uid, otherwise the stored id is used, and auto attack is
                        // switched off.
                        PlayerActor.getInstance().cancelCast();
                        if (GameController.getInstance().canAct(7)) {
                            final Vector u = ItemManager.getInstance().getItemsByCode(this.itemId);
                            if (u.size() != 0) {
                                ItemManager.getInstance().useItem(((Item)u.get(0)).getUid());
                            }
                            else {
                                ItemManager.getInstance().useItem(this.itemId);
                            }
                            GameController.getInstance().setAutoAttack(false);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (!this.enabled) {
                            break;
                        }
                        // With equipment flags, flagged items go through equipOther and all others
                        // through equipByUid.
                        if (GameConfig.equipFlags == 1) {
                            if (GameController.getInstance().canAct(7)) {
                                final Item t = ItemManager.getInstance().findItemAny(this.itemId);
                                if (t != null) {
                                    if (this.isUnflagged(t)) {
                                        PlayerActor.getInstance().equipByUid(this.itemId);
                                        GameController.getInstance().setAutoAttack(false);
                                    }
                                    else if (this.isFlagged(t)) {
                                        PlayerActor.getInstance().equipOther(this.itemId);
                                        GameController.getInstance().setAutoAttack(false);
                                    }
                                    else {
                                        PlayerActor.getInstance().equipByUid(this.itemId);
                                        GameController.getInstance().setAutoAttack(false);
                                    }
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        else if (GameController.getInstance().canAct(7)) {
                            PlayerActor.getInstance().equipByUid(this.itemId);
                            GameController.getInstance().setAutoAttack(false);
                        }
                        break;
                    }
                    case 6: {
                        if (this.enabled) {
                            PlayerActor.getInstance().performSkill(this.itemId, true, true);
                        }
                        break;
                    }
                    case 7: {
                        ItemWindow.getInstance().selectTool(this.itemId);
                        break;
                    }
                    case 8: {
                        this.scrollPage(this.itemId);
                        break;
                    }
                    case 9: {
                        if (NativeConnection.getLockState() != 0) {
                            break;
                        }
                        switch (this.itemId) {
                            case 0: {
                                HelpWindow.getInstance().openGuide();
                                break;
                            }
                            case 1: {
                                HelpWindow.getInstance().openHelp();
                                break;
                            }
                            case 2: {
                                HelpWindow.getInstance().openInfo();
                                break;
                            }
                        }
                        break;
                    }
                    case 10: {
                        // Ids past the menu list send fixed phrase id minus the list size.
                        if (ShortcutSlot.menuItems.size() <= this.itemId) {
                            if (GameConfig.noFixedPhrase != 0) {
                                break;
                            }
                            FixedPhraseRegistry.getInstance().send(this.itemId - ShortcutSlot.menuItems.size());
                            break;
                        }
                        switch (MenuEntry.categoryOf((MenuEntry)ShortcutSlot.menuItems.get(this.itemId))) {
                            case PARTY: {
                                // Without solo parties the party screen needs at least two
                                // members; otherwise a chat message is shown instead.
                                if (GameConfig.soloParty == 0 && PlayerState.getInstance().getParty().getEntries().size() < 2) {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("independents_party"));
                                    break;
                                }
                                ShortcutManager.useItem(41);
                                break;
                            }
                            case GUILD: {
                                // With no guild value it asks for guild info and checks the value
                                // again straight away.
                                if (PlayerState.getInstance().getBaseValue() == 0) {
                                    NativeConnection.requestGuildInfo();
                                    if (PlayerState.getInstance().getBaseValue() == 0) {
                                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("independents_guild"));
                                        break;
                                    }
                                    ShortcutManager.useItem(42);
                                    break;
                                }
                                ShortcutManager.useItem(42);
                                break;
                            }
                            case FRIEND_LIST: {
                                ShortcutManager.useItem(43);
                                break;
                            }
                            case GROUP: {
                                if (AccountManager.getInstance().isBanned()) {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
                                    break;
                                }
                                ShortcutManager.useItem(44);
                                break;
                            }
                            case POST: {
                                ShortcutManager.useItem(49);
                                break;
                            }
                            case TARGET: {
                                ShortcutManager.useItem(47);
                                break;
                            }
                            case FIXED_PHRASE: {
                                if (GameConfig.noFixedPhrase == 0) {
                                    ShortcutManager.useItem(56);
                                }
                                break;
                            }
                            case ONLINE_STATUS: {
                                ShortcutManager.useItem(153);
                                break;
                            }
                            default: {
                                if (GameConfig.noFixedPhrase != 0) {
                                    break;
                                }
                                FixedPhraseRegistry.getInstance().send(this.itemId - ShortcutSlot.menuItems.size());
                                break;
                            }
                        }
                        break;
                    }
                    case 11: {
                        switch (this.itemId) {
                            // System entries 0 and 6 only set pendingAction; the others open
                            // scenes or toggle features.
                            case 0: {
                                ShortcutSlot.pendingAction = 1;
                                break;
                            }
                            case 1: {
                                // Logout needs a connection, no account lock and no battle in
                                // progress.
                                if (NativeConnection.isConnected()) {
                                    AccountManager.getInstance();
                                    if (!AccountManager.isLocked()) {
                                        if (MonsterManager.getInstance().isInBattle()) {
                                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                                            break;
                                        }
                                        AudioHelper.logout();
                                    }
                                }
                                break;
                            }
                            case 2: {
                                ShortcutManager.useItem(33);
                                break;
                            }
                            case 3: {
                                ShortcutManager.useItem(34);
                                break;
                            }
                            case 4: {
                                if (NativeConnection.isConnected()) {
                                    // Production needs a connection, a field map, no battle and a
                                    // product state of -1.
                                    if (ConfigManager.getInstance().isFieldMap()) {
                                        if (MonsterManager.getInstance().isInBattle() || PlayerActor.getInstance().getProductState() != -1) {
                                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_battle_error"));
                                            break;
                                        }
                                        ShortcutManager.useItem(35);
                                        break;
                                    }
                                    else {
                                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_area_error"));
                                        break;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                ShortcutManager.useItem(55);
                                break;
                            }
                            case 6: {
                                if (GameConfig.screenshotMode == 1) {
                                    ShortcutSlot.pendingAction = 2;
                                }
                                else {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_no_select"));
                                }
                                break;
                            }
                            case 7: {
                                ShortcutManager.useItem(52);
                                break;
                            }
                            case 8: {
                                ShortcutManager.useItem(53);
                                break;
                            }
                            case 9: {
                                ShortcutManager.useItem(54);
                                break;
                            }
                            case 10: {
                                ShortcutManager.useItem(71);
                                break;
                            }
                            case 11: {
                                PlayerActor.getInstance().toggleAutoAttack();
                                break;
                            }
                            case 12: {
                                ActorRegistry.getInstance().toggle();
                                break;
                            }
                            case 13: {
                                PlayerActor.getInstance().toggleDash();
                                break;
                            }
                            case 14: {
                                MenuController.getInstance().toggle();
                                break;
                            }
                            case 15: {
                                ShortcutManager.useItem(31);
                                break;
                            }
                            case 16: {
                                AccountManager.getInstance();
                                if (AccountManager.isLocked()) {
                                    break;
                                }
                                if (NativeConnection.isConnected()) {
                                    ShortcutManager.useItem(18);
                                }
                                else {
                                    ShortcutManager.useItem(9);
                                }
                                break;
                            }
                            case 17: {
                                ShortcutManager.useItem(80);
                                break;
                            }
                            case 18: {
                                // Needs a valid account id on the player and a valid id in the
                                // stored preferences.
                                if (!AccountManager.isValidAccountId(PlayerActor.getInstance().getAccountId())) {
                                    break;
                                }
                                ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                                final String string = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "");
                                if (AccountManager.isValidAccountId(string)) {
                                    ShortcutManager.useItem(81);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 12: {
                        // Using the transform already active turns it off while more than 1 unit
                        // of time remains; any other transform is turned on only on a field map
                        // when TransformManager allows it. Release entry 0 turns off a current
                        // transform.
                        if (TransformManager.getInstance().findEntry(this.itemId, this.amount) != null) {
                            if (PlayerActor.getInstance().getTransformId() == this.itemId && PlayerActor.getInstance().getTransformLevel() == this.amount) {
                                if (PlayerActor.getInstance().getTransformTime() > 1) {
                                    NativeConnection.sendTransformOffPackete();
                                    break;
                                }
                                break;
                            }
                            else {
                                if (!ConfigManager.getInstance().isFieldMap()) {
                                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("transform_cant_trans_field"));
                                    break;
                                }
                                if (!TransformManager.getInstance().canUseTransform()) {
                                    break;
                                }
                                NativeConnection.sendTransformOnPackete(this.itemId, this.amount);
                                break;
                            }
                        }
                        else {
                            if (this.itemId != 0 || !PlayerActor.getInstance().isTransformed()) {
                                break;
                            }
                            NativeConnection.sendTransformOffPackete();
                            break;
                        }
                    }
                    case 13: {
                        // Id 8 steps to the next enabled lineup status and reports it. Other ids
                        // set that status, and when it differs from the saved one keep and report it.
                        if (this.itemId == 8) {
                            if (OnlineStatusManager.getInstance().cycleToNextStatus()) {
                                ChatLog.getInstance().addMessage(7, 0, OnlineStatusManager.getInstance().getLineupInfo());
                            }
                        }
                        else {
                            OnlineStatusManager.getInstance().setCurrentStatus(OnlineStatusManager.getInstance().indexToStatus(this.itemId));
                            if (!OnlineStatusManager.getInstance().isStatusSynced()) {
                                OnlineStatusManager.getInstance().saveCurrentStatus();
                                ChatLog.getInstance().addMessage(7, 0, OnlineStatusManager.getInstance().getStatusInfo(this.itemId));
                            }
                        }
                        break;
                    }
                    case 14: {
                        // Id 0 opens the phrase list; id n sends phrase n - 1.
                        if (this.itemId != 0) {
                            FixedPhraseRegistry.getInstance().send(this.itemId - 1);
                            break;
                        }
                        ShortcutManager.useItem(56);
                        break;
                    }
                }
            }

            public void releaseIcon() {
                if (this.icon != null) {
                    this.icon.release();
                }
            }

            /**
             * Draws the slot at its stored position.
             */
            public void drawAtPosition() {
                this.drawSlot(this.position[0], this.position[1]);
            }

            /**
             * Draws frame, icon and label at a point; nothing is drawn when the point lies right
             * of the screen. Disabled icons draw at alpha 96.
             */
            public void drawSlot(final int n, final int n2) {
                if (Painter.getScreenWidth() < n) {
                    return;
                }
                ShortcutSlot.frameIcon.setPosition(n, n2);
                ShortcutSlot.frameIcon.draw();
                if (this.icon != null) {
                    if (this.enabled) {
                        this.icon.setAlpha(255);
                    }
                    else {
                        this.icon.setAlpha(96);
                    }
                    this.icon.setPosition(n, n2);
                    this.icon.draw();
                }
                if (this.drawLabel(n, n2)) {
                    return;
                }
                switch (this.type) {
                    case 8: {
                        // With page arrows, ids from the page icon base on show a page number, so
                        // base + 1 shows 2. The number is drawn twice, a larger dark copy under a
                        // smaller coloured one.
                        final int startPageNum = SkillSlotInfo.getPageIconBase();
                        if (GameConfig.pageArrows == 1 && this.itemId >= startPageNum) {
                            final String value = String.valueOf(this.itemId - startPageNum + 1);
                            Painter.setFontSize((int)(ShortcutSlot.slotSize[1] / 1.8f));
                            Painter.setColor(-16777216);
                            Painter.drawString(value, n + ShortcutSlot.slotSize[1] / 3, n2 + ShortcutSlot.slotSize[1] / 4);
                            Painter.setFontSize(ShortcutSlot.slotSize[1] / 2);
                            Painter.setColor(-203408);
                            Painter.drawString(value, n + ShortcutSlot.slotSize[1] / 3, n2 + ShortcutSlot.slotSize[1] / 4);
                        }
                        break;
                    }
                    case 0: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d = ISFramework.splitLines(getAttackLabel(this.itemId));
                        // Lines stack downward: the offset is slotSize * 2 / 3 in integer maths
                        // times 1, 1.5, 2 and so on, so a 60-pixel slot puts lines at 40, 60 and
                        // 80.
                        float n3 = 1.0f;
                        for (int length = d.length, i = 0; i < length; ++i) {
                            final String s = d[i];
                            final int n4 = (int)Painter.getStringWidth(s);
                            ShortcutSlot.labelBackground.setSize(n4, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n3) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n3) + n2);
                            n3 += 0.5f;
                        }
                        break;
                    }
                    case 7: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d2 = ISFramework.splitLines(getToolLabel(this.itemId));
                        float n5 = 1.0f;
                        for (int length2 = d2.length, j = 0; j < length2; ++j) {
                            final String s2 = d2[j];
                            final int n6 = (int)Painter.getStringWidth(s2);
                            ShortcutSlot.labelBackground.setSize(n6, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n5) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s2, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n5) + n2);
                            n5 += 0.5f;
                        }
                        break;
                    }
                    case 6: {
                        final String[] d3 = ISFramework.splitLines(getPartyMemberName(this.itemId));
                        float n7 = 1.0f;
                        for (int length3 = d3.length, k = 0; k < length3; ++k) {
                            final String s3 = d3[k];
                            Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                            final int n8 = (int)Painter.getStringWidth(s3);
                            ShortcutSlot.labelBackground.setSize(n8, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n7) + n2);
                            ShortcutSlot.labelBackground.draw();
                            if (this.enabled) {
                                Painter.setColor(-1);
                            }
                            else {
                                Painter.setColor(-65536);
                            }
                            Painter.drawString(s3, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n7) + n2);
                            n7 += 0.5f;
                        }
                        break;
                    }
                    case 10: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d4 = ISFramework.splitLines(getPhraseLabel(this.itemId));
                        float n9 = 1.0f;
                        for (int length4 = d4.length, l = 0; l < length4; ++l) {
                            final String s4 = d4[l];
                            final int n10 = (int)Painter.getStringWidth(s4);
                            ShortcutSlot.labelBackground.setSize(n10, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n9) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s4, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n9) + n2);
                            n9 += 0.5f;
                        }
                        break;
                    }
                    case 11: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d5 = ISFramework.splitLines(getMenuLabel(this.itemId));
                        float n11 = 1.0f;
                        for (int length5 = d5.length, n12 = 0; n12 < length5; ++n12) {
                            final String s5 = d5[n12];
                            final int n13 = (int)Painter.getStringWidth(s5);
                            ShortcutSlot.labelBackground.setSize(n13, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n11) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s5, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n11) + n2);
                            n11 += 0.5f;
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        // The background is at least two digits wide: a 60-pixel slot with count
                        // 123 gets 36 pixels starting 22 pixels in, centred at two thirds of the
                        // width.
                        final String value2 = String.valueOf(this.amount);
                        int length6;
                        if (value2.length() < 2) {
                            length6 = 2;
                        }
                        else {
                            length6 = value2.length();
                        }
                        final int n14 = length6 * ShortcutSlot.slotSize[0] / 5;
                        ShortcutSlot.cooldownBar.setPosition(n + ShortcutSlot.slotSize[0] * 4 / 6 - n14 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                        ShortcutSlot.cooldownBar.setSize(n14, ShortcutSlot.slotSize[1] / 3);
                        ShortcutSlot.cooldownBar.draw();
                        // Red text marks a disabled slot.
                        if (!this.enabled) {
                            Painter.setColor(-65536);
                        }
                        else {
                            Painter.setColor(-1);
                        }
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        Painter.drawString(String.format("%1$2d", this.amount), n + ShortcutSlot.slotSize[0] * 4 / 6 - n14 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                        break;
                    }
                    case 12: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        String format;
                        if (this.itemId == 0) {
                            format = ISFramework.getString("transform_release");
                        }
                        else {
                            // Missing transform data gives an empty label.
                            final TransformParams f2 = NativeConnection.getTransformParams(this.itemId);
                            if (f2 != null) {
                                format = String.format(ISFramework.getString("transform_shortcut_icon"), f2.bonus + this.amount);
                            }
                            else {
                                format = "";
                            }
                        }
                        final int n15 = (int)Painter.getStringWidth(format);
                        ShortcutSlot.labelBackground.setSize(n15, ShortcutSlot.slotSize[1] / 3);
                        ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * 1.0f) + n2);
                        ShortcutSlot.labelBackground.draw();
                        Painter.setColor(-1);
                        Painter.drawString(format, n, n2 + (int)(ShortcutSlot.slotSize[1] * 2 / 3 * 1.0f));
                        break;
                    }
                    case 13: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d6 = ISFramework.splitLines(getStatusLabel(this.itemId));
                        float n16 = 1.0f;
                        for (int length7 = d6.length, n17 = 0; n17 < length7; ++n17) {
                            final String s6 = d6[n17];
                            final int n18 = (int)Painter.getStringWidth(s6);
                            ShortcutSlot.labelBackground.setSize(n18, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n16) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s6, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n16) + n2);
                            n16 += 0.5f;
                        }
                        break;
                    }
                    case 14: {
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        final String[] d7 = ISFramework.splitLines(getFixedPhraseLabel(this.itemId));
                        float n19 = 1.0f;
                        for (int length8 = d7.length, n20 = 0; n20 < length8; ++n20) {
                            final String s7 = d7[n20];
                            final int n21 = (int)Painter.getStringWidth(s7);
                            ShortcutSlot.labelBackground.setSize(n21, ShortcutSlot.slotSize[1] / 3);
                            ShortcutSlot.labelBackground.setPosition(n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n19) + n2);
                            ShortcutSlot.labelBackground.draw();
                            Painter.setColor(-1);
                            Painter.drawString(s7, n, (int)(ShortcutSlot.slotSize[1] * 2 / 3 * n19) + n2);
                            n19 += 0.5f;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // The shown level adds the player's bonus for this skill and is capped by
                        // capAt99; a positive bonus changes the text colour.
                        final int d8 = PlayerActor.getInstance().getSkillLevelBonus(this.itemId);
                        final int b = CharacterStats.capAt99(this.amount + d8);
                        int length9;
                        if (String.valueOf(b).length() < 2) {
                            length9 = 2;
                        }
                        else {
                            length9 = String.valueOf(b).length();
                        }
                        final int n22 = length9 * ShortcutSlot.slotSize[0] / 5;
                        ShortcutSlot.cooldownBar.setPosition(n + ShortcutSlot.slotSize[0] * 4 / 6 - n22 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                        ShortcutSlot.cooldownBar.setSize(n22, ShortcutSlot.slotSize[1] / 3);
                        ShortcutSlot.cooldownBar.draw();
                        if (!this.enabled) {
                            Painter.setColor(-65536);
                        }
                        else if (d8 > 0) {
                            Painter.setColor(-3966);
                        }
                        else {
                            Painter.setColor(-1);
                        }
                        Painter.setFontSize(ShortcutSlot.slotSize[1] / 3);
                        Painter.drawString(String.format("%1$2d", b), n + ShortcutSlot.slotSize[0] * 4 / 6 - n22 / 2, n2 + ShortcutSlot.slotSize[1] * 2 / 3);
                        break;
                    }
                    default: {}
                }
            }

            public void setPosition(final int n, final int n2) {
                this.position[0] = n;
                this.position[1] = n2;
            }

            /**
             * Id 0 goes to the next page and wraps to 0; id 1 with page arrows goes back and wraps
             * to the last page; any other id jumps to page id minus the page icon base when that
             * page exists and differs. With 3 pages, next from page 2 gives 0. Each move clears
             * the touch selection, moves the cursor and resets the rows.
             */
            public void scrollPage(final int n) {
                if (n != 0) {
                    if (n != 1 || GameConfig.pageArrows != 1) {
                        final int n2 = n - SkillSlotInfo.getPageIconBase();
                        if (GameConfig.pageCount > n2 && ShortcutManager.page != n2) {
                            ShortcutManager.page = n2;
                            ShortcutManager.selectedSlot = -1;
                            ShortcutManager.getInstance().syncSlotToPage();
                            ShortcutRow.resetRowActive();
                        }
                        return;
                    }
                    if (--ShortcutManager.page < 0) {
                        ShortcutManager.page = GameConfig.pageCount - 1;
                    }
                    ShortcutManager.selectedSlot = -1;
                    ShortcutManager.getInstance().syncSlotToPage();
                    ShortcutRow.resetRowActive();
                    return;
                }
                if (++ShortcutManager.page >= GameConfig.pageCount) {
                    ShortcutManager.page = 0;
                }
                ShortcutManager.selectedSlot = -1;
                ShortcutManager.getInstance().syncSlotToPage();
                ShortcutRow.resetRowActive();
            }

            /**
             * Enables an equipment slot whose item is equipment or an avatar item, unless it is
             * flagged and not equipped; a missing item leaves the state as it was.
             */
            public void refreshType5State() {
                if (this.type != 5) {
                    return;
                }
                final Item t = ItemManager.getInstance().findItemAny(this.itemId);
                if (t != null && (t.isEquipment() || t.isAvatarCategory())) {
                    this.enabled = true;
                    if (this.isFlagged(t) && !ItemManager.getInstance().isEquipped(t)) {
                        this.enabled = false;
                    }
                }
            }
            static {
                // Label tables indexed by slot id, built once from localized strings when the
                // class loads.
                slotSize = new int[2];
                toolLabels = new String[] { "---------", ISFramework.getString("island_t_put"), ISFramework.getString("island_t_select"), ISFramework.getString("island_t_select_r"), ISFramework.getString("island_t_picup"), ISFramework.getString("island_t_move"), ISFramework.getString("island_t_height"), ISFramework.getString("island_t_height"), ISFramework.getString("island_t_undo"), ISFramework.getString("island_t_redo") };
                menuLabels = new String[] { ISFramework.getString("format_system_menu_screen_shot_a"), ISFramework.getString("to_island"), ISFramework.getString("item_equip"), ISFramework.getString("quest"), ISFramework.getString("product_production"), ISFramework.getString("han_shortcut"), ISFramework.getString("format_system_menu_screen_shot_b"), ISFramework.getString("system"), ISFramework.getString("black_list_han"), ISFramework.getString("filter_han"), ISFramework.getString("item"), ISFramework.getString("log_on"), ISFramework.getString("log_on"), ISFramework.getString("dash"), ISFramework.getString("log_on"), ISFramework.getString("shortcut_status"), ISFramework.getString("shortcut_shop"), "", ISFramework.getString("shortcut_party_lottery_shortcut_icon") };
                attackLabels = new String[] { "", ISFramework.getString("attack"), "", ISFramework.getString("target_enemy_change_icon"), ISFramework.getString("target_player_change_icon"), ISFramework.getString("target_vicinage_change_icon") };
                statusLabels = new String[] { ISFramework.getString("online_status_shortcut_none"), ISFramework.getString("online_status_shortcut_party"), ISFramework.getString("online_status_shortcut_busy"), ISFramework.getString("online_status_shortcut_away"), ISFramework.getString("online_status_shortcut_guild"), ISFramework.getString("online_status_shortcut_group"), ISFramework.getString("online_status_shortcut_coop"), ISFramework.getString("online_status_shortcut_friend"), ISFramework.getString("online_status_shortcut_lineup") };
            }

            /**
             * Pairs a menu category with its localized label.
             */
            private class MenuEntry{
                private MenuCategory category;
                private String label;

                public MenuEntry(final MenuCategory category, final String label) {
                    this.category = category;
                    this.label = label;
                }
                static MenuCategory categoryOf(final MenuEntry menuEntry) {
                    return menuEntry.category;
                }

                public String getLabel() {
                    return this.label;
                }
                public MenuCategory getCategory() {
                    return this.category;
                }
            }
        }
    }

    /**
     * Ordinals matter: applyShortcutData compares type-10 ids with the FIXED_PHRASE ordinal, 6.
     */
    public enum MenuCategory {
        PARTY,
        GUILD,
        FRIEND_LIST,
        GROUP,
        POST,
        TARGET,
        FIXED_PHRASE,
        ONLINE_STATUS
    }
}

/*
 * Runs an equipment screen that lists the player's items one tab at a time, draws the list, its
 * descriptions, a 3D player model and a stat comparison, and turns taps into equip calls on
 * PlayerActor or crysta requests to NativeConnection. The work is split across three per-frame
 * entry points that share instance fields. handleTouch records intent in tabStep,
 * selectionChanged, cursorIndex, menuState and requestedState. update applies that intent by
 * reloading tabs, calling the equip setters, switching dialog frames and polling server results.
 * render draws from the same state. The constructor builds the static tab tables and loadAssets
 * must run after it and before the other entry points, since it fills the layout rectangles, sets
 * up the scrollers and loads tab 0.
 */
package app.group;
import app.ui.party.SubMenu;

import android.content.SharedPreferences;
import android.opengl.GLU;

import app.config.ConfigManager;
import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.item.ui.SceneManager;
import app.math.Vector3;
import app.relic.GameHolder;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.PlayerActor;

import java.util.Vector;

public class EquipMenu extends BaseScreen {
	/**
	 * Index 0 is the main screen and index 2 holds the slot list, the crysta list and (at frame
	 * 11) the weapon-type dialog. Index 3 holds the option, message and confirmation dialogs, and
	 * index 1 is read only for row hit positions.
	 */
	private static final String[] equipSsaFiles = { "/ui/equip1.dat", "/ui/equip2.dat", "/ui/equip3.dat", "/ui/equip4.dat" };
	/**
	 * Index 0 is the list frame with the tab arrows and scroll parts, and index 1 is the row
	 * template. The row template is repositioned for every row drawn, both here and in the crysta
	 * list.
	 */
	private static final String[] scrollMenuFiles = { "/ui/equip_menu_scroll.dat", "/ui/equip_menu_button.dat" };
	/**
	 * Entry 0 is the base bitmap for every UI file, and entries from 1 on are added to each file
	 * in loadAssets.
	 */
	private static final String[] partsBmpFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
	/**
	 * Resolved once at class load. render uses entries 0, 5 and 7 for the three buttons, 2, 3 and
	 * 6 for yes, no and OK, and drawItemDescription uses entry 4.
	 */
	private static final String[] labelTexts = { ISFramework.getString("back"), ISFramework.getString("switching"), ISFramework.getString("yes"), ISFramework.getString("no"), ISFramework.getString("accessories_warning"), ISFramework.getString("equip_crysta"), ISFramework.getString("ok"), ISFramework.getString("dressup_preset") };
	private static final String[][] islandWeaponWarning = { ISFramework.getStringArray("equip_islandweapon_warning") };
	/**
	 * render picks from this table by menuState for the dialog on equipSsaFiles[3]. For example,
	 * state 21 shows entry 11 and state 17 shows entry 20.
	 */
	private static final String[] messageTexts = { ISFramework.getString("slot_selection"), ISFramework.getString("crysta_selection"), ISFramework.getString("crysta_menu"), ISFramework.getString("crysta_menu_equip"), ISFramework.getString("crysta_menu_extraction"), ISFramework.getString("crysta_menu_destruction"), ISFramework.getString("crysta_equip"), ISFramework.getString("crysta_extraction"), ISFramework.getString("crysta_destruction"), ISFramework.getString("crysta_process"), ISFramework.getString("confirm"), ISFramework.getString("crysta_nohave"), ISFramework.getString("crysta_equip_success"), ISFramework.getString("crysta_equip_failure"), ISFramework.getString("crysta_destroy_success"), ISFramework.getString("crysta_destroy_failure"), ISFramework.getString("crysta_extract_success"), ISFramework.getString("crysta_extract_failure"), ISFramework.getString("crysta_noextract"), ISFramework.getString("crysta_nospace"), ISFramework.getString("crysta_extconf1"), ISFramework.getString("crysta_empty1"), ISFramework.getString("crysta_extract_cannot") };
	private static final String[] centerNames = { "back_center", "curisuta_center", "Button2_center" };
	/**
	 * Tab positions for each kind of list, assigned by the constructor. tabIslandWeapon is -1 when
	 * the dress-up weapon tab is off, so isEquipTab can never match it.
	 */
	private static int tabWeapon;
	private static int tabBody;
	private static int tabAppend;
	private static int tabAccessories;
	private static int tabSpecial;
	private static int tabIslandWeapon;
	private static int tabIslandBody;
	private static int tabIslandAppend;
	private static int tabIslandAccessories;
	/**
	 * Localisation keys for the tab titles, parallel to tabTypes and slotOrder.
	 */
	private static String[] tabLabelKeys;
	/**
	 * Static, so the selected tab is shared by every instance. loadTab keeps it inside
	 * 0..tabTypes.length-1.
	 */
	static int tabIndex = 0;
	/**
	 * Set to 5000 when a crysta request is sent, then reduced by FrameTimer.getDeltaTime() each
	 * frame in update until the result arrives or it reaches zero.
	 */
	private double pendingTimer;
	/**
	 * Y coordinate where the last scroll drag began. MOVE events turn the distance from it into
	 * whole rows and advance it by the rows used.
	 */
	private int scrollAnchor;
	private int dragX;
	private int dragY;
	/**
	 * 1 while the model is being dragged and 2 after a touch on the list scroll area. It is
	 * cleared on load and release.
	 */
	private int dragState;
	private int[][] titleRects;
	/**
	 * 0 shows an item's comments and 1 shows its info lines. Only tabs before dressUpTabStart,
	 * other than the slot-4 tab, have the second page.
	 */
	int descPageIndex;
	/**
	 * Model turn angle passed to renderModel. It grows every frame in render and is reset to 0
	 * when a weapon or a slot-8 item is equipped.
	 */
	float rotation;
	/**
	 * Clamped to 0.5..2.5 in render before it is used as the eye and target height.
	 */
	float cameraHeight;
	/**
	 * Horizontal drag impulse. render caps it at 0.25, moves cameraTarget.y by it and then decays
	 * it by 2% per frame.
	 */
	float cameraPan;
	/**
	 * Text origins for the back, crysta and preset buttons, in the order of centerNames.
	 */
	private int[][] buttonRects;
	private int lineHeight;
	/**
	 * Crysta workflow state driven by handleTouch and update. 0 is idle, 1 is slot selection, 2 is
	 * the option menu, 3 and 15 are list choices, and 4, 5, 10, 16 and 17 are confirmations. 6, 11
	 * and 18 wait for the server, and the other values show a message with an OK button.
	 */
	private int menuState;
	/**
	 * Info for the crysta in selectedSlot, captured by update when dialog frame 4 opens. It is
	 * null for an empty slot.
	 */
	private ItemInfo selectedCrysta;
	/**
	 * Crysta info read at the moment a destroy or extract request is sent. clearEquippedCrysta
	 * reads it after the result arrives.
	 */
	private ItemInfo pendingCrysta;
	/**
	 * Socket chosen in the slot dialog, or -1 for none. It is cleared after each request is sent.
	 */
	private int selectedSlot;
	/**
	 * Index into altItems, or -1 for none. A second tap on the same index confirms the choice.
	 */
	private int selectedItem;
	
	/**
	 * Second-step candidate list: either getTypeSixItems for attaching or the items with codes
	 * 8011 and 8012 for extracting.
	 */
	private Vector altItems;
	/**
	 * Tab move of -1 or +1 requested by moveTab. update applies it and loadTab sets it back to 0.
	 */
	int tabStep;
	/**
	 * Vertical distance between item1_hit and item2_hit, used as the row height when the crysta
	 * list is scrolled by hand.
	 */
	int compareRowHeight;
	/**
	 * Row under the cursor in currentItems. It is -1 before loadAssets, and after loadTab it is
	 * the equipped row or 0, even when the list is empty, so readers also check the list size.
	 */
	int cursorIndex;
	/**
	 * Row holding the item equipped in this tab's slot, or -1 for none.
	 */
	int equippedIndex;
	/**
	 * Row holding the item equipped in the paired slot, or -1. update never equips this row.
	 */
	int alternateIndex;
	/**
	 * Set by a second tap on the cursor row. update then equips or unequips that row and clears
	 * the flag.
	 */
	boolean selectionChanged;
	private final int visibleRowsFinal;
	/**
	 * 1 when ConfigManager does not allow extraction. Option 1 of the menu then leads to message
	 * state 25 instead of the tool list.
	 */
	private int compareMode;
	/**
	 * Two-tap confirmation side: 1 highlights the accept button and 0 highlights the cancel
	 * button. When singleTapConfirm is 1 both buttons are always drawn in the default colour.
	 */
	private int confirmStep;
	/**
	 * Maps each tab index to the PlayerActor slot number used by getEquipSlot and the equip
	 * switches.
	 */
	private static int[] slotOrder;
	/**
	 * Maps each tab index to the category passed to getItemsByCategory. Its length is the tab
	 * count that loadTab wraps around.
	 */
	private static int[] tabTypes;
	/**
	 * First tab whose description has only one page. Tabs from here on also reset descPageIndex to
	 * 0 when entered.
	 */
	private static int dressUpTabStart;
	/**
	 * Static list of the current tab's items. It is shared by every method here and cleared by
	 * moveTab and onRelease.
	 */
	static Vector currentItems;
	/**
	 * First visible row of the crysta list when it is not drawn through crystaScroll.
	 */
	int scrollOffset;
	/**
	 * Scroll bar offset in pixels for the hand-scrolled crysta list. update applies it when
	 * scrollDirty is set.
	 */
	int scrollBarY;
	boolean scrollDirty;
	/**
	 * The three flags below open a ShopSubDialog popup. While one is set, render draws the popup
	 * last and handleTouch only waits for its close hit.
	 */
	private boolean switchPending;
	private boolean crystaDetailOpen;
	private boolean itemDetailOpen;
	/**
	 * Preset sub menu. While it is non-null, render, update and handleTouch all hand over to it.
	 */
	private SubMenu subMenu;
	/**
	 * Copied from GameConfig.crystaExtractEnabled. At 0 the extraction option is drawn as "???"
	 * and is never enabled.
	 */
	public static final int nameVisible;
	/**
	 * Bit 0x2 draws the weapon-type dialog and bit 0x4 makes handleDialogInput take every touch.
	 * showConfirmDialog sets 7 and a close hit sets it back to 0.
	 */
	private int dialogMask;
	/**
	 * Model viewport taken from the charahit part: x, y measured from the bottom of the screen,
	 * width and height.
	 */
	private int[] bgRect;
	/**
	 * Target handed to renderModel. Its y drifts every frame by cameraPan.
	 */
	Vector3 cameraTarget;
	/**
	 * Frames currently shown: index 0 for equipSsaFiles[2] and index 1 for equipSsaFiles[3], where
	 * 0 means hidden. update copies requestedState into it and calls gotoFrame only on a change.
	 */
	private int[] selectionStateArr;
	private int[] requestedState;
	/**
	 * One flag per option in the option menu. 1 draws the option in the default colour and lets a
	 * tap on it act.
	 */
	private int[] optionChecked;
	private ListScroller itemScroll;
	private ListScroller crystaScroll;
	/**
	 * Frame of equipSsaFiles[2] that shows the crysta list: 12 when crystaScrollEnabled is 1,
	 * otherwise 3. The same value is written to requestedState[0] to open the list.
	 */
	private static final int islandScrollTab;
	/**
	 * Parts read into compareRects in this order: label, current value, arrow and new value, first
	 * for ATK and then for DEF.
	 */
	private static final String[] compareStatNames;
	private static final String[] arrowHitNames;
	private int[][] compareRects;
	private int[][] arrowRect;
	/**
	 * Text origins for the two dress-up description lines on the island-weapon tab.
	 */
	private int[][] statRects;
	/**
	 * Whether the comparison numbers are shown. It is stored under EQUIP_MENU_DRAW_COMPARE, with
	 * true as the default, and selects frame 1 or 2 of the compare window.
	 */
	private boolean compareVisible;
	/**
	 * Set to 1 when clearEquippedCrysta saves presets. handleTouch ignores input until update sees
	 * SubMenu.isSaveFinished and sets it back to 0.
	 */
	private int actionPhase;
	private static String descNormal;
	private static String descDressup0;
	private static String descDressup1;
	private static String descDressup2;
	private static String descNone;
	private static String descSword;
	private static String descRod;
	private static String descBow;
	private static String descNail;
	private static String descThrow;
	/**
	 * Uid of the item a destroy or extract request was sent for, so clearEquippedCrysta can find
	 * it once the result arrives.
	 */
	private int pendingItemId;
	
	static {
		// Static values and strings are resolved once, when the class is loaded.
		nameVisible = GameConfig.crystaExtractEnabled;
		islandScrollTab = ((GameConfig.crystaScrollEnabled == 1) ? 12 : 3);
		compareStatNames = new String[] { "compare_atk_center", "compare_atk_now_center", "compare_atk_arrow_center", "compare_atk_later_center", "compare_def_center", "compare_def_now_center", "compare_def_arrow_center", "compare_def_later_center" };
		arrowHitNames = new String[] { "arrow_hit" };
		EquipMenu.descNormal = ISFramework.getString("dressup_wepdesc_normal");
		EquipMenu.descDressup0 = ISFramework.getString("dressup_wepdesc_dressup0");
		EquipMenu.descDressup1 = ISFramework.getString("dressup_wepdesc_dressup1");
		EquipMenu.descDressup2 = ISFramework.getString("dressup_wepdesc_dressup2");
		EquipMenu.descNone = ISFramework.getString("dressup_wepdesc_none");
		EquipMenu.descSword = ISFramework.getString("dressup_wepdesc_sword");
		EquipMenu.descRod = ISFramework.getString("dressup_wepdesc_rod");
		EquipMenu.descBow = ISFramework.getString("dressup_wepdesc_bow");
		EquipMenu.descNail = ISFramework.getString("dressup_wepdesc_nail");
		EquipMenu.descThrow = ISFramework.getString("dressup_wepdesc_throw");
	}
	
	private boolean isEquipTab() {
		// Tabs that show the compare window. Accessory and island body, append and accessory tabs
		// are not included.
		return EquipMenu.tabIndex == EquipMenu.tabWeapon || EquipMenu.tabIndex == EquipMenu.tabBody || EquipMenu.tabIndex == EquipMenu.tabAppend || EquipMenu.tabIndex == EquipMenu.tabSpecial || EquipMenu.tabIndex == EquipMenu.tabIslandWeapon;
	}

	
	/**
	 * Reloads the list for the current tab without recomputing the cursor, equipped or alternate
	 * rows.
	 */
	public static void loadItems() {
		EquipMenu.currentItems = ItemManager.getInstance().getItemsByCategory(EquipMenu.tabTypes[EquipMenu.tabIndex]);
	}

	
	/**
	 * The tab is not loaded here. update calls loadTab with this step on its next run, and the
	 * list is emptied at once so nothing from the old tab is drawn meanwhile.
	 */
	private void moveTab(final int tabStep) {
		this.tabStep = tabStep;
		EquipMenu.currentItems.clear();
		// Leaving the tab during slot selection closes the slot dialog, because the selected
		// socket belongs to the old item.
		if (this.menuState == 1) {
			this.menuState = 0;
			this.requestedState[0] = 0;
			this.requestedState[1] = 0;
		}
	}

	
	private boolean isCompatible(final Item item, final Item item2) {
		// An item passes unless it is category-six flagged and the target is not a weapon. The
		// crysta list draws failing items in a separate colour, and the scroller path refuses
		// them.
		return !item.isCategorySixFlagged() || item2.isWeaponCategory();
	}

	
	/**
	 * True when the cursor row holds an item whose slot kind differs from the item in slot 2. It
	 * is also true when isSameKind cannot look up either id. It is false when there is no valid
	 * cursor row.
	 */
	private boolean isEquipChangeNeeded() {
		final int equippedId = PlayerActor.getInstance().getEquipSlot(2);
		int itemId = 0;
		if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
			itemId = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid();
		}
		return itemId != 0 && !this.isSameKind(itemId, equippedId);
	}

	
	/**
	 * Compares the equipped row (left) with the cursor row (right). A missing equipped row counts
	 * as 0. Only the left ATK value adds GameHolder stat 173, while the colour choice compares the
	 * two raw item values. For example, stat 100, equipped ATK 30 and cursor ATK 45 give " 130"
	 * and "  45", and the right value takes the colour for a higher cursor value.
	 */
	private void drawCompareStats() {
		if (this.cursorIndex == -1) {
			return;
		}
		short equippedAtk = 0;
		short equippedDef = 0;
		if (EquipMenu.currentItems.size() > this.equippedIndex && this.equippedIndex != -1) {
			equippedAtk = ((Item)EquipMenu.currentItems.get(this.equippedIndex)).getAtk();
			equippedDef = ((Item)EquipMenu.currentItems.get(this.equippedIndex)).getDef();
		}
		short cursorAtk = 0;
		short cursorDef = 0;
		if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex != -1) {
			cursorAtk = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getAtk();
			cursorDef = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getDef();
		}
		// %4d pads each number to four columns so the columns stay aligned.
		final String format = String.format("%4d", GameHolder.getInstance().getStatValue(173) + equippedAtk);
		final String format2 = String.format("%4d", cursorAtk);
		final String format3 = String.format("%4d", equippedDef);
		final String format4 = String.format("%4d", cursorDef);
		Painter.drawStringCenter("ATK", this.compareRects[0][0], this.compareRects[0][1]);
		Painter.drawStringCenter(format, this.compareRects[1][0], this.compareRects[1][1]);
		Painter.drawStringCenter(">>", this.compareRects[2][0], this.compareRects[2][1]);
		// One colour when the equipped value is higher, another when it is lower, and the default
		// -1 when they are equal. The colour is reset to -1 after each value.
		if (equippedAtk > cursorAtk) {
			Painter.setColor(-16729089);
		}
		else if (equippedAtk < cursorAtk) {
			Painter.setColor(-19969);
		}
		else {
			Painter.setColor(-1);
		}
		Painter.drawStringCenter(format2, this.compareRects[3][0], this.compareRects[3][1]);
		Painter.setColor(-1);
		Painter.drawStringCenter("DEF", this.compareRects[4][0], this.compareRects[4][1]);
		Painter.drawStringCenter(format3, this.compareRects[5][0], this.compareRects[5][1]);
		Painter.drawStringCenter(">>", this.compareRects[6][0], this.compareRects[6][1]);
		if (equippedDef > cursorDef) {
			Painter.setColor(-16729089);
		}
		else if (equippedDef < cursorDef) {
			Painter.setColor(-19969);
		}
		else {
			Painter.setColor(-1);
		}
		Painter.drawStringCenter(format4, this.compareRects[7][0], this.compareRects[7][1]);
		Painter.setColor(-1);
	}

	
	/**
	 * Builds two dress-up lines for the island-weapon tab. The first names the weapon kind in slot
	 * 2 by its category and falls back to descNone. The second names the kind of the cursor item,
	 * and the format is chosen by whether there is a cursor item and whether it shares a slot kind
	 * with slot 2.
	 */
	private void drawCrystaCompare() {
		final int equippedId = PlayerActor.getInstance().getEquipSlot(2);
		int itemId = 0;
		if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
			itemId = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid();
		}
		String s = EquipMenu.descNone;
		if (equippedId != 0) {
			switch (ItemManager.getInstance().findItemAny(equippedId).getCategory()) {
				case 19: {
					s = EquipMenu.descSword;
					break;
				}
				case 131: {
					s = EquipMenu.descThrow;
					break;
				}
				case 115: {
					s = EquipMenu.descNail;
					break;
				}
				case 99: {
					s = EquipMenu.descBow;
					break;
				}
				case 83: {
					s = EquipMenu.descRod;
					break;
				}
			}
		}
		final String format = String.format(EquipMenu.descNormal, s);
		String format2 = EquipMenu.descNone;
		if (itemId != 0) {
			// The cursor item also accepts a second category per kind (19 or 24, 131 or 136, and
			// so on), each 5 above the one the equipped weapon accepts.
			switch (ItemManager.getInstance().findItemAny(itemId).getCategory()) {
				case 19:
				case 24: {
					format2 = EquipMenu.descSword;
					break;
				}
				case 131:
				case 136: {
					format2 = EquipMenu.descThrow;
					break;
				}
				case 115:
				case 120: {
					format2 = EquipMenu.descNail;
					break;
				}
				case 99:
				case 104: {
					format2 = EquipMenu.descBow;
					break;
				}
				case 83:
				case 88: {
					format2 = EquipMenu.descRod;
					break;
				}
			}
		}
		String s2;
		// dressup0 is used when no item is under the cursor, dressup1 when the slot kinds match,
		// and dressup2 otherwise.
		if (itemId == 0) {
			s2 = String.format(EquipMenu.descDressup0, format2);
		}
		else if (this.isSameKind(itemId, equippedId)) {
			s2 = String.format(EquipMenu.descDressup1, format2);
		}
		else {
			s2 = String.format(EquipMenu.descDressup2, format2);
		}
		Painter.setColor(-1);
		Painter.drawString(" " + format, this.statRects[0][0], this.statRects[0][1]);
		Painter.drawString(" " + s2, this.statRects[1][0], this.statRects[1][1]);
		Painter.setColor(-1);
	}

	
	/**
	 * Drawn only while bit 0x2 of dialogMask is set. Jumping to frame 11 every call keeps the
	 * dialog layout read by initTitleRects.
	 */
	private void drawWeaponTypeDialog() {
		if ((this.dialogMask & 0x2) == 0x0) {
			return;
		}
		NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], 11);
		NativeUImanager.drawSsaOne(EquipMenu.equipSsaFiles[2]);
		Painter.setFontSize(this.lineHeight);
		Painter.setColor(-1);
		Painter.drawStringCenter(ISFramework.getString("equip_weapontypediff_dialog0"), this.titleRects[0][0], this.titleRects[0][1]);
		final String[] lines = ISFramework.getStringArray("equip_weapontypediff_dialog1");
		// Each of the first two lines is centred in titleRects[1]. Lines are 1.5 line heights
		// apart and raised by a quarter line, so with lineHeight 20 they sit at top-5 and top+25.
		// The string array needs at least two entries.
		for (int i = 0; i < 2; ++i) {
			Painter.drawString(lines[i], this.titleRects[1][0] + (int)((this.titleRects[1][2] - this.titleRects[1][0] - Painter.getStringWidth(lines[i])) / 2.0f), this.titleRects[1][1] + (this.lineHeight / 2 + this.lineHeight) * i - this.lineHeight / 4);
		}
		Painter.drawString(ISFramework.getString("close"), this.titleRects[2][0], this.titleRects[2][1]);
	}

	
	/**
	 * Draws the list through itemScroll's clip and offsets. Text is drawn for up to six rows from
	 * the first visible row, and at least five row backgrounds are drawn so a short list still
	 * fills the box.
	 */
	private void drawItemList() {
		final int[] viewport = this.itemScroll.getClipRect();
		final int itemHeight = this.itemScroll.getRowHeight();
		final int size = EquipMenu.currentItems.size();
		final int scrollPixels = this.itemScroll.getScrollOffset();
		final int first = this.itemScroll.getFirstVisibleIndex();
		final int min = Math.min(first + 6, size);
		Painter.setClip(viewport);
		NativeUImanager.gotoFrame(EquipMenu.scrollMenuFiles[0], 1);
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.scrollMenuFiles[1], "item_str");
		final int n2 = partsPosition[3] - partsPosition[1];
		int n3 = 0;
		int n4;
		// With the detail popup on, 20% of the text part height becomes a top margin and the rest
		// becomes the font size. For example, a 30-pixel part gives a margin of 6, scaled by the
		// screen Y scale, and a font size of 24.
		if (GameConfig.detailPopupEnabled == 1) {
			n3 = (int)(n2 * 0.2f);
			n4 = n2 - n3;
		}
		else {
			n4 = n2;
		}
		Painter.setFontSize(n4);
		final int n5 = (int)(n3 * Painter.getScreenScale().getScaleY());
		for (int max = Math.max(min, 5), i = first; i < max; ++i) {
			// Rows are placed by index times the scaled row height minus the scaled scroll offset,
			// relative to the shared row template.
			NativeUImanager.setPosition(EquipMenu.scrollMenuFiles[1], (int)(0 * Painter.getScreenScale().getScaleX()), (int)(i * (itemHeight * Painter.getScreenScale().getScaleY()) - scrollPixels * Painter.getScreenScale().getScaleY()));
			NativeUImanager.drawSsaOne(EquipMenu.scrollMenuFiles[1]);
			if (i < min) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition(EquipMenu.scrollMenuFiles[1], "item_str");
				Painter.setColor(-6515564);
				String s2;
				if (GameConfig.detailPopupEnabled == 1) {
					s2 = ((Item)EquipMenu.currentItems.get(i)).getNameWithRefine();
				}
				else {
					s2 = ((Item)EquipMenu.currentItems.get(i)).getName();
				}
				// Colour priority is equipped row, then paired-slot row, then cursor row, then the
				// rest. With equipMarkEnabled, the equipped row gets an "E" drawn over two leading
				// spaces.
				if (i == this.equippedIndex) {
					if (GameConfig.equipMarkEnabled == 1) {
						final String s3 = "  " + s2;
						Painter.setColor(-16711936);
						Painter.drawString("E", partsPosition2[0], partsPosition2[1] + n5);
						Painter.setColor(-16711681);
						Painter.drawString(s3, partsPosition2[0], partsPosition2[1] + n5);
					}
					else {
						Painter.setColor(-16711681);
						Painter.drawString(s2, partsPosition2[0], partsPosition2[1] + n5);
					}
				}
				else if (i == this.alternateIndex) {
					Painter.setColor(-65536);
					Painter.drawString(s2, partsPosition2[0], partsPosition2[1] + n5);
				}
				else if (i == this.cursorIndex) {
					Painter.setColor(-1);
					Painter.drawString(s2, partsPosition2[0], partsPosition2[1] + n5);
				}
				else {
					Painter.setColor(-6515564);
					Painter.drawString(s2, partsPosition2[0], partsPosition2[1] + n5);
				}
			}
			else if (i == 0 && GameConfig.unownedNoticeEnabled == 1) {
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.scrollMenuFiles[1], "item_str");
				Painter.setColor(-6515564);
				Painter.drawString(ISFramework.getString("unowned_equipment"), partsPosition3[0], partsPosition3[1] + n5);
			}
		}
		// The row template is shared with the crysta list, so its position is reset before anyone
		// else draws it.
		NativeUImanager.setPosition(EquipMenu.scrollMenuFiles[1], 0, 0);
		Painter.clearClip();
		Painter.setColor(-1);
		Painter.setFontSize(this.lineHeight);
	}

	
	/**
	 * Fills the description box and the page indicator. Strings are drawn in pairs: even indexes
	 * are left-aligned and odd ones right-aligned on row j/2, and drawing stops after index 5, so
	 * at most three rows appear.
	 */
	private void drawItemDescription() {
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str0");
		Painter.setColor(-1);
		Painter.setFontSize(partsPosition[3] - partsPosition[1]);
		int n = 2;
		String[] array;
		// The slot-8 tab always shows the island-weapon warning, one desc_strN part per line, even
		// without a cursor row. n stays 2 here.
		if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 8) {
			array = EquipMenu.islandWeaponWarning[0];
			for (int i = 0; i < array.length; ++i) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str" + i);
				Painter.drawString(array[i], partsPosition2[0], partsPosition2[1]);
			}
		}
		else if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
			// The slot-4 tab has a single page. It shows the warning label and the ability name
			// for the item's stars.
			if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 4) {
				array = new String[] { EquipMenu.labelTexts[4] };
				n = 1;
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str2");
				GameHolder.getInstance().drawAbilityName(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getStars(), partsPosition3[0], partsPosition3[1]);
			}
			else if (EquipMenu.dressUpTabStart > EquipMenu.tabIndex) {
				// Regular tabs have two description pages
				if (this.descPageIndex == 0) {
					array = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getComments();
				}
				else {
					array = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getInfoLines();
					final int[] partsPosition4 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str2");
					GameHolder.getInstance().drawAbilityName(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getStars(), partsPosition4[0], partsPosition4[1]);
				}
			}
			else {
				n = 1;
				array = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getComments();
			}
			for (int j = 0; j < array.length; ++j) {
				final int[] partsPosition5 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str" + j / 2);
				if (j % 2 == 0) {
					Painter.drawString(array[j], partsPosition5[0], partsPosition5[1]);
				}
				else {
					Painter.drawStringRight(array[j], partsPosition5[2], partsPosition5[1]);
				}
				if (j >= 5) {
					break;
				}
			}
		}
		final int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str3");
		String s;
		// Otherwise the indicator reads page/total. For example, page index 1 on a regular tab
		// gives "2/2".
		if (GameConfig.detailPopupEnabled == 1) {
			s = ISFramework.getString("three_dot");
		}
		else {
			s = String.valueOf(this.descPageIndex + 1) + "/" + n;
		}
		Painter.drawString(s, partsPosition6[2] - (int)Painter.getStringWidth(s), partsPosition6[1]);
	}

	
	/**
	 * Shown instead of the description when the current tab has no items. The font size follows
	 * the desc_str0 part height.
	 */
	private void drawUnownedEquipment() {
		Painter.setColor(-1433892728);
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "desc_str0");
		Painter.setFontSize(partsPosition[3] - partsPosition[1]);
		Painter.drawString(ISFramework.getString("unowned_equipment"), partsPosition[0], partsPosition[1]);
		Painter.setColor(-1);
	}

	
	private void resetPending() {
	}

	
	/**
	 * Loads one tab and finds the rows to highlight. The index wraps as (index + length) % length,
	 * so with nine tabs -1 becomes 8 and 9 becomes 0. Values below -length would stay negative.
	 */
	private void loadTab(final int tabIndex) {
		EquipMenu.tabIndex = (tabIndex + EquipMenu.tabTypes.length) % EquipMenu.tabTypes.length;
		// Type 3 uses the weapon kinds (the flagged-item list) and type 8 a filtered list; every
		// other type comes from its own category.
		if (EquipMenu.tabTypes[EquipMenu.tabIndex] == 3) {
			EquipMenu.currentItems = ItemManager.getInstance().getItemsByCategory(3);
		}
		else if (EquipMenu.tabTypes[EquipMenu.tabIndex] == 8) {
			// The type-8 list keeps only items that are tradable or have a related item. It is
			// rebuilt into the Vector currently held in currentItems.
			final Vector equippedOrSpecial = ItemManager.getInstance().getEquippedOrSpecial();
			EquipMenu.currentItems.clear();
			for (int i = 0; i < equippedOrSpecial.size(); ++i) {
				final Item item = (Item)equippedOrSpecial.get(i);
				if (ItemManager.getInstance().isTradable(item)) {
					EquipMenu.currentItems.add(item);
				}
				else if (ItemManager.getInstance().containsRelatedItem(item)) {
					EquipMenu.currentItems.add(item);
				}
			}
		}
		else {
			EquipMenu.currentItems = ItemManager.getInstance().getItemsByCategory(EquipMenu.tabTypes[EquipMenu.tabIndex]);
		}
		final int equippedId = PlayerActor.getInstance().getEquipSlot(EquipMenu.slotOrder[EquipMenu.tabIndex]);
		// Id equipped in the paired slot, marked as the alternate entry
		int pairedId = 0;
		// Slots are paired as 1 with 4, 3 with 7, and 2 with 8, in both directions. Slots without
		// a pair keep pairedId 0 and no alternate row.
		if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 1) {
			pairedId = PlayerActor.getInstance().getEquipSlot(4);
		}
		else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 4) {
			pairedId = PlayerActor.getInstance().getEquipSlot(1);
		}
		else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 7) {
			pairedId = PlayerActor.getInstance().getEquipSlot(3);
		}
		else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 3) {
			pairedId = PlayerActor.getInstance().getEquipSlot(7);
		}
		else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 2) {
			pairedId = PlayerActor.getInstance().getEquipSlot(8);
		}
		else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 8) {
			pairedId = PlayerActor.getInstance().getEquipSlot(2);
		}
		// The cursor starts on the equipped row. If nothing is equipped it starts on row 0, and
		// the equipped and alternate rows stay -1.
		this.cursorIndex = 0;
		this.equippedIndex = -1;
		this.alternateIndex = -1;
		for (int j = 0; j < EquipMenu.currentItems.size(); ++j) {
			if (((Item)EquipMenu.currentItems.get(j)).getUid() == equippedId) {
				this.equippedIndex = j;
				this.cursorIndex = j;
				break;
			}
		}
		if (pairedId != 0) {
			for (int k = 0; k < EquipMenu.currentItems.size(); ++k) {
				if (((Item)EquipMenu.currentItems.get(k)).getUid() == pairedId) {
					this.alternateIndex = k;
					break;
				}
			}
		}
		// Clearing these stops update from reloading the tab again or equipping from a stale
		// selection.
		this.selectionChanged = false;
		this.tabStep = 0;
	}

	
	/**
	 * Caches the three weapon-type dialog rectangles from frame 11. It needs equipSsaFiles[2] to
	 * be loaded and is called at the end of loadAssets.
	 */
	private void initTitleRects() {
		this.dialogMask = 0;
		NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], 11);
		this.titleRects = new int[3][4];
		for (int i = 0; i < 3; ++i) {
			int[] partsPosition;
			if (i == 0) {
				partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "title_center0");
			}
			else if (i == 1) {
				partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "part 1");
			}
			else {
				partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "close_str");
			}
			this.titleRects[i][0] = partsPosition[0];
			this.titleRects[i][1] = partsPosition[1];
			this.titleRects[i][2] = partsPosition[2];
			this.titleRects[i][3] = partsPosition[3];
		}
	}

	
	private boolean canExtractCrysta() {
		// Needs a cursor item with at least one socket, crysta enabled natively, and a tab before
		// tabIslandBody. That is tabs 0 to 5 with dress-up on, or 0 to 4 without it. render greys
		// the crysta button when this is false.
		return EquipMenu.currentItems.size() != 0 && this.cursorIndex != -1 && ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount() != 0 && NativeConnection.isCrystaEnabled() && EquipMenu.tabIslandBody > EquipMenu.tabIndex;
	}

	
	private boolean isSameKind(final int n, final int n2) {
		final Item findItemAny = ItemManager.getInstance().findItemAny(n);
		final Item findItemAny2 = ItemManager.getInstance().findItemAny(n2);
		// False when either id does not resolve to an item, so an empty slot id never matches.
		return findItemAny != null && findItemAny2 != null && findItemAny.getSlotKind() == findItemAny2.getSlotKind();
	}

	
	/**
	 * Sets bits 0x1, 0x2 and 0x4, so the weapon-type dialog is drawn and takes all touches until
	 * its close hit.
	 */
	private void showConfirmDialog() {
		this.dialogMask = 7;
	}

	
	/**
	 * Runs after a successful destroy or after an extract result. It only acts when the crysta
	 * saved at request time is usable and the item has no related item. A special item is removed
	 * from the saved presets, and actionPhase then blocks touches until the save finishes.
	 */
	private void clearEquippedCrysta() {
		final Item findItemAny = ItemManager.getInstance().findItemAny(this.pendingItemId);
		if (this.pendingCrysta.isUsable() && !ItemManager.getInstance().containsRelatedItem(findItemAny)) {
			final int slot8 = PlayerActor.getInstance().getSlot8();
			final int uid = findItemAny.getUid();
			if (findItemAny.isSpecialItem()) {
				SubMenu.removePresetItem(uid);
				SubMenu.savePresets();
				this.actionPhase = 1;
			}
			// When the item is the one held in slot 8, the sub skill is cleared as well.
			if (slot8 != 0 && uid == slot8) {
				PlayerActor.getInstance().setSubSkill(0);
			}
			// Reloading rebuilds currentItems and the equipped rows from the updated inventory.
			this.loadTab(EquipMenu.tabIndex);
		}
	}

	
	/**
	 * While bit 0x4 is set this returns true even without a close hit, so handleTouch skips
	 * everything else that frame. Touch events come as name and action pairs, which is why the
	 * index steps by 2.
	 */
	private boolean handleDialogInput() {
		if ((this.dialogMask & 0x4) == 0x0) {
			return false;
		}
		for (int touchCount = NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[2]), i = 0; i < touchCount; i += 2) {
			final String s = NativeUImanager.touchEventNames[i];
			if (NativeUImanager.touchEventNames[i + 1].equals("DOWN") && s.equals("close_hit")) {
				this.dialogMask = 0;
				break;
			}
		}
		return true;
	}

	
	private void updateAnimations() {
	}

	
	/**
	 * Assets are released before the shared list is cleared. The list is static, so it would
	 * otherwise outlive the screen.
	 */
	@Override
	public void onRelease() {
		this.dragState = 0;
		this.unloadAssets();
		if (EquipMenu.currentItems != null) {
			EquipMenu.currentItems.clear();
		}
	}

	
	/**
	 * Frees the sub menu and the UI files loaded in loadAssets. It then calls sendEquipChange and
	 * requests bonus status, so equipment changes made on this screen are reported when it closes.
	 */
	@Override
	public void unloadAssets() {
		if (this.subMenu != null) {
			this.subMenu.release();
			this.subMenu = null;
		}
		this.resetPending();
		for (int i = 0; i < EquipMenu.equipSsaFiles.length; ++i) {
			NativeUImanager.deleteSsaFile(EquipMenu.equipSsaFiles[i]);
		}
		for (int j = 0; j < EquipMenu.partsBmpFiles.length; ++j) {}
		for (int k = 0; k < EquipMenu.scrollMenuFiles.length; ++k) {
			NativeUImanager.deleteSsaFile(EquipMenu.scrollMenuFiles[k]);
		}
		NativeUImanager.deleteSsaFile("/ui/equip_compare_window.dat");
		PlayerActor.getInstance().sendEquipChange();
		NativeConnection.RequestBonusStatusFromServer();
	}

	
	/**
	 * Draw order is: buttons and tab title, list and description, the 3D model clipped to bgRect,
	 * the compare window, the weapon-type dialog, the two selection dialogs, and finally any
	 * ShopSubDialog popup. Later layers cover earlier ones.
	 */
	public void render() {
		if (this.subMenu != null) {
			this.subMenu.draw();
			return;
		}
		// The turn rate is 45/100 of the frame delta, so a delta of 16 adds 7.2 to the angle.
		this.rotation += (float)(FrameTimer.getDeltaTime() * 45.0 / 100.0);
		Painter.end3D();
		Painter.setColor(-1);
		Painter.setFontSize(this.lineHeight);
		Painter.drawStringCenter(EquipMenu.labelTexts[0], this.buttonRects[0][0], this.buttonRects[0][1]);
		// The crysta button is greyed when canExtractCrysta is false. The preset button is greyed
		// while either selection dialog is shown.
		if (!this.canExtractCrysta()) {
			Painter.setColor(-8947849);
		}
		Painter.drawStringCenter(EquipMenu.labelTexts[5], this.buttonRects[1][0], this.buttonRects[1][1]);
		if (GameConfig.dressUpPresetEnabled != 0) {
			Painter.setColor(-1);
			if (this.selectionStateArr[0] != 0 || this.selectionStateArr[1] != 0) {
				Painter.setColor(-8947849);
			}
			Painter.setFontSize(this.lineHeight);
			Painter.drawStringCenter(EquipMenu.labelTexts[7], this.buttonRects[2][0], this.buttonRects[2][1]);
		}
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.scrollMenuFiles[0], "select_str");
		Painter.setFontSize(partsPosition[3] - partsPosition[1]);
		Painter.setColor(-1);
		final String tabLabel = ISFramework.getString(EquipMenu.tabLabelKeys[EquipMenu.tabIndex]);
		Painter.drawString(tabLabel, Painter.getCenteredX(partsPosition[2], partsPosition[0], partsPosition[3] - partsPosition[1], tabLabel), partsPosition[1]);
		final int size = EquipMenu.currentItems.size();
		this.drawItemList();
		if (size == 0) {
			if (GameConfig.unownedNoticeEnabled == 1) {
				this.drawUnownedEquipment();
			}
		}
		else {
			this.drawItemDescription();
		}
		// The near plane is set to 0.1 only while the model is drawn and is restored to 1.0
		// afterwards. isLegacyRenderOrder decides whether clipping or 3D mode starts first.
		Painter.zNear = 0.1f;
		if (ISFramework.isLegacyRenderOrder()) {
			Painter.begin3D();
			Painter.setClip(this.bgRect);
		}
		else {
			Painter.setClip(this.bgRect);
			Painter.begin3D();
		}
		Painter.getGL().glMatrixMode(5888);
		Painter.getGL().glLoadIdentity();
		// The eye and target share the clamped height 2 units apart on z, so vertical drags move
		// the view up and down without tilting it.
		this.cameraHeight = Math.max(this.cameraHeight, 0.5f);
		this.cameraHeight = Math.min(this.cameraHeight, 2.5f);
		GLU.gluLookAt(Painter.getGL(), 0.0f, this.cameraHeight, 2.0f, 0.0f, this.cameraHeight, 0.0f, 0.0f, 1.0f, 0.0f);
		// Only the upward pan is capped. cameraTarget.y keeps the offset it gains, while cameraPan
		// itself shrinks by 2% each frame, for example 0.25 then 0.245.
		this.cameraPan = Math.min(this.cameraPan, 0.25f);
		final Vector3 cameraTarget = this.cameraTarget;
		cameraTarget.y = (float)(cameraTarget.y - this.cameraPan * FrameTimer.getDeltaTime());
		PlayerActor.getInstance().renderModel(Vector3.ZERO, this.cameraTarget, this.rotation);
		this.cameraPan *= 0.98f;
		Painter.zNear = 1.0f;
		Painter.clearClip();
		Painter.end3D();
		if (this.isEquipTab()) {
			// The window frame is drawn for any valid cursor, but the numbers appear only when
			// compareVisible is set. The island-weapon tab shows descriptions instead of ATK and
			// DEF.
			if (this.cursorIndex != -1) {
				NativeUImanager.drawSsaOne("/ui/equip_compare_window.dat");
			}
			if (this.compareVisible) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_atk_center");
				Painter.setFontSize(partsPosition2[3] - partsPosition2[1]);
				if (EquipMenu.tabIndex == EquipMenu.tabIslandWeapon) {
					this.drawCrystaCompare();
				}
				else {
					this.drawCompareStats();
				}
			}
		}
		this.drawWeaponTypeDialog();
		if (this.selectionStateArr[0] != 0) {
			NativeUImanager.drawSsaOne(EquipMenu.equipSsaFiles[2]);
			// Frames 5 and 6 are slot selection for one or two sockets. Items reporting more than
			// two sockets are treated as having none.
			if (this.selectionStateArr[0] == 5 || this.selectionStateArr[0] == 6) {
				final String s = EquipMenu.messageTexts[0];
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "str0");
				partsPosition3[0] = (int)(partsPosition3[0] + (partsPosition3[2] - partsPosition3[0] - Painter.getStringWidth(s)) / 2.0f);
				Painter.setColor(-1);
				Painter.drawString(s, partsPosition3[0], partsPosition3[1]);
				final int size2 = EquipMenu.currentItems.size();
				int slotCount = 0;
				if (size2 > this.cursorIndex && this.cursorIndex >= 0) {
					slotCount = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
					if (slotCount > 2) {
						slotCount = 0;
					}
					final int[] crystaIds = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots();
					for (int i = 0; i < slotCount; ++i) {
						if (i == this.selectedSlot) {
							Painter.setColor(-1);
						}
						else {
							Painter.setColor(-6386827);
						}
						final int[] partsPosition4 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "name_str" + i);
						final ItemInfo crystaInfo = NativeConnection.getItemInfo(crystaIds[i]);
						Painter.drawString((crystaInfo == null) ? "" : crystaInfo.name, partsPosition4[0], partsPosition4[1]);
						if (i == this.selectedSlot) {
							Painter.setColor(-1);
							if (crystaInfo != null) {
								final String[] comments = new Item(crystaInfo).getComments();
								final int[] partsPosition5 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "iw_desc_str");
								// With the detail popup, the sixth comment string is replaced by
								// the three-dot marker, so the comments array must have at least
								// six entries.
								if (GameConfig.detailPopupEnabled == 1 && crystaInfo.id != 0) {
									comments[5] = ISFramework.getString("three_dot");
								}
								for (int j = 0; j < comments.length; ++j) {
									if (j % 2 == 0) {
										Painter.drawString(comments[j], partsPosition5[0], partsPosition5[1] + (partsPosition4[3] - partsPosition4[1]) * (j / 2));
									}
									else {
										Painter.drawStringRight(comments[j], partsPosition5[2], partsPosition5[1] + (partsPosition4[3] - partsPosition4[1]) * (j / 2));
									}
									if (j >= 5) {
										break;
									}
								}
							}
						}
					}
				}
			}
			else if (this.selectionStateArr[0] == EquipMenu.islandScrollTab) {
				final String s2 = EquipMenu.messageTexts[1];
				int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "str0");
				partsPosition6[0] = (int)(partsPosition6[0] + (partsPosition6[2] - partsPosition6[0] - Painter.getStringWidth(s2)) / 2.0f);
				Painter.setColor(-1);
				Painter.drawString(s2, partsPosition6[0], partsPosition6[1]);
				if (GameConfig.crystaScrollEnabled == 1) {
					final int[] viewport = this.crystaScroll.getClipRect();
					final int itemHeight = this.crystaScroll.getRowHeight();
					final int size3 = this.altItems.size();
					final int scrollPixels = this.crystaScroll.getScrollOffset();
					final int first = this.crystaScroll.getFirstVisibleIndex();
					final int min = Math.min(first + 6, size3);
					Painter.setClip(viewport);
					NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], EquipMenu.islandScrollTab);
					for (int max = Math.max(min, 5), k = first; k < max; ++k) {
						NativeUImanager.setPosition(EquipMenu.scrollMenuFiles[1], (int)(0 * Painter.getScreenScale().getScaleX()), (int)(k * (itemHeight * Painter.getScreenScale().getScaleY()) - scrollPixels * Painter.getScreenScale().getScaleY()));
						NativeUImanager.drawSsaOne(EquipMenu.scrollMenuFiles[1]);
						if (k < min) {
							if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
								final int[] partsPosition7 = NativeUImanager.getPartsPosition(EquipMenu.scrollMenuFiles[1], "item_str");
								// Crystas that fail isCompatible for the cursor item get their own
								// colour. Otherwise only the selected row is drawn in the default
								// colour.
								if (this.isCompatible((Item)this.altItems.get(k), (Item)EquipMenu.currentItems.get(this.cursorIndex))) {
									if (this.selectedItem == k) {
										Painter.setColor(-1);
									}
									else {
										Painter.setColor(-6386827);
									}
								}
								else {
									Painter.setColor(-65536);
								}
								Painter.drawString(((Item)this.altItems.get(k)).getName(), partsPosition7[0], partsPosition7[1]);
								Painter.drawStringRight((int)((Item)this.altItems.get(k)).getSlotCount() + " ", partsPosition7[2], partsPosition7[1]);
							}
						}
					}
					NativeUImanager.setPosition(EquipMenu.scrollMenuFiles[1], 0, 0);
					Painter.clearClip();
					Painter.setColor(-1);
				}
				else {
					for (int l = 0; l + this.scrollOffset < this.altItems.size() && l < 5; ++l) {
						if (l + this.scrollOffset == this.selectedItem) {
							Painter.setColor(-1);
						}
						else {
							Painter.setColor(-6386827);
						}
						partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "name_str" + l);
						Painter.drawString(((Item)this.altItems.get(this.scrollOffset + l)).getName(), partsPosition6[0], partsPosition6[1]);
						Painter.drawStringRight((int)((Item)this.altItems.get(this.scrollOffset + l)).getSlotCount() + " ", partsPosition6[2], partsPosition6[1]);
					}
				}
				if (this.selectedItem >= 0 && this.selectedItem < this.altItems.size()) {
					Painter.setColor(-1);
					final String[] comments2 = ((Item)this.altItems.get(this.selectedItem)).getComments();
					final int[] partsPosition9 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[2], "iw_desc_str");
					if (GameConfig.detailPopupEnabled == 1) {
						comments2[5] = ISFramework.getString("three_dot");
					}
					for (int n5 = 0; n5 < comments2.length; ++n5) {
						if (n5 % 2 == 0) {
							Painter.drawString(comments2[n5], partsPosition9[0], partsPosition9[1] + (partsPosition6[3] - partsPosition6[1]) * (n5 / 2));
						}
						else {
							Painter.drawStringRight(comments2[n5], partsPosition9[2], partsPosition9[1] + (partsPosition6[3] - partsPosition6[1]) * (n5 / 2));
						}
						if (n5 >= 5) {
							break;
						}
					}
				}
			}
		}
		if (this.selectionStateArr[1] != 0) {
			NativeUImanager.drawSsaOne(EquipMenu.equipSsaFiles[3]);
			// Frame 1 is the option menu. Each of the three options is greyed unless its
			// optionChecked flag is 1, and the extraction label is hidden when nameVisible is 0.
			if (this.selectionStateArr[1] == 1) {
				final String s4 = EquipMenu.messageTexts[2];
				final int[] partsPosition10 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str0");
				partsPosition10[0] = (int)(partsPosition10[0] + (partsPosition10[2] - partsPosition10[0] - Painter.getStringWidth(s4)) / 2.0f);
				Painter.setColor(-1);
				Painter.drawString(s4, partsPosition10[0], partsPosition10[1]);
				final String[] array4 = {
					EquipMenu.messageTexts[3], EquipMenu.messageTexts[4], EquipMenu.messageTexts[5]
				};
				if (EquipMenu.nameVisible == 0) {
					array4[1] = "???";
				}
				for (int n7 = 0; n7 < 3; ++n7) {
					final int[] partsPosition11 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str" + n7);
					partsPosition11[0] = (int)(partsPosition11[0] + (partsPosition11[2] - partsPosition11[0] - Painter.getStringWidth(array4[n7])) / 2.0f);
					if (this.optionChecked[n7] == 1) {
						Painter.setColor(-1);
					}
					else {
						Painter.setColor(-8947849);
					}
					Painter.drawString(array4[n7], partsPosition11[0], partsPosition11[1]);
				}
			}
			else if (this.selectionStateArr[1] == 3) {
				String s5 = "";
				if (this.menuState == 21) {
					s5 = EquipMenu.messageTexts[11];
				}
				else if (this.menuState == 7) {
					s5 = EquipMenu.messageTexts[12];
				}
				else if (this.menuState == 8) {
					s5 = EquipMenu.messageTexts[13];
				}
				else if (this.menuState == 12) {
					s5 = EquipMenu.messageTexts[14];
				}
				else if (this.menuState == 13) {
					s5 = EquipMenu.messageTexts[15];
				}
				else if (this.menuState == 19) {
					s5 = EquipMenu.messageTexts[16];
				}
				else if (this.menuState == 20) {
					s5 = EquipMenu.messageTexts[17];
				}
				else if (this.menuState == 22) {
					s5 = EquipMenu.messageTexts[18];
				}
				else if (this.menuState == 23) {
					s5 = EquipMenu.messageTexts[19];
				}
				else if (this.menuState == 24) {
					s5 = EquipMenu.messageTexts[21];
				}
				else if (this.menuState == 25) {
					s5 = EquipMenu.messageTexts[22];
				}
				final int[] partsPosition12 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str0");
				partsPosition12[0] = (int)(partsPosition12[0] + (partsPosition12[2] - partsPosition12[0] - Painter.getStringWidth(s5)) / 2.0f);
				Painter.setColor(-1);
				Painter.drawString(s5, partsPosition12[0], partsPosition12[1]);
				if (this.menuState == 6) {
					Painter.setColor(-8947849);
				}
				final String s6 = EquipMenu.labelTexts[6];
				final int[] partsPosition13 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str0");
				partsPosition13[0] = (int)(partsPosition13[0] + (partsPosition13[2] - partsPosition13[0] - Painter.getStringWidth(s6)) / 2.0f);
				Painter.drawString(s6, partsPosition13[0], partsPosition13[1]);
			}
			else if (this.selectionStateArr[1] == 2) {
				String s7 = "";
				if (this.menuState == 4) {
					s7 = EquipMenu.messageTexts[6] + EquipMenu.messageTexts[10];
				}
				else if (this.menuState == 6 || this.menuState == 11 || this.menuState == 18) {
					s7 = EquipMenu.messageTexts[9];
				}
				else if (this.menuState == 17) {
					s7 = EquipMenu.messageTexts[20];
				}
				final int[] partsPosition14 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str0");
				Painter.setColor(-1);
				Painter.drawString(s7, partsPosition14[0], partsPosition14[1]);
				if (this.menuState == 6 || this.menuState == 11 || this.menuState == 18) {
					Painter.setColor(-8947849);
				}
				final String s8 = EquipMenu.labelTexts[2];
				final int[] partsPosition15 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str0");
				partsPosition15[0] = (int)(partsPosition15[0] + (partsPosition15[2] - partsPosition15[0] - Painter.getStringWidth(s8)) / 2.0f);
				Painter.drawString(s8, partsPosition15[0], partsPosition15[1]);
				final String s9 = EquipMenu.labelTexts[3];
				final int[] partsPosition16 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str1");
				partsPosition16[0] = (int)(partsPosition16[0] + (partsPosition16[2] - partsPosition16[0] - Painter.getStringWidth(s9)) / 2.0f);
				Painter.drawString(s9, partsPosition16[0], partsPosition16[1]);
			}
			else if (this.selectionStateArr[1] == 4) {
				final String[] array10 = { "", "", "" };
				final String[] array11 = { "", "" };
				String s10;
				if (this.selectedCrysta != null) {
					s10 = this.selectedCrysta.name;
				}
				else {
					s10 = ISFramework.getString("unknown_crysta");
				}
				if (this.menuState == 5) {
					final String format = String.format(ISFramework.getString("format_lost_to"), s10);
					array10[0] = ISFramework.getString("equipted_crysta");
					array10[1] = format;
					array10[2] = ISFramework.getString("are_you_ok");
					array11[0] = ISFramework.getString("yes");
					array11[1] = ISFramework.getString("no");
				}
				else if (this.menuState == 16 || this.menuState == 18) {
					// Reads altItems[selectedItem] and the cursor row, so these must still be
					// valid when state 16 or 18 is drawn.
					final String format2 = String.format(ISFramework.getString("format_extract_crysta"), ((Item)this.altItems.get(this.selectedItem)).getName(), Short.valueOf(((Item)this.altItems.get(this.selectedItem)).getSlotCount()));
					array10[0] = ISFramework.getString("equip_name") + ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getName();
					array10[1] = ISFramework.getString("extract_target") + s10;
					array10[2] = format2;
					array11[0] = ISFramework.getString("extract");
					array11[1] = ISFramework.getString("quit");
				}
				else if (this.menuState == 10 || this.menuState == 11) {
					final String format3 = String.format(ISFramework.getString("format_destroy_to"), s10);
					array10[0] = ISFramework.getString("equipt_crysta_now");
					array10[1] = format3;
					array10[2] = ISFramework.getString("are_you_ok");
					array11[0] = ISFramework.getString("yes");
					array11[1] = ISFramework.getString("no");
				}
				Painter.setColor(-1);
				final int[] partsPosition17 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str0");
				Painter.drawString(array10[0], partsPosition17[0], partsPosition17[1]);
				final int[] partsPosition18 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str1");
				Painter.drawString(array10[1], partsPosition18[0], partsPosition18[1]);
				final int[] partsPosition19 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "str2");
				Painter.drawString(array10[2], partsPosition19[0], partsPosition19[1]);
				if (this.menuState == 11) {
					Painter.setColor(-8947849);
				}
				final int[] partsPosition20 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str0");
				partsPosition20[0] = (int)(partsPosition20[0] + (partsPosition20[2] - partsPosition20[0] - Painter.getStringWidth(array11[0])) / 2.0f);
				if (GameConfig.singleTapConfirm == 1) {
					Painter.setColor(-1);
				}
				else if (this.confirmStep == 1) {
					Painter.setColor(-1);
				}
				else {
					Painter.setColor(-8947849);
				}
				Painter.drawString(array11[0], partsPosition20[0], partsPosition20[1]);
				final int[] partsPosition21 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[3], "name_str1");
				partsPosition21[0] = (int)(partsPosition21[0] + (partsPosition21[2] - partsPosition21[0] - Painter.getStringWidth(array11[1])) / 2.0f);
				if (GameConfig.singleTapConfirm == 1) {
					Painter.setColor(-1);
				}
				else if (this.confirmStep == 0) {
					Painter.setColor(-1);
				}
				else {
					Painter.setColor(-8947849);
				}
				Painter.drawString(array11[1], partsPosition21[0], partsPosition21[1]);
			}
		}
		// The popup closes itself when the cursor row is gone, and returning early keeps it above
		// everything else.
		if (this.switchPending) {
			if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
				final Item item = (Item)EquipMenu.currentItems.get(this.cursorIndex);
				ShopSubDialog.getInstance().drawDialog(item);
				return;
			}
			this.switchPending = false;
		}
		else {
			if (this.crystaDetailOpen) {
				if (this.cursorIndex >= 0 && this.cursorIndex < EquipMenu.currentItems.size()) {
					// Builds a temporary Item from the crysta id in the selected socket so the
					// same popup can show it.
					final Item item2 = new Item(NativeConnection.getItemInfo(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots()[this.selectedSlot]));
					ShopSubDialog.getInstance().drawDialog(item2);
				}
				else {
					this.crystaDetailOpen = false;
				}
				return;
			}
			if (this.itemDetailOpen) {
				if (this.selectedItem >= 0 && this.selectedItem < this.altItems.size()) {
					final Item item3 = (Item)this.altItems.get(this.selectedItem);
					ShopSubDialog.getInstance().drawDialog(item3);
				}
				else {
					this.itemDetailOpen = false;
				}
			}
		}
	}
	
	/**
	 * Builds the static tab tables from the config flags. slotOrder, tabTypes and tabLabelKeys are
	 * all indexed by tabIndex. With islandEquipEnabled off, tabTypes has five entries, so tabs
	 * wrap after the special tab.
	 */
	public EquipMenu() {
		this.tabStep = 0;
		this.compareRowHeight = 0;
		this.cursorIndex = -1;
		this.equippedIndex = -1;
		this.alternateIndex = -1;
		this.selectionChanged = false;
		this.visibleRowsFinal = 5;
		this.compareMode = 0;
		this.confirmStep = 0;
		this.scrollOffset = 0;
		this.scrollBarY = 0;
		this.scrollDirty = false;
		this.switchPending = false;
		this.crystaDetailOpen = false;
		this.itemDetailOpen = false;
		this.subMenu = null;
		this.dialogMask = 0;
		// The tab layout depends on whether the dress-up weapon tab is enabled
		if (GameConfig.dressUpWeaponEnabled == 1) {
			EquipMenu.slotOrder = new int[] { 2, 0, 1, 4, 5, 8, 6, 7, 3 };
		}
		else {
			EquipMenu.slotOrder = new int[] { 2, 0, 1, 4, 5, 6, 7, 3 };
		}
		if (PlayerActor.islandEquipEnabled == 1) {
			if (GameConfig.dressUpWeaponEnabled == 1) {
				EquipMenu.tabTypes = new int[] { 3, 20, 36, 36, 52, 8, 132, 148, 148 };
			}
			else {
				EquipMenu.tabTypes = new int[] { 3, 20, 36, 36, 52, 132, 148, 148 };
			}
		}
		else {
			EquipMenu.tabTypes = new int[] { 3, 20, 36, 36, 52 };
		}
		if (GameConfig.dressUpWeaponEnabled == 1) {
			EquipMenu.tabWeapon = 0;
			EquipMenu.tabBody = 1;
			EquipMenu.tabAppend = 2;
			EquipMenu.tabAccessories = 3;
			EquipMenu.tabSpecial = 4;
			EquipMenu.tabIslandWeapon = 5;
			EquipMenu.tabIslandBody = 6;
			EquipMenu.tabIslandAppend = 7;
			EquipMenu.tabIslandAccessories = 8;
			EquipMenu.dressUpTabStart = 5;
		}
		else {
			EquipMenu.tabWeapon = 0;
			EquipMenu.tabBody = 1;
			EquipMenu.tabAppend = 2;
			EquipMenu.tabAccessories = 3;
			EquipMenu.tabSpecial = 4;
			EquipMenu.tabIslandWeapon = -1;
			EquipMenu.tabIslandBody = 5;
			EquipMenu.tabIslandAppend = 6;
			EquipMenu.tabIslandAccessories = 7;
			EquipMenu.dressUpTabStart = 5;
		}
		if (GameConfig.dressUpWeaponEnabled == 1) {
			EquipMenu.tabLabelKeys = new String[] { "equip_weapon", "equip_body", "equip_append", "equip_accessories", "equip_special", "equip_iweapon", "equip_ibody", "equip_iappend", "equip_iaccessories" };
		}
		else {
			EquipMenu.tabLabelKeys = new String[] { "equip_weapon", "equip_body", "equip_append", "equip_accessories", "equip_special", "equip_ibody", "equip_iappend", "equip_iaccessories" };
		}
		// Arrays sized for their readers: compareRects matches the eight compareStatNames and
		// statRects the two dress-up lines.
		this.bgRect = new int[4];
		this.cameraTarget = new Vector3();
		this.selectionStateArr = new int[2];
		this.requestedState = new int[2];
		this.optionChecked = new int[3];
		this.itemScroll = new ListScroller();
		this.crystaScroll = new ListScroller();
		this.altItems = new Vector();
		this.compareRects = new int[8][2];
		this.arrowRect = new int[1][2];
		this.statRects = new int[2][2];
	}
	
	/**
	 * Loads every UI file on the base bitmap, adds the other bitmaps, caches layout rectangles,
	 * resets all selection and camera state, loads tab 0 and backs up the equip slots. It must run
	 * after the constructor, which fills slotOrder and tabTypes.
	 */
	public void loadAssets() {
		final String basePath = AssetPaths.basePath;
		NativeUImanager.loadSsaFile(basePath, EquipMenu.equipSsaFiles[0], EquipMenu.partsBmpFiles[0], 2.0f);
		NativeUImanager.loadSsaFileB(basePath, EquipMenu.equipSsaFiles[1], EquipMenu.partsBmpFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(basePath, EquipMenu.equipSsaFiles[2], EquipMenu.partsBmpFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(basePath, EquipMenu.equipSsaFiles[3], EquipMenu.partsBmpFiles[0], 1.0f);
		NativeUImanager.loadSsaFile(basePath, EquipMenu.scrollMenuFiles[0], EquipMenu.partsBmpFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(basePath, EquipMenu.scrollMenuFiles[1], EquipMenu.partsBmpFiles[0], 1.0f);
		// Starts at 1 because entry 0 is already the base bitmap of each file.
		for (int i = 1; i < EquipMenu.partsBmpFiles.length; ++i) {
			NativeUImanager.AddBmpFile(basePath, EquipMenu.equipSsaFiles[0], EquipMenu.partsBmpFiles[i]);
			NativeUImanager.AddBmpFile(basePath, EquipMenu.equipSsaFiles[1], EquipMenu.partsBmpFiles[i]);
			NativeUImanager.AddBmpFile(basePath, EquipMenu.equipSsaFiles[2], EquipMenu.partsBmpFiles[i]);
			NativeUImanager.AddBmpFile(basePath, EquipMenu.equipSsaFiles[3], EquipMenu.partsBmpFiles[i]);
			NativeUImanager.AddBmpFile(basePath, EquipMenu.scrollMenuFiles[0], EquipMenu.partsBmpFiles[i]);
			NativeUImanager.AddBmpFile(basePath, EquipMenu.scrollMenuFiles[1], EquipMenu.partsBmpFiles[i]);
		}
		// The main screen uses frame 1 when the preset button is enabled and frame 0 otherwise.
		if (GameConfig.dressUpPresetEnabled == 0) {
			NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[0], 0);
		}
		else {
			NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[0], 1);
		}
		NativeUImanager.gotoFrame(EquipMenu.scrollMenuFiles[1], 1);
		NativeUImanager.gotoFrame(EquipMenu.scrollMenuFiles[0], 1);
		this.itemScroll.setup(EquipMenu.scrollMenuFiles[0], "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
		this.itemScroll.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
		// The scroller reads its parts from the crysta list frame, so that frame is selected
		// first.
		if (GameConfig.crystaScrollEnabled == 1) {
			NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], EquipMenu.islandScrollTab);
			this.crystaScroll.setup(EquipMenu.equipSsaFiles[2], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
			this.crystaScroll.setVisibleRows(5, ListScroller.ScrollEvent.TOUCH_UP);
		}
		// bgRect turns the charahit part into x, y from the bottom, width and height. For a part
		// at (100,200)-(500,800) on a 1280-high screen it gives [100, 480, 400, 600].
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], "charahit");
		this.bgRect[0] = partsPosition[0];
		this.bgRect[1] = Painter.getScreenHeight() - partsPosition[3];
		this.bgRect[2] = partsPosition[2] - this.bgRect[0];
		this.bgRect[3] = Painter.getScreenHeight() - partsPosition[1] - this.bgRect[1];
		this.compareVisible = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("EQUIP_MENU_DRAW_COMPARE", true);
		NativeUImanager.loadSsaFileB(basePath, "/ui/equip_compare_window.dat", EquipMenu.partsBmpFiles[0], 1.5f);
		NativeUImanager.AddBmpFile(basePath, "/ui/equip_compare_window.dat", EquipMenu.partsBmpFiles[2]);
		NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
		// The rectangles are always read from frame 1, and the window switches to frame 2
		// afterwards only if the numbers are hidden.
		for (int j = 0; j < 8; ++j) {
			final int[] partsPosition2 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", EquipMenu.compareStatNames[j]);
			this.compareRects[j][0] = partsPosition2[0];
			this.compareRects[j][1] = partsPosition2[1];
		}
		final int[] partsPosition3 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", EquipMenu.arrowHitNames[0]);
		this.arrowRect[0][0] = partsPosition3[0];
		this.arrowRect[0][1] = partsPosition3[1];
		final int[] partsPosition4 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_atk_str");
		this.statRects[0][0] = partsPosition4[0];
		this.statRects[0][1] = partsPosition4[1];
		final int[] partsPosition5 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_def_str");
		this.statRects[1][0] = partsPosition5[0];
		this.statRects[1][1] = partsPosition5[1];
		if (!this.compareVisible) {
			NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
		}
		final int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[1], "item1_hit");
		final int[] partsPosition7 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[1], "item2_hit");
		this.compareRowHeight = Math.abs(partsPosition7[1] - partsPosition6[1]);
		this.buttonRects = new int[EquipMenu.centerNames.length][2];
		final int[] partsPosition8 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], EquipMenu.centerNames[0]);
		// The back button's part height sets the font size used for buttons and dialogs.
		this.lineHeight = partsPosition8[3] - partsPosition8[1];
		for (int k = 0; k < EquipMenu.centerNames.length; ++k) {
			final int[] partsPosition9 = NativeUImanager.getPartsPosition(EquipMenu.equipSsaFiles[0], EquipMenu.centerNames[k]);
			this.buttonRects[k][0] = partsPosition9[0];
			this.buttonRects[k][1] = partsPosition9[1];
		}
		this.rotation = 0.0f;
		this.cameraHeight = 1.75f;
		this.cameraPan = 0.0f;
		this.dragState = 0;
		this.selectedItem = -1;
		this.selectedSlot = -1;
		this.menuState = 0;
		this.requestedState[0] = 0;
		this.selectionStateArr[0] = 0;
		this.requestedState[1] = 0;
		this.selectionStateArr[1] = 0;
		// Both selection dialogs start hidden, matching selectionStateArr, so update does not call
		// gotoFrame until something is requested.
		NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], 0);
		NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[3], this.selectionStateArr[1]);
		EquipMenu.tabIndex = 0;
		this.loadTab(0);
		this.descPageIndex = 0;
		this.scrollDirty = false;
		// The equip slots are backed up before any change is made on this screen.
		PlayerActor.getInstance().backupEquipSlots();
		PlayerActor.getInstance().resetAnim();
		this.switchPending = false;
		this.crystaDetailOpen = false;
		this.itemDetailOpen = false;
		this.pendingCrysta = null;
		this.pendingItemId = 0;
		this.actionPhase = 0;
		// Called last because it leaves equipSsaFiles[2] on frame 11 after reading its parts.
		this.initTitleRects();
	}

	
	/**
	 * Applies what handleTouch requested, in this order: sub menu, save wait, scroll bar, tab
	 * change, equip change, dialog frames, server polling, and scroller updates.
	 */
	public void update() {
		if (this.subMenu != null) {
			// When the sub menu closes, the tab is reloaded and the compare preference is read
			// again, with the window frame set to match.
			if (SubMenu.isClosed()) {
				this.subMenu.release();
				this.subMenu = null;
				this.loadTab(EquipMenu.tabIndex);
				this.compareVisible = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("EQUIP_MENU_DRAW_COMPARE", true);
				if (this.compareVisible) {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
				}
				else {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
				}
			}
			else {
				this.subMenu.update();
			}
			return;
		}
		if (this.actionPhase != 0) {
			if (SubMenu.isSaveFinished()) {
				this.actionPhase = 0;
			}
		}
		this.updateAnimations();
		if (this.scrollDirty) {
			NativeUImanager.changePosition(EquipMenu.equipSsaFiles[2], "scroll_icon", 0, this.scrollBarY);
			this.scrollDirty = false;
		}
		if (this.tabStep != 0) {
			this.loadTab(EquipMenu.tabIndex + this.tabStep);
			// Tabs with a single description page always start on page 0.
			if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 4 || EquipMenu.dressUpTabStart <= EquipMenu.tabIndex) {
				this.descPageIndex = 0;
			}
		}
		if (this.selectionChanged) {
			// Only slots 4, 5, 8, 6, 7 and 3 can be emptied. Slots 0, 1 and 2 have no case, so a
			// second tap on their equipped row does nothing.
			if (this.equippedIndex == this.cursorIndex) {
				// Selecting the equipped item again unequips it in optional slots
				switch (EquipMenu.slotOrder[EquipMenu.tabIndex]) {
					case 4: {
						PlayerActor.getInstance().equipItem(0);
						this.equippedIndex = -1;
						PlayerActor.getInstance().updateWithNativeLock();
						break;
					}
					case 5: {
						PlayerActor.getInstance().setSlot5(0);
						this.equippedIndex = -1;
						PlayerActor.getInstance().updateWithNativeLock();
						break;
					}
					case 8: {
						PlayerActor.getInstance().setSubSkill(0);
						this.equippedIndex = -1;
						break;
					}
					case 6: {
						PlayerActor.getInstance().equipBuff(0);
						this.equippedIndex = -1;
						break;
					}
					case 7: {
						PlayerActor.getInstance().setAccessory(0);
						this.equippedIndex = -1;
						break;
					}
					case 3: {
						PlayerActor.getInstance().setBodyItem(0);
						this.equippedIndex = -1;
						break;
					}
				}
			}
			else if (this.alternateIndex != this.cursorIndex) {
				switch (EquipMenu.slotOrder[EquipMenu.tabIndex]) {
					case 0: {
						PlayerActor.getInstance().equipAccess(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 1: {
						PlayerActor.getInstance().equipSkill(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 2: {
						PlayerActor.getInstance().setWeapon(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						this.rotation = 0.0f;
						break;
					}
					case 3: {
						PlayerActor.getInstance().setBodyItem(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 4: {
						PlayerActor.getInstance().equipItem(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 5: {
						PlayerActor.getInstance().setSlot5(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 6: {
						PlayerActor.getInstance().equipBuff(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					case 7: {
						PlayerActor.getInstance().setAccessory(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						break;
					}
					// Equipping slot 8 can open the weapon-type dialog when the new item's slot
					// kind differs from slot 2.
					case 8: {
						PlayerActor.getInstance().setSubSkill(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid());
						this.rotation = 0.0f;
						if (this.isEquipChangeNeeded()) {
							this.showConfirmDialog();
						}
						break;
					}
				}
				this.equippedIndex = this.cursorIndex;
				PlayerActor.getInstance().updateWithNativeLock();
			}
			this.selectionChanged = false;
		}
		if (this.selectionStateArr[0] != this.requestedState[0]) {
			// Opening the hand-scrolled crysta list resets its offset. The bar icon is scaled to
			// 50 divided by the list size (10 crystas give 5.0, 25 give 2.0), or to 0 when five or
			// fewer fit.
			if (this.requestedState[0] == EquipMenu.islandScrollTab && GameConfig.crystaScrollEnabled != 1) {
				this.scrollBarY = 0;
				this.scrollOffset = 0;
				if (this.altItems.size() > 5) {
					final float n = 50.0f / this.altItems.size();
					NativeUImanager.changeScale(EquipMenu.equipSsaFiles[2], "scroll_icon", 1.0f, n);
				}
				else {
					NativeUImanager.changeScale(EquipMenu.equipSsaFiles[2], "scroll_icon", 1.0f, 0.0f);
				}
				NativeUImanager.changePosition(EquipMenu.equipSsaFiles[2], "scroll_icon", 0, 0);
			}
			NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[2], this.selectionStateArr[0] = this.requestedState[0]);
		}
		if (this.selectionStateArr[1] != this.requestedState[1]) {
			// Entering frame 4 captures the crysta in the selected socket for the confirmation
			// text. It is null when the socket is empty or out of range.
			if (this.requestedState[1] == 4) {
				final int[] crystaIds = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots();
				if (this.selectedSlot < crystaIds.length) {
					if (crystaIds[this.selectedSlot] != 0) {
						this.selectedCrysta = NativeConnection.getItemInfo(crystaIds[this.selectedSlot]);
					}
					else {
						this.selectedCrysta = null;
					}
				}
				else {
					this.selectedCrysta = null;
				}
			}
			NativeUImanager.gotoFrame(EquipMenu.equipSsaFiles[3], this.selectionStateArr[1] = this.requestedState[1]);
		}
		// Waits for the server result of a crysta operation, or times out
		if (this.menuState == 6 || this.menuState == 11 || this.menuState == 18) {
			// A positive result reloads the tab and the candidate list and opens message frame 3.
			// Result 1 is success. For extraction, 2 means failure and any other value means there
			// is no space.
			final int crystaCheck = NativeConnection.crystaCheck();
			if (crystaCheck > 0) {
				NativeConnection.clearCrystaResult();
				this.loadTab(EquipMenu.tabIndex);
				if (this.menuState == 18) {
					this.altItems = ItemManager.getInstance().getItemsByCodes(new int[] { 8011, 8012 });
				}
				else {
					this.altItems = ItemManager.getInstance().getTypeSixItems();
				}
				this.requestedState[1] = 3;
				if (crystaCheck == 1) {
					if (this.menuState == 6) {
						this.menuState = 7;
					}
					else if (this.menuState == 11) {
						this.menuState = 12;
						// clearEquippedCrysta runs after loadTab, so it sees the reloaded list,
						// and it reloads again if it acts.
						this.clearEquippedCrysta();
					}
					else if (this.menuState == 18) {
						this.menuState = 19;
						this.clearEquippedCrysta();
						ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("crysta_extract_success"));
					}
				}
				else if (this.menuState == 6) {
					this.menuState = 8;
				}
				else if (this.menuState == 11) {
					this.menuState = 13;
				}
				else if (this.menuState == 18) {
					if (crystaCheck == 2) {
						this.menuState = 20;
						this.clearEquippedCrysta();
						ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("crysta_extract_failure"));
					}
					else {
						this.menuState = 23;
						ChatLog.getInstance().addMessage(7, 0, ISFramework.getString("crysta_nospace"));
					}
				}
			}
			else if ((this.pendingTimer -= FrameTimer.getDeltaTime()) <= 0.0) {
				this.loadTab(EquipMenu.tabIndex);
				if (this.menuState == 18) {
					this.altItems = ItemManager.getInstance().getItemsByCodes(new int[] { 8011, 8012 });
				}
				else {
					this.altItems = ItemManager.getInstance().getTypeSixItems();
				}
				this.menuState = 0;
				this.requestedState[0] = 0;
				this.requestedState[1] = 0;
			}
		}
		// Scrollers receive the current list sizes every frame so their limits follow reloads.
		this.itemScroll.update(EquipMenu.currentItems.size());
		if (GameConfig.crystaScrollEnabled == 1) {
			this.crystaScroll.update(this.altItems.size());
		}
	}

	
	/**
	 * Input goes to the first layer that applies: sub menu, save wait, open popups, the compare
	 * arrow, the weapon-type dialog, then the message dialog, the selection dialog and finally the
	 * main screen.
	 */
	public void handleTouch() {
		if (this.subMenu != null) {
			this.subMenu.handleTouch();
			return;
		}
		if (this.actionPhase != 0) {
			return;
		}
		if (this.switchPending) {
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				this.switchPending = false;
			}
			return;
		}
		if (this.crystaDetailOpen) {
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				this.crystaDetailOpen = false;
			}
			return;
		}
		if (this.itemDetailOpen) {
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				this.itemDetailOpen = false;
			}
			return;
		}
		// On equip tabs the compare arrow toggles the numbers, switches the window frame and
		// stores the choice in preferences.
		if (this.isEquipTab()) {
			final int touchCount = NativeUImanager.collectTouchEvents("/ui/equip_compare_window.dat");
			int n = -1;
			for (int i = 0; i < touchCount; i += 2) {
				final String s = NativeUImanager.touchEventNames[i];
				if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
					for (int j = 0; j < EquipMenu.arrowHitNames.length; ++j) {
						if (s.equals(EquipMenu.arrowHitNames[j])) {
							ISFramework.consumeTouch(i);
							n = j;
						}
					}
				}
			}
			if (n == 0) {
				this.compareVisible = !this.compareVisible;
				if (this.compareVisible) {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
				}
				else {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
				}
				final SharedPreferences.Editor edit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
				edit.putBoolean("EQUIP_MENU_DRAW_COMPARE", this.compareVisible);
				edit.commit();
			}
		}
		if (this.handleDialogInput()) {
			return;
		}
		// equipSsaFiles[3] dialog: name_hit0..2 act according to menuState.
		if (this.selectionStateArr[1] != 0) {
			for (int touchCount2 = NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[3]), k = 0; k < touchCount2; k += 2) {
				final String s2 = NativeUImanager.touchEventNames[k];
				if (NativeUImanager.touchEventNames[k + 1].equals("DOWN")) {
					for (int l = 0; l < 3; ++l) {
						if (s2.equals("name_hit" + l)) {
							// Option menu. 0 attaches, moving to list state 3 or to message 21
							// when there are no crystas. 1 extracts, moving to tool list 15,
							// message 22 or message 25. 2 destroys, moving to confirmation 10.
							if (this.menuState == 2) {
								if (l == 0 && this.optionChecked[0] == 1) {
									this.altItems = ItemManager.getInstance().getTypeSixItems();
									if (this.altItems.size() > 0) {
										this.menuState = 3;
										this.selectedItem = -1;
										this.requestedState[0] = EquipMenu.islandScrollTab;
										this.requestedState[1] = 0;
									}
									else {
										this.menuState = 21;
										this.selectedItem = -1;
										this.requestedState[1] = 3;
									}
									ISFramework.consumeTouch(k);
								}
								else if (l == 1 && this.optionChecked[1] == 1) {
									if (this.compareMode == 1) {
										this.menuState = 25;
										this.selectedItem = -1;
										this.requestedState[1] = 3;
									}
									else {
										this.altItems = ItemManager.getInstance().getItemsByCodes(new int[] { 8011, 8012 });
										if (this.altItems.size() > 0) {
											this.menuState = 15;
											this.selectedItem = -1;
											this.requestedState[0] = EquipMenu.islandScrollTab;
											this.requestedState[1] = 0;
										}
										else {
											this.menuState = 22;
											this.selectedItem = -1;
											this.requestedState[1] = 3;
										}
									}
									ISFramework.consumeTouch(k);
								}
								else if (l == 2 && this.optionChecked[2] == 1) {
									this.confirmStep = 0;
									this.menuState = 10;
									this.requestedState[1] = 4;
									ISFramework.consumeTouch(k);
								}
							}
							else if (this.menuState == 10) {
								if (l == 0) {
									if (GameConfig.singleTapConfirm == 1) {
										final int itemId = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid();
										NativeConnection.crystaAttach(itemId, 0, this.selectedSlot);
										this.pendingItemId = itemId;
										this.pendingCrysta = NativeConnection.getItemInfo(ItemManager.getInstance().findItemAny(itemId).getSlots()[this.selectedSlot]);
										this.selectedItem = -1;
										this.selectedSlot = -1;
										this.menuState = 11;
										this.pendingTimer = 5000.0;
										ISFramework.consumeTouch(k);
										this.confirmStep = 1;
									}
									else if (this.confirmStep == 1) {
										final int itemId2 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid();
										NativeConnection.crystaAttach(itemId2, 0, this.selectedSlot);
										this.pendingItemId = itemId2;
										this.pendingCrysta = NativeConnection.getItemInfo(ItemManager.getInstance().findItemAny(itemId2).getSlots()[this.selectedSlot]);
										this.selectedItem = -1;
										this.selectedSlot = -1;
										this.menuState = 11;
										this.pendingTimer = 5000.0;
										ISFramework.consumeTouch(k);
									}
									else {
										this.confirmStep = 1;
									}
								}
								else {
									if (GameConfig.singleTapConfirm == 1) {
										int slotCount = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
										if (slotCount > 2) {
											slotCount = 0;
										}
										this.menuState = 1;
										// Cancelling returns to slot selection. slotCount+4 gives
										// frame 5 for one socket and 6 for two.
										this.requestedState[0] = slotCount + 4;
										this.requestedState[1] = 0;
										ISFramework.consumeTouch(k);
										this.confirmStep = 0;
									}
									else if (this.confirmStep == 0) {
										int slotCount2 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
										if (slotCount2 > 2) {
											slotCount2 = 0;
										}
										this.menuState = 1;
										this.requestedState[0] = slotCount2 + 4;
										this.requestedState[1] = 0;
										ISFramework.consumeTouch(k);
									}
									else {
										this.confirmStep = 0;
									}
								}
							}
							else if (this.menuState == 16) {
								if (l == 0) {
									if (GameConfig.singleTapConfirm == 1) {
										this.menuState = 17;
										this.requestedState[1] = 2;
										ISFramework.consumeTouch(k);
										this.confirmStep = 1;
									}
									else if (this.confirmStep == 1) {
										this.menuState = 17;
										this.requestedState[1] = 2;
									}
									else {
										this.confirmStep = 1;
									}
								}
								else {
									if (GameConfig.singleTapConfirm == 1) {
										int slotCount3 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
										if (slotCount3 > 2) {
											slotCount3 = 0;
										}
										this.menuState = 1;
										this.requestedState[0] = slotCount3 + 4;
										this.requestedState[1] = 0;
										ISFramework.consumeTouch(k);
										this.confirmStep = 0;
									}
									else if (this.confirmStep == 0) {
										int slotCount4 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
										if (slotCount4 > 2) {
											slotCount4 = 0;
										}
										this.menuState = 1;
										this.requestedState[0] = slotCount4 + 4;
										this.requestedState[1] = 0;
										ISFramework.consumeTouch(k);
									}
									else {
										this.confirmStep = 0;
									}
								}
							}
							else if (this.menuState == 17) {
								// Both ways into state 17 leave confirmStep at 1, so one tap on
								// accept is enough unless cancel was tapped first. Accepting sends
								// crystaExtract with the chosen tool and waits in state 18.
								if (l == 0) {
									if (this.confirmStep == 1) {
										final int itemId3 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid();
										NativeConnection.crystaExtract(itemId3, ((Item)this.altItems.get(this.selectedItem)).getUid(), this.selectedSlot);
										this.pendingItemId = itemId3;
										this.pendingCrysta = NativeConnection.getItemInfo(ItemManager.getInstance().findItemAny(itemId3).getSlots()[this.selectedSlot]);
										this.selectedItem = -1;
										this.selectedSlot = -1;
										this.menuState = 18;
										this.pendingTimer = 5000.0;
										ISFramework.consumeTouch(k);
									}
									else {
										this.confirmStep = 1;
									}
								}
								else if (this.confirmStep == 0) {
									int slotCount5 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
									if (slotCount5 > 2) {
										slotCount5 = 0;
									}
									this.menuState = 1;
									this.requestedState[0] = slotCount5 + 4;
									this.requestedState[1] = 0;
									ISFramework.consumeTouch(k);
								}
								else {
									this.confirmStep = 0;
								}
							}
							else if (this.menuState == 5) {
								if (l == 0) {
									if (GameConfig.singleTapConfirm == 1) {
										this.menuState = 4;
										this.requestedState[1] = 2;
										ISFramework.consumeTouch(k);
										this.confirmStep = 1;
									}
									else if (this.confirmStep == 1) {
										this.menuState = 4;
										this.requestedState[1] = 2;
										ISFramework.consumeTouch(k);
									}
									else {
										this.confirmStep = 1;
									}
								}
								else if (GameConfig.singleTapConfirm == 1) {
									this.menuState = 3;
									this.selectedItem = -1;
									this.requestedState[0] = EquipMenu.islandScrollTab;
									this.requestedState[1] = 0;
									ISFramework.consumeTouch(k);
									this.confirmStep = 0;
								}
								else if (this.confirmStep == 0) {
									this.menuState = 3;
									this.selectedItem = -1;
									this.requestedState[0] = EquipMenu.islandScrollTab;
									this.requestedState[1] = 0;
									ISFramework.consumeTouch(k);
								}
								else {
									this.confirmStep = 0;
								}
							}
							else if (this.menuState == 4) {
								if (l == 0) {
									ISFramework.consumeTouch(k);
									NativeConnection.crystaAttach(((Item)EquipMenu.currentItems.get(this.cursorIndex)).getUid(), ((Item)this.altItems.get(this.selectedItem)).getUid(), this.selectedSlot);
									this.selectedItem = -1;
									this.selectedSlot = -1;
									this.menuState = 6;
									this.pendingTimer = 5000.0;
								}
								else {
									int slotCount6 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
									if (slotCount6 > 2) {
										slotCount6 = 0;
									}
									this.menuState = 1;
									this.requestedState[0] = slotCount6 + 4;
									this.requestedState[1] = 0;
									ISFramework.consumeTouch(k);
								}
							}
							else if (this.menuState != 21 && this.menuState != 22) {
								if (this.menuState == 7 || this.menuState == 8 || this.menuState == 12 || this.menuState == 13 || this.menuState == 25 || this.menuState == 19 || this.menuState == 20 || this.menuState == 23) {
									this.requestedState[0] = 0;
									this.requestedState[1] = 0;
									this.menuState = 0;
								}
								else if (this.menuState == 24) {
									ISFramework.consumeTouch(k);
									this.menuState = 16;
									this.requestedState[1] = 4;
								}
							}
							else {
								ISFramework.consumeTouch(k);
								this.menuState = 2;
								this.requestedState[1] = 1;
							}
						}
					}
				}
			}
			// Only the first touch event pair is checked for the back hit.
			NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[0]);
			if (NativeUImanager.touchEventNames[1].equals("DOWN") && NativeUImanager.touchEventNames[0].equals("back_hit")) {
				ISFramework.consumeTouch(0);
				this.menuState = 0;
				this.requestedState[0] = 0;
				this.requestedState[1] = 0;
				return;
			}
		}
		else if (this.selectionStateArr[0] != 0) {
			// Crysta selection through the scroller: the first tap marks a row and a second tap on
			// it confirms. Category 118 and incompatible crystas cannot be confirmed.
			if (GameConfig.crystaScrollEnabled == 1) {
				this.crystaScroll.handleTouch(this.altItems.size());
				if (this.crystaScroll.isTapped()) {
					if (this.menuState == 3) {
						if (this.selectedItem == this.crystaScroll.getSelectedIndex()) {
							if (this.selectedItem < this.altItems.size() && ((Item)this.altItems.get(this.crystaScroll.getSelectedIndex())).getCategory() != 118 && this.isCompatible((Item)this.altItems.get(this.selectedItem), (Item)EquipMenu.currentItems.get(this.cursorIndex))) {
								final int[] crystaIds = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots();
								// An occupied socket needs the overwrite warning in state 5 first.
								// An empty one goes straight to confirmation 4.
								if (this.selectedSlot < crystaIds.length && crystaIds[this.selectedSlot] != 0) {
									this.menuState = 5;
									this.confirmStep = 0;
									this.requestedState[1] = 4;
								}
								else {
									this.menuState = 4;
									this.requestedState[1] = 2;
								}
							}
						}
						else {
							this.selectedItem = this.crystaScroll.getSelectedIndex();
						}
					}
					else if (this.menuState == 15) {
						if (this.selectedItem == this.crystaScroll.getSelectedIndex()) {
							if (this.selectedItem < this.altItems.size()) {
								this.confirmStep = 0;
								// Tool 8011 first shows message state 24. Its OK then leads to
								// confirmation 16, which every other tool reaches directly.
								if (((Item)this.altItems.get(this.selectedItem)).getItemId() == 8011) {
									this.menuState = 24;
									this.requestedState[1] = 3;
								}
								else {
									this.menuState = 16;
									this.requestedState[1] = 4;
								}
							}
						}
						else {
							this.selectedItem = this.crystaScroll.getSelectedIndex();
						}
					}
				}
			}
			// Touch coordinates also come in pairs, so index n14+1 is the y of the event at n14.
			for (int touchCount3 = NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[2]), n14 = 0; n14 < touchCount3; n14 += 2) {
				final String s3 = NativeUImanager.touchEventNames[n14];
				if (NativeUImanager.touchEventNames[n14 + 1].equals("DOWN")) {
					if (s3.equals("scroll_hit")) {
						this.scrollAnchor = NativeUImanager.touchEventCoords[n14 + 1];
					}
					else if (s3.equals("iw_desc_hit")) {
						if (GameConfig.detailPopupEnabled == 1) {
							// In slot selection the popup needs a filled socket. In the lists it
							// needs a marked crysta or tool.
							if (this.menuState == 1) {
								final int[] crystaIds2 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots();
								if (this.selectedSlot != -1 && this.selectedSlot < crystaIds2.length && crystaIds2[this.selectedSlot] != 0) {
									this.crystaDetailOpen = !this.crystaDetailOpen;
								}
							}
							else if (this.selectedItem != -1 && this.selectedItem < this.altItems.size()) {
								this.itemDetailOpen = !this.itemDetailOpen;
							}
						}
					}
					else {
						for (int n15 = 0; n15 < 5; ++n15) {
							if (s3.equals("name_hit" + n15)) {
								// First tap selects a socket and a second opens the option menu.
								// An empty socket enables only attach. A filled one enables attach
								// and destroy, and extraction too when nameVisible is 1.
								if (this.menuState == 1) {
									if (this.selectedSlot == n15) {
										ISFramework.consumeTouch(n14);
										this.menuState = 2;
										this.requestedState[1] = 1;
										if (((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots()[n15] == 0) {
											this.optionChecked[0] = 1;
											this.optionChecked[1] = 0;
											this.optionChecked[2] = 0;
										}
										else {
											this.optionChecked[0] = 1;
											if (EquipMenu.nameVisible == 1) {
												this.optionChecked[1] = 1;
											}
											else {
												this.optionChecked[1] = 0;
											}
											if (ConfigManager.getInstance().isExtractAllowed()) {
												this.compareMode = 0;
											}
											else {
												this.compareMode = 1;
											}
											this.optionChecked[2] = 1;
										}
									}
									else {
										this.selectedSlot = n15;
										ISFramework.consumeTouch(n14);
									}
								}
								else if (this.menuState == 3) {
									// Hand-scrolled lists use the same two-tap rule, with rows
									// offset by scrollOffset.
									if (GameConfig.crystaScrollEnabled != 1) {
										if (this.selectedItem == n15 + this.scrollOffset) {
											if (this.selectedItem < this.altItems.size() && ((Item)this.altItems.get(this.scrollOffset + n15)).getCategory() != 118) {
												ISFramework.consumeTouch(n14);
												final int[] crystaIds3 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlots();
												if (this.selectedSlot < crystaIds3.length && crystaIds3[this.selectedSlot] != 0) {
													this.menuState = 5;
													this.confirmStep = 0;
													this.requestedState[1] = 4;
												}
												else {
													this.menuState = 4;
													this.requestedState[1] = 2;
												}
											}
										}
										else {
											this.selectedItem = this.scrollOffset + n15;
										}
									}
								}
								else if (this.menuState == 15 && GameConfig.crystaScrollEnabled != 1) {
									if (this.selectedItem == n15 + this.scrollOffset) {
										if (this.selectedItem < this.altItems.size()) {
											ISFramework.consumeTouch(n14);
											this.confirmStep = 0;
											if (((Item)this.altItems.get(this.selectedItem)).getItemId() == 8011) {
												this.menuState = 24;
												this.requestedState[1] = 3;
											}
											else {
												this.menuState = 16;
												this.requestedState[1] = 4;
											}
										}
									}
									else {
										this.selectedItem = this.scrollOffset + n15;
									}
								}
							}
						}
					}
				}
				else if (NativeUImanager.touchEventNames[n14 + 1].equals("MOVE") && s3.equals("scroll_hit") && GameConfig.crystaScrollEnabled != 1) {
					// A drag is turned into whole rows, and the anchor moves only by the rows
					// used, so partial rows carry over. With a row height of 40, a move from 500
					// to 410 scrolls 2 rows and leaves the anchor at 420.
					final int n16 = this.scrollAnchor - NativeUImanager.touchEventCoords[n14 + 1];
					final int n17 = this.compareRowHeight;
					final int n18 = n16 / n17;
					if (n18 != 0) {
						this.scrollAnchor -= n17 * n18;
						// The offset stays in 0..size-5. When five or fewer items fit it stays 0
						// and never changes, so the division below always has a positive size-5.
						final int max = Math.max(Math.min(this.scrollOffset + n18, this.altItems.size() - 5), 0);
						if (this.scrollOffset != max) {
							final float n19 = 50.0f / this.altItems.size();
							this.scrollOffset = max;
							// The bar position scales the offset over the track. With 10 crystas
							// and offset 3 this is 3*(170-85)/5 = 51.
							this.scrollBarY = (int)(this.scrollOffset * (170.0f - n19 * 17.0f) / (this.altItems.size() - 5));
							this.scrollDirty = true;
						}
					}
				}
			}
			NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[0]);
			if (NativeUImanager.touchEventNames[1].equals("DOWN") && NativeUImanager.touchEventNames[0].equals("back_hit")) {
				ISFramework.consumeTouch(0);
				this.menuState = 0;
				this.requestedState[0] = 0;
				this.requestedState[1] = 0;
				return;
			}
		}
		else {
			NativeUImanager.collectTouchEvents(EquipMenu.equipSsaFiles[0]);
			final String s4 = NativeUImanager.touchEventNames[0];
			if (NativeUImanager.touchEventNames[1].equals("DOWN")) {
				// Starting a model drag also stops any pan momentum.
				if (s4.equals("charahit")) {
					this.dragX = NativeUImanager.touchEventCoords[0];
					this.dragY = NativeUImanager.touchEventCoords[1];
					this.cameraPan = 0.0f;
					this.dragState = 1;
				}
				else if (s4.equals("curisuta_hit")) {
					// The list is opened at frame 5 or 6 for one or two sockets. Items with any
					// other socket count open nothing.
					if (this.canExtractCrysta()) {
						short slotCount7 = ((Item)EquipMenu.currentItems.get(this.cursorIndex)).getSlotCount();
						if (slotCount7 > 2) {
							slotCount7 = 0;
						}
						this.altItems = ItemManager.getInstance().getItemsByCodes(new int[] { 8011, 8012 });
						this.selectedSlot = -1;
						switch (slotCount7) {
							case 1: {
								this.menuState = 1;
								this.requestedState[0] = 5;
								ISFramework.consumeTouch(0);
								return;
							}
							case 2: {
								this.menuState = 1;
								this.requestedState[0] = 6;
								ISFramework.consumeTouch(0);
								return;
							}
							default: {
								return;
							}
						}
					}
				}
				else if (s4.equals("back_hit")) {
					ISFramework.consumeTouch(0);
					SceneManager.setMenu(3);
					SceneManager.changeScene(4);
					return;
				}
				else if (s4.equals("Button2_hit")) {
					ISFramework.consumeTouch(0);
					// Opens the preset sub menu in mode 1. From the next frame, render, update and
					// handleTouch all go to it.
					if (this.subMenu == null) {
						(this.subMenu = new SubMenu()).open();
						SubMenu.setMode(1);
					}
					return;
				}
				else if (s4.equals("switching_hit")) {
					// With the detail popup this toggles the cursor item's popup. Otherwise it
					// flips between the two description pages, and single-page tabs stay on page
					// 0.
					if (GameConfig.detailPopupEnabled == 1) {
						if (EquipMenu.currentItems.size() > this.cursorIndex && this.cursorIndex >= 0) {
							ISFramework.consumeTouch(0);
							this.switchPending = !this.switchPending;
						}
					}
					else if (EquipMenu.dressUpTabStart <= EquipMenu.tabIndex) {
						this.descPageIndex = 0;
					}
					else if (EquipMenu.slotOrder[EquipMenu.tabIndex] == 4) {
						this.descPageIndex = 0;
					}
					else {
						ISFramework.consumeTouch(0);
						this.descPageIndex = (this.descPageIndex + 1) % 2;
					}
				}
			}
			else if (NativeUImanager.touchEventNames[1].equals("MOVE")) {
				if (this.dragState == 1 && s4.equals("charahit")) {
					// Vertical drag moves the camera, scaled by 0.8 over the viewport height bgRect[3].
					// Horizontal drag adds to cameraPan, scaled by the viewport width bgRect[2].
					this.cameraHeight -= (float)(this.dragY - NativeUImanager.touchEventCoords[1]) / this.bgRect[3] * 0.8f;
					this.cameraPan += (float)(this.dragX - NativeUImanager.touchEventCoords[0]) / this.bgRect[2];
					this.dragX = NativeUImanager.touchEventCoords[0];
					this.dragY = NativeUImanager.touchEventCoords[1];
				}
			}
			// Main list: the arrows request a tab move and a tap on the scroller moves the cursor.
			final int touchCount4 = NativeUImanager.collectTouchEvents(EquipMenu.scrollMenuFiles[0]);
			this.itemScroll.handleTouch(EquipMenu.currentItems.size());
			for (int n20 = 0; n20 < touchCount4; n20 += 2) {
				final String s5 = NativeUImanager.touchEventNames[n20];
				if (NativeUImanager.touchEventNames[n20 + 1].equals("DOWN")) {
					if (s5.equals("lm_hit")) {
						ISFramework.consumeTouch(n20);
						this.moveTab(-1);
						break;
					}
					if (s5.equals("rm_hit")) {
						ISFramework.consumeTouch(n20);
						this.moveTab(1);
						break;
					}
					if (!s5.equals("scroll_hit")) {
						continue;
					}
					this.scrollAnchor = NativeUImanager.touchEventCoords[n20 + 1];
					this.dragState = 2;
				}
				else {
					if (!NativeUImanager.touchEventNames[n20 + 1].equals("UP") || !this.itemScroll.isTapped()) {
						continue;
					}
					final int selected = this.itemScroll.getSelectedIndex();
					// A second tap on the cursor row sets selectionChanged, which update turns
					// into an equip or unequip. The first tap only moves the cursor.
					if (this.cursorIndex == selected) {
						this.selectionChanged = true;
					}
					this.cursorIndex = selected;
				}
			}
		}
	}
}

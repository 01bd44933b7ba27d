/*
 * Runs the island cultivation flow as a per-frame state machine in which mode is the active state
 * and subState the requested one. When the two differ, update runs the entry actions and opens the
 * matching dialog, then runs the current state's logic, syncs the scroll bar and handles leaving
 * the screen. enter must run first: it loads the layout, builds the dialog and particles, and
 * requests state 1. After that the host calls update, updateInput and draw each frame, and
 * unloadResources at the end. The chosen seed and fertilizer are kept in fields (names, uids, item
 * id) and passed to NativeConnection.startCultivation after the falling-particle effect, and state
 * 7 then polls the server until it reports done or the timeout runs out. items, scrollOffset,
 * selectedIndex and the scroll-bar fields are shared by both list states and are reset by the
 * handlers that switch lists.
 */
package ui.cultivation;
import app.item.ui.SceneManager;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;

import app.ui.party.ColorRect;
import app.ui.party.Painter;

import app.island.IslandManager;
import app.island.ItemWindow;
import app.island.ServerStatus;

import app.group.MessageDialog;
import app.input.InputLock;

import map.Terrain;
import app.math.Vector3;

import game.battle.PlayerActor;

import java.util.Vector;

/**
 * Island cultivation item-selection overlay (/ui/island/island_cultivation_item_select.dat).
 * Handles seed selection (3), fertilizer selection (4) and the final confirmation (5);
 * 6 plays the planting effect, 7 waits for the server, 8 and 9 show the failure
 * and completion messages.
 * The large state machine below drives both UI rendering and cultivation API calls.
 */
public class CultivationItemSelectScreen {

	/**
	 * Item-type masks for the six fertilizer topics, indexed by topicIndex and passed to
	 * getUsableItems. Each is a single bit, four bits above the previous one, and the count must
	 * match the six topic labels in renderFertilizerList.
	 */
	private static final int[] FLAG_VALUES = {1, 16, 256, 4096, 65536, 1048576};
	/**
	 * Left and right topic arrow animations: loaded in renderFertilizerList, advanced in update
	 * and deleted in unloadResources.
	 */
	private static final String[] ARROW_ANIM_FILES = {"/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
	/**
	 * Parts sheet and icon bitmap that enter uses to load the main layout at scale 1.0.
	 */
	private static final String[] PARTS_ICON_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
	/**
	 * Sheets for the arrow animations: index 0 is loaded with them at scale 2.0 and index 2 is
	 * added as their bitmap.
	 */
	private static final String[] PARTS_ALL_FILES = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};

	/**
	 * Value of selectedIndex when no row is picked; draw and input code also compare against a
	 * literal -1, so the two must stay equal.
	 */
	private static int NO_SELECTION = -1;
	private static int COLOR_BLACK = 0xFF000000;
	private static int COLOR_GRAY = 0xFF808080;
	/**
	 * Number of attribute rows (the "nothing" row plus fire, water, wind, ground, light and dark)
	 * held in attributeValues and drawn by renderAttributes.
	 */
	private static int ATTR_COUNT = 7;
	/**
	 * Particle colors, cycled by particle index modulo 3 in enter.
	 */
	private static int[] COLOR_TABLE = {0xFFFFFFFF, COLOR_BLACK, COLOR_GRAY};

	/**
	 * Current state, changed only in update when it catches up with subState. It is 0 right after
	 * enter, so draw shows nothing until the first update moves it to 1.
	 */
	private int mode;
	/**
	 * Index of the current fertilizer topic into FLAG_VALUES and the topic labels, wrapping over
	 * 0..5.
	 */
	private int topicIndex;
	/**
	 * Layout frame shown by gotoFrame each time a state is entered.
	 */
	private int frameIndex;
	/**
	 * Requested next state: handlers change state by setting it, and the change takes effect on
	 * the next update call.
	 */
	private int subState;
	/**
	 * Countdown for the server reply in state 7, reduced by the frame delta. It starts at 5000 and
	 * is set back to 5000 after a timeout.
	 */
	private int timeout;
	/**
	 * Touch y that the last drag step was measured from; the leftover part of a drag stays in it,
	 * so slow drags still add up to whole rows.
	 */
	private int dragY;

	/**
	 * Seed name shown on the final check and stored in the cultivation slot.
	 */
	private String itemName;
	/**
	 * Seed uid passed to startCultivation.
	 */
	private int itemValueA;
	/**
	 * 0 shows an item's comments in the description area; any other value shows its info lines.
	 */
	private int detailMode;
	/**
	 * Item id of the chosen seed. It is written to the slots on confirmation and compared against
	 * fertilizer rows, so a single item can't be used both as seed and as fertilizer.
	 */
	private int selectedItemId;
	/**
	 * Toggle for the fertilizer-list detail popup; while it is true, list touches are ignored and
	 * only the popup's close hit is checked.
	 */
	private boolean detailOpen;

	/**
	 * Fertilizer name shown on the final check.
	 */
	private String itemSubName;
	/**
	 * Fertilizer uid passed to startCultivation.
	 */
	private int itemValueB;

	/**
	 * Height of the first name part, set while a list renders and used as the description line
	 * spacing and by draw as the font size. draw applies it before rendering, so a layout change
	 * shows one frame later.
	 */
	private int rowHeight;
	/** particles fall until this y (screen height minus a fifth of it) */
	private int scrollLimit;
	/**
	 * Vertical distance between the first two row hit areas; a drag of this many pixels scrolls
	 * one row. It stays 0 until a list has been rendered.
	 */
	private int dragStep;
	/**
	 * Current y of the falling particles in state 6, raised by 20 on each update.
	 */
	private int particleTimer;

	/**
	 * Seed-list counterpart of detailOpen: toggles the popup there and blocks list input while
	 * set.
	 */
	private boolean confirmPending;

	/**
	 * Single dialog shared by all confirm and message states; created in enter and reopened by
	 * showDialog on each state change.
	 */
	private MessageDialog dialog;
	/**
	 * Items of the current list. It is replaced on entering state 3 or 4 and on a topic change,
	 * and indexed through scrollOffset and selectedIndex.
	 */
	Vector items;
	/**
	 * Absolute index into items of the picked row, not the visible row number.
	 */
	private int selectedIndex;
	/**
	 * Index of the first of the five visible rows; drag scrolling keeps it in 0..size-5.
	 */
	int scrollOffset;
	/**
	 * Attribute bonuses of the selected fertilizer, recomputed in state 4 and zeroed on a topic
	 * change.
	 */
	int[] attributeValues;
	/**
	 * Eight rects for the planting effect in state 6, built in enter.
	 */
	private ColorRect[] particles;

	/** item count the scroll bar was last sized for */
	int listCount = 0;
	/** scroll bar thumb y (NativeUImanager units, 0..140) */
	int scrollBarPos = 0x54;
	/** true when the scroll bar has to be moved to scrollBarPos */
	boolean scrollDirty = false;

	/**
	 * Sets up only empty collections and arrays; the layout, dialog and particles are created in
	 * enter, which must run before update or draw.
	 */
	public CultivationItemSelectScreen() {
		dragStep = 0;
		scrollBarPos = 84;
		scrollDirty = false;
		items = new Vector();
		particles = new ColorRect[8];
		particleTimer = 0;
		attributeValues = new int[ATTR_COUNT];
		confirmPending = false;
		detailOpen = false;
	}

	public void unloadResources() {
		NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_item_select.dat");
		NativeUImanager.deleteSsaFile(ARROW_ANIM_FILES[0]);
		NativeUImanager.deleteSsaFile(ARROW_ANIM_FILES[1]);
	}

	/**
	 * Draws the current state. States above 2 get the base layout with white text at rowHeight
	 * size. State 1 shows only the start-check dialog, state 2 draws nothing, and state 7 draws
	 * only the base layout.
	 */
	public void draw() {
		int idx = 0;

		if (mode > 2) {
			NativeUImanager.drawSsaOne("/ui/island/island_cultivation_item_select.dat");
			Painter.setColor(-1);
			Painter.setFontSize(rowHeight);
		}

		switch (mode) {
		case 3:
			renderSeedList();
			break;
		case 4:
			renderFertilizerList();

			if (PlayerActor.getInstance().isFlagEnabled()) {
				renderAttributes();

			}

			// The popup is drawn only with a valid selection; otherwise the flag is cleared so an
			// old toggle can't bring it back later.
			if (detailOpen && selectedIndex >= 0) {
				Item selectedItem = (Item)items.get(selectedIndex);
				ShopSubDialog.getInstance().drawDialog(selectedItem);

			} else {
				detailOpen = false;
			}

			break;
		case 5:
			renderCheckItems();
			break;

		case 6:
			// Particles are positioned by update; this loop only draws them.
			for (idx = 0; idx < particles.length; ++idx) {
				particles[idx].draw();
			}

			break;
		case 8:
			dialog.draw();
			break;
		case 9:
			dialog.draw();
			break;
		case 1:
			dialog.draw();
			break;

		}
	}

	/**
	 * Draws the seed list: title and topic label, up to five name-and-count rows starting at
	 * scrollOffset, and the selected row's description. The use label is dimmed when nothing
	 * usable is picked, and the detail popup is drawn last if it is toggled on.
	 */
	private void renderSeedList() {
		int[] ref;

		int[] hitRect = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_hit");
		ref = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_hit");
		// Row pitch taken from the two hit areas; handleSeedInput uses it to turn drag distance
		// into rows.
		dragStep = Math.abs(ref[1] - hitRect[1]);
		// Entries 0..9 hold the name and count parts of rows 1..5 in pairs, so visible row r uses
		// 2r and 2r+1; entries 10..14 are the description, count, slash, max and use-button parts.
		int[][] itemPartRects = new int[15][4];
		itemPartRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_name_str");
		itemPartRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_qty_str");
		itemPartRects[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_name_str");
		itemPartRects[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_qty_str");
		itemPartRects[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_name_str");
		itemPartRects[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_qty_str");
		itemPartRects[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_name_str");
		itemPartRects[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_qty_str");
		itemPartRects[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_name_str");
		itemPartRects[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_qty_str");
		itemPartRects[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
		itemPartRects[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
		itemPartRects[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
		itemPartRects[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");
		itemPartRects[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_use_center");
		rowHeight = itemPartRects[0][3] - itemPartRects[0][1];
		int[] titleRect = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "str_center0");
		int[] pageRect = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "page_center");
		String s = ISFramework.getString("cultivaiton_select_seed");
		Painter.drawStringCenter(s, titleRect[0], titleRect[1]);
		s = ISFramework.getString("cultivaiton_topic_seed");
		Painter.drawStringCenter(s, pageRect[0], pageRect[1]);
		int itemCount = items.size();
		int numRows = 5;
		int itemIdx = 0;
		Item item;

		// itemIdx is the visible slot and itemIdx + scrollOffset the item. The loop stops after
		// five rows or at the end of the list; for example, 7 items with offset 3 draws items 3..6
		// in four rows.
		for (itemIdx = 0; itemIdx + scrollOffset < itemCount && itemIdx < numRows; ++itemIdx) {
			item = (Item)items.get(itemIdx + scrollOffset);
			Painter.setColor(-6515564);

			if (selectedIndex == scrollOffset + itemIdx) {
				itemPartRects[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
				String[] comments = null;

				if (detailMode == 0) {
					comments = ((Item)items.get(scrollOffset + itemIdx)).getComments();

				} else {
					comments = ((Item)items.get(scrollOffset + itemIdx)).getInfoLines();
				}

				// With the popup enabled, the last description line is replaced by the ellipsis
				// string that points to the popup.
				if (GameConfig.detailPopupEnabled == 1) {
					comments[comments.length - 1] = ISFramework.getString("three_dot");

				}

				Painter.setColor(-1);
				int i = 0;

				// Lines go in two columns: even indexes are left-aligned at the part's left edge
				// and odd ones right-aligned to its right edge, with line i on row i/2. The break
				// after index 5 caps the text at six lines in three rows.
				while (i < comments.length) {
					int ax = i % 2 == 0 ? itemPartRects[10][0] : (int)((float)itemPartRects[10][2] - Painter.getStringWidth(comments[i]));
					Painter.drawString(comments[i], ax, itemPartRects[10][1] + rowHeight * (i / 2));

					if (i >= 5) {
						break;
					}

					i++;
				}

				Painter.setColor(-1);
			}

			ref = itemPartRects[itemIdx * 2];
			item.drawNameOnly(ref[0], ref[1]);
			// Counts are right-aligned in a field five wide; for example, 42 is drawn as three
			// spaces followed by 42.
			String s2 = String.format("%1$5d", new Object[] {new Integer(item.getDisplayCount())});
			ref = itemPartRects[(itemIdx * 2) + 1];
			Painter.drawStringCenter(s2, ref[0], ref[1]);
		}

		// The use label is dimmed with no selection, or when the selected item has the sign flag;
		// these are the same cases in which the use touch is refused.
		if (selectedIndex == -1) {
			Painter.setColor(-8947849);

		} else {
			Painter.setColor(-1);

			if (((Item)items.get(selectedIndex)).hasSignFlag()) {
				Painter.setColor(-8947849);
			}
		}

		String s3 = ISFramework.getString("use");
		ref = itemPartRects[14];
		Painter.drawStringCenter(s3, ref[0], ref[1]);
		Painter.setColor(-1);
		itemPartRects[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
		itemPartRects[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
		itemPartRects[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");

		if (confirmPending && selectedIndex >= 0) {
			Item selectedItem = (Item)items.get(selectedIndex);
			ShopSubDialog.getInstance().drawDialog(selectedItem);

		} else {
			confirmPending = false;
		}
	}

	/**
	 * Handles seed-list touches. Events come as name/type pairs in touchEventNames, so i steps by
	 * 2 and touchEventCoords[i+1] is that pair's y. While the popup is open, only its close hit is
	 * checked.
	 */
	private void handleSeedInput() {
		if (!confirmPending) {
			int touchCount = NativeUImanager.collectTouchEvents("/ui/island/island_cultivation_item_select.dat");
			int i = 0;

			while (i < touchCount) {
				String name = NativeUImanager.touchEventNames[i];
				String evType = NativeUImanager.touchEventNames[i + 1];

				if (evType.equals("DOWN")) {
					// Rows 1..5 map to items scrollOffset..scrollOffset+4; touches on empty rows
					// past the end of the list are ignored.
					for (int j = 1; j < 6; j++) {
						if (name.equals("item" + j + "_hit") && scrollOffset + (j - 1) < items.size()) {
							ISFramework.consumeTouch(i);
							selectedIndex = (j - 1) + scrollOffset;
						}
					}

					// A down on the scroll area only records the start y; the scrolling happens on
					// the MOVE events that follow.
					if (name.equals("scrollarea_hit")) {
						dragY = NativeUImanager.touchEventCoords[i + 1];
					}

					if (selectedIndex != -1) {
						if (name.equals("iw_use_hit")) {
							// Touching use on a sign-flagged item returns at once, which also
							// drops the rest of this frame's events.
							if (((Item)items.get(selectedIndex)).hasSignFlag()) {
								return;
							}

							ISFramework.consumeTouch(i);
							// Zeroing scrollOffset and listCount makes updateScrollBar size the
							// bar for the fertilizer list on the next update.
							scrollOffset = 0;
							listCount = 0;
							scrollBarPos = 0;
							if (mode == 3) {
								itemName = ((Item)items.get(selectedIndex)).getNameWithRefine();
								itemValueA = ((Item)items.get(selectedIndex)).getUid();
								selectedItemId = ((Item)items.get(selectedIndex)).getItemId();
								// Clearing the selection stops the seed row index from carrying
								// over into the fertilizer list.
								selectedIndex = NO_SELECTION;
								subState = 4;
							}
						} else if (name.equals("iw_desc_hit") && GameConfig.detailPopupEnabled == 1) {
							confirmPending = !confirmPending;
						}
					}
				} else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && name.equals("scrollarea_hit") && !items.isEmpty()) {
					// Moving the finger up gives a positive distance and scrolls forward. Integer
					// division keeps whole rows and the rest stays in dragY: with a step of 40,
					// dragY 300 and the finger at 210, the distance is 90, that is 2 rows, and
					// dragY becomes 220.
					int cl = dragY - NativeUImanager.touchEventCoords[i + 1];
					int rows = cl / dragStep;
					dragY -= rows * dragStep;

					if (rows != 0) {
						// Clamped to 0..size-5 so the last page stays full; with five or fewer
						// items the upper bound is zero or negative, so the offset stays 0.
						int maxOff = Math.max(Math.min(scrollOffset + rows, items.size() - 5), 0);
						if (scrollOffset != maxOff) {
							scrollOffset = maxOff;
							// Thumb position on a 140-unit track; for example, offset 7 of 12
							// items gives 980/12 = 81.
							scrollBarPos = scrollOffset * 140 / items.size();
							scrollDirty = true;
						}
					}
				}

				i += 2;
			}
		} else if (ShopSubDialog.getInstance().checkCloseHit()) {
			confirmPending = false;
		}
	}

	/**
	 * Draws the fertilizer list the same way as renderSeedList, plus the topic arrows and the
	 * label picked by topicIndex; this list's popup is drawn by draw.
	 */
	private void renderFertilizerList() {
		int[] ref;

		int numRows = 5;
		int[] renderBuf = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_hit");
		ref = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_hit");
		dragStep = Math.abs(ref[1] - renderBuf[1]);
		renderBuf = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "str_center0");
		int[] pageRect = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "page_center");
		String s = AssetPaths.basePath;
		String s2 = ARROW_ANIM_FILES[0];
		// Loads both arrow animations at scale 2.0 and places them at the anime_pos parts,
		// converting layout coordinates to screen pixels with the screen scale.
		NativeUImanager.loadSsaFileB(s, s2, PARTS_ALL_FILES[0], 2.0f);
		NativeUImanager.AddBmpFile(s, s2, PARTS_ALL_FILES[2]);

		String s3 = ARROW_ANIM_FILES[1];
		NativeUImanager.loadSsaFileB(s, s3, PARTS_ALL_FILES[0], 2.0f);
		NativeUImanager.AddBmpFile(s, s3, PARTS_ALL_FILES[2]);
		int[] arrowPos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "anime_pos0");
		NativeUImanager.setPosition(ARROW_ANIM_FILES[0], (int)((float)arrowPos[0] * Painter.getScreenScale().getScaleX()), (int)((float)arrowPos[1] * Painter.getScreenScale().getScaleY()));
		arrowPos = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "anime_pos1");
		NativeUImanager.setPosition(ARROW_ANIM_FILES[1], (int)((float)arrowPos[0] * Painter.getScreenScale().getScaleX()), (int)((float)arrowPos[1] * Painter.getScreenScale().getScaleY()));
		int[][] itemPartRects = new int[15][4];
		itemPartRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_name_str");
		itemPartRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item1_qty_str");
		itemPartRects[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_name_str");
		itemPartRects[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item2_qty_str");
		itemPartRects[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_name_str");
		itemPartRects[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item3_qty_str");
		itemPartRects[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_name_str");
		itemPartRects[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item4_qty_str");
		itemPartRects[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_name_str");
		itemPartRects[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "item5_qty_str");
		itemPartRects[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
		itemPartRects[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_num");
		itemPartRects[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_slash");
		itemPartRects[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_item_max");
		itemPartRects[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_use_center");
		rowHeight = itemPartRects[0][3] - itemPartRects[0][1];

		String s4 = ISFramework.getString("cultivaiton_select_fertilizer");
		Painter.drawStringCenter(s4, renderBuf[0], renderBuf[1]);

		NativeUImanager.drawSsaOne(ARROW_ANIM_FILES[0]);
		NativeUImanager.drawSsaOne(ARROW_ANIM_FILES[1]);
		// Six labels, one for each FLAG_VALUES entry, so topicIndex indexes both.
		String[] labels = new String[6];
		labels[0] = ISFramework.getString("cultivaiton_topic_meat");
		labels[1] = ISFramework.getString("cultivaiton_topic_fish");
		labels[2] = ISFramework.getString("cultivaiton_topic_vegetable");
		labels[3] = ISFramework.getString("cultivaiton_topic_drink");
		labels[4] = ISFramework.getString("cultivaiton_topic_mineral");
		labels[5] = ISFramework.getString("cultivaiton_fertilizer_wonder");
		s4 = labels[topicIndex];
		Painter.drawStringCenter(s4, pageRect[0], pageRect[1]);
		int itemCount = items.size();

		int iw;
		int i2;

		for (int row = 0; scrollOffset + row < itemCount && row < numRows; ++row) {
			Item item = (Item)items.get(scrollOffset + row);
			Painter.setColor(-6515564);

			if (selectedIndex == scrollOffset + row) {
				renderBuf = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "iw_desc_str");
				String[] comments = null;

				if (detailMode == 0) {
					comments = ((Item)items.get(scrollOffset + row)).getComments();

				} else {
					comments = ((Item)items.get(scrollOffset + row)).getInfoLines();
				}

				if (GameConfig.detailPopupEnabled == 1) {
					comments[comments.length - 1] = ISFramework.getString("three_dot");

				}

				Painter.setColor(-1);

				for (iw = 0; iw < comments.length; iw++) {
					i2 = iw % 2 == 0 ? renderBuf[0] : (int)((float)renderBuf[2] - Painter.getStringWidth(comments[iw]));
					Painter.drawString(comments[iw], i2, renderBuf[1] + rowHeight * (iw / 2));

					if (iw >= 5) {
						break;
					}
				}

				Painter.setColor(-1);
			}

			ref = itemPartRects[row * 2];
			item.drawNameOnly(ref[0], ref[1]);
			String s2a = String.format("%1$5d", new Object[] {new Integer(item.getDisplayCount())});
			ref = itemPartRects[(row * 2) + 1];
			Painter.drawStringCenter(s2a, ref[0], ref[1]);
		}

		if (selectedIndex == -1) {
			Painter.setColor(-8947849);

		} else {
			Painter.setColor(-1);

			// && binds tighter than ||, so the label is dimmed when the row is the seed's own item
			// with a shown count of 1, or when it has the sign flag; handleFertilizerInput uses
			// the same condition to refuse use.
			if (selectedItemId == ((Item)items.get(selectedIndex)).getItemId() && ((Item)items.get(selectedIndex)).getDisplayCount() == 1 || ((Item)items.get(selectedIndex)).hasSignFlag()) {
				Painter.setColor(-8947849);
			}
		}

		String s3b = ISFramework.getString("use");
		ref = itemPartRects[14];
		Painter.drawStringCenter(s3b, ref[0], ref[1]);
	}

	/**
	 * Handles fertilizer-list touches with the same event pairs and drag scrolling as
	 * handleSeedInput, plus the topic arrows; here the popup toggle is detailOpen.
	 */
	private void handleFertilizerInput() {
		if (!detailOpen) {
			boolean changeTypeRow = false;

			int touchCount = NativeUImanager.collectTouchEvents("/ui/island/island_cultivation_item_select.dat");
			int i = 0;

			while (i < touchCount) {
				String name = NativeUImanager.touchEventNames[i];
				String evType = NativeUImanager.touchEventNames[i + 1];

				if (evType.equals("DOWN")) {
					if (mode == 4) {
						// anime_hit1 steps to the next topic and anime_hit0 to the previous one,
						// wrapping at both ends: 5 goes to 0 forward and 0 goes to 5 backward.
						if (name.equals("anime_hit1")) {
							ISFramework.consumeTouch(i);

							for (int j = 0; j < ATTR_COUNT; j++) {
								attributeValues[j] = 0;
							}

							if (topicIndex < FLAG_VALUES.length - 1) {
								topicIndex++;
							} else {
								topicIndex = 0;
							}

							changeTypeRow = true;
						} else if (name.equals("anime_hit0")) {
							ISFramework.consumeTouch(i);

							for (int j = 0; j < ATTR_COUNT; j++) {
								attributeValues[j] = 0;
							}

							if (topicIndex > 0) {
								topicIndex--;
							} else {
								topicIndex = FLAG_VALUES.length - 1;
							}

							changeTypeRow = true;
						}

						// A topic change swaps the list, so the selection, offset and bar parts
						// are reset and listCount is zeroed, which makes updateScrollBar resize
						// the bar on the next update.
						if (changeTypeRow) {
							selectedIndex = NO_SELECTION;
							scrollOffset = 0;
							items = ItemManager.getInstance().getUsableItems(FLAG_VALUES[topicIndex]);
							NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
							NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
							listCount = 0;
							scrollBarPos = 0;
						}
					}

					// This runs after the topic check, so a row hit in the same event refers to
					// the new list.
					for (int j = 1; j < 6; j++) {
						if (name.equals("item" + j + "_hit") && scrollOffset + (j - 1) < items.size()) {
							ISFramework.consumeTouch(i);
							selectedIndex = (j - 1) + scrollOffset;
						}
					}

					if (name.equals("scrollarea_hit")) {
						dragY = NativeUImanager.touchEventCoords[i + 1];
					}

					if (selectedIndex != -1) {
						if (name.equals("iw_use_hit")) {
							// Refused when the item is sign-flagged, or when it is the seed's own
							// item and only one is shown, since that single item is already the
							// seed. A refusal returns and drops the rest of this frame's events.
							if (!((Item)items.get(selectedIndex)).hasSignFlag() && (selectedItemId != ((Item)items.get(selectedIndex)).getItemId() || ((Item)items.get(selectedIndex)).getDisplayCount() != 1)) {
								ISFramework.consumeTouch(i);
								scrollOffset = 0;
								if (mode == 4) {
									itemSubName = ((Item)items.get(selectedIndex)).getNameWithRefine();
									itemValueB = ((Item)items.get(selectedIndex)).getUid();
									subState = 5;
								}
							} else {
								return;
							}
						} else if (name.equals("iw_desc_hit") && GameConfig.detailPopupEnabled == 1) {
							detailOpen = !detailOpen;
						}
					}
				} else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && name.equals("scrollarea_hit") && !items.isEmpty()) {
					int cl = dragY - NativeUImanager.touchEventCoords[i + 1];
					int rows = cl / dragStep;
					dragY -= rows * dragStep;

					if (rows != 0) {
						int maxOff = Math.max(Math.min(scrollOffset + rows, items.size() - 5), 0);
						if (scrollOffset != maxOff) {
							scrollOffset = maxOff;
							scrollBarPos = scrollOffset * 140 / items.size();
							scrollDirty = true;
						}
					}
				}

				i += 2;
			}
		} else if (ShopSubDialog.getInstance().checkCloseHit()) {
			detailOpen = false;
		}
	}

	/**
	 * Final check screen: labels with the chosen seed and fertilizer names, and the confirm dialog
	 * from showDialog drawn on top.
	 */
	private void renderCheckItems() {
		int[] ref;

		int[][] itemPartRects = new int[4][4];
		itemPartRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "seed_str_center0");
		itemPartRects[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "seed_str_center1");
		itemPartRects[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "fertilizer_str_center2");
		itemPartRects[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "fertilizer_str_center3");
		String s = ISFramework.getString("cultivation_check_item_seed");
		ref = itemPartRects[0];
		Painter.drawStringCenter(s, ref[0], ref[1]);
		s = itemName;
		ref = itemPartRects[1];
		Painter.drawStringCenter(s, ref[0], ref[1]);
		s = ISFramework.getString("cultivation_check_item_fertilizer");
		ref = itemPartRects[2];
		Painter.drawStringCenter(s, ref[0], ref[1]);
		s = itemSubName;
		ref = itemPartRects[3];
		Painter.drawStringCenter(s, ref[0], ref[1]);
		dialog.draw();
	}

	/**
	 * Draws the attribute panel: seven rows, each with a colored name, a fullwidth colon and its
	 * value from attributeValues. Positive values are red with a plus sign, and all values are
	 * padded to width 4; for example, 11 becomes " +11" and 0 becomes "   0".
	 */
	private void renderAttributes() {
		int idx = 0;

		int[] titleRect = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "attribute_center");
		int[][] labelRects = new int[7][4];
		int[][] colonRects = new int[7][4];
		int[][] numberRects = new int[7][4];

		// Row parts are found by index: name_center0..6, colon0..6 and attributeNum0..6.
		while (idx < labelRects.length) {
			labelRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "name_center" + idx);
			colonRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "colon" + idx);
			numberRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_item_select.dat", "attributeNum" + idx);
			idx++;
		}

		Painter.setColor(-1);
		String s = ISFramework.getString("attribute_fertilizer");
		Painter.drawStringCenter(s, titleRect[0], titleRect[1]);
		Painter.setColor(-8355712);
		s = ISFramework.getString("attribute_nothing");
		Painter.drawStringCenter(s, labelRects[0][0], labelRects[0][1]);
		Painter.setColor(-52736);
		s = ISFramework.getString("attribute_fire");
		Painter.drawStringCenter(s, labelRects[1][0], labelRects[1][1]);
		Painter.setColor(-16725766);
		s = ISFramework.getString("attribute_water");
		Painter.drawStringCenter(s, labelRects[2][0], labelRects[2][1]);
		Painter.setColor(-8193536);
		s = ISFramework.getString("attribute_wind");
		Painter.drawStringCenter(s, labelRects[3][0], labelRects[3][1]);
		Painter.setColor(-331776);
		s = ISFramework.getString("attribute_ground");
		Painter.drawStringCenter(s, labelRects[4][0], labelRects[4][1]);
		Painter.setColor(-986896);
		s = ISFramework.getString("attribute_light");
		Painter.drawStringCenter(s, labelRects[5][0], labelRects[5][1]);
		Painter.setColor(-10223476);
		s = ISFramework.getString("attribute_dark");
		Painter.drawStringCenter(s, labelRects[6][0], labelRects[6][1]);
		Painter.setColor(-1);

		idx = 0;

		while (true) {
			if (idx >= colonRects.length) {
				return;
			}

			Painter.drawString("\uff1a", colonRects[idx][0], colonRects[idx][1]);

			if (attributeValues[idx] > 0) {
				Painter.setColor(-65536);
				s = String.format("%4s", new Object[] {"+" + Integer.toString(attributeValues[idx]) });
				Painter.drawString(s, numberRects[idx][0], numberRects[idx][1]);

			} else {
				Painter.setColor(-1);
				s = String.format("%4s", new Object[] {Integer.toString(attributeValues[idx]) });
				Painter.drawString(s, numberRects[idx][0], numberRects[idx][1]);

			}

			Painter.setColor(-1);
			idx++;
		}
	}

	/**
	 * Routes touches by state: states 2, 6 and 7 take no touch input, and the dialog states pass
	 * touches on only while the dialog is open.
	 */
	public void updateInput() {
		switch (mode) {
		case 3:
			handleSeedInput();
			break;
		case 4:
			handleFertilizerInput();
			break;

		case 1:
		case 5:
		case 8:
		case 9:
			if (dialog.isOpen()) {
				dialog.handleTouch();
			}

			break;

		}
	}

	/**
	 * Opens the dialog for the state being entered: yes/no for 1 (start check) and 5 (last check),
	 * and a one-button message for 8 (failure) and 9 (done). Any other state leaves it closed, and
	 * every message starts with an empty line.
	 */
	private void showDialog() {
		dialog.close();
		dialog.close();

		switch (subState) {
		case 1:
			dialog.showConfirm(new String[] {"", ISFramework.getString("cultivation_start_check1"), ISFramework.getString("cultivation_start_check2")}, ISFramework.getString("yes"), ISFramework.getString("no"));
			break;
		case 9:
			dialog.showMessage(new String[] {"", ISFramework.getString("cultivation_seed_end")}, ISFramework.getString("ok"));
			break;
		case 8:
			dialog.showMessage(new String[] {"", ISFramework.getString("cultivation_com_fail")}, ISFramework.getString("ok"));
			break;

		case 5:
			dialog.showConfirm(new String[] {"", ISFramework.getString("cultivation_last_check1"), ISFramework.getString("cultivation_last_check2")}, ISFramework.getString("yes"), ISFramework.getString("no"));
			break;

		}
	}

	/**
	 * Per-frame driver, in this order: back key, arrow animation time, entry actions when subState
	 * differs from mode, the current state's logic, then scroll bar and exit handling. A state set
	 * by this frame's logic is entered only on the next call, so each transition takes one frame.
	 */
	public void update() {
		// The back key is this screen's back action.
		if (InputLock.isBackPressed()) {
			InputLock.consume();
			resetState();
		}

		NativeUImanager.addAnimTime(ARROW_ANIM_FILES[0], (int)FrameTimer.getDeltaTime());
		NativeUImanager.addAnimTime(ARROW_ANIM_FILES[1], (int)FrameTimer.getDeltaTime());

		// Entry actions run once per change: 2 places the camera, 3 loads the listed seed items,
		// and 4 loads the current topic's usable items and picks frame 4 or 2 by the player flag;
		// 5 and 6 only pick frames.
		if (subState != mode) {
			switch (subState) {
			case 2:
				setupCamera();
				break;

			case 3:
				frameIndex = 1;
				items = ItemManager.getInstance().getListedItems();
				break;

			case 4:
				if (PlayerActor.getInstance().isFlagEnabled()) {
					frameIndex = 4;
				} else {
					frameIndex = 2;
				}

				items = ItemManager.getInstance().getUsableItems(FLAG_VALUES[topicIndex]);
				break;

			case 5:
				frameIndex = 3;
				break;

			case 6:
				frameIndex = 0;
				break;

			default:
				break;
			}

			showDialog();
			NativeUImanager.gotoFrame("/ui/island/island_cultivation_item_select.dat", frameIndex);
			mode = subState;
		}

		switch (mode) {
		case 1:
			// Result 0 (yes) moves on to the camera setup; result 1 is handled by handleUseButton,
			// which leaves the scene.
			if (dialog.isFinished() && dialog.getResult() == 0) {
				subState = 2;
			}

			dialog.update();
			break;

		case 2:
			// State 2 exists only to run setupCamera on entry, then goes straight to the seed
			// list.
			subState = 3;
			break;

		case 5:
			if (dialog.isFinished() && dialog.getResult() == 0) {
				// On yes, the seed's item id goes into the item-window slot of the active slot,
				// and its id and name into the slot found by getNextId, before the planting effect
				// starts.
				int prevId = CultivationManager.getInstance().getNextId();
				ItemWindow.getInstance().getSlot(CultivationManager.getInstance().getActiveSlot()).setItemId(selectedItemId);
				CultivationManager.getInstance().getSlotById(prevId).setSelectedItemId(selectedItemId);
				CultivationManager.getInstance().getSlotById(prevId).setSelectedName(itemName);
				subState = 6;

			} else if (dialog.isFinished() && dialog.getResult() == 1) {
				selectedIndex = NO_SELECTION;
				scrollOffset = 0;
				listCount = 0;
				subState = 3;
			}

			dialog.update();
			break;

		case 6:
			// Example with a 720-pixel screen: scrollLimit is 576, so after 28 updates (560) the
			// particles are still shown, and on update 29 (580) they are moved off screen and
			// cultivation starts. If particleTimer lands exactly on the limit, they are hidden
			// that frame and the start comes one update later.
			particleTimer += 20;

			for (int idx = 0; idx < particles.length; idx++) {
				if (particleTimer < scrollLimit) {
					// Every particle is set to the same y, so the random vertical offsets from
					// enter are lost on the first step while the x offsets stay.
					particles[idx].setPosition(particles[idx].getX(), particleTimer);
				} else {
					particles[idx].setPosition(-20, -20);
				}
			}

			if (particleTimer > scrollLimit) {
				// Sent only once, because subState 7 moves the flow out of state 6 on the next
				// update.
				NativeConnection.startCultivation(CultivationManager.getInstance().getActiveSlot(), itemValueA, itemValueB);
				subState = 7;
			}

			break;
		case 7:
			// Polls the request state for the current cultivation id: a state of 0 with id 1 leads
			// to the done message in state 9. The timeout counts down only while the state is
			// nonzero.
			int netState = NativeConnection.getCultivationNetState(CultivationManager.getInstance().getCultivationId());

			if (netState == 0) {
				if (CultivationManager.getInstance().getCultivationId() == 1) {
					subState = 9;

					// If a slot exists under getNextId, it is cleared and the item window
					// reloaded; then the window is shown.
					if (CultivationManager.getInstance().getSlotById(CultivationManager.getInstance().getNextId()) != null) {
						CultivationManager.getInstance().clearSlot();
						ItemWindow.getInstance().reloadItems();
					}

					ItemWindow.getInstance().show();
				}

				break;
			}

			// On timeout the net state is set back to 0 and the failure message state is entered;
			// timeout is refilled, so it is full again if state 7 is reached again.
			timeout = (int)(timeout - FrameTimer.getDeltaTime());
			if (timeout <= 0) {
				subState = 8;
				NativeConnection.setCultivationNetState(0, CultivationManager.getInstance().getCultivationId());
				timeout = 5000;
			}

			break;

		case 8:
			dialog.update();
			break;

		case 9:
			dialog.update();
			break;

		case 4:
			// While a fertilizer is selected and the player flag is set, the bonus table is
			// recomputed on every update; without the flag, the earlier values stay.
			if (selectedIndex != -1) {
				if (!PlayerActor.getInstance().isFlagEnabled()) {

					break;
				}

				ItemInfo baseInfo = NativeConnection.getItemInfo(((Item)items.get(selectedIndex)).getItemId());

				for (int idx = 0; idx < ATTR_COUNT; idx++) {
					attributeValues[idx] = 0;
					// Two item ids get fixed values: 9305 gives 8 for row 0 and 9 for the other
					// rows, and 9306 gives 4 for every row.
					if (baseInfo.id == 9305) {
						if (idx == 0) {
							attributeValues[idx] = 8;
						} else {
							attributeValues[idx] = 9;
						}
					} else if (baseInfo.id == 9306) {
						attributeValues[idx] = 4;
					} else if (idx == 0) {
						attributeValues[idx] = (int)((float)attributeValues[idx] + (float)(baseInfo.attributeBits >> 24 & 0xF) * 2.0F);
						attributeValues[idx] = (int)((float)attributeValues[idx] + (float)(baseInfo.subAttributeBits >> 24 & 0xF) * 0.2F);
					} else {
						attributeValues[idx] = (int)((float)attributeValues[idx] + (float)(baseInfo.attributeBits >> (idx - 1) * 4 & 0xF) * 2.4F);
						attributeValues[idx] = (int)((float)attributeValues[idx] + (float)(baseInfo.subAttributeBits >> (idx - 1) * 4 & 0xF) * 0.8F);
					}
				}
			}

			break;
		}

		updateScrollBar();
		handleUseButton();
	}

	/**
	 * Keeps the scroll bar in step with the list. When the item count differs from listCount, it
	 * either sizes the thumb for more than five items or hides the bar parts, and a pending
	 * position flagged by scrollDirty is then applied. In other states the count is taken as 0,
	 * which hides the bar.
	 */
	private void updateScrollBar() {
		int scrollTotal = 0;

		switch (mode) {
		case 3:
			scrollTotal = items.size();
			break;
		case 4:
			scrollTotal = items.size();
			break;
		}

		if (scrollTotal != listCount) {

			// The thumb's vertical scale is 50 divided by the count; for example, 20 items gives
			// 2.5. The offset steps back by one and the position is recomputed on the 140-unit
			// track.
			if (scrollTotal > 5) {
				float ratio = 50.0F / scrollTotal;

				if (scrollOffset > 0) {
					scrollOffset--;
				}

				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, ratio);
				scrollBarPos = 140 * scrollOffset / scrollTotal;
				listCount = scrollTotal;
				scrollDirty = true;

			} else {
				// listCount is not updated in this branch, so it repeats on each update while the
				// list has five or fewer items.
				NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
				NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
				scrollBarPos = 0;
				scrollOffset = 0;
			}
		}

		if (scrollDirty) {
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, scrollBarPos);
			scrollDirty = false;
		}
	}

	/**
	 * Leaves the screen after the closing dialogs: "no" on the start check in state 1, or OK on
	 * the failure or done message in states 8 and 9. Each path refreshes the active slot, sets
	 * island state 6 and changes to scene 0; only 8 and 9 disable island input first.
	 */
	private void handleUseButton() {
		switch (mode) {
		case 1:
			if (dialog.isFinished() && dialog.getResult() == 1) {
				ItemWindow.getInstance().getSlot(CultivationManager.getInstance().getActiveSlot()).refresh();
				IslandManager.getInstance().changeState(6, -1);
				SceneManager.changeScene(0);
			}

			break;
		case 8:
			if (dialog.isFinished() && dialog.getResult() == 0) {
				IslandManager.getInstance().setInputEnabled(false);
				ItemWindow.getInstance().getSlot(CultivationManager.getInstance().getActiveSlot()).refresh();
				IslandManager.getInstance().changeState(6, -1);
				SceneManager.changeScene(0);
			}

			break;
		case 9:
			if (dialog.isFinished() && dialog.getResult() == 0) {
				IslandManager.getInstance().setInputEnabled(false);
				ItemWindow.getInstance().getSlot(CultivationManager.getInstance().getActiveSlot()).refresh();
				IslandManager.getInstance().changeState(6, -1);
				SceneManager.changeScene(0);
			}

			break;
		}
	}

	/**
	 * Back-key handling: from the seed list it leaves the screen the same way as handleUseButton.
	 * From the fertilizer list or the final check, it returns to the seed list with topic 0 and a
	 * reset scroll bar; other states ignore it.
	 */
	public void resetState() {
		switch (mode) {
		case 3:
			IslandManager.getInstance().setInputEnabled(false);
			ItemWindow.getInstance().getSlot(CultivationManager.getInstance().getActiveSlot()).refresh();
			IslandManager.getInstance().changeState(6, -1);
			SceneManager.changeScene(0);
			break;
		case 4:
			subState = 3;
			topicIndex = 0;
			selectedIndex = NO_SELECTION;
			scrollOffset = 0;
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
			listCount = 0;
			scrollBarPos = 0;
			break;
		case 5:
			subState = 3;
			topicIndex = 0;
			selectedIndex = NO_SELECTION;
			scrollOffset = 0;
			NativeUImanager.changePosition("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 0, 0);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
			NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
			listCount = 0;
			scrollBarPos = 0;
			break;
		}
	}

	/**
	 * Points the island camera at the cultivation tile. All three points share x = mapX + 0.5 and
	 * sit above the terrain height at z offsets 5, 3 and 1.2; for example, a height of 2.0 gives a
	 * base y of 3.75 and points at y 6.9, 4.4 and 3.75. Island input is enabled before the camera
	 * is set.
	 */
	public void setupCamera() {
		int mapX = ServerStatus.getInstance().getWidth();
		int mapZ = ServerStatus.getInstance().getHeight();
		Terrain terrain = ServerStatus.getInstance().getTerrain();
		float terrainCamY = terrain.getHeight((float)mapX, (float)mapZ);
		float camPosY = terrainCamY + 1.75f;

		Vector3 eyeTarget = new Vector3((float)mapX + 0.5f, camPosY + 3.15f, mapZ + 5);
		Vector3 lookDir = new Vector3((float)mapX + 0.5f, camPosY + 0.65f, mapZ + 3);
		Vector3 camPos = new Vector3((float)mapX + 0.5f, camPosY, (float)mapZ + 1.2f);
		IslandManager.getInstance().setInputEnabled(true);
		IslandManager.getInstance().setCamera(eyeTarget, lookDir, camPos, camPos, 8);
	}

	/**
	 * Must run before update and draw. It sets the state to 0 with state 1 requested, so the first
	 * update opens the start check; it also loads the layout, hides the scroll-bar parts, creates
	 * the dialog and places the particles.
	 */
	public void enter() {
		timeout = 5000;
		frameIndex = 0;
		mode = 0;
		subState = 1;

		String s = AssetPaths.basePath;
		String s2 = "/ui/island/island_cultivation_item_select.dat";
		NativeUImanager.loadSsaFileB(s, s2, PARTS_ICON_FILES[0], 1.0f);
		NativeUImanager.AddBmpFile(s, s2, PARTS_ICON_FILES[1]);
		NativeUImanager.gotoFrame("/ui/island/island_cultivation_item_select.dat", frameIndex);
		topicIndex = 0;
		selectedIndex = NO_SELECTION;
		listCount = 0;
		// 0x54 is 84, the same value the constructor sets.
		scrollBarPos = 0x54;
		scrollOffset = 0;
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_top", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_ber", 1.0f, 0.0f);
		NativeUImanager.changeScale("/ui/island/island_cultivation_item_select.dat", "iw_scroll_end", 1.0f, 0.0f);
		dialog = new MessageDialog();
		dialog.close();
		dialog.close();
		int centerX = Painter.getScreenWidth() / 2;
		int centerY = Painter.getScreenHeight() / 2;

		for (int idx1 = 0; idx1 < particles.length; idx1++) {
			// Each particle starts up to 80 pixels left or right and 50 up or down of the screen
			// center; for example, a random value of 0.9 gives an x offset of 64.
			int offsetX = (int)((Math.random() - 0.5) * 160.0);
			int offsetY = (int)((Math.random() - 0.5) * 100.0);
			particles[idx1] = new ColorRect(offsetX + centerX, offsetY + centerY, 30, 20);
			particles[idx1].setSize(10, 10);
			int color = COLOR_TABLE[idx1 % 3];
			particles[idx1].setColors(color, color, color, color);
			particles[idx1].setAngle(45);
		}

		particleTimer = 0;
		// Particles fall until four fifths of the screen height; for example, a height of 720
		// gives 576.
		scrollLimit = Painter.getScreenHeight() - Painter.getScreenHeight() / 5;

		for (int idx2 = 0; idx2 < ATTR_COUNT; idx2++) {
			attributeValues[idx2] = 0;
		}

		confirmPending = false;
		detailOpen = false;
	}

	/**
	 * Current state: 0 until the first update after enter.
	 */
	public int getMode() {
		return mode;
	}
}

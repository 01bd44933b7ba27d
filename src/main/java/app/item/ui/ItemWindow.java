/*
 * Runs the inventory window. loadResources() loads the item layout and reads its part positions.
 * Each frame, update() reloads the list for the current tab and advances the modal flow that the
 * mode field names. updateByMode() sends touches to the handler for that mode, and draw() paints
 * the list, the description, the action buttons and then any dialog on top. There are six tabs
 * (switchIndex 0–5): tabs 0–4 show ItemManager filtered lists, and tab 5 shows charge items,
 * optionally reordered by favorites kept in shared preferences. With the multi-select config on,
 * per-tab Boolean flag lists in selectedMap record checked rows and are resized every frame to
 * match the lists; loadResources() must run before update() or draw(), because it creates the
 * dialog, the scrollers' setup, the rectangles and the first list.
 */
package app.item.ui;
import game.battle.CharacterState;

import android.content.SharedPreferences;
import android.opengl.GLU;
import android.util.Log;

import app.account.AccountManager;

import app.game.WebShopScene;
import app.group.BaseScreen;
import app.group.ListScroller;
import app.group.MessageDialog;
import app.island.IslandManager;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.skill.TaggedValue;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.Painter;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;

import game.battle.PlayerActor;

import app.math.TouchPoint;
import app.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import app.monster.MonsterManager;

import app.relic.GameHolder;

import app.config.ConfigManager;

/**
 * The mode field drives both which touch handler updateByMode runs and which modal draw() paints
 * last, so a new mode needs a case in update(), updateByMode() and draw().
 */
public class ItemWindow extends BaseScreen {

	/**
	 * Picked once when the class loads; the same flag sets visibleRowCount and decides how
	 * loadResources measures rowSpacing.
	 */
	private static final String itemLayoutFile = (GameConfig.altItemLayout == 1) ? "/ui/item_2.dat" : "/ui/item.dat";
	/**
	 * Entry 0 is the base image passed when a layout is loaded and later entries are added as
	 * extra bitmaps; the scroll parts layout receives only entries 0 and 1.
	 */
	private static final String partFiles[] = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat" };
	/**
	 * Read on each tab's own layout frame in loadResources into itemRects[17..22], where draw
	 * centers the tab title; the order matches switchIndex 0–5.
	 */
	private static final String switchButtonNames[] = { "sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center", "sw_charge_center" };
	/**
	 * Read at frame 1 of the confirm layout into confirmRects in this order: title, yes label, no
	 * label, item column, count column, comment block.
	 */
	private static final String confirmButtonNames[] = { "confirm_center", "confirm_yes_center", "confirm_no_center", "confirm_scroll_item_str", "confirm_scroll_num_str", "confirm_comment_center" };

	/**
	 * Indexed by switchIndex through getTabName, so the order must match the tab buttons.
	 */
	private static final String itemTypeNames[] = { ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal"), ISFramework.getString("item_charge") };
	/**
	 * drawButtons indexes these as 0 use, 1 discard, 3 lock, 4 unlock, 5 appearance preview, 6 and
	 * 7 the multi-select toggle when off and when on.
	 */
	private static final String actionLabels[] = { ISFramework.getString("use"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock"), ISFramework.getString("appearance_preview"), ISFramework.getString("multiple_select"), ISFramework.getString("multiple_select_release")};
	/**
	 * Extra row is added in draw: with 5 visible rows and the first visible row at 3, rows 3 to 8
	 * are painted (capped by the list size) so a partly scrolled row still shows at the bottom.
	 */
	private static final int visibleRowCount = (GameConfig.altItemLayout == 1) ? 6 : 5;
	/**
	 * loadResources uses entry 0 as the preview layout's base image and takes the preview's extra
	 * bitmaps from partFiles.
	 */
	private static final String previewFiles[] = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/parts02.dat" };
	private static final String backLabel[] = { ISFramework.getString("back") };
	/**
	 * Copied once at class load: with 1 the charge tab asks the server for its list, with 0 the
	 * tab goes to MODE_TRANSITION, shows an empty list and draws the nocontents text.
	 */
	private static int chargeMode = GameConfig.chargeItemEnabled; // 1 を指定すると課金アイテムの利用が可能
	
	// Values of the mode field
	static final int MODE_IDLE = 0;
	/**
	 * Discard confirm dialog; update() disposes the selected item on result 0 and moves to
	 * MODE_WAIT_DISCARD, any other result returns to idle.
	 */
	static final int MODE_DISCARD_CONFIRM = 2;
	/**
	 * Lasts a single update(): re-inits item state, reloads the tab's list, clears the selection
	 * and closes the dialog.
	 */
	static final int MODE_WAIT_DISCARD = 3;
	/**
	 * Waiting for the charge item list; update() gives up once waitTimer passes 30000.
	 */
	static final int MODE_CHARGE_WAIT = 4;
	/**
	 * Asks whether to use tempItem as a charge item; result 0 sends the use request.
	 */
	static final int MODE_CHARGE_USE_CONFIRM = 5;
	/**
	 * Waiting for the server answer about the charge item use.
	 */
	static final int MODE_CHARGE_USE_WAIT = 6;
	/**
	 * Confirms leaving for the web shop; result 0 outside battle switches scene.
	 */
	static final int MODE_GO_ONLINE_CONFIRM = 7;
	/**
	 * 3D appearance preview: updateByMode runs updatePreview and draw ends with drawPreview.
	 */
	static final int MODE_PREVIEW = 11;
	/**
	 * Rows are toggled instead of selected; the list's flags live in selectedMap.
	 */
	static final int MODE_MULTI_SELECT = 12;
	/**
	 * Entered from the charge tab when chargeMode is 0; update() refreshes the list and
	 * updateByMode handles selection exactly as in MODE_IDLE.
	 */
	static final int MODE_TRANSITION = 0x63; // 99
	/**
	 * One-time notice before recycling; accepting it stores a preference flag so later recycle
	 * taps go straight to scene 77.
	 */
	static final int MODE_RECYCLE_BANNER = 0xa;
	/**
	 * Three-choice weapon dialog; update() maps result 0 to equipByUid, 1 to equipOther and
	 * anything else to no change.
	 */
	static final int MODE_WEAPON_EQUIP_CONFIRM = 0x10;
	/**
	 * Multi-discard list confirm, painted by drawConfirmDialog while confirmState is 1.
	 */
	static final int MODE_MULTI_CONFIRM_DIALOG = 0xd; 

	/**
	 * True when the selected row may open the appearance preview; it also makes canCollectiveUse
	 * return false for that row.
	 */
	private boolean canUse;
	/**
	 * Two pointer slots for the preview; an x of -9999999 marks a slot as empty and keeps the
	 * pinch and drag math off it.
	 */
	private TouchPoint[] touchPoints;
	/**
	 * Only y changes: drawPreview subtracts zoom times the frame delta from it each frame, and the
	 * vector is passed to the renderer as the model's second position argument.
	 */
	private Vector3 cameraOffset;
	/**
	 * Grows by frame delta × 0.45 every preview frame, so the model keeps turning on its own.
	 */
	private float rotation;
	/**
	 * touchCount from the previous updatePreview frame; 1 means a pinch was in progress.
	 */
	private int previewState;
	/**
	 * Accumulated horizontal drag in the preview, clamped to ±0.25 and multiplied by 0.98 each
	 * drawn frame so the movement fades after release; a pinch or a new touch resets it to 0.
	 */
	private float zoom;
	/**
	 * Preview eye position; drawPreview clamps y to 0.5–2.5 and the pinch code clamps z to
	 * 1.25–3.5.
	 */
	Vector3 camera;
	/**
	 * Non-zero for a short time after a pinch ends; single-finger drags are ignored while it is
	 * set, so lifting one finger of a pinch does not jerk the camera.
	 */
	private float lastTouchTime;
	/**
	 * Copy of the player's character model used only by the preview, so equipping a look there
	 * leaves the real character alone.
	 */
	CharacterState renderer;
	/**
	 * Squared distance between the two pinch points on the last frame, or -1 to start a new
	 * measurement.
	 */
	private float lastPinchDistance;
	/**
	 * Visible tab 0–5; tab 5 holds charge items and has its own button rules in every handler and
	 * in drawButtons.
	 */
	private int switchIndex = 0;
	/**
	 * Vertical distance between list rows, measured in loadResources.
	 */
	private int rowSpacing = 0;
	int pendingRow = 0;
	private ListScroller scroller = new ListScroller();
	/**
	 * Filter ids 0–5 set by initConfirmRects; a tab's position in this list is also its key in
	 * selectedMap.
	 */
	List tabIds = new ArrayList(); 
	/**
	 * Disposable checked items gathered by handleDiscardMulti, listed by drawConfirmDialog and
	 * disposed by handleConfirmTouch.
	 */
	List multiSelected = new ArrayList();
	private int mode; // Current UI state variable
	/**
	 * 0 or 1; used directly as the frame number of the confirm layout, and 1 makes draw show the
	 * confirm dialog instead of the list.
	 */
	private int confirmState = 0;
	/**
	 * -1 means no row; it indexes this.items, which update() reloads every frame, so handlers
	 * compare it with items.size() before reading.
	 */
	int selectedIndex;
	int scrollIndex;
	/**
	 * Set by refreshMultiSelection when at least one checked row passes isItemUsable; drawButtons
	 * uses it to enable the multi discard label.
	 */
	boolean hasLocked = false;
	/**
	 * True when every checked row carries the lock flag, and also when nothing is checked; it
	 * turns the lock label into unlock and makes the multi lock send 0.
	 */
	boolean allUnlocked = false;
	/**
	 * True when any row of any tab is checked; with it false the multi lock label is drawn as
	 * unavailable.
	 */
	boolean multiSelectActive = false;
	/**
	 * Height of the use button part; used as font size and as the step between description lines.
	 */
	private int rowHeight;
	/**
	 * Detail popup drawn through ShopSubDialog; while it is open, only its close hit is handled.
	 */
	private boolean previewOpen = false;
	/**
	 * Slots 0–16 are list and footer text parts, 17–22 the tab title centers, filled by
	 * loadResources.
	 */
	private int itemRects[][] = new int[23][4];
	/**
	 * Key is the tab's position in tabIds, value a List of Boolean flags with one entry per row of
	 * that tab's filtered list; refreshTabSelection keeps the lengths equal.
	 */
	private Map selectedMap;
	/**
	 * selectedMap key for the visible list; update() sets it for tabs 0–4 only, so on the charge
	 * tab it keeps the previous tab's value.
	 */
	private int tabIndex;
	private int confirmRects[][] = new int[6][2];
	private MessageDialog dialog;
	/**
	 * [0] is the rectangle filled as an overlay in multi-select or restricted state, [1] the
	 * single-row part whose height sizes the multi-select highlight.
	 */
	private int mainRects[][] = new int[2][4];
	/**
	 * Adds FrameTimer.getDeltaTime() each frame in the waiting modes; passing 30000 counts as a
	 * timeout.
	 */
	private int waitTimer;
	/**
	 * Set when the charge list is first requested and cleared only by the timeout; while set, the
	 * charge tab button returns to MODE_IDLE without a new request.
	 */
	private boolean charging;
	private Item tempItem;
	/**
	 * Description page: 0 shows comments, 1 info lines plus ability names; forced to 0 on the
	 * charge tab.
	 */
	private int activeTab;
	/**
	 * Image group drawn over the webshop_hit0 area on the charge tab.
	 */
	private ButtonGroup itemCache;
	/**
	 * Created only when the multi-select config is 1; every path that uses it runs under that
	 * config.
	 */
	private ListScroller confirmScroller;
	/**
	 * Button label centers: 0 use, 1 preview, 2 discard, 3 lock, 4 multi-select toggle.
	 */
	private int[][] buttonRects;
	/**
	 * Boxed Integer item ids of favorite charge items, stored in shared preferences.
	 */
	private Vector favorites;
	/**
	 * Preview entries from loadChargeItems; findChargeItem searches them by value.
	 */
	private Vector chargeItems;
	private int[][] previewRects;
	/**
	 * x, y counted up from the bottom of the screen, width and height, used as the clip for the 3D
	 * preview.
	 */
	private int[] previewViewport;
	private Vector items;

	/**
	 * Arrays are reallocated to the same sizes as their initializers; buttonRects gets a fifth
	 * slot only with multi-select on, and its length decides how many centers loadResources
	 * copies.
	 */
	public ItemWindow() {
		itemRects = new int[23][4];
		confirmRects = new int[6][2];
		mainRects = new int[2][4];
		if (GameConfig.multiSelectEnabled == 1) { confirmScroller = new ListScroller(); }
		if (GameConfig.multiSelectEnabled == 1) buttonRects = new int[5][2]; else buttonRects = new int[4][2];
        favorites = new Vector();
        chargeItems = new Vector();
        previewRects = new int[2][4];
        previewViewport = new int[4];
	}

	// Updates internal state when an item in the list is selected
	private void updateSelection() {
		// While the scene id is 77, no list or menu touch is handled here.
		if (SceneManager.getSceneId() == 77) {
		} else if (SceneManager.getSceneId() == 77) {
		} else if (this.previewOpen) {
			// With the detail popup open, only its close hit is checked, so taps on the list
			// underneath do nothing.
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				this.previewOpen = false;
			}
		} else {
			// The scroller consumes drags and reports a tap; the tapped row becomes the selection.
			scroller.handleTouch(this.items.size());

			if (scroller.isTapped()) {
				this.selectedIndex = scroller.getSelectedIndex();
				// canUse is recomputed per tap: categories 1 and 10 need a chargeItems entry,
				// other equipment qualifies unless its category is 52, so a true canUse on
				// category 1 or 10 always means findChargeItem returns an entry.
				this.canUse = false;
				Item item = (Item) this.items.get(this.selectedIndex);
				
				if (item.getCategory() == 1 || item.getCategory() == 10) {
					if (this.findChargeItem(item.getItemId()) != null) {
						this.canUse = true;
					}
				} else if (item.isEquipment() && item.getCategory() != 52) {
					this.canUse = true;
				}
			}

			// Handles all menu hits (Tab changes, Item Use, Discard, etc.)
			handleMenuTouch();
		}
	}

	// Handles updates for the 3D Preview state (MODE_PREVIEW)
	private void updatePreview() {
		// Pinch frames zero zoom so the model stops drifting while the distance is being changed.
		int touchCount = countPreviewTouches();
		if (touchCount != 0) { 
			if (touchCount == 1) this.zoom = 0.0f;
		} else {
			// Clears the post-pinch block once more than 100 time units have passed; e.g. a pinch
			// ending at 1000 blocks drags at 1050 and frees them at 1101.
			if ((float)FrameTimer.now() - this.lastTouchTime > 100.0f) this.lastTouchTime = 0.0f;
			if (this.previewState == 1) this.lastTouchTime = (float)FrameTimer.now();
			// Reset so the next pinch measures from its own first frame.
			this.lastPinchDistance = -1.0f;
		}

		// Events arrive as pairs: touchEventNames[i] is the part, [i+1] the action, with x and y
		// at touchEventCoords[i] and [i+1].
		int eventCount = NativeUImanager.collectTouchEvents("/ui/preview_window.dat");
		int pointIndex = 0;
		int i = 0;
		
		while (i < eventCount) {
			String partName = NativeUImanager.touchEventNames[i];
			String action = NativeUImanager.touchEventNames[i+1];
			
			if (action.equals("DOWN")) {
				// Both close (on DOWN) and return (on UP) leave the preview straight to idle.
				if (partName.equals("close_button_hit")) {
					ISFramework.consumeTouch(i);
					this.mode = MODE_IDLE;
				} else if (partName.equals("preview_hit")) {
					// Only two pointer slots exist; a third DOWN still stops the movement but is
					// not stored.
					if (pointIndex < 2) {
						this.touchPoints[pointIndex].x = (float)NativeUImanager.touchEventCoords[i+0];
						this.touchPoints[pointIndex++].y = (float)NativeUImanager.touchEventCoords[i+1];
					}
					this.zoom = 0.0f;
				}
			} else if (NativeUImanager.touchEventNames[i+1].equals("MOVE")) {
				if (partName.equals("preview_hit")) {
					if (touchCount != 0) {
						// During a pinch each moving pointer refreshes the next slot, and the
						// distance math below reads slots 0 and 1.
						if (touchCount == 1 && pointIndex < 2) {
							this.touchPoints[pointIndex].x = (float)NativeUImanager.touchEventCoords[i+0];
							this.touchPoints[pointIndex++].y = (float)NativeUImanager.touchEventCoords[i+1];
						}
					} else {
						// Single-finger drag: vertical motion over the viewport height times 0.8
						// moves camera.y, horizontal motion over the width adds to zoom; e.g. with
						// height 400, a drag from y 300 to 200 lowers camera.y by 0.2.
						TouchPoint first = this.touchPoints[0];
						if (first.x != -9999999f && this.lastTouchTime == 0.0f) {
							this.camera.y -= (((first.y - (float)NativeUImanager.touchEventCoords[i+1])/(this.previewViewport[3]))) * 0.8f;
							this.zoom += (first.x - (float)NativeUImanager.touchEventCoords[i+0])/(this.previewViewport[2]);
						}
						// The slot keeps the latest point, so each MOVE uses only the step since
						// the previous one.
						first.x = (float)NativeUImanager.touchEventCoords[i+0];
						first.y = (float)NativeUImanager.touchEventCoords[i+1];
					}
				}
			} else {
				String upAction = NativeUImanager.touchEventNames[i+1];
				if (upAction.equals("UP")) {
					if (partName.equals("return_button_hit")) {
						ISFramework.consumeTouch(i);
						this.mode = MODE_IDLE;
					}
				}
			}
			
			i += 2;
		}
		
		if (touchCount == 1) {
			TouchPoint first = this.touchPoints[0];
			if (first.x != -9999999f) {
				TouchPoint second = this.touchPoints[1];
				if (second.x != -9999999f) {
					float dx = second.x - first.x;
					float dy = second.y - first.y;
					float distance = (dx*dx) + (dy*dy);

					// First pinch frame stores the distance, so delta starts at 0 and the camera
					// does not jump.
					if (this.lastPinchDistance < 0.0f) this.lastPinchDistance = distance;
					float delta = this.lastPinchDistance - distance;
					
					// Squared distances go into z directly: fingers moving from 300 apart (90000)
					// to 200 (40000) give delta 50000 and add about 0.76 to z before the clamp.
					this.camera.z += delta / 65536.0f;
					this.camera.z = Math.max(this.camera.z, 1.25f);
					this.camera.z = Math.min(this.camera.z, 3.5f);
					
					this.lastPinchDistance = distance;
				}
			}
		}
		
		// Saved so the next frame can tell that a pinch just ended.
		this.previewState = touchCount;
	}

	// Initializes selection state for a new tab
	private void initTabSelection(int index) {
		// Replaces this.items with the list for tabIds[index]; callers that need the visible list
		// either save and restore it or rely on update() reloading it.
		List flags = new ArrayList();
		this.items = ItemManager.getInstance().getFilteredItems((int) ((Integer) this.tabIds.get(index)));

		for (int i = 0; i < this.items.size(); ++i) {
			((List) flags).add(false);
		}

		// Key is boxed to Integer, the same as the lookups with an int index, so they hit this
		// entry.
		this.selectedMap.put(index, flags);
	}

	// Refreshes selection state when items are moved/updated
	private void refreshTabSelection(int index) {
		// Also replaces this.items, with the list for tabIds[index].
		this.items = ItemManager.getInstance()
						.getFilteredItems((Integer) this.tabIds.get(index));

		// Flags follow rows by position only: 4 flags for 6 items gain two false entries at the
		// end, 6 flags for 4 items lose their last two.
		if (((List) this.selectedMap.get(index)).size() != this.items.size()) {
			int diff = this.items.size() - (((List) this.selectedMap.get(index)).size());

			for (int i = 0; i < Math.abs(diff); ++i) {
				if (diff > 0) {
					((List) this.selectedMap.get(index)).add(false);
				} else if (diff < 0) {
					// Guard for the removal branch, so an empty flag list is never shrunk further.
					if (((List) this.selectedMap.get(index)).size() > 0) {
						((List) this
								.selectedMap
								.get(index))
								.remove(((List) this.selectedMap.get(index)).size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Touch handler for MODE_MULTI_CONFIRM_DIALOG: the dialog list scrolls first, then yes
	 * disposes every item in multiSelected and no returns to multi-select with all checks kept.
	 */
	private void handleConfirmTouch() {
		confirmScroller.handleTouch(this.multiSelected.size());

		int eventCount = NativeUImanager.collectTouchEvents("/ui/multi_items_confirm.dat");

		int i = 0;
		String s, s1;
		while (i < eventCount) {
			s = NativeUImanager.touchEventNames[i];
			s1 = NativeUImanager.touchEventNames[i+1];

			if (s1.equals("DOWN")) {
				if (s.equals("confirm_yes_hit")) {
					// disposeItem is called once per gathered item; the list holds only items that
					// passed isItemUsable in handleDiscardMulti.
					for (int k = 0; k < this.multiSelected.size(); ++k) {
						ItemManager.getInstance().disposeItem((Item) this.multiSelected.get(k));
					}

					this.dialog.close();
					this.dialog.showMessage(new String[] { ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle") });
					this.dialog.update();
					NativeConnection.ItemStateInit();
					this.mode = MODE_IDLE;
					this.items = getItemsForTab(this.switchIndex);
					this.selectedIndex = -1;
					scroller.clearSelection();
					// The inventory changed, so every tab's flags are rebuilt unchecked;
					// this.items ends as the last tab's list until update() reloads the visible
					// tab.
					this.selectedMap.clear();

					for (int j = 0; j < this.tabIds.size(); ++j) {
						initTabSelection(j);
					}

					this.mode = MODE_IDLE;
					this.confirmState = 0;
					this.dialog.close();
				} else if (s.equals("confirm_no_hit")) {
					// confirmState 0 hides the dialog frame and draw shows the list again.
					this.mode = MODE_MULTI_SELECT;
					this.confirmState = 0;

					// Stops reading the rest of this frame's events once the dialog is dismissed.
					break;
				}
			}

			i+=2;
		}
	}

	// The main touch logic for the Inventory UI (sorting, dialogs, multiselect toggle)
	private void handleMenuTouch() {
		// Only DOWN events act here; every branch checks the action of the same pair before the
		// part name.
		int i = NativeUImanager.collectTouchEvents(itemLayoutFile);
		
		for (int a = 0; a < i; a += 2) {
			String s = NativeUImanager.touchEventNames[a];
			String s1 = NativeUImanager.touchEventNames[a+1];

			if (s1.equals("DOWN")) {
				// Each tab hit sets switchIndex, clears selection and scroll, and jumps the layout
				// to that tab's frame (0–5 normally, 6–11 in the multi-select layout); update()
				// then loads the new list.
				if (s.equals("sw_recovery_hit")) {
					this.switchIndex = 0;
					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 6);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 0);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("sw_consume_hit")) {
					this.switchIndex = 1;
					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 7);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 1);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("sw_collect_hit")) {
					this.switchIndex = 2;
					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 8);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 2);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("sw_equip_hit")) {
					this.switchIndex = 3;
					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 9);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 3);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("sw_ore_hit")) {
					this.switchIndex = 4;
					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 10);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 4);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("se_charge_hit")) {
					// The charge tab can't be opened in multi-select, since its rows have no flag
					// lists.
					if (this.mode == MODE_MULTI_SELECT) {
						return;
					}

					this.switchIndex = 5;

					// With chargeMode 1 the first press sends the list request and waits in
					// MODE_CHARGE_WAIT; later presses, while charging stays true, just return to
					// idle with the list already fetched.
					if (chargeMode == 1) {
						if (!this.charging) {
							this.charging = true;
							this.mode = MODE_CHARGE_WAIT;
							this.dialog.showMessage(new String[] { "", ISFramework.getString("signaling"), "" });
							NativeConnection.sendChargeItemList();
						} else {
							this.mode = MODE_IDLE;
						}
					} else {
						this.mode = MODE_TRANSITION;
					}

					ISFramework.consumeTouch(a);
					this.selectedIndex = -1;
					this.scroller.clearSelection();
					this.pendingRow = 0;
					
					if (GameConfig.multiSelectEnabled == 1) {
						NativeUImanager.gotoFrame(itemLayoutFile, 11);
					} else {
						NativeUImanager.gotoFrame(itemLayoutFile, 5);
					}
					
					this.scroller.resetScroll();
				} else if (s.equals("iw_desc_hit")) {
					ISFramework.consumeTouch(a);
					// With the popup config the hit opens or closes the detail popup; otherwise it
					// flips the description page between 0 and 1, except on the charge tab.
					if (GameConfig.detailPopupEnabled == 1) {
						this.previewOpen ^= true;
					} else if (this.switchIndex != 5) {
						activeTab = (activeTab + 1) % 2;
					}
				} else if (this.switchIndex == 5 && s.equals("webshop_hit0")) {
					ISFramework.consumeTouch(a);
					if (MonsterManager.getInstance().isInBattle() == true) {
						ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
					} else {
						this.mode = MODE_GO_ONLINE_CONFIRM;
						this.dialog.showConfirm(new String[] { ISFramework.getString("online_web"), ISFramework.getString("Are_you_sure"), "" }, ISFramework.getString("yes"), ISFramework.getString("no"));
					}
				} else if (s.equals("iw_multi_select_hit")) {
					// Entering multi-select discards earlier checks by rebuilding every tab's
					// flags; leaving it just returns to idle with no row selected.
					if (this.switchIndex == 5) return;

					ISFramework.consumeTouch(a);
					if (this.mode != MODE_MULTI_SELECT) {
						mode = MODE_MULTI_SELECT;
						selectedIndex = -1;
						scroller.clearSelection(); 
						this.hasLocked = false;
						
						// initTabSelection overwrites this.items, so the visible list is copied
						// first and put back after the loop.
						Vector savedItems = new Vector(items); 
						this.selectedMap.clear();

						for (int j = 0; j < this.tabIds.size(); ++j) {
							initTabSelection(j);
						}

						items = savedItems;
					} else {
						selectedIndex = -1;
						this.mode = MODE_IDLE;
						multiSelectActive = false;
					}
				}
				
				// Action Buttons Logic (Use, Discard, Equip, etc.)
				if (this.selectedIndex != -1 || this.mode == MODE_MULTI_SELECT) {
					// This block runs only with a selection or in multi-select; use and preview
					// return at once in multi-select.
					if (s.equals("iw_use_hit")) {
						if (this.mode == MODE_MULTI_SELECT) {
							return;
						}
						// this.items is reloaded every frame, so the index is checked again before
						// reading.
						if (this.selectedIndex < this.items.size()) {
							boolean used = false;
							boolean deselect = true;

							// The equip tab treats use as equip; uid 0 lookups and equipped slots
							// decide which path runs.
							if (this.switchIndex == 3) {
								int uid = getSelectedItem().getUid(); 
								int wId = PlayerActor.getInstance().getWeaponItemId(); 
								int slot8 = PlayerActor.getInstance().getSlot8(); 
								
								ItemManager inventory = ItemManager.getInstance();
								Item equipItem = inventory.findItemAny(uid); 
								
								// Item not found by uid: nothing is equipped and the selection is
								// cleared.
								if (equipItem == null) {
									deselect = true; used = false;
								} else if (ItemManager.getInstance().containsRelatedItem(equipItem)) {
									// The currently held weapon is left alone; equipping the item
									// in slot 8 instead prints the already-equipped message.
									if (uid == wId) {
										deselect = true; used = false;
									} else if (uid == slot8) {
										String string = String.format(ISFramework.getString("itemmenu_already_equipped"), this.getSelectedItem().getName());
										ChatLog.getInstance().addMessage(8, 0, string);
										deselect = true; used = false;
									} else if (GameConfig.dressUpEnabled == 1) {
										this.dialog.close();
										this.dialog.showChoice(new String[]{ISFramework.getString("itemmenu_dialog_wepttl0"), String.format("＜%s＞", this.getSelectedItem().getName()), ISFramework.getString("itemmenu_dialog_wepttl1")}, ISFramework.getString("itemmenu_dialog_wepbtn0"), ISFramework.getString("itemmenu_dialog_wepbtn1"), ISFramework.getString("cancel"), new int[]{0xFFFFFFFF, 0xFFFFF082, 0xFFFFFFFF});
										this.mode = MODE_WEAPON_EQUIP_CONFIRM;
										used = false;
										deselect = false;
									} else {
										used = PlayerActor.getInstance().equipByUid(uid);
										deselect = true;
									}
								} else if (ItemManager.getInstance().isTradable(equipItem)) {
									// Dress-up equip prints a warning when the item's category
									// differs from the current weapon's, after equipping.
									if (GameConfig.dressUpEnabled == 1 && uid != slot8) {
										used = PlayerActor.getInstance().equipByUid(uid);
										Item weaponItem = ItemManager.getInstance().findItemAny(wId);
										if (weaponItem != null) {
											if (equipItem.getCategory() != weaponItem.getCategory()) {
												String string = String.format(ISFramework.getString("dressup_equip_notuse"), this.getSelectedItem().getName());
												ChatLog.getInstance().addMessage(8, 0, string);
											}
										}
										deselect = true;
									} else {
										deselect = true; used = false;
									}
								} else {
									used = PlayerActor.getInstance().equipByUid(uid);
									deselect = true;
								}
							} else if (((Item) this.items.get(this.selectedIndex)).getItemId() != 10385 || ((Item) this.items.get(this.selectedIndex)).hasSignFlag()) { 
								deselect = true; used = false;
							} else {
								ISFramework.consumeTouch(a);
								used = ItemManager.getInstance().useItem(((Item) this.items.get(this.selectedIndex)).getUid());
								deselect = true;
							}

							if (deselect) {
								this.selectedIndex = -1;
								this.scroller.clearSelection();
							}

							// A successful use or equip changes to scene 1.
							if (used) {
								SceneManager.changeScene(1);
							}
						}
					} else if (s.equals("iw_oder_hit")) { // Appearance preview
						if (this.mode == MODE_MULTI_SELECT) {
							return;
						}
						// canUse gates the preview the same way drawButtons colors its label.
						if (this.canUse) {
							ISFramework.consumeTouch(a);
							this.mode = MODE_PREVIEW;

							// The preview renders a copy of the player's character, so equipment
							// changed here never touches the real model.
							this.renderer = PlayerActor.getInstance().character.createModelView();
							this.renderer.copyFrom(PlayerActor.getInstance().character);
							this.rotation = 0.0f;
							// Default eye is 1.1 up and 3.5 back, the far end of the pinch range.
							this.camera = new Vector3(0.0f, 1.1f, 3.5f);
							this.touchPoints = new TouchPoint[2];

							for (int j = 0; j < 2; ++j) {
								// Both pointer slots start empty so the first drag frame only
								// records a point.
								this.touchPoints[j] = new TouchPoint(-9999999f, -9999999f);
							}

							this.previewState = 0;
							this.lastTouchTime = 0.0f;
							this.cameraOffset = new Vector3(0.0f, 0.0f, 0.0f);
							this.zoom = 0.0f;
							Item previewItem = (Item) this.items.get(this.selectedIndex);
							
							// Entry is non-null here because canUse for categories 1 and 10 was
							// set only when findChargeItem found one; kinds 0–2 move the camera up
							// to 2.0 and in to 1.25.
							if (previewItem.getCategory() == 1 || previewItem.getCategory() == 10) {
								TaggedValue entry = this.findChargeItem(previewItem.getItemId());
								
								if (entry.getKind() == 0 || entry.getKind() == 1 || entry.getKind() == 2) {
									this.camera.y = 2.0f;
									this.camera.z = 1.25f;
								}

								// The entry's kind picks the model slot and its extra value is the
								// model passed in.
								if (entry.isKindZero()) {
									this.renderer.setHeadModel(entry.getExtra());
								} else if (entry.isKindOne()) {
									this.renderer.setFaceModel(entry.getExtra());
								} else if (entry.isKindTwo()) {
									this.renderer.setAccessoryModel(entry.getExtra());
								} else if (entry.isKindThree()) {
									this.renderer.setWeaponModel(entry.getExtra());
								} else if (entry.isKindFour()) {
									this.renderer.setShieldModel(entry.getExtra());
								}
							} else if (previewItem.isWeaponCategory()) {
								this.renderer.setWeaponModel(previewItem.getItemId());
							} else if (previewItem.isAccessoryCategory()) {
								this.renderer.setShieldModel(previewItem.getItemId());
							} else if (previewItem.isBodyCategory() == true || previewItem.isAvatarCategory() == true) {
								this.renderer.setBodyItemId(previewItem.getItemId());
							}
						}
					} else if (this.switchIndex != 5) {
						if (s.equals("iw_discard_hit")) {
							// In the multi-select modes the multi discard takes over and the
							// single-item path is skipped.
							if (this.handleDiscardMulti(a)) {
								return;
							}

							// The item gets a uid from syncItemId before the usability check reads
							// it.
							if (this.selectedIndex < this.items.size()) {
								IslandManager.getInstance().reset();
								Item discardItem = (Item) this.items.get(this.selectedIndex); 
								this.syncItemId(discardItem);

								// isItemUsable decides whether plain discard is allowed; items
								// that fail it may still go to recycling below.
								if (ItemManager.getInstance().isItemUsable(discardItem.getUid())) {
									ISFramework.consumeTouch(a);
									IslandManager.getInstance().reset();
									this.mode = MODE_DISCARD_CONFIRM;
									
									String string = "<"+discardItem.getName()+">";
									String confirm[] = { string, ISFramework.getString("Are_you_dust") };
									// One color per line of the confirm text, in the same order.
									int red[] = { -3966, -1 };
									this.dialog.showConfirm(confirm, ISFramework.getString("yes"), ISFramework.getString("no"), red);
								} else if (discardItem.isEquipment() && !discardItem.hasLockFlag()
										&& discardItem.getUid() != PlayerActor.getInstance().getSlot7()
										&& discardItem.getUid() != PlayerActor.getInstance().getSlot6()
										&& discardItem.getUid() != PlayerActor.getInstance().getSlot3()
										&& discardItem.getUid() != PlayerActor.getInstance().getSlot8()
										&& !discardItem.hasSignFlag()
										&& !discardItem.isSpecialItem()) {
									// Recycling applies only to unlocked, unsigned, non-special
									// equipment in none of the slots 3, 6, 7 and 8, the same rules
									// drawRecycleButton uses for its color.
									if (GameConfig.recycleEnabled == 1) {
										ISFramework.consumeTouch(a);
										SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);

										// Once the notice has been accepted, the stored flag skips
										// it and opens scene 77 directly.
										if (prefs.getBoolean("RECYCLE_DIALOG", false)) {
											SceneManager.changeScene(77);
											return;
										}

										this.mode = MODE_RECYCLE_BANNER;
										this.dialog.showMessage(new String[] { ISFramework.getString("recycle_change_notice1"), ISFramework.getString("recycle_change_notice2"), ISFramework.getString("recycle_change_notice3"), ISFramework.getString("recycle_change_notice4") }, ISFramework.getString("ok"));
									}
									// Returns whether or not recycling is enabled, so no other
									// action runs for this event.
									return;
								}
							}
						} else if (s.equals("iw_lock_hit")) {
							ISFramework.consumeTouch(a);

							// Multi lock walks every tab's list with its flags and sends one
							// request per checked row: 0 when allUnlocked is true, else 1.
							if (this.mode == MODE_MULTI_SELECT) {
								IslandManager.getInstance().reset();
								Vector savedItems = new Vector(this.items);

								for (int j = 0; j < this.tabIds.size(); ++j) {
									this.items = ItemManager.getInstance().getFilteredItems((int) ((Integer) this.tabIds.get(j)));

									for (int k = 0; k < this.items.size(); ++k) {
										if (((Boolean) ((List) this.selectedMap.get(j)).get(k)).booleanValue()) {
											Item item = (Item) this.items.get(k);
											NativeConnection.ItemLock(item.getUid(), (byte) (this.allUnlocked ? 0 : 1));
										}
									}
								}

								// The visible list copied before the loop is restored.
								this.items = savedItems;
							} else {
								if (this.selectedIndex < this.items.size()) {
									IslandManager.getInstance().reset();
									Item lockItem = (Item) this.items.get(this.selectedIndex);
									// Single lock toggles: a locked item is sent 0, an unlocked
									// one 1.
									NativeConnection.ItemLock(lockItem.getUid(), (byte) (lockItem.hasLockFlag() == true ? 0 : 1));
									this.selectedIndex = -1;
									this.scroller.clearSelection();
								}
							}
						}
					} else if (s.equals("iw_lock_hit") && GameConfig.chargeFavoriteEnabled == 1) {
						ISFramework.consumeTouch(a);
						
						if (this.selectedIndex < this.items.size()) {
							Item item = (Item) this.items.get(this.selectedIndex); 
							
							if (item != null) {
								// item.getItemId() is boxed for contains, which matches the
								// Integer ids loaded from preferences.
								if (this.favorites.contains(item.getItemId())) {
									for (int j = 0; j < this.favorites.size(); ++j) {
										if (((Integer) this.favorites.get(j)).intValue() == item.getItemId()) {
											this.favorites.remove(j);
											ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_native_unlock"), item.getName()));
											break;
										}
									}
								} else {
									this.favorites.add(item.getItemId());
									ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_native_lock"), item.getName()));
								}

								this.saveFavorites();
								// Favorites are saved first, then the list is reordered; a null
								// result (no favorites left) keeps the current order.
								Vector sorted = this.sortFavoritesFirst(this.items);

								if (sorted != null) {
									this.items = sorted;
								}
							}

							this.selectedIndex = -1;
							this.scroller.clearSelection();
						}
					}
				}
			}
		}
	}

	// Assigns the uid of the first matching inventory item when the item has none yet
	private void syncItemId(Item item) {
		// Only items whose uid is still 0 are resynced; the first inventory item that isSameAs
		// accepts lends its uid.
		if (item.getUid() == 0) {
			NativeConnection.syncItems();
			NativeConnection.syncItemStates();

			Iterator iterator = ItemManager.getInstance()
							.getItems().iterator();

			while (iterator.hasNext()) {
				Item other = (Item) iterator.next();

				if (item.isSameAs(other)) {
					item.setUid(other.getUid());
					return;
				}
			}
		}
	}

	// Renders the 3D model preview (MODE_PREVIEW)
	private void drawPreview() {
		// The layout and labels are drawn before the 3D pass so the model renders inside the
		// clipped viewport on top of them.
		NativeUImanager.drawSsaOne("/ui/preview_window.dat");
		Painter.drawStringCenter(this.backLabel[0], this.previewRects[1][0], this.previewRects[1][1]);
		Item item = (Item) this.items.get(this.selectedIndex);
		Painter.drawStringCenter(item.getNameWithRefine(), this.previewRects[0][0], this.previewRects[0][1]);
		Painter.zNear = 0.1f;
		// Clip limits drawing to previewViewport, whose y counts from the bottom of the screen.
		Painter.setClip(this.previewViewport);
		Painter.begin3D();
		Painter.getGL().glMatrixMode(5888);
		Painter.getGL().glLoadIdentity();
		// Clamped here each frame rather than on input, so drags above or below the range stop at
		// 0.5 or 2.5.
		this.camera.y = Math.max(this.camera.y, 0.5f);
		this.camera.y = Math.min(this.camera.y, 2.5f);
		GL10 gl = Painter.getGL();
		// Eye and target share the same height, so vertical drags pan the view level instead of
		// tilting it.
		GLU.gluLookAt(gl, 0.0f, this.camera.y, this.camera.z, 0.0f, this.camera.y, 0.0f, 0.0f, 1.0f, 0.0f);
		this.zoom = Math.min(this.zoom, 0.25f);
		this.zoom = Math.max(this.zoom, -0.25f);
		// With zoom 0.25 and a frame delta of 16, cameraOffset.y drops by 4 in that frame.
		this.cameraOffset.y = ((float)(((double)this.cameraOffset.y - this.zoom * FrameTimer.getDeltaTime())));
		// Turns at 0.45 units per unit of frame delta regardless of input.
		this.rotation += (float)(FrameTimer.getDeltaTime() * 45.0 / 100.0);
		this.renderer.update();
		Painter.getGL().glClear(256);

		// Body and avatar items use render; everything else uses renderFull with the extra
		// argument 1.
		if (!item.isBodyCategory() && !item.isAvatarCategory()) {
			this.renderer.renderFull(Vector3.ZERO, this.cameraOffset, Vector3.ONE, -1, this.rotation, 1);
		} else {
			this.renderer.render(Vector3.ZERO, this.cameraOffset, Vector3.ONE, -1, this.rotation);
		}

		// zNear is set back to 1.0 so later 3D drawing is unaffected.
		Painter.zNear = 1.0f;
		// Decay per drawn frame: after 50 frames a zoom of 0.25 falls to about 0.09.
		this.zoom *= 0.98f;
		Painter.clearClip();
		Painter.end3D();
	}

	// Finds the preview entry for an item id
	private TaggedValue findChargeItem(int code) {
		// Linear search returning the first entry whose getValue equals code, or null when none
		// matches.
		Iterator iterator = this.chargeItems.iterator();
		
		Object entry;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			entry = iterator.next();
		} while (((TaggedValue)entry).getValue() != code);

		return (TaggedValue)entry;
	}

	// Returns 1 while two or more touches move on the preview (pinch), else 0
	private int countPreviewTouches() {
		// Counts MOVE events on preview_hit only; two or more in one frame mean a pinch and return
		// 1, so three moving fingers still give 1.
		int eventCount = NativeUImanager.collectTouchEvents("/ui/preview_window.dat");
		int moves = 0;

		for (int i = 0; i < eventCount; i += 2) {
			String partName = NativeUImanager.touchEventNames[i];
			if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && partName.equals("preview_hit")) {
				++moves;
			}
		}

		if (moves >= 2) {
			return 1;
		}
		return 0;
	}

	// Loads the preview entries of charge items from file.
	private Vector loadChargeItems() {
		// Returns an empty list when the zip entry is missing or empty, so findChargeItem then
		// finds nothing and categories 1 and 10 can't be previewed.
		Vector list = new Vector();
		byte[] data = NativeUnzip.getZipedFile("common.zip", "common/preview/preview_head.bin");

		if (data != null && data.length != 0) {
			try {
				// Bytes pass through NativeConnection.XORConversion before being read as UTF-8
				// text.
				data = NativeConnection.XORConversion(data);
				String[] lines = new String(data, "UTF-8").split("\n");
				int i = 0;

				while (i < lines.length) {
					String line = lines[i];

					try {
						String[] fields = line.split(",");

						// Only lines with exactly three integer fields become entries; other lines
						// are skipped.
						if (fields.length == 3) {
							int first = Integer.parseInt(fields[0]);
							int second = Integer.parseInt(fields[1]);
							int third = Integer.parseInt(fields[2]);

							TaggedValue entry = new TaggedValue(first, second, third);
							
							list.add(entry);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

					++i;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	// Draws the Action menu (USE, DISCARD, etc)
	private void drawButtons() {
		Item item;
		String string;
		// First picks item (the selected row or null) and the use label color; -8947849 is the
		// color drawn for actions that can't be taken now and -1 for ones that can.
		if (GameConfig.multiSelectEnabled == 1) {
			if (this.mode == MODE_MULTI_SELECT) {
				Painter.setColor(-8947849);
				item = null;
			} else if (this.selectedIndex != -1) {
				if (this.selectedIndex < this.items.size()) {
					item = (Item) this.items.get(this.selectedIndex);

					if (this.switchIndex == 3) {
						Painter.setColor(-1);
					} else if (item.getItemId() == 10385 && item.hasSignFlag() == false) {
						Painter.setColor(-1);
					} else {
						Painter.setColor(-8947849);
					}
				}
				else {
					item = null;
				}
			} 
			else {
				Painter.setColor(-8947849);
				item = null;
			}
		} 
		else if (this.selectedIndex != -1) {
			if (this.selectedIndex < this.items.size()) {
				item = (Item) this.items.get(this.selectedIndex);

				if (this.switchIndex == 3) {
					Painter.setColor(-1);
				} else if (item.getItemId() == 10385 && item.hasSignFlag() == false) {
					Painter.setColor(-1);
				} else {
					Painter.setColor(-8947849);
				}
			} 
			else {
				item = null;
			}
		} 
		else {
			Painter.setColor(-8947849);
			item = null;
		}

		// Drawn in the color chosen above.
		string = this.actionLabels[0];
		int a = this.buttonRects[0][0];
		int rowRecCol = this.buttonRects[0][1];
		Painter.drawStringCenter(string, a, rowRecCol);

		// The multi-select toggle is unavailable on the charge tab and shows its release text
		// while multi-select is active.
		if (GameConfig.multiSelectEnabled == 1) {
			if (this.mode != MODE_MULTI_SELECT) {
				if (this.switchIndex == 5) {
					Painter.setColor(-8947849);
				} else {
					Painter.setColor(-1);
				}

				string = this.actionLabels[6];
				a = this.buttonRects[4][0];
				rowRecCol = this.buttonRects[4][1];
				Painter.drawStringCenter(string, a, rowRecCol);
			} else {
				Painter.setColor(-65536);
				string = this.actionLabels[7];
				a = this.buttonRects[4][0];
				rowRecCol = this.buttonRects[4][1];
				Painter.drawStringCenter(string, a, rowRecCol);
			}
		}

		if (this.switchIndex != 5) {
			if (GameConfig.multiSelectEnabled == 1) {
				if (this.mode == MODE_MULTI_SELECT) {
					// Multi lock label: unavailable when nothing is checked, lock while some
					// checked row is unlocked, unlock when all checked rows are locked.
					if (!this.multiSelectActive) {
						Painter.setColor(-8947849);
						string = this.actionLabels[3];
						a = this.buttonRects[3][0];
						rowRecCol = this.buttonRects[3][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
					else if (!this.allUnlocked) {
						Painter.setColor(-1);
						string = this.actionLabels[3];
						a = this.buttonRects[3][0];
						rowRecCol = this.buttonRects[3][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
					else {
						Painter.setColor(-65536);
						string = this.actionLabels[4];
						a = this.buttonRects[3][0];
						rowRecCol = this.buttonRects[3][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
				}
				else {
					// Single-item lock label follows the selected item's lock flag and is
					// available only with a selection.
					if (this.selectedIndex != -1) {
						Painter.setColor(-1);
					} else {
						Painter.setColor(-8947849);
					}

					if (item != null && item.hasLockFlag() == true) {
						string = this.actionLabels[4];
						a = this.buttonRects[3][0];
						rowRecCol = this.buttonRects[3][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					} else {
						string = this.actionLabels[3];
						a = this.buttonRects[3][0];
						rowRecCol = this.buttonRects[3][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
				}
			} else {
				if (this.selectedIndex != -1) {
					Painter.setColor(-1);
				} else {
					Painter.setColor(-8947849);
				}

				if (item != null && item.hasLockFlag() == true) {
					string = this.actionLabels[4];
					a = this.buttonRects[3][0];
					rowRecCol = this.buttonRects[3][1];
					Painter.drawStringCenter(string, a, rowRecCol);
				} else {
					string = this.actionLabels[3];
					a = this.buttonRects[3][0];
					rowRecCol = this.buttonRects[3][1];
					Painter.drawStringCenter(string, a, rowRecCol);
				}
			}

			// With recycling on, the discard slot shows the multi discard label (available when
			// hasLocked) in multi-select, else drawRecycleButton decides.
			if (GameConfig.recycleEnabled == 1) {
				if (GameConfig.multiSelectEnabled == 1) {
					if (this.mode == MODE_MULTI_SELECT) {
						if (this.hasLocked) {
							Painter.setColor(-1);
						}
						else {
							Painter.setColor(-8947849);
						}
						
						string = this.actionLabels[1];
						a = this.buttonRects[2][0];
						rowRecCol = this.buttonRects[2][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
					else {
						this.drawRecycleButton(item);
					}
				} else {
					this.drawRecycleButton(item);
				}
			} else {
				// Without recycling, discard is available only when isItemUsable accepts the
				// selected item.
				if (item != null && ItemManager.getInstance().isItemUsable(item.getUid())) {
					Painter.setColor(-1);
				} else {
					Painter.setColor(-8947849);
				}

				string = this.actionLabels[1];
				a = this.buttonRects[2][0];
				rowRecCol = this.buttonRects[2][1];
				Painter.drawStringCenter(string, a, rowRecCol);
			}

			// The preview slot is unavailable in multi-select.
			if (GameConfig.multiSelectEnabled == 1) {
				if (this.mode == MODE_MULTI_SELECT) {
					Painter.setColor(-8947849);
					string = this.actionLabels[5];
					a = this.buttonRects[1][0];
					rowRecCol = this.buttonRects[1][1];
					Painter.drawStringCenter(string, a, rowRecCol);
				} else {
					// The slot shows the collective use text only when an item is selected,
					// canCollectiveUse accepts it and the config enables it; otherwise it is the
					// preview label gated by canUse.
					if (item == null || !this.canCollectiveUse(item) || GameConfig.collectiveUseEnabled != 1) {
						if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.canUse == true) {
							Painter.setColor(-1);
						} else {
							Painter.setColor(-8947849);
						}

						string = this.actionLabels[5];
						a = this.buttonRects[1][0];
						rowRecCol = this.buttonRects[1][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
					else {
						Painter.setColor(-1);
						string = ISFramework.getString("item_collective_use");
						a = this.buttonRects[1][0];
						rowRecCol = this.buttonRects[1][1];
						Painter.drawStringCenter(string, a, rowRecCol);
					}
				}
			} else {
				if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.canUse == true) {
					Painter.setColor(-1);
				} else {
					Painter.setColor(-8947849);
				}

				string = this.actionLabels[5];
				a = this.buttonRects[1][0];
				rowRecCol = this.buttonRects[1][1];
				Painter.drawStringCenter(string, a, rowRecCol);
			}
		} else {
			// Favorite/Lock button for Charge Items
			if (GameConfig.chargeFavoriteEnabled == 1 && this.selectedIndex != -1) {
				Painter.setColor(-1);

				if (this.favorites.contains(((Item) this.items.get(this.selectedIndex)).getItemId())) {
					string = this.actionLabels[4];
					a = this.buttonRects[3][0];
					rowRecCol = this.buttonRects[3][1];
					Painter.drawStringCenter(string, a, rowRecCol);
				} else {
					string = this.actionLabels[3];
					a = this.buttonRects[3][0];
					rowRecCol = this.buttonRects[3][1];
					Painter.drawStringCenter(string, a, rowRecCol);
				}
			} else {
				Painter.setColor(-8947849);
				string = this.actionLabels[3];
				a = this.buttonRects[3][0];
				rowRecCol = this.buttonRects[3][1];
				Painter.drawStringCenter(string, a, rowRecCol);
			}

			// Discard is always unavailable on the charge tab.
			Painter.setColor(-8947849);
			string = this.actionLabels[1];
			a = this.buttonRects[2][0];
			rowRecCol = this.buttonRects[2][1];
			Painter.drawStringCenter(string, a, rowRecCol);

			// Without canUse the color stays at the unavailable value set just above.
			if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.canUse == true) {
				Painter.setColor(-1);
			}

			string = this.actionLabels[5];
			a = this.buttonRects[1][0];
			rowRecCol = this.buttonRects[1][1];
			Painter.drawStringCenter(string, a, rowRecCol);
		}
	}

	// Draws the discard button, or the recycle button for recyclable items
	private void drawRecycleButton(Item item) {
		// No selection: plain discard label in the unavailable color.
		if (item == null) {
			Painter.setColor(-8947849);
			String string = this.actionLabels[1];
			int a = this.buttonRects[2][0];
			int rowRecCol = this.buttonRects[2][1];
			Painter.drawStringCenter(string, a, rowRecCol);
		}
		else if (item.isEquipment()) {
			// Equipment gets the recycle label, available unless locked, equipped in slots 3, 6, 7
			// or 8, signed or special, the same checks the discard handler makes.
			if (item.hasLockFlag() || item.getUid() == PlayerActor.getInstance().getSlot7() || item.getUid() == PlayerActor.getInstance().getSlot6() 
					|| item.getUid() == PlayerActor.getInstance().getSlot3()
					|| item.getUid() == PlayerActor.getInstance().getSlot8()
					|| item.hasSignFlag() || item.isSpecialItem()) {
				Painter.setColor(-8947849);
			}
			else {
				Painter.setColor(-1);
			}

			String string = ISFramework.getString("recycle_change");
			int a = this.buttonRects[2][0];
			int rowRecCol = this.buttonRects[2][1];
			Painter.drawStringCenter(string, a, rowRecCol);
		}
		else if (ItemManager.getInstance().isItemUsable(item.getUid())) {
			Painter.setColor(-1);
			String string = this.actionLabels[1];
			int a = this.buttonRects[2][0];
			int rowRecCol = this.buttonRects[2][1];
			Painter.drawStringCenter(string, a, rowRecCol);
		}
		else {
			Painter.setColor(-8947849);
			String string = this.actionLabels[1];
			int a = this.buttonRects[2][0];
			int rowRecCol = this.buttonRects[2][1];
			Painter.drawStringCenter(string, a, rowRecCol);
		}
	}

	// get current tab name
	private String getTabName() {
		String name;
		// Maps switchIndex 0–5 to its label; any other value gives an empty string.
		switch (this.switchIndex) {
			case 0: {
				name = this.itemTypeNames[0];
				break;
			}
			case 1: {
				name = this.itemTypeNames[1];

				break; 
			}
			case 2: {
				name = this.itemTypeNames[2];

				break;
			}  
			case 3: {
				name = this.itemTypeNames[3];

				break;
			}
			case 4: {
				name = this.itemTypeNames[4];

				break;
			}
			case 5: {
				name = this.itemTypeNames[5];

				break;
			}
			default: {
				name = "";
			}
		}

		return name;
	}

	// Collects the discardable selected items while in MODE_MULTI_SELECT / MODE_MULTI_CONFIRM_DIALOG
	// @return true when the discard was handled as a multi-selection
	private boolean handleDiscardMulti(int a) {
		// Outside the two multi modes confirmState is reset and false lets the single-item discard
		// run.
		if (this.mode != MODE_MULTI_SELECT && this.mode != MODE_MULTI_CONFIRM_DIALOG) {
			this.confirmState = 0;
			return false;
		}

		Vector savedItems = new Vector(this.items);
		// Flags are first resized to match the current lists so the indexes below stay in range.
		for (int i = 0; i < this.tabIds.size(); ++i) refreshTabSelection(i);
		this.multiSelected = new ArrayList();
		confirmScroller.resetScroll();

		for (int i = 0; i < this.tabIds.size(); ++i) {
			this.items = ItemManager.getInstance().getFilteredItems(((Integer)this.tabIds.get(i)).intValue());

			for (int j = 0; j < this.items.size(); j++) {
				if ((Boolean) ((List) this.selectedMap.get(i)).get(j)) {
					Item tmpItem = (Item)this.items.get(j);

					// Only checked items that pass isItemUsable are gathered; checked locked or
					// other items are left out silently.
					if (ItemManager.getInstance().isItemUsable(tmpItem.getUid())) {
						this.multiSelected.add((Item)this.items.get(j));
					}
				}
			}
		}

		this.items = savedItems;

		// Nothing disposable is checked: true is still returned so no single discard runs, and the
		// mode stays unchanged.
		if (this.multiSelected.size() == 0) return true;

		// confirmState 1 makes draw show the dialog and update() show its layout frame.
		this.confirmState = 1;
		this.hasLocked = true;

		ISFramework.consumeTouch(a);

		this.mode = MODE_MULTI_CONFIRM_DIALOG;
		
		return true;
	}

	/**
	 * Runs only with multi-select on: reads the dialog part positions, then sets tabIds to 0–5 and
	 * builds an unchecked flag list for every tab.
	 */
	private void initConfirmRects() {
		if (GameConfig.multiSelectEnabled == 1) {
			this.confirmState = 0;

			// Positions are read at frame 1 where the parts exist, then the layout returns to
			// frame 0 until the dialog opens.
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);

			for (int a = 0; a < 6; ++a) {
					this.confirmRects[a] = NativeUImanager.getPartsPosition("/ui/multi_items_confirm.dat", this.confirmButtonNames[a]);
			}

			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
			this.tabIds.clear();
			this.tabIds.add(0);
			this.tabIds.add(1);
			this.tabIds.add(2);
			this.tabIds.add(3);
			this.tabIds.add(4);
			this.tabIds.add(5);

			this.selectedMap = new HashMap();

			for (int i = 0; i < this.tabIds.size(); ++i) {
				this.initTabSelection(i);
			}
		}
	}

	// @return true if the multi-select confirm dialog was drawn
	private boolean drawConfirmDialog() {
		// Draws nothing and returns false while confirmState is 0, letting draw paint the normal
		// list.
		if (this.confirmState == 0) {
			return false;
		}

		NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
		Painter.setColor(-1);

		String title = ISFramework.getString("multiple_select_confirm_title");
		int a = this.confirmRects[0][0]; int rowRecCol = this.confirmRects[0][1];
		Painter.drawStringCenter(title, a, rowRecCol);

		String okMsg = ISFramework.getString("storage_integration_determined");
		a = this.confirmRects[1][0]; rowRecCol = this.confirmRects[1][1];
		Painter.drawStringCenter(okMsg, a, rowRecCol);
		
		String cancelMsg = ISFramework.getString("storage_integration_cancel");
		a = this.confirmRects[2][0]; rowRecCol = this.confirmRects[2][1];
		Painter.drawStringCenter(cancelMsg, a, rowRecCol);

		 String[] strings = ISFramework.getStringArray("multiple_select_confirm_comment");
		 a = this.confirmRects[5][0];
		 // The second comment line sits one part-height below the first.
		 rowRecCol = (this.confirmRects[5][3] - this.confirmRects[5][1]);
		 Painter.drawStringCenter(strings[0], a, this.confirmRects[5][1]);
		 Painter.drawStringCenter(strings[1], a, this.confirmRects[5][1] + rowRecCol);

		int[] origin = confirmScroller.getOrigin();
		int[] clip = confirmScroller.getClipRect();
		int offset = confirmScroller.getScrollOffset();
		int lineHeight = confirmScroller.getRowHeight();
		
		int listsize = this.multiSelected.size();
		// At most 7 rows from the first visible one; with lineHeight 40 and offset 30, row 2 is
		// drawn 50 below the column base.
		int start = confirmScroller.getFirstVisibleIndex();
		int end = Math.min(start + 7, listsize);
		int oldColor = Painter.getColor();
		Painter.setClip(clip);

		for (int i = start; i < end; ++i) {
			Item tmpItem = (Item)this.multiSelected.get(i);
			int tX = this.confirmRects[3][0] - origin[0];
			int tY = this.confirmRects[3][1] - origin[1];
			int[] tArray = new int[2];
			tArray[0] = 0;
			int rowY = lineHeight * i;

			Painter.setColor(tmpItem.getCategoryColor());
			tmpItem.drawFull(tX, tY + rowY - offset);

			String numText = ISFramework.getString("storage_integration_confirm_num");
			a = this.confirmRects[4][0] - origin[0];
			tY = this.confirmRects[4][1] - origin[1] + rowY - offset;
			numText = String.format(numText, new Object[]{tmpItem.getSlotCount()});
			Painter.setColor(-1);
			Painter.drawStringRight(numText, a, tY);

			tArray[1] = rowY - offset;
			
			// The row background part is positioned in screen scale, so the layout coordinates are
			// multiplied by the screen scale factors.
			NativeUImanager.setPosition("ui/strage_scroll_parts.dat", (int)(tArray[0] * Painter.getScreenScale().getScaleX()), (int)(tArray[1] * Painter.getScreenScale().getScaleY()));
			NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
		}

		Painter.setColor(oldColor);
		Painter.clearClip();
		
		return true;
	}
	
	@Override
	public void onEnter() {
	}
	
	/**
	 * Frees the layouts loadResources loaded; the web shop flow calls it before switching scene.
	 */
	@Override
	public void releaseResources() {
		NativeUImanager.deleteSsaFile(itemLayoutFile);
		
		if (GameConfig.multiSelectEnabled == 1) {
			NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
			NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
		}
		NativeUImanager.deleteSsaFile("/ui/preview_window.dat");
	}

	// Main Draw function
	public void draw() {
		// Layout Background
		NativeUImanager.drawSsaOne(itemLayoutFile);
		
		// Mode 8 is set when leaving for the web shop; only the background is drawn from then on.
		if (this.mode == 8) {
			return;
		}

		Painter.setFontSize(this.rowHeight);
		Painter.setColor(-6515564);

		// The multi-select confirm dialog replaces the whole window content
		if (GameConfig.multiSelectEnabled == 1 && drawConfirmDialog()) {
			return;
		}

		int[] origin = this.scroller.getOrigin();
		int[] clip = this.scroller.getClipRect();
		int offset = this.scroller.getScrollOffset();
		int size = this.items.size();
		int row = this.scroller.getFirstVisibleIndex();
		// Draws one row past the visible count so a partly scrolled row still appears.
		int end = Math.min(visibleRowCount + row + 1, size);
		Painter.setClip(clip);

		// Empty list: only the optional do_not_have text using the tab's name.
		if (size == 0) {
			if (GameConfig.emptyListMessageEnabled == 1) {
				Painter.setColor(-6515564);
				int x = this.itemRects[0][0] - origin[0];
				int y = this.itemRects[0][1] - origin[1];
				Painter.drawString(String.format(ISFramework.getString("do_not_have"), getTabName()), x, y);
			}
		} else {
			for (; row < end; row++) {
				Item item = (Item) this.items.get(row);
				boolean selected;
				boolean marked;

				// Checked flags come from selectedMap only when both the multi-select and the
				// favorites configs are on; favorites mark charge rows, lock flags mark the rest.
				if (GameConfig.multiSelectEnabled == 1 && GameConfig.chargeFavoriteEnabled == 1 && this.mode == MODE_MULTI_SELECT) {
					selected = (Boolean) ((List) this.selectedMap.get(this.tabIndex)).get(row);
					marked = item.hasLockFlag();
				} else if (GameConfig.chargeFavoriteEnabled == 1 && this.switchIndex == 5) {
					selected = row == this.selectedIndex;
					marked = this.favorites.contains(item.getItemId());
				} else {
					selected = row == this.selectedIndex;
					marked = item.hasLockFlag();
				}

				// Locked or favorite rows are tinted, selected rows are bright
				int color;
				// Four colors: selected and marked, selected, marked, plain.
				if (selected) {
					color = marked ? -39786 : -1;
				} else {
					color = marked ? -3644316 : -6515564;
				}
				Painter.setColor(color);

				int x = this.itemRects[0][0] - origin[0];
				// Row y is the first row's y plus rowSpacing × row minus the scroll offset; with
				// spacing 60 and offset 100, row 3 lands 80 below the first row's base.
				int y = this.itemRects[0][1] - origin[1] + this.rowSpacing * row - offset;
				if (GameConfig.itemIconDraw == 1) {
					item.drawFull(x, y);
				} else {
					item.drawLabelWithMarks(x, y);
				}

				int qtyX = this.itemRects[1][0] - origin[0];
				int qtyY = this.itemRects[1][1] - origin[1] + this.rowSpacing * row - offset;
				// %1$5d pads the count to five characters so numbers line up.
				Painter.drawString(String.format("%1$5d", item.getSlotCount()), qtyX, qtyY);

				// Checked rows get a translucent bar as wide as the scroller row minus 60 and a
				// third of the row part's height plus 6.
				if (this.mode == MODE_MULTI_SELECT && (Boolean) ((List) this.selectedMap.get(this.tabIndex)).get(row)) {
					int hx = this.itemRects[0][0] - origin[0];
					int hy = this.itemRects[0][1] - origin[1] + this.rowSpacing * row - offset;
					int rowSize = this.mainRects[1][3] - this.mainRects[1][1];
					Painter.fillRect(hx, hy, this.scroller.getRowWidth() + hx - 60, rowSize / 3 + hy + 6, 1895825407);
				}
			}
		}

		Painter.clearClip();

		int sel = this.selectedIndex;
		if (sel != -1 && sel < size) {
			Item item = (Item) this.items.get(sel);
			int[] descRect = NativeUImanager.getPartsPosition(itemLayoutFile, "iw_desc_str");

			if (this.switchIndex == 5) {
				this.activeTab = 0;
			}

			String[] lines;
			if (this.activeTab == 0) {
				lines = item.getComments();
			} else {
				lines = item.getInfoLines();
			}

			Painter.setColor(-1);

			for (int i = 0; i < lines.length; i++) {
				int x = descRect[0];
				// Odd lines are right-aligned in the description area
				if (i % 2 != 0) {
					x = (int) (descRect[2] - Painter.getStringWidth(lines[i]));
				}
				Painter.drawString(lines[i], x, descRect[1] + i / 2 * this.rowHeight);
				if (i >= 5) {
					break;
				}
			}

			// Page text: an ellipsis with the popup config, otherwise the switching label with
			// page 1/2 or 2/2.
			if (this.switchIndex != 5) {
				String pageText;
				if (GameConfig.detailPopupEnabled == 1) {
					pageText = ISFramework.getString("three_dot");
				} else {
					pageText = ISFramework.getString("switching") + String.valueOf(this.activeTab + 1) + "/2";
				}
				Painter.drawString(pageText, descRect[2] - (int) Painter.getStringWidth(pageText), descRect[3] - this.rowHeight);
			} else if (GameConfig.detailPopupEnabled == 1) {
				String pageText = ISFramework.getString("three_dot");
				Painter.drawString(pageText, descRect[2] - (int) Painter.getStringWidth(pageText), descRect[3] - this.rowHeight);
			}

			if (this.activeTab == 1) {
				// The status block two rows down, as the item list's sibling screen draws it.
				GameHolder.getInstance().drawAbilityName(item.getStars(), descRect[0], descRect[1] + this.rowHeight * 2);
			}
		} else if (GameConfig.emptyListMessageEnabled == 1) {
			Painter.setColor(-6515564);
			int[] descRect = NativeUImanager.getPartsPosition(itemLayoutFile, "iw_desc_str");
			Painter.drawString(ISFramework.getString("not_select_item"), descRect[0], descRect[1]);
			Painter.setColor(-1);
		}

		// chargeMode 0 has no charge list, so the charge tab shows only this text.
		if (chargeMode == 0 && this.switchIndex == 5) {
			Painter.setColor(-1);
			int[] descRect = NativeUImanager.getPartsPosition(itemLayoutFile, "iw_desc_str");
			Painter.drawString(ISFramework.getString("nocontents"), descRect[0], descRect[1]);
		}

		drawButtons();
		Painter.setColor(-1);
		int itemCount = ItemManager.getInstance().getItemCount();

		// Tab title
		switch (this.switchIndex) {
			case 0: {
				Painter.drawStringCenter(getTabName(), this.itemRects[17][0], this.itemRects[17][1]);
				break;
			}
			case 1: {
				Painter.drawStringCenter(getTabName(), this.itemRects[18][0], this.itemRects[18][1]);
				break;
			}
			case 2: {
				Painter.drawStringCenter(getTabName(), this.itemRects[19][0], this.itemRects[19][1]);
				break;
			}
			case 3: {
				Painter.drawStringCenter(getTabName(), this.itemRects[20][0], this.itemRects[20][1]);
				break;
			}
			case 4: {
				Painter.drawStringCenter(getTabName(), this.itemRects[21][0], this.itemRects[21][1]);
				break;
			}
			// The charge tab shows the web shop image, its dialog while mode is not idle, and its
			// own item count instead of used/capacity.
			case 5: {
				this.itemCache.draw();
				Painter.drawStringCenter(getTabName(), this.itemRects[22][0], this.itemRects[22][1]);
				if (this.mode != MODE_IDLE) {
					this.dialog.draw();
				} else {
					Painter.drawStringRight("" + this.items.size(), this.itemRects[16][2], this.itemRects[16][1]);
				}
				break;
			}
			default: {
				break;
			}
		}

		if (this.switchIndex != 5) {
			Painter.drawStringRight(itemCount + "/" + ItemManager.getInstance().getCapacity(), this.itemRects[16][2], this.itemRects[16][1]);
		}

		// The popup closes itself when its row is no longer valid, e.g. after the list shrank.
		if (GameConfig.detailPopupEnabled == 1 && this.previewOpen) {
			int current = this.selectedIndex;
			if (current != -1 && current < size) {
				Item item = (Item) this.items.get(current);
				if (this.previewOpen) {
					ShopSubDialog.getInstance().drawDialog(item);
				}
			} else {
				this.previewOpen = false;
			}
		}

		AccountManager.refresh();
		// Restricted accounts or players get the overlay over mainRects[0], except in multi-select
		// which draws its own below.
		if ((AccountManager.isRestricted() || PlayerActor.getInstance().isRestricted()) && this.mode != MODE_MULTI_SELECT) {
			if (this.mainRects != null) {
				Painter.fillRect(this.mainRects[0], Integer.MIN_VALUE);
			}
		}

		// Modals
		switch (this.mode) {
			case 2:
			case 3:
				this.dialog.draw();
				return;
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
				this.dialog.draw();
				return;
			case 11:
				drawPreview();
				return;
			case 12:
				Painter.fillRect(this.mainRects[0], Integer.MIN_VALUE);
				return;
			case 16:
				this.dialog.draw();
				return;
			default:
				break;
		}
	}

	// Load Resources using native loader
	public void loadResources() {
		// Base image first, then the extra bitmaps, in partFiles order.
		NativeUImanager.loadSsaFileB(AssetPaths.basePath, itemLayoutFile, partFiles[0], 1.0f);
		for (int i = 1; i < partFiles.length; i++) {
			NativeUImanager.AddBmpFile(AssetPaths.basePath, itemLayoutFile, partFiles[i]);
		}
		if (GameConfig.multiSelectEnabled == 1) {
			// The confirm layout loads at scale 2.0 unlike the main layout's 1.0.
			NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", partFiles[0], 2.0f);
			for (int i = 1; i < partFiles.length; i++) {
				NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", partFiles[i]);
			}
			NativeUImanager.loadSsaFileB(AssetPaths.basePath, "ui/strage_scroll_parts.dat", partFiles[0], 2.0f);
			NativeUImanager.AddBmpFile(AssetPaths.basePath, "ui/strage_scroll_parts.dat", partFiles[1]);
			// Both dialog layouts start on frame 1 so confirmScroller can read its parts during
			// setup.
			NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
			confirmScroller.setup("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
			// Shows 6 rows, while drawConfirmDialog paints up to 7 so a partly scrolled row still
			// shows.
			confirmScroller.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
		}

		// Get positions for setup
		String iFile = itemLayoutFile; // shorthand

		// Frame 1 holds the list and footer text parts read below.
		NativeUImanager.gotoFrame(iFile, 1); 
		int[][] loadedRects = new int[23][4]; // Temp load array
	
		loadedRects[0] = NativeUImanager.getPartsPosition(iFile, "item1_name_str");
		loadedRects[1] = NativeUImanager.getPartsPosition(iFile, "item1_qty_str");
		loadedRects[2] = NativeUImanager.getPartsPosition(iFile, "item2_name_str");
		loadedRects[3] = NativeUImanager.getPartsPosition(iFile, "item2_qty_str");
		loadedRects[4] = NativeUImanager.getPartsPosition(iFile, "item3_name_str");
		loadedRects[5] = NativeUImanager.getPartsPosition(iFile, "item3_qty_str");
		loadedRects[6] = NativeUImanager.getPartsPosition(iFile, "item4_name_str");
		loadedRects[7] = NativeUImanager.getPartsPosition(iFile, "item4_qty_str");
		loadedRects[8] = NativeUImanager.getPartsPosition(iFile, "item5_name_str");
		loadedRects[9] = NativeUImanager.getPartsPosition(iFile, "item5_qty_str");
		loadedRects[10] = NativeUImanager.getPartsPosition(iFile, "iw_desc_str");
		loadedRects[11] = NativeUImanager.getPartsPosition(iFile, "iw_use_str");
		loadedRects[12] = NativeUImanager.getPartsPosition(iFile, "iw_oder_str");
		loadedRects[13] = NativeUImanager.getPartsPosition(iFile, "iw_discard_str");
		loadedRects[14] = NativeUImanager.getPartsPosition(iFile, "iw_item_num");
		loadedRects[15] = NativeUImanager.getPartsPosition(iFile, "iw_item_slash");
		loadedRects[16] = NativeUImanager.getPartsPosition(iFile, "iw_item_max");

		// Tab switch buttons
		if (GameConfig.multiSelectEnabled == 1) {
			NativeUImanager.gotoFrame(iFile, 6); 
			loadedRects[17] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[0]);
			NativeUImanager.gotoFrame(iFile, 7); 
			loadedRects[18] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[1]);
			NativeUImanager.gotoFrame(iFile, 8); 
			loadedRects[19] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[2]);
			NativeUImanager.gotoFrame(iFile, 9); 
			loadedRects[20] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[3]);
			NativeUImanager.gotoFrame(iFile, 10); 
			loadedRects[21] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[4]);
			NativeUImanager.gotoFrame(iFile, 11); 
			loadedRects[22] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[5]);
		} else {
			NativeUImanager.gotoFrame(iFile, 0); 
			loadedRects[17] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[0]);
			NativeUImanager.gotoFrame(iFile, 1); 
			loadedRects[18] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[1]);
			NativeUImanager.gotoFrame(iFile, 2); 
			loadedRects[19] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[2]);
			NativeUImanager.gotoFrame(iFile, 3); 
			loadedRects[20] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[3]);
			NativeUImanager.gotoFrame(iFile, 4); 
			loadedRects[21] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[4]);
			NativeUImanager.gotoFrame(iFile, 5); 
			loadedRects[22] = NativeUImanager.getPartsPosition(iFile, switchButtonNames[5]);
		}

		// Copy by value; all 23 rows of loadedRects are filled by this point.
		for (int i = 0; i < itemRects.length; i++) {
			itemRects[i][0] = loadedRects[i][0];
			itemRects[i][1] = loadedRects[i][1];
			itemRects[i][2] = loadedRects[i][2];
			itemRects[i][3] = loadedRects[i][3];
		}

		// Button centers are read at frame 0, the multi toggle and overlay parts at frame 6 of the
		// multi-select layout.
		NativeUImanager.gotoFrame(iFile, 0); 
		loadedRects[0] = NativeUImanager.getPartsPosition(iFile, "iw_use_center");
		loadedRects[1] = NativeUImanager.getPartsPosition(iFile, "iw_oder_center");
		loadedRects[2] = NativeUImanager.getPartsPosition(iFile, "iw_discard_center");
		loadedRects[3] = NativeUImanager.getPartsPosition(iFile, "iw_lock_center");
		if (GameConfig.multiSelectEnabled == 1) {
			NativeUImanager.gotoFrame(iFile, 6);
			loadedRects[4] = NativeUImanager.getPartsPosition(iFile, "iw_multi_select_center");

			mainRects[0] = NativeUImanager.getPartsPosition(iFile, "sw_charge_bg");
			mainRects[1] = NativeUImanager.getPartsPosition(iFile, "singlesize");
		}
		// buttonRects has 4 or 5 rows, so slot 4 is copied only with multi-select on.
		for (int i = 0; i < buttonRects.length; i++) {
			buttonRects[i][0] = loadedRects[i][0];
			buttonRects[i][1] = loadedRects[i][1];
		}

		// Alternate layout: row spacing is the height of the singlesize part; otherwise it is the
		// gap between the tops of the first two hit areas.
		if (GameConfig.altItemLayout == 1) {
			int[] rec = NativeUImanager.getPartsPosition(itemLayoutFile, "singlesize");
			this.rowSpacing = Math.abs(rec[1] - rec[3]);
		}
		else {
			int[] rec = NativeUImanager.getPartsPosition(iFile, "item1_hit");
			int[] rec2 = NativeUImanager.getPartsPosition(iFile, "item2_hit");
			this.rowSpacing = Math.abs(rec2[1] - rec[1]);
		}
		// loadedRects[0] now holds iw_use_center, so rowHeight is that part's height.
		this.rowHeight = loadedRects[0][3] - loadedRects[0][1];
		this.switchIndex = 0;
		if (GameConfig.multiSelectEnabled == 1) {
			NativeUImanager.gotoFrame(iFile, 6);
		} else {
			NativeUImanager.gotoFrame(iFile, 0);
		}

		// Needs the confirm layout loaded above; it also prepares tabIds and selectedMap.
		initConfirmRects();
		this.items = ItemManager.getInstance().getFilteredItems(0);
		this.tabIndex = 0;
		this.selectedIndex = -1;
		this.scrollIndex = 0;
		this.pendingRow = 0;
		this.mode = MODE_IDLE;
		
		this.dialog = new MessageDialog();
		this.dialog.close();
		this.dialog.close();
		this.activeTab = 0;
		this.waitTimer = 0;
		this.charging = false;
		this.tempItem = new Item();

		this.itemCache = new ButtonGroup();
		String customIFile = this.itemLayoutFile;
		int[] tempRect = NativeUImanager.getPartsPosition(customIFile, "webshop_hit0");

		this.itemCache.load("ui.zip", "ui/icon/item_icon_th.dat");
		// The area scales by 512/280 in width and 64/41 in height; a 140 × 41 area gives 256 × 64.
		this.itemCache.setSize((tempRect[2] - tempRect[0]) * 512 / 280, (tempRect[3] - tempRect[1]) * 64 / 41);
		this.itemCache.setPosition(tempRect[0], tempRect[1]);

		ItemManager.getInstance().clearShown();
		
		// Top and bottom scroll caps are flattened to height 0 before the scroller reads its
		// parts.
		NativeUImanager.changeScale(customIFile, "iw_scroll_top", 1.0f, 0.0f);
		NativeUImanager.changeScale(customIFile, "iw_scroll_end", 1.0f, 0.0f);
		this.scroller.setup(customIFile, "scrollarea_hit", "viewport", "singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");
		this.scroller.setVisibleRows(this.visibleRowCount, ListScroller.ScrollEvent.TOUCH_UP);
		// Favorites must be loaded before the charge tab sorts its list.
		this.loadFavorites();

		NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/preview_window.dat", this.previewFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/preview_window.dat", this.partFiles[1]);
		NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/preview_window.dat", this.partFiles[2]);
		NativeUImanager.gotoFrame("/ui/preview_window.dat", 1);
		this.previewRects[0] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "title_center");
		this.previewRects[1] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "return_button_center");
		int[] viewportRect = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "preview_viewport");
		int[] viewport = this.previewViewport;
		// Flipped to bottom-up: on a 720-high screen a part from y 100 to 500 gives viewport y 220
		// and height 400.
		viewport[0] = viewportRect[0];
		int screenHeight = Painter.getScreenHeight();
		int bottom = viewportRect[3];
		viewport[1] = screenHeight - bottom;
		viewport[2] = viewportRect[2] - viewportRect[0];
		viewport[3] = bottom - viewportRect[1];
		// Charge preview entries are loaded last, after which no row is previewable until one is
		// tapped.
		this.chargeItems = this.loadChargeItems();
		this.canUse = false;
		this.previewOpen = false;
	}

	/**
	 * Always false without the detail popup config.
	 */
	public boolean isPreviewShown() {
		if (GameConfig.detailPopupEnabled == 1) {
			return this.previewOpen;
		}
		else {
			return false;
		}
	}
	
	public boolean isPreviewMode() {
		if (this.mode == MODE_PREVIEW) {
			return true;
		}
		return false;
	}
	
	// Loads the favorite charge item ids from prefs
	public boolean loadFavorites() {
		// An empty stored string returns false and keeps the current list; a missing key also
		// returns false.
		boolean loaded = false;
		try {
			SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
			String saved = prefs.getString("ChargeItemFavorite", null);
			if (saved != null) {
				if (saved.equals("")) { 
					return false;
				}

				this.favorites.clear();
				// saveFavorites joins ids with @@, and this reads them back through
				// ISFramework.splitLines.
				String[] ids = ISFramework.splitLines(saved);

				int i = 0;
				while (i < ids.length) {
					// A non-numeric id throws, the exception is swallowed and the method returns
					// false with the ids parsed so far.
					this.favorites.add(Integer.parseInt(ids[i]));
					++i;
				}

				loaded = true;
			}
		} catch (Exception e) {
		}
		return loaded;
	}

	// Saves the favorite charge item ids to prefs
	public boolean saveFavorites() {
		// Returns false and stores an empty list when there are no favorites.
		boolean saved = false;
		try {
			SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);

			SharedPreferences.Editor editor = prefs.edit();

			// Joins ids with @@ between them: [12, 34, 56] becomes 12@@34@@56.
			String joined = "";
			int i = 0;
			while (i < this.favorites.size()) {
				joined = joined + this.favorites.get(i);
				++i;

				if (i < this.favorites.size()) {
					joined = joined + "@@";
				}
			}

			if (joined.equals("")) {
				editor.putString("ChargeItemFavorite", "");
				editor.commit();
				return false;
			} else {
				editor.putString("ChargeItemFavorite", joined);
				editor.commit();

				saved = true;
			}
		} catch (Exception e) {
		}
		return saved;
	}
	
	// Moves favorite charge items to the top of the list; null when there are no favorites
	public Vector sortFavoritesFirst(Vector vector) {
		// Stable order: favorites move to the front in their original order, e.g. [A, B*, C, D*]
		// becomes [B, D, A, C].
		Vector sorted = new Vector();

		// Null tells callers to keep their own list when there are no favorites.
		if (this.favorites.size() == 0) {
			return null;
		} else {
			int insertAt = 0;
			Iterator iterator = ((Vector)vector).iterator();

			while (iterator.hasNext()) {
				Item item = (Item)iterator.next();
				
				if (this.favorites.contains(item.getItemId())) {
					sorted.add(insertAt, item);
					++insertAt;
				} else {
					sorted.add(item);
				}
			}

			return sorted;
		}
	}

	// Update logic based on inventory state (tabs, dialogs, multiselect validation)
	public void update() {
		// Flags are resized and the multi-select summary fields recomputed every frame, before any
		// list is reloaded.
		if (GameConfig.multiSelectEnabled == 1) { refreshMultiSelection(); }

		switch (this.mode) {
			case MODE_IDLE:
			case MODE_MULTI_SELECT:
				// The confirm layout frame follows confirmState, then the list refresh below runs
				// too.
				NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.confirmState);
				// fall through: these modes also refresh the list of the current tab
			case MODE_TRANSITION: {
				Vector shown;
				int tab = this.switchIndex;
				if (tab != 0) {
					if (tab != 1) {
						if (tab != 2) {
							if (tab != 3) {
								if (tab != 4) {
									if (tab != 5) {
										this.items = ItemManager.getInstance().getFilteredItems(0);
									} else {
										// Only idle resets the description page on the charge tab.
										if (this.mode == MODE_IDLE) {
											this.activeTab = 0;
										}

										if (ItemWindow.chargeMode == 1) {
											shown = ItemManager.getInstance().getShownItems();
											this.items = shown;

											if (GameConfig.chargeFavoriteEnabled == 1) {
												shown = this.sortFavoritesFirst(shown);
												if (shown != null) {
													this.items = shown;
												}
											}
										} else {
											// chargeMode 0 keeps the charge tab empty.
											this.items.clear();
										}
									}
								} else {
									this.items = ItemManager.getInstance().getFilteredItems(4);
									this.tabIndex = 4;
								}
							} else {
								this.items = ItemManager.getInstance().getFilteredItems(3);
								this.tabIndex = 3;
							}
						} else {
							this.items = ItemManager.getInstance().getFilteredItems(2);
							this.tabIndex = 2;
						}
					} else {
						this.items = ItemManager.getInstance().getFilteredItems(1);
						this.tabIndex = 1;
					}
				} else {
					this.items = ItemManager.getInstance().getFilteredItems(0);
					this.tabIndex = 0;
				}

				break;
			}
			case MODE_RECYCLE_BANNER: {
				this.dialog.update();
				
				// Result 0 (OK) stores the flag and goes to scene 77; other results leave the
				// notice open.
				if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
					SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
					SharedPreferences.Editor edit = prefs.edit();

					edit.putBoolean("RECYCLE_DIALOG", true);
					edit.commit();

					SceneManager.changeScene(77);

					this.mode = MODE_IDLE;
				}

				break;
			}
			case MODE_WEAPON_EQUIP_CONFIRM: {
				this.dialog.update();

				if (this.dialog.isFinished()) {
					// Selection was kept when the dialog opened, so getSelectedItem still names
					// the weapon.
					int weaponId = this.getSelectedItem().getUid();
					Item selectedItem = this.getSelectedItem();
					int choice = this.dialog.getResult();

					boolean equipped;

					// Choice 1 equips into the other slot and warns when the old weapon's category
					// differs; choice 0 equips normally; any other choice does nothing.
					if (choice != 0) {
						if (choice != 1) {
							equipped = false;
						} else {
							int currentWeaponId = PlayerActor.getInstance().getWeaponItemId();
							PlayerActor.getInstance().getSlot8();
							equipped = PlayerActor.getInstance().equipOther(weaponId);
							ItemManager inventory = ItemManager.getInstance();
							
							Item currentWeapon = inventory.findItemAny(currentWeaponId);
							if (currentWeapon != null) {
								if (selectedItem != null) {
									if (currentWeapon.getCategory() != selectedItem.getCategory()) {
										String string = String.format(ISFramework.getString("dressup_equip_notuse"), selectedItem.getName());
										ChatLog.getInstance().addMessage(8, 0, string);
									}
								}
							}
						}
					} else {
						equipped = PlayerActor.getInstance().equipByUid(weaponId);
					}

					this.mode = MODE_IDLE;

					// Selection is cleared and the scene changes only when equipping succeeded.
					if (equipped) {
						this.selectedIndex = -1;
						this.scroller.clearSelection();
						SceneManager.changeScene(1);
					}
				}

				break;
			}
			case MODE_MULTI_CONFIRM_DIALOG: {
				// The scroller runs with the checked items' count rather than the tab list.
				this.confirmScroller.update(this.multiSelected.size());
				NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.confirmState);

				break;
			}
			case MODE_DISCARD_CONFIRM: {
				this.dialog.update();
				
				// Result 0 disposes the selected item and shows a wait message; any other result
				// cancels.
				if (this.dialog.isFinished()) {
					if (this.dialog.getResult() == 0) {
						Item item = (Item) this.items.get(this.selectedIndex);
						ItemManager.getInstance().disposeItem(item);

						this.dialog.close();
						this.dialog.showMessage(new String[]{ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle")});
						this.waitTimer = 0;
						this.mode = MODE_WAIT_DISCARD;
					} else {
						this.mode = MODE_IDLE;
					}
				}

				break;
			}
			case MODE_WAIT_DISCARD: {
				// One frame in this mode: the message is updated once, then everything resets and
				// the dialog closes.
				this.dialog.update();
				NativeConnection.ItemStateInit();
				this.mode = MODE_IDLE;
				this.items = getItemsForTab(this.switchIndex);
				this.selectedIndex = -1;
				this.scroller.clearSelection();
				this.dialog.close();

				break;
			}
			case MODE_CHARGE_WAIT: {
				this.dialog.update();
				// The list stays empty until the server answers.
				this.items.clear();
				if (NativeConnection.getChargeItemNetStatus() == 0) {
					NativeConnection.applyChargeItemList();
					this.activeTab = 0;
					this.mode = MODE_IDLE;
					break;
				}

				// At about 16 per frame the 30000 limit is reached after roughly 1875 frames.
				this.waitTimer += (int) FrameTimer.getDeltaTime();

				if (this.waitTimer > 30000) {
					this.charging = false;
					this.waitTimer = 0;
					this.mode = MODE_IDLE;
					this.dialog.close();
					ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
				}

				break;
			}
			case MODE_CHARGE_USE_CONFIRM: {
				this.dialog.update();
				
				if (this.dialog.isFinished()) {
					// Result 0 sends the use request; with AssetPaths.getMode() equal to 1 the
					// item is also removed from the reserved list.
					if (this.dialog.getResult() == 0) {
						NativeConnection.sendChargeItemUse(this.tempItem.getItemId());
						if (AssetPaths.getMode() == 1) {
							ItemManager.getInstance().removeReserved(this.tempItem);
						}

						this.selectedIndex = -1;
						this.scroller.clearSelection();
						this.dialog.close();
						this.dialog.showMessage(new String[]{"", ISFramework.getString("used_check"), ""});
						this.waitTimer = 0;
						this.mode = MODE_CHARGE_USE_WAIT;
					} else {
						this.mode = MODE_IDLE;
					}
				}

				break;
			}
			case MODE_CHARGE_USE_WAIT: {
				this.dialog.update();
				
				// Status 0 reports the use in chat and clears tempItem.
				if (NativeConnection.getChargeItemNetStatus() == 0) {
					String message = "<" + this.tempItem.getName() + ">" + ISFramework.getString("syounari_used") + "aaaaaaaaaaaaa";
					ChatLog.getInstance().addMessage(11, 0, message);

					this.tempItem = new Item();
					break;
				}

				// Status -1 keeps waiting without counting time; otherwise time is added and past
				// 30000 a timeout message is printed and the count restarts.
				if (NativeConnection.getChargeItemNetStatus() == -1 || (this.waitTimer += (int) FrameTimer.getDeltaTime()) <= 30000) {
					break;
				}

				this.waitTimer = 0;
				ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));

				break;
			}
			case MODE_GO_ONLINE_CONFIRM: {
				this.dialog.update();
				
				if (this.dialog.isFinished()) {
					// Battle is checked again because it may have started while the dialog was
					// open.
					if (this.dialog.getResult() == 0) {
						if (MonsterManager.getInstance().isInBattle() == true) {
							ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));

							this.mode = MODE_IDLE;
						} else {
							// Mode 8 stops draw after the background while the scene changes.
							this.mode = 8;
							this.releaseResources();
							PlayerActor.getInstance().savePrevLogin();
							com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WebShopScene(3), ISFramework.getString("connecting"));
						}
					} else {
						this.mode = MODE_IDLE;
					}
				}

				break;
			}
			default: {
				break;
			}
		}

		// The scroller needs the final list size of this frame for its range.
		this.scroller.update(this.items.size());
	}

	/**
	 * Two passes over every tab's list: the first resizes the flags and sets multiSelectActive and
	 * hasLocked, the second sets allUnlocked; this.items is saved and restored around both.
	 */
	void refreshMultiSelection() {
		long startTime = System.currentTimeMillis();
		Vector savedItems = new Vector(this.items);
		this.hasLocked = false;
		this.multiSelectActive = false;

		for (int i = 0; i < this.tabIds.size(); ++i) {
			refreshTabSelection(i);

			// Once one disposable checked row is found, later tabs are still resized but not
			// scanned.
			if (this.hasLocked == false) {
				for (int j = 0; j < this.items.size(); ++j) {
					if (((Boolean) ((List) this.selectedMap
									.get(i)).get(j)) == true) {
						this.multiSelectActive = true;

						Item tmpItem = (Item) this.items.get(j);
						
						if (ItemManager.getInstance().isItemUsable(tmpItem.getUid())) {
							this.hasLocked = true;
						}
					}
				}
			}
		}

		long endTime = System.currentTimeMillis();
		// Elapsed milliseconds of the first pass are logged each frame under the tag syori.
		String elapsed = new Long(endTime - startTime).toString();
		Log.i("syori", elapsed);
		// Starts true and turns false on the first checked row without the lock flag, so no
		// checked rows leave it true.
		this.allUnlocked = true;

		for (int i = 0; i < this.tabIds.size(); ++i) {
			if (this.allUnlocked == true) {
				this.items = ItemManager.getInstance()
								.getFilteredItems((int) ((Integer) this.tabIds
												.get(i)));

				for (int j = 0; j < this.items.size(); ++j) {
					if (((Boolean) ((List) this.selectedMap
									.get(i)).get(j)) == true) {
						if (((Item) this.items.get(j)).hasLockFlag() == false) {
							this.allUnlocked = false;
						}
					}
				}
			}
		}

		this.items = savedItems;
	}

	/**
	 * Used after disposals to reload the visible tab; tabs 0–4 map to their filter ids and other
	 * values fall back to filter 0.
	 */
	Vector getItemsForTab(int tab) {
		Vector list = new Vector();
		switch (tab) {
			case 0: { // Recovery
				return ItemManager.getInstance().getFilteredItems(0);
			}
			case 1: { // Consume
				return ItemManager.getInstance().getFilteredItems(1);
			}
			case 2: { // Collection
				return ItemManager.getInstance().getFilteredItems(2);
			}
			case 3: { // Equip
				return ItemManager.getInstance().getFilteredItems(3);
			}
			case 4: { // Ore
				return ItemManager.getInstance().getFilteredItems(4);
			}
			case 5: { // Charge
				// Charge tab: only idle resets the description page.
				if (this.mode == 0) {
					this.activeTab = 0;
				}

				if (ItemWindow.chargeMode == 1) {
					Vector shown = ItemManager.getInstance().getShownItems();

					// With favorites stored, the result is the current this.items reordered by
					// sortFavoritesFirst; otherwise it is the shown charge list.
					if (GameConfig.chargeFavoriteEnabled == 1) {
						Vector sorted = this.sortFavoritesFirst(this.items);

						if (sorted != null) {
							return sorted;
						}
					}

					return shown;
				}

				list.clear();
				return list;
			}
			default: {
				return ItemManager.getInstance().getFilteredItems(0);
			}
		}
	}

	/**
	 * Precondition: selectedIndex is a valid row; with -1 Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Item getSelectedItem() {
		return (Item) this.items.get(this.selectedIndex);
	}

	/**
	 * An item qualifies only when the config is enabled, the row is not previewable, its category
	 * is 0, 1 or 2 and its script passes the command check below.
	 */
	public boolean canCollectiveUse(Item item) {
		ConfigManager config = ConfigManager.getInstance();

		if (!config.isEnabled()) {
			return false;
		}

		if (this.canUse == true) {
			return false;
		}

		int type = item.getCategory();

		if (type != 0 && type != 1 && type != 2) {
			return false;
		}

		// Items whose script does any of these cannot be used collectively
		for (String command : NativeConnection.getItemScript(item.getItemId()).split(";")) {
			// Any command containing one of these words rejects the item, e.g. a script whose
			// second command starts with "warp " returns false.
			if (command.indexOf("slotControl ") != -1) {
				return false;
			}
			if (command.indexOf("getSkill ") != -1) {
				return false;
			}
			if (command.indexOf("changeequip ") != -1) {
				return false;
			}
			if (command.indexOf("EqRefine ") != -1) {
				return false;
			}
			if (command.indexOf("warp ") != -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Routes touches by mode; modes without a case, such as the waiting modes 3, 4 and 6, take no
	 * touch input.
	 */
	public void updateByMode() {
		switch (this.mode) {
			case 0: {
				this.updateSelection();

				break;
			}
			case 2: {
				this.dialog.handleTouch();

				break;
			}
			case 5: {
				this.dialog.handleTouch();

				break;
			}
			case 7: {
				this.dialog.handleTouch();

				break;
			}
			case 0xa: {
				this.dialog.handleTouch();

				return;
			}
			case 0xb: {
				this.updatePreview();

				break;
			}
			case 0xc: {
				this.toggleMultiSelect();

				break;
			}
			case 0xd: {
				this.handleConfirmTouch();

				break;
			}
			case 0x10: {
				this.dialog.handleTouch();

				break;
			}
			case 0x63: {
				this.updateSelection();

				break;
			}
		}
	}

	/**
	 * Multi-select touch handler: taps flip the tapped row's flag in the visible tab's list, then
	 * handleMenuTouch handles the buttons.
	 */
	void toggleMultiSelect() {
		if (this.previewOpen) {
			if (ShopSubDialog.getInstance().checkCloseHit()) {
				this.previewOpen = false;
			}
		}
		else {
			this.scroller.handleTouch(this.items.size());

			if (this.scroller.isTapped()) {
				this.selectedIndex = scroller.getSelectedIndex();

				// Flips the flag: an unchecked row becomes checked and a checked row unchecked;
				// selectedIndex also moves to the tapped row.
				if (((Boolean) ((List) this.selectedMap.get(this.tabIndex))
								.get(this.selectedIndex)) == false) {
					((List) this.selectedMap.get(this.tabIndex)).set(this.selectedIndex, true);
				}
				else if (((Boolean) ((List) this.selectedMap.get(this.tabIndex)).get(this.selectedIndex)) == true) {
					((List) this.selectedMap.get(this.tabIndex)).set(this.selectedIndex, false);
				}
			}

			this.handleMenuTouch();
		}
	}
}

/*
 * Runs an inventory screen that lists the player's items by category, draws action buttons and
 * item details, and reacts to touches through an integer screenState. loadAssets has to run before
 * draw, update or handleTouch, because it reads part positions from the UI layouts and creates the
 * dialog, the scrollers, the icon group and the preview table. Each frame, update() reloads the
 * current category into the shared items list and advances dialog or network waits; handleTouch()
 * and draw() branch on the same screenState. Multi-select keeps one Boolean list per category in
 * selectedFlags, which is resized to match ItemManager's lists. Charge-tab favourites are stored
 * in shared preferences, and onClose/unloadAssets delete the loaded layouts.
 */
package app.group;

import android.content.SharedPreferences;
import android.opengl.GLU;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.config.ConfigManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;
import app.skill.TaggedValue;
import app.ui.party.ButtonGroup;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import app.math.TouchPoint;
import app.math.Vector3;
import game.battle.CharacterState;
import game.battle.PlayerActor;
import app.monster.MonsterManager;
import app.game.WebShopScene;
import app.relic.GameHolder;
import app.account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Nearly every helper reads or reassigns the shared items field, so code that loops over other
 * categories first copies items and restores it afterwards. Otherwise the visible list would be
 * left showing the last category scanned.
 */
public class ItemListScreen extends BaseScreen {
   /**
    * Copied from GameConfig.chargeItemEnabled when the class loads. With value 1 the charge tab
    * asks NativeConnection for its list. With 0 that list is cleared, and draw shows the
    * "nocontents" text in the detail area.
    */
   private static int hideDebugFlag = GameConfig.chargeItemEnabled;
   /**
    * Set on a tap in handleSelectionTouch. It is true for category 1 or 10 items that have a
    * previewInfos entry, and for equipment whose category is not 52. It enables the preview button
    * and makes canCollectiveUse return false.
    */
   private boolean isItemSelected;
   /**
    * Built when the preview opens, as a copy of the player's character with the selected item
    * applied. drawPreview updates and renders it.
    */
   CharacterState previewRenderer;
   /**
    * The y field is eye height and the z field is eye distance for gluLookAt. Touch drags and
    * pinches change both, and the values are clamped before or while drawing.
    */
   Vector3 previewCamera;
   /**
    * altItemLayout picks both this layout and visibleRows, so the two always belong to the same
    * layout variant.
    */
   private static final String itemLayoutPath = GameConfig.altItemLayout == 1 ? "/ui/item_2.dat" : "/ui/item.dat";
   private static final String[] uiPartPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat"};
   /**
    * Indices 0–2 are the title and yes/no centers, 3 and 4 are the row name and count origins, and
    * 5 is the two-line comment. loadMultiConfirm copies them into confirmPositions in this order.
    */
   private static final String[] confirmPartNames = new String[]{"confirm_center", "confirm_yes_center", "confirm_no_center", "confirm_scroll_item_str", "confirm_scroll_num_str", "confirm_comment_center"};
   /**
    * The order matches category values 0–5. loadAssets stores these tab title positions in
    * itemPositions[17] to itemPositions[22].
    */
   private static final String[] switchPartNames = new String[]{"sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center", "sw_charge_center"};
   /**
    * Resolved once at class load and indexed by category through getCategoryTitle, so index 5 is
    * the charge tab title.
    */
   private static final String[] itemCategoryNames = new String[]{ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"), ISFramework.getString("item_equip"), ISFramework.getString("item_crystal"), ISFramework.getString("item_charge")};
   /**
    * Values 0–4 select ItemManager.getFilteredItems lists. Value 5 is the charge tab, which is
    * filled from getChargeItems and has its own lock, use and webshop handling.
    */
   private int category = 0;
   /**
    * The vertical distance in pixels between two list rows, measured in loadAssets. drawItemList
    * multiplies it by the row index.
    */
   private int rowHeight = 0;
   /**
    * Holds 0–5 after loadMultiConfirm. A position in this list is the key of the matching Boolean
    * list in selectedFlags.
    */
   List categoryIds = new ArrayList();
   /**
    * Key into selectedFlags for the list on screen. update sets it for categories 0–4 only, so it
    * keeps its previous value while the charge tab is shown.
    */
   private int categoryIndex;
   /**
    * Filled by checkDustSelection with the flagged items that pass isItemUsable. The confirm
    * overlay draws this list, and a "yes" disposes each of its items.
    */
   List multiSelected = new ArrayList();
   /**
    * Used as the frame number of the multi-select confirm layout. Any value other than 0 makes
    * drawMultiConfirm draw the overlay instead of the list.
    */
   private int confirmState = 0;
   /**
    * States in use: 0 idle list, 2 single discard confirm, 3 discard finishing, 4 waiting for the
    * charge list, 5 charge use confirm, 6 waiting for charge use, 7 web shop confirm, 8 leaving
    * for the web shop, 9/10 message dialogs, 11 preview, 12 multi-select, 13 multi-select confirm,
    * 14 collective-use count, 15 tutorial error, 16 weapon equip choice, 99 charge tab without a
    * list request.
    */
   private int screenState;
   /**
    * In multi-select this is true once any flagged item passes ItemManager.isItemUsable. It turns
    * the discard label on.
    */
   boolean hasProtectedItem = false;
   /**
    * True when every flagged item has its lock flag, and also when nothing is flagged. That is why
    * drawActionButtons checks anySelected first.
    */
   boolean allLocked = false;
   boolean anySelected = false;
   /**
    * drawActionButtons reads these by index: 0 use, 1 discard, 3 lock, 4 unlock, 5 preview, 6
    * enter multi-select, 7 leave multi-select.
    */
   private static final String[] actionNames = new String[]{ISFramework.getString("use"), ISFramework.getString("discard"), ISFramework.getString("organize"), ISFramework.getString("lock"), ISFramework.getString("unlock"), ISFramework.getString("appearance_preview"), ISFramework.getString("multiple_select"), ISFramework.getString("multiple_select_release")};
   /**
    * Passed to listScroll.setVisibleRows. drawItemList draws one row more than this so that a row
    * cut off by scrolling is still filled.
    */
   private static final int visibleRows = GameConfig.altItemLayout == 1 ? 6 : 5;
   private static final String[] previewDataPaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/parts02.dat"};
   private static final String[] backLabel = new String[]{ISFramework.getString("back")};
   /**
    * The ShopSubDialog detail popup. It can only open when GameConfig.detailPopupEnabled is 1, and
    * draw closes it once selectedIndex is out of range.
    */
   private boolean descVisible;
   private ListScroller listScroll;
   /**
    * Rows 0–16 are part rectangles read from layout frame 1. Row 16 supplies the right edge for
    * the count text, and rows 17–22 are the tab title centers.
    */
   private int[][] itemPositions;
   /**
    * One x/y center per confirmPartNames entry. Index 5 keeps four values so that the second
    * comment line can be offset by the part's height.
    */
   private int[][] confirmPositions;
   /**
    * Entry 0 is the sw_charge_bg rectangle shaded over the list, and entry 1 is the singlesize
    * rectangle used for the flag highlight height. Both are read only when multi-select is
    * enabled.
    */
   private int[][] previewPositions;
   private ListScroller multiScroll;
   /**
    * Button label centers: 0 use, 1 preview, 2 discard/recycle, 3 lock, 4 multi-select. The fifth
    * entry exists only when multi-select is enabled, which matches the constructor.
    */
   private int[][] actionPositions;
   /**
    * Item ids marked as favourites in the charge tab. loadFavorites and saveFavorites store them,
    * and sortFavoritesFirst moves them to the front of the list.
    */
   private Vector lockedIds;
   /**
    * TaggedValue entries parsed from the preview header. findPreviewInfo matches their getValue
    * against an item id.
    */
   private Vector previewInfos;
   private int[][] previewLabelPositions;
   /**
    * x, y, width and height of the 3D preview. y is counted from the bottom of the screen, as
    * loadAssets converts it from the layout rectangle.
    */
   private int[] previewViewport;
   /**
    * Adds up FrameTimer.getDeltaTime while states 4 and 6 wait for the server. The screen gives up
    * once the total passes 30000.
    */
   private int waitTimer;
   /**
    * -1 means nothing is selected. Otherwise it is an index into items, and several readers check
    * it against items.size() before use.
    */
   int selectedIndex;
   /**
    * 0 shows item comments and 1 shows info lines plus ability names. It is forced to 0 in the
    * charge tab.
    */
   private int detailTabIndex;
   /**
    * Set when the charge list is first requested, so a later tap on the tab only returns to state
    * 0. The request timeout clears it.
    */
   private boolean chargeRequested;
   /**
    * Font size and text line spacing, taken in loadAssets from the height of the use-button center
    * part.
    */
   private int lineHeight;
   /**
    * The list currently on screen. Helpers that scan other categories overwrite it and must
    * restore their saved copy.
    */
   private Vector items;
   private Item selectedItem;
   private MessageDialog dialog;
   /**
    * Maps a categoryIds position to a List of Boolean, one entry per item position in that
    * category's list.
    */
   private Map selectedFlags;
   /**
    * Two touch points for preview dragging and pinching. An x of -9999999 marks a slot with no
    * touch yet.
    */
   private TouchPoint[] previewTouches;
   /**
    * Pinch flag from the previous frame (1 pinch, 0 not). updatePreview uses it to start the pause
    * that follows a pinch.
    */
   private int previewState;
   /**
    * Zero means single-finger drags are accepted. After a pinch ends it holds the FrameTimer.now()
    * time, and drags stay ignored until more than 100 has passed.
    */
   private float previewTimer;
   /**
    * Rotation angle passed to the preview render call. drawPreview advances it every frame.
    */
   private float previewRotation;
   /**
    * The second vector passed to the preview render call. drawPreview changes only its y field, by
    * the clamped previewZoom.
    */
   private Vector3 previewOffset;
   /**
    * Horizontal drag amount. drawPreview clamps it to ±0.25, adds it into previewOffset.y, then
    * multiplies it by 0.98 each frame so it fades out.
    */
   private float previewZoom;
   /**
    * Squared distance between the two pinch points in the last frame. -1 means the next pinch
    * frame sets a new baseline.
    */
   private float previewPinchDistance;
   /**
    * Icon group drawn over the webshop_hit0 area of the charge tab. loadAssets loads it, sizes it
    * and places it.
    */
   private ButtonGroup itemIconCache;

   /**
    * Only sizes the arrays. Positions, the dialog, items and the preview table come from
    * loadAssets. multiScroll is created only when multi-select is enabled, and the multi-select
    * paths that use it are reached only then.
    */
   public ItemListScreen() {
      this.descVisible = false;
      this.listScroll = new ListScroller();
      this.itemPositions = new int[23][4];
      this.confirmPositions = new int[confirmPartNames.length][2];
      this.previewPositions = new int[2][4];
      if (GameConfig.multiSelectEnabled == 1) {
         this.multiScroll = new ListScroller();
      }

      if (GameConfig.multiSelectEnabled == 1) {
         this.actionPositions = new int[5][2];
      } else {
         this.actionPositions = new int[4][2];
      }

      this.lockedIds = new Vector();
      this.previewInfos = new Vector();
      this.previewLabelPositions = new int[2][4];
      this.previewViewport = new int[4];
   }

   /**
    * Called for a discard tap. Outside states 12 and 13 it clears confirmState and returns false,
    * so the single-item discard goes on. In multi-select it collects every flagged, usable item
    * across all six categories and returns true, so the caller skips the single-item path. If at
    * least one item was collected, state 13 opens the confirm overlay. Example: flags
    * [true,false,true] in category 0, where only item 0 is usable, give one entry in
    * multiSelected.
    */
   private boolean checkDustSelection(int touchIndex) {
      if (this.screenState != 12 && this.screenState != 13) {
         this.confirmState = 0;
         return false;
      } else {
         // syncFlags and the loop below both reassign items, so the visible list is copied here
         // and put back at the end.
         Vector _items = new Vector(this.items);

         // Syncing first makes every flag list as long as the list fetched next, so get(j) stays
         // within range.
         for(int i = 0; i < this.categoryIds.size(); ++i) {
            this.syncFlags(i);
         }

         this.multiSelected = new ArrayList();
         this.multiScroll.resetScroll();

         for(int i = 0; i < this.categoryIds.size(); ++i) {
            this.items = ItemManager.getInstance().getFilteredItems((Integer)this.categoryIds.get(i));

            for(int j = 0; j < this.items.size(); ++j) {
               if ((Boolean)((List)this.selectedFlags.get(i)).get(j)) {
                  Item m = (Item)this.items.get(j);
                  if (ItemManager.getInstance().isItemUsable(m.getUid())) {
                     this.multiSelected.add((Item)this.items.get(j));
                  }
               }
            }
         }

         this.items = _items;
         // When nothing usable is flagged the screen stays in state 12. It still returns true, so
         // no single-item discard starts.
         if (this.multiSelected.size() == 0) {
            return true;
         } else {
            this.confirmState = 1;
            this.hasProtectedItem = true;
            ISFramework.consumeTouch(touchIndex);
            this.screenState = 13;
            return true;
         }
      }
   }

   /**
    * Reads the confirm part positions on frame 1, then hides the overlay by going to frame 0. It
    * registers categories 0–5 and creates a fresh all-false flag list for each. loadAssets calls
    * it after the confirm layout is loaded, so selectedFlags exists only when multi-select is
    * enabled.
    */
   private void loadMultiConfirm() {
      if (GameConfig.multiSelectEnabled == 1) {
         this.confirmState = 0;
         NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);

         for(int i = 0; i < 6; ++i) {
            this.confirmPositions[i] = NativeUImanager.getPartsPosition("/ui/multi_items_confirm.dat", confirmPartNames[i]);
         }

         NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);
         this.categoryIds.clear();
         this.categoryIds.add(0);
         this.categoryIds.add(1);
         this.categoryIds.add(2);
         this.categoryIds.add(3);
         this.categoryIds.add(4);
         this.categoryIds.add(5);
         this.selectedFlags = new HashMap();

         for(int i = 0; i < this.categoryIds.size(); ++i) {
            this.initFlags(i);
         }

      }
   }

   /**
    * Returns false while confirmState is 0, so draw goes on to draw the normal list. Otherwise it
    * draws the confirm window, its two comment lines and up to seven rows of multiSelected,
    * clipped to the scroller. It returns true so draw skips the list and the buttons.
    */
   private boolean drawMultiConfirm() {
      if (this.confirmState == 0) {
         return false;
      } else {
         NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
         Painter.setColor(-1);
         String text = ISFramework.getString("multiple_select_confirm_title");
         Painter.drawStringCenter(text, this.confirmPositions[0][0], this.confirmPositions[0][1]);
         text = ISFramework.getString("storage_integration_determined");
         Painter.drawStringCenter(text, this.confirmPositions[1][0], this.confirmPositions[1][1]);
         text = ISFramework.getString("storage_integration_cancel");
         Painter.drawStringCenter(text, this.confirmPositions[2][0], this.confirmPositions[2][1]);
         String[] tmpComment = ISFramework.getStringArray("multiple_select_confirm_comment");
         text = tmpComment[0];
         Painter.drawStringCenter(text, this.confirmPositions[5][0], this.confirmPositions[5][1]);
         text = tmpComment[1];
         // The second comment line sits one part-height below the first, using the part
         // rectangle's bottom minus its top.
         Painter.drawStringCenter(text, this.confirmPositions[5][0], this.confirmPositions[5][1] + (this.confirmPositions[5][3] - this.confirmPositions[5][1]));
         int[] container = this.multiScroll.getOrigin();
         int[] clip = this.multiScroll.getClipRect();
         int itemOff = this.multiScroll.getScrollOffset();
         int singleSize = this.multiScroll.getRowHeight();
         int items = this.multiSelected.size();
         int start = this.multiScroll.getFirstVisibleIndex();
         // At most seven rows from the first visible one are drawn. Example: first visible index 3
         // with 5 items draws rows 3 and 4.
         int end = Math.min(start + 7, items);
         int oldColor = Painter.getColor();
         Painter.setClip(clip);

         while(start < end) {
            Item item = (Item)this.multiSelected.get(start);
            int nameX = this.confirmPositions[3][0] - container[0];
            int nameY = this.confirmPositions[3][1] - container[1];
            int bgX = 0;
            // Rows are laid out at singleSize times the row index, then moved up by the scroll
            // offset. Name and count positions are made relative to the scroller origin.
            int bgY = singleSize * start;
            Painter.setColor(item.getCategoryColor());
            item.drawFull(nameX, bgY - itemOff + nameY);
            int netId = this.confirmPositions[4][0] - container[0];
            int netLabel = this.confirmPositions[4][1] - container[1];
            int drawY = bgY - itemOff + netLabel;
            int count = item.getSlotCount();
            Painter.setColor(-1);
            Painter.drawStringRight(String.format(ISFramework.getString("storage_integration_confirm_num"), count), netId, drawY);
            bgX = 0;
            bgY = singleSize * start - itemOff;
            // The row background part is positioned in screen units, so the layout-space
            // coordinates are multiplied by Painter's screen scale on each axis first.
            NativeUImanager.setPosition("ui/strage_scroll_parts.dat", (int)((float)bgX * Painter.getScreenScale().getScaleX()), (int)((float)bgY * Painter.getScreenScale().getScaleY()));
            NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
            ++start;
         }

         Painter.setColor(oldColor);
         Painter.clearClip();
         return true;
      }
   }

   /**
    * Touch handling for states 0 and 99. While the detail popup is open, only its close button is
    * checked. The list ignores touches while the scene id is 77. A tapped row becomes
    * selectedIndex, and isItemSelected is worked out again for that row before the menu buttons
    * are handled.
    */
   private void handleSelectionTouch() {
      if (this.descVisible) {
         if (ShopSubDialog.getInstance().checkCloseHit()) {
            this.descVisible = false;
         }

      } else {
         if (app.item.ui.SceneManager.getSceneId() != 77) {
            this.listScroll.handleTouch(this.items.size());
            if (this.listScroll.isTapped()) {
               this.selectedIndex = this.listScroll.getSelectedIndex();
               this.isItemSelected = false;
               Item itm = (Item)this.items.get(this.selectedIndex);
               if (GameConfig.collectiveUseEnabled == 1) {
                  this.selectedItem = (Item)this.items.get(this.selectedIndex);
               }

               // Category 1 or 10 items can be previewed only if the preview table has an entry
               // for their id. Other items only need to be equipment outside category 52.
               if (itm.getCategory() == 1 || itm.getCategory() == 10) {
                  TaggedValue tmpPreviewInfo = this.findPreviewInfo(itm.getItemId());
                  if (tmpPreviewInfo != null) {
                     this.isItemSelected = true;
                  }
               } else if (itm.isEquipment() && itm.getCategory() != 52) {
                  this.isItemSelected = true;
               }
            }

            this.handleItemMenuTouch();
         }

      }
   }

   /**
    * Handles preview touches. A frame with two or more moving touches is a pinch, which changes
    * camera distance. Otherwise one finger drags the camera height and previewZoom. Close and
    * return buttons set screenState back to 0. The pinch flag is kept in previewState for the next
    * frame.
    */
   private void updatePreview() {
      int hitCount = this.countPreviewDrags();
      if (hitCount != 0) {
         if (hitCount == 1) {
            this.previewZoom = 0.0F;
         }
      } else {
         // Once more than 100 has passed since a pinch ended, the timer goes back to 0 and
         // single-finger drags count again.
         if ((float)FrameTimer.now() - this.previewTimer > 100.0F) {
            this.previewTimer = 0.0F;
         }

         // A pinch that ended in this frame starts the pause, so the lifted fingers do not show up
         // as a sudden drag.
         if (this.previewState == 1) {
            this.previewTimer = (float)FrameTimer.now();
         }

         this.previewPinchDistance = -1.0F;
      }

      int touchIndex = 0;
      int i = 0;

      // Events come in pairs. touchEventNames[i] is the part name and touchEventNames[i + 1] is
      // DOWN, MOVE or UP. touchEventCoords[i] and touchEventCoords[i + 1] are x and y, and i is
      // also the index passed to consumeTouch.
      for(int anum = NativeUImanager.collectTouchEvents("/ui/preview_window.dat"); i < anum; i += 2) {
         String name = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (name.equals("close_button_hit")) {
               ISFramework.consumeTouch(i);
               this.screenState = 0;
            } else if (name.equals("preview_hit")) {
               if (touchIndex < 2) {
                  this.previewTouches[touchIndex].x = NativeUImanager.touchEventCoords[i];
                  this.previewTouches[touchIndex].y = NativeUImanager.touchEventCoords[i + 1];
                  ++touchIndex;
               }

               this.previewZoom = 0.0F;
            }
         } else if (NativeUImanager.touchEventNames[i + 1].equals("MOVE")) {
            if (name.equals("preview_hit")) {
               if (hitCount != 0) {
                  if (hitCount == 1 && touchIndex < 2) {
                     this.previewTouches[touchIndex].x = NativeUImanager.touchEventCoords[i];
                     this.previewTouches[touchIndex].y = NativeUImanager.touchEventCoords[i + 1];
                     ++touchIndex;
                  }
               } else {
                  // A drag applies only once a previous point exists and no pause is running.
                  // Example: a 400 px high viewport and a finger moving from y 300 to y 200 lower
                  // the camera y by 100 / 400 × 0.8 = 0.2.
                  if (this.previewTouches[0].x != -9999999.0F && this.previewTimer == 0.0F) {
                     this.previewCamera.y -= (this.previewTouches[0].y - (float)NativeUImanager.touchEventCoords[i + 1]) / (float)this.previewViewport[3] * 0.8F;
                     this.previewZoom += (this.previewTouches[0].x - (float)NativeUImanager.touchEventCoords[i]) / (float)this.previewViewport[2];
                  }

                  this.previewTouches[0].x = (float)NativeUImanager.touchEventCoords[i];
                  this.previewTouches[0].y = (float)NativeUImanager.touchEventCoords[i + 1];
               }
            }
         } else if (NativeUImanager.touchEventNames[i + 1].equals("UP")) {
            if (name.equals("return_button_hit")) {
               ISFramework.consumeTouch(i);
               this.screenState = 0;
            }
         }
      }

      // The pinch works on squared distance. Example: growing from 200 to 300 px gives 40000 to
      // 90000, so z falls by 50000 / 65536 ≈ 0.76 and the camera moves closer. The result is kept
      // between 1.25 and 3.5.
      if (hitCount == 1 && this.previewTouches[0].x != -9999999.0F && this.previewTouches[1].x != -9999999.0F) {
         float px = this.previewTouches[1].x - this.previewTouches[0].x;
         float py = this.previewTouches[1].y - this.previewTouches[0].y;
         float pinchDistance = px * px + py * py;
         if (this.previewPinchDistance < 0.0F) {
            this.previewPinchDistance = pinchDistance;
         }

         this.previewCamera.z = Math.max(this.previewCamera.z + (this.previewPinchDistance - pinchDistance) / 65536.0F, 1.25F);
         this.previewCamera.z = Math.min(this.previewCamera.z, 3.5F);
         this.previewPinchDistance = pinchDistance;
      }

      this.previewState = hitCount;
   }

   /**
    * Creates an all-false flag list as long as the category's current list. It also leaves that
    * list in items, so callers save and restore items around it.
    */
   private void initFlags(int index) {
      List flags = new ArrayList();
      this.items = ItemManager.getInstance().getFilteredItems((Integer)this.categoryIds.get(index));

      for(int i = 0; i < this.items.size(); ++i) {
         flags.add(false);
      }

      this.selectedFlags.put(index, flags);
   }

   /**
    * Grows the flag list with false or cuts entries from its end until it matches the category's
    * list length. Example: 3 flags for 5 items adds two false values, and 3 flags for 1 item
    * removes the last two. It also leaves that category's list in items.
    */
   private void syncFlags(int index) {
      this.items = ItemManager.getInstance().getFilteredItems((Integer)this.categoryIds.get(index));
      int deb = this.items.size() - ((List)this.selectedFlags.get(index)).size();
      if (((List)this.selectedFlags.get(index)).size() != this.items.size()) {
         for(int i = 0; i < Math.abs(deb); ++i) {
            if (deb > 0) {
               ((List)this.selectedFlags.get(index)).add(false);
            } else if (deb < 0 && ((List)this.selectedFlags.get(index)).size() > 0) {
               ((List)this.selectedFlags.get(index)).remove(((List)this.selectedFlags.get(index)).size() - 1);
            }
         }
      }

   }

   /**
    * Confirm overlay touches. "Yes" disposes every collected item, shows the wait message, calls
    * ItemStateInit, reloads the current category, clears the selection, rebuilds all flag lists
    * and returns to state 0. "No" goes back to multi-select (state 12) without changing the flags.
    */
   private void handleConfirmTouch() {
      this.multiScroll.handleTouch(this.multiSelected.size());
      int i = 0;

      for(int count = NativeUImanager.collectTouchEvents("/ui/multi_items_confirm.dat"); i < count; i += 2) {
         String str = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (str.equals("confirm_yes_hit")) {
               ISFramework.consumeTouch(i);
               for(int j = 0; j < this.multiSelected.size(); ++j) {
                  ItemManager.getInstance().disposeItem((Item)this.multiSelected.get(j));
               }

               this.dialog.close();
               this.dialog.showMessage(new String[]{ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle")});
               this.dialog.update();
               NativeConnection.ItemStateInit();
               this.screenState = 0;
               this.items = this.getItemsForCategory(this.category);
               this.selectedIndex = -1;
               this.listScroll.clearSelection();
               this.selectedFlags.clear();

               for(int j = 0; j < this.categoryIds.size(); ++j) {
                  this.initFlags(j);
               }

               this.screenState = 0;
               this.confirmState = 0;
               this.dialog.close();
            }

            if (str.equals("confirm_no_hit")) {
               ISFramework.consumeTouch(i);
               this.screenState = 12;
               this.confirmState = 0;
               break;
            }
         }
      }

   }

   /**
    * Handles the item layout's buttons for one frame of events: category tabs, the charge tab with
    * its checks, the detail toggle, the web shop link, the multi-select toggle, and then use,
    * preview, discard/recycle and lock. Returns inside the loop leave the rest of the frame's
    * events unhandled.
    */
   private void handleItemMenuTouch() {
      int count = NativeUImanager.collectTouchEvents(itemLayoutPath);

      for(int i = 0; i < count; i += 2) {
         String str = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            // Set for a plain tab hit, so the common tab reset below runs. Non-tab branches set it
            // to false.
            boolean tabSelected = true;
            if (str.equals("sw_recovery_hit")) {
               this.category = 0;
            } else if (str.equals("sw_consume_hit")) {
               this.category = 1;
            } else if (str.equals("sw_collect_hit")) {
               this.category = 2;
            } else if (str.equals("sw_equip_hit")) {
               this.category = 3;
            } else if (str.equals("sw_ore_hit")) {
               this.category = 4;
            } else if (str.equals("se_charge_hit")) {
               // The charge tab cannot be opened from multi-select, and tutorial or account
               // restrictions skip the tap without changing category.
               if (this.screenState == 12) {
                  return;
               }

               if (GameConfig.tutorialRestrictEnabled == 1 && PlayerActor.getInstance().isInTutorial()) {
                  if (GameConfig.tutorialErrorDialog == 1) {
                     this.dialog.close();
                     this.dialog.showMessage(ISFramework.getStringArray("button_error_tutorial_split"), ISFramework.getString("ok"));
                     this.screenState = 15;
                  }
                  continue;
               }

               AccountManager.refresh();
               if (AccountManager.isRestricted()) {
                  continue;
               }

               this.category = 5;
               // With charge lists enabled, the first tap asks the server and waits in state 4.
               // Later taps return to state 0 because update already reloads getChargeItems.
               // Without charge lists, state 99 only reloads, which clears the list.
               if (hideDebugFlag == 1) {
                  if (!this.chargeRequested) {
                     this.chargeRequested = true;
                     this.screenState = 4;
                     this.dialog.showMessage(new String[]{"", ISFramework.getString("signaling"), ""});
                     NativeConnection.sendChargeItemList();
                  } else {
                     this.screenState = 0;
                  }
               } else {
                  this.screenState = 99;
               }
            } else {
               tabSelected = false;
               // When the popup is enabled the button opens and closes it. Otherwise it switches
               // detailTabIndex between 0 and 1, except in the charge tab.
               if (str.equals("iw_desc_hit")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.detailPopupEnabled == 1) {
                     this.descVisible = !this.descVisible;
                  } else if (this.category != 5) {
                     this.detailTabIndex = (this.detailTabIndex + 1) % 2;
                  }
               } else if (this.category == 5 && str.equals("webshop_hit0") && GameConfig.webShopEnabled == 1 && GameConfig.altItemLayout != 1) {
                  ISFramework.consumeTouch(i);
                  if (MonsterManager.getInstance().isInBattle()) {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                  } else {
                     this.screenState = 7;
                     this.dialog.showConfirm(new String[]{ISFramework.getString("online_web"), ISFramework.getString("Are_you_sure"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
                  }
               } else if (str.equals("iw_multi_select_hit")) {
                  if (this.category == 5) {
                     return;
                  }

                  ISFramework.consumeTouch(i);
                  if (this.screenState != 12) {
                     this.screenState = 12;
                     this.selectedIndex = -1;
                     this.listScroll.clearSelection();
                     this.hasProtectedItem = false;
                     Vector _items = new Vector(this.items);
                     this.selectedFlags.clear();

                     for(int j = 0; j < this.categoryIds.size(); ++j) {
                        this.initFlags(j);
                     }

                     this.items = _items;
                  } else {
                     this.selectedIndex = -1;
                     this.screenState = 0;
                     this.anySelected = false;
                  }
               }
            }

            // a category tab was touched: reset the selection and switch the layout frame
            if (tabSelected) {
               ISFramework.consumeTouch(i);
               this.selectedIndex = -1;
               this.listScroll.clearSelection();
               // With multi-select enabled, the tab frames are category + 6 (6–11), the same
               // frames loadAssets reads the tab titles from.
               if (GameConfig.multiSelectEnabled == 1) {
                  NativeUImanager.gotoFrame(itemLayoutPath, this.category + 6);
               } else {
                  NativeUImanager.gotoFrame(itemLayoutPath, this.category);
               }

               this.listScroll.resetScroll();
            }

            // Action buttons are processed only when a row is selected or the screen is in
            // multi-select. The non-short-circuit & gives the same result as && here.
            if (!(this.selectedIndex == -1 & this.screenState != 12)) {
               // Use needs NativeConnection.isItemActionReady and does nothing in multi-select. It
               // then branches on the tab: a charge item opens the use confirm (state 5), category
               // 3 equips, item id 10385 without a sign flag only shows a message, and anything
               // else is used through ItemManager.useItem.
               if (str.equals("iw_use_hit") && NativeConnection.isItemActionReady()) {
                  if (this.screenState == 12) {
                     return;
                  }

                  ISFramework.consumeTouch(i);
                  if (this.selectedIndex < this.items.size()) {
                     boolean isSwitchSucceeded = false;
                     boolean clearSelection = true;
                     if (this.category == 5) {
                        this.selectedItem = (Item)this.items.get(this.selectedIndex);
                        // A charge item with id 0 only prints a chat message, and an id listed in
                        // GameConfig.restrictedItemIds ignores the tap.
                        if (this.selectedItem.getItemId() == 0) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("item_no_id"));
                        } else {
                           if (!this.isNotRestricted(this.selectedItem.getItemId())) {
                              return;
                           }

                           this.dialog.showConfirm(new String[]{"< " + this.selectedItem.getName() + " >", ISFramework.getString("Are_you_use_sure"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
                           this.screenState = 5;
                        }
                     } else if (this.category == 3) {
                        int parts = this.getSelectedItem().getUid();
                        int equipWeapon = PlayerActor.getInstance().getWeaponItemId();
                        int equipSuper = PlayerActor.getInstance().getSlot8();
                        Item _item = ItemManager.getInstance().findItemAny(parts);
                        if (_item != null) {
                           if (_item.isWeaponCategory()) {
                              // Nothing happens when the weapon is already equipped. A weapon in
                              // the slot8 position prints "already equipped". With dress-up
                              // enabled, the player chooses in a three-button dialog (state 16),
                              // and the selection is kept because update reads getSelectedItem
                              // when the dialog ends.
                              if (parts != equipWeapon) {
                                 if (parts == equipSuper) {
                                    String text = String.format(ISFramework.getString("itemmenu_already_equipped"), this.getSelectedItem().getName());
                                    ChatLog.getInstance().addMessage(8, 0, text);
                                 } else if (GameConfig.dressUpEnabled == 1) {
                                    this.dialog.close();
                                    this.dialog.showChoice(new String[]{ISFramework.getString("itemmenu_dialog_wepttl0"), String.format("＜%s＞", this.getSelectedItem().getName()), ISFramework.getString("itemmenu_dialog_wepttl1")}, ISFramework.getString("itemmenu_dialog_wepbtn0"), ISFramework.getString("itemmenu_dialog_wepbtn1"), ISFramework.getString("cancel"), new int[]{-1, -3966, -1});
                                    this.screenState = 16;
                                    clearSelection = false;
                                 } else {
                                    isSwitchSucceeded = PlayerActor.getInstance().equipByUid(parts);
                                 }
                              }
                           } else if ((_item.isAvatarCategory() || _item.isAccessoryCategory())) {
                              // With dress-up enabled, avatar and accessory items are equipped
                              // unless they sit in slot8. A chat warning follows when their slot
                              // kind differs from the equipped weapon's.
                              if (GameConfig.dressUpEnabled == 1 && parts != equipSuper) {
                                 isSwitchSucceeded = PlayerActor.getInstance().equipByUid(parts);
                                 Item equipWeaponItem = ItemManager.getInstance().findItemAny(equipWeapon);
                                 if (equipWeaponItem != null && _item.getSlotKind() != equipWeaponItem.getSlotKind()) {
                                    String text = String.format(ISFramework.getString("dressup_equip_notuse"), new Object[]{this.getSelectedItem().getName()});
                                    ChatLog.getInstance().addMessage(8, 0, text);
                                 }
                              }
                           } else {
                              isSwitchSucceeded = PlayerActor.getInstance().equipByUid(parts);
                           }
                        }
                     } else if (((Item)this.items.get(this.selectedIndex)).getItemId() == 10385 && !((Item)this.items.get(this.selectedIndex)).hasSignFlag()) {
                        this.selectedItem = (Item)this.items.get(this.selectedIndex);
                        this.dialog.showMessage(new String[]{"< " + this.selectedItem.getName() + " >", ISFramework.getString("is_use_island_only"), ""}, ISFramework.getString("ok"));
                        this.screenState = 9;
                     } else {
                        isSwitchSucceeded = ItemManager.getInstance().useItem(((Item)this.items.get(this.selectedIndex)).getUid());
                     }

                     if (clearSelection) {
                        this.selectedIndex = -1;
                        this.listScroll.clearSelection();
                     }

                     // A successful equip or use leaves this screen through scene 0. Failures stay
                     // here with the selection cleared.
                     if (isSwitchSucceeded) {
                        app.item.ui.SceneManager.changeScene(0);
                     }
                  }
               } else if (str.equals("iw_oder_hit")) {
                  if (this.screenState == 12) {
                     return;
                  }

                  if (this.isItemSelected) {
                     ISFramework.consumeTouch(i);
                     this.screenState = 11;
                     this.previewRenderer = PlayerActor.getInstance().character.createModelView();
                     this.previewRenderer.copyFrom(PlayerActor.getInstance().character);
                     this.previewRotation = 0.0F;
                     // Starting camera: height 1.1, distance 3.5. Both touch slots get the
                     // -9999999 "no touch" marker.
                     this.previewCamera = new Vector3(0.0F, 1.1F, 3.5F);
                     this.previewTouches = new TouchPoint[2];

                     for(int idx = 0; idx < 2; ++idx) {
                        this.previewTouches[idx] = new TouchPoint(-9999999.0F, -9999999.0F);
                     }

                     this.previewState = 0;
                     this.previewTimer = 0.0F;
                     this.previewOffset = new Vector3(0.0F, 0.0F, 0.0F);
                     this.previewZoom = 0.0F;
                     Item item = (Item)this.items.get(this.selectedIndex);
                     // Equipment items are applied by their own id according to their category.
                     // Category 1 and 10 items instead use the extra value of their preview table
                     // entry, chosen by the entry's kind.
                     if (item.getCategory() != 1 && item.getCategory() != 10) {
                        if (item.isWeaponCategory()) {
                           this.previewRenderer.setWeaponItemId(item.getItemId());
                        } else if (item.isBodyCategory()) {
                           this.previewRenderer.setBodyItemId(item.getItemId());
                        } else if (item.isAvatarCategory() || item.isAdditionalCategory()) {
                           this.previewRenderer.setCostume(item.getItemId());
                        }
                     } else {
                        TaggedValue info = this.findPreviewInfo(item.getItemId());
                        // The entry is found because isItemSelected is only set for these
                        // categories when findPreviewInfo returned one. Kinds 0–2 move the camera
                        // to height 2.0 and the closest distance, 1.25.
                        if (info.getKind() == 0 || info.getKind() == 1 || info.getKind() == 2) {
                           this.previewCamera.y = 2.0F;
                           this.previewCamera.z = 1.25F;
                        }

                        if (info.isKindZero()) {
                           this.previewRenderer.setHeadModel(info.getExtra());
                        } else if (info.isKindOne()) {
                           this.previewRenderer.setFaceModel(info.getExtra());
                        } else if (info.isKindTwo()) {
                           this.previewRenderer.setBackGear(info.getExtra());
                        } else if (info.isKindThree()) {
                           this.previewRenderer.setWeaponItemId(info.getExtra());
                        } else if (info.isKindFour()) {
                           this.previewRenderer.setBodyItemId(info.getExtra());
                        }
                     }
                  } else if (!this.isItemSelected && GameConfig.collectiveUseEnabled == 1 && this.canCollectiveUse(this.selectedItem)) {
                     this.screenState = 14;
                     int maxCount = ((Item)this.items.get(this.selectedIndex)).getSlotCount();
                     this.dialog.showNumberInput(ISFramework.getString("item_collective_use_title"), ISFramework.getString("storage_integration_determined"), ISFramework.getString("storage_integration_cancel"), 1, maxCount);
                  }
               } else if (this.category != 5) {
                  // Discard and lock are handled outside the charge tab only. Discard first lets
                  // checkDustSelection take over in multi-select. For one item it opens the
                  // discard confirm (state 2) when the item is usable. Otherwise, eligible
                  // equipment takes the recycle path.
                  if (str.equals("iw_discard_hit") && NativeConnection.isItemActionReady()) {
                     if (this.checkDustSelection(i)) {
                        return;
                     }

                     if (this.selectedIndex < this.items.size()) {
                        Item thatitem = (Item)this.items.get(this.selectedIndex);
                        if (ItemManager.getInstance().isItemUsable(thatitem.getUid())) {
                           ISFramework.consumeTouch(i);
                           this.screenState = 2;
                           String[] questions = new String[]{"<" + thatitem.getName() + ">", ISFramework.getString("Are_you_dust")};
                           int[] qcolor = new int[]{-3966, -1};
                           this.dialog.showConfirm(questions, ISFramework.getString("yes"), ISFramework.getString("no"), qcolor);
                        } else if (thatitem.isEquipment() && !thatitem.hasLockFlag() && thatitem.getUid() != PlayerActor.getInstance().getSlot7() && thatitem.getUid() != PlayerActor.getInstance().getSlot6() && thatitem.getUid() != PlayerActor.getInstance().getSlot3() && thatitem.getUid() != PlayerActor.getInstance().getSlot8() && !thatitem.hasSignFlag() && !thatitem.isSpecialItem() && GameConfig.recycleEnabled == 1) {
                           ISFramework.consumeTouch(i);
                           if (ConfigManager.getInstance().isRecycleAvailable()) {
                              SharedPreferences sharedPref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                              boolean check = sharedPref.getBoolean("RECYCLE_DIALOG", false);
                              // The recycle notice is shown only until it is acknowledged once
                              // (state 10 stores RECYCLE_DIALOG); after that the tap goes straight
                              // to app.item.ui.SceneManager.changeScene(77).
                              if (check) {
                                 app.item.ui.SceneManager.changeScene(77);
                                 return;
                              }

                              this.screenState = 10;
                              this.dialog.showMessage(new String[]{ISFramework.getString("recycle_change_notice1"), ISFramework.getString("recycle_change_notice2"), ISFramework.getString("recycle_change_notice3"), ISFramework.getString("recycle_change_notice4")}, ISFramework.getString("ok"));
                              return;
                           } else {
                              this.dialog.showMessage(new String[]{"", ISFramework.getString("apostoria_extract_cannot"), ""}, ISFramework.getString("ok"));
                              this.screenState = 9;
                              return;
                           }
                        }
                     }
                  } else if (str.equals("iw_lock_hit")) {
                     ISFramework.consumeTouch(i);
                     // In multi-select, every flagged item in every category gets the same lock
                     // request. The value is 1 unless allLocked is set, and then 0. Example: two
                     // flagged items with one already locked send lock 1 for both.
                     if (this.screenState == 12) {
                        Vector _items = new Vector(this.items);

                        for(int j = 0; j < this.categoryIds.size(); ++j) {
                           this.items = ItemManager.getInstance().getFilteredItems((Integer)this.categoryIds.get(j));

                           for(int k = 0; k < this.items.size(); ++k) {
                              if ((Boolean)((List)this.selectedFlags.get(j)).get(k)) {
                                 Item m = (Item)this.items.get(k);
                                 byte lock = 1;
                                 if (this.allLocked) {
                                    lock = 0;
                                 }

                                 NativeConnection.ItemLock(m.getUid(), lock);
                              }
                           }
                        }

                        this.items = _items;
                     } else if (this.selectedIndex < this.items.size()) {
                        Item m = (Item)this.items.get(this.selectedIndex);
                        // A single item is toggled: an unlocked item sends 1, a locked item sends
                        // 0. The selection is then cleared.
                        byte lock = 1;
                        if (m.hasLockFlag()) {
                           lock = 0;
                        }

                        NativeConnection.ItemLock(m.getUid(), lock);
                        this.selectedIndex = -1;
                        this.listScroll.clearSelection();
                     }
                  }
               } else if (str.equals("iw_lock_hit") && GameConfig.chargeFavoriteEnabled == 1) {
                  ISFramework.consumeTouch(i);
                  if (this.selectedIndex < this.items.size()) {
                     Item m = (Item)this.items.get(this.selectedIndex);
                     if (m != null) {
                        int j;
                        if (this.lockedIds.contains(m.getItemId())) {
                           for(j = 0; j < this.lockedIds.size(); ++j) {
                              if ((Integer)this.lockedIds.get(j) == m.getItemId()) {
                                 this.lockedIds.remove(j);
                                 String mes = String.format(ISFramework.getString("format_native_unlock"), m.getName());
                                 ChatLog.getInstance().addMessage(7, 0, mes);
                                 break;
                              }
                           }
                        } else {
                           this.lockedIds.add(m.getItemId());
                           String mes = String.format(ISFramework.getString("format_native_lock"), m.getName());
                           ChatLog.getInstance().addMessage(7, 0, mes);
                        }

                        this.saveFavorites();
                        Vector _items = this.sortFavoritesFirst(this.items);
                        if (_items != null) {
                           this.items = _items;
                        }
                     }

                     this.selectedIndex = -1;
                     this.listScroll.clearSelection();
                  }
               }
            }
         }
      }

   }

   /**
    * Draws the preview window, the back label, the item name and the 3D model. It uses a viewport
    * when the framework supports one, and otherwise a clip with begin3D. Camera values are clamped
    * here, and previewOffset, rotation and previewZoom are advanced by frame time. zNear is
    * lowered for the model and set back to 1.0 afterwards.
    */
   private void drawPreview() {
      NativeUImanager.drawSsaOne("/ui/preview_window.dat");
      String text = backLabel[0];
      Painter.drawStringCenter(text, this.previewLabelPositions[1][0], this.previewLabelPositions[1][1]);
      Item item = (Item)this.items.get(this.selectedIndex);
      text = item.getNameWithRefine();
      Painter.drawStringCenter(text, this.previewLabelPositions[0][0], this.previewLabelPositions[0][1]);
      Painter.zNear = 0.1F;
      if (ISFramework.isViewportSupported()) {
         Painter.setViewport(this.previewViewport);
      } else {
         Painter.setClip(this.previewViewport);
         Painter.begin3D();
      }

      Painter.getGL().glMatrixMode(5888);
      // gluLookAt multiplies onto the current matrix, so it is reset to identity first. The eye
      // and the target share the same height, so the view looks straight along the z axis.
      Painter.getGL().glLoadIdentity();
      this.previewCamera.y = Math.max(this.previewCamera.y, 0.5F);
      this.previewCamera.y = Math.min(this.previewCamera.y, 2.5F);
      GLU.gluLookAt(Painter.getGL(), 0.0F, this.previewCamera.y, this.previewCamera.z, 0.0F, this.previewCamera.y, 0.0F, 0.0F, 1.0F, 0.0F);
      this.previewZoom = Math.min(this.previewZoom, 0.25F);
      this.previewZoom = Math.max(this.previewZoom, -0.25F);
      this.previewOffset.y = (float)(this.previewOffset.y - this.previewZoom * FrameTimer.getDeltaTime());
      // Rotation grows by 45 for every 100 units of frame delta. Example: a delta of 16 adds 7.2.
      this.previewRotation += (float)(FrameTimer.getDeltaTime() * 45.0 / 100.0);
      this.previewRenderer.update();
      Painter.getGL().glClear(256);
      // Avatar and additional-category items use render. Every other item uses renderFull with an
      // extra final argument of 1.
      if (!item.isAvatarCategory() && !item.isAdditionalCategory()) {
         this.previewRenderer.renderFull(Vector3.ZERO, this.previewOffset, Vector3.ONE, -1, this.previewRotation, 1);
      } else {
         this.previewRenderer.render(Vector3.ZERO, this.previewOffset, Vector3.ONE, -1, this.previewRotation);
      }

      Painter.zNear = 1.0F;
      this.previewZoom *= 0.98F;
      Painter.clearClip();
      Painter.end3D();
   }

   /**
    * Linear search that returns the first entry whose getValue equals the id, or null when none
    * does.
    */
   private TaggedValue findPreviewInfo(int id) {
      Iterator iterator = this.previewInfos.iterator();

      while(iterator.hasNext()) {
         TaggedValue info = (TaggedValue)iterator.next();
         if (info.getValue() == id) {
            return info;
         }
      }

      return null;
   }

   /**
    * Collects the preview layout's events on its own and counts MOVE events on preview_hit. Two or
    * more give 1 (pinch) and fewer give 0. Example: two fingers moving in one frame give 1.
    */
   private int countPreviewDrags() {
      int touchCount = 0;
      int i = 0;

      for(int anum = NativeUImanager.collectTouchEvents("/ui/preview_window.dat"); i < anum; i += 2) {
         String name = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("MOVE") && name.equals("preview_hit")) {
            ++touchCount;
         }
      }

      return touchCount >= 2 ? 1 : 0;
   }

   /**
    * Reads the preview table from common.zip, passes it through NativeConnection.XORConversion and
    * decodes it as UTF-8. Each line with exactly three comma-separated integers becomes
    * TaggedValue(id, type, extra). A bad line is skipped through its own catch, and a missing or
    * empty file gives an empty Vector.
    */
   private Vector loadPreviewHeader() {
      Vector previewArray = new Vector();
      byte[] chr = NativeUnzip.getZipedFile("common.zip", "common/preview/preview_head.bin");
      if (chr != null && chr.length != 0) {
         try {
            chr = NativeConnection.XORConversion(chr);
            String text = new String(chr, "UTF-8");
            String[] tmp = text.split("\n");

            for(int i = 0; i < tmp.length; ++i) {
               try {
                  String[] info = tmp[i].split(",");
                  if (info.length == 3) {
                     int id = Integer.parseInt(info[0]);
                     int type = Integer.parseInt(info[1]);
                     int acc = Integer.parseInt(info[2]);
                     previewArray.add(new TaggedValue(id, type, acc));
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return previewArray;
      } else {
         return previewArray;
      }
   }

   /**
    * Draws the button labels, setting the color before each one: -1 for usable and -8947849 for
    * unavailable, with -65536 for the leave-multi-select and unlock-all labels. The use label also
    * needs the selected item's id to pass isNotRestricted. Lock, discard and preview follow the
    * tab, multi-select and lock state.
    */
   private void drawActionButtons() {
      String text;
      if (GameConfig.multiSelectEnabled == 1) {
         if (this.screenState != 12) {
            if (this.category == 5) {
               Painter.setColor(-8947849);
            } else {
               Painter.setColor(-1);
            }

            text = actionNames[6];
            Painter.drawStringCenter(text, this.actionPositions[4][0], this.actionPositions[4][1]);
         } else {
            Painter.setColor(-65536);
            text = actionNames[7];
            Painter.drawStringCenter(text, this.actionPositions[4][0], this.actionPositions[4][1]);
         }
      }

      Item currentItem;
      if (GameConfig.multiSelectEnabled == 1) {
         if (this.screenState == 12) {
            Painter.setColor(-8947849);
            currentItem = null;
         } else if (this.selectedIndex != -1) {
            if (this.selectedIndex < this.items.size()) {
               currentItem = (Item)this.items.get(this.selectedIndex);
               Painter.setColor(-1);
            } else {
               currentItem = null;
            }
         } else {
            Painter.setColor(-8947849);
            currentItem = null;
         }
      } else if (this.selectedIndex != -1) {
         Painter.setColor(-1);
         if (this.selectedIndex < this.items.size()) {
            currentItem = (Item)this.items.get(this.selectedIndex);
         } else {
            currentItem = null;
         }
      } else {
         Painter.setColor(-8947849);
         currentItem = null;
      }

      // This test overrides the colors chosen above for the use label. A selected, unrestricted
      // item lights it, and everything else dims it.
      if (this.selectedIndex != -1 && currentItem != null && this.isNotRestricted(currentItem.getItemId())) {
         Painter.setColor(-1);
      } else {
         Painter.setColor(-8947849);
      }

      text = actionNames[0];
      Painter.drawStringCenter(text, this.actionPositions[0][0], this.actionPositions[0][1]);
      if (this.category != 5) {
         if (GameConfig.multiSelectEnabled == 1) {
            if (this.screenState == 12) {
               // In multi-select the lock label is dim when nothing is flagged, "lock" when some
               // flagged item is unlocked, and "unlock" when all flagged items are locked. That
               // matches the lock value the handler sends.
               if (!this.anySelected) {
                  Painter.setColor(-8947849);
                  text = actionNames[3];
                  Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
               } else if (!this.allLocked) {
                  Painter.setColor(-1);
                  text = actionNames[3];
                  Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
               } else {
                  Painter.setColor(-65536);
                  text = actionNames[4];
                  Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
               }
            } else if (currentItem != null && currentItem.hasLockFlag()) {
               text = actionNames[4];
               Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
            } else {
               text = actionNames[3];
               Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
            }
         } else if (currentItem != null && currentItem.hasLockFlag()) {
            text = actionNames[4];
            Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
         } else {
            text = actionNames[3];
            Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
         }

         if (GameConfig.recycleEnabled == 1) {
            if (GameConfig.multiSelectEnabled == 1) {
               if (this.screenState == 12) {
                  if (this.hasProtectedItem) {
                     Painter.setColor(-1);
                  } else {
                     Painter.setColor(-8947849);
                  }

                  text = actionNames[1];
                  Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
               } else {
                  this.drawRecycleButton(currentItem);
               }
            } else {
               this.drawRecycleButton(currentItem);
            }
         } else {
            if (currentItem != null && ItemManager.getInstance().isItemUsable(currentItem.getUid())) {
               Painter.setColor(-1);
            } else {
               Painter.setColor(-8947849);
            }

            text = actionNames[1];
            Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
         }

         if (GameConfig.multiSelectEnabled == 1) {
            if (this.screenState == 12) {
               Painter.setColor(-8947849);
               text = actionNames[5];
               Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
            } else if (currentItem != null && this.canCollectiveUse(currentItem) && GameConfig.collectiveUseEnabled == 1) {
               Painter.setColor(-1);
               text = ISFramework.getString("item_collective_use");
               Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
            } else if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.isItemSelected) {
               Painter.setColor(-1);
               text = actionNames[5];
               Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
            } else {
               Painter.setColor(-8947849);
               text = actionNames[5];
               Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
            }
         } else {
            if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.isItemSelected) {
               Painter.setColor(-1);
            } else {
               Painter.setColor(-8947849);
            }

            text = actionNames[5];
            Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
         }
      } else {
         // In the charge tab the lock label reflects lockedIds, and it is only usable with
         // favourites enabled and a row selected. Discard is always dim here.
         if (GameConfig.chargeFavoriteEnabled == 1 && this.selectedIndex != -1) {
            Painter.setColor(-1);
            if (this.lockedIds.contains(((Item)this.items.get(this.selectedIndex)).getItemId())) {
               text = actionNames[4];
               Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
            } else {
               text = actionNames[3];
               Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
            }
         } else {
            Painter.setColor(-8947849);
            text = actionNames[3];
            Painter.drawStringCenter(text, this.actionPositions[3][0], this.actionPositions[3][1]);
         }

         Painter.setColor(-8947849);
         text = actionNames[1];
         Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
         // The preview label keeps the dim color from the discard label unless a previewable row
         // is selected.
         if (this.selectedIndex != -1 && this.selectedIndex < this.items.size() && this.isItemSelected) {
            Painter.setColor(-1);
         }

         text = actionNames[5];
         Painter.drawStringCenter(text, this.actionPositions[1][0], this.actionPositions[1][1]);
      }

   }

   /**
    * For equipment the discard slot shows the recycle label, lit under the same conditions as the
    * recycle path in handleItemMenuTouch. Other items show discard, lit when isItemUsable passes.
    * With no item, it shows a dim discard label.
    */
   private void drawRecycleButton(Item currentItem) {
      String text;
      if (currentItem != null) {
         if (currentItem.isEquipment()) {
            if (!currentItem.hasLockFlag() && currentItem.getUid() != PlayerActor.getInstance().getSlot7() && currentItem.getUid() != PlayerActor.getInstance().getSlot6() && currentItem.getUid() != PlayerActor.getInstance().getSlot3() && currentItem.getUid() != PlayerActor.getInstance().getSlot8() && !currentItem.hasSignFlag() && !currentItem.isSpecialItem()) {
               Painter.setColor(-1);
            } else {
               Painter.setColor(-8947849);
            }

            text = ISFramework.getString("recycle_change");
            Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
         } else if (ItemManager.getInstance().isItemUsable(currentItem.getUid())) {
            Painter.setColor(-1);
            text = actionNames[1];
            Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
         } else {
            Painter.setColor(-8947849);
            text = actionNames[1];
            Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
         }
      } else {
         Painter.setColor(-8947849);
         text = actionNames[1];
         Painter.drawStringCenter(text, this.actionPositions[2][0], this.actionPositions[2][1]);
      }

   }

   /**
    * Draws the visible rows, then the selected item's detail text. Rows run from the first visible
    * index to min(first + visibleRows + 1, size). Example: visibleRows 5, first 3 and 7 items draw
    * rows 3–6. Each row gets a color, its name or icon and a five-wide count. In multi-select,
    * flagged rows also get a highlight.
    */
   private void drawItemList() {
      int[] container = this.listScroll.getOrigin();
      int[] clip = this.listScroll.getClipRect();
      int itemOff = this.listScroll.getScrollOffset();
      int items = this.items.size();
      int start = this.listScroll.getFirstVisibleIndex();
      int end = Math.min(visibleRows + start + 1, items);
      Painter.setClip(clip);

      while(true) {
         if (start >= end) {
            Painter.clearClip();
            if (this.selectedIndex != -1 && this.selectedIndex < this.items.size()) {
               Item item = (Item)this.items.get(this.selectedIndex);
               int[] pos = NativeUImanager.getPartsPosition(itemLayoutPath, "iw_desc_str");
               if (this.category == 5) {
                  this.detailTabIndex = 0;
               }

               String[] tmp = null;
               if (this.detailTabIndex == 0) {
                  tmp = item.getComments();
               } else {
                  tmp = item.getInfoLines();
               }

               Painter.setColor(-1);

               int x;
               for(int i = 0; i < tmp.length; ++i) {
                  if (i % 2 == 0) {
                     x = pos[0];
                  } else {
                     x = (int)((float)pos[2] - Painter.getStringWidth(tmp[i]));
                  }

                  Painter.drawString(tmp[i], x, pos[1] + i / 2 * this.lineHeight);
                  if (i >= 5) {
                     break;
                  }
               }

               String text;
               if (this.category != 5) {
                  if (GameConfig.detailPopupEnabled == 1) {
                     text = ISFramework.getString("three_dot");
                  } else {
                     // Outside the charge tab, the bottom-right corner shows either the popup hint
                     // or the tab counter, such as "switching" + "2/2" for detailTabIndex 1.
                     text = ISFramework.getString("switching") + String.valueOf(this.detailTabIndex + 1) + "/" + 2;
                  }

                  x = pos[2] - (int)Painter.getStringWidth(text);
                  Painter.drawString(text, x, pos[3] - this.lineHeight);
               } else if (GameConfig.detailPopupEnabled == 1) {
                  text = ISFramework.getString("three_dot");
                  x = pos[2] - (int)Painter.getStringWidth(text);
                  Painter.drawString(text, x, pos[3] - this.lineHeight);
               }

               if (this.detailTabIndex == 1) {
                  GameHolder.getInstance().drawAbilityName(item.getStars(), pos[0], pos[1] + this.lineHeight * 2);
               }
            } else if (GameConfig.emptyListMessageEnabled == 1) {
               Painter.setColor(-6515564);
               int[] pos = NativeUImanager.getPartsPosition(itemLayoutPath, "iw_desc_str");
               Painter.drawString(ISFramework.getString("not_select_item"), pos[0], pos[1]);
               Painter.setColor(-1);
            }

            return;
         }

         int color;
         Item itemStruct = (Item)this.items.get(start);
         // Color rules: a selected row is -39786 when locked and -1 otherwise, and other rows are
         // -3644316 when locked and -6515564 otherwise. In multi-select, "selected" means flagged.
         // In the charge tab with favourites, "locked" means the id is in lockedIds.
         if (GameConfig.multiSelectEnabled == 1) {
            if (GameConfig.chargeFavoriteEnabled == 1) {
               if (this.screenState == 12) {
                  if ((Boolean)((List)this.selectedFlags.get(this.categoryIndex)).get(start)) {
                     if (((Item)this.items.get(start)).hasLockFlag()) {
                        color = -39786;
                     } else {
                        color = -1;
                     }
                  } else if (((Item)this.items.get(start)).hasLockFlag()) {
                     color = -3644316;
                  } else {
                     color = -6515564;
                  }
               } else if (this.category == 5) {
                  if (start == this.selectedIndex) {
                     if (this.lockedIds.contains(itemStruct.getItemId())) {
                        color = -39786;
                     } else {
                        color = -1;
                     }
                  } else if (this.lockedIds.contains(itemStruct.getItemId())) {
                     color = -3644316;
                  } else {
                     color = -6515564;
                  }
               } else if (start == this.selectedIndex) {
                  if (itemStruct.hasLockFlag()) {
                     color = -39786;
                  } else {
                     color = -1;
                  }
               } else if (itemStruct.hasLockFlag()) {
                  color = -3644316;
               } else {
                  color = -6515564;
               }
            } else if (start == this.selectedIndex) {
               if (itemStruct.hasLockFlag()) {
                  color = -39786;
               } else {
                  color = -1;
               }
            } else if (itemStruct.hasLockFlag()) {
               color = -3644316;
            } else {
               color = -6515564;
            }
         } else if (GameConfig.chargeFavoriteEnabled == 1) {
            if (this.category == 5) {
               if (start == this.selectedIndex) {
                  if (this.lockedIds.contains(itemStruct.getItemId())) {
                     color = -39786;
                  } else {
                     color = -1;
                  }
               } else if (this.lockedIds.contains(itemStruct.getItemId())) {
                  color = -3644316;
               } else {
                  color = -6515564;
               }
            } else if (start == this.selectedIndex) {
               if (itemStruct.hasLockFlag()) {
                  color = -39786;
               } else {
                  color = -1;
               }
            } else if (itemStruct.hasLockFlag()) {
               color = -3644316;
            } else {
               color = -6515564;
            }
         } else if (start == this.selectedIndex) {
            if (itemStruct.hasLockFlag()) {
               color = -39786;
            } else {
               color = -1;
            }
         } else if (itemStruct.hasLockFlag()) {
            color = -3644316;
         } else {
            color = -6515564;
         }

         Painter.setColor(color);
         int nameX = this.itemPositions[0][0] - container[0];
         int nameY = this.itemPositions[0][1] - container[1];
         // Each row is shifted down by rowHeight times its index and up by the scroll offset,
         // relative to the scroller origin.
         int bgY = this.rowHeight * start;
         if (GameConfig.itemIconDraw == 1) {
            itemStruct.drawFull(nameX, nameY + bgY - itemOff);
         } else {
            itemStruct.drawLabelWithMarks(nameX, nameY + bgY - itemOff);
         }

         int qtyX = this.itemPositions[1][0] - container[0];
         int qtyY = this.itemPositions[1][1] - container[1];
         // %1$5d pads the count to five characters. Example: 12 becomes "   12".
         String qty = String.format("%1$5d", itemStruct.getSlotCount());
         Painter.drawString(qty, qtyX, qtyY + bgY - itemOff);
         if (this.screenState == 12 && (Boolean)((List)this.selectedFlags.get(this.categoryIndex)).get(start)) {
            int height = this.previewPositions[1][3] - this.previewPositions[1][1];
            // The highlight covers the row from its name origin to 60 px short of the row width.
            // Its height is a third of the singlesize part height plus 6.
            Painter.fillRect(nameX, nameY + bgY - itemOff, this.listScroll.getRowWidth() + nameX - 60, height / 3 + nameY + bgY - itemOff + 6, 1895825407);
         }

         ++start;
      }
   }

   /**
    * Shows "do_not_have" with the current category title in the list area and "not_select_item" in
    * the detail area, in -6515564. The color is set back to -1 afterwards.
    */
   private void drawEmptyList() {
      Painter.setColor(-6515564);
      int[] container = this.listScroll.getOrigin();
      int[] clip = this.listScroll.getClipRect();
      Painter.setClip(clip);
      int nameX = this.itemPositions[0][0] - container[0];
      int nameY = this.itemPositions[0][1] - container[1];
      Painter.drawString(String.format(ISFramework.getString("do_not_have"), this.getCategoryTitle()), nameX, nameY);
      Painter.clearClip();
      int[] pos = NativeUImanager.getPartsPosition(itemLayoutPath, "iw_desc_str");
      Painter.drawString(ISFramework.getString("not_select_item"), pos[0], pos[1]);
      Painter.setColor(-1);
   }

   /**
    * Out-of-range categories give an empty title.
    */
   private String getCategoryTitle() {
      switch (this.category) {
         case 0:
            return itemCategoryNames[0];
         case 1:
            return itemCategoryNames[1];
         case 2:
            return itemCategoryNames[2];
         case 3:
            return itemCategoryNames[3];
         case 4:
            return itemCategoryNames[4];
         case 5:
            return itemCategoryNames[5];
         default:
            return "";
      }
   }

   @Override
   public void onClose() {
      this.unloadAssets();
   }

   /**
    * Deletes only the layouts that loadAssets loaded, skipping the multi-select ones when that
    * feature is off.
    */
   @Override
   public void unloadAssets() {
      NativeUImanager.deleteSsaFile(itemLayoutPath);
      if (GameConfig.multiSelectEnabled == 1) {
         NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
         NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
      }

      NativeUImanager.deleteSsaFile("/ui/preview_window.dat");
   }

   /**
    * Drawing stops after the item layout in state 8, once the screen has moved on to the web shop.
    * Otherwise it draws the confirm overlay or the list, buttons, tab title, counts, detail popup
    * and restriction shade. A final switch then draws the dialog, the preview or the multi-select
    * shade for the current state.
    */
   public void draw() {
      String text;
      NativeUImanager.drawSsaOne(itemLayoutPath);
      if (this.screenState != 8) {
         Painter.setFontSize(this.lineHeight);
         Painter.setColor(-6515564);
         // When the confirm overlay is drawn it replaces everything below, including the buttons
         // and the dialogs.
         if (GameConfig.multiSelectEnabled != 1 || !this.drawMultiConfirm()) {
            if (this.items.size() == 0) {
               if (GameConfig.emptyListMessageEnabled == 1) {
                  this.drawEmptyList();
               }
            } else {
               this.drawItemList();
            }

            if (hideDebugFlag == 0) {
               if (this.category == 5) {
                  Painter.setColor(-1);
                  int[] pos = NativeUImanager.getPartsPosition(itemLayoutPath, "iw_desc_str");
                  Painter.drawString(ISFramework.getString("nocontents"), pos[0], pos[1]);
               }
            }

            this.drawActionButtons();
            Painter.setColor(-1);
            int itemCount = ItemManager.getInstance().getItemCount();
            switch (this.category) {
               case 0:
                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[17][0], this.itemPositions[17][1]);
                  break;
               case 1:
                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[18][0], this.itemPositions[18][1]);
                  break;
               case 2:
                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[19][0], this.itemPositions[19][1]);
                  break;
               case 3:
                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[20][0], this.itemPositions[20][1]);
                  break;
               case 4:
                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[21][0], this.itemPositions[21][1]);
                  break;
               case 5:
                  if (GameConfig.webShopEnabled == 1 && GameConfig.altItemLayout != 1) {
                     this.itemIconCache.draw();
                  }

                  text = this.getCategoryTitle();
                  Painter.drawStringCenter(text, this.itemPositions[22][0], this.itemPositions[22][1]);
                  // The charge tab uses the count area for the number of listed items only in
                  // state 0. In other states it draws the dialog here.
                  if (this.screenState != 0) {
                     this.dialog.draw();
                  } else {
                     text = "" + this.items.size();
                     Painter.drawStringRight(text, this.itemPositions[16][2], this.itemPositions[16][1]);
                  }
            }

            if (this.category != 5) {
               text = "" + itemCount + "/" + ItemManager.getInstance().getCapacity();
               Painter.drawStringRight(text, this.itemPositions[16][2], this.itemPositions[16][1]);
            }

            if (this.descVisible && this.items.size() > this.selectedIndex && this.selectedIndex >= 0) {
               Item tmpItem = (Item)this.items.get(this.selectedIndex);
               ShopSubDialog.getInstance().drawDialog(tmpItem);
            } else {
               this.descVisible = false;
            }

            AccountManager.refresh();
            // During account restriction or the tutorial, with no error dialog configured, the
            // sw_charge_bg area is shaded. This needs previewPositions, which loadAssets reads
            // only when multi-select is enabled.
            if ((AccountManager.isRestricted() || PlayerActor.getInstance().isInTutorial()) && GameConfig.tutorialErrorDialog == 0 && this.screenState != 12 && this.previewPositions != null) {
               Painter.fillRect(this.previewPositions[0], Integer.MIN_VALUE);
            }

            switch (this.screenState) {
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 9:
               case 10:
                  this.dialog.draw();
                  break;
               case 8:
               default:
                  return;
               case 11:
                  this.drawPreview();
                  break;
               case 12:
                  Painter.fillRect(this.previewPositions[0], Integer.MIN_VALUE);
                  break;
               case 14:
                  this.dialog.draw();
                  break;
               case 15:
                  this.dialog.draw();
                  break;
               case 16:
                  this.dialog.draw();
            }

         }
      }
   }

   /**
    * The order matters. Layouts are loaded first, part positions are read from specific frames,
    * and the start frame is set. Then flags, items, the dialog, the icon group, the scroller, the
    * favourites and the preview data are created. loadMultiConfirm comes after the confirm layout
    * load because it reads positions from that layout.
    */
   public void loadAssets() {
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, itemLayoutPath, uiPartPaths[0], 1.0F);

      int i;
      for(i = 1; i < uiPartPaths.length; ++i) {
         String dataInfoPath = uiPartPaths[i];
         NativeUImanager.AddBmpFile(AssetPaths.basePath, itemLayoutPath, dataInfoPath);
      }

      if (GameConfig.multiSelectEnabled == 1) {
         NativeUImanager.loadSsaFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", uiPartPaths[0], 2.0F);

         for(i = 1; i < uiPartPaths.length; ++i) {
            NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/multi_items_confirm.dat", uiPartPaths[i]);
         }

         NativeUImanager.loadSsaFileB(AssetPaths.basePath, "ui/strage_scroll_parts.dat", uiPartPaths[0], 2.0F);
         NativeUImanager.AddBmpFile(AssetPaths.basePath, "ui/strage_scroll_parts.dat", uiPartPaths[1]);
         NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
         NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
         this.multiScroll.setup("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
         this.multiScroll.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
      }

      // Frame 1 shows the list parts, so their rectangles are read there. The tab titles are read
      // from each tab's own frame: 6–11 with multi-select, 0–5 without.
      String fileName = itemLayoutPath;
      NativeUImanager.gotoFrame(fileName, 1);
      int[][] tmp = new int[23][4];
      tmp[0] = NativeUImanager.getPartsPosition(fileName, "item1_name_str");
      tmp[1] = NativeUImanager.getPartsPosition(fileName, "item1_qty_str");
      tmp[2] = NativeUImanager.getPartsPosition(fileName, "item2_name_str");
      tmp[3] = NativeUImanager.getPartsPosition(fileName, "item2_qty_str");
      tmp[4] = NativeUImanager.getPartsPosition(fileName, "item3_name_str");
      tmp[5] = NativeUImanager.getPartsPosition(fileName, "item3_qty_str");
      tmp[6] = NativeUImanager.getPartsPosition(fileName, "item4_name_str");
      tmp[7] = NativeUImanager.getPartsPosition(fileName, "item4_qty_str");
      tmp[8] = NativeUImanager.getPartsPosition(fileName, "item5_name_str");
      tmp[9] = NativeUImanager.getPartsPosition(fileName, "item5_qty_str");
      tmp[10] = NativeUImanager.getPartsPosition(fileName, "iw_desc_str");
      tmp[11] = NativeUImanager.getPartsPosition(fileName, "iw_use_str");
      tmp[12] = NativeUImanager.getPartsPosition(fileName, "iw_oder_str");
      tmp[13] = NativeUImanager.getPartsPosition(fileName, "iw_discard_str");
      tmp[14] = NativeUImanager.getPartsPosition(fileName, "iw_item_num");
      tmp[15] = NativeUImanager.getPartsPosition(fileName, "iw_item_slash");
      tmp[16] = NativeUImanager.getPartsPosition(fileName, "iw_item_max");
      if (GameConfig.multiSelectEnabled == 1) {
         NativeUImanager.gotoFrame(fileName, 6);
         tmp[17] = NativeUImanager.getPartsPosition(fileName, switchPartNames[0]);
         NativeUImanager.gotoFrame(fileName, 7);
         tmp[18] = NativeUImanager.getPartsPosition(fileName, switchPartNames[1]);
         NativeUImanager.gotoFrame(fileName, 8);
         tmp[19] = NativeUImanager.getPartsPosition(fileName, switchPartNames[2]);
         NativeUImanager.gotoFrame(fileName, 9);
         tmp[20] = NativeUImanager.getPartsPosition(fileName, switchPartNames[3]);
         NativeUImanager.gotoFrame(fileName, 10);
         tmp[21] = NativeUImanager.getPartsPosition(fileName, switchPartNames[4]);
         NativeUImanager.gotoFrame(fileName, 11);
         tmp[22] = NativeUImanager.getPartsPosition(fileName, switchPartNames[5]);
      } else {
         NativeUImanager.gotoFrame(fileName, 0);
         tmp[17] = NativeUImanager.getPartsPosition(fileName, switchPartNames[0]);
         NativeUImanager.gotoFrame(fileName, 1);
         tmp[18] = NativeUImanager.getPartsPosition(fileName, switchPartNames[1]);
         NativeUImanager.gotoFrame(fileName, 2);
         tmp[19] = NativeUImanager.getPartsPosition(fileName, switchPartNames[2]);
         NativeUImanager.gotoFrame(fileName, 3);
         tmp[20] = NativeUImanager.getPartsPosition(fileName, switchPartNames[3]);
         NativeUImanager.gotoFrame(fileName, 4);
         tmp[21] = NativeUImanager.getPartsPosition(fileName, switchPartNames[4]);
         NativeUImanager.gotoFrame(fileName, 5);
         tmp[22] = NativeUImanager.getPartsPosition(fileName, switchPartNames[5]);
      }

      for(i = 0; i < this.itemPositions.length; ++i) {
         this.itemPositions[i][0] = tmp[i][0];
         this.itemPositions[i][1] = tmp[i][1];
         this.itemPositions[i][2] = tmp[i][2];
         this.itemPositions[i][3] = tmp[i][3];
      }

      // tmp is reused for the button centers read from frame 0. The multi-select button and the
      // previewPositions rectangles come from frame 6.
      NativeUImanager.gotoFrame(itemLayoutPath, 0);
      tmp[0] = NativeUImanager.getPartsPosition(fileName, "iw_use_center");
      tmp[1] = NativeUImanager.getPartsPosition(fileName, "iw_oder_center");
      tmp[2] = NativeUImanager.getPartsPosition(fileName, "iw_discard_center");
      tmp[3] = NativeUImanager.getPartsPosition(fileName, "iw_lock_center");
      if (GameConfig.multiSelectEnabled == 1) {
         NativeUImanager.gotoFrame(fileName, 6);
         tmp[4] = NativeUImanager.getPartsPosition(fileName, "iw_multi_select_center");
         this.previewPositions[0] = NativeUImanager.getPartsPosition(fileName, "sw_charge_bg");
         this.previewPositions[1] = NativeUImanager.getPartsPosition(fileName, "singlesize");
      }

      for(i = 0; i < this.actionPositions.length; ++i) {
         this.actionPositions[i][0] = tmp[i][0];
         this.actionPositions[i][1] = tmp[i][1];
      }

      // Row height is the singlesize part's height in the alternate layout, and the gap between
      // the item1 and item2 hit parts otherwise.
      if (GameConfig.altItemLayout == 1) {
         int[] singleSize = NativeUImanager.getPartsPosition(itemLayoutPath, "singlesize");
         this.rowHeight = Math.abs(singleSize[1] - singleSize[3]);
      } else {
         this.rowHeight = Math.abs(NativeUImanager.getPartsPosition(fileName, "item1_hit")[1] - NativeUImanager.getPartsPosition(fileName, "item2_hit")[1]);
      }

      // tmp[0] now holds the use-button center part, so its height sets both the font size and the
      // detail line spacing.
      this.lineHeight = tmp[0][3] - tmp[0][1];
      this.category = 0;
      if (GameConfig.multiSelectEnabled == 1) {
         NativeUImanager.gotoFrame(itemLayoutPath, 6);
      } else {
         NativeUImanager.gotoFrame(itemLayoutPath, 0);
      }

      this.loadMultiConfirm();
      this.items = ItemManager.getInstance().getFilteredItems(0);
      this.categoryIndex = 0;
      this.selectedIndex = -1;
      this.screenState = 0;
      this.dialog = new MessageDialog();
      this.dialog.close();
      this.dialog.init();
      this.detailTabIndex = 0;
      this.waitTimer = 0;
      this.chargeRequested = false;
      this.selectedItem = new Item();
      this.itemIconCache = new ButtonGroup();
      fileName = itemLayoutPath;
      int[] components = NativeUImanager.getPartsPosition(fileName, "webshop_hit0");
      this.itemIconCache.load("ui.zip", "ui/icon/item_icon_th.dat");
      // The icon group is scaled from the hit rectangle by 512/280 wide and 64/41 high. Example: a
      // 140 px wide hit area gives 256.
      this.itemIconCache.setSize((components[2] - components[0]) * 512 / 280, (components[3] - components[1]) * 64 / 41);
      this.itemIconCache.setPosition(components[0], components[1]);
      ItemManager.getInstance().clearShown();
      // The scroll top and end parts get vertical scale 0.0 before the scroller is set up on this
      // layout.
      NativeUImanager.changeScale(fileName, "iw_scroll_top", 1.0F, 0.0F);
      NativeUImanager.changeScale(fileName, "iw_scroll_end", 1.0F, 0.0F);
      this.listScroll.setup(fileName, "scrollarea_hit", "viewport", "singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");
      this.listScroll.setVisibleRows(visibleRows, ListScroller.ScrollEvent.TOUCH_UP);
      this.loadFavorites();
      String previewFile = "/ui/preview_window.dat";
      String basePath = AssetPaths.basePath;
      NativeUImanager.loadSsaFileB(basePath, previewFile, previewDataPaths[0], 1.0F);
      NativeUImanager.AddBmpFile(basePath, previewFile, uiPartPaths[1]);
      NativeUImanager.AddBmpFile(basePath, previewFile, uiPartPaths[2]);
      NativeUImanager.gotoFrame(previewFile, 1);
      this.previewLabelPositions[0] = NativeUImanager.getPartsPosition(previewFile, "title_center");
      this.previewLabelPositions[1] = NativeUImanager.getPartsPosition(previewFile, "return_button_center");
      // Layout y grows downward and the GL viewport y grows upward, so y is screen height minus
      // the bottom edge. Example: a 720 px screen with top 100 and bottom 500 gives y 220 and
      // height 400.
      int[] viewport = NativeUImanager.getPartsPosition(previewFile, "preview_viewport");
      this.previewViewport[0] = viewport[0];
      this.previewViewport[1] = Painter.getScreenHeight() - viewport[3];
      this.previewViewport[2] = viewport[2] - viewport[0];
      this.previewViewport[3] = viewport[3] - viewport[1];
      this.previewInfos = this.loadPreviewHeader();
      this.isItemSelected = false;
      this.descVisible = false;
   }

   public boolean isDetailPopupOpen() {
      // Reports the popup only when the popup feature is enabled.
      return GameConfig.detailPopupEnabled == 1 ? this.descVisible : false;
   }

   public boolean isPreviewOpen() {
      return this.screenState == 11;
   }

   /**
    * Fills lockedIds from the ChargeItemFavorite preference. The stored text is split with
    * ISFramework.splitLines, while saveFavorites joins entries with "@@". A missing or empty value
    * returns false and leaves lockedIds as it was. A parse error is caught and returns false,
    * keeping the ids added before it.
    */
   public boolean loadFavorites() {
      boolean retval = false;

      try {
         SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
         String favoVal = prefs.getString("ChargeItemFavorite", (String)null);
         if (favoVal != null) {
            if (favoVal.equals("")) {
               return false;
            }

            this.lockedIds.clear();
            String[] ids = ISFramework.splitLines(favoVal);

            for(int i = 0; i < ids.length; ++i) {
               this.lockedIds.add(Integer.parseInt(ids[i]));
            }

            return true;
         }
      } catch (Exception e) {
      }

      return retval;
   }

   /**
    * Writes lockedIds to preferences; an empty list is written as "", which loadFavorites reads as
    * no favourites.
    */
   public boolean saveFavorites() {
      boolean retval = false;

      try {
         SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
         SharedPreferences.Editor edit = prefs.edit();
         // Ids are joined with "@@" between them. Example: [12, 34] becomes "12@@34".
         String favoVal = "";

         for(int i = 0; i < this.lockedIds.size(); ++i) {
            favoVal = favoVal + this.lockedIds.get(i);
            if (i + 1 < this.lockedIds.size()) {
               favoVal = favoVal + "@@";
            }
         }

         edit.putString("ChargeItemFavorite", favoVal);
         edit.commit();
         return true;
      } catch (Exception e) {
         return retval;
      }
   }

   /**
    * Returns null when there are no favourites, so callers keep their list. Otherwise favourites
    * move to the front in their original order, followed by the rest. Example: [A, B, C, D] with
    * favourites B and D gives [B, D, A, C].
    */
   public Vector sortFavoritesFirst(Vector org) {
      Vector items = new Vector();
      int num = this.lockedIds.size();
      if (num == 0) {
         return null;
      } else {
         int count = 0;
         Iterator iterator = org.iterator();

         while(iterator.hasNext()) {
            Item item = (Item)iterator.next();
            if (this.lockedIds.contains(item.getItemId())) {
               items.add(count, item);
               ++count;
            } else {
               items.add(item);
            }
         }

         return items;
      }
   }

   /**
    * Runs once per frame. With multi-select enabled, it first recomputes the selection summary. It
    * then advances the current state: list reloads, discard and charge use with network polling,
    * the web shop handoff, message and count dialogs, and the equip choice. Finally the list
    * scroller is updated with the current item count.
    */
   public void update() {
      if (GameConfig.multiSelectEnabled == 1) {
         this.updateMultiSelectState();
      }

      switch (this.screenState) {
         case 0:
         case 12:
            NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.confirmState);
            // falls through: the list of the current category is reloaded as well
         case 99:
            // Reloads the list every frame in states 0, 12 and 99, so the list follows inventory
            // changes without any event. categoryIndex is set only for categories 0–4.
            switch (this.category) {
               case 0:
                  this.items = ItemManager.getInstance().getFilteredItems(0);
                  this.categoryIndex = 0;
                  break;
               case 1:
                  this.items = ItemManager.getInstance().getFilteredItems(1);
                  this.categoryIndex = 1;
                  break;
               case 2:
                  this.items = ItemManager.getInstance().getFilteredItems(2);
                  this.categoryIndex = 2;
                  break;
               case 3:
                  this.items = ItemManager.getInstance().getFilteredItems(3);
                  this.categoryIndex = 3;
                  break;
               case 4:
                  this.items = ItemManager.getInstance().getFilteredItems(4);
                  this.categoryIndex = 4;
                  break;
               case 5:
                  if (this.screenState == 0) {
                     this.detailTabIndex = 0;
                  }

                  if (hideDebugFlag == 1) {
                     this.items = ItemManager.getInstance().getChargeItems();
                     if (GameConfig.chargeFavoriteEnabled == 1) {
                        Vector items = this.sortFavoritesFirst(this.items);
                        if (items != null) {
                           this.items = items;
                        }
                     }
                  } else {
                     this.items.clear();
                  }
                  break;
               default:
                  this.items = ItemManager.getInstance().getFilteredItems(0);
                  this.categoryIndex = 0;
            }
            break;
         case 2:
            this.dialog.update();
            // A "yes" (result 0) with a valid selection disposes the item and moves to state 3.
            // State 3 then refreshes inventory state and the list on the next frame.
            if (this.dialog.isFinished()) {
               if (this.dialog.getResult() == 0 && this.selectedIndex >= 0) {
                  Item m = (Item)this.items.get(this.selectedIndex);
                  ItemManager.getInstance().disposeItem(m);
                  this.dialog.close();
                  this.dialog.showMessage(new String[]{ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle")});
                  this.waitTimer = 0;
                  this.screenState = 3;
               } else {
                  this.screenState = 0;
               }
            }
            break;
         case 3:
            this.dialog.update();
            NativeConnection.ItemStateInit();
            this.screenState = 0;
            this.items = this.getItemsForCategory(this.category);
            this.selectedIndex = -1;
            this.listScroll.clearSelection();
            this.dialog.close();
            break;
         case 4:
            this.dialog.update();
            this.items.clear();
            // Status 0 means the list arrived: it is applied and the screen returns to idle. Any
            // other status keeps waiting until the delta total passes 30000. Then the screen
            // leaves through scene 0, prints a timeout and allows a new request.
            if (NativeConnection.getChargeItemNetStatus() == 0) {
               NativeConnection.applyChargeItemList();
               this.detailTabIndex = 0;
               this.screenState = 0;
            } else {
               this.waitTimer += (int)FrameTimer.getDeltaTime();
               if (this.waitTimer > 30000) {
                  this.chargeRequested = false;
                  app.item.ui.SceneManager.changeScene(0);
                  this.waitTimer = 0;
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
               }
            }
            break;
         case 5:
            this.dialog.update();
            if (this.dialog.isFinished()) {
               if (this.dialog.getResult() == 0) {
                  NativeConnection.sendChargeItemUse(this.selectedItem.getItemId());
                  // Only in AssetPaths mode 1 is the charge item also removed from the local list
                  // right after the use request.
                  if (AssetPaths.getMode() == 1) {
                     ItemManager.getInstance().removeChargeItem(this.selectedItem);
                  }

                  this.selectedIndex = -1;
                  this.listScroll.clearSelection();
                  this.dialog.close();
                  this.dialog.showMessage(new String[]{"", ISFramework.getString("used_check"), ""});
                  this.waitTimer = 0;
                  this.screenState = 6;
               } else {
                  this.screenState = 0;
               }
            }
            break;
         case 6:
            this.dialog.update();
            // On success, with premium messages enabled, the screen prints the use and, for charge
            // type 3, where the content was moved. Depending on chargeListAfterUse it either
            // requests the charge list again or leaves through scene 0. Status -1 leaves at once,
            // and other statuses wait up to 30000.
            if (NativeConnection.getChargeItemNetStatus() == 0) {
               if (GameConfig.premiumItemMessage == 1) {
                  String text = String.format(ISFramework.getString("format_use_premium_item"), this.selectedItem.getName());
                  ChatLog.getInstance().addMessage(11, 0, text);
                  if (this.selectedItem.getChargeType() == 3) {
                     ItemInfo data = NativeConnection.getItemInfo(this.selectedItem.getContentItemId());
                     // The destination line is printed only when the item data exists and its name
                     // does not contain the fixed marker string.
                     if (data != null && !data.name.contains("\u672a\u5b9f\u88c5")) {
                        Item content = new Item(data);
                        String destination = content.getCategoryLabel();
                        if (destination.length() > 0) {
                           String moveText = String.format(ISFramework.getString("format_premium_item_move_to"), content.getName(), destination);
                           ChatLog.getInstance().addMessage(11, 0, moveText);
                        }
                     }

                     if (GameConfig.chargeListAfterUse == 1) {
                        this.category = 5;
                        if (hideDebugFlag == 1) {
                           this.chargeRequested = true;
                           this.waitTimer = 0;
                           this.screenState = 4;
                           this.dialog.showMessage(new String[]{"", ISFramework.getString("signaling"), ""});
                           NativeConnection.sendChargeItemList();
                        } else {
                           this.screenState = 99;
                        }
                     } else {
                        app.item.ui.SceneManager.changeScene(0);
                     }
                  } else {
                     app.item.ui.SceneManager.changeScene(0);
                  }
               } else {
                  ChatLog.getInstance().addMessage(11, 0, "<" + this.selectedItem.getName() + ">" + ISFramework.getString("syounari_used"));
                  app.item.ui.SceneManager.changeScene(0);
               }

               this.selectedItem = new Item();
            } else if (NativeConnection.getChargeItemNetStatus() == -1) {
               app.item.ui.SceneManager.changeScene(0);
            } else {
               this.waitTimer += (int)FrameTimer.getDeltaTime();
               if (this.waitTimer > 30000) {
                  app.item.ui.SceneManager.changeScene(0);
                  this.waitTimer = 0;
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
               }
            }
            break;
         case 7:
            this.dialog.update();
            if (this.dialog.isFinished()) {
               if (this.dialog.getResult() == 0) {
                  if (MonsterManager.getInstance().isInBattle()) {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                     this.screenState = 0;
                  } else {
                     // State 8 stops draw and touches while the layouts are unloaded and the web
                     // shop scene takes over.
                     this.screenState = 8;
                     this.unloadAssets();
                     PlayerActor.getInstance().savePrevLogin();
                     SceneManager.getInstance().changeScene(new WebShopScene(3), ISFramework.getString("connecting"));
                  }
               } else {
                  this.screenState = 0;
               }
            }
            break;
         case 9:
         case 10:
            this.dialog.update();
            if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
               // Acknowledging the recycle notice (state 10) stores RECYCLE_DIALOG and opens scene
               // 77. State 9 only returns to idle.
               if (this.screenState == 10) {
                  SharedPreferences sharedPref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                  SharedPreferences.Editor edit = sharedPref.edit();
                  edit.putBoolean("RECYCLE_DIALOG", true);
                  edit.commit();
                  app.item.ui.SceneManager.changeScene(77);
               }

               this.screenState = 0;
            }
            break;
         case 13:
            this.multiScroll.update(this.multiSelected.size());
            NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.confirmState);
            break;
         case 14:
            this.dialog.update();
            if (this.dialog.isFinished()) {
               if (this.dialog.getResult() == 0) {
                  // The count from the number input goes to useItemRepeatedly for the selected
                  // item, and then the screen leaves through scene 0. A dialog that closes without
                  // finishing also returns to idle.
                  int useCount = this.dialog.getValue();
                  ItemManager.getInstance().useItemRepeatedly(((Item)this.items.get(this.selectedIndex)).getUid(), useCount);
                  this.selectedIndex = -1;
                  this.listScroll.clearSelection();
                  app.item.ui.SceneManager.changeScene(0);
               } else {
                  this.screenState = 0;
               }
            } else if (!this.dialog.isOpen()) {
               this.screenState = 0;
            }
            break;
         case 15:
            this.dialog.update();
            if (this.dialog.isFinished()) {
               this.screenState = 0;
            }
            break;
         case 16:
            this.dialog.update();
            if (this.dialog.isFinished()) {
               boolean ret = false;
               int parts = this.getSelectedItem().getUid();
               Item tmpItem = this.getSelectedItem();
               // Result 0 equips the selection through equipByUid, and result 1 through
               // equipOther, with the slot-kind warning. Any other result only returns to idle.
               // The selection is cleared and the screen closed only when equipping succeeded.
               switch (this.dialog.getResult()) {
                  case 0:
                     ret = PlayerActor.getInstance().equipByUid(parts);
                     break;
                  case 1:
                     int equipWeapon = PlayerActor.getInstance().getWeaponItemId();
                     PlayerActor.getInstance().getSlot8();
                     ret = PlayerActor.getInstance().equipOther(parts);
                     Item weaponItem = ItemManager.getInstance().findItemAny(equipWeapon);
                     if (weaponItem != null && tmpItem != null && weaponItem.getSlotKind() != tmpItem.getSlotKind()) {
                        String text = String.format(ISFramework.getString("dressup_equip_notuse"), new Object[]{tmpItem.getName()});
                        ChatLog.getInstance().addMessage(8, 0, text);
                     }
               }

               this.screenState = 0;
               if (ret) {
                  this.selectedIndex = -1;
                  this.listScroll.clearSelection();
                  app.item.ui.SceneManager.changeScene(0);
               }
            }
            break;
      }

      this.listScroll.update(this.items.size());
   }

   /**
    * Sets anySelected, hasProtectedItem and allLocked from the flags of all six categories,
    * syncing each flag list's length first. The first loop stops looking at later categories once
    * a usable flagged item is found. allLocked starts true and stays true when nothing is flagged.
    * items is saved and restored around the scans.
    */
   void updateMultiSelectState() {
      Vector _items = new Vector(this.items);
      this.hasProtectedItem = false;
      this.anySelected = false;

      int i;
      int j;
      for(i = 0; i < this.categoryIds.size(); ++i) {
         this.syncFlags(i);
         if (!this.hasProtectedItem) {
            for(j = 0; j < this.items.size(); ++j) {
               if ((Boolean)((List)this.selectedFlags.get(i)).get(j)) {
                  this.anySelected = true;
                  Item m = (Item)this.items.get(j);
                  if (ItemManager.getInstance().isItemUsable(m.getUid())) {
                     this.hasProtectedItem = true;
                  }
               }
            }
         }
      }

      this.allLocked = true;

      for(i = 0; i < this.categoryIds.size(); ++i) {
         if (this.allLocked) {
            this.items = ItemManager.getInstance().getFilteredItems((Integer)this.categoryIds.get(i));

            for(j = 0; j < this.items.size(); ++j) {
               if ((Boolean)((List)this.selectedFlags.get(i)).get(j) && !((Item)this.items.get(j)).hasLockFlag()) {
                  this.allLocked = false;
               }
            }
         }
      }

      this.items = _items;
   }

   /**
    * Returns the list for a category without touching categoryIndex, the same way update does. The
    * discard and confirm handlers use it to refresh the list at once.
    */
   Vector getItemsForCategory(int cat) {
      Vector retval = new Vector();
      switch (cat) {
         case 0:
            retval = ItemManager.getInstance().getFilteredItems(0);
            break;
         case 1:
            retval = ItemManager.getInstance().getFilteredItems(1);
            break;
         case 2:
            retval = ItemManager.getInstance().getFilteredItems(2);
            break;
         case 3:
            retval = ItemManager.getInstance().getFilteredItems(3);
            break;
         case 4:
            retval = ItemManager.getInstance().getFilteredItems(4);
            break;
         case 5:
            if (this.screenState == 0) {
               this.detailTabIndex = 0;
            }

            if (hideDebugFlag == 1) {
               retval = ItemManager.getInstance().getChargeItems();
               if (GameConfig.chargeFavoriteEnabled == 1) {
                  Vector items = this.sortFavoritesFirst(this.items);
                  if (items != null) {
                     retval = items;
                  }
               }
            } else {
               retval.clear();
            }
            break;
         default:
            retval = ItemManager.getInstance().getFilteredItems(0);
      }

      return retval;
   }

   /**
    * Reads items at selectedIndex without a range check, so callers need a valid selection.
    */
   public Item getSelectedItem() {
      return (Item)this.items.get(this.selectedIndex);
   }

   /**
    * Collective use is allowed only when ConfigManager.isRecycleAvailable is true, the item is not
    * previewable, and it is in category 0, 1 or 2. Its script, split on ";", must also contain
    * none of the listed command words. Example: a script "heal 50;warp 3" gives false because of
    * "warp ".
    */
   public boolean canCollectiveUse(Item item) {
      if (!ConfigManager.getInstance().isRecycleAvailable()) {
         return false;
      } else if (this.isItemSelected) {
         return false;
      } else {
         int t = item.getCategory();
         if (t == 0 || t == 1 || t == 2) {
            String buff = NativeConnection.getItemScript(item.getItemId());
            String[] cmds = buff.split(";");

            for(int i = 0; i < cmds.length; ++i) {
               if (cmds[i].indexOf("slotControl ") != -1) {
                  return false;
               }

               if (cmds[i].indexOf("getSkill ") != -1) {
                  return false;
               }

               if (cmds[i].indexOf("changeequip ") != -1) {
                  return false;
               }

               if (cmds[i].indexOf("EqRefine ") != -1) {
                  return false;
               }

               if (cmds[i].indexOf("warp ") != -1) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Sends touches to the handler for the current state. States 3, 4, 6 and 8 reach the default
    * case and ignore touches while they wait.
    */
   public void handleTouch() {
      switch (this.screenState) {
         case 0:
         case 99:
            this.handleSelectionTouch();
            return;
         case 2:
         case 5:
         case 7:
         case 9:
         case 10:
         case 14:
         case 15:
         case 16:
            this.dialog.handleTouch();
            return;
         case 11:
            this.updatePreview();
            return;
         case 12:
            this.handleMultiSelectTouch();
            return;
         case 13:
            this.handleConfirmTouch();
            return;
         default:
            return;
      }
   }

   /**
    * A linear scan of GameConfig.restrictedItemIds. Each Integer is unboxed to compare with id,
    * and the method returns false on the first match.
    */
   public boolean isNotRestricted(int id) {
      Iterator iterator = GameConfig.restrictedItemIds.iterator();

      while(iterator.hasNext()) {
         Integer restricted = (Integer)iterator.next();
         if (restricted == id) {
            return false;
         }
      }

      return true;
   }

   /**
    * Touch handling for multi-select. A tapped row flips its flag in the current category's list
    * and also becomes selectedIndex. The menu buttons are then handled as in the idle list.
    */
   void handleMultiSelectTouch() {
      if (this.descVisible) {
         if (ShopSubDialog.getInstance().checkCloseHit()) {
            this.descVisible = false;
         }

         return;
      }

      this.listScroll.handleTouch(this.items.size());
      if (this.listScroll.isTapped()) {
         this.selectedIndex = this.listScroll.getSelectedIndex();
         if (!(Boolean)((List)this.selectedFlags.get(this.categoryIndex)).get(this.selectedIndex)) {
            ((List)this.selectedFlags.get(this.categoryIndex)).set(this.selectedIndex, true);
         } else if ((Boolean)((List)this.selectedFlags.get(this.categoryIndex)).get(this.selectedIndex)) {
            ((List)this.selectedFlags.get(this.categoryIndex)).set(this.selectedIndex, false);
         }
      }

      this.handleItemMenuTouch();
   }
}

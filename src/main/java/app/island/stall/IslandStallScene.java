/*
 * Runs a stall screen as a state machine whose state is an int in currentState. Each frame,
 * updateFrame sends touches to the handler for currentState, updateState applies any change to
 * nextState with that state's entry setup and then runs the state's update, and drawScreen paints
 * the state. Handlers only write nextState, so a switch takes effect at the next updateState; that
 * method also polls the stall allocation reply and the back key. Mode 0 starts on the owner
 * screens (top, shelf, sell setup, item pick, message, market figures); any other mode starts on
 * the buyer screens (log, shelf, buy count, leave, deposit loading). loadResources must run first,
 * because it creates the scroller, dialog and item list and reads the stall data that every other
 * method uses.
 */
package app.island.stall;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.Item;
import app.skill.ItemManager;
import app.skill.ShopSubDialog;

import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;

import app.island.ServerStatus;
import app.island.ShopOwner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import app.item.ui.FadeController;

import app.group.BaseScreen;
import app.group.ChoiceList;
import app.group.ListScroller;
import app.group.MessageDialog;
import app.group.ScrollArea;

import game.battle.PlayerActor;

import app.relic.GameHolder;

import app.account.AccountManager;

import app.input.ChatInput;
import app.input.InputLock;

/**
 * Overlay states (sell setup, item pick, message, market, buy count) draw their base screen first
 * and then their own panel on top. The shared sub layout is moved to the frame each panel needs
 * and set back afterwards, because other states draw that layout too.
 */
public class IslandStallScene extends BaseScreen {

   /**
    * Main layout, chosen from two config flags: the market flag takes priority over the
    * extended-limits flag. The hit-part names used by the handlers must exist in whichever file is
    * picked.
    */
   private static final String stallFilePath = GameConfig.marketEnabled == 1
      ? "/ui/island/island_stall4.dat"
      : (GameConfig.extendedLimits == 1 ? "/ui/island/island_stall3.dat" : "/ui/island/island_stall2.dat");
   /**
    * Layout for the item pick list. The same flag also sets visibleItemCount, so the two stay in
    * step.
    */
   private static final String itemFilePath = GameConfig.altItemLayout == 1
      ? "/ui/island/island_stall_item3.dat"
      : "/ui/island/island_stall_item2.dat";
   /**
    * Every layout that loadResources loads and release deletes; both walk this array, so a layout
    * added here is loaded and freed with the rest.
    */
   private static final String[] stallFilePaths = new String[]{
      stallFilePath, "/ui/island/island_stall_sub2.dat", itemFilePath,
      "/ui/island/island_stall_iteminfo.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
   };
   /**
    * Index 0 is passed to loadSsaFileB as the parts file; indexes 1 and 2 are added to each layout
    * as bitmap files.
    */
   private static final String[] partsFilePaths = new String[]{
      "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"
   };
   /**
    * Rows the item pick draws at once; drawItemSelect draws one extra row so a partly scrolled row
    * is still painted.
    */
   private static final int visibleItemCount = GameConfig.altItemLayout == 1 ? 6 : 5;
   /**
    * Only entries 0 and 2 are drawn, as the labels of the pick screen's use and order buttons.
    */
   private static final String[] menuLabels = new String[]{
      ISFramework.getString("product_select"), ISFramework.getString("discard"), ISFramework.getString("organize"),
      ISFramework.getString("lock"), ISFramework.getString("unlock")
   };
   /**
    * Entries of the buyer pulldown; the chosen index is mapped through modeValues to set
    * depositMode (0 pays from carried money, 1 from deposit).
    */
   public static final String[] possessionLabels = new String[]{ISFramework.getString("possession"), ISFramework.getString("deposit")};
   public static final int[] modeValues = new int[]{0, 1};
   /**
    * Screen height divided by 320, set in loadResources. updateScrollBar uses it to turn
    * scrollRange from layout units into screen pixels.
    */
   private static float screenScale;
   /**
    * Bag items of the current category for the item pick, rebuilt by rebuildListItems;
    * selectedIndex points into it.
    */
   private Vector listItems;
   /**
    * True when the sell setup edits the item already on the selected shelf slot rather than an
    * item picked from the list. It decides where the drawn item is read from and whether a
    * confirmed sale uses addToShelf or addToStock.
    */
   private boolean fromBag;
   /**
    * Unit price being set in the sell setup; 0 means no price yet, and the decide button stays
    * inactive while it is 0.
    */
   private int amount;
   /**
    * Time budget for the deposit reply, set by requestDepositInfo and reduced by the frame delta
    * in pollDepositMoney.
    */
   private int moneyCountdown;
   StallManager.MarketInfo marketInfo;
   /**
    * Shows the detail view of the selected shelf row. It is flipped by tapping the selected row
    * again and cleared by scrolling, by choosing another row and by the back key.
    */
   private boolean toggled;
   private StallData stall;
   /**
    * currentState is the screen now running; nextState is the one requested. updateState copies
    * nextState across and runs its entry setup once per change.
    */
   private int currentState;
   private int nextState;
   /**
    * Upper bound for a typed or assigned price, set in the constructor from the limits flag.
    */
   private int maxPrice;
   private int mode;
   /**
    * Which of the three message lines (0 to 2) the message screen edits; the arrows wrap it
    * around.
    */
   private int messageIndex;
   /**
    * viewportRect is the clip rectangle derived in updateViewport; viewportBounds is the raw
    * viewport part it was derived from, also used for row-panel placement and scroll range.
    */
   private int[] viewportRect;
   private int[] viewportBounds;
   private MessageDialog dialog;
   private ListScroller scrollPanel = new ListScroller();
   /**
    * Index into listItems of the picked row, -1 for none.
    */
   private int selectedIndex;
   private String shopName;
   /**
    * Count to put on sale: from the number dialog for consumables, 1 for other items, or the
    * shelved count when editing a slot.
    */
   private int quantity;
   private Vector pendingItems;
   /**
    * Uid of the item chosen for sale, -1 for none. It is also the key of marketCache.
    */
   private int selectedItemId;
   /**
    * Subtracted from Integer.MAX_VALUE for maxPrice under the extended limits.
    */
   private int baseLimit = 10000;
   /**
    * Description page of the item pick: 0 shows comments, 1 shows info lines and the ability name.
    */
   private int viewMode;
   /**
    * Count chosen on the buy screen; entering state 12 resets it to 1.
    */
   private int buyQuantity;
   /**
    * Set by the top screen's third menu button, read through isPendingFlagSet and cleared through
    * clearPendingFlag.
    */
   private boolean pendingFlag;
   /**
    * How far the row panel can scroll; scrollOffset is clamped to the range from -scrollRange to
    * 0.
    */
   private int scrollRange;
   /**
    * Owner id from the shop owner, used as the index for reading and setting the shelf level.
    */
   private int shelfIndex;
   ScrollArea scroller;
   private ColorRect frameBackground;
   private ColorRect highlightBox;
   private ColorRect messageBox;
   private int depositMode;
   /**
    * Item pick tab, 1 to 5. It is 1-based, so label arrays and getFilteredItems take categoryIndex
    * - 1.
    */
   private int categoryIndex;
   private ChoiceList pulldown;
   /**
    * Market figures already received, keyed by selectedItemId. It is created only when the market
    * flag is set, and every use is under that flag.
    */
   HashMap marketCache;
   /**
    * Longest price the text input accepts; 9 or 11 digits, so the parsed number fits a long.
    */
   private int priceDigits;
   private final int fixedLimit = 10000;
   /**
    * Selected shelf row, -1 for none. Together with the shelf it forms the slot key from
    * selectedKey.
    */
   private int selectedRow;
   /**
    * Value getStock returned for the edited slot. It is copied into amount as that slot's price
    * and multiplied by pendingQty in maxUnitPrice, so the slot's current sale is not counted
    * twice.
    */
   private int pendingStock;
   /**
    * Vertical scroll of the row panel in screen pixels, 0 at the top and negative when scrolled
    * down.
    */
   private int scrollOffset;
   /**
    * Ceiling on the stall's total sales plus the new sale, used by maxUnitPrice.
    */
   private long priceLimit;
   /**
    * Shows the item popup on the pick screen when the detail popup config is on.
    */
   private boolean previewToggle = false;
   private int pendingQty;
   /**
    * Deposit balance fetched for the buyer. It is lowered locally by each deposit purchase.
    */
   private long depositMoney;
   /**
    * Text the price input opens with; reset to empty whenever the sell setup is left.
    */
   private String message;
   private int pendingItemId;
   /**
    * Row under the last DOWN on the scroll area, -1 for none. An UP selects a row only when it
    * lands on this same row.
    */
   private int scrollRow;
   /**
    * Item id of the shelved item being edited, -1 for none. It lets a re-pick of the same kind
    * keep its price.
    */
   private int pendingKind;

   /**
    * mode chooses owner (0) or buyer screens. The price limits are fixed here for the life of the
    * scene, and the market cache exists only when the market flag is set.
    */
   public IslandStallScene(int mode) {
      this.mode = mode;
      this.stall = new StallData();
      // Screen-sized backing rectangle drawn under the overlay panels.
      this.frameBackground = new ColorRect(0, 0, Painter.getScreenWidth(), Painter.getScreenHeight());
      this.frameBackground.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
      this.highlightBox = new ColorRect(0, 0, 0, 0);
      this.highlightBox.setColors(1090519039, 1090519039, 1090519039, 1090519039);
      this.messageBox = new ColorRect(0, 0, 0, 0);
      this.messageBox.setColors(-1, -1, -1, -1);
      this.pendingItems = new Vector();
      if (GameConfig.extendedLimits == 1) {
         // Extended limits: total ceiling 10,000,000,000, price ceiling 2,147,473,647
         // (Integer.MAX_VALUE minus 10000), and 11 typed digits.
         this.priceLimit = 10000000000L;
         this.maxPrice = Integer.MAX_VALUE - this.baseLimit;
         this.priceDigits = 11;
      } else {
         this.priceLimit = 1000000000L;
         this.maxPrice = 100000000;
         this.priceDigits = 9;
      }

      if (GameConfig.marketEnabled == 1) {
         this.marketCache = new HashMap();
      }

   }

   /**
    * Touch handling for the owner's shelf screen: the back, menu and edit/collect buttons, and row
    * selection inside the scrolling row panel.
    */
   private void handleShelfInput() {
      // An open dialog takes this frame's touch: it is closed and nothing else is processed.
      if (this.dialog.isOpen()) {
         this.dialog.close();
         return;
      }

      // Scroll movement is applied before hit tests, so row numbers below use the updated offset.
      this.updateScrollDelta();
      int count = NativeUImanager.collectTouchEvents(stallFilePath);

      // Touch events arrive as name/action pairs, so i steps by 2 and i + 1 holds the action and
      // the y coordinate.
      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               StallManager.getInstance().playSound();
               this.returnToMenu();
            } else if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               StallManager.getInstance().playSound();
               this.nextState = 0;
            } else {
               if (part.equals("button_hit1")) {
                  // Edit or collect needs a selected row; without one the touch is left unconsumed
                  // and the scan stops.
                  if (this.selectedRow != -1) {
                     ISFramework.consumeTouch(i);
                     // In market mode this button always opens the sell setup. An occupied slot is
                     // loaded as the edit target, and an empty slot opens a blank setup.
                     if (GameConfig.marketEnabled == 1) {
                        // Connection state 3 blocks shelf edits, with a chat notice.
                        if (NativeConnection.getConnectionState() == 3) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                           return;
                        }

                        // Edit fields are cleared first, so an empty slot opens the setup with no
                        // price or kind carried over from an earlier edit.
                        this.fromBag = false;
                        this.selectedIndex = -1;
                        this.pendingKind = -1;
                        this.pendingStock = 0;
                        this.pendingQty = 0;
                        if (this.stall.getItem(this.selectedKey()) != null) {
                           Item item = this.stall.getItem(this.selectedKey());
                           // Editing an occupied slot needs room to take its item back into the
                           // bag, because a confirmed change replaces it.
                           if (!this.canAddToBag(item)) {
                              ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                              return;
                           }

                           // The slot's uid, price, count and kind are loaded into the sell fields
                           // so the setup shows the current sale. The snapshot is rebuilt so the
                           // bag checks see current counts.
                           this.fromBag = true;
                           this.pendingItemId = item.getUid();
                           this.pendingStock = this.stall.getStock(this.selectedKey());
                           this.pendingQty = item.getDisplayCount();
                           this.pendingKind = item.getItemId();
                           this.selectedItemId = this.pendingItemId;
                           this.amount = this.pendingStock;
                           this.quantity = this.pendingQty;
                           this.rebuildBagList();
                        }

                        this.nextState = 2;
                        return;
                     }

                     // Without market mode, one button does both jobs: an empty slot opens the
                     // sell setup and an occupied slot collects its item.
                     if (this.stall.getItem(this.selectedKey()) == null) {
                        if (NativeConnection.getConnectionState() == 3) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                           return;
                        }

                        this.nextState = 2;
                        return;
                     }

                     if (NativeConnection.getConnectionState() == 3) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_error"));
                        return;
                     }

                     if (AccountManager.getInstance().isCollectable()) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_all"));
                        // pendingItems now refers to the same Vector as bagSnapshot, so
                        // addToPending merges into the snapshot itself.
                        this.pendingItems = this.stall.bagSnapshot;

                        for (int row = 0; row < 10; row++) {
                           // Slot key of row n on the shelf: shelf level * 100 + n, for example
                           // level 2 row 3 gives 203.
                           short key = (short)(this.stall.getShelfLevel(this.shelfIndex) * 100 + row);
                           Item item = this.stall.getItem(key);
                           if (item != null) {
                              // A clone is added, so stack merges in addToPending do not change
                              // the shelved item. Items already taken before a failure stay
                              // removed.
                              if (!this.addToPending(item.clone())) {
                                 ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                 this.rebuildBagList();
                                 this.stall.dialogPending = Boolean.FALSE;
                                 StallManager.getInstance().showBagFull();
                                 return;
                              }

                              this.stall.removeItem(key);
                           }
                        }

                        return;
                     }

                     // Single collect: the selected item is removed only if the bag has room, then
                     // the snapshot is rebuilt.
                     if (this.canAddToBag(this.stall.getItem(this.selectedKey()))) {
                        this.stall.removeItem(this.selectedKey());
                        this.rebuildBagList();
                        return;
                     }

                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                     return;
                  }

                  return;
               }

               // Separate collect button that exists only in market mode. Its body matches the
               // collect branch of button_hit1.
               if (part.equals("recall_button_hit")) {
                  if (GameConfig.marketEnabled == 1 && this.stall.getItem(this.selectedKey()) != null) {
                     ISFramework.consumeTouch(i);
                     if (NativeConnection.getConnectionState() == 3) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_error"));
                        return;
                     }

                     if (AccountManager.getInstance().isCollectable()) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_all"));
                        this.pendingItems = this.stall.bagSnapshot;

                        for (int row = 0; row < 10; row++) {
                           short key = (short)(this.stall.getShelfLevel(this.shelfIndex) * 100 + row);
                           Item item = this.stall.getItem(key);
                           if (item != null) {
                              if (!this.addToPending(item.clone())) {
                                 ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                 this.rebuildBagList();
                                 this.stall.dialogPending = Boolean.FALSE;
                                 StallManager.getInstance().showBagFull();
                                 return;
                              }

                              this.stall.removeItem(key);
                           }
                        }

                        return;
                     }

                     if (this.canAddToBag(this.stall.getItem(this.selectedKey()))) {
                        this.stall.removeItem(this.selectedKey());
                        this.rebuildBagList();
                        return;
                     }

                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                     return;
                  }

                  return;
               }

               if (NativeUImanager.touchEventNames[i + 1].equals("DOWN") && part.equals("scrollarea_hit")) {
                  // Converts the touch y into a row. scrollOffset is 0 or negative, so subtracting
                  // it adds the scrolled distance. For example, y 150, area top 50, offset -40 and
                  // row height 40 give (150 - 50 + 40) / 40 = 3.
                  int offsetY = NativeUImanager.touchEventCoords[i + 1] - NativeUImanager.getPartsPosition(stallFilePath, "scrollarea_hit")[1]
                     - this.scrollOffset;
                  int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
                  this.scrollRow = offsetY / (rowRect[3] - rowRect[1]);
               }
            }
         } else if (NativeUImanager.touchEventNames[i + 1].equals("UP") && part.equals("scrollarea_hit")) {
            // On release, the row is worked out the same way and must match the row recorded on
            // press, so a drag that ends on another row selects nothing.
            int offsetY = NativeUImanager.touchEventCoords[i + 1] - NativeUImanager.getPartsPosition(stallFilePath, "scrollarea_hit")[1]
               - this.scrollOffset;
            int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
            int row = offsetY / (rowRect[3] - rowRect[1]);
            int pressedRow = this.scrollRow;
            this.scrollRow = -1;
            if (row < StallData.rowCount && pressedRow == row) {
               // Tapping the selected row again flips the detail view, but only for an occupied
               // slot; choosing a different row closes it.
               if (this.selectedRow == row) {
                  if (this.stall.getItem(this.selectedKey()) != null) {
                     this.toggled ^= true;
                  }
               } else {
                  this.toggled = false;
               }

               this.selectedRow = row;
               ISFramework.consumeTouch(i);
               return;
            }

            return;
         }
      }

   }

   /**
    * Buyer log screen: back and menu leave, and the decide button opens the shelf when there is
    * anything on it.
    */
   private void handleBuyerLogInput() {
      int count = NativeUImanager.collectTouchEvents(stallFilePath);

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else if (part.equals("button_hit1")) {
               ISFramework.consumeTouch(i);
               if (this.stall.shelfItems.size() > 0) {
                  if (StallManager.getInstance().isReady()) {
                     // Vendor mode goes through state 14 to fetch the deposit balance, and that
                     // state moves on to 11 itself. When the manager is not ready, the touch is
                     // consumed and the screen stays.
                     if (GameConfig.vendorMode == 1) {
                        this.nextState = 14;
                     } else {
                        this.nextState = 11;
                     }
                  }
               } else {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_goods_error"));
                  this.returnToMenu();
               }
            }
         }
      }

   }

   /**
    * Leave screen: every button calls returnToMenu, which in buyer mode leaves the scene once the
    * state is already 13.
    */
   private void handleLeaveInput() {
      int count = NativeUImanager.collectTouchEvents(stallFilePath);

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else if (part.equals("button_hit1")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            }
         }
      }

   }

   /**
    * Buyer shelf screen: deposit pulldown, buy button and row selection.
    */
   private void handleBuyerShelfInput() {
      this.updateScrollDelta();
      if (GameConfig.vendorMode == 1) {
         // While the pulldown is open it takes every touch. A handled touch updates depositMode
         // from the chosen entry through modeValues.
         if (this.pulldown.isExpanded()) {
            if (this.pulldown.handleTouch(0)) {
               this.depositMode = modeValues[this.pulldown.getSelectedIndex()];
               return;
            }

            return;
         }

         // A touch the closed pulldown handles, such as opening it, ends input for this frame.
         if (this.pulldown.handleTouch(0)) {
            return;
         }
      }

      int count = NativeUImanager.collectTouchEvents(stallFilePath);

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.returnToMenu();
            } else {
               if (part.equals("button_hit1")) {
                  // Buying needs a selected, occupied row; otherwise the scan stops at this event.
                  if (this.selectedRow != -1 && this.stall.getItem(this.selectedKey()) != null) {
                     ISFramework.consumeTouch(i);
                     this.nextState = 12;
                     return;
                  }

                  break;
               }

               if (part.equals("scrollarea_hit")) {
                  int offsetY = NativeUImanager.touchEventCoords[i + 1] - NativeUImanager.getPartsPosition(stallFilePath, "scrollarea_hit")[1]
                     - this.scrollOffset;
                  int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
                  this.scrollRow = offsetY / (rowRect[3] - rowRect[1]);
               }
            }
         } else if (NativeUImanager.touchEventNames[i + 1].equals("UP") && part.equals("scrollarea_hit") && this.currentState == this.nextState) {
            int offsetY = NativeUImanager.touchEventCoords[i + 1] - NativeUImanager.getPartsPosition(stallFilePath, "scrollarea_hit")[1]
               - this.scrollOffset;
            int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit0");
            int row = offsetY / (rowRect[3] - rowRect[1]);
            int pressedRow = this.scrollRow;
            this.scrollRow = -1;
            if (row < StallData.rowCount && pressedRow == row) {
               if (this.selectedRow == row) {
                  if (this.stall.getItem(this.selectedKey()) != null) {
                     this.toggled ^= true;
                  }
               } else {
                  this.toggled = false;
               }

               this.selectedRow = row;
               ISFramework.consumeTouch(i);
               return;
            }

            break;
         }
      }

   }

   /**
    * Buy count panel: hit tests run on frame 5 of the sub layout, which is set back to frame 2
    * before returning so the shelf behind keeps its parts.
    */
   private void handleBuyCountInput() {
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 5);
      int count = NativeUImanager.collectTouchEvents("/ui/island/island_stall_sub2.dat");

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.nextState = 11;
            } else if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.nextState = 11;
            } else if (part.equals("minus_hit")) {
               Item item = this.stall.getItem(this.selectedKey());
               if (item != null) {
                  ISFramework.consumeTouch(i);
                  // The count wraps: below 1 it jumps to the full stock, above the stock it goes
                  // back to 1. With stock 5, minus at 1 gives 5 and plus at 5 gives 1.
                  if (--this.buyQuantity < 1) {
                     this.buyQuantity = item.getDisplayCount();
                  }
               }
            } else if (part.equals("plus_hit")) {
               Item item = this.stall.getItem(this.selectedKey());
               if (item != null) {
                  ISFramework.consumeTouch(i);
                  int stock = item.getDisplayCount();
                  if (++this.buyQuantity > stock) {
                     this.buyQuantity = 1;
                  }
               }
            } else if (part.equals("dialog_button_hit0")) {
               ISFramework.consumeTouch(i);
               if (this.buyQuantity > 0) {
                  // The money source follows the pulldown: deposit balance or carried money.
                  long money = this.depositMode == 1 ? this.depositMoney : PlayerActor.getInstance().money;
                  StallData.StallItem stallItem = this.stall.getStallItem(this.selectedKey());
                  if (stallItem != null) {
                     // Cost is worked out in long, so price times count cannot overflow int.
                     // Example: 300,000,000 x 10 = 3,000,000,000.
                     long cost = (long)stallItem.price * this.buyQuantity;
                     if (money - cost >= 0L) {
                        Item item = this.stall.getItem(this.selectedKey());
                        if (item != null) {
                           // The bag check only applies when there are no free slots; then the
                           // purchase has to fit into a partial stack of the same item.
                           if (this.canBuyQuantity(item.getItemId(), this.buyQuantity)) {
                              if (this.depositMode == 1) {
                                 StallManager.getInstance().buyWithDeposit(this.selectedKey(), (short)this.buyQuantity, 1);
                                 // The deposit balance is lowered locally so the shelf screen
                                 // shows the new amount without waiting for a new fetch.
                                 this.depositMoney -= cost;
                              } else {
                                 StallManager.getInstance().buyItem(this.selectedKey(), (short)this.buyQuantity);
                              }

                              this.nextState = 11;
                           } else {
                              ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                           }
                        }
                     } else {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_no_money"));
                     }
                  }
               }
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Per-frame update for the item pick: keeps the row panel's scroll in range and finishes the
    * count dialog that selectListItem opened.
    */
   private void updateItemSelect() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.scrollRange) {
         this.scrollOffset = -this.scrollRange;
      }

      this.scroller.update();
      // Turns the pixel offset into the layout's 320-high units. For example, a 640-pixel screen
      // and offset -80 move the layout by -40.
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / Painter.getScreenHeight());
      this.dialog.update();
      if (this.dialog.isFinished()) {
         // Result 0 with a row selected accepts the typed count and moves to the sell setup with
         // that item.
         if (this.dialog.getResult() == 0 && this.selectedIndex != -1) {
            this.quantity = this.dialog.getValue();
            this.selectedItemId = ((Item)this.listItems.get(this.selectedIndex)).getUid();
            this.nextState = 2;
            if (GameConfig.marketEnabled == 1) {
               this.fromBag = false;
               // A different kind from the slot being edited drops the old price. The same kind
               // keeps it, but only while it stays within maxPrice and maxUnitPrice for the new
               // count; otherwise it becomes 0 and a chat notice is shown.
               if (((Item)this.listItems.get(this.selectedIndex)).getItemId() != this.pendingKind) {
                  this.amount = 0;
               } else {
                  long limit = this.maxUnitPrice();
                  long price = (long)this.amount;
                  if (price > (long)this.maxPrice) {
                     price = 0L;
                  }

                  if (price > limit) {
                     price = 0L;
                  }

                  if (price == 0L) {
                     ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
                  }

                  this.amount = (int)price;
               }

               this.selectedIndex = -1;
            }
         }

         // The dialog is re-armed after any result, so the next pick can open it again.
         this.dialog.init();
      }

      this.scrollPanel.update(this.listItems.size());
   }

   /**
    * Per-frame update for the sell setup: the price is taken from the text input while it is open.
    */
   private void updateSellSetup() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.scrollRange) {
         this.scrollOffset = -this.scrollRange;
      }

      this.scroller.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / Painter.getScreenHeight());
      this.updateScrollBar();
      if (ChatInput.isActive() && ChatInput.getText().length() > 0 && this.quantity > 0) {
         long limit = this.maxUnitPrice();
         // Non-digits are stripped, so "1,500" gives 1500. The length cap set when the input was
         // opened keeps the digits within long range.
         String digits = ChatInput.getText().replaceAll("[^0-9]", "");
         if (digits.length() > 0) {
            long price = Long.parseLong(digits);
            // The typed price is clamped, first to maxPrice and then to what the stall's total
            // limit allows for this count.
            if (price > (long)this.maxPrice) {
               price = (long)this.maxPrice;
            }

            if (price > limit) {
               price = limit;
            }

            if (price == 0L) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
            }

            this.amount = (int)price;
         }
      }

   }

   /**
    * Waits for the manager's market reply; the first reply is cached under the chosen uid and the
    * loading indicator is hidden.
    */
   private void updateMarket() {
      if (this.marketInfo == null && StallManager.getInstance().getMarketInfo() != null) {
         this.marketInfo = StallManager.getInstance().getMarketInfo();
         this.marketCache.put(this.selectedItemId, this.marketInfo);
         ISFramework.hideLoading();
      }

   }

   /**
    * Per-frame update for the top screen: shelf arrows animate only when there is more than one
    * shelf level.
    */
   private void updateTop() {
      if (this.stall.maxShelfLevel > 1) {
         NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getDeltaTime());
         NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getDeltaTime());
      }

      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.scrollRange) {
         this.scrollOffset = -this.scrollRange;
      }

      this.scroller.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / Painter.getScreenHeight());
      this.updateScrollBar();
      this.dialog.update();
      // A dialog finishing here leaves the stall. The allocation notice that updateState shows is
      // acknowledged this way.
      if (this.dialog.isFinished()) {
         this.dialog.init();
         this.returnToMenu();
      }

   }

   private void updateMessage() {
      NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getDeltaTime());
      NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getDeltaTime());
      if (ChatInput.isActive()) {
         // While input is active, the typed text, trimmed and filtered as chat is, is written
         // into the current line every frame.
         String command = ChatInput.trim(ChatInput.getText());
         // Each line is stored in the stall data on every keystroke; requestDialogUpdate sends the
         // lines later.
         this.stall.setMessageLine(this.messageIndex, ChatInput.filterText(ChatInput.filterText(command, 1), 0));
      }

   }

   private void updateShelf() {
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.scrollRange) {
         this.scrollOffset = -this.scrollRange;
      }

      this.scroller.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / Painter.getScreenHeight());
      this.updateScrollBar();
      this.dialog.update();
      if (this.dialog.isFinished()) {
         this.dialog.init();
      }

   }

   /**
    * Sizes and moves the scroll bar to match scrollRange and scrollOffset; skipped when nothing
    * scrolls, which also avoids dividing by zero.
    */
   private void updateScrollBar() {
      if (this.scrollRange != 0) {
         int[] back = NativeUImanager.getPartsPosition(stallFilePath, "iw_scroll_back");
         // Ratio of track height to scrollable pixels, capped at 1 before it is used as the bar's
         // vertical scale.
         float ratio = (back[3] - back[1]) / (this.scrollRange * screenScale);
         NativeUImanager.changeScale(stallFilePath, "iw_scroll_ber", 1.0F, (ratio > 1.0 ? 1.0F : ratio) * 14.3F);
         int[] bar = NativeUImanager.getPartsPosition(stallFilePath, "iw_scroll_ber");
         // Bar travel is proportional to the offset. Example: track 100, bar 20, range 200,
         // screenScale 2 gives 80 / 400 = 0.2 per pixel, so offset -100 puts the bar 20 down.
         NativeUImanager.changePosition(
            stallFilePath,
            "iw_scroll_ber",
            0,
            (int)(-this.scrollOffset * ((back[3] - back[1] - (bar[3] - bar[1])) / (this.scrollRange * screenScale)))
         );
      }
   }

   private void updateBuyerLog() {
   }

   private void updateLeave() {
   }

   /**
    * Per-frame update for the buyer shelf, shared with the buy count screen.
    */
   private void updateBuyerShelf() {
      // The entry read comes before a buy is answered, so the shelf follows the answer here.
      this.stall = StallManager.getInstance().getStallData();
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      if (this.scrollOffset < -this.scrollRange) {
         this.scrollOffset = -this.scrollRange;
      }

      this.scroller.update();
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, this.scrollOffset * 320 / Painter.getScreenHeight());
      this.updateScrollBar();
   }

   private void updateBuyCount() {
      this.updateBuyerShelf();
   }

   /**
    * A pending shelf allocation is sent instead of leaving. The reply, handled in updateState,
    * shows a notice, and finishing that notice on the top screen leaves.
    */
   private void leaveStall() {
      if (this.stall.allocationState != 0) {
         this.requestShelfAllocation();
      } else {
         this.returnToMenu();
      }

   }

   /**
    * Back key: the first press closes an open detail view or item popup, and later presses step
    * back one screen per state.
    */
   private void handleBack() {
      if (!this.previewToggle && !this.toggled) {
         switch (this.currentState) {
            case 0:
               this.leaveStall();
               return;
            case 1:
               // The shelf's open message goes with it, as in the pick (on the top screen its answer leaves the stall).
               this.dialog.init();
               this.nextState = 0;
               return;
            case 2:
               // Like the sell setup's own back button, the pick and price are dropped.
               this.message = "";
               this.quantity = 0;
               this.selectedItemId = -1;
               this.amount = 0;
               this.nextState = 1;
               return;
            case 3:
               // The pick's open count question goes with it, as its answers re-arm it.
               this.dialog.init();
               this.nextState = 2;
               return;
            case 4:
               // From the message screen, back returns to the top without sending the edited
               // lines; only the decide button sends them.
               this.nextState = 0;
               return;
            case 10:
            case 11:
            case 13:
               this.returnToMenu();
               return;
            case 12:
               this.nextState = 11;
               return;
            default:
               return;
         }
      } else {
         this.previewToggle = false;
         this.toggled = false;
      }
   }

   /**
    * Answers whether one more item fits in the bag, judged against bagSnapshot rather than the
    * live bag, so shelf changes made in this scene are counted.
    */
   private Boolean canAddToBag(Item item) {
      if (ItemManager.getInstance().getCapacity() - this.stall.bagSnapshot.size() > 0) {
         return Boolean.TRUE;
      }

      Vector matches = new Vector();
      boolean special = item.isSpecialCategory();
      int total = 0;

      // With no free slot, only stacks of the same item count, and special-category items must
      // also match atk (the variant).
      for (Item owned : (Vector<Item>)this.stall.bagSnapshot) {
         // Special-category items count only with the same atk value; other items match on item id
         // alone.
         if (owned.getItemId() == item.getItemId() && (!special || owned.getAtk() == item.getAtk())) {
            matches.add(owned);
            total += owned.getSlotCount();
         }
      }

      // Stacks hold 99. The room left in the last partial stack must cover the item's count. With
      // a total of 150 the remainder is 51 and the room is 48, so a count of 40 fits and 60 does
      // not. A remainder of 0 means every stack is full.
      if (matches.size() > 0 && ((Item)matches.get(0)).isConsumable()) {
         int rest = total % 99;
         if (rest != 0 && 99 - rest >= item.getDisplayCount()) {
            return Boolean.TRUE;
         }
      }

      return Boolean.FALSE;
   }

   private Boolean addToPending(Item item) {
      if (item.isConsumable()) {
         for (Item pending : (Vector<Item>)this.pendingItems) {
            if (item.getSlotCount() != 0 && pending.getItemId() == item.getItemId()) {
               int space = 99 - pending.getSlotCount();
               // A stack with enough room takes the whole item. Otherwise the stack is filled and
               // the rest moves on: a stack of 90 with an item of 20 becomes 99, leaving 11.
               if (space >= item.getSlotCount()) {
                  pending.setSlotCount((short)(pending.getSlotCount() + item.getSlotCount()));
                  item.setSlotCount((short)0);
                  return Boolean.TRUE;
               }

               pending.setSlotCount((short)(pending.getSlotCount() + space));
               item.setSlotCount((short)(item.getSlotCount() - space));
            }
         }

         if (item.getSlotCount() > 0) {
            this.pendingItems.add(item);
         }
      } else {
         this.pendingItems.add(item);
      }

      if (this.pendingItems.size() > ItemManager.getInstance().getCapacity()) {
         return Boolean.FALSE;
      } else {
         return Boolean.TRUE;
      }
   }

   /**
    * Purchase bag check against the live bag: any free slot is enough; otherwise the partial stack
    * of that item must have room for count.
    */
   private Boolean canBuyQuantity(int itemId, int count) {
      if (ItemManager.getInstance().getFreeSlots() > 0) {
         return Boolean.TRUE;
      }

      Vector owned = ItemManager.getInstance().getItemsByCode(itemId);
      if (owned.size() > 0 && ((Item)owned.get(0)).isConsumable()) {
         int rest = ItemManager.getInstance().countItemCode(itemId) % 99;
         if (rest != 0 && 99 - rest >= count) {
            return Boolean.TRUE;
         }
      }

      return Boolean.FALSE;
   }

   /**
    * Linear search of bagSnapshot by uid. It returns null when the item is no longer in the
    * snapshot, for example after it was shelved.
    */
   private Item findItemById(int uid) {
      for (Item item : (Vector<Item>)this.stall.bagSnapshot) {
         if (item.getUid() == uid) {
            return item;
         }
      }

      return null;
   }

   private void loadDepositMoney() {
      // Reads the second element of the deposit pair as the balance. pollDepositMoney calls this
      // only after the money request reports state 0.
      this.depositMoney = (Long)NativeConnection.getDepositMoney().second;
   }

   /**
    * Sets the price from a market figure: values of 0 or less become 1, then the result is clamped
    * like a typed price. A zero limit leaves 0 and shows a chat notice. Example: an average of 0.6
    * truncates to 0 and becomes 1.
    */
   private void applyPrice(int value) {
      int requested = value <= 0 ? 1 : value;
      long limit = this.maxUnitPrice();
      long price = (long)requested;
      if (price > (long)this.maxPrice) {
         price = (long)this.maxPrice;
      }

      if (price > limit) {
         price = limit;
      }

      if (price == 0L) {
         ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
      }

      this.amount = (int)price;
   }

   // Slot key: shelf number * 100 + row.
   private short selectedKey() {
      // The owner uses their own shelf level for the shelf number; the buyer uses the stall's
      // active shelf.
      int base;
      if (this.mode == 0) {
         base = this.stall.getShelfLevel(this.shelfIndex) * 100;
      } else {
         base = this.stall.activeShelf * 100;
      }

      return (short)(base + this.selectedRow);
   }

   /**
    * Draws the item pick on top of the sell setup: tab title, visible rows, description of the
    * selected row, bag count and buttons.
    */
   private void drawItemSelect() {
      this.drawSellSetup();
      NativeUImanager.drawSsaOne(itemFilePath);
      Painter.setColor(-1);
      int lineHeight = Painter.setPart(itemFilePath, "item1_name_str");
      String[] tabLabels = new String[]{
         ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"),
         ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")
      };
      String[] tabParts = new String[]{"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
      // categoryIndex is 1-based, so the tab label and part are read at categoryIndex - 1.
      int[] tabPos = NativeUImanager.getPartsPosition(itemFilePath, tabParts[this.categoryIndex - 1]);
      Painter.drawStringCenter(tabLabels[this.categoryIndex - 1], (tabPos[0] + tabPos[2]) / 2, tabPos[1]);
      int[] origin = this.scrollPanel.getOrigin();
      int[] clip = this.scrollPanel.getClipRect();
      int scroll = this.scrollPanel.getScrollOffset();
      int rowHeight = this.scrollPanel.getRowHeight();
      int size = this.listItems.size();
      int index = this.scrollPanel.getFirstVisibleIndex();
      // Draws from the first visible row through visibleItemCount + 1 rows, stopping at the list
      // end.
      int end = Math.min(visibleItemCount + index + 1, size);
      Painter.setClip(clip);

      for (; index < end; index++) {
         Item item = (Item)this.listItems.get(index);
         int[] namePos = NativeUImanager.getPartsPosition(itemFilePath, "item1_name_str");
         int x = namePos[0] - origin[0];
         int rowOffset = rowHeight * index;
         // Row y comes from the layout's row part, minus the panel origin, plus index times row
         // height, minus the panel's scroll.
         int y = namePos[1] - origin[1] + rowOffset - scroll;
         if (GameConfig.altDrawMode == 1) {
            if (index == this.selectedIndex) {
               Painter.setColor(-6515564);
               item.drawFull(x + 2, y + 2);
            }

            Painter.setColor(item.getCategoryColor());
            item.drawFull(x, y);
         } else {
            int color;
            if (this.selectedIndex == index) {
               // Locked rows use their own colours, so they stand apart both when selected and
               // when not.
               color = item.isDirty() ? -39786 : -1;
            } else {
               color = item.isDirty() ? -3644316 : -8947849;
            }

            Painter.setColor(color);
            item.drawNameOnly(x, y);
         }

         int[] qtyPos = NativeUImanager.getPartsPosition(itemFilePath, "item1_qty_str");
         if (GameConfig.altDrawMode == 1) {
            if (index == this.selectedIndex) {
               Painter.setColor(-6515564);
               Painter.drawStringRight(
                  "" + item.getDisplayCount(),
                  qtyPos[2] - origin[0] + 2,
                  qtyPos[1] - origin[1] + rowOffset - scroll + 2
               );
            }

            Painter.setColor(-1);
         }

         Painter.drawStringRight("" + item.getDisplayCount(), qtyPos[2] - origin[0], qtyPos[1] - origin[1] + rowOffset - scroll);
      }

      Painter.clearClip();
      Painter.setColor(-1);
      if (this.selectedIndex >= 0 && this.selectedIndex < this.listItems.size()) {
         String[] lines;
         if (this.viewMode == 0) {
            lines = ((Item)this.listItems.get(this.selectedIndex)).getComments();
         } else {
            lines = ((Item)this.listItems.get(this.selectedIndex)).getInfoLines();
         }

         int[] descPos = NativeUImanager.getPartsPosition(itemFilePath, "iw_desc_str");

         for (int line = 0; line < lines.length; line++) {
            if (line % 2 == 0) {
               Painter.drawString(lines[line], descPos[0], descPos[1] + line / 2 * lineHeight);
            } else {
               Painter.drawStringRight(lines[line], descPos[2], descPos[1] + line / 2 * lineHeight);
            }

            if (line >= 5) {
               break;
            }
         }

         String pageLabel;
         if (GameConfig.detailPopupEnabled == 1) {
            pageLabel = ISFramework.getString("three_dot");
         } else {
            pageLabel = ISFramework.getString("switching") + String.valueOf(this.viewMode + 1) + "/2";
         }

         Painter.drawString(pageLabel, descPos[2] - (int)Painter.getStringWidth(pageLabel), descPos[3] - lineHeight);
         if (this.viewMode == 1) {
            GameHolder.getInstance().drawAbilityName(((Item)this.listItems.get(this.selectedIndex)).getStars(), descPos[0], descPos[1] + lineHeight * 2);
         }
      }

      // Bag count shown against capacity is the snapshot's size, so items stored or on sale in
      // this scene are reflected.
      int bagCount = this.stall.bagSnapshot.size();
      int[] maxPos = NativeUImanager.getPartsPosition(itemFilePath, "iw_item_max");
      Painter.drawStringRight(bagCount + "/" + ItemManager.getInstance().getCapacity(), maxPos[2], maxPos[1]);
      Painter.setColor(this.selectedIndex != -1 ? -1 : -8947849);
      int[] usePos = NativeUImanager.getPartsPosition(itemFilePath, "iw_use_center");
      Painter.drawStringCenter(menuLabels[0], usePos[0], usePos[1]);
      int[] orderPos = NativeUImanager.getPartsPosition(itemFilePath, "iw_oder_center");
      Painter.setColor(-8947849);
      Painter.drawStringCenter(menuLabels[2], orderPos[0], orderPos[1]);
      Painter.setColor(-1);
      // The popup closes by itself when the selection no longer points into the list.
      if (this.previewToggle) {
         if (this.selectedIndex >= 0 && this.selectedIndex < this.listItems.size()) {
            Item item = (Item)this.listItems.get(this.selectedIndex);
            ShopSubDialog.getInstance().drawDialog(item);
         } else {
            this.previewToggle = false;
         }
      }

      this.dialog.draw();
   }

   /**
    * Sell setup panel drawn over the shelf: chosen item and count, price, and buttons that look
    * inactive when their handler would refuse the touch.
    */
   private void drawSellSetup() {
      this.drawShelf();
      this.frameBackground.draw();
      // Market mode uses frame 8, which has the extra market button; the handlers switch to the
      // same frame for hit tests.
      if (GameConfig.marketEnabled == 1) {
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
      } else {
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
      }

      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      Painter.setPart("/ui/island/island_stall_sub2.dat", "dialog_str0");
      Painter.setColor(-6515564);
      Painter.drawPartText(ISFramework.getString("stall_sell_item"), "/ui/island/island_stall_sub2.dat", "dialog_str0");
      Painter.drawPartText(ISFramework.getString("stall_price"), "/ui/island/island_stall_sub2.dat", "dialog_str3");
      Painter.setColor(-1);
      int itemId = this.selectedItemId;
      if (itemId == -1) {
         Painter.drawPartText(ISFramework.getString("stall_select_item"), "/ui/island/island_stall_sub2.dat", "dialog_str1");
      } else if (GameConfig.marketEnabled == 1) {
         Item item;
         // An edited slot's item is read from the shelf; a picked item is read from the bag
         // snapshot by uid.
         if (this.fromBag) {
            item = this.stall.getItem(this.selectedKey());
         } else {
            item = this.findItemById(itemId);
         }

         if (item != null) {
            int[] itemPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "dialog_str1");
            if (GameConfig.newUiEnabled == 1) {
               item.drawHighlight(itemPos[0], itemPos[1]);
            } else {
               item.drawNameOnly(itemPos[0], itemPos[1]);
            }

            Painter.drawPartTextRight("" + this.quantity, "/ui/island/island_stall_sub2.dat", "dialog_str2");
         }
      } else {
         Item item = this.findItemById(itemId);
         if (item != null) {
            int[] itemPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "dialog_str1");
            if (GameConfig.newUiEnabled == 1) {
               item.drawHighlight(itemPos[0], itemPos[1]);
            } else {
               item.drawNameOnly(itemPos[0], itemPos[1]);
            }

            Painter.drawPartTextRight("" + this.quantity, "/ui/island/island_stall_sub2.dat", "dialog_str2");
         }
      }

      if (this.amount == 0) {
         if (this.selectedItemId == -1) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartText(ISFramework.getString("stall_select_price"), "/ui/island/island_stall_sub2.dat", "dialog_str4");
         Painter.drawPartTextCentered(ISFramework.getString("stall_change_price"), "/ui/island/island_stall_sub2.dat", "dialog_button_center2");
         Painter.setColor(-1);
      } else {
         Painter.drawPartTextCentered(ISFramework.getString("stall_change_price"), "/ui/island/island_stall_sub2.dat", "dialog_button_center2");
         // Price with thousands grouping and a trailing "s", for example 1500 drawn as "1,500s".
         Painter.drawPartTextRight(String.format("%1$,3d", Integer.valueOf(this.amount)) + "s", "/ui/island/island_stall_sub2.dat", "dialog_str4");
      }

      // The decide button looks active only when an item and a positive price are both set,
      // matching the check in handleSellSetupInput.
      if (this.selectedItemId != -1 && this.amount > 0) {
         Painter.drawPartTextCentered(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
      } else {
         Painter.setColor(-6515564);
         Painter.drawPartTextCentered(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
         Painter.setColor(-1);
      }

      Painter.drawPartTextCentered(ISFramework.getString("stall_change_item"), "/ui/island/island_stall_sub2.dat", "dialog_button_center1");
      Painter.setPart(stallFilePath, "menu_str");
      Painter.drawPartText("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      if (GameConfig.marketEnabled == 1) {
         if (this.selectedItemId == -1) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("stall_marketsearch"), "/ui/island/island_stall_sub2.dat", "dialog_button_center3");
         Painter.setColor(-1);
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   // Bag contents of the current category, with stored items merged in and items already on sale taken out.
   private void rebuildListItems() {
      // Starts from clones of the bag items of this category, so the stack edits below do not
      // touch the live bag.
      Vector filtered = ItemManager.getInstance().getFilteredItems(this.categoryIndex - 1, 467);
      this.listItems.clear();

      for (Item item : (Vector<Item>)filtered) {
         this.listItems.add(item.clone());
      }

      for (Item stored : (Vector<Item>)this.stall.storedItems) {
         if (this.categoryIndex - 1 == ItemManager.getInstance().getItemType(stored.getCategory())) {
            if (stored.isConsumable()) {
               int remaining = stored.getSlotCount();

               for (int i = 0; i < this.listItems.size(); i++) {
                  Item listed = (Item)this.listItems.get(i);
                  // Stored consumables top up unfilled stacks of the same item (same uid for
                  // special items) to 99 each. Whatever is left is added as a new stack.
                  if (stored.getItemId() == listed.getItemId() && (!stored.isSpecialCategory() || stored.getUid() == listed.getUid()) && listed.getSlotCount() != 99) {
                     int space = 99 - listed.getSlotCount();
                     if (space >= remaining) {
                        listed.setSlotCount((short)(listed.getSlotCount() + remaining));
                        remaining = 0;
                     } else {
                        listed.setSlotCount((short)(listed.getSlotCount() + space));
                        remaining -= space;
                     }
                  }
               }

               if (remaining != 0) {
                  Item copy = stored.clone();
                  copy.setSlotCount((short)remaining);
                  this.listItems.add(copy);
               }
               continue;
            }

            this.listItems.add(stored);
         }
      }

      for (StallData.StallItem sold : (Vector<StallData.StallItem>)this.stall.soldItems) {
         if (this.categoryIndex - 1 == ItemManager.getInstance().getItemType(sold.item.getCategory())) {
            if (sold.item.isConsumable()) {
               int remaining = sold.item.getSlotCount();

               // Shelved consumables are taken from the smallest matching stack first. Stacks 99
               // and 30 with 40 shelved: the 30 stack is removed, 10 remain, and the 99 stack
               // becomes 89.
               while (remaining > 0) {
                  Vector matches = new Vector();

                  for (int i = 0; i < this.listItems.size(); i++) {
                     Item listed = (Item)this.listItems.get(i);
                     if (sold.item.getItemId() == listed.getItemId() && (!sold.item.isSpecialCategory() || sold.item.getUid() == listed.getUid())) {
                        matches.add(listed);
                     }
                  }

                  // No matching stack is left for the remaining count: an error report is sent and
                  // this entry is skipped.
                  if (matches.size() == 0) {
                     NativeConnection.reportError(
                        "dellist size 0_" + sold.item.getItemId() + "_" + (int)sold.item.getSlotCount() + "_" + remaining + "_"
                           + this.stall.soldItems.size()
                     );
                     break;
                  }

                  Item smallest = (Item)matches.get(0);

                  for (Item match : (Vector<Item>)matches) {
                     if (smallest.getSlotCount() > match.getSlotCount()) {
                        smallest = match;
                     }
                  }

                  if (remaining < smallest.getSlotCount()) {
                     smallest.setSlotCount((short)(smallest.getSlotCount() - remaining));
                     remaining = 0;
                     continue;
                  }

                  remaining -= smallest.getSlotCount();
                  this.listItems.remove(smallest);
               }
               continue;
            }

            // Non-consumables leave the list by uid.
            for (int i = 0; i < this.listItems.size(); i++) {
               Item listed = (Item)this.listItems.get(i);
               if (sold.item.getUid() == listed.getUid()) {
                  this.listItems.remove(i);
               }
            }
         }
      }

   }

   /**
    * Market figures panel for the chosen item: count, average, median, highest and lowest price,
    * with buttons that copy a figure into the price.
    */
   private void drawMarket() {
      this.drawShelf();
      this.frameBackground.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 9);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      Painter.setPart("/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      Painter.drawPartText(ISFramework.getString("stall_market_close"), "/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_allnum"), "/ui/island/island_stall_sub2.dat", "title_num_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_average"), "/ui/island/island_stall_sub2.dat", "title_average_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_median"), "/ui/island/island_stall_sub2.dat", "title_median_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_maxPrice"), "/ui/island/island_stall_sub2.dat", "title_hightest_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_market_minPrice"), "/ui/island/island_stall_sub2.dat", "title_lowest_center");
      if (this.marketInfo != null) {
         // Status 0 draws the assign buttons as inactive, and a median of 0 does the same for the
         // median button; handleMarketInput accepts them only on status 1 and a nonzero median.
         if (this.marketInfo.status == 0) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "average_button_center");
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "hightest_button_center");
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "lowest_button_center");
         if (this.marketInfo.median == 0.0) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "median_button_center");
         Painter.setColor(-1);
         Item item;
         if (this.fromBag) {
            item = this.stall.getItem(this.selectedKey());
         } else {
            item = this.findItemById(this.selectedItemId);
         }

         if (item != null) {
            if (item.isSpecialCategory()) {
               int[] titlePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "market_title_center");
               String title = String.format(ISFramework.getString("stall_market_itemname"), item.getName());
               float titleWidth = Painter.getStringWidth(title);
               // The marker sits at the left edge of the centred title. atk 1 to 3 picks its
               // colour; other values keep the current colour.
               int markX = titlePos[0] - (int)(titleWidth / 2.0F);
               Painter.drawPartTextCentered(title, "/ui/island/island_stall_sub2.dat", "market_title_center");
               switch (item.getAtk()) {
                  case 1:
                     Painter.setColor(-65536);
                     break;
                  case 2:
                     Painter.setColor(-16711936);
                     break;
                  case 3:
                     Painter.setColor(-16776961);
               }

               Painter.drawString("\u25b2", markX, titlePos[1]);
               Painter.setColor(-1);
            } else {
               Painter.drawPartTextCentered(
                  String.format(ISFramework.getString("stall_market_itemname"), item.getName()), "/ui/island/island_stall_sub2.dat", "market_title_center"
               );
            }
         }

         String average = "-";
         String highest;
         String lowest;
         String median;
         if (this.marketInfo.status == 1) {
            // Figures under 1 show up to three decimals, and larger ones are rounded to whole
            // numbers with grouping: 0.25 becomes "0.25s" and 1234.6 becomes "1,235s".
            NumberFormat fraction = new DecimalFormat("0.###");
            NumberFormat whole = new DecimalFormat(",##0");
            average = (this.marketInfo.average < 1.0 ? fraction : whole).format(this.marketInfo.average) + "s";
            highest = (this.marketInfo.highest < 1.0 ? fraction : whole).format(this.marketInfo.highest) + "s";
            lowest = (this.marketInfo.lowest < 1.0 ? fraction : whole).format(this.marketInfo.lowest) + "s";
            median = "-";
            if (this.marketInfo.median != 0.0) {
               median = (this.marketInfo.median < 1.0 ? fraction : whole).format(this.marketInfo.median) + "s";
            }
         } else {
            median = "-";
            highest = "-";
            lowest = "-";
         }

         Painter.drawPartTextCentered("" + this.marketInfo.total, "/ui/island/island_stall_sub2.dat", "market_num_center");
         Painter.drawPartTextRight(average, "/ui/island/island_stall_sub2.dat", "market_average_str");
         Painter.drawPartTextRight(median, "/ui/island/island_stall_sub2.dat", "market_median_str");
         Painter.drawPartTextRight(highest, "/ui/island/island_stall_sub2.dat", "market_hightest_str");
         Painter.drawPartTextRight(lowest, "/ui/island/island_stall_sub2.dat", "market_lowest_str");
      } else {
         Painter.setColor(-6515564);
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "average_button_center");
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "hightest_button_center");
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "lowest_button_center");
         Painter.drawPartTextCentered(ISFramework.getString("stall_market_assignment"), "/ui/island/island_stall_sub2.dat", "median_button_center");
         Painter.setColor(-1);
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Starts selling the selected pick row: locked items are refused, consumables ask for a count
    * through the dialog (finished in updateItemSelect), and other items go to the sell setup with
    * count 1.
    */
   private void selectListItem() {
      if (this.selectedIndex != -1) {
         Item item = (Item)this.listItems.get(this.selectedIndex);
         if (item != null) {
            if (item.isDirty()) {
               ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
               return;
            }

            if (item.isConsumable()) {
               int count = item.getDisplayCount();
               this.dialog.showNumberInput(ISFramework.getString("stall_sell_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, count);
               return;
            }

            this.quantity = 1;
            this.selectedItemId = item.getUid();
            this.nextState = 2;
            if (GameConfig.marketEnabled == 1) {
               this.fromBag = false;
               // Re-picking the kind being edited keeps its price; any other kind clears it.
               if (item.getItemId() != this.pendingKind) {
                  this.amount = 0;
               }
            }
         } else {
            this.scrollPanel.clearSelection();
            this.scrollPanel.resetScroll();
            this.selectedIndex = -1;
         }
      }

   }

   /**
    * Top screen: names of items on the owner's current shelf, level arrows, menu buttons, total
    * sales and the shelf letter.
    */
   private void drawTop() {
      NativeUImanager.drawSsaOne(stallFilePath);
      Painter.setClip(this.viewportRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int size = this.stall.shelfItems.size();

      for (int i = 0; i < size; i++) {
         StallData.StallItem stallItem = (StallData.StallItem)this.stall.shelfItems.get(i);
         if (stallItem.getShelf() == this.stall.getShelfLevel(this.shelfIndex)) {
            int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_name_str" + stallItem.getRow());
            if (GameConfig.newUiEnabled == 1) {
               stallItem.item.drawHighlight(namePos[0], namePos[1]);
            } else {
               stallItem.item.drawNameOnly(namePos[0], namePos[1]);
            }
         }
      }

      Painter.clearClip();
      short level = this.stall.getShelfLevel(this.shelfIndex);
      // The down arrow shows above level 1 and the up arrow below the highest level, matching the
      // limits in handleTopInput.
      if (level > 1) {
         NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
      }

      if (level < this.stall.maxShelfLevel) {
         NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
      }

      Painter.setColor(-1);
      Painter.drawPartText("CLOSE", stallFilePath, "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("stall_edit_shelf"), stallFilePath, "menu_button_center0");
      Painter.drawPartTextCentered(ISFramework.getString("stall_edit_speech"), stallFilePath, "menu_button_center1");
      if (GameConfig.newUiEnabled == 1) {
         Painter.drawPartTextCentered(ISFramework.getString("stall_vendor_search"), stallFilePath, "menu_button_center2");
      } else {
         Painter.setColor(-8947849);
         Painter.drawPartTextCentered("???", stallFilePath, "menu_button_center2");
         Painter.setColor(-1);
      }

      Painter.drawPartTextCentered(ISFramework.getString("stall_collect_spina"), stallFilePath, "menu_button_center3");
      Painter.drawPartTextCentered(ISFramework.getString("back"), stallFilePath, "button_center0");
      Painter.drawPartText(ISFramework.getString("stall_sales"), stallFilePath, "money_str0");
      Painter.drawPartTextRight(String.format("%1$,3d", Long.valueOf(this.stall.totalSales)) + "s", stallFilePath, "money_str1");
      if (this.stall.getShelfLevel(this.shelfIndex) > 0) {
         // Shelf letter from the level: 1 gives 'A', 2 gives 'B'. Level 0 or below shows the
         // no-shelf text instead.
         Painter.drawPartTextCentered(ISFramework.getString("stall_shelf_charge") + (char)(this.stall.getShelfLevel(this.shelfIndex) + 64), stallFilePath, "stall_center");
      } else {
         Painter.drawPartTextCentered(ISFramework.getString("stall_shelf_none"), stallFilePath, "stall_center");
      }

      if (this.dialog.isOpen()) {
         this.dialog.draw();
      }

   }

   /**
    * Message editing panel over the top screen, with arrows to pick one of three lines and the two
    * stored lines of the current one.
    */
   private void drawMessage() {
      this.drawTop();
      this.frameBackground.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 4);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int[] arrowPos0 = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "anime_pos0");
      // The arrows are moved to the panel's spots for this draw. At the end they are moved back to
      // the top layout's spots, where drawTop expects them at the start of the next frame.
      NativeUImanager.setPosition(
         "/ui/arrow_anime1.dat", (int)(arrowPos0[0] * Painter.getScreenScale().getScaleX()), (int)(arrowPos0[1] * Painter.getScreenScale().getScaleY())
      );
      int[] arrowPos1 = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "anime_pos1");
      NativeUImanager.setPosition(
         "/ui/arrow_anime2.dat", (int)(arrowPos1[0] * Painter.getScreenScale().getScaleX()), (int)(arrowPos1[1] * Painter.getScreenScale().getScaleY())
      );
      int[] messagePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "mes_hit");
      this.messageBox.setPosition(messagePos[0], messagePos[1]);
      this.messageBox.setSize(messagePos[2] - messagePos[0], messagePos[3] - messagePos[1]);
      this.messageBox.draw();
      Painter.setColor(-1);
      switch (this.messageIndex) {
         case 0:
            Painter.drawPartTextCentered(ISFramework.getString("stall_welcome"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            Painter.drawPartText(ISFramework.getString("stall_welcome_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
            break;
         case 1:
            Painter.drawPartTextCentered(ISFramework.getString("stall_buy_item"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            Painter.drawPartText(ISFramework.getString("stall_buy_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
            break;
         case 2:
            Painter.drawPartTextCentered(ISFramework.getString("stall_notbuy"), "/ui/island/island_stall_sub2.dat", "mes_center0");
            Painter.drawPartText(ISFramework.getString("stall_notbuy_message"), "/ui/island/island_stall_sub2.dat", "mes_str1");
      }

      Painter.drawPartTextCentered(ISFramework.getString("stall_decide"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
      Painter.setPart("/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartText("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      Painter.setColor(-16777216);
      String[] lines = this.stall.getLogLines(this.messageIndex);
      Painter.drawPartText(lines[0], "/ui/island/island_stall_sub2.dat", "mes_str2");
      Painter.drawPartText(lines[1], "/ui/island/island_stall_sub2.dat", "mes_str3");
      Painter.setColor(-1);
      NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
      NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
      int[] topArrowPos0 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos0");
      NativeUImanager.setPosition(
         "/ui/arrow_anime1.dat", (int)(topArrowPos0[0] * Painter.getScreenScale().getScaleX()), (int)(topArrowPos0[1] * Painter.getScreenScale().getScaleY())
      );
      int[] topArrowPos1 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos1");
      NativeUImanager.setPosition(
         "/ui/arrow_anime2.dat", (int)(topArrowPos1[0] * Painter.getScreenScale().getScaleX()), (int)(topArrowPos1[1] * Painter.getScreenScale().getScaleY())
      );
   }

   /**
    * Owner's shelf screen: rows of the current shelf with price and count, a highlight on the
    * selected row, the detail view and buttons whose labels follow the selected slot.
    */
   private void drawShelf() {
      NativeUImanager.drawSsaOne(stallFilePath);
      Painter.setColor(-1);
      Painter.setClip(this.viewportRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int size = this.stall.shelfItems.size();

      for (int i = 0; i < size; i++) {
         StallData.StallItem stallItem = (StallData.StallItem)this.stall.shelfItems.get(i);
         if (stallItem.getShelf() == this.stall.getShelfLevel(this.shelfIndex)) {
            int row = stallItem.getRow();
            int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + row);
            if (GameConfig.newUiEnabled == 1) {
               stallItem.item.drawHighlight(namePos[0], namePos[1]);
            } else {
               stallItem.item.drawNameOnly(namePos[0], namePos[1]);
            }

            Painter.drawPartTextRight(String.format("%1$,3d", Integer.valueOf(stallItem.price)) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + row);
            Painter.drawPartTextCentered(
               String.format("%1$2d", Integer.valueOf(stallItem.item.getDisplayCount())) + ISFramework.getString("sendmes_quantity"),
               "/ui/island/island_stall_sub2.dat",
               "item_num_center" + row
            );
         }
      }

      if (this.selectedRow != -1) {
         int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit" + this.selectedRow);
         this.highlightBox.setPosition(rowRect[0], rowRect[1]);
         this.highlightBox.setSize(rowRect[2] - rowRect[0], rowRect[3] - rowRect[1]);
         this.highlightBox.draw();
      }

      this.drawItemInfo();
      Painter.clearClip();
      Painter.setColor(-1);
      Painter.setPart(stallFilePath, "menu_str");
      Painter.drawPartText("CLOSE", stallFilePath, "menu_str");
      Painter.drawPartTextCentered(
         ISFramework.getString("stall_shelf_charge") + (char)(this.stall.getShelfLevel(this.shelfIndex) + 64), stallFilePath, "stall_center"
      );
      Painter.drawPartTextCentered(ISFramework.getString("stall_item_name"), stallFilePath, "item_name_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_set_price"), stallFilePath, "item_price_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_set_sell_num"), stallFilePath, "item_num_center");
      Painter.drawPartTextCentered(ISFramework.getString("back"), stallFilePath, "button_center0");
      // Market mode has separate edit and collect buttons, each drawn inactive when its handler
      // would refuse. Otherwise one button reads "edit" for an empty slot and "collect" for an
      // occupied one, matching handleShelfInput.
      if (GameConfig.marketEnabled == 1) {
         if (this.selectedRow == -1) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("stall_edit"), stallFilePath, "button_center1");
         if (this.stall.getItem(this.selectedKey()) == null) {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("stall_collect_item"), stallFilePath, "recall_button_center");
         Painter.setColor(-1);
      } else if (this.selectedRow != -1) {
         if (this.stall.getItem(this.selectedKey()) == null) {
            Painter.drawPartTextCentered(ISFramework.getString("stall_edit"), stallFilePath, "button_center1");
         } else {
            Painter.drawPartTextCentered(ISFramework.getString("stall_collect_item"), stallFilePath, "button_center1");
         }
      } else {
         Painter.setColor(-6515564);
         Painter.drawPartTextCentered(ISFramework.getString("stall_edit"), stallFilePath, "button_center1");
         Painter.setColor(-1);
      }

      // Planned sales of the shown shelf level, grouped with a trailing "s".
      Painter.drawPartTextRight(
         String.format("%1$,3d", Long.valueOf(this.stall.getShelfSales(this.stall.getShelfLevel(this.shelfIndex)))) + "s", stallFilePath, "all_str"
      );
      Painter.drawPartText(ISFramework.getString("stall_sales_plan"), stallFilePath, "all_str");
      if (GameConfig.detailPopupEnabled == 1 && this.toggled) {
         Item item = this.stall.getItem(this.selectedKey());
         if (item != null) {
            ShopSubDialog.getInstance().drawDialog(item);
         } else {
            this.toggled = false;
         }
      }

      if (this.dialog.isOpen()) {
         this.dialog.draw();
      }

   }

   /**
    * Inline detail panel for the selected row, used only when the detail popup config is off.
    */
   private void drawItemInfo() {
      if (this.toggled && GameConfig.detailPopupEnabled != 1) {
         NativeUImanager.setPosition("/ui/island/island_stall_iteminfo.dat", 0, 0);
         int[] infoPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_info_str" + this.selectedRow);
         int[] descRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_hit");
         int x = infoPos[0];
         int viewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         int y = infoPos[1];
         // The panel is kept inside the view: rows above the top are pinned to 0, and rows in the
         // lower half are placed so the panel ends at the view bottom. View height 400 and panel
         // height 120 put a row at y 250 at 280.
         if (y < 0) {
            y = 0;
         } else if (y >= viewHeight / 2) {
            y = viewHeight - (descRect[3] - descRect[1]);
         }

         NativeUImanager.setPosition(
            "/ui/island/island_stall_iteminfo.dat",
            (int)(x * Painter.getScreenScale().getScaleX()),
            (int)(y * Painter.getScreenScale().getScaleY())
         );
         NativeUImanager.drawSsaOne("/ui/island/island_stall_iteminfo.dat");
         Item item = this.stall.getItem(this.selectedKey());
         if (item != null) {
            // Page 0 (comments) and page 1 (info lines and ability name) are drawn side by side
            // into parts iw_desc_str0 and iw_desc_str1.
            for (int page = 0; page < 2; page++) {
               String[] lines;
               if (page == 0) {
                  lines = item.getComments();
               } else {
                  lines = item.getInfoLines();
               }

               int[] menuPos = NativeUImanager.getPartsPosition(stallFilePath, "menu_str");
               // Line spacing is taken from the main layout's menu text height.
               int lineHeight = menuPos[3] - menuPos[1];
               int[] descPos = NativeUImanager.getPartsPosition("/ui/island/island_stall_iteminfo.dat", "iw_desc_str" + page);

               for (int line = 0; line < lines.length; line++) {
                  if (line % 2 == 0) {
                     Painter.drawString(lines[line], descPos[0], descPos[1] + line / 2 * lineHeight);
                  } else {
                     Painter.drawStringRight(lines[line], descPos[2], descPos[1] + line / 2 * lineHeight);
                  }

                  if (line >= 5) {
                     break;
                  }
               }

               if (page == 1) {
                  GameHolder.getInstance().drawAbilityName(item.getStars(), descPos[0], descPos[1] + lineHeight * 2);
               }
            }
         } else {
            this.toggled = false;
         }
      }

   }

   /**
    * Buyer shelf drawn while the deposit balance is being fetched: the buy button is inactive and
    * a fixed text stands in place of the amount.
    */
   private void drawDepositLoading() {
      NativeUImanager.drawSsaOne(stallFilePath);
      Painter.setColor(-1);
      Painter.setClip(this.viewportRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      // Every entry in shelfItems is drawn by its row, with no shelf-level filter; the owner views
      // have one.
      int size = this.stall.shelfItems.size();

      for (int i = 0; i < size; i++) {
         StallData.StallItem stallItem = (StallData.StallItem)this.stall.shelfItems.get(i);
         int row = stallItem.getRow();
         int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + row);
         if (GameConfig.newUiEnabled == 1) {
            stallItem.item.drawHighlight(namePos[0], namePos[1]);
         } else {
            stallItem.item.drawNameOnly(namePos[0], namePos[1]);
         }

         Painter.drawPartTextRight(String.format("%1$,3d", Integer.valueOf(stallItem.price)) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + row);
         Painter.drawPartTextCentered(
            String.format(ISFramework.getString("stall_num"), Integer.valueOf(stallItem.item.getDisplayCount())), "/ui/island/island_stall_sub2.dat", "item_num_center" + row
         );
      }

      this.drawItemInfo();
      Painter.clearClip();
      Painter.setColor(-1);
      Painter.setPart(stallFilePath, "menu_str");
      Painter.drawPartText("CLOSE", stallFilePath, "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("back"), stallFilePath, "button_center0");
      Painter.setColor(-6515564);
      Painter.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallFilePath, "button_center1");
      Painter.setColor(-1);
      Painter.drawPartText(ISFramework.getString("stall_have_spina") + ":", stallFilePath, "all_str");
      Painter.drawPartTextRight("\u53d6\u5f97\u4e2d", stallFilePath, "all_str");
      Painter.drawPartTextCentered(
         String.format(
            ISFramework.getString("stall_bag"),
            Integer.valueOf(ItemManager.getInstance().getItemCount()),
            Integer.valueOf(ItemManager.getInstance().getCapacity())
         ),
         stallFilePath,
         "bag_center"
      );
      Painter.drawPartTextCentered(ISFramework.getString("stall_item_name"), stallFilePath, "item_name_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_price_title"), stallFilePath, "item_price_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_last"), stallFilePath, "item_num_center");
      if (GameConfig.detailPopupEnabled == 1 && this.toggled) {
         Item item = this.stall.getItem(this.selectedKey());
         if (item != null) {
            ShopSubDialog.getInstance().drawDialog(item);
            return;
         }

         this.toggled = false;
      }

   }

   private void drawBuyerLog() {
      String path = stallFilePath;
      NativeUImanager.drawSsaOne(path);
      Painter.setColor(-1);
      Painter.setPart(path, "menu_str");
      Painter.drawPartText("CLOSE", path, "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("stall_decide"), path, "button_center1");
      String[] lines = this.stall.getLogLines(0);
      Painter.drawPartText(lines[0], path, "log0_str");
      Painter.drawPartText(lines[1], path, "log1_str");
   }

   private void drawLeave() {
      String path = stallFilePath;
      NativeUImanager.drawSsaOne(path);
      Painter.setColor(-1);
      Painter.setPart(path, "menu_str");
      Painter.drawPartText("CLOSE", path, "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("next"), path, "button_center1");
      Painter.setPart(path, "log0_str");
      String[] lines;
      if (StallManager.getInstance().isOwnShop()) {
         lines = this.stall.getLogLines(1);
      } else {
         lines = this.stall.getLogLines(2);
      }

      Painter.drawPartText(lines[0], path, "log0_str");
      Painter.drawPartText(lines[1], path, "log1_str");
   }

   /**
    * Buyer shelf: the highlight is drawn before the rows so their text stays on top; then the
    * money for the chosen payment source, bag use and the pulldown in vendor mode.
    */
   private void drawBuyerShelf() {
      NativeUImanager.drawSsaOne(stallFilePath);
      Painter.setColor(-1);
      Painter.setClip(this.viewportRect);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      if (this.selectedRow != -1) {
         int[] rowRect = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit" + this.selectedRow);
         this.highlightBox.setPosition(rowRect[0], rowRect[1]);
         this.highlightBox.setSize(rowRect[2] - rowRect[0], rowRect[3] - rowRect[1]);
         this.highlightBox.draw();
      }

      int size = this.stall.shelfItems.size();

      for (int i = 0; i < size; i++) {
         StallData.StallItem stallItem = (StallData.StallItem)this.stall.shelfItems.get(i);
         int row = stallItem.getRow();
         int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_name_str" + row);
         if (GameConfig.newUiEnabled == 1) {
            stallItem.item.drawHighlight(namePos[0], namePos[1]);
         } else {
            stallItem.item.drawNameOnly(namePos[0], namePos[1]);
         }

         Painter.drawPartTextRight(String.format("%1$,3d", Integer.valueOf(stallItem.price)) + "s", "/ui/island/island_stall_sub2.dat", "item_price_str" + row);
         Painter.drawPartTextCentered(
            String.format(ISFramework.getString("stall_num"), Integer.valueOf(stallItem.item.getDisplayCount())), "/ui/island/island_stall_sub2.dat", "item_num_center" + row
         );
      }

      this.drawItemInfo();
      Painter.clearClip();
      Painter.setColor(-1);
      Painter.setPart(stallFilePath, "menu_str");
      Painter.drawPartText("CLOSE", stallFilePath, "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("back"), stallFilePath, "button_center0");
      // The buy button looks active under the same condition handleBuyerShelfInput checks.
      if (this.selectedRow != -1 && this.stall.getItem(this.selectedKey()) != null) {
         Painter.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallFilePath, "button_center1");
      } else {
         Painter.setColor(-6515564);
         Painter.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallFilePath, "button_center1");
         Painter.setColor(-1);
      }

      if (this.depositMode == 1) {
         Painter.drawPartText(ISFramework.getString("deposit_spina") + ":", stallFilePath, "all_str");
         Painter.drawPartTextRight(String.format("%1$,3d", Long.valueOf(this.depositMoney)) + "s", stallFilePath, "all_str");
      } else {
         Painter.drawPartText(ISFramework.getString("stall_have_spina") + ":", stallFilePath, "all_str");
         Painter.drawPartTextRight(String.format("%1$,3d", Integer.valueOf(PlayerActor.getInstance().money)) + "s", stallFilePath, "all_str");
      }

      if (GameConfig.vendorMode == 1) {
         Painter.drawPartTextCentered(
            String.format(
               ISFramework.getString("shop_sell_itemnum"),
               Integer.valueOf(ItemManager.getInstance().getItemCount()),
               Integer.valueOf(ItemManager.getInstance().getCapacity())
            ),
            stallFilePath,
            "bag_center"
         );
      } else {
         Painter.drawPartTextCentered(
            String.format(
               ISFramework.getString("stall_bag"),
               Integer.valueOf(ItemManager.getInstance().getItemCount()),
               Integer.valueOf(ItemManager.getInstance().getCapacity())
            ),
            stallFilePath,
            "bag_center"
         );
      }

      Painter.drawPartTextCentered(ISFramework.getString("stall_item_name"), stallFilePath, "item_name_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_price_title"), stallFilePath, "item_price_center");
      Painter.drawPartTextCentered(ISFramework.getString("stall_last"), stallFilePath, "item_num_center");
      if (GameConfig.vendorMode == 1) {
         this.pulldown.draw();
      }

      if (GameConfig.detailPopupEnabled == 1 && this.toggled) {
         Item item = this.stall.getItem(this.selectedKey());
         if (item != null) {
            ShopSubDialog.getInstance().drawDialog(item);
            return;
         }

         this.toggled = false;
      }

   }

   /**
    * Buy count panel over the buyer shelf, showing money, cost and what is left for the chosen
    * count.
    */
   private void drawBuyCount() {
      this.drawBuyerShelf();
      this.frameBackground.draw();
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 5);
      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      NativeUImanager.drawSsaOne("/ui/island/island_stall_sub2.dat");
      int[] linePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "buy_line");
      this.messageBox.setPosition(linePos[0], linePos[1]);
      this.messageBox.setSize(linePos[2] - linePos[0], linePos[3] - linePos[1]);
      this.messageBox.draw();
      StallData.StallItem stallItem = this.stall.getStallItem(this.selectedKey());
      // If the slot has emptied, for example after the shelf was refreshed, the screen returns to
      // the shelf and drawing stops.
      if (stallItem == null) {
         this.nextState = 11;
         return;
      }

      Painter.setColor(-1);
      Painter.setPart("/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartText("CLOSE", "/ui/island/island_stall_sub2.dat", "menu_str");
      Painter.drawPartTextCentered(ISFramework.getString("back"), "/ui/island/island_stall_sub2.dat", "button_center0");
      Painter.setPart("/ui/island/island_stall_sub2.dat", "buy_str0");
      Painter.drawPartText(ISFramework.getString("stall_buy_select_item"), "/ui/island/island_stall_sub2.dat", "buy_str0");
      Painter.setColor(-3966);
      Painter.drawPartTextCentered(
         String.format(ISFramework.getString("stall_buy_select_num"), Integer.valueOf(stallItem.item.getDisplayCount())),
         "/ui/island/island_stall_sub2.dat",
         "buy_center3"
      );
      Painter.setColor(-1);
      long money;
      if (this.depositMode == 1) {
         money = this.depositMoney;
         Painter.drawPartText(ISFramework.getString("deposit_spina"), "/ui/island/island_stall_sub2.dat", "buy_str4");
      } else {
         money = (long)PlayerActor.getInstance().money;
         Painter.drawPartText(ISFramework.getString("stall_have_spina"), "/ui/island/island_stall_sub2.dat", "buy_str4");
      }

      Painter.drawPartTextRight(String.format("%1$,3d", Long.valueOf(money)) + "s", "/ui/island/island_stall_sub2.dat", "buy_str4");
      Painter.drawPartText(ISFramework.getString("stall_cost"), "/ui/island/island_stall_sub2.dat", "buy_str5");
      Painter.setColor(-65536);
      long cost = (long)stallItem.price * this.buyQuantity;
      Painter.drawPartTextRight(String.format("%1$,3d", Long.valueOf(cost)) + "s", "/ui/island/island_stall_sub2.dat", "buy_str5");
      Painter.setColor(-1);
      Painter.drawPartText(
         ISFramework.getString(GameConfig.vendorMode == 1 ? "vendor_after_spina" : "stall_left_over"), "/ui/island/island_stall_sub2.dat", "buy_str6"
      );
      // Can go below zero. The confirm button then looks inactive, matching the money check in
      // handleBuyCountInput.
      long left = money - cost;
      Painter.drawPartTextRight(String.format("%1$,3d", Long.valueOf(left)) + "s", "/ui/island/island_stall_sub2.dat", "buy_str6");
      Painter.setPart("/ui/island/island_stall_sub2.dat", "buy_str1");
      Painter.drawPartText(stallItem.item.getNameWithRefine(), "/ui/island/island_stall_sub2.dat", "buy_str1");
      int[] namePos = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "buy_str1");
      if (GameConfig.newUiEnabled == 1) {
         stallItem.item.drawHighlight(namePos[0], namePos[1]);
      } else {
         stallItem.item.drawNameOnly(namePos[0], namePos[1]);
      }

      Painter.drawPartTextCentered(
         String.format(ISFramework.getString("stall_buy_select_num2"), Integer.valueOf(this.buyQuantity)), "/ui/island/island_stall_sub2.dat", "buy_center2"
      );
      if (left >= 0L && this.buyQuantity > 0) {
         Painter.setColor(-3966);
      } else {
         Painter.setColor(-6515564);
      }

      Painter.drawPartTextCentered(ISFramework.getString("stall_buy_end"), "/ui/island/island_stall_sub2.dat", "dialog_button_center0");
      Painter.setColor(-1);
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   // Highest unit price that keeps the stall's total within the price limit.
   private long maxUnitPrice() {
      // Money the stall already holds, without the edited slot's current sale (its price times
      // count), so editing a slot does not count it twice.
      long reserved = this.stall.getFreeMoney() - (long)this.pendingStock * this.pendingQty;
      // Worked: limit 1,000,000,000, sales 200,000,000, held 300,000,000 with a slot of 1,000 x 10
      // gives reserved 299,990,000 and room 500,010,000; for 10 items that is 50,001,000 each.
      // Callers need quantity above zero because it is the divisor, and the result never drops
      // below 0.
      return Math.max(0L, (this.priceLimit - this.stall.totalSales - reserved) / this.quantity);
   }

   /**
    * Turns the layout's viewport part into the clip rectangle: x, y measured from the screen
    * bottom, width and height. Screen 640 with bounds left 10, top 100, right 310, bottom 500
    * gives (10, 140, 300, 400).
    */
   private void updateViewport() {
      int[] bounds = this.viewportBounds = NativeUImanager.getPartsPosition(stallFilePath, "viewport");
      this.viewportRect = new int[4];
      this.viewportRect[0] = bounds[0];
      this.viewportRect[1] = Painter.getScreenHeight() - this.viewportBounds[3];
      this.viewportRect[2] = this.viewportBounds[2] - this.viewportRect[0];
      this.viewportRect[3] = Painter.getScreenHeight() - this.viewportBounds[1] - this.viewportRect[1];
   }

   /**
    * The scroller's vertical delta is applied at double speed. Any vertical movement closes the
    * detail view, since its position follows the row.
    */
   private void updateScrollDelta() {
      int[] delta = this.scroller.getDelta();
      this.scrollOffset += delta[1] * 2;
      if (Math.abs(delta[1]) > 0) {
         this.toggled = false;
      }

   }

   /**
    * Input for the item pick: the dialog and popup come first, then the panel's back buttons, the
    * list, description paging and category tabs.
    */
   private void handleItemSelectInput() {
      if (this.dialog.isOpen()) {
         this.dialog.handleTouch();
         return;
      }

      if (this.previewToggle) {
         if (ShopSubDialog.getInstance().checkCloseHit()) {
            this.previewToggle = false;
            return;
         }
      } else {
         if (GameConfig.marketEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
         } else {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
         }

         int count = NativeUImanager.collectTouchEvents("/ui/island/island_stall_sub2.dat");

         for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (part.equals("button_hit0")) {
                  ISFramework.consumeTouch(i);
                  this.nextState = 2;
                  // Going back while editing a shelved slot restores the slot's price, which the
                  // pick may have cleared.
                  if (GameConfig.marketEnabled == 1 && this.fromBag) {
                     this.amount = this.pendingStock;
                  }
               } else if (part.equals("menu_hit")) {
                  ISFramework.consumeTouch(i);
                  this.nextState = 2;
               }
            }
         }

         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
         this.scrollPanel.handleTouch(this.listItems.size());
         if (this.scrollPanel.isTapped()) {
            // A double tap sells the row at once; a single tap only selects it.
            if (this.scrollPanel.getTapCount() >= 2) {
               this.selectListItem();
            } else {
               this.selectedIndex = this.scrollPanel.getSelectedIndex();
            }
         }

         String[] tabHits = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
         int itemCount = NativeUImanager.collectTouchEvents(itemFilePath);

         for (int i = 0; i < itemCount; i += 2) {
            String part = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (part.equals("iw_desc_hit")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.detailPopupEnabled == 1) {
                     this.previewToggle ^= true;
                     return;
                  }

                  // Flips the description page between 0 and 1: (0 + 1) & 1 = 1, (1 + 1) & 1 = 0.
                  this.viewMode = this.viewMode + 1 & 1;
                  return;
               }

               for (int tab = 0; tab < 5; tab++) {
                  if (part.equals(tabHits[tab])) {
                     ISFramework.consumeTouch(i);
                     // A tab switch reloads the list for that category and clears the selection
                     // and scroll, because old indexes would point at different items.
                     this.categoryIndex = tab + 1;
                     NativeUImanager.gotoFrame(itemFilePath, this.categoryIndex);
                     this.selectedIndex = -1;
                     this.scrollPanel.clearSelection();
                     this.scrollPanel.resetScroll();
                     this.rebuildListItems();
                     return;
                  }
               }
            } else if (NativeUImanager.touchEventNames[i + 1].equals("UP") && part.equals("iw_use_hit") && this.selectedIndex != -1) {
               ISFramework.consumeTouch(i);
               this.selectListItem();
            }
         }
      }
   }

   /**
    * Input for the sell setup. It does nothing once a return to the shelf is already requested, so
    * the same frame cannot act on the closed panel.
    */
   private void handleSellSetupInput() {
      if (this.nextState != 1) {
         if (GameConfig.marketEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 8);
         } else {
            NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 3);
         }

         int count = NativeUImanager.collectTouchEvents("/ui/island/island_stall_sub2.dat");

         for (int i = 0; i < count; i += 2) {
            String part = NativeUImanager.touchEventNames[i];
            if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
               if (part.equals("button_hit0")) {
                  ISFramework.consumeTouch(i);
                  this.message = "";
                  this.quantity = 0;
                  this.selectedItemId = -1;
                  this.amount = 0;
                  this.nextState = 1;
                  break;
               }

               if (part.equals("menu_hit")) {
                  ISFramework.consumeTouch(i);
                  this.message = "";
                  this.quantity = 0;
                  this.selectedItemId = -1;
                  this.amount = 0;
                  this.nextState = 1;
                  break;
               }

               if (part.equals("dialog_button_hit1")) {
                  ISFramework.consumeTouch(i);
                  if (GameConfig.marketEnabled == 1 && this.selectedIndex != -1) {
                     // Remembers the kind of the current list selection, so returning with the
                     // same kind keeps the price.
                     this.pendingKind = ((Item)this.listItems.get(this.selectedIndex)).getItemId();
                  }

                  this.nextState = 3;
                  this.selectedIndex = -1;
                  break;
               }

               if (part.equals("dialog_button_hit2")) {
                  if (this.selectedItemId != -1) {
                     ISFramework.consumeTouch(i);
                     this.message = "";
                     // Under the extended limits the input opens with the current price. amount is
                     // cleared while typing and rebuilt each frame by updateSellSetup.
                     if (GameConfig.extendedLimits == 1 && this.amount != 0) {
                        this.message = Integer.toString(this.amount);
                     }

                     this.amount = 0;
                     ChatInput.open(this.message, 0, 2, this.priceDigits);
                     break;
                  }
               } else if (part.equals("dialog_button_hit0")) {
                  if (GameConfig.marketEnabled == 1) {
                     if (this.selectedItemId != -1 && this.amount > 0) {
                        ISFramework.consumeTouch(i);
                        // On confirm the price is checked again. Out of range it becomes 0 instead
                        // of being clamped, which cancels the sale with a notice and returns to
                        // the shelf.
                        long limit = this.maxUnitPrice();
                        long price = (long)this.amount;
                        if (price > (long)this.maxPrice) {
                           price = 0L;
                        }

                        if (price > limit) {
                           price = 0L;
                        }

                        if (price == 0L) {
                           ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
                           this.quantity = 0;
                           this.amount = 0;
                           this.selectedItemId = -1;
                           this.nextState = 1;
                           break;
                        }

                        // A new item for an occupied slot first takes the shelved item back into
                        // the bag, provided there is room.
                        if (!this.fromBag) {
                           Item shelved = this.stall.getItem(this.selectedKey());
                           if (shelved != null) {
                              if (!this.canAddToBag(shelved)) {
                                 ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                 this.quantity = 0;
                                 this.amount = 0;
                                 this.selectedItemId = -1;
                                 this.nextState = 1;
                                 break;
                              }

                              this.stall.removeItem(this.selectedKey());
                              this.rebuildBagList();
                           }
                        }

                        if (this.selectedRow < StallData.rowCount) {
                           Item item;
                           if (this.fromBag) {
                              item = this.stall.getItem(this.selectedKey());
                           } else {
                              item = this.findItemById(this.selectedItemId);
                           }

                           if (item == null) {
                              return;
                           }

                           // A clone carries the chosen count for consumables. addToShelf replaces
                           // the edited slot's sale, and addToStock adds a new one; either way the
                           // snapshot is rebuilt afterwards.
                           Item copy = item.clone();
                           if (copy.isConsumable()) {
                              copy.setSlotCount((short)this.quantity);
                           }

                           if (this.fromBag) {
                              this.stall.addToShelf(this.selectedKey(), copy, this.amount);
                           } else {
                              this.stall.addToStock(this.selectedKey(), copy, this.amount);
                           }

                           this.rebuildBagList();
                           this.quantity = 0;
                           this.amount = 0;
                           this.selectedItemId = -1;
                           this.nextState = 1;
                           break;
                        }
                     }
                  } else if (this.selectedItemId != -1 && this.amount > 0) {
                     ISFramework.consumeTouch(i);
                     if (this.selectedRow < StallData.rowCount) {
                        Item item = this.findItemById(this.selectedItemId);
                        if (item == null) {
                           return;
                        }

                        Item copy = item.clone();
                        if (copy.isConsumable()) {
                           copy.setSlotCount((short)this.quantity);
                        }

                        this.stall.addToStock(this.selectedKey(), copy, this.amount);
                        this.rebuildBagList();
                        this.quantity = 0;
                        this.amount = 0;
                        this.selectedItemId = -1;
                        this.nextState = 1;
                        break;
                     }
                  }
               } else if (part.equals("dialog_button_hit3") && GameConfig.marketEnabled == 1 && this.selectedItemId != -1) {
                  ISFramework.consumeTouch(i);
                  if (this.marketCache.containsKey(this.selectedItemId)) {
                     this.marketInfo = (StallManager.MarketInfo)this.marketCache.get(this.selectedItemId);
                  } else {
                     // When getPriceOf gives 0 or less for the uid, figures are requested by uid
                     // with kind 0. Otherwise they are requested by that value with uid -1. The
                     // loading indicator stays until updateMarket or the state change hides it.
                     int requestId = -1;
                     short kind = this.stall.getPriceOf(this.selectedItemId);
                     if (kind <= 0) {
                        requestId = this.selectedItemId;
                        kind = 0;
                     }

                     StallManager.getInstance().requestMarketInfo(requestId, kind);
                     ISFramework.showLoading();
                  }

                  this.nextState = 5;
               }
            }
         }

         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
      }
   }

   /**
    * Input for the market panel: back keeps the sell setup, and menu drops the whole sale.
    */
   private void handleMarketInput() {
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 9);
      int count = NativeUImanager.collectTouchEvents("/ui/island/island_stall_sub2.dat");

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.nextState = 2;
            } else {
               if (part.equals("menu_hit")) {
                  ISFramework.consumeTouch(i);
                  this.message = "";
                  this.quantity = 0;
                  this.selectedItemId = -1;
                  this.amount = 0;
                  this.nextState = 1;
                  break;
               }

               // The assign buttons work only when the figures came back with status 1. A zero
               // median ignores its button and stops the scan.
               if (this.marketInfo != null && this.marketInfo.status == 1) {
                  if (part.equals("average_button_hit") || part.equals("market_average_hit")) {
                     ISFramework.consumeTouch(i);
                     this.applyPrice((int)this.marketInfo.average);
                     this.nextState = 2;
                  } else if (part.equals("median_button_hit") || part.equals("market_median_hit")) {
                     if (this.marketInfo.median == 0.0) {
                        break;
                     }

                     ISFramework.consumeTouch(i);
                     this.applyPrice((int)this.marketInfo.median);
                     this.nextState = 2;
                  } else if (part.equals("hightest_button_hit") || part.equals("market_hightest_hit")) {
                     ISFramework.consumeTouch(i);
                     this.applyPrice((int)this.marketInfo.highest);
                     this.nextState = 2;
                  } else if (part.equals("lowest_button_hit") || part.equals("market_lowest_hit")) {
                     ISFramework.consumeTouch(i);
                     this.applyPrice((int)this.marketInfo.lowest);
                     this.nextState = 2;
                  }
               }
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
   }

   /**
    * Input for the top screen. An open dialog is cancelled by any touch, and no buttons run that
    * frame.
    */
   private void handleTopInput() {
      if (this.dialog.isOpen()) {
         this.dialog.cancel();
         return;
      }

      this.updateScrollDelta();
      int count = NativeUImanager.collectTouchEvents(stallFilePath);

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.leaveStall();
            } else if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               if (this.stall.allocationState != 0) {
                  this.requestShelfAllocation();
               } else {
                  this.returnToMenu();
               }
            } else if (part.equals("menu_button_hit0")) {
               ISFramework.consumeTouch(i);
               this.requestShelfAllocation();
               if (StallManager.getInstance().checkStallReady()) {
                  this.nextState = 1;
                  this.rebuildBagList();
               }
            } else if (part.equals("menu_button_hit1")) {
               ISFramework.consumeTouch(i);
               if (NativeConnection.getConnectionState() == 3) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
               } else {
                  this.nextState = 4;
               }
            } else if (part.equals("menu_button_hit2") && GameConfig.newUiEnabled == 1) {
               ISFramework.consumeTouch(i);
               this.pendingFlag = true;
            } else if (part.equals("menu_button_hit3")) {
               ISFramework.consumeTouch(i);
               StallManager.getInstance().openMarketSearch();
            } else if (part.equals("anime_hit0")) {
               // The arrows step the shelf level, kept between 1 and maxShelfLevel, and the scroll
               // resets because the rows change.
               int level = this.stall.getShelfLevel(this.shelfIndex);
               if (level > 1) {
                  ISFramework.consumeTouch(i);
                  level--;
                  this.stall.setShelfLevel(this.shelfIndex, (short)Math.max(1, (short)level));
                  this.scrollOffset = 0;
               }
            } else if (part.equals("anime_hit1")) {
               int level = this.stall.getShelfLevel(this.shelfIndex);
               if (level < this.stall.maxShelfLevel) {
                  ISFramework.consumeTouch(i);
                  level++;
                  this.stall.setShelfLevel(this.shelfIndex, (short)Math.min(this.stall.maxShelfLevel, (short)level));
                  this.scrollOffset = 0;
               }
            }
         }
      }

   }

   /**
    * Input for the message panel: three lines picked by arrows with wrap-around, tapped to edit,
    * and sent with the decide button.
    */
   private void handleMessageInput() {
      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 4);
      int count = NativeUImanager.collectTouchEvents("/ui/island/island_stall_sub2.dat");

      for (int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchEventNames[i];
         if (NativeUImanager.touchEventNames[i + 1].equals("DOWN")) {
            if (part.equals("button_hit0")) {
               ISFramework.consumeTouch(i);
               this.nextState = 0;
            } else if (part.equals("menu_hit")) {
               ISFramework.consumeTouch(i);
               this.nextState = 0;
            } else if (part.equals("anime_hit0")) {
               ISFramework.consumeTouch(i);
               this.messageIndex--;
               if (this.messageIndex < 0) {
                  this.messageIndex = 2;
               }
            } else if (part.equals("anime_hit1")) {
               ISFramework.consumeTouch(i);
               this.messageIndex++;
               if (this.messageIndex > 2) {
                  this.messageIndex = 0;
               }
            } else if (part.equals("mes_hit")) {
               ISFramework.consumeTouch(i);
               // Opens the text input with the stored line, capped at 40 characters; updateMessage
               // copies edits back every frame.
               ChatInput.open(this.stall.getDialogLine(this.messageIndex), 0, 1, 40);
            } else if (part.equals("dialog_button_hit0")) {
               ISFramework.consumeTouch(i);
               this.requestDialogUpdate();
               this.nextState = 0;
            }
         }
      }

      NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
   }

   /**
    * Per-frame state step: applies a requested state change with its entry setup, runs the state's
    * update, then handles the stall allocation reply and the back key.
    */
   public void updateState() {
      if (this.currentState != this.nextState) {
         // Leaving the market panel hides any loading indicator and drops the figures, so the next
         // visit reads the cache or asks again.
         if (this.currentState == 5) {
            if (ISFramework.isLoading()) {
               ISFramework.hideLoading();
            }

            this.marketInfo = null;
         }

         this.currentState = this.nextState;
         switch (this.currentState) {
            case 0:
               NativeUImanager.gotoFrame(stallFilePath, 1);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
               this.updateViewport();
               int[] topArrowPos0 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos0");
               NativeUImanager.setPosition(
                  "/ui/arrow_anime1.dat", (int)(topArrowPos0[0] * Painter.getScreenScale().getScaleX()), (int)(topArrowPos0[1] * Painter.getScreenScale().getScaleY())
               );
               int[] topArrowPos1 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos1");
               NativeUImanager.setPosition(
                  "/ui/arrow_anime2.dat", (int)(topArrowPos1[0] * Painter.getScreenScale().getScaleX()), (int)(topArrowPos1[1] * Painter.getScreenScale().getScaleY())
               );
               // Chat log layout for the top screen depends on the limits flag when the market
               // flag is set.
               if (GameConfig.marketEnabled == 1) {
                  if (GameConfig.extendedLimits == 1) {
                     ChatLog.getInstance().setTab(2);
                     ChatLog.getInstance().setPanel(4);
                  } else {
                     ChatLog.getInstance().hide();
                  }
               }
               break;
            case 1:
               NativeUImanager.gotoFrame(stallFilePath, 2);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.updateViewport();
               int[] shelfArrowPos0 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos0");
               NativeUImanager.setPosition(
                  "/ui/arrow_anime1.dat", (int)(shelfArrowPos0[0] * Painter.getScreenScale().getScaleX()), (int)(shelfArrowPos0[1] * Painter.getScreenScale().getScaleY())
               );
               int[] shelfArrowPos1 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos1");
               NativeUImanager.setPosition(
                  "/ui/arrow_anime2.dat", (int)(shelfArrowPos1[0] * Painter.getScreenScale().getScaleX()), (int)(shelfArrowPos1[1] * Painter.getScreenScale().getScaleY())
               );
               // Entering the shelf editor clears the row selection, detail view and slot-edit
               // flag.
               this.selectedRow = -1;
               this.toggled = false;
               if (GameConfig.marketEnabled == 1) {
                  ChatLog.getInstance().setTab(0);
                  ChatLog.getInstance().setPanel(4);
               }

               this.fromBag = false;
               break;
            case 3:
               NativeUImanager.gotoFrame(itemFilePath, 1);
               this.categoryIndex = 1;
               this.rebuildListItems();
               // Without market mode, opening the pick clears the price; with it, the price is
               // kept so a same-kind re-pick can reuse it.
               if (GameConfig.marketEnabled == 0) {
                  this.amount = 0;
               }

               this.toggled = false;
               this.scrollPanel.clearSelection();
               this.scrollPanel.resetScroll();
               break;
            case 11:
               NativeUImanager.gotoFrame(stallFilePath, GameConfig.vendorMode == 1 ? 6 : 3);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.updateViewport();
               // Buyer shelf and deposit states reload the stall data on entry so the rows are
               // current.
               this.stall = StallManager.getInstance().getStallData();
               break;
            case 12:
               this.buyQuantity = 1;
               break;
            case 13:
               NativeUImanager.gotoFrame(stallFilePath, 5);
               break;
            case 14:
               NativeUImanager.gotoFrame(stallFilePath, 6);
               NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
               this.updateViewport();
               this.stall = StallManager.getInstance().getStallData();
               this.requestDepositInfo();
               break;
            default:
               break;
         }
      }

      switch (this.currentState) {
         case 0:
            this.updateTop();
            break;
         case 1:
            this.updateShelf();
            break;
         case 2:
            this.updateSellSetup();
            break;
         case 3:
            this.updateItemSelect();
            break;
         case 4:
            this.updateMessage();
            break;
         case 5:
            this.updateMarket();
            break;
         case 10:
            this.updateBuyerLog();
            break;
         case 11:
            this.updateBuyerShelf();
            break;
         case 12:
            this.updateBuyCount();
            break;
         case 13:
            this.updateLeave();
            break;
         case 14:
            this.pollDepositMoney();
            break;
         default:
            break;
      }

      // Stall request slot 5 reads 2 when an allocation reply has arrived. It is reset to 0 first
      // so the reply is handled once. A result of 0 ends the pending allocation with a notice
      // naming the shop and shelf letter; any other value goes to the manager.
      if (NativeConnection.getStallState(5) == 2) {
         NativeConnection.setStallState(5, 0);
         int allocation = NativeConnection.getStallAllocation();
         if (allocation == 0) {
            this.stall.allocationState = 0;
            this.dialog.showMessage(
               new String[]{"", String.format(ISFramework.getString("stall_update_shelf"), this.shopName, Character.valueOf((char)(this.stall.getShelfLevel(this.shelfIndex) + 64)))},
               "OK"
            );
         } else {
            StallManager.getInstance().setAllocation(allocation, 5);
            StallManager.getInstance().flush();
         }
      }

      // The back key is consumed before handling, so one press moves back one step.
      if (InputLock.isBackPressed()) {
         InputLock.consume();
         this.handleBack();
      }

   }

   /**
    * Deposit fetch step: state 0 loads the balance and opens the shelf. State 1 keeps waiting
    * until the countdown runs out (10000 at 16 per frame is about 625 frames). Any other state, or
    * the timeout, falls back to carried money.
    */
   public void pollDepositMoney() {
      int state = NativeConnection.GetMoneyComState();
      switch (state) {
         case 0:
            this.loadDepositMoney();
            ISFramework.hideLoading();
            this.nextState = 11;
            break;
         case 1:
            this.moneyCountdown -= FrameTimer.getDeltaTime();
            if (this.moneyCountdown <= 0) {
               ISFramework.hideLoading();
               this.depositMode = 0;
               this.nextState = 11;
            }
            break;
         default:
            ISFramework.hideLoading();
            this.depositMode = 0;
            this.nextState = 11;
      }

   }

   /**
    * Sends the pending allocation only while request slot 5 is idle, so two requests are never in
    * flight. Connection state 3 drops the pending allocation instead.
    */
   public void requestShelfAllocation() {
      if (NativeConnection.getConnectionState() == 3) {
         this.stall.allocationState = 0;
      } else if (this.stall.allocationState != 0 && NativeConnection.getStallState(5) == 0) {
         int owner = this.shelfIndex;
         NativeConnection.requestStallAllocation(owner, this.stall.getShelfLevel(owner));
      }

   }

   /**
    * In buyer mode leaving takes two calls: the first shows the leave screen (13), and a call from
    * that screen leaves the scene. Other modes leave at once and add two chat warnings when used +
    * 1 differs from the server limit.
    */
   public void returnToMenu() {
      if (this.mode == 1) {
         if (this.currentState == 13) {
            FadeController.startFade(0);
            app.item.ui.SceneManager.changeScene(0);
            StallManager.getInstance().resetState();
         } else {
            this.nextState = 13;
         }
      } else {
         FadeController.startFade(0);
         app.item.ui.SceneManager.changeScene(0);
         StallManager.getInstance().resetState();
         ServerStatus status = ServerStatus.getInstance();
         if (status.getUsed() + 1 != status.getLimit()) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("stall_warning0"), Short.valueOf(status.getLimit())));
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stall_warning1"));
         }
      }

      if (GameConfig.extendedLimits == 1) {
         ChatLog.getInstance().hide();
      }

   }

   public void clearPendingFlag() {
      this.pendingFlag = false;
   }

   /**
    * Deletes every layout in stallFilePaths and resets the manager, hiding any loading indicator
    * that is still up.
    */
   @Override
   public void release() {
      for (String path : stallFilePaths) {
         NativeUImanager.deleteSsaFile(path);
      }

      StallManager.getInstance().resetState();
      if (ISFramework.isLoading()) {
         ISFramework.hideLoading();
      }
   }

   @Override
   public void onLeave() {
   }

   /**
    * Starts the deposit fetch that pollDepositMoney waits on; every outcome there hides the
    * loading shown here.
    */
   public void requestDepositInfo() {
      NativeConnection.GetDepositMoneyInfo();
      this.moneyCountdown = 10000;
      ISFramework.showLoading();
   }

   /**
    * Routes touches to the handler for currentState, but not while the manager is busy. An open
    * detail popup takes input first and is closed only by its own close hit. State 14 has no
    * handler, so touches are ignored while the deposit loads.
    */
   public void updateFrame() {
      if (!StallManager.getInstance().isBusy()) {
         if (GameConfig.detailPopupEnabled == 1 && this.toggled) {
            if (ShopSubDialog.getInstance().checkCloseHit()) {
               this.toggled = false;
               this.scrollRow = -1;
            }
         } else {
            switch (this.currentState) {
               case 0:
                  this.handleTopInput();
                  break;
               case 1:
                  this.handleShelfInput();
                  break;
               case 2:
                  this.handleSellSetupInput();
                  break;
               case 3:
                  this.handleItemSelectInput();
                  break;
               case 4:
                  this.handleMessageInput();
                  break;
               case 5:
                  this.handleMarketInput();
                  break;
               case 10:
                  this.handleBuyerLogInput();
                  break;
               case 11:
                  this.handleBuyerShelfInput();
                  break;
               case 12:
                  this.handleBuyCountInput();
                  break;
               case 13:
                  this.handleLeaveInput();
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Draws the current state. Overlay states paint their base screen themselves, so only one call
    * is made here.
    */
   public void drawScreen() {
      switch (this.currentState) {
         case 0:
            this.drawTop();
            break;
         case 1:
            this.drawShelf();
            break;
         case 2:
            this.drawSellSetup();
            break;
         case 3:
            this.drawItemSelect();
            break;
         case 4:
            this.drawMessage();
            break;
         case 5:
            this.drawMarket();
            break;
         case 10:
            this.drawBuyerLog();
            break;
         case 11:
            this.drawBuyerShelf();
            break;
         case 12:
            this.drawBuyCount();
            break;
         case 13:
            this.drawLeave();
            break;
         case 14:
            this.drawDepositLoading();
            break;
         default:
            break;
      }

   }

   public boolean isPendingFlagSet() {
      return this.pendingFlag;
   }

   /**
    * Sends the three message lines only when they have changed and request slot 3 is idle.
    */
   public void requestDialogUpdate() {
      if (this.stall.dialogDirty && NativeConnection.getStallState(3) == 0) {
         NativeConnection.requestDialogUpdate(this.stall.getDialogLine(0), this.stall.getDialogLine(1), this.stall.getDialogLine(2));
      }
   }

   // Bag contents with stored items merged in and items already on sale taken out.
   public void rebuildBagList() {
      // Starts from clones of the whole bag, then merges stored items and removes shelved ones the
      // same way rebuildListItems does for one category. Call it after every shelf change so
      // canAddToBag and findItemById see the new counts.
      Vector items = ItemManager.getInstance().getItems();
      this.stall.bagSnapshot.clear();

      for (Item item : (Vector<Item>)items) {
         this.stall.bagSnapshot.add(item.clone());
      }

      for (Item stored : (Vector<Item>)this.stall.storedItems) {
         if (stored.isConsumable()) {
            int remaining = stored.getSlotCount();

            for (int i = 0; i < this.stall.bagSnapshot.size(); i++) {
               Item owned = (Item)this.stall.bagSnapshot.get(i);
               if (stored.getItemId() == owned.getItemId() && (!stored.isSpecialCategory() || stored.getUid() == owned.getUid()) && owned.getSlotCount() != 99) {
                  int space = 99 - owned.getSlotCount();
                  if (space >= remaining) {
                     owned.setSlotCount((short)(owned.getSlotCount() + remaining));
                     remaining = 0;
                  } else {
                     owned.setSlotCount((short)(owned.getSlotCount() + space));
                     remaining -= space;
                  }
               }
            }

            if (remaining != 0) {
               Item copy = stored.clone();
               copy.setSlotCount((short)remaining);
               this.stall.bagSnapshot.add(copy);
            }
            continue;
         }

         this.stall.bagSnapshot.add(stored);
      }

      for (StallData.StallItem sold : (Vector<StallData.StallItem>)this.stall.soldItems) {
         if (sold.item.isConsumable()) {
            int remaining = sold.item.getSlotCount();

            while (remaining > 0) {
               Vector matches = new Vector();

               for (int i = 0; i < this.stall.bagSnapshot.size(); i++) {
                  Item owned = (Item)this.stall.bagSnapshot.get(i);
                  if (sold.item.getItemId() == owned.getItemId() && (!sold.item.isSpecialCategory() || sold.item.getUid() == owned.getUid())) {
                     matches.add(owned);
                  }
               }

               if (matches.size() == 0) {
                  NativeConnection.reportError("dellist size 0_" + sold.item.getItemId() + "_" + (int)sold.item.getSlotCount() + "_" + remaining);
                  break;
               }

               Item smallest = (Item)matches.get(0);

               for (Item match : (Vector<Item>)matches) {
                  if (smallest.getSlotCount() > match.getSlotCount()) {
                     smallest = match;
                  }
               }

               if (remaining < smallest.getSlotCount()) {
                  smallest.setSlotCount((short)(smallest.getSlotCount() - remaining));
                  remaining = 0;
                  continue;
               }

               remaining -= smallest.getSlotCount();
               this.stall.bagSnapshot.remove(smallest);
            }
            continue;
         }

         for (int i = 0; i < this.stall.bagSnapshot.size(); i++) {
            Item owned = (Item)this.stall.bagSnapshot.get(i);
            if (sold.item.getUid() == owned.getUid()) {
               this.stall.bagSnapshot.remove(i);
            }
         }
      }
   }

   /**
    * Loads the layouts and sets up the whole scene; it must run before any update, input or draw,
    * because it creates the scroller, dialog and item list.
    */
   public void loadResources() {
      for (String path : stallFilePaths) {
         String root = AssetPaths.basePath;
         // Each layout gets the shared parts file at scale 2 and both icon bitmaps.
         NativeUImanager.loadSsaFileB(root, path, partsFilePaths[0], 2.0F);
         NativeUImanager.AddBmpFile(root, path, partsFilePaths[1]);
         NativeUImanager.AddBmpFile(root, path, partsFilePaths[2]);
      }

      NativeUImanager.setPosition("/ui/island/island_stall_sub2.dat", 0, 0);
      if (this.mode == 0) {
         this.nextState = 0;
         this.currentState = 0;
         NativeUImanager.gotoFrame(stallFilePath, 1);
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 1);
         this.updateViewport();
         int viewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         // Scroll range is the bottom of the tenth row part minus the view height: a bottom of 600
         // with a 400 view allows 200 of scroll.
         this.scrollRange = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "item_hit9")[3] - viewHeight;
      } else {
         this.nextState = 10;
         this.currentState = 10;
         NativeUImanager.gotoFrame(stallFilePath, GameConfig.vendorMode == 1 ? 6 : 3);
         NativeUImanager.gotoFrame("/ui/island/island_stall_sub2.dat", 2);
         this.updateViewport();
         int viewHeight = this.viewportBounds[3] - this.viewportBounds[1];
         this.scrollRange = NativeUImanager.getPartsPosition("/ui/island/island_stall_sub2.dat", "large_item_hit9")[3] - viewHeight;
         // The buyer start leaves the main layout on frame 5 after reading the row size on the
         // shelf frame.
         NativeUImanager.gotoFrame(stallFilePath, 5);
      }

      screenScale = Painter.getScreenHeight() / 320.0F;
      if (GameConfig.extendedLimits == 1) {
         ChatLog.getInstance().setTab(2);
         ChatLog.getInstance().setPanel(4);
      }

      this.scroller = new ScrollArea();
      this.scroller.attach(stallFilePath, "scrollarea_hit");
      this.scrollOffset = 0;
      Painter.setPart(stallFilePath, "menu_button_str0");
      int[] arrowPos0 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos0");
      NativeUImanager.setPosition(
         "/ui/arrow_anime1.dat", (int)(arrowPos0[0] * Painter.getScreenScale().getScaleX()), (int)(arrowPos0[1] * Painter.getScreenScale().getScaleY())
      );
      int[] arrowPos1 = NativeUImanager.getPartsPosition(stallFilePath, "anime_pos1");
      NativeUImanager.setPosition(
         "/ui/arrow_anime2.dat", (int)(arrowPos1[0] * Painter.getScreenScale().getScaleX()), (int)(arrowPos1[1] * Painter.getScreenScale().getScaleY())
      );
      this.stall = StallManager.getInstance().getStallData();
      // The owner id selects the shelf level to show, and the owner name goes into the allocation
      // notice.
      ShopOwner owner = StallManager.getInstance().getShopOwner();
      this.shelfIndex = owner.getOwnerId();
      this.shopName = owner.getOwnerName();
      NativeUImanager.gotoFrame("/ui/island/island_stall_iteminfo.dat", 1);
      this.toggled = false;
      this.scrollRow = -1;
      this.pendingItems.clear();
      NativeUImanager.gotoFrame(itemFilePath, 2);
      // The pick list's scroll panel is bound while the item layout is on frame 2, where its
      // scroll parts are read, then set back to frame 1.
      this.scrollPanel.setup(itemFilePath, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
      this.scrollPanel.setVisibleRows(visibleItemCount, ListScroller.ScrollEvent.TOUCH_UP);
      NativeUImanager.gotoFrame(itemFilePath, 1);
      this.selectedRow = -1;
      this.amount = 0;
      this.selectedItemId = -1;
      this.quantity = 0;
      this.messageIndex = 0;
      this.categoryIndex = 1;
      this.listItems = new Vector();
      this.selectedIndex = -1;
      this.viewMode = 0;
      this.dialog = new MessageDialog();
      this.dialog.init();
      this.dialog.init();
      if (GameConfig.marketEnabled == 1) {
         this.marketCache.clear();
         this.marketInfo = null;
      }

      this.buyQuantity = 1;
      this.pendingFlag = false;
      this.previewToggle = false;
      // Buyer pulldown in vendor mode. Its size is read from frame 6 of the main layout, it starts
      // on carried money (index 0), and the layout is set back to frame 5.
      if (this.mode == 1 && GameConfig.vendorMode == 1) {
         this.pulldown = new ChoiceList((String[])possessionLabels.clone());
         this.pulldown.setValues(modeValues);
         NativeUImanager.gotoFrame(stallFilePath, 6);
         int[] pulldownPos = NativeUImanager.getPartsPosition(stallFilePath, "pulldown_hit");
         this.pulldown.setPosition(pulldownPos[0], pulldownPos[1]);
         this.pulldown.setSize(pulldownPos[2] - pulldownPos[0] + 10, pulldownPos[3] - pulldownPos[1] + 10);
         this.pulldown.setScale(2.0F);
         this.pulldown.setColumns(2);
         int[] menuPos = NativeUImanager.getPartsPosition(stallFilePath, "menu_str");
         this.pulldown.setItemHeight(menuPos[3] - menuPos[1]);
         this.pulldown.setSelectedIndex(0);
         this.pulldown.show();
         NativeUImanager.gotoFrame(stallFilePath, 5);
      }

   }
}

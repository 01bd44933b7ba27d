/*
 * Runs a touch-driven shop screen with buy, sell and buyback tabs. Each tab has a scrolling list
 * and a confirmation panel, and finished orders go to NativeConnection. Chosen quantities live in
 * each Item's level. handleInput and the button helpers change those levels and record the wanted
 * screen in pendingMode; update applies the switch next, clearing or snapshotting levels, then
 * follows the native shop state with a wait box and a result box. createLists must come before
 * addItem, and load before update, draw or handleInput, because load builds the layouts,
 * scrollers, sell list and buyback list that they all read.
 */
package app.group;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.AssetPaths;
import app.core.GameConfig;
import app.input.ChatInput;
import app.input.InputLock;
import app.relic.GameHolder;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.ui.party.ChatLog;
import app.ui.party.ColorRect;
import app.ui.party.Painter;
import game.battle.PlayerActor;

import java.util.Vector;

public class ShopScreen {
   /**
    * Index 0 is the main layout with the tabs, header text and list scroller. Index 1 holds the
    * other layouts, chosen with gotoFrame: 1 for buy and sell rows, 2 for the info dialog, 3 for
    * the confirm panel, 4 for confirm rows and 5 for buyback rows.
    */
   private static final String[] SSA_FILES = new String[]{"/ui/shop2.dat", "/ui/shop2sub.dat"};
   /**
    * The first entry is passed to loadSsaFileB for both layouts; load adds each later entry to
    * both layouts with AddBmpFile.
    */
   private static final String[] BMP_FILES = new String[]{"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
   /**
    * Frame of the main layout used for drawing, hit testing and scroller setup; the static block
    * picks 1 when buyback is enabled and 2 otherwise, once, at class initialization.
    */
   private static final int frameIndex;
   /**
    * Item whose amount the typed-number input edits; it is set together with cursor, from the same
    * row index, when the amount field is tapped in bulk mode.
    */
   private Item selectedItem;
   /**
    * While true, draw shows the info dialog for dialogItem over the list, and handleInput reacts
    * only to the dialog's close button and ignores list touches.
    */
   private boolean showDialog;
   /**
    * Second step of the two-tap confirm. It is false when a confirm panel opens and the first
    * "yes" sets it true. A "no" while it is true only clears it, so the panel stays open.
    */
   private boolean confirmPending;
   /**
    * Message that update shows for the list tabs: 0 for none, 1 for the "shop_cant_have" text, 2
    * for "shop_not_enough_money", and 3 for the money-cap lines in the sell tab. It is reset to 0
    * once the box is answered.
    */
   private int errorCode;
   private String title;
   /**
    * Buyback selection flags, indexed like buybackItems. It is reallocated all false whenever
    * buybackItems changes length or the buyback tab is entered from outside its confirm panel, so
    * both keep the same length.
    */
   private boolean[] checked;
   /**
    * Height of the title part in the main layout, used as the font size for list and panel text;
    * lineHeight is this plus 4 and sets the row spacing of dialog and confirm text.
    */
   private int titleHeight;
   private int lineHeight;
   /**
    * Label colors of the buy, sell and buyback tabs; the active tab gets -1 and the others get an
    * inactive value.
    */
   private int buyColor;
   private int sellColor;
   private int buybackColor;
   /**
    * One Vector of Item per category, built by createLists and filled by addItem. Only the Vector
    * at index category is read by the buy tab, the totals and the buy helpers.
    */
   private Vector categoryItems;
   /**
    * Clones of the items sold on this screen since load, each keeping its sold amount as its
    * level. An entry leaves only when a buyback order zeroes its level.
    */
   private Vector buybackItems;
   /**
    * Inventory items that may be sold, fetched from ItemManager with getFilteredItems in load and
    * again after each answered shop result, so rows follow the inventory.
    */
   private Vector sellItems;
   /**
    * Confirm-panel snapshots taken by update on entering modes 5, 2 and 8. They hold the same Item
    * objects as the source lists, so zeroing a level here also zeroes it in the source list.
    */
   private Vector confirmSellItems;
   private Vector confirmBuyItems;
   private Vector confirmBuybackItems;
   /**
    * Index into categoryItems of the stock now shown; no method checks it against the number of
    * lists.
    */
   private int category;
   /**
    * Highlighted row of the current list, or -1 for none. A tap on the row that already holds the
    * cursor opens the info dialog instead of moving it.
    */
   private int cursor;
   /**
    * Current screen: 1 is the buy list, 2 buy confirm, 4 sell list, 5 sell confirm, 7 buyback list
    * and 8 buyback confirm. It becomes 0 after an exit request; 3 and 6 draw and handle nothing.
    */
   private int mode;
   /**
    * Screen asked for by input or by the result box; update runs the entry work for it and copies
    * it into mode at the start of the next update.
    */
   private int pendingMode;
   /**
    * Armed on each entry to a list tab. A space or money-cap refusal while it is armed raises an
    * error message and disarms it. Later refusals mostly drop the amount to 0, so the message
    * shows once and the next press cycles the amount.
    */
   private boolean limitHit;
   private Item dialogItem;
   private String lastInput;
   private final int TAB_BUY = 0;
   private final int TAB_SELL = 1;
   /**
    * Money totals: index 0 for the buy list, 1 for the sell list, 2 for checked buyback entries.
    * They are longs so that sums of price times amount cannot overflow int, and only recalcTotals
    * rebuilds them.
    */
   private long[] totals = new long[3];
   /**
    * Sell value sent with the last sell order. The result box adds it to the player's money to
    * tell whether a failed sale would have passed Integer.MAX_VALUE, and it is cleared when that
    * box is answered.
    */
   private long soldTotal;
   /**
    * One box shared by error messages, the wait box and the result box. A flags value of 1 marks
    * the wait box, and 0 marks every box that waits for an answer.
    */
   private MessageDialog messageBox = new MessageDialog();
   /**
    * Scroller for whichever list tab is active, so buy, sell and buyback share its scroll
    * position; entering a list tab from outside its confirm panel resets it.
    */
   private ListScroller buyScroll = new ListScroller();
   /**
    * Scroller for the item list inside all three confirm panels; update resets it each time a
    * confirm panel opens.
    */
   private ListScroller sellScroll = new ListScroller();

   public ShopScreen() {
   }

   /**
    * Adds delta to an item's level when bulk mode is off. Owned counts are treated as stacks of 99
    * and each non-consumable needs its own slot. Returns 1 when nothing more fits, otherwise 0.
    * Example: 3 free slots and a consumable owned 50 at level 49, delta 1: the new amount 50 plus
    * 50 passes 99, so counter drops to 2; the cap is 99-49 = 50, the level becomes 50, and 0 is
    * returned.
    */
   private int tryBuyStep(Item item, int delta) {
      // A step below zero clamps the level to 0 and succeeds, unless the level is already 0, which
      // reports 1.
      if (item.getLevel() + delta < 0) {
         if (item.getLevel() == 0) {
            return 1;
         } else {
            item.setLevel(0);
            return 0;
         }
      } else {
         // counter starts at the free slots and loses one for each list entry that, with the step
         // applied, would need a new slot. The loop stops once counter goes negative because only
         // its sign is used below.
         int counter = ItemManager.getInstance().getFreeSlots();

         for (int i = 0; i < ((Vector)this.categoryItems.get(this.category)).size() && counter >= 0; ++i) {
            Item current = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
            int effectiveLevel;
            if (item.getItemId() == current.getItemId()) {
               effectiveLevel = current.getLevel() + delta;
            } else {
               effectiveLevel = current.getLevel();
            }

            if (!current.isConsumable()) {
               if (effectiveLevel > 0) {
                  --counter;
               }
            } else {
               // The owned count modulo 99 is how full the last partial stack is. A consumable
               // needs a new slot when there is no partial stack and some amount is wanted, or
               // when the amount overflows that partial stack. At most one slot is counted per
               // entry.
               int usedAmount = ItemManager.getInstance().countItemCode(current.getItemId()) % 99;
               if (usedAmount == 0 && effectiveLevel > 0 || usedAmount + effectiveLevel > 99) {
                  --counter;
               }
            }
         }

         int maxAllowed;
         // Cap on the step: with room, a consumable may rise to 99 and a non-consumable by one;
         // without room, a consumable may only fill its existing partial stack, and anything else
         // gets nothing.
         if (item.isConsumable()) {
            if (counter >= 0) {
               maxAllowed = 99 - item.getLevel();
            } else {
               int usedAmount = ItemManager.getInstance().countItemCode(item.getItemId()) % 99;
               if (usedAmount != 0) {
                  maxAllowed = 99 - usedAmount - item.getLevel();
               } else {
                  maxAllowed = 0;
               }
            }
         } else if (counter >= 0) {
            maxAllowed = 1;
         } else {
            maxAllowed = 0;
         }

         // The refusal is decided before clamping, so a zero cap returns 1 and cuts a positive
         // delta to 0, leaving the level as it was.
         boolean overflow = maxAllowed == 0;
         if (delta > maxAllowed) {
            delta = maxAllowed;
         }

         item.setLevel(item.getLevel() + delta);
         return overflow ? 1 : 0;
      }
   }

   /**
    * Bulk-mode step: clamps level plus delta to maxAmount, or returns 1 without any change when
    * maxAmount reports -1. Example: level 290, delta 10 and maxAmount 297 set the level to 297 and
    * return 0.
    */
   private int tryBuyStepCapped(Item item, int delta) {
      int maxAllowed = this.maxAmount(item);
      if (maxAllowed == -1) {
         return 1;
      } else {
         int newTotal = item.getLevel() + delta;
         if (newTotal > maxAllowed) {
            newTotal = maxAllowed;
         }

         item.setLevel(newTotal);
         return 0;
      }
   }

   /**
    * Rebuilds all three totals from scratch out of the current levels. Buy rows use getBuyPrice,
    * while sell and buyback rows use getSellPrice. Money checks read totals right after a change,
    * so it must run after every level change.
    */
   private void recalcTotals() {
      this.totals[0] = 0L;
      this.totals[1] = 0L;
      this.totals[2] = 0L;

      for (int i = 0; i < ((Vector)this.categoryItems.get(this.category)).size(); ++i) {
         Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
         this.totals[0] += (long)item.getBuyPrice() * item.getLevel();
      }

      for (int i = 0; i < this.sellItems.size(); ++i) {
         Item item = (Item)this.sellItems.get(i);
         this.totals[1] += (long)item.getSellPrice() * item.getLevel();
      }

      // Reads checked by the buyback index, so checked has to be at least as long as buybackItems;
      // every place that changes that list reallocates checked.
      for (int i = 0; i < this.buybackItems.size(); ++i) {
         if (this.checked[i]) {
            Item item = (Item)this.buybackItems.get(i);
            this.totals[2] += (long)item.getSellPrice() * item.getLevel();
         }
      }
   }

   /**
    * Builds the 11 strings of the equipment info dialog, which draw lays out three per row. Row 0
    * is name, blank and price; row 1 is category, slot count and first slot; row 2 is attack,
    * defence and second slot; row 3 is the ability for getStars and the trade note. Both variants
    * show getBuyPrice; isSell only picks the label key.
    */
   private String[] buildDetailLines(Item item, boolean isSell) {
      short durability = item.getStars();
      // Both slot names start empty. Each slot id in use becomes the empty-slot text when it is 0,
      // and otherwise the name from getItemInfo.
      String[] slotNames = new String[]{"", ""};
      short slotCount = item.getSlotCount();

      for (int i = 0; i < slotCount; ++i) {
         int slotId = item.getSlots()[i];
         slotNames[i] = slotId == 0 ? ISFramework.getString("shop_information_empty_slot") : NativeConnection.getItemInfo(slotId).name;
      }

      return new String[]{item.getNameWithRefine(), "", String.format(ISFramework.getString(isSell ? "shop_information_price" : "shop_information_buyprice"), item.getBuyPrice()), "[" + item.getCategoryName() + "]", String.format(ISFramework.getString("shop_information_slot"), slotCount), slotNames[0], String.format(ISFramework.getString("shop_information_atk"), item.getAtk()), String.format(ISFramework.getString("shop_information_def"), item.getDef()), slotNames[1], GameHolder.getInstance().getAbilityName(durability), !item.isSellable() ? ISFramework.getString("cant_trade") : ""};
   }

   /**
    * Same 11-entry grid for items that are not equipment, with blanks in the attack, defence and
    * slot cells so price, category and trade note sit where buildDetailLines puts them.
    */
   private String[] buildSimpleLines(Item item, boolean isSell) {
      return new String[]{item.getNameWithRefine(), "", String.format(ISFramework.getString(isSell ? "shop_information_price" : "shop_information_buyprice"), item.getBuyPrice()), "[" + item.getCategoryName() + "]", "", "", "", "", "", "", item.isSellable() ? "" : ISFramework.getString("cant_trade")};
   }

   /**
    * Largest level an item may reach in bulk mode, or -1 when nothing more fits. Free slots are
    * first spent on every selected entry of the list, this item included. The rest is converted to
    * whole stacks of 99, plus room left in a partial stack. Example: 3 free slots, nothing
    * selected and 10 owned give 3*99 = 297, plus 99-10 = 89 to top up the owned stack, so 386.
    */
   private int maxAmount(Item item) {
      int counter = ItemManager.getInstance().getFreeSlots();
      int total = 0;

      for (int i = 0; i < ((Vector)this.categoryItems.get(this.category)).size(); ++i) {
         Item current = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
         int usedAmount = ItemManager.getInstance().countItemCode(current.getItemId());
         // An entry costs slots only if it is selected and either slots remain, nothing is owned
         // or its level is a whole number of stacks. A non-consumable takes one slot. A consumable
         // with a partial stack takes floor(level/99) slots, otherwise ceil(level/99). Example:
         // level 100 with nothing owned takes 2.
         if (current.getLevel() > 0 && (counter > 0 || usedAmount <= 0 || current.getLevel() % 99 == 0)) {
            if (!current.isConsumable()) {
               --counter;
            } else if (usedAmount % 99 != 0) {
               counter = (int)((double)counter - Math.floor(current.getLevel() / 99.0));
            } else {
               counter = (int)((double)counter - Math.ceil(current.getLevel() / 99.0));
            }
         }
      }

      // A negative counter means the selection already needs more slots than are free, and 990 is
      // a fixed ceiling for one item; both refuse any rise.
      if (counter < 0) {
         return -1;
      } else if (item.getLevel() >= 990) {
         return -1;
      } else {
         // With no slot left the item can only grow inside a partial stack. It returns -1 when its
         // level and owned count are both whole stacks, or when their sum is.
         if (counter == 0) {
            if (item.getLevel() % 99 == 0 && ItemManager.getInstance().countItemCode(item.getItemId()) % 99 == 0) {
               return -1;
            }

            if ((item.getLevel() + ItemManager.getInstance().countItemCode(item.getItemId())) % 99 == 0) {
               return -1;
            }
         }

         // A non-consumable may reach a level of 1 only while a slot remains.
         if (!item.isConsumable()) {
            return counter > 0 ? 1 : 0;
         } else {
            if (ItemManager.getInstance().getFreeSlots() >= 0) {
               int usedAmount = ItemManager.getInstance().countItemCode(item.getItemId());
               if (counter >= 0) {
                  // The total is the whole stacks already selected plus the remaining free slots,
                  // at 99 each, plus room in a partial stack when one exists or the selection
                  // leaves one. Example: 3 free slots, level 100, nothing owned: counter is 1
                  // after the loop, (1+1)*99 = 198, plus 99 gives 297.
                  total = ((int)Math.floor(item.getLevel() / 99.0) + counter) * 99;
                  int remainder = usedAmount % 99;
                  if (remainder != 0 || item.getLevel() % 99 != 0 && item.getLevel() > 0) {
                     total += 99 - remainder;
                  }
               }
            }

            // More than 10 free slots left caps the answer at 990, the same ceiling checked above.
            if (counter > 10) {
               return 990;
            }

            return total;
         }
      }
   }

   /**
    * Sets an absolute level when bulk mode is off. It counts slots like tryBuyStep, with the
    * target in place of this item's level. The cap is 99 for a consumable with room, the space
    * left in its partial stack without room, or 1 or 0 for a non-consumable. The clamped value is
    * always written.
    */
   private int setBuyAmount(Item item, int delta) {
      int counter = ItemManager.getInstance().getFreeSlots();

      int maxAllowed;
      // The loop index is kept in maxAllowed, which is overwritten with the cap right after the
      // loop.
      for (maxAllowed = 0; maxAllowed < ((Vector)this.categoryItems.get(this.category)).size() && counter >= 0; ++maxAllowed) {
         Item current = (Item)((Vector)this.categoryItems.get(this.category)).get(maxAllowed);
         int effectiveLevel;
         if (item.getItemId() == current.getItemId()) {
            effectiveLevel = delta;
         } else {
            effectiveLevel = current.getLevel();
         }

         if (!current.isConsumable()) {
            if (effectiveLevel > 0) {
               --counter;
            }
         } else {
            int usedAmount = ItemManager.getInstance().countItemCode(current.getItemId()) % 99;
            if (usedAmount == 0 && effectiveLevel > 0 || usedAmount + effectiveLevel > 99) {
               --counter;
            }
         }
      }

      if (item.isConsumable()) {
         if (counter >= 0) {
            maxAllowed = 99;
         } else {
            int usedAmount = ItemManager.getInstance().countItemCode(item.getItemId()) % 99;
            if (usedAmount != 0) {
               maxAllowed = 99 - usedAmount;
            } else {
               maxAllowed = 0;
            }
         }
      } else if (counter >= 0) {
         maxAllowed = 1;
      } else {
         maxAllowed = 0;
      }

      // Returns 1 when the cap is 0, or when the target reaches a cap the level already holds,
      // which is how a repeated MAX press is noticed. Example: a non-consumable at 0 with one free
      // slot and target 1 becomes 1 and returns 0; the same call again finds cap 1 equal to the
      // level and returns 1.
      boolean overflow = maxAllowed == 0;
      if (delta >= maxAllowed) {
         if (maxAllowed == item.getLevel()) {
            overflow = true;
         }
         delta = maxAllowed;
      }

      item.setLevel(delta);
      return overflow ? 1 : 0;
   }

   /**
    * Bulk-mode absolute setter reached through setItemAmount. Lowering is always allowed, raising
    * is clamped to maxAmount, and -1 from maxAmount returns 1 with the level unchanged.
    */
   private int setSellAmount(Item item, int delta) {
      int i;
      Item current;
      // A target of 0, when an entry with this item's id is selected in the list, clears the item
      // at once, before maxAmount can refuse.
      for (i = 0; i < ((Vector)this.categoryItems.get(this.category)).size(); ++i) {
         current = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
         if (delta == 0 && current.getLevel() > 0 && item.getItemId() == current.getItemId()) {
            item.setLevel(0);
            return 0;
         }
      }

      i = this.maxAmount(item);
      // Shrinking skips the space check. Example: level 50 and target 20 set 20 even when
      // maxAmount would return -1.
      if (item.getLevel() > delta) {
         item.setLevel(delta);
         return 0;
      } else if (i == -1) {
         return 1;
      } else {
         // Growing clamps to maxAmount. Example: maxAmount 297 with target 400 sets 297.
         item.setLevel(delta >= i ? i : delta);
         return 0;
      }
   }

   /**
    * Appends a stock entry built from the item's info to list categoryType, which createLists must
    * already have made; ids without info are dropped silently. The slot count comes from
    * info.durability, and a price of 0 falls back to info.power.
    */
   public void addItem(int itemId, int price, int categoryType) {
      ItemInfo info = NativeConnection.getItemInfo(itemId);
      if (info != null) {
         Item item = new Item(info);
         item.setSlotCount((short)info.durability);
         if (price != 0) {
            item.resetSellPrice(price);
         } else {
            item.resetSellPrice(info.power);
         }

         ((Vector)this.categoryItems.get(categoryType)).add(item);
      }
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Replaces all stock with count empty lists, so items added before are lost; valid categories
    * then run from 0 to count-1.
    */
   public void createLists(int count) {
      this.categoryItems = new Vector();

      for (int i = 0; i < count; ++i) {
         this.categoryItems.add(new Vector());
      }

   }

   /**
    * One-step raise for the cursor row when bulk mode is off, cycling to 0 at its limit. Items
    * that are not equipment stop at 99; equipment toggles between 0 and 1.
    */
   void increaseBuy() {
      this.cursor = this.buyScroll.getSelectedIndex();
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      if (!item.isEquipment()) {
         if (item.getLevel() >= 99) {
            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         // For a refused step, the first refusal after entering the tab raises error 1 and keeps
         // the level; the next refusal drops it to 0.
         if (this.changeItemAmount(item, 1) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
               return;
            }

            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         // The new total must be nonzero and within money. A zero total takes the same path as an
         // unaffordable one and drops the row to 0.
         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         // Error 2 is raised only when even one unit is unaffordable; raising an existing amount
         // past the money cycles it back to 0 with no message.
         if (item.getLevel() == 1) {
            this.errorCode = 2;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
      } else {
         if (item.getLevel() >= 1) {
            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         if (this.changeItemAmount(item, 1) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
               return;
            }

            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
         this.errorCode = 2;
      }

   }

   /**
    * Bulk-mode variant of increaseBuy, picked by handleInput when bulkBuyMode is 1. It has the
    * same checks and cycling, with 990 as the cap for items that are not equipment.
    */
   void increaseBuyLarge() {
      this.cursor = this.buyScroll.getSelectedIndex();
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      if (!item.isEquipment()) {
         if (item.getLevel() >= 990) {
            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         if (this.changeItemAmount(item, 1) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
               return;
            }

            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         if (item.getLevel() == 1) {
            this.errorCode = 2;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
      } else {
         if (item.getLevel() >= 1) {
            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         if (this.changeItemAmount(item, 1) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
               return;
            }

            this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
            return;
         }

         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
         this.errorCode = 2;
      }

   }

   /**
    * Per-frame step: applies a requested screen switch, runs the error box and scroller of the
    * current screen, then follows the native shop state through messageBox.
    */
   public void update() {
      if (this.mode != this.pendingMode) {
         // Entry work runs only on a real change, so setting pendingMode to the current mode does
         // nothing here.
         switch(this.pendingMode) {
         case 1:
            // Entering the buy list from anywhere but its confirm panel clears every buy amount in
            // the category. A return from mode 2 after a "no" keeps the selection.
            if (this.mode != 2) {
               for(int i = 0; i < ((Vector)this.categoryItems.get(this.category)).size(); ++i) {
                  Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
                  if (item.getLevel() > 0) {
                     item.setLevel(0);
                  }
               }

               this.recalcTotals();
               this.buyScroll.resetScroll();
            }

            // Every entry to a list tab, including a return from its confirm panel, arms the
            // one-time limit message again.
            this.limitHit = true;
            break;
         case 2:
            // The snapshot of rows with an amount is taken once on entry; later changes to the
            // lists are not added to it.
            this.confirmBuyItems = new Vector();

            for(int i = 0; i < ((Vector)this.categoryItems.get(this.category)).size(); ++i) {
               if (((Item)((Vector)this.categoryItems.get(this.category)).get(i)).getLevel() > 0) {
                  this.confirmBuyItems.add((Item)((Vector)this.categoryItems.get(this.category)).get(i));
               }
            }

            this.sellScroll.resetScroll();
            this.confirmPending = false;
            break;
         case 3:
         case 6:
         default:
            break;
         case 4:
            // Same rule for the sell list: amounts survive only a return from the sell confirm.
            if (this.mode != 5) {
               for(int i = 0; i < this.sellItems.size(); ++i) {
                  Item item = (Item)this.sellItems.get(i);
                  if (item.getLevel() > 0) {
                     item.setLevel(0);
                  }
               }

               this.buyScroll.resetScroll();
               this.recalcTotals();
            }

            this.limitHit = true;
            break;
         case 5:
            this.confirmSellItems = new Vector();

            for(int i = 0; i < this.sellItems.size(); ++i) {
               if (((Item)this.sellItems.get(i)).getLevel() > 0) {
                  this.confirmSellItems.add((Item)this.sellItems.get(i));
               }
            }

            this.sellScroll.resetScroll();
            this.confirmPending = false;
            break;
         case 7:
            if (this.mode != 8) {
               // Fresh all-false flags drop every earlier buyback check, matching the current
               // buyback list length.
               this.checked = new boolean[this.buybackItems.size()];
               this.buyScroll.resetScroll();
            }

            this.limitHit = true;
            break;
         case 8:
            this.confirmBuybackItems = new Vector();

            for(int i = 0; i < this.buybackItems.size(); ++i) {
               if (this.checked[i]) {
                  this.confirmBuybackItems.add((Item)this.buybackItems.get(i));
               }
            }

            this.sellScroll.resetScroll();
            this.confirmPending = false;
         }

         // The new screen takes effect from here; the rest of this update and later draws use it.
         this.mode = this.pendingMode;
      }

      switch(this.mode) {
      case 1:
         String message;
         // Error box life cycle: the first update with errorCode set opens the box and later
         // updates leave it open. Once it is answered, the code is cleared and the box closed.
         // Flags 0 keep it apart from the wait box, and any code other than 2 shows the same text
         // as code 1.
         if (this.errorCode != 0) {
            if (this.messageBox.isFinished()) {
               this.errorCode = 0;
               this.messageBox.close();
            } else if (!this.messageBox.isOpen()) {
               message = ISFramework.getString("shop_cant_have");
               if (this.errorCode == 1) {
                  message = ISFramework.getString("shop_cant_have");
               } else if (this.errorCode == 2) {
                  message = ISFramework.getString("shop_not_enough_money");
               }

               String[] dialog = new String[]{"", message, ""};
               this.messageBox.showMessage(dialog, "OK");
               this.messageBox.setFlags(0);
            }
         }

         // In bulk mode the typed amount is polled on each update while the buy list is shown, so
         // a finished text entry is applied without a touch.
         if (GameConfig.bulkBuyMode == 1) {
            this.readTypedAmount();
         }

         // The scroller gets the row count of the shown list each frame so it can keep scrolling
         // within the list.
         this.buyScroll.update(((Vector)this.categoryItems.get(this.category)).size());
         break;
      case 2:
         this.sellScroll.update(this.confirmBuyItems.size());
         break;
      case 4:
         if (this.errorCode != 0) {
            if (this.messageBox.isFinished()) {
               this.errorCode = 0;
               this.messageBox.close();
            } else if (!this.messageBox.isOpen() && this.errorCode == 3) {
               String[] dialog = new String[]{"", ISFramework.getString("shop_cant_sell_spina1"), ISFramework.getString("shop_cant_sell")};
               this.messageBox.showMessage(dialog, "OK");
               this.messageBox.setFlags(0);
            }
         }

         this.buyScroll.update(this.sellItems.size());
         break;
      case 5:
         this.sellScroll.update(this.confirmSellItems.size());
         break;
      case 7:
         if (this.errorCode != 0) {
            if (this.messageBox.isFinished()) {
               this.errorCode = 0;
               this.messageBox.close();
            } else if (!this.messageBox.isOpen()) {
               message = ISFramework.getString("shop_cant_have");
               if (this.errorCode == 1) {
                  message = ISFramework.getString("shop_cant_have");
               } else if (this.errorCode == 2) {
                  message = ISFramework.getString("shop_not_enough_money");
               }

               String[] dialog = new String[]{"", message, ""};
               this.messageBox.showMessage(dialog, "OK");
               this.messageBox.setFlags(0);
            }
         }

         this.buyScroll.update(this.buybackItems.size());
         break;
      case 8:
         this.sellScroll.update(this.confirmBuybackItems.size());
      case 3:
      case 6:
      }

      // Shop state 1 is a request in progress: the wait box (flags 1) is opened once and stays
      // until state 2 replaces it.
      int shopState = NativeConnection.getShopState();
      if (shopState == 1 && !this.messageBox.isOpen()) {
         String[] dialog = new String[]{ISFramework.getString("shop_connnect"), ISFramework.getString("shop_wait_maru")};
         this.messageBox.showMessage(dialog);
         this.messageBox.setFlags(1);
      } else if (shopState == 2) {
         // Bit 0 clear means the result box from a previous frame is showing (or was just
         // answered, which closes it). Anything else, including the waiting box, is replaced with
         // the result text.
         if ((this.messageBox.isOpen() || this.messageBox.isFinished()) && (this.messageBox.getFlags() & 1) == 0) {
            // Once the result is answered, totals are rebuilt, soldTotal is cleared and the native
            // shop is reset for the next order. The sell list is refetched so rows follow the
            // changed inventory, and the cursor is cleared because row indices changed.
            if (this.messageBox.isFinished()) {
               this.recalcTotals();
               this.soldTotal = 0L;
               NativeConnection.shopInit();
               // A return to a list tab with its tab colors is asked for only when a confirm panel
               // is still half-confirmed; submitBuy, submitSell and the buyback order already
               // clear confirmPending and ask for the list.
               if (this.mode == 5 && this.confirmPending) {
                  this.pendingMode = 4;
                  this.buyColor = -6515564;
                  this.sellColor = -1;
                  this.buybackColor = -6515564;
               } else if (this.mode == 2 && this.confirmPending) {
                  this.pendingMode = 1;
                  this.buyColor = -1;
                  this.sellColor = -6515564;
                  this.buybackColor = -6515564;
               } else if (this.mode == 8 && this.confirmPending) {
                  this.pendingMode = 7;
                  this.buyColor = -6515564;
                  this.sellColor = -6515564;
                  this.buybackColor = -1;
               }

               ItemManager.getInstance().clearAllFlags();
               this.sellItems = ItemManager.getInstance().getFilteredItems(6, 170);
               this.cursor = -1;
               this.messageBox.close();
            }
         } else {
            String[] dialog = new String[]{"", "", ""};
            // Result 0 shows the thank-you text. Any other result shows the cannot-sell text,
            // replaced by the two money-cap lines when money plus the sold value would pass
            // Integer.MAX_VALUE.
            if (NativeConnection.getShopResult() == 0) {
               dialog[1] = ISFramework.getString("shop_thank");
            } else {
               dialog[1] = ISFramework.getString("shop_cant_sell");
               if (PlayerActor.getInstance().money + this.soldTotal > Integer.MAX_VALUE) {
                  dialog[1] = ISFramework.getString("shop_cant_sell_spina1");
                  dialog[2] = ISFramework.getString("shop_cant_sell_spina2");
               }
            }

            this.messageBox.showMessage(dialog, "OK");
            this.messageBox.setFlags(0);
         }
      }

      this.messageBox.update();
      // A back press asks for mode 0, which getMode reports after the next update.
      if (InputLock.isBackPressed()) {
         InputLock.consume();
         this.pendingMode = 0;
      }

   }

   /**
    * Leaves the screen: sets the chat log state, clears inventory flags, zeroes the buy amounts of
    * the current category and frees the main layout. The size check lets it run before createLists
    * or with a category that has no list.
    */
   public void reset() {
      ChatLog.getInstance().setState(4);
      ItemManager.getInstance().clearAllFlags();
      if (this.categoryItems != null && this.categoryItems.size() > this.category) {
         Vector itemList = (Vector)this.categoryItems.get(this.category);

         for(int i = 0; i < itemList.size(); ++i) {
            ((Item)itemList.get(i)).setLevel(0);
         }
      }

      this.releaseResources();
   }

   /**
    * Deletes the main layout file that load opened.
    */
   public void releaseResources() {
      NativeUImanager.deleteSsaFile(SSA_FILES[0]);

      for(int i = 0 + 1 + 4; i < BMP_FILES.length; ++i) {
      }

   }

   /**
    * Update runs before draw, so a screen switch or result box from this frame is drawn at once.
    */
   public void updateAndDraw() {
      this.update();
      this.draw();
   }

   /**
    * Draws the main layout, tabs, money and total, then the list for the current mode. On top goes
    * either the info dialog or a confirm panel, and the message box comes last so it covers
    * everything.
    */
   public void draw() {
      Painter.setFontSize(this.titleHeight);
      Painter.setColor(-1);
      NativeUImanager.gotoFrame(SSA_FILES[0], frameIndex);
      NativeUImanager.drawSsaOne(SSA_FILES[0]);
      Painter.drawPartText(this.title, SSA_FILES[0], "shoptitle_str");
      Painter.drawPartText(ISFramework.getString("shop_out"), SSA_FILES[0], "escape_str");
      Painter.setColor(this.buyColor);
      Painter.drawPartTextCentered(ISFramework.getString("shop_buy_string"), SSA_FILES[0], "buy_center");
      Painter.setColor(this.sellColor);
      Painter.drawPartTextCentered(ISFramework.getString("shop_sell_string"), SSA_FILES[0], "sell_center");
      // The buyback tab label is drawn only when buyback is enabled.
      if (GameConfig.buybackEnabled == 1) {
         Painter.setColor(this.buybackColor);
         Painter.drawPartTextCentered(ISFramework.getString("shop_buyback_string"), SSA_FILES[0], "buyback_center");
      }

      Painter.setColor(-1);
      Painter.drawPartText(ISFramework.getString("shop_money"), SSA_FILES[0], "playermoney_str");
      Painter.drawPartTextRight(String.format("%1$,d", PlayerActor.getInstance().money) + "s", SSA_FILES[0], "playermoneynum_str");
      Painter.drawPartText(ISFramework.getString("shop_total"), SSA_FILES[0], "totalmoney_str");
      // The enter label uses -1 when the tab's total is above zero and -6515564 otherwise, the
      // same pair used for active and inactive tabs.
      if (this.mode == 1) {
         if (this.totals[0] > 0L) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("shop_enter"), SSA_FILES[0], "enter_center");
      } else if (this.mode == 4) {
         if (this.totals[1] > 0L) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("shop_enter"), SSA_FILES[0], "enter_center");
      } else if (this.mode == 7) {
         if (this.totals[2] > 0L) {
            Painter.setColor(-1);
         } else {
            Painter.setColor(-6515564);
         }

         Painter.drawPartTextCentered(ISFramework.getString("shop_enter"), SSA_FILES[0], "enter_center");
      }

      Painter.setColor(-1);
      // Confirm modes keep drawing their list below the panel: 2 shares the buy list with 1, 5 the
      // sell list with 4, and 8 the buyback list with 7.
      switch(this.mode) {
      case 1:
      case 2: {
         Painter.drawPartTextRight(String.format("%1$,d", this.totals[0]) + "s", SSA_FILES[0], "totalmoneynum_str");
         int[] clipRect = this.buyScroll.getClipRect();
         int itemHeight = this.buyScroll.getRowHeight();
         int numItems = ((Vector)this.categoryItems.get(this.category)).size();
         int scrollPixels = this.buyScroll.getScrollOffset();
         int startIndex = this.buyScroll.getFirstVisibleIndex();
         // At most 7 rows get content: 6 visible rows plus one partly scrolled in. Row backgrounds
         // run to at least index 6, so a short list still fills the view. Example: 3 items from
         // row 0 give content rows 0 to 2 and backgrounds 0 to 5.
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         NativeUImanager.gotoFrame(SSA_FILES[1], 1);
         Painter.setFontSize(this.titleHeight);
         int startIndex2 = Math.max(endIndex, 6);
         // Row height and scroll offset are in layout units, scaled by the screen's Y scale into
         // pixels. Each row moves the whole row layout, and part positions are read after the
         // move.
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] nameRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemname_str");
               int[] priceRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemprice_str");
               int[] amountRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemnum_str");
               Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(i);
               if (item.isEquipment()) {
                  // The name color depends on equipment slot count (more than one slot has its own
                  // color when multiSlotColoring is 1), on category 6 for other items, or is -1 by
                  // default.
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(nameRect[0], nameRect[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format("%1$d", item.getBuyPrice()) + "s", priceRect[2], priceRect[1]);
               // Shows the chosen level on the left of the amount part and, on the right, the
               // owned count through the shop_buy_itemnum format.
               Painter.drawStringRight(String.format("%1$2d ", item.getLevel()), amountRect[0], amountRect[1]);
               Painter.drawStringRight(String.format(ISFramework.getString("shop_buy_itemnum"), ItemManager.getInstance().countItemCode(item.getItemId())), amountRect[2], amountRect[1]);
               int[] minRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "min_hit");
               int[] maxRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "max_hit");
               // Draws the MIN and MAX boxes: a full box in the first color, then the same box 4
               // pixels smaller and 2 pixels in, in the second color, which leaves a 2-pixel
               // outline.
               ColorRect colorRect = new ColorRect(minRect[0], minRect[1], minRect[2] - minRect[0], minRect[3] - minRect[1]);
               colorRect.setColors(-1, -1, -1, -1);
               colorRect.draw();
               colorRect.setPosition(maxRect[0], maxRect[1]);
               colorRect.draw();
               colorRect.setColors(-16777216, -16777216, -16777216, -16777216);
               colorRect.setSize(minRect[2] - minRect[0] - 4, minRect[3] - minRect[1] - 4);
               colorRect.setPosition(minRect[0] + 2, minRect[1] + 2);
               colorRect.draw();
               colorRect.setPosition(maxRect[0] + 2, maxRect[1] + 2);
               colorRect.draw();
               Painter.drawPartTextCentered("MIN", SSA_FILES[1], "min_center");
               Painter.drawPartTextCentered("MAX", SSA_FILES[1], "max_center");
               // The cursor row gets a fill over its frame part, drawn after the row content so it
               // lies on top.
               if (i == this.cursor) {
                  int[] framePart = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitem_frame0");
                  colorRect.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                  colorRect.setPosition(framePart[0], framePart[1]);
                  colorRect.setSize(framePart[2] - framePart[0], framePart[3] - framePart[1]);
                  colorRect.draw();
               }
            }
         }

         // Moving the row layout back to its origin keeps it in place for the info dialog, the
         // confirm panels and the hit tests that read its parts later.
         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
         break;
      }
      case 3:
      case 6:
      default:
         break;
      case 4:
      case 5: {
         Painter.drawPartTextRight(String.format("%1$,d", this.totals[1]) + "s", SSA_FILES[0], "totalmoneynum_str");
         int[] clipRect = this.buyScroll.getClipRect();
         int itemHeight = this.buyScroll.getRowHeight();
         int numItems = this.sellItems.size();
         int scrollPixels = this.buyScroll.getScrollOffset();
         int startIndex = this.buyScroll.getFirstVisibleIndex();
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         NativeUImanager.gotoFrame(SSA_FILES[1], 1);
         Painter.setFontSize(this.titleHeight);
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();
         int startIndex2 = Math.max(endIndex, 6);

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] nameRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemname_str");
               int[] priceRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemprice_str");
               int[] amountRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitemnum_str");
               Item item = (Item)this.sellItems.get(i);
               if (item.isEquipment()) {
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(nameRect[0], nameRect[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format("%1$d", item.getBuyPrice()) + "s", priceRect[2], priceRect[1]);
               // Sell rows show the chosen level against getDisplayCount, which the sell buttons
               // use as the most that can be sold.
               Painter.drawStringCenter(String.format(ISFramework.getString("shop_sell_itemnum"), item.getLevel(), item.getDisplayCount()), amountRect[0], amountRect[1]);
               int[] minRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "min_hit");
               int[] maxRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "max_hit");
               ColorRect colorRect = new ColorRect(minRect[0], minRect[1], minRect[2] - minRect[0], minRect[3] - minRect[1]);
               colorRect.setColors(-1, -1, -1, -1);
               colorRect.draw();
               colorRect.setPosition(maxRect[0], maxRect[1]);
               colorRect.draw();
               colorRect.setColors(-16777216, -16777216, -16777216, -16777216);
               colorRect.setSize(minRect[2] - minRect[0] - 4, minRect[3] - minRect[1] - 4);
               colorRect.setPosition(minRect[0] + 2, minRect[1] + 2);
               colorRect.draw();
               colorRect.setPosition(maxRect[0] + 2, maxRect[1] + 2);
               colorRect.draw();
               if (i == this.cursor) {
                  int[] framePart = NativeUImanager.getPartsPosition(SSA_FILES[1], "shopitem_frame0");
                  colorRect.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                  colorRect.setPosition(framePart[0], framePart[1]);
                  colorRect.setSize(framePart[2] - framePart[0], framePart[3] - framePart[1]);
                  colorRect.draw();
               }

               Painter.drawPartTextCentered("MIN", SSA_FILES[1], "min_center");
               Painter.drawPartTextCentered("MAX", SSA_FILES[1], "max_center");
            }
         }

         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
         break;
      }
      case 7:
      case 8: {
         Painter.drawPartTextRight(String.format("%1$,d", this.totals[2]) + "s", SSA_FILES[0], "totalmoneynum_str");
         int[] clipRect = this.buyScroll.getClipRect();
         int itemHeight = this.buyScroll.getRowHeight();
         int numItems = this.buybackItems.size();
         int scrollPixels = this.buyScroll.getScrollOffset();
         int startIndex = this.buyScroll.getFirstVisibleIndex();
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         // Buyback rows use frame 5, which has a check box and no MIN or MAX buttons.
         NativeUImanager.gotoFrame(SSA_FILES[1], 5);
         Painter.setFontSize(this.titleHeight);
         int startIndex2 = Math.max(endIndex, 6);
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] nameRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "buybackname_str");
               int[] priceRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "buybackprice_str");
               int[] amountRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "buybacknum_str");
               Item item = (Item)this.buybackItems.get(i);
               if (item.isEquipment()) {
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(nameRect[0], nameRect[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format("%1$d", item.getBuyPrice()) + "s", priceRect[2], priceRect[1]);
               Painter.drawStringRight(String.format("%1$2d ", item.getLevel()), amountRect[2], amountRect[1]);
               int[] checkRect = NativeUImanager.getPartsPosition(SSA_FILES[1], "buyback_check_hit");
               ColorRect colorRect = new ColorRect(checkRect[0], checkRect[1], checkRect[2] - checkRect[0], checkRect[3] - checkRect[1]);
               colorRect.setColors(-1, -1, -1, -1);
               colorRect.draw();
               colorRect.setColors(-16777216, -16777216, -16777216, -16777216);
               colorRect.setSize(checkRect[2] - checkRect[0] - 4, checkRect[3] - checkRect[1] - 4);
               colorRect.setPosition(checkRect[0] + 2, checkRect[1] + 2);
               colorRect.draw();
               // The check mark appears only when the entry's flag in checked is set; checked
               // shares buybackItems' indices.
               if (this.checked[i]) {
                  Painter.drawPartTextCentered(ISFramework.getString("shop_buyback_checkmark"), SSA_FILES[1], "buyback_check_center");
               }

               if (i == this.cursor) {
                  int[] framePart = NativeUImanager.getPartsPosition(SSA_FILES[1], "buyback_frame0");
                  colorRect.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                  colorRect.setPosition(framePart[0], framePart[1]);
                  colorRect.setSize(framePart[2] - framePart[0], framePart[3] - framePart[1]);
                  colorRect.draw();
               }
            }
         }

         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
      }
      }

      if (this.showDialog) {
         NativeUImanager.gotoFrame(SSA_FILES[1], 2);
         NativeUImanager.drawSsaOne(SSA_FILES[1]);
         int[] descPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "dialog_str");
         // Info text is a 3-column grid: each column is a third of the part's width, rows step by
         // lineHeight, and the third column is shifted 50 pixels left. Example: entry 7 lands in
         // column 1 of row 2.
         int columnStride = (descPos[2] - descPos[0]) / 3;
         String[] infoLines;
         if (this.dialogItem.isEquipment()) {
            if (this.mode == 1) {
               infoLines = this.buildDetailLines(this.dialogItem, false);
            } else {
               infoLines = this.buildDetailLines(this.dialogItem, true);
            }
         } else if (this.mode == 1) {
            infoLines = this.buildSimpleLines(this.dialogItem, false);
         } else {
            infoLines = this.buildSimpleLines(this.dialogItem, true);
         }

         for(int j = 0; j < infoLines.length; ++j) {
            int columnIndex = j % 3;
            if (columnIndex == 0) {
               Painter.drawString(infoLines[j], descPos[0] + columnIndex * columnStride, descPos[1] + j / 3 * this.lineHeight);
            } else if (columnIndex == 1) {
               Painter.drawString(infoLines[j], descPos[0] + columnIndex * columnStride, descPos[1] + j / 3 * this.lineHeight);
            } else if (columnIndex == 2) {
               Painter.drawString(infoLines[j], descPos[0] + columnIndex * columnStride - 50, descPos[1] + j / 3 * this.lineHeight);
            }
         }

         // Only the even entries of getComments are drawn, one per row starting at row 4, below
         // the four grid rows.
         String[] descLines = this.dialogItem.getComments();

         for(int k = 0; k < descLines.length; k += 2) {
            Painter.drawString(descLines[k], descPos[0], descPos[1] + (k / 2 + 4) * this.lineHeight);
         }

         Painter.drawPartTextCentered(ISFramework.getString("shop_explanation_close"), SSA_FILES[1], "close_center");
      } else if (this.mode == 5) {
         NativeUImanager.gotoFrame(SSA_FILES[1], 3);
         NativeUImanager.drawSsaOne(SSA_FILES[1]);
         Painter.drawPartTextCentered(ISFramework.getString("shop_sell_confirm"), SSA_FILES[1], "confirm_center");
         // With quickConfirm 1, both buttons are drawn in -1 for a one-tap confirm. Otherwise the
         // button to press next is -1 and the other -6515564, and which one is drawn first swaps
         // with confirmPending.
         if (GameConfig.quickConfirm == 1) {
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
         } else if (this.confirmPending) {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
         } else {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
         }

         int[] itemPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_center");
         int[] detailPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_str");
         int detailColumnStride = (detailPos[2] - detailPos[0]) / 3;
         // The sell panel shows the sale total and, below, the money after the sale; the buy and
         // buyback panels show money minus their total instead.
         Painter.drawStringCenter(String.format(ISFramework.getStringArray("shop_confirm_sell")[0], this.totals[1], ISFramework.getString("shop_sell_string")), itemPos[0], itemPos[1]);
         Painter.drawStringCenter(ISFramework.getStringArray("shop_confirm_sell")[1], itemPos[0], itemPos[1] + this.lineHeight);
         Painter.drawStringCenter(String.format(ISFramework.getString("shop_confirm_sell_price"), ISFramework.getString("shop_sell_string")), detailPos[0] + detailColumnStride, itemPos[1] + this.lineHeight * 2);
         Painter.drawStringCenter(String.format("%1$,ds", PlayerActor.getInstance().money + this.totals[1]), detailPos[0] + detailColumnStride * 2, itemPos[1] + this.lineHeight * 2);
         int[] clipRect = this.sellScroll.getClipRect();
         int itemHeight = this.sellScroll.getRowHeight();
         int numItems = this.confirmSellItems.size();
         int scrollPixels = this.sellScroll.getScrollOffset();
         int startIndex = this.sellScroll.getFirstVisibleIndex();
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         Painter.setFontSize(this.titleHeight);
         // Confirm rows use frame 4 of the row layout, scrolled by sellScroll, with the same
         // 7-content, 6-background row rule as the lists.
         NativeUImanager.gotoFrame(SSA_FILES[1], 4);
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();
         int startIndex2 = Math.max(endIndex, 6);

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] itemGlyphPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_item_name_str");
               Item item = (Item)this.confirmSellItems.get(i);
               if (item.isEquipment()) {
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(itemGlyphPos[0], itemGlyphPos[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format(ISFramework.getString("shop_confirm_itemnum"), item.getLevel()), itemGlyphPos[2], itemGlyphPos[1]);
               Painter.setColor(-1);
            }
         }

         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
      } else if (this.mode == 2) {
         NativeUImanager.gotoFrame(SSA_FILES[1], 3);
         NativeUImanager.drawSsaOne(SSA_FILES[1]);
         Painter.drawPartTextCentered(ISFramework.getString("shop_buy_confirm"), SSA_FILES[1], "confirm_center");
         if (GameConfig.quickConfirm == 1) {
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
         } else if (this.confirmPending) {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
         } else {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
         }

         int[] commentPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_center");
         int[] itemPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_str");
         int itemColumnStride = (itemPos[2] - itemPos[0]) / 3;
         Painter.drawStringCenter(String.format(ISFramework.getStringArray("shop_confirm_buy")[0], this.totals[0], ISFramework.getString("shop_buy_string")), commentPos[0], commentPos[1]);
         Painter.drawStringCenter(ISFramework.getStringArray("shop_confirm_buy")[1], commentPos[0], commentPos[1] + this.lineHeight);
         Painter.drawStringCenter(String.format(ISFramework.getString("shop_confirm_buy_price"), ISFramework.getString("shop_buy_string")), itemPos[0] + itemColumnStride, commentPos[1] + this.lineHeight * 2);
         Painter.drawStringCenter(String.format("%1$,ds", PlayerActor.getInstance().money - this.totals[0]), itemPos[0] + itemColumnStride * 2, commentPos[1] + this.lineHeight * 2);
         int[] clipRect = this.sellScroll.getClipRect();
         int itemHeight = this.sellScroll.getRowHeight();
         int numItems = this.confirmBuyItems.size();
         int scrollPixels = this.sellScroll.getScrollOffset();
         int startIndex = this.sellScroll.getFirstVisibleIndex();
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         Painter.setFontSize(this.titleHeight);
         NativeUImanager.gotoFrame(SSA_FILES[1], 4);
         int startIndex2 = Math.max(endIndex, 6);
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] itemGlyphPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_item_name_str");
               Item item = (Item)this.confirmBuyItems.get(i);
               if (item.isEquipment()) {
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(itemGlyphPos[0], itemGlyphPos[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format(ISFramework.getString("shop_confirm_itemnum"), item.getLevel()), itemGlyphPos[2], itemGlyphPos[1]);
            }
         }

         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
      } else if (this.mode == 8) {
         NativeUImanager.gotoFrame(SSA_FILES[1], 3);
         NativeUImanager.drawSsaOne(SSA_FILES[1]);
         Painter.drawPartTextCentered(ISFramework.getString("shop_buyback_confirm"), SSA_FILES[1], "confirm_center");
         if (this.confirmPending) {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
         } else {
            Painter.setColor(-6515564);
            Painter.drawPartTextCentered(ISFramework.getString("yes"), SSA_FILES[1], "confirm_yes_center");
            Painter.setColor(-1);
            Painter.drawPartTextCentered(ISFramework.getString("no"), SSA_FILES[1], "confirm_no_center");
         }

         int[] itemPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_center");
         int[] detailPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_comment_str");
         int detailColumnStride = (detailPos[2] - detailPos[0]) / 3;
         Painter.drawStringCenter(String.format(ISFramework.getStringArray("shop_confirm_buyback")[0], this.totals[2], ISFramework.getString("shop_buyback_string")), itemPos[0], itemPos[1]);
         Painter.drawStringCenter(ISFramework.getStringArray("shop_confirm_buyback")[1], itemPos[0], itemPos[1] + this.lineHeight);
         Painter.drawStringCenter(String.format(ISFramework.getString("shop_confirm_buyback_price"), ISFramework.getString("shop_buyback_string")), detailPos[0] + detailColumnStride, itemPos[1] + this.lineHeight * 2);
         Painter.drawStringCenter(String.format("%1$,ds", PlayerActor.getInstance().money - this.totals[2]), detailPos[0] + detailColumnStride * 2, itemPos[1] + this.lineHeight * 2);
         int[] clipRect = this.sellScroll.getClipRect();
         int itemHeight = this.sellScroll.getRowHeight();
         int numItems = this.confirmBuybackItems.size();
         int scrollPixels = this.sellScroll.getScrollOffset();
         int startIndex = this.sellScroll.getFirstVisibleIndex();
         int endIndex = Math.min(startIndex + 7, numItems);
         Painter.setClip(clipRect);
         Painter.setFontSize(this.titleHeight);
         NativeUImanager.gotoFrame(SSA_FILES[1], 4);
         int startIndex2 = Math.max(endIndex, 6);
         float yOffset = (float)itemHeight * Painter.getScreenScale().getScaleY();
         float scrollOffset = (float)scrollPixels * Painter.getScreenScale().getScaleY();

         for(int i = startIndex; i < startIndex2; ++i) {
            NativeUImanager.setPosition(SSA_FILES[1], (int)((float)0 * Painter.getScreenScale().getScaleX()), (int)((float)i * yOffset - scrollOffset));
            NativeUImanager.drawSsaOne(SSA_FILES[1]);
            if (i < endIndex) {
               int[] itemGlyphPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "confirm_item_name_str");
               Item item = (Item)this.confirmBuybackItems.get(i);
               if (item.isEquipment()) {
                  if (GameConfig.multiSlotColoring != 1 || item.getSlotCount() <= 1) {
                     if (item.getSlotCount() > 0) {
                        Painter.setColor(-14774017);
                     } else {
                        Painter.setColor(-65536);
                     }
                  } else {
                     Painter.setColor(-3966);
                  }
               } else if (item.getCategory() == 6) {
                  Painter.setColor(-16711936);
               } else {
                  Painter.setColor(-1);
               }

               item.drawFull(itemGlyphPos[0], itemGlyphPos[1]);
               Painter.setColor(-1);
               Painter.drawStringRight(String.format(ISFramework.getString("shop_confirm_itemnum"), item.getLevel()), itemGlyphPos[2], itemGlyphPos[1]);
            }
         }

         NativeUImanager.setPosition(SSA_FILES[1], 0, 0);
         Painter.clearClip();
         Painter.setColor(-1);
      }

      this.messageBox.draw();
   }

   /**
    * True when the point lies strictly inside the part's rectangle, read as left, top, right,
    * bottom at the layout's current frame and position; points on an edge miss.
    */
   public boolean hitTest(String frame, String part, int x, int y) {
      int[] pos = NativeUImanager.getPartsPosition(frame, part);
      return pos[0] < x && pos[2] > x && pos[1] < y && pos[3] > y;
   }

   /**
    * Loads both layouts with their bitmaps and measures text size from the title part. Every flag,
    * total and color goes to the buy-list state, and native shop state is reset. It then sets up
    * the two scrollers, fetches the sell list and starts an empty buyback list, so buyback only
    * offers what is sold after this call.
    */
   public void load() {
      ChatLog.getInstance().setState(12);
      NativeUImanager.loadSsaFileB(AssetPaths.basePath, SSA_FILES[0], BMP_FILES[0], 2.0F);

      for(int i = 1; i < BMP_FILES.length; ++i) {
         NativeUImanager.AddBmpFile(AssetPaths.basePath, SSA_FILES[0], BMP_FILES[i]);
      }

      NativeUImanager.loadSsaFileB(AssetPaths.basePath, SSA_FILES[1], BMP_FILES[0], 1.0F);

      for(int i = 1; i < BMP_FILES.length; ++i) {
         NativeUImanager.AddBmpFile(AssetPaths.basePath, SSA_FILES[1], BMP_FILES[i]);
      }

      NativeUImanager.gotoFrame(SSA_FILES[0], frameIndex);
      int[] titlePos = NativeUImanager.getPartsPosition(SSA_FILES[0], "shoptitle_center");
      // titleHeight is the title part's bottom minus its top; lineHeight adds 4 pixels of spacing
      // to it.
      this.titleHeight = titlePos[3] - titlePos[1];
      this.lineHeight = this.titleHeight + 4;
      // Setting mode and pendingMode together means the first update runs no entry work, so buy
      // amounts and the list scroller are left as they are.
      this.mode = this.pendingMode = 1;
      this.buyColor = -1;
      this.sellColor = -6515564;
      this.buybackColor = -6515564;
      this.totals[0] = this.totals[1] = this.totals[2] = 0L;
      this.showDialog = false;
      this.confirmPending = false;
      this.limitHit = true;
      this.cursor = -1;
      this.errorCode = 0;
      this.messageBox.close();
      this.messageBox.init();
      NativeConnection.shopInit();
      // Each scroller is set up while its layout shows the frame holding its parts: the list
      // scroller in the main frame, the confirm scroller in frame 3 of the row layout.
      NativeUImanager.gotoFrame(SSA_FILES[0], frameIndex);
      this.buyScroll.setup(SSA_FILES[0], "shopmain_scroll_scroll_hit", "shopmain_scroll_viewport", "shopmain_scroll_singlesize", "shopmain_scroll_scroll_bar", "shopmain_scroll_bar_holder", "shopmain_scroll_bar_hit");
      this.buyScroll.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
      NativeUImanager.gotoFrame(SSA_FILES[1], 3);
      this.sellScroll.setup(SSA_FILES[1], "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
      this.sellScroll.setVisibleRows(6, ListScroller.ScrollEvent.TOUCH_UP);
      ItemManager.getInstance().clearAllFlags();
      this.sellItems = ItemManager.getInstance().getFilteredItems(6, 170);
      // checked is not allocated here; with an empty buyback list recalcTotals never indexes it,
      // and submitSell allocates it.
      this.buybackItems = new Vector();
   }

   /**
    * Sends the buy order. Each confirmed row with an amount is added to the native order and
    * zeroed, then the total and the buy call follow; bulk mode uses the second set of native
    * calls. The return to mode 1 comes from mode 2, so update keeps amounts, but they are already
    * zero.
    */
   void submitBuy() {
      this.pendingMode = 1;
      this.confirmPending = false;

      for(int i = 0; i < this.confirmBuyItems.size(); ++i) {
         Item item = (Item)this.confirmBuyItems.get(i);
         if (item.getLevel() > 0) {
            if (GameConfig.bulkBuyMode == 1) {
               NativeConnection.addBuyItem2(item.getItemId(), item.getLevel());
            } else {
               NativeConnection.addBuyItem(item.getItemId(), item.getLevel());
            }

            // Confirm rows are the same objects as the stock list, so this also clears the buy
            // list.
            item.setLevel(0);
         }
      }

      if (GameConfig.bulkBuyMode == 1) {
         // The long total is narrowed to int for the native call.
         NativeConnection.setBuyMoney((int)this.totals[0]);
         NativeConnection.shopBuy2();
      } else {
         NativeConnection.setBuyMoney((int)this.totals[0]);
         NativeConnection.shopBuy();
      }

   }

   /**
    * Sends every sell row with an amount, by uid. Each row is first cloned into buybackItems, so
    * the clone keeps the sold amount as its level, and then zeroed.
    */
   void submitSell() {
      this.pendingMode = 4;
      this.confirmPending = false;

      for(int i = 0; i < this.sellItems.size(); ++i) {
         Item item = (Item)this.sellItems.get(i);
         if (item.getLevel() > 0) {
            this.buybackItems.add(item.clone());
            NativeConnection.addSellItem(item.getUid(), item.getLevel());
            item.setLevel(0);
         }
      }

      // soldTotal and the money sent both read totals[1] before any recalcTotals, so they still
      // hold the value of the rows just zeroed.
      this.soldTotal = this.totals[1];
      NativeConnection.setSellMoney((int)this.totals[1]);
      NativeConnection.shopSell();
      // buybackItems grew, so checked is reallocated to the new length and all earlier checks are
      // lost.
      this.checked = new boolean[this.buybackItems.size()];
   }

   /**
    * Step dispatch: bulk mode uses the maxAmount-capped step, otherwise the per-stack step; both
    * return 1 when refused.
    */
   public int changeItemAmount(Item item, int i) {
      return GameConfig.bulkBuyMode == 1 ? this.tryBuyStepCapped(item, i) : this.tryBuyStep(item, i);
   }

   /**
    * Down button for the buy list when bulk mode is off: lowers by one, and from 0 jumps to the
    * largest amount that fits and can be paid.
    */
   void decreaseBuy() {
      this.cursor = this.buyScroll.getSelectedIndex();
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      if (item.getLevel() > 0) {
         item.setLevel(item.getLevel() - 1);
         this.recalcTotals();
      } else if (item.getLevel() == 0) {
         // Money left after the rest of the selection, read before the jump; the row is at 0 here,
         // so its own cost is not in the total.
         long available = PlayerActor.getInstance().money - this.totals[0];
         int originallevel = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getLevel();
         // Tries 99, clamped by space first; a space refusal raises error 1 once and leaves
         // whatever the setter wrote.
         if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 99) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
            }
         } else {
            this.recalcTotals();
            // If the clamped amount is too dear, takes as many as the money covers, capped so the
            // level stays within 99. Example: money 1000, nothing else selected and price 30 give
            // 33 units, a total of 990.
            if (this.totals[0] == 0L || PlayerActor.getInstance().money < this.totals[0]) {
               long price = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getBuyPrice();
               if (price <= available && available != 0L) {
                  int possible = (int)(available / price);
                  if (possible + originallevel > 99) {
                     possible = 99 - originallevel;
                  }

                  if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), possible) != 0) {
                     if (this.limitHit) {
                        this.errorCode = 1;
                        this.limitHit = false;
                     }
                  } else {
                     originallevel += possible;
                  }
               }

               // The final amount is the affordable count, or 0 when not even one unit can be
               // paid; unlike increaseSell, no money error is raised.
               this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), originallevel);
               this.recalcTotals();
            }
         }
      }

   }

   /**
    * Bulk-mode variant of decreaseBuy, with 990 in place of 99 for both the first try and the
    * affordable cap.
    */
   void decreaseBuyLarge() {
      this.cursor = this.buyScroll.getSelectedIndex();
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      if (item.getLevel() > 0) {
         item.setLevel(item.getLevel() - 1);
         this.recalcTotals();
      } else if (item.getLevel() == 0) {
         long available = PlayerActor.getInstance().money - this.totals[0];
         int originallevel = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getLevel();
         if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 990) != 0) {
            if (this.limitHit) {
               this.errorCode = 1;
               this.limitHit = false;
            }
         } else {
            this.recalcTotals();
            if (this.totals[0] == 0L || PlayerActor.getInstance().money < this.totals[0]) {
               long price = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getBuyPrice();
               if (price <= available && available != 0L) {
                  int possible = (int)(available / price);
                  if (possible + originallevel > 990) {
                     possible = 990 - originallevel;
                  }

                  if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), possible) != 0) {
                     if (this.limitHit) {
                        this.errorCode = 1;
                        this.limitHit = false;
                     }
                  } else {
                     originallevel += possible;
                  }
               }

               this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), originallevel);
               this.recalcTotals();
            }
         }
      }

   }

   /**
    * Returns the applied screen; 0 means an exit was requested by escape or back.
    */
   public int getMode() {
      return this.mode;
   }

   /**
    * Applies the number from the text input once it is finished. lastInput starts at the level
    * shown when the input opened, so an amount is applied only when the finished text differs.
    * Text that fails to parse is still stored there, so it is not parsed again.
    */
   void readTypedAmount() {
      if (ChatInput.isFinished()) {
         String typed = ChatInput.getText();
         if (!typed.equals(this.lastInput)) {
            this.lastInput = typed;
            int num;
            try {
               num = Integer.valueOf(typed);
            } catch (NumberFormatException e) {
               return;
            }
            // For items that are not equipment, the number is clamped to 990 and set. A zero or
            // unaffordable total then drops the row to 0, with error 2 only when the level is 1.
            // The cursor row is selectedItem, since both were set from one index when the input
            // opened.
            if (!this.selectedItem.isEquipment()) {
               if (num > 990) {
                  num = 990;
               }

               if (this.setItemAmount(this.selectedItem, num) == 0) {
                  this.recalcTotals();
                  if (this.totals[0] == 0L || PlayerActor.getInstance().money < this.totals[0]) {
                     if (this.selectedItem.getLevel() == 1) {
                        this.errorCode = 2;
                     }

                     this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
                  }
               }
            } else {
               // Equipment ignores the typed value and toggles like increaseBuy: a selected row
               // clears, otherwise one unit is added if space and money allow.
               if (this.selectedItem.getLevel() >= 1) {
                  this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
                  return;
               }

               if (this.changeItemAmount(this.selectedItem, 1) != 0) {
                  if (this.limitHit) {
                     this.errorCode = 1;
                     this.limitHit = false;
                     return;
                  }

                  this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
                  return;
               }

               this.recalcTotals();
               if (this.totals[0] == 0L || PlayerActor.getInstance().money < this.totals[0]) {
                  this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
                  this.errorCode = 2;
                  return;
               }
            }
         }
      }

   }

   /**
    * Handles this frame's touches. Returns true when the message box took them or escape was
    * pressed. Returns false otherwise, including while a shop request is in flight, when all
    * touches are ignored.
    */
   public boolean handleInput() {
      // An open box takes every touch, so nothing on the screen changes until it is answered.
      if (this.messageBox.isOpen()) {
         this.messageBox.handleTouch();
         return true;
      } else if (NativeConnection.getShopState() != 0) {
         return false;
      } else {
         NativeUImanager.gotoFrame(SSA_FILES[0], frameIndex);
         int hitCount = NativeUImanager.collectTouchEvents(SSA_FILES[0]);

         // hit results come in pairs: part name, then event type
         for(int hit = 0; hit < hitCount; hit += 2) {
            String touchName = NativeUImanager.touchEventNames[hit];
            String eventType = NativeUImanager.touchEventNames[hit + 1];
            if (eventType.equals("DOWN")) {
               // Tab touches only set the colors and ask for a switch; update does the entry work.
               // Inactive labels get 1895825407 here, while load and update use -6515564.
               if (touchName.equals("buy_hit")) {
                  ISFramework.consumeTouch(hit);
                  this.cursor = -1;
                  this.buyColor = -1;
                  this.sellColor = 1895825407;
                  this.buybackColor = 1895825407;
                  this.showDialog = false;
                  this.pendingMode = 1;
               } else if (touchName.equals("sell_hit")) {
                  ISFramework.consumeTouch(hit);
                  this.cursor = -1;
                  this.sellColor = -1;
                  this.buyColor = 1895825407;
                  this.buybackColor = 1895825407;
                  this.showDialog = false;
                  this.pendingMode = 4;
               } else if (touchName.equals("buyback_hit")) {
                  ISFramework.consumeTouch(hit);
                  this.cursor = -1;
                  this.sellColor = 1895825407;
                  this.buyColor = 1895825407;
                  this.buybackColor = -1;
                  this.showDialog = false;
                  this.pendingMode = 7;
               } else if (touchName.equals("enter_hit")) {
                  // Enter opens a confirm panel only when the tab's total is nonzero and, for buy
                  // and buyback, no more than the player's money.
                  ISFramework.consumeTouch(hit);
                  switch(this.mode) {
                  case 1:
                     if (this.totals[0] == 0L || PlayerActor.getInstance().money >= this.totals[0]) {
                        if (this.totals[0] == 0L) {
                           break;
                        }

                        this.pendingMode = 2;
                        this.confirmPending = false;
                     }
                     break;
                  case 2:
                  case 3:
                  case 5:
                  case 6:
                  default:
                     break;
                  case 4:
                     if (this.totals[1] > 0L) {
                        this.pendingMode = 5;
                        this.confirmPending = false;
                     }
                     break;
                  case 7:
                     if ((this.totals[2] == 0L || PlayerActor.getInstance().money >= this.totals[2]) && this.totals[2] != 0L) {
                        this.pendingMode = 8;
                        this.confirmPending = false;
                     }
                  }
               } else if (touchName.equals("escape_hit")) {
                  ISFramework.consumeTouch(hit);
                  this.pendingMode = 0;
                  // Returning at once skips the remaining touches and all list handling for this
                  // frame.
                  return true;
               }
            } else if (NativeUImanager.touchEventNames[hit + 1].equals("UP")) {
               touchName.equals("shopmain_scroll_scroll_hit");
            }
         }

         // While the info dialog shows, only its close button is handled and the list takes no
         // touches.
         if (this.showDialog) {
            NativeUImanager.gotoFrame(SSA_FILES[1], 2);
            hitCount = NativeUImanager.collectTouchEvents(SSA_FILES[1]);

            for(int hit = 0; hit < hitCount; hit += 2) {
               String touchName = NativeUImanager.touchEventNames[hit];
               String eventType = NativeUImanager.touchEventNames[hit + 1];
               if (eventType.equals("DOWN") && touchName.equals("close_hit")) {
                  ISFramework.consumeTouch(hit);
                  this.showDialog = false;
               }
            }
         } else {
            switch(this.mode) {
            case 1:
               this.buyScroll.handleTouch(((Vector)this.categoryItems.get(this.category)).size());
               if (this.buyScroll.isTapped()) {
                  int[] touch = this.buyScroll.getTouchPoint();
                  // Row frame 1 is selected so the MIN, MAX, up, down and amount parts are read
                  // from the buy row layout.
                  NativeUImanager.gotoFrame(SSA_FILES[1], 1);
                  if (this.hitTest(SSA_FILES[1], "min_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), 0);
                  } else if (this.hitTest(SSA_FILES[1], "max_hit", touch[0], touch[1])) {
                     // MAX fills the row to the most that fits and can be paid; increaseSell and
                     // increaseSellLarge act on the buy list.
                     if (GameConfig.bulkBuyMode == 1) {
                        this.increaseSellLarge();
                     } else {
                        this.increaseSell();
                     }
                  } else if (this.hitTest(SSA_FILES[1], "down_hit", touch[0], touch[1])) {
                     if (GameConfig.bulkBuyMode == 1) {
                        this.decreaseBuyLarge();
                     } else {
                        this.decreaseBuy();
                     }
                  } else if (this.hitTest(SSA_FILES[1], "up_hit", touch[0], touch[1])) {
                     if (GameConfig.bulkBuyMode == 1) {
                        this.increaseBuyLarge();
                     } else {
                        this.increaseBuy();
                     }
                  } else if (this.hitTest(SSA_FILES[1], "shopitemnum_hit", touch[0], touch[1])) {
                     // In bulk mode the amount field opens text input preset to the current level,
                     // and readTypedAmount applies the result.
                     if (GameConfig.bulkBuyMode == 1) {
                        this.cursor = this.buyScroll.getSelectedIndex();
                        this.selectedItem = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
                        this.lastInput = String.valueOf(this.selectedItem.getLevel());
                        ChatInput.open(this.lastInput, 0, 2, 3);
                     }
                  } else if (this.hitTest(SSA_FILES[1], "shopitem_hit", touch[0], touch[1])) {
                     // The first tap on a row moves the cursor there; a second tap on the same row
                     // opens the info dialog.
                     if (this.cursor == this.buyScroll.getSelectedIndex()) {
                        this.dialogItem = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
                        this.showDialog = true;
                     } else {
                        this.cursor = this.buyScroll.getSelectedIndex();
                     }
                  } else {
                     this.cursor = this.buyScroll.getSelectedIndex();
                  }
               }
               break;
            case 2:
               NativeUImanager.gotoFrame(SSA_FILES[1], 3);
               this.sellScroll.handleTouch(this.confirmBuyItems.size());
               hitCount = NativeUImanager.collectTouchEvents(SSA_FILES[1]);

               for(int hit = 0; hit < hitCount; hit += 2) {
                  String touchName = NativeUImanager.touchEventNames[hit];
                  String eventType = NativeUImanager.touchEventNames[hit + 1];
                  if (eventType.equals("DOWN")) {
                     if (touchName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(hit);
                        // With quickConfirm, one "yes" sends the order and "no" leaves. Otherwise
                        // the first "yes" arms confirmPending, the second sends, and a "no" while
                        // armed only disarms.
                        if (GameConfig.quickConfirm == 1) {
                           this.pendingMode = 1;
                        } else if (this.confirmPending) {
                           this.confirmPending = false;
                        } else {
                           this.pendingMode = 1;
                        }
                     } else if (touchName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(hit);
                        if (GameConfig.quickConfirm == 1) {
                           this.submitBuy();
                        } else if (this.confirmPending) {
                           this.submitBuy();
                        } else {
                           this.confirmPending = true;
                        }
                     }
                  }
               }
               break;
            case 4:
               this.buyScroll.handleTouch(this.sellItems.size());
               if (this.buyScroll.isTapped()) {
                  int[] touch = this.buyScroll.getTouchPoint();
                  if (this.hitTest(SSA_FILES[1], "min_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     Item i = (Item)this.sellItems.get(this.cursor);
                     if (i != null) {
                        i.setLevel(0);
                     }
                  } else if (this.hitTest(SSA_FILES[1], "max_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     Item i = (Item)this.sellItems.get(this.cursor);
                     if (i != null) {
                        int beforelevel = i.getLevel();
                        i.setLevel(i.getDisplayCount());
                        this.recalcTotals();
                        // The MAX sell amount is cut so money plus the sell total stays within
                        // Integer.MAX_VALUE, removing the excess divided by price, rounded up.
                        // Example: money 2,147,483,000, price 100, 20 owned: excess 1,353, 13 with
                        // remainder 53, so the level is 20-13-1 = 6 and money would end at
                        // 2,147,483,600.
                        if (PlayerActor.getInstance().money + this.totals[1] > Integer.MAX_VALUE) {
                           long transfer = PlayerActor.getInstance().money + this.totals[1] - Integer.MAX_VALUE;
                           int level = (int)(transfer / i.getSellPrice());
                           level = i.getDisplayCount() - level + (transfer % i.getSellPrice() == 0L ? 0 : -1);
                           if (level < 0) {
                              level = 0;
                           }

                           // Error 3 is raised only when the cut leaves the level where it was and
                           // the message is armed or nothing was selected before.
                           if (level == beforelevel && (this.limitHit || beforelevel == 0)) {
                              this.errorCode = 3;
                              this.limitHit = false;
                           }

                           i.setLevel(level);
                           this.recalcTotals();
                        }
                     }
                  } else if (this.hitTest(SSA_FILES[1], "down_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     Item i = (Item)this.sellItems.get(this.cursor);
                     if (i.getLevel() > 0) {
                        i.setLevel(i.getLevel() - 1);
                        this.recalcTotals();
                     } else {
                        // From 0 the down button jumps to the whole count, cut by the same money
                        // limit, with no message.
                        i.setLevel(i.getDisplayCount());
                        this.recalcTotals();
                        if (PlayerActor.getInstance().money + this.totals[1] > Integer.MAX_VALUE) {
                           long transfer = PlayerActor.getInstance().money + this.totals[1] - Integer.MAX_VALUE;
                           int level = (int)(transfer / i.getSellPrice());
                           level = i.getDisplayCount() - level + (transfer % i.getSellPrice() == 0L ? 0 : -1);
                           if (level < 0) {
                              level = 0;
                           }

                           i.setLevel(level);
                           this.recalcTotals();
                        }
                     }
                  } else if (this.hitTest(SSA_FILES[1], "up_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     Item i = (Item)this.sellItems.get(this.cursor);
                     // Up adds one until the count is reached, then wraps to 0. If the new total
                     // would pass the money limit while armed or from 0, error 3 is raised and the
                     // old level kept; once the message was shown, a nonzero amount wraps to 0.
                     if (i.getLevel() < i.getDisplayCount()) {
                        int beforelevel = i.getLevel();
                        i.setLevel(i.getLevel() + 1);
                        this.recalcTotals();
                        if (PlayerActor.getInstance().money + this.totals[1] > Integer.MAX_VALUE) {
                           if (!this.limitHit && beforelevel != 0) {
                              i.setLevel(0);
                           } else {
                              this.errorCode = 3;
                              this.limitHit = false;
                              i.setLevel(beforelevel);
                           }

                           this.recalcTotals();
                        }
                     } else {
                        i.setLevel(0);
                     }
                  } else if (this.hitTest(SSA_FILES[1], "shopitem_hit", touch[0], touch[1])) {
                     if (this.cursor == this.buyScroll.getSelectedIndex()) {
                        this.dialogItem = (Item)this.sellItems.get(this.cursor);
                        this.showDialog = true;
                     } else {
                        this.cursor = this.buyScroll.getSelectedIndex();
                        this.pendingMode = 4;
                     }
                  } else {
                     this.cursor = this.buyScroll.getSelectedIndex();
                  }
               }
               break;
            case 7:
               this.buyScroll.handleTouch(this.buybackItems.size());
               if (this.buyScroll.isTapped()) {
                  int[] touch = this.buyScroll.getTouchPoint();
                  NativeUImanager.gotoFrame(SSA_FILES[1], 5);
                  // The check box toggles the row's flag, which decides whether recalcTotals
                  // counts it and whether the confirm snapshot takes it.
                  if (this.hitTest(SSA_FILES[1], "buyback_check_hit", touch[0], touch[1])) {
                     this.cursor = this.buyScroll.getSelectedIndex();
                     if (this.checked[this.cursor]) {
                        this.checked[this.cursor] = false;
                     } else {
                        this.checked[this.cursor] = true;
                     }
                  } else if (this.hitTest(SSA_FILES[1], "buyback_hit", touch[0], touch[1])) {
                     if (this.cursor == this.buyScroll.getSelectedIndex()) {
                        this.dialogItem = (Item)this.buybackItems.get(this.cursor);
                        this.showDialog = true;
                     } else {
                        this.cursor = this.buyScroll.getSelectedIndex();
                        this.pendingMode = 7;
                     }
                  } else {
                     this.cursor = this.buyScroll.getSelectedIndex();
                  }
               }
               break;
            case 5:
               NativeUImanager.gotoFrame(SSA_FILES[1], 3);
               this.sellScroll.handleTouch(this.confirmSellItems.size());
               hitCount = NativeUImanager.collectTouchEvents(SSA_FILES[1]);

               for(int hit = 0; hit < hitCount; hit += 2) {
                  String touchName = NativeUImanager.touchEventNames[hit];
                  String eventType = NativeUImanager.touchEventNames[hit + 1];
                  if (eventType.equals("DOWN")) {
                     if (touchName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(hit);
                        if (this.confirmPending) {
                           this.confirmPending = false;
                        } else {
                           this.pendingMode = 4;
                        }
                     } else if (touchName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(hit);
                        if (GameConfig.quickConfirm == 1) {
                           this.submitSell();
                        } else if (this.confirmPending) {
                           this.submitSell();
                        } else {
                           this.confirmPending = true;
                        }
                     }
                  }
               }
               break;
            case 8:
               NativeUImanager.gotoFrame(SSA_FILES[1], 3);
               this.sellScroll.handleTouch(this.confirmBuybackItems.size());
               hitCount = NativeUImanager.collectTouchEvents(SSA_FILES[1]);

               for(int hit = 0; hit < hitCount; hit += 2) {
                  String touchName = NativeUImanager.touchEventNames[hit];
                  String eventType = NativeUImanager.touchEventNames[hit + 1];
                  if (eventType.equals("DOWN")) {
                     if (touchName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(hit);
                        if (this.confirmPending) {
                           this.confirmPending = false;
                        } else {
                           this.pendingMode = 7;
                        }
                     } else if (touchName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(hit);
                        // Buyback always takes two taps. The second sends each checked entry as a
                        // buy order with its sold amount and zeroes it, then sends the total and
                        // the buy call.
                        if (this.confirmPending) {
                           this.pendingMode = 7;
                           this.confirmPending = false;

                           for(int index = 0; index < this.confirmBuybackItems.size(); ++index) {
                              Item item = (Item)this.confirmBuybackItems.get(index);
                              NativeConnection.addBuyItem(item.getItemId(), item.getLevel());
                              item.setLevel(0);
                           }

                           NativeConnection.setBuyMoney((int)this.totals[2]);
                           NativeConnection.shopBuy();

                           // Zeroed entries are the same objects in buybackItems, so they are
                           // removed here. The index steps back after each removal so the element
                           // shifted into its place is not skipped.
                           for(int index = 0; index < this.buybackItems.size(); ++index) {
                              if (((Item)this.buybackItems.get(index)).getLevel() == 0) {
                                 this.buybackItems.remove(index);
                                 --index;
                              }
                           }

                           // checked is reallocated to the shorter list, which also clears every
                           // remaining check.
                           this.checked = new boolean[this.buybackItems.size()];
                        } else {
                           this.confirmPending = true;
                        }
                     }
                  }
               }
            }
         }

         // Totals are rebuilt after each input pass so draw and the next enter test see the
         // current amounts.
         this.recalcTotals();
         return false;
      }
   }

   /**
    * MAX button for the buy list when bulk mode is off: sets the row to 1 for equipment or 99
    * otherwise, clamped by space. If the total cannot be paid, it falls back to the most the money
    * covers.
    */
   void increaseSell() {
      this.cursor = this.buyScroll.getSelectedIndex();
      long available = PlayerActor.getInstance().money - this.totals[0];
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      int originallevel = item.getLevel();
      int c;
      if (item.isEquipment()) {
         c = 1;
      } else {
         c = 99;
      }

      // A space refusal is silent when the row is already at the target or the message was already
      // shown; otherwise error 1 is raised once.
      if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), c) != 0) {
         if (!this.limitHit || originallevel == c) {
            return;
         }

         this.errorCode = 1;
         this.limitHit = false;
      } else {
         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         // available was read before any change and counts the row's original amount as spent, so
         // possible counts units on top of it. Example: money 1000, total 300 including this row
         // at 10 units of 30, available 700, 23 more units, new level 33.
         long price = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getBuyPrice();
         if (price <= available && available != 0L) {
            int possible = (int)(available / price);
            if (possible + originallevel > 99) {
               possible = 99 - originallevel;
            }

            c = possible;
            item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
            c += originallevel;
            if (this.setItemAmount(item, c) != 0) {
               if (this.limitHit) {
                  this.errorCode = 1;
                  this.limitHit = false;
               }
            } else {
               originallevel = c;
            }
         } else {
            // When not even one more unit can be paid, error 2 is raised and the row returns to
            // its original amount.
            this.errorCode = 2;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), originallevel);
         this.recalcTotals();
      }
   }

   /**
    * Bulk-mode variant of increaseSell, with 990 in place of 99 as both target and affordable cap.
    */
   void increaseSellLarge() {
      this.cursor = this.buyScroll.getSelectedIndex();
      long available = PlayerActor.getInstance().money - this.totals[0];
      Item item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
      int originallevel = item.getLevel();
      int c;
      if (item.isEquipment()) {
         c = 1;
      } else {
         c = 990;
      }

      if (this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), c) != 0) {
         if (!this.limitHit || originallevel == c) {
            return;
         }

         this.errorCode = 1;
         this.limitHit = false;
      } else {
         this.recalcTotals();
         if (this.totals[0] != 0L && PlayerActor.getInstance().money >= this.totals[0]) {
            return;
         }

         long price = ((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor)).getBuyPrice();
         if (price <= available && available != 0L) {
            int possible = (int)(available / price);
            if (possible + originallevel > 990) {
               possible = 990 - originallevel;
            }

            c = possible;
            item = (Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor);
            c += originallevel;
            if (this.setItemAmount(item, c) != 0) {
               if (this.limitHit) {
                  this.errorCode = 1;
                  this.limitHit = false;
               }
            } else {
               originallevel = c;
            }
         } else {
            this.errorCode = 2;
         }

         this.setItemAmount((Item)((Vector)this.categoryItems.get(this.category)).get(this.cursor), originallevel);
         this.recalcTotals();
      }
   }

   /**
    * Absolute setter dispatch: bulk mode uses the maxAmount-based setter, otherwise the per-stack
    * setter; both return 1 when refused.
    */
   public int setItemAmount(Item item, int amount) {
      return GameConfig.bulkBuyMode == 1 ? this.setSellAmount(item, amount) : this.setBuyAmount(item, amount);
   }

   /**
    * Not range-checked: it must be below the count given to createLists, and amounts chosen in the
    * previous category are left as they are.
    */
   public void setCategory(int cate) {
      this.category = cate;
   }

   static {
      // buybackEnabled is read once, when the class initializes, so later changes do not move the
      // main frame.
      frameIndex = GameConfig.buybackEnabled != 1 ? 2 : 1;
   }
}

/*
 * Keeps the player's inventory as one shared singleton: a main list of slot entries, a cram list
 * of entries set aside for disposal, a locked list built from cram, and shown, related and charge
 * lists. Queries scan the main list by uid, code, category, category group or filter bits and
 * return new vectors, while the plain getters hand out the live vectors. Slot planning and addItem
 * work in stacks of at most 99 against a capacity that starts at 50. removeItem moves entries from
 * items into cramItems; refreshCramState later sends their dispose requests through
 * NativeConnection. Use requests check player state and item category before
 * NativeConnection.itemUse is called.
 */
package app.skill;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.account.AccountManager;
import app.island.IslandItemStore;
import app.island.pet.GameContext;
import app.island.pet.SessionState;
import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageNotifier;
import app.core.GameConfig;
import game.battle.PlayerActor;
import ui.cultivation.HarvestManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * アイテム管理クラス
 */
public class ItemManager {
    /**
     * Category codes grouped by row index. getFilteredItems and getItemType use the row index as
     * the group number, so rows 0 to 5 exist and group 3 matches any of its sixteen categories.
     * Group 6 means every category and is handled in code, not as a row.
     */
    private static final int[][] typeGroups;

    static {
        typeGroups = new int[][]{new int[]{0}, new int[]{1}, new int[]{2, 7}, new int[]{20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131, 24, 88, 104, 120, 136}, new int[]{5, 6, 118, 128}, new int[]{10}};
    }

    /**
     * Created eagerly in the static block below, so getInstance never returns null and every
     * caller shares the same inventory.
     */
    private static ItemManager instance;

    static {
        ItemManager.instance = new ItemManager();
    }

    /**
     * Categories that getUsableItems treats as listed; entries of any other category are never
     * returned there.
     */
    private static final int[] listedTypes;

    static {
        listedTypes = new int[]{0, 1, 2, 5};
    }

    /**
     * A linear check against three fixed codes, used by getUsableItems to let these codes pass a
     * failing option mask. Code 9225 is also in isGroupTwoCode's set, so it can pass under either
     * condition.
     */
    private boolean isGroupOneCode(final int code) {
        final int[] array = new int[]{9307, 9308, 9225};
        for (final int element : array) {
            if (code == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * The second set of exempt codes for getUsableItems; these pass only while HarvestManager
     * reports a non-zero state.
     */
    private boolean isGroupTwoCode(final int code) {
        final int[] array = new int[]{9305, 9306, 9225};
        for (final int element : array) {
            if (code == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Capacity of the main list in entries, 50 by default. getFreeSlots, isFull and all slot
     * planners compare items.size() against it.
     */
    private int isWM;
    /**
     * Uptime in milliseconds of the last dispose pass in refreshCramState. reset puts it back to
     * 0.
     */
    private double time;
    /**
     * Main inventory; each entry takes one slot, so size() is the number of used slots.
     */
    private Vector<Item> items;
    /**
     * Entries moved out of items by removeItem and waiting for dispose requests. findItemAny
     * searches here after items.
     */
    private Vector<Item> cramItems;
    /**
     * setShownItems replaces this reference outright, so after that call it is the caller's own
     * vector.
     */
    private Vector<Item> shownItems;
    /**
     * Only read and decremented in this class, through removeReserved and getRelatedReserved;
     * nothing here adds to it.
     */
    private Vector<Item> relatedItems;

    /**
     * Cram entries collected by refreshCramState. removeCramByCode uses it to pick which uids to
     * drop from the native cram list.
     */
    private Vector<Item> lockedItems;

    // Premium (charge) items of the account, shown on their own tab.
    private Vector<Item> chargeItems = new Vector<Item>();

    /**
     * Private, so the static instance is the only one. All lists start empty and capacity starts
     * at 50.
     */
    private ItemManager() {
        isWM = 50;
        time = 0.0;
        items = new Vector<Item>();
        cramItems = new Vector<Item>();
        shownItems = new Vector<Item>();
        relatedItems = new Vector<Item>();
        lockedItems = new Vector<Item>();
    }

    public static ItemManager getInstance() {
        return ItemManager.instance;
    }

    /**
     * Sums getQuantity over every entry in items (cram is not searched) whose uid equals id. The
     * result is 0 when none match.
     */
    public int countItem(final int id) {
        int cnt = 0;
        for (int i = 0; i < items.size(); ++i) {
            final Item item = items.get(i);
            if (item.getUid() == id) {
                cnt += item.getQuantity();
            }
        }
        return cnt;
    }

    /**
     * Counts by code. A consumable entry adds its slot count, which is its stack size, and any
     * other entry adds 1. Example: consumable stacks of 99 and 10 give 109, while three pieces of
     * equipment give 3.
     */
    public int countItemCode(final int code) {
        int cnt = 0;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getItemId() == code) {
                if (items.get(i).isConsumable()) {
                    cnt += items.get(i).getSlotCount();
                } else {
                    ++cnt;
                }
            }
        }
        return cnt;
    }

    /**
     * Sums getDisplayCount over entries that match both the code and the getAtk value.
     */
    public int countItemsByCodeAndVariant(final int code, final int variant) {
        int total = 0;
        for (int i = 0; i < items.size(); ++i) {
            final Item item = items.get(i);
            if (item.getItemId() == code && item.getAtk() == variant) {
                total += item.getDisplayCount();
            }
        }
        return total;
    }

    /**
     * Uses the same counting rule as countItemCode, applied to shownItems instead of items.
     */
    public int countShownItem(final int code) {
        int total = 0;
        for (final Item item : shownItems) {
            if (item.getItemId() == code) {
                if (item.isConsumable()) {
                    total += item.getSlotCount();
                } else {
                    ++total;
                }
            } else {
                continue;
            }
        }
        return total;
    }

    /**
     * Looks in items, then in cram. Returns false for a missing, unsynced, non-discardable,
     * lock-flagged or quest item, and for equipment the player is wearing.
     */
    public boolean isItemUsable(final int id) {
        final Item item = findItemAny(id);
        return item != null && item.isUnsynced() == false && item.isDiscardable() && item.hasLockFlag() == false && item.isQuestItem() == false && (!item.isEquipment() || !PlayerActor.getInstance().hasItemEquipped(id));
    }


    /**
     * Sends the whole stack size for consumables and 1 for anything else. The local lists are not
     * changed here; refreshCramState is the caller in this class.
     */
    public void disposeItem(final Item item) {
        short amount;
        if (item.isConsumable()) {
            amount = item.getSlotCount();
        } else {
            amount = 1;
        }
        NativeConnection.ItemDispose(item.getUid(), amount);
    }

    public boolean isEquipped(final Item item) {
        return PlayerActor.getInstance().hasItemEquipped(item.getUid());
    }

    /**
     * Returns the live vector, so changes made by the caller are seen here as well.
     */
    public Vector<Item> getChargeItems() {
        return chargeItems;
    }

    public void removeChargeItem(final Item item) {
        chargeItems.remove(item);
    }

    public int getCapacity() {
        return isWM;
    }

    public Vector<Item> getCramItems() {
        return cramItems;
    }


    /**
     * Returns entries that are equipment or tradeable, in list order.
     */
    public Vector<Item> getEquippedOrSpecial() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.get(i)).isEquipment() || ((Item) items.get(i)).isTradeable()) {
                vector.add((Item) items.get(i));
            }
        }
        return vector;
    }

    public Vector<Item> getSlottedItems() {
        final Vector<Item> vector = new Vector<Item>();
        for (final Item item : items) {
            if (item.isEquipment()) {
                vector.add(item);
            }
        }
        return vector;
    }

    /**
     * Collects codes 19900 through 19955 inclusive. It overwrites the comment text on any
     * unimplemented entry, which changes the shared Item itself.
     */
    public Vector<Item> getEventItems() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.get(i)).getItemId() >= 19900 && ((Item) items.get(i)).getItemId() <= 19955) {
                if (((Item) items.get(i)).isUnimplemented()) {
                    ((Item) items.get(i)).setComments("未実装のアイテムです");
                }
                vector.add((Item) items.get(i));
            }
        }
        return vector;
    }

    /**
     * Same as group with no exclusion bits set.
     */
    public Vector<Item> getFilteredItems(final int group) {
        return getFilteredItems(group, 0);
    }

    /**
     * Group 0 to 5 selects a typeGroups row, 6 selects all entries and 7 or more gives an empty
     * result. Each filter bit excludes entries: 0x1 non-depositable, 0x2 equipped, 0x8 lock flag,
     * 0x4 code already seen, 0x10 non-discardable, 0x20 not giftable, 0x40 unimplemented, 0x80
     * quest item, 0x100 sockets holding a rare item.
     */
    public Vector<Item> getFilteredItems(final int group, final int filter) {
        final Vector<Item> vector = new Vector<Item>();
        if (group >= 7) {
            return vector;
        }
        // codes already seen, for the 0x4 (one per code) filter
        final HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < items.size(); ++i) {
            final Item item = items.get(i);
            boolean matches = false;
            if (group == 6) {
                matches = true;
            } else {
                for (int j = 0; j < ItemManager.typeGroups[group].length; ++j) {
                    if (ItemManager.typeGroups[group][j] == item.getCategory()) {
                        matches = true;
                        break;
                    }
                }
            }
            if (matches) {
                if ((filter & 0x1) != 0x0 && !item.isDepositable()) {
                    matches = false;
                }
                if ((filter & 0x2) != 0x0 && PlayerActor.getInstance().hasItemEquipped(item.getUid())) {
                    matches = false;
                }
                if ((filter & 0x8) != 0x0 && item.hasLockFlag()) {
                    matches = false;
                }
                // The code is recorded for every group match, even one that another bit then
                // excludes. Example: with filter 0x6, an equipped first stack is dropped by 0x2,
                // and a second stack with the same code is then dropped by 0x4.
                if ((filter & 0x4) != 0x0 && hashMap.containsKey(item.getItemId())) {
                    matches = false;
                }
                if ((filter & 0x10) != 0x0 && !item.isDiscardable()) {
                    matches = false;
                }
                if ((filter & 0x20) != 0x0 && !item.isGiftable()) {
                    matches = false;
                }
                if ((filter & 0x40) != 0x0 && item.isUnimplemented()) {
                    matches = false;
                }
                if ((filter & 0x80) != 0x0 && item.isQuestItem()) {
                    matches = false;
                }
                if ((filter & 0x100) != 0x0 && containsRelatedItem(item)) {
                    matches = false;
                }
                hashMap.put(item.getItemId(), 1);
            }
            if (matches) {
                vector.add(item);
            }
        }
        return vector;
    }

    /**
     * Returns the live main list, not a copy.
     */
    public Vector<Item> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty string means no constraint for that argument. Only equipment the player is not
     * wearing is checked; the refine value is compared as text such as "+3". Each requested slot
     * name removes one matching socket name, and any names left over make the match partial.
     * Example: sockets A and B with firstSlot A leave B, so the item is returned only if no exact
     * match exists.
     */
    public Vector findItems(final String name, final String refine, final String firstSlot, final String secondSlot, final String ability) {
        final Vector<Item> vector = new Vector<Item>();
        // items that match but carry further slot entries; returned only when nothing matches exactly
        Vector<Item> partialMatches = null;
        for (int i = 0; i < items.size(); ++i) {
            final Item item = items.get(i);
            if (!item.isEquipment() || PlayerActor.getInstance().hasItemEquipped(item.getUid())
                    || name.length() > 0 && !item.getName().equals(name)
                    || refine.length() > 0 && !refine.equals("+" + (int) item.getRefine())) {
                continue;
            }
            boolean partial = false;
            // Sockets are compared only when a slot name is requested; with none, an item with
            // filled sockets still counts as exact.
            if (firstSlot.length() > 0 || secondSlot.length() > 0) {
                final Vector<String> slotNames = new Vector<String>();
                for (int j = 0; j < item.getSlotCount(); ++j) {
                    if (item.getSlots()[j] != 0) {
                        // Each filled socket is named through the native item info; a socket value
                        // of 0 is skipped.
                        final ItemInfo info = NativeConnection.getItemInfo(item.getSlots()[j]);
                        slotNames.add(info.name);
                    }
                }
                if (firstSlot.length() > 0) {
                    if (!slotNames.contains(firstSlot)) {
                        continue;
                    }
                    slotNames.remove(firstSlot);
                }
                if (secondSlot.length() > 0) {
                    if (!slotNames.contains(secondSlot)) {
                        continue;
                    }
                    slotNames.remove(secondSlot);
                }
                if (slotNames.size() != 0) {
                    partial = true;
                }
            }
            // The ability is matched by name, using getStars as the key into GameHolder's ability
            // names.
            if (ability.length() > 0 && !ability.equals(GameHolder.getInstance().getAbilityName(item.getStars()))) {
                continue;
            }
            if (partial) {
                if (partialMatches == null) {
                    partialMatches = new Vector<Item>();
                }
                partialMatches.add(item);
                continue;
            }
            vector.add(item);
        }
        // Partial matches are the fallback: they are returned only when the exact result is empty.
        if (vector.size() == 0 && partialMatches != null) {
            return partialMatches;
        }
        return vector;
    }


    /**
     * Below 16 the category is compared on its low four bits, so 3 also matches category 19 (0x13)
     * and 35 (0x23). At 16 or more the match must be exact.
     */
    public Vector<Item> getItemsByCategory(final int category) {
        final Vector<Item> vector = new Vector<Item>();
        final Iterator<Item> iterator = items.iterator();
        if (category < 16) {
            while (iterator.hasNext()) {
                final Item item = iterator.next();
                if ((item.getCategory() & 0xF) == category) {
                    vector.add(item);
                }
            }
        } else {
            while (iterator.hasNext()) {
                final Item item = iterator.next();
                if (item.getCategory() == category) {
                    vector.add(item);
                }
            }
        }
        return vector;
    }

    public Vector<Item> getItemsByName(final String name) {
        final Vector<Item> vector = new Vector<Item>();
        for (final Item item : items) {
            if (item.getName().equals(name)) {
                vector.add(item);
            }
        }
        return vector;
    }

    public Vector<Item> getItemsByCode(final int code) {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getItemId() == code) {
                vector.add(items.get(i));
            }
        }
        return vector;
    }

    /**
     * Results are grouped in the order of the array. A code listed twice adds its entries twice.
     */
    public Vector<Item> getItemsByCodes(final int[] array) {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < items.size(); ++j) {
                if (items.get(j).getItemId() == array[i]) {
                    vector.add((Item) items.get(j));
                }
            }
        }
        return vector;
    }


    /**
     * Bit 0x1 selects category 19, bit 0x2 selects 52 and bit 0x4 selects 2; flags of 0 give an
     * empty result. Only available entries are kept, and unimplemented ones get the fixed comment
     * text.
     */
    public Vector<Item> getItemsByFlags(final int flags) {
        final Vector<Item> vector = new Vector<Item>();
        final Vector<Integer> types = new Vector<Integer>();
        if ((flags & 0x1) != 0x0) {
            types.add(19);
        }
        if ((flags & 0x2) != 0x0) {
            types.add(52);
        }
        if ((flags & 0x4) != 0x0) {
            types.add(2);
        }
        for (final Item item : items) {
            for (int i = 0; i < types.size(); ++i) {
                if (types.get(i) == item.getCategory()) {
                    if (item.isAvailable()) {
                        if (item.isUnimplemented()) {
                            item.setComments("未実装のアイテムです");
                        }
                        vector.add(item);
                    }
                    // An item's category equals at most one selected type, so the scan stops after
                    // the first equal one whether or not the item was added.
                    break;
                }
            }
        }
        return vector;
    }

    /**
     * Returns entries whose sign flag is set, in list order.
     */
    public Vector<Item> getLockedByFlag() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).hasSignFlag()) {
                vector.add(items.get(i));
            }
        }
        return vector;
    }

    /**
     * Covers codes from 70001 up to IslandItemStore.maxItemId. Unimplemented entries appear only
     * while the player flag is enabled. An entry whose native info has non-zero power is skipped,
     * and one with no info is kept.
     */
    public Vector<Item> getSpecialItems() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getItemId() >= 70001 && items.get(i).getItemId() <= IslandItemStore.maxItemId && (!items.get(i).isUnimplemented() || PlayerActor.getInstance().isFlagEnabled())) {
                final ItemInfo info = NativeConnection.getItemInfo(((Item) items.get(i)).getItemId());
                if (info != null && info.power != 0) {
                    continue;
                }
                vector.add((Item) items.get(i));
            }
        }
        return vector;

    }

    public List<Item> getTimedItems() {
        final List<Item> list = new ArrayList<Item>();
        for (final Item item : items) {
            if (item.isTimed()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Category low nibble 6, for example 6 or 22, and no sign flag.
     */
    public Vector<Item> getTypeSixItems() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); ++i) {
            final Item item = items.get(i);
            if ((item.getCategory() & 0xF) == 0x6 && !item.hasSignFlag()) {
                vector.add(item);
            }
        }
        return vector;
    }

    /**
     * A mask of 0 or above 1048576 gives an empty result. A listed entry whose option bits share
     * no bit with the mask is kept only through the exempt code sets. Every result must also be
     * allowed by AccountManager and be implemented.
     */
    public Vector<Item> getUsableItems(final int mask) {
        final Vector<Item> vector = new Vector<Item>();
        if (mask <= 1048576 && mask != 0) {
            for (int i = 0; i < items.size(); ++i) {
                final Item item = items.get(i);
                boolean listed = false;
                for (int j = 0; j < ItemManager.listedTypes.length; ++j) {
                    if (ItemManager.listedTypes[j] == item.getCategory()) {
                        listed = true;
                        break;
                    }
                }
                boolean usable;
                if (listed && (item.getOptions() & mask) == 0) {
                    // restricted items stay usable only for these codes under the given states
                    usable = false;
                    // Group-one codes pass when the game mode is non-zero, or on server type 1
                    // with a session id other than -1.
                    if (isGroupOneCode(item.getItemId()) && (GameContext.getInstance().getMode() != 0 || GameConfig.serverType == 1 && SessionState.getInstance().getSessionId() != -1)) {
                        usable = true;
                    }
                    if (isGroupTwoCode(item.getItemId()) && HarvestManager.getInstance().getState() != 0) {
                        usable = true;
                    }
                } else {
                    usable = listed;
                }
                if (usable && AccountManager.isItemAllowed(item.getItemId()) && !item.isUnimplemented()) {
                    vector.add(item);
                }
            }
        }
        return vector;
    }

    /**
     * Clears the mark on every main-list entry; the return value is always 0.
     */
    public int clearAllFlags() {
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).setMarked(0);
        }
        return 0;
    }

    public Vector<Item> getRelatedReserved() {
        return relatedItems;
    }

    public Vector<Item> getShownItems() {
        return shownItems;
    }

    /**
     * Gives the extra slots needed to hold amount more of code: 0 if it fits in an existing stack,
     * and -1 when the code is unknown or reserved slots leave no room. Example for a new stackable
     * code: amount 150 needs 2 slots; with 48 used, 1 reserved and capacity 50, 48 + 2 + 1 > 50
     * gives -1.
     */
    public int getSlotsNeeded(final int code, final int amount, final int reserved) {
        final ItemInfo info = NativeConnection.getItemInfo(code);
        if (info == null) {
            return -1;
        }
        if (info.isStackable()) {
            final Vector<Item> stacks = this.getItemsByCode(code);
            if (stacks.size() <= 0) {
                // A full bag gives -1 for a code not yet held, even when amount is 0.
                if (items.size() >= getCapacity()) {
                    return -1;
                }
                int slots = amount / 99;
                if (amount % 99 != 0) {
                    slots++;
                }
                if (items.size() + slots + reserved > getCapacity()) {
                    return -1;
                }
                return slots;
            } else {
                // The smallest stack by slot count, first on ties, is the one that takes the new
                // amount first.
                Item item = stacks.get(0);
                for (int l = 0; l < stacks.size(); ++l) {
                    if (item.getSlotCount() > ((Item) stacks.get(l)).getSlotCount()) {
                        item = stacks.get(l);
                    }
                }
                // The target is the stack with the smallest count. If the amount fits
                // there, the result is 0 even when the bag is full. Example: a stack of 80 plus
                // amount 50 overflows by 31, which needs 1 more slot.
                if (item.getSlotCount() + amount <= 99) {
                    return 0;
                }
                final int overflow = amount - (99 - item.getSlotCount());
                int slots = overflow / 99;
                if (overflow % 99 != 0) {
                    slots++;
                }
                if (items.size() + slots + reserved > getCapacity()) {
                    return -1;
                }
                return slots;
            }
        } else {
            // Non-stackable codes need one slot each; with reserved, -1 means too few free slots.
            if (getFreeSlots() - amount - reserved >= 0) {
                return amount;
            }
            return -1;
        }
    }

    /**
     * Works like the stackable path of getSlotsNeeded, but does no info lookup and no stackable
     * check. Island charge codes need 0 slots. Here the smallest stack is chosen by getQuantity,
     * while the overflow is computed from getSlotCount.
     */
    public int getSlotsNeededForAdd(final int code, final int amount, final int reserved) {
        if (NativeConnection.checkIslandChargeItem(code) == 1) {
            return 0;
        }
        final Vector<Item> itemsByCode = getItemsByCode(code);
        if (itemsByCode.size() <= 0) {
            if (items.size() >= getCapacity()) {
                return -1;
            }
            int slots;
            // Full stacks of 99, rounded up by one for any remainder. Example: 198 gives 2 and 199
            // gives 3.
            final int fullStacks = slots = amount / 99;
            if (amount % 99 != 0) {
                slots = fullStacks + 1;
            }
            if (items.size() + slots + reserved > getCapacity()) {
                return -1;
            }
            return slots;
        } else {
            Item item = (Item) itemsByCode.get(0);
            for (int i = 0; i < itemsByCode.size(); ++i) {
                if (item.getQuantity() > ((Item) itemsByCode.get(i)).getQuantity()) {
                    item = (Item) itemsByCode.get(i);
                }
            }
            if (item.getSlotCount() + amount <= 99) {
                return 0;
            }
            final int overflow = amount - (99 - item.getSlotCount());
            final int fullStacks = overflow / 99;
            int slots;
            if (overflow % 99 != 0) {
                slots = fullStacks + 1;
            } else {
                slots = fullStacks;
            }
            if (items.size() + slots + reserved > getCapacity()) {
                return -1;
            }
            return slots;
        }
    }

    /**
     * Returns the first typeGroups row that holds type. Example: 148 gives 3. Unknown types give
     * 0, the same result as category 0.
     */
    public int getItemType(final int type) {
        for (int i = 0; i < ItemManager.typeGroups.length; ++i) {
            final int notFound = 0;
            int j = 0;
            int found;
            while (true) {
                found = notFound;
                if (j >= ItemManager.typeGroups[i].length) {
                    break;
                }
                if (ItemManager.typeGroups[i][j] == type) {
                    found = 1;
                    break;
                }
                ++j;
            }
            if (found != 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Parses the native search result as a count followed by pairs of an int and a name; the int
     * is skipped. Returns true only on an exact name match.
     */
    public boolean hasItemNamed(final String s) {
        final byte[] searchItemName = NativeConnection.searchItemName(s);
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(searchItemName));
        try {
            final int count = NativeConnection.readInt(dataInputStream);
            for (int i = 0; i < count; ++i) {
                NativeConnection.readInt(dataInputStream);
                if (s.equals(NativeConnection.readString(dataInputStream))) {
                    return true;
                }
            }
        } catch (final Exception ex) {
            // an unreadable result counts as not found
        }
        return false;
    }

    /**
     * Becomes negative when items outnumber a capacity lowered through setCapacity.
     */
    public int getFreeSlots() {
        return getCapacity() - items.size();
    }

    public boolean isFull() {
        return items.size() >= getCapacity();
    }

    public boolean isTradable(final Item item) {
        return item.isTradeable();
    }

    /**
     * Only equipment with sockets is checked. Each filled socket's native info is wrapped in a new
     * Item to test its rare flag, and the first rare one returns true.
     */
    public boolean containsRelatedItem(final Item item) {
        if (item.isEquipment() && item.getSlotCount() != 0) {
            for (int i = 0; i < item.getSlotCount(); ++i) {
                if (item.getSlots()[i] != 0) {
                    if (new Item(NativeConnection.getItemInfo(item.getSlots()[i])).hasRareFlag()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public void clearShown() {
        shownItems.clear();
    }

    /**
     * Clears the native cram list and the local one. lockedItems is left as it is.
     */
    public void clearCramList() {
        NativeConnection.clearCramItemList();
        cramItems.clear();
    }

    public void clearLocked() {
        lockedItems.clear();
    }

    /**
     * Sends a native removal for each cram uid but leaves the local cramItems and lockedItems
     * unchanged.
     */
    public void removeAllFromCram() {
        for (int i = 0; i < cramItems.size(); ++i) {
            NativeConnection.removeItemFromCramList(cramItems.get(i).getUid());
        }
    }

    /**
     * Runs at most once every 20 seconds of uptime and only while cram holds entries. Each pass
     * records every cram entry in lockedItems and sends a dispose request for each one.
     */
    public void refreshCramState() {
        final double now = SystemClock.uptimeMillis();
        if (cramItems.size() != 0 && now - time >= 20000.0) {
            time = now;
            for (int i = 0; i < cramItems.size(); ++i) {
                // Every cram item is in lockedItems, once, before its dispose request.
                if (!lockedItems.contains(cramItems.get(i))) {
                    lockedItems.add(cramItems.get(i));
                }
                if (cramItems.get(i).hasLockFlag()) {
                    cramItems.get(i).unlock();
                    NativeConnection.ItemLock(cramItems.get(i).getUid(), (byte) 0);
                    // A locked item is unlocked locally and natively around the dispose request,
                    // then relocked, so its lock state is the same after the pass.
                    disposeItem(cramItems.get(i));
                    cramItems.get(i).lock();
                    NativeConnection.ItemLock(cramItems.get(i).getUid(), (byte) 1);
                } else {
                    disposeItem(cramItems.get(i));
                }
            }
        }
    }

    /**
     * Sends a native removal only for cram entries of this code whose uid is also in lockedItems,
     * once for each matching locked entry. Local lists are not changed.
     */
    public void removeCramByCode(final int code) {
        for (int i = 0; i < cramItems.size(); ++i) {
            if (cramItems.get(i).getItemId() == code) {
                for (int j = 0; j < lockedItems.size(); ++j) {
                    if (cramItems.get(i).getUid() == lockedItems.get(j).getUid()) {
                        NativeConnection.removeItemFromCramList(cramItems.get(i).getUid());
                    }
                }
            }
        }
    }

    /**
     * o must be in items and o2 in cramItems; otherwise nothing happens. Each item takes the
     * other's position, and the native side is told both uids and counts.
     */
    public void swapItems(final Item o, final Item o2) {
        if (o == null || o2 == null) {
            return;
        }
        final int index = items.indexOf(o);
        final int index2 = cramItems.indexOf(o2);
        if (index < 0 || index2 < 0) {
            return;
        }
        // Inserting before removing keeps the positions: items [A,B,C] with o=B becomes
        // [A,o2,B,C], then [A,o2,C].
        cramItems.add(index2, o);
        items.add(index, o2);
        cramItems.remove(o2);
        items.remove(o);
        NativeConnection.ItemCramChange(o2.getUid(), o2.getDisplayCount(), o.getUid(), o.getDisplayCount());
    }

    /**
     * Moves entries from items into cramItems instead of deleting them, and returns true whenever
     * the uid is found. A consumable walks its code's stacks from the last one, moving one stack
     * for every 99 of amount. Example: amount 150 moves two stacks (150, then 51, then -48 stops).
     */
    public boolean removeItem(final int id, int amount) {
        final Item itemAny = this.findItemAny(id);
        if (itemAny == null) {
            return false;
        }
        if (itemAny.isConsumable()) {
            final Vector<Item> stacks = this.getItemsByCode(itemAny.getItemId());
            for (int i = stacks.size() - 1; i >= 0 && amount > 0; --i, amount -= 99) {
                // If the uid is already in cramItems, that cram entry is replaced by the current
                // stack and the method returns after this one move.
                for (int k = 0; k < cramItems.size(); ++k) {
                    if (cramItems.get(k).getUid() == id) {
                        cramItems.remove(k);
                        items.remove(stacks.get(i));
                        cramItems.add(stacks.get(i));
                        return true;
                    }
                }
                items.remove(stacks.get(i));
                cramItems.add(stacks.get(i));
            }
        } else {
            items.remove(itemAny);
            cramItems.add(itemAny);
        }
        return true;
    }

    public void setCapacity(final int isWM) {
        this.isWM = isWM;
    }

    public void setShownItems(final Vector<Item> shownItems) {
        this.shownItems = shownItems;
    }

    /**
     * The inner loop tests only whether the category equals 2, so the contents of listedTypes do
     * not change the result. Only category 2 entries with option bit 0x1000000 are returned, and
     * unimplemented ones get the fixed comment text.
     */
    public Vector<Item> getListedItems() {
        final Vector<Item> vector = new Vector<Item>();
        for (int i = 0; i < items.size(); ++i) {
            final Item obj = items.get(i);
            int found = 0;
            for (int j = 0; j < ItemManager.listedTypes.length; ++j) {
                int match;
                if (2 == obj.getCategory()) {
                    match = 1;
                } else {
                    match = 0;
                }
                if (match != 0) {
                    found = 1;
                    break;
                }
            }
            int include = found;
            if (found != 0) {
                include = found;
                if ((0x1000000 & obj.getOptions()) == 0x0) {
                    include = 0;
                }
            }
            if (include != 0) {
                if (obj.isUnimplemented()) {
                    obj.setComments("未実装のアイテムです");
                }
                vector.add(obj);
            }
        }
        return vector;
    }

    /**
     * Picks the stack with the smallest quantity, the first one on ties, and takes one from its
     * slot count. An entry left with a count of 1 or less is removed from items instead.
     */
    public void reduceItem(final int code, int count) {
        final Vector<Item> stacks = this.getItemsByCode(code);
        if (stacks.size() <= 0) {
            return;
        }
        Item item = stacks.get(0);
        int i = 0;
        while (i < stacks.size()) {
            int next;
            if (item.getQuantity() > ((Item) stacks.get(i)).getQuantity()) {
                next = i + 1;
                item = (Item) stacks.get(i);
                i = next;
            } else {
                i = ++i;
            }
        }
        count = item.getSlotCount();
        if (count - 1 <= 0) {
            items.remove(item);
            return;
        }
        item.setSlotCount((short) (count - 1));
    }

    /**
     * Acts only on items whose name contains もどき. It decrements the last relatedItems entry with
     * the same code and drops that entry at 0; at most one entry changes.
     */
    public void removeReserved(final Item item) {
        if (item.getName().contains("もどき")) {
            int n = relatedItems.size() - 1;
            while (true) {
                if (n < 0) {
                    return;
                }
                if (item.getItemId() == relatedItems.get(n).getItemId()) {
                    relatedItems.get(n).setSlotCount((short) (relatedItems.get(n).getSlotCount() - 1));
                    if (relatedItems.get(n).getSlotCount() == 0) {
                        relatedItems.remove(relatedItems.get(n));
                    }
                    return;
                }
                --n;
            }
        }
    }

    /**
     * Clears items, cram and the dispose timer. The shown, related, locked and charge lists and
     * the capacity are kept.
     */
    public void reset() {
        time = 0.0;
        items.clear();
        cramItems.clear();
    }
    public Item getCramItemById(final int id) {
        for (int i = 0; i < cramItems.size(); ++i) {
            if (cramItems.get(i).getUid() == id) {
                return (Item) cramItems.get(i);
            }
        }
        return null;
    }

    public Item getItemById(final int id) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getUid() == id) {
                return (Item) items.get(i);
            }
        }
        return null;
    }

    /**
     * Searches items first and then cram, so a uid found in both resolves to the main-list entry.
     */
    public Item findItemAny(final int id) {
        final Item itemById = getItemById(id);
        if (itemById == null) {
            return getCramItemById(id);
        }
        return itemById;
    }
    /**
     * Island charge codes report success without any change. For a new code, ceil(amount/99)
     * entries must fit within capacity, and reserved slots are not counted here. Otherwise the
     * smallest stack is topped up or filled to 99. Example: stack 80 plus 50 leaves 31 over, so
     * the stack becomes 99 and one entry of 31 is added.
     */
    public boolean addItem(int code, int amount) {        if (NativeConnection.checkIslandChargeItem(code) == 1) {
            return true;
        }
        Vector<Item> itemsByCode = getItemsByCode(code);        if (itemsByCode.size() <= 0) {
            if (items.size() >= getCapacity()) {
                return false;
            }
            int maxStack = amount / 99;
            if (amount % 99 != 0) {
                maxStack++;
            }
            if (items.size() + maxStack > getCapacity()) {
                return false;
            }
            ItemInfo iteminfo = NativeConnection.getItemInfo(code);
            if (iteminfo == null) {
                return false;
            }
            // For amount 0 this still adds one empty entry, because addStacks always runs once.
            addStacks(code, iteminfo, amount);
            return true;
        }        Item minStack = itemsByCode.get(0);
        for (int x = 0; x < itemsByCode.size(); x++) {
            if (minStack.getQuantity() > itemsByCode.get(x).getQuantity()) {
                minStack = itemsByCode.get(x);
            }
        }
        if (minStack.getSlotCount() + amount <= 99) {
            minStack.setSlotCount((short) (minStack.getSlotCount() + amount));
            return true;
        }        int overflow = amount - (99 - minStack.getSlotCount());
        int slotsNeeded = overflow / 99;
        if (overflow % 99 != 0) {
            slotsNeeded++;
        }
        if (items.size() + slotsNeeded > getCapacity()) {
            return false;
        }
        // total minus 99 is what is left after the chosen stack is filled; the capacity check
        // above already covered the extra entries.
        int total = minStack.getQuantity() + amount;
        int baseSize = 99;
        minStack.setSlotCount((short) baseSize);
        addStacks(code, NativeConnection.getItemInfo(code), total - 99);
        return true;
    }

    /** Adds amount of code as new entries of at most 99 each (at least one entry). */
    private void addStacks(int code, ItemInfo info, int amount) {
        // Each entry takes its description, category and name from info. Example: 130 becomes
        // entries of 99 and 31.
        do {
            Item item = new Item(code, 0, (byte) 0, (short) Math.min(amount, 99));
            item.setComments(info.description);
            item.setCategory(info.category);
            item.setName(info.name);
            items.add(item);
            amount -= 99;
        } while (amount > 0);
    }

    /**
     * Checks run in this order: missing uid, stun status with a chat message, unimplemented item,
     * GuildGate code. Categories 0, 1 and 10 need a finished cooldown and set speed level 1 before
     * the request. The eight equipment-like categories need no delay and set speed level 4. Any
     * other category returns false.
     */
    public boolean useItem(final int id) {
        final Item itemAny = this.findItemAny(id);
        if (itemAny == null) {
            return false;
        }
        if (BattleEffectHandler.getInstance().isStatusA()) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
            return false;
        }
        if (itemAny.isUnimplemented()) {
            return false;
        }
        final int type = itemAny.getCategory();
        // GuildGate codes return the gate's flag, and no use request is sent.
        if (GuildGate.getInstance().checkId(itemAny.getItemId())) {
            return GuildGate.getInstance().isFlag();
        }
        if (type == 0 || type == 1 || type == 10) {
            // Code 10385 is refused while the native side reports items as restricted.
            if (itemAny.getItemId() == 10385 && NativeConnection.isItemRestricted()) {
                return false;
            }
            if (PlayerActor.getInstance().isCooldownFinished()) {
                PlayerActor.getInstance().applySpeedLevel(1);
                NativeConnection.itemUse(itemAny.getUid());
                // Only this branch tells DamageNotifier about the use.
                DamageNotifier.getInstance().onItemUsed(itemAny.getItemId());
                return true;
            }
            return false;
        } else {
            if (type == 19 || type == 83 || type == 99 || type == 115 || type == 131 || type == 20 || type == 36 || type == 52) {
                if (PlayerActor.getInstance().isNotDelayed()) {


                    PlayerActor.getInstance().applySpeedLevel(4);
                    NativeConnection.itemUse(itemAny.getUid());
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
                return false;
            }
        }
        return false;
    }

    /**
     * Sends times requests for categories 0, 1 and 10 without the cooldown check, speed level or
     * DamageNotifier call that useItem makes. The equipment-like categories send a single request,
     * as in useItem.
     */
    public boolean useItemRepeatedly(final int id, final int times) {
        final Item itemAny = this.findItemAny(id);
        if (itemAny == null) {
            return false;
        }
        if (itemAny.isUnimplemented()) {
            return false;
        }
        final int type = itemAny.getCategory();
        int used;
        if (type == 0 || type == 1 || type == 10) {
            if (itemAny.getItemId() == 10385 && NativeConnection.isItemRestricted()) {
                return false;
            }
            // Consumable use requests are sent only when the status is not active; under the
            // status nothing is sent and false is returned.
            if (BattleEffectHandler.getInstance().isStatusA()) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
                return false;
            }
            used = 0;
            for (int i = 0; i < times; ++i) {
                NativeConnection.itemUse(itemAny.getUid());
                used = 1;
            }
        } else if (type == 19 || type == 83 || type == 99 || type == 115 || type == 131 || type == 20 || type == 36 || type == 52) {
            if (PlayerActor.getInstance().isNotDelayed()) {
                PlayerActor.getInstance().applySpeedLevel(4);
                NativeConnection.itemUse(itemAny.getUid());
                return true;
            }
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
            return false;
        } else {
            return false;
        }
        // If times is zero or less, nothing is sent and the result is false.
        return used != 0;
    }

    /**
     * Matches by uid in items and cram. A known uid is updated in place with copyFrom. An unknown
     * one is filled from native info and appended, or dropped when the code has no info.
     */
    public void addOrMergeItem(final Item item) {
        final Item itemAny = this.findItemAny(item.getUid());
        if (itemAny == null) {
            final ItemInfo info = NativeConnection.getItemInfo(item.getItemId());
            if (info == null) {
                return;
            }
            item.setName(info.name);
            item.setComments(info.description);
            item.setWeight(info.range);
            item.setDurability(info.cooldown);
            item.setOptions(info.flags);
            item.setCategory(info.category);
            item.setSellPrice(info.defense);
            item.setLevel(info.level);

            // While the player flag is off, an unimplemented item without a sign flag is reset:
            // equipment to count 1, anything else to 0, and refine to 0.
            if (!PlayerActor.getInstance().isFlagEnabled() && item.isUnimplemented() && !item.hasSignFlag()) {
                if (item.isEquipment()) {
                    item.setSlotCount((short) 1);
                    item.setRefine((byte) 0);
                } else {
                    item.setSlotCount((short) 0);
                    item.setRefine((byte) 0);
                }
            }
            // split oversized stacks into stacks of 99
            if (item.isConsumable() && item.getSlotCount() > 99) {
                // Example: a count of 250 appends clones of 99 and 99, and the original keeps 52
                // and is appended last.
                while (item.getSlotCount() > 99) {
                    final Item clone = item.clone();
                    clone.setSlotCount((short) 99);
                    item.setSlotCount((short) (item.getSlotCount() - 99));
                    items.add(clone);
                }
            }
            items.add(item);
        } else {
            itemAny.copyFrom(item);
        }
    }
}

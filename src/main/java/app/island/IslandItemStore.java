/*
 * Keeps the player's island items in one shared instance, split across lists: normal and charge
 * inventory, temporary items, items placed in slots, per-item counts of slotted items, and shop
 * items. Lookups by item ID search the normal, then charge, then temp lists and return the first
 * match, so add, consume and remove act on one entry at a time. addTempItem, addToSlot and
 * addItemToList create no new entry when NativeConnection.getItemInfo returns null. addItemToList
 * splits counts above 99 into several entries with the same ID. The getters hand out the live
 * lists.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleEffectHandler;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.ui.party.ChatLog;

import java.util.Vector;

/**
 *	アイテムストアクラス.<br>
 *	アイテムの種類ごとにリストを持つ
 */
public class IslandItemStore {
	/** シングルトンインスタンス */
	private static IslandItemStore instance = new IslandItemStore();

	/** 通常アイテムリスト */
	private Vector normalItems = new Vector();
	/** スロットセットアイテムリスト */
	private Vector slotItems = new Vector();
	/** 蓄積アイテムリスト */
	private Vector stackedItems = new Vector();
	/** チャージアイテムリスト */
	private Vector chargeItems = new Vector();
	/** 購入アイテムリスト */
	private Vector shopItems = new Vector();
	/** 一時アイテムリスト */
	private Vector tempItems = new Vector();

	/**
	 *	コンストラクタ.<br>
	 */
	private IslandItemStore() {
	}

	/**
	 *	インスタンス取得.<br>
	 */
	public static IslandItemStore getInstance() {
		return instance;
	}

	/**
	 * Replaces the list object itself, so later calls work on the Vector passed in.
	 */
	public void setTempItems(Vector items) {
		tempItems = items;
	}

	/**
	 *	ショップアイテムの更新.<br>
	 *	アイテムマネージャーのアイテムからID範囲内のものを設定
	 */
	public void refreshShopItems() {
		// Rebuilt on each call from filter 2, keeping entries whose category is not 2 and whose ID
		// lies in 70001 to maxItemId inclusive.
		shopItems.clear();
		Vector shopItems2 = ItemManager.getInstance().getFilteredItems(2);

		for (int i = 0; i < shopItems2.size(); i++) {
			if (((Item) shopItems2.get(i)).getCategory() != 2) {
				if (((Item) shopItems2.get(i)).getItemId() >= 70001 && ((Item) shopItems2.get(i)).getItemId() <= maxItemId) {
					ItemInfo info = NativeConnection.getItemInfo(((Item) shopItems2
							.get(i)).getItemId());
					IslandItem item = new IslandItem();
					item.setItemId(((Item) shopItems2.get(i)).getItemId());
					item.setUid(((Item) shopItems2.get(i)).getUid());
					item.setCount((short) ((Item) shopItems2.get(i))
							.getDisplayCount());
					item.setName(((Item) shopItems2.get(i)).getNameWithRefine());
					item.setValue(((Item) shopItems2.get(i)).getCost());
					// When the top bit of the info flags is set, a fixed string replaces the
					// description and only that bit is stored as flags; otherwise no flags are set
					// here.
					if ((info.flags & 0x80000000) != 0) {
						item.setDescription(ISFramework.getString("island_not_using_item"));
						item.setFlags(0x80000000);
					} else {
						item.setDescription(info.description);
					}
					shopItems.add(item);
				}
			}
		}
	}

	/**
	 * Inclusive upper bound for the shop ID filter; it is public and not final, so other code can
	 * change it.
	 */
	public static int maxItemId = 70068;

	/**
	 *	アイテムをスロットへ移す.<br>
	 *	@param item スロットに置く元のアイテム
	 * @param slot 	 スロットID
	 */
	public boolean  useItemFromSlot(int item,int slot) {
		// Returns false only when findItem finds nothing; otherwise addToSlot runs first and then
		// one unit is taken, so a count of 3 becomes 2 and a count of 1 removes the entry.
		IslandItem islandItem = findItem(item);

		if (islandItem == null)
			return false;

		// スタックアイテムなら個数を減らす
		if (islandItem.getCount() > 1) {
			addToSlot(islandItem, slot);
			islandItem.reduceCount(1);
		} else
		// アイテムを一つしか持っていないのなら全体を削除
		{
			addToSlot(islandItem, slot);
			removeItem(item);
		}
		return true;
	}

	/**
	 *	一時アイテム追加.<br>
	 *	@param item アイテムID
	 */
	public void addTempItem(int item) {
		// 既にリストに存在しない場合は追加する
		if (findItem(item) == null) {
			// Reached only when the ID is in none of the normal, charge or temp lists; the item ID
			// also serves as the uid, and info.level is stored as the value.
			IslandItem islandItem = new IslandItem();
			ItemInfo info = NativeConnection.getItemInfo(item);
			if (info != null) {
				islandItem.setName(info.name);
				islandItem.setDescription(info.description);
				islandItem.setRange(info.range);
				islandItem.setCooldown(info.cooldown);
				islandItem.setFlags(info.flags);
				islandItem.setCategory(info.category);
				islandItem.setValue(info.level);
				islandItem.setDuration(info.duration);
				islandItem.setCount((short) 1);
				islandItem.setUid(item);
				islandItem.setItemId(item);
				tempItems.add(islandItem);
			}
		}
	}

	/**
	 *	一時リスト、チャージリストの両方をクリア.<br>
	 */
	public void clearTempLists() {
		chargeItems.clear();
		tempItems.clear();
	}

	/**
	 * Clears slot placements and their stack counts together, because addToSlot and removeSlotItem
	 * update the two lists in step.
	 */
	public void clearStackLists() {
		stackedItems.clear();
		slotItems.clear();
	}

	/**
	 *	指定アイテムを１つ消費する.<br>
	 *	@param item アイテムID
	 */
	public boolean  consumeOneItem(int item) {
		IslandItem islandItem = findItem(item);
		if (islandItem == null)
			return false;

		// Only the first matching entry is lowered. Example: split entries of 99 and 11 become 98
		// and 11.
		if (islandItem.getCount() > 1) {
			islandItem.reduceCount(1);
		} else {
			removeItem(item);
		}
		return true;
	}

	/**
	 *	アイテムを消費して報酬アイテムを直接受け取る.<br>
	 * @param item アイテムID
	 * @param reward 報酬アイテムID
	 */
	public void addAndConsumeItem(int item, int reward) {
		// The reward is added only if its ID is not already held, and then one unit of item is
		// consumed.
		addTempItem(reward);
		consumeOneItem(item);
	}

	/**
	 *	アイテムをスロットにセットする..<br>
	 *	@param item アイテム
	 * @param slot スロットID
	 */
	public void addToSlot(IslandItem item, int slot) {

		// The slot copy is made only when the slot is empty. Missing info returns early, leaving
		// the stack count unchanged. The passed item's own fields are overwritten from info before
		// cloning; when called from useItemFromSlot, that item is the inventory entry itself.
		if (findSlotItem(slot) == null) {
			ItemInfo info = NativeConnection.getItemInfo(item.getItemId());
			if (info == null) {
				return;
			}
			item.setName(info.name);
			item.setDescription(info.description);
			item.setRange(info.range);
			item.setCooldown(info.cooldown);
			item.setFlags(info.flags);
			item.setCategory(info.category);
			item.setValue(info.level);
			item.setDuration(info.duration);
			IslandItem islandItem2 = item.clone();
			islandItem2.setSlotIndex(slot);
			islandItem2.setCount((short) 1);
			slotItems.add(islandItem2);
		}

		IslandItem islandItem = null;
		// Every stacked entry with this ID goes up by one, whether or not a slot copy was made
		// above.
		for (int i = 0; i < stackedItems.size(); i++) {
			if (((IslandItem) stackedItems.get(i)).getItemId() == item
					.getItemId()) {
				islandItem = (IslandItem) stackedItems.get(i);
				((IslandItem) stackedItems.get(i)).setCount((short)(islandItem.getCount() + 1));
			}
		}

		// newアイテムなら
		if (islandItem == null) {
			ItemInfo info = NativeConnection.getItemInfo(item.getItemId());
			if (info != null) {
				item.setName(info.name);
				item.setDescription(info.description);
				item.setRange(info.range);
				item.setCooldown(info.cooldown);
				item.setFlags(info.flags);
				item.setCategory(info.category);
				item.setValue(info.level);
				item.setDuration(info.duration);
				islandItem = item.clone();
				islandItem.setSlotIndex(slot);
				islandItem.setCount((short) 1);
				stackedItems.add(islandItem);
			}
		}

	}

	/**
	 *	アイテム追加.<br>
	 *	@param item 追加アイテム
	 */
	public void addItem(IslandItem item) {
		// List ID 0 lets native code choose between the normal and charge lists.
		addItemToList(item, 0);
	}

	/**
	 *	指定リストにアイテムの追加.<br>
	 *	@param item 追加アイテム
	 * @param listId 	 リストID
	 */
	public void addItemToList(IslandItem item, int listId) {

		// listTarget 1 means the normal list and 2 the charge list; list IDs other than 0, 1 and 2
		// fall to normal.
		int listTarget = 1;
		switch (listId) {
		case 0: // 任意リスト 判定はnative
		{
			// Type 0 goes to normal only when the info is missing or its category is 2; any other
			// type goes to charge.
			int type = NativeConnection.checkIslandChargeItem(item.getItemId());
			switch (type) {
			case 0:
				listTarget = 1;
				ItemInfo info = NativeConnection.getItemInfo(item.getItemId());
				if (info != null && info.category != 2) {
					listTarget = 2;
				}
				break;

			default:
				listTarget = 2;
				break;
			}
		}
			break;
		case 1: // 通常リスト
			listTarget = 1;
			break;

		case 2: // チャージリスト
			listTarget = 2;
			break;
		}

		// The lookup covers normal, charge and temp, so when merging, an item held in temp moves
		// into the target list.
		IslandItem islandItem = findItem(item.getItemId());
		if (islandItem == null) {
			ItemInfo info = NativeConnection.getItemInfo(item.getItemId());
			if (info == null) {
				return;
			}
			item.setName(info.name);
			item.setDescription(info.description);
			item.setRange(info.range);
			item.setCooldown(info.cooldown);
			item.setFlags(info.flags);
			item.setCategory(info.category);
			item.setValue(info.level);
			item.setDuration(info.duration);
			// スタック可能アイテムで個数が分割数を超えているなら複数個にわける
			if (item.getCount() > 99) {
				while (item.getCount() > 99) {
					IslandItem item2 = item.clone();
					item2.setCount((short) 99);
					item.setCount((short)(item.getCount() - 99));
					switch (listTarget) {
					case 1:
						normalItems.add(item2);
						break;

					case 2:
						chargeItems.add(item2);
						break;
					}
				}
			}
			switch (listTarget) {
			case 1:
				normalItems.add(item);
				break;

			case 2:
				chargeItems.add(item);
				break;
			}
		} else {
			switch (listTarget) {
			case 1:
				// The found entry leaves whichever list held it, and the merged count is carried
				// by the passed item object, not the old one.
				normalItems.remove(findItem(item.getItemId()));
				break;

			case 2:
				chargeItems.remove(findItem(item.getItemId()));
				break;
			}
			normalItems.remove(islandItem);
			chargeItems.remove(islandItem);
			tempItems.remove(islandItem);

			// Example: 60 held plus 50 added gives 110, stored as an entry of 99 followed by an
			// entry of 11.
			item.setCount((short)(islandItem.getCount() + item.getCount()));
			if (item.getCount() > 99) {
				while (item.getCount() > 99) {
					IslandItem item2 = item.clone();
					item2.setCount((short) 99);
					item.setCount((short)(item.getCount() - 99));
					switch (listTarget) {
					case 1:
						normalItems.add(item2);
						break;

					case 2:
						chargeItems.add(item2);
						break;
					}
				}
			}
			switch (listTarget) {
			case 1:
				normalItems.add(item);
				break;

			case 2:
				chargeItems.add(item);
				break;
			}
		}

	}

	/**
	 *	全リストのクリア.<br>
	 */
	public void clearAllLists() {

		// shopItems is left as is here; refreshShopItems rebuilds it.
		if (normalItems != null)
			normalItems.clear();
		if (slotItems != null)
			slotItems.clear();
		if (stackedItems != null)
			stackedItems.clear();
		if (tempItems != null)
			tempItems.clear();
		if (chargeItems != null)
			chargeItems.clear();
	}

	/**
	 *	通常アイテムリストのクリア.<br>
	 */
	public void clearNormalItems() {
		normalItems.clear();
	}

	/**
	 *	アイテムの削除.<br>
	 *	@param item アイテムのインデックス
	 */
	public void removeItem(int item) {
		// Each step removes at most one entry, and only when the entry findItem currently returns
		// sits in that step's list.
		if (findItem(item) != null)
			normalItems.remove(findItem(item));
		if (findItem(item) != null)
			chargeItems.remove(findItem(item));
		if (findItem(item) != null)
			tempItems.remove(findItem(item));
	}

	/**
	 *	スロットから削除.<br>
	 *	@param slot スロットのインデックス
	 */
	public void removeSlotItem(int slot) {
		// An empty slot returns without touching the stack counts.
		IslandItem islandItem = findSlotItem(slot);
		if (islandItem != null)
			slotItems.remove(findSlotItem(slot));
		if (islandItem == null)
			return;
		for (int i = 0; i < stackedItems.size(); i++) {
			if (((IslandItem) stackedItems.get(i)).getItemId() == islandItem
					.getItemId()) {
				islandItem = (IslandItem) stackedItems.get(i);
				// Only the first stacked entry with this ID changes. Example: a stack of 3 is
				// replaced by a clone holding 2, appended at the end; a stack of 1 is simply
				// removed.
				IslandItem item = islandItem.clone();
				if (islandItem.getCount() > 1) {
					item.setCount((short) (islandItem.getCount() - 1));
					stackedItems.add(item);
				}
				stackedItems.remove(islandItem);
				return;
			}

		}
	}

	/**
	 *	スタック状態からアイテムの削除.<br>
	 *	@param item アイテムのインデックス
	 */
	public void removeStackedItem(int item) {

		// The first stacked entry with this ID goes back to the inventory through addItem, which
		// merges it with any held entry.
		short count = 0;
		for (int i = 0; i < stackedItems.size(); i++) {
			if (((IslandItem) stackedItems.get(i)).getItemId() == item) {
				IslandItem itemFind = (IslandItem) stackedItems.get(i);
				count = itemFind.getCount();
				IslandItem itemClone = itemFind.clone();
				this.addItem(itemClone);

				stackedItems.remove(itemFind);
				break;
			}
		}

		// One slot entry with this ID is cleared per unit of the stack count, and each cleared
		// slot index goes to ItemWindow; with no stacked entry the count stays 0 and no slot is
		// touched.
		for (int a = 0; a < count; a++) {
			for (int b = 0; b < slotItems.size(); b++) {
				if (((IslandItem) slotItems.get(b)).getItemId() == item) {
					IslandItem temp = (IslandItem) slotItems.get(b);
					slotItems.remove(temp);
					ItemWindow.getInstance().removeCramItem(temp.getSlotIndex());
					break;
				}
			}
		}

	}

	/**
	 *	通常アイテムの検索.<br>
	 *	@param index アイテムID
	 * @return アイテム
	 */
	public IslandItem findNormalItem(int index) {
		// Returns the first entry with the ID, which for a split stack is the earliest one added.
		for (int i = 0; i < normalItems.size(); i++) {
			if (((IslandItem) normalItems.get(i)).getItemId() == index) {
				return (IslandItem) normalItems.get(i);
			}
		}

		return null;
	}

	/**
	 *	一時アイテムの検索.<br>
	 *	@param index アイテムID
	 * @return アイテム
	 */
	public IslandItem findTempItem(int index) {
		for (int i = 0; i < tempItems.size(); i++) {
			if (((IslandItem) tempItems.get(i)).getItemId() == index) {
				return (IslandItem) tempItems.get(i);
			}
		}

		return null;
	}

	/**
	 *	チャージアイテムの検索.<br>
	 *	@param index アイテムID
	 * @return アイテム
	 */
	public IslandItem findChargeItem(int index) {
		for (int i = 0; i < chargeItems.size(); i++) {
			if (((IslandItem) chargeItems.get(i)).getItemId() == index) {
				return (IslandItem) chargeItems.get(i);
			}
		}

		return null;
	}

	/**
	 *	アイテムの検索.<br>
	 *	@param index アイテムID
	 * @return アイテム
	 */
	public IslandItem findItem(int index) {
		// Search order is normal, then charge, then temp.
		IslandItem islandItem = findNormalItem(index);
		if (islandItem == null)
			islandItem = findChargeItem(index);
		if (islandItem == null)
			islandItem = findTempItem(index);
		return islandItem;

	}

	/**
	 *	スロットアイテムの検索.<br>
	 *	@param index スロットID
	 * @return アイテム
	 */
	public IslandItem findSlotItem(int index) {
		// Matches on slot index, not on item ID.
		for (int i = 0; i < slotItems.size(); i++) {
			if (((IslandItem) slotItems.get(i)).getSlotIndex() == index) {
				return (IslandItem) slotItems.get(i);
			}
		}

		return null;
	}

	/**
	 *	チャージアイテムリストの取得.<br>
	 * @return アイテムリスト
	 */
	public Vector getChargeItems() {
		// The live list is returned, so changes made by the caller change the store.
		return chargeItems;
	}

	/**
	 *	一時アイテムリストの取得.<br>
	 * @return アイテムリスト
	 */
	public Vector getTempItems() {
		return tempItems;
	}

	/**
	 *	アイテムリストの取得.<br>
	 * @return アイテムリスト
	 */
	public Vector getNormalItems() {
		return normalItems;
	}

	/**
	 *	指定タイプのアイテムリストの取得.<br>
	 *	@param listId リストID
	 * @return アイテムリスト
	 */
	public Vector getItemsByType(int listId) {
		// The charge and temp lists are not reachable through this method.
		switch (listId) {

		case 0: // スタック化リスト
			return stackedItems;

		case 1: // 通常リスト
			return normalItems;

		case 2: // スロットセットアイテムリスト
			return slotItems;

		case 3: // ショップアイテムリスト
			return shopItems;
		}
		// Unknown IDs get a new empty Vector, so edits to it are lost.
		return new Vector();
	}

	/**
	 *	チャージアイテムリストの設定.<br>
	 *	@param item アイテムリスト
	 */
	public void setChargeItems(Vector item) {
		// Replaces the list object itself.
		chargeItems = item;
	}

	/**
	 *	アイテムの所持数.<br>
	 *	@param itemId アイテムID
	 * @return 所持数
	 */
	public int countItem(int itemId) {
		// Temp items are not counted. Example: normal entries of 99 and 11 give 110.
		int count = 0;
		for (int i = 0; i < normalItems.size(); i++) {
			if (((IslandItem) normalItems.get(i)).getItemId() == itemId) {
				count += ((IslandItem) normalItems.get(i)).getCount();
			}
		}

		for (int i = 0; i < chargeItems.size(); i++) {
			if (((IslandItem) chargeItems.get(i)).getItemId() == itemId) {
				count += ((IslandItem) chargeItems.get(i)).getCount();
			}
		}
		return count;
	}

	public boolean useItem(int id) {
		IslandItem item = findItem(id);
		if (item == null) {
			return false;
		}
		// While stunned, use is refused with a chat message.
		if (BattleEffectHandler.getInstance().isStunned()) {
			ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
			return false;
		} else {
			// State is refreshed before the remaining uses are read.
			item.refreshState();

			if (item.getRemainingUses() > 0) {
				// Only the low byte of the slot index is passed.
				ItemWindow.getInstance().showUseDialog(item.getSlotIndex() & 0xFF,
						item.getRemainingUses(), item.getItemId(),
						item.getUid());
				return true;
			} else {
				// With no uses left, every dialog argument is -1 and the method returns false.
				ItemWindow.getInstance().showUseDialog(-1, -1, -1, -1);
			}
		}
		return false;
	}
}

package app.island.stall;

import app.skill.Item;

import java.util.HashMap;
import java.util.Vector;

/**
 * Contents of one island stall as IslandStallScene shows and edits them. Goods sit on shelves
 * of rowCount rows; an entry's key is shelf level * 100 + row. Goods put on sale from the bag
 * this visit are also kept in soldItems (taken out of the bag list), goods taken back are kept in
 * storedItems (added to the bag list), and bagSnapshot is the bag list the scene rebuilds from
 * both. Any shelf change leaves allocationState set until the server has allocated the shelf.
 * The three greeting lines are edited here and sent when dialogDirty.
 */
public class StallData {
	public static final int rowCount = 10;
	public Vector<StallItem> shelfItems = new Vector<StallItem>();
	public Vector<StallItem> soldItems = new Vector<StallItem>();
	public Vector<Item> storedItems = new Vector<Item>();
	public Vector<Item> bagSnapshot = new Vector<Item>();
	public int activeShelf = 1;
	public int maxShelfLevel = 1;
	public int allocationState;
	public long totalSales;
	public boolean dialogDirty;
	public Boolean dialogPending = Boolean.FALSE;
	private final HashMap<Integer, Short> shelfLevels = new HashMap<Integer, Short>();
	private final String[] dialogLines = { "", "", "" };

	public StallItem getStallItem(short key) {
		for (StallItem stallItem : this.shelfItems) {
			if (stallItem.key == key) {
				return stallItem;
			}
		}
		return null;
	}

	public Item getItem(short key) {
		StallItem stallItem = this.getStallItem(key);
		return stallItem == null ? null : stallItem.item;
	}

	/** Unit price of the goods at key, 0 when the row is empty. */
	public int getStock(short key) {
		StallItem stallItem = this.getStallItem(key);
		return stallItem == null ? 0 : stallItem.price;
	}

	/** Puts a bag item on sale at key. */
	public void addToStock(short key, Item item, int price) {
		StallItem stallItem = new StallItem(key, item, price);
		this.shelfItems.add(stallItem);
		this.soldItems.add(stallItem);
		this.allocationState = 1;
	}

	/** Replaces the goods at key (the same item with a new price or count). */
	public void addToShelf(short key, Item item, int price) {
		StallItem old = this.getStallItem(key);
		StallItem stallItem = new StallItem(key, item, price);
		if (old != null) {
			this.shelfItems.set(this.shelfItems.indexOf(old), stallItem);
			int sold = this.soldItems.indexOf(old);
			if (sold >= 0) {
				this.soldItems.set(sold, stallItem);
			}
		} else {
			this.shelfItems.add(stallItem);
		}
		this.allocationState = 1;
	}

	/** Takes the goods at key back into the bag. */
	public void removeItem(short key) {
		StallItem stallItem = this.getStallItem(key);
		if (stallItem == null) {
			return;
		}
		this.shelfItems.remove(stallItem);
		if (!this.soldItems.remove(stallItem)) {
			this.storedItems.add(stallItem.item);
		}
		this.allocationState = 1;
	}

	/** Shelf level chosen for the owner, 1 until set. */
	public short getShelfLevel(int owner) {
		Short level = this.shelfLevels.get(owner);
		return level == null ? 1 : level;
	}

	public void setShelfLevel(int owner, short level) {
		this.shelfLevels.put(owner, level);
	}

	/** Value of all goods on sale: unit price times count. */
	public long getFreeMoney() {
		long total = 0L;
		for (StallItem stallItem : this.shelfItems) {
			total += (long) stallItem.price * stallItem.item.getDisplayCount();
		}
		return total;
	}

	/** Value of the goods on sale on one shelf level. */
	public long getShelfSales(int level) {
		long total = 0L;
		for (StallItem stallItem : this.shelfItems) {
			if (stallItem.getShelf() == level) {
				total += (long) stallItem.price * stallItem.item.getDisplayCount();
			}
		}
		return total;
	}

	/** Market kind of the bag entry with this uid: its item id, 0 when it is not in the bag. */
	public short getPriceOf(int uid) {
		for (Item item : this.bagSnapshot) {
			if (item.getUid() == uid) {
				return (short) item.getItemId();
			}
		}
		return 0;
	}

	public String getDialogLine(int index) {
		return this.dialogLines[index];
	}

	public void setMessageLine(int index, String text) {
		if (!text.equals(this.dialogLines[index])) {
			this.dialogLines[index] = text;
			this.dialogDirty = true;
		}
	}

	/** Greeting line split for its two display rows of 20 characters. */
	public String[] getLogLines(int index) {
		String text = this.dialogLines[index];
		if (text.length() <= 20) {
			return new String[] { text, "" };
		}
		// an emoji (two chars) across the cut goes whole to the second row
		int cut = Character.isHighSurrogate(text.charAt(19)) ? 19 : 20;
		return new String[] { text.substring(0, cut), text.substring(cut) };
	}

	/** One row of goods: key, the item (with its count) and the unit price. */
	public static class StallItem {
		public short key;
		public Item item;
		public int price;

		public StallItem(short key, Item item, int price) {
			this.key = key;
			this.item = item;
			this.price = price;
		}

		public int getShelf() {
			return this.key / 100;
		}

		public int getRow() {
			return this.key % 100;
		}
	}
}

package app.skill;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.HashMap;

/**
 * Category name of an item (Item.getCategoryName): one row per item category, named with the
 * category texts the item screens already use. A category without a row gets the "???" row.
 */
public class ItemCategoryTable {
	private static ItemCategoryTable instance;
	private final HashMap<Integer, Row> rows = new HashMap<Integer, Row>();
	private final Row unknown = new Row("???");

	private ItemCategoryTable() {
		// Weapons as the smith's tabs filter them and the equip menu names them (115 nail, 83 rod).
		this.add(19, "item_category_sword");
		this.add(99, "item_category_bow");
		this.add(115, "item_category_nail");
		this.add(83, "item_category_rod");
		this.add(131, "item_category_throw");
		this.add(20, "item_category_body");
		this.add(36, "item_category_head");
		this.add(52, "item_category_special");
		this.add(7, "item_category_collect");
		this.add(128, "item_category_crysta");
		// The categories that make a bag tab of their own (ItemManager.typeGroups) bear its label.
		this.add(0, "item_heal");
		this.add(1, "item_use");
		this.add(2, "item_collection");
		this.add(10, "item_charge");
	}

	private void add(int category, String key) {
		this.rows.put(category, new Row(ISFramework.getString(key)));
	}

	public static ItemCategoryTable getInstance() {
		if (instance == null) {
			instance = new ItemCategoryTable();
		}
		return instance;
	}

	public Row findRow(Item item) {
		Row row = this.rows.get(item.getCategory());
		return row == null ? this.unknown : row;
	}

	/** One category row. */
	public static class Row {
		private final String name;

		Row(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}

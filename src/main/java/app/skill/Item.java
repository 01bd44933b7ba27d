/*
 * Holds one inventory item's state and turns it into display text and marks: ids, category, stats,
 * refine, stars, slot contents, prices, a byte of flags and an int of options. Category numbers
 * drive most decisions, and the split made by isEquipment decides whether slot marks, stat lines
 * and counts apply. The setters for slot count, category, options, atk and def each call
 * rebuildInfo, so the cached infoLines match the item only after one of them, or rebuildInfo
 * itself, has run; no constructor fills infoLines. The drawing methods share the static Painter
 * colour, saving and restoring it around each coloured mark. Names for filled slots come from
 * NativeConnection lookups.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.GameConfig;
import app.group.ItemRules;
import app.relic.GameHolder;
import app.ui.party.Painter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Item {
	/**
	 * Bit set read by many predicates: 0x2 by isNotBound, 0x8 by the trade checks, 0x40000 by the
	 * lock methods, 0x100000 by hasRareFlag, the top bit by hasSignFlag, plus the four bits
	 * declared below. The ItemInfo constructor copies every master flag bit here.
	 */
	private int options;
	private String name;
	private int itemId;
	private int quantity;
	private int[] slots;
	private int level;
	private String[] comments;
	private String[] infoLines;
	private int category;
	/**
	 * Number of slots for equipment; for other items getDisplayCount shows this value as the
	 * count.
	 */
	private short slotCount;
	private short atk;
	private short def;
	private byte refine;
	private short stars;
	/**
	 * Holds bit 0x2 of flags while markDirty has moved it out; markClean puts it back.
	 */
	private byte dirty;
	private int uid;
	/**
	 * Low byte of the master flags: bit 0x1 is read by isUnsynced, bit 0x2 by isDirty and by the
	 * markDirty/markClean pair.
	 */
	private byte flags;
	private int weight;
	private int durability;
	private int cost;
	private int sellPrice;
	// Premium (charge) items: charge type and the item a type 3 charge item holds.
	private int chargeType;
	private int contentItemId;
	// Single-bit values 0x4000, 0x8000, 0x10000 and 0x80000.
	public final int flagBit14 = 16384;
	public final int flagBit15 = 32768;
	public final int flagBit16 = 65536;
	public final int flagBit19 = 524288;

	public Item() {
		// Two slots by default; every loop that indexes slots up to slotCount needs slotCount to
		// stay within this length.
		this.slots = new int[2];
	}

	/**
	 * Draws the name with its refine, then overdraws a mark at the same point: for category 118 it
	 * is coloured by atk 1, 2 or 3, and any other atk keeps the current colour; for item ids 8019
	 * to 8021 it is coloured by id. Each mark block saves and restores the shared Painter colour
	 * so that later text is unaffected.
	 */
	public void drawNameOnly(int x, int y) {
		Painter.drawString(this.getNameWithRefine(), x, y);
		if (this.isSpecialCategory()) {
			int color = Painter.getColor();
			switch (this.getAtk()) {
			case 1: {
				Painter.setColor(-65536);
				break;
			}
			case 2: {
				Painter.setColor(-16711936);
				break;
			}
			case 3: {
				Painter.setColor(-16776961);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
		if (this.itemId >= 8019 && this.itemId <= 8021) {
			int color = Painter.getColor();
			switch (this.itemId) {
			case 8019: {
				Painter.setColor(-65536);
				break;
			}
			case 8020: {
				Painter.setColor(-16776961);
				break;
			}
			case 8021: {
				Painter.setColor(-16711936);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
	}

	/**
	 * Unlike drawNameOnly, the name itself is drawn in getCategoryColor and carries slot and star
	 * marks. The caller's colour is restored once, at the end, after any category 118 mark.
	 */
	public void drawEquippedMark(int x, int y) {
		int color = Painter.getColor();
		Painter.setColor(this.getCategoryColor());
		Painter.drawString(this.getNameWithMarks(), x, y);
		if (this.isSpecialCategory()) {
			switch (this.getAtk()) {
			case 1: {
				Painter.setColor(-65536);
				break;
			}
			case 2: {
				Painter.setColor(-16711936);
				break;
			}
			case 3: {
				Painter.setColor(-16776961);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
		}
		Painter.setColor(color);
	}

	/**
	 * Same marks as drawNameOnly, but drawn over getLabel, so equipment text also carries slot and
	 * star marks.
	 */
	public void drawLabelWithMarks(int x, int y) {
		Painter.drawString(this.getLabel(), x, y);
		if (this.isSpecialCategory()) {
			int color = Painter.getColor();
			switch (this.getAtk()) {
			case 1: {
				Painter.setColor(-65536);
				break;
			}
			case 2: {
				Painter.setColor(-16711936);
				break;
			}
			case 3: {
				Painter.setColor(-16776961);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
		if (this.itemId >= 8019 && this.itemId <= 8021) {
			int color = Painter.getColor();
			switch (this.itemId) {
			case 8019: {
				Painter.setColor(-65536);
				break;
			}
			case 8020: {
				Painter.setColor(-16776961);
				break;
			}
			case 8021: {
				Painter.setColor(-16711936);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
	}

	/**
	 * Draws the name and the mark in fixed colours, and draws the mark for every item whatever its
	 * category. An atk outside 1 to 3 leaves the mark in the name's colour.
	 */
	public void drawHighlight(int x, int y) {
		int color = Painter.getColor();
		Painter.setColor(-8947849);
		Painter.drawString(this.getNameWithRefine(), x, y);
		switch (this.getAtk()) {
		case 1: {
			Painter.setColor(-6270896);
			break;
		}
		case 2: {
			Painter.setColor(-11493296);
			break;
		}
		case 3: {
			Painter.setColor(-11513696);
			break;
		}
		}
		Painter.drawString("\u25b2", x, y);
		Painter.setColor(color);
	}

	/**
	 * Does what drawLabelWithMarks does, plus one more mark in a fixed colour for category 6
	 * items.
	 */
	public void drawFull(int x, int y) {
		Painter.drawString(this.getLabel(), x, y);
		if (this.isSpecialCategory()) {
			int color = Painter.getColor();
			switch (this.getAtk()) {
			case 1: {
				Painter.setColor(-65536);
				break;
			}
			case 2: {
				Painter.setColor(-16711936);
				break;
			}
			case 3: {
				Painter.setColor(-16776961);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
		if (this.itemId >= 8019 && this.itemId <= 8021) {
			int color = Painter.getColor();
			switch (this.itemId) {
			case 8019: {
				Painter.setColor(-65536);
				break;
			}
			case 8020: {
				Painter.setColor(-16776961);
				break;
			}
			case 8021: {
				Painter.setColor(-16711936);
				break;
			}
			}
			Painter.drawString("\u25b2", x, y);
			Painter.setColor(color);
		}
		if (this.isCategorySix()) {
			int color = Painter.getColor();
			Painter.setColor(-16711936);
			Painter.drawString("\u25c7", x, y);
			Painter.setColor(color);
		}
	}

	public boolean isSpecialCategory() {
		return this.category == 118;
	}

	/**
	 * Non-equipment items get only their name and refine. Equipment adds one mark per slot and a
	 * trailing star mark when stars is positive. For example, name Bow, refine 2, two slots with
	 * only the first filled, and stars 1 gives Bow+2, then a filled mark, an empty mark and the
	 * star.
	 */
	public String getLabel() {
		if (this.isConsumable()) {
			return this.getNameWithRefine();
		}
		String str = this.getSlotLabel();
		if (this.getStars() > 0) {
			str = String.valueOf(str) + "\u2606";
		}
		return str;
	}

	/**
	 * Loops over all slotCount slots with no cap, so slotCount must not exceed slots.length. A
	 * slot reads as filled only when its id is positive.
	 */
	public String getSlotLabel() {
		String str = this.getNameWithRefine();
		if (this.isConsumable()) {
			return str;
		}
		for (int max = this.getSlotCount(), i = 0; i < max; ++i) {
			if (this.getSlots()[i] > 0) {
				str = String.valueOf(str) + "\u25c6";
			} else {
				str = String.valueOf(str) + "\u25c7";
			}
		}
		return str;
	}

	public void setCost(final int cost) {
		this.cost = cost;
	}

	/**
	 * Copies the fields one by one. slots, comments and infoLines end up as the same array objects
	 * in both items, so writing into an element through either item shows in both. quantity,
	 * chargeType and contentItemId are not copied and keep their defaults.
	 */
	@Override
	public Item clone() {
		final Item c = new Item();
		c.itemId = this.itemId;
		c.slots = this.slots;
		c.slotCount = this.slotCount;
		c.atk = this.atk;
		c.def = this.def;
		c.refine = this.refine;
		c.flags = this.flags;
		c.uid = this.uid;
		c.weight = this.weight;
		c.durability = this.durability;
		c.options = this.options;
		c.category = this.category;
		c.cost = this.cost;
		c.sellPrice = this.sellPrice;
		c.stars = this.stars;
		c.name = this.name;
		c.comments = this.comments;
		c.infoLines = this.infoLines;
		c.level = this.level;
		c.dirty = this.dirty;
		return c;
	}

	public void setRefine(final byte refine) {
		this.refine = refine;
	}

	public int getCost() {
		return this.cost;
	}

	/**
	 * Equipment means any category above 10 except 118 and 128, so categories 0 to 10, such as 6
	 * and 10, are not equipment. isConsumable is defined as the negation of this test.
	 */
	public boolean isEquipment() {
		return this.category > 10 && this.category != 118 && this.category != 128;
	}

	public void setSellPrice(final int sellPrice) {
		this.sellPrice = sellPrice;
	}

	public byte getRefine() {
		return this.refine;
	}

	public void setSlots(final int[] slots) {
		this.slots = slots;
	}

	public int getSellPrice() {
		return this.sellPrice;
	}

	public void setSlotCount(final short slotCount) {
		this.slotCount = slotCount;
		// infoLines shows slot names and the slot count, so they are rebuilt here; setCategory,
		// setOptions, setAtk and setDef rebuild them too.
		this.rebuildInfo();
	}

	public int[] getSlots() {
		return this.slots;
	}

	public void setStars(final short stars) {
		this.stars = stars;
	}

	public short getSlotCount() {
		return this.slotCount;
	}

	public void setDurability(final int durability) {
		this.durability = durability;
	}

	public short getStars() {
		return this.stars;
	}

	public void setCategory(final int category) {
		this.category = category;
		this.rebuildInfo();
	}

	public int getDurability() {
		return this.durability;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public int getCategory() {
		return this.category;
	}

	public void setUid(final int uid) {
		this.uid = uid;
	}

	public int getLevel() {
		return this.level;
	}

	public String getCategoryName() {
		return ItemCategoryTable.getInstance().findRow(this).getName();
	}

	public int getUid() {
		return this.uid;
	}

	public void setQuantity(final int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Exact category matches are tried first, then the low four bits of the category: 3 gives the
	 * weapon label, 6 the crysta label and 8 the avatar weapon label. For example, 19 & 15 = 3, so
	 * category 19 reads as weapon, and 22 & 15 = 6 gives crysta. Categories 20, 36, 52, 132 and
	 * 148 all have low bits 4, so each needs its own check. Anything else falls back to the table
	 * name, with ??? shown as empty.
	 */
	public String getCategoryLabel() {
		if (this.category == 20) {
			return ISFramework.getString("premium_item_move_category_body");
		}
		if (this.category == 36) {
			return ISFramework.getString("premium_item_move_category_additional");
		}
		if (this.category == 52) {
			return ISFramework.getString("premium_item_move_category_special");
		}
		if (this.category == 132) {
			return ISFramework.getString("premium_item_move_category_avatar_body");
		}
		if (this.category == 148) {
			return ISFramework.getString("premium_item_move_category_avatar_additional");
		}
		if (this.category == 7) {
			return ISFramework.getString("item_category_collect");
		}
		if (this.category == 128) {
			return ISFramework.getString("item_category_crysta");
		}
		if ((this.category & 15) == 0x3) {
			return ISFramework.getString("premium_item_move_category_weapon");
		}
		if ((this.category & 15) == 0x6) {
			return ISFramework.getString("item_category_crysta");
		}
		if ((this.category & 15) == 0x8) {
			return ISFramework.getString("premium_item_move_category_avatar_weapon");
		}
		final String ret = this.getCategoryName();
		return ret.equals("???") ? "" : ret;
	}

	/**
	 * Acts only when bit 0x2 is set: it records the bit in dirty and clears it with XOR, which
	 * clears it because the bit is known to be set. A second call does nothing.
	 */
	public void markDirty() {
		if ((this.flags & 2) != 0x0) {
			this.dirty = 1;
			this.flags ^= 2;
		}
	}

	/**
	 * Counts positive ids across the whole slots array, not just the first slotCount entries.
	 * Non-equipment items give 0.
	 */
	public int getActiveSlotCount() {
		if (this.isConsumable()) {
			return 0;
		}
		int cnt = 0;
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] > 0) {
				++cnt;
			}
		}
		return cnt;
	}

	/**
	 * Uses the same guard as getActiveSlotCount but counts any nonzero id, so a negative id counts
	 * here and not there.
	 */
	public int getFilledSlotCount() {
		if (!this.isEquipment()) {
			return 0;
		}
		int cnt = 0;
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] != 0) {
				++cnt;
			}
		}
		return cnt;
	}

	public boolean isBodyCategory() {
		return this.category == 20 || this.category == 132;
	}

	public boolean isCategoryTen() {
		return this.category == 10;
	}

	public String[] getComments() {
		return this.comments;
	}

	/**
	 * Maps categories in pairs: 19 and 24 to 1, 83 and 88 to 5, 99 and 104 to 6, 115 and 120 to 7,
	 * 131 and 136 to 8, and anything else to 0. The nested negative tests reach 5 only for 83 or
	 * 88, and 8 only for 131 or 136.
	 */
	public int getSlotKind() {
		if (this.category == 19 || this.category == 24) {
			return 1;
		}
		if (this.category == 99 || this.category == 104) {
			return 6;
		}
		if (this.category != 83) {
			if (this.category != 88) {
				if (this.category == 115 || this.category == 120) {
					return 7;
				}
				if (this.category != 131) {
					if (this.category != 136) {
						return 0;
					}
				}
				return 8;
			}
		}
		return 5;
	}

	/**
	 * Uses only the first category of each getSlotKind pair, with different numbers: 19 to 1, 99
	 * to 2, 83 to 3, 115 to 4 and 131 to 5. The second category of each pair gives 0.
	 */
	public int getSlotKindAlt() {
		if (this.category == 19) {
			return 1;
		}
		if (this.category == 83) {
			return 3;
		}
		if (this.category == 99) {
			return 2;
		}
		if (this.category == 115) {
			return 4;
		}
		if (this.category == 131) {
			return 5;
		}
		return 0;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public boolean isAvatarCategory() {
		return this.category == 132 || this.category == 148;
	}

	/**
	 * Matches on item id, atk, def, refine and stars. For equipment it also needs equal slot
	 * counts and equal slot ids over that count. uid, name and options are ignored, so two
	 * separate instances of one item compare equal. Both slot arrays must hold at least slotCount
	 * entries.
	 */
	public boolean isSameAs(final Item targetItem) {
		if (this.itemId == targetItem.getItemId() && this.atk == targetItem.getAtk()
				&& this.def == targetItem.getDef() && this.refine == targetItem.getRefine()
				&& this.stars == targetItem.getStars()) {
			if (this.isEquipment()) {
				if (this.slotCount != targetItem.getSlotCount()) {
					return false;
				}
				for (short i = targetItem.getSlotCount(), j = 0; j < i; ++j) {
					if (targetItem.getSlots()[j] != this.slots[j]) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads bit 0x2 of options, not of flags; getShopInfo shows the price only while this is true.
	 */
	public boolean isNotBound() {
		return (this.options & 0x2) == 0x0;
	}

	public boolean isCategorySix() {
		return this.category == 6;
	}

	public boolean isAdditionalCategory() {
		return this.category == 36 || this.category == 148;
	}

	public int getItemId() {
		return this.itemId;
	}

	public void setItemId(final int itemId) {
		this.itemId = itemId;
	}

	public byte getFlags() {
		return this.flags;
	}

	/**
	 * Copies only the ids, slot count, flags, weight, durability, options and category. Name,
	 * stats, slots, prices and text keep this item's values, and infoLines is not rebuilt.
	 */
	public void copyFrom(final Item other) {
		this.itemId = other.itemId;
		this.uid = other.uid;
		this.slotCount = other.slotCount;
		this.flags = other.flags;
		this.weight = other.weight;
		this.durability = other.durability;
		this.options = other.options;
		this.category = other.category;
	}

	public boolean isCategorySixFlagged() {
		return this.category == 6 && (this.options & 0x4000000) == 0x4000000;
	}

	public String getName() {
		return this.name;
	}

	public boolean hasLockFlag() {
		return (this.options & 0x40000) != 0x0;
	}

	/**
	 * Category stays 0, so the item is not equipment until setCategory runs, and infoLines stays
	 * null until a rebuilding setter is called.
	 */
	public Item(final int itemId, final int uid, final byte flags, final short slotCount) {
		this.slots = new int[2];
		this.itemId = itemId;
		this.uid = uid;
		this.flags = flags;
		this.slotCount = slotCount;
	}

	public boolean isCrystaCategory() {
		return this.category == 128;
	}

	public boolean isDirty() {
		return (this.flags & 0x2) != 0x0;
	}

	/**
	 * uid is random in 0 to 999. flags keeps only the low byte of the master flags, while options
	 * keeps all of them. name is assigned before setComments because an empty description falls
	 * back to the name; item.description must be non-null.
	 */
	public Item(final ItemInfo item) {
		this.slots = new int[2];
		final Random r = new Random();
		this.itemId = item.id;
		this.name = item.name;
		this.uid = r.nextInt(1000);
		this.slotCount = (short) item.durability;
		this.atk = (short) item.price;
		this.def = (short) item.rarity;
		final int flg = item.flags;
		this.flags = (byte) flg;
		this.options = flg;
		this.weight = item.range;
		this.durability = item.cooldown;
		this.category = item.category;
		this.cost = item.level;
		this.setComments(item.description);
		this.sellPrice = item.defense;
	}

	public boolean isAccessoryCategory() {
		return this.category == 24 || this.category == 88 || this.category == 104 || this.category == 120
				|| this.category == 136;
	}

	public boolean isWeaponCategory() {
		return this.category == 19 || this.category == 147 || this.category == 99 || this.category == 115
				|| this.category == 83 || this.category == 131;
	}

	/**
	 * Tests the top bit of options; that mask is negative as an int, so the test checks for
	 * nonzero rather than comparing signs.
	 */
	public boolean hasSignFlag() {
		return (this.options & 0x80000000) != 0x0;
	}

	public boolean hasRareFlag() {
		return (this.options & 0x100000) != 0x0;
	}

	/**
	 * Returns the same field as getSellPrice; the buy and sell texts differ only in the format
	 * string used.
	 */
	public int getBuyPrice() {
		return this.sellPrice;
	}

	/**
	 * A zero sellPrice or the 0x100000 option bit makes the item unpriced.
	 */
	public boolean isPriced() {
		return this.sellPrice != 0 && !this.hasRareFlag();
	}

	public int getWeight() {
		return this.weight;
	}

	public void setOptions(final int options) {
		this.options = options;
		this.rebuildInfo();
	}

	public boolean isUnsynced() {
		return (this.flags & 0x1) != 0x0;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Returns eleven rows: the name; a blank; the price, shown only when the category is not 10
	 * and bit 0x2 of options is clear, with purchase choosing the price or buy-price format; the
	 * category in brackets; the slot count; the first slot; atk; def; the second slot; the ability
	 * name for stars; and a no-trade note. An empty slot shows a fixed text and a filled one its
	 * master name. slotCount must be at most 2, since strs has room for two names.
	 */
	public String[] getShopInfo(final boolean purchase) {
		final short starCount = this.getStars();
		final String[] strs = { "", "" };
		final short count = this.getSlotCount();
		for (int i = 0; i < count; ++i) {
			final int id = this.getSlots()[i];
			strs[i] = ((id == 0) ? ISFramework.getString("shop_information_empty_slot")
					: NativeConnection.getItemInfo(id).name);
		}
		return new String[] { this.getNameWithRefine(), "",
				(!this.isCategoryTen() & this.isNotBound())
						? String.format(
								ISFramework.getString(purchase ? "shop_information_price" : "shop_information_buyprice"),
								this.getBuyPrice())
						: "",
				"\u3010" + this.getCategoryName() + "\u3011",
				String.format(ISFramework.getString("shop_information_slot"), (int) count), strs[0],
				String.format(ISFramework.getString("shop_information_atk"), this.getAtk()),
				String.format(ISFramework.getString("shop_information_def"), this.getDef()), strs[1],
				GameHolder.getInstance().getAbilityName(starCount),
				this.isTradeable() ? "" : ISFramework.getString("cant_trade") };
	}

	/**
	 * Keeps the eleven-row layout of getShopInfo, with the slot and stat rows left empty, so
	 * callers can index both the same way.
	 */
	public String[] getShopInfoCompact(final boolean purchase) {
		return new String[] { this.getNameWithRefine(), "",
				(!this.isCategoryTen() & this.isNotBound())
						? String.format(
								ISFramework.getString(purchase ? "shop_information_price" : "shop_information_buyprice"),
								this.getBuyPrice())
						: "",
				"\u3010" + this.getCategoryName() + "\u3011", "", "", "", "", "", "",
				this.isTradeable() ? "" : ISFramework.getString("cant_trade") };
	}

	/**
	 * For example, name Sword with refine 3 gives Sword+3; a refine of 0 or less leaves the name
	 * as it is.
	 */
	public String getNameWithRefine() {
		String str = this.name;
		if (this.refine > 0) {
			str = String.valueOf(str) + "+" + this.refine;
		}
		return str;
	}

	/**
	 * Unlike getSlotLabel, it stops after two slots whatever slotCount says. A slot reads as empty
	 * only when its id is 0, so a negative id counts as filled here but as empty there.
	 */
	public String getNameWithMarks() {
		String str = this.getNameWithRefine();
		if (this.isEquipment()) {
			for (short counter = this.getSlotCount(), i = 0; i < 2 && i < counter; ++i) {
				if (this.getSlots()[i] == 0) {
					str = String.valueOf(str) + "\u25c7";
				} else {
					str = String.valueOf(str) + "\u25c6";
				}
			}
			if (this.getStars() > 0) {
				str = String.valueOf(str) + "\u2606";
			}
		}
		return str;
	}

	public int getDisplayCount() {
		if (this.isConsumable()) {
			return this.slotCount;
		}
		return 1;
	}

	public boolean isConsumable() {
		return !this.isEquipment();
	}

	public void setWeight(final int weight) {
		this.weight = weight;
	}

	// Rows 0 and 2 hold slot names, row 1 the stats, row 3 trade and slot notes.
	public void rebuildInfo() {
		// Each rebuild starts from six empty rows, so a slot name disappears once its slot is
		// emptied. Slot i goes to row i*2 and the loop stops at row 6, which covers at most three
		// slots; slotCount must not exceed slots.length.
		this.infoLines = new String[] { "", "", "", "", "", "" };
		if (this.isEquipment()) {
			for (int i = 0; i < this.slotCount; ++i) {
				if (i * 2 >= this.infoLines.length) {
					break;
				}
				final int id = this.slots[i];
				if (id != 0) {
					final ItemInfo info = NativeConnection.getItemInfo(id);
					this.infoLines[i * 2] = info.name;
				}
			}
			this.infoLines[1] = "ATK:" + this.atk + " DEF:" + this.def;
		}
		String str = "";
		// The no-trade text comes first, then, for equipment with slots, the slot text and the
		// count. For example, with bit 0x8 set and 2 slots, row 3 holds the no-trade text, then
		// the slot text, then 2.
		if ((this.options & 0x8) != 0x0) {
			str = ISFramework.getString("cant_trade");
		}
		if (this.isEquipment() && this.slotCount > 0) {
			str = String.valueOf(str) + ISFramework.getString("slot") + this.slotCount;
		}
		final String[] infoLines = this.infoLines;
		final int n = 3;
		infoLines[n] = String.valueOf(infoLines[n]) + str;
	}

	public void setFlags(final byte flags) {
		this.flags = flags;
	}

	public int getOptions() {
		return this.options;
	}

	/**
	 * When options has the sign bit and the category is not 118, the argument is ignored: weapon
	 * categories store 1 and all others store 0. For example, with the sign bit set and category
	 * 19, setAtk(50) stores 1. Options must be set before atk for this rule to apply.
	 */
	public void setAtk(final short atk) {
		if (this.hasSignFlag() && !this.isSpecialCategory()) {
			if (this.isWeaponCategory()) {
				this.atk = 1;
			} else {
				this.atk = 0;
			}
		} else {
			this.atk = atk;
		}
		this.rebuildInfo();
	}

	public short getAtk() {
		return this.atk;
	}

	// Text starting with '@' holds '@'-separated lines, placed on every other row.
	public void setComments(final String str) {
		// Ten rows, all reset to empty, so a shorter text leaves no old lines behind; str must be
		// non-null.
		this.comments = new String[10];
		for (int i = 0; i < this.comments.length; ++i) {
			this.comments[i] = "";
		}
		final String targetStr = str.replace("\u3000", " ").replace("\u3001", "\uff64");
		// Empty text falls back to the name. Text after an @ is split on @ and line j goes to row
		// 2j, at most five lines; for example, @first@second puts first in row 0 and second in row
		// 2.
		if (targetStr.length() == 0) {
			this.comments[0] = this.name;
		} else if (targetStr.charAt(0) != '@') {
			this.comments[0] = targetStr;
		} else {
			final String[] test = targetStr.substring(1).split("@");
			for (int j = 0; j < test.length && j * 2 < this.comments.length; ++j) {
				this.comments[j * 2] = test[j];
			}
		}
	}

	public void resetSellPrice(final int price) {
		this.sellPrice = price;
	}

	public String[] getInfoLines() {
		return this.infoLines;
	}

	/**
	 * Unlike isTradeable, this also needs bit 0x2 of flags to be clear.
	 */
	public boolean isSellable() {
		return (this.options & 0x8) == 0x0 && !this.isDirty();
	}

	public boolean isTradeable() {
		return (this.options & 0x8) == 0x0;
	}

	/**
	 * Checks uid, not itemId.
	 */
	public boolean isSpecialItem() {
		return ItemRules.isSpecial(this.uid);
	}

	public ItemCategoryTable.Row getDescriptor() {
		return ItemCategoryTable.getInstance().findRow(this);
	}

	public short getDef() {
		return this.def;
	}

	public void setDef(final short def) {
		// When options has the sign bit, def is forced to 0 for every category, whereas setAtk
		// leaves category 118 alone.
		if (this.hasSignFlag()) {
			this.def = 0;
		} else {
			this.def = def;
		}
		this.rebuildInfo();
	}

	/**
	 * Reverses markDirty: only when dirty is set does it clear dirty and set bit 0x2 of flags
	 * again.
	 */
	public void markClean() {
		if (this.dirty == 0) {
			return;
		}
		this.dirty = 0;
		this.flags |= 2;
	}

	/**
	 * For equipment: two or more slots while GameConfig.slotColorMode is 1 gives one colour, any
	 * slot gives a second and no slot a third. For other items, category 6 has its own colour and
	 * everything else gets -1. For example, slotColorMode 0 with slotCount 2 skips the first test
	 * and gets the second colour.
	 */
	public int getCategoryColor() {
		if (this.isEquipment()) {
			if (GameConfig.slotColorMode == 1 && this.getSlotCount() > 1) {
				return -3966;
			}
			if (this.getSlotCount() > 0) {
				return -14774017;
			}
			return -65536;
		} else {
			if (this.getCategory() == 6) {
				return -16711936;
			}
			return -1;
		}
	}

	/**
	 * Produces text for each requested field, in order. Most fields add one string, but COMMENT
	 * adds every comment row and INFO every infoLines row, so the result can be longer than the
	 * argument list; NAME and COMMENT give 1 + 10 = 11 strings. No fields gives an empty array.
	 */
	public String[] getFields(final InfoField... fields) {
		final List<String> result = new ArrayList<String>();
		if (fields.length > 0) {
			final InfoField[] array = fields;
			for (int length = array.length, k = 0; k < length; ++k) {
				final InfoField f = array[k];
				// Reset for each field so that equipment-only fields yield an empty string for
				// other items.
				String infoStr = "";
				switch (f) {
				case ATK: {
					if (this.isEquipment()) {
						infoStr = String.format(ISFramework.getString("shop_information_atk"), this.getAtk());
					}
					result.add(infoStr);
					continue;
				}
				case BLANK: {
					result.add("");
					continue;
				}
				case COMMENT: {
					final String[] comments = this.getComments();
					for (int l = 0; l < comments.length; ++l) {
						final String comment = comments[l];
						result.add(comment);
					}
					continue;
				}
				case ATK_AND_DEF: {
					if (!this.isEquipment()) {
						result.add("");
					} else {
						result.add(String.format(ISFramework.getString("shop_information_atk"), this.getAtk()) + " "
								+ String.format(ISFramework.getString("shop_information_def"), this.getDef()));
					}
					continue;
				}
				case DEF: {
					if (this.isEquipment()) {
						infoStr = String.format(ISFramework.getString("shop_information_def"), this.getDef());
					}
					result.add(infoStr);
					continue;
				}
				case INFO: {
					String[] infoLines;
					// infoLines is null on a newly constructed item until rebuildInfo has run.
					for (int length2 = (infoLines = this.getInfoLines()).length, l2 = 0; l2 < length2; ++l2) {
						final String line = infoLines[l2];
						result.add(line);
					}
					continue;
				}
				case ISLAND_WEAPON: {
					result.add(String.format(ISFramework.getString("shortcutmenu_island_wepapon_change"), this.getBuyPrice()));
					continue;
				}
				case NAME: {
					result.add(this.getNameWithMarks());
					continue;
				}
				case ITEM_NAME: {
					result.add(this.getName());
					continue;
				}
				case ITEM_REFINE_NAME: {
					result.add(this.getNameWithRefine());
					continue;
				}
				case SELL_PRICE: {
					result.add(
							String.format(ISFramework.getString("shop_information_price"), this.getSellPrice()));
					continue;
				}
				case BUY_PRICE: {
					result.add(
							String.format(ISFramework.getString("shop_information_buyprice"), this.getBuyPrice()));
					continue;
				}
				case SLOT_NUM: {
					if (this.isEquipment()) {
						infoStr = String.format(ISFramework.getString("shop_information_slot"), this.getSlotCount());
					}
					result.add(infoStr);
					continue;
				}
				case STAR: {
					if (this.isEquipment()) {
						infoStr = GameHolder.getInstance().getAbilityName(this.stars);
					}
					result.add(infoStr);
					continue;
				}
				// Gives an empty string when the item lacks that slot, the empty-slot text when
				// the slot exists but holds id 0, and otherwise the master name.
				case SLOT_ONE: {
					if (!this.isEquipment()) {
						result.add("");
					} else {
						if (this.getSlotCount() > 0) {
							infoStr = (this.getSlots()[0] == 0) ? ISFramework.getString("shop_information_empty_slot")
									: NativeConnection.getItemInfo(this.getSlots()[0]).name;
						}
						result.add(infoStr);
					}
					continue;
				}
				case SLOT_TWO: {
					if (!this.isEquipment()) {
						result.add("");
					} else {
						if (this.getSlotCount() > 1) {
							infoStr = (this.getSlots()[1] == 0) ? ISFramework.getString("shop_information_empty_slot")
									: NativeConnection.getItemInfo(this.getSlots()[1]).name;
						}
						result.add(infoStr);
					}
					continue;
				}
				case TRADE: {
					// Adds a marker only for items that cannot be traded; tradeable items give an
					// empty row.
					if (!this.isTradeable()) {
						infoStr = String.valueOf(ISFramework.getString("trade")) + "\u00d7";
					}
					result.add(infoStr);
					continue;
				}
				case TYPE: {
					result.add("\u3010" + this.getCategoryName() + "\u3011");
					continue;
				}
				case TYPE_AND_SELL_PRICE: {
					result.add(
							"\u3010" + this.getCategoryName() + "\u3011" + " "
									+ String.format(ISFramework.getString("shop_information_price"), this.getSellPrice()));
					continue;
				}
				}
			}
		}
		return result.toArray(new String[0]);
	}

	/** Master data name carrying the unimplemented marker. */
	public boolean isUnimplemented() {
		// A null name gives false.
		return this.name != null && this.name.contains("\u672a\u5b9f\u88c5");
	}

	// The four option bits declared above, in order: no deposit, no discard, no gift, quest item.
	public boolean isDepositable() {
		return (this.options & this.flagBit14) == 0x0;
	}

	public boolean isDiscardable() {
		return (this.options & this.flagBit15) == 0x0;
	}

	public boolean isGiftable() {
		return (this.options & this.flagBit16) == 0x0;
	}

	public boolean isQuestItem() {
		return (this.options & this.flagBit19) != 0x0;
	}

	/** The master data gives the item a use duration. */
	public boolean isTimed() {
		// Looks up the master data on each call; an unknown id gives false, here and in
		// isAvailable.
		final ItemInfo info = NativeConnection.getItemInfo(this.itemId);
		return info != null && info.duration > 0;
	}

	/** The master data allows the item to be used. */
	public boolean isAvailable() {
		final ItemInfo info = NativeConnection.getItemInfo(this.itemId);
		return info != null && info.isUsable();
	}

	public void lock() {
		// Sets the bit that hasLockFlag reads; unlock clears only that bit.
		this.options |= 0x40000;
	}

	public void unlock() {
		this.options &= ~0x40000;
	}

	/** The mark is the count picked for a trade or a sale, kept in level (clearAllFlags clears it). */
	public void setMarked(final int marked) {
		this.level = marked;
	}

	public boolean isMarked() {
		// setLevel writes the same field, so any nonzero level also reads as marked.
		return this.level != 0;
	}

	public int getChargeType() {
		return this.chargeType;
	}

	public int getContentItemId() {
		return this.contentItemId;
	}

	/**
	 * Selectors for getFields; the order they are passed in sets the order of the result.
	 */
	public static enum InfoField {
		NAME, ITEM_NAME, ITEM_REFINE_NAME, TYPE, TYPE_AND_SELL_PRICE, ATK, DEF, ATK_AND_DEF, TRADE, SLOT_NUM,
		SLOT_ONE, SLOT_TWO, STAR, COMMENT, INFO, SELL_PRICE, BUY_PRICE, BLANK, ISLAND_WEAPON;
	}
}

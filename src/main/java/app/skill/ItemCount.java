package app.skill;

/**
 * An (id, count) pair: a recipe's required skill (skill id, level) or material (item id, count),
 * or an item lost in production. (-1, -1) marks an empty record.
 */
public class ItemCount {
	private int id;
	private int count;

	public ItemCount(int id, int count) {
		this.id = id;
		this.count = count;
	}

	public int getId() {
		return this.id;
	}

	public int getCount() {
		return this.count;
	}
}

package menu;

import java.util.Vector;

/**
 * Table of entries whose count decides which script chat buttons take touches
 * (ScriptCommandRunner: the first with one or more, the second with fewer than two).
 */
public class ItemTable {
	private static final ItemTable instance = new ItemTable();
	private final Vector<Object> entries = new Vector<Object>();

	private ItemTable() {
	}

	public static ItemTable getInstance() {
		return instance;
	}

	public int getCount() {
		return this.entries.size();
	}
}

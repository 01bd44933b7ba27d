package ui.cultivation;

/**
 * One entry of the island harvest list: the harvested item id and how many are waiting.
 */
public class HarvestEntry {
	private int id;
	private int count;

	public HarvestEntry(int id, int count) {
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

package ui.cultivation;

import java.util.Vector;

/**
 * Island harvest state: the list of harvested items waiting to be collected or thrown away
 * (HarvestListWindow removes an entry once its request is sent) and the harvest state, non-zero
 * while harvesting is under way (ItemManager then lets the harvest-only items be used).
 */
public class HarvestManager {
	private static final HarvestManager instance = new HarvestManager();
	private final Vector<HarvestEntry> harvestList = new Vector<HarvestEntry>();
	private int state;

	private HarvestManager() {
	}

	public static HarvestManager getInstance() {
		return instance;
	}

	public Vector<HarvestEntry> getHarvestList() {
		return this.harvestList;
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
	}
}

package app.skill;

import java.util.Vector;

/**
 * Result of a production or upgrade request as the server reports it: the result code, the
 * number of tries and successes, the items gained, the items lost and the production skill
 * experience gained.
 */
public class ProductResult {
	public int resultCode;
	public int totalCount;
	public int successCount;
	public Vector<ResultItem> items = new Vector<ResultItem>();
	public Vector<ItemCount> lostItems = new Vector<ItemCount>();
	public Vector<SkillGain> skillGains = new Vector<SkillGain>();

	/** One item gained: its id, how many, and its slot and star counts. */
	public static class ResultItem {
		public int itemId;
		public int count;
		public int slotCount;
		public int starCount;
	}

	/** Experience gained in one production skill (skillType from 1) and the level reached. */
	public static class SkillGain {
		public int skillType;
		public int exp;
		public int level;
	}
}

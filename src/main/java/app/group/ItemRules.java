package app.group;

import java.util.HashSet;

/**
 * Rules on individual items by uid: the set of uids marked special, which Item.isSpecialItem
 * tests (special items are kept out of production materials and stall listings).
 */
public class ItemRules {
	private static final HashSet<Integer> specialUids = new HashSet<Integer>();

	public static boolean isSpecial(int uid) {
		return specialUids.contains(uid);
	}
}

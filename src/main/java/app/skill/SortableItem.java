package app.skill;

/**
 * An entry that EntryOrderComparator sorts by ascending key.
 */
public interface SortableItem {
	int getSortKey();
}

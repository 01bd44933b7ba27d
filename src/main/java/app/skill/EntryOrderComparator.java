/*
 * Orders SortableItem values by ascending getSortKey through the raw Comparator interface; compare
 * casts both arguments, so any other element type throws ClassCastException.
 */
package app.skill;

import java.util.Comparator;

class EntryOrderComparator implements Comparator
{
	/**
	 * Sorts by ascending key. Equal keys return 0.
	 */
	public int compareEntries(SortableItem o1, SortableItem o2)
	{
		return o1.getSortKey() < o2.getSortKey() ? -1 : (o1.getSortKey() > o2.getSortKey() ? 1 : 0);
	}

	@Override
	public int compare(Object o0, Object o1)
	{
		return compareEntries((SortableItem)o0, (SortableItem)o1);
	}
}

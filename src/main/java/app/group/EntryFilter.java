/*
 * Holds a vector of items and groups them into six categories by matching each item's category
 * code against the categoryIds rows. updateCounts refreshes the cached per-category totals in
 * counts; clampAdd and getCount call it first. listCategory returns the matching items, sorted
 * when GameConfig.sortItems is 1. clampAdd limits how many of an item can be added once the item
 * count reaches limit.
 */
package app.group;

import app.skill.Item;
import app.core.GameConfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class EntryFilter
{
  /**
   * Row 0's -1 matches every item, so counts[0] is the total item count; rows 1 to 5 list the
   * category codes for each group.
   */
  public static final int[][] categoryIds = new int[][] { { -1 }, { 0 }, { 1 }, { 2, 7 }, { 20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131, 24, 88, 104, 120, 136 }, { 5, 6, 118, 128 } };

  public String searchText;

  /**
   * Compared against counts[0]; defaults to 30.
   */
  public int limit;

  public boolean flag;

  public Vector entries;

  public int[] counts;

  public boolean changed;

  EntryFilter() {
    this.searchText = "";
    this.limit = 30;
    this.flag = false;
    this.entries = new Vector<>();
    this.counts = new int[6];
    this.changed = false;
  }

  // When the slots are full, only the room left in an existing stack (up to 99) can be added
  public int clampAdd(Item entry, int count) {
    updateCounts();
    if (this.counts[0] >= this.limit) {
      if (!entry.isConsumable())
        return 0;
      int itemId = entry.getItemId();
      for (Item i : (Vector<Item>) this.entries) {
        if (i.getItemId() == itemId && i.getDisplayCount() < 99) {
          if (i.getDisplayCount() + count >= 99) {
            return 99 - i.getDisplayCount();
          }
          return count;
        }
      }
      return 0;
    }
    return count;
  }

  // A negative category id matches every entry; bit 0 of flagBits restricts to sellable entries
  public int countCategory(int category, int flagBits) {
    int count = 0;
    for (Item e : (Vector<Item>) this.entries) {
      for (int i = 0; i < categoryIds[category].length; i++) {
        if (categoryIds[category][i] == e.getCategory() ||
          categoryIds[category][i] < 0) {
          if ((flagBits & 0x1) == 0 ||
            e.isSellable())
            count++;
          break;
        }
      }
    }  return count;
  }

  public void updateCounts() {
    for (int i = 0; i < 6; i++) {
      this.counts[i] = countCategory(i, 0);
    }
  }

  /**
   * Uses the same matching as countCategory; a category of 6 or more returns an empty vector.
   */
  public Vector listCategory(int category, int flagBits) {
    Vector result = new Vector();
    if (category >= 6) return result;
    for (Item e : (Vector<Item>) this.entries) {
      for (int i = 0; i < categoryIds[category].length; i++) {
        if (categoryIds[category][i] == e.getCategory() ||
          categoryIds[category][i] < 0) {
          if ((0x1 & flagBits) == 0 ||
            e.isSellable())
          {
            result.add(e);
          }
          break;
        }
      }
    }  if (GameConfig.sortItems == 1) {
      Collections.sort(result, new EntryComparator());
    }
    return result;
  }

  public int getCount(int category) {
    updateCounts();
    return this.counts[category];
  }

  public void setSearchText(String text) {
    this.searchText = text;
  }

  private class EntryComparator implements Comparator {
    private EntryComparator() {}

    /**
     * Orders by item id ascending, then by slot count, refine, atk and def descending, then by
     * stars ascending. Example: stars 3 against 0 compares 3 with 100000, so the 3-star item comes
     * first.
     */
    public int compareEntries(Item a, Item b) {
      if (a.getItemId() > b.getItemId()) return 1;
      if (a.getItemId() < b.getItemId()) return -1;
      if (a.getSlotCount() < b.getSlotCount()) return 1;
      if (a.getSlotCount() > b.getSlotCount()) return -1;
      if (a.getRefine() < b.getRefine()) return 1;
      if (a.getRefine() > b.getRefine()) return -1;
      if (a.getAtk() < b.getAtk()) return 1;
      if (a.getAtk() > b.getAtk()) return -1;
      if (a.getDef() < b.getDef()) return 1;
      if (a.getDef() > b.getDef()) return -1;
      int av = a.getStars();
      int bv = b.getStars();
      // A value of 0 sorts after all others
      if (av == 0) av += 100000;
      if (bv == 0) bv += 100000;
      if (av > bv) return 1;
      if (av < bv) return -1;

      return 0;
    }

    @Override
    public int compare(Object x0, Object x1) {
      return compareEntries((Item)x0, (Item)x1);
    }
  }
}

package app.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.skill.ItemInfo;

/**
 * J5: the island item store's rules (nothing in the code opens an island item window or calls the
 * store's use; see the report): held stacks of at most 99, items set into tool slots taken from
 * and given back to the held stack, items the server marks as charge items kept apart.
 */
@RunWith(RobolectricTestRunner.class)
public class IslandItemStoreTest {
	private final IslandItemStore store = IslandItemStore.getInstance();

	@Before
	public void setUp() {
		store.clearAllLists();
		NativeConnection.islandChargeItems.clear();
		ItemInfo info = new ItemInfo();
		info.id = 70001;
		info.name = "Hoe";
		info.description = "A hoe";
		info.category = 2;
		NativeConnection.itemInfos.put(70001, info);
	}

	private static IslandItem hoes(int count) {
		IslandItem item = new IslandItem();
		item.setItemId(70001);
		item.setUid(70001);
		item.setCount((short) count);
		return item;
	}

	@Test
	public void heldItemsStackToNinetyNine() {
		store.addItemToList(hoes(150), 1);
		store.addItemToList(hoes(30), 1);
		assertEquals(180, store.countItem(70001));
		for (Object o : store.getNormalItems()) {
			assertTrue(((IslandItem) o).getCount() <= 99);
		}
		assertEquals(3, store.getNormalItems().size());
	}

	@Test
	public void aToolSlotTakesOneAndGivesItBack() {
		store.addItemToList(hoes(3), 1);
		store.useItemFromSlot(70001, 2);
		assertEquals(2, store.countItem(70001));
		assertEquals(70001, store.findSlotItem(2).getItemId());

		store.removeStackedItem(70001);
		assertEquals(3, store.countItem(70001));
		assertNull(store.findSlotItem(2));
	}

	/** Clearing an empty tool slot leaves the set slot and the held hoes as they were. */
	@Test
	public void clearingAnEmptySlotLeavesTheOthers() {
		store.addItemToList(hoes(3), 1);
		store.useItemFromSlot(70001, 2);
		store.removeSlotItem(5);
		assertEquals(70001, store.findSlotItem(2).getItemId());
		assertEquals(2, store.countItem(70001));
	}

	/** Hoes held in the normal list and more given as a charge item are counted once: 2 and 3 make 5. */
	@Test
	public void anItemHeldInTheOtherListIsCountedOnce() {
		NativeConnection.islandChargeItems.put(70001, 1);
		store.addItemToList(hoes(2), 1);
		store.addItem(hoes(3));
		assertEquals(5, store.countItem(70001));
	}

	@Test
	public void chargeItemsAreKeptApart() {
		NativeConnection.islandChargeItems.put(70001, 1);
		store.addItem(hoes(1));
		assertEquals(1, store.getChargeItems().size());
		assertTrue(store.getNormalItems().isEmpty());
	}

	@Test
	public void usingNeedsAHeldItem() {
		assertFalse(store.useItem(70001));
		store.addItemToList(hoes(1), 1);
		assertTrue(store.useItem(70001));
	}
}

/*
 * Robolectric tests drive the island screens through GameRun as a player would. Each test starts
 * on the island, stocks the bag and the NativeConnection stubs, then sets a manager's state
 * (IslandManager, HarvestManager or the pet layout) so that the island host opens a screen, and
 * taps its parts or its drawn text. Results are read from NativeConnection's recorded request
 * strings and from the text in NativeGraphics' frame log. The managers are singletons that outlive
 * a test, so setUp returns each to its idle state. startPlanting and openFeeding expect
 * startOnIsland to have run already, while harvestWithAFullBag runs it itself.
 */
package app.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.island.pet.GameContext;
import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import ui.cultivation.HarvestEntry;
import ui.cultivation.HarvestManager;

/**
 * J3: arriving on the island runs its UI host and asks for the app archive. J6-J8: the island host
 * opens the island screens from the island's state: planting (IslandManager state 6 with a field
 * slot), the harvest list (a harvest under way), feeding a pet (the pet owner waiting).
 */
@RunWith(RobolectricTestRunner.class)
public class IslandEnterSceneTest {
	/**
	 * Layout files whose part names GameRun.tap resolves. PET_SELECT is the panel that follows the
	 * feeding panel's button_hit1, and its dialog_button_hit0 sends the feeding.
	 */
	private static final String PLANT = "/ui/island/island_cultivation_item_select.dat";
	private static final String HARVEST = "/ui/island/island_cultivation_harvest_list.dat";
	private static final String PET = "/ui/island/island_pet_supplement.dat";
	private static final String PET_SELECT = "/ui/island/island_pet_supplement_select.dat";

	@Before
	public void setUp() throws java.io.IOException {
		// the character's shortcut data: without it the field's shortcut question, drawn last, takes the yes/no taps meant for the island's dialogs
		app.group.ShortcutManagerTest.serveShortcuts(app.group.ShortcutManagerTest.layout());
		// State 0 is the state in which the harvest list is not drawn (takesAHarvestedItem checks
		// this), so no island screen is left open from an earlier test.
		IslandManager.getInstance().reset();
		HarvestManager.getInstance().setState(0);
		HarvestManager.getInstance().getHarvestList().clear();
		GameContext.getInstance().getLayout().setState(0);
		// Cleared so that a held-back answer set by one test, such as slot 1's in the timeout
		// test, does not carry over into the next.
		NativeConnection.cultivationNetStates.clear();
		ItemManager.getInstance().getItems().clear();
	}

	/** Puts an item of the master data into the bag, as the server's item list does. */
	private static void inBag(int itemId, int uid, String name, int category, int flags, int count) {
		// The info goes both into the master data that NativeConnection serves and into the bag.
		// count is stored in durability, which is the stack size these tests use.
		ItemInfo info = new ItemInfo();
		info.id = itemId;
		info.name = name;
		info.description = name;
		info.category = category;
		info.flags = flags;
		info.durability = count;
		NativeConnection.itemInfos.put(itemId, info);
		Item item = new Item(info);
		item.setUid(uid);
		ItemManager.getInstance().getItems().add(item);
	}

	@Test
	public void arrivalDrawsTheHudAndDownloadsTheAppArchive() throws InterruptedException {
		GameRun.startOnIsland();
		// The wait is in real time, not in frames: up to 50 sleeps of 20 ms, about one second,
		// until a recorded request mentions app.zip.
		for (int i = 0; i < 50 && !NativeConnection.requests().toString().contains("app.zip"); i++) {
			Thread.sleep(20);
		}
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests()
				.contains("requestDownload([http://localhost/app.zip, /app.zip], false)"));
		GameRun.frames(1);
		// The HUD's level text shows that the island host drew its frame.
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("Lv."));
	}

	/** From field slot 1 to the seed list: the start question answered yes. */
	private static void startPlanting() {
		// a first login without shortcut data asks, over everything, whether to read them from the server
		if (GameRun.drawnContaining(ISFramework.getString("read_shortcut_dialog_scene"))) {
			// Answering no closes the question without loading anything, so it stops taking the
			// taps meant for the planting dialogs.
			GameRun.tapText(ISFramework.getString("no"));
		}
		// State 6 with argument 1 is field slot 1, and the asserted request later carries this
		// slot as its first value.
		IslandManager.getInstance().changeState(6, 1);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivation_start_check1")));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(3);
	}

	@Test
	public void plantsASeedWithFertilizer() {
		GameRun.startOnIsland();
		// The seed has flag 0x1000000 and the meat has flag 1.
		// theLastSeedCannotAlsoBeTheFertilizer gives its one seed both flags, and that makes it a
		// candidate for both lists.
		inBag(9000, 11, "Seed", 2, 0x1000000, 1);
		inBag(9100, 12, "Meat", 0, 1, 3);
		startPlanting();
		// The first pick-and-use chooses the seed. The second, on the fertilizer list that
		// follows, chooses that list's first item, the meat.
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivation_last_check1")));
		GameRun.tapText(ISFramework.getString("yes"));
		// Thirty frames let the planting request go out and its answer be shown.
		GameRun.frames(30);
		// The values are slot 1, the seed's uid 11 and the fertilizer's uid 12.
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("startCultivation(1, 11, 12)"));
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivation_seed_end")));
		GameRun.tapText(ISFramework.getString("ok"));
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		// After the planting closes, -1 means that no field slot is waiting to be planted.
		assertEquals(-1, IslandManager.getInstance().getStateArg());
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(PLANT)));
	}

	@Test
	public void theBackKeyStepsBackOutOfPlanting() {
		GameRun.startOnIsland();
		inBag(9000, 11, "Seed", 2, 0x1000000, 1);
		startPlanting();
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivaiton_select_fertilizer")));
		// Each back press moves one list back: from the fertilizer list to the seed list, then out
		// to the field.
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivaiton_select_seed")));
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		assertEquals(-1, IslandManager.getInstance().getStateArg());
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(PLANT)));
	}

	@Test
	public void noServerAnswerInFiveSecondsFailsThePlanting() {
		GameRun.startOnIsland();
		inBag(9000, 11, "Seed", 2, 0x1000000, 1);
		inBag(9100, 12, "Meat", 0, 1, 3);
		// A net state of 1 for slot 1 leaves the planting request without an answer, so only the
		// timeout can end it.
		NativeConnection.cultivationNetStates.put(1, 1);
		startPlanting();
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(30);
		assertFalse(GameRun.drawnContaining(ISFramework.getString("cultivation_com_fail")));
		// The failure is not shown after 30 frames but is shown after 320 more, so the timeout
		// falls between those points. The net state is then returned to 0.
		GameRun.frames(320);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("cultivation_com_fail")));
		assertEquals(0, NativeConnection.getCultivationNetState(1));
	}

	@Test
	public void theLastSeedCannotAlsoBeTheFertilizer() {
		GameRun.startOnIsland();
		// Once the only seed is taken as the seed, no item is left to serve as fertilizer, so the
		// second use reaches no final question.
		inBag(9000, 11, "Seed", 2, 0x1000000 | 1, 1);
		startPlanting();
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		GameRun.tap(PLANT, "item1_hit");
		GameRun.tap(PLANT, "iw_use_hit");
		GameRun.frames(2);
		assertFalse(GameRun.drawnContaining(ISFramework.getString("cultivation_last_check1")));
	}

	@Test
	public void takesAHarvestedItem() {
		GameRun.startOnIsland();
		inBag(9000, 11, "Seed", 2, 0, 1);
		// This is 4 of item 9000, and the take request echoes both values, followed by action 2.
		HarvestManager.getInstance().getHarvestList().add(new HarvestEntry(9000, 4));
		HarvestManager.getInstance().setState(1);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("harvest_topic")));
		GameRun.tap(HARVEST, "item1_hit");
		// On this list iw_use_hit0 takes the item and iw_use_hit1 throws it away; the requests
		// send action 2 and action 1 respectively.
		GameRun.tap(HARVEST, "iw_use_hit0");
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("harvest_item_get_check")));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("setHarvestListUpdate(9000, 4, 2)"));
		assertTrue(HarvestManager.getInstance().getHarvestList().isEmpty());

		// Back to state 0: the harvest list closes on its own, with no tap.
		HarvestManager.getInstance().setState(0);
		GameRun.frames(2);
		assertFalse(GameRun.drawnContaining(ISFramework.getString("harvest_topic")));
	}

	/** A harvest of four seeds listed while every bag slot holds a seed. */
	static void harvestWithAFullBag() {
		GameRun.startOnIsland();
		// The uids 100 + i keep every seed a separate bag entry, so each bag place is filled.
		for (int i = 0; i < ItemManager.getInstance().getCapacity(); i++) {
			inBag(9000, 100 + i, "Seed", 2, 0, 1);
		}
		HarvestManager.getInstance().getHarvestList().add(new HarvestEntry(9000, 4));
		HarvestManager.getInstance().setState(1);
		GameRun.frames(2);
	}

	/** A full bag takes no harvest (its notice says so), and a throw declined before is not carried out by the notice's OK. */
	@Test
	public void aDeclinedThrowIsNotCarriedOutByTheFullBagNotice() {
		harvestWithAFullBag();
		GameRun.tap(HARVEST, "item1_hit");
		// This opens the throw question, which is then declined.
		GameRun.tap(HARVEST, "iw_use_hit1");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("no"));
		GameRun.tap(HARVEST, "item1_hit");
		GameRun.tap(HARVEST, "iw_use_hit0");
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("harvest_menu_item_full")));
		// The full-bag notice's OK must not carry out the declined throw: no update request is
		// sent and the entry stays listed.
		GameRun.tapText(ISFramework.getString("ok"));
		GameRun.frames(2);
		assertFalse(NativeConnection.requests().stream().anyMatch(r -> r.startsWith("setHarvestListUpdate")));
		assertEquals(1, HarvestManager.getInstance().getHarvestList().size());
	}

	/** Throwing away needs no bag room: after a yes the harvested stack is thrown away (action 1). */
	@Test
	public void throwsAHarvestedItemAwayWithAFullBag() {
		harvestWithAFullBag();
		GameRun.tap(HARVEST, "item1_hit");
		GameRun.tap(HARVEST, "iw_use_hit1");
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("harvest_item_throw_check")));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("setHarvestListUpdate(9000, 4, 1)"));
		assertTrue(HarvestManager.getInstance().getHarvestList().isEmpty());
	}

	/** The pet owner waits for pet 1: the feeding panel opens. */
	private static void openFeeding() {
		// Layout state 1 is the pet owner waiting, and it opens the feeding panel.
		GameContext.getInstance().getLayout().setState(1);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("supplement")));
	}

	/** Picks the first item of the feeding list and raises its amount to 1. */
	private static void raiseTheFirstAmount() {
		GameRun.tap(PET, "item1_hit");
		// button_hit0 opens the amount entry for the picked item, and each "+" raises the amount
		// by one, from 0 to 1.
		GameRun.tap(PET, "button_hit0");
		GameRun.frames(1);
		GameRun.tapText("+");
	}

	@Test
	public void feedsAPet() {
		GameRun.startOnIsland();
		inBag(19900, 21, "Fish", 0, 0, 5);
		openFeeding();
		raiseTheFirstAmount();
		// Confirms the amount. button_hit1 then moves on to the select panel, whose first button
		// sends the feeding.
		GameRun.tapText(ISFramework.getString("determined"));
		GameRun.tap(PET, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(PET_SELECT, "dialog_button_hit0");
		GameRun.frames(2);
		// {21=1} maps the Fish's bag uid 21 to the one piece chosen.
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPetSupplement(0, 0, 1, {21=1})"));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertFalse(GameRun.drawnContaining(ISFramework.getString("supplement")));
	}

	@Test
	public void feedingStopsAtTheLoveLevel() {
		GameRun.startOnIsland();
		inBag(19900, 21, "Fish", 0, 0, 5);
		inBag(19901, 22, "Milk", 0, 0, 5);
		openFeeding();
		raiseTheFirstAmount();
		GameRun.tapText(ISFramework.getString("determined"));
		// With one Fish already chosen, opening a second item's amount is refused with the
		// not_send_supp message.
		GameRun.tap(PET, "item2_hit");
		GameRun.tap(PET, "button_hit0");
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("not_send_supp")));
		// the refusal leaves the count at the one item chosen
		GameRun.tapText(ISFramework.getString("isnalnd_ok"));
		// The label is followed directly by the chosen count.
		assertTrue(GameRun.drawnContaining(ISFramework.getString("supp_select_num") + "1"));
	}

	@Test
	public void aCancelledAmountIsNotCounted() {
		GameRun.startOnIsland();
		inBag(19900, 21, "Fish", 0, 0, 5);
		openFeeding();
		raiseTheFirstAmount();
		// Cancelling drops the raised amount, so the count shown falls back to 0.
		GameRun.tapText(ISFramework.getString("cancel"));
		assertTrue(GameRun.drawnContaining(ISFramework.getString("supp_select_num") + "0"));
	}
}

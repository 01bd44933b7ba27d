package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;

/** J27: the item window (71) — use, several at once, discard, recycle, lock, multi-select, premium items. */
@RunWith(RobolectricTestRunner.class)
public class ItemListScreenTest {
	static final String DAT = "/ui/item.dat";

	static Item item(int id, int uid, int category, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(category);
		it.setName(name);
		it.setComments(name + " text");
		return it;
	}

	@Before
	public void start() {
		// A fresh program: no window asked for yet (statics live on between the tests of a class).
		SceneManager.reset();
		SystemSlot.serve(10);
		GameRun.startOnIsland();
		NativeConnection.itemActionReady = true;
		ItemManager.getInstance().getChargeItems().clear();
	}

	/** Puts the given bag in and opens the item window as the shortcut bar does. */
	static void openWith(Item... bag) {
		ItemManager.getInstance().getItems().clear();
		for (Item it : bag) {
			ItemManager.getInstance().getItems().add(it);
		}
		// List rows of 40 pixels away from the other parts, so that a row can be tapped.
		NativeUImanager.definePart(DAT, "scrollarea_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(DAT, "singlesize", 2000, 0, 2400, 40);
		SystemSlot.tap();
		assertEquals(71, SceneManager.getSceneId());
	}

	static void tapRow(int row) {
		GameRun.tapAt(2100, 20 + 40 * row);
	}

	static void tap(String part) {
		GameRun.tap(DAT, part);
		GameRun.frames(1);
	}

	/** Taps the message-box button drawn with this label. */
	static void tapButton(String key) {
		tapLabel(ISFramework.getString(key));
	}

	/** Taps the text drawn last with exactly this label. */
	static void tapLabel(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				GameRun.tapAt(Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2);
				GameRun.frames(1);
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + log);
	}

	static List<String> requests() {
		return NativeConnection.requests();
	}

	@Test
	public void useTheSelectedItemSendsItAndClosesTheWindow() {
		openWith(item(1, 101, 0, 5, "Potion"), item(2, 102, 0, 3, "Elixir"));
		tapRow(1);
		tap("iw_use_hit");
		assertTrue(requests().toString(), requests().contains("itemUse(102)"));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	@Test
	public void useSeveralAsksTheCountAndUsesThatMany() {
		openWith(item(1, 101, 0, 5, "Potion"));
		tapRow(0);
		tap("iw_oder_hit");
		tapLabel("+");
		tapLabel("+");
		tapButton("storage_integration_determined");
		GameRun.frames(1);
		assertEquals(3, requests().stream().filter(r -> r.equals("itemUse(101)")).count());
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	@Test
	public void discardAfterYesSendsTheWholeStack() {
		openWith(item(1, 101, 0, 5, "Potion"));
		tapRow(0);
		tap("iw_discard_hit");
		tapButton("yes");
		GameRun.frames(2);
		assertTrue(requests().toString(), requests().contains("ItemDispose(101, 5)"));
		assertTrue(requests().contains("ItemStateInit()"));
	}

	@Test
	public void aLockedItemIsNotOfferedForDiscardAndTheLockButtonUnlocksIt() {
		Item locked = item(1, 101, 0, 5, "Potion");
		locked.setOptions(0x40000);
		openWith(locked);
		tapRow(0);
		tap("iw_discard_hit");
		GameRun.frames(1);
		assertFalse(NativeGraphics.getFrameLog().toString(),
				NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(ISFramework.getString("Are_you_dust"))));
		tap("iw_lock_hit");
		assertTrue(requests().toString(), requests().contains("ItemLock(101, 0)"));
		assertFalse(requests().toString(), requests().stream().anyMatch(r -> r.startsWith("ItemDispose")));
	}

	@Test
	public void anUndiscardableEquipmentGoesToRecycleAfterTheNoticeOnce() {
		Item sword = item(500, 201, 19, 1, "Sword");
		sword.setOptions(0x8000);
		openWith(sword);
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_discard_hit");
		tapButton("ok");
		GameRun.frames(1);
		// the recycle window (77) has no screen here: the items window is closed to the field
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE)
				.getBoolean("RECYCLE_DIALOG", false));
	}

	@Test
	public void multiSelectDiscardsEveryFlaggedItem() {
		openWith(item(1, 101, 0, 5, "Potion"), item(2, 102, 0, 3, "Elixir"));
		tap("iw_multi_select_hit");
		tapRow(0);
		tapRow(1);
		tap("iw_discard_hit");
		GameRun.tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		GameRun.frames(1);
		assertTrue(requests().toString(), requests().contains("ItemDispose(101, 5)"));
		assertTrue(requests().toString(), requests().contains("ItemDispose(102, 3)"));
	}

	/** The lock button in multi-select locks every selected item unless all are locked already; then it unlocks them all. */
	@Test
	public void multiSelectLocksTheSelectedItemsTogether() {
		Item locked = item(2, 102, 0, 3, "Elixir");
		locked.setOptions(0x40000);
		Item potion = item(1, 101, 0, 5, "Potion");
		openWith(potion, locked, item(3, 103, 0, 1, "Herb"));
		tap("iw_multi_select_hit");
		tapRow(0);
		tapRow(1);
		tap("iw_lock_hit");
		assertEquals("[ItemLock(101, 1), ItemLock(102, 1)]", requests().stream().filter(r -> r.startsWith("ItemLock")).toList().toString());
		potion.setOptions(0x40000);
		GameRun.frames(1);
		requests().clear();
		tap("iw_lock_hit");
		assertEquals("[ItemLock(101, 0), ItemLock(102, 0)]", requests().stream().filter(r -> r.startsWith("ItemLock")).toList().toString());
	}

	/** A quick tap (down and up in one frame) on no, then on yes, of the multi-discard confirm acts once: the tab under the closed confirm is not switched. */
	@Test
	public void aQuickTapOnTheMultiDiscardConfirmDoesNotReachTheTabUnderIt() {
		openWith(item(1, 101, 0, 5, "Potion"));
		tap("iw_multi_select_hit");
		tapRow(0);
		for (String button : new String[] { "confirm_no_hit", "confirm_yes_hit" }) {
			tap("iw_discard_hit");
			// The item window's layout lies at 0,0: a tab under the button.
			int[] r = NativeUImanager.partRect("/ui/multi_items_confirm.dat", button);
			NativeUImanager.definePart(DAT, "sw_consume_hit", r[0], r[1], r[2], r[3]);
			GameRun.quickTapAt(r[0] + 2, r[1] + 2);
			GameRun.frames(1);
			// Frame 6: the recovery tab of the multi-select layout (the consume tab is 7).
			assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("ssa " + DAT + " frame 6 at 0,0"));
		}
		assertTrue(requests().toString(), requests().contains("ItemDispose(101, 5)"));
	}

	@Test
	public void premiumItemsAreFetchedUsedAndMarkedAsFavourite() {
		openWith();
		tap("se_charge_hit");
		assertTrue(requests().contains("sendChargeItemList()"));
		ItemManager.getInstance().getChargeItems().add(item(9001, 1, 0, 1, "Ticket"));
		ItemManager.getInstance().getChargeItems().add(item(9002, 2, 0, 1, "Pass"));
		NativeConnection.chargeItemNetStatus = 0;
		GameRun.frames(2);
		tapRow(1);
		tap("iw_lock_hit");
		assertEquals("9002", RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE)
				.getString("ChargeItemFavorite", ""));
		tapRow(0);
		tap("iw_use_hit");
		tapButton("yes");
		GameRun.frames(2);
		// The favourite comes first in the list.
		assertTrue(requests().toString(), requests().contains("sendChargeItemUse(9002)"));
	}

	@Test
	public void equipArmourSendsTheNewEquipment() {
		openWith(item(700, 301, 20, 1, "Armour"));
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_use_hit");
		assertTrue(requests().toString(), requests().stream().anyMatch(r -> r.startsWith("equipChange(") && r.contains("301")));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	@Test
	public void previewShowsTheModelWindowUntilClosed() {
		openWith(item(700, 301, 20, 1, "Armour"));
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_oder_hit");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa /ui/preview_window.dat")));
		GameRun.tap("/ui/preview_window.dat", "close_button_hit");
		GameRun.frames(2);
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa /ui/preview_window.dat")));
		assertEquals(71, SceneManager.getSceneId());
	}

	/** The only premium favourite taken off stays off: the window opened again lists the items in their own order. */
	@Test
	public void removingTheLastPremiumFavouriteIsSaved() {
		openWith();
		tap("se_charge_hit");
		ItemManager.getInstance().getChargeItems().add(item(9001, 1, 0, 1, "Ticket"));
		ItemManager.getInstance().getChargeItems().add(item(9002, 2, 0, 1, "Pass"));
		NativeConnection.chargeItemNetStatus = 0;
		GameRun.frames(2);
		tapRow(1);
		tap("iw_lock_hit");
		// The favourite is listed first now: taking it off leaves no favourite.
		tapRow(0);
		tap("iw_lock_hit");
		SceneManager.changeScene(SceneManager.FIELD);
		GameRun.frames(2);
		openWith();
		tap("se_charge_hit");
		GameRun.frames(2);
		tapRow(0);
		tap("iw_use_hit");
		tapButton("yes");
		assertTrue(requests().toString(), requests().contains("sendChargeItemUse(9001)"));
	}

	/** A costume worn for looks (the dress-up slots, as ItemWindow and the @ac macro name them) is not sent to recycling. */
	@Test
	public void aWornCostumeIsNotOfferedForRecycling() {
		Item costume = item(832, 432, 132, 1, "Costume");
		openWith(costume);
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_use_hit");
		SystemSlot.tap();
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_discard_hit");
		GameRun.frames(1);
		assertEquals(71, SceneManager.getSceneId());
		assertFalse(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(ISFramework.getString("recycle_change_notice1")));
	}

	/** A dress-up sword over an equipped sword is shown (PlayerActor pairs their slot kinds 19/24), so no "not used" line. */
	@Test
	public void aDressUpWeaponOfTheWeaponsKindIsNotReportedUnused() {
		Item sword = item(500, 201, 19, 1, "Sword");
		sword.setOptions(0x8);
		openWith(sword, item(510, 202, 24, 1, "Fancy Sword"));
		tap("sw_equip_hit");
		tapRow(0);
		tap("iw_use_hit");
		tapButton("itemmenu_dialog_wepbtn0");
		SystemSlot.tap();
		tap("sw_equip_hit");
		tapRow(1);
		tap("iw_use_hit");
		GameRun.frames(1);
		assertEquals(202, game.battle.PlayerActor.getInstance().getSlot8());
		assertFalse(GameRun.drawnContaining(String.format(ISFramework.getString("dressup_equip_notuse"), "Fancy Sword")));
	}

	/** Lists a premium item of charge type 3 holding a weapon (600, Blade) and uses it; the server's state is then useState. */
	static void usePremiumBlade(int useState) throws ReflectiveOperationException {
		app.skill.ItemInfo blade = new app.skill.ItemInfo();
		blade.name = "Blade";
		blade.category = 19;
		blade.description = "";
		NativeConnection.itemInfos.put(600, blade);
		Item box = item(9003, 3, 0, 1, "Box");
		// Test code only: the engine fills a charge item's type and content; nothing in Java does.
		for (String[] f : new String[][] { { "chargeType", "3" }, { "contentItemId", "600" } }) {
			java.lang.reflect.Field field = Item.class.getDeclaredField(f[0]);
			field.setAccessible(true);
			field.setInt(box, Integer.parseInt(f[1]));
		}
		openWith();
		tap("se_charge_hit");
		ItemManager.getInstance().getChargeItems().add(box);
		NativeConnection.chargeItemNetStatus = 0;
		GameRun.frames(2);
		tapRow(0);
		tap("iw_use_hit");
		NativeConnection.chargeItemNetStatus = useState;
		tapButton("yes");
	}

	/** A used premium item of charge type 3 names where its content went: the premium_item_move_category text of the content's category. */
	@Test
	public void aPremiumItemHoldingAWeaponSaysWhereTheWeaponWent() throws ReflectiveOperationException {
		usePremiumBlade(0);
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(String.format(ISFramework.getString("format_premium_item_move_to"),
				"Blade", ISFramework.getString("premium_item_move_category_weapon"))));
	}

	/** The list asked for again after a slow premium use gets its own 30 s: the use's wait is not counted in. */
	@Test
	public void theListAskedForAfterASlowPremiumUseIsNotTimedOutEarly() throws ReflectiveOperationException {
		usePremiumBlade(1);
		GameRun.frames(1250);
		NativeConnection.chargeItemNetStatus = 0;
		GameRun.frames(1);
		NativeConnection.chargeItemNetStatus = 1;
		GameRun.frames(1000);
		assertEquals(71, SceneManager.getSceneId());
		assertFalse(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(ISFramework.getString("timeouted_signal")));
	}
}

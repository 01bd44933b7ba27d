package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.input.ChatInput;
import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;
import game.battle.PlayerActor;

/** J31: the shop window (18) — sell, buy back (refused without the money), item details, leave. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {
	static final String MAIN = "/ui/shop2.dat";
	static final String ROW = "/ui/shop2sub.dat";

	@Before
	public void start() {
		// A fresh program: no window asked for yet (statics live on between the tests of a class).
		SceneManager.reset();
		SystemSlot.serve(16);
		GameRun.startOnIsland();
		NativeConnection.shopState = 0;
		NativeConnection.shopResult = 0;
		PlayerActor.getInstance().money = 0;
		ItemManager.getInstance().getItems().clear();
		Item potion = new Item(1, 101, (byte) 0, (short) 5);
		potion.setCategory(0);
		potion.setName("Potion");
		potion.setComments("Potion text");
		potion.resetSellPrice(10);
		ItemManager.getInstance().getItems().add(potion);
		// List rows of 40 pixels; the row's buttons lie in the first row.
		NativeUImanager.definePart(MAIN, "shopmain_scroll_scroll_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(MAIN, "shopmain_scroll_singlesize", 2000, 0, 2400, 40);
		NativeUImanager.definePart(ROW, "max_hit", 2000, 0, 2100, 40);
		NativeUImanager.definePart(ROW, "buyback_check_hit", 2000, 0, 2100, 40);
		NativeUImanager.definePart(ROW, "shopitem_hit", 2200, 0, 2400, 40);
		NativeUImanager.definePart(ROW, "buyback_hit", 2200, 0, 2400, 40);
		NativeUImanager.definePart(ROW, "confirm_yes_hit", 3000, 0, 3090, 40);
		SystemSlot.tap();
		assertEquals(18, SceneManager.getSceneId());
	}

	static void tap(String dat, String part) {
		GameRun.tap(dat, part);
		GameRun.frames(1);
	}

	/** Sells the whole potion stack (5 at 10 each). */
	static void sellAll() {
		tap(MAIN, "sell_hit");
		GameRun.tapAt(2050, 20);
		tap(MAIN, "enter_hit");
		tap(ROW, "confirm_yes_hit");
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	/** The shop hit-tests a tapped row's buttons in the row's own place, so MAX works on the second row too. */
	@Test
	public void maxOnTheSecondRowSellsThatStack() {
		Item ether = new Item(2, 102, (byte) 0, (short) 6);
		ether.setCategory(0);
		ether.setName("Ether");
		ether.resetSellPrice(10);
		ItemManager.getInstance().getItems().add(ether);
		// the shop takes the bag when it opens: leave and open it again
		tap(MAIN, "escape_hit");
		GameRun.frames(1);
		SystemSlot.tap();
		tap(MAIN, "sell_hit");
		GameRun.tapAt(2050, 60);
		tap(MAIN, "enter_hit");
		tap(ROW, "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("addSellItem(102, 6)"));
	}

	@Test
	public void sellingSendsTheStackAndItsPriceAndThanks() {
		sellAll();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("addSellItem(101, 5)"));
		assertTrue(NativeConnection.requests().contains("setSellMoney(50)"));
		assertTrue(NativeConnection.requests().contains("shopSell()"));
		NativeConnection.shopState = 2;
		GameRun.frames(2);
		assertTrue(drawn(ISFramework.getString("shop_thank")));
		// OK on the thanks ends the sale: the shop is reset on the server.
		NativeConnection.requests().clear();
		GameRun.tapText("OK");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("shopInit()"));
	}

	/** A sale the server refuses because the money would pass its ceiling shows the money message, not the plain refusal. */
	@Test
	public void aSaleRefusedAtTheMoneyCeilingSaysSo() {
		sellAll();
		// the money rose while the sale waited: its 50 would pass the ceiling
		PlayerActor.getInstance().money = Integer.MAX_VALUE - 10;
		NativeConnection.shopResult = 1;
		NativeConnection.shopState = 2;
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("shop_cant_sell_spina1")));
	}

	/** An amount entry confirmed empty in bulk mode leaves the shop open and running. */
	@Test
	public void anEmptyAmountEntryLeavesTheShopOpen() {
		// the entry the amount field opens (no code gives the shop goods whose row could be tapped)
		ChatInput.open("0", 0, 2, 3);
		GameRun.type("");
		GameRun.frames(1);
		assertEquals(18, SceneManager.getSceneId());
	}

	@Test
	public void buyingBackNeedsTheMoneyAndTwoTaps() {
		sellAll();
		tap(MAIN, "buyback_hit");
		GameRun.tapAt(2050, 20);
		PlayerActor.getInstance().money = 49;
		tap(MAIN, "enter_hit");
		tap(ROW, "confirm_yes_hit");
		tap(ROW, "confirm_yes_hit");
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("shopBuy()"));
		PlayerActor.getInstance().money = 50;
		tap(MAIN, "enter_hit");
		tap(ROW, "confirm_yes_hit");
		assertFalse(NativeConnection.requests().contains("shopBuy()"));
		tap(ROW, "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("addBuyItem(1, 5)"));
		assertTrue(NativeConnection.requests().contains("setBuyMoney(50)"));
		assertTrue(NativeConnection.requests().contains("shopBuy()"));
	}

	@Test
	public void aSecondTapShowsTheDetailsAndEscapeLeaves() {
		tap(MAIN, "sell_hit");
		GameRun.tapAt(2300, 20);
		GameRun.tapAt(2300, 20);
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("ssa /ui/shop2sub.dat frame 2 at 0,0"));
		// the potion's category is named (not "???")
		assertTrue(drawn("[" + ISFramework.getString("item_heal") + "]"));
		tap(MAIN, "escape_hit");
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	/** Category 83 is the rod (the equip menu and the smith's rod tab name it so), 115 the nail. */
	@Test
	public void theDetailsNameCategory83ARod() {
		Item rod = ItemManager.getInstance().getItems().get(0);
		rod.setSlotCount((short) 0);
		rod.setCategory(83);
		tap(MAIN, "sell_hit");
		GameRun.tapAt(2300, 20);
		GameRun.tapAt(2300, 20);
		GameRun.frames(1);
		assertTrue(drawn("[" + ISFramework.getString("item_category_rod") + "]"));
	}

	/** A back press on the field, which no screen takes, must not close the shop opened later; in the shop it leaves. */
	@Test
	public void theBackKeyLeavesTheShopButAnEarlierPressDoesNot() {
		tap(MAIN, "escape_hit");
		GameRun.frames(2);
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		SystemSlot.tap();
		GameRun.frames(2);
		assertEquals(18, SceneManager.getSceneId());
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}
}

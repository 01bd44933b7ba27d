package app.island.stall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.group.Ui;
import app.island.ShopOwner;
import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import game.battle.PlayerActor;

/**
 * J4: the stall the server sends opens over the island. As its owner: put an item on sale at the
 * market's average price, take goods back, edit the greeting. As a visitor: buy with carried money
 * or from the deposit; not enough money is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class IslandStallSceneTest {
	private static final String STALL = "/ui/island/island_stall4.dat";
	private static final String SUB = "/ui/island/island_stall_sub2.dat";
	private static final String ITEMS = "/ui/island/island_stall_item2.dat";

	/** Item 500, a stack of count herbs (category 0, a consumable). */
	private static ItemInfo herb(int count) {
		ItemInfo info = new ItemInfo();
		info.id = 500;
		info.name = "Herb";
		info.description = "A herb";
		info.durability = count;
		NativeConnection.itemInfos.put(500, info);
		return info;
	}

	/** The server sends a stall: its owner and its goods (3 herbs at 100 each in row 0 of shelf 1). */
	private static StallData serveStall(int ownerId) {
		StallData data = new StallData();
		data.shelfItems.add(new StallData.StallItem((short) 100, new Item(herb(3)), 100));
		NativeConnection.stallData = data;
		NativeConnection.shopOwner = new ShopOwner(ownerId, "Bob");
		GameRun.frames(2);
		return data;
	}

	/** No stall from an earlier test (statics stay within the class's JVM). */
	@Before
	public void setUp() {
		NativeConnection.shopOwner = null;
		NativeConnection.stallData = null;
		NativeConnection.stallStates.clear();
		NativeConnection.marketInfo = null;
	}

	private static int[] mid(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		return new int[] { (r[0] + r[2]) / 2, (r[1] + r[3]) / 2 };
	}

	/** Taps the first shelf row (inside the scroll area, near its top). */
	private static void tapFirstRow() {
		int[] p = mid(STALL, "scrollarea_hit");
		GameRun.tapAt(p[0], p[1] - 10);
	}

	/** A visitor goes from the welcome screen through the deposit check to the buy count of row 0. */
	private static void openBuyCount() {
		NativeConnection.depositMoney = new Pair<Integer, Long>(0, 500L);
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(3);
		tapFirstRow();
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
	}

	@Test
	public void visitorBuysWithCarriedMoney() {
		GameRun.startOnIsland();
		serveStall(99);
		PlayerActor.getInstance().money = 1000;
		openBuyCount();
		assertTrue(NativeConnection.requests().contains("GetDepositMoneyInfo()"));
		GameRun.tap(SUB, "dialog_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestStallBuy(100, 1, 0)"));
	}

	@Test
	public void theShelfAfterABuyShowsTheStallTheBuyAnswered() {
		GameRun.startOnIsland();
		serveStall(99);
		PlayerActor.getInstance().money = 1000;
		openBuyCount();
		NativeConnection.stallStates.put(1, 1);
		GameRun.tap(SUB, "dialog_button_hit0");
		GameRun.frames(2);
		// the answer: the herbs are gone, so they can't be bought again
		NativeConnection.stallData = new StallData();
		NativeConnection.stallStates.put(1, 0);
		GameRun.frames(2);
		NativeConnection.requests().clear();
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit0");
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(r -> r.startsWith("requestStallBuy")));
	}

	@Test
	public void visitorBuysFromTheDeposit() {
		GameRun.startOnIsland();
		serveStall(99);
		PlayerActor.getInstance().money = 0;
		NativeConnection.depositMoney = new Pair<Integer, Long>(0, 500L);
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(3);
		GameRun.tapText(ISFramework.getString("possession"));
		GameRun.tapText(ISFramework.getString("deposit"));
		tapFirstRow();
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "plus_hit");
		// the balance left after buying is labelled with its text, not the bare resource key
		assertTrue(GameRun.drawnContaining("300s"));
		assertFalse(GameRun.drawnContaining("vendor_after_spina"));
		GameRun.tap(SUB, "dialog_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestStallBuy(100, 2, 1)"));
	}

	/** The bag holds single stones in all but one of its places. */
	private static void fillTheBagButOne() {
		ItemManager.getInstance().getItems().clear();
		ItemInfo stone = new ItemInfo();
		stone.id = 600;
		stone.name = "Stone";
		stone.description = "A stone";
		stone.durability = 1;
		for (int i = 1; i < ItemManager.getInstance().getCapacity(); i++) {
			ItemManager.getInstance().getItems().add(new Item(stone));
		}
	}

	@Test
	public void aFullBagTakesGoodsThatFitTheirStack() {
		GameRun.startOnIsland();
		fillTheBagButOne();
		ItemManager.getInstance().getItems().add(new Item(herb(5)));
		serveStall(99);
		PlayerActor.getInstance().money = 1000;
		openBuyCount();
		GameRun.tap(SUB, "dialog_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestStallBuy(100, 1, 0)"));
	}

	@Test
	public void notEnoughCarriedMoneyIsRefused() {
		GameRun.startOnIsland();
		serveStall(99);
		PlayerActor.getInstance().money = 99;
		openBuyCount();
		GameRun.tap(SUB, "dialog_button_hit0");
		GameRun.frames(2);
		assertFalse(NativeConnection.requests().stream().anyMatch(r -> r.startsWith("requestStallBuy")));
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(ISFramework.getString("stall_no_money")));
	}

	/** The owner's sell setup of shelf row 0 (empty shelf) with 2 of the 5 bag herbs picked. */
	private static StallData pickTwoHerbsForRowZero() {
		return pickTwoForRowZero(new Item(herb(5)));
	}

	private static StallData pickTwoForRowZero(Item bagHerbs) {
		GameRun.startOnIsland();
		ItemManager.getInstance().getItems().clear();
		bagHerbs.setUid(7);
		ItemManager.getInstance().getItems().add(bagHerbs);
		// the bag list's area, right of the placeholder parts: rows of 40 from y 100
		NativeUImanager.definePart(ITEMS, "viewport", 1000, 100, 1400, 300);
		NativeUImanager.definePart(ITEMS, "scrollarea_hit", 1000, 100, 1400, 300);
		NativeUImanager.definePart(ITEMS, "singlesize", 1000, 100, 1400, 140);
		NativeUImanager.definePart(ITEMS, "item1_name_str", 1000, 100, 1200, 140);
		NativeUImanager.definePart(ITEMS, "item1_qty_str", 1200, 100, 1400, 140);
		StallData data = serveStall(PlayerActor.getInstance().getTargetId());
		data.shelfItems.clear();
		GameRun.tap(STALL, "menu_button_hit0");
		GameRun.frames(2);
		tapFirstRow();
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit1");
		GameRun.frames(2);
		// the bag list: tap the herbs (a special item is on the ore tab), then use them; a stack asks how many
		if (bagHerbs.isSpecialCategory()) {
			GameRun.tap(ITEMS, "sw_ore_hit");
		}
		GameRun.tapText("Herb");
		GameRun.tap(ITEMS, "iw_use_hit");
		GameRun.frames(2);
		GameRun.tapText("+");
		GameRun.tapText(ISFramework.getString("determined"));
		GameRun.frames(2);
		return data;
	}

	@Test
	public void ownerPutsAnItemOnSaleAtTheMarketAverage() {
		StallData data = pickTwoHerbsForRowZero();
		StallManager.MarketInfo market = new StallManager.MarketInfo();
		market.status = 1;
		market.average = 120;
		NativeConnection.marketInfo = market;
		GameRun.tap(SUB, "dialog_button_hit3");
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().contains("requestMarketInfo(-1, 500)"));
		GameRun.tap(SUB, "average_button_hit");
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit0");
		GameRun.frames(2);
		assertEquals(120, data.getStock((short) 100));
		assertEquals(2, data.getItem((short) 100).getDisplayCount());

		// leaving asks for the shelf; the granted allocation sends the shelf
		GameRun.tap(STALL, "button_hit0");
		GameRun.frames(2);
		GameRun.tap(STALL, "button_hit0");
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestStallAllocation(" + PlayerActor.getInstance().getTargetId() + ", 1)"));
		NativeConnection.stallAllocation = 3;
		NativeConnection.stallStates.put(5, 2);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().stream().anyMatch(r -> r.startsWith("requestStallUpdate(3, ")));
		// the shelf is updated (allocation 0): its message, then a touch leaves the stall
		NativeConnection.stallAllocation = 0;
		NativeConnection.stallStates.put(5, 2);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining("Bob"));
		GameRun.tapAt(10, 10);
		GameRun.frames(2);
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa " + STALL)));
	}

	/** A special item's market title is marked in its variant's colour (atk 2: green), as the item's own labels are. */
	@Test
	public void aSpecialItemsMarketTitleMarksItsVariant() {
		Item herbs = new Item(herb(5));
		herbs.setCategory(118);
		herbs.setAtk((short) 2);
		pickTwoForRowZero(herbs);
		NativeConnection.marketInfo = new StallManager.MarketInfo();
		GameRun.tap(SUB, "dialog_button_hit3");
		GameRun.frames(1);
		java.util.List<String> log = NativeGraphics.getFrameLog();
		int title = log.indexOf(log.stream().filter(e -> e.endsWith(String.format(ISFramework.getString("stall_market_itemname"), "Herb"))).findFirst().get());
		assertTrue(log.toString(), log.get(title + 1).matches("text \\S+ #ff00ff00 \u25b2"));
	}

	/** The back key leaves a sell setup like its back button: the next empty row's setup has no pick. */
	@Test
	public void aBackPressOutOfTheSellSetupForgetsItsPick() {
		StallData data = pickTwoHerbsForRowZero();
		GameRun.tap(SUB, "dialog_button_hit2");
		GameRun.type("120");
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		tapFirstRow();
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit0");
		GameRun.frames(2);
		assertEquals(null, data.getItem((short) 100));
	}

	/** The back key out of the item pick takes its open count question with it. */
	@Test
	public void theItemPickOpenedAgainAfterABackPressAsksNoOldCount() {
		pickTwoHerbsForRowZero();
		GameRun.tap(SUB, "dialog_button_hit1");
		GameRun.frames(2);
		GameRun.tapText("Herb");
		GameRun.tap(ITEMS, "iw_use_hit");
		GameRun.frames(2);
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit1");
		GameRun.frames(2);
		assertFalse(GameRun.drawnContaining(ISFramework.getString("stall_sell_num")));
	}

	/** The back key out of the shelf takes its open "shelf updated" message with it: a touch on the top screen does not leave the stall. */
	@Test
	public void theShelfMessageLeftByABackPressDoesNotLeaveTheStall() {
		GameRun.startOnIsland();
		openOwnShelf();
		// the shelf's allocation answer arrives while the shelf is open
		NativeConnection.stallAllocation = 0;
		NativeConnection.stallStates.put(5, 2);
		GameRun.frames(2);
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		GameRun.tapAt(10, 10);
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa " + STALL)));
	}

	/** The owner's stall served and its shelf opened. */
	private static StallData openOwnShelf() {
		StallData data = serveStall(PlayerActor.getInstance().getTargetId());
		GameRun.tap(STALL, "menu_button_hit0");
		GameRun.frames(2);
		return data;
	}

	/**
	 * The shortcut bar draws last a skill level raised by a bonus (tinted yellow), and the shelf's first
	 * row's price is placed inside the shelf's clip.
	 */
	private static void startUnderATintedShortcut() throws java.io.IOException {
		app.group.ShortcutManagerTest.serveShortcuts(app.group.ShortcutManagerTest.layout(new int[] { 0, 1, 7001, 1 }));
		GameRun.startOnIsland();
		PlayerActor.getInstance().addStat(1, 7001);
		NativeUImanager.definePart(SUB, "item_price_str0", 0, 0, 80, 20);
	}

	private static boolean priceDrawnWhite() {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.matches("text \\S+ #ffffffff 100s"));
	}

	/** The owner's shelf draws its prices white, as its labels, not in the colour the bar left. */
	@Test
	public void theShelfPricesAreWhiteUnderATintedShortcut() throws java.io.IOException {
		startUnderATintedShortcut();
		openOwnShelf();
		assertTrue(NativeGraphics.getFrameLog().toString(), priceDrawnWhite());
	}

	/** A visitor's shelf, while the deposit loads and after, draws its prices white as well. */
	@Test
	public void theBuyerShelfPricesAreWhiteUnderATintedShortcut() throws java.io.IOException {
		startUnderATintedShortcut();
		serveStall(99);
		NativeConnection.moneyComState = 1;
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), priceDrawnWhite());
		NativeConnection.moneyComState = 0;
		NativeConnection.depositMoney = new Pair<Integer, Long>(0, 500L);
		GameRun.frames(3);
		assertTrue(NativeGraphics.getFrameLog().toString(), priceDrawnWhite());
	}

	@Test
	public void ownerTakesTheShelfBack() {
		GameRun.startOnIsland();
		ItemManager.getInstance().getItems().clear();
		StallData data = openOwnShelf();
		tapFirstRow();
		GameRun.tap(STALL, "recall_button_hit");
		GameRun.frames(2);
		assertTrue(data.shelfItems.isEmpty());
		assertEquals(500, data.storedItems.get(0).getItemId());
		// the goods go to the stall's view of the bag; the bag itself is the server's
		assertTrue(ItemManager.getInstance().getItems().isEmpty());
		assertTrue(GameRun.drawnContaining(ISFramework.getString("stall_collect_all")));
	}

	/** Taking the shelf back into a bag one short of full stops at the goods that don't fit; the bag list counts it full, not over. */
	@Test
	public void goodsLeftOnTheShelfAreNotCountedInTheBag() {
		GameRun.startOnIsland();
		fillTheBagButOne();
		int capacity = ItemManager.getInstance().getCapacity();
		StallData data = openOwnShelf();
		ItemInfo ore = new ItemInfo();
		ore.id = 601;
		ore.name = "Ore";
		ore.description = "An ore";
		ore.durability = 1;
		data.shelfItems.add(new StallData.StallItem((short) 101, new Item(ore), 50));
		tapFirstRow();
		GameRun.tap(STALL, "recall_button_hit");
		GameRun.frames(2);
		assertEquals(601, data.shelfItems.get(0).item.getItemId());
		// the empty first row's sell setup lists the bag with its count
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "dialog_button_hit1");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(capacity + "/" + capacity));
	}

	/** A swipe from outside the shelf that ends on the row tapped before does not open its details. */
	@Test
	public void aSwipeEndingOnTheSelectedRowDoesNotOpenItsDetails() {
		GameRun.startOnIsland();
		openOwnShelf();
		tapFirstRow();
		int[] p = mid(STALL, "scrollarea_hit");
		GameRun.touch(MotionEvent.ACTION_DOWN, 5000, 5000);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_MOVE, p[0], p[1] - 10);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_UP, p[0], p[1] - 10);
		GameRun.frames(1);
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa /ui/shop2sub.dat")));
	}

	@Test
	public void aBackPressOnTheFieldDoesNotCloseTheStallThatOpensLater() {
		GameRun.startOnIsland();
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(2);
		serveStall(PlayerActor.getInstance().getTargetId());
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa " + STALL)));
	}

	@Test
	public void aLabelStartsAtItsTextPartLikeTheValueBesideIt() {
		GameRun.startOnIsland();
		serveStall(PlayerActor.getInstance().getTargetId());
		// the sales label is drawn from money_str0's left edge (the first commit's drawTextInPart), not centred on it
		String label = " " + ISFramework.getString("stall_sales");
		int left = NativeUImanager.partRect(STALL, "money_str0")[0];
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text " + left + ",") && e.endsWith(label)));
	}

	/** J4/J1: the owner leaves the stall; it hides its log panel, and the field's chat log keeps showing new lines. */
	@Test
	public void ownerLeavesTheStall() {
		GameRun.startOnIsland();
		serveStall(PlayerActor.getInstance().getTargetId());
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa " + STALL)));
		GameRun.tap(STALL, "menu_hit");
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa " + STALL)));
		ChatLog.getInstance().addMessage(7, 0, "after the stall");
		GameRun.frames(1);
		assertTrue(Ui.drawn("after the stall"));
	}

	/** From the start, the owner's greeting editor with text typed into its line. */
	private static void typeGreeting(String text) {
		GameRun.startOnIsland();
		serveStall(PlayerActor.getInstance().getTargetId());
		GameRun.tap(STALL, "menu_button_hit1");
		GameRun.frames(2);
		GameRun.tap(SUB, "anime_hit1");
		GameRun.tap(SUB, "mes_hit");
		GameRun.type(text);
	}

	@Test
	public void ownerEditsTheGreeting() {
		typeGreeting("Welcome");
		GameRun.tap(SUB, "dialog_button_hit0");
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestDialogUpdate(, Welcome, )"));
	}

	/** An emoji typed across the greeting's 20-character row end is drawn whole on the second row. */
	@Test
	public void anEmojiAcrossTheGreetingRowEndStaysWhole() {
		typeGreeting("aaaaaaaaaaaaaaaaaaa\uD83D\uDE00b");
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" \uD83D\uDE00b")));
	}

	/** A drag on a visitor's shelf moves the goods twice the finger's way: 15 up moves them 30. */
	@Test
	public void aDragScrollsTheShelfTwiceTheFingersWay() {
		GameRun.startOnIsland();
		NativeUImanager.definePart(SUB, "large_item_hit9", 0, 0, 10, 2000);
		serveStall(99);
		NativeConnection.depositMoney = new Pair<Integer, Long>(0, 500L);
		GameRun.tap(STALL, "button_hit1");
		GameRun.frames(3);
		int[] p = mid(STALL, "scrollarea_hit");
		GameRun.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_MOVE, p[0], p[1] - 5);
		GameRun.frames(1);
		// two moves in one frame: the move of the frame before is counted once, not at each
		GameRun.touch(MotionEvent.ACTION_MOVE, p[0], p[1] - 10);
		GameRun.touch(MotionEvent.ACTION_MOVE, p[0], p[1] - 15);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_UP, p[0], p[1] - 15);
		GameRun.frames(1);
		String at = "ssa " + SUB + " frame 2 at 0," + (-30 * 320 / Painter.getScreenHeight());
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains(at));
	}
}

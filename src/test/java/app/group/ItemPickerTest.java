package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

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

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;

/**
 * J29: the item pickers, reached as the player reaches them: GroupMenu's trade terms open
 * AgencyMenu on an item given (its pick of a stack with a count is tested in GroupMenuTest; here:
 * lock an item, a locked item refused) and ItemSearchWindow on a wanted-item row. The equipment
 * list, which no terms row opens, is opened with the calls GroupMenu makes (init, openWith...).
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {
	static final String DAT = "/ui/item_menu_dialog.dat";
	AgencyMenu menu;

	static Item item(int id, int uid, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(0);
		it.setName(name);
		it.setComments(name + " text");
		ItemManager.getInstance().getItems().add(it);
		return it;
	}

	@Before
	public void start() {
		SceneManager.reset();
		GameRun.startOnIsland();
		SceneManager.changeScene(44);
		ItemManager.getInstance().getItems().clear();
		NativeUImanager.definePart(DAT, "scrollarea_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(DAT, "singlesize", 2000, 0, 2400, 40);
		menu = new AgencyMenu();
		menu.init();
	}

	void frame() {
		menu.update();
		menu.draw();
		GameRun.frames(1);
	}

	void tapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		menu.handleInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		menu.handleInput();
		frame();
	}

	/** GroupMenu's trade terms open the picker on an item given, with the bag listed. */
	static Item openGivenPicker() {
		GroupMenuTest.openSelectTerms();
		ItemManager.getInstance().getItems().clear();
		Item potion = item(1, 101, 5, "Potion");
		Ui.listArea(DAT, "viewport", "scrollarea_hit", "singlesize", 5);
		GameRun.tap(TERMS, "l_item1_hit");
		return potion;
	}

	static boolean picked() {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(" +"));
	}

	@Test
	public void lockingAndALockedItemRefused() {
		Item potion = openGivenPicker();
		Ui.tapRow(0);
		GameRun.tap(DAT, "iw_lock_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("ItemLock(101, 1)"));
		potion.setOptions(0x40000);
		Ui.tapRow(0);
		Ui.tapRow(0);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(ISFramework.getString("product_lock"))));
		assertFalse(picked());
	}

	/** A row tapped once before leaving by back is not picked by one tap when the picker is opened again. */
	@Test
	public void aPickerOpenedAgainAfterBackPicksNothingOnOneTap() {
		openGivenPicker();
		Ui.tapRow(0);
		GameRun.tap(DAT, "iw_back_hit");
		GameRun.tap(TERMS, "l_item1_hit");
		Ui.tapRow(0);
		assertFalse(NativeGraphics.getFrameLog().toString(), picked());
	}

	/** An item unlocked in the picker is not picked by the next single tap on its row. */
	@Test
	public void anUnlockedRowIsNotPickedByOneTap() {
		Item potion = openGivenPicker();
		potion.setOptions(0x40000);
		Ui.tapRow(0);
		GameRun.tap(DAT, "iw_lock_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("ItemLock(101, 0)"));
		potion.setOptions(0);
		Ui.tapRow(0);
		assertFalse(NativeGraphics.getFrameLog().toString(), picked());
	}

	/** The attachment picker (ItemSelectScreen on /ui/mail_item2.dat): no screen of the code opens it. */
	ItemSelectScreen select;

	void selectFrame() {
		select.pollScroll();
		select.render();
		GameRun.frames(1);
	}

	int selectTapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		int result = select.handleInput();
		selectFrame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		result = Math.max(result, select.handleInput());
		selectFrame();
		return result;
	}

	@Test
	public void theAttachmentPickerTakesACountAndItsButtonsAnswer() {
		item(1, 101, 5, "Potion");
		NativeUImanager.definePart("/ui/mail_item2.dat", "scrollarea_hit", 3000, 0, 3400, 400);
		NativeUImanager.definePart("/ui/mail_item2.dat", "singlesize", 3000, 0, 3400, 40);
		select = new ItemSelectScreen();
		select.setup(1);
		selectFrame();
		selectTapAt(3100, 20);
		selectTapAt(3100, 20);
		int[] plus = textAt("+");
		selectTapAt(plus[0] + 2, plus[1] + 2);
		int[] done = textAt(ISFramework.getString("complet"));
		selectTapAt(done[0] + 2, done[1] + 2);
		assertEquals(101, select.getSelectedItem().getUid());
		assertEquals(2, select.getSelectedItem().getLevel());
		int[] r = NativeUImanager.partRect("/ui/mail_item2.dat", "button_hit1");
		assertEquals(2, selectTapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2));
		r = NativeUImanager.partRect("/ui/mail_item2.dat", "button_hit2");
		assertEquals(1, selectTapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2));
		// Opened again (setup), the picker starts afresh: one tap selects the row picked before.
		select.setup(1);
		selectFrame();
		selectTapAt(3100, 20);
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(" Potion text")));
	}

	static final String SEARCH = "/ui/search_item.dat";
	static final String RESULTS = "/ui/search_window.dat";
	static final String TERMS = "/ui/group_trade_menu.dat";

	/** The server's item data. */
	static void itemInfo(int id, String name, int category) {
		app.skill.ItemInfo info = new app.skill.ItemInfo();
		info.id = id;
		info.name = name;
		info.category = category;
		info.description = "";
		NativeConnection.itemInfos.put(id, info);
	}

	/** The server's item name search: what the word finds (records of id and name, as ChatMacroTest's). */
	public static void searchFinds(String word, int... ids) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeInt(ids.length);
		for (int id : ids) {
			out.writeInt(id);
			out.writeUTF(NativeConnection.itemInfos.get(id).name);
		}
		NativeConnection.itemSearchResults.put("%" + word + "%", bytes.toByteArray());
	}

	/** GroupMenu creates a trade group titled "Shop" with "select" terms; the first wanted-item row opens the item search. */
	static void openItemSearch() {
		GroupMenuTest.openSelectTerms();
		GameRun.tap(TERMS, "r_item1_hit");
		GameRun.frames(1);
	}

	/** Sends the terms: determine, yes on the confirmation, determine. */
	static void createGroup() {
		GameRun.tap(TERMS, "button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		NativeConnection.requests().clear();
		GameRun.tap(TERMS, "button_hit0");
	}

	/**
	 * J19/J29: the wanted item of a trade group's terms is searched by name, its details looked at,
	 * picked with a count, and it goes with the create request; the title typed before is not taken
	 * as a search, the count not as the spina, and the row shows the item with its count.
	 */
	@Test
	public void aTradeGroupsWantedItemIsSearchedPickedAndSent() throws java.io.IOException {
		itemInfo(10, "Potion", 0);
		NativeConnection.itemInfos.get(10).description = "Heals a little";
		searchFinds("Potion", 10);
		openItemSearch();
		assertFalse(GameRun.drawnContaining(String.format(ISFramework.getString("item_search_search_res"), "Shop")));
		GameRun.tap(SEARCH, "search_item_button_hit");
		GameRun.type("Potion");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(String.format(ISFramework.getString("item_search_search_res"), "Potion")));
		// The result's details pop up and close.
		GameRun.tap(RESULTS, "iw_desc_hit");
		assertTrue(Ui.drawn("Heals a little"));
		GameRun.tap("/ui/shop2sub.dat", "close_hit");
		GameRun.tap(RESULTS, "button_hit0");
		GameRun.tap(SEARCH, "desired_number_hit");
		GameRun.type("3");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		int[] row = NativeUImanager.partRect(TERMS, "new_r_item1_qty_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Potion") && NativeGraphics.getFrameLog().contains("text " + row[0] + "," + row[1] + " #ffffffff 3"));
		assertTrue(Ui.drawn(ISFramework.getString("group_menu_trade_create_spina_tap")));
		createGroup();
		List<String> sent = NativeConnection.requests();
		assertEquals(sent.toString(), "groupDesiredSetItem(10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3)", sent.get(1));
		assertTrue(sent.toString(), sent.contains("setGroupTradeSettings(0, 0, 1, -1, 0, 0, 0, 0, 0, 0)") && sent.contains("requestGroupCreateNew(3, Shop, , 24)"));
	}

	/** J29: a wanted item already picked is edited (its count) or taken off through its row's choice, which the lift of the opening tap closed unanswered. */
	@Test
	public void aPickedWantedItemIsEditedOrTakenOff() throws java.io.IOException {
		itemInfo(10, "Potion", 0);
		searchFinds("Potion", 10);
		openItemSearch();
		pickFirstFound("Potion");
		GameRun.tap(SEARCH, "desired_number_hit");
		GameRun.type("3");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.tap(TERMS, "r_item1_hit");
		GameRun.tapText(ISFramework.getString("edit"));
		GameRun.tap(SEARCH, "desired_number_hit");
		GameRun.type("5");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		int[] row = NativeUImanager.partRect(TERMS, "new_r_item1_qty_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text " + row[0] + "," + row[1] + " #ffffffff 5"));
		GameRun.tap(TERMS, "r_item1_hit");
		GameRun.tapText(ISFramework.getString("sc_take_off"));
		GameRun.frames(1);
		assertFalse(Ui.drawn("Potion"));
	}

	/** J29: an equipment item's stats set by the buttons and typed go with it; a later edit that is cancelled leaves them as they were. */
	@Test
	public void aWantedItemsStatsAreSetAndACancelledEditKeepsThem() throws java.io.IOException {
		openSearchAndPickSword();
		GameRun.tap(SEARCH, "atk_plus_hit");
		GameRun.tap(SEARCH, "atk_plus_hit");
		GameRun.tap(SEARCH, "def_number_hit");
		GameRun.type("55");
		GameRun.tap(SEARCH, "refining_plus_hit");
		GameRun.tap(SEARCH, "slot_plus_hit");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.tap(TERMS, "r_item1_hit");
		GameRun.tapText(ISFramework.getString("edit"));
		GameRun.tap(SEARCH, "atk_minus_hit");
		GameRun.tap(SEARCH, "refining_plus_hit");
		GameRun.tap(SEARCH, "button_hit1");
		GameRun.frames(1);
		createGroup();
		assertEquals(NativeConnection.requests().toString(), "groupDesiredSetItem(700, 0, 0, 1, 2, 55, 1, 0, 0, 20, 1)", NativeConnection.requests().get(1));
	}

	/** J29: a fresh item search confirmed with nothing picked closes and leaves the row empty. */
	@Test
	public void aFreshItemSearchClosesWithNothingPicked() {
		openItemSearch();
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_menu_trade_create_item_tap")));
	}

	/** J29: an equipment item opens the stats editor; a slot's own search lists crysta only, and the crysta found fills the slot that is sent. */
	@Test
	public void anEquipmentItemTakesACrystaFromTheSlotSearch() throws java.io.IOException {
		itemInfo(700, "Sword", 20);
		itemInfo(800, "Ruby", 6);
		itemInfo(801, "Ruby juice", 0);
		searchFinds("Sword", 700);
		searchFinds("Ruby", 801, 800);
		openItemSearch();
		pickFirstFound("Sword");
		GameRun.tap(SEARCH, "refining_number_hit");
		GameRun.type("7");
		GameRun.tap(SEARCH, "slot_plus_hit");
		GameRun.tap(SEARCH, "crysta1_button_hit");
		GameRun.type("Ruby");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Ruby") && !Ui.drawn("Ruby juice"));
		GameRun.tap(RESULTS, "button_hit0");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("Sword+7"));
		createGroup();
		assertEquals(NativeConnection.requests().toString(), "groupDesiredSetItem(700, 800, 0, 1, 0, 0, 7, 0, 0, 20, 1)", NativeConnection.requests().get(1));
	}

	/** J29: found items of one name come in their item level's order (the order was read from the pick count, 0 on every result). */
	@Test
	public void sameNameResultsComeInTheirLevelsOrder() throws java.io.IOException {
		itemInfo(700, "Sword", 20);
		itemInfo(701, "Sword", 20);
		NativeConnection.itemInfos.get(700).level = 2;
		NativeConnection.itemInfos.get(701).level = 1;
		searchFinds("Sword", 700, 701);
		openItemSearch();
		pickFirstFound("Sword");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		createGroup();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().get(1).startsWith("groupDesiredSetItem(701, "));
	}

	/** Opens the item search of the trade terms' first wanted-item row and picks the one sword it finds. */
	static void openSearchAndPickSword() throws java.io.IOException {
		itemInfo(700, "Sword", 20);
		searchFinds("Sword", 700);
		openItemSearch();
		pickFirstFound("Sword");
	}

	/** Searches the item name and picks the first item found. */
	static void pickFirstFound(String name) {
		GameRun.tap(SEARCH, "search_item_button_hit");
		GameRun.type(name);
		GameRun.tap(RESULTS, "button_hit0");
	}

	/** J29: a slot search opened after a later row of the item search was picked starts on its own first row (the old row is not read from the shorter list). */
	@Test
	public void aSlotSearchStartsOnItsFirstRow() throws java.io.IOException {
		itemInfo(700, "Sword", 20);
		itemInfo(701, "Long sword", 20);
		itemInfo(800, "Ruby", 6);
		searchFinds("Sword", 700, 701);
		searchFinds("Ruby", 800);
		Ui.listArea(RESULTS, "scroll_hit", "scroll_hit", "scroll_singlesize", 7);
		openItemSearch();
		GameRun.tap(SEARCH, "search_item_button_hit");
		GameRun.type("Sword");
		Ui.tapRow(1);
		Ui.tapRow(1);
		GameRun.tap(SEARCH, "slot_plus_hit");
		GameRun.tap(SEARCH, "crysta1_button_hit");
		GameRun.type("Ruby");
		GameRun.tap(RESULTS, "button_hit0");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		createGroup();
		assertEquals(NativeConnection.requests().toString(), "groupDesiredSetItem(701, 800, 0, 1, 0, 0, 0, 0, 0, 20, 1)", NativeConnection.requests().get(1));
	}

	/** J29: a second wanted item's search starts without the star picked for the first (that pick went with the terms as its row's flag). */
	@Test
	public void aSecondWantedItemStartsWithoutTheFirstsStarPick() throws java.io.IOException {
		openSearchAndPickSword();
		GameRun.tap(SEARCH, "pulldown");
		GameRun.tapText(ISFramework.getString("item_search_star_no_select"));
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		GameRun.tap(TERMS, "r_item2_hit");
		pickFirstFound("Sword");
		GameRun.tap(SEARCH, "button_hit0");
		GameRun.frames(1);
		createGroup();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().toString().contains("groupSetItemFlagList(0), groupSetItemFlagList(1), groupSetItemFlagList(0)"));
	}

	/** J29: a press on a star label whose gesture the system cancels chooses nothing; the pulldown stays open. */
	@Test
	public void aCancelledPressOnAStarLabelChoosesNothing() throws java.io.IOException {
		openSearchAndPickSword();
		GameRun.tap(SEARCH, "pulldown");
		int[] at = Ui.textAt(ISFramework.getString("item_search_star_no_select"));
		GameRun.touch(MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_CANCEL, at[0] + 2, at[1] + 2);
		GameRun.frames(1);
		assertTrue(Ui.drawn(ISFramework.getString("item_search_star_none")));
		assertTrue(Ui.drawn(ISFramework.getString("item_search_star_no_select")));
	}

	/** J29: the order terms' equipment list (sort mode 6) is built while an equipment slot is empty. */
	@Test
	public void theSlottedEquipmentListLeavesOutEmptySlots() {
		itemInfo(800, "Ruby", 6);
		Item armour = item(500, 201, 1, "Armour");
		armour.setCategory(20);
		armour.setSlotCount((short) 1);
		armour.setSlots(new int[] { 800, 0 });
		openEquipmentSortedBy(6);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Armour text"));
	}

	/** Opens the equipment tab sorted by mode and taps its first row. */
	private void openEquipmentSortedBy(int mode) {
		java.util.List<AgencyMenu.Category> equip = new java.util.ArrayList<AgencyMenu.Category>();
		equip.add(AgencyMenu.Category.EQUIP);
		menu.openWithCategories(true, equip);
		menu.setSortMode(mode);
		frame();
		tapAt(2100, 20);
	}

	/** J29: the equipment list of items with fewer than two slots (sort mode 5) is built while an equipment slot is empty. */
	@Test
	public void theFewSlotEquipmentListLeavesOutEmptySlots() {
		Item armour = item(500, 201, 1, "Armour");
		armour.setCategory(20);
		armour.setSlotCount((short) 1);
		openEquipmentSortedBy(5);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Armour text"));
	}

	static int[] textAt(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
			}
		}
		throw new AssertionError("no " + label + " in " + log);
	}
}

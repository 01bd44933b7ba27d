package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import app.core.AssetPaths;
import app.item.ui.SceneManager;
import app.skill.IdName;
import app.skill.Item;
import app.skill.ItemCount;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.ProductResult;

/** J32: the production window (35) — craft with a count and its result, refusals, favourite recipe, strengthen. */
@RunWith(RobolectricTestRunner.class)
public class ProductionSceneTest {
	static final String MAIN = "/ui/production4.dat";
	static final String PICK = "/ui/production_item2.dat";
	static final String RECIPES = "/ui/production_recipe2.dat";

	@Before
	public void start() {
		SceneManager.reset();
		SystemSlot.serve(4);
		GameRun.startOnIsland();
		// Favourites are kept in a file that outlives a run.
		new File(AssetPaths.basePath + "/favoriteRecipe/favorite_productrecipe_data_smithing.bin").delete();
		NativeConnection.productionLevels.clear();
		for (int i = 0; i < 6; i++) {
			NativeConnection.productionLevels.add(1000);
		}
		NativeConnection.enviromentValues.put(AccountManager.EnvironmentValue.ENV_PRODUCTIONLEVELCAP.ordinal(), 100);
		NativeConnection.productState = 0;
		ItemManager.getInstance().getItems().clear();
		item(9187, 501, 1, 3, "Smith kit");
		item(100, 101, 2, 10, "Iron");
		info(700, "Sword");
		// Rows of 40 pixels for the item picker and the recipe list (5 shown), apart from the other parts.
		NativeUImanager.definePart(PICK, "scrollarea_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(PICK, "singlesize", 2000, 0, 2400, 40);
		NativeUImanager.definePart(RECIPES, "scrollarea_hit", 3000, 0, 3400, 400);
		NativeUImanager.definePart(RECIPES, "singlesize", 3000, 0, 3400, 40);
		NativeUImanager.definePart(RECIPES, "viewport", 3000, 0, 3400, 200);
		SystemSlot.tap();
		assertEquals(35, SceneManager.getSceneId());
	}

	static Item item(int id, int uid, int category, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(category);
		it.setName(name);
		it.setComments(name + " text");
		ItemManager.getInstance().getItems().add(it);
		return it;
	}

	static void info(int id, String name) {
		ItemInfo info = new ItemInfo();
		info.id = id;
		info.name = name;
		info.description = "";
		NativeConnection.itemInfos.put(id, info);
	}

	static void tap(String dat, String part) {
		GameRun.tap(dat, part);
		GameRun.frames(1);
	}

	/** Taps the text drawn last with exactly this label (message-box buttons). */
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
		throw new AssertionError("no " + label + " in " + log);
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	/** Smith: the first material slot takes one iron from the picker's collection tab. */
	static void putIronInTheFirstSlot() {
		tap(MAIN, "product_hit0");
		tap(MAIN, "white_hit0");
		tap(PICK, "sw_collect_hit");
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		tapLabel(ISFramework.getString("determined"));
	}

	@Test
	public void craftingTwiceSendsTheRequestAndShowsWhatWasMade() {
		TreeMap<Integer, Integer> materials = new TreeMap<Integer, Integer>();
		materials.put(100, 1);
		NativeConnection.foundRecipes.put(NativeConnection.key(1, materials), 5001);
		NativeConnection.productPluralRecipes.add(5001);
		putIronInTheFirstSlot();
		tap(MAIN, "button_hit1");
		tapLabel("+");
		tapLabel(ISFramework.getString("determined"));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestProduct(5001, 2, {100=101})"));

		ProductResult result = new ProductResult();
		result.resultCode = 15;
		result.totalCount = 2;
		result.successCount = 2;
		ProductResult.ResultItem made = new ProductResult.ResultItem();
		made.itemId = 700;
		made.count = 4;
		result.items.add(made);
		NativeConnection.productResult = result;
		NativeConnection.productState = 2;
		GameRun.frames(300);
		String line = String.format(ISFramework.getString("product_get_item"), "Sword", 4);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(line));
	}

	@Test
	public void craftingIsRefusedWithoutMaterialsOrRecipe() {
		tap(MAIN, "product_hit0");
		tap(MAIN, "button_hit1");
		GameRun.frames(1);
		assertTrue(drawn(ISFramework.getString("product_not_set")));
		tap(MAIN, "white_hit0");
		tap(PICK, "sw_collect_hit");
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		tapLabel(ISFramework.getString("determined"));
		NativeConnection.foundRecipes.clear();
		tap(MAIN, "button_hit1");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("product_no_item")));
	}

	@Test
	public void aFavouriteRecipeIsSavedToItsFile() throws InterruptedException {
		Vector<IdName> recipes = new Vector<IdName>();
		recipes.add(new IdName(5001, "Sword recipe"));
		NativeConnection.recipeLists.put(NativeConnection.key(1, 20), recipes);
		NativeConnection.productGoodsIds.put(5001, 700);
		tap(MAIN, "product_hit0");
		tap(MAIN, "button_hit2");
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			GameRun.frames(1);
		}
		tap(RECIPES, "button_hit2");
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			GameRun.frames(1);
		}
		assertTrue(drawn(String.format(ISFramework.getString("product_favorite_regist_log"), "Sword recipe")));
		File file = new File(AssetPaths.basePath + "/favoriteRecipe/favorite_productrecipe_data_smithing.bin");
		assertTrue(file.getPath(), file.length() > 0);
	}

	/** Waits for the list's loader thread and lets the screen take its result. */
	static void awaitWorker() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			GameRun.frames(1);
		}
	}

	/** Opens the smith's recipe list of the named recipes (ids from 5001 on); one of them needs iron. */
	static void openRecipes(int ironRecipe, String... names) throws InterruptedException {
		info(100, "Iron");
		Vector<IdName> recipes = new Vector<IdName>();
		for (int r = 0; r < names.length; r++) {
			recipes.add(new IdName(5001 + r, names[r]));
		}
		NativeConnection.recipeLists.put(NativeConnection.key(1, 20), recipes);
		Vector<ItemCount> materials = new Vector<ItemCount>();
		materials.add(new ItemCount(100, 1));
		NativeConnection.recipeMaterials.put(ironRecipe, materials);
		tap(MAIN, "product_hit0");
		tap(MAIN, "button_hit2");
		awaitWorker();
	}

	/** The favourites filter lists the recipe marked from the full list, still marked, with its materials; marked again there, it leaves the filter and its file. */
	@Test
	public void theFavouritesFilterKeepsTheMarkedRecipeAndItsMaterials() throws InterruptedException {
		openRecipes(5002, "Sword recipe", "Axe recipe");
		// The second row of the recipe list.
		GameRun.tapAt(3100, 60);
		GameRun.frames(1);
		tap(RECIPES, "button_hit2");
		awaitWorker();
		tap(RECIPES, "page_left_hit");
		awaitWorker();
		assertTrue(GameRun.drawnContaining(ISFramework.getString("product_filter_favorite")));
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("product_favorite_remove")) && drawn("Iron"));

		tap(RECIPES, "button_hit2");
		awaitWorker();
		assertTrue(drawn(String.format(ISFramework.getString("product_favorite_remove_log"), "Axe recipe")));
		assertFalse(drawn("Iron"));
		assertEquals(0, new File(AssetPaths.basePath + "/favoriteRecipe/favorite_productrecipe_data_smithing.bin").length());
	}

	/** The recipe list's next-page arrow selects the top row of the page it shows: with 7 recipes in 5 rows, row 2 of the last page. */
	@Test
	public void theNextPageArrowSelectsTheLastPagesTopRow() throws InterruptedException {
		openRecipes(5003, "Recipe 0", "Recipe 1", "Recipe 2", "Recipe 3", "Recipe 4", "Recipe 5", "Recipe 6");
		tap(RECIPES, "anime_hit1");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Iron"));
	}

	@Test
	public void strengtheningSendsTargetAndMaterialAfterYesAndShowsTheResult() {
		info(500, "Armour");
		item(9195, 502, 1, 1, "Combine kit");
		// Abilities of grade 1 can be strengthened.
		Item target = item(500, 201, 20, 1, "Armour");
		target.setStars((short) 1);
		item(500, 202, 20, 1, "Armour").setStars((short) 1);
		tap(MAIN, "product_hit6");
		tap(MAIN, "target_item_hit");
		GameRun.frames(1);
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		tap(MAIN, "material_item_hit");
		GameRun.frames(1);
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		tap(MAIN, "start_combined_hit");
		tapLabel(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendEquipStrengthMaterialData(201, 202, 0)"));
		NativeConnection.equipStrengthResult = 0;
		NativeConnection.productState = 2;
		GameRun.frames(300);
		String line = String.format(ISFramework.getString("equip_combined_strength_success"), target.getNameWithRefine());
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(line));
	}

	/** Adding an ability: the material's ability (not the target's own) goes to the target after a yes, and the result names both. */
	@Test
	public void addingAnAbilitySendsTargetAndMaterialAndNamesTheAbility() {
		info(500, "Armour");
		item(9195, 502, 1, 1, "Combine kit");
		Item target = item(500, 201, 20, 1, "Armour");
		item(500, 202, 20, 1, "Armour").setStars((short) 2);
		info(2, "Power");
		NativeConnection.slotOptionInfos.put(2, NativeConnection.itemInfos.get(2));
		tap(MAIN, "product_hit7");
		for (String slot : new String[] { "target_item_hit", "material_item_hit" }) {
			tap(MAIN, slot);
			GameRun.tapAt(2100, 20);
			GameRun.tapAt(2100, 20);
			GameRun.frames(1);
		}
		tap(MAIN, "start_combined_hit");
		tapLabel(ISFramework.getString("yes"));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendEquipAppendMaterialData(201, 202, 0)"));
		NativeConnection.equipAppendResult = 0;
		NativeConnection.productState = 2;
		GameRun.frames(300);
		String line = String.format(ISFramework.getString("equip_combined_append_success"), target.getNameWithRefine(), "Power");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(line));
	}

	/** An upgrade of a weapon without crysta slots keeps the weapon in its material slot and reports it upgraded. */
	@Test
	public void upgradingAWeaponWithoutSlotsReportsTheUpgrade() {
		ItemInfo w = new ItemInfo();
		w.id = 500;
		w.name = "Blade";
		w.price = 10;
		w.description = "";
		NativeConnection.itemInfos.put(500, w);
		Item blade = item(500, 301, 19, 0, "Blade");
		blade.setAtk((short) 12);
		TreeMap<Integer, Integer> materials = new TreeMap<Integer, Integer>();
		materials.put(500, 1);
		NativeConnection.foundRecipes.put(NativeConnection.key(1, materials), 6001);
		NativeConnection.productTypeRecipes.add(6001);
		NativeConnection.productGoodsIds.put(6001, 500);
		tap(MAIN, "product_hit0");
		tap(MAIN, "white_hit0");
		tap(PICK, "sw_equip_hit");
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		tap(MAIN, "button_hit1");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestProduct(6001, 1, {500=301})"));
		ProductResult result = new ProductResult();
		result.resultCode = 13;
		NativeConnection.upgradeResult = result;
		NativeConnection.productState = 4;
		blade.setAtk((short) 13);
		GameRun.frames(300);
		String line = String.format(ISFramework.getString("product_success_upgrade"), blade.getName());
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(line));
		assertTrue(drawn(String.format(ISFramework.getString("product_atk_up"), (short) 13)));
	}

	/** Tapping a filled material slot opens its tab scrolled so the slot's item is on the third visible row. */
	@Test
	public void aFilledSlotOpensThePickerScrolledToItsItem() throws InterruptedException {
		Vector<Item> items = ItemManager.getInstance().getItems();
		for (int i = 0; i < 19; i++) {
			Item filler = item(200 + i, 300 + i, 2, 1, "Filler" + i);
			items.remove(filler);
			items.add(i < 10 ? 1 + i : items.size(), filler);
		}
		openRecipes(5001, "Iron recipe");
		tap(RECIPES, "button_hit0");
		GameRun.frames(1);
		tap(MAIN, "white_hit0");
		GameRun.tapAt(2100, 100);
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Iron text"));
	}

	/** Back from the materials the full list is reloaded; it is scrolled for it, not cut to the four favourites: row 3 picked there sits on the third line. */
	@Test
	public void backToTheListScrollsTheReloadedListToTheSelection() throws InterruptedException {
		NativeUImanager.definePart(RECIPES, "item1_name_str", 3010, 10, 3390, 30);
		openRecipes(5001, "Recipe 0", "Recipe 1", "Recipe 2", "Recipe 3", "Recipe 4", "Recipe 5", "Recipe 6", "Recipe 7");
		for (int r = 0; r < 4; r++) {
			if (r > 0) {
				GameRun.tapAt(3100, 20 + 40 * r);
				GameRun.frames(1);
			}
			tap(RECIPES, "button_hit2");
			awaitWorker();
		}
		tap(RECIPES, "page_left_hit");
		awaitWorker();
		GameRun.tapAt(3100, 140);
		GameRun.frames(1);
		tap(RECIPES, "button_hit1");
		tap(MAIN, "button_hit2");
		awaitWorker();
		// The third line of the list (row height 40 from y 10), in white as the selection.
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text 3010,90 #ffffffff Recipe 3"));
	}

	/** Each wait for the server is timed from zero: after a 6 s wait that was answered, the next 6 s wait is not dropped as a time-out. */
	@Test
	public void aNewRequestsWaitIsNotTimedOutByTheLastWait() {
		TreeMap<Integer, Integer> materials = new TreeMap<Integer, Integer>();
		materials.put(100, 1);
		NativeConnection.foundRecipes.put(NativeConnection.key(1, materials), 5001);
		putIronInTheFirstSlot();
		for (int run = 0; run < 2; run++) {
			tap(MAIN, "button_hit1");
			NativeConnection.productState = 1;
			GameRun.frames(375);
			assertEquals(1, NativeConnection.productState);
			NativeConnection.productResult = new ProductResult();
			NativeConnection.productState = 2;
			GameRun.frames(300);
		}
	}

	/** Strengthening: a row tapped once in the target picker and backed out of is not taken by one tap in the material picker, nor the other way round. */
	@Test
	public void aReopenedCombinePickerTakesNoRowOnOneTap() {
		item(9195, 502, 1, 1, "Combine kit");
		item(500, 201, 20, 1, "Armour").setStars((short) 1);
		tap(MAIN, "product_hit6");
		tap(MAIN, "target_item_hit");
		GameRun.tapAt(2100, 20);
		tap(MAIN, "back_hit");
		tap(MAIN, "material_item_hit");
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("product_select")) && drawn(ISFramework.getString("equip_combined_synthetic_material_not_select")));
		tap(MAIN, "back_hit");
		tap(MAIN, "target_item_hit");
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("product_select")));
	}

	/** Crafting: a row tapped once in a picker backed out of is not taken by one tap in the picker a filled slot opens. */
	@Test
	public void aFilledSlotsPickerTakesNoRowOnOneTap() {
		putIronInTheFirstSlot();
		tap(MAIN, "white_hit1");
		tap(PICK, "sw_collect_hit");
		GameRun.tapAt(2100, 20);
		tap(MAIN, "back_hit");
		tap(MAIN, "white_hit0");
		GameRun.tapAt(2100, 20);
		assertFalse(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("determined")));
	}

	/** Crafting: an iron unlocked in the material picker is not put in the slot by the next single tap on its row. */
	@Test
	public void anUnlockedMaterialIsNotTakenByOneTap() {
		Item iron = ItemManager.getInstance().getItems().get(1);
		iron.setOptions(0x40000);
		tap(MAIN, "product_hit0");
		tap(MAIN, "white_hit0");
		tap(PICK, "sw_collect_hit");
		GameRun.tapAt(2100, 20);
		tap(PICK, "iw_lock_hit");
		iron.setOptions(0);
		GameRun.tapAt(2100, 20);
		assertFalse(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("determined")));
	}

	/** Strengthening: an armour unlocked in the target picker is not taken by the next single tap on its row. */
	@Test
	public void anUnlockedCombineTargetIsNotTakenByOneTap() {
		item(9195, 502, 1, 1, "Combine kit");
		Item armour = item(500, 201, 20, 1, "Armour");
		armour.setStars((short) 1);
		armour.setOptions(0x40000);
		tap(MAIN, "product_hit6");
		tap(MAIN, "target_item_hit");
		GameRun.tapAt(2100, 20);
		tap(PICK, "iw_lock_hit");
		armour.setOptions(0);
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("product_select")));
	}
}

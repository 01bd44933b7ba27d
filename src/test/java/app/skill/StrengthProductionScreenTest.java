package app.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.GameConfig;
import app.item.ui.SceneManager;

/**
 * J33: the smith (strengthen / create). No code opens it (no creator, no window id); the test
 * opens it over the field as its missing opener would and runs it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class StrengthProductionScreenTest {
	static final String DAT = "/ui/strength_and_production.dat";
	StrengthProductionScreen screen;

	static void info(int id, String name, int category) {
		ItemInfo info = new ItemInfo();
		info.id = id;
		info.name = name;
		info.category = category;
		info.description = "";
		NativeConnection.itemInfos.put(id, info);
	}

	/** A stack the bag holds (id, uid, count, category, name). */
	static void owned(int id, int uid, int count, int category, String name) {
		Item item = new Item(id, uid, (byte) 0, (short) count);
		item.setCategory(category);
		item.setName(name);
		item.setComments("");
		ItemManager.getInstance().getItems().add(item);
	}

	/** The server's strengthen recipes: recipe 9001 makes item 500 from item 400 with 2 iron (100), attack +5, defence +3. */
	static byte[] strengthRecipes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		for (int v : new int[] { 9001, 500, 400, 100, 5, 3, 1 }) {
			out.writeInt(v);
		}
		out.writeUTF("2020-01-01");
		out.writeInt(1);
		out.writeInt(100);
		out.writeInt(2);
		return bytes.toByteArray();
	}

	/** The server's create recipes: 7001 makes a helm (600) from 3 iron, 7002 a sword (700) from 2 iron. */
	static byte[] createRecipes() throws IOException {
		return createRecipes(new int[][] { { 7001, 600, 50, 3 }, { 7002, 700, 80, 2 } });
	}

	/** Create recipes of the server: recipe id, result item, price, iron needed. */
	static byte[] createRecipes(int[][] recipes) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(recipes.length);
		for (int[] r : recipes) {
			for (int v : new int[] { r[0], r[1], r[2], 0, 0 }) {
				out.writeInt(v);
			}
			out.writeUTF("2020-01-01");
			out.writeInt(1);
			out.writeInt(100);
			out.writeInt(r[3]);
		}
		return bytes.toByteArray();
	}

	@Before
	public void start() throws IOException {
		SceneManager.reset();
		GameRun.startOnIsland();
		info(400, "Blade", 19);
		info(500, "Blade+", 19);
		info(100, "Iron", 2);
		NativeConnection.dbStrengthItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), strengthRecipes());
		NativeConnection.strengthAndCreateItemConnectState = 0;
		ItemManager.getInstance().getItems().clear();
		owned(500, 301, 1, 19, "Blade+");
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		frame();
	}

	void frame() {
		screen.update();
		screen.draw();
		GameRun.frames(1);
	}

	/** A tap handed to the screen as a host hands touches to its window. */
	void tap(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		tapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	void tapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		screen.processInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		screen.processInput();
		frame();
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	@Test
	public void strengtheningTheOwnedItemIsSentAndAFailureShown() {
		assertTrue(drawn("Blade+"));
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendStrengthItem(301, 100, 9001)"));
		NativeConnection.strengthAndCreateItemResult = 3;
		NativeConnection.strengthAndCreateItemConnectState = 2;
		frame();
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("strength_failure_not_enough_money")));
	}

	/** A recipe item whose name another item shares is listed under the name the item search gives it (upgrade order: the second is "(Upgrade1)"). */
	@Test
	public void aRecipeItemTakesItsNameFromTheItemSearch() throws IOException {
		info(501, "Blade+", 19);
		app.group.ItemPickerTest.searchFinds("Blade+", 501, 500);
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		frame();
		// The stand-in's search answers live on into the next test.
		NativeConnection.itemSearchResults.clear();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Blade+(" + ISFramework.getString("upgrade") + "1)"));
	}

	/** A quick tap (down and up in one frame) on yes sends the strengthening and leaves the screen open (the press reached the close box under the closed confirm). */
	@Test
	public void aQuickTapOnYesDoesNotReachTheCloseBoxUnderIt() {
		tap(DAT, "button_hit2");
		int[] r = NativeUImanager.partRect("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		NativeUImanager.definePart(DAT, "close_hit", r[0], r[1], r[2], r[3]);
		GameRun.touch(MotionEvent.ACTION_DOWN, r[0] + 2, r[1] + 2);
		screen.processInput();
		GameRun.touch(MotionEvent.ACTION_UP, r[0] + 2, r[1] + 2);
		screen.processInput();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendStrengthItem(301, 100, 9001)"));
		assertEquals(-2, screen.update());
	}

	@Test
	public void aSuccessPlaysItsStepsThenShowsTheStrengthenedItem() throws IOException {
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(500);
		out.writeInt(301);
		out.writeByte(1);
		out.writeShort(1);
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(10);
		out.writeShort(0);
		out.writeByte(1);
		out.writeShort(0);
		out.writeInt(0);
		NativeConnection.strengthAndCreateItemResultItem = bytes.toByteArray();
		NativeConnection.strengthAndCreateItemResult = 0;
		NativeConnection.strengthAndCreateItemConnectState = 2;
		frame();
		assertTrue(drawn(ISFramework.getString("strength_and_production_performance1")));
		for (int i = 0; i < 20; i++) {
			frame();
		}
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("strength_success")));
		assertTrue(drawn(ISFramework.getString("format_native_upgrade_weapon_success")));
	}

	/** Types the keyword into the search entry and confirms it. */
	void search(String keyword) {
		tap(DAT, "search_hit");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = findEdit(dialog.getWindow().getDecorView());
		edit.setText(keyword);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
		frame();
	}

	/** A search without matches empties the list; clearing the keyword brings the recipes back. */
	@Test
	public void aSearchWithoutMatchesEmptiesTheListUntilItIsCleared() {
		search("zzz");
		assertTrue(drawn("zzz"));
		assertFalse(NativeGraphics.getFrameLog().toString(), drawn("Blade+"));
		tap(DAT, "search_delete_hit");
		frame();
		assertFalse(drawn("zzz"));
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Blade+"));
	}

	/** The keyword is folded to lower case the same way on a device set to Turkish: "HIELD" finds the shield (2 of its 2 iron), not "hıeld" nothing. */
	@Config(qualifiers = "tr")
	@Test
	public void aKeywordInCapitalsFindsItsRecipeOnATurkishDevice() throws IOException {
		info(600, "Helm", 36);
		info(700, "Shield", 36);
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), createRecipes());
		owned(100, 302, 2, 2, "Iron");
		tap(DAT, "select_button_hit1");
		search("HIELD");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("2/2"));
	}

	@Test
	public void aCreateRecipeOfTheChosenCategoryIsSentAndItsResultShown() throws IOException {
		info(600, "Helm", 36);
		info(700, "Sword", 19);
		info(800, "Ingot", 5);
		// a smelting recipe (the ingot, category 5) served first is not a create recipe: the helm heads the list
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), createRecipes(new int[][] { { 7003, 800, 30, 2 }, { 7001, 600, 50, 3 }, { 7002, 700, 80, 2 } }));
		owned(100, 302, 2, 2, "Iron");
		tap(DAT, "select_button_hit1");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("2/3"));
		// the category tab: open it, then choose its second row (swords)
		int[] box = NativeUImanager.partRect(DAT, "weapon_type");
		int[] cell = NativeUImanager.partRect(DAT, "weapon_type_center");
		tapAt(box[0] + 5, box[1] + 5);
		tapAt(box[0] + 5, box[3] + 10 + (cell[3] - cell[1]) * 3);
		assertTrue(drawn(ISFramework.getString("item_category_sword")));
		assertTrue(drawn("2/2"));
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendCreateItem(700, 100, 7002)"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(700);
		out.writeInt(303);
		out.write(new byte[22]);
		NativeConnection.strengthAndCreateItemResultItem = bytes.toByteArray();
		NativeConnection.strengthAndCreateItemResult = 0;
		NativeConnection.strengthAndCreateItemConnectState = 2;
		for (int i = 0; i < 20; i++) {
			frame();
		}
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("create_success")));
		assertTrue(drawn(String.format(ISFramework.getString("format_native_get"), "<Sword>")));
	}

	/** J33: the smelting tab lists the recipes that make a mineral (category 5) and sends the chosen one. */
	@Test
	public void aSmeltRecipeIsSent() throws IOException {
		info(600, "Helm", 36);
		info(800, "Ingot", 5);
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), createRecipes(new int[][] { { 7001, 600, 50, 3 }, { 7003, 800, 30, 2 } }));
		owned(100, 302, 2, 2, "Iron");
		// a create recipe (the helm, category 36) is served too: the smelting tab lists only the ingot
		tap(DAT, "select_button_hit2");
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendCreateItem(800, 100, 7003)"));
	}

	@Test
	public void aMaterialOpensItsDetailsPopUpWhichCloses() {
		// material row 0 of a strengthen recipe is the item itself, row 1 its iron
		tap(DAT, "material_hit1");
		int[] text = NativeUImanager.partRect("/ui/shop2sub.dat", "dialog_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text " + text[0] + "," + text[1] + " #ffffffff Iron"));
		assertTrue(drawn(ISFramework.getString("shop_explanation_close")));
		tap("/ui/shop2sub.dat", "close_hit");
		assertFalse(drawn(ISFramework.getString("shop_explanation_close")));
	}

	/** J33: the preview of a strengthen recipe shows the item as it is and as the recipe makes it (defence 7, then 7 + 3), and closes. */
	@Test
	public void thePreviewShowsTheItemBeforeAndAfterTheRecipeAndCloses() {
		// (an item made from its info takes its defence from the info's rarity field)
		NativeConnection.itemInfos.get(500).rarity = 7;
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		tap(DAT, "button_hit0");
		String def = ISFramework.getString("shop_information_def");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(String.format(def, 7)) && drawn(String.format(def, 10)));
		tap("/ui/production_info.dat", "close_hit");
		assertFalse(drawn(String.format(def, 10)));
	}

	/** A smith without recipes of a kind (empty server data) shows that none is found. */
	@Test
	public void aSmithWithoutRecipesOfAKindShowsNoneFound() {
		NativeConnection.dbStrengthItems.clear();
		NativeConnection.dbCreateItems.clear();
		reopenShowsNoneFound();
	}

	/** The screen opened again shows that no strengthening and, on the create tab, no creating is found. */
	private void reopenShowsNoneFound() {
		NativeUImanager.definePart(DAT, "viewport", 0, 0, 800, 400);
		NativeUImanager.definePart(DAT, "item1_name_str", 0, 0, 400, 40);
		screen.unload();
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("strength_and_production_strengthen_not_found")));
		tap(DAT, "select_button_hit1");
		assertTrue(drawn(ISFramework.getString("strength_and_production_create_not_found")));
	}

	/** A smith whose server data for strengthening and creating is empty (no bytes) shows that none is found. */
	@Test
	public void aSmithWithNoServerDataShowsNoneFound() {
		NativeConnection.dbStrengthItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), new byte[0]);
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), new byte[0]);
		reopenShowsNoneFound();
	}

	/** The preview of an item with five long comments shows them wrapped down to its last row. */
	@Test
	public void thePreviewOfAnItemWithManyLongCommentsFillsItsLastRow() {
		String lore = "@" + "Old lore of the blade. ".repeat(9);
		NativeConnection.itemInfos.get(400).description = lore.repeat(5);
		tap(DAT, "button_hit0");
		int[] last = NativeUImanager.partRect("/ui/production_info.dat", "information_str11");
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text " + last[0] + "," + last[1] + " ") && e.contains("lore")));
	}

	/** Leaving the picker of owned items (two to strengthen) lets the next confirmation show. */
	@Test
	public void aCreateConfirmationShowsAfterTheEquipPickerWasLeft() throws IOException {
		owned(500, 305, 1, 19, "Blade+");
		tap(DAT, "button_hit2");
		assertTrue(drawn(ISFramework.getString("group_menu_trade_select_equip")));
		tap(DAT, "escape_hit");
		info(600, "Helm", 36);
		info(700, "Sword", 19);
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), createRecipes());
		tap(DAT, "select_button_hit1");
		tap(DAT, "button_hit2");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("strength_and_production_confirm_title_create")));
		assertFalse(drawn(ISFramework.getString("group_menu_trade_select_equip")));
	}

	/** A row lit in the picker of owned items and backed out of is not confirmed by one tap in the picker opened again. */
	@Test
	public void aReopenedEquipPickerConfirmsNoRowOnOneTap() {
		NativeUImanager.definePart("/ui/equip3.dat", "scroll_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart("/ui/equip3.dat", "scroll_viewport", 2000, 0, 2400, 400);
		NativeUImanager.definePart("/ui/equip3.dat", "scroll_singlesize", 2000, 0, 2400, 40);
		owned(500, 305, 1, 19, "Blade+");
		screen.unload();
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		frame();
		tap(DAT, "button_hit2");
		tapAt(2100, 60);
		tap(DAT, "escape_hit");
		tap(DAT, "button_hit2");
		tapAt(2100, 60);
		assertFalse(drawn(ISFramework.getString("strength_and_production_confirm_title_strength")));
	}

	/** The confirmation's requirement rows scroll by their own count, not by the recipe list's. */
	@Test
	public void theConfirmationRowsStayInPlaceWhenDragged() throws IOException {
		String confirm = "/ui/multi_items_confirm.dat";
		NativeUImanager.definePart(confirm, "confirm_scroll_hit", 2000, 0, 2400, 240);
		NativeUImanager.definePart(confirm, "confirm_scroll_viewport", 2000, 0, 2400, 240);
		NativeUImanager.definePart(confirm, "confirm_scroll_singlesize", 2000, 0, 2400, 40);
		info(700, "Sword", 19);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(9);
		for (int r = 0; r < 9; r++) {
			for (int v : new int[] { 7000 + r, 700, 80, 0, 0 }) {
				out.writeInt(v);
			}
			out.writeUTF("2020-01-01");
			out.writeInt(1);
			out.writeInt(100);
			out.writeInt(2);
		}
		NativeConnection.dbCreateItems.put(NativeConnection.key(StrengthProductionScreen.smithId, GameConfig.charId), bytes.toByteArray());
		screen.unload();
		screen = new StrengthProductionScreen();
		screen.open();
		frame();
		frame();
		tap(DAT, "select_button_hit1");
		tap(DAT, "button_hit2");
		GameRun.touch(MotionEvent.ACTION_DOWN, 2200, 200);
		screen.processInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_MOVE, 2200, 100);
		screen.processInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, 2200, 100);
		screen.processInput();
		for (int i = 0; i < 10; i++) {
			frame();
		}
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("ssa ui/strage_scroll_parts.dat frame 1 at 0,0"));
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}

package app.relic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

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

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;

/**
 * J34: relic crysta generation (faded memory). No code opens the menu (no creator, no window id;
 * its static initialMode is set by a caller that is not there); the test opens it as that caller
 * would and runs it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class RelicCrystaMenuTest {
	static final String DAT = "/ui/newRelicCrystaMenu.dat";
	RelicCrystaMenu menu;

	static void info(int id, String name) {
		ItemInfo info = new ItemInfo();
		info.id = id;
		info.name = name;
		info.category = 2;
		info.description = "";
		NativeConnection.itemInfos.put(id, info);
	}

	/** The server's faded-memory recipes: 40 pages of item 7000 give crysta 7100 or 7101. */
	static byte[] fadedRecipes() throws IOException {
		return ints(2, 7000, 7100, 7000, 7101);
	}

	/** Server data as a run of ints (a record count, then the records' fields). */
	static byte[] ints(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int v : values) {
			out.writeInt(v);
		}
		return bytes.toByteArray();
	}

	/** Relic stones in the bag, the material of the common and named crystas. */
	static void stones(int count) {
		Item stone = new Item(7200, 402, (byte) 0, (short) count);
		stone.setCategory(2);
		stone.setName("Relic stone");
		stone.setComments("");
		ItemManager.getInstance().getItems().add(stone);
	}

	/** The item record the server returns for the new crysta. */
	static byte[] itemRecord(int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(id);
		out.writeInt(501);
		out.writeByte(1);
		out.writeShort(1);
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeInt(0);
		return bytes.toByteArray();
	}

	void start(int pages) throws IOException {
		start(2, pages);
	}

	void start(int mode, int pages) throws IOException {
		SceneManager.reset();
		GameRun.startOnIsland();
		info(7000, "Memory page");
		info(7100, "Faded crysta");
		info(7101, "Faded crysta 2");
		NativeConnection.dbFadedMemoryItems = fadedRecipes();
		NativeConnection.commonAndNamedRelicCrystaConnectState = 0;
		ItemManager.getInstance().getItems().clear();
		Item page = new Item(7000, 401, (byte) 0, (short) pages);
		page.setCategory(2);
		page.setName("Memory page");
		page.setComments("");
		ItemManager.getInstance().getItems().add(page);
		RelicCrystaMenu.initialMode = mode;
		menu = new RelicCrystaMenu();
		menu.load();
		frame();
	}

	void frame() {
		menu.updateAndGetResult();
		menu.draw();
		GameRun.frames(1);
	}

	void tap(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		GameRun.touch(MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
		menu.processInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
		menu.processInput();
		frame();
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	@Test
	public void fortyPagesMakeAFadedMemoryCrysta() throws IOException {
		start(40);
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		// One of the page's two crystas is drawn at random.
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendFadedMemory(7000, 7100)")
				|| NativeConnection.requests().contains("sendFadedMemory(7000, 7101)"));
		NativeConnection.commonAndNamedRelicCrystaResult = 0;
		NativeConnection.commonAndNamedRelicCrystaResultItem = itemRecord(7100);
		NativeConnection.commonAndNamedRelicCrystaConnectState = 2;
		frame();
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("generate_success")));
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.contains("Faded crysta")
				&& e.contains(String.format(ISFramework.getString("format_native_get"), ""))));
	}

	/** A quick tap (down and up in one frame) on yes sends the request and leaves the menu open (the press reached the close box under the closed confirm). */
	@Test
	public void aQuickTapOnYesDoesNotReachTheCloseBoxUnderIt() throws IOException {
		start(40);
		tap(DAT, "button_hit2");
		int[] r = NativeUImanager.partRect("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		NativeUImanager.definePart(DAT, "close_hit", r[0], r[1], r[2], r[3]);
		GameRun.touch(MotionEvent.ACTION_DOWN, r[0] + 2, r[1] + 2);
		menu.processInput();
		GameRun.touch(MotionEvent.ACTION_UP, r[0] + 2, r[1] + 2);
		menu.processInput();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(q -> q.startsWith("sendFadedMemory")));
		assertEquals(-2, menu.updateAndGetResult());
	}

	/** A faded-memory page with one crysta: its row (two a row) shows it alone. */
	@Test
	public void aPageWithOneCrystaShowsItsRow() throws IOException {
		start(40);
		NativeConnection.dbFadedMemoryItems = ints(1, 7000, 7100);
		menu = new RelicCrystaMenu();
		menu.load();
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Faded crysta"));
	}

	@Test
	public void tooFewPagesAreRefused() throws IOException {
		start(39);
		tap(DAT, "button_hit2");
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("generate_failure_not_enough_material")));
		assertFalse(NativeConnection.requests().stream().anyMatch(r -> r.startsWith("sendFadedMemory")));
	}

	@Test
	public void aNamedCrystaIsMadeFromPagesAndMaterial() throws IOException {
		NativeConnection.dbNamedRelicCrystaItems.put(app.account.AccountManager.accountId, ints(1, 8001, 7000, 7200, 7300));
		info(7200, "Relic stone");
		info(7300, "Named crysta");
		start(1, 30);
		stones(10);
		frame();
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendNamedRelicCrysta(8001, 7000, 7200, 7300)"));
	}

	/** The server's common crysta recipe 9001: pages 7000 and relic stone 7200 for one of 7100, 7101 and 7300. */
	static void commonRecipe() throws IOException {
		NativeConnection.dbCommonRelicCrystaItems.put(app.account.AccountManager.accountId, ints(1, 9001, 7000, 7200, 3, 7100, 7101, 7300));
		info(7200, "Relic stone");
		info(7300, "Common crysta");
	}

	/** A common crysta is asked for with the recipe's page item and its material. */
	@Test
	public void aCommonCrystaIsMadeFromPagesAndMaterial() throws IOException {
		commonRecipe();
		start(0, 10);
		stones(1);
		frame();
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(r -> r.startsWith("sendCommonRelicCrysta(9001, 7000, 7200, ")));
	}

	/** In select mode the crysta picked among the recipe's three is the one asked for, with the select mode's own material counts. */
	@Test
	public void aCommonCrystaPickedInSelectModeIsTheOneAskedFor() throws IOException {
		commonRecipe();
		start(0, 20);
		stones(3);
		frame();
		tap(DAT, "select_hit");
		tap(DAT, "reliccrysta_hit2");
		tap(DAT, "button_hit2");
		tap("/ui/multi_items_confirm.dat", "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendCommonRelicCrysta(9001, 7000, 7200, 7300, 1)"));
	}

	/** With no common crysta recipes from the server (no bytes) the common menu opens and says there is no crysta to generate. */
	@Test
	public void noCommonRecipesShowNothingToGenerate() throws IOException {
		NativeConnection.dbCommonRelicCrystaItems.clear();
		start(0, 10);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("not_found_generate_relic_crysta")));
	}
}

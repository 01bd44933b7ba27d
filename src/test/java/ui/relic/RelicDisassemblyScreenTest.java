package ui.relic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.group.PlayerData;
import app.item.ui.SceneManager;

/**
 * J34: breaking a relic crysta into points. No code opens the screen (no creator, no window id;
 * setCrysta has no caller); the test opens it as that caller would and runs it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class RelicDisassemblyScreenTest {
	static final String DAT = "/ui/relic_crysta_disassembly.dat";
	static final String MENU = "/ui/relic_crysta_item_menu.dat";
	RelicDisassemblyScreen screen;

	@Before
	public void start() {
		SceneManager.reset();
		GameRun.startOnIsland();
		NativeConnection.relicGlassComState = 1;
		NativeConnection.relicCrystalDestoryPoint = 30;
		RelicItem crysta = new RelicItem();
		crysta.load(77, 0, 0, 10, 10, (short) 2, (short) 3, 5, 0);
		screen = new RelicDisassemblyScreen();
		screen.setCrysta(crysta);
		screen.load();
		frame();
	}

	void frame() {
		screen.update();
		screen.draw();
		GameRun.frames(1);
	}

	void tap(String part) {
		tap(DAT, part);
	}

	void tap(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		tapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	void tapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		screen.handleBack();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		screen.handleBack();
		frame();
	}

	/** Puts a one-entry archive where the game reads its archives. */
	static void zip(String name, String entry, String text) throws java.io.IOException {
		java.io.File dir = java.nio.file.Files.createTempDirectory("relic").toFile();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new java.io.File(dir, name)))) {
			zip.putNextEntry(new java.util.zip.ZipEntry(entry));
			zip.write(text.getBytes());
		}
		NativeUnzip.baseDir = dir;
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.contains(text));
	}

	static boolean drawnWord(String word) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.matches(".*#\\w+ .*\\b" + word + "\\b.*"));
	}

	@Test
	public void theCrystaIsSentAfterTheCountdownAndItsPointsShown() throws InterruptedException {
		int before = PlayerData.getInstance().getPoints();
		tap("execution_hit");
		// The countdown runs two seconds of wall time.
		Thread.sleep(2100);
		frame();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendRelicCrystalDestroy(77, 2, 3, 0)"));
		NativeConnection.relicGlassComState = 0;
		for (int i = 0; i < 120; i++) {
			frame();
		}
		// The result names the points gained.
		assertTrue(NativeGraphics.getFrameLog().toString(), drawnWord("30"));
		assertEquals(before + 30, PlayerData.getInstance().getPoints());
	}

	/**
	 * With a support item: the list opens with no row chosen (a row tapped in a list left with
	 * return is not taken by determined), the chosen support is shown and its own id goes with
	 * the request.
	 */
	@Test
	public void aSupportItemIsChosenFromAFreshListAndSent() throws Exception {
		zip("relic.zip", "RelicCrystaSupportItem.dat", "6000,20,item_heal,50\n");
		app.skill.ItemInfo info = new app.skill.ItemInfo();
		info.id = 6000;
		info.name = "Lens";
		NativeConnection.itemInfos.put(6000, info);
		app.skill.Item lens = new app.skill.Item(6000, 601, (byte) 0, (short) 3);
		lens.setName("Lens");
		lens.setComments("");
		app.skill.ItemManager.getInstance().getItems().clear();
		app.skill.ItemManager.getInstance().getItems().add(lens);
		NativeUImanager.definePart(MENU, "scrollarea_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(MENU, "singlesize", 2000, 0, 2400, 40);
		tap("support_hit");
		tapAt(2100, 60);
		tap(MENU, "return_hit");
		tap("support_hit");
		tap(MENU, "iw_use_hit");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("relic_glass_disassembly_support_item")));
		tap("support_hit");
		tapAt(2100, 60);
		tap(MENU, "iw_use_hit");
		assertTrue(drawn("Lens"));
		// The info names the great success chance: 3% plus the support's 20.
		assertTrue(NativeGraphics.getFrameLog().toString(), drawnWord("23"));
		tap("execution_hit");
		Thread.sleep(2100);
		frame();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendRelicCrystalDestroy(77, 2, 3, 601)"));
	}

	/** Another crysta given to the open screen (as after crysta_hit's PREV_STATE) gets its own preview. */
	@Test
	public void anotherCrystaGetsItsOwnPreview() throws Exception {
		zip("icon.zip", "icon/6.dat", "icon");
		RelicItem other = new RelicItem();
		other.load(78, 0, 0, 10, 10, (short) 2, (short) 3, 6, 0);
		screen.setCrysta(other);
		screen.load();
		frame();
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa icon/6.dat")));
	}
}

package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.AssetPaths;
import app.item.ui.SceneManager;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.TriggerController;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import game.battle.PlayerActor;

/** J9: the shortcut bar from the server's data: use, page, slide, save and restore. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest {
	/** Shortcut data of mode 7 (ten rows); each slot given as {index, type, item id, amount}. */
	public static byte[] layout(int[]... slots) throws IOException {
		int[][] all = new int[50][];
		for (int[] s : slots) {
			all[s[0]] = s;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(10 * 35 + 3);
		out.writeByte(7);
		for (int[] s : all) {
			out.writeByte(s == null ? -1 : s[1]);
			out.writeInt(s == null ? 0 : s[2]);
			out.writeShort(s == null ? 0 : s[3]);
		}
		out.writeByte(0);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/**
	 * Puts shortcut data into the server stand-in and reports it ready once the run has started
	 * (startOnIsland's login preparation resets the ready state, so it is set from the looper).
	 */
	public static void serveShortcuts(byte[] data) {
		NativeConnection.clientDataBins.put(100, data);
		new Handler(Looper.getMainLooper()).post(() -> NativeConnection.clientDataBinChecknet = 1);
	}

	/** The land archives hold icon.zip with one icon layout. */
	public static void serveIcon(String entry) throws IOException {
		serveIcon(entry, new byte[] { 1 });
	}

	/** The land archives hold icon.zip with one entry of these contents. */
	static void serveIcon(String entry, byte[] contents) throws IOException {
		File dir = Files.createTempDirectory("icons").toFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "icon.zip")));
		zip.putNextEntry(new ZipEntry(entry));
		zip.write(contents);
		zip.close();
		NativeUnzip.baseDir = dir;
	}

	public static int[] slotCentre(int row, int col) {
		int[] pos = ShortcutManager.ShortcutRow.ShortcutSlot.getPosition(ShortcutManager.getInstance().getSlot(row, col));
		int[] size = ShortcutManager.ShortcutRow.ShortcutSlot.slotSize;
		return new int[] { pos[0] + size[0] / 2, pos[1] + size[1] / 2 };
	}

	public static void tapSlot(int row, int col) {
		int[] c = slotCentre(row, col);
		GameRun.tapAt(c[0], c[1]);
	}

	static boolean chatHas(String key) {
		for (Object e : ChatLog.getInstance().getEntries()) {
			if (ISFramework.getString(key).equals(((ChatLog.LogEntry) e).getText())) {
				return true;
			}
		}
		return false;
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	/** Parts placed apart as on the device: the own name left of the rows, the auto item slot below. */
	@Before
	public void placeParts() {
		NativeUImanager.definePart("/ui/statusbar.dat", "name_str", 60, 0, 150, 25);
		NativeUImanager.definePart("/ui/shortcut_ver2.dat", "autoitem_hit", 0, 400, 90, 440);
	}

	/** The window id, the backup file and the slot selection are kept between runs: each run starts on the field with the server's data. */
	@After
	public void leave() {
		SceneManager.reset();
		new File(AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		ShortcutManager.currentSlot = 0; // the selection a new process starts with
	}

	@Test
	public void skillSlotAimedAtSelfIsCastAndSentToTheServer() throws IOException {
		// the target-self slot (type 0, id 4) and a skill slot
		serveShortcuts(layout(new int[] { 0, 0, 4, 0 }, new int[] { 1, 1, 7001, 1 }));
		GameRun.startOnIsland();
		// a learned self skill (nothing from the server stand-in fills the learned-skill list)
		CharacterStats skill = new CharacterStats();
		skill.setLevel(7001);
		skill.setState(7);
		BattleEffectHandler.getInstance().getActiveSkills().add(skill);
		NativeConnection.requests().clear();

		tapSlot(0, 0);
		tapSlot(0, 1);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("playerMove(0.0, 0.0)"));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("skillContinue(0, 0, 7001, 1)"));
	}

	/** The attack slot (type 0, id 1) shows the fixed icon the HUD loads at its start. */
	@Test
	public void attackSlotDrawsItsFixedIcon() throws IOException {
		serveIcon("icon/07.dat");
		serveShortcuts(layout(new int[] { 0, 0, 1, 0 }));
		GameRun.startOnIsland();
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa icon/07.dat")));
	}

	/** A transform slot (type 12) shows its model's icon (transform 1 is model 12), named with ASCII digits on a device set to Arabic too. */
	@Config(qualifiers = "ar")
	@Test
	public void transformSlotDrawsItsModelIconOnAnArabicDevice() throws IOException {
		File dir = Files.createTempDirectory("transform").toFile();
		new File(dir, "transform").mkdir();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "transform/transform_setting.zip")))) {
			zip.putNextEntry(new ZipEntry("transform_model_master.bin"));
			zip.write("1,12".getBytes("UTF-8"));
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "transform/transform_icon.zip")))) {
			zip.putNextEntry(new ZipEntry("transform_shortcuticon_12.png"));
			zip.write(new byte[] { 1 });
		}
		NativeUnzip.baseDir = dir;
		serveShortcuts(layout(new int[] { 0, 12, 1, 0 }));
		GameRun.startOnIsland();
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa transform_shortcuticon_12.png")));
	}

	@Test
	public void menuSlotOpensItsWindowAndIsRefusedWithoutAGuildOrParty() throws IOException {
		serveShortcuts(layout(new int[] { 0, 10, 1, 0 }, new int[] { 1, 10, 2, 0 }, new int[] { 2, 10, 0, 0 }));
		GameRun.startOnIsland();
		assertTrue(drawn(ISFramework.getString("guild")));

		tapSlot(0, 0);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().contains("requestGuildInfo()"));
		assertTrue(chatHas("independents_guild"));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());

		tapSlot(0, 2);
		GameRun.frames(2);
		assertTrue(chatHas("independents_party"));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());

		tapSlot(0, 1);
		GameRun.frames(2);
		assertEquals(43, SceneManager.getSceneId());
	}

	@Test
	public void itemSlotUsesTheFirstStackOfItsItem() throws IOException {
		// a potion (consumable category 0), item 2001, in the bag as stack uid 601 (nothing from
		// the server stand-in fills the bag); the slot names the item
		ItemInfo info = new ItemInfo();
		info.name = "Potion";
		info.description = "";
		NativeConnection.itemInfos.put(2001, info);
		serveShortcuts(layout(new int[] { 0, 3, 2001, 0 }));
		GameRun.startOnIsland();
		ItemManager.getInstance().addOrMergeItem(new Item(2001, 601, (byte) 0, (short) 3));
		NativeConnection.requests().clear();

		// while the server's lock state is set, the slot uses nothing
		NativeConnection.lockState = 1;
		tapSlot(0, 0);
		NativeConnection.lockState = 0;
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(601)"));
		tapSlot(0, 0);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(601)"));
	}

	/** Places the friend list's close part (it acts on its press) over a rectangle of the screen. */
	private static void placeFriendsCloseOver(int left, int top, int right, int bottom) {
		NativeUImanager.definePart("/ui/target_command.dat", "left_button_hit0", 0, 0, 0, 0);
		int[] at = NativeUImanager.partRect("/ui/target_command.dat", "left_button_hit0");
		NativeUImanager.definePart("/ui/target_command.dat", "left_button_hit0", left - at[0], top - at[1], right - at[0], bottom - at[1]);
	}

	/** A window closed on the press of its close button lies over the slot that opened it: the lift uses no slot. */
	@Test
	public void liftOfAWindowsClosingPressUsesNoSlot() throws IOException {
		serveShortcuts(layout(new int[] { 0, 11, 8, 0 }, new int[] { 1, 10, 2, 0 }));
		GameRun.startOnIsland();
		tapSlot(0, 1);
		GameRun.frames(2);
		assertEquals(43, SceneManager.getSceneId());
		int[] c = slotCentre(0, 1);
		placeFriendsCloseOver(c[0] - 5, c[1] - 5, c[0] + 5, c[1] + 5);

		GameRun.tapAt(c[0], c[1]);
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	/** A press on a slot whose gesture the system cancels (a call, the notification shade) uses nothing; the next tap does. */
	@Test
	public void aCancelledPressUsesNoSlot() throws IOException {
		serveShortcuts(layout(new int[] { 0, 11, 8, 0 }, new int[] { 1, 10, 2, 0 }));
		GameRun.startOnIsland();
		int[] c = slotCentre(0, 1);
		GameRun.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_CANCEL, c[0], c[1]);
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		tapSlot(0, 1);
		GameRun.frames(2);
		assertEquals(43, SceneManager.getSceneId());
	}

	/** A touch event of two fingers, ids 0 at a and 1 at b. */
	public static void twoFingers(int action, int[] a, int[] b) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = a[0];
		coords[0].y = a[1];
		coords[1].x = b[0];
		coords[1].y = b[1];
		long now = SystemClock.uptimeMillis();
		ISFramework.getInstance().dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A second finger's tap on the field while a slot is held leaves the slot's press: its lift uses the slot. */
	@Test
	public void anotherFingersTapWhileASlotIsHeldKeepsItsPress() throws IOException {
		serveShortcuts(layout(new int[] { 0, 11, 8, 0 }, new int[] { 1, 10, 2, 0 }));
		GameRun.startOnIsland();
		int[] c = slotCentre(0, 1);
		int[] field = { 60, 300 };
		GameRun.touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c, field);
		twoFingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, c, field);
		GameRun.touch(MotionEvent.ACTION_UP, c[0], c[1]);
		GameRun.frames(2);
		assertEquals(43, SceneManager.getSceneId());
	}

	@Test
	public void pageSlotShowsTheNextPageWhoseSlotsAreUsed() throws IOException {
		// page slot (type 8, stored page 3 = page 1) on page 0; a system slot on row 4, page 1
		serveShortcuts(layout(new int[] { 0, 8, 0, 3 }, new int[] { 20, 11, 8, 0 }));
		GameRun.startOnIsland();
		assertFalse(drawn(ISFramework.getString("black_list_han")));

		tapSlot(0, 0);
		GameRun.frames(1);
		assertEquals(1, ShortcutManager.getPage());
		assertTrue(drawn(ISFramework.getString("black_list_han")));
		tapSlot(4, 0);
		GameRun.frames(2);
		assertEquals(53, SceneManager.getSceneId());
	}

	@Test
	public void draggingARowLeftBringsItsHiddenSlotsIn() throws IOException {
		serveShortcuts(layout(new int[] { 2, 11, 8, 0 }));
		GameRun.startOnIsland();
		assertTrue(slotCentre(0, 2)[0] > Painter.getScreenWidth());

		int[] start = slotCentre(0, 0);
		GameRun.touch(MotionEvent.ACTION_DOWN, start[0], start[1]);
		for (int step = 1; step <= 4; step++) {
			GameRun.touch(MotionEvent.ACTION_MOVE, start[0] - 50 * step, start[1]);
			GameRun.frames(1);
		}
		GameRun.touch(MotionEvent.ACTION_UP, start[0] - 200, start[1]);
		GameRun.frames(20);
		// the drag used no slot; the row stays at its left stop with the third slot on screen
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		int[] shown = slotCentre(0, 2);
		assertTrue(Arrays.toString(shown), shown[0] < Painter.getScreenWidth());
		// a swipe on the field, away from the bar, leaves the row where it is
		int fieldY = start[1] + 200;
		GameRun.touch(MotionEvent.ACTION_DOWN, start[0] - 200, fieldY);
		for (int step = 1; step <= 6; step++) {
			GameRun.touch(MotionEvent.ACTION_MOVE, start[0] - 200 + 60 * step, fieldY);
			GameRun.frames(1);
		}
		GameRun.touch(MotionEvent.ACTION_UP, start[0] + 160, fieldY);
		GameRun.frames(20);
		assertEquals(shown[0], slotCentre(0, 2)[0]);
		tapSlot(0, 2);
		GameRun.frames(2);
		assertEquals(53, SceneManager.getSceneId());
	}

	@Test
	public void layoutIsBackedUpSavedToTheServerAndRestoredFromTheBackup() throws IOException {
		serveShortcuts(layout(new int[] { 0, 11, 8, 0 }, new int[] { 1, 10, 2, 0 }));
		ISFramework activity = GameRun.startOnIsland();
		File backup = new File(AssetPaths.basePath + "/shortcut/shortcut.bin");
		assertTrue(backup.exists());

		// a rearranged bar is saved when the game is put away, to the server and to the backup
		NativeConnection.requests().clear();
		ShortcutManager.getInstance().swapSlots(0, 1);
		new Instrumentation().callActivityOnPause(activity);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("clientDataBinSave()"));
		byte[] saved = NativeConnection.clientDataBins.get(100);
		assertEquals(10, saved[5]);
		assertEquals(11, saved[12]);
		String line = new String(Files.readAllBytes(backup.toPath()));

		// the next start reads the backup, without the server's data
		NativeConnection.clientDataBins.clear();
		GameRun.startOnIsland();
		assertEquals(line, new String(Files.readAllBytes(backup.toPath())));
		assertEquals(10, ShortcutManager.getInstance().getSlot(0, 0).type);
		assertEquals(11, ShortcutManager.getInstance().getSlot(0, 1).type);
	}

	/** A wide layout (mode 4) shows its leading slots only when filled: the cursor starts on the first one shown. */
	@Test
	public void wideLayoutStartsWithTheCursorOnItsFirstShownSlot() throws IOException {
		File dir = Files.createTempDirectory("ui").toFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "ui.zip")));
		zip.putNextEntry(new ZipEntry("ui/icon/38se.dat"));
		zip.write(new byte[] { 1 });
		zip.close();
		NativeUnzip.baseDir = dir;
		byte[] data = layout(new int[] { 0, 11, 8, 0 });
		data[data.length - 2] = 4;
		serveShortcuts(data);
		GameRun.startOnIsland();
		GameRun.frames(1);
		int[] slot = ShortcutManager.ShortcutRow.ShortcutSlot.getPosition(ShortcutManager.getInstance().getSlot(0, 0));
		int offset = (ShortcutManager.ShortcutRow.ShortcutSlot.slotSize[0] * 18 / 16 - ShortcutManager.ShortcutRow.ShortcutSlot.slotSize[0]) / 2;
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream()
				.anyMatch(e -> e.startsWith("ssa ui/icon/38se.dat") && e.endsWith(" at " + (slot[0] - offset) + "," + (slot[1] - offset))));
	}

	/** The auto item the server's settings name (item 500, an MP item: icon 119), one in the bag; the run starts at full MP, with the slot showing it. */
	static void serveAutoItem() throws IOException {
		serveIcon("item_id_icon_list.dat", "9001,1\n500,119\n".getBytes("UTF-8"));
		ItemInfo ether = new ItemInfo();
		ether.name = "Ether";
		ether.description = "";
		NativeConnection.itemInfos.put(500, ether);
		// the server's auto item settings: item 500, HP 0..0 %, MP 10..50 %
		NativeConnection.autoItemData = new int[] { 3, 500, 1, 0, 10, 0, 50, 0, 0 };
		// the ether in the bag (nothing from the server stand-in fills the bag)
		ItemManager.getInstance().addItem(500, 3);
		GameRun.startOnIsland();
		// the player's MP as the server gives it (nothing in the build hands the server's MP on): full
		PlayerActor.getInstance().setBaseLevel(100);
		PlayerActor.getInstance().setWaitTime(100);
		NativeConnection.requests().clear();
		for (int i = 0; i < 100 && TriggerController.getInstance().getTarget() == null; i++) {
			Thread.yield();
			GameRun.frames(1);
		}
	}

	/** A window closed on the press of its close button lies over the auto item slot: the lift uses no item. */
	@Test
	public void liftOfAWindowsClosingPressUsesNoAutoItem() throws IOException {
		serveAutoItem();
		SceneManager.changeScene(43);
		GameRun.frames(2);
		int[] c = NativeUImanager.partRect("/ui/shortcut_ver2.dat", "autoitem_hit");
		placeFriendsCloseOver(c[0], c[1], c[2], c[3]);

		GameRun.tapAt(c[0] + 40, c[1] + 20);
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		NativeConnection.autoItemData = null;
		TriggerController.getInstance().setTarget(null);
		ItemManager.getInstance().getItems().clear();
		GameRun.frames(320);
	}

	/**
	 * The auto item the server's settings name (item 500, an MP item: icon 119) is used while the
	 * player's MP lies in the MP range (10..50 % of the maximum), not at full MP nor below it.
	 */
	@Test
	public void autoItemFromTheServerIsUsedInItsMpRange() throws IOException {
		serveAutoItem();
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		// below the range (5 %): not used either
		PlayerActor.getInstance().setWaitTime(5);
		GameRun.frames(2);
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));

		PlayerActor.getInstance().setWaitTime(20);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		// the other runs of this class start without the auto item and its item delay
		NativeConnection.autoItemData = null;
		TriggerController.getInstance().setTarget(null);
		ItemManager.getInstance().getItems().clear();
		GameRun.frames(320);
	}
}

package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.ui.party.ChatLog;

/**
 * J17: the field managers whose trigger the program has: GuildGate (the guild-home item used from a
 * shortcut slot) and TreasureManager (the server's treasure state, polled each frame); and
 * ServerMessages, driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldManagersTest {
	static boolean chatHas(String text) {
		for (Object o : ChatLog.getInstance().getEntries()) {
			if (((ChatLog.LogEntry) o).getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void guildHomeItemWithoutGuildIsRefused() throws IOException {
		ItemInfo gate = new ItemInfo();
		gate.id = 0x2DA2;
		gate.name = "Guild gate";
		gate.category = 0;
		gate.description = "";
		NativeConnection.itemInfos.put(0x2DA2, gate);
		NativeConnection.clientDataBins.put(100, ChatMacroTest.slotData(3, 0x2DA2));
		new Handler(Looper.getMainLooper()).post(() -> NativeConnection.clientDataBinChecknet = 1);
		GameRun.startOnIsland();
		ItemManager.getInstance().addItem(0x2DA2, 1);
		NativeConnection.requests().clear();
		ShortcutManagerTest.tapSlot(0, 0);
		// no guild: the state is asked for once more, then the use is refused in the chat
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestPlayerState()"));
		assertTrue(chatHas(ISFramework.getString("independents_guild")));
		assertEquals(1, SceneManager.getSceneId());
	}

	@Test
	public void treasureLootIsReportedWithItsBossAndBuff() {
		GameRun.startOnIsland();
		ItemInfo land = new ItemInfo();
		land.name = "Golem#12";
		NativeConnection.landDescs.put(NativeConnection.key(3, 12), land);
		NativeConnection.treasureRes = new int[] { 1203, 9907 };
		NativeConnection.treasureState = 2;
		GameRun.frames(2);
		assertTrue(chatHas(String.format(ISFramework.getString("monster_treasure_get"), "Golem")));
		assertTrue(chatHas(ISFramework.getString("buff_HPMP_max")));
		assertEquals(0, NativeConnection.treasureState);

		// a chest placed and not opened before the next login does not outlive it
		NativeConnection.treasurePos = new int[] { 256, 256 };
		NativeConnection.treasureState = 1;
		GameRun.frames(2);
		assertEquals(1, app.skill.TreasureManager.getInstance().size());
		GameRun.startOnIsland();
		assertEquals(0, app.skill.TreasureManager.getInstance().size());
	}

	/** J17: a character without shortcut data on the server is asked, in a dialog drawn over the field, whether to read them from there; the question outlives a pause of the app; yes reads them. */
	@Test
	public void aCharacterWithoutShortcutDataIsAskedInADrawnDialog() throws IOException {
		// no shortcut data on the server and no backup file from an earlier run; input not yet
		// locked, as in a fresh process (the island locks it when entered)
		NativeConnection.clientDataBins.remove(100);
		if (ISFramework.getInstance() != null) {
			game.battle.PlayerActor.getInstance().setInputLocked(false);
			new java.io.File(app.core.AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		}
		ISFramework activity = GameRun.startOnIsland();
		GameRun.frames(3);
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("read_shortcut_dialog_scene")));

		// "yes" reads them once the server has them
		NativeConnection.clientDataBins.put(100, ShortcutManagerTest.layout(new int[] { 0, 10, 3, 0 }));
		NativeConnection.clientDataBinChecknet = 1;
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(2);
		assertEquals(3, ShortcutManager.getInstance().getSlot(0, 0).itemId);
		// the backup file written from them would outlive this run
		new java.io.File(app.core.AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
	}

	/** J17: a server message id is shown in the chat as the message table gives it. Nothing in the code reads the table or hands a message id on (no server event), so the test does both as that event would. */
	@Test
	public void aServerMessageIdShowsItsLineInTheChat() throws IOException {
		GameRun.startOnIsland();
		java.io.File dir = java.nio.file.Files.createTempDirectory("bin").toFile();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new java.io.File(dir, "bin.zip")))) {
			zip.putNextEntry(new java.util.zip.ZipEntry("bin/ServerMessages.dat"));
			zip.write("5,8,stall_warning1\n".getBytes());
		}
		java.io.File archives = com.galnenia.iruna_alpha.Native.NativeUnzip.baseDir;
		com.galnenia.iruna_alpha.Native.NativeUnzip.baseDir = dir;
		app.skill.ServerMessages.loadMessages();
		com.galnenia.iruna_alpha.Native.NativeUnzip.baseDir = archives;
		app.skill.ServerMessages.displayMessageCode((short) 5, new int[0]);
		assertTrue(chatHas(ISFramework.getString("stall_warning1")));
	}
}

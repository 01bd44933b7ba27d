package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * shortcut slot) and TreasureManager (the server's treasure state, polled each frame).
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
		ChatMacroTest.tapSlot();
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
		assertEquals(0, NativeConnection.treasureState);
	}
}

package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;

/** Issue 10: a shortcut slot from the server's data opens its window; the window's back closes it. */
@RunWith(RobolectricTestRunner.class)
public class WindowHostTest {
	/** Shortcut data of mode 1: three rows of five slots, each (type, item id, amount). */
	static byte[] shortcutData(int type, int itemId) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeByte(1);
		for (int i = 0; i < 15; i++) {
			out.writeByte(i == 0 ? type : 0);
			out.writeInt(i == 0 ? itemId : 0);
			out.writeShort(0);
		}
		return bytes.toByteArray();
	}

	@Test
	public void systemSlotOpensTheBlacklistAndItsBackButtonClosesIt() throws IOException {
		// startOnIsland's login preparation resets the ready state: it is reported from the run
		ShortcutManagerTest.serveShortcuts(shortcutData(11, 8));
		GameRun.startOnIsland();

		int[] pos = ShortcutManager.ShortcutRow.ShortcutSlot.getPosition(ShortcutManager.getInstance().getSlot(0, 0));
		int[] size = ShortcutManager.ShortcutRow.ShortcutSlot.slotSize;
		GameRun.tapAt(pos[0] + size[0] / 2, pos[1] + size[1] / 2);
		GameRun.frames(2);
		assertEquals(53, SceneManager.getSceneId());
		assertTrue(NativeGraphics.getFrameLog().toString(),
				NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(ISFramework.getString("black_list"))));

		GameRun.tap("/ui/target_command.dat", "left_button_hit0");
		GameRun.frames(2);
		assertEquals(8, SceneManager.getSceneId());
	}
}

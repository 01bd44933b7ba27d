package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;

/** Issue 10: a shortcut slot from the server's data opens its window; the window's back closes it. */
@RunWith(RobolectricTestRunner.class)
public class WindowHostTest {
	@Test
	public void systemSlotOpensTheBlacklistAndItsBackButtonClosesIt() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, 8, 0 }));
		GameRun.startOnIsland();

		ShortcutManagerTest.tapSlot(0, 0);
		GameRun.frames(2);
		assertEquals(53, SceneManager.getSceneId());
		assertTrue(NativeGraphics.getFrameLog().toString(),
				NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(ISFramework.getString("black_list"))));

		GameRun.tap("/ui/target_command.dat", "left_button_hit0");
		GameRun.frames(2);
		// The back id (8) has no screen here: the host is back on the field.
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}
}

package app.group;

import com.galnenia.iruna_alpha.GameRun;

import java.io.IOException;

/** Test helper: a window opened as the player opens it, from a system shortcut (slot type 11) on the bar. */
final class SystemSlot {
	private SystemSlot() {
	}

	/** Before the start: the server's shortcut data puts system shortcut itemId in the first slot. */
	static void serve(int itemId) {
		try {
			ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, itemId, 0 }));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the first slot of the bar; its window opens on the next frame. */
	static void tap() {
		ShortcutManagerTest.tapSlot(0, 0);
		GameRun.frames(2);
	}
}

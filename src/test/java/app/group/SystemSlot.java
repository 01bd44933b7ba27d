package app.group;

import android.os.Handler;
import android.os.Looper;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.IOException;

/** Test helper: a window opened as the player opens it, from a system shortcut (slot type 11) on the bar. */
final class SystemSlot {
	private SystemSlot() {
	}

	/** Before the start: the server's shortcut data puts system shortcut itemId in the first slot. */
	static void serve(int itemId) {
		try {
			NativeConnection.clientDataBins.put(100, WindowHostTest.shortcutData(11, itemId));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The login resets the ready state, so it is reported once the run is going.
		new Handler(Looper.getMainLooper()).post(() -> NativeConnection.clientDataBinChecknet = 1);
	}

	/** Taps the first slot of the bar; its window opens on the next frame. */
	static void tap() {
		int[] pos = ShortcutManager.ShortcutRow.ShortcutSlot.getPosition(ShortcutManager.getInstance().getSlot(0, 0));
		int[] size = ShortcutManager.ShortcutRow.ShortcutSlot.slotSize;
		GameRun.tapAt(pos[0] + size[0] / 2, pos[1] + size[1] / 2);
		GameRun.frames(2);
	}
}

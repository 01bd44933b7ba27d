package app.group;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;


/** Test helper: finds what a frame drew and taps it, as a player who reads the screen does. */
public final class Ui {
	private Ui() {
	}

	/** Shortcut slot contents that open the community windows: {window, slot type, item id} (menu group, friends, online status, party; system blacklist). */
	private static final int[][] WINDOW_SLOTS = { { 44, 10, 3 }, { 43, 10, 2 }, { 153, 10, 7 }, { 41, 10, 0 }, { 53, 11, 8 } };
	/** Windows whose slots start() put into row 0, in column order. */
	private static final java.util.List<Integer> slotted = new java.util.ArrayList<Integer>();

	/** Starts the program with the server's shortcut data holding the slots of the given windows (at most three: the HUD covers the rest of the row). */
	public static void start(int... windows) {
		// HUD parts placed apart as on the device (as the shortcut bar's tests place them).
		NativeUImanager.definePart("/ui/statusbar.dat", "name_str", 60, 0, 150, 25);
		NativeUImanager.definePart("/ui/shortcut_ver2.dat", "autoitem_hit", 0, 400, 90, 440);
		// The window id and the shortcut backup file outlive a run: each run starts on the field with the server's data.
		app.item.ui.SceneManager.reset();
		if (com.galnenia.iruna_alpha.ISFramework.getInstance() != null) {
			new java.io.File(app.core.AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		}
		slotted.clear();
		int[][] slots = new int[windows.length][];
		for (int i = 0; i < windows.length; i++) {
			for (int[] w : WINDOW_SLOTS) {
				if (w[0] == windows[i]) {
					slots[i] = new int[] { i, w[1], w[2], 0 };
				}
			}
			slotted.add(windows[i]);
		}
		try {
			ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(slots));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		GameRun.startOnIsland();
	}

	/**
	 * Opens window id from the field as the player does: a tap on its shortcut slot (start() put
	 * it in). Windows without a slot are asked for with SceneManager.changeScene, the call the
	 * program makes (72: GroupMenu's trade request).
	 */
	public static void open(int id) {
		app.item.ui.SceneManager.reset();
		GameRun.frames(1);
		int col = slotted.indexOf(id);
		if (col >= 0) {
			ShortcutManagerTest.tapSlot(0, col);
			GameRun.frames(3);
			if (app.item.ui.SceneManager.getSceneId() != id) {
				throw new AssertionError("slot did not open " + id + " but " + app.item.ui.SceneManager.getSceneId());
			}
			return;
		}
		app.item.ui.SceneManager.changeScene(id);
		GameRun.frames(3);
	}

	/** Left edge and top of the list area that listArea gives a run's layout (right of every placeholder part). */
	static final int LIST_X = 1000;
	static final int LIST_Y = 100;
	static final int ROW = 40;

	/**
	 * Gives a layout's list parts a real place (the placeholders are scattered cells): the view and
	 * its hit area hold rows rows of ROW pixels at LIST_X, LIST_Y, the row-size part is one row, and
	 * each row part named by rowParts ("PC%d_str") gets its row, numbered from 1.
	 */
	static void listArea(String dat, String viewport, String hit, String size, int rows, String... rowParts) {
		NativeUImanager.definePart(dat, viewport, LIST_X, LIST_Y, LIST_X + 400, LIST_Y + rows * ROW);
		NativeUImanager.definePart(dat, hit, LIST_X, LIST_Y, LIST_X + 400, LIST_Y + rows * ROW);
		NativeUImanager.definePart(dat, size, LIST_X, LIST_Y, LIST_X + 400, LIST_Y + ROW);
		for (String format : rowParts) {
			for (int i = 0; i < rows; i++) {
				int y = LIST_Y + i * ROW;
				NativeUImanager.definePart(dat, String.format(format, i + 1), LIST_X, y, LIST_X + 400, y + ROW);
			}
		}
	}

	/** Taps row n (from 0) of the list area. */
	static void tapRow(int n) {
		GameRun.tapAt(LIST_X + 200, LIST_Y + n * ROW + ROW / 2);
		GameRun.frames(1);
	}

	/** The last "text x,y #argb label" entry of the last frame; null when the label was not drawn. */
	static int[] textAt(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
			}
		}
		return null;
	}

	public static boolean drawn(String label) {
		return textAt(label) != null;
	}

	/** Taps the text field of the open message box and types the text into the entry it opens. */
	public static void typeInField(String text) {
		List<String> log = NativeGraphics.getFrameLog();
		int[] field = null;
		for (String e : log) {
			if (e.startsWith("rect ") && e.endsWith("#ff000000")) {
				String[] parts = e.split(" ");
				String[] xy = parts[1].split(",");
				field = new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
			}
		}
		if (field == null) {
			throw new AssertionError("no text field in " + log);
		}
		GameRun.tapAt(field[0] + 2, field[1] + 2);
		GameRun.type(text);
	}
}

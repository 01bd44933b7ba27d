/*
 * Stand-in for the JNI UI renderer of the native engine, which is not part of this project.
 * It keeps what the code loads and sets that a run can see (loaded SSA layouts, current frame,
 * layout position, part moves and scales), gives every part a placeholder rectangle,
 * writes each drawn layout to the per-frame draw log of NativeGraphics, and turns the touches
 * that the activity passes to touch() into the hit lists that the code polls.
 */
package com.galnenia.iruna_alpha.Native;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.galnenia.iruna_alpha.ISFramework;

public class NativeUImanager {

	/** What is kept for one loaded layout (.dat file). */
	public static class Layout {
		public boolean loaded;
		public int frame;
		public int x;
		public int y;
		/** Part name -> {dx, dy} given by changePosition. */
		public final Map<String, int[]> partOffsets = new HashMap<String, int[]>();
		/** Part name -> {sx, sy} given by changeScale. */
		public final Map<String, float[]> partScales = new HashMap<String, float[]>();
	}

	/** Layouts by .dat path; deleteSsaFile removes the entry. */
	public static final Map<String, Layout> layouts = new HashMap<String, Layout>();

	// Placeholder grid: parts of one layout are laid out in order of first mention.
	private static final int GRID_COLUMNS = 8;
	private static final int CELL_WIDTH = 100;
	private static final int CELL_HEIGHT = 50;
	private static final int PART_WIDTH = 90;
	private static final int PART_HEIGHT = 40;

	/** Part rectangles within each layout (before the layout position), in order of first mention. */
	private static final Map<String, LinkedHashMap<String, int[]>> parts = new HashMap<String, LinkedHashMap<String, int[]>>();

	/** Hit lists filled by collectTouchEvents: [2k] part name, [2k+1] "DOWN" / "MOVE" / "UP". */
	public static String[] touchEventNames = new String[64];
	/** [2k] x, [2k+1] y of the touch for entry 2k of touchEventNames. */
	public static int[] touchEventCoords = new int[64];

	/** Touches of the current frame: {action, x, y}; action 0 DOWN, 1 MOVE, 2 UP. */
	private static final List<int[]> touches = new ArrayList<int[]>();
	private static final List<Boolean> consumed = new ArrayList<Boolean>();
	/** For each hit of the last poll, the index of its touch in touches. */
	private static int[] hitTouch = new int[32];
	private static int hitCount;
	private static final String[] ACTION_NAMES = { "DOWN", "MOVE", "UP" };

	private static Layout layout(String dat) {
		Layout layout = layouts.get(dat);
		if (layout == null) {
			layout = new Layout();
			layouts.put(dat, layout);
		}
		return layout;
	}

	private static void load(String dat) {
		Layout layout = layout(dat);
		layout.loaded = true;
		layout.frame = 1;
	}

	// ---- loading ----

	public static void loadSsaFile(String base, String dat, String partsFile, float scale) {
		load(dat);
	}

	public static void loadSsaFileB(String base, String dat, String partsFile, float scale) {
		load(dat);
	}

	public static void loadSSaFromByte(String dat, String partsFile, byte[] datBytes, byte[] partsBytes, float scale) {
		load(dat);
	}

	/** The bitmap is the renderer's to draw; nothing here reads it. */
	public static void AddBmpFile(String base, String dat, String bmpFile) {
	}

	/** A layout made of the bitmap alone (an image from bytes) counts as loaded. */
	public static void addBmpFromByte(String dat, String bmpName, byte[] bytes) {
		layout(dat).loaded |= bytes != null && bytes.length > 0;
	}

	/** Forgets the layout (load state, frame, position, part moves and scales). */
	public static void deleteSsaFile(String dat) {
		layouts.remove(dat);
	}

	/** The bytes of an Android raw or drawable resource; empty when it cannot be read. */
	public static byte[] readRawResource(int resId) {
		try {
			InputStream in = ISFramework.getInstance().getResources().openRawResource(resId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new byte[0];
		}
	}

	// ---- frames and placement ----

	public static void gotoFrame(String dat, int frame) {
		layout(dat).frame = frame;
	}

	/** Animation time is the renderer's; nothing here reads it. */
	public static void addAnimTime(String dat, int deltaMs) {
	}

	public static void setPosition(String dat, int x, int y) {
		Layout layout = layout(dat);
		layout.x = x;
		layout.y = y;
	}

	/** Moves one part by (x, y) from its place in the layout; (0, 0) puts it back. */
	public static void changePosition(String dat, String part, int x, int y) {
		partRect0(dat, part);
		layout(dat).partOffsets.put(part, new int[] { x, y });
	}

	/** Scales one part's width and height from its top-left corner. */
	public static void changeScale(String dat, String part, float sx, float sy) {
		partRect0(dat, part);
		layout(dat).partScales.put(part, new float[] { sx, sy });
	}

	/** Writes the layout's current frame to the draw log (only a loaded layout is drawn). */
	public static void drawSsaOne(String dat) {
		Layout layout = layouts.get(dat);
		if (layout != null && layout.loaded) {
			NativeGraphics.record("ssa " + dat + " frame " + layout.frame + " at " + layout.x + "," + layout.y);
		}
	}

	// ---- part rectangles ----

	/** The part's rectangle inside its layout, given a grid place on first mention. */
	private static int[] partRect0(String dat, String part) {
		LinkedHashMap<String, int[]> list = parts.get(dat);
		if (list == null) {
			list = new LinkedHashMap<String, int[]>();
			parts.put(dat, list);
		}
		int[] rect = list.get(part);
		if (rect == null) {
			int k = list.size();
			int x = (k % GRID_COLUMNS) * CELL_WIDTH;
			int y = (k / GRID_COLUMNS) * CELL_HEIGHT;
			rect = new int[] { x, y, x + PART_WIDTH, y + PART_HEIGHT };
			list.put(part, rect);
		}
		return rect;
	}

	/** {x1, y1, x2, y2} of a part on screen: its place, moved and scaled, plus the layout position. */
	public static int[] getPartsPosition(String dat, String part) {
		int[] r = partRect0(dat, part);
		int x1 = r[0];
		int y1 = r[1];
		int w = r[2] - r[0];
		int h = r[3] - r[1];
		Layout layout = layouts.get(dat);
		if (layout != null) {
			int[] offset = layout.partOffsets.get(part);
			if (offset != null) {
				x1 += offset[0];
				y1 += offset[1];
			}
			float[] scale = layout.partScales.get(part);
			if (scale != null) {
				w = (int) (w * scale[0]);
				h = (int) (h * scale[1]);
			}
			x1 += layout.x;
			y1 += layout.y;
		}
		return new int[] { x1, y1, x1 + w, y1 + h };
	}

	/** Run side: gives a part its rectangle inside the layout (the layout position is added to it). */
	public static void definePart(String dat, String part, int x1, int y1, int x2, int y2) {
		int[] rect = partRect0(dat, part);
		rect[0] = x1;
		rect[1] = y1;
		rect[2] = x2;
		rect[3] = y2;
	}

	/** Run side: the part's rectangle on screen, the same as getPartsPosition. */
	public static int[] partRect(String dat, String part) {
		return getPartsPosition(dat, part);
	}

	// ---- touches ----

	/** Called by the activity for every pointer event (MotionEvent action, masked). */
	public static void touch(int action, int x, int y) {
		int kind;
		switch (action) {
		case 0: // ACTION_DOWN
		case 5: // ACTION_POINTER_DOWN
			kind = 0;
			break;
		case 2: // ACTION_MOVE
			kind = 1;
			break;
		case 1: // ACTION_UP
		case 6: // ACTION_POINTER_UP
			kind = 2;
			break;
		default:
			return;
		}
		touches.add(new int[] { kind, x, y });
		consumed.add(Boolean.FALSE);
	}

	/** Called at each frame boundary: the touches of the frame and their hits are dropped, and the draw log starts anew. */
	public static void beginFrame() {
		touches.clear();
		consumed.clear();
		hitCount = 0;
		NativeGraphics.newFrame();
	}

	/**
	 * Fills touchEventNames / touchEventCoords with one (part, event) / (x, y) pair for every
	 * part of the layout whose rectangle holds a touch of this frame that is not consumed.
	 * Returns the number of String entries (2 per hit).
	 */
	public static int collectTouchEvents(String dat) {
		hitCount = 0;
		LinkedHashMap<String, int[]> list = parts.get(dat);
		if (list != null) {
			for (int t = 0; t < touches.size(); t++) {
				if (consumed.get(t).booleanValue()) {
					continue;
				}
				int[] touch = touches.get(t);
				for (String part : list.keySet()) {
					int[] r = getPartsPosition(dat, part);
					if (touch[1] >= r[0] && touch[1] < r[2] && touch[2] >= r[1] && touch[2] < r[3]) {
						addHit(part, touch, t);
					}
				}
			}
		}
		// The pair after the last hit reads as empty (EquipMenu reads the first pair without the count).
		addHit("", new int[] { 0, 0, 0 }, -1);
		hitCount--;
		touchEventNames[hitCount * 2 + 1] = "";
		return hitCount * 2;
	}

	private static void addHit(String part, int[] touch, int touchIndex) {
		int n = hitCount * 2;
		if (n + 2 > touchEventNames.length) {
			String[] names = new String[touchEventNames.length * 2];
			System.arraycopy(touchEventNames, 0, names, 0, touchEventNames.length);
			touchEventNames = names;
			int[] coords = new int[touchEventCoords.length * 2];
			System.arraycopy(touchEventCoords, 0, coords, 0, touchEventCoords.length);
			touchEventCoords = coords;
		}
		if (hitCount + 1 > hitTouch.length) {
			int[] ids = new int[hitTouch.length * 2];
			System.arraycopy(hitTouch, 0, ids, 0, hitTouch.length);
			hitTouch = ids;
		}
		touchEventNames[n] = part;
		touchEventNames[n + 1] = ACTION_NAMES[touch[0]];
		touchEventCoords[n] = touch[1];
		touchEventCoords[n + 1] = touch[2];
		hitTouch[hitCount] = touchIndex;
		hitCount++;
	}

	/** Marks the touch behind entry index of the last poll as used, so later polls of this frame don't report it. */
	public static void consume(int index) {
		int hit = index / 2;
		if (index >= 0 && hit < hitCount) {
			consumed.set(hitTouch[hit], Boolean.TRUE);
		}
	}
}

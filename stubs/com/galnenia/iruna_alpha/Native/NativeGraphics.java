/*
 * Stand-in for the JNI graphics side of the native engine, which is not part of this project.
 * Nothing is rendered: every drawn layout, text, rectangle and polygon goes into a per-frame
 * draw log that a run can read, and the values the engine would compute from its effect and
 * motion files are the ones a run has put in.
 */
package com.galnenia.iruna_alpha.Native;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeGraphics {

	/** Run side: value returned by loadD4DMBACZip, by entry name (0.0f when absent). */
	public static final Map<String, Float> effectValues = new HashMap<String, Float>();
	/** Run side: frame count returned by getMaxFrame, by "handle,motion" (0 when absent). */
	public static final Map<String, Integer> maxFrames = new HashMap<String, Integer>();

	private static List<String> frameLog = new ArrayList<String>();
	private static List<String> lastFrameLog = new ArrayList<String>();

	static void record(String entry) {
		frameLog.add(entry);
	}

	/** Called by NativeUImanager.beginFrame: the current log becomes the last frame's log. */
	static void newFrame() {
		lastFrameLog = frameLog;
		frameLog = new ArrayList<String>();
	}

	/**
	 * The GL the game code draws its 3D parts with. The native renderer is not here, so this GL
	 * takes every call and does nothing; getters answer 0, false or null.
	 */
	public static javax.microedition.khronos.opengles.GL10 getGL() {
		return (javax.microedition.khronos.opengles.GL10) java.lang.reflect.Proxy.newProxyInstance(
				NativeGraphics.class.getClassLoader(),
				new Class<?>[] { javax.microedition.khronos.opengles.GL10.class },
				new java.lang.reflect.InvocationHandler() {
					@Override
					public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						if (type == boolean.class) {
							return false;
						}
						if (type == int.class) {
							return 0;
						}
						if (type == float.class) {
							return 0f;
						}
						return null;
					}
				});
	}

	/**
	 * The draw log: the entries drawn since the last frame boundary, or, when nothing has been
	 * drawn since then, the entries of the frame that ended there.
	 */
	public static List<String> getFrameLog() {
		return Collections.unmodifiableList(frameLog.isEmpty() ? lastFrameLog : frameLog);
	}

	/** Loads an effect file; the value is the one a run put in for the entry. */
	public static float loadD4DMBACZip(String zipName, String entry, int flag, float scale) {
		Float value = effectValues.get(entry);
		return value == null ? 0.0f : value.floatValue();
	}

	public static int getMaxFrame(int motionHandle, int motion) {
		Integer value = maxFrames.get(motionHandle + "," + motion);
		return value == null ? 0 : value.intValue();
	}

	/** A filled quad with one ARGB colour per corner. */
	public static void DrawColorPolygon(int x, int y, int w, int h, int z, int c0, int c1, int c2, int c3, int w2, int h2, boolean flag) {
		record("polygon " + x + "," + y + " " + w + "x" + h + " #" + Integer.toHexString(c0) + " #" + Integer.toHexString(c1)
				+ " #" + Integer.toHexString(c2) + " #" + Integer.toHexString(c3));
	}

	public static void drawText(String text, int x, int y, int color) {
		record("text " + x + "," + y + " #" + Integer.toHexString(color) + " " + text);
	}

	public static void fillRect(int x, int y, int w, int h, int color) {
		record("rect " + x + "," + y + " " + w + "x" + h + " #" + Integer.toHexString(color));
	}
}

package app.core;

import android.os.SystemClock;

/**
 * Frame timing. The frame loop calls update() once per frame; getDeltaTime() is then the time in
 * milliseconds since the previous frame, and now() the time in milliseconds at the start of this
 * frame. reset() restarts the measurement, so a long step (loading, pause) is not counted as one
 * frame. Time is the uptime clock, which is the one the main looper runs on.
 */
public class FrameTimer {
	private static double last = SystemClock.uptimeMillis();
	private static double frameStart = last;
	private static double delta;

	/** Advances the timer by one frame. */
	public static void update() {
		double time = SystemClock.uptimeMillis();
		delta = time - last;
		last = time;
		frameStart = time;
	}

	/** Restarts the measurement: the next frame's delta counts from now. */
	public static void reset() {
		last = SystemClock.uptimeMillis();
	}

	/** Milliseconds between the previous frame and this one. */
	public static double getDeltaTime() {
		return delta;
	}

	/** The time of this frame in milliseconds. */
	public static double now() {
		return frameStart;
	}
}

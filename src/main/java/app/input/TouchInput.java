package app.input;

import android.view.MotionEvent;

import app.math.TouchPoint;

/**
 * The touch pointers. onTouch(MotionEvent) takes each event; for the 15 pointer slots (by pointer
 * id) it keeps the last position and what the event did to that pointer (DOWN, MOVE or UP; NONE
 * for pointers the event did not touch), so the handlers that run after it read the event through
 * getPoint(n) and getAction(n). A cancel (the system took the gesture) lifts every pointer, and
 * isCancelled() tells that lift to act on nothing.
 */
public class TouchInput {
	/** Number of pointer slots. */
	public static final int POINTER_COUNT = 15;

	public enum PointerAction {
		NONE, DOWN, MOVE, UP
	}

	private static final TouchPoint[] points = new TouchPoint[POINTER_COUNT];
	private static final PointerAction[] actions = new PointerAction[POINTER_COUNT];
	private static boolean cancelled;

	static {
		for (int i = 0; i < POINTER_COUNT; i++) {
			points[i] = new TouchPoint();
			actions[i] = PointerAction.NONE;
		}
	}

	/** Takes one touch event. */
	public static void onTouch(MotionEvent event) {
		for (int i = 0; i < POINTER_COUNT; i++) {
			actions[i] = PointerAction.NONE;
		}
		int index = event.getActionIndex();
		cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			set(event, index, PointerAction.DOWN);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				set(event, i, PointerAction.MOVE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			set(event, index, PointerAction.UP);
			break;
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < event.getPointerCount(); i++) {
				set(event, i, PointerAction.UP);
			}
			break;
		}
	}

	private static void set(MotionEvent event, int index, PointerAction action) {
		int id = event.getPointerId(index);
		if (id >= POINTER_COUNT) {
			return;
		}
		points[id].x = event.getX(index);
		points[id].y = event.getY(index);
		actions[id] = action;
	}

	/** The last position of pointer n. */
	public static TouchPoint getPoint(int n) {
		return points[n];
	}

	/** True when the current event is a cancel: its lifts release what the pointers held but use nothing. */
	public static boolean isCancelled() {
		return cancelled;
	}

	/** What the current event did to pointer n. */
	public static PointerAction getAction(int n) {
		return actions[n];
	}
}

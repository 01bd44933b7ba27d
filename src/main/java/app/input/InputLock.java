package app.input;

/**
 * The back key. The activity calls press() when back is pressed; a screen reads the press with
 * isBackPressed() and takes it with consume(), so only one screen acts on it.
 */
public class InputLock {
	private static boolean backPressed;

	/** The activity's back key. */
	public static void press() {
		backPressed = true;
	}

	/**
	 * Brings the key state up to date before a screen reads it. The activity's key events and the
	 * frames run on the same (main) thread, so press() has already set it and there is nothing to
	 * take over here.
	 */
	public static void update() {
	}

	public static boolean isBackPressed() {
		return backPressed;
	}

	public static void consume() {
		backPressed = false;
	}
}

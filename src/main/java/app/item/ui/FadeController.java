package app.item.ui;

/**
 * The screen fade that goes with a window change: the state asked for (0 is no fade) and its mode.
 */
public class FadeController {
	private static int state;
	private static int mode;

	public static void startFade(int fadeState) {
		state = fadeState;
	}

	public static void setFadeMode(int fadeMode) {
		mode = fadeMode;
	}
}

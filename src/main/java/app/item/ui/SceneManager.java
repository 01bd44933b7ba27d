package app.item.ui;

/**
 * The one state of the in-game window host: the id of the window that is open (FIELD, 1, is the
 * field with no window) and the menu value set with it. Screens, the shortcut bar and the managers
 * change it; app.group.DialogType opens, runs and closes the screen of the id every frame.
 */
public class SceneManager {
	public static final int FIELD = 1;

	private static int sceneId = FIELD;
	private static int previousId = FIELD;
	private static int menu;

	/** Asks for window id; the host switches to it on its next frame. */
	public static void changeScene(int id) {
		previousId = sceneId;
		sceneId = id;
	}

	public static int getSceneId() {
		return sceneId;
	}

	/** The menu (tab) that goes with the next window. */
	public static void setMenu(int value) {
		menu = value;
	}

	/** Returns to the window that was open before this one. */
	public static void back() {
		changeScene(previousId);
	}

	/** Closes the window to the field. */
	public static void reset() {
		changeScene(FIELD);
	}
}

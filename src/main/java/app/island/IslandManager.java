package app.island;

import app.math.Vector3;

/**
 * Island mode controller state: the island state with its argument, whether the player's
 * island input is taken, and the camera placement a screen asked for (eye target, look point,
 * two camera positions and the number of frames to move there).
 */
public class IslandManager {
	private static final IslandManager instance = new IslandManager();
	private int state;
	private int stateArg = -1;
	private boolean inputEnabled = true;
	private Vector3[] camera;
	private int cameraFrames;

	private IslandManager() {
	}

	public static IslandManager getInstance() {
		return instance;
	}

	public void changeState(int state, int arg) {
		this.state = state;
		this.stateArg = arg;
	}

	public int getState() {
		return this.state;
	}

	public int getStateArg() {
		return this.stateArg;
	}

	public void setInputEnabled(boolean enabled) {
		this.inputEnabled = enabled;
	}

	public void setCamera(Vector3 eyeTarget, Vector3 lookAt, Vector3 position, Vector3 endPosition, int frames) {
		this.camera = new Vector3[] { eyeTarget, lookAt, position, endPosition };
		this.cameraFrames = frames;
	}

	/** Back to the plain island state with no camera placement pending. */
	public void reset() {
		this.state = 0;
		this.stateArg = -1;
		this.camera = null;
		this.cameraFrames = 0;
	}
}

package app.group;

/**
 * Base class of the in-game windows. The hooks are the ones the windows override; each window
 * names its own open, frame, draw and touch methods, which the window host (DialogType) calls.
 */
public abstract class BaseScreen {
	protected void dispose() {
	}

	protected void unloadResources() {
	}

	protected void onPause() {
	}

	public void load() {
	}

	public void update() {
	}

	public void release() {
	}

	public void onRelease() {
	}

	public void unloadAssets() {
	}

	public void onClose() {
	}

	public void unload() {
	}

	public void leave() {
	}

	public void onEnter() {
	}

	public void onLeave() {
	}

	public void releaseResources() {
	}
}

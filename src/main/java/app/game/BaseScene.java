package app.game;

import android.view.MotionEvent;

/**
 * A scene that com.galnenia.iruna_alpha.SceneManager switches to. The manager calls onEnter once
 * when the scene becomes current, then onUpdate and onDraw every frame, onTouch for every touch
 * event and onPause when the activity pauses.
 */
public abstract class BaseScene {
	public void onEnter() {
	}

	public void onUpdate() {
	}

	public void onDraw() {
	}

	public void onTouch(MotionEvent event) {
	}

	public void onPause() {
	}
}

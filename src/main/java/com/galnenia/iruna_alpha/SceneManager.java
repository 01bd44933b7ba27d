package com.galnenia.iruna_alpha;

import android.app.AlertDialog;
import android.view.MotionEvent;

import app.game.BaseScene;

/**
 * Switches BaseScene objects. A scene asked for with changeScene becomes current at the start of
 * the next frame, when its onEnter runs; the current scene then gets every frame, touch and pause
 * from ISFramework. showMessage puts a modal message over the scene.
 */
public class SceneManager {
	private static final SceneManager instance = new SceneManager();

	private BaseScene current;
	private BaseScene next;
	private AlertDialog message;

	public static SceneManager getInstance() {
		return instance;
	}

	public void changeScene(BaseScene scene) {
		next = scene;
	}

	/** Changes the scene with the loading indicator shown until the new scene has entered. */
	public void changeScene(BaseScene scene, String loadingMessage) {
		ISFramework.showLoading(loadingMessage);
		next = scene;
	}

	public BaseScene getCurrentScene() {
		return current;
	}

	public boolean isCurrent(Class<?> sceneClass) {
		return sceneClass.isInstance(current);
	}

	/** Shows a modal message with one button over the given scene. */
	public void showMessage(BaseScene scene, final String text) {
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				message = new AlertDialog.Builder(ISFramework.getInstance())
						.setMessage(text)
						.setCancelable(false)
						.setPositiveButton(ISFramework.getString("ok"), null)
						.show();
			}
		});
	}

	/** The message goes with the activity that shows it: a later activity of the process shows its own. */
	void dismissMessage() {
		if (message != null) {
			message.dismiss();
		}
	}

	public boolean isMessageShowing() {
		return message != null && message.isShowing();
	}

	/** One frame: enters a pending scene, then updates the current one. */
	void update() {
		if (next != null) {
			current = next;
			next = null;
			current.onEnter();
			ISFramework.hideLoading();
		}
		if (current != null) {
			current.onUpdate();
		}
	}

	void draw() {
		if (current != null) {
			current.onDraw();
		}
	}

	void onTouch(MotionEvent event) {
		if (current != null) {
			current.onTouch(event);
		}
	}

	void onPause() {
		if (current != null) {
			current.onPause();
		}
	}
}

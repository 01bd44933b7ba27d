/*
 * Runs the island after connection. On entry it locks player input and starts the error log and a
 * resource-update thread. Each frame it updates and draws its dialog, advances native time by the
 * frame delta, and shows a disconnect message while the login state reads disconnected, failed or
 * not connected.
 */
package app.island;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.account.AccountManager.LoginState;
import app.game.BaseScene;
import app.group.DialogType;
import app.input.TouchInput;
import app.skill.ResourceUpdateThread;
import app.ui.party.Painter;
import app.core.FrameTimer;
import game.battle.PlayerActor;

/**
 *	島入場シーンクラス.<br>
 */
public class IslandEnterScene extends BaseScene {
	private DialogType uiManager;

	/**
	 * Builds and loads a fresh dialog of type 1; the other constructor takes a dialog already in
	 * use, such as the one IslandConnectScene dismisses and forwards.
	 */
	public IslandEnterScene() {
		uiManager = new DialogType(1);
		uiManager.load();
	}

	public IslandEnterScene(DialogType ui) {
		uiManager = ui;
	}

	@Override
	public void onPause() {
		uiManager.pause();
	}

	@Override
	public void onDraw() {
		Painter.draw();
		uiManager.draw();
	}

	@Override
	public void onEnter() {
		PlayerActor.getInstance().setInputLocked(true);
		ErrorLog.start();
		new ResourceUpdateThread().start();
	}

	@Override
	public void onTouch(MotionEvent event) {
		TouchInput.onTouch(event);
		uiManager.handleTouch();
	}

	@Override
	public void onUpdate() {
		uiManager.update();
		NativeConnection.AdvanceTime((int) FrameTimer.getDeltaTime());

		int state = NativeConnection.getLoginState();
		// The isMessageShowing guard keeps a new message from being stacked on every frame while
		// the connection stays down.
		if ((state == LoginState.CONNECTION_DISCONNECT.ordinal()
				|| state == LoginState.CONNECTION_FAILED.ordinal()
				|| state == LoginState.CONNECTION_NO.ordinal())
				&& !SceneManager.getInstance().isMessageShowing()) {
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("conect_is_cuted"));
		}
	}
}

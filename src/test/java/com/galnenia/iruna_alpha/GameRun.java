package com.galnenia.iruna_alpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.AccountManager.LoginState;
import app.island.IslandEnterScene;
import app.skill.ServerInfo;

/**
 * Runs the program as its users do, for the tests: starts the launcher activity, logs in through
 * the connect scene with the server stand-in, runs frames on the main looper and touches parts.
 */
public final class GameRun {
	private GameRun() {
	}

	/** Puts the login state the connect scene needs into the server stand-in and the preferences. */
	public static void prepareLogin() {
		NativeConnection.requests().clear();
		NativeConnection.httpState = 0;
		NativeConnection.connected = true;
		NativeConnection.clientDataBinChecknet = -1;
		ServerInfo server = new ServerInfo();
		server.domain = "localhost";
		server.port = 7000;
		server.load = 100;
		NativeConnection.serverInfos.put(0, server);
		NativeConnection.loginState = LoginState.CONNECTION_CONNECT.ordinal();
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putString("GID", "g1").putString("IID", "i1").putString("AID", "a1").commit();
	}

	/** Starts the program and logs in; returns once the island scene is current. */
	public static ISFramework startOnIsland() {
		prepareLogin();
		ISFramework activity = Robolectric.buildActivity(ISFramework.class).setup().get();
		frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		frames(2);
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN.ordinal();
		frames(3);
		if (!SceneManager.getInstance().isCurrent(IslandEnterScene.class)) {
			throw new IllegalStateException("not on the island: " + NativeConnection.requests());
		}
		return activity;
	}

	public static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	/** A touch event at a point, as the screen sends it. */
	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		ISFramework.getInstance().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the middle of a part of a layout (down, a frame, up, a frame). */
	public static void tap(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		tapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	public static void tapAt(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** The text of the last message box shown. */
	public static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}

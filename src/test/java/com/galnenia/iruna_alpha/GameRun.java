package com.galnenia.iruna_alpha;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.AccountManager.LoginState;
import app.actor.ActorRegistry;
import app.island.IslandEnterScene;
import app.skill.BattleEffectHandler;
import app.skill.PlayerState;
import app.skill.ServerInfo;
import app.ui.party.ChatLog;
import game.battle.PlayerActor;

/**
 * Runs the program as its users do, for the tests: starts the launcher activity, logs in through
 * the connect scene with the server stand-in, runs frames on the main looper and touches parts.
 */
public final class GameRun {
	private GameRun() {
	}

	/** The party, the actors, the player's learned skills and equipment outlive a run (singletons): cleared, and the player reset. */
	public static void resetPlayer() {
		PlayerState.getInstance().getParty().clearEntries();
		ActorRegistry.getInstance().getActors().clear();
		// a cast started by a test is still running: the player starts the next test idle
		BattleEffectHandler.getInstance().getActiveSkills().clear();
		Arrays.fill(PlayerActor.getInstance().getEquipSlots(), 0);
		PlayerActor.getInstance().reset();
	}

	/** The text of the chat log's last line. */
	public static String lastChat() {
		List<?> entries = ChatLog.getInstance().getEntries();
		return ((ChatLog.LogEntry) entries.get(entries.size() - 1)).getText();
	}

	/** The activity's controller of the last start (a device turn is a configuration change on it). */
	public static ActivityController<ISFramework> controller;

	/** Puts the island list and the login data the connect scene needs into the server stand-in and the preferences. */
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
		// a first start: not connected; the connect scene asks the account server for the island list
		NativeConnection.loginState = LoginState.CONNECTION_NO.ordinal();
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putString("GID", "g1").putString("IID", "i1").putString("AID", "a1").commit();
	}

	/** The running connect scene connects, and the server stand-in authenticates and logs in (after prepareLogin). */
	public static void logIn() {
		frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		frames(2);
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN.ordinal();
		frames(3);
	}

	/** Starts the program and logs in; returns once the island scene is current. */
	public static ISFramework startOnIsland() {
		prepareLogin();
		controller = Robolectric.buildActivity(ISFramework.class).setup();
		ISFramework activity = controller.get();
		logIn();
		if (!SceneManager.getInstance().isCurrent(IslandEnterScene.class)) {
			throw new IllegalStateException("not on the island: " + NativeConnection.requests());
		}
		// the island's resource check sends its download from its own thread: let it finish first
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof app.skill.ResourceUpdateThread) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		return activity;
	}

	/** Test code only: the account's paid course, which the program itself always reads as unpaid. */
	public static void setPaidCourse(boolean paid) {
		try {
			java.lang.reflect.Field field = app.account.AccountManager.class.getDeclaredField("paidCourse");
			field.setAccessible(true);
			field.setBoolean(app.account.AccountManager.getInstance(), paid);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A tap on an open chat panel's entry bar (its bottom row, which ChatPanel works out from the font size). */
	public static void tapChatEntry() {
		tapAt(100, app.ui.party.Painter.getScreenHeight() - 12 - app.ui.party.Painter.getFontSize() / 2);
	}

	public static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	/** A touch event at a point, as the screen sends it. */
	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		ISFramework.getInstance().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A quick tap: down and up in one frame, then a frame. */
	public static void quickTapAt(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	/** A quick tap just inside the top left corner of a part of a layout. */
	public static void quickTap(String dat, String part) {
		int[] r = NativeUImanager.partRect(dat, part);
		quickTapAt(r[0] + 2, r[1] + 2);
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

	/** True when some text drawn in the last frame contains the words. */
	public static boolean drawnContaining(String words) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.contains(words));
	}

	/** Taps the last drawn text that is exactly the label (a message box button, a list row). */
	public static void tapText(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				tapAt(Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2);
				frames(1);
				return;
			}
		}
		throw new AssertionError("not drawn: " + label + " in " + log);
	}

	/** Types into the open text entry (ChatInput), lets the screen run while it is open, and confirms it. */
	public static void type(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(text);
		frames(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frames(2);
	}

	private static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** The text of the last message box shown. */
	public static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}

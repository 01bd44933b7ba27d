package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.core.FrameTimer;
import app.input.InputLock;
import app.island.IslandConnectScene;
import app.ui.party.Painter;

/**
 * The launcher activity. It holds the static instance that the game classes reach through
 * getInstance() (set first thing in onCreate, because static initialisers look up strings), the
 * root layout that web views are added to, and the frame loop: every frame advances FrameTimer,
 * then the current scene's onUpdate and onDraw through SceneManager. The loop runs on the main
 * looper; the first scene is IslandConnectScene. 3D drawing goes to the renderer stand-in's GL.
 * Touches go to the native UI manager's hit lists and to the current scene.
 */
public class ISFramework extends Activity {
	private static final String TAG = "ISFramework";
	/** Milliseconds between frames. */
	private static final int FRAME_MS = 16;

	private static ISFramework instance;
	private static FrameLayout rootLayout;
	private static Handler handler;
	private static TextView loadingView;
	private static volatile boolean loading;
	private static boolean resourceLoaded;
	/** Non-zero when the installed application is older than the one the server offers. */
	private static int updateStatus;
	private static boolean viewportSupported = true;
	private static boolean legacyRenderOrder = false;

	/** The request code of the last runtime permission request (PermissionUtil). */
	public static int permissionRequestCode;
	/** True on large and extra-large screens. */
	public static boolean largeScreen;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			runFrame();
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		largeScreen = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		rootLayout = new FrameLayout(this);
		loadingView = new TextView(this);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setVisibility(View.GONE);
		rootLayout.addView(loadingView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);
		Painter.setScreenSize(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		Painter.setGL(NativeGraphics.getGL());
		SceneManager.getInstance().changeScene(new IslandConnectScene());
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrameTimer.reset();
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		SceneManager.getInstance().onPause();
		super.onPause();
	}

	/** The manifest keeps the activity through a turn or a resize: the screen is measured again. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Painter.setScreenSize(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
	}

	@Override
	protected void onDestroy() {
		SceneManager.getInstance().dismissMessage();
		super.onDestroy();
	}

	/** One frame of the game. */
	void runFrame() {
		FrameTimer.update();
		SceneManager.getInstance().update();
		SceneManager.getInstance().draw();
		// A back press that no screen took in this frame is dropped: it would close a later window.
		InputLock.consume();
		NativeUImanager.beginFrame();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		NativeUImanager.touch(event.getActionMasked(), (int) event.getX(index), (int) event.getY(index));
		SceneManager.getInstance().onTouch(event);
		return super.dispatchTouchEvent(event);
	}

	/** The back key is read by the screens through InputLock. */
	@Override
	public void onBackPressed() {
		InputLock.press();
	}

	public static ISFramework getInstance() {
		return instance;
	}

	public static ViewGroup getRootLayout() {
		return rootLayout;
	}

	public static Handler getHandler() {
		return handler;
	}

	/**
	 * The localised text of a string resource, formatted with args when there are any. A key
	 * with no resource (callers pass "" and keys read from data files) is returned as it is.
	 */
	public static String getString(String key, Object... args) {
		int id = instance.getResources().getIdentifier(key, "string", instance.getPackageName());
		String text = id == 0 ? key : instance.getResources().getString(id);
		return args.length == 0 ? text : String.format(text, args);
	}

	/** A string-array resource. */
	public static String[] getStringArray(String key) {
		int id = instance.getResources().getIdentifier(key, "array", instance.getPackageName());
		return instance.getResources().getStringArray(id);
	}

	/** A string resource, formatted with args, split into its lines. */
	public static String[] getTextLines(String key, Object... args) {
		return splitLines(getString(key, args));
	}

	/** Splits text at line breaks and at the "@@" separator of saved lists. */
	public static String[] splitLines(String text) {
		return text.split("@@|\n");
	}

	/** Marks hit entry index of this frame's hit list as handled, so no other layer handles it. */
	public static void consumeTouch(int index) {
		NativeUImanager.consume(index);
	}

	/** The touch effect at a touch point. */
	public static void touchEffect(int x, int y) {
		app.ui.party.RingEffect.addWhiteSpot(x, y);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void showLoading() {
		showLoading("");
	}

	static void showLoading(final String text) {
		loading = true;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setText(text);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.bringToFront();
			}
		});
	}

	public static void hideLoading() {
		loading = false;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	public static boolean isLoading() {
		return loading;
	}

	public static boolean isResourceLoaded() {
		return resourceLoaded;
	}

	/** The UI archives are read by the native engine; this marks them loaded for this process. */
	public static void loadResource() {
		resourceLoaded = true;
	}

	/** Restarts frame timing, so the time spent in a long step is not counted as one frame. */
	public static void refresh() {
		FrameTimer.reset();
	}

	public static int getUpdateStatus() {
		return updateStatus;
	}

	public static boolean isViewportSupported() {
		return viewportSupported;
	}

	public static boolean isLegacyRenderOrder() {
		return legacyRenderOrder;
	}
}

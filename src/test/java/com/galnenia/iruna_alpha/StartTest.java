package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.game.BaseScene;
import app.ui.party.Painter;
import app.island.IslandConnectScene;
import app.island.IslandEnterScene;

/** J1: the launcher activity starts, runs frames on the main looper and hands touches to the scene. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static class CountingScene extends BaseScene {
		int entered, updates, draws, touches;

		@Override
		public void onEnter() {
			entered++;
		}

		@Override
		public void onUpdate() {
			updates++;
		}

		@Override
		public void onDraw() {
			draws++;
		}

		@Override
		public void onTouch(MotionEvent event) {
			touches++;
		}
	}

	/** The start: the first scene asks for the land archives; what the stand-ins recorded is printed. */
	@Test
	public void startsWithTheConnectScene() {
		GameRun.prepareLogin();
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(3);
		assertTrue(SceneManager.getInstance().isCurrent(IslandConnectScene.class));
		assertTrue(NativeConnection.requests().get(0).startsWith("requestDownload([land/land_setting.zip"));
		System.out.println("requests sent: " + NativeConnection.requests());
		System.out.println("last frame drawn: " + NativeGraphics.getFrameLog());
	}

	@Test
	public void framesAndTouchesReachTheCurrentScene() {
		ISFramework activity = Robolectric.buildActivity(ISFramework.class).setup().get();
		assertSame(activity, ISFramework.getInstance());
		CountingScene scene = new CountingScene();
		SceneManager.getInstance().changeScene(scene);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
		assertEquals(1, scene.entered);
		assertSame(scene, SceneManager.getInstance().getCurrentScene());
		assertTrue("frames run: " + scene.updates, scene.updates >= 5);
		assertEquals(scene.updates, scene.draws);

		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertEquals(1, scene.touches);
	}

	/**
	 * The screens are laid out landscape (480x320): a turn of the device keeps the activity and the island
	 * session; so do split screen or a fold (smallest width), the dark theme's switch, a keyboard or pad plugged in,
	 * a switch of the device's language (here to Arabic, which also turns the layout right to left), of its display
	 * size or of its font size.
	 */
	@Test
	public void aTurnOfTheDeviceKeepsTheIslandSession() {
		GameRun.startOnIsland();
		RuntimeEnvironment.setQualifiers("+ar-sw600dp-land-night-xhdpi-qwerty-dpad");
		RuntimeEnvironment.setFontScale(1.3f);
		GameRun.controller.configurationChange();
		GameRun.frames(5);
		assertTrue(SceneManager.getInstance().isCurrent(IslandEnterScene.class));
		assertEquals(ISFramework.getInstance().getResources().getDisplayMetrics().widthPixels, Painter.getScreenWidth());
	}
}

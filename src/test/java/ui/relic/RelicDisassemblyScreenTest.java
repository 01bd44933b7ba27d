package ui.relic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.group.PlayerData;
import app.item.ui.SceneManager;

/**
 * J34: breaking a relic crysta into points. No code opens the screen (no creator, no window id;
 * setCrysta has no caller); the test opens it as that caller would and runs it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class RelicDisassemblyScreenTest {
	static final String DAT = "/ui/relic_crysta_disassembly.dat";
	RelicDisassemblyScreen screen;

	@Before
	public void start() {
		SceneManager.reset();
		GameRun.startOnIsland();
		NativeConnection.relicGlassComState = 1;
		NativeConnection.relicCrystalDestoryPoint = 30;
		RelicItem crysta = new RelicItem();
		crysta.load(77, 0, 0, 10, 10, (short) 2, (short) 3, 5, 0);
		screen = new RelicDisassemblyScreen();
		screen.setCrysta(crysta);
		screen.load();
		frame();
	}

	void frame() {
		screen.update();
		screen.draw();
		GameRun.frames(1);
	}

	void tap(String part) {
		int[] r = NativeUImanager.partRect(DAT, part);
		GameRun.touch(MotionEvent.ACTION_DOWN, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
		screen.handleBack();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
		screen.handleBack();
		frame();
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.contains(text));
	}

	@Test
	public void theCrystaIsSentAfterTheCountdownAndItsPointsShown() throws InterruptedException {
		int before = PlayerData.getInstance().getPoints();
		tap("execution_hit");
		// The countdown runs two seconds of wall time.
		Thread.sleep(2100);
		frame();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendRelicCrystalDestroy(77, 2, 3, 0)"));
		NativeConnection.relicGlassComState = 0;
		for (int i = 0; i < 120; i++) {
			frame();
		}
		String result = ISFramework.splitLines(String.format(ISFramework.getString("relic_crysta_success"), 30))[0];
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(result));
		assertEquals(before + 30, PlayerData.getInstance().getPoints());
	}
}

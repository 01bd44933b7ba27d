package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;

/**
 * J30: the overflow swap view. No code opens it (no creator, no window id); the test opens it
 * over the field as its missing opener would and feeds it the touches the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class SwapItemViewTest {
	static final String DAT = "/ui/swap_scroll.dat";
	SwapItemView view;

	static Item item(int id, int uid, int category, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(category);
		it.setName(name);
		it.setComments(name + " text");
		return it;
	}

	@Before
	public void start() {
		SceneManager.reset();
		GameRun.startOnIsland();
		ItemManager.getInstance().getItems().clear();
		ItemManager.getInstance().getItems().add(item(1, 101, 0, 5, "Potion"));
		ItemManager.getInstance().getCramItems().clear();
		ItemManager.getInstance().getCramItems().add(item(2, 201, 0, 7, "Elixir"));
		NativeUImanager.definePart(DAT, "item_scroll_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(DAT, "item_scroll_singlesize", 2000, 0, 2400, 40);
		view = new SwapItemView();
		view.load();
		frame();
	}

	void frame() {
		view.update();
		view.draw();
		GameRun.frames(1);
	}

	/** A tap: down and up, each handed to the view as the host hands touches to its window. */
	void tapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		view.handleInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		view.handleInput();
		frame();
	}

	void tap(String part) {
		int[] r = NativeUImanager.partRect(DAT, part);
		tapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** The counts drawn and sent are the stacks' counts (an item's quantity is a pick count, 0 in the bag). */
	@Test
	public void anOverflowItemIsSwappedWithTheChosenBagItem() {
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" 7")));
		tap("stack_item1_hit");
		tapAt(2100, 20);
		tap("tw_button_hit1");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("ItemCramChange(201, 7, 101, 5)"));
	}

	@Test
	public void theOverflowIsDiscardedAndTheViewLeavesWhenNoneIsLeft() {
		// The overflow is sent for discarding at most every 20 s of uptime; the device has been up longer.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
		SceneManager.changeScene(71);
		tap("tw_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("ItemDispose(201, 7)"));
		ItemManager.getInstance().getCramItems().clear();
		frame();
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}
}

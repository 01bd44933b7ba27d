package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;

/**
 * J29: the item pickers. AgencyMenu is the one GroupMenu opens for its trade terms: pick an item
 * and a quantity for the opener, lock an item, a locked item refused; it is opened here with the
 * calls GroupMenu makes (init, openWith) and fed the touches GroupMenu hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {
	static final String DAT = "/ui/item_menu_dialog.dat";
	AgencyMenu menu;

	static Item item(int id, int uid, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(0);
		it.setName(name);
		it.setComments(name + " text");
		ItemManager.getInstance().getItems().add(it);
		return it;
	}

	@Before
	public void start() {
		SceneManager.reset();
		GameRun.startOnIsland();
		SceneManager.changeScene(44);
		ItemManager.getInstance().getItems().clear();
		NativeUImanager.definePart(DAT, "scrollarea_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(DAT, "singlesize", 2000, 0, 2400, 40);
		menu = new AgencyMenu();
		menu.init();
	}

	void open() {
		menu.openWith(false);
		frame();
	}

	void frame() {
		menu.update();
		menu.draw();
		GameRun.frames(1);
	}

	void tapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		menu.handleInput();
		frame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		menu.handleInput();
		frame();
	}

	void tap(String part) {
		int[] r = NativeUImanager.partRect(DAT, part);
		tapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	void tapLabel(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				tapAt(Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2);
				return;
			}
		}
		throw new AssertionError("no " + label + " in " + log);
	}

	@Test
	public void aStackIsPickedWithTheCountAskedFor() {
		item(1, 101, 5, "Potion");
		open();
		tapAt(2100, 20);
		tapAt(2100, 20);
		tapLabel("+");
		tapLabel(ISFramework.getString("determined"));
		assertTrue(AgencyMenu.isClosing());
		assertEquals(2, menu.getResult());
		assertEquals(101, menu.takeSelected().getUid());
		assertFalse(menu.isOpen());
	}

	@Test
	public void lockingAndALockedItemRefused() {
		Item potion = item(1, 101, 5, "Potion");
		open();
		tapAt(2100, 20);
		tap("iw_lock_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("ItemLock(101, 1)"));
		potion.setOptions(0x40000);
		tapAt(2100, 20);
		tapAt(2100, 20);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(ISFramework.getString("product_lock"))));
		assertTrue(menu.isOpen());
	}

	/** The attachment picker (ItemSelectScreen on /ui/mail_item2.dat): no screen of the code opens it. */
	ItemSelectScreen select;

	void selectFrame() {
		select.pollScroll();
		select.render();
		GameRun.frames(1);
	}

	int selectTapAt(int x, int y) {
		GameRun.touch(MotionEvent.ACTION_DOWN, x, y);
		int result = select.handleInput();
		selectFrame();
		GameRun.touch(MotionEvent.ACTION_UP, x, y);
		result = Math.max(result, select.handleInput());
		selectFrame();
		return result;
	}

	@Test
	public void theAttachmentPickerTakesACountAndItsButtonsAnswer() {
		item(1, 101, 5, "Potion");
		NativeUImanager.definePart("/ui/mail_item2.dat", "scrollarea_hit", 3000, 0, 3400, 400);
		NativeUImanager.definePart("/ui/mail_item2.dat", "singlesize", 3000, 0, 3400, 40);
		select = new ItemSelectScreen();
		select.setup(1);
		selectFrame();
		selectTapAt(3100, 20);
		selectTapAt(3100, 20);
		int[] plus = textAt("+");
		selectTapAt(plus[0] + 2, plus[1] + 2);
		int[] done = textAt(ISFramework.getString("complet"));
		selectTapAt(done[0] + 2, done[1] + 2);
		assertEquals(101, select.getSelectedItem().getUid());
		assertEquals(2, select.getSelectedItem().getLevel());
		int[] r = NativeUImanager.partRect("/ui/mail_item2.dat", "button_hit1");
		assertEquals(2, selectTapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2));
		r = NativeUImanager.partRect("/ui/mail_item2.dat", "button_hit2");
		assertEquals(1, selectTapAt((r[0] + r[2]) / 2, (r[1] + r[3]) / 2));
	}

	static int[] textAt(String label) {
		List<String> log = NativeGraphics.getFrameLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			String e = log.get(i);
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
			}
		}
		throw new AssertionError("no " + label + " in " + log);
	}
}

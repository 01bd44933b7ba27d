package app.group;

import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;

/** The list scroller as its screens use it. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
	static final String MAIN = "/ui/shop2.dat";
	static final String ROW = "/ui/shop2sub.dat";

	/** J31: the shop hit-tests a tapped row's buttons in the row's own place, so MAX works on the second row too. */
	@Test
	public void shopMaxOnTheSecondRowSellsThatStack() {
		SceneManager.reset();
		SystemSlot.serve(16);
		GameRun.startOnIsland();
		NativeConnection.shopState = 0;
		ItemManager.getInstance().getItems().clear();
		for (int i = 0; i < 2; i++) {
			Item item = new Item(1 + i, 101 + i, (byte) 0, (short) (5 + i));
			item.setCategory(0);
			item.setName("Item" + i);
			item.resetSellPrice(10);
			ItemManager.getInstance().getItems().add(item);
		}
		// Rows of 40 pixels; the row layout's MAX button lies in the first row.
		NativeUImanager.definePart(MAIN, "shopmain_scroll_scroll_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(MAIN, "shopmain_scroll_singlesize", 2000, 0, 2400, 40);
		NativeUImanager.definePart(ROW, "max_hit", 2000, 0, 2100, 40);
		NativeUImanager.definePart(ROW, "confirm_yes_hit", 3000, 0, 3090, 40);
		SystemSlot.tap();
		GameRun.tap(MAIN, "sell_hit");
		GameRun.tapAt(2050, 60);
		GameRun.tap(MAIN, "enter_hit");
		GameRun.tap(ROW, "confirm_yes_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("addSellItem(102, 6)"));
	}
}

package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.item.ui.SceneManager;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.TriggerController;

/** J15: the auto item slot opens AutoItemOptionScreen (80); the item chosen there is used when HP or MP is in range. */
@RunWith(RobolectricTestRunner.class)
public class AutoItemOptionTest {
	static final String DAT = "/ui/auto_item_option.dat";

	/** Starts on the island with three potions (item 500, a consumable) in the bag and the server's HP range. */
	static void start(int hpMin, int hpMax) throws IOException {
		// icon.zip's item list: the placeholder 9001 and the potion, whose icon 118 makes it an HP item
		ShortcutManagerTest.serveIcon("item_id_icon_list.dat", "9001,1\n500,118\n".getBytes("UTF-8"));
		ItemInfo potion = new ItemInfo();
		potion.id = 500;
		potion.name = "Potion";
		potion.category = 0;
		potion.description = "";
		NativeConnection.itemInfos.put(500, potion);
		// the server's auto item settings: no item, the HP range given, MP range 0..0 %
		NativeConnection.autoItemData = new int[] { 0, 0, 0, hpMin, 0, hpMax, 0, 0, 0 };
		GameRun.startOnIsland();
		// the auto item settings are read by a loader thread; the bar takes them on a later frame
		String label = ISFramework.getString("auto_item_icon");
		for (int i = 0; i < 200 && NativeGraphics.getFrameLog().stream().noneMatch(e -> e.endsWith(" " + label)); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			GameRun.frames(1);
		}
		ItemManager.getInstance().getItems().clear();
		// a potion used by an earlier test leaves the player's item delay running: let it end
		while (!game.battle.PlayerActor.getInstance().isCooldownFinished()) {
			GameRun.frames(1);
		}
		ItemManager.getInstance().addItem(500, 3);
		NativeConnection.requests().clear();
	}

	/** The trigger's bounds are kept between runs, and the loader clamps the server's against them: set back. */
	@After
	public void leave() {
		TriggerController.getInstance().setMinX(0);
		TriggerController.getInstance().setMaxX(0);
		TriggerController.getInstance().setMinY(0);
		TriggerController.getInstance().setMaxY(0);
	}

	static void tapAutoSlot() {
		// the auto item slot sits at the top left of the bar sheet's autoitem_hit part
		int[] pos = NativeUImanager.partRect(ShortcutManager.getSheetPath(1), "autoitem_hit");
		int[] size = ShortcutManager.ShortcutRow.ShortcutSlot.slotSize;
		GameRun.tapAt(pos[0] + size[0] / 2, pos[1] + size[1] / 2);
		GameRun.frames(2);
	}

	/** On the option screen: opens the item list and chooses the potion. */
	static void choosePotion() {
		GameRun.tap(DAT, "item_name_hit");
		int[] hit = NativeUImanager.partRect(DAT, "item_scroll_hit");
		int[] row = NativeUImanager.partRect(DAT, "item_scroll_singlesize");
		int[] viewport = NativeUImanager.partRect(DAT, "item_scroll_viewport");
		// a tap on the highlighted row (the first) confirms it
		GameRun.tapAt((hit[0] + hit[2]) / 2, viewport[1] + (row[3] - row[1]) / 2);
		GameRun.frames(2);
	}

	/** Taps a bound of the HP gauge and types the value into the number entry it opens. */
	static void enterBound(String part, String value) {
		GameRun.tap(DAT, part);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.frames(2);
	}

	static void pause() {
		new Instrumentation().callActivityOnPause(ISFramework.getInstance());
	}

	@Test
	public void chosenItemIsUsedOnlyInItsRangeAndSavedWithTheSettings() throws IOException {
		start(40, 60);
		tapAutoSlot();
		assertEquals(80, SceneManager.getSceneId());
		choosePotion();
		assertEquals(500, TriggerController.getInstance().getTarget().getItemId());
		assertTrue(NativeGraphics.getFrameLog().toString(),
				NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(" Potion")));
		// the player's HP at the start, 250 of 500, lies in the range 40..60 % the server gave: the
		// potion is used, once while the item delay (5 s) runs
		assertEquals("itemUse(0)", NativeConnection.requests().get(0));
		GameRun.frames(60);
		assertEquals(1, NativeConnection.requests().stream().filter(r -> r.equals("itemUse(0)")).count());

		// "off" in the active option: nothing is used after the delay, and the choice is kept in
		// the settings
		GameRun.tap(DAT, "active_s_button_hit1");
		NativeConnection.requests().clear();
		GameRun.frames(320);
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		assertEquals(1, PlayerData.getInstance().getSetting(45));

		enterBound("hp_max_hit", "45");
		enterBound("hp_min_hit", "10");
		// cleared before the tap: the tap's own frame would use the potion if HP were in range
		NativeConnection.requests().clear();
		GameRun.tap(DAT, "active_s_button_hit0");
		GameRun.frames(5);
		// 10..45 % of 500 is 50..225; HP 250 is outside, so is HP 40
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		game.battle.PlayerActor.getInstance().setHp(40);
		GameRun.frames(2);
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(0)"));
		pause();
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().contains("sendChangeAutoItemData(3, 500, 3, 10, 0, 45, 0, 0, 0)"));
	}

	/** A minimum typed above the maximum stops at the maximum, as a maximum typed below the minimum does (not at max - 1, -1 %); a maximum stops at 100 %. */
	@Test
	public void aMinimumTypedAboveTheMaximumStopsAtIt() throws IOException {
		start(0, 0);
		tapAutoSlot();
		choosePotion();
		enterBound("hp_min_hit", "10");
		assertEquals(0, TriggerController.getInstance().getMinX());
		assertFalse(GameRun.drawnContaining("-1％"));
		enterBound("hp_max_hit", "150");
		assertEquals(100, TriggerController.getInstance().getMaxX());
	}

	/** Under a skill slot with a bonus level (the bar leaves its yellow), the back label and the option labels are drawn white. */
	@Test
	public void theOptionTextsAreWhiteUnderATintedShortcut() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 1, 7001, 1 }));
		start(0, 0);
		game.battle.PlayerActor.getInstance().addStat(1, 7001);
		tapAutoSlot();
		choosePotion();
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("#ffffffff " + ISFramework.getString("auto_item_back")));
		assertTrue(GameRun.drawnContaining("#ffffffff " + ISFramework.getString("auto_item_setting")));
	}

	/** Text typed in another window (a group's title) is not taken as a bound when the option screen opens. */
	@Test
	public void textTypedElsewhereIsNotTakenAsABound() throws IOException {
		start(0, 0);
		GroupMenuTest.openCreate();
		GameRun.tap("/ui/group_menu.dat", "name_hit");
		GameRun.type("Shop");
		SceneManager.reset();
		GameRun.frames(20);
		tapAutoSlot();
		assertEquals(80, SceneManager.getSceneId());
		assertEquals(0, TriggerController.getInstance().getMinX());
	}

	/** A typed bound is taken once: the gauge moved after it keeps the new bound. */
	@Test
	public void theGaugeMovesABoundAfterItWasTyped() throws IOException {
		start(0, 0);
		tapAutoSlot();
		choosePotion();
		enterBound("hp_max_hit", "50");
		assertEquals(50, TriggerController.getInstance().getMaxX());
		int[] gauge = NativeUImanager.partRect(DAT, "hp_s_button_hit1");
		GameRun.tapAt(gauge[2] - 1, (gauge[1] + gauge[3]) / 2);
		GameRun.frames(2);
		assertTrue(String.valueOf(TriggerController.getInstance().getMaxX()), TriggerController.getInstance().getMaxX() > 90);
	}

	/** A gauge whose bounds meet (the server's 0..0 %) still moves its max handle when touched to their right. */
	@Test
	public void aCollapsedGaugeMovesItsMaxWhenTouchedToTheRight() throws IOException {
		start(0, 0);
		tapAutoSlot();
		choosePotion();
		int[] gauge = NativeUImanager.partRect(DAT, "hp_s_button_hit1");
		GameRun.tapAt(gauge[2] - 1, (gauge[1] + gauge[3]) / 2);
		GameRun.frames(2);
		assertTrue(String.valueOf(TriggerController.getInstance().getMaxX()), TriggerController.getInstance().getMaxX() > 90);
	}

	/** A tap on a row that is not highlighted only highlights it, even when it hits two parts of the list. */
	@Test
	public void aTapOnAnotherRowOnlyHighlightsIt() throws IOException {
		ItemInfo ether = new ItemInfo();
		ether.id = 501;
		ether.name = "Ether";
		ether.category = 0;
		ether.description = "";
		NativeConnection.itemInfos.put(501, ether);
		// the list's touch area and viewport cover the same rows
		NativeUImanager.definePart(DAT, "item_scroll_hit", 0, 100, 300, 400);
		NativeUImanager.definePart(DAT, "item_scroll_viewport", 0, 100, 300, 400);
		NativeUImanager.definePart(DAT, "item_scroll_singlesize", 0, 0, 300, 40);
		start(0, 0);
		ItemManager.getInstance().addItem(501, 2);
		TriggerController.getInstance().setTarget(null);
		tapAutoSlot();
		GameRun.tap(DAT, "item_name_hit");
		GameRun.tapAt(150, 160);
		GameRun.frames(2);
		assertEquals(null, TriggerController.getInstance().getTarget());
		GameRun.tapAt(150, 160);
		GameRun.frames(2);
		assertEquals(501, TriggerController.getInstance().getTarget().getItemId());
	}

	/** A finger pressed on the unit's first option and moved onto its second leaves the unit as sent: the screen takes a unit on a touch down only. */
	@Test
	public void aMoveOverTheOtherUnitKeepsTheUnitSent() throws IOException {
		start(40, 60);
		tapAutoSlot();
		choosePotion();
		int[] from = NativeUImanager.partRect(DAT, "setting_s_button_hit0");
		int[] to = NativeUImanager.partRect(DAT, "setting_s_button_hit1");
		GameRun.touch(MotionEvent.ACTION_DOWN, from[0] + 2, from[1] + 2);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_MOVE, to[0] + 2, to[1] + 2);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_UP, to[0] + 2, to[1] + 2);
		GameRun.frames(1);
		assertEquals(TriggerController.getInstance().getCount(), PlayerData.getInstance().getSetting(44));
	}
}

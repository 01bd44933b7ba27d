package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

import app.core.GameConfig;
import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import game.battle.PlayerActor;

/** J28: the equipment window (33) — equip sent on leaving, compare switch, crysta attach / destroy, model turn, dress-up tabs and presets. */
@RunWith(RobolectricTestRunner.class)
public class EquipMenuTest {
	static final String MAIN = "/ui/equip1.dat";
	static final String LIST = "/ui/equip_menu_scroll.dat";
	static final String CRYSTA = "/ui/equip3.dat";
	static final String ACTION = "/ui/equip4.dat";

	@Before
	public void start() {
		// A fresh program: no window asked for yet (statics live on between the tests of a class).
		SceneManager.reset();
		// The dress-up tabs (5 to 8) exist only with island equipment on; nothing in the code sets it.
		PlayerActor.islandEquipEnabled = 0;
		SystemSlot.serve(2);
		GameRun.startOnIsland();
		ItemManager.getInstance().getItems().clear();
		// A fresh program: the window keeps its last tab in a static.
		EquipMenu.tabIndex = 0;
		ItemInfo crysta = new ItemInfo();
		crysta.id = 600;
		crysta.name = "Crysta";
		crysta.category = 6;
		crysta.description = "";
		NativeConnection.itemInfos.put(600, crysta);
		// Rows of 40 pixels for the item list and the crysta list, apart from the other parts.
		NativeUImanager.definePart(LIST, "item_scroll_hit", 2000, 0, 2400, 400);
		NativeUImanager.definePart(LIST, "item_scroll_singlesize", 2000, 0, 2400, 40);
		NativeUImanager.definePart(CRYSTA, "scroll_hit", 3000, 0, 3400, 400);
		NativeUImanager.definePart(CRYSTA, "scroll_singlesize", 3000, 0, 3400, 40);
		// The buttons used apart from the compare window's parts, which lie over the same cells.
		NativeUImanager.definePart(MAIN, "back_hit", 4000, 0, 4090, 40);
		NativeUImanager.definePart(MAIN, "curisuta_hit", 4000, 100, 4090, 140);
		NativeUImanager.definePart(CRYSTA, "name_hit0", 5000, 0, 5090, 40);
		for (int i = 0; i < 3; i++) {
			NativeUImanager.definePart(ACTION, "name_hit" + i, 6000, 100 * i, 6090, 100 * i + 40);
		}
		NativeUImanager.definePart(MAIN, "Button2_hit", 4000, 200, 4090, 240);
		NativeUImanager.definePart(CRYSTA, "close_hit", 5000, 100, 5090, 140);
	}

	static Item item(int id, int uid, int category, int count, String name) {
		Item it = new Item(id, uid, (byte) 0, (short) count);
		it.setCategory(category);
		it.setName(name);
		it.setComments(name + " text");
		ItemManager.getInstance().getItems().add(it);
		return it;
	}

	/** Opens the window as the shortcut bar does and moves to the armour tab. */
	static void open() {
		SystemSlot.tap();
		assertEquals(33, SceneManager.getSceneId());
		tap(LIST, "rm_hit");
		GameRun.frames(1);
	}

	static void tap(String dat, String part) {
		GameRun.tap(dat, part);
		GameRun.frames(1);
	}

	/** Moves the open window by n tabs, right (rm_hit) or, for n below 0, left (lm_hit). */
	static void moveTabs(int n) {
		for (int i = 0; i < Math.abs(n); i++) {
			tap(LIST, n > 0 ? "rm_hit" : "lm_hit");
		}
	}

	/** Taps the first row of the item list: a tab opens with the cursor on it, and a tap on the cursor row equips. */
	static void pickFirstRow() {
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
	}

	/** From the equip menu: the crysta window, the first armour's first slot, its attach, the first crysta of the list and its confirm. */
	static void attachFirstCrysta() {
		tap(MAIN, "curisuta_hit");
		tap(CRYSTA, "name_hit0");
		tap(CRYSTA, "name_hit0");
		tap(ACTION, "name_hit0");
		GameRun.tapAt(3100, 20);
		GameRun.tapAt(3100, 20);
		tap(ACTION, "name_hit0");
	}

	/** Argument i of the last equipment change sent (slots 2, 0, 1, 4, 5, 3, 6, 7, 8, then the mode). */
	static String lastEquipChange(int i) {
		java.util.List<String> r = NativeConnection.requests();
		for (int k = r.size() - 1; k >= 0; k--) {
			if (r.get(k).startsWith("equipChange(")) {
				return r.get(k).replaceAll("[^0-9,]", "").split(",")[i];
			}
		}
		return "";
	}

	/** The open window's screen (the host keeps it in its window for id 33). */
	static EquipMenu menu() throws ReflectiveOperationException {
		Object scene = com.galnenia.iruna_alpha.SceneManager.getInstance().getCurrentScene();
		java.lang.reflect.Field f = scene.getClass().getDeclaredField("uiManager");
		f.setAccessible(true);
		Object host = f.get(scene);
		f = DialogType.class.getDeclaredField("window");
		f.setAccessible(true);
		Object window = f.get(host);
		f = window.getClass().getDeclaredField("val$menu");
		f.setAccessible(true);
		return (EquipMenu) f.get(window);
	}

	/** Equipment changes sent with the armour (uid 201) in them. */
	static long equipChanges() {
		return NativeConnection.requests().stream().filter(r -> r.startsWith("equipChange(") && r.contains(" 201,")).count();
	}

	@Test
	public void armourChosenTwiceIsSentWhenLeaving() {
		item(500, 201, 20, 0, "Armour");
		open();
		GameRun.tapAt(2100, 20);
		GameRun.tapAt(2100, 20);
		GameRun.frames(1);
		// a pick sends nothing; leaving sends the change once
		assertEquals(NativeConnection.requests().toString(), 0, equipChanges());
		tap(MAIN, "back_hit");
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertEquals(NativeConnection.requests().toString(), 1, equipChanges());
		assertTrue(NativeConnection.requests().contains("RequestBonusStatusFromServer()"));
	}

	@Test
	public void anAccessoryTakenOffIsNotSentWhenLeaving() {
		item(700, 401, 36, 0, "Ring");
		open();
		// Tab 3 (slot 4, the accessory); the append slot (1) stays empty.
		moveTabs(2);
		pickFirstRow();
		assertEquals(401, PlayerActor.getInstance().getEquipSlot(4));
		pickFirstRow();
		tap(MAIN, "back_hit");
		GameRun.frames(2);
		assertEquals(NativeConnection.requests().toString(), "0", lastEquipChange(3));
	}

	@Test
	public void crystaAttachIsSentAndItsSuccessShown() {
		NativeConnection.crystaEnabled = true;
		item(500, 201, 20, 1, "Armour");
		item(600, 301, 6, 1, "Crysta");
		open();
		attachFirstCrysta();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("crystaAttach(201, 301, 0)"));
		NativeConnection.crystaCheck = 1;
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(ISFramework.getString("crysta_equip_success"))));
	}

	@Test
	public void destroyingACrystaSendsAnEmptyAttach() {
		NativeConnection.crystaEnabled = true;
		Item armour = item(500, 201, 20, 1, "Armour");
		// the crysta sits in the second slot
		armour.setSlots(new int[] { 0, 600 });
		NativeUImanager.definePart(CRYSTA, "name_hit1", 5000, 50, 5090, 90);
		open();
		tap(MAIN, "curisuta_hit");
		tap(CRYSTA, "name_hit1");
		tap(CRYSTA, "name_hit1");
		tap(ACTION, "name_hit2");
		tap(ACTION, "name_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("crystaAttach(201, 0, 1)"));
	}

	@Test
	public void theSlotListOpensAfterABackWithNoSlotChosen() {
		NativeConnection.crystaEnabled = true;
		item(500, 201, 20, 1, "Armour").setSlots(new int[] { 600, 0 });
		open();
		tap(MAIN, "curisuta_hit");
		tap(CRYSTA, "name_hit0");
		tap(MAIN, "back_hit");
		tap(MAIN, "curisuta_hit");
		// One tap only chooses the slot, so destroy is not offered yet.
		tap(CRYSTA, "name_hit0");
		tap(ACTION, "name_hit2");
		tap(ACTION, "name_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().noneMatch(r -> r.startsWith("crystaAttach(")));
	}

	@Test
	public void aReplaceLeftByBackAsksAgainOnTheNextEntry() {
		// Two-tap confirm: back out of the replace question with its yes lit, then come back.
		GameConfig.singleTapConfirm = 0;
		try {
			NativeConnection.crystaEnabled = true;
			item(500, 201, 20, 1, "Armour").setSlots(new int[] { 600, 0 });
			item(600, 301, 6, 1, "Crysta");
			open();
			for (int round = 0; round < 2; round++) {
				attachFirstCrysta();
				if (round == 0) {
					tap(MAIN, "back_hit");
				}
			}
			// The second question starts on "no": this yes only lights yes, so nothing is sent.
			tap(ACTION, "name_hit0");
			assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().noneMatch(r -> r.startsWith("crystaAttach(201, 301")));
		} finally {
			GameConfig.singleTapConfirm = 1;
		}
	}

	/** A tap whose press and release come in one frame: the host reads the press at both events. */
	@Test
	public void aQuickTapAnswersOneStepOnly() {
		NativeConnection.crystaEnabled = true;
		item(500, 201, 20, 1, "Armour").setSlots(new int[] { 600, 0 });
		item(8011, 401, 1, 1, "Extractor");
		open();
		tap(MAIN, "curisuta_hit");
		// The slot pick only chooses the slot, so destroy is not offered yet.
		GameRun.quickTap(CRYSTA, "name_hit0");
		tap(ACTION, "name_hit2");
		tap(ACTION, "name_hit0");
		tap(CRYSTA, "name_hit0");
		tap(ACTION, "name_hit1");
		GameRun.tapAt(3100, 20);
		GameRun.tapAt(3100, 20);
		// The tool's message, then the extract question: nothing is sent until the last question's yes.
		GameRun.quickTap(ACTION, "name_hit0");
		GameRun.quickTap(ACTION, "name_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().noneMatch(r -> r.startsWith("crysta")));
		tap(ACTION, "name_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("crystaExtract(201, 401, 0)"));
	}

	@Test
	public void theCompareSwitchIsSaved() {
		item(500, 201, 20, 0, "Armour");
		open();
		tap("/ui/equip_compare_window.dat", "arrow_hit");
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE)
				.getBoolean("EQUIP_MENU_DRAW_COMPARE", true));
	}



	@Test
	public void extractingACrystaUsesTheChosenTool() {
		NativeConnection.crystaEnabled = true;
		Item armour = item(500, 201, 20, 1, "Armour");
		armour.setSlots(new int[] { 600, 0 });
		item(8012, 401, 1, 1, "Extractor");
		open();
		tap(MAIN, "curisuta_hit");
		tap(CRYSTA, "name_hit0");
		tap(CRYSTA, "name_hit0");
		tap(ACTION, "name_hit1");
		GameRun.tapAt(3100, 20);
		GameRun.tapAt(3100, 20);
		tap(ACTION, "name_hit0");
		tap(ACTION, "name_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("crystaExtract(201, 401, 0)"));
		NativeConnection.crystaCheck = 1;
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.endsWith(ISFramework.getString("crysta_extract_success"))));
	}

	@Test
	public void aDragOnTheModelTurnsItAndATapStopsTheTurn() throws ReflectiveOperationException {
		NativeUImanager.definePart(MAIN, "charahit", 100, 300, 500, 700);
		SystemSlot.tap();
		EquipMenu m = menu();
		GameRun.touch(MotionEvent.ACTION_DOWN, 300, 500);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_MOVE, 200, 400);
		GameRun.frames(1);
		GameRun.touch(MotionEvent.ACTION_UP, 200, 400);
		GameRun.frames(2);
		// A drag to the left turns the model (the turn handed to renderModel) and the upward part lowers the camera.
		assertTrue(m.cameraTarget.y < -4);
		assertTrue(m.cameraHeight < 1.75f);
		GameRun.tapAt(300, 500);
		float turn = m.cameraTarget.y;
		GameRun.frames(3);
		assertEquals(turn, m.cameraTarget.y, 0f);
	}

	@Test
	public void aDressUpPickIsSentAndKeptThroughThePresetMenu() {
		PlayerActor.islandEquipEnabled = 1;
		item(7000, 301, 132, 0, "Robe");
		SystemSlot.tap();
		// Left from the first tab: 8, 7, 6 (the dress-up body tab), not through the dress-up weapon tab.
		moveTabs(-3);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("equip_ibody")));
		pickFirstRow();
		assertEquals(301, PlayerActor.getInstance().getEquipSlot(6));
		// The preset button opens the preset menu over the screen; a tap closes it and the screen is back.
		String preset = ISFramework.getString("dressup_preset");
		tap(MAIN, "Button2_hit");
		assertFalse(GameRun.drawnContaining(preset));
		GameRun.tapAt(10, 10);
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining(preset));
		assertTrue(GameRun.drawnContaining(ISFramework.getString("equip_ibody")));
		assertEquals(301, PlayerActor.getInstance().getEquipSlot(6));
		tap(MAIN, "back_hit");
		GameRun.frames(2);
		assertEquals("301", lastEquipChange(6));
	}

	@Test
	public void aDressUpWeaponOfAnotherKindShowsTheWeaponTypeDialog() {
		PlayerActor.islandEquipEnabled = 1;
		// The weapon tab lists the weapon kinds (category 3 by its low bits); setWeapon takes only
		// untradable ones (0x8).
		item(4100, 101, 19, 0, "Sword").setOptions(0x8);
		item(4200, 102, 99, 0, "Bow");
		SystemSlot.tap();
		pickFirstRow();
		assertEquals(101, PlayerActor.getInstance().getEquipSlot(2));
		moveTabs(5);
		pickFirstRow();
		assertEquals(102, PlayerActor.getInstance().getEquipSlot(8));
		String title = ISFramework.getString("equip_weapontypediff_dialog0");
		assertTrue(GameRun.drawnContaining(title));
		tap(CRYSTA, "close_hit");
		assertFalse(GameRun.drawnContaining(title));
		tap(MAIN, "back_hit");
		GameRun.frames(2);
		assertEquals("101", lastEquipChange(0));
		assertEquals("102", lastEquipChange(8));
	}
}

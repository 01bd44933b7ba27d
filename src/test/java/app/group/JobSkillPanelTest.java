package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;

/** J35: the job skill window (31) — skills listed, a passive switched off, a failed switch, back — and the buff/course list. */
@RunWith(RobolectricTestRunner.class)
public class JobSkillPanelTest {
	static CharacterStats skill(int id, int type, String name) {
		CharacterStats s = new CharacterStats();
		s.setLevel(id);
		s.setType(type);
		s.setName(name);
		s.setTitle(name + " text");
		s.setSlot(3);
		return s;
	}

	@SuppressWarnings("unchecked")
	static void open() {
		SceneManager.reset();
		SystemSlot.serve(15);
		GameRun.startOnIsland();
		BattleEffectHandler.getInstance().getActiveSkills().clear();
		BattleEffectHandler.getInstance().getActiveSkills().add(skill(7001, 1, "Slash"));
		BattleEffectHandler.getInstance().getSupportSkills().clear();
		BattleEffectHandler.getInstance().getSupportSkills().add(skill(7500, 2, "Guard"));
		SystemSlot.tap();
		assertEquals(31, SceneManager.getSceneId());
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	@Test
	public void skillsAreListedAndAPassiveIsSwitchedOffOnTheServer() {
		open();
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn("Slash") && drawn("Guard"));
		// an active skill has no on/off
		GameRun.tap("/ui/job.dat", "sw1_hit");
		GameRun.tap("/ui/job.dat", "mw_right_hit");
		assertTrue(NativeConnection.requests().stream().noneMatch(r -> r.startsWith("suspensionPassiveSkill(")));
		GameRun.tap("/ui/job.dat", "sw2_hit");
		// The server answers a frame later.
		NativeConnection.suspensionPassiveSkillComState = 1;
		GameRun.tap("/ui/job.dat", "mw_right_hit");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("suspensionPassiveSkill(7500)"));
		// Another row tapped while waiting: the answer still names the skill sent.
		GameRun.tap("/ui/job.dat", "sw1_hit");
		NativeConnection.invalidPassiveSkillLevels.add(7500);
		NativeConnection.suspensionPassiveSkillComState = 0;
		GameRun.frames(2);
		String line = String.format(ISFramework.getString("change_passive_skill"), "Guard", ISFramework.getString("log_off"));
		assertTrue(line + NativeGraphics.getFrameLog(), drawn(line));
	}

	@Test
	public void aFailedSwitchIsReportedAndBackLeaves() {
		open();
		GameRun.tap("/ui/job.dat", "sw2_hit");
		NativeConnection.suspensionPassiveSkillComState = 2;
		GameRun.tap("/ui/job.dat", "mw_right_hit");
		GameRun.frames(2);
		assertTrue(drawn(ISFramework.getString("island_miss_com")));
		GameRun.tap("/ui/job.dat", "mw_left_hit");
		GameRun.frames(1);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	@Test
	public void theJobNameIsCentredOnItsPart() {
		app.account.AccountManager.jobNames = new String[] { "Mage" };
		com.galnenia.iruna_alpha.Native.NativeUImanager.definePart("/ui/job.dat", "job_str", 1000, 600, 1200, 620);
		open();
		// Four characters of the 20 px line height take 80 px: centred on 1100, the name starts at 1060.
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text 1060,600 #ffffffff Mage"));
	}

	/** A skill cast from a shortcut at level 1 keeps its learned level 3 in the window (the cast wrote its level into the learned entry). */
	@Test
	public void aSkillCastBelowItsLearnedLevelKeepsThatLevel() throws java.io.IOException {
		SceneManager.reset();
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, 15, 0 }, new int[] { 1, 0, 4, 0 }, new int[] { 2, 1, 7001, 1 }));
		GameRun.startOnIsland();
		BattleEffectHandler.getInstance().getActiveSkills().clear();
		CharacterStats slash = skill(7001, 1, "Slash");
		// a self skill, aimed at self first
		slash.setState(7);
		BattleEffectHandler.getInstance().getActiveSkills().add(slash);
		BattleEffectHandler.getInstance().getSupportSkills().clear();
		ShortcutManagerTest.tapSlot(0, 1);
		ShortcutManagerTest.tapSlot(0, 2);
		GameRun.frames(2);
		SystemSlot.tap();
		int[] lv = com.galnenia.iruna_alpha.Native.NativeUImanager.partRect("/ui/job.dat", "sw1_lv_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text " + lv[0] + "," + lv[1] + " #ffffffff 3"));
	}

	/**
	 * The buff and course list (CourseListMenu, /ui/menusub.dat): no screen of the code opens it;
	 * it is run here over the field with its own load, draw (rebuildList) and input calls.
	 */
	@Test
	public void theCourseAndBuffListShowsTheCourseAndScrolls() {
		SceneManager.reset();
		GameRun.startOnIsland();
		app.skill.ItemInfo course = new app.skill.ItemInfo();
		course.name = "";
		NativeConnection.courseInfos.put(0, course);
		BattleEffectHandler.getInstance().getEntries().clear();
		for (int i = 0; i < 12; i++) {
			BattleEffectHandler.getInstance().getEntries().add(new app.skill.ActiveEffect());
		}
		CourseListMenu list = new CourseListMenu();
		list.loadResources();
		list.rebuildList(true);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("no_course")) && drawn("---"));
		int[] r = com.galnenia.iruna_alpha.Native.NativeUImanager.partRect("/ui/menusub.dat", "ew_bg0");
		int x = r[0] + 5;
		int y = r[1] + 100;
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, x, y);
		list.handleInput();
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, x, y - 2 * (r[3] - r[1]));
		list.handleInput();
		GameRun.frames(1);
		list.rebuildList(true);
		// A drag up by more than a row scrolls one entry: the course at the top leaves the list.
		assertFalse(NativeGraphics.getFrameLog().toString(), drawn(ISFramework.getString("no_course")));
	}
}

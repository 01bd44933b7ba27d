package app.ui.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.R;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actor.ActorRegistry;
import app.core.AssetPaths;
import app.group.ShortcutManagerTest;
import app.skill.BattleEffectHandler;
import app.skill.CharacterList;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PlayerState;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;

/** J10 status bar, J11 party list, J12 touch rings: the HUD views beside the shortcut bar. */
@RunWith(RobolectricTestRunner.class)
public class HudViewsTest {
	@Before
	public void placeParts() {
		NativeUImanager.definePart("/ui/statusbar.dat", "name_str", 60, 0, 150, 25);
		NativeUImanager.definePart("/ui/shortcut_ver2.dat", "autoitem_hit", 0, 400, 90, 440);
	}

	/** The party, the actors, the player's skills, cast and aim, the saved settings and the shortcut backup are kept between runs: cleared. */
	@After
	public void leave() {
		new File(AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		GameRun.resetPlayer();
		// a target aimed at by a test's last tap: the next test's first tap on it is a first tap
		GameController.getBattleState().setTargeting(false);
		NativeConnection.actionAllowed = false;
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit().clear().commit();
	}

	static boolean drawnAt(String prefix, String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith(prefix) && e.endsWith(text));
	}

	@Test
	public void tapOnOwnNameTargetsSelfAndASecondTapUsesTheCurrentShortcutOnSelf() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 1, 7001, 1 }));
		GameRun.startOnIsland();
		CharacterStats skill = new CharacterStats();
		skill.setLevel(7001);
		skill.setState(7);
		BattleEffectHandler.getInstance().getActiveSkills().add(skill);
		NativeConnection.requests().clear();

		GameRun.tapAt(100, 10);
		assertEquals(PlayerActor.getInstance().getTargetId(), GameController.getInstance().getTargetId());
		assertEquals(10, GameController.getInstance().getTargetType());
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("skillContinue(0, 0, 7001, 1)"));

		GameRun.tapAt(100, 10);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("skillContinue(0, 0, 7001, 1)"));
		// the use ends the targeting: the next tap targets self again
		assertFalse(GameController.getBattleState().isTargeting());
		GameRun.tapAt(100, 10);
		assertTrue(GameController.getBattleState().isTargeting());
	}

	/** An item slot names its item (the bar's own item slots do): the name tap uses its first stack on self. */
	@Test
	public void tapOnOwnNameUsesTheCurrentItemShortcutsFirstStack() throws IOException {
		ItemInfo potion = new ItemInfo();
		potion.name = "Potion";
		potion.description = "";
		NativeConnection.itemInfos.put(2001, potion);
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 3, 2001, 0 }));
		GameRun.startOnIsland();
		// the potion in the bag as stack uid 601 (nothing from the server stand-in fills the bag)
		ItemManager.getInstance().addOrMergeItem(new Item(2001, 601, (byte) 0, (short) 3));
		NativeConnection.requests().clear();

		GameRun.tapAt(100, 10);
		GameRun.tapAt(100, 10);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("itemUse(601)"));
	}

	/**
	 * The HUD's targeting (own name, party list) and the target a shortcut sets are one target:
	 * after the nearest-player shortcut has moved it, a tap on the own name targets self again.
	 */
	@Test
	public void aTargetSetByAShortcutIsTheOneTheOwnNameTapReads() throws IOException {
		// the nearest-player target slot (type 0, id 5)
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 0, 5, 0 }));
		GameRun.startOnIsland();
		int self = PlayerActor.getInstance().getTargetId();
		// another character beside the player (no code of the build adds other characters)
		Monster other = new Monster() {
			{
				id = 77;
			}
		};
		other.setPositionXZ(PlayerActor.getInstance().getPosition().x, PlayerActor.getInstance().getPosition().z);
		ActorRegistry.getInstance().getActors().put(77, other);

		GameRun.tapAt(100, 10);
		assertEquals(self, GameController.getInstance().getTargetId());
		ShortcutManagerTest.tapSlot(0, 0);
		assertEquals(77, GameController.getInstance().getTargetId());

		GameRun.tapAt(100, 10);
		assertEquals(self, GameController.getInstance().getTargetId());
		assertEquals(10, GameController.getInstance().getTargetType());
	}

	@Test
	public void statusBarShowsTheHpClampedToItsMaximumAndTheMp() {
		GameRun.startOnIsland();
		PlayerActor player = PlayerActor.getInstance();
		int max = player.getSkillLevel() > 0 ? player.getSkillLevel() : player.getJobLevelValue();
		player.setHp(max + 100);
		player.setWaitTime(120); // the current MP
		GameRun.frames(1);
		int[] hp = NativeUImanager.partRect("/ui/statusbar.dat", "hp_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), drawnAt("text ", "," + hp[1] + " #ffffffff " + max));
		assertEquals(1.0f, NativeUImanager.layouts.get("/ui/statusbar.dat").partScales.get("sb_hpber")[0], 0.0f);
		int[] mp = NativeUImanager.partRect("/ui/statusbar.dat", "mp_str");
		assertTrue(drawnAt("text ", "," + mp[1] + " #ffffffff 120"));
	}

	/** The summon menu lists the unit slots, an empty one greyed, not only the units there are. */
	@Test
	public void theOpenedSummonMenuShowsEmptyUnitSlotsGreyed() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 1, 7001, 1 }));
		NativeConnection.actionAllowed = true;
		GameRun.startOnIsland();
		GameRun.tap("/ui/statusbar.dat", "summon_unit_button_hit0");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), drawnAt("text ", " #ff888888 " + String.format(ISFramework.getString("unit_format"), 3)));
	}

	@Test
	public void partyListShowsTheOtherMemberAndATapTargetsThem() {
		GameRun.startOnIsland();
		// the party as the server would have it: the player and one member online
		PlayerState.getInstance().getParty().setEntry(NativeConnection.getAvatarUUID(), "me", (short) 1, (short) 1, (char) 1, 0);
		PlayerState.getInstance().getParty().setEntry(77, "Alice", (short) 1, (short) 1, (char) 1, 0);
		GameRun.frames(2);
		int[] slot = NativeUImanager.partRect("/ui/partylist.dat", "pm1_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().contains("text " + slot[0] + "," + slot[1] + " #ffffffff Alice"));
		// names, not the numbered stand-ins of the party list and the status bar
		assertFalse(GameRun.drawnContaining("PLAYER"));

		GameRun.tap("/ui/partylist.dat", "pm1_hit");
		assertEquals(77, GameController.getInstance().getTargetId());
		assertEquals(2, GameController.getInstance().getTargetType());
	}

	/** As on the own name: the first tap targets the member, the second uses the current shortcut on them. */
	@Test
	public void aSecondTapOnAPartyMemberUsesTheCurrentShortcutOnThem() throws IOException {
		skillAndMember();
		NativeConnection.requests().clear();

		GameRun.tap("/ui/partylist.dat", "pm1_hit");
		GameRun.tap("/ui/partylist.dat", "pm1_hit");
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(r -> r.startsWith("skillContinue(") && r.endsWith(", 7001, 1)")));
	}

	/** A finger held (moving) on a targeted member is no second tap when another finger touches the field: no skill is used on them. */
	@Test
	public void anotherFingerOnTheFieldIsNoTapOnTheMemberHeld() throws IOException {
		skillAndMember();
		int[] r = NativeUImanager.partRect("/ui/partylist.dat", "pm1_hit");
		int[] held = { r[0] + 2, r[1] + 2 };
		GameRun.touch(MotionEvent.ACTION_DOWN, held[0], held[1]);
		GameRun.frames(1);
		NativeConnection.requests().clear();
		GameRun.touch(MotionEvent.ACTION_MOVE, held[0], held[1] + 1);
		ShortcutManagerTest.twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, held, new int[] { 300, 200 });
		GameRun.frames(2);
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(q -> q.startsWith("skillContinue(")));
	}

	/** Starts with skill 7001 for another character on the bar, and Alice (77) in the party with an actor here. */
	private static void skillAndMember() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 1, 7001, 1 }));
		GameRun.startOnIsland();
		CharacterStats skill = new CharacterStats();
		skill.setLevel(7001);
		skill.setState(5); // a skill for another character
		BattleEffectHandler.getInstance().getActiveSkills().add(skill);
		PlayerState.getInstance().getParty().setEntry(NativeConnection.getAvatarUUID(), "me", (short) 1, (short) 1, (char) 1, 0);
		PlayerState.getInstance().getParty().setEntry(77, "Alice", (short) 1, (short) 1, (char) 1, 0);
		ActorRegistry.getInstance().getActors().put(77, new Monster());
		GameRun.frames(2);
	}

	/** A member with no actor here (on another map) keeps its row: the next member's HP bar is not drawn in it. */
	@Test
	public void eachHpBarStaysInItsMembersRow() {
		GameRun.startOnIsland();
		PlayerState.getInstance().getParty().setEntry(NativeConnection.getAvatarUUID(), "me", (short) 1, (short) 1, (char) 1, 0);
		PlayerState.getInstance().getParty().setEntry(77, "Alice", (short) 1, (short) 1, (char) 1, 0);
		PlayerState.getInstance().getParty().setEntry(78, "Bob", (short) 1, (short) 1, (char) 1, 0);
		ActorRegistry.getInstance().getActors().put(78, new Monster());
		GameRun.frames(2);
		java.util.Map<String, float[]> scales = NativeUImanager.layouts.get("/ui/partylist.dat").partScales;
		assertEquals(0.0f, scales.get("hp_ber0")[0], 0.0f);
		assertEquals(1.0f, scales.get("hp_ber1")[0], 0.0f);
	}

	/** A member leaves: the next member moves up into the row, without the icons of the one who left. */
	@Test
	public void aRowShowsNoStateIconOfAMemberWhoLeft() throws IOException {
		ShortcutManagerTest.serveIcon("icon/abn_1.dat");
		GameRun.startOnIsland();
		CharacterList party = PlayerState.getInstance().getParty();
		party.setEntry(NativeConnection.getAvatarUUID(), "me", (short) 1, (short) 1, (char) 1, 0);
		party.setEntry(77, "Alice", (short) 1, (short) 1, (char) 1, 0);
		party.setEntry(78, "Bob", (short) 1, (short) 1, (char) 1, 0);
		// Alice, here on the map, is in state 1; Bob is on another map
		party.findEntry(77).setStatus((byte) 1);
		ActorRegistry.getInstance().getActors().put(77, new Monster());
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa icon/abn_1.dat")));

		party.getEntries().remove(party.findEntry(77));
		GameRun.frames(2);
		assertFalse(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa icon/abn_1.dat")));
	}

	@Test
	public void aTapShowsARingUnlessTheSavedSettingTurnsItOff() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, 11, 0 }));
		GameRun.startOnIsland();
		ShortcutManagerTest.tapSlot(0, 0);
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream()
				.anyMatch(e -> e.startsWith("ssa res/" + R.drawable.ring + " ")));

		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putInt("BUTTON_EFFECT_FLAG", 1).commit();
		GameRun.startOnIsland();
		ShortcutManagerTest.tapSlot(0, 0);
		assertFalse(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa res/")));
	}

}

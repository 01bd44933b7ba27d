package game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountManager;
import app.actor.ActorRegistry;
import app.core.AssetPaths;
import app.group.PlayerData;
import app.group.ShortcutManagerTest;
import app.island.IslandConnectScene;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;

/** J13: the player's actions from the HUD reach the server; its login is saved on leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActorTest {
	@Before
	public void placeParts() {
		NativeUImanager.definePart("/ui/shortcut_ver2.dat", "autoitem_hit", 0, 400, 90, 440);
	}

	/** The shortcut backup and the player's equipment are kept between runs: cleared. */
	@After
	public void leave() {
		new File(AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		GameRun.resetPlayer();
	}

	@Test
	public void equipmentSlotEquipsTheItemAndTellsTheServer() throws IOException {
		// a weapon (category 3) in the bag, uid 501, and an equipment slot for it; the weapon is
		// untradeable (option 8): setWeapon refuses items that ItemManager.isTradable reports
		ItemInfo info = new ItemInfo();
		info.name = "Sword";
		info.category = 3;
		info.flags = 8;
		info.description = "";
		NativeConnection.itemInfos.put(1001, info);
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 5, 501, 0 }));
		GameRun.startOnIsland();
		ItemManager.getInstance().addOrMergeItem(new Item(1001, 501, (byte) 1, (short) 1));
		NativeConnection.requests().clear();

		ShortcutManagerTest.tapSlot(0, 0);
		assertEquals(501, PlayerActor.getInstance().getWeaponItemId());
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().stream().anyMatch(r -> r.startsWith("equipChange(501, ")));
		assertEquals("<Sword>" + ISFramework.getString("equiped"), GameRun.lastChat());
	}

	/** Armour (category 20) goes to slot 0 and an accessory (36) to slot 1, as the equip screen's tabs read them. */
	@Test
	public void armourAndAccessoryGoToTheirOwnSlots() throws IOException {
		for (int[] kind : new int[][] { { 1020, 20 }, { 1036, 36 } }) {
			ItemInfo info = new ItemInfo();
			info.name = "Item" + kind[1];
			info.category = kind[1];
			info.description = "";
			NativeConnection.itemInfos.put(kind[0], info);
		}
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 5, 601, 0 }, new int[] { 1, 5, 602, 0 }));
		GameRun.startOnIsland();
		ItemManager.getInstance().addOrMergeItem(new Item(1020, 601, (byte) 1, (short) 1));
		ItemManager.getInstance().addOrMergeItem(new Item(1036, 602, (byte) 1, (short) 1));
		NativeConnection.requests().clear();

		ShortcutManagerTest.tapSlot(0, 0);
		ShortcutManagerTest.tapSlot(0, 1);
		assertEquals(601, PlayerActor.getInstance().getEquipSlot(0));
		assertEquals(602, PlayerActor.getInstance().getEquipSlot(1));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("equipChange(4001, 601, 602, 0, 0, 0, 0, 0, 0, 1)"));
	}

	/** A level-up under the level cap congratulates a tenth level (20), not the attack power (30). */
	@Test
	public void aLevelUpCongratulatesTheTenthLevelNotTheAttackPower() {
		GameRun.startOnIsland();
		NativeConnection.enviromentValues.put(AccountManager.EnvironmentValue.ENV_LEVELCAP.ordinal(), 100);
		PlayerActor player = PlayerActor.getInstance();
		short one = 1;
		try {
			player.level = 19;
			player.setStats(one, one, one, one, one, one, one, (short) 137, (short) 0, (short) 20);
			assertEquals(String.format(ISFramework.getString("level_up_congratulate"), 20), GameRun.lastChat());
			player.setStats(one, one, one, one, one, one, one, (short) 30, (short) 0, (short) 21);
			assertEquals(ISFramework.getString("level_up"), GameRun.lastChat());
		} finally {
			player.level = 0;
			NativeConnection.enviromentValues.clear();
		}
	}

	@Test
	public void goingToTheIslandSavesTheLoginAndConnectsAgain() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, 1, 0 }));
		GameRun.startOnIsland();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		prefs.edit().putInt("SELECT_SERVER", 2).putInt("WORLD_NUMBER", 3).commit();
		NativeConnection.requests().clear();

		ShortcutManagerTest.tapSlot(0, 0);
		GameRun.frames(1);
		assertEquals(PlayerActor.getInstance().getTargetId(), prefs.getInt("PREV_LOGIN_AVATAR_UUID", -9));
		assertEquals(2, prefs.getInt("PREV_LOGIN_SERVER", -9));
		assertEquals(3, prefs.getInt("PREV_LOGIN_WORLD", -9));
		assertTrue(prefs.getBoolean("IS_PREV_LOGIN_ISLAND", false));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("closeConnectServer()"));
		assertTrue(SceneManager.getInstance().isCurrent(IslandConnectScene.class));
	}

	@Test
	public void autoAttackSlotSwitchesItOffAndOnAndKeepsTheChoicePerCharacter() throws IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 11, 11, 0 }));
		GameRun.startOnIsland();
		PlayerActor player = PlayerActor.getInstance();
		String key = PlayerData.KEYS[28] + player.getTargetId();
		boolean on = player.isAutoAttackOn();

		ShortcutManagerTest.tapSlot(0, 0);
		assertEquals(!on, player.isAutoAttackOn());
		assertEquals(on ? 1 : 0, PlayerData.getInstance().getInt(key));
		assertEquals(String.format(ISFramework.getString("change_passive_skill"), ISFramework.getString("auto_normal_attack"),
				ISFramework.getString(on ? "log_off" : "log_on")), GameRun.lastChat());
		ShortcutManagerTest.tapSlot(0, 0);
		assertEquals(on, player.isAutoAttackOn());
		assertEquals(on ? 0 : 1, PlayerData.getInstance().getInt(key));
	}

	/** A skill aimed at a party member out of its range walks there and is used on arrival; its cooldown then holds the next use. */
	@Test
	public void skillOutOfRangeIsUsedAfterTheWalk() throws Exception {
		GameRun.startOnIsland();
		PlayerActor player = PlayerActor.getInstance();
		Monster ann = new Monster();
		ann.setPositionXZ(player.getPosition().x + 30, player.getPosition().z);
		ActorRegistry.getInstance().getActors().put(77, ann);
		CharacterStats heal = new CharacterStats();
		heal.setLevel(100);
		heal.setCooldown(100);
		NativeConnection.characterStats.put(100, heal);
		// skill 100 aimed at a player (target type 2); nothing in the build fills the target table
		TargetRegistry.TargetInfo target = new TargetRegistry.TargetInfo();
		target.skillId = 100;
		target.skillLevel = 1;
		Field targets = TargetRegistry.class.getDeclaredField("targets");
		targets.setAccessible(true);
		((Map) targets.get(TargetRegistry.getInstance())).put("100,2", target);
		GameController.getInstance().setTarget(77, 2);
		// the item delay an earlier equip may have left runs out first
		GameRun.frames(300);
		NativeConnection.requests().clear();

		// as the status bar uses the current shortcut's skill
		player.performSkill(100, true, true);
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().contains("skillUse(77, 0, 100, 1)"));
		GameRun.frames(300);
		int use = NativeConnection.requests().indexOf("skillUse(77, 0, 100, 1)");
		assertTrue(NativeConnection.requests().toString(), use > 0);
		// the position where it is cast goes first
		assertTrue(NativeConnection.requests().get(use - 1).startsWith("playerMove("));
		// the skill's cooldown (its record's, 10 s) holds the next use
		player.transformTo(100, 1);
		assertEquals(ISFramework.getString("not_reused"), GameRun.lastChat());
	}

	/** A learned skill used on a party member in its reach (the record's speed) is cast where the player stands. */
	@Test
	public void skillInReachIsCastWithoutAWalk() {
		GameRun.startOnIsland();
		PlayerActor player = PlayerActor.getInstance();
		float x = player.getPosition().x;
		Monster ann = new Monster();
		ann.setPositionXZ(x + 30, player.getPosition().z);
		ActorRegistry.getInstance().getActors().put(77, ann);
		CharacterStats skill = new CharacterStats();
		skill.setLevel(7002);
		skill.setState(5);
		skill.setSpeed(40);
		BattleEffectHandler.getInstance().getActiveSkills().add(skill);
		GameController.getInstance().setTarget(77, 2);
		GameRun.frames(300);
		NativeConnection.requests().clear();

		// as the shortcut bar's skill slot does
		player.transformTo(7002, 1);
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("skillContinue(77, 0, 7002, 1)"));
		assertEquals(x, player.getPosition().x, 0.01F);
		// the cast ends here, not in the next test
		GameRun.frames(300);
	}
}

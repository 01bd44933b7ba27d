package app.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.actor.ActorRegistry;
import app.group.CourseListMenu;
import app.math.Vector3;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.ui.party.ChatLog;
import game.battle.Monster;
import game.battle.PlayerActor;

/**
 * J16: a skill result shown in the chat log. The code has no handoff (no server member returns a
 * result and nothing selects an entry point), so the test hands one result to an entry point as
 * that handoff would, with the monster the engine would have placed.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillEffectApplierTest {
	@SuppressWarnings("unchecked")
	public static void placeMonster(int id) throws Exception {
		Field monsters = MonsterManager.class.getDeclaredField("monsters");
		monsters.setAccessible(true);
		((Map<Integer, BattleSession>) monsters.get(MonsterManager.getInstance())).put(id, new BattleSession());
	}

	@Test
	public void aSkillHitOnAMonsterIsAnnouncedWithItsDamage() throws Exception {
		GameRun.startOnIsland();
		placeMonster(900);
		CharacterStats skill = new CharacterStats();
		skill.setName("Fire Ball");
		int self = PlayerActor.getInstance().getTargetId();
		EventList result = new EventList(self, (byte) 0, 1);
		result.addEvent((byte) 1, 900, 120);
		SkillEffectApplier.getInstance().processSkillEntries(false, false, 0, skill, PlayerActor.getInstance(), result);
		String log = "";
		for (Object entry : ChatLog.getInstance().getEntries()) {
			log += ((ChatLog.LogEntry) entry).getText() + "\n";
		}
		assertTrue(log, log.contains(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), "Fire Ball")));
		assertTrue(log, log.contains(String.format(ISFramework.getString("format_skill_give_damage"), 120, "")));
	}

	/** A skill whose effect plays twice on each hit keeps its id and effect for the later hits and its sound (which takes the skill). */
	@Test
	public void aTwiceShownEffectLeavesTheSkillForTheLaterHits() throws Exception {
		GameRun.startOnIsland();
		placeMonster(900);
		placeMonster(901);
		CharacterStats skill = new CharacterStats();
		skill.setName("Twin Shot");
		skill.setLevel(7100);
		skill.setStep(5);
		int self = PlayerActor.getInstance().getTargetId();
		EventList result = new EventList(self, (byte) 0, 1);
		result.addEvent((byte) 1, 900, 120);
		result.addEvent((byte) 1, 901, 80);
		SkillEffectApplier.getInstance().applySkillDamageWithDelay(false, false, 0, skill, PlayerActor.getInstance(), result);
		assertEquals(7100, skill.getLevel());
		assertEquals(5, skill.getStep());
	}

	/** A rush hit puts the player 4 units from the monster's given place (x, z in 1/256) and tells the server. */
	@Test
	public void aRushHitPutsThePlayerBesideTheMonster() throws Exception {
		GameRun.startOnIsland();
		placeMonster(900);
		PlayerActor.getInstance().position = new Vector3(0.0F, 0.0F, 0.0F);
		int self = PlayerActor.getInstance().getTargetId();
		EventList result = new EventList(self, (byte) 0, 1);
		result.addEvent((byte) 21, self, (8 << 24) | (16 << 8));
		result.addEvent((byte) 22, 900, (10 << 24) | (20 << 8));
		result.addEvent((byte) 1, 900, 120);
		NativeConnection.requests().clear();
		SkillEffectApplier.getInstance().applyMoveAttackSkill(false, false, 0, new CharacterStats(), PlayerActor.getInstance(), result);
		assertEquals(List.of("playerMove(10.0, 16.0)"), NativeConnection.requests());
	}

	/** A support skill the player casts on another character names the character first, then the skill, as the other appliers' cast lines do. */
	@Test
	public void aCastOnAnotherCharacterNamesTheTargetThenTheSkill() {
		GameRun.startOnIsland();
		ActorRegistry.getInstance().getActors().put(77, new Monster() {
			{
				name = "Alice";
			}
		});
		CharacterStats skill = new CharacterStats();
		skill.setName("Heal");
		int self = PlayerActor.getInstance().getTargetId();
		EventList result = new EventList(self, (byte) 0, 1);
		result.addEvent((byte) 0, 77, 0);
		SkillEffectApplier.getInstance().applyReactiveSkill(false, false, 0, skill, PlayerActor.getInstance(), result);
		SkillEffectApplier.getInstance().applySkillAccelerate(false, false, 0, skill, PlayerActor.getInstance(), result);
		SkillEffectApplier.getInstance().applyResurrectionSkills(false, false, 0, skill, PlayerActor.getInstance(), result);
		String line = String.format(ISFramework.getString("format_skill_cast_on"), "Alice", "Heal");
		List<?> entries = ChatLog.getInstance().getEntries();
		for (int i = 1; i <= 3; i++) {
			assertEquals(line, ((ChatLog.LogEntry) entries.get(entries.size() - i)).getText());
		}
		ActorRegistry.getInstance().removeActor(77);
	}

	/** The hit count of the player's own multi-hit result is a row of the buff list (CourseListMenu), which reads it from BattleEffectHandler. */
	@Test
	public void theOwnMultiHitCountIsListedWithTheBuffs() {
		GameRun.startOnIsland();
		int self = PlayerActor.getInstance().getTargetId();
		EventList result = new EventList(self, (byte) 0, 1);
		result.addEvent((byte) 3, self, 57);
		SkillEffectApplier.getInstance().applyMultiHitSkill3(false, false, 0, new CharacterStats(), PlayerActor.getInstance(), result);
		CourseListMenu list = new CourseListMenu();
		list.loadResources();
		list.rebuildList(true);
		boolean listed = NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" 57"));
		BattleEffectHandler.getInstance().setHitCount(0);
		assertTrue(NativeGraphics.getFrameLog().toString(), listed);
	}

	/** J17: a server message naming a party member by its argument index, as it does an actor (VICINAGE0), shows the member's name. */
	@SuppressWarnings("unchecked")
	@Test
	public void aServerMessageNamesThePartyMemberOfItsArgument() {
		GameRun.startOnIsland();
		PlayerState.getInstance().getParty().setEntry(77, "Alice", (short) 1, (short) 1, (char) 1, 0);
		ServerMessages.MessageEntry entry = new ServerMessages.MessageEntry();
		entry.text = "(PARTY0) joined";
		ServerMessages.messageTable = new java.util.HashMap();
		ServerMessages.messageTable.put(6, entry);
		ServerMessages.displayMessageCode((short) 6, new int[] { 77 });
		String last = GameRun.lastChat();
		assertTrue(last, last.equals("Alice joined"));
	}
}

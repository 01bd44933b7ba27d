package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actor.ActorRegistry;
import app.skill.BattleEffectHandler;
import app.skill.CharacterStats;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.ItemManager;
import app.skill.PlayerState;
import app.ui.party.ChatLog;
import game.battle.CharacterState;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;

/**
 * J14: chat macros in a fixed phrase (shortcut slot type 14 sends phrase id-1 through
 * FixedPhraseRegistry, which hands the line to ChatMacro) and the skill queue they fill.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMacroTest {
	/** Shortcut data of mode 1 whose first slot sends fixed phrase 0 (type 14, id 1). */
	static byte[] phraseSlot() throws IOException {
		return slotData(14, 1);
	}

	/** Shortcut data of mode 1 with one slot (type, id) first. */
	static byte[] slotData(int type, int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeByte(1);
		for (int i = 0; i < 15; i++) {
			out.writeByte(i == 0 ? type : 0);
			out.writeInt(i == 0 ? id : 0);
			out.writeShort(0);
		}
		return bytes.toByteArray();
	}

	/** Starts on the island with the phrase as fixed phrase 0, which the first slot sends. */
	static void start(String phrase) throws IOException {
		NativeConnection.clientDataBins.put(100, phraseSlot());
		// startOnIsland's login preparation resets the ready state, so it is set from the looper
		new Handler(Looper.getMainLooper()).post(() -> NativeConnection.clientDataBinChecknet = 1);
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putString("FIXED_PHRASE0", phrase).commit();
		GameRun.startOnIsland();
		NativeConnection.requests().clear();
		ChatLog.getInstance().clear();
	}

	@After
	public void leave() {
		GameRun.resetPlayer();
	}

	static void tapPhrase() {
		ShortcutManagerTest.tapSlot(0, 0);
	}

	/** Taps the first slot of the shortcut bar. */
	static boolean chatHas(String text) {
		for (Object o : ChatLog.getInstance().getEntries()) {
			if (((ChatLog.LogEntry) o).getText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** The chat requests sent so far. */
	static List<String> chatRequests() {
		List<String> sent = new ArrayList<String>();
		for (String r : NativeConnection.requests()) {
			if (r.startsWith("sendChat(")) {
				sent.add(r);
			}
		}
		return sent;
	}

	/** The skill requests sent so far (cast start skillContinue, use skillUse). */
	static List<String> skillRequests() {
		List<String> sent = new ArrayList<String>();
		for (String r : NativeConnection.requests()) {
			if (r.startsWith("skill")) {
				sent.add(r);
			}
		}
		return sent;
	}

	/** A learned skill (id 100, learned level 3, target type 5: a player) whose name the @skill macro finds. */
	static void learnHeal() {
		CharacterStats heal = new CharacterStats();
		heal.setName("heal");
		heal.setLevel(100);
		heal.setSlot(3);
		heal.setType(1);
		heal.setState(5);
		BattleEffectHandler.getInstance().getActiveSkills().add(heal);
	}

	@Test
	public void channelMacroSendsOnItsChannelAndRefusesPartyChatWithoutParty() throws IOException {
		start("@sa hello @p hi");
		tapPhrase();
		assertEquals(Arrays.asList("sendChat(1, hello)"), chatRequests());
		assertTrue(chatHas(ISFramework.getString("party_chat_error2")));
	}

	@Test
	public void queuedSkillsGoOutTwoSecondsApart() throws IOException {
		start("@skill heal 1 me @skill heal 1 pt1");
		learnHeal();
		PlayerState.getInstance().getParty().setEntry(77, "Ann", (short) 1, (short) 10, (char) 1, 0);
		// Ann's character beside the player (no code of the build adds other characters)
		Monster ann = new Monster();
		ann.setPositionXZ(PlayerActor.getInstance().getPosition().x, PlayerActor.getInstance().getPosition().z);
		ActorRegistry.getInstance().getActors().put(77, ann);
		tapPhrase();
		GameRun.frames(2);
		int self = PlayerActor.getInstance().getTargetId();
		assertEquals(self, GameController.getInstance().getTargetId());
		assertEquals(10, GameController.getInstance().getTargetType());
		// the cast starts at once; the skill is used when the cast motion has played
		String start1 = "skillContinue(" + self + ", 0, 100, 1)";
		assertEquals(Arrays.asList(start1), skillRequests());
		GameRun.frames(108); // about 1.8 s: the second skill still waits
		assertEquals(self, GameController.getInstance().getTargetId());
		assertEquals(Arrays.asList(start1, "skillUse(" + self + ", 0, 100, 1)"), skillRequests());
		GameRun.frames(20);
		assertEquals(77, GameController.getInstance().getTargetId());
		assertEquals(2, GameController.getInstance().getTargetType());
		GameRun.frames(40);
		assertEquals(Arrays.asList(start1, "skillUse(" + self + ", 0, 100, 1)", "skillContinue(77, 0, 100, 1)", "skillUse(77, 0, 100, 1)"),
				skillRequests());
		assertFalse(chatHas(ISFramework.getString("not_reused")));
	}

	/** The macro's words are lower-cased: a skill whose name has capitals is found all the same. */
	@Test
	public void aSkillNameWithCapitalsIsFound() throws IOException {
		start("@skill Heal 1 me");
		learnHeal();
		((CharacterStats) BattleEffectHandler.getInstance().getActiveSkills().lastElement()).setName("Heal");
		tapPhrase();
		GameRun.frames(2);
		assertFalse(chatHas(ISFramework.getString("skill_not_exist")));
	}

	@Test
	public void unknownSkillBadTargetOrLevelUnknownEquipClosedApostoriaAndAMissingLevelAreRefused() throws IOException {
		start("@skill nope 1 me @skill heal 1 pt9 @skill heal 0 me @eq ghost @ap 2 @skill heal");
		learnHeal();
		tapPhrase();
		GameRun.frames(2);
		assertTrue(chatHas(ISFramework.getString("skill_not_exist")));
		assertTrue(chatHas(ISFramework.getString("skill_error_target")));
		assertTrue(chatHas(ISFramework.getString("skill_error_level")));
		assertTrue(chatHas(String.format(ISFramework.getString("not_exist_equip"), "ghost")));
		// nothing in the code opens the apostoria, so a page change is always refused
		assertTrue(chatHas(ISFramework.getString("apostoria_not_open")));
		assertTrue(chatHas(ISFramework.getString("error_skill_macro")));
		assertEquals(0, chatRequests().size());
	}

	@Test
	public void equipMacroEquipsTheNamedItem() throws IOException {
		ItemInfo sword = new ItemInfo();
		sword.id = 700;
		sword.name = "Sword";
		sword.category = 20;
		sword.description = "";
		NativeConnection.itemInfos.put(700, sword);
		// the server's item name search: one record (id, name)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(700);
		out.writeUTF("Sword");
		NativeConnection.itemSearchResults.put("Sword", bytes.toByteArray());
		start("@eq Sword");
		// the sword in the bag (uid 1234); no code fills the bag from the server
		Item item = new Item(700, 1234, (byte) 0, (short) 1);
		item.setName("Sword");
		item.setCategory(20);
		ItemManager.getInstance().addOrMergeItem(item);
		tapPhrase();
		assertTrue(chatHas("<Sword>" + ISFramework.getString("equiped")));
		// one equip change for the line, the sword (category 20, uid 1234) in the armour slot 0
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().contains("equipChange(4001, 1234, 0, 0, 0, 0, 0, 0, 0, 1)"));
		assertEquals(0, chatRequests().size());
	}

	/** An item the bag holds and the server's name search knows (one record: id, name). */
	static void knownItem(int id, String name, int category, int flags) throws IOException {
		ItemInfo info = new ItemInfo();
		info.id = id;
		info.name = name;
		info.category = category;
		info.flags = flags;
		info.description = "";
		NativeConnection.itemInfos.put(id, info);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(id);
		out.writeUTF(name);
		NativeConnection.itemSearchResults.put(name, bytes.toByteArray());
	}

	/** @aw puts a dress-up weapon of the main weapon's kind in the dress-up weapon slot 8 (its "0" takes slot 8 off); @ac an accessory in slot 4; @avoff takes the dress-up off. */
	@Test
	public void awakenMacroPutsTheDressUpWeaponInSlotEight() throws IOException {
		knownItem(701, "Blade", 19, 8); // a sword the main weapon slot takes (untradeable)
		knownItem(702, "Costume", 24, 0); // a dress-up sword, same slot kind
		knownItem(703, "Ring", 36, 0); // an accessory, for @ac
		start("@eq Blade @aw Costume @ac Ring");
		ItemManager.getInstance().addOrMergeItem(new Item(701, 1301, (byte) 0, (short) 0));
		ItemManager.getInstance().addOrMergeItem(new Item(702, 1302, (byte) 0, (short) 0));
		ItemManager.getInstance().addOrMergeItem(new Item(703, 1303, (byte) 0, (short) 0));
		tapPhrase();
		assertEquals(1301, PlayerActor.getInstance().getWeaponItemId());
		assertEquals(1302, PlayerActor.getInstance().getEquipSlot(8));
		assertEquals(1303, PlayerActor.getInstance().getEquipSlot(4));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().get(0).endsWith(", 1302, 1)"));

		// @avoff takes the dress-up off again
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putString("FIXED_PHRASE0", "@avoff").commit();
		tapPhrase();
		assertEquals(0, PlayerActor.getInstance().getEquipSlot(8));
	}

	/** A skill refused where the walk to its target ends (7083 without its condition) leaves the player standing. */
	@Test
	public void skillRefusedAtTheEndOfTheWalkLeavesThePlayerStanding() throws IOException {
		start("@skill song 1 pt1");
		CharacterStats song = new CharacterStats();
		song.setName("song");
		song.setLevel(7083);
		song.setSlot(3);
		song.setType(1);
		song.setState(5);
		BattleEffectHandler.getInstance().getActiveSkills().add(song);
		PlayerState.getInstance().getParty().setEntry(77, "Ann", (short) 1, (short) 10, (char) 1, 0);
		PlayerActor player = PlayerActor.getInstance();
		Monster ann = new Monster();
		ann.setPositionXZ(player.getPosition().x + 20, player.getPosition().z);
		ActorRegistry.getInstance().getActors().put(77, ann);
		tapPhrase();
		GameRun.frames(200);
		assertTrue(ann.getPosition().x - player.getPosition().x < 2);
		assertTrue(chatHas(ISFramework.getString("skill_cant_use")));
		assertEquals(CharacterState.ActionType.STOP.ordinal(), player.character.getActionType());
	}
}

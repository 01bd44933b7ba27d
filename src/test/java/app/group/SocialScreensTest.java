package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.AvatarNameCache;

/** Issue 13: the friend list, blacklist, party and online-status windows (J20-J23). */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
	/** The blacklist window (53) open on the server's list of these entries. */
	static void openBlacklist(BlacklistEntry... entries) {
		NativeConnection.blacklist.clear();
		NativeConnection.blacklist.addAll(java.util.Arrays.asList(entries));
		Ui.start(53);
		Ui.listArea("/ui/target_command.dat", "viewport", "scroll_hit", "singlesize", 6, "PC%d_str", "no_str%d");
		Ui.open(53);
	}

	/** n entries P0, P1 ... with ids from 600. */
	static BlacklistEntry[] numbered(int n) {
		BlacklistEntry[] entries = new BlacklistEntry[n];
		for (int i = 0; i < n; i++) {
			entries[i] = new BlacklistEntry(600 + i, "P" + i);
		}
		return entries;
	}

	/** A name typed into the open add entry and confirmed is refused with the message of this key, which is closed. */
	static void addIsRefused(String typed, String key) {
		Ui.typeInField(typed);
		GameRun.tapText(ISFramework.getString("determine"));
		GameRun.frames(1);
		assertTrue(Ui.drawn(ISFramework.getString(key)));
		GameRun.tapText(ISFramework.getString("close"));
	}

	/** J21: the server's blacklist is drawn; a name is added after the name lookup and a confirm. */
	@Test
	public void blacklistShowsTheServerListAndAddsAPlayerByName() {
		openBlacklist(new BlacklistEntry(501, "Alice"));
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Alice"));

		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		Ui.typeInField("777");
		GameRun.tapText(ISFramework.getString("determine"));
		assertTrue(NativeConnection.requests().contains("sendRequestAvatarNameIgnoreDeleteAvatar(777)"));
		AvatarNameCache.getInstance().setName(777, "Bob");
		GameRun.frames(2);
		GameRun.tapText(ISFramework.getString("determine"));
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("customerBlackListAdd(777, )"));
	}

	/** J21: a quick tap (press and lift in one frame) on the add confirm's determine adds the player once, with one chat line. */
	@Test
	public void aQuickTapOnTheAddConfirmAddsThePlayerOnce() {
		openBlacklist();
		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		AvatarNameCache.getInstance().setName(778, "Cid");
		Ui.typeInField("778");
		GameRun.tapText(ISFramework.getString("determine"));
		GameRun.frames(1);
		app.ui.party.ChatLog.getInstance().clear();
		int[] determine = Ui.textAt(ISFramework.getString("determine"));
		GameRun.quickTapAt(determine[0] + 2, determine[1] + 2);
		assertEquals(NativeConnection.requests().toString(), 1, java.util.Collections.frequency(NativeConnection.requests(), "customerBlackListAdd(778, )"));
		assertEquals(1, app.ui.party.ChatLog.getInstance().getEntries().size());
	}

	/** J21: with a full blacklist the row numbers stay white (they took the grey of the dimmed add label), as the friend list draws its numbers. */
	@Test
	public void aFullBlacklistDrawsItsRowNumbersWhite() {
		openBlacklist(numbered(100));
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" #ffffffff 1")));
	}

	/**
	 * J21: a double tap on a row opens its delete frame; yes erases the entry on the server. Then one
	 * tap on the entry that moves up into its row only selects it (it was read as a third tap: the
	 * delete frame opened).
	 */
	@Test
	public void blacklistRemovesARowAfterADoubleTap() {
		openBlacklist(new BlacklistEntry(501, "Alice"), new BlacklistEntry(502, "Bob"));
		Ui.tapRow(0);
		Ui.tapRow(0);
		GameRun.frames(1);
		GameRun.tap("/ui/target_command.dat", "button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("customerBlackListErase(501)"));
		NativeConnection.blacklist.remove(0);
		GameRun.frames(2);
		Ui.tapRow(0);
		GameRun.frames(1);
		assertFalse(Ui.drawn(ISFramework.getString("delete")));
	}

	/** J21: another finger's tap beside the list (on the layout's title) leaves the held row's press: its lift is the second tap, which opens the delete frame. */
	@Test
	public void anotherFingersTapLeavesTheHeldRowsPress() {
		openBlacklist(new BlacklistEntry(501, "Alice"));
		Ui.tapRow(0);
		int[] row = { Ui.LIST_X + 200, Ui.LIST_Y + Ui.ROW / 2 };
		int[] title = NativeUImanager.partRect("/ui/target_command.dat", "title_center0");
		int[] beside = { title[0] + 1, title[1] + 1 };
		int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, row[0], row[1]);
		ShortcutManagerTest.twoFingers(android.view.MotionEvent.ACTION_POINTER_DOWN | second, row, beside);
		ShortcutManagerTest.twoFingers(android.view.MotionEvent.ACTION_POINTER_UP | second, row, beside);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, row[0], row[1]);
		GameRun.frames(2);
		assertTrue(Ui.drawn(ISFramework.getString("delete")));
	}

	/**
	 * J21: a list takes a press only at its own touch event: after a row's quick tap beside another
	 * finger's lift (a frame whose later events repeat the press), a swipe from outside onto the
	 * list does not scroll it (the press read again left the list held with no finger down).
	 */
	@Test
	public void aSwipeFromOutsideAfterTwoFingersDoesNotScrollTheList() {
		openBlacklist(numbered(10));
		int[] field = { 5000, 5000 };
		int[] row = { Ui.LIST_X + 200, Ui.LIST_Y + Ui.ROW / 2 };
		int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, field[0], field[1]);
		GameRun.frames(1);
		ShortcutManagerTest.twoFingers(android.view.MotionEvent.ACTION_POINTER_DOWN | second, field, row);
		ShortcutManagerTest.twoFingers(android.view.MotionEvent.ACTION_POINTER_UP | second, field, row);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, field[0], field[1]);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, field[0], field[1]);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, row[0], Ui.LIST_Y + Ui.ROW * 5 + Ui.ROW / 2);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, row[0], row[1]);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, row[0], row[1]);
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("P0"));
	}

	/** J21: the player's own character, a listed one and an unknown name are refused; with 100 entries the add button opens nothing. */
	@Test
	public void blacklistRefusesTheOwnCharacterAndAFullList() {
		NativeConnection.blacklist.clear();
		// in customer mode a name is checked against the customer list
		NativeConnection.customerBlacklist.clear();
		NativeConnection.customerBlacklist.add(new BlacklistEntry(501, "Alice"));
		NativeConnection.getOwnCharacters().add(new game.battle.Monster() {
			{
				id = 900;
			}
		});
		Ui.start(53);
		Ui.open(53);
		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		addIsRefused("900", "blacklist_my_chara_failed");
		// so is a name already listed
		addIsRefused("501", "blacklist_fail");
		NativeConnection.customerBlacklist.clear();
		// and a name that finds no character
		addIsRefused("abc", "blacklist_add_non");
		GameRun.tapText(ISFramework.getString("cancel"));

		for (int i = 0; i < 100; i++) {
			NativeConnection.blacklist.add(new BlacklistEntry(1000 + i, "P" + i));
		}
		GameRun.frames(2);
		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		assertFalse(Ui.drawn(ISFramework.getString("blacklist_add_text")));
	}

	/** J21: the system slot (8) of the server's shortcut data opens the blacklist; the window's back closes it. */
	@Test
	public void systemSlotOpensTheBlacklistAndItsBackButtonClosesIt() {
		openBlacklist();
		assertEquals(53, SceneManager.getSceneId());
		assertTrue(NativeGraphics.getFrameLog().toString(),
				NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(ISFramework.getString("black_list"))));

		GameRun.tap("/ui/target_command.dat", "left_button_hit0");
		GameRun.frames(2);
		// The back id (8) has no screen here: the host is back on the field.
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	static void friends() {
		app.skill.PlayerState.getInstance().getNearby().clearEntries();
		app.skill.PlayerState.getInstance().getNearby().setEntry(11, "Zed", (short) 1, (short) 10, (char) 1, 0);
		app.skill.PlayerState.getInstance().getNearby().setEntry(12, "Amy", (short) 1, (short) 10, (char) 0, 0);
	}

	/** The friend window (43) opened in the default order over a six-row list. */
	static void openFriendList() {
		PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", 0);
		Ui.listArea("/ui/target_command.dat", "viewport", "scroll_hit", "singlesize", 6, "PC%d_str", "no_str%d", "PC%d_icon");
		Ui.open(43);
	}

	static int rowOf(String name) {
		for (String e : NativeGraphics.getFrameLog()) {
			if (e.startsWith("text " + Ui.LIST_X + ",") && e.contains(" " + name)) {
				return (Integer.parseInt(e.split(" ")[1].split(",")[1]) - Ui.LIST_Y) / Ui.ROW;
			}
		}
		return -1;
	}

	/** J20: friends are asked for their status, the sort is cycled and saved, a tell goes to the picked friend. */
	@Test
	public void friendListShowsStatusSortsAndSendsATell() {
		Ui.start(43);
		friends();
		// the player (rank 1) and Zed are in one guild
		app.skill.CharacterList roster = app.skill.PlayerState.getInstance().getRoster();
		roster.clearEntries();
		roster.setEntry(game.battle.PlayerActor.getInstance().getTargetId(), "Me", (short) 1, (short) 1, (char) 1, 0);
		roster.setEntry(11, "Zed", (short) 2, (short) 20, (char) 1, 0);
		openFriendList();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("RequestMultiPlayerOnlineStatus([11, 12], 2)"));
		// The server's reply to the request, and the player's option to show statuses (its screen is not in the code).
		app.skill.OnlineStatusManager.getInstance().setShownOnMap(0);
		app.skill.OnlineStatusManager.getInstance().setMultiStatus(11, (short) 2);
		app.skill.OnlineStatusManager.getInstance().setInitialized(true);
		GameRun.frames(2);
		assertEquals(0, rowOf("Zed"));

		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		assertEquals(2, PlayerData.getInstance().getInt("FRIEND_SORT_STATUS"));
		assertEquals(0, rowOf("Amy"));
		assertEquals(1, rowOf("Zed"));

		Ui.tapRow(1);
		GameRun.frames(2);
		assertTrue(Ui.drawn(app.skill.OnlineStatusManager.statusNames[2]));
		// Zed is a guild member: the guild button is lit, though the player's rank alone would dim it
		String guildLabel = ISFramework.getString("targetmenu_guild");
		assertTrue(NativeGraphics.getFrameLog().stream().anyMatch(e -> e.contains(" #ffffffff ") && e.endsWith(" " + guildLabel)));
		GameRun.tap("/ui/target_command.dat", "button_hit0");
		GameRun.type("hello");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendChat(3, hello, 11)"));
	}

	/** J20: a letter is addressed to the picked friend; remove and the party invite ask first, then tell the server. */
	@Test
	public void friendLetterAndRemove() {
		Ui.start(43);
		friends();
		openFriendList();
		Ui.tapRow(1);
		GameRun.frames(1);
		// Letters need the paid course: the free course is refused.
		LetterMenu.recipientId = 0;
		GameRun.tap("/ui/target_command.dat", "button_hit1");
		assertEquals(0, LetterMenu.recipientId);
		GameRun.setPaidCourse(true);
		GameRun.tap("/ui/target_command.dat", "button_hit1");
		assertEquals(12, LetterMenu.recipientId);

		GameRun.tap("/ui/target_command.dat", "button_hit4");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("friendRemove(12)"));
		assertEquals(-1, rowOf("Amy"));

		// the party invite asks first too
		Ui.tapRow(0);
		GameRun.tap("/ui/target_command.dat", "button_hit2");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestPartyInvite(11)"));
	}

	/** J20: the profile button opens the picked friend's panel, which shows that friend's tells and no other's. */
	@Test
	public void friendProfileShowsThatFriendsTellsOnly() {
		Ui.start(43);
		friends();
		openFriendList();
		app.ui.party.ChatLog.getInstance().addMessage(3, 12, "Amy: hi");
		app.ui.party.ChatLog.getInstance().addMessage(3, 11, "Zed: yo");
		Ui.tapRow(1);
		GameRun.tap("/ui/target_command.dat", "button_hit6");
		GameRun.frames(1);
		// what is drawn over the panel's dark box (the field's chat log beneath shows both lines)
		String log = String.join("\n", NativeGraphics.getFrameLog());
		int box = log.indexOf(" #d0000000");
		assertTrue(log, box >= 0 && log.substring(box).contains(" Amy: hi"));
		assertFalse(log.substring(box).contains(" Zed: yo"));
	}

	/** J20: in a group, the group button invites the picked online friend at once, says so and goes back to the field. */
	@Test
	public void friendIsInvitedToThePlayersGroup() {
		Ui.start(43);
		friends();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.reset();
		group.groupId = 81;
		group.rank = 8;
		openFriendList();
		Ui.tapRow(0);
		GameRun.tap("/ui/target_command.dat", "button_hit5");
		GameRun.frames(2);
		group.reset(); // the shared group state put back before the checks
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestGroupInviteNew(11)"));
		String zed = app.skill.PlayerState.getInstance().getNearby().findEntry(11).getDisplayName();
		assertEquals(String.format(ISFramework.getString("group_invite_target"), zed), GameRun.lastChat());
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	/** A quick tap (press and release in one frame) on the letter button of the free course tells the refusal once. */
	@Test
	public void aQuickTapOnARefusedLetterTellsOnce() {
		Ui.start(43);
		GameRun.setPaidCourse(false);
		friends();
		Ui.listArea("/ui/target_command.dat", "viewport", "scroll_hit", "singlesize", 6, "PC%d_str", "no_str%d", "PC%d_icon");
		Ui.open(43);
		Ui.tapRow(1);
		app.ui.party.ChatLog.getInstance().clear();
		GameRun.quickTap("/ui/target_command.dat", "button_hit1");
		assertEquals(1, app.ui.party.ChatLog.getInstance().getEntries().size());
	}

	/** J20: in the status order a new status reply regroups the list; back in the default order it does not. */
	@Test
	public void friendStatusOrderFollowsTheSortCycle() {
		Ui.start(43);
		friends();
		app.skill.PlayerState.getInstance().getNearby().setEntry(13, "Bob", (short) 1, (short) 10, (char) 1, 0);
		PlayerData.getInstance().putInt("FRIEND_SORT_STATUS", 2);
		Ui.listArea("/ui/target_command.dat", "viewport", "scroll_hit", "singlesize", 6, "PC%d_str", "no_str%d", "PC%d_icon");
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		manager.setShownOnMap(0);
		manager.setMultiStatus(11, (short) 1);
		manager.setMultiStatus(13, (short) 2);
		manager.setInitialized(true);
		Ui.open(43);
		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		GameRun.frames(1);
		assertEquals(2, rowOf("Bob"));
		manager.setMultiStatus(11, (short) 2);
		manager.setMultiStatus(13, (short) 1);
		manager.setInitialized(true);
		GameRun.frames(2);
		assertEquals(1, rowOf("Bob"));

		GameRun.tap("/ui/target_command.dat", "sort_button_hit");
		manager.setInitialized(true);
		GameRun.frames(2);
		assertEquals(0, rowOf("Zed"));
	}

	/** The player leads a party with Ben (the server's party data); job names come with the game data. */
	static void party() {
		app.account.AccountManager.jobNames = new String[] { "Novice", "Fighter", "Mage", "Archer", "Cleric", "Thief", "Knight", "Wizard", "Hunter", "Priest" };
		app.skill.CharacterList party = app.skill.PlayerState.getInstance().getParty();
		party.clearEntries();
		party.setEntry(game.battle.PlayerActor.getInstance().getTargetId(), "Me", (short) 1, (short) 10, (char) 2, 0);
		party.setEntry(21, "Ben", (short) 2, (short) 10, (char) 1, 0);
	}

	/** The server's party-only area (Cave) and the state of its info request. */
	static void serveCave(int comState) {
		NativeConnection.partyOnlyAreaComState = comState;
		NativeConnection.partyOnlyAreaInfo = new app.field.PartyOnlyArea(5, "Cave", 3600, 1, 2, true, 0);
	}

	/** The server's bonus job reply: jobs 1 to count. */
	static void serveBonusJobs(int count) {
		NativeConnection.bonusJobInfo = new NativeConnection.BonusJobInfo();
		for (int j = 1; j <= count; j++) {
			NativeConnection.bonusJobInfo.jobIds.add((short) j);
		}
	}

	/** J22: the leader kicks the selected member and disbands the party, each after a yes; the empty party's menu closes. */
	@Test
	public void partyLeaderKicksAMemberAndDisbands() {
		Ui.start(41);
		party();
		Ui.open(41);
		GameRun.tap("/ui/party.dat", "pm1_hit");
		GameRun.tap("/ui/party.dat", "mw_kick_hit");
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(String.format(ISFramework.getString("format_partymenu_kick"), "Ben")));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("partyKick(21)"));

		GameRun.tap("/ui/party.dat", "mw_break_hit");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().contains("partyDissolution()"));
		// the server empties the party: the menu goes back to the field by itself
		app.skill.PlayerState.getInstance().getParty().clearEntries();
		GameRun.frames(2);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	/** J22: the party menu draws its members although no job names were loaded (nothing in the code loads them). */
	@Test
	public void partyMenuDrawsItsMembersWithoutJobNames() {
		Ui.start(41);
		party();
		// the job names as the program has them: none (party() gives some, and statics outlive a test)
		app.account.AccountManager.jobNames = new String[0];
		Ui.open(41);
		assertTrue(Ui.drawn("Ben"));
	}

	/** J22: a member who does not lead leaves the party after a yes. */
	@Test
	public void partyMemberLeavesAfterAYes() {
		Ui.start(41);
		party();
		app.skill.PlayerState.getInstance().getParty().setEntry(game.battle.PlayerActor.getInstance().getTargetId(), "Me", (short) 1, (short) 10, (char) 1, 0);
		app.skill.PlayerState.getInstance().getParty().setEntry(21, "Ben", (short) 2, (short) 10, (char) 2, 0);
		Ui.open(41);
		GameRun.tap("/ui/party.dat", "mw_escape_hit");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("partyRemove()"));
	}

	/** J22: the party-only area's info is fetched on open; its bonus jobs are asked for and shown; entering asks first. */
	@Test
	public void partyOnlyAreaShowsItsBonusJobsAndWarps() {
		Ui.start(41);
		party();
		serveCave(0);
		serveBonusJobs(9);
		Ui.open(41);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestPartyOnlyAreaInfo()"));
		GameRun.tap("/ui/party.dat", "mw_bonus_hit");
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().contains("requestPartyOnlyAreaBonusJob()"));
		// all three jobs of the group are named in the dialog's line (the party rows show Fighter and Mage anyway)
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream()
				.anyMatch(e -> e.contains("Fighter") && e.contains("Mage") && e.contains("Archer")));
		GameRun.tapText(ISFramework.getString("ok"));

		GameRun.tap("/ui/party.dat", "mw_enter_hit");
		GameRun.frames(1);
		assertTrue(Ui.drawn(ISFramework.getTextLines("warp_party_only_area")[0]));
	}

	/** J22: with a battle's monster around, create on an existing area shows its refusal; while the player attacks it, create does nothing. */
	@Test
	public void partyOnlyAreaCreateIsRefusedForAnExistingAreaAndWhileAttacking() throws Exception {
		Ui.start(41);
		party();
		serveCave(0);
		app.skill.SkillEffectApplierTest.placeMonster(901);
		app.monster.BattleSession monster = app.monster.MonsterManager.getInstance().findMonster(901);
		Ui.open(41);
		String refusal = ISFramework.getTextLines("create_party_only_area_dialog_error")[0];
		try {
			GameRun.tap("/ui/party.dat", "mw_create_hit");
			GameRun.frames(1);
			assertTrue(Ui.drawn(refusal));
			GameRun.tapText(ISFramework.getString("ok"));
			monster.setAttackState(1, 0);
			GameRun.tap("/ui/party.dat", "mw_create_hit");
			GameRun.frames(1);
			assertFalse(Ui.drawn(refusal));
		} finally {
			monster.setAttackState(0, 0);
		}
	}

	/** J22: once a created area's info arrives, the bonus job timer shows the server's new remaining time. */
	@Test
	public void partyOnlyAreaCreatedShowsTheNewBonusJobTime() throws Exception {
		Ui.start(41);
		party();
		NativeConnection.partyOnlyAreaComState = 0;
		NativeConnection.partyOnlyAreaInfo = new app.field.PartyOnlyArea(0, "", 0, 1, 2, true, 0);
		NativeConnection.bonusJobRemainingTime = 0;
		app.skill.SkillEffectApplierTest.placeMonster(902);
		Ui.open(41);
		NativeConnection.bonusJobRemainingTime = 3725;
		NativeConnection.createPartyOnlyAreaResult = 0;
		serveCave(0);
		GameRun.tap("/ui/party.dat", "mw_create_hit");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(4);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(String.format(ISFramework.getString("party_only_area_bonus_job_update_info"), 1, 2, 5)));
	}

	/** J22: the area's create wait keeps counting down through a bonus job check (its reply brings no area times). */
	@Test
	public void partyOnlyAreaWaitKeepsCountingAfterABonusJobCheck() {
		Ui.start(41);
		party();
		NativeConnection.partyOnlyAreaComState = 0;
		NativeConnection.partyOnlyAreaInfo = new app.field.PartyOnlyArea(5, "Cave", 3600, 1, 2, false, 10);
		serveBonusJobs(3);
		Ui.open(41);
		GameRun.frames(125); // 2 s
		GameRun.tap("/ui/party.dat", "mw_bonus_hit");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(String.format(ISFramework.getString("create_party_only_area_remaining_time"), 0, 0, 8)));
	}

	/** J22: a failed area info reply is asked for again, and the area shows once the server answers. */
	@Test
	public void partyOnlyAreaInfoIsAskedAgainAfterAFailure() {
		Ui.start(41);
		party();
		serveCave(2);
		Ui.open(41);
		NativeConnection.requests().clear();
		GameRun.frames(1);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("requestPartyOnlyAreaInfo()"));
		NativeConnection.partyOnlyAreaComState = 0;
		GameRun.frames(2);
		assertTrue(GameRun.drawnContaining("Cave"));
	}

	static String pref(String key) {
		return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString(key, null);
	}

	/** J23: a status row picked and the window left sends the status to the server. */
	@Test
	public void onlineStatusPickedIsSentOnLeaving() {
		Ui.start(153);
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		manager.setCurrentStatus(manager.indexToStatus(0));
		manager.saveCurrentStatus();
		Ui.listArea("/ui/online_status.dat", "status_scroll_viewport", "status_scroll_hit", "status_scroll_singlesize", 4);
		Ui.open(153);
		Ui.tapRow(2);
		GameRun.tap("/ui/online_status.dat", "left_button_hit0");
		GameRun.frames(1);
		int me = game.battle.PlayerActor.getInstance().getTargetId();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPlayerOnlineStatus(" + me + ", 2)"));
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		// the chat line names the status picked
		assertTrue(GameRun.drawnContaining(app.skill.OnlineStatusManager.statusNames[2]));
	}

	/** J23: in the lineup a tap turns a status off and a long press and drag swaps two; both are saved, the status stays. */
	@Test
	public void onlineStatusLineupEditsAreSaved() {
		Ui.start(153);
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		manager.setCurrentStatus(manager.indexToStatus(0));
		manager.saveCurrentStatus();
		Ui.listArea("/ui/online_status.dat", "status_scroll_viewport", "status_scroll_hit", "status_scroll_singlesize", 4);
		Ui.open(153);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		Ui.tapRow(1);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		assertEquals("0,-1,2,3,4,5,6,7", pref("ShortCutLineUPOnlineStatus1"));

		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		int x = Ui.LIST_X + 200;
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, x, Ui.LIST_Y + Ui.ROW / 2);
		GameRun.frames(1);
		// The list times a hold with the wall clock.
		try {
			Thread.sleep(1600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		GameRun.frames(2);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, x, Ui.LIST_Y + Ui.ROW / 2 + 2);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, x, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, x, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		assertEquals("1,0,2,3,4,5,6,7", pref("OnlineStatus1"));
		// Reset puts the default order back (row 0 again).
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		GameRun.tap("/ui/online_status.dat", "center_button_hit0");
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		assertEquals("0,1,2,3,4,5,6,7", pref("OnlineStatus1"));
		// The current status (row 0, row 1 after the swap, row 0 after the reset) moved with its slot: leaving sends no other one.
		NativeConnection.requests().clear();
		GameRun.tap("/ui/online_status.dat", "left_button_hit0");
		assertFalse(NativeConnection.requests().toString(), NativeConnection.requests().toString().contains("sendPlayerOnlineStatus"));
	}

	/** J23: the status list draws its names only inside its viewport (four rows; the fifth row drawn for scrolling is clipped). */
	@Test
	public void onlineStatusListIsClippedToItsViewport() {
		openLineup();
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		assertTrue(Ui.drawn(manager.getSlotName(3)));
		assertFalse(Ui.drawn(manager.getSlotName(4)));
	}

	/** From the start, the online-status window (153) with its lineup open. */
	private static void openLineup() {
		Ui.start(153);
		Ui.listArea("/ui/online_status.dat", "status_scroll_viewport", "status_scroll_hit", "status_scroll_singlesize", 4);
		// the rows' labels start inside the list, as each row's part does
		NativeUImanager.definePart("/ui/online_status_scroll.dat", "scroll_button_center", Ui.LIST_X + 10, Ui.LIST_Y + 10, Ui.LIST_X + 10, Ui.LIST_Y + 10);
		Ui.open(153);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
	}

	/** J23: a swipe from outside the lineup ending where a row was tapped does not toggle it again. */
	@Test
	public void onlineStatusSwipeOntoATappedRowKeepsIt() {
		openLineup();
		Ui.tapRow(1);
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, 5000, 5000);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, Ui.LIST_X + 200, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, Ui.LIST_X + 200, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		assertEquals("0,-1,2,3,4,5,6,7", pref("ShortCutLineUPOnlineStatus1"));
	}

	/** J23: a quick tap (press and lift in one frame) toggles a lineup row as a slower tap does. */
	@Test
	public void onlineStatusQuickTapTogglesARow() {
		openLineup();
		GameRun.quickTapAt(Ui.LIST_X + 200, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.tap("/ui/online_status.dat", "right_button_hit0");
		assertEquals("0,-1,2,3,4,5,6,7", pref("ShortCutLineUPOnlineStatus1"));
	}

	/** J23: a held row dragged onto the next row is drawn in its new place, not over the row after it. */
	@Test
	public void onlineStatusDraggedRowIsDrawnInItsNewPlace() throws InterruptedException {
		openLineup();
		int x = Ui.LIST_X + 200;
		GameRun.touch(android.view.MotionEvent.ACTION_DOWN, x, Ui.LIST_Y + Ui.ROW / 2);
		GameRun.frames(1);
		Thread.sleep(1600);
		GameRun.frames(2);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, x, Ui.LIST_Y + Ui.ROW / 2 + 2);
		GameRun.frames(1);
		GameRun.touch(android.view.MotionEvent.ACTION_MOVE, x, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		// the held first status now sits in row 1, above the third status (row 2)
		String held = app.skill.OnlineStatusManager.statusNames[0];
		String third = app.skill.OnlineStatusManager.statusNames[2];
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.textAt(held)[1] + Ui.ROW / 2 < Ui.textAt(third)[1]);
		GameRun.touch(android.view.MotionEvent.ACTION_UP, x, Ui.LIST_Y + Ui.ROW * 3 / 2);
		GameRun.frames(1);
		// cancelling the edit puts the default order back
		GameRun.tap("/ui/online_status.dat", "left_button_hit0");
	}

	/** Starts on the island with the status shortcut in the first slot, the default lineup and the status at index held. */
	private static void startWithTheStatusShortcutAndStatus(int index) throws java.io.IOException {
		ShortcutManagerTest.serveShortcuts(ShortcutManagerTest.layout(new int[] { 0, 13, 8, 0 }));
		// an earlier run's shortcut backup would be read instead of the server's data
		if (ISFramework.getInstance() != null) {
			new java.io.File(app.core.AssetPaths.basePath + "/shortcut/shortcut.bin").delete();
		}
		GameRun.startOnIsland();
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		// an earlier test's lineup edits stay with the manager: the default lineup
		manager.initDefaultLineup(1, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
		manager.setCurrentStatus(manager.indexToStatus(index));
		manager.saveCurrentStatus();
	}

	/** J23: the lineup shortcut steps to the next status, sends it and names it in the chat. */
	@Test
	public void statusShortcutStepsToTheNextStatusOfTheLineup() throws java.io.IOException {
		startWithTheStatusShortcutAndStatus(0);
		ShortcutManagerTest.tapSlot(0, 0);
		GameRun.frames(1);
		int me = game.battle.PlayerActor.getInstance().getTargetId();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPlayerOnlineStatus(" + me + ", 1)"));
		assertTrue(GameRun.drawnContaining(app.skill.OnlineStatusManager.statusNames[1]));
	}

	/** J23: while a reward is ready (names shown as ???) the lineup shortcut still steps from the current status to the next. */
	@Test
	public void statusShortcutStepsFromTheCurrentStatusWhileARewardIsReady() throws java.io.IOException {
		startWithTheStatusShortcutAndStatus(2);
		int threshold = app.core.GameConfig.rewardThreshold;
		app.core.GameConfig.rewardThreshold = 1;
		try {
			ShortcutManagerTest.tapSlot(0, 0);
			GameRun.frames(1);
		} finally {
			app.core.GameConfig.rewardThreshold = threshold;
		}
		int me = game.battle.PlayerActor.getInstance().getTargetId();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPlayerOnlineStatus(" + me + ", 3)"));
	}

	/** J23: after the idle time the status turns AWAY (sent); the next touch brings the old one back. */
	@Test
	public void onlineStatusTurnsAwayWhenIdleAndBackOnATouch() {
		Ui.start();
		int me = game.battle.PlayerActor.getInstance().getTargetId();
		app.skill.OnlineStatusManager manager = app.skill.OnlineStatusManager.getInstance();
		manager.setCurrentStatus(manager.indexToStatus(2));
		manager.saveCurrentStatus();
		// The player's away option (its screen is not in the code): one minute.
		manager.setAwayTimeoutMinutes(1);
		NativeConnection.requests().clear();
		GameRun.frames(1200);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPlayerOnlineStatus(" + me + ", 3)"));
		assertTrue(GameRun.drawnContaining(ISFramework.getString("online_status_change_away")));
		GameRun.tapAt(5, 700);
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendPlayerOnlineStatus(" + me + ", 2)"));
		// the chat line names the status brought back
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(app.skill.OnlineStatusManager.statusNames[2]));
		manager.setAwayTimeoutMinutes(0);
	}
}

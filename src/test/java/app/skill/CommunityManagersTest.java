package app.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.ui.party.Painter;
import game.battle.PlayerActor;

/** Issue 13: chat history (J25), the guild home mini game, guild roster and profile (J26), group announcements (J22). */
@RunWith(RobolectricTestRunner.class)
public class CommunityManagersTest {
	static int me() {
		return PlayerActor.getInstance().getTargetId();
	}

	static List<String> historyRequests() {
		List<String> out = new ArrayList<String>();
		for (String r : NativeConnection.requests()) {
			if (r.startsWith("getChatLogHistory") || r.startsWith("receiveChatLogHistory")) {
				out.add(r);
			}
		}
		return out;
	}

	static boolean chatShows(String text) {
		for (String e : NativeGraphics.getFrameLog()) {
			if (e.startsWith("text ") && e.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The player's guild roster (the server's data): the player and Ben; guild id 5. */
	static void guild() {
		CharacterList roster = PlayerState.getInstance().getRoster();
		roster.clearEntries();
		roster.setEntry(me(), "Me", (short) 1, (short) 30, (char) 1, 0);
		roster.setEntry(21, "Ben", (short) 2, (short) 20, (char) 1, 0);
		PlayerState.getInstance().setBaseValue(5);
	}

	/** J25: after login the party, group and guild histories are fetched in turn; a group or party joined later is fetched then. */
	@Test
	public void chatHistoryOfPartyGroupAndGuildIsFetched() {
		NativeConnection.chatHistoryComState = 0;
		GameRun.startOnIsland();
		PlayerState.getInstance().getParty().setEntry(21, "Ben", (short) 1, (short) 10, (char) 1, 0);
		PlayerState.getInstance().getPartyGroup().groupId = 81;
		guild();
		GameRun.frames(90);
		assertEquals("[getChatLogHistory(1), receiveChatLogHistory(), getChatLogHistory(2), receiveChatLogHistory(), "
				+ "getChatLogHistory(3), receiveChatLogHistory()]", historyRequests().toString());

		PlayerState.getInstance().getPartyGroup().groupId = 0;
		GameRun.frames(2);
		NativeConnection.requests().clear();
		PlayerState.getInstance().getPartyGroup().groupId = 82;
		GameRun.frames(3);
		assertEquals("[getChatLogHistory(2), receiveChatLogHistory()]", historyRequests().toString());

		PlayerState.getInstance().getParty().clearEntries();
		GameRun.frames(2);
		NativeConnection.requests().clear();
		PlayerState.getInstance().getParty().setEntry(21, "Ben", (short) 1, (short) 10, (char) 1, 0);
		GameRun.frames(3);
		assertEquals("[getChatLogHistory(1), receiveChatLogHistory()]", historyRequests().toString());
	}

	static byte[] participants(int... ids) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(ids.length);
		for (int id : ids) {
			out.writeInt(id);
			out.writeShort(1);
		}
		return bytes.toByteArray();
	}

	static final String ROOM = "/ui/guildhome_minigame.dat";

	/** The player in guild 5 uses the guild-home item (GuildGate); the room's member list gets a real place first. */
	static void openRoom() {
		guild();
		NativeUImanager.definePart(ROOM, "child_scroll_viewport", 1000, 100, 1400, 220);
		NativeUImanager.definePart(ROOM, "child_scroll_singlesize", 1000, 100, 1400, 140);
		NativeUImanager.definePart("/ui/minigame_child_scroll.dat", "player_name_center", 1000, 100, 1090, 140);
		ItemInfo info = new ItemInfo();
		info.id = 0x2DA2;
		info.name = "Guild home ticket";
		info.description = "";
		info.category = 0;
		NativeConnection.itemInfos.put(0x2DA2, info);
		ItemManager.getInstance().addOrMergeItem(new Item(0x2DA2, 7001, (byte) 0, (short) 1));
		ItemManager.getInstance().useItem(7001);
		GameRun.frames(3);
		assertEquals(151, SceneManager.getSceneId());
	}

	/** The server's news for the room: its change flag (read once). */
	static void server(int flags) {
		NativeConnection.guildHomeMiniGameChangeFlag = flags;
		GameRun.frames(2);
	}

	/** The room on the server: the player leads it, Ben is in it. */
	static void lobby() throws IOException {
		NativeConnection.guildHomeMiniGameState = 0;
		NativeConnection.guildHomeMiniGameLeader = me();
		NativeConnection.guildHomeMiniGameParticipant = participants(me(), 21);
		server(1);
	}

	static byte[] ints(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int v : values) {
			out.writeInt(v);
		}
		return bytes.toByteArray();
	}

	static boolean drawn(String text) {
		return NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("text ") && e.endsWith(" " + text));
	}

	/** J26: the guild-home item opens the mini game room; the leader starts the game; leaving quits the room on the server. */
	@Test
	public void guildHomeItemOpensTheRoomWhereTheLeaderStartsAndLeaves() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		assertTrue(NativeConnection.requests().contains("DeleteGuildHomeMiniGameData()"));

		lobby();
		GameRun.frames(2);
		GameRun.tap(ROOM, "right_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("NoticeGuildHomeMiniGameLeaderReady(0)"));

		GameRun.tap(ROOM, "left_button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(3);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("quitguildHomeMiniGame(" + me() + ")"));
	}

	/**
	 * J26: a game: Ben (listed) is the first parent; the player's two runa go to the server; the
	 * round is judged (Ben called 2 of 3: missed) and the next begins; the server ends the game and
	 * the results name Ben the winner; closing them brings the leader back to the lobby.
	 */
	@Test
	public void aRoundIsJudgedAndTheGameEndsInTheResults() throws IOException {
		NativeConnection.avatarUUID = 11;
		GameRun.startOnIsland();
		openRoom();
		lobby();
		assertTrue(drawn("Ben"));
		GameRun.tap(ROOM, "right_button_hit0");
		NativeConnection.gameStartState = 0;
		server(16);
		GameRun.tapText(ISFramework.getString("yes"));
		assertTrue(NativeConnection.requests().contains("NoticeGuildHomeMiniGameLeaderReady(1)"));
		NativeConnection.gameStartState = 1;
		NativeConnection.guildHomeMiniGameRoomParent = 21;
		server(16);
		NativeConnection.guildHomeMiniGameParentList = ints(2, 21, me());
		server(1024);
		GameRun.frames(250);
		assertTrue(drawn(String.format(ISFramework.getString("minigame_nowparent"), "Ben")));

		GameRun.tap(ROOM, "left_runa");
		GameRun.tap(ROOM, "right_runa");
		GameRun.tap(ROOM, "right_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendguildHomeMiniGameChoiceRuna(2, -1, 3)"));

		NativeConnection.guildHomeMiniGameRunaData = ints(2, me(), 3, 21, 1);
		NativeConnection.guildHomeMiniGamePlayerChoiceRuna = 3;
		NativeConnection.guildHomeMiniGamePlayerParentChoiceRuna = 2;
		NativeConnection.guildHomeMiniGameJudge = false;
		NativeConnection.guildHomeMiniGameRoomNextParent = 0;
		NativeConnection.guildHomeMiniGameGlanceCount = 2;
		server(512 | 4);
		GameRun.frames(240);
		assertTrue(drawn("2") && drawn(ISFramework.getString("vendor_total")) && drawn("3"));
		GameRun.frames(60);
		assertTrue(drawn(ISFramework.getString("minigame_child_judge_good")));
		GameRun.frames(100);
		assertTrue(drawn(String.format(ISFramework.getString("minigame_nowround"), 2)));

		NativeConnection.gameStartState = 5;
		server(16);
		assertTrue(drawn(ISFramework.getStringArray("minigame_finish_game")[0]));
		GameRun.frames(350);
		assertTrue(drawn(ISFramework.getString("minigame_final_result")));
		assertTrue(drawn(String.format(ISFramework.getStringArray("minigame_winner")[0], "Ben", 1)));
		NativeConnection.requests().clear();
		GameRun.tap("/ui/minigame_result_glance.dat", "glance_button_hit");
		GameRun.frames(2);
		assertTrue(drawn(ISFramework.getString("minigame_start")));
		assertTrue(NativeConnection.requests().contains("NoticeGuildHomeMiniGameLeaderReady(4)"));
		assertTrue(NativeConnection.requests().contains("changeGuildHomeMiniGameReady(true)"));
	}

	/** The player leads a game of the player and Ben in which the player is the first parent; the parent rows get a place. */
	static void asParent() throws IOException {
		NativeUImanager.definePart(ROOM, "parent_scroll_viewport", 1500, 100, 1900, 300);
		NativeUImanager.definePart(ROOM, "parent_scroll_hit", 1500, 100, 1900, 300);
		NativeUImanager.definePart(ROOM, "parent_scroll_singlesize", 1500, 100, 1900, 140);
		SceneManager.reset();
		GameRun.startOnIsland();
		openRoom();
		lobby();
		GameRun.tap(ROOM, "right_button_hit0");
		NativeConnection.gameStartState = 0;
		server(16);
		GameRun.tapText(ISFramework.getString("yes"));
		NativeConnection.gameStartState = 1;
		NativeConnection.guildHomeMiniGameRoomParent = me();
		server(16);
		NativeConnection.guildHomeMiniGameParentList = ints(2, me(), 21);
		server(1024);
		GameRun.frames(250);
	}

	/** J26: as the parent the player sees the parent prompt, calls a total from the rows 0..4 (two runa each) and sends it with the runa it holds out. */
	@Test
	public void theParentCallsATotalFromBothPlayersRuna() throws IOException {
		asParent();
		assertTrue(drawn(ISFramework.getStringArray("minigame_introduce_parent_runa")[3]));
		GameRun.tap(ROOM, "left_runa");
		GameRun.tapAt(1700, 100 + 2 * 40 + 20);
		GameRun.tap(ROOM, "right_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendguildHomeMiniGameChoiceRuna(1, 2, 1)"));
	}

	/** J26: the parent's confirm without a called total is refused; after 30 s the choice goes by itself, once, with row 0. */
	@Test
	public void theParentsChoiceGoesWithRowZeroAfterThirtySeconds() throws IOException {
		asParent();
		GameRun.tap(ROOM, "left_runa");
		GameRun.tap(ROOM, "right_button_hit0");
		assertTrue(drawn(ISFramework.getString("minigame_notselect_runa")));
		assertFalse(NativeConnection.requests().toString().contains("ChoiceRuna"));
		GameRun.frames(3800);
		assertEquals(1, java.util.Collections.frequency(NativeConnection.requests(), "sendguildHomeMiniGameChoiceRuna(1, 0, 1)"));
	}

	/** J26: the member overlay holds the room's buttons, also once an earlier dialog was answered (the answer was read again each frame and freed them). */
	@Test
	public void memberOverlayHoldsTheButtonsAfterADialogWasAnswered() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		GameRun.tap(ROOM, "left_button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("no"));
		GameRun.tap(ROOM, "right_button2_hit0");
		GameRun.frames(2);
		assertTrue(drawn(ISFramework.getString("minigame_member_glance")));
		GameRun.tap(ROOM, "left_button_hit0");
		GameRun.frames(1);
		assertFalse(drawn(ISFramework.getString("minigame_quitroom")));

		GameRun.tap("/ui/minigame_normal_glance.dat", "glance_button_hit");
		GameRun.tap(ROOM, "left_button_hit0");
		GameRun.frames(1);
		assertTrue(drawn(ISFramework.getString("minigame_quitroom")));
	}

	/** From the start, the mini game room's lobby with its text log opened. */
	private static void openTextLog() throws IOException {
		NativeUImanager.definePart(ROOM, "textlog", 1500, 600, 1600, 650);
		GameRun.startOnIsland();
		openRoom();
		lobby();
		GameRun.tap(ROOM, "textlog");
		GameRun.frames(1);
	}

	/** J26: the room's text log sends a typed line once it is confirmed (it waited for the next touch), and its close box closes it (it opened again). */
	@Test
	public void roomTextLogSendsATypedLineAndCloses() throws IOException {
		openTextLog();
		GameRun.tapChatEntry();
		GameRun.type("hello all");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendChat(1, hello all)"));

		GameRun.tapText("x");
		GameRun.frames(2);
		assertFalse(drawn("x"));
	}

	/** J26: a macro prefix typed last is carried out, not sent as chat (the typed line was trimmed first, which cut the prefix's space). */
	@Test
	public void roomTextLogKeepsAMacroPrefixTypedLast() throws IOException {
		openTextLog();
		GameRun.tapChatEntry();
		GameRun.type("hi @sa ");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendChat(1, hi)"));
	}

	/** J26: a leader waiting in the lobby past a minute stays (its own report of the room state was read back as the server's); the server's state 1 ends the room. */
	@Test
	public void leaderWaitingInTheLobbyStaysUntilTheServerStateTimesOut() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		GameRun.frames(3800);
		assertEquals(151, SceneManager.getSceneId());
		assertTrue(NativeConnection.requests().contains("SetGuildHomeMiniGameState(1)"));

		NativeConnection.guildHomeMiniGameState = 1;
		GameRun.frames(3800);
		NativeConnection.guildHomeMiniGameState = 0;
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	/** J26: the server's news is acted on once: a suspended game deletes its data once, not each frame while the bits stay up. */
	@Test
	public void theServersRoomNewsIsActedOnOnce() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		NativeConnection.requests().clear();
		NativeConnection.gameStartState = 3;
		NativeConnection.guildHomeMiniGameChangeFlag = 16;
		GameRun.frames(5);
		assertEquals(1, java.util.Collections.frequency(NativeConnection.requests(), "DeleteGuildHomeMiniGameData()"));
	}

	/** The leader starts a game whose first parent is the given member; the countdown runs out. */
	static void startGame(int parent) throws IOException {
		GameRun.tap(ROOM, "right_button_hit0");
		NativeConnection.gameStartState = 0;
		server(16);
		GameRun.tapText(ISFramework.getString("yes"));
		NativeConnection.gameStartState = 1;
		NativeConnection.guildHomeMiniGameRoomParent = parent;
		server(16);
		GameRun.frames(250);
	}

	/** J26: Ben leaving while the game's finish message shows ends the game in the lobby without the message, which has no button to close it. */
	@Test
	public void theFinishMessageGoesWhenALeaverEndsTheGame() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		startGame(me());
		NativeConnection.gameStartState = 5;
		server(16);
		NativeConnection.guildHomeMiniGameParticipant = participants(me());
		server(1);
		GameRun.frames(350);
		assertTrue(drawn(ISFramework.getString("minigame_start")));
		assertFalse(drawn(ISFramework.getStringArray("minigame_finish_game")[0]));
	}

	/** J26: Ben leaving the lobby (the server's member list without him, change bit 8) is announced, and the room counts the player alone. */
	@Test
	public void aMemberLeavingTheLobbyIsAnnouncedAndNoLongerCounted() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		NativeConnection.guildHomeMiniGameParticipant = participants(me());
		server(8);
		assertTrue(drawn(String.format(ISFramework.getString("minigame_quit_member"), "Ben")));
		assertTrue(drawn(String.format(ISFramework.getString("minigame_player_nums"), 1, 10)));
	}

	/** J26: Ben leaving a game (change bit 32) leaves fewer than two players: the game stops and the room is back in the lobby. */
	@Test
	public void aGameLeftWithOnePlayerReturnsToTheLobby() throws IOException {
		asParent();
		NativeConnection.guildHomeMiniGameParticipant = participants(me());
		server(32);
		assertTrue(drawn(ISFramework.getString("minigame_start")));
		assertTrue(drawn(String.format(ISFramework.getString("minigame_player_nums"), 1, 10)));
	}

	/** J26: in the next game Ben, the parent, calls right twice and wins: the winner line names him, not the last game's winner (the player). */
	@Test
	public void theNextGamesWinnerLineNamesItsOwnWinner() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		startGame(me());
		NativeConnection.gameStartState = 5;
		server(16);
		GameRun.frames(350);
		GameRun.tap("/ui/minigame_result_glance.dat", "glance_button_hit");
		GameRun.frames(2);

		lobby();
		startGame(21);
		NativeConnection.guildHomeMiniGameJudge = true;
		NativeConnection.guildHomeMiniGameRoomNextParent = 0;
		NativeConnection.guildHomeMiniGameRank = 1;
		for (int round = 0; round < 2; round++) {
			server(4);
			GameRun.frames(450);
		}
		assertTrue(drawn(String.format(ISFramework.getStringArray("minigame_winner")[0], "Ben", 1)));
	}

	/** J26: a judge screen left by a suspended game does not shorten the next game's judge wait (its count went on from where it stopped). */
	@Test
	public void aSuspendedJudgeWaitDoesNotShortenTheNextOne() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		lobby();
		startGame(21);
		NativeConnection.guildHomeMiniGameJudge = true;
		NativeConnection.guildHomeMiniGameRoomNextParent = 0;
		server(4);
		GameRun.frames(340);
		NativeConnection.gameStartState = 3;
		server(16);

		lobby();
		startGame(21);
		server(4);
		GameRun.frames(370);
		assertTrue(drawn(ISFramework.getString("minigame_child_judge_block_failure")));
	}

	/** J26: a member joining during the ready check (the server's mid-game snapshot) sees each name on its own row, also in the member overlay (its spectator label stood beside Ben). */
	@Test
	public void aMidGameJoinerSeesEachMemberUnderItsOwnName() throws IOException {
		NativeUImanager.definePart("/ui/minigame_normal_glance.dat", "glance_normal_scroll_viewport", 200, 100, 800, 220);
		NativeUImanager.definePart("/ui/minigame_normal_glance.dat", "glance_normal_scroll_singlesize", 200, 100, 800, 140);
		NativeUImanager.definePart("/ui/glance_scroll_parts.dat", "participant_leftruna_str", 500, 100, 590, 140);
		GameRun.startOnIsland();
		// an earlier run's chat lines (a lead handed to Ben) are still in the log
		app.ui.party.ChatLog.getInstance().clear();
		openRoom();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		for (int id : new int[] { 21, me() }) {
			out.writeInt(id);
			out.writeInt(2);
			out.writeInt(0);
			out.writeShort(id == 21 ? 1 : 0);
		}
		NativeConnection.midwayParticipantData = bytes.toByteArray();
		NativeConnection.guildHomeMiniGameMidwayState = 0;
		NativeConnection.guildHomeMiniGameLeader = 21;
		NativeConnection.guildHomeMiniGameParticipant = participants(21, me());
		server(128 | 2);
		assertTrue(drawn("Ben") && drawn("Me"));
		GameRun.tap(ROOM, "right_button2_hit0");
		GameRun.frames(2);
		assertTrue(rowOf(ISFramework.getString("minigame_spectator")) > rowOf("Ben"));
	}

	/** Height at which the text is drawn in the last frame, -1 when it is not. */
	static int rowOf(String text) {
		for (String e : NativeGraphics.getFrameLog()) {
			if (e.startsWith("text ") && e.endsWith(" " + text)) {
				return Integer.parseInt(e.split(" ")[1].split(",")[1]);
			}
		}
		return -1;
	}

	/** J26: a game the server finishes names its last parent, Cid, the winner; the list, sorted by rank, shows him first (he was ranked only after the sort). */
	@Test
	public void aFinishedGamesWinnerHeadsTheRankedList() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		PlayerState.getInstance().getRoster().setEntry(22, "Cid", (short) 3, (short) 25, (char) 1, 0);
		NativeConnection.guildHomeMiniGameState = 0;
		NativeConnection.guildHomeMiniGameLeader = me();
		NativeConnection.guildHomeMiniGameParticipant = participants(me(), 21, 22);
		server(1);
		NativeConnection.guildHomeMiniGameParentList = ints(3, 21, me(), 22);
		server(1024);
		startGame(21);
		NativeConnection.guildHomeMiniGameLastParent = 22;
		NativeConnection.gameStartState = 5;
		server(16);
		GameRun.frames(200);
		assertTrue(drawn(String.format(ISFramework.getStringArray("minigame_winner")[0], "Cid", 1)));
		assertTrue(rowOf("Cid") + " " + rowOf("Ben"), rowOf("Cid") < rowOf("Ben"));
	}

	/** J26: a leader who handed the lead over and gets it back as an other change (1) can hand it over again (the confirm closed at once). */
	@Test
	public void aLeaderCanHandTheLeadOverAgain() throws IOException {
		NativeUImanager.definePart(ROOM, "child_scroll_hit", 1000, 100, 1400, 220);
		GameRun.startOnIsland();
		openRoom();
		lobby();
		GameRun.tapAt(1100, 160);
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		NativeConnection.changeGuildHomeMiniGameLeaderState = 1;
		for (int leader : new int[] { 21, me() }) {
			NativeConnection.guildHomeMiniGameLeader = leader;
			server(256);
			GameRun.frames(100);
		}
		GameRun.tapAt(1100, 160);
		GameRun.frames(3);
		assertTrue(drawn(String.format(ISFramework.getString("minigame_check_transfer_leader"), "Ben")));
	}

	/** J22: group events from the server are announced: a new leader, a member who left, the player's own removal. */
	@Test
	public void groupAnnouncesLeaderChangeLeaveAndRemoval() {
		GameRun.startOnIsland();
		PartyGroup group = PlayerState.getInstance().getPartyGroup();
		group.reset();
		group.groupId = 81;
		group.addMember(me(), "Me", 0);
		group.addMember(21, "Ben", 0);
		group.addMember(22, "Cid", 0);
		group.promoteMember(21);
		group.removeMember(22);
		GameRun.frames(2);
		assertEquals(21, group.getLeaderId());
		assertTrue(chatShows(String.format(ISFramework.getString("group_group_master"), "Ben")));
		assertTrue(chatShows(String.format(ISFramework.getString("group_group_out"), CharaDataManager.getInstance().getDisplayName("Cid", 22))));
		assertFalse(group.hasMember(22));

		group.removeMember(me());
		GameRun.frames(2);
		assertEquals(0, PlayerState.getInstance().getGroupId());
		assertTrue(NativeConnection.requests().contains("InitializeGroupChat()"));
		assertTrue(chatShows(ISFramework.getString("group_remove")));
	}

	/** J26: the roster sorted by rank puts rank 1, then 2, then 0, then others; the recruiting profile is sent joined. */
	@Test
	public void guildRosterSortsByRankAndTheProfileIsSaved() {
		GameRun.startOnIsland();
		CharacterList roster = PlayerState.getInstance().getRoster();
		roster.clearEntries();
		roster.setEntry(31, "A", (short) 1, (short) 10, (char) 1, 0);
		roster.setEntry(32, "B", (short) 1, (short) 10, (char) 1, 0);
		roster.setEntry(33, "C", (short) 1, (short) 10, (char) 1, 0);
		roster.findEntry(31).setRank((short) 0);
		roster.findEntry(32).setRank((short) 2);
		roster.findEntry(33).setRank((short) 1);
		PlayerState.getInstance().setSortMode(1);
		PlayerState.getInstance().sortRoster();
		assertEquals(33, roster.getEntryAt(0).getId());
		assertEquals(32, roster.getEntryAt(1).getId());
		assertEquals(31, roster.getEntryAt(2).getId());

		GuildProfile profile = new GuildProfile(5, (byte) 1, (byte) 2, (short) 10, new String[] { "we ", "raid", "" }, (byte) 1);
		profile.setPolicyIndex(9);
		profile.setTimeIndex(3);
		assertTrue(profile.saveProfile());
		assertTrue(NativeConnection.requests().contains("sendChangeGuildProfile(3, 2, we raid, 1)"));
	}

	/** J26: a quick tap on ready (down and up in one frame) makes a member ready once (the press was read at both events: ready, then not ready). */
	@Test
	public void aQuickTapOnReadyIsReadOnce() throws IOException {
		GameRun.startOnIsland();
		openRoom();
		NativeConnection.guildHomeMiniGameLeader = 21;
		NativeConnection.guildHomeMiniGameParticipant = participants(me(), 21);
		server(1);
		int[] r = NativeUImanager.partRect(ROOM, "right_button_hit0");
		GameRun.quickTapAt(r[0] + 5, r[1] + 5);
		GameRun.frames(1);
		assertFalse(NativeConnection.requests().contains("changeGuildHomeMiniGameReady(false)"));
		assertTrue(NativeConnection.requests().contains("changeGuildHomeMiniGameReady(true)"));
	}

	/** J26: a quick tap on the text log's close box (down and up in one frame) closes it (the frame read only the up). */
	@Test
	public void aQuickTapClosesTheRoomTextLog() throws IOException {
		openTextLog();
		int x = Painter.getScreenWidth() - 10;
		int y = Painter.getScreenHeight() / 3 + 10;
		GameRun.quickTapAt(x, y);
		GameRun.frames(1);
		assertFalse(drawn("x"));
	}
}

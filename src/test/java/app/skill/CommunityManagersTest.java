package app.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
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

	/** J25: after login the party, group and guild histories are fetched in turn; a group joined later is fetched then. */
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

	/** J26: the guild-home item opens the mini game room; the leader starts the game; leaving quits the room on the server. */
	@Test
	public void guildHomeItemOpensTheRoomWhereTheLeaderStartsAndLeaves() throws IOException {
		GameRun.startOnIsland();
		guild();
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
		assertTrue(NativeConnection.requests().contains("DeleteGuildHomeMiniGameData()"));

		NativeConnection.guildHomeMiniGameLeader = me();
		NativeConnection.guildHomeMiniGameParticipant = participants(me(), 21);
		NativeConnection.guildHomeMiniGameChangeFlag = 1;
		GameRun.frames(1);
		NativeConnection.guildHomeMiniGameChangeFlag = 0;
		GameRun.frames(2);
		GameRun.tap("/ui/guildhome_minigame.dat", "right_button_hit0");
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("NoticeGuildHomeMiniGameLeaderReady(0)"));

		GameRun.tap("/ui/guildhome_minigame.dat", "left_button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(3);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("quitguildHomeMiniGame(" + me() + ")"));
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
}

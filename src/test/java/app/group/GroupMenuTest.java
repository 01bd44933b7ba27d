package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.item.ui.SceneManager;
import app.skill.Item;
import app.skill.ItemManager;
import app.skill.TradeManager;
import game.battle.PlayerActor;

/** Issue 13: the group window (J19) and the 1:1 trade it starts (J24). */
@RunWith(RobolectricTestRunner.class)
public class GroupMenuTest {
	/** The trade window's main layout in this build. */
	static final String TRADE = app.core.GameConfig.tradeLayout == 1 ? "/ui/trade3.dat" : "/ui/trade1.dat";

	static List<String> requests() {
		return NativeConnection.requests();
	}

	/** An item the server put in the bag: a recovery item (category 0) with count pieces. */
	static void bagItem(int uid, int itemId, String name, int count) {
		ItemPickerTest.itemInfo(itemId, name, 0);
		ItemManager.getInstance().addOrMergeItem(new Item(itemId, uid, (byte) 0, (short) count));
	}

	static void tradeState(int mine, int partner) {
		NativeConnection.tradeState = new int[] { mine, partner };
		GameRun.frames(2);
	}

	/** Opens the trade window as GroupMenu.requestTrade does, with the server's trade begun and the bag item listed. */
	static void startTrade() {
		NativeConnection.tradeInfo = new TradeManager();
		NativeConnection.tradeState = new int[] { 1, 0 };
		PlayerActor.getInstance().money = 1000;
		Ui.listArea(TRADE, "viewport", "scrollarea_hit", "singlesize", 5);
		Ui.open(72);
		tradeState(3, 3);
	}

	/** J24: asked from a group member's menu, the trade opens; an item and spina are offered and submitted, the final check is consented, the trade completes and closes. */
	@Test
	public void tradeOffersSubmitsConsentsAndCompletes() {
		Ui.start(44);
		GameRun.setPaidCourse(true);
		ItemManager.getInstance().getItems().clear();
		bagItem(501, 10, "Potion", 5);
		inGroup();
		// Ben stands nearby (the server's actor data).
		app.actor.ActorRegistry.getInstance().getActors().put(21, new game.battle.Monster() {
			{
				id = 21;
			}
		});
		NativeConnection.tradeInfo = new TradeManager();
		NativeConnection.tradeState = new int[] { 1, 0 };
		PlayerActor.getInstance().money = 1000;
		Ui.listArea(TRADE, "viewport", "scrollarea_hit", "singlesize", 5);
		Ui.open(44);
		Ui.tapRow(1);
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(3);
		assertTrue(requests().contains("tradeInvite(21)"));
		assertEquals(72, SceneManager.getSceneId());
		tradeState(3, 3);
		Ui.tapRow(0);
		Ui.tapRow(0);
		GameRun.frames(1);
		GameRun.tap("/ui/trade2.dat", "dialog_plus_hit");
		GameRun.tap("/ui/trade2.dat", "dialog_plus_hit");
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
		GameRun.tap(TRADE, "tw_supina_hit");
		GameRun.frames(1);
		GameRun.tap("/ui/trade2.dat", "dialog_item_hit");
		GameRun.type("400");
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
		requests().clear();
		GameRun.tap(TRADE, "tw_yes_hit");
		assertEquals("[tradeResetTerm(), tradeSetItem(501, 2), tradeSetMoney(400), tradeItemList(), tradeDecide()]", requests().toString());

		TradeManager partner = new TradeManager();
		partner.setMoney(300);
		Item elixir = new Item(30, 901, (byte) 0, (short) 1);
		elixir.setName("Elixir");
		elixir.setLevel(2);
		partner.addItem(elixir);
		NativeConnection.tradeInfo = partner;
		tradeState(4, 4);
		GameRun.tap(TRADE, "tw_yes_hit");
		assertTrue(requests().contains("tradeFinalDecide()"));
		tradeState(5, 5);
		assertTrue(requests().contains("tradeInit()"));
		assertTrue(GameRun.drawnContaining(String.format(ISFramework.getString("trade_getspina"), 300)));
		assertTrue(GameRun.drawnContaining(String.format(ISFramework.getString("format_trade_item_get_num"), "Elixir", 2)));
		tradeState(0, 0);
		assertEquals(SceneManager.FIELD, SceneManager.getSceneId());
	}

	static void offerRow(int row) {
		Ui.tapRow(row);
		Ui.tapRow(row);
		GameRun.frames(1);
		GameRun.tap("/ui/trade2.dat", "dialog_plus_hit");
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
	}

	/** J24: a fifth kind of item is refused, an offered one can still be changed, spina is capped at what the player has; the waiting message cancels. */
	@Test
	public void tradeLimitsItemsAndSpinaAndCancels() {
		Ui.start();
		ItemManager.getInstance().getItems().clear();
		for (int i = 0; i < 5; i++) {
			bagItem(601 + i, 20 + i, "Herb" + i, 3);
		}
		startTrade();
		for (int row = 0; row < 4; row++) {
			offerRow(row);
		}
		Ui.tapRow(4);
		Ui.tapRow(4);
		GameRun.frames(1);
		assertTrue(Ui.drawn(ISFramework.getString("trade_limit")));
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
		offerRow(0);

		GameRun.tap(TRADE, "tw_supina_hit");
		GameRun.frames(1);
		GameRun.tap("/ui/trade2.dat", "dialog_item_hit");
		GameRun.type("5000");
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
		requests().clear();
		GameRun.tap(TRADE, "tw_yes_hit");
		assertEquals("[tradeResetTerm(), tradeSetItem(601, 2), tradeSetItem(602, 1), tradeSetItem(603, 1), tradeSetItem(604, 1), "
				+ "tradeSetMoney(1000), tradeItemList(), tradeDecide()]", requests().toString());
		// The waiting message's button cancels the trade.
		assertTrue(Ui.drawn(ISFramework.getString("tradeing")));
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		assertTrue(requests().contains("tradeCancel()"));
	}

	/** J24: the counts offered in a cancelled trade are cleared with the picks when the next trade opens: 5 typed is 5 offered. */
	@Test
	public void tradeCountsOfACancelledTradeDoNotCarryOver() {
		Ui.start();
		ItemManager.getInstance().getItems().clear();
		bagItem(501, 10, "Potion", 5);
		startTrade();
		offerRow(0);
		GameRun.tap(TRADE, "tw_no_hit");
		tradeState(0, 0);
		startTrade();
		Ui.tapRow(0);
		Ui.tapRow(0);
		GameRun.frames(1);
		GameRun.tap("/ui/trade2.dat", "dialog_item_hit");
		GameRun.type("5");
		GameRun.tap("/ui/trade2.dat", "dialog_yes_hit");
		GameRun.frames(1);
		requests().clear();
		GameRun.tap(TRADE, "tw_yes_hit");
		assertTrue(requests().toString(), requests().contains("tradeSetItem(501, 5)"));
	}

	static void writeItem(java.io.DataOutputStream out) throws java.io.IOException {
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeByte(0);
		out.writeShort(0);
		out.writeInt(0);
	}

	/** The server's group list as GroupMenu.loadGroupList reads it: {id, title, category, members, limit, password}. */
	static byte[] groupList(Object[]... rooms) throws java.io.IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeInt(rooms.length);
		for (Object[] r : rooms) {
			out.writeInt((Integer) r[0]);
			out.writeUTF((String) r[1]);
			out.writeInt(900);
			out.writeUTF("Leader");
			out.writeShort((Integer) r[2]);
			out.writeShort((Integer) r[3]);
			out.writeShort((Integer) r[4]);
			out.writeShort((Integer) r[5]);
			for (int k = 0; k < 3; k++) {
				out.writeShort(0);
			}
			out.writeInt(0);
			out.writeInt(0);
			for (int k = 0; k < 3; k++) {
				out.writeShort(0);
			}
			writeItem(out);
			writeItem(out);
			for (int k = 0; k < 4; k++) {
				out.writeInt(0);
			}
		}
		return bytes.toByteArray();
	}

	/** Not in a group: the group window opens on its entry menu; search asks the server with the chosen filters. */
	static void searchRooms() throws java.io.IOException {
		GameRun.frames(1);
		app.skill.PlayerState.getInstance().getPartyGroup().reset();
		NativeConnection.groupChatStates.clear();
		Ui.listArea("/ui/group_menu.dat", "viewport", "scroll_hit", "singlesize", 5);
		// A room row's texts sit in the row (the scroll layout is drawn once per row).
		// (the scrolling title's x is taken from the list's left edge).
		for (String part : new String[] { "search_leader_str", "search_category_str", "search_category_right", "search_num_str" }) {
			com.galnenia.iruna_alpha.Native.NativeUImanager.definePart("/ui/group_menu_scroll.dat", part, Ui.LIST_X, Ui.LIST_Y, Ui.LIST_X + 100, Ui.LIST_Y + 10);
		}
		com.galnenia.iruna_alpha.Native.NativeUImanager.definePart("/ui/group_menu_scroll.dat", "search_title_str", 0, Ui.LIST_Y, 300, Ui.LIST_Y + 10);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit0");
		GameRun.tap("/ui/group_menu.dat", "anime_hit1");
		GameRun.tap("/ui/group_menu.dat", "anime_hit3");
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		assertTrue(requests().toString(), requests().contains("requestGroupListNew(1, 0)"));
		NativeConnection.groupListDataNew = groupList(new Object[] { 71, "Fun", 1, 2, 8, 0 }, new Object[] { 72, "Secret", 1, 3, 8, 1 },
				new Object[] { 73, "Packed", 1, 8, 8, 0 });
		NativeConnection.groupChatStates.put(1, 2);
		GameRun.frames(2);
	}

	static void joinResult(int result) {
		NativeConnection.groupJoinResult = result;
		NativeConnection.groupChatStates.put(3, 2);
		GameRun.frames(2);
	}

	/** J19: the rooms found are listed; an open room is joined at once and the result is shown. */
	@Test
	public void groupSearchListsRoomsAndJoinsAnOpenOne() throws java.io.IOException {
		Ui.start(44);
		searchRooms();
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("Fun"));
		Ui.tapRow(0);
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), requests().contains("requestGroupJoinNew(71, )"));
		joinResult(0);
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(ISFramework.splitLines(String.format(ISFramework.getString("group_join3"), "Fun"))[0]));
	}

	/** J19: a full room is refused; a locked room takes only a 4-digit code, and a wrong code is refused by the server. */
	@Test
	public void groupJoinRefusesAFullRoomAndAWrongCode() throws java.io.IOException {
		Ui.start(44);
		searchRooms();
		Ui.tapRow(2);
		GameRun.frames(1);
		assertTrue(GameRun.drawnContaining(ISFramework.getString("group_err_full")));

		Ui.tapRow(1);
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_input_hit");
		GameRun.type("123");
		requests().clear();
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertEquals("[]", requests().toString());
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_input_hit");
		GameRun.type("1234");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), requests().contains("requestGroupJoinNew(72, 1234)"));
		joinResult(6);
		assertTrue(Ui.drawn(ISFramework.getString("group_err_pass")));
	}

	/** J19: an open room joined after a slow join reply waits its own 10 s for the answer (no early time-out). */
	@Test
	public void groupJoinAfterASlowReplyWaitsItsFullTime() throws java.io.IOException {
		Ui.start(44);
		searchRooms();
		for (int n = 0; n < 2; n++) {
			Ui.tapRow(0);
			GameRun.frames(1);
			GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
			NativeConnection.groupChatStates.put(3, 1);
			GameRun.frames(n == 0 ? 500 : 200);
			if (n == 0) {
				joinResult(5);
				GameRun.tapText("OK");
			}
		}
		assertFalse(app.ui.party.ChatLog.getInstance().getEntries().stream()
				.anyMatch(e -> ((app.ui.party.ChatLog.LogEntry) e).getText().equals(ISFramework.getString("channel_scene_server_timeout"))));
	}

	/** Opens the group menu of a player in no group (the server's group data answered) and goes to create. */
	static void openCreate() {
		Ui.start(44);
		app.skill.PlayerState.getInstance().getPartyGroup().reset();
		NativeConnection.groupChatStates.clear();
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
	}

	/** The create screen of a trade group titled "Shop" on to its terms, "select" chosen. */
	static void openSelectTerms() {
		openCreate();
		GameRun.tap("/ui/group_menu.dat", "name_hit");
		GameRun.type("Shop");
		GameRun.tap("/ui/group_menu.dat", "anime_hit1");
		GameRun.tap("/ui/group_menu.dat", "anime_hit1");
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		GameRun.tap("/ui/group_trade_menu.dat", "anime_hit1");
	}

	static String createRequest() {
		return request("requestGroupCreateNew");
	}

	/** J19: a group is created with the title, category, member limit and password set; the result is shown, then the member list; the password is kept for the settings. */
	@Test
	public void groupCreateSendsTheSettings() {
		openCreate();
		GameRun.tap("/ui/group_menu.dat", "name_hit");
		GameRun.type("Hunters");
		GameRun.tap("/ui/group_menu.dat", "anime_hit1");
		GameRun.tap("/ui/group_menu.dat", "minus_hit");
		GameRun.tap("/ui/group_menu.dat", "setting_button_hit0");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_input_hit");
		GameRun.type("5678");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("Hunters"));
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertEquals("requestGroupCreateNew(2, Hunters, 5678, 23)", createRequest());

		// The server created group 81 with the player in it: the success message, then the member list.
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.groupId = 81;
		group.groupName = "Hunters";
		group.rank = 23;
		group.addMember(PlayerActor.getInstance().getTargetId(), "Me", 0);
		NativeConnection.groupCreateResult = 0;
		NativeConnection.groupChatStates.put(0, 2);
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_create_success")));
		GameRun.tapText("OK");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_menu_remove")));
		// The password sent is kept: the settings confirmed unchanged send it again.
		requests().clear();
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), createRequest() != null && createRequest().endsWith(", Hunters, 5678, 23)"));
	}

	/** J19: a member limit typed on the create screen (people_hit) is sent and the title stays as typed. */
	@Test
	public void groupCreateTakesATypedMemberLimit() {
		openCreate();
		GameRun.tap("/ui/group_menu.dat", "name_hit");
		GameRun.type("Hunters");
		GameRun.tap("/ui/group_menu.dat", "people_hit");
		GameRun.frames(1);
		GameRun.type("10");
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertEquals("requestGroupCreateNew(1, Hunters, , 10)", createRequest());
	}

	/**
	 * J19: an empty title is not sent empty: the code puts the default title with the player's name in its place.
	 * A create the server refused is answered and tried again: the confirmation opens (the answered message is not
	 * taken again as a trade-row choice) and the group is sent.
	 */
	@Test
	public void groupCreateWithAnEmptyTitleSendsTheDefaultTitleAndIsTriedAgainAfterAFailure() {
		openCreate();
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		String title = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance().getPlayerName());
		assertTrue(createRequest(), createRequest().startsWith("requestGroupCreateNew(1, " + title + ", , "));
		NativeConnection.groupCreateResult = 1;
		NativeConnection.groupChatStates.put(0, 2);
		GameRun.frames(2);
		GameRun.tapText("OK");
		GameRun.frames(2);
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		requests().clear();
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), createRequest() != null);
	}

	/** The server's group data: the player leads group 81 with Ben. */
	static void inGroup() {
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.reset();
		// (reset keeps the trade terms: a run's terms are set anew)
		group.pendingId = 0;
		group.lootRule = 0;
		group.groupId = 81;
		group.groupName = "Hunters";
		group.rank = 8;
		group.addMember(PlayerActor.getInstance().getTargetId(), "Me", 0);
		group.addMember(21, "Ben", 0);
		app.skill.PlayerState.getInstance().getNearby().clearEntries();
		NativeConnection.groupChatStates.clear();
		Ui.listArea("/ui/group_menu.dat", "sub_viewport", "sub_scroll_hit", "sub_singlesize", 5);
	}

	/** The player leads group 81 (inGroup) under the server's trade terms "select" (mode 1); returns the group. */
	static app.skill.PartyGroup leadSelectTrade() {
		Ui.start(44);
		inGroup();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.flags = 3;
		group.pendingId = 1;
		return group;
	}

	/** Opens the group window and asks for the trade from its trade menu; requests() then holds only what the ask sent. */
	static void askForTrade() {
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		requests().clear();
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
	}

	/** On the member list: member row 1, its action button n, and yes to the question. */
	static void confirmMemberAction(int n) {
		Ui.tapRow(1);
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit" + n);
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
	}

	/** J19: in a group the window opens on the members: group chat is sent, a member is asked to be a friend, given the lead, kicked and blacklisted, the player leaves; a party member is invited. */
	@Test
	public void groupMemberListChatsActsOnAMemberAndLeaves() {
		Ui.start(44);
		inGroup();
		Ui.open(44);
		assertTrue(requests().contains("requestGroupInfoNew()"));
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		GameRun.type("hello all");
		assertTrue(requests().toString(), requests().contains("sendChat(18, hello all)"));

		confirmMemberAction(2);
		assertTrue(requests().toString(), requests().contains("friendInvite(21)"));
		// A confirmed action returns to the member list.
		confirmMemberAction(5);
		assertTrue(requests().toString(), requests().contains("requestGroupAssignmentNew(21)"));
		confirmMemberAction(6);
		assertTrue(requests().toString(), requests().contains("requestGroupKickNew(21)"));
		confirmMemberAction(7);
		assertTrue(requests().toString(), requests().stream().anyMatch(r -> r.startsWith("customerBlackListAdd(21, ")));

		GameRun.tap("/ui/group_menu.dat", "menu_button_hit2");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(1);
		assertTrue(requests().toString(), requests().contains("requestGroupRemoveNew()"));

		// a party member is invited from the invite list (its first tab: the party)
		app.skill.PlayerState.getInstance().getParty().setEntry(23, "Dan", (short) 1, (short) 10, (char) 1, 0);
		Ui.listArea("/ui/group_menu_sub.dat", "viewport", "scroll_hit", "singlesize", 6);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit0");
		GameRun.frames(1);
		Ui.tapRow(0);
		GameRun.tap("/ui/group_menu_sub.dat", "button_hit0");
		GameRun.frames(1);
		assertTrue(requests().toString(), requests().contains("requestGroupInviteNew(23)"));
	}

	/** J19: a member who is one of the account's own characters is neither blacklisted nor reported. */
	@Test
	public void anOwnCharacterInTheGroupIsNotBlacklistedOrReported() {
		Ui.start(44);
		inGroup();
		app.skill.PlayerState.getInstance().getPartyGroup().addMember(22, "Al", 0);
		NativeConnection.getOwnCharacters().add(new game.battle.Monster() {
			{
				id = 22;
			}
		});
		Ui.open(44);
		Ui.tapRow(2);
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit7");
		GameRun.frames(1);
		assertEquals(ISFramework.getString("blacklist_my_chara_failed"), GameRun.lastChat());
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit8");
		GameRun.frames(1);
		assertEquals(ISFramework.getString("report_my_chara_failed"), GameRun.lastChat());
		assertFalse(requests().toString(), requests().stream().anyMatch(r -> r.startsWith("customerBlackListAdd")));
	}

	/** J19: a tell typed to the leader while the leader's settings change moves the member list back is not sent as group chat. */
	@Test
	public void aTellOpenWhenTheLeaderChangesTheSettingsIsNotSentAsGroupChat() {
		Ui.start(44);
		inGroup();
		app.skill.PlayerState.getInstance().getPartyGroup().promoteMember(21);
		Ui.open(44);
		Ui.tapRow(0);
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit10");
		GameRun.tapChatEntry();
		NativeConnection.groupCreateResult = 0;
		NativeConnection.groupChatStates.put(14, 2);
		GameRun.frames(2);
		GameRun.type("for Ben only");
		assertFalse(requests().toString(), requests().contains("sendChat(18, for Ben only)"));
	}

	/** J19: a tell typed to a member who leaves the group meanwhile is not sent as group chat. */
	@Test
	public void aTellOpenWhenItsMemberLeavesIsNotSentAsGroupChat() {
		Ui.start(44);
		inGroup();
		Ui.open(44);
		Ui.tapRow(1);
		GameRun.tap("/ui/group_menu_sub.dat", "target_button_hit10");
		GameRun.tapChatEntry();
		app.skill.PlayerState.getInstance().getPartyGroup().removeMember(21);
		GameRun.frames(2);
		GameRun.type("for Ben only");
		assertFalse(requests().toString(), requests().contains("sendChat(18, for Ben only)"));
	}

	/** J19: only the leader changes the group's settings; a new title and password are sent and the change is announced. */
	@Test
	public void groupSettingsAreChangedByTheLeaderOnly() {
		Ui.start(44);
		inGroup();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.promoteMember(21);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		requests().clear();
		GameRun.tap("/ui/group_menu_sub.dat", "name_hit");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertEquals("[]", requests().toString());
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit1");

		group.promoteMember(PlayerActor.getInstance().getTargetId());
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "name_hit");
		GameRun.type("Raiders");
		GameRun.tap("/ui/group_menu_sub.dat", "setting_button_hit0");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_input_hit");
		GameRun.type("4321");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		GameRun.frames(1);
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), createRequest() != null && createRequest().contains(", Raiders, 4321, "));
	}

	/** J19: the leader types a new member limit in the settings (people_hit opens the entry) and it is sent. */
	@Test
	public void groupSettingsTakeATypedMemberLimit() {
		Ui.start(44);
		inGroup();
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "people_hit");
		GameRun.frames(1);
		GameRun.type("10");
		requests().clear();
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), createRequest() != null && createRequest().endsWith(", Hunters, , 10)"));
	}

	/** J19: the leader's settings change is announced in the group chat, whose lines the member list shows in its own log (not under the trade create screen). */
	@Test
	public void groupChatLogShowsTheSettingsChangeInTheMemberList() {
		Ui.start(44);
		// an earlier run's chat lines are still in the log
		app.ui.party.ChatLog.getInstance().clear();
		inGroup();
		Ui.listArea("/ui/group_menu.dat", "viewport", "scroll_hit", "singlesize", 5);
		com.galnenia.iruna_alpha.Native.NativeUImanager.definePart("/ui/group_menu_scroll.dat", "log_str", Ui.LIST_X, Ui.LIST_Y, Ui.LIST_X + 300, Ui.LIST_Y + 20);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		NativeConnection.groupCreateResult = 0;
		NativeConnection.groupChatStates.put(0, 2);
		GameRun.frames(2);
		String line = ISFramework.getTextLines("group_change_setting_new", "Me")[0];
		assertEquals(NativeGraphics.getFrameLog().toString(), Ui.LIST_X + "," + Ui.LIST_Y, Ui.textAt(line)[0] + "," + Ui.textAt(line)[1]);
		assertTrue(!Ui.drawn(ISFramework.getString("group_menu_trade_create_title")));
	}

	/** J19: a trade group on "normal" terms is changed through its trade screen: the confirmation offers a change, not a creation, and sends the settings. */
	@Test
	public void tradeGroupSettingsChangeIsConfirmedAsAChange() {
		Ui.start(44);
		inGroup();
		app.skill.PlayerState.getInstance().getPartyGroup().flags = 3;
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_change")));
		requests().clear();
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit0");
		assertTrue(requests().toString(), createRequest() != null && createRequest().startsWith("requestGroupCreateNew(3, Hunters, "));
	}

	static String request(String name) {
		for (String r : requests()) {
			if (r.startsWith(name + "(")) {
				return r;
			}
		}
		return null;
	}

	/** J19: a trade group (category 3, "select" terms) needs something asked for; the spina asked for goes with the create request. */
	@Test
	public void tradeGroupTermsAreCheckedAndSentWithTheGroup() {
		openSelectTerms();
		// Nothing asked for: the refusal shows until its button is tapped.
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_create_dont_select")));
		GameRun.tapText(ISFramework.getString("ok"));
		GameRun.frames(1);
		assertFalse(Ui.drawn(ISFramework.getString("group_create_dont_select")));

		GameRun.tap("/ui/group_trade_menu.dat", "r_spina_hit");
		GameRun.type("500");
		// the amount ends at its part's right edge
		int right = com.galnenia.iruna_alpha.Native.NativeUImanager.partRect("/ui/group_trade_menu.dat", "r_spina_value1")[2];
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream()
				.anyMatch(e -> e.startsWith("text ") && e.endsWith(" 500") && Integer.parseInt(e.split(" ")[1].split(",")[0]) < right));
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		GameRun.frames(1);
		// The confirmation screen first notes the select terms' limits.
		assertTrue(Ui.drawn(ISFramework.getString("group_trade_create_select_limit_num")));
		GameRun.tapText(ISFramework.getString("yes"));
		requests().clear();
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		assertTrue(requests().toString(), request("setGroupTradeSettings").startsWith("setGroupTradeSettings(0, 0, 1, ") && request("setGroupTradeSettings").contains(", 500, "));
		assertTrue(requests().toString(), request("requestGroupCreateNew").startsWith("requestGroupCreateNew(3, Shop, "));
	}

	/** J19: under the amount typed, region 0 writes it with the unit word after its fourth digit from the right, its zeros dropped (formatMoney reads the unit as one character). */
	@Test
	public void spinaAskedForIsWrittenWithItsUnit() {
		openSelectTerms();
		GameRun.tap("/ui/group_trade_menu.dat", "r_spina_hit");
		GameRun.type("120000");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("12" + ISFramework.getString("japan_unit_man")));
	}

	/** J19: in "select" terms the spina given is typed on its own row (l_spina_hit) and capped at the player's money; it goes with the group. */
	@Test
	public void tradeGroupSpinaGivenIsTypedAndCappedAtTheMoney() {
		openSelectTerms();
		PlayerActor.getInstance().money = 1000;
		GameRun.tap("/ui/group_trade_menu.dat", "r_spina_hit");
		GameRun.type("500");
		GameRun.tap("/ui/group_trade_menu.dat", "l_spina_hit");
		GameRun.type("5000");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_trade_money_reward_limit")));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.tap("/ui/group_trade_menu.dat", "l_spina_hit");
		GameRun.type("400");
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		requests().clear();
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		assertTrue(requests().toString(), request("setGroupTradeSettings").contains(", 500, 400, "));
	}

	/** Picks the bag's first stack for the first given row, raising its count to 2. */
	private static void pickFirstGivenTwice() {
		GameRun.tap("/ui/group_trade_menu.dat", "l_item1_hit");
		Ui.tapRow(0);
		Ui.tapRow(0);
		GameRun.tapText("+");
		GameRun.tapText(ISFramework.getString("determined"));
		GameRun.frames(1);
	}

	private static void assertFirstGivenDrawnWithCount2() {
		int[] row = com.galnenia.iruna_alpha.Native.NativeUImanager.partRect("/ui/group_trade_menu.dat", "new_l_item1_qty_str");
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Potion") && NativeGraphics.getFrameLog().contains("text " + row[0] + "," + row[1] + " #ffffffff 2"));
	}

	/** J19: a count typed for an item given is that item's count, not the spina asked for. */
	@Test
	public void aCountTypedForAnItemGivenIsNotTakenAsSpinaAskedFor() {
		openSelectTerms();
		ItemManager.getInstance().getItems().clear();
		bagItem(101, 1, "Potion", 5);
		Ui.listArea("/ui/item_menu_dialog.dat", "viewport", "scrollarea_hit", "singlesize", 5);
		GameRun.tap("/ui/group_trade_menu.dat", "l_item1_hit");
		Ui.tapRow(0);
		Ui.tapRow(0);
		GameRun.tapText("1");
		GameRun.type("3");
		GameRun.tapText(ISFramework.getString("determined"));
		GameRun.frames(1);
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		GameRun.frames(1);
		GameRun.tapText(ISFramework.getString("yes"));
		requests().clear();
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
		assertTrue(requests().toString(), requests().contains("groupRewardSetItem(101, 3)") && request("setGroupTradeSettings").startsWith("setGroupTradeSettings(0, 0, 1, -1, 0, 0, 0, "));
	}

	/** J19: an item given in terms backed out of is picked again with its count when the terms are made anew (its old pick does not stay on the bag stack). */
	@Test
	public void tradeGroupItemGivenIsPickedAgainAfterBackingOut() {
		openSelectTerms();
		ItemManager.getInstance().getItems().clear();
		bagItem(101, 1, "Potion", 5);
		Ui.listArea("/ui/item_menu_dialog.dat", "viewport", "scrollarea_hit", "singlesize", 5);
		pickFirstGivenTwice();
		GameRun.tap("/ui/group_trade_menu.dat", "button_hit1");
		GameRun.tap("/ui/group_menu.dat", "button_hit1");
		pickFirstGivenTwice();
		assertFirstGivenDrawnWithCount2();
	}

	/** J19: spina asked for past the int range is capped and its notice shown once; "yes" closes it. */
	@Test
	public void spinaPastTheLimitIsCappedAndItsNoticeCloses() {
		openSelectTerms();
		GameRun.tap("/ui/group_trade_menu.dat", "r_spina_hit");
		GameRun.type("9999999999");
		String notice = ISFramework.getString("group_trade_money_desired_limit");
		assertTrue(Ui.drawn(notice));
		GameRun.tapText(ISFramework.getString("yes"));
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), !Ui.drawn(notice) && Ui.drawn("2,147,483,647"));
	}

	/** J19: the leader of a trade group carries out the trade with a member; when the server completes it the exchange is summed up. */
	@Test
	public void groupTradeIsCarriedOutAndSummedUp() {
		// Trade terms from the server: "select" (mode 1), the leader receives 300 spina.
		app.skill.PartyGroup group = leadSelectTrade();
		group.joinTime = 300;
		app.actor.ActorRegistry.getInstance().getActors().put(21, new game.battle.Monster() {
			{
				id = 21;
				name = "Ben";
			}
		});
		askForTrade();
		assertTrue(requests().toString(), requests().contains("resetGroupTrade(81)"));

		NativeConnection.groupChatStates.put(15, 2);
		GameRun.frames(3);
		assertTrue(requests().toString(), requests().contains("requestGroupTradeInit(81)"));
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining(String.format(ISFramework.getString("trade_getspina"), 300)));
	}

	/** J19: the leader's group trade is refused when two pieces of equipment to receive need more bag room than is free (the second piece did not count the slot the first claimed). */
	@Test
	public void groupTradeNeedsBagRoomForEachEquipmentReceived() {
		app.skill.PartyGroup group = leadSelectTrade();
		for (int id = 701; id <= 702; id++) {
			ItemPickerTest.itemInfo(id, "Sword" + id, 11);
			group.slots.add(new Item(NativeConnection.itemInfos.get(id)));
		}
		ItemManager.getInstance().getItems().clear();
		askForTradeWithCapacity(1);
		assertFalse(requests().toString(), requests().contains("resetGroupTrade(81)"));
	}

	/** Asks for the trade with a bag of the given capacity (50 again after). */
	static void askForTradeWithCapacity(int capacity) {
		ItemManager.getInstance().setCapacity(capacity);
		try {
			askForTrade();
		} finally {
			ItemManager.getInstance().setCapacity(50);
		}
	}

	/** J19: a stack to receive fills the bag's smallest stack of its kind first (the stack was chosen by its pick quantity, 0 in the bag, so the first, full one: the trade was refused for room). */
	@Test
	public void groupTradeFillsTheSmallestStackOfAStackToReceive() {
		app.skill.PartyGroup group = leadSelectTrade();
		ItemManager.getInstance().getItems().clear();
		bagItem(601, 600, "Herb", 99);
		bagItem(602, 600, "Herb", 10);
		group.slots.add(new Item(600, 0, (byte) 0, (short) 50));
		askForTradeWithCapacity(2);
		assertTrue(requests().toString(), requests().contains("resetGroupTrade(81)"));
	}

	/** J19: the leader's group trade is refused while an item to give is equipped (the check sent the trade unless the item was also locked). */
	@Test
	public void groupTradeIsRefusedWhileAnItemToGiveIsEquipped() {
		app.skill.PartyGroup group = leadSelectTrade();
		ItemManager.getInstance().getItems().clear();
		bagItem(901, 901, "Ring", 1);
		group.reserveSlots.add(ItemManager.getInstance().findItemAny(901));
		PlayerActor.getInstance().setSlot5(901);
		try {
			askForTrade();
			assertFalse(requests().toString(), requests().contains("resetGroupTrade(81)"));
		} finally {
			PlayerActor.getInstance().setSlot5(0);
		}
	}

	/** J19: a second group trade, after a first whose start the server answered slowly, waits its own 10 s for the answer (no early time-out). */
	@Test
	public void groupTradeAfterASlowStartWaitsItsFullTime() {
		leadSelectTrade();
		Ui.open(44);
		for (int n = 0; n < 2; n++) {
			GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
			GameRun.tap("/ui/group_trade_menu.dat", "button_hit0");
			NativeConnection.groupChatStates.put(15, 2);
			GameRun.frames(2);
			NativeConnection.groupChatStates.put(16, 1);
			GameRun.frames(n == 0 ? 500 : 200);
			NativeConnection.groupChatStates.put(16, 2);
			GameRun.frames(2);
		}
		assertFalse(app.ui.party.ChatLog.getInstance().getEntries().stream()
				.anyMatch(e -> ((app.ui.party.ChatLog.LogEntry) e).getText().equals(ISFramework.getString("channel_scene_server_timeout"))));
	}

	/** The player is a member (Ben leads) of a trade group whose server terms are "agency" (mode 2), colour change (agency index 2). */
	static void agencyColourMember() {
		Ui.start(44);
		inGroup();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.promoteMember(21);
		group.flags = 3;
		group.pendingId = 2;
		group.lootRule = 2;
	}

	/** J19: a member of a select trade group who holds enough of the colour-change stack asked for offers it (the bag count summed the items' pick quantities, 0: the empty placeholder went instead). */
	@Test
	public void selectTradeMemberOffersAColourChangeStackItHolds() {
		agencyColourMember();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.pendingId = 1;
		ItemManager.getInstance().getItems().clear();
		bagItem(701, 700, "Dye", 10);
		Item asked = new Item(700, 0, (byte) 0, (short) 5);
		for (Item item : new Item[] { ItemManager.getInstance().getItems().get(0), asked }) {
			item.setCategory(118);
			item.setOptions(0x80000000);
		}
		group.slots.add(asked);
		group.pendingSlots.clear();
		group.pendingSlots.add(new java.util.ArrayList<>(List.of(701)));
		for (int i = 0; i < 4; i++) {
			group.pendingSlots.add(new java.util.ArrayList<>());
		}
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		assertTrue(requests().toString(), requests().contains("addDesiredClientItem(701)"));
	}

	/** J19: a member of an agency trade group (colour change) back on the member list who asks for the trade is shown the equipment to pick, and can go back. */
	@Test
	public void agencyTradeMemberIsShownTheEquipmentToPick() {
		agencyColourMember();
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit1");
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getString("group_menu_trade_agency_color_equip")));

		// the hidden chat icon's corner is the back button drawn over the list
		GameRun.tapAt(app.ui.party.Painter.getScreenWidth() - 10, 10);
		assertFalse(Ui.drawn(ISFramework.getString("group_menu_trade_agency_color_equip")));
	}

	/** J19: a member of an agency trade group for use items (agency index 0) asking for the trade is shown the equipment it keeps; "next" sends the request (the tap closed the question unanswered). */
	@Test
	public void agencyUseTradeMemberConfirmsTheEquipmentAndIsSent() {
		agencyColourMember();
		app.skill.PlayerState.getInstance().getPartyGroup().lootRule = 0;
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		requests().clear();
		GameRun.tapText(ISFramework.getString("next"));
		assertTrue(requests().toString(), requests().contains("groupAgencyClientItem(0, 0)"));
	}

	/** J19: a member of an extraction trade group (agency index 1) asking for the trade picks a slotted equipment, then its crysta: a quick tap on a crysta only marks it (its press was read at both touch events and sent), a second tap sends it (the list named the four equipped items instead). */
	@Test
	public void extractionTradeMemberPicksTheEquipmentThenItsCrysta() {
		agencyColourMember();
		app.skill.PlayerState.getInstance().getPartyGroup().lootRule = 1;
		ItemManager.getInstance().getItems().clear();
		Item armour = new Item(500, 201, (byte) 0, (short) 2);
		armour.setCategory(20);
		armour.setSlots(new int[] { 600, 700 });
		armour.setComments("Armour");
		for (int id : new int[] { 600, 700 }) {
			ItemPickerTest.itemInfo(id, "Crysta" + id, 0);
		}
		ItemManager.getInstance().getItems().add(armour);
		Ui.listArea("/ui/equip3.dat", "scroll_viewport", "scroll_hit", "scroll_singlesize", 5);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		Ui.tapRow(0);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn("Crysta700"));
		GameRun.quickTap("/ui/equip3.dat", "name_hit1");
		assertFalse(requests().toString(), requests().stream().anyMatch(q -> q.startsWith("groupAgencyClientItem")));
		GameRun.tap("/ui/equip3.dat", "name_hit1");
		assertTrue(requests().toString(), requests().contains("groupAgencyClientItem(201, 1)"));
	}

	/** J19: the colour-change pick, asked for again after the bag lost a listed item, starts on its first row (it was read at the old pick's row, past the shorter list: the draw threw). */
	@Test
	public void agencyEquipmentPickStartsOnItsFirstRowWhenAskedAgain() {
		agencyColourMember();
		ItemManager.getInstance().getItems().clear();
		bagItem(601, 601, "Dye601", 1);
		bagItem(602, 602, "Dye602", 1);
		// both are colour-change items (category 118)
		for (Item item : ItemManager.getInstance().getItems()) {
			item.setCategory(118);
		}
		Ui.listArea("/ui/equip3.dat", "scroll_viewport", "scroll_hit", "scroll_singlesize", 5);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit1");
		GameRun.tap("/ui/group_menu_sub.dat", "dialog_button_hit1");
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		Ui.tapRow(1);
		GameRun.tapAt(app.ui.party.Painter.getScreenWidth() - 10, 10);
		ItemManager.getInstance().getItems().remove(1);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		GameRun.frames(2);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(String.format(ISFramework.getString("group_trade_confirm_agency_color"), "Dye601")));
	}

	/** J19: a member of a slot-order trade group whose equipment has one slot is told the item for a second slot (its pick quantity, 0, was read as its slot count). */
	@Test
	public void orderSlotTradeMemberIsToldTheItemForTheNextSlot() {
		agencyColourMember();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.pendingId = 3;
		group.expRule = 0;
		group.subLeader = new Item(900, 0, (byte) 0, (short) 1);
		group.subLeader.setCategory(19);
		for (int id : new int[] { 8014, 8023 }) {
			ItemPickerTest.itemInfo(id, "Stone" + id, 0);
		}
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		GameRun.frames(1);
		assertTrue(NativeGraphics.getFrameLog().toString(), Ui.drawn(ISFramework.getTextLines("group_trade_confirm_order_client", new String[] { "Stone8023" })[0]));
	}

	/** J19: the leader of a colour-change order trade group asking for the trade is shown the item and the colour (its string had one line and one placeholder: the second line was read and the draw threw). */
	@Test
	public void orderColourTradeLeaderIsShownTheItemAndTheColour() {
		app.skill.PartyGroup group = leadSelectTrade();
		group.pendingId = 3;
		group.expRule = 2;
		group.count = 1;
		ItemPickerTest.itemInfo(900, "Dye900", 0);
		group.subLeader = new Item(NativeConnection.itemInfos.get(900));
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		assertTrue(NativeGraphics.getFrameLog().toString(), GameRun.drawnContaining("Dye900") && GameRun.drawnContaining(ISFramework.getString("group_menu_trade_create_color_green")));
	}

	/** J19: a member's desired picks backed out of mid-way (the corner back) are not sent again with the next pick: the list sent holds the five steps only. */
	@Test
	public void selectTradeMemberDesiredPicksStartCleanAfterBackingOut() {
		agencyColourMember();
		app.skill.PartyGroup group = app.skill.PlayerState.getInstance().getPartyGroup();
		group.pendingId = 1;
		ItemManager.getInstance().getItems().clear();
		for (int uid = 801; uid <= 803; uid++) {
			ItemPickerTest.itemInfo(uid, "Sword" + uid, 11);
			ItemManager.getInstance().addOrMergeItem(new Item(uid, uid, (byte) 0, (short) 1));
		}
		group.pendingSlots = new java.util.ArrayList(java.util.Arrays.asList(java.util.Arrays.asList(801), java.util.Arrays.asList(802, 803),
				new java.util.ArrayList(), new java.util.ArrayList(), new java.util.ArrayList()));
		Ui.listArea("/ui/equip3.dat", "scroll_viewport", "scroll_hit", "scroll_singlesize", 5);
		// (the pick list is shifted left by its null0 part's x)
		com.galnenia.iruna_alpha.Native.NativeUImanager.definePart("/ui/equip3.dat", "null0", 0, 0, 10, 10);
		Ui.open(44);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		GameRun.tapAt(app.ui.party.Painter.getScreenWidth() - 10, 10);
		GameRun.tap("/ui/group_menu.dat", "menu_button_hit4");
		Ui.tapRow(0);
		List<String> r = requests();
		int send = r.indexOf("sendDesiredClientItem()");
		int reset = r.subList(0, send).lastIndexOf("resetDesiredClientItem()");
		assertEquals(r.toString(), 5, r.subList(reset + 1, send).stream().filter(q -> q.startsWith("addDesiredClientItem(")).count());
	}
}

package app.ui.party;

import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.group.Ui;
import app.island.ShopOwner;
import app.island.stall.StallData;
import app.skill.CharacterList;
import app.skill.PlayerState;
import game.battle.PlayerActor;

/** What the callers of the written ChatLog and PartyMember expect of them. */
@RunWith(RobolectricTestRunner.class)
public class ChatLogCallersTest {
	/** No stall served from an earlier test (statics stay within the class's JVM). */
	@Before
	public void noStall() {
		NativeConnection.shopOwner = null;
		NativeConnection.stallData = null;
	}

	/** J4/J1: a stall hides its log panel when it is left; the field's chat log keeps showing new lines. */
	@Test
	public void theFieldChatLogStillShowsLinesAfterAStallIsLeft() {
		GameRun.startOnIsland();
		NativeConnection.stallData = new StallData();
		NativeConnection.shopOwner = new ShopOwner(PlayerActor.getInstance().getTargetId(), "Me");
		GameRun.frames(2);
		GameRun.tap("/ui/island/island_stall4.dat", "menu_hit");
		GameRun.frames(2);
		ChatLog.getInstance().addMessage(7, 0, "after the stall");
		GameRun.frames(1);
		assertTrue(Ui.drawn("after the stall"));
	}

	/** J22: the party menu draws its members although no job names were loaded (nothing in the code loads them). */
	@Test
	public void partyMenuDrawsItsMembersWithoutJobNames() {
		Ui.start(41);
		CharacterList party = PlayerState.getInstance().getParty();
		party.clearEntries();
		party.setEntry(PlayerActor.getInstance().getTargetId(), "Me", (short) 1, (short) 10, (char) 2, 0);
		party.setEntry(21, "Ben", (short) 2, (short) 10, (char) 1, 0);
		Ui.open(41);
		assertTrue(Ui.drawn("Ben"));
	}
}

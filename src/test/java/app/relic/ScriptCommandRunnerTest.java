package app.relic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.skill.PlayerState;
import app.ui.party.StateManager;
import menu.MissionData;

/**
 * J18: a script plays. Nothing in the code creates the runner or gives it script text (the field
 * scene is not here), so the test gives it a script as that scene would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptCommandRunnerTest {
	@Test
	public void aScriptShowsItsMessageAndSendsItsRequest() {
		GameRun.startOnIsland();
		ScriptCommandRunner runner = new ScriptCommandRunner();
		runner.runScriptText("Welcome, traveller./#QKA 1,2,Slime,3");
		runner.updateTick();
		assertTrue(StateManager.getInstance().isOverlayShown());
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("AddMissionKillMonster(Slime, 3)"));
		// the quest's kill target is kept for the script's later checks
		assertEquals(3, MissionData.getInstance().query(1, 2, 0));
	}

	/** Status variable 35 has its stun bit (0x10) only under a stun; a player with HP reads 0. */
	@Test
	public void aPlayerWithHpReadsAsNotStunned() {
		GameRun.startOnIsland();
		new ScriptCommandRunner().runScriptText("#L 0,@35");
		assertEquals("0", GameRun.lastChat());
	}

	/** Status variable 46 is the guild's points, as the engine sets them from the server's guild state. */
	@Test
	public void aScriptReadsTheGuildPoints() {
		GameRun.startOnIsland();
		PlayerState.getInstance().setGuildPoints(120);
		new ScriptCommandRunner().runScriptText("#L 0,@46");
		PlayerState.getInstance().setGuildPoints(0);
		assertEquals("120", GameRun.lastChat());
	}
}

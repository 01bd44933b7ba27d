package app.config;

import static org.junit.Assert.assertEquals;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.actor.ActorRegistry;
import app.group.ShortcutManagerTest;
import game.battle.GameController;
import game.battle.Monster;
import game.battle.PlayerActor;

/** The classes written to fill gaps (target state, map and account state) as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class StateCallersTest {
	/**
	 * The HUD's targeting (own name, party list) and the target a shortcut sets are one target:
	 * after the nearest-player shortcut has moved it, a tap on the own name targets self again.
	 */
	@Test
	public void aTargetSetByAShortcutIsTheOneTheOwnNameTapReads() throws IOException {
		NativeUImanager.definePart("/ui/statusbar.dat", "name_str", 60, 0, 150, 25);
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
		int[] slot = ShortcutManagerTest.slotCentre(0, 0);
		GameRun.tapAt(slot[0], slot[1]);
		assertEquals(77, GameController.getInstance().getTargetId());

		GameRun.tapAt(100, 10);
		assertEquals(self, GameController.getInstance().getTargetId());
		assertEquals(10, GameController.getInstance().getTargetType());
	}
}

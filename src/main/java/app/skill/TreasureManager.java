/*
 * Keeps the TreasureChest list and drives it from a native treasure state that update() polls.
 * State 1 spawns a chest, state 2 announces loot in the chat log, and state 3 opens the first
 * chest. Each handled state is then reset on the native side, and state 3 is reset only once a
 * chest exists. update() then ticks every chest and drops inactive ones, updateTreasures and
 * renderTreasures draw or queue them, and isTouched and getFirstTreasure answer queries.
 */
package app.skill;

import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.GameConfig;
import map.Terrain;
import app.math.TouchPoint;
import app.math.Vector3;
import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.EffectManager;
import app.ui.party.RenderQueue;

import java.util.ArrayList;
import java.util.Iterator;

public class TreasureManager
{
	private static final TreasureManager INSTANCE = new TreasureManager();
	private final ArrayList treasures = new ArrayList();

	private TreasureManager()
	{
	}

	private void spawnTreasure()
	{
		// At most one active chest is allowed; a spawn request while one is active is dropped,
		// though update() still resets the native state.
		if (!canSpawn())
		{
			return;
		}

		int[] res = NativeConnection.getTreasurePos();

		// The integer division runs before the cast, so the fraction is lost: e.g. 1000 / 256
		// gives 3, making f0 3.0, not 3.90625.
		float f0 = (float) (res[0] / 256);
		float f1 = (float) (res[1] / 256);

		Vector3 v = new Vector3();

		// Only the low byte of the attribute is compared; in both branches the height comes from
		// the terrain at the chosen x and z.
		if ((Terrain.getInstance().getAttribute(f0, f1) & 0xFF) > 1)
		{
			float pos0 = f0;
			float pos1 = f1;
			v.x = pos0;
			v.y = Terrain.getInstance().getHeight(pos0, pos1);
			v.z = pos1;
		}
		else
		{
			// If the terrain attribute at the drop position is not above 1, use player's position instead
			float pos0 = PlayerActor.getInstance().getPosition().x;
			float pos1 = PlayerActor.getInstance().getPosition().z;
			v.x = pos0;
			v.y = Terrain.getInstance().getHeight(pos0, pos1);
			v.z = pos1;
		}

		TreasureChest treasureChest = new TreasureChest();
		treasureChest.setup(2, v);
		treasures.add(treasureChest);
	}

	private void dropLoot()
	{
		int[] res = NativeConnection.getTreasureRes();
		int lastTid = res[0];
		int itemId = res[1];

		PacketSender.getInstance()
		                .playSound(42, 0);

		if (itemId != 0)
		{
			Vector3 v = new Vector3(0.4f, 0.4f, 0.4f);
			EffectManager.getInstance()
			                .playEffect(7003, PlayerActor.getInstance()
			                                .getPosition(), v);
		}

		// lastTid packs two values in decimal: e.g. 1207 gives bossId 7 and zoneId 12.
		int bossId = lastTid % 100;
		int zoneId = lastTid / 100;

		// Only the text before the first '#' is used; with no '#', split returns the whole name.
		String[] bossNameParts = NativeConnection.getLandDesc(bossId, zoneId).name.split("#");
		String bossName = bossNameParts[0];

		String msg = String.format(ISFramework.getString("monster_treasure_get"), bossName);

		ChatLog.getInstance()
		                .addMessage(11, 0, msg);

		// A zero itemId adds no second message; 9907 gets its own string, and any other nonzero id
		// gets a string formatted with 1.
		if (itemId == 0)
		{}
		else if (itemId == 9907)
		{
			String msg2 = ISFramework.getString("buff_HPMP_max");
			ChatLog.getInstance()
			                .addMessage(11, 0, msg2, null, 500);
		}
		else
		{
			String msg2 = String.format(ISFramework.getString("buff_x_minit_pwup"), 1);
			ChatLog.getInstance()
			                .addMessage(11, 0, msg2, null, 500);
		}

		// These extra messages go to channel 8 and appear only while isFlagEnabled is true.
		if (PlayerActor.getInstance()
		                .isFlagEnabled())
		{
			switch (itemId)
			{
			case 9901:
				msg = "debug: 落し物　バフ [攻撃力UP ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;

			case 9902:
				msg = "debug: 落し物　バフ [防御力UP ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;

			case 9903:
				msg = "debug: 落し物　バフ [自然回復 ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;

			case 9904:
				msg = "debug: 落し物　バフ [経験値UP ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;

			case 9905:
				msg = "debug: 落し物　バフ [狂戦士化 ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;

			case 9906:
				msg = "debug: 落し物　バフ [無限奥義 ] ";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
				break;
			}
		}

		if (PlayerActor.getInstance()
		                .isFlagEnabled())
		{

			if (itemId == 9907)
			{
				msg = "落し物　 全て回復";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
			}
			if (itemId == 0)
			{

				msg = "落し物　 アイテムでした";
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
			}
		}
	}

	public static TreasureManager getInstance()
	{
		return INSTANCE;
	}

	public void clear()
	{
		treasures.clear();
	}

	public void updateTreasures()
	{
		Iterator it = treasures.iterator();

		while (it.hasNext())
		{
			TreasureChest treasure = (TreasureChest)it.next();

			// renderMode 1 defers drawing to RenderQueue; any other mode draws each chest
			// immediately.
			if (GameConfig.renderMode == 1)
			{
				RenderQueue.getInstance()
				                .add(treasure);
			}
			else
			{
				treasure.draw();
			}
		}
	}

	public void renderTreasures()
	{
		Iterator it = treasures.iterator();
		while (it.hasNext())
		{
			((TreasureChest)it.next()).render();
		}
	}

	public int size()
	{
		return treasures.size();
	}

	public Vector3 getFirstTreasure()
	{
		Vector3 v = null;
		if (treasures.size() > 0)
		{
			v = ((TreasureChest)treasures.get(0)).getPosition();
		}

		return v;
	}

	public void reset()
	{
		treasures.clear();
	}

	public boolean isTouched(TouchPoint touch)
	{
		Iterator it = treasures.iterator();
		while (it.hasNext())
		{
			if (((TreasureChest)it.next()).hitTest(touch.x, touch.y) != 0.0f)
			{
				return true;
			}
		}

		return false;
	}

	public void update()
	{
		// 1: spawn a chest, 2: loot received, 3: open the first chest
		switch (NativeConnection.getTreasureState())
		{
		case 1:
			spawnTreasure();
			NativeConnection.getTreasureStateReset();
			break;

		case 2:
			dropLoot();
			NativeConnection.getTreasureStateReset();
			break;

		case 3:
			// With no chest, state 3 is not reset here, so later updates see it again unless the
			// native side changes it.
			if (treasures.size() > 0)
			{
				((TreasureChest)treasures.get(0)).open();
				NativeConnection.getTreasureStateReset();
			}
			break;
		}

		Iterator it = treasures.iterator();
		while (it.hasNext())
		{
			TreasureChest treasure = (TreasureChest)it.next();
			treasure.update();

			if (!treasure.isActive())
			{
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				it.remove();
			}
		}
	}

	public boolean canSpawn()
	{
		int count = 0;

		Iterator it = treasures.iterator();
		while (it.hasNext())
		{
			if (((TreasureChest)it.next()).isActive())
			{
				count++;
			}
		}

		// Only active chests count, so inactive ones not yet removed do not block a spawn.
		return count < 1;
	}
}

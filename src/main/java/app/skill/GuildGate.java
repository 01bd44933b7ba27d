/*
 * Gates scene changes by id: checkId accepts only ids in unlockedIds, which the constructor seeds
 * with one value, and for that id it runs checkGuild. checkGuild posts a chat message when
 * getBaseValue is still zero after one player state refresh, and otherwise changes scene through
 * sendEvent, which adds a fade outside event mode.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.item.ui.FadeController;
import app.item.ui.SceneManager;
import app.ui.party.ChatLog;

import java.util.ArrayList;
import java.util.List;

public class GuildGate
{
	private static GuildGate INSTANCE = new GuildGate();
	private List unlockedIds = new ArrayList();
	private boolean flag = false;

	GuildGate()
	{
		unlockedIds.add(Integer.valueOf(0x2DA2));
	}

	public static GuildGate getInstance()
	{
		return INSTANCE;
	}

	private static void sendEvent(int id)
	{
		if (NativeConnection.isEventMode())
		{
			SceneManager.changeScene(id);
		}
		else
		{
			FadeController.setFadeMode(2);
			FadeController.startFade(2);
			SceneManager.changeScene(id);
		}
	}

	boolean checkId(int id)
	{
		// The int is autoboxed, so matching uses Integer equality.
		if (!unlockedIds.contains(id))
		{
			return false;
		}
		else
		{
			if (id == 0x2DA2)
			{
				checkGuild();
			}

			return true;
		}
	}

	public boolean isFlag()
	{
		return flag;
	}

	void checkGuild()
	{
		if (PlayerState.getInstance()
		                .getBaseValue() == 0)
		{
			// Refresh once before reporting that the player has no guild
			NativeConnection.requestPlayerState();

			if (PlayerState.getInstance()
			                .getBaseValue() == 0)
			{
				String msg = ISFramework.getString("independents_guild");
				ChatLog.getInstance()
				                .addMessage(8, 0, msg);
			}
			else
			{
				sendEvent(0x97);
			}
		}
		else
		{
			sendEvent(0x97);
		}
	}
}

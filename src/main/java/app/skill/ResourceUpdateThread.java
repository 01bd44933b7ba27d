/*
 * Runs one resource download on its own thread, then raises the UPDATE_RESOURCE_VERSION alert when
 * the update status is nonzero or the account manager reports a positive update count. A static
 * running flag, set under a class lock, makes a concurrent second run return at once, and each
 * return path clears the flag.
 */
package app.skill;

import app.account.AccountManager;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;

public class ResourceUpdateThread extends Thread
{
	// Guards against more than one update running at a time
	private static volatile boolean running = false;

	@Override
	public void run()
	{
		synchronized (ResourceUpdateThread.class)
		{
			if (running)
			{
				return;
			}
			running = true;
		}

		if (PlayerActor.getInstance()
		                .isFlagEnabled())
		{
			running = false;
			return;
		}

		AccountManager.download(AccountManager.getBaseUrl() + "app.zip", "/app.zip");

		if (ISFramework.getUpdateStatus() != 0)
		{
			AlertCounter.getInstance()
			                .resolve(AlertCounter.AlertType.UPDATE_RESOURCE_VERSION)
			                .increment();
			running = false;
			return;
		}

		if (AccountManager.getInstance().getUpdateCount() > 0)
		{
			AlertCounter.getInstance()
			                .resolve(AlertCounter.AlertType.UPDATE_RESOURCE_VERSION)
			                .increment();
			running = false;
			return;
		}

		running = false;
	}
}

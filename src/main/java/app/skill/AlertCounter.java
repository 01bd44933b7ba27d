/*
 * Counts pending alerts per enum constant, with a static total that each increment and decrement
 * also adjusts. Callers take the singleton, resolve a constant and increment it, and
 * getActiveAlerts lists the constants whose count is positive.
 */
package app.skill;

import java.util.ArrayList;
import java.util.List;

public class AlertCounter
{
	public enum AlertType
	{
		READ_SHORTCUT_DIALOG,
		READ_SHORTCUT_FROM_SERVER,
		UPDATE_RESOURCE_VERSION,
		NOT_USE_MONEY_BANK,
		END_GAME_DIALOG,
		END_GAME;

		private int count = 0;

		public boolean isActive()
		{
			return count > 0;
		}

		public void decrement()
		{
			count--;
			AlertCounter.setTotal(AlertCounter.getTotal() - 1);
		}

		public void increment()
		{
			count++;
			AlertCounter.setTotal(AlertCounter.getTotal() + 1);
		}

		public void clearCount()
		{
			// Leaves the total alone; reset zeroes the total separately.
			count = 0;
		}
	}

	private static int total;

	private static AlertCounter instance;

	static int getTotal()
	{
		return total;
	}

	static void setTotal(int newTotal)
	{
		total = newTotal;
	}

	private AlertCounter()
	{
		reset();
	}

	public static AlertCounter getInstance()
	{
		if (instance == null)
		{
			instance = new AlertCounter();
		}
		return instance;
	}

	public AlertType resolve(AlertType type)
	{
		return AlertType.values()[type.ordinal()];
	}

	public List getActiveAlerts()
	{
		// Returns null rather than an empty list when the total is not positive.
		if (total <= 0)
		{
			return null;
		}

		List activeAlerts = new ArrayList<>();

		for (AlertType a : AlertType.values())
		{
			if (a.isActive())
			{
				activeAlerts.add(a);
			}
		}

		return activeAlerts;
	}

	public void reset()
	{
		total = 0;
		for (AlertType a : AlertType.values())
		{
			a.clearCount();
		}
	}
}

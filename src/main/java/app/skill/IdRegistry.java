/*
 * Holds a lazily created singleton list of int ids; add appends without checking for duplicates,
 * and contains scans the whole list linearly.
 */
package app.skill;

import java.util.ArrayList;
import java.util.Iterator;

public class IdRegistry
{
	static IdRegistry INSTANCE = null;
	private ArrayList ids = new ArrayList();

	private IdRegistry()
	{
	}

	public static IdRegistry getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new IdRegistry();
		}

		return INSTANCE;
	}

	public boolean contains(int idToCheck)
	{
		Iterator it = ids.iterator();
		while (it.hasNext())
		{
			if (((Integer)it.next()).intValue() == idToCheck)
			{
				return true;
			}
		}

		return false;
	}

	public void add(int idToAdd)
	{
		ids.add(Integer.valueOf(idToAdd));
	}
}

/*
 * Keeps two separate collections keyed by an int id: an ordered Vector of PartyMember entries that
 * is searched linearly, and a concurrent map from id to a short value. The setters work as
 * upserts: they look the id up with findEntry and either overwrite that entry's fields or append a
 * new one, so ids stay unique as long as entries come in through them. Readers get the live
 * Vector, a filtered copy, or lookups that fall back to the player's own target id from
 * PlayerActor.
 */
package app.skill;

import game.battle.PlayerActor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class CharacterList {
    /**
     * Insertion order is kept and matters: getEntryAt, getIds and getEntryList all follow it.
     */
    private Vector entries = new Vector(); /* PartyMember entries */
    /**
     * Values are stored boxed as Short and read back with a cast in getValue.
     */
    private ConcurrentHashMap valuesById; /* hash table (id to short) */

    public CharacterList() {
        valuesById = new ConcurrentHashMap();
    }

    /**
     * Builds an id snapshot in list order, sized from the list before the loop.
     */
    public int[] getIds() {
        int[] result = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            result[i] = ((PartyMember)entries.get(i)).getId();
        }
        return result;
    }

    public void updateEntry(int id, int level) {
        PartyMember entry = findEntry(id);
        if (entry != null) {
            entry.setId(id);
            entry.setLevel(level);
        } else if (id == PlayerActor.getInstance().getTargetId()) {
            PartyMember newEntry = new PartyMember(id, PlayerActor.getInstance().getName2(), PlayerActor.getInstance().getDefense(), PlayerActor.getInstance().getMagicPower(), (char)0);
            newEntry.setLevel(level);
            entries.add(newEntry);
        }
    }

    /**
     * Upsert: a new entry gets every field from the arguments, and an existing one has each field
     * overwritten. Experience is set in both branches.
     */
    public void setEntry(int id, String name, short job, short level, char flag, int experience) {
        PartyMember entry = findEntry(id);
        if (entry == null) {
            PartyMember newEntry = new PartyMember(id, name, job, level, flag);
            newEntry.setExp(experience);
            entries.add(newEntry);
        } else {
            entry.setId(id);
            entry.setName(name);
            entry.setJob(job);
            entry.setRank(level);
            entry.setFlag(flag);
            entry.setExp(experience);
        }
    }

    /**
     * Same upsert as setEntry, but it stores pose through setStatus. A new entry gets flag 0, and
     * an existing entry keeps its flag.
     */
    public void putEntryWithFlag(int id, String name, short job, short level, int experience, byte pose) {
        PartyMember entry = findEntry(id);
        if (entry == null) {
            PartyMember newEntry = new PartyMember(id, name, job, level, (char)0);
            newEntry.setExp(experience);
            newEntry.setStatus(pose);
            entries.add(newEntry);
        } else {
            entry.setId(id);
            entry.setName(name);
            entry.setJob(job);
            entry.setRank(level);
            entry.setExp(experience);
            entry.setStatus(pose);
        }
    }

    /**
     * Replaces any earlier value for the same id.
     */
    public void putValue(int id, short value) {
        valuesById.put(id, value);
    }

    public void clearEntries() {
        entries.clear();
    }

    public void clearValues() {
        if (valuesById != null) {
            valuesById.clear();
        }
    }

    public void removeValue(int id) {
        valuesById.remove(id);
    }

    /**
     * Linear scan that returns the first entry with a matching id, or null.
     */
    public PartyMember findEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            if (((PartyMember)entries.get(i)).getId() == id) {
                return (PartyMember)entries.get(i);
            }
        }
        return null;
    }

    /**
     * Out-of-range or negative indexes return null instead of throwing.
     */
    public PartyMember getEntryAt(int index) {
        if (entries.size() > index && index >= 0) {
            return (PartyMember)entries.get(index);
        }
        return null;
    }

    /**
     * Returns the live Vector, so a caller's changes alter this list directly.
     */
    public Vector getEntries() {
        return entries;
    }

    public List getEntryList() {
        ArrayList list = new ArrayList();
        fillEntryList(list);
        return list;
    }

    /**
     * Clears the caller's list first, so a list can be reused between calls; order follows the
     * entries.
     */
    public void fillEntryList(List list) {
        list.clear();
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            PartyMember member = (PartyMember)it.next();
            /* Only include online members other than the player */
            if (member.isOnline() && member.getId() != PlayerActor.getInstance().getTargetId()) {
                list.add(member);
            }
        }
    }

    /**
     * Unknown ids yield 0, so a stored 0 and a missing id read the same.
     */
    public short getValue(int id) {
        if (valuesById.size() == 0 || !valuesById.containsKey(id)) {
            return 0;
        }
        return (Short) valuesById.get(id);
    }

    /**
     * Returns the first entry flagged as leader; when none is flagged, the player's own target id
     * is returned, so the result is never a "not found" value.
     */
    public int getLeaderId() {
        for (int i = 0; i < entries.size(); i++) {
            PartyMember entry = (PartyMember)entries.get(i);
            if (entry.isLeader()) {
                return entry.getId();
            }
        }
        return PlayerActor.getInstance().getTargetId();
    }
}

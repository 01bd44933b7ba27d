/*
 * Keeps the client's list of transform units and a two-level lookup table of integer values, both
 * behind a lazily created shared instance. Units are found by uid, chara id, stage and grade
 * through linear scans. The list is reordered in place by chained stable sorts, using the inner
 * classes as comparators. Uids are random non-negative ints kept distinct from the uids in the
 * list. Descriptions and model ids are read on demand from entries of a zip file, and setEntries
 * and setIndex replace the list and the table as a whole.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import game.battle.PlayerActor;
import app.config.ConfigManager;
import app.monster.MonsterManager;

public class TransformManager
{
    /**
     * Orders units by chara id, larger first; it compares values instead of subtracting them, so
     * ids of opposite sign cannot overflow.
     */
    public class CharaIdDescending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aId = ((TransformUnit)a).charaId;
            final int bId = ((TransformUnit)b).charaId;
            return (aId == bId) ? 0 : ((aId > bId) ? -1 : 1);
        }
    }

    public class CharaIdAscending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aId = ((TransformUnit)a).charaId;
            final int bId = ((TransformUnit)b).charaId;
            return (aId == bId) ? 0 : ((aId < bId) ? -1 : 1);
        }
    }

    /**
     * Power is bonus plus stage; for example bonus 2 and stage 3 give 5, which sorts ahead of 4.
     */
    public class PowerDescending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aPower = ((TransformUnit)a).bonus + ((TransformUnit)a).stage;
            final int bPower = ((TransformUnit)b).bonus + ((TransformUnit)b).stage;
            return (aPower == bPower) ? 0 : ((aPower > bPower) ? -1 : 1);
        }
    }

    public class PowerAscending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aPower = ((TransformUnit)a).bonus + ((TransformUnit)a).stage;
            final int bPower = ((TransformUnit)b).bonus + ((TransformUnit)b).stage;
            return (aPower == bPower) ? 0 : ((aPower < bPower) ? -1 : 1);
        }
    }

    /**
     * Orders by stage alone; sortByDefault uses it as the first pass when sorting descending.
     */
    public class StageDescending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aStage = ((TransformUnit)a).stage;
            final int bStage = ((TransformUnit)b).stage;
            return (aStage == bStage) ? 0 : ((aStage > bStage) ? -1 : 1);
        }
    }

    public class StageAscending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aStage = ((TransformUnit)a).stage;
            final int bStage = ((TransformUnit)b).stage;
            return (aStage == bStage) ? 0 : ((aStage < bStage) ? -1 : 1);
        }
    }

    public class SlotDescending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aSlot = ((TransformUnit)a).slot;
            final int bSlot = ((TransformUnit)b).slot;
            return (aSlot == bSlot) ? 0 : ((aSlot > bSlot) ? -1 : 1);
        }
    }

    /**
     * Ascending slot order; a reset unit has slot -1, so units without a slot come first.
     */
    public class SlotAscending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aSlot = ((TransformUnit)a).slot;
            final int bSlot = ((TransformUnit)b).slot;
            return (aSlot == bSlot) ? 0 : ((aSlot < bSlot) ? -1 : 1);
        }
    }

    public class GradeDescending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aGrade = ((TransformUnit)a).grade;
            final int bGrade = ((TransformUnit)b).grade;
            return (aGrade == bGrade) ? 0 : ((aGrade > bGrade) ? -1 : 1);
        }
    }

    public class GradeAscending implements Comparator
    {
        @Override
        public int compare(final Object a, final Object b)
        {
            final int aGrade = ((TransformUnit)a).grade;
            final int bGrade = ((TransformUnit)b).grade;
            return (aGrade == bGrade) ? 0 : ((aGrade < bGrade) ? -1 : 1);
        }
    }

    /**
     * Created on the first getInstance call.
     */
    private static TransformManager instance = null;
    /**
     * TransformUnit objects in display order; the sort methods reorder this list in place.
     */
    private Vector entries;
    /**
     * Outer SparseArray keyed by category id, holding inner SparseArrays keyed by item id whose
     * values are Integers.
     */
    private SparseArray index;

    private TransformManager()
    {
        entries = new Vector();
        index = new SparseArray();
    }

    public static TransformManager getInstance()
    {
        if (instance == null)
            instance = new TransformManager();

        return instance;
    }

    public void refreshUids()
    {
        // generateUid checks the whole list, including units not yet refreshed, so each new uid
        // differs from every uid present at that moment.
        for (int i = 0; i < entries.size(); ++i)
            ((TransformUnit)entries.get(i)).uid = generateUid();
    }

    public int indexOfUid(final int uid)
    {
        int matchIndex = -1;
        // Scans to the end, so with duplicate uids the last match wins; -1 when none matches.
        for (int i = 0; i < entries.size(); ++i)
        {
            if (((TransformUnit)entries.get(i)).uid == uid)
                matchIndex = i;
        }
        return matchIndex;
    }

    public TransformUnit findByUid(final int uid)
    {
        TransformUnit result = null;
        // Like indexOfUid, this returns the last matching unit, or null.
        for (int i = 0; i < entries.size(); ++i)
        {
            if (((TransformUnit)entries.get(i)).uid == uid)
                result = (TransformUnit)entries.get(i);
        }
        return result;
    }

    // Picks a random uid not used by any entry, giving up after 100000 tries.
    public int generateUid()
    {
        int uid = 0;
        boolean isDuplicate = true;
        int retries = 0;
        while (isDuplicate == true && retries < 100000)
        {
            // Math.random is below 1, so the cast yields 0 to 2147483646 and never the -1 that a
            // fresh TransformUnit carries.
            uid = (int)(Math.random() * 2.147483647E9);
            isDuplicate = false;
            for (int i = 0; i < entries.size(); ++i)
            {
                if (((TransformUnit)entries.get(i)).uid == uid)
                {
                    isDuplicate = true;
                    break;
                }
            }
            ++retries;
        }
        return uid;
    }

    public String[] loadDescriptions(final int transformId)
    {
        // Four slots; any the file does not fill stay empty.
        final String[] descriptions = { "", "", "", "" };
        try
        {
            final String path = "transform/transform_setting.zip";
            final String entry = "transform_description_" + transformId + ".bin";
            // The entry name selects one binary per transform id, for example
            // transform_description_7.bin for id 7.
            final byte[] binaryData = NativeConnection.readBinFixLen(NativeUnzip.getZipedFile(path, entry));
            if (binaryData.length > 0)
            {
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(binaryData);
                final DataInputStream dataStream = new DataInputStream(byteStream);
                final int count = NativeConnection.readInt(dataStream);
                // Reads at most four strings even if the file declares more, and none for a count
                // of zero or less; carriage returns are stripped from each.
                for (int i = 0; i < count && i < 4; ++i)
                    descriptions[i] = NativeConnection.readString(dataStream).replace("\r", "");

                dataStream.close();
                byteStream.close();
            }
            return descriptions;
        }
        catch (Exception e)
        {
            // Any exception while reading returns the slots filled so far, with the rest empty.
            return descriptions;
        }
    }

    public int loadModelId(final int transformId)
    {
        int modelId = 0;
        try
        {
            final String path = "transform/transform_setting.zip";
            final byte[] binaryData = NativeConnection.readBinFixLen(NativeUnzip.getZipedFile(path, "transform_model_master.bin"));
            if (binaryData.length > 0)
            {
                final ByteArrayInputStream byteStream = new ByteArrayInputStream(binaryData);
                final DataInputStream dataStream = new DataInputStream(byteStream);
                // The count read first bounds how many lines are read.
                final int count = NativeConnection.readInt(dataStream);
                // Each line is "transformId,modelId".
                for (int i = 0; i < count; ++i)
                {
                    final String line = NativeConnection.readString(dataStream);
                    final String[] tokens = line.split(",");
                    if (tokens.length == 2 && Integer.valueOf(tokens[0]) == transformId)
                    {
                        modelId = Integer.valueOf(tokens[1]);
                        break;
                    }
                }
                dataStream.close();
                byteStream.close();
            }
        }
        catch (Exception ex) {}
        // 0 means no match, no data or a read failure.
        return modelId;
    }

    public void sortByPower(final int direction)
    {
        sortByDefault(direction);
        // Collections.sort is stable, so the power sort keeps the default order among units of
        // equal power.
        if (direction == 1)
            Collections.sort(entries, new PowerAscending());
        else if (direction == 2)
            Collections.sort(entries, new PowerDescending());
    }

    // Direction 1 sorts ascending, 2 descending: by stage, then stably by chara id.
    public void sortByDefault(final int direction)
    {
        // The chara id pass runs last and is stable, so chara id is the main key and stage only
        // breaks ties.
        if (direction == 1)
        {
            Collections.sort(entries, new StageAscending());
            Collections.sort(entries, new CharaIdAscending());
        }
        else if (direction == 2)
        {
            Collections.sort(entries, new StageDescending());
            Collections.sort(entries, new CharaIdDescending());
        }
    }

    public void sortByStage(final int direction)
    {
        sortByDefault(direction);
        // The final key is slot, and ties keep the default order.
        if (direction == 1)
            Collections.sort(entries, new SlotAscending());
        else if (direction == 2)
            Collections.sort(entries, new SlotDescending());
    }

    public void sortByGrade(final int direction)
    {
        sortByDefault(direction);
        // Ties in grade keep the default order from sortByDefault.
        if (direction == 1)
            Collections.sort(entries, new GradeDescending());
        else if (direction == 2)
            Collections.sort(entries, new GradeAscending());
    }

    public int getValue(final int key1, final int key2)
    {
        // Returns 0 when either the category or the item is missing, so a stored 0 and an absent
        // value look the same; hasValue tells them apart.
        if (index.get(key1) != null && ((SparseArray)index.get(key1)).get(key2) != null)
            return (Integer)((SparseArray)index.get(key1)).get(key2);

        return 0;
    }

    public TransformUnit findEntry(final int charaId, final int stage)
    {
        for (int i = 0; i < entries.size(); ++i)
        {
            // Returns the first unit that matches chara id and stage, whatever its grade.
            if (((TransformUnit)entries.get(i)).charaId == charaId && ((TransformUnit)entries.get(i)).stage == stage)
                return (TransformUnit)entries.get(i);
        }
        return null;
    }

    public TransformUnit findEntryExact(final int charaId, final int stage, final int grade)
    {
        for (int i = 0; i < entries.size(); ++i)
        {
            if (((TransformUnit)entries.get(i)).charaId == charaId && ((TransformUnit)entries.get(i)).stage == stage && ((TransformUnit)entries.get(i)).grade == grade)
                return (TransformUnit)entries.get(i);
        }
        return null;
    }

    public int getCount()
    {
        return entries.size();
    }

    public TransformUnit getEntry(final int index)
    {
        // An out-of-range index, negative or too large, gives null instead of throwing.
        if (entries.size() > index && index >= 0)
            return (TransformUnit)entries.get(index);

        return null;
    }

    // Index of the first entry with this chara id (the id the server names), -1 when none.
    public int getIndex(final int charaId)
    {
        for (int i = 0; i < entries.size(); ++i)
        {
            if (((TransformUnit)entries.get(i)).charaId == charaId)
                return i;
        }
        return -1;
    }

    // The texts of the entry at index (the name first), null for an index out of range.
    public String[] getNames(final int index)
    {
        final TransformUnit unit = getEntry(index);
        return unit == null ? null : unit.texts;
    }

    public boolean canUseTransform()
    {
        // Any one check can refuse; once one does, the checks after it are not run.
        if (!ConfigManager.getInstance().isReady())
            return false;

        if (MonsterManager.getInstance().isBusy())
            return false;

        if (!PlayerActor.getInstance().canTransform())
            return false;

        if (BattleEffectHandler.getInstance().isActive())
            return false;

        return true;
    }

    public boolean hasValue(final int categoryId, final int itemId)
    {
        // Same two-level check as getValue, true only when the item exists under the category.
        return index.get(categoryId) != null && ((SparseArray)index.get(categoryId)).get(itemId) != null;
    }

    public void setIndex(final SparseArray newIndex)
    {
        // Empties every inner map and the outer map before swapping, so code still holding the old
        // maps sees them empty; newIndex is kept by reference.
        final int count = index.size();
        for (int i = 0; i < count; ++i)
            ((SparseArray)index.valueAt(i)).clear();

        index.clear();
        index = newIndex;
    }

    public void setEntries(final Vector newEntries)
    {
        // Clears the old list before taking newEntries by reference, so holders of the old list
        // see it empty.
        entries.clear();
        entries = newEntries;
    }
}

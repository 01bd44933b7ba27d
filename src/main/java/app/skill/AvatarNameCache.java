/*
 * Caches avatar names by chara id in one shared instance and asks the native connection for names
 * it does not have. A lookup miss sends at most one request per id and records that id in a
 * pending list. setName later stores the answer and clears the id from the list, so later lookups
 * hit the cache. Until then lookups return an empty string. The request mode decides whether a
 * miss sends a normal request, one that ignores deleted avatars, or none.
 */
package app.skill;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

public class AvatarNameCache
{
    public enum NameRequestMode
    {
        NONE,
        REQUEST,
        REQUEST_IGNORE_DELETE_AVATAR
    }

    private static AvatarNameCache instance = new AvatarNameCache();
    /**
     * Maps chara id to AvatarName; setName adds or updates entries and removeName drops them.
     */
    private SparseArray avatarNames = null;
    /**
     * Boxed chara ids already requested but not yet answered; this keeps the same request from
     * being sent twice.
     */
    private Vector pendingIds = null;

    private AvatarNameCache()
    {
        avatarNames = new SparseArray();
        pendingIds = new Vector();
    }

    public static AvatarNameCache getInstance()
    {
        if (instance == null)
            instance = new AvatarNameCache();

        return instance;
    }

    public boolean hasName(final int charaId)
    {
        return avatarNames.get(charaId) != null;
    }

    /**
     * Drops only the cached name; any pending mark for the id is left as it is.
     */
    public void removeName(final int charaId)
    {
        if (avatarNames.get(charaId) != null)
            avatarNames.remove(charaId);
    }

    public void removePending(final int charaId)
    {
        final int index = pendingIds.indexOf(charaId);
        if (index != -1)
            pendingIds.remove(index);
    }

    public void setName(final int charaId, final String name)
    {
        AvatarName avatarName = (AvatarName)avatarNames.get(charaId);
        if (avatarName != null)
        {
            avatarName.setName(name);
        }
        else
        {
            avatarName = new AvatarName(charaId);
            avatarName.setName(name);
            avatarNames.put(charaId, avatarName);
        }
        // Every answer clears the pending mark, even for an id never requested, so a later
        // removeName followed by a lookup can request again.
        removePending(charaId);
    }

    public String getName(final int charaId)
    {
        return getNameOrRequest(charaId, NameRequestMode.REQUEST);
    }

    public String getNameOrRequest(final int charaId, final NameRequestMode requestMode)
    {
        final AvatarName avatarName = (AvatarName)avatarNames.get(charaId);
        if (avatarName != null)
            return avatarName.getName();

        // NONE returns the empty string without sending anything.
        switch (requestMode)
        {
        case REQUEST:
            requestName(charaId);
            break;
        case REQUEST_IGNORE_DELETE_AVATAR:
            requestNameIgnoreDeleteAvatar(charaId);
            break;
        default:
            break;
        }

        return "";
    }

    public String getDisplayName(final int charaId)
    {
        return getDisplayNameOrRequest(charaId, NameRequestMode.REQUEST);
    }

    public String getDisplayNameOrRequest(final int charaId, final NameRequestMode requestMode)
    {
        final AvatarName avatarName = (AvatarName)avatarNames.get(charaId);
        if (avatarName != null)
        {
            final String name = avatarName.getName();
            // An empty cached name is returned without the id suffix, the same result as a miss.
            if (name.equals(""))
                return name;

            // Otherwise appends the display id from CharaDataManager through the
            // chara_id_format_add_space format string.
            return name + String.format(ISFramework.getString("chara_id_format_add_space"),
                CharaDataManager.getInstance().getDisplayId(charaId));
        }

        switch (requestMode)
        {
        case REQUEST:
            requestName(charaId);
            break;
        case REQUEST_IGNORE_DELETE_AVATAR:
            requestNameIgnoreDeleteAvatar(charaId);
            break;
        default:
            break;
        }

        return "";
    }

    public void requestName(final int charaId)
    {
        if (!pendingIds.contains(charaId))
        {
            NativeConnection.sendRequestAvatarName(charaId);
            pendingIds.add(charaId);
        }
    }

    public void requestNameIgnoreDeleteAvatar(final int charaId)
    {
        if (!pendingIds.contains(charaId))
        {
            NativeConnection.sendRequestAvatarNameIgnoreDeleteAvatar(charaId);
            pendingIds.add(charaId);
        }
    }
}

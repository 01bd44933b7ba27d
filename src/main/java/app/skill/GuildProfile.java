/*
 * Holds one guild's profile as the client shows and edits it: id, name, play policy and play time
 * as indices into string tables, minimum level, three comment parts, activity type, member count,
 * publish flag and color. The tables are built from string resources when the class loads. The
 * policy and time setters ignore out-of-range indices, while the parameterized constructors store
 * whatever they are given. saveProfile sends only the time, policy, joined comment and activity
 * type to the server.
 */
package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class GuildProfile
{
    public static final String DEFAULT_COMMENT = ISFramework.getString("profile_default_comment");
    /**
     * Seven entries, so valid policy indices are 0 to 6, the range setPolicyIndex accepts.
     */
    public static final String[] PLAY_POLICIES = new String[] {
        ISFramework.getString("play_policy_feel"),
        ISFramework.getString("play_policy_slowly"),
        ISFramework.getString("play_policy_frequently"),
        ISFramework.getString("play_policy_moderately"),
        ISFramework.getString("play_policy_beginer"),
        ISFramework.getString("play_policy_sub_ok"),
        ISFramework.getString("play_policy_raid"),
    };
    /**
     * Five entries, so valid time indices are 0 to 4, the range setTimeIndex accepts.
     */
    public static final String[] PLAY_TIMES = new String[] {
        ISFramework.getString("play_time_feel"),
        ISFramework.getString("play_time_morning"),
        ISFramework.getString("play_time_noon"),
        ISFramework.getString("play_time_night"),
        ISFramework.getString("play_time_latenight"),
    };
    public static final String[] SEARCH_FLAGS = new String[] {
        ISFramework.getString("search_guild_append_ispublish"),
    };
    private int guildId;
    public String name;
    private int policyIndex;
    private int timeIndex;
    private short minLevel;
    private String[] comments;
    private byte activityType;
    private short memberCount;
    private byte publishFlag;
    private int color;

    public GuildProfile()
    {
        guildId = 0;
        name = "";
        policyIndex = 0;
        timeIndex = 0;
        minLevel = 0;
        comments = new String[] { "", "", "" };
        activityType = 0;
        memberCount = 0;
        publishFlag = 0;
        // 16777215 is 0xFFFFFF; reset and both parameterized constructors use the same default.
        color = 16777215;
    }

    /**
     * Returns the internal array itself, so writes into it change what saveProfile sends.
     */
    public String[] getComments()
    {
        return comments;
    }

    public int getMinLevel()
    {
        return minLevel;
    }

    public String getName()
    {
        return name;
    }

    public int getColor()
    {
        return color;
    }

    public int getGuildId()
    {
        return guildId;
    }

    public byte getActivityType()
    {
        return activityType;
    }

    public short getMemberCount()
    {
        return memberCount;
    }

    public int getPolicyIndex()
    {
        return policyIndex;
    }

    /**
     * Needs a policy index from 0 to 6; the constructors store indices without checking them.
     */
    public String getPolicyText()
    {
        return PLAY_POLICIES[policyIndex];
    }

    public int getTimeIndex()
    {
        return timeIndex;
    }

    public String getTimeText()
    {
        return PLAY_TIMES[timeIndex];
    }

    public void reset()
    {
        guildId = 0;
        name = "";
        policyIndex = 0;
        timeIndex = 0;
        minLevel = 0;
        comments = new String[] { "", "", "" };
        activityType = 0;
        memberCount = 0;
        publishFlag = 0;
        color = 16777215;
    }

    public boolean isMyGuild()
    {
        // A default profile has guild id 0, so it counts as the player's guild whenever the
        // player's base value is 0.
        return PlayerState.getInstance().getBaseValue() == guildId;
    }

    public boolean isPublished()
    {
        // Only the value 1 counts; the parameterized constructors leave the flag at 0.
        return publishFlag == 1;
    }

    public boolean saveProfile()
    {
        // Joins the three comment parts with no separator; for example a, empty and b give ab.
        String comment = "";
        for (final String s : comments)
            comment += s;

        // The indices and activity type go out narrowed to char. Minimum level, color and publish
        // flag are not sent, and the method returns true whatever the send does.
        NativeConnection.sendChangeGuildProfile(
            (char)timeIndex,
            (char)policyIndex,
            comment,
            (char)activityType);
        return true;
    }

    public void setComment(final String comment)
    {
        // Puts the whole comment in the first part and clears the other two, so saveProfile sends
        // it unchanged.
        comments = new String[] { comment, "", "" };
    }

    public void setMinLevel(final short minLevel)
    {
        this.minLevel = minLevel;
    }

    public void setColor(final int color)
    {
        this.color = color;
    }

    public void setPublished(final byte publishFlag)
    {
        this.publishFlag = publishFlag;
    }

    public void setActivityType(final byte activityType)
    {
        this.activityType = activityType;
    }

    public void setPolicyIndex(final int policyIndex)
    {
        // An out-of-range value is ignored and the previous index stays.
        if (policyIndex >= 0 && policyIndex < 7)
            this.policyIndex = policyIndex;
    }

    public void setTimeIndex(final int timeIndex)
    {
        if (timeIndex >= 0 && timeIndex < 5)
            this.timeIndex = timeIndex;
    }

    public GuildProfile(final int guildId, final byte timeIndex, final byte policyIndex, final short minLevel, final String[] comments, final byte activityType)
    {
        color = 16777215;
        this.guildId = guildId;
        this.name = "";
        this.policyIndex = policyIndex;
        this.timeIndex = timeIndex;
        this.minLevel = minLevel;
        this.comments = comments;
        this.activityType = activityType;
        this.memberCount = 0;
    }

    public GuildProfile(final int guildId, final String name, final byte timeIndex, final byte policyIndex, final short minLevel, final String[] comments, final short memberCount)
    {
        color = 16777215;
        this.guildId = guildId;
        this.name = name;
        this.timeIndex = timeIndex;
        this.policyIndex = policyIndex;
        this.minLevel = minLevel;
        this.comments = comments;
        this.activityType = 0;
        this.memberCount = memberCount;
    }
}

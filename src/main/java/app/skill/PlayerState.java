/*
 * Holds the local player's party and guild-side state in a process-wide singleton. It has three
 * CharacterList instances (party, nearby, roster), a PartyGroup, a GuildProfile, and vitals,
 * attributes, position and pending values that callers set. reset clears the scalar fields and
 * replaces roster with a new list, but keeps the same party, nearby and partyGroup objects.
 * sortRoster reorders the roster in place using a numeric key chosen by sortMode. Membership
 * checks scan a list's entries linearly by id.
 */
package app.skill;

import app.relic.JobTypes;
import app.ui.party.Painter;
import app.core.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.PlayerActor;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class PlayerState {
    /**
     * Created eagerly when the class loads.
     */
    private static PlayerState INSTANCE = new PlayerState();

    private int baseValue;
    private String name;
    private String title;
    private CharacterList party;
    private CharacterList roster;
    private byte state;
    /**
     * Values other than 0 to 4 make sortRoster return without changing anything.
     */
    private int sortMode; /* sort mode: 0=exp, 1=rank, 2=level, 3=job, 4=stored value */
    private int colorR;
    private int colorG;
    private int colorB;
    private int ap;
    private int dp;
    private int sp;
    private int posX;
    private int posY;
    private int hpCurrent;
    private int hpMax;
    private int mpCurrent;
    private int mpMax;
    private int pendingHeal;
    private int pendingMp;
    private boolean ready;
    private double progress;
    private CharacterList nearby;
    private PartyGroup partyGroup;
    public boolean selected;
    private GuildProfile stats;
    /** The guild's points, as the server gives them with the guild state. */
    private int guildPoints;

    private PlayerState() {
        party = new CharacterList();
        nearby = new CharacterList();
        partyGroup = new PartyGroup();
        stats = new GuildProfile();
        // Must come after stats is created, because reset calls stats.reset(); reset is also what
        // creates roster.
        reset();
    }

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    /* Returns the pending heal and resets it to 0 */
    public int takePendingHeal() {
        // Read-and-clear, so each pending heal is handed out only once.
        int off = pendingHeal;
        pendingHeal = 0;
        return off;
    }

    public int getPendingMp() {
        return pendingMp;
    }

    public int getSortMode() {
        return sortMode;
    }

    public CharacterList getParty() {
        return party;
    }

    /**
     * Linear scan of the nearby list's live entries.
     */
    public boolean isNearbyMember(int id) {
        for (int i = 0; i < nearby.getEntries().size(); i++) {
            if (((PartyMember)nearby.getEntries().get(i)).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isGroupMember(int id) {
        return partyGroup.hasMember(id);
    }

    public boolean isRosterMember(int id) {
        for (int i = 0; i < roster.getEntries().size(); i++) {
            if (((PartyMember)roster.getEntries().get(i)).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isStateOn() {
        return state == 1;
    }

    public boolean hasParty() {
        // When this setting is 1, the check reports a party even while the party list is empty.
        if (GameConfig.partyAlwaysActive == 1) {
            return true;
        }
        return getParty().getEntries().size() > 0;
    }

    /* is party.size() > 0 */
    public Boolean hasMembers() {
        // Same test as hasParty without the config override, returned boxed.
        if (party.getEntries().size() == 0) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public boolean isPartyMember(int id) {
        for (int i = 0; i < party.getEntries().size(); i++) {
            if (((PartyMember)party.getEntries().get(i)).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public void setPartyGroup(PartyGroup group) {
        partyGroup = group;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // Under this setting the x coordinate is also pushed into stats as the minimum level,
        // truncated to a short.
        if (GameConfig.minLevelSync == 1) {
            stats.setMinLevel((short)x);
        }
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(byte value) {
        state = value;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setVitals(int hpCurrent, int hpMax, int mpCurrent, int mpMax) {
        this.hpCurrent = hpCurrent;
        this.hpMax = hpMax;
        this.mpCurrent = mpCurrent;
        this.mpMax = mpMax;
    }

    public void setAttributes(int ap, int dp, int sp) {
        this.ap = ap;
        this.dp = dp;
        this.sp = sp;
    }

    public void setPendingHeal(int heal) {
        pendingHeal = heal;
    }

    public void setPendingMp(int mp) {
        pendingMp = mp;
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    /* Sorts the roster by the current sort mode; the index fraction keeps equal keys apart */
    public void sortRoster() {
        // A TreeMap iterates its keys in ascending order, so negating a field (exp, level, job)
        // sorts it high-to-low. Adding index × 0.001 makes equal values get different keys that
        // keep their original order. For example, exp 500 at index 0 gives -500.0 and exp 500 at
        // index 2 gives -499.998, so index 0 stays first. This holds while the roster has fewer
        // than 1000 entries.
        Vector temp = roster.getEntries();
        TreeMap map = new TreeMap();
        switch (sortMode) {
            case 0:
                for (int i = 0; i < temp.size(); i++) {
                    map.put(i * 0.001 + -((PartyMember)temp.get(i)).getExp(), temp.get(i));
                }
                break;
            case 1:
                // Maps rank 1 to key 0, rank 2 to 1 and rank 0 to 2, and any other rank to 3. So
                // rank-1 members come first and unlisted ranks come last.
                int[] tmp1 = new int[]{1, 2, 0};
                for (int i = 0; i < temp.size(); i++) {
                    for (int j = 0; j < 3; j++) {
                        if (((PartyMember)temp.get(i)).getRank() == tmp1[j]) {
                            map.put(i * 0.001f + j, temp.get(i));
                            break;
                        } else if (j == 2) {
                            map.put(i * 0.001f + 3, temp.get(i));
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < temp.size(); i++) {
                    map.put(i * 0.001f + -((PartyMember)temp.get(i)).getLevel(), temp.get(i));
                }
                break;
            case 3:
                for (int i = 0; i < temp.size(); i++) {
                    int index = -((PartyMember)temp.get(i)).getJob();
                    map.put(i * 0.001f + (float)index, temp.get(i));
                }
                break;
            case 4:
                for (int i = 0; i < temp.size(); i++) {
                    // Sorts ascending by the roster's stored value for each id; ids with no stored
                    // value count as 0.
                    int index = getRoster().getValue(((PartyMember)temp.get(i)).getId());
                    map.put(i * 0.001f + (float)index, temp.get(i));
                }
                break;
            default:
                return;
        }
        // Refills the same Vector instance, so anyone holding getEntries() sees the new order.
        temp.clear();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            temp.add(map.get(it.next()));
        }
    }

    public void clearNearby() {
        nearby.clearEntries();
        // The id-to-value map is cleared only when this setting is 1.
        if (GameConfig.clearNearbyValues == 1) {
            nearby.clearValues();
        }
    }

    public GuildProfile getStats() {
        return stats;
    }

    /* Returns 0 while the roster is empty */
    public int getBaseValue() {
        if (roster.getEntries().size() > 0) {
            return baseValue;
        }
        return 0;
    }

    /**
     * Replaces roster with a new object, so references obtained earlier from getRoster no longer
     * see changes. The name colour goes back to white (255, 255, 255).
     */
    public void reset() {
        baseValue = 0;
        name = "";
        title = "";
        roster = new CharacterList();
        state = 0;
        sortMode = 0;
        colorR = 255;
        colorG = 255;
        colorB = 255;
        posX = 0;
        posY = 0;
        hpCurrent = 0;
        hpMax = 0;
        mpCurrent = 0;
        mpMax = 0;
        ap = 0;
        dp = 0;
        sp = 0;
        pendingHeal = 0;
        pendingMp = 0;
        ready = false;
        selected = false;
        progress = 0;
        stats.reset();
    }

    /**
     * Clears only the transient pending and selection flags; vitals, position and lists stay as
     * they are.
     */
    public void clearPendingFlags() {
        pendingHeal = 0;
        pendingMp = 0;
        ready = false;
        selected = false;
    }

    /* matches a job to a party member's job, or to your own job if the party is empty */
    public boolean matchesJob(short job) {
        CharacterList party = getParty();
        if (party.getEntries().size() == 0) {
            // Uses JobTypes.toJob of the player's hitRate, while party entries have toJob applied
            // to their stored job.
            if (job == JobTypes.toJob(PlayerActor.getInstance().hitRate)) {
                return true;
            }
        } else {
            Iterator iterator = party.getEntries().iterator();
            while (iterator.hasNext()) {
                int memberJob = JobTypes.toJob(((PartyMember)iterator.next()).getJob());
                if (memberJob == job) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setStats(GuildProfile stats) {
        this.stats = stats;
    }

    public void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    public void drawNameAt(int r1, int r2) {
        // Unpacks a 0xRRGGBB int into channels; for example 0x12AB34 gives R 0x12, G 0xAB and B
        // 0x34. It caches them in the colour fields before drawing the name at (r1, r2).
        int color = NativeConnection.GetGuildNameColor();
        colorR = (color >> 16) & 0xff;
        colorG = (color >> 8) & 0xff;
        colorB = color & 0xff;
        Painter.setColor(colorR, colorG, colorB);
        Painter.drawString(name, r1, r2);
    }

    public void drawNameAtAlt(int r1, int r2) {
        // Performs the same steps as drawNameAt.
        int color = NativeConnection.GetGuildNameColor();
        colorR = (color >> 16) & 0xff;
        colorG = (color >> 8) & 0xff;
        colorB = color & 0xff;
        Painter.setColor(colorR, colorG, colorB);
        Painter.drawString(name, r1, r2);
    }

    public CharacterList getNearby() {
        return nearby;
    }

    public int getGroupId() {
        return partyGroup.groupId;
    }

    public PartyGroup getPartyGroup() {
        return partyGroup;
    }

    public int getLeaderId() {
        // The leader is the group's first member, or 0 when the group is empty.
        return partyGroup.getLeaderId();
    }

    public CharacterList getRoster() {
        return roster;
    }

    public int getPosY() {
        return posY;
    }

    public int getPosX() {
        return posX;
    }

    public int getMpCurrent() {
        return mpCurrent;
    }

    public double getProgress() {
        return progress;
    }

    public int getHpMax() {
        return hpMax;
    }

    public int getMpMax() {
        return mpMax;
    }

    public int getHpCurrent() {
        return hpCurrent;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getAp() {
        return ap;
    }

    public boolean isReady() {
        return ready;
    }

    public int getGuildPoints() {
        return guildPoints;
    }

    public void setGuildPoints(int guildPoints) {
        this.guildPoints = guildPoints;
    }

    /** The player's rank in the party list (0 when the player is not in it). */
    public int getPartyRank() {
        // The lookup uses PlayerActor.getId() against the party list.
        PartyMember self = party.findEntry(PlayerActor.getInstance().getId());
        return self == null ? 0 : self.getRank();
    }
}

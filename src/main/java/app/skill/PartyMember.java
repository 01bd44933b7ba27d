package app.skill;

import app.account.AccountManager;

/**
 * One character entry of a CharacterList (party, friends or guild roster): id, name, job, guild
 * rank, level, experience, a state flag and a status byte.
 *
 * The encoding of the two state values is not visible in the code; what the callers need is kept
 * here in one place: the flag is the member's online state (0 offline, 1 online, 2 online and
 * leader; FriendMenu treats 1 and 2 as online), and the status byte is the colour state the party
 * list draws the name in (1 pink ... 11 purple, in PartyListView's order; 0 none).
 */
public class PartyMember {
    private int id;
    private String name;
    private short job;
    private int rank;
    private int level;
    private int exp;
    private char flag;
    private byte status;

    public PartyMember(int id, String name, int job, int rank, char flag) {
        this.id = id;
        this.name = name;
        this.job = (short) job;
        this.rank = rank;
        this.flag = flag;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name with the character id suffix. */
    public String getDisplayName() {
        return CharaDataManager.getInstance().getDisplayName(this.name, this.id);
    }

    public short getJob() {
        return this.job;
    }

    public void setJob(short job) {
        this.job = job;
    }

    /** "" for a job the name table does not hold (nothing in the code fills it). */
    public String getJobName() {
        return this.job >= 0 && this.job < AccountManager.jobNames.length ? AccountManager.jobNames[this.job] : "";
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(short rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExp() {
        return this.exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setFlag(char flag) {
        this.flag = flag;
    }

    public int getOnlineState() {
        return this.flag;
    }

    public boolean isOnline() {
        return this.flag != 0;
    }

    public boolean isLeader() {
        return this.flag == 2;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public boolean isPinkState() {
        return this.status == 1;
    }

    public boolean isYellowState() {
        return this.status == 2;
    }

    public boolean isOrangeState() {
        return this.status == 3;
    }

    public boolean isDarkGreyState() {
        return this.status == 4;
    }

    public boolean isRedState() {
        return this.status == 5;
    }

    public boolean isLightRedState() {
        return this.status == 6;
    }

    public boolean isSkyBlueState() {
        return this.status == 7;
    }

    public boolean isDarkTealState() {
        return this.status == 8;
    }

    public boolean isPaleBlueState() {
        return this.status == 9;
    }

    public boolean isDarkRedState() {
        return this.status == 10;
    }

    public boolean isPurpleState() {
        return this.status == 11;
    }
}

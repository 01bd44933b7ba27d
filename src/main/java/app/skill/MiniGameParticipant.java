package app.skill;

/**
 * One member of the guild-home mini-game room: character id and name, level, rank, runa count,
 * whether the member is active, and the runa chosen this round. Ranked members are sorted by
 * rank (EntryOrderComparator).
 */
public class MiniGameParticipant implements SortableItem {
    private int charaId;
    private String name = "";
    private int level;
    private int rank;
    private int count;
    private boolean active;
    private boolean chosen;
    private int runaChoice;

    public void init(int charaId, String name) {
        this.charaId = charaId;
        this.name = name;
        reset();
    }

    /** Clears the per-room state (each player starts with two runa); the leader is set active again by the room. */
    public void reset() {
        this.rank = 0;
        this.count = 2;
        this.active = false;
        this.chosen = false;
        this.runaChoice = 0;
    }

    public int getSortKey() {
        return this.rank;
    }

    public int getCharaId() {
        return this.charaId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isChosen() {
        return this.chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    /** The drawing reads 1 or 3 as the first runa and 2 or 3 as the second. */
    public int getRunaChoice() {
        return this.runaChoice;
    }

    public void setRunaChoice(int runaChoice) {
        this.runaChoice = runaChoice;
    }
}

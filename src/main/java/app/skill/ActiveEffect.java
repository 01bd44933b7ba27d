package app.skill;

/**
 * One row of the active buff/effect list (CourseListMenu): a buff from BattleEffectHandler
 * (type = buff id, rank, name, remaining time, pinned / two-line / colour kind), the course
 * header row, or a counter row made from one of BattleEffectHandler's counters, which shows the
 * counter value as its text.
 */
public class ActiveEffect {
    private short type;
    private int rank;
    private String name = "";
    /** Remaining time in seconds; a counter row keeps its counter value here. */
    private int remaining;
    private boolean pinned;
    private boolean twoLine;
    /** 0 none, 1 red, 2 blue (CourseListMenu's name and time colours). */
    private int colorKind;
    private boolean courseEntry;
    private boolean counterRow;

    public short getType() {
        return this.type;
    }

    public int getRank() {
        return this.rank;
    }

    public String getName() {
        return this.name;
    }

    public int getRemaining() {
        return this.remaining;
    }

    /** Remaining time as m:ss; a counter row shows nothing here (its value is its name). */
    public String getTimeText() {
        if (this.counterRow) {
            return "";
        }
        return String.format("%d:%02d", this.remaining / 60, this.remaining % 60);
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public boolean isTwoLine() {
        return this.twoLine;
    }

    public boolean hasColorKind() {
        return this.colorKind != 0;
    }

    public int getColorKind() {
        return this.colorKind;
    }

    public boolean isCourseEntry() {
        return this.courseEntry;
    }

    /** Makes this the course header row. */
    public void setCourseEntry() {
        this.courseEntry = true;
    }

    private void setCounter(int value) {
        this.counterRow = true;
        this.remaining = value;
        this.name = String.valueOf(value);
    }

    public void setCounterL(int count) {
        setCounter(count);
    }

    public void setLevel3(int count) {
        setCounter(count);
    }

    public void setCount2(int count) {
        setCounter(count);
    }

    public void setCounterO(int count) {
        setCounter(count);
    }

    public void setTurnCount(int count) {
        setCounter(count);
    }

    public void setCount(int count) {
        setCounter(count);
    }

    public void setTotal(int total) {
        setCounter(total);
    }

    public void setLimit(int limit) {
        setCounter(limit);
    }

    public void setTimer(int timer) {
        setCounter(timer);
    }

    public void setHitCount(int count) {
        setCounter(count);
    }

    public void setLevel2(int level) {
        setCounter(level);
    }
}

package app.skill;

/**
 * One mascot entry of MascotManager's list: its id and flag bits (findByFlags matches any shared
 * bit).
 */
public class SkillEntry {
    private final int id;
    private final int flags;

    public SkillEntry(int id, int flags) {
        this.id = id;
        this.flags = flags;
    }

    public int getId() {
        return this.id;
    }

    public int getFlags() {
        return this.flags;
    }
}

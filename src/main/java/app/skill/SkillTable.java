package app.skill;

public class SkillTable {
    public static SkillTable getInstance() { return null; }
}

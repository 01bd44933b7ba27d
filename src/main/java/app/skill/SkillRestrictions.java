package app.skill;

public class SkillRestrictions {
    public static SkillRestrictions getInstance() { return null; }
}

package data;

public class SkillMaster {
    public static SkillMaster getInstance() { return null; }
}

package app.skill;

/**
 * Which skills may be used or suspended (singleton). The code of this commit receives no
 * restriction list, so every skill may be queued and every passive skill may be suspended.
 */
public class SkillRestrictions {
    private static SkillRestrictions instance = null;

    private SkillRestrictions() {
    }

    public static SkillRestrictions getInstance() {
        if (instance == null) {
            instance = new SkillRestrictions();
        }
        return instance;
    }

    public boolean isAllowed(int skillId) {
        return true;
    }

    /** Only a learned passive-group skill (the job skill window's on/off) may be suspended. */
    public boolean canSuspend(int skillId) {
        BattleEffectHandler skills = BattleEffectHandler.getInstance();
        CharacterStats skill = skills.findSkill(skillId);
        if (skill == null) {
            skill = skills.findExtraSkill(skillId);
        }
        return skill != null && skill.isFirstGroupType();
    }
}

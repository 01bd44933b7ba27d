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

    public boolean canSuspend(int skillId) {
        return true;
    }
}

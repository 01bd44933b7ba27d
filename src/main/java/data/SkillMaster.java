package data;

import app.skill.CharacterStats;

/**
 * Skill master values PlayerActor reads while casting (singleton). No skill master table is
 * loaded by the code of this commit (no file or server getter names one), so every skill reads
 * as: no extra cast or charge time, motion 0, effect value 0, not an area skill, not a charge
 * skill, and no charge is built up.
 */
public class SkillMaster {
    private static SkillMaster instance = null;

    private SkillMaster() {
    }

    public static SkillMaster getInstance() {
        if (instance == null) {
            instance = new SkillMaster();
        }
        return instance;
    }

    public int getCastTime(CharacterStats skill, int baseAttack) {
        return 0;
    }

    public int getChargeTime(CharacterStats skill, int baseAttack) {
        return 0;
    }

    public int getMotionId(int skillId) {
        return 0;
    }

    public int getEffectValue(int skillId, int level, int rank) {
        return 0;
    }

    public boolean isAreaSkill(int skillId) {
        return false;
    }

    public boolean isChargeSkill(int skillId) {
        return false;
    }

    public boolean isCharged() {
        return false;
    }

    public int getChargeLevel() {
        return 0;
    }
}

/*
 * Keeps the player's skill and buff state in one shared object and answers the battle code's
 * queries about it. Skills live in two Vectors of CharacterStats, active then support. findSkill
 * and findExtraSkill return copies, while findSkillByName returns the stored object itself. Saved
 * poses sit in a map under synchronized methods, so threads can save and read them together. The
 * flags and counters have getters only, except for level2, delay, phase, bonus and hitCount, which
 * have setters. The other lookups here give fixed answers or pass the caller's value back, without
 * reading any of this state.
 */
package app.skill;

import app.input.ChatInput;
import app.math.Vector3;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The local player's skill and buff state as the battle code reads it: buff flags and gauges,
 * the learned skills (active and support), the running effects shown in the course list, the
 * values the skill results set (level, delay, phase, bonus, hit count), and the pose saved for
 * each actor before a skill moves it back. Nothing in the first commit delivers buffs, gauges or
 * the learned-skill list from the server (no NativeConnection member returns them), so those
 * start empty / off / 0 and keep that state until something sets them.
 */
public class BattleEffectHandler {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no lazy
     * check or lock.
     */
    private static BattleEffectHandler instance = new BattleEffectHandler();

    /** Learned skills and support skills (skill id = CharacterStats.getLevel(), learned level = getSlot()). */
    private final Vector activeSkills = new Vector();
    /**
     * Searched only after activeSkills in getSkillPower and isSkillLearned, so an id found in
     * activeSkills never reaches this list.
     */
    private final Vector supportSkills = new Vector();
    /** Running effects (ActiveEffect), listed in the course list. */
    private final Vector entries = new Vector();
    /** Position and rotation saved per actor id before a skill moved it. */
    private final Map<Integer, Vector3[]> savedPoses = new HashMap<Integer, Vector3[]>();

    /**
     * Values written by the setters below and read back as written; nothing here clamps or resets
     * them.
     */
    private int level2;
    private int delay;
    private int phase;
    private int bonus;
    /**
     * A boxed Boolean set to Boolean.FALSE and never reassigned here, so callers that unbox
     * isWeaponRestricted() get false and no NullPointerException.
     */
    private Boolean weaponRestricted = Boolean.FALSE;
    /**
     * Every flag from here on starts false and has only a getter.
     */
    private boolean hasRecastBuff;
    private boolean statusA;
    private boolean stateA;
    private boolean tired;
    private boolean hasSpecialSkillCombatant;
    private boolean movementRestricted;
    private boolean stateB;
    private boolean buff254Active;
    private boolean enabledFlagB;
    private boolean hasSpecialFlag;
    private boolean buff257Active;
    private boolean buff258Active;
    private boolean critReady;
    private boolean statusC;
    private boolean hasSkillActiveCombatant;
    private boolean downed;
    private boolean inDarkness;
    private boolean skillConditionMet;
    private boolean hasStanceBuff;
    private boolean hasFixedAttackRange;
    private boolean restricted;
    private boolean hasGoma;
    private boolean hasDependence;
    private boolean hasFaith;
    private boolean stunned;
    private boolean active;
    private boolean hasSkill27907;
    private boolean hasEndEffect;
    private boolean hasFormEffect;
    private boolean hasModeEffect;
    private boolean featureEnabled;
    private boolean hasAttackSpeedBoost;
    private boolean hasAuraBuff;
    private boolean hasRequiredBuff;
    private boolean chargeLocked;
    private boolean hasDependenceState;
    private boolean secondaryConditionMet;
    private boolean hasMinisteriumBuff;
    private boolean hasFaintProtection;
    private boolean ignoringMinimumRange;
    private boolean hasRangeDebuff;
    private boolean hasExtraEffect;
    private boolean meleeLimited;
    private boolean rangeCapped;
    private boolean controlLocked;
    private boolean hasReviveBlock;
    private boolean hasPendingEffect;
    private boolean hasCastSkill;
    private boolean exerciseBlocked;
    private boolean selfBlocked;
    private boolean hasTwilightRaid;
    private boolean hasOukaRanman;
    private boolean actionLocked;
    private boolean flagState;
    /**
     * Every counter and gauge from here on starts at 0; hitCount is the only one with a setter.
     */
    private int turnCount;
    private int limit;
    private int tempestGauge;
    private int damageTotal;
    private int count;
    private int total;
    private int timer;
    private int hitCount;
    private int energyGauge;
    private int activeUnits;
    private int counterL;
    private int level3;
    private int count2;
    private int counterO;
    private int sacrificeCount;
    private int beastDrive;
    private int restraintCount;
    private int disableCount;
    private int score;
    private int missCount;
    private int critCount;
    private int count3;
    private int capacity;
    private int skill7075Value;
    private int chargeGauge;
    private int comboCount;
    private int starArts;
    private int leadership;
    private int bestieTrieb;
    private int tacticsPoints;
    private int asuraRealm;

    private BattleEffectHandler() {
    }

    public static BattleEffectHandler getInstance() {
        return instance;
    }

    /** Saves an actor's pose before a skill puts it back (see SkillEffectApplier.restoreSelf). */
    public synchronized void putIconPair(int actorId, Vector3 position, Vector3 rotation) {
        // The array keeps the caller's own Vector3 objects, so later changes to them show in
        // getComboHead and getComboTail. A second call for the same actor replaces the earlier
        // pose.
        this.savedPoses.put(actorId, new Vector3[] {position, rotation});
    }

    /** The saved position of the actor, or null. */
    public synchronized Vector3 getComboHead(int actorId) {
        // Index 0 of the stored pair is the position and index 1 the rotation, in the order
        // putIconPair stores them.
        Vector3[] pose = this.savedPoses.get(actorId);
        return pose == null ? null : pose[0];
    }

    /** The saved rotation of the actor, or null. */
    public synchronized Vector3 getComboTail(int actorId) {
        Vector3[] pose = this.savedPoses.get(actorId);
        return pose == null ? null : pose[1];
    }

    /**
     * Drops the actor's saved pose, after which getComboHead and getComboTail give null. Nothing
     * happens when no pose was saved.
     */
    public synchronized void removeIndexedEffect(int actorId) {
        this.savedPoses.remove(actorId);
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getLevel2() {
        return this.level2;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return this.delay;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return this.bonus;
    }

    /**
     * Returns the list itself, not a copy. Elements added through it are what findSkill,
     * getSkillPower and isSkillLearned will search.
     */
    public Vector getActiveSkills() {
        return this.activeSkills;
    }

    /**
     * Also the live list; findExtraSkill and the fallback paths read the same object.
     */
    public Vector getSupportSkills() {
        return this.supportSkills;
    }

    /** Active skills followed by support skills. */
    public Vector mergeNewItems() {
        // A new Vector keeps addAll from growing activeSkills, but the CharacterStats elements are
        // shared. For example, 3 active and 2 support skills give a list of 5 with the active ones
        // at indexes 0 to 2.
        Vector merged = new Vector(this.activeSkills);
        merged.addAll(this.supportSkills);
        return merged;
    }

    public Vector getEntries() {
        return this.entries;
    }

    /**
     * Scans from the front and stops at the first skill whose getLevel() equals skillId. Any
     * element that is not a CharacterStats would throw ClassCastException here.
     */
    private static CharacterStats find(Vector skills, int skillId) {
        for (int i = 0; i < skills.size(); i++) {
            CharacterStats skill = (CharacterStats) skills.get(i);
            if (skill.getLevel() == skillId) {
                // Hands back skill.copy() rather than the stored element.
                return skill.copy();
            }
        }
        // Also reached when the list is empty.
        return null;
    }

    public CharacterStats findSkill(int skillId) {
        return find(this.activeSkills, skillId);
    }

    public CharacterStats findExtraSkill(int skillId) {
        return find(this.supportSkills, skillId);
    }

    public CharacterStats findSkillByName(String name) {
        // The merged list puts active skills first, so on a name match the active skill wins over
        // a support skill.
        Vector all = mergeNewItems();
        for (int i = 0; i < all.size(); i++) {
            CharacterStats skill = (CharacterStats) all.get(i);
            // the @skill macro hands the name with its letters made lower-case ASCII; so is the skill's
            if (name != null && name.equals(ChatInput.convertCharRange(skill.getName(), 'a', 'A', 'Z', 'Ａ', 'Ｚ', 'ａ', 'ｚ'))) {
                // Unlike find, this returns the stored element itself.
                return skill;
            }
        }
        // A null name never matches, so it falls through to null.
        return null;
    }

    public boolean isSkillLearned(int skillId) {
        // Each call to find may copy a skill; the copies are only checked for null.
        return findSkill(skillId) != null || findExtraSkill(skillId) != null;
    }

    /** Learned level of the skill, 0 when it is not learned. */
    public int getSkillPower(int skillId) {
        // With the same id in both lists, the active entry decides. For example, active level 5
        // and support level 3 give 5.
        CharacterStats skill = findSkill(skillId);
        if (skill == null) {
            skill = findExtraSkill(skillId);
        }
        // getSlot() holds the learned level, as noted on the skill lists above.
        return skill == null ? 0 : skill.getSlot();
    }

    /** The running effect of the given type, or null. */
    public ActiveEffect findEffect(int type) {
        // Returns the first entry of that type in list order, and it is the stored row, so
        // changing it changes the course list.
        for (int i = 0; i < this.entries.size(); i++) {
            ActiveEffect effect = (ActiveEffect) this.entries.get(i);
            // getType() is a short widened to int, so a type outside the short range, such as
            // 40000, never matches and gives null.
            if (effect.getType() == type) {
                return effect;
            }
        }
        return null;
    }

    public ActiveEffect findReserved(int type) {
        // The same list and lookup as findEffect.
        return findEffect(type);
    }

    public Boolean isWeaponRestricted() {
        return this.weaponRestricted;
    }

    public boolean hasRecastBuff() {
        return this.hasRecastBuff;
    }

    public boolean isStatusA() {
        return this.statusA;
    }

    public boolean isStateA() {
        return this.stateA;
    }

    public boolean isTired() {
        return this.tired;
    }

    public boolean hasSpecialSkillCombatant() {
        return this.hasSpecialSkillCombatant;
    }

    public boolean isMovementRestricted() {
        return this.movementRestricted;
    }

    public boolean isStateB() {
        return this.stateB;
    }

    public boolean isBuff254Active() {
        return this.buff254Active;
    }

    public boolean isEnabledFlagB() {
        return this.enabledFlagB;
    }

    public boolean hasSpecialFlag() {
        return this.hasSpecialFlag;
    }

    public boolean isBuff257Active() {
        return this.buff257Active;
    }

    public boolean isBuff258Active() {
        return this.buff258Active;
    }

    public boolean isCritReady() {
        return this.critReady;
    }

    public boolean isStatusC() {
        return this.statusC;
    }

    public boolean hasSkillActiveCombatant() {
        return this.hasSkillActiveCombatant;
    }

    public boolean isDowned() {
        return this.downed;
    }

    public boolean isInDarkness() {
        return this.inDarkness;
    }

    public boolean isSkillConditionMet() {
        return this.skillConditionMet;
    }

    public boolean hasStanceBuff() {
        return this.hasStanceBuff;
    }

    public boolean hasFixedAttackRange() {
        return this.hasFixedAttackRange;
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    public boolean hasGoma() {
        return this.hasGoma;
    }

    public boolean hasDependence() {
        return this.hasDependence;
    }

    public boolean hasFaith() {
        return this.hasFaith;
    }

    public boolean isStunned() {
        return this.stunned;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean hasSkill27907() {
        return this.hasSkill27907;
    }

    public boolean hasEndEffect() {
        return this.hasEndEffect;
    }

    public boolean hasFormEffect() {
        return this.hasFormEffect;
    }

    public boolean hasModeEffect() {
        return this.hasModeEffect;
    }

    public boolean isFeatureEnabled() {
        return this.featureEnabled;
    }

    public boolean hasAttackSpeedBoost() {
        return this.hasAttackSpeedBoost;
    }

    public boolean hasAuraBuff() {
        return this.hasAuraBuff;
    }

    public boolean hasRequiredBuff() {
        return this.hasRequiredBuff;
    }

    public boolean isChargeLocked() {
        return this.chargeLocked;
    }

    public boolean hasDependenceState() {
        return this.hasDependenceState;
    }

    public boolean isSecondaryConditionMet() {
        return this.secondaryConditionMet;
    }

    public boolean hasMinisteriumBuff() {
        return this.hasMinisteriumBuff;
    }

    public boolean hasFaintProtection() {
        return this.hasFaintProtection;
    }

    public boolean ignoresMinimumRange() {
        return this.ignoringMinimumRange;
    }

    public boolean hasRangeDebuff() {
        return this.hasRangeDebuff;
    }

    public boolean hasExtraEffect() {
        return this.hasExtraEffect;
    }

    public boolean isMeleeLimited() {
        return this.meleeLimited;
    }

    public boolean isRangeCapped() {
        return this.rangeCapped;
    }

    public boolean isControlLocked() {
        return this.controlLocked;
    }

    public boolean hasReviveBlock() {
        return this.hasReviveBlock;
    }

    public boolean hasPendingEffect() {
        return this.hasPendingEffect;
    }

    public boolean hasCastSkill() {
        return this.hasCastSkill;
    }

    public boolean isExerciseBlocked() {
        return this.exerciseBlocked;
    }

    public boolean isSelfBlocked() {
        return this.selfBlocked;
    }

    public boolean hasTwilightRaid() {
        return this.hasTwilightRaid;
    }

    public boolean hasOukaRanman() {
        return this.hasOukaRanman;
    }

    public boolean isActionLocked() {
        return this.actionLocked;
    }

    public boolean getFlagState() {
        return this.flagState;
    }

    public int getTurnCount() {
        return this.turnCount;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getTempestGauge() {
        return this.tempestGauge;
    }

    public int getDamageTotal() {
        return this.damageTotal;
    }

    public int getCount() {
        return this.count;
    }

    public int getTotal() {
        return this.total;
    }

    public int getTimer() {
        return this.timer;
    }

    public int getHitCount() {
        return this.hitCount;
    }

    public void setHitCount(int hitCount) {
        // Reading it back is not capped or reset anywhere here.
        this.hitCount = hitCount;
    }

    public int getEnergyGauge() {
        return this.energyGauge;
    }

    public int countActiveUnits() {
        return this.activeUnits;
    }

    public int getCounterL() {
        return this.counterL;
    }

    public int getLevel3() {
        return this.level3;
    }

    public int getCount2() {
        return this.count2;
    }

    public int getCounterO() {
        return this.counterO;
    }

    public int getSacrificeCount() {
        return this.sacrificeCount;
    }

    public int getBeastDrive() {
        return this.beastDrive;
    }

    public int getRestraintCount() {
        return this.restraintCount;
    }

    public int getDisableCount() {
        return this.disableCount;
    }

    public int getScore() {
        return this.score;
    }

    public int getMissCount() {
        return this.missCount;
    }

    public int getCritCount() {
        return this.critCount;
    }

    public int getCount3() {
        return this.count3;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public int getSkill7075Value() {
        return this.skill7075Value;
    }

    public int getChargeGauge() {
        return this.chargeGauge;
    }

    public int getComboCount() {
        return this.comboCount;
    }

    public int getStarArts() {
        return this.starArts;
    }

    public int getLeadership() {
        return this.leadership;
    }

    public int getBestieTrieb() {
        return this.bestieTrieb;
    }

    public int getTacticsPoints() {
        return this.tacticsPoints;
    }

    public int getAsuraRealm() {
        return this.asuraRealm;
    }

    /*
     * The lookups below have no visible rule or data in the first commit (the skill master data
     * with MP costs, ranges, seals and cooldowns is not delivered to the client code). Each gives
     * the value under which the program's main path goes on: no cost, no restriction, the
     * caller's own value.
     */

    /** MP cost of the skill at the level (0: no cost data). */
    public int getMpCost(int skillId, int level) {
        // Gives 0 whatever the skill id or level.
        return 0;
    }

    public int getMpCost(int skillId, int level, boolean withBonus) {
        // withBonus is not read, so both overloads agree and answer through the two-argument form.
        return getMpCost(skillId, level);
    }

    /** Text colour of a skill row in the skill list. */
    public int getPackedColor(int kind, boolean selected) {
        // All bits set, whatever the kind or selected state.
        return 0xFFFFFFFF;
    }

    public boolean isOnCooldown(int skillId) {
        // Gives false for every skill id.
        return false;
    }

    public boolean isSkillSealed(int skillId) {
        // Gives false for every skill id.
        return false;
    }

    /** 0: no special target rule. */
    public int getTargetMode(int skillId) {
        // Gives 0 for every skill id.
        return 0;
    }

    public boolean usesWeaponRange(int skillId) {
        // Gives false for every skill id.
        return false;
    }

    public int getWeaponSkillRange(int skillId, int weaponRange) {
        // Gives weaponRange unchanged; 3 in gives 3 out, whatever the skill id.
        return weaponRange;
    }

    /** Clones allowed at the skill level; 3, as in the rule without alternative skills. */
    public int getCloneLimit(int level) {
        // The level is not read, so level 1 and level 10 both give 3.
        return 3;
    }

    public boolean canCastWithLevel(int level) {
        // Gives true for every level.
        return true;
    }

    /** Delay of the cast in ms, from the skill and the base attack. */
    public int calculateSkillPower(CharacterStats skill, int baseAttack) {
        // Gives baseAttack unchanged; 800 in gives 800 out. skill is not read, so a null skill is
        // accepted here.
        return baseAttack;
    }

    public int getSkillCategoryValue(int skillId, int step, int kind) {
        // Gives 0 for every skill id, step and kind.
        return 0;
    }

    public boolean isSkillAllowed(int skillId) {
        // Gives true for every skill id.
        return true;
    }

    public static boolean canUseWithWeapon(CharacterStats skill, int weaponType) {
        // Static and reads neither argument, so it gives true for any skill, null included, and
        // any weapon type.
        return true;
    }
}

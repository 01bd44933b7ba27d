/*
 * Records combat results in one shared instance: damage and recovery notices go to one list, MP
 * costs to a second and item codes to a third, each appended in call order. Every add and reset
 * locks that instance, so calls from different threads never interleave a list change.
 */
package app.ui.party;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the damage, recovery and MP-cost notices that skill results report, and the items
 * used, until reset() (called when the player's combat state is reset).
 */
public class DamageNotifier {

    /**
     * Stored as passed; the methods do not check that a summon kind comes with a summon level.
     */
    public enum DamageType {
        SKILL_DAMAGE,
        SKILL_RECOVERY,
        SUMMONS_SKILL_DAMAGE,
        SUMMONS_SKILL_RECOVERY
    }

    /** One notice. targetId is -1 where the caller reports no target. */
    public static class Notice {
        public final DamageType type;
        public final int targetId;
        public final int skillId;
        public final int summonLevel;
        public final boolean critical;
        public final int value;

        /**
         * Non-summon notices are built with summonLevel 0, and recovery notices with critical
         * false.
         */
        Notice(DamageType type, int targetId, int skillId, int summonLevel, boolean critical, int value) {
            this.type = type;
            this.targetId = targetId;
            this.skillId = skillId;
            this.summonLevel = summonLevel;
            this.critical = critical;
            this.value = value;
        }
    }

    private static DamageNotifier instance = new DamageNotifier();

    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<Notice> mpCosts = new ArrayList<Notice>();
    private final List<Integer> usedItems = new ArrayList<Integer>();

    private DamageNotifier() {
    }

    public static DamageNotifier getInstance() {
        return instance;
    }

    public synchronized void notifyDamage(int targetId, DamageType type, int skillId, boolean critical, int value) {
        this.notices.add(new Notice(type, targetId, skillId, 0, critical, value));
    }

    public synchronized void notifySummonDamage(int targetId, DamageType type, int skillId, int summonLevel, boolean critical, int value) {
        this.notices.add(new Notice(type, targetId, skillId, summonLevel, critical, value));
    }

    public synchronized void notifyRecovery(DamageType type, int skillId, int value) {
        this.notices.add(new Notice(type, -1, skillId, 0, false, value));
    }

    public synchronized void notifySummonRecovery(DamageType type, int skillId, int summonLevel, int value) {
        this.notices.add(new Notice(type, -1, skillId, summonLevel, false, value));
    }

    /** MP spent by actorId on the skill. */
    public synchronized void notifyMpCost(int actorId, int cost, int skillId) {
        // Reuses Notice with a null type: targetId holds the acting actor and value holds the
        // cost, so notifyMpCost(5, 30, 100) stores targetId 5, value 30 and skillId 100.
        this.mpCosts.add(new Notice(null, actorId, skillId, 0, false, cost));
    }

    public synchronized void onItemUsed(int itemCode) {
        this.usedItems.add(itemCode);
    }

    /**
     * All three lists are cleared under one lock, so a concurrent notice lands either wholly
     * before the clear and is dropped, or after it and is kept.
     */
    public synchronized void reset() {
        this.notices.clear();
        this.mpCosts.clear();
        this.usedItems.clear();
    }
}

package app.skill;

import android.util.Log;

import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.AssetPaths;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Random;
import java.util.Vector;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.net.PacketSender;
import app.actor.ActorRegistry;

/**
 * Applies skill results to combatants: chat messages, damage popups and
 * skill effects.
 */
public class SkillEffectApplier {

    /**
     * Created eagerly along with the static name table, whose strings are fetched when the class
     * loads, so ISFramework resources must be ready before first use.
     */
    private static SkillEffectApplier instance = new SkillEffectApplier();

    /**
     * Resolved source/target pair.
     * Kind values: 0=none, 1=self→self, 2=self→party, 3=self→other,
     *             4=party→self, 5=party→party, 6=party→other,
     *             7=other→self, 8=other→party, 9=other→other,
     *             10=self→monster, 11=party→monster, 12=other→monster
     * Flag values: 1=own, 2=party, 15=others
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    // Element attribute display names.
    static final String[] attributeNames = {
            ISFramework.getString("attribute_nothing"),
            ISFramework.getString("attribute_fire"),
            ISFramework.getString("attribute_water"),
            ISFramework.getString("attribute_wind"),
            ISFramework.getString("attribute_ground"),
            ISFramework.getString("attribute_light"),
            ISFramework.getString("attribute_dark"),
            ISFramework.getString("attribute_nothing")
    };

    SkillEffectApplier() {
    }

    private EffectEntry createTarget(int ownerIndex, int targetIndex, int mode) {
        return resolveTarget(ownerIndex, targetIndex, mode, 0);
    } // createTarget()

    /**
     * Classifies actor and target against the local player and party into the kind codes listed on
     * EffectEntry. targetType 0 looks the target up among actors and yields kinds 1 to 9;
     * targetType 1 looks it up in MonsterManager and yields 10 to 12.
     */
    private EffectEntry resolveTarget(int actorId, int targetId, int targetType, int mode) {
        EffectEntry t = new EffectEntry();
        boolean isAttackOrSummon = false, isTargetAttack = false;
        boolean isPartyAttack = false, isPartyTarget = false;
        boolean isEnemyTarget = false;
        boolean isEnemyAttack = false;

        // actor is myself
        if (PlayerActor.getInstance().getTargetId() == actorId) {
            isAttackOrSummon = true;
            t.source = PlayerActor.getInstance();
        } else {
            Monster m = ActorRegistry.getInstance().findById(actorId);

            // summoned monsters count as their owner
            if (m != null && m.isSummoned()) {
                // Only the classification uses the owner; t.source is still set to the summoned
                // monster, so its name and position come from the summon.
                actorId = m.getOwnerId();
            } // if

            // A summon owned by the local player fails the first test and lands here, so its
            // attacks count as party attacks, not as the player's own.
            if (PlayerState.getInstance().getParty().getMember(actorId) != null
                    || actorId == PlayerActor.getInstance().getTargetId()) {
                // actor is party
                isPartyAttack = true;
            } else {
                // actor is enemy
                isEnemyAttack = true;
            } // if
            t.source = m;
        } // if

        // targetType values other than 0 and 1 leave kind 0 and the default empty target.
        switch (targetType) {
            case 0:
                // target is me
                if (PlayerActor.getInstance().getTargetId() == targetId) {
                    isTargetAttack = true;
                    t.target = PlayerActor.getInstance();
                    t.flags = 1;
                } else {
                    // get the owner's id if the target is summoned
                    Monster m2 = ActorRegistry.getInstance().findById(targetId);
                    boolean isOwnerMe = false;
                    int ownerId = targetId;
                    if (m2 != null && m2.isSummoned()) {
                        ownerId = m2.getOwnerId();
                        // Only a summon owned by the local player sets this; the player's own id
                        // never reaches this branch.
                        if (ownerId == PlayerActor.getInstance().getTargetId()) {
                            isOwnerMe = true;
                        }
                    } // if

                    // target is party
                    if (PlayerState.getInstance().getParty().getMember(ownerId) != null || isOwnerMe) {
                        isPartyTarget = true;
                        t.target = ActorRegistry.getInstance().findById(targetId);
                        // With mode 3, a party target is flagged as own (1) when the local player
                        // cast it or owns the target summon; otherwise it is flagged as party (2).
                        if (mode == 3 && (isAttackOrSummon || isOwnerMe)) {
                            t.flags = 1;
                        } else {
                            t.flags = 2;
                        }
                    } else {
                        // target is enemy
                        isEnemyTarget = true;
                        t.target = ActorRegistry.getInstance().findById(targetId);
                        if (mode == 3 && isAttackOrSummon) {
                            t.flags = 1;
                        } else {
                            t.flags = 15;
                        }
                    } // if
                } // if

                if (isAttackOrSummon && isTargetAttack) {
                    t.kind = 1;
                } else if (isAttackOrSummon && isPartyTarget) {
                    t.kind = 2;
                } else if (isAttackOrSummon && isEnemyTarget) {
                    t.kind = 3;
                } else if (isPartyAttack && isTargetAttack) {
                    t.kind = 4;
                } else if (isPartyAttack && isPartyTarget) {
                    t.kind = 5;
                } else if (isPartyAttack && isEnemyTarget) {
                    t.kind = 6;
                } else if (isEnemyAttack && isTargetAttack) {
                    t.kind = 7;
                } else if (isEnemyAttack && isPartyTarget) {
                    t.kind = 8;
                } else if (isEnemyAttack && isEnemyTarget) {
                    t.kind = 9;
                } else {
                    t.kind = 0;
                } // if
                break;
            case 1:
                t.target = MonsterManager.getInstance().findById(targetId);
                // If MonsterManager finds nothing, kind stays 0 and the null target is caught
                // below.
                if (t.target != null) {
                    if (isAttackOrSummon) {
                        t.kind = 10;
                        t.flags = 1;
                    } else if (isPartyAttack) {
                        t.kind = 11;
                        t.flags = 2;
                    } else if (isEnemyAttack) {
                        t.kind = 12;
                        t.flags = 15;
                    } else {
                        t.kind = 0;
                    } // if
                } // if
                break;
        } // switch

        // Any failed lookup forces kind 0; every caller stops on kind 0, so past that check source
        // and target can be dereferenced.
        if (t.target == null || t.source == null) {
            t.kind = 0;
        } // if
        return t;
    } // resolveTarget()

    /**
     * When no results came in, the caster gets one kind 0 entry so the skill still has itself as a
     * target.
     */
    private void addDefaultEntry(EventList p) {
        if (p.entries.size() == 0) {
            p.addEvent((byte) 0, p.ownerId, 0);
        } // if
    } // addDefaultEntry()

    private void restoreSelf(Vector3 oldPos, Vector3 oldRot) {
        // The current pose is stored before the old one is written back; swapping the order would
        // store the old pose instead.
        BattleEffectHandler.getInstance().putIconPair(
                PlayerActor.getInstance().getTargetId(),
                PlayerActor.getInstance().getPosition().clone(),
                PlayerActor.getInstance().getRotation().clone());
        PlayerActor.getInstance().setPosition(oldPos);
        PlayerActor.getInstance().setRotation(oldRot);
    } // restoreSelf()

    private Vector3 restoreUnit(Monster unit, Vector3 oldPos, Vector3 oldRot) {
        BattleEffectHandler.getInstance().putIconPair(unit.getMonsterId(),
                unit.getPosition().clone(),
                unit.getRotation().clone());
        // Read before stopMovement and the position setters run, and returned as a clone, so the
        // caller gets the value from before the rollback.
        Vector3 ret = unit.getPreviousPosition();
        unit.stopMovement();
        unit.setPositionXZ(oldPos.x, oldPos.z);
        unit.setPosition(oldPos);
        unit.setRotation(oldRot);
        return ret.clone();
    } // restoreUnit()

    private String formatCleanhitDamage(String msg, int damage) {
        return String.format(ISFramework.getString("format_skill_give_cleanhit_damage"), damage, msg);
    }

    private String formatCleanhitDamageToFrom(String to, String from, int damage) {
        return String.format(ISFramework.getString("format_skill_give_cleanhit_damage_to_from"), to, from, damage);
    }

    private String formatCriticalDamage(String msg, int damage) {
        return String.format(ISFramework.getString("format_skill_give_crtdamage"), damage, msg);
    }

    private String formatCriticalDamageToFrom(String to, String from, int damage) {
        return String.format(ISFramework.getString("format_skill_give_critical_damage_to_from"), to, from, damage);
    }

    private String formatCritClhDamageSelf(String msg, int damage) {
        // This format takes the name before the damage, unlike the other self formats; each call's
        // argument order must match the placeholders of its resource string.
        return String.format(ISFramework.getString("format_native_me_crt_clh_damage"), msg, damage);
    }

    private String formatCritClhDamageToFrom(String to, String from, int damage) {
        return String.format(ISFramework.getString("format_skill_give_crt_clh_damage_to_from"), to, from, damage);
    }

    /**
     * Splits totalDmg into move hits that always sum to totalDmg, each jittered around an even
     * share. When totalDmg is positive, move must be at least 1, or rest / move and result[0]
     * throw.
     */
    private int[] distributeDamage(int move, int totalDmg) {
        if (totalDmg <= 0) {
            int[] values = new int[move];
            for (int i = 0; i < move; i++) {
                values[i] = 0;
            } // for i
            return values;
        } // if
        int maxdmg = totalDmg / 50;
        int[] result = new int[move];
        Random r = new Random();
        int m = 0;
        // Below 50 damage the division gives 0, and a modulus of 0 would throw, so a spread of 3
        // is used instead.
        if (maxdmg == 0) {
            maxdmg = 3;
        } // if
        for (int i = 0; i < move; i++) {
            // nextInt() can be negative, so each jitter lies in -(maxdmg - 1) to maxdmg - 1; with
            // maxdmg 20 that is -19 to 19.
            result[i] = (r.nextInt()) % maxdmg;
            m = m + result[i];
        } // for i
        // Example: totalDmg 1000, move 4, jitters 5, -3, 10, 0 sum to 12, so rest is 988, a is 247
        // and the hits become 252, 244, 257, 247.
        int rest = totalDmg - m;
        int a = rest / move;
        for (int i = 0; i < move; i++) {
            result[i] = result[i] + a;
            rest = rest - a;
            if (result[i] < 0) {
                // Clamping a negative hit to 0 raises the sum, so the same amount is taken off
                // rest to keep the total exact.
                rest = rest + result[i];
                result[i] = 0;
            } // if
        } // for i
        // a negative remainder is carried into the following positive hits
        int carry = result[0] + rest;
        // Whatever integer division and clamping left over lands on the first hit. Example:
        // totalDmg 2, move 3, jitters 2, 2, -2 give rest -2 after the last hit is clamped, so the
        // first hit falls to 0 and the result is 0, 2, 0.
        result[0] = carry;
        if (carry < 0) {
            result[0] = 0;
            // result[0] is already 0 here, so the deficit is taken from later positive hits in
            // order; a hit too small to cover it is zeroed and the remainder moves on.
            for (int i = 0; i < move; i++) {
                if (result[i] > 0) {
                    carry = result[i] + carry;
                    result[i] = carry;
                    if (carry >= 0) {
                        break;
                    } else {
                        result[i] = 0;
                    } // if
                } // if
            } // for i
        } // if
        if (AssetPaths.getDebugLevel() == 1) {
            int c = 0;
            for (int i = 0; i < move; i++) {
                c = c + result[i];
                Log.i("skill", "dmg_" + i + ": " + result[i]);
            } // for i
            Log.i("skill", "totalDmg: " + c);
        } // if
        return result;
    } // distributeDamage()

    private String formatDamage(String msg, int damage) {
        return String.format(ISFramework.getString("format_skill_give_damage"), damage, msg);
    }

    /**
     * The first flag selects the critical formats, the second the clean-hit formats; both together
     * use the combined one.
     */
    private String formatDamageMessage(String msg, int damage, boolean type, boolean type2) {
        if (type) {
            if (type2) {
                return formatCritClhDamageSelf(msg, damage);
            } else {
                return formatCriticalDamage(msg, damage);
            } // if
        } else {
            if (type2) {
                return formatCleanhitDamage(msg, damage);
            } else {
                return formatDamage(msg, damage);
            } // if
        } // if
    }

    /**
     * True when any entry, wherever it sits in the list, is kind 0x28 for the given target.
     */
    private boolean hasType40Entry(int targetRef, EventList p) {
        for (int i = 0; i < p.entries.size(); ++i) {
            int n = ((EventList.EventEntry) p.entries.get(i)).targetId;
            int a = ((EventList.EventEntry) p.entries.get(i)).value;
            if (((EventList.EventEntry) p.entries.get(i)).kind == 0x28 && n == targetRef) return true;
        } // for i
        return false;
    }

    private String formatDamageToFromMessage(String to, String from, int damage, boolean type, boolean type2) {
        if (type) {
            if (type2) {
                return formatCritClhDamageToFrom(to, from, damage);
            } else {
                return formatCriticalDamageToFrom(to, from, damage);
            } // if
        } else {
            if (type2) {
                return formatCleanhitDamageToFrom(to, from, damage);
            } else {
                return formatDamageToFrom(to, from, damage);
            } // if
        } // if
    }

    /**
     * Same scan as above for kind 0x07.
     */
    private boolean hasType7Entry(int targetRef, EventList p) {
        for (int i = 0; i < p.entries.size(); ++i) {
            int n = ((EventList.EventEntry) p.entries.get(i)).targetId;
            int a = ((EventList.EventEntry) p.entries.get(i)).value;
            if (((EventList.EventEntry) p.entries.get(i)).kind == 0x07 && n == targetRef) return true;
        } // for i
        return false;
    }

    private String formatDamageToFrom(String to, String from, int damage) {
        return String.format(ISFramework.getString("format_skill_give_damage_to_from"), to, from, damage);
    }

    public static SkillEffectApplier getInstance() {
        return instance;
    }

    private String formatTargetUseExclamation(String target, String skill) {
        return String.format(ISFramework.getString("format_skill_target_use_exclamation"), target, skill);
    }

    private String formatUseSkillExclamation(String skill) {
        return String.format(ISFramework.getString("format_skill_use_skill_exclamation"), skill);
    }

    private String formatCastOn(String skill, String target) {
        return String.format(ISFramework.getString("format_skill_cast_on"), skill, target);
    }

    /**
     * Nothing is added when isShow is false; tick is passed on to the chat log unchanged.
     */
    private void sendSkillMessage(String text, int tick, boolean isShow) {
        if (isShow) {
            ChatLog.getInstance().addLine(10, 0, text, tick);
        } // if
    } // sendSkillMessage()

    private String formatMessage(String msg, int damage, boolean type) {
        if (type) {
            return formatCleanhitDamage(msg, damage);
        } else {
            return formatDamage(msg, damage);
        }
    }

    private void sendSkillMessageDelayed(String text, int tick, boolean isShow) {
        if (isShow) {
            ChatLog.getInstance().addLineWithTarget(10, 0, text, null, tick);
        } // if
    } // sendSkillMessageDelayed()

    private String formatToFromMessage(String to, String from, int damage, boolean type) {
        if (type) {
            return formatCleanhitDamageToFrom(to, from, damage);
        } else {
            return formatDamageToFrom(to, from, damage);
        }
    }

    private String formatSummonUseSkillExclamation(String skill) {
        return String.format(ISFramework.getString("format_summon_skill_use_skill_exclamation"), skill);
    }

    /**
     * Every element must be a String; all lines go out with tick 0.
     */
    public void sendAll(Vector p) {
        for (int i = 0; i < p.size(); ++i) {
            String t = (String) p.get(i);
            sendSkillMessage(t, 0, true);
        } // for i
    } // sendAll()

    /**
     * Only kind 0 entries play effects, and only self-to-self and party-to-party kinds add a chat
     * line. The result is sent after the loop unless an exception ends it early.
     */
    public void applySkillEffects(boolean isSummon, boolean returnOwner, int subSkill, CharacterStats stats, Combatant owner, EventList p) {
        try {
            for (int i = 0; i < p.entries.size(); ++i) {
                int targetRef = ((EventList.EventEntry) p.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) p.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) p.entries.get(i)).kind;
                switch (kind) {
                    case 0:
                        EffectEntry t = createTarget(p.ownerId, targetRef, kind);
                        if (t.kind == 0) {
                            break;
                        } // if
                        switch (t.kind) {
                            case 1:
                                // skill name
                                sendSkillMessage(formatUseSkillExclamation(stats.getName()), subSkill, true);
                                break;
                            case 5:
                                // "xx used <skill>"
                                sendSkillMessage(formatTargetUseExclamation(t.source.getName2(), stats.getName()), subSkill, true);
                                break;
                            default:
                                break;
                        } // switch
                        // Start and end of the effect are both at the target, so it plays in
                        // place.
                        Vector3 sScaleList = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().playEffectAt(
                                stats.getStep(), stats.getCount(), stats.getIndex(),
                                t.target.getPosition(), t.target.getPosition(),
                                0.0f, 0.0f, 3, sScaleList);
                        // hit
                        EffectManager.getInstance().playDelayedEffect(
                                3000, stats.getCount(), stats.getIndex(),
                                t.target.getPosition(), t.target.getPosition(), 0.0f);
                        break;
                    default:
                        break;
                } // switch
            } // for i
            PacketSender.getInstance().sendSkillResult(stats, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + p.skillId);
        } // try
    } // applySkillEffects()

    public void processSkillEntries(boolean isSummon, boolean returnOwner, int subSkill, CharacterStats stats, Combatant owner, EventList p) {
        try {
            prepareSkill(p);
            Vector<String> messages = new Vector<>();
            boolean skillBeforePlayed = false;
            boolean usesUnshakableFlag = false;
            boolean usesIrresistibleFlag = false;
            boolean needsDelay = false;
            for (int i = 0; i < p.entries.size(); ++i) {
                int targetRef = ((EventList.EventEntry) p.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) p.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) p.entries.get(i)).kind;
                // Messages are queued as entries are read and only sent when a hit by the local
                // player on a monster is announced.
                messages = appendSkillMessage((EventList.EventEntry) p.entries.get(i), messages);

                switch (kind) {
                    // These flags only affect entries later in the list and are not cleared within
                    // this call, so every later hit keeps them.
                    case 0x28:
                        usesIrresistibleFlag = true;
                        break;
                    case 0x04:
                        usesUnshakableFlag = true;
                        break;
                    case 0x0:
                        // The entry kind doubles as the target type: 0 resolves against players
                        // and party, 1 against monsters.
                        EffectEntry t = createTarget(p.ownerId, targetRef, kind);
                        if (t.kind == 0) {
                            break;
                        } // if
                        switch (t.kind) {
                            // 0: none, 1: me to me, 2: me to party, 3: me to other
                            // 4: party to me, 5: party to party, 6: party to other
                            // 7: other to me, 8: other to party, 9: other to other
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!skillBeforePlayed) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), subSkill, true);
                                    needsDelay = true;
                                    skillBeforePlayed = true;
                                } // if
                                break;
                            case 9:
                                needsDelay = true;
                                break;
                            default:
                                break;
                        } // switch
                        if (stats.getStep() != 0) {
                            EffectManager.getInstance().playSkillHit(
                                    stats, t.source.getPosition(), t.target.getPosition(),
                                    targetRef, subSkill);
                        } // if
                        break;
                    case 0x1:
                        EffectEntry t2 = createTarget(p.ownerId, targetRef, kind);
                        if (t2.kind == 0) {
                            break;
                        } // if
                        // A kind 0x07 entry for the same target anywhere in the list, before or
                        // after this one, selects the critical wording.
                        boolean usesDisabledFlag = hasType7Entry(targetRef, p);
                        switch (t2.kind) {
                            case 10:
                                // USE SKILL!!
                                if (!skillBeforePlayed) {
                                    sendAll(messages);
                                    messages.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), subSkill, true);
                                    needsDelay = true;
                                    skillBeforePlayed = true;
                                } // if
                                // -----[Damage message]-----
                                String t3 = formatDamageMessage(t2.target.getName2(), value, usesDisabledFlag, usesIrresistibleFlag);
                                sendSkillMessage(t3, subSkill, true);
                                // The byte matches the EffectEntry flag for the same case: 1 own,
                                // 2 party, 15 others.
                                DamageEffect.add(t2.target.getPosition(), value, subSkill, (byte) 1, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                DamageNotifier.getInstance().show(targetRef, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (!skillBeforePlayed) {
                                    // -----[Use skill message]-----
                                    sendSkillMessage(formatTargetUseExclamation(t2.source.getName2(), stats.getName()), subSkill, true);
                                    needsDelay = true;
                                    skillBeforePlayed = true;
                                } // if
                                // -----[Damage message]-----
                                String t4 = formatDamageToFromMessage(t2.source.getName2(), t2.target.getName2(), value, usesDisabledFlag, usesIrresistibleFlag);
                                sendSkillMessage(t4, subSkill, true);
                                DamageEffect.add(t2.target.getPosition(), value, subSkill, (byte) 2, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                break;
                            case 12:
                                DamageEffect.add(t2.target.getPosition(), value, subSkill, (byte) 15, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                needsDelay = true;
                                break;
                            default:
                                break;
                        } // switch
                        // The hit effect plays from a copy with its step replaced, so the caller's
                        // stats keep their original step.
                        CharacterStats s2 = stats.copy();
                        s2.setStep(7099);
                        EffectManager.getInstance().playSkillHit(
                                s2, t2.source.getPosition(), t2.target.getPosition(),
                                targetRef, subSkill);
                        break;
                    case 0x3:
                        // The caster's own entry gets no effect here.
                        if (targetRef == p.ownerId) {
                            break;
                        } // if
                        Combatant target = ActorRegistry.getInstance().findById(targetRef);
                        // When the registry has no actor for the id but it is the local player's,
                        // the effect plays on the player.
                        if (stats.getStep() != 0) {
                            if (target != null) {
                                EffectManager.getInstance().playSkillHit(
                                        stats, target.getPosition(), target.getPosition(),
                                        targetRef, subSkill);
                            } else if (PlayerActor.getInstance().getTargetId() == targetRef) {
                                EffectManager.getInstance().playSkillHit(
                                        stats, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(),
                                        targetRef, subSkill);
                            } // if
                        } // if
                        break;
                    default:
                        break;
                } // switch
            } // for i
            // The result is sent only when an entry was announced or hit a non-party side, and
            // only for a non-zero result mode.
            if (needsDelay) {
                if (stats.getResultMode() != 0) {
                    PacketSender.getInstance().sendSkillResult(stats, 0);
                } // if
            } // if
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + p.skillId);
        } // try
    } // processSkillEntries()

    public void processImperialSkill(boolean isSummon, boolean returnOwner, int subSkill, CharacterStats stats, Combatant owner, EventList p) {
        try {
            Vector<String> messages = new Vector<>();
            prepareSkill(p);
            boolean skillBeforePlayed = false;
            boolean usesUnshakableFlag = false;
            boolean usesIrresistibleFlag = false;
            // One wave slot per pair of entries, at least one. The wave index from a 0x1D entry
            // must stay below this, or the hitDown lookup throws and the catch skips the remaining
            // entries and the result packet.
            int eCount = p.entries.size() / 2;
            if (eCount < 1) {
                eCount = 1;
            } // if
            // one hit effect per delayed wave
            boolean[] hitDown = new boolean[eCount];
            int mode = 0;
            int target = 0;
            for (int i = 0; i < p.entries.size(); ++i) {
                // With several 0x0c entries, the last one sets the mode.
                if (((EventList.EventEntry) p.entries.get(i)).kind == 0x0c) {
                    mode = ((EventList.EventEntry) p.entries.get(i)).value;
                } // if
            } // for i
            // Unknown modes fall back to the ray name.
            switch (mode) {
                case 0:
                    stats.setName(ISFramework.getString("skill_imperialray"));
                    break;
                case 1:
                    stats.setName(ISFramework.getString("skill_imperialblast"));
                    break;
                case 2:
                    stats.setName(ISFramework.getString("skill_imperialfire"));
                    break;
                case 3:
                    stats.setName(ISFramework.getString("skill_imperialfreeze"));
                    break;
                case 4:
                    stats.setName(ISFramework.getString("skill_imperialgrom"));
                    break;
                case 5:
                    stats.setName(ISFramework.getString("skill_imperialpetra"));
                    break;
                case 6:
                    stats.setName(ISFramework.getString("skill_imperialray_zero"));
                    break;
                default:
                    stats.setName(ISFramework.getString("skill_imperialray"));
                    break;
            } // switch
            // Changes the caller's stats in place; mode 0 keeps its incoming visuals.
            if (mode != 0) {
                stats.setRating(202);
                stats.setStep(17265);
                stats.setCount(2);
                stats.setIndex(1);
            } // if
            for (int i = 0; i < p.entries.size(); ++i) {
                int targetRef = ((EventList.EventEntry) p.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) p.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) p.entries.get(i)).kind;
                messages = appendSkillMessage((EventList.EventEntry) p.entries.get(i), messages);

                // Flags and wave index are read in this first switch so the second switch in the
                // same iteration already sees them; a 0x1D entry applies to the hit entries after
                // it.
                switch (kind) {
                    case 0x3:
                        // Only the local player's cast updates combo2 and the attack flag.
                        if (p.ownerId == PlayerActor.getInstance().getTargetId()) {
                            PlayerActor.getInstance().combo2 = value;
                            PlayerActor.getInstance().setAttackFlag(true);
                        } // if
                        break;
                    case 0x28:
                        usesIrresistibleFlag = true;
                        break;
                    case 0x4:
                        usesUnshakableFlag = true;
                        break;
                    case 0x1D:
                        target = value;
                        break;
                    default:
                        break;
                } // switch
                switch (kind) {
                    case 0x1:
                        EffectEntry t2 = createTarget(p.ownerId, targetRef, kind);
                        if (t2.kind == 0) {
                            break;
                        } // if
                        switch (t2.kind) {
                            case 10:
                                // Queued messages go out only on a hit by the local player, on the
                                // same schedule as its wave.
                                for (int n = 0; n < messages.size(); n++) {
                                    if (target == 0) {
                                        sendSkillMessage(messages.get(n), 0, true);
                                    } else {
                                        // Each wave is offset by 1500 ticks; wave 2 with subSkill
                                        // 100 shows at 3100.
                                        sendSkillMessageDelayed(messages.get(n), target * 1500 + subSkill, true);
                                    } // if
                                } // for n
                                messages.clear();
                                // USE SKILL!!
                                if (!skillBeforePlayed) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), subSkill, true);
                                    skillBeforePlayed = true;
                                } // if
                                // -----[Damage message]-----
                                String t3 = formatMessage(t2.target.getName2(), value, usesIrresistibleFlag);
                                if (target == 0) {
                                    sendSkillMessage(t3, subSkill, true);
                                } else {
                                    sendSkillMessageDelayed(t3, target * 1500 + subSkill, true);
                                } // if
                                DamageEffect.add(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 1, usesUnshakableFlag, usesIrresistibleFlag);
                                DamageNotifier.getInstance().show(targetRef, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                PlayerActor.getInstance().chainCount = stats.getLevel();
                                GameHolder.getInstance().getBattle().resetCounter(0);
                                break;
                            case 11:
                                if (!skillBeforePlayed) {
                                    // -----[Use skill message]-----
                                    sendSkillMessage(formatTargetUseExclamation(t2.source.getName2(), stats.getName()), subSkill, true);
                                    skillBeforePlayed = true;
                                } // if
                                // -----[Damage message]-----
                                String t4 = formatToFromMessage(t2.source.getName2(), t2.target.getName2(), value, usesIrresistibleFlag);
                                if (target == 0) {
                                    sendSkillMessage(t4, subSkill, true);
                                } else {
                                    sendSkillMessageDelayed(t4, target * 1500 + subSkill, true);
                                } // if
                                DamageEffect.add(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 2, usesUnshakableFlag, usesIrresistibleFlag);
                                break;
                            case 12:
                                DamageEffect.add(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 15, usesUnshakableFlag, usesIrresistibleFlag);
                                break;
                            default:
                                break;
                        } // switch
                        // Only the first resolved hit of each wave plays the hit effect.
                        if (!hitDown[target]) {
                            hitDown[target] = true;
                            EffectManager.getInstance().playSkillHit(
                                    stats, t2.target.getPosition(), t2.target.getPosition(),
                                    targetRef, target * 1500 + subSkill);
                        } // if
                        // Both flags are cleared after each resolved monster hit, so a 0x28 or
                        // 0x04 entry affects only the next such hit.
                        usesUnshakableFlag = false;
                        usesIrresistibleFlag = false;
                        break;
                    default:
                        break;
                } // switch
            } // for i
            PacketSender.getInstance().sendSkillResult(stats, subSkill);
        } catch (Exception e) {
            // Unlike the other entry points, failures here go to the native log.
            NativeConnection.logError("skl = " + p.skillId);
        } // try
    } // processImperialSkill()

}

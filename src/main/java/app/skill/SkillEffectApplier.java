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
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.battle.TargetRegistry;
import java.util.ArrayList;
import java.util.List;
import app.ui.party.CameraShake;
import app.monster.BattleSession;
import android.graphics.Color;
import app.core.Application;
import app.config.ConfigManager;
import effect.EffectType;
import app.core.GameConfig;
import app.ui.party.TextPopup;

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
            Monster m = ActorRegistry.getInstance().findActor(actorId);

            // summoned monsters count as their owner
            if (m != null && m.isSummon()) {
                // Only the classification uses the owner; t.source is still set to the summoned
                // monster, so its name and position come from the summon.
                actorId = m.getOwnerId();
            } // if

            // A summon owned by the local player fails the first test and lands here, so its
            // attacks count as party attacks, not as the player's own.
            if (PlayerState.getInstance().getParty().findEntry(actorId) != null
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
                    Monster m2 = ActorRegistry.getInstance().findActor(targetId);
                    boolean isOwnerMe = false;
                    int ownerId = targetId;
                    if (m2 != null && m2.isSummon()) {
                        ownerId = m2.getOwnerId();
                        // Only a summon owned by the local player sets this; the player's own id
                        // never reaches this branch.
                        if (ownerId == PlayerActor.getInstance().getTargetId()) {
                            isOwnerMe = true;
                        }
                    } // if

                    // target is party
                    if (PlayerState.getInstance().getParty().findEntry(ownerId) != null || isOwnerMe) {
                        isPartyTarget = true;
                        t.target = ActorRegistry.getInstance().findActor(targetId);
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
                        t.target = ActorRegistry.getInstance().findActor(targetId);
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
                t.target = MonsterManager.getInstance().findMonster(targetId);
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
            p.addEvent((byte) 0, p.casterId, 0);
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
        if (AssetPaths.getDebugMode() == 1) {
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
            ChatLog.getInstance().addMessage(10, 0, text, tick);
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
            ChatLog.getInstance().addMessage(10, 0, text, null, tick);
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
                        EffectEntry t = createTarget(p.casterId, targetRef, kind);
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
                        EffectManager.getInstance().playEffect(
                                stats.getStep(), stats.getCount(), stats.getIndex(),
                                t.target.getPosition(), t.target.getPosition(),
                                0.0f, 0.0f, 3, sScaleList);
                        // hit
                        EffectManager.getInstance().playEffect(
                                3000, stats.getCount(), stats.getIndex(),
                                t.target.getPosition(), t.target.getPosition(), 0.0f);
                        break;
                    default:
                        break;
                } // switch
            } // for i
            PacketSender.getInstance().playSkillSound(stats, 0);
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
                        EffectEntry t = createTarget(p.casterId, targetRef, kind);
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
                            EffectManager.getInstance().playSkillEffect(
                                    stats, t.source.getPosition(), t.target.getPosition(),
                                    targetRef, subSkill);
                        } // if
                        break;
                    case 0x1:
                        EffectEntry t2 = createTarget(p.casterId, targetRef, kind);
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
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill, (byte) 1, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                DamageNotifier.getInstance().notifyDamage(targetRef, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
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
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill, (byte) 2, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                break;
                            case 12:
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill, (byte) 15, (usesDisabledFlag || usesUnshakableFlag), usesIrresistibleFlag);
                                needsDelay = true;
                                break;
                            default:
                                break;
                        } // switch
                        // The hit effect plays from a copy with its step replaced, so the caller's
                        // stats keep their original step.
                        CharacterStats s2 = stats.copy();
                        s2.setStep(7099);
                        EffectManager.getInstance().playSkillEffect(
                                s2, t2.source.getPosition(), t2.target.getPosition(),
                                targetRef, subSkill);
                        break;
                    case 0x3:
                        // The caster's own entry gets no effect here.
                        if (targetRef == p.casterId) {
                            break;
                        } // if
                        Combatant target = ActorRegistry.getInstance().findActor(targetRef);
                        // When the registry has no actor for the id but it is the local player's,
                        // the effect plays on the player.
                        if (stats.getStep() != 0) {
                            if (target != null) {
                                EffectManager.getInstance().playSkillEffect(
                                        stats, target.getPosition(), target.getPosition(),
                                        targetRef, subSkill);
                            } else if (PlayerActor.getInstance().getTargetId() == targetRef) {
                                EffectManager.getInstance().playSkillEffect(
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
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(stats, 0);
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
                        if (p.casterId == PlayerActor.getInstance().getTargetId()) {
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
                        EffectEntry t2 = createTarget(p.casterId, targetRef, kind);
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
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 1, usesUnshakableFlag, usesIrresistibleFlag);
                                DamageNotifier.getInstance().notifyDamage(targetRef, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                PlayerActor.getInstance().chainCount = stats.getLevel();
                                GameHolder.getInstance().resetCounter(0);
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
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 2, usesUnshakableFlag, usesIrresistibleFlag);
                                break;
                            case 12:
                                DamageEffect.showDamage(t2.target.getPosition(), value, subSkill + target * 1500, (byte) 15, usesUnshakableFlag, usesIrresistibleFlag);
                                break;
                            default:
                                break;
                        } // switch
                        // Only the first resolved hit of each wave plays the hit effect.
                        if (!hitDown[target]) {
                            hitDown[target] = true;
                            EffectManager.getInstance().playSkillEffect(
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
            PacketSender.getInstance().playSkillSound(stats, subSkill);
        } catch (Exception e) {
            // Unlike the other entry points, failures here go to the native log.
            NativeConnection.reportError("skl = " + p.skillId);
        } // try
    } // processImperialSkill()

    /*
     * Turns the entries of an EventList into chat lines, damage popups, damage notices, visual effects
     * and one skill-use packet per call. Each method walks skill.entries in list order, and entry
     * order matters wherever a flag is set by one entry and read by a later one.
     */
    /**
     * Damage skill that first loads its effect archive. The critical and multi-hit flags are
     * sticky: they turn on at the first type 7 or type 40 entry and stay on, so they only affect
     * type 1 hits listed after that entry.
     */
    public void applySkillEffects2(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            // The archive name is built from the step, so step 12 loads "effect_12.d4d".
            String effectFile = "effect_" + stats.getStep() + ".d4d";
            boolean critical = false;
            NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, 2.0F);
            prepareSkill(skill);
            Vector msgs = new Vector<>();
            msgs.clear();
            boolean multiHit = false;
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                msgs = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), msgs);
                // There is no pre-scan here, unlike applyDamageEffects, so a type 7 entry placed
                // after a hit does not mark that hit as critical.
                if (type == 7) {
                    critical = true;
                } else if (type == 40) {
                    multiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                // The first kind 10 hit flushes the queued messages before the
                                // "uses skill" line, so the queued lines come out above it. The
                                // queue is sent only from this branch, so a call without a kind 10
                                // hit ends with those messages unsent.
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        // The skill-use packet is sent once per call, on the first entry with a
                        // nonzero kind, whatever that kind is.
                        if (!effectShown) {
                            PacketSender.getInstance().playSkillSound(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining entries, while output already sent stays. The
            // skill name is logged so the failing skill can be identified.
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Variant that splits each kind 10 hit into direct and flame damage and reports erased clones.
     * It also plays every effect a second time for the stats returned by getStats(7102) when that
     * is not null.
     */
    public void applyPhantomSkillEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            CharacterStats secondaryCaster = NativeConnection.getCharacterStats(7102);
            Vector msgs = new Vector<>();
            msgs.clear();
            prepareSkill(skill);
            // number of erased clones, -1 when the skill reports none
            int erasedCount = -1;
            // This separate first pass is needed because the clone message goes out with the first
            // kind 10 announcement, which can come before the type 3 entry in the list. Only the
            // first type 3 entry counts.
            for (int i = 0; i < skill.entries.size(); i++) {
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                if (type == 3) {
                    erasedCount = value;
                    // The HUD count is updated only when the caster id equals the player's target
                    // id.
                    if (skill.casterId == PlayerActor.getInstance().getTargetId()) {
                        GameHolder.getInstance().setCloneCount(erasedCount);
                    }
                    break;
                }
            }
            int flameDamage = 0;
            boolean critical = false;
            boolean multiHit = false;
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                msgs = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), msgs);
                if (type == 7) {
                    critical = true;
                } else if (type == 23) {
                    // Only the last type 23 value seen so far is kept, and it is not reset between
                    // hits. A later hit without its own type 23 entry still subtracts the earlier
                    // value.
                    flameDamage = value;
                } else if (type == 40) {
                    multiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                // For example, a value of 500 with a flame value of 120 gives 380
                                // in the chat line. The popup below still shows the full 500.
                                int directDamage = value - flameDamage;
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    // An erasedCount of -1, meaning no type 3 entry, adds no clone
                                    // line. A count of 0 adds the "none" line, and a count of 1 or
                                    // more adds the count.
                                    if (erasedCount == 0) {
                                        String str = ISFramework.getString("format_skill_bunshin_none");
                                        ChatLog.getInstance().addMessage(8, 0, str);
                                    } else if (erasedCount >= 1) {
                                        String str = String.format(ISFramework.getString("format_skill_bunshin_erased"),
                                                Integer.valueOf(erasedCount));
                                        ChatLog.getInstance().addMessage(8, 0, str);
                                    }
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), directDamage, critical, multiHit), mode, true);
                                if (flameDamage > 0) {
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"),
                                            Integer.valueOf(flameDamage)), mode, true);
                                }
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                // The full value is reported as two notices, direct and flame. The
                                // flame notice is sent even when flameDamage is 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), critical, directDamage);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, flameDamage);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().playSkillSound(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                        if (secondaryCaster != null) {
                            EffectManager.getInstance().playSkillEffect(secondaryCaster, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This catch logs only the skill name, not the exception.
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * Status-resist skill that handles only type 0 entries. Kinds 1 to 5, 7 and 9 mark the skill
     * as used, while any other nonzero kind plays its effect without marking it.
     */
    public void applyResistanceEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            prepareSkill(skill);
            boolean effectShown = false;
            boolean announced = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        // Kind 5 names the source as the user, while kinds 1 to 4 and 7 use the
                        // plain "uses skill" line. Only the first announcing entry prints.
                        if (kind == 5) {
                            if (!announced) {
                                sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                sendSkillMessage(ISFramework.getString("resistance_abnormal"), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                        } else if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 7) {
                            if (!announced) {
                                sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                sendSkillMessage(ISFramework.getString("resistance_abnormal"), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                        } else if (kind == 9) {
                            effectShown = true;
                        }
                        // A step of 0 plays no visual effect, although the entry still counts
                        // toward the packet.
                        if (stats.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                        }
                    }
                }
            }
            // Unlike the damage methods, the packet is sent once after the loop with mode 0, and
            // only when the rating is nonzero.
            if (effectShown) {
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(stats, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Mixed skill that handles type 1 damage, type 0 status and type 3 entries aimed at others.
     * Like applyResistanceEffects, it sends its packet after the loop.
     */
    public void applySkillEffectsSafely(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            prepareSkill(skill);
            Vector msgs = new Vector<>();
            boolean effectShown = false;
            boolean hasDraw = false;
            boolean hasMultiHit = false;
            boolean announced = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                msgs = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), msgs);
                // A type 4 entry only turns on the critical look of later popups. The chat text
                // uses the per-target critical flag alone.
                if (type == 4) {
                    hasDraw = true;
                } else if (type == 40) {
                    hasMultiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    if (ee.kind == 0) {
                        continue;
                    }
                    // Critical is looked up per target here, while multi-hit is sticky in list
                    // order.
                    boolean isCritical = hasType7Entry(targetId, skill);
                    switch (ee.kind) {
                        case 10:
                            if (!announced) {
                                sendAll(msgs);
                                msgs.clear();
                                sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                            sendSkillMessage(formatDamageMessage(ee.target.getName(), value, isCritical, hasMultiHit), mode, true);
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, isCritical || hasDraw, hasMultiHit);
                            DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                            break;
                        case 11:
                            if (!announced) {
                                sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                            String str = formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, isCritical, hasMultiHit);
                            sendSkillMessage(str, mode, true);
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, isCritical || hasDraw, hasMultiHit);
                            break;
                        case 12:
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, isCritical || hasDraw, hasMultiHit);
                            // Here kind 12 also counts toward the packet, which it does not do in
                            // the other damage methods.
                            effectShown = true;
                            break;
                        default:
                            break;
                    }
                    // The effect is played with a copy so that setting effect 7099 does not
                    // change the stats that are reused for later entries and the packet.
                    CharacterStats clonedCaster = stats.copy();
                    clonedCaster.setStep(7099);
                    EffectManager.getInstance().playSkillEffect(clonedCaster, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                } else if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind == 0) {
                        continue;
                    }
                    // Kind 5 is grouped with the plain "uses skill" line here, unlike
                    // applyResistanceEffects, and no "resistance" line is printed.
                    if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                        if (!announced) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                            effectShown = true;
                            announced = true;
                        }
                    } else if (kind == 9) {
                        effectShown = true;
                    }
                    if (stats.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                } else if (type == 3 && targetId != skill.casterId) {
                    Combatant actor = ActorRegistry.getInstance().findActor(targetId);
                    if (stats.getStep() != 0) {
                        if (actor != null) {
                            EffectManager.getInstance().playSkillEffect(stats, actor.getPosition(), actor.getPosition(), targetId, mode);
                        } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                            EffectManager.getInstance().playSkillEffect(stats, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, mode);
                        }
                    }
                }
            }
            if (effectShown) {
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(stats, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Status skill for type 0 entries. The kind 1 or kind 5 line has no announced guard, so it is
     * printed again for every matching entry. The packet is sent with mode 0 on the first nonzero
     * kind.
     */
    public void applyStatusEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            prepareSkill(skill);
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                        } else if (kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().playSkillSound(stats, 0);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * Damage skill that pre-scans all entries, so the critical and multi-hit flags apply to every
     * hit regardless of where the type 7 or type 40 entries sit in the list.
     */
    public void applyDamageEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            Vector msgs = new Vector<>();
            msgs.clear();
            prepareSkill(skill);
            boolean critical = false;
            boolean multiHit = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                if (type == 7) {
                    critical = true;
                } else if (type == 40) {
                    multiHit = true;
                }
            }
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                msgs = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), msgs);
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                // This method passes the critical flag to the notifier, while the
                                // other kind 10 paths pass false.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), critical, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().playSkillSound(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * Damage skill with per-target critical and multi-hit flags. It does not call prepareSkill and
     * does not queue or flush messages. Its effects are drawn from the target's position to itself
     * rather than from the source.
     */
    public void applyPerTargetDamageEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, EventList skill) {
        try {
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skill.entries.get(i)).kind;
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    if (ee.kind != 0) {
                        boolean critical = hasType7Entry(targetId, skill);
                        boolean multiHit = hasType40Entry(targetId, skill);
                        switch (ee.kind) {
                            case 10:
                                if (!announced) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().playSkillSound(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, ee.target.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            // errors while showing the effects are ignored
        }
    }

    /*
     * The public appliers share one parameter list, but each reads only part of it. In the
     * entry-driven ones, only entries of type 0 whose resolved kind is nonzero produce chat lines or
     * effects.
     */
    /* お茶会スキル */
    public void applyAllSkills(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        // Any exception stops the remaining entries and is only logged with the skill id. Nothing
        // is rethrown, so a partly shown skill can remain.
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;

                // Entries of any other type are ignored, so a skill whose entries all have other
                // types shows nothing and sends nothing.
                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), executionTime, true);
                            sendSkillMessage(ISFramework.getString("skill_karm_tea_party"), executionTime, true);
                            isShowDefaultFormat = true;
                        } else if (kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(effectEntry.source.getName(), target.getName()), executionTime, true);
                            if (BattleEffectHandler.getInstance().getFlagState()) {
                                sendSkillMessage(ISFramework.getString("skill_karm_tea_party"), executionTime, true);
                            }
                            isShowDefaultFormat = true;
                        } else if (kind == 9) {
                            // Kind 9 adds no chat line, but it still counts toward the final send
                            // and still plays the effect below.
                            isShowDefaultFormat = true;
                        }

                        // エフェクトを表示する
                        if (target.getStep() != 0) {
                            NativeConnection.prepareEffect();
                            Vector3 soundPos = EffectManager.getInstance().findTargetPosition(targetId, target.getLevel(), 0);

                            // When no position is found for this target, the effect ends on the
                            // resolved target's own position instead.
                            if (soundPos != null) {
                                EffectManager.getInstance().playSkillEffect(target, effectEntry.source.getPosition(), soundPos, targetId, executionTime);
                            }
                            else {
                                EffectManager.getInstance().playSkillEffect(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                            }
                        }
                    }
                }
            }

            // The send happens at most once per call, after all entries, and only when some entry
            // had kind 1, 5 or 9. An action type of 0 suppresses it.
            if (isShowDefaultFormat) {
                if (target.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }
    }

    /**
     * Unlike the other appliers, this one skips prepareSkill, marks the send for every nonzero
     * kind, and sends regardless of action type or step.
     */
    public void applySkillsAndNotify(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        boolean isShowDefaultFormat = false;

        try
        {
            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex)
            {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;

                if (entryType == 0)
                {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        isShowDefaultFormat = true;
                        if (kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), executionTime, true);
                            // Only kind 1 changes the player status tint. Kind 5 only posts a chat
                            // line.
                            GameHolder.getInstance().playFlash((byte)0, 180, (byte)125);
                        }
                        else if (kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(effectEntry.source.getName(), target.getName()), executionTime, true);
                        }

                        // Start and end are both the resolved target's position, so the effect
                        // plays in place on the target.
                        EffectManager.getInstance().playSkillEffect(target, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                    }
                }

            } // スキルエントリーごとの処理終わる

            if (isShowDefaultFormat) {
                PacketSender.getInstance().playSkillSound(target, 0);
                return;
            }

        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }


    }

    /**
     * 単一対象の攻撃スキルに対する適用
     */
    public void applyDamageSkill(
        boolean removeBuffs,
        boolean removeDebuffs,
        int execTurn,
        CharacterStats target,
        Combatant targetMonster,
        EventList skillData
    )
    {

        // スキルデータからターゲットIDとダメージ量を取得
        int targetId = ((EventList.EventEntry) skillData.entries.get(0)).targetId;
        // Only the first entry supplies the id and the amount. An empty entry list throws here,
        // and because this method has no catch, the exception reaches the caller.
        int damageAmount = ((EventList.EventEntry) skillData.entries.get(0)).value;

        // The monster is looked up by the first entry's target id. If none is found, nothing is
        // shown or sent.
        Combatant attackerMonster = MonsterManager.getInstance().findMonster(targetId);

        if (attackerMonster == null) { return; }

        // 種別40のエントリーがあるかどうか
        boolean isHealingSkill = false;

        // The scan does not stop at the first type 40, so a type 40 entry anywhere in the list
        // counts. The flag only changes how the amount is formatted and drawn.
        for (int i = 0; i < skillData.entries.size(); ++i) {
            if (((EventList.EventEntry) skillData.entries.get(i)).kind == 40) {
                isHealingSkill = true;
            }
        }
        // removeBuffs wins when both flags are set. Only this branch reports the damage to
        // DamageNotifier.
        if (removeBuffs) {
            String sentence = target.getName() + ISFramework.getString("skill_bikkuri");
            sendSkillMessage(sentence, execTurn, true);
            sentence = formatDamageMessage(attackerMonster.getName(), damageAmount, false, isHealingSkill);
            sendSkillMessage(sentence, execTurn, true);

            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte)1, false, isHealingSkill);

            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((EventList.EventEntry) skillData.entries.get(0)).targetId;
            effectManager.playSkillEffect(target, p1Pos, p2Pos, entryTargetId, execTurn);
            // Unlike the entry-driven appliers, the send here always happens and carries execTurn
            // instead of 0.
            PacketSender.getInstance().playSkillSound(target, execTurn);

            // ダメージ通知を行う
            DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, damageAmount);
        }

        else if (removeDebuffs) {
            String chatMessage = formatTargetUseExclamation(targetMonster.getName(), target.getName());
            sendSkillMessage(chatMessage, execTurn, true);

            chatMessage = formatDamageToFromMessage(targetMonster.getName(), attackerMonster.getName(), damageAmount, false, isHealingSkill);
            sendSkillMessage(chatMessage, execTurn, true);

            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte) 2, false, isHealingSkill);

            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((EventList.EventEntry) skillData.entries.get(0)).targetId;
            effectManager.playSkillEffect(target, p1Pos, p2Pos, entryTargetId, execTurn);
            PacketSender.getInstance().playSkillSound(target, execTurn);
        }

        else
        {
            // With neither flag set, no chat lines are posted, but the number, the effect and the
            // send still happen.
            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte)15, false, isHealingSkill);
            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((EventList.EventEntry) skillData.entries.get(0)).targetId;
            effectManager.playSkillEffect(target, p1Pos, p2Pos, entryTargetId, execTurn);
            PacketSender.getInstance().playSkillSound(target, execTurn);
        }
    }

    /* 分身スキル */
    public void applyCloneSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;
            boolean isMessageShown = false;

            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                int value = ((EventList.EventEntry) skillData.entries.get(entryIndex)).value;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;

                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            // 使用メッセージは一度だけ表示する
                            if (!isMessageShown) {
                                String str = formatUseSkillExclamation(target.getName());
                                sendSkillMessage(str, executionTime, true);
                                isMessageShown = true;
                            }
                            isShowDefaultFormat = true;
                        }
                        else if (kind == 5 || kind == 9) {
                            isShowDefaultFormat = true;
                        }

                        // エフェクトを表示する
                        if (target.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                        }
                    }
                }

                // 自分が分身を使用した場合の処理
                else if (entryType == 3 && skillData.casterId == PlayerActor.getInstance().getTargetId())
                {
                    // The old count is read before it is overwritten below. Reversing these two
                    // steps would mean the none message never appears.
                    if (value == 0 && GameHolder.getInstance().getCloneCount() > 0) {
                        String str = ISFramework.getString("format_skill_bunshin_none");
                        ChatLog.getInstance().addMessage(8, 0, str);
                    }

                    // The entry value replaces the count outright, so a later type 3 entry in the
                    // same skill overrides an earlier one.
                    GameHolder.getInstance().setCloneCount(value);
                }
            }

            if (isShowDefaultFormat) {
                if (target.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }
    }

    /* 召喚スキル */
    public void applySummonSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        try {

            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;


                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            String str = formatSummonUseSkillExclamation(target.getName());
                            sendSkillMessage(str, executionTime, true);

                            // 召喚に伴うデメリットを表示する
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));

                            isShowDefaultFormat = true;
                        }
                        else if (kind == 5 || kind == 9) {
                            isShowDefaultFormat = true;
                        }

                        // エフェクトを表示する
                        if (target.getStep() != 0) {

                            // Both positions come from the resolved target, so the effect plays in
                            // place rather than travelling from the caster.
                            Vector3 pos2 = effectEntry.target.getPosition();
                            Vector3 pos1 = effectEntry.target.getPosition();
                            EffectManager.getInstance().playSkillEffect(target, pos2, pos1, targetId, executionTime);
                        }
                    }
                }

            }

            if (isShowDefaultFormat) {
                if (target.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }
    }

    /* エモーション回転スキル */
    public void activateSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {

        // This line is posted only in debug mode 1 and only when the local player is the caster,
        // before any entry is checked.
        if (AssetPaths.getDebugMode() == 1 && skillData.casterId == PlayerActor.getInstance().getTargetId()) {
            ChatLog.getInstance().addMessage(8, 0, "\u3000\u30a8\u30e2\u56de\u8ee2 \u30b9\u30ad\u30eb\u767a\u52d5");
        }

        // Failures here are swallowed without logging, unlike most of the other entry-driven
        // appliers.
        try {

            for (int i = 0; i < skillData.entries.size(); ++i) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (entryType == 0) {
                    int kind = createTarget(skillData.casterId, targetId, entryType).kind;

                    // Each kind 1 entry stops the player's current action and starts emotion 24
                    // again, so repeated entries restart it each time.
                    if (kind != 0 && kind == 1) {
                        PlayerActor.getInstance().stopAction();
                        PlayerActor.getInstance().playEmotion(24, false, true);
                    }

                }
            }
        }
        catch (Exception e) { }
    }

    /* 遅延付きのエフェクト再生 */
    public void applySkillEffects3(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant skill, EventList skillData) {
        try {
            // エフェクトの長さから遅延時間を求める
            int step = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + target.getStep() + ".d4d", 0, 2.0F) * 150.0F);

            // スキルデータの各エントリを処理
            for (int entryNum = 0; entryNum < skillData.entries.size(); ++entryNum) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryNum)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryNum)).kind;

                if (entryType == 0) {
                    int casterId = skillData.casterId;
                    // Entries aimed back at the caster are skipped entirely, so a self-cast shows
                    // no message, no turn and no effect.
                    if (casterId != targetId) {
                        EffectEntry effectEntry = createTarget(casterId, targetId, entryType);
                        int kind = effectEntry.kind;
                        if (kind != 0) {
                            switch (kind)
                            {
                                case 2:
                                case 3: {
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), target.getName()), executionTime, true);
                                    // The same step drives the facing turn, the effect delay and
                                    // the final send, so changing how step is derived shifts all
                                    // three.
                                    PlayerActor.getInstance().faceTarget(skillData.casterId, targetId, step);
                                    EffectManager.getInstance().playTimedEffect(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, targetId, executionTime, step, targetId);
                                    break;
                                }
                                case 4:
                                case 7: {
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), effectEntry.source.getName(), target.getName()), executionTime, true);
                                    PlayerActor.getInstance().faceTarget(skillData.casterId, targetId, step);
                                    EffectManager.getInstance().playTimedEffect(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, targetId, executionTime, step, targetId);
                                    break;
                                }
                                case 5:
                                case 6:
                                case 8:
                                case 9: {
                                    EffectManager.getInstance().playEffect(7042, 9, 1, effectEntry.target.getPosition(), effectEntry.target.getPosition(), step);
                                    Vector3 casterPosition = effectEntry.source.getPosition();
                                    Vector3 targetPosition = effectEntry.target.getPosition();
                                    // Here the last argument is the local player's target id,
                                    // rather than the entry's target id used by cases 2 to 7.
                                    EffectManager.getInstance().playTimedEffect(target, casterPosition, targetPosition, null, null, targetId, executionTime, step, PlayerActor.getInstance().getTargetId());
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            // This send is unconditional. It runs even when every entry was skipped, and it uses
            // the computed step where the other appliers send 0.
            PacketSender.getInstance().playSkillSound(target, step);
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
            return;
        }
    }

    /* 回復スキル */
    public void applyRecoverySkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;
            boolean isMessageShown = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                int value = ((EventList.EventEntry) skillData.entries.get(entryIndex)).value;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;

                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            // 使用メッセージは一度だけ表示する
                            if (!isMessageShown) {
                                String str = formatUseSkillExclamation(target.getName());
                                sendSkillMessage(str, executionTime, true);
                                isMessageShown = true;
                            }
                            isShowDefaultFormat = true;
                        }
                        else if (kind == 5 || kind == 9) {
                            isShowDefaultFormat = true;
                        }

                        // エフェクトを表示する
                        if (target.getStep() != 0) {

                            Vector3 pos1 = effectEntry.source.getPosition();
                            Vector3 pos2 = effectEntry.target.getPosition();
                            EffectManager.getInstance().playSkillEffect(target, pos1, pos2, targetId, executionTime);
                        }
                    }
                }

                // 回復スキルの処理
                else if (entryType == 18) {
                    // Recovery amounts are shown only for the local player's own casts. Zero or
                    // negative values show nothing.
                    if (skillData.casterId == PlayerActor.getInstance().getTargetId() && value > 0) {
                        PlayerActor.getInstance().showGreenText(value);
                        DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, target.getLevel(), value);
                    }
                }

                // 自分が分身を使用した場合の処理
                else if (entryType == 3 && skillData.casterId == PlayerActor.getInstance().getTargetId()) {
                    // The old count is read before it is overwritten below, so the none message
                    // appears only when clones existed and the new value is 0.
                    if (value == 0 && GameHolder.getInstance().getCloneCount() > 0) {
                        String str = ISFramework.getString("format_skill_bunshin_none");
                        ChatLog.getInstance().addMessage(8, 0, str);
                    }
                    GameHolder.getInstance().setCloneCount(value);
                }

            }

            if (isShowDefaultFormat) {
                if (target.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(target, 0);
                }
                return;
            }

        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }
    }

    /* 召喚スキル（デメリット表示あり） */
    public void applySummonDemeritSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(entryIndex)).kind;

                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            String str = formatSummonUseSkillExclamation(target.getName());
                            sendSkillMessage(str, executionTime, true);

                            // 召喚に伴うデメリットを表示する
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));

                            isShowDefaultFormat = true;
                        }
                        else if (kind == 5 || kind == 9) {
                            isShowDefaultFormat = true;
                        }

                        // エフェクトを表示する
                        if (target.getStep() != 0) {

                            // Both positions come from the resolved target, so the effect plays in
                            // place rather than travelling from the caster.
                            Vector3 pos2 = effectEntry.target.getPosition();
                            Vector3 pos1 = effectEntry.target.getPosition();
                            EffectManager.getInstance().playSkillEffect(target, pos2, pos1, targetId, executionTime);
                        }
                    }
                }

            }

            if (isShowDefaultFormat) {
                if (target.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.skillId); }
    }

    /** バレンタイン 投げキッス */
    public void applyValentineSkill(boolean removeManyBuffs, boolean removeManyDebuffs, int executionTime, CharacterStats target, Combatant targetMonster, EventList skillData) {
        // Exceptions are swallowed without logging, so a failure midway leaves the earlier lines
        // and popups already shown.
        try {
            // Guards the send so it fires once, on the first entry with a nonzero kind, after that
            // entry's chat lines and popup.
            boolean showSkillNamePrinted = false;
            // スキルデータの各エントリを処理
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (entryType == 0) {
                    EffectEntry effectEntry = createTarget(skillData.casterId, targetId, entryType);
                    int kind = effectEntry.kind;
                    if (kind != 0) {
                        Monster kisser;
                        String sentence;

                        // スキルの発動対象ごとの処理
                        switch (kind)
                        {
                            case 2:
                            case 3: {
                                // Every chat line and value popup in this method passes 0 rather
                                // than executionTime.
                                sendSkillMessage(ISFramework.getString("skill_valentine_blow_a_kiss"), 0, true);

                                sentence = String.format(ISFramework.getString("format_skill_heal_hp"), effectEntry.target.getName(), value);
                                sendSkillMessage(sentence, 0, true);

                                DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
                            }
                            // default へそのまま続く
                            default:
                                // Cases 2 and 3 fall through to here, so their caster gets no turn
                                // or kiss emotion. Any kind not listed also ends with no emotion.
                                kisser = null;
                                break;
                            // The order of cases does not affect matching. Only the fall-through
                            // from case 3 into default depends on where the labels are placed.
                            case 4: {
                                sentence = String.format(ISFramework.getString("format_skill_target_use"), effectEntry.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss"));
                                sendSkillMessage(sentence, 0, true);

                                sentence = String.format(ISFramework.getString("format_skill_heal_hp"), effectEntry.target.getName(), value);
                                sendSkillMessage(sentence, 0, true);

                                DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
                                // The emoting actor is looked up from the skill's caster, not from
                                // the entry. If the lookup returns null, no emotion plays.
                                kisser = ActorRegistry.getInstance().findActor(skillData.casterId);
                                break;
                            }
                            case 5:
                            case 6: {
                                sentence = String.format(ISFramework.getString("format_skill_target_use"), effectEntry.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss"));
                                sendSkillMessage(sentence, 0, true);

                                sentence = String.format(ISFramework.getString("format_skill_heal_hp"), effectEntry.target.getName(), value);
                                sendSkillMessage(sentence, 0, true);

                                DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -16711936, value, 0, (byte)2);
                                kisser = ActorRegistry.getInstance().findActor(skillData.casterId);
                                break;
                            }
                            case 7: {
                                DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
                                kisser = ActorRegistry.getInstance().findActor(skillData.casterId);
                                break;
                            }
                            case 8:
                            case 9: {
                                DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -16711936, value, 0, (byte)15);
                                kisser = ActorRegistry.getInstance().findActor(skillData.casterId);
                                break;
                            }
                        }

                        if (!showSkillNamePrinted) {
                            PacketSender.getInstance().playSkillSound(target, 0);
                            showSkillNamePrinted = true;
                        }

                        // Facing and motion reset happen even when the emotion lookup below finds
                        // nothing.
                        if (kisser != null) {
                            // 対象の方を向いてキッスのエモーションを再生する
                            kisser.faceTowards(effectEntry.target.getPosition());
                            kisser.resetMotion();

                            TargetRegistry.TargetEntry targetEffect = TargetRegistry.getInstance().findEmotion(ISFramework.getString("emotion_valentine_kiss"));
                            // A missing emotion leaves the kisser turned, with its motion reset,
                            // but without the kiss animation. Only parameter set 0 is used.
                            if (targetEffect != null) {
                                TargetRegistry.TargetEntry.Param param = targetEffect.getParam(0);
                                kisser.setEmotionAnimation(TargetRegistry.getInstance().createAnimation(param, kisser.getAnimationState()));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception) { }
    }

    /*
     * スキル効果の適用とエフェクト生成を担当するクラス.
     */
	public void playSkillAttackEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {

		try {

			Vector entries = new Vector();
			entries.clear();
			prepareSkill(skillData);

			boolean bPierce = false;
			boolean bCritical = false;
			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				entries = appendSkillMessage((EventList.EventEntry)skillData.entries.get(i), entries);
				// The flags are set while walking, so an entry only sees pierce or critical flags
				// from entries at or before its own index. For example, a type 40 entry placed
				// after a type 1 entry does not mark that damage as critical.
				if (b2 == 4) {
					bPierce = true;
				} else if (b2 == 40) {
					bCritical = true;
				}

				// Only type 1 entries produce messages and effects. Types 4 and 40 only set flags,
				// but every entry is queued as a message.
				if (b2 == 1) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 10:

							// Queued messages, including the current entry's, are sent before the
							// damage text. Clearing the list makes the next flush send only the
							// entries added since then.
							sendAll(entries);
							entries.clear();

							// The use-skill line is sent once per call. The cast variant sends it
							// again for every kind 10 entry.
							if (!bShown) {
								String msg = formatUseSkillExclamation(skillCaster.getName());
								sendSkillMessage(msg, casterId, true);
								bShown = true;
							}

							String msg = formatMessage(effectEntry.target.getName(), i3, bCritical);
							sendSkillMessage(msg, casterId, true);

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)1, bPierce, bCritical);

							DamageNotifier.getInstance().notifyDamage(i2, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i3);

							break;
						case 11:

							if (!bShown) {
								msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
								sendSkillMessage(msg, casterId, true);
								bShown = true;
							}

							msg = formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i3, bCritical);
							sendSkillMessage(msg, casterId, true);

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)2, bPierce, bCritical);

							break;
						case 12:

							DamageEffect.showDamage(effectEntry.target.getPosition(), i3, casterId, (byte)15, bPierce, bCritical);

							break;
						}

						EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i2, casterId);
					}
				}
			}

			PacketSender.getInstance().playSkillSound(skillCaster, casterId);

		} catch (Exception e) {
			// Any exception ends processing of the remaining entries and skips the closing packet.
			// Only the skill id is logged here, without the exception.
			NativeConnection.reportError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAttackEffectsWithCast(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			prepareSkill(skillData);

			Vector entries = new Vector();
			entries.clear();
			// Step changes below go to skillCast, the object returned by copy(), while the packet
			// at the end is sent with skillCaster, so the chosen step is only used for playEffect.
			CharacterStats skillCast = skillCaster.copy();

			boolean bPierce = false;
			boolean bCritical = false;

			// 7482 は種別12のエントリが無いことを表す
			int i2 = 7482;

			// First pass: every type 12 entry overwrites i2, so the last one wins. A type 12 power
			// that happens to equal 7482 is treated as if no type 12 entry existed.
			for (int i = 0; i < skillData.entries.size(); i++) {
				byte b2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;
				if (b2 == 4) {
					bPierce = true;
				} else if (b2 == 12) {
					i2 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				} else if (b2 == 40) {
					bCritical = true;
				}
			}

			if (i2 != 7482) {

				switch(i2) {
				case 27935:
					skillCast.setStep(1001);
					break;
				case 27936:
					skillCast.setStep(2001);
					break;
				case 27937:
					skillCast.setStep(3001);
					break;
				case 27938:
					skillCast.setStep(4002);
					break;
				// An unlisted power leaves step 0, which stops playEffect at the end of the second
				// loop for every entry.
				default:
					skillCast.setStep(0);
					break;
				}
			} else {
				skillCast.setStep(7023);
			}

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b3 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				entries = appendSkillMessage((EventList.EventEntry)skillData.entries.get(i), entries);

				if (b3 == 1) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 10:

							sendAll(entries);
							entries.clear();

							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatMessage(effectEntry.target.getName(), i4, bCritical);
							sendSkillMessage(msg, casterId, true);
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)1, bPierce, bCritical);
							DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i4);

							break;
						case 11:

							msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i4, bCritical);
							sendSkillMessage(msg, casterId, true);
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)2, bPierce, bCritical);

							break;
						case 12:
							DamageEffect.showDamage(effectEntry.target.getPosition(), i4, casterId, (byte)15, bPierce, bCritical);
							break;
						default:
							// This continue skips playEffect for any kind other than 10, 11 and
							// 12. The plain attack method has no default and still plays the
							// effect for unknown kinds.
							continue;
						}

						// The source position is used here, whereas the plain attack method uses
						// the target position for both ends.
						if (skillCast.getStep() != 0) EffectManager.getInstance().playSkillEffect(skillCast, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i3, casterId);

					}
				}
			}

			PacketSender.getInstance().playSkillSound(skillCaster, casterId);
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillRecoveryEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			prepareSkill(skillData);

			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b3 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				if (b3 == 0) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 1:

							// Only the first kind 1 entry sends the use-skill text and the green
							// recovery number. A power of zero or below sends the text but no
							// number.
							if (!bShown) {
								String msg = formatUseSkillExclamation(skillCaster.getName());
								sendSkillMessage(msg, casterId, true);

								if (i4 > 0) {
									PlayerActor.getInstance().showGreenText(i4);
									DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, i4);
								}
								bShown = true;
							}
							break;

						case 5:

							// A power of zero or below shows nothing and notifies nothing.
							if (i4 > 0) {
								DamageEffect.showColoredNumber(effectEntry.source.getPosition(), 0xff00ff00, i4, 200, (byte)1);
								DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, i4);
							}
							break;
						}

						if (skillCaster.getStep() != 0) EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i3, casterId);

					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	/**
	 * Every entry point except the aura one calls this before looping, so the loops see the
	 * entries as addDefaultEntry leaves them.
	 */
	public void prepareSkill(EventList skillData) {
		addDefaultEntry(skillData);
	}

	public void playSkillEffectsOnTarget(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {

		try {
			prepareSkill(skillData);
			boolean bShown = false;
			// The lookup is made once. If it returns null, messages are still sent but no effect
			// is played for any entry.
			Combatant combatant2 = ActorRegistry.getInstance().getSummonUnit(skillData.casterId, 0);
			for(int i = 0; i < skillData.entries.size(); ++i) {
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte aType2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;
				if (aType2 == 0) {

					EffectEntry entry = createTarget(skillData.casterId, i3, aType2);
					if (entry.kind != 0) {
						String msg;
						switch(entry.kind) {
						case 1:
							msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							break;
						case 2:
							break;
						case 3:
						case 4:
						default:
							break;
						case 5:
							msg = formatTargetUseExclamation(entry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							break;
						}

						// The packet goes out once, with 0, at the first entry whose kind is
						// nonzero, and it is sent before that entry's effect.
						if (!bShown) {
							PacketSender.getInstance().playSkillSound(skillCaster, 0);
							bShown = true;
						}

						if (combatant2 != null) {
							EffectManager.getInstance().playSkillEffect(skillCaster, combatant2.getPosition(), combatant2.getPosition(), i3, casterId);
						}

					}
				}
			}

		} catch (Exception e) {
			NativeConnection.reportError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAuraEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		// This method does not call prepareSkill, unlike the others.
		Vector entries = new Vector();

		boolean bPierce = false;
		boolean bCritical = false;

		// Flags and messages are gathered over all entries before any effect runs, so every entry
		// sees the final pierce and critical flags. This loop is outside the try, so an exception
		// here reaches the caller.
		for (int i = 0; i < skillData.entries.size(); i++) {
			int i2 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
			int i3 = ((EventList.EventEntry)skillData.entries.get(i)).value;
			byte b2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

			entries = appendSkillMessage((EventList.EventEntry)skillData.entries.get(i), entries);
			if (b2 == 4) {
				bPierce = true;
			} else if (b2 == 40) {
				bCritical = true;
			}
		}

		try {
			for (int i = 0; i < skillData.entries.size(); i++) {
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				int i6 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b3 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				// 種別6は種別1として扱う
				boolean bBuff = false;
				if (b3 == 6) {
					bBuff = true;
					b3 = 1;
				}

				EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
				if (effectEntry.kind != 0) {
					String msg;

					switch(effectEntry.kind) {
					case 1:

						msg = formatUseSkillExclamation(skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 3:
						sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), skillCaster.getName()), casterId, true);
						sendSkillMessage(String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName()), casterId, true);
						break;

					case 4:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 7:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						msg = String.format(ISFramework.getString("skill_A_aura_espada"), effectEntry.target.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);
						break;

					case 10:
						// Because all messages were collected up front, the first kind 10 entry
						// flushes all of them and later kind 10 entries send an empty list.
						sendAll(entries);
						entries.clear();

						// bBuff is true only when the entry's type was 6, and it picks the
						// use-skill plus damage text over the add-aura text.
						if (bBuff) {
							msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = formatMessage(effectEntry.target.getName(), i6, bCritical);
							sendSkillMessage(msg, casterId, true);
						} else {
							msg = String.format(ISFramework.getString("skill_A_add_aura_espada"), i6);
							sendSkillMessage(msg, casterId, true);
						}

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)1, bPierce, bCritical);

						// These calls change the caller's skillCaster, so the later playEffect
						// calls and the closing packet use the new step and rating.
						skillCaster.setStep(17371);
						skillCaster.setRating(201);
						DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, skillCaster.getLevel(), false, i6);

						break;

					case 11:

						sendSkillMessage(formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName()), casterId, true);
						sendSkillMessage(formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), i6, bCritical), casterId, true);

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)1, bPierce, bCritical);

						skillCaster.setStep(17371);
						skillCaster.setRating(201);

						break;

					case 12:

						DamageEffect.showDamage(effectEntry.target.getPosition(), i6, casterId, (byte)15, bPierce, bCritical);

						skillCaster.setStep(17371);
						skillCaster.setRating(201);

						break;
					}

					EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i3, casterId);
				}
			}

			PacketSender.getInstance().playSkillSound(skillCaster, 0);

		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillBuffEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			prepareSkill(skillData);
			boolean bShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				// 種別3は回復量を表示してから対象処理へ進む
				if (b2 == 3) {
					if (((EventList.EventEntry)skillData.entries.get(i)).value > 0) {
						PlayerActor.getInstance().showGreenText(((EventList.EventEntry)skillData.entries.get(i)).value);
						DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, ((EventList.EventEntry)skillData.entries.get(i)).value);
					}

				} else if (b2 != 0) continue;

				EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
				if (effectEntry.kind != 0) {
					String msg;
					switch(effectEntry.kind) {
					case 1:
						msg = formatUseSkillExclamation(skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						// The string resource is passed where a name is expected, so it fills the
						// name slot of the use-skill format.
						msg = formatUseSkillExclamation(ISFramework.getString("skill_loucura_buff"));
						sendSkillMessage(msg, casterId, true);

						bShown = true;
						break;
					case 2:
					default:
						break;
					case 5:
						msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
						sendSkillMessage(msg, casterId, true);

						bShown = true;
						break;
					case 9:
						bShown = true;
					}

					if (skillCaster.getStep() != 0) EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i2, casterId);

				}
			}

			// A packet is sent only if some entry had kind 1, 5 or 9 and the rating is nonzero.
			if (bShown) {

				if (skillCaster.getRating() != 0) PacketSender.getInstance().playSkillSound(skillCaster, 0);

			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

	public void playSkillFairyWindEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			Vector entries = new Vector();
			entries.clear();
			prepareSkill(skillData);
			boolean bShown = false;
			boolean bFairyShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {

				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b3 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				entries = appendSkillMessage((EventList.EventEntry)skillData.entries.get(i), entries);

				// createTarget runs for every entry type here, not just type 0 or 1.
				EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
				if (effectEntry.kind != 0) {

					switch(effectEntry.kind) {
					case 1:

						// One flag covers kinds 1 and 4, so the fairy wind text appears once per
						// call whichever kind comes first. Queued messages are flushed only on the
						// kind 1 path.
						if (!bFairyShown) {
							sendAll(entries);
							entries.clear();

							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = ISFramework.getString("skill_activate_fairywind");
							sendSkillMessage(msg, casterId, true);

							bFairyShown = true;
						}
						break;

					case 4:
						if (!bFairyShown) {
							String msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							msg = ISFramework.getString("skill_activate_fairywind");
							sendSkillMessage(msg, casterId, true);

							bFairyShown = true;
						}
						break;
					}

					EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.target.getPosition(), effectEntry.target.getPosition(), i3, casterId);
					// Any entry with a nonzero kind plays its effect and allows the closing
					// packet. If no entry qualifies, nothing is sent.
					bShown = true;
				}
			}

			if (bShown == true) {

				PacketSender.getInstance().playSkillSound(skillCaster, casterId);
			}

		} catch (Exception e) {
			NativeConnection.reportError("skl = " + skillData.skillId);
		}

	}

	public void playSkillAnimationEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			prepareSkill(skillData);

			// The float from loadD4DMBACZip is multiplied by 100 and truncated toward zero, so
			// 1.237 gives 123. The file name follows the current step, for example step 5 gives
			// "effect_5.d4d".
			int i2 = (int)(100.0F * NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillCaster.getStep() + ".d4d", 0, 2.0F));

			for (int i = 0; i < skillData.entries.size(); i++) {

				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i4 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b3 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				if (b3 == 0) {

					EffectEntry effectEntry = createTarget(skillData.casterId, i3, b3);
					if (effectEntry.kind != 0) {

						switch(effectEntry.kind) {
						case 1:

							String msg = ISFramework.getString("skill_bikkuri");
							sendSkillMessage(skillCaster.getName() + msg, casterId, true);

							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;

						case 5:
							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;

						case 9:
							EffectManager.getInstance().playTimedEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, i3, casterId, i2, i3);
							break;
						}

					}
				}
			}

			// The packet carries i2 in place of casterId.
			PacketSender.getInstance().playSkillSound(skillCaster, i2);

		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}

	}

	public void playSkillStatusEffects(boolean bMultiTarget, boolean bMultiplier, int casterId, CharacterStats skillCaster, Combatant target, EventList skillData) {
		try {
			prepareSkill(skillData);
			boolean bShown = false;
			boolean bStatusShown = false;

			for (int i = 0; i < skillData.entries.size(); i++) {
				int i2 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
				int i3 = ((EventList.EventEntry)skillData.entries.get(i)).value;
				byte b2 = ((EventList.EventEntry)skillData.entries.get(i)).kind;

				if (b2 != 0) continue;

				EffectEntry effectEntry = createTarget(skillData.casterId, i2, b2);
				if (effectEntry.kind != 0) {

					switch(effectEntry.kind) {
					case 1:
					case 2:
						// Kinds 1, 2, 4 and 5 share one flag, so only the first of them sends a
						// use-skill line. Kinds 3 and unknown kinds neither send text nor allow
						// the packet.
						if (!bStatusShown) {
							String msg = formatUseSkillExclamation(skillCaster.getName());
							sendSkillMessage(msg, casterId, true);

							bStatusShown = true;
						}
						bShown = true;
						break;
					case 3:
					default:
						break;

					case 4:
					case 5:
						bShown = true;

						if (!bStatusShown) {
							String msg = formatTargetUseExclamation(effectEntry.source.getName(), skillCaster.getName());
							sendSkillMessage(msg, casterId, true);
							bStatusShown = true;
						}
						break;
					case 9:
						bShown = true;
					}

					if (skillCaster.getStep() != 0) {
						EffectManager.getInstance().playSkillEffect(skillCaster, effectEntry.source.getPosition(), effectEntry.target.getPosition(), i2, casterId);
					}

				}
			}

			// The packet also requires a nonzero rating.
			if (bShown) {

				if (skillCaster.getRating() != 0) PacketSender.getInstance().playSkillSound(skillCaster, 0);

			}
		} catch (Exception e) {
			ErrorLogger.log(e, "skl = " + skillData.skillId);
		}
	}

    /**
     * Posts the header lines for each type 0 entry and plays its effect. The status is sent once
     * at the end.
     */
    public void playMadTeaParty(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n3 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 5: {
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        // The extra line appears here only while BattleEffectHandler's flag is
                        // set. Kind 1 always adds it.
                        if (BattleEffectHandler.getInstance().getFlagState()) {
                            this.sendSkillMessage(ISFramework.getString("skill_mad_tea_party"), n, true);
                        }
                        bl3 = true;
                        break;
                    }
                    case 9: {
                        bl3 = true;
                        break;
                    }
                    case 1: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_mad_tea_party"), n, true);
                        bl3 = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A step of 0 skips only the visual effect. The messages and the status flag for
                // this entry are already handled.
                if (characterStats.getStep() == 0) continue;
                NativeConnection.prepareEffect();
                // When findPosition returns null, the effect falls back to the target combatant's
                // position.
                Vector3 vector3 = EffectManager.getInstance().findTargetPosition(n2, characterStats.getLevel(), 0);
                if (vector3 != null) {
                    EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.source.getPosition(), vector3, n2, n);
                    continue;
                }
                EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // Status is sent only after a kind 1, 5 or 9 entry and only with a non-zero rating,
            // always with 0 as the second argument.
            if (bl3) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(characterStats, 0);
                }
            }
        }
        catch (Exception exception) {
            // Any exception ends the handler, and the remaining entries are not processed. The
            // skill name is attached to the log.
            ErrorLogger.log(exception, "skl = " + skillData.skillId);
        }
    }

    public void playFearHoutBuff(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                EventList.EventEntry skillEntry = (EventList.EventEntry) skillData.entries.get(i);
                int n2 = ((EventList.EventEntry)skillData.entries.get(i)).targetId;
                int n3 = ((EventList.EventEntry)skillData.entries.get((int)i)).value;
                byte by = ((EventList.EventEntry)skillData.entries.get((int)i)).kind;
                if (skillEntry.kind == 13) {
                    int n4 = ((EventList.EventEntry)skillData.entries.get((int)i)).value;
                }
                // bl3 is set if any type 0 entry aims at the player's current target with a value
                // of at least 2. It decides whether the buff line is shown in the second pass.
                if (by != 0 || n2 != PlayerActor.getInstance().getTargetId() || n3 < 2) continue;
                bl3 = true;
            }
            boolean bl4 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n5 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n6 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n5, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 5: 
                    case 4: {
                        // bl4 lets kinds 4 and 5 post their header only for the first such entry.
                        // Kind 1 posts on every entry.
                        if (bl4) break;
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        if (bl3) {
                            this.sendSkillMessage(ISFramework.getString("skill_fearHout_buff"), n, true);
                        }
                        bl4 = true;
                        break;
                    }
                    case 1: {
                        String string = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        if (bl3) {
                            this.sendSkillMessage(ISFramework.getString("skill_fearHout_buff"), n, true);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Plays for every entry with a non-zero kind, unmatched kinds included, using the
                // target's position as both start and end.
                EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n5, n);
            }
            // Sent on every call, even when no entry matched, and with n rather than 0 as the
            // second argument.
            PacketSender.getInstance().playSkillSound(characterStats, n);
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.skillId);
        }
    }

    public void playStarkBuff(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n3 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 7: 
                    case 4: {
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_stark_buff"), n, true);
                        break;
                    }
                    case 3: {
                        // The cast-on line takes the target's name first and the caster's name
                        // second.
                        String string = String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName2(), characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        break;
                    }
                    case 1: {
                        String string = this.formatUseSkillExclamation(characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_stark_buff"), n, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Plays for every entry with a non-zero kind, including kinds with no message.
                EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // Sent on every call, whichever kinds were seen, always with 0.
            PacketSender.getInstance().playSkillSound(characterStats, 0);
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.skillId);
        }
    }

    public void playDemeritSummon(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n3 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    // Kinds 9 and 5 add no message but still mark the status to be sent.
                    case 9: 
                    case 5: {
                        bl3 = true;
                        break;
                    }
                    case 1: {
                        String string = this.formatSummonUseSkillExclamation(characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        // The two demerit notes go straight to chat log channel 8 rather than
                        // through sendSkillMessage.
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
                        bl3 = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A step of 0 skips only the effect. The status rule below still applies.
                if (characterStats.getStep() == 0) continue;
                EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // As in playMadTeaParty, status is sent only after a kind 1, 5 or 9 entry and a
            // non-zero rating.
            if (bl3) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(characterStats, 0);
                }
            }
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.skillId);
        }
    }

    public void playMagicBlade(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            String string;
            boolean bl3;
            boolean bl4;
            int n2;
            // There are two passes. The first reads the element and both damage flags, and the
            // second shows the hits, so the flags apply to every hit wherever their entries sit in
            // the list.
            Vector vector = new Vector();
            vector.clear();
            int n3 = 0;
            boolean bl5 = false;
            // Starts as the caster's name. A type 3 entry replaces it with the element's name,
            // which then stands in for the caster in the headers.
            string = characterStats.getName();
            this.prepareSkill(skillData);
            bl4 = false;
            bl3 = false;
            n2 = 0;
            // type 3 picks the blade's element, type 7 and type 40 set the two damage flags
            for (int i = 0; i < skillData.entries.size(); ++i) {
                boolean bl6;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                switch (by) {
                    case 7: {
                        bl3 = true;
                        bl6 = bl4;
                        break;
                    }
                    case 3: {
                        int n5 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                        switch (n5) {
                            case 1: {
                                string = ISFramework.getString("magic_blade_fire");
                                // Each element sets its own n2. Further down it is passed to
                                // NativeConnection.getCharacterStats to get the stats for the
                                // second effect.
                                n2 = 1001;
                                break;
                            }
                            case 2: {
                                string = ISFramework.getString("magic_blade_water");
                                n2 = 2001;
                                break;
                            }
                            case 3: {
                                string = ISFramework.getString("magic_blade_wind");
                                n2 = 3001;
                                break;
                            }
                            case 4: {
                                string = ISFramework.getString("magic_blade_earth");
                                n2 = 4001;
                            }
                        }
                        bl6 = bl4;
                        break;
                    }
                    case 40: {
                        bl6 = true;
                        break;
                    }
                    default: {
                        bl6 = bl4;
                    }
                }
                // Every case except 40 carries bl4 over unchanged, so once a type 40 entry is seen
                // the flag stays set for all hits. bl3 likewise stays set after a type 7 entry.
                bl4 = bl6;
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n6 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n7 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                // Every entry of every type passes through appendSkillMessage before the type
                // switch. Spellburst and judgement lines are queued even from entries that deal no
                // damage.
                vector = this.appendSkillMessage((EventList.EventEntry) skillData.entries.get((int)i), vector);
                switch (by) {
                    case 1: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, n6, by);
                        if (effectEntry.kind == 0) break;
                        switch (effectEntry.kind) {
                            case 10: {
                                if (n3 == 0) {
                                    // Queued lines are sent only here, on the first kind 10 hit,
                                    // and they print just before the use-skill header. A cast
                                    // whose hits are all kind 11 or 12 never prints them.
                                    this.sendAll(vector);
                                    vector.clear();
                                    n3 = 1;
                                    this.sendSkillMessage(this.formatUseSkillExclamation(string), n, true);
                                }
                                this.sendSkillMessage(this.formatDamageMessage(effectEntry.target.getName2(), n7, bl3, bl4), n, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), n7, n, (byte)1, bl3, bl4);
                                DamageNotifier.getInstance().notifyDamage(n6, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), bl3, n7);
                                break;
                            }
                            case 11: {
                                // n3 is shared with the kind 10 branch, so whichever kind comes
                                // first decides the header. This branch does not send the queued
                                // lines.
                                if (n3 == 0) {
                                    n3 = 1;
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName2(), string), n, true);
                                }
                                this.sendSkillMessage(this.formatDamageToFromMessage(effectEntry.source.getName2(), effectEntry.target.getName2(), n7, bl3, bl4), n, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), n7, n, (byte)2, bl3, bl4);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(effectEntry.target.getPosition(), n7, n, (byte)15, bl3, bl4);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // bl5 limits the status packet, the projectile effect and the element
                        // effect to the first type 1 entry whose kind is non-zero. That holds even
                        // when the kind matched no case above.
                        if (bl5) break;
                        PacketSender.getInstance().playSkillSound(characterStats, n);
                        EffectManager.getInstance().playEffect(characterStats.getStep(), characterStats.getWidth(), 2, combatant.getPosition(), effectEntry.target.getPosition(), new Vector3(0.0f, combatant.getOffset().y, 0.0f), n, -1.0f);
                        // n2 stays 0 when no type 3 entry held a value from 1 to 4. Then no
                        // element effect is shown, and string still holds the caster's name.
                        if (n2 != 0) {
                            CharacterStats characterStats2 = NativeConnection.getCharacterStats(n2);
                            if (characterStats2 != null) {
                                EffectManager.getInstance().playSkillEffect(characterStats2, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n6, n);
                            }
                        }
                        bl5 = true;
                        break;
                    }
                }
            }
        }
        catch (Exception exception) {
            // Only the skill name is logged here, and the exception itself is not passed on.
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /**
     * For type 4 and type 20 entries aimed at the player's current target, adds a line to the
     * given vector and returns that same vector. Other types leave it unchanged.
     */
    public Vector appendSkillMessage(EventList.EventEntry skillEntry, Vector vector) {
        int n = skillEntry.targetId;
        byte by = skillEntry.kind;
        switch (by) {
            case 4: {
                if (n != PlayerActor.getInstance().getTargetId()) break;
                vector.add(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
                break;
            }
            case 20: {
                if (n != PlayerActor.getInstance().getTargetId()) break;
                String string = ISFramework.getString("judgement_power_up_skill");
                vector.add(string);
                break;
            }
        }
        return vector;
    }

    public void playBabyWolfSummon(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, EventList skillData) {
        try {
            int n3 = 0;
            String string = ISFramework.getString("summon_baby_wolf_name");
            String string2;
            int n4 = 0;
            // type 13 carries the summon's skill level, type 19 its MP cost
            for (int i = 0; i < skillData.entries.size(); ++i) {
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                switch (by) {
                    case 13: {
                        n4 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                        break;
                    }
                    case 19: {
                        n3 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                        break;
                    }
                }
            }
            // The skill level picks the ability name and the step and rating written into
            // characterStats. Those values are then used by showEffect and sendStatus below.
            switch (n4) {
                case 1: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv1");
                    characterStats.setStep(7002);
                    characterStats.setRating(12);
                    break;
                }
                case 2: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv2");
                    characterStats.setStep(6);
                    characterStats.setRating(71);
                    break;
                }
                case 3: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv3");
                    characterStats.setStep(2001);
                    characterStats.setRating(32);
                    break;
                }
                case 4: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv4");
                    characterStats.setStep(2002);
                    characterStats.setRating(38);
                    break;
                }
                default: {
                    // An unknown or missing level posts a fixed chat line and returns before any
                    // effect, message or status packet.
                    ChatLog.getInstance().addMessage(8, 0, "ベビーウルフのスキルレベルが登録されていません。");
                    return;
                }
            }
            characterStats.setCount(2);
            // Only a caster found in ActorRegistry gets chat lines and damage notices. Otherwise a
            // kind 11 hit shows just the damage popup, with style 2 instead of 1.
            boolean bl4 = ActorRegistry.getInstance().isPartyMember(skillData.casterId);
            int n5 = 0;
            int n6 = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n7 = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int n8 = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte by = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (by != 1) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n7, (int)by);
                if (effectEntry.kind == 0) continue;
                // The damage flags are looked up for each target here. playMagicBlade sets them
                // once for the whole cast.
                boolean bl5 = this.hasType7Entry(n7, skillData);
                boolean bl6 = this.hasType40Entry(n7, skillData);
                switch (effectEntry.kind) {
                    case 11: {
                        int n9;
                        if (bl4) {
                            if (n5 == 0) {
                                n5 = 1;
                                // Every message in this handler is sent with 0 as its second
                                // argument, not n.
                                this.sendSkillMessage(this.formatTargetUseExclamation(string, string2), 0, true);
                            }
                            this.sendSkillMessage(this.formatDamageToFromMessage(string, effectEntry.target.getName2(), n8, bl5, bl6), 0, true);
                            DamageNotifier.getInstance().notifySummonDamage(n7, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, characterStats.getLevel(), n4, false, n8);
                            n9 = 1;
                        } else {
                            n9 = 2;
                        }
                        DamageEffect.showDamage(effectEntry.target.getPosition(), n8, n, (byte)n9, bl5, bl6);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(effectEntry.target.getPosition(), n8, n, (byte)15, bl5, bl6);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                EffectManager.getInstance().playSkillEffect(characterStats, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n7, n);
                // n6 lets only the first type 1 entry with a non-zero kind be recorded in
                // ActorRegistry. Later hits still show their effects.
                if (n6 != 0) continue;
                ActorRegistry.getInstance().registerHit(skillData.casterId, n7, n8, 0, characterStats.getLevel(), false);
                n6 = 1;
            }
            // A cost of 0 or less, or a caster not in ActorRegistry, shows no MP line.
            if (n3 > 0 && bl4) {
                String string4 = String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName2(), n3);
                this.sendSkillMessage(string4, 0, true);
                DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), n3, characterStats.getLevel());
            }
            PacketSender.getInstance().playSkillSound(characterStats, 0);
        }
        catch (Exception exception) {
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /**
     * Result of createTarget for one event entry: the resolved source and target, and a kind code
     * that selects the branch. Every caller skips kind 0.
     */
    
    public void applyDamageSkill2(boolean firstFlag, boolean secondFlag, int drawOffset,
                                         CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            this.prepareSkill(eventList);
            Vector pendingMessages = new Vector<>();
            boolean isFirstEffect = true;
            boolean hasAirDmg = false;
            boolean fxSent = false;
            boolean fxSentDelayed = false;
            // hasHitFlag and hasAirDmg are never cleared in this method. Once a type-4 or type-40
            // entry is seen, it applies to every later target of the call.
            boolean hasHitFlag = false;
            for(int messageIndex = 0; messageIndex < eventList.entries.size(); messageIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(messageIndex)).targetId;
                int effectValue = ((EventList.EventEntry)eventList.entries.get(messageIndex)).value;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(messageIndex)).kind;
                // Every entry goes through appendSkillMessage first. Queued text is sent only when
                // a kind 10, 2 or 1 target writes the header.
                pendingMessages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(messageIndex), pendingMessages);
                if(effectType == 4) {
                    hasHitFlag = true;
                }
                else if(effectType == 40) {
                    hasAirDmg = true;
                }
                else if(effectType == 1) {
                    // kind 0 means no target was resolved, and such entries are skipped.
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    if(effectTarget.kind != 0) {
                        boolean isCritical = this.hasType7Entry(effectCount, eventList);
                        switch(effectTarget.kind) {
                            case 10: {
                                // The use header is written once per call. Kinds 10, 2 and 1 flush
                                // the queued messages ahead of it so they appear first; kinds 11,
                                // 4 and 5 leave them queued.
                                if(!fxSentDelayed) {
                                    this.sendAll(pendingMessages);
                                    pendingMessages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(charStats.getName()), drawOffset, true);
                                    fxSent = true;
                                    fxSentDelayed = true;
                                }
                                this.sendSkillMessage(this.formatDamageMessage(effectTarget.target.getName(), effectValue, isCritical, hasAirDmg), drawOffset, true);
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset, (byte)1, isCritical || hasHitFlag, hasAirDmg);
                                DamageNotifier.getInstance().notifyDamage(effectCount, DamageNotifier.DamageType.SKILL_DAMAGE, charStats.getLevel(), false, effectValue);
                                // The skill effect plays once per call, at the first damage or
                                // heal target, starting and ending at the source position.
                                if(isFirstEffect) {
                                    EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                                    isFirstEffect = false;
                                }
                                break;
                            }
                            case 11: {
                                if(!fxSentDelayed) {
                                    this.sendSkillMessage(this.formatUseSkillExclamation(charStats.getName()), drawOffset, true);
                                    fxSent = true;
                                    fxSentDelayed = true;
                                }
                                this.sendSkillMessage(this.formatDamageToFromMessage(effectTarget.source.getName(), effectTarget.target.getName(), effectValue, isCritical, hasAirDmg), drawOffset, true);
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset, (byte)2, isCritical || hasHitFlag, hasAirDmg);
                                if(isFirstEffect) {
                                    EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                                    isFirstEffect = false;
                                }
                                break;
                            }
                            // Kind 12 only shows the popup in style 15, with no chat line and no
                            // damage notification.
                            case 12: {
                                Vector3 effectPos = effectTarget.target.getPosition();
                                boolean flashFlag = isCritical || hasHitFlag;
                                DamageEffect.showDamage(effectPos, effectValue, drawOffset, (byte)15, flashFlag, hasAirDmg);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                else if(effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    switch(effectTarget.kind) {
                        case 2: {
                            if(!fxSentDelayed) {
                                this.sendAll(pendingMessages);
                                pendingMessages.clear();
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                fxSent = true;
                                fxSentDelayed = true;
                            }
                            this.sendSkillMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), effectTarget.target.getName(), Integer.valueOf(effectValue))), drawOffset, true);
                            DamageEffect.showColoredNumber(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, charStats.getLevel(), effectValue);
                            if(isFirstEffect) {
                                EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                                isFirstEffect = false;
                            }
                            break;
                        }
                        case 1: {
                            if(!fxSentDelayed) {
                                this.sendAll(pendingMessages);
                                pendingMessages.clear();
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                fxSent = true;
                                fxSentDelayed = true;
                            }
                            this.sendSkillMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), effectTarget.target.getName(), Integer.valueOf(effectValue))), drawOffset, true);
                            DamageEffect.showColoredNumber(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, charStats.getLevel(), effectValue);
                            if(isFirstEffect) {
                                EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                                isFirstEffect = false;
                            }
                            break;
                        }
                        case 4: {
                            if(!fxSentDelayed) {
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                fxSent = true;
                                fxSentDelayed = true;
                            }
                            this.sendSkillMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), effectTarget.target.getName(), Integer.valueOf(effectValue))), drawOffset, true);
                            DamageEffect.showColoredNumber(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, charStats.getLevel(), effectValue);
                            if(isFirstEffect) {
                                EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                                isFirstEffect = false;
                            }
                            break;
                        }
                        case 5: {
                            if(!fxSentDelayed) {
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                fxSent = true;
                                fxSentDelayed = true;
                            }
                            this.sendSkillMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), effectTarget.target.getName(), Integer.valueOf(effectValue))), drawOffset, true);
                            DamageEffect.showColoredNumber(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, charStats.getLevel(), effectValue);
                            if(!isFirstEffect) {
                                break;
                            }
                            EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.source.getPosition(), effectCount, drawOffset);
                            isFirstEffect = false;
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            // The state packet goes out only once a header has been written, and then only for a
            // nonzero rating. A call with no resolved target sends nothing.
            if(fxSent) {
                if(charStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(charStats, 0);
                }
                return;
            }
        }
        catch(Exception e) {
            // Errors are logged with the skill name, and nothing is sent.
            ErrorLogger.log(e, "skl = " + eventList.skillId);
        }
    }
    
    public void applyManaConvertSkill(boolean firstFlag, boolean secondFlag, int drawOffset,
                                          CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            this.prepareSkill(eventList);
            // the last type-3 entry selects the conversion level
            int convertLevel = 0;
            for(int paramIndex = 0; paramIndex < eventList.entries.size(); paramIndex++) {
                int effectValue = ((EventList.EventEntry)eventList.entries.get(paramIndex)).value;
                if(((EventList.EventEntry)eventList.entries.get(paramIndex)).kind == 3) {
                    convertLevel = effectValue;
                }
            }
            boolean converted = false;
            boolean messageSent = false;
            for(int paramIndex = 0; paramIndex < eventList.entries.size(); paramIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(paramIndex)).targetId;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(paramIndex)).kind;
                if(effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    int kind = effectTarget.kind;
                    if(kind != 0) {
                        if(kind == 1 || kind == 2) {
                            // The header and conversion text are written once per call, for the
                            // first kind 1, 2 or 4 target.
                            if(!messageSent) {
                                this.sendSkillMessage(this.formatUseSkillExclamation(charStats.getName()), drawOffset, true);
                                this.sendSkillMessage(ISFramework.getString("skill_mana_convert"), drawOffset, true);
                                messageSent = true;
                            }
                            converted = true;
                        }
                        else if(kind == 4) {
                            if(!messageSent) {
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                this.sendSkillMessage(ISFramework.getString("skill_mana_convert"), drawOffset, true);
                                messageSent = true;
                            }
                            converted = true;
                        }
                        else if(kind == 5 || kind == 9) {
                            converted = true;
                        }
                        // Runs for every resolved target, whatever its kind. Levels 1 to 4 set the
                        // step to level * 1000 (level 3 gives 3000); any other level leaves the
                        // step as it was.
                        switch(convertLevel) {
                            case 1: {
                                charStats.setStep(1000);
                                break;
                            }
                            case 2: {
                                charStats.setStep(2000);
                                break;
                            }
                            case 3: {
                                charStats.setStep(3000);
                                break;
                            }
                            case 4: {
                                charStats.setStep(4000);
                                break;
                            }
                            default:
                                break;
                        }
                        // Plays for every resolved target, from source to target, even for kinds
                        // that do not mark the conversion.
                        EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.target.getPosition(), effectCount, drawOffset);
                    }
                }
            }
            // Only kinds 1, 2, 4, 5 and 9 set converted; without one of them, no packet is sent.
            if(converted) {
                if(charStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(charStats, 0);
                }
                return;
            }
        }
        catch(Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.skillId);
        }
    }
    
    public void applyRecoverySkill2(boolean firstFlag, boolean secondFlag, int drawOffset,
                                          CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            this.prepareSkill(eventList);
            for(int paramIndex = 0; paramIndex < eventList.entries.size(); paramIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(paramIndex)).targetId;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(paramIndex)).kind;
                if(effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    if(effectTarget.kind != 0) {
                        switch(effectTarget.kind) {
                            // Kind 1 writes the plain use header and kind 5 the header that names
                            // the source. Other kinds write nothing but still play the effect.
                            case 1: {
                                this.sendSkillMessage(this.formatUseSkillExclamation(charStats.getName()), drawOffset, true);
                                break;
                            }
                            case 5: {
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectTarget.source.getName(), charStats.getName()), drawOffset, true);
                                break;
                            }
                            default:
                                break;
                        }
                        // The effect starts and ends at the target and plays once per resolved
                        // target.
                        EffectManager.getInstance().playSkillEffect(charStats, effectTarget.target.getPosition(), effectTarget.target.getPosition(), effectCount, drawOffset);
                    }
                }
            }
            // Unlike the damage and conversion methods, the packet is sent on every call that gets
            // this far, even when no target was resolved.
            PacketSender.getInstance().playSkillSound(charStats, 0);
        }
        catch(Exception exception) {
            // Only the skill name is reported; the exception is not passed on.
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }
    
    public void applyMultiHitSkill(boolean firstFlag, boolean secondFlag, int drawOffset,
                                          CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            Vector pendingMessages = new Vector<>();
            // Type-3 entries hold hit counts in event order, and the n-th resolved target uses the
            // n-th value. There must be at least as many type-3 entries as type-1 entries with a
            // nonzero kind.
            List<Integer> hitValues = new ArrayList<>();
            this.prepareSkill(eventList);
            // One slot per delay step. A type-29 value must stay below this length (entries / 2,
            // at least 1), or the lookup at the first resolved hit throws and the whole skill ends
            // in the catch below. For example, 6 entries give 3 slots, so delay steps 0 to 2 are
            // valid.
            boolean[] hitsSeen = new boolean[Math.max(1, eventList.entries.size() / 2)];
            for(int messageIndex = 0; messageIndex < eventList.entries.size(); messageIndex++) {
                if(((EventList.EventEntry)eventList.entries.get(messageIndex)).kind == 3) {
                    hitValues.add(Integer.valueOf(((EventList.EventEntry)eventList.entries.get(messageIndex)).value));
                }
            }
            int delayStep = 0;
            int hitIndex = 0;
            boolean hasAirDmg = false;
            boolean hasHitFlag = false;
            // Type-4, type-29 and type-40 entries are read as the loop passes them, so they must
            // come before the type-1 entry they modify.
            for(int entryIndex = 0; entryIndex < eventList.entries.size(); entryIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(entryIndex)).targetId;
                int effectValue = ((EventList.EventEntry)eventList.entries.get(entryIndex)).value;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).kind;
                pendingMessages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(entryIndex), pendingMessages);
                if(effectType == 4) {
                    hasHitFlag = true;
                }
                else if(effectType == 29) {
                    delayStep = effectValue;
                }
                else if(effectType == 40) {
                    hasAirDmg = true;
                }
                else if(effectType == 43 && eventList.casterId == PlayerActor.getInstance().getTargetId()) {
                    PlayerActor.getInstance().skillValue = effectValue;
                    PlayerActor.getInstance().setUpdated(true);
                }
                if(effectType == 1) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    if(effectTarget.kind != 0) {
                        switch(effectTarget.kind) {
                            case 10: {
                                // hitsSeen is set below for any resolved kind. If a kind 11 or 12
                                // target comes first in a delay step, that step gets no hit
                                // header.
                                if(!hitsSeen[delayStep]) {
                                    String headerMsg = String.format(ISFramework.getString("skill_format_hit"), hitValues.get(hitIndex));
                                    if(delayStep == 0) {
                                        this.sendSkillMessage(headerMsg, drawOffset, true);
                                    }
                                    else {
                                        // Each delay step pushes the text back by 500. For
                                        // example, step 2 with drawOffset 100 sends at 1100.
                                        this.sendSkillMessageDelayed(headerMsg, delayStep * 500 + drawOffset, true);
                                    }
                                }
                                for(int messageIndex = 0; messageIndex < pendingMessages.size(); messageIndex++) {
                                    if(delayStep == 0) {
                                        this.sendSkillMessage((String)pendingMessages.get(messageIndex), 0, true);
                                    }
                                    else {
                                        this.sendSkillMessageDelayed((String)pendingMessages.get(messageIndex), delayStep * 500 + drawOffset, true);
                                    }
                                }
                                pendingMessages.clear();
                                String dmgMsg = this.formatMessage(effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgMsg, delayStep * 500 + drawOffset, true);
                                }
                                // distributeDamage spreads effectValue over this target's hit count.
                                // Each part shows 200 after the one before, on top of the
                                // 500-per-step delay. For example, with drawOffset 100, step 2 and
                                // the third hit: 2*200 + 100 + 2*500 = 1500.
                                int[] hitDamages = this.distributeDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages.length; hit++) {
                                    DamageEffect.showMultiHit(effectTarget.target.getPosition(), hitDamages[hit], hit * 200 + drawOffset + delayStep * 500, (byte)1, hasHitFlag, hasAirDmg, true);
                                }
                                DamageNotifier.getInstance().notifyDamage(effectCount, DamageNotifier.DamageType.SKILL_DAMAGE, charStats.getLevel(), false, effectValue);
                                PlayerActor.getInstance().lastSkillLevel = charStats.getLevel();
                                GameHolder.getInstance().resetCounter(0);
                                break;
                            }
                            case 11: {
                                String dmgToFromMsg = this.formatToFromMessage(effectTarget.source.getName(), effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgToFromMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgToFromMsg, delayStep * 500 + drawOffset, true);
                                }
                                int[] hitDamages2 = this.distributeDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages2.length; hit++) {
                                    DamageEffect.showMultiHit(effectTarget.target.getPosition(), hitDamages2[hit], hit * 200 + drawOffset + delayStep * 500, (byte)2, hasHitFlag, hasAirDmg, true);
                                }
                                break;
                            }
                            case 12: {
                                int[] hitDamages3 = this.distributeDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages3.length; hit++) {
                                    DamageEffect.showMultiHit(effectTarget.target.getPosition(), hitDamages3[hit], hit * 200 + drawOffset + delayStep * 500, (byte)15, hasHitFlag, hasAirDmg, true);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Marks the step and plays the skill effect once per delay step, at the
                        // first resolved target of that step, timed with the step delay.
                        if(!hitsSeen[delayStep]) {
                            hitsSeen[delayStep] = true;
                            EffectManager.getInstance().playSkillEffect(charStats, effectTarget.target.getPosition(), effectTarget.target.getPosition(), effectCount, delayStep * 500 + drawOffset);
                        }
                        // Moves to the next hit count and clears the per-target flags, so a type-4
                        // or type-40 entry affects only the next resolved target.
                        ++hitIndex;
                        hasHitFlag = false;
                        hasAirDmg = false;
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(charStats, drawOffset);
        }
        catch(Exception exception) {
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }
    
    public void applyChainSkill(boolean firstFlag, boolean secondFlag, int drawOffset,
                                       CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            Vector pendingMessages = new Vector<>();
            this.prepareSkill(eventList);
            // Same slot rule as in the multi-hit method: the type-29 delay step must stay below
            // entries / 2, with a minimum of 1.
            boolean[] hitsSeen = new boolean[Math.max(1, eventList.entries.size() / 2)];
            int delayStep = 0;
            boolean hasHitFlag = false;
            boolean hasAirDmg = false;
            for(int entryIndex = 0; entryIndex < eventList.entries.size(); entryIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(entryIndex)).targetId;
                int effectValue = ((EventList.EventEntry)eventList.entries.get(entryIndex)).value;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).kind;
                pendingMessages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(entryIndex), pendingMessages);
                // In this method, type 3 carries the player's skill value rather than a hit count,
                // and it is applied only when the caster is the local player.
                if(effectType == 3) {
                    if(eventList.casterId == PlayerActor.getInstance().getTargetId()) {
                        PlayerActor.getInstance().skillValue = effectValue;
                        PlayerActor.getInstance().setUpdated(true);
                    }
                }
                else if(effectType == 4) {
                    hasHitFlag = true;
                }
                else if(effectType == 29) {
                    delayStep = effectValue;
                }
                else if(effectType == 40) {
                    hasAirDmg = true;
                }
                if(effectType == 1) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount, effectType);
                    if(effectTarget.kind != 0) {
                        switch(effectTarget.kind) {
                            case 10: {
                                for(int messageIndex = 0; messageIndex < pendingMessages.size(); messageIndex++) {
                                    if(delayStep == 0) {
                                        this.sendSkillMessage((String)pendingMessages.get(messageIndex), 0, true);
                                    }
                                    else {
                                        // Steps here are 700 apart. For example, step 3 with
                                        // drawOffset 50 sends at 2150.
                                        this.sendSkillMessageDelayed((String)pendingMessages.get(messageIndex), delayStep * 700 + drawOffset, true);
                                    }
                                }
                                pendingMessages.clear();
                                String dmgMsg = this.formatMessage(effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgMsg, delayStep * 700 + drawOffset, true);
                                }
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset + delayStep * 700, (byte)1, hasHitFlag, hasAirDmg);
                                DamageNotifier.getInstance().notifyDamage(effectCount, DamageNotifier.DamageType.SKILL_DAMAGE, charStats.getLevel(), false, effectValue);
                                PlayerActor.getInstance().lastSkillLevel = charStats.getLevel();
                                GameHolder.getInstance().resetCounter(0);
                                break;
                            }
                            case 11: {
                                String dmgToFromMsg = this.formatDamageToFrom(effectTarget.source.getName(), effectTarget.target.getName(), effectValue);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgToFromMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgToFromMsg, delayStep * 700 + drawOffset, true);
                                }
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset + delayStep * 700, (byte)2, hasHitFlag, hasAirDmg);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset + delayStep * 700, (byte)15, hasHitFlag, hasAirDmg);
                                break;
                            }
                            default:
                                break;
                        }
                        // The skill effect plays once per delay step, at the first resolved target
                        // of that step.
                        if(!hitsSeen[delayStep]) {
                            hitsSeen[delayStep] = true;
                            EffectManager.getInstance().playSkillEffect(charStats, effectTarget.target.getPosition(), effectTarget.target.getPosition(), effectCount, delayStep * 700 + drawOffset);
                        }
                        // Clears the flags so a type-4 or type-40 entry applies only to the next
                        // resolved target.
                        hasHitFlag = false;
                        hasAirDmg = false;
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(charStats, drawOffset);
        }
        catch(Exception exception) {
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }
    
    public void summonBoneKnight(boolean firstFlag, boolean secondFlag, int drawOffset,
                                        CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            String summonerName = ISFramework.getString("summon_bone_knight_name");
            int summonLevel = 0;
            // The last type-13 entry gives the summon level. Without one, the level stays 0.
            for(int entryIndex = 0; entryIndex < eventList.entries.size(); entryIndex++) {
                if(((EventList.EventEntry)eventList.entries.get(entryIndex)).kind == 13) {
                    summonLevel = ((EventList.EventEntry)eventList.entries.get(entryIndex)).value;
                }
            }
            String summonSkillName;
            // Each level sets its own step and variant. Levels other than 1 to 3 post a fixed chat
            // notice and return before any effect, record or packet.
            switch(summonLevel) {
                case 1:
                    summonSkillName = ISFramework.getString("summon_bone_knight_skill_lv1");
                    charStats.setStep(7007);
                    charStats.setWidth(31);
                    break;
                case 2:
                    summonSkillName = ISFramework.getString("summon_bone_knight_skill_lv2");
                    charStats.setStep(7036);
                    charStats.setWidth(15);
                    break;
                case 3:
                    summonSkillName = ISFramework.getString("summon_bone_knight_skill_lv3");
                    charStats.setStep(7008);
                    charStats.setWidth(13);
                    break;
                default:
                    ChatLog.getInstance().addMessage(8, 0, "\u30dc\u30fc\u30f3\u30ca\u30a4\u30c8\u306e\u30b9\u30ad\u30eb\u30ec\u30d9\u30eb\u304c\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
                    return;
            }
            charStats.setCount(2);
            boolean isPartyMember = ActorRegistry.getInstance().isPartyMember(eventList.casterId);
            // Popup style 1 is used for the caster's party and 2 for others; kind 12 always uses
            // style 15.
            int partyDamageType = isPartyMember ? 1 : 2;
            boolean fxSent2 = false;
            for(int entryIndex = 0; entryIndex < eventList.entries.size(); entryIndex++) {
                int effectCount3 = ((EventList.EventEntry)eventList.entries.get(entryIndex)).targetId;
                int effectValue = ((EventList.EventEntry)eventList.entries.get(entryIndex)).value;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).kind;
                if(effectType == 1 || effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.casterId, effectCount3, effectType);
                    if(effectTarget.kind != 0) {
                        boolean isCritical = this.hasType7Entry(effectCount3, eventList);
                        // The type-40 lookup fills the argument slot that the other methods fill
                        // from hasAirDmg.
                        boolean hasHitFlag = this.hasType40Entry(effectCount3, eventList);
                        switch(effectTarget.kind) {
                            case 11: {
                                // Chat lines and summon notifications appear only for party
                                // members, while the popups show for everyone.
                                if(isPartyMember) {
                                    if(!fxSent2) {
                                        // Messages here use offset 0, while popups and effects use
                                        // drawOffset.
                                        this.sendSkillMessage(this.formatTargetUseExclamation(summonerName, summonSkillName), 0, true);
                                        fxSent2 = true;
                                    }
                                    this.sendSkillMessage(this.formatDamageToFromMessage(summonerName, effectTarget.target.getName(), effectValue, isCritical, hasHitFlag), 0, true);
                                    DamageNotifier.getInstance().notifySummonDamage(effectCount3, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, charStats.getLevel(), summonLevel, false, effectValue);
                                }
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset, (byte)partyDamageType, isCritical, hasHitFlag);
                                break;
                            }
                            case 5: {
                                if(isPartyMember) {
                                    // Unlike kind 11, this header is not guarded by fxSent2, so it
                                    // is written for every recovery target.
                                    this.sendSkillMessage(this.formatTargetUseExclamation(summonerName, summonSkillName), 0, true);
                                    DamageNotifier.getInstance().notifySummonRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, charStats.getLevel(), summonLevel, effectValue);
                                }
                                DamageEffect.showColoredNumber(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)partyDamageType);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset, (byte)15, isCritical, hasHitFlag);
                                break;
                            }
                            default:
                                break;
                        }
                        // Runs for every resolved target, including kinds the switch ignores, and
                        // records the value of each.
                        EffectManager.getInstance().playSkillEffect(charStats, effectTarget.source.getPosition(), effectTarget.target.getPosition(), effectCount3, drawOffset);
                        ActorRegistry.getInstance().registerHit(eventList.casterId, effectCount3, effectValue, 0, charStats.getLevel(), false);
                    }
                }
            }
            // Sent after the loop whenever the level was known, whether or not any target was
            // resolved.
            PacketSender.getInstance().playSkillSound(charStats, 0);
        }
        catch(Exception exception) {
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }

    public void applyBloodNailSkill(boolean isAnimating, boolean isCritical,
                                    int effectId, CharacterStats charInfo,
                                    Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        try {
            prepareSkill(listEvent);
            // Only kind 0 entries are looked at. Kind 1 sends two lines, kind 5 sends one, and
            // kind 9 sends none but still enables the packet.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                            sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                            sendSkillMessage(formatUseSkillExclamation(ISFramework.getString("skill_blood_nail_buff")), effectId, true);
                            bEffect = true;
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                            bEffect = true;
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    // The effect plays for any nonzero target.kind, even one the switch ignores,
                    // as long as a step is set.
                    if (target.kind != 0 && charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.target.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                }
            }
            // The packet is sent only when some entry matched 1, 5 or 9 and the rating is nonzero.
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(charInfo, 0);
                }
            }
        } catch (Exception e) {
            // The exception is logged with the skill id and swallowed. Messages already sent for
            // earlier entries stay.
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void applyMinisteriumSkill(boolean isAnimating, boolean isCritical,
                                      int effectId, CharacterStats charInfo,
                                      Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        try {
            prepareSkill(listEvent);
            // Same rules as applyBloodNailSkill. Only the buff text key differs.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                            sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                            sendSkillMessage(formatUseSkillExclamation(ISFramework.getString("skill_ministerium_buff")), effectId, true);
                            bEffect = true;
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                            bEffect = true;
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    if (target.kind != 0 && charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.target.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                }
            }
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(charInfo, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void applyGoddessBlessSkill(boolean isAnimating, boolean isCritical,
                                       int effectId, CharacterStats charInfo,
                                       Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        boolean bShow = true;
        boolean buffed = true;

        try {
            prepareSkill(listEvent);
            Vector vecExp = new Vector();

            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                        case 4:
                            // buffed makes the kind 1/4 announcement and its effect happen at most
                            // once per call, however many such entries arrive.
                            if (buffed) {
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                sendSkillMessage(ISFramework.getString("skill_goddessbless_buff"), effectId, true);
                                bEffect = true;
                                buffed = false;
                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playSkillEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                            }
                            break;
                        case 2:
                            boolean isFirstTarget = true;
                            // vecExp is shared by kinds 2 and 5. A target already handled under
                            // either kind gets no further message or effect, whichever kind the
                            // later entry has.
                            for (int k = 0; k < vecExp.size(); k++) {
                                if (((Integer) vecExp.get(k)).intValue() == nowTarget) {
                                    isFirstTarget = false;
                                }
                            }
                            if (isFirstTarget) {
                                sendSkillMessage(formatCastOn(target.target.getName(), charInfo.getName()), effectId, true);
                                bEffect = true;

                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playSkillEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                                vecExp.add(Integer.valueOf(nowTarget));
                            }
                            break;
                        case 5:
                            boolean isFirstTarget2 = true;
                            for (int k = 0; k < vecExp.size(); k++) {
                                if (((Integer) vecExp.get(k)).intValue() == nowTarget) {
                                    isFirstTarget2 = false;
                                }
                            }
                            if (isFirstTarget2) {
                                bEffect = true;

                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playSkillEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                                vecExp.add(Integer.valueOf(nowTarget));
                            }
                            break;
                        // The continue skips the area effect check, so kind 0 and unknown kinds
                        // never trigger or use up the one area effect.
                        default:
                            // kind 0 and unknown kinds show no area effect
                            continue;
                    }
                    // The area effect plays only once per call, centred on the source of the first
                    // entry that reaches here. A duplicate kind 2 or 5 target or a spent kind 1/4
                    // buff still counts, because those cases break rather than continue.
                    if (charInfo.getStep() != 0 && bShow) {
                        EffectManager.getInstance().playScaledEffect(charInfo, target.source.getPosition(), target.source.getPosition(), Vector3.ZERO, new Vector3(6.0F, 1.0F, 6.0F), nowTarget, effectId);
                        bShow = false;
                    }
                }
            }
            if (bEffect)
                if (charInfo.getRating() != 0)
                    PacketSender.getInstance().playSkillSound(charInfo, 0);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void useFalfeSummonSkill(boolean isAnimating, boolean isCritical,
                                    int effectId, CharacterStats charInfo,
                                    Combatant effectMode, EventList listEvent) {
        try {
            String summonName = ISFramework.getString("summon_falfe_name");
            String runSkill = "";
            int possTarget = 0;
            int summonSkillLevel = 0;
            int summonMpCost = 0;

            // First pass. The level, MP cost and possTarget must be known before the second pass
            // builds messages. If an entry kind repeats, the last one wins. possTarget stays 0
            // when no kind 37 entry exists.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                switch (((EventList.EventEntry) listEvent.entries.get(i)).kind) {
                    case 13:
                        summonSkillLevel = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                        break;
                    case 19:
                        summonMpCost = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                        break;
                    case 37:
                        possTarget = ((EventList.EventEntry) listEvent.entries.get(i)).getTargetId();
                        break;
                }
            }
            // Levels 1 to 4 set step and rating. Any other level, including 0 when no kind 13
            // entry came, leaves runSkill empty and the step and rating unchanged, and only adds a
            // chat line.
            switch (summonSkillLevel) {
                case 1:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv1");
                    charInfo.setStep(3001);
                    charInfo.setRating(34);
                    break;
                case 2:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv2");
                    charInfo.setStep(5001);
                    charInfo.setRating(40);
                    break;
                case 3:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv3");
                    charInfo.setStep(5002);
                    charInfo.setRating(40);
                    break;
                case 4:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv4");
                    charInfo.setStep(3003);
                    charInfo.setRating(40);
                    break;
                default:
                    ChatLog.getInstance().addMessage(8, 0, "ファルフェのスキルレベルが登録されていません。");
                    break;
            }
            // Set for every level, including unregistered ones.
            charInfo.setCount(2);
            boolean groupBattle = ActorRegistry.getInstance().isPartyMember(listEvent.casterId);
            // Picked once per call. Group battle uses 1 and otherwise 2. This is passed to the
            // damage and heal popups below.
            byte effectType = groupBattle ? (byte) 1 : (byte) 2;
            boolean summonStarted = false;

            for (int i2 = 0; i2 < listEvent.entries.size(); i2++) {
                int targetId = ((EventList.EventEntry) listEvent.entries.get(i2)).targetId;
                int value = ((EventList.EventEntry) listEvent.entries.get(i2)).value;
                byte entryType = ((EventList.EventEntry) listEvent.entries.get(i2)).kind;
                EffectEntry target = createTarget(listEvent.casterId, targetId, (int) entryType);

                switch (entryType) {
                    case 1:
                    case 0:
                        // Entries whose target resolves to kind 0 get no popup, effect or hit
                        // registration.
                        if (target.kind == 0) continue;
                        boolean bLevelUp = hasType7Entry(targetId, listEvent);
                        boolean bCritical = hasType40Entry(targetId, listEvent);

                        switch (target.kind) {
                            case 4: // Heal
                            case 5: // Heal
                                if (groupBattle) {
                                    // The announcement appears only in group battle and only once,
                                    // just before the first heal, damage or MP line, whichever
                                    // entry comes first.
                                    if (!summonStarted) {
                                        sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                        summonStarted = true;
                                    }
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                                    DamageNotifier.getInstance().notifySummonRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, charInfo.getLevel(), summonSkillLevel, value);
                                }
                                // -16711936 is 0xFF00FF00 written as a signed int.
                                DamageEffect.showColoredNumber(target.target.getPosition(), -16711936, value, effectId, effectType);
                                break;
                            case 11: // Attack
                                if (groupBattle) {
                                    if (!summonStarted) {
                                        sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                        summonStarted = true;
                                    }
                                    sendSkillMessage(formatDamageToFromMessage(summonName, target.target.getName(), value, bLevelUp, bCritical), 0, true);
                                    DamageNotifier.getInstance().notifySummonDamage(targetId, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, charInfo.getLevel(), summonSkillLevel, false, value);
                                }
                                DamageEffect.showDamage(target.target.getPosition(), value, effectId, effectType, bLevelUp, bCritical);
                                break;
                            case 12: // Kill
                                // A kill shows only the popup, with no chat line or notifier call,
                                // even in group battle.
                                DamageEffect.showDamage(target.target.getPosition(), value, effectId, (byte) 15, bLevelUp, bCritical);
                                break;
                        }

                        // Runs for every kind 0/1 entry whose target.kind is not 0, including
                        // kinds the switch above ignores. Kill entries are registered as hits too.
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                        ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        break;
                    case 3: // MP Restoration
                        // This overwrites the step chosen from the summon level for all later
                        // entries and for the packet sent at the end. It happens for every kind 3
                        // entry, even when value is not positive.
                        charInfo.setStep(5002);
                        if (value > 0) {
                            if (targetId == PlayerActor.getInstance().getTargetId()) {
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                            } else {
                                Combatant aTarget = ActorRegistry.getInstance().findActor(targetId);
                                if (aTarget != null) {
                                    target.target = aTarget;
                                    DamageEffect.showColoredNumber(aTarget.getPosition(), -16711936, value, 200, (byte) 2);
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                }
                            }
                            // The heal line is built from target.target. If the actor was not
                            // found, that is still whatever createTarget returned.
                            if (groupBattle) {
                                if (!summonStarted) {
                                    sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                    summonStarted = true;
                                }
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                            }
                        }
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                        ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        break;
                    case 38: // Restore HP(HP Restoration)
                        if (value > 0) {
                            // Three outcomes. The player is both possTarget and its own target: a
                            // plain heal line. Group battle: popup on the found actor, with no
                            // chat line. Otherwise, when the player is the target: a line naming
                            // possTarget's owner, or an empty name if that actor is not found.
                            if (targetId == possTarget && targetId == PlayerActor.getInstance().getTargetId()) {
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                            } else if (groupBattle) {
                                Combatant aTarget2 = ActorRegistry.getInstance().findActor(targetId);
                                if (aTarget2 != null) {
                                    target.target = aTarget2;
                                    DamageEffect.showColoredNumber(aTarget2.getPosition(), -16711936, value, 200, effectType);
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                }
                            } else if (targetId == PlayerActor.getInstance().getTargetId()) {
                                Monster aTarget3 = ActorRegistry.getInstance().findActor(possTarget);
                                String ownerName = aTarget3 != null ? aTarget3.getName() : "";
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                sendSkillMessage(String.format(ISFramework.getString("skill_log_heal"), ownerName, target.target.getName(), Integer.valueOf(value)), effectId, true);
                            }
                            // The effect for this heal always plays with step 5002 through
                            // skillStats. It is played only when value is positive, unlike kind 3.
                            CharacterStats skillStats = charInfo.copy();
                            skillStats.setStep(5002);
                            EffectManager.getInstance().playSkillEffect(skillStats, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                            ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        }
                        break;
                }
            }

            // The MP cost line is shown only in group battle and only for a positive cost.
            if (summonMpCost > 0 && groupBattle) {
                sendSkillMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName(), Integer.valueOf(summonMpCost)), 0, true);
                DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), summonMpCost, charInfo.getLevel());
            }
            // Unlike the other handlers, this sends whether or not anything was shown and whatever
            // the rating is.
            PacketSender.getInstance().playSkillSound(charInfo, 0);
        } catch (Exception e) {
            // Only the skill id is sent. The exception itself is not passed on, and anything
            // already shown stays shown.
            NativeConnection.reportError("skl = " + listEvent.skillId);
        }
    }

    public void applyBanderSnatchSkill(boolean isAnimating, boolean isCritical,
                                       int effectId, CharacterStats charInfo,
                                       Combatant effectMode, EventList listEvent) {
        try {
            prepareSkill(listEvent);
            Vector entryList = new Vector();
            boolean bEffect = false;
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            boolean messageShown = false;

            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;
                // Each entry is appended before it is handled. The first kind 10 hit flushes
                // everything gathered so far, including itself, and clears the list. Entries after
                // that build up again but are never flushed in this method.
                entryList = appendSkillMessage((EventList.EventEntry) listEvent.entries.get(i), entryList);

                // These flags only grow as the loop runs, so a damage entry sees kind 4 or kind 40
                // only when that entry comes at or before it in listEvent.entries. Later ones do
                // not change it.
                if (effectType == 4) {
                    hasKind4 = true;
                } else if (effectType == 40) {
                    hasKind40 = true;
                }

                if (effectType == 1) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    if (target.kind == 0) continue;
                    boolean bLevelUp = hasType7Entry(nowTarget, listEvent);

                    switch (target.kind) {
                        case 10:
                            // The first kind 10 hit announces the caster once. A kind 11 hit shown
                            // earlier sets messageShown, and then the flush never happens.
                            if (!messageShown) {
                                sendAll(entryList);
                                entryList.clear();
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            sendSkillMessage(formatDamageMessage(target.target.getName(), effectVal, bLevelUp, hasKind40), effectId, true);
                            // bLevelUp or any kind 4 seen so far turns on the same popup flag.
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 1, bLevelUp || hasKind4, hasKind40);
                            DamageNotifier.getInstance().notifyDamage(nowTarget, DamageNotifier.DamageType.SKILL_DAMAGE, charInfo.getLevel(), false, effectVal);

                            // place the effect 10 units behind the target, facing away from the player
                            float playerRotation = PlayerActor.getInstance().getRotation().y;
                            Vector3 playerPos = PlayerActor.getInstance().getPosition().clone();
                            Vector3 landingPos = target.target.getPosition().clone();
                            // Angle in degrees from the target toward the player, measured from +z
                            // toward +x. With the player at (0,0,0) and the target at (0,0,5),
                            // atan2(0, -5) gives 180°, so sin is 0 and cos is -1 and the landing
                            // point becomes (0,0,15): 10 units past the target on the far side
                            // from the player.
                            double angle = Math.toDegrees(Math.atan2(playerPos.x - landingPos.x, playerPos.z - landingPos.z));
                            double distance = 10.0F;
                            landingPos.x = (float) (landingPos.x - Math.sin(Math.toRadians(angle)) * distance);
                            landingPos.z = (float) (landingPos.z - Math.cos(Math.toRadians(angle)) * distance);
                            Vector3 effectPos = target.source.getPosition().clone();
                            restoreSelf(effectPos, landingPos);
                            ActorRegistry.getInstance().startMove(listEvent.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, effectPos, 10.0F, (float) angle);
                            // Puts back the player position and yaw that were read before the
                            // effect was placed, so placing the effect leaves the player where and
                            // how it stood.
                            PlayerActor.getInstance().setPosition(playerPos);
                            PlayerActor.getInstance().setRotation(playerRotation);
                            break;
                        case 11:
                            if (!messageShown) {
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            sendSkillMessage(formatDamageToFromMessage(target.source.getName(), target.target.getName(), effectVal, bLevelUp, hasKind40), effectId, true);
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 2, bLevelUp || hasKind4, hasKind40);
                            break;
                        case 12:
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 15, bLevelUp || hasKind4, hasKind40);
                            bEffect = true;
                            break;
                    }

                    // Every kind 1 entry with a nonzero target.kind plays this step 7099 effect,
                    // even when the kind matched no case above.
                    CharacterStats skillStats = charInfo.copy();
                    skillStats.setStep(7099);
                    EffectManager.getInstance().playSkillEffect(skillStats, target.source.getPosition(), target.target.getPosition(), nowTarget, effectId);
                } else if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    if (target.kind == 0) continue;

                    switch (target.kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            if (!messageShown) {
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    if (charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                } else if (effectType == 3 && nowTarget != listEvent.casterId) {
                    Combatant aTarget = ActorRegistry.getInstance().findActor(nowTarget);
                    if (charInfo.getStep() != 0) {
                        if (aTarget != null) {
                            EffectManager.getInstance().playSkillEffect(charInfo, aTarget.getPosition(), aTarget.getPosition(), nowTarget, effectId);
                        } else if (PlayerActor.getInstance().getTargetId() == nowTarget) {
                            EffectManager.getInstance().playSkillEffect(charInfo, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), nowTarget, effectId);
                        }
                    }
                }
            }
            // The packet goes out only if some entry set bEffect and the rating is nonzero.
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(charInfo, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    // Applies the effects of skills to actors: log messages, hit and heal effects and the result packet.
    public void applyAttackSkills2(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            
            prepareSkill(skill);
            Vector msgBuffer = new Vector();
            int headerShown = 0;
            int sentResult = 0; 
            boolean debuff = false;
            int special = 0;
            
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry)skill.entries.get(i)).targetId;
                int power = ((EventList.EventEntry)skill.entries.get(i)).value;
                byte usage = ((EventList.EventEntry)skill.entries.get(i)).kind;
                msgBuffer = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), msgBuffer);

                // The special and debuff flags carry forward. Once a kind-4 or kind-40 entry sets
                // one, it stays set for every later entry, but entries that come before it are not
                // affected, so the order of skill.entries changes how hits are drawn.
                if(usage == 4){
                    special = 1;
                }
                else if(usage == 40){
                    debuff = true;
                }
                else if (usage == 1) {
                    EffectEntry entry = createTarget(skill.casterId, targetId, usage);
                    if (entry.kind != 0) {
                        boolean hit = hasType7Entry(targetId, skill);
                        switch (entry.kind) {
                            case 10: {
                                // The buffered skill text is sent before the header so it shows up
                                // ahead of the use message. Only the first kind-10 entry does
                                // this.
                                if (headerShown == 0) {
                                    sendAll(msgBuffer);
                                    msgBuffer.clear();
                                    sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                    headerShown = 1;
                                    sentResult = 1;
                                }
                                sendSkillMessage(formatDamageMessage(entry.target.getName(), power, hit, debuff), delay, true);
                                Vector3 vec3 = entry.target.getPosition();
                                // A hit is highlighted when the target has its own type-7 entry or
                                // when an earlier kind-4 entry set special.
                                DamageEffect.showDamage(vec3, power, delay, (byte) 1, (hit || (special == 1)), debuff);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor.getLevel(), false, power);
                                break;
                            }

                            case 11: {
                                if (headerShown == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(),actor.getName()), delay, true);
                                    headerShown = 1;
                                    sentResult = 1;
                                }
                                sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), power, hit, debuff), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), power, delay, (byte) 2, (hit || (special == 1)), debuff);
                                break;
                            }

                            case 12: {
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.showDamage(vec3, power, delay, (byte) 15, (hit || (special == 1)), debuff);
                                sentResult = 1;
                                break;
                            }
                            default:
                                break;
                        }
                        // The effect plays on a copy stepped to 7099. The actor's own step is left
                        // as it was for the later step checks and for the result packet.
                        CharacterStats actorCopy = actor.copy();
                        actorCopy.setStep(7099);
                        EffectManager.getInstance().playSkillEffect(actorCopy, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }else if (usage == 0) {
                    EffectEntry entry = createTarget(skill.casterId, targetId, usage);
                    switch (entry.kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7: {
                            if (headerShown == 0) {
                                sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                headerShown = 1;
                                sentResult = 1;
                            }
                            break;
                        }

                        case 9: {
                            sentResult = 1;
                            break;
                        }

                        default:
                            break;
                    }         
                    if (entry.kind != 0) {
                        // Effects play only when the actor has a nonzero step.
                        if(actor.getStep() != 0){
                            EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                        }
                    }
                }else if (usage == 3) {
                    // Entries that target the skill owner are skipped. A target that is not in the
                    // monster registry gets an effect only if it matches the local player's target
                    // id; otherwise nothing plays.
                    if (targetId != skill.casterId) {
                        Combatant combatant = ActorRegistry.getInstance().findActor(targetId);
                        if(actor.getStep() != 0){
                            if (combatant != null) {
                                EffectManager.getInstance().playSkillEffect(actor, combatant.getPosition(), combatant.getPosition(), targetId, delay);
                            }else if(PlayerActor.getInstance().getTargetId() == targetId){
                                EffectManager.getInstance().playSkillEffect(actor, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, delay);
                            }
                        }
                    }
                }
            }

            // The result packet goes out only when some entry produced a header or a kind-12 or
            // kind-9 hit, and only if the actor's rating is nonzero.
            if(sentResult == 1){
                if(actor.getRating() != 0){
                    PacketSender.getInstance().playSkillSound(actor, 0);
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }

    /**
     * Only kind-0 entries are handled here. The first resolved entry sends the result packet;
     * later entries add only their message and effect. The effect starts and ends at the source
     * position.
     */
    public void applyBuffSkills(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            prepareSkill(skill);
            int resultSent = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                int power = ((EventList.EventEntry)skill.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry)skill.entries.get(i)).kind;
                int entryTargetId = ((EventList.EventEntry)skill.entries.get(i)).targetId;
                if (entryType == 0) {
                    EffectEntry entry = createTarget(skill.casterId, entryTargetId, entryType);
                    if (entry.kind != 0) {
                        if (entry.kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(entry.source.getName(),actor.getName()), delay, true);
                        } else if (entry.kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                        }
                        if (resultSent == 0) {
                            PacketSender.getInstance().playSkillSound(actor, 0);
                            resultSent = 1;
                        }
                        EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.source.getPosition(), entryTargetId, delay);
                    }
                }
            }
        }
        catch (Exception exception) {
            NativeConnection.reportError(new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }

    /**
     * Two passes over the entries. The first collects the level (kind 13), the MP cost (kind 19)
     * and the familiar id (kind 37) from anywhere in the list, so the second pass sees them
     * whatever their order. If an entry of a kind is missing, its value stays 0.
     */
    public void applySummonKettseySkill(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            int familiarId = 0;
            int familiarCostValue = 0;
            int spiritWord = 0;
            int headerSent = 0;
            String familiarName = ISFramework.getString("summon_kettsey_name");
            String spiritId = "";
        
            for (int i = 0; i < skill.entries.size(); i++) {
                byte entryType = ((EventList.EventEntry)skill.entries.get(i)).kind;
                switch (entryType) {
                    case 13: {
                        spiritWord = ((EventList.EventEntry)skill.entries.get(i)).value;
                        break;
                    }
                    case 19: {
                        familiarCostValue = ((EventList.EventEntry)skill.entries.get(i)).value;
                        break;
                    }

                    case 37: {
                        familiarId = ((EventList.EventEntry)skill.entries.get(i)).getValue();
                        break;
                    }
                    default:
                        break;
                }
            }
            // Levels 1 to 4 pick the log text and the step, and all of them set rating 13. Any
            // other level posts a chat notice and leaves spiritId empty and the actor's step and
            // rating unchanged.
            switch (spiritWord) {
                case 1: {
                    spiritId = ISFramework.getString("summon_kettsey_skill_lv1");
                    actor.setStep(6003);
                    actor.setRating(13);
                    break;
                }
                case 2: {
                    spiritId = ISFramework.getString("summon_kettsey_skill_lv2");
                    actor.setStep(7029);
                    actor.setRating(13);
                    break;
                }
                case 3: {
                    spiritId = ISFramework.getString("summon_kettsey_skill_lv3");
                    actor.setStep(7003);
                    actor.setRating(13);
                    break;
                }
                case 4: {
                    spiritId = ISFramework.getString("summon_kettsey_skill_lv4");
                    actor.setStep(6003);
                    actor.setRating(13);
                    break;
                }
                default:
                    ChatLog.getInstance().addMessage(8, 0, "ケットシーのスキルレベルが登録されていません。");
                    break;
            }

            // The count is set before any effect is played for the entries below.
            actor.setCount(2);
            boolean isPlayerSummon = ActorRegistry.getInstance().isPartyMember(skill.casterId);
            // Player summons draw their kind-11 hits in group 1 and others in group 2.
            byte entryGroup = isPlayerSummon ? (byte) 1 : 2;

            for (int i = 0; i < skill.entries.size(); i++) {
                int power = ((EventList.EventEntry) skill.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry) skill.entries.get(i)).kind;
                int entryTargetId = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                // A target is resolved for every entry, including heal kinds 38 and 39. For those
                // kinds it only provides a fallback target when the heal target cannot be found.
                EffectEntry entry = createTarget(skill.casterId, entryTargetId, entryType);
                // Kind-0 and kind-1 entries end with continue, so they never reach the heal
                // branches below.
                if (entryType == 1 || entryType == 0) {
                    if (entry.kind == 0) continue;
                    boolean isCritical = hasType7Entry(entryTargetId, skill);
                    boolean hasDebuff = hasType40Entry(entryTargetId, skill);
                    switch (entry.kind) {
                        case 4:
                        case 5: {
                            String sourceName = "";
                            // A player summon uses the localized familiar name. Otherwise the name
                            // comes from the monster with the kind-37 id, and stays empty if no
                            // such monster is registered.
                            if (isPlayerSummon) {
                                sourceName = familiarName;
                            } else {
                                Monster monster = ActorRegistry.getInstance().findActor(familiarId);
                                if (monster != null) {
                                    sourceName = monster.getName();
                                }
                            }
                            if(headerSent == 0){
                                sendSkillMessage(formatTargetUseExclamation(sourceName,spiritId), 0, true);
                                if(isPlayerSummon){
                                    // Only levels 2 and 3 add an extra log line, and only for
                                    // player summons.
                                    if(spiritWord == 2){

                                        sendSkillMessage(ISFramework.getString("summon_kettsey_cheer_log"), 0, true);
                                    }
                                    if(spiritWord == 3){
                                        sendSkillMessage(ISFramework.getString("summon_kettsey_capricious_log"), 0, true);
                                    }
                                }
                                headerSent = 1;
                            }
                            break;
                        }
                        case 11: {
                            // Hits from a summon that is not the player's get no log line or
                            // damage notice, only the hit effect.
                            if (isPlayerSummon) {
                                if(headerSent == 0){
                                    sendSkillMessage(formatTargetUseExclamation(familiarName,spiritId), 0, true);                                
                                    headerSent = 1;
                                }
                                sendSkillMessage(formatDamageToFromMessage(familiarName, entry.target.getName(), power, isCritical,hasDebuff), 0, true);
                                DamageNotifier.getInstance().notifySummonDamage(entryTargetId, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, actor.getLevel(), spiritWord, false, power);
                            }
                            DamageEffect.showDamage(entry.target.getPosition(), power, delay, entryGroup, isCritical, hasDebuff);
                            break;
                        }
                        case 12: {
                            DamageEffect.showDamage(entry.target.getPosition(), power, delay, (byte) 15, isCritical, hasDebuff);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.target.getPosition(), entryTargetId, delay);
                    // The hit is applied for every resolved entry, including kind 12 and kinds the
                    // switch does not handle.
                    ActorRegistry.getInstance().registerHit(skill.casterId, entryTargetId, power, 0, actor.getLevel(), false);
                    continue;
                }
                if (entryType == 38) {
                    // An HP heal with power 0 or less is skipped entirely: no text, no effect and
                    // no applyHit.
                    if (power <= 0) continue;
                    if(isPlayerSummon){
                        if(headerSent == 0){
                            sendSkillMessage(formatTargetUseExclamation(familiarName,spiritId), 0, true);                                
                            headerSent = 1;
                        }

                    }
                    // A heal on the local player shows green text and a log line. Heals on
                    // monsters get only the heal effect. If neither is found, the target from
                    // createTarget is kept and the effect still plays.
                    if (entryTargetId == PlayerActor.getInstance().getTargetId()) {
                        entry.target = PlayerActor.getInstance();
                        PlayerActor.getInstance().showGreenText(power);
                        DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.skillId, power);
                        sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), 0, true);
                    } else {
                        Combatant target8 = ActorRegistry.getInstance().findActor(entryTargetId);
                        if (target8 != null) {
                            entry.target = target8;
                            DamageEffect.showColoredNumber(target8.getPosition(), -16711936, power, 200, (byte) 2);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.skillId, power);
                        }
                    }
                } else if (entryType == 39) {
                    // Unlike HP heals, an MP heal with power 0 or less still falls through to the
                    // effect and to applyHit below.
                    if (power > 0) {
                        if (entryTargetId == PlayerActor.getInstance().getTargetId()) {
                            entry.target = PlayerActor.getInstance();
                            PlayerActor.getInstance().showBlueText(power);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.skillId, power);
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_mp"), entry.target.getName(), power), 0, true);
                        } else {
                            Combatant target8 = ActorRegistry.getInstance().findActor(entryTargetId);
                            if (target8 != null) {
                                entry.target = target8;
                                DamageEffect.showColoredNumber(target8.getPosition(), -16776961, power, 200, (byte) 2);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.skillId, power);
                            }
                        }
                    }
                } else {
                    continue;
                }
                EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.target.getPosition(), entryTargetId, delay);
                ActorRegistry.getInstance().registerHit(skill.casterId, entryTargetId, power, 0, actor.getLevel(), false);
            }
            // The MP cost is reported only for player summons and only when a kind-19 entry gave a
            // positive value.
            if (familiarCostValue > 0 && isPlayerSummon) {
                sendSkillMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName(), familiarCostValue), 0, true);
                DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), familiarCostValue, actor.getLevel());
            }
            // The result packet is sent even if no entry resolved.
            PacketSender.getInstance().playSkillSound(actor, 0);
        }
        catch (Exception exception) {
            NativeConnection.reportError(new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }


    /**
     * Entries of kind 0 and kind 38 are both resolved as kind 0, so heal entries follow the same
     * target rules as plain entries. Kind-0 entries only trigger the header.
     */
    public void applyHealSkills(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            Vector msgBuffer = new Vector();
            int resultSent = 0;
            int headerShown = 0; 
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry)skill.entries.get(i)).targetId;
                int power = ((EventList.EventEntry)skill.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry)skill.entries.get(i)).kind;
                
                if (entryType == 0 || entryType == 38) {
                    EffectEntry entry = createTarget(skill.casterId, targetId, (byte)0);
                    
                    switch(entry.kind) {
                        case 1:
                            if (headerShown == 0) {
                                sendAll(msgBuffer);
                                msgBuffer.clear();
                                sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                headerShown = 1;
                            }
                            
                            if (entryType == 38) { // HEAL_HP
                                // Show skill usage message and heal message
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()), delay, true);
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.showColoredNumber(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                            }
                            break;

                        case 2:
                            if (headerShown == 0) {
                                sendAll(msgBuffer);
                                msgBuffer.clear();
                                sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                headerShown = 1;
                            }
                            
                            if (entryType == 38) { // HEAL_HP
                                // Show skill usage message and heal message
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()), delay, true);
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.showColoredNumber(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                            }
                            break;
                        
                        case 4:
                        case 5:
                        case 7:
                            if (headerShown == 0) {
                                sendAll(msgBuffer);
                                msgBuffer.clear();
                                sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), actor.getName()), delay, true);
                                headerShown = 1;
                            }
                            
                            // Handle heal messages
                            if (entryType == 38) { // HEAL_HP
                                // Kinds 4, 5 and 7 send the cast text and the heal text joined
                                // into one message. Kinds 1 and 2 send them as two separate
                                // messages.
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()) + 
                                                String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.showColoredNumber(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                            }
                            break;
                    }
                    
                    // resultSent only limits the effect to the first resolved entry, at the source
                    // position. The packet below is always sent.
                    if (entry.kind != 0 && resultSent == 0) {
                        EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.source.getPosition(), targetId, delay);
                        resultSent = 1;
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(actor, 0);
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }

    /**
     * The critical and type-40 flags are looked up per target across the whole list, so entry
     * order does not change them. In applyAttackSkills2 it does. The result packet here is sent
     * with the skill delay instead of 0.
     */
    public void applyDamageSkillsWithEffects(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            Vector skillMessageBuffer = new Vector();
            skillMessageBuffer.clear();
            prepareSkill(skill);
            int headerShown = 0;
            
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry)skill.entries.get(i)).targetId;
                int power = ((EventList.EventEntry)skill.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry)skill.entries.get(i)).kind;
                
                skillMessageBuffer = appendSkillMessage((((EventList.EventEntry) skill.entries.get(i))), skillMessageBuffer);
                // Use separate variables for critical hit and type40 flags
                boolean criticalHit = hasType7Entry(targetId, skill);
                boolean type40Flag = hasType40Entry(targetId, skill);
                
                // Handle damage skills with effects
                if (entryType == 1) {
                    EffectEntry entry = createTarget(skill.casterId, targetId, entryType);
                    
                    if (entry.kind != 0) {
                        switch(entry.kind) {
                            case 10:
                                // Every kind-10 hit flushes the buffered text, so each batch is
                                // sent before that hit's damage line.
                                sendAll(skillMessageBuffer);
                                skillMessageBuffer.clear();
                                
                                // The camera shake is set up only once per skill, on the first
                                // kind-10 hit, and starts 1700 after it is enabled. It is skipped
                                // when the player has no shake object.
                                if (headerShown == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                    CameraShake playerCam = PlayerActor.getInstance().getCameraShake();
                                    
                                    if (playerCam != null) {
                                        playerCam.reset();
                                        playerCam.setAmplitude(0.05F);
                                        playerCam.setFrequency(600.0F);
                                        playerCam.setDuration(100.0F);
                                        playerCam.setInterval(500.0F);
                                        playerCam.setStartDelay(1700);
                                        playerCam.setActive(true);
                                    }
                                    
                                    headerShown = 1;
                                }
                                sendSkillMessage(formatDamageMessage(entry.target.getName(), power, criticalHit, type40Flag), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), power, delay, (byte)1, criticalHit, type40Flag);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor.getLevel(), false, power);
                                break;

                            case 11:
                                if (headerShown == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(),actor.getName()), delay, true);
                                    headerShown = 1;
                                }
                                
                                String damageToFromMessage = null;
                                // Any failure here reaches the outer handler, which stops the
                                // remaining entries.
                                try {
                                    damageToFromMessage = formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), power, criticalHit, type40Flag);
                                    sendSkillMessage(damageToFromMessage, delay, true);
                                } catch (Exception processException) {
                                    // Re-throw to be handled by the outer catch block
                                    throw processException;
                                }
                                
                                DamageEffect.showDamage(entry.target.getPosition(), power, delay, (byte)2, criticalHit, type40Flag);
                                break;

                            case 12:
                                DamageEffect.showDamage(entry.target.getPosition(), power, delay, (byte)15, criticalHit, type40Flag);
                                break;
                        }
                        
                        EffectManager.getInstance().playSkillEffect(actor, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }
            }
            
            PacketSender.getInstance().playSkillSound(actor, delay);
        } catch (Exception exception) {
            NativeConnection.reportError(new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }

    /**
     * Targets are resolved through resolveTarget with group 3, and entry.flags chooses the heal
     * effect group. Kind 1 sends the use message for each such entry. Kinds 7 to 9 get no text at
     * all.
     */
    public void applyHealSkillsByLevel(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, CharacterStats actor, Combatant target, EventList skill) {
        try {
            boolean headerShown = false;
            
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((EventList.EventEntry)skill.entries.get(i)).targetId;
                int power = ((EventList.EventEntry)skill.entries.get(i)).value;
                byte entryType = ((EventList.EventEntry)skill.entries.get(i)).kind;
                
                if (entryType == 0) {
                    EffectEntry entry = resolveTarget(skill.casterId, targetId, entryType, (byte)3);
                    
                    if (entry.kind != 0) {
                        switch(entry.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                
                                // Show both skill name and heal message on separate lines
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;

                            case 2:
                            case 3:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;
                            
                            case 4:
                            case 5:
                            case 6:
                                if (!headerShown) {
                                    // The header names the target parameter, not the resolved
                                    // source, and it is sent only once per skill.
                                    sendSkillMessage(formatTargetUseExclamation(target.getName(), actor.getName()), delay, true);
                                    headerShown = true;
                                }
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;
                            
                            case 7:
                            case 8:
                            case 9:
                                DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;
                        }
                        
                        // The effect starts and ends at the healed target's position.
                        EffectManager.getInstance().playSkillEffect(actor, entry.target.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(actor, delay);
        } catch (Exception exception) {
            ErrorLogger.log(exception, new StringBuilder().append("skl = ").append(skill.skillId).toString());
        }
    }

public void applySummonKnightSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		String SummonName	= "";
		String SkillName	= "";//スキル名
		int Level			= 0;//スキルLV
		int WantMP			= 0;//要求MP
		
		SummonName=ISFramework.getString("summon_knight_colon_name");
		// entry type 13 holds the skill level, type 19 the MP cost
		for(int i = 0;i < data.entries.size();i++) {
			byte kind = ((EventList.EventEntry) data.entries.get(i)).kind;
			if(kind == 13)
				Level=((EventList.EventEntry) data.entries.get(i)).value;
			else if(kind == 19)
				WantMP=((EventList.EventEntry) data.entries.get(i)).value;
		}
		// Each level sets both the effect step and the rating the outgoing packet carries; an
		// unknown level posts a chat notice and returns before any effect, damage or packet.
		switch(Level){
			case 1:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv1");
				actor.setStep(5);//技のステートLV1
				actor.setRating(0x0D);
				break;
			case 2:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv2");
				actor.setStep(7012);//技のステートLV2
				actor.setRating(0x1F);
				break;
			case 3:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv3");
				actor.setStep(5001);//技のステートLV3
				actor.setRating(0x28);
				break;
			case 4:
				SkillName=ISFramework.getString("summon_knight_colon_skill_lv4");
				actor.setStep(7375);//技のステートLV4
				actor.setRating(0x24);
				break;
			default://スキルレベルがおかしい
				ChatLog.getInstance().addMessage(8, 0, "ナイトコロンのスキルレベルが登録されていません。");
				return;
		}
		// Set after the level switch so every valid level shares the same count.
		actor.setCount(2);
		//ソースが自分なのかそれ以外なのかを判断
		boolean IsPlayer=ActorRegistry.getInstance().isPartyMember(data.casterId);
		// The damage-number style passed to DamageEffect is 1 when the caster is the local player
		// and 2 otherwise.
		int counter;
		if(IsPlayer){
			counter=1;
		}else{
			counter=2;
		}
		// Guards the "uses skill!" header so it is posted once per cast, not once per target.
		boolean m_flag=false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte type=((EventList.EventEntry) data.entries.get(i)).kind;
			if(type == 1 || type == 0){
				EffectEntry effectEntry = createTarget(data.casterId, actID, type);
				if(effectEntry.kind != 0) {
					boolean isPowerCrash = hasType7Entry(actID, data);
					boolean isClean = hasType40Entry(actID, data);
					switch(effectEntry.kind) {
						// Chat lines and the damage notifier fire only for the local player's
						// cast; the floating number is shown for everyone.
						case 11:
							if(IsPlayer){
								if(m_flag==false){
									sendSkillMessage(formatTargetUseExclamation(SummonName, SkillName),	0, true);
									m_flag=true;
								}
								//敵へのダメージ
								String target_name=effectEntry.target.getName();
								sendSkillMessage(formatDamageToFromMessage(SummonName, target_name, damage, isPowerCrash, isClean),	0, true);
								DamageNotifier.getInstance().notifySummonDamage(actID, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, actor.getLevel(), Level, false, damage);
							}
							DamageEffect.showDamage(effectEntry.target.getPosition(),		damage, layerIndex, (byte) counter,		isPowerCrash, isClean);
						break;
						// The heal amount in the chat line is the first target's value only,
						// because the header flag is set in the same block.
						case 5:
							if(IsPlayer){
								if(m_flag==false){
									sendSkillMessage(formatTargetUseExclamation(SummonName, SkillName),	0, true);
									String m_mes=(String.format(ISFramework.getString("format_skill_heal_hp"),SummonName,damage));
									sendSkillMessage(m_mes,	0, true);
									m_flag=true;
								}
								//HP回復
								DamageNotifier.getInstance().notifySummonRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, actor.getLevel(), Level, damage);
							}
							DamageEffect.showColoredNumber(effectEntry.target.getPosition(),0xff00ff00,damage,layerIndex,(byte) counter);
						break;
						// Style 15 is fixed here regardless of who cast.
						case 12:
							DamageEffect.showDamage(effectEntry.target.getPosition(),		damage, layerIndex, (byte) 15,		isPowerCrash, isClean);
						break;
					}
					EffectManager.getInstance().playSkillEffect(actor,effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					// Damage is applied for every entry with a nonzero kind, including recovery
					// kinds.
					ActorRegistry.getInstance().registerHit(data.casterId,		actID,	damage, 0,		actor.getLevel(), false);
				}
			}
		}
		//マナの処理
		if(WantMP>0){
			//自分だけ表示
			if(IsPlayer){
				String mes = String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName2(), WantMP);
				sendSkillMessage(mes,0, true);
				DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), WantMP, actor.getLevel());
			}
		}
		// Sent once per cast, after all targets, with layer 0.
		PacketSender.getInstance().playSkillSound(actor, 0);
	}catch(Exception e){
		// Any exception ends the cast where it occurred; effects already played stay, and only the
		// skill id is logged.
		NativeConnection.reportError("skl = " + data.skillId);
	}

}

public void applyChivalricSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		prepareSkill(data);

		// The closing packet goes out only if a kind 1, 5 or 9 target was seen and the actor's
		// rating is nonzero.
		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			if( types ==	0 ) {
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch(effectEntry.kind){
						case 1:
							bMessage = true;
							String use_skill_exclamation = formatUseSkillExclamation (actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true );
						break;
						case 5:
							bMessage = true;
							String target_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
							sendSkillMessage (target_exclamation, layerIndex, true);
						break;
						case 9:
							bMessage = true;
						break;
					}
					if(actor.getStep()!=0){
						// Synchronised before asking the effect manager for a position.
						NativeConnection.prepareEffect();
						// prefer the position the effect manager has for this target
						EffectManager effect_manager = EffectManager.getInstance();
						Vector3 spos = effect_manager.findTargetPosition(actID, actor.getLevel(), 0);
						// With no known position, the effect falls back to the target combatant's
						// position.
						if(spos != null) {
							EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), spos, actID, layerIndex);
						} else {
							EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
						}
					}
				}
			} else if( types == 3 && damage > 0 ) {
				Monster monster = ActorRegistry.getInstance().findActor(actID);
				if(monster != null) {
					ChatLog.getInstance().addMessage(15, 0, String.format(ISFramework.getString("chivalric_damage"), monster.getName(), damage));
					DamageEffect.showColoredNumber(PlayerActor.getInstance().getPosition(), 0xffb931f2, damage, (byte) 1);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0)PacketSender.getInstance().playSkillSound(actor, 0);
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.skillId);
	}
}
//複射
public void applyMultiCastSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		prepareSkill(data);

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			if( types ==	0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					// Only kind 1 posts chat lines; kinds 5 and 9 just enable the closing packet.
					switch(effectEntry.kind){
						case 1:
							bMessage = true;
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);
							sendSkillMessage(ISFramework.getString("skill_multi_cast"),	layerIndex, true);
						break;
						case 5:
						case 9:
							bMessage = true;
						break;
					}
					if(actor.getStep()!=0){
						EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					}
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0) {
				PacketSender.getInstance().playSkillSound(actor, 0);
			}
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.skillId);
	}
}

public void applyTargetMessages(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			if( types ==	0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch(effectEntry.kind){
						case 3:
						{
							String skill_cast_on = String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor.getName());
							sendSkillMessage(skill_cast_on,	layerIndex, true);	
						}
						break;
						case 4:
						case 7:
						{
							String target_use_skill_exclamation = String.format(ISFramework.getString("format_skill_target_use_exclamation"), effectEntry.source.getName(), actor.getName());
							sendSkillMessage(target_use_skill_exclamation,	layerIndex, true);	
							sendSkillMessage(ISFramework.getString("skill_up_hp_mp"),	layerIndex, true);	
						}
						break;
						case 1:
						{
							String use_skill_exclamation = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);	
							sendSkillMessage(ISFramework.getString("skill_up_hp_mp"),	layerIndex, true);	
						}
						break;
					}

					// The target position is passed as both start and end, so the effect plays in
					// place on the target.
					EffectManager.getInstance().playSkillEffect(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		// Always sent, even with no matching entries, and with the caller's layer rather than 0.
		PacketSender.getInstance().playSkillSound(actor, layerIndex); 
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.skillId);
	}
}

public void applyBuffSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		prepareSkill(data);

		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			if(types == 0 ){
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch( effectEntry.kind ){
						case 1:
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);	
						break;
						case 5:
						{
							String target_use_skill_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
							sendSkillMessage(target_use_skill_exclamation,	layerIndex, true);
						}
						break;
					}
					EffectManager.getInstance().playSkillEffect(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		// Always sent, even when no target entry matched.
		PacketSender.getInstance().playSkillSound(actor, 0);
	}catch(Exception e){
		NativeConnection.reportError("skl = " + data.skillId);
	}
}

public void applyFamiliarTargetSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		prepareSkill(data);

		// Last type 13 entry wins; with none, level stays 0.
		byte type;
		int level = 0;
		// entry type 13 holds the skill level
		for(int i = 0;i < data.entries.size();i++) {
			type=((EventList.EventEntry) data.entries.get(i)).kind;
			if(type == 13)
				level = ((EventList.EventEntry) data.entries.get(i)).value;
		}

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			// Unlike the other handlers, every entry type is passed to createTarget here.
			EffectEntry effectEntry = createTarget(data.casterId, actID, types);
			if(effectEntry.kind != 0) {
				switch( effectEntry.kind ){
					case 10:
						bMessage = true;
						String use_skill_exclamation = formatUseSkillExclamation (actor.getName());
						sendSkillMessage(use_skill_exclamation,	layerIndex, true );
						// Familiar lookup uses level - 1, so level 1 maps to index 0; with no
						// familiar found, only the use line is posted.
						Monster familiar = ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), level - 1);
						if(familiar != null) {
							String change_familiar_target = String.format(ISFramework.getString("change_familiar_target"), familiar.getName(), effectEntry.target.getName());
							sendSkillMessage(change_familiar_target,	layerIndex, true );
						}
					break;
					case 11:
						bMessage = true;
					break;
				}

				if(actor.getStep() != 0) {
					EffectManager.getInstance().playSkillEffect(actor, effectEntry.target.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0)PacketSender.getInstance().playSkillSound(actor, 0);
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.skillId);
	}
}

public void applyStatusSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		prepareSkill(data);

		boolean bMessage = false;
		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			if(types == 0 ) {
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				if(effectEntry.kind != 0) {
					switch( effectEntry.kind ){
						case 1:
							String use_skill_exclamation = formatUseSkillExclamation(actor.getName());
							sendSkillMessage(use_skill_exclamation,	layerIndex, true);
							bMessage = true;
						break;
						case 5:
						case 9:
							bMessage = true;
						break;
					}

					if(actor.getStep()!= 0){
						EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
					}
				}
			}else 
			if(types == 3 ){
				// overrides the actor's effect settings for this entry
				EffectEntry effectEntry = createTarget(data.casterId, actID, types);
				// A type 3 entry overwrites the actor's effect settings for the rest of the cast;
				// with rating forced to 0, the closing packet below is skipped.
				actor.setRating(0);
				actor.setStep(7317);
				actor.setCount(1);
				actor.setIndex(1);
				if(actor.getStep()!= 0){
				EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
			}
		}
		if(bMessage){
			if(actor.getRating()!=0) {
				PacketSender.getInstance().playSkillSound(actor, 0);
			}
		}
	}catch(Exception e){
		ErrorLogger.log(e, "skl = " + data.skillId);
	}

}

public void applyAttackSkill(
	boolean bEff, boolean bSnd, int layerIndex,
	CharacterStats actor,
	Combatant combatant,
	EventList data)
{
	try{
		Vector message = new Vector();
		message.clear();

		prepareSkill(data);

		boolean isPowerCrash = false;
		boolean isClean = false;

		// entry types 7 and 40 set the hit flags for the whole skill
		for (int i = 0; i < data.entries.size(); i++) {
			byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
			if (type == 7) {
				isPowerCrash = true;
			}else if (type == 40) {
				isClean = true;
			}
		}
		String target_name = "";
		boolean bMessage = false;
		boolean bSkillEff = false;
		int total_damage = 0;
		int last_target_id = 0;
		String source_name = "";

		for(int i = 0;i < data.entries.size();i++) {
			int actID=((EventList.EventEntry) data.entries.get(i)).targetId;
			int damage=((EventList.EventEntry) data.entries.get(i)).value;
			byte types=((EventList.EventEntry) data.entries.get(i)).kind;

			// Chat lines are gathered per entry and flushed only when a kind 1 use-target is
			// reached; otherwise they stay unsent.
			message = appendSkillMessage((EventList.EventEntry) data.entries.get(i), message);
			EffectEntry effectEntry = createTarget(data.casterId, actID, types);
			if(effectEntry.kind != 0){
				if(types == 0){
					switch( effectEntry.kind ){
						case 5:
						{
							if(bMessage == false){
								String target_exclamation = formatTargetUseExclamation(effectEntry.source.getName(), actor.getName());
								sendSkillMessage(target_exclamation, layerIndex, true);
								bMessage = true;
							}
						}
						break;
						case 1:
							if(bMessage == false){
								sendAll(message);
								message.clear();
								String use_egg_skill = formatUseSkillExclamation (actor.getName());
								sendSkillMessage(use_egg_skill,	layerIndex,	true);
								String egg_arrow_message = ISFramework.getString("skill_hiddenarrow");
								sendSkillMessage(egg_arrow_message,	layerIndex,	true);
								bMessage = true;
							}
						break;
					}
					// bSkillEff makes the packet go out once per cast, on whichever type 0 or type
					// 1 entry comes first.
					if(bSkillEff == false){
						PacketSender.getInstance().playSkillSound(actor, layerIndex);
						bSkillEff = true;
					}
					EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
				}
				else if(types == 1){
					switch( effectEntry.kind ){
						case 11:
						{
							// Kind 11 uses damage style 2 and kind 10 style 1.
							DamageEffect.showDamage(effectEntry.target.getPosition(), damage, layerIndex, (byte) 2, isPowerCrash, isClean);
							source_name = effectEntry.source.getName();
							target_name = effectEntry.target.getName();

							// Hits are summed, but the names and id kept are the last hit's. For
							// example, hits of 120 and 80 report 200 against the second target.
							total_damage += damage;
							last_target_id = actID;
						}
						break;
						case 10:
						{
							DamageEffect.showDamage(effectEntry.target.getPosition(), damage, layerIndex, (byte) 1, isPowerCrash, isClean);
							source_name = effectEntry.source.getName();
							target_name = effectEntry.target.getName();

							total_damage += damage;
							last_target_id = actID;
						}
						break;
					}
					// For type 1 entries, the effect plays only on the first hit; later hits show
					// numbers only.
					if(bSkillEff == false){
							EffectManager.getInstance().playSkillEffect(actor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), actID, layerIndex);
							PacketSender.getInstance().playSkillSound(actor, layerIndex);
						bSkillEff = true;
					}
				}
			}
		}

		// A total of 0, such as no type 1 hits, posts no damage line.
		if (total_damage > 0) {
			// Only the local player's own cast goes to the damage notifier, using the last
			// target's id.
			if(data.casterId == PlayerActor.getInstance().getTargetId()) {
				String damage_message = "";
				if(isClean) {
					damage_message = formatCleanhitDamage(target_name, total_damage);
				} else {
					damage_message = formatDamage(target_name, total_damage);
				}
				sendSkillMessage(damage_message, layerIndex, true);
				DamageNotifier.getInstance().notifyDamage(last_target_id, DamageNotifier.DamageType.SKILL_DAMAGE, 
								7412, isPowerCrash, total_damage);

			}else{
				String source_and_target_message = formatDamageToFromMessage(source_name, target_name, total_damage, isPowerCrash, isClean);
				sendSkillMessage(source_and_target_message, layerIndex, true);
			}
		}
	}catch(Exception e){
		NativeConnection.reportError("skl = " + data.skillId);
	}
}

	/**
	 * Result of createTarget; the methods here read only kind, source and target.
	 */
	
	public void applySummonPhantom(boolean b,boolean v,int frameNo,CharacterStats user,Combatant orgTgt,EventList skl)
	{
		try{
			String phantomName	= ISFramework.getString("summon_phantom_name");
			int skillLevel = 0;
			for(int i=0;i<skl.entries.size();i++){	// 最後に見つかったスキルLvを使う
				if( ((EventList.EventEntry)skl.entries.get(i)).kind == 13 )
					skillLevel = ((EventList.EventEntry)skl.entries.get(i)).value;
			}
			String phantomSkill;
			switch(skillLevel){
				case 1:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv1");
					user.setStep(3002);			user.setRating(36);				break;
				case 2:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv2");
					user.setStep(2002);			user.setRating(38);				break;
				case 3:	phantomSkill = ISFramework.getString("summon_phantom_skill_lv3");
					user.setStep(2001);			user.setRating(32);				break;
				// Also reached when no type-13 entry exists (level stays 0). It returns before
				// sendComplete, so no completion packet is sent.
				default:
					ChatLog.getInstance().addMessage(8,0,"スケルトンのスキルレベルが登録されていません。");
					return;
			}
			user.setCount(2);
			// This depends only on whether the caster is registered, so it is the same for every
			// target: all kind-11 targets draw as hit (1) or all as 2.
			boolean bSuccess = ActorRegistry.getInstance().isPartyMember(skl.casterId);
			boolean bSuccessLog = false;
			boolean bSuccessRecov = false;
			for(int i=0;i<skl.entries.size();i++){
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				if(effect==1){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){								// エフェクトがある場合のみ処理
						boolean bTriple = hasType7Entry(acttagid,skl);
						boolean bQuad = hasType40Entry(acttagid,skl);
						switch(eff.kind){
							case 11:
								byte hitmiss;
								if(bSuccess){
									// The use message goes out once, before the first damage line.
									if( bSuccessLog==false ){
										sendSkillMessage(formatTargetUseExclamation(phantomName,phantomSkill),0,true);
										bSuccessLog = true;
									}
									sendSkillMessage(formatDamageToFromMessage(phantomName,eff.target.getName(),power,bTriple,bQuad),0, true);
									DamageNotifier.getInstance().notifySummonDamage( acttagid, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, user.getLevel(), skillLevel, false, power );
									hitmiss = 1;
								}else{
									hitmiss = 2;
								}
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,hitmiss,bTriple,bQuad);
								break;
							case 12:
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)15,bTriple,bQuad);
								break;
						}
						EffectManager.getInstance().playSkillEffect(user,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
						// The hit is recorded once, for the first target with an effect, using
						// that target's power only.
						if( bSuccessRecov==false ){
							ActorRegistry.getInstance().registerHit(skl.casterId, acttagid, power, 0, user.getLevel(), false);
							bSuccessRecov = true;
						}
					}
				}
			}
			// Sent with frame 0 even when no entry produced an effect; skipped if an exception is
			// thrown above.
			PacketSender.getInstance().playSkillSound(user,0);
		}catch(Exception e){
			NativeConnection.reportError("skl = " + skl.skillId);
		}
	}
	
	//***************************************************************************
	//* 殲滅                                                                    *
	//***************************************************************************
	public void applyExtermination(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			
			boolean bUse = false;
			boolean bHate = false;
			
			for(int i=0;i<skl.entries.size();i++){
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;

				if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
								if(bUse==false){
									sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo,true );
									sendSkillMessage( ISFramework.getString("command_extermination_log"),frameNo,true );
									bUse = true;
								}
								bHate = true;
								break;
							case 5:
							case 9:
								bHate = true;
								break;
						}
						// A step of 0 turns off the effect animation but not the messages.
						if(caster.getStep()!=0)
							EffectManager.getInstance().playSkillEffect(caster,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			
			// Completion is sent only if a kind 1, 5 or 9 target was seen and the caster's rating
			// is non-zero.
			if(bHate){
				if( caster.getRating() != 0 ){
					PacketSender.getInstance().playSkillSound(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	//***************************************************************************
	//* 誘発                                                                    *
	//***************************************************************************
	public void applyDependence(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			
			// The last type-3 entry wins. This pass must run before the second loop, which sends
			// the notice; without a type-3 entry the initial value is sent.
			String			notice		= "";
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				if(effect==3){
					String category;
					// power is 1-based: power 2 gives case 1. Any other value formats the notice
					// with an empty category.
					switch(power-1){
						case 0:	category = ISFramework.getString("buff_category_skeleton");	break;		//スケルトン
						case 1:	category = ISFramework.getString("buff_category_bone_knight");	break;	//スケルトンナイト
						case 2:	category = ISFramework.getString("buff_category_phantom");	break;	//ファントム
						default:category = "";	break;
					}
					notice = String.format(ISFramework.getString("skill_dependence"),category);
				}else if( effect == 32 ){
					// Type 32 stores power-1 as summon kind on the local player, or on a known
					// monster; unknown ids are ignored.
					if(PlayerActor.getInstance().getTargetId()==acttagid)PlayerActor.getInstance().setSummonKind(power-1);
					else{
						Monster mob = ActorRegistry.getInstance().findActor(acttagid);
						if( mob != null )
							mob.applySummonKind(power-1);
					}
				}
			}
			
			boolean bHit = false;
			boolean bUse = false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				if(effect==0)
				{
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						if(eff.kind==1){
							if(bUse==false){
								sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo,true );
								sendSkillMessage( notice, frameNo, true );
								// Cleared once, at the first kind-1 target; effects played for
								// earlier targets in this loop come before the clear.
								EffectManager.getInstance().clearEffects();
								bUse = true;
							}
							bHit = true;
						}
						if(caster.getStep()!=0)
							EffectManager.getInstance().playSkillEffect(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			if(bHit){
				if( caster.getRating() != 0 ){
					PacketSender.getInstance().playSkillSound(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyDamageSkill3(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			vChats.clear();
			
			boolean bQuad = false;
			// bQuad is scanned over all entries first, so it applies to every target. bTriple is
			// set only by type-4 entries already passed, so its effect depends on entry order.
			for(int i=0;i<skl.entries.size();i++){
				if(((EventList.EventEntry)skl.entries.get(i)).kind==40)
					bQuad = true;
			}
			boolean bTriple = false;
			boolean bThechat=false, bSent=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				// Every entry passes through appendSkillMessage, whose returned vector replaces
				// the buffer.
				vChats = appendSkillMessage(entry,vChats);
				if(effect==4)
					bTriple=true;
				if(effect==1)
				{
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 10:
								if(bThechat==false){
									sendAll(vChats);	// 溜めたメッセージを先に出す
									vChats.clear();
									bThechat = true;
								}
								sendSkillMessage(formatDamageMessage(eff.target.getName(),power,false,bQuad),frameNo, true);
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)1,bTriple,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( acttagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								if(bThechat==false){
									// Whichever of kind 10 or kind 11 comes first sets bThechat,
									// so once a kind-11 target has been seen, a later kind-10
									// target does not send the buffered messages here.
									sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo,true);
									bThechat = true;
								}
								sendSkillMessage(formatDamageToFromMessage(eff.source.getName(),eff.target.getName(),power,false,bQuad),frameNo, true);
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)2,bTriple,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)15,bTriple,bQuad);	// hitmiss : 15(MISS)
								break;
							default:
								break;
						}
						// Completion is sent once, with frameNo instead of 0, at the first target
						// with a non-zero kind, including misses and unknown kinds.
						if(bSent==false){
							PacketSender.getInstance().playSkillSound(caster,frameNo);
							bSent = true;
						}
						EffectManager.getInstance().playSkillEffect(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Messages are sent per target, not once. Completion is always sent, with frame 0.
	 */
	public void applyPlainSkill(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
								sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
								break;
							case 5:
								sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo, true);
								break;
						}
						EffectManager.getInstance().playSkillEffect(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}
			}
			PacketSender.getInstance().playSkillSound(caster,0);
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyCommandSkill(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			int skillLevel = 0;
			for(int i=0;i<skl.entries.size();i++){	// 最後に見つかったスキルLvを使う
				if( ((EventList.EventEntry)skl.entries.get(i)).kind == 13 ){
					skillLevel = ((EventList.EventEntry)skl.entries.get(i)).value;
				}
			}
			
			boolean bUse = false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int		acttagid	= entry.targetId;
				int		power		= entry.value;
				byte	effect		= entry.kind;
				// Every entry is resolved, whatever its type; there is no type filter here.
				EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
				if(eff.kind!=0){
					switch(eff.kind){
						case 11:
							bUse = true;
							break;
						case 10:
							sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
							
							// Looked up by the local player's id, not the caster's. With no
							// type-13 entry the index is -1.
							Monster summon = ActorRegistry.getInstance().getSummonUnit( PlayerActor.getInstance().getTargetId(), skillLevel-1 );
							if( summon != null )
								sendSkillMessage(String.format(ISFramework.getString("command_skill_use_log"),summon.getName(),ISFramework.getString("skill_four")),frameNo, true);
							bUse = true;
							break;
						default:
							break;
					}
					if(caster.getStep()!=0)
						EffectManager.getInstance().playSkillEffect(caster,eff.target.getPosition(),eff.target.getPosition(),acttagid,frameNo);
				}
			}
			if(bUse){
				if(caster.getRating()!=0)
					PacketSender.getInstance().playSkillSound(caster,0);
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}
	
	public void applyTargetSkills(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			
			boolean bDone=false, bQuad=false, bThechat=false, bCritical=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int acttagid	= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				vChats = appendSkillMessage(entry,vChats);
				// bCritical and bQuad are set only by entries already passed, so they affect later
				// targets only.
				if(effect==4){
					bCritical = true;
				}else if(effect==40){
					bQuad = true;
				}else if(effect==18){
					// Recovery is applied and reported only when the target is the local player;
					// other targets are ignored.
					if(acttagid==PlayerActor.getInstance().getTargetId()){
						PlayerActor.getInstance().applyRecovery(power);
						DamageNotifier.getInstance().notifyRecovery( DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), power );
					}
				}else if(effect==1){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0)
					{
						boolean bSub = hasType7Entry(acttagid,skl);
						switch(eff.kind){
							case 10:
								if(bThechat==false){
									sendAll(vChats);
									vChats.clear();
									sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo,true);
									bDone = true;
									bThechat = true;
								}
								sendSkillMessage(formatDamageMessage(eff.target.getName(),power,bSub,bQuad),frameNo, true);
								// The drawn number uses bSub or bCritical, while the chat text
								// uses bSub alone.
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)1,bSub||bCritical,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( acttagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								if(bThechat==false){
									sendSkillMessage(formatTargetUseExclamation(eff.source.getName(),caster.getName()),frameNo,true);
									bDone = true;
									bThechat = true;
								}
								sendSkillMessage(formatDamageToFromMessage(eff.source.getName(),eff.target.getName(),power,bSub,bQuad),frameNo, true);
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)2,bSub||bCritical,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)15,bSub||bCritical,bQuad);	// hitmiss : 15(MISS)
								bDone = true;
								break;
							default:
								break;
						}
						// The effect is played with a copy whose step is forced to 7099, so the
						// caster's own step stays unchanged for the type-0 and type-3 branches
						// below.
						CharacterStats copy = caster.copy();
						copy.setStep(7099);
						EffectManager.getInstance().playSkillEffect(copy,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}else if(effect==0){
					EffectEntry eff = createTarget(skl.casterId,acttagid,effect);
					if(eff.kind!=0){
						switch(eff.kind){
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
								if(bThechat==false){
									sendSkillMessage(formatUseSkillExclamation(caster.getName()),frameNo, true);
									bDone = true;
									bThechat = true;
								}
								break;
							case 9:
								bDone = true;
								break;
						}
						if(caster.getStep()!=0)
							EffectManager.getInstance().playSkillEffect(caster,eff.source.getPosition(),eff.target.getPosition(),acttagid,frameNo);
					}
				}else if(effect==3 && acttagid!=skl.casterId){
					Combatant target = ActorRegistry.getInstance().findActor(acttagid);
					if(caster.getStep()!=0){
						if(target!=null){
							EffectManager.getInstance().playSkillEffect(caster,target.getPosition(),target.getPosition(),acttagid,frameNo);
						}else if(acttagid==PlayerActor.getInstance().getTargetId()){
							EffectManager.getInstance().playSkillEffect(caster,PlayerActor.getInstance().getPosition(),PlayerActor.getInstance().getPosition(),acttagid,frameNo);
						}
					}
				}
			}
			if(bDone){
				if(caster.getRating()!=0){
					PacketSender.getInstance().playSkillSound(caster,0);
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}

	public void applyHolySpike(boolean mygrp,boolean exfield,int frameNo,CharacterStats caster,Combatant orgTgt,EventList skl)
	{
		try{
			prepareSkill(skl);
			Vector vChats = new Vector<>();
			vChats.clear();
			
			boolean bTriple=false, bQuad=false, bThechat=false, bSent=false;
			for(int i=0;i<skl.entries.size();i++)
			{
				EventList.EventEntry entry = (EventList.EventEntry)skl.entries.get(i);
				int tagid		= entry.targetId;
				int power		= entry.value;
				byte effect		= entry.kind;
				vChats = appendSkillMessage(entry,vChats);
				if(effect==4){
					bTriple = true;
				}else if(effect==40){
					bQuad = true;
				}
				if(effect==0){
					int kind = createTarget(skl.casterId,tagid,effect).kind;
					if(kind!=0){
						if(kind==1){
							if(bThechat==false){
								sendSkillMessage( formatUseSkillExclamation(caster.getName()),frameNo, true );
								bThechat = true;
							}
						}else if(kind!=5 && kind!=9){
							// Kinds other than 1, 5 and 9 skip the completion send.
							continue;
						}
						if(bSent==false){
							PacketSender.getInstance().playSkillSound(caster,frameNo);
							bSent = true;
						}
					}
				}else if(effect==3){
					// 対象の命中結果として扱う
					EffectEntry eff = createTarget(skl.casterId,tagid,1);
					if(eff.kind!=0){
						switch(eff.kind)
						{
							case 10:
								// Unlike the other methods, buffered messages are flushed at every
								// kind-10 target, not just the first.
								sendAll(vChats);	// 溜めたメッセージを先に出す
								vChats.clear();
								sendSkillMessage(String.format(ISFramework.getString("format_skill_give_holyspikedamage"),eff.target.getName(),Integer.valueOf(power)),frameNo, true);
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)1,bTriple,bQuad);	// hitmiss : 1(HIT)
								DamageNotifier.getInstance().notifyDamage( tagid, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power );
								break;
							case 11:
								DamageEffect.showDamage(eff.target.getPosition(),power,frameNo,(byte)2,bTriple,bQuad);	// hitmiss : 2(BLOCK)
								break;
							case 12:
								break;
							default:
								// Unknown kinds skip the effect and the flag reset, so the flags
								// carry on to the next target.
								continue;
						}
						EffectManager.getInstance().playSkillEffect(caster,eff.source.getPosition(),eff.target.getPosition(),tagid,frameNo);
						// Both flags are cleared after each drawn hit, so a type-4 or type-40
						// entry only marks the next type-3 target; it must come before that
						// target's entry in the list.
						bTriple = false;
						bQuad = false;
					}
				}
			}
		}catch(Exception e){
			ErrorLogger.log(e,"skl = " + skl.skillId);
		}
	}

	/**
	 * 召喚スケルトン
	 */
	public void summonSkeleton(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			String monsterName = ISFramework.getString("summon_skeleton_name");

			int skillEffectID = 0;
			// If several type-13 entries exist, the last one wins. Zero when there is none, which
			// falls to the default case below.
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.EventEntry) event.entries.get(i)).kind == 13) {
					skillEffectID = ((EventList.EventEntry) event.entries.get(i)).value;
				}
			}

			String skillName;

			switch (skillEffectID) {
			case 1:
				skillName = ISFramework.getString("summon_skeleton_skill_lv1");
				stats.setStep(5);
				stats.setRating(102);
				break;
			case 2:
				skillName = ISFramework.getString("summon_skeleton_skill_lv2");
				stats.setStep(7009);
				stats.setRating(15);
				break;
			case 3:
				skillName = ISFramework.getString("summon_skeleton_skill_lv3");
				stats.setStep(7003);
				stats.setRating(13);
				break;
			// An unknown level stops here, before setCount and before any packet is sent.
			default:
				ChatLog.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
				return;
			}
			// All three levels use the same count.
			stats.setCount(2);

			// Decides the damage colour (1 or 2). It also decides whether chat lines and the
			// damage notification are produced at all.
			boolean isPlayerSource = ActorRegistry.getInstance().isPartyMember(event.casterId);
			int i = 0;
			for (int a = 0; a < event.entries.size(); a++) {
				int target = ((EventList.EventEntry) event.entries.get(a)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(a)).value;
				byte type = ((EventList.EventEntry) event.entries.get(a)).kind;

				if (type == 1) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						boolean hasWeaponEffect = hasType7Entry(target, event);
						boolean hasNextAttackEffect = hasType40Entry(target, event);
						switch (e.kind) {
						case 12:
							DamageEffect.showDamage(e.target.getPosition(), damage, delay, (byte) 15, hasWeaponEffect, hasNextAttackEffect);
							break;

						case 11:
							byte color;
							if (isPlayerSource) {
								// Announces the summon name only before the first damage line of
								// this event.
								if (i == 0) {
									String nameFrom = formatTargetUseExclamation(monsterName, skillName);
									sendSkillMessage(nameFrom, 0, true);
									i = 1;
								}
								String actName = formatDamageToFromMessage(monsterName, e.target.getName(), damage, hasWeaponEffect, hasNextAttackEffect);
								sendSkillMessage(actName, 0, true);
								DamageNotifier.getInstance().notifySummonDamage(target, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, stats.getLevel(), skillEffectID, false, damage);

								color = 1;
							} else {
								color = 2;
							}
							DamageEffect.showDamage(e.target.getPosition(), damage, delay, color, hasWeaponEffect, hasNextAttackEffect);
							break;
						}

						EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
						ActorRegistry.getInstance().registerHit(event.casterId, target, damage, 0, stats.getLevel(), false);
					}
				}
			}

			// Unlike the other handlers, this sends whether or not any target resolved.
			PacketSender.getInstance().playSkillSound(stats, 0);

		} catch (Exception ex) {
			// On failure only the skill id is reported, and no effect or packet that has not yet
			// run is produced.
			NativeConnection.reportError("skl = " + event.skillId);
		}
	}

	/**
	 * コマンドスキル
	 */
	public void useCommandSkillOne(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			boolean log = false;
			int skillEffectID = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.EventEntry) event.entries.get(i)).kind == 13) {
					skillEffectID = ((EventList.EventEntry) event.entries.get(i)).value;
				}
			}

			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.EventEntry) event.entries.get(i)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(i)).value;
				byte type = ((EventList.EventEntry) event.entries.get(i)).kind;
				EffectEntry e = createTarget(event.casterId, target, type);
				switch (e.kind) {

				case 10:

					String actName = formatUseSkillExclamation(stats.getName());
					sendSkillMessage(actName, delay, true);
					// The slot index is skillEffectID - 1, so the slot from the type-13 entry is
					// 1-based. A missing type-13 entry gives -1.
					Monster command = ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), skillEffectID - 1);
					if (command != null) {
						String skillMessage = String.format(ISFramework.getString("command_skill_use_log"), command.getName(), ISFramework.getString("skill_one"));
						sendSkillMessage(skillMessage, delay, true);
					}
					log = true;
					break;

				case 11:
					log = true;
					break;

				default:
					break;
				}
				if (e.kind != 0) {
					// A zero step means there is no visual to play for this skill.
					if (stats.getStep() != 0) {
						EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
					}
				}

			}

			// Sends only when a kind 10 or 11 target was seen and the rating is non-zero.
			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().playSkillSound(stats, 0);
				}
			}

			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}


	/**
	 * ファントムステップ
	 */
	public void phantomStep(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			Vector3 src = new Vector3();
			Vector3 dst = new Vector3();

			Vector pNextSkillInfo = new Vector();
			pNextSkillInfo.clear();

			prepareSkill(event);

			int skillEffectID = 1;
			int i = 0;

			for (i = 0; i < event.entries.size(); i++) {
				byte typeEffect = ((EventList.EventEntry) event.entries.get(i)).kind;
				int positionEffect = ((EventList.EventEntry) event.entries.get(i)).value;

				switch (typeEffect) {
				case 13:
					skillEffectID = positionEffect;
					break;

				case 21:
					// Each coordinate is packed as unsigned 8.8 fixed point: x in the high 16
					// bits, z in the low 16. For example, 0x0A800340 gives x = 2688/256 = 10.5 and
					// z = 832/256 = 3.25. The range is 0 up to just under 256.
					src.x = ((positionEffect >> 16 & 0xFFFF) / 256.0F);
					src.z = ((positionEffect & 0xFFFF) / 256.0F);
					break;

				case 22:
					dst.x = ((positionEffect >> 16 & 0xFFFF) / 256.0F);
					dst.z = ((positionEffect & 0xFFFF) / 256.0F);
					break;

				}
			}

			i = 0;

			boolean sent = false;

			// i here is the first-announcement flag, reset after the scan above.
			for (int x = 0; x < event.entries.size(); x++) {
				int target = ((EventList.EventEntry) event.entries.get(x)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(x)).value;
				byte type = ((EventList.EventEntry) event.entries.get(x)).kind;

				pNextSkillInfo = appendSkillMessage((EventList.EventEntry) event.entries.get(x), pNextSkillInfo);
				if (type == 1) {

					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						Monster m;
						BattleSession monSession;
						switch (e.kind) {

						case 10:
							if (i == 0) {
								sendAll(pNextSkillInfo);
								pNextSkillInfo.clear();
								String nameFrom = formatUseSkillExclamation(stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								sendSkillMessage(ISFramework.getString("stock_poison_blade"), delay, true);
								i = 1;
							}

							// With no session the switch is left early. The packet and skill
							// effect below still run for this entry.
							monSession = MonsterManager.getInstance().findMonster(target);
							if (monSession == null)
								break;
							// The hold lasts skillEffectID * 3000 + 3000, so level 1 gives 6000
							// and level 2 gives 9000. Because skillEffectID starts at 1, an event
							// with no type-13 entry still holds for 6000.
							monSession.applyHold((skillEffectID * 3000 + 3000), event.casterId);

							// The player's position is restored after the effect is queued, so
							// this case leaves the player where it was.
							Vector3 backup = PlayerActor.getInstance().getPosition().clone();

							// step to a point behind the target, along its facing
							dst.x = (float) (dst.x
									- Math.sin(Math.toRadians(monSession.getRotation().y)) * (monSession.getRadius() + 2));
							// dst is changed in place rather than copied. Each further target in
							// the same event offsets from the previous result.
							dst.z = (float) (dst.z
									- Math.cos(Math.toRadians(monSession.getRotation().y)) * (monSession.getRadius() + 2));
							restoreSelf(src, dst);

							float dist = (float) dst.subtract(src).length();
							// atan2(dx, dz) measures the heading from +z toward +x, matching the
							// sin/cos use above. For example, a step of (1, 0) gives 90 degrees.
							float dir = (float) Math.toDegrees(Math.atan2(dst.x - src.x, dst.z - src.z));
							ActorRegistry.getInstance().startMove(event.casterId, 600, EffectType.EFFECT_PHANTOM_STEP, src,
									dist, dir, monSession.getPosition(), stats);

							PlayerActor.getInstance().setPosition(backup);
							break;

						case 11:
						case 12:
							if (i == 0) {
								// The announcement uses the source's name, so a monster caster is
								// named in the chat line.
								String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								i = 1;
							}
							monSession = MonsterManager.getInstance().findMonster(target);
							if (monSession != null) {
								m = ActorRegistry.getInstance().findActor(event.casterId);
								if (m != null) {
									monSession.applyHold((skillEffectID * 3000 + 3000), event.casterId);
									Vector3 saved = m.getPosition().clone();

									// Takes the caster's height before restoreUnit. The packed
									// positions carry only x and z.
									src.y = m.getPosition().y;
									dst.x = (float) (dst.x
											- Math.sin(Math.toRadians(monSession.getRotation().y)) * (monSession.getRadius() + 2));
									dst.z = (float) (dst.z
											- Math.cos(Math.toRadians(monSession.getRotation().y)) * (monSession.getRadius() + 2));
									Vector3 p = restoreUnit(m, src, dst);

									dist = (float) dst.subtract(src).length();
									dir = (float) Math.toDegrees(Math.atan2(dst.x - src.x, dst.z - src.z));

									ActorRegistry.getInstance().startMove(event.casterId, 500,
											EffectType.EFFECT_PHANTOM_STEP, src, dist, dir, p, stats);
									// Puts the caster back at its saved spot once the effect has
									// taken what it needs.
									m.setPosition(saved);
								}
							}
							break;
						}
						// Sends the stats packet once per event, at the first target with a
						// non-zero kind.
						if (!sent) {
							PacketSender.getInstance().playSkillSound(stats, delay);
							sent = true;
						}
						EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
					}
				}
			}

			return;
		} catch (Exception ex) {
			NativeConnection.reportError("skl = " + event.skillId);
			return;
		}
	}


	/**
	 * 汎用多段攻撃
	 */
	public void multiHitSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			Vector pNextSkillInfo = new Vector();
			pNextSkillInfo.clear();

			// The last type-3 entry gives the hit count. Zero if the event has none.
			int multiHits = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.EventEntry) event.entries.get(i)).kind == 3) {
					multiHits = ((EventList.EventEntry) event.entries.get(i)).value;
				}
			}

			int i = 0;

			boolean weaponEffectFlag = false;
			boolean nextAttack = false;
			boolean sent = false;

			for (int a = 0; a < event.entries.size(); a++) {
				int target = ((EventList.EventEntry) event.entries.get(a)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(a)).value;
				byte type = ((EventList.EventEntry) event.entries.get(a)).kind;

				// Every entry is collected here. In case 10 the collection is flushed to chat just
				// before that target's damage line.
				pNextSkillInfo = appendSkillMessage((EventList.EventEntry) event.entries.get(a), pNextSkillInfo);
				if (type == 4) {
					weaponEffectFlag = true;
				}
				if (type == 40) {
					nextAttack = true;
				}

				if (type == 1) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						int[] damages;
						switch (e.kind) {

						case 10:
							if (i == 0) {
								String fomat = ISFramework.getString("skill_format_hit");
								String format = String.format(fomat, new Object[] { Integer.valueOf(multiHits) });
								sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
								sendSkillMessage(format, delay, true);
								i = 1;
							}
							sendAll(pNextSkillInfo);
							pNextSkillInfo.clear();
							sendSkillMessage(
									formatMessage(e.target.getName(), damage, nextAttack), delay, true);
							// Splits the total into per-hit numbers. Each hit shows 200 later than
							// the one before: three hits at delay 0 appear at 0, 200 and 400.
							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 1, weaponEffectFlag, nextAttack, true);
							}
							DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, damage);
							break;
						case 11:
							if (i == 0) {
								String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
								sendSkillMessage(nameFrom, delay, true);
								i = 1;
							}
							String actName = formatToFromMessage(e.source.getName(), e.target.getName(), damage, nextAttack);
							sendSkillMessage(actName, delay, true);

							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 2, weaponEffectFlag, nextAttack, true);
							}
							break;
						case 12:
							damages = distributeDamage(multiHits, damage);
							for (int m = 0; m < damages.length; m++) {
								DamageEffect.showMultiHit(e.target.getPosition(), damages[m], delay + (m * 200), (byte) 15, weaponEffectFlag, nextAttack, true);
							}
							break;
						default:
							break;
						}

						// Both the packet and the skill effect play only for the first resolved
						// target. Later targets get damage numbers only.
						if (!sent) {
							PacketSender.getInstance().playSkillSound(stats, delay);
							EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
							sent = true;
						}
						// Type 4 and 40 entries set these flags only for the next resolved type-1
						// entry that follows them. Entry order in the event therefore matters.
						weaponEffectFlag = false;
						nextAttack = false;
					}
				}
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}



	/**
	 * 回復系スキル
	 */
	public void healSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			boolean log = false;
			prepareSkill(event);
			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.EventEntry) event.entries.get(i)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(i)).value;
				byte type = ((EventList.EventEntry) event.entries.get(i)).kind;

				// Type-0 entries drive announcement and visuals. Type-3 entries with a positive
				// value carry the amount healed.
				if (type == 0) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						String actName;
						switch (e.kind) {
						case 1:
							actName = formatUseSkillExclamation(stats.getName());
							sendSkillMessage(actName, delay, true);
							String flavorSkill = ISFramework.getString("skill_sweet_aroma");
							sendSkillMessage(flavorSkill, delay, true);
							log = true;
							break;
						case 5:
							String nameFrom = formatTargetUseExclamation(e.source.getName(), stats.getName());
							sendSkillMessage(nameFrom, delay, true);
							if (BattleEffectHandler.getInstance().getFlagState()) {
								sendSkillMessage(ISFramework.getString("skill_sweet_aroma"), delay, true);
							}
							log = true;
							break;
						case 9:
							log = true;
							break;
						default:
							break;
						}
						if (stats.getStep() != 0) {
							NativeConnection.prepareEffect();
							// Prefers the position EffectManager reports for this target. It falls
							// back to the combatant's own position when none is given.
							Vector3 act2Repre = EffectManager.getInstance().findTargetPosition(target, stats.getLevel(), 0);
							if (act2Repre != null) {
								EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), act2Repre, target, delay);
							} else {
								EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
							}
						}
					}
				} else if (type == 3 && damage > 0) {
					String targetName = null;
					Monster m = null;

					// A target equal to the player's target id is treated as the player: green
					// text plus notification. Any other id must resolve to a monster.
					if (target == PlayerActor.getInstance().getTargetId()) {
						targetName = PlayerActor.getInstance().getName2();
					} else {
						m = ActorRegistry.getInstance().findActor(target);
						if (m == null) {
							// An unknown monster skips this entry with no chat line or floating
							// text.
							continue;
						}
						targetName = m.getName();
					}

					String msg = String.format(ISFramework.getString("skill_log_heal"), stats.getName(), targetName, damage);
					sendSkillMessage(msg, delay, true);

					if (target == PlayerActor.getInstance().getTargetId()) {
						if (damage > 0) {
							PlayerActor.getInstance().showGreenText(damage);
							DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, event.skillId, damage);
						}
					} else {
						// -16711936 is opaque green (0xFF00FF00)
						DamageEffect.showColoredNumber(m.getPosition(), -16711936, damage, 200, (byte) 1);
						DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, event.skillId, damage);
					}
				}
			}

			// The packet goes out only when a kind 1, 5 or 9 target was seen and the rating is
			// non-zero.
			if (log) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().playSkillSound(stats, 0);
				}
				return;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
		}
	}

	/**
	 * コマンドスキル3
	 */
	public void useCommandSkillThree(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {

		try {
			prepareSkill(event);

			boolean log = false;
			int slotID = 0;
			for (int i = 0; i < event.entries.size(); i++) {
				if (((EventList.EventEntry) event.entries.get(i)).kind == 13) {
					slotID = ((EventList.EventEntry) event.entries.get(i)).value;
				}
			}

			for (int i = 0; i < event.entries.size(); i++) {
				int target = ((EventList.EventEntry) event.entries.get(i)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(i)).value;
				byte type = ((EventList.EventEntry) event.entries.get(i)).kind;
				EffectEntry e = createTarget(event.casterId, target, type);
				switch (e.kind) {

				case 10:

					String actName = formatUseSkillExclamation(stats.getName());
					sendSkillMessage(actName, delay, true);
					// The slot is 1-based in the event, like the type-13 value in the first
					// command skill.
					Monster command = ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), slotID - 1);
					if (command != null) {
						String skillMessage = String.format(ISFramework.getString("command_skill_use_log"), command.getName(),
								ISFramework.getString("skill_three"));
						sendSkillMessage(skillMessage, delay, true);
					}
					log = true;
					break;

				case 11:
					log = true;
					break;

				default:
					break;
				}
				if (e.kind != 0) {
					if (stats.getStep() != 0) {
						EffectManager.getInstance().playSkillEffect(stats, e.target.getPosition(), e.target.getPosition(), target, delay);
					}
				}

			}

			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().playSkillSound(stats, 0);
				}
			}

			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}


	/**
	 * プレスト
	 */
	public void prestoSkill(boolean weaponEffect, boolean nextAttackEffect, int delay, CharacterStats stats, Combatant source, EventList event) {
		try {
			prepareSkill(event);

			boolean log = false;
			int i = 0;

			for (int x = 0; x < event.entries.size(); x++) {
				int target = ((EventList.EventEntry) event.entries.get(x)).targetId;
				int damage = ((EventList.EventEntry) event.entries.get(x)).value;
				byte type = ((EventList.EventEntry) event.entries.get(x)).kind;

				if (type == 0) {
					EffectEntry e = createTarget(event.casterId, target, type);
					if (e.kind != 0) {
						switch (e.kind) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 7:
							// Kinds 1 to 5 and 7 announce once per event. Kind 9 only marks that a
							// packet is due. Other kinds still play the visual below.
							if (i == 0) {
								String actName = formatUseSkillExclamation(stats.getName());
								sendSkillMessage(actName, delay, true);

								actName = ISFramework.getString("skill_presto");
								sendSkillMessage(actName, delay, true);
								i = 1;
								// log is set together with the one-time announcement, so later
								// targets of these kinds don't change it.
								log = true;
							}
							break;
						case 9:
							log = true;
							break;
						default:
							break;
						}
						if (stats.getStep() != 0) {
							EffectManager.getInstance().playSkillEffect(stats, e.source.getPosition(), e.target.getPosition(), target, delay);
						}
					}
				}

			}
			if (log == true) {
				if (stats.getRating() != 0) {
					PacketSender.getInstance().playSkillSound(stats, 0);
				}
			}
			return;
		} catch (Exception ex) {
			ErrorLogger.log(ex, "skl = " + event.skillId);
			return;
		}
	}

    /*
     * Applies the results of skill use: log messages, damage numbers and effects.
     */
    public void applyActiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        int hasEffect = 0;
        int needsUpdate = 0;
        int headerSent = 0;
        try {
            // Only type 0 and 1 entries are read. Their results are gathered in the flags and
            // acted on once after the loop.
            for (int i = 0; i < skillData.entries.size(); i++) {
                final int targetIdTemp = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int powerTemp = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte kindTemp = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (kindTemp == 0 || kindTemp == 1) {
                    final EffectEntry effectEntry = createTarget(skillData.casterId, targetIdTemp, (int) kindTemp);
                    switch (effectEntry.kind) {
                        case 10:
                            // The use message goes out once, before the first damage line, with
                            // rate 0 where the damage lines use the given rate.
                            if (headerSent == 0) {
                                final String message2 = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message2, 0, true);
                                headerSent = 1;
                            }
                            final String message3 = this.formatDamage(effectEntry.target.getName(), powerTemp);
                            this.sendSkillMessage(message3, (int) rate, true);
                            DamageEffect.showColoredNumber(effectEntry.target.getPosition(), -1, powerTemp, 0, (byte) 1);
                            DamageNotifier.getInstance().notifyDamage(targetIdTemp, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, powerTemp);
                            hasEffect = 1;
                            break;
                        case 5:
                            final String message4 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                            this.sendSkillMessage(message4, rate, true);
                            needsUpdate = 1;
                            break;
                        case 1:
                            final String message5 = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message5, rate, true);
                            needsUpdate = 1;
                            break;
                        case 9:
                            needsUpdate = 1;
                            break;
                        case 11:
                        case 12:
                            hasEffect = 1;
                            break;
                        default:
                            break;
                    }
                }
            }

            // One update per call, however many entries asked for it.
            if (needsUpdate != 0) {
                PacketSender.getInstance().playSkillSound(source, 0);
            }

            // Both effects use the method's target, not the per-entry targets. They differ only in
            // scale, 1.0 and 0.5.
            if (hasEffect != 0) {
                final Vector3 offset1 = new Vector3(1.0f, 1.0f, 1.0f);
                EffectManager.getInstance().playEffect(source.getSlot(), source.getCount(), source.getIndex(), target.getPosition(), target.getPosition(), 0.0f, 0.0f, 3, offset1);
                final Vector3 offset2 = new Vector3(0.5f, 0.5f, 0.5f);
                EffectManager.getInstance().playEffect(source.getSlot(), source.getCount(), source.getIndex(), target.getPosition(), target.getPosition(), 0.0f, 0.0f, 3, offset2);
            }

        } catch (Exception e) {
            // An exception ends the loop, but lines and effects already sent stay.
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Apply counter skill effect.
     */
    public void applyCounterSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            int eventAdded = 0;
            int remaining = 0;
            int needsUpdate = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                // type 3 entries carry the count shown in the log
                if (type == 3) {
                    // The count goes to the player's data only when the player is the skill's
                    // source.
                    byte isSourcePlayer = 0;
                    if (skillData.casterId == PlayerActor.getInstance().getTargetId()) {
                        isSourcePlayer = 1;
                    }
                    if (isSourcePlayer != 0) {
                        GameHolder.getInstance().addCount(value);
                    }
                    // The event is added once per call, with the target of the first type 3 entry.
                    if (eventAdded == 0) {
                        skillData.addEvent((byte) 0, targetId, 0);
                        eventAdded = 1;
                    }
                    // Only the latest type 3 value is kept, and type 0 entries read it as they
                    // come. A type 0 entry placed before any type 3 entry logs a count of 0.
                    remaining = value;
                }

                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        if (effectEntry.kind == 1) {
                            final String message = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message, rate, true);
                            final String message2 = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), remaining);
                            ChatLog.getInstance().addMessage(8, 0, message2, rate);
                            needsUpdate = 1;
                        }

                        // Effects play only when the source slot is nonzero.
                        if (source.getSlot() != 0) {
                            EffectManager.getInstance().playSkillEffect(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                        }
                    }
                } else if (type == 6) {
                    // This break leaves the whole entry loop, not just this entry. When the source
                    // is not the player, every entry after the first type 6 one is skipped,
                    // including later type 0 and type 3 entries.
                    if (skillData.casterId != PlayerActor.getInstance().getTargetId()) {
                        break;
                    }
                    // type 7 marks a critical hit, type 40 a clean hit
                    boolean critical = false;
                    boolean cleanHit = false;
                    // Scans every entry, including those after i, so each type 6 entry in the call
                    // gets the same flags.
                    for (int j = 0; j < skillData.entries.size(); ++j) {
                        final byte otherType = ((EventList.EventEntry) skillData.entries.get(j)).kind;
                        if (otherType != 7) {
                            if (otherType == 40) cleanHit = true;
                        } else {
                            critical = true;
                        }
                    }

                    final EffectEntry counterEntry = this.createTarget(skillData.casterId, targetId, 1);
                    counterEntry.target = MonsterManager.getInstance().findMonster(targetId);
                    // The target was replaced by the monster lookup, so a missing monster drops
                    // the counter message, damage number and report. The kind still comes from
                    // createTarget called with type 1.
                    if (counterEntry.target != null) {
                        if (counterEntry.kind != 0 && counterEntry.kind == 10) {
                            final String message3;
                            // Both flags select the combined key, either alone selects its own
                            // key, and neither selects the plain one.
                            if (critical) {
                                if (cleanHit) {
                                    message3 = String.format(ISFramework.getString("skill_counter_crt_clh"), counterEntry.target.getName(), value);
                                } else {
                                    message3 = String.format(ISFramework.getString("skill_counter_crytical"), counterEntry.target.getName(), value);
                                }
                            } else if (cleanHit) {
                                message3 = String.format(ISFramework.getString("skill_counter_cleanhit"), counterEntry.target.getName(), value);
                            } else {
                                message3 = String.format(ISFramework.getString("skill_counter"), counterEntry.target.getName(), value);
                            }
                            DamageNotifier.getInstance().notifyDamage(((EventList.EventEntry) skillData.entries.get(i)).targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, value);
                            this.sendSkillMessage(message3, rate, true);
                            DamageEffect.showDamage(counterEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                        }
                    }
                }
            }

            // Needs both a handled entry and a nonzero rating, otherwise no update goes out.
            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(source, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Apply command skill 2.
     */
    public void applyCommandSkill2(boolean inIsItem, boolean isSquidMonster, int rate, final CharacterStats source, Combatant target, EventList skillData) {
        try {
            // commandIndex ends as the value of the last type 13 entry, or 0 when there is none.
            int commandIndex = 0;
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                if (((EventList.EventEntry) skillData.entries.get(i)).kind == 13) {
                    commandIndex = ((EventList.EventEntry) skillData.entries.get(i)).value;
                }
            }
            int needsUpdate = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                // Unlike the other methods, every entry is resolved here whatever its type.
                final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                if (effectEntry.kind != 0) {
                    switch (effectEntry.kind) {
                        case 10:
                            final String message = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message, rate, true);
                            // The index is one less than the command value, so with no type 13
                            // entry the lookup gets -1. A null result skips only the command log
                            // line.
                            final Monster monster = ActorRegistry.getInstance().getSummonUnit(PlayerActor.getInstance().getTargetId(), commandIndex - 1);
                            if (monster != null) {
                                final String message2 = String.format(ISFramework.getString("command_skill_use_log"), monster.getName(), ISFramework.getString("skill_two"));
                                this.sendSkillMessage(message2, rate, true);
                            }
                            needsUpdate = 1;
                            break;
                        case 11:
                            needsUpdate = 1;
                            break;
                    }
                    if (source.getSlot() != 0) {
                        EffectManager.getInstance().playSkillEffect(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(source, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Apply buff skill 2.
     * Applies buff effects to targets and sends update.
     */
    public void applyBuffSkill2(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 1:
                                final String message = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message, rate, true);
                                break;
                            case 5:
                                final String message2 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message2, rate, true);
                                break;
                        }
                        // Played for every nonzero kind, without the slot check the other methods
                        // use.
                        EffectManager.getInstance().playSkillEffect(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
            // Sent whenever the loop finishes, even with no entries and whatever the source's
            // rating. The counter, command and reactive paths gate this on both.
            PacketSender.getInstance().playSkillSound(source, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Apply passive skill effect.
     */
    public void applyPassiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                // Only type 3 entries aimed at the player's current target set the level. A later
                // match overwrites an earlier one.
                if (type == 3 && targetId == PlayerActor.getInstance().getTargetId()) {
                    final int rawLevel = (int) value;
                    int level;
                    // Negative values clamp to 0, so -5 gives 0 and 12 stays 12.
                    if (rawLevel < 0) {
                        level = 0;
                    } else {
                        level = rawLevel;
                    }
                    BattleEffectHandler.getInstance().setLevel2((int) level);
                }
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (type == 0) {
                    this.createTarget(skillData.casterId, targetId, (int) type);
                }
            }
        } catch (Exception e) {
            // Only the skill name is reported here. The exception itself is not passed on.
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /**
     * Apply skill message only (no mechanical effect).
     * Sends a simple use-skill exclamation message.
     */
    public void applySkillMessage(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        // There is no try block here, so an exception from the name lookup or the message reaches
        // the caller.
        final String message = this.formatUseSkillExclamation(source.getName());
        this.sendSkillMessage(message, rate, true);
    }

    /**
     * Apply multi-hit skill 2.
     */
    public void applyMultiHitSkill2(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            int headerSent = 0;
            int updateSent = 0;
            // Every entry's text is buffered here, but the buffer is sent only at the first kind
            // 10 hit. Text from entries after that hit, or from a call with no such hit, is never
            // shown.
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            // type 40 marks a clean hit, type 7 a critical hit
            boolean cleanHit = false;
            boolean critical = false;
            // Flags come from a pass over all entries first, so every hit in this call shows the
            // same critical and clean hit state.
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final byte flagType = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (flagType != 7) {
                    if (flagType == 40) cleanHit = true;
                } else {
                    critical = true;
                }
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                messages = this.appendSkillMessage((EventList.EventEntry) skillData.entries.get(i), messages);
                if (type == 1) {
                    final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 10:
                                if (headerSent == 0) {
                                    // Flushed before the use message so buffered lines appear
                                    // ahead of it. Later hits find headerSent set and skip this
                                    // block.
                                    this.sendAll(messages);
                                    messages.clear();
                                    final String message3 = this.formatUseSkillExclamation(source.getName());
                                    this.sendSkillMessage(message3, rate, true);
                                    headerSent = 1;
                                }
                                final String message4 = this.formatDamageMessage(effectEntry.target.getName(), value, critical, cleanHit);
                                this.sendSkillMessage(message4, rate, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                                // Unlike the counter and active paths, the critical flag is passed
                                // with the report.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), critical, value);
                                break;
                            case 11:
                                if (headerSent == 0) {
                                    final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                    this.sendSkillMessage(message5, rate, true);
                                    headerSent = 1;
                                }
                                // The catch returns from the method. After a failure here the
                                // remaining entries are skipped, and if this was the first hit, no
                                // update is sent.
                                try {
                                    final String message6 = this.formatDamageToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), value, critical, cleanHit);
                                    this.sendSkillMessage(message6, rate, true);
                                    DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 2, critical, cleanHit);
                                } catch (Exception e) {
                                    NativeConnection.reportError("skl = " + skillData.skillId);
                                    return;
                                }
                                break;
                            case 12:
                                // Kinds 10, 11 and 12 play damage numbers with style bytes 1, 2
                                // and 15.
                                DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 15, critical, cleanHit);
                                break;
                        }

                        // Sent once per call, with the rate rather than 0, on the first entry
                        // whose kind is nonzero, including kinds the switch does not handle.
                        if (updateSent == 0) {
                            PacketSender.getInstance().playSkillSound(source, rate);
                            updateSent = 1;
                        }

                        EffectManager.getInstance().playSkillEffect(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /**
     * Apply reactive skill.
     */
    public void applyReactiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            int needsUpdate = 0;
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 1:
                                final String message = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message, rate, true);
                                final String message2 = ISFramework.getString("skill_reactive_heal_log");
                                this.sendSkillMessage(message2, rate, true);
                                needsUpdate = 1;
                                break;
                            case 2:
                            case 3:
                                final String message3 = formatCastOn(effectEntry.target.getName(), source.getName());
                                this.sendSkillMessage(message3, rate, true);
                                needsUpdate = 1;
                                break;
                            case 5:
                            case 6:
                                final String message4 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message4, rate, true);
                                needsUpdate = 1;
                                break;
                            case 9:
                                needsUpdate = 1;
                                break;
                            case 4:
                            // These kinds log messages but, unlike the others, leave needsUpdate
                            // unset.
                            case 7:
                                final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message5, rate, true);
                                final String message6 = ISFramework.getString("skill_reactive_heal_log");
                                this.sendSkillMessage(message6, rate, true);
                                break;
                            default:
                                break;
                        }
                        if (source.getSlot() != 0) {
                            // A position found by findEffect is preferred. Without one, the effect
                            // falls back to the entry target's position.
                            final Vector3 effectPosition = EffectManager.getInstance().findTargetPosition(targetId, source.getLevel(), 0);
                            if (effectPosition != null) {
                                EffectManager.getInstance().playSkillEffect(source, effectEntry.source.getPosition(), effectPosition, targetId, rate);
                            } else {
                                EffectManager.getInstance().playSkillEffect(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                            }
                        }
                    }
                } else if (type == 3 && value > 0) {
                    PlayerActor.getInstance().showGreenText((int) value);
                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.skillId, value);
                }
            }

            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(source, 0);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skillData.skillId);
        }
    }

    /**
     * Apply flame skill.
     * Type 23 entries carry additional flame damage that is logged and reported separately.
     */
    public void applyFlameSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, EventList skillData) {
        try {
            // Same buffering as the multi-hit path: only text gathered before the first kind 10
            // hit reaches the log.
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            boolean critical = false;
            boolean cleanHit = false;
            int phantomDamage = 0;
            int headerSent = 0;
            int updateSent = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skillData.entries.get(i)).value;
                final byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                messages = this.appendSkillMessage((EventList.EventEntry) skillData.entries.get(i), messages);
                // Flags and the extra flame amount are set as entries are read, so only entries
                // placed before a type 1 hit affect that hit. Unlike the other methods, type 4
                // marks a critical hit here.
                switch (type) {
                    case 23:
                        phantomDamage = value;
                        break;
                    case 40:
                        cleanHit = true;
                        break;
                    case 4:
                        critical = true;
                        break;
                    case 6:
                        // Aura damage is logged only when the player is the source and the monster
                        // is found.
                        if (skillData.casterId == PlayerActor.getInstance().getTargetId()) {
                            final Combatant monster = MonsterManager.getInstance().findMonster(targetId);
                            if (monster != null) {
                                final String message = String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), monster.getName(), value);
                                this.sendSkillMessage(message, rate, true);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, value);
                            }
                        }
                        break;
                }

                if (type == 1) {
                    final EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 10:
                                // The hit value includes the extra flame amount, and the log line
                                // and first report get only the rest. For example, a value of 500
                                // with 120 of extra flame gives 380 direct and 120 flame, while
                                // the damage number still shows 500.
                                final int directDamage = value - phantomDamage;
                                if (headerSent == 0) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    final String message2 = this.formatUseSkillExclamation(source.getName());
                                    this.sendSkillMessage(message2, rate, true);
                                    headerSent = 1;
                                }
                                final String message3 = this.formatMessage(effectEntry.target.getName(), directDamage, cleanHit);
                                this.sendSkillMessage(message3, rate, true);
                                if (phantomDamage > 0) {
                                    final String message4 = String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomDamage);
                                    this.sendSkillMessage(message4, rate, true);
                                }
                                DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, directDamage);
                                // Sent on every kind 10 hit, even when the extra flame amount is
                                // 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, phantomDamage);
                                break;
                            case 11:
                                if (headerSent == 0) {
                                    final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                    this.sendSkillMessage(message5, rate, true);
                                    headerSent = 1;
                                }
                                final String message6 = this.formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), value, cleanHit);
                                this.sendSkillMessage(message6, rate, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 2, critical, cleanHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(effectEntry.target.getPosition(), value, rate, (byte) 15, critical, cleanHit);
                                break;
                        }

                        // Same rule as the multi-hit path: one update per call, sent with the
                        // rate.
                        if (updateSent == 0) {
                            PacketSender.getInstance().playSkillSound(source, rate);
                            updateSent = 1;
                        }

                        // A positive extra flame amount selects the larger effect, scaled 1.5.
                        if (phantomDamage > 0) {
                            final Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                            EffectManager.getInstance().playScaledEffect(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, scale, targetId, 0.0f);
                        } else {
                            EffectManager.getInstance().playSkillEffect(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, 0.0f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /*
     * Applies one skill's result entry by entry, in list order, as chat text, floating numbers,
     * effects and a packet send. Each apply method catches its own exceptions.
     */
	/**
	 * Handles only type 0 entries. The use message is posted once, before the first heal line. The
	 * packet is sent after the loop even when no entry resolved.
	 */
	public void applyHealSkills2(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
		int j;
		boolean flg = false;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
            int iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			byte bType = ((EventList.EventEntry) skl.entries.get(i)).kind;
            if (bType == 0) {

            EffectEntry et = resolveTarget(skl.casterId, j, bType, 3);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
							// Whichever kind comes first posts the use message. Kinds 1 to 6 share
							// this flag, so a skill that mixes kinds still gets one use line.
							if (!flg)
							{
								sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
								flg = true;
							}
							sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
                            DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						case 2:
						case 3:
							if (!flg)
							{
								sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
								flg = true;
							}
							sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						case 4:
						case 5:
						case 6:
							if (!flg)
							{
								// Kinds 4 to 6 name the monster as the user, so monster must be
								// non-null whenever such an entry occurs.
								sendSkillMessage(formatTargetUseExclamation(monster.getName(), player.getName()), from, true);
								flg = true;
							}
							sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						// Kinds 7 to 9 show the number and notify, but post no chat text and leave
						// the use-message flag unset.
						case 7:
						case 8:
						case 9:
                            DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, et.flags);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						default:
							break;
						}

                        // Plays for every entry with a nonzero kind, including kinds the switch
                        // ignores.
                        EffectManager.getInstance().playSkillEffect(player, et.target.getPosition(), et.target.getPosition(), j, from);
            }
            }
        }

        PacketSender.getInstance().playSkillSound(player, from);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}



	/**
	 * Type 0 entries only. Kind 1 posts both lines on every such entry, with no once-guard. Kinds
	 * 1, 5 and 9 mark the skill as applied, which decides the packet send below.
	 */
	public void applyCommandSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
            boolean flg1 = false;
       		int j;
            int iPow;

	    prepareSkill(skl);
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			byte bType = ((EventList.EventEntry) skl.entries.get(i)).kind;
            if (bType == 0) {
            EffectEntry et = createTarget(skl.casterId, j, bType);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
                            sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
                            sendSkillMessage(ISFramework.getString("command_team"), from, true);
							flg1 = true;
							break;
						case 5:
                            sendSkillMessage(formatTargetUseExclamation(et.source.getName(), player.getName()), from, true);
							flg1 = true;
							break;
						case 9:
							flg1 = true;
							break;
						default:
							break;
						}
					// エフェクト
						if (player.getStep() != 0)
						{
							// Runs before each lookup and playback, once per resolved entry while
							// the step is nonzero.
							NativeConnection.prepareEffect();
							Vector3 pos = EffectManager.getInstance().findTargetPosition(j, player.getLevel(), 0);
							// When no position is found for target j, the effect ends at the
							// resolved target instead.
							if (pos != null)
							{
								EffectManager.getInstance().playSkillEffect(player, et.source.getPosition(), pos, j, from);
							}
							else
							{
								EffectManager.getInstance().playSkillEffect(player, et.source.getPosition(), et.target.getPosition(), j, from);
							}

						}
            }
            }
        }

		// The packet is sent only when kind 1, 5 or 9 was seen and the rating is nonzero, and then
		// with 0 rather than from.
		if (flg1 && player.getRating() != 0)
		{
			PacketSender.getInstance().playSkillSound(player, 0);
		}
}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}


	/**
	 * Same flow as applyCommandSkills; only the kind 1 text differs.
	 */
	public void applyFamiliarSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
		boolean flg1 = false;
        int j;
        int iPow;
	    prepareSkill(skl);
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			byte bType = ((EventList.EventEntry) skl.entries.get(i)).kind;
            if (bType == 0) {
            EffectEntry et = createTarget(skl.casterId, j, bType);
            if (et.kind != 0)
            {
						switch (et.kind)
						{
						case 1:
                            sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
                            sendSkillMessage(ISFramework.getString("familiar_repatriation"), from, true);
							flg1 = true;
							break;
						case 5:
                            sendSkillMessage(formatTargetUseExclamation(et.source.getName(), player.getName()), from, true);
							flg1 = true;
							break;
						case 9:
							flg1 = true;
							break;
						default:
							break;
						}
					// エフェクト
						if (player.getStep() != 0)
						{
							NativeConnection.prepareEffect();
							Vector3 pos = EffectManager.getInstance().findTargetPosition(j, player.getLevel(), 0);
							if (pos != null)
							{
								EffectManager.getInstance().playSkillEffect(player, et.source.getPosition(), pos, j, from);
							}
							else
							{
								EffectManager.getInstance().playSkillEffect(player, et.source.getPosition(), et.target.getPosition(), j, from);
							}

						}
            }
            }
        }

		if (flg1 && player.getRating() != 0)
		{
			PacketSender.getInstance().playSkillSound(player, 0);
		}
}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}


	/**
	 * Type 1 entries only. Unlike the other methods, the packet goes out on the first resolved
	 * entry, before the later entries are shown.
	 */
	public void applyDamageSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
		boolean flg1 = false;
		boolean flg9 = false;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			int iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
            byte b = ((EventList.EventEntry) skl.entries.get(i)).kind;
            if (b == 1)
            {

            EffectEntry et = createTarget(skl.casterId, j, b);

            if (et.kind != 0)
            {

                    boolean isSupport;
                    boolean isRegister;
                    // Computed per target j and passed to both the chat text and the damage
                    // display, so the two agree.
                    isSupport = hasType7Entry(j, skl);
                    isRegister = hasType40Entry(j, skl);
                    switch (et.kind)
                    {
                    case 10:
                            if(!flg1){
                            sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
                            flg1 = true;
                            }
                            sendSkillMessage(formatDamageMessage(et.target.getName(), iPow, isSupport, isRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 1, isSupport, isRegister);
                            DamageNotifier.getInstance().notifyDamage(j, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), false, iPow);
                            break;
                    case 11:
                            if (!flg1)
                            {
                                    sendSkillMessage(formatTargetUseExclamation(et.source.getName(), player.getName()), from, true);
                                    flg1 = true;
                            }
                            // If formatting throws, the method returns at once, and no later entry
                            // is shown.
                            String message;
                            try
                            {
                                    message = formatDamageToFromMessage(et.source.getName(), et.target.getName(), iPow, isSupport, isRegister);
                            }
                            catch(Exception e1)
                            {
                                return;
                            }
                            sendSkillMessage(message, from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 2, isSupport, isRegister);
                            break;

                    // Kind 12 shows only the floating number, with no chat text or notification.
                    case 12:
                                    DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 15, isSupport, isRegister);
                                    break;

                    default:
                            break;
                    }

            // Sent once, ahead of the effects of any later entries. If no entry resolves, nothing
            // is sent.
            if (!flg9)
            {
                    PacketSender.getInstance().playSkillSound(player, from);
                    flg9 = true;
            }

                    EffectManager.getInstance().playSkillEffect(player, et.target.getPosition(), et.target.getPosition(), j, from);
            }

            }
        }

}
catch(Exception e){
}
	}


    /**
     * Loads the effect named after the player's step, for example step 12 gives "effect_12.d4d".
     * The load result times 100 is truncated to an int, so 1.234f gives 123.
     */
    public void playSkillEffect(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
    {
    try{
        String sEffectName = "effect_" + player.getStep() + ".d4d";
        int i = 0;
        int CharaNo = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", sEffectName, 0, 2.0f) * 100.0f);

            prepareSkill(skl);
            for (; i < skl.entries.size(); i++)
            {
            		int j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
            		int iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
            		byte type = ((EventList.EventEntry) skl.entries.get(i)).kind;
            		// Called for every entry before the type check.
            		createTarget(skl.casterId, j, type);

            if (type == 0) {
	            // Returns rather than skipping, so the first type 0 entry from another caster ends
	            // the whole loop.
	            if(skl.casterId != PlayerActor.getInstance().getTargetId()){
	                return;
	            }

                    EffectManager.getInstance().playTimedEffect(player, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), null, null, j, from, CharaNo, j);
            }

            }
        }
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}

    }

	/**
	 * Text from every entry is buffered and flushed when a kind 10 entry resolves. Types 4, 32 and
	 * 40 set flags that affect only type 1 entries listed after them.
	 */
	public void applyDamageSkillsWithText(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
        Vector bufText = new Vector();
        bufText.clear();
                prepareSkill(skl);
        boolean isReferenceUp = false;
        boolean flgRegister = false;
        int iReferenceMarker=0;
		boolean flg = false;
        int iPow;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			byte b = ((EventList.EventEntry) skl.entries.get(i)).kind;

            // Appended before the type checks, so entries of every type, type 1 included, add to
            // the buffered text.
            bufText = appendSkillMessage((EventList.EventEntry) skl.entries.get(i), bufText);

            // These flags are sticky. Once set they stay for the rest of the loop, so entry order
            // decides which damage lines carry them.
            switch (b)
            {
                case 4:
                    isReferenceUp = true;
                    break;
                case 32:
                    iReferenceMarker = iPow;
                    break;
                case 40:
                    flgRegister = true;
                    break;
                default:
                    break;
            }

            if(b == 1){

                EffectEntry et = createTarget(skl.casterId, j, b);

	            if (et.kind != 0)
	            {

                    switch (et.kind)
                    {
                    case 10:
                            // Flushed on every kind 10 entry, not only the first. Clearing the
                            // buffer keeps each text from being sent twice.
                            sendAll(bufText);
                            bufText.clear();
                            if(!flg){
                                sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
                                flg = true;
                            }
                            sendSkillMessage(formatMessage(et.target.getName(), iPow, flgRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 1, isReferenceUp, flgRegister);
                            DamageNotifier.getInstance().notifyDamage(j, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), false, iPow);
                            break;
                    case 11:
                            if (!flg)
                            {
	                            sendSkillMessage(formatTargetUseExclamation(et.source.getName(), player.getName()), from, true);
                                flg = true;
                            }
                            sendSkillMessage(formatToFromMessage(et.source.getName(), et.target.getName(), iPow, flgRegister), from, true);
                            DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 2, isReferenceUp, flgRegister);
                            break;

                    case 12:
                                    DamageEffect.showDamage(et.target.getPosition(), iPow, from, (byte) 15, isReferenceUp, flgRegister);
                                    break;

                    default:
                            break;
                    }

                    // The marker entry selects which step and rating the caster is given
                    switch(iReferenceMarker){
                        // Runs after every resolved type 1 entry, so the latest type 32 value
                        // wins. A marker of 0 or any other value leaves step and rating unchanged.
                        case 1:
                            player.setStep(7375);
                            player.setRating(36);
                            break;
                        case 2:
                            player.setStep(7021);
                            player.setRating(86);
                            break;
                        case 3:
                            player.setStep(3002);
                            player.setRating(36);
                            break;
                    }

                    EffectManager.getInstance().playSkillEffect(player, et.target.getPosition(), et.target.getPosition(), j, from);
                }

            }
        }

        // Sent once after all entries with from, whether or not any entry resolved.
        PacketSender.getInstance().playSkillSound(player, from);

}
catch(Exception e){
    NativeConnection.reportError("skl = "+ skl.skillId);
}
	}


	/**
	 * Type 0 entries only. The first resolved entry picks the use message by its kind. The effect
	 * plays once, at that entry's source. The packet is always sent, with 0.
	 */
	public void applyProtectSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
		Vector VctString = new Vector();
		int flg = 0;
        boolean flg9 = false;
		int j;
		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			byte b = ((EventList.EventEntry) skl.entries.get(i)).kind;
            if (b == 0) {

            EffectEntry et = createTarget(skl.casterId, j, b);

			if (et.kind == 0)
			{ continue; }
						switch (et.kind)
						{
						case 1:
						case 2:
							if (flg == 0)
							{
								sendAll(VctString);
								VctString.clear();
                                sendSkillMessage(formatUseSkillExclamation(player.getName()), from, true);
								flg = 1;
							}
							break;
						case 4:
						case 5:
						case 7:
							if (flg == 0)
							{
								sendAll(VctString);
								VctString.clear();
                                sendSkillMessage(formatTargetUseExclamation(et.source.getName(), player.getName()), from, true);
								flg = 1;
							}
							break;
						default:
							break;
						}

                        if (!flg9)
                        {
                            EffectManager.getInstance().playSkillEffect(player, et.source.getPosition(), et.source.getPosition(), j, from);
                            flg9 = true;
                        }

            }
        }

            // Sent even when no entry resolved.
            PacketSender.getInstance().playSkillSound(player, 0);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}


	/**
	 * Text from all entries is buffered and flushed at the first kind 1 entry. The effect plays
	 * once, at the first resolved target. The packet is always sent with 0.
	 */
	public void applyWideHealSkills(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
		Vector VctString = new Vector();

        VctString.clear();
		boolean flg = false;
        boolean flg9 = false;
		int j;
        byte b;
        int iPow;

		for (int i = 0; i < skl.entries.size(); i++)
		{
			j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			b = ((EventList.EventEntry) skl.entries.get(i)).kind;

            // Appended before the type check, so entries of every type feed the buffered text.
            VctString = appendSkillMessage((EventList.EventEntry) skl.entries.get(i), VctString);

            if (b == 0) {

                EffectEntry et = createTarget(skl.casterId, j, b);

			if (et.kind == 0)
			{ continue; }
						switch (et.kind)
						{
						// Kind 2 shows only the number, with no chat text and no notification.
						case 2:
                            DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            break;
						// The cast and heal lines are posted for every kind 1 entry. Only the
						// flush is guarded.
						case 1:
                            if (flg == false)
                            {
                                sendAll(VctString);
                                VctString.clear();
                                flg = true;
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), et.source.getName()), from, true);
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
                            DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);

							break;
						case 4:
						case 7:
                            // Both formats are joined into one chat line per entry.
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_wide_care"), et.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName(), iPow), from, true);
							DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, iPow, from, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, player.getLevel(), iPow);
							break;
						default:
							break;
						}

                        if (!flg9)
                        {
                            EffectManager.getInstance().playSkillEffect(player, et.target.getPosition(), et.target.getPosition(), j, from);
                            flg9 = true;
                        }

            }
        }

            PacketSender.getInstance().playSkillSound(player, 0);

}
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}


	private static final int DOUBLE_STRIKE_EFFECT_ID = 101;

	private static final float DOUBLE_STRIKE_EFFECT_SCALE = 500.0f;

	/**
	 * ch is created from 7043 with height 1. Its step and count drive the projectile, and ch, not
	 * player, is what gets sent at the end.
	 */
	public void applyDoubleStrike(boolean playerIsAttacker, boolean playerIsTarget, int from, CharacterStats player, Combatant monster, EventList skl)
	{
		try{
        CharacterStats ch = NativeConnection.getCharacterStats(7043);

			ch.setHeight(1);
					prepareSkill(skl);
		boolean flg = false;
		for (int i = 0; i < skl.entries.size(); i++)
		{
			int j = ((EventList.EventEntry) skl.entries.get(i)).targetId;
			int iPow = ((EventList.EventEntry) skl.entries.get(i)).value;
			byte b = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // Resolved for every entry before the type check. For type 6 the target is
                // replaced below.
                EffectEntry et = createTarget(skl.casterId, j, b);

	            if (b != 6)
	            {

	            	switch (et.kind)
	            	{
	            	case 1:
	                        sendSkillMessage(player.getName() + ISFramework.getString("skill_bikkuri"), from, true);
	            		break;
	            	case 2:
	            	case 3:
                        sendSkillMessage(String.format(ISFramework.getString("skill_counter_other"), et.target.getName()), from, true);
            		break;
            	}

            }
            else if(b == 6) {

                    // This break leaves the for loop, not just this entry, so later entries are
                    // skipped. Earlier type 6 entries may already have set flg.
                    if (skl.casterId != PlayerActor.getInstance().getTargetId() || (et.target = MonsterManager.getInstance().findMonster(j)) == null)
                    { break; }

                                // Only a positive value shows damage. Zero or negative still sets
                                // flg below.
                                if (((EventList.EventEntry) skl.entries.get(i)).value > 0)
                                {
                                        String Str;
                                        // Reads the entry two places later. For types [6, x, 40]
                                        // this is true, so the register variant depends on list
                                        // order and length.
                                        boolean flgRegister = (i + 2 < skl.entries.size() && ((EventList.EventEntry) skl.entries.get(i + 2)).kind == 40);
                                        if (flgRegister)
                                        {
                                                Str = String.format(ISFramework.getString("skill_tsubame_gaeshi_crt_clh"), et.target.getName(), ((EventList.EventEntry) skl.entries.get(i)).value);
                                        }
                                        else
                                        {
                                                Str = String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"), et.target.getName(), ((EventList.EventEntry) skl.entries.get(i)).value);
                                        }

	                    		sendSkillMessage(Str, from, true);
	                        DamageEffect.showDamage(et.target.getPosition(), ((EventList.EventEntry) skl.entries.get(i)).value, from, (byte) 1, true, flgRegister);
	                // Starts and ends at the player's position, turned only by the player's y
	                // rotation.
	                EffectManager.getInstance().playEffect(ch.getStep(), ch.getCount(), 1, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), new Vector3(0.0f, PlayerActor.getInstance().getRotation().clone().y, 0.0f), 0f, -1f);
		                EffectManager.getInstance().playEffect(DOUBLE_STRIKE_EFFECT_ID, 2, 2, et.target.getPosition(), PlayerActor.getInstance().getPosition(), DOUBLE_STRIKE_EFFECT_SCALE);

						DamageNotifier.getInstance().notifyDamage(((EventList.EventEntry) skl.entries.get(i)).targetId, DamageNotifier.DamageType.SKILL_DAMAGE, player.getLevel(), true, ((EventList.EventEntry) skl.entries.get(i)).value);
	            	 }

                            // Set for every type 6 entry that passes the check, so the end
                            // messages and packet follow even when no damage was shown.
                            flg = true;
            }

         }

		// The end messages go to chat channels 8 and 10, and the packet carries ch with from.
		if (flg)
		{
			String mess = String.format(ISFramework.getString("skill_reflect") );
                        ChatLog.getInstance().addMessage(8, 0, mess + ISFramework.getString("skill_end_effect") );

            String mess2 = String.format(ISFramework.getString("format_skill_end"), player.getName() );
            ChatLog.getInstance().addMessage(10, 0, mess2);

			PacketSender.getInstance().playSkillSound(ch, from);
		}

        }
catch(Exception e){
    ErrorLogger.log(e , "skl = "+ skl.skillId);
}
	}

    // Applies skill effects to combatants and sends the resulting battle messages.
    /**
     * スキルにより与えるダメージを実装する
     * @param skl スキル
     */
    public void applySkill(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            int sendmoji_cnt = 0;
            boolean crit = false;
            boolean penetration = false;

            Vector disp_text = new Vector();
            disp_text.clear();

            // クリティカル表示用
            this.prepareSkill(skl);

            // 先にクリティカルと貫通のフラグを調べる
            for (int i = 0; i < skl.entries.size(); i++) {
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;
                if (KC == 7) {
                    crit = true;
                }
                if (KC == 40) {
                    penetration = true;
                }
            }

            // パケット送信を一度だけ行うためのフラグ
            boolean disp_eff = false;
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                //▼▼▼スキル発動テロップ表示
                disp_text = this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i), disp_text);
                //▲▲▲スキル発動テロップ表示

                if (KC != 1) {
                    continue;
                }

                // kind 0 means createTarget found nothing to show for this entry.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);
                if (eff_entry.kind == 0) {
                    continue;
                }

                String text;
                // エフェクト
                switch (eff_entry.kind) {
                case 10:
                    // The telop gathered so far is flushed before the first damage line, so it
                    // appears above the caster's name. The counter keeps the name from repeating
                    // for later targets.
                    if (sendmoji_cnt == 0) {
                    	// 溜めたテロップを送る
                        this.sendAll(disp_text);

	                    disp_text.clear();
	                    text = this.formatUseSkillExclamation(origStatus.getName());
	                    sendSkillMessage(text, SKL, true);
	                    sendmoji_cnt = 1;
                    }

                    text = formatDamageMessage(eff_entry.target.getName(), DEG, crit, penetration);
                    sendSkillMessage(text, SKL, true);
                    DamageEffect.showDamage( eff_entry.target.getPosition(), DEG, SKL, (byte) 1, crit, penetration);

                    // ダメージエフェクト
                	DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getLevel(), crit, DEG);
                    break;
                case 11:
                    if (sendmoji_cnt == 0) {
                    	text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                    	sendSkillMessage(text, SKL, true);
                    	sendmoji_cnt = 1;
                    }

                    text = this.formatDamageToFromMessage(eff_entry.source.getName(), eff_entry.target.getName(), DEG, crit, penetration);
                    sendSkillMessage(text, SKL, true);
                    DamageEffect.showDamage(eff_entry.target.getPosition(), DEG, SKL, (byte) 2, crit, penetration);
                    break;
                case 12:
                    DamageEffect.showDamage(eff_entry.target.getPosition(), DEG, SKL, (byte) 15, crit, penetration);
                }

                // The packet goes out once, at the first entry whose kind is not 0. That includes
                // kind 12 and kinds no case handles.
                if (disp_eff == false) {

                    PacketSender.getInstance().playSkillSound( origStatus, SKL);
                    disp_eff = true;
                }

			    // The effect is added for every handled entry, including kinds with no case.
			    EffectManager.getInstance().playSkillEffect(
						origStatus, eff_entry.source.getPosition(), eff_entry.target.getPosition(), TID, SKL);
            }

        } catch (Exception e) {
            // Any exception ends the loop, so entries after the failing one are not shown. Only
            // the skill id is recorded.
            NativeConnection.reportError("skl = " + skl.skillId);
        }
    }

    /**
     * スキルにより与えるダメージを実装する
     * @param skl スキル
     */
    public void applySkillWithEffects(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            // クリティカル表示用
            this.prepareSkill(skl);

            Vector disp_text = new Vector();
            //▼▼▼スキル発動テロップ表示
            disp_text.clear();
            boolean critical = false;
            boolean huge = false;
            //▲▲▲スキル発動テロップ表示

            int sendmoji_cnt = 0;
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;


                //▼▼▼スキル発動テロップ表示
                disp_text =	this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i),disp_text);
                if(KC == 4){
                	critical = true;
                }
                if(KC == 40){
                	huge = true;
                }
                //▲▲▲スキル発動テロップ表示

                if (KC != 1) {
                    continue;
                }

                // The result is used without a kind 0 check. The default case below is what skips
                // it.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                // エフェクト

                String text = null;
                switch (eff_entry.kind) {
                case 10:
                    if(sendmoji_cnt == 0){
                        // 溜めたテロップを送る
                        this.sendAll(disp_text);

	                	disp_text.clear();
	                    text = this.formatUseSkillExclamation(origStatus.getName());
	                    sendSkillMessage(text, SKL, true);

	                	// カメラ揺れ
	                	CameraShake camera_shake = PlayerActor.getInstance().getCameraShake();
		                if( camera_shake != null ){
		                	camera_shake.reset();
		                	// The shake runs for 1000 with fades of 100 at each end and an
		                	// interval of 500. It is set only once per call, with the first damage
		                	// line.
		                	camera_shake.setAmplitude( 0.05f );
		                	camera_shake.setDuration(1000);
		                	camera_shake.setFadeIn(100);
		                	camera_shake.setFadeOut(100);
		                	camera_shake.setInterval(500);
		                	camera_shake.setActive(true);
		                }

	                    sendmoji_cnt = 1;
                    }

                    // The critical flag does not reach the text here, only the floating number.
                    // The notifier is always told false.
                    text = 	this.formatMessage( eff_entry.target.getName(), DEG, huge);
                    this.sendSkillMessage(text, SKL, true);

                    DamageEffect.showDamage( eff_entry.target.getPosition(), DEG, SKL, (byte) 1, critical, huge );

               	 	DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getLevel(), false, DEG);
                    break;

                case 11:
                     if( sendmoji_cnt == 0) {
                     // ターゲット射撃の文字列を表示する
                     text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                     sendSkillMessage(text, SKL, true);
                     sendmoji_cnt = 1;
                     }

                     text =	 this.formatToFromMessage(eff_entry.source.getName(),
                    		 	eff_entry.target.getName(),
                    		 	DEG,huge);
                     sendSkillMessage( text, SKL, true);

                     DamageEffect.showDamage( eff_entry.target.getPosition(), DEG, SKL,
                     (byte) 2, critical, huge);
                     break;
                case 12:
                    DamageEffect.showDamage( eff_entry.target.getPosition(), DEG, SKL, (byte) 15, critical, huge);
                    break;
                // Unknown kinds skip the effect step below. createTarget's kind 0 lands here too.
                default:
                    continue;
                 }

                 if(origStatus.getStep() != 0){
				    EffectManager.getInstance().playSkillEffect( origStatus,eff_entry.source.getPosition(),eff_entry.target.getPosition(), TID, SKL  );

                     // ステータスのコピーに別のエフェクトを設定して出す
					CharacterStats packet_status = origStatus.copy();
					packet_status.setStep(17265);

				    EffectManager.getInstance().playSkillEffect( packet_status,eff_entry.source.getPosition(),eff_entry.target.getPosition(), TID, SKL  );

                }
            }

            // Sent once after the loop, even when no entry produced a display.
            PacketSender.getInstance().playSkillSound( origStatus, SKL);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }

    public void applySkillTargets(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            // ダメージを与える
            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // Only kind 0 entries are handled here. Damage and other kinds are skipped.
                if (KC != 0) {
                    continue;
                }

                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                if (eff_entry.kind != 0) {
                    switch (eff_entry.kind) {
                    case 1:
                        String text = this.formatUseSkillExclamation(origStatus.getName());
                        sendSkillMessage(text, SKL, true);
                        break;
                    case 5:
                         text = this.formatTargetUseExclamation(eff_entry.source.getName(), origStatus.getName());
                         sendSkillMessage(text, SKL, true);
                         break;
                     }

					// The effect starts and ends on the target's position. No travel from the
					// caster is shown.
					EffectManager.getInstance().playSkillEffect(origStatus,	eff_entry.target.getPosition(), eff_entry.target.getPosition(), TID, SKL);
                }
            }
            // Sent once with 0 rather than SKL, even when no entry matched.
            PacketSender.getInstance().playSkillSound( origStatus, 0);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }

    /**
     * Unlike the other methods this one has no try block, so exceptions reach the caller.
     */
    public void applyBurstSkill(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        boolean penetration = false;

        for (int i = 0; i < skl.entries.size(); i++) {
            // Any kind 40 entry anywhere marks every damage display of this call.
            if (((EventList.EventEntry) skl.entries.get(i)).kind == 40) penetration = true;
        }

        // When message is false, entries are not filtered by kind. Every entry is shown as damage
        // against a monster looked up by its target id.
        if (!message) {

        	if( isMonster ){
	              String text = this.formatTargetUseExclamation(actor.getName(), origStatus.getName());
	              sendSkillMessage(text, SKL, true);

	           for (int i = 0; i < skl.entries.size(); i++) {
	              int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
	              int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
	              byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		          Combatant target = MonsterManager.getInstance().findMonster(TID);
		          // A missing monster ends the whole method, so the remaining entries are not
		          // shown.
		          if( target == null )  return;

		          text = this.formatDamageToFromMessage(actor.getName(), target.getName(), DEG, false, penetration);
		          sendSkillMessage(text, SKL, true);
		          DamageEffect.showDamage( target.getPosition(), DEG, SKL, (byte) 2, false, penetration);

			      // Every effect uses the first entry's target id whatever entry is being shown.
			      // The packet is sent once per entry.
			      EffectManager.getInstance().playSkillEffect( origStatus, actor.getPosition(),target.getPosition(),
			    		  ( (EventList.EventEntry)skl.entries.get(0)).targetId,
			    		  SKL);

			      PacketSender.getInstance().playSkillSound( origStatus, SKL);
	           }
	           return;
        	}

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		        Combatant target = MonsterManager.getInstance().findMonster(TID);
		        if( target == null )  return;
		        DamageEffect.showDamage( target.getPosition(), DEG, SKL, (byte) 15, false, penetration);

	      		EffectManager.getInstance().playSkillEffect( origStatus, actor.getPosition(),target.getPosition(),
	      				( (EventList.EventEntry)skl.entries.get(0)).targetId, SKL );
	      		PacketSender.getInstance().playSkillSound( origStatus, SKL);

            }
            return ;
        }


        String text;

        // ここで名前表示する
        String strPID = origStatus.getName();
        // The caster's name gets the localized exclamation text appended and is shown once before
        // the entries.
        strPID += ISFramework.getString("skill_bikkuri");
		sendSkillMessage( strPID, SKL, true);

		for (int i = 0; i < skl.entries.size(); i++) {
			int TID = ( (EventList.EventEntry) skl.entries.get(i)).targetId;
			int DEG = ( (EventList.EventEntry) skl.entries.get(i)).value;
			byte KC = ( (EventList.EventEntry) skl.entries.get(i)).kind;

			// ダメージ情報を表示する処理
			if (KC == 1) {
				Combatant target = MonsterManager.getInstance().findMonster(TID);
				// A missing monster returns here as well, which also skips any later kind 3 clone
				// entries.
				if( target == null )  return;

				text = this.formatDamageMessage(target.getName(), DEG, false, penetration);
				this.sendSkillMessage( text, SKL, true);
				DamageEffect.showDamage( target.getPosition(), DEG, SKL, (byte) 1, false, penetration );

				 // ダメージエフェクト
				EffectManager.getInstance().playSkillEffect( origStatus,
						actor.getPosition(),
						target.getPosition(),
						((EventList.EventEntry)
						skl.entries.get(0)).targetId,
						SKL);
				PacketSender.getInstance().playSkillSound( origStatus, SKL);

				 DamageNotifier.getInstance().notifyDamage(TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getLevel(), false, DEG);
			}

			// バーストからの分身演出を表示する処理
            if( KC == 3 ){
              Application.getInstance().getStage().spawnClone( TID);
              text = ISFramework.getString("tyrant_edge_bunshin");
              ChatLog.getInstance().addMessage( 8, 0, text, SKL );
            }
        }

    }

 	public void applySkillWithHeal(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {

            // クリティカル表示用
            this.prepareSkill(skl);

            boolean isMpEffect = false;

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // 回復の場合は回復量を表示する
                if (KC != 0) {
                    // Only kind 3 entries among the non-zero kinds show a heal, as a green number.
                    // Every other non-zero kind is skipped without output.
                    if ( KC == 3 ) {
                        Monster fretter = ActorRegistry.getInstance()
                                .findUnit( skl.casterId, TID);

                        // 対象が違う場合はスルーする
                        if ( fretter == null ) {
                            continue;
                        }

                        String fmt = ISFramework.getString("format_skill_heal_hp");

                        String MSG = String.format(fmt, fretter.getName(), DEG);
                        sendSkillMessage(MSG, SKL, true);
                        DamageEffect.showColoredNumber( fretter.getPosition(), Color.GREEN, DEG, 200, (byte) 1);
                    }
                    continue;
                }

                // Heal entries never reach this point, since every non-zero kind continues above.
                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);
                if (eff_entry.kind == 0) {
                    continue;
                }

                switch (eff_entry.kind) {
                case 1:
                case 2:

                    // メッセージ
     			    String text = formatUseSkillExclamation(origStatus.getName());
                    sendSkillMessage( text, SKL, true);


                    isMpEffect = true;
                    break;
                case 5:
 			        text = formatTargetUseExclamation(
							   eff_entry.source.getName(), origStatus.getName());
                    sendSkillMessage( text, SKL, true);

                    isMpEffect = true;
                    break;
                case 9:
                    isMpEffect = true;
                    break;
                }

                // This effect is added for any non-zero kind, including ones the switch ignores.
                if (origStatus.getStep() != 0) {
					EffectManager.getInstance().playSkillEffect( origStatus,
							eff_entry.target.getPosition(),
					        eff_entry.target.getPosition(),
					        TID,
                            SKL);
                }

                // The flag is reset for every entry, so one packet can go out per entry of kind 1,
                // 2, 5 or 9. Nothing is sent when the packet type is 0.
                if (isMpEffect) {
                    if (origStatus.getRating() != 0) {

                        PacketSender.getInstance().playSkillSound( origStatus, 0);
                    }
                    isMpEffect = false;
                }
            }

        } catch (Exception e) {
            ErrorLogger.log( e, "skl = " + skl.skillId);
        }
    }

   // 全てのスキルへの集約化
   // 1x:スキル発動のエフェクトが１つだけ
   public void applySkillAll(boolean message, boolean isMonster,	int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

		try {
			int sendmoji_cnt = 0;
			int packet_cnt = 0;
			boolean crit_spel = false;
			boolean huge = false;

			// クリティカル表示用
			this.prepareSkill(skl);
		    Vector text_list = new Vector();

		    for (int i = 0; i < skl.entries.size(); i++) {
		          int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
		          int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
		          byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

		          //▼▼▼スキル発動テロップ表示
		          text_list =	this.appendSkillMessage((EventList.EventEntry) skl.entries.get(i), text_list);
				  // These flags are set while walking the list, so a kind 4 or 40 entry only
				  // affects damage entries that come after it. applySkill scans for its flags
				  // first and so applies them to every entry.
				  if(KC == 4){
					  crit_spel = true;
		           }else if(KC == 40){
		        	   huge = true;
		           }else if( KC == 1 ){
		        	   // Kind 1 entries are resolved against the caster id. Kind 0 is resolved the
		        	   // same way below.
		        	   EffectEntry entry = this.createTarget(skl.casterId, TID, KC);
		        	   if(entry.kind == 0){ continue;}  // 処理なしの場合スルー

		        	   // Critical is decided per target from kind 7 entries. The damage line uses
		        	   // only this value, while the floating number also lights up for a kind 4
		        	   // entry seen earlier.
		        	   boolean critical = hasType7Entry(TID, skl);

		        	     switch (entry.kind) {
			        	    // All display for kind 10 sits inside the once-only check, so only the
			        	    // first damage target gets a line, a number and effects. Later kind 10
			        	    // entries show nothing.
			        	    case 10: // ダメージを与える場合
					          if(sendmoji_cnt == 0){
			   		              // 溜めたテロップを送る
			   		              this.sendAll(text_list);
			   		              text_list.clear();

			   	                  // ＰＩＤの名前を表示する処理
			                	  sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL, true );

			                	  // ダメージ値を表示する処理
			          			  String text = this.formatDamageMessage( entry.target.getName(), DEG, critical, huge );
					              this.sendSkillMessage(text, SKL,true);
					              packet_cnt = 1;

					              Vector3 target_pos = entry.target.getPosition();
			                      DamageEffect.showDamage( target_pos, DEG, SKL, (byte) 1, critical || crit_spel, huge );

				                  // The first effect plays at the caster alone and the second
				                  // travels from caster to target.
				                  if (origStatus.getStep() != 0) {
					          	     // 自分の攻撃用エフェクトを表示する処理
					                 EffectManager.getInstance().playSkillEffect( origStatus,
						                 	entry.source.getPosition(),
						        		    entry.source.getPosition(),
								            TID,
								            SKL);

					                 EffectManager.getInstance().playSkillEffect(
											origStatus,
											entry.source.getPosition(),
											entry.target.getPosition(),
											TID,
									        SKL );

			                      }
			                      DamageNotifier.getInstance().notifyDamage( TID, DamageNotifier.DamageType.SKILL_DAMAGE,  origStatus.getLevel(), false, DEG);

			                      sendmoji_cnt = 1;
			                   }
			                   break;

		        	      case 11: // ターゲット射撃のエフェクトの場合
				              // The effect is only queued when the status carries an effect id,
				              // but packet_cnt is set either way.
				              if (origStatus.getStep() != 0) {
							         EffectManager.getInstance().playSkillEffect( origStatus,
							        		 entry.source.getPosition(),
							        		 entry.target.getPosition(),
							        		 TID,
							        		 SKL );
					          }
					          packet_cnt = 1;
					          break;
		        	     }
		           } else if( KC == 0 ){
		        	   EffectEntry entry = this.createTarget(skl.casterId, TID, KC);
		        	   if(entry.kind == 0){ continue;}  // 処理なしの場合スルー

		        	     // Kinds 1 to 5 and 7 all show the caster's name just once per call. Kind
		        	     // 9 only asks for the packet.
		        	     switch (entry.kind) {
		        	      case 1:
		        	      case 2:
		        	      case 3:
		        	      case 4:
		        	      case 5:
		        	      case 7:
					          if(sendmoji_cnt == 0){
			   	                  // ＰＩＤの名前を表示する処理
			                	  sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL, true );
			                	  sendmoji_cnt = 1;
			                	  packet_cnt = 1;
			                   }
			                   break;
		        	      case 9:
		        	           packet_cnt = 1;
		        	           break;
		        	     }

		        	   if (origStatus.getStep() != 0) {
		        		     EffectManager.getInstance().playSkillEffect( origStatus,
		        				 entry.source.getPosition(),
		        				 entry.target.getPosition(),
		        				 TID,
		        				 SKL );
		        	   }
		           } else if( KC == 3 ){
						// When this entry targets the player's current target, the following
						// entry's value, target and kind are used instead. On the last entry the
						// current values stay. The following entry is still handled again on its
						// own turn of the loop.
						if(TID== PlayerActor.getInstance().getTargetId()){
							if( i+1 < skl.entries.size()){
								DEG = ( (EventList.EventEntry) skl.entries.get(i+1)).value;
								TID = ( (EventList.EventEntry) skl.entries.get(i+1)).targetId;
								KC = ( (EventList.EventEntry) skl.entries.get(i+1)).kind;
							}
							// The player's current target id is the source here, not skl.casterId,
							// so the effect and names come from that pairing.
							EffectEntry entry =	this.createTarget( PlayerActor.getInstance().getTargetId(), TID,KC );
							if( sendmoji_cnt == 0 ){
					    	    // ＰＩＤの名前を表示する処理
					    	  	sendSkillMessage( formatUseSkillExclamation(origStatus.getName()), SKL,true );

					    	  	String text =
					    	  		this.formatDamageMessage( entry.target.getName(), DEG, false, huge);
					    	  	this.sendSkillMessage(text, SKL,true);

					    	  	DamageEffect.showDamage( entry.target.getPosition(), DEG, SKL, (byte) 1, crit_spel, huge  );

					    	  	DamageNotifier.getInstance().notifyDamage(TID, DamageNotifier.DamageType.SKILL_DAMAGE, origStatus.getLevel(), false, DEG);
					    	  	sendmoji_cnt = 1;
							}


							if(origStatus.getStep() != 0){
					        	EffectManager.getInstance().playSkillEffect(
					        			   origStatus,
						        			entry.source.getPosition(),
						                	entry.source.getPosition(),
						        		    TID,
						                    SKL);

					            EffectManager.getInstance().playSkillEffect(
						        			origStatus,
						        			entry.source.getPosition(),
						                	entry.target.getPosition(),
						        		    TID,
						                    SKL);
							}
						} else {
							// For any other kind 3 target, the effect plays on that unit if it is
							// registered. Unknown ids show nothing.
							Combatant unit = ActorRegistry.getInstance().findActor(TID);
					    	   if ( unit != null &&
					                   origStatus.getStep() != 0) {
					    	  		 //　エフェクトを調べる
					    	  		 EffectManager.getInstance().playSkillEffect(
					    	  				 origStatus,
					    	  				 unit.getPosition(),
						    	  			 unit.getPosition(),
	    	  			        		     TID,
	    		                             SKL);
							}
						}
		           }
		     }

			// packet_cnt is only a flag, so at most one packet goes out per call however many
			// entries set it. Nothing is sent when the packet type is 0.
			if( packet_cnt != 0 ) {
				 if(origStatus.getRating() != 0){
					  PacketSender.getInstance().playSkillSound( origStatus, 0);
				 }
			 }

		} catch (Exception e) {
		    ErrorLogger.log(e, "skl = " + skl.skillId);
		}
	}

  	public void applySkillAccelerate(boolean message, boolean isMonster, int SKL, CharacterStats origStatus, Combatant actor, EventList skl) {

        try {
            boolean isEffect = false;

            for (int i = 0; i < skl.entries.size(); i++) {
                int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
                int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
                byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

                // Only kind 0 entries count. isEffect is set for every entry whose created kind is
                // not 0, so one packet follows if any matched.
                if (KC != 0) {
                    continue;
                }

                EffectEntry eff_entry = this.createTarget(skl.casterId, TID, KC);

                if (eff_entry.kind != 0) {
                    String text = null;

                    switch (eff_entry.kind) {
                    case 1:
 			            text = formatUseSkillExclamation(origStatus.getName());
			            this.sendSkillMessage(text, SKL, true);
  			            text = ISFramework.getString("skill_accelerate_log");
                        this.sendSkillMessage(text, SKL, true);
                        break;
                    case 2:
                    // Kinds 2 and 3 show a combined caster and target line instead of the name and
                    // accelerate log.
                    case 3:
                    	 String nameStr = formatCastOn(
 			    				eff_entry.target.getName(), origStatus.getName());
                         this.sendSkillMessage( nameStr, SKL, true);
                         break;
                    case 4:
                    case 7:
                    	text = formatUseSkillExclamation(origStatus.getName());
                        this.sendSkillMessage(text, SKL, true);
                        text = ISFramework.getString("skill_accelerate_log");
					    this.sendSkillMessage(text, SKL, true);
                        break;
                    }

                  	EffectManager.getInstance().playSkillEffect( origStatus,
                  			eff_entry.target.getPosition(),
                  			eff_entry.target.getPosition(), TID, SKL);

                    isEffect = true;
                 }
            }


            if ( isEffect ) {
                PacketSender.getInstance().playSkillSound( origStatus, 0);
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }

    }
 	public void applySkillResults(boolean message, boolean isMonster,
			int SKL, CharacterStats origStatus, Combatant actor,
			EventList skl) {

		try {

			// クリティカル表示用
			this.prepareSkill(skl);



			for (int i = 0; i < skl.entries.size(); i++) {
				int TID = ((EventList.EventEntry) skl.entries.get(i)).targetId;
				int DEG = ((EventList.EventEntry) skl.entries.get(i)).value;
				byte KC = ((EventList.EventEntry) skl.entries.get(i)).kind;

				// Only kind 0 entries are handled. Kinds other than 1 and 5 still get the effect,
				// just without a line.
				if (KC != 0) { continue; }

				EffectEntry eff_entry = this.createTarget( skl.casterId, TID, KC);

				if (eff_entry.kind != 0) {
					String text;
					switch (eff_entry.kind) {
					case 1:
						text = formatUseSkillExclamation( origStatus.getName());
						this.sendSkillMessage(text, SKL, true);
						break;
					case 5:
						text = this.formatTargetUseExclamation( eff_entry.source.getName(), origStatus.getName());
						this.sendSkillMessage(text, SKL, true);
						break;
					}

					EffectManager.getInstance().playSkillEffect( origStatus, eff_entry.target.getPosition(),
							             eff_entry.target.getPosition(),
							             TID,
						                 SKL);
				}
			}
			// Sent once with 0 after the loop, even when no entry matched.
			PacketSender.getInstance().playSkillSound( origStatus, 0);

		} catch (Exception e) {
		    ErrorLogger.log( e, "skl = " + skl.skillId);
		}
	}

    /**
     * Resolved once when the class loads. Entries 0 and 7 use the same key, so they show the same
     * label.
     */

    /**
     * Shows damage for kind 1 entries. The kind of the resolved target picks the message and
     * display style.
     */
    public void applyEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            Vector messages = new Vector<>();
            messages.clear();
            boolean critical = false;
            // The float result is scaled by 100 and truncated toward zero, so 1.237 becomes 123.
            // This count is passed as the duration of the single skill effect shown below, not the
            // caller's delay.
            int effectFrames = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f) * 100.0f);
            boolean bonus = false;
            boolean effectShown = false;
            // Single pass: kind 4 and kind 40 entries only affect hits listed after them. Once
            // set, a flag stays on for the rest of the list.
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                // Every entry is appended, whatever its kind. The list is only sent and cleared in
                // case 10, so messages gathered before case 11 or 12 hits are dropped.
                messages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages);
                if (kind == 4) {
                    critical = true;
                }
                if (kind == 40) {
                    bonus = true;
                }
                if (kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 11: {
                        this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        this.sendSkillMessage(this.formatToFromMessage(entry.source.getName(), entry.target.getName(), value, bonus), delay, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        break;
                    }
                    case 10: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        this.sendAll(messages);
                        messages.clear();
                        this.sendSkillMessage(this.formatMessage(entry.target.getName(), value, bonus), delay, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        // The notifier always receives false for critical here, even when the
                        // display shows a critical.
                        DamageNotifier.getInstance().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), false, value);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                // The update packet and effect 7021 go out once per call, at the first displayed
                // hit's target. 7021 matches the file loaded above.
                if (effectShown) continue;
                PacketSender.getInstance().playSkillSound(characterStats, delay);
                EffectManager.getInstance().playEffect(7021, entry.target.getPosition(), new Vector3(1.0f, 1.0f, 1.0f));
                EffectManager.getInstance().playSkillEffect(characterStats, entry.target.getPosition(), entry.target.getPosition(), time, effectFrames);
                effectShown = true;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Reports resisted status for kind 0 entries, then optionally sends an update.
     */
    public void applyResistEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            boolean updateNeeded = false;
            boolean messageShown = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 0) continue;
                EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 7: {
                        // The exclamation and resistance line appear once per call, however many
                        // targets resist.
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                            this.sendSkillMessage(ISFramework.getString("resistance_abnormal"), delay, true);
                            updateNeeded = true;
                            messageShown = true;
                        }
                        break;
                    }
                    case 5: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            this.sendSkillMessage(ISFramework.getString("resistance_abnormal"), delay, true);
                            updateNeeded = true;
                            messageShown = true;
                        }
                        break;
                    }
                    // Kind 9 requests the update but prints nothing.
                    case 9: {
                        updateNeeded = true;
                        break;
                    }
                    default:
                        break;
                }
                // The effect is drawn only when the caller's step is nonzero.
                if (characterStats.getStep() == 0) continue;
                EffectManager.getInstance().playSkillEffect(characterStats, entry.source.getPosition(), entry.target.getPosition(), time, delay);
            }
            // The update is sent once after the loop, with delay 0, and only if the rating is
            // nonzero.
            if (updateNeeded) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(characterStats, 0);
                }
                return;
            }
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.skillId);
            return;
        }
    }

    /**
     * Shows recovery numbers that apply to the player's current target.
     */
    public void showRecoveryEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            for (int i = 0; i < eventList.entries.size(); ++i) {
                int time = ((EventList.EventEntry)eventList.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(i)).value;
                if (((EventList.EventEntry)eventList.entries.get(i)).kind != 3) continue;
                // Zero and negative recovery values are not shown.
                if (value <= 0) continue;
                // The time field is matched against the player's target id here. Recovery is
                // always drawn at the player's position, never at an entry target.
                if (time != PlayerActor.getInstance().getTargetId()) continue;
                DamageEffect.showColoredNumber(PlayerActor.getInstance().getPosition(), -16776961, value, delay, (byte)1);
                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, characterStats.getLevel(), value);
            }
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.skillId);
            return;
        }
    }

    /**
     * Shows heal text for kind 0 entries, then always sends an update.
     */
    public void applyHeal(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            boolean messageShown = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 0) continue;
                EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 1: {
                        // Kinds 1 and 4 print a heal line and number for every target. The
                        // exclamation comes only before the first. Kind 5 adds the exclamation
                        // once but shows no number.
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        }
                        this.sendSkillMessage(ISFramework.getString("heal_hp_abit"), delay, true);
                        DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, value, delay, (byte)1);
                        messageShown = true;
                        break;
                    }
                    case 5: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        break;
                    }
                    case 4: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        }
                        this.sendSkillMessage(ISFramework.getString("heal_hp_abit"), delay, true);
                        DamageEffect.showColoredNumber(entry.target.getPosition(), -16711936, value, delay, (byte)1);
                        messageShown = true;
                        break;
                    }
                    default:
                        break;
                }
                // The effect is shown for every entry with a nonzero kind, including kinds the
                // switch ignores.
                EffectManager.getInstance().playSkillEffect(characterStats, entry.target.getPosition(), entry.target.getPosition(), time, delay);
            }
            // Sent with delay 0 after every completed loop, even when no entry matched.
            PacketSender.getInstance().playSkillSound(characterStats, 0);
            return;
        }
        catch (Exception e) {
            NativeConnection.reportError("skl = " + eventList.skillId);
            return;
        }
    }

    /**
     * Prints only the use exclamations. No numbers or effects are shown, and the skill is not
     * prepared first.
     */
    public void showDamageText(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                // Both kind 0 and kind 1 entries go to createTarget. There is no kind 0 skip here;
                // the switch default absorbs it. The exclamation repeats for every matching entry.
                if (kind != 0 && kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                switch (entry.kind) {
                    case 1: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        break;
                    }
                    case 5: {
                        this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Always sent once the loop finishes without an exception.
            PacketSender.getInstance().playSkillSound(characterStats, 0);
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.skillId);
        }
    }

    /**
     * Attack variant: critical and bonus are known before any hit is shown.
     */
    public void applyAttackEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            // A separate first pass collects the flags, so every hit uses them regardless of
            // order. Kind 7, not 4, marks critical here.
            boolean critical = false;
            boolean bonus = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                switch (kind) {
                    case 7: {
                        critical = true;
                        break;
                    }
                    case 40: {
                        bonus = true;
                        break;
                    }
                    default:
                        break;
                }
            }
            boolean updateSent = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 11: {
                        String message;
                        // If the source name or message cannot be built, the whole method returns.
                        // Remaining entries are skipped, and the update below is never sent if
                        // this was the first hit.
                        try {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            message = this.formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, critical, bonus);
                        }
                        catch (Exception e) {
                            return;
                        }
                        this.sendSkillMessage(message, delay, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        break;
                    }
                    case 10: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        // The camera angle is set again for every case 10 hit in the list.
                        GameHolder.getInstance().playFlash((byte)0, 180, (byte)125);
                        this.sendSkillMessage(this.formatDamageMessage(entry.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        DamageNotifier.getInstance().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), critical, value);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                // The update and the rotated effect happen once, for the first hit that gets past
                // the kind 0 check.
                if (!updateSent) {
                    PacketSender.getInstance().playSkillSound(characterStats, delay);
                    // the effect faces opposite to the source's heading
                    Vector3 dir = new Vector3(0.0f, entry.source.getRotation().y + 180.0f, 0.0f);
                    EffectManager.getInstance().playRotatedEffect(characterStats, entry.target.getPosition(), entry.target.getPosition(), dir, time, delay);
                    updateSent = true;
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Handles damage, status and kind 3 entries of one skill in a single pass, then sends at most
     * one update.
     */
    public void applyAllSkillEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            Vector messages = new Vector<>();
            boolean updateNeeded = false;
            boolean bonus = false;
            boolean messageShown = false;
            boolean critical = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                messages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages);
                if (kind == 4) {
                    critical = true;
                } else if (kind == 40) {
                    bonus = true;
                } else if (kind == 1) {
                    EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                    if (entry.kind != 0) {
                        // The per-hit result drives the message text. The display also ORs in the
                        // critical flag seen on earlier entries. The notifier always receives
                        // false.
                        boolean hitCritical = this.hasType7Entry(time, eventList);
                        switch (entry.kind) {
                            case 10: {
                                if (!messageShown) {
                                    // Here accumulated messages go out before the exclamation, and
                                    // only on the first case 10 hit. Messages gathered after that,
                                    // or for other kinds, are never sent by this method.
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                                    updateNeeded = true;
                                    messageShown = true;
                                }
                                this.sendSkillMessage(this.formatDamageMessage(entry.target.getName(), value, hitCritical, bonus), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)1, hitCritical || critical, bonus);
                                DamageNotifier.getInstance().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), false, value);
                                break;
                            }
                            case 11: {
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                                    updateNeeded = true;
                                    messageShown = true;
                                }
                                this.sendSkillMessage(this.formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, hitCritical, bonus), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)2, hitCritical || critical, bonus);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)15, hitCritical || critical, bonus);
                                updateNeeded = true;
                                break;
                            }
                            default:
                                break;
                        }
                        // The step is set on the object returned by copy(), not on characterStats.
                        // Later getStep() checks and the final update in this loop therefore still
                        // see the caller's step.
                        CharacterStats charCopy = characterStats.copy();
                        charCopy.setStep(7099);
                        EffectManager.getInstance().playSkillEffect(charCopy, entry.source.getPosition(), entry.target.getPosition(), time, delay);
                    }
                } else if (kind == 0) {
                    EffectEntry entry = this.createTarget(eventList.casterId, time, kind);
                    if (entry.kind != 0) {
                        switch (entry.kind) {
                            case 1: 
                            case 2: 
                            case 3: 
                            case 4: 
                            case 5: 
                            case 7: {
                                // Kind 5 shares the plain exclamation here, unlike
                                // applyResistEffects, which names the source.
                                if (messageShown) break;
                                this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                                updateNeeded = true;
                                messageShown = true;
                                break;
                            }
                            case 9: {
                                updateNeeded = true;
                                break;
                            }
                            default:
                                break;
                        }
                        if (characterStats.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(characterStats, entry.source.getPosition(), entry.target.getPosition(), time, delay);
                        }
                    }
                } else if (kind == 3 && time != eventList.casterId) {
                    Combatant retMon = ActorRegistry.getInstance().findActor(time);
                    if (characterStats.getStep() != 0) {
                        if (retMon != null) {
                            EffectManager.getInstance().playSkillEffect(characterStats, retMon.getPosition(), retMon.getPosition(), time, delay);
                        } else if (PlayerActor.getInstance().getTargetId() == time) {
                            EffectManager.getInstance().playSkillEffect(characterStats, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), time, delay);
                        }
                    }
                }
            }
            if (updateNeeded) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(characterStats, 0);
                }
                return;
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.skillId);
        }
    }

    /**
     * Damage with a movement effect, whose path comes from kind 21 and 22 entries.
     */
    public void applyMoveEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            Vector3 start = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 end = new Vector3(0.0f, 0.0f, 0.0f);
            Vector messages2 = new Vector<>();
            messages2.clear();
            this.prepareSkill(eventList);
            boolean critical = false;
            boolean bonus = false;
            // First pass: start and end come from kind 21 and 22 entries. If either is missing, it
            // stays at the origin. A later entry of the same kind overwrites an earlier one.
            for (int index = 0; index < eventList.entries.size(); ++index) {
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                switch (kind) {
                    case 7: {
                        critical = true;
                        break;
                    }
                    case 40: {
                        bonus = true;
                        break;
                    }
                    // x in the high 16 bits, z in the low 16 bits, both in 1/256 units
                    case 21: {
                        // Example: value 0x01800040 gives x = 0x0180 / 256 = 1.5 and z = 0x0040 /
                        // 256 = 0.25. The 65535 mask drops sign extension, so a negative value
                        // still yields halves between 0 and just under 256.
                        start.x = (value >> 16 & 65535) / 256.0f;
                        start.z = (value & 65535) / 256.0f;
                        break;
                    }
                    case 22: {
                        end.x = (value >> 16 & 65535) / 256.0f;
                        end.z = (value & 65535) / 256.0f;
                        break;
                    }
                    default:
                        break;
                }
            }
            boolean messageShown = false;
            boolean updateSent = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).targetId;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                messages2 = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages2);
                if (kind != 1) continue;
                EffectEntry entry2 = this.createTarget(eventList.casterId, time, kind);
                if (entry2.kind == 0) continue;
                switch (entry2.kind) {
                    case 11: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry2.source.getName(), characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        this.sendSkillMessage(this.formatDamageToFromMessage(entry2.source.getName(), entry2.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.showDamage(entry2.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        Monster monster = ActorRegistry.getInstance().findActor(eventList.casterId);
                        // With no monster for the skill id, this continue leaves the loop
                        // iteration. The update packet and the skill effect below are then skipped
                        // for this entry too, not just the movement effect.
                        if (monster == null) continue;
                        // The position is cloned before restoreUnit and playEffect and written
                        // back afterwards. The monster ends this entry where it was when the entry
                        // was handled.
                        Vector3 curPos = monster.getPosition().clone();
                        Vector3 offset = this.restoreUnit(monster, start, end);
                        // Example: start (0, 0) and end (3, 4) give 5, and playEffect receives 4.
                        // Points less than 1 apart give a negative distance.
                        float dist2 = (float)end.subtract(start).length();
                        Float firstExtra = 0.0f;
                        Float secondExtra = 0.0f;
                        float dir2 = monster.getRotation().y;
                        ActorRegistry.getInstance().startMove(eventList.casterId, delay, EffectType.EFFECT_SCHNELL_FANG, start, dist2 - 1.0f, dir2, offset, firstExtra, secondExtra);
                        monster.setPosition(curPos);
                        break;
                    }
                    case 10: {
                        if (!messageShown) {
                            this.sendAll(messages2);
                            messages2.clear();
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        this.sendSkillMessage(this.formatDamageMessage(entry2.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.showDamage(entry2.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        DamageNotifier.getInstance().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), critical, value);
                        Vector3 curPos = PlayerActor.getInstance().getPosition().clone();
                        this.restoreSelf(start, end);
                        float dist2 = (float)end.subtract(start).length();
                        float dir2 = PlayerActor.getInstance().getRotation().y;
                        Float firstExtra = 0.0f;
                        Float secondExtra = 0.0f;
                        // The player branch passes no offset, unlike the monster branch.
                        ActorRegistry.getInstance().startMove(eventList.casterId, delay, EffectType.EFFECT_SCHNELL_FANG, start, dist2 - 1.0f, dir2, firstExtra, secondExtra);
                        PlayerActor.getInstance().setPosition(curPos);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(entry2.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                if (!updateSent) {
                    PacketSender.getInstance().playSkillSound(characterStats, delay);
                    updateSent = true;
                }
                EffectManager.getInstance().playSkillEffect(characterStats, entry2.source.getPosition(), entry2.target.getPosition(), time, delay);
            }
            return;
        }
        catch (Exception e) {
            NativeConnection.reportError("skl = " + eventList.skillId);
            return;
        }
    }

    /* Plays the effects and messages of skill events. */
    /**
     * Plays a single-target attack. For each hit it writes a message, shows the damage number and
     * plays an effect turned toward the target.
     */
    public void playAttackEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean scaled = false;
            boolean crit = false;
            int startedAttacker = 0;
            int startedPlayer = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                // Every entry is offered to the alert list. Collected alerts go out only ahead of
                // the first kind-10 hit, so they are never sent if no such hit occurs.
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);

                        switch (effect.kind) {
                            case 10:
                                // The "uses skill" line is sent once, before the first hit line. A
                                // kind-11 hit that comes first sends the target-use line instead,
                                // and kind 10 then adds no header.
                                if (startedAttacker == 0) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;

                            default:
                                // A hit of any other kind skips the facing effect and the
                                // use-skill packet. It also leaves scaled and crit set, so they
                                // carry on to the next hit.
                                continue;
                        }

                        // Heading of the vector from target to source, measured from +z toward +x;
                        // adding 180 degrees below turns it to face from source to target.
                        // Example: source at z = 10 and target at the origin give atan2(0, 10) =
                        // 0, which becomes a yaw of 180.
                        double rotation = (float)Math.atan2((effect.source.getPosition().x - effect.target.getPosition().x), (effect.source.getPosition().z - effect.target.getPosition().z));
                        Vector3 aim = new Vector3(0.0f,(float)Math.toDegrees(rotation) + 180.0f,0.0f);
                        EffectManager.getInstance().playRotatedEffect(attacker, effect.source.getPosition(), effect.source.getPosition(), aim, delay, amount);

                        // The use-skill packet is sent once, after the first hit that is shown.
                        if (startedPlayer == 0) {
                            PacketSender.getInstance().playSkillSound(attacker, amount);
                            startedPlayer = 1;
                        }

                        // Modifier flags apply only to the next hit after them. Entries of kind 4
                        // or 40 must come before the hit they change, and are cleared once it is
                        // shown.
                        scaled = false;
                        crit = false;
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining entries and is logged with the skill name.
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Plays a skill on the caster's side. Only entries of kind 0 are used.
     */
    public void playSelfEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
       try {
            prepareSkill(events);

            boolean started = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                switch (eventType) {
                    case 0:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                started = true;
                                break;

                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                started = true;
                                break;

                            case 9:
                                started = true;
                                break;
                        }

                        // A step of 0 means no visual is played; the message is still sent.
                        if (attacker.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // The packet needs at least one recognised entry and a non-zero rating, and is always
            // sent with amount 0.
            if (started) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(attacker, 0);
                }
            }
       } catch (Exception e) {
           ErrorLogger.log(e, "skl = " + events.skillId);
       }
    }

    public void playGroupEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            Vector alerts = new Vector();
            alerts.clear();
            prepareSkill(events);

            boolean scaled = false;
            boolean crit = false;
            int startedAttacker = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                // Here pending alerts are flushed before every kind-10 hit, not
                                // only the first.
                                sendAll(alerts);
                                alerts.clear();

                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }
                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }
                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;
                        }

                        // Hits of unhandled kinds still play the target effect here, since there
                        // is no default branch.
                        EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        // When a combatant is found for the actor, a second effect plays at its
                        // position. The changed step goes on the result of copy(), not on
                        // attacker.
                        Combatant partner = ActorRegistry.getInstance().getSummonUnit(events.casterId, 0);
                        if (partner != null) {
                            CharacterStats copy = attacker.copy();
                            copy.setStep(7017);
                            EffectManager.getInstance().playSkillEffect(copy, partner.getPosition(), partner.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // Sent once after the loop, even when no hit was shown.
            PacketSender.getInstance().playSkillSound(attacker, amount);
        } catch (Exception e) {
            // Group and phantom-step errors go to the native error report, not to ErrorLogger.
            NativeConnection.reportError("skl = " + events.skillId);
        }
    }

    public void playPhantomStepEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            Vector3 from = new Vector3();
            Vector3 to = new Vector3();
            Vector alerts = new Vector();
            alerts.clear();
            prepareSkill(events);

            boolean scaled = false;
            boolean crit = false;

            // Positions are packed as two 16-bit fixed-point values (x high, z low).
            for (int i = 0; i < events.entries.size(); i++) {
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;

                switch (eventType) {
                    // Here the scale flag comes from kind 7, not kind 4.
                    case 7:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 21:
                        // Each coordinate is a 16-bit value with 8 fraction bits, so the range is
                        // 0 to just under 256. For example, value 0x0A000500 gives x = 0x0A00 /
                        // 256 = 10.0 and z = 0x0500 / 256 = 5.0. The mask after the shift drops
                        // sign extension, so a negative value still yields a non-negative x.
                        from.x = (float)(((value >> 16) & 0xffff) / 256.0f);
                        from.z = (float)((value & 0xffff) / 256.0f);
                        break;

                    case 22:
                        to.x = (float)(((value >> 16) & 0xffff) / 256.0f);
                        to.z = (float)((value & 0xffff) / 256.0f);
                        break;
                }
            }

            // Unlike the other methods, scaled and crit are not cleared after a hit. One flag
            // entry affects every hit in the list.
            boolean startedAttacker = false;
            boolean startedPlayer = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;

                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 1:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                if (!startedAttacker) {
                                    sendAll(alerts);
                                    alerts.clear();

                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = true;
                                }

                                sendSkillMessage(formatDamageMessage(effect.target.getName2(), value, scaled, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), scaled, value);

                                // The player's position is saved before restoreSelf and put back
                                // after the effect is spawned, so the player ends where it
                                // started.
                                Vector3 oldPosition = PlayerActor.getInstance().getPosition().clone();
                                restoreSelf(from, to);
                                float dist = (float)to.subtract(from).length();
                                float fixTurn = PlayerActor.getInstance().getRotation().y;
                                // The spawn parameter shrinks with the step length. A step from
                                // (0, 0) to (3, 4) has dist 5 and passes 7; a step longer than 12
                                // passes a negative value.
                                ActorRegistry.getInstance().startMove(events.casterId, 600, EffectType.EFFECT_PHANTOM_STEP, from, 12.0f - dist, fixTurn - 180.0f, effect.target.getPosition(), attacker);
                                PlayerActor.getInstance().setPosition(oldPosition);
                                break;

                            case 11:
                                if (!startedAttacker) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(effect.source.getName2(), effect.target.getName2(), value, scaled, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);

                                Monster monster = ActorRegistry.getInstance().findActor(events.casterId);
                                if (monster == null) {
                                    // A missing monster skips the rest of this entry: no use-skill
                                    // packet and no hit effect.
                                    continue;
                                }

                                // The monster's position is saved and restored around restoreUnit
                                // and the spawn, as for the player above.
                                Vector3 oldPos = monster.getPosition().clone();
                                Vector3 toward = restoreUnit(monster, from, to);
                                dist = (float)to.subtract(from).length();
                                fixTurn = monster.getRotation().y;
                                ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_PHANTOM_STEP, from, 16.0f - dist, fixTurn - 180.0f, toward, attacker);
                                monster.restorePosition(oldPos);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);

                                Monster boss = ActorRegistry.getInstance().findActor(events.casterId);

                                if (boss == null) {
                                    continue;
                                }

                                // Same as the kind-11 branch, with a base of 16 for the spawn
                                // parameter.
                                oldPos = boss.getPosition().clone();
                                toward = restoreUnit(boss, from, to);
                                dist = (float)to.subtract(from).length();
                                fixTurn = boss.getRotation().y;
                                ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_PHANTOM_STEP, from, 16.0f - dist, fixTurn - 180.0f, toward, attacker);
                                boss.restorePosition(oldPos);
                                break;
                        }

                        if (!startedPlayer) {
                            PacketSender.getInstance().playSkillSound(attacker, amount);
                            startedPlayer = true;
                        }

                        // The hit effect is played twice: once with the attacker's own step and
                        // once with a copy set to a fixed step.
                        EffectManager.getInstance().playSkillEffect(attacker, effect.source.getPosition(), effect.target.getPosition(), delay, amount);
                        CharacterStats copy = attacker.copy();
                        copy.setStep(7030);
                        EffectManager.getInstance().playSkillEffect(copy, effect.source.getPosition(), effect.target.getPosition(), delay, amount);
                        break;
                }
            }

        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.skillId);
        }
    }

    /**
     * prepareSkill is not called here and no modifier flags are read. Kinds 4, 7 and 1 all send
     * the same two lines.
     */
    public void playAnesysEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events)
    {
        try {
            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                switch (eventType) {
                    case 0:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 4:
                            case 7:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                sendSkillMessage(ISFramework.getString("skill_anesys"), amount, true);
                                break;

                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                sendSkillMessage(ISFramework.getString("skill_anesys"), amount, true);
                                break;
                        }

                        EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);

                        break;
                }
            }

            // Sent with amount 0 whether or not any entry matched.
            PacketSender.getInstance().playSkillSound(attacker, 0);
        } catch (Exception e)
        {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    public void playEffectFile(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            // The effect file name comes from the step. For example, step 12 loads
            // "effect_12.d4d".
            String effectFile = "effect_" + attacker.getStep() + ".d4d";

            boolean scaled = false;
            float fixDraw = 2.0f;
            // The load result is scaled by 100 and truncated. For example, 1.25 gives a start of
            // 125, which is passed to playEffectFull below.
            int start = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, fixDraw) * 100.0f);

            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean crit = false;
            int startedAttacker = 0;
            int startedPlayer = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                // A kind-0 entry for an actor other than the player's current target ends the
                // whole method. Later entries are not shown and no use-skill packet is sent.
                if (eventType == 0) {
                    if (events.casterId != PlayerActor.getInstance().getTargetId()) {
                        return;
                    }
                    // This entry also reaches the kind switch below, so its alerts are collected
                    // like any other entry's.
                    EffectManager.getInstance().playTimedEffect(attacker, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), null, null, delay, amount, start, delay);
                }

                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                if (startedAttacker == 0) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;
                        }

                        if (startedPlayer == 0) {
                            PacketSender.getInstance().playSkillSound(attacker, amount);
                            startedPlayer = 1;
                        }

                        // This effect gets 0.0f where the other calls pass amount.
                        EffectManager.getInstance().playSkillEffect(attacker, effect.source.getPosition(), effect.target.getPosition(), delay, 0.0f);
                        break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    public void movePlayerTo(Vector3 center, float xOffset, float zOffset) {
        // zOffset is the heading and xOffset the distance, in Vector3.fromAngle's order.
        Vector3 location = Vector3.fromAngle(center, zOffset, xOffset);
        PlayerActor.getInstance().setPosition(location);
        // The position reported is the one read after setPosition, not the requested location.
        NativeConnection.playerMove(PlayerActor.getInstance().getPosition().x, PlayerActor.getInstance().getPosition().z);
    }

    public void playDirectionalEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events)  {
        try {
            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean scaled = false;
            boolean crit = false;
            boolean started = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).targetId;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.casterId, delay, eventType);

                        switch (effect.kind) {
                            case 10:
                                if (!started) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    started = true;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);

                                break;

                            case 11:
                                if (!started) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    started = true;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;

                            default:
                                // As in playAttackEffects, another kind skips the visuals and
                                // keeps the modifier flags for the next hit.
                                continue;
                        }

                        // A step of 0 skips all five plays.
                        if (attacker.getStep() != 0) {
                            // Four plays start 3 units off the target along +x, -x, +z and -z, and
                            // one starts at the target itself. All five aim at the target.
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition().clone().add(new Vector3(3.0f, 0.0f, 0.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition().clone().add(new Vector3(-3.0f, 0.0f, 0.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition().clone().add(new Vector3(0.0f, 0.0f, 3.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition().clone().add(new Vector3(0.0f, 0.0f, -3.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playSkillEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // Sent once after the loop, even when no hit was shown.
            PacketSender.getInstance().playSkillSound(attacker, amount);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /*
     * Each apply method walks events.entries in order and reads target, value and kind from each entry.
     * Most of them report a caught exception together with the event id.
     */
    /**
     * Shows damage text, numbers and effects for kind-1 hits and kind-0 casts in a single pass.
     */
    public void applySkillEffects4(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            boolean hasKind40 = false;
            int sendPending = 0;
            int announced = 0;
            int hasKind4 = 0;
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(index), messages);
                boolean highlight = true;
                // The kind-4 and kind-40 flags are set as their entries are met. They only affect
                // hits later in list order, so the order of entries matters.
                if (kind == 4) {
                    hasKind4 = 1;
                } else if (kind == 40) {
                    hasKind40 = true;
                } else if (kind == 1) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    if (entry.kind != 0) {
                        boolean flagged = hasType7Entry(target, events);
                        switch (entry.kind) {
                            case 10: {
                                if (announced == 0) {
                                    // Messages collected so far are flushed only on the first
                                    // case-10 hit, before the skill announcement.
                                    sendAll(messages);
                                    messages.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatDamageMessage(entry.target.getName(), value, flagged, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 1, flagged || hasKind4 != 0, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, flagged, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 2, flagged || hasKind4 != 0, hasKind40);
                                break;
                            }
                            case 12: {
                                Vector3 position = entry.target.getPosition();
                                // The highlight is turned off only when the target has no type-7
                                // entry and no kind-4 entry has been seen yet.
                                if (!flagged && hasKind4 == 0) {
                                    highlight = false;
                                }
                                DamageEffect.showDamage(position, value, delay, (byte) 15, highlight, hasKind40);
                                break;
                            }
                            default:
                                break;
                        }
                        // The override skill id is set only on the object returned by copy(). This
                        // method never sets it on stats.
                        CharacterStats effectStats = stats.copy();
                        effectStats.setStep(7099);
                        EffectManager.getInstance().playSkillEffect(effectStats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                    }
                } else if (kind == 0) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        // Modes 1, 2, 3, 4, 5 and 7 announce the skill once and mark the packet as
                        // pending. Mode 9 marks it pending with no announcement. Other nonzero
                        // modes only reach the effect play below.
                        if (mode != 1 && mode != 2 && mode != 3 && mode != 4 && mode != 5 && mode != 7) {
                            if (mode == 9) {
                                sendPending = 1;
                            }
                        } else if (announced == 0) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            sendSkillMessage(ISFramework.getString("skill_simile"), delay, true);
                            sendPending = 1;
                            announced = 1;
                        }
                        if (stats.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(stats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                        }
                    }
                }
            }
            // The packet goes out only if a kind-0 entry set sendPending and the send flag is
            // nonzero. A cast made only of kind-1 entries sends nothing here.
            if (sendPending != 0) {
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(stats, 0);
                }
                return;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Handles buff casts. Kind-3 entries feed the effect delay, and kind-0 entries announce and
     * play the buff effect.
     */
    public void applyBuffEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                // Kind 3 is handled only when its target is the player's current target. A value
                // of 0 or less logs the end message, and that same value is still passed to
                // setDelay.
                if (kind == 3 && target == PlayerActor.getInstance().getTargetId()) {
                    if (value <= 0) {
                        String text = String.format(ISFramework.getString("format_skill_buff_end_effect"),
                                ISFramework.getString("buff_ashura_aura"));
                        ChatLog.getInstance().addMessage(8, 0, text);
                    }
                    BattleEffectHandler.getInstance().setDelay(value);
                }
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 5) {
                                sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            // On the caster's own use (mode 1), effects are reset before this
                            // entry's effect is played.
                            EffectManager.getInstance().clearEffects();
                        }
                        EffectManager effects = EffectManager.getInstance();
                        // Both ends of the buff effect are the target's position.
                        Vector3 from = entry.target.getPosition();
                        Vector3 to = entry.target.getPosition();
                        effects.playSkillEffect(stats, from, to, target, delay);
                    }
                }
            }
            // The packet is sent after every run of the loop, even when the list is empty.
            PacketSender.getInstance().playSkillSound(stats, 0);
            return;
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
            return;
        }
    }

    /**
     * Targeted damage. Each hit shows its own damage text and numbers, while the packet and the
     * effect go out only once.
     */
    public void applyTargetedEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            messages.clear();
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            int announced = 0;
            int sent = 0;
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(index), messages);
                if (kind == 40) {
                    hasKind40 = true;
                }
                if (kind == 4) {
                    hasKind4 = true;
                }
                if (kind == 1) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        switch (mode) {
                            case 10: {
                                if (announced == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                // This flushes the collected messages on every case-10 hit. It
                                // runs after the one-time announcement, so the announcement comes
                                // first in the log.
                                sendAll(messages);
                                messages.clear();
                                sendSkillMessage(formatMessage(entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 1, hasKind4, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 2, hasKind4, hasKind40);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 15, hasKind4, hasKind40);
                                break;
                            }
                            default:
                                break;
                        }
                        // The packet and the effect are sent once, on the first hit whose mode is
                        // nonzero. Both ends of the effect are the target's position.
                        if (sent == 0) {
                            PacketSender.getInstance().playSkillSound(stats, delay);
                            EffectManager.getInstance().playSkillEffect(stats, entry.target.getPosition(), entry.target.getPosition(), target, delay);
                            sent = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For the caster's own use, starts a snatch move toward the nearest monster, or straight back
     * when no monster qualifies.
     */
    public void applySnatchEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 5) {
                                sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            // The player's facing and position are saved before the move and
                            // written back after startMove in both branches.
                            float direction = PlayerActor.getInstance().getRotation().y;
                            Vector3 playerPosition = PlayerActor.getInstance().getPosition().clone();
                            Combatant nearest;
                            // The assignment to nearest comes last in the condition. That way,
                            // findNearest is only called when the manager is enabled and the
                            // config is neither locked nor paused.
                            if (MonsterManager.getInstance().isInBattle() && !ConfigManager.getInstance().isLocked()
                                    && !ConfigManager.getInstance().isPaused()
                                    && (nearest = MonsterManager.getInstance().findNearest(playerPosition)) != null) {
                                Vector3 destination = nearest.getPosition().clone();
                                // The angle points from the monster to the player in degrees,
                                // measured from the +z axis by atan2(dx, dz). Subtracting the sin
                                // and cos offsets places the destination 20 units past the monster
                                // on the far side. For example, with the player at z 0 and the
                                // monster at z 10, the angle is 180 degrees and the destination z
                                // is 10 + 20 = 30.
                                double angle = Math.toDegrees(Math.atan2(playerPosition.x - destination.x, playerPosition.z - destination.z));
                                double destinationX = destination.x;
                                double sin = Math.sin(Math.toRadians(angle));
                                double distance = 20.0F;
                                destination.x = (float) (destinationX - sin * distance);
                                destination.z = (float) (destination.z - Math.cos(Math.toRadians(angle)) * distance);
                                Vector3 start = nearest.getPosition().clone();
                                restoreSelf(start, destination);
                                ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 20.0F, (float) angle);
                                PlayerActor.getInstance().setPosition(playerPosition);
                                PlayerActor.getInstance().setRotation(direction);
                            } else {
                                Vector3 destination = playerPosition.clone();
                                double destinationX = destination.x;
                                double angle = direction;
                                // With no monster in reach, the destination is 6 units from the
                                // player, opposite to the facing direction. For example, at
                                // direction 0, z drops by 6. The move itself is started turned 180
                                // degrees from facing.
                                destination.x = (float) (destinationX - Math.sin(Math.toRadians(angle)) * 6.0);
                                destination.z = (float) (destination.z - Math.cos(Math.toRadians(angle)) * 6.0);
                                Vector3 start = PlayerActor.getInstance().getPosition().clone();
                                restoreSelf(start, destination);
                                ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 6.0F, direction - 180.0F);
                                PlayerActor.getInstance().setPosition(playerPosition);
                                PlayerActor.getInstance().setRotation(direction);
                            }
                        }
                        EffectManager.getInstance().playSkillEffect(stats, entry.target.getPosition(), entry.target.getPosition(), target, delay);
                    }
                }
            }
            // The packet is sent even when the list is empty or nothing matched. It is not sent
            // when an exception is caught.
            PacketSender.getInstance().playSkillSound(stats, 0);
            return;
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.skillId);
            return;
        }
    }

    /**
     * Damage variant with a camera shake on the first own hit. Case 11 only announces the skill.
     */
    public void applyDamageEffects2(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            messages.clear();
            boolean hasKind40 = false;
            int announced = 0;
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(index), messages);
                if (kind == 40) {
                    hasKind40 = true;
                }
                if (kind == 1) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        switch (mode) {
                            case 10:
                                if (announced == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    // The shake is started only on the first case-10 hit and only
                                    // when a shake object exists. reset() comes before the setters
                                    // so that they all apply to a fresh state.
                                    CameraShake shake = PlayerActor.getInstance().getCameraShake();
                                    if (shake != null) {
                                        shake.reset();
                                        shake.setAmplitude(0.05F);
                                        shake.setDuration(1000.0F);
                                        shake.setInterval(200.0F);
                                        shake.setActive(true);
                                    }
                                    announced = 1;
                                }
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                break;
                            case 12:
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 15, false, hasKind40);
                                break;
                            default:
                                // Unknown nonzero modes skip the effect play for that entry, not
                                // only the switch.
                                continue;
                        }
                        if (stats.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(stats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                        }
                    }
                }
            }
            // The packet is always sent after the loop, with the caller's delay. It is not sent
            // when an exception is caught.
            PacketSender.getInstance().playSkillSound(stats, delay);
            return;
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
            return;
        }
    }

    /**
     * Damage with movement. Start and end points come from kind-21 and kind-22 entries, and the
     * move mode comes from the kind-3 entry.
     */
    public void applyPositionalEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            Vector3 start = new Vector3(0.0F, 0.0F, 0.0F);
            Vector3 end = new Vector3(0.0F, 0.0F, 0.0F);
            // the movement mode is carried by the kind-3 entry
            int moveMode = -1;
            // The whole list is scanned before any hit is handled, so the move mode is known no
            // matter where the kind-3 entry sits. If there are several kind-3 entries, the last
            // one wins. If there are none, moveMode stays -1, and both move branches below are
            // skipped.
            for (int index = 0; index < events.entries.size(); index++) {
                EventList.EventEntry event = (EventList.EventEntry) events.entries.get(index);
                if (event.kind == 3) {
                    moveMode = event.value;
                }
            }
            NativeConnection.I2();
            int announced = 0;
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            int sent = 0;
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(index), messages);
                // kinds 21 and 22 carry x and z packed as two 16-bit fixed-point values
                switch (kind) {
                    case 21:
                        // Unpacks an unsigned 8.8 fixed-point pair: the high 16 bits hold x and
                        // the low 16 bits hold z, each divided by 256. For example, value
                        // 0x0A800300 gives x = 2688 / 256 = 10.5 and z = 768 / 256 = 3.0. Because
                        // of the & 0xffff mask, both values stay in 0 to just under 256 and are
                        // never negative.
                        start.x = (value >> 16 & 0xffff) / 256.0F;
                        start.z = (value & 0xffff) / 256.0F;
                        break;
                    case 22:
                        end.x = (value >> 16 & 0xffff) / 256.0F;
                        end.z = (value & 0xffff) / 256.0F;
                        break;
                    case 40:
                        hasKind40 = true;
                        break;
                    default:
                        if (kind == 4) {
                            hasKind4 = true;
                        }
                }

                if (kind == 1) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    if (entry.kind != 0) {
                        // This changes the caller's stats object in place, and the change runs
                        // again for every handled kind-1 entry. For example, skill id 300 with
                        // moveMode 1 becomes 10300 after one hit. The packet and the effect below
                        // use the changed id.
                        stats.setLevel(stats.getLevel() + moveMode * 10000);
                        switch (entry.kind) {
                            case 10: {
                                if (announced == 0) {
                                    sendAll(messages);
                                    messages.clear();
                                    // This runs only on the first case-10 hit of the cast,
                                    // together with the flush of the collected messages.
                                    GameHolder.getInstance().playFlash((byte) 1, 180, (byte) 125);
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatMessage(entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 1, hasKind4, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                // The player position is saved here and written back after
                                // startMove, so starting the move leaves the player's current
                                // position as it was.
                                Vector3 playerPosition = PlayerActor.getInstance().getPosition().clone();
                                // The distance is measured after restoreSelf has run on start and
                                // end.
                                restoreSelf(start, end);
                                float distance = (float) end.subtract(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = PlayerActor.getInstance().getRotation().y;
                                        ActorRegistry.getInstance().startMove(events.casterId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction);
                                    }
                                } else {
                                    float direction = PlayerActor.getInstance().getRotation().y - 180.0F;
                                    // This backs away by 16 minus the start-to-end distance,
                                    // turned 180 degrees from facing. A 10-unit span gives a
                                    // 6-unit move. The moveMode 1 branch instead moves distance
                                    // minus 1 in the facing direction, so a 10-unit span gives 9
                                    // units.
                                    ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction);
                                }
                                PlayerActor.getInstance().setPosition(playerPosition);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 2, hasKind4, hasKind40);
                                Monster monster = ActorRegistry.getInstance().findActor(events.casterId);
                                if (monster == null) {
                                    // If no monster is found for the owner, this skips the rest of
                                    // this entry, including the effect play and the one-time
                                    // packet send below.
                                    continue;
                                }
                                Vector3 monsterPosition = monster.getPosition().clone();
                                Vector3 moveTarget = restoreUnit(monster, start, end);
                                float distance = (float) end.subtract(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = monster.getRotation().y;
                                        ActorRegistry.getInstance()
                                                .startMove(events.casterId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction, moveTarget);
                                    }
                                } else {
                                    float direction = monster.getRotation().y - 180.0F;
                                    ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction, moveTarget);
                                }
                                monster.setPosition(monsterPosition);
                                break;
                            }
                            case 12: {
                                DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte) 15, hasKind4, hasKind40);
                                Monster monster = ActorRegistry.getInstance().findActor(events.casterId);
                                if (monster == null) {
                                    continue;
                                }
                                Vector3 monsterPosition = monster.getPosition().clone();
                                Vector3 moveTarget = restoreUnit(monster, start, end);
                                float distance = (float) end.subtract(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = monster.getRotation().y;
                                        ActorRegistry.getInstance()
                                                .startMove(events.casterId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction, moveTarget);
                                    }
                                } else {
                                    float direction = monster.getRotation().y - 180.0F;
                                    ActorRegistry.getInstance().startMove(events.casterId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction, moveTarget);
                                }
                                monster.setPosition(monsterPosition);
                                break;
                            }
                            default:
                                break;
                        }
                        EffectManager.getInstance().playSkillEffect(stats, entry.source.getPosition(), entry.target.getPosition(), target, 0);
                        // Only the first handled hit sends the packet. After every hit, the kind-4
                        // and kind-40 flags are cleared and delay drops to 0. So a flag only
                        // affects hits that come after the flag entry and before the next hit, and
                        // later hits show with no delay.
                        if (sent == 0) {
                            PacketSender.getInstance().playSkillSound(stats, 0);
                            hasKind4 = false;
                            hasKind40 = false;
                            delay = 0;
                            sent = 1;
                        } else {
                            hasKind4 = false;
                            hasKind40 = false;
                            delay = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.skillId);
        }
    }

    /**
     * Clone skill. It logs the remaining clone count carried in value.
     */
    public void applyBunshinEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            for (int index = 0; index < events.entries.size(); index++) {
                // Each kind-3 entry is given to addEvent as kind 0, with the same target and
                // value. The added kind is 0, so this loop never matches its own additions, even
                // though size() is read again on each pass.
                if (((EventList.EventEntry) events.entries.get(index)).kind == 3) {
                    events.addEvent((byte) 0, ((EventList.EventEntry) events.entries.get(index)).targetId, ((EventList.EventEntry) events.entries.get(index)).value);
                }
            }
            for (int index = 0; index < events.entries.size(); index++) {
                int target = ((EventList.EventEntry) events.entries.get(index)).targetId;
                int value = ((EventList.EventEntry) events.entries.get(index)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(index)).kind;
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.casterId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            // Modes 2 and 3 log a cast-on message. Modes 4 and 7 log the remaining
                            // count and update the clone count. Mode 1 does the same for the
                            // caster's own use. Every nonzero mode still plays the effect below.
                            if (mode != 2 && mode != 3) {
                                if (mode == 4 || mode == 7) {
                                    String header = formatTargetUseExclamation(entry.source.getName(), stats.getName());
                                    String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"),
                                            Integer.valueOf(value));
                                    ChatLog.getInstance().addMessage(8, 0, header + remaining, delay);
                                    GameHolder.getInstance().setCloneCount(value);
                                }
                            } else {
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), entry.target.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            String header = formatUseSkillExclamation(stats.getName());
                            String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"), Integer.valueOf(value));
                            ChatLog.getInstance().addMessage(8, 0, header + remaining, delay);
                            GameHolder.getInstance().setCloneCount(value);
                        }
                        EffectManager effects = EffectManager.getInstance();
                        float effectDelay = delay;
                        // The target delay is set before play, using the same delay converted to
                        // float.
                        effects.setTargetDelay(target, effectDelay);
                        EffectManager.getInstance().playSkillEffect(stats, entry.target.getPosition(), entry.target.getPosition(), target, effectDelay);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(stats, delay);
            return;
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
            return;
        }
    }

    // Shows skill effects, battle log messages and damage numbers for skill results.
    /**
     * Shows the cast for each type-0 entry, using a shared effect id loaded from the file for the
     * actor step. Any exception stops the remaining entries and the final packet, and only the
     * skill name is logged.
     */
    public void playSkillEffects(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            // Truncates toward zero, so 1.239 becomes 123. The same id is used for every effect in
            // the cast and for the packet at 106.
            int effectId = (int)(v * 100.0f);
            int statValue = 0;
            int skillId = 0;
            int addsBuff = 0;
            int index;
            // This first pass scans the whole list before anything is shown, so a type-43 entry
            // sets addsBuff for every target regardless of where it sits. If several type-3
            // entries exist, the last one sets statValue and skillId.
            for(index = 0; index < skillData.entries.size(); ++index) {
                switch(((EventList.EventEntry)skillData.entries.get(index)).kind) {
                    // Case 3 falls into default and breaks. Only case 43 is reached from nowhere
                    // else.
                    case 3:
                        statValue = ((EventList.EventEntry)skillData.entries.get(index)).value;
                        skillId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                    default:
                        break;
                    case 43:
                        addsBuff = 1;
                }
            }

            for(index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                // Only type-0 entries produce output in this loop. Other types matter only through
                // the flags from the first pass.
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1:
                            String msg = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(msg, delay, true);
                            this.sendSkillMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            // The buff line follows the draw log only when some entry in the list
                            // has type 43.
                            if (addsBuff != 0) {
                                this.sendSkillMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }

                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            // The stat is added only when both values are nonzero. It is added
                            // once for each kind-1 or kind-4 entry, so several matching targets
                            // add it several times.
                            if (statValue != 0 && skillId != 0) {
                                PlayerActor.getInstance().addStat(statValue, skillId);
                            }
                            break;
                        case 2:
                            // For kinds 2 and 3 the cast line is left out when the skill adds a
                            // buff, but the effect still plays.
                            if (addsBuff == 0) {
                                this.sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor1.getName()), delay, true);
                            }

                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 3:
                            if (addsBuff == 0) {
                                this.sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor1.getName()), delay, true);
                            }

                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 4:
                            this.sendSkillMessage(actor1.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            this.sendSkillMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            if (addsBuff != 0) {
                                this.sendSkillMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }

                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            if (statValue != 0 && skillId != 0) {
                                PlayerActor.getInstance().addStat(statValue, skillId);
                            }
                    }
                }
            }

            // This is sent once per call, even when no entry matched.
            PacketSender.getInstance().playSkillSound(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Prints the cast announcement once and shows an effect per target. Afterwards it may send an
     * effect packet with id 0.
     */
    public void showSkillMessages(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            boolean shouldSend = false;
            boolean messageShown = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        switch(effectEntry.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // messageShown limits the cast announcement to the first matching
                                // target, however many targets follow. Kind 9 requests the packet
                                // without printing anything.
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    this.sendSkillMessage(ISFramework.getString("skill_star_arts"), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 5:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 9:
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        // The effect is shown for every nonzero kind, including kinds with no
                        // case, as long as the actor step is nonzero.
                        if (actor1.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                    }
                }
            }

            if (shouldSend) {
                // The packet is sent only when at least one entry asked for it and the actor
                // rating is nonzero.
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(actor1, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Plays hit effects for type-0 entries. Only kind 1 adds a log line.
     */
    public void playSkillHitEffects(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        // Kind 1 plays its effect and then falls through to the shared break.
                        // Kinds 5 and 9 play the effect with no message.
                        case 1:
                            String message = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(message, delay, true);
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        default:
                            break;
                        case 5:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 9:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            // The packet is sent even when no entry produced an effect, including when the list is
            // empty.
            PacketSender.getInstance().playSkillSound(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Handles type-1 damage entries. Modifier entries such as types 3, 4, 23 and 40 change how
     * later hits are logged and drawn.
     */
    public void playDamageEffects(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            int extraDamage = 0;
            boolean hasType4Entry = false;
            boolean hasType40Entry = false;
            boolean messageShown = false;
            boolean effectSent = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                // Each entry is appended to messages before its own type is examined. Only what
                // has been gathered by the first kind-10 hit is flushed at 248; entries appended
                // after that stay in the vector and are not sent by this method.
                messages = this.appendSkillMessage((EventList.EventEntry)skillData.entries.get(index), messages);
                switch(type) {
                    case 3:
                        // The phase is set only when the caster is the player's current target.
                        if (skillData.casterId == PlayerActor.getInstance().getTargetId()) {
                            BattleEffectHandler.getInstance().setPhase(power);
                        }
                        break;
                    case 4:
                        hasType4Entry = true;
                        break;
                    case 23:
                        // There is a single pass, so a type-23 entry affects only type-1 entries
                        // that come after it in the list. A type-1 entry placed before it still
                        // sees extraDamage as 0.
                        extraDamage = power;
                        break;
                    case 40:
                        hasType40Entry = true;
                }

                if (type == 1) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        switch(effectEntry.kind) {
                            case 10:
                                // Worked example: power 500 with extraDamage 120 gives
                                // directDamage 380. The log shows 380 and 120 separately,
                                // DamageEffect shows the full 500, and the two notifications carry
                                // 380 and 120.
                                int directDamage = power - extraDamage;
                                if (!messageShown) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatMessage(effectEntry.target.getName(), directDamage, hasType40Entry), delay, true);
                                if (extraDamage > 0) {
                                    this.sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), extraDamage), delay, true);
                                }

                                // The display type is 1 for the caster's hits, 2 for kind 11 and
                                // 15 for kind 12. The flags reflect type-4 and type-40 entries
                                // seen so far.
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)1, hasType4Entry, hasType40Entry);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor1.getLevel(), false, directDamage);
                                // This second notification is sent for every kind-10 hit, even
                                // when extraDamage is 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, extraDamage);
                                break;
                            case 11:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    messageShown = true;
                                }

                                // Kind 11 hits are logged with both source and target names and
                                // are not reported to DamageNotifier.
                                this.sendSkillMessage(this.formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), power, hasType40Entry), delay, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)2, hasType4Entry, hasType40Entry);
                                break;
                            case 12:
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)15, hasType4Entry, hasType40Entry);
                                break;
                            default:
                                break;
                        }

                        // The effect packet goes out once per cast, on the first type-1 entry with
                        // a nonzero kind. That kind need not be 10, 11 or 12. Note that delay, not
                        // an effect id, is passed here.
                        if (!effectSent) {
                            PacketSender.getInstance().playSkillSound(actor1, delay);
                            effectSent = true;
                        }

                        // Any extra damage switches every later hit to the scaled effect, at 1.5
                        // on all three axes, with no delay.
                        if (extraDamage > 0) {
                            Vector3 scale = new Vector3(1.5F, 1.5F, 1.5F);
                            EffectManager.getInstance().playScaledEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, scale, targetId, 0.0F);
                        } else {
                            EffectManager.getInstance().playSkillEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, 0.0F);
                        }
                    }
                }
            }

        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    /**
     * Places the monster delta away from base in the heading scale, then applies movement as its
     * rotation.
     */
    public void setTransform(Monster mon, Vector3 base, float delta, float scale, Vector3 movement) {
        mon.setPosition(Vector3.fromAngle(base, scale, delta));
        mon.setRotation(movement);
    }

    /**
     * Combines cast announcements (type 0), damage hits (type 1) and effects on other targets
     * (type 3) in one pass.
     */
    public void playSkillAnimation(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            Vector messages = new Vector();
            boolean shouldSend = false;
            boolean hasType4Entry = false;
            boolean hasType40Entry = false;
            boolean messageShown = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                messages = this.appendSkillMessage((EventList.EventEntry)skillData.entries.get(index), messages);
                // The flags are raised before this entry's own switch, so an entry sees its own
                // type and every earlier one, but never later ones.
                if (type == 4) {
                    hasType4Entry = true;
                } else if (type == 40) {
                    hasType40Entry = true;
                }

                switch(type) {
                    case 0: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                        if (effectEntry.kind == 0) {
                            break;
                        }

                        switch(effectEntry.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 9:
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        if (actor1.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                        break;
                    }
                    case 1: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                        if (effectEntry.kind == 0) {
                            break;
                        }

                        // A type-7 entry for this target counts toward the damage display the same
                        // way a type-4 entry anywhere in the list does.
                        boolean hasType7 = this.hasType7Entry(targetId, skillData);
                        switch(effectEntry.kind) {
                            case 10:
                                if (!messageShown) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatDamageMessage(effectEntry.target.getName(), power, hasType7, hasType40Entry), delay, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)1, hasType7 || hasType4Entry, hasType40Entry);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor1.getLevel(), false, power);
                                break;
                            case 11:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatDamageToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), power, hasType7, hasType40Entry), delay, true);
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)2, hasType7 || hasType4Entry, hasType40Entry);
                                break;
                            case 12:
                                // Kind 12 draws the number only, with no log line, but it still
                                // asks for the packet.
                                DamageEffect.showDamage(effectEntry.target.getPosition(), power, delay, (byte)15, hasType7 || hasType4Entry, hasType40Entry);
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        // setStep is applied to the result of copy(), and actor1 itself is not
                        // modified here.
                        CharacterStats effectActor = actor1.copy();
                        effectActor.setStep(7099);
                        EffectManager.getInstance().playSkillEffect(effectActor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        break;
                    }
                    case 3:
                        // Entries that point back at the caster get no effect. Otherwise the
                        // registry is tried first. The player's own position is used only when the
                        // registry has no match and the player's target id equals targetId. Both
                        // ends of the effect are the same point.
                        if (targetId != skillData.casterId) {
                            Combatant found = ActorRegistry.getInstance().findActor(targetId);
                            if (actor1.getStep() != 0) {
                                if (found != null) {
                                    EffectManager.getInstance().playSkillEffect(actor1, found.getPosition(), found.getPosition(), targetId, delay);
                                } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                                    EffectManager.getInstance().playSkillEffect(actor1, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, delay);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            if (shouldSend) {
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(actor1, 0);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Shows a line for each kind-1 or kind-5 entry and an effect per target. Afterwards it may
     * send a packet with id 0.
     */
    public void showSkillCutin(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            this.prepareSkill(skillData);
            boolean shouldSend = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        // There is no once-only guard here, so every kind-1 or kind-5 entry prints
                        // its own line.
                        switch(effectEntry.kind) {
                            case 1:
                                this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                shouldSend = true;
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                            default:
                                break;
                            case 5:
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                shouldSend = true;
                                break;
                            case 9:
                                shouldSend = true;
                        }

                        if (actor1.getStep() != 0) {
                            // Unlike the other methods, both ends of the effect use the target
                            // position.
                            EffectManager.getInstance().playSkillEffect(actor1, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                    }
                }
            }

            if (shouldSend) {
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(actor1, 0);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * This is like playSkillEffects, but kinds 1 and 4 also start a camera shake with intensity
     * 0.05, duration 1000 and decay 200.
     */
    public void playEffectsWithShake(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1: {
                            this.sendSkillMessage(actor1.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            CameraShake cam = PlayerActor.getInstance().getCameraShake();
                            // The player may have no camera shake, and then only the message and
                            // effect play. reset() comes first so a shake still running does not
                            // carry its state into this one.
                            if (cam != null) {
                                cam.reset();
                                cam.setAmplitude(0.05f);
                                cam.setDuration(1000.0f);
                                cam.setInterval(200.0f);
                                cam.setActive(true);
                            }
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        }
                        case 2:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 3:
                        // Kind 3 and unlisted kinds show nothing.
                        default:
                            break;
                        case 4: {
                            this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                            CameraShake cam = PlayerActor.getInstance().getCameraShake();
                            if (cam != null) {
                                cam.reset();
                                cam.setAmplitude(0.05f);
                                cam.setDuration(1000.0f);
                                cam.setInterval(200.0f);
                                cam.setActive(true);
                            }
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        }
                        case 5:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            PacketSender.getInstance().playSkillSound(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /**
     * Plays the same per-kind effects as playSkillHitEffects.
     */
    public void playSkillEffectsWithDuration(boolean flag, boolean extraFlag, int delay, CharacterStats actor1, Combatant combatant, EventList skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);
            // Here prepareSkill runs after the effect file is loaded, while the other methods that
            // call it run it first.
            this.prepareSkill(skillData);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((EventList.EventEntry)skillData.entries.get(index)).targetId;
                int power = ((EventList.EventEntry)skillData.entries.get(index)).value;
                byte type = ((EventList.EventEntry)skillData.entries.get(index)).kind;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1:
                            String message = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(message, delay, true);
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        default:
                            break;
                        case 5:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 9:
                            EffectManager.getInstance().playTimedEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            PacketSender.getInstance().playSkillSound(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    /*
     * Turns a skill's event list into chat lines, damage popups, visual effects and the outgoing skill
     * packet; each apply method handles one skill family and reports any exception with the skill name
     * instead of letting it escape.
     */
    /**
     * Result of createTarget for one event; source and target start as fresh Combatant objects and
     * kind holds createTarget's code.
     */

    // Skills

    public void applyInstantSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            EffectManager impactManager;
            Vector3 startingPosition, endingPosition;
            EffectEntry entry;

            for (int i = 0 ; i < events.entries.size() ; i++) {
                int targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                int significantValue = ((EventList.EventEntry) events.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                // Only kind-0 entries are handled; one whose createTarget code is 0 is skipped
                // without an effect.
                if (kind != 0) continue;

                entry = createTarget(
                    events.casterId, targetId, kind);
                switch (entry.kind) {
                case 0:
                    continue;
                case 1:
                case 4:
                case 7:
                    // Codes 1, 4 and 7 print the use line and the skill_yoaregu string; other
                    // nonzero codes still play the effect without a line.
                    sendSkillMessage(formatUseSkillExclamation(
                                         info.getName()),
                                     defaultDamageDelayMs, true);
                    sendSkillMessage(ISFramework.getString("skill_yoaregu"),
                                     defaultDamageDelayMs, true);
                    break;
                default:
                    break;
                }

                impactManager = EffectManager.getInstance();
                startingPosition = entry.target.getPosition();
                endingPosition = entry.target.getPosition();
                impactManager.playSkillEffect(info, startingPosition, endingPosition, targetId, defaultDamageDelayMs);
            }

            // Sent without delay once per call, whether or not any entry matched.
            PacketSender.getInstance().playSkillSound(info, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Damage skill that adds three flames around each monster hit; a kind-23 entry carries the
     * phantom flame share of the damage.
     */
    public void applyProjectileSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);

            Vector messages = new Vector();
            boolean skillMessageSent, isChat, isCritical;
            int golems, value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            skillMessageSent = false;
            isChat = false;
            isCritical = false;
            golems = 0;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 23:
                    // Kept for later entries; hits listed before the kind-23 entry subtract
                    // nothing.
                    golems = value;
                    break;
                case 40:
                    isCritical = true;
                    break;
                default:
                    break;
                }

                if (kind != 1)
                    continue;

                entry = createTarget(events.casterId, targetId, kind);
                // entry.kind is the code from createTarget, not the event kind; a kind-1 event
                // maps to 10, 11 or 12 here, and any other code skips the rest of the entry.
                switch (entry.kind) {
                case 10:
                    if (!skillMessageSent) {
                        // Lines queued by appendSkillMessage are flushed only here, on the first
                        // kind-10 hit, ahead of the use line.
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(
                                             info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    // the message shows the damage without the phantom flame part
                    sendSkillMessage(formatMessage(entry.target.getName(), value - golems, isCritical),
                                     defaultDamageDelayMs, true);

                    if (golems > 0)
                        sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), golems),
                                         defaultDamageDelayMs, true);

                    // The popup shows the full value including the phantom flame part; with value
                    // 500 and 120 from a kind-23 entry, the chat reads 380, then a 120 phantom
                    // line, and the popup shows 500.
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 15, isChat, isCritical);
                    break;
                default:
                    continue;
                }

                // Flames are only drawn for a nonzero step and a target found in MonsterManager;
                // the damage lines and popup above are already out either way.
                if (info.getStep() == 0) continue;

                BattleSession enemyActor;
                enemyActor =
                    MonsterManager.getInstance().findMonster(targetId);
                if (enemyActor == null) continue;

                Vector3 startingPosition = new Vector3(0.0f, 0.0f, 0.0f);
                Vector3 endingPosition;
                // Flames sit one unit beyond the monster's size, at 0, 120 and 240 degrees around
                // the target, started 0, 300 and 600 ms after the default delay.
                int radius = enemyActor.getRadius() + 1;

                // First flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 0.0f;
                // Angle 0 offsets along +z; with size 2, so radius 3, the 120 degree flame lands
                // about 2.6 along x and -1.5 along z from the target.
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                // startingPosition is reused as the rotation; adding 180 turns each flame to face
                // back toward the target.
                startingPosition.y += 180;

                // Each call gets startingPosition.clone(), so the next flame's rewrite of y does
                // not reach the rotation already passed.
                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, defaultDamageDelayMs);

                // Second flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 120.0f;
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                startingPosition.y += 180;

                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, 300 + defaultDamageDelayMs);

                // Third flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 240.0f;
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                startingPosition.y += 180;

                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, 600 + defaultDamageDelayMs);
            }

            // Sent once after all entries, even when no entry was a hit.
            PacketSender.getInstance().playSkillSound(info, defaultDamageDelayMs);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Damage skill that also reads stone-skin HP and max HP for the player's current target and
     * stores them once both are known.
     */
    public void applyStoneSkinSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);

            Vector messages = new Vector();
            boolean shouldSendOwnerSkillMessage, skillMessageSent, isChat, isCritical, hasType7;
            int stoneHP, stoneMaxHP;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;
            String message;

            skillMessageSent = false;
            shouldSendOwnerSkillMessage = false;
            isChat = false;
            isCritical = false;
            // -1 marks a value not received; 0 is a valid HP, so the check after the loop tests
            // for at least 0.
            stoneHP = -1;
            stoneMaxHP = -1;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                case 14:
                    // Only the player's current target's stone-skin values are kept; the GM line
                    // echoes them when the player flag is enabled.
                    if (PlayerActor.getInstance().getTargetId() == targetId) {
                        stoneHP = ((EventList.EventEntry) events.entries.get(i)).value;

                        if (PlayerActor.getInstance().isFlagEnabled())
                            ChatLog.getInstance().addMessage(
                                4, 0,
                                "GM: stoneSkinHP: " + stoneHP);
                    }
                    break;
                case 15:
                    if (PlayerActor.getInstance().getTargetId() == targetId) {
                        stoneMaxHP = ((EventList.EventEntry) events.entries.get(i)).value;
                
                        if (PlayerActor.getInstance().isFlagEnabled())
                            ChatLog.getInstance().addMessage(
                                4, 0,
                                "GM: stoneSkinMaxHP: " + stoneMaxHP);
                    }
                    break;
                }

                if (kind == 1) {
                    entry = createTarget(
                        events.casterId, targetId, kind);

                    if (entry.kind == 0) continue;

                    // hasType7 is passed where the chat flag goes, so it alone also switches the
                    // popup to the chat form.
                    hasType7 = hasType7Entry(targetId, events);
                    switch (entry.kind) {
                    case 10:
                        if (!skillMessageSent) {
                            sendAll(messages);
                            messages.clear();

                            sendSkillMessage(formatUseSkillExclamation(
                                                 info.getName()),
                                             defaultDamageDelayMs, true);
                            skillMessageSent = true;
                            shouldSendOwnerSkillMessage = true;
                        }

                        sendSkillMessage(formatDamageMessage(
                                             entry.target.getName(), value,
                                             hasType7, isCritical),
                                         defaultDamageDelayMs, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)1, hasType7 || isChat, isCritical);

                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                        break;
                    case 11:
                        if (!skillMessageSent) {
                            sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                             defaultDamageDelayMs, true);
                            skillMessageSent = true;
                            shouldSendOwnerSkillMessage = true;

                        }

                        sendSkillMessage(formatDamageToFromMessage(
                                             entry.source.getName(), entry.target.getName(),
                                             value, hasType7, isCritical),
                                         defaultDamageDelayMs, true);
                        DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)2, hasType7 || isChat, isCritical);
                        break;
                    case 12:
                        DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)15, hasType7 || isChat, isCritical);
                        shouldSendOwnerSkillMessage = true;
                        break;
                    }

                    // setStep goes to info.copy() rather than info; this 7099 effect plays for
                    // every hit whose code is not 0, including codes other than 10 to 12.
                    CharacterStats effectInfo = info.copy();
                    effectInfo.setStep(7099);

                    EffectManager.getInstance().playSkillEffect(effectInfo, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                } else if (kind == 0) {
                    entry = createTarget(
                        events.casterId, targetId, kind);

                    switch (entry.kind) {
                    case 0:
                        continue;
                    case 9:
                        shouldSendOwnerSkillMessage = true;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        if (!skillMessageSent) {
                            message = formatUseSkillExclamation(info.getName());
                            shouldSendOwnerSkillMessage = true;
                            sendSkillMessage(message, defaultDamageDelayMs, true);
                            skillMessageSent = true;
                        }
                        break;
                    }

                    // A step of 0 leaves kind-0 entries with their messages but no effect.
                    if (info.getStep() != 0)
                        EffectManager.getInstance().playSkillEffect(info, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                } else if (kind == 3 && targetId != events.casterId) {
                    Combatant localCombatant;
                    localCombatant = ActorRegistry.getInstance().findActor(targetId);

                    if (info.getStep() == 0) continue;

                    if (localCombatant != null) {
                        EffectManager.getInstance().playSkillEffect(info, localCombatant.getPosition(), localCombatant.getPosition(), targetId, defaultDamageDelayMs);
                    } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                        EffectManager.getInstance().playSkillEffect(info, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, defaultDamageDelayMs);
                    }
                }
            }

            // The packet needs at least one entry that set the flag and a nonzero rating, and goes
            // out without delay.
            if (shouldSendOwnerSkillMessage && info.getRating() != 0)
                PacketSender.getInstance().playSkillSound(info, 0);

            // Applied after the loop so the order of the kind-14 and kind-15 entries does not
            // matter, and only when both arrived.
            if (stoneHP >= 0 && stoneMaxHP >= 0)
                PlayerActor.getInstance().setStoneSkinHp(stoneHP, stoneMaxHP);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Damage skill whose chat and critical flags hold for the whole event list.
     */
    public void applyDamageSkill4(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            Vector messages = new Vector();
            boolean shouldSendOwnerSkillMessage, skillMessageSent, isChat, isCritical;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            prepareSkill(events);

            skillMessageSent = false;
            shouldSendOwnerSkillMessage = false;
            isChat = false;
            isCritical = false;
            // A first pass reads the flags from all entries so they apply to every hit regardless
            // of order; here the chat flag comes from kind 7, not kind 4.
            for (int i = 0 ; i < events.entries.size() ; i++) {
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                switch (kind) {
                case 7:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }
            }

            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                if (kind != 1) continue;

                entry = createTarget(events.casterId, targetId, kind);

                switch (entry.kind) {
                case 0:
                    continue;
                case 10:
                    if (!skillMessageSent) {
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(
                                             info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatDamageMessage(entry.target.getName(), value, isChat, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 1, isChat, isCritical);

                    // isChat is also passed to the notifier here, where the other skills pass
                    // false.
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), isChat, value);

                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, isChat, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 15, isChat, isCritical);
                    break;
                }

                // Plays for every hit whose code is not 0, codes other than 10 to 12 included, and
                // marks the packet as due.
                EffectManager.getInstance().playSkillEffect(info, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                shouldSendOwnerSkillMessage = true;
            }

            if (shouldSendOwnerSkillMessage)
                PacketSender.getInstance().playSkillSound(info, defaultDamageDelayMs);
        } catch (Exception e) {
            // Only the skill name is reported; the exception itself is not passed on.
            NativeConnection.reportError("skl = " + events.skillId);
        }
    }

    /**
     * Area damage skill that plays the effect on each target and sends the packet at the first
     * hit.
     */
    public void applyAreaSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector();

            boolean ownerSkillPacketSent, skillMessageSent, isChat, isCritical;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            skillMessageSent = false;
            ownerSkillPacketSent = false;
            isChat = false;
            isCritical = false;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }

                if (kind != 1) continue;

                entry = createTarget(events.casterId, targetId, kind);

                switch (entry.kind) {
                case 10:
                    if (!skillMessageSent) {
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatMessage(entry.target.getName(), value, isCritical), defaultDamageDelayMs, true);
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.showDamage(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)15, isChat, isCritical);
                    break;
                default:
                    continue;
                }

                // The effect starts and ends at the target rather than travelling from the source.
                EffectManager.getInstance().playSkillEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);

                // The packet goes out once, at the first hit, with the default delay; a skill with
                // no hits sends none.
                if (!ownerSkillPacketSent) {
                    PacketSender.getInstance().playSkillSound(info, defaultDamageDelayMs);
                    ownerSkillPacketSent = true;
                }
                // Flags are cleared after each drawn hit, so a kind-4 or kind-40 entry affects
                // only the next hit; entries skipped by the default case leave them set.
                isChat = false;
                isCritical = false;
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    public void applyTargetedInstantSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            EffectEntry entry;

            for (int i = 0 ; i < events.entries.size() ; i++) {
                int targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                int significantValue = ((EventList.EventEntry) events.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                if (kind != 0) continue;

                entry = createTarget(
                    events.casterId, targetId, kind);
                switch (entry.kind) {
                case 0:
                    continue;
                // Code 1 prints the plain use line and code 5 names the user; other nonzero codes
                // play the effect without a line.
                case 1:
                    sendSkillMessage(formatUseSkillExclamation(
                                         info.getName()),
                                     defaultDamageDelayMs, true);
                    break;
                case 5:
                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                     defaultDamageDelayMs, true);
                    break;
                default:
                    break;
                }

                EffectManager.getInstance().playSkillEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
            }

            // Sent without delay once per call, whether or not any entry matched.
            PacketSender.getInstance().playSkillSound(info, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + events.skillId);
        }
    }

    /**
     * Damage skill whose hits are spread over waves set by kind-29 entries, each wave shown later
     * than the one before.
     */
    public void applyWaveSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            Vector messages = new Vector();
            prepareSkill(events);

            // the effect is played once per wave
            boolean[] waveEffectPlayed = new boolean[Math.max(1, events.entries.size() / 2)];
            boolean isChat, isCritical;
            int wave, value, targetId, delay;
            byte kind;
            EffectEntry entry;
            String message;

            // wave, isChat and isCritical are never reset inside the loop, so a kind-29, kind-4 or
            // kind-40 entry applies to every hit that follows it until the next such entry.
            wave = 0;
            isChat = false;
            isCritical = false;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 3:
                    if (events.casterId == PlayerActor.getInstance().getTargetId()) {
                        // Kept only when the owner is the player's current target.
                        PlayerActor.getInstance().skillValue = value;
                        PlayerActor.getInstance().setUpdated(true);
                    }
                    break;
                case 4:
                    isChat = true;
                    break;
                case 29:
                    wave = value;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }

                if (kind != 1) continue;

                entry = createTarget(events.casterId, targetId, kind);

                if (entry.kind == 0) continue;

                // each later wave is shown 900 ms after the previous one
                delay = wave * 900 + defaultDamageDelayMs;

                switch (entry.kind) {
                case 10:
                    // Queued lines go out before the hit line; in wave 0 they use no delay at all,
                    // while in later waves they are delayed to the same time as their hit.
                    for (int j = 0 ; j < messages.size() ; j++) {
                        if (wave == 0) {
                            sendSkillMessage((String) messages.get(j), 0, true);
                        } else {
                            sendSkillMessageDelayed((String) messages.get(j), delay, true);
                        }
                    }
                    messages.clear();

                    message = formatMessage(entry.target.getName(), value, isCritical);
                    if (wave == 0) {
                        sendSkillMessage(message, defaultDamageDelayMs, true);
                    } else {
                        sendSkillMessageDelayed(message, delay, true);
                    }

                    DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    PlayerActor.getInstance().lastSkillLevel = info.getLevel();
                    // Runs on every owner hit, not once per skill.
                    app.item.ui.SceneManager.changeScene(0);
                    break;
                case 11:
                    message = formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical);
                    if (wave == 0) {
                        sendSkillMessage(message, defaultDamageDelayMs, true);
                    } else {
                        sendSkillMessageDelayed(message, delay, true);
                    }

                    DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.showDamage(entry.target.getPosition(), value, delay, (byte)15, isChat, isCritical);
                    break;
                default:
                    break;
                }

                // Only the first hit of each wave plays the skill effect, at that hit's target and
                // delay; other targets in the same wave get only their damage popup.
                if (!waveEffectPlayed[wave]) {
                    waveEffectPlayed[wave] = true;
                    EffectManager.getInstance().playSkillEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, delay);
                }
            }

            PacketSender.getInstance().playSkillSound(info, defaultDamageDelayMs);
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.skillId);
        }
    }

    /**
     * Walks the entries in order. Type 4 and 40 entries set display flags, and each type 1 entry
     * is resolved through createTarget and shown according to its result code.
     */
    public void applyDamageSkill5(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            Vector msgVec = new Vector();
            msgVec.clear();
            prepareSkill(data);
            boolean notDel = false;
            boolean notCancelDefence = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int monsterId = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                msgVec = appendSkillMessage((EventList.EventEntry) data.entries.get(i), msgVec);
                // The flags are set while walking the list and never cleared, so a type 4 or 40
                // entry only affects hits that come after it.
                if (type == 4) {
                    notDel = true;
                } else if (type == 40) {
                    notCancelDefence = true;
                }
                if (type == 1) {
                    EffectEntry target = createTarget(data.casterId, monsterId, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10:
                                // Buffered messages are flushed on every result 10 hit, before
                                // that hit's own lines. Result 11 and 12 hits leave the buffer as
                                // it is.
                                sendAll(msgVec);
                                msgVec.clear();
                                if (!endMsg) {
                                    sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatMessage(target.target.getName(), dmg, notCancelDefence), id, true);

                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 1, notDel, notCancelDefence);
                                // Only result 10 hits are reported to the damage notifier.
                                DamageNotifier.getInstance().notifyDamage(monsterId, DamageNotifier.DamageType.SKILL_DAMAGE, character.getLevel(), false, dmg);
                                break;
                            case 11:
                                if (!endMsg) {
                                    sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatToFromMessage(target.source.getName(), target.target.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 2, notDel, notCancelDefence);
                                break;
                            case 12:
                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 15, notDel, notCancelDefence);
                                break;
                        }
                        // Runs for any nonzero result, including codes that the switch does not
                        // handle.
                        EffectManager.getInstance().playSkillEffect(character, target.target.getPosition(), target.target.getPosition(), monsterId, id);
                    }
                }
            }
            // Sent exactly once per call, even when no entry hits. An exception thrown earlier
            // skips it.
            PacketSender.getInstance().playSkillSound(character, id);
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + data.skillId);
        }
    }

    /**
     * No header guard here: each resolved target with result 1 or 5 repeats the header lines.
     */
    public void applyBuffSkill4(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        int i = 0;
        try {
            while (i < data.entries.size()) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                if (type == 0 || type == 1) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    if (target.kind != 0) {
                        if (target.kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                            sendSkillMessage(ISFramework.getString("skill_blood_lust_add_buff"), id, true);
                        } else if (target.kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                        }
                        EffectManager.getInstance().playSkillEffect(character, target.target.getPosition(), target.target.getPosition(), dstID, id);
                    }
                }
                i++;
            }
            // Sent with 0 once per call, whether or not any target resolved.
            PacketSender.getInstance().playSkillSound(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    /**
     * Resolves type 0 and 1 entries. Exceptions are swallowed without logging.
     */
    public void applyDebuffSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        int i = 0;
        int count2 = 0;
        try {
            while (i < data.entries.size()) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                if (type == 0 || type == 1) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                break;
                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                break;
                            case 11:
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                sendSkillMessage(formatDamageToFrom(target.source.getName(), target.target.getName(), dmg), id, true);
                                DamageEffect.showColoredNumber(target.target.getPosition(), -1, dmg, id, (byte) 2);
                                break;
                        }
                        // Result codes 1 and 5 produce messages but no effect, and 10 and 12
                        // produce an effect but no message; only 11 does both.
                        switch (target.kind) {
                            case 10:
                            case 11:
                            case 12:
                                EffectManager.getInstance().playSkillEffect(character, target.target.getPosition(), target.target.getPosition(), dstID, id);
                                break;
                        }
                        // The packet is sent at most once, on the first target with a nonzero
                        // result. If no target resolves, nothing is sent.
                        if (count2 == 0) {
                            PacketSender.getInstance().playSkillSound(character, 0);
                            count2++;
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The native position is reset before any entry is read.
     */
    public void applyMoveAttackSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            Vector msgVec = new Vector();
            msgVec.clear();
            prepareSkill(data);
            Vector3 recode_player = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 recode_monster = new Vector3(0.0f, 0.0f, 0.0f);
            NativeConnection.resetPosition();
            boolean notDel = false;
            boolean notCancelDefence = false;
            boolean atkFlag = false;
            boolean endMsg = false;
            // Type 21 and 22 entries must come before the type 1 hits that use them; a hit
            // processed earlier moves with the coordinates still at (0, 0, 0).
            for (int i = 0; i < data.entries.size(); i++) {
                int monsterId = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                msgVec = appendSkillMessage((EventList.EventEntry) data.entries.get(i), msgVec);
                switch (type) {
                    case 3:
                        // skillValue is written only when the caster is the local player.
                        if (data.casterId == PlayerActor.getInstance().getTargetId()) {
                            PlayerActor.getInstance().skillValue = dmg;
                            PlayerActor.getInstance().setUpdated(true);
                            break;
                        }
                        break;
                    case 4:
                        notDel = true;
                        break;
                    // the upper and lower 16 bits hold x and z in 1/256 units
                    case 21:
                        // Example: dmg = 0x0A801400 gives x = 0x0A80 / 256 = 2688 / 256 = 10.5 and
                        // z = 0x1400 / 256 = 5120 / 256 = 20.0. The masks make both halves
                        // unsigned, so each coordinate lies in 0 to just under 256.
                        recode_player.x = ((float) ((dmg >> 16) & 65535)) / 256.0f;
                        recode_player.z = ((float) (65535 & dmg)) / 256.0f;
                        break;
                    case 22:
                        recode_monster.x = ((float) ((dmg >> 16) & 65535)) / 256.0f;
                        recode_monster.z = ((float) (65535 & dmg)) / 256.0f;
                        break;
                    case 40:
                        notCancelDefence = true;
                        break;
                }
                if (type == 1) {
                    EffectEntry target = createTarget(data.casterId, monsterId, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10:
                                if (!endMsg) {
                                    // Here the buffer is flushed only once, together with the
                                    // header on the first result 10 hit. Messages appended after
                                    // that are not sent by this method.
                                    sendAll(msgVec);
                                    msgVec.clear();
                                    sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatMessage(target.target.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 1, notDel, notCancelDefence);
                                DamageNotifier.getInstance().notifyDamage(monsterId, DamageNotifier.DamageType.SKILL_DAMAGE, character.getLevel(), false, dmg);
                                // restoreSelf runs before the move, so the move starts from the
                                // restored state. The player is placed 4.0 from the packed monster
                                // position, facing the source's y rotation turned by 180.
                                restoreSelf(recode_player, recode_monster);
                                movePlayerTo(recode_monster, 4.0f, target.source.getRotation().y - 180.0f);
                                // skillLevel is copied only when syncLevelMode is nonzero.
                                if (GameConfig.syncLevelMode != 0) {
                                    PlayerActor.getInstance().skillLevel = character.getLevel();
                                }
                                GameHolder.getInstance().playFlash((byte) 1, 180, (byte) 125);
                                break;
                            case 11:
                                if (!endMsg) {
                                    sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatToFromMessage(target.source.getName(), target.target.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 2, notDel, notCancelDefence);
                                // The monster is looked up by data.casterId, not by the hit's monsterId.
                                // When none is found, continue moves to the next entry, skipping
                                // both the packet send and the effect for this hit.
                                Monster Monster = ActorRegistry.getInstance().findActor(data.casterId);
                                if (Monster == null) {
                                    continue;
                                }
                                Vector3 restore = restoreUnit(Monster, recode_player, recode_monster);
                                setTransform(Monster, recode_monster, 4.0f, Monster.getRotation().y - 180.0f, restore);
                                break;
                            case 12:
                                DamageEffect.showDamage(target.target.getPosition(), dmg, id, (byte) 15, notDel, notCancelDefence);
                                Monster Monster2 = ActorRegistry.getInstance().findActor(data.casterId);
                                if (Monster2 == null) {
                                    continue;
                                }
                                Vector3 restore2 = restoreUnit(Monster2, recode_player, recode_monster);
                                setTransform(Monster2, recode_monster, 4.0f, Monster2.getRotation().y - 180.0f, restore2);
                                break;
                        }
                        // Sent once, on the first hit with a nonzero result, and with id where
                        // most other skill methods send 0. If there are no such hits, nothing is
                        // sent.
                        if (!atkFlag) {
                            PacketSender.getInstance().playSkillSound(character, id);
                            atkFlag = true;
                        }
                        // The effect runs from source to receiver, and the final argument is 0.0f
                        // rather than id.
                        EffectManager.getInstance().playSkillEffect(character, target.source.getPosition(), target.target.getPosition(), monsterId, 0.0f);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + data.skillId);
        }
    }

    /**
     * Resolves type 0 entries. Result 0 skips the entry, 1 and 2 show a heal, and 4, 5 and 7 show
     * only the header.
     */
    public void applyHealSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            Vector msgVec = new Vector();
            boolean atkFlag = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                if (type == 0) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    switch (target.kind) {
                        case 0:
                            continue;
                        case 1:
                        case 2:
                            if (!endMsg) {
                                sendAll(msgVec);
                                msgVec.clear();
                                sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                endMsg = true;
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), new Object[]{target.target.getName(), Integer.valueOf(dmg)}), id, true);
                            // green (0xFF00FF00)
                            DamageEffect.showColoredNumber(target.target.getPosition(), -16711936, dmg, id, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, character.getLevel(), dmg);
                            break;
                        case 4:
                        case 5:
                        case 7:
                            if (!endMsg) {
                                sendAll(msgVec);
                                msgVec.clear();
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                endMsg = true;
                            }
                            break;
                    }
                    // Played once, on the first resolved target, and at the source position on
                    // both ends rather than at the receiver.
                    if (!atkFlag) {
                        EffectManager.getInstance().playSkillEffect(character, target.source.getPosition(), target.source.getPosition(), dstID, id);
                        atkFlag = true;
                    }
                }
            }
            // Sent with 0 once per call, even when every entry was skipped.
            PacketSender.getInstance().playSkillSound(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    /**
     * Only the header is shown; no per-target text or values. Result 0 entries are skipped before
     * the effect check.
     */
    public void applyStatusSkill2(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            Vector msgVec = new Vector();
            boolean atkFlag = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                if (type == 1) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    switch (target.kind) {
                        case 0:
                            continue;
                        case 10:
                            if (!endMsg) {
                                sendAll(msgVec);
                                msgVec.clear();
                                sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                endMsg = true;
                            }
                            break;
                        case 11:
                            if (!endMsg) {
                                sendAll(msgVec);
                                msgVec.clear();
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                endMsg = true;
                            }
                            break;
                    }
                    // A single effect is played at the first resolved receiver.
                    if (!atkFlag) {
                        EffectManager.getInstance().playSkillEffect(character, target.target.getPosition(), target.target.getPosition(), dstID, id);
                        atkFlag = true;
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    /**
     * Loops until every entry is read. Each result 1 target repeats the header lines.
     */
    public void applyPaintSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            prepareSkill(data);
            boolean effectFlag = false;
            int count2 = 0;
            while (true) {
                if (count2 < data.entries.size()) {
                    int dstID = ((EventList.EventEntry) data.entries.get(count2)).targetId;
                    int dmg = ((EventList.EventEntry) data.entries.get(count2)).value;
                    byte type = ((EventList.EventEntry) data.entries.get(count2)).kind;
                    if (type == 0) {
                        EffectEntry target = createTarget(data.casterId, dstID, type);
                        if (target.kind != 0) {
                            switch (target.kind) {
                                case 1:
                                    sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                    sendSkillMessage(ISFramework.getString("skill_blood_paint_power_up"), id, true);
                                    effectFlag = true;
                                    break;
                            }
                            // The effect is played only when the character's step is nonzero.
                            if (character.getStep() != 0) {
                                EffectManager.getInstance().playSkillEffect(character, target.target.getPosition(), target.target.getPosition(), dstID, id);
                            }
                        }
                    }
                    count2++;
                } else if (effectFlag) {
                    if (character.getRating() != 0) {
                        PacketSender.getInstance().playSkillSound(character, 0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    public void applyEffectSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            // The loaded value is scaled by 100 and truncated, so 1.25 becomes 125. The file name
            // follows the character's step: step 3 reads "effect_3.d4d" from effect.zip. This load
            // runs on every call, even when the entry list is empty.
            int period = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + character.getStep() + ".d4d", 0, 2.0f) * 100.0f);
            Vector msgVec = new Vector();
            msgVec.clear();
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                if (type == 0) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    switch (target.kind) {
                        case 1:
                            // The name is joined to the text directly, with no format string.
                            sendSkillMessage(character.getName() + ISFramework.getString("skill_bikkuri"), id, true);
                            // Sent once for each type 0 target with result 1 or 5, so several such
                            // targets send several packets.
                            PacketSender.getInstance().playSkillSound(character, period);
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                            PacketSender.getInstance().playSkillSound(character, period);
                            break;
                    }
                } else if (type == 3) {
                    // Type 3 entries are resolved with type 1 passed to createTarget, not with
                    // their own type.
                    EffectEntry target3 = createTarget(data.casterId, dstID, 1);
                    if (target3.kind != 0) {
                        boolean AkiFlag = false;
                        boolean DmaFlag = false;
                        int accessoryType = 0;
                        // flags are read from the leading entries; the scan stops at the first entry of another type
                        int i2 = 0;
                        // The scan restarts at index 0 for every type 3 entry. If the first entry
                        // is of any type other than 7, 40 or 43, all three flags keep their
                        // defaults. With repeated type 43 entries the last one read wins.
                        while (i2 < data.entries.size()) {
                            if (((EventList.EventEntry) data.entries.get(i2)).kind == 7) {
                                AkiFlag = true;
                            } else if (((EventList.EventEntry) data.entries.get(i2)).kind == 40) {
                                DmaFlag = true;
                            } else if (((EventList.EventEntry) data.entries.get(i2)).kind == 43) {
                                accessoryType = ((EventList.EventEntry) data.entries.get(i2)).value;
                            } else {
                                break;
                            }
                            i2++;
                        }
                        // Result 10 adds the text line and the damage notification; result 11
                        // shows only the damage value and the effect.
                        switch (target3.kind) {
                            case 10:
                                sendSkillMessage(formatDamageMessage(target3.target.getName(), dmg, AkiFlag, DmaFlag), id, true);
                                DamageEffect.showDamage(target3.target.getPosition(), dmg, id, (byte) 1, AkiFlag, DmaFlag);
                                EffectManager.getInstance().playSkillEffect(character, target3.target.getPosition(), target3.target.getPosition(), dstID, id);
                                DamageNotifier.getInstance().notifyDamage(dstID, DamageNotifier.DamageType.SKILL_DAMAGE, character.getLevel(), AkiFlag, dmg);
                                // Accessory type 1 sends code 11 and type 2 sends code 15. Any
                                // other value sends nothing.
                                if (accessoryType == 1) {
                                    PacketSender.getInstance().playSound(11, period);
                                } else if (accessoryType == 2) {
                                    PacketSender.getInstance().playSound(15, period);
                                }
                                break;
                            case 11:
                                DamageEffect.showDamage(target3.target.getPosition(), dmg, id, (byte) 1, AkiFlag, DmaFlag);
                                EffectManager.getInstance().playSkillEffect(character, target3.target.getPosition(), target3.target.getPosition(), dstID, id);
                                if (accessoryType == 1) {
                                    PacketSender.getInstance().playSound(11, period);
                                } else if (accessoryType == 2) {
                                    PacketSender.getInstance().playSound(15, period);
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    /**
     * The header is sent at most once. atkFlag records whether any type 0 target returned 1, 5 or
     * 9.
     */
    public void applyExcessMagicSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, EventList data) {
        try {
            prepareSkill(data);
            boolean endMsg = false;
            boolean atkFlag = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((EventList.EventEntry) data.entries.get(i)).targetId;
                int dmg = ((EventList.EventEntry) data.entries.get(i)).value;
                byte type = ((EventList.EventEntry) data.entries.get(i)).kind;
                // Reset for each entry, so only atkFlag carries a hit past the current iteration.
                boolean effectFlag = false;
                if (type == 0) {
                    EffectEntry target = createTarget(data.casterId, dstID, type);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                if (!endMsg) {
                                    sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                    sendSkillMessage(ISFramework.getString("skill_excess_magic"), id, true);
                                    endMsg = true;
                                }
                                effectFlag = true;
                                break;
                            case 5:
                            case 9:
                                effectFlag = true;
                                break;
                        }
                        if (character.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(character, target.source.getPosition(), target.target.getPosition(), dstID, id);
                        }
                    }
                }
                if (effectFlag) {
                    atkFlag = true;
                }
            }
            // One packet after the loop, sent only if a qualifying target resolved and the rating
            // is nonzero.
            if (atkFlag) {
                if (character.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(character, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.skillId);
        }
    }

    /*
     * Turns the entry list of an EventList into chat lines, damage or heal numbers, visual effects and
     * an action packet. Each method runs prepareSkill first and then walks sPSkill.entries in list
     * order, so flags set by one entry only affect the entries after it.
     */
    /**
     * Type 3 updates the combo when the caster is the local player's target. Type 4 and type 40
     * set the two flags passed to showDamage, and type 29 sets the delay step. Only type 1 entries
     * produce output, each delayed by i + step * 1000; for example, i = 300 with step 2 gives
     * 2300.
     */
    public void simpleSkillEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            Vector vector = new Vector();
            prepareSkill(sPSkill);
            // one flag per delay step, so the effect of each step is only started once
            boolean[] zArr = new boolean[Math.max(1, sPSkill.entries.size() / 2)];
            boolean z3 = false;
            boolean z5 = false;
            int i3 = 0;
            for (int i4 = 0; i4 < sPSkill.entries.size(); i4++) {
                int i5 = ((EventList.EventEntry) sPSkill.entries.get(i4)).targetId;
                int i6 = ((EventList.EventEntry) sPSkill.entries.get(i4)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i4)).kind;
                // Message lines from every entry are queued here and are only sent when a kind 10
                // target is reached.
                vector = appendSkillMessage((EventList.EventEntry) sPSkill.entries.get(i4), vector);
                if (b != 3) {
                    if (b != 4) {
                        if (b != 29) {
                            if (b == 40) {
                                z5 = true;
                            }
                        } else {
                            // type 29 sets the delay step used for the following messages and effects
                            i3 = i6;
                        }
                    } else {
                        z3 = true;
                    }
                } else if (sPSkill.casterId == PlayerActor.getInstance().getTargetId()) {
                    PlayerActor.getInstance().combo2 = i6;
                    PlayerActor.getInstance().setComboChanged(true);
                }
                if (b == 1) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i5, b);
                    int i7 = createTarget.kind;
                    if (i7 != 0) {
                        if (i7 != 10) {
                            if (i7 == 11) {
                                String formatToFromMessage = formatToFromMessage(createTarget.source.getName(), createTarget.target.getName(), i6, z5);
                                if (i3 == 0) {
                                    sendSkillMessage(formatToFromMessage, i, true);
                                } else {
                                    sendSkillMessageDelayed(formatToFromMessage, i + (i3 * 1000), true);
                                }
                                DamageEffect.showDamage(createTarget.target.getPosition(), i6, i + (i3 * 1000), (byte) 2, z3, z5);
                            } else if (i7 == 12) {
                                DamageEffect.showDamage(createTarget.target.getPosition(), i6, i + (i3 * 1000), (byte) 15, z3, z5);
                            }
                        } else {
                            // Queued lines go out before this entry's damage line so they appear
                            // first. With no delay step they are sent with delay 0, not i.
                            for (int i8 = 0; i8 < vector.size(); i8++) {
                                if (i3 == 0) {
                                    sendSkillMessage((String) vector.get(i8), 0, true);
                                } else {
                                    sendSkillMessageDelayed((String) vector.get(i8), i + (i3 * 1000), true);
                                }
                            }
                            // Cleared so a later kind 10 entry does not send the same lines again.
                            vector.clear();
                            String formatMessage = formatMessage(createTarget.target.getName(), i6, z5);
                            if (i3 == 0) {
                                sendSkillMessage(formatMessage, i, true);
                            } else {
                                sendSkillMessageDelayed(formatMessage, i + (i3 * 1000), true);
                            }
                            DamageEffect.showDamage(createTarget.target.getPosition(), i6, i + (i3 * 1000), (byte) 1, z3, z5);
                            DamageNotifier.getInstance().notifyDamage(i5, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), false, i6);
                            PlayerActor.getInstance().chainCount = pSPlayer.getLevel();
                            GameHolder.getInstance().resetCounter(0);
                        }
                        // Only the first target that reaches a given delay step starts the effect.
                        // Later targets in the same step get their numbers but no extra effect.
                        if (!zArr[i3]) {
                            zArr[i3] = true;
                            EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i5, (i3 * 1000) + i);
                        }
                    }
                }
            }
            // Sent once after the loop with delay i, even when no entry produced output.
            PacketSender.getInstance().playSkillSound(pSPlayer, i);
        } catch (Exception unused) {
            // Any exception stops the loop and skips sendAction; only the skill id is reported.
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * Only type 0 entries are used. Kind 1 writes the three use, critical and bleeding lines.
     * Every nonzero kind gets an effect, and the action is always sent with delay 0.
     */
    public void applyBleedingEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                if (b == 0) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 == 1) {
                            sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                            sendSkillMessage(ISFramework.getString("skill_bloodthrow_log_critical"), i, true);
                            sendSkillMessage(ISFramework.getString("skill_bloodthrow_log_bleeding"), i, true);
                        }
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(pSPlayer, 0);
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * This runs in two passes. The first pass finds the value of the last type 3 entry, which
     * selects the message in the second pass: 100 is the skill start, -2 is silent, -1 is recoil
     * when attacked, and any other value is recoil on attack.
     */
    public void applyOverClockEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            int i2 = 0;
            for (int i3 = 0; i3 < sPSkill.entries.size(); i3++) {
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i3)).targetId;
                int i5 = ((EventList.EventEntry) sPSkill.entries.get(i3)).value;
                if (((EventList.EventEntry) sPSkill.entries.get(i3)).kind == 3) {
                    if (i4 == PlayerActor.getInstance().getTargetId()) {
                        // Negative values become a bonus of 0; for example, -2 gives 0 and 15
                        // stays 15.
                        int bonus = i5 < 0 ? 0 : i5;
                        BattleEffectHandler.getInstance().setBonus(bonus);
                    }
                    // Every type 3 entry overwrites this value, so the last one in the list
                    // decides.
                    i2 = i5;
                }
            }
            int i6 = 0;
            int i7 = 0;
            for (int i8 = 0; i8 < sPSkill.entries.size(); i8++) {
                int i9 = ((EventList.EventEntry) sPSkill.entries.get(i8)).targetId;
                int i10 = ((EventList.EventEntry) sPSkill.entries.get(i8)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i8)).kind;
                if (b == 0) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i9, b);
                    int i11 = createTarget.kind;
                    if (i11 != 0) {
                        if (i11 != 1) {
                            if (i11 != 5) {
                                // Kind 9 only blocks the action and effect when this is not the
                                // start case.
                                if (i11 == 9 && i2 != 100) {
                                    z3 = true;
                                }
                            } else if (i7 == 0) {
                                if (i2 != 100) {
                                    i6 = 1;
                                    z3 = true;
                                    i7 = 1;
                                } else {
                                    sendSkillMessage(formatTargetUseExclamation(createTarget.source.getName(), pSPlayer.getName()), i, true);
                                    i6 = 1;
                                    i7 = 1;
                                }
                            }
                        } else if (i6 == 0) {
                            if (i2 == -2) {
                                i7 = 1;
                                z3 = true;
                                i6 = 1;
                            } else if (i2 != -1) {
                                if (i2 != 100) {
                                    sendSkillMessage(String.format(ISFramework.getString("over_clock_receive_recoil_damage_on_attack"), Integer.valueOf(i10)), i, true);
                                    // A recoil value of 0 or below also ends concentration. The
                                    // end line is queued with the same delay as the recoil line.
                                    if (i2 <= 0) {
                                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("over_clock_end_of_concentration"), i);
                                    }
                                    i6 = 1;
                                    z3 = true;
                                    i7 = 1;
                                } else {
                                    sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                                    EffectManager.getInstance().clearEffects();
                                    i6 = 1;
                                    i7 = 1;
                                }
                            } else {
                                // The delay here is a fixed 100 rather than i.
                                sendSkillMessageDelayed(String.format(ISFramework.getString("over_clock_receive_recoil_damage_when_attacked"), Integer.valueOf(i10)), 100, true);
                                i7 = 1;
                                z3 = true;
                                i6 = 1;
                            }
                        }
                        // z3 is set either by a recoil branch or by this block, so the action and
                        // the effect happen at most once. They only happen when the first nonzero
                        // entry did not take a recoil path.
                        if (!z3) {
                            PacketSender.getInstance().playSkillSound(pSPlayer, 0);
                            EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i9, i);
                            z3 = true;
                        }
                    }
                }
            }
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * The use line and the two demerit lines are written for kind 1 targets. An effect is added
     * per target only when the player has an effect id, and the action is sent only when a kind 1,
     * 5 or 9 target was seen and the player has a motion id.
     */
    public void applySummonDemerit(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                if (b == 0) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i4 = createTarget.kind;
                    if (i4 != 0) {
                        if (i4 == 1) {
                            sendSkillMessage(formatSummonUseSkillExclamation(pSPlayer.getName()), i, true);
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
                            z3 = true;
                        } else if (i4 == 5 || i4 == 9) {
                            z3 = true;
                        }
                        if (pSPlayer.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
                        }
                    }
                }
            }
            if (z3 && pSPlayer.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(pSPlayer, 0);
            }
        } catch (Exception e) {
            // Unlike most methods here, this one logs the exception itself together with the skill
            // id.
            ErrorLogger.log(e, "skl = " + sPSkill.skillId);
        }
    }

    /**
     * Type 6 and type 1 entries are both handled. Type 6 looks up its target as if it were type 1,
     * and on kind 10 it also moves the player toward the target.
     */
    public void applyTargetedSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                int i5 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                // The two flags are never cleared. Once any entry's target has a type 7 or type 40
                // entry, both damage lines and numbers keep that flag for all later entries.
                if (hasType7Entry(i3, sPSkill)) {
                    z3 = true;
                }
                if (hasType40Entry(i3, sPSkill)) {
                    z4 = true;
                }
                if (b == 6) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, 1);
                    int i6 = createTarget.kind;
                    if (i6 != 0) {
                        if (i6 != 10) {
                            if (i6 != 11) {
                                if (i6 == 12) {
                                    DamageEffect.showDamage(createTarget.target.getPosition(), i5, i, (byte) 1, z3, z4);
                                }
                            } else {
                                sendSkillMessage(formatDamageMessage(createTarget.target.getName(), i5, z3, z4), i, true);
                                DamageEffect.showDamage(createTarget.target.getPosition(), i5, i, (byte) 1, z3, z4);
                            }
                        } else {
                            PlayerActor.getInstance().approachTarget(i3);
                            sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                            sendSkillMessage(formatDamageMessage(createTarget.target.getName(), i5, z3, z4), i, true);
                            DamageEffect.showDamage(createTarget.target.getPosition(), i5, i, (byte) 1, z3, z4);
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), false, i5);
                        }
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
                    }
                } else if (b == 1) {
                    EffectEntry createTarget2 = createTarget(sPSkill.casterId, i3, b);
                    int i7 = createTarget2.kind;
                    if (i7 != 0) {
                        if (i7 != 10) {
                            if (i7 != 11) {
                                if (i7 == 12) {
                                    DamageEffect.showDamage(createTarget2.target.getPosition(), i5, i, (byte) 1, z3, z4);
                                }
                            } else {
                                sendSkillMessage(formatDamageMessage(createTarget2.target.getName(), i5, z3, z4), i, true);
                                DamageEffect.showDamage(createTarget2.target.getPosition(), i5, i, (byte) 1, z3, z4);
                            }
                        } else {
                            sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                            sendSkillMessage(formatDamageMessage(createTarget2.target.getName(), i5, z3, z4), i, true);
                            DamageEffect.showDamage(createTarget2.target.getPosition(), i5, i, (byte) 1, z3, z4);
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), false, i5);
                        }
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget2.target.getPosition(), createTarget2.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(pSPlayer, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + sPSkill.skillId);
        }
    }

    /**
     * The use line is written once, for the first target of kind 2 to 5. Kind 2 and 3 use the
     * player's name and kind 4 and 5 use the source's name. Recovery notices are only sent in mode
     * 1.
     */
    public void applyHealSkill2(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                // In mode 1, a type 3 entry aimed at the local player's target is reported as
                // received damage with source -1.
                if (AssetPaths.getMode() == 1 && b == 3 && i3 == PlayerActor.getInstance().getTargetId()) {
                    DamageNotifier.getInstance().notifyDamage(-1, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), false, i4);
                }
                if (b == 0) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 == 2 || i5 == 3) {
                            if (!z3) {
                                sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                                z3 = true;
                            }
                            if (AssetPaths.getMode() == 1) {
                                if (createTarget.kind == 4) {
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, pSPlayer.getLevel(), i4);
                                }
                                if (NativeConnection.getObjectType(i3) == 4) {
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, pSPlayer.getLevel(), i4);
                                }
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            // Kind 2 and 3 use number style 1. Kind 5 below uses style 2, and
                            // kinds 8 and 9 get the number only, with no chat line.
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) 1);
                        } else if (i5 == 4 || i5 == 5) {
                            if (!z3) {
                                sendSkillMessage(formatTargetUseExclamation(createTarget.source.getName(), pSPlayer.getName()), i, true);
                                z3 = true;
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) (createTarget.kind == 5 ? 2 : 1));
                        } else if (i5 == 8 || i5 == 9) {
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) 15);
                        }
                        // The effect here runs from source to target, while most other methods use
                        // the target position for both ends.
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(pSPlayer, 0);
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * Only type 1 entries are used. Chat lines are delayed by i, but the numbers are shown with
     * delay 0. No effect or action is sent.
     */
    public void applyPoisonSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            prepareSkill(sPSkill);
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                if (b == 1) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 == 10) {
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_give_additional_poison_damage"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 1);
                            // Only kind 10 targets are reported to the damage notifier.
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), false, i4);
                        } else if (i5 == 11) {
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_give_additional_poison_damage_to_from"), createTarget.source.getName(), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 2);
                        } else if (i5 == 12) {
                            DamageEffect.showColoredNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 15);
                        }
                    }
                }
            }
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * The type 7 and type 40 flags are gathered from the whole list before any output, so every
     * damage entry is shown with the same pair.
     */
    public void multiTargetSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, EventList sPSkill) {
        try {
            Vector vector = new Vector();
            vector.clear();
            prepareSkill(sPSkill);
            boolean z6 = false;
            boolean z7 = false;
            // the flags of the whole entry list apply to every damage entry
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                if (b != 7) {
                    if (b == 40) {
                        z7 = true;
                    }
                } else {
                    z6 = true;
                }
            }
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((EventList.EventEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((EventList.EventEntry) sPSkill.entries.get(i2)).value;
                byte b = ((EventList.EventEntry) sPSkill.entries.get(i2)).kind;
                vector = appendSkillMessage((EventList.EventEntry) sPSkill.entries.get(i2), vector);
                if (b == 1) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 != 10) {
                            if (i5 == 11) {
                                if (!z3) {
                                    sendSkillMessage(formatTargetUseExclamation(createTarget.source.getName(), pSPlayer.getName()), i, true);
                                    z3 = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(createTarget.source.getName(), createTarget.target.getName(), i4, z6, z7), i, true);
                                DamageEffect.showDamage(createTarget.target.getPosition(), i4, i, (byte) 2, z6, z7);
                            } else if (i5 == 12) {
                                DamageEffect.showDamage(createTarget.target.getPosition(), i4, i, (byte) 15, z6, z7);
                            }
                        } else {
                            // On the first kind 10 target, the queued lines are sent, then the use
                            // line once; later kind 10 targets only add their damage line.
                            if (!z3) {
                                sendAll(vector);
                                vector.clear();
                                sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                                z3 = true;
                            }
                            sendSkillMessage(formatDamageMessage(createTarget.target.getName(), i4, z6, z7), i, true);
                            DamageEffect.showDamage(createTarget.target.getPosition(), i4, i, (byte) 1, z6, z7);
                            // The type 7 flag is passed through here, while the other methods pass
                            // false.
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getLevel(), z6, i4);
                        }
                        // The action is sent once, with delay i, at the first target that has a
                        // nonzero kind.
                        if (!z4) {
                            PacketSender.getInstance().playSkillSound(pSPlayer, i);
                            z4 = true;
                        }
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i);
                        // Each target gets two effects, the second 600 after the first. The effect
                        // id stays 5009 for the rest of the loop and after the method returns.
                        pSPlayer.setStep(5009);
                        EffectManager.getInstance().playSkillEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i + 600);
                    }
                }
            }
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /*
     * Turns the per-target entries of an EventList result into chat lines, floating numbers, visual
     * effects and a PacketSender call for the caster. Every public method catches any Exception and
     * only logs it with the skill id, so if one fails part-way, the messages and effects already sent
     * stay in place.
     */
    /**
     * Handles a mixed result list. Hit type 1 entries show damage, type 0 entries show a use
     * header, type 3 entries play an effect on someone other than the caster, and types 4 and 40
     * only set flags. Entries are handled strictly in list order.
     */
    public void showSkillResult(boolean targetFriendly, boolean allEnemies,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        try {
            Vector messageParts;
            prepareSkill(skl);
            // Message parts queue up from every entry and go out only when the first kind 10
            // header is shown. If no kind 10 entry occurs, they are never sent.
            messageParts = new Vector();
            boolean flushedPacket = false;
            boolean hadMiss = false;
            boolean hasLucky = false;
            boolean showedHeader = false;
            // hadMiss and hasLucky are set during the walk, so they affect only the entry that
            // sets them and the ones after it. With types [1, 40], the damage for the first entry
            // is shown with hasLucky false.
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                // Appended for every entry before the hit type is looked at, so parts from type 4,
                // 40 and 3 entries are queued too.
                messageParts = appendSkillMessage((EventList.EventEntry) skl.entries.get(idx), messageParts);
                if (hitType == 4) {
                    hadMiss = true;
                } else if (hitType == 40) {
                    hasLucky = true;
                }
                // Only types 0, 1 and 3 do anything here. Every other type, including 4 and 40,
                // stops after the flag update above.
                switch (hitType) {
                    default:
                        break;

                    case 1: {
                        EffectEntry effect = createTarget(skl.casterId, targetId,
                                hitType);
                        if (effect.kind != 0) {
                            // Checked per target, so only this target's damage is marked when the
                            // list holds a type 7 entry for it.
                            boolean remote = hasType7Entry(targetId, skl);
                            switch (effect.kind) {
                                // The first kind 10 entry flushes the queued parts before the
                                // header, so those parts appear above the use line. Later kind 10
                                // entries add only their own damage line.
                                case 10:
                                    if (!showedHeader) {
                                        sendAll(messageParts);
                                        messageParts.clear();
                                        sendSkillMessage(
                                                formatUseSkillExclamation(caster
                                                        .getName()),
                                                resultFlags, true);
                                        flushedPacket = true;
                                        showedHeader = true;
                                    }
                                    sendSkillMessage(formatDamageMessage(
                                            effect.target.getName(),
                                            power,
                                            remote,
                                            hasLucky),
                                            resultFlags,
                                            true);
                                    // The fifth argument is remote OR hadMiss, so a type 4 entry
                                    // earlier in the list sets it for every later hit.
                                    DamageEffect.showDamage(
                                            effect.target.getPosition(),
                                            power,
                                            resultFlags,
                                            (byte) 1,
                                            remote
                                            || hadMiss,
                                            hasLucky);

                                    DamageNotifier.getInstance().notifyDamage(
                                            targetId,
                                            DamageNotifier.DamageType.SKILL_DAMAGE,
                                            caster.getLevel(),
                                            false,
                                            power);
                                    break;

                                // Kind 11 shows its header without flushing messageParts, so
                                // queued parts stay pending until a kind 10 entry arrives.
                                case 11:
                                    if (!showedHeader) {
                                        sendSkillMessage(
                                                formatTargetUseExclamation(
                                                        effect.source.getName(),
                                                        caster.getName()),
                                                resultFlags, true);
                                        flushedPacket = true;
                                        showedHeader = true;
                                    }

                                    sendSkillMessage(
                                            formatDamageToFromMessage(
                                                    effect.source.getName(),
                                                    effect.target.getName(),
                                                    power,
                                                    remote,
                                                    hasLucky),
                                            resultFlags,
                                            true);
                                    DamageEffect.showDamage(
                                            effect.target.getPosition(),
                                            power,
                                            resultFlags,
                                            (byte) 2,
                                            remote
                                            || hadMiss,
                                            hasLucky);
                                    break;

                                // Kind 12 shows only the floating number, with no chat line and no
                                // damage notification, but it still counts toward the final send.
                                case 12:
                                    DamageEffect.showDamage(
                                            effect.target.getPosition(),
                                            power,
                                            resultFlags,
                                            (byte) 15,
                                            remote
                                            || hadMiss,
                                            hasLucky);
                                    flushedPacket = true;
                                    break;
                            }

                            // the hit is shown with effect 7099 on a copy of the action
                            CharacterStats effectActor = caster.copy();

                            // setStep is called on the copy() result, not on caster. Later type 0
                            // and type 3 entries test caster.getStep() to decide whether to play
                            // their effect.
                            effectActor.setStep(7099);
                            // Runs for every non-zero kind, including kinds the switch above
                            // ignores.
                            EffectManager.getInstance()
                                    .playSkillEffect(effectActor,
                                            effect.source.getPosition(),
                                            effect.target.getPosition(),
                                            targetId,
                                            resultFlags);
                        }
                        break;
                    }
                    // Kinds 1 to 5 and 7 show the header once. Kind 9 only requests the final
                    // send. Other non-zero kinds show nothing but still get the effect.
                    case 0: {
                        EffectEntry effect = createTarget(skl.casterId, targetId,
                                hitType);
                        if (effect.kind != 0) {
                            switch (effect.kind) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                    if (!showedHeader) {
                                        sendSkillMessage(
                                                formatUseSkillExclamation(caster
                                                        .getName()),
                                                resultFlags, true);
                                        flushedPacket = true;
                                        showedHeader = true;
                                    }
                                    break;

                                case 9:
                                    flushedPacket = true;
                                    break;
                            }
                            // A step of 0 suppresses the effect but not the header above.
                            if (caster.getStep() != 0) {
                                EffectManager.getInstance().playSkillEffect(
                                        caster,
                                        effect.source.getPosition(),
                                        effect.target.getPosition(),
                                        targetId,
                                        resultFlags);
                            }
                        }
                        break;
                    }
                    // The caster's own type 3 entry is skipped. When the registry has no actor for
                    // the id, the effect falls back to the player's position, but only if the
                    // player's target id matches; otherwise nothing is shown. Both ends of the
                    // effect are the same position.
                    case 3:
                        if (targetId != skl.casterId) {
                            Combatant targetActor = ActorRegistry.getInstance()
                                    .findActor(targetId);
                            if (caster.getStep() != 0) {
                                if (targetActor != null) {
                                    EffectManager.getInstance().playSkillEffect(caster,
                                            targetActor.getPosition(),
                                            targetActor.getPosition(),
                                            targetId,
                                            resultFlags);
                                } else if (PlayerActor.getInstance()
                                        .getTargetId() == targetId) {
                                    EffectManager.getInstance().playSkillEffect(caster,
                                            PlayerActor.getInstance().getPosition(),
                                            PlayerActor.getInstance().getPosition(),
                                            targetId,
                                            resultFlags);
                                }
                            }
                        }
                        break;
                }
            }
            // Sent once after the loop, with 0, only when some branch set flushedPacket and the
            // caster's rating is non-zero. It is not reached if an exception stops the loop.
            if (flushedPacket) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(caster, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Every entry goes through createTarget, whatever its hit type. Kind 1 shows the use header
     * followed by the skill_breakarrow line; kind 5 shows the header naming the source. Whichever
     * comes first, the header is shown only once per call.
     */
    public void showBreakArrow(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            Vector messageParts = new Vector();
            messageParts.clear();
            prepareSkill(skl);
            boolean showedHeader = false, flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                messageParts = appendSkillMessage((EventList.EventEntry) skl.entries.get(idx), messageParts);
                EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                if (effect.kind == 0) {
                    continue;
                }
                switch (effect.kind) {
                    case 1:
                        if (!showedHeader) {
                            showedHeader = true;
                            sendAll(messageParts);
                            messageParts.clear();
                            sendSkillMessage(formatUseSkillExclamation(caster.getName()), resultFlags, true);
                            sendSkillMessage(ISFramework.getString("skill_breakarrow"), resultFlags, true);
                        }
                        break;

                    case 5:
                        if (!showedHeader) {
                            showedHeader = true;
                            sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), resultFlags, true);
                        }
                        break;
                }
                // The packet goes out once, with resultFlags, on the first non-zero kind and
                // before that entry's effect. With no such entry, nothing is sent.
                if (!flushedPacket) {
                    PacketSender.getInstance().playSkillSound(caster, resultFlags);
                    flushedPacket = true;
                }
                mngr = EffectManager.getInstance();
                fromPos = effect.source.getPosition();
                toPos = effect.target.getPosition();
                mngr.playSkillEffect(caster, fromPos, toPos, targetId, resultFlags);
            }
        } catch (Exception e) {
            // Logs only the skill id text through NativeConnection, not through ErrorLogger as the
            // other handlers do.
            NativeConnection.reportError("skl = " + skl.skillId);
        }
    }

    /**
     * Only hit type 0 entries are used. Every kind 1, 5 or 9 entry plays the loaded effect; there
     * is no once-only guard.
     */
    public void playSkillEffects2(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {

        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            prepareSkill(skl);
            // The float from loadD4DMBACZip is scaled by 100 and truncated, so 1.234 gives 123. It
            // is read once for the caster's current step and reused for every entry and for the
            // final send.
            int effectScale = (int) (NativeGraphics.loadD4DMBACZip("effect.zip",
                    "effect_" + caster.getStep() + ".d4d", 0, 2.0F) * 100.0F);
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                if (hitType == 0) {
                    EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                    switch (effect.kind) {
                        case 1:
                            // The name and the skill_bikkuri string are joined with no separator.
                            // Kind 1 sends this line and then falls through to play the effect;
                            // kinds 5 and 9 play it without a line.
                            sendSkillMessage(caster.getName() + ISFramework.getString("skill_bikkuri"), resultFlags, true);
                            // fall through
                        case 5:
                        case 9:
                            mngr = EffectManager.getInstance();
                            fromPos = effect.source.getPosition();
                            toPos = effect.target.getPosition();
                            mngr.playTimedEffect(caster,
                                    fromPos,
                                    toPos,
                                    null,
                                    null,
                                    targetId,
                                    resultFlags,
                                    effectScale,
                                    targetId);
                            break;
                    }
                }
            }
            // Always sent after the loop, even with no matching entries, and it carries
            // effectScale rather than resultFlags or 0.
            PacketSender.getInstance().playSkillSound(caster, effectScale);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Use announcement for type 0 entries only. Kinds 1 to 4 and 7 show the caster's header, kind
     * 5 shows the header naming the source, and kind 9 only requests the final send. Only the
     * first matching entry prints a header.
     */
    public void showSkillUse(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            prepareSkill(skl);
            boolean showedHeader = false;
            boolean flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                if (hitType == 0) {
                    EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                    if (effect.kind != 0) {
                        switch (effect.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                if (!showedHeader) {
                                    sendSkillMessage(formatUseSkillExclamation(caster.getName()), resultFlags, true);
                                    flushedPacket = true;
                                    showedHeader = true;
                                }
                                break;
                            case 5:
                                if (!showedHeader) {
                                    sendSkillMessage(
                                            formatTargetUseExclamation(effect.source.getName(), caster.getName()),
                                            resultFlags,
                                            true);
                                    flushedPacket = true;
                                    showedHeader = true;
                                }
                                break;
                            case 9:
                                flushedPacket = true;
                                break;
                        }
                        // Played for every non-zero kind entry, each from its own source to its
                        // own target, unless the caster's step is 0.
                        if (caster.getStep() != 0) {
                            mngr = EffectManager.getInstance();
                            fromPos = effect.source.getPosition();
                            toPos = effect.target.getPosition();
                            mngr.playSkillEffect(caster, fromPos, toPos, targetId, resultFlags);
                        }
                    }
                }
            }
            if (flushedPacket) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(caster, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * There is no header guard here. Each kind 1 entry sends both the use line and the buff line
     * again, and each kind 5 entry sends its own header.
     */
    public void showBuffSkill(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            prepareSkill(skl);
            boolean flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                if (hitType == 0) {
                    EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                    if (effect.kind != 0) {
                        switch (effect.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), resultFlags, true);
                                String skillName = ISFramework.getString("skill_buff_swordtempest");
                                // The rising message is formatted with the swordtempest name
                                // string as its only argument.
                                sendSkillMessage(String.format(ISFramework.getString("skill_buff_rising"), new Object[] {
                                    skillName
                                }), resultFlags, true);
                                flushedPacket = true;
                                break;
                            case 5:
                                sendSkillMessage(
                                        formatTargetUseExclamation(effect.source.getName(), caster.getName()),
                                        resultFlags,
                                        true);
                                flushedPacket = true;
                                break;
                            case 9:
                                flushedPacket = true;
                                break;
                        }
                        if (caster.getStep() != 0) {
                            mngr = EffectManager.getInstance();
                            // Both ends are the target's position, so the effect plays on the
                            // target instead of travelling from the source.
                            fromPos = effect.target.getPosition();
                            toPos = effect.target.getPosition();
                            mngr.playSkillEffect(caster, fromPos, toPos, targetId, resultFlags);
                        }
                    }
                }
            }
            if (flushedPacket) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(caster, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Heal results. Only type 0 entries are shown, but parts from every entry are queued and go
     * out before the first heal line.
     */
    public void showHealSkill(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        try {
            Vector messageParts = new Vector();
            messageParts.clear();
            // set when the player's own entry has hit type 3
            boolean clearsAilments = false;
            // This first pass covers the whole list, so a type 3 entry for the player sets the
            // flag before any heal line is sent, wherever it sits in the list.
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                if (hitType == 3
                        && targetId == PlayerActor.getInstance()
                                .getTargetId()) {
                    clearsAilments = true;
                }
            }
            boolean showedHeader = false;
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                messageParts = appendSkillMessage(
                        (EventList.EventEntry) skl.entries.get(idx), messageParts);
                // Checked after appendSkillMessage, so skipped entries still add their parts.
                if (hitType != 0) {
                    continue;
                }
                EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                if (effect.kind == 0) {
                    continue;
                }
                switch (effect.kind) {
                    // Kinds 1, 4 and 7 send a chat line, the green number and a recovery
                    // notification. The chat line is the cast text for the source followed
                    // directly by the heal text for the target and power.
                    case 1:
                    case 4:
                    case 7:
                        if (!showedHeader) {
                            sendAll(messageParts);
                            messageParts.clear();
                            showedHeader = true;
                        }
                        String messageHp = String.format(
                                ISFramework.getString("format_skill_cast_heal_hp"),
                                effect.source.getName());

                        messageHp += String.format(
                                ISFramework.getString("format_skill_heal_hp"),
                                effect.target.getName(),
                                power);
                        sendSkillMessage(messageHp, resultFlags, true);
                        // -16711936 is opaque green
                        DamageEffect.showColoredNumber(
                                effect.target.getPosition(),
                                -16711936,
                                power,
                                resultFlags,
                                (byte) 1);

                        DamageNotifier.getInstance().notifyRecovery(
                                DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), power);

                        // Cleared after use, so the ailment line follows only the first such heal
                        // line, even with several heal targets.
                        if (clearsAilments) {
                            sendSkillMessage(ISFramework.getString("skill_bright_heal_clear_ailments"), resultFlags, true);
                            clearsAilments = false;
                        }
                        break;
                    // These kinds show only the number, with no chat line and no recovery
                    // notification.
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                        DamageEffect.showColoredNumber(
                                effect.target.getPosition(),
                                -16711936,
                                power,
                                resultFlags,
                                (byte) 1);
                        break;
                }
                // Played for every non-zero kind, with the target's position at both ends.
                EffectManager.getInstance().playSkillEffect(caster,
                        effect.target.getPosition(),
                        effect.target.getPosition(),
                        targetId,
                        resultFlags);
            }
            // Always sent with 0 after the loop, even when no entry was shown.
            PacketSender.getInstance().playSkillSound(caster, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Damage-only variant. Only hit type 1 entries are used, and the shatter and lucky arguments
     * are always false. Every matching entry plays its own effect plus a 7028 effect, while the
     * packet goes out only once.
     */
    public void playDamageSkill(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        try {
            // Runs before the loop, so the file for the caster's current step is loaded ahead of
            // the first playEffect. Its result is not kept.
            NativeGraphics.loadD4DMBACZip("effect.zip",
                    "effect_" + caster.getStep() + ".d4d", 0, 2.0F);

            prepareSkill(skl);
            Vector messageParts = new Vector();
            messageParts.clear();
            boolean headerShown = false;
            boolean effectSent = false;
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                messageParts = appendSkillMessage((EventList.EventEntry) skl.entries.get(idx), messageParts);
                if (hitType != 1) {
                    continue;
                }
                EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                if (effect.kind == 0) {
                    continue;
                }
                switch (effect.kind) {
                    case 10:
                        if (!headerShown) {
                            sendAll(messageParts);
                            messageParts.clear();
                            sendSkillMessage(formatUseSkillExclamation(caster.getName()), resultFlags, true);
                            headerShown = true;
                        }
                        sendSkillMessage(formatDamageMessage(effect.target.getName(), power, false, false), resultFlags, true);
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 1,
                                false,
                                false);

                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, power);
                        break;

                    case 11:
                        if (!headerShown) {
                            sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), resultFlags, true);
                            headerShown = true;
                        }
                        // Uses formatToFromMessage rather than the formatDamageToFromMessage used
                        // by the other handlers, and passes no lucky flag.
                        sendSkillMessage(formatToFromMessage(effect.source.getName(), effect.target.getName(), power, false), resultFlags, true);
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 2,
                                false,
                                false);
                        break;

                    case 12:
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 15,
                                false,
                                false);
                        break;
                }
                // Sent once, with resultFlags, before the first entry's effect. There is no send
                // after the loop.
                if (!effectSent) {
                    PacketSender.getInstance().playSkillSound(caster, resultFlags);
                    effectSent = true;
                }

                // This call gets 0.0F in the last place, where the other calls pass resultFlags.
                EffectManager.getInstance().playSkillEffect(caster,
                        effect.source.getPosition(),
                        effect.target.getPosition(),
                        targetId,
                        0.0F);

                // Starts at the player's position, not the source's, for every entry.
                EffectManager.getInstance().playEffect(7028,
                        2,
                        3,
                        PlayerActor.getInstance().getPosition(),
                        effect.target.getPosition(),
                        500.0F);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Only type 0 entries count. Kinds 1 and 2 show the caster's header, and kinds 4, 5 and 7 show
     * the header naming the source. At most one header is shown per call.
     */
    public void showSkillStart(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            Vector messageParts = new Vector();

            boolean showedHeader = false;
            boolean effectPlayed = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                if (hitType != 0) {
                    continue;
                }
                EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                if (effect.kind == 0) {
                    continue;
                }
                switch (effect.kind) {
                    case 1:
                    case 2:
                        if (!showedHeader) {
                            sendAll(messageParts);
                            messageParts.clear();
                            sendSkillMessage(formatUseSkillExclamation(caster.getName()), resultFlags, true);
                            showedHeader = true;
                        }
                        break;
                    case 4:
                    case 5:
                    case 7:
                        if (!showedHeader) {
                            sendAll(messageParts);
                            messageParts.clear();
                            sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), resultFlags, true);
                            showedHeader = true;
                        }
                        break;
                }
                // Only the first non-zero kind entry plays the effect, with that entry's source
                // position at both ends, so it plays once at the source.
                if (!effectPlayed) {
                    mngr = EffectManager.getInstance();
                    fromPos = effect.source.getPosition();
                    toPos = effect.source.getPosition();
                    mngr.playSkillEffect(caster,
                            fromPos,
                            toPos,
                            targetId,
                            resultFlags);
                    effectPlayed = true;
                }
            }
            // Always sent with 0, even when nothing was shown.
            PacketSender.getInstance().playSkillSound(caster, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Damage result for type 1 entries. The packet and the effect go out only for the first
     * non-zero kind entry; later entries add only lines and numbers.
     */
    public void showSkillDamage(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, CharacterStats caster, Combatant target, EventList skl) {
        try {
            Vector messageParts = new Vector();
            messageParts.clear();

            String nPlayer = caster.getName();

            prepareSkill(skl);

            boolean hasShatter = false;
            boolean hasLucky = false;

            // This first pass fixes hasShatter (any type 7) and hasLucky (any type 40) for the
            // whole list, so every damage line gets the same flags whatever the entry order. In
            // showSkillResult they depend on position.
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                switch (hitType) {
                    case 40:
                        hasLucky = true;
                        break;

                    case 7:
                        hasShatter = true;
                        break;
                }
            }
            boolean showedHeader = false;
            boolean flushedPacket = false;
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((EventList.EventEntry) skl.entries.get(idx)).targetId;
                int power = ((EventList.EventEntry) skl.entries.get(idx)).value;
                byte hitType = ((EventList.EventEntry) skl.entries.get(idx)).kind;
                messageParts = appendSkillMessage((EventList.EventEntry) skl.entries.get(idx), messageParts);
                if (hitType != 1) {
                    continue;
                }
                EffectEntry effect = createTarget(skl.casterId, targetId, hitType);
                if (effect.kind == 0) {
                    continue;
                }
                switch (effect.kind) {
                    case 10:
                        if (!showedHeader) {
                            sendAll(messageParts);
                            messageParts.clear();
                            sendSkillMessage(formatUseSkillExclamation(nPlayer), resultFlags, true);
                            showedHeader = true;
                        }
                        sendSkillMessage(formatDamageMessage(effect.target.getName(), power, hasShatter, hasLucky), resultFlags, true);
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 1,
                                hasShatter,
                                hasLucky);

                        // hasShatter is also passed to the notifier; showSkillResult passes false
                        // in this place.
                        DamageNotifier.getInstance().notifyDamage(
                                targetId,
                                DamageNotifier.DamageType.SKILL_DAMAGE,
                                caster.getLevel(),
                                hasShatter,
                                power);
                        break;

                    case 11:
                        if (!showedHeader) {
                            sendSkillMessage(
                                    formatTargetUseExclamation(effect.source.getName(), nPlayer),
                                    resultFlags,
                                    true);
                            showedHeader = true;
                        }

                        sendSkillMessage(formatDamageToFromMessage(effect.source.getName(), effect.target.getName(), power, hasShatter, hasLucky), resultFlags, true);
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 2,
                                hasShatter,
                                hasLucky);
                        break;

                    case 12:
                        DamageEffect.showDamage(
                                effect.target.getPosition(),
                                power,
                                resultFlags,
                                (byte) 15,
                                hasShatter,
                                hasLucky);
                        break;
                }
                // Unlike playDamageSkill, the effect sits inside the once-only block, so it plays
                // only toward the first target.
                if (!flushedPacket) {
                    PacketSender.getInstance().playSkillSound(caster, resultFlags);
                    EffectManager.getInstance().playSkillEffect(caster,
                            effect.source.getPosition(),
                            effect.target.getPosition(),
                            targetId,
                            resultFlags);
                    flushedPacket = true;
                }
            }
        } catch (Exception e) {
            // Logs only the skill id text through NativeConnection, not through ErrorLogger.
            NativeConnection.reportError("skl = " + skl.skillId);
        }
    }

    /*
     * Each apply method walks the entries of one EventList and turns them into chat lines, damage or
     * heal numbers, effect playback and a PacketSender call. Every method catches any exception
     * itself. A failure on one entry therefore drops the remaining entries and any send still pending,
     * and nothing reaches the caller.
     */
    /**
     * Result of createTarget for one entry. Most callers treat kind 0 as nothing to show. Source
     * and target start as fresh Combatant objects rather than null.
     */

    /**
     * Kind-1 entries are treated as hits here. A single packet goes out with animDuration as its
     * value.
     */
    public void applyUseSkill(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            Vector infoList = new Vector<>();
            infoList.clear();
            boolean hasEnemyEx = false;
            boolean hasSkillSE2 = false;
            boolean hasSkillSE = false;
            // Flags are gathered in a separate pass first, so every hit below is drawn with them
            // even when the flagging entry comes later in the list.
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int n = ((EventList.EventEntry) skill.entries.get(m)).value;
                switch (((EventList.EventEntry) skill.entries.get(m)).kind) {
                    case 3:
                        // Only a kind-3 entry aimed at the player's current target raises the
                        // overheat notice.
                        if (targetId == PlayerActor.getInstance().getTargetId()) {
                            hasSkillSE2 = true;
                        }
                        break;
                    case 4:
                        hasSkillSE = true;
                        break;
                    case 40:
                        hasEnemyEx = true;
                        break;
                    default:
                        break;
                }
            }
            // Limits the packet to one send per call, however many targets are hit.
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                // Every entry, not only hits, queues its info line here. The queue is flushed when
                // a kind-10 hit is reached, so those lines appear before the skill's own messages.
                infoList = appendSkillMessage((EventList.EventEntry) skill.entries.get(m), infoList);
                if (seType == 1) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            // Each kind-10 hit flushes the queue again, so lines queued between
                            // two hits come out before the second one.
                            case 10:
                                sendAll(infoList);
                                infoList.clear();
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), new Object[]{skillData.getName()}), animDuration, true);
                                sendSkillMessage(formatMessage(se.target.getName(), seValue, hasEnemyEx), animDuration, true);
                                DamageEffect.showDamage(se.target.getPosition(), seValue, animDuration, (byte) 1, hasSkillSE, hasEnemyEx);
                                DamageNotifier.getInstance().notifyDamage(targetActorId, DamageNotifier.DamageType.SKILL_DAMAGE, skillData.getLevel(), false, seValue);
                                break;
                            case 11:
                                sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                sendSkillMessage(formatDamageToFromMessage(se.source.getName(), se.target.getName(), seValue, false, hasEnemyEx), animDuration, true);
                                DamageEffect.showDamage(se.target.getPosition(), seValue, animDuration, (byte) 2, hasSkillSE, hasEnemyEx);
                                break;
                            // Kind 12 prints nothing but still goes on to effect playback and the
                            // send below.
                            case 12:
                                break;
                            // Any other kind skips the effect and the send for this entry. This
                            // continue moves to the next entry, not just out of the switch.
                            default:
                                continue;
                        }
                        // The target model is passed as both source and target of the effect.
                        EffectManager.getInstance().playSkillEffect(skillData, se.target.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                        // Here the packet is sent after the first effect starts.
                        if (!sent) {
                            PacketSender.getInstance().playSkillSound(skillData, animDuration);
                            sent = true;
                        }
                    }
                }
            }
            // Added after all hit lines, so the overheat notice is the last message of this use.
            if (hasSkillSE2) {
                sendSkillMessage(ISFramework.getString("skill_limit_break_overheat"), animDuration, true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Kind-0 entries only. Unlike the hit handlers, the packet goes out before the first effect,
     * with a value of 0.
     */
    public void applyStatusSkill3(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(skillData.getName()), animDuration, true);
                                break;
                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                break;
                            default:
                                break;
                        }
                        if (!sent) {
                            PacketSender.getInstance().playSkillSound(skillData, 0);
                            sent = true;
                        }
                        EffectManager.getInstance().playSkillEffect(skillData, se.source.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                    }
                }
            }
        } catch (Exception ex) {
            // Only the skill id is logged here; the exception itself is not passed on.
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * Here sent means a kind 1, 5 or 9 entry was seen. The single packet waits until every entry
     * is processed.
     */
    public void applyBoostSkill(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            // Kind 1 prints both lines and then falls through to mark the send,
                            // the same as kinds 5 and 9.
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(skillData.getName()), animDuration, true);
                                sendSkillMessage(ISFramework.getString("skill_force_boost"), animDuration, true);
                            case 5:
                            case 9:
                                sent = true;
                                break;
                            default:
                                break;
                        }
                        // A step of 0 plays no effect, but the entry still counts toward the send.
                        if (skillData.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(skillData, se.source.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                        }
                    }
                }
            }
            // A qualifying entry and a non-zero rating are both needed, or no packet goes out.
            if (sent && skillData.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(skillData, 0);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Same shape as applyUseSkill. The opening lines are printed once per cast here, not once per
     * hit.
     */
    public void applyPoisonBladeSkill(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            Vector infoList = new Vector<>();
            infoList.clear();
            prepareSkill(skill);
            boolean hasArmorIgnore = false;
            boolean hasPierce = false;
            // Pre-scan as in applyUseSkill, so flags from later entries apply to earlier hits.
            for (int m = 0; m < skill.entries.size(); m++) {
                switch (((EventList.EventEntry) skill.entries.get(m)).kind) {
                    case 7:
                        hasArmorIgnore = true;
                        break;
                    case 40:
                        hasPierce = true;
                        break;
                    default:
                        break;
                }
            }
            boolean sendMessage = false;
            boolean sendEffect = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                infoList = appendSkillMessage((EventList.EventEntry) skill.entries.get(m), infoList);
                if (seType == 1) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            case 10:
                                // Only the first kind-10 hit flushes the queued info lines and
                                // prints the opening. Later hits add just their own damage line.
                                if (!sendMessage) {
                                    sendAll(infoList);
                                    infoList.clear();
                                    sendSkillMessage(formatUseSkillExclamation(skillData.getName()), animDuration, true);
                                    sendSkillMessage(ISFramework.getString("consumed_poison_blade"), animDuration, true);
                                    sendMessage = true;
                                }
                                sendSkillMessage(formatDamageMessage(se.target.getName(), seValue, hasArmorIgnore, hasPierce), animDuration, true);
                                DamageEffect.showDamage(se.target.getPosition(), seValue, animDuration, (byte) 1, hasArmorIgnore, hasPierce);
                                DamageNotifier.getInstance().notifyDamage(targetActorId, DamageNotifier.DamageType.SKILL_DAMAGE, skillData.getLevel(), hasArmorIgnore, seValue);
                                // The owner gets this effect once for every kind-10 hit, not once
                                // per cast.
                                ActorRegistry.getInstance().attachEffect(skill.casterId, animDuration, EffectType.EFFECT_VENOMA_DANCE);
                                break;
                            case 11:
                                if (!sendMessage) {
                                    sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                    sendSkillMessage(ISFramework.getString("consumed_poison_blade"), animDuration, true);
                                    sendMessage = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(se.source.getName(), se.target.getName(), seValue, hasArmorIgnore, hasPierce), animDuration, true);
                                DamageEffect.showDamage(se.target.getPosition(), seValue, animDuration, (byte) 2, hasArmorIgnore, hasPierce);
                                break;
                            case 12:
                                // Kind 12 shows a damage number of type 15 with no chat line.
                                DamageEffect.showDamage(se.target.getPosition(), seValue, animDuration, (byte) 15, hasArmorIgnore, hasPierce);
                                break;
                            default:
                                break;
                        }
                        // Any entry with a non-zero kind triggers the single send, including kinds
                        // not matched above. The send comes before the first effect.
                        if (!sendEffect) {
                            PacketSender.getInstance().playSkillSound(skillData, animDuration);
                            sendEffect = true;
                        }
                        EffectManager.getInstance().playSkillEffect(skillData, se.source.getPosition(), se.target.getPosition(), targetActorId, (float) animDuration);
                        // play the same effect again on a copy set to effect 7029
                        CharacterStats sb = skillData.copy();
                        sb.setStep(7029);
                        EffectManager.getInstance().playSkillEffect(sb, se.source.getPosition(), se.target.getPosition(), targetActorId, (float) animDuration);
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * prepareSkill is not called and kind 0 is not filtered out; kind 0 just reaches the default
     * branch.
     */
    public void applyBurstSkill2(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            // The loader's float result is scaled by 100 and truncated. A return of 1.255 gives
            // 125. The same value goes to every playTimed call and to the send.
            int d4d_scale = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillData.getStep() + ".d4d", 0, 2.0F) * 100.0F);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    switch (se.kind) {
                        case 1:
                            sendSkillMessage(skillData.getName() + ISFramework.getString("skill_bikkuri"), animDuration, true);
                            EffectManager.getInstance().playTimedEffect(skillData, se.source.getPosition(), se.target.getPosition(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                            break;
                        case 4:
                            sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                            EffectManager.getInstance().playTimedEffect(skillData, se.source.getPosition(), se.target.getPosition(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Sent unconditionally, even when the list is empty or no entry matched.
            PacketSender.getInstance().playSkillSound(skillData, d4d_scale);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Same flow as applyBurstSkill2, with more kinds and a check on the target.
     */
    public void applyTargetedSkill2(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            int d4d_scale = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillData.getStep() + ".d4d", 0, 2.0F) * 100.0F);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    // Entries that target the owner are skipped entirely, with no message and no
                    // effect.
                    if (skill.casterId != targetActorId) {
                        EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                        switch (se.kind) {
                            case 1:
                                EffectManager.getInstance().playTimedEffect(skillData, se.source.getPosition(), se.target.getPosition(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            case 2:
                            case 3:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{se.target.getName(), skillData.getName()}), animDuration, true);
                                EffectManager.getInstance().playTimedEffect(skillData, se.source.getPosition(), se.target.getPosition(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            case 4:
                            case 7:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), new Object[]{se.source.getName(), skillData.getName()}), animDuration, true);
                                EffectManager.getInstance().playTimedEffect(skillData, se.source.getPosition(), se.target.getPosition(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Sent unconditionally, even if every entry was skipped.
            PacketSender.getInstance().playSkillSound(skillData, d4d_scale);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * The packet is gated by hasWindrune and the rating, as in applyBoostSkill.
     */
    public void applyVoiceSkill(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean hasWindrune = false;
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                // Only the first entry of kinds 1 to 5 or 7 writes the chat line.
                                // Kind 9 enables the send without any message.
                                if (!sent) {
                                    String message = ISFramework.getString("voices_of_the_dead");
                                    // Written straight to the chat log with arguments 8 and 0, not
                                    // through sendSkillMessage.
                                    ChatLog.getInstance().addMessage(8, 0, message);
                                    hasWindrune = true;
                                    sent = true;
                                }
                                break;
                            case 9:
                                hasWindrune = true;
                                break;
                            default:
                                break;
                        }
                        // A step of 0 plays no effect, but hasWindrune still counts.
                        if (skillData.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(skillData, se.source.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                        }
                    }
                }
            }
            // A qualifying entry and a non-zero rating are both needed for the send.
            if (hasWindrune && skillData.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(skillData, 0);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * The packet is always sent once after the loop with a value of 0, even if no entry matched.
     */
    public void applySkillEffect(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(skillData.getName()), animDuration, true);
                                break;
                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                break;
                            default:
                                break;
                        }
                        // The target model is passed as both source and target of the effect.
                        EffectManager.getInstance().playSkillEffect(skillData, se.target.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(skillData, 0);
        } catch (Exception ex) {
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * prepareSkill is not called here. Kinds 1 to 4 and 7 use display type 1 and report the
     * recovery. Kinds 5 and 8 use type 2 and do not report it.
     */
    public void applyHealSkill3(boolean flag, boolean flag1, int animDuration, CharacterStats skillData, Combatant targetState, EventList skill) {
        try {
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.EventEntry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.EventEntry) skill.entries.get(m)).value;
                int seType = ((EventList.EventEntry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.casterId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // One chat line joins the caster text and the heal text with the
                                // amount.
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), new Object[]{se.source.getName()}) + String.format(ISFramework.getString("format_skill_heal_hp"), new Object[]{se.target.getName(), Integer.valueOf(seValue)}), animDuration, true);
                                DamageEffect.showColoredNumber(se.target.getPosition(), -16711936, seValue, animDuration, (byte) 1);
                                // Only this group reports the recovery to DamageNotifier.
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.getLevel(), seValue);
                                // The popup is hidden at first and turned visible at animDuration,
                                // the same delay given to showHeal. Each next() starts the
                                // following stage of its motion.
                                new TextPopup(se.target.getPosition(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18)
                                        .setVisible(false, 0).setVisible(true, animDuration).moveBy(50, -115, 0, 0).nextStep().moveBy(0, 10, 0, 300).setSize(30, 0, 300)
                                        .nextStep().moveBy(0, 25, 0, 300).setSize(18, 0, 300).nextStep().setAlpha(155.0F, 0, 500).nextStep()
                                        .moveBy(0, 20, 0, 700).setAlpha(0.0F, 0, 700);
                                break;
                            case 5:
                            case 8:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), new Object[]{se.source.getName()}) + String.format(ISFramework.getString("format_skill_heal_hp"), new Object[]{se.target.getName(), Integer.valueOf(seValue)}), animDuration, true);
                                DamageEffect.showColoredNumber(se.target.getPosition(), -16711936, seValue, animDuration, (byte) 2);
                                // Same popup as the first group, with the same delay.
                                new TextPopup(se.target.getPosition(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18)
                                        .setVisible(false, 0).setVisible(true, animDuration).moveBy(50, -115, 0, 0).nextStep().moveBy(0, 10, 0, 300).setSize(30, 0, 300)
                                        .nextStep().moveBy(0, 25, 0, 300).setSize(18, 0, 300).nextStep().setAlpha(155.0F, 0, 500).nextStep()
                                        .moveBy(0, 20, 0, 700).setAlpha(0.0F, 0, 700);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().playSkillEffect(skillData, se.target.getPosition(), se.target.getPosition(), targetActorId, animDuration);
                    }
                }
            }
            // Sent once after all entries with animDuration, even if none matched.
            PacketSender.getInstance().playSkillSound(skillData, animDuration);
        } catch (Exception ex) {
            ErrorLogger.log(ex, "skl = " + skill.skillId);
        }
    }

    /*
     * Walks a skill's result entries and turns them into battle log lines, damage and heal
     * pop-ups and effects.
     */
    /**
     * Handles kinds 0, 1, 3 and 19 in entry order. Kinds 4 and 40 only set flags for the entries
     * after them.
     */
    public void applySkillActions(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            prepareSkill(skill);
            boolean anyCasted = false;
            boolean anyDamage = false;
            Vector packedValue = new Vector();
            boolean criticalShown = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                // Only entries queued before the first kind-10 hit are flushed, and only if such a
                // hit occurs. This queue is not sent anywhere else in this method.
                packedValue = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), packedValue);
                // The kind-4 and kind-40 flags stay set for the rest of the loop, so they affect
                // only entries that come after them in skill.entries.
                if (actionKind != 4) {
                    if (actionKind == 40) {
                        criticalShown = true;
                    }
                } else {
                    anyDamage = true;
                }
                if (actionKind != 1) {
                    if (actionKind == 0) {
                        EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                        // Kind 0 from createTarget means there is nothing to show for this entry.
                        if (effect.kind == 0) {
                            continue;
                        }
                        switch (effect.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                // duplicateHandled is shared with the kind-1 branch, so the "uses
                                // skill" line appears at most once per call, from whichever entry
                                // gets there first. If a kind-0 entry gets there first, the
                                // kind-10 flush below is skipped.
                                if (duplicateHandled == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                    anyCasted = true;
                                    duplicateHandled = 1;
                                }
                                break;
                            case 9:
                                anyCasted = true;
                                break;
                            default:
                                break;
                        }
                        if (caster.getStep() != 0) {
                            EffectManager.getInstance().playSkillEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                        }
                    } else if (actionKind == 19) {
                        // The blue text and the recovery count appear only when the player's
                        // current target is this entry's actor.
                        if (PlayerActor.getInstance().getTargetId() == actorValue) {
                            PlayerActor.getInstance().showBlueText(value);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), value);
                        }
                    } else if (actionKind == 3) {
                        // Kind 3 ignores the caster itself. If the registry has no actor for the
                        // id, the player's position is used only when the player's target matches;
                        // otherwise nothing plays.
                        if (actorValue != skill.casterId) {
                            Combatant targetActor = ActorRegistry.getInstance().findActor(actorValue);
                            if (caster.getStep() != 0) {
                                if (targetActor != null) {
                                    EffectManager.getInstance().playSkillEffect(caster, targetActor.getPosition(), targetActor.getPosition(), actorValue, step);
                                } else if (PlayerActor.getInstance().getTargetId() == actorValue) {
                                    EffectManager.getInstance().playSkillEffect(caster, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), actorValue, step);
                                }
                            }
                        }
                    }
                } else {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    if (effect.kind == 0) {
                        continue;
                    }
                    boolean isHitAction = hasType7Entry(actorValue, skill);
                    switch (effect.kind) {
                        case 10:
                            if (duplicateHandled == 0) {
                                // Flushing before the "uses skill" line puts the queued entry
                                // messages above it in the log. Clearing keeps them from being
                                // sent twice.
                                sendAll(packedValue);
                                packedValue.clear();
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                anyCasted = true;
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatDamageMessage(effect.target.getName(), value, isHitAction, criticalShown), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 1, isHitAction || anyDamage, criticalShown);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
                            break;
                        case 11:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), step, true);
                                anyCasted = true;
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatDamageToFromMessage(effect.source.getName(), effect.target.getName(), value, isHitAction, criticalShown), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 2, isHitAction || anyDamage, criticalShown);
                            break;
                        case 12:
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 15, isHitAction || anyDamage, criticalShown);
                            anyCasted = true;
                            break;
                        default:
                            break;
                    }
                    // Step 7099 is set on the result of caster.copy() rather than on caster.
                    // Unlike the kind-0 branch, this effect plays whatever caster.getStep()
                    // returns.
                    CharacterStats impactStep = caster.copy();
                    impactStep.setStep(7099);
                    EffectManager.getInstance().playSkillEffect(impactStep, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                }
            }
            // Sent with 0 rather than step, and only when some entry counted as a cast and the
            // caster's rating is nonzero.
            if (anyCasted && caster.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(caster, 0);
            }
        } catch (Exception e) {
            // An exception stops the remaining entries and skips the final send. It is logged with
            // the skill id and not rethrown.
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Damage handler for kind-1 entries that splits out the kind-23 phantom-flame part in the log.
     * It always sends the packet with step.
     */
    public void applySkillDamageSequence(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            prepareSkill(skill);
            Vector embedValue = new Vector();
            embedValue.clear();
            int damageCalcPower = 0;
            boolean hasLifeSteal = false;
            boolean criticalShown = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                embedValue = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), embedValue);
                if (actionKind != 4) {
                    if (actionKind != 23) {
                        if (actionKind == 40) {
                            criticalShown = true;
                        }
                    } else {
                        // kind 23 carries the extra phantom flame damage
                        damageCalcPower = value;
                    }
                } else {
                    hasLifeSteal = true;
                }
                if (actionKind == 1) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    // There is no kind-0 check here. A kind 0 from createTarget, like any unlisted
                    // kind, reaches default, and continue skips the effect playback.
                    switch (effect.kind) {
                        case 10:
                            // Base part of the hit without the kind-23 extra. With value 120 and
                            // an earlier kind-23 value of 30, the log shows 90 plus a separate
                            // phantom-flame line of 30, while the pop-up and addDamage still use
                            // 120. The kind-23 entry must come before this one, and its value also
                            // applies to every later kind-10 hit in the same skill.
                            int depappedValue = value - damageCalcPower;
                            if (duplicateHandled == 0) {
                                sendAll(embedValue);
                                embedValue.clear();
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatMessage(effect.target.getName(), depappedValue, criticalShown), step, true);
                            if (damageCalcPower > 0) {
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(damageCalcPower)), step, true);
                            }
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 1, hasLifeSteal, criticalShown);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
                            break;
                        case 11:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatToFromMessage(effect.source.getName(), effect.target.getName(), value, criticalShown), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 2, hasLifeSteal, criticalShown);
                            break;
                        case 12:
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 15, hasLifeSteal, criticalShown);
                            break;
                        default:
                            continue;
                    }
                    if (caster.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                    }
                }
            }
            // Unlike applySkillActions, the packet goes out with step on every call that does not
            // throw.
            PacketSender.getInstance().playSkillSound(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Heal handler. It does not call prepareSkill, queues no messages, and acts only on kind-0
     * entries.
     */
    public void applySkillHeal(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                if (actionKind == 0) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    if (effect.kind == 0) {
                        continue;
                    }
                    switch (effect.kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), effect.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), effect.target.getName(), Integer.valueOf(value)), step, true);
                            DamageEffect.showColoredNumber(effect.target.getPosition(), -16711936, value, step, (byte) 1);
                            DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), value);
                            // The pop-up starts hidden and appears at step at offset (50, -65). It
                            // then rises 25 while growing to size 34 over 300, rises 15 while
                            // shrinking back to 18 over 300, fades to alpha 155 over 500, and
                            // finally rises 20 while fading out over 700. The y offset totals
                            // -125.
                            new TextPopup(effect.target.getPosition(), ISFramework.getString("skill_rage_up_pop_up"), -65434, 18).setVisible(false, 0).setVisible(true, step).moveBy(50, -65, 0, 0).nextStep().moveBy(0, -25, 0, 300).setSize(34, 0, 300).nextStep().moveBy(0, -15, 0, 300).setSize(18, 0, 300).nextStep().setAlpha(155.0f, 0, 500).nextStep().moveBy(0, -20, 0, 700).setAlpha(0.0f, 0, 700);
                            break;
                        // Cases 5 and 8 show the heal and the pop-up but, unlike the cases above,
                        // add nothing to DamageNotifier.
                        case 5:
                        case 8:
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), effect.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), effect.target.getName(), Integer.valueOf(value)), step, true);
                            DamageEffect.showColoredNumber(effect.target.getPosition(), -16711936, value, step, (byte) 2);
                            new TextPopup(effect.target.getPosition(), ISFramework.getString("skill_rage_up_pop_up"), -65434, 18).setVisible(false, 0).setVisible(true, step).moveBy(50, -65, 0, 0).nextStep().moveBy(0, -25, 0, 300).setSize(34, 0, 300).nextStep().moveBy(0, -15, 0, 300).setSize(18, 0, 300).nextStep().setAlpha(155.0f, 0, 500).nextStep().moveBy(0, -20, 0, 700).setAlpha(0.0f, 0, 700);
                            break;
                        default:
                            break;
                    }
                    EffectManager.getInstance().playSkillEffect(caster, effect.target.getPosition(), effect.target.getPosition(), actorValue, step);
                }
            }
            PacketSender.getInstance().playSkillSound(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Combined handler. Kinds 0, 1 and 3 behave as in applySkillActions. Kinds 4 and 40 are
     * checked first in the else-if chain, so such an entry only sets its flag.
     */
    public void applySkillDamageAndHeal(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            prepareSkill(skill);
            Vector packedValue = new Vector();
            boolean anyCasted = false;
            boolean criticalShown = false;
            int duplicateHandled = 0;
            boolean anyDamage = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), packedValue);
                if (actionKind == 4) {
                    anyDamage = true;
                } else if (actionKind == 40) {
                    criticalShown = true;
                } else if (actionKind == 1) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    if (effect.kind == 0) {
                        continue;
                    }
                    boolean isHitAction = true;
                    boolean isHitAction2 = hasType7Entry(actorValue, skill);
                    switch (effect.kind) {
                        case 10:
                            if (duplicateHandled == 0) {
                                sendAll(packedValue);
                                packedValue.clear();
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                anyCasted = true;
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatDamageMessage(effect.target.getName(), value, isHitAction2, criticalShown), step, true);
                            Vector3 cachedValue = effect.target.getPosition();
                            // Same result as isHitAction2 || anyDamage in case 11. The flag is
                            // false only when the target has no type-7 entry and no kind-4 entry
                            // has been seen so far.
                            if (!isHitAction2 && !anyDamage) {
                                isHitAction = false;
                            }
                            DamageEffect.showDamage(cachedValue, value, step, (byte) 1, isHitAction, criticalShown);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
                            break;
                        case 11:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), step, true);
                                anyCasted = true;
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatDamageToFromMessage(effect.source.getName(), effect.target.getName(), value, isHitAction2, criticalShown), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 2, isHitAction2 || anyDamage, criticalShown);
                            break;
                        case 12:
                            Vector3 cachedValue2 = effect.target.getPosition();
                            if (!isHitAction2 && !anyDamage) {
                                isHitAction = false;
                            }
                            DamageEffect.showDamage(cachedValue2, value, step, (byte) 15, isHitAction, criticalShown);
                            anyCasted = true;
                            break;
                        default:
                            break;
                    }
                    CharacterStats impactStep = caster.copy();
                    impactStep.setStep(7099);
                    EffectManager.getInstance().playSkillEffect(impactStep, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                } else if (actionKind == 0) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    if (effect.kind == 0) {
                        continue;
                    }
                    switch (effect.kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                anyCasted = true;
                                duplicateHandled = 1;
                            }
                            break;
                        case 9:
                            anyCasted = true;
                            break;
                        default:
                            break;
                    }
                    if (caster.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                    }
                } else if (actionKind == 3) {
                    if (actorValue != skill.casterId) {
                        Combatant targetActor = ActorRegistry.getInstance().findActor(actorValue);
                        if (caster.getStep() != 0) {
                            if (targetActor != null) {
                                EffectManager.getInstance().playSkillEffect(caster, targetActor.getPosition(), targetActor.getPosition(), actorValue, step);
                            } else if (PlayerActor.getInstance().getTargetId() == actorValue) {
                                EffectManager.getInstance().playSkillEffect(caster, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), actorValue, step);
                            }
                        }
                    }
                }
            }
            if (anyCasted) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(caster, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Kind-1 damage without the kind-23 split. Each effect plays twice: once at 0 and again at
     * step + 300.
     */
    public void applySkillDamageWithDelay(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            prepareSkill(skill);
            Vector packedValue = new Vector();
            packedValue.clear();
            boolean anyDamage = false;
            boolean qualifiedHit = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), packedValue);
                if (actionKind != 4) {
                    if (actionKind == 40) {
                        qualifiedHit = true;
                    }
                } else {
                    anyDamage = true;
                }
                if (actionKind == 1) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    // As in applySkillDamageSequence, kind 0 and unlisted kinds fall to default,
                    // which skips both effects for the entry.
                    switch (effect.kind) {
                        case 10:
                            if (duplicateHandled == 0) {
                                sendAll(packedValue);
                                packedValue.clear();
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatMessage(effect.target.getName(), value, qualifiedHit), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 1, anyDamage, qualifiedHit);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
                            break;
                        case 11:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatToFromMessage(effect.source.getName(), effect.target.getName(), value, qualifiedHit), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 2, anyDamage, qualifiedHit);
                            break;
                        case 12:
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 15, anyDamage, qualifiedHit);
                            break;
                        default:
                            continue;
                    }
                    if (caster.getStep() != 0) {
                        // plays the effect right away, then a second one 300 later, from a copy so
                        // the later hits and the sound keep the skill's own id and effect
                        CharacterStats effectStats = caster.copy();
                        effectStats.setLevel(0);
                        EffectManager.getInstance().playSkillEffect(effectStats, effect.source.getPosition(), effect.target.getPosition(), actorValue, 0.0f);
                        effectStats.setStep(8001);
                        EffectManager.getInstance().playSkillEffect(effectStats, effect.source.getPosition(), effect.target.getPosition(), actorValue, step + 300);
                    }
                }
            }
            PacketSender.getInstance().playSkillSound(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Phantom-flame handler. The packet is sent before the first effect rather than after the
     * loop, and the hit flags are reset after every kind-1 entry.
     */
    public void applySkillPhantomFlame(boolean flag1, boolean flag2, int step, CharacterStats caster, Combatant sourceActor, EventList skill) {
        try {
            Vector packedValue = new Vector();
            packedValue.clear();
            prepareSkill(skill);
            int depappedValue = 0;
            boolean anyDamage = false;
            boolean criticalShown = false;
            int duplicateHandled = 0;
            boolean dead = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((EventList.EventEntry) skill.entries.get(i)).targetId;
                final int value = ((EventList.EventEntry) skill.entries.get(i)).value;
                final byte actionKind = ((EventList.EventEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((EventList.EventEntry) skill.entries.get(i), packedValue);
                if (actionKind != 4) {
                    if (actionKind != 23) {
                        if (actionKind == 40) {
                            criticalShown = true;
                        }
                    } else {
                        // kind 23 carries the extra phantom flame damage
                        depappedValue = value;
                    }
                } else {
                    anyDamage = true;
                }
                if (actionKind == 1) {
                    EffectEntry effect = createTarget(skill.casterId, actorValue, actionKind);
                    if (effect.kind == 0) {
                        continue;
                    }
                    switch (effect.kind) {
                        case 10:
                            // Same split as in applySkillDamageSequence, but addDamage records the
                            // two parts apart. A value of 120 with a kind-23 value of 30 gives one
                            // call with 90 and one with 30, while the pop-up still shows 120.
                            int depappedValue2 = value - depappedValue;
                            if (duplicateHandled == 0) {
                                sendAll(packedValue);
                                packedValue.clear();
                                sendSkillMessage(formatUseSkillExclamation(caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatMessage(effect.target.getName(), depappedValue2, criticalShown), step, true);
                            if (depappedValue > 0) {
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(depappedValue)), step, true);
                            }
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 1, anyDamage, criticalShown);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, depappedValue2);
                            DamageNotifier.getInstance().notifyDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, depappedValue);
                            break;
                        case 11:
                            if (duplicateHandled == 0) {
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName(), caster.getName()), step, true);
                                duplicateHandled = 1;
                            }
                            sendSkillMessage(formatToFromMessage(effect.source.getName(), effect.target.getName(), value, criticalShown), step, true);
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 2, anyDamage, criticalShown);
                            break;
                        case 12:
                            DamageEffect.showDamage(effect.target.getPosition(), value, step, (byte) 15, anyDamage, criticalShown);
                            break;
                        default:
                            break;
                    }
                    // dead makes the packet go out once, before the first effect, however many
                    // kind-1 entries follow.
                    if (!dead) {
                        PacketSender.getInstance().playSkillSound(caster, step);
                    }
                    dead = true;
                    if (depappedValue > 0) {
                        // A positive kind-23 value switches to the scaled effect, 1.5 on each
                        // axis.
                        Vector3 vector = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().playScaledEffect(caster, effect.source.getPosition(), effect.target.getPosition(), null, vector, actorValue, 0.0f);
                    } else {
                        EffectManager.getInstance().playSkillEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, 0.0f);
                    }
                    // Reset after each kind-1 entry, so a kind-4 or kind-40 entry affects only the
                    // hits up to the next kind-1 entry. The kind-23 value is not reset and carries
                    // over.
                    anyDamage = false;
                    criticalShown = false;
                }
            }
        } catch (Exception e) {
            // Only the skill id is logged; the exception itself is not passed on.
            NativeConnection.reportError("skl = " + skill.skillId);
        }
    }

    /**
     * Eight names indexed by element value 0 to 7, and index 0 and index 7 resolve to the same
     * string key. The strings are looked up once, when the class is loaded.
     */


    /**
     * For each entry, kind from createTarget picks the log lines and damage style. target's name
     * heads the log, its level goes to the notifier, and targetSlot picks the output slot.
     */
    public void applyOffensiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkill(skillData);

            // These flags come from a full pass before any output, so a type 7 or 40 entry
            // anywhere in the list marks every hit, including hits listed before it.
            boolean hasCritical = false;
            boolean hasAccuracyCheck = false;

            // プリスキャン: クリティカルフラグを事前取得
            for (int i = 0; i < skillData.entries.size(); i++) {
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;
                switch (type) {
                case (byte) 7:
                    hasCritical = true;
                    break;
                case (byte) 40:
                    hasAccuracyCheck = true;
                    break;
                }
            }

            boolean headerSent = false;
            boolean effectSent = false;
            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int power = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                // Every entry is appended, but the gathered messages are sent only when a kind 10
                // hit opens the header. If the header comes from kind 11 first, or no kind 10 hit
                // occurs, this method does not send them.
                messages = appendSkillMessage((EventList.EventEntry) skillData.entries.get(i), messages);
                if (type == (byte) 1) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    // Kind 0 skips the entry, with no packet or effect. Kinds not listed still
                    // reach the packet and effect below, with no log line.
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 12:
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 15, hasCritical, hasAccuracyCheck);
                        break;
                    case 11:
                        // The header goes out once per skill use, before the first hit line.
                        // Whichever of kind 10 or 11 comes first decides its wording, and later
                        // hits of the other kind get no header of their own.
                        if (!headerSent) {
                            sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatDamageToFromMessage(info.source.getName(), info.target.getName(), power, hasCritical, hasAccuracyCheck), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 2, hasCritical, hasAccuracyCheck);
                        break;
                    case 10:
                        if (!headerSent) {
                            sendAll(messages);
                            messages.clear();
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatDamageMessage(info.target.getName(), power, hasCritical, hasAccuracyCheck), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 1, hasCritical, hasAccuracyCheck);
                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), hasCritical, power);
                        break;
                    default:
                        break;
                    }
                    // The packet is sent once, on the first type 1 entry that is not skipped,
                    // after that entry's log line. Every such entry still plays its own effect
                    // below.
                    if (!effectSent) {
                        PacketSender.getInstance().playSkillSound(target, targetSlot);
                        effectSent = true;
                    }
                    EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
                // Type 0 entries here only log and draw recovery; they never send the packet or
                // play an effect. Kind 5 draws the number without a log line.
                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 1:
                        sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), Integer.valueOf(power)), targetSlot, true);
                        DamageEffect.showColoredNumber(info.target.getPosition(), -16711936, power, targetSlot, (byte) 1);
                        DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, target.getLevel(), power);
                        continue;
                    case 5:
                        DamageEffect.showColoredNumber(info.target.getPosition(), -16711936, power, targetSlot, (byte) 1);
                        DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, target.getLevel(), power);
                        continue;
                    case 0:
                    default:
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed and only the skill id is logged. Anything already sent or
            // drawn for earlier entries stays, and the remaining entries are not processed.
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    public void applyDefensiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int amount = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    // Nonzero kinds with no case here still fall through to the effect playback
                    // below. They do not set effectSent, so on their own they send no packet.
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 5:
                        sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                        if (BattleEffectHandler.getInstance().getFlagState()) {
                            sendSkillMessage(ISFramework.getString("skill_clock_rabbit"), targetSlot, true);
                        }
                        effectSent = true;
                        break;
                    case 1:
                        sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                        sendSkillMessage(ISFramework.getString("skill_clock_rabbit"), targetSlot, true);
                        effectSent = true;
                        break;
                    case 9:
                        effectSent = true;
                        break;
                    }
                    // A zero step suppresses the effect only. effectSent may already be set above,
                    // so the packet can still go out.
                    if (target.getStep() == 0) {
                        continue;
                    }
                    NativeConnection.prepareEffect();
                    // A null result falls back to the target position from createTarget.
                    Vector3 targetPos = EffectManager.getInstance().findTargetPosition(targetId, target.getLevel(), 0);
                    if (targetPos != null) {
                        EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), targetPos, targetId, targetSlot);
                        continue;
                    } else {
                        EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                        continue;
                    }
                }
            }
            // Sent once after all entries, with slot 0 rather than targetSlot, and only when a
            // marked kind was seen and the rating is nonzero.
            if (effectSent && target.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyRestorationSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int amount = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    // Only kind 1 logs and sets effectSent. Other nonzero kinds still play the
                    // effect when the step is nonzero.
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 1:
                        sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                        sendSkillMessage(ISFramework.getString("skill_restoration_buff"), targetSlot, true);
                        effectSent = true;
                        break;
                    }
                    if (target.getStep() == 0) {
                        continue;
                    }
                    // Start and end of the effect are both the target's position.
                    EffectManager.getInstance().playSkillEffect(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
            }
            if (effectSent && target.getRating() != 0) {
                PacketSender.getInstance().playSkillSound(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyPassiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            Vector messages = new Vector();
            boolean headerSent = false;
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 1:
                        if (!headerSent) {
                            sendAll(messages);
                            messages.clear();
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        break;
                    case 5:
                    case 4:
                    case 7:
                        if (!headerSent) {
                            sendAll(messages);
                            messages.clear();
                            sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        break;
                    default:
                        break;
                    }
                    // Only the first nonzero-kind entry plays an effect, with the source position
                    // as both start and end.
                    if (!effectSent) {
                        EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.source.getPosition(), targetId, targetSlot);
                        effectSent = true;
                    }
                }
            }
            // Sent unconditionally with slot 0, even when no entry was type 0.
            PacketSender.getInstance().playSkillSound(target, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyPiercingSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);
            Vector messages = new Vector();
            messages.clear();

            // Set during the loop, so only hits after the type 40 entry carry it. showDamage
            // always gets true in the critical position here, while notifyDamage always gets
            // false.
            boolean hasHit = false;
            boolean headerSent = false;
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int power = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) skillData.entries.get(i), messages);
                if (type == (byte) 40) {
                    hasHit = true;
                }

                if (type == (byte) 1) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    // Kind 5 and any unlisted kind are skipped outright. In the offensive variant,
                    // unlisted kinds still get an effect.
                    case 0:
                    case 5:
                    default:
                        continue;
                    case 12:
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 15, true, hasHit);
                        break;
                    case 11:
                        if (!headerSent) {
                            sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatToFromMessage(info.source.getName(), info.target.getName(), power, hasHit), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 2, true, hasHit);
                        break;
                    case 10:
                        if (!headerSent) {
                            sendAll(messages);
                            messages.clear();
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatMessage(info.target.getName(), power, hasHit), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 1, true, hasHit);
                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, power);
                        break;
                    }
                    // The first drawn hit also plays the cast effect at the source position and
                    // sends the packet with targetSlot. Both happen before step is changed below.
                    if (!effectSent) {
                        EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.source.getPosition(), targetId, targetSlot);
                        PacketSender.getInstance().playSkillSound(target, targetSlot);
                        effectSent = true;
                    }
                    // From here on, target keeps step 17356, and it still has that step after this
                    // method returns. Only the cast effect above uses the caller's step; every
                    // per-hit effect uses 17356.
                    target.setStep(17356);
                    EffectManager.getInstance().playSkillEffect(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyResurrectionSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            boolean effectSent = false;
            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int amount = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 1:
                    case 4:
                    case 7:
                        sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                        sendSkillMessage(ISFramework.getString("skill_resurrection_log"), targetSlot, true);
                        break;
                    case 2:
                    case 3:
                        sendSkillMessage(formatCastOn(info.target.getName(), target.getName()), targetSlot, true);
                        break;
                    }
                    // Every nonzero kind, listed or not, marks the packet and plays the effect at
                    // the target's own position.
                    effectSent = true;
                    EffectManager.getInstance().playSkillEffect(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                }
            }
            // Slot 0 is used, and unlike the defensive and restoration variants there is no rating
            // check.
            if (effectSent) {
                PacketSender.getInstance().playSkillSound(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyRangedSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            prepareSkill(skillData);
            Vector messages = new Vector();
            messages.clear();

            // These are set while looping, so a type 4 or 40 entry marks only hits listed after
            // it, and neither flag is reset. hasMultiHit goes where the other methods pass the
            // critical flag to showDamage.
            boolean hasMultiHit = false;
            boolean hasAccuracyCheck = false;
            boolean headerSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int power = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) skillData.entries.get(i), messages);
                switch (type) {
                case (byte) 4:
                    hasMultiHit = true;
                    break;
                case (byte) 40:
                    hasAccuracyCheck = true;
                    break;
                }

                if (type == (byte) 1) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 0:
                    case 5:
                    default:
                        continue;
                    case 12:
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 15, hasMultiHit, hasAccuracyCheck);
                        break;
                    case 11:
                        if (!headerSent) {
                            sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatToFromMessage(info.source.getName(), info.target.getName(), power, hasAccuracyCheck), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 2, hasMultiHit, hasAccuracyCheck);
                        break;
                    case 10:
                        if (!headerSent) {
                            sendAll(messages);
                            messages.clear();
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatMessage(info.target.getName(), power, hasAccuracyCheck), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 1, hasMultiHit, hasAccuracyCheck);
                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, power);
                        break;
                    }
                    // Effects play only when the step is nonzero. Damage numbers and log lines
                    // above are shown either way.
                    if (target.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                        // The second effect plays on target.copy() with step 6005 set there, not
                        // on target.
                        CharacterStats copy = target.copy();
                        copy.setStep(6005);
                        EffectManager.getInstance().playSkillEffect(copy, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    }
                }
            }
            // Sent once after the loop with targetSlot, even when no type 1 entry was drawn.
            PacketSender.getInstance().playSkillSound(target, targetSlot);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyElementalSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkill(skillData);

            boolean hasCritical = false;
            boolean hasAccuracyCheck = false;
            boolean headerSent = false;
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                int power = ((EventList.EventEntry) skillData.entries.get(i)).value;
                byte type = ((EventList.EventEntry) skillData.entries.get(i)).kind;

                switch (type) {
                case (byte) 7:
                    hasCritical = true;
                    break;
                case (byte) 40:
                    hasAccuracyCheck = true;
                    break;
                }

                if (type == (byte) 1) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 0:
                        continue;
                    case 12:
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 15, hasCritical, hasAccuracyCheck);
                        break;
                    case 11:
                        if (!headerSent) {
                            sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        String damageMsg = formatDamageToFromMessage(info.source.getName(), info.target.getName(), power, hasCritical, hasAccuracyCheck);
                        sendSkillMessage(damageMsg, targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 2, hasCritical, hasAccuracyCheck);
                        break;
                    case 10:
                        if (!headerSent) {
                            sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                            headerSent = true;
                        }
                        sendSkillMessage(formatDamageMessage(info.target.getName(), power, hasCritical, hasAccuracyCheck), targetSlot, true);
                        DamageEffect.showDamage(info.target.getPosition(), power, targetSlot, (byte) 1, hasCritical, hasAccuracyCheck);
                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, power);
                        break;
                    default:
                        break;
                    }
                    if (!effectSent) {
                        PacketSender.getInstance().playSkillSound(target, targetSlot);
                        effectSent = true;
                    }
                    // The last argument here is 0.0f, where the other methods pass targetSlot.
                    EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.target.getPosition(), targetId, 0.0f);
                    // The flags are cleared after each type 1 entry, so a type 7 or 40 entry
                    // affects only the next type 1 entry after it in the list. Reordering entries
                    // changes which hit is shown as critical.
                    hasCritical = false;
                    hasAccuracyCheck = false;
                }
            }
        } catch (Exception e) {
            // Only the skill id is logged, not the exception, and earlier output for this skill
            // stays.
            NativeConnection.reportError("skl = " + skillData.skillId);
        }
    }

    public void applyAttributeSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, EventList skillData) {
        try {
            int damage = 0;
            int targetId = 0;
            boolean hasAccuracyCheck = false;
            int elementType = 0;

            // The last type 1 entry decides damage and targetId, and the last type 11 entry
            // decides the element. With no type 1 entry, both stay 0 and createTarget is still
            // called with target id 0.
            for (int i = 0; i < skillData.entries.size(); i++) {
                if (((EventList.EventEntry) skillData.entries.get(i)).kind == 1) {
                    damage = ((EventList.EventEntry) skillData.entries.get(i)).value;
                    targetId = ((EventList.EventEntry) skillData.entries.get(i)).targetId;
                }
                if (((EventList.EventEntry) skillData.entries.get(i)).kind == 11) {
                    elementType = ((EventList.EventEntry) skillData.entries.get(i)).value;
                }
                if (((EventList.EventEntry) skillData.entries.get(i)).kind == 40) {
                    hasAccuracyCheck = true;
                }
            }

            // Type is passed as the literal 1, matching the entries collected above.
            EffectEntry info = createTarget(skillData.casterId, targetId, 1);
            switch (info.kind) {
            case 11:
                sendSkillMessage(formatTargetUseExclamation(info.source.getName(), target.getName()), targetSlot, true);
                sendSkillMessage(formatDamageToFromMessage(info.source.getName(), info.target.getName(), damage, false, hasAccuracyCheck), targetSlot, true);
                // elementType comes from a type 11 entry's value and indexes attributeNames, so it
                // must be 0 to 7. Any other value throws inside the try. The two log lines above
                // are already sent, but the element line, damage number, effect and packet for
                // this skill are all skipped.
                sendSkillMessage(String.format(ISFramework.getString("enemy_element_is"), new Object[] { info.target.getName(), attributeNames[elementType] }), targetSlot, true);
                DamageEffect.showDamage(info.target.getPosition(), damage, targetSlot, (byte) 2, false, hasAccuracyCheck);
                break;
            case 10:
                sendSkillMessage(formatUseSkillExclamation(target.getName()), targetSlot, true);
                sendSkillMessage(formatDamageMessage(info.target.getName(), damage, false, hasAccuracyCheck), targetSlot, true);
                sendSkillMessage(String.format(ISFramework.getString("enemy_element_is"), new Object[] { info.target.getName(), attributeNames[elementType] }), targetSlot, true);
                DamageEffect.showDamage(info.target.getPosition(), damage, targetSlot, (byte) 1, false, hasAccuracyCheck);
                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, damage);
                break;
            }
            // The effect and packet go out for every kind, including 0, which the other methods
            // skip.
            EffectManager.getInstance().playSkillEffect(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
            PacketSender.getInstance().playSkillSound(target, targetSlot);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyAttackSkill2(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            Vector pendingMessages = new Vector();
            pendingMessages.clear();
            boolean sussE3 = false;
            boolean emperorMarch = false;
            // the first damage line of this skill use has been logged
            boolean playedMonsterAction = false;
            // Flags from types 4 and 40 take effect only from that entry onward. A damage entry
            // placed before its flag entry is shown without the flag.
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int skillTargetId = eventList.entries.get(index).targetId;
                int skillEffect = eventList.entries.get(index).value;
                byte skillAction = eventList.entries.get(index).kind;
                pendingMessages = this.appendSkillMessage(eventList.entries.get(index), pendingMessages);
                switch (skillAction) {
                    case 4: {
                        emperorMarch = true;
                        break;
                    }
                    case 40: {
                        sussE3 = true;
                    }
                }
                if (skillAction != 1) continue;
                EffectEntry et = this.createTarget(eventList.casterId, skillTargetId, (int)skillAction);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 10: {
                        // On the first kind 10 hit, the buffered messages are sent before the
                        // "uses skill" line so they appear above the damage lines. They are then
                        // cleared so the next hit does not send them again.
                        if (!playedMonsterAction) {
                            this.sendAll(pendingMessages);
                            pendingMessages.clear();
                            this.sendSkillMessage(this.formatUseSkillExclamation(attacker.getName()), skillRow, true);
                            playedMonsterAction = true;
                        }
                        this.sendSkillMessage(this.formatMessage(et.target.getName2(), skillEffect, sussE3), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), skillEffect, skillRow, (byte)1, emperorMarch, sussE3);
                        DamageNotifier.getInstance().notifyDamage(skillTargetId, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, skillEffect);
                        break;
                    }
                    case 11: {
                        if (!playedMonsterAction) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(et.source.getName2(), attacker.getName()), skillRow, true);
                            playedMonsterAction = true;
                        }
                        this.sendSkillMessage(this.formatToFromMessage(et.source.getName2(), et.target.getName2(), skillEffect, sussE3), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), skillEffect, skillRow, (byte)2, emperorMarch, sussE3);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(et.target.getPosition(), skillEffect, skillRow, (byte)15, emperorMarch, sussE3);
                        break;
                    }
                    default: {
                        continue;
                    }
                }
                // Kind 0 and unknown kinds skip ahead with continue, so only kinds 10 to 12 reach
                // the effect below.
                if (attacker.getStep() == 0) continue;
                // Despite its name, this holds 4 on each axis and is passed as the scale.
                Vector3 zero = new Vector3(4.0f, 4.0f, 4.0f);
                Vector3 offset = et.target.getPosition().clone();
                // The effect end point sits 5 below the target. For example, a target at y = 12
                // gives 7. The shift is applied to the value returned by clone(), not to
                // getPosition() directly.
                offset.y -= 5.0f;
                EffectManager.getInstance().playScaledEffect(attacker, et.source.getPosition(), offset, null, zero, skillTargetId, skillRow);
            }
            // This is sent once per call, even when the list is empty or no hit was applied.
            PacketSender.getInstance().playSkillSound(attacker, skillRow);
        }
        catch(Exception e) {
            // Any exception stops the remaining entries, and the packet above is then not sent.
            ErrorLogger.log(e, "skl = " + eventList.skillId);
        }
    }

    public void applyMultiHitSkill3(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            // copy of the attacker with its id shifted by 10000, used for the phantom flame effect
            CharacterStats renkon_eff_status = attacker.copy();
            // The copy's step is the attacker level plus 10000, so level 150 gives 10150. This
            // copy is used for the effect only when the bleeding value is above 0.
            renkon_eff_status.setStep(attacker.getLevel() + 10000);
            Vector pendingMessages = new Vector();
            pendingMessages.clear();
            // hit count comes from the first entry of type 3
            int ignHit = -1;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                byte entryType = eventList.entries.get(index).kind;
                if (entryType != 3) continue;
                ignHit = eventList.entries.get(index).value;
                // The hit count is stored on the own character only when the caster is the
                // player's target. The loop stops at the first type 3 entry either way.
                if (eventList.casterId != PlayerActor.getInstance().getTargetId()) break;
                BattleEffectHandler.getInstance().setHitCount(ignHit);
                break;
            }
            this.prepareSkill(eventList);
            int sussBleeding = 0;
            boolean sussEXSEALS = false;
            boolean damageAnim = false;
            boolean iceFinalAnim = false;
            for (int eventIndex = 0; eventIndex < eventList.entries.size(); ++eventIndex) {
                int sussSkillId = eventList.entries.get(eventIndex).targetId;
                int sussSkillValue = eventList.entries.get(eventIndex).value;
                byte sussUseType = eventList.entries.get(eventIndex).kind;
                pendingMessages = this.appendSkillMessage(eventList.entries.get(eventIndex), pendingMessages);
                // The bleeding value applies only to damage entries that come after this entry.
                if (sussUseType == 23) {
                    sussBleeding = sussSkillValue;
                }
                if (sussUseType == 40) {
                    sussEXSEALS = true;
                }
                if (sussUseType != 1) continue;
                EffectEntry et = this.createTarget(eventList.casterId, sussSkillId, (int)sussUseType);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 10: {
                        // The bleeding part is taken out of the main line and logged on its own
                        // line. For example, a value of 1000 with bleeding 300 logs 700, then a
                        // phantom flame line of 300.
                        int damage = sussSkillValue - sussBleeding;
                        if (!damageAnim) {
                            this.sendAll(pendingMessages);
                            pendingMessages.clear();
                            // When there is bleeding, a different skill name is used in the "uses
                            // skill" line.
                            this.sendSkillMessage(sussBleeding == 0 ? this.formatUseSkillExclamation(attacker.getName()) : this.formatUseSkillExclamation(ISFramework.getString("skill_dance_of_explosion")), skillRow, true);
                            damageAnim = true;
                        }
                        this.sendSkillMessage(this.formatDamageMessage(et.target.getName2(), damage, false, sussEXSEALS), skillRow, true);
                        if (sussBleeding > 0) {
                            this.sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), sussBleeding), skillRow, true);
                        }
                        // Hit numbers start 400 before skillRow. For example, skillRow 1000 gives
                        // rows 600, 650 and 700 for three hits.
                        int targetRow = skillRow - 400;
                        // The clamp to between 1 and 3 changes ignHit itself, so later entries use
                        // the clamped count.
                        if (ignHit <= 0) {
                            ignHit = 1;
                        }
                        if (ignHit > 3) {
                            ignHit = 3;
                        }
                        // split the damage over the hits, each shown 50 later than the one before
                        for (int hitIndex = 0; hitIndex < ignHit; ++hitIndex) {
                            // Each hit takes the remaining value divided by the hits left, so the
                            // remainder lands on the last hit and the parts always add up to the
                            // full value. For example, 1000 over 3 hits gives 333, 333, 334. The
                            // split uses the full entry value, including the bleeding part.
                            int hitDamage = sussSkillValue / (ignHit - hitIndex);
                            DamageEffect.showMultiHit(et.target.getPosition(), hitDamage, targetRow, (byte)1, false, sussEXSEALS, true);
                            sussSkillValue -= hitDamage;
                            targetRow += 50;
                        }
                        DamageNotifier.getInstance().notifyDamage(sussSkillId, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, damage);
                        // The bleeding part is reported separately with a fixed value in place of
                        // the attacker level. It is reported even when it is 0.
                        DamageNotifier.getInstance().notifyDamage(sussSkillId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, sussBleeding);
                        break;
                    }
                    case 11: {
                        if (!damageAnim) {
                            this.sendSkillMessage(sussBleeding == 0 ? this.formatTargetUseExclamation(et.source.getName2(), attacker.getName()) : this.formatTargetUseExclamation(et.source.getName2(), ISFramework.getString("skill_dance_of_explosion")), skillRow, true);
                            damageAnim = true;
                        }
                        // Unlike kind 10, this line shows the full value with bleeding included.
                        this.sendSkillMessage(this.formatDamageToFromMessage(et.source.getName2(), et.target.getName2(), sussSkillValue, false, sussEXSEALS), skillRow, true);
                        int hitRow = skillRow - 400;
                        if (ignHit <= 0) {
                            ignHit = 1;
                        }
                        if (ignHit > 3) {
                            ignHit = 3;
                        }
                        for (int hitIndex = 0; hitIndex < ignHit; ++hitIndex) {
                            int ign_pt = sussSkillValue / (ignHit - hitIndex);
                            DamageEffect.showMultiHit(et.target.getPosition(), ign_pt, hitRow, (byte)2, false, sussEXSEALS, true);
                            sussSkillValue -= ign_pt;
                            hitRow += 50;
                        }
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(et.target.getPosition(), sussSkillValue, skillRow, (byte)15, false, sussEXSEALS);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The packet goes out once, on the first type 1 entry whose kind is not 0. If no
                // such entry exists, it is never sent.
                if (!iceFinalAnim) {
                    PacketSender.getInstance().playSkillSound(attacker, skillRow);
                    iceFinalAnim = true;
                }
                if (sussBleeding > 0) {
                    EffectManager.getInstance().playSkillEffect(renkon_eff_status, et.source.getPosition(), et.target.getPosition(), sussSkillId, 0.0f);
                    continue;
                }
                EffectManager.getInstance().playSkillEffect(attacker, et.source.getPosition(), et.target.getPosition(), sussSkillId, 0.0f);
            }
        }
        catch(Exception e) {
            // Only the skill id is logged; the exception itself is not passed on.
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }

    public void applyBuffSkill5(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            int gmDebugEnable = 0;
            // This is set when any kind 1, 5 or 9 target is seen. It decides whether the closing
            // packet is sent.
            for (int hep = 0; hep < eventList.entries.size(); ++hep) {
                int Melt_flg = eventList.entries.get(hep).targetId;
                int helvilt_oria_gauge = eventList.entries.get(hep).value;
                byte helvilt_oria_cnt = eventList.entries.get(hep).kind;
                // Type 3 entries only log a protect line for the monster with that id. If no such
                // monster is found, nothing is logged.
                if (helvilt_oria_cnt == 3) {
                    Monster monster = ActorRegistry.getInstance().findActor(Melt_flg);
                    if (monster != null) {
                        String msg = String.format(ISFramework.getString("skill_hellvelhilt_protect"), monster.getName());
                        this.sendSkillMessage(msg, skillRow, true);
                    }
                    continue;
                }
                if (helvilt_oria_cnt != 0) continue;
                EffectEntry et = this.createTarget(eventList.casterId, Melt_flg, (int)helvilt_oria_cnt);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 9: {
                        gmDebugEnable = 1;
                        break;
                    }
                    case 5: {
                        String message_str = this.formatTargetUseExclamation(et.source.getName2(), attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        gmDebugEnable = 1;
                        break;
                    }
                    case 1: {
                        String message_str = this.formatUseSkillExclamation(attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        String self_str = ISFramework.getString("skill_hellvelhilt_buff");
                        this.sendSkillMessage(self_str, skillRow, true);
                        gmDebugEnable = 1;
                    }
                }
                // Kinds with no case above still reach this point and play the effect, but they do
                // not set the flag.
                if (attacker.getStep() == 0) continue;
                // The effect starts and ends at the target's position.
                EffectManager.getInstance().playSkillEffect(attacker, et.target.getPosition(), et.target.getPosition(), Melt_flg, skillRow);
            }
            // The closing packet carries 0 in place of skillRow, and it needs a non-zero rating as
            // well.
            if (gmDebugEnable != 0) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(attacker, 0);
                }
            }
        }
        catch(Exception ec) {
            ErrorLogger.log(ec, "skl = " + eventList.skillId);
        }
    }

    public void applyHealSkill4(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            int ano_attacker_type = NativeConnection.getActorType(eventList.casterId);
            // This fixed status is used for the effect of kinds 2, 4 and 9. For those kinds the
            // effect is drawn from the target to the source.
            CharacterStats healEffectStatus = NativeConnection.getCharacterStats(6002);
            Vector pendingMessages = new Vector();
            pendingMessages.clear();
            this.prepareSkill(eventList);
            // the first damage line of this skill use has been logged
            int minusCurse_flg = 0;
            boolean eiyu_effect = false;
            boolean armageddon_effect = false;
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                int hep = eventList.entries.get(rod2).targetId;
                int Melt_flg = eventList.entries.get(rod2).value;
                byte helvilt_oria_flg = eventList.entries.get(rod2).kind;
                pendingMessages = this.appendSkillMessage(eventList.entries.get(rod2), pendingMessages);
                if (helvilt_oria_flg == 4) {
                    eiyu_effect = true;
                }
                if (helvilt_oria_flg == 40) {
                    armageddon_effect = true;
                }
                // Both type 0 and type 1 entries make a target; the kind then picks heal or damage
                // output.
                if (helvilt_oria_flg != 1 && helvilt_oria_flg != 0) continue;
                EffectEntry et = this.createTarget(eventList.casterId, hep, (int)helvilt_oria_flg);
                switch (et.kind) {
                    case 1: 
                    case 2: 
                    case 4: 
                    case 5: {
                        int ano_target_type = NativeConnection.getActorType(hep);
                        // Recovery is reported only in mode 1, and only for target types 1 and 4.
                        // Other target types get no recovery notice.
                        if (AssetPaths.getMode() == 1) {
                            switch (ano_target_type) {
                                case 1: {
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, attacker.getLevel(), Melt_flg);
                                    break;
                                }
                                case 4: {
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, attacker.getLevel(), Melt_flg);
                                }
                            }
                        }
                        // When the caster's actor type is 1, the number always uses position 1.
                        // Otherwise the target type decides: 1 and 4 give 1, 2 gives 2, and any
                        // other type gives 0.
                        int position = 1;
                        if (ano_attacker_type != 1) {
                            switch (ano_target_type) {
                                case 1: {
                                    position = 1;
                                    break;
                                }
                                case 2: {
                                    position = 2;
                                    break;
                                }
                                case 4: {
                                    position = 1;
                                    break;
                                }
                                default: {
                                    position = 0;
                                }
                            }
                        }
                        // green heal number
                        DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, Melt_flg, skillRow, (byte)position);
                        String str_msg = String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName2(), Melt_flg);
                        this.sendSkillMessage(str_msg, skillRow, true);
                        break;
                    }
                    case 9: {
                        DamageEffect.showColoredNumber(et.target.getPosition(), -16711936, Melt_flg, skillRow, (byte)15);
                        break;
                    }
                    case 10: {
                        // In this method the buffered messages are sent on every kind 10 hit, not
                        // only the first.
                        this.sendAll(pendingMessages);
                        if (minusCurse_flg == 0) {
                            String msg_str = this.formatUseSkillExclamation(attacker.getName());
                            this.sendSkillMessage(msg_str, skillRow, true);
                            minusCurse_flg = 1;
                        }
                        this.sendSkillMessage(this.formatMessage(et.target.getName2(), Melt_flg, armageddon_effect), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)1, eiyu_effect, armageddon_effect);
                        DamageNotifier.getInstance().notifyDamage(hep, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, Melt_flg);
                        break;
                    }
                    case 11: {
                        if (minusCurse_flg == 0) {
                            String msg_str = this.formatTargetUseExclamation(et.source.getName2(), attacker.getName());
                            this.sendSkillMessage(msg_str, skillRow, true);
                            minusCurse_flg = 1;
                        }
                        this.sendSkillMessage(this.formatToFromMessage(et.source.getName2(), et.target.getName2(), Melt_flg, armageddon_effect), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)2, eiyu_effect, armageddon_effect);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)15, eiyu_effect, armageddon_effect);
                    }
                }
                // Damage kinds play the attacker's effect at the target. Kinds 1 and 5 play no
                // effect, and neither does kind 0.
                switch (et.kind) {
                    case 10: 
                    case 11: 
                    case 12: {
                        EffectManager.getInstance().playSkillEffect(attacker, et.target.getPosition(), et.target.getPosition(), hep, skillRow);
                        break;
                    }
                    case 2: 
                    case 4: 
                    case 9: {
                        EffectManager.getInstance().playSkillEffect(healEffectStatus, et.target.getPosition(), et.source.getPosition(), hep, skillRow);
                    }
                }
            }
            // This is sent once per call, whatever the entries held.
            PacketSender.getInstance().playSkillSound(attacker, skillRow);
        }
        catch(Exception ec) {
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }

    public void applySupportSkill(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            // The flag gates the closing packet. The second variable keeps the "uses skill" line
            // to one per call when there are several kind 1 targets.
            int minusCurse_flg = 0;
            int sussEXSEALS = 0;
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                int hep = eventList.entries.get(rod2).targetId;
                int Melt_flg = eventList.entries.get(rod2).value;
                byte helvilt_oria_flg = eventList.entries.get(rod2).kind;
                if (helvilt_oria_flg != 0) continue;
                EffectEntry et = this.createTarget(eventList.casterId, hep, (int)helvilt_oria_flg);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 5: 
                    case 9: {
                        minusCurse_flg = 1;
                        break;
                    }
                    case 1: {
                        if (sussEXSEALS == 0) {
                            String message_str = this.formatUseSkillExclamation(attacker.getName());
                            this.sendSkillMessage(message_str, skillRow, true);
                            sussEXSEALS = 1;
                        }
                        minusCurse_flg = 1;
                    }
                }
                // The effect runs from source to target for every non-zero kind, including kinds
                // with no case above.
                if (attacker.getStep() == 0) continue;
                EffectManager.getInstance().playSkillEffect(attacker, et.source.getPosition(), et.target.getPosition(), hep, skillRow);
            }
            if (minusCurse_flg != 0) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().playSkillSound(attacker, 0);
                }
            }
        }
        catch(Exception ec) {
            ErrorLogger.log(ec, "skl = " + eventList.skillId);
        }
    }

    public void applyDashSkill(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                int hep = eventList.entries.get(rod2).targetId;
                int Melt_flg = eventList.entries.get(rod2).value;
                byte helvilt_oria_flg = eventList.entries.get(rod2).kind;
                // Only type 0 entries are used; every other type is skipped.
                if (helvilt_oria_flg != 0) continue;
                EffectEntry et = this.createTarget(eventList.casterId, hep, (int)helvilt_oria_flg);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 1: {
                        String message_str = this.formatUseSkillExclamation(attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        String self_str = ISFramework.getString("skill_dash_log");
                        this.sendSkillMessage(self_str, skillRow, true);
                    }
                }
                // This has no step check, unlike the buff and support methods. Every non-zero kind
                // plays the effect.
                EffectManager.getInstance().playSkillEffect(attacker, et.target.getPosition(), et.target.getPosition(), hep, skillRow);
            }
            // This is sent even when no entry produced a target.
            PacketSender.getInstance().playSkillSound(attacker, 0);
        }
        catch(Exception ec) {
            ErrorLogger.log(ec, "skl = " + eventList.skillId);
        }
    }

    public void applyStoneSkinSkill2(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            int sussEXSEALS = -1;
            int minusCurse_flg = -1;
            // stone skin HP (type 14) and max HP (type 15) of the own character
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                // Only entries aimed at the player's target id count here. A later entry of the
                // same type overwrites an earlier one.
                if (eventList.entries.get(rod2).targetId != PlayerActor.getInstance().getTargetId()) continue;
                int jbk_skillCnt = eventList.entries.get(rod2).kind;
                if (jbk_skillCnt == 15) {
                    minusCurse_flg = eventList.entries.get(rod2).value;
                    if (PlayerActor.getInstance().isFlagEnabled()) {
                        ChatLog.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + minusCurse_flg);
                    }
                    continue;
                }
                if (jbk_skillCnt != 14) continue;
                sussEXSEALS = eventList.entries.get(rod2).value;
                if (!PlayerActor.getInstance().isFlagEnabled()) continue;
                ChatLog.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + sussEXSEALS);
            }
            // A value of -1 means "not received". The stone skin HP is set only when both type 14
            // and type 15 arrived for the own character, and 0 counts as received.
            if (sussEXSEALS >= 0 && minusCurse_flg >= 0) {
                PlayerActor.getInstance().setStoneSkinHp(sussEXSEALS, minusCurse_flg);
            }
            // This ensures the packet is sent once, right after the first effect.
            int minusCurse_proceeds_unturn = 0;
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                int hep = eventList.entries.get(rod2).targetId;
                int Melt_flg = eventList.entries.get(rod2).value;
                byte helvilt_oria_flg = eventList.entries.get(rod2).kind;
                if (helvilt_oria_flg != 0) continue;
                EffectEntry et = this.createTarget(eventList.casterId, hep, (int)helvilt_oria_flg);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 1: {
                        String message_str = this.formatUseSkillExclamation(attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        break;
                    }
                    case 4: {
                        String message_str = this.formatTargetUseExclamation(et.source.getName2(), attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        break;
                    }
                    // Kind 3 names the target and the skill instead of the source.
                    case 3: {
                        String message_str = String.format(ISFramework.getString("format_skill_cast_on"), et.target.getName2(), attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                        break;
                    }
                    case 7: {
                        String message_str = this.formatTargetUseExclamation(et.source.getName2(), attacker.getName());
                        this.sendSkillMessage(message_str, skillRow, true);
                    }
                }
                // The target's own effect parameter is passed on, for every non-zero kind.
                EffectManager.getInstance().playRotatedEffect(attacker, et.target.getPosition(), et.target.getPosition(), et.target.getOffset(), hep, skillRow);
                if (minusCurse_proceeds_unturn != 0) continue;
                PacketSender.getInstance().playSkillSound(attacker, 0);
                minusCurse_proceeds_unturn = 1;
            }
        }
        catch(Exception ec) {
            ErrorLogger.log(ec, "skl = " + eventList.skillId);
        }
    }

    public void applyBleedingSkill(boolean useTargetSelection, boolean useSingleTarget, int skillRow, CharacterStats attacker, Combatant priorTarget, EventList eventList) {
        try {
            Vector pendingMessages = new Vector();
            pendingMessages.clear();
            this.prepareSkill(eventList);
            boolean mutumutu_effect = false;
            boolean eiyu_effect = false;
            int sussSkillId = 0;
            // This first pass reads the flags from every entry before any output. Each flag
            // therefore applies to every damage line, wherever it sits in the list. If there are
            // several type 3 entries, the last one sets the monster id.
            for (int mijikasugi = 0; mijikasugi < eventList.entries.size(); ++mijikasugi) {
                byte rodcnt = eventList.entries.get(mijikasugi).kind;
                switch (rodcnt) {
                    case 7: {
                        mutumutu_effect = true;
                        break;
                    }
                    case 3: {
                        sussSkillId = eventList.entries.get(mijikasugi).targetId;
                        break;
                    }
                    case 40: {
                        eiyu_effect = true;
                    }
                }
            }
            // the first damage line of this skill use has been logged
            boolean sussEXSEALS = false;
            int helvilt_oria_kaisu = 0;
            for (int rod2 = 0; rod2 < eventList.entries.size(); ++rod2) {
                int hep = eventList.entries.get(rod2).targetId;
                int Melt_flg = eventList.entries.get(rod2).value;
                byte helvilt_oria_flg = eventList.entries.get(rod2).kind;
                pendingMessages = this.appendSkillMessage(eventList.entries.get(rod2), pendingMessages);
                if (helvilt_oria_flg != 1) continue;
                EffectEntry et = this.createTarget(eventList.casterId, hep, (int)helvilt_oria_flg);
                switch (et.kind) {
                    case 0: {
                        continue;
                    }
                    case 10: {
                        if (!sussEXSEALS) {
                            this.sendAll(pendingMessages);
                            pendingMessages.clear();
                            this.sendSkillMessage(this.formatUseSkillExclamation(attacker.getName()), skillRow, true);
                            sussEXSEALS = true;
                        }
                        this.sendSkillMessage(this.formatDamageMessage(et.target.getName2(), Melt_flg, mutumutu_effect, eiyu_effect), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)1, mutumutu_effect, eiyu_effect);
                        DamageNotifier.getInstance().notifyDamage(hep, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), mutumutu_effect, Melt_flg);
                        // The bleeding-increase line is logged only when a type 3 entry gave a
                        // non-zero id and that monster is found. It is repeated on every kind 10
                        // hit.
                        if (sussSkillId == 0) break;
                        Combatant mnstr = MonsterManager.getInstance().findMonster(sussSkillId);
                        if (mnstr == null) break;
                        String st = String.format(ISFramework.getString("monster_abnormal_damage_increase"), mnstr.getName2(), ISFramework.getString("amount_of_bleeding"));
                        ChatLog.getInstance().addMessage(15, 0, st);
                        break;
                    }
                    case 11: {
                        if (!sussEXSEALS) {
                            String message_str = this.formatTargetUseExclamation(et.source.getName2(), attacker.getName());
                            this.sendSkillMessage(message_str, skillRow, true);
                            sussEXSEALS = true;
                        }
                        this.sendSkillMessage(this.formatDamageToFromMessage(et.source.getName2(), et.target.getName2(), Melt_flg, mutumutu_effect, eiyu_effect), skillRow, true);
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)2, mutumutu_effect, eiyu_effect);
                        break;
                    }
                    case 12: {
                        DamageEffect.showDamage(et.target.getPosition(), Melt_flg, skillRow, (byte)15, mutumutu_effect, eiyu_effect);
                    }
                }
                // The packet is sent once, on the first type 1 entry whose kind is not 0.
                if (helvilt_oria_kaisu == 0) {
                    helvilt_oria_kaisu = 1;
                    PacketSender.getInstance().playSkillSound(attacker, skillRow);
                }
                EffectManager.getInstance().playSkillEffect(attacker, et.source.getPosition(), et.target.getPosition(), hep, skillRow);
            }
        }
        catch(Exception ec) {
            NativeConnection.reportError("skl = " + eventList.skillId);
        }
    }
}

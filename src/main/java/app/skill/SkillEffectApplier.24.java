package app.skill;

import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.ui.party.TextPopup;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.core.ErrorLogger;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;
import app.math.Vector3;
import app.net.PacketSender;
import app.actor.ActorRegistry;

/**
 * Walks a skill's result entries and turns them into battle log lines, damage and heal
 * pop-ups and effects.
 */
public class SkillEffectApplier {

    /**
     * Resolved form of one skill entry as returned by createTarget. Callers skip the entry when
     * kind is 0, and the Combatant fields start as new objects rather than null.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    /**
     * Handles kinds 0, 1, 3 and 19 in entry order. Kinds 4 and 40 only set flags for the entries
     * after them.
     */
    public void applySkillActions(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
        try {
            prepareSkill(skill);
            boolean anyCasted = false;
            boolean anyDamage = false;
            Vector packedValue = new Vector();
            boolean criticalShown = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                // Only entries queued before the first kind-10 hit are flushed, and only if such a
                // hit occurs. This queue is not sent anywhere else in this method.
                packedValue = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), packedValue);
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
                            EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                        }
                    } else if (actionKind == 19) {
                        // The blue text and the recovery count appear only when the player's
                        // current target is this entry's actor.
                        if (PlayerActor.getInstance().getTargetId() == actorValue) {
                            PlayerActor.getInstance().showBlueText(value);
                            DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), value);
                        }
                    } else if (actionKind == 3) {
                        // Kind 3 ignores the caster itself. If the registry has no actor for the
                        // id, the player's position is used only when the player's target matches;
                        // otherwise nothing plays.
                        if (actorValue != skill.casterId) {
                            Combatant targetActor = ActorRegistry.getInstance().findActor(actorValue);
                            if (caster.getStep() != 0) {
                                if (targetActor != null) {
                                    EffectManager.getInstance().playEffect(caster, targetActor.getPosition(), targetActor.getPosition(), actorValue, step);
                                } else if (PlayerActor.getInstance().getTargetId() == actorValue) {
                                    EffectManager.getInstance().playEffect(caster, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), actorValue, step);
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
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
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
                    Actor2 impactStep = caster.copy();
                    impactStep.setStep(7099);
                    EffectManager.getInstance().playEffect(impactStep, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                }
            }
            // Sent with 0 rather than step, and only when some entry counted as a cast and the
            // caster's rating is nonzero.
            if (anyCasted && caster.getRating() != 0) {
                PacketSender.getInstance().send(caster, 0);
            }
        } catch (Exception e) {
            // An exception stops the remaining entries and skips the final send. It is logged with
            // the skill id and not rethrown.
            ErrorLogger.log(e, "skl = " + skill.id);
        }
    }

    /**
     * Damage handler for kind-1 entries that splits out the kind-23 phantom-flame part in the log.
     * It always sends the packet with step.
     */
    public void applySkillDamageSequence(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
        try {
            prepareSkill(skill);
            Vector embedValue = new Vector();
            embedValue.clear();
            int damageCalcPower = 0;
            boolean hasLifeSteal = false;
            boolean criticalShown = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                embedValue = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), embedValue);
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
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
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
                        EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                    }
                }
            }
            // Unlike applySkillActions, the packet goes out with step on every call that does not
            // throw.
            PacketSender.getInstance().send(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.id);
        }
    }

    /**
     * Heal handler. It does not call prepareSkill, queues no messages, and acts only on kind-0
     * entries.
     */
    public void applySkillHeal(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
        try {
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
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
                            DamageEffect.showHeal(effect.target.getPosition(), -16711936, value, step, (byte) 1);
                            DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, caster.getLevel(), value);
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
                            DamageEffect.showHeal(effect.target.getPosition(), -16711936, value, step, (byte) 2);
                            new TextPopup(effect.target.getPosition(), ISFramework.getString("skill_rage_up_pop_up"), -65434, 18).setVisible(false, 0).setVisible(true, step).moveBy(50, -65, 0, 0).nextStep().moveBy(0, -25, 0, 300).setSize(34, 0, 300).nextStep().moveBy(0, -15, 0, 300).setSize(18, 0, 300).nextStep().setAlpha(155.0f, 0, 500).nextStep().moveBy(0, -20, 0, 700).setAlpha(0.0f, 0, 700);
                            break;
                        default:
                            break;
                    }
                    EffectManager.getInstance().playEffect(caster, effect.target.getPosition(), effect.target.getPosition(), actorValue, step);
                }
            }
            PacketSender.getInstance().send(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.id);
        }
    }

    /**
     * Combined handler. Kinds 0, 1 and 3 behave as in applySkillActions. Kinds 4 and 40 are
     * checked first in the else-if chain, so such an entry only sets its flag.
     */
    public void applySkillDamageAndHeal(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
        try {
            prepareSkill(skill);
            Vector packedValue = new Vector();
            boolean anyCasted = false;
            boolean criticalShown = false;
            int duplicateHandled = 0;
            boolean anyDamage = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), packedValue);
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
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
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
                    Actor2 impactStep = caster.copy();
                    impactStep.setStep(7099);
                    EffectManager.getInstance().playEffect(impactStep, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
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
                        EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step);
                    }
                } else if (actionKind == 3) {
                    if (actorValue != skill.casterId) {
                        Combatant targetActor = ActorRegistry.getInstance().findActor(actorValue);
                        if (caster.getStep() != 0) {
                            if (targetActor != null) {
                                EffectManager.getInstance().playEffect(caster, targetActor.getPosition(), targetActor.getPosition(), actorValue, step);
                            } else if (PlayerActor.getInstance().getTargetId() == actorValue) {
                                EffectManager.getInstance().playEffect(caster, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), actorValue, step);
                            }
                        }
                    }
                }
            }
            if (anyCasted) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().send(caster, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.id);
        }
    }

    /**
     * Kind-1 damage without the kind-23 split. Each effect plays twice: once at 0 and again at
     * step + 300.
     */
    public void applySkillDamageWithDelay(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
        try {
            prepareSkill(skill);
            Vector packedValue = new Vector();
            packedValue.clear();
            boolean anyDamage = false;
            boolean qualifiedHit = false;
            int duplicateHandled = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), packedValue);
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
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, value);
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
                        // plays the effect right away, then a second one 300 later
                        caster.setLevel(0);
                        EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, 0.0f);
                        caster.setStep(8001);
                        EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, step + 300);
                    }
                }
            }
            PacketSender.getInstance().send(caster, step);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.id);
        }
    }

    /**
     * Phantom-flame handler. The packet is sent before the first effect rather than after the
     * loop, and the hit flags are reset after every kind-1 entry.
     */
    public void applySkillPhantomFlame(boolean flag1, boolean flag2, int step, Actor2 caster, Combatant sourceActor, SkillData skill) {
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
                final int actorValue = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                final int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                final byte actionKind = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                packedValue = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), packedValue);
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
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, caster.getLevel(), false, depappedValue2);
                            DamageNotifier.getInstance().addDamage(actorValue, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, depappedValue);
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
                        PacketSender.getInstance().send(caster, step);
                    }
                    dead = true;
                    if (depappedValue > 0) {
                        // A positive kind-23 value switches to the scaled effect, 1.5 on each
                        // axis.
                        Vector3 vector = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().playScaledEffect(caster, effect.source.getPosition(), effect.target.getPosition(), null, vector, actorValue, 0.0f);
                    } else {
                        EffectManager.getInstance().playEffect(caster, effect.source.getPosition(), effect.target.getPosition(), actorValue, 0.0f);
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
            NativeConnection.sendLog("skl = " + skill.id);
        }
    }

}

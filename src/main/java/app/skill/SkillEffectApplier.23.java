package app.skill;

import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.ui.party.TextPopup;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.actor.ActorRegistry;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;

/**
 * Each apply method walks the entries of one EventList and turns them into chat lines, damage or
 * heal numbers, effect playback and a PacketSender call. Every method catches any exception
 * itself. A failure on one entry therefore drops the remaining entries and any send still pending,
 * and nothing reaches the caller.
 */
public class SkillEffectApplier {
    /**
     * Result of createTarget for one entry. Most callers treat kind 0 as nothing to show. Source
     * and target start as fresh Combatant objects rather than null.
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
     * Kind-1 entries are treated as hits here. A single packet goes out with animDuration as its
     * value.
     */
    public void applyUseSkill(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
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
                int targetId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int n = ((EventList.Entry) skill.entries.get(m)).value;
                switch (((EventList.Entry) skill.entries.get(m)).kind) {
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
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                // Every entry, not only hits, queues its info line here. The queue is flushed when
                // a kind-10 hit is reached, so those lines appear before the skill's own messages.
                infoList = appendSkillMessage((EventList.Entry) skill.entries.get(m), infoList);
                if (seType == 1) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
                    if (se.kind != 0) {
                        switch (se.kind) {
                            // Each kind-10 hit flushes the queue again, so lines queued between
                            // two hits come out before the second one.
                            case 10:
                                sendAll(infoList);
                                infoList.clear();
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), new Object[]{skillData.getName()}), animDuration, true);
                                sendSkillMessage(formatMessage(se.target.getName(), seValue, hasEnemyEx), animDuration, true);
                                DamageEffect.showDamage(se.target.getModel(), seValue, animDuration, (byte) 1, hasSkillSE, hasEnemyEx);
                                DamageNotifier.getInstance().notifyDamage(targetActorId, DamageNotifier.DamageType.SKILL_DAMAGE, skillData.getLevel(), false, seValue);
                                break;
                            case 11:
                                sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                sendSkillMessage(formatDamageToFromMessage(se.source.getName(), se.target.getName(), seValue, false, hasEnemyEx), animDuration, true);
                                DamageEffect.showDamage(se.target.getModel(), seValue, animDuration, (byte) 2, hasSkillSE, hasEnemyEx);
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
                        EffectManager.getInstance().play(skillData, se.target.getModel(), se.target.getModel(), targetActorId, animDuration);
                        // Here the packet is sent after the first effect starts.
                        if (!sent) {
                            PacketSender.getInstance().send(skillData, animDuration);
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
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Kind-0 entries only. Unlike the hit handlers, the packet goes out before the first effect,
     * with a value of 0.
     */
    public void applyStatusSkill3(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                            PacketSender.getInstance().send(skillData, 0);
                            sent = true;
                        }
                        EffectManager.getInstance().play(skillData, se.source.getModel(), se.target.getModel(), targetActorId, animDuration);
                    }
                }
            }
        } catch (Exception ex) {
            // Only the skill id is logged here; the exception itself is not passed on.
            NativeConnection.log("skl = " + skill.skillId);
        }
    }

    /**
     * Here sent means a kind 1, 5 or 9 entry was seen. The single packet waits until every entry
     * is processed.
     */
    public void applyBoostSkill(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                            EffectManager.getInstance().play(skillData, se.source.getModel(), se.target.getModel(), targetActorId, animDuration);
                        }
                    }
                }
            }
            // A qualifying entry and a non-zero rating are both needed, or no packet goes out.
            if (sent && skillData.getRating() != 0) {
                PacketSender.getInstance().send(skillData, 0);
            }
        } catch (Exception ex) {
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Same shape as applyUseSkill. The opening lines are printed once per cast here, not once per
     * hit.
     */
    public void applyPoisonBladeSkill(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            Vector infoList = new Vector<>();
            infoList.clear();
            prepareSkill(skill);
            boolean hasArmorIgnore = false;
            boolean hasPierce = false;
            // Pre-scan as in applyUseSkill, so flags from later entries apply to earlier hits.
            for (int m = 0; m < skill.entries.size(); m++) {
                switch (((EventList.Entry) skill.entries.get(m)).kind) {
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
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                infoList = appendSkillMessage((EventList.Entry) skill.entries.get(m), infoList);
                if (seType == 1) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                                DamageEffect.showDamage(se.target.getModel(), seValue, animDuration, (byte) 1, hasArmorIgnore, hasPierce);
                                DamageNotifier.getInstance().notifyDamage(targetActorId, DamageNotifier.DamageType.SKILL_DAMAGE, skillData.getLevel(), hasArmorIgnore, seValue);
                                // The owner gets this effect once for every kind-10 hit, not once
                                // per cast.
                                ActorRegistry.getInstance().attachEffect(skill.ownerId, animDuration, EffectCatalog.EffectType.EFFECT_VENOMA_DANCE);
                                break;
                            case 11:
                                if (!sendMessage) {
                                    sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                                    sendSkillMessage(ISFramework.getString("consumed_poison_blade"), animDuration, true);
                                    sendMessage = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(se.source.getName(), se.target.getName(), seValue, hasArmorIgnore, hasPierce), animDuration, true);
                                DamageEffect.showDamage(se.target.getModel(), seValue, animDuration, (byte) 2, hasArmorIgnore, hasPierce);
                                break;
                            case 12:
                                // Kind 12 shows a damage number of type 15 with no chat line.
                                DamageEffect.showDamage(se.target.getModel(), seValue, animDuration, (byte) 15, hasArmorIgnore, hasPierce);
                                break;
                            default:
                                break;
                        }
                        // Any entry with a non-zero kind triggers the single send, including kinds
                        // not matched above. The send comes before the first effect.
                        if (!sendEffect) {
                            PacketSender.getInstance().send(skillData, animDuration);
                            sendEffect = true;
                        }
                        EffectManager.getInstance().play(skillData, se.source.getModel(), se.target.getModel(), targetActorId, (float) animDuration);
                        // play the same effect again on a copy set to effect 7029
                        SkillData sb = skillData.copy();
                        sb.setStep(7029);
                        EffectManager.getInstance().play(sb, se.source.getModel(), se.target.getModel(), targetActorId, (float) animDuration);
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.log("skl = " + skill.skillId);
        }
    }

    /**
     * prepareSkill is not called and kind 0 is not filtered out; kind 0 just reaches the default
     * branch.
     */
    public void applyBurstSkill2(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            // The loader's float result is scaled by 100 and truncated. A return of 1.255 gives
            // 125. The same value goes to every playTimed call and to the send.
            int d4d_scale = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillData.getStep() + ".d4d", 0, 2.0F) * 100.0F);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
                    switch (se.kind) {
                        case 1:
                            sendSkillMessage(skillData.getName() + ISFramework.getString("skill_bikkuri"), animDuration, true);
                            EffectManager.getInstance().playTimed(skillData, se.source.getModel(), se.target.getModel(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                            break;
                        case 4:
                            sendSkillMessage(formatTargetUseExclamation(se.source.getName(), skillData.getName()), animDuration, true);
                            EffectManager.getInstance().playTimed(skillData, se.source.getModel(), se.target.getModel(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Sent unconditionally, even when the list is empty or no entry matched.
            PacketSender.getInstance().send(skillData, d4d_scale);
        } catch (Exception ex) {
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * Same flow as applyBurstSkill2, with more kinds and a check on the target.
     */
    public void applyTargetedSkill2(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            int d4d_scale = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + skillData.getStep() + ".d4d", 0, 2.0F) * 100.0F);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    // Entries that target the owner are skipped entirely, with no message and no
                    // effect.
                    if (skill.ownerId != targetActorId) {
                        EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
                        switch (se.kind) {
                            case 1:
                                EffectManager.getInstance().playTimed(skillData, se.source.getModel(), se.target.getModel(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            case 2:
                            case 3:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), new Object[]{se.target.getName(), skillData.getName()}), animDuration, true);
                                EffectManager.getInstance().playTimed(skillData, se.source.getModel(), se.target.getModel(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            case 4:
                            case 7:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), new Object[]{se.source.getName(), skillData.getName()}), animDuration, true);
                                EffectManager.getInstance().playTimed(skillData, se.source.getModel(), se.target.getModel(), null, null, targetActorId, animDuration, d4d_scale, targetActorId);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Sent unconditionally, even if every entry was skipped.
            PacketSender.getInstance().send(skillData, d4d_scale);
        } catch (Exception ex) {
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * The packet is gated by hasWindrune and the rating, as in applyBoostSkill.
     */
    public void applyVoiceSkill(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            boolean hasWindrune = false;
            boolean sent = false;
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                            EffectManager.getInstance().play(skillData, se.source.getModel(), se.target.getModel(), targetActorId, animDuration);
                        }
                    }
                }
            }
            // A qualifying entry and a non-zero rating are both needed for the send.
            if (hasWindrune && skillData.getRating() != 0) {
                PacketSender.getInstance().send(skillData, 0);
            }
        } catch (Exception ex) {
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }

    /**
     * The packet is always sent once after the loop with a value of 0, even if no entry matched.
     */
    public void applySkillEffect(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            prepareSkill(skill);
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                        EffectManager.getInstance().play(skillData, se.target.getModel(), se.target.getModel(), targetActorId, animDuration);
                    }
                }
            }
            PacketSender.getInstance().send(skillData, 0);
        } catch (Exception ex) {
            NativeConnection.log("skl = " + skill.skillId);
        }
    }

    /**
     * prepareSkill is not called here. Kinds 1 to 4 and 7 use display type 1 and report the
     * recovery. Kinds 5 and 8 use type 2 and do not report it.
     */
    public void applyHealSkill3(boolean flag, boolean flag1, int animDuration, SkillData skillData, Combatant targetState, EventList skill) {
        try {
            for (int m = 0; m < skill.entries.size(); m++) {
                int targetActorId = ((EventList.Entry) skill.entries.get(m)).targetId;
                int seValue = ((EventList.Entry) skill.entries.get(m)).value;
                int seType = ((EventList.Entry) skill.entries.get(m)).kind;
                if (seType == 0) {
                    EffectEntry se = createTarget(skill.ownerId, targetActorId, seType);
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
                                DamageEffect.showHeal(se.target.getModel(), -16711936, seValue, animDuration, (byte) 1);
                                // Only this group reports the recovery to DamageNotifier.
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.getLevel(), seValue);
                                // The popup is hidden at first and turned visible at animDuration,
                                // the same delay given to showHeal. Each next() starts the
                                // following stage of its motion.
                                new TextPopup(se.target.getModel(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18)
                                        .setVisible(false, 0).setVisible(true, animDuration).move(50, -115, 0, 0).next().move(0, 10, 0, 300).resize(30, 0, 300)
                                        .next().move(0, 25, 0, 300).resize(18, 0, 300).next().fade(155.0F, 0, 500).next()
                                        .move(0, 20, 0, 700).fade(0.0F, 0, 700);
                                break;
                            case 5:
                            case 8:
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), new Object[]{se.source.getName()}) + String.format(ISFramework.getString("format_skill_heal_hp"), new Object[]{se.target.getName(), Integer.valueOf(seValue)}), animDuration, true);
                                DamageEffect.showHeal(se.target.getModel(), -16711936, seValue, animDuration, (byte) 2);
                                // Same popup as the first group, with the same delay.
                                new TextPopup(se.target.getModel(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18)
                                        .setVisible(false, 0).setVisible(true, animDuration).move(50, -115, 0, 0).next().move(0, 10, 0, 300).resize(30, 0, 300)
                                        .next().move(0, 25, 0, 300).resize(18, 0, 300).next().fade(155.0F, 0, 500).next()
                                        .move(0, 20, 0, 700).fade(0.0F, 0, 700);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().play(skillData, se.target.getModel(), se.target.getModel(), targetActorId, animDuration);
                    }
                }
            }
            // Sent once after all entries with animDuration, even if none matched.
            PacketSender.getInstance().send(skillData, animDuration);
        } catch (Exception ex) {
            ErrorLogger.report(ex, "skl = " + skill.skillId);
        }
    }
}

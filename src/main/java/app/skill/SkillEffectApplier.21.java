package app.skill;

import app.core.AssetPaths;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;
import app.relic.GameHolder;
import app.net.PacketSender;

/**
 * Turns the entry list of a SkillData into chat lines, damage or heal numbers, visual effects and
 * an action packet. Each method runs prepareSkill first and then walks sPSkill.entries in list
 * order, so flags set by one entry only affect the entries after it.
 */
public class SkillEffectApplier {

    /**
     * Type 3 updates the combo when the caster is the local player's target. Type 4 and type 40
     * set the two flags passed to showDamage, and type 29 sets the delay step. Only type 1 entries
     * produce output, each delayed by i + step * 1000; for example, i = 300 with step 2 gives
     * 2300.
     */
    public void simpleSkillEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            Vector vector = new Vector();
            prepareSkill(sPSkill);
            // one flag per delay step, so the effect of each step is only started once
            boolean[] zArr = new boolean[Math.max(1, sPSkill.entries.size() / 2)];
            boolean z3 = false;
            boolean z5 = false;
            int i3 = 0;
            for (int i4 = 0; i4 < sPSkill.entries.size(); i4++) {
                int i5 = ((SkillData.SkillEntry) sPSkill.entries.get(i4)).targetId;
                int i6 = ((SkillData.SkillEntry) sPSkill.entries.get(i4)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i4)).type;
                // Message lines from every entry are queued here and are only sent when a kind 10
                // target is reached.
                vector = appendSkillMessage((SkillData.SkillEntry) sPSkill.entries.get(i4), vector);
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
                            DamageNotifier.getInstance().notifyDamage(i5, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), false, i6);
                            PlayerActor.getInstance().chainCount = pSPlayer.getId();
                            GameHolder.getInstance().getScene().setMode(0);
                        }
                        // Only the first target that reaches a given delay step starts the effect.
                        // Later targets in the same step get their numbers but no extra effect.
                        if (!zArr[i3]) {
                            zArr[i3] = true;
                            EffectManager.getInstance().addEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i5, (i3 * 1000) + i);
                        }
                    }
                }
            }
            // Sent once after the loop with delay i, even when no entry produced output.
            PacketSender.getInstance().sendAction(pSPlayer, i);
        } catch (Exception unused) {
            // Any exception stops the loop and skips sendAction; only the skill id is reported.
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * Only type 0 entries are used. Kind 1 writes the three use, critical and bleeding lines.
     * Every nonzero kind gets an effect, and the action is always sent with delay 0.
     */
    public void applyBleedingEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
                if (b == 0) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 == 1) {
                            sendSkillMessage(formatUseSkillExclamation(pSPlayer.getName()), i, true);
                            sendSkillMessage(ISFramework.getString("skill_bloodthrow_log_critical"), i, true);
                            sendSkillMessage(ISFramework.getString("skill_bloodthrow_log_bleeding"), i, true);
                        }
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().sendAction(pSPlayer, 0);
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * This runs in two passes. The first pass finds the value of the last type 3 entry, which
     * selects the message in the second pass: 100 is the skill start, -2 is silent, -1 is recoil
     * when attacked, and any other value is recoil on attack.
     */
    public void applyOverClockEffect(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            int i2 = 0;
            for (int i3 = 0; i3 < sPSkill.entries.size(); i3++) {
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i3)).targetId;
                int i5 = ((SkillData.SkillEntry) sPSkill.entries.get(i3)).value;
                if (((SkillData.SkillEntry) sPSkill.entries.get(i3)).type == 3) {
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
                int i9 = ((SkillData.SkillEntry) sPSkill.entries.get(i8)).targetId;
                int i10 = ((SkillData.SkillEntry) sPSkill.entries.get(i8)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i8)).type;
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
                                        ChatLog.getInstance().addDelayedMessage(8, 0, ISFramework.getString("over_clock_end_of_concentration"), i);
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
                            PacketSender.getInstance().sendAction(pSPlayer, 0);
                            EffectManager.getInstance().addEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i9, i);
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
    public void applySummonDemerit(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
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
                        if (pSPlayer.getEffectId() != 0) {
                            EffectManager.getInstance().addEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
                        }
                    }
                }
            }
            if (z3 && pSPlayer.getMotionId() != 0) {
                PacketSender.getInstance().sendAction(pSPlayer, 0);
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
    public void applyTargetedSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            boolean z4 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                int i5 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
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
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), false, i5);
                        }
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget.target.getPosition(), createTarget.target.getPosition(), i3, i);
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
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), false, i5);
                        }
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget2.target.getPosition(), createTarget2.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().sendAction(pSPlayer, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + sPSkill.skillId);
        }
    }

    /**
     * The use line is written once, for the first target of kind 2 to 5. Kind 2 and 3 use the
     * player's name and kind 4 and 5 use the source's name. Recovery notices are only sent in mode
     * 1.
     */
    public void applyHealSkill2(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            boolean z3 = false;
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
                // In mode 1, a type 3 entry aimed at the local player's target is reported as
                // received damage with source -1.
                if (AssetPaths.getMode() == 1 && b == 3 && i3 == PlayerActor.getInstance().getTargetId()) {
                    DamageNotifier.getInstance().notifyReceivedDamage(-1, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), false, i4);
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
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, pSPlayer.getId(), i4);
                                }
                                if (NativeConnection.getObjectType(i3) == 4) {
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, pSPlayer.getId(), i4);
                                }
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            // Kind 2 and 3 use number style 1. Kind 5 below uses style 2, and
                            // kinds 8 and 9 get the number only, with no chat line.
                            DamageEffect.showNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) 1);
                        } else if (i5 == 4 || i5 == 5) {
                            if (!z3) {
                                sendSkillMessage(formatTargetUseExclamation(createTarget.source.getName(), pSPlayer.getName()), i, true);
                                z3 = true;
                            }
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) (createTarget.kind == 5 ? 2 : 1));
                        } else if (i5 == 8 || i5 == 9) {
                            DamageEffect.showNumber(createTarget.target.getPosition(), -16711936, i4, i, (byte) 15);
                        }
                        // The effect here runs from source to target, while most other methods use
                        // the target position for both ends.
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i);
                    }
                }
            }
            PacketSender.getInstance().sendAction(pSPlayer, 0);
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * Only type 1 entries are used. Chat lines are delayed by i, but the numbers are shown with
     * delay 0. No effect or action is sent.
     */
    public void applyPoisonSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            prepareSkill(sPSkill);
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
                if (b == 1) {
                    EffectEntry createTarget = createTarget(sPSkill.casterId, i3, b);
                    int i5 = createTarget.kind;
                    if (i5 != 0) {
                        if (i5 == 10) {
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_give_additional_poison_damage"), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 1);
                            // Only kind 10 targets are reported to the damage notifier.
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), false, i4);
                        } else if (i5 == 11) {
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_give_additional_poison_damage_to_from"), createTarget.source.getName(), createTarget.target.getName(), Integer.valueOf(i4)), i, true);
                            DamageEffect.showNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 2);
                        } else if (i5 == 12) {
                            DamageEffect.showNumber(createTarget.target.getPosition(), -1022846, i4, 0, (byte) 15);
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
    public void multiTargetSkill(boolean z, boolean z2, int i, CharacterStats pSPlayer, Combatant sPTargetInfo, SkillData sPSkill) {
        try {
            Vector vector = new Vector();
            vector.clear();
            prepareSkill(sPSkill);
            boolean z6 = false;
            boolean z7 = false;
            // the flags of the whole entry list apply to every damage entry
            for (int i2 = 0; i2 < sPSkill.entries.size(); i2++) {
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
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
                int i3 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).targetId;
                int i4 = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).value;
                byte b = ((SkillData.SkillEntry) sPSkill.entries.get(i2)).type;
                vector = appendSkillMessage((SkillData.SkillEntry) sPSkill.entries.get(i2), vector);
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
                            DamageNotifier.getInstance().notifyDamage(i3, DamageNotifier.DamageType.SKILL_DAMAGE, pSPlayer.getId(), z6, i4);
                        }
                        // The action is sent once, with delay i, at the first target that has a
                        // nonzero kind.
                        if (!z4) {
                            PacketSender.getInstance().sendAction(pSPlayer, i);
                            z4 = true;
                        }
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i);
                        // Each target gets two effects, the second 600 after the first. The effect
                        // id stays 5009 for the rest of the loop and after the method returns.
                        pSPlayer.setEffectId(5009);
                        EffectManager.getInstance().addEffect(pSPlayer, createTarget.source.getPosition(), createTarget.target.getPosition(), i3, i + 600);
                    }
                }
            }
        } catch (Exception unused) {
            NativeConnection.reportError("skl = " + sPSkill.skillId);
        }
    }

    /**
     * Result of createTarget for one entry. Every method here skips kind 0, and the other kind
     * values choose which messages and numbers are shown.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }
}

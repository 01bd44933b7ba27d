package app.skill;

import game.battle.Combatant;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import java.util.Vector;
import app.core.ErrorLogger;
import app.math.Vector3;
import app.net.PacketSender;

public class SkillEffectApplier {
    /**
     * Eight names indexed by element value 0 to 7, and index 0 and index 7 resolve to the same
     * string key. The strings are looked up once, when the class is loaded.
     */
    static final String[] attributeNames = { ISFramework.getString("attribute_nothing"), ISFramework.getString("attribute_fire"), ISFramework.getString("attribute_water"), ISFramework.getString("attribute_wind"), ISFramework.getString("attribute_ground"), ISFramework.getString("attribute_light"), ISFramework.getString("attribute_dark"), ISFramework.getString("attribute_nothing") };

    /**
     * Each field starts non-null, and the methods below call getName and getPosition on source and
     * target without null checks.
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
     * For each entry, kind from createTarget picks the log lines and damage style. target's name
     * heads the log, its level goes to the notifier, and targetSlot picks the output slot.
     */
    public void applyOffensiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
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
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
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
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

                // Every entry is appended, but the gathered messages are sent only when a kind 10
                // hit opens the header. If the header comes from kind 11 first, or no kind 10 hit
                // occurs, this method does not send them.
                messages = appendSkillMessage((SkillData.SkillEntry) skillData.entries.get(i), messages);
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
                        PacketSender.getInstance().send(target, targetSlot);
                        effectSent = true;
                    }
                    EffectManager.getInstance().play(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
                // Type 0 entries here only log and draw recovery; they never send the packet or
                // play an effect. Kind 5 draws the number without a log line.
                if (type == (byte) 0) {
                    EffectEntry info = createTarget(skillData.casterId, targetId, type);
                    switch (info.kind) {
                    case 1:
                        sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), Integer.valueOf(power)), targetSlot, true);
                        DamageEffect.showHeal(info.target.getPosition(), -16711936, power, targetSlot, (byte) 1);
                        DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, target.getLevel(), power);
                        continue;
                    case 5:
                        DamageEffect.showHeal(info.target.getPosition(), -16711936, power, targetSlot, (byte) 1);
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
            NativeConnection.log("skl = " + skillData.skillId);
        }
    }

    public void applyDefensiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            prepareSkill(skillData);
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int amount = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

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
                    NativeConnection.sync();
                    // A null result falls back to the target position from createTarget.
                    Vector3 targetPos = EffectManager.getInstance().findPosition(targetId, target.getLevel(), 0);
                    if (targetPos != null) {
                        EffectManager.getInstance().play(target, info.source.getPosition(), targetPos, targetId, targetSlot);
                        continue;
                    } else {
                        EffectManager.getInstance().play(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                        continue;
                    }
                }
            }
            // Sent once after all entries, with slot 0 rather than targetSlot, and only when a
            // marked kind was seen and the rating is nonzero.
            if (effectSent && target.getRating() != 0) {
                PacketSender.getInstance().send(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyRestorationSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            prepareSkill(skillData);
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int amount = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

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
                    EffectManager.getInstance().play(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
            }
            if (effectSent && target.getRating() != 0) {
                PacketSender.getInstance().send(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyPassiveSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            Vector messages = new Vector();
            boolean headerSent = false;
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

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
                        EffectManager.getInstance().play(target, info.source.getPosition(), info.source.getPosition(), targetId, targetSlot);
                        effectSent = true;
                    }
                }
            }
            // Sent unconditionally with slot 0, even when no entry was type 0.
            PacketSender.getInstance().send(target, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyPiercingSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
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
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

                messages = appendSkillMessage((SkillData.SkillEntry) skillData.entries.get(i), messages);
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
                        EffectManager.getInstance().play(target, info.source.getPosition(), info.source.getPosition(), targetId, targetSlot);
                        PacketSender.getInstance().send(target, targetSlot);
                        effectSent = true;
                    }
                    // From here on, target keeps step 17356, and it still has that step after this
                    // method returns. Only the cast effect above uses the caller's step; every
                    // per-hit effect uses 17356.
                    target.setStep(17356);
                    EffectManager.getInstance().play(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    continue;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyResurrectionSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            boolean effectSent = false;
            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int amount = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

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
                        sendSkillMessage(BattleEffectHandler.getInstance().formatUseOnMessage(target.getName(), info.target.getName()), targetSlot, true);
                        break;
                    }
                    // Every nonzero kind, listed or not, marks the packet and plays the effect at
                    // the target's own position.
                    effectSent = true;
                    EffectManager.getInstance().play(target, info.target.getPosition(), info.target.getPosition(), targetId, targetSlot);
                }
            }
            // Slot 0 is used, and unlike the defensive and restoration variants there is no rating
            // check.
            if (effectSent) {
                PacketSender.getInstance().send(target, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyRangedSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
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
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

                messages = appendSkillMessage((SkillData.SkillEntry) skillData.entries.get(i), messages);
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
                        EffectManager.getInstance().play(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                        // The second effect plays on target.copy() with step 6005 set there, not
                        // on target.
                        CharacterStats copy = target.copy();
                        copy.setStep(6005);
                        EffectManager.getInstance().play(copy, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
                    }
                }
            }
            // Sent once after the loop with targetSlot, even when no type 1 entry was drawn.
            PacketSender.getInstance().send(target, targetSlot);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

    public void applyElementalSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            prepareSkill(skillData);

            boolean hasCritical = false;
            boolean hasAccuracyCheck = false;
            boolean headerSent = false;
            boolean effectSent = false;

            for (int i = 0; i < skillData.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skillData.entries.get(i)).type;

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
                        PacketSender.getInstance().send(target, targetSlot);
                        effectSent = true;
                    }
                    // The last argument here is 0.0f, where the other methods pass targetSlot.
                    EffectManager.getInstance().play(target, info.source.getPosition(), info.target.getPosition(), targetId, 0.0f);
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
            NativeConnection.log("skl = " + skillData.skillId);
        }
    }

    public void applyAttributeSkills(boolean isPvP, boolean isBoss, int targetSlot, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            int damage = 0;
            int targetId = 0;
            boolean hasAccuracyCheck = false;
            int elementType = 0;

            // The last type 1 entry decides damage and targetId, and the last type 11 entry
            // decides the element. With no type 1 entry, both stay 0 and createTarget is still
            // called with target id 0.
            for (int i = 0; i < skillData.entries.size(); i++) {
                if (((SkillData.SkillEntry) skillData.entries.get(i)).type == 1) {
                    damage = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                    targetId = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                }
                if (((SkillData.SkillEntry) skillData.entries.get(i)).type == 11) {
                    elementType = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                }
                if (((SkillData.SkillEntry) skillData.entries.get(i)).type == 40) {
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
            EffectManager.getInstance().play(target, info.source.getPosition(), info.target.getPosition(), targetId, targetSlot);
            PacketSender.getInstance().send(target, targetSlot);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.skillId);
        }
    }

}

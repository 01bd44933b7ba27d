package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.actor.ActorRegistry;
import app.relic.GameHolder;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.ErrorLogger;
import app.core.GameConfig;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.math.Vector3;
import java.util.Vector;
import app.net.PacketSender;

public class SkillEffectApplier {

    // ==== Inner Class EffectEntry ====

    private class EffectEntry {
        public Combatant source;
        public Combatant receiver;
        public int sourceId;
        /**
         * Every apply method treats 0 as nothing to apply. The other values pick the messages and
         * effects shown.
         */
        public int result;
        public int targetId;
        public byte entryType;
        /**
         * Source and receiver start as fresh objects, so name and position reads on a new entry
         * never hit null.
         */
        public EffectEntry() {
            this.source = new Combatant();
            this.receiver = new Combatant();
            this.sourceId = 0;
            this.result = 0;
            this.targetId = 0;
            this.entryType = (byte) 0;
        }
    }


    /**
     * Walks the entries in order. Type 4 and 40 entries set display flags, and each type 1 entry
     * is resolved through createTarget and shown according to its result code.
     */
    public void applyDamageSkill5(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            Vector msgVec = new Vector();
            msgVec.clear();
            prepareSkill(data);
            boolean notDel = false;
            boolean notCancelDefence = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int monsterId = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                msgVec = appendSkillMessage((SkillData.Entry) data.entries.get(i), msgVec);
                // The flags are set while walking the list and never cleared, so a type 4 or 40
                // entry only affects hits that come after it.
                if (type == 4) {
                    notDel = true;
                } else if (type == 40) {
                    notCancelDefence = true;
                }
                if (type == 1) {
                    EffectEntry target = createTarget(data.id, monsterId, type);
                    if (target.result != 0) {
                        switch (target.result) {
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
                                sendSkillMessage(formatMessage(target.receiver.getName(), dmg, notCancelDefence), id, true);

                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 1, notDel, notCancelDefence);
                                // Only result 10 hits are reported to the damage notifier.
                                DamageNotifier.getInstance().notifyDamage(monsterId, DamageNotifier.DamageType.SKILL_DAMAGE, character.getLevel(), false, dmg);
                                break;
                            case 11:
                                if (!endMsg) {
                                    sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatToFromMessage(target.source.getName(), target.receiver.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 2, notDel, notCancelDefence);
                                break;
                            case 12:
                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 15, notDel, notCancelDefence);
                                break;
                        }
                        // Runs for any nonzero result, including codes that the switch does not
                        // handle.
                        EffectManager.getInstance().playEffect(character, target.receiver.getPosition(), target.receiver.getPosition(), monsterId, id);
                    }
                }
            }
            // Sent exactly once per call, even when no entry hits. An exception thrown earlier
            // skips it.
            PacketSender.getInstance().send(character, id);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + data.name);
        }
    }

    /**
     * No header guard here: each resolved target with result 1 or 5 repeats the header lines.
     */
    public void applyBuffSkill4(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        int i = 0;
        try {
            while (i < data.entries.size()) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                if (type == 0 || type == 1) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    if (target.result != 0) {
                        if (target.result == 1) {
                            sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                            sendSkillMessage(ISFramework.getString("skill_blood_lust_add_buff"), id, true);
                        } else if (target.result == 5) {
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                        }
                        EffectManager.getInstance().playEffect(character, target.receiver.getPosition(), target.receiver.getPosition(), dstID, id);
                    }
                }
                i++;
            }
            // Sent with 0 once per call, whether or not any target resolved.
            PacketSender.getInstance().send(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }

    /**
     * Resolves type 0 and 1 entries. Exceptions are swallowed without logging.
     */
    public void applyDebuffSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        int i = 0;
        int count2 = 0;
        try {
            while (i < data.entries.size()) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                if (type == 0 || type == 1) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    if (target.result != 0) {
                        switch (target.result) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                break;
                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                break;
                            case 11:
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                sendSkillMessage(formatDamageToFrom(target.source.getName(), target.receiver.getName(), dmg), id, true);
                                DamageEffect.showValue(target.receiver.getPosition(), -1, dmg, id, (byte) 2);
                                break;
                        }
                        // Result codes 1 and 5 produce messages but no effect, and 10 and 12
                        // produce an effect but no message; only 11 does both.
                        switch (target.result) {
                            case 10:
                            case 11:
                            case 12:
                                EffectManager.getInstance().playEffect(character, target.receiver.getPosition(), target.receiver.getPosition(), dstID, id);
                                break;
                        }
                        // The packet is sent at most once, on the first target with a nonzero
                        // result. If no target resolves, nothing is sent.
                        if (count2 == 0) {
                            PacketSender.getInstance().send(character, 0);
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
    public void applyMoveAttackSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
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
                int monsterId = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                msgVec = appendSkillMessage((SkillData.Entry) data.entries.get(i), msgVec);
                switch (type) {
                    case 3:
                        // skillValue is written only when the caster is the local player.
                        if (data.id == PlayerActor.getInstance().getId()) {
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
                    EffectEntry target = createTarget(data.id, monsterId, type);
                    if (target.result != 0) {
                        switch (target.result) {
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
                                sendSkillMessage(formatMessage(target.receiver.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 1, notDel, notCancelDefence);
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
                                GameHolder.getInstance().getScreen().playFlash((byte) 1, 180, (byte) 125);
                                break;
                            case 11:
                                if (!endMsg) {
                                    sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                                    endMsg = true;
                                }
                                sendSkillMessage(formatToFromMessage(target.source.getName(), target.receiver.getName(), dmg, notCancelDefence), id, true);
                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 2, notDel, notCancelDefence);
                                // The monster is looked up by data.id, not by the hit's monsterId.
                                // When none is found, continue moves to the next entry, skipping
                                // both the packet send and the effect for this hit.
                                Monster Monster = ActorRegistry.getInstance().findMonster(data.id);
                                if (Monster == null) {
                                    continue;
                                }
                                Vector3 restore = restoreUnit(Monster, recode_player, recode_monster);
                                setTransform(Monster, recode_monster, 4.0f, Monster.getRotation().y - 180.0f, restore);
                                break;
                            case 12:
                                DamageEffect.showDamage(target.receiver.getPosition(), dmg, id, (byte) 15, notDel, notCancelDefence);
                                Monster Monster2 = ActorRegistry.getInstance().findMonster(data.id);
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
                            PacketSender.getInstance().send(character, id);
                            atkFlag = true;
                        }
                        // The effect runs from source to receiver, and the final argument is 0.0f
                        // rather than id.
                        EffectManager.getInstance().playEffect(character, target.source.getPosition(), target.receiver.getPosition(), monsterId, 0.0f);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + data.name);
        }
    }

    /**
     * Resolves type 0 entries. Result 0 skips the entry, 1 and 2 show a heal, and 4, 5 and 7 show
     * only the header.
     */
    public void applyHealSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            Vector msgVec = new Vector();
            boolean atkFlag = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                if (type == 0) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    switch (target.result) {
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
                            sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), new Object[]{target.receiver.getName(), Integer.valueOf(dmg)}), id, true);
                            // green (0xFF00FF00)
                            DamageEffect.showValue(target.receiver.getPosition(), -16711936, dmg, id, (byte) 1);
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
                        EffectManager.getInstance().playEffect(character, target.source.getPosition(), target.source.getPosition(), dstID, id);
                        atkFlag = true;
                    }
                }
            }
            // Sent with 0 once per call, even when every entry was skipped.
            PacketSender.getInstance().send(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }

    /**
     * Only the header is shown; no per-target text or values. Result 0 entries are skipped before
     * the effect check.
     */
    public void applyStatusSkill2(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            Vector msgVec = new Vector();
            boolean atkFlag = false;
            boolean endMsg = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                if (type == 1) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    switch (target.result) {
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
                        EffectManager.getInstance().playEffect(character, target.receiver.getPosition(), target.receiver.getPosition(), dstID, id);
                        atkFlag = true;
                    }
                }
            }
            PacketSender.getInstance().send(character, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }

    /**
     * Loops until every entry is read. Each result 1 target repeats the header lines.
     */
    public void applyPaintSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            prepareSkill(data);
            boolean effectFlag = false;
            int count2 = 0;
            while (true) {
                if (count2 < data.entries.size()) {
                    int dstID = ((SkillData.Entry) data.entries.get(count2)).targetId;
                    int dmg = ((SkillData.Entry) data.entries.get(count2)).value;
                    byte type = ((SkillData.Entry) data.entries.get(count2)).type;
                    if (type == 0) {
                        EffectEntry target = createTarget(data.id, dstID, type);
                        if (target.result != 0) {
                            switch (target.result) {
                                case 1:
                                    sendSkillMessage(formatUseSkillExclamation(character.getName()), id, true);
                                    sendSkillMessage(ISFramework.getString("skill_blood_paint_power_up"), id, true);
                                    effectFlag = true;
                                    break;
                            }
                            // The effect is played only when the character's step is nonzero.
                            if (character.getStep() != 0) {
                                EffectManager.getInstance().playEffect(character, target.receiver.getPosition(), target.receiver.getPosition(), dstID, id);
                            }
                        }
                    }
                    count2++;
                } else if (effectFlag) {
                    if (character.getRating() != 0) {
                        PacketSender.getInstance().send(character, 0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }

    public void applyEffectSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            // The loaded value is scaled by 100 and truncated, so 1.25 becomes 125. The file name
            // follows the character's step: step 3 reads "effect_3.d4d" from effect.zip. This load
            // runs on every call, even when the entry list is empty.
            int period = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + character.getStep() + ".d4d", 0, 2.0f) * 100.0f);
            Vector msgVec = new Vector();
            msgVec.clear();
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                if (type == 0) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    switch (target.result) {
                        case 1:
                            // The name is joined to the text directly, with no format string.
                            sendSkillMessage(character.getName() + ISFramework.getString("skill_bikkuri"), id, true);
                            // Sent once for each type 0 target with result 1 or 5, so several such
                            // targets send several packets.
                            PacketSender.getInstance().send(character, period);
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), character.getName()), id, true);
                            PacketSender.getInstance().send(character, period);
                            break;
                    }
                } else if (type == 3) {
                    // Type 3 entries are resolved with type 1 passed to createTarget, not with
                    // their own type.
                    EffectEntry target3 = createTarget(data.id, dstID, 1);
                    if (target3.result != 0) {
                        boolean AkiFlag = false;
                        boolean DmaFlag = false;
                        int accessoryType = 0;
                        // flags are read from the leading entries; the scan stops at the first entry of another type
                        int i2 = 0;
                        // The scan restarts at index 0 for every type 3 entry. If the first entry
                        // is of any type other than 7, 40 or 43, all three flags keep their
                        // defaults. With repeated type 43 entries the last one read wins.
                        while (i2 < data.entries.size()) {
                            if (((SkillData.Entry) data.entries.get(i2)).type == 7) {
                                AkiFlag = true;
                            } else if (((SkillData.Entry) data.entries.get(i2)).type == 40) {
                                DmaFlag = true;
                            } else if (((SkillData.Entry) data.entries.get(i2)).type == 43) {
                                accessoryType = ((SkillData.Entry) data.entries.get(i2)).value;
                            } else {
                                break;
                            }
                            i2++;
                        }
                        // Result 10 adds the text line and the damage notification; result 11
                        // shows only the damage value and the effect.
                        switch (target3.result) {
                            case 10:
                                sendSkillMessage(formatDamageMessage(target3.receiver.getName(), dmg, AkiFlag, DmaFlag), id, true);
                                DamageEffect.showDamage(target3.receiver.getPosition(), dmg, id, (byte) 1, AkiFlag, DmaFlag);
                                EffectManager.getInstance().playEffect(character, target3.receiver.getPosition(), target3.receiver.getPosition(), dstID, id);
                                DamageNotifier.getInstance().notifyDamage(dstID, DamageNotifier.DamageType.SKILL_DAMAGE, character.getLevel(), AkiFlag, dmg);
                                // Accessory type 1 sends code 11 and type 2 sends code 15. Any
                                // other value sends nothing.
                                if (accessoryType == 1) {
                                    PacketSender.getInstance().sendCode(11, period);
                                } else if (accessoryType == 2) {
                                    PacketSender.getInstance().sendCode(15, period);
                                }
                                break;
                            case 11:
                                DamageEffect.showDamage(target3.receiver.getPosition(), dmg, id, (byte) 1, AkiFlag, DmaFlag);
                                EffectManager.getInstance().playEffect(character, target3.receiver.getPosition(), target3.receiver.getPosition(), dstID, id);
                                if (accessoryType == 1) {
                                    PacketSender.getInstance().sendCode(11, period);
                                } else if (accessoryType == 2) {
                                    PacketSender.getInstance().sendCode(15, period);
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }

    /**
     * The header is sent at most once. atkFlag records whether any type 0 target returned 1, 5 or
     * 9.
     */
    public void applyExcessMagicSkill(boolean continuous, boolean random, int id, CharacterStats character, Combatant dst, SkillData data) {
        try {
            prepareSkill(data);
            boolean endMsg = false;
            boolean atkFlag = false;
            for (int i = 0; i < data.entries.size(); i++) {
                int dstID = ((SkillData.Entry) data.entries.get(i)).targetId;
                int dmg = ((SkillData.Entry) data.entries.get(i)).value;
                byte type = ((SkillData.Entry) data.entries.get(i)).type;
                // Reset for each entry, so only atkFlag carries a hit past the current iteration.
                boolean effectFlag = false;
                if (type == 0) {
                    EffectEntry target = createTarget(data.id, dstID, type);
                    if (target.result != 0) {
                        switch (target.result) {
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
                            EffectManager.getInstance().playEffect(character, target.source.getPosition(), target.receiver.getPosition(), dstID, id);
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
                    PacketSender.getInstance().send(character, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + data.name);
        }
    }
}

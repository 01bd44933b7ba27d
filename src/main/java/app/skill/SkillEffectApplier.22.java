package app.skill;

import app.actor.ActorRegistry;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.core.ErrorLogger;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;
import app.math.Vector3;
import app.net.PacketSender;

/**
 * Turns the per-target entries of a SkillData result into chat lines, floating numbers, visual
 * effects and a PacketSender call for the caster. Every public method catches any Exception and
 * only logs it with the skill id, so if one fails part-way, the messages and effects already sent
 * stay in place.
 */
public class SkillEffectApplier {

    /**
     * Per-target result from createTarget. Every caller treats kind 0 as nothing to show and skips
     * the entry. source and target start as fresh Combatant objects.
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
     * Handles a mixed result list. Hit type 1 entries show damage, type 0 entries show a use
     * header, type 3 entries play an effect on someone other than the caster, and types 4 and 40
     * only set flags. Entries are handled strictly in list order.
     */
    public void showSkillResult(boolean targetFriendly, boolean allEnemies,
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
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
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                // Appended for every entry before the hit type is looked at, so parts from type 4,
                // 40 and 3 entries are queued too.
                messageParts = appendSkillMessage((SkillData.SkillEntry) skl.entries.get(idx), messageParts);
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
                            Actor2 effectActor = caster.copy();

                            // setStep is called on the copy() result, not on caster. Later type 0
                            // and type 3 entries test caster.getStep() to decide whether to play
                            // their effect.
                            effectActor.setStep(7099);
                            // Runs for every non-zero kind, including kinds the switch above
                            // ignores.
                            EffectManager.getInstance()
                                    .playEffect(effectActor,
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
                                EffectManager.getInstance().playEffect(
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
                                    .find(targetId);
                            if (caster.getStep() != 0) {
                                if (targetActor != null) {
                                    EffectManager.getInstance().playEffect(caster,
                                            targetActor.getPosition(),
                                            targetActor.getPosition(),
                                            targetId,
                                            resultFlags);
                                } else if (PlayerActor.getInstance()
                                        .getTargetId() == targetId) {
                                    EffectManager.getInstance().playEffect(caster,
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
                    PacketSender.getInstance().send(caster, 0);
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            Vector messageParts = new Vector();
            messageParts.clear();
            prepareSkill(skl);
            boolean showedHeader = false, flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                messageParts = appendSkillMessage((SkillData.SkillEntry) skl.entries.get(idx), messageParts);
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
                    PacketSender.getInstance().send(caster, resultFlags);
                    flushedPacket = true;
                }
                mngr = EffectManager.getInstance();
                fromPos = effect.source.getPosition();
                toPos = effect.target.getPosition();
                mngr.playEffect(caster, fromPos, toPos, targetId, resultFlags);
            }
        } catch (Exception e) {
            // Logs only the skill id text through NativeConnection, not through ErrorLogger as the
            // other handlers do.
            NativeConnection.log("skl = " + skl.skillId);
        }
    }

    /**
     * Only hit type 0 entries are used. Every kind 1, 5 or 9 entry plays the loaded effect; there
     * is no once-only guard.
     */
    public void playSkillEffects2(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {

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
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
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
                            mngr.playLoadedEffect(caster,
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
            PacketSender.getInstance().send(caster, effectScale);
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            prepareSkill(skl);
            boolean showedHeader = false;
            boolean flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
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
                            mngr.playEffect(caster, fromPos, toPos, targetId, resultFlags);
                        }
                    }
                }
            }
            if (flushedPacket) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().send(caster, 0);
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            prepareSkill(skl);
            boolean flushedPacket = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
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
                            mngr.playEffect(caster, fromPos, toPos, targetId, resultFlags);
                        }
                    }
                }
            }
            if (flushedPacket) {
                if (caster.getRating() != 0) {
                    PacketSender.getInstance().send(caster, 0);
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
        try {
            Vector messageParts = new Vector();
            messageParts.clear();
            // set when the player's own entry has hit type 3
            boolean clearsAilments = false;
            // This first pass covers the whole list, so a type 3 entry for the player sets the
            // flag before any heal line is sent, wherever it sits in the list.
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                if (hitType == 3
                        && targetId == PlayerActor.getInstance()
                                .getTargetId()) {
                    clearsAilments = true;
                }
            }
            boolean showedHeader = false;
            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                messageParts = appendSkillMessage(
                        (SkillData.SkillEntry) skl.entries.get(idx), messageParts);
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
                        DamageEffect.showValue(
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
                        DamageEffect.showValue(
                                effect.target.getPosition(),
                                -16711936,
                                power,
                                resultFlags,
                                (byte) 1);
                        break;
                }
                // Played for every non-zero kind, with the target's position at both ends.
                EffectManager.getInstance().playEffect(caster,
                        effect.target.getPosition(),
                        effect.target.getPosition(),
                        targetId,
                        resultFlags);
            }
            // Always sent with 0 after the loop, even when no entry was shown.
            PacketSender.getInstance().send(caster, 0);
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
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
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                messageParts = appendSkillMessage((SkillData.SkillEntry) skl.entries.get(idx), messageParts);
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
                    PacketSender.getInstance().send(caster, resultFlags);
                    effectSent = true;
                }

                // This call gets 0.0F in the last place, where the other calls pass resultFlags.
                EffectManager.getInstance().playEffect(caster,
                        effect.source.getPosition(),
                        effect.target.getPosition(),
                        targetId,
                        0.0F);

                // Starts at the player's position, not the source's, for every entry.
                EffectManager.getInstance().spawnEffect(7028,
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
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
        EffectManager mngr;
        Vector3 fromPos, toPos;
        try {
            Vector messageParts = new Vector();

            boolean showedHeader = false;
            boolean effectPlayed = false;

            for (int idx = 0; idx < skl.entries.size(); idx++) {
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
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
                    mngr.playEffect(caster,
                            fromPos,
                            toPos,
                            targetId,
                            resultFlags);
                    effectPlayed = true;
                }
            }
            // Always sent with 0, even when nothing was shown.
            PacketSender.getInstance().send(caster, 0);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skl.skillId);
        }
    }

    /**
     * Damage result for type 1 entries. The packet and the effect go out only for the first
     * non-zero kind entry; later entries add only lines and numbers.
     */
    public void showSkillDamage(boolean bothMoved, boolean initiatorAttack,
            int resultFlags, Actor2 caster, Combatant target, SkillData skl) {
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
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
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
                int targetId = ((SkillData.SkillEntry) skl.entries.get(idx)).targetId;
                int power = ((SkillData.SkillEntry) skl.entries.get(idx)).value;
                byte hitType = ((SkillData.SkillEntry) skl.entries.get(idx)).type;
                messageParts = appendSkillMessage((SkillData.SkillEntry) skl.entries.get(idx), messageParts);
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
                    PacketSender.getInstance().send(caster, resultFlags);
                    EffectManager.getInstance().playEffect(caster,
                            effect.source.getPosition(),
                            effect.target.getPosition(),
                            targetId,
                            resultFlags);
                    flushedPacket = true;
                }
            }
        } catch (Exception e) {
            // Logs only the skill id text through NativeConnection, not through ErrorLogger.
            NativeConnection.log("skl = " + skl.skillId);
        }
    }

}

package app.skill;

import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.util.DebugSettings;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.actor.ActorRegistry;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import game.battle.TargetRegistry;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.net.PacketSender;

/**
 * The public appliers share one parameter list, but each reads only part of it. In the
 * entry-driven ones, only entries of type 0 whose resolved kind is nonzero produce chat lines or
 * effects.
 */
public class SkillEffectApplier {

    // スキル使用者と対象の組み合わせ
    private class EffectEntry {
        /**
         * Source and target start as new empty combatants rather than null.
         */
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int amount = 0;
        /**
         * Every applier treats kind 0 as nothing to show and skips the entry. Other values select
         * which message and effect path runs.
         */
        public int kind = 0;
        public int extra = 0;
        public byte flag = 0;
    }

    /* お茶会スキル */
    public void applyAllSkills(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        // Any exception stops the remaining entries and is only logged with the skill id. Nothing
        // is rethrown, so a partly shown skill can remain.
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;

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
                            sendSkillMessage(formatTargetUseSkill(effectEntry.source.getName(), target.getName()), executionTime, true);
                            if (SkillContext.getInstance().isTeaPartyEnabled()) {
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
                            NativeConnection.update();
                            Vector3 soundPos = EffectManager.getInstance().findPosition(targetId, target.getLevel(), 0);

                            // When no position is found for this target, the effect ends on the
                            // resolved target's own position instead.
                            if (soundPos != null) {
                                EffectManager.getInstance().play(target, effectEntry.source.getPosition(), soundPos, targetId, executionTime);
                            }
                            else {
                                EffectManager.getInstance().play(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                            }
                        }
                    }
                }
            }

            // The send happens at most once per call, after all entries, and only when some entry
            // had kind 1, 5 or 9. An action type of 0 suppresses it.
            if (isShowDefaultFormat) {
                if (target.getActionType() != 0) {
                    PacketSender.getInstance().send(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }
    }

    /**
     * Unlike the other appliers, this one skips prepareSkill, marks the send for every nonzero
     * kind, and sends regardless of action type or step.
     */
    public void applySkillsAndNotify(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        boolean isShowDefaultFormat = false;

        try
        {
            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex)
            {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;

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
                            GameHolder.getInstance().getPlayerStatus().setTint((byte)0, 180, (byte)125);
                        }
                        else if (kind == 5) {
                            sendSkillMessage(formatTargetUseSkill(effectEntry.source.getName(), target.getName()), executionTime, true);
                        }

                        // Start and end are both the resolved target's position, so the effect
                        // plays in place on the target.
                        EffectManager.getInstance().play(target, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                    }
                }

            } // スキルエントリーごとの処理終わる

            if (isShowDefaultFormat) {
                PacketSender.getInstance().send(target, 0);
                return;
            }

        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }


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
        SkillData skillData
    )
    {

        // スキルデータからターゲットIDとダメージ量を取得
        int targetId = ((SkillData.Entry) skillData.entries.get(0)).targetId;
        // Only the first entry supplies the id and the amount. An empty entry list throws here,
        // and because this method has no catch, the exception reaches the caller.
        int damageAmount = ((SkillData.Entry) skillData.entries.get(0)).value;

        // The monster is looked up by the first entry's target id. If none is found, nothing is
        // shown or sent.
        Combatant attackerMonster = MonsterManager.getInstance().findById(targetId);

        if (attackerMonster == null) { return; }

        // 種別40のエントリーがあるかどうか
        boolean isHealingSkill = false;

        // The scan does not stop at the first type 40, so a type 40 entry anywhere in the list
        // counts. The flag only changes how the amount is formatted and drawn.
        for (int i = 0; i < skillData.entries.size(); ++i) {
            if (((SkillData.Entry) skillData.entries.get(i)).type == 40) {
                isHealingSkill = true;
            }
        }
        // removeBuffs wins when both flags are set. Only this branch reports the damage to
        // DamageNotifier.
        if (removeBuffs) {
            String sentence = target.getName() + ISFramework.getString("skill_bikkuri");
            sendSkillMessage(sentence, execTurn, true);
            sentence = formatDamageText(attackerMonster.getName(), damageAmount, false, isHealingSkill);
            sendSkillMessage(sentence, execTurn, true);

            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte)1, false, isHealingSkill);

            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((SkillData.Entry) skillData.entries.get(0)).targetId;
            effectManager.play(target, p1Pos, p2Pos, entryTargetId, execTurn);
            // Unlike the entry-driven appliers, the send here always happens and carries execTurn
            // instead of 0.
            PacketSender.getInstance().send(target, execTurn);

            // ダメージ通知を行う
            DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, target.getLevel(), false, damageAmount);
        }

        else if (removeDebuffs) {
            String chatMessage = formatTargetUseSkill(targetMonster.getName(), target.getName());
            sendSkillMessage(chatMessage, execTurn, true);

            chatMessage = formatTargetDamageText(targetMonster.getName(), attackerMonster.getName(), damageAmount, false, isHealingSkill);
            sendSkillMessage(chatMessage, execTurn, true);

            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte) 2, false, isHealingSkill);

            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((SkillData.Entry) skillData.entries.get(0)).targetId;
            effectManager.play(target, p1Pos, p2Pos, entryTargetId, execTurn);
            PacketSender.getInstance().send(target, execTurn);
        }

        else
        {
            // With neither flag set, no chat lines are posted, but the number, the effect and the
            // send still happen.
            DamageEffect.showDamage(attackerMonster.getPosition(), damageAmount, execTurn, (byte)15, false, isHealingSkill);
            EffectManager effectManager = EffectManager.getInstance();
            Vector3 p1Pos = targetMonster.getPosition();
            Vector3 p2Pos = attackerMonster.getPosition();
            int entryTargetId = ((SkillData.Entry) skillData.entries.get(0)).targetId;
            effectManager.play(target, p1Pos, p2Pos, entryTargetId, execTurn);
            PacketSender.getInstance().send(target, execTurn);
        }
    }

    /* 分身スキル */
    public void applyCloneSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;
            boolean isMessageShown = false;

            // スキルエントリーごとの処理
            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                int value = ((SkillData.Entry) skillData.entries.get(entryIndex)).value;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;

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
                            EffectManager.getInstance().play(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, executionTime);
                        }
                    }
                }

                // 自分が分身を使用した場合の処理
                else if (entryType == 3 && skillData.casterId == PlayerActor.getInstance().getTargetId())
                {
                    // The old count is read before it is overwritten below. Reversing these two
                    // steps would mean the none message never appears.
                    if (value == 0 && GameHolder.getInstance().getPlayerStatus().getCloneCount() > 0) {
                        String str = ISFramework.getString("format_skill_bunshin_none");
                        ChatLog.getInstance().addMessage(8, 0, str);
                    }

                    // The entry value replaces the count outright, so a later type 3 entry in the
                    // same skill overrides an earlier one.
                    GameHolder.getInstance().getPlayerStatus().setCloneCount(value);
                }
            }

            if (isShowDefaultFormat) {
                if (target.getActionType() != 0) {
                    PacketSender.getInstance().send(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }
    }

    /* 召喚スキル */
    public void applySummonSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        try {

            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;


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
                            EffectManager.getInstance().play(target, pos2, pos1, targetId, executionTime);
                        }
                    }
                }

            }

            if (isShowDefaultFormat) {
                if (target.getActionType() != 0) {
                    PacketSender.getInstance().send(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }
    }

    /* エモーション回転スキル */
    public void activateSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {

        // This line is posted only in debug mode 1 and only when the local player is the caster,
        // before any entry is checked.
        if (DebugSettings.getMode() == 1 && skillData.casterId == PlayerActor.getInstance().getTargetId()) {
            ChatLog.getInstance().addRawMessage(8, 0, "\u3000\u30a8\u30e2\u56de\u8ee2 \u30b9\u30ad\u30eb\u767a\u52d5");
        }

        // Failures here are swallowed without logging, unlike most of the other entry-driven
        // appliers.
        try {

            for (int i = 0; i < skillData.entries.size(); ++i) {
                int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(i)).type;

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
    public void applySkillEffects3(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant skill, SkillData skillData) {
        try {
            // エフェクトの長さから遅延時間を求める
            int step = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + target.getStep() + ".d4d", 0, 2.0F) * 150.0F);

            // スキルデータの各エントリを処理
            for (int entryNum = 0; entryNum < skillData.entries.size(); ++entryNum) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryNum)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryNum)).type;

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
                                    EffectManager.getInstance().playDelayed(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, targetId, executionTime, step, targetId);
                                    break;
                                }
                                case 4:
                                case 7: {
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), effectEntry.source.getName(), target.getName()), executionTime, true);
                                    PlayerActor.getInstance().faceTarget(skillData.casterId, targetId, step);
                                    EffectManager.getInstance().playDelayed(target, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, null, targetId, executionTime, step, targetId);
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
                                    EffectManager.getInstance().playDelayed(target, casterPosition, targetPosition, null, null, targetId, executionTime, step, PlayerActor.getInstance().getTargetId());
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
            PacketSender.getInstance().send(target, step);
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.id);
            return;
        }
    }

    /* 回復スキル */
    public void applyRecoverySkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;
            boolean isMessageShown = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                int value = ((SkillData.Entry) skillData.entries.get(entryIndex)).value;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;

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
                            EffectManager.getInstance().play(target, pos1, pos2, targetId, executionTime);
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
                    if (value == 0 && GameHolder.getInstance().getPlayerStatus().getCloneCount() > 0) {
                        String str = ISFramework.getString("format_skill_bunshin_none");
                        ChatLog.getInstance().addMessage(8, 0, str);
                    }
                    GameHolder.getInstance().getPlayerStatus().setCloneCount(value);
                }

            }

            if (isShowDefaultFormat) {
                if (target.getActionType() != 0) {
                    PacketSender.getInstance().send(target, 0);
                }
                return;
            }

        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }
    }

    /* 召喚スキル（デメリット表示あり） */
    public void applySummonDemeritSkill(boolean removeBuffs, boolean removeDebuffs, int executionTime, CharacterStats target, Combatant caster, SkillData skillData) {
        try {
            prepareSkill(skillData);

            boolean isShowDefaultFormat = false;

            for (int entryIndex = 0; entryIndex < skillData.entries.size(); ++entryIndex) {
                int targetId = ((SkillData.Entry) skillData.entries.get(entryIndex)).targetId;
                byte entryType = ((SkillData.Entry) skillData.entries.get(entryIndex)).type;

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
                            EffectManager.getInstance().play(target, pos2, pos1, targetId, executionTime);
                        }
                    }
                }

            }

            if (isShowDefaultFormat) {
                if (target.getActionType() != 0) {
                    PacketSender.getInstance().send(target, 0);
                }
                return;
            }
        }
        catch (Exception e) { ErrorLogger.log(e, "skl = " + skillData.id); }
    }

    /** バレンタイン 投げキッス */
    public void applyValentineSkill(boolean removeManyBuffs, boolean removeManyDebuffs, int executionTime, CharacterStats target, Combatant targetMonster, SkillData skillData) {
        // Exceptions are swallowed without logging, so a failure midway leaves the earlier lines
        // and popups already shown.
        try {
            // Guards the send so it fires once, on the first entry with a nonzero kind, after that
            // entry's chat lines and popup.
            boolean showSkillNamePrinted = false;
            // スキルデータの各エントリを処理
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                byte entryType = ((SkillData.Entry) skillData.entries.get(i)).type;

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

                                DamageEffect.showValue(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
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

                                DamageEffect.showValue(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
                                // The emoting actor is looked up from the skill's caster, not from
                                // the entry. If the lookup returns null, no emotion plays.
                                kisser = ActorRegistry.getInstance().findMonster(skillData.casterId);
                                break;
                            }
                            case 5:
                            case 6: {
                                sentence = String.format(ISFramework.getString("format_skill_target_use"), effectEntry.source.getName(), ISFramework.getString("skill_valentine_blow_a_kiss"));
                                sendSkillMessage(sentence, 0, true);

                                sentence = String.format(ISFramework.getString("format_skill_heal_hp"), effectEntry.target.getName(), value);
                                sendSkillMessage(sentence, 0, true);

                                DamageEffect.showValue(effectEntry.target.getPosition(), -16711936, value, 0, (byte)2);
                                kisser = ActorRegistry.getInstance().findMonster(skillData.casterId);
                                break;
                            }
                            case 7: {
                                DamageEffect.showValue(effectEntry.target.getPosition(), -16711936, value, 0, (byte)1);
                                kisser = ActorRegistry.getInstance().findMonster(skillData.casterId);
                                break;
                            }
                            case 8:
                            case 9: {
                                DamageEffect.showValue(effectEntry.target.getPosition(), -16711936, value, 0, (byte)15);
                                kisser = ActorRegistry.getInstance().findMonster(skillData.casterId);
                                break;
                            }
                        }

                        if (!showSkillNamePrinted) {
                            PacketSender.getInstance().send(target, 0);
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
}

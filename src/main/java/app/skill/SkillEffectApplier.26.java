package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.net.PacketSender;
import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.actor.ActorRegistry;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.math.Vector3;
import app.monster.MonsterManager;
import java.util.Vector;

public class SkillEffectApplier {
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
                byte skillAction = eventList.entries.get(index).type;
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
                        DamageEffect.spawn(et.target.getPosition(), skillEffect, skillRow, (byte)1, emperorMarch, sussE3);
                        DamageNotifier.getInstance().notifyDamage(skillTargetId, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, skillEffect);
                        break;
                    }
                    case 11: {
                        if (!playedMonsterAction) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(et.source.getName2(), attacker.getName()), skillRow, true);
                            playedMonsterAction = true;
                        }
                        this.sendSkillMessage(this.formatToFromMessage(et.source.getName2(), et.target.getName2(), skillEffect, sussE3), skillRow, true);
                        DamageEffect.spawn(et.target.getPosition(), skillEffect, skillRow, (byte)2, emperorMarch, sussE3);
                        break;
                    }
                    case 12: {
                        DamageEffect.spawn(et.target.getPosition(), skillEffect, skillRow, (byte)15, emperorMarch, sussE3);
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
                EffectManager.getInstance().playScaled(attacker, et.source.getPosition(), offset, null, zero, skillTargetId, skillRow);
            }
            // This is sent once per call, even when the list is empty or no hit was applied.
            PacketSender.getInstance().send(attacker, skillRow);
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
                byte entryType = eventList.entries.get(index).type;
                if (entryType != 3) continue;
                ignHit = eventList.entries.get(index).value;
                // The hit count is stored on the own character only when the caster is the
                // player's target. The loop stops at the first type 3 entry either way.
                if (eventList.casterId != PlayerActor.getInstance().getTargetId()) break;
                GameHolder.getInstance().getMyCharacter().setHitCount(ignHit);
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
                byte sussUseType = eventList.entries.get(eventIndex).type;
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
                            DamageEffect.spawnHit(et.target.getPosition(), hitDamage, targetRow, (byte)1, false, sussEXSEALS, true);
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
                            DamageEffect.spawnHit(et.target.getPosition(), ign_pt, hitRow, (byte)2, false, sussEXSEALS, true);
                            sussSkillValue -= ign_pt;
                            hitRow += 50;
                        }
                        break;
                    }
                    case 12: {
                        DamageEffect.spawn(et.target.getPosition(), sussSkillValue, skillRow, (byte)15, false, sussEXSEALS);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The packet goes out once, on the first type 1 entry whose kind is not 0. If no
                // such entry exists, it is never sent.
                if (!iceFinalAnim) {
                    PacketSender.getInstance().send(attacker, skillRow);
                    iceFinalAnim = true;
                }
                if (sussBleeding > 0) {
                    EffectManager.getInstance().play(renkon_eff_status, et.source.getPosition(), et.target.getPosition(), sussSkillId, 0.0f);
                    continue;
                }
                EffectManager.getInstance().play(attacker, et.source.getPosition(), et.target.getPosition(), sussSkillId, 0.0f);
            }
        }
        catch(Exception e) {
            // Only the skill id is logged; the exception itself is not passed on.
            NativeConnection.log("skl = " + eventList.skillId);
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
                byte helvilt_oria_cnt = eventList.entries.get(hep).type;
                // Type 3 entries only log a protect line for the monster with that id. If no such
                // monster is found, nothing is logged.
                if (helvilt_oria_cnt == 3) {
                    Monster monster = ActorRegistry.getInstance().find(Melt_flg);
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
                EffectManager.getInstance().play(attacker, et.target.getPosition(), et.target.getPosition(), Melt_flg, skillRow);
            }
            // The closing packet carries 0 in place of skillRow, and it needs a non-zero rating as
            // well.
            if (gmDebugEnable != 0) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().send(attacker, 0);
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
            CharacterStats healEffectStatus = NativeConnection.getStatus(6002);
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
                byte helvilt_oria_flg = eventList.entries.get(rod2).type;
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
                        DamageEffect.spawnColored(et.target.getPosition(), -16711936, Melt_flg, skillRow, (byte)position);
                        String str_msg = String.format(ISFramework.getString("format_skill_heal_hp"), et.target.getName2(), Melt_flg);
                        this.sendSkillMessage(str_msg, skillRow, true);
                        break;
                    }
                    case 9: {
                        DamageEffect.spawnColored(et.target.getPosition(), -16711936, Melt_flg, skillRow, (byte)15);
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
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)1, eiyu_effect, armageddon_effect);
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
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)2, eiyu_effect, armageddon_effect);
                        break;
                    }
                    case 12: {
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)15, eiyu_effect, armageddon_effect);
                    }
                }
                // Damage kinds play the attacker's effect at the target. Kinds 1 and 5 play no
                // effect, and neither does kind 0.
                switch (et.kind) {
                    case 10: 
                    case 11: 
                    case 12: {
                        EffectManager.getInstance().play(attacker, et.target.getPosition(), et.target.getPosition(), hep, skillRow);
                        break;
                    }
                    case 2: 
                    case 4: 
                    case 9: {
                        EffectManager.getInstance().play(healEffectStatus, et.target.getPosition(), et.source.getPosition(), hep, skillRow);
                    }
                }
            }
            // This is sent once per call, whatever the entries held.
            PacketSender.getInstance().send(attacker, skillRow);
        }
        catch(Exception ec) {
            NativeConnection.log("skl = " + eventList.skillId);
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
                byte helvilt_oria_flg = eventList.entries.get(rod2).type;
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
                EffectManager.getInstance().play(attacker, et.source.getPosition(), et.target.getPosition(), hep, skillRow);
            }
            if (minusCurse_flg != 0) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().send(attacker, 0);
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
                byte helvilt_oria_flg = eventList.entries.get(rod2).type;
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
                EffectManager.getInstance().play(attacker, et.target.getPosition(), et.target.getPosition(), hep, skillRow);
            }
            // This is sent even when no entry produced a target.
            PacketSender.getInstance().send(attacker, 0);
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
                int jbk_skillCnt = eventList.entries.get(rod2).type;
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
                byte helvilt_oria_flg = eventList.entries.get(rod2).type;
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
                EffectManager.getInstance().playWithParam(attacker, et.target.getPosition(), et.target.getPosition(), et.target.getEffectParam(), hep, skillRow);
                if (minusCurse_proceeds_unturn != 0) continue;
                PacketSender.getInstance().send(attacker, 0);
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
                byte rodcnt = eventList.entries.get(mijikasugi).type;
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
                byte helvilt_oria_flg = eventList.entries.get(rod2).type;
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
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)1, mutumutu_effect, eiyu_effect);
                        DamageNotifier.getInstance().notifyDamage(hep, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), mutumutu_effect, Melt_flg);
                        // The bleeding-increase line is logged only when a type 3 entry gave a
                        // non-zero id and that monster is found. It is repeated on every kind 10
                        // hit.
                        if (sussSkillId == 0) break;
                        Combatant mnstr = MonsterManager.getInstance().find(sussSkillId);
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
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)2, mutumutu_effect, eiyu_effect);
                        break;
                    }
                    case 12: {
                        DamageEffect.spawn(et.target.getPosition(), Melt_flg, skillRow, (byte)15, mutumutu_effect, eiyu_effect);
                    }
                }
                // The packet is sent once, on the first type 1 entry whose kind is not 0.
                if (helvilt_oria_kaisu == 0) {
                    helvilt_oria_kaisu = 1;
                    PacketSender.getInstance().send(attacker, skillRow);
                }
                EffectManager.getInstance().play(attacker, et.source.getPosition(), et.target.getPosition(), hep, skillRow);
            }
        }
        catch(Exception ec) {
            NativeConnection.log("skl = " + eventList.skillId);
        }
    }

    /**
     * This is the result of createTarget. Source and target start as new combatants. Kind picks
     * the branch, and kind 0 gives no output in any method.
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

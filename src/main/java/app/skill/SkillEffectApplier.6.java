package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.net.PacketSender;
import app.core.ErrorLogger;
import app.relic.GameHolder;
import app.actor.ActorRegistry;
import game.battle.Combatant;
import game.battle.PlayerActor;
import app.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SkillEffectApplier
{
    /**
     * Result of createTarget for one event entry: the resolved source and target, and a kind code
     * that selects the branch. Every caller skips kind 0.
     */
    private class EffectEntry
    {
        public Combatant source = new Combatant();
        
        public Combatant target = new Combatant();
        
        public int power = 0;
        
        public int kind = 0;
        
        public int count = 0;
        
        public byte flags = 0;
    }
    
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
                byte effectType = ((EventList.EventEntry)eventList.entries.get(messageIndex)).type;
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
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
                            DamageEffect.showHeal(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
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
                            DamageEffect.showHeal(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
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
                            DamageEffect.showHeal(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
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
                            DamageEffect.showHeal(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)1);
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
                    PacketSender.getInstance().send(charStats, 0);
                }
                return;
            }
        }
        catch(Exception e) {
            // Errors are logged with the skill name, and nothing is sent.
            ErrorLogger.log(e, "skl = " + eventList.name);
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
                if(((EventList.EventEntry)eventList.entries.get(paramIndex)).type == 3) {
                    convertLevel = effectValue;
                }
            }
            boolean converted = false;
            boolean messageSent = false;
            for(int paramIndex = 0; paramIndex < eventList.entries.size(); paramIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(paramIndex)).targetId;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(paramIndex)).type;
                if(effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
                    PacketSender.getInstance().send(charStats, 0);
                }
                return;
            }
        }
        catch(Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.name);
        }
    }
    
    public void applyRecoverySkill2(boolean firstFlag, boolean secondFlag, int drawOffset,
                                          CharacterStats charStats, Combatant sourceCombatant, EventList eventList)
    {
        try {
            this.prepareSkill(eventList);
            for(int paramIndex = 0; paramIndex < eventList.entries.size(); paramIndex++) {
                int effectCount = ((EventList.EventEntry)eventList.entries.get(paramIndex)).targetId;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(paramIndex)).type;
                if(effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
            PacketSender.getInstance().send(charStats, 0);
        }
        catch(Exception exception) {
            // Only the skill name is reported; the exception is not passed on.
            NativeConnection.sendLog("skl = " + eventList.name);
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
                if(((EventList.EventEntry)eventList.entries.get(messageIndex)).type == 3) {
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
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).type;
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
                else if(effectType == 43 && eventList.actorId == PlayerActor.getInstance().getActorId()) {
                    PlayerActor.getInstance().skillValue = effectValue;
                    PlayerActor.getInstance().setUpdated(true);
                }
                if(effectType == 1) {
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
                                String dmgMsg = this.formatHitDamageMessage(effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgMsg, delayStep * 500 + drawOffset, true);
                                }
                                // splitDamage spreads effectValue over this target's hit count.
                                // Each part shows 200 after the one before, on top of the
                                // 500-per-step delay. For example, with drawOffset 100, step 2 and
                                // the third hit: 2*200 + 100 + 2*500 = 1500.
                                int[] hitDamages = this.splitDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages.length; hit++) {
                                    DamageEffect.showDamageHit(effectTarget.target.getPosition(), hitDamages[hit], hit * 200 + drawOffset + delayStep * 500, (byte)1, hasHitFlag, hasAirDmg, true);
                                }
                                DamageNotifier.getInstance().notifyDamage(effectCount, DamageNotifier.DamageType.SKILL_DAMAGE, charStats.getLevel(), false, effectValue);
                                PlayerActor.getInstance().lastSkillLevel = charStats.getLevel();
                                GameHolder.getInstance().getMainView().updateView(0);
                                break;
                            }
                            case 11: {
                                String dmgToFromMsg = this.formatMultiHitToFromMessage(effectTarget.source.getName(), effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgToFromMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgToFromMsg, delayStep * 500 + drawOffset, true);
                                }
                                int[] hitDamages2 = this.splitDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages2.length; hit++) {
                                    DamageEffect.showDamageHit(effectTarget.target.getPosition(), hitDamages2[hit], hit * 200 + drawOffset + delayStep * 500, (byte)2, hasHitFlag, hasAirDmg, true);
                                }
                                break;
                            }
                            case 12: {
                                int[] hitDamages3 = this.splitDamage(hitValues.get(hitIndex), effectValue);
                                for(int hit = 0; hit < hitDamages3.length; hit++) {
                                    DamageEffect.showDamageHit(effectTarget.target.getPosition(), hitDamages3[hit], hit * 200 + drawOffset + delayStep * 500, (byte)15, hasHitFlag, hasAirDmg, true);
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
            PacketSender.getInstance().send(charStats, drawOffset);
        }
        catch(Exception exception) {
            NativeConnection.sendLog("skl = " + eventList.name);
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
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).type;
                pendingMessages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(entryIndex), pendingMessages);
                // In this method, type 3 carries the player's skill value rather than a hit count,
                // and it is applied only when the caster is the local player.
                if(effectType == 3) {
                    if(eventList.actorId == PlayerActor.getInstance().getActorId()) {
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
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount, effectType);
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
                                String dmgMsg = this.formatHitDamageMessage(effectTarget.target.getName(), effectValue, hasAirDmg);
                                if(delayStep == 0) {
                                    this.sendSkillMessage(dmgMsg, drawOffset, true);
                                }
                                else {
                                    this.sendSkillMessageDelayed(dmgMsg, delayStep * 700 + drawOffset, true);
                                }
                                DamageEffect.showDamage(effectTarget.target.getPosition(), effectValue, drawOffset + delayStep * 700, (byte)1, hasHitFlag, hasAirDmg);
                                DamageNotifier.getInstance().notifyDamage(effectCount, DamageNotifier.DamageType.SKILL_DAMAGE, charStats.getLevel(), false, effectValue);
                                PlayerActor.getInstance().lastSkillLevel = charStats.getLevel();
                                GameHolder.getInstance().getMainView().updateView(0);
                                break;
                            }
                            case 11: {
                                String dmgToFromMsg = this.formatToFromMessage(effectTarget.source.getName(), effectTarget.target.getName(), effectValue);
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
            PacketSender.getInstance().send(charStats, drawOffset);
        }
        catch(Exception exception) {
            NativeConnection.sendLog("skl = " + eventList.name);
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
                if(((EventList.EventEntry)eventList.entries.get(entryIndex)).type == 13) {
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
                    charStats.setVariant(31);
                    break;
                case 2:
                    summonSkillName = ISFramework.getString("summon_bone_knight_skill_lv2");
                    charStats.setStep(7036);
                    charStats.setVariant(15);
                    break;
                case 3:
                    summonSkillName = ISFramework.getString("summon_bone_knight_skill_lv3");
                    charStats.setStep(7008);
                    charStats.setVariant(13);
                    break;
                default:
                    ChatLog.getInstance().addMessage(8, 0, "\u30dc\u30fc\u30f3\u30ca\u30a4\u30c8\u306e\u30b9\u30ad\u30eb\u30ec\u30d9\u30eb\u304c\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
                    return;
            }
            charStats.setCount(2);
            boolean isPartyMember = ActorRegistry.getInstance().isPartyMember(eventList.actorId);
            // Popup style 1 is used for the caster's party and 2 for others; kind 12 always uses
            // style 15.
            int partyDamageType = isPartyMember ? 1 : 2;
            boolean fxSent2 = false;
            for(int entryIndex = 0; entryIndex < eventList.entries.size(); entryIndex++) {
                int effectCount3 = ((EventList.EventEntry)eventList.entries.get(entryIndex)).targetId;
                int effectValue = ((EventList.EventEntry)eventList.entries.get(entryIndex)).value;
                byte effectType = ((EventList.EventEntry)eventList.entries.get(entryIndex)).type;
                if(effectType == 1 || effectType == 0) {
                    EffectEntry effectTarget = this.createTarget(eventList.actorId, effectCount3, effectType);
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
                                DamageEffect.showHeal(effectTarget.target.getPosition(), -16711936, effectValue, drawOffset, (byte)partyDamageType);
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
                        ActorRegistry.getInstance().addDamageRecord(eventList.actorId, effectCount3, effectValue, 0, charStats.getLevel(), false);
                    }
                }
            }
            // Sent after the loop whenever the level was known, whether or not any target was
            // resolved.
            PacketSender.getInstance().send(charStats, 0);
        }
        catch(Exception exception) {
            NativeConnection.sendLog("skl = " + eventList.name);
        }
    }
}

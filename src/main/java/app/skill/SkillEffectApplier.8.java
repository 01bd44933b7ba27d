package app.skill;

import app.actor.ActorRegistry;
import app.core.ErrorLogger;
import app.net.PacketSender;
import app.ui.party.CameraShake;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import app.math.Vector3;
import java.util.Vector;

// Applies the effects of skills to actors: log messages, hit and heal effects and the result packet.
public class SkillEffectApplier {

    /**
     * Source and target resolved for one skill entry.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    public void applyAttackSkills2(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            
            prepareSkill(skill);
            Vector msgBuffer = new Vector();
            int headerShown = 0;
            int sentResult = 0; 
            boolean debuff = false;
            int special = 0;
            
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry)skill.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                byte usage = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                msgBuffer = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), msgBuffer);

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
                    EffectEntry entry = createTarget(skill.ownerId, targetId, usage);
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
                                DamageEffect.playHit(vec3, power, delay, (byte) 1, (hit || (special == 1)), debuff);
                                DamageNotifier.getInstance().showDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor.getLevel(), false, power);
                                break;
                            }

                            case 11: {
                                if (headerShown == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(),actor.getName()), delay, true);
                                    headerShown = 1;
                                    sentResult = 1;
                                }
                                sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), power, hit, debuff), delay, true);
                                DamageEffect.playHit(entry.target.getPosition(), power, delay, (byte) 2, (hit || (special == 1)), debuff);
                                break;
                            }

                            case 12: {
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.playHit(vec3, power, delay, (byte) 15, (hit || (special == 1)), debuff);
                                sentResult = 1;
                                break;
                            }
                            default:
                                break;
                        }
                        // The effect plays on a copy stepped to 7099. The actor's own step is left
                        // as it was for the later step checks and for the result packet.
                        Actor2 actorCopy = actor.copy();
                        actorCopy.setStep(7099);
                        EffectManager.getInstance().playEffect(actorCopy, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }else if (usage == 0) {
                    EffectEntry entry = createTarget(skill.ownerId, targetId, usage);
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
                            EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                        }
                    }
                }else if (usage == 3) {
                    // Entries that target the skill owner are skipped. A target that is not in the
                    // monster registry gets an effect only if it matches the local player's target
                    // id; otherwise nothing plays.
                    if (targetId != skill.ownerId) {
                        Combatant combatant = ActorRegistry.getInstance().findMonster(targetId);
                        if(actor.getStep() != 0){
                            if (combatant != null) {
                                EffectManager.getInstance().playEffect(actor, combatant.getPosition(), combatant.getPosition(), targetId, delay);
                            }else if(PlayerActor.getInstance().getTargetId() == targetId){
                                EffectManager.getInstance().playEffect(actor, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, delay);
                            }
                        }
                    }
                }
            }

            // The result packet goes out only when some entry produced a header or a kind-12 or
            // kind-9 hit, and only if the actor's rating is nonzero.
            if(sentResult == 1){
                if(actor.getRating() != 0){
                    PacketSender.getInstance().sendActorResult(actor, 0);
                }
            }
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }

    /**
     * Only kind-0 entries are handled here. The first resolved entry sends the result packet;
     * later entries add only their message and effect. The effect starts and ends at the source
     * position.
     */
    public void applyBuffSkills(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            prepareSkill(skill);
            int resultSent = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                int power = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                byte entryType = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                int entryTargetId = ((SkillData.SkillEntry)skill.entries.get(i)).targetId;
                if (entryType == 0) {
                    EffectEntry entry = createTarget(skill.ownerId, entryTargetId, entryType);
                    if (entry.kind != 0) {
                        if (entry.kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(entry.source.getName(),actor.getName()), delay, true);
                        } else if (entry.kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                        }
                        if (resultSent == 0) {
                            PacketSender.getInstance().sendActorResult(actor, 0);
                            resultSent = 1;
                        }
                        EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.source.getPosition(), entryTargetId, delay);
                    }
                }
            }
        }
        catch (Exception exception) {
            NativeConnection.a(new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }

    /**
     * Two passes over the entries. The first collects the level (kind 13), the MP cost (kind 19)
     * and the familiar id (kind 37) from anywhere in the list, so the second pass sees them
     * whatever their order. If an entry of a kind is missing, its value stays 0.
     */
    public void applySummonKettseySkill(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            int familiarId = 0;
            int familiarCostValue = 0;
            int spiritWord = 0;
            int headerSent = 0;
            String familiarName = ISFramework.getString("summon_kettsey_name");
            String spiritId = "";
        
            for (int i = 0; i < skill.entries.size(); i++) {
                byte entryType = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                switch (entryType) {
                    case 13: {
                        spiritWord = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                        break;
                    }
                    case 19: {
                        familiarCostValue = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                        break;
                    }

                    case 37: {
                        familiarId = ((SkillData.SkillEntry)skill.entries.get(i)).getValue();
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
            boolean isPlayerSummon = ActorRegistry.getInstance().isPlayerSummon(skill.ownerId);
            // Player summons draw their kind-11 hits in group 1 and others in group 2.
            byte entryGroup = isPlayerSummon ? (byte) 1 : 2;

            for (int i = 0; i < skill.entries.size(); i++) {
                int power = ((SkillData.SkillEntry) skill.entries.get(i)).power;
                byte entryType = ((SkillData.SkillEntry) skill.entries.get(i)).kind;
                int entryTargetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                // A target is resolved for every entry, including heal kinds 38 and 39. For those
                // kinds it only provides a fallback target when the heal target cannot be found.
                EffectEntry entry = createTarget(skill.ownerId, entryTargetId, entryType);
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
                                Monster monster = ActorRegistry.getInstance().findMonster(familiarId);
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
                                DamageNotifier.getInstance().addSummonDamage(entryTargetId, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, actor.getLevel(), spiritWord, false, power);
                            }
                            DamageEffect.playHit(entry.target.getPosition(), power, delay, entryGroup, isCritical, hasDebuff);
                            break;
                        }
                        case 12: {
                            DamageEffect.playHit(entry.target.getPosition(), power, delay, (byte) 15, isCritical, hasDebuff);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.target.getPosition(), entryTargetId, delay);
                    // The hit is applied for every resolved entry, including kind 12 and kinds the
                    // switch does not handle.
                    ActorRegistry.getInstance().applyHit(skill.ownerId, entryTargetId, power, 0, actor.getLevel(), false);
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
                        DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.name, power);
                        sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), 0, true);
                    } else {
                        Combatant target8 = ActorRegistry.getInstance().findMonster(entryTargetId);
                        if (target8 != null) {
                            entry.target = target8;
                            DamageEffect.playHeal(target8.getPosition(), -16711936, power, 200, (byte) 2);
                            DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.name, power);
                        }
                    }
                } else if (entryType == 39) {
                    // Unlike HP heals, an MP heal with power 0 or less still falls through to the
                    // effect and to applyHit below.
                    if (power > 0) {
                        if (entryTargetId == PlayerActor.getInstance().getTargetId()) {
                            entry.target = PlayerActor.getInstance();
                            PlayerActor.getInstance().showBlueText(power);
                            DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.name, power);
                            sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_mp"), entry.target.getName(), power), 0, true);
                        } else {
                            Combatant target8 = ActorRegistry.getInstance().findMonster(entryTargetId);
                            if (target8 != null) {
                                entry.target = target8;
                                DamageEffect.playHeal(target8.getPosition(), -16776961, power, 200, (byte) 2);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, skill.name, power);
                            }
                        }
                    }
                } else {
                    continue;
                }
                EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.target.getPosition(), entryTargetId, delay);
                ActorRegistry.getInstance().applyHit(skill.ownerId, entryTargetId, power, 0, actor.getLevel(), false);
            }
            // The MP cost is reported only for player summons and only when a kind-19 entry gave a
            // positive value.
            if (familiarCostValue > 0 && isPlayerSummon) {
                sendSkillMessage(String.format((String)ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName(), familiarCostValue), 0, true);
                DamageNotifier.getInstance().showMpCost(PlayerActor.getInstance().getTargetId(), familiarCostValue, actor.getLevel());
            }
            // The result packet is sent even if no entry resolved.
            PacketSender.getInstance().sendActorResult(actor, 0);
        }
        catch (Exception exception) {
            NativeConnection.a(new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }


    /**
     * Entries of kind 0 and kind 38 are both resolved as kind 0, so heal entries follow the same
     * target rules as plain entries. Kind-0 entries only trigger the header.
     */
    public void applyHealSkills(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            Vector msgBuffer = new Vector();
            int resultSent = 0;
            int headerShown = 0; 
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry)skill.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                byte entryType = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                
                if (entryType == 0 || entryType == 38) {
                    EffectEntry entry = createTarget(skill.ownerId, targetId, (byte)0);
                    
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
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()), delay, true);
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.playHeal(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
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
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()), delay, true);
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.playHeal(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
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
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_cast_heal_hp"), entry.source.getName()) + 
                                                String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                Vector3 vec3 = entry.target.getPosition();
                                DamageEffect.playHeal(vec3, -16711936, power, delay, (byte)1);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                            }
                            break;
                    }
                    
                    // resultSent only limits the effect to the first resolved entry, at the source
                    // position. The packet below is always sent.
                    if (entry.kind != 0 && resultSent == 0) {
                        EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.source.getPosition(), targetId, delay);
                        resultSent = 1;
                    }
                }
            }
            PacketSender.getInstance().sendActorResult(actor, 0);
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }

    /**
     * The critical and type-40 flags are looked up per target across the whole list, so entry
     * order does not change them. In applyAttackSkills2 it does. The result packet here is sent
     * with the skill delay instead of 0.
     */
    public void applyDamageSkillsWithEffects(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            Vector skillMessageBuffer = new Vector();
            skillMessageBuffer.clear();
            prepareSkill(skill);
            int headerShown = 0;
            
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry)skill.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                byte entryType = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                
                skillMessageBuffer = appendSkillMessage((((SkillData.SkillEntry) skill.entries.get(i))), skillMessageBuffer);
                // Use separate variables for critical hit and type40 flags
                boolean criticalHit = hasType7Entry(targetId, skill);
                boolean type40Flag = hasType40Entry(targetId, skill);
                
                // Handle damage skills with effects
                if (entryType == 1) {
                    EffectEntry entry = createTarget(skill.ownerId, targetId, entryType);
                    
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
                                        playerCam.setDecay(500.0F);
                                        playerCam.setStartDelay(1700);
                                        playerCam.setEnabled(true);
                                    }
                                    
                                    headerShown = 1;
                                }
                                sendSkillMessage(formatDamageMessage(entry.target.getName(), power, criticalHit, type40Flag), delay, true);
                                DamageEffect.playHit(entry.target.getPosition(), power, delay, (byte)1, criticalHit, type40Flag);
                                DamageNotifier.getInstance().showDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor.getLevel(), false, power);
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
                                
                                DamageEffect.playHit(entry.target.getPosition(), power, delay, (byte)2, criticalHit, type40Flag);
                                break;

                            case 12:
                                DamageEffect.playHit(entry.target.getPosition(), power, delay, (byte)15, criticalHit, type40Flag);
                                break;
                        }
                        
                        EffectManager.getInstance().playEffect(actor, entry.source.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }
            }
            
            PacketSender.getInstance().sendActorResult(actor, delay);
        } catch (Exception exception) {
            NativeConnection.a(new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }

    /**
     * Targets are resolved through resolveTarget with group 3, and entry.flags chooses the heal
     * effect group. Kind 1 sends the use message for each such entry. Kinds 7 to 9 get no text at
     * all.
     */
    public void applyHealSkillsByLevel(boolean fromLocalPlayer, boolean toLocalPlayer, int delay, Actor2 actor, Combatant target, SkillData skill) {
        try {
            boolean headerShown = false;
            
            // Process each skill entry
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry)skill.entries.get(i)).targetId;
                int power = ((SkillData.SkillEntry)skill.entries.get(i)).power;
                byte entryType = ((SkillData.SkillEntry)skill.entries.get(i)).kind;
                
                if (entryType == 0) {
                    EffectEntry entry = resolveTarget(skill.ownerId, targetId, entryType, (byte)3);
                    
                    if (entry.kind != 0) {
                        switch(entry.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(actor.getName()), delay, true);
                                
                                // Show both skill name and heal message on separate lines
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.playHeal(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;

                            case 2:
                            case 3:
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.playHeal(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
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
                                sendSkillMessage(String.format((String)ISFramework.getString("format_skill_heal_hp"), entry.target.getName(), power), delay, true);
                                DamageEffect.playHeal(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;
                            
                            case 7:
                            case 8:
                            case 9:
                                DamageEffect.playHeal(entry.target.getPosition(), -16711936, power, delay, entry.flags);
                                DamageNotifier.getInstance().addRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, actor.getLevel(), power);
                                break;
                        }
                        
                        // The effect starts and ends at the healed target's position.
                        EffectManager.getInstance().playEffect(actor, entry.target.getPosition(), entry.target.getPosition(), targetId, delay);
                    }
                }
            }
            PacketSender.getInstance().sendActorResult(actor, delay);
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder().append("skl = ").append(skill.name).toString());
        }
    }

}

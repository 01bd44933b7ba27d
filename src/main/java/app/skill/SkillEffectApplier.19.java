package app.skill;

import app.core.ErrorLogger;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.Combatant;
import game.battle.PlayerActor;
import java.util.Vector;
import app.math.Vector3;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.net.PacketSender;
import app.actor.ActorRegistry;
import screen.ScreenManager;

/**
 * Turns a skill's event list into chat lines, damage popups, visual effects and the outgoing skill
 * packet; each apply method handles one skill family and reports any exception with the skill name
 * instead of letting it escape.
 */
public class SkillEffectApplier {
    /**
     * Result of createTarget for one event; source and target start as fresh Combatant objects and
     * kind holds createTarget's code.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    // Skills

    public void applyInstantSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            EffectManager impactManager;
            Vector3 startingPosition, endingPosition;
            EffectEntry entry;

            for (int i = 0 ; i < events.entries.size() ; i++) {
                int targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                int significantValue = ((EventList.EventEntry) events.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                // Only kind-0 entries are handled; one whose createTarget code is 0 is skipped
                // without an effect.
                if (kind != 0) continue;

                entry = createTarget(
                    events.ownerId, targetId, kind);
                switch (entry.kind) {
                case 0:
                    continue;
                case 1:
                case 4:
                case 7:
                    // Codes 1, 4 and 7 print the use line and the skill_yoaregu string; other
                    // nonzero codes still play the effect without a line.
                    sendSkillMessage(formatUseSkillExclamation(
                                         info.getName()),
                                     defaultDamageDelayMs, true);
                    sendSkillMessage(ISFramework.getString("skill_yoaregu"),
                                     defaultDamageDelayMs, true);
                    break;
                default:
                    break;
                }

                impactManager = EffectManager.getInstance();
                startingPosition = entry.target.getPosition();
                endingPosition = entry.target.getPosition();
                impactManager.playEffect(info, startingPosition, endingPosition, targetId, defaultDamageDelayMs);
            }

            // Sent without delay once per call, whether or not any entry matched.
            PacketSender.getInstance().send(info, 0);
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.name);
        }
    }

    /**
     * Damage skill that adds three flames around each monster hit; a kind-23 entry carries the
     * phantom flame share of the damage.
     */
    public void applyProjectileSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);

            Vector messages = new Vector();
            boolean skillMessageSent, isChat, isCritical;
            int golems, value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            skillMessageSent = false;
            isChat = false;
            isCritical = false;
            golems = 0;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 23:
                    // Kept for later entries; hits listed before the kind-23 entry subtract
                    // nothing.
                    golems = value;
                    break;
                case 40:
                    isCritical = true;
                    break;
                default:
                    break;
                }

                if (kind != 1)
                    continue;

                entry = createTarget(events.ownerId, targetId, kind);
                // entry.kind is the code from createTarget, not the event kind; a kind-1 event
                // maps to 10, 11 or 12 here, and any other code skips the rest of the entry.
                switch (entry.kind) {
                case 10:
                    if (!skillMessageSent) {
                        // Lines queued by appendSkillMessage are flushed only here, on the first
                        // kind-10 hit, ahead of the use line.
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(
                                             info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    // the message shows the damage without the phantom flame part
                    sendSkillMessage(formatMessage(entry.target.getName(), value - golems, isCritical),
                                     defaultDamageDelayMs, true);

                    if (golems > 0)
                        sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), golems),
                                         defaultDamageDelayMs, true);

                    // The popup shows the full value including the phantom flame part; with value
                    // 500 and 120 from a kind-23 entry, the chat reads 380, then a 120 phantom
                    // line, and the popup shows 500.
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 15, isChat, isCritical);
                    break;
                default:
                    continue;
                }

                // Flames are only drawn for a nonzero step and a target found in MonsterManager;
                // the damage lines and popup above are already out either way.
                if (info.getStep() == 0) continue;

                BattleSession enemyActor;
                enemyActor =
                    MonsterManager.getInstance().findMonster(targetId);
                if (enemyActor == null) continue;

                Vector3 startingPosition = new Vector3(0.0f, 0.0f, 0.0f);
                Vector3 endingPosition;
                // Flames sit one unit beyond the monster's size, at 0, 120 and 240 degrees around
                // the target, started 0, 300 and 600 ms after the default delay.
                int radius = enemyActor.getSize() + 1;

                // First flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 0.0f;
                // Angle 0 offsets along +z; with size 2, so radius 3, the 120 degree flame lands
                // about 2.6 along x and -1.5 along z from the target.
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                // startingPosition is reused as the rotation; adding 180 turns each flame to face
                // back toward the target.
                startingPosition.y += 180;

                // Each call gets startingPosition.clone(), so the next flame's rewrite of y does
                // not reach the rotation already passed.
                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, defaultDamageDelayMs);

                // Second flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 120.0f;
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                startingPosition.y += 180;

                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, 300 + defaultDamageDelayMs);

                // Third flame
                endingPosition = entry.target.getPosition().clone();
                startingPosition.y = 240.0f;
                endingPosition.x += radius * Math.sin(Math.toRadians(startingPosition.y));
                endingPosition.z += radius * Math.cos(Math.toRadians(startingPosition.y));
                startingPosition.y += 180;

                EffectManager.getInstance().playRotatedEffect(
                    info, entry.source.getPosition(),
                    endingPosition, startingPosition.clone(),
                    targetId, 600 + defaultDamageDelayMs);
            }

            // Sent once after all entries, even when no entry was a hit.
            PacketSender.getInstance().send(info, defaultDamageDelayMs);
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.name);
        }
    }

    /**
     * Damage skill that also reads stone-skin HP and max HP for the player's current target and
     * stores them once both are known.
     */
    public void applyStoneSkinSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);

            Vector messages = new Vector();
            boolean shouldSendOwnerSkillMessage, skillMessageSent, isChat, isCritical, hasType7;
            int stoneHP, stoneMaxHP;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;
            String message;

            skillMessageSent = false;
            shouldSendOwnerSkillMessage = false;
            isChat = false;
            isCritical = false;
            // -1 marks a value not received; 0 is a valid HP, so the check after the loop tests
            // for at least 0.
            stoneHP = -1;
            stoneMaxHP = -1;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage((EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                case 14:
                    // Only the player's current target's stone-skin values are kept; the GM line
                    // echoes them when the player flag is enabled.
                    if (PlayerActor.getInstance().getTargetId() == targetId) {
                        stoneHP = ((EventList.EventEntry) events.entries.get(i)).value;

                        if (PlayerActor.getInstance().isFlagEnabled())
                            ChatLog.getInstance().addMessage(
                                4, 0,
                                "GM: stoneSkinHP: " + stoneHP);
                    }
                    break;
                case 15:
                    if (PlayerActor.getInstance().getTargetId() == targetId) {
                        stoneMaxHP = ((EventList.EventEntry) events.entries.get(i)).value;
                
                        if (PlayerActor.getInstance().isFlagEnabled())
                            ChatLog.getInstance().addMessage(
                                4, 0,
                                "GM: stoneSkinMaxHP: " + stoneMaxHP);
                    }
                    break;
                }

                if (kind == 1) {
                    entry = createTarget(
                        events.ownerId, targetId, kind);

                    if (entry.kind == 0) continue;

                    // hasType7 is passed where the chat flag goes, so it alone also switches the
                    // popup to the chat form.
                    hasType7 = hasType7Entry(targetId, events);
                    switch (entry.kind) {
                    case 10:
                        if (!skillMessageSent) {
                            sendAll(messages);
                            messages.clear();

                            sendSkillMessage(formatUseSkillExclamation(
                                                 info.getName()),
                                             defaultDamageDelayMs, true);
                            skillMessageSent = true;
                            shouldSendOwnerSkillMessage = true;
                        }

                        sendSkillMessage(formatDamageMessage(
                                             entry.target.getName(), value,
                                             hasType7, isCritical),
                                         defaultDamageDelayMs, true);
                        DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)1, hasType7 || isChat, isCritical);

                        DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                        break;
                    case 11:
                        if (!skillMessageSent) {
                            sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                             defaultDamageDelayMs, true);
                            skillMessageSent = true;
                            shouldSendOwnerSkillMessage = true;

                        }

                        sendSkillMessage(formatDamageToFromMessage(
                                             entry.source.getName(), entry.target.getName(),
                                             value, hasType7, isCritical),
                                         defaultDamageDelayMs, true);
                        DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)2, hasType7 || isChat, isCritical);
                        break;
                    case 12:
                        DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)15, hasType7 || isChat, isCritical);
                        shouldSendOwnerSkillMessage = true;
                        break;
                    }

                    // setEffectId goes to info.copy() rather than info; this 7099 effect plays for
                    // every hit whose code is not 0, including codes other than 10 to 12.
                    CharacterStats effectInfo = info.copy();
                    effectInfo.setEffectId(7099);

                    EffectManager.getInstance().playEffect(effectInfo, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                } else if (kind == 0) {
                    entry = createTarget(
                        events.ownerId, targetId, kind);

                    switch (entry.kind) {
                    case 0:
                        continue;
                    case 9:
                        shouldSendOwnerSkillMessage = true;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        if (!skillMessageSent) {
                            message = formatUseSkillExclamation(info.getName());
                            shouldSendOwnerSkillMessage = true;
                            sendSkillMessage(message, defaultDamageDelayMs, true);
                            skillMessageSent = true;
                        }
                        break;
                    }

                    // A step of 0 leaves kind-0 entries with their messages but no effect.
                    if (info.getStep() != 0)
                        EffectManager.getInstance().playEffect(info, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                } else if (kind == 3 && targetId != events.ownerId) {
                    Combatant localCombatant;
                    localCombatant = ActorRegistry.getInstance().findActor(targetId);

                    if (info.getStep() == 0) continue;

                    if (localCombatant != null) {
                        EffectManager.getInstance().playEffect(info, localCombatant.getPosition(), localCombatant.getPosition(), targetId, defaultDamageDelayMs);
                    } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                        EffectManager.getInstance().playEffect(info, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, defaultDamageDelayMs);
                    }
                }
            }

            // The packet needs at least one entry that set the flag and a nonzero rating, and goes
            // out without delay.
            if (shouldSendOwnerSkillMessage && info.getRating() != 0)
                PacketSender.getInstance().send(info, 0);

            // Applied after the loop so the order of the kind-14 and kind-15 entries does not
            // matter, and only when both arrived.
            if (stoneHP >= 0 && stoneMaxHP >= 0)
                PlayerActor.getInstance().setStoneSkinHp(stoneHP, stoneMaxHP);
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.name);
        }
    }

    /**
     * Damage skill whose chat and critical flags hold for the whole event list.
     */
    public void applyDamageSkill4(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            Vector messages = new Vector();
            boolean shouldSendOwnerSkillMessage, skillMessageSent, isChat, isCritical;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            prepareSkill(events);

            skillMessageSent = false;
            shouldSendOwnerSkillMessage = false;
            isChat = false;
            isCritical = false;
            // A first pass reads the flags from all entries so they apply to every hit regardless
            // of order; here the chat flag comes from kind 7, not kind 4.
            for (int i = 0 ; i < events.entries.size() ; i++) {
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                switch (kind) {
                case 7:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }
            }

            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                if (kind != 1) continue;

                entry = createTarget(events.ownerId, targetId, kind);

                switch (entry.kind) {
                case 0:
                    continue;
                case 10:
                    if (!skillMessageSent) {
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(
                                             info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatDamageMessage(entry.target.getName(), value, isChat, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 1, isChat, isCritical);

                    // isChat is also passed to the notifier here, where the other skills pass
                    // false.
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), isChat, value);

                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, isChat, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte) 15, isChat, isCritical);
                    break;
                }

                // Plays for every hit whose code is not 0, codes other than 10 to 12 included, and
                // marks the packet as due.
                EffectManager.getInstance().playEffect(info, entry.source.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
                shouldSendOwnerSkillMessage = true;
            }

            if (shouldSendOwnerSkillMessage)
                PacketSender.getInstance().send(info, defaultDamageDelayMs);
        } catch (Exception e) {
            // Only the skill name is reported; the exception itself is not passed on.
            NativeConnection.reportError("skl = " + events.name);
        }
    }

    /**
     * Area damage skill that plays the effect on each target and sends the packet at the first
     * hit.
     */
    public void applyAreaSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector();

            boolean ownerSkillPacketSent, skillMessageSent, isChat, isCritical;
            int value;
            int targetId;
            byte kind;
            EffectEntry entry;

            messages.clear();

            skillMessageSent = false;
            ownerSkillPacketSent = false;
            isChat = false;
            isCritical = false;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 4:
                    isChat = true;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }

                if (kind != 1) continue;

                entry = createTarget(events.ownerId, targetId, kind);

                switch (entry.kind) {
                case 10:
                    if (!skillMessageSent) {
                        sendAll(messages);
                        messages.clear();

                        sendSkillMessage(formatUseSkillExclamation(info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatMessage(entry.target.getName(), value, isCritical), defaultDamageDelayMs, true);
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    break;
                case 11:
                    if (!skillMessageSent) {
                        sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                         defaultDamageDelayMs, true);
                        skillMessageSent = true;
                    }

                    sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical),
                                     defaultDamageDelayMs, true);
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.show(entry.target.getPosition(), value, defaultDamageDelayMs, (byte)15, isChat, isCritical);
                    break;
                default:
                    continue;
                }

                // The effect starts and ends at the target rather than travelling from the source.
                EffectManager.getInstance().playEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);

                // The packet goes out once, at the first hit, with the default delay; a skill with
                // no hits sends none.
                if (!ownerSkillPacketSent) {
                    PacketSender.getInstance().send(info, defaultDamageDelayMs);
                    ownerSkillPacketSent = true;
                }
                // Flags are cleared after each drawn hit, so a kind-4 or kind-40 entry affects
                // only the next hit; entries skipped by the default case leave them set.
                isChat = false;
                isCritical = false;
            }
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.name);
        }
    }

    public void applyTargetedInstantSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            EffectEntry entry;

            for (int i = 0 ; i < events.entries.size() ; i++) {
                int targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                int significantValue = ((EventList.EventEntry) events.entries.get(i)).value;
                byte kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                if (kind != 0) continue;

                entry = createTarget(
                    events.ownerId, targetId, kind);
                switch (entry.kind) {
                case 0:
                    continue;
                // Code 1 prints the plain use line and code 5 names the user; other nonzero codes
                // play the effect without a line.
                case 1:
                    sendSkillMessage(formatUseSkillExclamation(
                                         info.getName()),
                                     defaultDamageDelayMs, true);
                    break;
                case 5:
                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), info.getName()),
                                     defaultDamageDelayMs, true);
                    break;
                default:
                    break;
                }

                EffectManager.getInstance().playEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, defaultDamageDelayMs);
            }

            // Sent without delay once per call, whether or not any entry matched.
            PacketSender.getInstance().send(info, 0);
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.name);
        }
    }

    /**
     * Damage skill whose hits are spread over waves set by kind-29 entries, each wave shown later
     * than the one before.
     */
    public void applyWaveSkill(
        boolean modifier, boolean modifier2, int defaultDamageDelayMs,
        CharacterStats info, Combatant dummyCombatantCLI, EventList events) {
        try {
            Vector messages = new Vector();
            prepareSkill(events);

            // the effect is played once per wave
            boolean[] waveEffectPlayed = new boolean[Math.max(1, events.entries.size() / 2)];
            boolean isChat, isCritical;
            int wave, value, targetId, delay;
            byte kind;
            EffectEntry entry;
            String message;

            // wave, isChat and isCritical are never reset inside the loop, so a kind-29, kind-4 or
            // kind-40 entry applies to every hit that follows it until the next such entry.
            wave = 0;
            isChat = false;
            isCritical = false;
            for (int i = 0 ; i < events.entries.size() ; i++) {
                targetId = ((EventList.EventEntry) events.entries.get(i)).targetId;
                value = ((EventList.EventEntry) events.entries.get(i)).value;
                kind = ((EventList.EventEntry) events.entries.get(i)).kind;

                messages = appendSkillMessage(
                    (EventList.EventEntry) events.entries.get(i), messages);

                switch (kind) {
                case 3:
                    if (events.ownerId == PlayerActor.getInstance().getTargetId()) {
                        // Kept only when the owner is the player's current target.
                        PlayerActor.getInstance().skillValue = value;
                        PlayerActor.getInstance().setSkillValueUpdated(true);
                    }
                    break;
                case 4:
                    isChat = true;
                    break;
                case 29:
                    wave = value;
                    break;
                case 40:
                    isCritical = true;
                    break;
                }

                if (kind != 1) continue;

                entry = createTarget(events.ownerId, targetId, kind);

                if (entry.kind == 0) continue;

                // each later wave is shown 900 ms after the previous one
                delay = wave * 900 + defaultDamageDelayMs;

                switch (entry.kind) {
                case 10:
                    // Queued lines go out before the hit line; in wave 0 they use no delay at all,
                    // while in later waves they are delayed to the same time as their hit.
                    for (int j = 0 ; j < messages.size() ; j++) {
                        if (wave == 0) {
                            sendSkillMessage((String) messages.get(j), 0, true);
                        } else {
                            sendSkillMessageDelayed((String) messages.get(j), delay, true);
                        }
                    }
                    messages.clear();

                    message = formatMessage(entry.target.getName(), value, isCritical);
                    if (wave == 0) {
                        sendSkillMessage(message, defaultDamageDelayMs, true);
                    } else {
                        sendSkillMessageDelayed(message, delay, true);
                    }

                    DamageEffect.show(entry.target.getPosition(), value, delay, (byte)1, isChat, isCritical);
                    DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, info.getLevel(), false, value);
                    PlayerActor.getInstance().lastSkillLevel = info.getLevel();
                    // Runs on every owner hit, not once per skill.
                    ScreenManager.getInstance().getCurrentScreen().setState(0);
                    break;
                case 11:
                    message = formatToFromMessage(entry.source.getName(), entry.target.getName(), value, isCritical);
                    if (wave == 0) {
                        sendSkillMessage(message, defaultDamageDelayMs, true);
                    } else {
                        sendSkillMessageDelayed(message, delay, true);
                    }

                    DamageEffect.show(entry.target.getPosition(), value, delay, (byte)2, isChat, isCritical);
                    break;
                case 12:
                    DamageEffect.show(entry.target.getPosition(), value, delay, (byte)15, isChat, isCritical);
                    break;
                default:
                    break;
                }

                // Only the first hit of each wave plays the skill effect, at that hit's target and
                // delay; other targets in the same wave get only their damage popup.
                if (!waveEffectPlayed[wave]) {
                    waveEffectPlayed[wave] = true;
                    EffectManager.getInstance().playEffect(info, entry.target.getPosition(), entry.target.getPosition(), targetId, delay);
                }
            }

            PacketSender.getInstance().send(info, defaultDamageDelayMs);
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.name);
        }
    }

}

package app.skill;

import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.ConfigManager;
import effect.EffectType;
import app.relic.GameHolder;
import java.util.Vector;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.net.PacketSender;
import app.ui.party.CameraShake;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.ErrorLogger;
import app.actor.ActorRegistry;

/**
 * Each apply method walks events.list in order and reads target, value and kind from each entry.
 * Most of them report a caught exception together with the event id.
 */
public class SkillEffectApplier {

    /**
     * Holds one resolved target from createTarget. A kind of 0 means the entry has nothing to
     * show, and every caller skips it.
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
     * Shows damage text, numbers and effects for kind-1 hits and kind-0 casts in a single pass.
     */
    public void applySkillEffects4(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            boolean hasKind40 = false;
            int sendPending = 0;
            int announced = 0;
            int hasKind4 = 0;
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.list.get(index), messages);
                boolean highlight = true;
                // The kind-4 and kind-40 flags are set as their entries are met. They only affect
                // hits later in list order, so the order of entries matters.
                if (kind == 4) {
                    hasKind4 = 1;
                } else if (kind == 40) {
                    hasKind40 = true;
                } else if (kind == 1) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    if (entry.kind != 0) {
                        boolean flagged = hasType7Entry(target, events);
                        switch (entry.kind) {
                            case 10: {
                                if (announced == 0) {
                                    // Messages collected so far are flushed only on the first
                                    // case-10 hit, before the skill announcement.
                                    sendAll(messages);
                                    messages.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatDamageMessage(entry.target.getName(), value, flagged, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 1, flagged || hasKind4 != 0, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getSkillId(), false, value);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, flagged, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 2, flagged || hasKind4 != 0, hasKind40);
                                break;
                            }
                            case 12: {
                                Vector3 position = entry.target.getPosition();
                                // The highlight is turned off only when the target has no type-7
                                // entry and no kind-4 entry has been seen yet.
                                if (!flagged && hasKind4 == 0) {
                                    highlight = false;
                                }
                                DamageEffect.show(position, value, delay, (byte) 15, highlight, hasKind40);
                                break;
                            }
                            default:
                                break;
                        }
                        // The override skill id is set only on the object returned by copy(). This
                        // method never sets it on stats.
                        CharacterStats effectStats = stats.copy();
                        effectStats.setSkillId(7099);
                        EffectManager.getInstance().play(effectStats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                    }
                } else if (kind == 0) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        // Modes 1, 2, 3, 4, 5 and 7 announce the skill once and mark the packet as
                        // pending. Mode 9 marks it pending with no announcement. Other nonzero
                        // modes only reach the effect play below.
                        if (mode != 1 && mode != 2 && mode != 3 && mode != 4 && mode != 5 && mode != 7) {
                            if (mode == 9) {
                                sendPending = 1;
                            }
                        } else if (announced == 0) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            sendSkillMessage(ISFramework.getString("skill_simile"), delay, true);
                            sendPending = 1;
                            announced = 1;
                        }
                        if (stats.getEffectFlag() != 0) {
                            EffectManager.getInstance().play(stats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                        }
                    }
                }
            }
            // The packet goes out only if a kind-0 entry set sendPending and the send flag is
            // nonzero. A cast made only of kind-1 entries sends nothing here.
            if (sendPending != 0) {
                if (stats.getSendFlag() != 0) {
                    PacketSender.getInstance().send(stats, 0);
                }
                return;
            }
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.id);
        }
    }

    /**
     * Handles buff casts. Kind-3 entries feed the effect delay, and kind-0 entries announce and
     * play the buff effect.
     */
    public void applyBuffEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                // Kind 3 is handled only when its target is the player's current target. A value
                // of 0 or less logs the end message, and that same value is still passed to
                // setDelay.
                if (kind == 3 && target == PlayerActor.getInstance().getTargetId()) {
                    if (value <= 0) {
                        String text = String.format(ISFramework.getString("format_skill_buff_end_effect"),
                                ISFramework.getString("buff_ashura_aura"));
                        ChatLog.getInstance().addMessage(8, 0, text);
                    }
                    BattleEffectHandler.getInstance().setDelay(value);
                }
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 5) {
                                sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            // On the caster's own use (mode 1), effects are reset before this
                            // entry's effect is played.
                            EffectManager.getInstance().reset();
                        }
                        EffectManager effects = EffectManager.getInstance();
                        // Both ends of the buff effect are the target's position.
                        Vector3 from = entry.target.getPosition();
                        Vector3 to = entry.target.getPosition();
                        effects.play(stats, from, to, target, delay);
                    }
                }
            }
            // The packet is sent after every run of the loop, even when the list is empty.
            PacketSender.getInstance().send(stats, 0);
            return;
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.id);
            return;
        }
    }

    /**
     * Targeted damage. Each hit shows its own damage text and numbers, while the packet and the
     * effect go out only once.
     */
    public void applyTargetedEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            messages.clear();
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            int announced = 0;
            int sent = 0;
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.list.get(index), messages);
                if (kind == 40) {
                    hasKind40 = true;
                }
                if (kind == 4) {
                    hasKind4 = true;
                }
                if (kind == 1) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        switch (mode) {
                            case 10: {
                                if (announced == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                // This flushes the collected messages on every case-10 hit. It
                                // runs after the one-time announcement, so the announcement comes
                                // first in the log.
                                sendAll(messages);
                                messages.clear();
                                sendSkillMessage(formatMessage(entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 1, hasKind4, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getSkillId(), false, value);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 2, hasKind4, hasKind40);
                                break;
                            }
                            case 12: {
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 15, hasKind4, hasKind40);
                                break;
                            }
                            default:
                                break;
                        }
                        // The packet and the effect are sent once, on the first hit whose mode is
                        // nonzero. Both ends of the effect are the target's position.
                        if (sent == 0) {
                            PacketSender.getInstance().send(stats, delay);
                            EffectManager.getInstance().play(stats, entry.target.getPosition(), entry.target.getPosition(), target, delay);
                            sent = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For the caster's own use, starts a snatch move toward the nearest monster, or straight back
     * when no monster qualifies.
     */
    public void applySnatchEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 5) {
                                sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                            // The player's facing and position are saved before the move and
                            // written back after startMove in both branches.
                            float direction = PlayerActor.getInstance().getRotation().y;
                            Vector3 playerPosition = PlayerActor.getInstance().getPosition().clone();
                            Combatant nearest;
                            // The assignment to nearest comes last in the condition. That way,
                            // findNearest is only called when the manager is enabled and the
                            // config is neither locked nor paused.
                            if (MonsterManager.getInstance().isEnabled() && !ConfigManager.getInstance().isLocked()
                                    && !ConfigManager.getInstance().isPaused()
                                    && (nearest = MonsterManager.getInstance().findNearest(playerPosition)) != null) {
                                Vector3 destination = nearest.getPosition().clone();
                                // The angle points from the monster to the player in degrees,
                                // measured from the +z axis by atan2(dx, dz). Subtracting the sin
                                // and cos offsets places the destination 20 units past the monster
                                // on the far side. For example, with the player at z 0 and the
                                // monster at z 10, the angle is 180 degrees and the destination z
                                // is 10 + 20 = 30.
                                double angle = Math.toDegrees(Math.atan2(playerPosition.x - destination.x, playerPosition.z - destination.z));
                                double destinationX = destination.x;
                                double sin = Math.sin(Math.toRadians(angle));
                                double distance = 20.0F;
                                destination.x = (float) (destinationX - sin * distance);
                                destination.z = (float) (destination.z - Math.cos(Math.toRadians(angle)) * distance);
                                Vector3 start = nearest.getPosition().clone();
                                snapPosition(start, destination);
                                ActorRegistry.getInstance().startMove(events.ownerId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 20.0F, (float) angle);
                                PlayerActor.getInstance().setPosition(playerPosition);
                                PlayerActor.getInstance().setDirection(direction);
                            } else {
                                Vector3 destination = playerPosition.clone();
                                double destinationX = destination.x;
                                double angle = direction;
                                // With no monster in reach, the destination is 6 units from the
                                // player, opposite to the facing direction. For example, at
                                // direction 0, z drops by 6. The move itself is started turned 180
                                // degrees from facing.
                                destination.x = (float) (destinationX - Math.sin(Math.toRadians(angle)) * 6.0);
                                destination.z = (float) (destination.z - Math.cos(Math.toRadians(angle)) * 6.0);
                                Vector3 start = PlayerActor.getInstance().getPosition().clone();
                                snapPosition(start, destination);
                                ActorRegistry.getInstance().startMove(events.ownerId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 6.0F, direction - 180.0F);
                                PlayerActor.getInstance().setPosition(playerPosition);
                                PlayerActor.getInstance().setDirection(direction);
                            }
                        }
                        EffectManager.getInstance().play(stats, entry.target.getPosition(), entry.target.getPosition(), target, delay);
                    }
                }
            }
            // The packet is sent even when the list is empty or nothing matched. It is not sent
            // when an exception is caught.
            PacketSender.getInstance().send(stats, 0);
            return;
        } catch (Exception e) {
            NativeConnection.a("skl = " + events.id);
            return;
        }
    }

    /**
     * Damage variant with a camera shake on the first own hit. Case 11 only announces the skill.
     */
    public void applyDamageEffects2(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            messages.clear();
            boolean hasKind40 = false;
            int announced = 0;
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.list.get(index), messages);
                if (kind == 40) {
                    hasKind40 = true;
                }
                if (kind == 1) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        switch (mode) {
                            case 10:
                                if (announced == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    // The shake is started only on the first case-10 hit and only
                                    // when a shake object exists. reset() comes before the setters
                                    // so that they all apply to a fresh state.
                                    CameraShake shake = PlayerActor.getInstance().getCameraShake();
                                    if (shake != null) {
                                        shake.reset();
                                        shake.setAmplitude(0.05F);
                                        shake.setDuration(1000.0F);
                                        shake.setInterval(200.0F);
                                        shake.setActive(true);
                                    }
                                    announced = 1;
                                }
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getSkillId(), false, value);
                                break;
                            case 11:
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                break;
                            case 12:
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 15, false, hasKind40);
                                break;
                            default:
                                // Unknown nonzero modes skip the effect play for that entry, not
                                // only the switch.
                                continue;
                        }
                        if (stats.getEffectFlag() != 0) {
                            EffectManager.getInstance().play(stats, entry.source.getPosition(), entry.target.getPosition(), target, delay);
                        }
                    }
                }
            }
            // The packet is always sent after the loop, with the caller's delay. It is not sent
            // when an exception is caught.
            PacketSender.getInstance().send(stats, delay);
            return;
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.id);
            return;
        }
    }

    /**
     * Damage with movement. Start and end points come from kind-21 and kind-22 entries, and the
     * move mode comes from the kind-3 entry.
     */
    public void applyPositionalEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            prepareSkill(events);
            Vector messages = new Vector<>();
            Vector3 start = new Vector3(0.0F, 0.0F, 0.0F);
            Vector3 end = new Vector3(0.0F, 0.0F, 0.0F);
            // the movement mode is carried by the kind-3 entry
            int moveMode = -1;
            // The whole list is scanned before any hit is handled, so the move mode is known no
            // matter where the kind-3 entry sits. If there are several kind-3 entries, the last
            // one wins. If there are none, moveMode stays -1, and both move branches below are
            // skipped.
            for (int index = 0; index < events.list.size(); index++) {
                EventList.EventEntry event = (EventList.EventEntry) events.list.get(index);
                if (event.kind == 3) {
                    moveMode = event.value;
                }
            }
            NativeConnection.I2();
            int announced = 0;
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            int sent = 0;
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                messages = appendSkillMessage((EventList.EventEntry) events.list.get(index), messages);
                // kinds 21 and 22 carry x and z packed as two 16-bit fixed-point values
                switch (kind) {
                    case 21:
                        // Unpacks an unsigned 8.8 fixed-point pair: the high 16 bits hold x and
                        // the low 16 bits hold z, each divided by 256. For example, value
                        // 0x0A800300 gives x = 2688 / 256 = 10.5 and z = 768 / 256 = 3.0. Because
                        // of the & 0xffff mask, both values stay in 0 to just under 256 and are
                        // never negative.
                        start.x = (value >> 16 & 0xffff) / 256.0F;
                        start.z = (value & 0xffff) / 256.0F;
                        break;
                    case 22:
                        end.x = (value >> 16 & 0xffff) / 256.0F;
                        end.z = (value & 0xffff) / 256.0F;
                        break;
                    case 40:
                        hasKind40 = true;
                        break;
                    default:
                        if (kind == 4) {
                            hasKind4 = true;
                        }
                }

                if (kind == 1) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    if (entry.kind != 0) {
                        // This changes the caller's stats object in place, and the change runs
                        // again for every handled kind-1 entry. For example, skill id 300 with
                        // moveMode 1 becomes 10300 after one hit. The packet and the effect below
                        // use the changed id.
                        stats.setSkillId(stats.getSkillId() + moveMode * 10000);
                        switch (entry.kind) {
                            case 10: {
                                if (announced == 0) {
                                    sendAll(messages);
                                    messages.clear();
                                    // This runs only on the first case-10 hit of the cast,
                                    // together with the flush of the collected messages.
                                    GameHolder.getInstance().getView().startEffect((byte) 1, 180, (byte) 125);
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatMessage(entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 1, hasKind4, hasKind40);
                                DamageNotifier.getInstance().notifyDamage(target, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getSkillId(), false, value);
                                // The player position is saved here and written back after
                                // startMove, so starting the move leaves the player's current
                                // position as it was.
                                Vector3 playerPosition = PlayerActor.getInstance().getPosition().clone();
                                // The distance is measured after snapPosition has run on start and
                                // end.
                                snapPosition(start, end);
                                float distance = (float) end.sub(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = PlayerActor.getInstance().getRotation().y;
                                        ActorRegistry.getInstance().startMove(events.ownerId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction);
                                    }
                                } else {
                                    float direction = PlayerActor.getInstance().getRotation().y - 180.0F;
                                    // This backs away by 16 minus the start-to-end distance,
                                    // turned 180 degrees from facing. A 10-unit span gives a
                                    // 6-unit move. The moveMode 1 branch instead moves distance
                                    // minus 1 in the facing direction, so a 10-unit span gives 9
                                    // units.
                                    ActorRegistry.getInstance().startMove(events.ownerId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction);
                                }
                                PlayerActor.getInstance().setPosition(playerPosition);
                                break;
                            }
                            case 11: {
                                if (announced == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(entry.source.getName(), stats.getName()), delay, true);
                                    announced = 1;
                                }
                                sendSkillMessage(formatToFromMessage(entry.source.getName(), entry.target.getName(), value, hasKind40), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 2, hasKind4, hasKind40);
                                Monster monster = ActorRegistry.getInstance().findMonster(events.ownerId);
                                if (monster == null) {
                                    // If no monster is found for the owner, this skips the rest of
                                    // this entry, including the effect play and the one-time
                                    // packet send below.
                                    continue;
                                }
                                Vector3 monsterPosition = monster.getPosition().clone();
                                Vector3 moveTarget = computeSnatchTarget(monster, start, end);
                                float distance = (float) end.sub(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = monster.getRotation().y;
                                        ActorRegistry.getInstance()
                                                .startMoveTo(events.ownerId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction, moveTarget);
                                    }
                                } else {
                                    float direction = monster.getRotation().y - 180.0F;
                                    ActorRegistry.getInstance().startMoveTo(events.ownerId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction, moveTarget);
                                }
                                monster.setPosition(monsterPosition);
                                break;
                            }
                            case 12: {
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte) 15, hasKind4, hasKind40);
                                Monster monster = ActorRegistry.getInstance().findMonster(events.ownerId);
                                if (monster == null) {
                                    continue;
                                }
                                Vector3 monsterPosition = monster.getPosition().clone();
                                Vector3 moveTarget = computeSnatchTarget(monster, start, end);
                                float distance = (float) end.sub(start).length();
                                if (moveMode != 0) {
                                    if (moveMode == 1) {
                                        float direction = monster.getRotation().y;
                                        ActorRegistry.getInstance()
                                                .startMoveTo(events.ownerId, 600, EffectType.EFFECT_BANDER_SNATCH, start, distance - 1.0F, direction, moveTarget);
                                    }
                                } else {
                                    float direction = monster.getRotation().y - 180.0F;
                                    ActorRegistry.getInstance().startMoveTo(events.ownerId, 500, EffectType.EFFECT_BANDER_SNATCH, start, 16.0F - distance, direction, moveTarget);
                                }
                                monster.setPosition(monsterPosition);
                                break;
                            }
                            default:
                                break;
                        }
                        EffectManager.getInstance().play(stats, entry.source.getPosition(), entry.target.getPosition(), target, 0);
                        // Only the first handled hit sends the packet. After every hit, the kind-4
                        // and kind-40 flags are cleared and delay drops to 0. So a flag only
                        // affects hits that come after the flag entry and before the next hit, and
                        // later hits show with no delay.
                        if (sent == 0) {
                            PacketSender.getInstance().send(stats, 0);
                            hasKind4 = false;
                            hasKind40 = false;
                            delay = 0;
                            sent = 1;
                        } else {
                            hasKind4 = false;
                            hasKind40 = false;
                            delay = 0;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + events.id);
        }
    }

    /**
     * Clone skill. It logs the remaining clone count carried in value.
     */
    public void applyBunshinEffects(boolean myEffect, boolean invoke, int delay, CharacterStats stats, Combatant caster, EventList events) {
        try {
            for (int index = 0; index < events.list.size(); index++) {
                // Each kind-3 entry is given to addEvent as kind 0, with the same target and
                // value. The added kind is 0, so this loop never matches its own additions, even
                // though size() is read again on each pass.
                if (((EventList.EventEntry) events.list.get(index)).kind == 3) {
                    events.addEvent((byte) 0, ((EventList.EventEntry) events.list.get(index)).target, ((EventList.EventEntry) events.list.get(index)).value);
                }
            }
            for (int index = 0; index < events.list.size(); index++) {
                int target = ((EventList.EventEntry) events.list.get(index)).target;
                int value = ((EventList.EventEntry) events.list.get(index)).value;
                byte kind = ((EventList.EventEntry) events.list.get(index)).kind;
                if (kind == 0) {
                    EffectEntry entry = createTarget(events.ownerId, target, kind);
                    int mode = entry.kind;
                    if (mode != 0) {
                        if (mode != 1) {
                            // Modes 2 and 3 log a cast-on message. Modes 4 and 7 log the remaining
                            // count and update the clone count. Mode 1 does the same for the
                            // caster's own use. Every nonzero mode still plays the effect below.
                            if (mode != 2 && mode != 3) {
                                if (mode == 4 || mode == 7) {
                                    String header = formatTargetUseExclamation(entry.source.getName(), stats.getName());
                                    String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"),
                                            Integer.valueOf(value));
                                    ChatLog.getInstance().addDelayedMessage(8, 0, header + remaining, delay);
                                    GameHolder.getInstance().getView().setCloneCount(value);
                                }
                            } else {
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), entry.target.getName(), stats.getName()), delay, true);
                            }
                        } else {
                            String header = formatUseSkillExclamation(stats.getName());
                            String remaining = String.format(ISFramework.getString("format_skill_bunshin_left"), Integer.valueOf(value));
                            ChatLog.getInstance().addDelayedMessage(8, 0, header + remaining, delay);
                            GameHolder.getInstance().getView().setCloneCount(value);
                        }
                        EffectManager effects = EffectManager.getInstance();
                        float effectDelay = delay;
                        // The target delay is set before play, using the same delay converted to
                        // float.
                        effects.setTargetDelay(target, effectDelay);
                        EffectManager.getInstance().play(stats, entry.target.getPosition(), entry.target.getPosition(), target, effectDelay);
                    }
                }
            }
            PacketSender.getInstance().send(stats, delay);
            return;
        } catch (Exception e) {
            ErrorLogger.report(e, "skl = " + events.id);
            return;
        }
    }
}

package app.skill;

import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.math.Vector3;
import java.util.Vector;
import app.core.ErrorLogger;
import app.net.PacketSender;
import app.actor.ActorRegistry;

/** Plays the effects and messages of skill events. */
public class SkillEffectApplier {

    /**
     * Result of createTarget for one entry. Both combatants start non-null, and kind selects the
     * branch in the callers.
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
     * Plays a single-target attack. For each hit it writes a message, shows the damage number and
     * plays an effect turned toward the target.
     */
    public void playAttackEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean scaled = false;
            boolean crit = false;
            int startedAttacker = 0;
            int startedPlayer = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                // Every entry is offered to the alert list. Collected alerts go out only ahead of
                // the first kind-10 hit, so they are never sent if no such hit occurs.
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);

                        switch (effect.kind) {
                            case 10:
                                // The "uses skill" line is sent once, before the first hit line. A
                                // kind-11 hit that comes first sends the target-use line instead,
                                // and kind 10 then adds no header.
                                if (startedAttacker == 0) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;

                            default:
                                // A hit of any other kind skips the facing effect and the
                                // use-skill packet. It also leaves scaled and crit set, so they
                                // carry on to the next hit.
                                continue;
                        }

                        // Heading of the vector from target to source, measured from +z toward +x;
                        // adding 180 degrees below turns it to face from source to target.
                        // Example: source at z = 10 and target at the origin give atan2(0, 10) =
                        // 0, which becomes a yaw of 180.
                        double rotation = (float)Math.atan2((effect.source.getPosition().x - effect.target.getPosition().x), (effect.source.getPosition().z - effect.target.getPosition().z));
                        Vector3 aim = new Vector3(0.0f,(float)Math.toDegrees(rotation) + 180.0f,0.0f);
                        EffectManager.getInstance().playEffectFacing(attacker, effect.source.getPosition(), effect.source.getPosition(), aim, delay, amount);

                        // The use-skill packet is sent once, after the first hit that is shown.
                        if (startedPlayer == 0) {
                            PacketSender.getInstance().sendUseSkill(attacker, amount);
                            startedPlayer = 1;
                        }

                        // Modifier flags apply only to the next hit after them. Entries of kind 4
                        // or 40 must come before the hit they change, and are cleared once it is
                        // shown.
                        scaled = false;
                        crit = false;
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining entries and is logged with the skill name.
            ErrorLogger.logError(e, "skl = " + events.skillName);
        }
    }

    /**
     * Plays a skill on the caster's side. Only entries of kind 0 are used.
     */
    public void playSelfEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
       try {
            prepareSkill(events);

            boolean started = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                switch (eventType) {
                    case 0:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                started = true;
                                break;

                            case 5:
                                sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                started = true;
                                break;

                            case 9:
                                started = true;
                                break;
                        }

                        // A step of 0 means no visual is played; the message is still sent.
                        if (attacker.getStep() != 0) {
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // The packet needs at least one recognised entry and a non-zero rating, and is always
            // sent with amount 0.
            if (started) {
                if (attacker.getRating() != 0) {
                    PacketSender.getInstance().sendUseSkill(attacker, 0);
                }
            }
       } catch (Exception e) {
           ErrorLogger.logError(e, "skl = " + events.skillName);
       }
    }

    public void playGroupEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            Vector alerts = new Vector();
            alerts.clear();
            prepareSkill(events);

            boolean scaled = false;
            boolean crit = false;
            int startedAttacker = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                // Here pending alerts are flushed before every kind-10 hit, not
                                // only the first.
                                sendAll(alerts);
                                alerts.clear();

                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }
                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }
                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;
                        }

                        // Hits of unhandled kinds still play the target effect here, since there
                        // is no default branch.
                        EffectManager.getInstance().playEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        // When a combatant is found for the actor, a second effect plays at its
                        // position. The changed step goes on the result of copy(), not on
                        // attacker.
                        Combatant partner = ActorRegistry.getInstance().findCombatant(events.actorId, 0);
                        if (partner != null) {
                            CharacterStats copy = attacker.copy();
                            copy.setStep(7017);
                            EffectManager.getInstance().playEffect(copy, partner.getPosition(), partner.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // Sent once after the loop, even when no hit was shown.
            PacketSender.getInstance().sendUseSkill(attacker, amount);
        } catch (Exception e) {
            // Group and phantom-step errors go to the native error report, not to ErrorLogger.
            NativeConnection.reportError("skl = " + events.skillName);
        }
    }

    public void playPhantomStepEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            Vector3 from = new Vector3();
            Vector3 to = new Vector3();
            Vector alerts = new Vector();
            alerts.clear();
            prepareSkill(events);

            boolean scaled = false;
            boolean crit = false;

            // Positions are packed as two 16-bit fixed-point values (x high, z low).
            for (int i = 0; i < events.entries.size(); i++) {
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;

                switch (eventType) {
                    // Here the scale flag comes from kind 7, not kind 4.
                    case 7:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 21:
                        // Each coordinate is a 16-bit value with 8 fraction bits, so the range is
                        // 0 to just under 256. For example, value 0x0A000500 gives x = 0x0A00 /
                        // 256 = 10.0 and z = 0x0500 / 256 = 5.0. The mask after the shift drops
                        // sign extension, so a negative value still yields a non-negative x.
                        from.x = (float)(((value >> 16) & 0xffff) / 256.0f);
                        from.z = (float)((value & 0xffff) / 256.0f);
                        break;

                    case 22:
                        to.x = (float)(((value >> 16) & 0xffff) / 256.0f);
                        to.z = (float)((value & 0xffff) / 256.0f);
                        break;
                }
            }

            // Unlike the other methods, scaled and crit are not cleared after a hit. One flag
            // entry affects every hit in the list.
            boolean startedAttacker = false;
            boolean startedPlayer = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;

                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 1:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                if (!startedAttacker) {
                                    sendAll(alerts);
                                    alerts.clear();

                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = true;
                                }

                                sendSkillMessage(formatDamageMessage(effect.target.getName2(), value, scaled, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), scaled, value);

                                // The player's position is saved before restoreSelf and put back
                                // after the effect is spawned, so the player ends where it
                                // started.
                                Vector3 oldPosition = PlayerActor.getInstance().getPosition().clone();
                                restoreSelf(from, to);
                                float dist = (float)to.subtract(from).length();
                                float fixTurn = PlayerActor.getInstance().getRotation().y;
                                // The spawn parameter shrinks with the step length. A step from
                                // (0, 0) to (3, 4) has dist 5 and passes 7; a step longer than 12
                                // passes a negative value.
                                ActorRegistry.getInstance().spawnEffect(events.actorId, 600, EffectDefinition.EffectType.EFFECT_PHANTOM_STEP, from, 12.0f - dist, fixTurn - 180.0f, effect.target.getPosition(), attacker);
                                PlayerActor.getInstance().setPosition(oldPosition);
                                break;

                            case 11:
                                if (!startedAttacker) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(effect.source.getName2(), effect.target.getName2(), value, scaled, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);

                                Monster monster = ActorRegistry.getInstance().findMonster(events.actorId);
                                if (monster == null) {
                                    // A missing monster skips the rest of this entry: no use-skill
                                    // packet and no hit effect.
                                    continue;
                                }

                                // The monster's position is saved and restored around restoreUnit
                                // and the spawn, as for the player above.
                                Vector3 oldPos = monster.getPosition().clone();
                                Vector3 toward = restoreUnit(monster, from, to);
                                dist = (float)to.subtract(from).length();
                                fixTurn = monster.getRotation().y;
                                ActorRegistry.getInstance().spawnEffect(events.actorId, 500, EffectDefinition.EffectType.EFFECT_PHANTOM_STEP, from, 16.0f - dist, fixTurn - 180.0f, toward, attacker);
                                monster.restorePosition(oldPos);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);

                                Monster boss = ActorRegistry.getInstance().findMonster(events.actorId);

                                if (boss == null) {
                                    continue;
                                }

                                // Same as the kind-11 branch, with a base of 16 for the spawn
                                // parameter.
                                oldPos = boss.getPosition().clone();
                                toward = restoreUnit(boss, from, to);
                                dist = (float)to.subtract(from).length();
                                fixTurn = boss.getRotation().y;
                                ActorRegistry.getInstance().spawnEffect(events.actorId, 500, EffectDefinition.EffectType.EFFECT_PHANTOM_STEP, from, 16.0f - dist, fixTurn - 180.0f, toward, attacker);
                                boss.restorePosition(oldPos);
                                break;
                        }

                        if (!startedPlayer) {
                            PacketSender.getInstance().sendUseSkill(attacker, amount);
                            startedPlayer = true;
                        }

                        // The hit effect is played twice: once with the attacker's own step and
                        // once with a copy set to a fixed step.
                        EffectManager.getInstance().playEffect(attacker, effect.source.getPosition(), effect.target.getPosition(), delay, amount);
                        CharacterStats copy = attacker.copy();
                        copy.setStep(7030);
                        EffectManager.getInstance().playEffect(copy, effect.source.getPosition(), effect.target.getPosition(), delay, amount);
                        break;
                }
            }

        } catch (Exception e) {
            NativeConnection.reportError("skl = " + events.skillName);
        }
    }

    /**
     * prepareSkill is not called here and no modifier flags are read. Kinds 4, 7 and 1 all send
     * the same two lines.
     */
    public void playAnesysEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events)
    {
        try {
            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;

                switch (eventType) {
                    case 0:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 4:
                            case 7:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                sendSkillMessage(ISFramework.getString("skill_anesys"), amount, true);
                                break;

                            case 1:
                                sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                sendSkillMessage(ISFramework.getString("skill_anesys"), amount, true);
                                break;
                        }

                        EffectManager.getInstance().playEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);

                        break;
                }
            }

            // Sent with amount 0 whether or not any entry matched.
            PacketSender.getInstance().sendUseSkill(attacker, 0);
        } catch (Exception e)
        {
            ErrorLogger.logError(e, "skl = " + events.skillName);
        }
    }

    public void playEffectFile(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events) {
        try {
            // The effect file name comes from the step. For example, step 12 loads
            // "effect_12.d4d".
            String effectFile = "effect_" + attacker.getStep() + ".d4d";

            boolean scaled = false;
            float fixDraw = 2.0f;
            // The load result is scaled by 100 and truncated. For example, 1.25 gives a start of
            // 125, which is passed to playEffectFull below.
            int start = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, fixDraw) * 100.0f);

            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean crit = false;
            int startedAttacker = 0;
            int startedPlayer = 0;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                // A kind-0 entry for an actor other than the player's current target ends the
                // whole method. Later entries are not shown and no use-skill packet is sent.
                if (eventType == 0) {
                    if (events.actorId != PlayerActor.getInstance().getTargetId()) {
                        return;
                    }
                    // This entry also reaches the kind switch below, so its alerts are collected
                    // like any other entry's.
                    EffectManager.getInstance().playEffectFull(attacker, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), null, null, delay, amount, start, delay);
                }

                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);
                        if (effect.kind == 0) {
                            break;
                        }

                        switch (effect.kind) {
                            case 10:
                                if (startedAttacker == 0) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);
                                break;

                            case 11:
                                if (startedAttacker == 0) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    startedAttacker = 1;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;
                        }

                        if (startedPlayer == 0) {
                            PacketSender.getInstance().sendUseSkill(attacker, amount);
                            startedPlayer = 1;
                        }

                        // This effect gets 0.0f where the other calls pass amount.
                        EffectManager.getInstance().playEffect(attacker, effect.source.getPosition(), effect.target.getPosition(), delay, 0.0f);
                        break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "skl = " + events.skillName);
        }
    }

    public void movePlayerTo(Vector3 center, float xOffset, float zOffset) {
        // The offsets are passed to Vector3.offset in z, x order.
        Vector3 location = Vector3.offset(center, zOffset, xOffset);
        PlayerActor.getInstance().moveTo(location);
        // The position reported is the one read after moveTo, not the requested location.
        NativeConnection.playerMove(PlayerActor.getInstance().getPosition().x, PlayerActor.getInstance().getPosition().z);
    }

    public void playDirectionalEffects(boolean skilled, boolean ranged, int amount, CharacterStats attacker, Combatant target, EventList events)  {
        try {
            prepareSkill(events);
            Vector alerts = new Vector();
            alerts.clear();

            boolean scaled = false;
            boolean crit = false;
            boolean started = false;

            for (int i = 0; i < events.entries.size(); i++) {
                int delay = ((EventList.EventEntry)events.entries.get(i)).time;
                int value = ((EventList.EventEntry)events.entries.get(i)).value;
                byte eventType = ((EventList.EventEntry)events.entries.get(i)).kind;
                alerts = appendSkillMessage((EventList.EventEntry)events.entries.get(i), alerts);

                switch (eventType) {
                    case 4:
                        scaled = true;
                        break;

                    case 40:
                        crit = true;
                        break;

                    case 1:
                        EffectEntry effect = createTarget(events.actorId, delay, eventType);

                        switch (effect.kind) {
                            case 10:
                                if (!started) {
                                    sendAll(alerts);
                                    alerts.clear();
                                    sendSkillMessage(formatUseSkillExclamation(attacker.getName()), amount, true);
                                    started = true;
                                }

                                sendSkillMessage(formatMessage(effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 1, scaled, crit);
                                DamageNotifier.getInstance().notifyDamage(delay, DamageNotifier.DamageType.SKILL_DAMAGE, attacker.getLevel(), false, value);

                                break;

                            case 11:
                                if (!started) {
                                    sendSkillMessage(formatTargetUseExclamation(effect.source.getName2(), attacker.getName()), amount, true);
                                    started = true;
                                }

                                sendSkillMessage(formatToFromMessage(effect.source.getName2(), effect.target.getName2(), value, crit), amount, true);

                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 2, scaled, crit);
                                break;

                            case 12:
                                DamageEffect.showDamage(effect.target.getPosition(), value, amount, (byte) 15, scaled, crit);
                                break;

                            default:
                                // As in playAttackEffects, another kind skips the visuals and
                                // keeps the modifier flags for the next hit.
                                continue;
                        }

                        // A step of 0 skips all five plays.
                        if (attacker.getStep() != 0) {
                            // Four plays start 3 units off the target along +x, -x, +z and -z, and
                            // one starts at the target itself. All five aim at the target.
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition().clone().add(new Vector3(3.0f, 0.0f, 0.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition().clone().add(new Vector3(-3.0f, 0.0f, 0.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition().clone().add(new Vector3(0.0f, 0.0f, 3.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition().clone().add(new Vector3(0.0f, 0.0f, -3.0f)), effect.target.getPosition(), delay, amount);
                            EffectManager.getInstance().playEffect(attacker, effect.target.getPosition(), effect.target.getPosition(), delay, amount);
                        }

                        break;
                }
            }

            // Sent once after the loop, even when no hit was shown.
            PacketSender.getInstance().sendUseSkill(attacker, amount);
        } catch (Exception e) {
            ErrorLogger.logError(e, "skl = " + events.skillName);
        }
    }

}

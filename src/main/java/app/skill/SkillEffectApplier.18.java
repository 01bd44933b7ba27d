package app.skill;

import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.core.ErrorLogger;
import app.ui.party.CameraShake;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.math.Vector3;
import java.util.Vector;
import app.net.PacketSender;
import app.actor.ActorRegistry;

// Shows skill effects, battle log messages and damage numbers for skill results.
public class SkillEffectApplier {

    /**
     * Holds the two ends of one effect and a kind code. Kind 0 means nothing to show, and every
     * method skips it. Source and target start as fresh Combatants rather than null.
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
     * Shows the cast for each type-0 entry, using a shared effect id loaded from the file for the
     * actor step. Any exception stops the remaining entries and the final packet, and only the
     * skill name is logged.
     */
    public void playSkillEffects(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            // Truncates toward zero, so 1.239 becomes 123. The same id is used for every effect in
            // the cast and for the packet at 106.
            int effectId = (int)(v * 100.0f);
            int statValue = 0;
            int skillId = 0;
            int addsBuff = 0;
            int index;
            // This first pass scans the whole list before anything is shown, so a type-43 entry
            // sets addsBuff for every target regardless of where it sits. If several type-3
            // entries exist, the last one sets statValue and skillId.
            for(index = 0; index < skillData.entries.size(); ++index) {
                switch(((SkillData.SkillEntry)skillData.entries.get(index)).type) {
                    // Case 3 falls into default and breaks. Only case 43 is reached from nowhere
                    // else.
                    case 3:
                        statValue = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                        skillId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                    default:
                        break;
                    case 43:
                        addsBuff = 1;
                }
            }

            for(index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                // Only type-0 entries produce output in this loop. Other types matter only through
                // the flags from the first pass.
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1:
                            String msg = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(msg, delay, true);
                            this.sendSkillMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            // The buff line follows the draw log only when some entry in the list
                            // has type 43.
                            if (addsBuff != 0) {
                                this.sendSkillMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }

                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            // The stat is added only when both values are nonzero. It is added
                            // once for each kind-1 or kind-4 entry, so several matching targets
                            // add it several times.
                            if (statValue != 0 && skillId != 0) {
                                PlayerActor.getInstance().addStat(statValue, skillId);
                            }
                            break;
                        case 2:
                            // For kinds 2 and 3 the cast line is left out when the skill adds a
                            // buff, but the effect still plays.
                            if (addsBuff == 0) {
                                this.sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor1.getName()), delay, true);
                            }

                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 3:
                            if (addsBuff == 0) {
                                this.sendSkillMessage(String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName(), actor1.getName()), delay, true);
                            }

                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 4:
                            this.sendSkillMessage(actor1.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            this.sendSkillMessage(ISFramework.getString("skill_draw_log"), delay, true);
                            if (addsBuff != 0) {
                                this.sendSkillMessage(ISFramework.getString("skill_add_buff"), delay, true);
                            }

                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            if (statValue != 0 && skillId != 0) {
                                PlayerActor.getInstance().addStat(statValue, skillId);
                            }
                    }
                }
            }

            // This is sent once per call, even when no entry matched.
            PacketSender.getInstance().sendEffect(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * Prints the cast announcement once and shows an effect per target. Afterwards it may send an
     * effect packet with id 0.
     */
    public void showSkillMessages(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            boolean shouldSend = false;
            boolean messageShown = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        switch(effectEntry.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // messageShown limits the cast announcement to the first matching
                                // target, however many targets follow. Kind 9 requests the packet
                                // without printing anything.
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    this.sendSkillMessage(ISFramework.getString("skill_star_arts"), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 5:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 9:
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        // The effect is shown for every nonzero kind, including kinds with no
                        // case, as long as the actor step is nonzero.
                        if (actor1.getStep() != 0) {
                            EffectManager.getInstance().showEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                    }
                }
            }

            if (shouldSend) {
                // The packet is sent only when at least one entry asked for it and the actor
                // rating is nonzero.
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().sendEffect(actor1, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * Plays hit effects for type-0 entries. Only kind 1 adds a log line.
     */
    public void playSkillHitEffects(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        // Kind 1 plays its effect and then falls through to the shared break.
                        // Kinds 5 and 9 play the effect with no message.
                        case 1:
                            String message = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(message, delay, true);
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        default:
                            break;
                        case 5:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 9:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            // The packet is sent even when no entry produced an effect, including when the list is
            // empty.
            PacketSender.getInstance().sendEffect(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * Handles type-1 damage entries. Modifier entries such as types 3, 4, 23 and 40 change how
     * later hits are logged and drawn.
     */
    public void playDamageEffects(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            int extraDamage = 0;
            boolean hasType4Entry = false;
            boolean hasType40Entry = false;
            boolean messageShown = false;
            boolean effectSent = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                // Each entry is appended to messages before its own type is examined. Only what
                // has been gathered by the first kind-10 hit is flushed at 248; entries appended
                // after that stay in the vector and are not sent by this method.
                messages = this.appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(index), messages);
                switch(type) {
                    case 3:
                        // The phase is set only when the caster is the player's current target.
                        if (skillData.casterId == PlayerActor.getInstance().getTargetId()) {
                            BattleEffectHandler.getInstance().setPhase(power);
                        }
                        break;
                    case 4:
                        hasType4Entry = true;
                        break;
                    case 23:
                        // There is a single pass, so a type-23 entry affects only type-1 entries
                        // that come after it in the list. A type-1 entry placed before it still
                        // sees extraDamage as 0.
                        extraDamage = power;
                        break;
                    case 40:
                        hasType40Entry = true;
                }

                if (type == 1) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        switch(effectEntry.kind) {
                            case 10:
                                // Worked example: power 500 with extraDamage 120 gives
                                // directDamage 380. The log shows 380 and 120 separately,
                                // DamageEffect shows the full 500, and the two notifications carry
                                // 380 and 120.
                                int directDamage = power - extraDamage;
                                if (!messageShown) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatMessage(effectEntry.target.getName(), directDamage, hasType40Entry), delay, true);
                                if (extraDamage > 0) {
                                    this.sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), extraDamage), delay, true);
                                }

                                // The display type is 1 for the caster's hits, 2 for kind 11 and
                                // 15 for kind 12. The flags reflect type-4 and type-40 entries
                                // seen so far.
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)1, hasType4Entry, hasType40Entry);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor1.getLevel(), false, directDamage);
                                // This second notification is sent for every kind-10 hit, even
                                // when extraDamage is 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, extraDamage);
                                break;
                            case 11:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    messageShown = true;
                                }

                                // Kind 11 hits are logged with both source and target names and
                                // are not reported to DamageNotifier.
                                this.sendSkillMessage(this.formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), power, hasType40Entry), delay, true);
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)2, hasType4Entry, hasType40Entry);
                                break;
                            case 12:
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)15, hasType4Entry, hasType40Entry);
                                break;
                            default:
                                break;
                        }

                        // The effect packet goes out once per cast, on the first type-1 entry with
                        // a nonzero kind. That kind need not be 10, 11 or 12. Note that delay, not
                        // an effect id, is passed here.
                        if (!effectSent) {
                            PacketSender.getInstance().sendEffect(actor1, delay);
                            effectSent = true;
                        }

                        // Any extra damage switches every later hit to the scaled effect, at 1.5
                        // on all three axes, with no delay.
                        if (extraDamage > 0) {
                            Vector3 scale = new Vector3(1.5F, 1.5F, 1.5F);
                            EffectManager.getInstance().showEffectScaled(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, scale, targetId, 0.0F);
                        } else {
                            EffectManager.getInstance().showEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, 0.0F);
                        }
                    }
                }
            }

        } catch (Exception e) {
            NativeConnection.log("skl = " + skillData.name);
        }
    }

    /**
     * Places the monster at base scaled by scale and delta, then applies movement as its rotation.
     */
    public void setTransform(Monster mon, Vector3 base, float delta, float scale, Vector3 movement) {
        mon.setPosition(Vector3.scaled(base, scale, delta));
        mon.setRotation(movement);
    }

    /**
     * Combines cast announcements (type 0), damage hits (type 1) and effects on other targets
     * (type 3) in one pass.
     */
    public void playSkillAnimation(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            Vector messages = new Vector();
            boolean shouldSend = false;
            boolean hasType4Entry = false;
            boolean hasType40Entry = false;
            boolean messageShown = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                messages = this.appendSkillMessage((SkillData.SkillEntry)skillData.entries.get(index), messages);
                // The flags are raised before this entry's own switch, so an entry sees its own
                // type and every earlier one, but never later ones.
                if (type == 4) {
                    hasType4Entry = true;
                } else if (type == 40) {
                    hasType40Entry = true;
                }

                switch(type) {
                    case 0: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                        if (effectEntry.kind == 0) {
                            break;
                        }

                        switch(effectEntry.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }
                                break;
                            case 9:
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        if (actor1.getStep() != 0) {
                            EffectManager.getInstance().showEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                        break;
                    }
                    case 1: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                        if (effectEntry.kind == 0) {
                            break;
                        }

                        // A type-7 entry for this target counts toward the damage display the same
                        // way a type-4 entry anywhere in the list does.
                        boolean hasType7 = this.hasType7Entry(targetId, skillData);
                        switch(effectEntry.kind) {
                            case 10:
                                if (!messageShown) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatDamageMessage(effectEntry.target.getName(), power, hasType7, hasType40Entry), delay, true);
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)1, hasType7 || hasType4Entry, hasType40Entry);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, actor1.getLevel(), false, power);
                                break;
                            case 11:
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                    shouldSend = true;
                                    messageShown = true;
                                }

                                this.sendSkillMessage(this.formatDamageToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), power, hasType7, hasType40Entry), delay, true);
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)2, hasType7 || hasType4Entry, hasType40Entry);
                                break;
                            case 12:
                                // Kind 12 draws the number only, with no log line, but it still
                                // asks for the packet.
                                DamageEffect.show(effectEntry.target.getPosition(), power, delay, (byte)15, hasType7 || hasType4Entry, hasType40Entry);
                                shouldSend = true;
                                break;
                            default:
                                break;
                        }

                        // setStep is applied to the result of copy(), and actor1 itself is not
                        // modified here.
                        Actor2 effectActor = actor1.copy();
                        effectActor.setStep(7099);
                        EffectManager.getInstance().showEffect(effectActor, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        break;
                    }
                    case 3:
                        // Entries that point back at the caster get no effect. Otherwise the
                        // registry is tried first. The player's own position is used only when the
                        // registry has no match and the player's target id equals targetId. Both
                        // ends of the effect are the same point.
                        if (targetId != skillData.casterId) {
                            Combatant found = ActorRegistry.getInstance().find(targetId);
                            if (actor1.getStep() != 0) {
                                if (found != null) {
                                    EffectManager.getInstance().showEffect(actor1, found.getPosition(), found.getPosition(), targetId, delay);
                                } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                                    EffectManager.getInstance().showEffect(actor1, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, delay);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            if (shouldSend) {
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().sendEffect(actor1, 0);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * Shows a line for each kind-1 or kind-5 entry and an effect per target. Afterwards it may
     * send a packet with id 0.
     */
    public void showSkillCutin(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            boolean shouldSend = false;

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    if (effectEntry.kind != 0) {
                        // There is no once-only guard here, so every kind-1 or kind-5 entry prints
                        // its own line.
                        switch(effectEntry.kind) {
                            case 1:
                                this.sendSkillMessage(this.formatUseSkillExclamation(actor1.getName()), delay, true);
                                shouldSend = true;
                                break;
                            case 2:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                            default:
                                break;
                            case 5:
                                this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                                shouldSend = true;
                                break;
                            case 9:
                                shouldSend = true;
                        }

                        if (actor1.getStep() != 0) {
                            // Unlike the other methods, both ends of the effect use the target
                            // position.
                            EffectManager.getInstance().showEffect(actor1, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, delay);
                        }
                    }
                }
            }

            if (shouldSend) {
                if (actor1.getRating() != 0) {
                    PacketSender.getInstance().sendEffect(actor1, 0);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * This is like playSkillEffects, but kinds 1 and 4 also start a camera shake with intensity
     * 0.05, duration 1000 and decay 200.
     */
    public void playEffectsWithShake(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1: {
                            this.sendSkillMessage(actor1.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                            CameraShake cam = PlayerActor.getInstance().getCameraShake();
                            // The player may have no camera shake, and then only the message and
                            // effect play. reset() comes first so a shake still running does not
                            // carry its state into this one.
                            if (cam != null) {
                                cam.reset();
                                cam.setIntensity(0.05f);
                                cam.setDuration(1000.0f);
                                cam.setDecay(200.0f);
                                cam.setActive(true);
                            }
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        }
                        case 2:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 3:
                        // Kind 3 and unlisted kinds show nothing.
                        default:
                            break;
                        case 4: {
                            this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName(), actor1.getName()), delay, true);
                            CameraShake cam = PlayerActor.getInstance().getCameraShake();
                            if (cam != null) {
                                cam.reset();
                                cam.setIntensity(0.05f);
                                cam.setDuration(1000.0f);
                                cam.setDecay(200.0f);
                                cam.setActive(true);
                            }
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        }
                        case 5:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            PacketSender.getInstance().sendEffect(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

    /**
     * Plays the same per-kind effects as playSkillHitEffects.
     */
    public void playSkillEffectsWithDuration(boolean flag, boolean extraFlag, int delay, Actor2 actor1, Combatant combatant, SkillData skillData) {
        try {
            float v = NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor1.getStep() + ".d4d", 0, 2.0f);
            int effectId = (int)(v * 100.0f);
            // Here prepareSkill runs after the effect file is loaded, while the other methods that
            // call it run it first.
            this.prepareSkill(skillData);

            for(int index = 0; index < skillData.entries.size(); ++index) {
                int targetId = ((SkillData.SkillEntry)skillData.entries.get(index)).targetId;
                int power = ((SkillData.SkillEntry)skillData.entries.get(index)).power;
                byte type = ((SkillData.SkillEntry)skillData.entries.get(index)).type;
                if (type == 0) {
                    EffectEntry effectEntry = this.createTarget(skillData.casterId, targetId, type);
                    switch(effectEntry.kind) {
                        case 1:
                            String message = actor1.getName() + ISFramework.getString("skill_bikkuri");
                            this.sendSkillMessage(message, delay, true);
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        default:
                            break;
                        case 5:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                            break;
                        case 9:
                            EffectManager.getInstance().playEffect(actor1, effectEntry.source.getPosition(), effectEntry.target.getPosition(), (Vector3)null, (Vector3)null, targetId, delay, effectId, targetId);
                    }
                }
            }

            PacketSender.getInstance().sendEffect(actor1, effectId);
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skillData.name);
        }
    }

}

package app.skill;

import app.actor.ActorRegistry;
import app.core.ErrorLogger;
import app.math.Vector3;
import app.net.PacketSender;
import app.relic.GameHolder;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Vector;

public class SkillEffectApplier {
    /**
     * Resolved once when the class loads. Entries 0 and 7 use the same key, so they show the same
     * label.
     */
    static final String[] attributeNames = {
        ISFramework.getString("attribute_nothing"),
        ISFramework.getString("attribute_fire"),
        ISFramework.getString("attribute_water"),
        ISFramework.getString("attribute_wind"),
        ISFramework.getString("attribute_ground"),
        ISFramework.getString("attribute_light"),
        ISFramework.getString("attribute_dark"),
        ISFramework.getString("attribute_nothing"),
    };

    /**
     * Shows damage for kind 1 entries. The kind of the resolved target picks the message and
     * display style.
     */
    public void applyEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            Vector messages = new Vector<>();
            messages.clear();
            boolean critical = false;
            // The float result is scaled by 100 and truncated toward zero, so 1.237 becomes 123.
            // This count is passed as the duration of the single skill effect shown below, not the
            // caller's delay.
            int effectFrames = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f) * 100.0f);
            boolean bonus = false;
            boolean effectShown = false;
            // Single pass: kind 4 and kind 40 entries only affect hits listed after them. Once
            // set, a flag stays on for the rest of the list.
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                // Every entry is appended, whatever its kind. The list is only sent and cleared in
                // case 10, so messages gathered before case 11 or 12 hits are dropped.
                messages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages);
                if (kind == 4) {
                    critical = true;
                }
                if (kind == 40) {
                    bonus = true;
                }
                if (kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.id, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 11: {
                        this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        this.sendSkillMessage(this.formatToFromMessage(entry.source.getName(), entry.target.getName(), value, bonus), delay, true);
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        break;
                    }
                    case 10: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        this.sendAll(messages);
                        messages.clear();
                        this.sendSkillMessage(this.formatMessage(entry.target.getName(), value, bonus), delay, true);
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        // The notifier always receives false for critical here, even when the
                        // display shows a critical.
                        DamageNotifier.getNotifier().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), false, value);
                        break;
                    }
                    case 12: {
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                // The update packet and effect 7021 go out once per call, at the first displayed
                // hit's target. 7021 matches the file loaded above.
                if (effectShown) continue;
                PacketSender.getSender().sendUpdate(characterStats, delay);
                EffectManager.getInstance().playEffect(7021, entry.target.getPosition(), new Vector3(1.0f, 1.0f, 1.0f));
                EffectManager.getInstance().showSkillEffect(characterStats, entry.target.getPosition(), entry.target.getPosition(), time, effectFrames);
                effectShown = true;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Reports resisted status for kind 0 entries, then optionally sends an update.
     */
    public void applyResistEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            boolean updateNeeded = false;
            boolean messageShown = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 0) continue;
                EffectEntry entry = this.createTarget(eventList.id, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 7: {
                        // The exclamation and resistance line appear once per call, however many
                        // targets resist.
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                            this.sendSkillMessage(ISFramework.getString("resistance_abnormal"), delay, true);
                            updateNeeded = true;
                            messageShown = true;
                        }
                        break;
                    }
                    case 5: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            this.sendSkillMessage(ISFramework.getString("resistance_abnormal"), delay, true);
                            updateNeeded = true;
                            messageShown = true;
                        }
                        break;
                    }
                    // Kind 9 requests the update but prints nothing.
                    case 9: {
                        updateNeeded = true;
                        break;
                    }
                    default:
                        break;
                }
                // The effect is drawn only when the caller's step is nonzero.
                if (characterStats.getStep() == 0) continue;
                EffectManager.getInstance().showSkillEffect(characterStats, entry.source.getPosition(), entry.target.getPosition(), time, delay);
            }
            // The update is sent once after the loop, with delay 0, and only if the rating is
            // nonzero.
            if (updateNeeded) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getSender().sendUpdate(characterStats, 0);
                }
                return;
            }
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.name);
            return;
        }
    }

    /**
     * Shows recovery numbers that apply to the player's current target.
     */
    public void showRecoveryEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            for (int i = 0; i < eventList.entries.size(); ++i) {
                int time = ((EventList.EventEntry)eventList.entries.get(i)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(i)).value;
                if (((EventList.EventEntry)eventList.entries.get(i)).kind != 3) continue;
                // Zero and negative recovery values are not shown.
                if (value <= 0) continue;
                // The time field is matched against the player's target id here. Recovery is
                // always drawn at the player's position, never at an entry target.
                if (time != PlayerActor.getInstance().getTargetId()) continue;
                DamageEffect.showText(PlayerActor.getInstance().getPosition(), -16776961, value, delay, (byte)1);
                DamageNotifier.getNotifier().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, characterStats.getLevel(), value);
            }
            return;
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.name);
            return;
        }
    }

    /**
     * Shows heal text for kind 0 entries, then always sends an update.
     */
    public void applyHeal(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            boolean messageShown = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 0) continue;
                EffectEntry entry = this.createTarget(eventList.id, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 1: {
                        // Kinds 1 and 4 print a heal line and number for every target. The
                        // exclamation comes only before the first. Kind 5 adds the exclamation
                        // once but shows no number.
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        }
                        this.sendSkillMessage(ISFramework.getString("heal_hp_abit"), delay, true);
                        DamageEffect.showText(entry.target.getPosition(), -16711936, value, delay, (byte)1);
                        messageShown = true;
                        break;
                    }
                    case 5: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        break;
                    }
                    case 4: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        }
                        this.sendSkillMessage(ISFramework.getString("heal_hp_abit"), delay, true);
                        DamageEffect.showText(entry.target.getPosition(), -16711936, value, delay, (byte)1);
                        messageShown = true;
                        break;
                    }
                    default:
                        break;
                }
                // The effect is shown for every entry with a nonzero kind, including kinds the
                // switch ignores.
                EffectManager.getInstance().showSkillEffect(characterStats, entry.target.getPosition(), entry.target.getPosition(), time, delay);
            }
            // Sent with delay 0 after every completed loop, even when no entry matched.
            PacketSender.getSender().sendUpdate(characterStats, 0);
            return;
        }
        catch (Exception e) {
            NativeConnection.a("skl = " + eventList.name);
            return;
        }
    }

    /**
     * Prints only the use exclamations. No numbers or effects are shown, and the skill is not
     * prepared first.
     */
    public void showDamageText(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                // Both kind 0 and kind 1 entries go to createTarget. There is no kind 0 skip here;
                // the switch default absorbs it. The exclamation repeats for every matching entry.
                if (kind != 0 && kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.id, time, kind);
                switch (entry.kind) {
                    case 1: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        break;
                    }
                    case 5: {
                        this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Always sent once the loop finishes without an exception.
            PacketSender.getSender().sendUpdate(characterStats, 0);
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.name);
        }
    }

    /**
     * Attack variant: critical and bonus are known before any hit is shown.
     */
    public void applyAttackEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            // A separate first pass collects the flags, so every hit uses them regardless of
            // order. Kind 7, not 4, marks critical here.
            boolean critical = false;
            boolean bonus = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                switch (kind) {
                    case 7: {
                        critical = true;
                        break;
                    }
                    case 40: {
                        bonus = true;
                        break;
                    }
                    default:
                        break;
                }
            }
            boolean updateSent = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                if (kind != 1) continue;
                EffectEntry entry = this.createTarget(eventList.id, time, kind);
                if (entry.kind == 0) continue;
                switch (entry.kind) {
                    case 11: {
                        String message;
                        // If the source name or message cannot be built, the whole method returns.
                        // Remaining entries are skipped, and the update below is never sent if
                        // this was the first hit.
                        try {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                            message = this.formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, critical, bonus);
                        }
                        catch (Exception e) {
                            return;
                        }
                        this.sendSkillMessage(message, delay, true);
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        break;
                    }
                    case 10: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                        // The camera angle is set again for every case 10 hit in the list.
                        GameHolder.getInstance().getCamera().setCameraAngle((byte)0, 180, (byte)125);
                        this.sendSkillMessage(this.formatDamageMessage(entry.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        DamageNotifier.getNotifier().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), critical, value);
                        break;
                    }
                    case 12: {
                        DamageEffect.show(entry.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                // The update and the rotated effect happen once, for the first hit that gets past
                // the kind 0 check.
                if (!updateSent) {
                    PacketSender.getSender().sendUpdate(characterStats, delay);
                    // the effect faces opposite to the source's heading
                    Vector3 dir = new Vector3(0.0f, entry.source.getRotation().y + 180.0f, 0.0f);
                    EffectManager.getInstance().showSkillEffectRotated(characterStats, entry.target.getPosition(), entry.target.getPosition(), dir, time, delay);
                    updateSent = true;
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Handles damage, status and kind 3 entries of one skill in a single pass, then sends at most
     * one update.
     */
    public void applyAllSkillEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            this.prepareSkill(eventList);
            Vector messages = new Vector<>();
            boolean updateNeeded = false;
            boolean bonus = false;
            boolean messageShown = false;
            boolean critical = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                messages = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages);
                if (kind == 4) {
                    critical = true;
                } else if (kind == 40) {
                    bonus = true;
                } else if (kind == 1) {
                    EffectEntry entry = this.createTarget(eventList.id, time, kind);
                    if (entry.kind != 0) {
                        // The per-hit result drives the message text. The display also ORs in the
                        // critical flag seen on earlier entries. The notifier always receives
                        // false.
                        boolean hitCritical = this.isCritical(time, eventList);
                        switch (entry.kind) {
                            case 10: {
                                if (!messageShown) {
                                    // Here accumulated messages go out before the exclamation, and
                                    // only on the first case 10 hit. Messages gathered after that,
                                    // or for other kinds, are never sent by this method.
                                    this.sendAll(messages);
                                    messages.clear();
                                    this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                                    updateNeeded = true;
                                    messageShown = true;
                                }
                                this.sendSkillMessage(this.formatDamageMessage(entry.target.getName(), value, hitCritical, bonus), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte)1, hitCritical || critical, bonus);
                                DamageNotifier.getNotifier().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), false, value);
                                break;
                            }
                            case 11: {
                                if (!messageShown) {
                                    this.sendSkillMessage(this.formatTargetUseExclamation(entry.source.getName(), characterStats.getName()), delay, true);
                                    updateNeeded = true;
                                    messageShown = true;
                                }
                                this.sendSkillMessage(this.formatDamageToFromMessage(entry.source.getName(), entry.target.getName(), value, hitCritical, bonus), delay, true);
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte)2, hitCritical || critical, bonus);
                                break;
                            }
                            case 12: {
                                DamageEffect.show(entry.target.getPosition(), value, delay, (byte)15, hitCritical || critical, bonus);
                                updateNeeded = true;
                                break;
                            }
                            default:
                                break;
                        }
                        // The step is set on the object returned by copy(), not on characterStats.
                        // Later getStep() checks and the final update in this loop therefore still
                        // see the caller's step.
                        CharacterStats charCopy = characterStats.copy();
                        charCopy.setStep(7099);
                        EffectManager.getInstance().showSkillEffect(charCopy, entry.source.getPosition(), entry.target.getPosition(), time, delay);
                    }
                } else if (kind == 0) {
                    EffectEntry entry = this.createTarget(eventList.id, time, kind);
                    if (entry.kind != 0) {
                        switch (entry.kind) {
                            case 1: 
                            case 2: 
                            case 3: 
                            case 4: 
                            case 5: 
                            case 7: {
                                // Kind 5 shares the plain exclamation here, unlike
                                // applyResistEffects, which names the source.
                                if (messageShown) break;
                                this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                                updateNeeded = true;
                                messageShown = true;
                                break;
                            }
                            case 9: {
                                updateNeeded = true;
                                break;
                            }
                            default:
                                break;
                        }
                        if (characterStats.getStep() != 0) {
                            EffectManager.getInstance().showSkillEffect(characterStats, entry.source.getPosition(), entry.target.getPosition(), time, delay);
                        }
                    }
                } else if (kind == 3 && time != eventList.id) {
                    Combatant retMon = ActorRegistry.getActors().findMonster(time);
                    if (characterStats.getStep() != 0) {
                        if (retMon != null) {
                            EffectManager.getInstance().showSkillEffect(characterStats, retMon.getPosition(), retMon.getPosition(), time, delay);
                        } else if (PlayerActor.getInstance().getTargetId() == time) {
                            EffectManager.getInstance().showSkillEffect(characterStats, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), time, delay);
                        }
                    }
                }
            }
            if (updateNeeded) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getSender().sendUpdate(characterStats, 0);
                }
                return;
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e, "skl = " + eventList.name);
        }
    }

    /**
     * Damage with a movement effect, whose path comes from kind 21 and 22 entries.
     */
    public void applyMoveEffects(boolean flag1, boolean flag2, int delay, CharacterStats characterStats, Combatant combatant, EventList eventList) {
        try {
            Vector3 start = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 end = new Vector3(0.0f, 0.0f, 0.0f);
            Vector messages2 = new Vector<>();
            messages2.clear();
            this.prepareSkill(eventList);
            boolean critical = false;
            boolean bonus = false;
            // First pass: start and end come from kind 21 and 22 entries. If either is missing, it
            // stays at the origin. A later entry of the same kind overwrites an earlier one.
            for (int index = 0; index < eventList.entries.size(); ++index) {
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                switch (kind) {
                    case 7: {
                        critical = true;
                        break;
                    }
                    case 40: {
                        bonus = true;
                        break;
                    }
                    // x in the high 16 bits, z in the low 16 bits, both in 1/256 units
                    case 21: {
                        // Example: value 0x01800040 gives x = 0x0180 / 256 = 1.5 and z = 0x0040 /
                        // 256 = 0.25. The 65535 mask drops sign extension, so a negative value
                        // still yields halves between 0 and just under 256.
                        start.x = (value >> 16 & 65535) / 256.0f;
                        start.z = (value & 65535) / 256.0f;
                        break;
                    }
                    case 22: {
                        end.x = (value >> 16 & 65535) / 256.0f;
                        end.z = (value & 65535) / 256.0f;
                        break;
                    }
                    default:
                        break;
                }
            }
            boolean messageShown = false;
            boolean updateSent = false;
            for (int index = 0; index < eventList.entries.size(); ++index) {
                int time = ((EventList.EventEntry)eventList.entries.get(index)).time;
                int value = ((EventList.EventEntry)eventList.entries.get(index)).value;
                byte kind = ((EventList.EventEntry)eventList.entries.get(index)).kind;
                messages2 = this.appendSkillMessage((EventList.EventEntry)eventList.entries.get(index), messages2);
                if (kind != 1) continue;
                EffectEntry entry2 = this.createTarget(eventList.id, time, kind);
                if (entry2.kind == 0) continue;
                switch (entry2.kind) {
                    case 11: {
                        if (!messageShown) {
                            this.sendSkillMessage(this.formatTargetUseExclamation(entry2.source.getName(), characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        this.sendSkillMessage(this.formatDamageToFromMessage(entry2.source.getName(), entry2.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.show(entry2.target.getPosition(), value, delay, (byte)2, critical, bonus);
                        Monster monster = ActorRegistry.getActors().findMonster(eventList.id);
                        // With no monster for the skill id, this continue leaves the loop
                        // iteration. The update packet and the skill effect below are then skipped
                        // for this entry too, not just the movement effect.
                        if (monster == null) continue;
                        // The position is cloned before restoreUnit and playEffect and written
                        // back afterwards. The monster ends this entry where it was when the entry
                        // was handled.
                        Vector3 curPos = monster.getPosition().clone();
                        Vector3 offset = this.restoreUnit(monster, start, end);
                        // Example: start (0, 0) and end (3, 4) give 5, and playEffect receives 4.
                        // Points less than 1 apart give a negative distance.
                        float dist2 = (float)end.subtract(start).length();
                        Float firstExtra = 0.0f;
                        Float secondExtra = 0.0f;
                        float dir2 = monster.getRotation().y;
                        ActorRegistry.getActors().playEffect(eventList.id, delay, EffectCatalog.EffectType.EFFECT_SCHNELL_FANG, start, dist2 - 1.0f, dir2, offset, firstExtra, secondExtra);
                        monster.setPosition(curPos);
                        break;
                    }
                    case 10: {
                        if (!messageShown) {
                            this.sendAll(messages2);
                            messages2.clear();
                            this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), delay, true);
                            messageShown = true;
                        }
                        this.sendSkillMessage(this.formatDamageMessage(entry2.target.getName(), value, critical, bonus), delay, true);
                        DamageEffect.show(entry2.target.getPosition(), value, delay, (byte)1, critical, bonus);
                        DamageNotifier.getNotifier().notifyDamage(time, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), critical, value);
                        Vector3 curPos = PlayerActor.getInstance().getPosition().clone();
                        this.restoreSelf(start, end);
                        float dist2 = (float)end.subtract(start).length();
                        float dir2 = PlayerActor.getInstance().getRotation().y;
                        Float firstExtra = 0.0f;
                        Float secondExtra = 0.0f;
                        // The player branch passes no offset, unlike the monster branch.
                        ActorRegistry.getActors().playEffect(eventList.id, delay, EffectCatalog.EffectType.EFFECT_SCHNELL_FANG, start, dist2 - 1.0f, dir2, firstExtra, secondExtra);
                        PlayerActor.getInstance().setPosition(curPos);
                        break;
                    }
                    case 12: {
                        DamageEffect.show(entry2.target.getPosition(), value, delay, (byte)15, critical, bonus);
                        break;
                    }
                    default:
                        break;
                }
                if (!updateSent) {
                    PacketSender.getSender().sendUpdate(characterStats, delay);
                    updateSent = true;
                }
                EffectManager.getInstance().showSkillEffect(characterStats, entry2.source.getPosition(), entry2.target.getPosition(), time, delay);
            }
            return;
        }
        catch (Exception e) {
            NativeConnection.a("skl = " + eventList.name);
            return;
        }
    }

    /**
     * Every method tests kind for 0 to skip an entry, which is the value a fresh instance holds.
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

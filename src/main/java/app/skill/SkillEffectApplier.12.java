package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.actor.ActorRegistry;
import app.core.ErrorLogger;
import app.math.Vector3;
import app.monster.MonsterManager;
import app.net.PacketSender;
import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Vector;

/**
 * Applies the results of skill use: log messages, damage numbers and effects.
 */
public class SkillEffectApplier {

    /**
     * One skill entry resolved to its source and target.
     */
    private class EffectEntry {
        public Combatant source = new Combatant();
        public Combatant target = new Combatant();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    public void applyActiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        int hasEffect = 0;
        int needsUpdate = 0;
        int headerSent = 0;
        try {
            // Only type 0 and 1 entries are read. Their results are gathered in the flags and
            // acted on once after the loop.
            for (int i = 0; i < skillData.entries.size(); i++) {
                final int targetIdTemp = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int powerTemp = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte kindTemp = ((SkillData.Entry) skillData.entries.get(i)).type;

                if (kindTemp == 0 || kindTemp == 1) {
                    final EffectEntry effectEntry = createTarget(skillData.sourceId, targetIdTemp, (int) kindTemp);
                    switch (effectEntry.kind) {
                        case 10:
                            // The use message goes out once, before the first damage line, with
                            // rate 0 where the damage lines use the given rate.
                            if (headerSent == 0) {
                                final String message2 = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message2, 0, true);
                                headerSent = 1;
                            }
                            final String message3 = this.formatDamage(effectEntry.target.getName(), powerTemp);
                            this.sendSkillMessage(message3, (int) rate, true);
                            DamageEffect.play(effectEntry.target.getPosition(), -1, powerTemp, 0, (byte) 1);
                            DamageNotifier.getInstance().notifyDamage(targetIdTemp, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, powerTemp);
                            hasEffect = 1;
                            break;
                        case 5:
                            final String message4 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                            this.sendSkillMessage(message4, rate, true);
                            needsUpdate = 1;
                            break;
                        case 1:
                            final String message5 = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message5, rate, true);
                            needsUpdate = 1;
                            break;
                        case 9:
                            needsUpdate = 1;
                            break;
                        case 11:
                        case 12:
                            hasEffect = 1;
                            break;
                        default:
                            break;
                    }
                }
            }

            // One update per call, however many entries asked for it.
            if (needsUpdate != 0) {
                PacketSender.getInstance().sendUpdate(source, 0);
            }

            // Both effects use the method's target, not the per-entry targets. They differ only in
            // scale, 1.0 and 0.5.
            if (hasEffect != 0) {
                final Vector3 offset1 = new Vector3(1.0f, 1.0f, 1.0f);
                EffectManager.getInstance().playEffect(source.getSlot(), source.getCount(), source.getIndex(), target.getPosition(), target.getPosition(), 0.0f, 0.0f, 3, offset1);
                final Vector3 offset2 = new Vector3(0.5f, 0.5f, 0.5f);
                EffectManager.getInstance().playEffect(source.getSlot(), source.getCount(), source.getIndex(), target.getPosition(), target.getPosition(), 0.0f, 0.0f, 3, offset2);
            }

        } catch (Exception e) {
            // An exception ends the loop, but lines and effects already sent stay.
            ErrorLogger.logException(e, "skl = " + skillData.name);
        }
    }

    /**
     * Apply counter skill effect.
     */
    public void applyCounterSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            int eventAdded = 0;
            int remaining = 0;
            int needsUpdate = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;

                // type 3 entries carry the count shown in the log
                if (type == 3) {
                    // The count goes to the player's data only when the player is the skill's
                    // source.
                    byte isSourcePlayer = 0;
                    if (skillData.sourceId == PlayerActor.getInstance().getTargetId()) {
                        isSourcePlayer = 1;
                    }
                    if (isSourcePlayer != 0) {
                        GameHolder.getInstance().getPlayerData().addCount(value);
                    }
                    // The event is added once per call, with the target of the first type 3 entry.
                    if (eventAdded == 0) {
                        skillData.addEvent((byte) 0, targetId, 0);
                        eventAdded = 1;
                    }
                    // Only the latest type 3 value is kept, and type 0 entries read it as they
                    // come. A type 0 entry placed before any type 3 entry logs a count of 0.
                    remaining = value;
                }

                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        if (effectEntry.kind == 1) {
                            final String message = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message, rate, true);
                            final String message2 = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), remaining);
                            ChatLog.getInstance().addMessage(8, 0, message2, rate);
                            needsUpdate = 1;
                        }

                        // Effects play only when the source slot is nonzero.
                        if (source.getSlot() != 0) {
                            EffectManager.getInstance().playEffectAt(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                        }
                    }
                } else if (type == 6) {
                    // This break leaves the whole entry loop, not just this entry. When the source
                    // is not the player, every entry after the first type 6 one is skipped,
                    // including later type 0 and type 3 entries.
                    if (skillData.sourceId != PlayerActor.getInstance().getTargetId()) {
                        break;
                    }
                    // type 7 marks a critical hit, type 40 a clean hit
                    boolean critical = false;
                    boolean cleanHit = false;
                    // Scans every entry, including those after i, so each type 6 entry in the call
                    // gets the same flags.
                    for (int j = 0; j < skillData.entries.size(); ++j) {
                        final byte otherType = ((SkillData.Entry) skillData.entries.get(j)).type;
                        if (otherType != 7) {
                            if (otherType == 40) cleanHit = true;
                        } else {
                            critical = true;
                        }
                    }

                    final EffectEntry counterEntry = this.createTarget(skillData.sourceId, targetId, 1);
                    counterEntry.target = MonsterManager.getInstance().getMonster(targetId);
                    // The target was replaced by the monster lookup, so a missing monster drops
                    // the counter message, damage number and report. The kind still comes from
                    // createTarget called with type 1.
                    if (counterEntry.target != null) {
                        if (counterEntry.kind != 0 && counterEntry.kind == 10) {
                            final String message3;
                            // Both flags select the combined key, either alone selects its own
                            // key, and neither selects the plain one.
                            if (critical) {
                                if (cleanHit) {
                                    message3 = String.format(ISFramework.getString("skill_counter_crt_clh"), counterEntry.target.getName(), value);
                                } else {
                                    message3 = String.format(ISFramework.getString("skill_counter_crytical"), counterEntry.target.getName(), value);
                                }
                            } else if (cleanHit) {
                                message3 = String.format(ISFramework.getString("skill_counter_cleanhit"), counterEntry.target.getName(), value);
                            } else {
                                message3 = String.format(ISFramework.getString("skill_counter"), counterEntry.target.getName(), value);
                            }
                            DamageNotifier.getInstance().notifyDamage(((SkillData.Entry) skillData.entries.get(i)).targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, value);
                            this.sendSkillMessage(message3, rate, true);
                            DamageEffect.playWithFlags(counterEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                        }
                    }
                }
            }

            // Needs both a handled entry and a nonzero rating, otherwise no update goes out.
            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().sendUpdate(source, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, "skl = " + skillData.name);
        }
    }

    /**
     * Apply command skill 2.
     */
    public void applyCommandSkill2(boolean inIsItem, boolean isSquidMonster, int rate, final CharacterStats source, Combatant target, SkillData skillData) {
        try {
            // commandIndex ends as the value of the last type 13 entry, or 0 when there is none.
            int commandIndex = 0;
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                if (((SkillData.Entry) skillData.entries.get(i)).type == 13) {
                    commandIndex = ((SkillData.Entry) skillData.entries.get(i)).value;
                }
            }
            int needsUpdate = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                // Unlike the other methods, every entry is resolved here whatever its type.
                final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                if (effectEntry.kind != 0) {
                    switch (effectEntry.kind) {
                        case 10:
                            final String message = this.formatUseSkillExclamation(source.getName());
                            this.sendSkillMessage(message, rate, true);
                            // The index is one less than the command value, so with no type 13
                            // entry the lookup gets -1. A null result skips only the command log
                            // line.
                            final Monster monster = ActorRegistry.getInstance().getMonsterAt(PlayerActor.getInstance().getTargetId(), commandIndex - 1);
                            if (monster != null) {
                                final String message2 = String.format(ISFramework.getString("command_skill_use_log"), monster.getName(), ISFramework.getString("skill_two"));
                                this.sendSkillMessage(message2, rate, true);
                            }
                            needsUpdate = 1;
                            break;
                        case 11:
                            needsUpdate = 1;
                            break;
                    }
                    if (source.getSlot() != 0) {
                        EffectManager.getInstance().playEffectAt(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().sendUpdate(source, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, "skl = " + skillData.name);
        }
    }

    /**
     * Apply buff skill 2.
     * Applies buff effects to targets and sends update.
     */
    public void applyBuffSkill2(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 1:
                                final String message = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message, rate, true);
                                break;
                            case 5:
                                final String message2 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message2, rate, true);
                                break;
                        }
                        // Played for every nonzero kind, without the slot check the other methods
                        // use.
                        EffectManager.getInstance().playEffectAt(source, effectEntry.target.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
            // Sent whenever the loop finishes, even with no entries and whatever the source's
            // rating. The counter, command and reactive paths gate this on both.
            PacketSender.getInstance().sendUpdate(source, 0);
        } catch (Exception e) {
            ErrorLogger.logException(e, "skl = " + skillData.name);
        }
    }

    /**
     * Apply passive skill effect.
     */
    public void applyPassiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                // Only type 3 entries aimed at the player's current target set the level. A later
                // match overwrites an earlier one.
                if (type == 3 && targetId == PlayerActor.getInstance().getTargetId()) {
                    final int rawLevel = (int) value;
                    int level;
                    // Negative values clamp to 0, so -5 gives 0 and 12 stays 12.
                    if (rawLevel < 0) {
                        level = 0;
                    } else {
                        level = rawLevel;
                    }
                    BattleEffectHandler.getInstance().setLevel2((int) level);
                }
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                if (type == 0) {
                    this.createTarget(skillData.sourceId, targetId, (int) type);
                }
            }
        } catch (Exception e) {
            // Only the skill name is reported here. The exception itself is not passed on.
            NativeConnection.a("skl = " + skillData.name);
        }
    }

    /**
     * Apply skill message only (no mechanical effect).
     * Sends a simple use-skill exclamation message.
     */
    public void applySkillMessage(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        // There is no try block here, so an exception from the name lookup or the message reaches
        // the caller.
        final String message = this.formatUseSkillExclamation(source.getName());
        this.sendSkillMessage(message, rate, true);
    }

    /**
     * Apply multi-hit skill 2.
     */
    public void applyMultiHitSkill2(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            int headerSent = 0;
            int updateSent = 0;
            // Every entry's text is buffered here, but the buffer is sent only at the first kind
            // 10 hit. Text from entries after that hit, or from a call with no such hit, is never
            // shown.
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            // type 40 marks a clean hit, type 7 a critical hit
            boolean cleanHit = false;
            boolean critical = false;
            // Flags come from a pass over all entries first, so every hit in this call shows the
            // same critical and clean hit state.
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final byte flagType = ((SkillData.Entry) skillData.entries.get(i)).type;
                if (flagType != 7) {
                    if (flagType == 40) cleanHit = true;
                } else {
                    critical = true;
                }
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                messages = this.appendSkillMessage((SkillData.Entry) skillData.entries.get(i), messages);
                if (type == 1) {
                    final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 10:
                                if (headerSent == 0) {
                                    // Flushed before the use message so buffered lines appear
                                    // ahead of it. Later hits find headerSent set and skip this
                                    // block.
                                    this.sendAll(messages);
                                    messages.clear();
                                    final String message3 = this.formatUseSkillExclamation(source.getName());
                                    this.sendSkillMessage(message3, rate, true);
                                    headerSent = 1;
                                }
                                final String message4 = this.formatDamageMessage(effectEntry.target.getName(), value, critical, cleanHit);
                                this.sendSkillMessage(message4, rate, true);
                                DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                                // Unlike the counter and active paths, the critical flag is passed
                                // with the report.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), critical, value);
                                break;
                            case 11:
                                if (headerSent == 0) {
                                    final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                    this.sendSkillMessage(message5, rate, true);
                                    headerSent = 1;
                                }
                                // The catch returns from the method. After a failure here the
                                // remaining entries are skipped, and if this was the first hit, no
                                // update is sent.
                                try {
                                    final String message6 = this.formatDamageToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), value, critical, cleanHit);
                                    this.sendSkillMessage(message6, rate, true);
                                    DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 2, critical, cleanHit);
                                } catch (Exception e) {
                                    NativeConnection.a("skl = " + skillData.name);
                                    return;
                                }
                                break;
                            case 12:
                                // Kinds 10, 11 and 12 play damage numbers with style bytes 1, 2
                                // and 15.
                                DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 15, critical, cleanHit);
                                break;
                        }

                        // Sent once per call, with the rate rather than 0, on the first entry
                        // whose kind is nonzero, including kinds the switch does not handle.
                        if (updateSent == 0) {
                            PacketSender.getInstance().sendUpdate(source, rate);
                            updateSent = 1;
                        }

                        EffectManager.getInstance().playEffectAt(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                    }
                }
            }
        } catch (Exception ex) {
            NativeConnection.a("skl = " + skillData.name);
        }
    }

    /**
     * Apply reactive skill.
     */
    public void applyReactiveSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            int needsUpdate = 0;
            this.prepareSkill(skillData);
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                if (type == 0) {
                    final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 1:
                                final String message = this.formatUseSkillExclamation(source.getName());
                                this.sendSkillMessage(message, rate, true);
                                final String message2 = ISFramework.getString("skill_reactive_heal_log");
                                this.sendSkillMessage(message2, rate, true);
                                needsUpdate = 1;
                                break;
                            case 2:
                            case 3:
                                final String message3 = BattleEffectHandler.getInstance().formatUseOnMessage(source.getName(), effectEntry.target.getName());
                                this.sendSkillMessage(message3, rate, true);
                                needsUpdate = 1;
                                break;
                            case 5:
                            case 6:
                                final String message4 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message4, rate, true);
                                needsUpdate = 1;
                                break;
                            case 9:
                                needsUpdate = 1;
                                break;
                            case 4:
                            // These kinds log messages but, unlike the others, leave needsUpdate
                            // unset.
                            case 7:
                                final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                this.sendSkillMessage(message5, rate, true);
                                final String message6 = ISFramework.getString("skill_reactive_heal_log");
                                this.sendSkillMessage(message6, rate, true);
                                break;
                            default:
                                break;
                        }
                        if (source.getSlot() != 0) {
                            // A position found by findEffect is preferred. Without one, the effect
                            // falls back to the entry target's position.
                            final Vector3 effectPosition = EffectManager.getInstance().findEffect(targetId, source.getLevel(), 0);
                            if (effectPosition != null) {
                                EffectManager.getInstance().playEffectAt(source, effectEntry.source.getPosition(), effectPosition, targetId, rate);
                            } else {
                                EffectManager.getInstance().playEffectAt(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, rate);
                            }
                        }
                    }
                } else if (type == 3 && value > 0) {
                    PlayerActor.getInstance().showGreenText((int) value);
                    DamageNotifier.getInstance().notifyMessage(DamageNotifier.DamageType.SKILL_RECOVERY, skillData.name, value);
                }
            }

            if (needsUpdate != 0) {
                if (source.getRating() != 0) {
                    PacketSender.getInstance().sendUpdate(source, 0);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex, "skl = " + skillData.name);
        }
    }

    /**
     * Apply flame skill.
     * Type 23 entries carry additional flame damage that is logged and reported separately.
     */
    public void applyFlameSkill(boolean inIsItem, boolean isSquidMonster, int rate, CharacterStats source, Combatant target, SkillData skillData) {
        try {
            // Same buffering as the multi-hit path: only text gathered before the first kind 10
            // hit reaches the log.
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkill(skillData);
            boolean critical = false;
            boolean cleanHit = false;
            int phantomDamage = 0;
            int headerSent = 0;
            int updateSent = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                final int targetId = ((SkillData.Entry) skillData.entries.get(i)).targetId;
                final int value = ((SkillData.Entry) skillData.entries.get(i)).value;
                final byte type = ((SkillData.Entry) skillData.entries.get(i)).type;
                messages = this.appendSkillMessage((SkillData.Entry) skillData.entries.get(i), messages);
                // Flags and the extra flame amount are set as entries are read, so only entries
                // placed before a type 1 hit affect that hit. Unlike the other methods, type 4
                // marks a critical hit here.
                switch (type) {
                    case 23:
                        phantomDamage = value;
                        break;
                    case 40:
                        cleanHit = true;
                        break;
                    case 4:
                        critical = true;
                        break;
                    case 6:
                        // Aura damage is logged only when the player is the source and the monster
                        // is found.
                        if (skillData.sourceId == PlayerActor.getInstance().getTargetId()) {
                            final Combatant monster = MonsterManager.getInstance().getMonster(targetId);
                            if (monster != null) {
                                final String message = String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), monster.getName(), value);
                                this.sendSkillMessage(message, rate, true);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, value);
                            }
                        }
                        break;
                }

                if (type == 1) {
                    final EffectEntry effectEntry = this.createTarget(skillData.sourceId, targetId, (int) type);
                    if (effectEntry.kind != 0) {
                        switch (effectEntry.kind) {
                            case 10:
                                // The hit value includes the extra flame amount, and the log line
                                // and first report get only the rest. For example, a value of 500
                                // with 120 of extra flame gives 380 direct and 120 flame, while
                                // the damage number still shows 500.
                                final int directDamage = value - phantomDamage;
                                if (headerSent == 0) {
                                    this.sendAll(messages);
                                    messages.clear();
                                    final String message2 = this.formatUseSkillExclamation(source.getName());
                                    this.sendSkillMessage(message2, rate, true);
                                    headerSent = 1;
                                }
                                final String message3 = this.formatMessage(effectEntry.target.getName(), directDamage, cleanHit);
                                this.sendSkillMessage(message3, rate, true);
                                if (phantomDamage > 0) {
                                    final String message4 = String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomDamage);
                                    this.sendSkillMessage(message4, rate, true);
                                }
                                DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 1, critical, cleanHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, source.getLevel(), false, directDamage);
                                // Sent on every kind 10 hit, even when the extra flame amount is
                                // 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, phantomDamage);
                                break;
                            case 11:
                                if (headerSent == 0) {
                                    final String message5 = this.formatTargetUseExclamation(effectEntry.source.getName(), source.getName());
                                    this.sendSkillMessage(message5, rate, true);
                                    headerSent = 1;
                                }
                                final String message6 = this.formatToFromMessage(effectEntry.source.getName(), effectEntry.target.getName(), value, cleanHit);
                                this.sendSkillMessage(message6, rate, true);
                                DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 2, critical, cleanHit);
                                break;
                            case 12:
                                DamageEffect.playWithFlags(effectEntry.target.getPosition(), value, rate, (byte) 15, critical, cleanHit);
                                break;
                        }

                        // Same rule as the multi-hit path: one update per call, sent with the
                        // rate.
                        if (updateSent == 0) {
                            PacketSender.getInstance().sendUpdate(source, rate);
                            updateSent = 1;
                        }

                        // A positive extra flame amount selects the larger effect, scaled 1.5.
                        if (phantomDamage > 0) {
                            final Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                            EffectManager.getInstance().playEffectWithColor(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), null, scale, targetId, 0.0f);
                        } else {
                            EffectManager.getInstance().playEffectAt(source, effectEntry.source.getPosition(), effectEntry.target.getPosition(), targetId, 0.0f);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skillData.name);
        }
    }

}

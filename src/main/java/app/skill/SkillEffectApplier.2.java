package app.skill;

import game.battle.Combatant;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.core.ErrorLogger;
import java.util.Vector;
import app.net.PacketSender;
import app.relic.GameHolder;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.actor.ActorRegistry;

/**
 * Turns the entries of a SkillData into chat lines, damage popups, damage notices, visual effects
 * and one skill-use packet per call. Each method walks skill.entries in list order, and entry
 * order matters wherever a flag is set by one entry and read by a later one.
 */
public class SkillEffectApplier {

    /**
     * Result of createTarget for one entry. A kind of 0 means the entry produces no output and is
     * skipped by every caller.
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
     * Damage skill that first loads its effect archive. The critical and multi-hit flags are
     * sticky: they turn on at the first type 7 or type 40 entry and stay on, so they only affect
     * type 1 hits listed after that entry.
     */
    public void applySkillEffects2(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            // The archive name is built from the step, so step 12 loads "effect_12.d4d".
            String effectFile = "effect_" + stats.getStep() + ".d4d";
            boolean critical = false;
            NativeGraphics.loadD4DMBACZip("effect.zip", effectFile, 0, 2.0F);
            prepareSkill(skill);
            Vector msgs = new Vector<>();
            msgs.clear();
            boolean multiHit = false;
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                msgs = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), msgs);
                // There is no pre-scan here, unlike applyDamageEffects, so a type 7 entry placed
                // after a hit does not mark that hit as critical.
                if (type == 7) {
                    critical = true;
                } else if (type == 40) {
                    multiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                // The first kind 10 hit flushes the queued messages before the
                                // "uses skill" line, so the queued lines come out above it. The
                                // queue is sent only from this branch, so a call without a kind 10
                                // hit ends with those messages unsent.
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        // The skill-use packet is sent once per call, on the first entry with a
                        // nonzero kind, whatever that kind is.
                        if (!effectShown) {
                            PacketSender.getInstance().sendSkillUse(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining entries, while output already sent stays. The
            // skill name is logged so the failing skill can be identified.
            ErrorLogger.log(e, "skl = " + skill.name);
        }
    }

    /**
     * Variant that splits each kind 10 hit into direct and flame damage and reports erased clones.
     * It also plays every effect a second time for the stats returned by getStats(7102) when that
     * is not null.
     */
    public void applyPhantomSkillEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            CharacterStats secondaryCaster = NativeConnection.getStats(7102);
            Vector msgs = new Vector<>();
            msgs.clear();
            prepareSkill(skill);
            // number of erased clones, -1 when the skill reports none
            int erasedCount = -1;
            // This separate first pass is needed because the clone message goes out with the first
            // kind 10 announcement, which can come before the type 3 entry in the list. Only the
            // first type 3 entry counts.
            for (int i = 0; i < skill.entries.size(); i++) {
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                if (type == 3) {
                    erasedCount = value;
                    // The HUD count is updated only when the caster id equals the player's target
                    // id.
                    if (skill.casterId == PlayerActor.getInstance().getTargetId()) {
                        GameHolder.getInstance().getHud().setCloneCount(erasedCount);
                    }
                    break;
                }
            }
            int flameDamage = 0;
            boolean critical = false;
            boolean multiHit = false;
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                msgs = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), msgs);
                if (type == 7) {
                    critical = true;
                } else if (type == 23) {
                    // Only the last type 23 value seen so far is kept, and it is not reset between
                    // hits. A later hit without its own type 23 entry still subtracts the earlier
                    // value.
                    flameDamage = value;
                } else if (type == 40) {
                    multiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                // For example, a value of 500 with a flame value of 120 gives 380
                                // in the chat line. The popup below still shows the full 500.
                                int directDamage = value - flameDamage;
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    // An erasedCount of -1, meaning no type 3 entry, adds no clone
                                    // line. A count of 0 adds the "none" line, and a count of 1 or
                                    // more adds the count.
                                    if (erasedCount == 0) {
                                        String str = ISFramework.getString("format_skill_bunshin_none");
                                        ChatLog.getInstance().addMessage(8, 0, str);
                                    } else if (erasedCount >= 1) {
                                        String str = String.format(ISFramework.getString("format_skill_bunshin_erased"),
                                                Integer.valueOf(erasedCount));
                                        ChatLog.getInstance().addMessage(8, 0, str);
                                    }
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), directDamage, critical, multiHit), mode, true);
                                if (flameDamage > 0) {
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"),
                                            Integer.valueOf(flameDamage)), mode, true);
                                }
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                // The full value is reported as two notices, direct and flame. The
                                // flame notice is sent even when flameDamage is 0.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), critical, directDamage);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, 7365, false, flameDamage);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().sendSkillUse(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                        if (secondaryCaster != null) {
                            EffectManager.getInstance().playEffect(secondaryCaster, ee.source.getPosition(), ee.target.getPosition(), targetId, 0.0F);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This catch logs only the skill name, not the exception.
            NativeConnection.logError("skl = " + skill.name);
        }
    }

    /**
     * Status-resist skill that handles only type 0 entries. Kinds 1 to 5, 7 and 9 mark the skill
     * as used, while any other nonzero kind plays its effect without marking it.
     */
    public void applyResistanceEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            prepareSkill(skill);
            boolean effectShown = false;
            boolean announced = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        // Kind 5 names the source as the user, while kinds 1 to 4 and 7 use the
                        // plain "uses skill" line. Only the first announcing entry prints.
                        if (kind == 5) {
                            if (!announced) {
                                sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                sendSkillMessage(ISFramework.getString("resistance_abnormal"), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                        } else if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 7) {
                            if (!announced) {
                                sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                sendSkillMessage(ISFramework.getString("resistance_abnormal"), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                        } else if (kind == 9) {
                            effectShown = true;
                        }
                        // A step of 0 plays no visual effect, although the entry still counts
                        // toward the packet.
                        if (stats.getStep() != 0) {
                            EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                        }
                    }
                }
            }
            // Unlike the damage methods, the packet is sent once after the loop with mode 0, and
            // only when the rating is nonzero.
            if (effectShown) {
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().sendSkillUse(stats, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.name);
        }
    }

    /**
     * Mixed skill that handles type 1 damage, type 0 status and type 3 entries aimed at others.
     * Like applyResistanceEffects, it sends its packet after the loop.
     */
    public void applySkillEffectsSafely(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            prepareSkill(skill);
            Vector msgs = new Vector<>();
            boolean effectShown = false;
            boolean hasDraw = false;
            boolean hasMultiHit = false;
            boolean announced = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                msgs = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), msgs);
                // A type 4 entry only turns on the critical look of later popups. The chat text
                // uses the per-target critical flag alone.
                if (type == 4) {
                    hasDraw = true;
                } else if (type == 40) {
                    hasMultiHit = true;
                }
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    if (ee.kind == 0) {
                        continue;
                    }
                    // Critical is looked up per target here, while multi-hit is sticky in list
                    // order.
                    boolean isCritical = hasType7Entry(targetId, skill);
                    switch (ee.kind) {
                        case 10:
                            if (!announced) {
                                sendAll(msgs);
                                msgs.clear();
                                sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                            sendSkillMessage(formatDamageMessage(ee.target.getName(), value, isCritical, hasMultiHit), mode, true);
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, isCritical || hasDraw, hasMultiHit);
                            DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                            break;
                        case 11:
                            if (!announced) {
                                sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                effectShown = true;
                                announced = true;
                            }
                            String str = formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, isCritical, hasMultiHit);
                            sendSkillMessage(str, mode, true);
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, isCritical || hasDraw, hasMultiHit);
                            break;
                        case 12:
                            DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, isCritical || hasDraw, hasMultiHit);
                            // Here kind 12 also counts toward the packet, which it does not do in
                            // the other damage methods.
                            effectShown = true;
                            break;
                        default:
                            break;
                    }
                    // The effect is played with a copy so that setting effect id 7099 does not
                    // change the stats that are reused for later entries and the packet.
                    CharacterStats clonedCaster = stats.copy();
                    clonedCaster.setEffectId(7099);
                    EffectManager.getInstance().playEffect(clonedCaster, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                } else if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind == 0) {
                        continue;
                    }
                    // Kind 5 is grouped with the plain "uses skill" line here, unlike
                    // applyResistanceEffects, and no "resistance" line is printed.
                    if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                        if (!announced) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                            effectShown = true;
                            announced = true;
                        }
                    } else if (kind == 9) {
                        effectShown = true;
                    }
                    if (stats.getStep() != 0) {
                        EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                } else if (type == 3 && targetId != skill.casterId) {
                    Combatant actor = ActorRegistry.getInstance().findActor(targetId);
                    if (stats.getStep() != 0) {
                        if (actor != null) {
                            EffectManager.getInstance().playEffect(stats, actor.getPosition(), actor.getPosition(), targetId, mode);
                        } else if (PlayerActor.getInstance().getTargetId() == targetId) {
                            EffectManager.getInstance().playEffect(stats, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), targetId, mode);
                        }
                    }
                }
            }
            if (effectShown) {
                if (stats.getRating() != 0) {
                    PacketSender.getInstance().sendSkillUse(stats, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + skill.name);
        }
    }

    /**
     * Status skill for type 0 entries. The kind 1 or kind 5 line has no announced guard, so it is
     * printed again for every matching entry. The packet is sent with mode 0 on the first nonzero
     * kind.
     */
    public void applyStatusEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            prepareSkill(skill);
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                if (type == 0) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                        } else if (kind == 5) {
                            sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().sendSkillUse(stats, 0);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + skill.name);
        }
    }

    /**
     * Damage skill that pre-scans all entries, so the critical and multi-hit flags apply to every
     * hit regardless of where the type 7 or type 40 entries sit in the list.
     */
    public void applyDamageEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            Vector msgs = new Vector<>();
            msgs.clear();
            prepareSkill(skill);
            boolean critical = false;
            boolean multiHit = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                if (type == 7) {
                    critical = true;
                } else if (type == 40) {
                    multiHit = true;
                }
            }
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                msgs = appendSkillMessage((SkillData.SkillEntry) skill.entries.get(i), msgs);
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    int kind = ee.kind;
                    if (kind != 0) {
                        switch (kind) {
                            case 10:
                                if (!announced) {
                                    sendAll(msgs);
                                    msgs.clear();
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                // This method passes the critical flag to the notifier, while the
                                // other kind 10 paths pass false.
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), critical, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().sendSkillUse(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playEffect(stats, ee.source.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + skill.name);
        }
    }

    /**
     * Damage skill with per-target critical and multi-hit flags. It does not call prepareSkill and
     * does not queue or flush messages. Its effects are drawn from the target's position to itself
     * rather than from the source.
     */
    public void applyPerTargetDamageEffects(boolean firstFlag, boolean secondFlag, int mode, CharacterStats stats, Combatant target, SkillData skill) {
        try {
            boolean announced = false;
            boolean effectShown = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int targetId = ((SkillData.SkillEntry) skill.entries.get(i)).targetId;
                int value = ((SkillData.SkillEntry) skill.entries.get(i)).value;
                byte type = ((SkillData.SkillEntry) skill.entries.get(i)).type;
                if (type == 1) {
                    EffectEntry ee = createTarget(skill.casterId, targetId, type);
                    if (ee.kind != 0) {
                        boolean critical = hasType7Entry(targetId, skill);
                        boolean multiHit = hasType40Entry(targetId, skill);
                        switch (ee.kind) {
                            case 10:
                                if (!announced) {
                                    sendSkillMessage(formatUseSkillExclamation(stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageMessage(ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 1, critical, multiHit);
                                DamageNotifier.getInstance().notifyDamage(targetId, DamageNotifier.DamageType.SKILL_DAMAGE, stats.getLevel(), false, value);
                                break;
                            case 11:
                                if (!announced) {
                                    sendSkillMessage(formatTargetUseExclamation(ee.source.getName(), stats.getName()), mode, true);
                                    announced = true;
                                }
                                sendSkillMessage(formatDamageToFromMessage(ee.source.getName(), ee.target.getName(), value, critical, multiHit), mode, true);
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 2, critical, multiHit);
                                break;
                            case 12:
                                DamageEffect.showDamage(ee.target.getPosition(), value, mode, (byte) 15, critical, multiHit);
                                break;
                            default:
                                break;
                        }
                        if (!effectShown) {
                            PacketSender.getInstance().sendSkillUse(stats, mode);
                            effectShown = true;
                        }
                        EffectManager.getInstance().playEffect(stats, ee.target.getPosition(), ee.target.getPosition(), targetId, mode);
                    }
                }
            }
        } catch (Exception e) {
            // errors while showing the effects are ignored
        }
    }
}

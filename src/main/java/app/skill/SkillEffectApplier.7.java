package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.actor.ActorRegistry;
import app.math.Vector3;
import app.net.PacketSender;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.core.ErrorLogger;
import game.battle.Combatant;
import game.battle.Monster;
import game.battle.PlayerActor;
import java.util.Vector;

public class SkillEffectApplier {

    /**
     * Result of createTarget for one entry: the source and target combatants and the kind the
     * switches branch on. The constructor fills source and target with new Combatants, so an entry
     * built here never holds null in them.
     */
    private class EffectEntry {
        public Combatant source;
        public Combatant target;
        public int power;
        public int kind;
        public int count;
        public byte flags;

        public EffectEntry() {
            this.source = new Combatant();
            this.target = new Combatant();
            this.power = 0;
            this.kind = 0;
            this.count = 0;
            this.flags = (byte) 0;
        }
    }

    public void applyBloodNailSkill(boolean isAnimating, boolean isCritical,
                                    int effectId, CharacterStats charInfo,
                                    Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        try {
            prepareSkill(listEvent);
            // Only kind 0 entries are looked at. Kind 1 sends two lines, kind 5 sends one, and
            // kind 9 sends none but still enables the packet.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                            sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                            sendSkillMessage(formatUseSkillExclamation(ISFramework.getString("skill_blood_nail_buff")), effectId, true);
                            bEffect = true;
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                            bEffect = true;
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    // The effect plays for any nonzero target.kind, even one the switch ignores,
                    // as long as a step is set.
                    if (target.kind != 0 && charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.target.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                }
            }
            // The packet is sent only when some entry matched 1, 5 or 9 and the rating is nonzero.
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().send(charInfo, 0);
                }
            }
        } catch (Exception e) {
            // The exception is logged with the skill id and swallowed. Messages already sent for
            // earlier entries stay.
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void applyMinisteriumSkill(boolean isAnimating, boolean isCritical,
                                      int effectId, CharacterStats charInfo,
                                      Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        try {
            prepareSkill(listEvent);
            // Same rules as applyBloodNailSkill. Only the buff text key differs.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                            sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                            sendSkillMessage(formatUseSkillExclamation(ISFramework.getString("skill_ministerium_buff")), effectId, true);
                            bEffect = true;
                            break;
                        case 5:
                            sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                            bEffect = true;
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    if (target.kind != 0 && charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.target.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                }
            }
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().send(charInfo, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void applyGoddessBlessSkill(boolean isAnimating, boolean isCritical,
                                       int effectId, CharacterStats charInfo,
                                       Combatant effectMode, EventList listEvent) {
        boolean bEffect = false;
        boolean bShow = true;
        boolean buffed = true;

        try {
            prepareSkill(listEvent);
            Vector vecExp = new Vector();

            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;

                if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    switch (target.kind) {
                        case 1:
                        case 4:
                            // buffed makes the kind 1/4 announcement and its effect happen at most
                            // once per call, however many such entries arrive.
                            if (buffed) {
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                sendSkillMessage(ISFramework.getString("skill_goddessbless_buff"), effectId, true);
                                bEffect = true;
                                buffed = false;
                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                            }
                            break;
                        case 2:
                            boolean isFirstTarget = true;
                            // vecExp is shared by kinds 2 and 5. A target already handled under
                            // either kind gets no further message or effect, whichever kind the
                            // later entry has.
                            for (int k = 0; k < vecExp.size(); k++) {
                                if (((Integer) vecExp.get(k)).intValue() == nowTarget) {
                                    isFirstTarget = false;
                                }
                            }
                            if (isFirstTarget) {
                                sendSkillMessage(formatCastOn(target.target.getName(), charInfo.getName()), effectId, true);
                                bEffect = true;

                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                                vecExp.add(Integer.valueOf(nowTarget));
                            }
                            break;
                        case 5:
                            boolean isFirstTarget2 = true;
                            for (int k = 0; k < vecExp.size(); k++) {
                                if (((Integer) vecExp.get(k)).intValue() == nowTarget) {
                                    isFirstTarget2 = false;
                                }
                            }
                            if (isFirstTarget2) {
                                bEffect = true;

                                if (charInfo.getStep() != 0) {
                                    EffectManager.getInstance().playEffect(charInfo, "effect_5004.d4d", target.target.getPosition(), target.target.getPosition(), effectId);
                                }
                                vecExp.add(Integer.valueOf(nowTarget));
                            }
                            break;
                        // The continue skips the area effect check, so kind 0 and unknown kinds
                        // never trigger or use up the one area effect.
                        default:
                            // kind 0 and unknown kinds show no area effect
                            continue;
                    }
                    // The area effect plays only once per call, centred on the source of the first
                    // entry that reaches here. A duplicate kind 2 or 5 target or a spent kind 1/4
                    // buff still counts, because those cases break rather than continue.
                    if (charInfo.getStep() != 0 && bShow) {
                        EffectManager.getInstance().playAreaEffect(charInfo, target.source.getPosition(), target.source.getPosition(), Vector3.ZERO, new Vector3(6.0F, 1.0F, 6.0F), nowTarget, effectId);
                        bShow = false;
                    }
                }
            }
            if (bEffect)
                if (charInfo.getRating() != 0)
                    PacketSender.getInstance().send(charInfo, 0);

        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }

    public void useFalfeSummonSkill(boolean isAnimating, boolean isCritical,
                                    int effectId, CharacterStats charInfo,
                                    Combatant effectMode, EventList listEvent) {
        try {
            String summonName = ISFramework.getString("summon_falfe_name");
            String runSkill = "";
            int possTarget = 0;
            int summonSkillLevel = 0;
            int summonMpCost = 0;

            // First pass. The level, MP cost and possTarget must be known before the second pass
            // builds messages. If an entry kind repeats, the last one wins. possTarget stays 0
            // when no kind 37 entry exists.
            for (int i = 0; i < listEvent.entries.size(); i++) {
                switch (((EventList.EventEntry) listEvent.entries.get(i)).kind) {
                    case 13:
                        summonSkillLevel = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                        break;
                    case 19:
                        summonMpCost = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                        break;
                    case 37:
                        possTarget = ((EventList.EventEntry) listEvent.entries.get(i)).getTime();
                        break;
                }
            }
            // Levels 1 to 4 set step and rating. Any other level, including 0 when no kind 13
            // entry came, leaves runSkill empty and the step and rating unchanged, and only adds a
            // chat line.
            switch (summonSkillLevel) {
                case 1:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv1");
                    charInfo.setStep(3001);
                    charInfo.setRating(34);
                    break;
                case 2:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv2");
                    charInfo.setStep(5001);
                    charInfo.setRating(40);
                    break;
                case 3:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv3");
                    charInfo.setStep(5002);
                    charInfo.setRating(40);
                    break;
                case 4:
                    runSkill = ISFramework.getString("summon_falfe_skill_lv4");
                    charInfo.setStep(3003);
                    charInfo.setRating(40);
                    break;
                default:
                    ChatLog.getInstance().addMessage(8, 0, "ファルフェのスキルレベルが登録されていません。");
                    break;
            }
            // Set for every level, including unregistered ones.
            charInfo.setCount(2);
            boolean groupBattle = ActorRegistry.getInstance().isGroupBattle(listEvent.casterId);
            // Picked once per call. Group battle uses 1 and otherwise 2. This is passed to the
            // damage and heal popups below.
            byte effectType = groupBattle ? (byte) 1 : (byte) 2;
            boolean summonStarted = false;

            for (int i2 = 0; i2 < listEvent.entries.size(); i2++) {
                int targetId = ((EventList.EventEntry) listEvent.entries.get(i2)).targetId;
                int value = ((EventList.EventEntry) listEvent.entries.get(i2)).value;
                byte entryType = ((EventList.EventEntry) listEvent.entries.get(i2)).kind;
                EffectEntry target = createTarget(listEvent.casterId, targetId, (int) entryType);

                switch (entryType) {
                    case 1:
                    case 0:
                        // Entries whose target resolves to kind 0 get no popup, effect or hit
                        // registration.
                        if (target.kind == 0) continue;
                        boolean bLevelUp = hasType7Entry(targetId, listEvent);
                        boolean bCritical = hasType40Entry(targetId, listEvent);

                        switch (target.kind) {
                            case 4: // Heal
                            case 5: // Heal
                                if (groupBattle) {
                                    // The announcement appears only in group battle and only once,
                                    // just before the first heal, damage or MP line, whichever
                                    // entry comes first.
                                    if (!summonStarted) {
                                        sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                        summonStarted = true;
                                    }
                                    sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                                    DamageNotifier.getInstance().notifySummonRecovery(DamageNotifier.DamageType.SUMMONS_SKILL_RECOVERY, charInfo.getLevel(), summonSkillLevel, value);
                                }
                                // -16711936 is 0xFF00FF00 written as a signed int.
                                DamageEffect.showHeal(target.target.getPosition(), -16711936, value, effectId, effectType);
                                break;
                            case 11: // Attack
                                if (groupBattle) {
                                    if (!summonStarted) {
                                        sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                        summonStarted = true;
                                    }
                                    sendSkillMessage(formatDamageToFromMessage(summonName, target.target.getName(), value, bLevelUp, bCritical), 0, true);
                                    DamageNotifier.getInstance().notifySummonDamage(targetId, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, charInfo.getLevel(), summonSkillLevel, false, value);
                                }
                                DamageEffect.showDamage(target.target.getPosition(), value, effectId, effectType, bLevelUp, bCritical);
                                break;
                            case 12: // Kill
                                // A kill shows only the popup, with no chat line or notifier call,
                                // even in group battle.
                                DamageEffect.showDamage(target.target.getPosition(), value, effectId, (byte) 15, bLevelUp, bCritical);
                                break;
                        }

                        // Runs for every kind 0/1 entry whose target.kind is not 0, including
                        // kinds the switch above ignores. Kill entries are registered as hits too.
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                        ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        break;
                    case 3: // MP Restoration
                        // This overwrites the step chosen from the summon level for all later
                        // entries and for the packet sent at the end. It happens for every kind 3
                        // entry, even when value is not positive.
                        charInfo.setStep(5002);
                        if (value > 0) {
                            if (targetId == PlayerActor.getInstance().getTargetId()) {
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                            } else {
                                Combatant aTarget = ActorRegistry.getInstance().findActor(targetId);
                                if (aTarget != null) {
                                    target.target = aTarget;
                                    DamageEffect.showHeal(aTarget.getPosition(), -16711936, value, 200, (byte) 2);
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                }
                            }
                            // The heal line is built from target.target. If the actor was not
                            // found, that is still whatever createTarget returned.
                            if (groupBattle) {
                                if (!summonStarted) {
                                    sendSkillMessage(formatTargetUseExclamation(summonName, runSkill), 0, true);
                                    summonStarted = true;
                                }
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                            }
                        }
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                        ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        break;
                    case 38: // Restore HP(HP Restoration)
                        if (value > 0) {
                            // Three outcomes. The player is both possTarget and its own target: a
                            // plain heal line. Group battle: popup on the found actor, with no
                            // chat line. Otherwise, when the player is the target: a line naming
                            // possTarget's owner, or an empty name if that actor is not found.
                            if (targetId == possTarget && targetId == PlayerActor.getInstance().getTargetId()) {
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                sendSkillMessage(String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(value)), 0, true);
                            } else if (groupBattle) {
                                Combatant aTarget2 = ActorRegistry.getInstance().findActor(targetId);
                                if (aTarget2 != null) {
                                    target.target = aTarget2;
                                    DamageEffect.showHeal(aTarget2.getPosition(), -16711936, value, 200, effectType);
                                    DamageNotifier.getInstance().notifyRecovery(DamageNotifier.DamageType.SKILL_RECOVERY, listEvent.skillId, value);
                                }
                            } else if (targetId == PlayerActor.getInstance().getTargetId()) {
                                Monster aTarget3 = ActorRegistry.getInstance().findActor(possTarget);
                                String ownerName = aTarget3 != null ? aTarget3.getName() : "";
                                target.target = PlayerActor.getInstance();
                                PlayerActor.getInstance().showGreenText(value);
                                sendSkillMessage(String.format(ISFramework.getString("skill_log_heal"), ownerName, target.target.getName(), Integer.valueOf(value)), effectId, true);
                            }
                            // The effect for this heal always plays with step 5002 through
                            // skillStats. It is played only when value is positive, unlike kind 3.
                            CharacterStats skillStats = charInfo.copy();
                            skillStats.setStep(5002);
                            EffectManager.getInstance().playSkillEffect(skillStats, target.source.getPosition(), target.target.getPosition(), targetId, effectId);
                            ActorRegistry.getInstance().registerHit(listEvent.casterId, targetId, value, 0, charInfo.getLevel(), false);
                        }
                        break;
                }
            }

            // The MP cost line is shown only in group battle and only for a positive cost.
            if (summonMpCost > 0 && groupBattle) {
                sendSkillMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName(), Integer.valueOf(summonMpCost)), 0, true);
                DamageNotifier.getInstance().notifyMpCost(PlayerActor.getInstance().getTargetId(), summonMpCost, charInfo.getLevel());
            }
            // Unlike the other handlers, this sends whether or not anything was shown and whatever
            // the rating is.
            PacketSender.getInstance().send(charInfo, 0);
        } catch (Exception e) {
            // Only the skill id is sent. The exception itself is not passed on, and anything
            // already shown stays shown.
            NativeConnection.sendLog("skl = " + listEvent.skillId);
        }
    }

    public void applyBanderSnatchSkill(boolean isAnimating, boolean isCritical,
                                       int effectId, CharacterStats charInfo,
                                       Combatant effectMode, EventList listEvent) {
        try {
            prepareSkill(listEvent);
            Vector entryList = new Vector();
            boolean bEffect = false;
            boolean hasKind4 = false;
            boolean hasKind40 = false;
            boolean messageShown = false;

            for (int i = 0; i < listEvent.entries.size(); i++) {
                int nowTarget = ((EventList.EventEntry) listEvent.entries.get(i)).targetId;
                int effectVal = ((EventList.EventEntry) listEvent.entries.get(i)).value;
                byte effectType = ((EventList.EventEntry) listEvent.entries.get(i)).kind;
                // Each entry is appended before it is handled. The first kind 10 hit flushes
                // everything gathered so far, including itself, and clears the list. Entries after
                // that build up again but are never flushed in this method.
                entryList = appendEntry((EventList.EventEntry) listEvent.entries.get(i), entryList);

                // These flags only grow as the loop runs, so a damage entry sees kind 4 or kind 40
                // only when that entry comes at or before it in listEvent.entries. Later ones do
                // not change it.
                if (effectType == 4) {
                    hasKind4 = true;
                } else if (effectType == 40) {
                    hasKind40 = true;
                }

                if (effectType == 1) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    if (target.kind == 0) continue;
                    boolean bLevelUp = hasType7Entry(nowTarget, listEvent);

                    switch (target.kind) {
                        case 10:
                            // The first kind 10 hit announces the caster once. A kind 11 hit shown
                            // earlier sets messageShown, and then the flush never happens.
                            if (!messageShown) {
                                flushEntries(entryList);
                                entryList.clear();
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            sendSkillMessage(formatDamageMessage(target.target.getName(), effectVal, bLevelUp, hasKind40), effectId, true);
                            // bLevelUp or any kind 4 seen so far turns on the same popup flag.
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 1, bLevelUp || hasKind4, hasKind40);
                            DamageNotifier.getInstance().notifyDamage(nowTarget, DamageNotifier.DamageType.SKILL_DAMAGE, charInfo.getLevel(), false, effectVal);

                            // place the effect 10 units behind the target, facing away from the player
                            float playerRotation = PlayerActor.getInstance().getRotation().y;
                            Vector3 playerPos = PlayerActor.getInstance().getPosition().clone();
                            Vector3 landingPos = target.target.getPosition().clone();
                            // Angle in degrees from the target toward the player, measured from +z
                            // toward +x. With the player at (0,0,0) and the target at (0,0,5),
                            // atan2(0, -5) gives 180°, so sin is 0 and cos is -1 and the landing
                            // point becomes (0,0,15): 10 units past the target on the far side
                            // from the player.
                            double angle = Math.toDegrees(Math.atan2(playerPos.x - landingPos.x, playerPos.z - landingPos.z));
                            double distance = 10.0F;
                            landingPos.x = (float) (landingPos.x - Math.sin(Math.toRadians(angle)) * distance);
                            landingPos.z = (float) (landingPos.z - Math.cos(Math.toRadians(angle)) * distance);
                            Vector3 effectPos = target.source.getPosition().clone();
                            adjustEffectPosition(effectPos, landingPos);
                            ActorRegistry.getInstance().spawnEffect(listEvent.casterId, 500, SkillEffect.EffectType.EFFECT_BANDER_SNATCH, effectPos, 10.0F, (float) angle);
                            // Puts back the player position and yaw that were read before the
                            // effect was placed, so placing the effect leaves the player where and
                            // how it stood.
                            PlayerActor.getInstance().setPosition(playerPos);
                            PlayerActor.getInstance().setRotation(playerRotation);
                            break;
                        case 11:
                            if (!messageShown) {
                                sendSkillMessage(formatTargetUseExclamation(target.source.getName(), charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            sendSkillMessage(formatDamageToFromMessage(target.source.getName(), target.target.getName(), effectVal, bLevelUp, hasKind40), effectId, true);
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 2, bLevelUp || hasKind4, hasKind40);
                            break;
                        case 12:
                            DamageEffect.showDamage(target.target.getPosition(), effectVal, effectId, (byte) 15, bLevelUp || hasKind4, hasKind40);
                            bEffect = true;
                            break;
                    }

                    // Every kind 1 entry with a nonzero target.kind plays this step 7099 effect,
                    // even when the kind matched no case above.
                    CharacterStats skillStats = charInfo.copy();
                    skillStats.setStep(7099);
                    EffectManager.getInstance().playSkillEffect(skillStats, target.source.getPosition(), target.target.getPosition(), nowTarget, effectId);
                } else if (effectType == 0) {
                    EffectEntry target = createTarget(listEvent.casterId, nowTarget, (int) effectType);
                    if (target.kind == 0) continue;

                    switch (target.kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            if (!messageShown) {
                                sendSkillMessage(formatUseSkillExclamation(charInfo.getName()), effectId, true);
                                bEffect = true;
                                messageShown = true;
                            }
                            break;
                        case 9:
                            bEffect = true;
                            break;
                    }
                    if (charInfo.getStep() != 0) {
                        EffectManager.getInstance().playSkillEffect(charInfo, target.source.getPosition(), target.target.getPosition(), nowTarget, effectId);
                    }
                } else if (effectType == 3 && nowTarget != listEvent.casterId) {
                    Combatant aTarget = ActorRegistry.getInstance().findActor(nowTarget);
                    if (charInfo.getStep() != 0) {
                        if (aTarget != null) {
                            EffectManager.getInstance().playSkillEffect(charInfo, aTarget.getPosition(), aTarget.getPosition(), nowTarget, effectId);
                        } else if (PlayerActor.getInstance().getTargetId() == nowTarget) {
                            EffectManager.getInstance().playSkillEffect(charInfo, PlayerActor.getInstance().getPosition(), PlayerActor.getInstance().getPosition(), nowTarget, effectId);
                        }
                    }
                }
            }
            // The packet goes out only if some entry set bEffect and the rating is nonzero.
            if (bEffect) {
                if (charInfo.getRating() != 0) {
                    PacketSender.getInstance().send(charInfo, 0);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, "skl = " + listEvent.skillId);
        }
    }
}

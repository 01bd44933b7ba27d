package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.math.Vector3;
import game.battle.Combatant;
import game.battle.PlayerActor;
import app.core.ErrorLogger;
import app.net.PacketSender;
import app.actor.ActorRegistry;
import java.util.Vector;

public class SkillEffectApplier {

    /**
     * Result of createTarget: the source and target combatants of one entry and its kind. Callers
     * skip any entry whose kind is 0.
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
     * Posts the header lines for each type 0 entry and plays its effect. The status is sent once
     * at the end.
     */
    public void playMadTeaParty(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n3 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 5: {
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        // The extra line appears here only while BattleEffectHandler's flag is
                        // set. Kind 1 always adds it.
                        if (BattleEffectHandler.getInstance().getFlagState()) {
                            this.sendSkillMessage(ISFramework.getString("skill_mad_tea_party"), n, true);
                        }
                        bl3 = true;
                        break;
                    }
                    case 9: {
                        bl3 = true;
                        break;
                    }
                    case 1: {
                        this.sendSkillMessage(this.formatUseSkillExclamation(characterStats.getName()), n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_mad_tea_party"), n, true);
                        bl3 = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A step of 0 skips only the visual effect. The messages and the status flag for
                // this entry are already handled.
                if (characterStats.getStep() == 0) continue;
                NativeConnection.prepareEffect();
                // When findPosition returns null, the effect falls back to the target combatant's
                // position.
                Vector3 vector3 = EffectManager.getInstance().findPosition(n2, characterStats.getLevel(), 0);
                if (vector3 != null) {
                    EffectManager.getInstance().showEffect(characterStats, effectEntry.source.getPosition(), vector3, n2, n);
                    continue;
                }
                EffectManager.getInstance().showEffect(characterStats, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // Status is sent only after a kind 1, 5 or 9 entry and only with a non-zero rating,
            // always with 0 as the second argument.
            if (bl3) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().sendStatus(characterStats, 0);
                }
            }
        }
        catch (Exception exception) {
            // Any exception ends the handler, and the remaining entries are not processed. The
            // skill name is attached to the log.
            ErrorLogger.log(exception, "skl = " + skillData.name);
        }
    }

    public void playFearHoutBuff(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                SkillData.SkillEntry skillEntry = (SkillData.SkillEntry) skillData.entries.get(i);
                int n2 = ((SkillData.SkillEntry)skillData.entries.get(i)).targetId;
                int n3 = ((SkillData.SkillEntry)skillData.entries.get((int)i)).value;
                byte by = ((SkillData.SkillEntry)skillData.entries.get((int)i)).type;
                if (skillEntry.type == 13) {
                    int n4 = ((SkillData.SkillEntry)skillData.entries.get((int)i)).value;
                }
                // bl3 is set if any type 0 entry aims at the player's current target with a value
                // of at least 2. It decides whether the buff line is shown in the second pass.
                if (by != 0 || n2 != PlayerActor.getInstance().getTargetId() || n3 < 2) continue;
                bl3 = true;
            }
            boolean bl4 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n5 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n6 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n5, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 5: 
                    case 4: {
                        // bl4 lets kinds 4 and 5 post their header only for the first such entry.
                        // Kind 1 posts on every entry.
                        if (bl4) break;
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        if (bl3) {
                            this.sendSkillMessage(ISFramework.getString("skill_fearHout_buff"), n, true);
                        }
                        bl4 = true;
                        break;
                    }
                    case 1: {
                        String string = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        if (bl3) {
                            this.sendSkillMessage(ISFramework.getString("skill_fearHout_buff"), n, true);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Plays for every entry with a non-zero kind, unmatched kinds included, using the
                // target's position as both start and end.
                EffectManager.getInstance().showEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n5, n);
            }
            // Sent on every call, even when no entry matched, and with n rather than 0 as the
            // second argument.
            PacketSender.getInstance().sendStatus(characterStats, n);
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.name);
        }
    }

    public void playStarkBuff(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n3 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    case 7: 
                    case 4: {
                        String string = effectEntry.source.getName2();
                        this.sendSkillMessage(this.formatTargetUseExclamation(string, characterStats.getName()), n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_stark_buff"), n, true);
                        break;
                    }
                    case 3: {
                        // The cast-on line takes the target's name first and the caster's name
                        // second.
                        String string = String.format(ISFramework.getString("format_skill_cast_on"), effectEntry.target.getName2(), characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        break;
                    }
                    case 1: {
                        String string = this.formatUseSkillExclamation(characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        this.sendSkillMessage(ISFramework.getString("skill_stark_buff"), n, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Plays for every entry with a non-zero kind, including kinds with no message.
                EffectManager.getInstance().showEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // Sent on every call, whichever kinds were seen, always with 0.
            PacketSender.getInstance().sendStatus(characterStats, 0);
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.name);
        }
    }

    public void playDemeritSummon(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            this.prepareSkill(skillData);
            boolean bl3 = false;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n2 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n3 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                if (by != 0) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n2, (int)by);
                if (effectEntry.kind == 0) continue;
                switch (effectEntry.kind) {
                    // Kinds 9 and 5 add no message but still mark the status to be sent.
                    case 9: 
                    case 5: {
                        bl3 = true;
                        break;
                    }
                    case 1: {
                        String string = this.formatSummonUseSkillExclamation(characterStats.getName());
                        this.sendSkillMessage(string, n, true);
                        // The two demerit notes go straight to chat log channel 8 rather than
                        // through sendSkillMessage.
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
                        bl3 = true;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // A step of 0 skips only the effect. The status rule below still applies.
                if (characterStats.getStep() == 0) continue;
                EffectManager.getInstance().showEffect(characterStats, effectEntry.target.getPosition(), effectEntry.target.getPosition(), n2, n);
            }
            // As in playMadTeaParty, status is sent only after a kind 1, 5 or 9 entry and a
            // non-zero rating.
            if (bl3) {
                if (characterStats.getRating() != 0) {
                    PacketSender.getInstance().sendStatus(characterStats, 0);
                }
            }
        }
        catch (Exception exception) {
            ErrorLogger.log(exception, "skl = " + skillData.name);
        }
    }

    public void playMagicBlade(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            String string;
            boolean bl3;
            boolean bl4;
            int n2;
            // There are two passes. The first reads the element and both damage flags, and the
            // second shows the hits, so the flags apply to every hit wherever their entries sit in
            // the list.
            Vector vector = new Vector();
            vector.clear();
            int n3 = 0;
            boolean bl5 = false;
            // Starts as the caster's name. A type 3 entry replaces it with the element's name,
            // which then stands in for the caster in the headers.
            string = characterStats.getName();
            this.prepareSkill(skillData);
            bl4 = false;
            bl3 = false;
            n2 = 0;
            // type 3 picks the blade's element, type 7 and type 40 set the two damage flags
            for (int i = 0; i < skillData.entries.size(); ++i) {
                boolean bl6;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                switch (by) {
                    case 7: {
                        bl3 = true;
                        bl6 = bl4;
                        break;
                    }
                    case 3: {
                        int n5 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                        switch (n5) {
                            case 1: {
                                string = ISFramework.getString("magic_blade_fire");
                                // Each element sets its own n2. Further down it is passed to
                                // NativeConnection.getCharacterStats to get the stats for the
                                // second effect.
                                n2 = 1001;
                                break;
                            }
                            case 2: {
                                string = ISFramework.getString("magic_blade_water");
                                n2 = 2001;
                                break;
                            }
                            case 3: {
                                string = ISFramework.getString("magic_blade_wind");
                                n2 = 3001;
                                break;
                            }
                            case 4: {
                                string = ISFramework.getString("magic_blade_earth");
                                n2 = 4001;
                            }
                        }
                        bl6 = bl4;
                        break;
                    }
                    case 40: {
                        bl6 = true;
                        break;
                    }
                    default: {
                        bl6 = bl4;
                    }
                }
                // Every case except 40 carries bl4 over unchanged, so once a type 40 entry is seen
                // the flag stays set for all hits. bl3 likewise stays set after a type 7 entry.
                bl4 = bl6;
            }
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n6 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n7 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                // Every entry of every type passes through appendSkillMessages before the type
                // switch. Spellburst and judgement lines are queued even from entries that deal no
                // damage.
                vector = this.appendSkillMessages((SkillData.SkillEntry) skillData.entries.get((int)i), vector);
                switch (by) {
                    case 1: {
                        EffectEntry effectEntry = this.createTarget(skillData.casterId, n6, by);
                        if (effectEntry.kind == 0) break;
                        switch (effectEntry.kind) {
                            case 10: {
                                if (n3 == 0) {
                                    // Queued lines are sent only here, on the first kind 10 hit,
                                    // and they print just before the use-skill header. A cast
                                    // whose hits are all kind 11 or 12 never prints them.
                                    this.sendAll(vector);
                                    vector.clear();
                                    n3 = 1;
                                    this.sendSkillMessage(this.formatUseSkillExclamation(string), n, true);
                                }
                                this.sendSkillMessage(this.formatDamageMessage(effectEntry.target.getName2(), n7, bl3, bl4), n, true);
                                DamageEffect.show(effectEntry.target.getPosition(), n7, n, (byte)1, bl3, bl4);
                                DamageNotifier.getInstance().notifyDamage(n6, DamageNotifier.DamageType.SKILL_DAMAGE, characterStats.getLevel(), bl3, n7);
                                break;
                            }
                            case 11: {
                                // n3 is shared with the kind 10 branch, so whichever kind comes
                                // first decides the header. This branch does not send the queued
                                // lines.
                                if (n3 == 0) {
                                    n3 = 1;
                                    this.sendSkillMessage(this.formatTargetUseExclamation(effectEntry.source.getName2(), string), n, true);
                                }
                                this.sendSkillMessage(this.formatDamageToFromMessage(effectEntry.source.getName2(), effectEntry.target.getName2(), n7, bl3, bl4), n, true);
                                DamageEffect.show(effectEntry.target.getPosition(), n7, n, (byte)2, bl3, bl4);
                                break;
                            }
                            case 12: {
                                DamageEffect.show(effectEntry.target.getPosition(), n7, n, (byte)15, bl3, bl4);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // bl5 limits the status packet, the projectile effect and the element
                        // effect to the first type 1 entry whose kind is non-zero. That holds even
                        // when the kind matched no case above.
                        if (bl5) break;
                        PacketSender.getInstance().sendStatus(characterStats, n);
                        EffectManager.getInstance().spawnEffect(characterStats.getStep(), characterStats.getWidth(), 2, combatant.getPosition(), effectEntry.target.getPosition(), new Vector3(0.0f, combatant.getOffset().y, 0.0f), n, -1.0f);
                        // n2 stays 0 when no type 3 entry held a value from 1 to 4. Then no
                        // element effect is shown, and string still holds the caster's name.
                        if (n2 != 0) {
                            CharacterStats characterStats2 = NativeConnection.getCharacterStats(n2);
                            if (characterStats2 != null) {
                                EffectManager.getInstance().showEffect(characterStats2, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n6, n);
                            }
                        }
                        bl5 = true;
                        break;
                    }
                }
            }
        }
        catch (Exception exception) {
            // Only the skill name is logged here, and the exception itself is not passed on.
            NativeConnection.logError("skl = " + skillData.name);
        }
    }

    /**
     * For type 4 and type 20 entries aimed at the player's current target, adds a line to the
     * given vector and returns that same vector. Other types leave it unchanged.
     */
    public Vector appendSkillMessages(SkillData.SkillEntry skillEntry, Vector vector) {
        int n = skillEntry.targetId;
        byte by = skillEntry.type;
        switch (by) {
            case 4: {
                if (n != PlayerActor.getInstance().getTargetId()) break;
                vector.add(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), ISFramework.getString("skill_spellburst")));
                break;
            }
            case 20: {
                if (n != PlayerActor.getInstance().getTargetId()) break;
                String string = ISFramework.getString("judgement_power_up_skill");
                vector.add(string);
                break;
            }
        }
        return vector;
    }

    public void playBabyWolfSummon(boolean bl, boolean bl2, int n, CharacterStats characterStats, Combatant combatant, SkillData skillData) {
        try {
            int n3 = 0;
            String string = ISFramework.getString("summon_baby_wolf_name");
            String string2;
            int n4 = 0;
            // type 13 carries the summon's skill level, type 19 its MP cost
            for (int i = 0; i < skillData.entries.size(); ++i) {
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                switch (by) {
                    case 13: {
                        n4 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                        break;
                    }
                    case 19: {
                        n3 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                        break;
                    }
                }
            }
            // The skill level picks the ability name and the step and rating written into
            // characterStats. Those values are then used by showEffect and sendStatus below.
            switch (n4) {
                case 1: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv1");
                    characterStats.setStep(7002);
                    characterStats.setRating(12);
                    break;
                }
                case 2: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv2");
                    characterStats.setStep(6);
                    characterStats.setRating(71);
                    break;
                }
                case 3: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv3");
                    characterStats.setStep(2001);
                    characterStats.setRating(32);
                    break;
                }
                case 4: {
                    string2 = ISFramework.getString("summon_baby_wolf_skill_lv4");
                    characterStats.setStep(2002);
                    characterStats.setRating(38);
                    break;
                }
                default: {
                    // An unknown or missing level posts a fixed chat line and returns before any
                    // effect, message or status packet.
                    ChatLog.getInstance().addMessage(8, 0, "ベビーウルフのスキルレベルが登録されていません。");
                    return;
                }
            }
            characterStats.setCount(2);
            // Only a caster found in ActorRegistry gets chat lines and damage notices. Otherwise a
            // kind 11 hit shows just the damage popup, with style 2 instead of 1.
            boolean bl4 = ActorRegistry.getInstance().isRegistered(skillData.casterId);
            int n5 = 0;
            int n6 = 0;
            for (int i = 0; i < skillData.entries.size(); ++i) {
                int n7 = ((SkillData.SkillEntry) skillData.entries.get(i)).targetId;
                int n8 = ((SkillData.SkillEntry) skillData.entries.get(i)).value;
                byte by = ((SkillData.SkillEntry) skillData.entries.get(i)).type;
                if (by != 1) continue;
                EffectEntry effectEntry = this.createTarget(skillData.casterId, n7, (int)by);
                if (effectEntry.kind == 0) continue;
                // The damage flags are looked up for each target here. playMagicBlade sets them
                // once for the whole cast.
                boolean bl5 = this.hasType7Entry(n7, skillData);
                boolean bl6 = this.hasType40Entry(n7, skillData);
                switch (effectEntry.kind) {
                    case 11: {
                        int n9;
                        if (bl4) {
                            if (n5 == 0) {
                                n5 = 1;
                                // Every message in this handler is sent with 0 as its second
                                // argument, not n.
                                this.sendSkillMessage(this.formatTargetUseExclamation(string, string2), 0, true);
                            }
                            this.sendSkillMessage(this.formatDamageToFromMessage(string, effectEntry.target.getName2(), n8, bl5, bl6), 0, true);
                            DamageNotifier.getInstance().notifySummonDamage(n7, DamageNotifier.DamageType.SUMMONS_SKILL_DAMAGE, characterStats.getLevel(), n4, false, n8);
                            n9 = 1;
                        } else {
                            n9 = 2;
                        }
                        DamageEffect.show(effectEntry.target.getPosition(), n8, n, (byte)n9, bl5, bl6);
                        break;
                    }
                    case 12: {
                        DamageEffect.show(effectEntry.target.getPosition(), n8, n, (byte)15, bl5, bl6);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                EffectManager.getInstance().showEffect(characterStats, effectEntry.source.getPosition(), effectEntry.target.getPosition(), n7, n);
                // n6 lets only the first type 1 entry with a non-zero kind be recorded in
                // ActorRegistry. Later hits still show their effects.
                if (n6 != 0) continue;
                ActorRegistry.getInstance().addSkillEntry(skillData.casterId, n7, n8, 0, characterStats.getLevel(), false);
                n6 = 1;
            }
            // A cost of 0 or less, or a caster not in ActorRegistry, shows no MP line.
            if (n3 > 0 && bl4) {
                String string4 = String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance().getName2(), n3);
                this.sendSkillMessage(string4, 0, true);
                DamageNotifier.getInstance().showMpCost(PlayerActor.getInstance().getTargetId(), n3, characterStats.getLevel());
            }
            PacketSender.getInstance().sendStatus(characterStats, 0);
        }
        catch (Exception exception) {
            NativeConnection.logError("skl = " + skillData.name);
        }
    }

}

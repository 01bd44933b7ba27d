package game.battle;

import app.core.AssetPaths;
import app.core.FrameTimer;
import app.core.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.skill.BattleEffectHandler;
import app.skill.CharaDataManager;
import app.skill.ExpTable;
import app.skill.PlayerState;
import app.skill.PartyMember;
import app.skill.StatusEffects;
import app.skill.Item;
import app.skill.ItemManager;

import app.ui.party.EffectManager;
import app.ui.party.ChatLog;

import app.config.ConfigManager;
import field.FieldArea;

import app.math.TouchPoint;
import app.math.Vector3;

import app.monster.BattleSession;
import app.monster.MonsterManager;

import app.net.PacketSender;

import app.relic.GameHolder;

import app.actor.ActorRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PlayerActor extends Combatant {
    private int effectId;
    private TouchPoint moveVector;
    private boolean blockMove;
    public static int[] jumpTable;
    private int targetId;
    private PlayerData activeSkillInfo;
    private StatusEffects effects;
    private int actionId;
    private ModelView character;
    private int attackRange;
    private ArrayList actionList;
    private FieldArea fieldArea;
    private int selectedIndex;
    private int lastMotion;
    /**
     * Nine equip slot entries; onAttacked reads slot 2 to find the item used for reach.
     */
    private int equipSlots[] = new int[9];
    private int equipLevel = -1;
    public short armorPower;
    public short defense;
    public short guard;
    public short agility;
    public short speedBonus;
    public short resistance;
    public short castSpeed;
    public short evasion;
    private boolean autoMove = true;
    private boolean canMove = true;
    private int attackStyle = 3;
    private int attackMode = 1;
    private int lastAnim = -1;
    private int chargeTimer = 0;
    private int attackCooldown2 = 0;
    private int attackCooldownMax = 0;
    private int attackCooldownBase = 2000;
    private int attackTimer = 0;
    private int attackTimerMax = 0;
    private int castLockTimer = 0;
    private int actionTimer = 0;
    private LinkedList actionQueue = new LinkedList();
    private int attackCount = 0;
    public Map familiarGauges = new HashMap<>();

    /**
     * Current and max gauge of one familiar. Entries are stored in familiarGauges under the
     * familiar's monster id, and the 7488 check reads them.
     */
    public static class Gauge {
        public int max;
        public int current;
    }

    /**
     * Returns false after posting a chat explanation when the skill's resource or state
     * requirement is not met. Ids without a case are always allowed, and index is only used by the
     * familiar and tactics cases.
     */
    public boolean canUseSkill(int skillId, int index) {
        int stunTime = getStunTime();
        int jobLevelValue = getJobLevelValue();
        // Boxed values are passed to String.format as the requirement shown in the message.
        Integer hundred = 100;
        Integer fifty = 50;
        switch (skillId) {
            case 5006:
                if (BattleEffectHandler.getInstance().hasReviveBlock()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_not_revive")));
                    return false;
                }
                return true;
            case 7099:
            case 7453:
                if (BattleEffectHandler.getInstance().countActiveUnits() == 0) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                    return false;
                }
                return true;
            case 7323:
                if (BattleEffectHandler.getInstance().getTurnCount() < 25) {
                    String message = String.format(ISFramework.getString("skill_summon_required_soul_power"), Integer.valueOf(25));
                    ChatLog.getInstance().addMessage(8, 0, message);
                    return false;
                }
                if (ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                return true;
            case 7326:
                if (!ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_summoned_monster"));
                    return false;
                }
                return true;
            case 7327:
                // Integer division: a value of 1000 gives a threshold of 250, so stunTime must be
                // at least 251. This check runs before the summon check, so its message takes
                // precedence.
                if (stunTime <= jobLevelValue / 4) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_not_enough_hp"));
                    return false;
                }
                if (!ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_summoned_monster"));
                    return false;
                }
                return true;
            case 7328:
                if (BattleEffectHandler.getInstance().getTurnCount() < 50) {
                    String message = String.format(ISFramework.getString("skill_summon_required_soul_power"), fifty);
                    ChatLog.getInstance().addMessage(8, 0, message);
                    return false;
                }
                if (ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                return true;
            case 7330:
                if (BattleEffectHandler.getInstance().getTurnCount() < 100) {
                    String message = String.format(ISFramework.getString("skill_summon_required_soul_power"), hundred);
                    ChatLog.getInstance().addMessage(8, 0, message);
                    return false;
                }
                if (ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                return true;
            case 7332:
                {
                    // The skill passes only when the area is not restricted and this actor has no
                    // active 7332 effect.
                    int effectFound = EffectManager.getInstance().findEffect(getInstance().getTargetId(), 7332, 0) != null ? 1 : 0;
                    if (!ConfigManager.getInstance().isRestricted() && effectFound == 0) {
                        return true;
                    }
                    // Some refusals show a message only while canMove is true, and setUseMessages
                    // controls that; the skill is refused either way.
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }
                    return false;
                }
            case 7384:
                if (EffectManager.getInstance().findEffect(getInstance().getTargetId(), 7384, 0) != null) {
                    if (canMove) {
                        String skillName = NativeConnection.getSkillInfo(skillId).getName();
                        ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_not_multiple"), skillName));
                    }
                    return false;
                }
                return true;
            case 7385:
                // At least one of these eight reserved entries must exist. After that come the
                // combat check and the town-or-house check, and their order decides which message
                // the player sees.
                if (BattleEffectHandler.getInstance().findReserved(9008) == null && BattleEffectHandler.getInstance().findReserved(5006) == null
                        && BattleEffectHandler.getInstance().findReserved(7033) == null && BattleEffectHandler.getInstance().findReserved(7054) == null
                        && BattleEffectHandler.getInstance().findReserved(7076) == null && BattleEffectHandler.getInstance().findReserved(7055) == null
                        && BattleEffectHandler.getInstance().findReserved(7200) == null && BattleEffectHandler.getInstance().findReserved(7052) == null) {
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }
                    return false;
                }
                if (MonsterManager.getInstance().isInCombat()) {
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use_in_combat"));
                    }
                    return false;
                }
                if (!ConfigManager.getInstance().isInTown() && !ConfigManager.getInstance().isInHouse()) {
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("crysta_extract_cannot"));
                    }
                    return false;
                }
                return true;
            case 7398:
            case 7399:
            case 7400:
            case 7476:
                if (ActorRegistry.getInstance().countSummons(effectId) < getInstance().getMaxFamiliars()) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("can_not_summond"));
                return false;
            case 7402:
            case 7404:
            case 7405:
            case 7406:
            case 7472:
                // Here index is 1-based: index 1 looks up summon slot 0.
                if (ActorRegistry.getInstance().getSummon(effectId, index - 1) != null) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_exist_target_familiar"));
                return false;
            case 7407:
            case 7416:
                if (ActorRegistry.getInstance().countSummons(effectId) > 0) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                return false;
            case 7415:
                if (GameHolder.getInstance().getPlayer().getPoisonBladeCount() < 5) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_deadly_poison_blade"));
                    return false;
                }
                return true;
            case 7418:
                if (!BattleEffectHandler.getInstance().hasPendingEffect()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_recast")));
                    return false;
                }
                if (BattleEffectHandler.getInstance().hasCastSkill()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("skill_power_up")));
                    return false;
                }
                return true;
            case 7419:
                if (BattleEffectHandler.getInstance().isExerciseBlocked()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                return true;
            case 7420:
            case 7458:
                // When the selection is someone other than this actor, the skill is allowed only
                // for a party member, and no message is shown. The self-blocked check applies only
                // when the actor targets itself.
                if (TargetSelector.getInstance().getSelectedId() != effectId) {
                    return PlayerState.getInstance().getParty().findMember(TargetSelector.getInstance().getSelectedId()) != null;
                }
                if (BattleEffectHandler.getInstance().isSelfBlocked()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                return true;
            case 7424:
                if (!ActorRegistry.getInstance().hasSummon(getTargetId()) && !BattleEffectHandler.getInstance().hasGoma()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                    return false;
                }
                return true;
            case 7425:
                if (BattleEffectHandler.getInstance().getDelay() < 1) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_necromance_insufficient"));
                    return false;
                }
                return true;
            case 7429:
                if (getInstance().getMp() < 1000) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_skill_mp"));
                    return false;
                }
                return true;
            case 7430:
                if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_recast")));
                    return false;
                }
                return true;
            case 7433:
                if (BattleEffectHandler.getInstance().getStarArts() < 10) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_star_arts"));
                    return false;
                }
                return true;
            case 7434:
                if (getInstance().getMp() < 1000) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_skill_mp"));
                    return false;
                }
                return true;
            case 7435:
            case 7441:
                {
                    int songCount = BattleEffectHandler.getInstance().countActiveUnits();
                    // The HP cost is 1% of the job level value, truncated, plus the song cost for
                    // each active song. 5000, a song cost of 10 and 3 songs give 50 + 30 = 80, and
                    // current HP must then be above 80.
                    int hpCost = (int) (getInstance().getJobLevelValue() * 0.01F) + getInstance().getSongCost() * songCount;
                    if (songCount == 0) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                        return false;
                    }
                    if (getInstance().getCurrentHp() <= hpCost) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_hp"));
                        return false;
                    }
                    return true;
                }
            case 7436:
                {
                    int songCount = BattleEffectHandler.getInstance().countActiveUnits();
                    short songCost = getInstance().getSongCost();
                    if (songCount == 0) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                        return false;
                    }
                    // HP must be strictly greater than one song cost, whatever the number of
                    // songs.
                    if (getInstance().getCurrentHp() <= songCost) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_hp"));
                        return false;
                    }
                    return true;
                }
            case 7438:
                if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_recast")));
                    return false;
                }
                return true;
            case 7465:
                if (BattleEffectHandler.getInstance().getTurnCount() < 50) {
                    String message = String.format(ISFramework.getString("skill_summon_required_soul_power"), fifty);
                    ChatLog.getInstance().addMessage(8, 0, message);
                    return false;
                }
                if (!ActorRegistry.getInstance().hasSummon(getTargetId())) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                    return false;
                }
                return true;
            case 7466:
                if (BattleEffectHandler.getInstance().getTurnCount() < 100) {
                    String message = String.format(ISFramework.getString("skill_summon_required_soul_power"), hundred);
                    ChatLog.getInstance().addMessage(8, 0, message);
                    return false;
                }
                return true;
            case 7469:
                if (BattleEffectHandler.getInstance().hasDependence()) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_dependence"));
                return false;
            case 7474:
                if (BattleEffectHandler.getInstance().getLeadership() >= 50) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_leadership"));
                return false;
            case 7478:
                if (BattleEffectHandler.getInstance().isTired()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_tired")));
                    return false;
                }
                return true;
            case 7480:
                if (BattleEffectHandler.getInstance().hasTwilightRaid()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_twilightraid")));
                    return false;
                }
                return true;
            case 7483:
                if (BattleEffectHandler.getInstance().hasFaith()) {
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_faith"));
                return false;
            case 7486:
                if (BattleEffectHandler.getInstance().getBestieTrieb() < 50) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("lack_bestie_trieb"));
                    return false;
                }
                return true;
            case 7488:
                {
                    int maxFamiliars = getInstance().getMaxFamiliars();
                    int slot = 0;
                    boolean found;
                    // Look for a familiar that still has more than half of its HP
                    while (true) {
                        if (slot >= maxFamiliars) {
                            found = false;
                            break;
                        }
                        Familiar familiar = ActorRegistry.getInstance().getSummon(getInstance().getTargetId(), slot);
                        if (familiar != null) {
                            // The id is boxed as Integer so the lookup matches Integer keys; a
                            // Short or Long key would never equal an Integer entry.
                            Integer monsterId = (int) familiar.getMonsterId();
                            Gauge gauge = (Gauge) familiarGauges.get(monsterId);
                            // A familiar qualifies only while its current gauge is above half of
                            // max, rounded up. Max 7 gives a threshold of 4, so current must be at
                            // least 5; max 10 needs at least 6. Familiars with no gauge entry are
                            // skipped.
                            if (gauge != null && gauge.current > Math.ceil(gauge.max / 2.0F)) {
                                found = true;
                                break;
                            }
                        }
                        slot++;
                    }
                    if (!found) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent_consume_hp"));
                    }
                    return found;
                }
            case 7489:
                {
                    int maxFamiliars = getInstance().getMaxFamiliars();
                    int summonCount = 0;
                    for (int slot = 0; slot < maxFamiliars; slot++) {
                        if (ActorRegistry.getInstance().getSummon(getInstance().getTargetId(), slot) != null) {
                            summonCount++;
                        }
                    }
                    if (summonCount == 0) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                        return false;
                    }
                    // The cost is (30 - index * 5) points per summoned familiar. Index 2 with 3
                    // familiars needs 60 points, while index 0 needs 30 per familiar. From index 6
                    // on the cost is zero or below, so the check always passes.
                    if (BattleEffectHandler.getInstance().getTacticsPoints() >= (30 - index * 5) * summonCount) {
                        return true;
                    }
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_tactics_command"));
                    return false;
                }
            case 7492:
                if (BattleEffectHandler.getInstance().hasGoma()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_goma"));
                    return false;
                }
                if (!BattleEffectHandler.getInstance().hasDependence()) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_dependence"));
                    return false;
                }
                if (BattleEffectHandler.getInstance().getSacrificeCount() < 1) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_sacrifice_insufficient"));
                    return false;
                }
                if (BattleEffectHandler.getInstance().getDelay() < 1) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_necromance_insufficient"));
                    return false;
                }
                return true;
            case 7493:
                if (BattleEffectHandler.getInstance().hasFaith()) {
                    if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                        ChatLog.getInstance().addMessage(8, 0,
                                String.format(ISFramework.getString("skill_do_not_use_skill"),
                                ISFramework.getString("buff_category_recast")));
                        return false;
                    }
                    return true;
                }
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_faith"));
                return false;
            case 7506:
                if (BattleEffectHandler.getInstance().getAsuraRealm() < 50) {
                    ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_asurarealm_value"), fifty));
                    return false;
                }
                if (BattleEffectHandler.getInstance().hasOukaRanman()) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(ISFramework.getString("skill_do_not_use_skill"),
                            ISFramework.getString("buff_category_ouka_ranman")));
                    return false;
                }
                if (getInstance().getWeaponType() != 19) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                    return false;
                }
                return true;
            case 7510:
                if (!checkItemCount(18009, 1, ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                    return false;
                }
                return true;
            case 7515:
                if (getInstance().getMoney() < 100) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("zeninage_no_supina"));
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Clears the action timer as well as the combo timers that resetCombo resets.
     */
    public void resetCounters() {
        this.actionTimer = 0;
        this.resetCombo();
    }

    public int getTargetId2() {
        return this.targetId;
    }

    public String getName() {
        return CharaDataManager.getInstance().getName(super.getKind(), this.effectId);
    }

    public void stopAction() {
        if (this.character != null) {
            this.character.stop();
        }

    }

    public void issueCommand(int cmd) {
        // In local mode nothing is sent over the connection; only commands 2, 3 and 5 do anything,
        // and every other value is ignored.
        if (GameHolder.getInstance().getPlayer().isLocalMode()) {
            switch(cmd) {
                case 2:
                    this.setMotion(ModelView.SkillType.ATTACK.ordinal());
                    break;
                case 3:
                    this.character.playMotion(-1, ModelView.SkillType.KNOCK_DOWN.ordinal());
                    this.character.setSpeed(0.0F);
                    break;
                case 5:
                    this.setMotion(ModelView.SkillType.USE_SKILL.ordinal());
            }

        } else {
            // Online path. The position is sent before the motion code so the motion is paired
            // with the current x/z, and the same mapped code is then played locally.
            this.attackCount = 0;
            NativeConnection.playerMove(this.position.x, this.position.z);
            // Stance picks the motion code family: with stance 0, commands 0, 1 and 2 become 14,
            // 15 and 16; with any other stance they become 17, 18 and 19. Other command values
            // pass through unchanged, so command 5 is sent as 5 in either stance.
            cmd = this.getStance() != 0 ? (cmd != 0 ? (cmd != 1 ? (cmd == 2 ? 19 : cmd) : 18) : 17) : (cmd != 0 ? (cmd != 1 ? (cmd == 2 ? 16 : cmd) : 15) : 14);
            NativeConnection.sendMotion(cmd);
            this.character.playCommand(cmd);
        }
    }

    public void clearLockedTarget() {
        this.lastAnim = -1;
    }

    public int getAttackPower() {
        return ExpTable.getThreshold(this.getSpeed());
    }

    public void resumeAction() {
        if (this.character != null) {
            this.character.resume();
        }

    }

    public void setMoveTarget(float x, float y) {
        this.blockMove = true;
        this.setTarget(x, y);
    }

    public boolean isSpecialSkill(int skillId) {
        // This is a linear scan of the shared static table. jumpTable must be assigned before the
        // first call, or reading its length throws.
        for(int i = 0; i < jumpTable.length; ++i) {
            if (skillId == jumpTable[i]) {
                return true;
            }
        }

        return false;
    }

    public void resetAttackDelay() {
        this.actionId = 0;
    }

    public String getPlayerName() {
        return this.name;
    }

    public int getLevel() {
        return this.attackRange;
    }

    public void setUseMessages(int flag) {
        // Flag 0 turns these messages on; any other value turns them off.
        if (flag == 0) {
            this.canMove = true;
        } else {
            this.canMove = false;
        }

    }

    public void onAttacked(BattleSession session) {
        if (session != null) {
            // The queue holds at most 10 attacks; while it is full, further attacks are dropped
            // rather than replacing older ones.
            if (this.actionQueue.size() < 10) {
                this.actionQueue.addLast(new PlayerActor.SkillTimer(session.getId()));
            }

            // Retargeting and interrupting only happen when the current target is no longer a
            // known monster. Otherwise the attack is just queued.
            if (MonsterManager.getInstance().findMonster(this.targetId) == null) {
                Vector3 attackerPos = session.getPosition();
                int dx = (int)(this.position.x - attackerPos.x);
                int dz = (int)(this.position.z - attackerPos.z);
                // This is the squared horizontal distance, with each axis truncated to int first.
                // For example, dx 3 and dz 4 give 25.
                int distanceSq = dx * dx + dz * dz;
                Item weapon = ItemManager.getInstance().getItem(this.equipSlots[2]);
                // Reach is 2 with no item in equip slot 2. Otherwise it is the item cost plus
                // player bonus 11. The attacker radius is then added, so cost 3, bonus 1 and
                // radius 2 give 6.
                int range = (weapon == null ? 2 : weapon.getCost() + GameHolder.getInstance().getPlayer().getBonus(11)) + session.getRadius();
                boolean stop = false;
                boolean allowStop = true;

                // Take the attacker as target when it is within reach
                if (distanceSq <= range * range * 2 && !GameHolder.getInstance().isInEvent()) {
                    // In target mode 1 the on-screen selection also follows autoMove. In other
                    // modes the attacker is always selected, but targetId only changes when
                    // autoMove is on.
                    if (GameConfig.targetMode == 1) {
                        if (this.autoMove) {
                            this.targetId = session.getId();
                            TargetSelector.getInstance().select(session.getId(), 1);
                            TargetSelector.getInstance().setLocked(false);
                        }
                    } else {
                        if (this.autoMove) {
                            this.targetId = session.getId();
                        }

                        TargetSelector.getInstance().select(session.getId(), 1);
                        TargetSelector.getInstance().setLocked(false);
                    }
                }

                // In NORMAL mode the current action is requested again and the interrupt handling
                // below is skipped.
                if (this.character.getMode() == ModelView.MotionMode.NORMAL.ordinal()) {
                    this.requestMove(this.character.currentAction, -1);
                    return;
                }

                if (this.character.isMoving()) {
                    MotionTable.Entry.MoveStatus status = this.character.getMoveStatus();
                    if (status != null) {
                        // A cancelable move is cancelled outright, and that suppresses the extra
                        // STOP request, even when the move is also interruptible.
                        if (status.cancelable) {
                            this.character.cancel();
                            allowStop = false;
                        }

                        if (status.interruptible) {
                            stop = allowStop;
                        }
                    } else {
                        // With no move status, the move is always treated as interruptible.
                        stop = allowStop;
                    }

                    // STOP is only requested while the actor cannot act; otherwise the running
                    // action continues.
                    if (!this.canAct() && stop) {
                        this.requestMove(this.character.currentAction, ModelView.SkillType.STOP.ordinal());
                    }
                }
            }

        }
    }

    /**
     * targetId is cleared before STOP is requested, and the flush sends the queued packets at once
     * instead of waiting.
     */
    public void resetTarget() {
        this.targetId = -1;
        this.requestMove(-1, ModelView.SkillType.STOP.ordinal());
        int[] effectTypes = new int[]{1};
        EffectManager.getInstance().clearEffects(effectTypes, this.getTargetId());
        PacketSender.getInstance().flush();
    }

    /**
     * Remaps index codes 3, 10, 11, 12, 13 and 14 to slots 5, 4, 3, 6, 7 and 8; other values are
     * used as they are. So 3 and 5 both read slot 5, and 11 reads slot 3.
     */
    public int getSkillDamage(int index) {
        switch(index) {
            case 3:
                index = 5;
                break;
            case 10:
                index = 4;
                break;
            case 11:
                index = 3;
                break;
            case 12:
                index = 6;
                break;
            case 13:
                index = 7;
                break;
            case 14:
                index = 8;
        }

        // Only slots 0 to 9 are read. An index outside that range, or an empty slot, yields 0.
        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().getItem(this.getEquippedItemId(index));
            return item == null ? 0 : item.getItemId();
        } else {
            return 0;
        }
    }

    public short getSpeed() {
        return this.defense;
    }

    public void setMaxCombo(int state) {
        this.attackStyle = state;
    }

    public void showLevelUp(int level) {
        // A negative cap is made positive only in asset mode 1, so -100 becomes 100. In other
        // modes it stays negative and no level qualifies.
        int maxLevel = GameConfig.levelCap;
        if (maxLevel < 0 && AssetPaths.getMode() == 1) {
            maxLevel *= -1;
        }

        // Congratulates only on multiples of 10 up to the cap: a cap of 80 covers 10, 20 and so on
        // up to 80.
        if (level <= maxLevel && level % 10 == 0) {
            // The text is split so that each line becomes its own chat entry.
            String[] lines = ISFramework.splitLines(String.format(ISFramework.getString("level_up_congratulate"), Integer.valueOf(level)));

            for(int i = 0; i < lines.length; ++i) {
                ChatLog.getInstance().addMessage(0, 0, lines[i]);
            }
        }

    }

    public void resetCombo() {
        this.attackTimerMax = 0;
        this.castLockTimer = 0;
        this.attackTimer = 0;
    }

    public int getSkillRange(int index) {
        // Slots outside 0 to 9, or slots with no item, yield 0.
        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().getItem(this.getEquippedItemId(index));
            return item == null ? 0 : item.getOptions();
        } else {
            return 0;
        }
    }

    public PartyMember getMonsterData() {
        return PlayerState.getInstance().getRoster().findCharacter(this.effectId);
    }

    public void syncPosition(int x, int y) {
        // The owner is set before the position. Any nonzero sync mode records data, but
        // flushPending clears it only in mode 1.
        if (GameConfig.syncMode != 0) {
            this.activeSkillInfo.setOwner(this.effectId);
            this.activeSkillInfo.setPosition(x, y);
        }
    }

    public void flushPending() {
        if (GameConfig.syncMode == 1) {
            this.activeSkillInfo.clear();
        }

    }

    public String getSkillName(int index) {
        // An empty slot or an index out of range yields an empty name, not null.
        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().getItem(this.getEquippedItemId(index));
            return item == null ? "" : item.getName();
        } else {
            return "";
        }
    }

    public StatusEffects getEffects() {
        return this.effects;
    }

    public void clearMoveRequest() {
        // This only runs after setMoveTarget raised blockMove; it zeroes both the target and the
        // movement, and it does nothing when called twice.
        if (this.blockMove) {
            this.blockMove = false;
            this.setTarget(0.0F, 0.0F);
            this.moveToward(0.0F, 0.0F);
        }

    }

    public void setAttackMode(int mode) {
        this.attackMode = mode;
    }

    /**
     * One queued attack: the constructor receives the attacker's session id and stamps the frame
     * time at which the attack was queued.
     */
    private class SkillTimer {
        int id;
        double timestamp;

        public SkillTimer(int skillId) {
            this.id = skillId;
            this.timestamp = FrameTimer.getTime();
        }
    }
}

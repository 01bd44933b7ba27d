package game.battle;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.account.AccountManager;

import app.core.FrameTimer;
import app.core.GameConfig;

import app.config.ConfigManager;
import scene.GameSession;
import app.config.MoveController;

import app.skill.CharaDataManager;
import app.skill.EffectList;
import app.skill.Item;
import app.skill.ItemManager;
import data.Skill;
import data.SkillMaster;
import app.skill.SkillQueue;

import app.monster.BattleSession;
import app.monster.MonsterManager;

import app.relic.GameHolder;

import app.math.TouchPoint;
import app.math.Vector3;

import app.net.PacketSender;

import app.ui.party.CameraShake;
import app.ui.party.ChatLog;
import app.ui.party.DamageEffect;
import app.ui.party.DamageNotifier;
import app.ui.party.EffectManager;
import app.ui.party.MenuController;

import app.island.ServerStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combat actor for the local player. It holds the nine equipment slots, the stat fields and the
 * skill cast and charge timers, and it reports skill use through NativeConnection.
 */
public class PlayerActor extends Combatant {
    private static PlayerActor instance;
    private static int lastIndex = -1;
    public static int[] cachedIds;
    /**
     * Read once when the class is initialised, so later changes to GameConfig.skillSlotCount do
     * not reach this constant; a value of 0 disables equipBuff.
     */
    public static final int SKILL_SLOT_COUNT = GameConfig.skillSlotCount;
    private int hp;
    private int actionId;
    private int mp;
    public boolean canCast;
    private int attackRange;
    private boolean blockMove;
    private int attackCooldown;
    private Vector3 targetPos;
    private int skillTable;
    private int fp;
    public float moveSpeed;
    public short strength;
    public RelicItem autoState;
    public short agility;
    public short armorPower;
    public short magicPower;
    private List items;
    public short agility2;
    public short luck;
    public short luck2;
    public short attackPower;
    private CameraShake ownField;
    private double idleTime;
    public short defense;
    public short hitRate;
    public int critRate;
    public int cooldown;
    private int lastHitTime;
    public short castSpeedX;
    private ArrayList emotionIds;
    public short agility3;
    private MoveController moveController;
    public short resistance;
    public short guard;
    public short speedBonus;
    public short aimIndex;
    public short tempBonus;
    public short reserveBonus;
    public int attackValue;
    public int baseAttack;
    public int baseDefense;
    public short baseSpeed;
    public int skillPoints;
    public int pendingPoints;
    private int castFrames;
    private int skillDuration;
    private int skillPower;
    private int pendingValue;
    private int targetId;
    private int hitCount;
    int skillParam;
    public CharacterState character;
    private int attackPose;
    private ChatPanel animator;
    private int chargeFrames;
    private ChatPanel secondPanel;
    private boolean autoAttack;
    private int effectId;
    private SparseIntArray skillCooldowns;
    private Vector3 desiredPos;
    private TouchPoint moveVector;
    private float castProgress;
    private int hp2;
    private PlayerData activeSkillInfo;
    private int castTime;
    private EffectList effects;
    private int jobLevel;
    private int baseLevel;
    private SparseIntArray cooldowns;
    public boolean active = false;
    /**
     * Slot roles as used below: 0 is written by equipAccess, 1 by equipSkill, 4 by equipItem and 6
     * by equipBuff. A nonzero 3, 6 or 7 overrides the sub, main or armor model. reset writes slot
     * 2.
     */
    private int[] equipSlots = new int[9];
    private int[] accessSlots = null;
    private int selectedIndex = -1;
    private int equipLevel = -1;
    private ActionQueue.Entry lastAction = null;
    private boolean autoMove = true;
    private boolean canMove = true;
    private int attackStyle = 3;
    private int attackMode = 1;
    private int attackIndex = -1;
    private boolean inputLocked = false;
    private int attackerRole = -1;
    private SkillQueue buffEffect = null;
    public int chainCount = 0;
    private int combo = 0;
    public boolean dead = false;
    public int combo2 = 0;
    private int attackTimer = 0;
    private int attackTimerMax = 0;
    private int castLockTimer = 0;
    private int moveDelay = 0;
    private int actionTimer = 0;
    private int currentCastDuration = 0;
    private int actionDelay = 0;
    private int chargeTotal = 0;
    Skill pendingSkill = null;
    int skillTargetId = -1;
    private float moveSpeedScale = 0.0f;
    private boolean autoMode = true;
    public int lastSkillIndex = -1;
    private List pendingActions = new ArrayList<>();
    private Vector3 lastAim = null;
    public Map cache = new HashMap<>();

    public int[] getEquipSlots() {
        return this.equipSlots;
    }

    public int[] getAccessSlots() {
        return this.accessSlots;
    }

    /**
     * While accessSlots is null the stored index is forced back to -1, so a stale selection never
     * survives.
     */
    public int getSkillLevel() {
        if (this.getAccessSlots() != null) {
            return this.selectedIndex;
        }
        this.selectedIndex = -1;
        return this.selectedIndex;
    }

    /**
     * Same rule as getSkillLevel: with no accessSlots the level is reset to and reported as -1.
     */
    public int getEquipLevel() {
        if (this.getAccessSlots() != null) {
            return this.equipLevel;
        }
        this.equipLevel = -1;
        return this.equipLevel;
    }

    /**
     * Writes lastHitTime, not attackTimerMax; useSkill assigns attackTimerMax directly.
     */
    public void setAttackTimerMax(final int timerMax) {
        this.lastHitTime = timerMax;
    }

    /**
     * Returns equipSlots[0], the slot filled by equipAccess.
     */
    public int getHp() {
        return this.equipSlots[0];
    }

    public int getEquipSkill() {
        return this.equipSlots[1];
    }

    public int getItemEffect() {
        return this.skillTable;
    }

    public int getMoveMode() {
        return this.mp;
    }

    public int getMaxCast() {
        return this.jobLevel;
    }

    public int getBaseLevel() {
        return this.baseLevel;
    }

    public int getDexterity() {
        return this.equipSlots[4];
    }

    /**
     * Returns the hp field.
     */
    public int getMp() {
        return this.hp;
    }

    public short getStrength() {
        return this.strength;
    }

    public short getIntellect() {
        return this.armorPower;
    }

    public short getResistance() {
        return this.speedBonus;
    }

    public short getSpeedCount() {
        return this.attackPower;
    }

    public short getMagicPower() {
        return this.hitRate;
    }

    public short getLuckValue() {
        return this.luck;
    }

    public short getHitRate() {
        return this.resistance;
    }

    public short getEvasion() {
        return this.castSpeedX;
    }

    public short getVitality() {
        return this.magicPower;
    }

    public short getGuard() {
        return this.aimIndex;
    }

    public short getTempBonus() {
        return this.tempBonus;
    }

    public int getCooldown() {
        return this.cooldown;
    }

    /**
     * For cooldown >= 0 this cannot overflow, e.g. 0 gives Integer.MAX_VALUE. A negative cooldown
     * wraps, e.g. -1 gives Integer.MIN_VALUE. Larger cooldowns give smaller results.
     */
    public int getInvertedCooldown() {
        return Integer.MAX_VALUE - this.cooldown;
    }

    public int getCastDelayValue() {
        return this.castTime;
    }

    public int getStunTime() {
        return this.hp2;
    }

    public int getAttackerRole() {
        return this.attackerRole;
    }

    public int getActionId() {
        return this.actionId;
    }

    public int getCombo() {
        return this.combo;
    }

    /**
     * Re-times a charge already in progress while keeping the time already spent. The new total
     * never shrinks below the old one. Example: total 3000 with 1000 left means 2000 elapsed. A
     * new charge time of 4000 leaves 2000; a new time of 2500 keeps 3000 and leaves 1000.
     */
    public void continueCharge() {
        int total = this.chargeTotal;
        int remaining = this.actionDelay;
        int elapsed = total - remaining;
        // Nothing happens unless some delay is left and the re-timed delay is still positive.
        if (remaining > 0) {
            if ((this.chargeTotal = SkillMaster.getInstance().getChargeTime(this.pendingSkill, this.baseAttack)) < total) {
                this.chargeTotal = total;
            }
            if ((this.actionDelay = this.chargeTotal - elapsed) > 0) {
                int followSkill = 1;
                int[] flags = {1};
                EffectManager.getInstance().setFlags(flags, this.getActorId());
                PacketSender.getInstance().clear();
                this.playSkillEffect(this.pendingSkill, this.skillDuration, this.skillTargetId);
                // Effects are played for every skill type except 1; skill 7264 is the one
                // exception that still plays them.
                if (this.pendingSkill.getType() != 1 || this.pendingSkill.getId() == 7264) {
                    int skillId = this.pendingSkill.getId();
                    int value = SkillMaster.getInstance().getEffectValue(skillId, this.pendingSkill.getLevel(), this.pendingSkill.getRank());
                    Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
                    int onSelf;
                    // For these ids, aiming at the own actor marks the cast as self-targeted. Any
                    // other target sends the skill packet right away.
                    if (skillId == 7019 || skillId == 7023 || skillId == 7092 || skillId == 7096 || skillId == 9005) {
                        if (this.skillTargetId == getInstance().getActorId()) {
                            onSelf = 1;
                        } else {
                            PacketSender.getInstance().sendSkill(this.pendingSkill, 0);
                            onSelf = 0;
                        }
                    } else {
                        onSelf = 0;
                    }
                    // The effect block runs only for area skills or self-targeted casts of the ids
                    // above.
                    if (SkillMaster.getInstance().isAreaSkill(skillId) || onSelf != 0) {
                        // By default the effect lasts 1000 past the remaining delay. Only 7343
                        // drops the extra time.
                        int extraTime = 1000;
                        int count;
                        int sendSkill;
                        if (skillId != 7019 && skillId != 7023) {
                            if (skillId != 7075) {
                                if (skillId == 7092 || skillId == 7096) {
                                    sendSkill = 1;
                                    count = 1;
                                } else if (skillId != 7264) {
                                    if (skillId != 7314) {
                                        if (skillId == 7343) {
                                            count = 9;
                                            followSkill = 0;
                                            sendSkill = 0;
                                            extraTime = 0;
                                        } else if (skillId == 9005) {
                                            sendSkill = 1;
                                            count = 1;
                                            followSkill = 0;
                                        } else {
                                            count = 1;
                                            followSkill = 0;
                                            sendSkill = 0;
                                        }
                                    } else {
                                        // 7314 plays its effect at one and a half times normal
                                        // size.
                                        scale = new Vector3(1.5f, 1.5f, 1.5f);
                                        count = 1;
                                        followSkill = 0;
                                        sendSkill = 0;
                                    }
                                } else {
                                    int chargeLevel = SkillMaster.getInstance().getChargeLevel();
                                    // A charge level of 3 gives 3000. At 0 or below, the value
                                    // from getEffectValue is kept.
                                    if (chargeLevel > 0) {
                                        value = chargeLevel * 1000;
                                    }
                                    count = 1;
                                    followSkill = 0;
                                    sendSkill = 0;
                                }
                            } else {
                                int level = this.pendingSkill.getLevel();
                                int stack = this.pendingSkill.getStack();
                                // The stack counts at most 4, e.g. level 5 with stack 6 gives 5 *
                                // 4 = 20.
                                value = level * (stack > 4 ? 4 : stack);
                                count = 1;
                                followSkill = 0;
                                sendSkill = 0;
                            }
                        } else {
                            sendSkill = 1;
                            count = 1;
                            followSkill = 0;
                        }
                        // followSkill keeps its initial 1 only for 7092 and 7096. Those play the
                        // skill's own effect; every other id plays the effect by value and count.
                        if (followSkill != 0) {
                            EffectManager effectManager = EffectManager.getInstance();
                            Skill skill = this.pendingSkill;
                            Vector3 position = this.position;
                            effectManager.playSkill(skill, position, position, 0.0f);
                        } else {
                            EffectManager effectManager = EffectManager.getInstance();
                            Vector3 position = this.position;
                            effectManager.play(value, count, 1, position, position, 0.0f, this.actionDelay + extraTime, 1, scale, getInstance().getActorId());
                        }
                        if (sendSkill != 0) {
                            PacketSender.getInstance().sendSkill(this.pendingSkill, 0);
                        } else if (this.actionDelay >= 200) {
                            PacketSender.getInstance().sendEvent(53, 0, this.actionDelay);
                        }
                    }
                }
                // Runs whenever the re-timed delay is positive, whether or not an effect was
                // played.
                NativeConnection.skillContinue(this.skillTargetId, this.skillPower, this.pendingSkill.getId(), this.skillParam);
                return;
            }
        }
    }

    /**
     * Consumes pendingSkill once per call. State 2 or no pending skill only resets the skill state
     * and idle motion. Otherwise the cast motion and timers start, and the skill, or a substitute
     * id for some skills, is reported.
     */
    public void useSkill() {
        int skillState = NativeConnection.getSkillState();
        if (this.pendingSkill != null) {
            int range = 2;
            if (skillState != 2) {
                int motion = SkillMaster.getInstance().getMotionId(this.pendingSkill.getId());
                if (this.pendingSkill.getId() == 7244) {
                    // 7244 always uses the CLOW motion set, whatever weapon is held.
                    this.setMotion(CharacterState.WeaponType.CLOW.ordinal(), motion);
                } else {
                    this.setMotion(this.character.weaponType, motion);
                }
                this.character.setFrame(0.0f);
                int chargeSkill = GameConfig.useChargeSkill;
                int angle = 0;
                // The charged cast time is used only when charge skills are enabled, the skill
                // supports charging and a charge is ready.
                if (chargeSkill != 0 && SkillMaster.getInstance().isChargeSkill(this.pendingSkill.getId()) && SkillMaster.getInstance().isCharged()) {
                    this.castLockTimer = this.getChargedCastTime();
                    this.setAttackTimerMax(0);
                } else {
                    this.castLockTimer = SkillMaster.getInstance().getCastTime(this.pendingSkill, this.baseAttack);
                }
                // The countdown and its maximum both start at the cast lock time.
                this.attackTimer = this.attackTimerMax = this.castLockTimer;
                this.startCast();
                // For 7047 with skill assist on, the actor steps behind a target that is found and
                // not in facing state 2.
                if (this.pendingSkill.getId() == 7047) {
                    if (GameConfig.useSkillAssist == 1) {
                        BattleSession target = MonsterManager.getInstance().findById(this.skillTargetId);
                        if (target != null && this.getFacingType(target) != 2) {
                            Vector3 dest = target.getPosition().clone();
                            Item weapon = ItemManager.getInstance().get(getInstance().getWeaponId());
                            if (weapon != null) {
                                range = weapon.getRange();
                            }
                            // Step to the point behind the target, one body radius plus weapon range away
                            dest.x = (float) (dest.x - Math.sin(Math.toRadians(target.getRotation().y)) * (target.getRadius() + range));
                            dest.z = (float) (dest.z - Math.cos(Math.toRadians(target.getRotation().y)) * (target.getRadius() + range));
                            // The step is tried only where terrain height at the destination is
                            // 25.4 or less.
                            if (ConfigManager.getInstance().getHeight(dest.x, dest.z) <= 25.4f) {
                                Vector3 desired = this.desiredPos;
                                desired.x = dest.x;
                                desired.z = dest.z;
                                Vector3 previous = this.position.clone();
                                this.moveToDesired();
                                Vector3 position = this.position;
                                // Accepted only if the move landed exactly on the destination;
                                // otherwise x and z are restored. The angle is the smaller arc
                                // between the old and new bearings from the target, 0 to 180.
                                // Example: 170 and -170 differ by 340, giving 20. If no step
                                // happens it stays 0.
                                if (position.x == dest.x && position.z == dest.z) {
                                    int before = (int) Math.toDegrees(Math.atan2(previous.x - target.getPosition().x, previous.z - target.getPosition().z));
                                    int diff = Math.abs((int) Math.toDegrees(Math.atan2(this.position.x - target.getPosition().x,
                                            this.position.z - target.getPosition().z)) - before);
                                    angle = diff > 180 ? 360 - diff : diff;
                                    getInstance().getPosition().y = ConfigManager.getInstance().getHeight(dest.x, dest.z);
                                    getInstance().setDirection(target.getRotation().y);
                                } else {
                                    position.x = previous.x;
                                    position.z = previous.z;
                                }
                            }
                        }
                    }
                    // A substitute id of -1 means nothing is reported, but the cast motion has
                    // already started.
                    int skillId = this.getStepSkillId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
                        // A value of 1 forces the variant that carries the step angle; otherwise
                        // the account setting picks one.
                        if (GameConfig.alwaysSendSkillData != 1) {
                            AccountManager.getInstance();
                            if (!AccountManager.usesSkillData()) {
                                NativeConnection.skillUse(this.skillTargetId, this.skillPower, skillId, this.skillParam);
                            } else {
                                NativeConnection.skillUseWithData(this.skillTargetId, this.skillPower, skillId, this.skillParam, angle);
                            }
                        } else {
                            NativeConnection.skillUseWithData(this.skillTargetId, this.skillPower, skillId, this.skillParam, angle);
                        }
                    }
                } else if (this.pendingSkill.getId() == 7379) {
                    int skillId = this.getFollowSkillId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
                        NativeConnection.skillUse(this.skillTargetId, this.skillPower, skillId, this.skillParam);
                    }
                } else if (this.pendingSkill.getId() == 7318 && GameConfig.useSkillAssist == 1) {
                    int skillId = this.getAssistSkillId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
                        NativeConnection.skillUse(this.skillTargetId, this.skillPower, skillId, this.skillParam);
                    }
                } else if (this.pendingSkill.getId() != 7404 && this.pendingSkill.getId() != 7405
                        && this.pendingSkill.getId() != 7406 && this.pendingSkill.getId() != 7472) {
                    if (this.pendingSkill.getId() != 7204) {
                        if (this.pendingSkill.getId() == 7480) {
                            // 7480 locks onto its target before the use is reported.
                            getInstance().lockTarget(this.skillTargetId);
                            NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getId(), this.skillParam);
                        } else {
                            if (this.pendingSkill.getId() == 7210) {
                                ChatLog.getInstance().add(10, 0, ISFramework.getString("use_dualblow"));
                                this.canCast = true;
                            }
                            this.actionId = this.pendingSkill.getId();
                            NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getId(), this.skillParam);
                        }
                    }
                } else {
                    this.beginSpecialSkill();
                    this.actionId = this.pendingSkill.getId();
                    NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getId(), this.skillParam);
                }
            } else {
                NativeConnection.skillStateInit();
                this.setMotion(this.character.weaponType, CharacterState.ActionType._NO_USE0.ordinal());
                this.character.setFrame(0.0f);
            }
        } else {
            NativeConnection.skillStateInit();
            this.setMotion(this.character.weaponType, CharacterState.ActionType._NO_USE0.ordinal());
            this.character.setFrame(0.0f);
        }
        // Overwrites any substitute id set above, so after this call actionId always holds the
        // pending skill's own id.
        if (this.pendingSkill != null) {
            this.actionId = this.pendingSkill.getId();
        }
        this.pendingSkill = null;
        this.skillTargetId = -1;
        // Progress grows by about 0.03 per unit of frame delta, e.g. a delta of 33 adds about
        // 0.99.
        this.castProgress = (float) (this.castProgress + FrameTimer.getDelta() * 0.029999999329447746);
    }

    /**
     * Rebuilds every per-session object and zeroes the stats. hp2 starts at 250, so isStunned is
     * true right after reset.
     */
    @Override
    public void reset() {
        super.reset();
        this.desiredPos = new Vector3();
        this.moveVector = new TouchPoint();
        this.targetPos = new Vector3();
        this.equipSlots[2] = 4001;
        this.setAvatarUuid(NativeConnection.getAvatarUUID());
        this.character = new CharacterState();
        this.character.init();
        this.animator = new ChatPanel();
        this.castProgress = 0.0f;
        this.hp2 = 250;
        this.castTime = 300;
        this.jobLevel = 500;
        this.baseLevel = 300;
        this.blockMove = false;
        this.moveSpeed = 1.0f;
        this.hp = 0;
        this.mp = 0;
        this.attackRange = 0;
        this.attackCooldown = -1;
        this.canCast = false;
        this.actionId = 0;
        this.chainCount = 0;
        // activeSkillInfo exists only when this flag is 1. update2 checks the same flag without a
        // null check, so the flag must not change between reset and update2.
        if (GameConfig.useSkillInfo == 1) {
            (this.activeSkillInfo = new PlayerData()).init();
        }
        this.autoState = new RelicItem();
        if (GameConfig.useSkillQueue == 1) {
            (this.buffEffect = new SkillQueue()).init();
        }
        // accessSlots is cleared below, so getSkillLevel and getEquipLevel report -1 until slots
        // are set again.
        this.resetPendingState();
        this.attackIndex = -1;
        this.secondPanel = null;
        this.actionId = 0;
        this.accessSlots = null;
        this.items = new ArrayList<>();
        this.skillCooldowns = new SparseIntArray();
        this.ownField = new CameraShake();
        this.moveController = new MoveController();
        this.loadAutoMoveEmotions();
        this.effects = new EffectList();
        this.cooldowns = new SparseIntArray();
        this.hp = 0;
        this.mp = 0;
        this.attackRange = 0;
        this.skillTable = 0;
        this.fp = 0;
        this.strength = 0;
        this.agility = 0;
        this.armorPower = 0;
        this.magicPower = 0;
        this.agility2 = 0;
        this.luck = 0;
        this.luck2 = 0;
        this.attackPower = 0;
        this.defense = 0;
        this.hitRate = 0;
        this.critRate = 0;
        this.cooldown = 0;
        this.castSpeedX = 0;
        this.agility3 = 0;
        this.resistance = 0;
        this.guard = 0;
        this.speedBonus = 0;
        this.aimIndex = 0;
        this.tempBonus = 0;
        this.reserveBonus = 0;
        this.attackValue = 0;
        this.baseAttack = 0;
        this.baseDefense = 0;
        this.baseSpeed = 0;
        this.skillPoints = 0;
        this.pendingPoints = 0;
        this.castFrames = 0;
        this.skillDuration = 0;
        this.skillPower = 0;
        this.targetId = 0;
        this.hitCount = 0;
        this.attackPose = 0;
        this.chargeFrames = 0;
        this.autoAttack = false;
        this.lastAction = null;
        this.autoMove = true;
        this.canMove = true;
        this.attackStyle = 3;
        this.attackMode = 1;
        this.idleTime = 0.0;
        this.combo2 = 0;
        this.lastHitTime = 0;
        this.dead = false;
        if (GameConfig.useCounters == 1) {
            this.resetCounters();
        }
    }

    public void resetTargetPosition() {
        this.position.x = ServerStatus.getInstance().getSpawnX();
        this.position.z = ServerStatus.getInstance().getSpawnZ();
        this.position.y = ServerStatus.getInstance().getTerrain().getHeight(this.position.x, this.position.z);
        this.rotation.y = 0.0f;
        this.targetId = -1;
        this.castFrames = 0;
    }

    /**
     * Acts only while blockMove is set. It turns toward the target unless it is already on it,
     * then snaps there and follows the terrain height.
     */
    public void updateTargetFacing() {
        if (!this.blockMove) {
            return;
        }
        final TouchPoint move = this.moveVector;
        final Vector3 target = this.targetPos;
        final float targetX = target.x;
        final Vector3 current = this.position;
        move.x = targetX - current.x;
        move.y = target.z - current.z;
        if (move.x != 0.0f || move.y != 0.0f) {
            // The added 360 leaves the angle between 180 and 540; it is not wrapped into 0 to 360.
            this.rotation.y = (float) Math.toDegrees(Math.atan2(move.x, move.y)) + 360.0f;
        }
        this.position.x = this.targetPos.x;
        this.position.z = this.targetPos.z;
        final Vector3 moved = this.position;
        moved.y = ConfigManager.getInstance().getHeight(this.position.x, this.position.z);
        this.clearMoveRequest();
    }

    public void update2() {
        // The path and move input are applied before update so that this frame's motion uses the
        // new position.
        this.updateMovePath();
        if (this.moveController != null && GameSession.getInstance().isActive() && this.moveController.getState() != 2) {
            this.moveToward(0.0f, 0.0f);
        }
        this.update();
        this.updateMotion();
        if (GameConfig.useSkillInfo == 1) {
            this.activeSkillInfo.update(this.position, this.rotation);
        }
        if (this.getAlpha() < 255) {
            // Fades in by a quarter of the frame delta, e.g. a delta of 16 adds 4 to alpha.
            this.addAlpha((int) (FrameTimer.getDelta() / 4.0));
        }
        this.updateEffects();
        this.tickChargeTimer();
        if (GameConfig.useCooldownDecay == 1) {
            this.decayCooldowns();
        }
        // Queued skills advance only when no cast countdown or charge delay is running. Any move
        // input cancels the queue first.
        if (GameConfig.useSkillQueue == 1 && this.buffEffect != null && this.attackTimer <= 0 && this.actionDelay <= 0) {
            if (this.moveVector.x != 0.0f || this.moveVector.y != 0.0f) {
                this.buffEffect.cancel();
            }
            this.buffEffect.update();
        }
        if (this.ownField.isActive()) {
            this.ownField.update();
        }
    }

    public void updateEffects() {
        if (this.autoState == null) {
            return;
        }
        // The attached object follows the actor only while it is visible, but it still updates
        // every frame.
        if (this.isVisible()) {
            this.autoState.follow(this.character, this.position, this.rotation);
        }
        this.autoState.update();
    }

    /**
     * Returns true only when slot 4 changes to a known item. An item already in slot 1 is refused
     * silently. Passing 0 clears slot 4 and returns false, and the sub model falls back to slot
     * 3's item, or 0 if slot 3 is empty or unknown.
     */
    public boolean equipItem(final int itemId) {
        if (this.equipSlots[4] == itemId) {
            return false;
        }
        if (this.equipSlots[1] == itemId) {
            return false;
        }
        if (itemId == 0) {
            this.equipSlots[4] = 0;
            if (this.equipSlots[3] == 0) {
                this.character.setSubModel(0);
            }
            else {
                final Item item = ItemManager.getInstance().get(this.equipSlots[3]);
                if (item != null) {
                    this.character.setSubModel(item.getModelId());
                }
                else {
                    this.character.setSubModel(0);
                }
            }
            return false;
        }
        final Item item = ItemManager.getInstance().get(itemId);
        if (item == null) {
            return false;
        }
        this.equipSlots[4] = itemId;
        // A nonzero slot 3 keeps its own sub model.
        if (this.equipSlots[3] == 0) {
            this.character.setSubModel(item.getModelId());
        }
        return true;
    }

    /**
     * Slot 0 drives the main model only while slot 6 is empty.
     */
    public boolean equipAccess(final int itemId) {
        if (this.equipSlots[0] == itemId) {
            return false;
        }
        final Item item = ItemManager.getInstance().get(itemId);
        if (item == null) {
            return false;
        }
        this.equipSlots[0] = itemId;
        if (this.equipSlots[6] == 0) {
            this.character.setMainModel(item.getModelId());
        }
        return true;
    }

    /**
     * Slots 1 and 4 never hold the same item. Here the clash is reported in chat, while equipItem
     * refuses it silently.
     */
    public boolean equipSkill(final int n) {
        if (this.equipSlots[1] == n) {
            return false;
        }
        final Item item = ItemManager.getInstance().get(n);
        if (item == null) {
            return false;
        }
        if (this.equipSlots[4] == n) {
            ChatLog.getInstance().add(8, 0, "<" + item.getName() + ">" + ISFramework.getString("equip_now_on_acess"));
            return false;
        }
        this.equipSlots[1] = n;
        if (this.equipSlots[7] == 0) {
            this.character.setArmorModel(item.getModelId());
        }
        return true;
    }

    /**
     * Slot 6 overrides the main model. Clearing it restores slot 0's model, or leaves the model as
     * it is if that item is unknown.
     */
    public boolean equipBuff(final int n) {
        if (PlayerActor.SKILL_SLOT_COUNT == 0) {
            return false;
        }
        if (this.equipSlots[6] == n) {
            return false;
        }
        if (n == 0) {
            this.equipSlots[6] = 0;
            final Item item = ItemManager.getInstance().get(this.equipSlots[0]);
            if (item != null) {
                this.character.setMainModel(item.getModelId());
            }
            return false;
        }
        final Item item2 = ItemManager.getInstance().get(n);
        if (item2 == null) {
            return false;
        }
        this.character.setMainModel(item2.getModelId());
        this.equipSlots[6] = n;
        return true;
    }

    public void setDefense(final int value) {
        this.character.setDefense(value);
    }

    public void setWeight(final int value) {
        this.character.setWeight(value);
    }

    public void setRageLevel(final int g) {
        this.character.rageLevel = g;
    }

    /**
     * Capped at baseLevel (300 after reset). There is no lower bound.
     */
    public void setWaitTime(final int n) {
        this.castTime = ((n > this.baseLevel) ? this.baseLevel : n);
    }

    public void setInputLocked(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    @Override
    public String getName2() {
        return CharaDataManager.getInstance().formatName(super.getName2(), this.effectId);
    }

    /**
     * Cases 2 and 6 scale a base of 4000 or 5000, plus 100 per level, by (100 + rate) percent.
     * Example: level 10 and rate 20 give 5000 * 120 / 100 = 6000. A rate of -100 or less would
     * give 0 or less, so 1000 is used, and both timers are kept at 1000 or more.
     */
    public void applySpeedLevel(final int n) {
        final int level = GameHolder.getInstance().getStatus().getSkillLevel(39);
        final int rate = GameHolder.getInstance().getStatus().getSkillLevel(200);
        switch (n) {
            case 1: {
                this.moveDelay = 5000;
                this.actionTimer = 0;
                return;
            }
            case 2: {
                if (rate <= -100) {
                    this.moveDelay = 1000;
                }
                else {
                    this.moveDelay = (4000 + level * 100) * (100 + rate) / 100;
                }
                this.actionTimer = Math.max(this.moveDelay, 1000);
                this.moveDelay = Math.max(this.moveDelay, 1000);
                return;
            }
            case 3: {
                // Only lowers the delay; one already below 1000 is kept.
                this.moveDelay = Math.min(this.moveDelay, 1000);
                this.actionTimer = 4000;
                return;
            }
            case 4: {
                // Only raises a delay that is below 1000; otherwise neither timer changes.
                if (this.moveDelay < 1000) {
                    this.moveDelay = 1000;
                    this.actionTimer = 4000;
                    return;
                }
                return;
            }
            case 5: {
                this.actionTimer = 5000;
                this.moveDelay = 5000;
                return;
            }
            // Falls through to the empty default, so it ends like case 2.
            case 6: {
                if (rate <= -100) {
                    this.moveDelay = 1000;
                }
                else {
                    this.moveDelay = (5000 + level * 100) * (100 + rate) / 100;
                }
                this.actionTimer = Math.max(this.moveDelay, 1000);
                this.moveDelay = Math.max(this.moveDelay, 1000);
            }
            default: {}
        }
    }

    /**
     * Both timers become n * 100, e.g. 30 gives 3000.
     */
    public void setChargeTime(final int n) {
        this.moveDelay = n * 100;
        this.actionTimer = n * 100;
    }

    public void showGreenText(final int damage) {
        DamageEffect.show(this.position, Color.GREEN, damage, 200, (byte) 1);
    }

    public void showBlueText(final int damage) {
        DamageEffect.show(this.position, Color.BLUE, damage, 200, (byte) 1);
    }

    /**
     * Every action from ATTACK onward counts as attacking, so reordering ActionType changes the
     * result.
     */
    public boolean isAttacking() {
        return this.character.getAction() >= CharacterState.ActionType.ATTACK.ordinal();
    }

    public boolean isStunned() {
        return this.hp2 > 0;
    }

    /**
     * A value below 1 ends the stun. Casts, targets and movement are cleared, windows and chat
     * input close, and knock-down starts unless already playing, so it is not restarted. Any other
     * value is stored as is.
     */
    public void resetStun(final int hp2) {
        if (hp2 < 1) {
            this.castProgress = 0.0f;
            this.targetId = -1;
            this.castFrames = 0;
            this.attackTimer = 0;
            if (this.character.action != CharacterState.ActionType.KNOCK_DOWN.ordinal()) {
                this.character.setAction(-1, CharacterState.ActionType.KNOCK_DOWN.ordinal());
                this.character.setFrame(0.0f);
            }
            getInstance().moveToward(0.0f, 0.0f);
            MenuController.Cursor.dx = 0.0f;
            MenuController.Cursor.dy = 0.0f;
            WindowManager.getInstance().closeAll();
            ChatLog.getInstance().closeInput();
            this.hp2 = 0;
            DamageNotifier.getInstance().reset();
            this.resetPendingState();
            if (this.buffEffect != null) {
                this.buffEffect.cancel();
            }
        }
        else {
            this.hp2 = hp2;
        }
    }

    public enum Action {
        ATTACK, 
        WALK, 
        STOP;
    }

    private class SkillTimer
    {
        int id;
        double timestamp;
        
        /**
         * Records the time of creation.
         */
        public SkillTimer(final int n) {
            this.id = n;
            this.timestamp = FrameTimer.getTime();
        }
    }

    public enum DrawMode {
        Draw,
        Draw_Separation,
        DrawAfterImage;
    }
    
    public static class Offset
    {
        public int x;
        public int y;
    }
}

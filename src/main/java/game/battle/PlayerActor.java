/*
 * Drives the local player: one lazily created instance holds position, facing, stats, nine
 * equipment slots and the millisecond timers that gate attacks, casts and item use. update2 runs a
 * frame: it advances any path, then update lowers timers, runs attack or cast progress, and
 * validates a requested skill against target, range, MP and per-skill rules before performSkill
 * starts casting; useSkill fires the skill when actionDelay runs out, and updateMotion turns stick
 * or tap input into walking. Steps accept ground below height 25.5 and otherwise slide along one
 * axis. Each equip method writes one slot and its model part, and sendEquipChange reports the
 * slots to the server.
 */
package game.battle;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.actor.ActorRegistry;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.config.ConfigManager;
import app.config.MoveController;
import app.core.FrameTimer;
import app.core.GameConfig;
import app.math.TouchPoint;
import app.math.Vector3;
import app.net.PacketSender;
import app.relic.GameHolder;

import app.skill.BattleEffectHandler;
import app.skill.BuffInfo;
import app.skill.EffectList;
import app.skill.Item;
import app.skill.ItemInfo;
import app.skill.CharacterStats;

import app.ui.party.CameraShake;
import app.ui.party.ChatLog;
import app.ui.party.EffectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import app.skill.ItemManager;
import app.skill.MascotManager;
import app.skill.TriggerController;
import app.skill.SkillQueue;
import app.group.ShortcutManager;
import app.island.ServerStatus;
import app.core.ActionTracker;
import app.core.FeatureFlags;
import map.Terrain;
import app.skill.PlayerState;
import app.ui.party.Painter;
import app.ui.party.Renderer;
import app.ui.party.DamageEffect;
import app.ui.party.MenuController;
import app.group.PlayerData;
import app.group.ProfileStore;
import app.core.AssetPaths;
import app.core.ErrorLogger;
import data.ActorListener;
import effect.EffectType;
import app.skill.CharaDataManager;
import app.skill.ExpTable;
import app.skill.PartyMember;
import field.FieldArea;
import app.game.GameScene;
import app.island.IslandConnectScene;
import app.island.IslandEnterScene;
import app.island.IslandMenuScene;
import app.island.IslandShopScene;
import com.galnenia.iruna_alpha.SceneManager;
import data.PetInfo;
import app.ui.party.StateManager;
import app.account.AccountManager;
import android.graphics.Color;
import scene.GameSession;
import data.SkillMaster;
import app.ui.party.DamageNotifier;

/**
 * The constructor is private and instance is assigned only in getInstance, so every caller shares
 * one player object; reset reinitialises that same object for a new session.
 */
public class PlayerActor extends Combatant {
    /**
     * Compared by ordinal with the attack motion's action, so the order of these constants matters.
     * The ordinals 0..2 are compared against animator action values, so reordering these
     * constants changes behaviour.
     */
    public enum Action {
        ATTACK, // 攻撃
        WALK,
        STOP
    }

    /**
     * Pairs a monster id with the time the entry was created, so updateActionQueue can expire it.
     * One queued attack: the constructor receives the attacker's session id and stamps the frame
     * time at which the attack was queued.
     */
    private class SkillTimer {
        int id;
        double timestamp;

        public SkillTimer(int id) {
            this.id = id;
            this.timestamp = FrameTimer.now();
        }
    }

    /**
     * Assigned only by getInstance; hasInstance lets callers check for the player without creating
     * it.
     */
    private static PlayerActor instance;
    /**
     * Cache of the stored mission maximum, where -1 means not read yet. If the preference is
     * absent, getInt also returns -1, so loadMissionMax keeps reading preferences until a value
     * has been saved.
     */
    private static int cachedMissionMax = -1;
    public static int[] sharedIds;
    /**
     * Read once when the class loads. While it is 0, setBodyItem, setAccessory, setSubSkill and
     * equipBuff return false without touching slots 3, 7, 8 or 6.
     */
    public static final int SKILL_SLOT_COUNT = GameConfig.skillSlotCount;
    private static float lerpRate = 0.2F;
    /**
     * Skill ids that performSkill treats specially when it plays the cast effect. continueCharge
     * tests the same ids as literals, so a change here has to be made there as well.
     */
    private static final int SKILL_ID_DRAGON_BLOW = 7019;
    private static final int SKILL_ID_EARTH_SHATTER = 7023;
    private static final int SKILL_ID_SUN_PRESENCE = 7092;
    private static final int SKILL_ID_MOON_PRESENCE = 7096;
    private static final int SKILL_ID_CYBER_RAID = 9005;
    private static final int SKILL_ID_TIMA = 7264;
    private static final int EFFECT_ID_ZELDA_BREAK = 7314;
    private static final int EFFECT_ID_SHRIO_SHINE = 7343;

    /**
     * Created by reset, and by updateAutoState when null. updateAutoState switches it on while a
     * restraint, disable or restriction is present and off once all have cleared; while on, it
     * alters the drawn motion, draws after-images and allows canAutoAttack.
     */
    public AutoState autoState;
    private int lastMoveTargetId;
    private int targetId;
    public boolean autoBattle;
    /**
     * Returned by getLevel and written by setAttackRange; canMove compares getLevel with 99.
     */
    private int attackRange;
    /**
     * True while a tap-to-move target set by setMoveTarget is being walked. During that time
     * moveTo and moveToward ignore input and the walking routines record no trail points;
     * updateTargetFacing, clearMoveRequest and the arrival checks end it.
     */
    private boolean blockMove;
    /**
     * Milliseconds, counted down to 0 by update each frame. applySpeedLevel and setChargeTime set
     * it; while it is positive, isInSkillRange refuses and skill 7083 reports an item delay.
     */
    private int actionTimer;
    private Vector3 targetPos;
    /**
     * Milliseconds, counted down by update. applySpeedLevel and setChargeTime set it, and
     * isCooldownFinished reports when it has reached 0.
     */
    private int moveDelay;
    /**
     * Start value of attackTimer, passed with it to Renderer.drawTimers each frame. useSkill,
     * useMpSkill and sendSkillTarget always set the two together.
     */
    private int attackTimerMax;
    /**
     * Serves as current MP: getCurrentMp and getCastDelayValue return it, setWaitTime clamps it to
     * baseLevel, and update and useMpSkill compare it with the MP a skill costs.
     */
    public int castTime;
    public short strength;
    public PlayerData playerData;
    public short intelligence;
    public short vitality;
    public short agility;
    /**
     * Trail of ground points. moveTowardTarget and moveTowardTarget2 append one TouchPoint for
     * each step that moved, except while paused or during a tap-to-move; getItems exposes the
     * list.
     */
    private List items;
    public short dexterity;
    public short baseSpeed;
    public short speedBonus;
    public short tempBonus;
    private CameraShake cameraShake;
    public short reserveBonus;
    private double lastActionTime;
    public short castSpeed;
    public int skillPoints;
    public int pendingPoints;
    /**
     * Serves as maximum HP: getMaxHp returns it, recoverAll and applyRecovery cap hp2 at it, and
     * skills 7327, 7411, 7435 and 7441 derive HP thresholds from it.
     */
    private int jobLevel;
    public short attackPower;
    /**
     * Motion ids read from a zipped table by loadAutoMoveEmotions on every reset and matched by
     * isAutoTarget.
     */
    private ArrayList emotionIds;
    /**
     * Path follower. updateMovePath steps along it, isFollowingPath treats any non-zero state as
     * following, and resetPosition2 stops it when its state is 1.
     */
    private MoveController moveController;
    public short magicPower;
    public short defense;
    public short guard;
    public short resistance;
    public short hitRate;
    public short luck;
    public short aimIndex;
    public int attackValue;
    public int baseAttack;
    public int baseDefense;
    public short element;
    public int critRate;
    public int critBonus;
    /**
     * Serves as maximum MP: setWaitTime clamps castTime to it, and useMpSkill needs castTime of at
     * least a tenth of it.
     */
    private int baseLevel;
    /**
     * Reported by getEquipLevel, which forces it back to -1 whenever accessSlots is null.
     */
    private int equipLevel = -1;
    private int skillTable;
    private int hitCount;
    /**
     * The displayed model and its motion state. reset creates it, and nearly every movement and
     * combat check reads its action type and weapon type.
     */
    public CharacterState character;
    private int attackPose;
    /**
     * Pet model motion. drawActor draws it instead of the character whenever attackCooldown holds
     * a pet number (0 or more); transformPet and loadPetMotion load it.
     */
    private MotionPlayer animator;
    private int chargeFrames;
    /**
     * Summon model motion. setSummon creates it and sets it to null when the summon ends;
     * drawActor draws it while attackDirection is 0 or more, and startAnimation needs it to exist.
     */
    private MotionPlayer attackMotion;
    private boolean autoAttack;
    /**
     * Multiplier on the walking step in updateMotion, applied only while GameHolder is neither
     * paused nor busy; reset sets it to 1.
     */
    public float moveSpeed;
    int attackReach;
    /**
     * Skill id to remaining milliseconds. setSkillCooldown writes it, decayCooldowns lowers each
     * value every frame when enabled, and getSkillLevel reads it, with 0 for an absent id.
     */
    private SparseIntArray skillCooldowns;
    /**
     * Candidate position for the next step. Its y is reused as scratch for the ground height under
     * whichever point is being tested.
     */
    private Vector3 desiredPos;
    /**
     * Movement input or direction: x is a world x offset and y a world z offset. Zero in both
     * means no movement, which several checks use to tell standing from walking.
     */
    private TouchPoint moveVector;
    private int skillPower;
    /**
     * canMove checks its state: with autoUseFlag 1, state 1 or 2 makes updateMotion stop a walk.
     */
    private ActivePlayerInfo activePlayerInfo = new ActivePlayerInfo();
    /**
     * Pet number set by transformPet, or -1 when there is none. drawActor and loadPetMotion switch
     * to the pet's animator at 0 or more, and executeSkill, tryMove and updateMotion use its
     * attack or walk animation above 0. resetPendingState and reset set it back to -1.
     */
    private int attackCooldown;
    private EffectList effects;
    private int attackInterval;
    private int attackTimer;
    private SparseIntArray itemCooldowns;
    /**
     * When true, tryStep takes the full step whatever the ground height; its two sliding fallbacks
     * still apply the height limit.
     */
    public boolean ignoreHeight = false;
    /**
     * Index 2 is read as the item whose range feeds attack and skill range.
     * Nine equipment slots. Slot 2 is the weapon, and slot 8 is read as the second weapon in
     * dual wield.
     * Nine equip slot entries; onAttacked reads slot 2 to find the item used for reach.
     * Slot roles as used below: 0 is written by equipAccess, 1 by equipSkill, 4 by equipItem and
     * 6 by equipBuff. A nonzero 3, 6 or 7 overrides the sub, main or armor model. reset writes
     * slot 2.
     */
    private int[] equipSlots = new int[9];
    /**
     * Skill ids that isSpecialSkill scans; it must be assigned before that call.
     */
    public static int[] jumpTable;
    /**
     * Last skill id sent or completed. When an attack ends, update compares it with 7244, and
     * skill 7245 requires it to be 7135; resetAttackDelay and reset set it to 0.
     */
    private int actionId = -1;
    private int attackerId = -1;
    /**
     * Target info of a skill deferred until the player has walked into range, stored by
     * setMoveParams; null when nothing is pending.
     */
    private TargetRegistry.TargetInfo lastAction = null;
    /**
     * Whether refusal messages are shown: several checks print their chat line only while it is
     * true. setUseMessages(0) sets it true and any other value false. It is separate from the
     * canMove() method.
     */
    private boolean canMove = true;
    private boolean autoMode = true;
    /**
     * Returned by getAttackStyle and set by setMaxCombo; reset restores 3.
     */
    private int attackStyle = 3;
    private int attackMode = 1;
    private int selectedTargetId = -1;
    private boolean autoMoveActive = false;
    /**
     * Direction key last reported through setLastKey or setFacing, stored as a char.
     */
    private char facing = '\0';
    /**
     * Subtracted from the per-weapon effect delay in performNormalAttack; onExpGain sets it to
     * 4000 minus combo2.
     */
    private int lastHitOffset = -1;
    public int currentSkillId = -1;
    public int lastSkillId = -1;
    private BuffInfo buffInfo = null;
    public int chainCount = 0;
    private int combo = 0;
    /**
     * Set by updateMotion while the 7503 knock move is under way; while it is true, the walking
     * step in updateMotion is skipped.
     */
    public boolean dead = false;
    /**
     * The player's own id, taken from the avatar UUID in reset. getTargetId and getId return it,
     * and it keys the actors, effects and summons that belong to the player.
     */
    public int effectId = 0;
    /**
     * Milliseconds spent in motion 26, used by tickChargeTimer.
     */
    private int chargeTimer = 0;
    private int attackCount = 0;
    private int lastHitTime = 0;
    /**
     * Cooldown in milliseconds after a normal attack: attackValue × 100, plus 600 under state A,
     * so attackValue 8 gives 800 or 1400. update copies it into attackCooldown2 and
     * attackCooldownMax when the attack's combo finishes.
     */
    private int attackCooldownBase = 2000;
    private int hp = 0;
    private int mp = 0;
    private int fp = 0;
    private int maxHp = 0;
    private int castElapsed = 0;
    /**
     * Wait in milliseconds before a normal attack may start. updateCastDuration sets it, and
     * update counts it down only while the target is alive.
     */
    private int currentCastDuration = 0;
    /**
     * Remaining cast time in milliseconds. performSkill sets it from calculateSkillPower, update
     * counts it down while the casting motion holds and calls useSkill when it passes 0, and
     * continueCharge can lengthen it.
     */
    private int actionDelay = 0;
    /**
     * Copy of the cast time taken in performSkill, passed to Renderer.drawTimers and used as the
     * sound length for casts of 200 ms or more.
     */
    public int aoeCount = 0;
    private int comboTimer = 0;
    private int comboCount = 0;
    /**
     * SkillTimer entries for monsters that attacked the player, at most 10. updateActionQueue
     * keeps the weapon stance while any remain and drops the oldest one after 4000 ms or when its
     * monster is gone.
     */
    private LinkedList actionQueue = new LinkedList<>();
    private int actionCount = 0;
    /**
     * Carried from frame to frame through Terrain.resolveMove in updatePosition.
     */
    private float moveSpeedScale = 0.0F;
    private boolean moveEnabled = true;
    public int attackerRole = -1;
    private List pendingActions = new ArrayList<>();
    private Vector3 lastAim = null;
    private boolean inputLocked = false;
    private boolean bAutoMove = false;
    public Map statusMap = new HashMap<>();

    // Accessor for sharedIds
    public static void setSharedIds(int[] ids) {
        sharedIds = ids;
    }

    public static int[] getSharedIds() {
        return sharedIds;
    }

    /**
     * Private, so getInstance is the only way to create the player; reset builds every per-session
     * object.
     */
    private PlayerActor() {
        reset();
    }

    /**
     * Picks the id sent for skill 7047 from how the player stands relative to the monster: 0 and 3
     * give 7047, 1 gives 20000 and 2 gives 20001. When the monster is gone, -1 comes back and
     * useSkill then sends nothing.
     */
    private int attackEffectId(int attackerId) {
        BattleSession session = MonsterManager.getInstance()
                .findMonster(attackerId);
        if (session == null) {
            return -1;
        }
        int effId = -1;
        // facingMode 1 uses the position-based classification through getFacingType; otherwise
        // only the two yaws are compared.
        int dir = GameConfig.facingMode == 1 ? getFacingType(session) : getRelativeDirection(session);
        if (dir == 0) {
            effId = 7047;
        } else if (dir == 1) {
            effId = 20000;
        } else if (dir == 2) {
            effId = 20001;
        } else if (dir == 3) {
            effId = 7047;
        }
        // With the feature flag on, attackerRole 0 to 3 decides instead of the geometry, with the
        // same mapping; any other role keeps the direction's choice.
        if (getInstance().isFlagEnabled()) {
            if (this.attackerRole == 0) {
                return 7047;
            }
            if (this.attackerRole == 1) {
                return 20000;
            }
            if (this.attackerRole == 2) {
                return 20001;
            }
            if (this.attackerRole == 3) {
                return 7047;
            }
        }
        return effId;
    }

    /**
     * Same scheme as attackEffectId for skill 7379, always through getFacingType: 0 gives 7379, 1
     * gives 20002, 2 and 3 give 20003, and attackerRole overrides under the feature flag. A
     * vanished monster gives -1, and useSkill then sends nothing.
     */
    private int buffEffectId(int attacker) {
        BattleSession session = MonsterManager.getInstance()
                .findMonster(attacker);
        if (session == null) {
            return -1;
        }
        int dir = getFacingType(session);
        int effId = -1;
        if (dir == 0) {
            effId = 7379;
        } else if (dir == 1) {
            effId = 20002;
        } else if (dir == 2) {
            effId = 20003;
        } else if (dir == 3) {
            effId = 20003;
        }
        if (getInstance().isFlagEnabled()) {
            if (this.attackerRole == 0) {
                return 7379;
            }
            if (this.attackerRole == 1) {
                return 20002;
            }
            if (this.attackerRole == 2) {
                return 20003;
            }
            if (this.attackerRole == 3) {
                return 20003;
            }
        }
        return effId;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Same scheme for skill 7318 when useSkillAssist is 1: 0 and 3 give 7318, 1 gives 20006, 2
     * gives 20007, and attackerRole overrides under the feature flag. A vanished monster gives -1,
     * which stops useSkill from sending.
     */
    private int healEffectId(int attacker) {
        BattleSession session = MonsterManager.getInstance()
                .findMonster(attacker);
        if (session == null) {
            return -1;
        }
        int dir = getFacingType(session);
        int effId = -1;
        if (dir == 0) {
            effId = 7318;
        } else if (dir == 1) {
            effId = 20006;
        } else if (dir == 2) {
            effId = 20007;
        } else if (dir == 3) {
            effId = 7318;
        }
        if (getInstance().isFlagEnabled()) {
            if (this.attackerRole == 0) {
                return 7318;
            }
            if (this.attackerRole == 1) {
                return 20006;
            }
            if (this.attackerRole == 2) {
                return 20007;
            }
            if (this.attackerRole == 3) {
                return 7318;
            }
        }
        return effId;
    }

    /**
     * Starts a normal attack on target. It does nothing while castProgress is non-zero, because
     * that value doubles as the running attack's progress and update owns it until the attack
     * ends; otherwise it stops the walk, switches to the attack motion and sets the cooldown that
     * update applies when the attack finishes.
     */
    private void startAttack(BattleSession target) {
        if (target == null) {
            return;
        }

        if (this.castProgress != 0.0f) {
            return;
        }

        this.character.setSpeed(0.0f);
        this.requestMove(character.weaponType, CharacterState.ActionType.ATTACK.ordinal());
        this.attackCooldownBase = this.attackValue * 100;

        if (BattleEffectHandler.getInstance().isStateA()) {
            this.attackCooldownBase += 600;
        }
        // dx and dz point from the target to the player, truncated to whole units. atan2 of them
        // plus 180 degrees turns the player toward the target, and the turn is skipped when both
        // are 0, where the angle has no meaning.
        Vector3 targetPos = target.getPosition();
        int dx = (int) (this.position.x - targetPos.x);
        int dz = (int) (this.position.z - targetPos.z);
        if (dx * dx + dz * dz != 0) {
            // face the target
            this.rotation.y = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180f;
        }

        // Any small positive value moves update into its attack-progress branch next frame; a 16
        // ms frame adds 0.48.
        this.castProgress += (float) (FrameTimer.getDeltaTime() * 0.03F);
    }

    /**
     * Keeps the highest mission reached: values not above the current maximum are ignored, so the
     * stored number never falls. commit writes synchronously, and the cache is then updated so
     * loadMissionMax returns the new value without reading again.
     */
    public static void saveMissionMax(int maxMission) {
        if (maxMission > loadMissionMax()) {
            SharedPreferences.Editor editpref = ISFramework.getInstance()
                    .getSharedPreferences("IRUNA_ALPHA", 0).edit();
            editpref.putInt("mission_max", maxMission);
            editpref.commit();
            cachedMissionMax = maxMission;
        }
    }

    /**
     * Reads the preference once and serves the cache afterwards, unless the stored value is
     * absent.
     */
    public static int loadMissionMax() {
        if (cachedMissionMax == -1) {
            cachedMissionMax = ISFramework.getInstance().getSharedPreferences(
                    "IRUNA_ALPHA", 0).getInt("mission_max", -1);
        }
        return cachedMissionMax;
    }

    /**
     * Rebuilds emotionIds from can_use_emotionid.dat inside automove.zip. Lines that are empty or
     * contain // are skipped, and every other line is a comma list of motion ids. An empty file
     * logs and leaves the list empty; Integer.valueOf throws NumberFormatException on an entry
     * that is not a plain integer.
     */
    private void loadAutoMoveEmotions() {
        this.emotionIds = new ArrayList();
        final byte[] data = NativeUnzip.getZipedFile("automove.zip",
                "can_use_emotionid.dat");
        if (data.length == 0) {
            Log.e("DEBUG", "data.length == 0");
            return;
        }
        final String str = new String(data);
        // The separator is a carriage return followed by the platform line separator, which on
        // Android is a newline, so CRLF text splits into lines; a file with bare newlines stays
        // one element.
        final String[] spl = str.split("\r"
                + System.getProperty("line.separator"));
        // the first two lines are a header
        for (int i = 2; i < spl.length; ++i) {
            if (spl[i].length() >= 1 && !spl[i].contains("//")) {
                final String[] emotions = spl[i].split(",");
                for (int j = 0; j < emotions.length; ++j) {
                    this.emotionIds.add(Integer.valueOf(emotions[j]));
                }
            }
        }
    }

    /**
     * Chooses the idle pose after an attack. With no attacker queued the player returns to the
     * unarmed stop pose; otherwise STOP is requested without naming a weapon type and the oldest
     * SkillTimer is examined. That entry is dropped once its monster no longer exists or it is
     * 4000 ms old, one entry per call, so several stale entries clear over several frames.
     */
    private void updateActionQueue() {
        if (this.actionQueue.isEmpty()) {
            this.requestMove(
                    CharacterState.WeaponType.NORMAL.ordinal(),
                    CharacterState.ActionType.STOP.ordinal());
        } else {
            this.requestMove(-1,
                    CharacterState.ActionType.STOP.ordinal());
            SkillTimer skillTimer = (SkillTimer) this.actionQueue.getFirst();

            if (MonsterManager.getInstance().findMonster(skillTimer.id) != null
                    && (double) (FrameTimer.now() - skillTimer.timestamp) < 4000.0) {
                // do nothing (keep waiting)
            } else {
                this.actionQueue.removeFirst();
            }
        }
    }

    /**
     * Classifies where the player stands relative to the monster's facing. It takes the angle from
     * player to monster, subtracts the monster's yaw, adds 180 and normalises to 0..360: 135 to
     * 225 gives 2, 45 to 135 and 225 to 315 give 1, the rest 0. Example: monster at the origin
     * with yaw 0 and the player at z = -10 gives atan2(0, 10) = 0, then 0 - 0 + 180 = 180, so 2.
     */
    private int directionOf(BattleSession monster) {
        int direction = 0;
        float rot_y = monster.getRotation().y;
        float target = (float) Math.toDegrees(Math.atan2(
                monster.getPosition().x
                        - getInstance().getPosition().x,
                monster.getPosition().z
                        - getInstance().getPosition().z));
        while (rot_y < 0.0f) {
            rot_y += 360.0f;
        }
        while (rot_y > 360.0f) {
            rot_y -= 360.0f;
        }
        // The loop has an empty body; it only adds 360 until the angle is non-negative.
        for (target = target - rot_y + 180.0f; target < 0.0f; target += 360.0f) {
        }
        while (target > 360.0f) {
            target -= 360.0f;
        }
        if (target >= 45.0f & target < 135.0f) {
            direction = 1;
        } else if (target >= 135.0f & target < 225.0f) {
            direction = 2;
        } else if (target < 315.0f & target >= 225.0f) {
            direction = 1;
        }
        return direction;
    }

    /**
     * Classifies by facing alone: player yaw minus monster yaw plus 180, normalised to 0..360,
     * with the same bands as directionOf. Example: both yaws 90 give 180, so 2; player yaw 180 and
     * monster yaw 0 give 360, which is in no band, so 0.
     */
    private int relativeDirection(BattleSession monster) {
        int direction = 0;
        float rot_y = monster.getRotation().y;
        float dst_y = getInstance().getRotation().y;
        while (rot_y < 0.0f) {
            rot_y += 360.0f;
        }
        while (rot_y > 360.0f) {
            rot_y -= 360.0f;
        }
        while (dst_y < 0.0f) {
            dst_y += 360.0f;
        }
        while (dst_y > 360.0f) {
            dst_y -= 360.0f;
        }
        float target;
        for (target = dst_y - rot_y + 180.0f; target < 0.0f; target += 360.0f) {
        }
        while (target > 360.0f) {
            target -= 360.0f;
        }
        if (target >= 45.0f & target < 135.0f) {
            direction = 1;
        } else if (target >= 135.0f & target < 225.0f) {
            direction = 2;
        } else if (target >= 225.0f & target < 315.0f) {
            direction = 1;
        }
        return direction;
    }

    /**
     * When true, updateMotion turns a walk into a stop. The result ORs several conditions: a
     * special-skill combatant (in full-move mode not when skill 27907 is present at level 99), a
     * non-zero remaining count (in full-move mode only without a special-skill combatant), a
     * skill-active combatant, or autoUseFlag 1 with activePlayerInfo in state 1 or 2. It is forced
     * false while GameHolder is paused.
     */
    private boolean canMove() {
        boolean canMove;
        if (GameConfig.fullMoveFlag==1) {
            canMove = BattleEffectHandler.getInstance().hasSpecialSkillCombatant()
                    && !(BattleEffectHandler.getInstance().hasSkill27907() && getInstance()
                    .getLevel() == 99);
            canMove = (!BattleEffectHandler.getInstance().hasSpecialSkillCombatant() && GameHolder.getInstance().getRemainingCount() != 0) || canMove;
            canMove = BattleEffectHandler.getInstance().hasSkillActiveCombatant() || canMove;
            // Reads as: autoUseFlag is 1 and the state is 1 or 2.
            canMove = !(GameConfig.autoUseFlag != 1 || this.activePlayerInfo
                    .getState() != 1 && this.activePlayerInfo.getState() != 2) || canMove;
        } else {
            canMove = BattleEffectHandler.getInstance().hasSpecialSkillCombatant();
            canMove = GameHolder.getInstance().getRemainingCount() != 0 || canMove;

            canMove = BattleEffectHandler.getInstance().hasSkillActiveCombatant() || canMove;

            canMove = !(GameConfig.autoUseFlag != 1 || this.activePlayerInfo
                    .getState() != 1 && this.activePlayerInfo.getState() != 2) || canMove;
        }
        canMove = canMove && !GameHolder.getInstance()
                .isPaused();
        return canMove;
    }

    /**
     * Returns false when fewer than minCount of itemId are held, after reporting it: msg is
     * formatted with the item's name, an empty msg prints nothing, and when the item's info is
     * missing a raw-id line appears only with the feature flag on. Returns true otherwise, without
     * consuming anything.
     */
    private boolean checkItemCount(int itemId, int minCount, String msg) {
        if (ItemManager.getInstance().countItemCode(itemId) < minCount) {
            ItemInfo info = NativeConnection.getItemInfo(itemId);
            if (info != null) {
                if (msg.length() > 0) {
                    ChatLog.getInstance().addMessage(8, 0,
                            String.format(msg, info.name));
                }
            } else if (getInstance().isFlagEnabled()) {
                ChatLog.getInstance().addMessage(8, 0,
                        "アイテムデータ取得エラー： " + itemId);
            }
            return false;
        }
        return true;
    }

    /**
     * Walks from position toward desiredPos through tryStep, each step at most one unit along the
     * larger axis and scaled along the other. It stops on arrival, when tryStep refuses, or when a
     * step changes nothing. Example: dx = 3 and dz = 1.5 give three steps of (1, 0.5), ending
     * exactly on desiredPos.
     */
    private void moveTowardTarget() {
        float dx = this.desiredPos.x - this.position.x;
        float dz = this.desiredPos.z - this.position.z;

        // When desiredPos already equals position this is 0 and both step sizes become NaN, but
        // the loop condition is then false, so no step is taken.
        float maxDist = Math.max(Math.abs(dx), Math.abs(dz));
        float stepX = dx / maxDist;
        float stepZ = dz / maxDist;

        while (dx != 0.0f || dz != 0.0f) {
            float moveX = 0.0f;
            float moveZ = 0.0f;
            float prevX = this.position.x;
            float prevZ = this.position.z;
            if (dx > 0.0f) {
                // The final step is clipped to what remains so the walk stops on the target rather
                // than passing it; the negative branch mirrors this with the comparisons reversed.
                if (dx > stepX) {
                    moveX = stepX;
                } else {
                    moveX = dx;
                }
            } else if (dx < 0.0f) {
                if (dx < stepX) {
                    moveX = stepX;
                } else {
                    moveX = dx;
                }
            }
            if (dz > 0.0f) {
                if (dz > stepZ) {
                    moveZ = stepZ;
                } else {
                    moveZ = dz;
                }
            } else if (dz < 0.0f) {
                if (dz < stepZ) {
                    moveZ = stepZ;
                } else {
                    moveZ = dz;
                }
            }

            // A refused step ends the walk at the last reachable point.
            boolean moved = tryStep(moveX, moveZ);

            if (!moved) break;
            float dx2 = this.position.x - prevX;
            float dz2 = this.position.z - prevZ;
            // tryStep reports success for a slide along an axis whose step is 0, which moves
            // nothing; without this check the loop would repeat that slide forever.
            if (dx2 == 0.0f && dz2 == 0.0f) break;
            // Only the distance actually covered is subtracted, so after a slide along one axis
            // the other axis keeps its remainder for the next attempt.
            dx -= dx2;
            dz -= dz2;

            if (!GameHolder.getInstance().isPaused() && !blockMove) {
                TouchPoint touchPoint = new TouchPoint(this.position.x,
                        this.position.z);
                this.items.add(touchPoint);
            }
        }
    }

    // Moves by one step; when the ground is too high, tries sliding along z, then along x.
    private boolean tryStep(float stepX, float stepZ) {
        float nextX = this.position.x + stepX;
        float nextZ = this.position.z + stepZ;

        // smoothMoveFlag chooses the smoothed or the linear height lookup, and every test in this
        // method uses the same choice.
        if (GameConfig.smoothMoveFlag==1) {
            this.desiredPos.y = ConfigManager.getInstance()
                    .interpolateSmooth(nextX, nextZ, 0.1f);
        } else {
            this.desiredPos.y = ConfigManager.getInstance()
                    .interpolateLinear(nextX, nextZ, 0.1f);
        }

        boolean moved = false;
        if (this.desiredPos.y < 25.5f || ignoreHeight) {
            this.position.x = nextX;
            this.position.z = nextZ;
            // Height eases halfway toward the ground on each step instead of snapping: from 4 over
            // ground at 6 the player ends at 5.
            this.position.y = this.position.y * 0.5f + this.desiredPos.y * 0.5f;
            moved = true;
        } else {
            if (GameConfig.smoothMoveFlag==1) {
                this.desiredPos.y = ConfigManager.getInstance()
                        .interpolateSmooth(this.position.x, nextZ,
                                0.1f);
            } else {
                this.desiredPos.y = ConfigManager.getInstance()
                        .interpolateLinear(this.position.x, nextZ,
                                0.1f);
            }

            if (this.desiredPos.y < 25.5f) {
                this.position.z = nextZ;
                this.position.y = this.position.y * 0.5f + this.desiredPos.y * 0.5f;
                moved = true;
            } else {
                if (GameConfig.smoothMoveFlag==1) {
                    this.desiredPos.y = ConfigManager.getInstance()
                            .interpolateSmooth(nextX, this.position.z,
                                    0.1f);
                } else {
                    this.desiredPos.y = ConfigManager.getInstance()
                            .interpolateLinear(nextX, this.position.z,
                                    0.1f);
                }

                if (this.desiredPos.y < 25.5f) {
                    this.position.x = nextX;
                    this.position.y = this.position.y * 0.5f + this.desiredPos.y * 0.5f;
                    moved = true;
                }
            }
        }

        return moved;
    }

    private void updateSkillEffect() {
        // Lookup index is skillParam minus one. pendingSkill must already be set by
        // setSkillContext.
        int absoluteDirection = this.skillParam - 1;
        Monster actorView = ActorRegistry.getInstance().getSummonUnit(
                getInstance().getTargetId(), absoluteDirection);
        // Nothing happens when that summon slot is empty.
        if (actorView != null) {
            actorView.setSkillId(this.pendingSkill.getLevel());
        }
    }

    /**
     * True while the character is busy (an action playing, a finished attack being cleared, or
     * casting): its callers wait then, and move, cast or attack when it is false.
     */
    private boolean canAct() {
        if (this.character.isLoaded()) {
            if (this.character.isActing()) {
                return true;
            }

            // A finished attack is cleared and still counts as busy for this frame.
            if (this.character.isAttackable()) {
                this.character.clear();
                return true;
            }

            if (this.character.isCasting()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the three values the firing code reads: the skill, skillParam (performSkill passes
     * skillDuration, the requested level) and skillTargetId (the target's id). useSkill clears
     * pendingSkill and skillTargetId once it has fired.
     */
    private void setSkillContext(CharacterStats skill, int skillId, int slotIndex) {
        this.pendingSkill = skill;
        this.skillParam = skillId;
        this.skillTargetId = slotIndex;
    }

    private char getFacing() {
        return this.facing;
    }

    /**
     * When skill timing is on, derives the wait before the next normal attack from pendingSkill's
     * target state: states 1 and 3, and state 7 except skill 7011, wait attackValue × 100 ms,
     * others 0, plus 600 under state A. The value goes into both attackCooldownBase and
     * currentCastDuration; pendingSkill must be set.
     */
    private void updateCastDuration() {
        if (GameConfig.skillTimingEnabled == 0)
            return;

        int baseDuration;
        int state = this.pendingSkill.getState();
        if (state == 1 || state == 3) {
            baseDuration = this.attackValue * 100;
        } else if (state != 7) {
            baseDuration = 0;
        } else if (this.pendingSkill.getLevel() != 7011) {
            baseDuration = this.attackValue * 100;
        } else {
            baseDuration = 0;
        }

        this.attackCooldownBase = baseDuration;
        if (BattleEffectHandler.getInstance().isStateA()) {
            this.attackCooldownBase += 600;
        }

        this.currentCastDuration = this.attackCooldownBase;
    }

    /**
     * Lowers every positive skill cooldown by the frame time, stopping at 0, except while
     * GameHolder reports paused; 50 ms left and a 16.7 ms frame leave 33. append on an existing
     * key replaces its value in place, so the array's size and order stay fixed during the loop.
     */
    private void decayCooldowns() {
        GameHolder paused = GameHolder.getInstance();

        if (paused == null || !paused.isPaused()) {

            for (int i = 0; i < this.skillCooldowns.size(); i++) {

                int remaining = this.skillCooldowns.valueAt(i);

                if (remaining > 0) {

                    int diff = (int) (remaining - FrameTimer.getDeltaTime());

                    if (diff < 0) {
                        diff = 0;
                    }

                    int base = this.skillCooldowns.keyAt(i);

                    skillCooldowns.append(base, diff);

                }
            }

        }
    }

    /**
     * Creates the player on first use; every later call returns the same object.
     */
    public static PlayerActor getInstance() {
        if (instance == null) {
            instance = new PlayerActor();
        }
        return instance;
    }

    /**
     * Equips the first inventory item that fits slot kind 0 (body category through equipAccess), 1
     * (additional category through equipSkill) or 2 (weapon category through setWeapon). It
     * returns true as soon as a matching item is found, whether or not the equip call changed
     * anything, and false when none matches or kind is another value.
     */
    private boolean actOnNearby(int kind) {
        Vector<Item> list = ItemManager.getInstance().getItems();
        for (Item item : list) {
            switch(kind) {
                case 0:
                    if (item.isBodyCategory()) {
                        equipAccess(item.getUid());
                        return true;
                    }
                    break;
                case 1:
                    if (item.isAdditionalCategory()) {
                        equipSkill(item.getUid());
                        return true;
                    }
                    break;
                case 2:
                    if (item.isWeaponCategory()) {
                        setWeapon(item.getUid());
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Restarts the summon motion for state: motion by the enum's ordinal, time 0, and frame 15
     * times the motion's maximum frame as reported by NativeGraphics.
     */
    private void startAnimation(Action state) {
        this.attackMotion.setMotion(state.ordinal());
        this.attackMotion.setTime(0.0f);
        int maxFrame = NativeGraphics.getMaxFrame(
                this.attackMotion.getHandle(), state.ordinal());
        this.attackMotion.setFrame(15 * maxFrame);
    }

    /**
     * Stores a skill use deferred until the player is in range; isInSkillRange passes the
     * arguments it will need again. hitCount of 0 or more marks an entry as pending, and
     * updateMotion replays it through executeSkill once movement input is zero, then clears it
     * through resetPendingState.
     */
    private void setMoveParams(int moveRange, TargetRegistry.TargetInfo ti, int motionVariation, int animationSpeed, boolean emotionFlag) {
        this.hitCount = moveRange;
        this.lastAction = ti;
        this.attackPose = motionVariation;
        this.chargeFrames = animationSpeed;
        this.autoAttack = emotionFlag;
    }

    /**
     * Starts casting skill at the target whose id is slotId. It switches to the casting motion,
     * stops, takes the cast time from calculateSkillPower into actionDelay and aoeCount, stores
     * the context, plays the cast effect and sound for skills whose state is not 1 (and for Tima),
     * and finally tells the server the cast continues. update counts actionDelay down and calls
     * useSkill when it runs out.
     */
    private void performSkill(CharacterStats skill, int slotId) {
        requestMove(character.weaponType, CharacterState.ActionType.CASTING.ordinal());
        character.setSpeed(0.0f);

        int aoe = BattleEffectHandler.getInstance().calculateSkillPower(skill, baseAttack);
        this.actionDelay = this.aoeCount = aoe;
        setSkillContext(skill, this.skillDuration, slotId);
        int state = this.pendingSkill.getState();

        if (state != 1 || this.pendingSkill.getLevel() == SKILL_ID_TIMA) {
            int effectId = this.pendingSkill.getLevel();

            int skillPower = BattleEffectHandler.getInstance()
                    .getSkillCategoryValue(effectId,
                            skill.getStep(),
                            skill.getWidth());

            Vector3 color = new Vector3(1.0f, 1.0f, 1.0f);
            boolean selfTarget = false;

            // For these five skills the sound plays now unless the player targets itself;
            // targeting itself instead forces the cast effect below even when isSkillAllowed is
            // false.
            if (effectId == SKILL_ID_DRAGON_BLOW
                    || effectId == SKILL_ID_EARTH_SHATTER
                    || effectId == SKILL_ID_SUN_PRESENCE
                    || effectId == SKILL_ID_MOON_PRESENCE
                    || effectId == SKILL_ID_CYBER_RAID) {
                if (slotId == getInstance().getTargetId()) {
                    selfTarget = true;
                } else {
                    PacketSender.getInstance().playSkillSound(skill, 0);
                }
            }

            boolean skillAllowed = BattleEffectHandler.getInstance().isSkillAllowed(effectId);
            if (skillAllowed || selfTarget) {
                int repeatCount = 1;
                int delayOffset = 1000;
                boolean sendSkillPacket = false;
                // only the presence skills take the single-effect path
                boolean singleEffect = false;

                switch (effectId) {
                    case SKILL_ID_DRAGON_BLOW:
                    case SKILL_ID_EARTH_SHATTER:
                    case SKILL_ID_CYBER_RAID:
                        sendSkillPacket = true;
                        break;

                    case SKILL_ID_SUN_PRESENCE:
                    case SKILL_ID_MOON_PRESENCE:
                        sendSkillPacket = true;
                        singleEffect = true;
                        break;

                    case 7075:
                        // The effect value becomes step times slot, with slot capped at 4: step 3
                        // and slot 6 give 3 × 4 = 12.
                        int step = this.pendingSkill.getStep();
                        int slot = this.pendingSkill.getSlot();
                        if (slot > 4) {
                            slot = 4;
                        }

                        skillPower = step * slot;
                        break;

                    case SKILL_ID_TIMA:
                        // A positive stored value replaces the effect value, scaled by 1000: 2
                        // gives 2000.
                        int v = BattleEffectHandler.getInstance().getSkill7075Value();
                        if (v > 0) {
                            skillPower = v * 1000;
                        }
                        break;

                    case EFFECT_ID_ZELDA_BREAK:
                        color = new Vector3(1.5f, 1.5f, 1.5f);
                        break;

                    case EFFECT_ID_SHRIO_SHINE:
                        // Shrio Shine repeats the effect nine times with no extra delay.
                        repeatCount = 9;
                        delayOffset = 0;
                        break;
                }

                if (singleEffect) {
                    EffectManager.getInstance().playSkillEffect(skill, this.position, this.position, 0.0f);
                } else {
                    // The effect lasts the cast time plus delayOffset, so a 1500 ms cast gives
                    // 2500 ms, and is tied to the player's id.
                    EffectManager.getInstance().playEffect(skillPower, repeatCount, 1, this.position, this.position, 0.0f, this.actionDelay + delayOffset, 1, color, getInstance().getTargetId());
                }

                if (sendSkillPacket) {
                    PacketSender.getInstance().playSkillSound(skill, 0);
                } else if (this.aoeCount >= 200) {
                    // Casts of 200 ms or more that sent no skill sound get sound 53 lasting the
                    // cast's length.
                    PacketSender.getInstance().playSound(53, 0, this.aoeCount);
                }
            }
        }

        // Sent for every skill, whether or not an effect played.
        NativeConnection.skillContinue(this.skillTargetId, this.skillPower, this.pendingSkill.getLevel(), this.skillParam);
    }

    /**
     * While the model plays motion 26, frame time accumulates, and each time it reaches 6000 ms
     * skill 8501 is sent for the player at level 1 and the count restarts; any other motion resets
     * the count.
     */
    private void tickChargeTimer() {
        if (this.character.getMotionId() == 26) {
            this.chargeTimer = (int) (this.chargeTimer + FrameTimer.getDeltaTime());
            if (this.chargeTimer >= 6000) {
                NativeConnection.skillUse(getTargetId(), 0, 8501, 1);
                this.chargeTimer = 0;
            }
        } else {
            this.chargeTimer = 0;
        }
    }


    public static int[] sharedSlots;
    /**
     * When true, tryStepTo and updateMovement accept the full step whatever the ground height.
     */
    public boolean active = false;
    public boolean locked;
    /**
     * Skill id set by beginSpecialSkill; updateMovement's early return for a busy model applies
     * only while it is negative.
     */
    private int castingSkill;
    public float speedFactor;
    public AutoState attachment;
    public short mind;
    /**
     * Supplies the step height that tryStepTo's probes allow and records detours in
     * moveTowardTarget2.
     */
    private MoveHelper moveHelper = new MoveHelper();
    /**
     * Frame count × 15 of the loaded pet motion; updateMovement ends a pet attack animation once
     * its time passes this.
     */
    int attackRange2;
    private int[] pathNodes = null;
    private int selectedIndex = -1;
    /**
     * 0 or more while a skill is buffered; hasBufferedSkill, canAutoAttack, useAutoItem and the
     * animation branches test it.
     */
    private int attackIndex = -1;
    /**
     * Skill id requested through applyTransform and processed by update; 0 means no request, and 1
     * is cleared without casting.
     */
    private int castFrames;
    /**
     * Level of the requested skill, stored by applyTransform; update writes it into the skill's
     * slot and uses it as the item count for per-level costs.
     */
    private int skillDuration;
    private int lastAnim = -1;
    /**
     * Skill queue created in reset when enabled; update2 runs it between attacks and casts, and
     * several stops cancel it.
     */
    private SkillQueue buffEffect = null;
    /**
     * Cast lock in milliseconds computed by useSkill and copied into attackTimer.
     */
    private int castLockTimer = 0;
    /**
     * Skill id to value, written by putCooldown and read by getCooldownOf, with 0 for absent ids.
     */
    private SparseIntArray cooldowns;
    private boolean skillLocked = false;
    private boolean moveLocked = false;

  // Walks toward desiredPos in unit steps, sliding along blocked axes and
  // probing sideways around obstacles before giving up.
  private void moveTowardTarget2() {
    float dx = this.desiredPos.x - this.position.x;
    float dz = this.desiredPos.z - this.position.z;
    // Per-step sizes as in moveTowardTarget: one unit along the larger axis, scaled along the
    // other.
    float maxDelta = Math.max(Math.abs(dx), Math.abs(dz));
    float fraction = dx / maxDelta;
    float vz = dz / maxDelta;

    Vector3 fallback = new Vector3(0.0F, 0.0F, 0.0F);

    // Refused or partial steps since the last full one; the third in a row restores fallback and
    // ends the walk.
    int consecutiveFailures = 0;

    // Extra offsets used when probing around an obstacle: correctionY shifts x and correctionZ
    // shifts z. tryStepTo narrows its accepted height band whenever either is non-zero.
    float correctionY = 0.0F;
    float correctionZ = 0.0F;

    while (dx != 0.0F || dz != 0.0F) {
      
      Vector3 before = new Vector3(this.position.x, this.position.y, this.position.z);
      
      // Same clipping as moveTowardTarget, except that the clip test includes the probe offset.
      float moveX = (dx > 0.0F) ? (((fraction + correctionY) > dx) ? dx : fraction) : ((dx < 0.0F) ? (((fraction + correctionY) < dx) ? dx : fraction) : 0.0F);
      float moveZ = (dz > 0.0F) ? (((vz + correctionZ) > dz) ? dz : vz) : ((dz < 0.0F) ? (((vz + correctionZ) < dz) ? dz : vz) : 0.0F);

      int stepResult = tryStepTo(moveX, moveZ, correctionY, correctionZ);

      if (stepResult != 0) {
        dx -= this.position.x - before.x;
        dz -= this.position.z - before.z;

        switch (stepResult) {

          case 1:
            // A full step after earlier failures completes a detour. If the straight terrain line
            // from the step's start is blocked, the player goes back to fallback; otherwise
            // moveHelper records the detour. Either way the walk ends here.
            if (consecutiveFailures > 0) {
              Terrain terrain = ConfigManager.getInstance().getTerrain();
              if (terrain.isLineBlocked((int) before.x, (int) before.z, (int) this.position.x, (int) this.position.z)) {
                this.position = fallback.clone();
                return;
              }
              this.moveHelper.commitMove(true, before, this.position);
              return;
            }
            break;
          
          case 2:
            
            // z-only slide: remember where the detour began, give up on the third try, and if the
            // probe point on the x side reads height -1 push the x offset one unit further in the
            // walk's direction; with no x left to cover the walk ends.
            if (consecutiveFailures == 0) {
              fallback = this.position.clone();
            } else if (consecutiveFailures >= 2) {
              this.position = fallback.clone();
              return;
            } 
            if (ConfigManager.getInstance().getTerrain().getHeight(this.position.x + moveX + correctionY, this.position.z) == -1.0F)
            {
              if (dx > 0.0F) {
                correctionY++;
              } else if (dx < 0.0F) {
                correctionY--;
              } else {
                return;
              } 
            }
            consecutiveFailures++;
            break;
          
          // Mirror of the z-only case for an x-only slide, widening the z offset instead.
          case 3:
            
            if (consecutiveFailures == 0) {
              fallback = this.position.clone();
            } else if (consecutiveFailures >= 2) {
              this.position = fallback.clone();
              return;
            } 
            if (ConfigManager.getInstance().getTerrain().getHeight(this.position.x, this.position.z + moveZ + correctionZ) == -1.0F)
            {
              if (dz > 0.0F) {
                correctionZ++;
              } else if (dz < 0.0F) {
                correctionZ--;
              } else {
                return;
              } 
            }
            consecutiveFailures++;
            break;
        } 
        // Each step that moved adds a trail point unless paused or during a tap-to-move.
        if (GameHolder.getInstance().isPaused() || this.blockMove) {
          continue;
        }

        TouchPoint tp = new TouchPoint(this.position.x, this.position.z);
        this.items.add(tp);
        continue;
      }

      // Nothing moved: the same retry limit as the slides applies. Probing stops when the combined
      // offset point has a real height, and both offsets widen one unit toward the target only
      // while that point reads -1.
      if (consecutiveFailures == 0) {
        fallback = this.position.clone();
      } else if (consecutiveFailures >= 2) {
        this.position = fallback.clone();
        return;
      }
      if (ConfigManager.getInstance().getTerrain().getHeight(this.position.x + moveX + correctionY, this.position.z + moveZ + correctionZ) != -1.0F) {
        break;
      }
      if (dx > 0.0F) {
        correctionY++;
      } else if (dx < 0.0F) {
        correctionY--;
      }
      if (dz > 0.0F) {
        correctionZ++;
      } else if (dz < 0.0F) {
        correctionZ--;
      }
      consecutiveFailures++;
    } 
  }

      /**
       * Clears the deferred skill stored by setMoveParams. Setting attackCooldown to -1 also ends
       * pet rendering, because drawActor and the pet branches test attackCooldown for a pet
       * number.
       */
      private void resetPendingState() {
            this.hitCount = -1;
            this.attackPose = -1;
            this.attackCooldown = -1;
            this.autoAttack = false;
            this.lastAction = null;
      }    

  /**
   * Steps along the path held by moveController: the path is dropped when the controller no longer
   * reports following, then the next waypoint is requested from the player's ground position. A
   * waypoint with z equal to -1 ends the path and zeroes the input; otherwise moveVector points
   * from the player to the waypoint, whose y holds the world z.
   */
  private void updateMovePath() {
    if (this.moveController.size() == 0)
      return; 
    if (!isFollowingPath()) {
      this.moveController.clear();
    }
    this.moveController.advance();
    Vector3 nextStep = this.moveController.nextStep(new TouchPoint(getPosition().x, getPosition().z));
    if (nextStep.z == -1.0F) {
      this.moveController.clear();
      moveToward(0.0F, 0.0F);
      return;
    } 
    TouchPoint tp = new TouchPoint();
    tp.x = nextStep.x - getPosition().x;
    tp.y = nextStep.y - getPosition().z;
    this.moveVector = tp;
  }

  // Returns 1 for a full step, 2 for a step along z only, 3 for a step along x only, 0 if blocked.
  private int tryStepTo(float offsetX, float offsetZ, float extraOffsetX, float extraOffsetZ) {
    float heightLimit; float maxHeight;
    float targetX = this.position.x + offsetX + extraOffsetX;
    float targetZ = this.position.z + offsetZ + extraOffsetZ;

    // With a probe offset, ground is accepted only within stepHeight + 0.5 of the current height:
    // y 10 with stepHeight 2 allows 7.5 to 12.5. Without one, any height from 0 up to below 25.5
    // passes.
    if (extraOffsetX != 0.0F || extraOffsetZ != 0.0F) {
      heightLimit = this.position.y + this.moveHelper.stepHeight() + 0.5F;
      maxHeight = this.position.y - this.moveHelper.stepHeight() - 0.5F;
    } else {
      heightLimit = 25.5F;
      maxHeight = 0.0F;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getInstance().interpolateSmooth(targetX, targetZ, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getInstance().interpolateLinear(targetX, targetZ, 0.1F);
    } 
    // active lifts the height test for the full step only; the single-axis slides below still
    // apply it.
    if ((this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) || this.active) {

      this.position.x = targetX;
      this.position.z = targetZ;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 1;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getInstance().interpolateSmooth(this.position.x, targetZ, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getInstance().interpolateLinear(this.position.x, targetZ, 0.1F);
    } 
    if (this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) {

      this.position.z = targetZ;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 2;
    } 

    if (GameConfig.terrainMode == 1) {
      this.desiredPos.y = ConfigManager.getInstance().interpolateSmooth(targetX, this.position.z, 0.1F);
    } else {
      this.desiredPos.y = ConfigManager.getInstance().interpolateLinear(targetX, this.position.z, 0.1F);
    } 
    if (this.desiredPos.y < 25.5F && heightLimit >= this.desiredPos.y && maxHeight <= this.desiredPos.y) {

      this.position.x = targetX;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      return 3;
    } 
    return 0;
  }
  /**
   * Plays the sound listed for the model's current state index; applyAttack calls it after a
   * normal attack.
   */
  public void requestEffect() {
    PacketSender.getInstance().playSound(CharacterState.boneIds[this.character.stateIndex], CharacterState.boneOffsets[this.character.stateIndex]);
  }
  public void updateWithNativeLock() {
    NativeConnection.H2(true);
    syncNative();
    NativeConnection.H2(false);
  }
  /**
   * The engine's side of the player's look. The equip calls already set the parts on the model
   * (character), which the engine stand-in draws from, so nothing more is handed over; nothing goes
   * to the server either: leaving the equipment screen sends the change (sendEquipChange).
   */
  private void syncNative() {
  }
  public int getSlot6() {
    return this.equipSlots[6];
  }
  public boolean hasBufferedSkill() {
    return (this.attackIndex >= 0);
  }
  /**
   * Puts itemId into slot 3 and shows it as the body model; returns true only when a new non-zero
   * item is found in the inventory. Passing 0 empties slot 3 and shows slot 4's item instead (or
   * none) but still returns false.
   */
  public boolean setBodyItem(int itemId) {
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[3] == itemId) {
      return false;
    }
    if (itemId == 0) {

      this.equipSlots[3] = 0;
      if (this.equipSlots[4] == 0) {
        this.character.setBodyItemId(0);
      } else {
        Item item1 = ItemManager.getInstance().findItemAny(this.equipSlots[4]);
        if (item1 != null) {
          this.character.setBodyItemId(item1.getItemId());
        } else {
          this.character.setBodyItemId(0);
        } 
      } 
      return false;
    } 

    // One item cannot occupy slots 3 and 7 at once; setAccessory refuses the reverse case with a
    // message.
    if (this.equipSlots[7] == itemId) {
      return false;
    }
    
    Item item = ItemManager.getInstance().findItemAny(itemId);
    if (item == null) {
      return false;
    }

    this.character.setBodyItemId(item.getItemId());
    this.equipSlots[3] = itemId;
    return true;
  }

  /**
   * Casts skill 7204 on the spot. It is refused while an end effect is active, or while
   * attackTimer or actionDelay runs, with a message only when messages are on. Otherwise it stores
   * the context, plays the casting motion, logs the ignite line, and starts the effect and sound
   * with a duration of 300.
   */
  public boolean tryCastIgnite() {
    if (BattleEffectHandler.getInstance().hasEndEffect()) {
      if (this.canMove) {
        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
      }
      return false;
    } 

    if (this.attackTimer > 0 || this.actionDelay > 0) {
      if (this.canMove) {
        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
      }
      return false;
    } 

    CharacterStats info = NativeConnection.getCharacterStats(7204);
    setSkillContext(info, 1, 0);

    requestMove(this.character.weaponType, CharacterState.ActionType.CASTING.ordinal());

    ChatLog.getInstance().addMessage(15, 0, ISFramework.getString("apostoria_ignite_on_log"));

    int durationFrames = 300;
    EffectManager.getInstance().playEffect(info.getStep(), 1, 2, this.position, this.position, durationFrames);

    PacketSender.getInstance().playSkillSound(info, durationFrames);
    return true;
  }
  
  /**
   * Runs the mascot's anchored tick only when auto use mode is 1, the mascot is not already
   * enabled and loaded, the game is not locked, and the player is not in a ready, unpaused field.
   */
  public void autoUseItem() {
    if (GameConfig.autoUseMode != 1) {
      return;
    }

    if (MascotManager.getInstance().isEnabledLoaded()) {
      return;
    }

    if (GameHolder.getInstance().isLocked()) {
      return;
    }

    if (GameHolder.getInstance().isInField() && ConfigManager.getInstance().isReady() && 
      !ConfigManager.getInstance().isPaused()) {
      return;
    } 

    MascotManager.getInstance().tickWithAnchor();
  }
  public int getSlot3() {
    return this.equipSlots[3];
  }

  /**
   * True when the model reports no move status, or when its move is both in motion and ready.
   */
  public boolean isActionFinished() {
    CharacterState.MoveStatus status = this.character.getMoveStatus();
    if (status == null) return true; 
    return (status.inMotion && status.ready);
  }
  /**
   * Puts itemId into slot 7 and shows it as the accessory model; returns true only for a newly
   * equipped item found in the inventory. Passing 0 empties slot 7, shows slot 1's item if it
   * exists, and returns false. An item already in slot 3 is refused with a message naming it.
   */
  public boolean setAccessory(int itemId) {
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[7] == itemId) {
      return false;
    }
    if (itemId == 0) {

      this.equipSlots[7] = 0;
      Item item1 = ItemManager.getInstance().findItemAny(this.equipSlots[1]);
      if (item1 != null) {
        this.character.setAccessoryItemId(item1.getItemId());
      }
      return false;
    } 

    Item item = ItemManager.getInstance().findItemAny(itemId);
    if (item == null) {
      return false;
    }
    
    if (this.equipSlots[3] == itemId) {
      ChatLog.getInstance().addMessage(8, 0, "<" + item.getNameWithRefine() + ">" + ISFramework.getString("equip_now_on_acess"));
      return false;
    } 

    this.character.setAccessoryItemId(item.getItemId());
    this.equipSlots[7] = itemId;
    return true;
  }
  public void clearPath() {
    this.pathNodes = null;
  }
  /**
   * Places the player at (x, z) on the ground height from ConfigManager without any passability
   * check.
   */
  public void moveToGround(float x, float z) {
    float y = ConfigManager.getInstance().getHeight(x, z);
    this.position.x = x;
    this.position.y = y;
    this.position.z = z;
  }
  public int getSlot7() {
    return this.equipSlots[7];
  }
  /**
   * Equipment can change only while this is true, that is while no cast delay runs.
   */
  public boolean isNotDelayed() {
    return (this.actionDelay <= 0);
  }
  /**
   * Handles the second weapon in slot 8. With multiSkillMode 0 any request becomes a removal,
   * which clears slot 8, re-applies the main weapon through setWeapon and returns true. Otherwise
   * the item goes into slot 8 and the model shows it only when its slot kind matches the main
   * weapon's. Returns false when the new or the main weapon is not in the inventory, the latter
   * after slot 8 was already written.
   */
  public boolean setSubSkill(int itemId) {
    if (SKILL_SLOT_COUNT == 0) return false; 
    if (this.equipSlots[8] == itemId) {
      return false;
    }
    if (GameConfig.multiSkillMode == 0) {
      itemId = 0;
    }
    if (itemId == 0) {

      this.equipSlots[8] = 0;
      setWeapon(this.equipSlots[2]);
      return true;
    } 

    Item subItem = ItemManager.getInstance().findItemAny(itemId);
    if (subItem == null) {
      return false;
    }

    this.equipSlots[8] = itemId;
    
    int weaponId = this.equipSlots[2];

    Item weaponItem = ItemManager.getInstance().findItemAny(weaponId);
    if (weaponItem == null) {
      return false;
    }

    if (weaponItem.getSlotKind() != subItem.getSlotKind()) {
      setWeapon(weaponId);
      return true;
    } 

    this.character.setWeaponItemId(subItem.getItemId());
    // An armed model that is not idle re-requests its motion for the current state index so the
    // pose uses the new weapon.
    if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
      requestMove(this.character.stateIndex, -1);
    }
    return true;
  }

  public boolean isDelayed() {
    return (this.actionDelay > 0);
  }
  public int getSlot8() {
    return this.equipSlots[8];
  }
  /**
   * Scans all nine slots, so an id found in any slot counts.
   */
  public boolean hasItemEquipped(int itemId) {
    for (int i = 0; i < 9; i++) {
      if (this.equipSlots[i] == itemId) return true; 
    } 
    return false;
  }
  public boolean setSlot5(int itemId) {
    if (this.equipSlots[5] == itemId) {
      return false;
    }
    this.equipSlots[5] = itemId;
    return true;
  }
  /**
   * True only when both components are non-zero, so input exactly along one axis is reported as no
   * target vector.
   */
  public boolean hasTargetVector() {
    return (this.moveVector.x != 0.0F && this.moveVector.y != 0.0F);
  }
  /**
   * Writes the separate cooldowns table, not skillCooldowns.
   */
  public void putCooldown(int skillId, int duration) {
    this.cooldowns.put(skillId, duration);
  }
  public short getAgility() {
    return this.agility;
  }
  /**
   * True when bit 0x100 is set in the options of the item in slot 1 or slot 4; getSkillRange
   * returns an item's options value.
   */
  public boolean isEquipFlagSet() {
    if ((getInstance().getSkillRange(1) & 0x100) != 0) return true; 
    if ((getInstance().getSkillRange(4) & 0x100) != 0) return true; 
    return false;
  }
  public void transformTo(int transformId, int duration) {
    applyTransform(transformId, duration, true);
  }
  
  /**
   * True with a form effect on job 99, with a mode effect, or with the feature enabled; moveToward
   * keeps the target and updateMotion allows attack-walking only in this mode.
   */
  public boolean isInSpecialMode() {
    if (BattleEffectHandler.getInstance().hasFormEffect() && getInstance().getJobId() == 99) {
      return true;
    }
    if (BattleEffectHandler.getInstance().hasModeEffect()) return true; 
    if (BattleEffectHandler.getInstance().isFeatureEnabled()) return true; 
    return false;
  }

  public void cancelEffect() {
    if (this.buffEffect != null) {
      this.buffEffect.cancelQueue();
    }
  }
  public short getIntelligence() {
    return this.intelligence;
  }
  /**
   * Queues skill style at level duration for update to process. It is refused in battle state and,
   * when checkSkillRange is 1, by canUseSkill. Style 1 instead targets the party leader. Any other
   * style is stored only while attackTimer, actionDelay and any earlier request are clear, else a
   * not-reused line appears when messages are on. Past the first two refusals, every call also
   * ends a tap-to-move, clears the deferred skill and marks PlayerState not ready.
   */
  public void applyTransform(int style, int duration, boolean silent) {
    if (isInBattle()) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
      return;
    } 

    if (GameConfig.checkSkillRange == 1 && 
      !canUseSkill(style, duration)) {
      return;
    }

    clearMoveRequest();

    // silent with autoCancelEffect 1 cancels the queued skills first.
    if (silent && GameConfig.autoCancelEffect == 1) {
      getInstance().cancelEffect();
    }
    
    if (style == 1) {
      ActionTracker.getInstance().reset();
      this.targetId = PlayerState.getInstance().getParty().getLeaderId();
    } else if (this.attackTimer <= 0 && this.actionDelay <= 0 && this.castFrames == 0) {
      this.castFrames = style;
      this.skillDuration = duration;
      ActionTracker.getInstance().start();
    } else if (this.canMove) {
      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
    } 

    resetPendingState();

    PlayerState.getInstance().setReady(false);
  }
  /**
   * Drops the target and request, zeroes input and the tap-to-move point, clears PlayerState's
   * pending flags, and removes the actor registered under the player's own id.
   */
  public void resetPosition() {
    this.targetId = -1;
    this.castFrames = 0;

    getInstance().moveToward(0.0F, 0.0F);
    this.targetPos.z = 0.0F;
    this.targetPos.y = 0.0F;
    this.targetPos.x = 0.0F;

    PlayerState.getInstance().clearPendingFlags();
    ActorRegistry.getInstance().removeActor(this.effectId);

  }
  
  /**
   * Direct movement step used by updatePosition. A tap-to-move point in targetPos is followed;
   * otherwise moveVector is the input. The player moves 0.00765625 units per millisecond, at most
   * 100 ms per frame, and slides along one axis when the ground reaches 25.5.
   */
  public void updateMovement() {
    // Once unpaused, a tap-to-move ends and the point collapses onto the current position.
    if (this.blockMove && 
      !GameHolder.getInstance().isPaused()) {
      this.blockMove = false;

      this.targetPos.x = this.position.x;
      this.targetPos.z = this.position.z;
    } 

    // An attack motion in progress cancels movement input.
    if (!this.blockMove && !this.character.isIdle() && 
      this.character.getActionType() >= CharacterState.ActionType.ATTACK.ordinal()) {

      moveTo(0.0F, 0.0F);
      setTarget(0.0F, 0.0F);
      return;
    } 

    if (this.targetPos.x != 0.0F || this.targetPos.z != 0.0F) {

      // On arrival within 0.5 units the point moves to the party leader, so the player keeps
      // following; with no leader the tap-to-move ends where the player stands.
      if (Vector3.distance(this.targetPos, this.position) < 0.5D) {
        Combatant followTarget = MonsterManager.getInstance().findMonster(PlayerState.getInstance().getParty().getLeaderId());
        if (followTarget != null) {
          this.targetPos.x = followTarget.getPosition().x;
          this.targetPos.z = followTarget.getPosition().z;
        } else {
          this.targetPos.x = this.position.x;
          this.targetPos.z = this.position.z;
          this.blockMove = false;
        } 
      } 

      this.moveVector.x = this.targetPos.x - this.position.x;
      this.moveVector.y = this.targetPos.z - this.position.z;

    } 

    // No input: settle the height, turn a plain unarmed walk into a stop, and end a pet walk or a
    // pet attack whose time has passed attackRange2.
    if (this.moveVector.x == 0.0F && this.moveVector.y == 0.0F) {
      this.blockMove = false;
      setTarget(0.0F, 0.0F);

      this.desiredPos.y = ServerStatus.getInstance().getTerrain().getHeight(this.position.x, this.position.z);
      if (this.desiredPos.y < 25.5F) {
        this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      }

      if (this.character.getActionType() == CharacterState.ActionType.WALK.ordinal() && 
        this.character.getWeaponType() == CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(-1, CharacterState.ActionType.STOP.ordinal());
      }

      if (this.animator.getMotion() == Action.WALK.ordinal()) {
        this.animator.setMotion(Action.STOP.ordinal());
        this.animator.setTime(0.0F);
      } 

      if (this.animator.getMotion() == Action.ATTACK.ordinal() && this.animator
        .getTime() > this.attackRange2) {
        this.animator.setMotion(Action.STOP.ordinal());
        this.animator.setTime(0.0F);
      } 

      return;
    } 
    
    // Returns while the model is busy, unless castingSkill is 0 or more, battle state is on, or a
    // skill is buffered.
    if (canAct() && this.castingSkill < 0 && !isInBattle() && this.attackIndex < 0) {
      return;
    }
    
    if (!this.character.isPositionReady()) {
      this.character.stopMove();
      return;
    } 

    // atan2 of the x and z input gives the yaw; adding 360 keeps it positive.
    this.rotation.y = (float)Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y)) + 360.0F;
    
    float distance = (float)this.moveVector.length();
    
    // Step length in units divided by the input's length, so the multiply below moves exactly that
    // far: a 16 ms frame gives 0.1225 units, and any frame over 100 ms moves 0.765625.
    float movementRatio = (float)(Math.min(FrameTimer.getDeltaTime(), 100.0) * 0.00765625D);     movementRatio /= distance;
    
    this.desiredPos.x = this.position.x + movementRatio * this.moveVector.x;
    this.desiredPos.z = this.position.z + movementRatio * this.moveVector.y;

    this.desiredPos.y = ServerStatus.getInstance().getTerrain().getHeight(this.desiredPos.x, this.desiredPos.z);
    if (this.desiredPos.y < 25.5F || this.active) {

      this.position.x = this.desiredPos.x;
      this.position.z = this.desiredPos.z;
      this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
    } else {

      this.desiredPos.y = ServerStatus.getInstance().getTerrain().getHeight(this.position.x, this.desiredPos.z);
      if (this.desiredPos.y < 25.5F) {

        this.position.z = this.desiredPos.z;
        this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
      } else {

        this.desiredPos.y = ServerStatus.getInstance().getTerrain().getHeight(this.desiredPos.x, this.position.z);
        if (this.desiredPos.y < 25.5F) {

          this.position.x = this.desiredPos.x;
          this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
        } 
      } 
    } 

    // Only a model that is not already moving is switched to WALK, so the walk motion is not
    // restarted every frame.
    if (!this.character.isMoving()) {
      requestMove(-1, CharacterState.ActionType.WALK.ordinal());
    }
    this.animator.setMotion(Action.WALK.ordinal());
  }

  public int getSlot5() {
    return this.equipSlots[5];
  }
  public boolean isFlagEnabled() {
    return FeatureFlags.getInstance().isEnabled();
  }
  /**
   * Equips a main weapon in slot 2. With multiSkillMode 0 it needs a new id found in the inventory
   * and shows it. Otherwise re-equipping the same id refreshes the model but returns false,
   * tradable items are refused, shortcut groups refresh, and a second weapon in slot 8 of the same
   * slot kind is shown instead. Returns false when the slot 8 item cannot be found, after slot 2
   * was written.
   */
  public boolean setWeapon(int itemId) {
    if (GameConfig.multiSkillMode == 0) {

      if (this.equipSlots[2] == itemId) {
        return false;
      }
      
      Item item = ItemManager.getInstance().findItemAny(itemId);
      
      if (item == null) {
        return false;
      }

      this.equipSlots[2] = itemId;
      this.character.setWeaponItemId(item.getItemId());
      
      if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(this.character.stateIndex, -1);
      }
      return true;
    } 

    boolean changed = true;
    if (this.equipSlots[2] == itemId) {
      changed = false;
    }

    Item item_use_1 = ItemManager.getInstance().findItemAny(itemId);
    if (item_use_1 == null) {
      return false;
    }

    if (ItemManager.getInstance().isTradable(item_use_1)) {
      return false;
    }

    this.equipSlots[2] = itemId;
    ShortcutManager.getInstance().refreshGroups();
    int subWeaponId = this.equipSlots[8];
    if (subWeaponId != 0) {
      Item item_use_2 = ItemManager.getInstance().findItemAny(subWeaponId);
      if (item_use_2 == null) {
        return false;
      }

      if (item_use_1.getSlotKind() != item_use_2.getSlotKind()) {

        this.character.setWeaponItemId(item_use_1.getItemId());
        if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
          requestMove(this.character.stateIndex, -1);
        }
        return changed;
      } 

      this.character.setWeaponItemId(item_use_2.getItemId());
      if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
        requestMove(this.character.stateIndex, -1);
      }
      return changed;
    } 

    this.character.setWeaponItemId(item_use_1.getItemId());
    
    if (!this.character.isIdle() && this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal()) {
      requestMove(this.character.stateIndex, -1);
    }
    
    return changed;
  }

  
  /**
   * Current HP: isAlive, getCurrentHp and getStunTime read it, and resetStun, setHp, recoverAll
   * and applyRecovery write it; reset starts it at 250.
   */
  private int hp2;
  
  /**
   * Set by useSkill when skill 7210 fires; update then restarts the attack progress once after the
   * motion passes 250 ms.
   */
  public boolean canCast;
  
  public short armorPower;
  
  public short castSpeedX;
  
  public short agility3;
  
  /**
   * When false, update drops the target after one attack, and onAttacked does not make the
   * attacker the attack target.
   */
  private boolean autoMove = true;
  
  /**
   * Milliseconds left before the next normal attack may start. update counts it down and sets it
   * from attackCooldownBase when an attack ends; skill 7207 sets 5000.
   */
  private int attackCooldown2 = 0;
  
  /**
   * Start value of the last post-attack cooldown.
   */
  private int attackCooldownMax = 0;
  
  /**
   * Milliseconds update waits after an attack request is sent (4000) before doing anything else;
   * it also counts down during attacks and while downed.
   */
  private int combo3 = 0;
  
  /**
   * Progress of the running attack or cast motion; non-zero means one is under way, and update
   * ends it once it reaches the model's attack length.
   */
  private float castProgress;
  
  public Map cache = new HashMap();
  
  // Per-frame update: timers, attack progress, pending skill use and auto attack.
  public void update() {
    // Timers are drawn before they are lowered, so the display shows this frame's starting values.
    Renderer.drawTimers(this.actionDelay, this.aoeCount, this.attackTimer, this.attackTimerMax, this.actionTimer, this.moveDelay);
    // Each timer loses the frame's milliseconds and stops at 0.
    if (this.attackCooldown2 > 0) {
      this.attackCooldown2 = (int)((float)this.attackCooldown2 - (float)FrameTimer.getDeltaTime());
      if (this.attackCooldown2 < 0)
        this.attackCooldown2 = 0; 
    } 
    if (this.actionTimer > 0) {
      this.actionTimer = (int)((float)this.actionTimer - (float)FrameTimer.getDeltaTime());
      if (this.actionTimer < 0)
        this.actionTimer = 0; 
    } 
    // The item delay set by applySpeedLevel: consumables wait until it has run out.
    if (this.moveDelay > 0) {
      this.moveDelay = (int)((float)this.moveDelay - (float)FrameTimer.getDeltaTime());
      if (this.moveDelay < 0)
        this.moveDelay = 0; 
    } 
    if (this.attackTimer > 0) {
      this.attackTimer = (int)((float)this.attackTimer - (float)FrameTimer.getDeltaTime());
      if (this.attackTimer < 0)
        this.attackTimer = 0; 
    } 
    // A finished knock-down motion stands the player up when nothing locks the action and the
    // player is alive and not downed: the unarmed stop outside battle, otherwise the weapon stop
    // with the target dropped.
    int state = this.character.getActionType();
    if (state == CharacterState.ActionType.KNOCK_DOWN.ordinal() && 
      !this.character.isMotionPlaying()) {
      boolean actionLocked = GameHolder.getInstance().isActionLocked();
      if (!actionLocked && !BattleEffectHandler.getInstance().isDowned() && isAlive()) {
        if (!MonsterManager.getInstance().isInBattle()) {
          requestMove(CharacterState.WeaponType.NORMAL.ordinal(), CharacterState.ActionType.STOP.ordinal());
        } else {
          requestMove(this.character.weaponType, CharacterState.ActionType.STOP.ordinal());
          this.character.setMotionSpeed(0.0F);
          this.targetId = -1;
        } 
        this.castProgress = 0.0F;
        this.castFrames = 0;
      } 
    } 
    // During the casting motion only actionDelay is processed, and when it drops below 0 useSkill
    // fires the pending skill. Every other path through update zeroes actionDelay, so leaving the
    // casting motion discards the remaining time.
    if (this.character.getActionType() == CharacterState.ActionType.CASTING.ordinal() && !this.character.isMotionPlaying()) {
      this.actionDelay = (int)((float)this.actionDelay - (float)FrameTimer.getDeltaTime());
      if (this.actionDelay < 0) {
        this.actionDelay = 0;
        useSkill();
        if (this.attackIndex >= 0) {
          startAnimation(Action.ATTACK);
          return;
        } 
      } 
      return;
    } 
    this.actionDelay = 0;
    // An attack is running. At full length it ends: a finished combo starts the post-attack
    // cooldown, an unfinished one resets the pose (through updateActionQueue outside battle when
    // actions are not locked). Before that, progress grows by 0.03 per ms, or by 0.05 with an
    // attack speed boost, which also skips a frame.
    if (this.castProgress != 0.0F && !isInBattle()) {
      if (this.castProgress >= this.character.getAttackLength()) {
        if (this.character.isComboFinished()) {
          this.castProgress = 0.0F;
          this.attackCooldown2 = this.attackCooldownMax = this.attackCooldownBase;
          requestMove(-1, CharacterState.ActionType.STOP.ordinal());
          // After skill 7244 the sword stance is restored explicitly.
          if (this.actionId == 7244 && this.character.weaponType == CharacterState.WeaponType.SWORD.ordinal())
            requestMove(CharacterState.WeaponType.SWORD.ordinal(), CharacterState.ActionType.STOP.ordinal()); 
          this.character.setMotionSpeed(0.0F);
        } else {
          this.castProgress = 0.0F;
          if (!MonsterManager.getInstance().isInBattle()) {
            if (GameHolder.getInstance().isActionLocked()) {
              requestMove(-1, CharacterState.ActionType.STOP.ordinal());
            } else {
              updateActionQueue();
            } 
          } else {
            requestMove(-1, CharacterState.ActionType.STOP.ordinal());
          } 
          this.character.setMotionSpeed(0.0F);
        } 
      } else if (this.castProgress > 0.0F) {
        // At a 16 ms frame the boost adds 0.8 instead of 0.48.
        if (this.character.action == CharacterState.ActionType.ATTACK.ordinal() && BattleEffectHandler.getInstance().hasAttackSpeedBoost()) {
          this.castProgress += (float)(FrameTimer.getDeltaTime() * 0.05F);
          this.character.skipFrame();
        } else {
          this.castProgress += (float)(FrameTimer.getDeltaTime() * 0.03F);
        } 
        // For 7210, once the motion passes 250 ms the progress restarts once from one frame's
        // worth.
        if (this.canCast && this.character.elapsed > 250.0F) {
          this.canCast = false;
          this.character.setMotionSpeed(0.0F);
          this.castProgress = (float)(FrameTimer.getDeltaTime() * 0.03F);
        } 
      } 
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDeltaTime());
      return;
    } 
    // A downed player is switched to the knock-down motion once, and the loop emotion is cleared
    // on the server.
    if (BattleEffectHandler.getInstance().isDowned()) {
      if (this.character.action != CharacterState.ActionType.KNOCK_DOWN.ordinal()) {
        this.character.setMotion(-1, CharacterState.ActionType.KNOCK_DOWN.ordinal());
        this.character.setMotionSpeed(0.0F);
        NativeConnection.SendLoopEmotionIDToServer(0);
      } 
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDeltaTime());
      return;
    } 
    if (this.combo3 > 0) {
      this.combo3 = (int)((float)this.combo3 - (float)FrameTimer.getDeltaTime());
      return;
    } 
    // A requested skill: resolve the target by the skill's state, check weapon, range, MP and
    // per-skill rules, then cast in range or walk toward the target. A request of 1 is only
    // cleared.
    if (this.castFrames != 0 && !isInBattle()) {
      resetPendingState();
      if (this.castFrames == 1) {
        this.castFrames = 0;
        return;
      } 
      int selectedId = GameController.getInstance().getTargetId();
      if (-1 != selectedId) {
        // A running attack timer refuses the request outright.
        if (this.attackTimer > 0) {
          if (this.canMove)
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_reused")); 
          this.castFrames = 0;
          return;
        } 
        // An id missing from the normal skills is looked up among the extra skills; unknown in
        // both ends the request.
        CharacterStats skill = BattleEffectHandler.getInstance().findSkill(this.castFrames);
        if (skill == null)
          skill = BattleEffectHandler.getInstance().findExtraSkill(this.castFrames); 
        if (skill == null) {
          this.castFrames = 0;
          return;
        } 
        // The level must be applied before the checks below, because the range for 7210 and the
        // zone test for 7214 read skill.getSlot().
        skill.setSlot(this.skillDuration);
        if (!BattleEffectHandler.canUseWithWeapon(skill, this.character.weaponType)) {
          if (skill.getLevel() != 7105) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
          } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
          } 
          this.castFrames = 0;
          moveToward(0.0F, 0.0F);
          setTarget(0.0F, 0.0F);
          return;
        } 
        Vector3 targetPos;
        int targetSize;
        // Resolve the target position by the skill's target type.
        switch (skill.getState()) {
          // Monster targets: with monsterOwnerMode 0 a monster owned by another player is refused;
          // with mode 1 it is allowed only through its linked id, which replaces selectedId.
          case 1:
          case 3: {
            BattleSession monster = MonsterManager.getInstance().findMonster(selectedId);
            int ownId = PlayerState.getInstance().getParty().getLeaderId();
            if (monster == null || !monster.isAlive()) {
              this.castFrames = 0;
              return;
            } 
            int ownerMode = GameConfig.monsterOwnerMode;
            if (ownerMode == 0) {
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId) {
                this.castFrames = 0;
                return;
              } 
            } else if (ownerMode == 1) {
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId && monster.getLinkedId() == 0) {
                this.castFrames = 0;
                return;
              } 
              // a monster owned by someone else is targeted through its linked id
              if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId)
                selectedId = monster.getLinkedId(); 
            } 
            // skillPower 1 marks a monster target for the walk-in code below, which then announces
            // the target to the server.
            this.skillPower = 1;
            targetPos = monster.getPosition();
            targetSize = monster.getRadius();
            // Extra prerequisites per skill, checked before range: clones, darkness, a preceding
            // skill, or held items.
            switch (skill.getLevel()) {
              case 7198:
                if (GameHolder.getInstance().getCloneCount() <= 0) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                  this.castFrames = 0;
                  return;
                } 
                if (BattleEffectHandler.getInstance().isInDarkness()) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_cannot_use_because_of_darkness"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7245:
                if (this.actionId != 7135) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_sintendouti"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7259:
                if (GameHolder.getInstance().getCloneCount() <= 0) {
                  ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7308:
                if (!checkItemCount(18004, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7309:
                if (!checkItemCount(18005, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7310:
                // With singleItemCost 1 one item suffices; otherwise one per level, so level 5
                // needs five of item 18001.
                if (!checkItemCount(18001, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7311:
                if (!checkItemCount(18006, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7312:
                if (!checkItemCount(18002, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7313:
                if (!checkItemCount(18003, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7356:
                if (!checkItemCount(18007, (GameConfig.singleItemCost == 1) ? 1 : this.skillDuration, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
              case 7428:
                if (!checkItemCount(18008, 1, 
                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                  this.castFrames = 0;
                  return;
                } 
                break;
            } 
            break;
          }
          // Player targets: a summon is refused; for state 9 the skill's target mode decides, 0
          // allowing only the player itself and 1 only another party member.
          case 5:
          case 9:
          case 11: {
            Monster playerAttacker = ActorRegistry.getInstance().findActor(selectedId);
            if (playerAttacker != null && playerAttacker.isSummon()) {
              this.castFrames = 0;
              return;
            } 
            // Target modes other than 0 and 1 pass without a check here.
            if (skill.getState() == 9) {
              int targetMode = BattleEffectHandler.getInstance().getTargetMode(skill.getLevel());
              if (targetMode != 0) {
                if (targetMode == 1 && (selectedId == this.effectId || !PlayerState.getInstance().isPartyMember(selectedId))) {
                  this.castFrames = 0;
                  return;
                } 
              } else if (selectedId != this.effectId) {
                this.castFrames = 0;
                return;
              } 
            } 
            if (skill.getLevel() == 7272 && selectedId == this.effectId) {
              this.castFrames = 0;
              ChatLog.getInstance().addMessage(8, 0, 
                  ISFramework.getString("skill_cant_use_to_self"));
              return;
            } 
            if (skill.getLevel() == 7504) {
              if (selectedId == this.effectId) {
                this.castFrames = 0;
                ChatLog.getInstance().addMessage(8, 0, 
                    ISFramework.getString("skill_cant_use_to_self"));
                return;
              } 
              if (PlayerState.getInstance().getParty().findEntry(GameController.getInstance().getTargetId()) == null) {
                this.castFrames = 0;
                ChatLog.getInstance().addMessage(8, 0, 
                    ISFramework.getString("format_oter_not_ptmember"));
                return;
              } 
            } 
            if (selectedId != this.effectId) {
              if (playerAttacker == null) {
                this.castFrames = 0;
                return;
              } 
              // These skills cannot target a dead player; the loop stops at the first id that
              // matches the request.
              int[] aliveOnlySkills = { 7249, 7248, 7309, 7272, 7504 };
              for (int id : aliveOnlySkills) {
                if (this.castFrames == id) {
                  if (playerAttacker.isDead()) {
                    ChatLog.getInstance().addMessage(8, 0, 
                        ISFramework.getString("skill_cant_use_when_player_is_dead"));
                    this.castFrames = 0;
                    return;
                  } 
                  break;
                } 
              } 
              targetPos = playerAttacker.getPosition();
              this.skillPower = 0;
            } else {
              targetPos = this.position;
              this.skillPower = 0;
            } 
            targetSize = 0;
            break;
          }
          // Self-only skills: any other target cancels the request.
          case 7:
            if (selectedId != this.effectId) {
              this.castFrames = 0;
              return;
            } 
            skill.getLevel();
            targetPos = this.position;
            this.skillPower = 0;
            targetSize = 0;
            break;
          // Summon targets: the selected actor must exist and be a summon.
          case 13: {
            Monster playerAttacker = ActorRegistry.getInstance().findActor(selectedId);
            if (playerAttacker == null) {
              this.castFrames = 0;
              return;
            } 
            if (!playerAttacker.isSummon()) {
              this.castFrames = 0;
              return;
            } 
            targetPos = playerAttacker.getPosition();
            this.skillPower = 0;
            targetSize = 0;
            break;
          }
          // Any other target state cancels the request.
          default:
            this.castFrames = 0;
            return;
        } 
        // Proceeds only when the model is free; a playing motion first gets a chance to cancel or
        // finish.
        if (!canAct()) {
          if (this.character.isMotionPlaying()) {
            CharacterState.MoveStatus status = this.character.getMoveStatus();
            if (status != null) {
              if (status.cancelRequested) {
                this.character.cancelMotion();
                return;
              } 
              if (!status.completed)
                return; 
            } 
          } 
          // Distances are truncated to whole units before squaring.
          int dx = (int)(this.position.x - targetPos.x);
          int dz = (int)(this.position.z - targetPos.z);
          int distSq = dx * dx + dz * dz;
          int range = skill.getRange();
          int skillId = skill.getLevel();
          // Skill 7210 adds its level to the range; 7253 with rangeBonusMode 1 adds the weapon's
          // weight for category 115 plus stat 11.
          if (skillId != 7210) {
            if (skillId == 7253 && GameConfig.rangeBonusMode == 1) {
              float baseRange = skill.getRange() + 0.0F;
              Item weapon = ItemManager.getInstance().findItemAny(this.equipSlots[2]);
              range = (int)(((weapon != null && weapon.getCategory() == 115) ? (baseRange + weapon.getWeight()) : baseRange) + 
                GameHolder.getInstance().getStatValue(11));
            } 
          } else {
            range += skill.getSlot();
          } 
          // A weapon-range skill then replaces the range with one computed from the weapon's
          // weight.
          if (BattleEffectHandler.getInstance().usesWeaponRange(skill.getLevel())) {
            Item weapon = ItemManager.getInstance().findItemAny(this.equipSlots[2]);
            if (weapon != null) {
              int weaponRange = weapon.getWeight();
              range = BattleEffectHandler.getInstance().getWeaponSkillRange(skill.getLevel(), weaponRange);
            } 
          } 
          // The target's radius extends the reach: range 5 against a monster of radius 2 accepts
          // distSq up to 49.
          int reach = range + targetSize;
          if (distSq <= reach * reach) {
            NativeConnection.playerMove(this.position.x, this.position.z);
            checkSkill: {
              // MP check at the requested level plus the equipment bonus, capped at 99.
              if (this.castTime < 
                BattleEffectHandler.getInstance().getMpCost(this.castFrames, CharacterStats.capAt99(this.skillDuration + 
                  getInstance().getSkillLevelBonus(this.castFrames)))) {
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
              } else {
                // Labelled blocks fix itemId and usable for each skill. break allowed gives usable
                // 1 with no item; itemsAvailable gives usable 1 with the item set; refused and
                // denied give usable 0 with no item; itemsMissing gives usable 0 but keeps the
                // item for the message; flagSet and flagComputed keep the usable value already
                // assigned, with no item.
                int pendingSkill = this.castFrames;
                // itemId: item the skill consumes, or -1; usable: 1 when the skill's own checks pass
                int itemId;
                int usable;
                decided: {
                  itemsAvailable: {
                    allowed: {
                      if (pendingSkill != 7207) {
                        itemsMissing: {
                          refused: {
                            // 7208 is allowed only outside battle state, and 7413 only at a
                            // distance.
                            if (pendingSkill != 7208) {
                              if (pendingSkill != 7413) {
                                flagSet: {
                                  denied: {
                                    if (pendingSkill != 7414) {
                                      flagComputed: {
                                        // Skills not listed continue through the nested defaults;
                                        // 7381 and 7462 leave the switch for the energy and
                                        // faint-protection check after it.
                                        faintCheck: switch (pendingSkill) {
                                          case 7072:
                                            // Clone limit: the level-based limit under
                                            // altSkillRules, otherwise 3.
                                            if ((GameConfig.altSkillRules != 0)
                                                ? (GameHolder.getInstance().getCloneCount()
                                                  >= BattleEffectHandler.getInstance().getCloneLimit(this.skillDuration))
                                                : (GameHolder.getInstance().getCloneCount() >= 3))
                                              break refused; 
                                            break allowed;
                                          case 7083:
                                            if (!BattleEffectHandler.getInstance().isSkillConditionMet()) {
                                              usable = 0;
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            if (this.actionTimer > 0) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cantuse_in_itemdelay"));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7087:
                                            if (BattleEffectHandler.getInstance().isTired())
                                              break refused; 
                                            break allowed;
                                          case 7096:
                                            if (!BattleEffectHandler.getInstance().hasStanceBuff() && !BattleEffectHandler.getInstance().hasAuraBuff())
                                              break allowed; 
                                            break refused;
                                          case 7133:
                                            if (!BattleEffectHandler.getInstance().canCastWithLevel(this.skillDuration))
                                              break refused; 
                                            break allowed;
                                          case 7211:
                                            if (!MonsterManager.getInstance().isInBattle() && getInstance().getTargetId2() == -1)
                                              break allowed; 
                                            break refused;
                                          case 7214:
                                            // Allowed only in a town, house or guild base, and
                                            // from level 2 also in an event zone; elsewhere
                                            // refused.
                                            if ((skill.getSlot() >= 2)
                                                ? (!ConfigManager.getInstance().isInTown() && !ConfigManager.getInstance().isInHouse()
                                                  && !ConfigManager.getInstance().isInGuildBase()
                                                  && !ConfigManager.getInstance().isInEventZone())
                                                : (!ConfigManager.getInstance().isInTown() && !ConfigManager.getInstance().isInHouse()
                                                  && !ConfigManager.getInstance().isInGuildBase()))
                                              break refused; 
                                            break allowed;
                                          case 7260:
                                            if (!BattleEffectHandler.getInstance().hasRequiredBuff())
                                              break refused; 
                                            break allowed;
                                          case 7269:
                                            if (MonsterManager.getInstance().getMonsters().size() == 0)
                                              break refused; 
                                            break allowed;
                                          case 7315:
                                            if (BattleEffectHandler.getInstance().getTempestGauge() < 85) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                              break denied;
                                            } 
                                            if (BattleEffectHandler.getInstance().isTired()) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_tired") }));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7317:
                                            // usable needs a charge gauge of 15, and a charge lock
                                            // refuses outright.
                                            usable = (BattleEffectHandler.getInstance().getChargeGauge() < 15) ? 0 : 1;
                                            if (BattleEffectHandler.getInstance().isChargeLocked())
                                              break refused; 
                                            break flagComputed;
                                          case 7320:
                                            if (!BattleEffectHandler.getInstance().hasStanceBuff())
                                              break refused; 
                                            break allowed;
                                          case 7377: {
                                            int weaponType = getInstance().getSlot2Type();
                                            if (weaponType != 19 && weaponType != 115) {
                                              ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                                              usable = 0;
                                              break flagComputed;
                                            } 
                                            usable = 1;
                                            break flagComputed;
                                          }
                                          case 7383:
                                            usable = 0;
                                            if (BattleEffectHandler.getInstance().getEnergyGauge() < 30) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cant_exercise"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7389:
                                            usable = 0;
                                            if (BattleEffectHandler.getInstance().getComboCount() <= 15) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("buff_category_combo") }));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7401: {
                                            Monster playerAttacker = ActorRegistry.getInstance().findActor(GameController.getInstance().getTargetId());
                                            if (playerAttacker != null && playerAttacker.isSummon()) {
                                              if (playerAttacker.getOwnerId() == getInstance().getTargetId())
                                                break allowed; 
                                              usable = 0;
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("error_others_familiar"));
                                              break flagSet;
                                            } 
                                            usable = 0;
                                            ChatLog.getInstance().addMessage(8, 0, 
                                                ISFramework.getString("skill_cant_exercise"));
                                            break flagSet;
                                          }
                                          case 7411:
                                            if (ActorRegistry.getInstance().hasSummon(getTargetId())) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_summoned_monster_already"));
                                              break refused;
                                            } 
                                            // The summon needs HP above a quarter of the maximum:
                                            // 500 maximum needs more than 125.
                                            if (this.jobLevel * 25 / 100 >= this.hp2) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_not_enough_hp"));
                                              break refused;
                                            } 
                                            break allowed;
                                          case 7426:
                                            usable = 0;
                                            if (!ActorRegistry.getInstance().hasSummon(getTargetId())) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_summoned_monster_absent"));
                                              break flagSet;
                                            } 
                                            if (BattleEffectHandler.getInstance().getSacrificeCount() < 1) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_sacrifice_insufficient"));
                                              break flagSet;
                                            } 
                                            if (BattleEffectHandler.getInstance().hasDependenceState()) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_error_dependence"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7462:
                                            break;
                                          case 7496:
                                            usable = 0;
                                            if (BattleEffectHandler.getInstance().getEnergyGauge() < 50) {
                                              ChatLog.getInstance().addMessage(8, 0, 
                                                  ISFramework.getString("skill_cant_exercise"));
                                              break flagSet;
                                            } 
                                            break allowed;
                                          case 7498:
                                            if (!BattleEffectHandler.getInstance().isSkillConditionMet()) {
                                              usable = 0;
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            usable = 0;
                                            if (!BattleEffectHandler.getInstance().isSecondaryConditionMet()) {
                                              if (this.canMove)
                                                ChatLog.getInstance().addMessage(8, 0, 
                                                    ISFramework.getString("skill_cant_use")); 
                                              break flagSet;
                                            } 
                                            break allowed;
                                          default:
                                            // Item skills: missing items leave through
                                            // itemsMissing so the message below can name the item.
                                            switch (pendingSkill) {
                                              case 7308:
                                                itemId = 18004;
                                                if (ItemManager.getInstance().countItemCode(18004) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7309:
                                                itemId = 18005;
                                                if (ItemManager.getInstance().countItemCode(18005) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7310:
                                                itemId = 18001;
                                                if (GameConfig.singleItemCost == 1) {
                                                  if (ItemManager.getInstance().countItemCode(18001) <= 0)
                                                    break; 
                                                  break itemsAvailable;
                                                } 
                                                if (ItemManager.getInstance().countItemCode(18001) < this.skillDuration)
                                                  break; 
                                                break itemsAvailable;
                                              case 7311:
                                                itemId = 18006;
                                                if (ItemManager.getInstance().countItemCode(18006) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7312:
                                                itemId = 18002;
                                                if (ItemManager.getInstance().countItemCode(18002) <= 0)
                                                  break; 
                                                break itemsAvailable;
                                              case 7313:
                                                itemId = 18003;
                                                if (GameConfig.singleItemCost == 1) {
                                                  if (ItemManager.getInstance().countItemCode(18003) <= 0)
                                                    break; 
                                                  break itemsAvailable;
                                                } 
                                                if (ItemManager.getInstance().countItemCode(18003) < this.skillDuration)
                                                  break; 
                                                break itemsAvailable;
                                              default:
                                                switch (pendingSkill) {
                                                  case 7372:
                                                    if (BattleEffectHandler.getInstance().isTired()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_tired") }));
                                                      break;
                                                    } 
                                                    if (BattleEffectHandler.getInstance().hasMinisteriumBuff()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_ministerium") }));
                                                      break refused;
                                                    } 
                                                    break allowed;
                                                  case 7373:
                                                    if (BattleEffectHandler.getInstance().getTempestGauge() < 85) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      break;
                                                    } 
                                                    break allowed;
                                                  case 7374:
                                                    if (BattleEffectHandler.getInstance().hasRecastBuff()) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_recast") }));
                                                      break;
                                                    } 
                                                    break allowed;
                                                  case 7375:
                                                    // Tempest gauge threshold: 80 under altSkillRules,
                                                    // otherwise 85; a value under 80 refuses with a
                                                    // second message.
                                                    if (GameConfig.altSkillRules != 0) {
                                                      if (BattleEffectHandler.getInstance().getTempestGauge() >= 80) {
                                                        usable = 1;
                                                      } else {
                                                        ChatLog.getInstance().addMessage(8, 0, 
                                                            String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                        usable = 0;
                                                      } 
                                                    } else if (BattleEffectHandler.getInstance().getTempestGauge() >= 85) {
                                                      usable = 1;
                                                    } else {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      usable = 0;
                                                    } 
                                                    if (BattleEffectHandler.getInstance().getTempestGauge() < 80) {
                                                      ChatLog.getInstance().addMessage(8, 0, 
                                                          String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { ISFramework.getString("skill_buff_swordtempest") }));
                                                      break;
                                                    } 
                                                    break flagComputed;
                                                  default:
                                                    switch (pendingSkill) {
                                                      case 7379:
                                                        if (BattleEffectHandler.getInstance().getBeastDrive() < 50) {
                                                          ChatLog.getInstance().addMessage(8, 0, 
                                                              ISFramework.getString("lack_bestie_trieb"));
                                                          break refused;
                                                        } 
                                                        break;
                                                      case 7380:
                                                        if (BattleEffectHandler.getInstance().getBeastDrive() < 15) {
                                                          usable = 0;
                                                          ChatLog.getInstance().addMessage(8, 0, 
                                                              ISFramework.getString("lack_bestie_trieb"));
                                                          break flagSet;
                                                        } 
                                                        break;
                                                      case 7381:
                                                        break faintCheck;
                                                      default:
                                                        break;
                                                    } 
                                                    break allowed;
                                                } 
                                                break denied;
                                            } 
                                            break itemsMissing;
                                        } 
                                        // 7381 and 7462 need energy and no faint protection
                                        usable = 0;
                                        if (BattleEffectHandler.getInstance().getEnergyGauge() < 30) {
                                          ChatLog.getInstance().addMessage(8, 0, 
                                              ISFramework.getString("skill_cant_exercise"));
                                        } else {
                                          if (!BattleEffectHandler.getInstance().hasFaintProtection())
                                            break allowed; 
                                          ChatLog.getInstance().addMessage(8, 0, 
                                              String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("skill_faint_protect") }));
                                        } 
                                      } 
                                      break flagSet;
                                    } 
                                    if (!BattleEffectHandler.getInstance().hasRecastBuff())
                                      break allowed; 
                                    ChatLog.getInstance().addMessage(8, 0, 
                                        String.format(ISFramework.getString("skill_do_not_use_skill"), new Object[] { ISFramework.getString("buff_category_recast") }));
                                  } 
                                  usable = 0;
                                } 
                                itemId = -1;
                                break decided;
                              } 
                              // 7413 cannot be used within 6 units (distSq 36) unless the minimum
                              // range is ignored.
                              if (BattleEffectHandler.getInstance().ignoresMinimumRange() || distSq >= 36)
                                break allowed; 
                              ChatLog.getInstance().addMessage(8, 0, 
                                  ISFramework.getString("skill_use_too_close"));
                            } else if (!getInstance().isInBattle()) {
                              break allowed;
                            } 
                          } 
                          itemId = -1;
                        } 
                        usable = 0;
                        break decided;
                      } 
                      // 7207 drops the normal-attack target and blocks normal attacks for 5000 ms.
                      this.targetId = -1;
                      this.attackCooldown2 = 5000;
                    } 
                    itemId = -1;
                  } 
                  usable = 1;
                } 
                // A learned, usable skill not on cooldown casts unless sealed or refused by
                // canUseSkill, and the player then faces the target. Otherwise one of the messages
                // below explains the refusal.
                if (BattleEffectHandler.getInstance().isSkillLearned(this.castFrames) && usable != 0 && !BattleEffectHandler.getInstance().isOnCooldown(this.castFrames)) {
                  if (!BattleEffectHandler.getInstance().isSkillSealed(this.castFrames)) {
                    if (canUseSkill(skill.getLevel(), skill.getSlot()))
                      performSkill(skill, selectedId); 
                  } else if (this.canMove) {
                    ChatLog.getInstance().addMessage(8, 0, 
                        ISFramework.getString("skill_cant_use"));
                  } 
                  if (distSq != 0)
                    this.rotation.y = (float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0F; 
                } else {
                  switch (skill.getLevel()) {
                    case 7063:
                    case 7081:
                    case 7087:
                    case 7096:
                    case 7099:
                    case 7192:
                    case 7193:
                    case 7194:
                    case 7195:
                    case 7196:
                    case 7197:
                    case 7199:
                    case 7202:
                    case 7203:
                    case 7208:
                    case 7224:
                    case 7227:
                    case 7261:
                    case 7262:
                    case 7442:
                    case 7443:
                    case 7444:
                    case 7445:
                    case 7446:
                    case 7447:
                    case 7448:
                    case 7449:
                    case 7450:
                    case 7451:
                    case 7452:
                    case 7453:
                      if (this.canMove)
                        ChatLog.getInstance().addMessage(8, 0, 
                            ISFramework.getString("skill_cant_use")); 
                      break;
                    case 7105:
                    case 7200:
                    case 7260:
                    case 7317:
                    case 7320:
                      ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                      break;
                    case 7072:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("format_skill_bunshin_cannot_use"));
                      break;
                    case 7211:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("cant_use_inbattle"));
                      break;
                    case 7214:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("crysta_extract_cannot"));
                      break;
                    case 7269:
                      ChatLog.getInstance().addMessage(8, 0, 
                          ISFramework.getString("skill_cant_use_no_monster_nearby"));
                      break;
                    case 7308:
                    case 7309:
                    case 7310:
                    case 7311:
                    case 7312:
                    case 7313:
                    case 7428: {
                      // itemId is the item recorded by the item checks, or -1 for skills that
                      // passed them.
                      ItemInfo info = NativeConnection.getItemInfo(itemId);
                      if (info != null) {
                        ChatLog.getInstance().addMessage(8, 0, String.format(
                              ISFramework.getString("skill_cannot_use_cause_not_enough_item"), new Object[] { info.name }));
                      } else if (getInstance().isFlagEnabled()) {
                        ChatLog.getInstance().addMessage(8, 0, 
                            "アイテムデータ取得エラー： " + itemId); 
                      } 
                      break;
                    }
                  } 
                } 
              } 
            } 
            // In range, the request is consumed whether or not the cast started.
            this.castFrames = 0;
            moveToward(0.0F, 0.0F);
            setTarget(0.0F, 0.0F);
            return;
          } 
          // Out of range, the same MP, learned, cooldown and canUseSkill checks run before
          // walking, so the player does not approach for a skill it cannot use.
          if (this.castTime < BattleEffectHandler.getInstance().getMpCost(this.castFrames, CharacterStats.capAt99(this.skillDuration + 
              getInstance().getSkillLevelBonus(this.castFrames)))) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
            this.castFrames = 0;
            return;
          } 
          if (!canUseSkill(skill.getLevel(), skill.getSlot()) || !BattleEffectHandler.getInstance().isSkillLearned(this.castFrames) || BattleEffectHandler.getInstance().isOnCooldown(this.castFrames)) {
            switch (skill.getLevel()) {
              case 7105:
              case 7200:
                ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                break;
              case 7063:
              case 7081:
              case 7192:
              case 7193:
              case 7194:
              case 7195:
              case 7196:
              case 7197:
              case 7199:
              case 7224:
              case 7227:
              case 7442:
              case 7443:
              case 7444:
              case 7445:
              case 7446:
              case 7449:
              case 7450:
                if (this.canMove)
                  ChatLog.getInstance().addMessage(8, 0, 
                      ISFramework.getString("skill_cant_use")); 
                break;
            } 
            this.castFrames = 0;
            return;
          } 
          // Within 16 units of an unowned monster, the position and target are sent once per
          // monster; a monster owned by another player is announced through its linked id in owner
          // mode 1.
          if (this.skillPower == 1 && distSq <= 256) {
            BattleSession monster = MonsterManager.getInstance().findMonster(selectedId);
            if (monster != null && monster.getOwnerId() == 0) {
              if (selectedId != this.lastMoveTargetId) {
                this.lastMoveTargetId = selectedId;
                NativeConnection.playerMove(this.position.x, this.position.z);
                NativeConnection.sendTarget(selectedId, 1, 0, 0);
              } 
            } else if (monster != null && monster.getOwnerId() != getInstance().getTargetId() && 
              GameConfig.monsterOwnerMode == 1 && distSq <= 256 && this.targetId != this.lastMoveTargetId) {
              this.lastMoveTargetId = monster.getLinkedId();
              this.targetId = monster.getLinkedId();
              NativeConnection.playerMove(this.position.x, this.position.z);
              NativeConnection.sendTarget(monster
                  .getLinkedId(), 1, 0, 0);
            } 
          } 
          // The request stays pending and is evaluated again next frame as the player walks toward
          // targetPos.
          setTarget(targetPos.x, targetPos.z);
          return;
        } 
      } 
    } else if (this.targetId != -1 && !isInBattle()) {
      // Normal attack on targetId, reached when no skill request is pending.
      BattleSession monster = MonsterManager.getInstance().findMonster(this.targetId);
      if (monster == null) {
        this.targetId = -1;
        return;
      } 
      if (!monster.isAlive()) {
        // While the target is dead the wait is cleared and nothing else happens.
        this.currentCastDuration = 0;
        return;
      } 
      if (this.currentCastDuration > 0 && monster.isAlive()) {
        this.currentCastDuration = (int)((float)this.currentCastDuration - (float)FrameTimer.getDeltaTime());
      } else if (this.currentCastDuration < 0) {
        this.currentCastDuration = 0;
      } 
      if (!canAct()) {
        if (this.character.isMotionPlaying()) {
          CharacterState.MoveStatus status = this.character.getMoveStatus();
          if (status != null) {
            if (status.cancelRequested) {
              this.character.cancelMotion();
              return;
            } 
            if (!status.completed)
              return; 
          } 
        } 
        int dx = (int)(this.position.x - monster.getPosition().x);
        int dz = (int)(this.position.z - monster.getPosition().z);
        int distSq = dx * dx + dz * dz;
        // Attack range is the weapon's weight, 2 unarmed, capped at 3 under darkness or a range
        // debuff.
        Item equipItem = ItemManager.getInstance().findItemAny(this.equipSlots[2]);
        int attackRange;
        if (equipItem == null) {
          attackRange = 2;
        } else {
          attackRange = equipItem.getWeight();
          if ((BattleEffectHandler.getInstance().isInDarkness() || BattleEffectHandler.getInstance().hasRangeDebuff()) && attackRange > 3)
            attackRange = 3; 
        } 
        // Stat 11 at -50 or lower disables attacking. Otherwise reach is weapon range plus stat 11
        // (or 5 with a fixed attack range) plus the monster's radius, kept within 1..16: 3 + 1 + 2
        // = 6 attacks up to distSq 36.
        if (GameHolder.getInstance().getStatValue(11) > -50) {
          int extendedRange = attackRange + GameHolder.getInstance().getStatValue(11);
          int reach = Math.min((!BattleEffectHandler.getInstance().hasFixedAttackRange() ? extendedRange : 5) + monster.getRadius(), 16);
          if (reach < 1)
            reach = 1; 
          int reachSq = reach * reach;
          // During the post-attack cooldown the player walks into reach, or stops during a
          // tap-to-move, and once in reach stands still unless the attack range is fixed.
          if (this.attackCooldown2 > 0) {
            if (distSq > reachSq) {
              if (isBlocked()) {
                requestMove(this.character.weaponType, CharacterState.ActionType.STOP.ordinal());
                this.character.setMotionSpeed(0.0F);
                return;
              } 
              requestMove(this.character.weaponType, CharacterState.ActionType.WALK.ordinal());
              setTarget(monster.getPosition().x, monster.getPosition().z);
              return;
            } 
            if (!BattleEffectHandler.getInstance().hasFixedAttackRange()) {
              moveToward(0.0F, 0.0F);
              setTarget(0.0F, 0.0F);
              return;
            } 
          } else {
            // In reach and off cooldown: stop, wait out currentCastDuration, then attack and tell
            // the server, using the linked id for another player's monster in owner mode 1.
            if (distSq <= reachSq) {
              NativeConnection.playerMove(this.position.x, this.position.z);
              moveToward(0.0F, 0.0F);
              setTarget(0.0F, 0.0F);
              if (this.currentCastDuration > 0)
                return; 
              startAttack(monster);
              if (GameConfig.monsterOwnerMode == 1) {
                int ownId = PlayerState.getInstance().getParty().getLeaderId();
                if (monster.getOwnerId() != 0 && monster.getOwnerId() != ownId && monster.getLinkedId() != 0) {
                  NativeConnection.monsterToAttack(monster.getLinkedId(), 1);
                } else {
                  NativeConnection.monsterToAttack(this.targetId, 1);
                } 
              } else {
                NativeConnection.monsterToAttack(this.targetId, 1);
              } 
              monster.setAttackState(1, 0);
              if (!this.autoMove) {
                this.targetId = -1;
              }
              // Pauses update for 4000 ms after sending the attack.
              this.combo3 = 4000;
            } else {
              if (monster.getOwnerId() == 0) {
                if (distSq <= 256 && this.targetId != this.lastMoveTargetId) {
                  this.lastMoveTargetId = this.targetId;
                  NativeConnection.playerMove(this.position.x, this.position.z);
                  NativeConnection.sendTarget(this.targetId, 1, 0, 0);
                } 
              } else if (monster.getOwnerId() != getInstance().getTargetId() && 
                GameConfig.monsterOwnerMode == 1 && distSq <= 256 && this.targetId != this.lastMoveTargetId) {
                this.lastMoveTargetId = monster.getLinkedId();
                this.targetId = monster.getLinkedId();
                NativeConnection.playerMove(this.position.x, this.position.z);
                NativeConnection.sendTarget(monster.getLinkedId(), 1, 0, 0);
              } 
              // Movement restrictions stop the approach unless free move is enabled; under
              // walkCheckMode 1 a slot-2 weapon of type 99 also passes a weapon-restricted
              // movement debuff.
              if ((GameConfig.walkCheckMode == 1)
                  ? (!GameHolder.getInstance().isFreeMoveEnabled() && ((BattleEffectHandler.getInstance().isMovementRestricted()
                    && (!BattleEffectHandler.getInstance().isWeaponRestricted().booleanValue() || getInstance().getSlot2Type() != 99))
                    || (!BattleEffectHandler.getInstance().isMovementRestricted() && GameHolder.getInstance().getMoveRestriction() != 0)))
                  : ((BattleEffectHandler.getInstance().isMovementRestricted() || GameHolder.getInstance().getMoveRestriction() != 0)
                    && !GameHolder.getInstance().isFreeMoveEnabled()))
                return; 
              requestMove(this.character.weaponType, CharacterState.ActionType.WALK.ordinal());
              setTarget(monster.getPosition().x, monster.getPosition().z);
            } 
            if (this.attackIndex >= 0 && distSq <= reachSq) {
              int motionAction = this.attackMotion.getMotion();
              if (motionAction != Action.ATTACK.ordinal() || !(this.attackMotion.getFrame() < this.attackMotion.getFrameCount())) {
                startAnimation(Action.ATTACK);
                return;
              } 
            } 
          } 
        } 
      } 
    } else if (!this.character.isMotionPlaying() && 
      this.character.getWeaponType() != CharacterState.WeaponType.NORMAL.ordinal() && 
      !MonsterManager.getInstance().isInBattle() && 
      !GameHolder.getInstance().isActionLocked()) {
      // Idle with a weapon out and no action locks: settle the pose from the attacker queue and
      // make sure GameController is active.
      updateActionQueue();
      if (!GameController.getInstance().isActive())
        GameController.getInstance().activate(); 
    } 
  }

    /**
     * When 0, sendEquipChange sends zeros for slots 3, 6, 7 and 8.
     */
    public static final int EXTENDED_EQUIP = GameConfig.extendedEquip;
    private int stepCounter;
    /**
     * Positive while a delay runs; isDelayed2 reports it, and useAutoItem and canAutoAttack wait
     * for it.
     */
    private int delayTimer;
    public short power;
    public short slope2;
    public short weight;
    public short faith;
    public short height;
    public short slope;
    private double idleTime;
    public short direction;
    public short motionType;
    private MotionPlayer secondaryMotion;
    /**
     * Battle-state helper created in reset only when useSkillInfo is 1; isInBattle, hasActiveSkill
     * and drawActor read it.
     */
    private ActiveSkillInfo activeSkillInfo;
    private SparseIntArray itemCounts;
    public int pendingSkillId = -1;
    public int pendingItemId = -1;
    private SkillQueue skillQueue = null;
    private int retryCount = 0;
    public boolean undodgable = false;
    private int idleFrames = 0;
    /**
     * showAuraEffect plays its effect only when this is 2; onExpGain turns it into lastHitOffset
     * and clears it.
     */
    public int combo2 = 0;
    private int hitCountDown = 0;
    /**
     * When true, updatePosition also slides the player along the terrain after collision
     * resolution.
     */
    private boolean slideEnabled = true;
    private boolean gameOver = false;
    /**
     * Makes showDisconnectMessage show its message once; reset does not clear it.
     */
    private boolean disconnectShown = false;

    /**
     * Alternative frame step: update, then updateMovement, then, when terrain collision is on,
     * resolution against the position saved before moving plus sliding, then the fade-in.
     */
    public void updatePosition() {
        update();
        Vector3 previous = this.position.clone();
        updateMovement();
        if (GameConfig.terrainCollision == 1) {
            moveSpeedScale = Terrain.getInstance().resolveMove(this.position, previous, moveSpeedScale);
            if (slideEnabled) {
                Vector3 current = this.position;
                float dx = current.x - previous.x;
                float dz = current.z - previous.z;
                Terrain.getInstance().slide(this.position, dx, dz);
            }
        }
        // フェードイン
        if (getAlpha() < 255) {
            // A 16 ms frame adds 4, so a model at alpha 0 becomes opaque after about a second.
            addAlpha((int) (FrameTimer.getDeltaTime() / 4.0));
        }
    }

    /**
     * Drops a pending skill request and any input; does nothing when no request is pending.
     */
    public void cancelCast() {
        if (castFrames != 0) {
            castFrames = 0;
            moveToward(0.0f, 0.0f);
            setTarget(0.0f, 0.0f);
        }
    }

    public short getMotionType() {
        return motionType;
    }

    public boolean isCooldownFinished() {
        return this.moveDelay <= 0;
    }

    public void setBaseLevel(int baseLevel2) {
        this.baseLevel = baseLevel2;
    }

    public void useAutoItem() {
        // The auto item trigger is skipped while a delay is running or a skill is buffered, so it
        // does not interrupt either.
        if (GameConfig.autoItemEnabled != 1 || isDelayed2() || hasBufferedSkill()) {
            return;
        }
        TriggerController.getInstance().update();
    }

    /**
     * Flips auto normal attack: state is 1 when it is currently on, which switches it off. The new
     * value is stored under KEYS[28] followed by the player's id, so each character keeps its own
     * setting, and the chat line names the new setting.
     */
    public void toggleAutoAttack() {
        int state = getInstance().isAutoAttackOn() ? 1 : 0;
        PlayerData.getInstance().putInt(PlayerData.KEYS[28] + getInstance().getTargetId(), state);
        getInstance().setAutoAttackOff(state);
        String label = state == 1 ? ISFramework.getString("log_off") : ISFramework.getString("log_on");
        ChatLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("change_passive_skill"),
                ISFramework.getString("auto_normal_attack"), label));
    }

    public int getWeaponItemId() {
        return equipSlots[2];
    }

    public Boolean isCharacterReady() {
        return character.isReady();
    }

    public void setJobLevel(int jobLevel2) {
        this.jobLevel = jobLevel2;
    }

    /**
     * Normal attack visuals: effect weaponType + 1 from player to monster, delayed by the weapon's
     * table value minus lastHitOffset, plus the weapon's sound. An extra effect repeats the hit
     * effect and adds effect 8001 with 300.
     */
    public void performNormalAttack(BattleSession monster) {
        EffectManager.getInstance().playEffect(this.character.weaponType + 1, 2, 2, this.position, monster.getPosition(),
                CharacterState.ATTACK_EFFECT_DELAYS[this.character.weaponType] - this.lastHitOffset);
        PacketSender.getInstance().playSound(CharacterState.ATTACK_SOUND_IDS[this.character.weaponType],
                CharacterState.ATTACK_SOUND_PARAMS[this.character.weaponType]);
        if (BattleEffectHandler.getInstance().hasExtraEffect()) {
            EffectManager.getInstance().playEffect(this.character.weaponType + 1, 2, 2, this.position, monster.getPosition(),
                    CharacterState.ATTACK_EFFECT_DELAYS[this.character.weaponType] - this.lastHitOffset);
            EffectManager.getInstance().playEffect(8001, 2, 2, this.position, monster.getPosition(), 300.0f);
        }
    }

    /**
     * Sets moveVector from stick input: x along the menu's horizontal axis and y along its
     * vertical axis. Non-zero input drops the target, the skill request and the tap-to-move point,
     * but unlike moveToward keeps the deferred skill. Ignored during a tap-to-move.
     */
    public void moveTo(float lat, float lon) {
        if (blockMove) {
            return;
        }
        if (lat != 0.0f || lon != 0.0f) {
            targetId = -1;
            castFrames = 0;
            setTarget(0.0f, 0.0f);
        }

        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        // Same MenuController axes as moveToward.
        moveVector.add(MenuController.getInstance().getVerticalAxis().scale(lon));
        moveVector.add(MenuController.getInstance().getHorizontalAxis().scale(lat));
    }

    /**
     * Sends slots in the order 2, 0, 1, 4, 5, then 3, 6, 7 and 8 when extended equipment is on or
     * zeros otherwise; slot 8 goes out only in dual-wield mode. The last argument is the
     * dual-wield mode.
     */
    public void sendEquipChange() {
        int i = GameConfig.dualWieldMode;
        if (i == 1) {
            if (EXTENDED_EQUIP == 0) {
                NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                        this.equipSlots[4], this.equipSlots[5], 0, 0, 0, 0, i);
            } else {
                NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                        this.equipSlots[4], this.equipSlots[5], this.equipSlots[3], this.equipSlots[6],
                        this.equipSlots[7], this.equipSlots[8], i);
            }
        } else if (EXTENDED_EQUIP == 0) {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], 0, 0, 0, 0, i);
        } else {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], this.equipSlots[3], this.equipSlots[6],
                    this.equipSlots[7], 0, i);
        }
    }

    public int getBaseLevelValue() {
        return this.baseLevel;
    }

    /**
     * Battle state reported by activeSkillInfo; always false when battleStateEnabled is 0.
     */
    public boolean isInBattle() {
        if (GameConfig.battleStateEnabled == 0) {
            return false;
        }
        return this.activeSkillInfo.isActive();
    }

    /**
     * Only combo2 is used here: lastHitOffset becomes 4000 minus it (combo2 2 gives 3998) and
     * combo2 is cleared.
     */
    public void onExpGain(int exp, int needExp, int baseExp, int jobExp) {
        this.lastHitOffset = 4000 - combo2;
        this.combo2 = 0;
    }

    public void showLevelUp() {
        ChatLog.getInstance().addMessage(0, 0, ISFramework.getString("level_up"));

        ChatLog.getInstance().addMessage(0, 0, ISFramework.getString("import_level_up"));

        playLevelUpEffect();
    }

    public void setPosition(short z, short x) {
        setDefense(z);
        setWeight(x);
    }

    public int getJobLevelValue() {
        return jobLevel;
    }

    /**
     * False once the count reaches the threshold; otherwise true unless the low 15 bits of the
     * flags equal the threshold.
     */
    public boolean isRewardReady() {
        if (ProfileStore.getInstance().getCount() >= GameConfig.rewardThreshold) {
            return false;
        }
        return (ProfileStore.getInstance().getFlags() & Short.MAX_VALUE) != GameConfig.rewardThreshold;
    }

    /**
     * Like moveTo, but non-zero input decides whether the target survives. With keepTargetOnMove 1
     * in special mode it survives only while alive and within attack reach; in every other case it
     * is dropped. Non-zero input also clears the request, the tap-to-move point and the deferred
     * skill.
     */
    public void moveToward(float lat, float lon) {
        if (blockMove) {
            return;
        }

        if (lat == 0.0f && lon == 0.0f) {
            // 移動入力が無い場合は処理をスキップ
        } else {
            // ターゲット解除判定
            if (GameConfig.keepTargetOnMove == 1) {
                if (isInSpecialMode()) {
                    BattleSession target = MonsterManager.getInstance().findMonster(this.targetId);

                    if (target == null) {
                        this.targetId = -1; // ターゲット消失
                    } else if (!target.isAlive()) {
                        this.targetId = -1; // 死亡
                    } else {
                        int dx = (int) (this.position.x - target.getPosition().x);
                        int dy = (int) (this.position.z - target.getPosition().z);
                        int distance = (dx * dx) + (dy * dy);
                        int maxRange = 1;
                        int attackRange = 2; // デフォルト近接

                        // 装備武器による攻撃範囲判定
                        ItemManager invManager = ItemManager.getInstance();
                        Item weapon = invManager.findItemAny(equipSlots[2]);
                        if (weapon != null) {
                            attackRange = weapon.getWeight();
                            if ((BattleEffectHandler.getInstance().isMeleeLimited()
                                    || BattleEffectHandler.getInstance().isRangeCapped()) && attackRange > 3) {
                                attackRange = 3;
                            }
                        }

                        // With stat 11 at -50 or lower the call returns here, before moveVector is
                        // updated, so this input is dropped for the frame.
                        if (GameHolder.getInstance().getStatValue(11) <= -50) {
                            return;
                        }

                        // Reach as in update: weapon range plus stat 11 plus the radius, at most
                        // 16 and at least 1; 2 + 0 + 3 = 5 keeps the target up to distSq 25.
                        int range = Math.min(attackRange + GameHolder.getInstance().getStatValue(11)
                                + target.getRadius(), 16);
                        if (range >= 1) {
                            maxRange = range;
                        }

                        if (distance > maxRange * maxRange) {
                            this.targetId = -1; // 範囲外へ移動入力したため解除
                        }
                    }
                } else {
                    this.targetId = -1;
                }
            } else {
                this.targetId = -1; // 移動時は常にターゲット解除
            }

            this.castFrames = 0;
            setTarget(0.0f, 0.0f);
            resetPendingState();
        }

        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        moveVector.add(MenuController.getInstance().getVerticalAxis().scale(lon)); // 上下方向
        moveVector.add(MenuController.getInstance().getHorizontalAxis().scale(lat)); // 左右方向
    }

    /**
     * damage selects the attack kind: 0 is a normal attack, 7007, 7056 and 7266 split their
     * damage, and any other value is a skill id shown by name. EnemyDef is the damage total; where
     * split (for 0 and 7056 only with weapon type 5), half shows first as its own number, MISS
     * when 0, and the remainder shows last. Example: 301 shows 150, then 151.
     */
    public void applyAttack(int damage, BattleSession monster, int EnemyDef,
            int skillDamage, boolean buttomFlg, boolean nonEnemyFlag) {
        switch (damage) {
            case 0:
                if (this.character.weaponType == 5) {
                    int skillDamage1 = EnemyDef / 2;
                    if (skillDamage1 == 0) {
                        DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageEffect.showDamage(monster.getPosition(), skillDamage1, -600, (byte) 1,
                                buttomFlg, nonEnemyFlag);
                    }
                    EnemyDef -= skillDamage1;
                }
                performNormalAttack(monster);
                requestEffect();
                break;
            case 7007:
                CharacterStats se = NativeConnection.getCharacterStats(damage);
                ChatLog.getInstance().addMessage(10, 0, ISFramework.getString("double_attack"));

                int skillDamage12 = EnemyDef / 2;
                if (skillDamage12 == 0) {
                    DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageEffect.showDamage(monster.getPosition(), skillDamage12, 200, (byte) 1,
                            buttomFlg, nonEnemyFlag);
                }
                EnemyDef -= skillDamage12;
                EffectManager.getInstance().playSkillEffect(se, this.position, monster.getPosition(), 0f);
                PacketSender.getInstance().playSkillSound(se, 0);
                break;
            case 7056:
                NativeConnection.getCharacterStats(damage);
                if (this.character.weaponType == 5) {
                    int skillDamage13 = EnemyDef / 2;
                    if (skillDamage13 == 0) {
                        DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageEffect.showDamage(monster.getPosition(), skillDamage13, -600, (byte) 1,
                                buttomFlg, nonEnemyFlag);
                    }
                    EnemyDef -= skillDamage13;
                }
                break;
            case 7266:
                CharacterStats se3 = NativeConnection.getCharacterStats(damage);
                ChatLog.getInstance().addMessage(10, 0, se3.getName() + ISFramework.getString("skill_bikkuri"));

                int skillDamage14 = EnemyDef / 2;
                if (skillDamage14 == 0) {
                    DamageEffect.showText(monster.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageEffect.showDamage(monster.getPosition(), skillDamage14, 200, (byte) 1,
                            buttomFlg, nonEnemyFlag);
                }
                EnemyDef -= skillDamage14;
                EffectManager.getInstance().playSkillEffect(se3, this.position, monster.getPosition(), 0f);
                PacketSender.getInstance().playSkillSound(se3, 0);
                break;
            default:
                CharacterStats se4 = NativeConnection.getCharacterStats(damage);
                ChatLog.getInstance().addMessage(10, 0, se4.getName() + ISFramework.getString("skill_bikkuri"));
                EffectManager.getInstance().playSkillEffect(se4, this.position, monster.getPosition(), 0.0f);
                PacketSender.getInstance().playSkillSound(se4, 0);
                break;
        }
        DamageEffect.showDamage(monster.getPosition(), EnemyDef, 0, (byte) 1, buttomFlg, nonEnemyFlag);

    }

    /**
     * Level-up notice with the effect but without the second line that showLevelUp adds.
     */
    public void onLevelUpNotice() {
        ChatLog.getInstance().addMessage(0, 0, ISFramework.getString("level_up"));
        playLevelUpEffect();
    }

    public void clearItemCounts() {
        this.itemCounts.clear();
    }

    public boolean isDelayed2() {
        // A delayTimer of zero or less means there is no delay.
        return this.delayTimer > 0;
    }

    /**
     * Motion requests made through here clear hitCountDown and are ignored while HP is 0, so a
     * dead player keeps the knock-down motion that resetStun sets directly.
     */
    public void requestMove(int z, int x) {
        this.hitCountDown = 0;
        if (isAlive()) {
            this.character.setMotion(z, x);
        }
    }

    /**
     * Shows one item on the model by category: weapons (category mod 16 equal to 3, such as 19 or
     * 115) show slot 8's item in dual wield when the categories match; 20 and 36 yield to slots 6
     * and 7; 52, 132 and 148 always apply. uid must name an inventory item.
     */
    public void applyEquipEffect(int uid) {
        Item item = ItemManager.getInstance().findItemAny(uid);
        if ((item.getCategory() % 16) == 3) {
            if (GameConfig.dualWieldMode == 0) {
                this.character.setWeaponModel(item.getItemId());
            } else if (this.equipSlots[8] == 0) {
                this.character.setWeaponModel(item.getItemId());
            } else {
                Item item2 = ItemManager.getInstance().findItemAny(this.equipSlots[8]);
                if (item2 != null) {
                    if (item.getCategory() != item2.getCategory()) {
                        this.character.setWeaponModel(item.getItemId());
                    } else {
                        this.character.setWeaponModel(item2.getItemId());
                    }
                }
            }
        } else {
            switch (item.getCategory()) {
                case 20:
                    if (this.equipSlots[6] != 0) {
                        break;
                    } else {
                        this.character.setArmorModel(item.getItemId());
                        break;
                    }
                case 36:
                    if (this.equipSlots[7] != 0) {
                        break;
                    } else {
                        this.character.setAdditionalModel(item.getItemId());
                        break;
                    }
                case 52:
                    this.character.setSpecialModel(item.getItemId());
                    break;
                case 132:
                    this.character.setArmorModel(item.getItemId());
                    break;
                case 148:
                    this.character.setAdditionalModel(item.getItemId());
                    break;
            }
        }
    }

    public void playLevelUpEffect() {
        EffectManager.getInstance().playEffect(90, 1, 1, this.position, this.position, 1000.0f);
        PacketSender.getInstance().playSound(3, 600);
    }

    /**
     * Shows the disconnect dialog and chat line only the first time.
     */
    public void showDisconnectMessage() {
        if (!this.disconnectShown) {
            this.disconnectShown = true;
            com.galnenia.iruna_alpha.SceneManager.getInstance().showMessage(com.galnenia.iruna_alpha.SceneManager.getInstance().getCurrentScene(), "通信が切れました。");
            ChatLog.getInstance().addMessage(8, 0, "通信が切れました。通信には再起動が必要です。");
        }
    }

    public int getDoubleBaseLevel() {
        return this.baseLevel * 2;
    }

    public boolean isGameOver() {
        return this.gameOver;
    }

    /**
     * Moves the player to the map's spawn point, whose y is the world z, facing the spawn
     * rotation, and clears target, request, deferred skill, tap target and input; a path in state
     * 1 is stopped.
     */
    public void resetPosition2() {
        this.position.x = ConfigManager.getInstance().getSpawnPoint().x;
        this.position.z = ConfigManager.getInstance().getSpawnPoint().y;
        Vector3 vector3 = this.position;
        vector3.y = ConfigManager.getInstance().getHeight(vector3.x, vector3.z);
        this.rotation.y = ConfigManager.getInstance().getSpawnRotation();
        this.targetId = -1;
        this.castFrames = 0;
        resetPendingState();
        this.targetPos.x = 0.0f;
        this.targetPos.z = 0.0f;
        MoveController moveTrack = this.moveController;
        if (moveTrack != null && moveTrack.getState() == 1) {
            this.moveController.stop();
        }
        moveToward(0.0f, 0.0f);
        this.undodgable = false;
    }

    /**
     * Activates auto state on the first true condition and sets its reason: 1 for restraints, 2
     * for disables, 6 for restrictions; a busy GameHolder activates it without a new reason. It
     * switches off only when all four conditions are clear.
     */
    public void updateAutoState() {
        if (this.autoState == null) {
            this.autoState = new AutoState();
        }
        if (!this.autoState.isActive()) {
            if (BattleEffectHandler.getInstance().getRestraintCount() > 0) {
                this.autoState.setReason(1);
                this.autoState.setActive(true);
            } else if (BattleEffectHandler.getInstance().getDisableCount() > 0) {
                this.autoState.setReason(2);
                this.autoState.setActive(true);
            } else if (BattleEffectHandler.getInstance().isRestricted()) {
                this.autoState.setReason(6);
                this.autoState.setActive(true);
            } else if (GameHolder.getInstance().isBusy()) {
                this.autoState.setActive(true);
            }
        } else if (BattleEffectHandler.getInstance().getRestraintCount() <= 0
                && BattleEffectHandler.getInstance().getDisableCount() <= 0
                && !BattleEffectHandler.getInstance().isRestricted()
                && !GameHolder.getInstance().isBusy()) {
            this.autoState.setActive(false);
        }
    }

    /**
     * Reads skillCooldowns, returning 0 for an id without an entry.
     */
    public int getSkillLevel(int id) {
        return this.skillCooldowns.get(id);
    }

    /**
     * With directionCompare 1 both classifications must agree and disagreement gives 3, which the
     * effect pickers map on its own; otherwise useFacingDirection picks one of them.
     */
    public int getFacingType(BattleSession monster) {
        if (GameConfig.directionCompare == 1) {
            int eye = directionOf(monster);
            if (eye != relativeDirection(monster)) {
                return 3;
            }
            return eye;
        } else if (GameConfig.useFacingDirection == 1) {
            return directionOf(monster);
        } else {
            return relativeDirection(monster);
        }
    }

    /**
     * Sets up the model, then routes weapon, access and skill through setWeapon, equipAccess and
     * equipSkill so the slots match, and finally sets motion (1, 0).
     */
    public void applyStatus(short look, int defense, int weight, int weapon, int access, int skill, int extra,
            int chargeFrames) {
        this.character.setup(look, defense, weight, weapon, access, skill, extra, chargeFrames);
        setWeapon(weapon);
        equipAccess(access);
        equipSkill(skill);
        setChargeFrames(chargeFrames);
        setDefense(defense);
        setWeight(weight);
        this.character.setMotion(1, 0);
    }

    /**
     * Sets the tap-to-move point; (0, 0) means no point, which the movement code tests.
     */
    public void setTarget(float lat, float lon) {
        Vector3 vector3 = this.targetPos;
        vector3.x = lat;
        vector3.z = lon;
    }

    /**
     * Auto attack needs auto state on, no delay, no battle state, no buffered skill, and not a
     * quest on an event map.
     */
    public boolean canAutoAttack() {
        if (!this.autoState.isActive()) {
            return false;
        }
        if (this.delayTimer > 0 || isInBattle() || this.attackIndex >= 0) {
            return false;
        }
        if (ConfigManager.getInstance().isEventMap() && GameHolder.getInstance().isInQuest()) {
            return false;
        }
        return true;
    }

    /**
     * The yaw saved by saveRotation, or -1 when none is stored.
     */
    public float getPreRotation() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getFloat("pre_rotation_key",
                -1.0f);
    }

    public short getJobId() {
        return this.character.state;
    }

    /**
     * Same yaw comparison as relativeDirection, but 315 up to 360 also gives 1: only differences
     * from 0 to below 45, or exactly 360, give 0. Equal yaws give 180, so 2.
     */
    public int getRelativeDirection(BattleSession monster) {
        float targetAngle = monster.getRotation().y;
        float ownAngle = getInstance().getRotation().y;
        // 角度を0〜360に正規化
        while (targetAngle < 0.0f) {
            targetAngle += 360.0f;
        }
        while (targetAngle > 360.0f) {
            targetAngle -= 360.0f;
        }
        while (ownAngle < 0.0f) {
            ownAngle += 360.0f;
        }
        while (ownAngle > 360.0f) {
            ownAngle -= 360.0f;
        }
        float diff = ownAngle - targetAngle + 180.0f;
        while (diff < 0.0f) {
            diff += 360.0f;
        }
        while (diff > 360.0f) {
            diff -= 360.0f;
        }
        if (diff >= 45.0f & diff < 135.0f) {
            return 1;
        }
        if (diff >= 135.0f & diff < 225.0f) {
            return 2;
        }
        return diff >= 225.0f & diff < 360.0f ? 1 : 0;
    }

    /**
     * Rebuilds the model from the slots: the weapon with slot 8 shown in dual wield when its
     * category matches, armor from slot 6 or else slot 0, additional from slot 7 or else slot 1,
     * accessory from slot 3 or else slot 4.
     */
    public void updateTargetEffects() {
        if (GameConfig.dualWieldMode == 1) {
            Item subWeapon = ItemManager.getInstance().findItemAny(getSlot8());
            Item mainWeapon = ItemManager.getInstance().findItemAny(getWeaponItemId());
            if (subWeapon != null) {
                if (mainWeapon != null) {
                    if (mainWeapon.getCategory() != subWeapon.getCategory()) {
                        this.character.setWeaponModel(mainWeapon.getItemId());
                    } else {
                        this.character.setWeaponModel(subWeapon.getItemId());
                    }
                }
            } else if (mainWeapon != null) {
                this.character.setWeaponModel(mainWeapon.getItemId());
            }
        } else {
            Item mainWeapon = ItemManager.getInstance().findItemAny(getWeaponItemId());
            if (mainWeapon != null) {
                this.character.setWeaponModel(mainWeapon.getItemId());
            }
        }
        Item armor = ItemManager.getInstance().findItemAny(getSlot6());
        if (armor != null) {
            this.character.setArmorModel(armor.getItemId());
        } else {
            Item armorAlt = ItemManager.getInstance().findItemAny(getEquipSlot(0));
            if (armorAlt != null) {
                this.character.setArmorModel(armorAlt.getItemId());
            }
        }
        Item additional = ItemManager.getInstance().findItemAny(getSlot7());
        if (additional != null) {
            this.character.setAdditionalModel(additional.getItemId());
        } else {
            Item additionalAlt = ItemManager.getInstance().findItemAny(getEquipSkill());
            if (additionalAlt != null) {
                this.character.setAdditionalModel(additionalAlt.getItemId());
            }
        }
        Item accessory = ItemManager.getInstance().findItemAny(getSlot3());
        if (accessory != null) {
            this.character.setAccessoryModel(accessory.getItemId());
            return;
        }
        Item accessoryAlt = ItemManager.getInstance().findItemAny(getDexterity());
        if (accessoryAlt != null) {
            this.character.setAccessoryModel(accessoryAlt.getItemId());
        }
    }

    /**
     * False when control is locked, the player is dead or the model is locked; otherwise the
     * motion decides as below.
     */
    public boolean isAutoTarget() {
        if (BattleEffectHandler.getInstance().isControlLocked()) {
            return false;
        }
        if (!isAlive()) {
            return false;
        }
        if (this.character.isLocked()) {
            return false;
        }
        // While idle, this is true only if the current motion is one of emotionIds. While busy, it
        // is true unless the action is casting and the motion is anything other than 26.
        if (!this.character.isBusy()) {
            for (int i = 0; i < this.emotionIds.size(); i++) {
                if (this.character.getMotionId() == ((Integer) this.emotionIds.get(i)).intValue()) {
                    return true;
                }
            }
            return false;
        }
        return this.character.getActionType() != CharacterState.ActionType.CASTING.ordinal() || this.character.getMotionId() == 26;
    }

    private int[] accessSlots = null;
    private boolean autoAttack2 = false;
    private int index;
    public int hitBonus;
    private ActorListener listener;

    /**
     * Turns input into walking after update. Forced stops and attack motions may cancel input, and
     * a tap-to-move point is refreshed or completed, with the 7503 knock move. Then, while
     * PlayerState is not ready, zero input replays deferred skills and idles, and non-zero input
     * walks along moveVector through moveTowardTarget or moveTowardTarget2 with speed bonuses.
     */
    public void updateMotion()
    {
        // A forced stop turns a walk with weapon type NORMAL through THROW into a stop and resets
        // the idle counter.
        if(this.canMove())
        {
            if(this.character.getWeaponType() >= CharacterState.WeaponType.NORMAL.ordinal() && this.character.getWeaponType() <= CharacterState.WeaponType.THROW.ordinal() && this.character.getActionType() == CharacterState.ActionType.WALK.ordinal())
            {
                this.requestMove(-1, CharacterState.ActionType.STOP.ordinal());
                this.attackCount = 0;
                return;
            }
        }
        else if(!this.blockMove && !this.character.isActing() && this.character.getActionType() >= CharacterState.ActionType.ATTACK.ordinal())
        {
            // During an attack motion input is cancelled, except that attackMoveMode 1 keeps it in
            // special mode while the model is attack-ready.
            if(GameConfig.attackMoveMode == 1)
            {
                if(this.isInSpecialMode() && this.character.isAttackReady())
                    this.idleTime = 0.0D;
                else
                {
                    this.moveToward(0.0F, 0.0F);
                    this.setTarget(0.0F, 0.0F);
                    return;
                }
            }
            else
            {
                this.moveToward(0.0F, 0.0F);
                this.setTarget(0.0F, 0.0F);
                return;
            }
        }
        else
            if(this.targetPos.x == 0.0F && this.targetPos.z == 0.0F)
            {
                this.idleTime = 0.0D;
            }
            else
            {
                // Tap point reached: follow the selected monster if it exists; otherwise finish
                // the tap-to-move, first snapping onto the point when its ground is below 25.5.
                if(Vector3.distance(this.targetPos, this.position) < 0.5D)
                {
                    MonsterManager mgr = MonsterManager.getInstance();
                    Combatant nearby = mgr.findMonster(GameController.getInstance().getTargetId());

                    if(nearby != null)
                    {
                        this.targetPos.x = nearby.getPosition().x;
                        this.targetPos.z = nearby.getPosition().z;
                    }
                    else
                    {
                        if(this.blockMove)
                        {
                            ConfigManager config = ConfigManager.getInstance();
                            Vector3 t = this.targetPos;
                            float dist = config.getGroundHeight(t.x, t.z, false);

                            if(dist < 25.5F)
                            {
                                Vector3 cp = this.position;
                                Vector3 ct = this.targetPos;
                                cp.x = ct.x;
                                cp.z = ct.z;
                            }
                        }

                        Vector3 ct = this.targetPos;
                        Vector3 cp = this.position;
                        ct.x = cp.x;
                        ct.z = cp.z;
                        this.blockMove = false;
                    }
                }

                TouchPoint tp2 = this.moveVector;
                Vector3 ct = this.targetPos;
                float tx = ct.x;
                Vector3 cp = this.position;
                tp2.x = tx - cp.x;
                tp2.y = ct.z - cp.z;

                // Skill 7503 in model mode 5: after 1000 ms accumulated with the tap point within
                // 14 units, a flash-knock move covers the distance to the selected monster minus
                // one unit, and dead blocks normal walking meanwhile.
                if(!this.blockMove)
                    if(this.castFrames == 0 && BattleEffectHandler.getInstance().getSkillPower(7503) > 0 && this.character.mode == 5)
                    {
                        this.idleTime += FrameTimer.getDeltaTime();

                        // After standing near the target long enough, a knock effect is fired at it
                        if(this.idleTime > 1000.0D && Vector3.distance(this.targetPos, this.position) < 14.0D)
                        {
                            MonsterManager mgr = MonsterManager.getInstance();
                            Combatant tm = mgr.findMonster(GameController.getInstance().getTargetId());

                            if(tm != null)
                            {
                                getInstance().getPosition().clone();

                                float dist = (float)tm.getPosition().subtract(this.position).length();
                                float rad = getInstance().getRotation().y;
                                this.dead = true;

                                ActorRegistry.getInstance().startMove(this.getTargetId(), 700, EffectType.EFFECT_FLASH_KNOCK, this.position, dist - 1.0F, rad, 0.0F, 0.0F);
                            }
                            else
                                this.dead = false;

                            this.idleTime = 0.0D;
                        }
                    }
                    else
                    {
                        this.idleTime = 0.0D;
                        this.dead = false;
                    }
                else
                {
                    this.idleTime = 0.0D;
                    this.dead = false;
                }
            }

        // Input handling runs only while PlayerState is not ready.
        if(!PlayerState.getInstance().isReady())
        {
            TouchPoint ctp = this.moveVector;

            // No input: replay a deferred skill if one is pending; otherwise settle the height,
            // play idle poses and end walk motions.
            if(ctp.x == 0.0F && ctp.y == 0.0F)
            {
                if(this.hitCount >= 0)
                {
                    TargetRegistry.TargetInfo arg = this.lastAction;

                    // attackPose is passed as the target type and chargeFrames as the target id,
                    // as setMoveParams stored them.
                    if(arg != null && this.isInSkillRange(this.hitCount, arg, this.attackPose, this.chargeFrames, false, this.autoAttack))
                        this.executeSkill(this.hitCount, false, this.autoAttack, this.attackPose, this.chargeFrames);

                    this.resetPendingState();
                    return;
                }

                this.blockMove = false;
                this.setTarget(0.0F, 0.0F);

                this.desiredPos.y = ConfigManager.getInstance().getHeight(this.position.x, this.position.z);

                // The height is smoothed toward the ground; in clamp mode only below 25.5
                boolean quirkEnabled = GameConfig.heightClampMode == 1;
                if(quirkEnabled && this.desiredPos.y < 25.5F)
                    this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;
                else if(!quirkEnabled)
                    this.position.y = this.position.y * 0.5F + this.desiredPos.y * 0.5F;

                if(this.character.getActionType() == CharacterState.ActionType.STOP.ordinal())
                {
                    if(this.character.getWeaponType() == CharacterState.WeaponType.NORMAL.ordinal())
                    {
                        if(!GameHolder.getInstance().isBusy())
                        {
                            // Idle pose timer: past 4000 ms the pose index is attackCount mod 4 +
                            // 20, and only 20 and 21 play, taking 4000 more off. Example: 4016
                            // gives 20, plays it and leaves 4016 - 4000 - 4001 = -3985; 4010 gives
                            // 22, plays nothing and leaves 9.
                            this.attackCount = (int)(this.attackCount + FrameTimer.getDeltaTime());

                            // Plays an idle pose after standing still for a while
                            if(4000 < this.attackCount)
                            {
                                int poseIndex = this.attackCount % 4 + 20;

                                if(poseIndex < 22)
                                {
                                    this.character.setPose(poseIndex);
                                    this.attackCount -= 4000;
                                }

                                this.attackCount -= 4001;
                            }
                        }
                        else
                            this.attackCount = 0;
                    }
                }
                else if(this.character.getWeaponType() >= CharacterState.WeaponType.NORMAL.ordinal() && this.character.getWeaponType() <= CharacterState.WeaponType.THROW.ordinal() && this.character.getActionType() == CharacterState.ActionType.WALK.ordinal())
                {
                    this.requestMove(-1, CharacterState.ActionType.STOP.ordinal());
                    this.attackCount = 0;
                }

                // Battle-state phase 3 while standing, 4 while walking.
                if(this.isInBattle())
                    this.activeSkillInfo.setPhase(3);

                if(this.attackIndex >= 0)
                {
                    if(this.attackMotion.getMotion() == Action.WALK.ordinal())
                    {
                        this.startAnimation(Action.STOP);
                        return;
                    }

                    if(this.attackMotion.getFrame() >= this.attackMotion.getFrameCount())
                    {
                        this.startAnimation(Action.STOP);
                        return;
                    }

                    return;
                }
            }
            else
            {
                // Input present: walk unless busy; a model that is not ready is prepared first.
                ActionTracker.getInstance().update();

                if(this.canAct())
                    return;

                if(!this.character.isReady())
                {
                    this.character.prepare();
                    return;
                }

                Vector3 rot;
                if(!this.dead)
                {
                    rot = this.rotation;

                    TouchPoint q = this.moveVector;
                    rot.y = (float)Math.toDegrees(Math.atan2(q.x, q.y)) + 360.0F;

                    float len = (float)this.moveVector.length();
                    // Step as in updateMovement: 0.00765625 units per ms, capped at 100 ms,
                    // divided by the input's length.
                    float elapsed = (float)(Math.min(FrameTimer.getDeltaTime(), 100.0D) * 0.00765625D) / len;
                    float moveBonus = 0.0F;

                    // Stat 139 out of battle or stat 149 in battle adds a percentage, floored at
                    // -100: 20 makes the step 1.2 times as long and -100 stops it. moveSpeed
                    // applies only when not busy.
                    if(!GameHolder.getInstance().isPaused())
                    {
                        if(!MonsterManager.getInstance().isInBattle() && !GameHolder.getInstance().isBusy())
                        {
                            moveBonus = 0.0F;

                            float v = GameHolder.getInstance().getStatValue(139);
                            moveBonus += v;

                            if(moveBonus < -100.0F)
                                moveBonus = -100.0F;
                        }
                        else
                            if(!MonsterManager.getInstance().isInBattle())
                            {
                                moveBonus = 0.0F;
                            }
                            else
                            {
                                moveBonus = 0.0F;

                                float v = GameHolder.getInstance().getStatValue(149);
                                moveBonus += v;

                                if(moveBonus < -100.0F)
                                    moveBonus = -100.0F;
                            }

                        if(!GameHolder.getInstance().isBusy())
                            elapsed *= this.moveSpeed;
                    }

                    this.desiredPos.x = this.position.x + this.moveVector.x * elapsed * ((moveBonus + 100.0F) / 100.0F);
                    this.desiredPos.z = this.position.z + this.moveVector.y * elapsed * ((moveBonus + 100.0F) / 100.0F);

                    // battleMoveMode 1 uses the probing walker in battle state.
                    if(GameConfig.battleMoveMode == 1 && this.isInBattle())
                        this.moveTowardTarget2();
                    else
                        this.moveTowardTarget();

                    if(GameConfig.attackMoveMode == 1)
                    {
                        if(!this.isInSpecialMode() || !this.character.isAttackReady())
                            if(!this.character.isWalking())
                                this.requestMove(-1, CharacterState.ActionType.WALK.ordinal());
                    }
                    else if(!this.character.isWalking())
                        this.requestMove(-1, CharacterState.ActionType.WALK.ordinal());

                    // A pet shows its walk animation.
                    if(this.attackCooldown > 0)
                        this.animator.setMotion(Action.WALK.ordinal());

                    if(this.isInBattle())
                        this.activeSkillInfo.setPhase(4);

                    // A summon switches to its walk animation and loops its frames.
                    if(this.attackIndex >= 0)
                    {
                        if(this.attackMotion.getMotion() != Action.WALK.ordinal())
                            this.startAnimation(Action.WALK);

                        if(this.attackMotion.getFrame() >= this.attackMotion.getFrameCount())
                            this.attackMotion.setFrame(0.0F);
                    }
                }
            }
        }
    }

    public MoveController getStatusHolder()
    {
        return this.moveController;
    }

    /**
     * Places the player on the far side of the monster: the point lies on the line from the player
     * through the monster's centre, min(radius, 4) units beyond it. If that ground is at most 25.4
     * the player walks there; on exact arrival the height snaps and the player turns 180 degrees,
     * otherwise the position reverts.
     */
    public void approachTarget(int partyMemberIdx)
    {
        BattleSession monster = MonsterManager.getInstance().findMonster(partyMemberIdx);

        if(monster != null)
        {
            Vector3 com = monster.getPosition().clone();
            Vector3 newPos = new Vector3();
            int minD = monster.getRadius();
            if(minD > 4)
                minD = 4;

            TouchPoint diff = new TouchPoint();
            diff.x = com.x - this.getPosition().x;
            diff.y = com.z - this.getPosition().z;
            double d = Math.hypot(diff.x, diff.y);
            newPos.x = com.x + (float)(diff.x / d * minD);
            newPos.z = com.z + (float)(diff.y / d * minD);

            float distToFloor = ConfigManager.getInstance().getHeight(newPos.x, newPos.z);

            if(distToFloor <= 25.4F)
            {
                Vector3 currentPos = this.desiredPos;
                currentPos.x = newPos.x;
                currentPos.z = newPos.z;
                Vector3 oriPos = this.position.clone();
                this.moveTowardTarget();

                if(this.position.x == newPos.x && this.position.z == newPos.z)
                {
                    this.getPosition().y = ConfigManager.getInstance().getHeight(newPos.x, newPos.z);
                    this.setRotation(this.getRotation().y + 180.0F);
                }
                else
                {
                    this.position.x = oriPos.x;
                    this.position.z = oriPos.z;
                }
            }
        }
    }

    public void setAttackRange(int i)
    {
        this.attackRange = i;
    }

    /**
     * Checks whether the skill in skillInfo can reach its target now. A running actionTimer, an
     * unknown skill or a missing target give false; target type 1 looks in monsters and 2 in
     * actors. The player turns toward the target; out of reach, the model is locked, a tap point
     * set and the use stored for replay. Exceptions are reported and give false.
     */
    public boolean isInSkillRange(int slotId, TargetRegistry.TargetInfo skillInfo, int targetType, int targetId, boolean autoAttackFlag, boolean blockRecast)
    {
        if(skillInfo == null)
            return false;

        try
        {
            if(this.actionTimer > 0)
                return false;

            CharacterStats pm = NativeConnection.getCharacterStats(skillInfo.skillId);

            if(pm == null)
                return false;

            Combatant target = null;

            switch(targetType)
            {
                case 1:
                    target = MonsterManager.getInstance().findMonster(targetId);
                    break;
                case 2:
                    target = ActorRegistry.getInstance().findActor(targetId);
                    break;
            }

            if(target != null)
            {
                this.faceTowards(target.getPosition());

                float dist = (float)target.getPosition().subtract(this.position).length();

                // getSpeed holds the skill's reach here: reach 4 at distance 10 sets a tap point 6
                // units along the player's new yaw.
                if((int)dist > pm.getSpeed())
                {
                    this.character.setLocked(true);

                    // Out of range: walk toward the target until the skill can reach it
                    Vector3 run = Vector3.fromAngle(this.position, this.rotation.y, dist - pm.getSpeed());
                    this.setTarget(run.x, run.z);
                    this.setMoveParams(slotId, skillInfo, targetType, targetId, blockRecast);
                    return false;
                }

                return true;
            }

            return false;
        }
        catch(Exception ex)
        {
            NativeConnection.reportError("ceusir err: " + ex);

            if(AssetPaths.getDebugMode() == 1)
                Log.e("Motion", "ceusir err: " + ex);

            return false;
        }
    }

    /**
     * Reloads the current pet's motion and returns it to STOP; nothing happens without a pet.
     */
    public void loadPetMotion()
    {
        if(this.attackCooldown >= 0)
        {
            this.attackRange2 = this.animator.load("pet.zip", "pet/mob_" + this.attackCooldown + ".d4d", 0, 2.0F) * 15;

            this.animator.setMotion(Action.STOP.ordinal());
        }
    }

    public boolean isAutoMove()
    {
        return this.autoMove;
    }

    public void setPosition(Vector3 pos)
    {
        this.desiredPos = pos.clone();
        this.moveTowardTarget();
        pos = Combatant.clampPosition(this.position);
        this.position.x = pos.x;
        this.position.y = pos.y;
        this.position.z = pos.z;
        this.moveToGround(this.position.x, this.position.z);
        int effid = getInstance().getTargetId();

        // Too high above the ground: fall back to the stored position and rotation
        if(this.position.y >= 25.5F)
        {
            pos = BattleEffectHandler.getInstance().getComboHead(effid);

            if(pos != null)
            {
                this.position.x = pos.x;
                this.position.y = pos.y;
                this.position.z = pos.z;
                pos = BattleEffectHandler.getInstance().getComboTail(effid);

                if(pos != null)
                    this.rotation = pos;
            }
        }

        BattleEffectHandler.getInstance().removeIndexedEffect(effid);
    }

    public void setListener(ActorListener listener)
    {
        this.listener = listener;
    }

    public boolean validateEquipment(boolean altMode)
    {
        try
        {
            String errData = altMode + " EQP_ERR:";
            int cnt = this.equipSlots.length;
            int[] ary = new int[cnt];
            int i;

            for(i = 0; i < cnt; ++i)
                ary[i] = this.equipSlots[i];

            boolean invalid = false;

            for(i = 0; i < cnt; ++i)
            {
                errData += ary[i] + ":";

                if(ary[i] != 0)
                {
                    Item ss = ItemManager.getInstance().findItemAny(ary[i]);

                    if(ss == null)
                    {
                        ary[i] = 0;
                        invalid = true;
                        errData += "ERROR,";
                    }
                    else
                        errData += ss.getItemId() + ",";
                }
                else
                {
                    if(i == 0 || i == 1 || i == 2)
                        if(this.actOnNearby(i))
                            invalid = true;

                    errData += "-1,";
                }
            }

            if(invalid)
            {
                if(altMode)
                {
                    for(i = 0; i < cnt; ++i)
                    {
                        int itTemp = ary[i];

                        switch(i)
                        {
                            case 0:
                                this.equipAccess(itTemp);
                                this.actOnNearby(0);
                                break;
                            case 1:
                                if(!this.equipSkill(itTemp))
                                    this.actOnNearby(1);

                                break;
                            case 2:
                                if(!this.setWeapon(itTemp))
                                    this.actOnNearby(2);

                                break;
                            case 3:
                                this.setBodyItem(itTemp);
                                break;
                            case 4:
                                this.equipItem(itTemp);
                                break;
                            case 5:
                                this.setSlot5(itTemp);
                                break;
                            case 6:
                                this.equipBuff(itTemp);
                                break;
                            case 7:
                                this.setAccessory(itTemp);
                                break;
                            case 8:
                                this.setSubSkill(itTemp);
                        }
                    }

                    this.sendEquipChange();
                    this.applySpeedLevel(4);
                }

                ErrorLogger.log(new Exception(), altMode + " " + errData);
                return true;
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.log(ex, "EQP_ERR");
        }

        return false;
    }

    public void clearRotationKey()
    {
        SharedPreferences.Editor e = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        e.remove("pre_rotation_key");
        e.commit();
    }

    public int getTargetId()
    {
        return this.effectId;
    }

    public List getItems()
    {
        return this.items;
    }

    public void setLastKey(char direction)
    {
        this.facing = direction;
    }

    private ArrayList actionList;
    private FieldArea fieldArea;
    private int lastMotion;
    public short evasion;
    public Map familiarGauges = new HashMap<>();

    public static class Gauge {
        public int max;
        public int current;
    }

    public boolean canUseSkill(int skillId, int index) {
        int stunTime = getStunTime();
        int jobLevelValue = getJobLevelValue();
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
                    int effectFound = EffectManager.getInstance().findTargetPosition(getInstance().getTargetId(), 7332, 0) != null ? 1 : 0;
                    if (!ConfigManager.getInstance().isRestricted() && effectFound == 0) {
                        return true;
                    }
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }
                    return false;
                }
            case 7384:
                if (EffectManager.getInstance().findTargetPosition(getInstance().getTargetId(), 7384, 0) != null) {
                    if (canMove) {
                        String skillName = NativeConnection.getCharacterStats(skillId).getName();
                        ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_not_multiple"), skillName));
                    }
                    return false;
                }
                return true;
            case 7385:
                if (BattleEffectHandler.getInstance().findReserved(9008) == null && BattleEffectHandler.getInstance().findReserved(5006) == null
                        && BattleEffectHandler.getInstance().findReserved(7033) == null && BattleEffectHandler.getInstance().findReserved(7054) == null
                        && BattleEffectHandler.getInstance().findReserved(7076) == null && BattleEffectHandler.getInstance().findReserved(7055) == null
                        && BattleEffectHandler.getInstance().findReserved(7200) == null && BattleEffectHandler.getInstance().findReserved(7052) == null) {
                    if (canMove) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }
                    return false;
                }
                if (MonsterManager.getInstance().isInBattle()) {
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
                if (ActorRegistry.getInstance().getSummonUnit(effectId, index - 1) != null) {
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
                if (GameHolder.getInstance().getPoisonBladeCount() < 5) {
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
                if (GameController.getInstance().getTargetId() != effectId) {
                    return PlayerState.getInstance().getParty().findEntry(GameController.getInstance().getTargetId()) != null;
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
                        Monster familiar = ActorRegistry.getInstance().getSummonUnit(getInstance().getTargetId(), slot);
                        if (familiar != null) {
                            Integer monsterId = (int) familiar.getMonsterId();
                            Gauge gauge = (Gauge) familiarGauges.get(monsterId);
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
                        if (ActorRegistry.getInstance().getSummonUnit(getInstance().getTargetId(), slot) != null) {
                            summonCount++;
                        }
                    }
                    if (summonCount == 0) {
                        ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                        return false;
                    }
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
                if (getInstance().getSlot2Type() != 19) {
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
                if (getInstance().money < 100) {
                    ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("zeninage_no_supina"));
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    public void resetCounters() {
        this.actionTimer = 0;
        this.resetCombo();
    }

    public int getTargetId2() {
        return this.targetId;
    }

    public String getName() {
        return CharaDataManager.getInstance().getDisplayName(super.getName2(), this.effectId);
    }

    public void stopAction() {
        if (this.character != null) {
            this.character.stop();
        }

    }

    public void issueCommand(int cmd) {
        if (GameHolder.getInstance().isLocalMode()) {
            switch(cmd) {
                case 2:
                    this.character.setMotion(-1, CharacterState.ActionType.ATTACK.ordinal());
                    break;
                case 3:
                    this.character.setMotion(-1, CharacterState.ActionType.KNOCK_DOWN.ordinal());
                    this.character.setSpeed(0.0F);
                    break;
                case 5:
                    this.character.setMotion(-1, CharacterState.ActionType.USE_SKILL.ordinal());
            }

        } else {
            this.attackCount = 0;
            NativeConnection.playerMove(this.position.x, this.position.z);
            cmd = this.character.getWeaponType() != 0 ? (cmd != 0 ? (cmd != 1 ? (cmd == 2 ? 19 : cmd) : 18) : 17) : (cmd != 0 ? (cmd != 1 ? (cmd == 2 ? 16 : cmd) : 15) : 14);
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
        if (flag == 0) {
            this.canMove = true;
        } else {
            this.canMove = false;
        }

    }

    public void onAttacked(BattleSession session) {
        if (session != null) {
            if (this.actionQueue.size() < 10) {
                this.actionQueue.addLast(new PlayerActor.SkillTimer(session.getId()));
            }

            if (MonsterManager.getInstance().findMonster(this.targetId) == null) {
                Vector3 attackerPos = session.getPosition();
                int dx = (int)(this.position.x - attackerPos.x);
                int dz = (int)(this.position.z - attackerPos.z);
                int distanceSq = dx * dx + dz * dz;
                Item weapon = ItemManager.getInstance().findItemAny(this.equipSlots[2]);
                int range = (weapon == null ? 2 : weapon.getCost() + GameHolder.getInstance().getStatValue(11)) + session.getRadius();
                boolean stop = false;
                boolean allowStop = true;

                // Take the attacker as target when it is within reach
                if (distanceSq <= range * range * 2 && !GameHolder.getInstance().isEventPlaying()) {
                    if (GameConfig.targetMode == 1) {
                        if (this.autoMove) {
                            this.targetId = session.getId();
                            GameController.getInstance().setTarget(session.getId(), 1);
                            GameController.getInstance().setTargetLocked(false);
                        }
                    } else {
                        if (this.autoMove) {
                            this.targetId = session.getId();
                        }

                        GameController.getInstance().setTarget(session.getId(), 1);
                        GameController.getInstance().setTargetLocked(false);
                    }
                }

                if (this.character.getMode() == CharacterState.MotionMode.NORMAL.ordinal()) {
                    this.requestMove(this.character.action, -1);
                    return;
                }

                if (this.character.isMoving()) {
                    CharacterState.MoveStatus status = this.character.getMoveStatus();
                    if (status != null) {
                        if (status.cancelable) {
                            this.character.cancel();
                            allowStop = false;
                        }

                        if (status.interruptible) {
                            stop = allowStop;
                        }
                    } else {
                        stop = allowStop;
                    }

                    if (!this.canAct() && stop) {
                        this.requestMove(this.character.action, CharacterState.ActionType.STOP.ordinal());
                    }
                }
            }

        }
    }

    public void resetTarget() {
        this.targetId = -1;
        this.requestMove(-1, CharacterState.ActionType.STOP.ordinal());
        int[] effectTypes = new int[]{1};
        EffectManager.getInstance().clearEffects(effectTypes, this.getTargetId());
        PacketSender.getInstance().flush();
    }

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

        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().findItemAny(this.getEquipSlot(index));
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

    /** The level-up effect: the new attack power rises over the player. */
    public void showLevelUpEffect(int attackPower) {
        DamageEffect.showColoredNumber(this.position, Color.YELLOW, attackPower, (byte) 1);
    }

    public void showLevelUp(int level) {
        int maxLevel = GameConfig.levelCap;
        if (maxLevel < 0 && AssetPaths.getMode() == 1) {
            maxLevel *= -1;
        }

        if (level <= maxLevel && level % 10 == 0) {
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
        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().findItemAny(this.getEquipSlot(index));
            return item == null ? 0 : item.getOptions();
        } else {
            return 0;
        }
    }

    public PartyMember getMonsterData() {
        return PlayerState.getInstance().getRoster().findEntry(this.effectId);
    }

    public void syncPosition(int x, int y) {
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
        if (index >= 0 && index <= 9) {
            Item item = ItemManager.getInstance().findItemAny(this.getEquipSlot(index));
            return item == null ? "" : item.getName();
        } else {
            return "";
        }
    }

    public EffectList getEffects() {
        return this.effects;
    }

    public void clearMoveRequest() {
        if (this.blockMove) {
            this.blockMove = false;
            this.setTarget(0.0F, 0.0F);
            this.moveToward(0.0F, 0.0F);
        }

    }

    public void setAttackMode(int mode) {
        this.attackMode = mode;
    }

    private int skillTableId;
    public short str;
    public short vit;
    public short intel;
    public short dex;
    public short luk;
    private CameraShake ownField;
    public short level;
    public short weaponType;
    public int attackSpeed;
    public short bonusStr;
    public short bonusAgility;
    public short bonusVit;
    public short bonusIntel;
    public short bonusDex;
    public short bonusLuk;
    public short bonusMind;
    public short bonusPoint;
    private int moveCounter;
    private int attackCounter;
    private int idleCounter;
    private int comboCounter;
    int currentSkillLevel;
    private int hitCounter;
    private int job;
    private int baseRank;
    private int[] equipSlotsBackup = null;
    private int attackIndex2 = -1;
    private int attackIndex3 = -1;
    private boolean autoFlag = true;
    private int attackDirection = -1;
    public int autoFar = 0;
    private int waitTimer = 0;
    private int moveTimer = 0;
    private int regenTimer = 0;
    private int buffTimer = 0;
    private int emoteTimer = 0;
    private int idleTimer = 0;
    private int sitTimer = 0;
    private LinkedList pendingQueue = new LinkedList<>();
    public Map attributeMap = new HashMap<>();

    public enum DrawMode {
        Draw,
        Draw_Separation,
        DrawAfterImage
    }

    public void drawActor() {
        character.update();
        updateAutoState();
        if (this.attackCooldown >= 0) {
            this.animator.setPosition(this.position);
            this.animator.setRotation(this.rotation);
            this.animator.advance((float) ((double) FrameTimer.getDeltaTime() * 15.0 / 100.0));
            this.animator.update();
            Painter.getGL().glPushMatrix();
            this.animator.render();
            Painter.getGL().glPopMatrix();
        } else if ((isInBattle()) && (!GameHolder.getInstance().isEventPlaying())) {
            this.activeSkillInfo.draw();
        } else if ((this.attackDirection >= 0) && (!GameHolder.getInstance().isEventPlaying())) {
            this.attackMotion.setPosition(this.position);
            this.attackMotion.setRotation(this.rotation);
            this.attackMotion.advance((float) (FrameTimer.getDeltaTime() * 15.0 / 100.0));
            this.attackMotion.update();
            Painter.getGL().glPushMatrix();
            this.attackMotion.render();
            Painter.getGL().glPopMatrix();
        } else {
            int motionCmd = adjustByAutoState(this.motionIndex);
            character.render(this.position, this.rotation, this.speed, motionCmd, 0, true);
            int effectPDNo = character.pollEffectId();
            if (effectPDNo != -1) {
                EffectManager.getInstance().playEffect(effectPDNo, 1, 16, this.position, this.position, 0.0f);
            }
        }
        if (!StateManager.getInstance().isOverlayShown() && !GameHolder.getInstance().isMapChanging()
                && !GameHolder.getInstance().isSpecialArea() && EffectManager.getInstance().isPlaying(effectId)) {
            EffectManager.getInstance().attach(effectId, this.character, this.position, this.rotation);
        }
    }

    public void backupEquipSlots() {
        equipSlotsBackup = (int[]) equipSlots.clone();
    }

    public String getEquipDescription(int slot) {
        String s = "";
        if (slot >= 0 && slot <= 9) {
            Item item = ItemManager.getInstance().findItemAny(getEquipSlot(slot));
            if (item == null) {
                return "";
            }
            s = item.getName();
            if (item.getRefine() > 0) {
                s = s + "@+" + (int) item.getRefine();
            }
            for (int i = 0; i < item.getSlotCount(); i++) {
                if (item.getSlots()[i] != 0) {
                    s = s + "@" + NativeConnection.getSlotOptionInfo(item.getSlots()[i]).name;
                }
            }
            if (item.getStars() != 0) {
                return s + "@" + GameHolder.getInstance().getAbilityName(item.getStars());
            }
        }
        return s;
    }

    public int getJobType() {
        short jobId = getJobId();
        if (AccountManager.jobType0Ids.contains((int) jobId)) {
            return 0;
        }
        char override = getJobTypeOverride();
        if (override == '\0') {
            if (AccountManager.jobType1Ids.contains((int) jobId)) {
                return 1;
            }
            if (AccountManager.jobType2Ids.contains((int) jobId)) {
                return 2;
            }
            if (AssetPaths.getDebugMode() == 1) {
                ISFramework.log("jobType\u304c\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002" + (int) jobId);
            }
            return 0;
        }
        return override;
    }

    public void savePrevLogin() {
        if (AccountManager.isLoginSaveDisabled()) {
            return;
        }
        SharedPreferences sharedPreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREV_LOGIN_AVATAR_UUID", getTargetId());
        editor.putInt("PREV_LOGIN_SERVER", sharedPreferences.getInt("SELECT_SERVER", -1));
        editor.putInt("PREV_LOGIN_WORLD", sharedPreferences.getInt("WORLD_NUMBER", 0));
        if (SceneManager.getInstance().isCurrent(GameScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", false);
        } else if (SceneManager.getInstance().isCurrent(IslandConnectScene.class)
                || SceneManager.getInstance().isCurrent(IslandEnterScene.class)
                || SceneManager.getInstance().isCurrent(IslandMenuScene.class)
                || SceneManager.getInstance().isCurrent(IslandShopScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", true);
        }
        editor.commit();
    }

    public void drawAfterImages() {
        if ((this.autoState == null) || (!isAutoStateActive())) {
            return;
        }
        this.autoState.drawAfterImage();
    }

    public void saveRotation() {
        if (this.rotation == null) {
            return;
        }
        SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putFloat("pre_rotation_key", this.rotation.y);
        editor.commit();
    }

    public int getEquipSlot(int slot) {
        if (slot >= 0 && slot <= 9 && slot < equipSlots.length) {
            return equipSlots[slot];
        }
        return 0;
    }

    public boolean updateAttackState() {
        if (!character.isAttacking()) {
            beginAttack(CharacterState.ActionType.ATTACK.ordinal());
            character.setMotionTime(0.0F);
            return false;
        }
        if (!character.isMotionPlaying()) {
            character.finishMotion();
            castProgress = 1.0F;
            return false;
        }
        castProgress = character.getMotionTime();
        return true;
    }

    public void setLastSkillIndex(int lastSkillIndex) {
        this.skillTargetId = lastSkillIndex;
    }

    @Override
    public void draw(int drawMode) {
        super.draw(drawMode);
        switch ((DrawMode.values())[drawMode]) {
            default:
                return;

            case Draw:
                drawActor();
                return;

            case Draw_Separation:
                drawSeparation();
                return;
            case DrawAfterImage:
                drawAfterImages();
                return;
        }
    }

    public void moveTo(Vector3 a2, Vector3 a3, float speed) {
        character.update();
        character.moveTo(a2, a3, this.speed, -1, speed);
    }

    public void notifyChat(String log) {
        if (GameConfig.mascotMode != 1) {
            return;
        }
        if (isDead()) {
            return;
        }
        if (isInBattle()) {
            return;
        }
        MascotManager.getInstance().propagateName(log);
    }

    public int getFrameIndex() {
        return character.frameIndex;
    }

    public boolean isBlocked() {
        return blockMove;
    }

    public void castSelected() {
        int index = character.getPendingCastIndex();
        if (index != -1) {
            resetAnim();
            performSkill(index, true, true);
            character.clearPendingCast();
        }
    }

    public void setCritRate(int rate) {
        critRate = rate;
    }

    public void moveToTimed(Vector3 a2, Vector3 a3, float speed, int talkTimeStemp) {
        character.update();
        character.moveToTimed(a2, a3, this.speed, -1, speed, talkTimeStemp);
    }

    public CameraShake getOwnField() {
        return ownField;
    }

    public boolean canMoveFlag() {
        return canMove;
    }

    public void setSkillCooldown(int skillId, int seconds) {
        skillCooldowns.append(skillId, seconds);
    }

    public void setAttackPower(short v) {
        attackPower = v;
    }

    public void requestTracking() {
        if (GameConfig.mascotMode != 1 || isDead() || isInEventMode() || MascotManager.getInstance().isEnabledLoaded()
                || GameHolder.getInstance().isEventPlaying()
                || GameHolder.getInstance().isSpecialArea() && ConfigManager.getInstance().isMascotHideEnabled()
                && !ConfigManager.getInstance().isMascotShowOverride()) {
            return;
        }
        if (GameConfig.mascotFollowMode == 1) {
            MascotManager.getInstance().tickWithAnchor();
            return;
        }
        MascotManager.getInstance().tickTimer();
    }

    public void stopMovement() {
        this.requestMove(this.character.direction, -1);
    }

    public boolean hasActiveSkill() {
        if (GameConfig.activeSkillEnabled == 0) {
            return false;
        }
        return this.activeSkillInfo.isActive();
    }

    public int getAttackStyle() {
        return attackStyle;
    }

    public void setAnimSpeed(float f) {
        this.character.setMotionTime(f);
    }

    public void setAttackSpeed(int sp) {
        attackSpeed = sp;
    }

    public void updateTrackingState() {
        if (GameConfig.mascotMode != 1) {
            return;
        }
        if (isDead()) {
            MascotManager.getInstance().toggleTracking(false);
            return;
        }
        if (isInEventMode()) {
            MascotManager.getInstance().toggleTracking(false);
            return;
        }
        if (GameHolder.getInstance().isMapChanging()) {
            MascotManager.getInstance().toggleTracking(false);
            return;
        }
        if (GameHolder.getInstance().isSpecialArea()) {
            MascotManager.getInstance().toggleTracking(false);
            return;
        }
        if (MascotManager.getInstance().isEnabledLoaded()) {
            MascotManager.getInstance().toggleTracking(false);
            return;
        }
        MascotManager.getInstance().toggleTracking(true);
    }

    public void saveSelection() {
        attackIndex2 = baseRank;
        attackIndex3 = baseLevel;
    }

    public int getMotionFrame() {
        return character.motionFrame;
    }

    public int getCooldownOf(int skillId) {
        return cooldowns.get(skillId, 0);
    }

    public void setCastProgress(float f) {
        this.castProgress = f;
    }

    @Override
    public boolean hasModel() {
        CharacterState model = this.character;
        if (model == null) {
            return false;
        }
        return super.isModelLoaded(model.getModelHandle());
    }

    public void drawSeparation() {
        if (this.attackCooldown < 0 && !isInBattle() && this.attackDirection < 0) {
            int n = adjustByAutoState(this.motionIndex);
            this.character.drawSeparated(this.position, this.rotation, this.speed, n, 0);
        }
    }

    public void showAuraEffect(boolean effect) {
        if (GameConfig.auraEffectEnabled != 0) {
            EffectManager.getInstance().stop(effectId);
            if ((combo2 == 2) && (effect)) {
                int pac = (int) (float) NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7500.d4d", 0, 2.0f);
                EffectManager.getInstance().playEffect(7500, 9, 1, getPosition(), new Vector3(0.5f, 0.5f, 0.5f), pac, effectId);
            }
        }
    }

    public int getLastHitTime() {
        return lastHitTime;
    }

    public int getHandType() {
        short type = this.weaponType;
        if (type != 34 && type != 38) {
            return 1;
        }
        return 3;
    }

    public void setAutoMove(int flag) {
        if (flag == 0) {
            autoFlag = true;
            return;
        }
        autoFlag = false;
    }

    public void useMpSkill() {
        int castTime = this.castTime;
        int baseLevel = this.baseLevel;
        if (castTime >= baseLevel / 10 && this.attackTimer == 0) {
            this.setSkillContext(NativeConnection.getCharacterStats(8503), 1, this.getTargetId());
            this.attackTimer = 1000;
            this.attackTimerMax = 1000;
            NativeConnection.skillUse(this.getTargetId(), 0, 8503, 1);
            return;
        }
        if (castTime < baseLevel / 10) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
            return;
        }
        if (this.canMove) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
        }
    }

    public void resetAnim() {
        this.character.resetMotion();
    }

    public void stopAnim() {
        this.character.stopMotion();
    }

    public int getJob() {
        return job;
    }

    public int getActiveSkillA() {
        if (GameConfig.activeSkillEnabled == 0) {
            return -1;
        }
        return this.activeSkillInfo.getFirstValue();
    }

    /**
     * Checks run null (silent), then unsupported (a passive skill), then level out of
     * 1..getSkillPower, then state 7 requiring TARGET_ME. Only a request passing all four is queued.
     */
    public void useSkill(CharacterStats skinfo, int level, SkillQueue.SkillTarget target) {
        if (skinfo == null) {
            return;
        }
        if (skinfo.isNotFirstGroupType() == false) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_support"));
            return;
        }
        if ((level <= 0) || (BattleEffectHandler.getInstance().getSkillPower(skinfo.getLevel()) < level)) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_lack_level"), new Object[]
                    {
                            skinfo.getName(),
                            Integer.valueOf(level)
                    }));
            return;
        }
        if ((skinfo.getState() == 7) && (target != SkillQueue.SkillTarget.TARGET_ME)) {
            ChatLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_skill_target"), new Object[]
                    {
                            skinfo.getName()
                    }));
            return;
        }
        this.buffEffect.enqueue(skinfo.getLevel(), level, target);
    }

    public boolean equipByUid(int index) {
        if (isNotDelayed()) {
            Item item = ItemManager.getInstance().findItemAny(index);
            if (item == null) {
                return false;
            }

            boolean isChange = equipByItem(item);
            if (isChange) {
                sendEquipChange();

                applySpeedLevel(4);
                ChatLog.getInstance().addMessage(7, 0, "<" + item.getName() + ">" + ISFramework.getString("equiped"));
            }
            return isChange;
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    public void setFp(int hit) {
        fp = hit;
    }

    public int getLoopCount() {
        return character.loopCount;
    }

    public int getActiveSkillB() {
        if (GameConfig.activeSkillEnabled == 0) {
            return -1;
        }
        return this.activeSkillInfo.getSecondValue();
    }

    public void setBaseStats(int p, int min, int max, short spd) {
        attackValue = p;
        baseAttack = min;
        baseDefense = max;
        baseSpeed = spd;
    }

    public boolean equipByItem(Item item) {
        if (isNotDelayed()) {
            int index = item.getUid();

            if (item.getCategory() % 0x10 == 3) {
                return setWeapon(index);
            }

            if (item.getCategory() % 0x10 == 8) {
                if (GameConfig.subWeaponEnabled != 0) {
                    return setSubSkill(index);
                }
            }

            switch (item.getCategory()) {
                case 20:
                    return equipAccess(index);

                case 36:
                    return equipSkill(index);

                case 52:
                    return setSlot5(index);

                case 132:
                    return equipBuff(index);

                case 148:
                    return setAccessory(index);
            }
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    public void setSkillTable(int jobTable) {
        this.skillTableId = jobTable;
    }

    public int getKeyFrame() {
        return character.keyFrame;
    }

    public int getActiveSkillC() {
        if (GameConfig.activeSkillEnabled == 0) {
            return 0;
        }

        return this.activeSkillInfo.getThirdValue();
    }

    public void setBonusValues(short bonusStr, short bonusAgility, short bonusVit, short bonusIntel, short bonusDex, short bonusLuk, short bonusMind, short bonusPoint) {
        this.bonusStr = bonusStr;
        this.bonusAgility = bonusAgility;
        this.bonusVit = bonusVit;
        this.bonusIntel = bonusIntel;
        this.bonusDex = bonusDex;
        this.bonusLuk = bonusLuk;
        this.bonusMind = bonusMind;
        this.bonusPoint = bonusPoint;
    }

    public boolean equipOther(int id) {
        if (isNotDelayed()) {
            Item item = ItemManager.getInstance().findItemAny(id);
            if (item == null) {
                return false;
            }

            boolean isChange = false;
            if (item.getCategory() % 0x10 == 3) {
                int weaponId = getWeaponItemId();
                Item weapon = ItemManager.getInstance().findItemAny(weaponId);
                if (weapon != null) {
                    if (weapon.getCategory() == item.getCategory()) {
                        isChange = setSubSkill(id);
                    } else {
                        isChange = setSubSkill(id);
                    }
                }
            }

            if (isChange) {
                sendEquipChange();

                applySpeedLevel(4);
                ChatLog.getInstance().addMessage(7, 0, "<" + item.getName() + ">" + ISFramework.getString("equiped"));
            }
            return isChange;
        } else {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return false;
    }

    public void transformPet(int petNo) {
        if (petNo < 0) {
            this.attackCooldown = -1;
            return;
        }

        this.attackCooldown = petNo;
        this.attackRange2 = this.animator.load("pet.zip", "pet/mob_" + petNo + ".d4d", 0, 2.0f) * 15;
        PetInfo data = NativeConnection.getPetInfo(petNo);
        String msg = String.format(ISFramework.getString("magical_transformed"), new Object[]{data.name});
        ChatLog.getInstance().addMessage(11, 0, msg);
        this.animator.setMotion(Action.STOP.ordinal());
    }

    public int getAttackMode() {
        return this.attackMode;
    }

    public void setEffectId(int eid) {
        this.effectId = eid;
    }

    public void performSkill(int p, boolean useItem, boolean skillInput) {
        executeSkill(p, useItem, skillInput, -1, -1);
    }

    public Item createDummyItem(int item) {
        Item itemobj = new Item();
        itemobj.setDef((short) 0x19);
        return itemobj;
    }

    public int getCurrentSkillId() {
        CharacterStats currentSkill = this.pendingSkill;
        if (currentSkill != null) {
            return currentSkill.getLevel();
        }
        return 0;
    }

    public void setStats(short str, short agility, short vit, short intel, short dex, short luk, short mind, short attackPower, short weaponType, short level) {
        this.str = str;
        this.agility = agility;
        this.vit = vit;
        this.intel = intel;
        this.dex = dex;
        this.luk = luk;
        this.mind = mind;

        if (this.level != 0) {
            if (this.level < level) {
                // Levels above the environment level cap take the showLevelUp path. Otherwise the
                // notice plays, the effect gets the new attackPower and the new level is
                // congratulated.
                if (level > NativeConnection.getEnviromentValue(AccountManager.EnvironmentValue.ENV_LEVELCAP.ordinal())) {
                    showLevelUp();
                } else {
                    onLevelUpNotice();
                    showLevelUpEffect(attackPower);
                    showLevelUp(level);
                }
            }
        }
        this.attackPower = attackPower;

        this.weaponType = weaponType;
        this.level = level;
    }

    public void sendSkillTarget(TargetRegistry.TargetInfo t, int grade) {
        if (t == null)
            return;

        CharacterStats skinfo = NativeConnection.getCharacterStats(t.skillId);
        if (skinfo != null) {
            this.attackTimer = skinfo.getCooldown() * 100;
            this.attackTimerMax = this.attackTimer;
            NativeConnection.playerMove(this.position.x, this.position.z);
            NativeConnection.skillUse(grade, t.targetParam, t.skillId, t.skillLevel);
        }
    }

    public void executeSkill(int skillGrade, boolean useItem, boolean applyAll, int targetPriority, int skillLevel) {
        if (this.attackCooldown > 0) {
            if (this.animator.getMotion() != Action.ATTACK.ordinal()) {
                this.animator.setFrame(0.0f);
                this.animator.setMotion(Action.ATTACK.ordinal());
                NativeConnection.sendAction(3);
            }
            return;
        }
        if (isInBattle()) {
            ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
            return;
        }
        if (this.attackDirection >= 0) {
            if (this.attackMotion.getMotion() != Action.ATTACK.ordinal()) {
                startAnimation(Action.ATTACK);
                NativeConnection.sendAction(3);
            }
            return;
        }
        if ((useItem == false || TargetRegistry.getInstance().isUsable(skillGrade)) && !BattleEffectHandler.getInstance().isActionLocked() && !this.character.isCasting()) {
            if (skillLevel == -1 || targetPriority == -1) {
                skillLevel = GameController.getInstance().getTargetId();
                targetPriority = GameController.getInstance().getTargetType();
            }
            TargetRegistry.TargetInfo t = null;
            if (targetPriority == 2 || targetPriority == 10 || targetPriority == 1) {
                t = TargetRegistry.getInstance().findTarget(skillGrade, targetPriority);
            }
            if (t == null || isInSkillRange(skillGrade, t, targetPriority, skillLevel, useItem, applyAll)) {
                boolean sendDirect = t != null ? false : applyAll;
                if (this.character.startSkill(skillGrade, sendDirect) == true && t != null) {
                    sendSkillTarget(t, skillLevel);
                }
                setTarget(0.0f, 0.0f);
                moveToward(0.0f, 0.0f);
                resetPendingState();
            }
            getInstance().setTargetId(-1);
            GameController.getInstance().clearTarget();
        }
    }

    public String getCurrentStyleName() {
        return getStyleName(this.weaponType);
    }

    public int getLastSkillIndex() {
        return this.skillTargetId;
    }

    public void setTargetId(int tid) {
        this.targetId = tid;
    }

    public void beginAttack(int dir) {
        requestMove(character.direction, dir);
        character.setMotionTime(0.0f);
        castProgress += (float) (FrameTimer.getDeltaTime() * 0.03F);
    }

    public boolean trySetBuffEffect(int prev, int next, int index) {
        if (lastAnim == next) {
            return true;
        }
        if (next > 0) {
            if (getInstance().getTargetId() == prev) {
                getInstance();
            } else {
                ActorRegistry.getInstance().findActor(prev);
            }

            Combatant dst;
            if (getInstance().getTargetId() == next) {
                dst = getInstance();
            } else {
                dst = ActorRegistry.getInstance().findActor(next);
            }

            EffectManager.getInstance().stop(lastAnim);
            if (dst != null) {
                lastAnim = next;
                EffectManager.getInstance().playEffect(7042, 9, 1, dst.getPosition(), new Vector3(0.5f, 0.5f, 0.5f), index, next);
                return true;
            }
        }
        return false;
    }

    public String getStyleName(int style) {
        String[] styleNames = AccountManager.styleNames;
        int idx = style;
        if (styleNames.length <= idx) {
            idx = 0;
        }
        return styleNames[idx];
    }

    public int getSlot2Type() {
        Item item = ItemManager.getInstance().findItemAny(equipSlots[2]);
        if (item == null) {
            return 0;
        }
        return item.getCategory();
    }

    public boolean tryMove(int cmd) {
        if (this.attackCooldown > 0) {
            if (this.animator.getMotion() != Action.ATTACK.ordinal()) {
                this.animator.setFrame(0.0f);
                this.animator.setMotion(Action.ATTACK.ordinal());
            }
        }
        if (this.attackDirection >= 0) {
            if (this.attackMotion.getMotion() != Action.ATTACK.ordinal()) {
                startAnimation(Action.ATTACK);
            }
        }
        this.attackCount = 0;
        if (character.getMoveType() == CharacterState.MoveType.NORMAL.ordinal()) {
            if (CharacterState.ActionType.WALK.ordinal() < character.getActionType()) {
                return false;
            }
        } else {
            if (character.canInterrupt() == false) {
                return false;
            }
            if (character.isKnockedBack() == true) {
                return false;
            }
            if (character.isStunned() == true) {
                return false;
            }
            if (character.isDashing() == true) {
                cmd = 2;
            } else if (character.canCancel() == false) {
                return false;
            }
        }
        NativeConnection.playerMove(this.position.x, this.position.z);
        NativeConnection.sendAction(cmd);
        character.setAction(cmd);

        return true;
    }

    public void setMoveMode(int mode) {
        character.setMoveMode(mode);
    }

    public void setCombo(int c) {
        combo = c;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public int adjustByAutoState(int m) {
        if (this.autoState == null) {
            return m;
        }

        if (isAutoStateActive() == false) {
            return m;
        }

        return this.autoState.adjustMotion(m);
    }

    public void setHpMp(int hp_, int mp_) {
        hp = hp_;
        mp = mp_;
    }

    public int getCastTime() {
        return castTime;
    }

    public short getAgility2() {
        return dex;
    }

    public void setSummon(int text) {
        if (text < 0) {
            this.attackDirection = -1;
            this.attackMotion = null;
            return;
        }

        this.attackDirection = text;
        this.attackMotion = new MotionPlayer();
        this.attackMotion.load("pet.zip", "pet/summon_" + text + ".d4d", 0, 2.0f);
        this.attackMotion.setLoop(Boolean.valueOf(true));
        startAnimation(Action.STOP);
    }

    private static int lastIndex = -1;
    public static int[] cachedIds;
    public short agility2;
    public short luck2;
    public int cooldown;
    private int pendingValue;
    int skillParam;
    private MotionPlayer secondPanel;
    private int chargeTotal = 0;
    CharacterStats pendingSkill = null;
    int skillTargetId = -1;

    public int[] getEquipSlots() {
        return this.equipSlots;
    }

    public int[] getAccessSlots() {
        return this.accessSlots;
    }

    public int getSkillLevel() {
        if (this.getAccessSlots() != null) {
            return this.selectedIndex;
        }
        this.selectedIndex = -1;
        return this.selectedIndex;
    }

    public int getEquipLevel() {
        if (this.getAccessSlots() != null) {
            return this.equipLevel;
        }
        this.equipLevel = -1;
        return this.equipLevel;
    }

    public void setAttackTimerMax(final int timerMax) {
        this.lastHitTime = timerMax;
    }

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

    public void continueCharge() {
        int total = this.chargeTotal;
        int remaining = this.actionDelay;
        int elapsed = total - remaining;
        if (remaining > 0) {
            if ((this.chargeTotal = SkillMaster.getInstance().getChargeTime(this.pendingSkill, this.baseAttack)) < total) {
                this.chargeTotal = total;
            }
            if ((this.actionDelay = this.chargeTotal - elapsed) > 0) {
                int followSkill = 1;
                int[] flags = {1};
                EffectManager.getInstance().clearEffects(flags, this.getTargetId());
                PacketSender.getInstance().clear();
                this.setSkillContext(this.pendingSkill, this.skillDuration, this.skillTargetId);
                if (this.pendingSkill.getType() != 1 || this.pendingSkill.getLevel() == 7264) {
                    int skillId = this.pendingSkill.getLevel();
                    int value = SkillMaster.getInstance().getEffectValue(skillId, this.pendingSkill.getSlot(), this.pendingSkill.getRating());
                    Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
                    int onSelf;
                    if (skillId == 7019 || skillId == 7023 || skillId == 7092 || skillId == 7096 || skillId == 9005) {
                        if (this.skillTargetId == getInstance().getTargetId()) {
                            onSelf = 1;
                        } else {
                            PacketSender.getInstance().playSkillSound(this.pendingSkill, 0);
                            onSelf = 0;
                        }
                    } else {
                        onSelf = 0;
                    }
                    if (SkillMaster.getInstance().isAreaSkill(skillId) || onSelf != 0) {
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
                                        scale = new Vector3(1.5f, 1.5f, 1.5f);
                                        count = 1;
                                        followSkill = 0;
                                        sendSkill = 0;
                                    }
                                } else {
                                    int chargeLevel = SkillMaster.getInstance().getChargeLevel();
                                    if (chargeLevel > 0) {
                                        value = chargeLevel * 1000;
                                    }
                                    count = 1;
                                    followSkill = 0;
                                    sendSkill = 0;
                                }
                            } else {
                                int level = this.pendingSkill.getSlot();
                                int stack = this.pendingSkill.getStep();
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
                        if (followSkill != 0) {
                            EffectManager effectManager = EffectManager.getInstance();
                            CharacterStats skill = this.pendingSkill;
                            Vector3 position = this.position;
                            effectManager.playSkillEffect(skill, position, position, 0.0f);
                        } else {
                            EffectManager effectManager = EffectManager.getInstance();
                            Vector3 position = this.position;
                            effectManager.playEffect(value, count, 1, position, position, 0.0f, this.actionDelay + extraTime, 1, scale, getInstance().getTargetId());
                        }
                        if (sendSkill != 0) {
                            PacketSender.getInstance().playSkillSound(this.pendingSkill, 0);
                        } else if (this.actionDelay >= 200) {
                            PacketSender.getInstance().playSound(53, 0, this.actionDelay);
                        }
                    }
                }
                NativeConnection.skillContinue(this.skillTargetId, this.skillPower, this.pendingSkill.getLevel(), this.skillParam);
                return;
            }
        }
    }

    public void useSkill() {
        int skillState = NativeConnection.getSkillState();
        if (this.pendingSkill != null) {
            int range = 2;
            if (skillState != 2) {
                int motion = SkillMaster.getInstance().getMotionId(this.pendingSkill.getLevel());
                if (this.pendingSkill.getLevel() == 7244) {
                    this.character.setMotion(CharacterState.WeaponType.CLOW.ordinal(), motion);
                } else {
                    this.character.setMotion(this.character.weaponType, motion);
                }
                this.character.setFrame(0.0f);
                int chargeSkill = GameConfig.useChargeSkill;
                int angle = 0;
                if (chargeSkill != 0 && SkillMaster.getInstance().isChargeSkill(this.pendingSkill.getLevel()) && SkillMaster.getInstance().isCharged()) {
                    this.castLockTimer = this.getChargedCastTime();
                    this.setAttackTimerMax(0);
                } else {
                    this.castLockTimer = SkillMaster.getInstance().getCastTime(this.pendingSkill, this.baseAttack);
                }
                this.attackTimer = this.attackTimerMax = this.castLockTimer;
                this.startCast();
                if (this.pendingSkill.getLevel() == 7047) {
                    if (GameConfig.useSkillAssist == 1) {
                        BattleSession target = MonsterManager.getInstance().findMonster(this.skillTargetId);
                        if (target != null && this.getFacingType(target) != 2) {
                            Vector3 dest = target.getPosition().clone();
                            Item weapon = ItemManager.getInstance().findItemAny(getInstance().getWeaponItemId());
                            if (weapon != null) {
                                range = weapon.getWeight();
                            }
                            // Step to the point behind the target, one body radius plus weapon range away
                            dest.x = (float) (dest.x - Math.sin(Math.toRadians(target.getRotation().y)) * (target.getRadius() + range));
                            dest.z = (float) (dest.z - Math.cos(Math.toRadians(target.getRotation().y)) * (target.getRadius() + range));
                            if (ConfigManager.getInstance().getHeight(dest.x, dest.z) <= 25.4f) {
                                Vector3 desired = this.desiredPos;
                                desired.x = dest.x;
                                desired.z = dest.z;
                                Vector3 previous = this.position.clone();
                                this.moveTowardTarget();
                                Vector3 position = this.position;
                                if (position.x == dest.x && position.z == dest.z) {
                                    int before = (int) Math.toDegrees(Math.atan2(previous.x - target.getPosition().x, previous.z - target.getPosition().z));
                                    int diff = Math.abs((int) Math.toDegrees(Math.atan2(this.position.x - target.getPosition().x,
                                            this.position.z - target.getPosition().z)) - before);
                                    angle = diff > 180 ? 360 - diff : diff;
                                    getInstance().getPosition().y = ConfigManager.getInstance().getHeight(dest.x, dest.z);
                                    getInstance().setRotation(target.getRotation().y);
                                } else {
                                    position.x = previous.x;
                                    position.z = previous.z;
                                }
                            }
                        }
                    }
                    int skillId = this.attackEffectId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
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
                } else if (this.pendingSkill.getLevel() == 7379) {
                    int skillId = this.buffEffectId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
                        NativeConnection.skillUse(this.skillTargetId, this.skillPower, skillId, this.skillParam);
                    }
                } else if (this.pendingSkill.getLevel() == 7318 && GameConfig.useSkillAssist == 1) {
                    int skillId = this.healEffectId(this.skillTargetId);
                    if (skillId != -1) {
                        this.actionId = skillId;
                        NativeConnection.skillUse(this.skillTargetId, this.skillPower, skillId, this.skillParam);
                    }
                } else if (this.pendingSkill.getLevel() != 7404 && this.pendingSkill.getLevel() != 7405
                        && this.pendingSkill.getLevel() != 7406 && this.pendingSkill.getLevel() != 7472) {
                    if (this.pendingSkill.getLevel() != 7204) {
                        if (this.pendingSkill.getLevel() == 7480) {
                            getInstance().setTargetId(this.skillTargetId);
                            NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getLevel(), this.skillParam);
                        } else {
                            if (this.pendingSkill.getLevel() == 7210) {
                                ChatLog.getInstance().addMessage(10, 0, ISFramework.getString("use_dualblow"));
                                this.canCast = true;
                            }
                            this.actionId = this.pendingSkill.getLevel();
                            NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getLevel(), this.skillParam);
                        }
                    }
                } else {
                    this.beginSpecialSkill();
                    this.actionId = this.pendingSkill.getLevel();
                    NativeConnection.skillUse(this.skillTargetId, this.skillPower, this.pendingSkill.getLevel(), this.skillParam);
                }
            } else {
                NativeConnection.skillStateInit();
                this.character.setMotion(this.character.weaponType, CharacterState.ActionType._NO_USE0.ordinal());
                this.character.setFrame(0.0f);
            }
        } else {
            NativeConnection.skillStateInit();
            this.character.setMotion(this.character.weaponType, CharacterState.ActionType._NO_USE0.ordinal());
            this.character.setFrame(0.0f);
        }
        if (this.pendingSkill != null) {
            this.actionId = this.pendingSkill.getLevel();
        }
        this.pendingSkill = null;
        this.skillTargetId = -1;
        this.castProgress = (float) (this.castProgress + FrameTimer.getDeltaTime() * 0.03F);
    }

    /**
     * Rebuilds every per-session object and zeroes the stats. hp2 starts at 250, so isAlive is
     * true right after reset.
     */
    @Override
    public void reset() {
        super.reset();
        this.desiredPos = new Vector3();
        this.moveVector = new TouchPoint();
        this.targetPos = new Vector3();
        this.equipSlots[2] = 4001;
        this.setEffectId(NativeConnection.getAvatarUUID());
        this.character = new CharacterState();
        this.character.init();
        this.animator = new MotionPlayer();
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
        if (GameConfig.useSkillInfo == 1) {
            (this.activeSkillInfo = new ActiveSkillInfo()).init();
        }
        this.autoState = new AutoState();
        if (GameConfig.useSkillQueue == 1) {
            (this.buffEffect = new SkillQueue()).reset();
        }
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
            this.rotation.y = (float) Math.toDegrees(Math.atan2(move.x, move.y)) + 360.0f;
        }
        this.position.x = this.targetPos.x;
        this.position.z = this.targetPos.z;
        final Vector3 moved = this.position;
        moved.y = ConfigManager.getInstance().getHeight(this.position.x, this.position.z);
        this.clearMoveRequest();
    }

    public void update2() {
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
            this.addAlpha((int) (FrameTimer.getDeltaTime() / 4.0));
        }
        this.updateEffects();
        this.tickChargeTimer();
        if (GameConfig.useCooldownDecay == 1) {
            this.decayCooldowns();
        }
        if (GameConfig.useSkillQueue == 1 && this.buffEffect != null && this.attackTimer <= 0 && this.actionDelay <= 0) {
            if (this.moveVector.x != 0.0f || this.moveVector.y != 0.0f) {
                this.buffEffect.cancelQueue();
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
        if (this.isVisible()) {
            this.autoState.follow(this.character, this.position, this.rotation);
        }
        this.autoState.update();
    }

    public boolean equipItem(final int itemId) {
        if (this.equipSlots[4] == itemId) {
            return false;
        }
        if (itemId == 0) {
            this.equipSlots[4] = 0;
            if (this.equipSlots[3] == 0) {
                this.character.setSubModel(0);
            }
            else {
                final Item item = ItemManager.getInstance().findItemAny(this.equipSlots[3]);
                if (item != null) {
                    this.character.setSubModel(item.getItemId());
                }
                else {
                    this.character.setSubModel(0);
                }
            }
            return false;
        }
        if (this.equipSlots[1] == itemId) {
            return false;
        }
        final Item item = ItemManager.getInstance().findItemAny(itemId);
        if (item == null) {
            return false;
        }
        this.equipSlots[4] = itemId;
        if (this.equipSlots[3] == 0) {
            this.character.setSubModel(item.getItemId());
        }
        return true;
    }

    public boolean equipAccess(final int itemId) {
        if (this.equipSlots[0] == itemId) {
            return false;
        }
        final Item item = ItemManager.getInstance().findItemAny(itemId);
        if (item == null) {
            return false;
        }
        this.equipSlots[0] = itemId;
        if (this.equipSlots[6] == 0) {
            this.character.setMainModel(item.getItemId());
        }
        return true;
    }

    public boolean equipSkill(final int n) {
        if (this.equipSlots[1] == n) {
            return false;
        }
        final Item item = ItemManager.getInstance().findItemAny(n);
        if (item == null) {
            return false;
        }
        if (this.equipSlots[4] == n) {
            ChatLog.getInstance().addMessage(8, 0, "<" + item.getName() + ">" + ISFramework.getString("equip_now_on_acess"));
            return false;
        }
        this.equipSlots[1] = n;
        if (this.equipSlots[7] == 0) {
            this.character.setArmorModel(item.getItemId());
        }
        return true;
    }

    public boolean equipBuff(final int n) {
        if (PlayerActor.SKILL_SLOT_COUNT == 0) {
            return false;
        }
        if (this.equipSlots[6] == n) {
            return false;
        }
        if (n == 0) {
            this.equipSlots[6] = 0;
            final Item item = ItemManager.getInstance().findItemAny(this.equipSlots[0]);
            if (item != null) {
                this.character.setMainModel(item.getItemId());
            }
            return false;
        }
        final Item item2 = ItemManager.getInstance().findItemAny(n);
        if (item2 == null) {
            return false;
        }
        this.character.setMainModel(item2.getItemId());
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

    public void setWaitTime(final int n) {
        this.castTime = ((n > this.baseLevel) ? this.baseLevel : n);
    }

    public void setInputLocked(final boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    @Override
    public String getName2() {
        return CharaDataManager.getInstance().getDisplayName(super.getName2(), this.effectId);
    }

    public void applySpeedLevel(final int n) {
        final int level = GameHolder.getInstance().getStatValue(39);
        final int rate = GameHolder.getInstance().getStatValue(200);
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
                this.moveDelay = Math.min(this.moveDelay, 1000);
                this.actionTimer = 4000;
                return;
            }
            case 4: {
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

    public void setChargeTime(final int n) {
        this.moveDelay = n * 100;
        this.actionTimer = n * 100;
    }

    public void showGreenText(final int damage) {
        DamageEffect.showColoredNumber(this.position, Color.GREEN, damage, 200, (byte) 1);
    }

    public void showBlueText(final int damage) {
        DamageEffect.showColoredNumber(this.position, Color.BLUE, damage, 200, (byte) 1);
    }

    public boolean isAttacking() {
        return this.character.getActionType() >= CharacterState.ActionType.ATTACK.ordinal();
    }

    public boolean isAlive() {
        return this.hp2 > 0;
    }

    public void resetStun(final int hp2) {
        if (hp2 < 1) {
            this.castProgress = 0.0f;
            this.targetId = -1;
            this.castFrames = 0;
            this.attackTimer = 0;
            if (this.character.action != CharacterState.ActionType.KNOCK_DOWN.ordinal()) {
                this.character.setMotion(-1, CharacterState.ActionType.KNOCK_DOWN.ordinal());
                this.character.setFrame(0.0f);
            }
            getInstance().moveToward(0.0f, 0.0f);
            MenuController.Cursor.dx = 0.0f;
            MenuController.Cursor.dy = 0.0f;
            app.item.ui.SceneManager.reset();
            ChatLog.getInstance().closeInput();
            this.hp2 = 0;
            DamageNotifier.getInstance().reset();
            this.resetPendingState();
            if (this.buffEffect != null) {
                this.buffEffect.cancelQueue();
            }
        }
        else {
            this.hp2 = hp2;
        }
    }
    
    public static class Offset
    {
        public int x;
        public int y;
    }

    // ---- Members the callers use that no piece declared ----

    /** Spina (money) the player holds. */
    public int money;
    public int experience;
    public int statPoints;
    /** Skill values the skill handler stores for the status screens. */
    public int skillValue;
    public int lastSkillLevel;
    public int skillLevel;
    /** 1 when equipment may be changed on the island (EquipMenu). */
    public static int islandEquipEnabled;
    private static final int MAX_FAMILIARS = 3;
    private static final short SONG_COST = 10;
    private static final int BUFF_DISPLAY_LIMIT = 10;
    private int autoAttackOff;
    private int alpha = 255;
    private boolean updated;
    private boolean comboChanged;
    private boolean attackFlag;
    private boolean passiveActive;
    private int summonKind = -1;
    private int stoneSkinHp;
    private int stoneSkinMaxHp;
    private int titleId;
    private int expression;
    private int pose;
    private int rank;
    private int bonusLevel;
    private int productState = -1;
    private boolean tutorial;
    private boolean restricted;
    private char jobTypeOverride;
    private int transformId = -1;
    private int transformLevel;
    private int transformTime;
    private int transformStage;
    private int transformCharaId = -1;
    private final SparseIntArray statBonus = new SparseIntArray();
    private final SparseIntArray params = new SparseIntArray();

    /** The player's own id; the player is known to other actors by it. */
    @Override
    public int getId() {
        return this.effectId;
    }

    public int getCurrentHp() {
        return this.hp2;
    }

    public int getCurrentMp() {
        return this.castTime;
    }

    public int getMaxHp() {
        return this.jobLevel;
    }

    public void setHp(int hp) {
        this.hp2 = hp;
    }

    /** Full HP; a downed player stands again. */
    public void recoverAll() {
        this.hp2 = this.jobLevel;
        this.dead = false;
    }

    /** Re-derives the state that follows from HP. */
    public void refreshStatus() {
        this.dead = this.hp2 <= 0;
    }

    /** HP recovered by a skill, up to the maximum. */
    public void applyRecovery(int amount) {
        this.hp2 = Math.min(this.hp2 + amount, this.jobLevel);
    }

    public int getDoubleJobLevel() {
        return this.jobLevel * 2;
    }

    /** Summoned units the player may have at once (the status bar shows slots 0-2). */
    public int getMaxFamiliars() {
        return MAX_FAMILIARS;
    }

    public int getActionState() {
        return this.actionId;
    }

    public CameraShake getCameraShake() {
        return this.ownField;
    }

    public boolean isAutoAttackOn() {
        return this.autoAttackOff == 0;
    }

    /** 1 switches auto normal attack off, 0 on. */
    public void setAutoAttackOff(int off) {
        this.autoAttackOff = off;
    }

    public int getAlpha() {
        return this.alpha;
    }

    /** Fades the model in; alpha stops at 255. */
    public void addAlpha(int amount) {
        this.alpha = Math.min(255, this.alpha + amount);
    }

    public void setChargeFrames(int frames) {
        this.chargeFrames = frames;
    }

    public boolean isAutoStateActive() {
        return this.autoState != null && this.autoState.isActive();
    }

    /** A path is set or being walked. */
    public boolean isFollowingPath() {
        return this.moveController.getState() != 0;
    }

    public MoveController getMovePath() {
        return this.moveController;
    }

    public boolean isInEventMode() {
        return NativeConnection.isEventMode();
    }

    public char getJobTypeOverride() {
        return this.jobTypeOverride;
    }

    /** HP each active song costs. */
    public short getSongCost() {
        return SONG_COST;
    }

    /** The item in an equipment slot, or null. */
    public Item getEquipment(int slot) {
        return ItemManager.getInstance().findItemAny(getEquipSlot(slot));
    }

    /** Extra skill levels the equipment gives a skill. */
    public int getSkillLevelBonus(int skillId) {
        return this.statBonus.get(skillId);
    }

    /** A status skill adds `value` to the bonus of skill `skillId`. */
    public void addStat(int value, int skillId) {
        this.statBonus.put(skillId, this.statBonus.get(skillId) + value);
    }

    public int getParam(int id) {
        return this.params.get(id);
    }

    /** Buffs listed in the compact course list (its 10 rows). */
    public int getBuffDisplayLimit() {
        return BUFF_DISPLAY_LIMIT;
    }

    public String getJobName() {
        return getJobId() >= 0 && getJobId() < AccountManager.jobNames.length ? AccountManager.jobNames[getJobId()] : "";
    }

    public void setPassiveActive(boolean active) {
        this.passiveActive = active;
    }

    /** A work motion can play while the player stands idle and out of battle. */
    public boolean canPlayMotion() {
        return !isInBattle() && this.character.isIdle();
    }

    public void playMotion(int motion) {
        this.character.playCommand(motion);
    }

    public void playEmotion(int motion, boolean loop, boolean send) {
        this.character.playCommand(motion);
        if (send) {
            NativeConnection.SendLoopEmotionIDToServer(loop ? motion : 0);
        }
    }

    /** Turns the player toward target when the player is the caster. */
    public void faceTarget(int casterId, int targetId, int step) {
        if (casterId != getTargetId()) {
            return;
        }
        Monster target = ActorRegistry.getInstance().findActor(targetId);
        if (target == null) {
            return;
        }
        float dx = target.getPosition().x - this.position.x;
        float dz = target.getPosition().z - this.position.z;
        if (dx != 0.0f || dz != 0.0f) {
            this.rotation.y = (float) Math.toDegrees(Math.atan2(dx, dz));
        }
    }

    public void setFacing(int direction) {
        this.facing = (char) direction;
    }

    public void setPose(int pose) {
        this.pose = pose;
        this.character.setPose(pose);
    }

    public void setExpression(int expression) {
        this.expression = expression;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getRank() {
        return this.rank;
    }

    public int getBonusLevel() {
        return this.bonusLevel;
    }

    public int getAttack() {
        return this.attackPower;
    }

    public int getDefense() {
        return this.defense;
    }

    public int getMagicAttack() {
        return this.magicPower;
    }

    public int getMagicDefense() {
        return this.resistance;
    }

    public short getSmithingStat() {
        return this.strength;
    }

    public short getWoodworkingStat() {
        return this.dexterity;
    }

    public short getSewingStat() {
        return this.agility;
    }

    public short getChasingStat() {
        return this.vitality;
    }

    public short getAlchemyStat() {
        return this.intelligence;
    }

    public short getCookingStat() {
        return this.luck;
    }

    public int getProductState() {
        return this.productState;
    }

    public boolean isInTutorial() {
        return this.tutorial;
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    /** The account id stored at log-in. */
    public String getAccountId() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "");
    }

    /** Connected to the game server. */
    public boolean isOnline() {
        return NativeConnection.isConnected();
    }

    public boolean canTransform() {
        return !isInBattle() && isNotDelayed();
    }

    public boolean isTransformed() {
        return this.transformId != -1;
    }

    public int getTransformId() {
        return this.transformId;
    }

    public int getTransformLevel() {
        return this.transformLevel;
    }

    public int getTransformTime() {
        return this.transformTime;
    }

    public int getTransformStage() {
        return this.transformStage;
    }

    public int getTransformCharaId() {
        return this.transformCharaId;
    }

    public void setSummonKind(int kind) {
        this.summonKind = kind;
    }

    public void setStoneSkinHp(int hp, int maxHp) {
        this.stoneSkinHp = hp;
        this.stoneSkinMaxHp = maxHp;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setComboChanged(boolean changed) {
        this.comboChanged = changed;
    }

    public void setAttackFlag(boolean flag) {
        this.attackFlag = flag;
    }

    /** True while the inventory holds crammed (stacked) items. */
    public boolean hasCram() {
        return !ItemManager.getInstance().getCramItems().isEmpty();
    }

    /** Draws the player's model as a preview (equipment screen). */
    public void renderModel(Vector3 position, Vector3 camera, float angle) {
        this.character.render(position, camera, new Vector3(1.0f, 1.0f, 1.0f), -1, angle);
    }

    /** A charged skill has no cast time left once the charge is ready. */
    public int getChargedCastTime() {
        return 0;
    }

    /** The cast motion has started: the cast clock starts from zero. */
    public void startCast() {
        this.castElapsed = 0;
        this.castProgress = 0.0f;
    }

    /** Special skills (7204, 7404-7406, 7472) run as the current casting skill. */
    public void beginSpecialSkill() {
        this.castingSkill = this.pendingSkill.getLevel();
    }

    /** Shown while not fully faded out. */
    public boolean isVisible() {
        return this.alpha > 0;
    }

    /** Switches between walking and dashing. */
    public void toggleDash() {
        setMoveMode(this.character.isDashing() ? 0 : 1);
    }
}

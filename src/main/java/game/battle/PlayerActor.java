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
import app.skill.ItemManager;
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

public class PlayerActor extends Combatant {

    public enum MoveState {
        ATTACK, // 攻撃
        WALK,
        STOP
    }

    /**
     * Pairs a monster id with the time the entry was created, so updateActionQueue can expire it.
     */
    private class SkillTimer {
        int id;
        double timestamp;

        public SkillTimer(int id) {
            this.id = id;
            this.timestamp = FrameTimer.now();
        }
    }

    private static PlayerActor instance;
    private static int cachedMissionMax = -1;
    public static int[] sharedIds;
    public static final int SKILL_SLOT_COUNT = GameConfig.skillSlotCount;
    private static float lerpRate = 0.2F;
    private static final int SKILL_ID_DRAGON_BLOW = 7019;
    private static final int SKILL_ID_EARTH_SHATTER = 7023;
    private static final int SKILL_ID_SUN_PRESENCE = 7092;
    private static final int SKILL_ID_MOON_PRESENCE = 7096;
    private static final int SKILL_ID_CYBER_RAID = 9005;
    private static final int SKILL_ID_TIMA = 7264;
    private static final int EFFECT_ID_ZELDA_BREAK = 7314;
    private static final int EFFECT_ID_SHRIO_SHINE = 7343;

    private int autoState;
    private int lastMoveTargetId;
    private int targetId;
    public boolean autoBattle;
    private int attackRange;
    private boolean blockMove;
    private int actionTimer;
    private Vector3 targetPos;
    private int moveDelay;
    private int attackTimerMax;
    public float castTime;
    public short strength;
    public PlayerData playerData;
    public short intelligence;
    public short vitality;
    public short agility;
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
    private int jobLevel;
    public short attackPower;
    private ArrayList emotionIds;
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
    private int baseLevel;
    private int selectedSkillSlot;
    private int castTargetIndex;
    private int equipLevel;
    private int skillTable;
    private int hitCount;
    int pendingSlot;
    public CharacterState character;
    private int attackPose;
    private MotionPlayer animator;
    private int chargeFrames;
    private MotionPlayer attackMotion;
    private boolean autoAttack;
    private int moveSpeed;
    int attackReach;
    private SparseIntArray skillCooldowns;
    private Vector3 desiredPos;
    private TouchPoint moveVector;
    private float attackProgress;
    private int skillPower;
    private ActivePlayerInfo activePlayerInfo;
    private int attackCooldown;
    private EffectList effects;
    private int attackInterval;
    private int attackTimer;
    private SparseIntArray itemCooldowns;
    public boolean ignoreHeight = false;
    private int[] equipSlots = new int[9];
    private int[] jumpTable = null;
    private int actionId = -1;
    private int attackerId = -1;
    private TargetRegistry.TargetInfo lastAction = null;
    private boolean canMove = true;
    private boolean autoMode = true;
    private int attackStyle = 3;
    private int attackMode = 1;
    private int selectedTargetId = -1;
    private boolean autoMoveActive = false;
    private char facing = '\0';
    private int lastHitOffset = -1;
    public int currentSkillId = -1;
    public int lastSkillId = -1;
    private BuffInfo buffInfo = null;
    public int chainCount = 0;
    private int combo = 0;
    public boolean dead = false;
    public int effectId = 0;
    private int chargeTimer = 0;
    private int attackCount = 0;
    private int lastHitTime = 0;
    private int attackCooldownBase = 2000;
    private int hp = 0;
    private int mp = 0;
    private int fp = 0;
    private int maxHp = 0;
    private int castElapsed = 0;
    private int currentCastDuration = 0;
    private int actionDelay = 0;
    private int aoeCount = 0;
    private int comboTimer = 0;
    private int comboCount = 0;
    CharacterStats currentSkill = null;
    int lastSkillIndex = -1;
    private LinkedList actionQueue = new LinkedList<>();
    private int actionCount = 0;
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

    private PlayerActor() {
        reset();
    }

    private int attackEffectId(int attackerId) {
        BattleSession session = MonsterManager.getInstance()
                .getSession(attackerId);
        if (session == null) {
            return -1;
        }
        int effId = -1;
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
        // When the flag is on, attackerRole 0–3 overrides the direction result. Any other role
        // falls through to the direction-based id, and a missing session still gives -1.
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

    private int buffEffectId(int attacker) {
        BattleSession session = MonsterManager.getInstance()
                .getSession(attacker);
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
        // Role override as in attackEffectId. Here roles and directions 2 and 3 share one id.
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

    private int healEffectId(int attacker) {
        BattleSession session = MonsterManager.getInstance()
                .getSession(attacker);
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
        // Role override as in attackEffectId. Here roles and directions 0 and 3 share one id.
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

    private void startAttack(BattleSession target) {
        if (target == null) {
            return;
        }

        // An attack starts only from a progress of exactly zero. Once progress is above zero,
        // further calls do nothing until something resets it to zero.
        if (this.attackProgress != 0.0f) {
            return;
        }

        this.character.setSpeed(0.0f);
        this.requestMove(character.weaponType, CharacterState.ActionType.ATTACK.ordinal());
        // Cooldown in FrameTimer units: attackValue 12 gives 1200, or 1800 with state A.
        this.attackCooldownBase = this.attackValue * 100;

        if (BattleEffectHandler.getInstance().isStateA()) {
            this.attackCooldownBase += 600;
        }
        Vector3 targetPos = target.getPosition();
        // Offsets are truncated to int, so a target less than one unit away on both axes counts as
        // coincident, and the current rotation is kept.
        int dx = (int) (this.position.x - targetPos.x);
        int dz = (int) (this.position.z - targetPos.z);
        if (dx * dx + dz * dz != 0) {
            // face the target
            this.rotation.y = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180f;
        }

        this.attackProgress += (float) (FrameTimer.getDelta() * 0.029999999329447746);
    }

    public static void saveMissionMax(int maxMission) {
        // The stored value only ever increases. commit() writes synchronously before the cache is
        // updated.
        if (maxMission > loadMissionMax()) {
            SharedPreferences.Editor editpref = ISFramework.getInstance()
                    .getSharedPreferences("IRUNA_ALPHA", 0).edit();
            editpref.putInt("mission_max", maxMission);
            editpref.commit();
            cachedMissionMax = maxMission;
        }
    }

    public static int loadMissionMax() {
        // -1 marks both "not loaded" and "never stored", so until a value is saved every call
        // reads the preferences again.
        if (cachedMissionMax == -1) {
            cachedMissionMax = ISFramework.getInstance().getSharedPreferences(
                    "IRUNA_ALPHA", 0).getInt("mission_max", -1);
        }
        return cachedMissionMax;
    }

    private void loadAutoMoveEmotions() {
        this.emotionIds = new ArrayList();
        final byte[] data = NativeUnzip.getZipedFile("automove.zip",
                "can_use_emotionid.dat");
        // emotionIds was already replaced above, so empty data leaves an empty list rather than
        // the previous one.
        if (data.length == 0) {
            Log.e("DEBUG", "data.length == 0");
            return;
        }
        final String str = new String(data);
        // Lines end in "\r" followed by the platform separator, so this splits files with CR+LF
        // endings.
        final String[] spl = str.split("\r"
                + System.getProperty("line.separator"));
        // the first two lines are a header
        for (int i = 2; i < spl.length; ++i) {
            // Empty lines and lines containing "//" are skipped. Every other token must parse as
            // an integer, or valueOf throws.
            if (spl[i].length() >= 1 && !spl[i].contains("//")) {
                final String[] emotions = spl[i].split(",");
                for (int j = 0; j < emotions.length; ++j) {
                    this.emotionIds.add(Integer.valueOf(emotions[j]));
                }
            }
        }
    }

    private void updateActionQueue() {
        if (this.actionQueue.isEmpty()) {
            this.requestMove(
                    CharacterState.WeaponType.NORMAL.ordinal(),
                    CharacterState.ActionType.STOP.ordinal());
        } else {
            // Weapon -1 is passed while entries are waiting. An empty queue instead stops with the
            // normal weapon.
            this.requestMove(-1,
                    CharacterState.ActionType.STOP.ordinal());
            SkillTimer skillTimer = (SkillTimer) this.actionQueue.getFirst();

            // The head entry blocks the queue while its monster still exists and is younger than
            // 4000. Only one entry is removed per call.
            if (MonsterManager.getInstance().findMonster(skillTimer.id) != null
                    && (double) (FrameTimer.now() - skillTimer.timestamp) < 4000.0) {
                // do nothing (keep waiting)
            } else {
                this.actionQueue.removeFirst();
            }
        }
    }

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
        // The empty loop body is intentional: the loop header wraps the relative angle into
        // 0..360. The bearing to the monster minus its facing, plus 180, gives 1 for 45–135 and
        // 225–315, 2 for 135–225, and 0 otherwise. For example, facing 0 with bearing 0 gives 180,
        // which is 2.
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
        // Same banding as directionOf, but built from the two facings only. For example, both
        // facing 90 gives 180, which is 2.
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

    private boolean canMove() {
        boolean canMove;
        // Each clause can only grant movement, and the pause check at the end overrides all of
        // them. In full mode the special-skill grant is withheld at level 99 with skill 27907, and
        // the remaining count only counts when no special-skill combatant exists.
        if (GameConfig.fullMoveFlag==1) {
            canMove = BattleEffectHandler.getInstance().hasSpecialSkillCombatant()
                    && !(BattleEffectHandler.getInstance().hasSkill27907() && getInstance()
                    .getLevel() == 99);
            canMove = (!BattleEffectHandler.getInstance().hasSpecialSkillCombatant() && GameHolder.getInstance().getRemainingCount() != 0) || canMove;
            canMove = BattleEffectHandler.getInstance().hasSkillActiveCombatant() || canMove;
            // Grants movement only when autoUseFlag is 1 and the active player state is 1 or 2.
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

    private boolean checkItemCount(int itemId, int minCount, String msg) {
        // Returns false whenever fewer than minCount are held. An empty msg suppresses the chat
        // line, and msg is formatted with the item name. A missing item record is reported only
        // when the flag is enabled.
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

    private void moveTowardTarget() {
        float dx = this.desiredPos.x - this.position.x;
        float dz = this.desiredPos.z - this.position.z;

        // Steps are scaled so the longer axis moves one unit per step, e.g. dx=6, dz=-3 gives
        // steps of 1 and -0.5 over six iterations. When dx and dz are both zero the division gives
        // NaN, but the loop below never runs, so those steps are never used.
        float maxDist = Math.max(Math.abs(dx), Math.abs(dz));
        float stepX = dx / maxDist;
        float stepZ = dz / maxDist;

        while (dx != 0.0f || dz != 0.0f) {
            float moveX = 0.0f;
            float moveZ = 0.0f;
            float prevX = this.position.x;
            float prevZ = this.position.z;
            if (dx > 0.0f) {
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

            boolean moved = tryStep(moveX, moveZ);

            if (!moved) break;
            float dx2 = this.position.x - prevX;
            float dz2 = this.position.z - prevZ;
            // tryStep can report success without changing the position, so this exit is what stops
            // an endless loop.
            if (dx2 == 0.0f && dz2 == 0.0f) break;
            // Subtract the distance actually travelled, not the requested step, so a slide along
            // one axis still uses up the remaining distance.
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

        if (GameConfig.smoothMoveFlag==1) {
            this.desiredPos.y = ConfigManager.getInstance()
                    .interpolateSmooth(nextX, nextZ, 0.1f);
        } else {
            this.desiredPos.y = ConfigManager.getInstance()
                    .interpolateLinear(nextX, nextZ, 0.1f);
        }

        boolean moved = false;
        // Ground at 25.5 or higher blocks the step. ignoreHeight bypasses only this first check,
        // but because it always takes this branch, the slide fallbacks are never reached.
        if (this.desiredPos.y < 25.5f || ignoreHeight) {
            this.position.x = nextX;
            this.position.z = nextZ;
            // The height moves halfway toward the ground each step, e.g. y=10 over ground 20 gives
            // 15, so climbs are smoothed over several steps.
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
        // Lookup index is pendingSlot minus one. currentSkill must already be set by
        // setSkillContext.
        int absoluteDirection = this.pendingSlot - 1;
        ActorView actorView = ActorRegistry.getInstance().findActor(
                getInstance().getTargetId(), absoluteDirection);
        if (actorView != null) {
            actorView.setSkillId(this.currentSkill.getLevel());
        }
    }

    private boolean canAct() {
        if (this.character.isLoaded()) {
            if (this.character.isAttackReady()) {
                return true;
            }

            // An attackable character is cleared before the action is allowed. Ready and casting
            // characters are left as they are.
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

    private void setSkillContext(CharacterStats skill, int skillId, int slotIndex) {
        this.currentSkill = skill;
        this.pendingSlot = skillId;
        this.lastSkillIndex = slotIndex;
    }

    private char getFacing() {
        return this.facing;
    }

    private void updateCastDuration() {
        // With timing disabled the method returns early and currentCastDuration keeps its previous
        // value.
        if (GameConfig.skillTimingEnabled == 0)
            return;

        int baseDuration;
        int state = this.currentSkill.getState();
        // States 1 and 3, and state 7 for any skill except 7011, use attackValue*100. Every other
        // state gets 0 before the state A bonus.
        if (state == 1 || state == 3) {
            baseDuration = this.attackValue * 100;
        } else if (state != 7) {
            baseDuration = 0;
        } else if (this.currentSkill.getLevel() != 7011) {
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

    private void decayCooldowns() {
        GameHolder paused = GameHolder.getInstance();

        // Cooldowns freeze while paused. A missing GameHolder counts as not paused, and remaining
        // time never goes below 0.
        if (paused == null || !paused.isPaused()) {

            for (int i = 0; i < this.skillCooldowns.size(); i++) {

                int remaining = this.skillCooldowns.valueAt(i);

                if (remaining > 0) {

                    int diff = (int) (remaining - FrameTimer.getDelta());

                    if (diff < 0) {
                        diff = 0;
                    }

                    int base = this.skillCooldowns.keyAt(i);

                    // append() with a key that is not larger than the last key behaves like put(),
                    // so this overwrites the entry in place; the size stays the same and index i
                    // stays valid during the loop.
                    skillCooldowns.append(base, diff);

                }
            }

        }
    }

    public static PlayerActor getInstance() {
        // Created lazily on first call. The constructor runs reset().
        if (instance == null) {
            instance = new PlayerActor();
        }
        return instance;
    }

    private boolean actOnNearby(int kind) {
        Vector<Item> list = ItemManager.getInstance().getItems();
        // Acts on the first matching item in inventory order. Kinds other than 0–2 always return
        // false.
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

    private void startAnimation(MoveState state) {
        this.attackMotion.setMotion(state.ordinal());
        this.attackMotion.setTime(0.0f);
        int maxFrame = NativeGraphics.getMaxFrame(
                this.attackMotion.getHandle(), state.ordinal());
        // The start frame is 15 times the motion's frame count.
        this.attackMotion.setFrame(15 * maxFrame);
    }

    private void setMoveParams(int moveRange, TargetRegistry.TargetInfo ti, int motionVariation, int animationSpeed, boolean emotionFlag) {
        this.hitCount = moveRange;
        this.lastAction = ti;
        this.attackPose = motionVariation;
        this.chargeFrames = animationSpeed;
        this.autoAttack = emotionFlag;
    }

    private void performSkill(CharacterStats skill, int slotId) {
        requestMove(character.weaponType, CharacterState.ActionType.CASTING.ordinal());
        character.setSpeed(0.0f);

        int aoe = BattleEffectHandler.getInstance().calculateSkillPower(skill, baseAttack);
        // One computed value serves as both the effect delay and the damage-notice threshold.
        this.actionDelay = this.aoeCount = aoe;
        setSkillContext(skill, selectedSkillSlot, slotId);
        int state = this.currentSkill.getState();

        // State 1 skills, except TIMA, skip the effect and packet block, but the native castSkill
        // at the end still runs.
        if (state != 1 || this.currentSkill.getLevel() == SKILL_ID_TIMA) {
            int effectId = this.currentSkill.getLevel();

            int skillPower = BattleEffectHandler.getInstance()
                    .getSkillCategoryValue(effectId,
                            skill.getStep(),
                            skill.getWidth());

            Vector3 color = new Vector3(1.0f, 1.0f, 1.0f);
            boolean selfTarget = false;

            if (effectId == SKILL_ID_DRAGON_BLOW
                    || effectId == SKILL_ID_EARTH_SHATTER
                    || effectId == SKILL_ID_SUN_PRESENCE
                    || effectId == SKILL_ID_MOON_PRESENCE
                    || effectId == SKILL_ID_CYBER_RAID) {
                // Using one of these on the current target skips the isSkillAllowed check below.
                // On any other target the packet is sent here first.
                if (slotId == getInstance().getTargetId()) {
                    selfTarget = true;
                } else {
                    PacketSender.getInstance().sendSkillUse(skill, 0);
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
                        int step = this.currentSkill.getStep();
                        int slot = this.currentSkill.getSlot();
                        // The slot is capped at 4: step 3 with slot 6 gives 12.
                        if (slot > 4) {
                            slot = 4;
                        }

                        skillPower = step * slot;
                        break;

                    case SKILL_ID_TIMA:
                        int v = BattleEffectHandler.getInstance().getSkill7075Value();
                        // A value of zero or less keeps the category value computed above.
                        if (v > 0) {
                            skillPower = v * 1000;
                        }
                        break;

                    case EFFECT_ID_ZELDA_BREAK:
                        color = new Vector3(1.5f, 1.5f, 1.5f);
                        break;

                    case EFFECT_ID_SHRIO_SHINE:
                        repeatCount = 9;
                        delayOffset = 0;
                        break;
                }

                if (singleEffect) {
                    EffectManager.getInstance().showEffect(skill, this.position, this.position, 0.0f);
                } else {
                    EffectManager.getInstance().playEffect(skillPower, repeatCount, 1, this.position, this.position, 0.0f, this.actionDelay + delayOffset, 1, color, getInstance().getTargetId());
                }

                if (sendSkillPacket) {
                    PacketSender.getInstance().sendSkillUse(skill, 0);
                } else if (this.aoeCount >= 200) {
                    PacketSender.getInstance().sendDamageNotice(53, 0, this.aoeCount);
                }
            }
        }

        // Runs on every path, whether or not an effect or packet was produced.
        NativeConnection.castSkill(this.lastSkillIndex, this.castTargetIndex, this.currentSkill.getLevel(), this.pendingSlot);
    }

    private void tickChargeTimer() {
        // The timer builds up only while motion 26 plays. Any other motion resets it, and at 6000
        // it fires once and starts over.
        if (this.character.getMotionId() == 26) {
            this.chargeTimer = (int) (this.chargeTimer + FrameTimer.getDelta());
            if (this.chargeTimer >= 6000) {
                NativeConnection.skillUse(getTargetId(), 0, 8501, 1);
                this.chargeTimer = 0;
            }
        } else {
            this.chargeTimer = 0;
        }
    }

}

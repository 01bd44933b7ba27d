package game.battle;

import app.core.FrameTimer;
import app.math.Vector3;

/**
 * The 3D model of a character and the state of its motion, as the engine plays it: the parts
 * it wears (by item id and by model id), the weapon type and action that pick the motion, the
 * motion clock (time, frame, speed), the walk it is making and the flags PlayerActor asks
 * before it acts. PlayerActor keeps one as `character`; item and shop screens show a copy of it
 * (createModelView + copyFrom). Nothing is drawn here: render keeps what was asked for the frame.
 */
public class CharacterState {

    /** The action part of a motion (by ordinal; ATTACK and later are acting states). */
    public enum ActionType {
        STOP,
        WALK,
        ATTACK,
        CASTING,
        KNOCK_DOWN,
        USE_SKILL,
        _NO_USE0
    }

    /** The weapon part of a motion; NORMAL..THROW are the walking weapon stances. */
    public enum WeaponType {
        NORMAL,
        SWORD,
        CLOW,
        THROW
    }

    /** Motion mode of the model (getMode). */
    public enum MotionMode {
        NORMAL
    }

    /** Move type of the model (getMoveType): NORMAL walks, others are command moves. */
    public enum MoveType {
        NORMAL
    }

    /** State of a command move (getMoveStatus); null when no command move is running. */
    public static class MoveStatus {
        public boolean inMotion;
        public boolean ready;
        public boolean cancelRequested;
        public boolean completed;
        public boolean cancelable;
        public boolean interruptible;
    }

    /** Effect delay (ms) of a normal attack, by weapon type. */
    public static final int[] ATTACK_EFFECT_DELAYS = new int[WeaponType.values().length];
    /** Sound played with a normal attack, and its parameter, by weapon type. */
    public static final int[] ATTACK_SOUND_IDS = new int[WeaponType.values().length];
    public static final int[] ATTACK_SOUND_PARAMS = new int[WeaponType.values().length];
    /** Sound and offset of a motion state, by stateIndex. */
    public static final int[] boneIds = new int[ActionType.values().length];
    public static final int[] boneOffsets = new int[ActionType.values().length];

    public int weaponType;
    public int action;
    public int stateIndex;
    /** Job state of the character (PlayerActor.getJobId). */
    public short state;
    public int mode;
    public int direction;
    /** Time (ms) since the current action started. */
    public float elapsed;
    public int frameIndex;
    public int keyFrame;
    public int loopCount;
    public int motionFrame;
    public int rageLevel;

    private int modelHandle = -1;
    private boolean loaded;
    private int motionId;
    private float motionTime;
    private float frame;
    private float motionSpeed = 1.0f;
    private float speed;
    private boolean motionPlaying;
    /** FrameTimer.now() when the current motion started. */
    private double motionStart;
    /**
     * The engine ends a motion that plays once (actions from ATTACK on) at its last frame. The
     * stand-in has no motion data, so each such motion lasts as long as an attack swing:
     * getAttackLength() in cast progress units, 0.03 per ms, 500 ms.
     */
    private static final double PLAY_ONCE_LENGTH = 500.0;
    private boolean locked;
    private int pose;
    private int moveMode;
    private int moveType;
    private int defense;
    private int weight;
    private int pendingCastIndex = -1;
    private int pendingEffectId = -1;
    private int skillGrade;
    private MoveStatus moveStatus;

    // walk toward a point
    private Vector3 moveFrom;
    private Vector3 moveTarget;
    private float moveTime;
    private float moveDuration;
    /** FrameTimer.now() when the current walk started. */
    private double moveStart;
    private int talkTime;

    // parts by item id
    private int weaponItemId;
    private int bodyItemId;
    private int accessoryItemId;
    private int costumeId;
    // parts by model id
    private int mainModel;
    private int subModel;
    private int weaponModel;
    private int shieldModel;
    private int armorModel;
    private int additionalModel;
    private int accessoryModel;
    private int specialModel;
    private int headModel;
    private int faceModel;
    private int backGear;

    // what was last asked to be drawn
    private Vector3 drawPosition;
    private Vector3 drawRotation;
    private int drawMotion;
    private boolean separated;

    /** Ready for a new character: no parts, standing still. */
    public void init() {
        this.weaponType = WeaponType.NORMAL.ordinal();
        this.action = ActionType.STOP.ordinal();
        this.motionId = 0;
        this.motionTime = 0.0f;
        this.frame = 0.0f;
        this.motionSpeed = 1.0f;
        this.motionPlaying = false;
        this.moveStatus = null;
        this.pendingCastIndex = -1;
        this.pendingEffectId = -1;
        this.modelHandle = 0;
        this.loaded = true;
    }

    /** Applies the look sent by the server (look, defense, weight, equipment ids, charge frames). */
    public void setup(short look, int defense, int weight, int weapon, int access, int skill, int extra, int chargeFrames) {
        this.state = look;
        this.defense = defense;
        this.weight = weight;
        this.weaponItemId = weapon;
        this.accessoryItemId = access;
        this.additionalModel = skill;
        this.specialModel = extra;
        this.keyFrame = chargeFrames;
    }

    /** A new model showing the same character (for preview screens). */
    public CharacterState createModelView() {
        CharacterState copy = new CharacterState();
        copy.copyFrom(this);
        return copy;
    }

    /** Takes the look (parts, weapon, job state) of another model. */
    public void copyFrom(CharacterState other) {
        this.modelHandle = other.modelHandle;
        this.loaded = other.loaded;
        this.state = other.state;
        this.weaponType = other.weaponType;
        this.weaponItemId = other.weaponItemId;
        this.bodyItemId = other.bodyItemId;
        this.accessoryItemId = other.accessoryItemId;
        this.costumeId = other.costumeId;
        this.mainModel = other.mainModel;
        this.subModel = other.subModel;
        this.weaponModel = other.weaponModel;
        this.shieldModel = other.shieldModel;
        this.armorModel = other.armorModel;
        this.additionalModel = other.additionalModel;
        this.accessoryModel = other.accessoryModel;
        this.specialModel = other.specialModel;
        this.headModel = other.headModel;
        this.faceModel = other.faceModel;
        this.backGear = other.backGear;
    }

    public int getModelHandle() {
        return this.modelHandle;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    // ---- parts ----

    public void setWeaponItemId(int itemId) {
        this.weaponItemId = itemId;
    }

    public void setBodyItemId(int itemId) {
        this.bodyItemId = itemId;
    }

    public void setAccessoryItemId(int itemId) {
        this.accessoryItemId = itemId;
    }

    public void setCostume(int itemId) {
        this.costumeId = itemId;
    }

    public void setMainModel(int modelId) {
        this.mainModel = modelId;
    }

    public void setSubModel(int modelId) {
        this.subModel = modelId;
    }

    public void setWeaponModel(int modelId) {
        this.weaponModel = modelId;
    }

    public void setShieldModel(int modelId) {
        this.shieldModel = modelId;
    }

    public void setArmorModel(int modelId) {
        this.armorModel = modelId;
    }

    public void setAdditionalModel(int modelId) {
        this.additionalModel = modelId;
    }

    public void setAccessoryModel(int modelId) {
        this.accessoryModel = modelId;
    }

    public void setSpecialModel(int modelId) {
        this.specialModel = modelId;
    }

    public void setHeadModel(int modelId) {
        this.headModel = modelId;
    }

    public void setFaceModel(int modelId) {
        this.faceModel = modelId;
    }

    public void setBackGear(int modelId) {
        this.backGear = modelId;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    // ---- motion ----

    /** Plays the motion of a weapon type (-1 keeps the current one) and an action. */
    public void setMotion(int weapon, int action) {
        if (weapon >= 0) {
            this.weaponType = weapon;
        }
        this.action = action;
        this.stateIndex = action;
        this.motionId = action;
        this.motionTime = 0.0f;
        this.frame = 0.0f;
        this.elapsed = 0.0f;
        this.loopCount = 0;
        this.motionPlaying = true;
        this.motionStart = FrameTimer.now();
    }

    /** Starts a command move (sendAction command); the move runs until finished or cancelled. */
    public void setAction(int command) {
        MoveStatus status = new MoveStatus();
        status.inMotion = true;
        status.ready = false;
        status.cancelable = command != 0;
        status.interruptible = true;
        this.moveStatus = status;
        this.moveType = command;
    }

    /** Plays a command motion by its motion id. */
    public void playCommand(int command) {
        this.motionId = command;
        this.motionTime = 0.0f;
        this.frame = 0.0f;
        this.motionPlaying = true;
        this.motionStart = FrameTimer.now();
    }

    public void setPose(int pose) {
        this.pose = pose;
    }

    public void setMoveMode(int mode) {
        this.moveMode = mode;
    }

    public int getMotionId() {
        return this.motionId;
    }

    public int getActionType() {
        return this.action;
    }

    public int getWeaponType() {
        return this.weaponType;
    }

    public int getMode() {
        return this.mode;
    }

    public int getMoveType() {
        return this.moveType;
    }

    public MoveStatus getMoveStatus() {
        return this.moveStatus;
    }

    public float getMotionTime() {
        return this.motionTime;
    }

    public void setMotionTime(float time) {
        this.motionTime = time;
    }

    public void setFrame(float frame) {
        this.frame = frame;
        this.frameIndex = (int) frame;
        this.motionFrame = (int) frame;
    }

    public void setMotionSpeed(float speed) {
        this.motionSpeed = speed;
    }

    /** Walk speed of the model. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Jumps one frame ahead (faster attacks). */
    public void skipFrame() {
        setFrame(this.frame + 1.0f);
    }

    /** Length of the current attack motion, in the units of PlayerActor's cast progress. */
    public float getAttackLength() {
        return 15.0f;
    }

    public boolean isComboFinished() {
        return !isMotionPlaying();
    }

    public boolean isMotionPlaying() {
        if (this.motionPlaying && this.action >= ActionType.ATTACK.ordinal() && FrameTimer.now() - this.motionStart >= PLAY_ONCE_LENGTH) {
            finishMotion();
        }
        return this.motionPlaying;
    }

    /** Motion ended: the model stands again. */
    public void finishMotion() {
        this.motionPlaying = false;
        this.loopCount++;
    }

    public void stopMotion() {
        this.motionPlaying = false;
        this.motionSpeed = 0.0f;
    }

    public void resetMotion() {
        this.motionTime = 0.0f;
        setFrame(0.0f);
        this.elapsed = 0.0f;
    }

    /** Halts the motion clock; resume starts it again. */
    public void stop() {
        this.motionSpeed = 0.0f;
    }

    public void resume() {
        this.motionSpeed = 1.0f;
    }

    /** The command move asked to be cancelled: it ends here. */
    public void cancelMotion() {
        this.moveStatus = null;
    }

    /** Cancels a cancelable command move. */
    public void cancel() {
        this.moveStatus = null;
    }

    /** Drops an attackable state (and its pending cast) before a new action. */
    public void clear() {
        this.action = ActionType.STOP.ordinal();
        this.pendingCastIndex = -1;
    }

    /** Gets the model ready for the next walk step. */
    public void prepare() {
        this.motionPlaying = false;
        this.moveStatus = null;
    }

    public boolean isIdle() {
        return this.action == ActionType.STOP.ordinal();
    }

    public boolean isWalking() {
        return this.action == ActionType.WALK.ordinal();
    }

    public boolean isAttacking() {
        return this.action == ActionType.ATTACK.ordinal();
    }

    public boolean isCasting() {
        return this.action == ActionType.CASTING.ordinal();
    }

    public boolean isKnockedBack() {
        return this.action == ActionType.KNOCK_DOWN.ordinal();
    }

    public boolean isStunned() {
        return this.action == ActionType.KNOCK_DOWN.ordinal() && isMotionPlaying();
    }

    /** An attack can start: the model stands or walks. */
    public boolean isAttackReady() {
        return this.action <= ActionType.WALK.ordinal();
    }

    /** The previous attack has played out and can be replaced. */
    public boolean isAttackable() {
        return this.action == ActionType.ATTACK.ordinal() && !isMotionPlaying();
    }

    /** Acting: an action of ATTACK or later is still playing. */
    public boolean isActing() {
        return this.action >= ActionType.ATTACK.ordinal() && isMotionPlaying();
    }

    /** Busy with anything but standing or walking. */
    public boolean isBusy() {
        return this.action > ActionType.WALK.ordinal();
    }

    public boolean isReady() {
        return this.moveStatus == null || this.moveStatus.ready;
    }

    public boolean isDashing() {
        return this.moveMode != 0;
    }

    public boolean canInterrupt() {
        return this.moveStatus == null || this.moveStatus.interruptible;
    }

    public boolean canCancel() {
        return this.moveStatus == null || this.moveStatus.cancelable;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // ---- casts and effects ----

    /** Starts a skill motion; false when the model cannot cast now. */
    public boolean startSkill(int grade, boolean sendDirect) {
        if (isBusy() && !isCasting()) {
            return false;
        }
        this.skillGrade = grade;
        setMotion(-1, ActionType.CASTING.ordinal());
        return true;
    }

    public int getPendingCastIndex() {
        return this.pendingCastIndex;
    }

    public void clearPendingCast() {
        this.pendingCastIndex = -1;
    }

    /** The effect the motion asks for this frame, once (-1 when none). */
    public int pollEffectId() {
        int id = this.pendingEffectId;
        this.pendingEffectId = -1;
        return id;
    }

    // ---- walking ----

    /** Walks from a to b at the given speed over `time` ms (motion -1 keeps the current one). */
    public void moveTo(Vector3 from, Vector3 to, float speed, int motion, float time) {
        this.moveFrom = new Vector3(from.x, from.y, from.z);
        this.moveTarget = new Vector3(to.x, to.y, to.z);
        this.speed = speed;
        this.moveTime = 0.0f;
        this.moveDuration = time;
        this.moveStart = FrameTimer.now();
        if (motion >= 0) {
            this.motionId = motion;
        }
        this.action = ActionType.WALK.ordinal();
    }

    /** As moveTo; the walk ends with a talk of talkTime ms. */
    public void moveToTimed(Vector3 from, Vector3 to, float speed, int motion, float time, int talkTime) {
        moveTo(from, to, speed, motion, time);
        this.talkTime = talkTime;
    }

    public boolean isMoving() {
        return this.moveTarget != null && this.moveTime < this.moveDuration;
    }

    /** The model has arrived (no walk running). */
    public boolean isPositionReady() {
        return !isMoving();
    }

    public void stopMove() {
        this.moveTarget = null;
        this.moveTime = 0.0f;
        this.moveDuration = 0.0f;
    }

    // ---- frames ----

    /** Advances the motion clock by one frame. */
    public void update() {
        if (this.motionPlaying) {
            this.motionTime += this.motionSpeed;
            this.elapsed += this.motionSpeed;
            setFrame(this.frame + this.motionSpeed);
        }
        if (isMoving()) {
            this.moveTime = (float) (FrameTimer.now() - this.moveStart);
        }
    }

    /** Draws the model at a position and rotation with a motion. */
    public void render(Vector3 position, Vector3 rotation, float speed, int motion, int flags, boolean withParts) {
        this.drawPosition = position;
        this.drawRotation = rotation;
        this.drawMotion = motion;
        this.separated = false;
    }

    /** Draws the model and its parts apart (separation draw mode). */
    public void drawSeparated(Vector3 position, Vector3 rotation, float speed, int motion, int flags) {
        this.drawPosition = position;
        this.drawRotation = rotation;
        this.drawMotion = motion;
        this.separated = true;
    }

    /** Draws a preview of the model (screens): position, camera, scale, motion, turn angle. */
    public void render(Vector3 position, Vector3 camera, Vector3 scale, int motion, float angle) {
        this.drawPosition = position;
        this.drawRotation = new Vector3(0.0f, angle, 0.0f);
        this.drawMotion = motion;
        this.separated = false;
    }

    /** As the preview render, with every part shown. */
    public void renderFull(Vector3 position, Vector3 camera, Vector3 scale, int motion, float angle, int parts) {
        render(position, camera, scale, motion, angle);
    }
}

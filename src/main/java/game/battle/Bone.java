package game.battle;

import app.math.Vector3;
import app.skill.CharacterStats;
import app.skill.PartyMember;

/**
 * One mascot companion unit, kept by MascotManager in slots 0-8 around the player. It is a
 * party member (so RenderQueue can draw it) with the mascot id, its place in the formation,
 * the anchor it tracks, a tracking state (0 waiting, 1 moving, 2 arrived) and, for arm and head
 * kinds, the bone of the player's model it is attached to.
 */
public class Bone extends PartyMember {
    /** Where a mascot is drawn: free, or at a bone of the player's model. */
    public enum DrawPos {
        Draw,
        DrawBonePos_LeftArm,
        DrawBonePos_RightArm,
        DrawBonePos_Head
    }

    /** The point a bone tracks; its id orders the tracking queue (distance from the bone). */
    public static class Anchor {
        public Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
        public float distance;

        public float getId() {
            return this.distance;
        }
    }

    /** Distance at which a moving bone has arrived. */
    private static final float ARRIVED = 0.1f;

    private final int boneId;
    private int kind = -1;
    private int slotIndex = -1;
    private int state;
    private int weight = 1;
    private Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
    private Vector3 rotation = new Vector3(0.0f, 0.0f, 0.0f);
    private Vector3 target = new Vector3(0.0f, 0.0f, 0.0f);
    private Anchor anchor = new Anchor();
    private CharacterStats stats = new CharacterStats();
    private CharacterState attachedModel;
    private int attachedBone = -1;

    public Bone(int boneId) {
        super(boneId, "", 0, 0, '\0');
        this.boneId = boneId;
    }

    public int getKind() {
        return this.kind;
    }

    /** The mascot id (what MascotLoader loads). */
    public int getSlot() {
        return this.boneId;
    }

    public int getWeight() {
        return this.weight;
    }

    public CharacterStats getStats() {
        return this.stats;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Anchor getAnchor() {
        return this.anchor;
    }

    /** Back to waiting, detached. */
    public void reset() {
        this.state = 0;
        this.attachedModel = null;
        this.attachedBone = -1;
    }

    /** Takes formation slot `slot`, standing at its position. */
    public void assign(int slot, Vector3 pos) {
        this.slotIndex = slot;
        this.position = new Vector3(pos.x, pos.y, pos.z);
        this.target = new Vector3(pos.x, pos.y, pos.z);
    }

    /** The slot moved: an arrived bone that is now away from it waits to be moved again. */
    public void updateTracking(Vector3 pos) {
        this.target = new Vector3(pos.x, pos.y, pos.z);
        if (this.state == 2 && distanceTo(this.target) > ARRIVED) {
            this.state = 0;
        }
    }

    public void updateAnchor(Vector3 pos) {
        this.anchor.position = new Vector3(pos.x, pos.y, pos.z);
        this.anchor.distance = distanceTo(pos);
    }

    /** One tracking step: halfway to the slot, arriving (state 2) when close. */
    public void advance() {
        this.state = 1;
        this.position.x += (this.target.x - this.position.x) * 0.5f;
        this.position.y += (this.target.y - this.position.y) * 0.5f;
        this.position.z += (this.target.z - this.position.z) * 0.5f;
        if (distanceTo(this.target) <= ARRIVED) {
            this.position = new Vector3(this.target.x, this.target.y, this.target.z);
            this.state = 2;
        }
    }

    /** Moves with the formation at once. */
    public void updatePositions(Vector3 pos, Vector3 angles) {
        this.position = new Vector3(pos.x, pos.y, pos.z);
        this.target = new Vector3(pos.x, pos.y, pos.z);
        this.rotation = new Vector3(angles.x, angles.y, angles.z);
    }

    /** Sits on bone `boneIndex` of a model (arm and head kinds, outside battle). */
    public void attachTo(CharacterState model, int boneIndex) {
        this.attachedModel = model;
        this.attachedBone = boneIndex;
    }

    public void release() {
        this.attachedModel = null;
        this.attachedBone = -1;
    }

    public void clearLink() {
        release();
        this.anchor = new Anchor();
    }

    private float distanceTo(Vector3 p) {
        float dx = p.x - this.position.x;
        float dy = p.y - this.position.y;
        float dz = p.z - this.position.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}

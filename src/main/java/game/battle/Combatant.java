package game.battle;

import app.math.Vector3;

/**
 * An actor in the world: the player (PlayerActor), other characters, summons and monsters.
 * It keeps the actor's id, name, world position, facing and the state of its model that
 * the engine draws.
 */
public class Combatant extends BaseRecord {
    public Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
    public Vector3 rotation = new Vector3(0.0f, 0.0f, 0.0f);
    protected Vector3 previousPosition = new Vector3(0.0f, 0.0f, 0.0f);
    /** Offset of the model's centre from its feet, used to place effects on the body. */
    protected Vector3 offset = new Vector3(0.0f, 0.0f, 0.0f);
    protected String name = "";
    /** Playback speed of the model's motion. */
    protected float speed = 1.0f;
    protected int motionIndex;
    protected int modelHandle = -1;
    protected boolean dead;
    protected int drawMode;

    public Vector3 getPosition() {
        return this.position;
    }

    public Vector3 getRotation() {
        return this.rotation;
    }

    public Vector3 getPreviousPosition() {
        return this.previousPosition;
    }

    public Vector3 getOffset() {
        return this.offset;
    }

    /** Display name; subclasses format it (PlayerActor adds its id). */
    public String getName() {
        return this.name;
    }

    /** The name as stored, unformatted. */
    public String getName2() {
        return this.name;
    }

    public boolean isDead() {
        return this.dead;
    }

    /** Faces the given heading in degrees (rotation about the vertical axis). */
    public void setRotation(float angle) {
        this.rotation.y = angle;
    }

    public void setRotation(Vector3 rot) {
        this.rotation = new Vector3(rot.x, rot.y, rot.z);
    }

    public boolean hasModel() {
        return isModelLoaded(this.modelHandle);
    }

    /** A model handle is valid once the engine has loaded the model (handles start at 0). */
    public boolean isModelLoaded(int handle) {
        return handle >= 0;
    }

    /** Remembers the draw mode of this frame; subclasses draw their model after calling this. */
    public void draw(int drawMode) {
        this.drawMode = drawMode;
    }

    /** Back to a fresh actor at the origin. */
    public void reset() {
        this.position = new Vector3(0.0f, 0.0f, 0.0f);
        this.rotation = new Vector3(0.0f, 0.0f, 0.0f);
        this.previousPosition = new Vector3(0.0f, 0.0f, 0.0f);
        this.dead = false;
        this.action = 0;
        this.motionIndex = 0;
    }

    /** A copy of the position with x and z kept inside the field (no negative coordinates). */
    public static Vector3 clampPosition(Vector3 pos) {
        Vector3 clamped = new Vector3(pos.x, pos.y, pos.z);
        if (clamped.x < 0.0f) {
            clamped.x = 0.0f;
        }
        if (clamped.z < 0.0f) {
            clamped.z = 0.0f;
        }
        return clamped;
    }

    /** Turns to face a point in the world. */
    public void faceTowards(Vector3 target) {
        float dx = target.x - this.position.x;
        float dz = target.z - this.position.z;
        if (dx != 0.0f || dz != 0.0f) {
            this.rotation.y = (float) Math.toDegrees(Math.atan2(dx, dz));
        }
    }
}

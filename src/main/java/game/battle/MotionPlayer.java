package game.battle;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.math.Vector3;

/**
 * Plays the motions of a model loaded from a d4d file (the player's pet form, a summon's model,
 * the attack overlay): which motion runs, its time and frame, looping, and where the model
 * stands. Motions are the PlayerActor.Action ordinals. Frames count 15 per engine frame of the
 * motion file. Nothing is drawn here: render keeps what was asked for the frame.
 */
public class MotionPlayer {
    private static int nextHandle = 0;

    private int handle = -1;
    private float length;
    private int motion;
    private float time;
    private float frame;
    private boolean loop;
    private Vector3 position = new Vector3(0.0f, 0.0f, 0.0f);
    private Vector3 rotation = new Vector3(0.0f, 0.0f, 0.0f);
    private boolean rendered;

    /**
     * Loads a model from a zip entry at the given scale and gives it a handle. Returns the
     * length the engine reports for the file (PlayerActor scales it by 15).
     */
    public int load(String zipName, String entry, int flag, float scale) {
        this.length = NativeGraphics.loadD4DMBACZip(zipName, entry, flag, scale);
        this.handle = nextHandle++;
        this.motion = 0;
        this.time = 0.0f;
        this.frame = 0.0f;
        return (int) this.length;
    }

    public int getHandle() {
        return this.handle;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }

    public int getMotion() {
        return this.motion;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public float getTime() {
        return this.time;
    }

    public void setFrame(float frame) {
        this.frame = frame;
    }

    public float getFrame() {
        return this.frame;
    }

    /** Frames of the current motion (15 per frame of the motion file). */
    public float getFrameCount() {
        return 15 * NativeGraphics.getMaxFrame(this.handle, this.motion);
    }

    public void setLoop(Boolean loop) {
        this.loop = loop.booleanValue();
    }

    /** Moves the clock on by dt: time and frame advance, and a looping motion wraps. */
    public void advance(float dt) {
        this.time += dt;
        this.frame += dt;
        float count = getFrameCount();
        if (this.loop && count > 0.0f && this.frame >= count) {
            this.frame -= count;
        }
    }

    /** Per-frame update after advance: the model has not been drawn yet this frame. */
    public void update() {
        this.rendered = false;
    }

    public void setPosition(Vector3 position) {
        this.position = position;
    }

    public void setRotation(Vector3 rotation) {
        this.rotation = rotation;
    }

    /** Draws the model at its position with the current motion and frame. */
    public void render() {
        this.rendered = true;
    }
}

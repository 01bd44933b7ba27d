package app.attack;

import app.math.Vector3;
import game.battle.PlayerActor;

/**
 * One hit area of an extended-range monster attack (ExAttackPattern): a circle on the ground
 * that first shows as a warning marker and then strikes once, at its hit time within the attack
 * window. A strike lands when the player stands inside the circle.
 */
public class Hit {
    private Vector3 center = new Vector3(0.0f, 0.0f, 0.0f);
    private float radius;
    /** Time in the attack window at which the area strikes. */
    private double hitTime;
    private boolean struck;
    private boolean finished;
    /** Frames the warning marker has shown, and whether the area was drawn this frame. */
    private int warningFrames;
    private boolean drawn;

    /** Warning phase: the marker stays up one more frame. */
    public void updateWarning() {
        this.warningFrames++;
    }

    public void drawWarning() {
        this.drawn = true;
    }

    public void draw() {
        this.drawn = !this.finished;
    }

    /**
     * Attack phase at time `elapsed` of a window of length `rate`: strikes once when its time
     * comes and returns true when that strike catches the player. The area is finished once the
     * window has passed.
     */
    public boolean updateHit(double rate, double elapsed) {
        boolean landed = false;
        if (!this.struck && elapsed >= this.hitTime) {
            this.struck = true;
            Vector3 p = PlayerActor.getInstance().getPosition();
            float dx = p.x - this.center.x;
            float dz = p.z - this.center.z;
            landed = dx * dx + dz * dz <= this.radius * this.radius;
        }
        if (elapsed >= rate && this.struck) {
            this.finished = true;
        }
        return landed;
    }

    public boolean isFinished() {
        return this.finished;
    }
}

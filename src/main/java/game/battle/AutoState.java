package game.battle;

import java.util.ArrayList;
import java.util.List;

import app.math.Vector3;

/**
 * The player's restrained state and its after-image. It latches on while the player is
 * restrained (reason 1), disabled (2) or restricted (6), or busy (reason kept), and off when all
 * clear (PlayerActor.updateAutoState). While on, it follows the model each frame, keeping the
 * recent positions it draws as after-images, and the motion is held standing.
 */
public class AutoState {
    /** After-images kept behind the model. */
    private static final int TRAIL_LENGTH = 5;

    private boolean active;
    private int reason;
    private final List<Vector3[]> trail = new ArrayList<Vector3[]>();
    private CharacterState model;
    private boolean afterImageDrawn;

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.trail.clear();
        }
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    /** The motion to play: restrained, disabled or restricted actors stand (Action.STOP). */
    public int adjustMotion(int motion) {
        if (this.active && this.reason != 0) {
            return PlayerActor.Action.STOP.ordinal();
        }
        return motion;
    }

    /** Follows the model this frame: its position and rotation join the trail. */
    public void follow(CharacterState model, Vector3 position, Vector3 rotation) {
        this.model = model;
        this.trail.add(new Vector3[] {new Vector3(position.x, position.y, position.z),
                new Vector3(rotation.x, rotation.y, rotation.z)});
        while (this.trail.size() > TRAIL_LENGTH) {
            this.trail.remove(0);
        }
    }

    /** Once a frame: an inactive state keeps no trail. */
    public void update() {
        this.afterImageDrawn = false;
        if (!this.active) {
            this.trail.clear();
        }
    }

    /** Draws the model once at each trail position. */
    public void drawAfterImage() {
        if (this.model == null) {
            return;
        }
        for (Vector3[] step : this.trail) {
            this.model.drawSeparated(step[0], step[1], 1.0f, this.model.getMotionId(), 0);
        }
        this.afterImageDrawn = true;
    }
}

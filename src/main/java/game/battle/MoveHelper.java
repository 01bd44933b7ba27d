package game.battle;

import app.math.Vector3;

/**
 * Helper for PlayerActor's battle walk (moveTowardTarget2): the height one sideways probe may
 * climb or drop, and the last detour that was committed.
 */
public class MoveHelper {
    /** Height a sideways probe may climb or drop per step (plus 0.5 in PlayerActor). */
    private static final float STEP_HEIGHT = 1.0f;

    private boolean committed;
    private Vector3 from;
    private Vector3 to;

    public float stepHeight() {
        return STEP_HEIGHT;
    }

    /** Remembers a detour that was walked from `from` to `to`. */
    public void commitMove(boolean committed, Vector3 from, Vector3 to) {
        this.committed = committed;
        this.from = new Vector3(from.x, from.y, from.z);
        this.to = new Vector3(to.x, to.y, to.z);
    }
}

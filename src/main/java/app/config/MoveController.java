package app.config;

import java.util.ArrayList;
import java.util.List;

import app.math.TouchPoint;
import app.math.Vector3;

/**
 * The path the player walks along (tap-to-move): a list of waypoints in world x/z. State 0 is
 * idle, 1 a path is set, 2 the player is walking it (stick input is then left alone). nextStep
 * gives the next waypoint as (x, z, 0) with z carried in y, or a z of -1 when the path is done.
 */
public class MoveController {
    /** Distance at which a waypoint counts as reached. */
    private static final float REACHED = 1.0f;

    private final List<TouchPoint> points = new ArrayList<TouchPoint>();
    private int state;

    public int size() {
        return this.points.size();
    }

    public int getState() {
        return this.state;
    }

    /** Starts or keeps walking the path while there is one. */
    public void advance() {
        this.state = this.points.isEmpty() ? 0 : 2;
    }

    /** The next waypoint seen from `current`; reached waypoints are dropped. */
    public Vector3 nextStep(TouchPoint current) {
        while (!this.points.isEmpty()) {
            TouchPoint p = this.points.get(0);
            float dx = p.x - current.x;
            float dz = p.y - current.y;
            if (dx * dx + dz * dz > REACHED * REACHED) {
                return new Vector3(p.x, p.y, 0.0f);
            }
            this.points.remove(0);
        }
        this.state = 0;
        return new Vector3(0.0f, 0.0f, -1.0f);
    }

    public void clear() {
        this.points.clear();
        this.state = 0;
    }

    /** Stops walking; the path is dropped. */
    public void stop() {
        this.points.clear();
        this.state = 0;
    }
}

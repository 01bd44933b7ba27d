package app.math;

/**
 * A 2D point: a touch position on screen, or a position on the ground (x, z stored as x, y).
 */
public class TouchPoint {
	public float x;
	public float y;

	public TouchPoint() {
	}

	public TouchPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Adds the x and y of a direction to this point. */
	public void add(Vector3 v) {
		x += v.x;
		y += v.y;
	}

	/** Distance from the origin. */
	public double length() {
		return Math.sqrt(x * x + y * y);
	}
}

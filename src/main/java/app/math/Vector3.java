package app.math;

import app.ui.party.Painter;

/**
 * A 3D vector: positions, rotations (degrees about each axis), scales and RGB triples.
 */
public class Vector3 implements Cloneable {
	public static final Vector3 ZERO = new Vector3(0.0F, 0.0F, 0.0F);
	public static final Vector3 ONE = new Vector3(1.0F, 1.0F, 1.0F);

	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Adds v to this vector and returns this vector. */
	public Vector3 add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	/** Multiplies this vector by f and returns this vector. */
	public Vector3 scale(float f) {
		x *= f;
		y *= f;
		z *= f;
		return this;
	}

	/** A new vector: this minus v. */
	public Vector3 subtract(Vector3 v) {
		return new Vector3(x - v.x, y - v.y, z - v.z);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	@Override
	public Vector3 clone() {
		return new Vector3(x, y, z);
	}

	/** Distance between a and b. */
	public static double distance(Vector3 a, Vector3 b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		float dz = a.z - b.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * The point dist away from v on the ground in the direction angle (degrees about y; 0 faces +z,
	 * 90 faces +x).
	 */
	public static Vector3 fromAngle(Vector3 v, float angle, double dist) {
		double rad = Math.toRadians(angle);
		return new Vector3((float) (v.x + Math.sin(rad) * dist), v.y, (float) (v.z + Math.cos(rad) * dist));
	}

	/**
	 * Screen position of a point in normalised device coordinates (-1..1 on each axis): x and y in
	 * pixels (y from the bottom), z the depth from 0 (near) to 1 (far).
	 */
	public static Vector3 toScreen(Vector3 v) {
		return new Vector3((v.x + 1.0F) * 0.5F * Painter.getScreenWidth(),
				(v.y + 1.0F) * 0.5F * Painter.getScreenHeight(), (v.z + 1.0F) * 0.5F);
	}
}

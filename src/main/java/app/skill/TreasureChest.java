package app.skill;

import app.math.Vector3;

/**
 * One treasure chest on the map, as TreasureManager keeps it: placed by setup, opened when the
 * server says so, then gone after its opening frames. The chest model itself belongs to the
 * native 3D engine, which is not part of this project: draw and render hand nothing to Java
 * drawing, and hitTest has no screen projection to test against, so it reports no hit.
 */
public class TreasureChest {
	// Number of updates the chest stays after opening.
	private static final int OPEN_FRAMES = 30;
	private int kind;
	private Vector3 position;
	private boolean active;
	private boolean opened;
	private int openFrames;

	public void setup(int kind, Vector3 position) {
		this.kind = kind;
		this.position = position;
		this.active = true;
		this.opened = false;
		this.openFrames = 0;
	}

	public Vector3 getPosition() {
		return this.position;
	}

	public void open() {
		this.opened = true;
		this.openFrames = OPEN_FRAMES;
	}

	public void update() {
		if (this.opened && --this.openFrames <= 0) {
			this.active = false;
		}
	}

	public boolean isActive() {
		return this.active;
	}

	public float hitTest(float x, float y) {
		return 0.0f;
	}

	public void draw() {
	}

	public void render() {
	}
}

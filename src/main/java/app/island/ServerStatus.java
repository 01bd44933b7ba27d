package app.island;

import map.Terrain;

/**
 * State of the island the player is on: its terrain, the spawn point, the island field size
 * and the stall limit with the number of stalls in use.
 */
public class ServerStatus {
	private static final ServerStatus instance = new ServerStatus();
	private float spawnX;
	private float spawnZ;
	private int width;
	private int height;
	private short limit;
	private short used;

	private ServerStatus() {
	}

	public static ServerStatus getInstance() {
		return instance;
	}

	public Terrain getTerrain() {
		return Terrain.getInstance();
	}

	public float getSpawnX() {
		return this.spawnX;
	}

	public float getSpawnZ() {
		return this.spawnZ;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public short getLimit() {
		return this.limit;
	}

	public short getUsed() {
		return this.used;
	}
}

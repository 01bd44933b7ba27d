package app.config;

import app.math.TouchPoint;
import map.Terrain;

/**
 * The current map: its ids, the spawn point, what kind of area it is (town, house, guild base,
 * event zone, party-only area ...), what it allows (party, recycle, crysta extraction ...), and its
 * terrain (the cell grid that scripts write, and the ground heights).
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();

	private int mapId;
	private int worldMapId;
	private int returnMapId;
	private int missionsStarted;
	private final TouchPoint spawnPoint = new TouchPoint();
	private float spawnRotation;

	private boolean ready = true;
	private boolean paused;
	private boolean locked;
	private boolean enabled = true;
	private boolean fieldMap = true;
	private boolean eventMap;
	private boolean inTown;
	private boolean inHouse;
	private boolean inGuildBase;
	private boolean inEventZone;
	private boolean inSafeArea = true;
	private boolean inPartyOnlyArea;
	private boolean restricted;
	private boolean partyAvailable = true;
	private boolean partyListHidden;
	private boolean recycleAvailable = true;
	private boolean extractAllowed = true;
	private boolean mascotHideEnabled;
	private boolean mascotShowOverride;

	public static ConfigManager getInstance() {
		return instance;
	}

	/** The archive that holds the models of a map. */
	public static String getArchiveName(int mapId) {
		return "map_" + mapId + ".zip";
	}

	public int getMapId() {
		return mapId;
	}

	public int getWorldMapId() {
		return worldMapId;
	}

	/** The map to return to after leaving a party-only area. */
	public void setReturnMapId(int mapId) {
		returnMapId = mapId;
	}

	/** A script started a mission on this map. */
	public void onMissionStarted() {
		missionsStarted++;
	}

	/** The spawn point on the ground: x, and z as y. */
	public TouchPoint getSpawnPoint() {
		return spawnPoint;
	}

	/** The facing at the spawn point, degrees about y. */
	public float getSpawnRotation() {
		return spawnRotation;
	}

	public Terrain getTerrain() {
		return Terrain.getInstance();
	}

	/** The ground height at (x, z). */
	public float getHeight(float x, float z) {
		return getTerrain().getHeight(x, z);
	}

	/** The ground height at (x, z), as the terrain gives it between its points. */
	public float interpolateLinear(float x, float z, float radius) {
		return getHeight(x, z);
	}

	/** The ground height at (x, z) smoothed: the mean of (x, z) and the four points radius away. */
	public float interpolateSmooth(float x, float z, float radius) {
		return (getHeight(x, z) + getHeight(x - radius, z) + getHeight(x + radius, z)
				+ getHeight(x, z - radius) + getHeight(x, z + radius)) / 5.0F;
	}

	/** The ground height at (x, z), smoothed when smooth is true. */
	public float getGroundHeight(float x, float z, boolean smooth) {
		return smooth ? interpolateSmooth(x, z, 0.1F) : getHeight(x, z);
	}

	/** True once the map is loaded. */
	public boolean isReady() {
		return ready;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isLocked() {
		return locked;
	}

	/** True where collective item use and group actions are allowed. */
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFieldMap() {
		return fieldMap;
	}

	public boolean isEventMap() {
		return eventMap;
	}

	public boolean isInTown() {
		return inTown;
	}

	public boolean isInHouse() {
		return inHouse;
	}

	public boolean isInGuildBase() {
		return inGuildBase;
	}

	public boolean isInEventZone() {
		return inEventZone;
	}

	public boolean isInSafeArea() {
		return inSafeArea;
	}

	public boolean isInPartyOnlyArea() {
		return inPartyOnlyArea;
	}

	public boolean isRestricted() {
		return restricted;
	}

	/** True where parties can be formed and invited to. */
	public boolean isPartyAvailable() {
		return partyAvailable;
	}

	public boolean isPartyListHidden() {
		return partyListHidden;
	}

	public boolean isRecycleAvailable() {
		return recycleAvailable;
	}

	public boolean isExtractAllowed() {
		return extractAllowed;
	}

	public boolean isMascotHideEnabled() {
		return mascotHideEnabled;
	}

	public boolean isMascotShowOverride() {
		return mascotShowOverride;
	}
}

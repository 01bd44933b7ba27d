package map;

import java.util.HashMap;

import app.math.Vector3;
import app.skill.ExAttackPattern;

/**
 * The current map's terrain (singleton): a cell attribute per (x, z) cell and the ground height
 * per cell. Scripts write attributes (set); movement, treasure drops and the camera read them.
 * World coordinates map to cells by truncation. The low byte of an attribute is the ground kind:
 * above 1 is ground an object may be placed on (TreasureManager), 1 blocks a straight walk, 0
 * means no data. No code of this commit loads the map's height data, so the ground is flat (0).
 */
public class Terrain {
    private static Terrain instance = null;

    private final HashMap<Long, Integer> attributes = new HashMap<Long, Integer>();

    private Terrain() {
    }

    public static Terrain getInstance() {
        if (instance == null) {
            instance = new Terrain();
        }
        return instance;
    }

    private static Long cell(int x, int z) {
        return Long.valueOf(((long) x << 32) | (z & 0xFFFFFFFFL));
    }

    public void set(int x, int z, int value) {
        this.attributes.put(cell(x, z), Integer.valueOf(value));
    }

    private int getAttribute(int x, int z) {
        Integer value = this.attributes.get(cell(x, z));
        return value == null ? 0 : value.intValue();
    }

    public int getAttribute(float x, float z) {
        return getAttribute((int) x, (int) z);
    }

    /** Ground height at a world position; -1 would mean no ground there. */
    public float getHeight(float x, float z) {
        return 0.0F;
    }

    /**
     * Collision for one step of the player from `previous` to `position`: a step that ends in a
     * blocking cell is undone (x and z go back to `previous`). The speed scale is returned as
     * given: the terrain holds no ground speeds.
     */
    public float resolveMove(Vector3 position, Vector3 previous, float speedScale) {
        if ((getAttribute(position.x, position.z) & 0xFF) == 1) {
            position.x = previous.x;
            position.z = previous.z;
        }
        return speedScale;
    }

    /**
     * Wall sliding for the step (dx, dz) just taken to `position`: when the straight line of the
     * step crosses a blocking cell, only the part along the free axis is kept (z first, then x),
     * else the step is undone.
     */
    public void slide(Vector3 position, float dx, float dz) {
        int fromX = (int) (position.x - dx);
        int fromZ = (int) (position.z - dz);
        if (!isLineBlocked(fromX, fromZ, (int) position.x, (int) position.z)) {
            return;
        }
        if (!isLineBlocked(fromX, fromZ, fromX, (int) position.z)) {
            position.x -= dx;
        } else if (!isLineBlocked(fromX, fromZ, (int) position.x, fromZ)) {
            position.z -= dz;
        } else {
            position.x -= dx;
            position.z -= dz;
        }
    }

    /**
     * The extended-range attack pattern patternId of a monster, built from the map's attack
     * pattern table. No code of this commit loads that table, so there is no pattern: null
     * (ExAttackManager.addPattern then stores nothing).
     */
    public ExAttackPattern createPattern(int attackId, int monsterId, int patternId, byte kind, int param, Vector3 position) {
        return null;
    }

    /** True when a cell on the straight line between the two cells blocks walking. */
    public boolean isLineBlocked(int x1, int z1, int x2, int z2) {
        int dx = Math.abs(x2 - x1);
        int dz = Math.abs(z2 - z1);
        int stepX = x2 > x1 ? 1 : -1;
        int stepZ = z2 > z1 ? 1 : -1;
        int err = dx - dz;
        int x = x1;
        int z = z1;
        while (true) {
            if ((getAttribute(x, z) & 0xFF) == 1) {
                return true;
            }
            if (x == x2 && z == z2) {
                return false;
            }
            int e2 = err * 2;
            if (e2 > -dz) {
                err -= dz;
                x += stepX;
            }
            if (e2 < dx) {
                err += dx;
                z += stepZ;
            }
        }
    }
}

package app.monster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.math.Vector3;

/**
 * The monsters of the current battle, by id. The player is in battle while any monster is
 * engaged. Also holds the mob data table that scripts look monsters up in, keyed by the list
 * [mob type, mob id].
 */
public class MonsterManager {
    private static MonsterManager instance;

    private final ConcurrentHashMap<Integer, BattleSession> monsters = new ConcurrentHashMap<Integer, BattleSession>();
    private final HashMap mobTable = new HashMap();

    public static MonsterManager getInstance() {
        if (instance == null) {
            instance = new MonsterManager();
        }
        return instance;
    }

    /** The monster with this id, or null. */
    public BattleSession findMonster(int id) {
        return this.monsters.get(id);
    }

    /** The monster nearest to a point, or null. */
    public BattleSession findNearest(Vector3 pos) {
        BattleSession best = null;
        float bestDist = Float.MAX_VALUE;
        for (BattleSession m : this.monsters.values()) {
            float dx = m.getPosition().x - pos.x;
            float dz = m.getPosition().z - pos.z;
            float d = dx * dx + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = m;
            }
        }
        return best;
    }

    public List<BattleSession> getMonsters() {
        return new ArrayList<BattleSession>(this.monsters.values());
    }

    /** True while any monster is engaged in a battle with the player. */
    public boolean isInBattle() {
        return !this.monsters.isEmpty();
    }

    /**
     * True while the player's attack is on one of the battle's monsters: no party-only area is
     * made or entered and no transform is used then (monsters merely around do not count).
     */
    public boolean isBusy() {
        for (BattleSession m : this.monsters.values()) {
            if (m.attackState != 0) {
                return true;
            }
        }
        return false;
    }

    public HashMap getMobTable() {
        return this.mobTable;
    }
}

package app.ui.party;

import java.util.HashMap;
import java.util.Map;

/**
 * The hate table of the current battles: hate per party member uuid, per battle id. The party
 * list resets it when it loads; the hate gauges read it each frame.
 */
public class BarGauge {

    private static final BarGauge instance = new BarGauge();

    private final Map<Integer, Map<Integer, Integer>> hates = new HashMap<Integer, Map<Integer, Integer>>();

    public static BarGauge getInstance() {
        return instance;
    }

    /** The member's hate in the battle, or -1 when the battle or the member has none. */
    public synchronized int getHateOf(int battleId, int uuid) {
        Map<Integer, Integer> battle = this.hates.get(Integer.valueOf(battleId));
        if (battle == null) {
            return -1;
        }
        Integer hate = battle.get(Integer.valueOf(uuid));
        return hate == null ? -1 : hate.intValue();
    }

    public synchronized void reset() {
        this.hates.clear();
    }
}

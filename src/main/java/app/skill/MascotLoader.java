package app.skill;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which mascot models are loaded (singleton). MascotManager asks for a model each time a
 * bone is placed or re-placed; a model is loaded once.
 */
public class MascotLoader {
    private static MascotLoader instance = null;

    private final Set<Integer> loadedIds = new HashSet<Integer>();

    private MascotLoader() {
    }

    public static MascotLoader getInstance() {
        if (instance == null) {
            instance = new MascotLoader();
        }
        return instance;
    }

    public void load(int mascotId) {
        this.loadedIds.add(Integer.valueOf(mascotId));
    }
}

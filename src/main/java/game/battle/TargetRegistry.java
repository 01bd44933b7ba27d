package game.battle;

// SKELETON TargetRegistry
public class TargetRegistry {
    private static TargetRegistry instance;

    public static TargetRegistry getInstance() {
        if (instance == null) {
            instance = new TargetRegistry();
        }
        return instance;
    }
}

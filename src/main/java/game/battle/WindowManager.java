package game.battle;

// SKELETON WindowManager
public class WindowManager {
    private static WindowManager instance;

    public static WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }
}

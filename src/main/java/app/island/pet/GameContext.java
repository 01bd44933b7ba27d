package app.island.pet;

/**
 * The online island context (singleton): its mode (0 normal) and the pet owner it holds.
 */
public class GameContext {
    private static GameContext instance = null;

    private int mode = 0;
    private final Layout layout = new Layout();

    private GameContext() {
    }

    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    public int getMode() {
        return this.mode;
    }

    public Layout getLayout() {
        return this.layout;
    }
}

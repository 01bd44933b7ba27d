package app.island.pet;

/**
 * The local island session (singleton, GameConfig.localMode 1): whether one is active, its id
 * (-1 for none) and the pet owner it holds.
 */
public class SessionState {
    private static SessionState instance = null;

    private boolean active = false;
    private int sessionId = -1;
    private final Layout layout = new Layout();

    private SessionState() {
    }

    public static SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public boolean isActive() {
        return this.active;
    }

    public int getSessionId() {
        return this.sessionId;
    }

    public Layout getLayout() {
        return this.layout;
    }
}

package app.actor;

// SKELETON ActorRegistry
public class ActorRegistry {
    private static ActorRegistry instance;

    public static ActorRegistry getInstance() {
        if (instance == null) {
            instance = new ActorRegistry();
        }
        return instance;
    }
}

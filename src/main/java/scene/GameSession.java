package scene;

// SKELETON GameSession
public class GameSession {
    private static GameSession instance;

    public static GameSession getInstance() {
        if (instance == null) {
            instance = new GameSession();
        }
        return instance;
    }
}

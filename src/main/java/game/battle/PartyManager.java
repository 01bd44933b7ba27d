package game.battle;

// SKELETON PartyManager
public class PartyManager {
    private static PartyManager instance;

    public static PartyManager getInstance() {
        if (instance == null) {
            instance = new PartyManager();
        }
        return instance;
    }
}

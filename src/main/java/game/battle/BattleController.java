package game.battle;

// SKELETON BattleController
public class BattleController {
    private static BattleController instance;

    public static BattleController getInstance() {
        if (instance == null) {
            instance = new BattleController();
        }
        return instance;
    }
}

package game.battle;

/**
 * Which battle the party hate gauge follows: the battle mode (1 = a single target battle, whose
 * monster id is the battle id) and that id.
 */
public class BattleController {
    private static BattleController instance;

    private int battleMode;
    private int battleId = -1;

    public static BattleController getInstance() {
        if (instance == null) {
            instance = new BattleController();
        }
        return instance;
    }

    public int getBattleMode() {
        return this.battleMode;
    }

    public int getBattleId() {
        return this.battleId;
    }
}

package game.battle;

/**
 * State of the player's active play (auto use): 1 and 2 are the states in which PlayerActor's
 * canMove grants movement while GameConfig.autoUseFlag is 1; 0 is idle.
 */
public class ActivePlayerInfo {
    private int state;

    public int getState() {
        return this.state;
    }
}

package app.group;

public class BattleManager {
    public static BattleManager getInstance() { return null; }
}

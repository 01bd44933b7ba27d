package app.island.pet;

public class GameContext {
    public static GameContext getInstance() { return null; }
}

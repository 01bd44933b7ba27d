package app.group;

public class PlayerData {
    public static PlayerData getInstance() { return null; }
}

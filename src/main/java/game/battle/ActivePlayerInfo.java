package game.battle;

// SKELETON ActivePlayerInfo
public class ActivePlayerInfo {
}

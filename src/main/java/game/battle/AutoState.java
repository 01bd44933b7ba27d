package game.battle;

// SKELETON AutoState
public class AutoState {
}

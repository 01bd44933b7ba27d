package game.battle;

// SKELETON MoveHelper
public class MoveHelper {
}

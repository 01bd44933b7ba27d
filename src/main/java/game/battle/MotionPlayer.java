package game.battle;

// SKELETON MotionPlayer
public class MotionPlayer {
}

package game.battle;

// SKELETON Bone
public class Bone {
}

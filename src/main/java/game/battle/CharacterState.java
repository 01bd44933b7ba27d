package game.battle;

// SKELETON CharacterState
public class CharacterState {
}

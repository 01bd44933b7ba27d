package game.battle;

// SKELETON Attachment
public class Attachment {
}

package app.game;

public class GameRequest {
}

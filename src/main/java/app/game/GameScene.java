package app.game;

/**
 * The field scene. PlayerActor asks whether it is current when it saves which kind of scene the
 * player logged in from.
 */
public class GameScene extends BaseScene {
}

package app.island;

import app.game.BaseScene;

/**
 * The island menu scene. PlayerActor only asks whether it is the current scene; the first
 * commit has no screen content for it.
 */
public class IslandMenuScene extends BaseScene {
}

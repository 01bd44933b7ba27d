package app.skill;

/**
 * The player's buff info slot (PlayerActor.buffInfo); nothing in this commit reads or fills it.
 */
public class BuffInfo {
}

package app.skill;

/**
 * The player's effect list (PlayerActor.effects, returned by getEffects()); nothing in this
 * commit reads or fills it.
 */
public class EffectList {
}

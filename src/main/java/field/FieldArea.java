package field;

/**
 * The field area the player stands in (PlayerActor.fieldArea); nothing in this commit reads or
 * fills it.
 */
public class FieldArea {
}

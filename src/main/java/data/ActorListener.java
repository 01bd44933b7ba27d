package data;

/**
 * Listener that PlayerActor keeps (setListener); the code of this commit calls nothing on it.
 */
public interface ActorListener {
}

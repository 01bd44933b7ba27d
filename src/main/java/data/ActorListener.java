package data;

public interface ActorListener {
}

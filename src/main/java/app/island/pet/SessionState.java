package app.island.pet;

public class SessionState {
    public static SessionState getInstance() { return null; }
}

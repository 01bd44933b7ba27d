package app.session;

public class Session {
    public static Session getInstance() { return null; }
}

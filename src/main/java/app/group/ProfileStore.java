package app.group;

public class ProfileStore {
    public static ProfileStore getInstance() { return null; }
}

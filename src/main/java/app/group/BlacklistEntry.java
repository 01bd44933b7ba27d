package app.group;

/**
 * One blacklist row from the server (NativeConnection.getBlacklist / getCustomerBlacklist):
 * character id and name.
 */
public class BlacklistEntry {
    private final int id;
    private final String name;

    public BlacklistEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}

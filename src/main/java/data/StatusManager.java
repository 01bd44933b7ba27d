package data;

public class StatusManager {
    public static StatusManager getInstance() { return null; }
}

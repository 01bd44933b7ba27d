package app.group;

public class BlacklistEntry {
}

package app.group;

public class GroupManager {
}

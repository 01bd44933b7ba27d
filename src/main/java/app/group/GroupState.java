package app.group;

public class GroupState {
}

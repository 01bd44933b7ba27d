package app.ui.party;

public class StateManager {
}

package app.ui.party;

public class SubMenu {
}

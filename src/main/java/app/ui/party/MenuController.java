package app.ui.party;

public class MenuController {
}

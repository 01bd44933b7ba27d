package app.help;

public class HelpWindow {
}

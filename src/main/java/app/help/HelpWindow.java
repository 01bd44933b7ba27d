package app.help;

/**
 * The help entries of the shortcut bar's system menu: the guide, the help and the information
 * pages (items 0, 1 and 2). The code names no address or screen for them; the page asked for is
 * kept for the window host.
 */
public class HelpWindow {

    public static final int GUIDE = 0;
    public static final int HELP = 1;
    public static final int INFO = 2;

    private static final HelpWindow instance = new HelpWindow();

    /** The page last asked for, -1 before any. */
    private int page = -1;

    public static HelpWindow getInstance() {
        return instance;
    }

    public void openGuide() {
        this.page = GUIDE;
    }

    public void openHelp() {
        this.page = HELP;
    }

    public void openInfo() {
        this.page = INFO;
    }
}

package app.ui.party;

/**
 * The one-line prompt box at the bottom of the group trade screens ("back" while an item list is
 * shown). Screens show it with a text and close it before switching.
 */
public class MessageBox {

    private static final MessageBox instance = new MessageBox();

    private String text = "";
    private boolean open;

    public static MessageBox getInstance() {
        return instance;
    }

    public void show(String text) {
        this.text = text;
        this.open = true;
    }

    public void close() {
        this.open = false;
    }
}

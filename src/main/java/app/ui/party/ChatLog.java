package app.ui.party;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat / system log that screens add lines to, and the log window that shows them.
 * Every line is kept in arrival order with its kind (the first argument of addMessage: 7 info,
 * 8 error, 10 skill, 11 item, 18 group ...); readers take getEntries() and pick one kind with
 * filterByType. The window state (tab, panel, mode, channel) is kept for the screens that set it.
 */
public class ChatLog {

    private static ChatLog instance = new ChatLog();

    /** How long a banner line stays on screen, in milliseconds. */
    private static final long BANNER_TIME = 3000;

    /** Rows the window shows in its short mode (2) and its open mode (4). */
    private static final int SHORT_ROWS = 4;
    private static final int OPEN_ROWS = 13;

    /** One line of the log. */
    public static class LogEntry {
        /** Label per entry kind, passed as the title of the chat input for that kind. */
        public static final String[] labels = new String[32];

        static {
            for (int i = 0; i < labels.length; i++) {
                labels[i] = "";
            }
        }

        private final int kind;
        private final int id;
        private final String text;
        private final String target;
        private final int delay;
        private final int color;

        LogEntry(int kind, int id, String text, String target, int delay) {
            this.kind = kind;
            this.id = id;
            this.text = text;
            this.target = target;
            this.delay = delay;
            this.color = 0xFFFFFFFF;
        }

        /** Id of the speaker; 0 for lines the client writes itself. */
        public int getId() {
            return this.id;
        }

        public String getText() {
            return this.text;
        }

        public int getColor() {
            return this.color;
        }
    }

    private final List<LogEntry> entries = new ArrayList<LogEntry>();
    private String banner;
    private long bannerEnd;
    private int tab;
    private int panel;
    private int state;
    private int channel;
    private int mode = -1;
    private boolean inputOpen;

    private ChatLog() {
    }

    public static ChatLog getInstance() {
        return instance;
    }

    public void addMessage(int kind, int id, String text) {
        addMessage(kind, id, text, null, 0);
    }

    /** delay: milliseconds after which the line belongs to the shown skill step; kept with it. */
    public void addMessage(int kind, int id, String text, int delay) {
        addMessage(kind, id, text, null, delay);
    }

    public synchronized void addMessage(int kind, int id, String text, String target, int delay) {
        this.entries.add(new LogEntry(kind, id, text, target, delay));
    }

    /** A single line shown on top of the window for a while. */
    public void addBanner(String text) {
        this.banner = text;
        this.bannerEnd = SystemClock.uptimeMillis() + BANNER_TIME;
    }

    /** All lines, oldest first (a copy). */
    public synchronized List getEntries() {
        return new ArrayList<LogEntry>(this.entries);
    }

    /** The lines of the given kind, in order. */
    public List filterByType(List list, int kind) {
        List<LogEntry> result = new ArrayList<LogEntry>();
        for (int i = 0; i < list.size(); i++) {
            LogEntry entry = (LogEntry) list.get(i);
            if (entry.kind == kind) {
                result.add(entry);
            }
        }
        return result;
    }

    public synchronized void clear() {
        this.entries.clear();
        this.banner = null;
    }

    public synchronized void clearChannel(int kind) {
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            if (this.entries.get(i).kind == kind) {
                this.entries.remove(i);
            }
        }
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return this.tab;
    }

    public void setPanel(int panel) {
        this.panel = panel;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Channel the chat input sends to. */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** 2 shows the short window, 4 the open one; -1 until a screen sets it. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    /** Closes the log panel a screen opened (setTab/setPanel); the field's lines stay. */
    public void hide() {
        this.panel = 0;
    }

    /** True while the chat input is open. */
    public boolean isBusy() {
        return this.inputOpen;
    }

    public void closeInput() {
        this.inputOpen = false;
    }

    /** Per frame: drops the banner once its time is up. */
    public void update() {
        if (this.banner != null && SystemClock.uptimeMillis() >= this.bannerEnd) {
            this.banner = null;
        }
    }

    /** Draws the newest lines at the bottom left of the screen, and the banner on top. */
    public void draw() {
        List list = getEntries();
        int rows = this.mode == 4 ? OPEN_ROWS : SHORT_ROWS;
        int lineHeight = Painter.getFontSize() + 4;
        int y = Painter.getScreenHeight() - lineHeight * rows;
        int first = Math.max(0, list.size() - rows);
        int color = Painter.getColor();
        for (int i = first; i < list.size(); i++) {
            LogEntry entry = (LogEntry) list.get(i);
            Painter.setColor(entry.getColor());
            Painter.drawString(entry.getText(), 4, y);
            y += lineHeight;
        }
        if (this.banner != null) {
            Painter.setColor(0xFFFFFFFF);
            Painter.drawStringCenter(this.banner, Painter.getScreenWidth() / 2, lineHeight);
        }
        Painter.setColor(color);
    }
}

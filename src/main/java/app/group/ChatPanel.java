package app.group;

import java.util.ArrayList;
import java.util.List;

import app.input.ChatInput;
import app.input.TouchInput;
import app.math.TouchPoint;
import app.skill.ChatMacro;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * The chat panel screens open over themselves: the chat log in a large box (only the tell lines
 * of one character when opened for a character), an entry bar that opens the text input, and a
 * close box. What is typed is sent as a tell to that character, or otherwise on the current
 * chat channel.
 */
public class ChatPanel {

    private static final int BACK_COLOR = 0xD0000000;
    private static final int BAR_COLOR = 0xFF303050;
    private static final int TELL = 3;

    private final int targetId;
    private boolean open;
    private boolean closed;
    private boolean typing;
    /** Per pointer: its DOWN was already taken. */
    private final boolean[] downTaken = new boolean[TouchInput.POINTER_COUNT];

    /** A panel for the whole log, sending on the current channel. */
    public ChatPanel() {
        this(0);
    }

    /** A panel for tells with the character targetId. */
    public ChatPanel(int targetId) {
        this.targetId = targetId;
    }

    public void init() {
        this.open = false;
        this.closed = false;
        this.typing = false;
    }

    /** Shows the panel (no effect while it is shown). */
    public void open() {
        if (!this.open) {
            this.open = true;
            this.closed = false;
            for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
                this.downTaken[i] = TouchInput.getAction(i) == TouchInput.PointerAction.DOWN;
            }
        }
    }

    /** True once the player has closed the panel. */
    public boolean isClosed() {
        return this.closed;
    }

    /** Takes this frame's touches, then sends what was typed once the text input has finished. */
    public void update() {
        this.handleTouch();
        if (!this.typing || !ChatInput.hasText()) {
            return;
        }
        this.typing = false;
        String text = ChatInput.getText();
        if (this.targetId == 0) {
            // chat macros (@p, @eq, @skill ...) are carried out on the text as typed (a prefix
            // keeps its space); only the rest is sent
            text = ChatMacro.processChatMacros(text);
        }
        text = ChatText.prepareMessage(text);
        if (text.length() == 0) {
            return;
        }
        if (this.targetId != 0) {
            NativeConnection.sendChat(TELL, text, this.targetId);
            ChatChannels.setTellTarget(this.targetId);
            return;
        }
        int channel = ChatChannels.getCurrent();
        if (channel == TELL) {
            NativeConnection.sendChat(TELL, text, ChatChannels.getTellTarget());
            return;
        }
        while (text.length() > 0) {
            text = ChatText.sendMessagePart(channel, text);
        }
    }

    /** A touch on the entry bar opens the text input; a touch on the close box closes the panel. */
    public void handleTouch() {
        if (!this.open || this.typing) {
            return;
        }
        for (int i = 0; i < TouchInput.POINTER_COUNT; i++) {
            if (TouchInput.getAction(i) != TouchInput.PointerAction.DOWN) {
                this.downTaken[i] = false;
                continue;
            }
            if (this.downTaken[i]) {
                continue;
            }
            this.downTaken[i] = true;
            TouchPoint p = TouchInput.getPoint(i);
            if (inside(this.closeRect(), p)) {
                this.release();
                return;
            }
            if (inside(this.barRect(), p)) {
                this.typing = true;
                ChatInput.open("", 0, 1, ChatText.MAX_PART);
                return;
            }
        }
    }

    /** The box with the newest lines that fit, the entry bar and the close box. */
    public void draw() {
        if (!this.open) {
            return;
        }
        int old = Painter.getColor();
        int[] box = this.boxRect();
        int[] bar = this.barRect();
        int[] close = this.closeRect();
        int lineHeight = Painter.getFontSize() + 4;
        Painter.fillRect(box, BACK_COLOR);
        List lines = ChatLog.getInstance().getEntries();
        if (this.targetId != 0) {
            lines = ChatLog.getInstance().filterByType(lines, TELL);
            List own = new ArrayList();
            for (int i = 0; i < lines.size(); i++) {
                ChatLog.LogEntry entry = (ChatLog.LogEntry) lines.get(i);
                if (entry.getId() == this.targetId || entry.getId() == 0) {
                    own.add(entry);
                }
            }
            lines = own;
        }
        int rows = Math.max(0, (bar[1] - box[1] - 4) / lineHeight);
        int y = bar[1] - lineHeight * Math.min(rows, lines.size());
        for (int i = Math.max(0, lines.size() - rows); i < lines.size(); i++) {
            ChatLog.LogEntry entry = (ChatLog.LogEntry) lines.get(i);
            if (this.targetId != 0 && entry.getId() != this.targetId && entry.getId() != 0) {
                continue;
            }
            Painter.setColor(entry.getColor());
            Painter.drawString(entry.getText(), box[0] + 4, y);
            y += lineHeight;
        }
        Painter.fillRect(bar, BAR_COLOR);
        Painter.setColor(-1);
        Painter.drawString(this.typing ? ChatInput.getText() : "", bar[0] + 4, bar[1] + 2);
        Painter.fillRect(close, BAR_COLOR);
        Painter.drawStringCenter("x", (close[0] + close[2]) / 2, close[1] + 2);
        Painter.setColor(old);
    }

    /** Closes the panel, and the text input if it is open. */
    public void release() {
        if (this.typing) {
            ChatInput.reset();
            this.typing = false;
        }
        this.open = false;
        this.closed = true;
    }

    private int[] boxRect() {
        int sw = Painter.getScreenWidth();
        int sh = Painter.getScreenHeight();
        return new int[] { 4, sh / 3, sw - 4, sh - 4 };
    }

    private int[] barRect() {
        int[] box = this.boxRect();
        int h = Painter.getFontSize() + 8;
        return new int[] { box[0] + 4, box[3] - h - 4, box[2] - 4, box[3] - 4 };
    }

    private int[] closeRect() {
        int[] box = this.boxRect();
        int s = Painter.getFontSize() + 8;
        return new int[] { box[2] - s - 4, box[1] + 4, box[2] - 4, box[1] + 4 + s };
    }

    private static boolean inside(int[] r, TouchPoint p) {
        return p.x >= r[0] && p.x < r[2] && p.y >= r[1] && p.y < r[3];
    }
}

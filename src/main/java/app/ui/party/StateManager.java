package app.ui.party;

import app.input.TouchInput;
import java.util.ArrayList;
import java.util.List;

/**
 * The script message window of NPC talk and events. The script runner shows or hides it every
 * tick (window bit 0), adds lines to it, polls it once per frame for the pressed button (1 = a
 * tap on the window, which advances the talk) and closes it when a talk ends. While it is shown
 * the player's triggers and auras wait.
 */
public class StateManager {

    private static final StateManager instance = new StateManager();

    /** One line: who speaks (0 = system, 10000 = narration), its type and its text. */
    public static class Line {
        public final int speaker;
        public final int type;
        public final String text;

        Line(int speaker, int type, String text) {
            this.speaker = speaker;
            this.type = type;
            this.text = text;
        }
    }

    private final List<Line> lines = new ArrayList<Line>();
    private boolean visible;
    private int pressedButton;

    public static StateManager getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isOverlayShown() {
        return this.visible;
    }

    public void addLine(int speaker, int type, String text) {
        this.lines.add(new Line(speaker, type, text));
    }

    /** Polls this frame's touch: a pointer going down while the window shows presses button 1. */
    public void update() {
        if (this.visible && TouchInput.getAction(0) == TouchInput.PointerAction.DOWN) {
            this.pressedButton = 1;
        }
    }

    /** The button pressed since the last call (0 = none); reading it clears it. */
    public int getPressedButton() {
        int button = this.pressedButton;
        this.pressedButton = 0;
        return button;
    }

    /** Sound is the native engine's, which is not part of this project. */
    public void playSelectSound() {
    }

    public void close() {
        this.visible = false;
        this.lines.clear();
        this.pressedButton = 0;
    }
}

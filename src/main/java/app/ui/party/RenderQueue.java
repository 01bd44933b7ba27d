package app.ui.party;

import app.skill.PartyMember;
import app.skill.TreasureChest;
import java.util.ArrayList;
import java.util.List;

/**
 * Models queued during a frame to be drawn together at the start of the next draw pass (render
 * mode 1): treasure chests and mascot bones with the bone position they are drawn at. Painter.draw()
 * flushes the queue.
 */
public class RenderQueue {

    private static final RenderQueue instance = new RenderQueue();

    private final List<TreasureChest> chests = new ArrayList<TreasureChest>();
    private final List<PartyMember> mascots = new ArrayList<PartyMember>();
    /** Bone.DrawPos ordinal for each queued mascot. */
    private final List<Integer> mascotPositions = new ArrayList<Integer>();

    public static RenderQueue getInstance() {
        return instance;
    }

    public synchronized void add(TreasureChest chest) {
        this.chests.add(chest);
    }

    public synchronized void submit(PartyMember mascot, int drawPos) {
        this.mascots.add(mascot);
        this.mascotPositions.add(Integer.valueOf(drawPos));
    }

    /**
     * Draws the queued chests and empties the queue. The code names no draw call for a queued
     * mascot, so mascots are emptied with the queue undrawn.
     */
    public synchronized void flush() {
        for (int i = 0; i < this.chests.size(); i++) {
            this.chests.get(i).draw();
        }
        this.chests.clear();
        this.mascots.clear();
        this.mascotPositions.clear();
    }
}

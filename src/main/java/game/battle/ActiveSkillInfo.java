package game.battle;

import app.math.Vector3;

/**
 * The player's active skill marker (GameConfig.useSkillInfo): its owner, the map cell it was
 * synced to, the phase the battle put it in (3 when a battle step starts, 4 when it walks), the
 * three values it reports (getActiveSkillA/B/C, -1 when none) and where it is drawn.
 */
public class ActiveSkillInfo {
    private int owner = -1;
    private int x;
    private int y;
    private int phase;
    private int firstValue = -1;
    private int secondValue = -1;
    private int thirdValue = -1;
    private Vector3 position;
    private Vector3 rotation;
    private boolean drawn;

    public void init() {
        this.owner = -1;
        this.phase = 0;
        this.firstValue = -1;
        this.secondValue = -1;
        this.thirdValue = -1;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /** Active while it has an owner. */
    public boolean isActive() {
        return this.owner != -1;
    }

    public void clear() {
        init();
    }

    public int getFirstValue() {
        return this.firstValue;
    }

    public int getSecondValue() {
        return this.secondValue;
    }

    public int getThirdValue() {
        return this.thirdValue;
    }

    /** Follows the player this frame. */
    public void update(Vector3 position, Vector3 rotation) {
        this.position = position;
        this.rotation = rotation;
        this.drawn = false;
    }

    public void draw() {
        this.drawn = isActive() && this.position != null;
    }
}

package app.monster;

import game.battle.Monster;

/**
 * A monster in the current battle, as MonsterManager holds it: its body radius, the actor it is
 * linked to on the server, whether it is alive, the hold (bind) a skill put on it and the
 * attack state the player's auto attack sets.
 */
public class BattleSession extends Monster {
    /** Monster motions, by ordinal. */
    public enum Action {
        ATTACK,
        WALK,
        STOP
    }

    protected int linkedId;
    protected int radius;
    protected boolean alive = true;
    protected boolean ready = true;
    protected int holdTime;
    protected int holdCasterId = -1;
    protected int attackState;
    protected int attackParam;
    protected float motionTime;
    protected int motionFrame;
    /** Party members fighting this monster, in the order they joined. */
    protected final java.util.List<Integer> members = new java.util.ArrayList<Integer>();

    /** Id the server knows the monster by (sent with targets and attacks). */
    public int getLinkedId() {
        return this.linkedId;
    }

    /** Body radius, added to attack ranges and used to stand behind the monster. */
    public int getRadius() {
        return this.radius;
    }

    public boolean isAlive() {
        return this.alive && !this.dead;
    }

    /** True once the monster is set up and can be shown (e.g. in the hate gauge). */
    public boolean isReady() {
        return this.ready;
    }

    /** A skill holds the monster in place for time ms, cast by casterId. */
    public void applyHold(int time, int casterId) {
        this.holdTime = time;
        this.holdCasterId = casterId;
    }

    public void setAttackState(int state, int param) {
        this.attackState = state;
        this.attackParam = param;
    }

    public void setMotionTime(float time) {
        this.motionTime = time;
    }

    public void setMotionFrame(int frame) {
        this.motionFrame = frame;
    }

    /** A party member's place among those fighting this monster, or -1. */
    public int getMemberIndex(int memberId) {
        return this.members.indexOf(memberId);
    }
}

package game.battle;

/**
 * Root of the battle records: an id and the action (motion) the record's actor is playing.
 * Combatant builds the world actor on it; app.skill.AbstractStatsRecord adds stat fields.
 */
public class BaseRecord {
    protected int id;
    protected int action;

    public int getId() {
        return this.id;
    }

    /** Starts an action by its ordinal (e.g. BattleSession.Action.STOP). */
    public void setAction(int action) {
        this.action = action;
    }
}

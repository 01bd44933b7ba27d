package app.ui.party;

/**
 * The player's action timers as last reported by PlayerActor each update (action delay, area
 * count, attack timer and its maximum, action timer, move delay), kept for the timer display.
 */
public class Renderer {

    private static final int[] timers = new int[6];

    public static void drawTimers(int actionDelay, int aoeCount, int attackTimer, int attackTimerMax, int actionTimer, int moveDelay) {
        timers[0] = actionDelay;
        timers[1] = aoeCount;
        timers[2] = attackTimer;
        timers[3] = attackTimerMax;
        timers[4] = actionTimer;
        timers[5] = moveDelay;
    }
}

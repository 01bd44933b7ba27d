package data;

import app.skill.ActiveEffect;
import app.skill.BattleEffectHandler;

/**
 * The player's status ailments as the event scripts ask for them (singleton). Active effects are
 * BattleEffectHandler's running effects, looked up by type; the stun and the darkness (blind) are
 * BattleEffectHandler's. The other ailments have no source in the code of this commit and
 * read as not present.
 */
public class StatusManager {
    private static StatusManager instance = null;

    private StatusManager() {
    }

    public static StatusManager getInstance() {
        if (instance == null) {
            instance = new StatusManager();
        }
        return instance;
    }

    /** The active effect of this type, or null. */
    public ActiveEffect getStatus(int id) {
        return BattleEffectHandler.getInstance().findEffect(id);
    }

    public boolean isStunned() {
        return BattleEffectHandler.getInstance().isStunned();
    }

    public boolean isBlinded() {
        return BattleEffectHandler.getInstance().isInDarkness();
    }

    public boolean isPoisoned() {
        return false;
    }

    public boolean isParalyzed() {
        return false;
    }

    public boolean isSilenced() {
        return false;
    }

    public boolean isSleeping() {
        return false;
    }

    public boolean isFeared() {
        return false;
    }

    public boolean isBurning() {
        return false;
    }

    public boolean isFrozen() {
        return false;
    }

    public boolean isCursed() {
        return false;
    }
}

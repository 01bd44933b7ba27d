package game.battle;

import java.util.List;

import app.actor.ActorRegistry;
import app.monster.BattleSession;
import app.monster.MonsterManager;
import app.skill.BattleEffectHandler;
import com.galnenia.iruna_alpha.battle.BattleState;

/**
 * The player's current target (an actor id and its type: 1 monster, 2 party member or other
 * player, 10 the player), whether it is locked, the auto-target state, and the checks shortcuts
 * make before acting. Skill targeting by tap goes through the BattleState it hands out.
 */
public class GameController {
    private static GameController instance;

    private int targetId = -1;
    private int targetType = -1;
    private boolean targetLocked;
    private boolean autoAttack;
    private boolean active;

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    /** The skill-targeting state (which actor a tapped shortcut is aimed at). */
    public static BattleState getBattleState() {
        return BattleState.getInstance();
    }

    public void setTarget(int id, int type) {
        this.targetId = id;
        this.targetType = type;
    }

    public int getTargetId() {
        return this.targetId;
    }

    public int getTargetType() {
        return this.targetType;
    }

    public void clearTarget() {
        this.targetId = -1;
        this.targetType = -1;
        this.targetLocked = false;
    }

    public void setTargetLocked(boolean locked) {
        this.targetLocked = locked;
    }

    /** Auto targeting runs while active (the player idles with a weapon out of battle). */
    public boolean isActive() {
        return this.active;
    }

    public void activate() {
        this.active = true;
    }

    public void setAutoAttack(boolean autoAttack) {
        this.autoAttack = autoAttack;
    }

    /** The player may act now (kind 1 attack or skill, 7 item or equipment): no delay running. */
    public boolean canAct(int kind) {
        return PlayerActor.getInstance().isNotDelayed();
    }

    /** Skills of a category can be used while actions are not locked. */
    public boolean canUseSkill(int category) {
        return !BattleEffectHandler.getInstance().isActionLocked();
    }

    /** The battle monster nearest to the player, or null. */
    public BattleSession getEnemyTarget() {
        return nearest(MonsterManager.getInstance().getMonsters());
    }

    /** The other character nearest to the player (summons left out), or null. */
    public Monster getPlayerTarget() {
        List<Monster> list = new java.util.ArrayList<Monster>();
        for (Object o : ActorRegistry.getInstance().getActors().values()) {
            Monster m = (Monster) o;
            if (!m.isSummon() && !(m instanceof BattleSession)) {
                list.add(m);
            }
        }
        return nearest(list);
    }

    private static <T extends Combatant> T nearest(List<T> list) {
        PlayerActor player = PlayerActor.getInstance();
        T best = null;
        float bestDist = Float.MAX_VALUE;
        for (T c : list) {
            float dx = c.getPosition().x - player.getPosition().x;
            float dz = c.getPosition().z - player.getPosition().z;
            float d = dx * dx + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        return best;
    }
}

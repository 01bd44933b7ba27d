package com.galnenia.iruna_alpha.battle;

import app.monster.MonsterManager;
import game.battle.GameController;

/**
 * Battle state for the menus and the skill-targeting step: whether a battle is on, and which
 * actor a tapped skill or summon shortcut is being aimed at (id and target type) while the
 * player picks the target.
 */
public class BattleState {
    private static BattleState instance;

    private boolean targeting;

    public static BattleState getInstance() {
        if (instance == null) {
            instance = new BattleState();
        }
        return instance;
    }

    public boolean isInBattle() {
        return MonsterManager.getInstance().isInBattle();
    }

    /** Aims at an actor (type 3 summon, 10 the player ...). */
    public void startTargeting(int id, int type) {
        this.targeting = true;
        GameController.getInstance().setTarget(id, type);
    }

    /** The target is GameController's: one that a shortcut or a queued skill set is read here too. */
    public int getTargetId() {
        return GameController.getInstance().getTargetId();
    }

    public boolean isTargeting() {
        return this.targeting;
    }

    public void setTargeting(boolean targeting) {
        this.targeting = targeting;
    }
}

package com.galnenia.iruna_alpha.battle;

// SKELETON BattleState
public class BattleState {
    private static BattleState instance;

    public static BattleState getInstance() {
        if (instance == null) {
            instance = new BattleState();
        }
        return instance;
    }
}

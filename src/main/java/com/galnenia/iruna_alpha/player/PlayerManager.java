package com.galnenia.iruna_alpha.player;

public class PlayerManager {
    public static PlayerManager getInstance() { return null; }
}

package com.galnenia.iruna_alpha.session;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Guards the web menus' link handling: a link is followed only while no page load (the loading
 * indicator) is in progress. update() reads the current state, isBusy() reports it.
 */
public class SessionManager {
    private static boolean busy = false;

    public static void update() {
        busy = ISFramework.isLoading();
    }

    public static boolean isBusy() {
        return busy;
    }
}

package com.galnenia.iruna_alpha.session;

public class SessionManager {
}

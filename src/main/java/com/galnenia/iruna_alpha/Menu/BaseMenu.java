package com.galnenia.iruna_alpha.Menu;

/**
 * Base class of the web menus (news, in-game notice, login bonus, shop): the hooks they override
 * to unload their parts and to close.
 */
public abstract class BaseMenu {
	public void unloadResources() {
	}

	public void unload() {
	}

	public void onClose() {
	}

	public void close() {
	}

	public void hide() {
	}
}

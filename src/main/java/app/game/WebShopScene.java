package app.game;

import app.input.InputLock;
import app.island.IslandConnectScene;
import com.galnenia.iruna_alpha.Menu.ShopView;
import com.galnenia.iruna_alpha.SceneManager;

/**
 * The web shop the item screens lead to: the player has left the game, and ShopView shows the shop
 * page over the screen. The page's iruna.startGame() (or the back key) ends it: the view is removed
 * and the game starts again through the first scene, IslandConnectScene.
 */
public class WebShopScene extends BaseScene {
	/** 3 from both item screens; the code reads no more of it. */
	private final int mode;
	private final ShopView shopView = new ShopView();

	public WebShopScene(int mode) {
		this.mode = mode;
	}

	@Override
	public void onEnter() {
		InputLock.consume();
		shopView.show();
	}

	@Override
	public void onUpdate() {
		InputLock.update();
		boolean back = InputLock.isBackPressed();
		if (back) {
			InputLock.consume();
		}
		if (back || !ShopView.isActive()) {
			shopView.hide();
			SceneManager.getInstance().changeScene(new IslandConnectScene());
		}
	}
}

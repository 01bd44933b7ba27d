package app.group;

import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.island.IslandConnectScene;
import game.battle.PlayerActor;

/**
 * The system menu's logout: the login is saved as the web-page exits do, the connection to the
 * server is closed, and the game starts again at the connect scene.
 */
public class AudioHelper {
	public static void logout() {
		PlayerActor.getInstance().savePrevLogin();
		NativeConnection.closeConnectServer();
		SceneManager.getInstance().changeScene(new IslandConnectScene());
	}
}

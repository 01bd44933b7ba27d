/*
 * Downloads the island data archives and then connects the player to an island server, moving one
 * step per frame. onEnter queues the archive download. onUpdate waits until the HTTP state reads
 * 0, then calls selectChannel until channelState reaches 2, and runConnectStep after that.
 * selectChannel asks the account server for the server of the saved world number and keeps it in
 * selectedServer. runConnectStep saves that host to preferences, reads it back, authenticates,
 * selects the character and hands over to IslandEnterScene. Both step machines end in states that
 * have no case, after showing a message.
 */
package app.island;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.account.AccountManager;
import app.account.AccountManager.LoginState;
import app.game.BaseScene;
import app.group.DialogType;
import app.group.GroupManager;
import app.session.Session;
import app.skill.ServerInfo;
import app.ui.party.Painter;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.core.GameConfig;
import game.battle.PlayerActor;

import java.util.ArrayList;

/**
 *	接続画面クラス.<br>
 *	主なフローは以下.<br>
 *	-# Island鯖IP取得<br>
 *	-# 各ゾーン鯖接続<br>
 *	-# IslandEnterSceneへ移行<br>
 */
public class IslandConnectScene extends BaseScene {

	/**
	 * Sum of frame deltas while channelState is 1; once it passes 50000 the wait ends with a
	 * timeout message.
	 */
	private int					timeoutTimer;	///< 通信タイムアウトのタイマ
	/**
	 * Values used: 0 reaches the account server, 1 waits for the server list, 2 hands over to
	 * runConnectStep, 5 reports not found, and 4, 6 and 7 are stopping states set after a message.
	 */
	private int					channelState;	///< 鯖接続ステップ
	/**
	 * Values used: 0 saves the host, 1 connects and authenticates, 2 waits, 5 selects the
	 * character, 6 waits, 7 changes scene, 8, 9 and -1 show errors, and 100 does nothing further.
	 */
	private int 				connectState;	///<  各ゾーン鯖接続ステップ
	/**
	 * channelState becomes 2 only after this is non-null with a load below 950, which step 0 of
	 * runConnectStep relies on.
	 */
	private ServerInfo 			selectedServer; ///< Island鯖IP取得
	/**
	 * Requested on every onEnter, ahead of the optional and numbered archives.
	 */
	public static String[] landZipFiles = {
			"land/land_setting.zip",
			"land/land_setting2.zip",
	};
	/**
	 * Counts failed character selects; onEnter does not reset it.
	 */
	private int loginRetries = 0;
	private SharedPreferences prefs;
	/**
	 * Read from preferences key WORLD_NUMBER, defaulting to 0, and passed to getServerInfo as the
	 * server index.
	 */
	private int worldNumber;
	/**
	 * Null from the no-argument constructor; otherwise forwarded to IslandEnterScene in step 7.
	 */
	private DialogType nextScene = null;

	/**
	 *	コンストラクタ.<br>
	 */
	public IslandConnectScene()
	{
	}
	/**
	 *	コンストラクタ.<br>
	 *	@param nextDialog 次に行くダイアログ
	 */
	public IslandConnectScene(DialogType nextDialog)
	{
		nextScene = nextDialog;
	}
	/**
	 *	コールバック
	 */
	@Override
	public void onPause() {
		ISFramework.refresh();
	}
	/**
	 *	コールバック
	 */
	@Override
	public void onDraw() {
		Painter.draw();
	}
	/**
	 *	登場.
	 */
	@Override
	public void onEnter() {
		if (!ISFramework.isResourceLoaded()) {
			ISFramework.loadResource();
		}
		connectState = 0;
		channelState = 0;
		timeoutTimer = 0;
		// Mode 0 is Context.MODE_PRIVATE; these preferences hold the saved world, the island host
		// written in step 0 and the GID and IID credentials.
		prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
		worldNumber = prefs.getInt("WORLD_NUMBER", 0);

		ArrayList<String> filesToLoad = new ArrayList<String>();
		for (String file : landZipFiles) {
			filesToLoad.add(file);
		}

		if (GameConfig.hasObjTypeFile == 1) {
			filesToLoad.add("land/land_obj_type.zip");
		}

		// Example: packCount 2 and fishCount 0 give land_setting, land_setting2, pack_1, pack_2; a
		// count of zero or less adds nothing.
		for (int i = 1; i <= GameConfig.packCount; i++) {
			filesToLoad.add("land/pack_" + i + ".zip");
		}

		for (int i = 1; i <= GameConfig.fishCount; i++) {
			filesToLoad.add("land/fish_" + i + ".zip");
		}

		NativeConnection.requestDownload(NativeUnzip.createFileList(filesToLoad.toArray(new String[0])), true);

		ISFramework.refresh();
	}

	/**
	 *	コールバック
	 */
	@Override
	public void onTouch(MotionEvent event) {
	}
	/**
	 *	鯖接続ステップの更新.<br>
	 */
	@Override
	public void onUpdate() {

		// Any HTTP state other than 0 or 2 leaves the scene waiting; for 2, the isMessageShowing
		// guard keeps the failure message from being shown again on every frame.
		int state = NativeConnection.checkHttpState();

		if (state == 0) {
			if (channelState != 2) {
				selectChannel();
			} else  {
				runConnectStep();
			}
		} else if (state == 2 && !SceneManager.getInstance().isMessageShowing()) {
			// 取得失敗
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("miss_downloaded"));
		}
	}

	/**
	 *	鯖接続ステップの更新.<br>
	 */
	public void runConnectStep() {
		switch (connectState) {
		case 0:
			// ホスト情報を保存
			SharedPreferences.Editor e = prefs.edit();
			// Step 1 reads the host back from preferences rather than from selectedServer.
			e.putString("ISLAND_DOMAIN", selectedServer.domain);
			e.putInt("ISLAND_PORT", selectedServer.port);
			e.commit();
			connectState = 1;
			break;
		case 1:
			// 接続
			String domain = prefs.getString("ISLAND_DOMAIN", "");
			int port = prefs.getInt("ISLAND_PORT", 0);
			// An empty domain or a non-positive port is treated as a failed connection.
			if (domain.isEmpty() || port <= 0) {
				connectState = -1;
				break;
			}
			NativeConnection.connectServer(domain, port);
			// 認証実行
			NativeConnection.authenticate(prefs.getString("GID", ""), prefs.getString("IID", ""));
			connectState = 2;
			break;
		case 2:
			// 認証待ち
			if (NativeConnection.getLoginState() == LoginState.CONNECTION_AUTHENTICATE.ordinal()) { // 認証済み
				connectState = 5;
			} else if (NativeConnection.getLoginState() == LoginState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) { // 認証失敗
				connectState = 9;
			} else if (NativeConnection.getLoginState() == LoginState.CONNECTION_SERVER_STOP.ordinal()) { // サーバー停止
				connectState = -1;
			}
			break;
		case 5:
			// ログイン（キャラ選択）
			NativeConnection.characterSelectRequest(PlayerActor.getInstance().getTargetId());
			GroupManager.requestGroupList();
			connectState++;
			break;
		case 6:
			// ログイン結果待ち
			if (NativeConnection.getLoginState() == LoginState.CONNECTION_LOGIN.ordinal()) { // ログイン完了
				// Both the login and the group list requested in step 5 must be ready before
				// moving on.
				if (GroupManager.isGroupReady()) {
					connectState++;
				}
			} else if (NativeConnection.getLoginState() == LoginState.CONNECTION_LOGIN_NG.ordinal()) { // ログイン失敗
				// Example: the first three failures return to step 5 and the fourth goes to 8, so
				// the character select is sent at most four times.
				if (loginRetries < 3) {
					loginRetries++;
					connectState = 5;
				} else {
					connectState = 8;
				}
			}
			break;
		case 7:
			if (nextScene == null) {
				SceneManager.getInstance().changeScene(new IslandEnterScene());
			} else {
				// The dialog is dismissed and then passed on, and IslandEnterScene reuses it
				// instead of building and loading a new one.
				nextScene.dismiss();
				SceneManager.getInstance().changeScene(new IslandEnterScene(nextScene));
			}
			// State 100 has no case, so later frames do nothing here.
			connectState = 100;
			break;
		case 8:
			// ログイン失敗
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("miss_authenticat"));
			// Logs the user and session IDs together with a fresh stack trace.
			ErrorLogger.log(new Exception(), "IsCoSc AvaLogErr: " + Session.getInstance().getUserId() + " " + Session.getInstance().getSessionId());
			connectState = 100;
			break;
		case 9: // 認証失敗
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("miss_authenticat"));
			ErrorLogger.log(new Exception(), "IsCoSc AuthErr: " + Session.getInstance().getUserId() + " " + Session.getInstance().getSessionId());
			connectState = 100;
			break;
		case -1:
			// 接続失敗
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("notfound_island_server"));
			connectState = 100;
			break;
		}
	}

	/**
	 *	Island鯖IP取得処理.<br>
	 */
	public void selectChannel(){
		// Read once per call and used by both the timeout check and the switch below.
		int state = NativeConnection.getLoginState();

		if(channelState==1){
			if (state == LoginState.CONNECTION_SERVER_STOP.ordinal()) {
				channelState = 6;
				NativeConnection.closeConnectServer();
				SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("conect_is_cuted"));
			}
			// イベントタイムアウト用タイマー
			timeoutTimer += FrameTimer.getDeltaTime();
			// Checked even after the server-stop branch sets 6; the switch has no case for 4 or 6,
			// so either one stops the machine.
			if (timeoutTimer > 50000) {
				channelState = 4;
				SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(),
						ISFramework.getString("timeouted_signal"));
			}
		}

		switch (channelState) {
		case 0:
			if (state == LoginState.CONNECTION_NO.ordinal()) {
				NativeConnection.connectServer(AccountManager.getServerDomain(),
						AccountManager.getServerPort());
				// Checked right after connectServer returns; any state other than
				// CONNECTION_CONNECT goes to 5.
				if (NativeConnection.getLoginState() == LoginState.CONNECTION_CONNECT.ordinal()) {
					NativeConnection.serverList();
					channelState = 1;
				} else {
					channelState = 5;
				}
			} else {
				// Already connected: the server info is read directly, without requesting the list
				// first.
				selectedServer = NativeConnection.getServerInfo(worldNumber);
				if (selectedServer != null) {
					// A load of 950 or more counts as full.
					if(selectedServer.load<950){
						channelState = 2;
						// The account-server connection is closed before runConnectStep opens the
						// island one.
						NativeConnection.closeConnectServer();
					}else{
						channelState = 7;
						SceneManager.getInstance().showMessage(
								SceneManager.getInstance().getCurrentScene(),
								ISFramework.getString("channel_scene_server_max"));
					}
				} else {
					channelState = 5;
				}
			}
			break;
		case 1:
			// While waiting, the server info is read once the login state is back to
			// CONNECTION_NO; a disconnect instead ends with a message.
			if (state == LoginState.CONNECTION_NO.ordinal()) {
				selectedServer = NativeConnection.getServerInfo(worldNumber);
				if (selectedServer != null) {
					if(selectedServer.load<950){
						channelState = 2;
						NativeConnection.closeConnectServer();
					}else{
						channelState = 7;
						SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(),
								ISFramework.getString("channel_scene_server_max"));
					}
				} else {
					channelState = 5;
				}
			} else if (state == LoginState.CONNECTION_DISCONNECT.ordinal()) {
				channelState = 7;
				SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("conect_is_cuted"));
			}
			break;
		case 5:
			// Shows the not-found message once and moves to 7, which has no case.
			channelState = 7;
			SceneManager.getInstance().showMessage(SceneManager.getInstance().getCurrentScene(), ISFramework.getString("notfound_island_server"));
			break;
		}
	}
}

package app.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.Arrays;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.account.AccountManager.LoginState;

/** J2: the connect scene finds the island server, connects, authenticates, logs in and moves on. */
@RunWith(RobolectricTestRunner.class)
public class IslandConnectSceneTest {
	@Before
	public void setUp() {
		GameRun.prepareLogin();
	}

	/** A message left showing would keep the next test's scene from showing its own. */
	@After
	public void dismissMessage() {
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	/** A first start (nothing saved): the account server (a resource setting) lists the islands, the chosen one is saved and connected. */
	@Test
	public void aFirstStartGetsTheIslandFromTheAccountServerAndEntersIt() {
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		assertEquals(Arrays.asList("connectServer(localhost, 7001)", "serverList()", "closeConnectServer()", "connectServer(localhost, 7000)"),
				NativeConnection.requests().subList(1, 5));
		assertTrue(NativeConnection.requests().contains("authenticate(g1, i1)"));
		assertEquals("localhost", ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0)
				.getString("ISLAND_DOMAIN", ""));

		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		GameRun.frames(2);
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().stream().anyMatch(r -> r.startsWith("characterSelectRequest(")));
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN.ordinal();
		GameRun.frames(3);
		assertTrue(SceneManager.getInstance().isCurrent(IslandEnterScene.class));
	}

	@Test
	public void failedAuthenticationShowsItsMessage() {
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE_FAIL.ordinal();
		GameRun.frames(3);
		assertEquals(ISFramework.getString("miss_authenticat"), GameRun.lastMessage());
		assertTrue(SceneManager.getInstance().isCurrent(IslandConnectScene.class));
	}

	@Test
	public void waitsForTheLandArchivesAndReportsAServerStop() {
		NativeConnection.httpState = 1;
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().stream().anyMatch(r -> r.startsWith("requestDownload([land/land_setting.zip")));
		assertTrue(NativeConnection.requests().stream().noneMatch(r -> r.startsWith("connectServer(")));
		NativeConnection.httpState = 0;
		GameRun.frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_SERVER_STOP.ordinal();
		GameRun.frames(3);
		assertEquals(ISFramework.getString("notfound_island_server"), GameRun.lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void loginRefusedFourTimesGivesUp() {
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		GameRun.frames(2);
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN_NG.ordinal();
		GameRun.frames(12);
		long selects = NativeConnection.requests().stream().filter(r -> r.startsWith("characterSelectRequest(")).count();
		assertEquals(4, selects);
		assertEquals(ISFramework.getString("miss_authenticat"), GameRun.lastMessage());
	}

	/** A lost connection on the island shows its message; the activity ended with it open (a new one started in the process), a later loss shows it again. */
	@Test
	public void lostConnectionShowsItsMessageAfterARestartWithItOpen() {
		GameRun.startOnIsland();
		NativeConnection.loginState = LoginState.CONNECTION_DISCONNECT.ordinal();
		GameRun.frames(2);
		assertEquals(ISFramework.getString("conect_is_cuted"), GameRun.lastMessage());
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		GameRun.controller.pause().stop().destroy();
		GameRun.startOnIsland();
		NativeConnection.loginState = LoginState.CONNECTION_DISCONNECT.ordinal();
		GameRun.frames(2);
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A listed server without a port: no connection, the not-found message. */
	@Test
	public void aServerWithoutAPortIsNotConnectedTo() {
		NativeConnection.serverInfos.get(0).port = 0;
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().stream().noneMatch(r -> r.startsWith("connectServer(localhost, 0)") || r.startsWith("authenticate(")));
		assertEquals(ISFramework.getString("notfound_island_server"), GameRun.lastMessage());
	}

	/** A listed server with an empty host (a new string, as the native list makes it): no connection. */
	@Test
	public void aServerWithAnEmptyHostIsNotConnectedTo() {
		NativeConnection.serverInfos.get(0).domain = new String("");
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		assertEquals(NativeConnection.requests().toString(), "closeConnectServer()",
				NativeConnection.requests().get(NativeConnection.requests().size() - 1));
		assertEquals(ISFramework.getString("notfound_island_server"), GameRun.lastMessage());
	}

	/** The land archives fail: one message, not one more every frame. */
	@Test
	public void aFailedDownloadShowsItsMessageOnce() {
		NativeConnection.httpState = 2;
		Robolectric.buildActivity(ISFramework.class).setup();
		GameRun.frames(5);
		assertEquals(ISFramework.getString("miss_downloaded"), GameRun.lastMessage());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}

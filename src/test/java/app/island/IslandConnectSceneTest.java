package app.island;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.AccountManager.LoginState;
import app.skill.ServerInfo;

/** J2: the connect scene finds the island server, connects, authenticates, logs in and moves on. */
@RunWith(RobolectricTestRunner.class)
public class IslandConnectSceneTest {
	@Before
	public void setUp() {
		NativeConnection.requests().clear();
		NativeConnection.httpState = 0;
		NativeConnection.clientDataBinChecknet = -1;
		ServerInfo server = new ServerInfo();
		server.domain = "localhost";
		server.port = 7000;
		server.load = 100;
		NativeConnection.serverInfos.put(0, server);
		RuntimeEnvironment.getApplication().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE).edit()
				.putString("GID", "g1").putString("IID", "i1").commit();
	}

	private static void frames(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void logsInToTheSavedIslandServerAndEntersTheIsland() {
		NativeConnection.loginState = LoginState.CONNECTION_CONNECT.ordinal();
		Robolectric.buildActivity(ISFramework.class).setup();
		frames(5);
		assertTrue(NativeConnection.requests().contains("connectServer(localhost, 7000)"));
		assertTrue(NativeConnection.requests().contains("authenticate(g1, i1)"));
		assertEquals("localhost", ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0)
				.getString("ISLAND_DOMAIN", ""));

		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		frames(2);
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().stream().anyMatch(r -> r.startsWith("characterSelectRequest(")));
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN.ordinal();
		frames(3);
		assertTrue(SceneManager.getInstance().isCurrent(IslandEnterScene.class));
	}

	@Test
	public void failedAuthenticationShowsItsMessage() {
		NativeConnection.loginState = LoginState.CONNECTION_CONNECT.ordinal();
		Robolectric.buildActivity(ISFramework.class).setup();
		frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE_FAIL.ordinal();
		frames(3);
		assertEquals(ISFramework.getString("miss_authenticat"), lastMessage());
		assertTrue(SceneManager.getInstance().isCurrent(IslandConnectScene.class));
	}

	@Test
	public void loginRefusedFourTimesGivesUp() {
		NativeConnection.loginState = LoginState.CONNECTION_CONNECT.ordinal();
		Robolectric.buildActivity(ISFramework.class).setup();
		frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		frames(2);
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN_NG.ordinal();
		frames(12);
		long selects = NativeConnection.requests().stream().filter(r -> r.startsWith("characterSelectRequest(")).count();
		assertEquals(4, selects);
		assertEquals(ISFramework.getString("miss_authenticat"), lastMessage());
	}

	@Test
	public void lostConnectionOnTheIslandShowsItsMessage() {
		NativeConnection.loginState = LoginState.CONNECTION_CONNECT.ordinal();
		Robolectric.buildActivity(ISFramework.class).setup();
		frames(5);
		NativeConnection.loginState = LoginState.CONNECTION_AUTHENTICATE.ordinal();
		frames(2);
		NativeConnection.loginState = LoginState.CONNECTION_LOGIN.ordinal();
		frames(3);
		NativeConnection.loginState = LoginState.CONNECTION_DISCONNECT.ordinal();
		frames(2);
		assertEquals(ISFramework.getString("conect_is_cuted"), lastMessage());
	}
}

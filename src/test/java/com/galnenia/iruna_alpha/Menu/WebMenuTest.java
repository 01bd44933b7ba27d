package com.galnenia.iruna_alpha.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnenia.iruna_alpha.GameRun;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.WebShopScene;
import app.group.GameState;
import app.island.IslandConnectScene;

/**
 * J36: the web pages of the game in a WebView of the root layout. The web shop is reached as the
 * program leads to it (window 71's charge tab). Nothing in the code shows the in-game notice, the
 * login bonus page, the news panel or the shop dialog, so those tests make them on the island and
 * drive them through their own show/update/draw/handleInput, as a host would. Links are handed to
 * the WebView's client; Robolectric's WebView loads nothing, and no outside (browser) link is
 * followed: the code ends the process after starting the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMenuTest {
	/** The top WebView now in the root layout, directly or in a container; null when none. */
	static WebView webViewInRoot() {
		ViewGroup root = ISFramework.getRootLayout();
		for (int i = root.getChildCount() - 1; i >= 0; i--) {
			View child = root.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
					&& ((ViewGroup) child).getChildAt(0) instanceof WebView) {
				return (WebView) ((ViewGroup) child).getChildAt(0);
			}
		}
		return null;
	}

	/** After the web page ends: no WebView is left and the game starts again at the connect scene. */
	static void assertGameRestarted() {
		assertEquals(null, webViewInRoot());
		assertTrue(SceneManager.getInstance().isCurrent(IslandConnectScene.class));
		assertTrue(NativeConnection.requests().toString(),
				NativeConnection.requests().get(0).startsWith("requestDownload([land/land_setting.zip"));
	}

	/** A point inside the button of the message box drawn in this frame that shows the text. */
	static int[] buttonAt(String label) {
		for (String e : NativeGraphics.getFrameLog()) {
			if (e.startsWith("text ") && e.endsWith(" " + label)) {
				String[] xy = e.split(" ")[1].split(",");
				return new int[] { Integer.parseInt(xy[0]) + 2, Integer.parseInt(xy[1]) + 2 };
			}
		}
		throw new AssertionError("no button " + label + " in " + NativeGraphics.getFrameLog());
	}

	/** A link tapped on the page: the WebView hands it to its client, as a device does. */
	static boolean follow(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		return client.shouldOverrideUrlLoading(web, url);
	}

	/** A touch (down or up) in the middle of a part, read by a menu's input before the next frame. */
	static void touchPart(String dat, String part, int action) {
		int[] r = NativeUImanager.partRect(dat, part);
		GameRun.touch(action, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** Presses a button of a menu's open message box (drawn by draw): the menu takes the touch in update. */
	static void pressButton(String label, Runnable draw, Runnable update) {
		draw.run();
		int[] p = buttonAt(label);
		GameRun.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		update.run();
		GameRun.touch(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	static String shopLink(String url) throws Exception {
		return "gotoshop://" + URLEncoder.encode(url, "utf-8");
	}

	/** From the start: the items window (71), its charge tab, the web shop button and "yes". */
	static void openWebShop() {
		GameRun.startOnIsland();
		app.item.ui.SceneManager.changeScene(71);
		GameRun.frames(2);
		GameRun.tap("/ui/item.dat", "se_charge_hit");
		GameRun.frames(2);
		GameRun.tap("/ui/item.dat", "webshop_hit0");
		GameRun.frames(1);
		int[] yes = buttonAt(ISFramework.getString("yes"));
		GameRun.tapAt(yes[0], yes[1]);
		GameRun.frames(3);
	}

	/** Window 71's charge tab → web shop → yes: the shop page is shown; the page's iruna.startGame() ends it. */
	@Test
	public void itemWindowChargeTabOpensTheWebShopAndItsStartGameRestartsTheGame() {
		openWebShop();
		assertTrue(NativeConnection.requests().toString(), NativeConnection.requests().contains("sendChargeItemList()"));
		assertTrue(SceneManager.getInstance().isCurrent(WebShopScene.class));
		assertTrue(ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("IS_PREV_LOGIN_ISLAND", false));
		WebView web = webViewInRoot();
		assertNotNull(web);
		assertEquals("https://android.game-portal.example/shop.php?act=login&l=wv_shop&a=a1&s=i1",
				shadowOf(web).getLastLoadedUrl());

		NativeConnection.requests().clear();
		((ShopView.JavaScriptObject) shadowOf(web).getJavascriptInterface("iruna")).startGame();
		GameRun.frames(4);
		assertGameRestarted();
	}

	/** The back key ends the web shop the same way; the game logs in again on the field, not in the item window. */
	@Test
	public void backKeyLeavesTheWebShop() {
		openWebShop();
		assertNotNull(webViewInRoot());
		assertTrue(ShopView.isActive());

		NativeConnection.requests().clear();
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(4);
		assertFalse(ShopView.isActive());
		assertGameRestarted();
		GameRun.prepareLogin();
		GameRun.logIn();
		assertTrue(SceneManager.getInstance().isCurrent(app.island.IslandEnterScene.class));
		assertEquals(app.item.ui.SceneManager.FIELD, app.item.ui.SceneManager.getSceneId());
		assertFalse(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream().anyMatch(e -> e.startsWith("ssa /ui/item.dat")));
	}

	/** The in-game notice: its own links load in it; a shop link asks first (no keeps the game), then the game leaves for the shop page. */
	@Test
	public void gameNoticeFollowsPageLinksAndAShopLinkAfterConfirming() throws Exception {
		GameRun.startOnIsland();
		final GameNoticeView notice = new GameNoticeView(1);
		notice.show();
		GameRun.frames(1);
		WebView web = webViewInRoot();
		assertEquals("https://news.game-portal.example/information?num=5&platform_code=android",
				shadowOf(web).getLastLoadedUrl());

		assertTrue(follow(web, "https://news.game-portal.example/information?id=7"));
		assertEquals("https://news.game-portal.example/information?id=7", shadowOf(web).getLastLoadedUrl());

		assertTrue(follow(web, shopLink("https://shop.example/item?id=5&x=1")));
		notice.update();
		GameRun.frames(1);
		assertEquals("the page is taken down while the question is open", null, webViewInRoot());
		pressButton(ISFramework.getString("no"), notice::draw, notice::update);
		GameRun.frames(1);
		assertTrue(SceneManager.getInstance().isCurrent(app.island.IslandEnterScene.class));
		follow(webViewInRoot(), shopLink("https://shop.example/item?id=5&x=1"));
		notice.update();
		pressButton(ISFramework.getString("yes"), notice::draw, notice::update);
		GameRun.frames(3);
		assertTrue(notice.isClosed());
		assertTrue(SceneManager.getInstance().isCurrent(WebViewScene.class));
		assertTrue(ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("IS_PREV_LOGIN_ISLAND", false));
		assertEquals("https://shop.example/item?id=5&x=1", shadowOf(webViewInRoot()).getLastLoadedUrl());

		NativeConnection.requests().clear();
		ISFramework.getInstance().onBackPressed();
		GameRun.frames(4);
		assertGameRestarted();
	}

	/** Answering no to an outside link keeps the notice: it comes back with the notice page, and its back button closes it. */
	@Test
	public void gameNoticeOutsideLinkRefusedThenClosed() throws Exception {
		GameRun.startOnIsland();
		final GameNoticeView notice = new GameNoticeView(1);
		notice.show();
		GameRun.frames(1);
		follow(webViewInRoot(), "asobimobrowser://" + URLEncoder.encode(URLEncoder.encode("https://outside.example/a b", "utf-8"), "utf-8"));
		notice.update();
		GameRun.frames(1);
		notice.draw();
		assertTrue(NativeGraphics.getFrameLog().toString(), NativeGraphics.getFrameLog().stream()
				.anyMatch(e -> e.endsWith(" " + ISFramework.getString("menu_button_information_link"))));
		pressButton(ISFramework.getString("no"), notice::draw, notice::update);
		GameRun.frames(1);
		assertEquals("https://news.game-portal.example/information?num=5&platform_code=android",
				shadowOf(webViewInRoot()).getLastLoadedUrl());
		assertTrue(SceneManager.getInstance().isCurrent(app.island.IslandEnterScene.class));

		touchPart("/ui/NoticeView.dat", "close_button_hit", MotionEvent.ACTION_UP);
		notice.handleInput();
		assertTrue(notice.isClosed());
		notice.hide();
		GameRun.frames(1);
		assertEquals(null, webViewInRoot());
	}

	/** The login bonus page: its address from the session's bonus address and the saved ids; a shop link after yes. */
	@Test
	public void loginBonusPageAndItsShopLink() throws Exception {
		GameRun.startOnIsland();
		GameState.loginBonusUrl = "https://bonus.example/login_bonus.php?act=login";
		final LoginBonusMenu bonus = new LoginBonusMenu();
		bonus.show();
		GameRun.frames(1);
		WebView web = webViewInRoot();
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
				.startsWith("https://bonus.example/login_bonus.php?act=login&a=a1&s=i1&d=galnenia&world=1&version="));

		assertTrue(follow(web, shopLink("https://shop.example/bonus")));
		bonus.update();
		pressButton(ISFramework.getString("yes"), bonus::draw, bonus::update);
		GameRun.frames(3);
		assertTrue(bonus.isClosed());
		assertTrue(SceneManager.getInstance().isCurrent(WebViewScene.class));
		assertEquals("https://shop.example/bonus", shadowOf(webViewInRoot()).getLastLoadedUrl());
	}

	/** While a page is loading (the loading indicator is up), a link is dropped. */
	@Test
	public void loginBonusDropsLinksWhilePageLoads() throws Exception {
		GameRun.startOnIsland();
		final LoginBonusMenu bonus = new LoginBonusMenu();
		bonus.showItemExchanger();
		GameRun.frames(1);
		WebView web = webViewInRoot();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&l=item_exchanger"));
		follow(web, "https://bonus.example/next");
		assertEquals("https://bonus.example/next", shadowOf(web).getLastLoadedUrl());
		assertTrue(ISFramework.isLoading());
		follow(web, "https://bonus.example/other");
		assertEquals("https://bonus.example/next", shadowOf(web).getLastLoadedUrl());

		touchPart("/ui/NoticeView.dat", "close_button_hit", MotionEvent.ACTION_UP);
		bonus.handleInput();
		assertTrue(bonus.isClosed());
		bonus.close();
		GameRun.frames(1);
		assertEquals(null, webViewInRoot());
		assertFalse(ISFramework.isLoading());
	}

	/** The news panel goes to the shop page on a shop link without asking. */
	@Test
	public void newsPanelShopLinkGoesStraightToTheShopPage() throws Exception {
		GameRun.startOnIsland();
		NoticeView news = new NoticeView(10, 20, 300, 200);
		news.show();
		GameRun.frames(1);
		WebView web = webViewInRoot();
		assertEquals("http://th.game.example/information?num=5&platform_code=android", shadowOf(web).getLastLoadedUrl());

		follow(web, shopLink("https://shop.example/news"));
		GameRun.frames(3);
		assertTrue(SceneManager.getInstance().isCurrent(WebViewScene.class));
		assertEquals("https://shop.example/news", shadowOf(webViewInRoot()).getLastLoadedUrl());
	}

	/** The shop dialog logs in to the shop site with the saved ids; links are reloaded while no page loads; back closes it. */
	@Test
	public void shopDialogLogsInReloadsLinksAndCloses() {
		GameRun.startOnIsland();
		ShopDialog shop = new ShopDialog();
		shop.show();
		GameRun.frames(1);
		WebView web = webViewInRoot();
		assertEquals("https://th.game-shop.example/shop.php?act=login&a=a1&g=g1&s=i1&d=vendor&p=android&l=direct_shop",
				shadowOf(web).getLastLoadedUrl());

		follow(web, "https://th.game-shop.example/item?id=1");
		assertEquals("https://th.game-shop.example/item?id=1", shadowOf(web).getLastLoadedUrl());
		follow(web, "https://th.game-shop.example/item?id=2");
		assertEquals("https://th.game-shop.example/item?id=1", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://th.game-shop.example/item?id=1");
		assertEquals(1000, ShopDialog.remainingTime);

		touchPart("/ui/NoticeView.dat", "close_button_hit", MotionEvent.ACTION_UP);
		shop.checkCloseButton();
		assertTrue(shop.isCloseRequested());
		shop.hide();
		GameRun.frames(1);
		assertEquals(null, webViewInRoot());
		assertFalse(ISFramework.isLoading());
	}
}

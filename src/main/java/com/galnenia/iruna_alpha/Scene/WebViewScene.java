package com.galnenia.iruna_alpha.Scene;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.ErrorLogger;
import app.game.BaseScene;
import app.input.InputLock;
import app.island.IslandConnectScene;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

/**
 * The scene a shop link of the news, the in-game notice or the login bonus page leads to: the
 * player has left the game, and the page at url fills the screen in a WebView in the root layout,
 * its links followed inside it. The back key ends it: the view is removed and the game starts
 * again through the first scene, IslandConnectScene.
 */
public class WebViewScene extends BaseScene {
	/** 9 from the news and login bonus pages, 3 from the in-game notice; the code reads no more of it. */
	private final int mode;
	private final String url;
	private WebView webView;

	public WebViewScene(int mode, String url) {
		this.mode = mode;
		this.url = url;
	}

	@Override
	public void onEnter() {
		InputLock.consume();
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					webView = new WebView(ISFramework.getInstance());
					webView.setWebViewClient(new WebViewClient());
					webView.getSettings().setJavaScriptEnabled(true);
					ISFramework.getRootLayout().addView(webView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					webView.loadUrl(url);
					webView.requestFocus();
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onUpdate() {
		InputLock.update();
		if (InputLock.isBackPressed()) {
			InputLock.consume();
			close();
			SceneManager.getInstance().changeScene(new IslandConnectScene());
		}
	}

	private void close() {
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ISFramework.getRootLayout().removeView(webView);
					if (webView != null) {
						webView.stopLoading();
						webView.destroy();
						webView = null;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}
}

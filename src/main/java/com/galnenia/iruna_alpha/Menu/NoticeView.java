/*
 * Shows a fixed-size WebView on top of the game screen for news pages or any given URL, together
 * with a native news_log layout whose nine text-slot positions and line height are computed in
 * show(). Each show* method sets the state flags, then builds the layout and WebView on the UI
 * thread if they are missing and attaches the layout to the root view. ViewClient clears the
 * loading flag when a page finishes and handles link taps itself. setText splits plain text into
 * short lines and rescales the sw_point part to match. close() takes the view down and frees the
 * layout file.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.core.AssetPaths;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.R;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.SceneManager;

import java.net.URLDecoder;
import java.util.Vector;

/**
 * The geometry passed to the constructor stays fixed, and every WebView this instance builds uses
 * it.
 */
public class NoticeView extends BaseMenu {
	private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	private WebView webView;
	private LinearLayout layout;
	private int width;
	private int height;
	private int marginLeft;
	private int marginTop;
	private boolean visible;
	private boolean textReady;
	private boolean loading;
	private String url;
	private Vector<String> lines;
	/**
	 * Holds the x and y of each of the nine log_str slots; show() drops the right and bottom
	 * values.
	 */
	private int[][] logPositions = new int[9][2];
	private int lineHeight;

	public NoticeView(int left, int top, int w, int h) {
		this.lines = new Vector<String>();
		this.marginLeft = left;
		this.marginTop = top;
		this.width = w;
		this.height = h;
		this.visible = false;
		this.loading = false;
	}

	/**
	 * Returns the same fixed address as getInfoUrl.
	 */
	private String getNewsUrl() {
		return "http://th.game.example/information?num=5&platform_code=android";
	}

	private String getInfoUrl() {
		return "http://th.game.example/information?num=5&platform_code=android";
	}

	/**
	 * The layout is loaded from raw resources only when both the news and parts data are
	 * non-empty. The icon bitmap is added in either case.
	 */
	public void show() {
		byte[] news = NativeUImanager.readRawResource(R.raw.news_log);
		byte[] parts = NativeUImanager.readRawResource(R.drawable.parts01);
		if ((news.length != 0) && (parts.length != 0)) {
			NativeUImanager.loadSSaFromByte("/ui/news_log.dat", partFiles[0], news, parts, 2.0F);
		}
		byte[] partIcon = NativeUImanager.readRawResource(R.drawable.parts_icon01);
		NativeUImanager.addBmpFromByte("/ui/news_log.dat", partFiles[1], partIcon);

		int[][] tmpLogPositions = new int[9][4];
		tmpLogPositions[0] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str0");
		tmpLogPositions[1] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str1");
		tmpLogPositions[2] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str2");
		tmpLogPositions[3] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str3");
		tmpLogPositions[4] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str4");
		tmpLogPositions[5] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str5");
		tmpLogPositions[6] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str6");
		tmpLogPositions[7] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str7");
		tmpLogPositions[8] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str8");

		for (int i = 0; i < logPositions.length; i++) {
			logPositions[i][0] = tmpLogPositions[i][0];
			logPositions[i][1] = tmpLogPositions[i][1];
		}

		// The line height is the first slot's height plus one ninth. For example, a slot height of
		// 27 gives 27 * 10 / 9 = 30.
		lineHeight = ((tmpLogPositions[0][3] - tmpLogPositions[0][1]) * 10 / 9);
		visible = true;
		textReady = false;
		loading = true;

		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					if ((layout == null) || (webView == null)) {
						layout = new LinearLayout(ISFramework.getInstance());
						layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						webView = new WebView(ISFramework.getInstance());
						webView.setBackgroundColor(0);
						webView.setWebViewClient(new ViewClient());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
						layoutParams.leftMargin = marginLeft;
						layoutParams.topMargin = marginTop;
						webView.setLayoutParams(layoutParams);
						layout.addView(webView);
						webView.getSettings().setJavaScriptEnabled(true);
						String url = getNewsUrl();
						webView.loadUrl(url);
						webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(layout);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
	}

	public void showFrame(int frame) {
		NativeUImanager.gotoFrame("/ui/news_log.dat", frame);
	}

	/**
	 * The URL is stored in a field before posting, and the runnable reads it on the UI thread. A
	 * WebView that already exists is re-added without loading the new URL.
	 */
	public void showUrl(String url) {
		visible = true;
		textReady = false;
		loading = true;
		this.url = url;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					if ((layout == null) || (webView == null)) {
						layout = new LinearLayout(ISFramework.getInstance());
						layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						webView = new WebView(ISFramework.getInstance());
						webView.setBackgroundColor(0);
						webView.setWebViewClient(new ViewClient());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
						layoutParams.leftMargin = marginLeft;
						layoutParams.topMargin = marginTop;
						webView.setLayoutParams(layoutParams);
						layout.addView(webView);
						webView.getSettings().setJavaScriptEnabled(true);
						String tmpUrl = NoticeView.this.url;
						webView.loadUrl(tmpUrl);
						webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(layout);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Same as showUrl, except the color argument becomes the background of a newly built WebView
	 * instead of transparent.
	 */
	public void showUrlWithColor(String url, final int color) {
		visible = true;
		textReady = false;
		loading = true;
		this.url = url;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					if ((layout == null) || (webView == null)) {
						layout = new LinearLayout(ISFramework.getInstance());
						layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						webView = new WebView(ISFramework.getInstance());
						webView.setBackgroundColor(color);
						webView.setWebViewClient(new ViewClient());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
						layoutParams.leftMargin = marginLeft;
						layoutParams.topMargin = marginTop;
						webView.setLayoutParams(layoutParams);
						layout.addView(webView);
						webView.getSettings().setJavaScriptEnabled(true);
						String tmpUrl = NoticeView.this.url;
						webView.loadUrl(tmpUrl);
						webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(layout);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
	}

	public void pause() {
	}

	/**
	 * A 40-character string yields lines of 18, 18 and 4 characters, and sw_point is scaled
	 * vertically by 9 / 3 = 3.0. An empty string still adds one empty line, because the substring
	 * runs before the length check, so the division never sees zero.
	 */
	public void setText(String _text) {
		this.lines.clear();
		this.textReady = true;
		// split the text into lines of at most 18 characters
		while (true) {
			int len = _text.length();
			String str;
			if (18 <= len) {
				str = _text.substring(0, 18);
			}
			else {
				str = _text.substring(0, _text.length());
			}
			this.lines.add(str);

			_text = _text.substring(str.length());
			if (_text.length() <= 0) {
				break;
			}
			else {
				continue;
			}
		}
		NativeUImanager.changeScale("/ui/news_log.dat", "sw_point", 1.0F, 9.0F / lines.size());
	}

	/**
	 * The suffix is appended to the news address and loaded into the current WebView. If no view
	 * exists, the resulting exception is logged.
	 */
	public void loadNewsPage(final String suffix) {
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				String tmpUrl = getNewsUrl() + suffix;
				try {
					webView.loadUrl(tmpUrl);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void loadInfoPage(final String suffix) {
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					String tmpUrl = getInfoUrl() + suffix;
					webView.loadUrl(tmpUrl);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
	}

	public boolean isTextReady() {
		return textReady;
	}

	@Override
	public void unloadResources() {
		NativeUImanager.deleteSsaFile("/ui/news_log.dat");
	}

	/**
	 * The WebView teardown is posted to the UI thread, while the layout file is deleted at once on
	 * the calling thread.
	 */
	@Override
	public void close() {
		visible = false;
		loading = false;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					ISFramework.getRootLayout().removeView(layout);
					if (webView != null) {
						webView.stopLoading();
						webView.clearCache(true);
						webView.clearView();
						ISFramework.getInstance().unregisterForContextMenu(webView);
						webView.destroy();
						webView = null;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
		unloadResources();
	}

	public boolean isLoading() {
		return this.loading;
	}

	public final class ViewClient extends WebViewClient {
		public ViewClient() {
		}

		public void onPageFinished(WebView webView, String url) {
			loading = false;
		}

		/**
		 * Always returns true, so navigation is handled here. If decoding fails, the error is
		 * logged and nothing is opened. In DEBUG mode each URL stage is logged.
		 */
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (AssetPaths.getDebugMode() == 1) {
				Log.i("DEBUG", url);
			}
			try {
				// Unlike the bonus menu, this changes scene straight away, with no confirmation or
				// battle check.
				if (url.startsWith("gotoshop:")) {
					url = url.substring(11);
					if (AssetPaths.getDebugMode() == 1) {
						Log.i("DEBUG", url);
					}
					try {
						url = URLDecoder.decode(url, "utf-8");
					} catch (Exception e) {
						ErrorLogger.log(e);
						return true;
					}
					if (AssetPaths.getDebugMode() == 1) {
						Log.i("DEBUG", url);
					}
					SceneManager.getInstance().changeScene(new WebViewScene(9, url));
					return true;
				}
				// The target is decoded twice, handed to an external VIEW intent, and then the
				// process exits whether or not an activity took the intent.
				if (url.startsWith("asobimobrowser://")) {
					url = url.substring(17);
					String decuri = "";
					try {
						decuri = URLDecoder.decode(url, "utf-8");
						decuri = URLDecoder.decode(decuri, "utf-8");

					} catch (Exception e) {
						ErrorLogger.log(e);
						return true;
					}
					Uri uri = Uri.parse(decuri);
					if (AssetPaths.getDebugMode() == 1) {
						Log.i("DEBUG", decuri);
					}
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					try {
						ISFramework.getInstance().startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					System.exit(0);
					return true;
				}
				// Any other link is loaded into this same view.
				webView.loadUrl(url);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return true;
		}
	}
}

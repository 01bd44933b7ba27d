/*
 * Shows a web page inside the game screen, with a close button and confirmation dialogs, for the
 * bonus page or, through showItemExchanger, the item exchange page. show() or showItemExchanger()
 * resets state, reads the panel geometry from the NoticeView layout and adds a WebView on the UI
 * thread. The game loop then calls update(), draw() and handleInput() each frame. NoticeViewClient
 * catches link taps and turns two special URL schemes into a pending action. update() carries out
 * that action after the dialog is confirmed, and counts down a timer that hides the loading
 * indicator.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import app.group.GameState;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.battle.BattleState;
import com.galnenia.iruna_alpha.session.SessionManager;
import app.ui.party.Painter;
import app.group.MessageDialog;
import app.ui.party.ChatLog;

import java.net.URLDecoder;

public class LoginBonusMenu extends BaseMenu {
	private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	/**
	 * Countdown in the units of FrameTimer.getDeltaTime(); -1 means idle, and onPageFinished
	 * treats -1 as the first page load.
	 */
	public static int bonusCountdown;
	private WebView webView;
	private LinearLayout layout;
	private int width;
	private int height;
	private int marginLeft;
	private int marginTop;
	private boolean active;
	private boolean ready;
	private boolean pageLoading;
	private boolean closed;
	private MessageDialog controller;
	/**
	 * Set when a confirm dialog opens: 1 opens pendingUrl in a WebViewScene, 2 hands it to an
	 * external VIEW intent.
	 */
	private int pendingAction;
	private String pendingUrl;
	private boolean initialized;

	/**
	 * Must run before the view is built, because loadParts fills width, height and the margins
	 * that show() uses. Each call replaces controller with a new dialog, so dialog state from an
	 * earlier showing is dropped.
	 */
	private void resetState() {
		loadParts(2);
		active = true;
		ready = false;
		pageLoading = true;
		closed = false;
		pendingAction = 0;
		controller = new MessageDialog();
		pendingUrl = "";
		initialized = false;
		bonusCountdown = -1;
		controller.close();
		controller.close();
		// update() reads true as "web view is attached". It sets this false after taking the view
		// down for a dialog, and calls show() again when it is false and no dialog is open.
		initialized = true;
	}

	/**
	 * Builds the query from the IID and AID values saved in the IRUNA_ALPHA preferences, which
	 * default to empty strings. Store types 1, 2 and 0 each pick their own channel name, and any
	 * other type keeps the first default.
	 */
	private String buildUrl() {
		SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("IID", "");
		String accountId = prefs.getString("AID", "");
		String channelName = "qme";
		if (AssetPaths.getStoreType() == 1) {
			channelName = "googleplay";
		} else if (AssetPaths.getStoreType() == 2) {
			channelName = "amazon";
		} else if (AssetPaths.getStoreType() == 0) {
			channelName = "galnenia";
		}

		// Stays the fallback if the package lookup throws; otherwise it becomes the numeric
		// versionCode.
		String clientVersion = "9.9.9";
		PackageManager pm = ISFramework.getInstance().getPackageManager();
		try {
			clientVersion = String.valueOf(pm.getPackageInfo(ISFramework.getInstance().getPackageName(), 0).versionCode);
		}
		catch (Exception e) {
		}
		return GameState.loginBonusUrl + "&a=" + accountId + "&s=" + deviceId + "&d=" + channelName + "&world=1&version="
				+ clientVersion;
	}

	/**
	 * Runs on the UI thread because WebView may only be touched there. It builds the layout and
	 * WebView only when one of them is missing, so a kept view is re-added without reloading the
	 * page.
	 */
	public void show() {
		resetState();
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					if ((LoginBonusMenu.this.layout == null) || (LoginBonusMenu.this.webView == null)) {
						LoginBonusMenu.this.layout = new LinearLayout(ISFramework.getInstance());
						LoginBonusMenu.this.layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						LoginBonusMenu.this.webView = new WebView(ISFramework.getInstance());
						LoginBonusMenu.this.webView.setBackgroundColor(0);
						LoginBonusMenu.this.webView.setWebViewClient(new NoticeViewClient());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LoginBonusMenu.this.width, LoginBonusMenu.this.height);
						layoutParams.leftMargin = LoginBonusMenu.this.marginLeft;
						layoutParams.topMargin = LoginBonusMenu.this.marginTop;
						LoginBonusMenu.this.webView.setLayoutParams(layoutParams);
						LoginBonusMenu.this.layout.addView(LoginBonusMenu.this.webView);
						LoginBonusMenu.this.webView.getSettings().setJavaScriptEnabled(true);
						String url = LoginBonusMenu.this.buildUrl();
						LoginBonusMenu.this.webView.loadUrl(url);
						LoginBonusMenu.this.webView.requestFocus();
					}
					// Runs on every call, including when the existing layout is reused.
					ISFramework.getRootLayout().addView(LoginBonusMenu.this.layout);
				}
				catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The bounds from getPartsPosition are read as left, top, right, bottom. Only the y values are
	 * shifted by Painter.getOffsetY(). For example, bounds {40, 100, 680, 500} with offset 20 give
	 * marginLeft 40, marginTop 120, width 640 and height 400.
	 */
	public void loadParts(int frame) {
		NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/NoticeView.dat", partFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/NoticeView.dat", partFiles[1]);
		NativeUImanager.gotoFrame("/ui/NoticeView.dat", frame);

		int[] bounds = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "novice_view_hit");
		int offset = Painter.getOffsetY();
		bounds[1] = bounds[1] + offset;
		bounds[3] = bounds[3] + offset;

		marginLeft = bounds[0];
		marginTop = bounds[1];
		width = bounds[2] - bounds[0];
		height = bounds[3] - bounds[1];
	}

	/**
	 * Same as show() except that the loaded URL carries the extra item_exchanger parameter.
	 */
	public void showItemExchanger() {
		resetState();
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					if ((LoginBonusMenu.this.layout == null) || (LoginBonusMenu.this.webView == null)) {
						LoginBonusMenu.this.layout = new LinearLayout(ISFramework.getInstance());
						LoginBonusMenu.this.layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						LoginBonusMenu.this.webView = new WebView(ISFramework.getInstance());
						LoginBonusMenu.this.webView.setBackgroundColor(0);
						LoginBonusMenu.this.webView.setWebViewClient(new NoticeViewClient());
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LoginBonusMenu.this.width, LoginBonusMenu.this.height);
						layoutParams.leftMargin = LoginBonusMenu.this.marginLeft;
						layoutParams.topMargin = LoginBonusMenu.this.marginTop;
						LoginBonusMenu.this.webView.setLayoutParams(layoutParams);
						LoginBonusMenu.this.layout.addView(LoginBonusMenu.this.webView);
						LoginBonusMenu.this.webView.getSettings().setJavaScriptEnabled(true);
						String url = LoginBonusMenu.this.buildUrl() + "&l=item_exchanger";
						LoginBonusMenu.this.webView.loadUrl(url);
						LoginBonusMenu.this.webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(LoginBonusMenu.this.layout);
				}
				catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Once the dialog finishes, it runs pendingAction, but only for result 0 and only outside
	 * battle. It then closes the dialog.
	 */
	public void update() {
		controller.update();
		if (controller.isFinished()) {
			switch (pendingAction) {
				case 1:
					if (controller.getResult() == 0) {
						if (BattleState.getInstance().isInBattle()) {
							ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
						}
						else {
							SceneManager.getInstance().changeScene(new WebViewScene(9, pendingUrl));
							closed = true;
						}
					}
					break;
				case 2:
					if (controller.getResult() == 0) {
						if (BattleState.getInstance().isInBattle()) {
							ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
						}
						else {
							Uri uri = Uri.parse(pendingUrl);
							Intent intent = new Intent("android.intent.action.VIEW", uri);
							try {
								ISFramework.getInstance().startActivity(intent);
							}
							catch (ActivityNotFoundException ignored) {
							}
							// Ends the process whether or not an activity accepted the intent.
							System.exit(0);
							closed = true;
						}
					}
					break;
			}
			controller.close();
		}

		// An open dialog is drawn by the game renderer, so the WebView is removed and destroyed
		// while the dialog shows. The view is rebuilt through show() once the dialog closes.
		if (!closed) {
			if (controller.isOpen()) {
				if (initialized == true) {
					ISFramework.getInstance().runOnUiThread(new Runnable() {
						public final void run() {
							try {
								ISFramework.getRootLayout().removeView(LoginBonusMenu.this.layout);
								if (LoginBonusMenu.this.webView != null) {
									LoginBonusMenu.this.webView.stopLoading();
									LoginBonusMenu.this.webView.clearCache(true);
									LoginBonusMenu.this.webView.clearView();
									ISFramework.getInstance().unregisterForContextMenu(LoginBonusMenu.this.webView);
									LoginBonusMenu.this.webView.destroy();
									LoginBonusMenu.this.webView = null;
								}
							}
							catch (Exception e) {
								ErrorLogger.log(e);
								e.printStackTrace();
							}
						}
					});
					initialized = false;
				}
			}
			else if (initialized == false) {
				show();
			}
		}

		// If onPageFinished sets 5000 and each frame subtracts a delta of 16, the indicator stays
		// up for 313 frames. When the count reaches 0 or less it is hidden and the countdown goes
		// back to idle.
		if (bonusCountdown > 0) {
			bonusCountdown -= FrameTimer.getDeltaTime();
			if (bonusCountdown <= 0) {
				ISFramework.hideLoading();
				bonusCountdown = -1;
			}
			else if (!ISFramework.isLoading()) {
				ISFramework.showLoading();
			}
		}
	}

	/**
	 * Draws nothing once closed. While the dialog is open only the dialog is drawn, because the
	 * panel would sit under it.
	 */
	public void draw() {
		if (closed) {
			return;
		}
		if (!controller.isOpen()) {
			NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
			Painter.setColor(-1);
			String closeLabel = ISFramework.getString("back");
			int[] position = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "close_button_str");
			// The font size equals the height of the label slot, and the text is centred
			// horizontally. For a slot {100, 50, 300, 80} and a text width of 60, the size is 30
			// and x is 100 + (200 - 60) / 2 = 170.
			int height = position[3] - position[1];
			Painter.setFontSize(height);
			float textWidth = Painter.getStringWidth(closeLabel);
			int offset = (int) ((position[2] - position[0] - textWidth) / 2.0F);
			Painter.drawString(closeLabel, position[0] + offset, position[1]);
		}
		else {
			controller.draw();
		}
	}

	@Override
	public void unloadResources() {
		NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
	}

	/**
	 * The view teardown is queued on the UI thread, while the dialog close, the asset unload and
	 * the loading-indicator reset happen straight away on the calling thread.
	 */
	@Override
	public void close() {
		active = false;
		pageLoading = false;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			public final void run() {
				try {
					ISFramework.getRootLayout().removeView(LoginBonusMenu.this.layout);
					if (LoginBonusMenu.this.webView != null) {
						LoginBonusMenu.this.webView.stopLoading();
						LoginBonusMenu.this.webView.clearCache(true);
						LoginBonusMenu.this.webView.clearView();
						ISFramework.getInstance().unregisterForContextMenu(LoginBonusMenu.this.webView);
						LoginBonusMenu.this.webView.destroy();
						LoginBonusMenu.this.webView = null;
					}
				}
				catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}

		});
		controller.close();
		unloadResources();
		if (ISFramework.isLoading()) {
			ISFramework.hideLoading();
			bonusCountdown = -1;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * touchEventNames holds pairs: index i is compared with the part name and index i + 1 with the
	 * event "UP". The loop therefore steps by 2 through count entries.
	 */
	public void handleInput() {
		int count = NativeUImanager.collectTouchEvents("/ui/NoticeView.dat");
		for (int i = 0; i < count; i += 2) {
			String type = NativeUImanager.touchEventNames[i];
			String name = NativeUImanager.touchEventNames[(i + 1)];

			if ((name.equals("UP")) && (type.equals("close_button_hit"))) {
				closed = true;
			}
		}

		if (controller.isOpen()) {
			controller.handleTouch();
		}
	}

	public final class NoticeViewClient extends WebViewClient {
		public NoticeViewClient() {
		}

		/**
		 * The first finished page starts a 5000-unit countdown. A later page that finishes while
		 * the loading indicator is up sets the countdown to 1, so the next update() hides the
		 * indicator.
		 */
		public void onPageFinished(WebView webView, String url) {
			pageLoading = false;
			if (bonusCountdown == -1) {
				bonusCountdown = 5000;
			}
			else if (ISFramework.isLoading()) {
				bonusCountdown = 1;
			}
		}

		/**
		 * Always returns true, so the WebView never follows a link on its own. Links are blocked
		 * in battle or while SessionManager is busy. Otherwise the loading indicator is shown, and
		 * a special scheme opens a confirm dialog while any other URL is loaded into the same
		 * view.
		 */
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			try {
				if (BattleState.getInstance().isInBattle()) {
					ChatLog.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
					return true;
				}
				SessionManager.update();
				if (SessionManager.isBusy()) {
					return true;
				}
				ISFramework.showLoading();
				if (url.startsWith("gotoshop:")) {
					String target = url.substring(11);
					String decoded = URLDecoder.decode(target, "utf-8");
					pendingUrl = decoded;
					controller.close();
					controller.close();
					controller.showConfirm(new String[] { ISFramework.getString("online_web"), ISFramework.getString("Are_you_sure"), "" },
							ISFramework.getString("yes"), ISFramework.getString("no"));
					pendingAction = 1;
				}
				else if (url.startsWith("asobimobrowser://")) {
					String target = url.substring(17);
					String decoded = URLDecoder.decode(target, "utf-8");
					// This scheme's target is URL-decoded twice, so "%253A" becomes "%3A" and then
					// ":".
					decoded = URLDecoder.decode(decoded, "utf-8");
					Uri uri = Uri.parse(decoded);
					pendingUrl = decoded;
					controller.close();
					controller.close();
					controller.showConfirm(new String[] { ISFramework.getString("menu_button_information_link"),
							ISFramework.getString("Are_you_sure"), "" }, ISFramework.getString("yes"), ISFramework.getString("no"));
					pendingAction = 2;
				}
				else {
					webView.loadUrl(url);
				}
			}
			catch (Exception e) {
				ErrorLogger.log(e);
			}
			return true;
		}
	}
}

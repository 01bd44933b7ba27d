/*
 * Shows a notice page in an Android WebView laid over a natively drawn notice frame, and turns
 * special links in that page into confirmation dialogs that lead to an in-game web scene or to an
 * external browser. show and showUrl build the container and WebView on the UI thread, placed and
 * sized from the bounds of the "novice_view_hit" part, and add them to the root layout; hide and
 * update remove and destroy them again. Each frame the caller runs update, handleInput and draw:
 * while the confirmation dialog is open the WebView is detached so the dialog can be drawn, and
 * once the dialog closes update calls show to rebuild it. pendingAction carries the kind of link
 * clicked in NoticeViewClient over to update, which acts on the dialog's answer. Fields are
 * written both on the game thread and inside UI-thread Runnables.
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

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import app.group.GameState;
import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.SceneManager;
import app.core.AssetPaths;
import game.battle.PlayerActor;
import com.galnenia.iruna_alpha.battle.BattleState;
import app.group.MessageDialog;
import app.ui.party.ChatLog;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.session.SessionManager;

import java.net.URLDecoder;

public class GameNoticeView extends BaseMenu {
	/**
	 * Set as soon as show or showUrl queues the attach, even though the view is added later on the
	 * UI thread; update clears it when it queues the detach.
	 */
	private boolean attached;
	/**
	 * Set by the close button or by a confirmed link; draw then draws nothing and update stops
	 * re-showing the WebView.
	 */
	private boolean closed;
	/**
	 * Hit rectangle of the "novice_view_hit" part; these four values become the WebView's size and
	 * left/top margins.
	 */
	private int hitHeight;
	private int hitLeft;
	private int hitTop;
	private int hitWidth;
	private boolean loaded;
	private boolean loadingPage;
	private MessageDialog menu;
	private LinearLayout container;
	/**
	 * 0 means no link is waiting, 1 a "gotoshop:" link for the in-game web scene, 2 a
	 * browser-scheme link for an external browser.
	 */
	private int pendingAction;
	/**
	 * Index 0 is the parts file loaded with the layout at scale 2.0, index 1 the bitmap file added
	 * to it.
	 */
	private static final String[] partFiles;

	private boolean shown;
	private String url;
	private WebView webView;

	static {
		partFiles = (new String[] { "/ui/parts01.dat",
				"/ui/parts_icon01.dat" });
	}

	public GameNoticeView(int frame) {
		this.loadLayout(frame);
		// Bounds come back as left, top, right, bottom; for 10, 20, 110, 220 the WebView becomes
		// 100 wide and 200 high at margin 10, 20.
		int[] hitBounds = NativeUImanager.getPartsPosition(
				"/ui/NoticeView.dat", "novice_view_hit");
		this.hitLeft = hitBounds[0];
		this.hitTop = hitBounds[1];
		this.hitWidth = (hitBounds[2] - hitBounds[0]);
		this.hitHeight = (hitBounds[3] - hitBounds[1]);
		this.shown = false;
		this.loadingPage = false;
		this.closed = false;
		this.menu = new MessageDialog();
		this.url = "";
		this.attached = false;
		this.pendingAction = 0;
	}

	private String getNoticeUrl() {
		return "https://news.game-portal.example/information?num=5&platform_code=android";
	}

	/**
	 * Resets the view state, then queues the view building; the dialog is closed before the view
	 * appears.
	 */
	public void show() {
		this.shown = true;
		this.loaded = false;
		this.loadingPage = true;
		this.closed = false;
		this.pendingAction = 0;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// An existing container and WebView are only re-added to the root layout; a
					// new pair is built and loads the notice URL only when one of them is null.
					if ((GameNoticeView.this.container == null)
							|| (GameNoticeView.this.webView == null)) {
						GameNoticeView.this.container = new LinearLayout(ISFramework
								.getInstance());
						GameNoticeView.this.container
								.setLayoutParams(new ViewGroup.LayoutParams(-1,
										-1));
						GameNoticeView.this.webView = new WebView(
								ISFramework.getInstance());
						// Colour 0 is fully transparent, so the native frame shows behind the
						// page.
						GameNoticeView.this.webView.setBackgroundColor(0);
						GameNoticeView.this.webView
								.setWebViewClient(new NoticeViewClient());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								GameNoticeView.this.hitWidth,
								GameNoticeView.this.hitHeight);
						params.leftMargin = GameNoticeView.this.hitLeft;
						params.topMargin = GameNoticeView.this.hitTop;
						GameNoticeView.this.webView.setLayoutParams(params);
						GameNoticeView.this.container
								.addView(GameNoticeView.this.webView);
						GameNoticeView.this.webView.getSettings()
								.setJavaScriptEnabled(true);
						String noticeUrl = getNoticeUrl();
						GameNoticeView.this.webView.loadUrl(noticeUrl);
						GameNoticeView.this.webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(GameNoticeView.this.container);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
		this.menu.close();
		this.menu.close();
		this.attached = true;
	}

	/**
	 * The layout must be loaded before the bitmap file is added and before jumping to the given
	 * frame.
	 */
	public void loadLayout(int frame) {
		NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/NoticeView.dat",
				partFiles[0], 2.0F);
		NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/NoticeView.dat",
				partFiles[1]);
		NativeUImanager.gotoFrame("/ui/NoticeView.dat", frame);
	}

	public final class NoticeViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// loadingPage is true from show or showUrl until a page finishes loading.
			GameNoticeView.this.loadingPage = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			if (AssetPaths.getDebugMode() == 1) {
				Log.i("DEBUG", url);
			}
			try {
				if (BattleState.getInstance().isInBattle()) {
					ChatLog.getInstance().addMessage(8, 0,
							ISFramework.getString("cant_logout_when_fight"));
				} else {
					SessionManager.update();
					if (!SessionManager.isBusy()) {
						String title;
						String body;
						if (url.startsWith("gotoshop:")) {

							title = url.substring(11);
							if (AssetPaths.getDebugMode() == 1) {
								Log.i("DEBUG", title);
							}
							body = URLDecoder.decode(title, "utf-8");
							if (AssetPaths.getDebugMode() == 1) {
								Log.i("DEBUG", body);
							}
							// The decoded target is kept in url until update acts on the dialog
							// result.
							GameNoticeView.this.url = body;
							GameNoticeView.this.menu.close();
							GameNoticeView.this.menu.close();
							String[] msg = new String[] {
									ISFramework.getString("online_web"),
									ISFramework.getString("Are_you_sure"), "" };
							GameNoticeView.this.menu.showConfirm(msg,
									ISFramework.getString("yes"),
									ISFramework.getString("no"));
							GameNoticeView.this.pendingAction = 1;
						} else if (url.startsWith("asobimobrowser://")) {
							// Strips the 17-character scheme prefix and URL-decodes twice, so a
							// doubly escaped target such as %2541 becomes %41 and then A.
							title = URLDecoder.decode(url.substring(17), "utf-8");
							body = URLDecoder.decode(title, "utf-8");
							Uri.parse(body);
							if (AssetPaths.getDebugMode() == 1) {
								Log.i("DEBUG", body);
							}
							GameNoticeView.this.url = body;
							GameNoticeView.this.menu.close();
							GameNoticeView.this.menu.close();
							String [] msg = new String[] {
									ISFramework.getString("menu_button_information_link"),
									ISFramework.getString("Are_you_sure"), "" };
							GameNoticeView.this.menu.showConfirm(msg,
									ISFramework.getString("yes"),
									ISFramework.getString("no"));
							GameNoticeView.this.pendingAction = 2;
						} else {
							webview.loadUrl(url);
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * The notice URL already carries a query string, so query should begin with "&". If the
	 * WebView has been destroyed, the exception is logged and nothing loads.
	 */
	public void loadPage(final String query) {
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String noticeUrl = getNoticeUrl();
					noticeUrl = noticeUrl + query;
					GameNoticeView.this.webView.loadUrl(noticeUrl);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs the dialog each frame; once it is finished, result 0 is treated as the answer that
	 * confirms the stored link.
	 */
	public void update() {
		this.menu.update();
		if (this.menu.isFinished()) {
			switch (this.pendingAction) {
			case 1:
				if (this.menu.getResult() == 0) {
					// Battle is checked again here because it may have started while the dialog
					// was open.
					if (BattleState.getInstance().isInBattle()) {
						ChatLog.getInstance().addMessage(8, 0,
								ISFramework.getString("cant_logout_when_fight"));
					} else {
						// The previous login is saved before the scene switch to the web scene for
						// the stored URL.
						PlayerActor.getInstance().savePrevLogin();
						SceneManager.getInstance().changeScene(
								new WebViewScene(3, this.url));
						this.closed = true;
					}

				}
				break;
			case 2:
				if (this.menu.getResult() == 0) {
					if (BattleState.getInstance().isInBattle()) {
						ChatLog.getInstance().addMessage(8, 0,
								ISFramework.getString("cant_logout_when_fight"));
					} else {
						// Opens the stored URL with a VIEW intent; if no activity can handle it
						// the error is ignored, and the process exits either way.
						Uri uri = Uri.parse(this.url);
						Intent intent = new Intent("android.intent.action.VIEW", uri);
						try {
							ISFramework.getInstance().startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
						System.exit(0);
						this.closed = true;
					}
				}
				break;
			}
			this.menu.close();
		}

		// While the dialog is open the WebView is detached once, guarded by attached; after it
		// closes the unattached view is rebuilt through show, which builds a new WebView because
		// the old one was set to null.
		if (!this.closed) {
			if (this.menu.isOpen()) {
				if (this.attached) {
					ISFramework.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								ISFramework.getRootLayout()
										.removeView(
												GameNoticeView.this.container);

								if (GameNoticeView.this.webView != null) {
									GameNoticeView.this.webView.stopLoading();
									GameNoticeView.this.webView
											.clearCache(true);
									GameNoticeView.this.webView.clearView();
									ISFramework.getInstance()
											.unregisterForContextMenu(
													GameNoticeView.this.webView);
									GameNoticeView.this.webView.destroy();
									GameNoticeView.this.webView = null;
								}
							} catch (Exception e) {
								ErrorLogger.log(e);
								e.printStackTrace();
							}
						}
					});
					this.attached = false;
				}
			} else if (!this.attached) {
				show();
			}
		}
	}

	/**
	 * Clearing both references on the game thread makes the Runnable always build a fresh WebView
	 * that loads getBaseUrl plus urlSuffix instead of the notice URL.
	 */
	public void showUrl(final String urlSuffix) {
		this.shown = true;
		this.loaded = false;
		this.loadingPage = true;
		this.closed = false;
		this.pendingAction = 0;
		this.webView = null;
		this.container = null;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if ((GameNoticeView.this.container == null)
							|| (GameNoticeView.this.webView == null)) {
						GameNoticeView.this.container = new LinearLayout(ISFramework
								.getInstance());
						GameNoticeView.this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
						GameNoticeView.this.webView = new WebView(ISFramework
								.getInstance());
						GameNoticeView.this.webView.setBackgroundColor(0);
						GameNoticeView.this.webView.setWebViewClient(new NoticeViewClient());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								GameNoticeView.this.hitWidth,
								GameNoticeView.this.hitHeight);
						params.leftMargin = GameNoticeView.this.hitLeft;
						params.topMargin = GameNoticeView.this.hitTop;
						GameNoticeView.this.webView.setLayoutParams(params);
						GameNoticeView.this.container.addView(GameNoticeView.this.webView);
						GameNoticeView.this.webView.getSettings().setJavaScriptEnabled(true);
						String baseUrl = getBaseUrl();
						GameNoticeView.this.webView.loadUrl(baseUrl + urlSuffix);
						GameNoticeView.this.webView.requestFocus();
					}
					ISFramework.getRootLayout().addView(GameNoticeView.this.container);
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
		this.menu.close();
		this.menu.close();
		this.attached = true;
	}

	/**
	 * The frame and its labels are drawn only while no dialog is open; otherwise only the dialog
	 * is drawn.
	 */
	public void draw() {
		if (this.closed) {
			return;
		}
		if (!this.menu.isOpen()) {
			NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
			Painter.setColor(-1);
			Painter.drawPartText(ISFramework.getString("back"), "/ui/NoticeView.dat",
					"close_button_center");
			// Labels for the top and old buttons appear only when noticeFlag is 1; a noticeState
			// other than 1 or 2 leaves the top button unlabelled.
			if (GameState.noticeFlag == 1) {
				String label = null;
				switch (GameState.noticeState) {
				case 1:
					label = "notice_top";
					Painter.drawPartText(ISFramework
							.getString(label), "/ui/NoticeView.dat",
							"top_button_center");
					break;
				case 2:
					label = "notice_list";
					Painter.drawPartText(ISFramework
							.getString(label), "/ui/NoticeView.dat",
							"top_button_center");
					break;
				}
				Painter.drawPartText(ISFramework.getString("notice_old"),
						"/ui/NoticeView.dat", "old_button_center");
			}
		} else {
			this.menu.draw();
			return;
		}
	}

	/**
	 * Only "UP" actions count: the close button marks the view closed, the top button reloads with
	 * "&num=5" appended, the old button reloads the plain notice URL, and any other part is
	 * skipped.
	 */
	public void handleInput() {
		// touch events come as pairs of part name and action
		int num = NativeUImanager.collectTouchEvents("/ui/NoticeView.dat");
		for (int i = 0; i < num; i += 2) {
			String str = NativeUImanager.touchEventNames[i];
			String action = NativeUImanager.touchEventNames[i + 1];
			if (action.equals("UP")) {
				if (str.equals("close_button_hit")) {
					this.closed = true;
				} else {
					String urlSuffix = null;
					if (str.equals("top_button_hit")) {
						urlSuffix = "&num=5";
					} else if (str.equals("old_button_hit")) {
						urlSuffix = "";
					} else {
						continue;
					}
					loadPage(urlSuffix);
				}
			}
		}

		// Dialog touches are handled after the notice buttons, in the same frame.
		if (this.menu.isOpen()) {
			this.menu.handleTouch();
		}
	}

	@Override
	public void unload() {
		NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
	}

	@Override
	public void hide() {
		this.shown = false;
		this.loadingPage = false;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ISFramework.getRootLayout().removeView(
							GameNoticeView.this.container);
					if (GameNoticeView.this.webView != null) {
						GameNoticeView.this.webView.stopLoading();
						GameNoticeView.this.webView.clearCache(true);
						GameNoticeView.this.webView.clearView();
						ISFramework.getInstance().unregisterForContextMenu(
								GameNoticeView.this.webView);
						GameNoticeView.this.webView.destroy();
						GameNoticeView.this.webView = null;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});

		unload();
		this.menu.close();
	}

	public boolean isAttached() {
		return this.attached;
	}

	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * Root address that showUrl prefixes to its suffix.
	 */
	public String getBaseUrl() {
		String baseUrl = "https://news.game-portal.example/";
		return baseUrl;
	}
}

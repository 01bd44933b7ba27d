/*
 * Shows a shop login page in a WebView laid over a rectangle taken from the native
 * "/ui/NoticeView.dat" layout, and draws that layout's back button around it. show() must run
 * first: initialize() loads the frame and fills the margin and size fields, and only then does the
 * queued UI-thread task build the WebView with them. Per frame the caller runs updateTimer(),
 * drawCloseButton() and checkCloseButton(), then polls isCloseRequested() before calling hide().
 * The static remainingTime is shared between the page client, updateTimer() and hide() to decide
 * when the loading indicator goes away.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.core.AssetPaths;
import app.core.ErrorLogger;
import app.core.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.ui.party.Painter;
import com.galnenia.iruna_alpha.session.SessionManager;

public class ShopDialog
{
	/**
	 * Index 0 is loaded as the layout's part file at scale 2.0 and index 1 is added as its bitmap
	 * file, both in loadFrame().
	 */
	private static final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat"
	};

	private static String loginUrl;
	/**
	 * Runs once at class load, so the server type read here fixes the host for the whole process:
	 * type 1 selects the test host and any other value selects the other host.
	 */
	static
	{
		loginUrl = "https://";
		if (AssetPaths.getServerType() == 1)
		{
			loginUrl += "th.test.game-shop.example";
		}
		else
		{
			loginUrl += "th.game-shop.example";
		}
		loginUrl += "/shop.php?act=login";
	}

	private LinearLayout container;
	private WebView webView;
	private boolean visible;
	private boolean loading;
	private boolean closeRequested;
	private int marginLeft;
	private int marginTop;
	private int width;
	private int height;

	// Countdown while the progress indicator is shown; -1 when inactive
	public static int remainingTime;

	public final class NoticeViewClient
		extends WebViewClient
	{
		/**
		 * Always returns true, so the WebView never follows a link itself; the URL is loaded by
		 * hand only when the session is not busy, otherwise the navigation is dropped, and an
		 * exception also drops it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				SessionManager.update();
				if (!SessionManager.isBusy())
				{
					ISFramework.showLoading();
					view.loadUrl(url);
				}
				return true;
			}
			catch (Exception e)
			{
				return true;
			}
		}
		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			loading = false;
			// A first finished page starts a 1000-unit countdown for updateTimer(); a later page
			// with the indicator still shown gets 1, so the next updateTimer() hides it.
			if (ShopDialog.remainingTime == -1)
				ShopDialog.remainingTime = 1000;
			else if (ISFramework.isLoading())
				ShopDialog.remainingTime = 1;
		}
	}

	/**
	 * Resets per-show state; remainingTime -1 tells onPageFinished() that no countdown has started
	 * yet.
	 */
	private void initialize()
	{
		loadFrame(1);
		visible = true;
		loading = true;
		closeRequested = false;
		remainingTime = -1;
	}

	/**
	 * Store type 2 reads the ID from the "AMA_ID" key instead of "GID"; types 0, 1 and 2 each set
	 * their own d value, and any other type keeps "qme". Missing preference entries become empty
	 * query values.
	 */
	private String buildLoginUrl()
	{
		SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		String key = "GID";
		if (AssetPaths.getStoreType() == 2)
			key = "AMA_ID";
		String g = prefs.getString(key, "");
		String s = prefs.getString("IID", "");
		String a = prefs.getString("AID", "");
		String d = "qme";
		if (AssetPaths.getStoreType() == 1)
			d = "googleplay";
		else if (AssetPaths.getStoreType() == 2)
			d = "amazon";
		else if (AssetPaths.getStoreType() == 0)
			d = "vendor";
		return loginUrl + "&a=" + a + "&g=" + g + "&s=" + s + "&d=" + d + "&p=android&l=direct_shop";
	}

	public void show()
	{
		initialize();
		ISFramework.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Both views are rebuilt if either is missing; hide() nulls only webView, so
					// every show after a hide builds a new pair.
					if (container == null || webView == null)
					{
						container = new LinearLayout(ISFramework.getInstance());
						container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						webView = new WebView(ISFramework.getInstance());
						webView.setBackgroundColor(0);
						webView.setWebViewClient(new ShopDialog.NoticeViewClient());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
						lp.leftMargin = marginLeft;
						lp.topMargin = marginTop;
						webView.setLayoutParams(lp);
						container.addView(webView);
						webView.getSettings().setJavaScriptEnabled(true);
						String url = buildLoginUrl();
						webView.loadUrl(url);
						webView.requestFocus();
					}
					// The container is added to the root layout on every show, whether it was just
					// built or reused.
					ISFramework.getRootLayout().addView(container);
				}
				catch (Exception e)
				{
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * i is the frame number of the notice layout; the hit part's position at that frame gives the
	 * WebView's margins and size.
	 */
	public void loadFrame(int i)
	{
		NativeUImanager.loadSsaFileB(AssetPaths.basePath, "/ui/NoticeView.dat", partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(AssetPaths.basePath, "/ui/NoticeView.dat", partFiles[1]);
		NativeUImanager.gotoFrame("/ui/NoticeView.dat", i);
		int[] position = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "novice_view_hit");
		// Only the vertical bounds are shifted, so height stays the same; e.g. {10, 20, 310, 220}
		// with offset 5 gives marginTop 25, width 300, height 200.
		position[1] += Painter.getOffsetY();
		position[3] += Painter.getOffsetY();
		marginLeft = position[0];
		marginTop = position[1];
		width = (position[2] - position[0]);
		height = (position[3] - position[1]);
	}

	public void updateTimer()
	{
		// Runs only while a countdown is active (positive); reaching zero or below hides the
		// indicator and marks the countdown inactive with -1, otherwise the indicator is shown
		// again if something has hidden it.
		if (remainingTime > 0)
		{
			remainingTime -= FrameTimer.getDeltaTime();
			if (remainingTime <= 0)
			{
				ISFramework.hideLoading();
				remainingTime = -1;
			}
			else if (!ISFramework.isLoading())
				ISFramework.showLoading();
		}
	}

	public void drawCloseButton()
	{
		// Once close is requested the layout and label are no longer drawn.
		if (closeRequested)
			return;

		String text;
		int beginHeight;
		int endHeight;
		int beginWidth;
		// This local height shadows the field, so drawing never changes the WebView size.
		int height;
		int px;

		NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
		Painter.setColor(-1);
		text = ISFramework.getString("back");
		int[] position = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "close_button_str");
		beginHeight = position[1];
		endHeight = position[3];
		height = endHeight - beginHeight;
		beginWidth = position[0];
		px = position[2];
		// The font size equals the label part's height, so the text fills the part vertically.
		Painter.setFontSize(height);
		// Centres the label horizontally: left 100, right 300 and text width 60 give x = 100 +
		// (200 - 60) / 2 = 170.
		position[0] += (int)((px - beginWidth - Painter.getStringWidth(text)) / 2.0f);
		Painter.drawString(text, position[0], position[1]);
	}

	public void checkCloseButton()
	{
		int buttonCount = NativeUImanager.collectTouchEvents("/ui/NoticeView.dat");
		// Touch event names come in pairs, so the count covers both entries of each event and the
		// loop steps by two.
		for (int i = 0; i < buttonCount; i += 2)
		{
			String clickPart = NativeUImanager.touchEventNames[i + 0];
			String releasePart = NativeUImanager.touchEventNames[i + 1];
			// Only a release counts, so pressing the button and sliding off does not close the
			// dialog.
			if (releasePart.equals("UP"))
			{
				if (clickPart.equals("close_button_hit"))
				{
					closeRequested = true;
				}
			}
		}
	}

	public void deleteNoticeFile()
	{
		NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
	}

	public void hide()
	{
		// The flags change at once on the calling thread, while the view teardown below is queued
		// to the UI thread.
		visible = false;
		loading = false;
		ISFramework.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The container is detached but kept; only the WebView is destroyed and
					// cleared, so show() rebuilds both.
					ISFramework.getRootLayout().removeView(container);
					if (webView != null)
					{
						webView.stopLoading();
						webView.clearCache(true);
						webView.clearView();
						ISFramework.getInstance().unregisterForContextMenu(webView);
						webView.destroy();
						webView = null;
					}
				}
				catch (Exception e)
				{
					ErrorLogger.log(e);
					e.printStackTrace();
				}
			}
		});
		// Unless hide() is called on the UI thread, the native layout may be deleted before the
		// queued teardown runs.
		deleteNoticeFile();
		if (ISFramework.isLoading())
		{
			ISFramework.hideLoading();
			remainingTime = -1;
		}
	}

	/**
	 * Stays true until the next show() calls initialize().
	 */
	public boolean isCloseRequested()
	{
		return closeRequested;
	}
}

/*
 * Presents a shop page filling the whole screen and keeps a static active flag that all instances
 * share and callers read through isActive(). show() sets the flag and queues a ShopViewShowTask
 * that fills the package-private container, webView and layout fields. The page can clear the flag
 * through JavaScriptObject.startGame(), and hide() clears it and destroys the WebView.
 */
package com.galnenia.iruna_alpha.Menu;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;

public class ShopView extends BaseMenu
{
	LinearLayout container;

	int marginLeft;
	int marginTop;
	int width;
	int height;
	WebView webView;

	private static boolean active;

	private static void resetActive()
	{
		active = false;
	}

	@Override
	public void onClose() {}

	public class JavaScriptObject {
		@JavascriptInterface
		public void startGame() {
			ShopView.resetActive();
		}
	}

	/** Shows the shop page over the whole screen; active stays true until hide() or the page's startGame(). */
	public void show()
	{
		active = true;
		width = height = ViewGroup.LayoutParams.MATCH_PARENT;
		ShopViewShowTask task = new ShopViewShowTask();
		task.view = this;
		ISFramework.getInstance().runOnUiThread(task);
	}

	public static boolean isActive()
	{
		return active;
	}

	@Override
	public void hide()
	{
		// The flag clears at once, and onClose() runs on the calling thread, possibly before the
		// queued removal.
		active = false;
		ISFramework.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The container is kept, so the next show() reuses it with a new WebView.
					ISFramework.getRootLayout().removeView(container);
					if (webView != null)
					{
						webView.clearCache(true);
						webView.clearView();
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
		onClose();
	}

}

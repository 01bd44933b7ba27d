/*
 * Builds the shop WebView for a ShopView on the UI thread and attaches its container to the root
 * layout. The view field must be set before run(), as ShopView.show() does. A new pair is built
 * only when the container or WebView is missing. The page gets two stored preference values as
 * query parameters, and a JavaScriptObject is exposed to it so the page can clear the shop's
 * active flag.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.core.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;

class ShopViewShowTask implements Runnable
{
	ShopView view;

	@Override
	public void run()
	{
		try
		{
			if (view.container == null || view.webView == null)
			{
				SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
				// Missing preference entries become empty query values.
				String s = prefs.getString("IID", "");
				String a = prefs.getString("AID", "");
				view.container = new LinearLayout(ISFramework.getInstance());
				view.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.webView = new WebView(ISFramework.getInstance());
				view.webView.setWebViewClient(new WebViewClient());
				view.container.addView(view.webView);
				view.webView.getSettings().setJavaScriptEnabled(true);
				// The server selector is fixed, so the default branch is always taken
				switch (5)
				{
				case 0:
					view.webView.loadUrl("https://android.game-portal.example/shop.php?act=login&l=wv_shop&a=" + a + "&s=" + s);
					break;

				case 1:
					view.webView.loadUrl("https://game-shop.example/shop.php?act=login&l=wv_shop&a=" + a + "&s=" + s);
					break;

				default:
					view.webView.loadUrl("https://android.game-portal.example/shop.php?act=login&l=wv_shop&a=" + a + "&s=" + s);
					break;
				}
				// Width and height come from show(), which sets both to MATCH_PARENT; the margins
				// are never assigned in ShopView, so they stay at 0.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.width, view.height);
				lp.leftMargin = view.marginLeft;
				lp.topMargin = view.marginTop;
				view.webView.setLayoutParams(lp);
				view.webView.requestFocus();
				ShopView.JavaScriptObject javasc = view.new JavaScriptObject();
				// The page reaches startGame() through this name, as iruna.startGame().
				view.webView.addJavascriptInterface(javasc, "iruna");
			}
			// The container is added on every run, whether it was just built or reused.
			ISFramework.getRootLayout().addView(view.container);
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
			e.printStackTrace();
		}
	}
}

/*
 * Keeps MainActivity2.currentUrl equal to the address the WebView shows.
 */
package com.obdeno.leha;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Opens links in the same WebView and keeps the page address.
public class HomeWebViewClient extends WebViewClient {
	private MainActivity2 activity;

	public HomeWebViewClient(MainActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		activity.currentUrl = url;
		// Returning true tells the WebView the load is handled here, so it neither hands the link
		// to another app nor loads it twice.
		return true;
	}

	// Called for every page the WebView shows, going back included.
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		activity.currentUrl = url;
	}
}

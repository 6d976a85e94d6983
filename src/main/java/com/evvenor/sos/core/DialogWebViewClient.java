/*
 * Makes a WebView visible when its page finishes loading, so a view hidden during the load appears
 * only once it has content; the context passed in is not kept.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a dialog's WebView, hidden while loading, once its page has finished loading.
 */
public class DialogWebViewClient extends WebViewClient {

	public DialogWebViewClient(Context context) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.setVisibility(View.VISIBLE);
	}
}

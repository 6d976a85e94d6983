/*
 * Shadows WebView so that loadUrl records the URL as the plain shadow does, then posts
 * onPageFinished to the main looper; tests see the callback only after idling.
 */
package com.evvenor.sos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The test host's part: like the platform's WebView, a loaded page reports back to the client
 * set at that time, later on the main looper.
 */
@Implements(WebView.class)
public class LoadingWebViewShadow extends ShadowWebView {

	@RealObject
	private WebView realWebView;

	@Implementation
	@Override
	protected void loadUrl(final String url) {
		super.loadUrl(url);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The client is read when the post runs, not when loadUrl was called; with no
				// client set, nothing is reported.
				WebViewClient client = shadowOf(realWebView).getWebViewClient();
				if (client != null) {
					client.onPageFinished(realWebView, url);
				}
			}
		});
	}
}

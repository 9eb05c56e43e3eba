// Stand-in for the ad SDK's rich-media (MRAID) renderer (plain): a FrameLayout holding a WebView
// that loads the rich-media URL and runs injected script. Lifecycle calls are logged.
package com.tencent.ads.plugin;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class BaseMraidAdView extends FrameLayout {
	private static final String TAG = "BaseMraidAdView";

	public enum ActiveType {
		SCREEN_LIGTH, SCREEN_LOCK
	}

	private final WebView mWebView;

	public BaseMraidAdView(Context context, final RichMediaAdView host) {
		super(context);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "page finished: " + url);
				host.onRichMediaPageLoaded();
			}
		});
		addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void loadRichAdUrl(String url) {
		Log.d(TAG, "load " + url);
		mWebView.loadUrl(url);
	}

	/** May be called from any thread; the script runs on the view's thread. */
	public void injectJavaScript(final String script) {
		Log.d(TAG, "inject " + script);
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.evaluateJavascript(script, null);
			}
		});
	}

	public void onVideoDurationChanged(int seconds) {
		Log.d(TAG, "video duration " + seconds + " s");
	}

	public void onApplicationBecomeActive(ActiveType type) {
		Log.d(TAG, "active " + type);
	}

	public void onApplicationResignActive(ActiveType type) {
		Log.d(TAG, "resign active " + type);
	}

	public void onLandingPageClosed() {
		Log.d(TAG, "landing page closed");
	}

	/** Also takes the layer out of its parent, which its host leaves to it. */
	public void destroy() {
		Log.d(TAG, "destroy");
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		mWebView.destroy();
	}
}

// Stand-in for the ad SDK's in-app landing page (plain): a WebView with a close button over the
// Activity's content. It calls the AdPageListener as it opens and closes and times the page load
// in the AdQuality it is given.
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.service.AdQuality;

public class AdPage {
	private static final String TAG = "AdPage";
	private Context mContext;
	private AdPageListener mListener;
	private AdItem mAdItem;
	private AdQuality mAdQuality;
	private FrameLayout mLayout;
	private WebView mWebView;

	public AdPage(Context context, AdPageListener listener, AdItem adItem) {
		mContext = context;
		mListener = listener;
		mAdItem = adItem;
	}

	public void attachToCurrentActivity() {
		Context context = mContext;
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		if (!(context instanceof Activity) || hasLandingView()) {
			Log.d(TAG, "no activity to attach to, or already shown: " + mContext);
			return;
		}
		mListener.onLandingViewWillPresent();
		Activity activity = (Activity) context;
		mLayout = new FrameLayout(activity);
		mLayout.setBackgroundColor(Color.WHITE);
		mWebView = new WebView(activity);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "page finished: " + url);
				if (mAdQuality != null) {
					mAdQuality.endLoadLp();
				}
			}
		});
		mLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.onCloseButtonClicked();
				closeLandingView();
			}
		});
		mLayout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Log.d(TAG, "landing page shown for oid " + (mAdItem != null ? mAdItem.getOid() : 0));
		mListener.onLandingViewPresented();
	}

	public void setQuality(AdQuality adQuality) {
		mAdQuality = adQuality;
	}

	public AdQuality getAdQuality() {
		return mAdQuality;
	}

	public void loadWebView(String url) {
		if (mWebView == null) {
			return;
		}
		Log.d(TAG, "load " + url);
		if (mAdQuality != null) {
			mAdQuality.startLoadLp();
		}
		mWebView.loadUrl(url);
	}

	public boolean hasLandingView() {
		return mLayout != null && mLayout.getParent() != null;
	}

	public void closeLandingView() {
		if (!hasLandingView()) {
			return;
		}
		mListener.onLandingViewWillClose();
		((ViewGroup) mLayout.getParent()).removeView(mLayout);
		mWebView.destroy();
		Log.d(TAG, "landing page closed");
		mListener.onLandingViewClosed();
	}
}

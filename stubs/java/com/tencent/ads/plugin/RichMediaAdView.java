// Stand-in for the ad SDK's rich-media host interface: what the rich page may ask of the ad view.
package com.tencent.ads.plugin;

import com.tencent.ads.js.AdJsCallback;

public interface RichMediaAdView {
	String getParams();

	float getVideoPlayedProgress();

	void pause();

	void resume();

	void shareToWXFriend(String title, String subtitle, String articleUrl, String imgUrl, AdJsCallback callback);

	void shareToWXTimeLine(String title, String subtitle, String articleUrl, String imgUrl, AdJsCallback callback);

	void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl, boolean needRefresh, AdJsCallback callback);

	String getUserKey();

	void onH5StageReady();

	void viewMore(String url);

	void removeRichAd();

	void setObjectViewable(int uiNumber, boolean viewable);

	void richMediaViewPing();

	void getUrlsForVids(String[] vids, String callback);

	void onH5SkipAd();

	void cancelSplashAdCountdown();

	void onRichMediaPageLoaded();
}

// Stand-in for the ad SDK's share handler interface; the app supplies it.
package com.tencent.ads.view;

import android.app.Activity;

public interface AdServiceHandler {
	void shareToWXFriend(Activity activity, String title, String subtitle, String articleUrl, String imgUrl, AdServiceListener listener);

	void shareToWXTimeLine(Activity activity, String title, String subtitle, String articleUrl, String imgUrl, AdServiceListener listener);

	void showSharePanel(Activity activity, String title, String subtitle, String articleUrl, String imgUrl, boolean needRefresh, AdServiceListener listener);
}

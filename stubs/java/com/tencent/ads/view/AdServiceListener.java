// Stand-in for the ad SDK's share-result listener; the default handling only logs the result.
package com.tencent.ads.view;

import android.util.Log;

public class AdServiceListener {
	public boolean handleShareResponse(ShareAction action, ShareItem shareContent) {
		Log.d("AdServiceListener", "share response: " + action + " " + shareContent);
		return true;
	}
}

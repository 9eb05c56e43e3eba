// Stand-in for the ad SDK's cookie store (plain: logs).
package com.tencent.ads.service;

import android.util.Log;

public class AdCookie {
	private static AdCookie sInstance;

	public static synchronized AdCookie getInstance() {
		if (sInstance == null) {
			sInstance = new AdCookie();
		}
		return sInstance;
	}

	public void initCookie() {
		Log.d("AdCookie", "init");
	}

	public void saveCookie() {
		Log.d("AdCookie", "save");
	}
}

// Stand-in for the ad SDK's background ad loader (plain: logs).
package com.tencent.ads.service;

import android.util.Log;

public class LoadService {
	private static LoadService sInstance;

	public static synchronized LoadService getInstance() {
		if (sInstance == null) {
			sInstance = new LoadService();
		}
		return sInstance;
	}

	public void stop() {
		Log.d("LoadService", "stop");
	}
}

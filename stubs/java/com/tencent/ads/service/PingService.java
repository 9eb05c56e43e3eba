// Stand-in for the ad SDK's ping sender (plain: the pings themselves are logged by AdPing).
package com.tencent.ads.service;

import android.util.Log;

public class PingService {
	private static PingService sInstance;

	public static synchronized PingService getInstance() {
		if (sInstance == null) {
			sInstance = new PingService();
		}
		return sInstance;
	}

	public void start() {
		Log.d("PingService", "start");
	}
}

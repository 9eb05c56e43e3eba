// Stand-in for the ad SDK's server-side ad config (plain values).
package com.tencent.ads.service;

import android.util.Log;

public class AdConfig {
	private static AdConfig sInstance;
	private long mLastAdPlayTime;

	public static synchronized AdConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AdConfig();
		}
		return sInstance;
	}

	public void update() {
		Log.d("AdConfig", "update");
	}

	public boolean isUseDownloaderSDK() {
		return false;
	}

	public boolean isTestUser() {
		return false;
	}

	public boolean isFullScreen() {
		return false;
	}

	public boolean isOpenSkip() {
		return true;
	}

	public boolean isOpenCache() {
		return false;
	}

	public boolean isOpenClick() {
		return true;
	}

	/** Seconds into an item before its detail button shows. */
	public int getClickShowTime() {
		return 1;
	}

	public int getAdaptor() {
		return 0;
	}

	/** Skip threshold: the skip control shows for main videos shorter than this, in seconds. */
	public int getDuration() {
		return 600;
	}

	public void updateLastAdPlayTime() {
		mLastAdPlayTime = System.currentTimeMillis();
	}
}

// Stand-in for the ad SDK's ad store (plain): keeps the device value, holds no preloads.
package com.tencent.ads.service;

import com.tencent.ads.data.LoadAdItem;
import com.tencent.ads.view.AdRequest;

public class AdStore {
	private static AdStore sInstance;
	private String mDevice;

	public static synchronized AdStore getInstance() {
		if (sInstance == null) {
			sInstance = new AdStore();
		}
		return sInstance;
	}

	public void setDevice(String device) {
		mDevice = device;
	}

	public boolean hasPreLoadAd(AdRequest adRequest) {
		return false;
	}

	public LoadAdItem getPreLoadAd(AdRequest adRequest) {
		return null;
	}

	public boolean isOS() {
		return false;
	}
}

// Stand-in for the ad SDK's play-history controller: play times per order id and counts, in memory.
package com.tencent.ads.service;

import java.util.HashMap;
import java.util.Map;

public class AppConfigController {
	private static AppConfigController sInstance;
	private final Map<Long, Long> mPlayedTimes = new HashMap<Long, Long>();
	private int mAdPlayedAmount;
	private long mAdPlayedLastTime;

	public static synchronized AppConfigController getInstance() {
		if (sInstance == null) {
			sInstance = new AppConfigController();
		}
		return sInstance;
	}

	public synchronized long getAdPlayedTime(long oid) {
		Long time = mPlayedTimes.get(oid);
		return time != null ? time : 0;
	}

	public synchronized void setAdPlayedTime(long oid) {
		mPlayedTimes.put(oid, System.currentTimeMillis());
	}

	public synchronized void addAdPlayedAmount() {
		mAdPlayedAmount++;
	}

	public synchronized void setAdPlayedLastTime() {
		mAdPlayedLastTime = System.currentTimeMillis();
	}
}

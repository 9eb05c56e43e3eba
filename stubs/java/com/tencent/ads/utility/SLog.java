// Stand-in for the ad SDK's log helper: android.util.Log while enabled (AdSetting.enableAdLog).
package com.tencent.ads.utility;

import android.util.Log;

public class SLog {
	private static final String TAG = "AdSdk";
	public static boolean enableLog = false;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (enableLog) {
			Log.d(tag, msg);
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (enableLog) {
			Log.v(tag, msg);
		}
	}
}

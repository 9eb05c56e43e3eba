// Stand-in for the ad SDK's ping reports: each ping is logged (tag "AdPing") instead of sent.
package com.tencent.ads.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

import android.util.Log;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.view.AdRequest;

public class AdPing {
	private static final String TAG = "AdPing";

	public static void doExceptionPing(Throwable e, String where) {
		Log.w(TAG, "exception in " + where, e);
	}

	/** Click parameters: the item's lcount and the response type. */
	public static Map<String, String> getClickMap(AdResponse response, int lcount) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("lcount", String.valueOf(lcount));
		map.put("type", String.valueOf(response.getType()));
		return map;
	}

	public static void doClickPing(String url) {
		Log.d(TAG, "click " + url);
	}

	public static void doClickPing(String[] reportClickItems, boolean isClick) {
		for (String item : reportClickItems) {
			Log.d(TAG, "click report " + item);
		}
	}

	public static void doEmptyPing(AdResponse response, AdItem item) {
		Log.d(TAG, "empty oid=" + item.getOid() + " lcount=" + item.getLcount());
	}

	public static void handlePing(AdResponse response, int index, int position, boolean isImpression, boolean isLastFrame) {
		AdItem item = response.getAdItemArray()[index];
		Log.d(TAG, (isImpression ? "impression" : isLastFrame ? "last frame" : "progress") + " oid=" + item.getOid()
				+ " lcount=" + item.getLcount() + " position=" + position);
	}

	public static void doStepPing200(AdItem firstItem, AdResponse response, int code) {
		Log.d(TAG, "step 200 code=" + code + " oid=" + (firstItem != null ? firstItem.getOid() : 0));
	}

	public static void doStepPing100(AdRequest request, int code) {
		Log.d(TAG, "step 100 code=" + code + " vid=" + request.getVid());
	}

	public static void doMonitorPing(AdMonitor monitor) {
		try {
			Log.d(TAG, "monitor " + monitor.toJsonObject());
		} catch (JSONException e) {
			doExceptionPing(e, "doMonitorPing");
		}
	}
}

// Stand-in for the ad SDK's ad service (plain): answers each request on a background thread from
// a JSON ad list, by default the classpath resource /stubdata/ads.json, or the file named by the
// system property "ads.list". The entry for the request's ad type becomes the response.
package com.tencent.ads.service;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

public class AdService {
	private static final String TAG = "AdService";
	public static final String LIST_PROPERTY = "ads.list";
	private static AdService sInstance;
	private AdLoad mCurrentLoad;

	public static synchronized AdService getInstance() {
		if (sInstance == null) {
			sInstance = new AdService();
		}
		return sInstance;
	}

	public ErrorCode checkPlayModeForAd(AdRequest adRequest) {
		return null;
	}

	public ErrorCode preCheckAppConfig() {
		return null;
	}

	public void doRequest(final AdLoad adLoad) {
		mCurrentLoad = adLoad;
		new Thread(new Runnable() {
			public void run() {
				AdRequest request = adLoad.getAdRequest();
				AdResponse response = null;
				try {
					JSONObject entry = readAdList().optJSONObject(String.valueOf(request.getAdType()));
					if (entry != null && entry.optJSONArray("items") != null && entry.getJSONArray("items").length() > 0) {
						response = new AdResponse(request.getAdType(), entry);
					}
				} catch (Exception e) {
					Log.w(TAG, "ad list unreadable", e);
				}
				Log.d(TAG, "answer " + request + ": " + (response == null ? "none" : response.getAdItemArray().length + " items"));
				if (response == null) {
					adLoad.getRequestListener().onFailed(new ErrorCode(101, "no ad for this vid."));
				} else {
					request.setAdResponse(response);
					adLoad.getRequestListener().onResponse(response);
				}
			}
		}, TAG).start();
	}

	public void cancelRequest() {
		if (mCurrentLoad != null) {
			Log.d(TAG, "cancel " + mCurrentLoad.getAdRequest());
			mCurrentLoad.cancel();
		}
	}

	/** The ad list: an object keyed by ad type, each entry holding the response fields and "items". */
	public static JSONObject readAdList() throws IOException, JSONException {
		String path = System.getProperty(LIST_PROPERTY);
		InputStream in = path != null ? new FileInputStream(path) : AdService.class.getResourceAsStream("/stubdata/ads.json");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}
}

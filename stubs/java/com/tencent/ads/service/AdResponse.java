// Stand-in for the ad SDK's ad response, read from one ad type's entry of the stand-in ad list.
package com.tencent.ads.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.ads.data.AdItem;

public class AdResponse {
	private int type;
	private int videoDuration;
	private String adFlag;
	private String isVip;
	private AdItem[] adItemArray;

	AdResponse(int type, JSONObject entry) throws JSONException {
		this.type = type;
		videoDuration = entry.optInt("videoDuration");
		adFlag = entry.optString("adFlag", "0");
		isVip = entry.optString("isVip", "0");
		JSONArray items = entry.getJSONArray("items");
		adItemArray = new AdItem[items.length()];
		for (int i = 0; i < adItemArray.length; i++) {
			adItemArray[i] = new AdItem(items.getJSONObject(i));
		}
	}

	public AdItem[] getAdItemArray() {
		return adItemArray;
	}

	public void setAdItemArray(AdItem[] adItemArray) {
		this.adItemArray = adItemArray;
	}

	public int getType() {
		return type;
	}

	/** Duration of the main video, in seconds. */
	public int getVideoDuration() {
		return videoDuration;
	}

	public String getAdFlag() {
		return adFlag;
	}

	public String getIsVip() {
		return isVip;
	}
}

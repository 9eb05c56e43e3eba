// Stand-in for the ad SDK's app-download data of a download-type ad.
package com.tencent.ads.data;

import org.json.JSONObject;

public class DownloadItem {
	private String pname;
	private String apkUrl;
	private String h5Url;

	public DownloadItem(JSONObject json) {
		pname = json.optString("pname");
		apkUrl = json.optString("apkUrl");
		h5Url = json.optString("h5Url");
	}

	public String getPname() {
		return pname;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getH5Url() {
		return h5Url;
	}
}

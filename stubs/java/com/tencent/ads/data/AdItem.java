// Stand-in for the ad SDK's ad item: one ad of a response, read from an entry of the stand-in ad list.
package com.tencent.ads.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.graphics.Bitmap;

public class AdItem {
	private long oid;
	private String vid;
	private String type;
	private int duration;
	private int lcount;
	private AdVideoItem adVideoItem;
	private String clickUrl;
	private String clickTextDesc;
	private boolean clicked;
	private String openUrlType;
	private DownloadItem downloadItem;
	private String richMediaUrl;
	private String controlParams;
	private int imageWidth;
	private int imageHeight;
	private String[] reportClickItems;

	public AdItem(JSONObject json) {
		oid = json.optLong("oid");
		vid = json.optString("vid");
		type = json.optString("type");
		duration = json.optInt("duration");
		JSONArray urls = json.optJSONArray("urls");
		if (urls != null) {
			ArrayList<String> urlList = new ArrayList<String>();
			for (int i = 0; i < urls.length(); i++) {
				urlList.add(urls.optString(i));
			}
			adVideoItem = new AdVideoItem(json.optBoolean("streaming"), urlList, duration);
		}
		clickUrl = json.optString("clickUrl", null);
		clickTextDesc = json.optString("clickText");
		clicked = json.optBoolean("clickable", true);
		openUrlType = json.optString("openUrlType", "0");
		if (json.has("download")) {
			downloadItem = new DownloadItem(json.optJSONObject("download"));
		}
		richMediaUrl = json.optString("richMediaUrl");
		controlParams = json.optString("controlParams");
		imageWidth = json.optInt("imageWidth");
		imageHeight = json.optInt("imageHeight");
		JSONArray reports = json.optJSONArray("reportClickItems");
		reportClickItems = new String[reports != null ? reports.length() : 0];
		for (int i = 0; i < reportClickItems.length; i++) {
			reportClickItems[i] = reports.optString(i);
		}
	}

	public long getOid() {
		return oid;
	}

	public String getVid() {
		return vid;
	}

	public String getType() {
		return type;
	}

	public int getDuration() {
		return duration;
	}

	public int getLcount() {
		return lcount;
	}

	public void setLcount(int lcount) {
		this.lcount = lcount;
	}

	public AdVideoItem getAdVideoItem() {
		return adVideoItem;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getClickTextDesc() {
		return clickTextDesc;
	}

	public boolean isClicked() {
		return clicked;
	}

	public String getOpenUrlType() {
		return openUrlType;
	}

	public boolean isDownload() {
		return downloadItem != null;
	}

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public boolean isRichMediaAd() {
		return richMediaUrl.length() > 0;
	}

	public String getRichMediaUrl() {
		return richMediaUrl;
	}

	public String getControlParams() {
		return controlParams;
	}

	/**
	 * The pause image: a plain placeholder, solid amber (unlike the red close button and a dark
	 * video frame), of the size the ad list gives; null when it gives none.
	 */
	public Bitmap getPauseAdImage() {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return null;
		}
		Bitmap image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFFFFB300);
		return image;
	}

	public String[] getReportClickItems() {
		return reportClickItems;
	}
}

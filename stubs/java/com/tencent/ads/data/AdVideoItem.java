// Stand-in for the ad SDK's video item: what the player plays for one ad.
package com.tencent.ads.data;

import java.util.ArrayList;

public class AdVideoItem {
	private boolean isStreaming;
	private ArrayList<String> urlList;
	private int duration;

	public AdVideoItem(boolean isStreaming, ArrayList<String> urlList, int duration) {
		this.isStreaming = isStreaming;
		this.urlList = urlList;
		this.duration = duration;
	}

	public boolean isStreaming() {
		return isStreaming;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	/** Duration in ms. */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "AdVideoItem[" + urlList + ", " + duration + " ms]";
	}
}

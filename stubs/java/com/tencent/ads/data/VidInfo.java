// Stand-in for the ad SDK's vid resolver: play URLs for vids, read from the stand-in ad list.
package com.tencent.ads.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tencent.ads.service.AdService;
import com.tencent.ads.view.AdRequest;

public class VidInfo {
	private ArrayList<UrlItem> urlItemList = new ArrayList<UrlItem>();

	public VidInfo(AdRequest adRequest, String vids) throws Exception {
		List<String> wanted = Arrays.asList(vids.split("\\|"));
		JSONObject list = AdService.readAdList();
		for (Iterator<String> keys = list.keys(); keys.hasNext();) {
			JSONArray items = list.getJSONObject(keys.next()).optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				AdItem item = new AdItem(items.getJSONObject(i));
				if (wanted.contains(item.getVid()) && item.getAdVideoItem() != null) {
					urlItemList.add(new UrlItem(item.getVid(), item.getAdVideoItem().getUrlList()));
				}
			}
		}
	}

	public ArrayList<UrlItem> getUrlItemList() {
		return urlItemList;
	}

	public static class UrlItem {
		private String vid;
		private ArrayList<String> urlList;

		UrlItem(String vid, ArrayList<String> urlList) {
			this.vid = vid;
			this.urlList = urlList;
		}

		public String getVid() {
			return vid;
		}

		public ArrayList<String> getUrlList() {
			return urlList;
		}
	}
}

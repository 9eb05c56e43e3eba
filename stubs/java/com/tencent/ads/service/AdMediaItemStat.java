// Stand-in for the ad SDK's per-item play statistics, reported in the monitor ping.
package com.tencent.ads.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMediaItemStat {
	private final String vid;
	private final long oid;
	private int videopt;
	private long videott;
	private final List<AdQuality> qualities = new ArrayList<AdQuality>();

	public AdMediaItemStat(String vid, long oid) {
		this.vid = vid;
		this.oid = oid;
	}

	public void addItem(AdQuality adQuality) {
		qualities.add(adQuality);
	}

	/** Played position in ms. */
	public void setVideopt(int videopt) {
		this.videopt = videopt;
	}

	/** Elapsed ms since the item started loading. */
	public void setVideott(long videott) {
		this.videott = videott;
	}

	JSONObject toJsonObject() throws JSONException {
		JSONArray quality = new JSONArray();
		for (AdQuality q : qualities) {
			quality.put(q.toJsonObject());
		}
		return new JSONObject().put("vid", vid).put("oid", oid).put("videopt", videopt).put("videott", videott).put("quality", quality);
	}
}

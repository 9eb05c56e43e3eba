// Stand-in for the ad SDK's per-request monitor report; AdPing.doMonitorPing logs it.
package com.tencent.ads.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.ads.view.ErrorCode;

public class AdMonitor {
	private int pu;
	private String requestId;
	private int adType;
	private int tpid;
	private long startReqTime;
	private long startFbt;
	private long fbt;
	private int currentAdIndex;
	private boolean isskip;
	private ErrorCode errorCode;
	private List<String> oids = new ArrayList<String>();
	private AdMediaItemStat[] adQualityArray;

	public void init() {
		startReqTime = System.currentTimeMillis();
		startFbt = 0;
		fbt = 0;
		currentAdIndex = 0;
		isskip = false;
		errorCode = null;
		oids.clear();
		adQualityArray = null;
	}

	public void setPu(int pu) {
		this.pu = pu;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setStartReqTime(long startReqTime) {
		this.startReqTime = startReqTime;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setTpid(int tpid) {
		this.tpid = tpid;
	}

	public void addOid(String oid) {
		oids.add(oid);
	}

	public void setAdQualityArray(AdMediaItemStat[] adQualityArray) {
		this.adQualityArray = adQualityArray;
	}

	public void setStartFbt() {
		startFbt = System.currentTimeMillis();
	}

	/** First-buffer time: from setStartFbt until the ad is prepared. */
	public void setFbt() {
		fbt = startFbt > 0 ? System.currentTimeMillis() - startFbt : 0;
	}

	public void setCurrentAdIndex(int currentAdIndex) {
		this.currentAdIndex = currentAdIndex;
	}

	public void setIsskip(boolean isskip) {
		this.isskip = isskip;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	JSONObject toJsonObject() throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; adQualityArray != null && i < adQualityArray.length; i++) {
			items.put(adQualityArray[i] != null ? adQualityArray[i].toJsonObject() : JSONObject.NULL);
		}
		return new JSONObject().put("requestid", requestId).put("adtype", adType).put("pu", pu).put("tpid", tpid)
				.put("reqtime", startReqTime).put("fbt", fbt).put("index", currentAdIndex).put("isskip", isskip)
				.put("errorcode", errorCode != null ? errorCode.getCode() : 0).put("oids", new JSONArray(oids)).put("items", items);
	}
}

// Stand-in for the ad SDK's ad request: what the player asks for, and what the ad service records on it.
package com.tencent.ads.view;

import java.util.UUID;

import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdResponse;

public class AdRequest {
	private String vid;
	private String cid;
	private int adType;
	private int pu;
	private int tpid;
	private String dtype;
	private String requestId = UUID.randomUUID().toString().replace("-", "");
	private AdListener adListener;
	private AdMonitor adMonitor = new AdMonitor();
	private AdResponse adResponse;
	private boolean livewRequested;

	public AdRequest(String vid, String cid, int adType) {
		this.vid = vid;
		this.cid = cid;
		this.adType = adType;
	}

	public String getVid() {
		return vid;
	}

	public int getAdType() {
		return adType;
	}

	/** User type; 2 is a Hollywood VIP. */
	public void setPu(int pu) {
		this.pu = pu;
	}

	public int getPu() {
		return pu;
	}

	public int getTpid() {
		return tpid;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdMonitor getAdMonitor() {
		return adMonitor;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	/** Set by the ad service once the live request has been answered. */
	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
		this.livewRequested = true;
	}

	public boolean isLivewRequested() {
		return livewRequested;
	}

	@Override
	public String toString() {
		return "AdRequest[vid=" + vid + ", cid=" + cid + ", adType=" + adType + ", pu=" + pu + ", dtype=" + dtype + "]";
	}
}

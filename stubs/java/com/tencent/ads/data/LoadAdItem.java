// Stand-in for the ad SDK's preloaded result (the stand-in AdStore keeps no preloads).
package com.tencent.ads.data;

import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

public class LoadAdItem {
	private final AdRequest adRequest;
	private final AdResponse adResponse;
	private final ErrorCode errorCode;

	public LoadAdItem(AdRequest adRequest, AdResponse adResponse, ErrorCode errorCode) {
		this.adRequest = adRequest;
		this.adResponse = adResponse;
		this.errorCode = errorCode;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}

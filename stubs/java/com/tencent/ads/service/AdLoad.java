// Stand-in for the ad SDK's single ad request run by AdService.
package com.tencent.ads.service;

import com.tencent.ads.view.AdRequest;

public class AdLoad {
	private final AdRequest adRequest;
	private AdRequestListener requestListener;
	private volatile boolean canceled;

	public AdLoad(AdRequest adRequest) {
		this.adRequest = adRequest;
	}

	public void setRequestListener(AdRequestListener requestListener) {
		this.requestListener = requestListener;
	}

	AdRequest getAdRequest() {
		return adRequest;
	}

	AdRequestListener getRequestListener() {
		return requestListener;
	}

	void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}

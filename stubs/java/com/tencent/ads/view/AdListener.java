// Stand-in for the ad SDK's player callback interface; the host player implements it.
package com.tencent.ads.view;

import com.tencent.ads.data.AdVideoItem;

public interface AdListener {
	String getDevice();

	/** The player's position in ms across the whole ad sequence; polled off the UI thread. */
	int reportPlayPosition();

	void onReceiveAd(AdVideoItem[] adVideoItems, int type);

	void onFailed(ErrorCode errorCode);

	void onLandingViewWillPresent();

	void onLandingViewPresented();

	void onLandingViewClosed();

	void onReturnClicked();

	void onFullScreenClicked();

	void onSkipAdClicked();

	void onPauseAdApplied();

	void onResumeAdApplied();

	void onIvbDestoryed();

	void onForceSkipAd();
}

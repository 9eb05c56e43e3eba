// Stand-in for the ad SDK's landing-page callback interface; AdView implements it.
package com.tencent.ads.view;

public interface AdPageListener {
	void onCloseButtonClicked();

	void onLandingViewWillPresent();

	void onLandingViewPresented();

	void onLandingViewWillClose();

	void onLandingViewClosed();
}

// Stand-in for the ad SDK's app-side ad settings (plain values; -99 means unset).
package com.tencent.ads.service;

import com.tencent.ads.view.AdServiceHandler;

public class AppAdConfig {
	private static AppAdConfig sInstance;
	private int mOpenLandingPageWay = 1;
	private boolean mShouldWarnerHaveAd = false;
	private int mMaxSameAdInterval = -99;
	private int mMaxAdAmount = -99;

	public static synchronized AppAdConfig getInstance() {
		if (sInstance == null) {
			sInstance = new AppAdConfig();
		}
		return sInstance;
	}

	public AdServiceHandler getAdServiceHandler() {
		return null;
	}

	/** 0: the system browser; otherwise the in-app landing page. */
	public int getOpenLandingPageWay() {
		return mOpenLandingPageWay;
	}

	public void setOpenLandingPageWay(int way) {
		mOpenLandingPageWay = way;
	}

	public boolean isShowReturn() {
		return true;
	}

	public boolean isShowVolume() {
		return true;
	}

	public boolean isShowFullScrn() {
		return true;
	}

	public boolean isShowAdDetailButton() {
		return true;
	}

	public boolean isShowDetail() {
		return true;
	}

	public boolean useFullSrcnClickable() {
		return false;
	}

	public boolean isSupportFullscreenClick() {
		return false;
	}

	public boolean shouldWarnerHaveAd() {
		return mShouldWarnerHaveAd;
	}

	public void setShouldWarnerHaveAd(boolean shouldWarnerHaveAd) {
		mShouldWarnerHaveAd = shouldWarnerHaveAd;
	}

	public int getAdDetailShowTime() {
		return -99;
	}

	public boolean isShowCountDown() {
		return true;
	}

	public boolean isShowSkip() {
		return true;
	}

	public int getSkipAdThreshold() {
		return -99;
	}

	/** Seconds before the same ad may play again. */
	public int getMaxSameAdInterval() {
		return mMaxSameAdInterval;
	}

	public void setMaxSameAdInterval(int seconds) {
		mMaxSameAdInterval = seconds;
	}

	public int getMaxAdAmount() {
		return mMaxAdAmount;
	}

	public void setMaxAdAmount(int amount) {
		mMaxAdAmount = amount;
	}
}

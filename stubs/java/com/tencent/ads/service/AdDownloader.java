// Stand-in for the ad SDK's app downloader (plain): app status from the PackageManager, no
// downloader installed here, so an SDK download always fails.
package com.tencent.ads.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.ads.data.DownloadItem;

public class AdDownloader {
	public enum AppAndDownloaderStatus {
		AppReady, AppNotReady, AppNotReadyDownloaderReady, AppNotReadyDownloaderNotReady
	}

	public enum DownloadWith {
		APK, H5
	}

	private static boolean sUseDownloaderSDK;
	private final DownloadItem mItem;
	private Context mContext;
	private int mAdType;
	private String mClickUrl;

	public AdDownloader(DownloadItem item) {
		mItem = item;
	}

	public static void setUseDownloaderSDK(boolean useDownloaderSDK) {
		sUseDownloaderSDK = useDownloaderSDK;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void setVia(int adType, String clickUrl) {
		mAdType = adType;
		mClickUrl = clickUrl;
	}

	public AppAndDownloaderStatus checkAppAndDownloaderStatus(Context context) {
		try {
			context.getPackageManager().getPackageInfo(mItem.getPname(), 0);
			return AppAndDownloaderStatus.AppReady;
		} catch (PackageManager.NameNotFoundException e) {
			return AppAndDownloaderStatus.AppNotReadyDownloaderNotReady;
		}
	}

	public String getPname() {
		return mItem.getPname();
	}

	/** With no downloader here a new one would be needed, so a failed launch goes to the H5 page. */
	public boolean isNeedNewDownloaderVersion() {
		return true;
	}

	public String getJumpUrl(DownloadWith with) {
		return with == DownloadWith.APK ? mItem.getApkUrl() : mItem.getH5Url();
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("pname", mItem.getPname());
		bundle.putString("url", mItem.getApkUrl());
		bundle.putInt("adtype", mAdType);
		bundle.putString("via", mClickUrl);
		return bundle;
	}

	public static void DownloadViaSDK(Bundle bundle, Context context) throws Exception {
		throw new Exception("no downloader SDK here: " + bundle.getString("pname"));
	}

	@Override
	public String toString() {
		return "AdDownloader[pname=" + mItem.getPname() + ", apk=" + mItem.getApkUrl() + ", h5=" + mItem.getH5Url() + ", via=" + mAdType + " " + mClickUrl + "]";
	}
}

package com.tencent.qqlive.mediaplayer.playmanager;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;

import java.util.Map;

/**
 * Plain stand-in for the TV video-info request (its server can't be had). It answers at once: the
 * listener gets onPlayInfoData(size, result) with an xml built from the request (its vid is the record
 * id, which for an online play is the vid), whose download type is the "dltype" param (1, MP4, when
 * the request names none). It knows no file size: 0.
 */
public class TVPlayManager {
	private static final String TAG = "TVPlayManager";
	private IPlayListener mListener = null;

	public void setPlayListener(IPlayListener listener) {
		mListener = listener;
	}

	public void setCookie(String cookie) {
		Log.d(TAG, "cookie: " + cookie);
	}

	public void setOpenApi(String appid, String secret, String openid, String openkey) {
		Log.d(TAG, "open api: " + appid + ", " + openid);
	}

	public int startOnlineOrOfflinePlay(int playId, String localPath, String definition, String recordId,
			boolean bDownload, boolean isReplace, String headers, Map<String, String> params) {
		String type = params == null ? null : params.get("dltype");
		final int downloadType = TextUtils.isEmpty(type) ? 1 : Integer.parseInt(type);
		final String xml = "<root><vid>" + recordId + "</vid><definition>" + definition + "</definition><dltype>"
				+ downloadType + "</dltype></root>";
		Log.i(TAG, "video info for play " + playId + ": " + xml);
		if (mListener != null) {
			mListener.onPlayInfoData(0, new IGetvinfoResult() {
				@Override
				public int getDownloadType() {
					return downloadType;
				}

				@Override
				public String getXml() {
					return xml;
				}
			});
		}
		return playId;
	}
}

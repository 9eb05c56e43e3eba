/*
 * Created by PlayManagerImpl for each TV play start, this holds the caller's play id, definition,
 * record id, download flag and params until the TV manager delivers play info. Its data callback
 * pulls optional start and end times out of params and starts TV playback through the proxy with
 * the fetched XML and size.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;

import java.util.Map;

/**
 * Forwards TV manager callbacks to the play listener set on the manager. It reads that listener at
 * each call, so a later setPlayListener takes effect. Without a listener, callbacks are dropped
 * (an info error is still recorded as the play's error code) and the getters return 0.
 */
class TvPlayInfoListener implements IPlayListener {
	final PlayManagerImpl playManager;
	/**
	 * A raw Map holding the caller's original params object, or null when the caller passed null,
	 * because PlayManagerImpl replaces a null map only after building this listener.
	 */
	final Map params;
	final int playId;
	final String definition;
	final String recordId;
	final boolean bDownload;

	TvPlayInfoListener(PlayManagerImpl playManager, Map params,
			int playId, String definition, String recordId, boolean bDownload) {
		this.playManager = playManager;
		this.params = params;
		this.playId = playId;
		this.definition = definition;
		this.recordId = recordId;
		this.bDownload = bDownload;
	}

	@Override
	public void onPlayInfoError(int nPlayId, int nErrCode) {
		// The error code is recorded whether or not a play listener is set.
		if(playManager.playListener != null)
		{
			playManager.playListener.onPlayInfoError(nPlayId, nErrCode);
		}
		// Goes through the manager, which forwards the code to the proxy only when
		// DownloadConfig.isTv is set.
		playManager.setErrorCode(nPlayId, nErrCode);
	}
	@Override
	public void onPlayInfoData(int size, IGetvinfoResult result) {
		// Defaults apply when params is null or a key is missing, empty or unparsable: start 0 and
		// end -1.
		long mStartTime = 0L;
		long mEndTime = -1L;
		String xml = result.getXml();
		if (TextUtils.isEmpty(xml))
			xml = "";
		if (this.params != null) {
			// Values are cast to String, so a non-String value stored under either key throws
			// ClassCastException here.
			String startTime = (String) this.params.get("play_start_time");
			String endTime = (String) this.params.get("play_end_time");

			if (!TextUtils.isEmpty(startTime)) {
				try {
					// Example: "15000" gives 15000, while "abc" prints a stack trace and leaves
					// the default 0 in place.
					mStartTime = Long.parseLong(startTime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(endTime)) {
				try {
					mEndTime = Long.parseLong(endTime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		// The returned play id is discarded, and unlike NextVidPlayListener nothing is prepared
		// here.
		this.playManager.proxy.startPlayTV(this.playId, this.definition,
				this.recordId, this.bDownload, xml, size, mStartTime,
				mEndTime);
	}

	@Override
	public void onPlayError(int nErrCode) {
		if(playManager.playListener != null)
		{
			playManager.playListener.onPlayError(nErrCode);
		}
	}

	@Override
	public void onCurrentPlayClipDownLoadFinish(int nCurPlayClipNo,
			int nCurPlayClipNoTime) {
		if(playManager.playListener != null)
		{
			playManager.playListener.onCurrentPlayClipDownLoadFinish(nCurPlayClipNo, nCurPlayClipNoTime);
		}
	}

	@Override
	public void onCurrentPlayClipConnectSuccess(int nDownloadFormat) {
		if(playManager.playListener != null)
		{
			playManager.playListener.onCurrentPlayClipConnectSuccess(nDownloadFormat);
		}
	}

	@Override
	public void onCurrentPlayClipConnectFailed(int nDownloadFormat) {
		if(playManager.playListener != null)
		{
			playManager.playListener.onCurrentPlayClipConnectFailed(nDownloadFormat);
		}
	}

	@Override
	public long getPlayerBufferLength() {
		if(playManager.playListener != null)
		return playManager.playListener.getPlayerBufferLength();
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		if(playManager.playListener != null)
		return playManager.playListener.getCurrentPosition();
		else
			return 0;
	}

	@Override
	public int getCurrentPlayClipNo() {
		if(playManager.playListener != null)
		return playManager.playListener.getCurrentPlayClipNo();
		else
			return 0;
	}

	@Override
	public long getAdvRemainTime() {

		if(playManager.playListener != null)
		return playManager.playListener.getAdvRemainTime();
		else
			return 0;
	}

	@Override
	public void onPlayProgress(long allSize, long currentPosition) {

		if(playManager.playListener != null)
		{
			playManager.playListener.onPlayProgress(allSize, currentPosition);
		}
		
	}


}

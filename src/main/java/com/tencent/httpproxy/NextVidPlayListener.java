/*
 * Play listener that PlayManagerImpl.setNextVid gives to a TVPlayManager when queuing the next
 * video on TV builds. When the video's play info arrives, it starts TV playback through the proxy
 * with the stored id, vid, definition and timing, then prepares the play id that comes back. Info
 * errors are recorded as the play's error code, and every other callback is ignored, with all
 * getters returning 0.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;

class NextVidPlayListener implements IPlayListener {
	final PlayManagerImpl playManager;
	final int playId;
	final String vid;
	final String definition;
	final boolean isReplace;
	final long startTime;
	/**
	 * startTime and duration are passed to startPlayTV in its offset and duration positions.
	 */
	final long duration;

	NextVidPlayListener(PlayManagerImpl playManager, int playId,
			String vid, String definition, boolean isReplace,
			long startTime, long duration) {
		this.playManager = playManager;
		this.playId = playId;
		this.vid = vid;
		this.definition = definition;
		this.isReplace = isReplace;
		this.startTime = startTime;
		this.duration = duration;
	}

	@Override
	public void onPlayInfoError(int nPlayId, int nErrCode) {
		this.playManager.setErrorCode(nPlayId, nErrCode);
	}
	@Override
	public void onPlayInfoData(int size, IGetvinfoResult result) {
		String xml = result.getXml();
		// A missing or empty XML becomes "", so startPlayTV always receives a non-null string.
		if (TextUtils.isEmpty(xml))
			xml = "";

		// The vid is passed in the localPath position and the size reported by the callback is
		// passed as the file size.
		int dlnaPlayId = this.playManager.proxy.startPlayTV(this.playId,
				this.vid, this.definition, this.isReplace,
				xml, size, this.startTime, this.duration);

		// Goes through the manager rather than the proxy, so the MP4 or HLS prepare is picked from
		// the new play's download type; if the proxy has no info for dlnaPlayId, nothing is
		// prepared.
		this.playManager.prepareMP4(dlnaPlayId);
	}

	@Override
	public void onPlayError(int nErrCode) {

	}

	@Override
	public void onCurrentPlayClipDownLoadFinish(int nCurPlayClipNo,
			int nCurPlayClipNoTime) {

	}

	@Override
	public void onCurrentPlayClipConnectSuccess(int nDownloadFormat) {

	}

	@Override
	public void onCurrentPlayClipConnectFailed(int nDownloadFormat) {

	}

	@Override
	public long getPlayerBufferLength() {
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public int getCurrentPlayClipNo() {
		return 0;
	}

	@Override
	public long getAdvRemainTime() {
		return 0;
	}

	@Override
	public void onPlayProgress(long allSize, long currentPosition) {

	}
}

package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API: the callbacks of a play request. */
public interface IPlayListener {
	public void onPlayInfoError(int nPlayId, int nErrCode);
	public void onPlayInfoData(int size, IGetvinfoResult result);
	public void onPlayError(int nErrCode);
	public void onCurrentPlayClipDownLoadFinish(int nCurPlayClipNo, int nCurPlayClipNoTime);
	public void onCurrentPlayClipConnectSuccess(int nDownloadFormat);
	public void onCurrentPlayClipConnectFailed(int nDownloadFormat);
	public long getPlayerBufferLength();
	public long getCurrentPosition();
	public int getCurrentPlayClipNo();
	public long getAdvRemainTime();
	public void onPlayProgress(long allSize, long currentPosition);
}

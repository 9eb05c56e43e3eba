package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.Map;

/** Stand-in for the proxy SDK API: the play manager a player uses (PlayManagerImpl). */
public interface IPlayManager {
	public void setPlayCapacity(int capacity);
	public int startOnlineOrOfflinePlay(int playId, String localPath, String definition, String recordId,
			boolean bDownload, boolean isReplace, String headers, Map<String, String> params) throws Exception;
	public String startAdvPlay(String localPath) throws Exception;
	public void stopPlay(int nPlayId);
	public void prepareMP4(int nPlayId);
	public String buildPlayURLMP4(int nPlayId, boolean connectWithLocalhost);
	public String buildCaptureImageURLMP4(int nPlayId, boolean bSnapshotType);
	public String[] buildPlayURLMP4Back(int nPlayId);
	public int getErrorCode(int nPlayId);
	public IGetvinfoResult getVideoInfo(int playId);
	public boolean isLocalVideo(int playId);
	public long getCurrentOffset(int nPlayId);
	public long getTotalOffset(int nPlayId);
	public void setAdvDownloadListener(IAdvDownloadListener advDownloadListener);
	public void setPlayListener(IPlayListener playerListener);
	public void setPrepareListener(IPrepareListener prepareListener);
	public ITimecostReport getTimecostReport(int mPlayId);
	public void setCookie(String cookie);
	public void setOpenApi(String appname, String secret, String openid, String openkey);
	public int getDWType();
	public int getDlnaUrl(int playId, String localPath, String definition, String recordId,
			boolean bDownload, boolean isReplace, String headers, Map<String, String> params);
	public int setNextVid(Context context, String vid, String format, boolean isReplaceySource,
			boolean isSameDefinition, long startTime, long duration);
	public int setErrorCode(int nPlayId, int nErrCode);
	public void setMaxUseMemory(int memorySize);
}

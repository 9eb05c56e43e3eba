/*
 * Declares the proxy core that the play manager and listeners delegate to, covering setup,
 * listeners, play sessions, download records and video storage directories. Play calls are keyed
 * by an int play id: a start call returns the id, and the prepare, URL, offset, error and info
 * calls later take that same id. PlayManagerImpl gets an instance from FacadeFactory and passes
 * most of its calls straight through, reading getVideoInfo first to choose between the MP4 and HLS
 * forms of prepare and URL building. Download records are addressed by string record id, alone or
 * as lists, and storage spaces by name.
 */
package com.tencent.httpproxy;

import android.os.Looper;

import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HttpProxyCore {
	public void initHandler(Looper looper);
	/**
	 * The user data list has the same element type that setUserData takes, so settings such as the
	 * memory cap sent by PlayManagerImpl.setMaxUseMemory can also be supplied here.
	 */
	public int init(String downloadDir, String p2pDir, String userDir, ArrayList<UserDataClass> data);
	public void setOpenApi(String appname, String secret, String openid, String openkey);
	public void setCookie(String cookie);
	
	public void setDownloadListener(IDownloadListener listener);
	public void setLoadRecordsListener(ILoadRecordsListener listener);
	public void setPlayListener(IPlayListener playerListener);
	public void setPrepareListener(IPrepareListener prepareListener);
	public void setAdvDownloadListener(IAdvDownloadListener advDownloadListener);
	
	public String getCurrentPlayCDNURL();
	public int getDWType();
	
	public void pushEvent(int eventType);
	public void setPlayCapacity(int capacity);
	public IDownloadRecord createDownloadRecord();
	public String                 getVideoPath();           //取得下载目录
	
	public boolean initLogClient(int logLevel, long logSize);
	
	/**
	 * The int returned here is returned unchanged by PlayManagerImpl.startOnlineOrOfflinePlay on
	 * its non-TV path.
	 */
	public int startPlayEx_V5(int playId, String localPath, String recordId,
            String definition, boolean bDownload, boolean isReplace,
            String headers, Map<String, String> params);
	/**
	 * PlayManagerImpl.setErrorCode forwards to this only when DownloadConfig.isTv is set, so on
	 * other builds an error reported by a listener never reaches the core.
	 */
	public void setPlayDataError(int nPlayId, int err);
	public void stopPlay(int nPlayId);
	/**
	 * PlayManagerImpl picks this over prepareMP4 when the play's download type is 3, and picks
	 * prepareMP4 for types 1, 4 and 5.
	 */
	public void prepareHLS(int nPlayId);
	public void prepareMP4(int nPlayId);
	/**
	 * Used for download types 1, 4 and 5; buildPlayURLHLS serves type 3, and PlayManagerImpl
	 * returns "" for any other type.
	 */
	public String buildPlayURLMP4(int nPlayId, boolean connectWithLocalhost);
	public String buildCaptureImageURLMP4(int nPlayId, boolean bSnapshotType);
	public String buildPlayURLHLS(int nPlayId);
	public String getVersion();
	// backup play URLs
	public String[] buildPlayURLMP4Back(int nPlayId);
	/**
	 * Chosen by PlayManagerImpl.buildPlayURLMP4Back for download type 3; for other unmatched types
	 * that method returns null without calling either back-URL builder.
	 */
	public String[] buildPlayURLHLSBack(int nPlayId);
	public int getErrorCode(int nPlayId);
	
	public boolean addDownloadRecord(IDownloadRecord infoClass);
	public boolean removeDownloadRecord(String recordId);
	public boolean updateDownloadPosition(String recordId);
	public boolean updateDownloadRecord(IDownloadRecord infoClass);
	public boolean startDownload(String recordId);
	public boolean startDownloads(List<String> recordIds);
	public boolean stopDownload(String recordId, boolean needTell);
	public boolean stopDownloads(List<String> recordIds, boolean needTell);
	public boolean restartDownload(String recordId);
	public boolean restartDownloads(List<String> recordIds);
	public boolean addFakeVideoInfo(String vid, String format, long filesize);
	public boolean removeDownloadRecords(List<String> recordIds);
	public IDownloadRecord getDownloadRecord(String recordId);
	public IDownloadRecord[] getDownloadRecords();
	public void loadOfflineDownloads(boolean reloadIfExists);
	public boolean currentProxySupportOfflineDownload();
	
	/**
	 * Its string result is returned as-is by PlayManagerImpl.startAdvPlay once the SDK
	 * authorization check passes.
	 */
	public String startPlayMutliPlay(String localPath);
	/**
	 * Both TV listeners call this once the play info XML arrives, substituting "" for a null or
	 * empty XML, so xml is never null from those callers. NextVidPlayListener passes the returned
	 * id on to prepare, while TvPlayInfoListener discards it.
	 */
	public int startPlayTV(int playId, String localPath,
			String definition, boolean isReplace, String xml, long fileSize,
			long offset, long duration);
	/**
	 * 设置视频存储目录切换监听器
	 * 
	 * @param listener
	 *            接口
	 */
	public void setSwitchVideoDirectoryListener(
			ISwitchVideoDirectoryListener listener);
	/**
	 * 设置下载路径切换监听器
	 * 
	 * @param listener
	 *            接口
	 */
	public void setSwitchRecordDirectoryListener(
			ISwitchRecordDirectoryListener listener);
	/**
	 * 切换下载路径
	 */
	public void switchRecordStorage(IRecordSwitchHelper helper);
	
	/**
	 * 添加另一个存储空间到视频文件路径中
	 * @param path
	 * @param name
	 */
	public void setVideoStorage(String path, String name);
	
	/**
	 * 设置该视频存储空间的状态
	 */
	public void setVideoStorageState(String name, int state);
	
	/**
	 * 获得视频存储空间的状态
	 */
	public int getVideoStorageState(String name);

	/**
	 * 获取存储空间列表，无论是否激活
	 */
	public HashMap<String, String> getVideoStorages_new();
	
	
	/**
	 * 获取视频可用存储空间列表
	 */
	public List<String> getVideoStoragesList();
	

	/**
	 * 根据存储名称获取存储空间路径
	 */
	public String getVideoStorageDirectory(String name);

	/**
	 * 移除存储空间
	 */
	public void removeVideoStorage(String name);
	/**
	 * 切换视频存储空间
	 */
	public void switchVideoStorage(String from);

	
	public long getCurrentOffset(int nPlayId);
	public long getTotalOffset(int nPlayId);
	
	public boolean isLocalVideo(int playId);
	/**
	 * A null result makes PlayManagerImpl skip preparing and return an empty URL or null back-URL
	 * array for that play id.
	 */
	public IGetvinfoResult getVideoInfo(int playId);
	
	/**
	 * Reached only from the non-TV branch of PlayManagerImpl.setNextVid, which returns this result
	 * as the new play id.
	 */
	public int setNextVid(int nPlayId, String localPath,
			String definition, boolean isReplace, boolean isSameSource);
	
	public void clearCache();
	public void deinit();
	
	public boolean convertVideoCacheMP4v1(String videoId, String savePath,
			String filename);
	public IQualityReport getQualityReport(int key);
	/**
	 * PlayManagerImpl sends one entry of type 1 keyed "max_use_memory" through here.
	 */
	public void setUserData(List<UserDataClass> userdata);
	public ITimecostReport getTimecostReport(int key);
	
}

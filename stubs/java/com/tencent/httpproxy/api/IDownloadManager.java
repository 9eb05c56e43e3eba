package com.tencent.httpproxy.api;

import java.util.HashMap;
import java.util.List;

/** Stand-in for the proxy SDK API: the offline download manager (DownloadManagerImpl). */
public interface IDownloadManager {
	public void loadOfflineDownloads(boolean predicate);
	public boolean startDownload(String recordId);
	public boolean startDownloads(List<String> ids);
	public boolean restartDownload(String id);
	public boolean restartDownloads(List<String> ids);
	public boolean stopDownload(String recordId, boolean interrupt);
	public boolean stopDownloads(List<String> ids, boolean interrupt);
	public boolean updateDownloadPosition(String recordId);
	public IDownloadRecord[] getDownloadRecords();
	public IDownloadRecord getDownloadRecord(String recordId);
	public boolean addDownloadRecord(IDownloadRecord record);
	public boolean updateDownloadRecord(IDownloadRecord record);
	public boolean removeDownloadRecord(String recordId);
	public boolean removeDownloadRecords(List<String> ids);
	public boolean convertVideoCacheMP4v1(String testVid, String testFormatId, String fileName);
	public boolean addFakeVideoInfo(String vid, String format, long totalSize);
	public void setDownloadListener(IDownloadListener onDownloadUpdate);
	public IRecordSwitchHelper createRecordSwitchHelper(int type);
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener);
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener);
	public void setLoadRecordsListener(ILoadRecordsListener listener);
	public IDownloadRecord createDownloadRecord();
	public void pauseDownloadOn3G();
	public void resumeDownloadOn3G();
	public void setVideoStorage(String dir, String displayname);
	public void setVideoStorageState(String dir, int state);
	public void switchVideoStorage(String dir);
	public String getVideoStorageDirectory(String dir);
	public int getVideoStorageState(String dir);
	public List<String> getVideoStoragesList();
	public HashMap<String, String> getVideoStorages();
	public String makeDownloadRecordId(int facadeType, String vid, String format);
	public String getVideoPath();
	public void removeVideoStorage(String dir);
	public void switchRecordStorage(IRecordSwitchHelper helper);
}

/*
 * Exposes the offline download manager interface as a thin delegator to the shared HttpProxyCore
 * from FacadeFactory. Most calls pass straight through and return the facade's result. The
 * exceptions are starting downloads, which first require SDK authorisation, and record id and
 * record switch helper creation, which go to FacadeFactory static methods rather than the facade.
 * Pausing and resuming on a mobile network are expressed as numbered facade events instead of
 * direct calls.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.ILoadRecordsListener;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.ISwitchRecordDirectoryListener;
import com.tencent.httpproxy.api.ISwitchVideoDirectoryListener;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.HashMap;
import java.util.List;

public class DownloadManagerImpl implements IDownloadManager {
	private HttpProxyCore facade = null;

	/**
	 * DownloadConfig is set up before the facade is taken, just as in ComponentManagerImpl, and
	 * both classes end up holding the same cached facade object.
	 */
	public DownloadManagerImpl() {
		if (!DownloadConfig.IsInit())
			DownloadConfig.initDowload();
		facade = FacadeFactory.getFacadeInstance();
	}

	@Override
	public void loadOfflineDownloads(boolean predicate) {
		facade.loadOfflineDownloads(predicate);
	}
	
	@Override
	public boolean startDownload(String recordId) {
		// When the SDK is not authorised this returns false and the facade is never asked to start
		// anything.
		boolean auth = TVK_SDKMgr.isAuthorized();
		if(!auth) {
			return false;
		}
		
		return facade.startDownload(recordId);
	}
	
	@Override
	public boolean startDownloads(List<String> ids) {
		// The whole batch is refused when the SDK is not authorised; no id in it is started.
		boolean auth = TVK_SDKMgr.isAuthorized();
		if(!auth) {
			return false;
		}
		
		return facade.startDownloads(ids);
	}

	@Override
	public boolean restartDownload(String id) {
		// Unlike startDownload, restarting carries no authorisation check and goes directly to the
		// facade.
		return facade.restartDownload(id);
	}

	@Override
	public boolean restartDownloads(List<String> ids) {
		return facade.restartDownloads(ids);
	}

	@Override
	public boolean stopDownload(String recordId, boolean interrupt) {
		return facade.stopDownload(recordId, interrupt);
	}

	@Override
	public boolean stopDownloads(List<String> ids, boolean interrupt) {
		return facade.stopDownloads(ids, interrupt);
	}

	@Override
	public boolean updateDownloadPosition(String recordId) {
		return facade.updateDownloadPosition(recordId);
	}
	
	@Override
	public IDownloadRecord[] getDownloadRecords() {
		return facade.getDownloadRecords();
	}

	@Override
	public IDownloadRecord getDownloadRecord(String recordId) {
		return facade.getDownloadRecord(recordId);
	}

	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		return facade.addDownloadRecord(record);
	}

	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		return facade.updateDownloadRecord(record);
	}

	@Override
	public boolean removeDownloadRecord(String recordId) {
		return facade.removeDownloadRecord(recordId);
	}

	@Override
	public boolean removeDownloadRecords(List<String> ids) {
		return facade.removeDownloadRecords(ids);
	}
	
	@Override
	public boolean convertVideoCacheMP4v1(String testVid, String testFormatId, String fileName) {
		return facade.convertVideoCacheMP4v1(testVid, testFormatId, fileName);
	}
	
	@Override
	public boolean addFakeVideoInfo(String vid, String format, long totalSize) {
		return facade.addFakeVideoInfo(vid, format, totalSize);
	}

	@Override
	public void setDownloadListener(IDownloadListener onDownloadUpdate) {
		facade.setDownloadListener(onDownloadUpdate);
	}
	
	@Override
	public IRecordSwitchHelper createRecordSwitchHelper(int type) {
		// Built by FacadeFactory for the requested module type, so this returns null when that
		// module is disabled or the helper cannot be created.
		return FacadeFactory.createRecordSwitchHelper(type);
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		facade.setSwitchVideoDirectoryListener(listener);
	}

	@Override
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
		facade.setSwitchRecordDirectoryListener(listener);
	}
	
	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
		facade.setLoadRecordsListener(listener);
	}

	@Override
	public IDownloadRecord createDownloadRecord() {
		return facade.createDownloadRecord();
	}

	@Override
	public synchronized void pauseDownloadOn3G() {
		facade.pushEvent(11);
	}

	@Override
	public synchronized void resumeDownloadOn3G() {
		facade.pushEvent(12);
	}

	@Override
	public void setVideoStorage(String dir, String displayname) {
		facade.setVideoStorage(dir, displayname);
	}

	@Override
	public void setVideoStorageState(String dir, int state) {
		facade.setVideoStorageState(dir, state);
	}
	
	@Override
	public void switchVideoStorage(String dir) {
		facade.switchVideoStorage(dir);
	}

	@Override
	public String getVideoStorageDirectory(String dir) {
		return facade.getVideoStorageDirectory(dir);
	}

	@Override
	public int getVideoStorageState(String dir) {
		return facade.getVideoStorageState(dir);
	}

	@Override
	public List<String> getVideoStoragesList() {
		return facade.getVideoStoragesList();
	}
	
	@Override
	public HashMap<String, String> getVideoStorages() {
		// Delegates to the facade's getVideoStorages_new, not to getVideoStoragesList, which gives
		// a list instead of a map.
		return facade.getVideoStorages_new();
	}

	@Override
	public String makeDownloadRecordId(int facadeType, String vid, String format) {
		// Record ids come from the loaded module's own DownloadRecord.makeId when it is available;
		// otherwise they use the plain "vid.format" form.
		return FacadeFactory.makeRecordId(facadeType, vid, format);
	}

	@Override
	public String getVideoPath() {
		return facade.getVideoPath();
	}

	@Override
	public void removeVideoStorage(String dir) {
		facade.removeVideoStorage(dir);
		
	}

	@Override
	public void switchRecordStorage(IRecordSwitchHelper helper) {
		facade.switchRecordStorage(helper);
	}
}

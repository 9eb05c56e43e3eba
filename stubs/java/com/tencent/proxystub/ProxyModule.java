/*
 * Keeps records, storages, storage states, play sessions and play error codes in maps, each read
 * and written under the instance lock by the synchronized methods. Listener setters drop their
 * argument, and the start, stop and restart download calls only report whether the named records
 * are known, so no progress or play event is ever delivered to a listener.
 */
package com.tencent.proxystub;

import android.os.Looper;
import android.util.Log;

import com.tencent.httpproxy.HttpProxyCore;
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
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the download/play engine inside the two proxy modules (com.tencent.p2pproxy,
 * com.tencent.nonp2pproxy), the body both modules' DownloadFacade share. Records, storages and
 * play sessions are kept in memory, and what the module is told is logged. Nothing is downloaded:
 * the play urls name the local port where the real engine would serve; nothing listens there.
 */
public abstract class ProxyModule implements HttpProxyCore {
	protected final String TAG;
	private final int mType;
	private final String mVersion;
	private final int mPort;
	private final Map<String, ProxyRecord> mRecords = new LinkedHashMap<String, ProxyRecord>();
	private final Map<String, String> mStorages = new LinkedHashMap<String, String>();
	private final Map<String, Integer> mStorageStates = new HashMap<String, Integer>();
	private String mVideoPath = "";
	private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
	private final Map<Integer, Integer> mErrors = new HashMap<Integer, Integer>();

	/** A play session: the video info it was started with. */
	static class Session implements IGetvinfoResult {
		final String vid;
		final String xml;
		final long offset;
		final long fileSize;

		Session(String vid, String xml, long offset, long fileSize) {
			this.vid = vid;
			this.xml = xml;
			this.offset = offset;
			this.fileSize = fileSize;
		}

		/** The xml's dltype, 0 when it names none. */
		@Override
		public int getDownloadType() {
			Matcher m = Pattern.compile("<dltype>(\\d+)</dltype>").matcher(xml == null ? "" : xml);
			return m.find() ? Integer.parseInt(m.group(1)) : 0;
		}

		@Override
		public String getXml() {
			return xml;
		}
	}

	protected ProxyModule(String tag, int type, String version, int port) {
		TAG = tag;
		mType = type;
		mVersion = version;
		mPort = port;
	}

	@Override
	public void initHandler(Looper looper) {
	}

	@Override
	public int init(String appName, String openSecret, String userData, ArrayList<UserDataClass> arrayList) {
		Log.i(TAG, "init " + appName + ", " + openSecret + ", " + userData + ", user data " + arrayList);
		return 0;
	}

	@Override
	public void deinit() {
		Log.i(TAG, "deinit");
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	@Override
	public int getDWType() {
		return mType;
	}

	@Override
	public boolean initLogClient(int logLevel, long logSize) {
		Log.i(TAG, "no log server in this stand-in (" + logLevel + ", " + logSize + ")");
		return false;
	}

	@Override
	public void setOpenApi(String appname, String secret, String openid, String openkey) {
		Log.i(TAG, "open api " + appname + ", " + openid);
	}

	@Override
	public void setCookie(String cookie) {
		Log.i(TAG, "cookie " + cookie);
	}

	@Override
	public void setUserData(List<UserDataClass> userdata) {
		Log.i(TAG, "user data " + userdata);
	}

	@Override
	public void pushEvent(int eventType) {
		Log.i(TAG, "event " + eventType);
	}

	@Override
	public void setPlayCapacity(int capacity) {
		Log.i(TAG, "play capacity " + capacity);
	}

	@Override
	public void clearCache() {
		Log.i(TAG, "clear cache");
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
	}

	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
	}

	@Override
	public void setPlayListener(IPlayListener playerListener) {
	}

	@Override
	public void setPrepareListener(IPrepareListener prepareListener) {
	}

	@Override
	public void setAdvDownloadListener(IAdvDownloadListener advDownloadListener) {
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
	}

	@Override
	public void setSwitchRecordDirectoryListener(ISwitchRecordDirectoryListener listener) {
	}

	@Override
	public String getCurrentPlayCDNURL() {
		return "";
	}

	@Override
	public boolean currentProxySupportOfflineDownload() {
		return true;
	}

	// ---- play sessions

	private String url(int playId, String vid, String ext) {
		return "http://127.0.0.1:" + mPort + "/" + playId + "/" + vid + ext;
	}

	@Override
	public synchronized int startPlayEx_V5(int playId, String localPath, String recordId, String definition,
			boolean bDownload, boolean isReplace, String headers, Map<String, String> params) {
		Log.i(TAG, "play " + playId + ": " + recordId + ", " + definition);
		// Every session from this call carries dltype 1, offset 0 and size 0, so getDownloadType
		// gives 1 and both offset getters give 0 for it.
		mSessions.put(playId, new Session(recordId, "<root><dltype>1</dltype></root>", 0, 0));
		return playId;
	}

	@Override
	public synchronized int startPlayTV(int playId, String localPath, String definition, boolean isReplace,
			String xml, long fileSize, long offset, long duration) {
		Log.i(TAG, "TV play " + playId + ": " + localPath + ", " + definition + ", " + xml);
		mSessions.put(playId, new Session(localPath, xml, offset, fileSize));
		return playId;
	}

	@Override
	public String startPlayMutliPlay(String localPath) {
		// No session is stored for this url, so its play id 0 is unknown to the build calls unless
		// a session was started with id 0.
		return url(0, localPath, ".mp4");
	}

	@Override
	public synchronized void stopPlay(int nPlayId) {
		Log.i(TAG, "stop play " + nPlayId);
		mSessions.remove(nPlayId);
	}

	@Override
	public void prepareHLS(int nPlayId) {
		Log.i(TAG, "prepare HLS " + nPlayId);
	}

	@Override
	public void prepareMP4(int nPlayId) {
		Log.i(TAG, "prepare MP4 " + nPlayId);
	}

	@Override
	public synchronized IGetvinfoResult getVideoInfo(int playId) {
		return mSessions.get(playId);
	}

	@Override
	public synchronized String buildPlayURLMP4(int nPlayId, boolean connectWithLocalhost) {
		Session s = mSessions.get(nPlayId);
		return s == null ? null : url(nPlayId, s.vid, ".mp4");
	}

	@Override
	public synchronized String buildCaptureImageURLMP4(int nPlayId, boolean bSnapshotType) {
		Session s = mSessions.get(nPlayId);
		return s == null ? null : url(nPlayId, s.vid, ".jpg");
	}

	@Override
	public synchronized String buildPlayURLHLS(int nPlayId) {
		Session s = mSessions.get(nPlayId);
		return s == null ? null : url(nPlayId, s.vid, ".m3u8");
	}

	@Override
	public String[] buildPlayURLMP4Back(int nPlayId) {
		String url = buildPlayURLMP4(nPlayId, true);
		return url == null ? null : new String[] { url };
	}

	@Override
	public String[] buildPlayURLHLSBack(int nPlayId) {
		String url = buildPlayURLHLS(nPlayId);
		return url == null ? null : new String[] { url };
	}

	@Override
	public synchronized void setPlayDataError(int nPlayId, int err) {
		Log.w(TAG, "play " + nPlayId + " data error " + err);
		mErrors.put(nPlayId, err);
	}

	@Override
	public synchronized int getErrorCode(int nPlayId) {
		Integer err = mErrors.get(nPlayId);
		return err == null ? 0 : err;
	}

	@Override
	public synchronized long getCurrentOffset(int nPlayId) {
		Session s = mSessions.get(nPlayId);
		return s == null ? 0 : s.offset;
	}

	@Override
	public synchronized long getTotalOffset(int nPlayId) {
		Session s = mSessions.get(nPlayId);
		return s == null ? 0 : s.fileSize;
	}

	@Override
	public boolean isLocalVideo(int playId) {
		return false;
	}

	@Override
	public int setNextVid(int nPlayId, String localPath, String definition, boolean isReplace, boolean isSameSource) {
		Log.i(TAG, "next vid for play " + nPlayId + ": " + localPath + ", " + definition);
		return 0;
	}

	@Override
	public IQualityReport getQualityReport(int key) {
		return null;
	}

	@Override
	public ITimecostReport getTimecostReport(int key) {
		return null;
	}

	// ---- download records

	@Override
	public synchronized boolean addDownloadRecord(IDownloadRecord infoClass) {
		// The cast throws ClassCastException for any record not built on ProxyRecord; records are
		// keyed by vid.format, so a second record with the same vid and format replaces the first.
		ProxyRecord record = (ProxyRecord) infoClass;
		Log.i(TAG, "add record " + record.getRecordId() + " (type " + record.getType() + ")");
		mRecords.put(record.getRecordId(), record);
		return true;
	}

	@Override
	public synchronized boolean updateDownloadRecord(IDownloadRecord infoClass) {
		return addDownloadRecord(infoClass);
	}

	@Override
	public synchronized boolean removeDownloadRecord(String recordId) {
		Log.i(TAG, "remove record " + recordId);
		return mRecords.remove(recordId) != null;
	}

	@Override
	public synchronized boolean removeDownloadRecords(List<String> recordIds) {
		Log.i(TAG, "remove records " + recordIds);
		// removeAll is true when at least one id was present, not only when all were.
		return mRecords.keySet().removeAll(recordIds);
	}

	@Override
	public synchronized IDownloadRecord getDownloadRecord(String recordId) {
		return mRecords.get(recordId);
	}

	@Override
	public synchronized IDownloadRecord[] getDownloadRecords() {
		return mRecords.values().toArray(new IDownloadRecord[0]);
	}

	@Override
	public synchronized boolean startDownload(String recordId) {
		Log.i(TAG, "start download " + recordId);
		return mRecords.containsKey(recordId);
	}

	@Override
	public synchronized boolean startDownloads(List<String> recordIds) {
		Log.i(TAG, "start downloads " + recordIds);
		return mRecords.keySet().containsAll(recordIds);
	}

	@Override
	public synchronized boolean stopDownload(String recordId, boolean needTell) {
		Log.i(TAG, "stop download " + recordId);
		return mRecords.containsKey(recordId);
	}

	@Override
	public synchronized boolean stopDownloads(List<String> recordIds, boolean needTell) {
		Log.i(TAG, "stop downloads " + recordIds);
		return mRecords.keySet().containsAll(recordIds);
	}

	@Override
	public synchronized boolean restartDownload(String recordId) {
		Log.i(TAG, "restart download " + recordId);
		return mRecords.containsKey(recordId);
	}

	@Override
	public synchronized boolean restartDownloads(List<String> recordIds) {
		Log.i(TAG, "restart downloads " + recordIds);
		return mRecords.keySet().containsAll(recordIds);
	}

	@Override
	public synchronized boolean updateDownloadPosition(String recordId) {
		return mRecords.containsKey(recordId);
	}

	@Override
	public boolean addFakeVideoInfo(String vid, String format, long filesize) {
		Log.i(TAG, "fake video info " + vid + "." + format + " (" + filesize + " bytes)");
		return true;
	}

	@Override
	public boolean convertVideoCacheMP4v1(String videoId, String savePath, String filename) {
		Log.i(TAG, "no video cache to convert for " + videoId);
		return false;
	}

	@Override
	public void loadOfflineDownloads(boolean reloadIfExists) {
		Log.i(TAG, "load offline downloads (" + reloadIfExists + ")");
	}

	/** Moves each record the helper names to its storage. */
	@Override
	public synchronized void switchRecordStorage(IRecordSwitchHelper helper) {
		for (Map<String, Object> entry : helper.getRecords()) {
			String id = (String) entry.get(RecordSwitchHelperWrapper.RECORD_ID);
			String storage = (String) entry.get(RecordSwitchHelperWrapper.STORAGE_ID);
			Log.i(TAG, "switch record " + id + " to " + storage + " (move " + entry.get(RecordSwitchHelperWrapper.MOVE_DATA) + ")");
			ProxyRecord record = mRecords.get(id);
			if (record != null)
				record.setStorageId(storage);
		}
	}

	// ---- video storages: path -> name

	@Override
	public synchronized void setVideoStorage(String path, String name) {
		mStorages.put(path, name);
	}

	@Override
	public synchronized void setVideoStorageState(String name, int state) {
		mStorageStates.put(name, state);
	}

	@Override
	public synchronized int getVideoStorageState(String name) {
		Integer state = mStorageStates.get(name);
		// -1 stands for a name never given a state.
		return state == null ? -1 : state;
	}

	@Override
	public synchronized HashMap<String, String> getVideoStorages_new() {
		return new HashMap<String, String>(mStorages);
	}

	@Override
	public synchronized List<String> getVideoStoragesList() {
		return new ArrayList<String>(mStorages.keySet());
	}

	@Override
	public synchronized String getVideoStorageDirectory(String name) {
		for (Map.Entry<String, String> e : mStorages.entrySet()) {
			// Matches by path or by name; an unknown one gives the empty string, which
			// removeVideoStorage then removes as a key and switchVideoStorage stores as the video
			// path.
			if (e.getKey().equals(name) || e.getValue().equals(name))
				return e.getKey();
		}
		return "";
	}

	@Override
	public synchronized void removeVideoStorage(String name) {
		mStorages.remove(getVideoStorageDirectory(name));
		mStorageStates.remove(name);
	}

	@Override
	public synchronized void switchVideoStorage(String from) {
		Log.i(TAG, "switch video storage to " + from);
		mVideoPath = getVideoStorageDirectory(from);
	}

	@Override
	public synchronized String getVideoPath() {
		return mVideoPath;
	}
}

/*
 * Presents several download and playback proxy engines as one HttpProxyCore, either sending each
 * call to all of them or routing it to the single engine that owns a play id or download record.
 * init builds the component list once from FacadeFactory: non-P2P is type 2, P2P is type 1, and
 * DRM is type 4, added only when its native module file is present. Every other method relies on
 * that list, so init must run first. Play ids returned by an engine are kept in playSessions, so
 * per-play queries reach the engine that started them. Record operations pick an engine by asking
 * each, in list order, whether it holds the record, while storage queries go to the engine chosen
 * by getOfflineComponent.
 */
package com.tencent.httpproxy;

import android.os.Looper;
import android.text.TextUtils;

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
import com.tencent.moduleupdate.ModuleHelper;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFacade implements HttpProxyCore {
	/**
	 * Engines cached by init; each stays null when FacadeFactory has none of that type. Storage
	 * and record routing use these fields, while setNextVid, the stopPlay fallback, initHandler
	 * and the TV methods fetch engines from FacadeFactory afresh.
	 */
	private HttpProxyCore nonP2pComponent = null;
	private HttpProxyCore p2pComponent = null;
	private HttpProxyCore extraComponent = null;
	private HttpProxyCore drmComponent = null;
	/**
	 * Maps an id returned by an engine's start method to that engine. startPlayEx_V5 and
	 * startPlayTV fill it, and only stopPlay removes an entry. A later start that returns an id
	 * already present replaces the earlier entry.
	 */
	private Map<Integer, HttpProxyCore> playSessions = new HashMap<Integer, HttpProxyCore>();
	/**
	 * Engines in the order init added them; that order decides which engine wins when several
	 * report the same record. Stays null until init runs.
	 */
	private List<HttpProxyCore> components;
	/**
	 * Set on the first init and not cleared by deinit, so only one init per instance succeeds.
	 */
	private boolean initialized = false;

	@Override
	public synchronized int init(String downloadDir, String p2pDir,
			String userDir, ArrayList<UserDataClass> data) {
		// A second call returns -1 and leaves the existing component list untouched.
		if (initialized) {
			LogUtil.log(null, 31, 30, "AutoFacade", "重复初始化下载组件");
			return -1;
		} else {
			initialized = true;
			components = new ArrayList<HttpProxyCore>();
		}

		// Non-P2P is added first, so it takes precedence in every first-match record lookup.
		nonP2pComponent = FacadeFactory.getFacade(2);
		if (nonP2pComponent != null) {
			LogUtil.log(null, 40, 30, "AutoFacade", "非P2P下载组件实例存在");
			components.add(nonP2pComponent);
			nonP2pComponent.init(downloadDir, p2pDir, userDir, data);

			// Only the non-P2P engine is asked to start the log client, on port 10002 with a
			// 2097152-byte (2 × 1024 × 1024) buffer. A failure is only logged and init continues.
			if (!nonP2pComponent.initLogClient(
					10002,
					2097152L)) {
				LogUtil.log(null, 434, 50, "AutoFacade",
						"unable to initialize log server.");
			}
		}

		p2pComponent = FacadeFactory.getFacade(1);
		if (p2pComponent != null) {
			LogUtil.log(null, 47, 30, "AutoFacade", "P2P下载组件实例存在");
			components.add(p2pComponent);
			p2pComponent.init(downloadDir, p2pDir, userDir, data);
		}
		drmComponent = FacadeFactory.getFacade(4);
		// The DRM engine is used only when ModuleHelper reports a non-empty path for the wasabi
		// native library; otherwise it stays out of components even though the factory returned
		// one.
		if(drmComponent != null&&!TextUtils.isEmpty(ModuleHelper.getModuleFilePath("wasabi", "libWasabiJni.so"))){
			LogUtil.log(null, 47, 30, "AutoFacade", "DRM_PROXY下载实例存在");
			components.add(drmComponent);
			drmComponent.init(downloadDir, p2pDir, userDir, data);
		}
		// Returns 0 even when no engine was found, in which case every fan-out method does
		// nothing.
		return 0;
	}

	@Override
	public synchronized void deinit() {
		// Deinitialises engines in list order; components and playSessions keep their contents
		// afterwards.
		for (HttpProxyCore comp : components) {
			comp.deinit();
		}
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public void setVideoStorage(String dirstr, String remainSize) {
		// Every engine receives the same directory and remaining-size strings, and no result is
		// collected; the storage setters below follow the same pattern.
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setVideoStorage(dirstr, remainSize);
		}
	}

	@Override
	public void setVideoStorageState(String dirstr, int state){
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setVideoStorageState(dirstr, state);
		}
	}
	
	@Override
	public void removeVideoStorage(String dirstr){
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).removeVideoStorage(dirstr);
		}
	}
	
	@Override
	public void switchVideoStorage(String dirstr) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).switchVideoStorage(dirstr);
		}
	}
	
	@Override
	public void switchRecordStorage(IRecordSwitchHelper helper) {
		// Nothing is looked up or switched when the helper has no records.
		List recordList = helper.getRecords();
		if (recordList == null || recordList.size() == 0) {
			return;
		}

		// The concrete engine classes are looked up by name; when one is absent its reference
		// stays null and engines of that kind get no helper.
		Class<?> cls_nonp2p = null;
		Class<?> cls_p2p = null;

		try {
			cls_nonp2p = Class
					.forName("com.tencent.nonp2pproxy.DownloadFacade");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		try {
			cls_p2p = Class.forName("com.tencent.p2pproxy.DownloadFacade");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		for (HttpProxyCore comp : components) {
			IRecordSwitchHelper implHelper = null;
			// Each engine gets its own helper from a static no-argument method named
			// RecordSwitchHelper on its package's helper class. An engine matching neither class
			// keeps a null helper and is skipped below.
			if (null != cls_nonp2p && cls_nonp2p.isInstance(comp)) {
				try {
					implHelper = (IRecordSwitchHelper) Class.forName(
							"com.tencent.nonp2pproxy.RecordSwitchHelper")
							.getMethod("RecordSwitchHelper").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(null != cls_p2p && cls_p2p.isInstance(comp)){
				try {
					implHelper = (IRecordSwitchHelper) Class.forName(
							"com.tencent.p2pproxy.RecordSwitchHelper")
							.getMethod("RecordSwitchHelper").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String strRecordID = null;
			String strStorageID = null;
			String strMoveData = null;
			// The map keys are the values of the wrapper class's static fields. Any failure here ends the whole
			// switch, including for components not yet visited.
			try {
				Class<?> cls_wrapper = Class
						.forName("com.tencent.p2pproxy.RecordSwitchHelperWrapper");
				strRecordID = String.valueOf(cls_wrapper.getField("RECORD_ID").get(null));
				strStorageID = String.valueOf(cls_wrapper.getField("STORAGE_ID").get(null));
				strMoveData = String.valueOf(cls_wrapper.getField("MOVE_DATA").get(null));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (implHelper != null) {
				// Each record is a Map keyed by the wrapper's field values. Only records this
				// engine already holds are added, with their storage id and move flag cast to
				// Boolean. Example: records a and b, with P2P holding only b, give the P2P helper
				// one entry for b.
				for (int i = 0; i < recordList.size(); ++i) {
					String identify = ((Map) recordList.get(i)).get(strRecordID)
							.toString();
					if (comp.getDownloadRecord(identify) != null) {
						implHelper
								.add(identify, ((Map) recordList.get(i))
										.get(strStorageID).toString(),
										(Boolean)(((Map) recordList.get(i))
												.get(strMoveData)));
					}
				}
				// The switch is started even when no record matched, passing the helper with no
				// entries.
				comp.switchRecordStorage(implHelper);
			}
		}
	}

	@Override
	public void clearCache() {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).clearCache();
		}
	}

	@Override
	public void setUserData(List<UserDataClass> userdata) {
		// A null or empty list is not forwarded to any engine.
		if (userdata == null || userdata.size() == 0) {
			return;
		}
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setUserData(userdata);
		}
	}

	@Override
	public void setCookie(String cookie) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setCookie(cookie);
		}
	}

	@Override
	public void setPlayCapacity(int nCapacity) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setPlayCapacity(nCapacity);
		}
	}

	@Override
	public int startPlayEx_V5(int playId, String url, String playIdentify,
			String platform, boolean bDownload, boolean isReplace,
			String headers, Map<String, String> params) {

		// The record id joins playIdentify and platform with a dot, so v1 and 10 give v1.10. If
		// either is null the id is null, and each engine is asked about a null record.
		String recordId = (playIdentify != null && platform != null) ? (playIdentify
				+ "." + platform)
				: null;

		Class<?> cls_nonp2p = null;
		Class<?> cls_p2p = null;

		try {
			cls_nonp2p = Class
					.forName("com.tencent.nonp2pproxy.DownloadFacade");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		try {
			cls_p2p = Class.forName("com.tencent.p2pproxy.DownloadFacade");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		int id = 0;
		// The first engine in list order that already holds the record plays it. Its class sets
		// FacadeFactory's active type, 1 for P2P or 2 for non-P2P, which getDWType later reads; an
		// engine of neither class leaves the type as it was.
		for (int i = 0; i < components.size(); ++i) {
			if (components.get(i).getDownloadRecord(recordId) != null) {
				if (null != cls_p2p && cls_p2p.isInstance(components.get(i))) {
					FacadeFactory.setActiveType(1);
				} else if (null != cls_nonp2p
						&& cls_nonp2p.isInstance(components.get(i))) {
					FacadeFactory.setActiveType(2);
				}

				id = components.get(i).startPlayEx_V5(playId, url,
						playIdentify, platform, bDownload, isReplace, headers,
						params);
				playSessions.put(id, components.get(i));
				return id;
			}
		}

		// No engine holds the record, so FacadeFactory picks one from playIdentify alone; if it
		// picks none, 0 is returned and no session is stored.
		HttpProxyCore component = FacadeFactory.selectFacade("", playIdentify, "");
		if (component == null) {
			id = 0;
		} else {
			id = component.startPlayEx_V5(playId, url, playIdentify, platform,
					bDownload, isReplace, headers, params);
			playSessions.put(id, component);
		}
		return id;
	}

	@Override
	public String startPlayMutliPlay(String vid) {
		// Only the P2P engine serves this; without it the result is an empty string, not null.
		String offlineURL = "";
		if(p2pComponent != null){
			offlineURL = p2pComponent.startPlayMutliPlay(vid);
		}else{ 
			LogUtil.log(null, 30, 30, "AutoFacade", "无p2p组件实例，返回空字符串");
		}
		return offlineURL;
	}

	@Override
	public int setNextVid(int playId, String vid, String definition, boolean isReplace,
			boolean isSameDefinition) {
		// Any Throwable from the P2P engine is logged and swallowed, and 0 is returned in every
		// case.
		try {
			HttpProxyCore p2pFacade = FacadeFactory
					.getFacade(1);
			if (p2pFacade != null) {
				LogUtil.log(null, 30, 40, "AutoFacade", "p2pFacade setNextVid:"
						+ vid + "," + definition);
				p2pFacade.setNextVid(playId, vid, definition, isReplace, isSameDefinition);
			} else {
				LogUtil.log(null, 30, 40, "AutoFacade", "setNextVid p2pFacade  is null");
			}
		} catch (Throwable e) {
			LogUtil.log(null, 30, 40, "AutoFacade", "setNextVid has an exception");
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void stopPlay(int id) {

		// Event 16 is sent to every engine before the session is looked up.
		pushEvent(16);
		HttpProxyCore component = playSessions.get(id);
		if (component != null) {
			component.stopPlay(id);
			playSessions.remove(id);
		} else {
			HttpProxyCore p2pFacade = FacadeFactory
					.getFacade(1);
			if (p2pFacade != null) {
				p2pFacade.stopPlay(id);
			}
		}
	}

	@Override
	public void prepareMP4(int id) {
		// Per-play calls for an id with no stored session do nothing; the getters below return
		// null, 0 or false in that case.
		HttpProxyCore component = playSessions.get(id);
		if (component != null) {
			component.prepareMP4(id);
		}
	}

	@Override
	public void prepareHLS(int id) {
		HttpProxyCore component = playSessions.get(id);
		if (component != null) {
			component.prepareHLS(id);
		}
	}

	@Override
	public String buildPlayURLMP4(int id, boolean connectWithLocalhost) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.buildPlayURLMP4(id, connectWithLocalhost) : null;
	}

	@Override
	public String buildCaptureImageURLMP4(int id, boolean bSnapshotType) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.buildCaptureImageURLMP4(id, bSnapshotType) : null;
	}

	@Override
	public String buildPlayURLHLS(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.buildPlayURLHLS(id) : null;
	}

	@Override
	public int getErrorCode(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getErrorCode(id) : 0;
	}

	@Override
	public IGetvinfoResult getVideoInfo(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getVideoInfo(id) : null;
	}

	@Override
	public boolean isLocalVideo(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.isLocalVideo(id) : false;
	}

	@Override
	public long getCurrentOffset(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getCurrentOffset(id) : 0;
	}

	@Override
	public long getTotalOffset(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getTotalOffset(id) : 0;
	}

	@Override
	public void pushEvent(int id) {
		// The try wraps the whole loop, so a Throwable from one engine stops delivery to the
		// engines after it.
		try {
			for (int i = 0; i < components.size(); ++i) {
				components.get(i).pushEvent(id);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadOfflineDownloads(boolean changed) {
		// Each engine reloads its own records with the same changed flag.
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).loadOfflineDownloads(changed);
		}
	}

	@Override
	public boolean startDownload(String identify) {
		// Only the first engine holding the record starts it. A null id is logged and yields false
		// without asking any engine.
		if (identify != null) {
			for (int i = 0; i < components.size(); ++i) {
				if (components.get(i).getDownloadRecord(identify) != null) {
					return components.get(i).startDownload(identify);
				}
			}
		} else {
			LogUtil.log(null, 683, 30, "AutoFacade", "recordId为空，开始下载失败");
		}
		return false;
	}

	@Override
	public boolean startDownloads(List<String> lrecordids) {
		if (lrecordids == null || lrecordids.size() == 0) {
			return false;
		}
		// Ids are grouped per engine and each non-empty group is sent in one call. The result is
		// true once any group was sent, whatever the engines return. Example: ids a, b, c, with
		// non-P2P holding a and P2P holding b, give calls with [a] and [b], and c is dropped.
		List<String> recordIds = new ArrayList<String>();
		boolean result = false;
		for (int i = 0; i < components.size(); ++i) {
			for (int j = 0; j < lrecordids.size(); ++j) {
				if (components.get(i).getDownloadRecord(lrecordids.get(j)) != null) {
					recordIds.add(lrecordids.get(j));
				}
			}
			if (!recordIds.isEmpty()) {
				components.get(i).startDownloads(recordIds);
				result = true;
				// The same list collects the next engine's group, so it is cleared after each
				// send.
				recordIds.clear();
			}
		}
		return result;
	}

	@Override
	public boolean restartDownload(String identify) {
		// Unlike startDownload, a null id is passed on to each engine's lookup.
		for (int i = 0; i < components.size(); ++i) {
			if (components.get(i).getDownloadRecord(identify) != null) {
				return components.get(i).restartDownload(identify);
			}
		}
		return false;
	}

	@Override
	public boolean restartDownloads(List<String> lrecordids) {
		// Uses the same per-engine grouping as startDownloads; an empty list fills no group and
		// ends with false.
		if (lrecordids != null) {
			List<String> recordIds = new ArrayList<String>();
			boolean result = false;
			for (int i = 0; i < components.size(); ++i) {
				for (int j = 0; j < lrecordids.size(); ++j) {
					if (components.get(i)
							.getDownloadRecord(lrecordids.get(j)) != null) {
						recordIds.add(lrecordids.get(j));
					}
				}
				if (!recordIds.isEmpty()) {
					components.get(i).restartDownloads(recordIds);
					result = true;
					recordIds.clear();
				}
			}
			return result;
		}
		return false;
	}

	@Override
	public boolean stopDownload(String identify, boolean onlyAlertState) {
		// The first engine holding the record handles it, with onlyAlertState passed through
		// unchanged.
		for (int i = 0; i < components.size(); ++i) {
			if (components.get(i).getDownloadRecord(identify) != null) {
				return components.get(i).stopDownload(identify, onlyAlertState);
			}
		}
		return false;
	}

	@Override
	public boolean stopDownloads(List<String> lrecordids, boolean onlyAlertState) {
		// Grouped per engine as in startDownloads, with the same onlyAlertState applied to every
		// group.
		if (lrecordids != null) {
			List<String> recordIds = new ArrayList<String>();
			boolean result = false;
			for (int i = 0; i < components.size(); ++i) {
				for (int j = 0; j < lrecordids.size(); ++j) {
					if (components.get(i)
							.getDownloadRecord(lrecordids.get(j)) != null) {
						recordIds.add(lrecordids.get(j));
					}
				}
				if (!recordIds.isEmpty()) {
					components.get(i).stopDownloads(recordIds, onlyAlertState);
					result = true;
					recordIds.clear();
				}
			}
			return result;
		}
		return false;
	}

	@Override
	public boolean updateDownloadPosition(String identify) {
		for (int i = 0; i < components.size(); ++i) {
			if (components.get(i).getDownloadRecord(identify) != null) {
				return components.get(i).updateDownloadPosition(identify);
			}
		}
		return false;
	}

	@Override
	public IDownloadRecord[] getDownloadRecords() {
		// Records of all engines are concatenated in list order. Null arrays are skipped, and the
		// result is never null: it is empty when nothing is held.
		List<IDownloadRecord> lRecords = new ArrayList<IDownloadRecord>();
		for (int i = 0; i < components.size(); ++i) {
			IDownloadRecord[] records = components.get(i).getDownloadRecords();

			if (records != null) {
				for (IDownloadRecord rc : records) {
					lRecords.add(rc);
				}
			}
		}
		IDownloadRecord[] rd = new IDownloadRecord[lRecords.size()];
		lRecords.toArray(rd);
		return rd;
	}

	@Override
	public IDownloadRecord getDownloadRecord(String identify) {
		IDownloadRecord rc =null;
		// Returns the first engine's match, so a record held by two engines is reported from the
		// earlier one.
		for (int i = 0; i < components.size(); ++i) {
			rc =components.get(i).getDownloadRecord(identify);
			if (rc != null)
				return rc;
		}
		return rc;
	}

	@Override
	public boolean addDownloadRecord(IDownloadRecord record) {
		if (record == null) {
			return false;
		}
		// The type is overwritten from MediaPlayerConfig before normalising, so any type the
		// caller set is ignored.
		record.setType(MediaPlayerConfig.PlayerConfig.downloadRecordType);
		int type = record.getType();
		// 按记录类型修正视频格式名：类型1使用msd/mp4，类型3使用sd/hd。

		if (!TextUtils.isEmpty(record.getFormat())) {
			// Lower-casing is used only for comparison; an unmatched format keeps its original
			// case. Example: type 1 with HD becomes mp4, type 3 with MSD becomes sd, and any other
			// type leaves the format alone.
			String format = record.getFormat().toLowerCase();
			switch (type) {
			case 1:
				if ("sd".equals(format)) {
					record.setFormat("msd");
				} else if ("hd".equals(format) || "shd".equals(format)) {
					record.setFormat("mp4");
				}
				break;

			case 3:
				if ("msd".equals(format)) {
					record.setFormat("sd");
				} else if ("mp4".equals(format)) {
					record.setFormat("hd");
				}
				break;
			default:
				break;
			}
		}

		Class<?> p2pRecordCls = null;
		Class<?> nonp2pRecordCls = null;
		try {
			nonp2pRecordCls = Class
					.forName("com.tencent.nonp2pproxy.DownloadRecord");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			p2pRecordCls = Class.forName("com.tencent.p2pproxy.DownloadRecord");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// The record's concrete class, not its id, picks the engine; a record of neither class
		// returns false.
		if (nonP2pComponent != null && nonp2pRecordCls != null
				&& nonp2pRecordCls.isInstance(record)) {
			// The non-P2P engine also maps shd to mp4, which matters only for types other than 1,
			// since type 1 already mapped it above.
			if ("shd".equalsIgnoreCase(record.getFormat())) {
				record.setFormat("mp4");
			}
			return nonP2pComponent.addDownloadRecord(record);
		} else if (p2pComponent != null && p2pRecordCls != null
				&& p2pRecordCls.isInstance(record)) {
			return p2pComponent.addDownloadRecord(record);
		} else if (extraComponent != null
				&& record instanceof com.tencent.qqlive.mediaplayer.download.VideoDownloadRecord) {
			return extraComponent.addDownloadRecord(record);
		}
		return false;
	}

	@Override
	public boolean updateDownloadRecord(IDownloadRecord record) {
		if (record == null) {
			return false;
		}
		// Routed by concrete class exactly as in addDownloadRecord, but without rewriting type or
		// format.
		Class<?> p2pRecordCls = null;
		Class<?> nonp2pRecordCls = null;
		try {
			nonp2pRecordCls = Class
					.forName("com.tencent.nonp2pproxy.DownloadRecord");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			p2pRecordCls = Class.forName("com.tencent.p2pproxy.DownloadRecord");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (nonP2pComponent != null && nonp2pRecordCls != null
				&& nonp2pRecordCls.isInstance(record)) {
			return nonP2pComponent.updateDownloadRecord(record);
		} else if (p2pComponent != null && p2pRecordCls != null
				&& p2pRecordCls.isInstance(record)) {
			return p2pComponent.updateDownloadRecord(record);
		} else if (extraComponent != null
				&& record instanceof com.tencent.qqlive.mediaplayer.download.VideoDownloadRecord) {
			return extraComponent.updateDownloadRecord(record);
		}
		return false;
	}

	@Override
	public boolean removeDownloadRecord(String identify) {
		for (int i = 0; i < components.size(); ++i) {
			if (components.get(i).getDownloadRecord(identify) != null) {
				return components.get(i).removeDownloadRecord(identify);
			}
		}
		return false;
	}

	@Override
	public boolean removeDownloadRecords(List<String> lrecordids) {
		if (lrecordids != null) {
			List<String> recordIds = new ArrayList<String>();
			boolean result = false;
			// Grouped per engine as in startDownloads; result is set before the call, so it is
			// true once any group was found.
			for (int i = 0; i < components.size(); ++i) {
				for (int j = 0; j < lrecordids.size(); ++j) {
					if (components.get(i)
							.getDownloadRecord(lrecordids.get(j)) != null) {
						recordIds.add(lrecordids.get(j));
					}
				}
				if (!recordIds.isEmpty()) {
					result = true;
					components.get(i).removeDownloadRecords(recordIds);
					recordIds.clear();
				}
			}
			return result;
		}
		return false;
	}

	@Override
	public boolean convertVideoCacheMP4v1(String unused1, String unused2,
			String unused3) {
		// Served by the non-P2P engine only, and false without it; addFakeVideoInfo below follows
		// the same rule.
		if (nonP2pComponent == null) {
			return false;
		} else {
			return nonP2pComponent.convertVideoCacheMP4v1(unused1, unused2,
					unused3);
		}
	}

	@Override
	public boolean addFakeVideoInfo(String videoId, String format, long fileSize) {
		if (nonP2pComponent == null) {
			return false;
		} else {
			return nonP2pComponent
					.addFakeVideoInfo(videoId, format, fileSize);
		}
	}


	@Override
	public void setAdvDownloadListener(IAdvDownloadListener listener) {
		// The same listener instance is registered with every engine, so it receives callbacks
		// from all of them; the other listener setters work the same way.
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setAdvDownloadListener(listener);
		}
	}

	@Override
	public void setPlayListener(IPlayListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setPlayListener(listener);
		}
	}

	@Override
	public void setPrepareListener(IPrepareListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setPrepareListener(listener);
		}
	}

	@Override
	public void setDownloadListener(IDownloadListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setDownloadListener(listener);
		}
	}

	@Override
	public void setSwitchVideoDirectoryListener(ISwitchVideoDirectoryListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setSwitchVideoDirectoryListener(listener);
		}
	}

	@Override
	public void setSwitchRecordDirectoryListener(
			ISwitchRecordDirectoryListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setSwitchRecordDirectoryListener(listener);
		}
	}

	@Override
	public void setLoadRecordsListener(ILoadRecordsListener listener) {
		for (int i = 0; i < components.size(); ++i) {
			components.get(i).setLoadRecordsListener(listener);
		}
	}

	@Override
	public ITimecostReport getTimecostReport(int id) {
		// Reports come from the engine that owns the session; an unknown id gives null.
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getTimecostReport(id) : null;
	}

	@Override
	public IQualityReport getQualityReport(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.getQualityReport(id) : null;
	}

	@Override
	public String getVideoStorageDirectory(String type) {
		// getOfflineComponent is evaluated twice here, so its choice is made and logged twice;
		// with no engine the result is an empty string.
		return getOfflineComponent() != null ? getOfflineComponent()
				.getVideoStorageDirectory(type) : "";
	}

	@Override
	public int getVideoStorageState(String path) {
		// Returns -1 when no engine can serve offline storage.
		return getOfflineComponent() != null ? getOfflineComponent()
				.getVideoStorageState(path) : -1;
	}

	@Override
	public List<String> getVideoStoragesList() {
		// With no offline engine the caller gets a new empty list rather than null.
		HttpProxyCore component = getOfflineComponent();
		if (component == null) {
			LogUtil.log(null, 1326, 30, "AutoFacade",
					"获取离线下载组件实例为空，返回空ArrayList");
			return new ArrayList<String>();
		}
		return component.getVideoStoragesList();
	}

	@Override
	public HashMap<String, String> getVideoStorages_new() {
		// With no offline engine the caller gets a new empty map rather than null.
		return getOfflineComponent() != null ? getOfflineComponent()
				.getVideoStorages_new() : new HashMap<String, String>();
	}

	@Override
	public String getVideoPath() {
		HttpProxyCore component = getOfflineComponent();
		if (component == null) {
			LogUtil.log(null, 1326, 30, "AutoFacade",
					"获取离线下载组件实例为空，返回空字符串");
			return "";
		}
		return component.getVideoPath();

	}

	@Override
	public boolean currentProxySupportOfflineDownload() {
		// Reports offline support regardless of which engines exist.
		return true;
	}

	@Override
	public String getCurrentPlayCDNURL() {
		return "";
	}

	/**
	 * P2P is chosen only when it exists, is the factory's preferred facade (compared by identity)
	 * and reports offline support. Otherwise the factory's non-P2P engine is used if enabled, else
	 * its P2P engine if enabled, else null. The fallback reads from the factory, so P2P can still
	 * be returned after failing the first test.
	 */
	private HttpProxyCore getOfflineComponent() {
		HttpProxyCore component = null;
		// 如果p2p组件可用,首选p2p组件作为下载引擎
		if (p2pComponent != null
				&& FacadeFactory.getPreferredFacade() == p2pComponent
				&& p2pComponent.currentProxySupportOfflineDownload()) {
			LogUtil.log(null, 57, 30, "AutoFacade", "QQLiveDownloader 使用p2p组件");
			component = p2pComponent;
		} else { // 否则优先使用非p2p组件作为下载引擎
			LogUtil.log(null, 57, 30, "AutoFacade", "QQLiveDownloader 使用非p2p组件");
			if (FacadeFactory.isNonP2PEnabled()) {
				component = FacadeFactory.getFacade(2);
			} else if (FacadeFactory.isP2PEnabled()) {
				component = FacadeFactory.getFacade(1);
			}
		}
		return component;
	}
	

	@Override
	public IDownloadRecord createDownloadRecord() {
		// Returns null when no offline engine is available; otherwise the record comes from that
		// engine.
		HttpProxyCore component = getOfflineComponent();
		if (component == null) {
			LogUtil.log(null, 1408, 30, "AutoFacade",
					"获取离线下载组件实例为空，无法创建下载记录");
			return null;
		}
		return component.createDownloadRecord();
	}

	@Override
	public void setOpenApi(String appid, String openQQ, String acToken,
			String payToken) {
		// The same credentials go to every engine in list order.
		for (HttpProxyCore component : components) {
			component.setOpenApi(appid, openQQ, acToken, payToken);
		}
	}
	
	@Override
	public int getDWType() {
		// Uses FacadeFactory's active type, which startPlayEx_V5 sets when it plays a record an
		// engine already holds; -1 when the factory has no engine of that type.
		HttpProxyCore facade = FacadeFactory.getFacade(FacadeFactory.getActiveType());
		if(facade==null){
			LogUtil.log(null, 1452, 30, "AutoFacade",
					"getOfflineFacade()返回为null");
			return -1;
		}
		return facade.getDWType();

	}

	@Override
	public String[] buildPlayURLHLSBack(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.buildPlayURLHLSBack(id) : null;
	}

	@Override
	public String[] buildPlayURLMP4Back(int id) {
		HttpProxyCore component = playSessions.get(id);
		return component != null ? component.buildPlayURLMP4Back(id) : null;
	}

	@Override
	public void initHandler(Looper mainLooper) {
		// Only the P2P and non-P2P engines get the main looper; the DRM engine is not given one
		// here.
		HttpProxyCore facade = FacadeFactory.getFacade(1);
		if (facade != null)
			facade.initHandler(mainLooper);

		facade = FacadeFactory.getFacade(2);
		if (facade != null)
			facade.initHandler(mainLooper);
	}

	@Override
	public boolean initLogClient(int port, long bufferSize) {
		// The facade runs no log client itself; init starts one on the non-P2P engine instead.
		return false;
	}

	@Override
	public int startPlayTV(int playId, String url, String extInfo,
			boolean startPaused, String xml, long fileSize, long offset,
			long duration) {
		// TV playback goes to the P2P engine only. Without it -1 is returned and nothing is
		// stored; otherwise whatever id it returns is stored as a session.
		int id = -1;
		HttpProxyCore p2pFacade = FacadeFactory.getFacade(1);
		if (p2pFacade != null) {
			id = p2pFacade.startPlayTV(playId, url, extInfo, startPaused, xml,
					fileSize, offset, duration);

			playSessions.put(id, p2pFacade);
		}
		return id;

	}

	@Override
	public void setPlayDataError(int socketFd, int errorType) {
		// Forwarded to the P2P engine only, and ignored when it is absent.
		HttpProxyCore p2pFacade = FacadeFactory.getFacade(1);
		if (p2pFacade != null) {
			p2pFacade.setPlayDataError(socketFd, errorType);
		}
	}

}

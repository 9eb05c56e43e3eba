/*
 * Implements the play manager API mostly by forwarding to an HttpProxyCore obtained from
 * FacadeFactory. On TV builds (DownloadConfig.isTv), starting a play or queuing a next vid instead
 * creates a new TVPlayManager whose listener later calls back into proxy.startPlayTV once play
 * info XML is fetched. The cookie, open API credentials and play listener are kept here so each
 * new TVPlayManager and its listener can be given them. Those values are copied when a
 * TVPlayManager is created, so setCookie and setOpenApi must come before the start calls they
 * should affect.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IAdvDownloadListener;
import com.tencent.httpproxy.api.IGetvinfoResult;
import com.tencent.httpproxy.api.IPlayListener;
import com.tencent.httpproxy.api.IPlayManager;
import com.tencent.httpproxy.api.IPrepareListener;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.logic.VideoInfoHelper;
import com.tencent.qqlive.mediaplayer.playmanager.TVPlayManager;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayManagerImpl implements IPlayManager {
	/**
	 * Package-visible so the listener classes can call startPlayTV on the same core.
	 */
	HttpProxyCore proxy = null;
	public PlayManagerImpl()
	{
		// Download configuration is set up once, before the facade is fetched.
		if(DownloadConfig.IsInit() == false)
			DownloadConfig.initDowload();
		proxy = FacadeFactory.getFacadeInstance();
	}
	@Override
	public void setPlayCapacity(int capacity)
	{
        proxy.setPlayCapacity(capacity);
	}
	@Override
	public int startOnlineOrOfflinePlay(final int playId, final String localPath,
			final String definition, final String recordId,
			final boolean bDownload, final boolean isReplace, final String headers,
			Map<String, String> params) throws Exception {
        // An unauthorized SDK gets a plain Exception with no message, and nothing is started.
        if(TVK_SDKMgr.isAuthorized() == false) // 判断是否授权
        	throw new Exception();
        if(DownloadConfig.isTv)
        {
        	// Set on every TV start and on every TV next vid, before a TVPlayManager is created.
        	FacadeFactory.setActiveType(1);
        	// Each call creates its own TVPlayManager. The listener holds this manager, so its
        	// callbacks see whatever play listener is current when they fire.
        	TVPlayManager mTVPlayMgr = new TVPlayManager();
        	mTVPlayMgr.setPlayListener(new TvPlayInfoListener(PlayManagerImpl.this, params, 
        			playId, definition, recordId, bDownload));
        	// Values are copied now; a later setCookie or setOpenApi does not reach a manager that
        	// already exists.
        	mTVPlayMgr.setCookie(cookie);
        	mTVPlayMgr.setOpenApi(openApiAppId, openApiSecret, openApiUserId, openApiKey);
        	// The listener was built with the caller's params, so it still sees null here. A new
        	// map is created only for the TV request, which then carries just "otype"="xml".
        	if(params == null) {
        		params = new HashMap<String, String>();
        		params.put("otype", "xml");
    			return mTVPlayMgr.startOnlineOrOfflinePlay(playId, localPath, definition, recordId, bDownload, isReplace, headers, params);
        	}
        	else {
        		// The caller's own map is changed in place, and any existing "otype" value is
        		// overwritten with "xml".
        		params.put("otype", "xml");
    			return mTVPlayMgr.startOnlineOrOfflinePlay(playId, localPath, definition, recordId, bDownload, isReplace, headers, params);
        	}
        }
        else
        {			
			// The non-TV path does no "otype" handling and passes the params through unchanged,
			// possibly null.
			return proxy.startPlayEx_V5(playId, localPath, definition, recordId,
					bDownload, isReplace, headers, params);
       }
	}
	@Override
	public String startAdvPlay(String localPath) throws Exception {
        if(TVK_SDKMgr.isAuthorized() == false) // 判断是否授权
        	throw new Exception();
        return proxy.startPlayMutliPlay(localPath);
	}
	@Override
	public void stopPlay(int nPlayId) {
		proxy.stopPlay(nPlayId);
	}
	@Override
	public void prepareMP4(int nPlayId) {
		// Example: download type 5 calls prepareMP4 and type 3 calls prepareHLS; null info or any
		// other type does nothing.
		IGetvinfoResult infoResult = proxy.getVideoInfo(nPlayId);
		if(infoResult != null)
		{
			switch(infoResult.getDownloadType())
			{
			case 1:
			case 4:
			case 5:
				proxy.prepareMP4(nPlayId);
				break;
			case 3:
			    proxy.prepareHLS(nPlayId);
			    break;
			default:
				break;
			}
		}
	}
	@Override
	public String buildPlayURLMP4(int nPlayId, boolean connectWithLocalhost) {
		IGetvinfoResult infoResult = proxy.getVideoInfo(nPlayId);
		// Starts as "", so a missing play info or an unmatched download type yields an empty
		// string rather than null.
		String playUrl = ""; 
		if(infoResult == null)
			return playUrl;
		switch(infoResult.getDownloadType())
		{
		case 1:
		case 4:
		case 5:
			playUrl = proxy.buildPlayURLMP4(nPlayId, connectWithLocalhost);
			break;
		case 3:
		    playUrl = proxy.buildPlayURLHLS(nPlayId);
		    break;
		default:
			break;
		}
		return playUrl;
	}
	@Override
	public String buildCaptureImageURLMP4(int nPlayId, boolean bSnapshotType) {
		return proxy.buildCaptureImageURLMP4(nPlayId, bSnapshotType);
	}
	@Override
	public String[] buildPlayURLMP4Back(int nPlayId) {
		// Stays null when there is no play info or when the download type is not 1, 3, 4 or 5.
		String[] urls = null;
		IGetvinfoResult infoResult = proxy.getVideoInfo(nPlayId);
		if(infoResult != null)
		{
			switch(infoResult.getDownloadType())
			{
			case 1:
			case 4:
			case 5:
				urls = proxy.buildPlayURLMP4Back(nPlayId);
				break;
			case 3:
				urls = proxy.buildPlayURLHLSBack(nPlayId);
			    break;
			default:
				break;
			}
		}
		return urls;
	}
	@Override
	public int getErrorCode(int nPlayId) {
		return proxy.getErrorCode(nPlayId);
	}
	@Override
	public IGetvinfoResult getVideoInfo(int playId) {
		return proxy.getVideoInfo(playId);
	}
	@Override
	public boolean isLocalVideo(int playId) {
		return proxy.isLocalVideo(playId);
	}
	@Override
	public long getCurrentOffset(int nPlayId) {
		return proxy.getCurrentOffset(nPlayId);
	}
	@Override
	public long getTotalOffset(int nPlayId) {
		return proxy.getTotalOffset(nPlayId);
	}
	@Override
	public void setAdvDownloadListener(IAdvDownloadListener advDownloadListener) {
		proxy.setAdvDownloadListener(advDownloadListener);
	}
	/**
	 * Read at each callback by TvPlayInfoListener, and also handed to the proxy, so one listener
	 * serves both the TV and non-TV paths.
	 */
	IPlayListener playListener = null;
	@Override
	public void setPlayListener(IPlayListener playerListener) {
		playListener = playerListener;
		proxy.setPlayListener(playerListener);
	}
	@Override
	public void setPrepareListener(IPrepareListener prepareListener) {
		proxy.setPrepareListener(prepareListener);
	}
	@Override
	public ITimecostReport getTimecostReport(int mPlayId) {
		return proxy.getTimecostReport(mPlayId);
	}
	/**
	 * Defaults to "", which is what a TVPlayManager gets if setCookie was never called.
	 */
	private String cookie = "";
	@Override
	public void setCookie(String cookie) {
		this.cookie = cookie;
		proxy.setCookie(cookie);
	}
	/**
	 * All four stay "" until setOpenApi is called, and each TV start copies them as they are at
	 * that moment.
	 */
	private String openApiAppId = "";
	private String openApiSecret = "";
	private String openApiUserId = "";
	private String openApiKey = "";
	@Override
	public void setOpenApi(String appname, String secret, String openid,
			String openkey) {
		openApiAppId = appname;
		openApiSecret = secret;
		openApiUserId = openid;
		openApiKey = openkey; 
		proxy.setOpenApi(appname, secret, openid, openkey);
	}
	@Override
	public int getDWType() {
		return proxy.getDWType();
	}
	@Override
	public int getDlnaUrl(final int playId, final String localPath,
			final String definition, final String recordId,
			final boolean bDownload, final boolean isReplace, final String headers,
			final Map<String, String> params) {
		return 0;
	}
	@Override
	public int setNextVid(Context context, String vid, String format,
			boolean isReplaceySource, boolean isSameDefinition, long startTime,
			long duration) 
	{
		LogUtil.log(null, 30, 40,"PlayManager", "PlayManager setNextVid:"+vid+","+format);
		// A video info flagged as a hot-point video is the only input, apart from format, used to
		// derive the play id and definition.
		TVK_PlayerVideoInfo mPlayerVideoInfo = new TVK_PlayerVideoInfo();
		mPlayerVideoInfo.setHotPointVideo(true);
		int nPlayId = VideoInfoHelper.getPlayId(context, mPlayerVideoInfo);
		String definition = VideoInfoHelper.getDefinition(context, mPlayerVideoInfo, format);
		int dlnaPlayId = 0;
        if(DownloadConfig.isTv)
        {
        	FacadeFactory.setActiveType(1);
        	TVPlayManager mTVPlayMgr = new TVPlayManager();
        	mTVPlayMgr.setPlayListener(new NextVidPlayListener(this, nPlayId, vid, definition, isReplaceySource, startTime, duration));
        	mTVPlayMgr.setCookie(cookie);
        	mTVPlayMgr.setOpenApi(openApiAppId, openApiSecret, openApiUserId, openApiKey);
    		// Uses the vid as record id, with no local path, no download and empty headers and
    		// params. The real start happens later in NextVidPlayListener.onPlayInfoData with the
    		// same nPlayId.
    		dlnaPlayId = mTVPlayMgr.startOnlineOrOfflinePlay(nPlayId, null, definition, vid, false, isReplaceySource, "", new HashMap<String, String>());
        }
        else
    		dlnaPlayId = proxy.setNextVid(nPlayId, vid, definition, isReplaceySource, isSameDefinition);
		return dlnaPlayId;
	}
	@Override
	public int setErrorCode(int nPlayId, int nErrCode) {
		// Always returns 0, and forwards the error only on TV builds.
		if(DownloadConfig.isTv)
			proxy.setPlayDataError(nPlayId, nErrCode);
		return 0;
	}
	@Override
	public void setMaxUseMemory(int memorySize) {
		LogUtil.log(null, 30, 40,"PlayManager", "set memorySize" +memorySize);
		 // The size is sent as a decimal string, so 64 becomes the entry (1, "max_use_memory",
		 // "64").
		 ArrayList<UserDataClass> userDataClassList = new ArrayList<UserDataClass>();
		 userDataClassList.add(new UserDataClass(1,
				 "max_use_memory", Integer.toString(memorySize)));
		 proxy.setUserData(userDataClassList);
	}
}

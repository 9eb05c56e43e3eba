/*
 * Implements the download component interface by forwarding almost every call to one shared
 * HttpProxyCore taken from FacadeFactory.getFacadeInstance(), while version, P2P availability and
 * configuration queries go to FacadeFactory statics.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IComponentManager;
import com.tencent.httpproxy.api.IQualityReport;
import com.tencent.httpproxy.api.ITimecostReport;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.qqlive.mediaplayer.config.LocalConfigStore;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ComponentManagerImpl implements IComponentManager {
	private final String componentTag = "ComponentManager";

	private HttpProxyCore downloadFacade = null;
	private boolean		  initialized = false;

	/**
	 * DownloadConfig is initialised before the shared facade is fetched, so the facade is never
	 * obtained with download configuration left uninitialised.
	 */
	public ComponentManagerImpl() {
		if (!DownloadConfig.IsInit())
			DownloadConfig.initDowload();

		downloadFacade = FacadeFactory.getFacadeInstance();
	}

	@Override
	public int init(String downloadDir, String p2pDir, String userDir, Context context, final ArrayList<UserDataClass> data) {
        // A second call returns -1 without touching the facade; because the flag is set before the
        // facade init runs, a failed first init still blocks later calls.
        if (initialized) {
            LogUtil.printTag(null, 31, 30, componentTag, "重复初始化下载组件");
            return -1;
        }

        initialized = true;

		LogUtil.printTag(null, 434, 30, componentTag, "download-->QQLiveDownloader::initDownloadDir()" + downloadDir + p2pDir + userDir);

		String localCfg = LocalConfigStore.getP2PConfig(context);
		// With a null server config, applyServerConfig only logs and returns, so this call leaves
		// the cached P2P preferences unchanged.
		FacadeFactory.applyServerConfig(null, localCfg, context);

		return downloadFacade.init(downloadDir, p2pDir, userDir, data);
	}

	@Override
	public void deinit() {
		downloadFacade.deinit();
	}
	
	@Override
	public void setUserData(final List<UserDataClass> data) {
		downloadFacade.setUserData(data);
	}
	
	/**
	 * Wraps the VIP state in a one-element user data list, as id 1, key "qq_is_vip", value "1" or
	 * "0", and sends it through setUserData.
	 */
	@Override
	public void setQQIsVip(boolean isvip) {
		String userData = "0";
		if (isvip) {
			userData = "1";
		}

		ArrayList<UserDataClass> list = new ArrayList<UserDataClass>();
		UserDataClass udc_is_qq_vip = new UserDataClass(1, "qq_is_vip", userData);
		list.add(udc_is_qq_vip);
		setUserData(list);
	}
	
	@Override
	public void setCookie(String cookie) {
		downloadFacade.setCookie(cookie);
	}
	
	@Override
	public void clearCache() {
		downloadFacade.clearCache();
	}
	
	@Override
	public String makeRecordID(String vid, String format) {
		if ((vid == null) || (format == null))
			return null;
		return vid + "." + format;
	}

	@Override
	public synchronized void appToBack() {
		// Event 13 is sent for going to the background and 14 for coming to the front, both
		// through the shared facade.
		downloadFacade.pushEvent(13);
	}

	@Override
	public synchronized void appToFront() {
		downloadFacade.pushEvent(14);
	}

	@Override
	public boolean isExistP2P() {
		return FacadeFactory.isP2PEnabled();
	}

	@Override
	public boolean isExistNonP2P() {
		return FacadeFactory.isNonP2PEnabled();
	}

	@Override
	public synchronized void setServerConfig(String config, final String localCfg, Context context) {
		FacadeFactory.applyServerConfig(config, localCfg, context);
	}

	@Override
	public synchronized String getCurrentP2PProxyVersion() {
		return FacadeFactory.getP2PVersion();
	}

	@Override
	public int getCkeyVer() {
		return FacadeFactory.getCkeyVersion();
	}
	
	@Override
	public synchronized String getCurrentVersion() {
		return FacadeFactory.getActiveVersion();
	}

	@Override
	public synchronized boolean getMPreferP2P() {
		return FacadeFactory.isActiveP2P();
	}

	
	@Override
	public void pushEvent(int facadeType, int event) {
		switch(facadeType) {
			case 5:
			downloadFacade.pushEvent(event);
			break;
			
			case 101:
			HttpProxyCore facade = FacadeFactory.getFacade(FacadeFactory.getActiveType());
			if (facade != null) // 当前下载组件可能不可用
				facade.pushEvent(event);
			break;
			
		case 102:
			final HttpProxyCore sharedFacade = FacadeFactory.getFacadeInstance();
			sharedFacade.pushEvent(event);
			break;
		}
	}

	@Override
	public ITimecostReport getTimecostReport(int playId) {
		return FacadeFactory.getFacadeInstance().getTimecostReport(playId);
	}

	@Override
	public IQualityReport getQualityReport(int playId) {
		return FacadeFactory.getFacadeInstance().getQualityReport(playId);
	}

	@Override
	public void setOpenApi(String appid, String key, String ckey, String ckeyver) {
		FacadeFactory.getFacadeInstance().setOpenApi(appid, key, ckey, ckeyver);
	}
}

package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the proxy SDK API: the download component manager (ComponentManagerImpl). */
public interface IComponentManager {
	public int init(String downloadDir, String p2pDir, String userDir, Context context, ArrayList<UserDataClass> data);
	public void deinit();
	public void setUserData(List<UserDataClass> data);
	public void setQQIsVip(boolean isvip);
	public void setCookie(String cookie);
	public void clearCache();
	public String makeRecordID(String vid, String format);
	public void appToBack();
	public void appToFront();
	public boolean isExistP2P();
	public boolean isExistNonP2P();
	public void setServerConfig(String config, String localCfg, Context context);
	public String getCurrentP2PProxyVersion();
	public int getCkeyVer();
	public String getCurrentVersion();
	public boolean getMPreferP2P();
	public void pushEvent(int facadeType, int event);
	public ITimecostReport getTimecostReport(int type);
	public IQualityReport getQualityReport(int type);
	public void setOpenApi(String appid, String key, String ckey, String ckeyver);
}

/*
 * Chooses and creates download proxy facades for the two optional native modules, P2P (type 1) and
 * non-P2P (type 2). The static initialiser loads each module and enables it only if the facade
 * version passes a minimum. applyServerConfig then fills shared static state from server and
 * locally stored JSON: the P2P preference, the offline P2P choice, and lists of P2P video and cid
 * ids. selectFacade reads that state to choose a facade per video and records the choice in
 * activeType. getActiveVersion, getCurrentCdnUrl and callers outside this class read activeType
 * later. Module classes are reached only through reflection on their fixed class names.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IGetvinfoCGI;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.moduleupdate.ModuleHelper;
import com.tencent.qqlive.mediaplayer.config.LocalConfigStore;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeFactory {
	private final static int minNonP2PVersion = 28;
	private final static int minP2PVersion = 110;

	/**
	 * Created lazily by getFacadeInstance and never reset here, so every caller shares one
	 * AutoFacade.
	 */
	private static HttpProxyCore facadeInstance;

	private static boolean p2pEnabled = false;
	private static boolean nonP2pEnabled = false;

	public static boolean ready = false;

	/**
	 * Holds 1 for P2P, 2 for non-P2P, or 3 when selectFacade found neither module available.
	 */
	private static int activeType = 2;
	private static int preferP2P = 0;
	private static int offlineUseP2P = 0;
	private static int forceNoneP2P = 0;
	private static int useNewP2P = 0;
	private static int ckeyVersion = 0;
	private static ArrayList<String> p2pVideos = new ArrayList<String>();
	private static ArrayList<String> p2pCids = new ArrayList<String>();

	static {
		try {
			// getFacade(2) can already build an instance here because the flag has just been set
			// from the load result. If the module loads but no instance comes back, the flag keeps
			// that result without a version check.
			nonP2pEnabled = ModuleHelper.loadModule("nonp2p", "libnonp2pproxy.so");
			if (nonP2pEnabled && getFacade(2) != null) {
				int version = parseVersion(getFacade(2).getVersion());
				nonP2pEnabled = false;
				if (version >= minNonP2PVersion)
					nonP2pEnabled = true;
			}
		} catch (Throwable t) {
			nonP2pEnabled = false;
		}
		try {
			p2pEnabled = ModuleHelper.loadModule("p2p", "libp2pproxy.so");
			if (p2pEnabled && getFacade(1) != null) {
				// Only the last dotted part of the version is compared; for example "1.0.115"
				// gives 115, which is at least 110 and enables P2P. TV builds skip the minimum,
				// and a non-numeric version throws into the catch below, which disables the
				// module.
				int version = parseVersion(getFacade(1).getVersion());
				p2pEnabled = false;
				if (version >= minP2PVersion || DownloadConfig.isTv)
					p2pEnabled = true;
			}
		} catch (Throwable t) {
			p2pEnabled = false;
		}
	}

	public static boolean isP2PEnabled() {
		return p2pEnabled;
	}
	
	public static boolean isNonP2PEnabled() {
		return nonP2pEnabled;
	}

	public static int getCkeyVersion() {
		return ckeyVersion;
	}

	/**
	 * Mutates the shared static preferences under the class lock, so selectFacade and
	 * getPreferredFacade, which use the same lock, never see a half-applied configuration.
	 */
	public synchronized static void applyServerConfig(final String config, final String localCfg, Context context) {
		JSONObject jsonlocalCfg = null;
		if (localCfg == null)
			LogUtil.printTag(null, 54, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------m下发配置");
		else
			LogUtil.printTag(null, 57, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------本体存储");

		LogUtil.printTag(null, 61, 30, "FacadeFactory.java", "QQLiveDownloader getInstance------serverConfig" + config);
		// Nothing is reset when config is null; callers that pass only a local config just produce
		// the log lines above.
		if (config == null)
			return;

		// These four are cleared before parsing, so malformed JSON leaves P2P preference off and
		// both lists empty. ckeyVersion, forceNoneP2P and useNewP2P keep their earlier values.
		preferP2P = 0;
		offlineUseP2P = 0;
		p2pVideos.clear();
		p2pCids.clear();

		try{
			final JSONObject root = new JSONObject(config);
			final JSONObject proxyConfig = root.optJSONObject("httpproxy_config");
			if (localCfg != null)
				jsonlocalCfg = new JSONObject(localCfg);
			if (proxyConfig != null) {
				ckeyVersion = proxyConfig.optInt("ckey_version");
				preferP2P = proxyConfig.optInt("prefer_p2p");
				offlineUseP2P = proxyConfig.optInt("offline_use_p2p");
				if (localCfg != null) {
					forceNoneP2P = jsonlocalCfg.optInt("force_none_p2p");
					useNewP2P = jsonlocalCfg.optInt("use_new_p2p");
					LogUtil.printTag("FacadeFactory.java", 102, 30, "FacadeFactory.java", "无法服务器下发配置，获取本地配置：forceNoneP2P="
							+ forceNoneP2P + ",useNewP2P=" + useNewP2P);
				} else {
					forceNoneP2P = proxyConfig.optInt("force_none_p2p");
					useNewP2P = proxyConfig.optInt("use_new_p2p");
					LogUtil.printTag("FacadeFactory.java", 107, 30, "FacadeFactory.java", "获取服务器下发配置：forceNoneP2P="
							+ forceNoneP2P + ",useNewP2P=" + useNewP2P);
				}

				String localConfig = null;
				if (context != null)
					localConfig = LocalConfigStore.getP2PConfig(context);
				// Combines the stored flags (force, useNew) with the effective ones to decide
				// offlineUseP2P, then writes the stored config back. For example, stored force 0
				// and useNew 1 with effective forceNoneP2P 0 gives offlineUseP2P 1. Stored useNew
				// 0 with effective forceNoneP2P 1 gives offlineUseP2P 0 and stores force_none_p2p
				// as 1.
				if (context != null && localConfig != null) {
					final JSONObject localObj = new JSONObject(localConfig);
					final int force = localObj.optInt("force_none_p2p");
					final int useNew = localObj.optInt("use_new_p2p");
					LogUtil.printTag("FacadeFactory.java", 116, 30, "FacadeFactory.java",
							"获取本地配置进行比较：force=" + force + ",useNew=" + useNew);
					if (force == 1)
						offlineUseP2P = 0;
					else if (useNew == 1 && forceNoneP2P == 0 && useNewP2P == 0)
						offlineUseP2P = 1;
					else if (useNew == 1 && forceNoneP2P == 0 && useNewP2P == 1)
						offlineUseP2P = 1;
					else if (useNew == 1 && forceNoneP2P == 1) {
						offlineUseP2P = 0;
						// Removing and then putting the key simply overwrites the stored value
						// with 1.
						localObj.remove("force_none_p2p");
						localObj.put("force_none_p2p", 1);
					} else if (useNew == 0 && forceNoneP2P == 1) {
						offlineUseP2P = 0;
						localObj.remove("force_none_p2p");
						localObj.put("force_none_p2p", 1);
					} else if (useNew == 0 && forceNoneP2P == 0
							&& useNewP2P == 1) {
						offlineUseP2P = 1;
						localObj.remove("use_new_p2p");
						localObj.put("use_new_p2p", 1);
					} else
						offlineUseP2P = 0;
					LogUtil.printTag("FacadeFactory.java", 151, 30, "FacadeFactory.java", "变更后的配置信息：" + localObj.toString());
					LocalConfigStore.setP2PConfig(context, localObj.toString());
				}
				// Ids are appended in array order; selectFacade compares them by exact string
				// equality against the cid and vid.
				final JSONArray videos = proxyConfig.optJSONArray("p2p_videos");
				if (videos != null)
					for (int i = 0; i < videos.length(); ++i) {
						final String video = videos.optString(i);
						p2pVideos.add(video);
					}

				final JSONArray cids = proxyConfig.optJSONArray("p2p_cids");
				if (cids != null)
					for (int i = 0; i < cids.length(); ++i) {
						final String cid = cids.optString(i);
						p2pCids.add(cid);
					}
			}
		}catch(final JSONException jsone) {
			LogUtil.printTag(null, 0, 10, "FacadeFactory.java", jsone.getMessage());
		}
	}

	/**
	 * Returns null for a disabled module, a failed reflective call, or any type other than 1 and
	 * 2, including 3.
	 */
	public static synchronized HttpProxyCore getFacade(int type) {
		HttpProxyCore facade = null;
		switch (type) {
		case 1: // P2P
			if (isP2PEnabled()) {
				try {
					facade = (HttpProxyCore) Class.forName("com.tencent.p2pproxy.DownloadFacade")
							.getMethod("instance").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2: // non-P2P
			if (isNonP2PEnabled()) {
				try {
					facade = (HttpProxyCore) Class.forName(
							"com.tencent.nonp2pproxy.DownloadFacade")
							.getMethod("instance").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		return facade;
	}
	
	public static IGetvinfoCGI getGetvinfoCGI(int facadeType) {
		IGetvinfoCGI cgi = null;
		switch(facadeType) {
		case 2:
			if(nonP2pEnabled) {
				try {
					// If non-P2P is enabled but reflection fails, this breaks with null and does
					// not try the P2P module.
					cgi = (IGetvinfoCGI) Class.forName("com.tencent.nonp2pproxy.GetvinfoCGI").getMethod("GetvinfoCGI").invoke(null);
				}catch(Exception e) {
					// ignored, returns null
				}
				break;
			}
			// non-P2P unavailable: fall through to P2P
		case 1:
			if(p2pEnabled) {
				try {
					cgi = (IGetvinfoCGI) Class.forName("com.tencent.p2pproxy.GetvinfoCGI").getMethod("GetvinfoCGI").invoke(null);
				}catch(Exception e) {
					// ignored, returns null
				}
			}
			break;
		}
		return cgi;
	}
	
	/**
	 * Returns null when the requested module is disabled, reflection fails, or the type is
	 * unknown.
	 */
	public static IRecordSwitchHelper createRecordSwitchHelper(int type) {
		switch(type) {
		case 1:
			if(p2pEnabled) {
				try {
					return (IRecordSwitchHelper) Class.forName("com.tencent.p2pproxy.RecordSwitchHelper").getMethod("RecordSwitchHelper").invoke(null);
				}catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			break;
			
		case 2:
			if(nonP2pEnabled) {
				try {
					return (IRecordSwitchHelper) Class.forName("com.tencent.nonp2pproxy.RecordSwitchHelper").getMethod("RecordSwitchHelper").invoke(null);
				}catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			break;
			
		}
		return null;
	}
	
	public static String makeRecordId(int facadeType, String vid, String format) {
		String res = "";
		// Empty or null vid or format gives an empty string rather than null.
		if(TextUtils.isEmpty(vid) || TextUtils.isEmpty(format)) {
			LogUtil.printTag("FacadeFactory.java", 377, 10, "FacadeFactory.java", String.format("vid = %s, format = %s", vid, format));
			return res;
		}
		
		// For example, vid "v1" and format "mp4" give "v1.mp4". That default is returned when no
		// module handles the request or the non-P2P call fails. A failed P2P call returns null
		// instead.
		res = vid + "." + format;
		switch(facadeType) {
		case 2:
			if(nonP2pEnabled) {
				try {
					return (String) Class.forName("com.tencent.nonp2pproxy.DownloadRecord").getMethod("makeId", String.class, String.class).invoke(null, vid, format);
				}catch(Exception e) {
					e.printStackTrace();
					return res;
				}
			}
			// non-P2P unavailable: fall through to P2P
		case 1:
			if(p2pEnabled) {
				try {
					return (String) Class.forName("com.tencent.p2pproxy.DownloadRecord").getMethod("makeId", String.class, String.class).invoke(null, vid, format);
				}catch(Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			break;
			
		default:
			break;
		}
		
		LogUtil.printTag("FacadeFactory.java", 399, 10, "FacadeFactory.java", String.format("default vid = %s, format = %s", vid, format));
		return res;
	}

	public static synchronized boolean isActiveP2P() {
		return activeType == 1;
	}

	public static synchronized void setActiveType(int type) {
		activeType = type;
	}

	public static synchronized int getActiveType() {
		return activeType;
	}

	/**
	 * Returns "" when the active type has no available facade, which includes type 3.
	 */
	public static synchronized String getActiveVersion() {
		String version = "";
		if (getFacade(activeType) != null)
			version = getFacade(activeType).getVersion();
		return version;
	}

	public static synchronized String getP2PVersion() {
		String version = "";
		if (getFacade(1) != null)
			version = getFacade(1).getVersion();
		return version;
	}

	/**
	 * Unlike selectFacade, this picks P2P first only when offline P2P use is on, and it does not
	 * change activeType.
	 */
	public static synchronized HttpProxyCore getPreferredFacade() {
		if (offlineUseP2P == 1 && p2pEnabled)
			return getFacade(1);
		else if (nonP2pEnabled)
			return getFacade(2);
		else if (p2pEnabled)
			return getFacade(1);
		else
			return getFacade(3);
	}

	/**
	 * The checks run in priority order and the first match wins. A non-empty url with P2P chooses
	 * P2P. Otherwise an empty cid with non-P2P chooses non-P2P. Then preferP2P, a listed cid, and
	 * a listed vid each choose P2P, before falling back to non-P2P, then P2P. For example, an
	 * empty url with cid "c1" in p2pCids chooses P2P when preferP2P is 0. With neither module
	 * enabled, activeType becomes 3 and the result is null.
	 */
	public synchronized static HttpProxyCore selectFacade(String vid, String cid, String url) {
		if (url != null && url.length() != 0 && p2pEnabled) {
			activeType = 1;
			return getFacade(1);
		} else if ((cid == null || cid.length() == 0) && nonP2pEnabled) {
			activeType = 2;
			return getFacade(2);
		} else if (preferP2P != 0 && p2pEnabled) {
			activeType = 1;
			return getFacade(1);
		} else {
			for (String s : p2pCids) {
				if (s.equals(cid) && p2pEnabled) {
					activeType = 1;
					return getFacade(1);
				}
			}
			for (String s : p2pVideos) {
				if (s.equals(vid) && p2pEnabled) {
					activeType = 1;
					return getFacade(1);
				}
			}

			// fall back by priority
			if (nonP2pEnabled) {
				activeType = 2;
				return getFacade(2);
			}
			if (p2pEnabled) {
				activeType = 1;
				return getFacade(1);
			}

			activeType = 3;
			return getFacade(3);
		}
	}

	/**
	 * The class-level lock ensures that only one AutoFacade is created, even when several threads
	 * call this at the same time.
	 */
	public static synchronized HttpProxyCore getFacadeInstance() {
		if (facadeInstance == null)
			facadeInstance = new AutoFacade();
		return facadeInstance;
	}

	public static synchronized String getCurrentCdnUrl() {
		String url = "";
		if (getFacade(activeType) != null)
			url = getFacade(activeType).getCurrentPlayCDNURL();
		return url;
	}

	/**
	 * Null or blank input gives 0, and "2.0.28" gives 28. A non-numeric last part throws
	 * NumberFormatException to the caller.
	 */
	private static int parseVersion(final String version) {
		int ret = 0;
		if (version == null || version.trim().length() == 0)
			return ret;

		final String[] parts = version.split("[.]");
		if (parts != null && parts.length > 0) {
			ret = Integer.parseInt(parts[parts.length - 1]);
		}

		return ret;
	}
	
	/**
	 * Returns true when either module is enabled, the non-P2P module included.
	 */
	public static boolean isAnyP2PEnabled() {
		return p2pEnabled || nonP2pEnabled;
	}
}

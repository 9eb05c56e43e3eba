/*
 * Keeps the ad SDK's process-wide settings in static fields: the channel id, the app kind that
 * initAdSetting derives from it, a client domain and the log switch passed to SLog. Until
 * initAdSetting runs, the channel is "0" and the app is VIDEO.
 */
package com.tencent.ads.utility;

public class AdSetting {

	public static final String APP_VERSION_CODE = "150921";
    public static final String CHID_BAIDU = "107";
	public static final String CHID_TAIJIE = "100";
	public static final String CHID_XF = "12";
	public static final String SDK_VERSION = "APP_AD_SDK";
	public static final boolean USE_DOWNLOADERSDK = false;

	private static String CHID = "0";
	public static String CLIENT_DOMAIN = "";

	private static APP CURRENT_APP = APP.VIDEO;

	public static enum APP {
		VIDEO, MUSIC, NEWS, TV, WECHAT, WUTUOBANG, OTHER;
	}

	public static final void initAdSetting(String chid) {
		CHID = chid;
		int chidVal = 0;
		// A non-numeric chid leaves chidVal at 0, so the app becomes VIDEO while CHID still holds
		// the raw string.
		if (Utils.isNumeric(chid)) {
			chidVal = Integer.parseInt(chid);
		}
		// TV values are checked before the switch: "112" or "250" give TV, "3" gives WECHAT, "7"
		// gives OTHER.
		if (chidVal == 100 || chidVal == 112 || chidVal >= 200) {
			CURRENT_APP = APP.TV;
		} else {
			switch (chidVal) {
			case 0:
				CURRENT_APP = APP.VIDEO;
				break;
			case 1:
				CURRENT_APP = APP.MUSIC;
				break;
			case 2:
				CURRENT_APP = APP.NEWS;
				break;
			case 3:
				CURRENT_APP = APP.WECHAT;
				break;
			case 4:
				CURRENT_APP = APP.WUTUOBANG;
				break;
			default:
				CURRENT_APP = APP.OTHER;
				break;
			}
		}
	}

	public static final String getChid() {
		return CHID;
	}

	public static final APP getApp() {
		return CURRENT_APP;
	}

	public static final void enableAdLog(boolean enableLog) {
		SLog.enableLog = enableLog;
	}
}

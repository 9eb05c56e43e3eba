package com.tencent.nonp2pproxy;

import android.util.Log;

import com.tencent.proxystub.ProxyRecord;

/** Plain stand-in for the non-P2P proxy module's download record (body: com.tencent.proxystub.ProxyRecord). */
public class DownloadRecord extends ProxyRecord {
	/** The id this module gives the record of a video: vid.format. */
	public static String makeId(String vid, String format) {
		Log.d("NonP2PProxy", "make record id " + vid + ", " + format);
		return vid + "." + format;
	}
}

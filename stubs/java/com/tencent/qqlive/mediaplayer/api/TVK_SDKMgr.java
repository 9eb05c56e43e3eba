package com.tencent.qqlive.mediaplayer.api;

/**
 * Stand-in for the SDK's licence manager. The licence check stays in force: no key can be had,
 * so isAuthorized always refuses.
 */
public class TVK_SDKMgr {
	public static boolean isAuthorized() {
		return false;
	}
}

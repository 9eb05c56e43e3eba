package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API: the download settings the managers read (plain values). */
public class DownloadConfig {
	/** Set by a TV player before the managers are used. */
	public static boolean isTv = false;
	private static boolean sInit = false;

	public static boolean IsInit() {
		return sInit;
	}

	public static void initDowload() {
		sInit = true;
	}
}

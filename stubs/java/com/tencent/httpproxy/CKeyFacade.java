package com.tencent.httpproxy;

import android.content.Context;

/**
 * Stand-in for the Java face of the ckey native library (key generation and device registration).
 * The library itself can't be had, so its two entry points stay native and unbound: on this
 * machine CKeyInitializer ends with bLoadSucc false and "load so err" logged.
 */
public class CKeyFacade {
	public static volatile boolean bLoadSucc = false;

	/** Loads the library and registers the device on a thread of its own, which is returned. */
	public Thread start(Context context, String moduleDir) {
		Thread thread = new Thread(new CKeyInitializer(this, context, moduleDir), "CKeyInitializer");
		thread.start();
		return thread;
	}

	native void CkeyMoudleInit(String filesDir, int platform, String moduleDir, Context context);

	native void Registration(String deviceId, String osVersion, String appVersion, int productId, String macAddress);
}

package com.tencent.moduleupdate;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the module updater that loads the optional proxy modules. A module counts as loaded
 * when its classes (com.tencent.<name>proxy, here the stand-ins in stubs/) are on the class path.
 */
public class ModuleHelper {
	private static final String TAG = "ModuleHelper";
	private static final Map<String, String> sLoaded = new HashMap<String, String>();

	public static synchronized boolean loadModule(String name, String libFile) {
		try {
			Class.forName("com.tencent." + name + "proxy.DownloadFacade");
		} catch (ClassNotFoundException e) {
			Log.w(TAG, "module " + name + " (" + libFile + ") not found");
			return false;
		}
		sLoaded.put(name, libFile);
		Log.i(TAG, "module " + name + " (" + libFile + ") loaded");
		return true;
	}

	/** "" for a module that is not loaded. */
	public static synchronized String getModuleFilePath(String name, String file) {
		return file.equals(sLoaded.get(name)) ? file : "";
	}
}

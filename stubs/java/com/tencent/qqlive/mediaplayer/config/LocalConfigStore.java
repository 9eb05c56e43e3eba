package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

/** Working replacement for the player's local config store: the P2P config in SharedPreferences. */
public class LocalConfigStore {
	private static final String PREFS = "mediaplayer_config";
	private static final String KEY_P2P_CONFIG = "p2p_config";

	/** The stored JSON text, or null when none is stored. */
	public static String getP2PConfig(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_P2P_CONFIG, null);
	}

	public static void setP2PConfig(Context context, String config) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_P2P_CONFIG, config).commit();
	}
}

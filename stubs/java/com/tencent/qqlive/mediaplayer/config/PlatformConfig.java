package com.tencent.qqlive.mediaplayer.config;

/** Stand-in for the player's platform setting (a plain value). */
public class PlatformConfig {
	private static int sPlatform = 0;

	public static int getPlatform() {
		return sPlatform;
	}
}

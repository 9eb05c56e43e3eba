package com.tencent.qqlive.mediaplayer.config;

/** Stand-in for the player's configuration: the two values the proxy code reads (plain values). */
public class MediaPlayerConfig {
	public static class PlayerConfig {
		/** 65 selects the ckeygenerator_4_1 library. */
		public static int ckeyLibVersion = 0;
		/** Type given to every added download record (1: msd/mp4 formats, 3: sd/hd). */
		public static int downloadRecordType = 0;
	}
}

package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

/**
 * Working replacement for the player's logger, on android.util.Log. Levels as the callers use
 * them: 10 error, 20 warning, 30 info, 40 debug, others verbose.
 */
public class LogUtil {
	public static void printTag(String file, int line, int level, String tag, String msg) {
		Log.println(priority(level), tag, (file == null || file.length() == 0 ? "" : "[" + file + ":" + line + "] ") + msg);
	}

	public static void log(String file, int line, int level, String tag, String msg) {
		printTag(file, line, level, tag, msg);
	}

	private static int priority(int level) {
		switch (level) {
		case 10:
			return Log.ERROR;
		case 20:
			return Log.WARN;
		case 30:
			return Log.INFO;
		case 40:
			return Log.DEBUG;
		default:
			return Log.VERBOSE;
		}
	}
}

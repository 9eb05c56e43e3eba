package com.tencent.qqlive.mediaplayer.utils;

/** Working replacement for the report code's logger (same shape as LogUtil.printTag). */
public class e {
	public static void a(String file, int line, int level, String tag, String msg) {
		LogUtil.printTag(file, line, level, tag, msg);
	}
}

package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

/** Working replacement for the player's video-info helper: play ids and definitions. */
public class VideoInfoHelper {
	private static int sNextPlayId = 1;

	/** A fresh play id on every call. */
	public static synchronized int getPlayId(Context context, TVK_PlayerVideoInfo info) {
		return sNextPlayId++;
	}

	/** The definition for a download format: the format names msd and mp4 stand for sd and hd. */
	public static String getDefinition(Context context, TVK_PlayerVideoInfo info, String format) {
		if (TextUtils.isEmpty(format))
			return "";
		String definition = format.toLowerCase();
		if ("msd".equals(definition))
			return "sd";
		if ("mp4".equals(definition))
			return "hd";
		return definition;
	}
}

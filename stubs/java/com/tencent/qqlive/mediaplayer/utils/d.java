package com.tencent.qqlive.mediaplayer.utils;

import android.net.Uri;

/** Working replacement for the player's URL helper: c gives a URL's host, a a query parameter. */
public class d {
	/** The host of the URL, or null when it has none. */
	public static String c(String url) {
		return Uri.parse(url).getHost();
	}

	/** The decoded value of the query parameter key, or null when the URL has none. */
	public static String a(String url, String key) {
		Uri uri = Uri.parse(url);
		return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
	}
}

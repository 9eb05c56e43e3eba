package com.tencent.qqlive.mediaplayer.utils;

import android.net.Uri;

/** Working replacement for the player's URL helper: getHost gives a URL's host, getQueryParameter a query parameter. */
public class UrlUtils {
	/** The host of the URL, or null when it has none. */
	public static String getHost(String url) {
		return Uri.parse(url).getHost();
	}

	/** The decoded value of the query parameter key, or null when the URL has none. */
	public static String getQueryParameter(String url, String key) {
		Uri uri = Uri.parse(url);
		return uri.isHierarchical() ? uri.getQueryParameter(key) : null;
	}
}

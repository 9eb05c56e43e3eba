// Stand-in for the ad SDK's network helper: builds a click URL from its parameters.
package com.tencent.ads.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class InternetService {
	/** Appends the parameters and the request id to the URL's query, their values URL-encoded when encode is set. */
	public static String createUrl(String url, Map<String, String> params, boolean encode, String requestId) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
				sep = '&';
			}
			sb.append(sep).append("requestid=").append(encode ? URLEncoder.encode(requestId, "UTF-8") : requestId);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}

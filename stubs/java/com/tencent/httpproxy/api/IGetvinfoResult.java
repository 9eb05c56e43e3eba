package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API: the result of a video-info request. */
public interface IGetvinfoResult {
	public int getDownloadType();
	public String getXml();
}

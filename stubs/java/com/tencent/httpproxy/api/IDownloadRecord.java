package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API: an offline download record, as the routing code sees it. */
public interface IDownloadRecord {
	public void setType(int type);
	public int getType();
	public String getFormat();
	public void setFormat(String format);
}

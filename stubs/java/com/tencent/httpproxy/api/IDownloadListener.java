package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API type IDownloadListener; the files use it only as a type. */
public interface IDownloadListener {
}

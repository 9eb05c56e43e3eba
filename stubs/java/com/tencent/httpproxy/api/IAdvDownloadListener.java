package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API type IAdvDownloadListener; the files use it only as a type. */
public interface IAdvDownloadListener {
}

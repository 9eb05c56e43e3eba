package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API type ISwitchVideoDirectoryListener; the files use it only as a type. */
public interface ISwitchVideoDirectoryListener {
}

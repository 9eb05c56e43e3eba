package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API type IPrepareListener; the files use it only as a type. */
public interface IPrepareListener {
}

package com.tencent.qqlive.mediaplayer.download;

import com.tencent.httpproxy.api.IDownloadRecord;

/** Stand-in for the player's own download record type; the proxy code only tests records against it. */
public abstract class VideoDownloadRecord implements IDownloadRecord {
}

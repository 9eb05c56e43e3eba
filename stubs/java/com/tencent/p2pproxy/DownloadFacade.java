package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.proxystub.ProxyModule;

/**
 * Plain stand-in for the P2P proxy module's facade (an engine that can't be had), loaded by
 * FacadeFactory through the static instance(). Its body is com.tencent.proxystub.ProxyModule.
 */
public class DownloadFacade extends ProxyModule {
	private static final DownloadFacade sInstance = new DownloadFacade();

	private DownloadFacade() {
		super("P2PProxy", 1, "1.0.110", 8901);
	}

	/** The one facade of this module. */
	public static DownloadFacade instance() {
		return sInstance;
	}

	@Override
	public IDownloadRecord createDownloadRecord() {
		return new DownloadRecord();
	}
}

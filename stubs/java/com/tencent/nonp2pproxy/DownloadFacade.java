package com.tencent.nonp2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.proxystub.ProxyModule;

/**
 * Plain stand-in for the non-P2P proxy module's facade (an engine that can't be had), loaded by
 * FacadeFactory through the static instance(). Its body is com.tencent.proxystub.ProxyModule.
 */
public class DownloadFacade extends ProxyModule {
	private static final DownloadFacade sInstance = new DownloadFacade();

	private DownloadFacade() {
		super("NonP2PProxy", 2, "1.0.28", 8902);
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

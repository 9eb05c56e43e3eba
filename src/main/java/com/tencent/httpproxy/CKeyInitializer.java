/*
 * Loads the ckey native library and then initialises and registers the ckey module through the
 * given CKeyFacade, meant to be run as a Runnable. The static CKeyFacade.bLoadSucc flag is shared
 * state: it records the library load result and gates the second stage.
 */
package com.tencent.httpproxy;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.PlatformConfig;
import com.tencent.qqlive.mediaplayer.logic.ProductInfo;
import com.tencent.qqlive.mediaplayer.utils.DeviceUtils;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.File;

class CKeyInitializer implements Runnable {
	
	final Context context;
	final CKeyFacade facade;
	final String moduleDir;
	
	CKeyInitializer(final CKeyFacade facade, final Context context, final String moduleDir) {
		this.facade = facade;
		this.context = context;
		this.moduleDir = moduleDir;
	}
	
	@Override
	public void run() {
		try{
			// The library name depends only on the configured ckey library version, and any load
			// failure is caught as Throwable so the flag is set instead of the thread dying.
			if (MediaPlayerConfig.PlayerConfig.ckeyLibVersion == 65)
				System.loadLibrary("ckeygenerator_4_1");
			else
				System.loadLibrary("ckeygenerator");
			CKeyFacade.bLoadSucc = true;
		}catch(Throwable t){
			LogUtil.printTag(null, 73, 30, "CKeyFacade", "load so err");
			CKeyFacade.bLoadSucc = false;
		}
		
		try{
			if (context == null)
				return;
			final File filesDir = context.getFilesDir();
			if (filesDir == null)
				return;
			boolean bRet = CKeyFacade.bLoadSucc;
			// Initialisation is skipped when there is no context, no files directory, or the
			// library did not load.
			if ( false == bRet)
				return;
			// Module init has to run before Registration, and any Throwable from either call
			// clears bLoadSucc again.
			facade.CkeyMoudleInit(filesDir.getPath(), PlatformConfig.getPlatform(), moduleDir, context);
			
			// 播放器的产品ID，无法解析时为0
			int productId = 0;
			try {
				productId = Integer.parseInt(ProductInfo.getProductId());
			}catch(Exception e) {
			}
			facade.Registration(DeviceUtils.getDeviceId(context), DeviceUtils.getOsVersion(), DeviceUtils.getAppVersion(context), productId, DeviceUtils.getMacAddress(context));
		}
		catch(Throwable t){
			t.printStackTrace();
			CKeyFacade.bLoadSucc = false;
			LogUtil.printTag(null, 119, 30, "CKeyFacade", "init err");
		}
	}
}

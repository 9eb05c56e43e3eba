// Stand-in for the ad SDK's rich-page script callback interface; the rich page hands it in.
package com.tencent.ads.js;

import com.tencent.ads.view.ShareAction;
import com.tencent.ads.view.ShareItem;

public interface AdJsCallback {
	void callbackShareStatus(ShareAction action, ShareItem shareItem);
}

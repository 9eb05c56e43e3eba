// Stand-in for the ad SDK's request callback interface; results may arrive on a background thread.
package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

public interface AdRequestListener {
	void onResponse(AdResponse response);

	void onFailed(ErrorCode errorCode);
}

// Stand-in for the ad SDK's rich-media renderer factory.
package com.tencent.ads.plugin;

import android.content.Context;

public class MraidAdViewFactory {
	public static BaseMraidAdView createMraidAdView(Context context, RichMediaAdView host, boolean isSplash) {
		return new BaseMraidAdView(context, host);
	}
}

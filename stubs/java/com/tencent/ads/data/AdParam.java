// Stand-in for the ad SDK's ad parameter constants.
package com.tencent.ads.data;

public class AdParam {
	/** Item type of sponsor ("WK") items. */
	public static final String AD_TYPE_SPONSOR_VALUE = "WK";
}

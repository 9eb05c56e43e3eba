package com.tencent.p2pproxy;

import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.proxystub.ProxySwitchHelper;

/** Plain stand-in for the P2P proxy module's record switch helper (body: com.tencent.proxystub.ProxySwitchHelper). */
public class RecordSwitchHelper extends ProxySwitchHelper {
	/** A new helper; the proxy code looks this method up by the class's name. */
	public static IRecordSwitchHelper RecordSwitchHelper() {
		return new RecordSwitchHelper();
	}
}

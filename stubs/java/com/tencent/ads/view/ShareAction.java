// Stand-in for the ad SDK's share result kind (no members are used).
package com.tencent.ads.view;

public class ShareAction {
}

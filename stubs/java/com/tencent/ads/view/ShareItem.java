// Stand-in for the ad SDK's shared content (no members are used).
package com.tencent.ads.view;

public class ShareItem {
}

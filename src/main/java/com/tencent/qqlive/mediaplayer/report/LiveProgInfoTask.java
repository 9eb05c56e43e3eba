package com.tencent.qqlive.mediaplayer.report;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the play url for a stream index and re-reads the live program info only when the index
 * differs from the previous run.
 */
class LiveProgInfoTask implements Runnable {
    final NewPlayerQualityReport owner;
    final int index;

    LiveProgInfoTask(NewPlayerQualityReport owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        if (owner.provider != null) {
            // A negative index takes the current play url; otherwise the index selects from the play
            // urls, and "wrong index" is stored when the array is null or too short.
            if (index < 0) {
                owner.playUrl = owner.provider.getCurrentPlayUrl();
            } else {
                String playUrls[] = owner.provider.getPlayUrls();
                if (playUrls != null && index < playUrls.length) {  
                    owner.playUrl = playUrls[index];
                } else {
                    owner.playUrl = "wrong index";
                }
            }
        }
        // Any two negative indices count as equal. A repeated index only bumps sameCount and skips
        // re-parsing the url.
        if ((index < 0 && owner.lastIndex < 0) || index == owner.lastIndex) {
            owner.sameCount++;
        } else {
            owner.lastIndex = index;
            owner.sameCount = 0;
            if (!TextUtils.isEmpty(owner.playUrl)) {
                owner.urlInfo = com.tencent.qqlive.mediaplayer.utils.UrlUtils
                        .getHost(owner.playUrl);
                owner.cdnName = com.tencent.qqlive.mediaplayer.utils.UrlUtils.getQueryParameter(owner.playUrl,
                        "cdn");
                // the numeric m3u8 file name in the url carries the live program info
                 try {
                    Pattern p = Pattern.compile("/([0-9]+).m3u8\\?");
                    Matcher m = p.matcher(owner.playUrl);
                    if (m.find()) {
                        owner.setLiveProgInfo(m.group(1));
                    }
                } catch (Exception e) {
                    com.tencent.qqlive.mediaplayer.utils.LogUtil.printTag("", 0, 20, "NewPlayerQualityReport", "setLiveProgInfo" + e.toString());
                }
                
            }
        }
        owner.notifyLiveProgInfoChanged();
    }

}

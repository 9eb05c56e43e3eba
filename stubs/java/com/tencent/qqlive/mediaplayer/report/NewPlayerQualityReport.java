package com.tencent.qqlive.mediaplayer.report;

/**
 * Stand-in for the player's quality report, only the part that owns LiveProgInfoTask: the play
 * urls come from a provider, and the task's result (url, host, cdn, live program id) is logged.
 */
public class NewPlayerQualityReport {
    /** The player's side: the current play url, and the play url of each stream index. */
    public interface Provider {
        String getCurrentPlayUrl();

        String[] getPlayUrls();
    }

    Provider provider;
    String playUrl;
    /** No run yet: differs from every index, negative ones included. */
    int lastIndex = Integer.MAX_VALUE;
    int sameCount;
    String urlInfo;
    String cdnName;
    String liveProgInfo;

    public NewPlayerQualityReport(Provider provider) {
        this.provider = provider;
    }

    /** Reads the live program info for a stream index (negative: the current url) in this thread. */
    public void updateLiveProgInfo(int streamIndex) {
        new LiveProgInfoTask(this, streamIndex).run();
    }

    void setLiveProgInfo(String progInfo) {
        liveProgInfo = progInfo;
    }

    void notifyLiveProgInfoChanged() {
        com.tencent.qqlive.mediaplayer.utils.LogUtil.printTag("", 0, 30, "NewPlayerQualityReport", "live prog info: url=" + playUrl
                + ", host=" + urlInfo + ", cdn=" + cdnName + ", prog=" + liveProgInfo + ", same=" + sameCount);
    }
}

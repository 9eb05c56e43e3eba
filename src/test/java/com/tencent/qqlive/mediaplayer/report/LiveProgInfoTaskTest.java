/*
 * Robolectric tests of NewPlayerQualityReport.updateLiveProgInfo, reading its package-visible
 * fields after each call. A provider gives two live URLs by index and a current URL used for
 * negative indexes. The tests show that a URL's host becomes urlInfo, its "cdn" query value
 * becomes cdnName and the number before ".m3u8" becomes liveProgInfo, while a repeated index only
 * bumps sameCount and refreshes playUrl.
 */
package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveProgInfoTaskTest {
    /**
     * The provider returns this very array, so changing an entry changes what the next update
     * reads; JUnit builds a new test object for each test, so the change does not carry into other
     * tests.
     */
    private final String[] urls = { "http://live-a.example/live/100.m3u8?cdn=cdnA&k=1",
            "http://live-b.example/live/200.m3u8?cdn=cdnB" };
    private NewPlayerQualityReport report;

    @Before
    public void setUp() {
        report = new NewPlayerQualityReport(new NewPlayerQualityReport.Provider() {
            public String getCurrentPlayUrl() {
                return "http://live-c.example/live/300.m3u8?cdn=cdnC";
            }

            public String[] getPlayUrls() {
                return urls;
            }
        });
    }

    @Test
    public void readsLiveProgramInfoFromTheStreamUrl() {
        // Index 1 gives host "live-b.example", cdn "cdnB" and program "200".
        report.updateLiveProgInfo(1);
        assertEquals(urls[1], report.playUrl);
        assertEquals("live-b.example", report.urlInfo);
        assertEquals("cdnB", report.cdnName);
        assertEquals("200", report.liveProgInfo);
    }

    @Test
    public void sameIndexKeepsTheInfoAndCountsRepeats() {
        report.updateLiveProgInfo(0);
        urls[0] = "http://live-d.example/live/400.m3u8?cdn=cdnD";
        // Same index again: sameCount goes to 1 and playUrl takes the changed URL, but program
        // "100" and cdn "cdnA" stay from the first call.
        report.updateLiveProgInfo(0);
        assertEquals(1, report.sameCount);
        assertEquals(urls[0], report.playUrl);
        assertEquals("100", report.liveProgInfo);
        assertEquals("cdnA", report.cdnName);
    }

    @Test
    public void wrongIndexStoresWrongIndexAndKeepsTheProgram() {
        report.updateLiveProgInfo(0);
        // Index 2 is past the two URLs: playUrl becomes "wrong index", host and cdn are cleared,
        // sameCount stays 0 and program "100" is kept.
        report.updateLiveProgInfo(2);
        assertEquals("wrong index", report.playUrl);
        assertEquals(0, report.sameCount);
        assertNull(report.urlInfo);
        assertNull(report.cdnName);
        assertEquals("100", report.liveProgInfo);
    }

    @Test
    public void negativeIndexUsesTheCurrentUrlAndAllNegativesAreEqual() {
        report.updateLiveProgInfo(-1);
        assertEquals("300", report.liveProgInfo);
        assertEquals("cdnC", report.cdnName);
        // -5 after -1 counts as the same index, since every negative index means the current URL.
        report.updateLiveProgInfo(-5);
        assertEquals(1, report.sameCount);
    }
}

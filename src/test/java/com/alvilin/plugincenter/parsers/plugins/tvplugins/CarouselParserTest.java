/*
 * Drives CarouselParser through parse and release as a host would, then checks three things: the
 * local HLS playlist it serves, the events it hands to the bridge callback, and how it copes with
 * cached play bills and programs that fail to load. Each test gets a fresh parser whose bridge
 * callback appends every event map to mEvents, and releaseParser runs after each test so the next
 * test's parse starts from nothing. The request counts read from mStub's log show when the parser
 * actually fetched a playlist or play bill.
 */
package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.plugincenter.carousel.CarouselTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plugin's jobs, driven as the plugin center drives CarouselParser.
 */
public class CarouselParserTest extends CarouselTestBase {
    /**
     * Channel 101 is the id that appears in the play-bill request paths asserted below, such as
     * "/v1/channels/101 -> 304".
     */
    private static final String CHANNEL = "carousel://channel/101/2";

    private CarouselParser mParser;
    /**
     * Copy-on-write so the callback can keep adding events while events() iterates; the loop walks
     * a snapshot and cannot throw on a concurrent add.
     */
    private final List<Map<String, Object>> mEvents = new CopyOnWriteArrayList<Map<String, Object>>();

    @Before
    public void createParser() {
        mParser = new CarouselParser(mContext);
        mParser.setBridgeCallback(mEvents::add);
    }

    @After
    public void releaseParser() {
        mParser.release();
    }

    @Test
    public void servesChannelAsLiveWindow() throws Exception {
        String url = mParser.parse(CHANNEL);
        // The URL points at the loopback address, and its port is only known at run time, hence
        // the regex.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/carousel\\.m3u8"));

        String response = get(url);
        assertTrue(response, response.startsWith("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.apple.mpegurl"));
        // A fresh parse opens the live window at media sequence 0, with five 2-second segments
        // served from mStub's CDN path.
        assertTrue(response.contains("#EXT-X-MEDIA-SEQUENCE:0\n"));
        assertEquals(5, segments(response).size());
        assertTrue(response.contains("#EXTINF:2.000,\n" + mStub.getBaseUrl() + "/cdn/"));
    }

    @Test
    public void windowSlidesAndNextProgramIsFetchedInTime() throws Exception {
        String url = mParser.parse(CHANNEL);
        List<String> before = segments(get(url));
        assertEquals(1, stubLogCount(".m3u8 -> 200"));

        // Sliding by one drops the oldest segment, so the first four entries of the new window
        // equal the last four of the old one.
        List<String> after = segments(slide(url, 1));
        assertEquals(before.subList(1, 5), after.subList(0, 4));
        // Less than 2 minutes are queued, so the next program's playlist is fetched at once.
        waitFor(() -> stubLogCount(".m3u8 -> 200") == 2);
    }

    @Test
    public void epgAndLogoEventsGoToTheHost() throws Exception {
        mParser.parse(CHANNEL);
        waitFor(() -> events("get_epg").size() == 2);

        // Only the first of the two get_epg events is inspected.
        JSONObject epg = (JSONObject) events("get_epg").get(0).get("program_epg");
        assertEquals(CHANNEL, epg.getString("url"));
        String current = epg.getString("current_program");
        assertTrue(current, current.matches("\\d\\d:\\d\\d (Morning News Part 1|Cartoon Hour|Evening Film)"));
        // substring(6) drops the "HH:MM " prefix, five characters and a space, so only the program
        // title is compared with what getProgramEpg reports.
        assertEquals(current.substring(6), mParser.getProgramEpg(CHANNEL).getString("current_program").substring(6));
        // A channel that was never parsed gets placeholder text rather than a program.
        assertEquals("获取节目信息中...", mParser.getProgramEpg("carousel://channel/102/2").getString("current_program"));

        List<Map<String, Object>> logos = events("set_logo_info");
        assertEquals(1, logos.size());
        assertTrue(((JSONObject) logos.get(0).get("logo")).has("width"));
    }

    @Test
    public void playBillCacheIsUsedOn304AndWhenServerFails() throws Exception {
        // Channel 555 yields no playlist URL. The following parse and release of 101 leaves that
        // channel's play bill cached.
        assertNull(mParser.parse("carousel://channel/555/2"));
        mParser.parse(CHANNEL);
        mParser.release();

        String url = mParser.parse(CHANNEL);
        // The server answers the repeated play-bill request with 304, yet a full window is still
        // served, so the cached play bill is what filled it.
        assertEquals(1, stubLogCount("/v1/channels/101 -> 304"));
        assertEquals(5, segments(get(url)).size());
        mParser.release();

        // Pointing the play-bill base at a path that answers 404 shows the cache also carries a
        // channel whose server request fails.
        System.setProperty("carousel.playbill.url", mStub.getBaseUrl() + "/down/");
        url = mParser.parse(CHANNEL);
        assertEquals(1, stubLogCount("/down/101 -> 404"));
        assertEquals(5, segments(get(url)).size());
    }

    @Test
    public void releaseEndsThePlaylistAndParseStartsAgain() throws Exception {
        String url = mParser.parse(CHANNEL);
        slide(url, 1);
        mParser.release();
        // Once released, the old playlist URL answers 404.
        assertTrue(get(url).startsWith("HTTP/1.1 404 Not Found"));

        // A new parse hands back the same URL and restarts the window at sequence 0.
        assertEquals(url, mParser.parse(CHANNEL));
        String again = get(url);
        assertTrue(again.contains("#EXT-X-MEDIA-SEQUENCE:0\n"));
        assertEquals(5, segments(again).size());
    }

    @Test
    public void failedProgramIsSkipped() throws Exception {
        // In each triple, the second number is the previous one plus the previous program's length
        // (-54+600=546, 546+60=606), so vid_a is already under way and vid_none and vid_b follow
        // back to back.
        cachePlayBill("900", new Object[] {"vid_a", -54, 600}, new Object[] {"vid_none", 546, 60},
                new Object[] {"vid_b", 606, 60});
        String url = mParser.parse("carousel://channel/900/2");
        assertTrue(get(url).contains("/cdn/a/29.ts"));

        slide(url, 1);
        // vid_none's 404 has to be logged before the next slide, and the short sleep lets the
        // parser act on it before the window moves again.
        waitFor(() -> stubLogCount("vid=vid_none&cid=cid&definition=0 -> 404") == 1);
        Thread.sleep(100);
        slide(url, 2);
        waitFor(() -> get(url).contains("/cdn/b/00.ts"));
        // vid_none adds no segments, so b/00.ts follows a/29.ts directly in the playlist.
        assertTrue(get(url).contains("/cdn/a/29.ts\n#EXTINF:2.000,\n" + mStub.getBaseUrl() + "/cdn/b/00.ts\n"));
    }

    @Test
    public void windowSlidesOnWhenNextProgramComesAfterTheLastSegment() throws Exception {
        // Same layout as channel 900 shifted by three seconds (-57, 543, 603), which leaves
        // nothing queued after a/29.ts when the failure is seen.
        cachePlayBill("901", new Object[] {"vid_a", -57, 600}, new Object[] {"vid_none", 543, 60},
                new Object[] {"vid_b", 603, 60});
        String url = mParser.parse("carousel://channel/901/2");
        slide(url, 1);
        waitFor(() -> stubLogCount("vid=vid_none&cid=cid&definition=0 -> 404") == 1);
        Thread.sleep(100);
        // a/29.ts ends with nothing queued; vid_b's segments come after it.
        slide(url, 2);
        waitFor(() -> get(url).contains("/cdn/b/00.ts"));
        // A further slide must keep going into vid_b rather than stall at its first segment.
        assertTrue(slide(url, 3).contains("/cdn/b/01.ts"));
    }

    /**
     * Filters by message_type. An event without that key never matches, because equals(null) is
     * false.
     */
    private List<Map<String, Object>> events(String type) {
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> event : mEvents) {
            if (type.equals(event.get("message_type"))) {
                events.add(event);
            }
        }
        return events;
    }
}

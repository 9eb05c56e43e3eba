/*
 * Base of the carousel tests. Before each test it starts a stub server and points the playbill,
 * clock and video-info system properties at it; after each test it stops the stub. Helpers send
 * raw requests over a socket and pick segment urls out of playlists. Others poll a condition for
 * about 5 s, slide the window one segment on the looper clock, count stub log lines and write a
 * cached playbill file for channels the stub lacks.
 */
package com.alvilin.plugincenter.carousel;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemClock;

import com.alvilin.plugincenter.carousel.util.TimeTicker;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.CarouselStubServer;

/**
 * Starts the stub server on 127.0.0.1 and points the plugin's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CarouselTestBase {

    protected CarouselStubServer mStub;
    protected Context mContext;

    @Before
    public void startStub() throws Exception {
        mStub = new CarouselStubServer();
        // Set before every test, so the plugin's requests made during the test reach this test's
        // stub.
        System.setProperty("carousel.playbill.url", mStub.getBaseUrl() + "/v1/channels/");
        System.setProperty("carousel.clock.url", mStub.getBaseUrl() + "/clock");
        System.setProperty("carousel.videoinfo.url", mStub.getBaseUrl() + "/getinfo");
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStub() {
        mStub.stop();
    }

    /** One request on its own connection; returns status line, headers and body. */
    protected static String get(String url, String request) throws Exception {
        // Only the port comes from the url; the host is always 127.0.0.1.
        try (Socket socket = new Socket("127.0.0.1", new URL(url).getPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request.getBytes("UTF-8"));
            // Shutting the output lets the server see the end of the stream after the last
            // request; readAllBytes then returns when the server closes.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), "UTF-8");
        }
    }

    protected static String get(String url) throws Exception {
        // getFile keeps both the path and the query of the url.
        return get(url, "GET " + new URL(url).getFile() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
    }

    /** The segment urls of a playlist response. */
    protected static List<String> segments(String playlist) {
        List<String> urls = new ArrayList<String>();
        for (String line : playlist.split("\n")) {
            if (line.startsWith("http://")) {
                urls.add(line);
            }
        }
        return urls;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 tries, 20 ms apart, give about 5 s before the test fails.
        for (int i = 0; i < 250; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets one 2 s segment end on the looper clock and waits for the window to slide. */
    protected static String slide(String playlistUrl, int sequence) throws Exception {
        // Under Robolectric this moves the loopers' clock, so segment timers fire without waiting
        // in real time.
        SystemClock.sleep(2000);
        // The trailing \n makes sequence 1 not match 10 or 11.
        waitFor(() -> get(playlistUrl).contains("#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n"));
        return get(playlistUrl);
    }

    protected int stubLogCount(String part) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CarouselStubServer")) {
            // Each matching log entry counts once, even if the text occurs several times in it.
            count += item.msg.contains(part) ? 1 : 0;
        }
        return count;
    }

    /**
     * Caches a playbill for a channel the server doesn't know: {vid, seconds from now, duration}.
     */
    protected void cachePlayBill(String channelId, Object[]... programs) throws Exception {
        // Each timestamp is in whole seconds; e.g. an offset of -30 becomes (now - 30000) / 1000.
        long now = TimeTicker.getCurrentTime();
        JSONArray data = new JSONArray();
        for (Object[] p : programs) {
            // The vid also serves as the title, and p[2] is written as the duration unchanged.
            data.put(new JSONObject().put("title", p[0]).put("site", "vod").put("qq_cid", "cid").put("qq_vid", p[0])
                    .put("timestamp", (now + (Integer) p[1] * 1000L) / 1000).put("duration", p[2]));
        }
        // The file name is the channel id, under the app's private "carousel" directory.
        File file = new File(mContext.getDir("carousel", Context.MODE_PRIVATE), channelId);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new JSONObject().put("data", data).toString().getBytes("UTF-8"));
        }
    }
}

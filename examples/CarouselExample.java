import android.os.SystemClock;

import com.alvilin.plugincenter.parsers.plugins.tvplugins.CarouselParser;

import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.CarouselStubServer;

/**
 * Plays the plugin center's part: hands CarouselParser a carousel channel url, opens the local
 * playlist it returns, lets segments end, prints the EPG and releases it. The stub server stands in
 * for the playbill, clock, video-info servers and the CDN.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselExample {

    @Test
    public void playChannel() throws Exception {
        ShadowLog.stream = System.out;
        CarouselStubServer stub = new CarouselStubServer();
        System.setProperty("carousel.playbill.url", stub.getBaseUrl() + "/v1/channels/");
        System.setProperty("carousel.clock.url", stub.getBaseUrl() + "/clock");
        System.setProperty("carousel.videoinfo.url", stub.getBaseUrl() + "/getinfo");

        String channel = "carousel://channel/101/2";
        CarouselParser parser = new CarouselParser(RuntimeEnvironment.getApplication());
        parser.setBridgeCallback(event -> System.out.println(">>> host event: " + event));
        String playlistUrl = parser.parse(channel);
        System.out.println(">>> play " + channel + " at " + playlistUrl);
        System.out.println(fetch(playlistUrl));

        for (int sequence = 1; sequence <= 2; sequence++) {
            // A 2 s segment ends: under Robolectric, SystemClock.sleep moves the loopers' clock, and the
            // plugin's threads get a moment of real time for their requests.
            SystemClock.sleep(2000);
            Thread.sleep(300);
            String playlist = fetch(playlistUrl);
            for (int i = 0; i < 50 && !playlist.contains("MEDIA-SEQUENCE:" + sequence + "\n"); i++) {
                Thread.sleep(20);
                playlist = fetch(playlistUrl);
            }
            System.out.println(">>> after " + (2 * sequence) + " s\n" + playlist);
        }

        System.out.println(">>> EPG: " + parser.getProgramEpg(channel).toString(2));
        parser.release();
        stub.stop();
    }

    private static String fetch(String url) throws Exception {
        URL u = new URL(url);
        try (Socket socket = new Socket("127.0.0.1", u.getPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(("GET " + u.getFile() + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes("UTF-8"));
            socket.shutdownOutput();
            String response = new String(socket.getInputStream().readAllBytes(), "UTF-8");
            return response.substring(response.indexOf("\r\n\r\n") + 4);
        }
    }
}

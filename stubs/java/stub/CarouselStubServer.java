package stub;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Stand-in for the servers the carousel plugin calls: the playbill server, the clock, the
 * video-info server and the CDN. Serves the files under /stubdata/carousel/ on 127.0.0.1 and a
 * free port, with "{host}" in them filled with its own address.
 *
 *   GET /v1/channels/{id}   playbill_{id}.json, Last-Modified, 304 on If-Modified-Since
 *   GET /clock              {"time": now in ms}
 *   GET /getinfo?vid=&definition=   {"vid", "definition", "url"} from videoinfo.json, else 404
 *   GET /cdn/{name}.m3u8, /cdn/{path}.ts   the program playlists and segment.ts
 */
public class CarouselStubServer {
    private static final String TAG = "CarouselStubServer";
    private static final String DATA = "/stubdata/carousel/";

    private HttpServer mServer;

    public CarouselStubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * "http://127.0.0.1:port".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int status = 404;
        byte[] body = new byte[0];
        try {
            if (path.startsWith("/v1/channels/")) {
                URL file = getClass().getResource(DATA + "playbill_" + path.substring(13) + ".json");
                if (file != null) {
                    URLConnection connection = file.openConnection();
                    // Rounded down to whole seconds because HTTP dates carry no milliseconds, so
                    // an If-Modified-Since echoing the sent Last-Modified compares equal and gets
                    // 304.
                    long lastModified = connection.getLastModified() / 1000 * 1000;
                    String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
                    if (since != null && httpDate().parse(since).getTime() >= lastModified) {
                        status = 304;
                    } else {
                        status = 200;
                        body = fill(read(connection.getInputStream()));
                        exchange.getResponseHeaders().add("Last-Modified", httpDate().format(new Date(lastModified)));
                        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                        if (encoding != null && encoding.contains("gzip")) {
                            body = gzip(body);
                            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                        }
                    }
                }
            } else if (path.equals("/clock")) {
                status = 200;
                // The time is this machine's clock, so it never differs from the local device's
                // own time.
                body = new JSONObject().put("time", System.currentTimeMillis()).toString().getBytes("UTF-8");
            } else if (path.equals("/getinfo") && query != null) {
                String vid = param(query, "vid");
                String definition = param(query, "definition");
                JSONObject videos = new JSONObject(new String(read(getClass().getResourceAsStream(DATA + "videoinfo.json")), "UTF-8"));
                JSONObject video = videos.optJSONObject(vid);
                if (video != null && video.has(definition)) {
                    status = 200;
                    body = new JSONObject().put("vid", vid).put("definition", Integer.parseInt(definition))
                            .put("url", getBaseUrl() + "/cdn/" + video.getString(definition)).toString().getBytes("UTF-8");
                }
            } else if (path.startsWith("/cdn/")) {
                // Every .ts path, whatever its name, is served the same segment.ts, so all
                // segments of all programs carry identical media.
                String name = path.endsWith(".ts") ? "segment.ts" : path.substring(5);
                InputStream in = name.contains("/") ? null : getClass().getResourceAsStream(DATA + name);
                if (in != null) {
                    status = 200;
                    body = name.endsWith(".m3u8") ? fill(read(in)) : read(in);
                }
            }
        } catch (Exception e) {
            status = 500;
            Log.w(TAG, e);
        }
        Log.i(TAG, exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        // A length of -1 tells HttpServer to send no body, so a 304 or a 404 goes out with none.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private byte[] fill(byte[] data) throws IOException {
        return new String(data, "UTF-8").replace("{host}", getBaseUrl().substring(7)).getBytes("UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }
}

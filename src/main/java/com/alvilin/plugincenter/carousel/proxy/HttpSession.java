package com.alvilin.plugincenter.carousel.proxy;

import android.text.TextUtils;

import com.alvilin.plugincenter.carousel.util.HttpUtil;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.plugins.tvplugins.CarouselParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads one request from a proxy connection and answers it: the playlist path gets the parser's
 * live window, anything else 404.
 */
public class HttpSession {
    private static final String TAG = "HttpSession";

    private static final String MIME_M3U8 = "application/vnd.apple.mpegurl";

    private InputStream mInputStream;

    private OutputStream mOutputStream;

    private InetAddress mClientAddress;

    private CarouselParser mParser;

    public HttpSession(InputStream inputStream, OutputStream outputStream, InetAddress clientAddress,
            CarouselParser parser) {
        mInputStream = inputStream;
        mOutputStream = outputStream;
        mClientAddress = clientAddress;
        mParser = parser;
    }

    /**
     * Throws SocketException("NanoHttpd Shutdown") when the client's stream has ended, which ends
     * the keep-alive loop in ProxyServer.
     */
    public void execute() throws IOException {
        String requestLine = readLine();
        if (requestLine == null) {
            throw new SocketException("NanoHttpd Shutdown");
        }
        Logcat.logcat(TAG, mClientAddress + " : " + requestLine);

        // Header names are lower-cased, as CookieHandler looks up "cookie".
        HashMap<String, String> headers = new HashMap<String, String>();
        String line;
        while (!TextUtils.isEmpty(line = readLine())) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }

        String[] parts = requestLine.split(" ");
        Method method = Method.lookup(parts[0]);
        String uri = parts.length > 1 ? parts[1] : "";
        int query = uri.indexOf('?');
        if (query >= 0) {
            uri = uri.substring(0, query);
        }
        uri = HttpUtil.decodePercent(uri);

        CookieHandler cookies = new CookieHandler(headers);
        String table = mParser != null ? mParser.getTsTable() : null;
        Response response;
        if (method == Method.GET && CarouselParser.PLAYLIST_PATH.equals(uri) && table != null) {
            response = new Response("200 OK", MIME_M3U8, table);
        } else {
            response = new Response("404 Not Found", ProxyServer.MIME_PLAINTEXT, "Not Found");
        }
        cookies.unloadQueue(response);
        response.send(mOutputStream);
    }

    /**
     * Reads byte by byte so nothing of a following request on the same connection is consumed.
     * Returns null at the end of the stream.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = mInputStream.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}

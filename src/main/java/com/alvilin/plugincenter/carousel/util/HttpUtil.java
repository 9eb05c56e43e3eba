/*
 * Static HTTP helpers used by the proxy and the time sync. They close streams and sockets quietly,
 * decode percent escapes, build Apache HttpClient clients with a timeout, build GET requests from
 * Base64-encoded JSON headers, and read response bodies as text, unzipping gzip bodies.
 * getTimeFromServer chains them: it makes a short-timeout client, reads the body through
 * getInputStream and getStringFromInputStream, parses a JSON time field, and shuts the client down
 * in every case. Failures are printed and become -1, null or an empty string rather than
 * exceptions.
 */
package com.alvilin.plugincenter.carousel.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * A null argument is ignored, and exceptions from close are printed and swallowed; the Socket
     * and ServerSocket overloads below do the same.
     */
    public static final void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void safeClose(Socket closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void safeClose(ServerSocket closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns %XX escapes into characters using UTF-8 and '+' into a space. It returns null when
     * decoding throws, as on a null input or a malformed escape such as "%G1".
     */
    public static final String decodePercent(String str) {
        String decoded = null;
        try {
            decoded = URLDecoder.decode(str, "UTF8");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return decoded;
    }

    public static long getTimeFromServer() {
        InputStream is = null;
        HttpClient client = null;
        try {
            // The URL comes from the system property carousel.clock.url or the default; the client
            // below uses 5000 ms for both connect and read timeouts.
            HttpGet httpGet = new HttpGet(System.getProperty("carousel.clock.url", "http://clock.example/api"));
            client = createHttpClient(5 * 1000);
            HttpResponse response = client.execute(httpGet);

            // A status other than 200, an empty body, a missing or non-numeric time field, or a
            // value of zero or less all give -1. Callers can therefore treat any positive result
            // as a real time.
            if (response.getStatusLine().getStatusCode() != 200) {
                return -1;
            }

            is = getInputStream(response);
            String body = getStringFromInputStream(is);
            if (TextUtils.isEmpty(body)) {
                return -1;
            }
            JSONObject json = new JSONObject(body);
            long time = json.optLong("time", -1);
            if (time <= 0) {
                return -1;
            }
            return time;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            HttpUtil.safeClose(is);
            if (client != null) {
                // The connection manager was created for this call alone, so shutting it down
                // frees its connections.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab", using the
     * platform default charset. The input stream is closed in every case. A null input or a read
     * error gives "", and any text read before the error is discarded. available() only sizes the
     * builder's first buffer.
     */
    public static final String getStringFromInputStream(InputStream in) {
        BufferedReader br = null;
        if (in != null) {
            try {
                StringBuilder sb = new StringBuilder(in.available());
                br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                HttpUtil.safeClose(in);
                HttpUtil.safeClose(br);
            }
        } else {
            HttpUtil.safeClose(in);
            HttpUtil.safeClose(br);
        }

        return "";
    }

    /**
     * Returns the entity's content stream, wrapped in a GZIPInputStream when the header value is
     * exactly "gzip"; the caller must close it. It returns null for a null response or entity. It
     * also returns null when creating the gzip stream throws, for example on a body that is not
     * really gzip, after closing the raw stream.
     */
    public static InputStream getInputStream(HttpResponse httpResponse) {
        InputStream inputStream = null;
        if (httpResponse != null) {
            try {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                    // Only the first Content-Encoding header is checked
                    Header[] encodeings = httpResponse.getHeaders("Content-Encoding");
                    if (encodeings != null && encodeings.length > 0 && "gzip".equals(encodeings[0].getValue())) {
                        Logcat.logcat("============gzip=====================");
                        inputStream = new GZIPInputStream(inputStream);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                HttpUtil.safeClose(inputStream);
                inputStream = null;
            }
        }

        return inputStream;
    }

    private static final HttpParams createHttpParams(int timeOut) {
        HttpParams params = new BasicHttpParams();
        // Stale-connection checks are off, which saves a check before each request. The same
        // timeout applies to connecting and to each socket read.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeOut);
        HttpConnectionParams.setSoTimeout(params, timeOut);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    public static final DefaultHttpClient createHttpClient() {
        return createHttpClient(10000);
    }

    /**
     * With the default call, 10000 ms is used for both connecting and reading.
     */
    public static final DefaultHttpClient createHttpClient(int timeOut) {
        // Only "http" on port 80 is registered, so executing an https request fails. Every call
        // builds a new client and connection manager, which the caller shuts down.
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        HttpParams httpParams = createHttpParams(timeOut);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams,
                supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    /**
     * Returns null when url or headersStr is empty. Otherwise headersStr must be Base64 text
     * without line wraps that decodes to a JSON object mapping header names to values. Pairs with
     * an empty name or value are skipped, so {"User-Agent":"x","X":""} adds only User-Agent. If
     * the URL is invalid the result stays null. If the Base64 or JSON is bad, the GET is returned
     * with no headers added.
     */
    public static HttpGet createHttpGet(String url, String headersStr) {
        HttpGet httpGet = null;
        try {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(headersStr)) {
                return httpGet;
            }
            httpGet = new HttpGet(url);
            String decodedHeaders = new String(Base64.decode(headersStr.getBytes(), Base64.NO_WRAP));
            if (decodedHeaders == null) {
                return httpGet;
            }
            JSONObject headers = new JSONObject(decodedHeaders);
            JSONArray names = headers.names();
            if (names == null || names.length() <= 0) {
                return httpGet;
            }
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                String value = headers.optString(name);
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    httpGet.addHeader(name, value);
                }
                // Logs every name, including those skipped for an empty value.
                Logcat.logcat("header:" + name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet;
    }

    /**
     * Executes the request on a fresh client and returns the body only for status 200. EntityUtils
     * decodes the body with the entity's charset, or ISO-8859-1 when none is declared. The result
     * is null for any other status or on error, and the client's connection manager is shut down
     * afterwards.
     */
    public static String getStringFromHttpRequest(HttpUriRequest httpRequest, int timeOut) {
        String result = null;
        HttpClient httpClient = null;
        try {
            httpClient = HttpUtil.createHttpClient(timeOut);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

}

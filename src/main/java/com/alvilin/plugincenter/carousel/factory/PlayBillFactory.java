/*
 * Builds a channel's PlayBill by requesting its schedule JSON over HTTP. When that yields nothing
 * usable, it parses the copy cached in the app's private carousel directory. The cache file's
 * modification time doubles as the conditional-request stamp: it is sent as If-Modified-Since and,
 * after a download, set from the server's Last-Modified header. Only a body that parses into a
 * non-empty schedule is cached. The EPG builders return objects with the same four keys that
 * PlayBill.getProgramEpg fills.
 */
package com.alvilin.plugincenter.carousel.factory;

import android.content.Context;
import android.text.TextUtils;

import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.util.HttpUtil;
import com.alvilin.plugincenter.carousel.util.Logcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayBillFactory {

    // 频道播放表的请求地址前缀
    private final static String CARROUSE_DOMAIN =
            "http://carousel.example/v1/channels/";

    // Date patterns for parsing last modified strings.
    private static final String[] DATE_PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEEE, dd-MMM-yy HH:mm:ss Z",
            "EEE MMM d HH:mm:ss yyyy"
    };
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * One shared calendar, reused by every formatModifyTime call.
     */
    private static final Calendar GMT_CALENDAR = Calendar.getInstance(GMT_ZONE);

    // 根据 channelId 创建 PlayBill
    public static PlayBill getPlayBillByChannelId(Context context, String channelId) {
        // 首先从服务器获取
        PlayBill playBill = null;
        // An empty id yields null without any request. A server miss, including a 304 reply, falls
        // through to the cached file.
        if (TextUtils.isEmpty(channelId)) {
            return playBill;
        }

        playBill = getPlayBillFromServer(context, channelId);
        if (playBill == null) {
            playBill = getPlayBillFromLocalFile(context, channelId);
        }

        return playBill;
    }

    /**
     * PlayBill.getProgramEpg starts from this object and overwrites the keys it can fill.
     */
    public static JSONObject getNoProgramEpg(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("current_program", "暂无节目信息");
            json.put("progress", 0);
            json.put("next_program", "暂无节目信息");
            json.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getEmptyProgramEpg(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("current_program", "");
            json.put("progress", 0);
            json.put("next_program", "");
            json.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getLoadingProgramEpg(String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("current_program", "获取节目信息中...");
            json.put("progress", 0);
            json.put("next_program", "获取节目信息中...");
            json.put("url", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    // 从服务器获取播放表，并且缓存到本地，成功获取则不再从本地获取
    private static PlayBill getPlayBillFromServer(Context context, String channelId) {
        // Returns null for every status other than 200, so a 304 Not Modified reply leads the
        // caller to read the unchanged cache. Exceptions are printed and also yield null, and the
        // client's connection manager is shut down in every case.
        HttpClient client = null;
        try {

            // 获取频道的播放表
            String epg_domain = getEpgDomain(channelId);
            // Null when no cache file exists, so the first request is unconditional.
            String lastModifiedString = getEpgFileLastModified(context, channelId);

            Logcat.logcat("******* read string from " + epg_domain + ", last modified is "
                    + lastModifiedString);

            HttpGet get = new HttpGet(epg_domain);
            get.addHeader("Accept-Encoding", "gzip");
            client = HttpUtil.createHttpClient(6000);
            if (!TextUtils.isEmpty(lastModifiedString)) {
                get.addHeader("If-Modified-Since", lastModifiedString);
            }

            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            Logcat.logcat("getPlayBillFromServer statusCode is " + statusCode);

            switch (statusCode) {
                case 200:
                    Logcat.logcat("get playBill from service $$$$$$$$$$$$$$$$$$");
                    InputStream inputStream = HttpUtil.getInputStream(response);
                    String epgJson = HttpUtil.getStringFromInputStream(inputStream);
                    // Parsing happens before saving, so an unusable body never overwrites the
                    // cache.
                    PlayBill playBill = createPlayBillFromString(epgJson, channelId);
                    if (playBill != null) {
                        // 数据合法则储存到本地
                        String lastModified = getHeader(response
                                .getHeaders("Last-Modified"));
                        saveEpgWithLastModified(context, channelId, epgJson, lastModified);
                        return playBill;
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    // 从本地获取播放表，只有当从服务器无法请求到播放表的时候，才会尝试从本地获取
    private static PlayBill getPlayBillFromLocalFile(Context context, String channelId) {
        // The stream is null when no cache file exists.
        InputStream inputStream = getEpgFileInputStream(context, channelId);
        String epgJson = HttpUtil.getStringFromInputStream(inputStream);
        PlayBill playBill = createPlayBillFromString(epgJson, channelId);
        return playBill;
    }

    /**
     * Expects an object whose "data" array holds schedule entries. Invalid entries are skipped,
     * and null comes back for empty text, malformed JSON or no valid entry.
     */
    private static PlayBill createPlayBillFromString(String epgJson, String channelId) {
        try {
            if (!TextUtils.isEmpty(epgJson)) {
                JSONObject jsonObject = new JSONObject(epgJson);
                JSONArray epgJsonArray = jsonObject.optJSONArray("data");
                if (epgJsonArray != null && epgJsonArray.length() > 0) {
                    PlayBill playBill = new PlayBill();
                    for (int i = 0; i < epgJsonArray.length(); ++i) {
                        Program program = Program
                                .createProgramFromJSONObject(epgJsonArray
                                        .optJSONObject(i));
                        if (program != null) {
                            playBill.mPrograms.add(program);
                        }
                    }
                    // Sorting after validation gives PlayBill the ascending order that its window
                    // matching and loop span depend on.
                    if (playBill.isValid()) {
                        // 按开始时间排序
                        Collections.sort(playBill.mPrograms);
                        playBill.mChannelId = channelId;
                        return playBill;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取频道播放表的请求地址
     * 
     * @param channelId 频道ID
     * @return 请求地址
     */
    private static String getEpgDomain(String channelId) {
        // The carousel.playbill.url system property can replace the base, and the channel id is
        // appended with no separator.
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("carousel.playbill.url", CARROUSE_DOMAIN)).append(channelId);
        return sb.toString();
    }

    private static InputStream getEpgFileInputStream(Context context, String fileName) {
        InputStream content = null;
        try {
            // The cache file is named after the channel id; null is returned when it does not
            // exist or cannot be opened.
            File dir = context.getDir("carousel", Context.MODE_PRIVATE);
            File file = new File(dir, fileName);
            if (file.exists()) {
                content = new FileInputStream(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    private final static String getEpgFileLastModified(Context context, String fileName) {
        String result = null;
        if (!TextUtils.isEmpty(fileName)) {
            File dir = context.getDir("carousel", Context.MODE_PRIVATE);
            File file = new File(dir, fileName);
            if (file != null && file.exists()) {
                result = formatModifyTime(file.lastModified());
            }
        }

        return result;
    }

    /**
     * An absent header gives an empty string, which makes setFileLastModified leave the file time
     * alone.
     */
    private final static String getHeader(Header[] headers) {
        String header = "";
        if (headers != null && headers.length >= 1) {
            header = headers[0].getValue();
        }
        return header;
    }

    /**
     * The do-while(false) lets the argument checks break out early while still passing through the
     * finally that closes the stream. Write failures are only logged.
     */
    private static void saveEpgWithLastModified(Context context, String fileName, String epg,
            String lastModified) {
        FileOutputStream stream = null;
        do {
            try {
                if (context == null) {
                    break;
                }

                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(epg)) {
                    break;
                }

                File dir = context.getDir("carousel", Context.MODE_PRIVATE);
                File file = new File(dir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                stream = new FileOutputStream(file);
                // Overwrites the file, encoding with the platform default charset.
                stream.write(epg.getBytes());
                stream.flush();
                // Runs after writing, because the write itself resets the time to now.
                setFileLastModified(file, lastModified);
            } catch (Exception e) {
                Logcat.logcat("can't write cache file: " + fileName);
            } finally {
                HttpUtil.safeClose(stream);
            }
        } while (false);
    }

    private final static String formatModifyTime(long modifyTime) {
        GMT_CALENDAR.setTimeInMillis(modifyTime);
        // Produces a GMT date as abbreviated day name, two-digit day, month name, four-digit year
        // and HH:mm:ss, the form the first DATE_PATTERNS entry reads back.
        return String.format(Locale.US, "%ta, %<td %<tb %<tY %<tT GMT", GMT_CALENDAR);
    }

    /**
     * Returns false when the header was empty or the file is gone; otherwise it reports whether
     * the file system accepted the new time.
     */
    private final static boolean setFileLastModified(File saveFile, String lastModified) {
        if (!TextUtils.isEmpty(lastModified) && saveFile != null && saveFile.exists()) {
            Date date = parseDate(lastModified);
            if (date != null) {
                return saveFile.setLastModified(date.getTime());
            }
        }

        return false;
    }

    /**
     * Tries each pattern in GMT in order and keeps the first that parses, printing a trace for
     * each failure. When none parse it returns the epoch, so setFileLastModified then sets the
     * file time to 0.
     */
    private final static Date parseDate(String text) {
        Date result = null;
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
                df.setTimeZone(GMT_ZONE);
                result = df.parse(text);
                break;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (result == null) {
            result = new Date(0);
        }

        return result;
    }

}

/*
 * Resolves a program's vid and cid to an m3u8 url through the video-info server, as one shared
 * instance. The request url comes from the carousel.videoinfo.url system property, or the built-in
 * address when it is unset. Vid and cid are percent-encoded and the definition is appended. The
 * answer is fetched with a 10000 timeout and its "url" field returned, so any failure yields "".
 */
package com.alvilin.plugincenter.carousel.parsers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.util.HttpUtil;
import com.alvilin.plugincenter.carousel.util.Logcat;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Asks the video-info server for the m3u8 url of a program's vid at a definition.
 */
public class QQVideoParser implements IVideoParser {
    private static final String TAG = "QQVideoParser";

    // 视频信息服务器地址
    private static final String VIDEO_INFO_URL = "http://vinfo.example/getinfo";

    /**
     * Created lazily under the class lock; the context argument is not used.
     */
    private static QQVideoParser sInstance;

    public static synchronized QQVideoParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QQVideoParser();
        }
        return sInstance;
    }

    /**
     * Returns the "url" field of the answer, or "" when the server has none.
     */
    @Override
    public String getVideoPlayUrl(Program program, int definition) {
        // The property is read on every call, so a test can point it at a stub at any time; e.g.
        // vid "a b" is sent as a%20b.
        String url = System.getProperty("carousel.videoinfo.url", VIDEO_INFO_URL)
                + "?vid=" + Uri.encode(program.mVid) + "&cid=" + Uri.encode(program.mCid)
                + "&definition=" + definition;
        String info = HttpUtil.getStringFromHttpRequest(new HttpGet(url), 10000);
        Logcat.logcat(TAG, "video info >>>> " + info);
        try {
            if (!TextUtils.isEmpty(info)) {
                // optString gives "" for a missing field, and text that is not JSON throws into
                // the catch, which also leads to "".
                return new JSONObject(info).optString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Hands out one video parser per site string and caches each non-null result in a static map so
 * later calls reuse it. The creator returns QQVideoParser.getInstance for the listed site and for
 * any other site alike.
 */
package com.alvilin.plugincenter.carousel.factory;

import android.content.Context;

import com.alvilin.plugincenter.carousel.parsers.IVideoParser;
import com.alvilin.plugincenter.carousel.parsers.QQVideoParser;

import java.util.HashMap;

/**
 * 根据站点提供相应的视频解析器
 */
public class VideoParserFactory {

    private static final String SITE_QQ = "open.qq.com";

    private static HashMap<String, IVideoParser> sTsParsers = new HashMap<String, IVideoParser>();

    public static IVideoParser getVideoParser(Context context, String site) {
        // A null site is cached too, since HashMap accepts null keys.
        if (sTsParsers.containsKey(site)) {
            return sTsParsers.get(site);
        }

        IVideoParser parser = createVideoParser(context, site);
        if (parser != null) {
            sTsParsers.put(site, parser);
        }
        return parser;
    }

    private static IVideoParser createVideoParser(Context context, String site) {
        if (SITE_QQ.equalsIgnoreCase(site)) {
            return QQVideoParser.getInstance(context);
        }

        return QQVideoParser.getInstance(context);
    }

}

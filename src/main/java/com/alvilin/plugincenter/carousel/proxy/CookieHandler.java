/*
 * Parses the request's cookie header into a name-to-value map and keeps a queue of outgoing
 * cookies. unloadQueue writes each queued cookie to a response as its own Set-Cookie header.
 * Expiry strings for queued cookies can be given directly or built by getHttpTime from a day
 * count.
 */
package com.alvilin.plugincenter.carousel.proxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CookieHandler {
    private HashMap<String, String> mCookies;

    private ArrayList<Cookie> mQueue;

    public CookieHandler(Map<String, String> httpHeaders) {
        mCookies = new HashMap<String, String>();
        mQueue = new ArrayList<Cookie>();
        if (httpHeaders == null) {
            return;
        }
        // The lookup uses the lowercase key "cookie", so a header map keyed as "Cookie" yields no
        // cookies here.
        String raw = httpHeaders.get("cookie");
        if (raw != null) {
            String[] tokens = raw.split(";");
            for (String token : tokens) {
                if (token == null) continue;
                // Only tokens with exactly one "=" are kept, so "a=b=c" and a bare "flag" are
                // dropped. Names and values are stored without decoding, and a repeated name keeps
                // its last value.
                String[] data = token.trim().split("=");
                if (data.length == 2) {
                    mCookies.put(data[0], data[1]);
                }
            }
        }
    }

    public void unloadQueue(Response response) {
        for (Cookie cookie : mQueue) {
            response.addHeader("Set-Cookie", cookie.getHttpHeader());
        }
    }

    /**
     * Shifts the current time by the given number of days and formats it in GMT with English day
     * and month names. The format is the one HTTP expects in an expires attribute, and a negative
     * count gives a past date.
     */
    private String getHttpTime(int days) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dateFormat.format(calendar.getTime());
    }

    class Cookie {

        private String mName;
        private String mValue;
        private String mExpire;

        public Cookie(String name, String value, String expires) {
            mName = name;
            mValue = value;
            mExpire = expires;
        }

        public Cookie(String name, String value, int numDays) {
            mName = name;
            mValue = value;
            mExpire = getHttpTime(numDays);
        }

        /**
         * Builds "name=value; expires=<date>" with no path, domain or other attributes.
         */
        String getHttpHeader() {
            String fmt = "%s=%s; expires=%s";
            return String.format(fmt, mName, mValue, mExpire);
        }
    }
}

/*
 * Parses one schedule entry from JSON into a program with its playback sources and answers source
 * lookups for a requested definition. Entries that fail isValid come back as null, so
 * PlayBillFactory keeps only usable programs. PlayBill sorts programs with compareTo and writes
 * mPlayedTime, which getProgress turns into a percentage.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Program implements Comparable<Program> {

    public String mCid;

    public String mVid;

    public String mEpisodeTitle;

    public String mSite;

    public int mDefinition;

    public long mStartTime;

    public long mDuration;

    public String mSource;

    public ArrayList<Source> mCloudSources;

    public ArrayList<Source> mVipSources;

    public String mTitle;

    public JSONObject mLogoPosition;

    /**
     * Milliseconds already elapsed when playback joins the program; PlayBill sets it during
     * matching.
     */
    public long mPlayedTime;

    private final static float PERCENTAGE_100 = 100.f;

    public static Program createProgramFromJSONObject(JSONObject json) {
        Program program = null;
        if (json != null) {
            program = new Program();
            program.mCid = json.optString("qq_cid");
            program.mVid = json.optString("qq_vid");
            program.mSite = json.optString("site");
            // The JSON carries seconds; start and duration are held in milliseconds.
            program.mStartTime = json.optLong("timestamp") * 1000L;
            program.mSource = json.optString("source");
            program.mDuration = json.optLong("duration") * 1000L;

            program.mEpisodeTitle = json.optString("episode_title");
            program.mTitle = json.optString("title");
            program.mLogoPosition = json.optJSONObject("logo_position");

            JSONArray cdnArray = json.optJSONArray("cdn_source");
            program.mVipSources = createSourcesFromJsonArray(cdnArray);

            JSONArray cloudArray = json.optJSONArray("yunbo_source");
            program.mCloudSources = createSourcesFromJsonArray(cloudArray);

            if (!program.isValid()) { // 不合法的数据
                program = null;
            }
        }
        return program;
    }

    /**
     * Returns a list even when the array is missing, and an empty one in that case. Entries
     * without a source or with a definition of 0 or less are dropped, and the rest are ordered
     * highest definition first.
     */
    private static ArrayList<Source> createSourcesFromJsonArray(JSONArray jsonArray) {
        ArrayList<Source> sources = new ArrayList<Program.Source>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    Source source = new Source(json.optString("source"),
                            json.optInt("definition"));
                    if (source.isValid()) {
                        sources.add(source);
                    }
                }
            }
        }

        Collections.sort(sources);
        return sources;
    }

    /**
     * Needs a site, a positive start, and either both cid and vid or a source string; a site and
     * source without a cid still pass.
     */
    private boolean isValid() {
        return !TextUtils.isEmpty(mSite)
                && (!TextUtils.isEmpty(mCid) && !TextUtils.isEmpty(mVid) || !TextUtils.isEmpty(mSource))
                && mStartTime > 0;
    }

    /**
     * Title alone, or title and episode title joined by a space.
     */
    public String getProgramInfo() {
        String program = mTitle;
        if (!TextUtils.isEmpty(mEpisodeTitle)) {
            program = mTitle + " " + mEpisodeTitle;
        }

        return program;
    }

    public boolean isCloudProgram() {
        return mCloudSources != null && !mCloudSources.isEmpty();
    }

    public boolean isVipProgram() {
        return mVipSources != null && !mVipSources.isEmpty();
    }

    /**
     * Relies on the descending order: for definitions 4, 2, 1 a request of 3 returns the 2, while
     * a request of 0 falls through to the last, lowest one.
     */
    public Source getCloudSource(int definition) {
        if (isCloudProgram()) {
            // 有云播数据，返回小于等于definition的最大的那个资源，没有则返回最小的资源
            Source lowest = null;
            for (Source source : mCloudSources) {
                lowest = source;
                if (definition >= lowest.definition) {
                    return source;
                }
            }
            return lowest;
        } else {
            // 没有云播数据
            return null;
        }
    }

    /**
     * Walks the VIP list the same way getCloudSource walks the cloud list.
     */
    public Source getVipSource(int definition) {
        if (isVipProgram()) {
            // 有VIP数据，返回小于等于definition的最大的那个资源，没有则返回最小的资源
            Source lowest = null;
            for (Source source : mVipSources) {
                lowest = source;
                if (definition >= lowest.definition) {
                    return source;
                }
            }
            return lowest;
        } else {
            // 没有VIP数据
            return null;
        }
    }

    /**
     * Capped at 100 once played time passes the duration; 450000 ms played of 1800000 gives 25.0.
     */
    public float getProgress() {
        if (mPlayedTime <= mDuration) {
            return PERCENTAGE_100 * mPlayedTime / mDuration;
        }

        return PERCENTAGE_100;
    }

    /**
     * Orders by ascending start time. Equal starts give 0, and null gives 1.
     */
    @Override
    public int compareTo(Program another) {
        if (another != null && another.mStartTime - mStartTime >= 0) {
            return another.mStartTime == mStartTime ? 0 : -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        return "[vid : " + mVid + "  cid:  " + mCid + "]";
    }

    public static class Source implements Comparable<Source> {

        public String source;

        public int definition;

        Source(String source, int definition) {
            this.source = source;
            this.definition = definition;
        }

        boolean isValid() {
            return !TextUtils.isEmpty(source) && this.definition > 0;
        }

        @Override
        public int compareTo(Source another) {
            if (another != null) {
                // Reversed subtraction sorts higher definitions first.
                return another.definition - this.definition;
            }
            return 0;
        }
    }

}

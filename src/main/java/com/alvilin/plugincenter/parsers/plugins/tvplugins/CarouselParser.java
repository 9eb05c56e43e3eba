/*
 * Turns a carousel channel url into a local playlist url. It keeps one TsTableCreator per bound
 * channel and swaps it when another url comes in or after a release. parse prepares the creator
 * synchronously and registers itself with the ProxyServer singleton. HttpSession then calls
 * getTsTable on it to answer playlist requests, so the served window is whatever the current
 * creator holds. parse and release are synchronized; the getters read the field once without the
 * lock.
 */
package com.alvilin.plugincenter.parsers.plugins.tvplugins;

import android.content.Context;

import com.alvilin.plugincenter.carousel.TsTableCreator;
import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.proxy.ProxyServer;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.AbstractParser;

import org.json.JSONObject;

/**
 * Plays a carousel channel url such as "carousel://channel/101/2" (channel id, definition) as a
 * live m3u8 window served by the local ProxyServer.
 */
public class CarouselParser extends AbstractParser {
    private static final String TAG = "CarouselParser";

    public static final String PLAYLIST_PATH = "/carousel.m3u8";

    private TsTableCreator mTsTableCreator;

    public CarouselParser(Context context) {
        super(context);
    }

    @Override
    public synchronized String parse(String url) {
        Logcat.logcat(TAG, "parse : " + url);
        // An existing creator is reused only while it is not released and is bound to this same
        // url; otherwise it is released and replaced.
        if (mTsTableCreator == null || mTsTableCreator.isReleased() || !mTsTableCreator.isBindedChannel(url)) {
            if (mTsTableCreator != null) {
                mTsTableCreator.release();
            }
            mTsTableCreator = new TsTableCreator(mContext, url);
        }
        // Set again on every parse, so a callback changed since the last parse reaches the
        // creator.
        mTsTableCreator.setBridgeCallback(mCallback);
        // On failure null is returned before the server is told about this parser, so no playlist
        // url is handed out.
        if (!mTsTableCreator.prepareSync()) {
            return null;
        }
        ProxyServer server = ProxyServer.getInstance();
        // The server keeps this parser so its sessions can ask it for the current window.
        server.setCarouselParser(this);
        return "http://127.0.0.1:" + server.getPort() + PLAYLIST_PATH;
    }

    /**
     * The live window for HttpSession, or null before any parse and after release.
     */
    public String getTsTable() {
        // The field is read once into a local, because this method is not synchronized and parse
        // may replace the creator meanwhile.
        TsTableCreator creator = mTsTableCreator;
        return creator != null && !creator.isReleased() ? creator.getTsTable() : null;
    }

    public JSONObject getProgramEpg(String url) {
        TsTableCreator creator = mTsTableCreator;
        if (creator != null && creator.isBindedChannel(url)) {
            return creator.getProgramEpg();
        }
        // A url with no bound creator gets a loading EPG from the playbill factory instead.
        return PlayBillFactory.getLoadingProgramEpg(url);
    }

    @Override
    public synchronized void release() {
        // The reference is kept after release; getTsTable then returns null, and the next parse
        // sees isReleased and creates a new creator.
        if (mTsTableCreator != null) {
            mTsTableCreator.release();
        }
    }
}

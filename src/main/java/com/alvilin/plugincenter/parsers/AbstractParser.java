package com.alvilin.plugincenter.parsers;

import android.content.Context;

import java.util.Map;

/**
 * Base class of the plugins that the plugin center drives: it hands a parser its callback, asks it
 * to parse a channel url into the url the player opens, and releases it.
 */
public abstract class AbstractParser {

    /**
     * Events from the plugin to the host, keyed by "message_type".
     */
    public interface BridgeCallback {
        void messageEvent(Map<String, Object> event);
    }

    protected Context mContext;

    protected BridgeCallback mCallback;

    public AbstractParser(Context context) {
        mContext = context;
    }

    public void setBridgeCallback(BridgeCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns the url the player opens, or null when the channel can't be played.
     */
    public abstract String parse(String url);

    public abstract void release();
}

/*
 * Keeps an estimate of server time. syncTimeFromServer fetches the time through HttpUtil, and on
 * success a handler on a dedicated HandlerThread adds 5 seconds to the stored value every 5
 * seconds and schedules another sync 30 minutes later. A failed sync is retried after a delay from
 * getLoopDuration. getCurrentTime returns the stored value, or runs a blocking sync on the
 * caller's thread when no value is stored yet.
 */
package com.alvilin.plugincenter.carousel.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class TimeTicker {

    private static final int MSG_TIME_TICK = 1;
    private static final int MSG_SYNC_TIME = 2;
    private static final int MAX_FAIL_COUNT = 3;

    private static final long SECOND_5 = 5 * 1000;
    private static final long TIME_30_MIN = 30 * 60 * 1000;

    private static volatile long sCurrentTime;
    private static TickHandler sHandler;
    private static int sFailedTime;
    private static final String TAG = "TimeTicker";

    /**
     * Until a sync succeeds, each call makes a network request on the calling thread and then
     * falls back to the device clock. After that the value moves in 5-second steps.
     */
    public static long getCurrentTime() {
        if (sCurrentTime > 0) {
            return sCurrentTime;
        }
        syncTimeFromServer();

        return sCurrentTime > 0 ? sCurrentTime : System.currentTimeMillis();
    }


    static class TickHandler extends Handler {
        public TickHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TIME_TICK:
                timeTick();
                break;
            case MSG_SYNC_TIME:
                syncTimeFromServer();
                break;
            }
        }
    };

    /**
     * Removing pending messages of the same kind first keeps at most one tick and one sync queued
     * at a time.
     */
    private static void sendMessage(int msg, long delay) {
        getHandler().removeMessages(msg);
        getHandler().sendEmptyMessageDelayed(msg, delay);
    }

    private static Handler getHandler() {
        if (sHandler == null) {
            HandlerThread tickThread  = new HandlerThread("tick_thread");
            tickThread.start();
            sHandler = new TickHandler(tickThread.getLooper());
        }
        return sHandler;
    }

    private static synchronized void syncTimeFromServer() {
        long time = HttpUtil.getTimeFromServer();
        if (time > 0) {
            sCurrentTime = time;
            sendMessage(MSG_TIME_TICK, SECOND_5);
            Log.i(TAG, "get time : " + time);
            sendMessage(MSG_SYNC_TIME, TIME_30_MIN);
        } else {
            sendMessage(MSG_SYNC_TIME, getLoopDuration());
        }
    }

    private static void timeTick() {
        // Each tick adds a fixed 5 seconds, so any lag in message delivery builds up until the
        // next sync replaces the value.
        sCurrentTime += SECOND_5;
        sendMessage(MSG_TIME_TICK, SECOND_5);
    }

    // Retry delay grows with each failure, falling back to 30 minutes after MAX_FAIL_COUNT
    private static long getLoopDuration() {
        // Worked numbers: the first failure waits 3 s and the second waits 6 s. The third waits 30
        // minutes and resets the count, so the next failures start again at 3 s. A successful sync
        // leaves the count unchanged.
        sFailedTime ++;
        long duration;
        if (sFailedTime < MAX_FAIL_COUNT) {
            duration = sFailedTime * 3000;
        } else {
            duration = TIME_30_MIN;
            sFailedTime = 0;
        }
        return duration;
    }

}

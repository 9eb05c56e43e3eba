/*
 * Turns a Program into a list of Ts segments. A site-specific parser resolves a play url, the m3u8
 * text is fetched over HTTP, and its #EXTINF entries are parsed into segments. Work runs either
 * synchronously on the caller's thread or asynchronously on a private HandlerThread. There a
 * failed attempt is queued again every three seconds until five attempts are made, and then the
 * callback reports failure. Both paths share mCurrentProgram and mIsParsing, which decide whether
 * a new async request is queued and whether a delivered message is still wanted. The callback must
 * be set before getTsListAsync will queue anything.
 */
package com.alvilin.plugincenter.carousel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;
import com.alvilin.plugincenter.carousel.factory.VideoParserFactory;
import com.alvilin.plugincenter.carousel.parsers.IVideoParser;
import com.alvilin.plugincenter.carousel.util.HttpUtil;
import com.alvilin.plugincenter.carousel.util.Logcat;

import java.util.LinkedList;

import org.apache.http.client.methods.HttpGet;

public class TsGetter {
    private static final String TAG = "TsGetter";
    /**
     * Tag that starts each segment entry; a response without it is treated as a nested playlist
     * rather than a segment list.
     */
    private final static String TARGET_EXTINF = "#EXTINF";
    
    private static final int DEFINITION_QQLIVE_AUTO = 0;    // qqlive, auto

    private static final int MSG_GET_TS_ASYNC = 0x100;
    
    /**
     * Gap between async retries, in milliseconds.
     */
    private static final int PARSE_DELAY = 3 * 1000;
    /**
     * Total async attempts per program: attempt n carries n-1 in arg1, so the fifth failure
     * reports onGetTsListFailed.
     */
    private static final int MAX_TRY_PARSE_TIMES = 5;
    private static final int MAX_TRY_CLOUD_TIMES = 2;
    
    private Handler mTaskHandler;
    private Context mContext;
    private OnGetTsListCallback mTsCallback;
    /**
     * Program the latest request targets; async messages carrying any other program do nothing and
     * are not retried.
     */
    private Program mCurrentProgram;
    
    /**
     * True from an accepted async request until success or final failure is reported, so a repeat
     * request for the same program is skipped while one is running.
     */
    private boolean mIsParsing = false;
    
    public TsGetter(Context context) {
        mContext = context;
        createHandler();
    }
    
    /**
     * All async parsing and retries run on this looper thread, not the caller's, until release
     * quits it.
     */
    private void createHandler() {
        if(mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("ts_thread");
            thread.start();
            mTaskHandler = new InnerHandler(thread.getLooper());
        }
    }
    
    public void setOnGetTsListCallback(OnGetTsListCallback callback) {
        mTsCallback = callback;
    }
    
    /**
     * Drops pending attempts and quits the looper; afterwards sendMessageDelay finds mTaskHandler
     * null and queues nothing.
     */
    public void release() {
        try {
            if(mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
            mIsParsing = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored without a callback or program. A request for the program already being parsed is
     * dropped; a different program, or any program when idle, becomes mCurrentProgram and restarts
     * at attempt 0, replacing any queued message.
     */
    public void getTsListAsync(Program program) {
        if(mTsCallback != null && program != null) {
            if(!program.equals(mCurrentProgram) || !mIsParsing) {
                mIsParsing = true;
                mCurrentProgram = program;
                sendMessageDelay(MSG_GET_TS_ASYNC, program, 0, 0);
            }
        }
    }
    
    /**
     * Runs on the caller's thread. Queued async attempts are removed first so they do not run
     * alongside it, and the parsing flag is cleared so later async requests are taken.
     */
    public LinkedList<Ts> getTsListSync(Program program) {
        if(program == null) return null;
        
        removeParseMessages();
        mIsParsing = false;
        return getTsList(program);
    }
    
    /**
     * remove pending get ts list messages
     */
    private void removeParseMessages() {
        if(mTaskHandler != null) {
            mTaskHandler.removeMessages(MSG_GET_TS_ASYNC);
        }
    }
    
    /**
     * Handler-thread side of one attempt: arg1 counts earlier failed attempts, so times is this
     * attempt's number, starting at 1.
     */
    private void getTsListAsync(Message msg) {
        if(!mIsParsing) {
            Log.i(TAG, "parse task stoped do nothing !!!!!!!!!!");
        }
        
        Program program = null;
        int times = msg.arg1 + 1;
        if(msg.obj instanceof Program) {
            program = (Program)msg.obj;
        }
        
        if(program != null && program.equals(mCurrentProgram)) {
            Logcat.logcat(TAG, "get ts async times : " + times + "   definition:  " + program.mDefinition);
            LinkedList<Ts> tsList = getTsList(program);
            if(tsList != null && !tsList.isEmpty()) {
                notifyGetTsListSuccess(program, tsList);
            } else {
                onTsListGetFailed(program, times);
            }
        }
    }
    
    /**
     * E.g. times 4 queues again with arg1 4 after 3 s; times 5 gives up and reports failure.
     */
    private void onTsListGetFailed(Program program, int times) {
        if(times < MAX_TRY_PARSE_TIMES) {
            sendMessageDelay(MSG_GET_TS_ASYNC, program, times, PARSE_DELAY);
        } else {
            notifyGetTsListFailed(program);
        }
    }
    
    private void notifyGetTsListSuccess(Program program, LinkedList<Ts> tsList) {
        mIsParsing = false;
        if(mTsCallback != null) {
            mTsCallback.onGetTsListSuccess(program, tsList);
        }
    }
    
    private void notifyGetTsListFailed(Program program) {
        mIsParsing = false;
        if(mTsCallback != null) {
            mTsCallback.onGetTsListFailed(program);
        }
    }
    
    /**
     * Any Throwable from the parser or the fetch ends the search with null, as does running out of
     * definitions.
     */
    private LinkedList<Ts> getTsList(Program program) {
        try {
            IVideoParser parser = VideoParserFactory.getVideoParser(mContext, program.mSite);
            String playUrl = "";
            int definition = program.mDefinition;
            // Walks from the requested definition down to 0. For VIP programs, the first
            // definition with a source wins and its result is returned even if empty. Otherwise
            // each definition resolves its own play url, until one gives segments.
            for(int i = definition; i >= 0; i--) {
                LinkedList<Ts> tsList;
                if(program.isVipProgram()) {
                    Program.Source vip = program.getVipSource(i);
                    if(vip != null) {
                        return getTsList(program, vip.source);
                    }
                } else {
                    playUrl = parser.getVideoPlayUrl(program, i);
                    tsList = getTsList(program, playUrl);
                    if(tsList != null && !tsList.isEmpty()) {
                        return tsList;
                    }
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private LinkedList<Ts> getTsList(Program program, String playUrl) { 
        LinkedList<Ts> tsList = null;
        Logcat.logcat(TAG, "playUrl >>>>>>>> " + playUrl);
        if(!TextUtils.isEmpty(playUrl) && playUrl.startsWith("http://")) {
            HttpGet httpRequest = new HttpGet(playUrl);
            String m3u8 = HttpUtil.getStringFromHttpRequest(httpRequest, 10000);
            if(!TextUtils.isEmpty(m3u8) && (!m3u8.contains(TARGET_EXTINF))) {
                // no segments: build the nested playlist url from the fifth line of the response,
                // if it has one and the url has the marker; else this url gives nothing
                if(m3u8.split("\n").length > 4 && playUrl.split("&ivl=").length > 1) {
                    String filterUrl = playUrl.split("playlist")[0] + m3u8.split("\n")[4] + playUrl.split("&ivl=")[1];
                    tsList = getTsList(program, filterUrl);
                }
            } else {
                // Segment names are relative, so the base is the url up to its last slash; this
                // branch is also reached on an empty response, which then yields null.
                String path = playUrl.substring(0, playUrl.lastIndexOf("/"));
                tsList = getTsList(program, path, m3u8);
            }
        }
        return tsList;
    }
    
    /**
     * Each #EXTINF line followed by a non-# line is one segment. Its duration in ms joins a
     * running sum, and a segment is kept only once the sum reaches mPlayedTime, which skips
     * segments already played. E.g. three 10 s segments with mPlayedTime 15000 give sums 10000,
     * 20000, 30000 and keep the last two. The full sum becomes mDuration; the result is empty when
     * every segment is past, and null for empty text.
     */
    private LinkedList<Ts> getTsList(Program program, String tsPath, String m3u8) {
        Logcat.logcat(TAG, "m3u8 >>>> " + m3u8);
        LinkedList<Ts> tsList = null;
        if(!TextUtils.isEmpty(m3u8)) {
            String[] lines = m3u8.split("\n");
            tsList = new LinkedList<Ts>();
            long sum = 0;
            for (int i = 0; i < lines.length; i++) {
                if(!TextUtils.isEmpty(lines[i])) {
                    int k = i +1;
                    if(lines[i].startsWith(TARGET_EXTINF) 
                            && (k < lines.length) && (lines[k] != null && !lines[k].startsWith("#"))) {
                        // E.g. #EXTINF:9.5,title splits to #EXTINF and 9.5; a tag without exactly
                        // one colon before the comma is skipped.
                        String dStr[] = lines[i].split(",\\s*")[0].split(":");
                        if(dStr.length == 2) {
                            try {
                                float duration = Float.valueOf(dStr[1]) * 1000;
                                sum += duration;
                                if(sum >= program.mPlayedTime) {
                                    Ts ts = new Ts((int)duration, lines[i], tsPath + "/" + lines[k], program);
                                    tsList.addLast(ts);
                                }
                                // Jumps past the url line just consumed so the next pass starts at
                                // the following tag.
                                i = k;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                }
            }
            
            program.mDuration = sum;
        }
        return tsList;
    }

    /**
     * Only one message per id is queued: a new send replaces the pending one along with its
     * attempt count.
     */
    private void sendMessageDelay(int msgID, Object obj, int arg1, int delay) {
        if(mTaskHandler != null) {
            mTaskHandler.removeMessages(msgID);
            Message toSend = mTaskHandler.obtainMessage(msgID);
            toSend.obj = obj;
            toSend.arg1 = arg1;
            mTaskHandler.sendMessageDelayed(toSend, delay);
            Logcat.logcat(TAG, "send message : " + getMessage(msgID) + "  delay:  " + delay);
        }
    }

    private String getMessage(int msgID) {
        String msg = "";
        switch (msgID) {
            case MSG_GET_TS_ASYNC:
                msg = "MSG_GET_TS_ASYNC";
                break;

            default:
                break;
        }
        
        return msg;
    }
    
    class InnerHandler extends Handler {
        
        InnerHandler(Looper loop) {
            super(loop);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_TS_ASYNC:
                    getTsListAsync(msg);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Both methods are called on the ts_thread looper, not on the caller's thread.
     */
    public static interface OnGetTsListCallback {
        public void onGetTsListSuccess(Program program, LinkedList<Ts> tsList);
        public void onGetTsListFailed(Program program);
    }
}

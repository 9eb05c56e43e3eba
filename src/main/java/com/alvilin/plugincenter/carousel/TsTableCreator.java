/*
 * Keeps a rolling live m3u8 for one carousel channel, built from the segments of its play-bill
 * programs. The channel id and an optional definition are read from the play url. prepareSync
 * loads the play bill and the current program's segments synchronously. A handler thread then
 * removes the head segment shortly before it ends, advances the media sequence, and asks TsGetter
 * for the next program whenever two minutes or less remain queued. getTsTable serves the first
 * five queued segments under that sequence. mTsList is shared between the caller, the refresh
 * thread and TsGetter's callback thread, and the methods that change it are synchronized.
 */
package com.alvilin.plugincenter.carousel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;
import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.parsers.AbstractParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class TsTableCreator implements TsGetter.OnGetTsListCallback {
    private static final String TAG = "TsTableCreator";
    /**
     * %d takes mSquence; a fixed target duration of 15 s is written whatever the segment lengths
     * are.
     */
    private static final String M3U8_HEADER = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:%d\n#EXT-X-TARGETDURATION:15";
    /**
     * Segments listed per table; the rest stay queued.
     */
    private static final int M3U8_SIZE = 5;
    
    private static final int MSG_REFRESH_TS_TABLE = 0x6001;
    private static final int MSG_NOTIFY_PROGRAM_EPG = 0x6002;
    
    private static final long TIME_2_MIN = 1000 * 60 * 2;
    /**
     * The head segment is removed this many ms before its duration ends, so the next table is
     * ready in time.
     */
    private static final int REFRESH_TS_BEFORE = 150; //in millisecond!!!
    
    private static final int CHANNEL_ID_POSITION = 3;
    private static final int LENGTH_CONTAINS_DEFINITION = 5;
    private static final int DEFINITION_POSITION = 4;
    
    /**
     * Media sequence number; rises by one each time the head segment is removed, so players see
     * the window slide.
     */
    private int mSquence = 0;
    /**
     * Queued segments in play order; the head is the one currently playing.
     */
    private LinkedList<Ts> mTsList = new LinkedList<Ts>();
    
    private Context mContext;
    private Handler mTaskHandler;
    
    private Program mCurrentProgram;
    private Program mLastProgram;
    
    private String mPlayUrl;
    private int mDefinition = 0;
    private String mChannelId;
    
    private boolean mIsReleased = false;
    
    private PlayBill mPlayBill;
    private TsGetter mTsGetter;
    
    private AbstractParser.BridgeCallback mCallback;
    
    /**
     * The url must have at least four /-separated parts; a definition part that is not a number is
     * logged and leaves definition 0.
     */
    public TsTableCreator(Context context, String playurl) {
        mPlayUrl = playurl;
        String[] array = playurl.split("/");
        mChannelId = array[CHANNEL_ID_POSITION];
        try {
            if(array.length >= LENGTH_CONTAINS_DEFINITION) {
                mDefinition = Integer.valueOf(array[DEFINITION_POSITION]);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        mContext = context;
        mTsGetter = new TsGetter(context);
        mTsGetter.setOnGetTsListCallback(this);
        
        createTaskHandler();
    }
    
    public void setBridgeCallback(AbstractParser.BridgeCallback callback) {
        mCallback = callback;
    }
    
    public boolean isBindedChannel(String playurl) {
        return TextUtils.equals(playurl, mPlayUrl);
    }
    
    /**
     * Sets the flag, empties the queue, then quits the refresh thread and TsGetter; pending
     * refresh and EPG messages are discarded.
     */
    public void release() {
        Logcat.logcat(TAG, "start release ts table creator :" + this);
        mIsReleased = true;
        stopP2pDownload();
        releaseTaskHandler();
        if(mTsGetter != null) {
            mTsGetter.release();
            mTsGetter = null;
        }
        Logcat.logcat(TAG, "stop refresh ts table >>>>>>>");
    }
    
    public boolean isReleased() {
        return mIsReleased;
    }
    
    /**
     * Empties the queue; it also runs before each fresh load, so old segments are not mixed with
     * the new program's.
     */
    private synchronized void stopP2pDownload() {
        try {
            if(!mTsList.isEmpty()) {
                Ts first = mTsList.getFirst();
                Ts last = mTsList.getLast();
                stopDownloadProgram(first);
                if(!first.mProgram.equals(last.mProgram)) {
                    stopDownloadProgram(last);
                }
            }
            
            mTsList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Blocks on network fetches. On success it starts the refresh loop and sends an EPG event at
     * once.
     */
    public boolean prepareSync() {
        boolean success =  getPlayBillAndCreateTsList();
        if(success) {
            //start loop refresh ts list
            loopRefreshTsList();
            sendTaskMessage(MSG_NOTIFY_PROGRAM_EPG, 0);
        }
        return success;
    }
    
    private boolean needReParse() {
        boolean needReParse = true;
        if(!mTsList.isEmpty()) {
            Ts first = mTsList.getFirst();
            if(!first.mProgram.isCloudProgram() || first.isCloudTs()) {
                needReParse = false;
            }
        } 
        return needReParse;
    }
    
    /**
     * Uses the program of the playing segment when one is queued, else the play bill's current
     * program; with no play bill, or on an exception, returns the empty EPG.
     */
    public JSONObject getProgramEpg() {
        try {
            if(mPlayBill != null) {
                /**
                 * there are two cases, ts list not empty 
                 * or ts list is empty
                 */
                if(!mTsList.isEmpty()) {
                    Ts ts = mTsList.getFirst();
                    return mPlayBill.getProgramEpg(ts.mProgram, mPlayUrl);
                } else {
                    Program program = mPlayBill.getCurrentProgram();
                    return program != null ? mPlayBill.getProgramEpg(program, mPlayUrl) : PlayBillFactory.getNoProgramEpg(mPlayUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PlayBillFactory.getEmptyProgramEpg(mPlayUrl);
    }
    
    /**
     * The play bill is fetched once and kept for later calls; false if none exists for the
     * channel. The EPG for the current program goes out before its segments are fetched.
     */
    private boolean getPlayBillAndCreateTsList() {
        Log.i(TAG, "getPlayBillAndCreateTsList >>>>>>>>> " );
        if(mPlayBill == null) {
            mPlayBill = PlayBillFactory.getPlayBillByChannelId(mContext, mChannelId);
            if(mPlayBill == null) {
                return false;
            }
        }

        stopP2pDownload();

        Program program = mPlayBill.getCurrentProgramAndCalculatePlayedTime();
        notifyCarouselProgramEpg(program);
        return getProgramTsSync(program);
    }

    /**
     * getVerifiedProgram stamps the channel definition and makes the program mCurrentProgram. An
     * empty, non-null list means every segment lies before mPlayedTime, so the next program is
     * tried once; null is returned as failure without a retry here.
     */
    private synchronized boolean getProgramTsSync(Program program) {
        boolean success = false;
        if(program != null && mTsGetter != null) {
            Log.i(TAG, "getProgramTsSync >>>>>>>>>>>>>>>> " + this);
            LinkedList<Ts> list = mTsGetter.getTsListSync(getVerifiedProgram(program));
            
            /*
             * if all ts of the current program have already been played,
             * get next program ts stream directly 
             */
            if(list != null && list.isEmpty()) {
                Logcat.logcat(TAG, "last ts seek completely get next program ts stream!!!!!!!");
                Program next = mPlayBill.getNextProgram(mContext);
                list = mTsGetter.getTsListSync(getVerifiedProgram(next));
            }
            
            if(list != null && !list.isEmpty()) {
                mTsList.addAll(list);
                success = true;
            }
        } else {
            Logcat.logcat(TAG, "program is null, return directly !!!!!!!!!!!!   mTsGetter ::::::: " +mTsGetter);
        }
        return success;
    }

    /**
     * E.g. with mSquence 7 and eight queued segments, the table declares sequence 7 and lists the
     * first five, each rendered by Ts.toString.
     */
    public synchronized String getTsTable() {
        StringBuilder sb = new StringBuilder(String.format(M3U8_HEADER, mSquence));
        
        sb.append("\n");
        
        for(int i = 0; i < M3U8_SIZE && i < mTsList.size();i++) {
            sb.append(mTsList.get(i).toString());
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Schedules the next refresh for when the head ends, minus 150 ms: a 10000 ms head gives 9850
     * ms, and a head of 150 ms or less uses its full duration. An empty queue schedules nothing,
     * which is why a later non-empty result must restart the loop. Also sends the head program's
     * logo position.
     */
    private void loopRefreshTsList() {
        if(!mTsList.isEmpty()) {
            Ts first = mTsList.getFirst();
            
            notifyLogoPosition(first.mProgram);
            
            int delay = first.mDuration - REFRESH_TS_BEFORE;
            if(delay > 0) {
                sendTaskMessage(MSG_REFRESH_TS_TABLE, delay);
            } else {
                sendTaskMessage(MSG_REFRESH_TS_TABLE,  first.mDuration);
            }
        }
    }
    
    /**
     * Remembers each removed segment's program and passes the previous one to stopDownloadProgram
     * when the program changes.
     */
    private void checkAndStopDownloadProgram(Ts ts) {
        if(mLastProgram != null && !mLastProgram.equals(ts.mProgram)) {
            stopDownloadProgram(mLastProgram);
        }
        
        mLastProgram = ts.mProgram;
    }
    
    private void stopDownloadProgram(Ts ts) {
        if(ts != null && ts.isCloudTs()) {
           stopDownloadProgram(ts.mProgram);
        }
    }
    
    private void stopDownloadProgram(Program program) {
    }
    
    /**
     * Sends the logo once per program: the field is cleared after sending, so later refreshes of
     * the same program skip it.
     */
    private void notifyLogoPosition(Program program) {
        try {
            if(program != null && program.mLogoPosition != null && mCallback != null) {
                final Map<String, Object> event = new HashMap<String, Object>();
                event.put("message_type", "set_logo_info");
                event.put("logo", program.mLogoPosition);
                mCallback.messageEvent(event);
                program.mLogoPosition = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
 
    /**
     * Runs on the refresh thread. It adds the removed segment's duration to its program's played
     * time, raises the sequence and schedules the next refresh, then checks whether more segments
     * are needed. An empty queue schedules nothing, so the loop waits for onGetTsListSuccess to
     * restart it.
     */
    private synchronized void refreshTsList() {
        if(!mTsList.isEmpty()) {
            Ts first = mTsList.removeFirst();
            first.mProgram.mPlayedTime += first.mDuration;
            mSquence ++;
            loopRefreshTsList();
            checkAndStopDownloadProgram(first);
        } else {
            Logcat.writeLogcat("ts list is empty, is playing finish??????  channel id : " + mChannelId);
        }
        checkAndGetNextProgramTsAsync();
    }
    
    /**
     * True once queued durations exceed two minutes: thirteen 10000 ms segments leave -10000 and
     * return true, while twelve leave exactly 0 and return false.
     */
    private boolean isHasEnoughTs() {
        boolean isHasEnough = false;
        long duration = TIME_2_MIN;
        for(Ts ts : mTsList) {
            duration -= ts.mDuration;
            if(duration < 0) {
                isHasEnough = true;
                break;
            }
        }
        return isHasEnough;
    }
    
    
    /**
     * Null when program or play bill is null; otherwise it changes the program itself and makes it
     * the one whose async results are accepted.
     */
    private Program getVerifiedProgram(Program program) {
        if(program != null && mPlayBill != null) {
            program.mDefinition = mDefinition;
            mCurrentProgram = program;
            return mCurrentProgram;
        }
        return null;
    }
    
    @Override
    public synchronized void onGetTsListSuccess(Program program, LinkedList<Ts> tsList) {
        // Called from TsGetter's thread. Results for a program other than mCurrentProgram are
        // dropped, and an empty list moves on to the next program. Segments that come after the
        // last queued one has been dropped start the refresh loop again.
        if(program != null && program.equals(mCurrentProgram)) {
            if(tsList != null && !tsList.isEmpty()) {
                boolean restart = mTsList.isEmpty();
                mTsList.addAll(tsList);
                if(restart) {
                    loopRefreshTsList();
                }
            } else {
                getNextProgramTsAsync();
            }
        }
    }

    /**
     * Asks for the next program only while two minutes or less are queued; TsGetter drops the
     * request if that program is already being parsed.
     */
    private void checkAndGetNextProgramTsAsync() {
        if(isHasEnoughTs()) {
            Logcat.logcat(TAG, "it has enough ts or not init success, no need get next program ts");
        } else {
            getNextProgramTsAsync();
        }
    }

    /**
     * A null next program becomes a null request, which TsGetter ignores.
     */
    private void getNextProgramTsAsync() {
        if(mTsGetter != null && mPlayBill != null) {
            Program next = mPlayBill.getNextProgram(mContext);
            mTsGetter.getTsListAsync(getVerifiedProgram(next));
        }
    }

    @Override
    public void onGetTsListFailed(Program program) {
        // The failed program is not retried here; playback moves to the program after it.
        if(program != null && program.equals(mCurrentProgram)) {
            //ts got failed, get next program ts list
            getNextProgramTsAsync();
        }
    }
    
    /**
     * One thread per channel, named by channel id, handles refresh and EPG messages.
     */
    private void createTaskHandler() {
        if(mTaskHandler == null) {
            HandlerThread thread = new HandlerThread("ts_thread_" + mChannelId);
            thread.start();
            mTaskHandler = new TsHandler(thread.getLooper());
        }
    }
    
    private void releaseTaskHandler() {
        try {
            if(mTaskHandler != null) {
                mTaskHandler.removeCallbacksAndMessages(null);
                mTaskHandler.getLooper().quit();
                mTaskHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * At most one message per id is pending: a new send replaces the old one and its delay.
     */
    private void sendTaskMessage(int msgID, int delay) {
        if(mTaskHandler != null) {
            mTaskHandler.removeMessages(msgID);
            mTaskHandler.sendEmptyMessageDelayed(msgID, delay);
            Logcat.logcat(TAG, "send message : " + getMessage(msgID) + "  delayed:  " + delay);
        }
    }
    
    class TsHandler extends Handler {
        public TsHandler(Looper loop) {
           super(loop);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_TS_TABLE:
                    refreshTsList();
                    break;
                case MSG_NOTIFY_PROGRAM_EPG:
                    notifyCarouselProgramEpg();
                    
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyCarouselProgramEpg() {
        if(!mTsList.isEmpty()) {
            Ts ts = mTsList.getFirst();
            notifyCarouselProgramEpg(ts.mProgram);
        }
    }
    
    private void notifyCarouselProgramEpg(Program program) {
        if(mPlayBill != null && mCallback != null && program != null) {
            HashMap<String, Object> event = new HashMap<String, Object>();
            event.put("message_type", "get_epg");
            JSONObject epgObj = mPlayBill.getProgramEpg(program, mPlayUrl);
            event.put("program_epg", epgObj);
            mCallback.messageEvent(event);
        }
    }
    
    private String getMessage(int msgID) {
        String msg = "msg_unknow";
        switch (msgID) {
            case MSG_REFRESH_TS_TABLE:
                msg = "MSG_REFRESH_TS_TABLE";
                break;
            case MSG_NOTIFY_PROGRAM_EPG:
                msg = "MSG_NOTIFY_PROGRAM_EPG";
                break;
            default:
                break;
        }
        
        return msg;
    }
}

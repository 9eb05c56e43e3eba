/*
 * Holds one channel's schedule as a list of programs sorted by start time and tracks which one is
 * playing. The first getCurrentProgram call matches the TimeTicker clock against each program's
 * window. If nothing matches, it treats the schedule as a repeating loop, and failing that it
 * takes the first entry. Later getNextProgram calls step the shared mProgramIndex forward, and
 * stepping past the end refetches the schedule through PlayBillFactory.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.content.Context;

import com.alvilin.plugincenter.carousel.factory.PlayBillFactory;
import com.alvilin.plugincenter.carousel.util.Logcat;
import com.alvilin.plugincenter.carousel.util.TimeTicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class PlayBill {

    public String mChannelId;

    /**
     * Sorted ascending by PlayBillFactory; the matching and looping code relies on that order, and
     * every lookup expects the list to be non-empty.
     */
    public LinkedList<Program> mPrograms = new LinkedList<Program>();

    /**
     * Stays INVALID_INDEX until the clock has been matched, and is reset to it before a refetch.
     */
    private int mProgramIndex = INVALID_INDEX;

    /**
     * Programs count as current from 31 seconds before their start until 30 seconds before their
     * end.
     */
    private static final long DURATION_OFFSET = 30 * 1000L;

    private static final int INVALID_INDEX = -1;

    public boolean isValid() {
        return !mPrograms.isEmpty();
    }

    /**
     * Returns null until getCurrentProgram has set the index, so callers must ask for the current
     * program first.
     */
    public Program getNextProgram(Context context) {
        Program nextProgram = null;
        if (mProgramIndex == INVALID_INDEX) {
            return nextProgram;
        }

        mProgramIndex++;
        if (mProgramIndex < mPrograms.size()) {
            nextProgram = mPrograms.get(mProgramIndex);
        } else { // 节目表已播完，重新拉取节目表
            nextProgram = getRefreshedProgram(context);
        }

        return nextProgram;
    }

    public Program getCurrentProgram() {
        if (mProgramIndex != INVALID_INDEX) {
            return mPrograms.get(mProgramIndex);
        } else {
            return getCurrentProgramAndCalculatePlayedTime();
        }
    }

    /**
     * Always leaves an index behind: the clock match, then the looped match, then 0; with an empty
     * list the final get throws.
     */
    public Program getCurrentProgramAndCalculatePlayedTime() {
        long currentTimeStamp = TimeTicker.getCurrentTime();

        mProgramIndex = getProgramIndexAndCalculatePlayedTime(currentTimeStamp);
        Logcat.logcat("getProgramIndex >>>>>>> " + mProgramIndex);
        if (mProgramIndex == INVALID_INDEX) { // 如果当前时间并不在本电视台播放表内(可能是因为未来的时间，也可能是过去的时间
            mProgramIndex = getRelativelyProgramIndexByTime(currentTimeStamp);
            Logcat.logcat("getRelativelyProgramIndex >>>>> " + mProgramIndex);
        }

        Program program = null;

        // 找不到合适的节目时，默认返回第一个节目
        if (mProgramIndex != INVALID_INDEX) {
            program = mPrograms.get(mProgramIndex);
        } else {
            mProgramIndex = 0;
            program = mPrograms.get(mProgramIndex);
        }

        return program;
    }

    // 重新拉取当前频道的节目表
    private Program getRefreshedProgram(Context context) {
        // Resetting first makes getCurrentProgram rematch by clock; if the fetch fails, the old
        // list is matched again.
        mProgramIndex = INVALID_INDEX;

        PlayBill playBill = PlayBillFactory.getPlayBillByChannelId(context, mChannelId);
        Logcat.logcat("getRefreshedProgram >>> " + playBill);
        if (playBill != null) {
            mPrograms = playBill.mPrograms;
        }
        return getCurrentProgram();
    }

    // 根据时间戳匹配当前时间需要播放的节目,并计算已播放的时间
    // 没有匹配的节目时返回 INVALID_INDEX
    private int getProgramIndexAndCalculatePlayedTime(long currentTimeStamp) {
        // Returns the first program in list order whose window holds the time. Example: a program
        // starting 10:00:00 and lasting 30 minutes matches from 09:59:29 until just before
        // 10:29:30; at 10:05:00 mPlayedTime becomes 300000 ms, and before the start it is 0.
        int size = mPrograms.size();
        for (int i = 0; i < size; i++) {
            Program program = mPrograms.get(i);
            // 节目还未开始
            if (program.mStartTime - DURATION_OFFSET - 1000 > currentTimeStamp) {
                continue;
            }
            // 如果正好过了节目的时间
            if (program.mStartTime + program.mDuration - DURATION_OFFSET <= currentTimeStamp) {
                continue;
            }

            // 计算播放节目开头时，已经播放了的时间
            if (currentTimeStamp > program.mStartTime) {
                program.mPlayedTime = currentTimeStamp - program.mStartTime;
            } else {
                program.mPlayedTime = 0;
            }

            return i;
        }

        return INVALID_INDEX;
    }

    // 给定一个不太合适的时间，计算一个合适的index
    private int getRelativelyProgramIndexByTime(long currentTimeStamp) {
        // The loop period runs from the first start to the last end, and the time is mapped into
        // one period before matching. Example: first start at 0, last end at 120 min. A time 250
        // min past the end gives 250 % 120 = 10, so matching happens at minute 10. A time 50 min
        // before the first start gives -50 % 120 + 120 = 70.
        Program firstProgram = mPrograms.getFirst();
        Program lastProgram = mPrograms.getLast();

        long duration = lastProgram.mStartTime - firstProgram.mStartTime + lastProgram.mDuration;

        long offset = 0;
        if (currentTimeStamp < firstProgram.mStartTime) { // 过去的时间
            offset = (currentTimeStamp - firstProgram.mStartTime) % duration + duration;
        } else {
            offset = currentTimeStamp - lastProgram.mStartTime - lastProgram.mDuration;
        }
        Logcat.logcat("getRelativelyProgramIndexByTime time offset >>>> " + offset);

        int index = INVALID_INDEX;
        if (offset > 0) {
            offset = offset % duration;
            index = getProgramIndexAndCalculatePlayedTime(firstProgram.mStartTime + offset);
        } else {
            offset = (offset % duration) + duration;
            index = getProgramIndexAndCalculatePlayedTime(firstProgram.mStartTime + offset);
        }
        return index;
    }

    public JSONObject getProgramEpg(Program program, String url) {
        JSONObject json = PlayBillFactory.getNoProgramEpg(url);
        if (program == null) {
            return json;
        }

        try {
            // Program has no equals override, so this finds the same instance, or -1 when it is
            // not in this list.
            int currentIndex = mPrograms.indexOf(program);
            int totalSize = mPrograms.size();
            long currentTime = System.currentTimeMillis();

            // Times shown come from wall time: 10 minutes into a 30-minute program at 20:10 shows
            // 20:00 here and 20:30 for the next one.
            String currentProgram = getCalendarTime(currentTime - program.mPlayedTime) +
                    " " + program.getProgramInfo();
            json.put("current_program", currentProgram);
            json.put("progress", program.getProgress());
            // Only added when the program is not the last entry; otherwise next_program keeps the
            // text from getNoProgramEpg.
            if (currentIndex >= 0 && currentIndex < totalSize && (currentIndex + 1 < totalSize)) {
                Program nextProgram = mPrograms.get(currentIndex + 1);
                String nextProgramInfo = getCalendarTime(currentTime + program.mDuration - program.mPlayedTime) +
                        " " + nextProgram.getProgramInfo();
                json.put("next_program", nextProgramInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Formats in the device's default time zone.
     */
    public static String getCalendarTime(long timeMs) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(timeMs));
    }

}

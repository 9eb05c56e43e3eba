/*
 * Holds one media segment's duration, info line, path and owning program; toString puts the info
 * line above the path.
 */
package com.alvilin.plugincenter.carousel.entity;

import android.text.TextUtils;

/**
 * 服务器返回的TS文件数据类. The EXTINF is the duration of the ts chunk.
 */
public class Ts {

    public int mDuration;

    public String mExtInfo;

    public String mTsPath;

    public Program mProgram;

    public Ts(int duration, String extInfo, String path, Program program) {
        mDuration = duration;
        mExtInfo = extInfo;
        mTsPath = path;
        mProgram = program;
    }

    @Override
    public String toString() {
        return TextUtils.isEmpty(mExtInfo) ? mTsPath : mExtInfo + "\n" + mTsPath;
    }

    public boolean isCloudTs() {
        // A loopback address in the path marks a cloud segment.
        return mTsPath.contains("127.0.0.1");
    }
}

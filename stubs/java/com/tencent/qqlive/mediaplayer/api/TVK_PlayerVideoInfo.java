package com.tencent.qqlive.mediaplayer.api;

/** Stand-in for the player's video-info request object (plain values). */
public class TVK_PlayerVideoInfo {
	private boolean mHotPointVideo = false;

	public void setHotPointVideo(boolean hotPointVideo) {
		mHotPointVideo = hotPointVideo;
	}
}

/*
 * Measures how long a user spends in each phase of an ad from wall-clock timestamps: loading the
 * video material (mp), watching it, loading the landing page (lp) and staying there, and reports
 * the durations in JSON. The start and end methods are meant to be called in that order, each end
 * records only while its duration is still zero, and exit closes whichever phase is still open.
 */
package com.tencent.ads.service;

import org.json.JSONException;
import org.json.JSONObject;

public class AdQuality {

	private long adDidShownTime; //总耗时（秒）

	private long mpLoadDuration; //视频广告拉取素材时间（毫秒）
	private long mpStayDuration; //视频广告停留时间（毫秒）

	private long lpLoadDuration; //落地页拉取耗时（毫秒）
	private long lpStayDuration; //落地页停留耗时（毫秒）

	private long startLoadMp;
	private long endLoadMp;
	private long startLoadLp;
	private long endLoadLp;
	
	public long getMpLoadDuration(){
		return mpLoadDuration;
	}
	
	public long getShownDuration(){
		// Sum of the four phase durations in milliseconds; adDidShownTime is not part of it.
		return mpStayDuration + mpLoadDuration + lpLoadDuration + lpStayDuration;
	}
	
	public void setAdDidShownTime(long adDidShownTime){
		// Converts milliseconds to whole seconds, rounding to nearest: 2600 becomes 3, 2400
		// becomes 2.
		this.adDidShownTime = Math.round(adDidShownTime/1000.0f);
	}

	public void endLoadMp(){
		if(mpLoadDuration == 0 && startLoadMp > 0){
			endLoadMp = System.currentTimeMillis();
			mpLoadDuration = endLoadMp - startLoadMp;
		}
	}

	public void startLoadMp(){
		startLoadMp = System.currentTimeMillis();
	}

	public void startLoadLp(){
		startLoadLp = System.currentTimeMillis();
		
		if(endLoadMp > 0){
			// Watching time runs from the end of material loading to the start of landing page
			// loading, and stays unset if material loading never ended.
			mpStayDuration = startLoadLp - endLoadMp;
		}
	}

	public void endLoadLp(){
		if(lpLoadDuration == 0 && startLoadLp > 0){
			endLoadLp = System.currentTimeMillis();
			lpLoadDuration = endLoadLp - startLoadLp;
		}
	}

	public void exit(){
		// Only the first matching branch runs, so one call fills at most one open duration,
		// measured up to now.
		if(endLoadMp == 0 && startLoadMp > 0 && mpLoadDuration == 0){
			mpLoadDuration = System.currentTimeMillis() - startLoadMp;
		}else if(startLoadLp == 0 && endLoadMp > 0 && mpStayDuration == 0){
			mpStayDuration = System.currentTimeMillis() - endLoadMp;
		}else if(endLoadLp == 0 && startLoadLp > 0 && lpLoadDuration == 0){
			lpLoadDuration = System.currentTimeMillis() - startLoadLp;
		}else if(endLoadLp > 0 && lpStayDuration == 0){
			lpStayDuration = System.currentTimeMillis() - endLoadLp;
		}
	}
	
	public JSONObject toJsonObject() throws JSONException{
		JSONObject item = new JSONObject();
		item.put("adDidShownTime", adDidShownTime);
		item.put("mpLoadDuration", mpLoadDuration);
		item.put("mpStayDuration", mpStayDuration);
		item.put("lpLoadDuration", lpLoadDuration);
		item.put("lpStayDuration", lpStayDuration);
		
		return item;
	}

}

/*
 * Requests video ads for a host player, filters the returned items, and overlays controls for the
 * countdown, skip, detail link, volume and full screen, then reports play progress through pings
 * and a monitor. The flow runs loadAd → initCommonParams → loadNormalAd or loadOtherAd → an AdLoad
 * callback → handleAdResponse, which queues UI creation and hands AdVideoItems to the AdListener.
 * The host then calls attachTo to show the view and informAdPrepared to open the gate for
 * CountDownRunnable, a background poll of reportPlayPosition. It ends with informAdFinished,
 * informAdSkipped or the informVideo* calls, which lead to stopAd and destroy. All view changes go
 * through mHandler messages, so they run on the handler's thread in the order they were posted.
 * The RichMediaAdView callbacks let an MRAID page drawn under the controls query and drive the
 * same state.
 */
package com.tencent.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdParam;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.DownloadItem;
import com.tencent.ads.data.LoadAdItem;
import com.tencent.ads.data.VidInfo;
import com.tencent.ads.js.AdJsCallback;
import com.tencent.ads.network.InternetService;
import com.tencent.ads.plugin.BaseMraidAdView;
import com.tencent.ads.plugin.BaseMraidAdView.ActiveType;
import com.tencent.ads.plugin.MraidAdViewFactory;
import com.tencent.ads.plugin.RichMediaAdView;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdCookie;
import com.tencent.ads.service.AdDownloader;
import com.tencent.ads.service.AdLoad;
import com.tencent.ads.service.AdMediaItemStat;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdPing;
import com.tencent.ads.service.AdQuality;
import com.tencent.ads.service.AdRequestListener;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdService;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.AppConfigController;
import com.tencent.ads.service.LoadService;
import com.tencent.ads.service.PingService;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class AdView extends FrameLayout implements RichMediaAdView{
	private static final String TAG = "AdView";
	/**
	 * Button and countdown labels. DETAIL_TEXT is the fallback label when the current item has no
	 * click text (see getClickTextDesc). COUNTDOWN_TOAST is the marquee shown for WARNER videos
	 * that keep their ads for VIP users.
	 */
	private static final String DETAIL_TEXT = "详情点击";
	private static final String DOWNLOAD_APP_TEXT = "下载APP";
	private static final String START_APP_TEXT = "启动APP";
	private static final String COUNTDOWN_MIDDLE = "|";
	private static final String COUNTDOWN_SKIP= "跳过广告";
	private static final String COUNTDOWN_TOAST = "应版权方要求，好莱坞会员无法跳过该片广告";

	/**
	 * Message codes for mHandler. Load callbacks, broadcast receivers and the countdown thread
	 * never touch views directly: they send one of these codes so the change runs on the handler's
	 * thread.
	 */
	private static final int MESSAGE_COUNTDOWN = 1000;
	private static final int MESSAGE_SHOW_DETAIL = 1001;
	private static final int MESSAGE_SHOW_UI = 1002;
	private static final int MESSAGE_SHOW = 1003;
	private static final int MESSAGE_HIDE = 1004;
	private static final int MESSAGE_REMOVE = 1005;
	private static final int MESSAGE_INIT_ADVIEW = 1006;
	private static final int MESSAGE_SHOW_PAUSE_AD = 1007;
	private static final int MESSAGE_HIDE_DETAIL = 1008;
	private static final int MESSAGE_SCREEN_LANDSCAPE = 1010;
	private static final int MESSAGE_SCREEN_PORTRAIT = 1011;
	private static final int MESSAGE_HIDE_COUNTDOWN = 1012;
	
	/**
	 * Compared with AdRequest.getAdType(). loadAd has no branch for TYPE_MIDROLL and fails it with
	 * 101, but informVideoResumed still handles a midroll view.
	 */
	public static final int TYPE_LOADING = 1;
	public static final int TYPE_PAUSE = 2;
	public static final int TYPE_POSTROLL = 3;
	public static final int TYPE_MIDROLL = 4;
	public static final int TYPE_IVB = 5;
	
	/**
	 * Replaced by the anchor's context in attachTo. Pause ads and the share methods cast it to
	 * Activity, so those paths need attachTo to have been given a view inside an Activity.
	 */
	private Context mContext;
	private ViewGroup mAnchor;
	/**
	 * Lifecycle marker. showUI sets OPENED, remove sets REMOVED, close sets CLOSED and destroy
	 * sets DESTROYED, while the pause and IVB init methods set DEFAULT. close and destroy check it
	 * so each runs its body once per state change, and loadAd uses OPENED to tell that an ad is
	 * still on screen.
	 */
	private ViewState mViewState;
	private SkipCause mSkipCause;
	
	private boolean mIsTVApp = false;
	private boolean mIsNewsApp = false;	
	private boolean mIsMiniView = false;
	private boolean mIsPausing;
	private TextView sponsorTip;
	private TextView timeTextView;
	private Button detailButton;
	private boolean detailShowed;
	private FrameLayout fullScreenLayout;
	private ImageView fullScreenView;	
	private RelativeLayout rlTopRight;
	private AdServiceHandler mAdServiceHandler;
	/**
	 * Prefers the handler set on this view through setAdServieHandler and falls back to the
	 * app-wide one held by AppAdConfig. It returns null when neither is set, and the share methods
	 * then do nothing and never store the JS callback.
	 */
	protected AdServiceHandler getVideoAdServieHandler(){
		if(mAdServiceHandler != null){
			return mAdServiceHandler;
		}
		else {
			if(AppAdConfig.getInstance().getAdServiceHandler() != null){
				return AppAdConfig.getInstance().getAdServiceHandler();
			}
		}
		return null;
	}
	private AdJsCallback mJSCallback;
	private AdListener mAdListener;
	/**
	 * Stays -1 until loadAd copies the request's type. showAd, close, refreshLayout and the
	 * inform* methods all branch on it.
	 */
	private int mAdType = -1;
	private AdRequest mAdRequest;
	/**
	 * Set only by informAdPrepared. Until then CountDownRunnable loops without reading the play
	 * position, so no progress pings are sent before the player reports the ad ready.
	 */
	private boolean isAdPrepared;
	private AdResponse mAdResponse;
	private AdItem mFirstAdItem;
	
	/**
	 * isAdLoadSuc and isPlayed together let stopAd turn a response that loaded but never reported
	 * a positive play position into error 301. isCurAdWk makes sure MESSAGE_HIDE_COUNTDOWN is sent
	 * only the first time a sponsor item becomes current.
	 */
	private boolean isAdLoadSuc;
	private boolean isCurAdWk;
	private boolean isPlayed;
	private boolean isAdLoadingFinished = false;
	private ErrorCode mErrorCode;
	/**
	 * Guard so handleMonitorPing sends the monitor report once per request. initCommonParams
	 * clears it for each new request.
	 */
	private boolean hasMonitorPinged = false;
	private BroadcastReceiver mVolumeReceiver;
	private BroadcastReceiver mInstallReceiver;
	private AdPageListener mAdPageListener;
	private AdPage mAdPage;
	private AppConfigController mAppConfigController;
	private AdConfig mAdConfig;
	private AppAdConfig mAppAdConfig;
	private AdMonitor mAdMonitor;
	private BaseMraidAdView mBaseMraidAdView;
	private CountDownRunnable mCountDownRunnable;
	private Thread mCountDownThread;
	
	/**
	 * Config values cached from AdConfig by initConfigParams. handleAdResponse later overrides
	 * cDetailShowTime and cIsShowDetailButton with AppAdConfig values once a response arrives.
	 */
	private int cDetailShowTime;
	private boolean cIsShowDetailButton;
	private boolean cIsTestUser;
	private boolean cIsFullScreen;
	private boolean cIsOpenSkip;
	private boolean cIsOpenCache;
	
	private ImageView imgVolume;
	private AudioManager mAudioManager;
	/**
	 * mVideoVolume is the music-stream volume read before the ad starts. mCurrentVolume is the
	 * ad's current volume as last seen. mLastUnmuteVolume is the last positive volume, which the
	 * volume button restores when it unmutes.
	 */
	private int mCurrentVolume;
	private int mLastUnmuteVolume;
	private int mVideoVolume;
	/**
	 * Set by VolumeReceiver when a headset unplug mutes the ad, or when the volume reaches zero
	 * while the mute icon is selected. resumeAdVolume reads it to decide whether a muted ad should
	 * give the stream its volume back.
	 */
	private boolean shouldBeResumed;
 	/**
 	 * HEADSET_PLUG is a sticky broadcast, so registering VolumeReceiver delivers the current plug
 	 * state at once. This flag makes the receiver ignore that first delivery, so the state at
 	 * registration is not taken as a plug or unplug event.
 	 */
 	private boolean isInitReceive = true;	
	/**
	 * Re-entrancy guard for doClick, so a double tap cannot open two landing pages or register the
	 * install receiver twice. openLandingPage clears it as well.
	 */
	private boolean isClickWait;
	private TextView mTxtSkipAd;
	private AdMediaItemStat[] mAdMediaItemStats;
	
	/**
	 * Items with no video whose oid is 1, collected by getValidAd. doEmptyPing reports them either
	 * all at once or, during play, only those whose lcount comes before the current item's.
	 */
	private ArrayList<AdItem> mEmptyAdList;
	/**
	 * Index into the filtered array that handleAdResponse stores back into mAdResponse, not into
	 * the raw server array.
	 */
	private int mCurrentAdItemIndex;
	private long mStartLoadTime;
	/**
	 * Durations are in milliseconds. mAdWKDuration sums the sponsor items and mAdTotalDuration
	 * sums all items, and the countdown shows total minus sponsor. mLastCountdown starts at
	 * MAX_VALUE so the countdown only ever steps down. mLastPlayPosition drops repeated positions.
	 */
	private int mAdWKDuration;
	private int mAdTotalDuration;
	private int mAdPlayedDuration;
	private int mLastCountdown;
	private int mLastPlayPosition;
	private String mClickTextDesc;
	
	private TextView mTxtRTDiv;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, which
	 * must therefore be a looper thread such as the UI thread. Every case below changes views and
	 * relies on running there.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if(msg == null){
				return;
			}
			switch(msg.what){
			case MESSAGE_COUNTDOWN: {
				// arg1 carries the seconds value computed by updateCountDownUI or addNormalAd.
				updateCountDownValue(msg.arg1);
				break;
			}
			case MESSAGE_SHOW_DETAIL: {
				// The TV layout never creates detailButton, so on TV this case and
				// MESSAGE_HIDE_DETAIL do nothing.
				if(!mIsTVApp && detailButton != null){
					detailShowed = true;
					Animation animFadein = new AlphaAnimation(0, 0.9f);
					animFadein.setDuration(800);
					
					// For download-type items the label shows whether the advertised app is
					// installed. An AppReady status gives START_APP_TEXT and any other status
					// gives DOWNLOAD_APP_TEXT. InstallReceiver re-sends this message after package
					// changes, so the label follows installs and removals while the ad plays.
					if(isDownloadAd()) {
						AdItem aditem = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
						DownloadItem item = aditem.getDownloadItem();
						// Clears the static downloader-SDK switch before each AdDownloader is
						// built. createRightBottomLayout and doClick do the same before their
						// status checks.
						AdDownloader.setUseDownloaderSDK(false);
						AdDownloader itemDetail = new AdDownloader(item);
						itemDetail.init(mContext);
						itemDetail.setVia(mAdType,aditem.getClickUrl());
						AdDownloader.AppAndDownloaderStatus itemStatus = itemDetail.checkAppAndDownloaderStatus(mContext);
						SLog.v(TAG, "MESSAGE_SHOW_DETAIL"+"\n"+itemDetail.toString());
						if(itemStatus.equals(AdDownloader.AppAndDownloaderStatus.AppReady)){
							detailButton.setText(START_APP_TEXT);
						}else{
							detailButton.setText(DOWNLOAD_APP_TEXT);
						}					
					} else {
						detailButton.setText(getClickTextDesc());			   				
					}
					detailButton.startAnimation(animFadein);
					detailButton.setVisibility(View.VISIBLE);					
				}
				break;
			}
			case MESSAGE_SHOW_UI: {
				showAd();
				break;
			}
			case MESSAGE_SHOW: {
				AdView.this.setVisibility(View.VISIBLE);
				break;
			}
			case MESSAGE_HIDE: {
				AdView.this.setVisibility(View.GONE);
				break;
			}
			case MESSAGE_REMOVE: {
				removeAdView();
				break;
			}
			case MESSAGE_INIT_ADVIEW: {
				createUi();
				// The controls are built hidden. showAd, triggered by MESSAGE_SHOW_UI from
				// attachTo, makes the view visible. Because messages run in the order they are
				// sent, UI creation queued by handleAdResponse comes before a later attachTo.
				AdView.this.setVisibility(View.INVISIBLE);
				break;
			}
			case MESSAGE_SHOW_PAUSE_AD: {
				break;
			}
			case MESSAGE_HIDE_DETAIL: {
				if(!mIsTVApp && detailButton != null){
					detailShowed = false;
					detailButton.setVisibility(View.GONE);
				}
				break;
			}
			case MESSAGE_SCREEN_LANDSCAPE: {
				refreshLayout(Configuration.ORIENTATION_LANDSCAPE);
				break;
			}
			case MESSAGE_SCREEN_PORTRAIT: {
				refreshLayout(Configuration.ORIENTATION_PORTRAIT);
				break;
			}
			case MESSAGE_HIDE_COUNTDOWN: {
				// Sent when the first sponsor item becomes current. When that item is at index 0
				// the view may not be attached yet, so isShown() is false, and the index check
				// still hides the separator and countdown.
				if(mTxtRTDiv != null && (mTxtRTDiv.isShown() || mCurrentAdItemIndex == 0)){
					mTxtRTDiv.setVisibility(View.GONE);
				}
				if(timeTextView != null && (timeTextView.isShown() || mCurrentAdItemIndex == 0)){
					timeTextView.setVisibility(View.GONE);
				}
				// sponsorTip exists only on TV and only when the sponsor duration is positive (see
				// createUi). It fades in where the countdown disappears.
				if(sponsorTip != null) {
					Animation animFadein = new AlphaAnimation(0, 1);
					animFadein.setDuration(800);
					sponsorTip.startAnimation(animFadein);
					sponsorTip.setVisibility(View.VISIBLE);	
				}
				break;
			}
			}
		}
	};
	
	public AdView(Context context){
		super(context);
		mContext = context;
		// initialize reads the app type and config singletons, so they are in place before any
		// loadAd call.
		initialize();
		SLog.d("new AdView:"+context);
	}

	private void initialize() {
		// Utils.initParams runs first. The layout code relies on Utils.sDensity and Utils.sHeight,
		// which it sets up.
		initGlobalParams(mContext);
		
		if(AdSetting.getApp() == AdSetting.APP.TV) {
			mIsTVApp = true;
		} else if(AdSetting.getApp() == AdSetting.APP.NEWS) {
			mIsNewsApp = true;
		}
		
		mAppConfigController = AppConfigController.getInstance();
		mAdConfig = AdConfig.getInstance();
		mAppAdConfig = AppAdConfig.getInstance();

		initConfigParams();
	}

	public void setAdListener(AdListener adListener){
		mAdListener = adListener;
		if(mAdListener != null){
			// The listener also supplies the device info stored in AdStore for later requests, so
			// a null listener leaves the previous device in place.
			AdStore.getInstance().setDevice(mAdListener.getDevice());
		}
	}
	
	public void setAdServieHandler(AdServiceHandler adServiceHandler){
		mAdServiceHandler = adServiceHandler;
	}
	
	public void removeAdListener(){
		mAdListener = null;
	}

	private void initCommonParams(AdRequest adRequest) {
		// A null request leaves every field, including the previous monitor, untouched. loadAd
		// then reports error 113 using that old state.
		if(adRequest != null){
			if(mAdListener != null){
				adRequest.setAdListener(mAdListener);
			}
			mAdRequest = adRequest;
			mAdMonitor = mAdRequest.getAdMonitor();
			mAdMonitor.setPu(adRequest.getPu());
			
			AdConfig.getInstance().update();
			PingService.getInstance().start();
			
			if(adRequest!=null){
				mAdMonitor.setRequestId(adRequest.getRequestId());
			}
			// When a preloaded result exists for this request, the new request takes the preload's
			// request id and monitor, so the monitor report continues the preload's record instead
			// of starting a new one.
			if(!AdStore.getInstance().hasPreLoadAd(adRequest)){
				mAdMonitor.init();
			}else{
				LoadAdItem loadAdItem = AdStore.getInstance().getPreLoadAd(adRequest);
				if(loadAdItem != null && loadAdItem.getAdRequest()!=null){
					adRequest.setRequestId(loadAdItem.getAdRequest().getRequestId());
					mAdMonitor = loadAdItem.getAdRequest().getAdMonitor();
				}
				mAdMonitor.setRequestId(adRequest.getRequestId());
				mAdMonitor.setStartReqTime(System.currentTimeMillis());
			}
			
			// Per-request reset. Stale response, landing page, error and index from a previous ad
			// must not leak into the new request's callbacks or pings.
			mAdResponse = null;
			mAdPage = null;
			mErrorCode = null;
			hasMonitorPinged = false;
			isAdLoadingFinished = false;
			mCurrentAdItemIndex = 0;
			mFirstAdItem = null;
			
			mAdPageListener = new AdPageListener(){

				public void onCloseButtonClicked() {
				}

				public void onLandingViewWillPresent() {
				}

				public void onLandingViewPresented() {
					if(mAdListener != null){
						mAdListener.onLandingViewPresented();
					}
				}

				public void onLandingViewWillClose() {
					// Pause ads are shown only in landscape. Closing a landing page when the
					// screen is no longer landscape therefore closes the pause ad too, matching
					// the check in refreshLayout.
					if(mAdType == TYPE_PAUSE){
						int orientation = getScreenOrientation();
						if(orientation != Configuration.ORIENTATION_LANDSCAPE){
							close();
						}
					}
				}

				public void onLandingViewClosed() {
					if(mAdListener != null){
						mAdListener.onLandingViewClosed();
					}
					if(mBaseMraidAdView !=null){
						mBaseMraidAdView.onLandingPageClosed();
					}
				}};
		}
	}

	private void initLoadingAdParams() {
		detailShowed = false;
		// MAX_VALUE lets the first computed countdown through the "smaller than last" test in
		// updateCountDownUI. The runnable is kept across loads, and updateCountDown starts a new
		// thread for it when needed.
		mLastCountdown = Integer.MAX_VALUE;
		mAdTotalDuration = 0;
		mAdWKDuration = 0;
		mAdPlayedDuration = 0;
		mLastPlayPosition = 0;
		mStartLoadTime = 0l;
		mCurrentVolume = 0;
		mSkipCause = null;
		mEmptyAdList = null;
		isAdLoadSuc = false;
		isPlayed = false;
		isCurAdWk = false;
		if(mCountDownRunnable == null){
			mCountDownRunnable = new CountDownRunnable();
		}
		initConfigParams();
	}
	
	private void initConfigParams(){
		cIsTestUser = mAdConfig.isTestUser();
		cIsFullScreen = mAdConfig.isFullScreen();
		cIsOpenSkip = mAdConfig.isOpenSkip();
		cIsOpenCache = mAdConfig.isOpenCache();
		cIsShowDetailButton = mAdConfig.isOpenClick();
		cDetailShowTime = mAdConfig.getClickShowTime();		
	}
	
	public enum VideoType {
		NORMAL, 
		WARNER,
		HBO
	}
	
	public enum SkipCause {
		USER_SKIP, // 用户点击跳过广告
		USER_RETURN, // 用户点击返回
		REQUEST_TIMEOUT, //请求超时
		APP_CLOSE, //播放器关闭广告
		PLAY_FAILED, //播放失败    
		PLAY_STUCK, //卡死状态
		OTHER_REASON // 其他原因
	}
	
	private enum ViewState {
		DEFAULT, RESIZED, HIDDEN, OPENED, REMOVED, CLOSED, DESTROYED
	}
	
	/**
	 * Pause ads load only in landscape. In other orientations this returns without calling the
	 * listener. IVB ads below Honeycomb produce no request and no callback. Midroll and unknown
	 * types fail with 101. A view still showing an ad reports it as skipped, with its own request,
	 * before a new loading or postroll request starts; the listener stays for the new ad.
	 */
	public void loadAd(AdRequest adRequest) {
		SLog.d(TAG, "loadAd: " + adRequest);
		// This path returns before initCommonParams, so the previous request's fields stay as they
		// were and no failure callback or destroy happens.
		if(adRequest != null && adRequest.getAdType() == TYPE_PAUSE) {
			int orientation = getScreenOrientation();
			if(orientation != Configuration.ORIENTATION_LANDSCAPE) {
				return;
			} 
		}
		
		if(mViewState == ViewState.OPENED && adRequest != null
				&& (adRequest.getAdType() == TYPE_LOADING || adRequest.getAdType() == TYPE_POSTROLL)){
			// informAdSkipped ends in stopAd → destroy → removeAdListener, which clears
			// mAdListener. The listener is saved and put back so the new request still reports to
			// the same host.
			AdListener adListener = mAdListener;
			informAdSkipped(SkipCause.OTHER_REASON);
			mAdListener = adListener;
		}
		initCommonParams(adRequest);
		// Non-clickable until addNormalAd sets a full-screen click listener, since
		// setOnClickListener makes the view clickable again.
		setClickable(false);
		if(adRequest == null || TextUtils.isEmpty(adRequest.getVid())) {
			mErrorCode = new ErrorCode(113, "request is null or vid is null or vid is empty.");						
			fireFailedEvent();
			return;
		}
		
		this.mAdType = adRequest.getAdType();
		mAdMonitor.setAdType(mAdType);
		mAdMonitor.setTpid(adRequest.getTpid());
		
		if(mIsMiniView){
			mErrorCode =new ErrorCode(121, "no ad due to mini view.");					
			fireFailedEvent();
			return;
		}
		
		// On TV with adaptor value 3 the request's dtype is set to "3" before it is sent.
		if(mIsTVApp&&AdConfig.getInstance().getAdaptor()==3){
			adRequest.setDtype("3");
		}
		
		//该应用不允许VIP用户播放广告
		if(AdSetting.getApp() == AdSetting.APP.WUTUOBANG && adRequest.getPu()==2){		
			mErrorCode = new ErrorCode(200, "User is vip.");	
			fireFailedEvent();
			return;
		}
		
		// The play-mode check runs for every type. Only loading and postroll ads also get the
		// app-config pre-check, and that is skipped for test users or when AdStore.isOS() is true.
		mErrorCode = AdService.getInstance().checkPlayModeForAd(adRequest);
		if(mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL){
			if(mErrorCode == null && !cIsTestUser && !AdStore.getInstance().isOS()) {
				mErrorCode = AdService.getInstance().preCheckAppConfig();	
			}

			if(mErrorCode == null) {
				loadNormalAd(adRequest);					
			} else {
				fireFailedEvent();					
			}
		} else if(mAdType == TYPE_PAUSE) {
			if(mErrorCode== null) {
				loadOtherAd(adRequest,true);
			} else {
				fireFailedEvent();
			}
		} else if (mAdType == TYPE_IVB) {		
			if(mErrorCode == null) {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
					loadOtherAd(adRequest,false);					
				}
			} else {
				fireFailedEvent();					
			}
		} else {
			mErrorCode = new ErrorCode(101, "no ad for this vid.");								
			fireFailedEvent();					
		}			
	}
	
	private void fireFailedEvent(){
		// Works on a copy: a 101 for a pu==2 user on a non-WARNER video is reported as 200, while
		// mErrorCode keeps 101 for the later checks in informVideoPlayed and informVideoFinished.
		ErrorCode errorCode = mErrorCode;
		if(errorCode != null && errorCode.getCode() == 101) {
			if(isHollyWoodVip()&&!isWarnerVideo()){
				errorCode = new ErrorCode(200, "User is vip.");
			}
		}
		if(mAdListener != null && errorCode != null){
			mAdListener.onFailed(errorCode);
			SLog.d(TAG, "Failed: " + errorCode.getMsg());
		}
		// A 101 on a loading or postroll ad keeps the view alive. Its empty items still need
		// reporting when the main video plays or finishes, and informVideoPlayed or
		// informVideoFinished then calls destroy. Every other failure destroys at once.
		if(errorCode == null || 
				(!(errorCode.getCode() == 101 && (mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL)))) {		
			destroy();
		}
	}

	private void loadNormalAd(AdRequest adRequest) {
		// Detaches any view left from a previous ad and resets counters before a preloaded or
		// fresh response can run handleAdResponse.
		remove();
		initLoadingAdParams();
		if(!loadPreloadAd(adRequest)){
			final AdLoad adLoad = new AdLoad(adRequest);
			adLoad.setRequestListener(new AdRequestListener() {
									
				@Override
				public void onResponse(AdResponse response) {
					// A request cancelled by cancelLoading (timeout or user return) may still call
					// back. isCanceled drops that call so a dead request cannot show an ad or fire
					// a failure.
					if(!adLoad.isCanceled()) {
						isAdLoadingFinished = true;
						try{
							// Exceptions from response handling are reported through an exception
							// ping and not rethrown into the network layer.
							handleAdResponse(response);
						}catch(Exception e){
							AdPing.doExceptionPing(e,"onResponse");
						}
					}					
				}

				@Override
				public void onFailed(ErrorCode errorCode) {	
					if(!adLoad.isCanceled()){
						isAdLoadingFinished = true;
						mErrorCode = errorCode;							
						fireFailedEvent();
					}
				}
			});
			AdService.getInstance().doRequest(adLoad);			
		}
	}
	
	private boolean loadPreloadAd(AdRequest adRequest) {
		// Returns true when the preloaded entry was used, whether as an ad or as a reported
		// failure. It returns false when there is none, or when its error is one of 201, 202, 203
		// or 205. Those codes re-init the monitor and let loadNormalAd make a live request.
		boolean preloadUsed = false;
		if(AdStore.getInstance().hasPreLoadAd(adRequest)){
			LoadAdItem loadAdItem = AdStore.getInstance().getPreLoadAd(adRequest);
			if(loadAdItem != null){
				//预加载成功
				if(loadAdItem.getAdResponse() != null) {				
					isAdLoadingFinished = true;
					try {
						handleAdResponse(loadAdItem.getAdResponse());
					}catch(Exception e){
						if(adRequest.getAdType()==TYPE_LOADING){
							AdPing.doExceptionPing(e,"loadPreRollAd preLoad");
						}else{
							AdPing.doExceptionPing(e,"loadPostRollAd preLoad");
						}
					}					
					preloadUsed = true;
				}else if(loadAdItem.getErrorCode() != null){
					//预加载失败
					mErrorCode = loadAdItem.getErrorCode();
					int errorCode = mErrorCode.getCode();
					switch(errorCode){
						case 201: 
						case 202:
						case 203:	
						case 205: 
							mAdMonitor.init();
							break;
						default :
							isAdLoadingFinished = true;
							fireFailedEvent();
							preloadUsed = true;
							
						break;	 
					}								
				}
			}
		}
		
		return preloadUsed;
	}

	private void cancelLoading() {
		SLog.d(TAG, "cancelLoading");
		AdService.getInstance().cancelRequest();
	}
	
	private String getAdClickUrl() {
		String adClickUrl = null;
		if(mAdResponse != null){
			// Reads the filtered array at the current index, so it must not be called before
			// handleAdResponse has stored a non-empty array.
			adClickUrl = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getClickUrl();
		}
		return adClickUrl;
	}
	
	private String getClickTextDesc(){
		// Also stores the chosen text in mClickTextDesc. An item whose text is null or empty gets
		// DETAIL_TEXT.
		mClickTextDesc = DETAIL_TEXT;
		String tempClickTextDesc = null;
		
		if(mAdResponse != null){
			tempClickTextDesc = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getClickTextDesc();			
		}
		
		if(tempClickTextDesc!=null&&tempClickTextDesc.length()>0){
			mClickTextDesc = tempClickTextDesc;
		}
		
		return mClickTextDesc;
	}
	private boolean isAdClicked(){
		if(mAdResponse != null) {
			return mAdResponse.getAdItemArray()[mCurrentAdItemIndex].isClicked();
		} else {
			return false;
		}
	}
	
	private void startApp(AdDownloader itemDetail){
		// Any failure to launch the installed app falls back to a download. That is the H5 page
		// when AdDownloader says a newer downloader is needed, otherwise the APK URL.
		// downloadAppViaApk in turn falls back to H5, and an H5 failure is only logged.
		try{
			SLog.v(TAG, "startApp");
			String pname = itemDetail.getPname();
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pname);  
			mContext.startActivity(intent);
			
		}catch(Exception e){
			 SLog.v(TAG,""+e);
			 if(itemDetail.isNeedNewDownloaderVersion()){
				 //下载H5
				 downloadAppViaH5(itemDetail);
			 }else{
				 //下载APK
				 downloadAppViaApk(itemDetail);
			 }			 
		}
		
	}
	
	private void downloadAppViaApk(AdDownloader itemDetail){
		try{
			SLog.v(TAG, "downloadAppViaApk");
			String urlApk = itemDetail.getJumpUrl(AdDownloader.DownloadWith.APK);
			SLog.v(TAG, ""+Uri.parse(urlApk));
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(urlApk));
			mContext.startActivity(it);
		}catch(Exception e){
			SLog.v(TAG,""+e);
			 //下载H5
			 downloadAppViaH5(itemDetail);  			 
		}
	}

	private void downloadAppViaH5(AdDownloader itemDetail){
		try{
			SLog.v(TAG, "downloadAppViaH5");
			String urlH5 = itemDetail.getJumpUrl(AdDownloader.DownloadWith.H5);
			SLog.v(TAG, ""+Uri.parse(urlH5));
			openLandingPage(urlH5,true);
		}catch(Exception e){
			SLog.v(TAG,""+e);
		}
	}

	private void downloadAppViaSDK(AdDownloader itemDetail,String oid){
		try{
			SLog.v(TAG, "downloadAppViaSDK");
			// Hands the downloader bundle to AdDownloader.DownloadViaSDK. Any exception falls back
			// to the H5 download page.
			Bundle bundle = itemDetail.getBundle();
			AdDownloader.DownloadViaSDK(bundle, mContext);
		}catch(Exception e){
			SLog.v(TAG,""+e);
			 //下载H5
			 downloadAppViaH5(itemDetail);
		}
	}

	
	private void doClick() {
		if(isClickWait) {
			return;
		}
		isClickWait = true;
		String url = getAdClickUrl();
		// Nothing happens unless the current item is marked clickable and has a click URL. The URL
		// is then extended with click parameters for the item's lcount and the request id.
		if(isAdClicked() && url != null) {
			if(mAdListener != null){
				mAdListener.onLandingViewWillPresent();
			}
			int lcount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getLcount();
			url = InternetService.createUrl(url,AdPing.getClickMap(mAdResponse,lcount),true,mAdRequest.getRequestId());
			//判断是否为下载型广告
			if(isDownloadAd()){
				// The install receiver is registered so that finishing or removing the app
				// refreshes the detail label through MESSAGE_SHOW_DETAIL. destroy unregisters it,
				// and registration errors are ignored.
				if(mInstallReceiver == null){
					mInstallReceiver = new InstallReceiver();
				}
				try {
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.intent.action.PACKAGE_ADDED");
					filter.addAction("android.intent.action.PACKAGE_REPLACED");
					filter.addAction("android.intent.action.PACKAGE_REMOVED");
					filter.addDataScheme("package");
					mContext.registerReceiver(mInstallReceiver, filter);
					SLog.v("registerInstallReceiver");
				} catch (Throwable th) {
				}
				
				AdItem aditem = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
				// Download ads send both click pings here. For ordinary ads openLandingPage sends
				// the extension-field ping.
				AdPing.doClickPing(url);
				AdPing.doClickPing(aditem.getReportClickItems(),true);		
				
				DownloadItem item = aditem.getDownloadItem();
				AdDownloader.setUseDownloaderSDK(false);
				AdDownloader itemDetail = new AdDownloader(item);
				itemDetail.init(mContext);
				itemDetail.setVia(mAdType,aditem.getClickUrl());
				AdDownloader.AppAndDownloaderStatus stat = itemDetail.checkAppAndDownloaderStatus(mContext);
				SLog.v(TAG, "doClick"+"\n"+itemDetail.toString());
				if(stat.equals(AdDownloader.AppAndDownloaderStatus.AppReady)){
					//启动APP
					startApp(itemDetail);
				}									
				else if(stat.equals(AdDownloader.AppAndDownloaderStatus.AppNotReady)){
					//通过Downloader SDK下载
					downloadAppViaSDK(itemDetail,String.valueOf(aditem.getOid()));
				}
				else if(stat.equals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderReady)){
					//直接下载APK
					downloadAppViaApk(itemDetail);
				}
				else if(stat.equals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderNotReady)){
					//直接下载H5
					downloadAppViaH5(itemDetail);
				}
			}else{
				SLog.d(TAG, "doClick: " + url);
				openLandingPage(url,false);
			}			
		}
		// Cleared after the click is handled on every path, so the next tap is accepted.
		isClickWait = false;
	}
	
	/**
	 * The system browser is used when the item's open type is "1" or the app's open-way setting is
	 * 0. For non-download ads the URL must also not be intercepted. Both paths record the shown
	 * time as a position inside the current item.
	 */
	private void openLandingPage(String url, boolean isDownloadAd) {
		SLog.v("openLandingPage: " + url);
		// adDidShownTime is the position inside the current item. For example, a reported position
		// of 20000 ms with 15000 ms of earlier items gives 5000. The AdPage is built once per
		// request and reused for later clicks until initCommonParams resets it.
		AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
		int openWay = mAppAdConfig.getOpenLandingPageWay();
		boolean canOpenByBrowser = "1".equals(item.getOpenUrlType()) || openWay == 0;				
		if(!isDownloadAd){
			canOpenByBrowser = canOpenByBrowser && !Utils.isIntercepted(url);
			//普通型广告在开始跳转时进行扩展字段数据的上报
			AdPing.doClickPing(item.getReportClickItems(),true);
		}		
		if(canOpenByBrowser) {
			AdQuality adQuality = new AdQuality();
			if(this.mAdListener != null) {
				adQuality.setAdDidShownTime(this.mAdListener.reportPlayPosition() - getPrevAdDuration(mCurrentAdItemIndex));
			}
			mAdMediaItemStats[mCurrentAdItemIndex].addItem(adQuality);
			openSystemBrowser(url);
		} else {
			if(mAdPage == null) {		
				mAdPage = new AdPage(mContext, mAdPageListener, item);
			}
			mAdPage.attachToCurrentActivity();
			AdQuality adQuality = new AdQuality();
			mAdPage.setQuality(adQuality);
			if(this.mAdListener != null) {
				adQuality.setAdDidShownTime(this.mAdListener.reportPlayPosition() - getPrevAdDuration(mCurrentAdItemIndex));
			}
			mAdPage.loadWebView(url);				
			mAdMediaItemStats[mCurrentAdItemIndex].addItem(adQuality);
		}
		isClickWait = false;
	}

	private void openSystemBrowser(String url) {
		try {
			// A null URL opens nothing. A device with no activity for VIEW gets a short toast
			// instead of a crash.
			if(url != null) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);   
				intent.setData(uri);
				mContext.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Utils.shortToast("您还没安装浏览器");
		}
	}
	
	private void createUi() {
		// Runs from MESSAGE_INIT_ADVIEW after handleAdResponse. It needs mAdResponse and the
		// summed durations: the TV sponsor tip depends on mAdWKDuration, and the skip and detail
		// controls read the current item.
		if(mIsTVApp) {
			createCountdownUIForTV();
			if(mAdWKDuration>0){
				createSponsorTip();
			}
		} else {
			if(!mIsNewsApp && mAppAdConfig.isShowReturn()) {
				createReturnUI();
			}			
			
			if(mAppAdConfig.isShowVolume()) {
				createVolumeButton();
			}
			//右上角控件（倒计时和跳过按钮都放在这个控件里）
			createRightTopUI();
			//右下角控件（详情点击按钮和横竖屏切换按钮都放在这个控件里）
			if(mAppAdConfig.isShowFullScrn() || mAppAdConfig.isShowAdDetailButton()) {
				createRightBottomLayout();
			}
		}		
	}
	
	private void showAd() {
		// Runs on the handler, so an exception while adding views is reported with an exception
		// ping and does not crash the host.
		try {
			if(mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL){
				addNormalAd();
			} else if (mAdType == TYPE_PAUSE) {
				addPauseAd();
			} else if (mAdType == TYPE_IVB) {		
				addIvbAd();
			}
			if(!mIsMiniView){
				this.setVisibility(View.VISIBLE);	
			}		
		} catch(Exception e) {
			AdPing.doExceptionPing(e,"AdView showAd");
		}
		
	}

	private void addNormalAd() {
		// Starting value before any position arrives. For example, a total of 45000 ms with 5000
		// ms of sponsor items gives round(40.0) = 40 seconds.
		int countdown = (int) Math.round((mAdTotalDuration - mAdWKDuration) / 1000.0);
		updateCountDownValue(countdown);
		// Starts the polling thread here, so progress tracking begins only once the view is being
		// shown. The thread still waits for informAdPrepared.
		updateCountDown();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if(mAnchor != null) {
			mAnchor.addView(this, params);			
		}
		// The whole ad surface becomes a click target when the app config asks for it, or when
		// full screen is on and the app supports full-screen clicks.
		if(mAppAdConfig.useFullSrcnClickable() || (cIsFullScreen && mAppAdConfig.isSupportFullscreenClick())) {
			this.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {

					if(mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL) {
						doClick();
					}									
				}});
		}
		
		//register volume receiver for normal ad
		if(!mIsTVApp && mAppAdConfig.isShowVolume()) {
			if(mVolumeReceiver == null) {
				mVolumeReceiver = new VolumeReceiver();
			}
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.media.VOLUME_CHANGED_ACTION");
				filter.addAction("android.intent.action.HEADSET_PLUG");
				mContext.registerReceiver(mVolumeReceiver, filter);
			} catch (Throwable th) {
			}
		}
	}

	private void initAdView() {
		mHandler.sendEmptyMessage(MESSAGE_INIT_ADVIEW);
	}

	private void showUI() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW_UI);
		// The state becomes OPENED before the queued showAd has run.
		mViewState = ViewState.OPENED;
	}

	private void show() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW);
	}

	private void hide() {
		mHandler.sendEmptyMessage(MESSAGE_HIDE);
	}

	private void doEmptyPing(boolean state){
		// With state true every remaining empty item is reported and the list cleared, as done
		// when the ad or main video is over. With false only empty items whose lcount is below the
		// current item's are reported and removed. For example, with current lcount 3, empty items
		// of lcount 1 and 4 leave only 4 behind.
		if(mAdResponse==null||mEmptyAdList==null||mEmptyAdList.size()==0) return;
		if(state){
			for(AdItem item:mEmptyAdList){
				AdPing.doEmptyPing(mAdResponse,item);
				mAdMonitor.addOid("1");
			}
			mEmptyAdList.clear();
		}else{
			if(mAdResponse.getAdItemArray().length>0){
				int currentLcount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getLcount();	
				Iterator<AdItem> iterator = mEmptyAdList.iterator();
				while(iterator.hasNext()){
					AdItem item = iterator.next();
					int lcount = item.getLcount();
					if(lcount < currentLcount){
						AdPing.doEmptyPing(mAdResponse,item);
						mAdMonitor.addOid("1");					
						iterator.remove();
					}
				}
			}
		}
		
	}	

	private void handleAdResponse(final AdResponse response) {
		if(response != null) {
			mAdResponse = response;
			AdItem[] adItemArray = mAdResponse.getAdItemArray();
			SLog.d(TAG, "original adItemArray length: " + adItemArray.length);
			if(adItemArray != null && adItemArray.length > 0){
				// The first raw item is kept before filtering. doStepPing uses it for failures
				// raised after filtering, such as 602 or 301.
				mFirstAdItem = adItemArray[0];
			}
			adItemArray = getValidAd(adItemArray);
			// Streaming is decided from the first valid item only. getValidAd puts non-sponsor
			// items first, so a response with any normal item decides on a normal one.
			boolean isStreaming = adItemArray.length > 0 && adItemArray[0].getAdVideoItem() != null && adItemArray[0].getAdVideoItem().isStreaming();
			
			SLog.d(TAG, "valid adItemArray length: " + adItemArray.length);
			isAdLoadSuc = true;
			isPlayed = false;
			SLog.v("ad load suc");
			if(adItemArray.length == 0) {
				mErrorCode = new ErrorCode(101, "no ad for this vid.");		
				fireFailedEvent();
			} else {
				// Test users skip all three filters: same-ad interval (602), maximum count (604)
				// and the VIP rule (230).
				if(!cIsTestUser){
					adItemArray = removePlayedAd(adItemArray);
					SLog.d(TAG, "removePlayedAd adItemArray length: " + adItemArray.length);
					if(adItemArray.length == 0) {
						mErrorCode = new ErrorCode(602, "No proper ad due to same ad interval control.");
						fireFailedEvent();
						return;
					}
					
					adItemArray = checkAdAmount(adItemArray);
					SLog.d(TAG, "checkAdAmount adItemArray length: " + adItemArray.length);
					if(adItemArray.length == 0) {
						mErrorCode = new ErrorCode(604, "MaxAdAmount is 0.");
						fireFailedEvent();
						return;
					}
					
					//好莱坞VIP：非华纳视频，或华纳视频配置为不展示广告时，不播放广告
					if(isHollyWoodVip()&&(!isWarnerVideo()||!mAppAdConfig.shouldWarnerHaveAd())){
						if(adItemArray.length > 0){	
							SLog.d(TAG,"User is vip with Ad.");
							mErrorCode = new ErrorCode(230, "User is vip with Ad.");
							fireFailedEvent();
							return;
						}						
					}					
				}			

				// The filtered array replaces the response's array. From here on every index,
				// including mCurrentAdItemIndex, points into this array.
				mAdResponse.setAdItemArray(adItemArray);
				mAdMediaItemStats = new AdMediaItemStat[adItemArray.length];
				for (int i = 0, len = adItemArray.length; i < len; i++) {	
					AdItem item = adItemArray[i];
					// Sums in milliseconds and adds to the zeroed values from initLoadingAdParams.
					// For example, items of 15000 and a 5000 sponsor give total 20000 and sponsor
					// 5000, so the countdown covers 15 seconds.
					mAdTotalDuration += item.getDuration();
					if(AdParam.AD_TYPE_SPONSOR_VALUE.equals(item.getType())) {
						mAdWKDuration += item.getDuration();
					}
					mAdMediaItemStats[i] = new AdMediaItemStat(item.getVid(), item.getOid());
				}
				mAdMonitor.setAdQualityArray(mAdMediaItemStats);
				
				// -99 in the app config means no value, and the show time falls back to AdConfig's
				// click show time.
				if(mAppAdConfig.getAdDetailShowTime()!=-99){
					cDetailShowTime = mAppAdConfig.getAdDetailShowTime();
				}else{
					cDetailShowTime =  mAdConfig.getClickShowTime();
				}
				cIsShowDetailButton = mAppAdConfig.isShowAdDetailButton()&&mAdConfig.isOpenClick();

				if(!mIsTVApp && mAppAdConfig.isShowVolume()) {
					mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					mVideoVolume = getCurrentVolume();
					// The ad plays at 60% of the current stream volume, rounded. A volume of 7
					// gives (int)(4.2 + 0.5) = 4. A zero result leaves mLastUnmuteVolume as it
					// was.
					mCurrentVolume = (int) (mVideoVolume * 0.6f + 0.5f);
					if(mCurrentVolume > 0) {
						mLastUnmuteVolume = mCurrentVolume;
					}
					setAdVolume(mCurrentVolume);
				}
				
				// UI creation is queued before onReceiveAd, so the handler builds the controls
				// ahead of any attachTo the listener makes in response.
				initAdView();
				informCurrentAdIndex(0);
				mAdMonitor.setStartFbt();

				AdVideoItem[] videoItemArray = null;
				if(isStreaming){
					// A streaming response is handed over as one item that carries the first
					// item's URL list and a duration of total minus sponsor time.
					videoItemArray =  new AdVideoItem[] {
							new AdVideoItem(true, adItemArray[0].getAdVideoItem().getUrlList(), mAdTotalDuration - mAdWKDuration)
					};
				}else{
					videoItemArray = new AdVideoItem[adItemArray.length];
					for (int i = 0; i < videoItemArray.length; i++) {
						videoItemArray[i] = adItemArray[i].getAdVideoItem();
						// When the countdown is hidden, sponsor items are passed with duration 0.
						if(AdParam.AD_TYPE_SPONSOR_VALUE.equals(adItemArray[i].getType())
								&& !AppAdConfig.getInstance().isShowCountDown()){
							videoItemArray[i].setDuration(0);
						}
					}
				}

				if(mAdListener != null){
					mAdListener.onReceiveAd(videoItemArray, response.getType());
				}
			}
		}		
	}
	
	private boolean isDownloadAd(){
		boolean result = false;
		try{
			if(mAdResponse != null && mAdResponse.getAdItemArray()!=null){
				// An index or array problem makes this return false instead of throwing.
				result = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].isDownload();
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	private AdItem[] getValidAd(AdItem[] adItemArray) {
		ArrayList<AdItem> adList = new ArrayList<AdItem>();
		ArrayList<AdItem> wkAdList = new ArrayList<AdItem>();
		mEmptyAdList = new ArrayList<AdItem>();
		// lcount is numbered from 1, separately for sponsor and other items, and before the video
		// check, so empty items keep their slot. For example, [A, sponsor S, empty E with oid 1,
		// B] gives A=1, S=1, E=2, B=3, a result of [A, B, S] and an empty list of [E].
		int countNormal = 1;
		int countWK = 1;

		for(AdItem item : adItemArray) {
			if(AdParam.AD_TYPE_SPONSOR_VALUE.equals(item.getType())) {
				item.setLcount(countWK++);
			} else {
				item.setLcount(countNormal++);
			}
			if(item.getAdVideoItem() != null){
				if(AdParam.AD_TYPE_SPONSOR_VALUE.equals(item.getType())) {
					wkAdList.add(item);
				}else{
					adList.add(item);
				}
			}else{
				// Items without video and with any oid other than 1 are dropped without a report.
				if(item.getOid() == 1){
					mEmptyAdList.add(item);
				}
			}			
		}
		if(!wkAdList.isEmpty()){
			adList.addAll(wkAdList);
		}
		
		return adList.toArray(new AdItem[adList.size()]);
	}
	
	private AdItem[] removePlayedAd(AdItem[] adItemArray) {
		int interval = mAppAdConfig.getMaxSameAdInterval();
		SLog.d(TAG, "MaxSameAdInterval: " + interval);
		// -99 turns the filter off. Otherwise the interval is in seconds.
		if(interval != -99){
			List<AdItem> adList = new ArrayList<AdItem>();
			
		    for(AdItem item : adItemArray) { 
		    	if(!isPlayedAd(item.getOid(), interval)) {
		    		adList.add(item);
		    	}	    	
			}
		    
		    return adList.toArray(new AdItem[adList.size()]);
		} else {
			return adItemArray;
		}
	}
	private AdItem[] checkAdAmount(AdItem[] adItemArray){
		int maxAdAmount = mAppAdConfig.getMaxAdAmount();	
		SLog.d(TAG, "MaxAdAmount: " + maxAdAmount);
		// Keeps the first maxAdAmount items. Sponsor items sit at the end, so they are cut first.
		// A limit of 0 leaves nothing, which becomes error 604. A negative limit, including -99,
		// keeps all.
		if(maxAdAmount != -99 && adItemArray.length > maxAdAmount && maxAdAmount >= 0) {
			AdItem[] newAdItemArray = new AdItem[maxAdAmount];
			System.arraycopy(adItemArray, 0, newAdItemArray, 0, maxAdAmount);
			return newAdItemArray;
		} else {
			return adItemArray;
		}
	}
	
	private boolean isPlayedAd(long oid, int interval) {
		long lastTime = mAppConfigController.getAdPlayedTime(oid);
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - lastTime;
		// Counts as played when the last play was in the past and within interval seconds. With an
		// interval of 600, a play 300 s ago filters the item, while a stored time in the future
		// gives a non-positive gap and keeps it.
		return duration > 0 && duration <= interval * 1000;
	}
	
	public void setMiniView(boolean isMiniView) {
		// The mini flag makes later loadAd calls fail with 121. Visibility changes are queued on
		// the handler.
		if(isMiniView) {
			mIsMiniView = true;
			hide();	
		} else {
			mIsMiniView = false;
			show();
		}	
	}
	
	
	/**
	 * Runs only when the view is not already a child of the anchor. The context switches to the
	 * anchor's context, which pause ads and sharing cast to Activity. The state becomes
	 * OPENED at once, while the view is shown later on the handler.
	 */
	public void attachTo(ViewGroup vg) {
		SLog.d(TAG, "attachTo");
		if(mAnchor == null || this.getParent() != mAnchor) {			
			mAnchor = vg;
			mContext = mAnchor.getContext();
			SLog.d(TAG, "attachTo: " + mContext);
			
			showUI();
		}
	}

	public int getAdPlayedDuration() {
		return mAdPlayedDuration;
	}
	
	public int getVideoDuration() {
		// Returns 0 before a response arrives. createSkipUI compares this value against the skip
		// threshold.
		return mAdResponse!=null?mAdResponse.getVideoDuration():0;
	}
	
	public boolean isSpecialVideo() {
		return getVideoType()!=VideoType.NORMAL;
	}
	
	public boolean isWarnerVideo() {
		return getVideoType()==VideoType.WARNER;
	}
	
	public boolean isHBOVideo() {
		return getVideoType()==VideoType.HBO;
	}
	
	public VideoType getVideoType() {
		
		VideoType videoType = VideoType.NORMAL;
		if(mAdResponse!=null) {
			String adFlag = mAdResponse.getAdFlag();
			// A missing response or a non-numeric flag gives NORMAL.
			if(Utils.isNumeric(adFlag)) {
				int flag = Integer.parseInt(adFlag);
				//0：普通视频；1：华纳视频；2：HBO视频
				switch(flag) {
					case 1 : 
						videoType = VideoType.WARNER;
						break;
					case 2 : 
						videoType = VideoType.HBO;
						break;
					default :
						break;
				}
			}
		}
		
		return videoType;
	}
	
	private boolean isVip() {
		if(mAdResponse!=null) {
			String isVip = mAdResponse.getIsVip();
			// Read from the response, unlike isHollyWoodVip, which reads pu from the request.
			if("1".equals(isVip)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 用户类型pu为2时表示好莱坞VIP用户
	 */
	private boolean isHollyWoodVip(){		
		return mAdRequest!=null&&mAdRequest.getPu()==2;
	}
	
	public void informWXLaunched() {
		
	}
	
	public void close() {
		SLog.d(TAG, "close");
		// Loading and postroll ads are only detached here. They are destroyed later by the inform*
		// callbacks, which still need the monitor and pings.
		if(mViewState == ViewState.CLOSED){
			return;
		} else {
			SLog.d(TAG, "closed");
			remove();
			if(mAdType == TYPE_PAUSE) {
				destroy();
			} else if (mAdType == TYPE_IVB) {
				destroy();
			}
			
			mViewState = ViewState.CLOSED;
		}
		
	}

	
	private void remove() {
		// Sets REMOVED at once, while the view is detached later on the handler.
		mViewState = ViewState.REMOVED;
		mHandler.sendEmptyMessage(MESSAGE_REMOVE);
	}
	
	//创建跳过广告按钮、倒计时进度条的容器
	private void createRightTopUI() {
		
		// Sizes are density-scaled dp values from Utils.sDensity. The countdown row gets id 1 so
		// the WARNER toast (id 0) can sit LEFT_OF it and share its bottom edge.
		rlTopRight = new RelativeLayout(mContext);
		
		int V_MARGIN = 0;
		int H_MARGIN = 8;
		int COUNTDOWN_RIGHT_MARGIN = 4;
		int COUNTDOWN_TOP_MARGIN = 4;
		int COUNTDOWN_RIGHT_MARGIN_PART1 =36;
		
		int ROUND = 5;	
		
		int rv = ROUND;				
		int vMargin = (int) (V_MARGIN * Utils.sDensity);
		int hMargin = (int) (H_MARGIN * Utils.sDensity);
		int margin = (int) (COUNTDOWN_TOP_MARGIN * Utils.sDensity);
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setId(1);	
		ll.setPadding(hMargin, vMargin, hMargin, vMargin);		
		ll.setGravity(Gravity.RIGHT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		float[] roundedCorner = {rv, rv, rv, rv, rv, rv, rv, rv};
		RoundRectShape rs = new RoundRectShape(roundedCorner, null, null);
		ShapeDrawable sd = new ShapeDrawable(rs);
		sd.getPaint().setColor(0x88000000);
		sd.getPaint().setStyle(Paint.Style.FILL);
		ll.setBackgroundDrawable(sd);
		
		//创建倒计时进度条
		if(mAppAdConfig.isShowCountDown()) {
			timeTextView = new TextView(mContext);
			timeTextView.setTextColor(0xFFFBCF3F);
			timeTextView.setText("  ");
			timeTextView.setGravity(Gravity.CENTER);
			timeTextView.setPadding(0, margin, 0, margin);
			ll.addView(timeTextView);
		}
		
		//创建华纳片头跳过广告时的小弹框
		LinearLayout llToast = null;	
		// The marquee toast appears only for WARNER videos configured to keep ads for VIP users.
		// createSkipUI also withholds the skip button in that case.
		if(isWarnerVideo()&&mAppAdConfig.shouldWarnerHaveAd()&&isVip()){
			llToast = new LinearLayout(mContext);
			llToast.setId(0);
			llToast.setPadding(hMargin, vMargin, hMargin, vMargin);		
			llToast.setGravity(Gravity.RIGHT);
			llToast.setOrientation(LinearLayout.HORIZONTAL);			
			
			RoundRectShape rs1 = new RoundRectShape(roundedCorner, null, null);
			ShapeDrawable sd1 = new ShapeDrawable(rs1);
			sd1.getPaint().setColor(0x88000000);
			sd1.getPaint().setStyle(Paint.Style.FILL);
			llToast.setBackgroundDrawable(sd1);
			
			TextView toastTextView = new TextView(mContext){
				// A TextView that always reports focus keeps its marquee running, since marquee
				// ellipsizing scrolls only a focused or selected view.
				public boolean isFocused() {
					return true;
				}
			};
			toastTextView.setTextColor(0xFFFFFFFF);
			toastTextView.setText(COUNTDOWN_TOAST);
			toastTextView.setSingleLine();
			toastTextView.setGravity(Gravity.CENTER);
			toastTextView.setPadding(0, margin, 0, margin);
			toastTextView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
			llToast.addView(toastTextView);
		}
		
		//创建跳过广告按钮
		if (mAppAdConfig.isShowSkip()) {
			createSkipUI(ll, margin);
		}
		
		//添加倒计时进度条的容器ll到RelativeLayout的rlTopRight上
		if(ll.getChildCount() > 0) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.topMargin = Math.round(COUNTDOWN_TOP_MARGIN * Utils.sDensity);
			rlp.rightMargin = Math.round(COUNTDOWN_TOP_MARGIN * Utils.sDensity);
			rlTopRight.addView(ll, rlp);
			
		}
		
		//将创建好的华纳片头广告专用文字提示添加到RelativeLayout的rlTopRight上
		if (llToast != null) {
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(ll.getChildCount() > 0) {
				rlp1.addRule(RelativeLayout.LEFT_OF, 1);
				rlp1.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			} else {
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			rlp1.topMargin = Math.round(COUNTDOWN_TOP_MARGIN * Utils.sDensity);
			rlp1.rightMargin = Math.round(COUNTDOWN_TOP_MARGIN * Utils.sDensity);
			rlTopRight.addView(llToast, rlp1);
		}
			
		// Consumes all touches so taps on the countdown area never reach the full-screen click
		// listener on the ad.
		rlTopRight.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.RIGHT|Gravity.TOP;
		params3.topMargin = Math.round(COUNTDOWN_TOP_MARGIN * Utils.sDensity);
		params3.rightMargin = Math.round(COUNTDOWN_RIGHT_MARGIN * Utils.sDensity);
		params3.leftMargin = Math.round(COUNTDOWN_RIGHT_MARGIN_PART1 * Utils.sDensity);
		addView(rlTopRight,params3);	
	}
		
	private void createReturnUI() {
		FrameLayout returnLayout = new FrameLayout(mContext) {
			// Intercepting every touch sends the tap to returnLayout's click listener instead of
			// the inner button, which has no listener.
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return true;
			}
		};
		
		String returnFile="images/ad_return.png";
		Button returnButton = createButton(returnFile);
		LayoutParams params = new FrameLayout.LayoutParams((int)(16 * Utils.sDensity),(int)(24 * Utils.sDensity));
		params.gravity = Gravity.CENTER;
		returnLayout.addView(returnButton, params);
		
		params = new FrameLayout.LayoutParams((int)(24 * Utils.sDensity),(int)(36 * Utils.sDensity));
		params.gravity = Gravity.LEFT|Gravity.TOP;
		params.topMargin = Math.round(4 * Utils.sDensity);
		params.leftMargin = Math.round(12 * Utils.sDensity);
		returnLayout.setOnClickListener(new OnClickListener(){

			public void onClick(View view) {
				if(mAdListener != null) {
					mAdListener.onReturnClicked();
				}				
			}});
		this.addView(returnLayout, params);
	}
	
	private void createCountdownUIForTV() {	
		int V_MARGIN = 4;
		int H_MARGIN = 6;
		int COUNTDOWN_RIGHT_MARGIN = 5;
		int COUNTDOWN_TOP_MARGIN = 50;
		int COUNTDOWN_RIGHT_MARGIN_PART1 =100;		
		rlTopRight = new RelativeLayout(mContext);
		
		int vMargin = (int) (V_MARGIN * Utils.sDensity);
		int hMargin = (int) (H_MARGIN * Utils.sDensity);
		// TV sizes are scaled relative to a 1080p screen through Utils.getValueRelativeTo1080P,
		// not through density.
		float textSize = Utils.getValueRelativeTo1080P(36);
		if(mAppAdConfig.isShowCountDown()) {
			timeTextView = new TextView(mContext);
			timeTextView.setTextColor(0xFFFE7000);
			timeTextView.setText("  ");
			timeTextView.setBackgroundColor(0xCC000000);
			timeTextView.setId(1);
			timeTextView.setGravity(Gravity.CENTER);
			timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Utils.getValueRelativeTo1080P(305),Utils.getValueRelativeTo1080P(80));
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlTopRight.addView(timeTextView,param);
		}
		
		LinearLayout llToast = null;	
		if(isWarnerVideo()&&mAppAdConfig.shouldWarnerHaveAd()&&isVip()){
			llToast = new LinearLayout(mContext);
			llToast.setPadding(hMargin, vMargin, hMargin, vMargin);		
			llToast.setId(0);
			llToast.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			llToast.setOrientation(LinearLayout.HORIZONTAL);
			llToast.setBackgroundColor(0x88000000);
			
			TextView toastTextView = new TextView(mContext){
				public boolean isFocused() {
					return true;
				}
			};
			toastTextView.setTextColor(0xFFFFFFFF);
			toastTextView.setText(COUNTDOWN_TOAST);
			toastTextView.setSingleLine();
			toastTextView.setGravity(Gravity.CENTER);
			toastTextView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
			toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			llToast.addView(toastTextView);
		}
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (llToast != null) {
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(rlTopRight.getChildCount() > 0) {
				rlp1.addRule(RelativeLayout.LEFT_OF, 1);
				rlp1.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			} else {
				rlp1.bottomMargin = vMargin;
				rlp1.topMargin = vMargin;
			}
			rlp1.rightMargin = Math.round(COUNTDOWN_RIGHT_MARGIN * Utils.sDensity);
			rlTopRight.addView(llToast, rlp1);
		}
		rlTopRight.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		// The container is added only when it has a child, so a TV ad with neither countdown nor
		// toast adds nothing.
		if(rlTopRight.getChildCount() > 0) {
			int topMargin = Utils.getValueRelativeTo1080P(COUNTDOWN_TOP_MARGIN);
			COUNTDOWN_RIGHT_MARGIN_PART1 = Utils.getValueRelativeTo1080P(COUNTDOWN_RIGHT_MARGIN_PART1);
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params3.gravity = Gravity.TOP|Gravity.RIGHT;
			params3.topMargin = Math.round(topMargin);
			params3.rightMargin = Math.round(COUNTDOWN_RIGHT_MARGIN_PART1);
			params3.leftMargin = Math.round(COUNTDOWN_RIGHT_MARGIN_PART1);
			addView(rlTopRight,params3);
		}
		
	}

	//右下角控件（详情点击按钮和横竖屏切换按钮都放在这个控件里）
	private void createRightBottomLayout() {
		String detailFile = "images/ad_detail.png";
		// Created here for every non-TV ad but placed in the row only when isShowDetail() is true.
		// MESSAGE_SHOW_DETAIL and MESSAGE_HIDE_DETAIL still toggle it when it is not placed.
		detailButton = createButton(detailFile);
		detailButton.setTextColor(0xFFFBCF3F);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		if(isDownloadAd()){		   	
			AdItem aditem = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			DownloadItem item = aditem.getDownloadItem();
			AdDownloader.setUseDownloaderSDK(false);
			AdDownloader itemDetail = new AdDownloader(item);
			itemDetail.init(mContext);
			itemDetail.setVia(mAdType,aditem.getClickUrl());
			AdDownloader.AppAndDownloaderStatus itemStatus = itemDetail.checkAppAndDownloaderStatus(mContext);
			SLog.v(TAG, "createRightBottomLayout"+"\n"+itemDetail.toString());
			if(itemStatus.equals(AdDownloader.AppAndDownloaderStatus.AppReady)){
				detailButton.setText(START_APP_TEXT);
			}else{
				detailButton.setText(DOWNLOAD_APP_TEXT);
			}					
		} else {
			detailButton.setText(getClickTextDesc());			   				
		}

		detailButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				doClick();
			}
					
		});
		
		// Hidden until updateCountDownUI finds cDetailShowTime seconds played and posts
		// MESSAGE_SHOW_DETAIL.
		detailButton.setVisibility(View.INVISIBLE);
		
		fullScreenLayout = new FrameLayout(mContext);
		fullScreenLayout.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				// In portrait the button asks the host for full screen. In landscape only the news
				// app gets a call, onReturnClicked, which is why the button stays visible in
				// landscape only there.
				int orientation = getScreenOrientation();
				if(mAdListener != null) {
					if(orientation == Configuration.ORIENTATION_PORTRAIT) {
						mAdListener.onFullScreenClicked();
					} else {
						if(mIsNewsApp)
							mAdListener.onReturnClicked();
					}
				}
			}});
		int orientation = getScreenOrientation();
		if(orientation != Configuration.ORIENTATION_PORTRAIT && !mIsNewsApp) {		
			fullScreenLayout.setVisibility(GONE);
		}	
		
		
		int ROUND = 3;
		int rv = ROUND;		
		float[] roundedCorner = {rv, rv, rv, rv, rv, rv, rv, rv};
		RoundRectShape rs = new RoundRectShape(roundedCorner, null, null);
        ShapeDrawable sd = new ShapeDrawable(rs);
        sd.getPaint().setColor(0x88000000);
        sd.getPaint().setStyle(Paint.Style.FILL);
        fullScreenLayout.setBackgroundDrawable(sd);  
		
        
		fullScreenView = new ImageView(mContext);                	
		fullScreenView .setImageDrawable(getFullScreenDrawable());                	
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;                	
		fullScreenLayout.addView(fullScreenView,flp);      
		
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.RIGHT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		if(mAppAdConfig.isShowDetail()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll.addView(detailButton, lp);
		}
		
		if(mAppAdConfig.isShowFullScrn()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.leftMargin = (int) (5 * Utils.sDensity);
			ll.addView(fullScreenLayout, lp);
		}	
		
		FrameLayout fl = new FrameLayout(mContext);	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (35 * Utils.sDensity));
		params.gravity = Gravity.BOTTOM| Gravity.RIGHT;
		int layoutMargin = 4;
		params.bottomMargin = Math.round(layoutMargin * Utils.sDensity);
		params.rightMargin = Math.round(layoutMargin * Utils.sDensity);		
		fl.addView(ll);
		
		// Consumes touches so taps on the bottom-right bar are not taken as full-screen ad clicks.
		fl.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				return true;
			}			
		});			
		this.addView(fl,params);		
	}

	private Drawable getFullScreenDrawable() {
		int orientation = getScreenOrientation();
		String fullScreenFile = "images/ad_fullscreen.png";
		if(mIsNewsApp) {
			// Only the news app swaps icons by orientation. refreshLayout calls this again on
			// rotation.
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				fullScreenFile = "images/ad_expand_news.png";
			} else {
				fullScreenFile = "images/ad_contract_news.png";
			}
		}
		
		return Utils.drawableFromAssets(fullScreenFile, Utils.sDensity / 2);
	}

	
	//创建声音按钮
	private void createVolumeButton() {		
		imgVolume = new ImageView(mContext);
		StateListDrawable drawable = new StateListDrawable();
		// The selected state shows the mute icon, so setSelected is the only switch between the
		// two images.
		drawable.addState(
				new int[] {android.R.attr.state_selected}, 
				Utils.drawableFromAssets("images/ad_sound_mute.png", Utils.sDensity / 2));		
		drawable.addState(
				new int[] {}, 
				Utils.drawableFromAssets("images/ad_sound.png", Utils.sDensity / 2));	
		imgVolume.setImageDrawable(drawable);
		// Starts muted-looking only when volume handling is active and the ad volume computed in
		// handleAdResponse is zero.
		imgVolume.setSelected(mAudioManager != null && mCurrentVolume <= 0);	
		FrameLayout fl = new FrameLayout(mContext);
		
		int ROUND = 3;
		int rv = ROUND;		
		float[] roundedCorner = {rv, rv, rv, rv, rv, rv, rv, rv};
		RoundRectShape rs = new RoundRectShape(roundedCorner, null, null);
        ShapeDrawable sd = new ShapeDrawable(rs);
        sd.getPaint().setColor(0x88000000);
        sd.getPaint().setStyle(Paint.Style.FILL);
        fl.setBackgroundDrawable(sd);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        fl.addView(imgVolume,lp);
        fl.setPadding(4, 4, 4, 4);
        imgVolume.setClickable(false);		
		
		int width = (int) (35 * Utils.sDensity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
		params.bottomMargin = Math.round(4 * Utils.sDensity);
		params.leftMargin = Math.round(10 * Utils.sDensity);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;				
		AdView.this.addView(fl, params);
		
		fl.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				SLog.v("onClick : " + mCurrentVolume);
				imgVolume.setSelected(!imgVolume.isSelected());
				// Only the stream volume is set here. mCurrentVolume is updated later by
				// VolumeReceiver from the volume-change broadcast, so the next tap depends on that
				// broadcast arriving.
				if(mCurrentVolume > 0) {
					setAdVolume(0);					
				} else {
					setAdVolume(mLastUnmuteVolume);					
				}
			}});
	}
	
	//创建跳过按钮
	private void createSkipUI(LinearLayout ll, int margin) {
		int skipAdThreshold;	
		// The news app always uses AdConfig's duration as the threshold. Other apps use the app
		// config and fall back to AdConfig when it is -99.
		if(mIsNewsApp) {
			skipAdThreshold =mAdConfig.getDuration();
		} else {
			skipAdThreshold = mAppAdConfig.getSkipAdThreshold();
			if(skipAdThreshold == -99) {
				skipAdThreshold = mAdConfig.getDuration();
			}
		}
		// Skip is offered only when the main video is shorter than the threshold. With a threshold
		// of 600, a video of 300 gets the button and one of 900 does not. A missing response gives
		// no button.
		if(mAdResponse != null && mAdResponse.getVideoDuration() < skipAdThreshold) {
			SLog.d(TAG, "video duration: " + mAdResponse.getVideoDuration() + ", skip: " + skipAdThreshold);
			if(mIsNewsApp && !cIsOpenSkip){
				return;
			}
			if(isWarnerVideo()&&mAppAdConfig.shouldWarnerHaveAd()){
				return;
			}
			mTxtRTDiv = new TextView(mContext);
			mTxtRTDiv.setTextColor(0xFF484848);
			mTxtRTDiv.setText(COUNTDOWN_MIDDLE);
			mTxtRTDiv.setGravity(Gravity.CENTER);
			mTxtRTDiv.setPadding(margin, margin, 0, margin);
								
			mTxtSkipAd = new TextView(mContext);
			mTxtSkipAd.setTextColor(0xFFFFFFFF);
			mTxtSkipAd.setText(COUNTDOWN_SKIP);
			mTxtSkipAd.setGravity(Gravity.CENTER);
			mTxtSkipAd.setPadding(margin, margin, 0, margin);
			
			mTxtSkipAd.setOnClickListener(new OnClickListener(){					
				public void onClick(View v) {
					skipAd();
				}});
			
			// The separator is added only next to a visible countdown. MESSAGE_HIDE_COUNTDOWN
			// hides it together with the countdown.
			if(mAppAdConfig.isShowCountDown()) {
				ll.addView(mTxtRTDiv);
			}
			ll.addView(mTxtSkipAd);
			
		}
	}
	
	//左下角冠名广告提示
	private void createSponsorTip() {

		float textSize = Utils.getValueRelativeTo1080P(26);
		sponsorTip = new TextView(mContext);
		sponsorTip.setTextColor(0xFFFFFFFF);
		sponsorTip.setText("冠名广告");
		sponsorTip.setGravity(Gravity.CENTER);
		sponsorTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		sponsorTip.setShadowLayer(10, 1, 1, 0x5AFFFFFF);
		// Starts hidden and is faded in by MESSAGE_HIDE_COUNTDOWN when the first sponsor item
		// plays.
		sponsorTip.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = Math.round(Utils.getValueRelativeTo1080P(50) * Utils.sDensity);
		params.leftMargin = Math.round(Utils.getValueRelativeTo1080P(100) * Utils.sDensity);
		params.gravity = Gravity.BOTTOM|Gravity.LEFT;
		addView(sponsorTip,params);
	}

	private Button createButton(String filename) {
		Button btn = new Button(mContext);
		btn.setBackgroundColor(0);
		btn.setBackgroundDrawable(Utils.drawableFromAssets(filename, Utils.sDensity / 2));
		return btn;
	}

	private void skipAd() {
		if(mAdListener != null) {
			mAdListener.onSkipAdClicked();
		}
	}

	
	//屏幕横竖屏切换
	private void refreshLayout(int orientation) {
		// A pause ad leaving landscape is closed, unless a landing page is open. The listener's
		// onLandingViewWillClose then closes it when that page goes away.
		if(mAdType == TYPE_PAUSE) {
			if(orientation != Configuration.ORIENTATION_LANDSCAPE && !hasLandingView()){
				close();
			}
		} else {
			if(fullScreenLayout != null) {
				if(mIsNewsApp && fullScreenView != null) {
					fullScreenView .setImageDrawable(getFullScreenDrawable());
				}
				
				if(orientation == Configuration.ORIENTATION_PORTRAIT) {
					fullScreenLayout.setVisibility(VISIBLE);
				} else if(orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsNewsApp){
					fullScreenLayout.setVisibility(GONE);
				}			
			}
			
			// The view is stretched to its parent's height on rotation, so the overlay keeps
			// covering the player after a size change.
			if(this.getParent() != null) {
				
				int parentHeight = ((ViewGroup)this.getParent()).getHeight();
				int selfHeight = this.getHeight();
				SLog.d(TAG, "parent height: " + parentHeight + ", self height: " + selfHeight);
				if(parentHeight != selfHeight){
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
			        if(params != null) {
			        	params.height = parentHeight;
			        	this.requestLayout();
			        }					
				}
			}
		}
	}

	private void removeAdView() {
		// removeAllViews drops the controls as well, so a later showing must rebuild them through
		// createUi.
		if(this.getParent() != null) {
			this.removeAllViews();
			((ViewGroup)this.getParent()).removeView(this);
		}
	}

	public void destroy() {
		SLog.d(TAG, "ad is destroyed");
		// Runs once per request. loadAd resets the state through remove or loadOtherAd, so a new
		// request can be destroyed again.
		if(mViewState == ViewState.DESTROYED){
			return;
		} else {
			if(mCountDownRunnable != null) {
				mCountDownRunnable.stop();
			}
			if(mBaseMraidAdView != null) {
				mBaseMraidAdView.destroy();
				mBaseMraidAdView = null;
			}
			
			// Each receiver is unregistered in its own try block and nulled only on success, so
			// one failure does not stop the rest of teardown.
			if(mVolumeReceiver != null) {
				try {
					mContext.unregisterReceiver(mVolumeReceiver);
					mVolumeReceiver = null;	
					SLog.v("unregisterVolumeReceiver");
				} catch (Throwable th) {
				}				
			}		
			
			if(mInstallReceiver != null) {
				try {
					mContext.unregisterReceiver(mInstallReceiver);
					mInstallReceiver = null;
					SLog.v("unregisterInstallReceiver");
				} catch (Throwable th) {
				}				
			}	
			
			if(mScreenLockReceiver != null) {
				try {
					mContext.unregisterReceiver(mScreenLockReceiver);
					mScreenLockReceiver = null;
					SLog.v("unregisterScreenLockReceiver");
				} catch (Throwable th) {
				}			
			}	
			
			// Sends the monitor report before the listener is dropped, with any error code
			// attached.
			handleMonitorPing();
			LoadService.getInstance().stop();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				AdCookie.getInstance().saveCookie();
			}	
			// Dropping the listener and anchor stops callbacks into a host that may be gone.
			// loadAd saves and restores the listener around this when it replaces an open ad.
			removeAdListener();
			mAnchor = null;
			mViewState = ViewState.DESTROYED;
		}
	}

	private void handleMonitorPing() {
		if(!hasMonitorPinged && mAdMonitor != null) {
			// Error step pings go out first. The landing page's quality record is closed before
			// the monitor report that may include it.
			if(mErrorCode != null) {
				//上报错误的监测
				mAdMonitor.setErrorCode(mErrorCode);
				doStepPing();
			}
			
			if(mAdPage != null && mAdPage.getAdQuality() != null) {
				SLog.d("mAdPage.getAdQuality().exit()");
				mAdPage.getAdQuality().exit();
			}
			AdPing.doMonitorPing(mAdMonitor);
			hasMonitorPinged = true;
		}						
	}
	
	private void initGlobalParams(Context context){
		Utils.initParams(context);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			AdCookie.getInstance().initCookie();
		}
	}
	
	private void loadOtherAd(AdRequest adRequest, boolean isPause) {
		// Pause and IVB responses skip handleAdResponse: they are stored as they are, and the
		// listener gets onReceiveAd with no video items. addPauseAd or addIvbAd later reads item 0
		// when attachTo shows the view.
		remove();
		if(isPause) {
			initPauseAdParameters();
		} else {
			initIvbAdParameters();
		}
		final AdLoad adLoad = new AdLoad(adRequest);
         adLoad.setRequestListener(new AdRequestListener() {
                                
             @Override
             public void onResponse(AdResponse response) {
                 if(!adLoad.isCanceled()) {
                     isAdLoadingFinished = true;
                     
                     mAdResponse = response;
                 
                     
                     if(mAdListener!=null){
                    	 try{
                 			// The same pu==2 rule as for normal ads. A non-empty response for such
                 			// a user on a non-WARNER video, or on a WARNER one configured without
                 			// ads, fails with 230. Exceptions here are swallowed.
                 			if (isHollyWoodVip()
                 					&&(!isWarnerVideo()||!mAppAdConfig.shouldWarnerHaveAd())
                 					&&mAdResponse.getAdItemArray().length > 0){
                    				SLog.d(TAG,"User is vip with Ad.");
                				    mErrorCode = new ErrorCode(230, "User is vip with Ad.");
                					fireFailedEvent();                					
                    			}else{
                    				mAdListener.onReceiveAd(null, response.getType());
                    			}
                     	}catch(Exception e){

                     	}
                    
                     }
                 }				
             }
     
             @Override
             public void onFailed(ErrorCode errorCode) {	
                 if(!adLoad.isCanceled()){
                     isAdLoadingFinished = true;
                     mErrorCode = errorCode;							
                     fireFailedEvent();
                 }
             }
         });
         AdService.getInstance().doRequest(adLoad);
         
	}
	private void initPauseAdParameters() {
		mViewState = ViewState.DEFAULT;
	}
	private void initIvbAdParameters(){
		mViewState = ViewState.DEFAULT;
	}
	private void addIvbAd(){
		SLog.d("addIvbAd");
		// An empty response shows nothing. The IVB view itself is the rich-media page created by
		// showMraidAdView.
		if(mAdResponse==null||mAdResponse.getAdItemArray().length==0) return;

		final AdItem ivbAdItem = mAdResponse.getAdItemArray()[0];
		// One quality record covers the single IVB or pause item. The monitor is given the array
		// before the record is stored in it.
		mAdMediaItemStats = new AdMediaItemStat[1];
		mAdMonitor.setAdQualityArray(mAdMediaItemStats);		
		mAdMediaItemStats[0] = new AdMediaItemStat(ivbAdItem.getVid(), ivbAdItem.getOid());
		mHandler.post(new Runnable(){
			public void run(){
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
				AdView.this.setFocusable(true);
				AdView.this.requestFocus();
				if(mAnchor != null){
					if(AdView.this.getParent() == null) {
						mAnchor.addView(AdView.this, params);	
					}
				}	
				if(ivbAdItem!=null&&ivbAdItem.isRichMediaAd()){				
					String url = ivbAdItem.getRichMediaUrl();
					showMraidAdView(url);
				}
			}
		});
	}
	private void addPauseAd() {
		if(mAdResponse==null||mAdResponse.getAdItemArray().length==0) return;
		
		final AdItem pauseAdItem = mAdResponse.getAdItemArray()[0];
		mAdMediaItemStats = new AdMediaItemStat[1];
		mAdMonitor.setAdQualityArray(mAdMediaItemStats);		
		mAdMediaItemStats[0] = new AdMediaItemStat(pauseAdItem.getVid(), pauseAdItem.getOid());
		Bitmap pauseAdImage = pauseAdItem.getPauseAdImage();
		if(pauseAdImage != null) {
			FrameLayout pauseView = new FrameLayout(mContext);
			
			ImageView imageview = new ImageView(mContext);
			imageview.setImageBitmap(pauseAdImage);
			int imgWidth = pauseAdImage.getWidth();
			int imgHeight = pauseAdImage.getHeight();
			// The image is half the screen height wide and keeps its aspect ratio. With sHeight
			// 1080 and a 600x400 bitmap, the width is 540 and the height 540*400/600 = 360.
			int width = Utils.sHeight / 2;
			int height = width * imgHeight / imgWidth;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);		
			params.gravity = Gravity.CENTER;
			pauseView.addView(imageview, params);
			imageview.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					doClick();
				}});
			
			String closeFile = "images/ad_close_normal.png";			
			Button closeButton = createButton(closeFile);
			FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams((int) (40 * Utils.sDensity),(int) (40 * Utils.sDensity));
			imgLp.gravity = Gravity.RIGHT|Gravity.TOP;
			pauseView.addView(closeButton, imgLp);
			closeButton.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					close();
				}});
			
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, height);		
			params2.gravity = Gravity.CENTER;			
			AdView.this.addView(pauseView, params2);	
			
			FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
			// The view goes into the Activity's content root, not into the anchor, although an
			// anchor must still be set. mContext must be an Activity here, which attachTo
			// provides.
			if(mAnchor != null){
				Activity activity = (Activity) mContext;
				ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
				if(rootView != null) {
					rootView.addView(AdView.this, params3);
				}				
			}
			AdView.this.setFocusable(true);
			AdView.this.requestFocus();
			// The impression ping for item 0 is sent once the image is added. A missing bitmap
			// sends no ping and shows nothing.
			AdPing.handlePing(mAdResponse, 0, 0, true, false);
		}		
	}
	
	
	private BroadcastReceiver mScreenLockReceiver;
	
	private void handleRichMediaAd() {
		// Only loading ads on Honeycomb or later show rich media per item. Any previous rich view
		// is removed first, which also resumes a paused ad.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mAdType == TYPE_LOADING) {
			removeRichMediaView();
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];		
			if(item!=null&&item.isRichMediaAd()){				
				String url = item.getRichMediaUrl();				
				showMraidAdView(url);
			}
		}
	}
	
	public void showMraidAdView(final String url){
		// The screen receiver is registered only once per view, because the field stays non-null
		// until destroy unregisters it.
		if(mScreenLockReceiver==null){
			mScreenLockReceiver = new ScreenLockReceiver();
			try{
				IntentFilter filter = new IntentFilter();
		        filter.addAction(Intent.ACTION_USER_PRESENT);
		        filter.addAction(Intent.ACTION_SCREEN_ON);
		        filter.addAction(Intent.ACTION_SCREEN_OFF);
		        mContext.registerReceiver(mScreenLockReceiver, filter);
				SLog.v(TAG, "registerScreenLockReceiver:");
			}catch(Throwable th){}
		}
		
		//显示mraid广告页面	
		SLog.d(TAG, "richMediaUrl: " + url);
		
		mHandler.post(new Runnable(){
			public void run() {
				mBaseMraidAdView = MraidAdViewFactory.createMraidAdView(mContext, AdView.this, false);	
				if(mBaseMraidAdView != null){
					mBaseMraidAdView.loadRichAdUrl(url);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					// Inserted at index 0 so the countdown, skip and detail controls stay drawn
					// above the rich page.
					AdView.this.addView(mBaseMraidAdView, 0, params);
				}else{
					SLog.d("mraid", "mBaseMraidAdView is null");
				}
			}});
	}
	
	private class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)
						|| Intent.ACTION_PACKAGE_REPLACED.equals(action)
						|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					SLog.v("InstallReceiver", action);
					// Any install, replace or remove of a package refreshes the detail label. The
					// label is checked against the ad's own package inside MESSAGE_SHOW_DETAIL.
					mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);
				}
			}
		}
	}
	
	private class ScreenLockReceiver extends BroadcastReceiver {
		private String action = null;
		@Override
		public void onReceive(Context context, Intent intent) { 
			action = intent.getAction();
			SLog.d("MraidAdView", "screen received:"+action);
		    // Screen on reports SCREEN_LIGTH active, user unlock reports SCREEN_LOCK active, and
		    // screen off resigns both.
		    if (Intent.ACTION_SCREEN_ON.equals(action)) { 
		    	if(mBaseMraidAdView != null) {
		    		mBaseMraidAdView.onApplicationBecomeActive(ActiveType.SCREEN_LIGTH);
		    	}
		    } else if (Intent.ACTION_USER_PRESENT.equals(action)) { 
		    	if(mBaseMraidAdView != null) {
		    		mBaseMraidAdView.onApplicationBecomeActive(ActiveType.SCREEN_LOCK);
		    	}
		    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { 
		    	if(mBaseMraidAdView != null) {
		    		mBaseMraidAdView.onApplicationResignActive(ActiveType.SCREEN_LIGTH);
		    		mBaseMraidAdView.onApplicationResignActive(ActiveType.SCREEN_LOCK);
		    	}
		    }
		}
	}
	
	@Override
	public String getParams() {
		String params = "";
		try{
			// Returns the current item's control parameters only for rich-media items. Any
			// failure, including no response, gives an empty string.
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			if(item!=null&&item.isRichMediaAd()){		
				params = item.getControlParams();
			}	
		}catch(Exception e){
		}
		return params;
	}

	@Override
	public float getVideoPlayedProgress() {
		float playedProgress = 0;
		if(mAdPlayedDuration>0){
			 try{
				// Progress within the current item as a fraction. A played total of 20000 with
				// 15000 of earlier items and a 10000 item gives 0.5. Before any position, or on
				// error, it is 0.
				int singleAdPosition = mAdPlayedDuration -getPrevAdDuration(mCurrentAdItemIndex);
				playedProgress = singleAdPosition/(float)mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getDuration();
			 }catch(Exception e){
			 }
		}	
		return playedProgress;
	}

	@Override
	public void pause() {
		mIsPausing = true;
		if(mAdListener != null){
			mAdListener.onPauseAdApplied();
		}
	}

	@Override
	public void resume() {
		// Tells the host to resume only when a pause from the rich page came first, so a stray
		// resume sends no callback.
		if(mIsPausing) {
			if(mAdListener != null){
				mAdListener.onResumeAdApplied();
			}
		}
		mIsPausing = false;
	}
	
	/**
	 * Relays the share result to the JS callback stored by the last share call.
	 */
	private AdServiceListener adServiceListener = new AdServiceListener(){
		@Override
		public boolean handleShareResponse(ShareAction action, ShareItem shareContent) {
			super.handleShareResponse(action,shareContent);
			if(mJSCallback != null){
				mJSCallback.callbackShareStatus(action,shareContent);
			}			
			return true;
		}		
	};
	
	@Override
	public void shareToWXFriend(String title, String subtitle, String articleUrl,
			String imgUrl,AdJsCallback callback) {
		if(getVideoAdServieHandler() != null){
			mJSCallback = callback;
			// mContext must be an Activity. The callback is stored only when a service handler
			// exists.
			getVideoAdServieHandler().shareToWXFriend((Activity) mContext, title, subtitle, articleUrl,imgUrl,adServiceListener);
		}
	}

	


	@Override
	public void shareToWXTimeLine(String title, String subtitle,String articleUrl, String imgUrl,AdJsCallback callback) {
		if(getVideoAdServieHandler() != null){
			mJSCallback = callback;
			getVideoAdServieHandler().shareToWXTimeLine((Activity) mContext, title, subtitle, articleUrl,imgUrl,adServiceListener);
		}
	}
	
	


	@Override
	public void showSharePanel(String title, String subtitle, String articleUrl, String imgUrl, boolean needRefresh, AdJsCallback callback) {
		if(getVideoAdServieHandler() != null){
			mJSCallback = callback;
			getVideoAdServieHandler().showSharePanel((Activity) mContext, title, subtitle, articleUrl,imgUrl,needRefresh,adServiceListener);
		}		
	}

	
	
	@Override
	public String getUserKey() {
		return Utils.getUserData(null);
	}
	

	@Override
	public void onH5StageReady() {
		// Tells the rich page the current item's duration in whole seconds, for example 15000 ms
		// as 15. Nothing happens without a page, response or valid index.
		if(mBaseMraidAdView!=null&&mAdResponse!=null&&mAdResponse.getAdItemArray()!=null&&mAdResponse.getAdItemArray().length>mCurrentAdItemIndex){
			AdItem adItem = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			if(adItem != null){
				mBaseMraidAdView.onVideoDurationChanged(adItem.getDuration()/1000);
			}
		}		
	}
	
	
	@Override
	public void viewMore(String url) {
		SLog.d(TAG, "mraid viewMore:"+url);
		
		// An empty URL or the literal "undefined" falls back to the current click URL with the
		// same click parameters doClick adds. Opening runs on the handler because the page
		// callback may arrive on another thread.
		if(TextUtils.isEmpty(url)||url.equalsIgnoreCase("undefined")){
			url = getAdClickUrl();
			if(mAdResponse != null  && url != null) {
				int lcount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getLcount();
				url = InternetService.createUrl(url,AdPing.getClickMap(mAdResponse,lcount),true,mAdRequest.getRequestId());
			}			
		}
		final String newUrl = url;
		
		mHandler.post(new Runnable(){
			public void run() {
				if(mAdListener != null){
					mAdListener.onLandingViewWillPresent();
				}
				openLandingPage(newUrl,false);
			}});
		
	
	}

	public void removeRichMediaView() {
		// Re-enables the detail button, which the rich page may have hidden through
		// setObjectViewable.
		mDisableDetail = false;
		if(mBaseMraidAdView != null){
			final BaseMraidAdView richView = mBaseMraidAdView;
			// The field is cleared before the deferred destroy, so callbacks arriving in between
			// see no rich view. The top-right controls are shown again after the page goes.
			mBaseMraidAdView = null;
			resume();
			mHandler.post(new Runnable(){
				public void run() {
					richView.destroy();
					if(rlTopRight!=null&&!rlTopRight.isShown()){
						rlTopRight.setVisibility(View.VISIBLE);
					}
				}});
			
		}
		mIsPausing = false;
		// An IVB ad consists only of its rich page, so removing the page also notifies the host
		// and closes the ad.
		if(mAdResponse!=null&&mAdResponse.getType()==TYPE_IVB){
			if(mAdListener!=null){
				mAdListener.onIvbDestoryed();
			}
			close();
		}	
	}
	
	
	@Override
	public void removeRichAd() {
		mHandler.post(new Runnable(){
			public void run() {
				removeRichMediaView();
			}});
	}
	
	/**
	 * @param uiNumber 1：右上角控件；2：详情点击按钮
	 * @param viewable 该标识所包含的组件是否会显示
	 */
	private boolean mDisableDetail;
	@Override
	public void setObjectViewable(int uiNumber,final boolean viewable) {
		SLog.d(TAG, "mraid uiNumber:"+uiNumber+" viewable:"+viewable);
		// uiNumber 1 toggles the top-right container on the handler. uiNumber 2 sets
		// mDisableDetail, which also keeps updateCountDownUI from showing the button again.
		if(uiNumber == 1){
			mHandler.post(new Runnable(){
				public void run() {
					if(rlTopRight!=null){
						if(viewable){
							rlTopRight.setVisibility(View.VISIBLE);
						}else{
							rlTopRight.setVisibility(View.GONE);
						}
					}
				}
					
			});
		}else if(uiNumber == 2){
			if(detailButton!=null){
				if(viewable){
					mDisableDetail = false;
					if(!detailButton.isShown()){
						mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);
					}	
				}else{
					mDisableDetail = true;
					if(detailButton.isShown()){
						mHandler.sendEmptyMessage(MESSAGE_HIDE_DETAIL);
					}	
				}
			}
		}
	}
	
	boolean isPinged = false;
	@Override
	public void richMediaViewPing(){
		// Marks that the rich page sent its impression, which stops mRemoveUnpingedRichView from
		// removing it.
		isPinged = true;
		AdPing.handlePing(mAdResponse, 0, 0, true, false);
	}
	
	/**
	 * 
	 * @param vids 视频ID列表
	 * @param callback 获取视频播放地址的JS回调方法，结果以JSON形式传入
	 */
	@Override
	public void getUrlsForVids(final String[] vids, final String callback) {
		try{
			// A background thread does the URL lookup, and each vid maps to the first URL of its
			// matching item. The callback name is checked before it is put into script, and the
			// JSON text is passed as a quoted string argument. All errors are swallowed.
			new Thread(new Runnable(){
				public void run(){
					try{
						String advid = TextUtils.join("|", vids);
						VidInfo vidInfo = new VidInfo(mAdRequest,advid);
						ArrayList<VidInfo.UrlItem> urlItemList = vidInfo.getUrlItemList();
						JSONObject json = new JSONObject();
						for(String vid:vids){
							for(VidInfo.UrlItem item:urlItemList){
								if(vid.equals(item.getVid())){
									String url = item.getUrlList().get(0);
									json.put(vid, url);
								}
							}
						}
						if(mBaseMraidAdView!=null && isCallbackName(callback)){
							mBaseMraidAdView.injectJavaScript(callback+"("+JSONObject.quote(json.toString())+")");
						}
					}catch(Exception e){
					}
				}
			}).start();
		}catch(Throwable e){
		}
	}
	
	
	private static boolean isCallbackName(String name) {
		if(TextUtils.isEmpty(name)) {
			return false;
		}
		// Accepts only letters, digits, '_', '$' and '.'. "app.onUrls" passes, while "f(1)" or an
		// empty name fails, so the injected text is always a plain name call.
		for(int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onH5SkipAd() {
		if(mAdListener!=null){
			mAdListener.onForceSkipAd();
		}
	}

	@Override
	public void cancelSplashAdCountdown() {
	}
	
	
	class CountDownRunnable implements Runnable {

		/**
		 * Poll interval in milliseconds.
		 */
		private static final int period = 200;
		private boolean keepRunning;
		
		@Override
		public void run() {
			keepRunning = true;
			try {
				// The loop ends when stop() clears keepRunning, or when updateCountDown has
				// started a newer thread, so only one poller acts at a time.
				while(keepRunning && mCountDownThread == Thread.currentThread()) {
					if(isAdPrepared) {
						if(mAdListener != null && mAdResponse != null) {
							final int position = mAdListener.reportPlayPosition();
							AdView.this.mAdPlayedDuration = position;
							if(isValidPosition(position)) {
								// The first valid position of the first item reports the empty
								// items that come before it.
								if(!isPlayed && mCurrentAdItemIndex == 0){ //update empty ad play
									doEmptyPing(false);
								}
								isPlayed = true;
								int duration = getPrevAdDuration(mCurrentAdItemIndex + 1);
								int nextIndex = mCurrentAdItemIndex + 1;
								// Moves to the next item once the position passes the end of the
								// current one. With durations [15000, 10000], position 15200
								// exceeds 15000 and makes index 1 current.
								if(position > duration && nextIndex < mAdResponse.getAdItemArray().length) {
									informCurrentAdIndex(nextIndex);
								}			
								int singleAdPosition = position - getPrevAdDuration(mCurrentAdItemIndex);
								updateCountDownUI(position);	
								// Progress ping for the current item at its own position. The same
								// value is stored as its played time in the quality record.
								AdPing.handlePing(mAdResponse, mCurrentAdItemIndex, singleAdPosition, false, false);
								if(singleAdPosition >= 0) {
									mAdMediaItemStats[mCurrentAdItemIndex].setVideopt(singleAdPosition);
								}
							}							
						}

					}
					Thread.sleep(period);
				}
			} catch(Exception e) {
				AdPing.doExceptionPing(e,"CountDownRunnable");
				e.printStackTrace();
			}			
		}
		
		public void stop() {
			keepRunning = false;
		}

		public boolean isRunning() {
			return keepRunning;
		}
		
	}	

	private int getPrevAdDuration(int index) {
		int duration = 0;
		if(mAdResponse != null) {
			AdItem[] arr = mAdResponse.getAdItemArray();
			// Sums the durations of items before index, capped at the array length. Index 0 gives
			// 0, and an index past the end gives the total.
			for(int i = 0; i < index && i < arr.length; i++) {
				duration += arr[i].getDuration();
			}
		}
		
		return duration;
	}
	
	private boolean isValidPosition(int position) {
		// Rejects zero, negative and repeated positions. A stalled player reporting the same value
		// therefore sends no duplicate pings.
		if(position > 0 && position != mLastPlayPosition) {
			mLastPlayPosition = position;
			return true;
		}
		return false;
	}
	
	/**
	 * A new thread starts only when none is alive or the shared runnable was stopped. run() sets
	 * keepRunning again at its start, and a thread that is no longer mCountDownThread ends.
	 */
	private void updateCountDown() {
		// A new thread is started only when none is alive or the shared runnable is stopped.
		if(mCountDownThread == null || !mCountDownThread.isAlive() || !mCountDownRunnable.isRunning()) {
			mCountDownThread = new Thread(mCountDownRunnable);
			mCountDownThread.start();
		}
	}
	
	private void updateCountDownValue(int countdown){
		if (timeTextView != null) {
			if (mIsTVApp) {
				// TV text gets spans by character index: white over the 5-character prefix, 1.1x
				// over the digits starting at 6, and white over the unit after the space. "%02d"
				// turns 7 into "07" (length 2), so the unit sits at 9. A value above 99 gives
				// length 3 and the spans move with it.
				String counter = String.format("%02d", countdown); 
				int length = counter.length();
				String wholeText = String.format("广告剩余: %s 秒", counter);
				SpannableString styledText = new SpannableString(wholeText);
				styledText.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new RelativeSizeSpan(1.1f), 6, length + 6,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new ForegroundColorSpan(0xFFFFFFFF),
						length + 7, length + 8,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				timeTextView.setText(styledText);
			} else {
				timeTextView.setText(String.format("%02d",countdown));
			}
		}
	}
			
	private void updateCountDownUI(int position) {
		//显示详情页按钮
		int singleAdPosition = position - getPrevAdDuration(mCurrentAdItemIndex);
		// Seconds into the current item. 4600 ms rounds to 5, so with a show time of 5 the detail
		// button appears, once per item, when the item is clickable and has a URL.
		int playedTime = (int) Math.round(singleAdPosition / 1000.0);
		if(cIsShowDetailButton) {
			if(!detailShowed && !mDisableDetail && playedTime >= cDetailShowTime) {
				String url = getAdClickUrl();
				if(isAdClicked() && url != null) {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);
				}
			}
		}
		
		//更新时间进度条
		int countdown = (int) Math.round((mAdTotalDuration - mAdWKDuration - position) / 1000.0);
		if(countdown > 0 && countdown < mLastCountdown) {
			mLastCountdown = countdown;
			setCountDownValue(countdown);
		}
	}
	
	private void setCountDownValue(int countdown) {
		Message msg = mHandler.obtainMessage(MESSAGE_COUNTDOWN);
		msg.arg1 = countdown;
		mHandler.sendMessage(msg);
	}
	
	private void stopAd() {
		SLog.d(TAG, "stopAd");
		// Teardown order matters: detach, give back the volume, stop polling and record the load
		// time, then destroy sends the monitor report that carries these values.
		remove();
		if(!mIsTVApp && mAppAdConfig.isShowVolume()) {
			resumeAdVolume();
		}
		if(mCountDownRunnable != null) {
			mCountDownRunnable.stop();
		}
		if(mAdMediaItemStats != null && mCurrentAdItemIndex < mAdMediaItemStats.length && mStartLoadTime > 0) {
			mAdMediaItemStats[mCurrentAdItemIndex].setVideott(System.currentTimeMillis() - mStartLoadTime);
		}
		// A response that loaded but never reported a positive play position becomes 301, unless a
		// more specific error other than 101 is already set.
		if(isAdLoadSuc && !isPlayed && (mErrorCode == null || mErrorCode.getCode() == 101)) {
			SLog.d("EC301");
			mErrorCode = new ErrorCode(301, "ad not played.");
		}
		isAdLoadSuc = false;
		isPlayed = false;
		destroy(); 
	}
	
	private void checkLastFramePing(int index) {
		if(mAdListener != null) {
			SLog.d(TAG, "checkLastFramePing index " + index);
			int pre = getPrevAdDuration(index);
			int position = mAdListener.reportPlayPosition();
			int singleAdPosition = position - pre;
			// The last flag marks this as the end-of-item progress report, sent when an item ends
			// or the ad finishes.
			AdPing.handlePing(mAdResponse, index, singleAdPosition, false, true);
		}
	}
	
	private void informCurrentAdIndex(int index) {
		SLog.d(TAG, "informCurrentAdIndex: " + index);
		if(mAdResponse != null) {
			int len = mAdResponse.getAdItemArray().length;
			if(index >= 0 && index < len ) {
				// For index > 0 the previous item is closed out: earlier empty items reported, its
				// last-frame ping sent, its play time stored for the interval filter, the detail
				// button hidden, and its load time and full duration recorded. mStartLoadTime then
				// restarts for the new item.
				int last = index - 1;
				mCurrentAdItemIndex = index;
				mAdMonitor.setCurrentAdIndex(mCurrentAdItemIndex);
				
				handleRichMediaAd();
				if(index > 0) {
					doEmptyPing(false);   //上报当前lcount之前的空单
					checkLastFramePing(last); //上报上一个广告的播放进度
					mAppConfigController.setAdPlayedTime(mAdResponse.getAdItemArray()[last].getOid());
					mHandler.sendEmptyMessage(MESSAGE_HIDE_DETAIL);
					mAdMediaItemStats[last].setVideott(System.currentTimeMillis() - mStartLoadTime);
					mAdMediaItemStats[last].setVideopt(mAdResponse.getAdItemArray()[last].getDuration());
				}
				mStartLoadTime = System.currentTimeMillis();
				AdItem aditem = mAdResponse.getAdItemArray()[mCurrentAdItemIndex]; 
				// Only the first sponsor item hides the countdown, because the sponsor items sit
				// together at the end of the array.
				if(!isCurAdWk && AdParam.AD_TYPE_SPONSOR_VALUE.equals(aditem.getType())) {
					isCurAdWk = true;
					mHandler.sendEmptyMessage(MESSAGE_HIDE_COUNTDOWN);
				}
			}
		}
	
	}

	public void informAdPrepared() {
		SLog.d(TAG, "informAdPrepared");
		isAdPrepared = true;
		// Opens the CountDownRunnable gate and starts load timing for item 0.
		mStartLoadTime = System.currentTimeMillis();
		mAdMonitor.setFbt();
	}

	public void informAdSkipped(SkipCause cause) {
		SLog.d(TAG, "informAdSkipped: " + cause.toString());
		mSkipCause = cause;
		// The cause is turned into an error code for the monitor. A USER_RETURN after loading
		// finished, and causes such as USER_SKIP, set none. stopAd may still set 301 for an ad
		// that never played.
		if(mSkipCause == SkipCause.PLAY_FAILED){
			mErrorCode = new ErrorCode(204, "player played ad failed.");
		}else if(mSkipCause == SkipCause.PLAY_STUCK){
			mErrorCode = new ErrorCode(207, "AD is closed by partner.");
		}else if (mSkipCause == SkipCause.REQUEST_TIMEOUT){
			cancelLoading();
			mErrorCode = new ErrorCode(300, "ad request is canceled by app.");
		}else if(mSkipCause == SkipCause.USER_RETURN) {
			if(!isAdLoadingFinished){ //广告未加载完成，点击广告返回键
				cancelLoading();	
				mErrorCode = new ErrorCode(208, "AD request is closed by user."); 
			}
		}			
		mAdMonitor.setIsskip(true);
		stopAd();
		
	}
	
	private void doStepPing(){
		if(mErrorCode == null || mAdRequest == null) return;
		int errorCode = mErrorCode.getCode();
		// 200, 201, 203, 205, 208, 300 and 605 go through the funnel ping. 204 is reported only on
		// the first item, and 301 and 602 against the first raw item. The 100-series codes and the
		// others in the last group report against the request only when no live request was made.
		switch(errorCode){
			case 200:
			case 201:			
			case 203:
			case 205:	
			case 208:
			case 300:
			case 605:
				doFunnelPing(errorCode);
				break;
			case 204:
				if(mCurrentAdItemIndex == 0){
					AdPing.doStepPing200(mFirstAdItem,mAdResponse,errorCode);
				}
				break;
			case 301:
			case 602:
				AdPing.doStepPing200(mFirstAdItem,mAdResponse,errorCode);
				break;
			case 111:
			case 112:
			case 115:		
			case 116:
			case 121:
			case 601:
			case 603:
			case 206:
			case 119:				
				if(mAdRequest!=null&&!mAdRequest.isLivewRequested()){
					AdPing.doStepPing100(mAdRequest,errorCode);
				}
				break;
		}
	}
	
	private void doFunnelPing(int errorCode) {
		if(mAdRequest!=null){
			// Without a live request the step is reported against the request alone. With one, it
			// is reported against the first item of the request's stored response, and only when
			// that has items.
			if(!mAdRequest.isLivewRequested()){
				AdPing.doStepPing100(mAdRequest,errorCode);
			}else{
				AdResponse response = mAdRequest.getAdResponse();
				if(response!=null&&response.getAdItemArray()!=null&&response.getAdItemArray().length>0){
					AdItem item = response.getAdItemArray()[0];
					AdPing.doStepPing200(item,response,errorCode);
				}
			}
		}
	}
	
	public void informVideoPlayed() {
		SLog.d(TAG, "informVideoPlayed");
		if(mAdType == TYPE_LOADING ){
			// A loading ad that stayed alive, such as after a 101, is flushed and destroyed once
			// the main video starts.
			doEmptyPing(true);	
			destroy();
		}
	}

	public void informVideoResumed() {
		SLog.d(TAG, "informVideoResumed");
		if(mAdType == TYPE_MIDROLL){
			// A midroll still loading when the video resumes is treated as a request timeout,
			// while one that ended with 101 reports its empty items.
			if(!isAdLoadingFinished){
				informAdSkipped(SkipCause.REQUEST_TIMEOUT);
			} else if(mErrorCode != null && mErrorCode.getCode() == 101) {
				doEmptyPing(true);
				destroy();
			}
		}
	}
	
	public void informVideoFinished() {
		SLog.d(TAG, "informVideoFinished");
		// Unfinished loading of any type counts as a timeout here. Only a postroll that ended with
		// 101 flushes its empty items.
		if(!isAdLoadingFinished) {
			informAdSkipped(SkipCause.REQUEST_TIMEOUT);
		} else if(mAdType == TYPE_POSTROLL && mErrorCode != null && mErrorCode.getCode() == 101) {
			doEmptyPing(true);
			destroy();
		}
	}

	public void informAdFinished() {
		SLog.d(TAG, "informAdFinished");	
		// Marks the run as not skipped, reports empty items, and counts the play for the amount
		// and last-time checks. The final item's last frame, played time and full duration are
		// recorded before stopAd sends the monitor report.
		mAdMonitor.setIsskip(false);
		doEmptyPing(true);
		mAppConfigController.addAdPlayedAmount();
		if(mAdConfig != null) {
			mAdConfig.updateLastAdPlayTime();
		}
		if(mAdResponse != null) {
			checkLastFramePing(mCurrentAdItemIndex);
			mAppConfigController.setAdPlayedTime(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getOid());
			mAppConfigController.setAdPlayedLastTime();
			mAdMediaItemStats[mCurrentAdItemIndex].setVideopt(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getDuration());			
		}
		stopAd();
	}

	public boolean hasLandingView() {
		boolean hasLandingView = false;
		if(mAdPage != null){
			hasLandingView = mAdPage.hasLandingView();
		} else {
			SLog.d(TAG, "hasLandingView false");
		}		
		return hasLandingView;
	}
	
	public void closeLandingView() {
		if(mAdPage != null){
			mAdPage.closeLandingView();
		}		
	}
	
	private void handleLandscape() {
		SLog.d(TAG, "handleLandscape");
		mHandler.sendEmptyMessage(MESSAGE_SCREEN_LANDSCAPE);
	}
	
	private void handlePortrait() {
		SLog.d(TAG, "handlePortrait");
		mHandler.sendEmptyMessage(MESSAGE_SCREEN_PORTRAIT);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The TV layout does not react to size changes. Elsewhere the orientation is read from the
		// display, not from w and h, and applied on the handler.
		if(!mIsTVApp) {
			int orientation = getScreenOrientation();
			SLog.d(TAG, "onSizeChanged: " + orientation +", w: " + w + ", h: " + h  + ", oldw: " + oldw + ", oldh: " + oldh);
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				handlePortrait();
			} else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				handleLandscape();
			}
		}
		
	}
	
	private int getScreenOrientation() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();  		
		int orientation;
    	// Compares the default display's width and height. Equal sides give ORIENTATION_SQUARE,
    	// which matches neither the portrait nor the landscape branch in the callers.
    	if(display.getWidth() == display.getHeight()) { 
    		orientation = Configuration.ORIENTATION_SQUARE; 
    	} else { 
    		if(display.getWidth() < display.getHeight()) { 
    			orientation = Configuration.ORIENTATION_PORTRAIT; 
    		} else { 
    			orientation = Configuration.ORIENTATION_LANDSCAPE; 
    		} 
    	} 
    	
    	return orientation;
	}
	
	private void setAdVolume(int volume) {
		if(mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
	
	private int getCurrentVolume() {
		return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}
	
	private void resumeAdVolume() {
		if(mAudioManager != null) {
			float ratio = 0.6f;
			// Gives back the original volume only when the ad volume is where this code left it.
			// Say the video volume is 10, so the ad volume was 6. If the ad is still at 6, or was
			// muted with shouldBeResumed after staying at 6, the volume returns to 10. A mute
			// after the user picked 8 returns to 8, and a user-changed unmuted volume is left
			// alone.
			int tempVolume = (int) (mVideoVolume * ratio + 0.5f);
			if(mCurrentVolume == 0 && shouldBeResumed) {
				if(tempVolume == mLastUnmuteVolume) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVideoVolume, 0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastUnmuteVolume, 0);
				}
			} else {
				if(mCurrentVolume == tempVolume) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVideoVolume, 0);
				}
			}
		}
	}
 
	private class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent != null) {
        		String action = intent.getAction();
	        	if ("android.intent.action.HEADSET_PLUG".equals(action)) {
	        		if(isInitReceive) {
	            		isInitReceive = false;
	            	} else {
	        			// Unplugging mutes the ad and selects the mute icon, remembering the last
	        			// positive volume. Plugging in reapplies mCurrentVolume, which is 0 after
	        			// an unplug, so the ad stays muted until unmuted.
	        			int state = intent.getIntExtra("state", -1);	
	    				// 0 for unplug, 1 for plugin
	        			if(state != 1) {
	        				shouldBeResumed = true;
	        				if(mCurrentVolume > 0) {
	        					mLastUnmuteVolume = mCurrentVolume;
	        				}
	        				setAdVolume(0);
	        				mCurrentVolume = 0;
	        				imgVolume.setSelected(true);
	        			} else {
	        				setAdVolume(mCurrentVolume);
	        				imgVolume.setSelected(mCurrentVolume > 0 ? false : true);
	        			}
	        		}	        		
	        	} else {
	            	int volumeType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1); 
	                if (volumeType == AudioManager.STREAM_MUSIC) {
	                	int progress = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1); 
		                // Any change in the music-stream volume is mirrored into mCurrentVolume
		                // and the icon. A positive value becomes the unmute target. At zero,
		                // shouldBeResumed records whether the mute came from the button, which
		                // selects the icon before the broadcast arrives.
		                if(progress != mCurrentVolume) {
		                	if(progress > 0) {
		                		mLastUnmuteVolume = progress;
		                	} else {
		                		shouldBeResumed = imgVolume.isSelected();
		                	}
		                	mCurrentVolume = progress;
		                	imgVolume.setSelected(mCurrentVolume > 0 ? false : true);
		                }	
	            	}	          	
	        	}
        	}
        }
    }	
	
	// richmedia
	private Runnable mRemoveUnpingedRichView = new Runnable(){
		// An IVB rich page that has not called richMediaViewPing within 15 seconds of loading is
		// removed, which also closes the IVB ad.
		public void run() {
			if(!isPinged){
				removeRichMediaView();
			}
		}};
	@Override
	public void onRichMediaPageLoaded() {
		if(mAdResponse!=null&&mAdResponse.getType()==TYPE_IVB){
			postDelayed(mRemoveUnpingedRichView, 15000);
		}
	}

	public boolean onTouchEvent(View v, MotionEvent event) {
		return false;
	}
	
}

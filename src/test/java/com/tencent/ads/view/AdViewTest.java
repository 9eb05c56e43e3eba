/*
 * Exercises AdView under Robolectric in landscape the way a video player does: it loads an ad
 * request, attaches the view over the video, reports the play position and says when the ad
 * finished or was skipped. The nested Player records every listener callback as a string and
 * releases a latch on the first answer, so load can wait for the ad service before going on.
 * Results are read from the view tree and from the AdPing log tag, whose "monitor " entries carry
 * the final JSON report. Robolectric shadows of the looper, web views, audio and package manager
 * drive the rest. useList and blockingList point the service at a temp file or a FIFO through
 * AdService.LIST_PROPERTY.
 */
package com.tencent.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.plugin.BaseMraidAdView;
import com.tencent.ads.service.AdService;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;

/** AdView driven as a player drives it, against the stand-in ad service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AdViewTest {
	/**
	 * The seven placeholders are oid, vid suffix, type, duration, URL oid, click oid, and raw
	 * extra JSON that must begin with a comma when not empty; item(7, "1", 3000, "") gives oid 7,
	 * vid "v7" and ".../7.mp4".
	 */
	private static final String ITEM = "{\"oid\":%d,\"vid\":\"v%d\",\"type\":\"%s\",\"duration\":%d,\"urls\":[\"http://127.0.0.1:1/%d.mp4\"],"
			+ "\"clickUrl\":\"http://127.0.0.1:1/click/%d\"%s}";

	private Activity activity;
	private FrameLayout video;
	private Player player;
	private List<File> files = new ArrayList<File>();

	/**
	 * AdView calls these methods from other threads, so the fields the test reads are volatile and
	 * events is touched through the synchronized event and saw.
	 */
	static class Player implements AdListener {
		volatile int position;
		volatile AdVideoItem[] items;
		volatile ErrorCode error;
		volatile Thread poller;
		final List<String> events = new ArrayList<String>();
		/**
		 * Tests that wait for a second answer on the same Player replace this latch, since a
		 * counted-down latch stays open.
		 */
		CountDownLatch answered = new CountDownLatch(1);

		public String getDevice() {
			return "test";
		}

		public int reportPlayPosition() {
			// Records which thread polls the position, so destroyWhilePlayingStopsTheCountdown can
			// join it.
			poller = Thread.currentThread();
			return position;
		}

		/**
		 * type is the answering ad type; the tests see "received 2" for a pause ad and "received
		 * 5" for an IVB ad.
		 */
		public void onReceiveAd(AdVideoItem[] items, int type) {
			this.items = items;
			event("received " + type);
			answered.countDown();
		}

		public void onFailed(ErrorCode errorCode) {
			error = errorCode;
			event("failed " + errorCode.getCode());
			answered.countDown();
		}

		synchronized void event(String e) {
			events.add(e);
		}

		synchronized boolean saw(String e) {
			return events.contains(e);
		}

		public void onLandingViewWillPresent() {
			event("will present");
		}

		public void onLandingViewPresented() {
			event("presented");
		}

		public void onLandingViewClosed() {
			event("closed");
		}

		public void onReturnClicked() {
			event("return");
		}

		public void onFullScreenClicked() {
			event("full screen");
		}

		public void onSkipAdClicked() {
			event("skip");
		}

		public void onPauseAdApplied() {
		}

		public void onResumeAdApplied() {
			event("resumed");
		}

		public void onIvbDestoryed() {
			event("ivb destroyed");
		}

		public void onForceSkipAd() {
		}
	}

	@Before
	public void setUp() {
		AdSetting.initAdSetting("0");
		AppAdConfig config = AppAdConfig.getInstance();
		// Way 1 opens landing pages in an in-app WebView.
		// detailClickOpensTheLandingPageThenTheBrowserAndTimesThem switches to 0 to send a page to
		// the browser.
		config.setOpenLandingPageWay(1);
		// Negative interval and amount are the defaults here; the tests that check those limits
		// set their own values.
		config.setMaxSameAdInterval(-99);
		config.setMaxAdAmount(-99);
		config.setShouldWarnerHaveAd(false);
		// Cleared in both setUp and tearDown so no test reads a list file left by another.
		System.clearProperty(AdService.LIST_PROPERTY);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		video = new FrameLayout(activity);
		activity.setContentView(video);
	}

	@After
	public void tearDown() {
		System.clearProperty(AdService.LIST_PROPERTY);
		for (File f : files) {
			f.delete();
		}
	}

	// ---- helpers ----

	private static String item(long oid, String type, int duration, String extra) {
		return String.format(ITEM, oid, oid, type, duration, oid, oid, extra);
	}

	/** Points the ad service at a list holding these items for the given ad type. */
	private void useList(int adType, String response, String... items) throws Exception {
		File f = File.createTempFile("ads", ".json");
		files.add(f);
		// Writes {"<adType>":{<response>"items":[...]}}, so response must be empty or end with a
		// comma, as every caller passes it.
		Files.write(f.toPath(), ("{\"" + adType + "\":{" + response + "\"items\":[" + String.join(",", items) + "]}}").getBytes(StandardCharsets.UTF_8));
		System.setProperty(AdService.LIST_PROPERTY, f.getPath());
	}

	private AdView load(int adType) throws Exception {
		return load(new AdRequest("v1", "c1", adType));
	}

	private AdView load(AdRequest request) throws Exception {
		player = new Player();
		AdView adView = new AdView(activity);
		adView.setAdListener(player);
		adView.loadAd(request);
		// Fails the test if neither onReceiveAd nor onFailed arrives within 5 s. The idle then
		// runs whatever the answer posted to the main looper.
		assertTrue("no answer", player.answered.await(5, TimeUnit.SECONDS));
		idle();
		return adView;
	}

	private AdView play(int adType) throws Exception {
		AdView adView = load(adType);
		// Attach, idle, then informAdPrepared is the order every playing test relies on.
		adView.attachTo(video);
		idle();
		adView.informAdPrepared();
		return adView;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 5 s and idles the main looper each round, so UI work posted from
	 * background threads gets to run; an exception from the condition ends the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * text is a regex that must match the whole text, and null accepts any view of the type.
	 * Because of the cast, text may only be given for TextView and its subclasses such as Button.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		return type.cast(find(root, v -> type.isInstance(v) && (text == null || ((TextView) v).getText().toString().matches(text))));
	}

	/**
	 * Depth-first in child order, and the first match wins; returns null when nothing matches.
	 */
	private static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The full-screen control: the icon holder that is not the volume button's. */
	private static View fullScreen(AdView adView) {
		// Picks the first ImageView whose drawable is not a StateListDrawable and returns its
		// parent, which is the view that takes the click.
		return (View) find(adView, v -> v instanceof ImageView && !(((ImageView) v).getDrawable() instanceof StateListDrawable)).getParent();
	}

	/** A list file that answers only once the test writes to it, so a request can be caught while loading. */
	private File blockingList() throws Exception {
		// The ad service blocks reading the FIFO until the test writes to it, which holds a
		// request in its loading step; this needs the mkfifo command.
		File f = new File(System.getProperty("java.io.tmpdir"), "ads-" + System.nanoTime() + ".fifo");
		// Exit code 0 means the FIFO was created.
		assertEquals(0, new ProcessBuilder("mkfifo", f.getPath()).start().waitFor());
		files.add(f);
		System.setProperty(AdService.LIST_PROPERTY, f.getPath());
		return f;
	}

	private static List<String> pings(String prefix) {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdPing")) {
			if (item.msg.startsWith(prefix)) {
				result.add(item.msg);
			}
		}
		return result;
	}

	private static JSONObject monitor() throws Exception {
		List<String> monitors = pings("monitor ");
		assertFalse("no monitor ping", monitors.isEmpty());
		// The last monitor ping is the latest report; the "monitor " prefix is cut off before the
		// rest is parsed as JSON.
		return new JSONObject(monitors.get(monitors.size() - 1).substring("monitor ".length()));
	}

	/** What the web engine does once a page has loaded. */
	private static void finishLoading(WebView page) {
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
	}

	private TextView countdown(AdView adView) {
		// Matches two digits alone, or the longer countdown text that channel 112 shows.
		return find(adView, TextView.class, "\\d\\d|广告剩余: \\d\\d 秒");
	}

	private WebView landingPage() {
		// The landing page is added under the activity's content view, not inside AdView, so the
		// search starts there.
		return find(activity.findViewById(android.R.id.content), WebView.class, null);
	}

	// ---- one test a job ----

	@Test
	public void loadingAdPlaysItemsInTurnToTheEnd() throws Exception {
		final AdView adView = play(AdView.TYPE_LOADING);
		// The default list has two items of 5000 and 4000 ms, 9 s in all, which the countdown
		// shows as "09".
		assertEquals(2, player.items.length);
		assertEquals(5000, player.items[0].getDuration());
		assertEquals(adView, video.getChildAt(0));
		assertEquals("09", countdown(adView).getText().toString());

		// 5600 ms is 600 ms into the second item: 9000-5600 = 3400 ms are left, shown as "03", and
		// the first item's last frame has been pinged.
		player.position = 5600;
		waitFor(() -> countdown(adView).getText().toString().equals("03") && pings("progress oid=1002").size() > 0);
		assertEquals(1, pings("last frame oid=1001").size());
		// The end of the second item, 5000 plus its own 4000 ms.
		player.position = 4000 + 5000;
		adView.informAdFinished();
		idle();

		assertNull(adView.getParent());
		// position=4000 is the second item's own position, not the overall 9000.
		assertTrue(pings("last frame oid=1002 lcount=2 position=4000").size() == 1);
		JSONObject m = monitor();
		assertFalse(m.getBoolean("isskip"));
		assertEquals(0, m.getInt("errorcode"));
		// index 1 is the last item reached.
		assertEquals(1, m.getInt("index"));
		assertEquals(5000, m.getJSONArray("items").getJSONObject(0).getInt("videopt"));
		assertEquals(4000, m.getJSONArray("items").getJSONObject(1).getInt("videopt"));
	}

	@Test
	public void skipTextTellsThePlayerWhichSkipsTheAd() throws Exception {
		AdView adView = play(AdView.TYPE_LOADING);
		player.position = 1200;
		waitFor(() -> pings("progress").size() > 0);
		// Clicking the skip text only tells the player; the ad ends when the player calls
		// informAdSkipped.
		find(adView, TextView.class, "跳过广告").performClick();
		assertTrue(player.saw("skip"));
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);
		idle();

		assertNull(adView.getParent());
		JSONObject m = monitor();
		assertTrue(m.getBoolean("isskip"));
		assertEquals(0, m.getInt("errorcode"));
	}

	@Test
	public void pauseAdShowsOverTheContentInLandscapeOnlyAndCloses() throws Exception {
		// In portrait the pause request gives no answer within 300 ms.
		RuntimeEnvironment.setQualifiers("+port");
		player = new Player();
		AdView portrait = new AdView(activity);
		portrait.setAdListener(player);
		portrait.loadAd(new AdRequest("v1", "c1", AdView.TYPE_PAUSE));
		assertFalse(player.answered.await(300, TimeUnit.MILLISECONDS));

		RuntimeEnvironment.setQualifiers("+land");
		AdView adView = load(AdView.TYPE_PAUSE);
		assertTrue(player.saw("received 2"));
		// A pause ad answers with type 2 and passes no items array.
		assertNull(player.items);
		adView.attachTo(video);
		idle();
		// The pause ad is hung on the activity's content view, over the video rather than inside
		// the video frame.
		assertEquals(activity.findViewById(android.R.id.content), adView.getParent());
		assertEquals(1, pings("impression oid=2001").size());
		Bitmap image = ((BitmapDrawable) find(adView, ImageView.class, null).getDrawable()).getBitmap();
		assertEquals(600, image.getWidth());
		// A pixel inside the 600-wide image is fully opaque, so the image was decoded and drawn.
		assertEquals(0xFF, Color.alpha(image.getPixel(300, 200)));

		find(adView, Button.class, null).performClick();
		idle();
		assertNull(adView.getParent());
		// Closing the pause ad sends its monitor report with oid 2001.
		assertEquals(2001, monitor().getJSONArray("items").getJSONObject(0).getLong("oid"));
	}

	@Test
	public void ivbRichMediaAdLoadsItsPageAndAnswersIt() throws Exception {
		AdView adView = load(AdView.TYPE_IVB);
		assertTrue(player.saw("received 5"));
		adView.attachTo(video);
		idle();
		BaseMraidAdView rich = find(adView, BaseMraidAdView.class, null);
		WebView page = find(rich, WebView.class, null);
		assertEquals("http://127.0.0.1:8080/ivb/5001.html", shadowOf(page).getLastLoadedUrl());

		// Only vids the ad knows come back; "unknown" is left out of the JSON handed to onUrls.
		adView.getUrlsForVids(new String[] {"adv1002", "unknown"}, "onUrls");
		waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
		String script = shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(script, script.startsWith("onUrls(") && script.endsWith(")"));
		// substring(7, length-1) strips "onUrls(" (seven characters) and the closing parenthesis.
		// The argument is a quoted JSON string, so JSONTokener first unquotes it and the result is
		// then parsed as an object.
		JSONObject urls = new JSONObject((String) new JSONTokener(script.substring(7, script.length() - 1)).nextValue());
		assertEquals("{\"adv1002\":\"http:\\/\\/127.0.0.1:8080\\/ad\\/adv1002.mp4\"}", urls.toString());

		// Once the page has pinged, 16 s of idle time leave the ad in place; the next test shows
		// that without the ping it is removed between 14 and 16 s.
		adView.richMediaViewPing();
		assertEquals(1, pings("impression oid=5001").size());
		finishLoading(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(adView, video.getChildAt(0));

		adView.removeRichAd();
		idle();
		assertTrue(player.saw("ivb destroyed"));
		assertNull(adView.getParent());
	}

	@Test
	public void ivbPageThatNeverPingsIsRemovedAfter15Seconds() throws Exception {
		AdView adView = load(AdView.TYPE_IVB);
		adView.attachTo(video);
		idle();
		WebView page = find(adView, WebView.class, null);
		finishLoading(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(player.saw("ivb destroyed"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(player.saw("ivb destroyed"));
		assertNull(adView.getParent());
	}

	@Test
	public void richLayerOnALoadingAdGetsItsParamsAndHidesTheCountdown() throws Exception {
		// Item 31 carries controlParams "p=31" and item 32 has none; both have a rich-media page.
		useList(AdView.TYPE_LOADING, "\"videoDuration\":300,",
				item(31, "1", 5000, ",\"richMediaUrl\":\"http://127.0.0.1:1/rich/31.html\",\"controlParams\":\"p=31\""),
				item(32, "1", 5000, ",\"richMediaUrl\":\"http://127.0.0.1:1/rich/32.html\""));
		AdView adView = play(AdView.TYPE_LOADING);
		BaseMraidAdView first = find(adView, BaseMraidAdView.class, null);
		// The rich layer sits at child index 0, under the controls.
		assertEquals(first, adView.getChildAt(0));
		assertEquals("p=31", adView.getParams());
		assertTrue(countdown(adView).isShown());

		// On this channel object 1 is the countdown and object 2 the detail button, as the
		// assertions that follow show.
		adView.setObjectViewable(1, false);
		idle();
		assertFalse(countdown(adView).isShown());

		player.position = 1500;
		waitFor(() -> find(adView, Button.class, "详情点击").isShown());
		adView.setObjectViewable(2, false);
		player.position = 1700;
		waitFor(() -> pings("progress oid=31 lcount=1 position=1700").size() > 0);
		idle();
		assertFalse(find(adView, Button.class, "详情点击").isShown());

		player.position = 5600;
		waitFor(() -> pings("progress oid=32").size() > 0);
		// Moving into item 32 removes item 31's rich layer.
		assertNull(first.getParent());
		BaseMraidAdView rich = find(adView, BaseMraidAdView.class, null);
		// removeRichAd after pause resumes the ad (the player hears "resumed") and shows the
		// countdown again.
		adView.pause();
		adView.removeRichAd();
		idle();
		assertNull(rich.getParent());
		assertTrue(player.saw("resumed"));
		assertTrue(countdown(adView).isShown());
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);
	}

	@Test
	public void detailClickOpensTheLandingPageThenTheBrowserAndTimesThem() throws Exception {
		AdView adView = play(AdView.TYPE_LOADING);
		player.position = 1500;
		waitFor(() -> find(adView, Button.class, "了解详情") != null && find(adView, Button.class, "了解详情").getVisibility() == View.VISIBLE);
		find(adView, Button.class, "了解详情").performClick();
		idle();

		// subList(1, 3) skips the first event, which is the received answer.
		assertEquals(List.of("will present", "presented"), player.events.subList(1, 3));
		WebView page = landingPage();
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.matches("http://127.0.0.1:8080/landing/1001\\?lcount=1&type=1&requestid=\\w+"));
		assertEquals(1, pings("click report http://127.0.0.1:8080/report/1001").size());
		// The two sleeps make the load and stay durations at least 30 ms each, which the quality
		// report is checked for below.
		Thread.sleep(30);
		finishLoading(page);
		Thread.sleep(30);
		find(activity.findViewById(android.R.id.content), Button.class, "关闭").performClick();
		assertTrue(player.saw("closed"));
		assertNull(landingPage());

		// 2.6 s into the second item, a download ad whose H5 page opens in the browser.
		AppAdConfig.getInstance().setOpenLandingPageWay(0);
		player.position = 5600;
		waitFor(() -> pings("progress oid=1002").size() > 0);
		// 2.6 s into the second item: 5000 + 2600.
		player.position = 5000 + 2600;
		waitFor(() -> find(adView, Button.class, "下载APP") != null);
		find(adView, Button.class, "下载APP").performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8080/game.html", browser.getDataString());

		adView.informAdFinished();
		JSONObject inApp = monitor().getJSONArray("items").getJSONObject(0).getJSONArray("quality").getJSONObject(0);
		JSONObject inBrowser = monitor().getJSONArray("items").getJSONObject(1).getJSONArray("quality").getJSONObject(0);
		// adDidShownTime is in whole seconds into the item at the click: the click at 1.5 s
		// reports 2 and the one at 2.6 s reports 3.
		assertEquals(2, inApp.getLong("adDidShownTime"));
		assertTrue(inApp.toString(), inApp.getLong("lpLoadDuration") >= 30);
		assertTrue(inApp.toString(), inApp.getLong("lpStayDuration") >= 30);
		assertEquals(3, inBrowser.getLong("adDidShownTime"));
		// A page opened in the browser reports no load time.
		assertEquals(0, inBrowser.getLong("lpLoadDuration"));
	}

	@Test
	public void downloadAdClickOpensTheH5PageAndTheButtonFollowsTheInstall() throws Exception {
		useList(AdView.TYPE_LOADING, "", item(41, "1", 5000, ",\"download\":{\"pname\":\"com.example.game\","
				+ "\"apkUrl\":\"http://127.0.0.1:1/game.apk\",\"h5Url\":\"http://127.0.0.1:1/game.html\"}"));
		AdView adView = play(AdView.TYPE_LOADING);
		player.position = 1500;
		waitFor(() -> find(adView, Button.class, "下载APP") != null && find(adView, Button.class, "下载APP").getVisibility() == View.VISIBLE);
		find(adView, Button.class, "下载APP").performClick();
		idle();

		// The click ping carries lcount, type and requestid; the request id varies, so only the
		// prefix is matched.
		assertEquals(1, pings("click http://127.0.0.1:1/click/41?lcount=1&type=1&requestid=").size());
		assertEquals("http://127.0.0.1:1/game.html", shadowOf(landingPage()).getLastLoadedUrl());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.game";
		shadowOf(activity.getPackageManager()).installPackage(info);
		// Installing the package and broadcasting PACKAGE_ADDED turns the download button into a
		// launch button.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		idle();
		assertNotNull(find(adView, Button.class, "启动APP"));
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);

		// A pause ad has no detail button.
		useList(AdView.TYPE_PAUSE, "", item(42, "1", 0, ",\"imageWidth\":60,\"imageHeight\":40,\"download\":{\"pname\":\"com.example.app\"}"));
		AdView pause = load(AdView.TYPE_PAUSE);
		pause.attachTo(video);
		idle();
		find(pause, ImageView.class, null).performClick();
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		idle();
		pause.close();
	}

	@Test
	public void volumeButtonMutesAndTheVideoVolumeComesBack() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		AdView adView = play(AdView.TYPE_LOADING);
		// Music volume 10 is lowered to 6 while the ad plays.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ImageView icon = find(adView, ImageView.class, null);
		assertFalse(icon.isSelected());

		((View) icon.getParent()).performClick();
		assertTrue(icon.isSelected());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The system's own volume broadcast for the mute is delivered too, and finishing still
		// restores 10.
		activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
				.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0));
		idle();

		adView.informAdFinished();
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aNewLoadOnAShownViewReportsTheOldAdSkippedAndReachesTheListener() throws Exception {
		AdView adView = play(AdView.TYPE_LOADING);
		AdRequest next = new AdRequest("v1", "c1", AdView.TYPE_LOADING);
		// A fresh latch, so the second answer can be awaited on the same Player.
		player.answered = new CountDownLatch(1);
		adView.loadAd(next);
		assertTrue("no answer", player.answered.await(5, TimeUnit.SECONDS));
		// Reloading a shown view first reports the old ad as skipped under the old request id.
		assertTrue(monitor().getBoolean("isskip"));
		assertFalse(next.getRequestId().equals(monitor().getString("requestid")));

		adView.attachTo(video);
		idle();
		adView.informAdFinished();
		// After the new ad finishes, the report carries the new request id and is not marked
		// skipped.
		assertEquals(next.getRequestId(), monitor().getString("requestid"));
		assertFalse(monitor().getBoolean("isskip"));
	}

	@Test
	public void destroyWhilePlayingStopsTheCountdown() throws Exception {
		AdView adView = play(AdView.TYPE_LOADING);
		player.position = 1200;
		waitFor(() -> player.poller != null);
		adView.destroy();
		// destroy must stop the thread polling the position within a second.
		player.poller.join(1000);
		assertFalse(player.poller.isAlive());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void validItemsAreNumberedByKindWithSponsorsLastAndEmptyOrdersPingedOnce() throws Exception {
		// Items: 51 (type 1, 3000 ms), 52 (type WK, 2000 ms), an empty order with oid 1, duration
		// 0 and no URLs, and 53 (type 1, 4000 ms).
		useList(AdView.TYPE_LOADING, "", item(51, "1", 3000, ""), item(52, "WK", 2000, ""),
				"{\"oid\":1,\"vid\":\"e\",\"type\":\"1\",\"duration\":0}", item(53, "1", 4000, ""));
		final AdView adView = play(AdView.TYPE_LOADING);
		// The empty order is left out, and the WK item goes last: 51, 53, 52.
		assertEquals(3, player.items.length);
		assertTrue(player.items[0].getUrlList().get(0).endsWith("/51.mp4"));
		assertTrue(player.items[1].getUrlList().get(0).endsWith("/53.mp4"));
		assertTrue(player.items[2].getUrlList().get(0).endsWith("/52.mp4"));
		// The countdown adds up only the type 1 items: 3000 + 4000 = 7000 ms, shown as "07".
		assertEquals("07", countdown(adView).getText().toString());

		player.position = 1000;
		waitFor(() -> pings("progress oid=51 lcount=1").size() > 0);
		// The empty order is pinged only when playback passes its slot. It took lcount 2 between
		// 51 (lcount 1) and 53 (lcount 3), while the WK item starts its own numbering at lcount 1.
		assertTrue(pings("empty").isEmpty());
		player.position = 3500;
		waitFor(() -> pings("progress oid=53 lcount=3").size() > 0);
		assertEquals(List.of("empty oid=1 lcount=2"), pings("empty"));
		player.position = 7500;
		// At 7500 ms the WK item is playing, and the countdown is gone.
		waitFor(() -> pings("progress oid=52 lcount=1").size() > 0 && countdown(adView).getVisibility() == View.GONE);
		adView.informAdFinished();
		assertEquals(List.of("empty oid=1 lcount=2"), pings("empty"));
		// The empty order's oid still appears in the final report.
		assertEquals("[\"1\"]", monitor().getJSONArray("oids").toString());
	}

	@Test
	public void anAdPlayedWithinTheIntervalIsNotShownAgain() throws Exception {
		useList(AdView.TYPE_LOADING, "", item(61, "1", 3000, ""));
		// With a 600 interval, a second load of the same oid 61 right after it finished fails with
		// 602.
		AppAdConfig.getInstance().setMaxSameAdInterval(600);
		play(AdView.TYPE_LOADING).informAdFinished();
		Thread.sleep(5);
		load(AdView.TYPE_LOADING);
		assertEquals(602, player.error.getCode());
		// The failed load sends its own monitor report, which makes two.
		waitFor(() -> pings("monitor ").size() == 2);
		assertEquals(602, monitor().getInt("errorcode"));
		assertEquals(1, pings("step 200 code=602 oid=61").size());
	}

	@Test
	public void theAmountCapDropsSponsorsFirstAndZeroFailsWith604() throws Exception {
		useList(AdView.TYPE_LOADING, "", item(71, "WK", 2000, ""), item(72, "1", 3000, ""));
		// A cap of 1 drops the WK item 71 and keeps 72; a cap of 0 fails the load with 604.
		AppAdConfig.getInstance().setMaxAdAmount(1);
		play(AdView.TYPE_LOADING).informAdSkipped(AdView.SkipCause.USER_SKIP);
		assertEquals(1, player.items.length);
		assertTrue(player.items[0].getUrlList().get(0).endsWith("/72.mp4"));

		AppAdConfig.getInstance().setMaxAdAmount(0);
		load(AdView.TYPE_LOADING);
		assertEquals(604, player.error.getCode());
	}

	@Test
	public void hollywoodVipsGetNoAdsUnlessAWarnerVideoWantsThem() throws Exception {
		AdRequest vip = new AdRequest("v1", "c1", AdView.TYPE_LOADING);
		// pu 2 on channel "0" gets no ads and fails with 230.
		vip.setPu(2);
		load(vip);
		assertEquals(230, player.error.getCode());

		// The response flags adFlag and isVip, together with setShouldWarnerHaveAd(true), let the
		// ad through without a skip text.
		useList(AdView.TYPE_LOADING, "\"adFlag\":\"1\",\"isVip\":\"1\",", item(81, "1", 3000, ""));
		AppAdConfig.getInstance().setShouldWarnerHaveAd(true);
		vip = new AdRequest("v1", "c1", AdView.TYPE_LOADING);
		vip.setPu(2);
		AdView warner = load(vip);
		assertEquals(1, player.items.length);
		warner.attachTo(video);
		idle();
		assertNotNull(find(warner, TextView.class, ".*好莱坞会员无法跳过.*"));
		assertNull(find(warner, TextView.class, "跳过广告"));
		warner.informAdSkipped(AdView.SkipCause.USER_SKIP);

		// A postroll for the same user fails with 200, and ending the video then reports error
		// code 101.
		AdRequest postroll = new AdRequest("v1", "c1", AdView.TYPE_POSTROLL);
		postroll.setPu(2);
		AdView none = load(postroll);
		assertEquals(200, player.error.getCode());
		none.informVideoFinished();
		assertEquals(101, monitor().getInt("errorcode"));
	}

	@Test
	public void eachSkipCauseReportsItsErrorCode() throws Exception {
		AdView.SkipCause[] loaded = {AdView.SkipCause.PLAY_FAILED, AdView.SkipCause.PLAY_STUCK, AdView.SkipCause.USER_SKIP};
		// Codes for causes given after the ad loaded: PLAY_FAILED 204, PLAY_STUCK 207, USER_SKIP
		// 301.
		int[] loadedCodes = {204, 207, 301};
		for (int i = 0; i < loaded.length; i++) {
			load(AdView.TYPE_LOADING).informAdSkipped(loaded[i]);
			assertEquals(loaded[i].toString(), loadedCodes[i], monitor().getInt("errorcode"));
			assertTrue(monitor().getBoolean("isskip"));
		}
		// Of these, only PLAY_FAILED logs a step 200 ping.
		assertEquals(1, pings("step 200 code=204").size());

		// The list is written into each FIFO after the cancel, so a canceled request would have an
		// answer to deliver if it still listened.
		byte[] list = getClass().getResourceAsStream("/stubdata/ads.json").readAllBytes();
		AdView.SkipCause[] loading = {AdView.SkipCause.REQUEST_TIMEOUT, AdView.SkipCause.USER_RETURN};
		// Causes given while still loading report REQUEST_TIMEOUT as 300 and USER_RETURN as 208,
		// each with a step 100 ping.
		int[] loadingCodes = {300, 208};
		for (int i = 0; i < loading.length; i++) {
			File fifo = blockingList();
			player = new Player();
			AdView adView = new AdView(activity);
			adView.setAdListener(player);
			adView.loadAd(new AdRequest("v1", "c1", AdView.TYPE_LOADING));
			adView.informAdSkipped(loading[i]);
			assertEquals(loading[i].toString(), loadingCodes[i], monitor().getInt("errorcode"));
			assertEquals(1, pings("step 100 code=" + loadingCodes[i]).size());
			Files.write(fifo.toPath(), list);
			assertFalse("a canceled request still answered", player.answered.await(300, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	public void theChannelIdChoosesTheAppAndItsControls() throws Exception {
		AdView adView = play(AdView.TYPE_LOADING);
		// On channel "0" the full-screen control is hidden.
		assertEquals(View.GONE, fullScreen(adView).getVisibility());
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);

		AdSetting.initAdSetting("2");
		adView = play(AdView.TYPE_LOADING);
		// On channel "2" the same control calls onReturnClicked.
		fullScreen(adView).performClick();
		assertTrue(player.saw("return"));
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);

		AdSetting.initAdSetting("112");
		adView = play(AdView.TYPE_LOADING);
		// Channel "112" shows the long countdown text, and object 1 hides it.
		assertEquals("广告剩余: 09 秒", countdown(adView).getText().toString());
		adView.setObjectViewable(1, false);
		idle();
		assertFalse(countdown(adView).isShown());
		adView.informAdSkipped(AdView.SkipCause.USER_SKIP);

		AdSetting.initAdSetting("4");
		AdRequest vip = new AdRequest("v1", "c1", AdView.TYPE_LOADING);
		vip.setPu(2);
		load(vip);
		// On channel "4" a pu 2 request fails with 200 instead of the 230 seen on channel "0".
		assertEquals(200, player.error.getCode());
	}
}

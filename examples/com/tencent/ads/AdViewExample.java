/*
 * A Robolectric test that plays a player's part for AdView in three runs: a loading ad, a pause ad
 * and a loading request with an empty vid. Player is the AdListener for each run. Its latch opens
 * on the first answer, success or failure, and it adds up the received item durations into total.
 * Its play position grows at four times wall-clock speed from start(). After each call the test
 * idles the main looper so that work posted there runs. find walks the view tree to reach the
 * countdown text, the pause image and its close button.
 */
package com.tencent.ads;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;

/**
 * Plays the player's part for the ad view: a loading ad of two items with its countdown, a pause
 * ad clicked to its landing page and closed, and a request that fails for an empty vid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AdViewExample {

	/** The player: its play position runs at 4x real time from start(). */
	static class Player implements AdListener {
		/**
		 * Zero means start() has not been called yet, so reportPlayPosition stays at 0 until then.
		 */
		volatile long startedAt;
		/**
		 * Sum of the received items' durations; the countdown loop in play ends once the play
		 * position reaches it.
		 */
		volatile int total;
		/**
		 * Opened once by either onReceiveAd or onFailed, so play can wait for whichever answer
		 * comes.
		 */
		CountDownLatch answered = new CountDownLatch(1);

		void start() {
			startedAt = System.currentTimeMillis();
		}

		public int reportPlayPosition() {
			// Scales elapsed wall time by 4 and caps it at total, so the loop condition in play
			// always ends; e.g. 1000 ms after start it returns 4000, or 3000 if total is 3000.
			return startedAt == 0 ? 0 : (int) Math.min(total, (System.currentTimeMillis() - startedAt) * 4);
		}

		public String getDevice() {
			return "example-device";
		}

		public void onReceiveAd(AdVideoItem[] items, int type) {
			System.out.println("player: ad received, type " + type);
			// A null items array adds nothing, so total stays 0 and the countdown loop in play
			// does not run.
			for (int i = 0; items != null && i < items.length; i++) {
				System.out.println("player:   item " + i + ": " + items[i]);
				total += items[i].getDuration();
			}
			answered.countDown();
		}

		public void onFailed(ErrorCode errorCode) {
			System.out.println("player: ad failed: " + errorCode);
			answered.countDown();
		}

		public void onLandingViewWillPresent() {
			System.out.println("player: landing page will present");
		}

		public void onLandingViewPresented() {
			System.out.println("player: landing page presented");
		}

		public void onLandingViewClosed() {
			System.out.println("player: landing page closed");
		}

		public void onReturnClicked() {
		}

		public void onFullScreenClicked() {
		}

		public void onSkipAdClicked() {
		}

		public void onPauseAdApplied() {
		}

		public void onResumeAdApplied() {
		}

		public void onIvbDestoryed() {
		}

		public void onForceSkipAd() {
		}
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		AdSetting.enableAdLog(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout video = new FrameLayout(activity);
		activity.setContentView(video);

		System.out.println("=== loading ad ===");
		Player player = new Player();
		AdView adView = new AdView(activity);
		adView.setAdListener(player);
		adView.loadAd(new AdRequest("v0012345", "c001", AdView.TYPE_LOADING));
		// The await result is ignored: after 5 s without an answer the run goes on regardless.
		player.answered.await(5, TimeUnit.SECONDS);
		// Runs the tasks queued on the main looper so the ad's callbacks and view work finish
		// before attachTo.
		idle();
		adView.attachTo(video);
		idle();
		// The play position starts counting here, just before the view is told the ad is prepared.
		player.start();
		adView.informAdPrepared();
		String shown = "";
		// Each pass sleeps 50 ms and idles the looper, and prints the countdown only when its text
		// changes, so each shown value is printed once.
		while (player.reportPlayPosition() < player.total) {
			Thread.sleep(50);
			idle();
			// String.matches needs the whole text to match, so only a TextView showing exactly two
			// digits counts as the countdown.
			TextView countdown = find(adView, TextView.class, "\\d\\d");
			if (countdown != null && !shown.equals(countdown.getText().toString())) {
				shown = countdown.getText().toString();
				System.out.println("player: countdown shows " + shown);
			}
		}
		adView.informAdFinished();
		idle();

		System.out.println("=== pause ad ===");
		player = new Player();
		adView = new AdView(activity);
		adView.setAdListener(player);
		adView.loadAd(new AdRequest("v0012345", "c001", AdView.TYPE_PAUSE));
		player.answered.await(5, TimeUnit.SECONDS);
		idle();
		adView.attachTo(video);
		idle();
		// Prints true when the pause ad was placed directly in the activity's content frame rather
		// than in the video layout.
		System.out.println("player: pause ad over the content: " + (adView.getParent() == activity.findViewById(android.R.id.content)));
		// The first ImageView found depth-first is clicked, which the next line expects to open
		// the landing page.
		find(adView, ImageView.class, null).performClick();
		idle();
		System.out.println("player: landing page open: " + adView.hasLandingView());
		adView.closeLandingView();
		idle();
		// The first Button found depth-first is clicked, after which the ad view is expected to
		// have no parent.
		find(adView, Button.class, null).performClick();
		idle();
		System.out.println("player: pause ad closed: " + (adView.getParent() == null));

		System.out.println("=== empty vid ===");
		player = new Player();
		adView = new AdView(activity);
		adView.setAdListener(player);
		// No await here: the test only idles the looper so that a failure posted to the main
		// thread reaches onFailed.
		adView.loadAd(new AdRequest("", "c001", AdView.TYPE_LOADING));
		idle();
	}

	private static void idle() {
		// Runs every task that is due on the main looper's queue right now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the given class under root whose text matches (any text when null). */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Searches depth-first, root before children and children in index order. A non-null text
		// casts root to TextView, so callers pass text only for TextView types.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().matches(text))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

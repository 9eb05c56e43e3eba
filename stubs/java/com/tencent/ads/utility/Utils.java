// Stand-in for the ad SDK's utilities: screen facts, art loading from the classpath, toasts.
package com.tencent.ads.utility;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class Utils {
	public static float sDensity = 1.0f;
	public static int sHeight;
	private static Context sContext;

	public static void initParams(Context context) {
		sContext = context.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sDensity = dm.density;
		sHeight = dm.heightPixels;
	}

	/** True when the string is a whole number that fits an int. */
	public static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A URL that no browser can open (not http or https) stays in the app. */
	public static boolean isIntercepted(String url) {
		return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
	}

	public static void shortToast(String msg) {
		Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
	}

	/** A PNG from the classpath (e.g. "images/ad_sound.png"), scaled; null when missing. */
	public static Drawable drawableFromAssets(String path, float scale) {
		InputStream in = Utils.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		if (bitmap == null) {
			return null;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return new BitmapDrawable(sContext.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
	}

	/** A pixel value for a 1920x1080 screen, scaled to this screen's short side. */
	public static int getValueRelativeTo1080P(int value) {
		DisplayMetrics dm = sContext.getResources().getDisplayMetrics();
		return Math.round(value * Math.min(dm.widthPixels, dm.heightPixels) / 1080f);
	}

	/** The user key handed to the rich page: this device's Android id. */
	public static String getUserData(String key) {
		return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}

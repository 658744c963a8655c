/*
 * Static helpers that read the current display metrics, the connectivity state, the cache folder
 * and a URI; nothing is cached, so each call sees the metrics of the present orientation.
 */
package com.gartetec.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.gartetec.ads.model.ScreenInfo;

import java.io.File;
import java.net.URI;

/**
 * Screen sizes, the network state, and other helpers of the WS ad views.
 */
public class DisplayUtils {
	public static float dpToPx(float dp, Context context) {
		// For example 27 dp at density 2.0 gives 54.0; the result is not rounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network counts as unavailable.
		return info != null && info.isConnected();
	}

	public static int getWidthByRatio(Context context, double ratio) {
		// The cast truncates: a 1080-pixel width at 0.5625 gives 607, not 608.
		return (int) (context.getResources().getDisplayMetrics().widthPixels * ratio);
	}

	public static int getHeightByRatio(Context context, double ratio) {
		return (int) (context.getResources().getDisplayMetrics().heightPixels * ratio);
	}

	/** A fraction of the screen's short side, which does not change with the orientation. */
	public static int scaledSize(Context context, double ratio) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (Math.min(dm.widthPixels, dm.heightPixels) * ratio);
	}

	/**
	 * Deletes the files of the cache folder named dir that are older than the given days; a negative
	 * number deletes them all. Returns how many were deleted.
	 */
	public static int clearCacheFolder(Context context, String dir, int days) {
		// listFiles gives null when the folder is missing or cannot be listed, which counts as
		// nothing deleted.
		File[] files = new File(context.getCacheDir(), dir).listFiles();
		int deleted = 0;
		if (files == null)
			return 0;
		// 24L makes the product long, so large day counts do not overflow an int; for days = 7 the
		// cut-off is now minus 604800000 ms, and days = 0 deletes everything modified before now.
		long before = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		// A file whose delete fails is not counted.
		for (File f : files)
			if ((days < 0 || f.lastModified() < before) && f.delete())
				deleted++;
		return deleted;
	}

	/** The address without its query: scheme://host[:port]/path. */
	public static String toRequestUrl(URI uri) {
		// getPort is −1 when the address carries no port, so then no colon is written; any query
		// and fragment are dropped.
		return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort()) + uri.getPath();
	}

	public static ScreenInfo getScreenInfo(Context context) {
		return new ScreenInfo(context.getResources().getDisplayMetrics().widthPixels);
	}

	public static void setOrientation(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// A null bitmap gives a null drawable, not an empty one.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}

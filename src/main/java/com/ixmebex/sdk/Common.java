/*
 * Static fields shared across the SDK without locking, plus two fixed display texts.
 */
package com.ixmebex.sdk;

import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.lbs.LbsThread;

/**
 * State the SDK's parts share: the image page template, the creative folder (named after the
 * app's package), the location thread, and the texts it shows.
 */
public class Common {
	public static String imageHtml;
	/**
	 * The %s is left for a later String.format; the storage path is read once, when the class
	 * loads.
	 */
	public static String KMraidDir = SdkUtils.getExternalStoragePath() + "/adchina/%s";
	public static LbsThread mLbsThread;
	public static boolean mIsLBSThreadRun = false;

	public static CharSequence getSplashTips() {
		return "广告剩余";
	}

	public static String getConfirm() {
		return "确定";
	}
}

/*
 * Static entry point of the SDK: init stores the listener and passes the activity to
 * InitController, whose outcome arrives through onInitSuccess or onInitFailed and goes to
 * whichever listener is set at that moment. The feature flags are plain public statics read
 * elsewhere, with no synchronization.
 */
package com.ixmebex.sdk;

import android.app.Activity;

import com.ixmebex.sdk.controller.InitController;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point: init, before any ad, and the switches of its features.
 */
public class AdManager {
	/** Whether ad events are reported. */
	public static boolean HAS_REPORT = true;
	/** Whether init registers the client with the server. */
	public static boolean HAS_INIT = true;
	/** Shows the test creative instead of the served one. */
	public static boolean isTest = false;
	/** Whether ad sizes follow the screen's rotation. */
	public static boolean isRelateScreenRotate = false;
	private static boolean animation = true;
	private static boolean enableLbs = false;
	private static AdManagerListener listener;
	/**
	 * getImageSource returns this map itself, so callers fill it in place; it is empty until they
	 * do.
	 */
	private static final Map<String, Integer> imageSource = new HashMap<String, Integer>();

	public interface AdManagerListener {
		void onInitSuccess();

		void onInitFailed();
	}

	public static void init(Activity activity, AdManagerListener initListener) {
		// Stored before init starts, so a result reported straight away still reaches it; a later
		// init or setManagerListener replaces it.
		listener = initListener;
		InitController.getInstance().init(activity);
	}

	public static void setManagerListener(AdManagerListener managerListener) {
		listener = managerListener;
	}

	public static boolean isAnimation() {
		return animation;
	}

	public static boolean isEnableLbs() {
		return enableLbs;
	}

	public static void onInitSuccess() {
		if (listener != null)
			listener.onInitSuccess();
	}

	public static void onInitFailed() {
		if (listener != null)
			listener.onInitFailed();
	}

	/** Images an app supplies in place of the SDK's assets: asset name to drawable id. */
	public static Map<String, Integer> getImageSource() {
		return imageSource;
	}
}

/*
 * Shows one ad in this activity, picked by the intent's "display" extra: an interstitial, landing
 * page, crazy, expando or expando video ad. onCreate registers a receiver for the
 * "closeAllWSAdActivity" broadcast, reads the ad hash code, sends "disableAdRotate" on that code's
 * channel, and posts the matching create method to a Handler. Each create method sets the theme,
 * orientation or window size and then makes the ad view the content. onDestroy destroys whichever
 * view was built, clears the static showing and dismissed flags, and releases the preloaded
 * interstitial. It then resumes a paused AdRotator unless a close broadcast turned that off, and
 * sends "showBanner", plus "reloadBanner" after a landing page.
 */
package com.gartetec.ads.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gartetec.ads.adutils.AdRotator;
import com.gartetec.ads.adutils.BroadcastHelper;
import com.gartetec.ads.adutils.InterstitialAdManager;
import com.gartetec.ads.adutils.WSLog;
import com.gartetec.ads.views.CrazyVideoView;
import com.gartetec.ads.views.CrazyView;
import com.gartetec.ads.views.ExpandoView;
import com.gartetec.ads.views.InterstitialBigView;
import com.gartetec.ads.views.InterstitialStaticView;
import com.gartetec.ads.views.InterstitialVideoView;
import com.gartetec.ads.views.LandingPageView;
import com.gartetec.ads.views.ProgressBarWebView;
import com.gartetec.utils.DisplayUtils;

/**
 * Shows the landing page, crazy, expando, expando video and interstitial ads.
 */
public class WSAdActivity extends Activity {
	/**
	 * Static, so it is shared by every instance: callers set it through setShowing, and resetState
	 * clears it when any instance is destroyed.
	 */
	private static boolean showing = false;
	private static boolean dismissed = false;

	private LandingPageView landingPage;
	private CrazyView crazyView;
	ExpandoView expandoView;
	/**
	 * Holds a CrazyVideoView; it is only filled for the "expando_video" display type.
	 */
	CrazyVideoView expandoVideoView;
	private InterstitialStaticView staticInterstitial;
	private InterstitialVideoView videoInterstitial;
	/**
	 * Read from the "hash_code" extra, where 0 means the key was absent; with 0 no rotation or
	 * banner broadcasts are sent.
	 */
	private int adHashCode;
	/**
	 * Set only by createLandingPage; makes onDestroy also send "reloadBanner".
	 */
	private boolean bannerLoaded = false;
	/**
	 * Holds the close receiver from registerCloseReceiver so onDestroy can unregister it.
	 */
	private BroadcastReceiver rotateReceiver;
	/**
	 * Cleared only by the close broadcast, so destroyAds then leaves AdRotator paused.
	 */
	boolean rotationEnabled = true;

	public static void setShowing() {
		WSAdActivity.showing = true;
	}

	public static boolean isShowing() {
		return WSAdActivity.showing;
	}

	public static void setDismissed() {
		WSAdActivity.dismissed = true;
	}

	public static boolean isDismissed() {
		return WSAdActivity.dismissed;
	}

	/**
	 * Fetches the preloaded entry for the hash code from InterstitialAdManager and wraps its web
	 * view in the view for the mode. A missing parameter, missing entry, null web view or unknown
	 * mode finishes the activity instead.
	 */
	final void createInterstitialAd(Bundle extras) {
		// 1 = video, 2 = static, 3 = big static
		int mode = extras.getInt("mode", 1);
		final String impression = extras.getString("impression_id");
		final String appid = extras.getString("appid");
		int hashCode = extras.getInt("hash_code");
		// getInt returns 0 for an absent key, so a hash code of 0 counts as missing.
		if (impression == null || appid == null || hashCode == 0) {
			WSLog.e("appid or impression parameter is null");
			finish();
			return;
		} else {
			InterstitialAdManager.AdEntry adEntry = InterstitialAdManager.getInstance().getAd(hashCode);
			if (adEntry == null) {
				WSLog.d("Getting null PreloadedInterstitialAd");
				finish();
				return;
			}
			if (mode == 1) {
				try {
					setTheme(android.R.style.Theme_Translucent_NoTitleBar);
					ProgressBarWebView webView = adEntry.getWebView();
					if (webView == null) {
						WSLog.e("Getting null with webview");
						finish();
						return;
					}
					videoInterstitial = new InterstitialVideoView(this, webView);
					getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.FILL_PARENT);
					String videoURL = extras.getString("video_url");
					videoInterstitial.setVideoURL(videoURL);
					videoInterstitial.loadVideoPreviewImage(extras.getString("image_url"));
					setContentView(videoInterstitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				} catch (Exception e) {
					WSLog.w("Create interstitial video ad exception", e);
				}
				// Sent after the try block, so the impression is recorded even if building the
				// view threw, but not when a null web view returned early.
				InterstitialAdManager.getInstance().sendImpressionRecord(appid, impression);
			} else if (mode == 2) {
				try {
					ProgressBarWebView webView = adEntry.getWebView();
					if (webView == null) {
						WSLog.e("Getting null with webview");
						finish();
						return;
					}
					staticInterstitial = new InterstitialStaticView(this, webView);
					setContentView(staticInterstitial, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				} catch (Exception e) {
					WSLog.w("Create interstitial view ad exception", e);
				}
				InterstitialAdManager.getInstance().sendImpressionRecord(appid, impression);
			} else if (mode == 3) {
				try {
					ProgressBarWebView webView = adEntry.getWebView();
					if (webView == null) {
						WSLog.e("Getting null with webview");
						finish();
						return;
					}
					InterstitialBigView ad = new InterstitialBigView(this, webView);
					setContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				} catch (Exception e) {
					WSLog.w("Create interstitial view ad exception", e);
				}
				InterstitialAdManager.getInstance().sendImpressionRecord(appid, impression);
			} else {
				finish();
				return;
			}	
		}
	}

	/**
	 * bannerLoaded is set before anything else that can throw, so onDestroy sends "reloadBanner"
	 * even if the view fails to build.
	 */
	final void createLandingPage(Bundle extras) {
		try {
			// We always use Portrait orientation for landing page window
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The banner gets reloaded when this activity is destroyed.
			bannerLoaded = true;

			String url = extras.getString("url");
			landingPage = new LandingPageView(this);
			// A transparent page uses the view's own setting; the black theme is applied only
			// otherwise.
			if (extras.getBoolean("transparent", false)) {
				landingPage.setTransparent(true);
			} else {
				// Otherwise use black background
				setTheme(android.R.style.Theme_Black_NoTitleBar);
			}
			if (extras.getBoolean("toolbar", false)) {
				landingPage.setToolBarVisibility(true);
			}
			if (extras.getBoolean("close_button", false)) {
				landingPage.setCloseButtonVisibility(true);
			}
			// An absent "duration" passes 0 to the view.
			landingPage.setDuration(extras.getInt("duration", 0));
			landingPage.loadURL(url);
			this.setContentView(landingPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception exception) {
			WSLog.w("Create landingpage ad exception", exception);
		}
	}

	/**
	 * Sizes the window to the view's reported width and height and aligns it at the requested
	 * edge, centered horizontally.
	 */
	final void createExpandoAd(Bundle extras) {
		try {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			int type = extras.getInt("mode", 1);
			int position = extras.getInt("position", Gravity.BOTTOM);
			// With the default Gravity.BOTTOM (0x50) this gives 0x51, bottom and centered
			// horizontally; Gravity.TOP gives 0x31.
			getWindow().getAttributes().gravity = position | Gravity.CENTER_HORIZONTAL;
			expandoView = new ExpandoView(this, position, type);

			// Add 30 dp of extra height when shown at the top
			if (position == Gravity.TOP) {
				// Only an exact Gravity.TOP matches; a combined value such as TOP|LEFT takes the
				// else branch without the extra height.
				getWindow().setLayout(expandoView.getExpandoWidth(),
						expandoView.getExpandoHeight() + (int) DisplayUtils.dpToPx(30.0F, this));
			} else {
				getWindow().setLayout(expandoView.getExpandoWidth(), expandoView.getExpandoHeight());
			}
			// Let touches outside the window pass through and be reported
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			// On the full-screen button the window is resized to whatever size the view reports at
			// click time, without the extra top height.
			expandoView.setOnFullScreenButtonClickListener(new ExpandoView.OnFullScreenButtonClickListener() {

				@Override
				public void onFullScreenButtonClick() {
					getWindow().setLayout(expandoView.getExpandoWidth(), expandoView.getExpandoHeight());
				}
			});
			// The URL is set only when the key is present, while the preview image is loaded in
			// every case, even with a null "image_url".
			if (extras.containsKey("video_url")) {
				expandoView.setVideoURL(extras.getString("video_url"));
			}
			expandoView.setDuration(extras.getInt("duration", 0));
			expandoView.loadVideoPreviewImage(extras.getString("image_url"));
			// WRAP_CONTENT lets the view keep its own size inside the window sized above.
			setContentView(expandoView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT));
		} catch (Exception exception) {
			WSLog.w("Create expando ad exception", exception);
		}
	}

	/**
	 * Same window setup as createExpandoAd, but with a CrazyVideoView; it also passes the "json"
	 * extra to the view.
	 */
	final void createExpandoVideoAd(Bundle extras) {
		try {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			int type = extras.getInt("mode", 1);
			int position = extras.getInt("position", Gravity.BOTTOM);
			getWindow().getAttributes().gravity = position | Gravity.CENTER_HORIZONTAL;
			expandoVideoView = new CrazyVideoView(this, position, type);

			// Add 30 dp of extra height when shown at the top
			if (position == Gravity.TOP) {
				getWindow().setLayout(expandoVideoView.getExpandoWidth(),
						expandoVideoView.getExpandoHeight() + (int) DisplayUtils.dpToPx(30.0F, this));
			} else {
				getWindow().setLayout(expandoVideoView.getExpandoWidth(), expandoVideoView.getExpandoHeight());
			}
			// Let touches outside the window pass through and be reported
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
			expandoVideoView.setOnFullScreenButtonClickListener(new CrazyVideoView.OnFullScreenButtonClickListener() {

				@Override
				public void onFullScreenButtonClick() {
					getWindow().setLayout(expandoVideoView.getExpandoWidth(), expandoVideoView.getExpandoHeight());
				}
			});
			if (extras.containsKey("video_url")) {
				expandoVideoView.setVideoURL(extras.getString("video_url"));
			}
			expandoVideoView.setDuration(extras.getInt("duration", 0));
			expandoVideoView.loadVideoPreviewImage(extras.getString("image_url"));
			// add "json" parameter
			expandoVideoView.setJson(extras.getString("json"));
			setContentView(expandoVideoView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT));
		} catch (Exception exception) {
			WSLog.w("Create expando ad exception", exception);
		}
	}

	/**
	 * Like createLandingPage without the toolbar option; it does not set bannerLoaded, so no
	 * "reloadBanner" follows.
	 */
	final void createCrazyAd(Bundle extras) {
		try {
			// We always use Portrait orientation for crazy ad window
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			String url = extras.getString("url");
			crazyView = new CrazyView(this);
			if (extras.getBoolean("transparent", false)) {
				crazyView.setTransparent(true);
			} else {
				// Otherwise use black background
				setTheme(android.R.style.Theme_Black_NoTitleBar);
			}

			if (extras.getBoolean("close_button", false)) {
				crazyView.setCloseButtonVisibility(true);
			}
			crazyView.setDuration(extras.getInt("duration", 0));
			crazyView.loadURL(url);
			setContentView(crazyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception exception) {
			WSLog.w("Create crazy ad exception", exception);
		}
	}

	private void registerCloseReceiver() {
		// Any component that sends "closeAllWSAdActivity" through BroadcastHelper closes every
		// open instance.
		BroadcastHelper helper = new BroadcastHelper(this);
		rotateReceiver = helper.registerGlobalReceiver("closeAllWSAdActivity", new BroadcastHelper.BroadcastCallback() {

			@Override
			public void onMessage() {
				// Skip re-enabling the ad rotator when this activity is destroyed.
				rotationEnabled = false;
				// The flag is cleared before finish, so onDestroy, which runs later, already sees
				// it as false.
				finish();
			}
		});
	}

	/**
	 * Release reference of ad view
	 */
	private void destroyAds() {
		// The static flags are cleared by whichever instance is destroyed.
		resetState();
		if (landingPage != null) {
			landingPage.destroy();
		}
		if (crazyView != null) {
			crazyView.destroy();
		}
		if (expandoView != null) {
			expandoView.destroy();
		}
		if (expandoVideoView != null) {
			expandoVideoView.destroy();
		}
		if (staticInterstitial != null) {
			staticInterstitial.destroy();
			// Only one of the two interstitial fields is ever set, since a single mode is built
			// per instance.
			releasePreloadedAd();
		}
		if (videoInterstitial != null) {
			videoInterstitial.destroy();
			releasePreloadedAd();
		}
		/*
		 * Ad rotation is disabled when WSAdActivity is launched; resume it once the ad is closed.
		 */
		if (rotationEnabled && AdRotator.getInstance().isPaused()) {
			AdRotator.getInstance().resume();
		}
	}

	/**
	 * Checks the manager first, so an entry that was already closed or never preloaded is skipped.
	 */
	private void releasePreloadedAd() {
		if (InterstitialAdManager.getInstance().getAd(adHashCode) != null) {
			InterstitialAdManager.getInstance().closeAd(adHashCode);
		}
	}

	/**
	 * Public and static, so code outside the activity can also clear both flags.
	 */
	public static void resetState() {
		showing = false;
		dismissed = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WSLog.d("WSAdActivity onCreate");
		try {
			// Registered before the extras are read, so the receiver exists even if reading them
			// throws; onDestroy unregisters it in that case too.
			registerCloseReceiver();
			final Bundle extras = getIntent().getExtras();
			final String display = extras.getString("display");
			adHashCode = extras.getInt("hash_code");
			if (adHashCode != 0) {
				// Addressed to this hash code's channel; onDestroy sends "showBanner" to the same
				// channel.
				BroadcastHelper.sendChannelBroadcast(this, adHashCode, "disableAdRotate");
			}
			// Ad creation runs later, as a task on the Handler of the thread running onCreate,
			// using the captured extras and display.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// display.equals runs inside the posted task, outside onCreate's try block.
					if (display.equals("interstitial")) {
						createInterstitialAd(extras);
					} else if (display.equals("landing")) {
						createLandingPage(extras);
					} else if (display.equals("crazy")) {
						createCrazyAd(extras);
					} else if (display.equals("expando_video")) {
						createExpandoVideoAd(extras);
					} else if (display.equals("expando")) {
						createExpandoAd(extras);
					} else {
						// No content view is set here, and the activity stays open.
						WSLog.e("No ad creagted, no matchable display types");
					}
				}
			});
		} catch (Exception exception) {
			WSLog.w("Create WSAd exception", exception);
		}
	}

	@Override
	protected void onDestroy() {
		WSLog.v("Destroy WSAdAcitivty");
		destroyAds();
		// Banner broadcasts go out only when a hash code was passed in.
		if (adHashCode != 0) {
			BroadcastHelper.sendChannelBroadcast(this, adHashCode, "showBanner");
			// Only after a landing page ad the banner is reloaded.
			if (bannerLoaded) {
				BroadcastHelper.sendChannelBroadcast(this, adHashCode, "reloadBanner");
			}
		}
		// Null when registerCloseReceiver threw before assigning it in onCreate.
		if (rotateReceiver != null) {
			unregisterReceiver(rotateReceiver);
			WSLog.v("Unregister disable ad rotate broadcast receiver");
		}
		// Cleanup and broadcasts run before the superclass teardown.
		super.onDestroy();
	}
}

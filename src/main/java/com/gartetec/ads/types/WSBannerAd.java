/*
 * Runs a self-refreshing web banner on one Handler. The constructor hooks an internal listener
 * into BannerAd, registers three broadcast receivers, and either loads at once or waits for the
 * targeting data. loadAd posts the request; onPageLoaded then arms the refresh runnable, while
 * retry and scheduleRetry re-post reload. pause and resume share refreshHeld and paused, so a
 * refresh cancelled while away is armed again on return, and destroy must be called to unregister
 * the receivers.
 */
package com.gartetec.ads.types;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.webkit.WebView;

import com.gartetec.ads.AdConfig;
import com.gartetec.ads.adutils.AdRotator;
import com.gartetec.ads.adutils.BroadcastHelper;
import com.gartetec.ads.adutils.TargetInfoProvider;
import com.gartetec.ads.model.TargetData;
import com.gartetec.utils.DisplayUtils;
import com.gartetec.utils.http.HttpRequestClient;
import com.gartetec.utils.http.HttpResponseHandler;
import com.gartetec.utils.http.RequestParameters;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * The WS banner an app shows: it gathers the targeting data, posts the ad request to
 * AdConfig.BANNER_URL and shows the page; a failed load is retried, and a shown one refreshed every
 * REFRESH_INTERVAL unless the rotation is paused. A click on the ad is recorded at its clicker
 * address. It hears WSAdActivity's messages on its channel.
 */
public class WSBannerAd extends BannerAd {
	public static final long REFRESH_INTERVAL = 60 * 1000;
	/**
	 * Matches the whole path only, such as /kernel/v2/banner_1/clicker, in any letter case; the
	 * query is not part of the path, so it never affects the match.
	 */
	private static final Pattern CLICKER = Pattern.compile("/kernel/v\\d+/[a-zA-Z0-9_-]+/clicker", Pattern.CASE_INSENSITIVE);
	private final Activity activity;
	private final TargetInfoProvider targetInfo;
	private final Handler handler = new Handler();
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private BannerAdListener appListener;
	private boolean refreshHeld, paused;

	private final Runnable reload = new Runnable() {
		public void run() {
			loadAd();
		}
	};

	/**
	 * While AdRotator is paused this re-posts itself every REFRESH_INTERVAL instead of loading, so
	 * the current ad stays up; otherwise it sets the inherited refreshing flag, which onPageLoaded
	 * clears again.
	 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			if (AdRotator.getInstance().isPaused()) {
				handler.postDelayed(this, REFRESH_INTERVAL);
			} else {
				refreshing = true;
				loadAd();
			}
		}
	};

	public WSBannerAd(Activity activity, String appId) {
		super(activity);
		this.activity = activity;
		targetInfo = new TargetInfoProvider(activity);
		targetInfo.setAdIdentifier(appId);
		super.setAdListener(new BannerAdListener() {
			public boolean shouldOverrideLoad(URI uri, List params) {
				// Clicker addresses are handled here: the click is posted from the app and true
				// stops the web view's own load, so the app's listener never sees them.
				if (CLICKER.matcher(uri.getPath()).matches()) {
					recordClick(uri, params);
					return true;
				}
				return appListener != null && appListener.shouldOverrideLoad(uri, params);
			}

			public void onAdFailed() {
				if (appListener != null)
					appListener.onAdFailed();
			}

			public void onPageLoaded(WebView view, String url) {
				setVisibility(VISIBLE);
				refreshing = false;
				// Removing first keeps at most one refresh pending even when pages load back to
				// back. While paused no refresh is armed and refreshHeld is set instead, so resume
				// starts one.
				handler.removeCallbacks(refresh);
				refreshHeld = paused;
				if (!paused)
					handler.postDelayed(refresh, REFRESH_INTERVAL);
				if (appListener != null)
					appListener.onPageLoaded(view, url);
			}
		});
		BroadcastHelper channel = new BroadcastHelper(activity, webView.hashCode());
		receivers.add(channel.registerChannelReceiver("disableAdRotate", new BroadcastHelper.BroadcastCallback() {
			public void onMessage() {
				AdRotator.getInstance().pause();
			}
		}));
		receivers.add(channel.registerChannelReceiver("showBanner", new BroadcastHelper.BroadcastCallback() {
			public void onMessage() {
				setVisibility(VISIBLE);
			}
		}));
		receivers.add(channel.registerChannelReceiver("reloadBanner", new BroadcastHelper.BroadcastCallback() {
			public void onMessage() {
				loadAd();
			}
		}));
		// The callback posts reload to the handler rather than loading directly, so the request
		// goes out on the handler's thread.
		if (TargetData.getInstance().getOs() != null) {
			loadAd();
		} else {
			// the targeting data is gathered once for the process
			targetInfo.initAsync(new TargetInfoProvider.InitCallback() {
				public void onInitialized() {
					handler.post(reload);
				}
			});
		}
	}

	/** An app's listener hears what the banner hears. */
	@Override
	public void setAdListener(BannerAdListener listener) {
		appListener = listener;
	}

	private void loadAd() {
		refreshVisibility();
		postAdUrl(AdConfig.BANNER_URL, targetInfo.getTargetInfoUrl(320, 50));
	}

	/**
	 * Every parameter of the clicked address is copied into a form and posted to that address
	 * without its query (see toRequestUrl); the plain HttpResponseHandler ignores both the reply
	 * and any failure.
	 */
	private void recordClick(URI uri, List<NameValuePair> params) {
		RequestParameters record = new RequestParameters();
		for (NameValuePair pair : params)
			record.put(pair.getName(), pair.getValue());
		new HttpRequestClient().send(DisplayUtils.toRequestUrl(uri), record, new HttpResponseHandler());
	}

	@Override
	protected void retry() {
		handler.postDelayed(reload, RETRY_INTERVAL);
	}

	@Override
	protected void scheduleRetry(long delay) {
		handler.postDelayed(reload, delay);
	}

	@Override
	protected void onReset() {
		handler.removeCallbacks(reload);
		handler.removeCallbacks(refresh);
	}

	/** While the app is away the refresh of a shown ad, or of one that loads meanwhile, waits; resume() starts it again. */
	@Override
	public void pause() {
		webView.onPause();
		paused = true;
		handler.removeCallbacks(refresh);
		// refreshHeld is set only when the current ad loaded without error, so resume does not
		// start a refresh for a failed ad.
		refreshHeld = !hasError;
	}

	@Override
	public void resume() {
		webView.onResume();
		paused = false;
		// The refresh restarts a full REFRESH_INTERVAL after resume, not the time that was left
		// before pause.
		if (refreshHeld)
			handler.postDelayed(refresh, REFRESH_INTERVAL);
		refreshHeld = false;
	}

	@Override
	public void destroy() {
		for (BroadcastReceiver r : receivers)
			activity.unregisterReceiver(r);
		receivers.clear();
		super.destroy();
	}
}

/*
 * Drives the SDK end to end under Robolectric, against the local AdServer and with WebView
 * shadowed by HostWebView. It covers initialisation with and without a network, the material
 * cache's downloads, a banner's load, display, reporting, click and refresh, and the offline queue
 * of reports and trackers. Most tests go through banner(), which initialises, shows the ad as soon
 * as it arrives and polls until mraid() finds the MraidView. Results are read from the requests
 * the server recorded and from the events list, which IxTestBase's callbacks fill in call order,
 * so index 0 holds the init outcome.
 */
package com.ixmebex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Waits.request;
import static host.Waits.settle;

import adserver.AdServer;
import host.HostWebView;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixmebex.sdk.ads.AdBanner;
import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.controller.EventReporter;
import com.ixmebex.sdk.controller.InitController;
import com.ixmebex.sdk.controller.MaterialCache;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.model.entity.Event;
import com.ixmebex.sdk.mraid.web.MraidView;
import com.ixmebex.sdk.view.AdBrowserView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class BannerTest extends IxTestBase {

	@Test
	public void initRegistersTheClientAndReKeysOnAKeyErrorReply() throws Exception {
		init();
		// The init callback is the first event, and exactly two init posts are expected: the test
		// name ties the second one to the SDK registering again after a key-error reply. The
		// trailing space in the prefix ends the path, so longer paths sharing it are not counted.
		assertEquals("init", events.get(0));
		assertEquals(2, count("POST /sdk/init "));
		assertTrue(InitController.getInstance().getCustomKey().startsWith("pk"));
		assertFalse(InitController.getInstance().getEncryptedKey().isEmpty());
	}

	@Test
	public void anInitWithoutANetworkFailsAndTheNextOneStartsTheSession() throws Exception {
		// The Wi-Fi info set up by IxTestBase is kept so it can be restored, and clearing the
		// active network makes the first init see the device offline.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		init();
		assertEquals("init failed", events.get(0));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		init();
		assertEquals("init", events.get(1));
		// One online init makes two posts, as the test above shows, so a total of two here means
		// the offline attempt sent none.
		assertEquals(2, count("POST /sdk/init "));
	}

	@Test
	public void eachDownloadedMaterialKeepsItsOwnFileAndAVideoComesBackAsItsPath() throws Exception {
		init();
		new AdBanner(activity, "ban-telbevik");
		MaterialCache cache = MaterialCache.getInstance();
		Ad.AdMedia[] media = new Ad.AdMedia[3];
		String[] names = { "banner.png", "splash.png", "clip.mp4" };
		for (int i = 0; i < 3; i++) {
			media[i] = new Ad.AdMedia();
			media[i].url = "http://ix.adserver.example/ix/" + names[i];
			// The type is the text after the first dot, so banner.png gives png and clip.mp4 gives
			// mp4.
			media[i].type = names[i].substring(names[i].indexOf('.') + 1);
			media[i].width = "320";
			media[i].height = "50";
		}
		cache.getMaterial(activity, media[0]);
		cache.getMaterial(activity, media[1]);
		String video = cache.getMaterial(activity, media[2]);
		java.util.Map<?, ?> paths = (java.util.Map<?, ?>) field(cache, "localPaths");
		// Each image's local file must hold exactly the bytes the server serves for its own URL,
		// so two materials sharing one file would fail here.
		for (int i = 0; i < 2; i++)
			assertArrayEquals(names[i], new java.net.URL(media[i].url).openStream().readAllBytes(),
					java.nio.file.Files.readAllBytes(java.nio.file.Paths.get((String) paths.get(media[i].url))));
		assertEquals(paths.get(media[2].url), video);
	}

	/**
	 * Creates the test banner after init, shows its ad from the receive callback and returns once
	 * the creative view is in place. The banner is attached to the activity before start().
	 */
	AdBanner banner() throws Exception {
		init();
		AdBanner banner = new AdBanner(activity, "ban-telbevik");
		banner.setAdBannerListener(new AdBannerListener() {
			public void onReceiveBannerAd() {
				events.add("ad");
				banner.show();
			}

			public void onFailedToReceiveBannerAd() {
				events.add("no ad");
			}

			public void onClickBanner() {
				events.add("click");
			}
		});
		activity.setContentView(banner);
		banner.start();
		// Polls up to 80 rounds of 50 ms, 4 s in all, then waits 200 ms more for the page load and
		// the show report. If no MraidView appears it still returns, and the caller's own checks
		// fail instead.
		for (int i = 0; i < 80 && mraid(banner) == null; i++)
			settle(50);
		settle(200);
		return banner;
	}

	/**
	 * Scans the children of the banner's first child, the adapter's view group, and returns null
	 * while no creative view has been added yet. The banner must already have that first child.
	 */
	static MraidView mraid(AdBanner banner) {
		ViewGroup adapter = (ViewGroup) banner.getChildAt(0);
		for (int i = 0; i < adapter.getChildCount(); i++)
			if (adapter.getChildAt(i) instanceof MraidView)
				return (MraidView) adapter.getChildAt(i);
		return null;
	}

	@Test
	public void theBannerLoadsItsCreativeShowsItReportsTheShowAndRefreshes() throws Exception {
		AdBanner banner = banner();
		assertEquals("ad", events.get(1));
		// rs carries the 320x470 screen size that the splash test also relies on, and the
		// surrounding ampersands make each match a whole parameter.
		String ad = request("POST /sdk/ad ", 0);
		assertTrue(ad, ad.contains("&aid=ban-telbevik&") && ad.contains("&rs=320x470&"));
		MraidView view = mraid(banner);
		WebView page = (WebView) view.getChildAt(0);
		// The HTML given to loadDataWithBaseURL must embed the image from a cached png temp file
		// at the media's 320x50 size and must reference the MRAID script.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("/adchina/com.telbevik/") && html.matches("(?s).*png\\d+\\.tmp\" width=\"320\" height=\"50\".*")
				&& html.contains("com.adchina.assets/mraid.js"));
		// State 1 is the default. RichAdTest shows 2 after an expand, 3 after a resize and 1 again
		// after a close.
		assertEquals(1, view.getState());
		String show = request("POST /sdk/event ", 2000);
		// The URL-encoded body carries et with 10, the show event. The encoded comma after the
		// value keeps et 100 or 101 from matching.
		assertTrue(show, show.contains("%22et%22%3A10%2C"));
		assertNotNull(request("GET /ix/imp?c=", 2000));
		assertNotNull(request("GET /ix/trk?et=10", 2000));

		AdServer.clear();
		// a tagged placement: the tag and its id go with the next request
		com.ixmebex.sdk.controller.AdBannerAdapter adapter = (com.ixmebex.sdk.controller.AdBannerAdapter) field(banner, "adapter");
		adapter.setTag("sports");
		adapter.setTagId("t7");
		// the refresh timer's next run, without its 30 s wait
		((java.util.TimerTask) field(field(adapter, "controller"), "refreshTask")).run();
		String tagged = request("POST /sdk/ad ", 3000);
		assertTrue(tagged, tagged.contains("ctid=t7&ct=sports&"));
	}

	@Test
	public void aTouchOnTheBannerTracksTheClickAndOpensTheLandingPageBrowser() throws Exception {
		AdBanner banner = banner();
		WebView page = (WebView) mraid(banner).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotNull(request("GET /ix/clk?c=", 2000));
		assertTrue(events.contains("click"));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserView.class.getName(), open.getComponent().getClassName());
		assertEquals("http://ix.adserver.example/ix/landing.html", open.getStringExtra("browserurl"));
		assertTrue(request("POST /sdk/event ", 2000) != null);

		ActivityController<AdBrowserView> opened = Robolectric.buildActivity(AdBrowserView.class, open).setup();
		AdBrowserView browser = opened.get();
		// The browser's content root holds a layout whose first child is the WebView. The bar is
		// that layout's second child, with back, forward, reload and close at indices 0 to 3.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("http://ix.adserver.example/ix/landing.html", shadowOf(web).getLastLoadedUrl());
		ViewGroup bar = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(1);
		// Two history entries give back something to move to, and going back first leaves a
		// forward entry for the next tap.
		shadowOf(web).pushEntryToHistory("http://ix.adserver.example/ix/landing.html");
		shadowOf(web).pushEntryToHistory("http://ix.adserver.example/ix/other.html");
		tap(bar.getChildAt(0));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		tap(bar.getChildAt(1));
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		tap(bar.getChildAt(2));
		assertEquals(1, shadowOf(web).getReloadInvocations());
		bar.getChildAt(3).performClick();
		assertTrue(browser.isFinishing());

		// back from the browser, the banner's refresh runs again
		AdServer.clear();
		opened.pause().stop().destroy();
		// 31 s of main-looper time passes the 30 s refresh interval, so once the browser is gone
		// the banner must send a new ad request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertNotNull(request("POST /sdk/ad ", 3000));
	}

	/**
	 * Sends a full press, DOWN and then UP 10 ms later at (1, 1), for the bar buttons that are
	 * driven by touch rather than by performClick.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void failedReportsAndTrackersAreKeptAndSentWhenTheNetworkComesBack() throws Exception {
		init();
		// With the server stopped, both sends fail, and the checks below expect each one to be
		// kept in shared preferences.
		AdServer.stop();
		Event.EventBody event = new Event.EventBody();
		event.eventType = 34;
		event.timeStamp = String.valueOf(System.currentTimeMillis());
		EventReporter.getInstance().addEvent(event);
		Event.TrackBody track = new Event.TrackBody();
		track.url = "http://ix.adserver.example/ix/trk?et=34&c=9";
		track.timeStamp = String.valueOf(System.currentTimeMillis());
		EventReporter.getInstance().sendTrack(track);
		settle(1500);
		String kept = activity.getSharedPreferences("adchina_store", 0).getString("adchina_track", "");
		assertTrue(kept, kept.contains("et=34&c=9"));
		assertTrue(activity.getSharedPreferences("adchina_store", 0).getString("adchina_report", "").contains("\"et\":34"));

		AdServer.start();
		NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
		assertNotNull(request("GET /ix/trk?et=34&c=9", 3000));
		// The event stored as JSON with et 34 comes back URL-encoded in the posted body once the
		// connectivity broadcast arrives.
		String resent = request("POST /sdk/event ", 3000);
		assertTrue(resent, resent.contains("%22et%22%3A34"));
	}
}

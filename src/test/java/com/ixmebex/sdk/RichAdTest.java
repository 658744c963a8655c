/*
 * Exercises the SDK's richer formats against the local AdServer. It covers a splash that is loaded
 * and then preloaded, and video lists in the SDK's own format and through a VAST document. It also
 * covers an MRAID banner's expand, two-part expand, resize, close and sensor feed, the HTML
 * viewport rewrite, the native commands the page can call, and an APK download through the
 * device's download manager. mraidBanner() supplies the on-screen MRAID view, page() stands in for
 * the page's script by calling the native bridge, and reported() checks the recorded event posts
 * by type.
 */
package com.ixmebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Waits.request;
import static host.Waits.settle;

import adserver.AdServer;
import host.HostWebView;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmebex.sdk.ads.AdBanner;
import com.ixmebex.sdk.ads.AdSplash;
import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.ixmebex.sdk.adsListener.AdSplashListener;
import com.ixmebex.sdk.adsListener.AdVideoListener;
import com.ixmebex.sdk.controller.VideoAdController;
import com.ixmebex.sdk.model.entity.Ad;
import com.ixmebex.sdk.mraid.internal.MraidHtmlProcessor;
import com.ixmebex.sdk.mraid.web.MraidView;
import com.ixmebex.sdk.view.AdBrowserView;
import com.ixmebex.sdk.view.AdCompleteReceiver;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class RichAdTest extends IxTestBase {

	@Test
	public void theSplashShowsCountsDownAndFinishesAndThePreloadedOneShowsFromTheStore() throws Exception {
		init();
		// A one-element array lets the single listener, reused for the second splash, always act
		// on whichever splash is current.
		final AdSplash[] splash = { new AdSplash(activity, "fs-telbevik", false) };
		AdSplashListener listener = new AdSplashListener() {
			public void onReceiveSplashAd() {
				events.add("splash");
				splash[0].showAd();
			}

			public void onFailedToReceiveSplashAd() {
				events.add("no splash");
			}

			public void onClickSplash() {
				events.add("click");
			}

			public void onFinishSplashAd() {
				events.add("finish");
			}
		};
		splash[0].setSplashListener(listener);
		activity.setContentView(splash[0]);
		// With the flag false, loadAd() fetches now, and the poll allows up to 3 s for the
		// creative view to be added.
		splash[0].loadAd();
		for (int i = 0; i < 60 && splash[0].getChildCount() == 0; i++)
			settle(50);
		assertTrue(request("POST /sdk/ad ", 0).contains("&aid=fs-telbevik&"));
		assertTrue(splash[0].getChildAt(0) instanceof MraidView);
		// the 320x480 creative fills the 320x470 screen: cropped, as fit mode 1 asks
		assertEquals(100, field(field(splash[0], "controller"), "scale"));
		// Finds the countdown TextView among the splash's children; if there are several, the last
		// one wins.
		TextView tips = null;
		for (int i = 0; i < splash[0].getChildCount(); i++)
			if (splash[0].getChildAt(i) instanceof TextView)
				tips = (TextView) splash[0].getChildAt(i);
		assertTrue(tips.getText().toString(), tips.getText().toString().startsWith("广告剩余"));
		settle(1500);
		// After 1.5 s the text must show the same prefix followed by one remaining digit from 0 to
		// 4 and an optional final character.
		assertTrue(tips.getText().toString(), tips.getText().toString().matches("广告剩余[0-4]秒?"));
		assertNotNull(request("POST /sdk/event ", 2000));
		// Allows up to 5 s for the finish callback. The exact list then rules out any failure or
		// click event along the way.
		for (int i = 0; i < 100 && !events.contains("finish"); i++)
			settle(50);
		assertEquals(List.of("init", "splash", "finish"), events);

		events.clear();
		AdServer.clear();
		// A splash built with the flag true and started with start() must report and show on its
		// own, with the earlier requests cleared. The test name calls this the preloaded one
		// showing from the store.
		splash[0] = new AdSplash(activity, "fs-telbevik", true);
		splash[0].setSplashListener(listener);
		activity.setContentView(splash[0]);
		splash[0].start();
		for (int i = 0; i < 60 && splash[0].getChildCount() == 0; i++)
			settle(50);
		assertEquals("splash", events.get(0));
		assertTrue(splash[0].getChildAt(0) instanceof MraidView);
		splash[0].stop();
	}

	/**
	 * Starts a VideoAdController for the placement with start2() and waits up to 4 s for a second
	 * event after init, either the list or a failure. The list is filled only by the receive
	 * callback, so it comes back empty on failure, and the controller is kept in the field below
	 * for the calling test.
	 */
	List<Ad.VideoInfo> videos(String placement) throws Exception {
		init();
		final List<Ad.VideoInfo> list = new ArrayList<>();
		VideoAdController video = new VideoAdController(activity, placement);
		video.setVideoListener(new AdVideoListener() {
			public void onReceiveVideoAd(ArrayList<Ad.VideoInfo> videos) {
				list.addAll(videos);
				events.add("videos");
			}

			public void onFailedToReceiveVideoAd() {
				events.add("no videos");
			}
		});
		video.start2();
		for (int i = 0; i < 80 && events.size() < 2; i++)
			settle(50);
		controller = video;
		return list;
	}

	VideoAdController controller;

	@Test
	public void theVideoListArrivesAndItsPlayImpressionTrackingAndClicksAreSent() throws Exception {
		List<Ad.VideoInfo> list = videos("vr-telbevik");
		assertEquals(2, list.size());
		assertEquals("http://ix.adserver.example/ix/clip.mp4", list.get(0).url);
		assertEquals(Integer.valueOf(15), list.get(0).duration);
		String cid = list.get(0).creativeId;
		// The impression, tracker and click URLs are each keyed by the creative id, and in this
		// format type 10 is sent as et=10.
		controller.trackImpression(cid);
		assertNotNull(request("GET /ix/imp?c=" + cid, 2000));
		controller.sendTracking(10, cid);
		assertNotNull(request("GET /ix/trk?et=10&c=" + cid, 2000));
		// playVideo sends the click ping and starts AdBrowserView.
		controller.playVideo(cid);
		assertNotNull(request("GET /ix/clk?c=" + cid, 2000));
		assertEquals(AdBrowserView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("http://ix.adserver.example/ix/clip2.mp4", list.get(1).url);
	}

	@Test
	public void aVastVideoArrivesThroughItsDocumentAndItsTrackingIsSent() throws Exception {
		List<Ad.VideoInfo> list = videos("vast-telbevik");
		// The VAST placement makes the SDK fetch the VAST document, from which the single video,
		// its 15 s duration and index 1 are read.
		assertNotNull(request("GET /ix/vast.xml", 0));
		assertEquals(1, list.size());
		assertEquals("http://ix.adserver.example/ix/clip.mp4", list.get(0).url);
		assertEquals(Integer.valueOf(15), list.get(0).duration);
		assertEquals(Long.valueOf(1), list.get(0).index);
		controller.trackImpression("v1");
		assertNotNull(request("GET /ix/imp?c=v1", 2000));
		// Here the same type 10 goes out as et=start, the VAST tracking event name, where the list
		// format sent et=10.
		controller.sendTracking(10, "v1");
		assertNotNull(request("GET /ix/trk?et=start&c=v1", 2000));
		controller.playVideo("v1");
		assertNotNull(request("GET /ix/clk?c=v1", 2000));
		assertEquals("http://ix.adserver.example/ix/landing.html",
				shadowOf(activity).getNextStartedActivity().getStringExtra("browserurl"));
	}

	/** The banner's second ad, an MRAID page, on screen. */
	MraidView mraidBanner() throws Exception {
		init();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered before the banner is made, so the MRAID view has a sensor
		// to feed into the page's motion events.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		final AdBanner banner = new AdBanner(activity, "ban-telbevik");
		banner.setAdBannerListener(new AdBannerListener() {
			public void onReceiveBannerAd() {
				banner.show();
			}

			public void onFailedToReceiveBannerAd() {
			}

			public void onClickBanner() {
			}
		});
		activity.setContentView(banner);
		banner.start();
		// The first ad's show event marks it as on screen, and its view is kept so the loop below
		// can tell when the refresh replaces it.
		assertNotNull(request("POST /sdk/event ", 4000));
		ViewGroup adapter = (ViewGroup) banner.getChildAt(0);
		View first = adapter.getChildAt(0);
		((java.util.TimerTask) field(field(field(banner, "adapter"), "controller"), "refreshTask")).run();
		// The refresh task is run directly to load the second ad. The loop then allows up to 4 s
		// for child 0 to become a different view that is an MraidView.
		for (int i = 0; i < 80 && (adapter.getChildAt(0) == first || !(adapter.getChildAt(0) instanceof MraidView)); i++)
			settle(50);
		settle(200);
		MraidView view = (MraidView) adapter.getChildAt(0);
		// The second creative must be the page that calls mraid.expand().
		assertTrue(shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("mraid.expand()"));
		return view;
	}

	/** Whether an event of this type has been reported. */
	static boolean reported(int type) {
		// Matches the URL-encoded et key, the value and an encoded comma, so type 3 does not match
		// a post that has et 35.
		return AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/event ") && r.contains("%22et%22%3A" + type + "%2C"));
	}

	/** What the page's mraid.js does: a call through its bridge. */
	static void page(WebView web, String command, String arg, String info) throws Exception {
		// Takes the object registered as the page's bridge and invokes its nativeCall(command,
		// argument, info) as the script would. Idling the main looper afterwards runs the UI work
		// the call posted before the test checks it.
		Object bridge = shadowOf(web).getJavascriptInterface("AdchinaBridge");
		Method call = bridge.getClass().getMethod("nativeCall", String.class, String.class, String.class);
		call.setAccessible(true);
		call.invoke(bridge, command, arg, info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mraidExpandsResizesAndClosesAndTheSensorsReachThePage() throws Exception {
		MraidView view = mraidBanner();
		WebView web = (WebView) view.getChildAt(0);
		// The states are 1 for default, 2 for expanded and 3 for resized, as the assertions below
		// trace.
		assertEquals(1, view.getState());
		// An expand with no URL makes the WebView's new parent the last child of the activity
		// content and turns on full screen.
		page(web, "expand", "", null);
		assertEquals(2, view.getState());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(web.getParent(), content.getChildAt(content.getChildCount() - 1));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(request("POST /sdk/event ", 2000));
		// Close returns the WebView to the MraidView, clears full screen and tells the page its
		// state is default.
		page(web, "close", "", null);
		assertEquals(1, view.getState());
		assertEquals(view, web.getParent());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("javascript:mraid.fireStateChangeEvent('default');", shadowOf(web).getLastLoadedUrl());

		// a two-part expand: page 2 over the screen with its close region, page 1 stays in the banner
		int screens = content.getChildCount();
		// With a URL, the expand loads that page into a second WebView inside one new layer whose
		// child 1 is the close region, while the original page stays in the banner.
		page(web, "expand", "http://ix.adserver.example/ix/landing.html", null);
		for (int i = 0; i < 60 && view.getState() != 2; i++)
			settle(50);
		assertEquals(2, view.getState());
		ViewGroup expanded = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertEquals(screens + 1, content.getChildCount());
		WebView part2 = (WebView) expanded.getChildAt(0);
		assertTrue(shadowOf(part2).getLastLoadDataWithBaseURL().data.contains("ixmebex landing page"));
		assertEquals(view, web.getParent());
		expanded.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, view.getState());
		assertEquals(screens, content.getChildCount());
		// After that close, the banner's WebView must still have its WebViewClient and
		// WebChromeClient.
		assertTrue(shadowOf(web).getWebViewClient() != null && shadowOf(web).getWebChromeClient() != null);

		// page 2 from the expanded page 1 takes its layer; close leaves no layer and page 1 in the banner
		page(web, "expand", "", null);
		page(web, "expand", "http://ix.adserver.example/ix/landing.html", null);
		// Expanding page 1 first takes its WebView out of the banner, and the loop waits until it
		// has no parent. Page 2 then takes over that layer, so there is still only one extra
		// layer, at index screens.
		for (int i = 0; i < 60 && web.getParent() != null; i++)
			settle(50);
		assertEquals(screens + 1, content.getChildCount());
		((ViewGroup) content.getChildAt(screens)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screens, content.getChildCount());
		assertEquals(view, web.getParent());
		assertTrue(shadowOf(web).getWebViewClient() != null);

		// The width of 200.5 dp is multiplied by the display density and truncated, so density 1.5
		// gives 300; the check computes the same formula.
		page(web, "resize", "200.5,40.5,0,10.5", null);
		assertEquals(3, view.getState());
		assertEquals((int) (200.5f * activity.getResources().getDisplayMetrics().density), web.getLayoutParams().width);
		page(web, "close", "", null);
		assertEquals(1, view.getState());

		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.SensorEvent motion = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1.5f, 0, 9.8f }).build();
		// A reading of 1.5, 0, 9.8 must reach the page as a devicemotion event, with each value
		// formatted to six decimals.
		shadowOf(sensors).sendSensorEventToListeners(motion);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("sdkDeviceInfo.fireEvent('devicemotion'")
				&& shadowOf(web).getLastLoadedUrl().contains("accelerationIncludingGravity: { x: 1.500000, y: 0.000000, z: 9.800000 }"));
	}

	@Test
	public void aPageWithAHeaderElementGetsItsViewportInItsOwnHead() {
		// The input has a header element but no head. The result must open a new head that holds
		// the viewport meta for width 320 and a style block, ahead of the unchanged body.
		String page = MraidHtmlProcessor.processHtmlWithWidth("<html><body><header>Sale</header></body></html>", "320");
		assertTrue(page, page.matches("(?s)<html>\\s*<head>\\s*<meta name='viewport' content='width=320,.*</style>\\s*</head>\\s*<body><header>Sale</header>.*"));
	}

	@Test
	public void eachNativeFeatureDoesWhatItNames() throws Exception {
		MraidView view = mraidBanner();
		WebView web = (WebView) view.getChildAt(0);
		String info = "{\"aid\":5,\"cid\":6}";
		// Each row holds a bridge command, its argument, and the expected intent action and data,
		// where null skips that check. Every command must start an activity, read back in turn.
		String[][] features = { { "tel", "tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678" },
				{ "sms", "sms:0911222333?body=hi", Intent.ACTION_VIEW, null },
				{ "mail", "mailto:ads@example.com?subject=Hi", Intent.ACTION_SEND, null },
				{ "open", "http://ix.adserver.example/ix/landing.html", null, null },
				{ "openSystemBrowser", "http://ix.adserver.example/ix/landing.html", Intent.ACTION_VIEW, "http://ix.adserver.example/ix/landing.html" },
				{ "playVideo", "http://ix.adserver.example/ix/clip.mp4", Intent.ACTION_VIEW, "http://ix.adserver.example/ix/clip.mp4" },
				{ "calendar", "{\"description\":\"Sale\",\"location\":\"Taipei\",\"start\":\"2026-12-20T10:00-08:00\",\"end\":\"2026-12-20T11:00-08:00\"}", null, null },
				{ "createCalendarEvent", "{\"summary\":\"Sale\",\"start\":\"2026-12-20 10:00:00\",\"end\":\"2026-12-20 11:00:00\",\"recurrence\":{\"frequency\":\"daily\",\"interval\":\"1\"}}", null, null } };
		for (String[] f : features) {
			page(web, f[0], f[1], info);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertNotNull(f[0], intent);
			if (f[2] != null)
				assertEquals(f[0], f[2], intent.getAction());
			if (f[3] != null)
				assertEquals(f[0], f[3], intent.getDataString());
			// The calendar start of 10:00 at offset -08:00 is 18:00 UTC, and its epoch
			// milliseconds are expected in beginTime.
			if (f[0].equals("calendar"))
				assertEquals(java.time.Instant.parse("2026-12-20T18:00:00Z").toEpochMilli(), intent.getLongExtra("beginTime", 0));
		}
		// The comparison passes only when no activity was started after the eight already read.
		assertEquals("http://ix.adserver.example/ix/landing.html", shadowOf(activity).getNextStartedActivity() == null ? "http://ix.adserver.example/ix/landing.html" : "");

		// The vibrate command with a three-value array must leave the device vibrating.
		page(web, "vibrate", "[100,200,300]", null);
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		page(web, "storePicture", "http://ix.adserver.example/ix/banner.png", info);
		assertNotNull(request("GET /ix/banner.png", 3000));
		page(web, "bookmark", "http://ix.adserver.example/ix/landing.html", null);
		settle(300);
		// Reports can lag the commands, so after 300 ms the test polls up to 2 s more for type 35
		// before checking all five expected types together.
		for (int i = 0; i < 40 && !reported(35); i++)
			settle(50);
		assertTrue(AdServer.requests().toString(), reported(35) && reported(34) && reported(37) && reported(38) && reported(42));
	}

	/** The device's download manager, whose query also tells a download's media type. */
	@Implements(DownloadManager.class)
	public static class HostDownloadManager extends ShadowDownloadManager {
		@Implementation
		protected android.database.Cursor query(DownloadManager.Query query) {
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { DownloadManager.COLUMN_ID,
					DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_MEDIA_TYPE });
			for (long id = 0; id < 10; id++) {
				DownloadManager.Request r = getRequest(id);
				if (r != null)
					cursor.addRow(new Object[] { id, shadowOf(r).getStatus(), String.valueOf(shadowOf(r).getDestination()),
							String.valueOf(shadowOf(r).getUri()), String.valueOf(shadowOf(r).getMimeType()) });
			}
			return cursor;
		}
	}

	@Test
	@Config(shadows = { HostWebView.class, HostDownloadManager.class })
	public void anApkDownloadCompletesAndTheInstallerOpens() throws Exception {
		MraidView view = mraidBanner();
		WebView web = (WebView) view.getChildAt(0);
		// openInfo supplies the ad ids that the completion report later carries; aid 7 is checked
		// at the end.
		page(web, "openInfo", "{\"aid\":7,\"cid\":8,\"contid\":9}", null);
		// WebDownloadListener is built reflectively around the MraidView's resizer field, through
		// the constructor that takes that object's runtime class.
		Object support = field(view, "resizer");
		Class<?> listenerClass = Class.forName("com.ixmebex.sdk.mraid.web.WebDownloadListener");
		java.lang.reflect.Constructor<?> make = listenerClass.getDeclaredConstructor(support.getClass());
		make.setAccessible(true);
		// the device knows the APK type
		((ShadowMimeTypeMap) org.robolectric.shadow.api.Shadow.extract(android.webkit.MimeTypeMap.getSingleton())).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
		android.webkit.DownloadListener download = (android.webkit.DownloadListener) make.newInstance(support);
		// A 256-byte APK download with an empty user agent and content disposition must enqueue
		// exactly one request.
		download.onDownloadStart("http://ix.adserver.example/ix/app.apk", "", "", "application/vnd.android.package-archive", 256);
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The SDK leaves a file in the app's files directory whose name ends with the download id
		// and a four-character suffix, so a name ending in _3 plus that suffix yields id 3.
		String beacon = activity.getFilesDir().list((dir, name) -> name.startsWith("adchina_ad_download_"))[0];
		long id = Long.parseLong(beacon.substring(beacon.lastIndexOf('_') + 1, beacon.length() - 4));
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals("http://ix.adserver.example/ix/app.apk", shadowOf(request).getUri().toString());
		// the device's download manager fetches the file and reports it done
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
				OutputStream out = new java.io.FileOutputStream(shadowOf(request).getDestination().getPath())) {
			in.transferTo(out);
		}
		// The request is marked successful and ACTION_DOWNLOAD_COMPLETE with its id goes to
		// AdCompleteReceiver. Requests are cleared just before, so only the completion report is
		// searched afterwards.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		AdServer.clear();
		new AdCompleteReceiver().onReceive(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Other started activities are skipped until the one with the APK MIME type, the
		// installer, is found.
		Intent installer = shadowOf(activity).getNextStartedActivity();
		while (installer != null && !"application/vnd.android.package-archive".equals(installer.getType()))
			installer = shadowOf(activity).getNextStartedActivity();
		assertNotNull(installer);
		for (int i = 0; i < 40 && !reported(12); i++)
			settle(50);
		// The completion report, type 12, must carry aid 7 directly after the type.
		assertTrue(AdServer.requests().toString(), AdServer.requests().stream().anyMatch(r -> r.contains("%22et%22%3A12%2C%22aid%22%3A7")));
	}
}

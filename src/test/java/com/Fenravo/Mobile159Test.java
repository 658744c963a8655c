/*
 * Drives the Mobile159 banner SDK against the local ad server, covering registration, the page
 * list, banner rotation, link clicks, the install rater, full-screen and list ads, and offline
 * start. The SDK keeps its state in static fields, so freshInstall resets them (some by
 * reflection), starts the server and builds a new activity before every test. closeWindows hides
 * every container and tears down every activity after it. banner() builds a container that records
 * handler message codes in messages and listener callbacks in events, asks for pid b1 and shows
 * it. firstBanner then waits for the container's first WebView. Requests are checked by the text
 * prefixes the server records.
 */
package com.Fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Waits.request;
import static host.Waits.settle;

import adserver.AdServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Mobile159Test {
	/**
	 * The app id every expected request carries.
	 */
	static final String APP = "m159-telbevik";
	/**
	 * Every activity built, including the extra ones of the list and offline tests, so
	 * closeWindows can destroy them all.
	 */
	final List<ActivityController<Activity>> controllers = new ArrayList<>();
	/**
	 * Containers to hide in closeWindows; the list-ad test adds its list container here too.
	 */
	final List<Mobile159adContainer> containers = new ArrayList<>();
	ActivityController<Activity> controller;
	Activity activity;
	/**
	 * Listener callbacks as "start", "change" or "stop" followed by the status, compared against
	 * the container's status constants.
	 */
	final List<String> events = new ArrayList<>();
	/**
	 * The what code of each message the container sends to its handle.
	 */
	final List<Integer> messages = new ArrayList<>();

	/** The SDK keeps its state in statics: each test starts as a first install would. */
	@Before
	public void freshInstall() throws Exception {
		AdServer.start();
		AdServer.clear();
		AdServer.mobile159Period = 1;
		
		// An empty MID makes the SDK register again, as on a first install; these fields are set
		// by reflection, unlike the ones below.
		setStatic(Data.class, "MID", "");
		setStatic(Data.class, "banner", null);
		// Refills the link retry count to 10 so retries spent by an earlier test do not carry
		// over.
		setStatic(Mobile159adContainer.class, "linkRetriesLeft", 10);
		setStatic(Utils.class, "connMgr", null);
		Mobile159adContainer.defaultBanner = null;
		Mobile159adContainer.finishView = false;
		Data.shutRate = Data.fullScreenAdShow = false;
		Data.mListAd = null;
		// reSetPages needs the new activity, so it comes after freshActivity.
		freshActivity();
		Data.getData(activity).reSetPages();
	}

	/** The windows go away with the test, which stops the banners' rotation. */
	@After
	public void closeWindows() {
		// Containers are hidden first, while their activities still exist; each activity then goes
		// through pause, stop and destroy in that order.
		for (Mobile159adContainer c : containers)
			c.onWindowVisibilityChanged(View.GONE);
		for (ActivityController<Activity> c : controllers)
			c.pause().stop().destroy();
	}

	void freshActivity() {
		// Only created here; banner() takes it to resumed and visible once the container is its
		// content.
		controller = Robolectric.buildActivity(Activity.class).create();
		controllers.add(controller);
		activity = controller.get();
	}

	/**
	 * Sets a static field whatever its access; a wrong name throws NoSuchFieldException and fails
	 * the test's setup.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The start of an ad request of this device for a page. */
	String getad(String pid, int pt) {
		// Ends with & so pt=1 cannot match a longer number; in these tests the banner asks with pt
		// 1, full-screen ads with 2 and list ads with 3.
		return "POST /Service/api/getad mid=" + Data.getData(activity).getMID() + "&app=" + APP + "&pid=" + pid + "&pt=" + pt + "&";
	}

	Mobile159adContainer banner() {
		Mobile159adContainer container = new Mobile159adContainer(activity, APP);
		containers.add(container);
		// The handler runs on the main looper, so messages are recorded only when that looper
		// runs.
		container.setHandle(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				messages.add(msg.what);
			}
		});
		container.setOnMobile159adListener(new Mobile159adContainer.OnMobile159adListener() {
			public void OnStart(int status) {
				events.add("start " + status);
			}

			public void OnChange(int status) {
				events.add("change " + status);
			}

			public void OnStop(int status) {
				events.add("stop " + status);
			}
		});
		// The ad is asked for before the view is attached; the start, resume, visible and focus
		// steps after setContentView are what bring the container onto a live window.
		container.getBamnnreAd("b1", Mobile159adContainer.setAnimation(0));
		activity.setContentView(container);
		controller.start().resume().visible().windowFocusChanged(true);
		return container;
	}

	/** Waits for the first banner, whose page then finishes loading. */
	WebView firstBanner(Mobile159adContainer container) throws Exception {
		// At most 100 rounds of settle(50) for the first child to become a WebView; reporting 100%
		// progress then tells the container the page has loaded.
		for (int i = 0; i < 100 && !(container.getChildAt(0) instanceof WebView); i++)
			settle(50);
		WebView web = (WebView) container.getChildAt(0);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return web;
	}

	@Test
	public void theBannerRegistersReadsThePagesAndRotatesItsAds() throws Exception {
		Mobile159adContainer container = banner();
		// Registration comes first: its body carries did= and ends with the app id.
		String getmid = request("POST /Service/api/getmid", 5000);
		assertTrue(getmid, getmid.contains("did=") && getmid.endsWith("&app=" + APP));
		WebView web = firstBanner(container);
		String mid = Data.getData(activity).getMID();
		assertFalse(mid.isEmpty());
		// The MID is also kept in Raymobile_PREF, which the offline test relies on when it clears
		// the static MID and starts again.
		assertEquals(mid, activity.getSharedPreferences("Raymobile_PREF", 0).getString("MID", ""));
		assertFalse(activity.getSharedPreferences("Raymobile_PREF", 0).getString("DefaultAD", "").isEmpty());
		assertNotNull(request("GET /m159/default.png", 10));
		assertNotNull(request("POST /Service/api/getallapppage mid=" + mid + "&app=" + APP, 10));
		assertNotNull(request(getad("b1", 1), 10));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Mobile159 banner"));
		assertEquals("101", container.myContent.id);
		assertEquals(List.of(4), messages);
		assertTrue(events.contains("change " + Mobile159adContainer.AD_ROTATE));

		// Up to 80 rounds of 50 ms for the WebView to load a url rather than data.
		for (int i = 0; i < 80 && shadowOf(web).getLastLoadedUrl() == null; i++)
			settle(50);
		assertEquals("http://www.adserver.example/m159/banner.html", shadowOf(web).getLastLoadedUrl());

		// destroy reports DESTROY_159 through OnStop.
		container.destroy();
		assertTrue(events.contains("stop " + Mobile159adContainer.DESTROY_159));
	}

	static final String M159 = "http://www.adserver.example/m159/";

	@Test
	public void aBannerClickPostsClickadAndEachLinkSchemeStartsItsIntent() throws Exception {
		Mobile159adContainer container = banner();
		WebView web = firstBanner(container);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String mid = Data.getData(activity).getMID();
		// Each row holds the link the page navigates to, the intent action, and the intent data.
		// The scheme prefix is stripped, call: becomes tel: and map: becomes geo:. video: gets
		// device and campaign parameters appended, with the hex MID written in decimal, e.g. a MID
		// of ff would appear as MID=255.
		String[][] links = { { "web:" + M159 + "landing.html", Intent.ACTION_VIEW, M159 + "landing.html" },
				{ "call:0212345678", Intent.ACTION_DIAL, "tel:0212345678" },
				{ "map:25.03,121.56", Intent.ACTION_VIEW, "geo:25.03,121.56" },
				{ "youtube:" + M159 + "clip", Intent.ACTION_VIEW, M159 + "clip" },
				{ "download:" + M159 + "game.apk", Intent.ACTION_VIEW, M159 + "game.apk" },
				{ "video:" + M159 + "wifi.mp4", Intent.ACTION_VIEW, M159 + "wifi.mp4?MID=" + Integer.parseInt(mid, 16)
						+ "&LG=0.0&LN=0.0&CAMPAIGNNO=101&APPID=" + APP + "&BPID=b1&W3G=" + Utils.internetProvider + "&CAID=-1" } };
		for (String[] link : links) {
			// Cleared for each link so each clickad request is matched to its own link.
			AdServer.clear();
			assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[2], intent.getDataString());
			assertNotNull(link[0], request("POST /Service/api/clickad mid=" + mid + "&adid=101&app=" + APP + "&pid=b1&", 2000));
		}
		// The last link, a plain video:, posts install=-1, unlike the tracked download in the next
		// test, which posts install=0.
		assertTrue(request("POST /Service/api/clickad", 0).endsWith("&install=-1"));
		assertTrue(events.contains("change " + Mobile159adContainer.AD_CLICK));
		// A bare http url is left to the WebView: the client returns false and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(web, M159 + "landing.html"));
	}

	@Test
	public void anInstallTrackedClickOpensTheRaterOnce() throws Exception {
		Mobile159adContainer container = banner();
		WebView web = firstBanner(container);
		WebViewClient client = shadowOf(web).getWebViewClient();
		for (int click = 0; click < 2; click++) {
			// The package name comes before clickToInstall: and the apk url after it; the package
			// is kept in Data.AppKeyName.
			client.shouldOverrideUrlLoading(web, "download:com.example.gameclickToInstall:" + M159 + "game.apk");
			assertEquals(M159 + "game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
			assertEquals("com.example.game", Data.AppKeyName);
			assertTrue(request("POST /Service/api/clickad", 2000).endsWith("&install=0"));
			// Idling runs the posted step that opens the rater, which happens only on the first
			// click.
			idle();
			Intent rater = shadowOf(activity).getNextStartedActivity();
			if (click == 0) {
				assertEquals(My159FullRater.class.getName(), rater.getComponent().getClassName());
				// The rater opens the market page of the tracked package and finishes at once.
				My159FullRater page = Robolectric.buildActivity(My159FullRater.class, rater).setup().get();
				assertEquals("market://details?id=com.example.game", shadowOf(page).getNextStartedActivity().getDataString());
				assertTrue(page.isFinishing());
			} else {
				// A second click on the same tracked package starts no rater.
				assertNull(rater);
			}
			// Cleared so the second pass's clickad is not matched to the first one's.
			AdServer.clear();
		}
	}

	/** An app's full-screen listener that notes each exit. */
	static FullScreenADListener exitsTo(final List<String> exits) {
		// Only exits are recorded; the load callbacks do nothing.
		return new FullScreenADListener() {
			public void onFullScreenAD_Exit() {
				exits.add("exit");
			}

			public void onFullScreenAD_Load(String url) {
			}

			public void onFullScreenAD_loadDataWithBaseURL(String b, String d, String m, String e, String h) {
			}
		};
	}

	@Test
	public void theFullScreenAdShowsWithItsExitButtonAndItsClickAndExitAreReported() throws Exception {
		Mobile159adContainer container = banner();
		firstBanner(container);
		List<String> exits = new ArrayList<>();
		AdServer.clear();
		// The _Activity variant takes the app's listener, so the ad's exit lands in exits.
		container.getFullScreenAd_Activity("f1", true, false, false, exitsTo(exits));
		assertNotNull(request(getad("f1", 2), 2000));
		settle(300);
		// The ad is a dialog, the latest one shown; its WebView is reached through the static
		// FullScreenAd.wv.
		FullScreenAd ad = (FullScreenAd) ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertTrue(shadowOf(FullScreenAd.wv).getLastLoadDataWithBaseURL().data.contains("Mobile159 full screen"));
		assertEquals(" X ", ad.exitbtn.getText().toString());
		assertNotNull(ad.exitbtn.getParent());
		// a plain link opens in the ad itself
		assertFalse(shadowOf(FullScreenAd.wv).getWebViewClient().shouldOverrideUrlLoading(FullScreenAd.wv, M159 + "landing.html"));
		assertTrue(ad.isShowing());
		// A web: link leaves the ad: it starts the landing intent, posts clickAd (capital A,
		// unlike the banner's clickad), closes the ad and calls the listener's exit.
		shadowOf(FullScreenAd.wv).getWebViewClient().shouldOverrideUrlLoading(FullScreenAd.wv, "web:" + M159 + "landing.html");
		idle();
		assertEquals(M159 + "landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNotNull(request("POST /Service/api/clickAd mid=", 2000));
		assertFalse(ad.isShowing());
		assertEquals(List.of("exit"), exits);

		AdServer.clear();
		container.getFullScreenAd("f1", true, false, false);
		assertNotNull(request(getad("f1", 2), 2000));
		settle(300);
		ad = (FullScreenAd) ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		long t = android.os.SystemClock.uptimeMillis();
		// An ACTION_UP touch on the exit button closes the ad and clears Data.fullScreenAdShow.
		ad.exitbtn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertFalse(ad.isShowing());
		assertFalse(Data.fullScreenAdShow);

		// closing by itself with the exit button shown: the button stays after the ad's 2 s
		container.getFullScreenAd("f1", true, true, false);
		assertNotNull(request(getad("f1", 2), 2000));
		settle(300);
		ad = (FullScreenAd) ShadowDialog.getLatestDialog();
		assertNotNull(ad.exitbtn.getParent());
		// 2.5 s is past the ad's 2 s, and with these flags it still shows.
		settle(2500);
		assertTrue(ad.isShowing());
		// a resource of the page that cannot be had ends the ad
		shadowOf(FullScreenAd.wv).getWebViewClient().onLoadResource(FullScreenAd.wv, "http://www.adserver.example:1/gone.png");
		// Up to 40 rounds of 50 ms for the failed load to close the dialog.
		for (int i = 0; i < 40 && ad.isShowing(); i++)
			settle(50);
		assertFalse(ad.isShowing());
	}

	@Test
	public void anErrorReplyToTheFullScreenAdEndsItAndTheBannerRotatesAgain() throws Exception {
		Mobile159adContainer container = banner();
		firstBanner(container);
		List<String> exits = new ArrayList<>();
		AdServer.clear();
		container.getFullScreenAd_Activity("unknown", true, false, false, exitsTo(exits));
		// The pid unknown draws the server's error reply; the ad then calls the listener's exit
		// without showing.
		assertNotNull(request(getad("unknown", 2), 2000));
		for (int i = 0; i < 40 && exits.isEmpty(); i++)
			settle(50);
		assertEquals(List.of("exit"), exits);
		assertFalse(Data.fullScreenAdShow);
		// With the full-screen ad over, the banner asks for b1 again within the 4 s wait.
		AdServer.clear();
		assertNotNull(request(getad("b1", 1), 4000));
	}

	@Test
	public void aListRowShowsAListAd() throws Exception {
		firstBanner(banner());
		AdListElement element = new AdListElement();
		element.setId(APP, "l1", Mobile159adContainer.setAnimation(3));
		assertFalse(element.isClickable());
		ActivityController<Activity> list = Robolectric.buildActivity(Activity.class).create();
		controllers.add(list);
		// A null convertView makes the element build a new row, which has to be in a resumed,
		// visible activity before it asks for l1.
		View row = element.getViewForListElement(LayoutInflater.from(list.get()), list.get(), null);
		list.get().setContentView(row);
		list.start().resume().visible().windowFocusChanged(true);
		AdServer.clear();
		assertNotNull(request(getad("l1", 3), 4000));
		settle(300);
		Mobile159listContainer ad = (Mobile159listContainer) ((ViewGroup) row).getChildAt(0);
		// Mobile159listContainer is a Mobile159adContainer, so it joins containers and is hidden
		// in closeWindows.
		containers.add(ad);
		WebView web = (WebView) ad.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Mobile159 list ad"));
		// Data.mListAd records the list ad with its pid.
		assertEquals("l1", Data.mListAd.get(0).get("pid"));
	}

	@Test
	public void offlineTheCachedImageShowsAndAnUnreachableServerStopsTheService() throws Exception {
		banner();
		// Once the page list is asked for, registration and the default image are in the
		// preferences.
		assertNotNull(request("POST /Service/api/getallapppage", 3000));
		// the next start finds the registration and the default image in the preferences
		setStatic(Data.class, "MID", "");
		setStatic(Data.class, "banner", null);
		Data.getData(activity).reSetPages();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the new banner reports NETWORK_CHECK and shows the cached default
		// image in an ImageView instead of a WebView.
		shadowOf(cm).setActiveNetworkInfo(null);
		events.clear();
		freshActivity();
		Mobile159adContainer offline = banner();
		for (int i = 0; i < 40 && offline.getChildCount() == 0; i++)
			settle(50);
		assertTrue(events.contains("change " + Mobile159adContainer.NETWORK_CHECK));
		ImageView cached = (ImageView) offline.getChildAt(0);
		assertNotNull(cached.getDrawable());

		// With the network back but the server down, the banner ends with SERVICE_STOP; up to 200
		// rounds of 50 ms are allowed for it.
		AdServer.stop();
		shadowOf(cm).setActiveNetworkInfo(network);
		events.clear();
		freshActivity();
		banner();
		for (int i = 0; i < 200 && !events.contains("stop " + Mobile159adContainer.SERVICE_STOP); i++)
			settle(50);
		assertTrue(events.toString(), events.contains("stop " + Mobile159adContainer.SERVICE_STOP));
	}
}

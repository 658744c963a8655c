/*
 * Drives the Hodo banner SDK against the local ad server. It covers the config fetch, banner
 * requests shown in two alternating web views, click and stay logs, the commands a page sends by
 * navigating to the command url, interstitials and video. HostWebView shadows the web views for
 * the whole class. freshInstall resets Parameter's statics and empties RequestCounter's private
 * request list. It also gives every media source a 1000 ms duration and builds a resumed activity,
 * so no test sees another's settings. banner() shows a HodoADView for APP and waits for its first
 * banner request; page() plays the page's side of the bridge.
 */
package com.alteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Waits.request;
import static host.Waits.settle;

import adserver.AdServer;
import host.HostWebView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.Parameter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class HodoTest {
	static final String APP = "hodo-telbevik";
	/**
	 * Command urls start with this; page() appends a command name and its |-separated arguments.
	 */
	static final String CMD = "hodoscheme://cmd.adserver.example/";
	/**
	 * Base of the banner, log, page and media urls the tests expect the config to point to.
	 */
	static final String HODO = "http://sdk.adserver.example/hodo_slave/";
	ActivityController<Activity> controller;
	Activity activity;
	/**
	 * Listener callbacks as "banner", "change" or "failed" followed by the message.
	 */
	final List<String> events = new ArrayList<>();

	/** The SDK keeps its settings in statics: each test starts as a first install would. */
	@Before
	public void freshInstall() throws Exception {
		AdServer.start();
		AdServer.clear();
		// Every source reports a 1000 ms duration and no preparation delay, so audio and video can
		// prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Parameter.getXMLDate = null;
		Parameter.bannerUrl = Parameter.vid = Parameter.recvLog = Parameter.stayLog = "";
		// xmlUrl goes back to the one-time config url, since the changeUrl command stores another.
		Parameter.xmlUrl = Parameter.onceAdXml;
		Parameter.isInter_Normal = Parameter.isAdActivity = Parameter.isUpload = false;
		// RequestCounter's request list is static and private, so it is emptied by reflection.
		Field requests = RequestCounter.class.getDeclaredField("requests");
		requests.setAccessible(true);
		((List<?>) requests.get(null)).clear();
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
	}

	HodoADView banner() throws Exception {
		HodoADView view = new HodoADView(activity, APP, 1);
		view.setHodoADListener(new HodoADListener() {
			public void onBannerChange() {
				events.add("change");
			}

			public void onFailed(String msg) {
				events.add("failed " + msg);
			}

			public void onGetBanner() {
				events.add("banner");
			}
		});
		activity.setContentView(view);
		// A banner.php request shows the config has loaded and its banner url is in use; 100 ms
		// more lets the reply be shown.
		assertNotNull(request("POST /hodo_slave/banner.php", 3000));
		settle(100);
		return view;
	}

	/** What the page does: it navigates to a command url. */
	static void page(BaseWebView web, String command) {
		// Hands the command url straight to the client, as the page's navigation would, then idles
		// the main looper so posted work such as dialogs runs.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, CMD + command);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastScript(BaseWebView web) {
		// The SDK answers the page by loading javascript: urls, so the last loaded url is its
		// latest reply.
		return shadowOf(web.webView).getLastLoadedUrl();
	}

	@Test
	public void initFetchesTheConfigRunsItsCommandsAndKeepsItsSettings() throws Exception {
		banner();
		// The config is posted to hodo_master with an empty vid, since a first install has none
		// yet.
		String config = request("POST /hodo_master/sendXml.php appid=" + APP + "&", 0);
		assertTrue(config, config.contains("&vid=&ostype=android&"));
		assertEquals(HODO + "banner.php", Parameter.bannerUrl);
		assertEquals(HODO + "click_recv.php", Parameter.recvLog);
		// The vid the server assigned starts with V and is stored in the hodo preferences, along
		// with the banner url and the fetch time.
		assertTrue(Parameter.vid.startsWith("V"));
		assertEquals(Parameter.vid, activity.getSharedPreferences("hodo", 0).getString("vid", ""));
		assertEquals(HODO + "banner.php", activity.getSharedPreferences("hodo", 0).getString("bannerUrl", ""));
		assertTrue(activity.getSharedPreferences("hodo", 0).getLong("getXMLDate", 0) > 0);
	}

	@Test
	public void theBannerPostsItsRequestShowsThePageAndSwapsOnBannerChange() throws Exception {
		HodoADView view = banner();
		String post = request("POST /hodo_slave/banner.php", 0);
		// The banner post carries the app, the vid from the config and the 320 by 50 size.
		assertTrue(post, post.contains("appid=" + APP + "&") && post.contains("&vid=" + Parameter.vid + "&")
				&& post.endsWith("&bannerWidth=320.0&bannerHeight=50.0"));
		assertEquals(List.of("banner"), events);
		assertEquals(1, view.currentBanner);
		assertEquals(View.VISIBLE, view.bannerOne.getVisibility());
		// Once shown, the banner page is told to start its change timer.
		assertEquals("javascript:hodo.startTimer(bannerChangeTime)", lastScript(view.bannerOne));
		assertTrue(shadowOf(view.bannerOne.webView).getLastLoadDataWithBaseURL().data.contains("Hodo banner"));

		AdServer.clear();
		// BannerChange asks for a new banner, which goes into bannerTwo while bannerOne hides;
		// currentBanner goes from 1 to 2.
		page(view.bannerOne, "BannerChange");
		assertNotNull(request("POST /hodo_slave/banner.php", 2000));
		settle(100);
		assertEquals(List.of("banner", "change"), events);
		assertEquals(2, view.currentBanner);
		assertEquals(View.VISIBLE, view.bannerTwo.getVisibility());
		assertEquals(View.INVISIBLE, view.bannerOne.getVisibility());

		// pause tells the showing banner to pause its timer, and while paused a BannerChange
		// leaves currentBanner at 2.
		view.pause();
		assertEquals("javascript:hodo.pauseTime()", lastScript(view.bannerTwo));
		page(view.bannerTwo, "BannerChange");
		assertEquals(2, view.currentBanner);
		view.resume();
		assertEquals("javascript:hodo.resumeTime()", lastScript(view.bannerTwo));

		// A load error passes its description to onFailed and hides the whole view.
		shadowOf(view.bannerTwo.webView).getWebViewClient().onReceivedError(view.bannerTwo.webView, -2, "offline", HODO);
		assertEquals("failed offline", events.get(events.size() - 1));
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void anUnknownAppGetsNoBanner() throws Exception {
		// An app id the server has no config for.
		HodoADView view = new HodoADView(activity, "nobody", 1);
		view.setHodoADListener(new HodoADListener() {
			public void onBannerChange() {
			}

			public void onFailed(String msg) {
				events.add("failed " + msg);
			}

			public void onGetBanner() {
				events.add("banner");
			}
		});
		// Up to 40 rounds of 50 ms for the first callback, which must be the only one.
		for (int i = 0; i < 40 && events.isEmpty(); i++)
			settle(50);
		assertEquals(List.of("failed config not loaded"), events);
	}

	@Test
	public void aClickIsLoggedAndTheReturnLogsTheStay() throws Exception {
		HodoADView view = banner();
		// setBannerType gives the ad id that the click below reports.
		page(view.bannerOne, "setBannerType|H101|1");
		long t = SystemClock.uptimeMillis();
		// A down and then an up 50 ms later make a tap; it stores the ad id in hodo_ck and posts a
		// click with staytime 0.
		view.bannerOne.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.bannerOne.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("H101", activity.getSharedPreferences("hodo_ck", 0).getString("adid", ""));
		String click = request("POST /hodo_slave/click_recv.php", 2000);
		assertTrue(click, click.startsWith("POST /hodo_slave/click_recv.php adid=H101&appid=" + APP + "&type=0&")
				&& click.contains("&vid=" + Parameter.vid + "&") && click.endsWith("&staytime=0"));

		// Over a second away, so the stay sent on resume has a nonzero staytime.
		Thread.sleep(1100);
		view.resume();
		// The stay log goes to ad_slave rather than hodo_slave, and the stored ad id is removed
		// afterward.
		String stay = request("POST /ad_slave/click_stay.php", 2000);
		assertTrue(stay, stay.startsWith("POST /ad_slave/click_stay.php adid=H101&appid=" + APP + "&type=0&")
				&& !stay.endsWith("&staytime=0"));
		for (int i = 0; i < 40 && activity.getSharedPreferences("hodo_ck", 0).contains("adid"); i++)
			settle(50);
		assertFalse(activity.getSharedPreferences("hodo_ck", 0).contains("adid"));
	}

	@Test
	public void pageCommandsDoWhatTheyName() throws Exception {
		HodoADView view = banner();
		BaseWebView web = view.bannerOne;
		// Arguments follow the command after |, and percent escapes are decoded, e.g.
		// hello%20there becomes "hello there" and %40 becomes @.
		page(web, "openURL|" + HODO + "landing.php");
		assertEquals(HODO + "landing.php", shadowOf(activity).getNextStartedActivity().getDataString());
		page(web, "phone|0212345678");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
		page(web, "sms|0911222333|hello%20there");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:0911222333", sms.getDataString());
		assertEquals("hello there", sms.getStringExtra("sms_body"));
		page(web, "email|ads%40example.com|Hi|Body");
		// The email command starts an intent that wraps the mail intent in EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		page(web, "alert|Title|Message");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(alert).getMessage().toString());
		// The alert's positive button dismisses it once the looper runs.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		page(web, "vibrate");
		assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

		// the device's shared storage has its download folder
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		// savePhoto downloads into download/ under shared storage and toasts the result; the wait
		// is up to 40 rounds of 50 ms, plus 200 ms for the toast.
		page(web, "savePhoto|" + HODO + "photo.png|hodo.png");
		File saved = new File(Environment.getExternalStorageDirectory(), "download/hodo.png");
		for (int i = 0; i < 40 && !saved.exists(); i++)
			settle(50);
		settle(200);
		assertTrue(saved.length() > 0);
		assertEquals("下載完成..\n路徑:/download/hodo.png", ShadowToast.getTextOfLatestToast());
		// A file the server lacks toasts the failure text instead.
		page(web, "savePhoto|" + HODO + "missing.png|missing.png");
		for (int i = 0; i < 40 && !ShadowToast.getTextOfLatestToast().equals("下載失敗..."); i++)
			settle(50);
		assertEquals("下載失敗...", ShadowToast.getTextOfLatestToast());

		page(web, "playAudio|" + HODO + "sound.mp3");
		// The player is private to the web view, so it is read by reflection.
		MediaPlayer audio = (MediaPlayer) field(web, "audioPlayer");
		assertTrue(audio.isPlaying());
		page(web, "pauseAudio");
		assertFalse(audio.isPlaying());
		page(web, "resumeAudio");
		assertTrue(audio.isPlaying());

		// setVid stores the vid in preferences, and getVid answers with it through a javascript
		// callback.
		page(web, "setVid|V42");
		assertEquals("V42", activity.getSharedPreferences("hodo", 0).getString("vid", ""));
		page(web, "getVid");
		assertEquals("javascript:hodo.getVidCallBackHandler('V42');", lastScript(web));
		page(web, "getDeviceSize");
		assertEquals("javascript:hodo.getDeviceSizeCallBackHandler('320,470');", lastScript(web));
		page(web, "getDeviceMacAddress");
		assertEquals("javascript:hodo.getDeviceMacAddressCallBackHandler('02:00:00:00:00:00');", lastScript(web));
		page(web, "getDeviceUDID");
		assertTrue(lastScript(web).startsWith("javascript:hodo.getDeviceUDIDCallBackHandler('"));
		// isHasApp answers Y or N for each package in order: the test app is installed, the other
		// is not.
		page(web, "isHasApp|" + activity.getPackageName() + "|com.example.none");
		assertEquals("javascript:hodo.isHasAppCallBackHandler('Y,N');", lastScript(web));
		page(web, "changeUrl|http://sdk.adserver.example/hodo_master/other.php");
		assertEquals("http://sdk.adserver.example/hodo_master/other.php", activity.getSharedPreferences("hodo", 0).getString("xmlUrl", ""));
		// setBannerType with type 0 sets the current ad id and an opaque black background.
		page(web, "setBannerType|H102|0");
		assertEquals("H102", Parameter.nowadid);
		assertEquals(0xFF000000, ((ColorDrawable) web.getBackground()).getColor());
		// disable and enable switch the whole view between GONE and VISIBLE.
		page(web, "disable");
		assertEquals(View.GONE, view.getVisibility());
		page(web, "enable");
		assertEquals(View.VISIBLE, view.getVisibility());
		// Two history entries let goBack and goForward each be called once.
		shadowOf(web.webView).pushEntryToHistory(HODO + "banner.php");
		shadowOf(web.webView).pushEntryToHistory(HODO + "landing.php");
		page(web, "goBack");
		page(web, "goForward");
		assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
		assertEquals(1, shadowOf(web.webView).getGoForwardInvocations());
	}

	/**
	 * Reads a declared field of the object's own class whatever its access; a field inherited from
	 * a superclass is not found this way.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void theInterstitialShowsCountsDownAndClosesOnSkip() throws Exception {
		HodoADView view = banner();
		// The xxtime query value becomes the quitSecond extra, e.g. xxtime=2 gives "2".
		view.bannerOne.openInterNormal(HODO + "inter.php?xxtime=2&size=full");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("quitSecond"));
		AdServer.clear();
		// Setting up the activity posts to the same inter.php url with the app id.
		InterActivity inter = Robolectric.buildActivity(InterActivity.class, open).setup().get();
		String post = request("POST /hodo_slave/inter.php?xxtime=2&size=full", 2000);
		assertTrue(post, post.contains("appid=" + APP));
		settle(100);
		assertEquals(inter.adView, inter.rootLayout.getChildAt(0));
		// The countdown text starts at quitSecond; when it ends the close icon takes its place, so
		// the test polls up to 80 rounds of 50 ms for the icon.
		assertEquals("2", inter.infoText.getText().toString());
		for (int i = 0; i < 80 && inter.iconView.getParent() == null; i++)
			settle(50);
		assertNull(inter.infoText.getParent());
		inter.iconView.performClick();
		assertTrue(inter.isFinishing());

		// A second interstitial from the same intent closes when its page sends closeAdView.
		InterActivity closing = Robolectric.buildActivity(InterActivity.class, open).setup().get();
		page(((HodoADView) closing.adView).bannerOne, "closeAdView");
		assertTrue(closing.isFinishing());
	}

	@Test
	public void theBannerVideoPlaysWithItsSpeakerAndClosesAtTheEnd() throws Exception {
		HodoADView view = banner();
		BaseWebView web = view.bannerOne;
		// openXmlVideoBanner hides the page behind a VideoView inside the banner; completion
		// removes the video and its button and shows the page again.
		page(web, "openXmlVideoBanner|" + HODO + "clip.mp4|0|0|mp4");
		VideoView video = web.videoView;
		assertEquals(View.GONE, web.webView.getVisibility());
		assertTrue(web.videoShowing);
		MediaPlayer player = new MediaPlayer();
		// The prepared and completion listeners are called directly with a new MediaPlayer, since
		// no real playback takes place.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		// The speaker starts off, and the sound button turns it on.
		assertFalse(web.speakerOn);
		web.soundButton.performClick();
		assertTrue(web.speakerOn);
		shadowOf(video).getOnCompletionListener().onCompletion(player);
		assertNull(web.videoView);
		assertNull(web.soundButton);
		assertEquals(View.VISIBLE, web.webView.getVisibility());

		// openVideoAdView starts ADActivity with type video; it sets Parameter.isAdActivity and
		// finishes when its full-screen video completes.
		page(web, "openVideoAdView|" + HODO + "clip.mp4");
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("video", play.getStringExtra("type"));
		ADActivity ad = Robolectric.buildActivity(ADActivity.class, play).setup().get();
		assertTrue(Parameter.isAdActivity);
		android.view.ViewGroup screen = (android.view.ViewGroup) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		VideoView full = (VideoView) screen.getChildAt(0);
		shadowOf(full).getOnCompletionListener().onCompletion(player);
		assertTrue(ad.isFinishing());
		// The xml variants pass type xml_video; openXmlWebVideo also passes the page in web_path,
		// which ADActivity loads in a BaseWebView as its root's first child.
		page(web, "openXmlVideoAdView|" + HODO + "clip.mp4|2|mp4");
		assertEquals("xml_video", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		page(web, "openXmlWebVideo|" + HODO + "landing.php|" + HODO + "clip.mp4|2|mp4");
		Intent webVideo = shadowOf(activity).getNextStartedActivity();
		assertEquals(HODO + "landing.php", webVideo.getStringExtra("web_path"));
		ADActivity both = Robolectric.buildActivity(ADActivity.class, webVideo).setup().get();
		android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) both.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(HODO + "landing.php", shadowOf(((BaseWebView) root.getChildAt(0)).webView).getLastLoadedUrl());
	}
}

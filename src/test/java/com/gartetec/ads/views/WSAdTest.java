/*
 * Drives the WS banner, rotator and full-screen ads against the local ad server. It covers banner
 * requests and refreshes, link clicks, landing and crazy pages, interstitials with preloaded
 * pages, and expandos. Each test resumes the shared AdRotator and builds a resumed activity, and
 * banner() shows a WSBannerAd and waits for its first request. Since each served banner is the
 * next on the server's list, clickAdOf keeps serving and tapping banners until one opens the
 * wanted display. It returns the started intent, from which show() or a controller builds the
 * WSAdActivity. Long waits advance the main looper's clock with idleFor instead of sleeping.
 */
package com.gartetec.ads.views;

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
import host.Touch;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartetec.ads.AdConfig;
import com.gartetec.ads.activities.WSAdActivity;
import com.gartetec.ads.adutils.AdRotator;
import com.gartetec.ads.adutils.InterstitialAdManager;
import com.gartetec.ads.types.WSBannerAd;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class WSAdTest {
	static final String WS = "http://ws.adserver.example/";
	Activity activity;

	@Before
	public void start() throws Exception {
		AdServer.start();
		AdServer.clear();
		// The rotator is a singleton that a shown full-screen ad pauses, so each test resumes it
		// first.
		AdRotator.getInstance().resume();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A banner whose first ad has been served and shown; a served ad is the next on the server's list. */
	WSBannerAd banner() throws Exception {
		WSBannerAd banner = new WSBannerAd(activity, "ws-telbevik");
		activity.setContentView(banner);
		// The space after the path keeps this prefix to the banner request alone.
		assertNotNull(request("POST /kernel/v1/banner ", 3000));
		settle(100);
		return banner;
	}

	/**
	 * The first WebView among the direct children, or null; nested views are not searched.
	 */
	static WebView web(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof WebView)
				return (WebView) parent.getChildAt(i);
		return null;
	}

	/** The page's own link, followed as a user's tap on the ad would. */
	static boolean follow(WebView page) {
		// Takes the first single-quoted href in the data loaded with loadDataWithBaseURL, and
		// fails if the page has none.
		Matcher link = Pattern.compile("href='([^']+)'").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
	}

	/**
	 * Serves banners until the one whose link opens the given display comes, and taps it; an
	 * interstitial opens once its preloaded page has loaded.
	 */
	Intent clickAdOf(String display) throws Exception {
		WSBannerAd banner = banner();
		// At most six banners are tried, each cleared and destroyed before the next, so a wanted
		// display further down the list fails the test.
		for (int i = 0; i < 6; i++) {
			assertTrue(follow(web(banner)));
			// An interstitial link preloads its page under the banner WebView's hash code, and its
			// activity starts only after that page reports 100% progress.
			InterstitialAdManager.AdEntry preloaded = InterstitialAdManager.getInstance().getAd(web(banner).hashCode());
			if (preloaded != null) {
				WebView page = web(preloaded.getWebView());
				shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
			}
			Intent open = shadowOf(activity).getNextStartedActivity();
			// Intents for other displays are passed over; null means nothing was started.
			if (open != null && display.equals(open.getStringExtra("display")))
				return open;
			AdServer.clear();
			banner.destroy();
			banner = banner();
		}
		throw new AssertionError("no " + display + " ad");
	}

	WSAdActivity show(Intent intent) {
		WSAdActivity ad = Robolectric.buildActivity(WSAdActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ad;
	}

	static View content(Activity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A touch at the middle of the view, delivered through its window as a finger's. */
	static void tap(Activity a, View v) {
		// 100 ms before and after, so layout and the tap's posted click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Touch.tap(a, v, 0.5f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The paused banner asks for nothing while the app stays away, and refreshes a minute after it resumes. */
	static void refreshWaitsForResume(WSBannerAd banner) throws Exception {
		AdServer.clear();
		// 130 s while paused brings no refresh request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
		assertNull(request("POST /kernel/v1/banner ", 0));
		banner.resume();
		// After resume, none has come at 59 s and one has come by 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNull(request("POST /kernel/v1/banner ", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(request("POST /kernel/v1/banner ", 0));
	}

	@Test
	public void theBannerPostsItsTargetingShowsThePageAndRetriesAFailedLoad() throws Exception {
		WSBannerAd banner = banner();
		String post = request("POST /kernel/v1/banner ", 0);
		// After the 23-character prefix the body is URL-safe base64 of the query; decoding it
		// gives the fields checked below.
		String params = new String(java.util.Base64.getUrlDecoder().decode(post.substring(23)), "UTF-8");
		assertTrue(params, params.startsWith("appid=ws-telbevik&is_lat=false&osv=1&mod=") && params.contains("&ver=1.2.3.5&")
				&& params.endsWith("&width=320&height=50"));
		WebView page = web(banner);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("/clicker?wsinfo="));
		assertEquals(View.VISIBLE, banner.getVisibility());

		AdServer.clear();
		// A load error hides the banner and asks again, and the next page makes it visible.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", AdConfig.BANNER_URL);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNotNull(request("POST /kernel/v1/banner ", 2000));
		settle(100);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// the refresh waits while the app is paused, and comes a minute after it resumes
		banner.pause();
		refreshWaitsForResume(banner);

		// so does the refresh of a page that loads while the app is paused
		settle(100);
		banner.pause();
		AdServer.clear();
		// Here both the error and its reload happen while paused, and the refresh after it still
		// waits for resume.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", AdConfig.BANNER_URL);
		assertNotNull(request("POST /kernel/v1/banner ", 2000));
		settle(100);
		assertEquals(View.VISIBLE, banner.getVisibility());
		refreshWaitsForResume(banner);
	}

	@Test
	public void aLinkGoesThroughTheRotatorOpensItsDisplayAndRecordsTheClick() throws Exception {
		Intent landing = clickAdOf("landing");
		// The click goes to the ad's clicker with the display and the url-encoded target.
		String click = request("POST /kernel/v1/w101/clicker", 2000);
		assertTrue(click, click.contains("display=landing&url=http%3A%2F%2Fws.adserver.example%2Fwsad%2Flanding.html"));
		// The landing intent targets WSAdActivity with the toolbar on and the banner view's
		// nonzero hash code.
		assertTrue(landing.getBooleanExtra("toolbar", false));
		assertEquals(WS + "wsad/landing.html", landing.getStringExtra("url"));
		assertTrue(landing.getIntExtra("hash_code", 0) != 0);
		assertEquals(WSAdActivity.class.getName(), landing.getComponent().getClassName());

		// a link whose query holds an encoded space is followed and recorded too
		AdServer.clear();
		// The banner is the content's first child, and its page is the first WebView inside it.
		WebView page = web((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		Matcher link = Pattern.compile("href='([^']+)'").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		// The link with &from=menu%20bar appended is still taken as the ad's link.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1) + "&from=menu%20bar"));
		assertNotNull(request("POST /kernel/v1/w101/clicker", 2000));
	}

	@Test
	public void theFullScreenAdsShowTheirPageToolbarAndCloseButtonAndCloseAfterTheirDuration() throws Exception {
		Intent landing = clickAdOf("landing");
		WSAdActivity ad = show(landing);
		// Showing a full-screen ad pauses the rotator.
		assertTrue(AdRotator.getInstance().isPaused());
		LandingPageView view = (LandingPageView) content(ad);
		WebView page = web(view);
		assertEquals(WS + "wsad/landing.html", shadowOf(page).getLastLoadedUrl());
		ToolBar bar = null;
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof ToolBar)
				bar = (ToolBar) view.getChildAt(i);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Two history entries and a finished page give back and forward something to act on; the
		// toolbar's buttons in order are back, forward, reload and close.
		shadowOf(page).pushEntryToHistory(WS + "wsad/landing.html");
		shadowOf(page).pushEntryToHistory(WS + "wsad/crazy.html");
		shadowOf(page).getWebViewClient().onPageFinished(page, WS + "wsad/crazy.html");
		bar.getChildAt(0).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		bar.getChildAt(1).performClick();
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		bar.getChildAt(2).performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());
		bar.getChildAt(3).performClick();
		assertTrue(ad.isFinishing());

		// A crazy display built by hand, with a close button, a transparent window and a 3000 ms
		// duration.
		Intent crazy = new Intent(activity, WSAdActivity.class).putExtra("display", "crazy").putExtra("url", WS + "wsad/crazy.html")
				.putExtra("close_button", true).putExtra("transparent", true).putExtra("duration", 3000);
		WSAdActivity crazyAd = show(crazy);
		WebView crazyPage = web((ViewGroup) content(crazyAd));
		shadowOf(crazyPage).getWebViewClient().onPageFinished(crazyPage, WS + "wsad/crazy.html");
		// It has not finished 2900 ms after the page finishes, and has finished by 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(crazyAd.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(crazyAd.isFinishing());
	}

	@Test
	public void theInterstitialPreloadsItsPageAndEachModeShowsAndCloses() throws Exception {
		Intent inter = clickAdOf("interstitial");
		int channel = inter.getIntExtra("hash_code", 0);
		// The manager holds the preloaded page under the intent's hash_code, and that page has
		// loaded the interstitial url.
		WebView preloaded = web(InterstitialAdManager.getInstance().getAd(channel).getWebView());
		assertEquals(WS + "wsad/inter.html", shadowOf(preloaded).getLastLoadedUrl());
		// a later page of the shown ad opens nothing more
		shadowOf(preloaded).getWebChromeClient().onProgressChanged(preloaded, 100);
		assertNull(shadowOf(activity).getNextStartedActivity());
		ActivityController<WSAdActivity> videoAd = Robolectric.buildActivity(WSAdActivity.class, inter).setup();
		WSAdActivity video = videoAd.get();
		InterstitialVideoView view = (InterstitialVideoView) content(video);
		// This interstitial is a video view whose preview image is fetched from the server.
		assertNotNull(request("GET /wsad/preview.png", 2000));
		settle(200);
		assertNotNull(view.previewImage.getDrawable());
		assertEquals(View.VISIBLE, view.getVisibility());
		MediaPlayer player = new MediaPlayer();
		shadowOf(view.videoView).getOnPreparedListener().onPrepared(player);
		// The video starts muted, and each sound button tap flips that.
		assertTrue(view.muted);
		tap(video, view.soundButton);
		assertFalse(view.muted);
		tap(video, view.soundButton);
		assertTrue(view.muted);
		// The button beside the sound button toggles full screen.
		tap(video, ((ViewGroup) view.soundButton.getParent()).getChildAt(1));
		assertTrue(view.fullScreen);
		// the device turns as the full screen asks, and back
		RuntimeEnvironment.setQualifiers("+land");
		videoAd.configurationChange();
		tap(video, ((ViewGroup) view.soundButton.getParent()).getChildAt(1));
		assertFalse(view.fullScreen);
		RuntimeEnvironment.setQualifiers("+port");
		videoAd.configurationChange();
		// a close in full screen returns to the normal layout, where the close button ends the ad
		tap(video, ((ViewGroup) view.soundButton.getParent()).getChildAt(1));
		view.getChildAt(1).performClick();
		assertFalse(view.fullScreen);
		// 600 ms for the layout to settle before the close button is tapped.
		settle(600);
		tap(video, view.getChildAt(1));
		assertTrue(video.isFinishing());

		// Modes 2 and 3 are shown from a bundle registered under hash code 7 + mode, e.g. 9 for
		// mode 2. Mode 2 gives a static view and mode 3 a big one, and each closes through its
		// second child.
		for (int mode = 2; mode <= 3; mode++) {
			Bundle ad = new Bundle();
			ad.putInt("mode", mode);
			ad.putString("url", WS + "wsad/inter.html");
			InterstitialAdManager.getInstance().showAd(activity, 7 + mode, ad);
			WSAdActivity shown = show(new Intent(activity, WSAdActivity.class).putExtra("display", "interstitial")
					.putExtra("mode", mode).putExtra("hash_code", 7 + mode).putExtra("appid", "ws-telbevik")
					.putExtra("impression_id", "I" + mode));
			View interstitial = content(shown);
			assertEquals(mode == 2 ? InterstitialStaticView.class : InterstitialBigView.class, interstitial.getClass());
			((ViewGroup) interstitial).getChildAt(1).performClick();
			assertTrue(shown.isFinishing());
		}
	}

	@Test
	public void theExpandosShowAtTheirEdgeToggleFullScreenAndClose() throws Exception {
		WSAdActivity bottom = show(clickAdOf("expando"));
		ExpandoView expando = (ExpandoView) content(bottom);
		// The bottom expando's window height is its expando height; the full screen button
		// switches it to 470 and back.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bottom.getWindow().getAttributes().gravity);
		assertEquals(expando.getExpandoHeight(), bottom.getWindow().getAttributes().height);
		assertEquals(180, expando.getExpandoHeight());
		expando.fullScreenButton.performClick();
		assertEquals(470, bottom.getWindow().getAttributes().height);
		expando.fullScreenButton.performClick();
		assertEquals(180, bottom.getWindow().getAttributes().height);
		expando.closeButton.performClick();
		assertTrue(bottom.isFinishing());

		ActivityController<WSAdActivity> topAd = Robolectric.buildActivity(WSAdActivity.class, clickAdOf("expando_video")).setup();
		WSAdActivity top = topAd.get();
		shadowOf(Looper.getMainLooper()).idle();
		CrazyVideoView video = (CrazyVideoView) content(top);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, top.getWindow().getAttributes().gravity);
		// The video expando sits at the top, 30 taller than the expando height.
		assertEquals(180 + 30, top.getWindow().getAttributes().height);
		// Tapping the video opens the landing page.
		video.videoView.performClick();
		assertEquals(WS + "wsad/landing.html", shadowOf(top).getNextStartedActivity().getDataString());
		video.closeButton.performClick();
		assertTrue(top.isFinishing());
		// Destroying the activity stops the video.
		topAd.pause().stop().destroy();
		assertEquals(ShadowVideoView.STOP, shadowOf(video.videoView).getCurrentVideoState());
	}
}

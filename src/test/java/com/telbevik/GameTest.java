/*
 * End-to-end tests of the guessing game ng1A2B and its ad bar, run on AppTestBase with HostWebView
 * standing in for WebView's shadow. Each test starts the app, drives it with clicks and window
 * taps, and reads its state mostly through ng1A2B's static fields. startGame swaps in a known
 * secret, so every guess has a predictable score. The ad tests check which bits the app sets in
 * receivedAdSlots and which requests AdServer recorded.
 */
package com.telbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import host.HostWebView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWebView.class)
public class GameTest extends AppTestBase {

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The secret is set after the start click and its idle, because starting a game picks its own.
	 * With "1234567890", a 4-digit game has the answer 1234 and a 5-digit game has 12345, as the
	 * scores below bear out.
	 */
	private void startGame(int startButton) {
		view(startButton).performClick();
		idle(100);
		ng1A2B.secretCode = "1234567890";
	}

	/**
	 * p1Retract submits the typed guess. Against 1234 this guess scores 4A0B.
	 */
	private void winAsPlayerOne() {
		type(ng1A2B.padView1, ng1A2B.padView2, ng1A2B.padView3, ng1A2B.padView4);
		tap(view(R.id.p1Retract));
	}

	@Test
	public void splashShowsTheIconThenOpensTheGameAndFinishes() {
		StartSplash splash = Robolectric.buildActivity(StartSplash.class).setup().get();
		ImageView iv = splash.findViewById(R.id.imageViewSplash);
		// The splash must show icon256, start nothing during the first 400 ms, and by 500 ms have
		// started ng1A2B and be finishing.
		assertEquals(R.drawable.icon256, shadowOf(iv.getDrawable()).getCreatedFromResId());
		idle(400);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idle(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ng1A2B.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void menuSettingsAreSavedAndComeBackOnTheNextStart() {
		startApp();
		assertEquals("4 digits", text(R.id.modeText));
		// Each click moves the mode one step, 4 → 5 → 6 → 4 digits, so the four clicks here leave
		// 5 digits to be saved.
		view(R.id.modeText).performClick();
		assertEquals("5 digits", text(R.id.modeText));
		view(R.id.modeText).performClick();
		assertEquals(6, ng1A2B.gameLevel);
		assertEquals(View.VISIBLE, view(R.id.menuDigit6).getVisibility());
		view(R.id.modeText).performClick();
		assertEquals(4, ng1A2B.gameLevel);
		assertEquals(View.GONE, view(R.id.menuDigit5).getVisibility());
		view(R.id.modeText).performClick();

		view(R.id.flagIcon).performClick();
		assertFalse(ng1A2B.hintEnabled);
		assertEquals(R.drawable.flag_off, shadowOf(((ImageView) view(R.id.flagIcon)).getDrawable()).getCreatedFromResId());
		assertTrue(ng1A2B.openingSound.isPlaying());
		view(R.id.soundIcon).performClick();
		assertFalse(ng1A2B.soundEnabled);
		assertFalse(ng1A2B.openingSound.isPlaying());
		view(R.id.vibrateIcon).performClick();
		assertFalse(ng1A2B.vibrateEnabled);

		// A tap at 80% of the name image's width turns hard mode on and a tap at 20% turns it off.
		// The last tap leaves it on before the restart.
		tapAt(ng1A2B.appNameImage, 0.8f);
		assertTrue(ng1A2B.hardMode);
		assertEquals(R.drawable.appnamebc, shadowOf(ng1A2B.appNameImage.getDrawable()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.DifferentTelbeVik), ShadowToast.getTextOfLatestToast());
		tapAt(ng1A2B.appNameImage, 0.2f);
		assertFalse(ng1A2B.hardMode);
		tapAt(ng1A2B.appNameImage, 0.8f);

		// These fields are set to values opposite to the saved ones: gameLevel 4 instead of 5, and
		// hint and vibrate on. The asserts after the restart then prove the values came back from
		// saved settings and were not simply left in the static fields.
		ng1A2B.gameLevel = 4;
		ng1A2B.hintEnabled = ng1A2B.vibrateEnabled = ng1A2B.hardMode = true;
		restartApp();
		assertEquals(5, ng1A2B.gameLevel);
		assertEquals("5 digits", text(R.id.modeText));
		assertFalse(ng1A2B.hintEnabled);
		assertFalse(ng1A2B.soundEnabled);
		assertFalse(ng1A2B.openingSound.isPlaying());
		assertFalse(ng1A2B.vibrateEnabled);
		assertTrue(ng1A2B.hardMode);
		assertEquals(R.drawable.appnamebc, shadowOf(ng1A2B.appNameImage.getDrawable()).getCreatedFromResId());

		// Turning sound back on starts the opening sound again.
		view(R.id.soundIcon).performClick();
		assertTrue(ng1A2B.openingSound.isPlaying());
	}

	@Test
	public void playerOneGuessesAreScoredIntoTheHistoryUntilTheWin() {
		startApp();
		startGame(R.id.start1P);
		assertFalse(ng1A2B.mainMenuLayout.isShown());
		type(ng1A2B.padView5, ng1A2B.padView6, ng1A2B.p1Button7, ng1A2B.p1Button8);
		assertEquals("5678", ng1A2B.p1InputText.getText().toString());
		// A fifth digit is ignored in a 4-digit game. p1Down removes the last digit, so 5678
		// becomes 567; the first 0 makes 5670 and the second 0 leaves it unchanged.
		tap(ng1A2B.p1Button9);
		assertEquals("5678", ng1A2B.p1InputText.getText().toString());
		tap(view(R.id.p1Down));
		type(ng1A2B.p1Button0, ng1A2B.p1Button0);
		assertEquals("5670", ng1A2B.p1InputText.getText().toString());
		tap(view(R.id.p1Retract));
		type(ng1A2B.padView2, ng1A2B.padView1, ng1A2B.padView4, ng1A2B.padView3);
		tap(view(R.id.p1Retract));
		// Each history line is the guess, two spaces and the score. Against 1234, the guess 5670
		// shares no digits and scores 0A0B, while 2143 has all four digits out of place and scores
		// 0A4B.
		assertEquals("5670  0A0B\n2143  0A4B\n", ng1A2B.p1InputView.getText().toString());
		assertEquals("0A4B", ng1A2B.p1Label.getText().toString());
		assertEquals(View.INVISIBLE, ng1A2B.winDialogLayout.getVisibility());

		winAsPlayerOne();
		// The winning guess is the third history line, which matches the "3 guesses" in the
		// message.
		assertEquals("1234  4A0B", ng1A2B.p1InputView.getText().toString().split("\n")[2]);
		assertTrue(ng1A2B.dialogOpen);
		assertEquals(View.VISIBLE, ng1A2B.winDialogLayout.getVisibility());
		assertEquals(View.INVISIBLE, ng1A2B.gestureOverlay.getVisibility());
		assertEquals("Player 1 wins with 3 guesses!", text(R.id.winMessage));
		// While the win dialog is open, pad taps do not reach the input.
		tap(ng1A2B.padView1);
		assertEquals("", ng1A2B.p1InputText.getText().toString());
	}

	@Test
	public void longerSecretsNeedLongerGuesses() {
		startApp();
		view(R.id.modeText).performClick();
		startGame(R.id.start1P);
		// In a 5-digit game a 4-digit guess is not recorded. 1234 → p1Down → 123 → 12356, which
		// scores against 12345 as 1, 2 and 3 in place (3A) and 5 out of place (1B).
		type(ng1A2B.padView1, ng1A2B.padView2, ng1A2B.padView3, ng1A2B.padView4);
		tap(view(R.id.p1Retract));
		assertEquals("", ng1A2B.p1InputView.getText().toString());
		tap(view(R.id.p1Down));
		type(ng1A2B.padView5, ng1A2B.padView6);
		tap(view(R.id.p1Retract));
		assertEquals("12356  3A1B\n", ng1A2B.p1InputView.getText().toString());
	}

	@Test
	public void theTimeBarDrainsAndTheHintToastComesAtThreeFifths() throws Exception {
		startApp();
		startGame(R.id.start1P);
		// The bar starts at 100 and loses one point per elapsed second. Setting elapsedSeconds to
		// 59 makes the next tick reach 60, which brings the ClickAdForHint toast.
		assertEquals(100, activity.elapsedTimeBar.getProgress());
		waitTicks(1);
		assertTrue(ng1A2B.elapsedSeconds >= 1);
		assertEquals(100 - ng1A2B.elapsedSeconds, activity.elapsedTimeBar.getProgress());
		assertNull(ShadowToast.getTextOfLatestToast());
		ng1A2B.elapsedSeconds = 59;
		waitTicks(1);
		assertEquals(activity.getString(R.string.ClickAdForHint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playerTwoPlaysOnItsOwnFlippedSideWhichTheMenuHides() throws Exception {
		startApp();
		startGame(R.id.start2P);
		View p2Area = view(R.id.p2Area);
		assertEquals(View.VISIBLE, p2Area.getVisibility());
		// Player 2's history carries a RotateAnimation, which is how its side appears flipped.
		assertTrue(ng1A2B.p2InputView.getAnimation() instanceof RotateAnimation);
		type(ng1A2B.padView5, ng1A2B.padView6, ng1A2B.p1Button7, ng1A2B.p1Button8);
		tap(view(R.id.p1Retract));
		// Player 2 types 1235, p2Down drops the 5 and 4 completes 1234. The p1 input stays empty,
		// so these keys never reach player 1.
		type(ng1A2B.p2Button1, ng1A2B.p2Button2, ng1A2B.p2Button3, ng1A2B.p2Button5);
		tap(view(R.id.p2Down));
		tap(ng1A2B.p2Button4);
		assertEquals("", ng1A2B.p1InputText.getText().toString());
		tap(view(R.id.p2Retract));
		assertEquals("1234  4A0B\n", ng1A2B.p2InputView.getText().toString());
		assertEquals("Player 2 wins with 1 guesses!", text(R.id.winMessage));
		// guessCount counts the guesses of both players: player 1's 5678 and player 2's 1234.
		assertEquals(2, ng1A2B.guessCount);

		view(R.id.stopButton).performClick();
		assertTrue(ng1A2B.mainMenuLayout.isShown());
		assertFalse(ng1A2B.dialogOpen);
		assertEquals(View.VISIBLE, ng1A2B.gestureOverlay.getVisibility());
		waitTicks(1);
		// Stopping shows the menu at once, but the player 2 area is hidden only on the next tick.
		assertEquals(View.INVISIBLE, p2Area.getVisibility());
	}

	@Test
	public void aNewGameFromTheWinDialogCostsTenCreditsUnlessTheHintIsOn() {
		startApp();
		startGame(R.id.start1P);
		winAsPlayerOne();
		view(R.id.newGameButton).performClick();
		// One new game costs 10 credits, so 50 becomes 40. The new value is also written to the
		// "settings" preferences.
		assertEquals(40, ng1A2B.p2PlayableCount);
		assertEquals("Credits: 40", text(R.id.p2CountLabel));
		assertEquals(40, activity.getSharedPreferences("settings", 0).getInt("p2PlayableCount", 0));
		assertFalse(ng1A2B.dialogOpen);
		assertEquals(View.INVISIBLE, ng1A2B.winDialogLayout.getVisibility());
		assertEquals(0, ng1A2B.guessCount);
		assertEquals("", ng1A2B.p1InputView.getText().toString());

		// A new game picks a new secret, so it is set again before each win.
		ng1A2B.secretCode = "1234567890";
		winAsPlayerOne();
		ng1A2B.p2PlayableCount = 5;
		view(R.id.newGameButton).performClick();
		// With only 5 credits no game starts: the count stays at 5, guessCount keeps the last
		// game's 1, and the p2CountDialog alert appears instead.
		assertEquals(5, ng1A2B.p2PlayableCount);
		assertEquals(1, ng1A2B.guessCount);
		AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.p2CountDialog), shadowOf(credits).getMessage().toString());
		credits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ng1A2B.secretCode = "1234567890";
		winAsPlayerOne();
		ng1A2B.hintOn = true;
		view(R.id.newGameButton).performClick();
		// With hintOn set, the new game starts (guessCount back to 0) and the 5 credits are left
		// untouched.
		assertEquals(5, ng1A2B.p2PlayableCount);
		assertEquals(0, ng1A2B.guessCount);
	}

	@Test
	public void theCreditsToastShowsWholeGamesLeft() {
		startApp();
		ng1A2B.p2PlayableCount = 45;
		view(R.id.p2CountLabel).performClick();
		// At 10 credits per game, 45 credits give 4 whole games; integer division drops the
		// remainder.
		assertEquals("Games left: 4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHintToastsOnceAndTheLongPressEnlargesTheHistory() {
		startApp();
		startGame(R.id.start1P);
		int normal = ng1A2B.p1InputView.getHeight();
		// Before the hint is on, a long press does not change the history's height.
		ng1A2B.p1InputView.performLongClick();
		idle(100);
		assertEquals(normal, ng1A2B.p1InputView.getHeight());

		ng1A2B.hintOn = true;
		tap(ng1A2B.p1InputView);
		assertEquals(activity.getString(R.string.p1LongClickHint), ShadowToast.getTextOfLatestToast());
		tap(ng1A2B.p1InputView);
		// Only one toast was ever shown, so the second tap does not repeat the hint.
		assertEquals(1, ShadowToast.shownToastCount());
		ng1A2B.p1InputView.performLongClick();
		idle(100);
		// Each long press toggles between the enlarged and the normal height.
		assertTrue(ng1A2B.p1InputView.getHeight() > normal);
		ng1A2B.p1InputView.performLongClick();
		idle(100);
		assertEquals(normal, ng1A2B.p1InputView.getHeight());
	}

	@Test
	public void theDebugLongPressShowsTheSecretWith5907OrWithLogging() {
		startApp();
		startGame(R.id.start1P);
		ng1A2B.aboutButton.performLongClick();
		// The long press shows nothing until 5907 has been typed into player 1's input.
		assertNull(ShadowToast.getTextOfLatestToast());
		type(ng1A2B.padView5, ng1A2B.p1Button9, ng1A2B.p1Button0, ng1A2B.p1Button7);
		ng1A2B.aboutButton.performLongClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast must hold the 4-digit secret as "0 ~ 1234" followed by a device-model line.
		assertTrue(toast, toast.matches("(?s).*: [01]{2}-[01]{4}-[01]{4} \\] : 0 ~ 1234 \nDevice Model : \\[.*"));
		ng1A2B.logEnabled = true;
		tap(view(R.id.p1Down));
		// With logEnabled, the toast still appears after p1Down has cut the input to 590. It now
		// ends at the secret line.
		ng1A2B.aboutButton.performLongClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" ~ 1234 \n"));
	}

	@Test
	public void theAdBarFillsItsSlotsRotatesThemAndCountsDownToClickableAds() throws Exception {
		startApp();
		assertEquals(ng1A2B.adMobBanner, activity.adMobLayout.getChildAt(0));
		assertEquals(ng1A2B.vpadnBanner, activity.vpadnLayout.getChildAt(0));
		assertEquals(ng1A2B.youmiBanner, activity.youmiLayout.getChildAt(0));
		assertEquals(activity.getString(R.string.houseAdUrl), shadowOf((WebView) activity.webViewLayout.getChildAt(0)).getLastLoadedUrl());
		assertTrue(AdServer.requests().contains("GET /ad.html"));
		// Masking with 0x10B requires all four bits 0x1, 0x2, 0x8 and 0x100 to be set once the app
		// has started.
		assertEquals(0x10B, ng1A2B.receivedAdSlots & 0x10B);
		assertEquals("5", ng1A2B.adsClickableCountText.getText().toString());

		waitTicks(1);
		assertEquals(1, ng1A2B.currentAdSlot);
		assertEquals(View.VISIBLE, activity.adMobLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.vpadnLayout.getVisibility());
		// After one tick the bar shows slot 1, the adMob layout, with a 20000 ms rotation limit.
		// The countdown is still running, so a click on the ad does not turn the hint on.
		assertEquals(20000, ng1A2B.elapseLimitMs);
		assertTrue(ng1A2B.adCountdownSeconds > 0);
		assertEquals(Integer.toString(ng1A2B.adCountdownSeconds), ng1A2B.adsClickableCountText.getText().toString());
		ng1A2B.adMobBanner.performClick();
		assertFalse(ng1A2B.hintOn);

		// Moving the elapsed offset up to the limit makes the next tick rotate to slot 2, the
		// vpadn layout.
		ng1A2B.elapsedOffsetMs = 20000;
		waitTicks(1);
		assertEquals(2, ng1A2B.currentAdSlot);
		assertEquals(View.VISIBLE, activity.vpadnLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.adMobLayout.getVisibility());

		while (ng1A2B.adCountdownSeconds > 0)
			waitTicks(1);
		// Once the countdown reaches 0, the clickable image and hint text appear and a click on
		// the ad turns the hint on.
		assertEquals(R.drawable.adclickable, shadowOf(ng1A2B.adsClickableImage.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, ng1A2B.adsClickableHintText.getVisibility());
		ng1A2B.adMobBanner.performClick();
		assertTrue(ng1A2B.hintOn);

		// back in the menu, the countdown starts again as at the start
		ng1A2B.hintOn = false;
		startGame(R.id.start1P);
		view(R.id.stopButton).performClick();
		// Starting and stopping a game clears the clickable image and resets the countdown to 5,
		// so a click once more gives no hint.
		assertNull(ng1A2B.adsClickableImage.getDrawable());
		assertEquals(View.INVISIBLE, ng1A2B.adsClickableHintText.getVisibility());
		assertEquals("5", ng1A2B.adsClickableCountText.getText().toString());
		ng1A2B.adMobBanner.performClick();
		assertFalse(ng1A2B.hintOn);
	}

	@Test
	public void exitAsksThenShowsTheInterstitialsAndFinishesAfterTheDelay() throws Exception {
		startApp();
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(200);
		// Choosing the negative button keeps the app running.
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		int dialogs = ShadowDialog.getShownDialogs().size();
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// Confirming the exit opens two more dialogs, the interstitials. The app must still be
		// running about 2.6 s later and be finishing by about 6.3 s.
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
		assertFalse(ng1A2B.vpadnInterstitial.isReady());
		Thread.sleep(2500);
		idle(100);
		assertFalse(activity.isFinishing());
		Thread.sleep(3700);
		idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMobile159BannerFillsSlot0x40() throws Exception {
		// Clearing the server's request log first means the request asserts see only this test's
		// traffic.
		AdServer.clear();
		startApp();
		assertEquals(ng1A2B.mobile159Container, activity.mobile159Layout.getChildAt(0));
		// The banner loads on other threads, so the test polls until bit 0x40 is set and the
		// container holds a WebView.
		waitUntil(() -> (ng1A2B.receivedAdSlots & 0x40) != 0 && ng1A2B.mobile159Container.getChildAt(0) instanceof WebView);
		assertEquals(0x40, ng1A2B.receivedAdSlots & 0x40);
		assertTrue(AdServer.requests().toString(), AdServer.requests().stream()
				.anyMatch(r -> r.startsWith("POST /Service/api/getad ") && r.contains("&app=m159-telbevik&pid=b1&pt=1&")));
		assertTrue(ng1A2B.mobile159Container.getChildAt(0) instanceof WebView);
	}

	@Test
	public void theHodoBannerFillsSlot0x80() throws Exception {
		AdServer.clear();
		startApp();
		assertEquals(ng1A2B.hodoAdView, activity.hodoLayout.getChildAt(0));
		// Polls until the Hodo banner sets bit 0x80, then checks that its banner request carried
		// the app id.
		waitUntil(() -> (ng1A2B.receivedAdSlots & 0x80) != 0);
		assertEquals(0x80, ng1A2B.receivedAdSlots & 0x80);
		assertTrue(AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /hodo_slave/banner.php appid=hodo-telbevik&")));

		// the network fails under the banner: its slot leaves the rotation
		WebView banner = (WebView) ((ViewGroup) ng1A2B.hodoAdView.getChildAt(1)).getChildAt(0);
		shadowOf(banner).getWebViewClient().onReceivedError(banner, -2, "offline", "http://sdk.adserver.example/");
		assertEquals(View.GONE, ng1A2B.hodoAdView.getVisibility());
		assertEquals(0, ng1A2B.receivedAdSlots & 0x80);
		ng1A2B.currentAdSlot = 0x40;
		// Pointing the rotation at 0x40 and moving the elapsed offset to the limit forces a
		// rotation on the next tick, which must not land on the removed 0x80 slot.
		ng1A2B.elapsedOffsetMs = ng1A2B.elapseLimitMs;
		waitTicks(1);
		assertTrue(ng1A2B.currentAdSlot != 0x80);
	}

	@Test
	public void theWSBannerFillsSlot0x4() throws Exception {
		AdServer.clear();
		startApp();
		assertEquals(ng1A2B.wsAdBanner, activity.wsAdLayout.getChildAt(0));
		// Polls until bit 4 is set, then checks that a banner request was posted to the kernel
		// path.
		waitUntil(() -> (ng1A2B.receivedAdSlots & 4) != 0);
		assertEquals(4, ng1A2B.receivedAdSlots & 4);
		assertTrue(AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /kernel/v1/banner ")));
	}

	@Test
	public void theIxmebexBannerFillsSlot0x200() throws Exception {
		AdServer.clear();
		startApp();
		assertEquals(ng1A2B.ixmebexBanner, activity.adBannerLayout.getChildAt(0));
		// Polls until an event post arrives, then checks the ad request's aid and that the banner
		// has been given a height over 20.
		waitUntil(() -> AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/event ")));
		assertTrue(AdServer.requests().stream().anyMatch(r -> r.startsWith("POST /sdk/ad ") && r.contains("&aid=ban-telbevik&")));
		assertTrue(ng1A2B.ixmebexBanner.getHeight() > 20);
		ng1A2B.elapsedOffsetMs = ng1A2B.elapseLimitMs;
		// The 0x200 bit is checked only after one forced rotation tick.
		waitTicks(1);
		assertEquals(0x200, ng1A2B.receivedAdSlots & 0x200);
	}
}

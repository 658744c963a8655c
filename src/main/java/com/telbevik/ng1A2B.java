/*
 * Runs the 1A2B number-guessing game and its ad bar, with almost all state kept in static fields
 * that the many listener classes reach through the instance passed to them. onCreate reads
 * resource flags and saved settings, binds views and listeners, builds the ad providers picked by
 * adFeatureMask, shows the menu, and starts a thread that posts TickRunnable to the UI thread
 * every second. A game flows from startNewGame through digitPressed and downPressed to
 * retractPressed, which scores the guess and may open the win dialog. Settings persist in the
 * "settings" preferences through saveSettings.
 */
package com.telbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Fenravo.Mobile159adContainer;
import com.alteto.HodoADView;
import com.gartetec.ads.types.BannerAd;
import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.ads.AdBanner;
import com.ixmebex.sdk.adsListener.AdBannerListener;
import com.gartetec.ads.types.WSBannerAd;
import com.alteto.listener.HodoADListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnAdSize;
import com.vpadn.ads.VpadnBanner;
import com.vpadn.ads.VpadnInterstitialAd;

import net.youmi.android.banner.AdViewListener;
import net.youmi.android.spot.SpotManager;

import java.net.URI;
import java.util.List;
import java.util.Random;

/**
 * The game's main activity: the menu with its settings, the 1A2B game for one or two players, the
 * win dialog and the ad bar, whose slots TickRunnable rotates once a second.
 */
public class ng1A2B extends Activity implements View.OnClickListener {
	/**
	 * Static, so they outlive one activity instance; every onCreate assigns them again.
	 */
	static TextView p1InputText, p2InputText, p1InputView, p2InputView, p1Label, p2Label;
	static View p1Box, p2Box;
	static View p1Button0, p1Button7, p1Button8, p1Button9;
	static View p2Button0, p2Button1, p2Button2, p2Button3, p2Button4, p2Button5, p2Button6,
			p2Button7, p2Button8, p2Button9;
	static View padView1, padView2, padView3, padView4, padView5, padView6;
	static ImageView appNameImage, adsClickableImage;
	static View logoImage;
	static TextView adsClickableCountText, adsClickableHintText;
	static View mainMenuLayout, grbLayout, darkLayout, winDialogLayout, messagesLayout,
			paButtonLayout, mmButtonLayout, gestureOverlay;
	static Button aboutButton;

	static MediaPlayer buttonSound1, buttonSound2, openingSound;
	/**
	 * The number of secret digits. It is copied into codeLength when a game starts, and menu
	 * placeholders 5 and 6 appear for levels of 5 and 6.
	 */
	static int gameLevel = 4;
	static boolean hintEnabled, soundEnabled, vibrateEnabled, hardMode;
	static int p2PlayableCount;
	static String versionName;
	static boolean hintOn, dialogOpen, gameOverFlag, logEnabled;
	/**
	 * Holds all ten digits; only the first codeLength of them form the secret. Until startNewGame
	 * shuffles it, it is the digits in order.
	 */
	static String secretCode = "0123456789";
	static int codeLength = 4, guessCount;
	static String countryTag;
	static int normalInputHeight;
	static float normalInputTextSize;
	static int maxTimeSeconds, elapsedSeconds;
	static int adCountdownSeconds;
	static long startTimeMillis;
	static boolean menuVisible;
	static int appNameSpinCounter, grbLayoutShownMs;
	static boolean activityFinishing;
	static int orientation;
	static boolean gameFlagG, elapseInterrupted;
	/**
	 * adFeatureMask picks providers by bit, as createAds shows: 1 AdMob, 2 Vpadn, 4 WS, 8 Youmi,
	 * 0x40 Mobile159, 0x80 Hodo, 0x100 web view, 0x200 ixmebex. receivedAdSlots uses the same bits
	 * for banners that have arrived, and currentAdSlot starts at 512, which is 0x200.
	 */
	static int adFeatureMask, receivedAdSlots, currentAdSlot, webViewFlags;
	/**
	 * elapsedOffsetMs grows by 1000 per tick of the background thread and is reset to 0 in
	 * onCreate.
	 */
	static int elapsedOffsetMs, elapseLimitMs;
	static boolean spotAdsEnabled, vpadnEnabled;
	static AdView adMobBanner;
	static VpadnBanner vpadnBanner;
	static net.youmi.android.banner.AdView youmiBanner;
	static Mobile159adContainer mobile159Container;
	static HodoADView hodoAdView;
	static WSBannerAd wsAdBanner;
	static AdBanner ixmebexBanner;
	static View cynoMexLayout;
	static InterstitialAd interstitialAd;
	static VpadnInterstitialAd vpadnInterstitial;

	ProgressBar elapsedTimeBar;
	Thread elapseThread;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	ViewGroup adMobLayout, vpadnLayout, wsAdLayout, youmiLayout, cynoMexLayoutHolder,
			mobile159Layout, hodoLayout, webViewLayout, adBannerLayout;

	private SharedPreferences settings;
	private View gameLayout, p2Area, menuDigit5, menuDigit6;
	private TextView modeText, p2CountLabel, winMessage;
	private ImageView flagIcon, soundIcon, vibrateIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The country code is passed to both Vpadn constructors.
		countryTag = getResources().getConfiguration().locale.getCountry();

		Resources res = getResources();
		// These are read before createAds, which depends on adFeatureMask, spotAdsEnabled and
		// vpadnEnabled.
		adFeatureMask = res.getInteger(R.integer.adFeatureMask);
		maxTimeSeconds = res.getInteger(R.integer.maxTimeSeconds);
		spotAdsEnabled = res.getBoolean(R.bool.spotAdsEnabled);
		vpadnEnabled = res.getBoolean(R.bool.vpadnEnabled);
		logEnabled = res.getBoolean(R.bool.logEnabled);

		settings = getSharedPreferences("settings", MODE_PRIVATE);
		gameLevel = settings.getInt("gameLevel", 4);
		hintEnabled = settings.getBoolean("hintEnabled", true);
		soundEnabled = settings.getBoolean("soundEnabled", true);
		vibrateEnabled = settings.getBoolean("vibrateEnabled", true);
		// When no count was ever saved, the starting count comes from a resource rather than a
		// literal.
		p2PlayableCount = settings.getInt("p2PlayableCount", res.getInteger(R.integer.initialPlayableCount));
		hardMode = settings.getBoolean("hardMode", false);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands in when the package lookup fails.
			versionName = "";
		}

		// Statics survive from one activity instance to the next within the process, so per-run
		// state is reset here.
		hintOn = false;
		dialogOpen = false;
		receivedAdSlots = 0;
		// the first tick shows the first banner that has arrived, later ones rotate: the rotation
		// steps on from the last slot to the first
		currentAdSlot = 512;
		webViewFlags = 0;
		elapsedOffsetMs = 0;
		elapseLimitMs = 0;

		p1InputText = findViewById(R.id.p1InputText);
		p2InputText = findViewById(R.id.p2InputText);
		p1InputView = findViewById(R.id.p1InputView);
		p2InputView = findViewById(R.id.p2InputView);
		p1Box = findViewById(R.id.p1Box);
		p2Box = findViewById(R.id.p2Box);
		p1Label = findViewById(R.id.p1Label);
		p2Label = findViewById(R.id.p2Label);
		p1Button0 = findViewById(R.id.p1Button0);
		p1Button7 = findViewById(R.id.p1Button7);
		p1Button8 = findViewById(R.id.p1Button8);
		p1Button9 = findViewById(R.id.p1Button9);
		padView1 = findViewById(R.id.padView1);
		padView2 = findViewById(R.id.padView2);
		padView3 = findViewById(R.id.padView3);
		padView4 = findViewById(R.id.padView4);
		padView5 = findViewById(R.id.padView5);
		padView6 = findViewById(R.id.padView6);
		p2Button0 = findViewById(R.id.p2Button0);
		p2Button1 = findViewById(R.id.p2Button1);
		p2Button2 = findViewById(R.id.p2Button2);
		p2Button3 = findViewById(R.id.p2Button3);
		p2Button4 = findViewById(R.id.p2Button4);
		p2Button5 = findViewById(R.id.p2Button5);
		p2Button6 = findViewById(R.id.p2Button6);
		p2Button7 = findViewById(R.id.p2Button7);
		p2Button8 = findViewById(R.id.p2Button8);
		p2Button9 = findViewById(R.id.p2Button9);
		appNameImage = findViewById(R.id.appNameImage);
		logoImage = findViewById(R.id.logoImage);
		adsClickableImage = findViewById(R.id.adsClickableImage);
		adsClickableCountText = findViewById(R.id.adsClickableCountText);
		adsClickableHintText = findViewById(R.id.adsClickableHintText);
		mainMenuLayout = findViewById(R.id.mainMenuLayout);
		grbLayout = findViewById(R.id.grbLayout);
		darkLayout = findViewById(R.id.darkLayout);
		winDialogLayout = findViewById(R.id.winDialogLayout);
		messagesLayout = findViewById(R.id.messagesLayout);
		paButtonLayout = findViewById(R.id.paButtonLayout);
		mmButtonLayout = findViewById(R.id.mmButtonLayout);
		gestureOverlay = findViewById(R.id.gestureOverlay);
		aboutButton = findViewById(R.id.AboutButton);
		elapsedTimeBar = findViewById(R.id.elapsedTimeBar);
		gameLayout = findViewById(R.id.gameLayout);
		p2Area = findViewById(R.id.p2Area);
		menuDigit5 = findViewById(R.id.menuDigit5);
		menuDigit6 = findViewById(R.id.menuDigit6);
		modeText = findViewById(R.id.modeText);
		p2CountLabel = findViewById(R.id.p2CountLabel);
		winMessage = findViewById(R.id.winMessage);
		flagIcon = findViewById(R.id.flagIcon);
		soundIcon = findViewById(R.id.soundIcon);
		vibrateIcon = findViewById(R.id.vibrateIcon);

		// Every listener gets this activity so it can call back into the package methods below.
		p1Button0.setOnTouchListener(new DigitTouchA0(this));
		p1Button7.setOnTouchListener(new DigitTouchA7(this));
		p1Button8.setOnTouchListener(new DigitTouchA8(this));
		p1Button9.setOnTouchListener(new DigitTouchA9(this));
		padView1.setOnTouchListener(new PadTouchListener1(this));
		padView2.setOnTouchListener(new PadTouchListener2(this));
		padView3.setOnTouchListener(new PadTouchListener3(this));
		padView4.setOnTouchListener(new PadTouchListener4(this));
		padView5.setOnTouchListener(new PadTouchListener5(this));
		padView6.setOnTouchListener(new PadTouchListener6(this));
		p2Button0.setOnTouchListener(new DigitTouchB0(this));
		p2Button1.setOnTouchListener(new DigitTouchB1(this));
		p2Button2.setOnTouchListener(new DigitTouchB2(this));
		p2Button3.setOnTouchListener(new DigitTouchB3(this));
		p2Button4.setOnTouchListener(new DigitTouchB4(this));
		p2Button5.setOnTouchListener(new DigitTouchB5(this));
		p2Button6.setOnTouchListener(new DigitTouchB6(this));
		p2Button7.setOnTouchListener(new DigitTouchB7(this));
		p2Button8.setOnTouchListener(new DigitTouchB8(this));
		p2Button9.setOnTouchListener(new DigitTouchB9(this));
		findViewById(R.id.p1Down).setOnTouchListener(new DownTouchA(this));
		findViewById(R.id.p2Down).setOnTouchListener(new DownTouchB(this));
		findViewById(R.id.p1Retract).setOnTouchListener(new DragTouchA(this));
		findViewById(R.id.p2Retract).setOnTouchListener(new DragTouchB(this));
		p2InputView.setOnTouchListener(new FlipTouchListener(this));
		p1InputView.setOnTouchListener(new HintTouchListener(this));
		p1InputView.setOnLongClickListener(new HintLongClickListener(this));
		aboutButton.setOnLongClickListener(new DebugInfoLongClickListener(this));
		appNameImage.setOnTouchListener(new ModeTouchListener(this));
		modeText.setOnClickListener(new ModeClickListener(this));
		flagIcon.setOnClickListener(new FlagToggleListener(this));
		soundIcon.setOnClickListener(new MusicToggleListener(this));
		vibrateIcon.setOnClickListener(new HapticToggleListener(this));
		p2CountLabel.setOnClickListener(new PlayableCountClickListener(this));
		findViewById(R.id.newGameButton).setOnClickListener(new NewGameClickListener(this));
		findViewById(R.id.stopButton).setOnClickListener(new StopClickListener(this));
		findViewById(R.id.start1P).setOnClickListener(this);
		findViewById(R.id.start2P).setOnClickListener(this);

		// player two sits across the device: the history is turned by an animation, whose touches
		// FlipTouchListener mirrors
		RotateAnimation upsideDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Keeps the 180-degree turn after the animation ends; without it the view would snap back
		// upright.
		upsideDown.setFillAfter(true);
		p2InputView.startAnimation(upsideDown);
		// getTextSize is in pixels, and dividing by scaledDensity gives sp. For example, 48 px at
		// scaledDensity 3 is 16 sp.
		normalInputHeight = p1InputView.getMaxHeight();
		normalInputTextSize = p1InputView.getTextSize() / res.getDisplayMetrics().scaledDensity;

		buttonSound1 = MediaPlayer.create(this, R.raw.button1);
		buttonSound2 = MediaPlayer.create(this, R.raw.button2);
		// The opening sound is created even when sound is off, so onDestroy can always release it.
		openingSound = MediaPlayer.create(this, R.raw.opening);
		if (soundEnabled)
			openingSound.start();

		// Icons, menu placeholders and labels are refreshed from the loaded settings before the
		// menu appears.
		updateFlagIcon(hintEnabled);
		setEnableFlagShades(hintEnabled);
		updateSoundIcon(soundEnabled);
		setEnableSoundShades(soundEnabled);
		updateVibrateIcon(vibrateEnabled);
		setEnableVibrateShades(vibrateEnabled);
		setMainMenuItemsVisibility(gameLevel);
		updateModeText(gameLevel);
		updateP2Label(p2PlayableCount);
		appNameImage.setImageResource(hardMode ? R.drawable.appnamebc : R.drawable.appnameng);

		createAds();
		// Showing the menu also starts the five-second ad countdown and stamps startTimeMillis.
		switchScreen(0);

		// One TickRunnable instance is posted on every tick.
		final TickRunnable tick = new TickRunnable(this);
		elapseInterrupted = false;
		elapseThread = new Thread() {
			@Override
			public void run() {
				// an interrupt only wakes the thread, unless elapseInterrupted asks it to end
				while (!elapseInterrupted) {
					try {
						// One tick per second, sleeping about 1000 ms each round.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						continue;
					}
					elapsedOffsetMs += 1000;
					// Views may only be touched on the UI thread, so the tick work is posted
					// there.
					runOnUiThread(tick);
				}
			}
		};
		// The thread starts after all views and ads are set up, so every tick sees them ready.
		elapseThread.start();
	}

	private void createAds() {
		adMobLayout = findViewById(R.id.adMobLayout);
		vpadnLayout = findViewById(R.id.vpadnLayout);
		wsAdLayout = findViewById(R.id.wsAdLayout);
		youmiLayout = findViewById(R.id.youmiLayout);
		cynoMexLayoutHolder = findViewById(R.id.cynoMexLayoutHolder);
		mobile159Layout = findViewById(R.id.mobile159Layout);
		hodoLayout = findViewById(R.id.hodoLayout);
		webViewLayout = findViewById(R.id.webViewLayout);
		adBannerLayout = findViewById(R.id.adBannerLayout);

		// A provider is built only when its bit is set, and its field stays null otherwise. For
		// that reason, onPause, onResume and onDestroy test the same bit or check for null before
		// calling it.
		if ((adFeatureMask & 1) != 0) {
			adMobBanner = new AdView(this);
			adMobBanner.setAdSize(AdSize.BANNER);
			adMobBanner.setAdUnitId(getString(R.string.adMobBannerId));
			adMobBanner.setAdListener(new BannerAdListener(this));
			adMobLayout.addView(adMobBanner);
			// AdMob loads both its banner and its interstitial at once.
			adMobBanner.loadAd(new AdRequest.Builder().build());
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));
			interstitialAd.setAdListener(new InterstitialAdListener(this));
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		if ((adFeatureMask & 2) != 0) {
			vpadnBanner = new VpadnBanner(this, getString(R.string.vpadnBannerId),
					VpadnAdSize.SMART_BANNER, countryTag);
			vpadnBanner.setAdListener(new VpAdListener(this));
			vpadnLayout.addView(vpadnBanner);
			vpadnBanner.loadAd(new VpadnAdRequest());
		}
		if ((adFeatureMask & 4) != 0) {
			wsAdBanner = new WSBannerAd(this, getString(R.string.wsAppId));
			wsAdBanner.setAdListener(new BannerAd.BannerAdListener() {
				public boolean shouldOverrideLoad(URI uri, List params) {
					return false;
				}

				public void onAdFailed() {
					logDebug("WS Ad failed");
				}

				public void onPageLoaded(WebView view, String url) {
					logDebug("WS Received Ad");
					// Bit 4 marks the WS slot as having a banner to show.
					receivedAdSlots |= 4;
				}
			});
			wsAdLayout.addView(wsAdBanner);
		}
		// The Vpadn interstitial depends on a resource flag rather than a mask bit and adds no
		// view.
		if (vpadnEnabled) {
			vpadnInterstitial = new VpadnInterstitialAd(this, getString(R.string.vpadnInterstitialId),
					countryTag);
			vpadnInterstitial.loadAd(new VpadnAdRequest());
		}
		if ((adFeatureMask & 8) != 0) {
			youmiBanner = new net.youmi.android.banner.AdView(this,
					net.youmi.android.banner.AdSize.FIT_SCREEN);
			youmiBanner.setAdListener(new AdViewListener() {
				public void onReceivedAd(net.youmi.android.banner.AdView adView) {
					logDebug("Youmi Received Ad");
					receivedAdSlots |= 8;
				}
			});
			youmiLayout.addView(youmiBanner);
		}
		if ((adFeatureMask & 0x40) != 0) {
			mobile159Container = new Mobile159adContainer(this, getString(R.string.mobile159AppId));
			mobile159Container.setOnMobile159adListener(new Mobile159adContainer.OnMobile159adListener() {
				public void OnStart(int status) {
				}

				public void OnChange(int status) {
					// Only the AD_ROTATE status counts as a received banner.
					if (status == Mobile159adContainer.AD_ROTATE) {
						logDebug("Mobile159 Received Ad");
						receivedAdSlots |= 0x40;
					}
				}

				public void OnStop(int status) {
				}
			});
			mobile159Layout.addView(mobile159Container);
			mobile159Container.getBamnnreAd(getString(R.string.mobile159PageId), Mobile159adContainer.setAnimation(0));
		}
		if ((adFeatureMask & 0x80) != 0) {
			hodoAdView = new HodoADView(this, getString(R.string.hodoAppId), 1);
			hodoAdView.setHodoADListener(new HodoADListener() {
				public void onGetBanner() {
					logDebug("Hodo Received Ad");
					receivedAdSlots |= 0x80;
				}

				public void onFailed(String msg) {
					logDebug("Hodo failed: " + msg);
					// In this file, only Hodo clears its bit when a banner fails, so a failed Hodo
					// slot leaves the rotation.
					receivedAdSlots &= ~0x80;
				}

				public void onBannerChange() {
				}
			});
			hodoLayout.addView(hodoAdView);
		}
		if ((adFeatureMask & 0x200) != 0) {
			AdManager.init(this, null);
			ixmebexBanner = new AdBanner(this, getString(R.string.ixmebexPlacement));
			ixmebexBanner.setAdBannerListener(new AdBannerListener() {
				public void onReceiveBannerAd() {
					logDebug("ixmebex Received Ad");
					// The ixmebex banner shows itself as soon as it arrives and sets no bit in
					// receivedAdSlots here.
					ixmebexBanner.show();
				}

				public void onFailedToReceiveBannerAd() {
					logDebug("ixmebex failed");
				}

				public void onClickBanner() {
					logDebug("ixmebex clicked");
				}
			});
			adBannerLayout.addView(ixmebexBanner);
			ixmebexBanner.start();
		}
		if (spotAdsEnabled)
			SpotManager.getInstance(this).loadSpotAds();
		if ((adFeatureMask & 0x100) != 0) {
			// The only reference to this WebView is held by its layout.
			WebView houseAd = new WebView(this);
			houseAd.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished can fire more than once, and OR-ing the bit makes repeated
					// calls harmless.
					receivedAdSlots |= 0x100;
				}
			});
			webViewLayout.addView(houseAd);
			houseAd.loadUrl(getString(R.string.houseAdUrl));
		}
	}

	/** The menu's start buttons: one or two players. */
	public void onClick(View v) {
		// Only start1P and start2P use this listener, so any id other than start2P means one
		// player.
		switchScreen(v.getId() == R.id.start2P ? 2 : 1);
	}

	@Override
	public void onBackPressed() {
		// Leaving goes through a confirmation dialog: OK is handled by AdDialogClickListener, and
		// Cancel does nothing.
		new AlertDialog.Builder(this).setTitle(R.string.exitTitle).setMessage(R.string.exitMessage)
				.setPositiveButton(R.string.ok, new AdDialogClickListener(this))
				.setNegativeButton(R.string.cancel, new NoOpDialogListener(this)).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the WS and Hodo banners are paused and resumed with the activity.
		if ((adFeatureMask & 4) != 0)
			wsAdBanner.pause();
		if ((adFeatureMask & 0x80) != 0)
			hodoAdView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ((adFeatureMask & 4) != 0)
			wsAdBanner.resume();
		if ((adFeatureMask & 0x80) != 0)
			hodoAdView.resume();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the interrupt. The thread then leaves its loop as soon as the
		// interrupt wakes it, rather than risk another full one-second sleep and tick.
		elapseInterrupted = true;
		elapseThread.interrupt();
		if (vpadnBanner != null)
			vpadnBanner.destroy();
		if (vpadnInterstitial != null)
			vpadnInterstitial.destroy();
		if (mobile159Container != null)
			mobile159Container.destroy();
		if ((adFeatureMask & 4) != 0)
			wsAdBanner.destroy();
		if ((adFeatureMask & 0x80) != 0)
			hodoAdView.destroy();
		// The opening sound is released last, before the superclass teardown.
		openingSound.release();
		super.onDestroy();
	}

	/** 0 shows the menu, 1 a new game for one player, 2 for two. */
	void switchScreen(int screen) {
		if (screen == 0) {
			gameLayout.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
			// The countdown starts at 5, and onAdClicked only turns the hint on once it has
			// reached zero or below.
			adCountdownSeconds = 5;
			startTimeMillis = System.currentTimeMillis();
			adsClickableCountText.setText(Integer.toString(adCountdownSeconds));
			adsClickableImage.setImageDrawable(null);
			adsClickableHintText.setVisibility(View.INVISIBLE);
			menuVisible = true;
			grbLayoutShownMs = 0;
			grbLayout.setVisibility(View.VISIBLE);
		} else {
			// The new game is set up before the game layout becomes visible, so the previous
			// game's fields are never shown.
			startNewGame();
			mainMenuLayout.setVisibility(View.GONE);
			gameLayout.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the player-two area's space, so a one-player layout
			// does not shift.
			setP2ViewsVisibility(screen == 2 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	void startNewGame() {
		// the secret is a shuffle of the ten digits, of which the first codeLength count
		char[] digits = "0123456789".toCharArray();
		Random random = new Random();
		// Shuffles all ten digits by swapping position i with a random j from 0 to i; for example,
		// i = 9 and j = 3 swaps '9' and '3'. Because the digits are distinct, the secret never
		// repeats a digit.
		for (int i = digits.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			char c = digits[i];
			digits[i] = digits[j];
			digits[j] = c;
		}
		secretCode = new String(digits);
		// codeLength stays fixed for this game, so a change to gameLevel only counts from the next
		// new game.
		codeLength = gameLevel;
		guessCount = 0;
		elapsedSeconds = 0;
		gameOverFlag = false;
		p1InputText.setText("");
		p2InputText.setText("");
		p1InputView.setText("");
		p2InputView.setText("");
		p1Label.setText(R.string.player1);
		p2Label.setText(R.string.player2);
		// The time bar starts full, at maxTimeSeconds.
		elapsedTimeBar.setMax(maxTimeSeconds);
		elapsedTimeBar.setProgress(maxTimeSeconds);
	}

	private void feedback(View v) {
		if (vibrateEnabled)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		if (soundEnabled)
			buttonSound1.start();
	}

	/** Types a digit into the guess, which holds codeLength different digits at most. */
	void digitPressed(View v, View key, TextView input, int digit, View box, TextView label, View key0) {
		String guess = input.getText().toString();
		// '0' + digit is the character code, so indexOf finds that digit in the guess; for
		// example, 7 becomes 55, which is '7'. A repeated digit, a full guess or an open dialog
		// ignores the press.
		if (dialogOpen || guess.length() >= codeLength || guess.indexOf('0' + digit) >= 0)
			return;
		feedback(v);
		// Appending the int adds its decimal text, a single character for digits 0 to 9.
		input.setText(guess + digit);
	}

	void processPadEvent(View v, View pad, TextView input, int digit, View box, TextView label, View key0) {
		// Pad presses behave exactly like digit keys.
		digitPressed(v, pad, input, digit, box, label, key0);
	}

	/** Deletes the last digit of the guess. */
	void downPressed(View v, TextView input, View box, TextView label) {
		String guess = input.getText().toString();
		// An empty guess or an open dialog does nothing; otherwise the last digit is dropped.
		if (dialogOpen || guess.length() == 0)
			return;
		feedback(v);
		input.setText(guess.substring(0, guess.length() - 1));
	}

	/** Scores a full guess as xAyB into the player's history; all A wins. */
	void retractPressed(View v, TextView input, TextView history, View box, TextView label) {
		String guess = input.getText().toString();
		// Only a complete guess is scored.
		if (dialogOpen || guess.length() < codeLength)
			return;
		feedback(v);
		int a = 0, b = 0;
		for (int i = 0; i < codeLength; i++) {
			// Each guess digit is looked up in the whole shuffled string. An index equal to i
			// counts A, an index elsewhere inside the first codeLength counts B, and an index of
			// codeLength or more is not in the secret. For example, with secret 5820 the guess
			// 5028 gives 5 (A), 0 at 3 (B), 2 (A) and 8 at 1 (B), which is 2A2B.
			int at = secretCode.indexOf(guess.charAt(i));
			if (at == i)
				a++;
			else if (at >= 0 && at < codeLength)
				b++;
		}
		// guessCount counts the guesses of both players together.
		guessCount++;
		String result = a + "A" + b + "B";
		history.append(guess + "  " + result + "\n");
		label.setText(result);
		input.setText("");
		// the winner's own guesses are the lines of the winner's history
		if (a == codeLength)
			showWinDialog(getString(input == p1InputText ? R.string.player1 : R.string.player2),
					history.getText().toString().split("\n").length);
	}

	private void showWinDialog(String player, int guesses) {
		winMessage.setText(getString(R.string.winMessage, player, guesses));
		darkLayout.setVisibility(View.VISIBLE);
		winDialogLayout.setVisibility(View.VISIBLE);
		messagesLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		paButtonLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		mmButtonLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		// The gesture overlay is hidden, and dialogOpen then blocks the digit, delete and score
		// methods.
		gestureOverlay.setVisibility(View.INVISIBLE);
		dialogOpen = true;
	}

	void showP2CountDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.p2CountDialog)
				.setPositiveButton(R.string.ok, new NoOpDialogListener(this)).show();
	}

	void saveSettings(int level, boolean hint, boolean sound, boolean vibrate, int playableCount,
			String version, boolean hard) {
		// commit writes synchronously on the calling thread, and its success result is not
		// checked.
		settings.edit().putInt("gameLevel", level).putBoolean("hintEnabled", hint)
				.putBoolean("soundEnabled", sound).putBoolean("vibrateEnabled", vibrate)
				.putInt("p2PlayableCount", playableCount).putString("versionName", version)
				.putBoolean("hardMode", hard).commit();
	}

	void updateFlagIcon(boolean on) {
		flagIcon.setImageResource(on ? R.drawable.flag_on : R.drawable.flag_off);
	}

	void setEnableFlagShades(boolean on) {
		// An off setting shows the icon at half opacity; the other two shade methods do the same.
		flagIcon.setAlpha(on ? 1f : 0.5f);
	}

	void updateSoundIcon(boolean on) {
		soundIcon.setImageResource(on ? R.drawable.sound_on : R.drawable.sound_off);
	}

	void setEnableSoundShades(boolean on) {
		soundIcon.setAlpha(on ? 1f : 0.5f);
	}

	void updateVibrateIcon(boolean on) {
		vibrateIcon.setImageResource(on ? R.drawable.vibrate_on : R.drawable.vibrate_off);
	}

	void setEnableVibrateShades(boolean on) {
		vibrateIcon.setAlpha(on ? 1f : 0.5f);
	}

	/** The menu shows one placeholder per secret digit. */
	void setMainMenuItemsVisibility(int level) {
		// Levels below 5 hide both placeholders, and level 5 shows only the fifth.
		menuDigit5.setVisibility(level >= 5 ? View.VISIBLE : View.GONE);
		menuDigit6.setVisibility(level >= 6 ? View.VISIBLE : View.GONE);
	}

	void updateModeText(int level) {
		modeText.setText(getString(R.string.modeText, level));
	}

	void updateP2Label(int playableCount) {
		p2CountLabel.setText(getString(R.string.p2CountLabel, playableCount));
	}

	void setP2ViewsVisibility(int visibility) {
		p2Area.setVisibility(visibility);
	}

	/** Flips view a, or b when a is null, once around the X or Y axis. */
	void playExitAnimation(boolean axisX, float from, float to, View a, View b) {
		View target = (a != null) ? a : b;
		// The pivot is the view's centre at its current size, so a view that has not been laid out
		// yet pivots at 0,0.
		FlipAnimation flip = new FlipAnimation(from, to, target.getWidth() / 2f,
				target.getHeight() / 2f, 0, axisX, true);
		flip.setDuration(800);
		target.startAnimation(flip);
	}

	void logDebug(String message) {
		// Messages are written only when the logEnabled resource flag is set.
		if (logEnabled)
			Log.d("ng1A2B", message);
	}

	/** An ad click counts once the menu's countdown has run out: it turns the hint on. */
	void onAdClicked() {
		// Here the hint is only switched on, never off.
		if (adCountdownSeconds <= 0)
			hintOn = true;
	}
}

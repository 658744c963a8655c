/*
 * Shared base for the app's Robolectric tests. Before each test it starts AdServer, empties a
 * static request list, mounts shared storage and gives every media player a fixed duration.
 * startApp runs the splash, takes the intent it started and builds ng1A2B from that intent;
 * stopApp tears the activity down after each test. The wait helpers pair real sleeps with
 * main-looper idling: the app and ad code post from their own threads, which need real time, while
 * posted main-thread work runs only when the looper is idled.
 */
package com.telbevik;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import host.Touch;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app from its splash as the launcher would, beside the stand-in ad server, and taps its
 * views as a finger would.
 */
abstract class AppTestBase {
	/**
	 * These stay null until startApp runs, so stopApp can tell whether there is anything to close.
	 */
	ActivityController<StartSplash> splashController;
	ActivityController<ng1A2B> controller;
	ng1A2B activity;

	@Before
	public void setUpHost() throws Exception {
		AdServer.start();
		// the Hodo banner's request limit counts across the tests of this JVM
		Field requests = Class.forName("com.alteto.RequestCounter").getDeclaredField("requests");
		requests.setAccessible(true);
		((List<?>) requests.get(null)).clear();
		// the device's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaInfo(1000, 0) gives each player a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	void startApp() {
		splashController = Robolectric.buildActivity(StartSplash.class).setup();
		// The splash starts the game only after a delay: GameTest sees no start at 400 ms and one
		// by 500 ms.
		idle(500);
		Intent next = shadowOf(splashController.get()).getNextStartedActivity();
		// The game is built from the splash's own intent, so it receives whatever the splash put
		// in it. The window is then given focus, as on a screen.
		controller = Robolectric.buildActivity(ng1A2B.class, next).setup().windowFocusChanged(true);
		activity = controller.get();
	}

	void restartApp() {
		// Only the game activity is destroyed before the run restarts from the splash, so settings
		// must come back from what the app saved.
		controller.pause().stop().destroy();
		startApp();
	}

	/** Closes the app: its window goes away, as the system removes it. */
	@After
	public void stopApp() {
		// Skips when the app was never started or its activity is already destroyed.
		if (controller != null && !activity.isDestroyed()) {
			controller.windowFocusChanged(false).pause().stop().destroy();
			View window = activity.getWindow().getDecorView();
			// Detaches the decor view if it is still attached, so it does not stay attached after
			// the test.
			if (window.isAttachedToWindow())
				activity.getWindowManager().removeViewImmediate(window);
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the app's one-second ticks, which its own thread posts. */
	static void waitTicks(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// Sleeps slightly over a second so the app's thread has posted its tick; idle(1000)
			// then runs the tick and moves the looper clock on by the same second.
			Thread.sleep(1050);
			idle(1000);
		}
	}

	/** Waits up to 5 s, the main thread running meanwhile, for what the ad code does on its threads. */
	static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Gives up quietly after 100 rounds (about 5 s); the caller's assert reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	/** A touch at the middle of the view, delivered through the window as the screen does. */
	void tap(View v) {
		tapAt(v, 0.5f);
	}

	/** A touch at the given fraction of the view's width, delivered through the window. */
	void tapAt(View v, float across) {
		Touch.tap(activity, v, across);
		// The idle lets handlers posted by the touch run before the next step.
		idle(100);
	}

	void type(View... keys) {
		for (View k : keys)
			tap(k);
	}
}

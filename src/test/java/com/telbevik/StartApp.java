package com.telbevik;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import host.HostWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the system would: StartSplash from the launcher, then the activity it starts,
 * left running for some seconds; the screen is written to target/screenshot.png. Robolectric is
 * the host: this class does the host's part and no more, and runs the stand-in ad server beside the
 * app. Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWebView.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AdServer.start();
		// the device's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source the app hands to MediaPlayer gets media info with a 1000 ms duration
		// and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StartSplash splash = Robolectric.buildActivity(StartSplash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// This is the intent the splash passed to startActivity within the idled 500 ms, or null
		// if it started nothing in that time.
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<ng1A2B> game = Robolectric.buildActivity(ng1A2B.class, next).setup().windowFocusChanged(true);
		Activity activity = game.get();
		// The run length comes from the system property seconds, which defaults to 6; for example,
		// -Dseconds=10 prints ten lines before the screenshot.
		int seconds = Integer.getInteger("seconds", 6);
		for (int i = 0; i < seconds; i++) {
			// The sleep gives the ad code's own threads a real second, and the idle then advances
			// the main looper's clock by the same second, so both sides keep pace.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("after " + (i + 1) + " s: ad slots 0x" + Integer.toHexString(ng1A2B.receivedAdSlots)
					+ ", shown 0x" + Integer.toHexString(ng1A2B.currentAdSlot) + ", countdown "
					+ ng1A2B.adCountdownSeconds);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("splash finished: " + splash.isFinishing() + "; screenshot: target/screenshot.png");
		// The teardown follows the lifecycle order, pause before stop before destroy, as the
		// system would drive it.
		game.pause().stop().destroy();
	}
}

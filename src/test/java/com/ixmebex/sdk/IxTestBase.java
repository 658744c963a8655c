/*
 * Gives every SDK test the same fresh device: the ad server running with no recorded requests,
 * mounted storage, a fixed media duration, an activity on Wi-Fi, and reset InitController and
 * EventReporter singletons. Subclasses call init() first and read outcomes from the events list
 * and through reflective field access.
 */
package com.ixmebex.sdk;

import static org.robolectric.Shadows.shadowOf;
import static host.Waits.request;
import static host.Waits.settle;

import adserver.AdServer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.ixmebex.sdk.controller.EventReporter;
import com.ixmebex.sdk.controller.InitController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** An app using the SDK for the first time: its singletons start empty. */
public abstract class IxTestBase {
	protected Activity activity;
	/**
	 * Callbacks append here in the order they fire, so tests assert on positions.
	 */
	protected final List<String> events = new ArrayList<>();

	@Before
	public void freshSdk() throws Exception {
		AdServer.start();
		// Clearing makes request counts and lookups see only this test's traffic.
		AdServer.clear();
		// the device's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Any media the SDK prepares reports a 1000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The singletons are nulled before the activity is built and before any init, so each test
		// registers afresh.
		setStatic(InitController.class, "instance", null);
		setStatic(EventReporter.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so WIFI is written to the private field directly.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Searches from the object's own class up through its superclasses. The first class that
	 * declares the name wins, and NoSuchFieldException is thrown when none does.
	 */
	protected static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected static long count(String prefix) {
		return AdServer.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	protected void init() throws InterruptedException {
		AdManager.init(activity, new AdManager.AdManagerListener() {
			public void onInitSuccess() {
				events.add("init");
			}

			public void onInitFailed() {
				events.add("init failed");
			}
		});
		// Waits up to 60 rounds of 50 ms for the success event. A failure runs the full 3 s, since
		// only success ends the loop.
		for (int i = 0; i < 60 && !events.contains("init"); i++)
			settle(50);
	}
}

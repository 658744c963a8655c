/*
 * Checks how the plugin base class carries a JavaScript action to the page. execute hands the
 * action to the executor that the plugin's context returns, unless isSynch claims it, and the
 * result comes back to the web view as a loaded javascript: callback url. Each plugin gets the
 * test's single-thread executor through an anonymous q. That lets sent() wait for all queued work
 * and then run the main looper before it reads the web view's last url.
 */
package c.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import c.CordovaWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpadn.p;
import vpadn.q;
import vpadn.w;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/**
	 * One thread, shared by every plugin that plugin() builds; sent() shuts it down to wait for
	 * its work, so it is not reused after that.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final CordovaWebView webView = new CordovaWebView(RuntimeEnvironment.getApplication());

	/** A plugin as an app writes one: echoes, fails or answers nothing; "sync" actions run at once. */
	static class EchoPlugin extends Plugin {
		@Override
		public w execute(String action, JSONArray args, String callbackId) {
			// Actions ending in fail throw with the callback id in the message, which comes back
			// as the ERROR payload, e.g. callback cb2 gives "broken cb2".
			if (action.endsWith("fail"))
				throw new IllegalStateException("broken " + callbackId);
			// A null result is answered as NO_RESULT with a null payload.
			if (action.endsWith("none"))
				return null;
			return new w(w.a.OK, args.optString(0));
		}

		@Override
		public boolean isSynch(String action) {
			// Only actions starting with sync skip the executor, so syncnone is answered with no
			// executor work and needs only the looper idled.
			return action.startsWith("sync");
		}
	}

	private EchoPlugin plugin() {
		EchoPlugin plugin = new EchoPlugin();
		// The anonymous q overrides g() so the plugin's context hands out the test's executor.
		plugin.initialize(new q() {
			public ExecutorService g() {
				return executor;
			}
		}, webView);
		return plugin;
	}

	/**
	 * Shutdown then awaitTermination waits up to 5 s for queued actions; idling the main looper
	 * then lets the posted url load reach the shadow before the last url is read.
	 */
	private String sent() throws InterruptedException {
		executor.shutdown();
		executor.awaitTermination(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void anActionRunsOnTheExecutorAndItsResultReachesTheWebView() throws Exception {
		// execute returns true for an accepted action; the echoed first argument is sent as a
		// quoted JSON string.
		assertTrue(plugin().execute("echo", new JSONArray("[\"hi\"]"), new p("cb1", webView)));
		assertEquals("javascript:cordova.callbackFromNative('cb1','OK',\"hi\");", sent());
	}

	@Test
	public void aThrowingActionAnswersErrorWithItsMessage() throws Exception {
		plugin().execute("fail", new JSONArray(), new p("cb2", webView));
		assertEquals("javascript:cordova.callbackFromNative('cb2','ERROR',\"broken cb2\");", sent());
	}

	@Test
	public void aSynchronousActionAnswersAtOnceAndNullIsNoResult() throws Exception {
		plugin().execute("syncnone", new JSONArray(), new p("cb3", webView));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:cordova.callbackFromNative('cb3','NO_RESULT',null);",
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void successErrorAndJavascriptReachTheWebView() throws Exception {
		EchoPlugin plugin = plugin();
		// The context the plugin keeps is the anonymous q from plugin(), so g() gives back the
		// same executor.
		assertEquals(executor, plugin.ctx.g());
		plugin.success("done", "cb4");
		assertEquals("javascript:cordova.callbackFromNative('cb4','OK',\"done\");", sent());
		plugin.error(new JSONObject("{\"code\":7}"), "cb5");
		assertEquals("javascript:cordova.callbackFromNative('cb5','ERROR',{\"code\":7});", sent());
		plugin.sendJavascript("alert(1)");
		assertEquals("javascript:alert(1)", sent());
	}
}

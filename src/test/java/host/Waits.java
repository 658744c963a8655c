/*
 * Helpers that keep real time and the Robolectric main looper in step, in 50 ms slices, and that
 * poll the ad server's request log.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.os.Looper;

import java.time.Duration;

/**
 * Waiting as the device would: real time passes for the ad code's threads while the main thread
 * runs its messages.
 */
public final class Waits {
	private Waits() {
	}

	public static void settle(long ms) throws InterruptedException {
		// The time is rounded up to whole 50 ms slices: settle(120) runs three slices, 150 ms in
		// all, and settle(0) does nothing.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits up to ms for a request to the stand-in server starting with prefix, or null. */
	public static String request(String prefix, long ms) throws InterruptedException {
		// The <= bound adds one more check at the end, so request(p, 100) looks at the log three
		// times; the first matching request in log order wins, including any logged before this
		// call unless AdServer.clear ran.
		for (long t = 0; t <= ms; t += 50) {
			for (String r : AdServer.requests())
				if (r.startsWith(prefix))
					return r;
			settle(50);
		}
		return null;
	}
}

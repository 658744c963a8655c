package com.ixmebex.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.ixmebex.sdk.conListener.AdStatusListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifAndDialogTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void theGifViewAnimatesItsFrames() throws Exception {
		GifImageView gif = new GifImageView(activity);
		activity.setContentView(gif);
		gif.setGif(getClass().getResourceAsStream("/two-frames.gif"));
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		for (int i = 0; i < 12; i++) {
			settle(70);
			seen.add(gif.getImageBitmap().getPixel(2, 2));
		}
		assertEquals(java.util.Set.of(0xFFFF0000, 0xFF0000FF), seen);
	}

	@Test
	public void theFullScreenDialogShowsItsAdCountsDownAndCloses() throws Exception {
		FullScreenAdDialog dialog = new FullScreenAdDialog(activity);
		dialog.setCustomContent(new ImageView(activity));
		dialog.setOrientationAndSize(1, 320, 470);
		final List<String> closed = new ArrayList<>();
		dialog.setCloseListener(new AdStatusListener() {
			public void onShow() {
			}

			public void onHide() {
			}

			public void onClick() {
				closed.add("closed");
			}
		});
		dialog.show();
		dialog.startTimer();
		assertTrue(dialog.isShowing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		for (int i = 0; i < 120 && dialog.isShowing(); i++)
			settle(50);
		assertFalse(dialog.isShowing());
		assertEquals(List.of("closed"), closed);
	}
}

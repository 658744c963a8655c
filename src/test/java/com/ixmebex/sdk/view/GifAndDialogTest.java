/*
 * Tests, under Robolectric with native graphics, that GifImageView alternates between the frames
 * of a two-frame GIF, that it draws an interlaced GIF with every row in its proper place, and that
 * FullScreenAdDialog shows itself, counts down and closes. All three tests build their views in
 * one shared activity. Time moves forward through settle, so that the view's own threads and the
 * main looper's posted work both make progress.
 */
package com.ixmebex.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.ixmebex.sdk.conListener.AdStatusListener;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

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

	/**
	 * Works in 50 ms steps: the real sleep gives background threads time to run, and idleFor runs
	 * main-looper tasks that fall due in the same span. The step count rounds up, so settle(70)
	 * runs two steps and covers about 100 ms.
	 */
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
		// Takes twelve samples of pixel (2,2), each after about 100 ms. The set must equal exactly
		// red and blue, so both frames must appear and no other colour may show at that pixel.
		for (int i = 0; i < 12; i++) {
			settle(70);
			seen.add(gif.getImageBitmap().getPixel(2, 2));
		}
		assertEquals(java.util.Set.of(0xFFFF0000, 0xFF0000FF), seen);
	}

	@Test
	public void anInterlacedGifShowsEachRowInPlace() throws Exception {
		// eight rows of eight colours, written interlaced
		byte[] r = new byte[8], g = new byte[8], b = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Palette index i takes red from bit 2, green from bit 1 and blue from bit 0. For
			// example, index 5 (binary 101) becomes (255,0,255).
			r[i] = (byte) ((i & 4) != 0 ? 255 : 0);
			g[i] = (byte) ((i & 2) != 0 ? 255 : 0);
			b[i] = (byte) ((i & 1) != 0 ? 255 : 0);
		}
		BufferedImage rows = new BufferedImage(2, 8, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(3, 8, r, g, b));
		// Sample i goes to column i%2 and row i/2 with value i/2, so both pixels of row y hold
		// index y. For example, i=5 sets pixel (1,2) to 2.
		for (int i = 0; i < 16; i++)
			rows.getRaster().setSample(i % 2, i / 2, 0, i / 2);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// The ImageIO GIF writer interlaces unless progressive mode is disabled, so MODE_DEFAULT
		// stores the rows in interlaced pass order.
		param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(rows, null, null), param);
		}
		GifImageView gif = new GifImageView(activity);
		activity.setContentView(gif);
		gif.setGif(new ByteArrayInputStream(out.toByteArray()));
		settle(200);
		// The expected ARGB value is rebuilt from the palette. Row 6 (r=255, g=255, b=0) gives
		// 0xFFFFFF00, so a row drawn at the wrong height shows another row's colour.
		for (int y = 0; y < 8; y++)
			assertEquals("row " + y, 0xFF000000 | (r[y] & 0xFF) << 16 | (g[y] & 0xFF) << 8 | (b[y] & 0xFF), gif.getImageBitmap().getPixel(0, y));
	}

	@Test
	public void theFullScreenDialogShowsItsAdCountsDownAndCloses() throws Exception {
		FullScreenAdDialog dialog = new FullScreenAdDialog(activity);
		dialog.setCustomContent(new ImageView(activity));
		dialog.setOrientationAndSize(1, 320, 470);
		final List<String> closed = new ArrayList<>();
		// The dialog reports closing through onClick. The list records each call, so the last
		// assert demands exactly one.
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
		// Polls up to 120 times at about 100 ms each and stops as soon as the dialog is no longer
		// showing.
		for (int i = 0; i < 120 && dialog.isShowing(); i++)
			settle(50);
		assertFalse(dialog.isShowing());
		assertEquals(List.of("closed"), closed);
	}
}

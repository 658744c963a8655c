/*
 * Call execute with an image url. doInBackground downloads and decodes the image off the main
 * thread. onPostExecute, on the main thread, sets it on the view, keeps it for getImage and always
 * calls the listener.
 */
package com.gartetec.ads.adutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a preview image into its ImageView, and then tells its listener, on the main thread;
 * also when there is no image to show.
 */
public class ImagePreviewLoader extends AsyncTask<String, Void, Bitmap> {
	public interface ImagePreviewListener {
		void onImageLoaded();
	}

	private final ImageView imageView;
	private ImagePreviewListener listener;
	private Bitmap image;

	public ImagePreviewLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setListener(ImagePreviewListener listener) {
		this.listener = listener;
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// With no url, or a null one, no request is made and the result is null.
		if (urls.length == 0 || urls[0] == null)
			return null;
		// The try block closes the stream. Any exception is logged and gives null, and
		// decodeStream itself returns null for data it cannot decode.
		try (InputStream in = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			WSLog.w("Preview image not loaded", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		image = bitmap;
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		if (listener != null)
			listener.onImageLoaded();
	}
}

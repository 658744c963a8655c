/*
 * Each load call starts its own thread, which downloads first when given a URL. The thread parses
 * with VASTModel.parse and stores the model, then posts the outcome to the listener through a
 * Handler on the main looper. getModel gives whatever the last successful parse stored.
 */
package com.ixmebex.sdk.vast.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixmebex.sdk.model.StreamContent;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.HttpRequester;
import com.ixmebex.sdk.vast.vast.model.VASTModel;

/**
 * Reads a VAST document, given or fetched, on a thread of its own; the listener hears on the main
 * thread that it is ready, or the error: 1 cannot be fetched, 2 cannot be read, 3 has no ad.
 */
public class VastLoader {
	public interface VastLoaderListener {
		void vastReady();

		void vastError(int errorCode);
	}

	private final VastLoaderListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Written on a loader thread and read from others, hence volatile.
	 */
	private volatile VASTModel model;

	public VastLoader(Context context, VastLoaderListener listener) {
		this.listener = listener;
	}

	public VASTModel getModel() {
		return model;
	}

	public void loadVideoWithData(final String xml) {
		new Thread() {
			@Override
			public void run() {
				read(xml);
			}
		}.start();
	}

	public void loadVideoWithUrl(final String url) {
		new Thread() {
			@Override
			public void run() {
				StreamContent content = HttpRequester.download(url);
				if (content == null)
					report(1);
				else
					read(SdkUtils.readStreamToString(content.getStream()));
			}
		}.start();
	}

	private void read(String xml) {
		try {
			// When parsing throws, the assignment never happens, so the field keeps its earlier
			// value.
			model = VASTModel.parse(xml);
		} catch (Exception e) {
			report(2);
			return;
		}
		// A document with no ads still replaces the model, but reports 3 instead of ready.
		report(model.getAds().isEmpty() ? 3 : 0);
	}

	private void report(final int error) {
		// Posting moves the callback to the main thread, whichever thread finished loading.
		main.post(new Runnable() {
			public void run() {
				if (error == 0)
					listener.vastReady();
				else
					listener.vastError(error);
			}
		});
	}
}

/*
 * Each post starts a new thread that sends the form, reads the whole reply, and hands the result
 * to the main looper.
 */
package com.gartetec.utils.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form on a thread of its own, and tells the callback the status and body on the main
 * thread; -1 and the error when it cannot be sent.
 */
public class WebRequestClient {
	public interface RequestCallback {
		void onRequestComplete(int code, String body);
	}

	public void post(final String url, final PostParams params, final RequestCallback callback) {
		// Made on the calling thread but bound to the main looper, so the callback runs on the
		// main thread whichever thread called post.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code;
				String body;
				try {
					HttpPost request = new HttpPost(url);
					// The fields are URL-encoded as UTF-8 into the request body.
					request.setEntity(new UrlEncodedFormEntity(params.pairs, HTTP.UTF_8));
					HttpResponse response = new DefaultHttpClient().execute(request);
					code = response.getStatusLine().getStatusCode();
					body = EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					code = -1;
					body = e.toString();
				}
				// Copied into finals so the posted Runnable can capture them.
				final int c = code;
				final String b = body;
				main.post(new Runnable() {
					public void run() {
						callback.onRequestComplete(c, b);
					}
				});
			}
		}.start();
	}
}

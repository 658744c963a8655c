/*
 * Background thread that downloads an image through ImageLoader and inserts it into the MediaStore
 * under a title built from the current time. When the insert returns a URI, it broadcasts a media
 * scan for it. Any failure is only logged, so the caller gets no result.
 */
package com.ixmebex.sdk.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ixmebex.sdk.utils.imageloader.ImageLoader;

class StorePictureThread extends Thread {
	
	final String url;
	final BaseAdController owner;
	
	StorePictureThread(BaseAdController owner,String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		try {

			// Runs off the calling thread, so this network load does not block it.
			Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url, true);
			long current = System.currentTimeMillis();
			String s = MediaStore.Images.Media.insertImage(owner.context.getContentResolver(), bitmap,
					"picture-" + current + ".jpg", "");
			// An empty or null result means the insert failed, so no scan broadcast is sent.
			if (!TextUtils.isEmpty(s)) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.parse(s));
				owner.context.sendBroadcast(intent);

			} else {
				Log.e("ADSDK-SAYS", "store picture failed");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

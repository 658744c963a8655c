/*
 * Fetches bitmaps through HttpRequester.download and decodes them, optionally caching each one by
 * URL in a single process-wide instance.
 */
package com.ixmebex.sdk.utils.imageloader;

import android.graphics.Bitmap;

import com.ixmebex.sdk.model.StreamContent;
import com.ixmebex.sdk.utils.SdkUtils;
import com.ixmebex.sdk.utils.http.HttpRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the network, keeping those asked to be cached.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Synchronized over the whole fetch, so loads run one at a time across all callers; with
	 * useCache false, the cache is neither read nor written.
	 */
	public synchronized Bitmap loadBitmap(String url, boolean useCache) {
		Bitmap bitmap = useCache ? cache.get(url) : null;
		if (bitmap == null) {
			StreamContent content = HttpRequester.download(url);
			if (content == null)
				return null;
			bitmap = SdkUtils.decodeBitmapStream(content.getStream());
			// A failed decode returns null and is not cached, so the next call tries again; cached
			// entries are never removed here.
			if (bitmap != null && useCache)
				cache.put(url, bitmap);
		}
		return bitmap;
	}
}

package com.bravovio.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory picture cache of ImageLoader, keyed by url and bounded to an eighth of the heap.
 */
public class ImageCache {
	private static final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	public static Bitmap get(String url) {
		return url == null ? null : cache.get(url);
	}

	public static void put(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}

package com.galtenor.student.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** In-memory bitmap cache sized to an eighth of the VM's maximum memory. */
public class LruCacheUtil {

	private final LruCache<String, Bitmap> cache;

	public LruCacheUtil() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cache = new LruCache<String, Bitmap>(maxKb / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public void clearCache() {
		cache.evictAll();
	}
}

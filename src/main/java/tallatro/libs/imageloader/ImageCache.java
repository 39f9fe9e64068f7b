/*
 * One LruCache shared by the whole process, keyed by the strings ImageFetcher builds. Entries are
 * weighed in kilobytes, and the least recently used are dropped once their total passes the size
 * chosen when the cache was created.
 */
package tallatro.libs.imageloader;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The process's memory cache of fetched pictures. It is made by the first
 * ImageFetcher.addImageCache call and then kept, so every fetcher of the app finds what another
 * one cached.
 */
public class ImageCache {

	/**
	 * Created once under the class lock and never replaced, so params passed to later calls are
	 * ignored.
	 */
	private static ImageCache sInstance;

	private LruCache<String, BitmapDrawable> mMemoryCache;

	private ImageCache(ImageCacheParams cacheParams) {
		// Sizes count in kilobytes.
		mMemoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Weight in kilobytes, at least 1: a 100x100 ARGB_8888 bitmap of 40000 bytes
				// weighs 39, and one under 1024 bytes still weighs 1, so no entry is free.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	/**
	 * Returns the process's cache, made with these params if there is none yet.
	 */
	static synchronized ImageCache getInstance(ImageCacheParams cacheParams) {
		if (sInstance == null) {
			sInstance = new ImageCache(cacheParams);
		}
		return sInstance;
	}

	/**
	 * Returns the process's cache, or null while no fetcher has added one.
	 */
	static synchronized ImageCache getInstance() {
		return sInstance;
	}

	BitmapDrawable get(String key) {
		return mMemoryCache.get(key);
	}

	void put(String key, BitmapDrawable value) {
		mMemoryCache.put(key, value);
	}

	public static class ImageCacheParams {
		/**
		 * Default of 5120 KB, used when no percent is set.
		 */
		private int memCacheSize = 5 * 1024;

		/**
		 * Gives the cache that share of the VM's memory, for example 0.70f for 70%.
		 */
		public void setMemCacheSizePercent(float percent) {
			// Example: with a maxMemory of 64 MB (67108864 bytes) and 0.25f, 16777216 / 1024 gives
			// 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}

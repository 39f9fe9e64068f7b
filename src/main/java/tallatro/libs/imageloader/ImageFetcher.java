/*
 * A request is served from the shared cache when an unrecycled drawable is stored there under the
 * same path and size. Otherwise the file is read twice, once for its bounds and once downsampled,
 * then scaled to the exact target and cached. Without a cache every call decodes afresh.
 */
package tallatro.libs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

import tallatro.libs.bitmap.BitmapUtil;

/**
 * Loads pictures at the size their views need, from the app's files directory or else the
 * assets, and keeps them in the process's ImageCache once one has been added.
 */
public class ImageFetcher {
	private Context mContext;

	public ImageFetcher(Context context) {
		mContext = context;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		ImageCache.getInstance(cacheParams);
	}

	/**
	 * With keepRatio the picture fits within reqWidth x reqHeight and keeps its proportions;
	 * Integer.MAX_VALUE leaves that side unbounded. Without it the picture is scaled to exactly
	 * reqWidth x reqHeight. Returns null when the picture cannot be read.
	 */
	public BitmapDrawable getBitmap(String path, int reqWidth, int reqHeight, boolean keepRatio) {
		// Every argument is in the key, so one picture asked for at two sizes, or with and without
		// keepRatio, is cached twice.
		String key = path + "_" + reqWidth + "x" + reqHeight + "_" + keepRatio;
		ImageCache imageCache = ImageCache.getInstance();
		if (imageCache != null) {
			BitmapDrawable cached = imageCache.get(key);
			// A recycled bitmap cannot be drawn, so that entry is decoded again and overwritten.
			if (cached != null && !cached.getBitmap().isRecycled()) {
				return cached;
			}
		}

		BitmapDrawable drawable = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream is = BitmapUtil.getInputStream(mContext, path);
			BitmapFactory.decodeStream(is, null, options);
			is.close();

			// The target size is worked out first, so an unbounded side never reaches the
			// sample size arithmetic.
			int width = reqWidth;
			int height = reqHeight;
			if (keepRatio) {
				// The smaller ratio wins: a 200x260 picture asked for at 100x200 gets min(0.5,
				// 0.77) = 0.5 and becomes 100x130.
				double scale = Math.min((double) reqWidth / options.outWidth, (double) reqHeight / options.outHeight);
				width = (int) Math.round(options.outWidth * scale);
				height = (int) Math.round(options.outHeight * scale);
			}

			// The sample size is worked out for the target size, not the requested one, before the
			// full decode.
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, width, height);
			// A new stream is opened below because the bounds pass consumed the first one.
			options.inJustDecodeBounds = false;
			is = BitmapUtil.getInputStream(mContext, path);
			Bitmap original = BitmapFactory.decodeStream(is, null, options);
			is.close();

			// When createScaledBitmap hands back the decoded bitmap itself, it is kept; otherwise
			// the decoded copy is freed at once.
			Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);
			if (original != scaled) {
				original.recycle();
			}
			drawable = new BitmapDrawable(mContext.getResources(), scaled);
			if (imageCache != null) {
				imageCache.put(key, drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
}

/*
 * Checks how ImageFetcher sizes the bitmaps it decodes, where it looks for a path, and how a cache
 * added through one fetcher is shared. Bitmaps are either stretched to the exact size or fitted
 * inside it with their ratio kept. A file under the files directory is taken before an asset with
 * the same path. Once addImageCache is called, the ImageCache singleton serves every fetcher, so
 * it is cleared before each test.
 */
package tallatro.libs.imageloader;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetCache() {
		// Clears the static singleton so that a cache added by one test does not carry over into
		// the next.
		ReflectionHelpers.setStaticField(ImageCache.class, "sInstance", null);
	}

	private String size(String path, int w, int h, boolean keepRatio) {
		// Each call uses a new fetcher with no cache, so every call decodes the image anew.
		Bitmap b = new ImageFetcher(context).getBitmap(path, w, h, keepRatio).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void sizesAreExactOrFitInsideKeepingTheRatio() {
		// With keepRatio false the bitmap is stretched to exactly the size given.
		assertEquals("123x45", size("drawable/cover.png", 123, 45, false));
		// Integer.MAX_VALUE leaves that side unbounded, so the other side alone decides the size.
		assertEquals("800x800", size("drawable/congrats1.png", 800, Integer.MAX_VALUE, true));
		assertEquals("385x500", size("drawable/card1.png", Integer.MAX_VALUE, 500, true));
		// Fitting 480x320 to a width of 800 would give a height of 533, which is over 500, so the
		// height decides: 500 × 480/320 = 750.
		assertEquals("750x500", size("drawable/cover.png", 800, 500, true));
	}

	@Test
	public void aFileInTheFilesDirectoryWinsOverTheAsset() throws Exception {
		File dir = new File(context.getFilesDir(), "drawable");
		dir.mkdirs();
		try (InputStream in = context.getAssets().open("drawable/congrats1.png");
				OutputStream out = new FileOutputStream(new File(dir, "cover.png"))) {
			in.transferTo(out);
		}
		// The square file found under files/drawable replaces the 480x320 asset, which gives
		// 500x500 instead of 750x500.
		assertEquals("500x500", size("drawable/cover.png", 800, 500, true));
	}

	@Test
	public void onceACacheIsAddedEveryFetcherSharesIt() {
		ImageFetcher fetcherA = new ImageFetcher(context);
		ImageFetcher fetcherB = new ImageFetcher(context);
		// Without a cache every call decodes anew.
		assertNotSame(fetcherA.getBitmap("drawable/card1.png", 100, 130, false),
				fetcherA.getBitmap("drawable/card1.png", 100, 130, false));

		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
		params.setMemCacheSizePercent(0.70f);
		// The cache is stored in the static singleton, so fetcherB hits the entry that fetcherA
		// adds.
		fetcherA.addImageCache(params);
		BitmapDrawable first = fetcherA.getBitmap("drawable/card1.png", 100, 130, false);
		assertSame(first, fetcherB.getBitmap("drawable/card1.png", 100, 130, false));
		// keepRatio is part of the cache key, so the same path and size with keepRatio true makes
		// a new entry.
		assertNotSame(first, fetcherB.getBitmap("drawable/card1.png", 100, 130, true));

		// A recycled entry is decoded again.
		first.getBitmap().recycle();
		// A recycled bitmap in the cache is not returned; the image is decoded again.
		BitmapDrawable again = fetcherB.getBitmap("drawable/card1.png", 100, 130, false);
		assertNotSame(first, again);
		assertFalse(again.getBitmap().isRecycled());
	}
}

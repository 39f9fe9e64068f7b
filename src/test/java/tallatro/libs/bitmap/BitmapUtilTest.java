/*
 * Robolectric checks of BitmapUtil's sizing rules and loading paths. They cover the sample size
 * derived from stated source bounds, dimensions read from assets and resources and then scaled,
 * asset loading through a cache keyed by name that recycleBitmaps empties, loading from a folder
 * under the app's files directory, a grayscale variant cached apart from the colour bitmap, and
 * conversion to a mutable copy. JUnit builds a new instance for each test, so each test starts
 * with a fresh BitmapUtil.
 */
package tallatro.libs.bitmap;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import tallatro.libs.R;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BitmapUtil util = new BitmapUtil(context);

	/**
	 * Fills in only outWidth and outHeight, the sizes a bounds-only decode would report, so
	 * calculateInSampleSize sees no other fields.
	 */
	private static int sample(int w, int h, int reqW, int reqH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return BitmapUtil.calculateInSampleSize(o, reqW, reqH);
	}

	private static void assertSize(int w, int h, BitmapDimensions d) {
		assertEquals(w + "x" + h, d.getImageWidth() + "x" + d.getImageHeight());
	}

	@Test
	public void inSampleSizeTakesTheSmallerRatioThenCapsThePixels() {
		// The source is already smaller than requested, so both ratios fall below 1 and the size
		// stays 1.
		assertEquals(1, sample(800, 600, 1000, 1000));
		// Ratios 4 and 3 give the smaller one, 3, and 12M pixels divided by 9 leave about 1.33M,
		// within twice the 1M requested.
		assertEquals(3, sample(4000, 3000, 1000, 1000));
		// Ratios 4 and 1 give 1, but 4M pixels exceed twice the 1M requested.
		assertEquals(2, sample(4000, 1000, 1000, 1000));
	}

	@Test
	public void dimensionsOfAssetsAreReadAndScaledWithTruncation() {
		assertSize(480, 320, util.getBitmapDimensions("drawable/cover.png"));
		// The boolean chooses which side the length sets: true sets the width, and the height
		// follows truncated, so 320 × 100/480 = 66.67 becomes 66.
		assertSize(100, 66, util.calculateBitmapDimensions("drawable/cover.png", 100, true));
		assertSize(76, 100, util.calculateBitmapDimensions("drawable/card1.png", 100, false));
	}

	@Test
	public void dimensionsOfResourcesScaleByResolution() {
		// This is the resource's own pixel size, which the next two calls scale by 1000/1280.
		assertSize(160, 80, util.getBitmapDimensions(R.drawable.level1));
		// 1000/1280 = 0.78125: the scaled side is truncated first, the other follows from it.
		assertSize(125, 62, util.calculateBitmapDimensions(R.drawable.level1, 1280, 1000, true));
		// With false the height is scaled first, 80 × 0.78125 = 62.5, which truncates to 62, and
		// the width follows as 62 × 160/80 = 124.
		assertSize(124, 62, util.calculateBitmapDimensions(R.drawable.level1, 1280, 1000, false));
	}

	@Test
	public void assetBitmapsAreCachedByNameUntilRecycled() {
		// The first request decides the size of the cached bitmap.
		Bitmap first = util.getBitmapFromAssets("drawable/cover.png", 120, 80, true);
		assertEquals(120, first.getWidth());
		assertEquals(80, first.getHeight());
		// A hit returns the cached object whatever size is asked for, so the key is the name
		// alone.
		assertSame(first, util.getBitmapFromAssets("drawable/cover.png", 60, 40, true));

		// Recycles the cached bitmaps and drops them, so the next request decodes again at its own
		// size of 60x40.
		util.recycleBitmaps();
		assertTrue(first.isRecycled());
		Bitmap second = util.getBitmapFromAssets("drawable/cover.png", 60, 40, true);
		assertNotSame(first, second);
		assertFalse(second.isRecycled());
		assertEquals(60, second.getWidth());
	}

	@Test
	public void downloadedBitmapsLoadFromTheFilesFolderOrFailWithNull() throws Exception {
		// getBitmapFromDownload reads from a folder under getFilesDir, so an asset is copied there
		// first to serve as the download.
		File dir = new File(context.getFilesDir(), "dl");
		dir.mkdirs();
		try (InputStream in = context.getAssets().open("drawable/congrats1.png");
				OutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
			in.transferTo(out);
		}
		Bitmap bitmap = util.getBitmapFromDownload("dl", "pic.png", 150, 120);
		assertEquals(150, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());
		// A file that does not exist gives null rather than an exception.
		assertNull(util.getBitmapFromDownload("dl", "missing.png", 150, 120));

		// An unreadable file gives null each time.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		try (OutputStream out = new FileOutputStream(new File(dir, "bad.png"))) {
			out.write("not a picture".getBytes());
		}
		assertNull(util.getBitmapFromDownload("dl", "bad.png"));
		assertNull(util.getBitmapFromDownload("dl", "bad.png"));
	}

	@Test
	public void grayscaleKeepsTheSizeAndIsCachedApartFromTheColourBitmap() {
		// The grayscale bitmap keeps the asset's full 480x320 size.
		Bitmap gray = util.getBitmapFromAssetsOnGrayscale("drawable/cover.png");
		assertEquals(480, gray.getWidth());
		assertEquals(320, gray.getHeight());
		assertSame(gray, util.getBitmapFromAssetsOnGrayscale("drawable/cover.png"));
		// The colour bitmap of the same name is a different object, so the two variants are stored
		// under separate entries.
		assertNotSame(gray, util.getBitmapFromAssets("drawable/cover.png"));
	}

	@Test
	public void convertToMutableCopiesAndRecyclesTheInput() {
		// Copying with isMutable false yields an immutable input, the case convertToMutable exists
		// for.
		Bitmap in = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(in.isMutable());
		Bitmap out = BitmapUtil.convertToMutable(context, in);
		assertTrue(out.isMutable());
		assertEquals(30, out.getWidth());
		assertEquals(20, out.getHeight());
		// The input is consumed: the caller must not use it after the call.
		assertTrue(in.isRecycled());
		// The conversion must leave no temp.tmp file in the files directory.
		assertFalse(new File(context.getFilesDir(), "temp.tmp").exists());
	}
}

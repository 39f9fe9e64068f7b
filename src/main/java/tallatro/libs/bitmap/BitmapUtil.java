package tallatro.libs.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decodes bitmaps and caches them by name. Recycled entries stay in the map, and every getter
 * reloads them when it finds them recycled.
 */
public class BitmapUtil {
	private Context mContext;
	private Resources mResources;
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public BitmapUtil(Context context) {
		mContext     = context;
		mResources   = context.getResources();
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it takes the smaller side ratio and raises
	 * it until the pixels are at most twice the requested area. Example: 4000x3000 with a request
	 * of 1000x1000 gives ratios 4 and 3, so 3 is taken; 12M/9 is about 1.33M, which is within the
	 * 2M cap, so the result is 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;

		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// The value grows by one, not by powers of two. The decoder may round a
			// non-power-of-two sample size down.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Only recycles the bitmaps. The entries stay in the map, and later get calls see isRecycled
	 * and decode again.
	 */
	public void recycleBitmaps() {
		Bitmap bmp;

		Iterator<Map.Entry<String, Bitmap>> itrBitmaps = mBitmaps.entrySet().iterator();

		String key;
		Map.Entry<String, Bitmap> e;

		while (itrBitmaps.hasNext()) {
			e = itrBitmaps.next();
			key = e.getKey();

			bmp = mBitmaps.get(key);

			if (bmp != null)
				bmp.recycle();
		}
	}

	public void recycleBitmap(String file) {
		Bitmap bmp;
		if (mBitmaps.containsKey(file)) {
			bmp = mBitmaps.get(file);
			if (bmp != null)
				bmp.recycle();
		}
	}

	/**
	 * The private files directory takes precedence over assets with the same name. The caller
	 * closes the stream.
	 */
	public static InputStream getInputStream(Context context, String fileName) throws Exception {
		StringBuilder fullPath = new StringBuilder(context.getFilesDir().getAbsolutePath());
		fullPath.append(File.separator);
		fullPath.append(fileName);
		
		InputStream is;
		File f = new File(fullPath.toString());
		if (f.exists()) {
			is = new FileInputStream(f);
		}
		else {
			AssetManager assets = context.getResources().getAssets();
			is = assets.open(fileName);
		}
		
		return is;
	}

	public BitmapDimensions getBitmapDimensions(String file) {
		InputStream is;
		BitmapFactory.Options options;
		BitmapDimensions bitmapDimensions = new BitmapDimensions();

		try {
			options = new BitmapFactory.Options();
			// Reads only the header, so no pixels are allocated.
			options.inJustDecodeBounds = true;

			is = getInputStream(mContext, file);


			BitmapFactory.decodeStream(is, null, options);

			is.close();

			bitmapDimensions.setImageHeight(   options.outHeight);
			bitmapDimensions.setImageWidth(    options.outWidth);
			bitmapDimensions.setImageType(     options.outMimeType);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On failure the returned object keeps whatever values it had when created.
		return bitmapDimensions;
	}

	public BitmapDimensions getBitmapDimensions(int res) {
		BitmapDimensions bitmapDimensions = new BitmapDimensions();

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(mResources, res, options);

			bitmapDimensions.setImageHeight(   options.outHeight);
			bitmapDimensions.setImageWidth(    options.outWidth);
			bitmapDimensions.setImageType(     options.outMimeType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmapDimensions;
	}

	/**
	 * Calculate the dimensions of the bitmap based on a scaled dimension
	 * @param file - the file that represents the bitmap
	 * @param scaledDimen - the scaled dimension, which can be either the height or the width
	 * @param isWidth - if true the scaled dimension is of the width, if false scaled dimension represents the height
	 * @return the calculated dimensions
	 */
	public BitmapDimensions calculateBitmapDimensions(String file, int scaledDimen, boolean isWidth) {
		int width  = 0;
		int height = 0;
		float scale;
		BitmapDimensions bmpDimensions = getBitmapDimensions(file);

		if (isWidth) {
			width  = scaledDimen;
			// Example: for 800x600 and a width of 400, the scale is 0.5 and the height is 300. The
			// derived side is truncated.
			scale  = (float) width / bmpDimensions.getImageWidth();
			height = (int) (bmpDimensions.getImageHeight() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}
		else {
			height = scaledDimen;
			scale  = (float) height / bmpDimensions.getImageHeight();
			width  = (int) (bmpDimensions.getImageWidth() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}

		return bmpDimensions;
	}

	/**
	 * Calculate the dimensions of the bitmap based on a scaled dimension
	 * @param res - the resource drawable id that represents the bitmap
	 * @param scaledDimen - the scaled dimension, which can be either the height or the width
	 * @param isWidth - if true the scaled dimension is of the width, if false scaled dimension represents the height
	 * @return the calculated dimensions
	 */
	public BitmapDimensions calculateBitmapDimensions(int res, int scaledDimen, boolean isWidth) {
		int width  = 0;
		int height = 0;
		float scale;
		BitmapDimensions bmpDimensions = getBitmapDimensions(res);

		if (isWidth) {
			width  = scaledDimen;
			scale  = (float) width / bmpDimensions.getImageWidth();
			height = (int) (bmpDimensions.getImageHeight() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}
		else {
			height = scaledDimen;
			scale  = (float) height / bmpDimensions.getImageHeight();
			width  = (int) (bmpDimensions.getImageWidth() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}

		return bmpDimensions;
	}

	/**
	 * Calculate the dimensions of the bitmap scaled by the ratio of the current to the default resolution
	 * @param res - the resource drawable id that represents the bitmap
	 * @param defaultResolution - the resolution the bitmap was made for
	 * @param currentResolution - the resolution to scale the bitmap to
	 * @param isWidth - if true the width is scaled and the height follows the aspect ratio, if false the other way round
	 * @return the calculated dimensions
	 */
	public BitmapDimensions calculateBitmapDimensions(int res, int defaultResolution, int currentResolution, boolean isWidth) {
		int width  = 0;
		int height = 0;
		BitmapDimensions bmpDimensions = getBitmapDimensions(res);

		// Aspect ratio width/height. Example: for 200x100 with a default of 1280 and a current of
		// 1920, scaleRes is 1.5, the width becomes 300 and the height becomes 300/2=150.
		float scale    = (float) bmpDimensions.getImageWidth() / bmpDimensions.getImageHeight();
		float scaleRes = (float) currentResolution / defaultResolution;
		
		if (isWidth) {
			width  = (int) (bmpDimensions.getImageWidth() * scaleRes);
			height = (int) (width / scale);
		}
		else {
			height = (int) (bmpDimensions.getImageHeight() * scaleRes);
			width  = (int) (height * scale);
		}
		
		bmpDimensions.setImageWidth(width);
		bmpDimensions.setImageHeight(height);

		return bmpDimensions;
	}

	/**
	 * Calculate the dimensions of the bitmap based on a scaled dimension
	 * @param original - the original bitmap to resize
	 * @param scaledDimen - the scaled dimension, which can be either the height or the width
	 * @param isWidth - if true the scaled dimension is of the width, if false scaled dimension represents the height
	 * @return the calculated dimensions
	 */
	public BitmapDimensions calculateBitmapDimensions(Bitmap original, int scaledDimen, boolean isWidth) {
		int width  = 0;
		int height = 0;
		float scale;
		BitmapDimensions bmpDimensions = new BitmapDimensions();

		if (isWidth) {
			width  = scaledDimen;
			scale  = (float) width / original.getWidth();
			height = (int) (original.getHeight() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}
		else {
			height = scaledDimen;
			scale  = (float) height / original.getHeight();
			width  = (int) (original.getWidth() * scale);

			bmpDimensions.setImageWidth(width);
			bmpDimensions.setImageHeight(height);
		}

		return bmpDimensions;
	}

	public Bitmap getBitmapFromAssets(String file) {
		Bitmap original = null;

		// The key is the asset name alone, so the sized and unsized loaders share entries. A hit
		// is returned at whatever size it was first decoded.
		if (mBitmaps.containsKey(file) && !mBitmaps.get(file).isRecycled())
			original = mBitmaps.get(file);
		else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable       = true;
				// RGB_565 uses two bytes per pixel and drops alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				AssetManager assets = mContext.getResources().getAssets();

				InputStream is = assets.open(file);
				original = BitmapFactory.decodeStream(is, null, options);
				is.close();

				// A file the decoder cannot read gives null, which is not cached.
				if (original != null) {
					mBitmaps.put(file, original);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return original;
	}

	public Bitmap getBitmapFromAssets(String file, int dstWidth, int dstHeight) {
		return getBitmapFromAssets(file, dstWidth, dstHeight, false); 
	}

	public Bitmap getBitmapFromAssets(String file, int dstWidth, int dstHeight, boolean inSample) {
		Bitmap original = null;

		if (mBitmaps.containsKey(file) && !mBitmaps.get(file).isRecycled())
			original = mBitmaps.get(file);
		else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable       = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				InputStream is;
				AssetManager assets = mContext.getResources().getAssets();

				if (inSample) {
					is = assets.open(file);
					options.inJustDecodeBounds = true;

					// This pass only fills outWidth and outHeight. It consumes the stream, so the
					// stream is reopened below for the real decode.
					BitmapFactory.decodeStream(is, null, options);
					options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

					is.close();
				}

				// This must be reset, or the second decode would return no bitmap.
				options.inJustDecodeBounds = false;

				is       = assets.open(file);
				original = BitmapFactory.decodeStream(is, null, options);
				is.close();

				Bitmap scaled = Bitmap.createScaledBitmap(original, dstWidth, dstHeight, true);

				// createScaledBitmap can return the same instance when the size already matches.
				// Recycling it then would recycle the result.
				if (original != scaled) {
					original.recycle();
					original = null;
				}

				mBitmaps.put(file, scaled);
				original = scaled;

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return original;
	}

	public Bitmap getBitmapFromDownload(String folder, String file) {
		Bitmap original = null;
		// The key is folder and file joined without a separator, for example "img" + "a.png" gives
		// "imga.png". A null folder reads as "null".
		String key = new StringBuilder(String.valueOf(folder)).append(file).toString();

		if (mBitmaps.containsKey(key) && !mBitmaps.get(key).isRecycled())
			original = mBitmaps.get(key);
		else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable       = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				StringBuilder path = new StringBuilder(mContext.getFilesDir().getPath());
				// The path is filesDir/folder/file.
				path.append(File.separator).append(folder).append(File.separator).append(file);
				InputStream is = new FileInputStream(path.toString());
				original = BitmapFactory.decodeStream(is, null, options);

				is.close();

				// A file the decoder cannot read gives null, which is not cached.
				if (original != null) {
					mBitmaps.put(key, original);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return original;
	}

	public Bitmap getBitmapFromDownload(String folder, String file, int dstWidth, int dstHeight) {
		return getBitmapFromDownload(folder, file, dstWidth, dstHeight, false); 
	}
	
	public Bitmap getBitmapFromDownload(String folder, String file, int dstWidth, int dstHeight, boolean inSample) {
		Bitmap scaled = null;
		String key = new StringBuilder(String.valueOf(folder)).append(file).toString();

		if (mBitmaps.containsKey(key) && !mBitmaps.get(key).isRecycled())
			scaled = mBitmaps.get(key);
		else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable       = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				StringBuilder path = new StringBuilder(mContext.getFilesDir().getPath());
				path.append(File.separator).append(folder).append(File.separator).append(file);
				
				InputStream is;

				if (inSample) {
					is = new FileInputStream(path.toString());
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeStream(is, null, options);
					options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

					is.close();
				}

				options.inJustDecodeBounds = false;

				is = new FileInputStream(path.toString());
				Bitmap original = BitmapFactory.decodeStream(is, null, options);
				is.close();
				
				scaled = Bitmap.createScaledBitmap(original, dstWidth, dstHeight, true);
				
				if (original != scaled) {					
					original.recycle();
				}

				mBitmaps.put(key, scaled);
			} catch (Exception ex) {
				ex.printStackTrace();
				// A failed load returns null and caches nothing new.
				scaled = null;
			}
		}

		return scaled;
	}

	public Bitmap getBitmapFromAssetsOnGrayscale(String file) {
		Bitmap grayscale = null;
		// The suffix keeps the grey copy from replacing the colour one. For example, "bg.png" is
		// cached as "bg.pnggrayscale".
		String fileGray = file.concat("grayscale");

		if (mBitmaps.containsKey(fileGray) && !mBitmaps.get(fileGray).isRecycled())
			grayscale = mBitmaps.get(fileGray);
		else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inPurgeable       = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				AssetManager assets = mContext.getResources().getAssets();

				InputStream is = assets.open(file);
				Bitmap original = BitmapFactory.decodeStream(is, null, options);
				is.close();

				int height = original.getHeight();
				int width  = original.getWidth();

				grayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas c = new Canvas(grayscale);
				Paint paint = new Paint();
				ColorMatrix cm = new ColorMatrix();
				// A saturation of 0 maps each pixel to its luminance grey.
				cm.setSaturation(0);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
				paint.setColorFilter(f);
				c.drawBitmap(original, 0, 0, paint);
				original.recycle();

				mBitmaps.put(fileGray, grayscale);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return grayscale;
	}
	
	/**
	 * Returns a mutable copy and recycles imgIn, so the caller must switch to the returned bitmap.
	 * The pixels pass through a memory-mapped file, so the old and new bitmaps never both hold
	 * pixel memory. Calls must not overlap, since they all use the same temp.tmp file.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap imgIn){
	    try {
	        File file = new File(context.getFilesDir() + File.separator + "temp.tmp");
	        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
	        int width = imgIn.getWidth();
	        int height = imgIn.getHeight();
	        Bitmap.Config type = imgIn.getConfig();
	        FileChannel channel = randomAccessFile.getChannel();
	        // The map is rowBytes*height bytes. For example, 100x50 in ARGB_8888 is 400*50=20000
	        // bytes.
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
	        imgIn.copyPixelsToBuffer(map);
	        imgIn.recycle();
	        System.gc();
	        imgIn = Bitmap.createBitmap(width, height, type);
	        // copyPixelsToBuffer advanced the position, so it is rewound before reading back.
	        map.position(0);
	        imgIn.copyPixelsFromBuffer(map);
	        channel.close();
	        randomAccessFile.close();
	        file.delete();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return imgIn;
	}
}

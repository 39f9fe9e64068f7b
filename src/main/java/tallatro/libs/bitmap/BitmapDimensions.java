/*
 * Plain mutable holder with no checks: each setter only stores its argument, so width and height
 * are whatever was last set, and 0 before any set.
 */
package tallatro.libs.bitmap;

/**
 * Width, height and mime type of a picture, as BitmapUtil reads or scales them.
 */
public class BitmapDimensions {
	private int mImageWidth;
	private int mImageHeight;
	private String mImageType;

	public int getImageWidth() {
		return mImageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.mImageWidth = imageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.mImageHeight = imageHeight;
	}

	public void setImageType(String imageType) {
		this.mImageType = imageType;
	}
}

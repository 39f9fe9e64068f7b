/*
 * Plain bean with no checks. The four strings and the tablet flag are filled from one app element.
 * The icon bitmap and the background drawable id are never set by MoreAppXmlDao, so they stay null
 * and 0 until a caller sets them.
 */
package tallatro.libs.moreapps;

import android.graphics.Bitmap;

/**
 * One entry of a store's more-apps list, as MoreAppXmlDao reads it.
 */
public class MoreApp {

	/**
	 * Asset paths of each store's back arrow.
	 */
	public static final String ARROW_GPLAY = "moreapps_gplay/arrow.png";
	public static final String ARROW_NOOK = "moreapps_nook/arrow.png";
	public static final String ARROW_NABI = "moreapps_nabi/arrow.png";

	/**
	 * Kept as the attribute text; the picture itself is held separately in mIconBmp.
	 */
	private String mIcon;
	private String mTittle;
	private String mDescription;
	private String mUrl;
	/**
	 * False unless the tablet attribute reads true, ignoring case, so a missing attribute means
	 * false.
	 */
	private boolean mIsForTablet;
	private Bitmap mIconBmp;
	private int mIdBackgroundDrawable;

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getTittle() {
		return mTittle;
	}

	public void setTittle(String tittle) {
		this.mTittle = tittle;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public boolean isForTablet() {
		return mIsForTablet;
	}

	public void setForTablet(boolean isForTablet) {
		this.mIsForTablet = isForTablet;
	}

	public Bitmap getIconBmp() {
		return mIconBmp;
	}

	public void setIconBmp(Bitmap iconBmp) {
		this.mIconBmp = iconBmp;
	}

	public int getIdBackgroundDrawable() {
		return mIdBackgroundDrawable;
	}

	public void setIdBackgroundDrawable(int idBackgroundDrawable) {
		this.mIdBackgroundDrawable = idBackgroundDrawable;
	}
}

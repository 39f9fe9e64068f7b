/*
 * Shows a list of other apps for one of three stores, chosen by the TYPE extra, with an optional
 * click sound. onCreate reads the extras, picks the asset folder and arrow image for the store and
 * creates a SoundEngine only when both sound extras are given. initViews then sizes the title bar
 * and back button, and initListView loads the store's entries through MoreAppXmlDao, filters and
 * decorates them and binds them with MoreAppsAdapter. A click opens the entry in a store-specific
 * way, and onDestroy unbinds drawables and releases the sound.
 */
package tallatro.libs.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import tallatro.libs.R;
import tallatro.libs.bitmap.BitmapDimensions;
import tallatro.libs.bitmap.BitmapUtil;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.sound.SoundEngine;
import tallatro.libs.view.BaseActivity;
import tallatro.libs.view.ViewUtils;

public class MoreAppsActivity extends BaseActivity {

	/**
	 * Values for the TYPE extra; any value other than NABI or GOOGLE_PLAY, compared
	 * case-insensitively, falls through to the NOOK branch.
	 */
	public static final String GOOGLE_PLAY = "google_play";
	public static final String NOOK = "nook";
	public static final String NABI = "nabi";
	public static final String TYPE = "type";
	/**
	 * Sentinel for SOUND_FOLDER and SOUND_FILE; if either extra equals it, sound stays off.
	 */
	public static final String NO_SOUND = "no_sound";
	public static final String SOUND_FOLDER = "sound_folder";
	public static final String SOUND_FILE = "sound";
	private static final String TITTLE = "More Apps";
	/**
	 * Screen fractions, multiplied by a pixel count and truncated to int; with a 720 px reference
	 * side, TITTLE_HEIGHT gives 108 px and ICON_HEIGHT 144 px.
	 */
	private static final float LIST_MARGIN = 0.02f;
	private static final float LIST_DIVIDER_HEIGHT = 0.02f;
	private static final float NAME_MARGIN = 0.01f;
	private static final float ICON_MARGIN = 0.01f;
	private static final float ICON_HEIGHT = 0.2f;
	private static final float NAME_WIDTH = 0.2f;
	private static final float DESCRIPTION_MARGIN = 0.05f;
	private static final float TITTLE_TEXT_HEIGHT = 0.07f;
	private static final float TITTLE_HEIGHT = 0.15f;
	/**
	 * Row backgrounds handed to the entries in turn, wrapping back to the first after the last.
	 */
	private static final int[] LIST_DRAWABLES = { R.drawable.shape_red, R.drawable.shape_yellow, R.drawable.shape_green, R.drawable.shape_brown };
	/**
	 * Guards every use of mSoundEngine, which is created only when this is true.
	 */
	private boolean mHasSound = false;
	/**
	 * Reference side for sizes: heightPixels in landscape, widthPixels otherwise; set in
	 * initViews, so initListView must run after it.
	 */
	private int mDisplayMetricsPixels;
	private DisplayMetrics mDisplayMetrics;
	private ImageFetcher mImageFetcher;
	private BitmapUtil mBitmapUtil;
	private int appOrientation;
	private Typeface mFont;
	private String mStore;
	private String mFolder;
	private String mArrowPath;
	private String mSoundFolder;
	private String mSoundFile;
	private SoundEngine mSoundEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBitmapUtil = new BitmapUtil(this);
		mImageFetcher = new ImageFetcher(this);

		// Metrics and orientation are read once here and are not refreshed later.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		appOrientation = getResources().getConfiguration().orientation;

		// Make a content view
		setContentView(R.layout.moreapps);

		// With no extras at all, the list defaults to GOOGLE_PLAY with no sound, and so does each
		// extra that is missing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mStore = extras.getString(TYPE);
			mSoundFolder = extras.getString(SOUND_FOLDER);
			mSoundFile = extras.getString(SOUND_FILE);
		} else {
			mStore = GOOGLE_PLAY;
			mSoundFolder = NO_SOUND;
			mSoundFile = NO_SOUND;
		}
		// These null checks also cover a bundle that exists but lacks some of the keys, giving
		// each one the same default as no bundle.
		mStore = mStore != null ? mStore : GOOGLE_PLAY;
		mSoundFolder = mSoundFolder != null ? mSoundFolder : NO_SOUND;
		mSoundFile = mSoundFile != null ? mSoundFile : NO_SOUND;

		// The store picks the asset folder used for the entry icons and the arrow image used for
		// the back button.
		if (mStore.equalsIgnoreCase(NABI)) {
			mFolder = "moreapps_nabi";
			mArrowPath = MoreApp.ARROW_NABI;
		} else if (mStore.equalsIgnoreCase(GOOGLE_PLAY)) {
			mFolder = "moreapps_gplay";
			mArrowPath = MoreApp.ARROW_GPLAY;
		} else {
			mFolder = "moreapps_nook";
			mArrowPath = MoreApp.ARROW_NOOK;
		}

		// The sound list holds just the one file, so index 0 in each playSound call refers to it.
		if (!mSoundFolder.equalsIgnoreCase(NO_SOUND) && !mSoundFile.equalsIgnoreCase(NO_SOUND)) {
			mHasSound = true;
			LinkedList<String> soundsList = new LinkedList<String>();
			soundsList.add(mSoundFile);
			mSoundEngine = new SoundEngine(this, mSoundFolder, soundsList);
		} else {
			mHasSound = false;
		}

		initViews();
		initListView();
	}

	/**
	 * Must run before initListView, because it sets mDisplayMetricsPixels and loads mFont, which
	 * the list and adapter reuse.
	 */
	private void initViews() {
		if (Configuration.ORIENTATION_LANDSCAPE == appOrientation) {
			mDisplayMetricsPixels = mDisplayMetrics.heightPixels;
		} else {
			mDisplayMetricsPixels = mDisplayMetrics.widthPixels;
		}

		mFont = Typeface.createFromAsset(getAssets(), "Shaky_Hand_Some_Comic_bold.otf");
		int tittleHeight = (int) (mDisplayMetricsPixels * TITTLE_HEIGHT);
		RelativeLayout tittle = (RelativeLayout) findViewById(R.id.layoutTittle);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, tittleHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		tittle.setLayoutParams(params);

		TextView tvMoreApps = (TextView) findViewById(R.id.moreAppsTitle);
		tvMoreApps.setTypeface(mFont);
		ViewUtils.adjustTextSizeOnHeight(tvMoreApps, TITTLE, (int) (mDisplayMetricsPixels * TITTLE_TEXT_HEIGHT));

		ImageView imgBack = (ImageView) findViewById(R.id.btnBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mHasSound) {
					mSoundEngine.playSound(0);
				}
				finish();
			}
		});

		// The arrow is scaled from the title height, so the back button fits inside the title bar.
		BitmapDimensions bmpDim = mBitmapUtil.calculateBitmapDimensions(mArrowPath, tittleHeight, false);

		imgBack.setImageDrawable(mImageFetcher.getBitmap(mArrowPath, bmpDim.getImageWidth(), bmpDim.getImageHeight(), true));
	}

	/**
	 * Loads the entries for the chosen store, drops tablet-only ones on smaller screens, gives
	 * each one an icon bitmap and a background, then configures the ListView and its click
	 * listener.
	 */
	private void initListView() {

		MoreAppXmlDao moreAppXmlDao = new MoreAppXmlDao(this);
		ArrayList<MoreApp> apps;
		if (mStore.equalsIgnoreCase(NABI)) {
			apps = moreAppXmlDao.parseNabiMoreApps();
		} else if (mStore.equalsIgnoreCase(GOOGLE_PLAY)) {
			apps = moreAppXmlDao.parseGooglePlayMoreApps();
		} else {
			apps = moreAppXmlDao.parseNookMoreApps();
		}

		// Apps for tablets are left out on smaller screens.
		if (!ViewUtils.isLikeTablet(this)) {
			// Removing through the iterator avoids a ConcurrentModificationException from the
			// for-each loop; null entries are not removed here.
			Iterator<MoreApp> iterator = apps.iterator();
			while (iterator.hasNext()) {
				MoreApp moreApp = iterator.next();
				if (moreApp != null && moreApp.isForTablet()) {
					iterator.remove();
				}
			}
		}

		// Icon sizes use the reference side, while name and description sizes use widthPixels; in
		// portrait at 720x1280, heightIcon is 144, widthName 144 and marginDescription 36.
		int marginIcon = (int) (mDisplayMetricsPixels * ICON_MARGIN);
		int heightIcon = (int) (mDisplayMetricsPixels * ICON_HEIGHT);
		int widthName = (int) (mDisplayMetrics.widthPixels * NAME_WIDTH);
		int marginName = (int) (mDisplayMetrics.widthPixels * NAME_MARGIN);
		int marginDescription = (int) (mDisplayMetrics.widthPixels * DESCRIPTION_MARGIN);

		int i = 0;
		for (MoreApp moreApp : apps) {
			// Icons are loaded from the store folder plus the entry's icon name, at a square of
			// heightIcon pixels.
			moreApp.setIconBmp(mImageFetcher.getBitmap(mFolder + File.separator + moreApp.getIcon(), heightIcon, heightIcon, true).getBitmap());
			// i cycles 0, 1, 2, 3, 0, so the fifth entry gets the first background again.
			moreApp.setIdBackgroundDrawable(LIST_DRAWABLES[i]);
			i++;
			if (i == LIST_DRAWABLES.length) {
				i = 0;
			}
		}

		ListView lista = (ListView) findViewById(R.id.listview);
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.layoutTittle);

		int marginList = (int) (mDisplayMetricsPixels * LIST_MARGIN);
		params.leftMargin = marginList;
		params.rightMargin = marginList;

		// An empty header view adds space above the first row; getItemAtPosition in the listeners
		// goes through the header-wrapping adapter, so positions still map to the right entry.
		View v = new View(this);
		v.setPadding(marginList, 10, 0, 0);
		lista.addHeaderView(v);

		lista.setLayoutParams(params);
		lista.setDividerHeight((int) (mDisplayMetricsPixels * LIST_DIVIDER_HEIGHT));

		MoreAppsAdapter adapter = new MoreAppsAdapter(this, apps, mFont, marginIcon, heightIcon, widthName, marginName, marginDescription, appOrientation);
		lista.setAdapter(adapter);
		if (mStore.equalsIgnoreCase(NABI)) {
			lista.setOnItemClickListener(mListenerNabi);
		} else if (mStore.equalsIgnoreCase(GOOGLE_PLAY)) {
			lista.setOnItemClickListener(mListenerGooglePlay);
		} else {
			lista.setOnItemClickListener(mListenerNook);
		}
	}

	/**
	 * Opens the entry's URL with ACTION_VIEW; the sound is started before the new activity is
	 * launched.
	 */
	private OnItemClickListener mListenerGooglePlay = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
			MoreApp elegido = (MoreApp) parent.getItemAtPosition(posicion);

			if (mHasSound) {
				mSoundEngine.playSound(0);
			}
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(elegido.getUrl())));

		}
	};

	/**
	 * Passes the entry's URL value as a product extra to a store-specific activity action, not as
	 * a URI.
	 */
	private OnItemClickListener mListenerNook = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
			MoreApp elegido = (MoreApp) parent.getItemAtPosition(posicion);
			if (mHasSound) {
				mSoundEngine.playSound(0);
			}

			Intent i = new Intent();
			i.setAction("com.bn.sdk.shop.details");
			i.putExtra("product_details_ean", elegido.getUrl());
			startActivity(i);
		}
	};

	/**
	 * Sends the entry's URL value as the id extra in a broadcast, not an activity intent, so this
	 * activity stays in front.
	 */
	private OnItemClickListener mListenerNabi = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
			MoreApp elegido = (MoreApp) parent.getItemAtPosition(posicion);
			if (mHasSound) {
				mSoundEngine.playSound(0);
			}

			Intent intent = new Intent("com.fuhu.fkappzone.SHOWAPP");

			intent.putExtra("id", elegido.getUrl());

			sendBroadcast(intent);

		}
	};

	/**
	 * Drawables under the root view are unbound, and the SoundEngine is released only if it was
	 * created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unbindDrawables(findViewById(R.id.rootMoreApps));
		if (mHasSound) {
			mSoundEngine.release();
		}
	}
}

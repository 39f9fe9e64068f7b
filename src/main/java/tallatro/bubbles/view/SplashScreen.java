/*
 * Launch screen that shows a cover image fetched at the display size and a version label in a
 * custom font. It opens GameActivity when the cover is tapped or when a timer thread started in
 * onStart wakes after SPLASH_TIMER, whichever comes first. startIndexActivity is synchronized and
 * sets a flag, so the game is launched once even if both paths fire. onStop interrupts the timer,
 * and the interrupted thread returns without launching.
 */
package tallatro.bubbles.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatro.memory.R;

import tallatro.libs.imageloader.ImageFetcher;

/**
 * Splash screen shown when the app is launched.
 * It opens the game activity after a timeout or when the cover is tapped.
 * 
 * @see GameActivity
 */
public class SplashScreen extends Activity {

	/**
	 * Delay in milliseconds, 6 s, that the timer thread sleeps before opening the game.
	 */
	private static final int SPLASH_TIMER = 6000;

	/**
	 * Read and written only inside the synchronized startIndexActivity, which both the UI thread
	 * (tap) and the timer thread call.
	 */
	private boolean isIndexStarted;

	private Thread mTimerThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// loads splashscreen.xml
		this.setContentView(R.layout.splashscreen);
		this.setAppVersion();

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		ImageFetcher imageFetcher = new ImageFetcher(this);
		BitmapDrawable coverDrawable = imageFetcher.getBitmap("drawable/cover.png", display.getWidth(),
				display.getHeight(), true);

		ImageView ivSplash = (ImageView) this.findViewById(R.id.ivSplash);
		ivSplash.setImageDrawable(coverDrawable);
		ivSplash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SplashScreen.this.startIndexActivity();
			}
		});
	}

	private void setAppVersion() {
		TextView tvAppVersion = (TextView) this.findViewById(R.id.tvAppVersion);
		tvAppVersion.setText(this.getString(R.string.version_name));

		Typeface versionTypeface = Typeface.createFromAsset(this.getAssets(), "Shaky_Hand_Some_Comic_bold.otf");
		tvAppVersion.setTypeface(versionTypeface);
	}

	private synchronized void startIndexActivity() {
		if (this.isIndexStarted == false) {
			Intent intent = new Intent(SplashScreen.this, GameActivity.class);
			this.startActivity(intent);
			this.finish();
			// Set while the lock is still held, so a call that arrives later sees true and does
			// nothing.
			this.isIndexStarted = true;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// start splash time
		mTimerThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(SplashScreen.SPLASH_TIMER);
					SplashScreen.this.startIndexActivity();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mTimerThread.start();
	}

	@Override
	protected void onStop() {
		// A user who left the splash is not taken to the game; onStart starts a new timer.
		mTimerThread.interrupt();
		super.onStop();
	}
}

/*
 * Full-screen winner screen: it reads a background colour, a character image path, the player text
 * and that text's background colour from the intent extras. It sizes its views from the display
 * size and animates three elements in with staggered delays. A tap on the container plays the
 * reverse animation and then finishes with a fade, while Back finishes at once.
 */
package tallatro.bubbles.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tallatro.memory.R;

import tallatro.libs.imageloader.ImageFetcher;

public class CongratsActivity extends Activity {

	private RelativeLayout mCongratsView;
	private TextView tvCongratsWinnerText;
	private ImageView ivCongratsText;
	private ImageView mCharacter;
	private ImageFetcher mImageFetcher;

	private int mDisplayHeight;
	private int mDisplayWidth;

	private String mCharacterPath;
	private int mBackgroundTextPlayer;
	private String mTextPlayer;
	private int mBackgroundColor;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.congrats_screen);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Raw display size in pixels; every size and animation distance below is derived from
		// these two values.
		this.mDisplayHeight = display.getHeight();
		this.mDisplayWidth = display.getWidth();

		// The launching intent must carry extras, or b is null and the next line throws; getInt
		// returns 0 for a missing key, and 0 as a colour is fully transparent.
		Bundle b = getIntent().getExtras();

		this.mBackgroundColor = b.getInt("backgroundColor");
		this.mCharacterPath = b.getString("characterPath");
		this.mTextPlayer = b.getString("textPlayer");
		this.mBackgroundTextPlayer = b.getInt("backgroundTextPlayer");

		this.mImageFetcher = new ImageFetcher(this);

		this.initViews();

		// Set background
		this.mCongratsView.setBackgroundColor(this.mBackgroundColor);

		// Set character image
		BitmapDrawable bmpCharacter = this.mImageFetcher.getBitmap(this.mCharacterPath, this.mDisplayWidth,
				Integer.MAX_VALUE, true);
		this.mCharacter.setImageDrawable(bmpCharacter);

		// Set winner text
		this.tvCongratsWinnerText.getLayoutParams().height = (int) (this.mDisplayHeight * 0.15f);
		this.tvCongratsWinnerText.setText(this.mTextPlayer);
		// The text size is given in raw pixels, 10% of the display height, inside a row 15% high:
		// on a 1920-px-tall display the row is 288 px and the glyphs 192 px.
		this.tvCongratsWinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mDisplayHeight * 0.10f);
		this.tvCongratsWinnerText.setBackgroundColor(this.mBackgroundTextPlayer);

		// Set congrats text image
		BitmapDrawable bmpCongratsText = this.mImageFetcher.getBitmap("drawable/congrats_text.png",
				(int) (this.mDisplayWidth * 0.85f), Integer.MAX_VALUE, true);
		this.ivCongratsText.setImageDrawable(bmpCongratsText);
		// The image view is 85% of the display width, the same width used to fetch its bitmap: 918
		// px on a 1080-px-wide display.
		this.ivCongratsText.getLayoutParams().width = (int) (this.mDisplayWidth * 0.85f);

		// Runs after initViews because it animates the views that method looks up.
		this.animateShow();
	}

	/**
	 * Entry order: congrats text at 400 ms, character at 700 ms, winner text at 900 ms.
	 * setOnClickListener makes the container clickable again, so taps are accepted while the
	 * elements are still moving in.
	 */
	private void animateShow() {
		this.mCongratsView.setClickable(false);
		this.mCongratsView.setVisibility(View.VISIBLE);
		this.mCongratsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CongratsActivity.this.hideCongrats();
			}
		});

		// Set congrats text animation
		this.ivCongratsText.setVisibility(View.INVISIBLE);
		// The start offset uses integer division before it becomes a float: -1920/3 gives -640 px
		// above the resting place. OvershootInterpolator carries the view past 0 and back.
		ObjectAnimator congratsTextAnimator = ObjectAnimator.ofFloat(this.ivCongratsText, "translationY",
				-this.mDisplayHeight / 3, 0);
		congratsTextAnimator.setInterpolator(new OvershootInterpolator());
		congratsTextAnimator.setStartDelay(400);
		congratsTextAnimator.setDuration(200);
		congratsTextAnimator.start();
		// The view stays invisible until its delayed animation starts, so it does not show at its
		// resting place during the 400 ms wait.
		congratsTextAnimator.addListener(new TallatroAnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				CongratsActivity.this.ivCongratsText.setVisibility(View.VISIBLE);
			}
		});

		// Set character image animation
		ObjectAnimator characterAnimator = ObjectAnimator.ofFloat(this.mCharacter, "translationY",
				this.mDisplayHeight, this.mDisplayHeight * 0.1f);
		// The character rises from one display height below to 10% of the display height below its
		// layout place, for example from 1920 to 192 px, and stays offset there.
		characterAnimator.setInterpolator(new OvershootInterpolator(1.5f));
		characterAnimator.setStartDelay(700);
		characterAnimator.setDuration(400);
		characterAnimator.start();
		characterAnimator.addListener(new TallatroAnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				CongratsActivity.this.mCharacter.setVisibility(View.VISIBLE);
			}
		});

		// Set winner text animation
		this.tvCongratsWinnerText.setVisibility(View.INVISIBLE);
		// Starts last, at 900 ms, from one display height below up to its layout place.
		ObjectAnimator textAnimator = ObjectAnimator.ofFloat(this.tvCongratsWinnerText, "translationY",
				this.mDisplayHeight, 0);
		textAnimator.setInterpolator(new OvershootInterpolator(0.8f));
		textAnimator.setStartDelay(900);
		textAnimator.setDuration(400);
		textAnimator.start();
		textAnimator.addListener(new TallatroAnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				CongratsActivity.this.tvCongratsWinnerText.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Finds the views, applies the font asset to the winner text and hides the container until
	 * animateShow makes it visible.
	 */
	private void initViews() {
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "Shaky_Hand_Some_Comic_bold.otf");

		this.mCongratsView = (RelativeLayout) this.findViewById(R.id.ivCongrats);

		// Hide view
		this.mCongratsView.setVisibility(View.GONE);
		// animateShow replaces this listener with one that does the same thing.
		this.mCongratsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CongratsActivity.this.hideCongrats();
			}
		});

		this.ivCongratsText = (ImageView) this.findViewById(R.id.ivCongratsText);
		this.mCharacter = (ImageView) this.findViewById(R.id.ivCharacter);
		this.tvCongratsWinnerText = (TextView) this.findViewById(R.id.ivCongratsWinnerText);
		this.tvCongratsWinnerText.setTypeface(typeface);
	}

	@Override
	public void onBackPressed() {
		// Back skips the exit animation that hideCongrats plays and finishes straight away.
		this.exit();
	}

	private void exit() {
		this.finish();
		// Called after finish so the fade resources apply to the transition that closes this
		// screen.
		this.overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
	}

	private void hideCongrats() {
		// Clearing the listener first keeps further taps from starting the exit animation again.
		this.mCongratsView.setOnClickListener(null);
		// Set winner text animation
		this.tvCongratsWinnerText.setVisibility(View.VISIBLE);
		// Exit order is the reverse of entry: winner text at 0 ms, congrats text at 400 ms,
		// character at 700 ms. AnticipateInterpolator pulls each view back slightly before it
		// leaves.
		ObjectAnimator textAnimator = ObjectAnimator.ofFloat(this.tvCongratsWinnerText, "translationY", 0,
				this.mDisplayHeight);
		textAnimator.setInterpolator(new AnticipateInterpolator());
		textAnimator.setDuration(400);
		textAnimator.start();

		// Set congrats text animation
		ObjectAnimator congratsTextAnimator = ObjectAnimator.ofFloat(this.ivCongratsText, "translationY", 0,
				-this.mDisplayHeight / 3);
		congratsTextAnimator.setInterpolator(new AnticipateInterpolator());
		congratsTextAnimator.setStartDelay(400);
		congratsTextAnimator.setDuration(400);
		congratsTextAnimator.start();

		// Set character image animation
		ObjectAnimator characterAnimator = ObjectAnimator.ofFloat(this.mCharacter, "translationY",
				this.mDisplayHeight * 0.1f, this.mDisplayHeight);
		characterAnimator.setInterpolator(new AnticipateInterpolator(1.5f));
		characterAnimator.setStartDelay(700);
		characterAnimator.setDuration(400);
		characterAnimator.start();
		// The character ends last, at 700+400 = 1100 ms, after the text (400 ms) and the congrats
		// image (800 ms), so exit runs only once all three have moved off.
		characterAnimator.addListener(new TallatroAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				CongratsActivity.this.exit();
			}
		});
	}
}

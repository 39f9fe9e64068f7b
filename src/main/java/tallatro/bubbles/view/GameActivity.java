/*
 * Runs a memory card game on one screen: it deals a grid of face-down cards, flips two per turn,
 * then either turns them back or flies a matched pair off the board, counting pairs for one or two
 * players. newGame builds the board from llBoard's measured size and the current rows and columns,
 * and animateDealing drops the cards in one by one through mHandler. A tap goes through
 * ivCardOnClick to animateFlip, whose last animation calls checkPair, which hands off to
 * pairDiscovered or animateFlipOut. The flags mCanPlay and mIsAnimating gate card taps and the
 * menu buttons. When the last pair leaves, showCongrats opens CongratsActivity and sets the flag
 * that makes onResume deal a fresh game.
 */
package tallatro.bubbles.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.tallatro.memory.R;

import java.util.LinkedList;

import tallatro.bubbles.MySharedPref;
import tallatro.bubbles.bo.CardsBo;
import tallatro.bubbles.dto.Card;
import tallatro.libs.imageloader.ImageCache;
import tallatro.libs.imageloader.ImageFetcher;
import tallatro.libs.moreapps.MoreAppsActivity;
import tallatro.libs.sound.SoundEngine;

public class GameActivity extends FragmentActivity {
	/**
	 * Cards keyed by board position, numbered from 0 in row-major order as newGame lays them out;
	 * newGame attaches each card's ImageView.
	 */
	private SparseArray<Card> mCards;
	/**
	 * The current turn's first and second picks; checkPair and newGame clear both.
	 */
	private Card mFirstCard;
	private Card mSecondCard;

	/**
	 * Gap in ms between the starts of successive cards in animateDealing, so 6 cards start at 0,
	 * 100, …, 500 ms.
	 */
	private static final int ANIMATION_DEALING_DURATION_LEVEL_1 = 100;
	/**
	 * Duration in ms of each step of the flip and flip-back animations.
	 */
	private static final int DEFAULT_ANIMATION_DURATION = 50;

	/**
	 * Indices into the sound list built in onCreate, so they must follow that list's order.
	 */
	private static final int SOUND_SELECT = 0;
	private static final int SOUND_CARD_FLY = 1;
	private static final int SOUND_CARD_FLIP = 2;
	private static final int SOUND_PAIR_YES = 3;
	private static final int SOUND_PAIR_NO = 4;
	private static final int SOUND_CONGRATS = 5;
	private static final int SOUND_DISMISS_PAIR = 6;

	/**
	 * Colours passed as extras to CongratsActivity, chosen in showCongrats by who won.
	 */
	private static final int PLAYER1_CONGRATS_BACKGROUND_COLOR = Color
			.parseColor("#24aecd");
	private static final int PLAYER2_CONGRATS_BACKGROUND_COLOR = Color
			.parseColor("#97ad1a");
	private static final int TIE_CONGRATS_BACKGROUND_COLOR = Color
			.parseColor("#ffc219");

	private static final int PLAYER1_CONGRATS_TEXT_BACKGROUND_COLOR = Color
			.parseColor("#00728c");
	private static final int PLAYER2_CONGRATS_TEXT_BACKGROUND_COLOR = Color
			.parseColor("#689200");
	private static final int TIE_CONGRATS_TEXT_BACKGROUND_COLOR = Color
			.parseColor("#fc9403");
	/**
	 * Player-selector colours; animateStatsBar fades between them when the turn changes.
	 */
	private static final int PLAYER1_BAR_COLOR = Color.parseColor("#008ba9");
	private static final int PLAYER2_BAR_COLOR = Color.parseColor("#79a800");

	private ImageView ivLevel1;
	private ImageView ivLevel2;
	private ImageView ivLevel3;
	private RelativeLayout llBoard;

	private DisplayMetrics mDisplayMetrics;
	/**
	 * Dealing gap for the next deal; only the level 1 button sets it.
	 */
	private int mAnimationDealingDuration = ANIMATION_DEALING_DURATION_LEVEL_1;
	private ImageFetcher mImageFetcher;
	private int mCardWidth;
	private int mCardHeight;
	/**
	 * Board size; changeDifficulty sets it to 2×3, 3×6 or 4×6, and isEndGame takes half the
	 * product as the pair count.
	 */
	private int mRowsCount = 2;
	private int mColumnsCount = 3;
	/**
	 * 1 or 2, switched by onPlayerToggleClicked.
	 */
	private int mPlayersCount = 1;

	private int mPlayer1Pairs;
	private int mPlayer2Pairs;
	/**
	 * Player credited with the next pair; in two-player mode it changes only after a mismatch.
	 */
	private int mCurrentPlayer = 1;

	private ImageView ivPlayer1Icon;
	private ImageView ivPlayer2Icon;
	/**
	 * Cleared while dealing and while a second picked card turns over, so taps in those windows
	 * are ignored.
	 */
	private boolean mCanPlay = true;
	/**
	 * Lets only the first global layout of the root view start a game.
	 */
	private boolean mIsFirstTime = true;

	private SoundEngine mSoundEngine;

	private View llPlayer2;
	private View llBoardBackground;
	private MediaPlayer mMediaPlayer;
	private TextView tvPlayer1Stats;
	private TextView tvPlayer2Stats;
	private int mDisplayWidth;
	private int mDisplayHeight;
	/**
	 * mHandler queues dealing steps, delayed new games and pair sounds; onPause, newGame and
	 * animateCardsDisappear drop everything queued on it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Used only for the self-reposting heartbeat pulse of the current player's icon.
	 */
	private Handler mHandlerCurrentPlayer = new Handler();
	private View ivLevelSelector;
	/**
	 * Set by showCongrats or onPause; onResume then deals a new game and newGame clears it.
	 */
	private boolean mStartNewGameOnResume;
	private View mRootView;
	private ImageView playerToggle;
	private ImageView soundToggle;
	/**
	 * Blocks the level, player, sound and more-apps buttons while dealing or a pair animation
	 * runs.
	 */
	private boolean mIsAnimating;
	private View mPlayerSelector;
	/**
	 * Holds the delayed start of a flip-back, which ivCardOnClick can cancel and run at once.
	 */
	private Handler mAnimationsHandler = new Handler();
	/**
	 * A flip-back built but not yet started; it is cleared as it starts, so a started set is never
	 * started again.
	 */
	private AnimatorSet mFlipOutAnimatorSet;
	private boolean mIsPair;
	/**
	 * Views of the last matched pair, kept so a tap during its flight can fade them out.
	 */
	private ImageView mFirstImageView;
	private ImageView mSecondImageView;
	/**
	 * Non-null from the start of a pair flight until it ends; ivCardOnClick tests it.
	 */
	private AnimatorSet mPairDiscoveredAnimatorSet;
	private MySharedPref mMySharedPrefs;
	private Card mLastSelectedCard;
	private View mStatsBarBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, which is why this precedes the
		// layout inflation.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keep the screen on while the app is running
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		// Full display size, used for the dealing start offset, the pair flight scale and the
		// selector's half-screen offset.
		mDisplayHeight = display.getHeight();
		mDisplayWidth = display.getWidth();
		// creating the image fetcher
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
		cacheParams.setMemCacheSizePercent(0.70f);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(cacheParams);

		// creating the sound engine
		LinkedList<String> soundsList = new LinkedList<String>();
		// The add order fixes the SOUND_* indices declared above.
		soundsList.add("buttonSelect.mp3");
		soundsList.add("cardFly.mp3");
		soundsList.add("flipCard.mp3");
		soundsList.add("yesPair.mp3");
		soundsList.add("noPair.mp3");
		soundsList.add("MultiplayerCongratsScreen.mp3");
		soundsList.add("swoosh.mp3");
		mSoundEngine = new SoundEngine(this, "sounds", soundsList);

		// shared preferences
		mMySharedPrefs = new MySharedPref(this);

		// initViews registers the layout listener that starts the first game once the board has a
		// size.
		initViews();
	}

	@Override
	protected void onPause() {
		// Drops the newGame, dealing and sound runnables still queued on mHandler. A board not yet
		// posted or still being dealt would then stay hidden and blocked, so resume deals anew.
		if (mCards == null || mCards.get(mCards.size() - 1).getImageView().getVisibility() != View.VISIBLE) {
			mStartNewGameOnResume = true;
		}
		mHandler.removeCallbacksAndMessages(null);
		// The player is released here; onResume builds a new one if sound is enabled.
		stopBackgroundSong();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Ends the two-player heartbeat, which reposts itself.
		mHandlerCurrentPlayer.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The stored setting decides, and the toggle icon is switched to off when it is disabled.
		if (mMySharedPrefs.isSoundEnabled()) {
			playBackgroundSound();
		} else {
			soundToggle.setImageResource(R.drawable.bt_soundoff);
		}
		// Set by showCongrats, or by onPause when a deal was cut short. The board is emptied at once
		// so the finished game is not seen, and the new deal waits 200 ms.
		if (mStartNewGameOnResume) {
			llBoard.removeAllViews();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					newGame();
				}
			}, 200);
		}
		super.onResume();
	}

	private void newGame() {

		// Clearing the queue drops dealing steps and sounds of the previous board, whose views are
		// removed next.
		mStartNewGameOnResume = false;
		mHandler.removeCallbacksAndMessages(null);
		llBoard.removeAllViews();

		// creating the cards
		CardsBo cardsBo = new CardsBo();
		mCards = cardsBo.getCards(this, mRowsCount, mColumnsCount);
		mPlayer1Pairs = 0;
		mPlayer2Pairs = 0;
		mFirstCard = null;
		mSecondCard = null;

		// Example: a 1000×600 board with 3 columns and 2 rows gives padding 25, cards (1000−50)/3
		// = 316 wide and 300 high, with inner padding 15 each way. These sizes are zero if llBoard
		// has not been laid out yet.
		final int paddingHorizontal = (int) (llBoard.getWidth() * 0.025F);
		mCardWidth = (llBoard.getWidth() - paddingHorizontal * 2)
				/ mColumnsCount;
		mCardHeight = llBoard.getHeight() / mRowsCount;
		final int paddingCardsVertical = (int) (mCardHeight * 0.05F);
		final int paddingCardsHorizontal = (int) (mCardWidth * 0.05F);

		// Resets the shown scores and, in two-player mode, moves the selector and restarts the
		// heartbeat.
		updateStats();
		animateStatsBar();

		// adding the cards to the board
		int index = 0;
		for (int i = 0; i < mRowsCount; i++) {
			for (int j = 0; j < mColumnsCount; j++) {
				ImageView iv = new ImageView(this);
				final int position = index;
				// Stays hidden until its dealing step shows it at the start of its flight.
				iv.setVisibility(View.INVISIBLE);
				// The click sound is off because the game plays its own flip sound.
				iv.setSoundEffectsEnabled(false);
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				LayoutParams params = new LayoutParams(mCardWidth, mCardHeight);
				// Left is the column times card width plus the side padding, top is the row times
				// card height; row 1, column 2 in the example above lands at (657, 300).
				params.setMargins(mCardWidth * j + paddingHorizontal, mCardHeight
						* i, 0, 0);
				iv.setPadding(paddingCardsHorizontal, paddingCardsVertical,
						paddingCardsHorizontal, paddingCardsVertical);
				iv.setLayoutParams(params);
				iv.setImageDrawable(mImageFetcher.getBitmap(
						"drawable/card_background.png", mCardWidth, mCardHeight, false));

				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The final copy of index ties each listener to its own position in
						// mCards.
						ivCardOnClick(v, position);
					}
				});
				mCards.get(index).setImageView(iv);
				llBoard.addView(iv);
				index++;
			}
		}

		animateDealing();
	}

	/**
	 * Runs on each card tap. A tap counts only while mCanPlay is set and the card is not FLIPPED.
	 * FLIPPED marks a card that is face up or turning, and animateFlipOut sets it back to NORMAL.
	 * The second accepted tap clears mCanPlay until checkPair runs after that flip.
	 */
	private synchronized void ivCardOnClick(View v, final int position) {
		if (mCanPlay) {
			mLastSelectedCard = mCards.get(position);
			if (mLastSelectedCard.getStatus() != Card.FLIPPED) {
				mLastSelectedCard.setStatus(Card.FLIPPED);

				// A mismatched pair still waiting out its delay is turned back at once, with its
				// sound, before the new card flips.
				if (mFlipOutAnimatorSet != null
						&& !mFlipOutAnimatorSet.isStarted()) {
					mAnimationsHandler.removeCallbacksAndMessages(null);

					mAnimationsHandler.post(new Runnable() {

						@Override
						public void run() {
							mSoundEngine.playSound(SOUND_PAIR_NO);
							mFlipOutAnimatorSet.start();
						}
					});
				}

				// A matched pair still in flight is faded out now so it does not cover the board.
				if (mPairDiscoveredAnimatorSet != null) {
					animateCardsDisappear(mFirstImageView, mSecondImageView);
				}
				// The first accepted card of a turn becomes the first pick; the next one completes
				// the pair.
				if (mFirstCard == null) {
					mFirstCard = mLastSelectedCard;
				} else {
					mSecondCard = mLastSelectedCard;
					mCanPlay = false;
				}

				final ImageView iv = (ImageView) v;
				animateFlip(mLastSelectedCard, iv);
			}
		}
	}

	private void animateFlip(final Card c, final ImageView iv) {
		// Moving the view to the end of llBoard's children draws its 1.3× scaled image above the
		// neighbouring cards.
		iv.bringToFront();
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(iv,
				"translationY", iv.getHeight() * 0.05F);
		translateAnimator.setDuration(DEFAULT_ANIMATION_DURATION);

		AnimatorSet rotationSet = new AnimatorSet();
		// First half of the turn: the card grows to 1.3× while turning from −180° to −90°, where
		// it is edge-on.
		rotationSet.playTogether(ObjectAnimator.ofFloat(iv, "scaleY", 1.3F),
				ObjectAnimator.ofFloat(iv, "scaleX", 1.3F),
				ObjectAnimator.ofFloat(iv, "rotationY", -180F, -90F));
		rotationSet.setDuration(DEFAULT_ANIMATION_DURATION);

		rotationSet.addListener(new TallatroAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mSoundEngine.playSound(SOUND_CARD_FLIP);

			}
		});

		AnimatorSet flipSet = new AnimatorSet();
		flipSet.playSequentially(translateAnimator, rotationSet);
		flipSet.setInterpolator(new DecelerateInterpolator());
		flipSet.start();
		flipSet.addListener(new TallatroAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				AnimatorSet rotationSet = new AnimatorSet();
				rotationSet.playTogether(
						ObjectAnimator.ofFloat(iv, "scaleY", 1.0F),
						ObjectAnimator.ofFloat(iv, "scaleX", 1.0F),
						ObjectAnimator.ofFloat(iv, "rotationY", -90F, 0F));
				rotationSet.setDuration(DEFAULT_ANIMATION_DURATION);

				// The face image is swapped in while the card is edge-on, then it turns on to 0°
				// and drops back.
				iv.setImageDrawable(mImageFetcher.getBitmap(c.getImagePath(),
						mCardWidth, mCardHeight, false));

				AnimatorSet returnSet = new AnimatorSet();
				returnSet.playSequentially(rotationSet, ObjectAnimator
						.ofFloat(iv, "translationY", 0F));

				returnSet.setInterpolator(new DecelerateInterpolator());
				returnSet.start();

				returnSet.addListener(new TallatroAnimatorListener() {

					@Override
					public void onAnimationEnd(Animator animation) {
						// Reads the fields, not c, so the first card's flip ends here with
						// mSecondCard null and checkPair does nothing.
						checkPair(mFirstCard, mSecondCard);
						super.onAnimationEnd(animation);
					}
				});

			}
		});
	}

	private synchronized void animateFlipOut(final Card card1,
			final Card card2, int startDelay) {

		final ImageView iv1 = card1.getImageView();
		final ImageView iv2 = card2.getImageView();

		AnimatorSet translateSet = new AnimatorSet();
		// Both cards shift by 10% of their height, then grow and turn from 0° to −90°.
		translateSet.playTogether(
				ObjectAnimator.ofFloat(iv1, "translationY", iv1.getHeight()
						* 0.1F),
				ObjectAnimator.ofFloat(iv2, "translationY", iv2.getHeight()
						* 0.1F));
		translateSet.setDuration(DEFAULT_ANIMATION_DURATION);

		AnimatorSet rotationSet = new AnimatorSet();
		rotationSet.playTogether(ObjectAnimator.ofFloat(iv1, "scaleY", 1.3F),
				ObjectAnimator.ofFloat(iv1, "scaleX", 1.3F),
				ObjectAnimator.ofFloat(iv2, "scaleY", 1.3F),
				ObjectAnimator.ofFloat(iv2, "scaleX", 1.3F),
				ObjectAnimator.ofFloat(iv1, "rotationY", 0F, -90F),
				ObjectAnimator.ofFloat(iv2, "rotationY", 0F, -90F));
		rotationSet.setDuration(DEFAULT_ANIMATION_DURATION);

		final AnimatorSet anim = new AnimatorSet();
		anim.playSequentially(translateSet, rotationSet);
		anim.setInterpolator(new AccelerateInterpolator());

		// Saved so a tap before the delay ends can start it early; the start listener clears it.
		mFlipOutAnimatorSet = anim;
		// The delay, 1000 ms from checkPair, keeps both faces visible before they turn back.
		mAnimationsHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSoundEngine.playSound(SOUND_PAIR_NO);
				anim.start();
			}
		}, startDelay);

		anim.addListener(new TallatroAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mFlipOutAnimatorSet = null;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The back image goes on while edge-on, then the cards turn to −180°, the angle
				// animateFlip starts a face-down card from.
				BitmapDrawable backDrawable = mImageFetcher.getBitmap(
						"drawable/card_background.png", mCardWidth, mCardHeight,
						false);
				iv1.setImageDrawable(backDrawable);
				iv2.setImageDrawable(backDrawable);

				AnimatorSet rotationSet = new AnimatorSet();
				rotationSet.playTogether(
						ObjectAnimator.ofFloat(iv1, "scaleY", 1.0F),
						ObjectAnimator.ofFloat(iv1, "scaleX", 1.0F),
						ObjectAnimator.ofFloat(iv2, "scaleY", 1.0F),
						ObjectAnimator.ofFloat(iv2, "scaleX", 1.0F),
						ObjectAnimator.ofFloat(iv1, "rotationY", -90F, -180F),
						ObjectAnimator.ofFloat(iv2, "rotationY", -90F, -180F));
				rotationSet.setDuration(DEFAULT_ANIMATION_DURATION);

				AnimatorSet traslationSet = new AnimatorSet();
				traslationSet.playTogether(
						ObjectAnimator.ofFloat(iv1, "translationY", 0F),
						ObjectAnimator.ofFloat(iv2, "translationY", 0F));
				traslationSet.setDuration(DEFAULT_ANIMATION_DURATION);

				AnimatorSet returnSet = new AnimatorSet();
				returnSet.playSequentially(rotationSet, traslationSet);
				returnSet.setInterpolator(new DecelerateInterpolator());
				returnSet.start();

				returnSet.addListener(new TallatroAnimatorListener() {

					@Override
					public void onAnimationEnd(Animator animation) {
						// In two-player mode the turn passes only after a mismatch has finished
						// turning back.
						if (mPlayersCount == 2) {
							changePlayer();
						}
						// Statuses return to NORMAL only once the cards face down again, so they
						// cannot be tapped mid-animation.
						card1.setStatus(Card.NORMAL);
						card2.setStatus(Card.NORMAL);
						super.onAnimationEnd(animation);
					}

				});
			}
		});
	}

	private void animateCardsDisappear(final ImageView firstCardImageView,
			final ImageView secondCardImageView) {
		mIsAnimating = true;
		// Drops the pair sounds queued by animatePairDiscovered, along with anything else waiting
		// on mHandler.
		mHandler.removeCallbacksAndMessages(null);

		AnimatorSet alphaAnimator = new AnimatorSet();
		alphaAnimator.playTogether(
				ObjectAnimator.ofFloat(firstCardImageView, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(secondCardImageView, "alpha", 1f, 0f));

		alphaAnimator.setDuration(500);
		alphaAnimator.setInterpolator(new AccelerateInterpolator());
		alphaAnimator.addListener(new TallatroAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the views takes the pair off the board; mIsAnimating is cleared only
				// after that.
				if (firstCardImageView != null) {
					llBoard.removeView(firstCardImageView);
				}
				if (secondCardImageView != null) {
					llBoard.removeView(secondCardImageView);
				}
				mIsAnimating = false;
			}
		});
		alphaAnimator.start();
	}

	private void animatePairDiscovered(String imagePath,
			final ImageView firstCardImageView,
			final ImageView secondCardImageView, final boolean endGame, int startDelay) {
		// Stored for ivCardOnClick, which fades these views if a card is tapped during the flight.
		mFirstImageView = firstCardImageView;
		mSecondImageView = secondCardImageView;
		mIsAnimating = true;
		// The picture is fetched bounded only by display height, since the pair is scaled up to
		// that height.
		BitmapDrawable bigPicture = mImageFetcher.getBitmap(imagePath,
				Integer.MAX_VALUE, mDisplayHeight, true);
		firstCardImageView.setImageDrawable(bigPicture);
		secondCardImageView.setImageDrawable(bigPicture);

		// Example: ivLevel3 200 px wide, board 1000, card 316 wide gives x = 200 + 500 − 316 =
		// 384; a 300 px card on a 720 px display gets y = (720 − 300) / 2 = 210.
		int x = ivLevel3.getWidth() + llBoard.getWidth() / 2
				- firstCardImageView.getWidth();
		int y = (mDisplayHeight - firstCardImageView.getHeight()) / 2;

		// Both scales use the height ratio so the card keeps its shape: 720 / 300 = 2.4.
		float scaleX = (float) mDisplayHeight / firstCardImageView.getHeight();
		float scaleY = (float) mDisplayHeight / firstCardImageView.getHeight();

		AnimatorSet moveSet = new AnimatorSet();
		moveSet.playTogether(
				ObjectAnimator.ofFloat(firstCardImageView, "x", x),
				ObjectAnimator.ofFloat(firstCardImageView, "y", y),
				ObjectAnimator.ofFloat(secondCardImageView, "x", x),
				ObjectAnimator.ofFloat(secondCardImageView, "y", y));

		moveSet.setDuration(250);
		moveSet.setInterpolator(new AccelerateInterpolator());

		AnimatorSet scaleSet = new AnimatorSet();
		scaleSet.playTogether(
				ObjectAnimator.ofFloat(firstCardImageView, "scaleX", scaleX),
				ObjectAnimator.ofFloat(secondCardImageView, "scaleX", scaleX),
				ObjectAnimator.ofFloat(firstCardImageView, "scaleY", scaleY),
				ObjectAnimator.ofFloat(secondCardImageView, "scaleY", scaleY));

		scaleSet.setDuration(200);
		scaleSet.setInterpolator(new DecelerateInterpolator());

		AnimatorSet translateSet = new AnimatorSet();
		// After an 800 ms hold the pair falls two display heights, with a short rise first from
		// the anticipate curve, leaving the screen.
		translateSet.playTogether(
				ObjectAnimator.ofFloat(firstCardImageView, "translationY",
						mDisplayHeight * 2),
				ObjectAnimator.ofFloat(secondCardImageView, "translationY",
						mDisplayHeight * 2));

		translateSet.setInterpolator(new AnticipateInterpolator(0.7F));
		translateSet.setDuration(400);
		translateSet.setStartDelay(800);
		translateSet.addListener(new TallatroAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (firstCardImageView != null) {
					llBoard.removeView(firstCardImageView);
				}
				if (secondCardImageView != null) {
					llBoard.removeView(secondCardImageView);
				}

				mIsAnimating = false;
				// The end-of-game check was made when the pair was counted; scores are zeroed
				// after showCongrats has read them for the winner.
				if (endGame) {
					showCongrats();
					// reset players
					mPlayer1Pairs = 0;
					mPlayer2Pairs = 0;
				}
			}
		});
		// Move 250 ms, scale 200 ms, then hold 800 ms and fall 400 ms: the flight ends 1650 ms
		// after startDelay.
		mPairDiscoveredAnimatorSet = new AnimatorSet();
		mPairDiscoveredAnimatorSet.playSequentially(moveSet, scaleSet,
				translateSet);
		mPairDiscoveredAnimatorSet.setStartDelay(startDelay);
		mPairDiscoveredAnimatorSet.start();
		mPairDiscoveredAnimatorSet.addListener(new TallatroAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Null tells ivCardOnClick no pair is in flight any more.
				mPairDiscoveredAnimatorSet = null;
				super.onAnimationEnd(animation);

			}
		});
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSoundEngine.playSound(SOUND_PAIR_YES);
			}
		}, startDelay);
		// At startDelay + 1400 ms the fall, which runs from 1250 to 1650 ms, is under way.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSoundEngine.playSound(SOUND_DISMISS_PAIR);
			}
		}, startDelay + 1400);
	}

	private void checkPair(Card card1, Card card2) {
		// Only acts once both picks exist; after the first flip card2 is null.
		if (card1 != null && card2 != null) {
			String firstCardId = card1.getId();
			String secondCardId = card2.getId();
			// Two cards form a pair when their id strings are equal.
			mIsPair = firstCardId.equals(secondCardId);
			if (mIsPair) {
				pairDiscovered(card1.getImagePath(), card1.getImageView(),
						card2.getImageView(), 1000);
			} else {
				animateFlipOut(card1, card2, 1000);
			}
			// Picks are cleared and taps reopened at once, while the flip-back or pair flight is
			// still pending; ivCardOnClick hurries those when a new card is tapped.
			mFirstCard = null;
			mSecondCard = null;
			mCanPlay = true;
		}
	}

	private void pairDiscovered(String imagePath, ImageView iv1, ImageView iv2, int startDelay) {
		// The pair goes to whoever holds the turn; in single-player that is always player 1.
		if (mCurrentPlayer == 1) {
			mPlayer1Pairs++;
		} else {
			mPlayer2Pairs++;
		}
		// Checked after the increment, so the last pair counts toward the total.
		boolean endGame = isEndGame();

		updateStats();
		animatePairDiscovered(imagePath, iv1, iv2, endGame, startDelay);
	}

	private void updateStats() {
		// Single-player also stops any heartbeat left from a two-player game.
		if (mPlayersCount == 1) {
			ivPlayer1Icon.setImageResource(R.drawable.player1);
			llBoardBackground.setBackgroundResource(R.drawable.player1_bg);
			mStatsBarBackground.setBackgroundColor(PLAYER1_BAR_COLOR);
			mHandlerCurrentPlayer.removeCallbacksAndMessages(null);
			mPlayerSelector.setBackgroundColor(PLAYER1_BAR_COLOR);
		} else {
			// In two-player mode the bar is grey and the coloured selector marks the active
			// player's half.
			mStatsBarBackground.setBackgroundColor(Color.LTGRAY);

			if (mCurrentPlayer == 1) {
				ivPlayer1Icon.setImageResource(R.drawable.player1);
				ivPlayer2Icon.setImageResource(R.drawable.player_inactive_icon);
				llBoardBackground.setBackgroundResource(R.drawable.player1_bg);
				mPlayerSelector.setBackgroundColor(PLAYER1_BAR_COLOR);

			} else {
				ivPlayer1Icon
						.setImageResource(R.drawable.player_inactive_icon);
				ivPlayer2Icon.setImageResource(R.drawable.player2);
				llBoardBackground.setBackgroundResource(R.drawable.player2_bg);
				mPlayerSelector.setBackgroundColor(PLAYER2_BAR_COLOR);
			}
		}
		tvPlayer1Stats.setText(String.valueOf(mPlayer1Pairs));
		tvPlayer2Stats.setText(String.valueOf(mPlayer2Pairs));
	}

	private void changePlayer() {
		if (mCurrentPlayer == 1) {
			mCurrentPlayer = 2;
		} else {
			mCurrentPlayer = 1;
		}
		updateStats();
		animateStatsBar();
	}

	/**
	 * Pulses the current player's icon from 1.0 to 1.1 and back over 400 ms, then reposts itself
	 * every 2000 ms until its handler is cleared in updateStats, animateStatsBar or onDestroy.
	 */
	private Runnable mHeartBeatAnimation = new Runnable() {

		@Override
		public void run() {
			ImageView iv;
			if (mCurrentPlayer == 1) {
				iv = ivPlayer1Icon;
			} else {
				iv = ivPlayer2Icon;
			}

			AnimatorSet growSet = new AnimatorSet();
			growSet.playTogether(
					ObjectAnimator.ofFloat(iv, "scaleX", 1.0F, 1.1F),
					ObjectAnimator.ofFloat(iv, "scaleY", 1.0F, 1.1F));
			growSet.setDuration(200);

			AnimatorSet shrinkSet = new AnimatorSet();
			shrinkSet.playTogether(
					ObjectAnimator.ofFloat(iv, "scaleX", 1.1F, 1.0F),
					ObjectAnimator.ofFloat(iv, "scaleY", 1.1F, 1.0F));
			shrinkSet.setDuration(200);

			AnimatorSet beatSet = new AnimatorSet();
			beatSet.playSequentially(growSet, shrinkSet);
			beatSet.start();

			mHandlerCurrentPlayer.postDelayed(mHeartBeatAnimation, 2000);
		}
	};

	private void animateStatsBar() {
		if (mPlayersCount != 1) {
			// Removing the pending beat keeps a single heartbeat loop running.
			mHandlerCurrentPlayer.removeCallbacksAndMessages(null);
			int colorFrom;
			int colorTo;
			if (mCurrentPlayer == 1) {
				colorFrom = PLAYER2_BAR_COLOR;
				colorTo = PLAYER1_BAR_COLOR;

				// The selector is half the display high (see initViews), so y 0 covers player 1's
				// half and y = displayHeight / 2 covers player 2's.
				ObjectAnimator.ofFloat(mPlayerSelector, "y", 0F)
						.setDuration(500).start();
			} else {
				colorFrom = PLAYER1_BAR_COLOR;
				colorTo = PLAYER2_BAR_COLOR;

				ObjectAnimator.ofFloat(mPlayerSelector, "y", mDisplayHeight / 2)
						.setDuration(500).start();
			}
			mPlayerSelector.setBackgroundColor(PLAYER1_BAR_COLOR);
			// Fades the selector from the previous player's colour to the new one over 400 ms.
			ValueAnimator colorAnimation = ValueAnimator.ofObject(
					new ArgbEvaluator(), colorFrom, colorTo);
			colorAnimation.setDuration(400); // milliseconds
			colorAnimation.setInterpolator(new DecelerateInterpolator());
			colorAnimation
					.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							mPlayerSelector.setBackgroundColor((Integer) animation
									.getAnimatedValue());
						}

					});
			colorAnimation.start();

			mHandlerCurrentPlayer.postDelayed(mHeartBeatAnimation, 2000);
		}
	}

	private boolean isEndGame() {
		// Integer halving of the card count: a 3×6 board gives 18 / 2 = 9 pairs.
		int totalPairs = mRowsCount * mColumnsCount / 2;
		int discoveredPairs = mPlayer1Pairs + mPlayer2Pairs;
		return discoveredPairs == totalPairs;
	}

	private void showCongrats() {
		// Coming back from the congrats screen deals a fresh board.
		mStartNewGameOnResume = true;
		stopBackgroundSong();
		final int backgroundColor;
		final String characterPath;
		final String textPlayer;
		final int textPlayerBackgroundColor;
		// More pairs wins; with equal counts the tie colours and image are used, and in
		// single-player player 1 always has more.
		if (mPlayer1Pairs > mPlayer2Pairs) {
			backgroundColor = PLAYER1_CONGRATS_BACKGROUND_COLOR;
			characterPath = "drawable/congrats1.png";
			textPlayer = "PLAYER 1";
			textPlayerBackgroundColor = PLAYER1_CONGRATS_TEXT_BACKGROUND_COLOR;
		} else if (mPlayer1Pairs < mPlayer2Pairs) {
			backgroundColor = PLAYER2_CONGRATS_BACKGROUND_COLOR;
			characterPath = "drawable/congrats2.png";
			textPlayer = "PLAYER 2";
			textPlayerBackgroundColor = PLAYER2_CONGRATS_TEXT_BACKGROUND_COLOR;
		} else {
			backgroundColor = TIE_CONGRATS_BACKGROUND_COLOR;
			characterPath = "drawable/congrats3.png";
			textPlayer = "IT'S A TIE!";
			textPlayerBackgroundColor = TIE_CONGRATS_TEXT_BACKGROUND_COLOR;
		}

		// preloading the images so we don't experience lag when they show up on
		// the congrats screen
		mImageFetcher.getBitmap(characterPath, mDisplayWidth, Integer.MAX_VALUE,
				true);
		mImageFetcher.getBitmap("drawable/congrats_text.png", mDisplayWidth,
				Integer.MAX_VALUE, true);

		Intent intent = new Intent(this, CongratsActivity.class);
		// Extra keys that CongratsActivity reads back.
		intent.putExtra("backgroundColor", backgroundColor);
		intent.putExtra("characterPath", characterPath);
		intent.putExtra("textPlayer", textPlayer);
		intent.putExtra("backgroundTextPlayer",
				textPlayerBackgroundColor);
		startActivity(intent);
		overridePendingTransition(R.animator.fade_in, 0);
		mSoundEngine.playSound(SOUND_CONGRATS);
	}

	private void initViews() {
		mRootView = findViewById(R.id.rootMain);
		// The listener stays registered, but mIsFirstTime lets only the first layout post newGame,
		// which needs llBoard's measured size.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (mIsFirstTime) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									newGame();
								}
							}, 200);
							mIsFirstTime = false;
						}
					}
				});

		mStatsBarBackground = findViewById(R.id.statsBarBackground);
		// Sizes the selector to half the display high and as wide as the stats bar, once. It runs
		// after initViews returns, so mPlayerSelector assigned below is set by then.
		mStatsBarBackground.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mPlayerSelector.getLayoutParams().height = mDisplayHeight / 2;
						mPlayerSelector.getLayoutParams().width = mStatsBarBackground
								.getWidth();
						mStatsBarBackground.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		mPlayerSelector = findViewById(R.id.playerSelector);

		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"Shaky_Hand_Some_Comic_bold.otf");
		tvPlayer1Stats = (TextView) findViewById(R.id.tvPlayer1stats);
		tvPlayer1Stats.setTypeface(typeface);

		tvPlayer2Stats = (TextView) findViewById(R.id.tvPlayer2stats);
		tvPlayer2Stats.setTypeface(typeface);

		llBoard = (RelativeLayout) findViewById(R.id.llBoard);
		llBoardBackground = findViewById(R.id.llBoardBackground);
		ivLevelSelector = findViewById(R.id.ivDifficultySelector);

		ivPlayer1Icon = (ImageView) findViewById(R.id.ivPlayer1Icon);
		ivPlayer2Icon = (ImageView) findViewById(R.id.ivPlayer2Icon);

		ivLevel1 = (ImageView) findViewById(R.id.ivLevel1);
		ivLevel1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while dealing or a pair flight runs; each level button resizes the board
				// and deals anew.
				if (!mIsAnimating) {
					mSoundEngine.playSound(SOUND_SELECT);
					mAnimationDealingDuration = ANIMATION_DEALING_DURATION_LEVEL_1;
					changeDifficulty(v, 2, 3);
				}
			}
		});
		ivLevel1.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The level selector is made as high as the level button and 1.16× as
						// wide, then placed over level 1.
						ivLevelSelector.getLayoutParams().height = ivLevel1
								.getHeight();
						ivLevelSelector.getLayoutParams().width = (int) (ivLevel1
								.getWidth() * 1.16F);
						animateDifficultySelector(ivLevel1);
						ivLevel1.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		ivLevel2 = (ImageView) findViewById(R.id.ivLevel2);
		ivLevel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsAnimating) {
					mSoundEngine.playSound(SOUND_SELECT);
					changeDifficulty(v, 3, 6);
				}
			}
		});

		ivLevel3 = (ImageView) findViewById(R.id.ivLevel3);
		ivLevel3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsAnimating) {
					mSoundEngine.playSound(SOUND_SELECT);
					changeDifficulty(v, 4, 6);
				}
			}
		});

		playerToggle = (ImageView) findViewById(R.id.playerToggle);
		playerToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsAnimating) {
					onPlayerToggleClicked();
				}
			}
		});

		soundToggle = (ImageView) findViewById(R.id.soundToggle);
		soundToggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsAnimating) {
					onSoundToggleClicked();
				}
			}
		});

		llPlayer2 = findViewById(R.id.llPlayer2);

		findViewById(R.id.btnMoreApps).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsAnimating) {
					btnMoreAppsOnClick();
				}
			}
		});
	}

	private void onPlayerToggleClicked() {
		mSoundEngine.playSound(SOUND_SELECT);
		if (mPlayersCount == 1) {
			llPlayer2.setVisibility(View.VISIBLE);
			playerToggle.setImageResource(R.drawable.player_toggle_2);
			mPlayersCount = 2;
		} else {
			llPlayer2.setVisibility(View.GONE);
			playerToggle.setImageResource(R.drawable.player_toggle_1);
			mPlayersCount = 1;
		}
		// Both ways the turn resets to player 1 and a new board is dealt.
		mCurrentPlayer = 1;
		newGame();

	}

	private void onSoundToggleClicked() {
		// The on or off state is judged from whether music is playing; the stored setting is what
		// onResume reads.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMySharedPrefs.setSoundEnabled(false);
			stopBackgroundSong();
			soundToggle.setImageResource(R.drawable.bt_soundoff);
		} else {
			mMySharedPrefs.setSoundEnabled(true);
			playBackgroundSound();
			soundToggle.setImageResource(R.drawable.bt_soundon);
		}
	}

	private void btnMoreAppsOnClick() {
		Intent intent = new Intent(this, MoreAppsActivity.class);
		intent.putExtra("type", "google_play");
		intent.putExtra("sound_folder", "sounds");
		intent.putExtra("sound", "buttonSelect.mp3");
		startActivity(intent);
	}

	private void changeDifficulty(View v, int rowsCount, int columnsCount) {
		mRowsCount = rowsCount;
		mColumnsCount = columnsCount;
		newGame();
		animateDifficultySelector(v);
	}

	private void stopBackgroundSong() {

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void playBackgroundSound() {
		try {
			// Each call builds a new player, so a running one must be released first, as onPause
			// and the toggle do.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			String fileToPlay = "sounds/inGameMusic.mp3";
			AssetFileDescriptor afd = getAssets().openFd(fileToPlay);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer theMediaPlayer) {
							// On completion the track is rebuilt and played again, looping it.
							mMediaPlayer.release();
							mMediaPlayer = null;
							playBackgroundSound();
						}
					});

			mMediaPlayer.prepare();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private void animateDifficultySelector(View v) {
		int[] position = new int[2];
		// Moves the selector to the tapped level's on-screen y over 500 ms.
		v.getLocationOnScreen(position);
		ViewPropertyAnimator.animate(ivLevelSelector)
				.setDuration(500).y(position[1]);
	}

	private void animateDealing() {
		// Taps and buttons stay blocked until the last card lands.
		mIsAnimating = true;
		mCanPlay = false;
		final int cardsCount = mCards.size();
		for (int i = 0; i < cardsCount; i++) {
			final int position = i;
			// Card i starts at i times the gap: at 100 ms, 6 cards start by 500 ms and the last
			// lands at 1000 ms.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					final ImageView iv = mCards.get(position).getImageView();
					AnimatorSet set = new AnimatorSet();
					// Each card flies from a display height below, horizontally centred on the
					// display and tilted 20°, to its place; a 316 px card at left 25 on a 1280 px
					// display starts 640 − 158 − 25 = 457 px to the right.
					set.playTogether(
							ObjectAnimator.ofFloat(iv, "translationX",
									mDisplayWidth / 2 - iv.getWidth() / 2
											- iv.getLeft(), 0),
							ObjectAnimator.ofFloat(iv, "translationY",
									mDisplayHeight, 0),
							ObjectAnimator.ofFloat(iv, "rotation", 20, 0));

					set.setInterpolator(new DecelerateInterpolator());
					set.setDuration(500);
					set.start();
					// Shown only now, so it appears at the start of its flight.
					iv.setVisibility(View.VISIBLE);
					mSoundEngine.playSound(SOUND_CARD_FLY);
					// Only the last card's landing reopens play, matching onPause's check of that
					// card's visibility.
					if (position == cardsCount - 1) {
						set.addListener(new TallatroAnimatorListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mIsAnimating = false;
								mCanPlay = true;
							}
						});
					}
				}
			}, i * mAnimationDealingDuration);
		}
	}
}

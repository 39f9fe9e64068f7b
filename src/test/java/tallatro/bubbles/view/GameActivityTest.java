package tallatro.bubbles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.tallatro.memory.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import tallatro.bubbles.MySharedPref;
import tallatro.bubbles.dto.Card;
import tallatro.libs.moreapps.MoreApp;
import tallatro.libs.moreapps.MoreAppsActivity;

/**
 * Drives GameActivity through Robolectric with a paused main looper. Each test starts a fresh
 * activity and waits 1.5 s for the first 2 x 3 deal. It then taps cards through their image views
 * and reads private fields by reflection to check turn, status and player counters. The helpers
 * share the activity field, so a test that restarts the screen must call start again before using
 * them. The waits (300 ms after a tap, 1.5 s for a flip back or a deal, 3 s for a pair to leave)
 * are chosen to outlast the game's animations.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Kept so tests can pause, resume or destroy the same screen.
	 */
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		// Every sound source is reported as 600000 ms long and ready at once, so the game's music
		// can start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		start();
		idle(1500);
	}

	@After
	public void tearDown() {
		// nineoldandroids keeps its running animations in static lists that outlive the test.
		ValueAnimator.clearAllAnimations();
	}

	private void start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Advances the paused main looper's clock and runs whatever falls due; static so the other
	 * screen tests reuse it.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private SparseArray<Card> cards() {
		return ReflectionHelpers.getField(activity, "mCards");
	}

	private RelativeLayout board() {
		return activity.findViewById(R.id.llBoard);
	}

	private String stats(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int currentPlayer() {
		return ReflectionHelpers.getField(activity, "mCurrentPlayer");
	}

	/** The first card after i whose id matches (or, with same false, differs from) card i's. */
	private int find(int i, boolean same) {
		// Scans from key 0 and skips only i, so the answer may lie before i. With same true it
		// finds i's twin, and with false it finds any card of another id.
		for (int j = 0; j < cards().size(); j++) {
			if (j != i && cards().get(j).getId().equals(cards().get(i).getId()) == same) {
				return j;
			}
		}
		// Reached only when no card qualifies, for example same false on a board holding a single
		// id.
		throw new AssertionError("no card");
	}

	private void tap(int i) {
		cards().get(i).getImageView().performClick();
		// 300 ms lets the flip animation finish before the next step.
		idle(300);
	}

	private Object back() {
		int width = ReflectionHelpers.getField(activity, "mCardWidth");
		int height = ReflectionHelpers.getField(activity, "mCardHeight");
		// Same path, size and keepRatio as the game, so the shared cache returns the identical
		// drawable and assertSame can tell a face-down card.
		return new tallatro.libs.imageloader.ImageFetcher(activity).getBitmap("drawable/card_background.png", width, height, false);
	}

	/** Taps the three pairs of the 2x3 board, one after another. */
	private void playWholeBoard() {
		for (int pair = 0; pair < 3; pair++) {
			int first = 0;
			// A removed pair has no parent, so each round picks the first card still on the board.
			while (cards().get(first).getImageView().getParent() == null) {
				first++;
			}
			tap(first);
			tap(find(first, true));
			// 3 s lets the pair leave the board before the next round.
			idle(3000);
		}
	}

	@Test
	public void dealsShuffledPairsFaceDownOneAfterAnother() {
		assertEquals(6, board().getChildCount());
		Object back = back();
		for (int i = 0; i < 6; i++) {
			ImageView iv = cards().get(i).getImageView();
			assertEquals(View.VISIBLE, iv.getVisibility());
			assertSame(back, iv.getDrawable());
			// Every card has a twin other than itself.
			assertNotEquals(i, find(i, true));
		}

		// A new deal: the cards wait hidden, and taps and buttons are ignored until the last lands.
		activity.findViewById(R.id.ivLevel1).performClick();
		// Straight after the level tap the last card still waits hidden.
		assertEquals(View.INVISIBLE, cards().get(5).getImageView().getVisibility());
		tap(0);
		// The tap during the deal leaves the card unflipped.
		assertEquals(Card.NORMAL, cards().get(0).getStatus());
		activity.findViewById(R.id.ivLevel2).performClick();
		// The level 2 button is ignored too, so the board keeps 6 cards, not 18.
		assertEquals(6, board().getChildCount());
		idle(1500);
		assertEquals(View.VISIBLE, cards().get(5).getImageView().getVisibility());
		tap(0);
		assertEquals(Card.FLIPPED, cards().get(0).getStatus());
	}

	@Test
	public void leavingDuringTheDealDealsAgainOnReturn() {
		activity.findViewById(R.id.ivLevel1).performClick();
		// Leaving and returning mid-deal starts a fresh deal, which is playable after 1.5 s.
		controller.pause().resume();
		idle(1500);
		assertEquals(View.VISIBLE, cards().get(5).getImageView().getVisibility());
		tap(0);
		assertEquals(Card.FLIPPED, cards().get(0).getStatus());
	}

	@Test
	public void matchingPairIsRemovedAndCounted() {
		int twin = find(0, true);
		tap(0);
		// One tap shows the card's face.
		assertNotEquals(back(), cards().get(0).getImageView().getDrawable());
		tap(twin);
		idle(3000);
		// 3 s later both twins are gone, 6 - 2 = 4 cards remain, and player 1 scores.
		assertEquals(4, board().getChildCount());
		assertNull(cards().get(0).getImageView().getParent());
		assertEquals("1", stats(R.id.tvPlayer1stats));
	}

	@Test
	public void mismatchTurnsBothFaceDownAgain() {
		int other = find(0, false);
		tap(0);
		tap(other);
		// 1.5 s covers the flip back of both cards.
		idle(1500);
		assertSame(back(), cards().get(0).getImageView().getDrawable());
		assertSame(back(), cards().get(other).getImageView().getDrawable());
		assertEquals(Card.NORMAL, cards().get(other).getStatus());
		assertEquals(6, board().getChildCount());
		assertEquals("0", stats(R.id.tvPlayer1stats));
		// With one player a mismatch keeps the turn.
		assertEquals(1, currentPlayer());
	}

	@Test
	public void tapOnFaceUpCardIsIgnored() {
		tap(0);
		tap(0);
		// A second tap on the same card neither becomes the second card nor blocks play.
		assertSame(cards().get(0), ReflectionHelpers.getField(activity, "mFirstCard"));
		assertNull(ReflectionHelpers.getField(activity, "mSecondCard"));
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "mCanPlay"));
	}

	@Test
	public void levelsDealTheirBoardsAndMoveTheHighlight() {
		View level3 = activity.findViewById(R.id.ivLevel3);
		activity.findViewById(R.id.ivLevel2).performClick();
		// Level 2 deals 18 cards and level 3 deals 24; level 1 goes back to 6.
		assertEquals(18, board().getChildCount());
		// Ignored while the cards fly in.
		level3.performClick();
		assertEquals(18, board().getChildCount());
		// 2.5 s lets the 18 cards land, after which level 3 is accepted.
		idle(2500);
		level3.performClick();
		assertEquals(24, board().getChildCount());
		idle(3000);
		int[] position = new int[2];
		level3.getLocationOnScreen(position);
		// After the move, the selector's y matches level 3's screen y within half a pixel.
		assertEquals(position[1], activity.findViewById(R.id.ivDifficultySelector).getY(), 0.5f);
		activity.findViewById(R.id.ivLevel1).performClick();
		assertEquals(6, board().getChildCount());
	}

	@Test
	public void twoPlayersPassTheTurnOnlyOnAMismatch() {
		// Turning two players on deals a new board and shows player 2's panel, with player 1 to
		// start.
		activity.findViewById(R.id.playerToggle).performClick();
		idle(1500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llPlayer2).getVisibility());
		assertEquals(1, currentPlayer());

		tap(0);
		tap(find(0, false));
		idle(1500);
		// A mismatch passes the turn, and player 2's icon and colour now mark the current player.
		assertEquals(2, currentPlayer());
		ImageView icon2 = activity.findViewById(R.id.ivPlayer2Icon);
		assertEquals(R.drawable.player2, shadowOf(icon2.getDrawable()).getCreatedFromResId());
		assertEquals(Color.parseColor("#79a800"), ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.playerSelector).getBackground()).getColor());

		tap(0);
		tap(find(0, true));
		idle(3000);
		// A match keeps the turn and counts for player 2 only.
		assertEquals(2, currentPlayer());
		assertEquals("1", stats(R.id.tvPlayer2stats));
		assertEquals("0", stats(R.id.tvPlayer1stats));

		activity.findViewById(R.id.playerToggle).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.llPlayer2).getVisibility());
		// Back to one player: the panel goes and the turn returns to player 1.
		assertEquals(1, currentPlayer());
	}

	@Test
	public void soundToggleStopsAndStartsTheMusicAndIsRemembered() {
		MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
		assertTrue(player.isPlaying());
		ImageView toggle = activity.findViewById(R.id.soundToggle);
		toggle.performClick();
		// END means the player was released, not just paused, and the choice is saved.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(new MySharedPref(activity).isSoundEnabled());

		controller.pause().stop().destroy();
		// A fresh screen reads the saved choice: no player is made and the button shows sound off.
		start();
		idle(1500);
		toggle = activity.findViewById(R.id.soundToggle);
		assertNull(ReflectionHelpers.getField(activity, "mMediaPlayer"));
		assertEquals(R.drawable.bt_soundoff, shadowOf(toggle.getDrawable()).getCreatedFromResId());

		toggle.performClick();
		// Turning sound on makes a new player, so the field is read again.
		idle(100);
		player = ReflectionHelpers.getField(activity, "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(new MySharedPref(activity).isSoundEnabled());
		assertEquals(R.drawable.bt_soundon, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lastPairOpensCongratsAndANewBoardIsDealtOnReturn() {
		// Three matched pairs end the board and open congrats for player 1.
		playWholeBoard();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CongratsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PLAYER 1", intent.getStringExtra("textPlayer"));

		ActivityController<CongratsActivity> congrats = Robolectric.buildActivity(CongratsActivity.class, intent).setup();
		idle(1500);
		TextView winner = congrats.get().findViewById(R.id.ivCongratsWinnerText);
		assertEquals("PLAYER 1", winner.getText().toString());
		assertEquals(View.VISIBLE, winner.getVisibility());
		assertEquals(Color.parseColor("#24aecd"), ((android.graphics.drawable.ColorDrawable) congrats.get().findViewById(R.id.ivCongrats).getBackground()).getColor());
		assertTrue(((ImageView) congrats.get().findViewById(R.id.ivCharacter)).getDrawable() != null);
		congrats.get().findViewById(R.id.ivCongrats).performClick();
		// A tap on the screen finishes it after 1.2 s of looper time.
		idle(1200);
		assertTrue(congrats.get().isFinishing());

		// Back on the game, a new 6-card board is dealt and the counters restart at 0.
		controller.pause().resume();
		idle(1500);
		assertEquals(6, board().getChildCount());
		assertEquals("0", stats(R.id.tvPlayer1stats));
	}

	@Test
	public void winnerIsTheOneWithMorePairsOrATie() {
		// Pair counts for a player 1 win, a player 2 win and a tie, each with its own text and
		// character picture.
		int[][] results = { { 2, 1 }, { 1, 2 }, { 1, 1 } };
		String[] texts = { "PLAYER 1", "PLAYER 2", "IT'S A TIE!" };
		String[] characters = { "drawable/congrats1.png", "drawable/congrats2.png", "drawable/congrats3.png" };
		for (int i = 0; i < 3; i++) {
			ReflectionHelpers.setField(activity, "mPlayer1Pairs", results[i][0]);
			ReflectionHelpers.setField(activity, "mPlayer2Pairs", results[i][1]);
			// Calls the private method directly instead of playing whole boards.
			ReflectionHelpers.callInstanceMethod(activity, "showCongrats");
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(texts[i], intent.getStringExtra("textPlayer"));
			assertEquals(characters[i], intent.getStringExtra("characterPath"));
		}
	}

	@Test
	public void moreAppsButtonOpensTheGooglePlayList() {
		activity.findViewById(R.id.btnMoreApps).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<MoreAppsActivity> moreApps = Robolectric.buildActivity(MoreAppsActivity.class, intent).create().start().resume();
		// The game passes its sound setting on to the list.
		assertTrue((Boolean) ReflectionHelpers.getField(moreApps.get(), "mHasSound"));
		ListView list = moreApps.get().findViewById(tallatro.libs.R.id.listview);
		// Position 1 of the Google Play list is the entry named Puzzle.
		MoreApp app = (MoreApp) list.getItemAtPosition(1);
		assertEquals("Puzzle", app.getTittle());
		// Icons are a fifth of the 500 px display height.
		assertEquals(100, app.getIconBmp().getWidth());
		// A click opens the entry's store link with ACTION_VIEW.
		list.performItemClick(null, 1, 1);
		Intent store = shadowOf(moreApps.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.puzzle", store.getDataString());

		ImageView back = moreApps.get().findViewById(tallatro.libs.R.id.btnBack);
		// The arrow fits the title bar, 15% of the display height.
		assertEquals(75, back.getDrawable().getIntrinsicHeight());
		back.performClick();
		assertTrue(moreApps.get().isFinishing());
		moreApps.pause().stop().destroy();
		// Destroying the screen clears the arrow's drawable.
		assertNull(back.getDrawable());
	}
}

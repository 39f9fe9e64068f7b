/*
 * Reports by printing rather than asserting, so a run fails only when a view it reads is missing
 * or a cast breaks. Robolectric records a started activity without creating it, so each screen is
 * launched by hand from the intent the previous one recorded. The paused main looper is then
 * advanced by hand so the game's deal finishes before the board is read.
 */
package tallatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatro.memory.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import tallatro.libs.imageloader.ImageFetcher;

/**
 * The start command (see README): does the Android host's part, with Robolectric playing the
 * host. It starts the manifest's launcher activity, taps the cover, starts the activity that the
 * splash screen asks for, lets the first board be dealt and prints what the screens show. Its
 * name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Every data source is reported as 600000 ms long with no preparation delay, so the game's
		// MediaPlayer can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest, so the run starts wherever the launcher entry points.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		Activity splash = launch(launch);
		TextView version = splash.findViewById(R.id.tvAppVersion);
		ImageView cover = splash.findViewById(R.id.ivSplash);
		System.out.println("screen: " + splash.getClass().getSimpleName() + ", version text '" + version.getText()
				+ "', cover shown: " + (cover.getDrawable() != null));

		// The click is synchronous; afterwards the shadow holds the intent the splash asked for.
		cover.performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("tap on the cover: splash finishing: " + splash.isFinishing() + ", opens "
				+ next.getComponent().getShortClassName());

		Activity game = launch(next);
		// Gives the deal 1.5 s of looper time for the cards to land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ViewGroup board = game.findViewById(R.id.llBoard);
		int faceDown = 0;
		for (int i = 0; i < board.getChildCount(); i++) {
			ImageView card = (ImageView) board.getChildAt(i);
			// ImageFetcher's cache is process-wide, so the same path and size return the very
			// drawable the game set, and the identity check below can tell a face-down card.
			Object back = new ImageFetcher(game).getBitmap("drawable/card_background.png",
					card.getLayoutParams().width, card.getLayoutParams().height, false);
			if (card.getVisibility() == View.VISIBLE && card.getDrawable() == back) {
				faceDown++;
			}
		}
		// Read by reflection; null when sound is off.
		MediaPlayer music = ReflectionHelpers.getField(game, "mMediaPlayer");
		System.out.println("screen: " + game.getClass().getSimpleName() + ", cards on the board: "
				+ board.getChildCount() + ", face down: " + faceDown + ", player 1 pairs: "
				+ ((TextView) game.findViewById(R.id.tvPlayer1stats)).getText() + ", player 2 pairs: "
				+ ((TextView) game.findViewById(R.id.tvPlayer2stats)).getText() + " (panel shown: "
				+ (game.findViewById(R.id.llPlayer2).getVisibility() == View.VISIBLE) + "), music playing: "
				+ (music != null && music.isPlaying()));
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, resume and the visible step in order.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
}

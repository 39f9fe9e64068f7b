/*
 * Checks SoundEngine, which plays sounds loaded by index from a folder through a SoundPool, queues
 * each stream it plays and stops that stream after three seconds, and releases the pool on
 * request. Also checks AudioPlayer, whose playSound shows a low-volume toast when the music stream
 * is below MIN_SOUND_LEVEL; playSelectionSound shows no toast. The engine's private fields are
 * read by reflection.
 */
package tallatro.libs.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tallatro.libs.R;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Gives every media source a duration of 1000 ms and no preparation delay, so
		// AudioPlayer's MediaPlayer has media info for any file it is handed.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private SoundEngine engine() {
		// The two files are loaded at indexes 0 and 1, in list order.
		return new SoundEngine(context, "sounds", new LinkedList<>(Arrays.asList("buttonSelect.mp3", "cardFly.mp3")));
	}

	@Test
	public void onlyLoadedIndexesArePlayed() {
		SoundEngine engine = engine();
		// mKillSoundQueue holds each stream that has been played and not yet stopped.
		List<Integer> played = ReflectionHelpers.getField(engine, "mKillSoundQueue");
		// Index 2 is past the two loaded sounds and index -1 is before them, so neither plays or
		// joins the queue.
		engine.playSound(2);
		engine.playSound(-1);
		assertEquals(0, played.size());
		engine.playSound(1);
		assertEquals(1, played.size());
	}

	@Test
	public void eachStreamIsStoppedAfterThreeSeconds() {
		SoundEngine engine = engine();
		List<Integer> played = ReflectionHelpers.getField(engine, "mKillSoundQueue");
		engine.playSound(0);
		engine.playSound(1);
		// Running the main looper 3000 ms ahead fires the delayed stops, which empty the queue.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(0, played.size());
	}

	@Test
	public void releaseReleasesThePool() {
		SoundEngine engine = engine();
		SoundPool pool = ReflectionHelpers.getField(engine, "mSoundPool");
		// PlayerBase.mState: 0 is PLAYER_STATE_RELEASED.
		assertNotEquals(0, (int) ReflectionHelpers.getField(pool, "mState"));
		engine.release();
		assertEquals(0, (int) ReflectionHelpers.getField(pool, "mState"));
	}

	private void setVolume(int level) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
	}

	@Test
	public void lowVolumeWarnsForGameSoundsButNotForTheSelectionSound() {
		setVolume(3);
		AudioPlayer player = new AudioPlayer(context);
		// The selection sound never shows the low-volume warning, even at level 3.
		player.playSelectionSound();
		assertEquals(0, ShadowToast.shownToastCount());
		player.playSound("sounds/cardFly.mp3");
		assertEquals(context.getString(R.string.sound_level_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enoughVolumeShowsNoWarning() {
		// A volume exactly at MIN_SOUND_LEVEL counts as enough, so the threshold is inclusive.
		setVolume(AudioPlayer.MIN_SOUND_LEVEL);
		new AudioPlayer(context).playSound("sounds/cardFly.mp3");
		assertEquals(0, ShadowToast.shownToastCount());
	}
}

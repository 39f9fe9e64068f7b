package tallatro.bubbles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatro.memory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Checks SplashScreen's two ways to GameActivity. A tap opens it once, however often the cover is
 * tapped. A six-second timer also opens it, and stops when the screen is left. The timer tests
 * wait in real time with Thread.sleep rather than advancing the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void showsCoverAndVersionAndATapOpensTheGameOnce() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TextView version = splash.findViewById(R.id.tvAppVersion);
		// The version text comes from the version_name resource and is drawn in a set typeface.
		assertEquals(splash.getString(R.string.version_name), version.getText().toString());
		assertNotNull(version.getTypeface());
		// The 480x320 cover fitted to the 800x500 display.
		assertEquals(750, ((ImageView) splash.findViewById(R.id.ivSplash)).getDrawable().getIntrinsicWidth());

		// The cover scale is min(800 / 480, 500 / 320) = 1.5625, so 480 x 1.5625 = 750. Two taps
		// must still start only one screen.
		splash.findViewById(R.id.ivSplash).performClick();
		splash.findViewById(R.id.ivSplash).performClick();
		ShadowActivity shadow = shadowOf(splash);
		assertEquals(GameActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The second intent is null because the second tap started nothing.
		assertNull(shadow.getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void opensTheGameAfterSixSeconds() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		// Polls up to 100 times at 100 ms, about 10 s, well past the six-second timer.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashStopsTheTimer() throws InterruptedException {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		controller.pause().stop();
		// 6.5 s is past the six-second mark; nothing is started because pause and stop ended the
		// timer.
		Thread.sleep(6500);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}

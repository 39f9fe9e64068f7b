package tallatro.bubbles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.tallatro.memory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import tallatro.bubbles.view.congrats.AnimationViewCongrats;

/**
 * Starts CongratsActivity with the extras GameActivity sends for a player 2 win. Checks that the
 * rays view turns its angle over looper time, draws its paths, and stops moving once the screen is
 * destroyed, while back finishes the screen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CongratsActivityTest {

	@Test
	public void raysTurnBehindTheWinnerAndBackLeavesAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CongratsActivity.class)
				.putExtra("backgroundColor", 0xff97ad1a).putExtra("characterPath", "drawable/congrats2.png")
				.putExtra("textPlayer", "PLAYER 2").putExtra("backgroundTextPlayer", 0xff689200);
		ActivityController<CongratsActivity> controller = Robolectric.buildActivity(CongratsActivity.class, intent).setup();
		CongratsActivity congrats = controller.get();
		// The rays view is the first child of the ivCongrats container.
		AnimationViewCongrats rays = (AnimationViewCongrats) ((ViewGroup) congrats.findViewById(R.id.ivCongrats)).getChildAt(0);
		float angle = ReflectionHelpers.getField(rays, "mStartAngle1");
		GameActivityTest.idle(1000);
		// One second of looper time must advance the private start angle.
		assertTrue((Float) ReflectionHelpers.getField(rays, "mStartAngle1") > angle);
		Canvas canvas = new Canvas(Bitmap.createBitmap(rays.getWidth(), rays.getHeight(), Bitmap.Config.ARGB_8888));
		rays.draw(canvas);
		// Counts every path drawn by this single draw call.
		assertEquals(32, shadowOf(canvas).getPathPaintHistoryCount());

		congrats.onBackPressed();
		assertTrue(congrats.isFinishing());
		// The rays stop with the screen.
		controller.pause().stop().destroy();
		angle = ReflectionHelpers.getField(rays, "mStartAngle1");
		GameActivityTest.idle(1000);
		// A zero delta demands that the angle stay exactly where it was after destroy.
		assertEquals(angle, (Float) ReflectionHelpers.getField(rays, "mStartAngle1"), 0f);
	}
}

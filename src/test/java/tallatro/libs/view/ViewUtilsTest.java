/*
 * Robolectric checks of ViewUtils and WebViewFadingBottom. They cover screen-size classes (large
 * and xlarge count as tablet-like, only xlarge as XLarge), that text fitting on empty text ends
 * and keeps the size, the text-size formula, and the web view's top fading edge. Fitting runs on
 * its own thread so that a loop that never ends fails the test instead of hanging it.
 */
package tallatro.libs.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

	private static Context withSize(String size) {
		// The leading plus applies the size on top of the current qualifiers instead of replacing
		// them all.
		RuntimeEnvironment.setQualifiers("+" + size);
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void largeAndXlargeAreLikeTabletButOnlyXlargeIsXLarge() {
		Context context = withSize("normal");
		assertFalse(ViewUtils.isLikeTablet(context));
		assertFalse(ViewUtils.isXLarge(context));
		context = withSize("large");
		assertTrue(ViewUtils.isLikeTablet(context));
		assertFalse(ViewUtils.isXLarge(context));
		context = withSize("xlarge");
		assertTrue(ViewUtils.isLikeTablet(context));
		assertTrue(ViewUtils.isXLarge(context));
	}

	/** Runs the fitting on its own thread, so a fitting that never ends fails the test. */
	private static void assertEnds(Runnable fitting) throws InterruptedException {
		Thread thread = new Thread(fitting);
		// A daemon thread cannot keep the JVM running if the fitting never returns.
		thread.setDaemon(true);
		thread.start();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void emptyTextKeepsItsSize() throws InterruptedException {
		Paint paint = new Paint();
		// Empty text leaves the paint at the 20 px size passed in.
		assertEnds(() -> ViewUtils.adjustPaintTextSizeOnWidth(paint, "", 100, 20));
		assertEquals(20f, paint.getTextSize(), 0f);
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		assertEnds(() -> ViewUtils.adjustTextSizeOnWidth(view, "", 100));
		assertEquals(20f, view.getTextSize(), 0f);
	}

	@Test
	public void textSizeScalesByResolutionAndDensityThenTruncates() {
		assertEquals(14f, ViewUtils.getTextSize(1080, 720, 30, 3), 0f);
	}

	@Test
	public void webViewTopEdgeNeverFades() {
		// The top edge strength is 0, so the view fades only at the bottom.
		assertEquals(0f, new WebViewFadingBottom(RuntimeEnvironment.getApplication()).getTopFadingEdgeStrength(), 0f);
	}
}

package tallatro.libs.view;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

	private static Context withSize(String size) {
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

	@Test
	public void textSizeScalesByResolutionAndDensityThenTruncates() {
		assertEquals(14f, ViewUtils.getTextSize(1080, 720, 30, 3), 0f);
	}

	@Test
	public void webViewTopEdgeNeverFades() {
		assertEquals(0f, new WebViewFadingBottom(RuntimeEnvironment.getApplication()).getTopFadingEdgeStrength(), 0f);
	}
}

package tallatro.bubbles.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shows a fresh ConfirmDialogFragment once per button and clicks that button. The order of the
 * recorded labels then proves that each button ran only its own listener, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

	@Test
	public void asksForANewGameAndRunsTheListenerOfTheButtonClicked() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<String> clicked = new ArrayList<String>();
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			ConfirmDialogFragment confirm = new ConfirmDialogFragment();
			confirm.setOnPositiveButtonClickListener((dialog, which) -> clicked.add("yes"));
			confirm.setOnNegativeButtonClickListener((dialog, which) -> clicked.add("no"));
			// show commits the fragment asynchronously, so the looper must be advanced before the
			// dialog exists.
			confirm.show(activity.getSupportFragmentManager(), "confirm");
			GameActivityTest.idle(100);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Do you want to start a new game?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			// Lets the dismissal finish before the next dialog is shown, so getLatestDialog picks
			// up the new one.
			GameActivityTest.idle(100);
		}
		assertEquals(List.of("yes", "no"), clicked);
	}
}

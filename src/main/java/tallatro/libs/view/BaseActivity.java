/*
 * Helpers for a screen's destroy step. unbindDrawables walks a view tree depth first, detaching
 * each background from its view and clearing image views before their parents are emptied.
 */
package tallatro.libs.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Activity of the library's screens, with the clean-up they run when destroyed.
 */
public class BaseActivity extends Activity {

	/**
	 * Frees the drawables of view and of all the views it holds, and empties its groups. An
	 * AdapterView cannot remove its children, so only their drawables are freed.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			// Without this the drawable keeps a reference to the view it was drawn for.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited before removeAllViews, since after it the group has none left
			// to walk.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}

/*
 * Dialog fragment that asks whether to start a new game, with yes and no buttons that call
 * whichever listener was set for each.
 */
package tallatro.bubbles.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
	private String message = "Do you want to start a new game?";
	private OnClickListener mOnNegativeClickListener;
	private OnClickListener mOnPositiveClickListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The listeners are read when the dialog is built, so set them before the fragment is
		// shown; a null listener just lets the button close the dialog.
		return new AlertDialog.Builder(this.getActivity()).setMessage(this.message)
				.setPositiveButton(android.R.string.yes, this.mOnPositiveClickListener)
				.setNegativeButton(android.R.string.no, this.mOnNegativeClickListener).create();
	}

	public void setOnNegativeButtonClickListener(OnClickListener listener) {
		this.mOnNegativeClickListener = listener;
	}

	public void setOnPositiveButtonClickListener(OnClickListener listener) {
		this.mOnPositiveClickListener = listener;
	}
}

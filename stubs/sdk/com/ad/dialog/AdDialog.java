// Stand-in for the ad dialog library's AdDialog (no registry reached here serves it): a dialog
// that shows its message with an OK button, and no ad.
package com.ad.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AdDialog extends DialogFragment {

	public static AdDialog newInstance(int id, String message, String adUnitId) {
		Bundle args = new Bundle();
		args.putString("message", message);
		AdDialog dialog = new AdDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}

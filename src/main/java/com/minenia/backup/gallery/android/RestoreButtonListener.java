/*
 * Forwards a click on the restore button to MainActivity.startRestore.
 */
package com.minenia.backup.gallery.android;

import android.view.View;

class RestoreButtonListener implements View.OnClickListener {
	final MainActivity activity;

	RestoreButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startRestore();
	}
}

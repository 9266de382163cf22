package com.minenia.backup.gallery.android;

import android.view.View;

class ActivityActionListener implements View.OnClickListener {
	final MainActivity activity;

	ActivityActionListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts a restore.
	 */
	public void onClick(View v) {
		activity.startRestore();
	}
}

package com.minenia.backup.gallery.android;

import android.view.View;

class ActivityCommandListener implements View.OnClickListener {
	final MainActivity activity;

	ActivityCommandListener(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Starts a backup.
	 */
	public void onClick(View v) {
		activity.startBackup();
	}
}

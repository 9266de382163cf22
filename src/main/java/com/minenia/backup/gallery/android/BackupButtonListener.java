/*
 * Forwards a click on the backup button to MainActivity.startBackup, holding the activity passed
 * in at construction.
 */
package com.minenia.backup.gallery.android;

import android.view.View;

class BackupButtonListener implements View.OnClickListener {
	final MainActivity activity;

	BackupButtonListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.startBackup();
	}
}

/*
 * Turns restore-progress messages into MainActivity UI updates. arg1 carries either a negative
 * error code or the number of files copied so far, and arg2 the progress value, with 100 meaning
 * finished. Both buttons stay disabled while progress runs, and are re-enabled on any error code
 * or on completion.
 */
package com.minenia.backup.gallery.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class RestoreProgressHandler extends Handler {

	/**
	 * Held weakly so the handler does not keep a finished activity alive; messages that arrive
	 * after it has been collected are ignored.
	 */
	private final WeakReference<MainActivity> activityRef;

	public RestoreProgressHandler(MainActivity activity) {
		activityRef = new WeakReference<MainActivity>(
				activity);

	}

	@Override
	public void handleMessage(Message msg) {
		final MainActivity activity = activityRef.get();

		if (activity == null) {
			return;
		}

		MainActivity.showInformationPanel();
		switch (msg.arg1) {
		case -1:
			activity.backupButton.setEnabled(true);
			activity.restoreButton.setEnabled(true);
			Toast.makeText(activity, R.string.error_restore_no_dir,
					Toast.LENGTH_LONG).show();
			break;

		case -100:
			activity.backupButton.setEnabled(true);
			activity.restoreButton.setEnabled(true);
			Toast.makeText(activity, R.string.msg_zero, Toast.LENGTH_LONG)
					.show();
			break;

		case -200:
			activity.backupButton.setEnabled(true);
			activity.restoreButton.setEnabled(true);
			Toast.makeText(activity, R.string.msg_no_mount, Toast.LENGTH_LONG)
					.show();
			break;

		default:
			// Any non-negative arg1 lands here, including zero copied files, which still updates
			// the bar and text.
			if (msg.arg2 == 100) {

				// On completion the file count under the external SD path is recomputed, so the
				// displayed count reflects the restored files.
				int count=activity.countFiles(activity.externalSdPath);
				activity.phoneFileCountText.setText(activity.getResources().getQuantityString(R.plurals.exist_files, count, count));
				activity.backupButton.setEnabled(true);
				activity.restoreButton.setEnabled(true);
				activity.showRestoreDone(msg.arg1);
			} else {
				activity.backupButton.setEnabled(false);
				activity.restoreButton.setEnabled(false);
			}
			
			activity.progressBar.setProgress(msg.arg2);
			activity.doneText.setText(activity.getResources().getQuantityString(R.plurals.copy_files, msg.arg1, msg.arg1));
			
			break;
		}
	}
}

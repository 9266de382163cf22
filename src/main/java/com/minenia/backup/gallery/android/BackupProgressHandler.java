/*
 * Applies progress Messages from SDCopyService to MainActivity's widgets, on the thread whose
 * Looper was current when the handler was created. arg1 holds either a negative code (-200, -100,
 * -1) or the number of files copied so far, and arg2 holds a percentage. Negative codes re-enable
 * both buttons and show a toast. A percentage below 100 keeps the buttons disabled, and 100
 * re-enables them and reports completion. The activity is held weakly so a queued message doesn't
 * keep a closed activity alive; messages that arrive after it has been collected are dropped.
 */
package com.minenia.backup.gallery.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class BackupProgressHandler extends Handler {
	private final WeakReference<MainActivity> activityRef;
	
	public BackupProgressHandler(MainActivity activity) {
		activityRef = new WeakReference<MainActivity>(activity);
	}
	
	@Override
	public void handleMessage(Message msg) {
		MainActivity activity = activityRef.get();
		
		if(activity != null) {
			// The information panel is shown for every message, whether it is an error or
			// progress.
			MainActivity.showInformationPanel();
			
			switch(msg.arg1) {
			// no mount
			case -200:
				activity.backupButton.setEnabled(true);
				activity.restoreButton.setEnabled(true);

				Toast.makeText(activity, R.string.msg_no_mount, Toast.LENGTH_LONG).show();
				break;
			// zero file
			case -100:
				activity.backupButton.setEnabled(true);
				activity.restoreButton.setEnabled(true);

				Toast.makeText(activity, R.string.msg_zero, Toast.LENGTH_LONG).show();
				break;
			// error
			case -1:
				activity.backupButton.setEnabled(true);
				activity.restoreButton.setEnabled(true);

				Toast.makeText(activity, R.string.msg_error, Toast.LENGTH_LONG).show();
				break;
			default:
				if(msg.arg2 == 100) {
					// Recounts the backup folder so the file-count text reflects the run that just
					// finished.
					int count = SDCopyService.countBackupFiles(activity.externalSdPath);
					
					activity.sdFileCountText.setText(activity.getResources().getQuantityString(R.plurals.exist_files, count, count));
					activity.backupButton.setEnabled(true);
					activity.restoreButton.setEnabled(true);

					activity.showBackupDone(msg.arg1);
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
}

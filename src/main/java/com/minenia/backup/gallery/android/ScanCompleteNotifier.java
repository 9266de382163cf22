/*
 * Posts a restore-finished notification when the media scanner reports a scanned path. It reuses a
 * Notification built elsewhere, filling in its text with the restored-file count and the service's
 * app name and resources.
 */
package com.minenia.backup.gallery.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompleteNotifier implements MediaScannerConnection.OnScanCompletedListener {

	private final Notification notification;
	private final int fileCount;
	private final PendingIntent contentIntent;
	private final NotificationManager notificationManager;
	final SDCopyService service;

	ScanCompleteNotifier(SDCopyService service, Notification n, int fileCount,
			PendingIntent intent, NotificationManager notificationManager) {
		super();
		this.service=service;
		this.notification = n;
		this.fileCount = fileCount;
		this.contentIntent = intent;
		this.notificationManager = notificationManager;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		notification.setLatestEventInfo(
				service.getApplicationContext(),
				service.getString(R.string.app_name),
				service.getResources().getQuantityString(R.plurals.msg_restore_done, fileCount, fileCount),
				contentIntent);
		// Assignment replaces any flags set earlier, leaving only auto-cancel so a tap dismisses
		// it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Always posts under the same id, one above SDCopyService.notificationId, so each further
		// scan completion updates this one notification instead of adding another.
		notificationManager.notify(SDCopyService.notificationId + 1, notification);
	}

}

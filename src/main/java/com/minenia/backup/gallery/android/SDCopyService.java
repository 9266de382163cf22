/*
 * Copies gallery images between the main storage path and a second SD path on the IntentService
 * worker thread, which handles queued intents one at a time. onHandleIntent reads the mode, the
 * paths and the Messenger from the intent. Backup then queries MediaStore for images not already
 * on the second SD and copies each through copyBackupFile. Restore instead walks the backup folder
 * and copies each file back through restoreFile, and both paths end in copyFile. Progress goes
 * back to the activity as Messages, with arg1 holding a success count or a negative code and arg2
 * a percentage, while a foreground notification mirrors the same percentage. Static helpers let
 * the activity check for and count backups without starting the service.
 */
package com.minenia.backup.gallery.android;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SDCopyService extends IntentService{
	/**
	 * The completion notice is posted under notificationId + 1, so stopForeground(true) removing
	 * the ongoing notification doesn't remove it.
	 */
	public static int notificationId = R.string.app_name;
	
	/**
	 * These pieces build the backup layout. Files under the main path go to
	 * <second>/Minenia_Backup/image/Internal_Storeage/<path relative to main>. All other files go
	 * to <second>/Minenia_Backup/image/Etc_Storeage/<full original path>.
	 */
	private static String backupDirName = "/Minenia_Backup/";
	private static String imageDirName = "image/";
	private static String internalStorageDir = "Internal_Storeage";
	private static String etcStorageDir = "Etc_Storeage";
	private static String restoreEtcDir = "/Minenia_Restore_Etc/";
	private static String nomediaFileName = ".nomedia";
	
	/**
	 * Set at the start of each backup or restore and cleared in its finally block, so it is reset
	 * even when the run throws.
	 */
	private static boolean busy = false;
	/**
	 * Shared by restoreImages and countBackupFiles. Each of them clears it before calling
	 * listFilesRecursive.
	 */
	private static FileCollector fileLister = new FileCollector();	

	/**
	 * Set from each intent. While it is null, sendProgress sends nothing.
	 */
	private Messenger messenger = null;
	/**
	 * Becomes false after the first RemoteException, after which this instance skips every later
	 * progress send.
	 */
	private boolean canSendProgress = true;

	public SDCopyService() {
		super("SDCopy");
		
		DebugLog.log("SERVICE", "Constract");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Mode 1 runs a backup and -1 runs a restore. Any other value, including the default 0
		// when the extra is absent, does nothing.
		int mode = intent.getIntExtra("EXTRA_MODE", 0);
		String mInternalPath = intent.getStringExtra("EXTRA_INTERNAL_SD_PATH");
		String mExternalPath = intent.getStringExtra("EXTRA_EXTERNAL_SD_PATH");
		messenger = (Messenger) intent.getExtras().get("com.minenia.backup.gallery.android.EXTRA_MESSENGER");
		
		Message message = Message.obtain();
		
		// With no storage paths listed, an error (-1) is reported but the run still goes on. A
		// fresh Message replaces the sent one, because a Message handed to send must not be
		// reused.
		if(StorageVolumes.listStoragePaths(getApplicationContext(), false, true).size() == 0) {
			message = Message.obtain();
			message.arg1 = -1;
			message.arg2 = -1;

			sendProgress(message);
			message = Message.obtain();
		}

		DebugLog.log("SERVICE", "HandleIntent Start");
		
		switch(mode) {
		case 1:
			// Passing false makes setNomediaFile create the .nomedia file instead of deleting it.
			backupImages(mInternalPath, mExternalPath, false, message);
			break;

		case -1:
			restoreImages(mInternalPath, mExternalPath, message);
			break;

		default:
			break;
		}
	}
	
	private void backupImages(String mainSdPath, String secondSdPath, boolean deleteExistNoMedia, Message message) {
		Notification notification;				// backup notification
		
		busy = true;
		
		Cursor cursor = null;
		try {
			// query media db, excluding images already on the second SD
			String[] projection = { Images.Media.DATA };
			// Excludes every path that starts with the second SD path, e.g. secondSdPath "/ext"
			// gives the pattern "/ext%", so existing backup copies are never selected again.
			String selection = Images.Media.DATA + " NOT LIKE ?";
			String[] selectionArgs = { secondSdPath + "%" };
			String sortOrder = Images.Media.DATA + " DESC";
			cursor = getContentResolver().query(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											projection, selection, selectionArgs, sortOrder);

			// A null cursor is reported as error -1. The finally block still runs, so the
			// foreground state and busy are reset.
			if(cursor == null) {
				DebugLog.log("SERVICE", "NULL");
				
				message.arg1 = -1;
				message.arg2 = 0;
				
				sendProgress(message);
				return;
			}
			
			int count = cursor.getCount();
			
			DebugLog.log("SERVICE", "COUNT:0/" + String.valueOf(cursor.getCount()));
			
			// Zero Count
			if(count == 0) {
				// -100 tells BackupProgressHandler there are no files to process; 0/0 marks the start
				// of a run.
				message.arg1 = -100;
				message.arg2 = 0;
			} else {
				message.arg1 = 0;
				message.arg2 = 0;
			}
			
			sendProgress(message);

			// moveToFirst is false when the count is 0, so an empty result posts no notification
			// and writes no .nomedia file.
			if(cursor.moveToFirst()) {
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notification =  new Notification(R.drawable.ic_stat_notify, getString(R.string.notify_backup_start), System.currentTimeMillis());  
				Intent notifyIntent = new Intent(this, MainActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
				// message.arg2 is still 0 here, so the first foreground notification shows 0%.
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.notify_backup_text, message.arg2), pendingIntent);
				startForeground(notificationId, notification);
				
				int progress = 0;
				int successed = 0;
				
				do {
					String filePath = cursor.getString(0);

					DebugLog.log("SERVICE", "PATH:" + filePath);

					// copyFile returns false both for a skipped file (same modification time) and
					// for an IO error. progress counts every row either way, so the percentage
					// still reaches 100.
					if( copyBackupFile(filePath, mainSdPath, secondSdPath) ) {
						successed++;
					}

					progress++;
					
					// Each update gets a new Message, because a sent Message must not be reused.
					message = Message.obtain();
					message.arg1 = successed;
					// Integer percentage, e.g. 7 of 9 done gives 700/9 = 77; it reaches 100 only
					// on the last item, which BackupProgressHandler treats as completion.
					message.arg2 = progress * 100 / count;
                    notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.notify_backup_text, message.arg2), pendingIntent);
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    
                    nm.notify(notificationId, notification);

                    sendProgress(message);
				} while(cursor.moveToNext());
				
				// The .nomedia marker in Minenia_Backup keeps the media scanner from indexing the
				// backup copies.
				setNomediaFile(secondSdPath, deleteExistNoMedia);
				
				// message is the last one sent, so arg1 is the final success count. The notice is
				// auto-cancelling and uses a second id so it outlives stopForeground.
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getResources().getQuantityString(R.plurals.msg_backup_done, message.arg1, message.arg1), pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				
				nm.notify(notificationId + 1, notification);
			}
		} finally {
			if (cursor != null) {
		        cursor.close();
		    }
			
			// Removes the ongoing foreground notification on every exit path, including the early
			// return for a null cursor.
			stopForeground(true);
			busy = false;
		}
	}
	
	private boolean copyBackupFile(String src, String mainSdPath, String secondSdPath) {
		// String.replace swaps every occurrence of mainSdPath, not only a leading one. For
		// example, with main "/sdcard" and second "/ext", "/sdcard/DCIM/a.jpg" becomes
		// "/ext/Minenia_Backup/image/Internal_Storeage/DCIM/a.jpg".
		String mDest = src.replace(mainSdPath, secondSdPath + backupDirName + imageDirName + internalStorageDir);
		String eDest;
		
		// An unchanged string means src doesn't contain mainSdPath, so the full path is appended
		// under Etc_Storeage, e.g. "/other/x.jpg" becomes
		// "/ext/Minenia_Backup/image/Etc_Storeage/other/x.jpg".
		if(mDest.equals(src)) {
			eDest = secondSdPath + backupDirName + imageDirName + etcStorageDir + src;
			
			// Backups pass false, so the copies are not inserted into MediaStore.
			return copyFile(src, eDest, false);
		} else {
			return copyFile(src, mDest, false);
		}
	}
	
	private void restoreImages(String mainSdPath, String secondSdPath, Message message) {
		Notification notification;				// restore notification
		
		busy = true;
		fileLister.clear();
		
		// A null result is reported below as -100. An empty array leaves count at 0, so only the
		// 0/0 start message is sent.
		File[] files = fileLister.listFilesRecursive(secondSdPath + backupDirName + imageDirName);
		
		ArrayList<String> restoreFileArrayList = new ArrayList<String>();
		
		try {
			String filePath;
			int count = 0;
			int progress = 0;
			int successed = 0;

			if (files == null) {
				DebugLog.log("SERVICE-RESTORE", "NULL");
				
				message.arg1 = -100;
				message.arg2 = 0;
				
				sendProgress(message);
			} else {
				count = files.length;
				
				DebugLog.log("SERVICE-RESTORE", "COUNT:0/" + String.valueOf(count));
				message.arg1 = 0;
				message.arg2 = 0;

				sendProgress(message);
			}
			
			if(count > 0) {
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				notification =  new Notification(R.drawable.ic_stat_notify, getString(R.string.notify_restore_start), System.currentTimeMillis());  
				Intent notifyIntent = new Intent(this, MainActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.notify_restore_text, message.arg2), pendingIntent);
				startForeground(notificationId, notification);
				
				for(int i = 0; i < count; i++) {
					// Entries that aren't regular files are skipped without advancing progress.
					if(files[i].isFile()) {
						filePath = files[i].getAbsolutePath();

						// Only files that were restored successfully are collected for the media
						// scan.
						if(restoreFile(filePath, mainSdPath, secondSdPath)) {
							restoreFileArrayList.add(filePath);
							successed++;
						}

						progress++;
						
						message = Message.obtain();
						message.arg1 = successed;
						// Uses count, which includes directories, while progress counts only
						// files; if the list contains any directories, the bar stays below 100 and
						// the done branch in RestoreProgressHandler never fires.
						message.arg2 = progress * 100 / count;
	                    notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), getString(R.string.notify_restore_text, message.arg2), pendingIntent);
	                    
	                    nm.notify(notificationId, notification);

	                    sendProgress(message);
					}
				}
				
				// Gallery Restore
				final String restoreFiles[] = restoreFileArrayList.toArray(new String[0]);
				if(restoreFiles != null && restoreFiles.length > 0) {
					// scanFile runs asynchronously, so its callback can fire after the finally
					// block below has already left the foreground state.
					MediaScannerConnection
					.scanFile(getApplicationContext(), restoreFiles, null,
							new ScanCompleteNotifier(this, notification, successed, pendingIntent, nm));
				}
			}
		} finally {
			stopForeground(true);
			busy = false;
		}
	}
	
	private boolean restoreFile(String src, String mainSdPath, String secondSdPath) {
		boolean mResult = false;
		String mDest;
		String eDest;

		// Reverses the Internal_Storeage mapping. For example,
		// "/ext/Minenia_Backup/image/Internal_Storeage/DCIM/a.jpg" becomes "/sdcard/DCIM/a.jpg".
		mDest = src.replace(secondSdPath + backupDirName + imageDirName + internalStorageDir, mainSdPath);
		
		if(!mDest.equals(src)) {
			mResult = copyFile(src, mDest, true);
		} else {
			// Etc files first go back to their original absolute path; if that fails, they go flat
			// into Minenia_Restore_Etc on the main SD, keeping only the file name.
			eDest = src.replace(secondSdPath + backupDirName + imageDirName + etcStorageDir, "");
			
			// For example, "/ext/Minenia_Backup/image/Etc_Storeage/other/x.jpg" is tried first at
			// "/other/x.jpg".
			if(copyFile(src, eDest, true)) {
				
				mResult = true;
			} else {
				// The name after the last slash drives the fallback path, e.g. x.jpg goes to
				// "/sdcard/Minenia_Restore_Etc/x.jpg". Files from different folders that share a
				// name meet here, and copyFile renames a later one only if its timestamp differs.
				int lastPathIndex = src.lastIndexOf("/");
				eDest = mainSdPath + restoreEtcDir + src.substring(lastPathIndex + 1);
				
				if(copyFile(src, eDest, true)) {
					mResult = true;
				} else {
					mResult = false;
				}
			}
		}
		
		return mResult;
	}
	
	private boolean copyFile(String src, String dest, boolean isAddInContent) {
		FileInputStream fis = null;
		FileChannel fcIn = null;
		FileOutputStream fos = null;
		FileChannel fcOut = null;
		boolean error = false;

		try {
			File file = new File(src);
			long srcModTime = file.lastModified();
			DebugLog.log("SRC-GET-MODIFIED-DATE" , String.valueOf(srcModTime) + "#" + file.getName());
			
			File outputFile = new File(dest);
			
			if(outputFile.exists()) {
				long destModTime = outputFile.lastModified();
				DebugLog.log("DST-GET-MODIFIED-DATE" , String.valueOf(destModTime) + "#" + outputFile.getName());
				
				if(srcModTime == destModTime) {
					// Same Modified Date Time
					error = true;
					return !error;
				} else if(Math.abs(srcModTime - destModTime) <= 1000) {
					// Almost Same Modified Date Time (within 1sec)
					error = true;
					return !error;
				} else {
					// Different Modified Date Time
					dest = makeUniqueFileName(dest);
					outputFile = new File(dest);
				}
			}
			
			File parentFolder = outputFile.getParentFile();
			if(parentFolder != null) {
				// Creates the whole backup or restore folder chain on first use.
				parentFolder.mkdirs();
			}
			
			outputFile.createNewFile();
			
			fis = new FileInputStream(src);
			fos = new FileOutputStream(outputFile);
			
			fcIn = fis.getChannel();
			fcOut = fos.getChannel();
			
			long size = fcIn.size();
			long position = 0;
			long bytesTransferred = 0;
			
			// The loop repeats because transferTo may move fewer bytes than requested, and
			// position advances by the count actually moved.
			while(position < size) {
				bytesTransferred = fcIn.transferTo(position, size, fcOut);
				position = position + bytesTransferred;
			}
		
			// Copying the source time is what lets the time comparison above recognise this file
			// as already copied on the next run.
			outputFile.setLastModified(srcModTime);
			
			// Only restores register the file in MediaStore so it shows in the gallery.
			if(isAddInContent) {
				String mimeType = null;				
				
				// The extension check is case-sensitive, so a name ending in ".JPG" gets no MIME
				// type.
				if(outputFile.getPath().endsWith(".jpg") || outputFile.getPath().endsWith(".jpeg")) {
					mimeType = "image/jpeg";
				} else if(outputFile.getPath().endsWith(".png")) {
					mimeType = "image/png";
				}
							
				ContentValues values = new ContentValues();
				ContentResolver cr = getContentResolver();
				
				if(mimeType != null) {
					values.put(Images.Media.MIME_TYPE, mimeType);
				}
				
				// MediaStore stores DATE_MODIFIED in seconds, so the millisecond time is divided
				// by 1000.
				values.put(Images.Media.DATE_MODIFIED, srcModTime / 1000);
				values.put(Images.Media.SIZE, outputFile.length());
				values.put(Images.Media.TITLE, outputFile.getName());
				values.put(MediaStore.MediaColumns.DATA, outputFile.getPath());
				
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		} catch (IOException e) {
			error = true;
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure in one still lets the rest close.
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fcIn != null) {
				try {
					fcIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fcOut != null) {
				try {
					fcOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return !error;
	}	
	
	/**
	 * Inserts _timestamp before the first dot of the file name, e.g. a/b.tar.gz becomes
	 * a/b_20240101123000.tar.gz.
	 */
	private String makeUniqueFileName(String filePath) {
		// An empty path gives null instead of a name.
		if (filePath.isEmpty()) {
		    return null;
		}
		
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = dateFormatter.format(now);
		
		// The search for a dot starts after the last slash, so dots in folder names are ignored.
		// With no dot, the stamp is appended at the end, e.g. "a/README" becomes
		// "a/README_<stamp>".
		int i = filePath.indexOf(".", filePath.lastIndexOf("/") + 1);
		String returnPath = null;
		
		if(i < 0) {
			returnPath = filePath + "_" + dateString;
		} else {
			returnPath = filePath.substring(0, i) + "_" + dateString + filePath.substring(i);
		}
		
		return returnPath;
	}
	
	private void sendProgress(Message message) {
		DebugLog.log("CALLBACK", "START");
		
		if(canSendProgress && messenger != null) {

			try {
				DebugLog.log("CALLBACK", "SEND MSG");
				// RemoteException here means the receiving handler's process is gone, so further
				// sends are turned off.
				messenger.send(message);
			} catch (RemoteException e) {
				DebugLog.log("CALLBACK", "SEND CATCH");
				
				canSendProgress = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true as soon as the image folder exists, even if it is empty.
	 */
	public static boolean hasBackup(String externalSdPath) {
		boolean result = false;
		
		File folder = new File(externalSdPath + backupDirName + imageDirName);

		if(folder.exists()) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * When creating, createNewFile returns false if the file already exists, so a repeat backup
	 * yields false even though the marker is present.
	 */
	public static boolean setNomediaFile(String externalSdPath, boolean isDelete) {
		boolean result = true;
		File nomediaFile = new File(externalSdPath + backupDirName + nomediaFileName);
		
		if(isDelete) {
			if(nomediaFile.exists()) {
				result = nomediaFile.delete();
			}
		} else {
			try {
				result = nomediaFile.createNewFile();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Counts every entry listFilesRecursive returns for the image folder. The count is 0 when the
	 * listing is null.
	 */
	public static int countBackupFiles(String externalSdPath) {
		int numOfFiles = 0;
		
		fileLister.clear();
		
		File[] files = fileLister.listFilesRecursive(externalSdPath + backupDirName + imageDirName);
		
		if(files != null) {
			numOfFiles = files.length;
		}
		
		return numOfFiles;
	}
}

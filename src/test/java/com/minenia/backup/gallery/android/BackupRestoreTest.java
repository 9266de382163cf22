/*
 * Each test launches MainActivity and starts a backup or a restore through the screen's own entry
 * points. It then runs the started SDCopyService on the test thread and checks the files on the
 * card and the phone, the media store rows, the dialog, toast and notification text, and the
 * screen's counts and buttons. insertCard and clearCard wrap every test, so no run sees another
 * run's backup folders. The helpers share context and phone, and expected backup paths are built
 * under BACKUP.
 */
package com.minenia.backup.gallery.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.widget.TextView;

import device.MediaProvider;
import device.ShadowMediaScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Backup and restore as MainActivity and SDCopyService run them, with the card at /dev/shm (a
 * mount point that /proc/mounts lists), the phone's storage at Robolectric's external storage and
 * the device's media store and media scanner played by the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class BackupRestoreTest {
	private static final File CARD = new File("/dev/shm");
	private static final File BACKUP = new File(CARD, "Minenia_Backup/image");
	/**
	 * This fixed modification time is a whole number of seconds, so an exact assertEquals on
	 * lastModified still holds on file systems that keep only seconds.
	 */
	private static final long TIME = 1400000000000L;

	/**
	 * Images here are outside phone storage, so their backups go under Etc_Storeage followed by
	 * their full absolute path.
	 */
	@Rule
	public TemporaryFolder elsewhere = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private File phone;

	@Before
	public void insertCard() {
		// /dev/shm outlives the JVM, so leftovers from an interrupted earlier run are removed
		// first; otherwise they would change the file counts and the "exist" texts.
		clearCard();
		ShadowEnvironment.setExternalStoragePublicDirectory(CARD.toPath());
		// MediaProvider is registered before any launch, so the activity's queries, image()'s
		// inserts and ShadowMediaScanner all reach the same table.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		phone = Environment.getExternalStorageDirectory();
	}

	@After
	public void clearCard() {
		// Only these two folders are removed. The card root itself is never deleted.
		delete(new File(CARD, "Minenia_Backup"));
		delete(new File(CARD, "Android"));
	}

	@Test
	public void backupCopiesPhoneAndOtherImagesToTheCard() throws IOException {
		File inner = image(new File(phone, "DCIM/Camera"), "a.jpg", TIME);
		File other = image(elsewhere.newFolder("Pictures"), "b.png", TIME);
		MainActivity activity = launch();

		SDCopyService service = backup(activity);

		// A phone image keeps its path relative to phone storage under Internal_Storeage, and its
		// copy keeps the original modification time.
		File innerCopy = new File(BACKUP, "Internal_Storeage/DCIM/Camera/a.jpg");
		assertTrue(innerCopy.isFile());
		assertEquals(TIME, innerCopy.lastModified());
		assertTrue(new File(BACKUP, "Etc_Storeage" + other.getAbsolutePath()).isFile());
		assertTrue(new File(CARD, "Minenia_Backup/.nomedia").isFile());
		// The count is 2 because both the phone image and the other image were copied.
		assertEquals(plural(R.plurals.msg_backup_done, 2), latestDialogMessage());
		assertEquals(plural(R.plurals.copy_files, 2), activity.doneText.getText().toString());
		assertEquals(plural(R.plurals.exist_files, 2), activity.sdFileCountText.getText().toString());
		assertTrue(activity.backupButton.isEnabled());
		assertTrue(activity.restoreButton.isEnabled());
		assertEquals(plural(R.plurals.msg_backup_done, 2), doneNotificationText(service));
	}

	@Test
	public void backupAgainSkipsUnchangedImagesAndKeepsChangedOnesBeside() throws IOException {
		File inner = image(new File(phone, "DCIM/Camera"), "a.jpg", TIME);
		MainActivity activity = launch();
		backup(activity);
		// Tapping OK as the user would returns the screen to its idle state before the next run.
		closeLatestDialog();

		backup(activity);
		File folder = new File(BACKUP, "Internal_Storeage/DCIM/Camera");
		assertEquals(plural(R.plurals.msg_backup_done, 0), latestDialogMessage());
		assertEquals(1, folder.list().length);
		closeLatestDialog();

		inner.setLastModified(TIME + 60000);
		backup(activity);
		assertEquals(plural(R.plurals.msg_backup_done, 1), latestDialogMessage());
		String[] names = folder.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertEquals("a.jpg", names[0]);
		assertTrue(names[1].matches("a_\\d{14}\\.jpg"));
	}

	@Test
	public void backupWithNoImagesSaysSoAndEnablesBothButtons() {
		MainActivity activity = launch();
		backup(activity);

		// With nothing to copy, the service shows the msg_zero toast and no done dialog, and both
		// buttons end up enabled.
		assertEquals(context.getString(R.string.msg_zero), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.backupButton.isEnabled());
		assertTrue(activity.restoreButton.isEnabled());
	}

	@Test
	public void backupAfterTheCardIsGoneReportsTheErrorThenStillRuns() {
		MainActivity activity = launch();
		// Moving the public directory after launch makes the card unavailable only at backup time.
		// Both toasts are expected: msg_error first, then msg_zero as the latest, so the run
		// carries on after the error.
		ShadowEnvironment.setExternalStoragePublicDirectory(elsewhere.getRoot().toPath());
		backup(activity);

		assertTrue(ShadowToast.showedToast(context.getString(R.string.msg_error)));
		assertEquals(context.getString(R.string.msg_zero), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreBringsImagesBackAndIndexesThem() throws IOException {
		File inner = image(new File(phone, "DCIM/Camera"), "a.jpg", TIME);
		File other = image(elsewhere.newFolder("Pictures"), "b.png", TIME);
		MainActivity activity = launch();
		backup(activity);
		closeLatestDialog();
		// The originals are removed from the phone, and from its media store, as the gallery does.
		assertTrue(inner.delete() && other.delete());
		// A null selection deletes every row, so rows() later counts only the rows that the
		// restore's indexing adds.
		context.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, null, null);
		// A backup whose original folder cannot be written goes to Minenia_Restore_Etc instead.
		File locked = new File(BACKUP, "Etc_Storeage/proc/gallery/c.jpg");
		locked.getParentFile().mkdirs();
		locked.createNewFile();

		activity.restoreButton.performClick();
		SDCopyService service = runStartedService();

		assertEquals(TIME, inner.lastModified());
		assertTrue(other.isFile());
		assertTrue(new File(phone, "Minenia_Restore_Etc/c.jpg").isFile());
		// Exactly one row each shows that the restore indexed each file once, without duplicates.
		assertEquals(1, rows(inner));
		assertEquals(1, rows(other));
		// 3 = the two originals plus c.jpg.
		assertEquals(plural(R.plurals.msg_restore_done, 3), latestDialogMessage());
		assertEquals(plural(R.plurals.exist_files, 3), activity.phoneFileCountText.getText().toString());
		assertEquals(plural(R.plurals.msg_restore_done, 3), doneNotificationText(service));
	}

	@Test
	public void startWithCardShowsCountsAndOffersRestoreOnlyForABackup() throws IOException {
		// The image sits directly in DCIM, so its backup path below is
		// Internal_Storeage/DCIM/a.jpg.
		image(new File(phone, "DCIM"), "a.jpg", TIME);
		MainActivity activity = launch();
		assertEquals(context.getString(R.string.error_kitkat),
				((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
		assertEquals(plural(R.plurals.exist_files, 1), activity.phoneFileCountText.getText().toString());
		assertEquals(plural(R.plurals.exist_files, 0), activity.sdFileCountText.getText().toString());
		assertFalse(activity.restoreButton.isEnabled());

		// An empty file is enough, because the card count and the restore button depend on the
		// file being there, not on its content.
		File backup = new File(BACKUP, "Internal_Storeage/DCIM/a.jpg");
		backup.getParentFile().mkdirs();
		backup.createNewFile();
		// The counts are read at launch, so the activity is launched again to see the new backup
		// file.
		activity = launch();
		assertEquals(plural(R.plurals.exist_files, 1), activity.sdFileCountText.getText().toString());
		assertTrue(activity.restoreButton.isEnabled());
	}

	private MainActivity launch() {
		// setup() takes the activity through create, start and resume, so views and counts are
		// ready when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Starts a backup as the backup button's listener does (the button itself stays disabled from
	 * KitKat on), and runs the started service.
	 */
	private SDCopyService backup(MainActivity activity) {
		new BackupButtonListener(activity).onClick(activity.backupButton);
		return runStartedService();
	}

	/** Hands the started intent to SDCopyService as the host does, then lets the screen update. */
	private SDCopyService runStartedService() {
		// getNextStartedService removes the queued intent, so each call takes the intent of the
		// latest button action.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		SDCopyService service = Robolectric.buildIntentService(SDCopyService.class, intent).create().get();
		// Calling onHandleIntent directly runs the whole copy before returning; idle() then runs
		// the dialog and text updates posted to the main looper.
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** An image file on the phone with its media store row, as the device's scanner adds it. */
	private File image(File folder, String name, long modified) throws IOException {
		folder.mkdirs();
		File file = new File(folder, name);
		// The file's bytes are its name, so every image is non-empty.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes("UTF-8"));
		}
		// The time is set after the stream closes, because writing would move the modification
		// time again.
		file.setLastModified(modified);
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, file.getAbsolutePath());
		// Only DATA is filled, which is the column rows() and ShadowMediaScanner match on.
		context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	private int rows(File file) {
		Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, null,
				Images.Media.DATA + " = ?", new String[] { file.getAbsolutePath() }, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private String plural(int id, int count) {
		// count is passed twice: once to choose the plural form and once as the format argument.
		return context.getResources().getQuantityString(id, count, count);
	}

	private String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps OK, as the user does before the next run. */
	private void closeLatestDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String doneNotificationText(SDCopyService service) {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The done notification is posted under notificationId + 1, so that id is read here rather
		// than notificationId itself.
		Notification done = shadowOf(nm).getNotification(SDCopyService.notificationId + 1);
		return done.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children go first because a directory must be empty before delete succeeds.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

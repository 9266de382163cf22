package com.minenia.backup.gallery.android;

import android.widget.TextView;

import device.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app as Android does, with Robolectric as the host: the card is /dev/shm, the media
 * store is the device stand-in, and MainActivity is launched; then prints what the main screen
 * shows. Not a test: run it with mvn -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// There is no @Before here, so the card and the media store are set before launch, in the
		// order the tests use.
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("/dev/shm"));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("Message:         " + ((TextView) activity.findViewById(R.id.txtMessage)).getText());
		System.out.println("On the phone:    " + activity.phoneFileCountText.getText());
		System.out.println("On the SD card:  " + activity.sdFileCountText.getText());
		System.out.println("Backup enabled:  " + activity.backupButton.isEnabled());
		System.out.println("Restore enabled: " + activity.restoreButton.isEnabled());
	}
}

/*
 * Each test gets a freshly launched activity from launch() and checks one behaviour of the main
 * screen: the no-card message and buttons, the two-step quit, back, the info links, the
 * information panel and per-type trackers. Finishing in the quit and back tests relies on
 * InterstitialAd.show calling its listener's onAdClosed at once, and
 * InterstitialAdListener.onAdClosed calls finish().
 */
package com.minenia.backup.gallery.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The main screen as Robolectric launches it, with no card: Robolectric's storage lists no mounted
 * volume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startWithoutCardReportsMissingCardAndDisablesBothButtons() {
		TextView message = (TextView) activity.findViewById(R.id.txtMessage);
		// The expected message is both error strings joined together, with nothing between them.
		assertEquals(activity.getString(R.string.error_no_sd) + activity.getString(R.string.error_no_external_sd),
				message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertFalse(activity.backupButton.isEnabled());
		assertFalse(activity.restoreButton.isEnabled());
	}

	@Test
	public void quitAsksOnceThenFinishesThroughTheInterstitial() {
		View panel = activity.findViewById(R.id.loInformation);
		activity.quitButton.performClick();
		assertEquals(activity.getString(R.string.menu_quit), activity.quitButton.getText().toString());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(activity.isFinishing());

		activity.quitButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFinishesThroughTheInterstitial() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachInfoIconOpensItsOwnUrl() {
		// Icons and URLs are paired by index. getNextStartedActivity removes each intent, so every
		// iteration checks the intent its own click started.
		int[] icons = { R.id.ic_info1, R.id.ic_info2, R.id.ic_info3, R.id.ic_info4, R.id.ic_info5, R.id.ic_info6, R.id.ic_info7 };
		int[] urls = { R.string.info_url1, R.string.info_url2, R.string.info_url3, R.string.info_url4,
				R.string.info_url5, R.string.info_url6, R.string.info_url7 };
		for (int i = 0; i < icons.length; i++) {
			activity.findViewById(icons[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(activity.getString(urls[i]), started.getDataString());
		}
	}

	@Test
	public void tappingTheInformationTextHidesThePanel() {
		View panel = activity.findViewById(R.id.loInformation);
		activity.quitButton.performClick();
		// idleFor runs main-looper tasks due within one second, so a delayed visibility change has
		// already happened before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, panel.getVisibility());

		activity.findViewById(R.id.txtInformation).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void trackerIsKeptPerType() {
		BackupApp app = (BackupApp) activity.getApplication();
		// Asking twice for the same type must return one cached instance, while each type gets its
		// own tracker.
		assertSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.APP_TRACKER));
		assertNotSame(app.getTracker(TrackerType.APP_TRACKER), app.getTracker(TrackerType.GLOBAL_TRACKER));
	}
}

package com.minenia.backup.gallery.android;

import com.google.android.gms.ads.AdListener;

/**
 * Back and the second quit tap both finish the activity through this listener.
 */
class InterstitialAdListener extends AdListener {
	final MainActivity activity;

	InterstitialAdListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The interstitial is shown in place of quitting, so closing it finishes the activity.
	 */
	@Override
	public void onAdClosed() {
		activity.finish();
	}
}

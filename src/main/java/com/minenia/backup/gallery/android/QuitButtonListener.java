/*
 * Gives the quit button two states, keyed on its label. If the label differs from menu_quit, a tap
 * relabels it and shows the information panel. Once it reads menu_quit, a tap shows the
 * interstitial ad if one is loaded, and otherwise finishes the activity.
 */
package com.minenia.backup.gallery.android;

import android.view.View;

class QuitButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
	QuitButtonListener(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if(activity.quitButton.getText().equals( activity.getString(R.string.menu_quit) )) {
			if(activity.interstitialAd.isLoaded()) {
			    activity.interstitialAd.show();
			} else {
				activity.finish();
			}
		} else {
			activity.quitButton.setText(R.string.menu_quit);
			MainActivity.showInformationPanel();
		}
	}
}

/*
 * Tapping the information text hides the information panel through MainActivity's static method.
 * The stored activity isn't used by the click.
 */
package com.minenia.backup.gallery.android;

import android.view.View;

class InformationTextListener implements View.OnClickListener {
	final MainActivity activity;

	InformationTextListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		MainActivity.hideInformationPanel();
	}
}

/*
 * Opens the address in the info_url1 string resource by sending an ACTION_VIEW intent from
 * MainActivity, which lets the system choose an app such as a browser.
 */
package com.minenia.backup.gallery.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class InfoUrl1Listener implements View.OnClickListener {
	final MainActivity activity;

	InfoUrl1Listener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Uri developerURL = Uri.parse(activity.getString(R.string.info_url1));
		Intent developerIntent = new Intent(Intent.ACTION_VIEW, developerURL);
		activity.startActivity(developerIntent);
	}
}

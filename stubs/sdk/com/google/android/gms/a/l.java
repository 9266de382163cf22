// Stand-in for Google Analytics' Tracker (under the SDK's obfuscated name; no registry reached
// here serves it): a sent hit is written to the log with its screen name; nothing leaves the
// device.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public final class l {
	private final String name;
	private boolean advertisingIdCollection;
	private String screenName;

	l(String name) {
		this.name = name;
	}

	/** Turns advertising id collection on or off. */
	public void c(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	/** Sets the screen name that later hits carry. */
	public void a(String screenName) {
		this.screenName = screenName;
	}

	/** Sends a hit. */
	public void a(Map<String, String> hit) {
		Log.i("GAv4", name + " screen=" + screenName + " adid=" + advertisingIdCollection + " " + hit);
	}
}

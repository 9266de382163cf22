// Stand-in for Google Analytics (GoogleAnalytics, under the SDK's obfuscated name; no registry
// reached here serves it): hands out trackers that only log their hits on the device.
package com.google.android.gms.a;

import android.content.Context;

public final class c {
	private final Context context;

	private c(Context context) {
		this.context = context;
	}

	public static c a(Context context) {
		// New each call; GoogleAnalytics reuses one.
		return new c(context);
	}

	/** A tracker for a tracking id. */
	public l a(String trackingId) {
		return new l(trackingId);
	}

	/** A tracker for a tracker configuration in res/xml. */
	public l a(int configResId) {
		return new l(context.getResources().getResourceEntryName(configResId));
	}
}

// Stand-in for Google Mobile Ads' AdListener (no registry reached here serves the SDK): the
// callback an interstitial gives when its ad is closed.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}

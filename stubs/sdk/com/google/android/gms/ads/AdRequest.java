// Stand-in for Google Mobile Ads' AdRequest (no registry reached here serves the SDK): an ad
// request carries nothing, as there is no ad network.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

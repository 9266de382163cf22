// Stand-in for Google Analytics' screen view hit builder (under the SDK's obfuscated name; no
// registry reached here serves it).
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public final class g {

	/** Builds the hit's parameters. */
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		return hit;
	}
}

// Stand-in for the nend SDK's logger (no registry reached here serves the SDK): writes to the
// Android log.
package net.nend.android;

import android.util.Log;

public final class NendLog {

	private NendLog() {
	}

	public static void d(NendStatus status, Exception e) {
		Log.d("nend_SDK", status.name(), e);
	}
}

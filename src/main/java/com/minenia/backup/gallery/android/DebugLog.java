/*
 * Logging entry point whose body is empty, so calls produce no output.
 */
package com.minenia.backup.gallery.android;

public class DebugLog {
	
	public static void log(String TAG, Object msg) {
	}

}

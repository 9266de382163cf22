/*
 * Three tracker kinds, told apart only by their constant names.
 */
package com.minenia.backup.gallery.android;

public enum TrackerType {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER,
}

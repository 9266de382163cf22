/*
 * Checks NendHelper.MetaDataHelper against a package that has meta-data and against one
 * PackageManager cannot find. The first test puts a Bundle into Robolectric's package info for the
 * app, then reads present and missing keys. The second test makes the lookup throw
 * NameNotFoundException, so both getters must return their defaults.
 */
package net.nend.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataHelperTest {

	@Test
	public void readsTheApplicationsMetaDataWithDefaultsForMissingKeys() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putBoolean("NendDebuggable", true);
		metaData.putString("NendLogLevel", "debug");
		// The mutable package info is what later getApplicationInfo calls read, so getMetaData
		// sees this bundle.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;

		assertTrue(NendHelper.MetaDataHelper.getBooleanValue(context, "NendDebuggable", false));
		assertEquals("debug", NendHelper.MetaDataHelper.getStringValue(context, "NendLogLevel", "none"));
		// Missing keys take the caller's default in both getters.
		assertFalse(NendHelper.MetaDataHelper.getBooleanValue(context, "Missing", false));
		assertEquals("none", NendHelper.MetaDataHelper.getStringValue(context, "Missing", "none"));
	}

	@Test
	public void unknownPackageGivesTheDefaults() {
		// Only getPackageName is overridden, so the app's real PackageManager is asked about a
		// package it does not know.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return "net.nend.unknown";
			}
		};
		// The default here is true, so getting true proves the default was returned rather than a
		// stored false.
		assertTrue(NendHelper.MetaDataHelper.getBooleanValue(context, "NendDebuggable", true));
		assertEquals("none", NendHelper.MetaDataHelper.getStringValue(context, "NendLogLevel", "none"));
	}
}

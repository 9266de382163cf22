/*
 * Keeps at most one object per TrackerType for the whole application, created lazily on first
 * request and reused on every later call, so activities such as MainActivity share the same
 * instance.
 */
package com.minenia.backup.gallery.android;

import android.app.Application;

import java.util.HashMap;

public class BackupApp extends Application 
{
	public static int instanceCount = 0;

	HashMap<TrackerType, com.google.android.gms.a.l> mTrackers = new HashMap<TrackerType, com.google.android.gms.a.l>();

	/**
	 * Synchronized so two threads asking for the same type at once cannot both miss the cache and
	 * put two different objects into mTrackers.
	 */
	public synchronized com.google.android.gms.a.l getTracker(TrackerType trackerId) 
	{
		if (!mTrackers.containsKey(trackerId)) 
		{
			com.google.android.gms.a.c analytics = com.google.android.gms.a.c.a(this);
			com.google.android.gms.a.l t = null;
			// APP_TRACKER is built from a string ID, GLOBAL_TRACKER from an XML resource, and any
			// other type falls through to the ecommerce XML resource.
			if (trackerId == TrackerType.APP_TRACKER) 
			{
				t = analytics.a("YOUR_TRACKING_ID");
			} 
			else if (trackerId == TrackerType.GLOBAL_TRACKER) 
			{
				t = analytics.a(R.xml.global_tracker);
			} 
			else 
			{
				t = analytics.a(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

}

/*
 * Reads values from the app's own manifest meta-data and falls back to the caller's default when
 * there is no meta-data or no usable value under the key. Both getters call getMetaData, which
 * asks PackageManager for this package's ApplicationInfo with GET_META_DATA on every call. A
 * NameNotFoundException is logged and treated as no meta-data.
 */
package net.nend.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NendHelper {
        public static class MetaDataHelper {
                /**
                 * Bundle.getBoolean also returns defValue when the key is absent or holds a
                 * non-boolean value.
                 */
                public static boolean getBooleanValue(Context context, String key, boolean defValue) {
                        Bundle metaData = getMetaData(context);
                        if (metaData != null) {
                                return metaData.getBoolean(key, defValue);
                        } else {
                                return defValue;
                        }
                }

                public static String getStringValue(Context context, String key, String defValue) {
                        Bundle metaData = getMetaData(context);
                        // Checking for null means a missing key, a null value or a non-String
                        // value gives defValue, never null.
                        if (metaData != null && metaData.getString(key) != null) {
                                return metaData.getString(key);
                        } else {
                                return defValue;
                        }
                }

                private static Bundle getMetaData(Context context) {
                        Bundle metaData = null;
                        try {
                                PackageManager pm = context.getPackageManager();
                                // ai.metaData is null when the manifest declares no meta-data, and
                                // the getters handle that case.
                                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                                metaData = ai.metaData;
                        } catch (PackageManager.NameNotFoundException e) {
                                // After logging, the method returns null, so both getters fall
                                // back to their defaults.
                                NendLog.d(NendStatus.ERR_UNEXPECTED, e);
                        }
                        return metaData;
                }
        }
}

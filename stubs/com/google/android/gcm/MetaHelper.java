package com.google.android.gcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Stand-in for the maker's push helper library (com.google.android.gcm.MetaHelper): the app id that
 * the server knows the app by, and the device's country and language.
 */
public class MetaHelper {

    /** The manifest's application meta-data that holds the app id. */
    private static final String APP_ID_META = "RC_APP_ID";

    /** The app id from the manifest's meta-data RC_APP_ID; 0 when there is none. */
    public static int getRCAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(APP_ID_META, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}

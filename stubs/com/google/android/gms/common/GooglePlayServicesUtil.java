package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the Play
 * services app of a device is not rebuilt): it answers that Play services are present, so that the
 * Google+ login reaches the sign-in stand-in (com.NordeTixSDK.ThridPartLoginClient).
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's push helper library (com.google.android.gcm.ServerUtilities): push
 * registration. Push services are not rebuilt; there is nothing to register with.
 */
public class ServerUtilities {

    public static void register(Context context) {
        Log.i("ServerUtilities", "push registration: no push service in this build");
    }
}

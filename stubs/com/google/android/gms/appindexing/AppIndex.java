package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google's App Indexing com.google.android.gms.appindexing.AppIndex (not served by any
 * registry; Google's index is not rebuilt): it logs the actions that the app reports.
 */
public final class AppIndex {

    public static final Api<Object> API = new Api<Object>();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "start " + action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            Log.i("AppIndex", "end " + action);
        }
    };

    private AppIndex() {
    }

    public interface AppIndexApi {
        void start(GoogleApiClient client, Action action);

        void end(GoogleApiClient client, Action action);
    }
}

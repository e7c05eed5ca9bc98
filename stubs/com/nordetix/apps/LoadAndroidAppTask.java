package com.nordetix.apps;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the maker's com.nordetix.apps.LoadAndroidAppTask, which fetches the maker's list of
 * its other apps. That service is not rebuilt: the task loads nothing.
 */
public class LoadAndroidAppTask extends AsyncTask<Void, Void, Void> {

    /** A new task each call: the app executes one per Explore tab, and an AsyncTask runs only once. */
    public static LoadAndroidAppTask getInstance(Context context) {
        return new LoadAndroidAppTask();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}

package com.nordetix.apps;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the maker's com.nordetix.apps.LoadAndroidAppTask, which fetches the maker's list of
 * its other apps. That service is not rebuilt: the task runs once and loads nothing.
 */
public class LoadAndroidAppTask extends AsyncTask<Void, Void, Void> {

    private static LoadAndroidAppTask instance;

    public static synchronized LoadAndroidAppTask getInstance(Context context) {
        if (instance == null) {
            instance = new LoadAndroidAppTask();
        }
        return instance;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}

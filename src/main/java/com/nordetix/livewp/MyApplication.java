/*
 * Keeps the process's Application in a static field and starts the Universal Image Loader
 * singleton with its default configuration at launch.
 */
package com.nordetix.livewp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication application;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}

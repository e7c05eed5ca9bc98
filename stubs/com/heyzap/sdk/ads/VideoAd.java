package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Stand-in for the Heyzap ad SDK's com.heyzap.sdk.ads.VideoAd, its video ad (ad services are not
 * rebuilt): always available; display opens and closes it at once.
 */
public class VideoAd extends HeyzapAd {

    private static HeyzapAds.OnStatusListener listener;

    public static void display(Activity activity) {
        HeyzapAds.display(listener);
    }

    public static void setOnStatusListener(HeyzapAds.OnStatusListener statusListener) {
        listener = statusListener;
    }
}

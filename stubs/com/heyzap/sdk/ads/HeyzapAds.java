package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Heyzap ad SDK's com.heyzap.sdk.ads.HeyzapAds (ad services are not rebuilt): every
 * ad is available at once, and one shown closes at once (onShow, then onHide, on the main thread).
 */
public class HeyzapAds {

    static final String DEFAULT_TAG = "default";

    public static void start(String publisherId, Activity activity) {
    }

    /** Mediation network events: the stand-in has no networks, so none is sent. */
    public static void setNetworkCallbackListener(NetworkCallbackListener listener) {
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String event);
    }

    public interface OnStatusListener {
        void onShow(String tag);

        void onClick(String tag);

        void onHide(String tag);

        void onFailedToShow(String tag);

        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    /** Shows an ad to its listener: it opens and closes at once. */
    static void display(final OnStatusListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShow(DEFAULT_TAG);
                listener.onHide(DEFAULT_TAG);
            }
        });
    }
}

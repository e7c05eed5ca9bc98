package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

/**
 * Stand-in for the Smaato ad SDK's com.smaato.soma.interstitial.Interstitial (ad services are not
 * rebuilt): always ready; show opens and closes it at once (onWillShow, then onWillClose, on the main
 * thread).
 */
public class Interstitial {

    private final AdSettings adSettings = new AdSettings();

    private final UserSettings userSettings = new UserSettings();

    private InterstitialAdListener listener;

    public Interstitial(Activity activity) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Nothing to load: the ad is ready. */
    public void asyncLoadNewBanner() {
    }

    public boolean isInterstitialReady() {
        return true;
    }

    public void show() {
        final InterstitialAdListener shown = listener;
        if (shown == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown.onWillShow();
                shown.onWillClose();
            }
        });
    }
}

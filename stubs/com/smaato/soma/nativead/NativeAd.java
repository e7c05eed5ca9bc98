package com.smaato.soma.nativead;

import android.content.Context;

import com.smaato.soma.AdSettings;

/**
 * Stand-in for the Smaato ad SDK's com.smaato.soma.nativead.NativeAd (ad services are not rebuilt):
 * it loads nothing.
 */
public class NativeAd {

    private final AdSettings adSettings = new AdSettings();

    public NativeAd(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
    }
}

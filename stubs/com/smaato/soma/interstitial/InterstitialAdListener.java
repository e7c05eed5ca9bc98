package com.smaato.soma.interstitial;

/**
 * Stand-in for the Smaato ad SDK's com.smaato.soma.interstitial.InterstitialAdListener: what an
 * interstitial tells the app.
 */
public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}

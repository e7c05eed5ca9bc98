package com.nordetix.adnew.listener;

/**
 * Stand-in for the maker's ad library listener (com.nordetix.adnew.listener.InterstitialListener):
 * what RcAd tells about its interstitial.
 */
public interface InterstitialListener {
    void onInterstitialReadyToShow();

    void onInterstitialWillShow();

    void onInterstitialWillOpenLandingPage();

    void onInterstitialWillClose();

    void onInterstitialFailedToLoadAd();
}

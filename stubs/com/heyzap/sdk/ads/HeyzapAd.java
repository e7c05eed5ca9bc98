package com.heyzap.sdk.ads;

/**
 * Stand-in plumbing, not part of the Heyzap SDK: what the stand-in's IncentivizedAd, InterstitialAd and
 * VideoAd share. Each is always available, with nothing to fetch.
 */
class HeyzapAd {

    /** Nothing to fetch: the ad is available. */
    public static void fetch() {
    }

    public static boolean isAvailable() {
        return true;
    }
}

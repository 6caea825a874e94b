package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner listener: the two callbacks the app overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}

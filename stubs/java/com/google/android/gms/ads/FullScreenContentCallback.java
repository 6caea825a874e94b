package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads full-screen callback: the one callback the app overrides.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}

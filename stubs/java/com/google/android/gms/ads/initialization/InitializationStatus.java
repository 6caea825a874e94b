package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads initialisation status (the app never reads it).
 */
public interface InitializationStatus {
}

/*
 * Static ad controller shared by the app's activities. It places one adaptive banner into a
 * caller's FrameLayout, keeps one preloaded interstitial, and paces how often that interstitial is
 * shown. The banner and the interstitial live in static fields, so pauseBanner, resumeBanner and
 * destroyBanner act on whichever banner was created last. Pacing combines a call counter stored in
 * the MyAppFile preferences with an in-memory timestamp. loadInterstitial should run before the
 * first show request, because a show call that finds nothing loaded only starts a load.
 */
package com.melrorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdHelper {
    /**
     * Holds only the most recent banner; each show call replaces it and destroyBanner clears it.
     */
    private static AdView bannerView;
    /**
     * Set when a load succeeds and cleared on dismissal, so at most one interstitial is held at a
     * time.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Read only by showBannerIfEnabled when a banner finishes loading; false keeps the container
     * hidden even after a successful load.
     */
    public static boolean adsEnabled = true;

    /**
     * Kept in memory only, so it restarts at 0 with the process and the first 40-second check
     * after launch always passes.
     */
    private static long lastInterstitialTime = 0;

    public static void showBannerIfEnabled(Activity activity, FrameLayout layout){
        // Posting defers the work until the layout has been measured, so getAdSize can read a real
        // container width instead of 0.
        layout.post(new Runnable() {
            @Override
            public void run()
            {
                bannerView = new AdView(activity);
                bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                // Removing earlier children leaves only the new banner in the container, however
                // often this is called.
                layout.removeAllViews();
                layout.addView(bannerView);
                AdSize adSize = getAdSize(activity, layout);
                bannerView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerView.loadAd(adRequest);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed load hides the whole container, not just the banner view.
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (adsEnabled) {
                            layout.setVisibility(View.VISIBLE);
                        }else{
                            layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as showBannerIfEnabled, but a successful load always makes the container visible,
     * whatever adsEnabled holds.
     */
    public static void showBanner(Activity activity, FrameLayout layout){
        layout.post(new Runnable() {
            @Override
            public void run()
            {
                bannerView = new AdView(activity);
                bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                layout.removeAllViews();
                layout.addView(bannerView);
                AdSize adSize = getAdSize(activity, layout);
                bannerView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerView.loadAd(adRequest);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        layout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Only success is handled; when a load fails interstitialAd stays as it was, and a later show
     * call starts another load.
     */
    public static void loadInterstitial(final Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitial) {
                interstitialAd = interstitial;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent()
                    {
                        // Clearing before reloading means a dismissed ad is never shown twice, and
                        // the reload keeps one ready for the next show call.
                        interstitialAd = null;
                        loadInterstitial(activity);
                    }
                });

            }
        });
    }

    /**
     * The counter starts at 1 and is written back on every call. Trace: calls that read 1, 2 and 3
     * only increment it. The call that reads 4 finds 4 % 4 == 0; if 40 seconds have passed and an
     * ad is ready, it shows the ad and resets the counter to 1. Ads therefore appear on every
     * fourth call.
     */
    public static void showInterstitialEvery4(Activity activity) {
        long currentTime = System.currentTimeMillis();
        int adCount = getAdCount(activity);
        // Show only every 4 times
        if (adCount % 4 == 0) {
            // Check if 40 seconds have passed since last interstitial
            if (isIntervalElapsed(currentTime)) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                    lastInterstitialTime = currentTime;
                    setAdCount(activity, 1); // Reset
                } else {
                    // With no ad ready the counter stays on its multiple of 4, so the next call
                    // qualifies again and shows the ad once loading has finished.
                    loadInterstitial(activity);
                }
            } else {
                // Too soon after the last ad: the count moves past the multiple (4 becomes 5), so
                // the next chance comes four calls later, at 8.
                setAdCount(activity, adCount + 1);
            }
        } else {
            setAdCount(activity, adCount + 1);
        }
    }

    /**
     * interval must be at least 1, since 0 makes the modulus divide by zero. With interval 2 the
     * threshold is 8, so counting from 1 the ad is offered on every eighth call. This method
     * shares the AdCount counter with showInterstitialEvery4.
     */
    public static void showInterstitialEvery(Activity activity, int interval) {
        long currentTime = System.currentTimeMillis();
        int adCount = getAdCount(activity);
        // Show only every 4 * interval times
        if (adCount % (4 * interval) == 0) {
            // Check if 40 seconds have passed since last interstitial
            if (isIntervalElapsed(currentTime)) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                    lastInterstitialTime = currentTime;
                    setAdCount(activity, 1); // Reset
                } else {
                    loadInterstitial(activity);
                }
            } else {
                setAdCount(activity, adCount + 1);
            }
        } else {
            setAdCount(activity, adCount + 1);
        }
    }
    // --- Helper Methods ---
    private static int getAdCount(Context context) {
        // Returns 1 when nothing is stored yet, the same value a shown ad resets the counter to.
        return context.getSharedPreferences("MyAppFile", Context.MODE_PRIVATE).getInt("AdCount", 1);
    }
    private static void setAdCount(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences("MyAppFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AdCount", value);
        // apply writes to disk in the background, but the in-memory value updates at once, so the
        // next getAdCount already sees it.
        editor.apply();
    }
    private static boolean isIntervalElapsed(long currentTime) {
        // Example: with the last ad at t = 100000 ms, a call at 139999 gives 39999 and is refused;
        // at 140000 the difference is exactly 40000 and passes.
        return (currentTime - lastInterstitialTime) >= 40000; // 40 seconds
    }


    /**
     * Meant for the host activity's lifecycle callbacks; does nothing when no banner exists or it
     * was already destroyed.
     */
    public static void pauseBanner() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }


    public static void resumeBanner() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }


    public static void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
            // Nulling the field lets later pause and resume calls skip the destroyed view.
            bannerView = null;
        }
    }

    /**
     * Converts the container width from pixels to dp for the adaptive size. Example: 1080 px at
     * density 2.75 gives 392.7, rounded to 393 dp.
     */
    private static AdSize getAdSize(Activity activity, FrameLayout layout) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int adWidthPixels = layout.getWidth();
        // A width of 0 means the container has not been measured yet, so the full screen width is
        // used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = Math.round(adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}

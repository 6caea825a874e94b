/*
 * Dialog asking the user to rate the app, with three choices: open the store listing, exit, or
 * dismiss for later. The constructor builds the whole dialog and starts a banner load at once, so
 * the ad may already be loaded when show is called. show sets the ad views' visibility from
 * connectivity, and the ad listener can change it again when the load finishes. The exit choice
 * finishes the host activity as well as closing the dialog.
 */
package com.melrorio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class RateDialog implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public RateDialog(Activity activity) {
        this.activity = activity;

        // Initialize dialog
        dialog = new Dialog(activity);
        dialog.setCancelable(true);
        // requestWindowFeature must run before setContentView or the dialog throws; the
        // transparent background lets the layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.rate_dialog_layout);

        // Initialize views
        dialog.findViewById(R.id.rateExit).setOnClickListener(this);
        dialog.findViewById(R.id.rateLater).setOnClickListener(this);
        dialog.findViewById(R.id.rateOk).setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.rateExit)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Robot.ttf"));
        ((TextView) dialog.findViewById(R.id.rateLater)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Robot.ttf"));
        ((TextView) dialog.findViewById(R.id.rateOk)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Robot.ttf"));
        loadBannerAd(dialog);
    }

    private void loadBannerAd(Dialog dialog) {
        final AdView adView = dialog.findViewById(R.id.adview1);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Visibility is switched only by the listener, on success or failure.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * This method is invoked to open GooglePlay page of app
     */
    private void openStore() {
        try {
            // The market: URI opens the store app; if no app handles it, the web listing opens in
            // a browser instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException exp) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    public void show() {
        // The ad views show only when some network is connected; offline they are hidden before
        // the dialog appears.
        if (new NetworkChecker(activity).hasInternetConnection()) {
            dialog.findViewById(R.id.adview1).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.fbAdViewRate).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.adview1).setVisibility(View.GONE);
            dialog.findViewById(R.id.fbAdViewRate).setVisibility(View.GONE);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rateOk) {
            // The dialog stays open after the store is launched.
            openStore();
        } else if (vId == R.id.rateExit) {
            dialog.dismiss();
            // Finishing the host activity, not just the dialog, is what makes this the exit
            // choice.
            activity.finish();
        } else if (vId == R.id.rateLater) {
            dialog.dismiss();
        }
    }
}

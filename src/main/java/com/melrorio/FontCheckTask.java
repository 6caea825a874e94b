/*
 * Runs on a worker thread to prepare the font file and initialize the activity, then hands control
 * back to the main thread. Any exception from these steps leaves fontReady false, which selects
 * the longer launch delay.
 */
package com.melrorio;

import android.os.Handler;
import android.os.Looper;

import logger.ActivityLogger;
import initializer.ActivityInitializer;

import java.util.concurrent.ExecutorService;

class FontCheckTask implements Runnable {

    final SplashActivity splashActivity;
    final ExecutorService executor;

    boolean fontReady;

    FontCheckTask(SplashActivity splashActivity, ExecutorService executor) {
        this.splashActivity = splashActivity;
        this.executor = executor;
        fontReady = false;
    }

    @Override
    public void run() {
        new ActivityLogger(splashActivity);
        try {
            splashActivity.prepareFontFile();
            new ActivityLogger(splashActivity);
            new ActivityInitializer(splashActivity).initialize();
            fontReady = true;
        } catch (Exception e) {
        	fontReady = false;
        }
        // Posting to the main looper means the launcher thread is created and stored on the
        // activity from the main thread rather than from this worker.
        new Handler(Looper.getMainLooper()).post(new DelayedLaunchRunnable(this));
    }
}

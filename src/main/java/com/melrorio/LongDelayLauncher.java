package com.melrorio;

import android.content.Intent;

/**
 * Used when the font check threw. It opens the dictionary screen after two seconds.
 */
class LongDelayLauncher extends Thread {

    final DelayedLaunchRunnable delayedLaunchRunnable;

    LongDelayLauncher(DelayedLaunchRunnable delayedLaunchRunnable) {
        this.delayedLaunchRunnable = delayedLaunchRunnable;
    }

    @Override
    public void run() {
        try {
            sleep(2000L);
        } catch (Exception exceptionOccurred) {
            // Interrupted by a touch on the splash, which opens the next screen itself
            return;
        }
        delayedLaunchRunnable.fontCheckTask.splashActivity.startActivity(
                new Intent(delayedLaunchRunnable.fontCheckTask.splashActivity, MainActivity.class));
    }
}

package com.melrorio;

import android.content.Intent;

/**
 * Used when the font check succeeded. It opens the dictionary screen after one second.
 */
class ShortDelayLauncher extends Thread {

    final DelayedLaunchRunnable delayedLaunchRunnable;

    ShortDelayLauncher(DelayedLaunchRunnable delayedLaunchRunnable) {
        this.delayedLaunchRunnable = delayedLaunchRunnable;
    }

    @Override
    public void run() {
        try {
            sleep(1000L);
        } catch (Exception exceptionOccurred) {
            // Interrupted by a touch on the splash, which opens the next screen itself
            return;
        }
        delayedLaunchRunnable.fontCheckTask.splashActivity.startActivity(
                new Intent(delayedLaunchRunnable.fontCheckTask.splashActivity, MainActivity.class));
    }
}

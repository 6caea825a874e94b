/*
 * Runs on the main thread once the font check ends and starts a launcher thread that opens
 * MainActivity after one second if the font is ready, two otherwise.
 */
package com.melrorio;

class DelayedLaunchRunnable implements Runnable {

    final FontCheckTask fontCheckTask;

    DelayedLaunchRunnable(FontCheckTask fontCheckTask) {
        this.fontCheckTask = fontCheckTask;
    }

    @Override
    public void run() {
        fontCheckTask.splashActivity.launchThread =
                fontCheckTask.fontReady ? new ShortDelayLauncher(this) : new LongDelayLauncher(this);
        fontCheckTask.splashActivity.launchThread.start();
        // Ends the executor whose only task has now finished.
        fontCheckTask.executor.shutdown();
    }
}

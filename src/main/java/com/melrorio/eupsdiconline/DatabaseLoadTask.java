/*
 * Loads the database on a background thread. It creates the activity's logger and database object,
 * records whether that construction threw, and then posts a DatabaseLoadNotifier to the main
 * looper to report the outcome.
 */
package com.melrorio.eupsdiconline;

import android.os.Handler;
import android.os.Looper;

import database.ActivityInitializer;
import logging.ActivityLogger;

import java.util.concurrent.ExecutorService;

class DatabaseLoadTask implements Runnable {
    final UrEnPsMain owner;
    final ExecutorService executor;
    /**
     * Written on the background thread and read by DatabaseLoadNotifier after the post.
     */
    boolean databaseLoaded;

    DatabaseLoadTask(UrEnPsMain activity, ExecutorService executor) {
        this.owner = activity;
        this.executor = executor;
        this.databaseLoaded = false;
    }

    @Override
    public void run() {
        new ActivityLogger(owner);
        try {
            owner.database = new ActivityInitializer(owner);
            databaseLoaded = true;
        } catch (Exception e) {
            databaseLoaded = false;
        }

        new Handler(Looper.getMainLooper()).post(new DatabaseLoadNotifier(this));
    }
}

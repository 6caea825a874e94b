/*
 * Builds both word stores on the executor's worker thread and records whether that worked. It then
 * hands control back to the main thread through a DatabaseLoadedTask.
 */
package com.melrorio.enbgovdict;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import app.dictionary.db.UserWordStore;
import app.dictionary.db.WordSearchDatabase;

class DatabaseLoader implements Runnable {

    boolean loaded;
    final EnGovMain main;
    final ExecutorService executor;

    DatabaseLoader(EnGovMain main, ExecutorService executor) {
        this.main = main;
        this.executor = executor;
        this.loaded = false;
    }

    @Override
    public void run() {
        try {
            this.main.dictionaryStore = new WordSearchDatabase(this.main);
            this.main.historyStore = new UserWordStore(this.main);
            loaded = true;
        } catch (Exception e) {
            // If the second store throws, the first one stays assigned on main, but loaded is
            // still false.
            loaded = false;
        }
        new Handler(Looper.getMainLooper()).post(new DatabaseLoadedTask(this));
    }
}

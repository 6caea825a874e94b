/*
 * Completes the database load on the main thread. A failed load gets a toast, while a good one
 * opens both stores, runs a first search and then binds the input listeners.
 */
package com.melrorio.enbgovdict;

import com.melrorio.util.AppUtils;

class DatabaseLoadedTask implements Runnable {
    final DatabaseLoader loader;

    DatabaseLoadedTask(DatabaseLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (!loader.loaded) {
            AppUtils.showToast(loader.main, "Database filed to load");

        } else {
            loader.main.applyTypeface();
            loader.main.applyFontSize();
            loader.main.historyStore.ensureOpen();
            loader.main.dictionaryStore.openDatabase();
            loader.main.query = "Welcome";
            loader.main.searchInput.setText(loader.main.query);
            loader.main.search(loader.main.query);
            loader.main.hideSuggestions();
            // Listeners are bound after the setText above, so the preset text starts no suggestion
            // lookup.
            loader.main.bindListeners();
        }
        loader.executor.shutdown();
    }
}

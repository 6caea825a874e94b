/*
 * Applies a finished suggestion lookup on the main thread: it swaps in a fresh adapter or clears
 * the list, then wires item clicks and shuts down the lookup's executor.
 */
package com.melrorio.enbgovdict;

import com.melrorio.util.ItemClickSupport;

import app.ui.adapter.EnglishWordAdapter;

class SuggestionPost implements Runnable {

    final SuggestionLoader loader;

    SuggestionPost(SuggestionLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.results != null) {
            loader.main.suggestionAdapter = new EnglishWordAdapter(loader.main.appContext, loader.results);
            loader.main.suggestionList.setAdapter(loader.main.suggestionAdapter);
        } else {
            // Null results leave the previous adapter in place; its views are dropped, the list is
            // hidden, and the refresh below still runs on it.
            loader.main.clearRecycler(loader.main.suggestionList);
        }
        if (loader.main.suggestionAdapter != null) {
            loader.main.suggestionAdapter.refresh();
        }
        ItemClickSupport.attach(loader.main.suggestionList).setOnItemClickListener(new SuggestionClickListener(this));
        loader.executor.shutdown();
    }
}

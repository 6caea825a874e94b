/*
 * Looks up suggestions for the typed text on a worker thread and keeps them in results. It then
 * posts a SuggestionPost to the main looper, which shows them and shuts the executor down.
 */
package com.melrorio.enbgovdict;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

class SuggestionLoader implements Runnable {

    ArrayList results;
    final CharSequence text;
    final EnGovMain main;
    final ExecutorService executor;

    SuggestionLoader(EnGovMain main, CharSequence text, ExecutorService executor) {
        this.main = main;
        this.text = text;
        this.executor = executor;
        this.results = null;
    }

    @Override
    public void run() {
        main.dictionaryStore.openDatabase();
        results = main.dictionaryStore.findWords(text.toString().trim(), 1);
        new Handler(Looper.getMainLooper()).post(new SuggestionPost(this));
    }
}

/*
 * Runs one dictionary search on a background thread. It opens the owner's database, reads the
 * current search mode once, and runs a phrase search for mode 1 or a word search for modes 2 and
 * 3. The result is stored only in that mode's field, and a SearchResultsUpdater is then posted to
 * the main looper to read these fields.
 */
package com.melrorio.eupsdiconline;

import android.os.Handler;
import android.os.Looper;

import model.PhraseEntry;
import model.WordEntry;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

class SearchTask implements Runnable {
    final UrEnPsMain owner;
    final CharSequence query;
    final ExecutorService executor;
    ArrayList<WordEntry> secondaryResults;
    ArrayList<WordEntry> tertiaryResults;
    ArrayList<PhraseEntry> primaryResults;
    /**
     * The mode this search ran in, read once from the owner, so the updater fills that mode's list.
     */
    int searchMode;

    SearchTask(UrEnPsMain activity, CharSequence query, ExecutorService executor) {
        this.owner = activity;
        this.query = query;
        this.executor = executor;
        this.secondaryResults = null;
        this.tertiaryResults = null;
        this.primaryResults = null;
    }

    @Override
    public void run() {
        owner.database.openDatabase();
        searchMode = owner.searchMode;
        // Any other mode runs no search and leaves all three result fields null.
        switch(searchMode) {
            case 1:
                primaryResults = owner.database.searchPhrases(query.toString(), 1);
                break;
            case 2:
                secondaryResults = owner.database.searchWords(query.toString(), 2);
                break;
            case 3:
                tertiaryResults = owner.database.searchWords(query.toString(), 3);
                break;
        }

        new Handler(Looper.getMainLooper()).post(new SearchResultsUpdater(this));
    }
}

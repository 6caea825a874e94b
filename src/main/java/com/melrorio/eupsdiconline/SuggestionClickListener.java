/*
 * Handles taps on the primary list. It takes the tapped phrase entry from the primaryResults of
 * the search that filled the list, puts its word in the primary search box with the cursor at the
 * end, hides the keyboard and looks the word up. Exceptions are dropped silently.
 */
package com.melrorio.eupsdiconline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import model.PhraseEntry;

import com.melrorio.util.ViewUtil;

class SuggestionClickListener implements ViewUtil.ItemClickListener {
    final SearchResultsUpdater updater;

    SuggestionClickListener(SearchResultsUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        try {
            PhraseEntry entry = updater.task.primaryResults.get(position);
            updater.task.owner.currentWord = entry.getWord();
            updater.task.owner.primarySearchBox.setText(updater.task.owner.currentWord);
            updater.task.owner.primarySearchBox.setSelection(updater.task.owner.currentWord.length());
            updater.task.owner.hideKeyboard();
            updater.task.owner.lookUpWord(updater.task.owner.currentWord);
        } catch (Exception ignored) {}
    }
}

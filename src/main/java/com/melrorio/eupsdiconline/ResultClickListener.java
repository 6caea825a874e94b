/*
 * Handles taps on the tertiary list. It copies the tapped word from the tertiaryResults of the
 * search that filled the list into the tertiary box and puts the cursor after it. It then hides
 * the keyboard and suggestions and looks the word up. Exceptions, such as an out-of-range
 * position, are dropped silently.
 */
package com.melrorio.eupsdiconline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import model.WordEntry;

import com.melrorio.util.ViewUtil;

class ResultClickListener implements ViewUtil.ItemClickListener {
    final SearchResultsUpdater updater;

    ResultClickListener(SearchResultsUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        try {
            WordEntry entry = updater.task.tertiaryResults.get(position);
            updater.task.owner.currentWord = entry.getWord();
            updater.task.owner.tertiarySearchBox.setText(updater.task.owner.currentWord);
            updater.task.owner.tertiarySearchBox.setSelection(updater.task.owner.currentWord.length());
            updater.task.owner.hideKeyboard();
            updater.task.owner.hideSuggestions();
            updater.task.owner.lookUpWord(updater.task.owner.currentWord);
        } catch (Exception ignored) {}
    }
}

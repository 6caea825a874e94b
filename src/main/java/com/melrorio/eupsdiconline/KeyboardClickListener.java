/*
 * Handles taps on the secondary list. It hides the keyboard view, takes the tapped word from the
 * secondaryResults of the search that filled the list, puts it in the secondary search box with
 * the cursor at the end, and looks it up. Any exception, such as an out-of-range position, shows
 * an "Error" message instead.
 */
package com.melrorio.eupsdiconline;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import model.WordEntry;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.melrorio.util.AppSetupHelper;
import com.melrorio.util.ViewUtil;

class KeyboardClickListener implements ViewUtil.ItemClickListener {
    final SearchResultsUpdater updater;

    KeyboardClickListener(SearchResultsUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
        try {
            updater.task.owner.findViewById(R.id.keyboard).setVisibility(View.GONE);
            WordEntry entry = updater.task.secondaryResults.get(position);
            updater.task.owner.currentWord = entry.getWord();
            updater.task.owner.secondarySearchBox.setText(updater.task.owner.currentWord);
            updater.task.owner.secondarySearchBox.setSelection(updater.task.owner.currentWord.length());
            updater.task.owner.hideKeyboard();
            updater.task.owner.lookUpWord(updater.task.owner.currentWord);
        } catch (Exception e) {
            AppSetupHelper.showMessage(updater.task.owner.context, "Error");
        }
    }
}

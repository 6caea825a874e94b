/*
 * Runs on the main thread after SearchTask posts it. It puts the results of the one mode that
 * search ran into the matching list, attaches click listeners that look up a tapped word, and
 * shuts down the executor. An empty or null result shows the owner's empty-list view; a non-empty
 * result gets a new adapter, which is stored on the owner.
 */
package com.melrorio.eupsdiconline;

import adapters.ArticleListAdapter;
import adapters.PhraseListAdapter;
import adapters.WordListAdapter;

import com.melrorio.util.ViewUtil;

/**
 * Shows this task's results on the main thread, in the list of the mode SearchTask used, even if
 * owner.searchMode has changed since.
 */
class SearchResultsUpdater implements Runnable {
    final SearchTask task;

    SearchResultsUpdater(SearchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        switch(task.searchMode) {
            case 1:
                // Here size() <= 0 means empty. On the empty path the owner keeps its adapter from
                // an earlier search, if any, and that is the adapter notified below.
                if (task.primaryResults == null || task.primaryResults.size() <= 0) {
                    task.owner.showEmptyList(task.owner.primaryList);
                } else {
                    task.owner.primaryAdapter = new WordListAdapter(task.owner.context, task.primaryResults);
                    task.owner.primaryList.setAdapter(task.owner.primaryAdapter);
                }
                if (task.owner.primaryAdapter != null) {
                    task.owner.primaryAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (task.secondaryResults == null || task.secondaryResults.size() <= 0) {
                    task.owner.showEmptyList(task.owner.secondaryList);
                } else {
                    task.owner.secondaryAdapter = new ArticleListAdapter(task.owner.context, task.secondaryResults);
                    task.owner.secondaryList.setAdapter(task.owner.secondaryAdapter);
                }
                if (task.owner.secondaryAdapter != null) {
                    task.owner.secondaryAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if (task.tertiaryResults == null || task.tertiaryResults.size() <= 0) {
                    task.owner.showEmptyList(task.owner.tertiaryList);
                } else {
                    task.owner.tertiaryAdapter = new PhraseListAdapter(task.owner.context, task.tertiaryResults);
                    task.owner.tertiaryList.setAdapter(task.owner.tertiaryAdapter);
                }
                if (task.owner.tertiaryAdapter != null) {
                    task.owner.tertiaryAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Only a list this task filled gets new listeners, which read this task's fields. The other
        // lists keep the listeners of the task that filled them.
        if (task.primaryResults != null) {
            ViewUtil.attach(task.owner.primaryList).setOnItemClickListener(new SuggestionClickListener(this));
        }
        if (task.secondaryResults != null) {
            ViewUtil.attach(task.owner.secondaryList).setOnItemClickListener(new KeyboardClickListener(this));
        }
        if (task.tertiaryResults != null) {
            ViewUtil.attach(task.owner.tertiaryList).setOnItemClickListener(new ResultClickListener(this));
        }
        // The executor is shut down only after the list and listeners are set. A mode other than 1
        // to 3 reaches this point with all three results null, so nothing else changes.
        task.executor.shutdown();
    }
}

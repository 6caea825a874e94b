/*
 * Turns a tap on a suggestion into a full search: the tapped word becomes the query, fills the
 * search box with the cursor at its end, and is searched.
 */
package com.melrorio.enbgovdict;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.enbgovdict.model.DataModelWord;
import com.melrorio.util.ItemClickSupport;

class SuggestionClickListener implements ItemClickSupport.OnItemClickListener {

    final SuggestionPost post;

    SuggestionClickListener(SuggestionPost post) {
        this.post = post;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        try {
            // Any exception here, such as a position beyond results, is swallowed below, and the
            // tap does nothing.
            post.loader.main.query = ((DataModelWord) post.loader.results.get(position)).getWord();

            post.loader.main.searchInput.setText(post.loader.main.query);
            post.loader.main.searchInput.setSelection(post.loader.main.query.length());
            post.loader.main.hideSuggestions();
            post.loader.main.search(post.loader.main.query);
        } catch (Exception ignored) {

        }
    }
}

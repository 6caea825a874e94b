/*
 * Tests two things: the rules by which UserWordStore keeps history and favourites per dictionary
 * id, and how UrduDictAdapter expands part-of-speech abbreviations. The store test fills history
 * for dictionaries "1" and "2" and flags one word as a favourite. It then checks that removing and
 * clearing history touch only dictionary "1" and spare favourites. The adapter test binds one
 * model per case and reads the shown part of speech.
 */
package com.melrorio.enbgovdict;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.melrorio.urdulgovdict.model.DictModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.db.UserWordStore;
import app.ui.adapter.UrduDictAdapter;

/** The history/favourite rules of the shared store and the part-of-speech expansion of the results. */
@RunWith(RobolectricTestRunner.class)
public class GovRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removingOrClearingHistoryKeepsFavouritesAndOtherDictionaries() {
        UserWordStore store = new UserWordStore(context);
        // Arguments in order: word id, word, part of speech, meaning, dictionary id; words come
        // back in lower case.
        store.saveToHistory(1, "Apple", "Noun", "<b>seb</b>", "1");
        store.saveToHistory(2, "Book", "Noun", "kitab", "1");
        store.saveToHistory(3, "Cat", "Noun", "billi", "1");
        // Reuses word id 2 under dictionary "2", to check that the favourite below flags only
        // dictionary "1"'s row.
        store.saveToHistory(2, "kitab", "NIL", "urdu book", "2");
        // Favouriting a word already in history flags the same row, and not the other
        // dictionary's row with the same w_id.
        store.saveFavourite(2, "Book", "kitab", "Noun", 1, "1");
        // Favouriting a word already in history adds no fourth history row.
        assertEquals(3, store.loadHistory("1").size());
        assertEquals(1, store.loadFavourites("1").size());

        // A history-only word goes for good; a favourite only leaves the history.
        assertTrue(store.removeWord("Apple", "1"));
        // Removing a favourite still reports success, but the word stays among the favourites.
        assertTrue(store.removeWord("Book", "1"));
        assertEquals("cat", ((DictModel) store.loadHistory("1").get(0)).getWord());
        assertEquals(1, store.loadHistory("1").size());
        assertEquals("book", ((DictModel) store.loadFavourites("1").get(0)).getWord());

        // Back into history so that clearing has a favourite to spare, alongside dictionary "2"'s
        // row.
        store.saveToHistory(2, "Book", "Noun", "kitab", "1");
        assertTrue(store.clearHistory("1"));
        assertTrue(store.loadHistory("1").isEmpty());
        assertEquals(1, store.loadFavourites("1").size());
        assertEquals(1, store.loadHistory("2").size());

        DictModel favourite = (DictModel) store.loadFavourites("1").get(0);
        // A flag of 0 unflags the favourite, and the word then leaves the favourites list.
        store.updateFavourite(favourite.getId(), 0, "1");
        assertTrue(store.loadFavourites("1").isEmpty());
    }

    @Test
    public void partsOfSpeechAreExpanded() {
        // Expected mappings: known abbreviations expand whatever their case, and comma-plus-space
        // lists expand item by item. "a.,n." without a space and the unknown "interj." are shown
        // as given, and a null part of speech shows as empty.
        String[][] cases = {
                {"n.", "Noun"}, {"A., N.", "Adjective, Noun"}, {"v.t., v.i.", "Verb Transitive, Verb Intransitive"},
                {"adv.", "Adverb"}, {"pron.", "Pronoun"}, {"a.,n.", "a.,n."}, {"interj.", "interj."}, {null, ""}};
        List<DictModel> items = new ArrayList<>();
        for (String[] c : cases) {
            DictModel m = new DictModel();
            m.setWord("word");
            m.setDescription("meaning");
            m.setPos(c[0]);
            items.add(m);
        }
        UrduDictAdapter adapter = new UrduDictAdapter(context, items, null);
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < cases.length; i++) {
            // A fresh holder per case, so no text carries over from an earlier bind.
            UrduDictAdapter.UrduViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            assertEquals(cases[i][1], ((TextView) holder.itemView.findViewById(R.id.tvPos)).getText().toString());
        }
    }
}

/*
 * Tests the English to Urdu screen against a stub server started before each test. open builds
 * EnGovMain and waits for its opening lookup of "Welcome" to fill the results. Each test then
 * works the input, the search button, the rows and the menu, and checks the results, the
 * suggestions, the toasts and UserWordStore. In that store, this screen's history and favourites
 * are kept under dictionary "1". answerAll replaces the server's answers for the length of a
 * try-with-resources block.
 */
package com.melrorio.enbgovdict;

import static com.melrorio.urdulgovdict.GovScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.db.UserWordStore;
import stubserver.StubServer;

/** The English to Urdu screen, opened as the home drawer opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EnGovMainTest {

    private EnGovMain screen;
    private EditText input;
    private RecyclerView results;

    @Before
    public void open() {
        StubServer.start();
        screen = Robolectric.buildActivity(EnGovMain.class).setup().get();
        input = screen.findViewById(R.id.inputSearch);
        results = screen.findViewById(R.id.wordList);
        // The screen loads its stores off the main thread, then looks up "Welcome".
        idleUntil(() -> count(results) > 0);
    }

    private List<DictModel> history() {
        // History saved under dictionary "1", newest first as the assertions below read it.
        return new UserWordStore(screen).loadHistory("1");
    }

    private String word(RecyclerView list, int position, int id) {
        // Reads the text of the view with this id inside the list's row at this position.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private void lookUp(String word) {
        input.setText(word);
        // Searches through the search button, as a tap would.
        screen.findViewById(R.id.imageSearch).performClick();
    }

    @Test
    public void openingLoadsTheStoresAndLooksUpWelcome() {
        assertEquals("Welcome", input.getText().toString());
        assertEquals("Welcome", word(results, 0, R.id.word));
        // History keeps the word in lower case, while the result row shows it as typed.
        assertEquals("welcome", history().get(0).getWord());
    }

    @Test
    public void typingSuggestsWordsAndTappingOneLooksItUp() {
        RecyclerView suggestions = screen.findViewById(R.id.eng_suggestions);
        input.setText("wel");
        // "wel" is expected to give exactly four suggestions.
        idleUntil(() -> count(suggestions) == 4);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Shortest first, at most 8, matched as a prefix ignoring case.
        assertEquals("Well", word(suggestions, 0, R.id.tvEnglishWord));
        // Two suggestions follow "Well", and the order of these equal-length words is not fixed,
        // so Welcome's position is looked up.
        int welcome = word(suggestions, 1, R.id.tvEnglishWord).equals("Welcome") ? 1 : 2;
        // Emptying the results means the later wait can only pass once the tapped suggestion has
        // started a fresh lookup.
        results.setAdapter(null);
        row(suggestions, welcome).performClick();
        assertEquals("Welcome", input.getText().toString());
        idleUntil(() -> count(results) > 0);
        assertEquals(View.GONE, suggestions.getVisibility());

        // A quote in the typed text is bound as it is.
        input.setText("o'c");
        // The typed prefix is expected to match exactly one word, "o'clock".
        idleUntil(() -> count(suggestions) == 1 && word(suggestions, 0, R.id.tvEnglishWord).equals("o'clock"));
    }

    @Test
    public void lookupListsMeaningsAndRefusesBadInput() {
        lookUp("Water");
        // Old "Welcome" rows stay until replaced, so the wait also checks that the first row has
        // become "Water".
        idleUntil(() -> count(results) > 0 && word(results, 0, R.id.word).equals("Water"));
        assertEquals("Noun", word(results, 0, R.id.tvPos));
        assertEquals("water", history().get(0).getWord());

        lookUp("qqqzzz");
        // A word the server does not know ends with the hint text shown.
        idleUntil(() -> screen.findViewById(R.id.hint_text).getVisibility() == View.VISIBLE);

        lookUp("!?");
        // Input with no letters is refused with a toast before any request is made.
        assertEquals("Please type some word to start search.", ShadowToast.getTextOfLatestToast());
        // A string of 100 NUL chars turned into 100 'a's, long enough to be refused as too long.
        lookUp(new String(new char[100]).replace('\0', 'a'));
        assertEquals("Search query is too long", ShadowToast.getTextOfLatestToast());

        // Offline, the same message appears both as a toast and in the result text.
        goOffline(screen);
        lookUp("Water");
        String offline = screen.getString(R.string.eng_no_connection);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertEquals(offline, ((TextView) screen.findViewById(R.id.eng_result_text)).getText().toString());
    }

    @Test
    public void anEmptyListOrAnErrorStatusEndsTheWait() throws Exception {
        // Every request gets 200 with an empty data list, which ends in the hint text.
        try (AutoCloseable server = answerAll(200, "{\"data\":[]}")) {
            lookUp("Water");
            idleUntil(() -> screen.findViewById(R.id.hint_text).getVisibility() == View.VISIBLE);
        }
        // A 500 with an empty body must still hide the spinner.
        try (AutoCloseable server = answerAll(500, "")) {
            lookUp("Water");
            idleUntil(() -> screen.findViewById(R.id.spinner).getVisibility() == View.GONE);
        }
    }

    @Test
    public void favouriteAResultListItAndTakeItBack() {
        // Favourites the opening "Welcome" result.
        row(results, 0).findViewById(R.id.favouriteIcon).performClick();
        assertEquals("Added on favourites", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.imageFav).performClick();
        RecyclerView favourites = screen.findViewById(R.id.w_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panelFavourites).getVisibility());
        assertEquals(1, count(favourites));
        assertEquals("Welcome", word(favourites, 0, R.id.word));

        // Tapping the icon again in the favourites panel removes the word from both the panel and
        // the store.
        row(favourites, 0).findViewById(R.id.favouriteIcon).performClick();
        assertEquals(0, count(favourites));
        assertTrue(new UserWordStore(screen).loadFavourites("1").isEmpty());
    }

    @Test
    public void historyListsLooksUpDeletesOneAndClearsAll() {
        lookUp("Water");
        // The lookup saves its history entry later, so the test waits until "water" sits next to
        // "welcome".
        idleUntil(() -> history().size() == 2);
        menu(screen, R.id.history);
        RecyclerView list = screen.findViewById(R.id.h_list);
        assertEquals(2, count(list));
        assertEquals("water", word(list, 0, R.id.tvWord));

        // Emptied so the results can only refill through the history tap.
        results.setAdapter(null);
        // Row 1 holds the older "welcome", and the input takes its stored lower-case form.
        row(list, 1).performClick();
        assertEquals("welcome", input.getText().toString());
        idleUntil(() -> count(results) > 0);

        // A long click asks for confirmation, and confirm accepts it; only that row is deleted.
        row(list, 0).performLongClick();
        confirm();
        assertEquals(1, count(list));
        assertEquals(1, history().size());

        // Clearing asks for confirmation as well, then empties the history for dictionary "1".
        screen.findViewById(R.id.clean_history).performClick();
        confirm();
        assertEquals("History deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(history().isEmpty());
    }

    @Test
    public void speakShareAndVoiceInput() {
        row(results, 0).findViewById(R.id.speakButton).performClick();
        // Speech uses the lower-case form, "welcome", not the displayed "Welcome".
        assertEquals("welcome", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        row(results, 0).findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share intent is wrapped in a chooser; its text starts with the word and a newline.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Welcome\n"));

        screen.findViewById(R.id.imageMic).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("well");
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        // Recognised words are offered in a dialog list, and picking one fills the input, which in
        // turn brings up two suggestions for "well".
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.speech_suggestion);
        choices.performItemClick(null, 0, 0);
        assertEquals("well", input.getText().toString());
        RecyclerView suggestions = screen.findViewById(R.id.eng_suggestions);
        idleUntil(() -> count(suggestions) == 2);
    }

    @Test
    public void resetFontSizeAndMenu() {
        TextView hint = screen.findViewById(R.id.eng_input_hint);
        // Blanked so that clearing has to restore the hint.
        hint.setText("");
        screen.findViewById(R.id.imageClr).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(screen.getString(R.string.eng_search_hint), hint.getText().toString());

        menu(screen, R.id.font);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);
        PreferenceStore prefs = new PreferenceStore(screen);
        float base = AppUtils.getDialogTextSize(screen, 15);
        TextView resultText = screen.findViewById(R.id.eng_result_text);
        assertEquals(base + 10, resultText.getTextSize(), 0.01);
        dialog.findViewById(R.id.dia_ok).performClick();
        // After OK, the stored "enGovFontSize" is expected to equal the base size.
        assertEquals(base, prefs.getFloat("enGovFontSize", 0), 0.01);

        menu(screen, R.id.about);
        assertEquals("ادارۂ فروغِ قومی زبان، حکومتِ پاکستان", ShadowToast.getTextOfLatestToast());
        menu(screen, R.id.share);
        // The share menu item starts an activity.
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void firstBackResetsSecondLeaves() {
        // The first back press clears the input and keeps the screen; only the second one finishes
        // it.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("", input.getText().toString());
        assertTrue(!screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

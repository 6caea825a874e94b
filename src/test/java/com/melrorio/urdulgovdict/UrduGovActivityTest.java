/*
 * Tests UrduGovActivity against the stub server, using the GovScreens helpers that pump the looper
 * and wait on wall time. Lookups run after a debounce, so the tests type, call pass for one second
 * to let it fall due, and then idleUntil the result list fills. History and favourites are read
 * back through UserWordStore with the key "2". Every MediaPlayer shadow created from setup on is
 * collected in players, so playback and release can be checked.
 */
package com.melrorio.urdulgovdict;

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
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dictionary.db.UserWordStore;
import stubserver.StubServer;

/** The online Urdu dictionary screen, opened as the home drawer opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UrduGovActivityTest {

    private UrduGovActivity screen;
    private EditText input;
    private RecyclerView results;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void open() {
        StubServer.start();
        // The listener is registered before the activity is built, so players created during setup
        // are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        screen = Robolectric.buildActivity(UrduGovActivity.class).setup().get();
        input = screen.findViewById(R.id.inputSearch);
        results = screen.findViewById(R.id.wordList);
    }

    /** Types the word on the key grid and waits for the debounced lookup to list it. */
    private void lookUpOnKeys() {
        // Clicking the input first shows the key grid, which the key clicks below need.
        input.performClick();
        // The four ids in KEYS spell UR_WORD, as the next assert checks.
        for (int key : KEYS) {
            screen.findViewById(key).performClick();
        }
        assertEquals(UR_WORD, input.getText().toString());
        // pass sleeps up to 600 ms of real time and advances the looper by 1 s so the debounced
        // lookup fires; idleUntil then waits for the HTTP reply.
        pass(Duration.ofMillis(1000));
        idleUntil(() -> count(results) > 0);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<DictModel> history() {
        // "2" selects this screen's records in the shared store, and every check in this class
        // uses it.
        return new UserWordStore(screen).loadHistory("2");
    }

    @Test
    public void typingOnTheKeyGridLooksUpAfterAPause() {
        lookUpOnKeys();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.key).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panelResults).getVisibility());
        assertEquals(UR_WORD, text(row(results, 0), R.id.word_text));
        // The numbering (i), (ii) … is taken out of the meanings.
        assertFalse(text(row(results, 0), R.id.translation_text).contains("(i)"));
        // A successful lookup also puts the word first in history.
        assertEquals(UR_WORD, history().get(0).getWord());

        // Alternate letters, backspace and clear.
        screen.findViewById(R.id.key34).performClick();
        // key34 switches key03 to its other letter; typing that letter and then pressing key33
        // leaves UR_WORD unchanged, so key33 removes the last character.
        assertEquals("ڑ", ((TextView) screen.findViewById(R.id.key03)).getText().toString());
        screen.findViewById(R.id.key03).performClick();
        screen.findViewById(R.id.key33).performClick();
        assertEquals(UR_WORD, input.getText().toString());
        screen.findViewById(R.id.imageClr).performClick();
        assertEquals("", input.getText().toString());

        input.setText("ژژژ");
        // The search icon looks up at once, without the debounce; a word with no stub entry shows
        // noData and hides the results panel.
        screen.findViewById(R.id.imageSearch).performClick();
        idleUntil(() -> screen.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.panelResults).getVisibility());
    }

    @Test
    public void aFailedRequestOrAnErrorStatusEndsTheWait() throws Exception {
        // Status 0: nothing answers, so the request fails.
        for (int status : new int[]{0, 500}) {
            // try-with-resources restores the proxy port and stops the local server after each
            // status.
            try (AutoCloseable server = answerAll(status, "")) {
                input.setText(UR_WORD);
                screen.findViewById(R.id.imageSearch).performClick();
                // Both a failed connection (status 0) and a 500 reply must hide the spinner.
                idleUntil(() -> screen.findViewById(R.id.spinner).getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void resultRowsShareFavouriteAndPlay() {
        lookUpOnKeys();
        View row = row(results, 0);
        row.findViewById(R.id.share_button).performClick();
        // The share intent is wrapped in a chooser; its text must start with the word and a
        // newline.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(UR_WORD + "\n"));

        ImageView star = row.findViewById(R.id.favourite_button);
        star.performClick();
        assertEquals("Added on favourites", ShadowToast.getTextOfLatestToast());
        // The shadow records which resource the drawable came from, so the star's state is read
        // without comparing bitmaps.
        assertEquals(R.drawable.ic_fav_active, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(1, new UserWordStore(screen).loadFavourites("2").size());
        star.performClick();
        assertEquals(R.drawable.ic_fav_inactive, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(new UserWordStore(screen).loadFavourites("2").isEmpty());

        // The voice URL is built from the word's id UR_WID; registering it lets the shadow player
        // accept that source.
        String voice = "http://www.udb.gov.pk/voice/" + UR_WID + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(500, 0));
        row.findViewById(R.id.speak_button).performClick();
        // players can also hold players created earlier, so the match is by both data source and
        // STARTED state.
        idleUntil(() -> players.stream().anyMatch(p -> DataSource.toDataSource(voice).equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED));
        // The next lookup's adapter replaces this one, which releases its player.
        ShadowMediaPlayer played = players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).findFirst().get();
        // After the debounce the new lookup replaces the adapter, and the player that was playing
        // must reach END.
        input.setText(UR_WORD_2);
        pass(Duration.ofMillis(1000));
        idleUntil(() -> played.getState() == ShadowMediaPlayer.State.END);

        // The row from the replaced adapter still responds; offline, its speak button only shows a
        // toast.
        goOffline(screen);
        row.findViewById(R.id.speak_button).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesListAndUnfavouriteReloads() {
        lookUpOnKeys();
        row(results, 0).findViewById(R.id.favourite_button).performClick();
        screen.findViewById(R.id.imageFav).performClick();
        RecyclerView favourites = screen.findViewById(R.id.w_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panelFavourites).getVisibility());
        assertEquals(1, count(favourites));
        row(favourites, 0).findViewById(R.id.favourite_button).performClick();
        // Unfavouriting inside the favourites list reloads it, so the count drops to 0.
        assertEquals(0, count(favourites));

        menu(screen, R.id.favourite);
        // With no favourites left, the menu item shows a toast instead of opening the list.
        assertEquals("No records found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyLooksUpAgainDeletesOneForGoodAndClearsAll() {
        lookUpOnKeys();
        input.setText(UR_WORD_2);
        pass(Duration.ofMillis(1000));
        // Waits until both words are stored before the history list is opened.
        idleUntil(() -> history().size() == 2);

        menu(screen, R.id.history);
        RecyclerView list = screen.findViewById(R.id.h_list);
        assertEquals(2, count(list));
        // Dropping the adapter first means count(results) > 0 below can only come from the lookup
        // started from history.
        results.setAdapter(null);
        // Row 1 holds UR_WORD, the earlier word, because history lists the newest word first.
        row(list, 1).performClick();
        assertEquals(UR_WORD, input.getText().toString());
        pass(Duration.ofMillis(1000));
        idleUntil(() -> count(results) > 0);

        menu(screen, R.id.history);
        // As the remaining row checked below shows, row 0 is still UR_WORD_2 here, so looking up a
        // word from history does not move it to the top.
        row(list, 0).performLongClick();
        // The long click only asks; confirm() taps the dialog's positive button to delete.
        confirm();
        assertEquals(1, count(list));
        // Gone from the store too: it does not come back when the history opens again.
        menu(screen, R.id.history);
        assertEquals(1, count(list));
        assertEquals(UR_WORD, text(row(list, 0), R.id.history_word_text));

        // Clearing all history also asks first, and afterwards the store is empty.
        screen.findViewById(R.id.txtViewDel).performClick();
        confirm();
        assertEquals("History deleted!", ShadowToast.getTextOfLatestToast());
        assertTrue(history().isEmpty());
    }

    @Test
    public void voiceInputFillsTheFieldWhichSearches() {
        screen.findViewById(R.id.imageMic).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The recogniser is asked for Urdu as spoken in Pakistan.
        assertEquals("ur-PK", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>();
        heard.add(UR_WORD);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.speech_suggestion)).performItemClick(null, 0, 0);
        // Picking the first suggestion in the dialog fills the input, and the debounced lookup
        // follows as it does for typing.
        assertEquals(UR_WORD, input.getText().toString());
        pass(Duration.ofMillis(1000));
        idleUntil(() -> count(results) > 0);
    }

    @Test
    public void menuFontSizeShareRateAboutAndBack() {
        menu(screen, R.id.font);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);
        PreferenceStore prefs = new PreferenceStore(screen);
        TextView noData = screen.findViewById(R.id.noData);
        // While the slider moves, the noData text size follows the stored urGovFontSize.
        assertEquals(prefs.getFloat("urGovFontSize", 0), noData.getTextSize(), 0.01);
        float raised = prefs.getFloat("urGovFontSize", 0);
        dialog.findViewById(R.id.dia_ok).performClick();
        // After OK, the stored size is 10 below the value that was stored while the slider was at
        // 10.
        assertEquals(raised - 10, prefs.getFloat("urGovFontSize", 0), 0.01);

        menu(screen, R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        menu(screen, R.id.rateMe);
        // Rating opens the market URI for this app's package.
        assertEquals("market://details?id=" + screen.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
        menu(screen, R.id.about);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("قومی"));

        // The first back press closes the key grid, the second one within 5 s leaves.
        input.performClick();
        // The first press only hides the key grid opened just above.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.key).getVisibility());
        assertFalse(screen.isFinishing());
        // No time passes between the presses, so the second one falls within the 5 s window and
        // finishes the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /**
     * UR_WORD is what KEYS spell, UR_WID is the id in its voice URL, and UR_WORD_2 is the second
     * word looked up.
     */
    private static final String UR_WORD = "کتاب";
    private static final int[] KEYS = {R.id.key17, R.id.key04, R.id.key10, R.id.key26};
    private static final int UR_WID = 1001;
    private static final String UR_WORD_2 = "پانی";
}

/*
 * Tests WordDetail on the shipped word database. open() reads a row with WordDatabase, sends its
 * id, word and equi_word as the three extras, and idles until the progress bar is GONE, which
 * marks the end of the screen's second pass. The tests then check the rendered meaning text, the
 * history and favourites stored in the database, saved font preferences, the shadow media players
 * and the started intents. setDetail rewrites a row's detail JSON before open(), so the rules that
 * build the meaning sections can be checked on chosen input.
 */
package com.melrorio.urdtourddict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrorio.urdtourddict.model.Word_u2u;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import database.WordDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The word detail screen, opened the way the dictionary screen opens it, on the shipped dictionary. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of every MediaPlayer created after capturePlayers() registers the listener, in
     * creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void tearDown() {
        // The create listener is static; clearing it stops later tests from adding players to this
        // instance's list.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** Starts the screen with the three extras MainActivity.openWordDetail sends, and waits for its second pass. */
    private WordDetail open(int id) {
        Word_u2u word = new WordDatabase(app).getWord(id);
        Intent intent = new Intent(app, WordDetail.class);
        intent.putExtra("id", word.getId());
        intent.putExtra("Word_u2u", word.getWord());
        intent.putExtra("info", word.getEqui_word());
        // setup() runs the lifecycle up to resume, but the second pass posts its results later,
        // hence the wait below.
        ActivityController<WordDetail> controller = Robolectric.buildActivity(WordDetail.class, intent).setup();
        WordDetail activity = controller.get();
        View loading = activity.findViewById(R.id.progressBar);
        // If the bar never becomes GONE, waitUntil fails the test after 8 seconds.
        waitUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        // The condition is checked before idling, so one that already holds returns without
        // running any looper task.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round advances the looper by 20 ms while background work gets real time to
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(WordDetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts that the parts appear in this order in the text. */
    private static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            // Searching from the end of the previous match enforces the order: for parts "a","b"
            // in "ba", "a" is found at 1, then "b" is looked for from 2, is missing, and the
            // assert fails.
            int at = text.indexOf(part, from);
            assertTrue("missing or out of order: " + part + " in " + text, at >= 0);
            from = at + part.length();
        }
    }

    private static int favColour(WordDetail activity) {
        ImageView fav = activity.findViewById(R.id.fav_btn);
        // Tests only compare this fill colour with another reading, so they check the favourite
        // state without depending on the colour values themselves.
        return ((GradientDrawable) fav.getDrawable()).getColor().getDefaultColor();
    }

    private void setDetail(int id, String json) {
        WordDatabase db = new WordDatabase(app);
        // The values are bound as arguments, so the quotes inside the JSON need no escaping.
        db.getWritableDatabase().execSQL("UPDATE words SET detail = ? WHERE id = ?", new Object[]{json, id});
        db.close();
    }

    private void capturePlayers() {
        // The shadow is kept instead of the player, because the tests read its data source and
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void showsTheWholeEntryWithTheSecondPassSections() {
        WordDetail activity = open(3);

        // The title is expected with a space on each side, exactly as the screen sets it.
        assertEquals(" کتاب ", text(activity, R.id.title_urdu));
        assertEquals("کتاب۔ (اسم مؤنث)", text(activity, R.id.header_info));
        assertEquals("(عربی)", text(activity, R.id.subtitle));
        // Each heading must come before its entries, and the sections must follow the order listed
        // here.
        assertInOrder(text(activity, R.id.meaning_urdu),
                "عربی←کتب",
                "معنی", "لکھی ہوئی یا چھپی ہوئی تحریر کا مجموعہ۔", "صحیفہ۔",
                "اسم", "جلد بند اوراق", "یہ \"کتاب\" اچھی ہے", "یہ تحریر اچھی ہے",
                "مترادف الفاط", "صحیفہ۔نسخہ۔",
                "محاورے", "کتاب کا کیڑا ہونا",
                "اشعار", "علم کی روشنی کتاب میں ہے",
                "جمع: کتب",
                "مرکبات", "کتاب خانہ، کتاب دار",
                "متضادالفاظ", "زبانی",
                "روزمرہ", "کتاب کھولنا",
                "انگریزی الفاظ", "book, volume");
    }

    @Test
    public void openingAWordPutsItFirstInHistory() {
        // Opening 7 and then 8 must leave 8 first and 7 second, so history lists the most recent
        // word first.
        open(7);
        open(8);

        ArrayList<DictModel> history = new WordDatabase(app).getHistory();
        assertEquals(8, history.get(0).getId());
        assertEquals("سبق", history.get(0).getWord());
        // History stores the raw info value, with its m[...] JSON wrapper, not the rendered text.
        assertEquals("m[\"درس\"]", history.get(0).getDescription());
        assertEquals(7, history.get(1).getId());
    }

    @Test
    public void favouriteButtonTogglesTheWordInFavourites() {
        WordDetail activity = open(9);
        // The colour before any click is the not-favourite look, used as the baseline for the
        // later comparisons.
        int outline = favColour(activity);
        ImageView fav = activity.findViewById(R.id.fav_btn);

        fav.performClick();
        assertEquals("Added on favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(outline != favColour(activity));
        ArrayList<DictModel> favourites = new WordDatabase(app).getFavourites();
        assertEquals(1, favourites.size());
        assertEquals(9, favourites.get(0).getId());
        assertEquals("قلم", favourites.get(0).getWord());
        // Reopened, the screen shows the stored state.
        assertTrue(outline != favColour(open(9)));

        // This click goes to the first activity, which still holds the favourite state, so it
        // toggles the word off.
        fav.performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(outline, favColour(activity));
        // Removing the word also deletes it from the stored favourites, not only from the view.
        assertTrue(new WordDatabase(app).getFavourites().isEmpty());
        // Still in history: removing a favourite keeps the seen word.
        assertEquals(9, new WordDatabase(app).getHistory().get(0).getId());
    }

    @Test
    public void textSizeSliderIsSavedAndResetRestoresTheBase() {
        // The base is the dialog text size for 15 minus 1, which is the size the meaning view
        // shows when no size has been saved.
        float base = AppUtils.getDialogTextSize(app, 15) - 1;
        WordDetail activity = open(10);
        TextView meaning = activity.findViewById(R.id.meaning_urdu);
        assertEquals(base, meaning.getTextSize(), 0.01f);

        activity.findViewById(R.id.size_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar_urdu)).setProgress(10);
        // Slider progress is added to the base, so 10 gives base + 10; the view takes it at once
        // and ur_ur_font stores it.
        assertEquals(base + 10, meaning.getTextSize(), 0.01f);
        assertEquals(base + 10, new PreferenceStore(app).getFloat("ur_ur_font", 0), 0.01f);
        // Cancel only closes the dialog; the size already saved by the slider stays, as the
        // reopened screen shows.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        TextView reopened = open(10).findViewById(R.id.meaning_urdu);
        assertEquals(base + 10, reopened.getTextSize(), 0.01f);

        activity.findViewById(R.id.size_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Reset closes the dialog and writes the base back to both the view and the preference.
        dialog.findViewById(R.id.reset_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(base, meaning.getTextSize(), 0.01f);
        assertEquals(base, new PreferenceStore(app).getFloat("ur_ur_font", 0), 0.01f);
    }

    @Test
    public void pronounceStreamsTheSpeechUrlOfTheWord() {
        // The URL is built with the same AppUtils helper the screen uses; the shadow player only
        // accepts sources registered with addMediaInfo.
        String url = AppUtils.buildTtsUrl("دوست", "ur-PK");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        capturePlayers();
        WordDetail activity = open(7);

        activity.findViewById(R.id.speak_btn).performClick();
        // Idling runs the prepare callback, which moves the player to STARTED.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Once playback has started, the speak button is shown again and its loading indicator is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speak_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_speak).getVisibility());
    }

    @Test
    public void pronounceWithoutAConnectionOnlyTellsSo() {
        // players.get(0) is the player created while the screen opens; the offline click must
        // leave it IDLE.
        capturePlayers();
        WordDetail activity = open(7);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            // Each network is replaced by a DISCONNECTED one of the same type, so the screen's
            // connectivity check fails.
            shadowOf(cm).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }

        activity.findViewById(R.id.speak_btn).performClick();

        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
    }

    @Test
    public void shareSendsWordSubtitleAndRenderedMeaning() {
        WordDetail activity = open(3);
        // The shown text is read before sharing, so the shared text can be compared with exactly
        // what the view displays.
        String shown = text(activity, R.id.meaning_urdu);

        activity.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The share goes through a chooser, and the SEND intent is inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Urdu Lughat", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a first line built from the word fields, then the shown meaning, a
        // blank line and the fixed More link.
        assertEquals("کتاب (کتاب) اسم مؤنث۔\n" + shown + "\n\nMore : https://app.example/more",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backButtonAndBackGestureCloseTheScreen() {
        capturePlayers();
        WordDetail first = open(12);
        first.findViewById(R.id.back_btn).performClick();
        assertTrue(first.isFinishing());
        // Leaving with the back button releases the player created at open, which leaves it in
        // END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        WordDetail second = open(12);
        // The back gesture goes through the OnBackPressedDispatcher rather than the button.
        second.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(second.isFinishing());
        // Each exit counts toward the interstitial shown every 4th time (count starts at 1).
        assertEquals(3, app.getSharedPreferences("MyAppFile", Context.MODE_PRIVATE).getInt("AdCount", 1));
    }

    // ------------------------------------------------------------------ the rules of the entry

    @Test
    public void infoTagChoosesHtmlOrAJsonListOfMeanings() {
        // Word 2's info makes its meaning render as HTML, with no list heading; word 1's info is a
        // JSON list shown under the heading, in order, with no m[ wrapper left.
        String html = text(open(2), R.id.meaning_urdu);
        assertTrue(html, html.contains("انسان، بشر"));
        assertFalse(html, html.contains("معنی"));

        String list = text(open(1), R.id.meaning_urdu);
        assertInOrder(list, "معنی", "پانی۔", "چمک، آب و تاب۔");
        assertFalse(list, list.contains("m["));
    }

    @Test
    public void eachSubheadingShowsItsOwnExamplesAndTranslations() {
        // Shipped entry with two subheadings: blue items, examples and translations nested per subheading.
        assertInOrder(text(open(5), R.id.meaning_urdu),
                "اسم مذکر", "سینے کا عضو", "دل دھڑکتا ہے", "قلب دھڑکتا ہے",
                "مجازاً", "جی، طبیعت", "دل نہیں چاہتا", "جی نہیں چاہتا");
    }

    @Test
    public void plainBlueItemsAndAnEmptyExampleListKeepTheSubheadingBlock() {
        // Key "4" holds two subheadings, and "5" and "6" hold one list per subheading; the empty
        // second example list still keeps the second subheading and its translation, while the
        // values under "3" are not shown.
        setDetail(4, "{\"4\":[\"الف\",\"ب\"],\"3\":[\"نیلا\",\"سبز\"],"
                + "\"5\":[[\"مثال ایک\",\"مثال دو\"],[]],\"6\":[[\"ترجمہ ایک\"],[\"ترجمہ دو\"]]}");
        String shown = text(open(4), R.id.meaning_urdu);
        assertInOrder(shown, "الف", "مثال ایک", "مثال دو", "ترجمہ ایک", "ب", "ترجمہ دو");
        assertFalse(shown, shown.contains("نیلا"));
    }

    @Test
    public void oneSubheadingPairsFlatExamplesWithTranslationsAndEmptyListsAddNoSection() {
        // With one subheading and flat lists, examples and translations alternate by index:
        // example 1, translation 1, then example 2, which has no translation.
        setDetail(4, "{\"4\":[\"الف\"],\"3\":[],\"5\":[\"مثال ایک\",\"مثال دو\"],\"6\":[\"ترجمہ ایک\"],"
                + "\"s\":[],\"u7\":[],\"a\":[],\"9\":\"\",\"10\":[]}");
        String shown = text(open(4), R.id.meaning_urdu);
        assertInOrder(shown, "الف", "مثال ایک", "ترجمہ ایک", "مثال دو");
        // The empty lists and the empty string add none of the four section headings checked here.
        assertFalse(shown, shown.contains("مترادف"));
        assertFalse(shown, shown.contains("محاورے"));
        assertFalse(shown, shown.contains("اشعار"));
        assertFalse(shown, shown.contains("مرکبات"));
    }
}

/*
 * Robolectric tests that drive MainActivity as a user would, on the shipped dictionary, reading
 * rows and dialogs through the ScreenDriver helpers. Database and preference setup is written
 * through ctx before launch builds a fresh activity, and some tests launch again to check what a
 * restart keeps. Started intents are taken one at a time from Robolectric's queue and checked by
 * class, extras or data.
 */
package com.melrorio;

import static com.melrorio.ScreenDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.melrorio.dictationtext.DictationActivity;
import com.melrorio.enbgovdict.EnGovMain;
import com.melrorio.translatoroff.OffTransActivity;
import com.melrorio.translatorplus.TxpMainActivity;
import com.melrorio.urdtourddict.WordDetail;
import com.melrorio.urdulgovdict.UrduGovActivity;
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.rating.RatingDialog;
import database.WordDatabase;

/** The dictionary screen as a user drives it, on the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryScreenTest {
    /**
     * Both the tests' PreferenceStore and WordDatabase use this context, so what they write is
     * what the launched activity reads.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each launch replaces this, and every helper below reads the newest activity.
     */
    private MainActivity main;

    @Before
    public void firstRunDone() {
        // With the first-run flag off, no "What's new" alert shows; the last test sets it back to
        // true to see that alert.
        new PreferenceStore(ctx).putBoolean("AppStartKey", false);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so its views and first
        // search are ready.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleSearch(main);
    }

    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    /**
     * setText replaces the whole query rather than appending to it.
     */
    private void type(String text) {
        ((EditText) main.findViewById(R.id.editText)).setText(text);
        settleSearch(main);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        settleSearch(main);
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would, and idle runs the work it
     * posts to the main looper.
     */
    private void drawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call removes the intent it returns, so consecutive calls check consecutive
        // launches.
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpensDetail(int id, String word) {
        Intent intent = started();
        assertEquals(WordDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", 0));
        assertEquals(word, intent.getStringExtra("Word_u2u"));
        // A leading "m" is the tag of a meaning stored as a JSON array.
        assertTrue(intent.getStringExtra("info").startsWith("m"));
    }

    @Test
    public void typingSearchesPrefixThenInnerMatchesAndTheQueryIsKept() {
        launch();
        type("ktab");
        // Latin "ktab" finds Urdu words: the two that start with کتاب come before the one that
        // holds it later on.
        assertEquals(Arrays.asList("کتاب", "کتاب خانہ", "نصابی کتاب"), rowWords(list(R.id.recycler_view)));

        launch();
        // After a restart, the box shows the Urdu word and not the Latin input.
        assertEquals("کتاب", ((EditText) main.findViewById(R.id.editText)).getText().toString());
        assertEquals(3, rowWords(list(R.id.recycler_view)).size());
    }

    @Test
    public void letterBoardTypesTogglesDeletesAndClears() {
        launch();
        main.findViewById(R.id.editText).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sidebarAnchor).getVisibility());
        click(R.id.letter_13);
        click(R.id.letter_18);
        assertEquals(Arrays.asList("دل"), rowWords(list(R.id.recycler_view)));
        click(R.id.btnArab);
        // With ل removed, the query is د alone: three words start with it and two hold it later,
        // so the prefix rows come first.
        assertEquals(Arrays.asList("دل", "دریا", "دوست", "آدمی", "اردو"), rowWords(list(R.id.recycler_view)));
        click(R.id.change);
        assertEquals("ڈ", ((TextView) main.findViewById(R.id.letter_13)).getText().toString());
        click(R.id.btn_clear);
        // An empty query lists all 13 words of the shipped dictionary.
        assertEquals(13, rowWords(list(R.id.recycler_view)).size());
    }

    @Test
    public void scrollingPagesPrefixThenInnerMatchesOnceForEachQuery() {
        WordDatabase db = new WordDatabase(ctx);
        // This adds 45 pairs with ids 100 to 189: each even id starts with زز and each odd id
        // holds it after "ا ", giving 45 prefix and 45 inner matches.
        for (int i = 0; i < 45; i++) {
            db.getWritableDatabase().execSQL("INSERT INTO words (id, word, equi_word) VALUES (?, ?, 'm[]'), (?, ?, 'm[]')",
                    new Object[]{100 + 2 * i, "زز" + i, 101 + 2 * i, "ا زز" + i});
        }
        db.close();
        launch();
        // The empty query in the middle resets the list, so the second "zz" checks that paging
        // starts over for a new query.
        for (String query : new String[]{"zz", "", "zz"}) {
            type(query);
            if (query.isEmpty()) continue;
            assertEquals(40, rowWords(list(R.id.recycler_view)).size());
            for (int i = 0; i < 10; i++) {
                // Scrolling back a little and then far down fires the scroll listener again at the
                // end of the list; ten rounds load at least the two further pages needed after the
                // first 40 rows.
                list(R.id.recycler_view).scrollBy(0, -50);
                list(R.id.recycler_view).scrollBy(0, 100000);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> words = rowWords(list(R.id.recycler_view));
            assertEquals(90, new HashSet<>(words).size());
            assertEquals(90, words.size());
            // The 45 prefix rows fill indexes 0 to 44, so index 45 is the first inner match.
            assertTrue(words.get(44).startsWith("زز") && words.get(45).startsWith("ا "));
        }
    }

    @Test
    public void tappingAResultOpensItsDetail() {
        launch();
        type("dl");
        row(list(R.id.recycler_view), 0).performClick();
        // "dl" matches only دل, the word with id 5.
        assertOpensDetail(5, "دل");
    }

    @Test
    public void pickedVoiceResultBecomesTheQuery() {
        launch();
        main.findViewById(R.id.mic_button).performClick();
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("دل", "دریا"))));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 1 is دریا, which then becomes the query.
        choices.performItemClick(null, 1, 1);
        settleSearch(main);
        assertEquals(Arrays.asList("دریا"), rowWords(list(R.id.recycler_view)));
    }

    @Test
    public void historyAndFavouritesOpenDeleteKeepEachOtherAndClear() {
        WordDatabase db = new WordDatabase(ctx);
        db.saveWordInfo(3, "کتاب", "m[\"صحیفہ\"]");
        db.saveWordInfo(5, "دل", "m[\"قلب\"]");
        // Word 5 is saved after word 3, so it has the higher update mark, and it is also a
        // favourite.
        db.updateFavourite("5", "دل", "m[\"قلب\"]", 1);
        db.close();
        launch();
        drawerItem(R.id.nav_history);
        RecyclerView history = list(R.id.historyNews);
        assertEquals(Arrays.asList("دل", "کتاب"), rowWords(history));
        row(history, 0).performClick();
        assertOpensDetail(5, "دل");
        // Deleting دل from history keeps its row as a favourite, because only its history flag is
        // cleared.
        row(history, 0).performLongClick();
        press(latestAlert(), YES);
        assertEquals(Arrays.asList("کتاب"), rowWords(history));
        main.findViewById(R.id.delete_history).performClick();
        press(latestAlert(), YES);
        assertEquals("History deleted!", ShadowToast.getTextOfLatestToast());
        drawerItem(R.id.nav_history);
        // The history drawer item shows this toast rather than an empty list.
        assertEquals("No record found!", ShadowToast.getTextOfLatestToast());
        click(R.id.recent_button);
        RecyclerView favourites = list(R.id.favouriteNews);
        assertEquals(Arrays.asList("دل"), rowWords(favourites));
        row(favourites, 0).performClick();
        assertOpensDetail(5, "دل");
        row(favourites, 0).performLongClick();
        press(latestAlert(), YES);
        assertEquals("Favourite list cleared!", ShadowToast.getTextOfLatestToast());
        click(R.id.recent_button);
        // The empty favourites list gives a toast worded differently from the empty history one.
        assertEquals("No records found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordOfTheDayIsARandomWordOnceThenTheSame() {
        launch();
        drawerItem(R.id.word_of_the_day);
        Intent first = started();
        int id = first.getIntExtra("id", 0);
        // The first open picks a random word, which must be one of the 13 ids.
        assertTrue(id >= 1 && id <= 13);
        drawerItem(R.id.word_of_the_day);
        Intent second = started();
        // The second open reuses the stored word-of-the-day id instead of picking again.
        assertEquals(id, second.getIntExtra("id", 0));
        assertEquals(first.getStringExtra("Word_u2u"), second.getStringExtra("Word_u2u"));
    }

    @Test
    public void textSizeSliderResizesResultsAndIsSaved() {
        launch();
        drawerItem(R.id.font_size_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(10);
        float base = main.getResources().getDimension(R.dimen.text_size);
        // Progress 10 is saved as the base dimension plus 10 pixels.
        assertEquals(base + 10, new PreferenceStore(ctx).getFloat("url_textSize", 0), 0.01);
        RecyclerView results = list(R.id.recycler_view);
        RecyclerView.ViewHolder holder = results.getAdapter().onCreateViewHolder(results, 0);
        // The row is bound by hand, so it reads the size it gets from the new setting.
        results.getAdapter().onBindViewHolder(holder, 0);
        // Result heads are drawn 6 pixels above the saved size: base + 10 + 6.
        assertEquals(base + 16, ((TextView) holder.itemView.findViewById(R.id.DEI_head_txt)).getTextSize(), 0.01);
    }

    @Test
    public void drawerOpensFromItsButtonItsItemsOpenTheToolsAndBackCloses() {
        launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Closing without animation starts the test from a closed drawer.
        drawer.closeDrawer(GravityCompat.END, false);
        main.findViewById(R.id.nav_button).performClick();
        // computeScroll steps the drawer animation, since nothing else advances it here.
        waitUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END);
        });
        Object[][] tools = {{R.id.enToGov, EnGovMain.class}, {R.id.urToGov, UrduGovActivity.class},
                {R.id.nav_trans_online, TxpMainActivity.class}, {R.id.nav_trans_offline, OffTransActivity.class},
                {R.id.nav_dictation, DictationActivity.class}};
        for (Object[] tool : tools) {
            drawerItem((Integer) tool[0]);
            assertEquals(((Class<?>) tool[1]).getName(), started().getComponent().getClassName());
        }
        // The first back only closes the open drawer.
        main.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.END);
        });
        // With the drawer closed, back shows the rating dialog instead of leaving.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(com.melrorio.util.R.id.rateOk));
    }

    @Test
    public void drawerSharesMailsRatesAndOpensLinks() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // The fake mail app lets the info item's mailto intent resolve to an app.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        launch();
        drawerItem(R.id.app_share);
        // Sharing starts a chooser, and the shared text sits in the intent inside its
        // EXTRA_INTENT.
        String shared = started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.endsWith("https://app.example/download"));
        drawerItem(R.id.nav_share_app);
        press(latestAlert(), YES);
        // The share dialog sends exactly the text that the drawer item shares.
        assertEquals(shared, started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        drawerItem(R.id.info);
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        drawerItem(R.id.app_rate);
        assertEquals("market://details?id=" + ctx.getPackageName(), started().getDataString());
        drawerItem(R.id.nav_more_apps);
        assertEquals("market://search?q=pub:SamplePublisher", started().getDataString());
        drawerItem(R.id.nav_liked);
        assertEquals("https://www.facebook.com/SamplePage", started().getDataString());
        drawerItem(R.id.nav_feedback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(com.melrorio.util.R.id.rateLater));
    }

    @Test
    public void firstRunShowsWhatsNewUntilOkAndEveryTenthWordAsksForARating() {
        new PreferenceStore(ctx).putBoolean("AppStartKey", true);
        launch();
        assertTrue(message(latestAlert()).startsWith("What's new"));
        press(latestAlert(), YES);
        // Clearing Robolectric's dialog record makes latestAlert see only dialogs from the next
        // launch.
        ShadowDialog.reset();
        RatingDialog rating = new RatingDialog(ctx);
        // After ten counted words, the next launch shows the rating prompt.
        for (int i = 0; i < 10; i++) rating.incrementWordSeen();
        launch();
        assertTrue(message(latestAlert()).contains("Love Urdu Dictionary"));
    }
}

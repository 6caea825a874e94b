/*
 * Exercises the offline translator screen end to end: typing, the language lists, swapping,
 * saving, copying and sharing, audio playback, speech input, shared text and the back key. Shared
 * helpers come from TransTestSupport. Each test opens the screen through open, which keeps the
 * activity in screen so that text and type can read and edit its views. Expected translations are
 * the exact strings the screen shows for English to Urdu, the pair it starts with. Language
 * choices persist through PreferenceStore, which the conversation screen reads as well.
 */
package com.melrorio.translatoroff;

import static com.melrorio.translatoroff.TransTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.melrorio.translatoroff.model.DbModel;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;

import database.RecordsDb;
import dialog.LangDialog;

@RunWith(RobolectricTestRunner.class)
public class OffTransActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private OffTransActivity screen;

    @Before
    public void setUp() {
        // Set up before any screen is built, so the players the screen creates can later be read
        // from players.
        capturePlayers();
        // With showDialog false the first-start language dialog stays hidden; only the dialog test
        // turns it back on.
        new PreferenceStore(app).putBoolean("showDialog", false);
    }

    private OffTransActivity open(Intent intent) {
        // Each call replaces screen, so text, type and the assertions act on the latest activity.
        screen = Robolectric.buildActivity(OffTransActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private OffTransActivity open() {
        return open(null);
    }

    private static File write(File f, String content) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(content);
        }
        return f;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idling after setText lets any work posted by the change finish before the test reads the
     * output.
     */
    private void type(String s) {
        ((EditText) screen.findViewById(R.id.inputText)).setText(s);
        idle();
    }

    @Test
    public void typingTranslatesAndModelErrorsShowOnInput() {
        open();
        type("Good morning, my friend");
        // Translation follows typing without pressing the button; pressing the button then gives
        // the same text.
        assertEquals("صبح بخیر, میرا دوست", text(R.id.outputText));
        click(screen, R.id.btnTranslate);
        assertEquals("صبح بخیر, میرا دوست", text(R.id.outputText));
        // A language without an offline model reports on the input.
        click(screen, R.id.targetLang);
        // The search narrows the target list to Japanese, which has no offline model, so the error
        // is set on the input field.
        search(screen, "japan");
        clickRow((ListView) screen.findViewById(R.id.targetList), 0);
        assertEquals("No translation model for Japanese", ((EditText) screen.findViewById(R.id.inputText)).getError().toString());
    }

    @Test
    public void filteredListPicksTappedLanguageAndSharesPairWithConversation() {
        open();
        click(screen, R.id.targetLang);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.targetList).getVisibility());
        search(screen, "arab");
        ListView list = screen.findViewById(R.id.targetList);
        // The search "arab" leaves exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        // Picking a row closes the list and shows the translate layout again, with " ▾" after the
        // language name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.translateLayout).getVisibility());
        assertEquals("Arabic ▾", text(R.id.targetLang));
        type("water");
        assertEquals("ماء", text(R.id.outputText));
        PreferenceStore prefs = new PreferenceStore(app);
        // Both the translation code and the speech-recognition locale of the target are stored.
        assertEquals("ar", prefs.getString("tar_code", ""));
        assertEquals("ar-SA", prefs.getString("tar_mic_code", ""));
        // The conversation screen started from here reads the same stored pair and shows Arabic as
        // its target.
        click(screen, R.id.btnSpeechToSpeech);
        Intent talk = shadowOf(screen).getNextStartedActivity();
        TalkingActivity talking = Robolectric.buildActivity(TalkingActivity.class, talk).setup().get();
        assertEquals("Arabic ▾", ((TextView) talking.findViewById(R.id.targetLangCode)).getText().toString());
    }

    @Test
    public void swapMovesOutputIntoInputAndReversesPair() {
        open();
        type("good night");
        click(screen, R.id.languageSwap);
        // Swap moves the output into the input and translates it back, so the old input reappears
        // as output, and src_code is rewritten to Urdu.
        assertEquals("شب بخیر", text(R.id.inputText));
        assertEquals("Urdu ▾", text(R.id.sourceLang));
        assertEquals("English ▾", text(R.id.targetLang));
        assertEquals("good night", text(R.id.outputText));
        assertEquals("ur", new PreferenceStore(app).getString("src_code", ""));
    }

    @Test
    public void clearSaveCopyAndShare() {
        open();
        type("thank you");
        // The copy button saves the pair in the records database, and the toast confirms it.
        click(screen, R.id.btnCopy);
        assertEquals("Text successfully saved", ShadowToast.getTextOfLatestToast());
        RecordsDb db = new RecordsDb(app).open();
        DbModel saved = db.getRecords().get(0);
        db.close();
        // The bare names are stored, without the arrow of the clickable views.
        assertEquals("English", saved.getSrcLang());
        assertEquals("Urdu", saved.getTarLang());
        assertEquals("شکریہ", saved.getTarText());

        // Share puts labelled text on the clipboard: source name, source text, target name and
        // target text, each on its own line, then a generated-by line.
        click(screen, R.id.btnShare);
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("English:\nthank you\nUrdu:\nشکریہ\nGenerated by : https://translator.example/app",
                cb.getPrimaryClip().getItemAt(0).getText().toString());
        // Share-using wraps an ACTION_SEND intent carrying the same text in a chooser.
        click(screen, R.id.btnShareUsing);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("English:\nthank you\nUrdu:\nشکریہ"));

        // Once the input is cleared, saving only shows a toast.
        click(screen, R.id.delInputText);
        assertEquals("", text(R.id.inputText));
        click(screen, R.id.btnCopy);
        assertEquals("Text short or not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenPlaysInputAndOutputOrSaysOffline() {
        open();
        type("hello");
        // The output is spoken through a text-to-speech URL built for "ur-PK", and allowMedia is
        // called with that URL before the tap so the player can use it.
        String url = AppUtils.buildTtsUrl("سلام", "ur-PK");
        allowMedia(url);
        click(screen, R.id.btnPlayOutput);
        // The newest captured player is the one the tap just created.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network marked disconnected, the next play request shows the offline toast.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        click(screen, R.id.btnPlayInput);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechFillsInput() {
        open();
        click(screen, R.id.btnMic);
        // answerSpeech supplies "my name" as the recognition result and returns the request the
        // mic button started, which asks for en-US, the source language's mic code.
        Intent asked = answerSpeech(screen, "my name");
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", asked.getAction());
        assertEquals("en-US", asked.getStringExtra("android.speech.extra.LANGUAGE"));
        assertEquals("my name", text(R.id.inputText));
        assertEquals("میرا نام", text(R.id.outputText));
    }

    @Test
    public void sharedTextFillsInputAndOwnDataIsRefused() throws Exception {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // Plain text sent from another app fills the input and is translated at once.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "good night"));
        assertEquals("good night", text(R.id.inputText));
        assertEquals("شب بخیر", text(R.id.outputText));

        // A viewed text file is read with a newline after each line, so "hello\nworld" comes back
        // as "hello\nworld\n".
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(write(File.createTempFile("shared", ".txt"), "hello\nworld")), "text/plain"));
        assertEquals("hello\nworld\n", text(R.id.inputText));

        // A file: Uri into the app's own data directory is not read.
        open(new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(write(new File(app.getFilesDir(), "own.txt"), "secret")), "text/plain"));
        assertEquals("", text(R.id.inputText));
    }

    @Test
    public void languageDialogShowsOnFirstStartOnly() {
        new PreferenceStore(app).putBoolean("showDialog", true);
        open();
        // The dialog appears on the first start; after its OK, neither a second translator nor the
        // conversation screen shows another, so the shown count stays at 1.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LangDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.langDialogOk).performClick();
        open();
        Robolectric.buildActivity(TalkingActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesListThenNeedsSecondPressWithinFiveSeconds() {
        open();
        click(screen, R.id.sourceLang);
        // The first back press only closes the open source list.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.translateLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sourceList).getVisibility());
        // The second press does not finish the screen but starts the five-second window for
        // another press.
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        // After six seconds that window has passed, so the next press starts it again and the
        // press after it finishes the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

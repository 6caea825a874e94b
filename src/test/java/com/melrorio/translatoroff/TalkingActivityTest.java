/*
 * Tests the conversation screen, opened with the intent that the translator's speech-to-speech
 * button starts, so it begins with the translator's stored language pair. Each speech turn is
 * faked with answerSpeech. The screen translates the recognized text, adds a ConModel row to the
 * chat list and plays the translation through a text-to-speech URL passed to allowMedia
 * beforehand. The source button talks from the source language to the target language and the
 * target button the other way, and their rows show on opposite sides.
 */
package com.melrorio.translatoroff;

import static com.melrorio.translatoroff.TransTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.melrorio.translatoroff.model.ConModel;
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

import dialog.LangDialog;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TalkingActivity screen;

    @Before
    public void setUp() {
        capturePlayers();
        // Hides the language dialog, which only the last test turns on.
        new PreferenceStore(app).putBoolean("showDialog", false);
    }

    /** Opens the screen the way the offline translator does. */
    private void open() {
        // Opening through the translator gives the screen the intent, and so the language pair,
        // that a user would get.
        OffTransActivity translator = Robolectric.buildActivity(OffTransActivity.class).setup().get();
        idle();
        click(translator, R.id.btnSpeechToSpeech);
        screen = Robolectric.buildActivity(TalkingActivity.class, shadowOf(translator).getNextStartedActivity()).setup().get();
        idle();
    }

    private ListView chat() {
        return screen.findViewById(R.id.chatList);
    }

    private ConModel row(int i) {
        return (ConModel) chat().getAdapter().getItem(i);
    }

    private String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int side(int i) {
        // Builds the row view fresh and keeps only the relative horizontal gravity bits, so START
        // and END can be compared whatever the vertical gravity is.
        return ((LinearLayout) chat().getAdapter().getView(i, null, chat())).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    /**
     * Taps a speak button and answers its recognition request with match in one step.
     */
    private void speak(int button, String match) {
        click(screen, button);
        answerSpeech(screen, match);
    }

    @Test
    public void firstSpeakerIsTranslatedListedAndPlayed() {
        open();
        // Playback uses the bare "ur" code, while recognition uses the full "ur-PK" locale.
        String url = AppUtils.buildTtsUrl("صبح بخیر", "ur");
        allowMedia(url);
        click(screen, R.id.sourceSpeech);
        Intent asked = answerSpeech(screen, "good morning");
        assertEquals("en-US", asked.getStringExtra("android.speech.extra.LANGUAGE"));
        assertEquals(1, chat().getAdapter().getCount());
        assertEquals("good morning", row(0).getSpeech());
        assertEquals("صبح بخیر", row(0).getTranslate());
        // Speaker 0 is the one using the source button.
        assertEquals(0, row(0).getSpeakerId());
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void secondSpeakerGoesTheOtherWayOnTheOtherSide() {
        open();
        allowMedia(AppUtils.buildTtsUrl("hello", "en"));
        allowMedia(AppUtils.buildTtsUrl("سلام", "ur"));
        speak(R.id.sourceSpeech, "hello");
        // The target button listens in Urdu and translates back to English, marking the row as
        // speaker 1.
        click(screen, R.id.targetSpeech);
        Intent asked = answerSpeech(screen, "سلام");
        assertEquals("ur-PK", asked.getStringExtra("android.speech.extra.LANGUAGE"));
        assertEquals(2, chat().getAdapter().getCount());
        assertEquals("hello", row(1).getTranslate());
        assertEquals(1, row(1).getSpeakerId());
        // The first speaker's row sits at the start and the second speaker's row at the end.
        assertEquals(Gravity.START, side(0));
        assertEquals(Gravity.END, side(1));
    }

    @Test
    public void filteredListPicksLanguageSharedWithTranslator() {
        open();
        // The language label opens a panel that is itself the list of languages.
        click(screen, R.id.sourceLangCode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sourcePanel).getVisibility());
        search(screen, "hind");
        clickRow((ListView) screen.findViewById(R.id.sourcePanel), 0);
        assertEquals("Hindi ▾", label(R.id.sourceLangCode));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.langPanel).getVisibility());
        // The pick is saved, so a translator created afterwards shows Hindi as its source.
        assertEquals("hi-IN", new PreferenceStore(app).getString("src_mic_code", ""));
        OffTransActivity translator = Robolectric.buildActivity(OffTransActivity.class).setup().get();
        assertEquals("Hindi ▾", ((TextView) translator.findViewById(R.id.sourceLang)).getText().toString());
    }

    @Test
    public void swapReversesPairWithoutRepeatingLastSpeech() {
        open();
        allowMedia(AppUtils.buildTtsUrl("شب بخیر", "ur"));
        allowMedia(AppUtils.buildTtsUrl("good night", "en"));
        speak(R.id.sourceSpeech, "good night");
        // Swapping only reverses the pair and adds no row.
        click(screen, R.id.changeLang);
        assertEquals(1, chat().getAdapter().getCount());
        assertEquals("Urdu ▾", label(R.id.sourceLangCode));
        assertEquals("English ▾", label(R.id.targetLangCode));
        assertEquals("ur", new PreferenceStore(app).getString("src_code", ""));
        // After the swap the source button listens in Urdu and translates into English.
        speak(R.id.sourceSpeech, "شب بخیر");
        assertEquals("good night", row(1).getTranslate());
    }

    @Test
    public void longPressCopiesExchangeAndMenuSharesConversation() {
        open();
        // With no exchange yet, sharing only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.sharedConversation);
        assertEquals("Text short or not found", ShadowToast.getTextOfLatestToast());
        allowMedia(AppUtils.buildTtsUrl("شکریہ", "ur"));
        speak(R.id.sourceSpeech, "thank you");
        // Long pressing a row copies that exchange as "1st:", the spoken text and its translation,
        // each on its own line, followed by a blank line.
        chat().getOnItemLongClickListener().onItemLongClick(chat(), null, 0, 0);
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1st:\nthank you\nشکریہ\n\n", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());
        // The menu shares the whole conversation in the same form through a chooser, with a
        // generated-by line added.
        shadowOf(screen).clickMenuItem(R.id.sharedConversation);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1st:\nthank you\nشکریہ\n\nGenerated by : https://share.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dialogOnceThenBackClosesListElseLeaves() {
        new PreferenceStore(app).putBoolean("showDialog", true);
        // Built directly, without the translator, so this screen is the first to see showDialog
        // true.
        screen = Robolectric.buildActivity(TalkingActivity.class).setup().get();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LangDialog);
        // A second conversation screen shows no dialog, so one showing is enough without pressing
        // OK.
        Robolectric.buildActivity(TalkingActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The first back press closes the target list; the second does not leave, and the third,
        // right after it, finishes the screen.
        click(screen, R.id.targetLangCode);
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.targetPanel).getVisibility());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

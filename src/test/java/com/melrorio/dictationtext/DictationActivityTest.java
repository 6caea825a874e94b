/*
 * Tests the dictation screen, opened through the home drawer's item as a user would. The mic
 * starts a speech recognition request for "ur-PK", and each recognised result is appended to the
 * text field. dictate answers the request with the given candidates through Robolectric's result
 * delivery.
 */
package com.melrorio.dictationtext;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.google.android.material.navigation.NavigationView;
import com.melrorio.MainActivity;
import com.melrorio.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The dictation screen, opened from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class DictationActivityTest {
    private DictationActivity screen;

    @Before
    public void openFromTheDrawer() {
        // Marks the first start as done, so MainActivity opens without its first-run dialogs.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("AppStartKey", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dictation, 0);
        // The intent the drawer started is then used to build the screen, so it gets whatever
        // extras the drawer sets.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DictationActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(DictationActivity.class, started).setup().get();
    }

    /** Taps the mic and answers the recogniser's request with what it heard. */
    private void dictate(String... heard) {
        screen.findViewById(R.id.dictation_mic).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("ur-PK", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        // Delivers RESULT_OK with the candidates to the screen's result handler, as the recogniser
        // would.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
    }

    @Test
    public void eachDictationIsAppendedToTheText() {
        // Only the first candidate shows up in the final text; successive dictations are joined
        // with a single space.
        dictate("سلام دنیا", "سلام دنیا۔");
        dictate("آپ کیسے ہیں");
        assertEquals("سلام دنیا آپ کیسے ہیں", ((EditText) screen.findViewById(R.id.dictation_text)).getText().toString());
    }

    @Test
    public void withoutARecogniserTheMicSaysSo() {
        // checkActivities(true) makes starting an intent that nothing resolves fail, so no
        // recogniser is found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.dictation_mic).performClick();
        assertEquals("Sorry! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }
}

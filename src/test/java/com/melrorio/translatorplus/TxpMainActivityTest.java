/*
 * Drives the online translator screen against the stub server. Setup opens MainActivity, fires the
 * drawer item and builds TxpMainActivity from the exact intent the drawer started. translate()
 * fills the input and both spinners, taps Translate and pumps the main looper until the progress
 * view is no longer visible. The tests then read the matches list through its adapter, and read
 * the message view or the latest toast.
 */
package com.melrorio.translatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.time.Duration;

import stubserver.StubServer;

/** The online translator, opened from the home drawer, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TxpMainActivityTest {
    private TxpMainActivity screen;

    @Before
    public void openFromTheDrawer() {
        StubServer.start();
        new PreferenceStore(RuntimeEnvironment.getApplication()).putBoolean("AppStartKey", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_trans_online, 0);
        // The drawer action only starts an activity; the shadow records its intent, and the assert
        // proves the item targets TxpMainActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TxpMainActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent keeps whatever the drawer put into it.
        screen = Robolectric.buildActivity(TxpMainActivity.class, started).setup().get();
    }

    /** Types, picks the languages (positions in English, Urdu, Arabic, Hindi), taps Translate. */
    private void translate(String text, int source, int target) {
        ((EditText) screen.findViewById(R.id.txp_input)).setText(text);
        ((Spinner) screen.findViewById(R.id.txp_source_lang)).setSelection(source);
        ((Spinner) screen.findViewById(R.id.txp_target_lang)).setSelection(target);
        screen.findViewById(R.id.txp_translate).performClick();
        View progress = screen.findViewById(R.id.txp_progress);
        // The reply comes from the stub server over real I/O, so the wait is bounded by 8 seconds
        // of wall time rather than by looper time alone.
        long end = System.currentTimeMillis() + 8000;
        // The do-while idles at least once, so work posted by the click runs even if the progress
        // view is not yet visible at the first check.
        do {
            // Each round advances the looper by 20 ms, so replies posted from the network thread
            // get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("no reply");
            }
        } while (progress.getVisibility() == View.VISIBLE);
    }

    private String cell(ListView list, int row, int id) {
        // Each call inflates a new row from the adapter instead of reading a laid-out child, so
        // rows that would be off screen can be read too.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String message() {
        TextView message = screen.findViewById(R.id.txp_message);
        // Returns null while the message view is hidden, so assertNull(message()) means that no
        // message was shown.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void translatesTheTextInTheChosenPairAndListsTheMatches() {
        // Urdu (position 1) to English (position 0); the stub reply yields three rows, with the
        // whole phrase first and a single word in the last row.
        translate("سلام دوست", 1, 0);
        ListView list = screen.findViewById(R.id.txp_matches);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("سلام دوست", cell(list, 0, R.id.segment));
        assertEquals("hello friend", cell(list, 0, R.id.translation));
        assertEquals("دوست", cell(list, 2, R.id.segment));
        assertEquals("friend", cell(list, 2, R.id.translation));
        assertNull(message());
    }

    @Test
    public void noMatchesEmptyInputAndNoConnectionAreTold() {
        translate("qwertyuiop", 0, 1);
        ListAdapter none = ((ListView) screen.findViewById(R.id.txp_matches)).getAdapter();
        // With no matches the list is left with no adapter at all rather than an empty one.
        assertNull(none);
        assertEquals("No translation found.", message());

        ((EditText) screen.findViewById(R.id.txp_input)).setText("   ");
        // Input of spaces only is rejected with a toast, which is already there right after the
        // click without idling.
        screen.findViewById(R.id.txp_translate).performClick();
        assertEquals("Please type some text to translate.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking every network DISCONNECTED makes the screen's connectivity check fail;
        // translate() still returns because the progress view ends hidden.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        translate("hello", 0, 1);
        assertEquals("No internet connection. Please connect and try again.", message());
    }
}

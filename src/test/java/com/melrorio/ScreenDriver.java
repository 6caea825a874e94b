/*
 * Helpers that Robolectric tests use to drive the main looper until the app's background work
 * finishes, and to read what screens and dialogs show. waitUntil is the core: it advances the
 * looper in 20 ms steps until a condition holds, failing after about eight seconds. settleSearch
 * and row build on it. rowWords binds every adapter position into a fresh holder instead of
 * reading laid-out rows, so it also sees items that are off screen. The dialog helpers read the
 * latest dialog that Robolectric recorded, and press idles the looper after each click.
 */
package com.melrorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test driver: waits for the app's background work and reads what its screens show. */
final class ScreenDriver {
    /** Runs the main looper until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // Deadline in wall-clock time: 8000 ms from the first call, checked after each pass.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // idleFor moves the paused looper's clock forward 20 ms and runs what falls due, so
            // delayed main-thread posts run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // A short real sleep gives background threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets a search started by an edit finish. */
    static void settleSearch(MainActivity activity) {
        // Runs the tasks posted by the edit first, so the load bar has been updated before the
        // wait checks whether it is gone.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = activity.findViewById(R.id.loadbar);
        waitUntil(() -> bar.getVisibility() == View.GONE);
    }

    /** The words of a list, in order, as its adapter binds them (" word۔" → "word"). */
    @SuppressWarnings("unchecked")
    static List<String> rowWords(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is used for every position, so this reads lists whose rows share one
            // layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            String text = ((TextView) holder.itemView.findViewById(R.id.DEI_head_txt)).getText().toString();
            words.add(text.replace("۔", "").trim());
        }
        return words;
    }

    /**
     * Waits until the list has laid out a holder at this position, then returns its row; a
     * position that never appears ends in waitUntil's timeout.
     */
    static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static AlertDialog latestAlert() {
        // Null when no dialog has been shown; the cast below throws if the latest dialog is not an
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted, such as the next dialog, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Readable names for the button ids that press takes.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}

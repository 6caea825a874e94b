package com.melrorio.translatoroff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the translator screen tests. */
final class TransTestSupport {
    static final List<MediaPlayer> players = new ArrayList<>();

    private TransTestSupport() {
    }

    /** Runs what the main looper has due, menu set-up included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void capturePlayers() {
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The shadow player refuses sources it does not know. */
    static void allowMedia(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Types into the menu's search view, as shown in the action bar. */
    static void search(Activity a, String query) {
        findSearchView(a.getWindow().getDecorView()).setQuery(query, false);
        idle();
    }

    private static SearchView findSearchView(View v) {
        if (v instanceof SearchView && v.isShown()) {
            return (SearchView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView found = findSearchView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the speech recogniser that the screen started with the given top match. */
    static Intent answerSpeech(Activity a, String match) {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList(match)));
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
        idle();
        return asked;
    }
}

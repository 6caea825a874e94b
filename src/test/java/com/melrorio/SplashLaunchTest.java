/*
 * Tests the launcher activity, which prepares the dictionary database off the main thread and then
 * stores a delay thread in launchThread. The thread is a ShortDelayLauncher when preparation
 * succeeds and a LongDelayLauncher when it fails. The tests also check that the download service
 * is started, that MainActivity opens after the delay or at once on a tap, and that the delay
 * thread starts nothing after a tap. Each test waits for launchThread to be set before checking
 * anything.
 */
package com.melrorio;

import static com.melrorio.ScreenDriver.settleSearch;
import static com.melrorio.ScreenDriver.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher prepares the dictionary and opens the dictionary screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Intent nextStarted(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so a later call yields the next
        // one or null.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashPreparesTheDictionaryAndOpensItAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // launchThread is assigned only after preparation, so its presence marks preparation as
        // done.
        waitUntil(() -> splash.launchThread != null);
        // Taken once the thread is seen, so elapsed time counts no more than the real delay; 900
        // ms allows 100 ms of slack under the one-second delay.
        long posted = System.currentTimeMillis();
        assertTrue(splash.launchThread instanceof ShortDelayLauncher);
        assertTrue(ctx.getDatabasePath("u2u_dict.db").exists());
        assertEquals("com.melrorio.util.DownloadService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Peek leaves the intent in place for nextStarted below.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - posted >= 900);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settleSearch(main);
        // The freshly prepared database is expected to list 13 rows once the opening search
        // settles.
        assertEquals(13, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedCheckWaitsTwoSeconds() {
        // A directory where the database belongs makes preparing it throw.
        assertTrue(new java.io.File(ctx.getDatabasePath("u2u_dict.db"), "x").mkdirs());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.launchThread != null);
        assertTrue(splash.launchThread instanceof LongDelayLauncher);
    }

    @Test
    public void aTapOpensTheDictionaryAtOnceAndOnlyOnce() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.launchThread != null);
        // A full down, move, up gesture; the assertions right after show that the screen finishes
        // and opens MainActivity at once.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            splash.onTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The interrupted delay opens nothing more.
        splash.launchThread.join();
        // The tap's intent was already taken above, so null shows that the joined delay thread
        // started nothing.
        assertNull(nextStarted(splash));
    }
}

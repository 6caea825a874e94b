package com.melrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import com.melrorio.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Issues 6 and 16: the splash has DownloadService fetch JNNFont.ttf from the font server (the stub)
 * once; the next starts keep it and the screens draw with it.
 * Legacy graphics, because they record which file a typeface was made from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FontDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File font;

    @Before
    public void setUp() {
        StubServer.start();
        font = new File(app.getApplicationInfo().dataDir, "JNNFont.ttf");
    }

    /** What the font server serves: a font this machine has, padded with zero bytes to 13532 KB. */
    private byte[] served() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/JNNFont.ttf")) {
            return Arrays.copyOf(in.readAllBytes(), 13532 * 1024);
        }
    }

    /** Launches the splash; returns the service its font check starts, or null when it keeps the file. */
    private Intent launchSplash() throws InterruptedException {
        ShadowLog.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (shadowApp.peekNextStartedService() != null) {
                return shadowApp.getNextStartedService();
            }
            if (ShadowLog.getLogsForTag(">>>>").stream().anyMatch(l -> l.msg.equals("already Exist"))) {
                return null;
            }
        }
        fail("the font check did not end");
        return null;
    }

    /** What the system does with the started service: one intent on its worker thread. */
    private void runService(Intent intent) {
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    private String source(Typeface typeface) {
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void theFirstStartDownloadsTheFontAndTheNextStartKeepsAndUsesIt() throws Exception {
        assertFalse(font.exists());
        Intent started = launchSplash();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        runService(started);
        assertArrayEquals(served(), Files.readAllBytes(font.toPath()));

        assertNull(launchSplash());
        assertArrayEquals(served(), Files.readAllBytes(font.toPath()));
        assertEquals(font.getName(), source(AppUtils.loadUrduFont(app)));
    }

    @Test
    public void aFontOfAnotherSizeIsNotLoadedAndIsFetchedAgain() throws Exception {
        Files.write(font.toPath(), new byte[13531 * 1024]);
        assertEquals("fonts/UrduFont.ttf", source(AppUtils.loadUrduFont(app)));
        Intent started = launchSplash();
        assertFalse(font.exists());
        runService(started);
        assertArrayEquals(served(), Files.readAllBytes(font.toPath()));
    }
}

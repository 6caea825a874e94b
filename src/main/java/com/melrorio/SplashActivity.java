/*
 * Splash screen that locks orientation, shows its layout and starts a background font check on a
 * single-thread executor. The check may delete a font file of the wrong size and start
 * DownloadService. A launcher thread then opens MainActivity, unless a touch opens it first by
 * interrupting that thread. Pausing the screen finishes it.
 */
package com.melrorio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.melrorio.util.AppUtils;
import com.melrorio.util.DownloadService;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends AppCompatActivity {
    private String dataDirPath;
    Thread launchThread;

    private void startFontTask() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FontCheckTask(this, executor));
    }

    private void startDownloadService() {
        startService(new Intent(this, DownloadService.class));
    }

    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    // Size of a complete font file, in kilobytes
    private boolean hasExpectedFontSize(String filePath) {
        long expectedSize = 13532L;
        // Integer division truncates, so any length from 13532×1024 up to 13533×1024−1 bytes
        // counts as complete.
        return (new File(filePath).length() / 1024L) == expectedSize;
    }

    /**
     * Called from the worker thread, so it relies on onCreate having already set dataDirPath.
     */
    final void prepareFontFile() throws Exception {
        String fontPath = dataDirPath + "JNNFont.ttf";
        if (fileExists(fontPath)) {
            if (hasExpectedFontSize(fontPath)) {
                Log.e(">>>>", "already Exist");
            } else {
                // A file of the wrong size is removed before a fresh download starts. If the
                // delete fails, the old file stays and no download starts.
                if (new File(fontPath).delete()) {
                    startDownloadService();
                } else {
                    Log.e(">>>>", "File Reading Error");
                }
            }
        } else {
            startDownloadService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.three_splash);

        dataDirPath = getApplicationInfo().dataDir + "/";

        startFontTask();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap's later events (move, release) find the splash already finishing.
        if (isFinishing()) return super.onTouchEvent(event);
        finish();
        try {
            // launchThread is still null if the font check hasn't posted back yet. The resulting
            // exception is caught, and MainActivity still opens.
            launchThread.interrupt();
        } catch (Exception e) {
            finish();
        }
        startActivity(new Intent(this, MainActivity.class));
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onBackPressed() {
    }
}

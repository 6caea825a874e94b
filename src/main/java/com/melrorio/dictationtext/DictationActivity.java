/*
 * Runs a dictation screen with a banner ad. Tapping the mic starts the system recogniser through a
 * launcher registered at creation. onSpeechResult then appends the top result to the text field.
 * The banner is paused, resumed and destroyed along with the activity.
 */
package com.melrorio.dictationtext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;

import java.util.ArrayList;

/**
 * Dictation: each tap on the mic runs the system speech recogniser (Urdu), and the recognised
 * text is appended to the text on the screen.
 */
public class DictationActivity extends AppCompatActivity {
    private EditText dictationText;
    private ActivityResultLauncher<Intent> speechLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dictation_main);
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.banner_container));

        dictationText = (EditText) findViewById(R.id.dictation_text);
        // Registered in onCreate, because the result API rejects registration once started.
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSpeechResult);
        findViewById(R.id.dictation_mic).setOnClickListener(v -> startDictation());
    }

    private void startDictation() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model is meant for open speech rather than short search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // BCP 47 tag for Urdu as spoken in Pakistan.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ur-PK");
        try {
            // With no recogniser installed this throws ActivityNotFoundException. It is caught so
            // the user sees a toast instead of a crash.
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException a) {
            AppUtils.showToast(this, "Sorry! Your device doesn't support Speech to Text");
        }
    }

    private void onSpeechResult(ActivityResult result) {
        // A cancelled recognition, or one that returns no data, leaves the text as it was.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> spoken = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A null or empty result list appends nothing.
            if (spoken != null && !spoken.isEmpty()) {
                // The best guess comes first; a space keeps it apart from the earlier text.
                if (dictationText.length() > 0) {
                    dictationText.append(" ");
                }
                // For example, "salaam" followed by a result of "dost" gives "salaam dost". An
                // empty field gets no leading space.
                dictationText.append(spoken.get(0));
            }
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity itself pauses.
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeBanner();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity finishes its own teardown.
        AdHelper.destroyBanner();
        super.onDestroy();
    }
}

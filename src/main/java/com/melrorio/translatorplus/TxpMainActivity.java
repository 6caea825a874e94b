/*
 * Sends the trimmed input text and a source|target language pair to the translation service
 * through Retrofit and lists the matches it returns. Both spinners share one adapter of language
 * names, and a selected position indexes the language-code array, so the two string arrays must
 * list the languages in the same order. A translate tap first checks for empty input and for a
 * connection, then shows a progress bar until the asynchronous callback fills the list or shows a
 * message. The ad banner follows the activity's pause, resume and destroy.
 */
package com.melrorio.translatorplus;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fsapps.urdulughat.offline.dictionary.R;
import com.melrorio.translatorplus.model.TxpResponse;
import com.melrorio.translatorplus.model.RetroClient;
import com.melrorio.translatorplus.model.TxpDataInfer;
import com.melrorio.translatorplus.model.TxpMatch;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.NetworkChecker;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import translation.TxpMatchAdapter;

/**
 * Online translator: the typed text and the chosen language pair go to the translation server,
 * and its matches are listed, each segment beside its translation.
 */
public class TxpMainActivity extends AppCompatActivity {
    private EditText inputText;
    private Spinner sourceLang;
    private Spinner targetLang;
    private ProgressBar progressBar;
    private TextView messageText;
    private ListView matchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.txp_main);
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.banner_container));

        inputText = (EditText) findViewById(R.id.txp_input);
        sourceLang = (Spinner) findViewById(R.id.txp_source_lang);
        targetLang = (Spinner) findViewById(R.id.txp_target_lang);
        progressBar = (ProgressBar) findViewById(R.id.txp_progress);
        messageText = (TextView) findViewById(R.id.txp_message);
        matchList = (ListView) findViewById(R.id.txp_matches);

        ArrayAdapter<CharSequence> languages = ArrayAdapter.createFromResource(this,
                R.array.txp_language_names, android.R.layout.simple_spinner_item);
        languages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceLang.setAdapter(languages);
        targetLang.setAdapter(languages);
        // English to Urdu by default.
        targetLang.setSelection(1);

        // Each tap reads the current text and both spinners anew.
        findViewById(R.id.txp_translate).setOnClickListener(v -> translate());
    }

    private void translate() {
        // Whitespace-only input counts as empty and only raises a toast, leaving the earlier
        // results in place.
        String text = inputText.getText().toString().trim();
        if (text.isEmpty()) {
            AppUtils.showToast(this, getString(R.string.txp_empty_input));
            return;
        }
        // Old matches are cleared before the connection check, so a failed check leaves just the
        // message.
        matchList.setAdapter(null);
        if (!new NetworkChecker(this).hasInternetConnection()) {
            showMessage(getString(R.string.txp_no_internet));
            return;
        }
        String[] codes = getResources().getStringArray(R.array.txp_language_codes);
        // Position-based lookup: positions 0 and 1 give codes[0] + "|" + codes[1], the pipe
        // separating source from target.
        String langPair = codes[sourceLang.getSelectedItemPosition()] + "|" + codes[targetLang.getSelectedItemPosition()];

        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The Retrofit client is built once and shared; its callbacks run on the main thread, so
        // they can change views directly.
        TxpDataInfer service = RetroClient.getClient().create(TxpDataInfer.class);
        service.getJsonData(text, langPair).enqueue(new Callback<TxpResponse>() {
            @Override
            public void onResponse(Call<TxpResponse> call, Response<TxpResponse> response) {
                // The bar is hidden for any HTTP reply; a non-2xx status gives a null body and is
                // shown as no matches.
                progressBar.setVisibility(View.GONE);
                // getMatches() is null when the reply has no "matches" key.
                List<TxpMatch> matches = response.body() == null ? null : response.body().getMatches();
                if (matches == null || matches.isEmpty()) {
                    showMessage(getString(R.string.txp_no_matches));
                } else {
                    matchList.setAdapter(new TxpMatchAdapter(matches, TxpMainActivity.this, getResources().getDisplayMetrics()));
                }
            }

            @Override
            public void onFailure(Call<TxpResponse> call, Throwable t) {
                // Network errors and unreadable replies end up here.
                Log.e("response", "onFailure", t);
                progressBar.setVisibility(View.GONE);
                showMessage(getString(R.string.txp_failed));
            }
        });
    }

    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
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
        AdHelper.destroyBanner();
        super.onDestroy();
    }
}

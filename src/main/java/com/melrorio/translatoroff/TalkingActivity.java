/*
 * Runs a two-person spoken conversation translator. Each speaker taps a mic button, and the
 * platform speech recognizer returns text that is posted to TranslatorModel.sourceText. An
 * observer of the model's translatedText then appends a row (speech, translation, speaker,
 * language codes) to conversation and plays the translation from a TTS URL. Each language is a
 * pair of a translation code and a recognizer mic code; the pairs are loaded from PreferenceStore,
 * written back on every change, copied into model.sourceLang and targetLang, and shown on two
 * labels with an arrow suffix. For the second speaker the model's source and target are swapped
 * before recognition starts. Back closes an open language list, and otherwise two presses within
 * five seconds are needed to leave.
 */
package com.melrorio.translatoroff;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import adapters.ChatAdapter;
import adapters.LangAdapter;
import dialog.LangDialog;
import langdata.LangCodes;
import com.melrorio.translatoroff.model.ConModel;
import com.melrorio.translatoroff.model.LangUtils;
import com.melrorio.translatoroff.model.Language;
import com.melrorio.translatoroff.model.TranslatorModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TalkingActivity extends AppCompatActivity {

    /**
     * The two language lists share one LangAdapter. langPanel is the view shown whenever neither
     * list is open.
     */
    private ListView chatList, sourceLangList, targetLangList;
    private LinearLayout langPanel;
    private TextView sourceView, targetView;
    private LangDialog langDialog;
    private List<ConModel> conversation;
    /**
     * The mic codes are recognizer language tags passed to the speech intent; the plain codes are
     * translation language codes used to build Language objects.
     */
    private String srcMicCode, tarMicCode, srcCode, tarCode;
    private ChatAdapter chatAdapter;
    private LangAdapter langAdapter;
    private List<String> downloadedModels;
    /**
     * Null until onCreateOptionsMenu runs. showPanel calls methods on it, so panel switching needs
     * the options menu to exist first.
     */
    private Menu menu;
    private Context context;
    private PreferenceStore prefs;
    private TranslatorModel model;
    /**
     * speechText holds the last recognized phrase. It is set to "" by clearTexts, which blocks new
     * rows until fresh speech arrives.
     */
    private String speechText, translatedText;
    private ActivityResultLauncher<Intent> speechLauncher;
    /**
     * True for five seconds after a back press while no list is open; a back press during that
     * window finishes the activity.
     */
    private boolean exitPending = false;
    private MediaPlayer player;
    /**
     * 0 for the first speaker's mic and 1 for the second's. Each row stores it, and the copy and
     * share text label rows "1st:" or "2nd:" by it.
     */
    private int speakerId=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talking);
        AdHelper.loadInterstitial(this);
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.adLayoutTalking));
        setActionBarTitle("Conversation");
        context = this;
        // A single MediaPlayer is reused for every playback; it is released on exit through
        // handleBack and in onDestroy.
        player = new MediaPlayer();
        conversation = new ArrayList<ConModel>();
        chatList = findViewById(R.id.chatList);
        // Must run before the listeners below, because it assigns prefs, sourceView and
        // targetView, which they use.
        bindViews();

        // If any step of the setup throws, the rest of it is skipped and a toast is shown; the
        // launcher registration and back-press setup after the block still run.
        try {
            model = new ViewModelProvider(this).get(TranslatorModel.class);

            sourceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTexts();
                    showPanel(sourceLangList);
                    setActionBarTitle("Language 1st");
                }
            });

            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearTexts();
                    showPanel(targetLangList);
                    setActionBarTitle("Language 2nd");
                }
            });

            // The preferences must be loaded first, because the labels and the model's languages
            // are built from srcCode and tarCode.
            loadLangPrefs();
            setLanguageLabels(new Language(srcCode).getDisplayName(), new Language(tarCode).getDisplayName());
            model.sourceLang.setValue(new Language(srcCode));
            model.targetLang.setValue(new Language(tarCode));

            findViewById(R.id.changeLang).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new pair re-translates the last speech, so it is cleared first.
                    clearTexts();
                    String srcLang = getTextWithoutArrow(sourceView);
                    String tarLang = getTextWithoutArrow(targetView);
                    setLanguageLabels(tarLang, srcLang);
                    // Reads the saved pairs crosswise. For example, a saved source en/en-US and
                    // target ur/ur-PK become source ur/ur-PK and target en/en-US, and these are
                    // saved, so a second press swaps them back.
                    tarMicCode = prefs.getString("src_mic_code", "en-US");
                    srcMicCode = prefs.getString("tar_mic_code", "ur-PK");
                    tarCode = prefs.getString("src_code", "en");
                    srcCode = prefs.getString("tar_code", "ur");
                    saveLangPrefs(srcMicCode, tarMicCode, srcCode, tarCode);

                    model.sourceLang.setValue(new Language(srcCode));
                    model.targetLang.setValue(new Language(tarCode));
                }
            });

            // This observer only keeps the latest result or logs the error. The second observer
            // below builds the conversation rows, and both receive each value.
            model.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>() {
                @Override
                public void onChanged(TranslatorModel.ResultOrError resultOrError) {
                    if (resultOrError.error != null) {
                        Log.d(">>>", resultOrError.error.toString());
                    } else {
                        translatedText = resultOrError.result;
                    }
                }
            });

            // A row is added only when both speechText and the result are non-empty. clearTexts
            // empties speechText before each recognition, on a swap and when a language list
            // opens, so a result arriving without new speech adds nothing.
            model.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>() {
                @Override
                public void onChanged(TranslatorModel.ResultOrError resultOrError) {
                    if (resultOrError.error != null) {
                        Log.e(">>>", resultOrError.error.toString());
                    } else if (speechText != null
                            && !speechText.isEmpty() && resultOrError.result != null
                            && !resultOrError.result.isEmpty()) {

                        ConModel row=new ConModel();
                        translatedText = resultOrError.result;
                        row.setSpeakerId(speakerId);
                        row.setSpeech(speechText);
                        row.setTranslate(translatedText);

                        Language srcLang=model.sourceLang.getValue();
                        Language tarLang=model.targetLang.getValue();

                        // A language code is stored on the row only when it is present. Audio
                        // plays only when the target code is known, and it is spoken in that
                        // target language.
                        if (srcLang!=null&&srcLang.getCode()!=null){
                            row.setSrcLang(srcLang.getCode());
                        }

                        if (tarLang!=null&&tarLang.getCode()!=null){
                            row.setTarLang(tarLang.getCode());
                            playAudio(AppUtils.buildTtsUrl(translatedText, tarLang.getCode()));
                        }

                        conversation.add(row);
                        // The adapter is rebuilt for every new row. The always-scroll transcript
                        // mode and selecting the last index keep the newest exchange in view.
                        chatAdapter = new ChatAdapter(context, conversation);
                        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        chatList.setAdapter(chatAdapter);
                        chatList.setSelection(chatAdapter.getCount() - 1);

                        //on item long click
                        chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                StringBuilder copyText=new StringBuilder();
                                ConModel row=conversation.get(position);
                                if (row.getSpeakerId()==0){
                                    copyText.append("1st:\n");
                                }else {
                                    copyText.append("2nd:\n");
                                }
                                copyText.append(row.getSpeech()).append("\n")
                                        .append(row.getTranslate()).append("\n\n");
                                copyToClipboard(copyText.toString());
                                return false;
                            }
                        });
                    }
                }
            });

            // Runs whenever the list of available models changes. downloadedModels is assigned
            // before buildLangList because that method reads it to set the downloaded flags.
            model.availableModels.observe(this, new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> models) {
                    downloadedModels = models;
                    final List<LangUtils> langList = buildLangList(model);
                    langAdapter = new LangAdapter(context, langList, model);
                    sourceLangList.setAdapter(langAdapter);
                    targetLangList.setAdapter(langAdapter);

                    sourceLangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Each listener captures the langList built in this callback, and the
                            // tapped position indexes into it.
                            srcCode=langList.get(position).getCode();
                            srcMicCode=langList.get(position).getMicCode();
                            applyLangSelection();
                            AdHelper.showInterstitialEvery4(TalkingActivity.this);
                        }
                    });

                    targetLangList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            tarCode=langList.get(position).getCode();
                            tarMicCode=langList.get(position).getMicCode();
                            applyLangSelection();
                            AdHelper.showInterstitialEvery4(TalkingActivity.this);
                        }
                    });

                    // The flag is written as false before the dialog is shown, so the LangDialog
                    // appears only the first time model data arrives on this install.
                    if (prefs.getBoolean("showDialog", true)) {
                        prefs.putBoolean("showDialog", false);
                        langDialog = new LangDialog(TalkingActivity.this,langList,model);
                        langDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.showToast(context,"Their is some technical issue try later");
        }

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it happens in onCreate.
        registerSpeechLauncher();
        setupBackPress();
    }

    //Voices buttons click
    private void bindViews() {
        prefs = new PreferenceStore(this);
        sourceLangList = findViewById(R.id.sourcePanel);
        targetLangList = findViewById(R.id.targetPanel);
        langPanel = findViewById(R.id.langPanel);
        sourceView = findViewById(R.id.sourceLangCode);
        targetView = findViewById(R.id.targetLangCode);
        findViewById(R.id.sourceSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSourceSpeech();
            }
        });

        findViewById(R.id.targetSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTargetSpeech();
            }
        });
    }

    /**
     * Speaker 0 translates from srcCode to tarCode and is recognized with srcMicCode.
     */
    public void startSourceSpeech() {
        speakerId = 0;
        clearTexts();
        model.sourceLang.setValue(new Language(srcCode));
        model.targetLang.setValue(new Language(tarCode));
        startSpeechRecognition(srcMicCode);
    }

    /**
     * Speaker 1 uses the reversed direction, tarCode to srcCode, and is recognized with
     * tarMicCode, so each side speaks its own language.
     */
    public void startTargetSpeech() {
        speakerId=1;
        clearTexts();
        model.sourceLang.setValue(new Language(tarCode));
        model.targetLang.setValue(new Language(srcCode));
        startSpeechRecognition(tarMicCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Setting exitPending first makes handleBack finish at once when no language list is
            // open, without waiting for a second press. With a list open it stays unset.
            exitPending = !isPanelVisible();
            handleBack();
            return true;
        }

        if (item.getItemId() == R.id.sharedConversation) {
            String chat = buildConversationText();
            if (!chat.isEmpty()){
                // Shares the built transcript with a fixed trailer appended; an empty conversation
                // shows a toast instead.
                AppUtils.shareText(context, "Urdu Lughat", chat+"Generated by : https://share.example/app");
            }else {
                AppUtils.showToast(context,"Text short or not found");
            }
        }
        // The share branch does not return early, so it also falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void registerSpeechLauncher() {
        speechLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK is handled. The first entry of EXTRA_RESULTS is taken as
                        // the spoken text and handed to the model through sourceText. An empty
                        // result list throws inside the try and is ignored.
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                Intent data = result.getData();
                                if (data != null) {
                                    ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                    if (res != null) {
                                        speechText = res.get(0);
                                        model.sourceText.postValue(speechText);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        );
    }

    private void startSpeechRecognition(String micCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The same mic tag is passed as both the language and the language preference. If no
        // activity can handle the intent, launch throws and the toast below is shown.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, micCode);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, micCode);
        try {
            speechLauncher.launch(intent);
        } catch (Exception e) {
            AppUtils.showToast(context,"Sorry! Your device doesn't support Speech to Text");
        }
    }

    private String buildConversationText() {
        // For example, one row from speaker 0 with speech "hello" and translation "salam" produces
        // "1st:\nhello\nsalam\n\n". An empty or null conversation returns "".
        StringBuilder conv = new StringBuilder();
        if (conversation != null && !conversation.isEmpty()) {
            for (int i = 0; i < conversation.size(); i++) {
                ConModel row = conversation.get(i);
                if (row.getSpeakerId()==0){
                    conv.append("1st:\n");
                }else {
                    conv.append("2nd:\n");
                }
                conv.append(row.getSpeech()).append("\n").append(row.getTranslate()).append("\n\n");
            }
            return conv.toString();
        }
        return "";
    }


    /**
     * Pairs each available language with micCodes at the same index, so LangCodes.micCodes must
     * list recognizer tags in the same order and be at least as long. Downloaded is 1 when the
     * language code is in downloadedModels.
     */
    private List<LangUtils> buildLangList(TranslatorModel model) {
        List<Language> sourceModels = model.getAvailableLanguages();
        List<LangUtils> langList = new ArrayList<>();

        String[] micCodes = LangCodes.micCodes;
        for (int i = 0; i < sourceModels.size(); i++) {
            LangUtils langUtils = new LangUtils();
            langUtils.setCode(sourceModels.get(i).getCode());
            langUtils.setLang(sourceModels.get(i).getDisplayName());
            langUtils.setMicCode(micCodes[i]);
            // downloadedModels must already be set; the availableModels observer assigns it just
            // before calling this method.
            if (downloadedModels.contains(sourceModels.get(i).getCode())) {
                langUtils.setDownloaded(1);
            } else {
                langUtils.setDownloaded(0);
            }
            langList.add(langUtils);
        }
        return langList;
    }

    private void filterLanguages(String query) {
        // Both lists share langAdapter, so the filter narrows the source and target lists alike.
        langAdapter.filter(query);
    }


    private void playAudio(String url) {
        try {
            // reset returns the player to its idle state, so a new data source can be set even
            // while earlier audio is playing. Playback starts in onPrepared once the asynchronous
            // prepare finishes.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.talking, menu);
        this.menu = menu;
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.filterLang).getActionView();
        if (null != searchManager && null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Non-empty queries are lowercased with the default locale before filtering,
                    // and an empty query is passed on as "".
                    String newText = (!s.isEmpty()) ? s.toLowerCase(Locale.getDefault()) : "";
                    filterLanguages(newText);
                    return false;
                }
            });
        }
        // The language filter item stays hidden until a language list opens, and sharing is
        // offered instead; showPanel swaps the two later.
        this.menu.findItem(R.id.filterLang).setVisible(false);
        this.menu.findItem(R.id.sharedConversation).setVisible(true);
        return true;
    }

    private void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    /**
     * With a list open, this returns to langPanel. Otherwise it finishes only when exitPending is
     * already true, and in both cases it re-arms the flag for 5000 ms. For example, presses at 0 s
     * and 3 s exit, while presses at 0 s and 6 s only re-arm.
     */
    public void handleBack() {
        if (isPanelVisible()) {
            showPanel(langPanel);
        } else {
            if (exitPending) {
                AdHelper.showInterstitialEvery4(this);
                if (player!=null){
                    player.release();
                }
                finish();
            }
            exitPending = true;
            // A Handler made without a Looper uses the calling thread's Looper, here the main
            // thread's, so the reset runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 5000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeBanner();
    }

    @Override
    protected void onPause() {
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdHelper.destroyBanner();
        if (player!=null){
            player.release();
        }
        super.onDestroy();
    }

    private boolean isPanelVisible() {
        // Looks the panels up by id; they are the same views as sourceLangList and targetLangList.
        return findViewById(R.id.sourcePanel).getVisibility() == View.VISIBLE ||
                findViewById(R.id.targetPanel).getVisibility() == View.VISIBLE;
    }

    private void loadLangPrefs() {
        srcMicCode = prefs.getString("src_mic_code", "en-US");
        tarMicCode = prefs.getString("tar_mic_code", "ur-PK");
        srcCode = prefs.getString("src_code", "en");
        tarCode = prefs.getString("tar_code", "ur");
    }

    private String getTextWithoutArrow(TextView textView){
        // Removes the arrow suffix that withArrow adds, so the swap can move the bare language
        // names between the labels.
        return  textView.getText().toString().replaceAll(" \u25be","");
    }

    private void clearTexts(){
        speechText="";
        translatedText="";
    }

    private String withArrow(String text){
        return text+" \u25be";
    }

    private void setLanguageLabels(String source,String target){
        sourceView.setText(withArrow(source));
        targetView.setText(withArrow(target));
    }

    private void copyToClipboard(String text){
        ClipboardManager clipManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData=ClipData.newPlainText("TextCopied",text);
        if (clipManager!=null){
            clipManager.setPrimaryClip(clipData);
            AppUtils.showToast(context,"Text Copied");
        }
    }

    private void setActionBarTitle(String title){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Hides all three panels and then shows the one passed in. When a list is open, the filter
     * item is shown and sharing is hidden; otherwise the menu is restored and the title reverts to
     * "Conversation".
     */
    private void showPanel(View panel) {
        sourceLangList.setVisibility(View.GONE);
        targetLangList.setVisibility(View.GONE);
        langPanel.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
        if (isPanelVisible()) {
            menu.findItem(R.id.filterLang).setVisible(true);
            menu.findItem(R.id.sharedConversation).setVisible(false);
        } else {
            menu.findItem(R.id.filterLang).setVisible(false);
            menu.findItem(R.id.sharedConversation).setVisible(true);
            setActionBarTitle("Conversation");
        }
    }

    /**
     * Writes the four keys that loadLangPrefs and the swap button read back.
     */
    private void saveLangPrefs(String srcMic,String tarMic,String src,String tar){
        prefs.putString("src_mic_code", srcMic);
        prefs.putString("tar_mic_code", tarMic);
        prefs.putString("src_code", src);
        prefs.putString("tar_code", tar);
    }

    /**
     * Expects the list click to have set the code and mic code fields first. It closes the list,
     * updates the model and the labels from those fields, and saves all four values.
     */
    private void applyLangSelection() {
        showPanel(langPanel);
        Language srcLang=new Language(srcCode);
        Language tarLang=new Language(tarCode);
        model.sourceLang.setValue(srcLang);
        model.targetLang.setValue(tarLang);
        setLanguageLabels(srcLang.getDisplayName(),tarLang.getDisplayName());
        saveLangPrefs(srcMicCode,tarMicCode,srcCode,tarCode);
    }
}

/*
 * Runs the dictionary screen: a search box with live suggestions from a local word store, an
 * online lookup whose hits fill a result panel and are saved to history, and favourites, history,
 * font size, speech input and text-to-speech. onCreate wires the views and starts the database
 * load off the main thread. Listeners are bound only once that load succeeds, so the buttons they
 * handle do nothing before then. Typing feeds fetchSuggestions, which runs a SuggestionLoader on
 * its own executor, while a search goes through stripDiacritics, a length check and a network
 * check, then searchWord's asynchronous request. The panels share one area, and showOnly switches
 * between them; the stores, query, searchInput and suggestion fields are package-visible because
 * the loader and suggestion tasks read and write them.
 */
package com.melrorio.enbgovdict;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrorio.enbgovdict.model.ApiService;
import com.melrorio.enbgovdict.model.DataList;
import com.melrorio.enbgovdict.model.RetroClient;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.ItemClickSupport;
import com.melrorio.util.KeyboardVisibility;
import com.melrorio.util.NetworkChecker;
import com.melrorio.util.PreferenceStore;

import app.dictionary.db.UserWordStore;
import app.dictionary.db.WordSearchDatabase;
import app.ui.adapter.EnglishWordAdapter;
import app.ui.adapter.FavouritesAdapter;
import app.ui.adapter.UrduDictAdapter;
import app.ui.adapter.WordListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnGovMain extends AppCompatActivity {

    /**
     * Language tag sent with each speech request; after start only resetSearch assigns it, and
     * always back to en-US.
     */
    private String language = "en-US";
    private PreferenceStore prefsManager;
    /**
     * Package-visible so DatabaseLoadedTask and SuggestionClickListener can set its text; once
     * bindListeners has run, each setText also fires the text watcher.
     */
    EditText searchInput;
    private LinearLayout favouritesLayout, resultLayout, historyLayout;
    private PopupWindow menuPopup;
    private ImageView menuButton;
    /**
     * Shown by the text watcher and hidden by hideSuggestions and clearRecycler; SuggestionPost
     * replaces its adapter after each lookup that returns results.
     */
    RecyclerView suggestionList;
    private RecyclerView resultList;
    EnglishWordAdapter suggestionAdapter;
    private UrduDictAdapter resultAdapter;
    private TextView resultText, hintText;
    private ProgressBar progressBar;
    private TextToSpeech tts;
    private Typeface typeface;
    private ActivityResultLauncher<Intent> speechLauncher;
    Context appContext;
    /**
     * Last query: search overwrites it with the stripped form, and DatabaseLoadedTask and
     * SuggestionClickListener set it before calling search.
     */
    String query;
    /**
     * True for five seconds after a back press; a second press inside that window closes the
     * screen (see handleBack).
     */
    private boolean exitPending = false;
    /**
     * Default text size from AppUtils.getDialogTextSize; the font dialog adds its slider value to
     * it, and the reset button stores it again.
     */
    private float baseFontSize;
    /**
     * Read by fetchSuggestions: while it is true, that call only clears it and starts no lookup.
     */
    private boolean suggestionBusy;
    /**
     * Both stores are created on the DatabaseLoader worker thread and stay null until then, which
     * is why onDestroy and handleBack null-check them.
     */
    WordSearchDatabase dictionaryStore;
    UserWordStore historyStore;

    private void resetSearchView() {
        hideSuggestions();
        resetSearch();
    }

    /**
     * The argument is the keyboard state. The view is set GONE while the keyboard is up and
     * VISIBLE once it closes.
     */
    private void setAdVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the list; its adapter and rows stay, so the list reappears with the old rows
     * until a new lookup replaces them.
     */
    final void hideSuggestions() {
        suggestionList.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no view has focus. From Android P the content root's window token is used,
     * before that the focused view's, and either way focus is cleared afterwards.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            view.clearFocus();
        }
    }

    /**
     * Each load gets its own single-thread executor, passed to the loader so that
     * DatabaseLoadedTask can shut it down when the load is done.
     */
    private void startDatabaseLoad() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new DatabaseLoader(this, executor));
    }

    private void initViews() {
        // Kept as a Context for dialogs and adapters that are created from callbacks.
        appContext = EnGovMain.this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Voice locale comes from the app setting: a value of 1 selects UK English and any other
        // value US English, and it is set only while tts is non-null.
        tts = new TextToSpeech(EnGovMain.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (tts != null) {
                    if (AppUtils.getAppSetting(EnGovMain.this) == 1) {
                        tts.setLanguage(Locale.UK);
                    } else {
                        tts.setLanguage(Locale.US);
                    }
                }
            }
        });

        searchInput = (EditText) findViewById(R.id.inputSearch);

        suggestionList = (RecyclerView) findViewById(R.id.eng_suggestions);
        resultList = (RecyclerView) findViewById(R.id.wordList);


        suggestionList.setLayoutManager(new LinearLayoutManager(EnGovMain.this, RecyclerView.VERTICAL, false));
        resultList.setLayoutManager(new LinearLayoutManager(EnGovMain.this, RecyclerView.VERTICAL, false));
        favouritesLayout = (LinearLayout) findViewById(R.id.panelFavourites);
        historyLayout = (LinearLayout) findViewById(R.id.panelHistory);
        resultLayout = (LinearLayout) findViewById(R.id.panelResults);
        progressBar = (ProgressBar) findViewById(R.id.spinner);
        // The spinner starts hidden; searchWord makes it the visible view while a request runs.
        progressBar.setVisibility(View.GONE);
        resultText = (TextView) findViewById(R.id.eng_result_text);
        hintText = (TextView) findViewById(R.id.eng_input_hint);
        menuButton = (ImageView) findViewById(R.id.imageMenu);
        // Base size used by applyFontSize and the font dialog until the user stores a size.
        baseFontSize = AppUtils.getDialogTextSize(EnGovMain.this, 15);
        prefsManager = new PreferenceStore(EnGovMain.this);
        // Keyboard changes drive the ad's visibility through setAdVisible.
        KeyboardVisibility.setEventListener(this, new KeyboardVisibility.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                setAdVisible(visible);
            }
        });
    }

    private void searchWord(String word) {
        // Title and spinner come before the empty check, so even an empty word briefly shows the
        // spinner before the search box comes back.
        setTitle("Searching, Please Wait....");
        // showOnly hides the three panels but never the spinner itself, so each exit path below
        // sets the spinner to GONE by hand.
        showOnly(progressBar);
        if (!word.isEmpty()) {

            // Each search builds an ApiService from RetroClient and sends the word trimmed; on
            // Android, Retrofit delivers these callbacks on the main thread, so views are touched
            // directly.
            ApiService apiService = RetroClient.getClient().create(ApiService.class);
            Call<DataList> call = apiService.getWordList(
                    word.trim()
            );
            call.enqueue(new Callback<DataList>() {
                @Override
                public void onResponse(Call<DataList> call, Response<DataList> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        DataList dataList = response.body();
                        progressBar.setVisibility(View.GONE);
                        List<DictModel> dataModels = dataList.getData();
                        // Only a non-empty data list counts as a hit; an empty or missing list
                        // shows the hint text instead.
                        if (dataModels != null && !dataModels.isEmpty()) {
                            findViewById(R.id.hint_text).setVisibility(View.GONE);
                            // Only the first entry is written to history, with the same "1" that
                            // showFavorites and showHistory pass when loading.
                            historyStore.ensureOpen();
                            DictModel wordSearchModel = dataModels.get(0);
                            historyStore.saveToHistory(wordSearchModel.getId(), wordSearchModel.getWord(), wordSearchModel.getPos(),
                                    wordSearchModel.getDescription(), "1");
                            showOnly(resultLayout);
                            // A new adapter is made for each hit; the font dialog resizes this
                            // adapter, so it stays null until the first successful search.
                            resultAdapter = new UrduDictAdapter(EnGovMain.this, dataModels, tts);
                            resultList.setAdapter(resultAdapter);
                            AdHelper.showInterstitialEvery(EnGovMain.this, 2);
                        } else {
                            showOnly(findViewById(R.id.hint_text));
                        }
                    } else {
                        // A non-2xx status or a null body hides the spinner and falls back to the
                        // search box with no message.
                        progressBar.setVisibility(View.GONE);
                        showOnly(searchInput);
                    }
                }

                @Override
                public void onFailure(Call<DataList> call, Throwable t) {
                    // Transport errors are only logged; the user just sees the search box again.
                    Log.e("response", "onFailure", t);
                    progressBar.setVisibility(View.GONE);
                    showOnly(searchInput);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            showOnly(searchInput);
        }
    }

    /**
     * Called only from DatabaseLoadedTask after both stores were built, so these handlers can rely
     * on historyStore and dictionaryStore being set.
     */
    final void bindListeners() {
        findViewById(R.id.imageFav).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showOnly(favouritesLayout);
                showFavorites();
            }
        });

        findViewById(R.id.imageSearch).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The raw text is stored first; search then replaces query with its stripped form.
                query = searchInput.getText().toString();
                search(query);
                hideSuggestions();
            }
        });
        // Clear only resets the box and the suggestions; the shown panel and its results stay.
        findViewById(R.id.imageClr).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSearch();
            }
        });

        // Before each edit, the result adapter is refreshed and the suggestion list shown; after
        // it, fetchSuggestions starts a lookup, or hides the list again when the text is now
        // empty.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (resultAdapter != null) {
                    resultAdapter.refresh();
                }
                suggestionList.setVisibility(View.VISIBLE);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fetchSuggestions(s);
            }
        });

        findViewById(R.id.imageMic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The free-form language model is asked for, in the current language. A device
                // without a recognizer throws ActivityNotFoundException, which is reported with a
                // toast.
                Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                try {
                    speechLauncher.launch(voiceIntent);
                } catch (ActivityNotFoundException anf) {
                    AppUtils.showToast(appContext, "Sorry! Your device doesn't support Speech to Text");
                }
            }
        });
    }


    /**
     * The panels are exclusive: favourites, history and results are all hidden and any open menu
     * popup closed before v is shown. Views outside those three, such as the spinner or the search
     * box, are not hidden here, so callers switching away from them hide them themselves.
     */
    private void showOnly(View v) {
        favouritesLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);

        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        v.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from onCreate because an activity result launcher must be registered before the
     * activity is started; the mic button launches through speechLauncher.
     */
    private void registerSpeechResult() {
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Cancelled or failed recognition shows nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        ArrayList<String> speechResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        // The recognizer's candidate phrases are listed in a dialog; when there is
                        // no result list, the dialog still opens, empty.
                        Dialog speechDialog = new Dialog(appContext);
                        speechDialog.setTitle("Speeched Suggestion");
                        speechDialog.setContentView(R.layout.speech_suggestions);
                        ListView resultList = (ListView) speechDialog.findViewById(R.id.speech_suggestion);
                        if (speechResults != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_1, speechResults);
                            resultList.setAdapter(adapter);
                            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Choosing a phrase fills the box with the cursor at its end
                                    // and loads suggestions; no search runs until the user starts
                                    // one.
                                    String selectedWord = resultList.getItemAtPosition(position).toString();
                                    searchInput.setText(selectedWord);
                                    searchInput.setSelection(selectedWord.length());
                                    fetchSuggestions(selectedWord);
                                    speechDialog.dismiss();
                                }
                            });
                        }
                        speechDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Builds a new popup from the en_gov_menu layout on each call and shows it below anchor;
     * menuPopup holds the latest one so that showOnly and handleBack can close it.
     */
    private void showMenuPopup(View anchor) {
        //Create the view that is your pop-up representation
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the menu
            // view layout params without adding it to any parent.
            final View menuView = inflater.inflate(R.layout.en_gov_menu, new LinearLayout(anchor.getContext()), false);
            //Create a window with your parameters
            menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final Button btnFav = (Button) menuView.findViewById(R.id.favourite);
            Button btnHistory = (Button) menuView.findViewById(R.id.history);
            Button btnAbout = (Button) menuView.findViewById(R.id.about);
            Button btnShare = (Button) menuView.findViewById(R.id.share);
            Button btnFontSize = (Button) menuView.findViewById(R.id.font);

            // The typeface is the one set by applyTypeface, which runs after the database load.
            btnHistory.setTypeface(typeface);
            btnShare.setTypeface(typeface);
            btnAbout.setTypeface(typeface);
            btnFav.setTypeface(typeface);
            btnFontSize.setTypeface(typeface);

            btnHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOnly(historyLayout);
                    showHistory();
                    menuPopup.dismiss();
                }
            });
            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOnly(favouritesLayout);
                    showFavorites();
                    menuPopup.dismiss();
                }
            });

            btnAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showToast(EnGovMain.this, "ادارۂ فروغِ قومی زبان، حکومتِ پاکستان");
                    menuPopup.dismiss();
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                    menuPopup.dismiss();
                }
            });

            btnFontSize.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    menuPopup.dismiss();
                    showFontSizeDialog();
                }
            });

            EditText editText = new EditText(this);
            editText.setPadding(10, 10, 10, 10);

            TextView textView = new TextView(this);
            textView.setPadding(10, 10, 10, 10);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0F);
            textView.setBackgroundResource(R.color.white);

            // A background drawable, here a blank 1x1 bitmap, is set because PopupWindow on older
            // Android versions reacts to outside touches only when it has one.
            menuPopup.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            menuPopup.setOutsideTouchable(true);
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
            menuPopup.setContentView(menuView);
            menuPopup.showAsDropDown(anchor);
        }
    }

    /**
     * The callback is enabled from the start, so every back press goes to handleBack instead of
     * the default finish.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    /**
     * Example: " a-b? " strips to " ab " (length 4), which is searched, and searchWord sends it
     * trimmed as "ab". Input of only punctuation such as "?!" strips to empty and gets the
     * type-a-word toast. Length is counted after stripping: 99 characters are searched, and 100 or
     * more are refused.
     */
    final void search(String word) {
        query = stripDiacritics(word);
        if (query.isEmpty()) {
            AppUtils.showToast(getApplicationContext(), "Please type some word to start search.");
        } else if (query.length() < 100) {
            NetworkChecker networkChecker = new NetworkChecker(this);
            // Without a connection no request is made; the message goes both to a toast and to the
            // result text.
            if (networkChecker.hasInternetConnection()) {
                hideKeyboard();
                searchWord(query);
                hideSuggestions();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.eng_no_connection));
                resultText.setText(getResources().getString(R.string.eng_no_connection));
            }
        } else {
            AppUtils.showToast(getApplicationContext(), "Search query is too long");
        }
    }

    /**
     * Each call sets a fresh layout manager and reloads favourites from historyStore; with none
     * stored, a toast appears and the list's adapter is left as it was.
     */
    private void showFavorites() {
        AdHelper.showInterstitialEvery4(EnGovMain.this);
        RecyclerView favouritesList = (RecyclerView) findViewById(R.id.w_list);
        favouritesList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        historyStore.ensureOpen();
        List<DictModel> favourites = historyStore.loadFavourites("1");
        if (!favourites.isEmpty()) {
            favouritesList.setAdapter(new FavouritesAdapter(this, favourites, tts, "1"));
        } else {
            AppUtils.showToast(this, "No records found!");
        }
    }

    /**
     * Loads history for the same "1" value and wires three actions: a tap searches the word, a
     * long press offers to delete that entry, and the clean button offers to clear the whole list.
     */
    private void showHistory() {
        AdHelper.showInterstitialEvery4(EnGovMain.this);
        RecyclerView historyList = (RecyclerView) findViewById(R.id.h_list);
        historyList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        historyStore.ensureOpen();
        List<DictModel> history = historyStore.loadHistory("1");
        TextView cleanHistory = (TextView) findViewById(R.id.clean_history);
        if (!history.isEmpty()) {
            final WordListAdapter adapter = new WordListAdapter(this, history, tts);
            historyList.setAdapter(adapter);
            ItemClickSupport.attach(historyList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    // The tapped row's word fills the box with the cursor at its end and is
                    // searched at once.
                    String selectedWord = history.get(position).getWord();
                    searchInput.setText(selectedWord);
                    searchInput.setSelection(selectedWord.length());
                    search(selectedWord);
                    hideSuggestions();
                    hideKeyboard();
                }
            });
            ItemClickSupport.attach(historyList).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                    new AlertDialog.Builder(appContext)
                            .setMessage("Do you want to delete this entry?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves the list only when the store reports that the
                                    // delete succeeded; position is the one captured at the long
                                    // press.
                                    if (historyStore.removeWord(history.get(position).getWord(), "1")) {
                                        history.remove(position);
                                        adapter.notifyItemRemoved(position);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;
                }
            });
            cleanHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(appContext)
                            .setMessage("Do you want to delete the history list?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success both adapter lists are cleared and the panel is
                                    // hidden; a failed clear leaves the list as it was and shows a
                                    // toast.
                                    if (!history.isEmpty()) {
                                        if (historyStore.clearHistory("1")) {
                                            adapter.words.clear();
                                            adapter.wordsCopy.clear();
                                            historyLayout.setVisibility(View.GONE);
                                            AppUtils.showToast(EnGovMain.this, "History deleted!");
                                        } else {
                                            AppUtils.showToast(EnGovMain.this, "Failed to deleted!");
                                        }
                                    } else {
                                        AppUtils.showToast(EnGovMain.this, "No Records Found!");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });
        } else {
            // An empty history hides the panel that the caller has just shown.
            AppUtils.showToast(this, "No Records Found!");
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the result text takes the font here; the menu popup reads typeface each time it is
     * built.
     */
    final void applyTypeface() {
        typeface = AppUtils.getRobotFontFallback(this);
        resultText.setTypeface(typeface);
    }

    private void shareApp() {
        AppUtils.shareText(this, "Urdu Lughat", "A Huge Urdu to Urdu Lughat/Dictionary, and translator. Download it from Play Store https://app.example/download");
    }

    private void showFontSizeDialog() {
        final Dialog dialog = new Dialog(this);
        // The title is removed before content is set, because window features must be requested
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View diaLayout = inflater.inflate(R.layout.font_size_layout, (ViewGroup) findViewById(R.id.dialog_font));
            TextView cancelButton = (TextView) diaLayout.findViewById(R.id.dia_cancel);
            TextView resetButton = (TextView) diaLayout.findViewById(R.id.dia_ok);
            SeekBar fontSizeBar = (SeekBar) diaLayout.findViewById(R.id.seekBar);
            // The slider runs from 0 to 30, and its value is added to baseFontSize. For example, a
            // base of 40 and a value of 12 give 52, which applyFontSize sets as pixels.
            fontSizeBar.incrementProgressBy(5);
            fontSizeBar.setMax(30);
            fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every move is saved at once, so Cancel only closes the dialog and does not
                    // undo the size.
                    float fontSize = progress + baseFontSize;
                    prefsManager.putFloat("enGovFontSize", fontSize);
                    if (resultAdapter != null) {
                        resultAdapter.setFontSize(fontSize);
                    }
                    applyFontSize();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // This button resets the size: it stores baseFontSize and applies it to the result
            // adapter and the result text.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultAdapter != null) {
                        resultAdapter.setFontSize(baseFontSize);
                    }
                    prefsManager.putFloat("enGovFontSize", baseFontSize);
                    applyFontSize();
                    dialog.dismiss();
                }
            });
            dialog.setContentView(diaLayout);
            dialog.show();
        }
    }

    /**
     * Empty text hides the list. Otherwise a new single-thread executor runs a SuggestionLoader,
     * and SuggestionPost shuts it down once the result is shown, so each keystroke gets its own
     * short-lived thread.
     */
    private void fetchSuggestions(CharSequence s) {
        if (s.length() != 0) {
            if (!suggestionBusy) {
                // suggestions are looked up off the main thread
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new SuggestionLoader(this, s, executor));
            } else {
                suggestionBusy = false;
                return;
            }
        } else {
            hideSuggestions();
        }
    }

    /**
     * Reads the saved size, falling back to baseFontSize when none is stored, and sets it on the
     * result text in raw pixels.
     */
    final void applyFontSize() {
        float fontSize = prefsManager.getFloat("enGovFontSize", baseFontSize);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }


    /**
     * Drops the child views and the recycled view pool, then hides the list; the adapter stays
     * attached.
     */
    final void clearRecycler(RecyclerView list) {
        list.removeAllViewsInLayout();
        list.getRecycledViewPool().clear();
        list.setVisibility(View.GONE);
    }

    /**
     * Removes the listed vowel marks, Urdu and ASCII punctuation, quotes, newlines and tabs one at
     * a time with literal String.replace, so characters such as "." or "*" are not treated as
     * regex. Spaces are kept: "kya? (yes)" becomes "kya yes".
     */
    private String stripDiacritics(String query) {
        return query.replace("" + '\u064F', "")     // PESH
                .replace("" + '\u0651', "")         // SHADDA
                .replace("" + '\u0652', "")         // JZEM
                .replace("" + '\u0670', "")         // KHART ALIF
                .replace("" + '\u064E', "")         // ZABAR
                .replace("" + '\u0650', "")         // ZIBR
                .replace("" + '\u064B', "")         // DO ZABAR
                .replace("'", "")
                .replace("\"", "")
                .replace("" + '\u0611', "")         // ALAYHE ASSALLAM SIGN
                .replace("" + '\u061F', "")         // QUESTION MARK URDU
                .replace("" + '\u066B', "")         // DECIMAL SEPARATOR
                .replace(",", "")
                .replace("?", "")
                .replace("/", "")
                .replace("\\", "")
                .replace(":", "")
                .replace(";", "")
                .replace("-", "")
                .replace("" + '\u06D4', "")         // FULL STOP URDU
                .replace(".", "")
                .replace("" + '\u060C', "")         // COMMA URDU
                .replace("(", "")
                .replace(")", "")
                .replace("!", "")
                .replace("@", "")
                .replace("#", "")
                .replace("$", "")
                .replace("%", "")
                .replace("^", "")
                .replace("`", "")
                .replace("~", "")
                .replace("&", "")
                .replace("*", "")
                .replace("_", "")
                .replace("=", "")
                .replace("+", "")
                .replace("[", "")
                .replace("]", "")
                .replace("{", "")
                .replace("}", "")
                .replace("\n", "")
                .replace("\t", "");
    }

    /**
     * Restores the empty search state: suggestions hidden, speech language back to en-US, box
     * cleared and focused, hint text reset. The panels are left as they are.
     */
    private void resetSearch() {
        suggestionList.setVisibility(View.GONE);
        language = "en-US";
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchInput.requestFocus();
        hintText.setText(getResources().getString(R.string.eng_search_hint));
    }

    public void handleBack() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        // the first back press resets the search, a second one within 5 seconds closes the screen
        if (!exitPending) {
            // Clearing the box fires the text watcher, which hides suggestions for empty text;
            // resetSearchView then hides them again and clears and refocuses the box.
            searchInput.setText("");
            showOnly(resultLayout);
            resetSearchView();
        } else {
            if (dictionaryStore != null) {
                dictionaryStore.close();
            }
            if (historyStore != null) {
                historyStore.close();
            }
            AdHelper.showInterstitialEvery4(EnGovMain.this);
            finish();
            try {
                // Any exception from the transition call is ignored, so the finish above still
                // stands.
                overridePendingTransition(2130772015, 2130772016);
            } catch (Exception ignored) {
            }
        }
        // Timeline: a press at 0 s resets the search and sets the flag, and a press at 3 s closes
        // the screen, while a press at 6 s would only reset again. Each press posts its own 5 s
        // reset on the main looper, since back presses arrive on the main thread.
        exitPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 5000);
    }


    public void menuClick(View view) {
        PopupMenu popupMenu = new PopupMenu(this, menuButton);
        popupMenu.getMenuInflater().inflate(R.menu.nav_menu, popupMenu.getMenu());
        // The menu the user sees is the custom popup built by showMenuPopup, anchored at the
        // tapped view.
        showMenuPopup(view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                if (item.getItemId() == R.id.action_settings) {
                    SeekBar seekBar = new SeekBar(EnGovMain.this);

                    LinearLayout ll = new LinearLayout(EnGovMain.this);//create linearlayout programmatically

                    ll.setPadding(20, 5, 5, 20);
                    ll.setOrientation(LinearLayout.VERTICAL);//Set orientation of layout vertical
                    seekBar.setPadding(20, 5, 5, 20);
                    Button btnOk = new Button(EnGovMain.this);
                    btnOk.setPadding(20, 5, 5, 20);
                    TextView tvSeek = new TextView(EnGovMain.this);
                    tvSeek.setPadding(10, 5, 5, 10);
                    btnOk.setBackgroundResource(R.color.button_background);
                    ll.addView(seekBar);//add seekbar in layout
                    ll.addView(tvSeek);
                    ll.addView(btnOk);
                    btnOk.setBackgroundResource(R.color.primary);
                    ll.addView(btnOk);
                    btnOk.setBackgroundResource(R.color.colorPrimaryDark);
                    ll.addView(btnOk);

                    AlertDialog.Builder preferenceAlertDialog = new AlertDialog.Builder(EnGovMain.this)
                            .setTitle("Preferences");

                    preferenceAlertDialog.setView(ll);
                    preferenceAlertDialog.show();

                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_en_gov);
        AdHelper.loadInterstitial(EnGovMain.this);
        AdHelper.showBanner(EnGovMain.this, (FrameLayout) findViewById(R.id.banner_container));
        // initViews must come before startDatabaseLoad, because the posted DatabaseLoadedTask uses
        // searchInput, resultText and the other views it assigns.
        initViews();
        startDatabaseLoad();
        registerSpeechResult();
        registerBackCallback();
    }

    @Override
    protected void onDestroy() {
        // The speech engine is stopped and then shut down; the stores are null-checked because the
        // load may not have finished or may have failed.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (dictionaryStore != null) {
            dictionaryStore.close();
        }
        if (historyStore != null) {
            historyStore.close();
        }
        AdHelper.destroyBanner();
        super.onDestroy();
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
}

/*
 * Runs an Urdu dictionary lookup screen: text typed through the system keyboard or an in-app Urdu
 * key grid is debounced, sent to a remote word-list service, parsed with Gson into DictModel rows
 * and shown in the results panel, with the first row saved to a local history store. Three panels
 * (results, favourites, history) share one screen and are swapped by showPanel, which also closes
 * the menu popup and, outside search mode, hides the key grid. The flags searchActive,
 * backPressedOnce and defaultKeysShown carry state between the keyboard, back handling and
 * key-label toggling. onCreate must run initViews before setupListeners, since the listeners and
 * font code read the views, store and preferences it creates; banner ads follow the activity's
 * pause, resume and destroy calls.
 */
package com.melrorio.urdulgovdict;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melrorio.urdulgovdict.model.ApiService;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.urdulgovdict.model.RetroClient;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.ItemClickSupport;
import com.melrorio.util.KeyboardVisibility;
import com.melrorio.util.NetworkChecker;
import com.melrorio.util.PreferenceStore;

import app.dict.adapters.FavouritesListAdapter;
import app.dict.adapters.HistoryAdapter;
import app.dict.adapters.ResultsAdapter;
import app.dictionary.db.UserWordStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UrduGovActivity extends AppCompatActivity {

    private EditText searchInput;
    private String query;
    private RecyclerView resultList;
    /**
     * Null until the first response with rows; the text watcher and the font dialog check for null
     * before using it.
     */
    private ResultsAdapter resultsAdapter;
    private ProgressBar progressBar;
    /**
     * Shared by showSearchResults, which refills it for each response, and the font dialog, which
     * pushes a size to resultsAdapter only while this list is non-empty.
     */
    private List<DictModel> dictWords;
    private LinearLayout resultsPanel, favouritesPanel, historyPanel;
    private Context context;
    private ImageView menuButton;
    private ImageView micButton;
    /**
     * Holds the 33 in-app key views bound by setupKeyboard; showDefaultKeys and showUrduAltKeys
     * relabel slots 4, 5, 11, 13, 21, 23, 24, 25, 26 and 28, so those indices must stay in step
     * with the layout.
     */
    private final Button[] keyButtons = new Button[33];
    private ActivityResultLauncher<Intent> micLauncher;
    private Typeface urduTypeface;
    /**
     * Kept as a field so showPanel can dismiss the menu popup whenever a panel changes; it is
     * replaced on each showPopupMenu call.
     */
    private PopupWindow popupWindow;
    private UserWordStore wordStore;
    private PreferenceStore prefs;
    /**
     * Default text size from AppUtils.getDialogTextSize; applyFontSize and the font dialog treat
     * it, and every stored size, as pixels.
     */
    private float baseTextSize;


    /**
     * Inflates the custom menu layout into a PopupWindow under anchorView and wires its six
     * buttons; each handler dismisses the popup after or before doing its work.
     */
    private void showPopupMenu(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            LinearLayout layout = new LinearLayout(anchorView.getContext());
            // The throwaway LinearLayout only supplies layout parameters; attachToRoot is false,
            // so the inflated view goes into the popup rather than into that layout.
            View popupView = inflater.inflate(R.layout.menu_layout, layout, false);
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Button button_font = popupView.findViewById(R.id.font);
            Button button_history = popupView.findViewById(R.id.history);
            Button button_share = popupView.findViewById(R.id.share);
            Button button_rate = popupView.findViewById(R.id.rateMe);
            Button button_favourite = popupView.findViewById(R.id.favourite);
            Button button_about = popupView.findViewById(R.id.about);
            button_font.setTypeface(urduTypeface);
            button_history.setTypeface(urduTypeface);
            button_share.setTypeface(urduTypeface);
            button_rate.setTypeface(urduTypeface);
            button_favourite.setTypeface(urduTypeface);
            button_about.setTypeface(urduTypeface);
            button_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFontSizeDialog();
                    popupWindow.dismiss();
                }
            });
            button_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The history and favourites buttons switch the panel first and then fill its
                    // list, so the panel is visible when its adapter is set.
                    showPanel(historyPanel, false);
                    showHistory();
                    popupWindow.dismiss();
                }
            });


            button_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanel(favouritesPanel, false);
                    showFavourites();
                    popupWindow.dismiss();
                }
            });
            button_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the store app's market: link first; starting it throws when no app
                    // handles that scheme, and the catch falls back to the web page for the same
                    // package.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (Exception e) {
                        Log.e(">>>>", e.toString());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                    popupWindow.dismiss();
                }
            });
            button_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                    popupWindow.dismiss();
                }
            });
            button_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    AppUtils.showToast(UrduGovActivity.this, "\u0642\u0648\u0645\u06cc \u062a\u0627\u0631\u06cc\u062e \u0648\u0627\u062f\u0628\u06cc  \u0648\u0631\u062b\u06c1  \u0688\u0648\u06cc\u0698\u0646\u060c \u062d\u06a9\u0648\u0645\u062a\u0650 \u067e\u0627\u06a9\u0633\u062a\u0627\u0646");
                }
            });
            EditText input = new EditText(this);
            input.setPadding(10, 10, 10, 10);
            TextView title = new TextView(this);
            title.setPadding(10, 10, 10, 10);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            title.setBackgroundResource(R.color.white);

            // A new 1x1 ARGB_8888 bitmap is fully transparent, so the popup gets an invisible
            // background; PopupWindow relies on a background to dismiss itself on the outside
            // touches enabled next.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            popupWindow.setContentView(popupView);
            popupWindow.showAsDropDown(anchorView);
        }
    }

    // A second back press within 5 seconds closes the activity.
    public void handleBack() {
        // Any back press first returns to the results panel and closes the key grid through
        // showPanel. If the grid was open, the press only clears the search, yet it still arms
        // backPressedOnce, so a second press within 5 s exits. showPanel clears searchActive, so
        // it is read first.
        boolean wasSearching = searchActive;
        showPanel(resultsPanel, false);
        if (wasSearching) {
            searchActive = false;
            clearSearch();
        } else if (backPressedOnce) {
            if (wordStore != null) {
                wordStore.close();
            }
            // Before closing, the word store is released and the ad helper is given the chance to
            // show an interstitial.
            AdHelper.showInterstitialEvery4(this);
            finish();
            try {
                // Fade-out animation for the closing screen; any exception here is ignored, since
                // finish has already been called.
                overridePendingTransition(R.anim.nothing, R.anim.fade_out);
            } catch (Exception e) {
            }
        }
        backPressedOnce = true;

        // Each press posts its own reset, so the flag clears 5 s after the arming press; e.g. a
        // press at 0 s arms it, it clears at 5 s, and a press at 6 s re-arms instead of exiting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 5000);
    }

    private void setupBackHandler() {
        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started and is removed when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    public void getFocus(View view) {
        searchInput.requestFocus();
    }


    public void menuClick(final View v) {
        final PopupMenu menu = new PopupMenu(this, menuButton);
        menu.getMenuInflater().inflate(R.menu.nav_menu, menu.getMenu());

        showPopupMenu(v);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                menu.dismiss();

                int id = item.getItemId();

                if (id == R.id.action_settings) {
                    SeekBar seekBar = new SeekBar(UrduGovActivity.this);
                    LinearLayout linLayout = new LinearLayout(UrduGovActivity.this);
                    linLayout.setPadding(20, 5, 5, 20);
                    linLayout.setOrientation(LinearLayout.VERTICAL);

                    seekBar.setPadding(20, 5, 5, 20);

                    Button button = new Button(UrduGovActivity.this);
                    button.setPadding(20, 5, 5, 20);
                    TextView textView = new TextView(UrduGovActivity.this);
                    textView.setPadding(10, 5, 5, 10);
                    button.setBackgroundResource(R.color.button_background);

                    linLayout.addView(seekBar);
                    linLayout.addView(textView);
                    linLayout.addView(button);

                    button.setBackgroundResource(R.color.primary);
                    linLayout.addView(button);

                    button.setBackgroundResource(R.color.colorPrimaryDark);
                    linLayout.addView(button);

                    // Build the dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(UrduGovActivity.this)
                            .setTitle("Preferences");
                    builder.setView(linLayout);
                    builder.show();
                }
                return false;
            }
        });
    }

    /**
     * Turns the cleaned JSON body into DictModel rows: it expects an array of string arrays whose
     * fields 0 to 3 are wid, word, description and pref, with wid and pref numeric; a non-numeric
     * value throws NumberFormatException and a shorter row throws IndexOutOfBoundsException.
     */
    private void showSearchResults(String body) {

        AdHelper.showInterstitialEvery(this, 3);
        // Cleared in place so rows from a previous search never mix with the new ones.
        dictWords.clear();
        List<ArrayList<String>> words = new Gson().fromJson(body, new TypeToken<List<ArrayList<String>>>() {
        }.getType());

        // ArrayList equality compares elements, so rows identical in all fields collapse to one
        // while first-seen order is kept; e.g. rows [a, b, a] become [a, b].
        LinkedHashSet<ArrayList<String>> hashSet = new LinkedHashSet(words);
        ArrayList<ArrayList<String>> listWithoutDuplicates = new ArrayList(hashSet);

        for (int i = 0; i < listWithoutDuplicates.size(); i++) {
            ArrayList<String> row = listWithoutDuplicates.get(i);
            DictModel dictModel = new DictModel();

            // Ids are 1-based positions after duplicate removal, so the third surviving row gets
            // id 3 whatever its wid.
            dictModel.setId(i + 1);
            dictModel.setWid(Integer.parseInt(row.get(0)));
            dictModel.setWord(row.get(1));
            dictModel.setDescription(row.get(2));
            dictModel.setPref(Integer.parseInt(row.get(3)));

            dictWords.add(dictModel);

            // Checked after each add, so this block runs once per row: it hides the empty-data
            // text, records the first row in history with the "2" tag the other store calls use,
            // shows the results panel and sets a fresh ResultsAdapter over the list built so far.
            if (dictWords.size() > 0) {

                findViewById(R.id.noData).setVisibility(View.GONE);
                wordStore.ensureOpen();
                wordStore.saveToHistory(dictWords.get(0).getWid(), dictWords.get(0).getWord(), "NIL", dictWords.get(0).getDescription(), "2");

                showPanel(resultsPanel, true);
                resultsAdapter = new ResultsAdapter(UrduGovActivity.this, dictWords);
                resultList.setAdapter(resultsAdapter);
            }
        }
    }


    /**
     * The spinner is shown before the request. An empty query, a null body or a failed call hides
     * it again and shows the search field; a failure is also logged.
     */
    private void search(final String query) {

        ApiService service = RetroClient.getApiService();

        showPanel(progressBar, true);

        if (!query.isEmpty()) {
            // Besides query, the fixed arguments go to ApiService.getWordList as they stand;
            // enqueue runs the call off the main thread and Retrofit delivers both callbacks back
            // on it, so they may touch views.
            Call<Object> call = service.getWordList("0", query, "offline", "1");
            call.enqueue(new Callback<Object>() {

                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.body() != null) {
                        progressBar.setVisibility(View.GONE);
                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String result = gson.toJson(response.body());
                        // The service reports no match as the single-element array ["Nothing
                        // found!"]; only that exact text shows the noData view.
                        if (!result.equals("[\"Nothing found!\"]")) {
                            //removing numbering such as (i), (ii), (iv), (vi) from the string
                            String body = result.replaceAll("\\(i*\\)|\\(iv*\\)|\\(vi*\\)", "");
                            showSearchResults(body);
                        } else {
                            showPanel(findViewById(R.id.noData), true);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showPanel(searchInput, true);
                    }


                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    Log.e("response", "onFailure", t);
                    progressBar.setVisibility(View.GONE);
                    showPanel(searchInput, true);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            showPanel(searchInput, true);
        }
    }

    /**
     * Reads favourites tagged "2" from the store into the w_list panel; with none, a toast is
     * shown and the list's current adapter is left as it was.
     */
    private void showFavourites() {
        AdHelper.showInterstitialEvery4(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.w_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The store is reopened before each read, since handleBack and onDestroy can close it.
        wordStore.ensureOpen();

        List<DictModel> wordList = wordStore.loadFavourites("2");

        if (!wordList.isEmpty()) {
            FavouritesListAdapter adapter = new FavouritesListAdapter(this, wordList);

            recyclerView.setAdapter(adapter);
        } else {
            AppUtils.showToast(UrduGovActivity.this, "No records found!");
        }
    }

    /**
     * Hides all three content panels and shows the given view, which may also be the spinner, the
     * search field or the noData text; those are made visible without hiding anything else. With
     * searchMode false the key grid is closed through updateKeyboardMode(false); search passes
     * true so the grid stays as it is while the spinner shows.
     */
    private void showPanel(View panel, boolean searchMode) {
        favouritesPanel.setVisibility(View.GONE);
        historyPanel.setVisibility(View.GONE);
        resultsPanel.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (!searchMode) {
            updateKeyboardMode(false);
        }
    }

    /**
     * Restores the primary letters on the ten toggled slots; showUrduAltKeys writes its set to
     * exactly the same indices, and altButton flips between the two through defaultKeysShown.
     */
    private void showDefaultKeys() {
        keyButtons[4].setText("ر");
        keyButtons[5].setText("ت");
        keyButtons[11].setText("ا");
        keyButtons[13].setText("د");
        keyButtons[21].setText("چ");
        keyButtons[23].setText("ز");
        keyButtons[24].setText("ص");
        keyButtons[25].setText("س");
        keyButtons[26].setText("ط");
        keyButtons[28].setText("ن");
    }

    /**
     * Fills the h_list panel from history tagged "2" and wires tap, long-press and clear-all
     * handlers to it; an empty history gives a toast and hides the panel.
     */
    private void showHistory() {
        AdHelper.showInterstitialEvery4(this);

        RecyclerView historyList = (RecyclerView) findViewById(R.id.h_list);
        historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // Reopened first, because the store may have been closed by back handling.
        wordStore.ensureOpen();

        List<DictModel> wordList = wordStore.loadHistory("2");
        TextView txtViewDel = (TextView) findViewById(R.id.txtViewDel);

        if (!wordList.isEmpty()) {

            final HistoryAdapter adapter = new HistoryAdapter(UrduGovActivity.this, wordList);

            historyList.setAdapter(adapter);
            adapter.refresh();

            ItemClickSupport.attach(historyList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    // Tapping a row copies its word into the search field with the cursor at the
                    // end; the text watcher then schedules the delayed search, and the grid and
                    // system keyboard are closed.
                    String query = wordList.get(position).getWord();
                    searchInput.setText(query);
                    searchInput.setSelection(query.length());
                    exitSearchMode();
                    hideSoftKeyboard();
                }
            });
            ItemClickSupport.attach(historyList).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView recyclerView, final int position, View v) {

                    new AlertDialog.Builder(context)
                            .setMessage("Do you want to delete this entry?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The word is removed from this dictionary's history (a
                                    // favourite keeps its row); the entry leaves the list and
                                    // adapter only after the store reports success.
                                    if (wordStore.removeWord(wordList.get(position).getWord(), "2")) {
                                        wordList.remove(position);
                                        adapter.notifyItemRemoved(position);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                    return true;
                }
            });

            txtViewDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage("Do you want to delete the history list?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!wordList.isEmpty()) {

                                        wordStore.ensureOpen();

                                        // The adapter's items and snapshot are emptied only after
                                        // the store reports success, so a failed delete leaves the
                                        // list on screen unchanged.
                                        if (wordStore.clearHistory("2")) {
                                            adapter.items.clear();
                                            adapter.snapshot.clear();
                                            adapter.refresh();

                                            historyPanel.setVisibility(View.GONE);
                                            AppUtils.showToast(UrduGovActivity.this, "History deleted!");
                                        } else {
                                            AppUtils.showToast(UrduGovActivity.this, "Failed to delete!");
                                        }
                                    } else {
                                        AppUtils.showToast(UrduGovActivity.this, "No records found!");
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();

                }
            });
        } else {
            AppUtils.showToast(UrduGovActivity.this, "No Records Found!");
            historyPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the key views to keyButtons, where each press appends the key's current label to the
     * search field; setText goes through the text watcher, so typing on the grid starts the same
     * delayed search as the system keyboard.
     */
    private void setupKeyboard() {
        keyButtons[0] = (Button) findViewById(R.id.key00);
        keyButtons[1] = (Button) findViewById(R.id.key00);
        keyButtons[2] = (Button) findViewById(R.id.key01);
        keyButtons[3] = (Button) findViewById(R.id.key02);
        keyButtons[4] = (Button) findViewById(R.id.key03);
        keyButtons[5] = (Button) findViewById(R.id.key04);
        keyButtons[6] = (Button) findViewById(R.id.key05);
        keyButtons[7] = (Button) findViewById(R.id.key06);
        keyButtons[8] = (Button) findViewById(R.id.key07);
        keyButtons[9] = (Button) findViewById(R.id.key08);
        keyButtons[10] = (Button) findViewById(R.id.key09);
        keyButtons[11] = (Button) findViewById(R.id.key10);
        keyButtons[12] = (Button) findViewById(R.id.key11);
        keyButtons[13] = (Button) findViewById(R.id.key12);
        keyButtons[14] = (Button) findViewById(R.id.key13);
        keyButtons[15] = (Button) findViewById(R.id.key14);
        keyButtons[16] = (Button) findViewById(R.id.key15);
        keyButtons[17] = (Button) findViewById(R.id.key16);
        keyButtons[18] = (Button) findViewById(R.id.key17);
        keyButtons[19] = (Button) findViewById(R.id.key18);
        keyButtons[20] = (Button) findViewById(R.id.key19);
        keyButtons[21] = (Button) findViewById(R.id.key20);
        keyButtons[22] = (Button) findViewById(R.id.key21);
        keyButtons[23] = (Button) findViewById(R.id.key22);
        keyButtons[24] = (Button) findViewById(R.id.key23);
        keyButtons[25] = (Button) findViewById(R.id.key24);
        keyButtons[26] = (Button) findViewById(R.id.key25);
        keyButtons[27] = (Button) findViewById(R.id.key26);
        keyButtons[28] = (Button) findViewById(R.id.key27);
        keyButtons[29] = (Button) findViewById(R.id.key28);
        keyButtons[30] = (Button) findViewById(R.id.key29);
        keyButtons[31] = (Button) findViewById(R.id.key30);
        keyButtons[32] = (Button) findViewById(R.id.key31);

        final Button altButton = (Button) findViewById(R.id.key34);


        for (int i = 0; i < keyButtons.length; i++) {
            keyButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String text = ((Button) view).getText().toString();
                    String query = searchInput.getText()
                            .toString();
                    String changed = query + text;
                    searchInput.setText(changed);
                }
            });
            // Applied to each slot so relabelled keys keep the bold Urdu face; urduTypeface must
            // already be loaded, which setupListeners ensures by calling loadTypeface first.
            keyButtons[i].setTypeface(urduTypeface, Typeface.BOLD);
        }
        // key32 is not in the array but appends its label the same way.
        findViewById(R.id.key32).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String text = ((Button) view).getText().toString();
                String query = searchInput.getText()
                        .toString();
                String changed = query + text;
                searchInput.setText(changed);
            }
        });

        // key33 removes the last character and leaves an empty field unchanged; e.g. "abc" becomes
        // "ab", and the shorter text also passes through the text watcher.
        findViewById(R.id.key33).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CharSequence query = searchInput.getText().toString();
                if (query.length() > 0) {
                    searchInput.setText(query.subSequence(0,
                            query.length() - 1));
                }
            }
        });
        // key34 flips the ten shared slots between the two label sets; defaultKeysShown starts
        // true, matching the showDefaultKeys call at the end of this method.
        altButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (defaultKeysShown) {
                    showUrduAltKeys();
                    defaultKeysShown = false;
                } else {
                    showDefaultKeys();
                    defaultKeysShown = true;
                }
            }
        });
        showDefaultKeys();
        findViewById(R.id.key).setOnClickListener(null);
    }

    private boolean defaultKeysShown = true;

    /**
     * Chooses between the in-app grid and the system keyboard according to
     * AppUtils.isKeyboardEnabled. With the grid enabled, the field is made unfocusable so taps
     * reach its click listener, which reopens the grid, instead of raising the system keyboard;
     * opening the grid hides the banner and closing it shows the banner again. searchActive
     * follows enabled only in that branch; otherwise the grid stays hidden and the field takes
     * focus for the system keyboard.
     */
    private void updateKeyboardMode(boolean enabled) {
        boolean keyboardEnabled = AppUtils.isKeyboardEnabled(this);
        if (keyboardEnabled) {
            hideSoftKeyboard();
            searchInput.setCursorVisible(false);
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(false);

            if (enabled) {
                findViewById(R.id.key).setVisibility(View.VISIBLE);
                setAdHidden(true);
            } else {
                findViewById(R.id.key).setVisibility(View.GONE);
                setAdHidden(false);
            }
            searchActive = enabled;
        } else {
            findViewById(R.id.key).setVisibility(View.GONE);
            searchInput.requestFocus();
            searchInput.setCursorVisible(true);
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
        }
    }

    private void showUrduAltKeys() {
        keyButtons[4].setText("ڑ");
        keyButtons[5].setText("ٹ");
        keyButtons[11].setText("آ");
        keyButtons[13].setText("ڈ");
        keyButtons[21].setText("ث");
        keyButtons[23].setText("ژ");
        keyButtons[24].setText("ض");
        keyButtons[25].setText("ش");
        keyButtons[26].setText("ظ");
        keyButtons[28].setText("ں");
    }

    private void loadTypeface() {
        urduTypeface = AppUtils.loadUrduFont(this);
    }

    private void shareApp() {
        AppUtils.shareText(this, "Urdu Lughat", "A Huge Urdu to Urdu Lughat/Dictionary, and translator. Download it from Play Store https://share.example/app");
    }

    /**
     * Shows a seek bar whose progress, 0 to 30, is added to baseTextSize; each move saves the sum
     * under urGovFontSize and applies it at once, so Cancel keeps the last dragged size, while OK
     * writes baseTextSize back.
     */
    private void showFontSizeDialog() {

        final Dialog dialog = new Dialog(UrduGovActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View popView = inflater.inflate(R.layout.font_size_layout, (ViewGroup) findViewById(R.id.dialog_font));

            TextView cancelButton = (TextView) popView.findViewById(R.id.dia_cancel);
            TextView okButton = (TextView) popView.findViewById(R.id.dia_ok);
            SeekBar seekBar = (SeekBar) popView.findViewById(R.id.seekBar);
            // This call moves the current progress, not the step size, so the bar opens at 5; the
            // listener is attached later, so nothing is saved until the user drags.
            seekBar.incrementProgressBy(5);
            seekBar.setMax(30);


            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // E.g. baseTextSize 40 px and progress 12 give 52 px.
                    float fontSize = baseTextSize + progress;

                    prefs.putFloat("urGovFontSize", fontSize);
                    if (dictWords != null && !dictWords.isEmpty() && resultsAdapter != null) {
                        resultsAdapter.setFontSize(fontSize);
                    }
                    applyFontSize();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dictWords != null && !dictWords.isEmpty() && resultsAdapter != null) {
                        resultsAdapter.setFontSize(baseTextSize);
                    }
                    prefs.putFloat("urGovFontSize", baseTextSize);
                    applyFontSize();
                    dialog.dismiss();
                }
            });

            dialog.setContentView(popView);
            dialog.show();
        }
    }

    /**
     * Reads the stored size, falling back to baseTextSize before any is saved, and applies it in
     * pixels to the noData text only; result rows get their size through
     * ResultsAdapter.setFontSize.
     */
    private void applyFontSize() {
        float fontSize = prefs.getFloat("urGovFontSize", baseTextSize);
        TextView txtNoResult = (TextView) findViewById(R.id.noData);
        txtNoResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Milliseconds between the last text change and the posted search.
     */
    private final long searchDelay = 1000;
    /**
     * Created with the activity on the main thread, so searchRunnable runs there and may touch
     * views.
     */
    private final Handler handler = new Handler();

    /**
     * Set by handleBack and cleared 5 s later; a press while it is true closes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * True only while the in-app grid is open; written by updateKeyboardMode and read by
     * handleBack.
     */
    private boolean searchActive = false;
    /**
     * Time of the last non-empty text change, read by searchRunnable.
     */
    private long lastTypedTime = 0;

    /**
     * Puts the screen into its start state: mic and field visible, empty text, which also cancels
     * any pending search through the text watcher, focus on the field and the grid closed.
     */
    private void resetSearch() {
        micButton.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchInput.requestFocus();
        updateKeyboardMode(false);
    }

    /**
     * The banner step matters when the grid is disabled, since updateKeyboardMode then leaves the
     * banner untouched.
     */
    private void clearSearch() {
        exitSearchMode();
        searchInput.setText("");
        setAdHidden(false);
    }

    private void setAdHidden(boolean hidden) {
        if (hidden) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
    }

    private void exitSearchMode() {
        updateKeyboardMode(false);
    }

    /**
     * Works through the focused view's window token, so with nothing focused it does nothing; the
     * view then loses focus as well.
     */
    private void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
    }

    /**
     * Must follow setContentView: it looks up the panels, lists, field and spinner, opens the word
     * store and creates prefs, all of which later listeners and applyFontSize use.
     */
    private void initViews() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        dictWords = new ArrayList<>();

        context = this;

        wordStore = new UserWordStore(this);
        wordStore.ensureOpen();

        resultList = (RecyclerView) findViewById(R.id.wordList);
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        menuButton = (ImageView) findViewById(R.id.imageMenu);
        micButton = (ImageView) findViewById(R.id.imageMic);
        searchInput = (EditText) findViewById(R.id.inputSearch);

        favouritesPanel = (LinearLayout) findViewById(R.id.panelFavourites);
        historyPanel = (LinearLayout) findViewById(R.id.panelHistory);
        resultsPanel = (LinearLayout) findViewById(R.id.panelResults);
        progressBar = (ProgressBar) findViewById(R.id.spinner);

        searchInput.setTypeface(AppUtils.loadUrduFont(this), Typeface.BOLD);

        baseTextSize = AppUtils.getDialogTextSize(this, 15);

        prefs = new PreferenceStore(this);
        prefs.putInt("prefDictX", 1);

        // The banner is hidden while the system keyboard is open and shown again when it closes.
        KeyboardVisibility.setEventListener(this, new KeyboardVisibility.OnKeyboardVisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean isOpen) {
                setAdHidden(isOpen);
            }
        });
    }

    /**
     * Order matters here: the typeface is loaded before the key grid uses it, and applyFontSize
     * needs prefs from initViews.
     */
    private void setupListeners() {
        loadTypeface();
        setupKeyboard();
        updateKeyboardMode(false);
        applyFontSize();
        findViewById(R.id.imageFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(favouritesPanel, false);
                showFavourites();
            }
        });
        findViewById(R.id.imageSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The field is searched only with trimmed, non-empty text; the trimmed text is
                    // written back with the cursor at its end before the request is sent.
                    query = searchInput.getText().toString().trim();

                    if (!query.isEmpty()) {
                        searchInput.setText(query);
                        searchInput.setSelection(query.length());

                        showPanel(resultsPanel, false);
                        exitSearchMode();
                        hideSoftKeyboard();

                        search(query);

                    } else {
                        AppUtils.showToast(getApplicationContext(), "Please type some word to start search.");
                    }
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.imageClr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateKeyboardMode(true);
            }
        });

        // Debounces typing: each change cancels the pending searchRunnable, and a non-empty result
        // posts it again searchDelay ms later, so a search from typing starts only after a pause.
        // E.g. changes at 0 and 300 ms leave one run at 1300 ms. Emptying the field cancels
        // without reposting.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    lastTypedTime = System.currentTimeMillis();
                    handler.postDelayed(searchRunnable, searchDelay);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (resultsAdapter != null) {
                    resultsAdapter.refresh();
                }
            }

            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                handler.removeCallbacks(searchRunnable);
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the platform speech recognizer for free-form Urdu (Pakistan) text; a device
                // with no recognizer makes launch throw ActivityNotFoundException, which becomes a
                // toast.
                Intent micIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                micIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                micIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ur-PK");
                try {
                    micLauncher.launch(micIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(context, "Sorry! Your device doesn't support Speech to Text");
                }
            }
        });
        exitSearchMode();
        resetSearch();
        NetworkChecker checker = new NetworkChecker(this);

        if (checker.hasInternetConnection()) {
            resultsPanel.setVisibility(View.VISIBLE);
        } else {
            AppUtils.showToast(this, "No internet connection");
        }
    }

    // Runs the search once typing has paused.
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {

            long currentTime = System.currentTimeMillis();

            // A second guard on the pause: the runnable is posted 1000 ms after lastTypedTime, so
            // this 500 ms check normally passes; e.g. typed at 2000, run at 3000, and 3000 > 2500.
            // The field's current text is what gets searched.
            if (currentTime > (lastTypedTime + 500)) {
                NetworkChecker checker = new NetworkChecker(UrduGovActivity.this);

                if (checker.hasInternetConnection()) {
                    search(searchInput.getText()
                            .toString());
                } else {
                    progressBar.setVisibility(View.GONE);

                    AppUtils.showToast(UrduGovActivity.this, "No internet connection");
                }
            }
        }
    };

    /**
     * Called from onCreate, before the activity is started, as registerForActivityResult requires;
     * the mic button launches through the resulting micLauncher.
     */
    private void registerSpeechLauncher() {

        micLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only a successful result with data opens the suggestion dialog; a cancel
                        // or missing data does nothing. Picking a suggestion fills the field, and
                        // the text watcher then starts the delayed search.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();

                            if (data != null) {
                                final ArrayList suggList = data
                                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                final Dialog dialog = new Dialog(context);
                                dialog.setTitle("Speeched Suggestion");
                                dialog.setContentView(R.layout.speech_suggestions);
                                final ListView suggestions = (ListView) dialog
                                        .findViewById(R.id.speech_suggestion);
                                if (suggList != null) {
                                    suggestions.setAdapter(new ArrayAdapter(context,
                                            android.R.layout.simple_list_item_1, suggList));
                                    suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView parent, View view,
                                                                int position, long id) {
                                            String selectedFromList = suggestions
                                                    .getItemAtPosition(position).toString();
                                            searchInput.setText(selectedFromList);
                                            searchInput.setSelection(selectedFromList.length());
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                dialog.show();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_urdu_gov);

        AdHelper.loadInterstitial(this);
        AdHelper.showBanner(UrduGovActivity.this,
                (FrameLayout) findViewById(R.id.adView));
        // initViews, registerSpeechLauncher, setupListeners and setupBackHandler run in this
        // order; the listeners read the views and stores that initViews creates.
        initViews();
        registerSpeechLauncher();
        setupListeners();
        setupBackHandler();
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for the typing pause would run on dead views and reopen the store.
        handler.removeCallbacks(searchRunnable);
        // The lists let go of their adapters, which release their players and stores.
        resultList.setAdapter(null);
        ((RecyclerView) findViewById(R.id.w_list)).setAdapter(null);
        ((RecyclerView) findViewById(R.id.h_list)).setAdapter(null);
        if (wordStore != null) {
            wordStore.close();
        }
        AdHelper.destroyBanner();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause step and resumed after its resume
        // step.
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.resumeBanner();
    }
}

/*
 * Runs the main screen of an Urdu word dictionary: the search text comes from an on-screen letter
 * board, the soft keyboard or speech, is transliterated from Latin letters to Urdu, and matching
 * words fill a RecyclerView. Each search runs on its own single-thread executor, and its rows are
 * handed back to the main thread, where results for an outdated query are dropped. Scrolling near
 * the end fetches more rows in two phases: first searchWords continues after the highest id shown,
 * then searchWordsPaged continues after the lastID cursor. A navigation drawer leads to
 * favourites, history, word of the day, other screens and store pages, and the ad frame is hidden
 * or shown as the drawer, keyboard and search focus change. Notification opt-in passes through
 * dialogs, a runtime permission request and a time picker, and the drawer switch is kept in step
 * with the stored preference.
 */
package com.melrorio;

import dictionary.DictModelAdapter;
import dictionary.UrduWordAdapter;
import database.WordDatabase;
import app.rating.RatingDialog;
import share.ShareUsDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melrorio.dictationtext.DictationActivity;
import com.melrorio.enbgovdict.EnGovMain;
import com.melrorio.translatoroff.OffTransActivity;
import com.melrorio.translatorplus.TxpMainActivity;
import com.melrorio.urdtourddict.WordDetail;
import com.melrorio.urdtourddict.model.Word_u2u;
import com.melrorio.urdulgovdict.UrduGovActivity;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.CustomTypefaceSpan;
import com.melrorio.util.ItemClickSupport;
import com.melrorio.util.KeyboardVisibility;
import com.melrorio.util.PreferenceStore;
import com.melrorio.util.RateDialog;
import com.melrorio.util.TimePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the search state (searchQuery, words, the two paging flags and lastID), which is only
 * changed on the main thread. It also serves as the drawer's item listener, and each menu id is
 * routed in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled by bindLetterButtons from its id table, index for index. Ten indices (4, 5, 11, 13,
     * 21, 23, 24, 25, 26, 28) get new labels when the letter set is toggled.
     */
    private final Button[] character = new Button[33];
    private RecyclerView mRecyclerView;
    /**
     * Holds the picker created by the latest enable call, so the next call to
     * setNotificationEnabled can dismiss it before showing a new one.
     */
    private DialogFragment timePickerDialog;
    private Context context;
    /**
     * switchCompat and menuSwitch both come from the same action view of the daily-notification
     * menu item. One is used to set the checked state and the other to register the listener.
     */
    private SwitchCompat switchCompat;
    private CompoundButton menuSwitch;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private RateDialog rateDialog;
    private ShareUsDialog shareUsDialog;
    private WordDatabase db;
    /**
     * Preference key for the last query. The stored value is the transliterated text, and
     * initViews puts it back into the search field at start.
     */
    private final String eventKey = "EventKey";
    private EditText edtSearch;
    /**
     * The query the visible results belong to. setupAdapter compares each finished search against
     * it, and loadMoreResults reads it for each further page.
     */
    private String searchQuery = "";
    // The search posted by the last edit, until it runs
    private Runnable pendingSearch;
    /**
     * Only one of these three is visible at a time. showOnlyLayout hides all three and then shows
     * the one it is given.
     */
    private LinearLayout favouritesPanel, historyPanel, letterPanel;
    private PreferenceStore preferences;
    /**
     * Base text size in pixels, read from the dimension resource. The size dialog adds a seek-bar
     * offset of 0 to 25 to it.
     */
    private float textSize;
    /**
     * The last page returned by searchWordsPaged. lastID is taken from its highest id.
     */
    private ArrayList<Word_u2u> pagedData;
    /**
     * visibleItemCount, totalItemCount and firstVisibleItem are only written in onScrolled, which
     * uses them to decide when to load more.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private Typeface urduFont;
    /**
     * Replaced with a new adapter for every finished search. The size dialog changes its text size
     * while the slider moves.
     */
    private UrduWordAdapter mAdapter;
    // Set once the paged search returned no more records
    private boolean noMorePagedRec;
    /**
     * True once the first phase (searchWords) has no more rows. It is set when the first fetch
     * returned fewer than 40 rows, when a later fetch comes back empty, or when a fetch throws.
     */
    private boolean completeDBSearch;
    /**
     * Cursor for searchWordsPaged. Each new query resets it to 0, and it then advances to the
     * highest id of each page appended.
     */
    private int lastID;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is locked before super.onCreate, so the screen is set up in its fixed
        // orientation from the start.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Keep the soft keyboard hidden on start
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initViews has to run first: setupListeners uses the RecyclerView's layout manager, the
        // search field and the navigation view that it looks up.
        initViews();

        // adsEnabled starts true here. setAdVisible reads it and hides the ad frame only while it
        // is true.
        AdHelper.adsEnabled = true;
        AdHelper.loadInterstitial(this);
        AdHelper.showBannerIfEnabled(this, (FrameLayout) findViewById(R.id.ad_frame));

        // The database is built on a background thread. Startup dialogs and the first search run
        // only after that thread posts finishStartup back to the main looper.
        loadDatabaseAsync();
        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // speech launcher is registered during onCreate.
        registerSpeechLauncher();
        setupListeners();
        registerBackCallback();

    }

    /**
     * Looks up views, creates helpers, restores the saved query and binds the letter board, drawer
     * toggle, notification switch and keyboard listener. It also fixes context, preferences and
     * urduFont, which later methods rely on.
     */
    private void initViews() {
        context = MainActivity.this;
        preferences = new PreferenceStore(MainActivity.this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        //Get font ready for drawer
        urduFont = AppUtils.loadUrduFont(context);

        // urduFont must be loaded before this call, because each drawer item's title is wrapped in
        // a span that uses it.
        applyMenuFonts(navigationView);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Both fields are cast from the same action view. If either cast gives null, the switch
        // setup further down is skipped.
        switchCompat = (SwitchCompat) navigationView.getMenu().findItem(R.id.nav_daily_notification).getActionView();
        menuSwitch = (CompoundButton) navigationView.getMenu().findItem(R.id.nav_daily_notification).getActionView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        edtSearch = (EditText) findViewById(R.id.editText);
        favouritesPanel = (LinearLayout) findViewById(R.id.linearLayout1);
        historyPanel = (LinearLayout) findViewById(R.id.linearLayout2);
        letterPanel = (LinearLayout) findViewById(R.id.layout_letter);

        progressBar = (ProgressBar) findViewById(R.id.loadbar);

        findViewById(R.id.btn_clear).setOnClickListener(this::onClearSearchClicked);

        rateDialog = new RateDialog(this);
        shareUsDialog = new ShareUsDialog(this);

        // getDimension returns the value already converted to pixels for this screen.
        textSize = getResources().getDimension(R.dimen.text_size);

        //Search Bar
        edtSearch.setTypeface(urduFont, Typeface.BOLD);
        // The text watcher is only added later in setupListeners, so restoring the text here does
        // not start a search. The first search comes from finishStartup once the database exists.
        searchQuery = preferences.getString(eventKey, "");
        edtSearch.setText(searchQuery);
        // Puts the cursor after the restored text. For an empty query that is position 0.
        edtSearch.setSelection(searchQuery.length());

        //Set the Letter Board
        bindLetterButtons();
        // Starts in the unfocused state, which also sets searchVisible to false on the
        // keyboard-enabled path.
        setSearchFocus(false);
        //DON'T SHOW keyboard on Startup
        hideKeyboard();

        // Opening the drawer sets adsEnabled to true and calls setAdVisible(true), which hides the
        // ad frame. Closing it sets adsEnabled to false before setAdVisible(false), so the frame
        // shows again.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                findViewById(R.id.sidebarAnchor).setVisibility(View.GONE);
                AdHelper.adsEnabled = true;
                setAdVisible(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                AdHelper.adsEnabled = false;
                setAdVisible(false);
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The switch starts from the stored preference. The change listener is attached after
        // setChecked, so this first setChecked does not call onNotificationToggled.
        if (switchCompat != null && menuSwitch != null) {
            switchCompat.setChecked(preferences.isNotificationOn());
            menuSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationToggled(buttonView, isChecked));
        }

        // When the keyboard opens, setAdVisible(true) hides the ads, but only while adsEnabled is
        // true. When it closes, the ads show again.
        KeyboardVisibility.setEventListener(this, (isOpened) -> setAdVisible(isOpened));

        findViewById(R.id.nav_button).setOnClickListener(this::onSidebarClicked);
    }

    private void onSidebarClicked(View v) {
        openSidebarMenu();
    }

    /**
     * setAdVisible(true) runs before adsEnabled is set, so the frame hides here only if ads were
     * already enabled. onDrawerOpened hides it once the drawer has finished opening.
     */
    private void openSidebarMenu() {
        mDrawerLayout.openDrawer(GravityCompat.END);
        setAdVisible(true);
        AdHelper.adsEnabled = true;
    }

    /**
     * Shares a fixed promotional text through AppUtils.shareText, with a share title.
     */
    private void shareApp() {
        String text = "A Huge Urdu to Urdu Lughat/Dictionary, and translator. Download it from Play Store https://app.example/download";
        AppUtils.shareText(context, "Urdu Lughat", text);
    }

    /**
     * Creates a fresh single-thread executor for the database load. finishStartup shuts it down
     * once the main thread has taken over.
     */
    private void loadDatabaseAsync(){
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(() -> loadDatabase(service));
    }

    /**
     * Runs on the executor thread. The WordDatabase is constructed here, then work returns to the
     * main looper, because the dialogs and adapters that follow must be touched on the UI thread.
     */
    private void loadDatabase(ExecutorService service) {

        db = new WordDatabase(context);

        new Handler(Looper.getMainLooper()).post(() -> finishStartup(service));
    }

    /**
     * Shows the first-run and notification dialogs, then starts the search for the restored query.
     * shutdown lets the executor's thread end after this task.
     */
    private void finishStartup(ExecutorService service) {
        showStartupDialogs();
        reloadResults();

        service.shutdown();
    }

    /**
     * Runs on a search executor's thread. The first phase starts from id 0. Example: 12 rows come
     * back, fewer than 40, so the paged fetch from lastID 0 runs at once; with 40 or more rows,
     * paging waits for scrolling.
     */
    private void loadWordsInBackground(ExecutorService service, String query) {
        // The rows are collected in lists of this search's own: words, the paging flags and
        // lastID are only set on the main thread (setupAdapter), where scrolling and taps read
        // them.
        ArrayList<Word_u2u> found = new ArrayList<>();
        ArrayList<Word_u2u> paged = new ArrayList<>();
        try {
            found.addAll(db.searchWords(query, 0));
            if (found.size() < 40) {
                paged.addAll(db.searchWordsPaged(query, 0));
            }
        } catch (Exception e) {
            // A failed query leaves fewer than 40 rows and no paged rows, so both phases count
            // as done.
        }
        // Work returns to the main thread with the query this search was started for, so
        // setupAdapter can compare it with the current searchQuery.
        new Handler(Looper.getMainLooper()).post(() -> setupAdapter(service, query, found, paged));
    }
    /**
     * The list the adapter shows and that clicks index into. setupAdapter replaces it, and
     * loadMoreResults appends to it.
     */
    private ArrayList<Word_u2u> words = new ArrayList<>();

    /**
     * Sets the paging state from one finished search. Example: 12 first-phase rows and 30 paged
     * rows give completeDBSearch true, noMorePagedRec false, lastID equal to the highest of the 30
     * ids, and 42 words. 12 rows and no paged rows mark both phases done.
     */
    private void setupAdapter(ExecutorService service, String query, ArrayList<Word_u2u> found, ArrayList<Word_u2u> paged) {
        // The executor is shut down before the stale-query check, so its thread also ends when the
        // result is dropped.
        service.shutdown();
        // A search for a query that has since been replaced is dropped; the newer one shows.
        if (!query.equals(searchQuery)) return;
        completeDBSearch = found.size() < 40;
        noMorePagedRec = completeDBSearch && paged.isEmpty();
        if (!paged.isEmpty()) {
            pagedData = paged;
            lastID = maxIdInPaged();
            found.addAll(paged);
        }
        // words becomes the list built for this search. A new adapter is created rather than the
        // old one updated, so earlier range notices do not apply to it.
        words = found;
        mAdapter = new UrduWordAdapter(context, words, urduFont);
        mRecyclerView.setAdapter(mAdapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * While AppStartKey is true (the default when the key is absent), a non-cancelable what's-new
     * dialog is shown. Its OK button clears the flag and goes on to the notification offer.
     */
    private void showStartupDialogs(){
        if (preferences.getBoolean("AppStartKey", true)) {
            AdHelper.adsEnabled = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            AlertDialog alertdialog = builder.setMessage("What's new\n\n- Added English to Urdu online Lughat.\n- Added Offline multilingual translator\n- Fixed Voice issue (App Setting).\n- Fixed speed and record issue.\n- Design Updated.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::onFirstRunConfirmed)
                    .show();
            sizeDialogWidth(alertdialog);
        }

        // Schedules the daily alarm only once: isAlarmSet is stored right after, so later starts
        // skip this block.
        if (!preferences.isAlarmSet()) {
            // Today's date with the time set to 18:30:00 local time; the milliseconds are left as
            // they were when the Calendar was taken.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);
            AppUtils.scheduleDailyAlarm(this,calendar);
            preferences.setAlarmSet(true);
        }

        // On the very first run this call does nothing, because AppStartKey is still true. The OK
        // handler calls offerNotifications again after clearing the flag.
        offerNotifications();
    }

    /**
     * The flag is cleared before offerNotifications runs, so its AppStartKey check now lets the
     * offer through.
     */
    private void onFirstRunConfirmed(DialogInterface dialog, int which) {
        preferences.putBoolean("AppStartKey", false);
        offerNotifications();
    }

    /**
     * Copies the dialog window's current attributes so that only the width changes. Example: a
     * screen 1080 px wide gives a width of 1026 px.
     */
    private void sizeDialogWidth(AlertDialog alert) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (alert.getWindow() != null) {
            lp.copyFrom(alert.getWindow().getAttributes());
            //This makes the dialog to take 95% of screen width
            lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            alert.getWindow().setAttributes(lp);
        }

    }

    /**
     * Binds the letter board: the letter buttons append their current label, one key deletes, and
     * one toggles between the two letter sets.
     */
    private void bindLetterButtons() {
        final int[] charId = new int[]{
                R.id.letter_1,
                R.id.letter_1,
                R.id.letter_2,
                R.id.letter_3,
                R.id.letter_4,
                R.id.letter_5,
                R.id.letter_6,
                R.id.letter_7,
                R.id.letter_8,
                R.id.letter_9,
                R.id.letter_10,
                R.id.letter_11,
                R.id.letter_12,
                R.id.letter_13,
                R.id.letter_14,
                R.id.letter_15,
                R.id.letter_16,
                R.id.letter_17,
                R.id.letter_18,
                R.id.letter_19,
                R.id.letter_20,
                R.id.letter_21,
                R.id.letter_22,
                R.id.letter_23,
                R.id.letter_24,
                R.id.letter_25,
                R.id.letter_26,
                R.id.letter_27,
                R.id.letter_28,
                R.id.letter_29,
                R.id.letter_30,
                R.id.letter_31,
                R.id.letter_32,
        };

        // Reads charId at indices 0 to 32, so the table needs at least as many entries as
        // character has (33).
        for (int n = 0; n < character.length; n++) {
            character[n] = (Button) findViewById(charId[n]);
        }
        Button change = (Button) findViewById(R.id.change);
        // Each letter button shares one handler, appendLetter, which reads the button's label at
        // click time, so toggled labels append the letter that is showing.
        for (int n = 0; n < character.length; n++) {
            character[n].setOnClickListener(this::appendLetter);
            character[n].setTypeface(urduFont, Typeface.BOLD);
        }

        findViewById(R.id.k_button).setOnClickListener(this::appendLetterFromKeypad);
        findViewById(R.id.btnArab).setOnClickListener(this::deleteLastLetter);
        // The change button flips between the two label sets by way of the defaultLettersShown
        // flag.
        change.setOnClickListener(v -> toggleLetterSet(v));
        // Sets the default labels so the toggle starts in the state defaultLettersShown=true
        // describes.
        resetLetterLabels();
        // Registering a null listener still makes the anchor view clickable, so it takes taps with
        // no action instead of letting them through to the views below.
        findViewById(R.id.sidebarAnchor).setOnClickListener(null);
    }

    /**
     * Writes the alternate labels to the same ten indices that resetLetterLabels writes. The other
     * 23 buttons keep one label in both sets.
     */
    private void setAlternateLetters() {
        character[4].setText("\u0691");
        character[5].setText("\u0679");
        character[11].setText("\u0622");
        character[13].setText("\u0688");
        character[21].setText("\u062B");
        character[23].setText("\u0698");
        character[24].setText("\u0636");
        character[25].setText("\u0634");
        character[26].setText("\u0638");
        character[28].setText("\u06BA");
    }

    private void resetLetterLabels() {
        character[4].setText("\u0631");
        character[5].setText("\u062A");
        character[11].setText("\u0627");
        character[13].setText("\u062F");
        character[21].setText("\u0686");
        character[23].setText("\u0632");
        character[24].setText("\u0635");
        character[25].setText("\u0633");
        character[26].setText("\u0637");
        character[28].setText("\u0646");
    }

    /**
     * True while the default labels show. toggleLetterSet flips it after relabelling.
     */
    private boolean defaultLettersShown = true;

    /**
     * Switches label sets. Example: from the default state, one tap shows the alternate labels and
     * a second tap restores the defaults.
     */
    private void toggleLetterSet(View v) {
        if (defaultLettersShown) {
            setAlternateLetters();
            defaultLettersShown = false;
        } else {
            resetLetterLabels();
            defaultLettersShown = true;
        }
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the soft keyboard and clears that
     * view's focus. On API 28 and up the content root's window token is used, and below that the
     * focused view's token.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                else imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            view.clearFocus();
        }
    }

    /**
     * Public and takes a View, the shape of a click handler. It only moves focus to the search
     * field.
     */
    public void getFocus(View v) {
        edtSearch.requestFocus();
    }

    private ActivityResultLauncher<Intent> speechLauncher;

    private void registerSpeechLauncher(){
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleSpeechResult);
    }

    /**
     * Set only by setSearchFocus on its keyboard-enabled path. handleBack reads it to decide
     * whether Back closes the search or shows the rate dialog.
     */
    private boolean searchVisible = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Any extras on the current intent switch to the home letter board on each resume.
        // onNewIntent stores a new intent with setIntent, so its extras are the ones checked here.
        if (getIntent().getExtras() != null) {
            launchMenuOption(0);
        }
        try {
            RatingDialog rating = new RatingDialog(this);
            // The prompt applies at every non-zero multiple of 10 words seen while the app is not
            // rated. Example: 20 seen and not rated qualifies, and 0 is excluded explicitly. The
            // first qualifying resume only builds the dialog, and later ones show the cached
            // dialog again if it is not showing.
            if (rating.getWordSeen() % 10 == 0 && rating.getWordSeen() != 0 && !rating.isRated()) {
                if (ratingPrompt == null)
                    ratingPrompt = rating.buildRatingDialog();
                else if (!ratingPrompt.isShowing())
                    ratingPrompt.show();
            }
        } catch (Exception e){}

        AdHelper.resumeBanner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Returns the highest id in the list, or 0 for null or empty. Example: ids 5, 17 and 9 give
     * 17. Comparator.comparingInt needs API 24 (N), so older devices use an explicit comparator
     * with the same order.
     */
    private int maxWordId(List<Word_u2u> words) {
        if (words != null && !words.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Collections.max(words, Comparator.comparingInt(w -> w.id)).id;
            else
                return Collections.max(words, (o1, o2) -> Integer.compare(o1.id, o2.id)).id;
        } else return 0;
    }

    // Maps Latin keyboard input to Urdu letters
    private String transliterateToUrdu(String text) {
        // The replacements run in sequence over the whole string. Each output is a non-ASCII
        // character, so later steps cannot match text an earlier step produced. Urdu text with no
        // Latin letters passes unchanged, uppercase B and Q have no entry and stay as typed, and
        // every % and apostrophe is removed.
        return text.replace("a", "ا")
                .replace("b", "ب")
                .replace("c", "چ")
                .replace("d", "د")
                .replace("e", "ع")
                .replace("f", "ف")
                .replace("g", "گ")
                .replace("h", "ھ")
                .replace("i", "ی")
                .replace("j", "ج")
                .replace("k", "ک")
                .replace("l", "ل")
                .replace("m", "م")
                .replace("n", "ن")
                .replace("o", "ہ")
                .replace("p", "پ")
                .replace("q", "ق")
                .replace("r", "ر")
                .replace("s", "س")
                .replace("t", "ت")
                .replace("u", "ئ")
                .replace("v", "ط")
                .replace("w", "و")
                .replace("x", "ش")
                .replace("y", "ے")
                .replace("z", "ز")
                .replace("A", "آ")
                .replace("C", "ث")
                .replace("D", "ث")
                .replace("E", "ع")
                .replace("G", "غ")
                .replace("F", "\u0656")
                .replace("H", "ح")
                .replace("I", "\u0670")
                .replace("J", "ض")
                .replace("K", "خ")
                .replace("L", "ل")
                .replace("M", "م")
                .replace("N", "ں")
                .replace("O", "ۃ")
                .replace("P", "پ")
                .replace("R", "ڑ")
                .replace("S", "ص")
                .replace("T", "ٹ")
                .replace("U", "ء")
                .replace("V", "ظ")
                .replace("W", "ؤ")
                .replace("X", "ژ")
                .replace("Y", "ۓ")
                .replace("Z", "ذ")
                .replace("%", "")
                .replace("'", "");
    }

    /**
     * Cached between resumes so the same rating dialog is reused rather than rebuilt.
     */
    private AlertDialog ratingPrompt;

    /**
     * Hides the ad frame only when isOpened and adsEnabled are both true. Example: (true, true)
     * gives GONE, while (true, false) and any false first argument give VISIBLE.
     */
    private void setAdVisible(boolean isOpened) {
        if (isOpened && AdHelper.adsEnabled)
            findViewById(R.id.ad_frame).setVisibility(View.GONE);
        else  findViewById(R.id.ad_frame).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause, and onResume resumes it after super.onResume.
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // db is still null when the activity ends before the background load assigned it, hence
        // the null check before closing.
        if (db != null && db.isOpen())
            db.close();
        AdHelper.destroyBanner();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getExtras() != null) {
            // Logs the "test" extra of the incoming intent for diagnosis.
            Log.i(">>>>", "in onNewIntent = " + intent.getExtras().getString("test"));
        }
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent the activity
        // was started with.
        this.setIntent(intent);
    }

    /**
     * Read by the scroll listener, which loads no more rows while it is true, and by
     * onResultItemClick, which picks a different row while it is true. Each new query sets it to
     * false.
     */
    private boolean searching = false;

    // Handles the back press
    public void handleBack() {
        showOnlyLayout(letterPanel);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END) || searchVisible) {
            // Close the open drawer or letter board
            AdHelper.showInterstitialEvery4(this);

            searchVisible = false;
            mDrawerLayout.closeDrawer(GravityCompat.END);
            findViewById(R.id.sidebarAnchor).setVisibility(View.GONE);

            // setAdVisible(false) always shows the frame, and adsEnabled is cleared after it, so
            // later keyboard events do not hide the ads.
            setAdVisible(false);
            AdHelper.adsEnabled = false;

        }  else {
            AdHelper.adsEnabled = true;

            rateDialog.show();
            setAdVisible(true);
            AdHelper.showInterstitialEvery4(this);
        }

    }

    /**
     * Does nothing until the first-run flag is cleared. If notifications are off at system level,
     * a non-cancelable explanation dialog leads to the permission request or Skip. Otherwise the
     * switch just mirrors the stored preference.
     */
    public void offerNotifications() {
        if (!preferences.getBoolean("AppStartKey", true)) {
            if (!AppUtils.isNotificationEnabled(this)) {
                AdHelper.adsEnabled = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog alertdialog = builder.setCancelable(false)
                        .setTitle("Word of the Day")
                        .setMessage("To get a 'Word of the Day' notifications, just tap 'Allow' in the next dialog, so you never miss out on building your daily vocabulary.")
                        .setPositiveButton(android.R.string.ok, this::onNotifyConfirmed)
                        .setNegativeButton("Skip", this::onNotifySkipped)
                        .show();
                sizeDialogWidth(alertdialog);
            }
            else refreshNotificationSwitch(false);
        }
    }

    /**
     * The permission request starts only after this dialog is dismissed, so the system prompt is
     * not shown on top of it.
     */
    private void onNotifyConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        //initiate requesting permission
        requestNotificationPermission();
    }

    private void onNotifySkipped(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Still disabled after Skip: the disable path runs with fromUser=0, so the switch turns off
        // with no toast.
        if (!AppUtils.isNotificationEnabled(this))
            setNotificationEnabled(true, 0);
    }

    /**
     * Asks for POST_NOTIFICATIONS through XXPermissions. If everything is granted, the "WOD_CID"
     * channel is created when missing. A partial grant is only logged. Both outcomes end in a
     * strict switch refresh.
     */
    private void requestNotificationPermission() {
        XXPermissions.with(context)
                .permission(Manifest.permission.POST_NOTIFICATIONS)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            Log.i(">>>>>", "Some permission granted, but some not");
                        } else if (!AppUtils.hasNotificationChannel(context, "WOD_CID"))
                            AppUtils.createNotificationChannel(context, "WOD_CID");

                        refreshNotificationSwitch(true);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never means the user chose not to be asked again, so only the app's
                        // permission settings page can change the answer.
                        if (never) {
                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                        } else {
                            // If notifications are still enabled at system level, disable is false
                            // and the enable path runs, with a time picker. Otherwise the switch
                            // is unchecked with no toast.
                            boolean alreadyEnabled = AppUtils.isNotificationEnabled(MainActivity.this);
                            setNotificationEnabled(!alreadyEnabled, 0);
                            refreshNotificationSwitch(true);
                        }
                    }
                });
    }

    /**
     * With strict=false the switch only mirrors the stored preference. With strict=true it is also
     * forced off when the channel is missing, or when both the preference and the system setting
     * are off. Example: preference on but no channel leaves it unchecked.
     */
    private void refreshNotificationSwitch(boolean strict) {
        if (switchCompat != null && menuSwitch != null){
            switchCompat.setChecked(preferences.isNotificationOn());

            if (strict) {
                // Example: preference off, system notifications on and the channel present give
                // isOff false, so the switch ends up checked even though it was just set from the
                // off preference.
                boolean isOff =  (preferences.isNotificationOn() == false && !AppUtils.isNotificationEnabled(this)) || !AppUtils.hasNotificationChannel(context, "WOD_CID");
                switchCompat.setChecked(!isOff);
            }
        }
    }

    /**
     * Applies urduFont to every top-level drawer item and to the items one submenu level below
     * them. Items without a submenu, or with an empty one, are skipped.
     */
    private void applyMenuFonts(NavigationView nav_view) {
        Menu mainMenu = nav_view.getMenu();
        for (int mMenuItemCtr = 0, mainMenuSize = mainMenu.size(); mMenuItemCtr < mainMenuSize; mMenuItemCtr++) {
            MenuItem mainMenuItem = mainMenu.getItem(mMenuItemCtr);
            applyMenuFont(mainMenuItem);

            // For applying a font to subMenu ...
            SubMenu subMenu = mainMenuItem.getSubMenu();
            if (subMenu == null || subMenu.size() <= 0) continue;

            for (int smCtr = 0, subMenuSize = subMenu.size(); smCtr < subMenuSize; smCtr++){
                MenuItem subMenuItem = subMenu.getItem(smCtr);
                applyMenuFont(subMenuItem);
            }
        }
    }

    private void applyMenuFont(MenuItem menuItem) {
        // The span covers the whole title, and SPAN_INCLUSIVE_INCLUSIVE extends it over text later
        // inserted at either end.
        SpannableString mNewTitle = new SpannableString(menuItem.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan(urduFont),
                0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(mNewTitle);
    }

    private void registerBackCallback() {
        // The callback is tied to this activity's lifecycle and is enabled from the start, so the
        // dispatcher hands it every Back press while the activity is started.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle back press
                handleBack();
            }
        });
    }

    /**
     * Wires scrolling, result taps, the text watcher, the mic and recent buttons and the drawer
     * item listener, then opens the drawer once at startup.
     */
    private void setupListeners() {
        // Taken once. It is the LinearLayoutManager set in initViews, which is why initViews must
        // run before this method.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager != null) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Loads when the last visible row is within 5 of the end. Example: 10 children
                    // visible from position 35 with 50 items gives 45 >= 45, so loadMoreResults
                    // runs. It runs here on the main thread, on each scroll event that meets the
                    // condition.
                    if (visibleItemCount > 0 && firstVisibleItem >= 0 && totalItemCount > 0
                            // start loading 5 items before the end
                            && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5) && !searching) {
                        loadMoreResults();
                    }
                }
            }
        });

        ItemClickSupport.attach(mRecyclerView).setOnItemClickListener(this::onResultItemClick);

        edtSearch.setOnClickListener(this::onSearchClicked);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //Cancel a search that has not run yet, and process a new one
                edtSearch.removeCallbacks(pendingSearch);
                // Posting moves the search to a later pass of the main loop, and keeping the
                // Runnable lets the next edit remove it. Several edits before it runs, such as a
                // setText followed by another change, end in one search.
                edtSearch.post(pendingSearch = () -> {
                    String text = s.toString();
                    searchQuery = transliterateToUrdu(text);
                    preferences.putString(eventKey, searchQuery);
                    // Every new query resets the paging flags and the paged cursor so both phases
                    // run again. The stored value is the transliterated text, not what the field
                    // shows.
                    completeDBSearch = noMorePagedRec = searching = false;
                    lastID = 0;
                    reloadResults();
                });
            }
        });
        // The mic button starts speech input. A picked suggestion is written into the field, so
        // the watcher runs the search.
        findViewById(R.id.mic_button).setOnClickListener(this::startVoiceSearch);
        findViewById(R.id.recent_button).setOnClickListener(this::onRecentClicked);
        navigationView.setNavigationItemSelectedListener(this);

        // Opens the drawer once, after every listener is in place.
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    /**
     * Positions outside words are ignored. Outside a search the tapped word opens. While
     * searching, row 0 clears the field and row n opens word n-1.
     */
    private void onResultItemClick(RecyclerView r, int position, View view) {
        if (position < 0 || position >= words.size()) {
            // Handle the case where the position is out of bounds
            return;
        } else {
            if (!searching) {
                openWordDetail(words.get(position));
            } else {
                if (position != 0) {
                    openWordDetail(words.get(Math.max(0, position - 1)));
                }
                else edtSearch.setText("");
            }
        }
        findViewById(R.id.sidebarAnchor).setVisibility(View.GONE);
    }

    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        // Note the inversion: checking the switch passes disable=false, which takes the enable
        // path. fromUser=1 lets the disable path show its toast.
        setNotificationEnabled(!isChecked, 1);
        // The preference is written after setNotificationEnabled, so anything that reads it during
        // that call still sees the old value.
        preferences.setNotificationOn(isChecked);
    }

    /**
     * Opens an email draft to the support address, with a subject made from the app_name string
     * and " Pro".
     */
    private void sendFeedbackEmail() {
        AppUtils.sendEmail(this, new String[]{"support@mail.example"},
                "About " + getResources().getString(R.string.app_name) + " Pro");
    }

    /**
     * Clearing the field fires the text watcher, which runs a search for the empty query and
     * resets paging.
     */
    private void onClearSearchClicked(View view) {
        edtSearch.setText("");
        showOnlyLayout(letterPanel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000, a missing "WOD_CID" channel passes disable=true, so the switch is
        // unchecked silently. A present channel takes the enable path.
        if (requestCode == 1000)
            setNotificationEnabled(!AppUtils.hasNotificationChannel(context, "WOD_CID"), 0);
    }

    private void onRecentClicked(View view) {
        showFavouriteList();
    }

    /**
     * Marks the item checked and runs the action for its id. Whatever the item, the drawer is
     * closed and true is returned so the selection is shown.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        item.setChecked(true);

        if (id == R.id.nav_home) launchMenuOption(0);

        else if (id == R.id.word_of_the_day) {
            // Id 0 means no word of the day is stored yet, and a stored id may no longer be in
            // the dictionary. Then a random word's id is saved and the word is reloaded by that
            // id. Later taps reuse the saved id.
            int wordOfDayId = preferences.getWordOfDayId(0);
            if (wordOfDayId == 0 || db.getWord(wordOfDayId) == null) {
                Word_u2u wotdItem = db.getRandomWord();
                if (wotdItem != null) {
                    preferences.setWordOfDayId(wotdItem.getId());
                    // The word is fetched again by its saved id, so the detail screen gets the
                    // stored record for that id.
                    wotdItem = db.getWord(wotdItem.getId());
                    if (wotdItem != null) {
                        openWordDetail(wotdItem);
                    }
                }
            } else openWordDetail(db.getWord(wordOfDayId));
        }

        else if(id == R.id.enToGov){
            startActivityWithAnimation(new Intent(context, EnGovMain.class));
        }

        else if(id == R.id.urToGov){
            startActivityWithAnimation(new Intent(context, UrduGovActivity.class));
        }

        else if(id == R.id.nav_trans_online){
            startActivityWithAnimation(new Intent(context, TxpMainActivity.class));
        }

        else if(id == R.id.nav_trans_offline){
            startActivityWithAnimation(new Intent(context, OffTransActivity.class));
        }

        else if(id == R.id.nav_dictation){
            startActivityWithAnimation(new Intent(context, DictationActivity.class));
        }
        else if (id == R.id.font_size_text) {
            showTextSizeDialog();
        } else if (id == R.id.nav_favourites) {
            launchMenuOption(2);
        } else if (id == R.id.nav_history) {
            launchMenuOption(1);
        } else if (id == R.id.nav_more_apps) {
            launchMenuOption(4);
        } else if (id == R.id.nav_share_app) {
            shareUsDialog.show();
        } else if (id == R.id.info) {
            sendFeedbackEmail();
        } else if (id == R.id.nav_liked) {
            launchMenuOption(5);
        } else if (id == R.id.app_rate) {
            launchMenuOption(3);
        } else if (id == R.id.app_share) {
            shareApp();
        } else if (id == R.id.nav_feedback) {
            rateDialog.show();
        }

        mDrawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Codes: 0 shows the letter board with an interstitial, 1 history, 2 favourites, 3 this app's
     * store page, 4 the publisher's store search, 5 a social page. Every code ends with
     * setAdVisible(false), which shows the ad frame.
     */
    private void launchMenuOption(int menu) {
        switch (menu) {
            case 0:
                showOnlyLayout(letterPanel);
                AdHelper.showInterstitialEvery4(this);
                break;
            case 1:
                showOnlyLayout(historyPanel);

                // showHistoryList switches back to the letter board when history is empty, so the
                // panel shown just before this may be replaced.
                showHistoryList();
                break;
            case 2:
                showOnlyLayout(favouritesPanel);

                showFavouriteList();
                break;
            case 3:
                // The market: scheme throws ActivityNotFoundException when no app handles it, and
                // the web address of the same page is the fallback.
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException anfe) {
                    storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(storeIntent);
                }

                break;
            case 4:
                Intent publisherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher"));
                try {
                    startActivity(publisherIntent);
                } catch (ActivityNotFoundException anfe) {
                    publisherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher"));
                    startActivity(publisherIntent);
                }
                break;
            case 5:
                try {
                    // The app intent is tried first; any exception when starting it falls back to
                    // the web intent.
                    startActivity(buildFacebookIntent(MainActivity.this, true));
                } catch (Exception e) {
                    startActivity(buildFacebookIntent(MainActivity.this, false));
                }
                break;
            default:
                break;
        }

        setAdVisible(false);
    }

    /**
     * Setting the picked text fires the watcher, which transliterates it and runs the search, then
     * the list dialog is closed.
     */
    private void onSpeechSuggestionPicked(ListView lv, Dialog myDialog, AdapterView<?> adapter, View view, int position, long id) {
        edtSearch.setText(lv.getItemAtPosition(position).toString());
        myDialog.dismiss();
    }

    /**
     * With useApp true, getPackageInfo throws when the named package is not installed, and the
     * catch returns the web intent. With useApp false, the web intent is returned directly.
     */
    private Intent buildFacebookIntent(Context context, boolean useApp) {
        try {
            if (useApp) {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            }  else return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SamplePage"));
        }catch (Exception e){
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SamplePage"));
        }
    }

    /**
     * Requests free-form recognition with the "ur-PK" language tag. On a device with no
     * recognizer, launch throws ActivityNotFoundException and a toast is shown.
     */
    private void startVoiceSearch(View v){
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ur-PK");
        try {
            speechLauncher.launch(speechRecognizerIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context, "Sorry! Your device doesn't support Speech to Text");
        }
    }

    /**
     * A cancelled result or missing data does nothing. If matches is null, the dialog still opens,
     * with an empty list and no click handler.
     */
    private void handleSpeechResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            final Dialog myDialog = new Dialog(context);
            myDialog.setTitle("Speeched Suggestion");
            myDialog.setContentView(R.layout.speech_result_layout);
            final ListView lv = (ListView) myDialog.findViewById(R.id.listView);
            if (matches != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, matches);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener((parent, view, position, id) ->
                        onSpeechSuggestionPicked(lv, myDialog, parent, view, position, id));
            }
            myDialog.show();
        }
    }

    /**
     * Appends the button's current label to the whole field text. setText fires the watcher, so
     * every letter tap runs a new search.
     */
    private void appendLetter(View v){
        String text = edtSearch.getText().toString();
        String letter = ((Button) v).getText().toString();
        text = text + letter;
        edtSearch.setText(text);
    }
    /**
     * Same steps as appendLetter, kept as a separate handler for the keypad button.
     */
    private void appendLetterFromKeypad(View v){
        String text = edtSearch.getText().toString();
        String letter = ((Button) v).getText().toString();
        text = text + letter;
        edtSearch.setText(text);
    }

    /**
     * Removes the last char value. An empty field is left alone, so the watcher does not fire.
     */
    private void deleteLastLetter(View v) {
        CharSequence query = edtSearch.getText().toString();
        int len = query.length();
        if (len > 0) {
            edtSearch.setText(query.subSequence(0, len - 1));
        }
    }

    /**
     * The transition is applied right after startActivity, and any exception from it is ignored so
     * the new screen still opens.
     */
    private void startActivityWithAnimation(Intent intentToOpen) {
        startActivity(intentToOpen);
        try {
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e){}
    }

    /**
     * The seek bar runs from 0 to 25. Each move stores the base size plus the offset and applies
     * it to the current adapter. Example: a base of 42 px with progress 10 stores and shows 52 px.
     */
    private void showTextSizeDialog() {
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View v = inflater.inflate(R.layout.canonical_custom, (ViewGroup) findViewById(R.id.root));
            TextView tv_cancel = (TextView) v.findViewById(R.id.Cancel);
            TextView tv_apply = (TextView) v.findViewById(R.id.Apply);
            SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);
            seekBar.incrementProgressBy(5);
            seekBar.setMax(25);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float temp_text_size = progress + textSize;
                    //Save
                    preferences.putFloat("url_textSize", temp_text_size);

                    if (mAdapter != null)
                        mAdapter.setTextSize(temp_text_size);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Cancel only closes the dialog. Sizes stored while the slider moved stay stored.
            tv_cancel.setOnClickListener(view -> dismissDialog(myDialog, view));
            tv_apply.setOnClickListener(view -> {
                if (mAdapter != null) {
                    mAdapter.setTextSize(textSize);
                }

                preferences.putFloat("url_textSize", textSize);
                myDialog.dismiss();
            });
            myDialog.setContentView(v);
            myDialog.show();
        }
    }

    /**
     * Runs one step of the phase not yet done. While the first phase runs, words holds only
     * first-phase rows, because paged rows are appended only after completeDBSearch is set. So
     * maxIdInResults is that phase's cursor. Example: ids up to 880 call searchWords(query, 880).
     */
    private void loadMoreResults() {
        if (!completeDBSearch) {
            try {
                // Taken before addAll so the range notice starts at the first new row. Example: 40
                // rows and 25 more give notifyItemRangeInserted(40, 25).
                int itStart = words.size();

                ArrayList<Word_u2u> moreWords =  db.searchWords(searchQuery,maxIdInResults());
                if(moreWords == null || moreWords.isEmpty()) {
                    // An empty or null batch ends the first phase. The next qualifying scroll goes
                    // to the paged phase, starting from lastID.
                    completeDBSearch = true;
                }
                else {
                    words.addAll(moreWords);

                    // Notify the adapter on the UI thread
                    mRecyclerView.post(() -> notifyResultsAdded(itStart, moreWords));
                }
            } catch (Exception e) {
                completeDBSearch = true;
            }
        } else if (!noMorePagedRec) {
            try {
                int itStart = words.size();

                // Each page starts after lastID, so together with the cursor update below, pages
                // follow each other in id order.
                pagedData = db.searchWordsPaged(searchQuery, lastID);

                if (pagedData == null || pagedData.isEmpty()) {
                    noMorePagedRec = true;
                }
                else {
                    // The cursor moves to this page's highest id, so the next call starts after it.
                    lastID = maxIdInPaged();
                    words.addAll(pagedData);

                    // Notify the adapter on the UI thread
                    int pageSize = pagedData.size();
                    mRecyclerView.post(() -> notifyPagedAdded(itStart, pageSize));
                }
            } catch (Exception e) {

                // Any failure ends paging for this query, and the current page buffer is emptied.
                noMorePagedRec = true;
                if (pagedData != null) {
                    pagedData.clear();
                }
            }
        }
    }

    /**
     * disable=false enables: it requests the permission, opens the time picker and checks the
     * switch. disable=true only unchecks the switch, and shows a toast only when fromUser is
     * non-zero. Calls with fromUser=0 come from code paths, not the user.
     */
    private void setNotificationEnabled(boolean disable, int fromUser){
       if (timePickerDialog != null && timePickerDialog.isAdded())
           timePickerDialog.dismiss();

       if(!disable){
           requestNotificationPermission();

           timePickerDialog = new TimePickerFragment();
           // A non-cancelable fragment cannot be dismissed with Back or an outside tap.
           timePickerDialog.setCancelable(false);
           timePickerDialog.show(getSupportFragmentManager(), "Time Picker");

           AppUtils.showToast(context,"Notification Enable");
        // Checking the switch here does not loop: the change listener calls this method only
        // through onNotificationToggled, and setting the same checked state again fires no change.
        if (switchCompat != null)
           switchCompat.setChecked(true);
   } else
         {
           if (switchCompat != null)
               switchCompat.setChecked(false);
           if(fromUser != 0)
               AppUtils.showToast(context,"Notification Disable");
         }
    }

    /**
     * The view argument is ignored; it is there so the method fits a click-listener lambda.
     */
    private static void dismissDialog(Dialog myDialog, View view) {
        myDialog.dismiss();
    }

    /**
     * Out-of-range positions are ignored. Otherwise a Word_u2u is built from the row's id, word
     * and description and opened.
     */
    private void onHistoryItemClick(ArrayList<DictModel> arrayList, RecyclerView recyclerView, int position, View view) {
        if (position < 0 || position >= arrayList.size()) {
            // Handle the case where the position is out of bounds
            return;
        } else {
            DictModel dictModel = arrayList.get(position);
            openWordDetail(new Word_u2u(dictModel.getId(),dictModel.getWord(),dictModel.getDescription()));
        }
    }

    /**
     * The database is opened before the delete. The row leaves the list only when
     * deleteHistoryWord, which is called with the word text, reports success. An emptied list
     * returns to the letter board with a toast.
     */
    private void deleteHistoryEntry(int position, ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, DialogInterface dialog, int which) {
        db.openDatabase();
        if (position >= 0 && position < arrayList.size()) {
            DictModel dictModel = arrayList.get(position);
            if (db.deleteHistoryWord(dictModel.getWord())) {
                arrayList.remove(position);
                mAdapter.notifyItemRemoved(position);
                if (arrayList.isEmpty())
                    showEmptyMessage("History list cleared!");
            }
        }
    }

    /**
     * An empty list only gives a toast. Otherwise the list and adapter are cleared only when the
     * database clear succeeds, and the letter board is shown.
     */
    private void clearHistory(ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, DialogInterface dialog, int which) {
        if (!arrayList.isEmpty()) {
            db.openDatabase();
            if (db.clearHistory()) {
                arrayList.clear();
                mAdapter.notifyDataSetChanged();
                showOnlyLayout(letterPanel);
                AppUtils.showToast(context, "History deleted!");
            } else AppUtils.showToast(context, "Failed to delete!");
        } else AppUtils.showToast(context, "No records found!");
    }

    /**
     * Clears history only after the user confirms; "no" closes the dialog and changes nothing.
     */
    private void confirmClearHistory(ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to delete the history list?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> clearHistory(arrayList, mAdapter, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Returns true at once, before the user answers. The delete runs later from the dialog's
     * positive button.
     */
    private boolean confirmDeleteEntry(ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, RecyclerView recyclerView, int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteHistoryEntry(position, arrayList, mAdapter, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show();
        return true;
    }

    /**
     * The stored record is reloaded by id and saved with favourite 0 when it is found. The row is
     * removed from the list and adapter even when the record is missing.
     */
    private void removeFavouriteEntry(int position, ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, DialogInterface dialog, int which) {
        db.openDatabase();
        if (position >= 0 && position < arrayList.size()) {
            // Retrieve the DictModel at the specified position
            DictModel dictModel = arrayList.get(position);

            // Retrieve the latest model
            DictModel latestDictModel = db.getDictModel(String.valueOf(dictModel.getId()));
            if (latestDictModel != null) {
                // Update the stored entry to set favourite to 0
                db.updateFavourite(String.valueOf(latestDictModel.getId()), latestDictModel.getWord(), latestDictModel.getDescription(), 0);
            }
            dictModel.setFavourite(0);
            AppUtils.showToast(context, "Removed from favourites");
            arrayList.remove(position);
            mAdapter.notifyItemRemoved(position);
            if (arrayList.isEmpty())
                showEmptyMessage("Favourite list cleared!");
        }
    }

    /**
     * Returns true at once; the removal runs only from the dialog's positive button.
     */
    private boolean confirmRemoveFavourite(ArrayList<DictModel> arrayList, DictModelAdapter mAdapter, RecyclerView recyclerView, int position, View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage("Do you want to delete this from favourite?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> removeFavouriteEntry(position, arrayList, mAdapter, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show();
        return true;
    }

    /**
     * Same steps as onHistoryItemClick, but for the favourites list.
     */
    private void onFavouriteItemClick(ArrayList<DictModel> arrayList, RecyclerView recyclerView, int position, View view) {
        if (position < 0 || position >= arrayList.size()) {
            // Handle the case where the position is out of bounds
            return;
        } else {
            DictModel dictModel = arrayList.get(position);
            openWordDetail(new Word_u2u(dictModel.getId(),dictModel.getWord(),dictModel.getDescription()));
        }
    }

    // this is search bar click event
    private void onSearchClicked(View v) {
        setSearchFocus(true);
    }

    /**
     * When AppUtils.isKeyboardEnabled is true, the keyboard is hidden and touch focus is off, so
     * typing comes from the letter board. focus decides the ad frame, the anchor and
     * searchVisible. Otherwise the field takes focus and accepts touch focus, and searchVisible is
     * left as it was.
     */
    private void setSearchFocus(boolean focus) {
        if (AppUtils.isKeyboardEnabled(context)) {
            hideKeyboard();
            edtSearch.setCursorVisible(true);
            edtSearch.setFocusable(true);
            edtSearch.setFocusableInTouchMode(false);
            if (focus) {
                setAdVisible(true);
                findViewById(R.id.sidebarAnchor).setVisibility(View.VISIBLE);
            } else {
                setAdVisible(false);
                findViewById(R.id.sidebarAnchor).setVisibility(View.GONE);
            }
            searchVisible = focus;
        } else {
            findViewById(R.id.sidebarAnchor).setVisibility(View.GONE);
            edtSearch.requestFocus();
            edtSearch.setCursorVisible(true);
            edtSearch.setFocusable(true);
            edtSearch.setFocusableInTouchMode(true);
        }
    }

    /**
     * The query is read on the main thread before the task starts, so the task searches for that
     * text even if searchQuery changes meanwhile. Each call gets its own executor, and
     * setupAdapter drops results whose query is no longer current.
     */
    private void reloadResults() {
        ExecutorService service = Executors.newSingleThreadExecutor();
        showOnlyLayout(letterPanel);
        progressBar.setVisibility(View.VISIBLE);
        String query = searchQuery;
        service.execute(() -> loadWordsInBackground(service, query));
   }

    private void notifyPagedAdded(int itStart, int pageSize) {
        // The page's size is taken when it is appended, since a later page replaces pagedData
        // before this posted notice runs.
        mAdapter.notifyItemRangeInserted(itStart, pageSize);
    }

    /**
     * Takes its count from the batch list, which the post keeps, so later batches do not change
     * it.
     */
    private void notifyResultsAdded(int itStart, List<Word_u2u> moreWords) {
        mAdapter.notifyItemRangeInserted(itStart, moreWords.size());
    }

    /**
     * Cursor for the first phase: the highest id among the rows shown, or 0 when there are none.
     */
    private int maxIdInResults() {
        return maxWordId(words);
    }

    /**
     * Cursor for the paged phase: the highest id in the last page, or 0 when there is none.
     */
    private int maxIdInPaged() {
        return maxWordId(pagedData);
    }

    /**
     * Shows the favourites panel, then loads favourites from the database into a new adapter with
     * tap and long-press handlers. An empty result returns to the letter board with a toast.
     */
    private void showFavouriteList() {
        AdHelper.showInterstitialEvery4(this);
        RecyclerView fav_recyclerView = (RecyclerView) findViewById(R.id.favouriteNews);
        TextView tvFavouriteInfo = (TextView) findViewById(R.id.tvFavouriteInfo);
        tvFavouriteInfo.setTypeface(urduFont);
        showOnlyLayout(favouritesPanel);

        fav_recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ArrayList<DictModel> arrayList = db.getFavourites();
        if (!arrayList.isEmpty()) {
            DictModelAdapter mAdapter = new DictModelAdapter(context, arrayList);
            fav_recyclerView.setAdapter(mAdapter);
            ItemClickSupport.attach(fav_recyclerView).setOnItemClickListener(
                    (recyclerView, position, v) -> onFavouriteItemClick(arrayList, recyclerView, position, v));
            ItemClickSupport.attach(fav_recyclerView).setOnItemLongClickListener((recyclerView, position, v)
                    -> confirmRemoveFavourite(arrayList, mAdapter, recyclerView, position, v));

        } else showEmptyMessage("No records found!");
    }

    private void showEmptyMessage(String message) {
        showOnlyLayout(letterPanel);
        AppUtils.showToast(context, message);
    }

    /**
     * The detail screen gets the id, the word and the equivalent text as the "id", "Word_u2u" and
     * "info" extras. The interstitial check runs after the screen has been started.
     */
    private void openWordDetail(Word_u2u word_u2u) {
        Intent intent = new Intent(context, WordDetail.class);
        intent.putExtra("id", word_u2u.getId());
        intent.putExtra("Word_u2u", word_u2u.getWord());
        intent.putExtra("info", word_u2u.getEqui_word());
        startActivityWithAnimation(intent);
        AdHelper.showInterstitialEvery4(this);
    }

    /**
     * The history panel is shown only when history has rows. The click, long-press and clear-all
     * handlers all act on this list and adapter, so removing a row updates both.
     */
    private void showHistoryList() {
        AdHelper.showInterstitialEvery4(this);
        RecyclerView mRcvHistory = (RecyclerView) findViewById(R.id.historyNews);
        TextView tvHistoryInfo = (TextView) findViewById(R.id.tvHistoryInfo);
        tvHistoryInfo.setTypeface(urduFont);
        mRcvHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ArrayList<DictModel> arrayList = db.getHistory();
        if (!arrayList.isEmpty()) {
            showOnlyLayout(historyPanel);
            DictModelAdapter mAdapter = new DictModelAdapter(context, arrayList);
            mRcvHistory.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            ItemClickSupport.attach(mRcvHistory).setOnItemClickListener(
                    (recyclerView, position, v) -> onHistoryItemClick(arrayList, recyclerView, position, v));
            ItemClickSupport.attach(mRcvHistory).setOnItemLongClickListener((recyclerView, position, v)
                    -> confirmDeleteEntry(arrayList, mAdapter, recyclerView, position, v));
            findViewById(R.id.delete_history).setOnClickListener(v ->
                    confirmClearHistory(arrayList, mAdapter, v));

        } else showEmptyMessage("No record found!");
    }

    // Hides the three content layouts and shows only the given one
    private void showOnlyLayout(View layout) {
        // All three panels are hidden before the requested one is shown, so passing one of the
        // three leaves exactly that panel visible.
        favouritesPanel.setVisibility(View.GONE);
        historyPanel.setVisibility(View.GONE);
        letterPanel.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the detail screen for one dictionary entry. onCreate reads the word id and texts from the
 * launching intent, loads the entry's JSON from the word database and wraps it in the inner entry
 * reader. It then builds an HTML string from the origin, meanings, subheadings, examples and
 * translations, and renders it in the HTML text view. loadExtraDetails appends further sections on
 * a worker thread and posts the finished string back to the main thread for a second render; the
 * htmlContent field is the buffer both stages share. Other methods handle favourites, a font size
 * kept in preferences, sharing, online speech through one reused MediaPlayer, the collapsing title
 * and closing the screen.
 */
package com.melrorio.urdtourddict;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.rating.RatingDialog;

import database.WordDatabase;
import com.melrorio.urdulgovdict.model.DictModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.NetworkChecker;
import com.melrorio.util.PreferenceStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Most methods touch view and settings fields that stay null until bindViews runs in onCreate, so
 * nothing that uses them may run before it.
 */
public class WordDetail extends AppCompatActivity {

    /**
     * Every section heading is the text placed between this opening pair and the closing pair
     * below, followed by a line break.
     */
    private final String openBoldTag = "<big><b>";
    private final String closeBoldTag = "</big></b>";
    private WordEntry entry;
    private WordDatabase database;
    /**
     * info holds the "info" extra. Its first character chooses its use: 'i' appends the rest as
     * raw HTML, 'm' makes getMeanings parse the rest as a JSON array, and shareClick drops that
     * character.
     */
    private String wordText, dictWord, info = "";
    /**
     * The HTML text view renders this buffer twice: once at the end of onCreate, and again after
     * the worker in loadExtraDetails has appended its sections.
     */
    private String htmlContent = "";
    /**
     * currentIcon and currentProgress remember the pair last passed to playAudio, so a new request
     * can restore that icon first.
     */
    private ImageView favIcon, speakIcon, currentIcon;
    private ProgressBar speakProgress, loadingBar, currentProgress;
    private TextView headingView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView headerView;
    /**
     * Comes from the "id" extra, which Bundle.getInt reads as 0 when absent. It is the database
     * key, and is passed as a string for the favourite calls.
     */
    private int wordId = 0;

    private HtmlTextView meaningView;
    private TextView collapsedTitle;
    private View toolbarView;
    private ScrollView scrollView;
    private MediaPlayer player;
    private PreferenceStore settings;
    /**
     * Set in bindViews. The font seek bar adds its progress to this value, and applyTextSize falls
     * back to it when no size is stored.
     */
    private float baseFontSize;

    /**
     * Only shows a toast. The favourite icon's working click listener is set in onCreate and calls
     * toggleFavourite.
     */
    public void FavClick(View v) {
        AppUtils.showToast(WordDetail.this, "Already Exist");
    }

    /**
     * Flips the stored favourite flag for the row. When the flag is above 0, it writes 0 back with
     * the row's own word and description. Otherwise it writes 1 with the word and description
     * passed in. The icon and toast then follow the new state.
     */
    private void toggleFavourite(String id, String word, String description) {
        database.openDatabase();
        DictModel data = database.getDictModel(id);
        if (data.getFavourite() > 0) {
            database.updateFavourite(id, data.getWord(), data.getDescription(), 0);
            favIcon.setImageResource(R.drawable.fav_outline);
            AppUtils.showToast(WordDetail.this, "Removed from favourites");
        } else {
            database.updateFavourite(id, word, description, 1);
            favIcon.setImageResource(R.drawable.fav_fill);
            AppUtils.showToast(WordDetail.this, "Added on favourites");
        }
    }

    /**
     * Reads the flag only and never writes, so it is safe to call just to sync the icon with the
     * database.
     */
    private void updateFavIcon(String id) {
        database.openDatabase();
        DictModel data = database.getDictModel(id);
        if (data.getFavourite() > 0) {
            favIcon.setImageResource(R.drawable.fav_fill);
        } else {
            favIcon.setImageResource(R.drawable.fav_outline);
        }
    }

    // =====================================================================
    //  Text size
    // =====================================================================

    public void SetTextSize(View v) {
        showFontSizeDialog();
    }

    /**
     * Each seek bar move stores a new size at once, so there is no confirm step. Cancel only
     * closes the dialog and keeps whatever was last stored. Reset stores the base size and closes.
     */
    private void showFontSizeDialog() {
        final Dialog dialog = new Dialog(WordDetail.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the dialog is never shown.
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.txt_custom_dialog, (ViewGroup) findViewById(R.id.cd));

        TextView dismiss = view.findViewById(R.id.cancel_btn);
        TextView reset = view.findViewById(R.id.reset_btn);
        SeekBar seekBar = view.findViewById(R.id.seekBar_urdu);
        // Raises the bar's progress by 5 before the listener is attached, so this starting value
        // stores nothing. The range then becomes 0 to 35.
        seekBar.incrementProgressBy(5);
        seekBar.setMax(35);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
                // For example, with a base of 14 and progress 10, the stored size is 24.
                float size = progress + baseFontSize;
                settings.putFloat("ur_ur_font", size);
                applyTextSize();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settings.putFloat("ur_ur_font", baseFontSize);
                applyTextSize();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Only the meaning view changes size. Because the unit is COMPLEX_UNIT_PX, the stored value is
     * used as raw pixels.
     */
    private void applyTextSize() {
        float size = settings.getFloat("ur_ur_font", baseFontSize);
        meaningView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Reached from the back handler and from backClick. Any exception from the transition call is
     * swallowed, so finish has already run either way.
     */
    public void closeScreen() {
        if (player != null) {
            player.release();
        }
        AdHelper.showInterstitialEvery4(this);
        finish();
        try {
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        } catch (Exception ignored) {
        }
    }

    private void registerBackHandler() {
        // The callback is created enabled, so back presses always go through closeScreen instead
        // of the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeScreen();
            }
        });
    }

    public void backClick(View v) {
        closeScreen();
    }

    /**
     * GONE, not INVISIBLE, lets the spinner and the icon take the same space in turn.
     */
    private void setLoading(ImageView icon, ProgressBar progress, boolean loading) {
        if (loading) {
            icon.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void applyElevation(View view, float elevation) {
        try {
            view.setElevation(elevation);
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs bindViews first, since every field set here is assigned there. Only the heading is set
     * bold.
     */
    public void applyTypeface() {
        Typeface urduFont = AppUtils.loadUrduFont(this);
        titleView.setTypeface(urduFont);
        subtitleView.setTypeface(urduFont);
        headerView.setTypeface(urduFont);
        headingView.setTypeface(urduFont, Typeface.BOLD);
        meaningView.setTypeface(urduFont);
        collapsedTitle.setTypeface(urduFont);
    }

    /**
     * Returns "" for a count of 0 or less. For example, 2 gives "&nbsp;&nbsp;".
     */
    public String nbspIndent(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("&nbsp;");
        }
        return sb.toString();
    }

    /**
     * Also creates the settings store, which applyTextSize reads, so applyTextSize must run after
     * this.
     */
    public void bindViews() {
        headingView = findViewById(R.id.header);
        titleView = findViewById(R.id.title_urdu);
        subtitleView = findViewById(R.id.subtitle);
        headerView = findViewById(R.id.header_info);
        meaningView = findViewById(R.id.meaning_urdu);
        collapsedTitle = findViewById(R.id.title_urdu_collapsed);
        toolbarView = findViewById(R.id.toolbar_layout);
        scrollView = findViewById(R.id.scroll_view);
        loadingBar = findViewById(R.id.progressBar);
        speakProgress = findViewById(R.id.loading_speak);
        speakIcon = findViewById(R.id.speak_btn);
        favIcon = findViewById(R.id.fav_btn);
        // The base size is the dialog text size for 15, minus 1.
        baseFontSize = AppUtils.getDialogTextSize(this, 15) - 1;
        settings = new PreferenceStore(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked before super.onCreate runs.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_detail);

        // Created once here. closeScreen and onDestroy release it, and playAudio resets and reuses
        // it for every request.
        player = new MediaPlayer();
        AdHelper.loadInterstitial(this);
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.ad_container));

        // Order matters: applyTypeface and applyTextSize use the views and settings bound here.
        bindViews();
        applyTypeface();
        applyTextSize();

        new RatingDialog(getApplicationContext()).incrementWordSeen();

        // Past 50 pixels of scroll, the collapsed title shows and the toolbar gains elevation 2.
        // At 50 or below, the large title returns with elevation 0. INVISIBLE keeps the hidden
        // title's space, so the layout does not jump. For example, scrollY 51 collapses and 50
        // expands.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() > 50) {
                    collapsedTitle.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.INVISIBLE);
                    applyElevation(toolbarView, 2f);
                } else {
                    collapsedTitle.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    applyElevation(toolbarView, 0f);
                }
            }
        });

        try {
            database = new WordDatabase(this);
        } catch (Exception ignored) {
        }

        Bundle extras = getIntent().getExtras();
        // All content building lives inside this block. Without extras, the screen shows empty
        // views and the favourite icon gets no listener.
        if (extras != null) {
            wordText = extras.getString("Word_u2u");
            wordId = extras.getInt("id");
            updateFavIcon(String.valueOf(wordId));

            database.openDatabase();
            // The dictionary form comes from the database row, not from the intent.
            dictWord = database.getWord(wordId).getWord();

            JSONObject jsonObject = database.getWordJson(wordId);
            info = extras.getString("info");
            entry = new WordEntry(jsonObject);

            titleView.setText(" " + wordText + " ");
            // The length counts the two padding spaces. Above 30 characters the size drops to 25
            // in setTextSize's default unit, sp.
            if (titleView.getText().length() > 30) {
                titleView.setTextSize(25.0f);
            }
            String subtext = database.getSubtitle(wordId);

            // With no subtitle, the header is the padded dictionary word. Otherwise it reads
            // "word۔ (subtitle)".
            if (subtext.isEmpty()) {
                subtext = " " + dictWord + " ";
                headerView.setText(subtext);
            } else {
                headerView.setText(dictWord + "۔ " + "(" + subtext + ")");
            }

            subtitleView.setText(entry.getHeading());
            String word = extras.getString("Word_u2u");
            collapsedTitle.setText(" " + word + " ");
            database.openDatabase();
            database.saveWordInfo(wordId, word, info);

            // The listener captures word and info, which toggleFavourite writes only when adding a
            // favourite.
            favIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleFavourite(String.valueOf(wordId), word, info);
                }
            });

            // Origin is a JSON array joined with arrows. For example, ["a","b","c"] becomes
            // "a&larr;b&larr;c<br><br>". A parse failure is logged and adds nothing.
            if (!entry.getOrigin().isEmpty()) {
                try {
                    JSONArray jArray = new JSONArray(entry.getOrigin());
                    int size = jArray.length();
                    if (size > 0) {
                        StringBuilder originBuilder = new StringBuilder().append(htmlContent);
                        for (int i = 0; i < size; i++) {
                            originBuilder.append(jArray.getString(i));
                            if (i < size - 1) {
                                originBuilder.append("&larr;");
                            }
                        }
                        htmlContent = originBuilder.append("<br>")
                                .append("<br>").toString();
                    }
                } catch (JSONException e) {
                    Log.e(">>>>", e.toString());
                }
            }

            // Only an 'i' prefix adds the rest of info here. An 'm' prefix is handled through
            // getMeanings below.
            if (!info.isEmpty() && info.charAt(0) == 'i') {
                htmlContent += info.substring(1);
                htmlContent += "<br>";
            }
            String meanings = entry.getMeanings();

            // The meanings heading appears only when getMeanings produced text, which needs an 'm'
            // prefix and a parseable array.
            if (!meanings.isEmpty()) {
                htmlContent += "<br>";
                htmlContent += openBoldTag + "معنی" + closeBoldTag + "<br>";
                htmlContent += meanings;
            }

            JSONArray mHeader, mExamples, mTranslations, blueArray;

            // Each of the four arrays is parsed leniently: a missing key or bad JSON leaves an
            // empty array, so the loops below skip it.
            mHeader = new JSONArray();
            try {
                mHeader = new JSONArray(entry.getSubheadings());
            } catch (Exception ignored) {
            }
            mExamples = new JSONArray();
            try {
                mExamples = new JSONArray(entry.getExamples());
            } catch (Exception ignored) {
            }
            mTranslations = new JSONArray();
            try {
                mTranslations = new JSONArray(entry.getTranslations());
            } catch (Exception ignored) {
            }
            blueArray = new JSONArray();
            try {
                blueArray = new JSONArray(entry.getBlueItems());
            } catch (Exception ignored) {
            }
            try {
                int headerSize = mHeader.length();
                // The builder starts from the current content. If a JSONException reaches the
                // outer catch, htmlContent keeps its earlier value and all subheading output is
                // dropped.
                StringBuilder itemsBuilder = new StringBuilder().append(htmlContent);

                // Each subheading is written as a bold line, followed by its items.
                for (int subH = 0; subH < headerSize; subH++) {
                    itemsBuilder.append("<br>");
                    itemsBuilder.append(openBoldTag);
                    itemsBuilder.append(mHeader.getString(subH));
                    itemsBuilder.append(closeBoldTag).append("<br>");

                    // With several subheadings, each index of blueArray, mExamples and
                    // mTranslations holds its own nested array for that subheading.
                    if (headerSize > 1) {
                        // Each item in this subheading's nested blue array becomes a blue line. If
                        // reading that nested array throws, for example because blueArray is
                        // shorter than the subheadings, the catch writes every example of this
                        // subheading in red and then its translations. A JSONException inside that
                        // fallback escapes to the outer catch.
                        if (blueArray.length() > 0) {
                            try {
                                JSONArray blueMeanings = new JSONArray(blueArray.get(subH).toString());
                                int blueMeaningCount = blueMeanings.length();

                                for (int i = 0; i < blueMeaningCount; i++) {
                                    try {
                                        itemsBuilder.append("<font color=\"#1976D2\" >")
                                                .append(fixQuotes(blueMeanings.getString(i)))
                                                .append("</font>").append("<br>");
                                    } catch (JSONException e) {
                                    }

                                }
                            } catch (JSONException e) {
                                JSONArray exampleMeanings = new JSONArray(mExamples.getString(subH));
                                int exampleIndex = 0;
                                for (; exampleIndex < exampleMeanings.length(); exampleIndex++) {
                                    itemsBuilder.append("<font color=\"#F44336\" >")
                                            .append(fixQuotes(exampleMeanings.getString(exampleIndex)))
                                            .append("</font> <br>");
                                }
                                try {
                                    JSONArray translationItems = new JSONArray(mTranslations.getString(subH));
                                    int translationCount = translationItems.length();
                                    for (int t = 0; t < translationCount; t++) {
                                        itemsBuilder.append(fixQuotes(translationItems.getString(t))).append("<br>");
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // Always writes this subheading's first example in red, followed by all of
                        // its translations. A missing index in mExamples or mTranslations throws
                        // and ends the whole loop through the outer catch.
                        JSONArray exampleArray = new JSONArray(mExamples.getString(subH));
                        if (exampleArray.length() > 0) {
                            itemsBuilder.append("<font color=\"#F44336\" >")
                                    .append(fixQuotes(exampleArray.getString(0)))
                                    .append("</font> <br>");
                            JSONArray mTranslation = new JSONArray(mTranslations.getString(subH));
                            for (int ix = 0; ix < mTranslation.length(); ix++) {
                                itemsBuilder.append(fixQuotes(mTranslation.getString(ix)))
                                        .append("<br>");
                            }
                        }
                    } else {
                        // With one subheading, the arrays are flat. Blue items come first, then
                        // each example is paired with the translation at the same index; a missing
                        // translation is skipped. For example, examples ["x","y"] and translations
                        // ["tx"] give x, tx, y.
                        for (int i = 0; i < blueArray.length(); i++) {
                            itemsBuilder.append("<font color=\"#1976D2\" >").append(fixQuotes(blueArray.getString(i))).append("</font> <br>");
                        }
                        for (int j = 0; j < mExamples.length(); j++) {
                            itemsBuilder.append("<font color=\"#F44336\" >").append(fixQuotes(mExamples.getString(j))).append("</font>").append("<br>");
                            try {
                                itemsBuilder.append(fixQuotes(mTranslations.getString(j).trim())).append("<br>");
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

                htmlContent = itemsBuilder.toString();
            } catch (JSONException ignored) {
            }

            // This first render shows the content while loadExtraDetails is still working.
            htmlContent += "<br>";
            meaningView.setHtml(htmlContent);
            loadExtraDetails();
        }

        // Registered outside the extras block, so back works even when no extras arrived.
        registerBackHandler();
    }

    /**
     * Shows the spinner, then a worker appends sections in a fixed order: synonyms, idioms,
     * verses, notes, compounds, antonyms, phrases and English words. The database formats notes,
     * compounds, antonyms, phrases and English words. Each heading is added only when its text is
     * non-empty.
     */
    private void loadExtraDetails() {
        // onDestroy clears the field while the worker may still run, so the worker reads its own.
        final WordEntry entry = this.entry;
        // A new single-thread executor is made on each call, and the posted main-thread runnable
        // shuts it down once the task has finished.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        loadingBar.setVisibility(View.VISIBLE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String synonyms = entry.getSynonyms();
                if (!synonyms.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "مترادف الفاط" + closeBoldTag + "<br>";
                    htmlContent += synonyms;
                }
                String idioms = entry.getIdioms();
                if (!idioms.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "محاورے" + closeBoldTag + "<br>";
                    htmlContent += idioms;
                }

                String verses = entry.getVerses();
                if (!verses.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "اشعار" + closeBoldTag + "<br>";
                    htmlContent += verses;
                }

                String notes = database.formatNotes(entry.getNotes());
                if (!notes.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "نوٹ" + closeBoldTag + "<br>";
                    htmlContent += notes + "<br>";
                }

                String compounds = database.formatCompounds(entry.getCompounds());
                if (!compounds.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "مرکبات" + closeBoldTag + "<br>";
                    htmlContent += compounds + "<br>";
                }

                String antonyms = database.formatAntonyms(entry.getAntonyms());
                if (!antonyms.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "متضادالفاظ" + closeBoldTag + "<br>";
                    htmlContent += antonyms + "<br>";
                }

                String phrases = database.formatPhrases(entry.getPhrases());
                if (!phrases.isEmpty()) {
                    htmlContent += "<br>" + openBoldTag + "روزمرہ" + closeBoldTag + "<br>";
                    htmlContent += phrases + "<br>";
                }

                String englishWords = database.formatEnglishWords(entry.getEnglishWords());
                if (!englishWords.isEmpty()) {
                    // The English words are wrapped in one bold span that opens after the
                    // heading's break.
                    htmlContent += "<br>" + openBoldTag + "انگریزی الفاظ" + closeBoldTag + "<br><b>";
                    htmlContent += englishWords + "</b><br>";
                }

                // The spinner and the HTML view are touched only on the main thread, after all
                // sections have been appended.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        meaningView.setHtml(htmlContent);
                        executor.shutdown();
                    }
                });
            }
        });
    }

    /**
     * Every "|" becomes a double quote. For example, a|b| becomes a"b".
     */
    private String fixQuotes(String input) {
        return input.replace("|", "\"");
    }

    @Override
    protected void onDestroy() {
        // The worker keeps its own copy of the entry, so clearing the field here does not affect
        // an extra-details load still running.
        entry = null;
        // closeScreen releases the player too, but the system may destroy the screen without it.
        player.release();
        // Closes the database opened by the earlier openDatabase calls.
        database.close();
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

    /**
     * The title is info without its first character; empty info throws and gives "". The header
     * reads "word (dictWord) subtitle۔" on one line. The body is the meaning view's text when that
     * view is not null, otherwise the first element of info parsed as an array. A parse failure
     * keeps the title. A fixed trailer line is appended before the share sheet opens.
     */
    public void shareClick(View v) {
        String subText = database.getSubtitle(wordId);

        String title;
        try {
            title = info.substring(1);
        } catch (Exception e) {
            Log.e(">>>>", e.toString());
            title = "";
        }

        final String header = wordText + " (" + dictWord + ") " + subText + "۔" +
                "\n";
        final String shareInfo = title;
        // Handler() binds to the looper of the calling thread, here the main thread of the click,
        // so the text is read after the current event completes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String shareText = shareInfo;
                try {
                    shareText = meaningView != null ?
                            meaningView.getText().toString() :
                            new JSONArray(shareInfo).getString(0);
                } catch (Exception ignored) {
                }
                String finalText = header + shareText + "\n\nMore : https://app.example/more";
                AppUtils.shareText(WordDetail.this, "Urdu Lughat", finalText);
            }
        });
    }

    /**
     * Speech needs a network connection. The URL is built for the word text with the ur-PK
     * language tag.
     */
    public void speechClick(View v) {
        if (new NetworkChecker(WordDetail.this).hasInternetConnection()) {
            String url = AppUtils.buildTtsUrl(wordText, "ur-PK");
            playAudio(url, speakIcon, speakProgress);
        } else {
            AppUtils.showToast(WordDetail.this, "No Internet Connection");
        }
    }

    /**
     * Restores the previous request's icon, then shows this pair's spinner. prepareAsync returns
     * at once, and the listeners set just after it hide the spinner when preparation succeeds or
     * fails. On success playback starts. Returning false from onError lets the player go on to its
     * completion handling.
     */
    private void playAudio(String url, final ImageView icon, final ProgressBar progress) {
        try {
            if (currentIcon != null && currentProgress != null) {
                setLoading(currentIcon, currentProgress, false);
            }

            setLoading(icon, progress, true);

            // reset returns the reused player to the idle state, which setDataSource requires.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setLoading(icon, progress, false);
                    mp.start();
                }
            });

            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setLoading(icon, progress, false);
                    return false;
                }
            });
        } catch (Exception e) {
            setLoading(icon, progress, false);
        }
        // The pair is remembered even after a failure, so the next request restores it.
        currentIcon = icon;
        currentProgress = progress;
    }

    //Class for word detail entry
    private class WordEntry {
        /**
         * This is an inner class, so getMeanings can read the activity's info field and call
         * nbspIndent and fixQuotes.
         */
        final JSONObject json;

        WordEntry(JSONObject json) {
            this.json = json;
        }

        /**
         * getString also returns non-string values converted to text. Only a missing key falls
         * back to "".
         */
        private String optText(String key) {
            String text = "";
            try {
                text = json.getString(key);
            } catch (JSONException ignored) {
            }
            return text;
        }

        /**
         * The plain getters return the raw string stored under one key. onCreate parses origin,
         * subheadings, examples, translations and blue items as JSON arrays itself.
         */
        String getOrigin() {
            return optText("2");
        }

        /**
         * Reads the activity's info, not the JSON. Each item is indented by two spaces, coloured
         * red and ends with "۔". For example, m["a"] gives two nbsp, then a red "a۔", then a
         * break.
         */
        String getMeanings() {
            StringBuilder sb = new StringBuilder();
            try {
                if (!info.isEmpty() && info.charAt(0) == 'm') {
                    // Content starts from index 1
                    JSONArray mJSONArray = new JSONArray(info.substring(1));
                    int count = mJSONArray.length();

                    for (int i = 0; i < count; i++) {
                        sb.append(nbspIndent(2));
                        sb.append("<font color=\"#F44336\" >").append(fixQuotes(mJSONArray.get(i).toString())).append("۔" + "</font><br>");
                    }
                }
            } catch (JSONException ignored) {
            }
            return sb.toString();
        }

        String getAntonyms() {
            return optText("11");
        }

        String getCompounds() {
            return optText("10");
        }

        String getPhrases() {
            return optText("7");
        }

        String getEnglishWords() {
            return optText("8");
        }

        String getTranslations() {
            return optText("6");
        }

        String getBlueItems() {
            return optText("3");
        }

        /**
         * Each item under key "u7" becomes an indented red line. A missing key or a non-array
         * value gives "".
         */
        String getIdioms() {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray mJSONArray = new JSONArray(json.getString("u7"));
                int count = mJSONArray.length();
                for (int i = 0; i < count; i++) {
                    sb.append(nbspIndent(2));
                    sb.append("<font color=\"#F44336\" >")
                            .append(fixQuotes(mJSONArray.get(i).toString())).append("</font>")
                            .append("<br>");
                }
            } catch (JSONException ignored) {
            }
            return sb.toString();
        }

        String getHeading() {
            return optText("0");
        }

        /**
         * Each item under key "a" becomes a centered, coloured line. A missing key or a non-array
         * value gives "".
         */
        String getVerses() {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray mJSONArray = new JSONArray(json.getString("a"));
                int count = mJSONArray.length();

                for (int i = 0; i < count; i++) {
                    sb.append("<center><font color=\"#4527A0\">")
                            .append(fixQuotes(mJSONArray.get(i).toString()))
                            .append("</font></center><br>");
                }
            } catch (JSONException ignored) {
            }
            return sb.toString();
        }

        String getNotes() {
            return optText("9");
        }

        /**
         * Items under key "s" are joined with "۔" after each and no line breaks. For example,
         * ["x","y"] gives "x۔y۔".
         */
        String getSynonyms() {
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray mJSONArray = new JSONArray(json.getString("s"));
                int count = mJSONArray.length();

                for (int i = 0; i < count; i++) {
                    sb.append(fixQuotes(mJSONArray.get(i).toString())).append("۔");
                }
            } catch (JSONException ignored) {
            }
            return sb.toString();
        }

        public String getExamples() {
            return optText("5");
        }

        String getSubheadings() {
            return optText("4");
        }
    }
}

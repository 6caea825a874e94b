/*
 * Runs the main translation screen: text typed, spoken, shared in or read from an image by ML Kit
 * text recognition goes into the input field, and each edit is posted to the TranslatorModel view
 * model, whose translatedText result fills the output view. The source and target language codes
 * live in four fields that are written to PreferenceStore whenever the languages are picked or
 * swapped, so onCreate and swapLanguages can read them back. Images pass through one shared temp
 * file and CropActivity before recognition. The result launchers must be registered in onCreate
 * before any incoming intent is handled, and showOnlyView relies on the menu built by
 * onCreateOptionsMenu.
 */
package com.melrorio.translatoroff;

import android.Manifest;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.melrorio.translatoroff.cropper.mProvider;
import com.melrorio.translatoroff.model.LangUtils;
import com.melrorio.translatoroff.model.Language;
import com.melrorio.translatoroff.model.TranslatorModel;
import com.melrorio.util.AdHelper;
import com.melrorio.util.AppUtils;
import com.melrorio.util.NetworkChecker;
import com.melrorio.util.PreferenceStore;

import adapters.LangAdapter;
import database.RecordsDb;
import dialog.LangDialog;
import langdata.LangCodes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OffTransActivity extends AppCompatActivity
{
    /**
     * Locale-style code such as "en-US", used for speech recognition and for the input
     * text-to-speech URL. sourceCode holds the plain translation code such as "en".
     */
    private String sourceMicCode;
    /**
     * Locale-style code for the target side, used when the output text is spoken.
     */
    private String targetMicCode;
    private String sourceCode;
    private String targetCode;
    private TranslatorModel translatorModel;
    private LangAdapter languageAdapter;
    private EditText inputText;
    private TextView outputText;
    private TextView sourceLangView;
    private TextView targetLangView;
    private TextView sourceLangName;
    private TextView targetLangName;
    private LinearLayout translateLayout;
    private ListView sourceList;
    private ListView targetList;
    private Context context;
    private PreferenceStore prefs;
    /**
     * Codes of the models the view model reports as downloaded. buildLanguageList reads it, so it
     * must be set before that call.
     */
    private List<String> downloadedCodes;
    /**
     * Null until onCreateOptionsMenu runs; showOnlyView reads it.
     */
    private Menu optionsMenu;
    /**
     * Decides what a granted storage permission continues into: handling the launch intent when
     * true, opening the image picker when false.
     */
    private boolean launchedFromIntent = false;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    private ActivityResultLauncher<Intent> speechLauncher;
    private ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Single scratch file reused for every picked or captured image; each new image overwrites it.
     */
    private File tempImageFile;
    private MediaPlayer mediaPlayer;
    /**
     * The play icon and spinner of the last playSpeech call, kept so the next call can restore
     * them before starting.
     */
    private ImageView playIcon;
    private ProgressBar playProgress;
    /**
     * Set by one back press and cleared by a delayed task five seconds later; a back press while
     * it is set finishes the activity.
     */
    private boolean exitPending = false;
    private LangDialog languageDialog;

    /**
     * True only when the launch intent carries both an action and a MIME type, e.g. ACTION_SEND
     * with "text/plain".
     */
    private boolean hasIntentData()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        return action != null && type != null;
    }

    /**
     * Builds "label:\ninput\nlabel:\noutput" for sharing, or returns "" when either text has two
     * characters or fewer or the output still shows the not_found placeholder. With input "hi"
     * (length 2) the result is "", which both share buttons treat as nothing to share.
     */
    private String buildShareText()
    {
        String input = inputText.getText().toString();
        String output = outputText.getText().toString();
        if (input.length() > 2 && !output.equals(getResources().getString(R.string.not_found)) && output.length() > 2) {
            // The labels come from the visible views with the dropdown arrow removed, so they
            // match what the user sees.
            String src = getLanguageLabel(sourceLangView);
            String tar = getLanguageLabel(targetLangView);
            return src + ":\n" + input + "\n" + tar + ":\n" + output;
        }
        return "";
    }

    private void copyToClipboard(String text)
    {
        // A null clipboard service skips both the copy and the toast.
        ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("TextCopied", text);
        if (cb != null) {
            cb.setPrimaryClip(clip);
            AppUtils.showToast(context, "Text Copied");
        }
    }

    /**
     * Moves the current output into the input and exchanges the two languages. Setting the input
     * text fires the text watcher, which posts the new text to the view model for translation in
     * the new direction.
     */
    private void swapLanguages()
    {
        if (outputText.getText() != null) {
            inputText.setText(outputText.getText().toString());
        }
        resetTextView(outputText);
        // The label views are read crosswise, so the old target label becomes the new source
        // label.
        String src = getLanguageLabel(targetLangView);
        String tar = getLanguageLabel(sourceLangView);
        updateLanguageNames(src, tar);
        // The stored source values go into the target fields and the stored target values into the
        // source fields. This works because prefs hold the current choice: with stored src "en"
        // and tar "ur", sourceCode becomes "ur" and targetCode "en", and savePrefs then writes the
        // swapped pair back.
        targetMicCode = prefs.getString("src_mic_code", "en-US");
        sourceMicCode = prefs.getString("tar_mic_code", "ur-PK");
        targetCode = prefs.getString("src_code", "en");
        sourceCode = prefs.getString("tar_code", "ur");
        savePrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
        // The view model gets the new pair so later translations use it.
        translatorModel.sourceLang.setValue(new Language(sourceCode));
        translatorModel.targetLang.setValue(new Language(targetCode));
    }

    /**
     * Stores the current pair of texts with their language labels in the records database. Both
     * texts must be longer than four characters; an insert id above zero counts as success.
     */
    private void saveTranslationToDb()
    {
        String in = inputText.getText().toString();
        String out = outputText.getText().toString();
        String src = getLanguageLabel(sourceLangView);
        String tar = getLanguageLabel(targetLangView);
        if (in.length() > 4 && out.length() > 4) {
            // The database is opened and closed around this single insert.
            RecordsDb db = new RecordsDb(this);
            db.open();
            long id = db.insert(src, tar, in, out);
            db.close();
            if (id > 0L) {
                AppUtils.showToast(this, "Text successfully saved");
            } else {
                AppUtils.showToast(this, "Text Save failed");
            }
        } else {
            AppUtils.showToast(this, "Text short or not found");
        }
    }

    /**
     * Asks for image-read access in a form that depends on the API level, then continues with the
     * incoming intent or the picker according to launchedFromIntent. From S_V2 upward the
     * XXPermissions library requests READ_MEDIA_IMAGES; from M it uses Dexter with the two
     * external-storage permissions; below M no runtime request is made.
     */
    private void requestStoragePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            XXPermissions.with(this).permission(Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback()
            {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted)
                {
                    if (allGranted) {
                        if (launchedFromIntent) {
                            handleIncomingIntent();
                        } else {
                            launchImagePicker();
                        }
                    } else {
                        Log.i(">>>", "Not Granted");
                    }
                }

                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain)
                {
                    // When the user chose not to be asked again, XXPermissions opens the
                    // permission settings page instead.
                    if (!doNotAskAgain) {
                        Log.i(">>>", "Failed to obtain permissions");
                    } else {
                        Log.i(">>>", "Please manually grant permissions");
                        XXPermissions.startPermissionActivity(OffTransActivity.this, permissions);
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener()
            {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report)
                {
                    if (report.areAllPermissionsGranted()) {
                        if (launchedFromIntent) {
                            handleIncomingIntent();
                        } else {
                            launchImagePicker();
                        }
                    } else if (report.isAnyPermissionPermanentlyDenied()) {
                        AppUtils.showToast(getApplicationContext(), "Allow permissions then try");
                        // A permanent denial offers the settings page. settingsLauncher re-runs
                        // this request when settings returns.
                        showPermissionSettingsDialog();
                    } else {
                        AppUtils.showToast(getApplicationContext(), "You don't have SdCard Permission");
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
                {
                    // Continues the request without showing a rationale of its own.
                    token.continuePermissionRequest();
                }
            }).check();
        } else if (launchedFromIntent) {
            handleIncomingIntent();
        } else {
            launchImagePicker();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
     * Neither stream is closed here; the caller owns both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        while (true) {
            int len = in.read(buffer);
            if (len == -1) {
                break;
            }
            out.write(buffer, 0, len);
        }
    }

    /**
     * Puts the not_found placeholder into the view; buildShareText uses that placeholder to
     * recognise an empty result.
     */
    private void resetTextView(TextView tv)
    {
        tv.setText(this.getResources().getString(R.string.not_found));
    }

    private void filterLanguages(String query)
    {
        // Filtering goes to the single adapter shared by both language lists.
        languageAdapter.filter(query);
    }

    /**
     * Routes the launch intent: images from PICK, EDIT, VIEW or SEND go to CropActivity through
     * cropLauncher, so that launcher must already be registered; text is loaded into the input
     * field, which starts a translation through the text watcher.
     */
    private void handleIncomingIntent()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (action == null || type == null) {
            return;
        }
        switch (action)
        {
            case Intent.ACTION_PICK:
            case Intent.ACTION_EDIT:
            case Intent.ACTION_VIEW:
                // For these actions the content is the intent's data Uri; for ACTION_SEND it is
                // EXTRA_STREAM or EXTRA_TEXT.
                if (type.startsWith("image/")) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        Intent crop = new Intent(this, CropActivity.class);
                        // isStart is true when an outside Uri is passed as the path;
                        // launchCropWithTempFile passes false with a local file path.
                        crop.putExtra("isStart", true);
                        crop.putExtra("image_path", uri.toString());
                        cropLauncher.launch(crop);
                    }
                } else if (type.startsWith("text/")) {
                    Uri uri = intent.getData();
                    StringBuilder builder = new StringBuilder();
                    // Each line read gets a '\n' appended, so the text ends with a newline. A null
                    // Uri fails inside openTextStream and lands in the catch below.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(openTextStream(uri)))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append('\n');
                        }
                    } catch (Exception e) {
                        // A missing or unreadable Uri leaves the input as it was.
                        AppUtils.showToast(this, "Text not readable");
                        // This break leaves the switch, so the input is not replaced with partial
                        // text.
                        break;
                    }
                    inputText.setText(builder.toString());
                }
                break;
            case Intent.ACTION_MAIN:
                Log.i("MainApp", " Main....");
                break;
            case Intent.ACTION_SEND:
                if (type.startsWith("text/")) {
                    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (text != null) {
                        inputText.setText(text);
                    }
                } else if (type.startsWith("image/")) {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        Intent crop = new Intent(this, CropActivity.class);
                        crop.putExtra("isStart", true);
                        crop.putExtra("image_path", uri.toString());
                        cropLauncher.launch(crop);
                    }
                }
        }
    }

    /**
     * Opens a text Uri: file Uris are read straight from disk after a path check, and any other
     * scheme goes through the ContentResolver. Failures surface as IOException subclasses for the
     * caller's catch.
     */
    private InputStream openTextStream(Uri uri) throws IOException
    {
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path == null) {
                throw new FileNotFoundException();
            }
            // Canonical paths resolve ".." segments and symbolic links, so the prefix check below
            // compares real locations.
            File file = new File(path).getCanonicalFile();
            File dataDir = new File(getApplicationInfo().dataDir).getCanonicalFile();
            // Appending the separator makes this a directory match, not a plain prefix match. With
            // dataDir "/data/user/0/com.melrorio.translatoroff", a file under
            // "/data/user/0/com.melrorio.translatoroff2/" is allowed, and anything under
            // "/data/user/0/com.melrorio.translatoroff/" is refused.
            if (file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                throw new FileNotFoundException(path);
            }
            return new FileInputStream(file);
        }
        // The resolver can return null; that case is turned into FileNotFoundException.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    private boolean isLanguageListVisible()
    {
        // Looks the lists up by id each time rather than through the sourceList and targetList
        // fields.
        return findViewById(R.id.sourceList).getVisibility() == View.VISIBLE || findViewById(R.id.targetList).getVisibility() == View.VISIBLE;
    }

    private String resolveFilePath(Uri uri, Context context)
    {
        // Queries the "_data" column of the first row; when the resolver returns no cursor, the
        // Uri's own path is used instead.
        String[] projection = {"_data"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path;
        if (cursor != null) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(projection[0]));
            cursor.close();
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Applies a pick from either language list: returns to the translation view, clears the
     * output, pushes both languages into the view model, refreshes the labels with display names
     * and saves all four codes. The caller sets the chosen code fields first.
     */
    private void applyLanguageChange()
    {
        showOnlyView(translateLayout);
        resetTextView(outputText);
        final Language source = new Language(sourceCode);
        Language target = new Language(targetCode);
        translatorModel.sourceLang.setValue(source);
        translatorModel.targetLang.setValue(target);
        updateLanguageNames(source.getDisplayName(), target.getDisplayName());
        savePrefs(sourceMicCode, targetMicCode, sourceCode, targetCode);
    }

    /**
     * Hides the two lists and the translation layout, then shows the one passed in. The menu then
     * shows search while a list is open and records otherwise, and the title goes back to
     * "Translator" when no list is showing.
     */
    private void showOnlyView(View visibleView)
    {
        sourceList.setVisibility(View.GONE);
        targetList.setVisibility(View.GONE);
        translateLayout.setVisibility(View.GONE);
        visibleView.setVisibility(View.VISIBLE);
        if (isLanguageListVisible()) {
            optionsMenu.findItem(R.id.action_search).setVisible(true);
            optionsMenu.findItem(R.id.action_records).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.action_search).setVisible(false);
            optionsMenu.findItem(R.id.action_records).setVisible(true);
            setToolbarTitle("Translator");
        }
    }

    /**
     * Wires every button on the translation screen. The btnCopy button saves the pair to the
     * records database through saveTranslationToDb.
     */
    private void resolveViewClicks()
    {
        findViewById(R.id.delInputText).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inputText.setText("");
            }
        });
        findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveTranslationToDb();
            }
        });
        findViewById(R.id.btnMic).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSpeechRecognition();
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String text = buildShareText();
                if (!text.isEmpty()) {
                    copyToClipboard(text + "\nGenerated by : https://translator.example/app");
                } else {
                    AppUtils.showToast(context, "Text short or not found");
                }
            }
        });
        findViewById(R.id.btnShareUsing).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String text = buildShareText();
                if (!text.isEmpty()) {
                    AppUtils.shareText(context, "Urdu Lughat", text + "\nGenerated by : https://translator.example/app");
                } else {
                    AppUtils.showToast(context, "Text short or not found");
                }
            }
        });
        // Marks this as a user-started capture so a granted permission opens the picker instead of
        // re-reading the launch intent.
        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchedFromIntent = false;
                requestStoragePermission();
            }
        });
        findViewById(R.id.btnSpeechToSpeech).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(context, TalkingActivity.class));
                try {
                    // Exceptions from the transition call are swallowed so the new screen still
                    // opens.
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                } catch (Exception ignored) {
                }
            }
        });
        findViewById(R.id.btnPlayInput).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Speech is fetched from a URL, so a connection is required first.
                if (new NetworkChecker(context).hasInternetConnection()) {
                    ImageView playInput = findViewById(R.id.btnPlayInput);
                    ProgressBar inputProgress = findViewById(R.id.inputProgress);
                    String text = inputText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        // The input is spoken with sourceMicCode and the output below with
                        // targetMicCode.
                        playSpeech(AppUtils.buildTtsUrl(text, sourceMicCode), playInput, inputProgress);
                    } else {
                        AppUtils.showToast(context, "No Text Found");
                    }
                } else {
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        });
        findViewById(R.id.btnPlayOutput).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (new NetworkChecker(context).hasInternetConnection()) {
                    ImageView playOutput = findViewById(R.id.btnPlayOutput);
                    ProgressBar outputProgress = findViewById(R.id.outputProgress);
                    String text = outputText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        playSpeech(AppUtils.buildTtsUrl(text, targetMicCode), playOutput, outputProgress);
                    } else {
                        AppUtils.showToast(context, "No Text Found");
                    }
                } else {
                    AppUtils.showToast(context, "No Internet Connection");
                }
            }
        });
        findViewById(R.id.btnTranslate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The placeholder shows until the view model's translatedText observer writes the
                // result.
                resetTextView(outputText);
                translatorModel.sourceText.postValue(inputText.getText().toString());
            }
        });
    }

    /**
     * Clickable label views get the dropdown arrow; the plain name views do not. getLanguageLabel
     * strips the arrow back off.
     */
    private void updateLanguageNames(String src, String tar)
    {
        sourceLangView.setText(appendArrow(src));
        targetLangView.setText(appendArrow(tar));
        sourceLangName.setText(src);
        targetLangName.setText(tar);
    }

    /**
     * Writes all four codes under the keys that loadLanguagePrefs and swapLanguages read, keeping
     * prefs in step with the fields.
     */
    private void savePrefs(String srcMic, String tarMic, String src, String tar)
    {
        prefs.putString("src_mic_code", srcMic);
        prefs.putString("tar_mic_code", tarMic);
        prefs.putString("src_code", src);
        prefs.putString("tar_code", tar);
    }

    /**
     * Defaults of English and Urdu apply until a choice has been saved.
     */
    private void loadLanguagePrefs()
    {
        sourceMicCode = prefs.getString("src_mic_code", "en-US");
        targetMicCode = prefs.getString("tar_mic_code", "ur-PK");
        sourceCode = prefs.getString("src_code", "en");
        targetCode = prefs.getString("tar_code", "ur");
    }

    /**
     * Opens a chooser for the gallery picker, with every installed camera app added as an extra
     * option. Camera apps write to the temp file's Uri through EXTRA_OUTPUT; gallery results come
     * back as a Uri that the imagePickerLauncher callback copies into that file.
     */
    private void launchImagePicker()
    {
        // The temp file must exist as a field before its Uri is built below.
        prepareTempFile();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        Uri outputUri = mounted ? AppUtils.getFileUri(context, tempImageFile) : mProvider.contentUri;
        List<Intent> allIntents = new ArrayList<>();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent per camera activity, each bound to its own component, lets all of
        // them appear inside the chooser.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(capture, 0);
        for (ResolveInfo res : resInfo) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(capture);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", true);
            allIntents.add(intent);
        }
        Intent pick = new Intent();
        pick.setType("image/*");
        pick.setAction(Intent.ACTION_PICK);
        try {
            Intent intent;
            // When nothing handles ACTION_PICK for images, ACTION_GET_CONTENT is offered instead.
            if (pick.resolveActivity(getPackageManager()) == null) {
                intent = Intent.createChooser(new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT), "Select Source");
            } else {
                intent = Intent.createChooser(pick, "Select Source");
            }
            // EXTRA_INITIAL_INTENTS places the camera intents beside the picker entries.
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[0]));
            imagePickerLauncher.launch(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the " ▾" suffix that getLanguageLabel later removes, e.g. "English" becomes "English
     * ▾".
     */
    private String appendArrow(String text)
    {
        return text + " ▾";
    }

    private void setLoadingVisible(boolean visible)
    {
        if (visible) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the app-specific external files directory when storage is mounted, otherwise internal
     * storage, both under the name "temp_img". If an exception is thrown, tempImageFile keeps its
     * earlier value.
     */
    private void prepareTempFile()
    {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                tempImageFile = new File(getExternalFilesDir(null), "temp_img");
            } else {
                tempImageFile = new File(getFilesDir(), "temp_img");
            }
        } catch (Exception e) {
            AppUtils.showToast(this, "No External Storage");
        }
    }

    /**
     * Sends the temp file path to CropActivity; its result returns to cropLauncher for
     * recognition.
     */
    private void launchCropWithTempFile()
    {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("isStart", false);
        intent.putExtra("image_path", tempImageFile.getPath());
        cropLauncher.launch(intent);
    }

    /**
     * Joins every line of every recognised block and collapses all whitespace runs to single
     * spaces. Lines "Hello" and "World" build "Hello \nWorld \n", which becomes "Hello World "
     * plus a final newline. Setting the input then starts a translation through the text watcher.
     */
    private void processRecognizedText(Text recognizedText)
    {
        List<Text.TextBlock> blocks = recognizedText.getTextBlocks();
        // With no blocks the spinner is hidden and the input is left unchanged.
        if (blocks.isEmpty()) {
            setLoadingVisible(false);
            AppUtils.showToast(this, "No text found.");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) {
            List<Text.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                builder.append(lines.get(j).getText());
                builder.append(" ");
                builder.append("\n");
            }
        }
        setLoadingVisible(false);
        inputText.setText(builder.toString().replaceAll("\\s+", " ") + "\n");
    }

    /**
     * Registers the four result launchers. The Activity Result API requires registration before
     * the activity is started, which is why onCreate calls this.
     */
    private void registerActivityLaunchers()
    {
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                handleResult(result);
            }

            void handleResult(ActivityResult result)
            {
                // Cancelled results are ignored in every launcher but settingsLauncher.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // A result carrying a data Uri that is not a capture action is a gallery pick,
                    // so its bytes are copied into the temp file before cropping. A camera result
                    // has already written to the temp file through EXTRA_OUTPUT and goes straight
                    // to cropping.
                    if (data != null && data.getData() != null) {
                        String action = data.getAction();
                        if (action == null || !action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                            // Both streams are closed by try-with-resources; a null input stream
                            // means nothing is copied and no crop starts.
                            try (InputStream in = getContentResolver().openInputStream(data.getData());
                                 OutputStream out = new FileOutputStream(tempImageFile)) {
                                if (in != null) {
                                    copyStream(in, out);
                                    launchCropWithTempFile();
                                }
                            } catch (Exception ignored) {
                            }
                            // Returning here keeps the gallery branch from launching the crop a
                            // second time below.
                            return;
                        }
                    }
                    launchCropWithTempFile();
                }
            }
        });
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                handleResult(result);
            }

            void handleResult(ActivityResult result)
            {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The spinner stays visible until one of the recognizer listeners hides
                        // it.
                        setLoadingVisible(true);
                        // CropActivity returns the cropped image's path under the "temp_img"
                        // extra.
                        String path = data.getStringExtra("temp_img");
                        Bitmap bitmap = CropActivity.loadScaledBitmap(OffTransActivity.this, path);
                        // Rotation is given as 0 degrees, so the bitmap is read as it is stored.
                        InputImage image = InputImage.fromBitmap(bitmap, 0);
                        // A new Latin-script recognizer is created per crop and closed in both the
                        // success and the failure listener.
                        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                        recognizer.process(image).addOnSuccessListener(new OnSuccessListener<Text>()
                        {
                            @Override
                            public void onSuccess(Text text)
                            {
                                handleText(text);
                            }

                            void handleText(Text recognizedText)
                            {
                                recognizer.close();
                                AdHelper.showInterstitialEvery4(OffTransActivity.this);
                                processRecognizedText(recognizedText);
                            }
                        }).addOnFailureListener(new OnFailureListener()
                        {
                            @Override
                            public void onFailure(Exception e)
                            {
                                recognizer.close();
                                setLoadingVisible(false);
                                AppUtils.showToast(context, "Error in text recognizing");
                            }
                        });
                    }
                }
            }
        });
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                handleResult(result);
            }

            void handleResult(ActivityResult result)
            {
                if (result.getResultCode() == RESULT_OK) {
                    try {
                        Intent data = result.getData();
                        if (data != null) {
                            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            if (matches != null) {
                                // Only the first, highest-ranked match is used. An empty list
                                // throws here and the catch below drops it.
                                inputText.setText(matches.get(0));
                            }
                            // Puts the cursor at the end of the inserted text.
                            inputText.setSelection(inputText.getText().length());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                handleResult(result);
            }

            void handleResult(ActivityResult result)
            {
                // The settings page always returns RESULT_CANCELED, so the permission is checked
                // again on every return.
                requestStoragePermission();
            }
        });
    }

    /**
     * Starts the platform speech recognizer for the source language. With no recognizer installed,
     * launch throws and a toast explains the device has no support.
     */
    private void startSpeechRecognition()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, sourceMicCode);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, sourceMicCode);
        try {
            speechLauncher.launch(intent);
        } catch (Exception e) {
            AppUtils.showToast(context, "Sorry! Your device doesn't support Speech to Text");
        }
    }

    /**
     * Streams text-to-speech audio through the one shared MediaPlayer. The previous call's
     * controls are restored first, then this button shows its spinner until the audio is prepared
     * or fails; reset drops any earlier source so a new URL can be set.
     */
    private void playSpeech(String url, final ImageView icon, final ProgressBar progress)
    {
        try {
            if (playIcon != null && playProgress != null) {
                toggleAudioProgress(playIcon, playProgress, false);
            }
            toggleAudioProgress(icon, progress, true);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    toggleAudioProgress(icon, progress, false);
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    toggleAudioProgress(icon, progress, false);
                    return false;
                }
            });
        } catch (Exception e) {
            // A failing setDataSource or reset restores the icon right away.
            toggleAudioProgress(icon, progress, false);
        }
        // Remembered so the next call can restore these controls if this playback is still
        // loading.
        playIcon = icon;
        playProgress = progress;
    }

    /**
     * Shows the spinner in place of the icon while loading, and the icon again afterwards.
     */
    private void toggleAudioProgress(ImageView icon, ProgressBar progress, boolean loading)
    {
        if (loading) {
            icon.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one list entry per available language, pairing each with the speech code at the same
     * index in LangCodes.micCodes, so that array must follow the same order and be at least as
     * long. An entry is marked downloaded (1) when its code is in downloadedCodes, else 0.
     */
    private List<LangUtils> buildLanguageList(TranslatorModel model)
    {
        List<Language> source = model.getAvailableLanguages();
        List<LangUtils> result = new ArrayList<>();
        String[] micCodes = LangCodes.micCodes;
        for (int i = 0; i < source.size(); i++) {
            LangUtils lang = new LangUtils();
            lang.setCode(source.get(i).getCode());
            lang.setLang(source.get(i).getDisplayName());
            lang.setMicCode(micCodes[i]);
            if (downloadedCodes.contains(source.get(i).getCode())) {
                lang.setDownloaded(1);
            } else {
                lang.setDownloaded(0);
            }
            result.add(lang);
        }
        return result;
    }

    /**
     * Offers the app details settings page through settingsLauncher, whose callback asks for the
     * permission again; Cancel just closes the dialog.
     */
    private void showPermissionSettingsDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Need Permissions");
        dialog.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        dialog.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                settingsLauncher.launch(intent);
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Reverses appendArrow, returning the bare language name shown on a label view.
     */
    private String getLanguageLabel(TextView view)
    {
        return view.getText().toString().replaceAll(" ▾", "");
    }

    private void setToolbarTitle(String title)
    {
        // Without an action bar the title and Up button are left alone.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Must run after setContentView, since every field here is looked up in the inflated layout;
     * it also creates the MediaPlayer that playSpeech reuses.
     */
    private void initViews()
    {
        setToolbarTitle("Translator");
        context = this;
        prefs = new PreferenceStore(this);
        mediaPlayer = new MediaPlayer();
        inputText = findViewById(R.id.inputText);
        outputText = findViewById(R.id.outputText);
        sourceList = findViewById(R.id.sourceList);
        targetList = findViewById(R.id.targetList);
        sourceLangName = findViewById(R.id.sourceLangName);
        targetLangName = findViewById(R.id.targetLangName);
        translateLayout = findViewById(R.id.translateLayout);
        sourceLangView = findViewById(R.id.sourceLang);
        targetLangView = findViewById(R.id.targetLang);
    }

    // Closes a language list if one is open; otherwise a second press within five seconds leaves the screen.
    public void handleBack()
    {
        if (isLanguageListVisible()) {
            showOnlyView(translateLayout);
        } else {
            if (exitPending) {
                if (!launchedFromIntent) AdHelper.showInterstitialEvery4(this);
                // The player is released before finishing because the activity is leaving.
                if (mediaPlayer != null) mediaPlayer.release();
                try {
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                } catch (Exception ignored) {
                }
                // Execution continues after finish, so the flag below is still set and the reset
                // still scheduled.
                this.finish();
            }
            exitPending = true;
            // The delayed task clears the flag after 5000 ms, ending the window for a second
            // press.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    exitPending = false;
                }
            }, 5000L);
        }
    }

    /**
     * Routes the system back gesture to handleBack; the callback is tied to this activity's
     * lifecycle.
     */
    private void registerBackHandler()
    {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                OffTransActivity.this.handleBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Orientation is fixed before super.onCreate so the screen is created in the locked
        // orientation.
        AppUtils.lockOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_trans_main);
        AdHelper.loadInterstitial(this);
        AdHelper.showBanner(this, (FrameLayout) findViewById(R.id.ad_frame));
        // Views must be bound before the listeners and labels below use them.
        initViews();
        try {
            translatorModel = new ViewModelProvider(this).get(TranslatorModel.class);
            sourceLangView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showOnlyView(sourceList);
                    setToolbarTitle("Translate from");
                }
            });
            targetLangView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showOnlyView(targetList);
                    setToolbarTitle("Translate to");
                }
            });
            // Saved codes are loaded before the labels and the view model are given their values.
            loadLanguagePrefs();
            updateLanguageNames(new Language(sourceCode).getDisplayName(), new Language(targetCode).getDisplayName());
            translatorModel.sourceLang.setValue(new Language(sourceCode));
            translatorModel.targetLang.setValue(new Language(targetCode));
            findViewById(R.id.languageSwap).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    swapLanguages();
                }
            });
            inputText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    resetTextView(outputText);
                    translatorModel.sourceText.postValue(s.toString());
                }
            });
            translatorModel.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>()
            {
                @Override
                public void onChanged(TranslatorModel.ResultOrError result)
                {
                    onResult(result);
                }

                void onResult(TranslatorModel.ResultOrError result)
                {
                    // A translation error is shown on the input field, and the output keeps its
                    // placeholder.
                    if (result.error != null) {
                        inputText.setError(result.error.getLocalizedMessage());
                    } else {
                        outputText.setText(result.result);
                    }
                }
            });
            translatorModel.translatedText.observe(this, new Observer<TranslatorModel.ResultOrError>()
            {
                @Override
                public void onChanged(TranslatorModel.ResultOrError result)
                {
                    onResult(result);
                }

                void onResult(TranslatorModel.ResultOrError result)
                {
                    if (result.error != null) {
                        inputText.setError(result.error.getLocalizedMessage());
                    } else {
                        outputText.setText(result.result);
                    }
                }
            });
            // Runs each time the list of downloaded models changes, rebuilding the language list
            // and one adapter shared by both lists.
            translatorModel.availableModels.observe(this, new Observer<List<String>>()
            {
                @Override
                public void onChanged(List<String> models)
                {
                    onModelsAvailable(models);
                }

                void onModelsAvailable(List<String> models)
                {
                    downloadedCodes = models;
                    final List<LangUtils> langs = buildLanguageList(translatorModel);
                    languageAdapter = new LangAdapter(context, langs, translatorModel);
                    sourceList.setAdapter(languageAdapter);
                    targetList.setAdapter(languageAdapter);
                    sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The tapped row sets both the translation code and the speech code
                            // before applyLanguageChange saves them.
                            sourceCode = langs.get(position).getCode();
                            sourceMicCode = langs.get(position).getMicCode();
                            applyLanguageChange();
                            AdHelper.showInterstitialEvery4(OffTransActivity.this);
                        }
                    });
                    targetList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            targetCode = langs.get(position).getCode();
                            targetMicCode = langs.get(position).getMicCode();
                            applyLanguageChange();
                            AdHelper.showInterstitialEvery4(OffTransActivity.this);
                        }
                    });
                    // The "showDialog" flag is cleared before showing, so the language dialog
                    // appears only on the first list build after install.
                    if (prefs.getBoolean("showDialog", true)) {
                        prefs.putBoolean("showDialog", false);
                        languageDialog = new LangDialog(OffTransActivity.this, langs, translatorModel);
                        languageDialog.show();
                    }
                }
            });
            resolveViewClicks();
            registerActivityLaunchers();
            // launchers and listeners exist by now, so the incoming intent can be handled after
            // the permission check.
            if (hasIntentData()) {
                launchedFromIntent = true;
                requestStoragePermission();
            } else {
                launchedFromIntent = false;
            }
        } catch (Exception e) {
            // Any exception in this block ends in one toast; the back handler below is still
            // registered.
            AppUtils.showToast(context, "Their is some technical issue try later");
        }
        registerBackHandler();
    }

    /**
     * Builds the menu and keeps it in optionsMenu for showOnlyView. Search starts hidden because
     * the translation view shows first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_trans, menu);
        optionsMenu = menu;
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchManager != null && searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // Non-empty queries are lowercased with the default locale before filtering.
                    String filter = newText.isEmpty() ? "" : newText.toLowerCase(Locale.getDefault());
                    filterLanguages(filter);
                    return false;
                }
            });
        }
        optionsMenu.findItem(R.id.action_search).setVisible(false);
        optionsMenu.findItem(R.id.action_records).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Presetting exitPending makes the toolbar Up button exit on a single tap. With a language
        // list open, it only closes the list and leaves the flag unset.
        if (item.getItemId() == android.R.id.home) {
            exitPending = !isLanguageListVisible();
            handleBack();
            return true;
        }
        // Opens the saved records, then falls through to the default handling.
        if (item.getItemId() == R.id.action_records) {
            startActivity(new Intent(this, RecordsActivity.class));
            try {
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            } catch (Exception ignored) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the banner and the shared player when the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        AdHelper.destroyBanner();
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Pauses the banner along with the activity; onResume resumes it after super.onResume.
     */
    @Override
    protected void onPause()
    {
        AdHelper.pauseBanner();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdHelper.resumeBanner();
    }
}

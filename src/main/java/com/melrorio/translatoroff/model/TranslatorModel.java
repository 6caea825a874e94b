package com.melrorio.translatoroff.model;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Executor;

/**
 * Offline translation state shared by the translator screens. Every change of sourceText,
 * sourceLang or targetLang (even to the same value) translates the current text with the on-device
 * translator and emits a ResultOrError on translatedText; empty text gives an empty result. The
 * results are delivered in the order the changes came. availableModels holds the codes of the
 * language models on the device: English from the start, the others once a translation has
 * downloaded them.
 */
public class TranslatorModel extends ViewModel {

    public final MutableLiveData<Language> sourceLang = new MutableLiveData<>();
    public final MutableLiveData<Language> targetLang = new MutableLiveData<>();
    public final MutableLiveData<String> sourceText = new MutableLiveData<>();
    public final MediatorLiveData<ResultOrError> translatedText = new MediatorLiveData<>();
    public final MutableLiveData<List<String>> availableModels = new MutableLiveData<>();
    private final TreeSet<String> downloaded = new TreeSet<>();
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    public TranslatorModel() {
        Observer<Object> retranslate = new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                translate();
            }
        };
        translatedText.addSource(sourceText, retranslate);
        translatedText.addSource(sourceLang, retranslate);
        translatedText.addSource(targetLang, retranslate);
        downloaded.add(TranslateLanguage.ENGLISH);
        availableModels.setValue(new ArrayList<>(downloaded));
    }

    /**
     * All languages the translator offers, in the order of LangCodes.micCodes.
     */
    public List<Language> getAvailableLanguages() {
        List<Language> languages = new ArrayList<>();
        for (String code : TranslateLanguage.getAllLanguages()) {
            languages.add(new Language(code));
        }
        return languages;
    }

    private void translate() {
        final String text = sourceText.getValue();
        Language source = sourceLang.getValue();
        Language target = targetLang.getValue();
        Task<String> task;
        if (text == null || text.isEmpty() || source == null || target == null) {
            task = Tasks.forResult("");
        } else {
            final String from = TranslateLanguage.fromLanguageTag(source.getCode());
            final String to = TranslateLanguage.fromLanguageTag(target.getCode());
            if (from == null || to == null) {
                task = Tasks.forException(new IllegalArgumentException("Language not supported"));
            } else {
                final Translator translator = Translation.getClient(new TranslatorOptions.Builder()
                        .setSourceLanguage(from).setTargetLanguage(to).build());
                // The continuation runs where the download completes, so each request reaches the
                // main thread in one step and the results keep the order of the requests.
                task = translator.downloadModelIfNeeded().onSuccessTask(DIRECT, new SuccessContinuation<Void, String>() {
                    @Override
                    public Task<String> then(Void unused) {
                        addDownloaded(from, to);
                        return translator.translate(text);
                    }
                });
            }
        }
        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> t) {
                if (t.isSuccessful()) {
                    translatedText.setValue(new ResultOrError(t.getResult(), null));
                } else {
                    translatedText.setValue(new ResultOrError(null, t.getException()));
                }
            }
        });
    }

    private void addDownloaded(String from, String to) {
        boolean added = downloaded.add(from);
        added |= downloaded.add(to);
        if (added) {
            availableModels.postValue(new ArrayList<>(downloaded));
        }
    }

    /**
     * One translation outcome: result is set on success, error on failure.
     */
    public static class ResultOrError {
        public final String result;
        public final Exception error;

        public ResultOrError(String result, Exception error) {
            this.result = result;
            this.error = error;
        }
    }
}

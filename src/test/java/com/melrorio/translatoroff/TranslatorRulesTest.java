package com.melrorio.translatoroff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.melrorio.translatoroff.model.LangUtils;
import com.melrorio.translatoroff.model.Language;
import com.melrorio.translatoroff.model.TranslatorModel;

import adapters.LangAdapter;
import langdata.LangCodes;

@RunWith(RobolectricTestRunner.class)
public class TranslatorRulesTest {
    private final List<TranslatorModel.ResultOrError> results = new ArrayList<>();

    private TranslatorModel model() {
        TranslatorModel model = new TranslatorModel();
        model.translatedText.observeForever(new Observer<TranslatorModel.ResultOrError>() {
            @Override
            public void onChanged(TranslatorModel.ResultOrError r) {
                results.add(r);
            }
        });
        model.sourceLang.setValue(new Language("en"));
        model.targetLang.setValue(new Language("ur"));
        idle();
        results.clear();
        return model;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        return results.get(results.size() - 1).result;
    }

    @Test
    public void retranslatesOnEveryTextAndPairChangeInOrder() {
        TranslatorModel model = model();
        model.sourceText.setValue("good night");
        model.sourceText.setValue("good night");
        idle();
        assertEquals(Arrays.asList("شب بخیر", "شب بخیر"), Arrays.asList(results.get(0).result, results.get(1).result));
        model.targetLang.setValue(new Language("hi"));
        idle();
        assertEquals("शुभ रात्रि", last());
        // A later empty text is not overtaken by the earlier translation.
        model.sourceText.setValue("water");
        model.sourceText.setValue("");
        idle();
        assertEquals("", last());
        assertNull(results.get(results.size() - 1).error);
    }

    @Test
    public void downloadedModelsAreListed() {
        TranslatorModel model = model();
        assertEquals(Arrays.asList("en"), model.availableModels.getValue());
        model.sourceText.setValue("book");
        idle();
        assertEquals(Arrays.asList("en", "ur"), model.availableModels.getValue());
    }

    @Test
    public void micCodesLineUpWithLanguages() {
        List<Language> langs = new TranslatorModel().getAvailableLanguages();
        assertEquals(langs.size(), LangCodes.micCodes.length);
        for (int i = 0; i < langs.size(); i++) {
            String code = langs.get(i).getCode();
            assertTrue(code, LangCodes.micCodes[i].startsWith(code) || code.equals("no") || code.equals("tl"));
        }
    }

    @Test
    public void filterNarrowsCallersListInPlaceAndEmptyRestores() {
        List<LangUtils> langs = new ArrayList<>();
        for (String name : new String[]{"English", "Urdu", "Arabic"}) {
            LangUtils l = new LangUtils();
            l.setLang(name);
            langs.add(l);
        }
        LangAdapter adapter = new LangAdapter(RuntimeEnvironment.getApplication(), langs, null);
        adapter.filter("ur");
        assertEquals(1, langs.size());
        assertEquals("Urdu", langs.get(0).getLang());
        adapter.filter("");
        assertEquals(3, langs.size());
    }
}

/*
 * Checks TranslatorModel's live translation: the model posts a ResultOrError to translatedText
 * after each change of source text or language pair, and the tests record those posts in order
 * through an observer. model() attaches that observer, sets the pair to en→ur, idles and then
 * clears the record, so each test only sees posts caused by its own steps. One test also checks
 * which language models the model reports as downloaded, before and after a translation.
 */
package com.melrorio.translatoroff;

import static org.junit.Assert.*;
import static com.melrorio.translatoroff.TransTestSupport.idle;

import androidx.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.melrorio.translatoroff.model.Language;
import com.melrorio.translatoroff.model.TranslatorModel;

@RunWith(RobolectricTestRunner.class)
public class TranslatorRulesTest {
    /**
     * Every value posted to translatedText, in arrival order, filled by the observer that model()
     * attaches.
     */
    private final List<TranslatorModel.ResultOrError> results = new ArrayList<>();

    private TranslatorModel model() {
        TranslatorModel model = new TranslatorModel();
        // observeForever needs no lifecycle owner, so the observer stays active for the whole
        // test.
        model.translatedText.observeForever(new Observer<TranslatorModel.ResultOrError>() {
            @Override
            public void onChanged(TranslatorModel.ResultOrError r) {
                results.add(r);
            }
        });
        model.sourceLang.setValue(new Language("en"));
        model.targetLang.setValue(new Language("ur"));
        idle();
        // Setting the pair may already have posted results; clearing here makes index 0 the first
        // result of the test's own text.
        results.clear();
        return model;
    }

    private String last() {
        return results.get(results.size() - 1).result;
    }

    @Test
    public void retranslatesOnEveryTextAndPairChangeInOrder() {
        TranslatorModel model = model();
        model.sourceText.setValue("good night");
        // The same text set twice still gives two results, as checked below, so equal values are
        // not merged.
        model.sourceText.setValue("good night");
        idle();
        assertEquals(Arrays.asList("شب بخیر", "شب بخیر"), Arrays.asList(results.get(0).result, results.get(1).result));
        model.targetLang.setValue(new Language("hi"));
        idle();
        assertEquals("शुभ रात्रि", last());
        // A later empty text is not overtaken by the earlier translation.
        model.sourceText.setValue("water");
        // The empty text is set before idling, right after "water"; the last post must still be an
        // empty string with a null error.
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
        // Only "en" is listed at first; after an en→ur translation "ur" is added after it.
        assertEquals(Arrays.asList("en", "ur"), model.availableModels.getValue());
    }
}

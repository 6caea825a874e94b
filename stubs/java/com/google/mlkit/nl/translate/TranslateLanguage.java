package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ML Kit's TranslateLanguage (on-device translation cannot run on this host): the
 * BCP-47 codes of the languages the on-device translator offers, sorted by code.
 */
public final class TranslateLanguage
{
    public static final String ENGLISH = "en";

    private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
            "af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et",
            "fa", "fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja",
            "ka", "kn", "ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru",
            "sk", "sl", "sq", "sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

    private TranslateLanguage()
    {
    }

    public static List<String> getAllLanguages()
    {
        return ALL;
    }

    /**
     * The code itself when it is one of the offered languages, else null.
     */
    public static String fromLanguageTag(String tag)
    {
        return ALL.contains(tag) ? tag : null;
    }
}

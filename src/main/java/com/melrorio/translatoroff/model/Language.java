package com.melrorio.translatoroff.model;

import java.util.Locale;

/**
 * A translation language, held by its code exactly as given (for example "en", "ur", "he").
 */
public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The language's name in the default locale, for example "English" or "Urdu".
     */
    public String getDisplayName() {
        return new Locale(code).getDisplayName();
    }
}

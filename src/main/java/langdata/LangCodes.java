/*
 * Holds one constant table that gives each translator language the locale tag passed to speech
 * recognition.
 */
package langdata;

/**
 * Speech-recogniser locale tags, index-aligned with TranslatorModel.getAvailableLanguages()
 * (af, ar, be, ... en, ... ur, vi, zh).
 */
public class LangCodes {
    /**
     * Position i must match the i-th available language, so adding or removing a language means
     * editing both lists at the same place; for example, index 11 is "en-US".
     */
    public static final String[] micCodes = {
            "af-ZA", "ar-SA", "be-BY", "bg-BG", "bn-BD", "ca-ES", "cs-CZ", "cy-GB", "da-DK", "de-DE",
            "el-GR", "en-US", "eo", "es-ES", "et-EE", "fa-IR", "fi-FI", "fr-FR", "ga-IE", "gl-ES",
            "gu-IN", "he-IL", "hi-IN", "hr-HR", "ht-HT", "hu-HU", "id-ID", "is-IS", "it-IT", "ja-JP",
            "ka-GE", "kn-IN", "ko-KR", "lt-LT", "lv-LV", "mk-MK", "mr-IN", "ms-MY", "mt-MT", "nl-NL",
            "nb-NO", "pl-PL", "pt-BR", "ro-RO", "ru-RU", "sk-SK", "sl-SI", "sq-AL", "sv-SE", "sw-KE",
            "ta-IN", "te-IN", "th-TH", "fil-PH", "tr-TR", "uk-UA", "ur-PK", "vi-VN", "zh-CN"
    };
}

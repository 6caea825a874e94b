/*
 * The builder stores any code it is given without checking it against TranslateLanguage. Only
 * build checks that both codes are set.
 */
package com.google.mlkit.nl.translate;

/**
 * Stand-in for ML Kit's TranslatorOptions: the source and target language codes of a translator.
 */
public class TranslatorOptions
{
    private final String sourceLanguage;
    private final String targetLanguage;

    private TranslatorOptions(String sourceLanguage, String targetLanguage)
    {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public String getSourceLanguage()
    {
        return sourceLanguage;
    }

    public String getTargetLanguage()
    {
        return targetLanguage;
    }

    public static class Builder
    {
        private String sourceLanguage;
        private String targetLanguage;

        public Builder setSourceLanguage(String code)
        {
            sourceLanguage = code;
            return this;
        }

        public Builder setTargetLanguage(String code)
        {
            targetLanguage = code;
            return this;
        }

        public TranslatorOptions build()
        {
            if (sourceLanguage == null || targetLanguage == null) {
                throw new IllegalArgumentException("Source and target language are required");
            }
            return new TranslatorOptions(sourceLanguage, targetLanguage);
        }
    }
}

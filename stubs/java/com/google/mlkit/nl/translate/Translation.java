package com.google.mlkit.nl.translate;

/**
 * Stand-in for ML Kit's Translation entry point. The translators it hands out translate word by
 * word from the glossary on the class path (glossary.tsv), see GlossaryTranslator.
 */
public final class Translation
{
    private Translation()
    {
    }

    public static Translator getClient(TranslatorOptions options)
    {
        return new GlossaryTranslator(options);
    }
}

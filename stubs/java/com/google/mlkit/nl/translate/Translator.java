package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;

/**
 * Stand-in for ML Kit's Translator: a translator for one language pair.
 */
public interface Translator extends Closeable
{
    Task<Void> downloadModelIfNeeded();

    Task<String> translate(String input);

    @Override
    void close();
}

package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the ML Kit translation stand-in: translates word by word from the class-path glossary
 * "glossary.tsv" (lines "src TAB tgt TAB source TAB translation"; lines starting with '#' are
 * comments). An entry also serves the reverse direction unless a direct entry exists. Words the
 * glossary lacks stay as they are; a pair with neither side English goes through English, as the
 * on-device models do. A language has a "model" when the glossary holds entries for it (English
 * always has one), and downloadModelIfNeeded fails for the others.
 */
class GlossaryTranslator implements Translator
{
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}\\p{N}']+");
    private static Map<String, Map<String, String>> entries;
    private static Set<String> languages;

    private final String source;
    private final String target;

    GlossaryTranslator(TranslatorOptions options)
    {
        source = options.getSourceLanguage();
        target = options.getTargetLanguage();
    }

    @Override
    public Task<Void> downloadModelIfNeeded()
    {
        try {
            load();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        for (String code : new String[]{source, target}) {
            if (!code.equals(TranslateLanguage.ENGLISH) && !languages.contains(code)) {
                return Tasks.forException(new IllegalStateException("No translation model for " + new Locale(code).getDisplayName()));
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<String> translate(String input)
    {
        try {
            load();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        if (source.equals(target)) {
            return Tasks.forResult(input);
        }
        Matcher m = WORD.matcher(input);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String word = lookup(source, target, m.group());
            m.appendReplacement(out, Matcher.quoteReplacement(word == null ? m.group() : word));
        }
        m.appendTail(out);
        return Tasks.forResult(out.toString());
    }

    @Override
    public void close()
    {
    }

    private static String lookup(String from, String to, String word)
    {
        Map<String, String> map = entries.get(from + '>' + to);
        String found = map == null ? null : map.get(word.toLowerCase(Locale.ROOT));
        if (found == null && !from.equals(TranslateLanguage.ENGLISH) && !to.equals(TranslateLanguage.ENGLISH)) {
            String english = lookup(from, TranslateLanguage.ENGLISH, word);
            found = english == null ? null : lookup(TranslateLanguage.ENGLISH, to, english);
        }
        return found;
    }

    private static synchronized void load() throws IOException
    {
        if (entries != null) {
            return;
        }
        Map<String, Map<String, String>> direct = new HashMap<>();
        Map<String, Map<String, String>> reverse = new HashMap<>();
        Set<String> langs = new HashSet<>();
        InputStream in = GlossaryTranslator.class.getClassLoader().getResourceAsStream("glossary.tsv");
        if (in == null) {
            throw new IOException("glossary.tsv is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 4) {
                    continue;
                }
                langs.add(f[0]);
                langs.add(f[1]);
                add(direct, f[0] + '>' + f[1], f[2], f[3]);
                add(reverse, f[1] + '>' + f[0], f[3], f[2]);
            }
        }
        for (Map.Entry<String, Map<String, String>> e : reverse.entrySet()) {
            Map<String, String> target = direct.computeIfAbsent(e.getKey(), k -> new HashMap<>());
            for (Map.Entry<String, String> w : e.getValue().entrySet()) {
                target.putIfAbsent(w.getKey(), w.getValue());
            }
        }
        languages = langs;
        entries = direct;
    }

    private static void add(Map<String, Map<String, String>> maps, String pair, String word, String translation)
    {
        maps.computeIfAbsent(pair, k -> new HashMap<>()).put(word.trim().toLowerCase(Locale.ROOT), translation.trim());
    }
}
